/*
 * Turns a CARF Excel workbook into a tree of CARF items for the dashboard. apply resets the
 * per-call state, opens the file and hands it to importWorkbook. importWorkbook checks the
 * template structure, then reads the General sheet, the two user lists, the controlling persons
 * and the transactions, in that order. The later two sheets look up User Keys in the maps that the
 * user lists fill, so that order is required. Parse helpers record problems instead of throwing.
 * Any recorded problem suppresses the tree, and the whole list is posted to the error bus at the
 * end.
 */
package ch.section11.tr.carf.excel;

import ch.section11.tr.carf.AltValuationEnumType;
import ch.section11.tr.carf.CarfCtrlgPersonTypeEnumType;
import ch.section11.tr.carf.CarfIcons;
import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.CurrCodeType;
import ch.section11.tr.carf.ExchangeTypeEnumType;
import ch.section11.tr.carf.NexusEnumType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.TransferOutTypeEnumType;
import ch.section11.tr.carf.TransferTypeEnumType;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.Address;
import ch.section11.tr.carf.model.CarfTransactionKind;
import ch.section11.tr.carf.model.ControlPerson;
import ch.section11.tr.carf.model.CryptoExchange;
import ch.section11.tr.carf.model.CryptoTransferIn;
import ch.section11.tr.carf.model.CryptoTransferOut;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.IIN;
import ch.section11.tr.carf.model.IN;
import ch.section11.tr.carf.model.IndividualRcaspId;
import ch.section11.tr.carf.model.IndividualUserID;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationRcsapId;
import ch.section11.tr.carf.model.OrganisationUserID;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.RRPT;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.carf.model.TIN;
import ch.section11.tr.carf.model.TransferWallet;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.ControlPersonTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUserTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUsersRootTreeItem;
import ch.section11.tr.carf.treeitem.IndividualRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.IndividualUserIDTreeItem;
import ch.section11.tr.carf.treeitem.MessageSpecTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationUserIdTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;
import ch.section11.tr.carf.treeitem.RelevantTransactionTreeItem;
import ch.section11.tr.carf.treeitem.RelevantTransactionsRootTreeItem;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.error.ErrorLevel;
import ch.section11.xls.WorkbookOpener;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Reads a CARF Excel template of version CARF_2602 and builds a CARF tree
 * from it.
 *
 * <p>Fields are located by their field IDs. Errors are not thrown one by one,
 * but collected and reported all together, so that one call lists every
 * problem in the file.</p>
 */
public class CarfExcelImporter implements Function<File, CarfRootTreeItem> {

    private static final Logger logger = LogManager.getLogger();

    private final DashboardPresenter dashboardPresenter;
    /**
     * Fetched once per importer; reportProblems posts every collected problem here at SEVERE
     * level.
     */
    private final ErrorBus errorBus = ErrorBus.getErrorBus();

    /**
     * Per-call state shared by every parse step; apply clears it first. It stays readable through
     * getProblems after apply returns, until the next call.
     */
    private final List<String> problems = new ArrayList<>();

    /** Individual crypto users and organisations, keyed by their User Key (UK01). */
    private final Map<String, UserEntry> individualUsers = new LinkedHashMap<>();
    /**
     * Kept apart from individualUsers so controlling persons can be restricted to organisations.
     * Duplicate checks and transaction lookups consult both maps. LinkedHashMap keeps sheet order
     * for the tree.
     */
    private final Map<String, UserEntry> organisationUsers = new LinkedHashMap<>();

    public CarfExcelImporter(DashboardPresenter dashboardPresenter) {
        this.dashboardPresenter = dashboardPresenter;
    }

    @Override
    public CarfRootTreeItem apply(File file) {
        // All three collections belong to the previous import; without clearing them, old problems
        // would block the new tree and old User Keys would count as duplicates.
        problems.clear();
        individualUsers.clear();
        organisationUsers.clear();

        // For a null file the message ends in "null". The problem is still reported through the
        // error bus before returning.
        if (Objects.isNull(file) || !file.exists()) {
            addProblem("File not found: " + file);
            reportProblems();
            return null;
        }
        // The try-with-resources closes the workbook on every path. Any exception from opening,
        // importing or closing lands in the catch below and becomes one more problem.
        try (Workbook workbook = WorkbookOpener.open(file, null)) {
            CarfRootTreeItem root = importWorkbook(workbook);
            reportProblems();
            // importWorkbook returns null itself when problems exist, but this check also covers
            // the null cases, so the caller gets either a full tree or null.
            return problems.isEmpty() ? root : null;
        } catch (Exception e) {
            // file cannot be null here, because the null case returned above.
            logger.error("Error importing CARF Excel: " + file.getAbsolutePath(), e);
            addProblem("Cannot read workbook: " + e.getMessage());
            reportProblems();
            return null;
        }
    }

    /**
     * @return all problems found during the import, empty if everything went fine.
     */
    public List<String> getProblems() {
        return problems;
    }

    private CarfRootTreeItem importWorkbook(Workbook workbook) {
        CarfRootTreeItem result = null;

        // Stops at once on a wrong version, a missing sheet or a missing field ID, so the parse
        // steps below can assume every sheet exists, including General.
        if (checkStructure(workbook)) {
            // Field IDs are mapped to their value cells once, and every General parser reads from
            // this map.
            Map<String, Cell> general = readGeneralCells(workbook.getSheet("General"));

            MessageSpec msgSpec = parseMessageSpec(general);
            RCASP rcasp = parseRcasp(general);
            // MessageSpec is parsed first because RCASP takes its document type. If V02 is empty
            // or unknown, the type is null here as well.
            rcasp.setDocType(msgSpec.getDocType());
            IndividualRcaspId rcaspIndividual = parseRcaspIndividual(general);
            OrganisationRcsapId rcaspOrganisation = parseRcaspOrganisation(general);
            // Both IDs are still kept; the problem alone prevents the tree from being built.
            if (Objects.nonNull(rcaspIndividual) && Objects.nonNull(rcaspOrganisation)) {
                addProblem("General: both Individual and Organisation RCASP ID are filled - only one is allowed.");
            }

            // Individuals go first, so a User Key repeated on the Organisations sheet is reported
            // there as the duplicate. Every CryptoUser gets the General document type.
            parseUserList(workbook.getSheet("Individuals_List"), true, msgSpec.getDocType());
            parseUserList(workbook.getSheet("Organisations_List"), false, msgSpec.getDocType());
            // Must follow both user lists, because each row is matched against organisationUsers
            // by User Key.
            parseControllingPersons(workbook.getSheet("ControllingPersons_List"));
            parseTransactions(workbook.getSheet("Transactions_List"));

            // Problems from any sheet suppress the tree, but every sheet is still parsed so that
            // all problems are collected in one run.
            if (problems.isEmpty()) {
                result = buildTree(msgSpec, rcasp, rcaspIndividual, rcaspOrganisation);
            }
        }
        return result;
    }

    /**
     * Verifies the template version, that every list sheet contains all its
     * field IDs and that the General sheet exists.
     */
    private boolean checkStructure(Workbook workbook) {
        // The named range is looked up at workbook level and compared after trimming, so "
        // CARF_2602 " passes. Without the range, the message says so instead of quoting a value.
        String version = ExcelCells.namedCellValue(workbook, "TemplateVersion");
        if (Objects.isNull(version) || !"CARF_2602".equals(version.trim())) {
            addProblem("Template version mismatch: expected 'CARF_2602' but found '"
                    + (Objects.isNull(version) ? "<no named range TemplateVersion>" : version.trim()) + "'.");
        }
        // Each list sheet is checked independently, so one run reports every missing sheet and
        // field ID.
        checkListSheet(workbook, "Individuals_List", CarfExcelLayout.INDIVIDUAL_COLUMNS);
        checkListSheet(workbook, "Organisations_List", CarfExcelLayout.ORGANISATION_COLUMNS);
        checkListSheet(workbook, "ControllingPersons_List", CarfExcelLayout.CONTROL_PERSON_COLUMNS);
        checkListSheet(workbook, "Transactions_List", CarfExcelLayout.TRANSACTION_COLUMNS);
        if (Objects.isNull(workbook.getSheet("General"))) {
            addProblem("Sheet 'General' is missing.");
        }
        // problems was cleared in apply, so this is true only when none of the checks above added
        // anything.
        return problems.isEmpty();
    }

    private void checkListSheet(Workbook workbook, String sheetName, Map<String, String> columns) {
        Sheet sheet = workbook.getSheet(sheetName);
        if (Objects.isNull(sheet)) {
            addProblem("Sheet '" + sheetName + "' is missing.");
            return;
        }
        // Maps each field ID in the sheet's ID row to its column. A field ID counts as present
        // only if it appears in that row; the message below refers to it as row 3.
        Map<String, Integer> idColumns = CarfExcelStructureChecker.readFieldIdRow(sheet);
        for (String fieldId : columns.keySet()) {
            if (!idColumns.containsKey(fieldId)) {
                addProblem(sheetName + ": field ID '" + fieldId + "' ("
                        + columns.get(fieldId)
                        + ") is missing in row " + 3 + ".");
            }
        }
    }

    /**
     * Reads all General sheet cells by field ID, searching the whole sheet.
     * The value of a field is the cell three columns right of the field ID
     * cell.
     */
    private Map<String, Cell> readGeneralCells(Sheet sheet) {
        Map<String, Cell> values = new HashMap<>();
        List<String> ids = CarfExcelLayout.allGeneralIds();
        // Every used cell of the sheet is scanned, so General fields can sit anywhere and in any
        // order.
        for (Row row : sheet) {
            Iterator<Cell> it = row.cellIterator();
            while (it.hasNext()) {
                Cell cell = it.next();
                String id = ExcelCells.text(cell);
                // The first occurrence of an ID wins; later cells with the same text are ignored.
                if (ids.contains(id) && !values.containsKey(id)) {
                    // For example, an ID in column B (index 1) takes its value from column E
                    // (index 4). If that cell was never created, POI returns null and the field
                    // reads as unset.
                    values.put(id, row.getCell(cell.getColumnIndex() + 3));
                }
            }
        }
        return values;
    }

    private MessageSpec parseMessageSpec(Map<String, Cell> general) {
        MessageSpec msgSpec = new MessageSpec();
        // Each field label passed here is used only in problem messages, such as "General: unknown
        // value 'X' for V02 Document Type."
        msgSpec.setDocType(parseEnum(OECDDocTypeIndicEnumType.class, general.get("V02"), "General", "V02 Document Type"));
        msgSpec.setSendingCompanyIN(ExcelCells.text(general.get("MS01")));
        msgSpec.setTransmittingCountry(parseCountry(general.get("MS02"), "General", "MS02 Transmitting Country"));
        msgSpec.setReceivingCountry(parseCountry(general.get("MS03"), "General", "MS03 Receiving Country"));
        msgSpec.setWarning(ExcelCells.text(general.get("MS05")));
        msgSpec.setContact(ExcelCells.text(general.get("MS06")));
        msgSpec.setMessageRefId(ExcelCells.text(general.get("MS07")));
        msgSpec.setMessageTypeIndic(parseEnum(CarfMessageTypeIndicEnumType.class, general.get("MS08"), "General", "MS08 Message Type Indicator"));
        msgSpec.setReportingPeriod(ExcelCells.text(general.get("MS10")));
        return msgSpec;
    }

    private RCASP parseRcasp(Map<String, Cell> general) {
        RCASP rcasp = new RCASP();
        rcasp.setNexus(parseEnum(NexusEnumType.class, general.get("RC01"), "General", "RC01 Nexus"));
        rcasp.setOtherNexusType(parseEnum(NexusEnumType.class, general.get("RC02"), "General", "RC02 Other Nexus"));
        rcasp.setOtherNexusTypeCountry(parseCountry(general.get("RC03"), "General", "RC03 Other Nexus Country"));
        rcasp.setDocRefID(ExcelCells.text(general.get("RC04")));
        rcasp.setCorrectedDocRefID(ExcelCells.text(general.get("RC05")));
        return rcasp;
    }

    /** @return {@code null} if no Individual RCASP ID field is filled. */
    private IndividualRcaspId parseRcaspIndividual(Map<String, Cell> general) {
        IndividualRcaspId result = null;

        // An RCASP individual is created only if at least one of its field IDs has text. Otherwise
        // the method returns null and no child item is added to the tree.
        if (anyFilled(general, CarfExcelLayout.GENERAL_RCASP_INDIVIDUAL_IDS)) {
            IndividualRcaspId individual = new IndividualRcaspId();

            // RI01 may hold several codes such as "CH;DE". Each code becomes its own entry, and
            // unknown codes are reported one by one.
            for (String code : splitList(ExcelCells.text(general.get("RI01")))) {
                addCountry(individual.getTaxResidenceCountryCodeList(), code, "General", "RI01 Residence Country Code");
            }
            // TIN value, issuer and unknown flag come from three cells whose positions line up, so
            // "123,456" with issuer "CH" yields two TINs both issued by CH.
            addTins(individual.getTinList(),
                    ExcelCells.text(general.get("RI02")),
                    ExcelCells.text(general.get("RI03")),
                    ExcelCells.text(general.get("RI04")),
                    "General", "RI03 TIN Issued By");
            addIins(individual.getIinList(),
                    ExcelCells.text(general.get("RI05")),
                    ExcelCells.text(general.get("RI06")),
                    "General", "RI06 IIN Issued By");

            individual.setFirstName(ExcelCells.text(general.get("RI10")));
            addFirstIfFilled(individual.getMiddleNameList(), ExcelCells.text(general.get("RI11")));
            individual.setLastName(ExcelCells.text(general.get("RI13")));

            // The arguments are positional: building, suite, floor, street, PO box, post code,
            // district, subentity, city, country, additional info. Because all but country are
            // strings, a swapped field ID is not caught by the compiler.
            fillAddress(individual,
                    ExcelCells.text(general.get("RI22")), ExcelCells.text(general.get("RI23")),
                    ExcelCells.text(general.get("RI24")), ExcelCells.text(general.get("RI21")),
                    ExcelCells.text(general.get("RI20")), ExcelCells.text(general.get("RI27")),
                    ExcelCells.text(general.get("RI19")), ExcelCells.text(general.get("RI26")),
                    ExcelCells.text(general.get("RI18")), parseCountry(general.get("RI25"), "General", "RI25 Country Code"),
                    ExcelCells.text(general.get("RI28")));

            individual.setBirtCity(ExcelCells.text(general.get("RI29")));
            individual.setBirthCountryCode(parseCountry(general.get("RI32"), "General", "RI32 Birth Country Code"));
            individual.setBirthDate(parseDate(general.get("RI33"), "General", "RI33 Birth Date"));

            for (String code : splitList(ExcelCells.text(general.get("RI34")))) {
                addCountry(individual.getNationalityList(), code, "General", "RI34 Nationality");
            }
            result = individual;
        }
        return result;
    }

    /** @return {@code null} if no Organisation RCASP ID field is filled. */
    private OrganisationRcsapId parseRcaspOrganisation(Map<String, Cell> general) {
        OrganisationRcsapId result = null;

        if (anyFilled(general, CarfExcelLayout.GENERAL_RCASP_ORGANISATION_IDS)) {
            OrganisationRcsapId organisation = new OrganisationRcsapId();

            for (String code : splitList(ExcelCells.text(general.get("RO01")))) {
                addCountry(organisation.getTaxResidenceCountryCodeList(), code, "General", "RO01 Residence Country Code");
            }
            addTins(organisation.getTinList(),
                    ExcelCells.text(general.get("RO02")),
                    ExcelCells.text(general.get("RO03")),
                    ExcelCells.text(general.get("RO04")),
                    "General", "RO03 TIN Issued By");
            // Only organisations carry IN entries. Unlike TIN, they have an IN type column, which
            // is passed through as text.
            addIns(organisation.getInList(),
                    ExcelCells.text(general.get("RO20")),
                    ExcelCells.text(general.get("RO21")),
                    ExcelCells.text(general.get("RO22")),
                    "General", "RO21 IN Issued By");
            addIins(organisation.getIinList(),
                    ExcelCells.text(general.get("RO23")),
                    ExcelCells.text(general.get("RO24")),
                    "General", "RO24 IIN Issued By");

            organisation.setLegalName(ExcelCells.text(general.get("RO05")));

            fillAddress(organisation,
                    ExcelCells.text(general.get("RO13")), ExcelCells.text(general.get("RO14")),
                    ExcelCells.text(general.get("RO15")), ExcelCells.text(general.get("RO12")),
                    ExcelCells.text(general.get("RO11")), ExcelCells.text(general.get("RO18")),
                    ExcelCells.text(general.get("RO10")), ExcelCells.text(general.get("RO17")),
                    ExcelCells.text(general.get("RO09")), parseCountry(general.get("RO16"), "General", "RO16 Country Code"),
                    ExcelCells.text(general.get("RO19")));

            result = organisation;
        }
        return result;
    }

    private void parseUserList(Sheet sheet, boolean individual, OECDDocTypeIndicEnumType docType) {
        Map<String, Integer> cols = CarfExcelStructureChecker.readFieldIdRow(sheet);
        // sheetName feeds the row references in problem messages.
        String sheetName = sheet.getSheetName();

        int emptyRows = 0;
        // Data starts at zero-based row 5, which is row 6 in Excel. The scan ends at the last row
        // or after five empty rows in a row, so a short gap inside the data does not end it early.
        for (int rowNum = 5;
             rowNum <= sheet.getLastRowNum() && emptyRows < 5; rowNum++) {
            Row row = sheet.getRow(rowNum);
            if (isEmptyRow(row, cols)) {
                emptyRows++;
                continue;
            }
            emptyRows = 0;

            // The row's cell in the UK01 column; an empty result skips the row with a problem.
            String userKey = ExcelCells.text(row, cols.get("UK01"));
            if (userKey.isEmpty()) {
                // rowNum + 1 turns the zero-based index into the row number Excel shows.
                addProblem(sheetName + " row " + (rowNum + 1) + ": User Key (UK01) is missing.");
                continue;
            }
            // Keys must be unique across both lists; the duplicate row is skipped, so the first
            // row with that key is the one kept.
            if (individualUsers.containsKey(userKey) || organisationUsers.containsKey(userKey)) {
                addProblem(sheetName + " row " + (rowNum + 1) + ": duplicate User Key '" + userKey + "'.");
                continue;
            }

            // The CryptoUser carries document data only; its individual or organisation identity
            // lives in the UserEntry beside it.
            CryptoUser cryptoUser = new CryptoUser();
            cryptoUser.setDocType(docType);
            cryptoUser.setDocRefID(ExcelCells.text(row, cols.get("CA02")));
            cryptoUser.setCorrectedDocRefID(ExcelCells.text(row, cols.get("CA03")));

            UserEntry entry = new UserEntry(cryptoUser);
            // Each entry gets exactly one of individual or organisation, which decides both its
            // map and its subtree in buildTree.
            if (individual) {
                entry.individual = parseIndividualUser(row, cols, sheetName, rowNum);
                individualUsers.put(userKey, entry);
            } else {
                entry.organisation = parseOrganisationUser(row, cols, sheetName, rowNum);
                organisationUsers.put(userKey, entry);
            }
        }
    }

    private IndividualUserID parseIndividualUser(Row row, Map<String, Integer> cols, String sheetName, int rowNum) {
        String where = sheetName + " row " + (rowNum + 1);
        IndividualUserID user = new IndividualUserID();

        user.setFirstName(ExcelCells.text(row, cols.get("IN10")));
        addFirstIfFilled(user.getMiddleNameList(), ExcelCells.text(row, cols.get("IN11")));
        user.setLastName(ExcelCells.text(row, cols.get("IN13")));

        for (String code : splitList(ExcelCells.text(row, cols.get("IN01")))) {
            addCountry(user.getTaxResidenceCountryCodeList(), code, where, "IN01 Residence Country Code");
        }
        addTins(user.getTinList(),
                ExcelCells.text(row, cols.get("IN02")),
                ExcelCells.text(row, cols.get("IN03")),
                ExcelCells.text(row, cols.get("IN04")),
                where, "IN03 TIN Issued By");
        addIins(user.getIinList(),
                ExcelCells.text(row, cols.get("IN05")),
                ExcelCells.text(row, cols.get("IN06")),
                where, "IN06 IIN Issued By");

        user.setBirthDate(parseDate(cell(row, cols.get("IN33")), where, "IN33 Birth Date"));
        user.setBirtCity(ExcelCells.text(row, cols.get("IN29")));
        user.setBirthCountryCode(parseCountry(cell(row, cols.get("IN32")), where, "IN32 Birth Country Code"));

        fillAddress(user,
                ExcelCells.text(row, cols.get("IN22")), ExcelCells.text(row, cols.get("IN23")),
                ExcelCells.text(row, cols.get("IN24")), ExcelCells.text(row, cols.get("IN21")),
                ExcelCells.text(row, cols.get("IN20")), ExcelCells.text(row, cols.get("IN27")),
                ExcelCells.text(row, cols.get("IN19")), ExcelCells.text(row, cols.get("IN26")),
                ExcelCells.text(row, cols.get("IN18")),
                parseCountry(cell(row, cols.get("IN25")), where, "IN25 Country Code"),
                ExcelCells.text(row, cols.get("IN28")));

        return user;
    }

    private OrganisationUserID parseOrganisationUser(Row row, Map<String, Integer> cols, String sheetName, int rowNum) {
        String where = sheetName + " row " + (rowNum + 1);
        OrganisationUserID user = new OrganisationUserID();

        user.setLegalName(ExcelCells.text(row, cols.get("OR10")));

        for (String code : splitList(ExcelCells.text(row, cols.get("OR01")))) {
            addCountry(user.getTaxResidenceCountryCodeList(), code, where, "OR01 Residence Country Code");
        }
        addTins(user.getTinList(),
                ExcelCells.text(row, cols.get("OR02")),
                ExcelCells.text(row, cols.get("OR03")),
                ExcelCells.text(row, cols.get("OR04")),
                where, "OR03 TIN Issued By");
        addIns(user.getInList(),
                ExcelCells.text(row, cols.get("OR05")),
                ExcelCells.text(row, cols.get("OR06")),
                ExcelCells.text(row, cols.get("OR07")),
                where, "OR06 IN Issued By");
        addIins(user.getIinList(),
                ExcelCells.text(row, cols.get("OR08")),
                ExcelCells.text(row, cols.get("OR09")),
                where, "OR09 IIN Issued By");

        fillAddress(user,
                ExcelCells.text(row, cols.get("OR17")), ExcelCells.text(row, cols.get("OR18")),
                ExcelCells.text(row, cols.get("OR19")), ExcelCells.text(row, cols.get("OR16")),
                ExcelCells.text(row, cols.get("OR15")), ExcelCells.text(row, cols.get("OR22")),
                ExcelCells.text(row, cols.get("OR14")), ExcelCells.text(row, cols.get("OR21")),
                ExcelCells.text(row, cols.get("OR13")),
                parseCountry(cell(row, cols.get("OR20")), where, "OR20 Country Code"),
                ExcelCells.text(row, cols.get("OR23")));

        return user;
    }

    private void parseControllingPersons(Sheet sheet) {
        Map<String, Integer> cols = CarfExcelStructureChecker.readFieldIdRow(sheet);
        String sheetName = sheet.getSheetName();

        int emptyRows = 0;
        for (int rowNum = 5;
             rowNum <= sheet.getLastRowNum() && emptyRows < 5; rowNum++) {
            Row row = sheet.getRow(rowNum);
            if (isEmptyRow(row, cols)) {
                emptyRows++;
                continue;
            }
            emptyRows = 0;
            String where = sheetName + " row " + (rowNum + 1);

            String userKey = ExcelCells.text(row, cols.get("UK01"));
            if (userKey.isEmpty()) {
                addProblem(where + ": User Key (UK01) is missing.");
                continue;
            }
            // Only organisationUsers is searched. A miss is then explained: either the key belongs
            // to an individual or it is unknown.
            UserEntry entry = organisationUsers.get(userKey);
            if (Objects.isNull(entry)) {
                if (individualUsers.containsKey(userKey)) {
                    addProblem(where + ": User Key '" + userKey + "' refers to an Individual - Controlling Persons are only allowed for Organisations.");
                } else {
                    addProblem(where + ": unknown User Key '" + userKey + "' (not found in "
                            + "Organisations_List" + ").");
                }
                continue;
            }

            ControlPerson person = new ControlPerson();
            // CP01 may list several CARFnnn codes in one cell; all of them are stored on the
            // person.
            person.setAllCtrPersonTypes(parseCtrlgPersonTypes(ExcelCells.text(row, cols.get("CP01")), where));
            person.setFirstName(ExcelCells.text(row, cols.get("CP11")));
            addFirstIfFilled(person.getMiddleNameList(), ExcelCells.text(row, cols.get("CP12")));
            person.setLastName(ExcelCells.text(row, cols.get("CP14")));

            for (String code : splitList(ExcelCells.text(row, cols.get("CP02")))) {
                addCountry(person.getTaxResidenceCountryCodeList(), code, where, "CP02 Residence Country Code");
            }
            addTins(person.getTinList(),
                    ExcelCells.text(row, cols.get("CP03")),
                    ExcelCells.text(row, cols.get("CP04")),
                    ExcelCells.text(row, cols.get("CP05")),
                    where, "CP04 TIN Issued By");
            addIins(person.getIinList(),
                    ExcelCells.text(row, cols.get("CP06")),
                    ExcelCells.text(row, cols.get("CP07")),
                    where, "CP07 IIN Issued By");

            person.setBirthDate(parseDate(cell(row, cols.get("CP34")), where, "CP34 Birth Date"));
            person.setBirtCity(ExcelCells.text(row, cols.get("CP30")));
            person.setBirthCountryCode(parseCountry(cell(row, cols.get("CP33")), where, "CP33 Birth Country Code"));

            fillAddress(person,
                    ExcelCells.text(row, cols.get("CP23")), ExcelCells.text(row, cols.get("CP24")),
                    ExcelCells.text(row, cols.get("CP25")), ExcelCells.text(row, cols.get("CP22")),
                    ExcelCells.text(row, cols.get("CP21")), ExcelCells.text(row, cols.get("CP28")),
                    ExcelCells.text(row, cols.get("CP20")), ExcelCells.text(row, cols.get("CP27")),
                    ExcelCells.text(row, cols.get("CP19")),
                    parseCountry(cell(row, cols.get("CP26")), where, "CP26 Country Code"),
                    ExcelCells.text(row, cols.get("CP29")));

            // The person joins the organisation's entry and appears under its OrganisationUserID
            // item in the tree.
            entry.controlPersons.add(person);
        }
    }

    private void parseTransactions(Sheet sheet) {
        Map<String, Integer> cols = CarfExcelStructureChecker.readFieldIdRow(sheet);
        String sheetName = sheet.getSheetName();

        int emptyRows = 0;
        for (int rowNum = 5;
             rowNum <= sheet.getLastRowNum() && emptyRows < 5; rowNum++) {
            Row row = sheet.getRow(rowNum);
            if (isEmptyRow(row, cols)) {
                emptyRows++;
                continue;
            }
            emptyRows = 0;
            String where = sheetName + " row " + (rowNum + 1);

            String userKey = ExcelCells.text(row, cols.get("UK01"));
            if (userKey.isEmpty()) {
                addProblem(where + ": User Key (UK01) is missing.");
                continue;
            }
            // Individuals are searched first; since keys are unique across both maps, the order
            // only saves a lookup.
            UserEntry entry = individualUsers.get(userKey);
            if (Objects.isNull(entry)) {
                entry = organisationUsers.get(userKey);
            }
            if (Objects.isNull(entry)) {
                addProblem(where + ": unknown User Key '" + userKey + "' (not found in "
                        + "Individuals_List" + " or " + "Organisations_List" + ").");
                continue;
            }

            String asset = ExcelCells.text(row, cols.get("CA01"));
            if (asset.isEmpty()) {
                addProblem(where + ": Crypto Asset (CA01) is missing.");
                continue;
            }
            // Returns the canonical spelling from TRANSACTION_KINDS or null. The original cell
            // text is quoted in the problem so the user sees what they typed.
            String kind = normalizeKind(ExcelCells.text(row, cols.get("TX01")));
            if (Objects.isNull(kind)) {
                addProblem(where + ": unknown Transaction Kind (TX01) '" + ExcelCells.text(row, cols.get("TX01"))
                        + "' - expected one of " + CarfExcelLayout.TRANSACTION_KINDS + ".");
                continue;
            }

            // A transaction is attached only after the key, asset and kind checks pass; each
            // failure above skips the row.
            addTransaction(entry.cryptoUser, asset, kind, row, cols, where);
        }
    }

    private void addTransaction(CryptoUser cryptoUser, String asset, String kind, Row row,
                                Map<String, Integer> cols, String where) {
        // rows with the same crypto asset belong to the same RelevantTransaction group
        RelevantTransaction group = cryptoUser.getRelevantTransactionsList().stream()
                .filter(rt -> asset.equals(rt.getCryptoAsset()))
                .findFirst()
                .orElseGet(() -> {
                    RelevantTransaction rt = new RelevantTransaction();
                    rt.setCryptoAsset(asset);
                    cryptoUser.getRelevantTransactionsList().add(rt);
                    return rt;
                });

        // The raw TX02 text is used for the presence checks below; the same cell is parsed as a
        // different enum type per kind.
        String typeCode = ExcelCells.text(row, cols.get("TX02"));
        // Empty number cells become null without a problem; only non-empty text that does not
        // parse is reported.
        BigDecimal nrTransactions = parseDecimalCell(row, cols.get("TX03"), where, "TX03 Number of Transactions");
        BigDecimal units = parseDecimalCell(row, cols.get("TX04"), where, "TX04 Number of Units");
        BigDecimal amount = parseDecimalCell(row, cols.get("TX05"), where, "TX05 Amount");
        CurrCodeType currency = parseEnum(CurrCodeType.class, cell(row, cols.get("TX06")), where, "TX06 Currency");
        String altValuationText = ExcelCells.text(row, cols.get("TX07"));

        // Can be null for a kind that CarfTransactionKind does not know. Such a kind is not
        // treated as an exchange and falls through to the name checks below.
        CarfTransactionKind transactionKind = CarfTransactionKind.fromXmlName(kind);
        boolean isExchange = Objects.nonNull(transactionKind) && transactionKind.isExchange();
        // The problem is added, but TX07 is still parsed below. For exchange and RRPT rows the
        // parsed value is never set on the object.
        if ((isExchange || "RRPT".equals(kind)) && !altValuationText.isEmpty()) {
            addProblem(where + ": Alt Valuation (TX07) is not allowed for kind '" + kind + "'.");
        }
        // An unknown TX07 text adds its own problem here, in addition to any "not allowed" problem
        // above.
        AltValuationEnumType altValuation = parseEnum(AltValuationEnumType.class, cell(row, cols.get("TX07")), where, "TX07 Alt Valuation");

        if (isExchange) {
            CryptoExchange exchange = new CryptoExchange();
            exchange.setType(kind);
            exchange.setExchangeType(parseEnum(ExchangeTypeEnumType.class, cell(row, cols.get("TX02")), where, "TX02 Type Code"));
            exchange.setNumberOfTransactions(nrTransactions);
            exchange.setNumberOfUnits(units);
            exchange.setAmount(amount);
            exchange.setCurrency(currency);
            // CarfTransactionKind decides which list of the group receives the exchange.
            transactionKind.add(group, exchange);
        } else if ("CryptoTransferIn".equals(kind)) {
            // An empty TX02 gets this specific message. parseEnum returns null for empty text
            // without adding a problem, so this is the only report.
            if (typeCode.isEmpty()) {
                addProblem(where + ": Type Code (TX02) is mandatory for CryptoTransferIn (CARF501-509).");
            }
            CryptoTransferIn transfer = new CryptoTransferIn();
            transfer.setTransferType(parseEnum(TransferTypeEnumType.class, cell(row, cols.get("TX02")), where, "TX02 Type Code"));
            transfer.setNumberOfTransactions(nrTransactions);
            transfer.setNumberOfUnits(units);
            transfer.setAmount(amount);
            transfer.setCurrency(currency);
            transfer.setAltValuationType(altValuation);
            group.getCryptoToTransferInList().add(transfer);
        } else if ("CryptoTransferOut".equals(kind)) {
            if (typeCode.isEmpty()) {
                addProblem(where + ": Type Code (TX02) is mandatory for CryptoTransferOut (CARF601-606).");
            }
            CryptoTransferOut transfer = new CryptoTransferOut();
            transfer.setTransferType(parseEnum(TransferOutTypeEnumType.class, cell(row, cols.get("TX02")), where, "TX02 Type Code"));
            transfer.setNumberOfTransactions(nrTransactions);
            transfer.setNumberOfUnits(units);
            transfer.setAmount(amount);
            transfer.setCurrency(currency);
            transfer.setAltValuationType(altValuation);
            group.getCryptoToTransferOutList().add(transfer);
        } else if ("TransferWallet".equals(kind)) {
            // TransferWallet takes neither TX02 nor TX03; either one filled adds a problem but the
            // wallet is still added.
            if (!typeCode.isEmpty()) {
                addProblem(where + ": Type Code (TX02) is not allowed for TransferWallet.");
            }
            if (Objects.nonNull(nrTransactions)) {
                addProblem(where + ": Number of Transactions (TX03) is not allowed for TransferWallet.");
            }
            TransferWallet wallet = new TransferWallet();
            wallet.setNumberOfUnits(units);
            wallet.setAmount(amount);
            wallet.setCurrency(currency);
            wallet.setAltValuationType(altValuation);
            group.getTransferWalletList().add(wallet);
        } else {
            // Every remaining kind lands here. Since kind is always one of TRANSACTION_KINDS, this
            // branch is meant for RRPT, and the message names it so.
            if (!typeCode.isEmpty()) {
                addProblem(where + ": Type Code (TX02) is not allowed for RRPT.");
            }
            RRPT rrpt = new RRPT();
            rrpt.setNumberOfTransactions(nrTransactions);
            rrpt.setNumberOfUnits(units);
            rrpt.setAmount(amount);
            rrpt.setCurrency(currency);
            group.getRrptList().add(rrpt);
        }
    }

    private CarfRootTreeItem buildTree(MessageSpec msgSpec, RCASP rcasp,
                                       IndividualRcaspId rcaspIndividual, OrganisationRcsapId rcaspOrganisation) {
        // The root and body wrap empty ReportItems; their content lives in their children. Icons
        // are null when there is no presenter or the image is missing.
        CarfRootTreeItem root = new CarfRootTreeItem(icon("xml_16.png"), dashboardPresenter, new ReportItem());
        root.getChildren().add(new MessageSpecTreeItem(icon("msgspec_16.png"), dashboardPresenter, msgSpec));

        CarfBodyTreeItem body = new CarfBodyTreeItem(icon("content_16.png"), dashboardPresenter, new ReportItem());

        RCASPTreeItem rcaspItem = new RCASPTreeItem(icon("bank_16.png"), dashboardPresenter, rcasp);
        if (Objects.nonNull(rcaspIndividual)) {
            rcaspItem.getChildren().add(new IndividualRCASPIDTreeItem(icon("individual_16.png"), dashboardPresenter, rcaspIndividual));
        }
        if (Objects.nonNull(rcaspOrganisation)) {
            rcaspItem.getChildren().add(new OrganisationRCASPIDTreeItem(icon("organization_16.png"), dashboardPresenter, rcaspOrganisation));
        }
        rcaspItem.setExpanded(true);
        body.getChildren().add(rcaspItem);

        CryptoUsersRootTreeItem usersRoot = new CryptoUsersRootTreeItem(icon("accounts_16.png"), dashboardPresenter, new ReportItem());
        // Individuals come before organisations, each in sheet order, because both maps keep
        // insertion order.
        for (UserEntry entry : individualUsers.values()) {
            usersRoot.getChildren().add(buildCryptoUserItem(entry));
        }
        for (UserEntry entry : organisationUsers.values()) {
            usersRoot.getChildren().add(buildCryptoUserItem(entry));
        }
        usersRoot.setExpanded(true);
        body.getChildren().add(usersRoot);
        body.setExpanded(true);

        root.getChildren().add(body);
        root.setExpanded(true);
        return root;
    }

    private CryptoUserTreeItem buildCryptoUserItem(UserEntry entry) {
        // Each user subtree holds its identity item first, then a transactions root with one item
        // per crypto asset group.
        CryptoUserTreeItem userItem = new CryptoUserTreeItem(icon("ctrpers_16.png"), dashboardPresenter, entry.cryptoUser);

        if (Objects.nonNull(entry.individual)) {
            userItem.getChildren().add(new IndividualUserIDTreeItem(icon("individual_16.png"), dashboardPresenter, entry.individual));
        }
        if (Objects.nonNull(entry.organisation)) {
            OrganisationUserIdTreeItem orgItem = new OrganisationUserIdTreeItem(icon("organization_16.png"), dashboardPresenter, entry.organisation);
            // Controlling persons hang under the organisation item. Individual entries never get
            // any, because parseControllingPersons rejects their keys.
            for (ControlPerson person : entry.controlPersons) {
                orgItem.getChildren().add(new ControlPersonTreeItem(icon("ctrpers_16.png"), dashboardPresenter, person));
            }
            orgItem.setExpanded(true);
            userItem.getChildren().add(orgItem);
        }

        RelevantTransactionsRootTreeItem transactionsRoot = new RelevantTransactionsRootTreeItem(icon("content_16.png"), dashboardPresenter, entry.cryptoUser);
        for (RelevantTransaction group : entry.cryptoUser.getRelevantTransactionsList()) {
            // Group items are created without an icon; the user is passed along with the group.
            transactionsRoot.getChildren().add(new RelevantTransactionTreeItem(null, dashboardPresenter, group, entry.cryptoUser));
        }
        transactionsRoot.setExpanded(true);
        userItem.getChildren().add(transactionsRoot);

        userItem.setExpanded(true);
        return userItem;
    }

    /**
     * Normalizes the Transaction Kind cell, ignoring case. {@code CryptoToFiat}
     * is accepted as an alias for {@code CryptoFiat}.
     */
    static String normalizeKind(String value) {
        String result = null;
        if (Objects.nonNull(value) && !value.trim().isEmpty()) {
            // The replacement is case-sensitive and runs before the case-insensitive match, so
            // only the exact spelling "CryptoToFiat" is rewritten. For example, " CryptoToFiat "
            // becomes "CryptoFiat" and then matches its entry in the list.
            String wanted = value.trim().replace("CryptoToFiat", "CryptoFiat");
            for (String kind : CarfExcelLayout.TRANSACTION_KINDS) {
                if (kind.equalsIgnoreCase(wanted)) {
                    // Returning the list's own spelling lets addTransaction compare kinds with
                    // plain equals.
                    result = kind;
                    break;
                }
            }
        }
        return result;
    }

    private void fillAddress(Address address, String building, String suite, String floor, String street,
                             String pob, String postCode, String district, String subentity, String city,
                             CountryCodeType country, String additionalInfo) {
        address.setBuildingID(building);
        address.setSuiteID(suite);
        address.setFloorID(floor);
        address.setStreet(street);
        address.setPob(pob);
        address.setPostCode(postCode);
        address.setDistrict(district);
        address.setCountrySubentity(subentity);
        address.setCity(city);
        address.setAddressCountryCode(country);
        address.setAdditionalAddressInfo(additionalInfo);
    }

    /**
     * TIN, TIN Issued By and TIN Unknown Flag line up one value per position.
     * A single TIN Issued By or TIN Unknown Flag applies to all TIN values.
     */
    private void addTins(List<TIN> list, String values, String issuers, String unknownFlags,
                         String where, String issuerField) {
        // Empty entries are kept so positions match across the three cells, for example "A,,B"
        // gives [A, "", B].
        List<String> tinValues = splitAligned(values);
        List<String> issuerValues = splitAligned(issuers);
        List<String> unknownValues = splitAligned(unknownFlags);

        // Issuers do not affect the count. A flag given without a value still produces a TIN
        // entry, while a surplus issuer is ignored.
        int count = Math.max(tinValues.size(), unknownValues.size());
        for (int i = 0; i < count; i++) {
            String value = at(tinValues, i, false);
            // A single flag applies to every position, just as a single issuer does below.
            boolean unknown = ExcelCells.isTrue(at(unknownValues, i, unknownValues.size() == 1));
            // A position is skipped only when it has neither a value nor a true flag.
            if (value.isEmpty() && !unknown) {
                continue;
            }
            list.add(new TIN(
                    value.isEmpty() ? "NOTIN" : value,
                    parseCountryText(at(issuerValues, i, issuerValues.size() == 1), where, issuerField),
                    unknown));
        }
    }

    private void addIins(List<IIN> list, String values, String issuers, String where, String issuerField) {
        List<String> iinValues = splitAligned(values);
        List<String> issuerValues = splitAligned(issuers);
        // The IIN values drive the loop. Empty positions are skipped, but they keep the issuer
        // positions aligned.
        for (int i = 0; i < iinValues.size(); i++) {
            if (iinValues.get(i).isEmpty()) {
                continue;
            }
            list.add(new IIN(iinValues.get(i),
                    parseCountryText(at(issuerValues, i, issuerValues.size() == 1), where, issuerField)));
        }
    }

    private void addIns(List<IN> list, String values, String issuers, String inTypes, String where, String issuerField) {
        List<String> inValues = splitAligned(values);
        List<String> issuerValues = splitAligned(issuers);
        List<String> typeValues = splitAligned(inTypes);
        for (int i = 0; i < inValues.size(); i++) {
            if (inValues.get(i).isEmpty()) {
                continue;
            }
            // A single issuer or IN type applies to every IN; with fewer entries than values,
            // missing positions read as an empty string.
            list.add(new IN(inValues.get(i),
                    parseCountryText(at(issuerValues, i, issuerValues.size() == 1), where, issuerField),
                    at(typeValues, i, typeValues.size() == 1)));
        }
    }

    /**
     * Splits a ','- or ';'-separated value list <b>keeping empty entries</b> so
     * that positions of related lists correspond. Blanks around the values are
     * removed.
     */
    static List<String> splitAligned(String value) {
        List<String> result = new ArrayList<>();
        // Blank input gives an empty list rather than one empty entry, so the callers' loops run
        // zero times.
        if (Objects.isNull(value) || value.trim().isEmpty()) return result;
        // The -1 limit keeps trailing empty parts, so "A," yields [A, ""] and not [A].
        for (String part : value.split("[,;]", -1)) {
            result.add(part.trim());
        }
        return result;
    }

    /**
     * @param single when {@code true} the single value applies to every
     *               position
     */
    private static String at(List<String> list, int i, boolean single) {
        // With single true, index 0 serves every position; callers pass single only when the list
        // has exactly one entry, so get(0) is in range. Past the end of a shorter list, the result
        // is an empty string.
        return single ? list.get(0) : (i < list.size() ? list.get(i) : "");
    }

    /**
     * Collects every CARFnnn code found in the Ctrl. Person Type value;
     * duplicates are ignored.
     */
    private List<CarfCtrlgPersonTypeEnumType> parseCtrlgPersonTypes(String value, String where) {
        List<CarfCtrlgPersonTypeEnumType> types = new ArrayList<>();
        if (Objects.isNull(value) || value.trim().isEmpty()) return types;

        // Finds each "CARF" followed by exactly three digits anywhere in the text, so "CARF801 /
        // CARF802 owner" yields two codes and the rest is ignored.
        Matcher m = Pattern.compile("CARF\\d{3}").matcher(value);
        boolean any = false;
        while (m.find()) {
            any = true;
            CarfCtrlgPersonTypeEnumType type =
                    parseEnumText(CarfCtrlgPersonTypeEnumType.class, m.group(), where, "CP01 Ctrl. Person Type");
            // A code that fromValue rejects yields null plus its own problem; a repeated code is
            // stored once.
            if (Objects.nonNull(type) && !types.contains(type)) {
                types.add(type);
            }
        }
        // This covers text with no CARFnnn pattern at all. Codes that match but are rejected have
        // already been reported inside the loop.
        if (!any) {
            addProblem(where + ": unknown value '" + value.trim() + "' for CP01 Ctrl. Person Type.");
        }
        return types;
    }

    private void addFirstIfFilled(List<String> list, String value) {
        // Only one middle name is taken per cell; an empty cell leaves the list unchanged.
        if (!value.isEmpty()) list.add(value);
    }

    private void addCountry(List<CountryCodeType> list, String code, String where, String field) {
        CountryCodeType country = parseCountryText(code, where, field);
        // An empty or unknown code is dropped from the list; unknown ones have already been
        // reported.
        if (Objects.nonNull(country)) {
            list.add(country);
        }
    }

    private CountryCodeType parseCountry(Cell cell, String where, String field) {
        return parseCountryText(ExcelCells.text(cell), where, field);
    }

    private CountryCodeType parseCountryText(String value, String where, String field) {
        return parseEnumText(CountryCodeType.class, value, where, field);
    }

    private <T extends Enum<T>> T parseEnum(Class<T> enumClass, Cell cell, String where, String field) {
        return parseEnumText(enumClass, ExcelCells.text(cell), where, field);
    }

    /**
     * Parses a CARF enum cell. Only the first word of the value is taken, so a
     * description behind the code is ignored.
     */
    private <T extends Enum<T>> T parseEnumText(Class<T> enumClass, String value, String where, String field) {
        T result = null;
        if (!(Objects.isNull(value) || value.trim().isEmpty())) {
            // Only the first whitespace-separated word counts, so "CH Switzerland" is looked up as
            // "CH".
            String token = value.trim().split("\\s+")[0];
            try {
                // The static fromValue method of the enum class is called by reflection. Any
                // failure, including an exception thrown for an unknown token or a missing method,
                // becomes a problem and leaves the result null.
                result = (T) enumClass.getMethod("fromValue", String.class).invoke(null, token);
            } catch (Exception e) {
                addProblem(where + ": unknown value '" + value.trim() + "' for " + field + ".");
            }
        }
        return result;
    }

    private LocalDate parseDate(Cell cell, String where, String field) {
        LocalDate date = ExcelCells.date(cell);
        // An empty cell yields null silently; only text that did not convert to a date is
        // reported.
        if (Objects.isNull(date) && !ExcelCells.text(cell).isEmpty()) {
            addProblem(where + ": cannot parse date '" + ExcelCells.text(cell) + "' for " + field + " (expected YYYY-MM-DD).");
        }
        return date;
    }

    private BigDecimal parseDecimalCell(Row row, Integer col, String where, String field) {
        String text = ExcelCells.text(row, col);
        // Empty text means the field is absent; a null result here is not an error.
        if (text.isEmpty()) return null;
        BigDecimal value = ExcelCells.decimal(row, col);
        if (Objects.isNull(value)) {
            addProblem(where + ": cannot parse number '" + text + "' for " + field + ".");
        }
        return value;
    }

    private boolean anyFilled(Map<String, Cell> general, java.util.List<String> ids) {
        for (String id : ids) {
            // Returns on the first field with text, so a single filled field is enough to create
            // the RCASP ID object.
            if (!ExcelCells.text(general.get(id)).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean isEmptyRow(Row row, Map<String, Integer> cols) {
        if (Objects.isNull(row)) return true;
        // Only columns listed in the field ID row count, so notes typed outside those columns
        // leave a row empty. A row that was never created is empty too.
        for (Integer col : cols.values()) {
            if (!ExcelCells.text(row, col).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits a list cell ("CH,DE") separated by ',' or ';' into non-empty entries.
     */
    private List<String> splitList(String value) {
        List<String> result = new ArrayList<>();
        if (Objects.isNull(value) || value.trim().isEmpty()) return result;
        // Unlike splitAligned, empty parts are dropped, because these lists have no partner list
        // whose positions must match.
        for (String part : value.split("[,;]")) {
            if (!part.trim().isEmpty()) {
                result.add(part.trim());
            }
        }
        return result;
    }

    private Cell cell(Row row, Integer col) {
        // col is null when the field ID is not in the sheet's ID row; the result is then null and
        // the field reads as unset.
        return (Objects.isNull(row) || Objects.isNull(col)) ? null : row.getCell(col);
    }

    private void addProblem(String problem) {
        // Every problem is logged as it occurs and also stored for the final report.
        logger.error("Excel import: " + problem);
        problems.add(problem);
    }

    /**
     * Reports each collected problem to the error bus.
     */
    private void reportProblems() {
        for (String problem : problems) {
            // Called once on each return path of apply, so every problem of the run is posted
            // together.
            errorBus.adError(ErrorLevel.SEVERE, "Excel import: " + problem, CarfExcelImporter.class.getSimpleName());
        }
    }

    private Node icon(String name) {
        Node result = null;
        if (Objects.nonNull(dashboardPresenter)) {
            // Icons are loaded relative to the presenter's class; a missing image gives no icon
            // rather than an error.
            Image image = CarfIcons.image(dashboardPresenter.getClass(), name);
            if (Objects.nonNull(image)) {
                result = new ImageView(image);
            }
        }
        return result;
    }

    /**
     * Holds the objects that are all attached to one crypto user: the user
     * itself plus either an individual or an organisation (with its controlling
     * persons).
     */
    private static final class UserEntry {

        /**
         * Never replaced. Its transaction groups are filled in by addTransaction while the
         * transaction sheet is read.
         */
        final CryptoUser cryptoUser;
        IndividualUserID individual;
        OrganisationUserID organisation;
        /**
         * Filled only for organisation entries, in the order their rows appear on the controlling
         * persons sheet.
         */
        final List<ControlPerson> controlPersons = new ArrayList<>();

        UserEntry(CryptoUser cryptoUser) {
            this.cryptoUser = cryptoUser;
        }
    }
}
