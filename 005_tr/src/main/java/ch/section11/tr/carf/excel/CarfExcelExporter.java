/*
 * Converts a CARF report tree into an .xlsx workbook and writes it to a file, returning whether
 * that worked. export builds the workbook in memory through fillWorkbook, which creates the sheets
 * in a fixed order: Overview, General, then four list sheets for individual users, entity users,
 * their controlling persons and their transactions. The list sheets share one map from each crypto
 * user tree item to a generated key such as "U0001", so the rows for one user carry the same key
 * across sheets. Each list sheet finds its columns by field id through an index built from a
 * CarfExcelLayout column map. Problems go to the log and to the ErrorBus.
 */
package ch.section11.tr.carf.excel;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.model.Address;
import ch.section11.tr.carf.model.CarfNumbers;
import ch.section11.tr.carf.model.CarfTransactionKind;
import ch.section11.tr.carf.model.ControlPerson;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.IIN;
import ch.section11.tr.carf.model.IN;
import ch.section11.tr.carf.model.IndividualRcaspId;
import ch.section11.tr.carf.model.IndividualUserID;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationRcsapId;
import ch.section11.tr.carf.model.OrganisationUserID;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.RelevantTransactionBase;
import ch.section11.tr.carf.model.TIN;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.ControlPersonTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUserTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.error.ErrorLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Exports the CARF view in the TRSuite Excel template format.
 */
public class CarfExcelExporter {

    /**
     * Receives the stack trace of a failed export; the user-facing message goes to errorBus
     * instead.
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * Gets a WARNING when extra CARF bodies are dropped and a SEVERE entry when writing the
     * workbook fails.
     */
    private final ErrorBus errorBus = ErrorBus.getErrorBus();

    /**
     * @return true if the workbook was written successfully.
     */
    public boolean export(CarfRootTreeItem root, File file) {
        // Null input returns false without logging or posting anything to the error bus.
        if (Objects.isNull(root) || Objects.isNull(file)) {
            return false;
        }
        // The workbook is only written to the file after every sheet has been filled, so an
        // exception while filling means the output stream is never opened.
        try (Workbook workbook = new XSSFWorkbook()) {
            fillWorkbook(workbook, root);
            // The inner try closes the file stream before true is returned; a write failure falls
            // through to the outer catch and yields false.
            try (FileOutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
            return true;
        } catch (Exception e) {
            // file cannot be null here because of the guard at the top of the method.
            logger.error("Error exporting CARF Excel: " + file.getAbsolutePath(), e);
            errorBus.adError(
                    ErrorLevel.SEVERE,
                    "Excel export failed: " + e.getMessage(),
                    CarfExcelExporter.class.getSimpleName());
            return false;
        }
    }

    /**
     * Sheets appear in the workbook in the order they are created here, and the user keys must
     * exist before any of the four list sheets is built.
     */
    private void fillWorkbook(Workbook workbook, CarfRootTreeItem root) {
        createOverviewSheet(workbook);

        // An empty MessageSpec stands in when none is set, so the General sheet still gets all its
        // id and label rows, just without values.
        MessageSpec msgSpec = root.getOptionalMessageSpec().orElse(new MessageSpec());
        List<CarfBodyTreeItem> bodies = root.getCarfBodyList();
        if (bodies.size() > 1) {
            errorBus.adError(
                    ErrorLevel.WARNING,
                    "Excel export: report contains " + bodies.size()
                            + " CARF bodies - only the first one is exported.",
                    CarfExcelExporter.class.getSimpleName());
        }
        // body stays null for a report without bodies; createGeneralSheet falls back to empty
        // objects, and the key map below stays empty, so each list sheet gets only its headers.
        CarfBodyTreeItem body = bodies.isEmpty() ? null : bodies.get(0);

        createGeneralSheet(workbook, msgSpec, body);

        // a human-readable user key (U0001, U0002, ...) ties accounts, control persons and
        // transactions together across the four presentation sheets
        Map<CryptoUserTreeItem, String> userKeys = new LinkedHashMap<>();
        if (Objects.nonNull(body) && body.getCryptoUsersRootTreeItem().isPresent()) {
            // Keys follow the order of the crypto user list, and the LinkedHashMap keeps that
            // order, so every list sheet walks the users in the same order.
            int counter = 1;
            for (CryptoUserTreeItem userItem : body.getCryptoUsersRootTreeItem().get().getCryptoUsersTreeItem()) {
                // %04d pads to at least four digits: the third user becomes "U0003", and the
                // ten-thousandth becomes "U10000".
                userKeys.put(userItem, String.format("U%04d", counter++));
            }
        }

        // An individual holder puts the user on the Individuals sheet; an organisation holder puts
        // it on the Organisations and Controlling Persons sheets; transactions are written for
        // each user with a non-null CryptoUser.
        createIndividualsSheet(workbook, userKeys);
        createOrganisationsSheet(workbook, userKeys);
        createControllingPersonsSheet(workbook, userKeys);
        createTransactionsSheet(workbook, userKeys);
    }

    // ---------------------------------------------------------------- overview --

    private void createOverviewSheet(Workbook workbook) {
        Sheet sheet = workbook.createSheet("Overview");

        Row title = sheet.createRow(0);
        title.createCell(0).setCellValue("TRSuite CARF Export");

        Row version = sheet.createRow(1);
        version.createCell(0).setCellValue("Template Version");
        version.createCell(1).setCellValue("CARF_2602");

        // Adds a workbook-level name TemplateVersion that points at cell B2, which is row 1,
        // column 1 above; moving the version cell breaks this reference.
        Name name = workbook.createName();
        name.setNameName("TemplateVersion");
        name.setRefersToFormula("Overview!$B$2");
    }

    // ------------------------------------------------------------------ general --

    private void createGeneralSheet(Workbook workbook, MessageSpec msgSpec, CarfBodyTreeItem body) {
        Sheet sheet = workbook.createSheet("General");
        // Starting at 1 leaves the first row empty; each block has a header in column B, then one
        // row per field, then a blank row from rowNum++.
        int rowNum = 1;

        sheet.createRow(rowNum++).createCell(1).setCellValue("GENERAL FORM INFO (MESSAGE SPEC)");
        rowNum = generalRow(sheet, rowNum, "V02", "Document Type", enumValue(msgSpec.getDocType()));
        rowNum = generalRow(sheet, rowNum, "MS01", "Sending Entity IN", msgSpec.getSendingCompanyIN());
        rowNum = generalRow(sheet, rowNum, "MS02", "Transmitting Country", enumValue(msgSpec.getTransmittingCountry()));
        rowNum = generalRow(sheet, rowNum, "MS03", "Receiving Country", enumValue(msgSpec.getReceivingCountry()));
        rowNum = generalRow(sheet, rowNum, "MS10", "Reporting Period", msgSpec.getReportingPeriod());
        rowNum = generalRow(sheet, rowNum, "MS08", "Message Type Indicator", enumValue(msgSpec.getMessageTypeIndic()));
        rowNum = generalRow(sheet, rowNum, "MS05", "Warning", msgSpec.getWarning());
        rowNum = generalRow(sheet, rowNum, "MS06", "Contact", msgSpec.getContact());
        rowNum = generalRow(sheet, rowNum, "MS07", "Message Reference ID", msgSpec.getMessageRefId());
        rowNum++;

        // With no body or no RCASP an empty RCASP is used, so the Nexus and document reference
        // rows are still written.
        RCASP rcasp = Objects.nonNull(body) ? body.getOptionalRCASP().orElse(new RCASP()) : new RCASP();
        sheet.createRow(rowNum++).createCell(1).setCellValue("Reporting Crypto-Asset Service Provider");
        rowNum = generalRow(sheet, rowNum, "RC01", "Nexus", enumValue(rcasp.getNexus()));
        rowNum = generalRow(sheet, rowNum, "RC02", "Other Nexus", enumValue(rcasp.getOtherNexusType()));
        rowNum = generalRow(sheet, rowNum, "RC03", "Other Nexus Country", enumValue(rcasp.getOtherNexusTypeCountry()));
        rowNum = generalRow(sheet, rowNum, "RC04", "Document Reference ID", rcasp.getDocRefID());
        rowNum = generalRow(sheet, rowNum, "RC05", "Corrected Document Reference ID", rcasp.getCorrectedDocRefID());
        rowNum++;

        Optional<RCASPTreeItem> rcaspItem = Objects.nonNull(body)
                ? body.getOptionalRCASPTreeItem()
                : Optional.empty();

        // Falls back to an empty OrganisationRcsapId when there is no RCASP tree item or it has no
        // organisation ID item, so the organisation block keeps its full set of rows.
        OrganisationRcsapId organisation = rcaspItem
                .flatMap(RCASPTreeItem::getOrganisationRCASPIDTreeItem)
                .map(item -> item.getInternalValue())
                .orElse(new OrganisationRcsapId());
        sheet.createRow(rowNum++).createCell(1).setCellValue("RCASP ID - ORGANISATION");
        rowNum = generalRow(sheet, rowNum, "RO05", "Name", organisation.getLegalName());
        rowNum = generalRow(sheet, rowNum, "RO01", "Residence Country Code",
                countryCsv(organisation.getTaxResidenceCountryCodeList()));
        List<TIN> organisationTins = organisation.getTinList();
        // The TIN value, issuer and unknown rows each join the same list in the same order, so the
        // nth entries of the three rows describe the same TIN.
        rowNum = generalRow(sheet, rowNum, "RO02", "TIN", tinValues(organisationTins));
        rowNum = generalRow(sheet, rowNum, "RO03", "TIN Issued By", tinIssuers(organisationTins));
        rowNum = generalRow(sheet, rowNum, "RO04", "TIN unknown", tinUnknownFlags(organisationTins));
        List<IN> organisationIns = organisation.getInList();
        rowNum = generalRow(sheet, rowNum, "RO20", "IN (EIN)", joinValues(organisationIns, IN::getValue));
        rowNum = generalRow(sheet, rowNum, "RO21", "IN Issued By",
                joinValues(organisationIns, in -> enumValue(in.getIssuedBy())));
        rowNum = generalRow(sheet, rowNum, "RO22", "IN Type", joinValues(organisationIns, IN::getInType));
        List<IIN> organisationIins = organisation.getIinList();
        rowNum = generalRow(sheet, rowNum, "RO23", "IIN", joinValues(organisationIins, IIN::getValue));
        rowNum = generalRow(sheet, rowNum, "RO24", "IIN Issued By",
                joinValues(organisationIins, iin -> enumValue(iin.getIssuedBy())));
        // The eleven ids follow the parameter order building, suite, floor, street, PO box,
        // postcode, district, subentity, city, country, additional info, which is not their
        // numeric order; swapping two of them puts a value under the wrong id.
        rowNum = generalAddressRows(sheet, rowNum, organisation,
                "RO13", "RO14", "RO15", "RO12", "RO11", "RO18", "RO10", "RO17", "RO09", "RO16", "RO19");
        rowNum++;

        // Same fallback as the organisation block, but for the individual RCASP ID.
        IndividualRcaspId individual = rcaspItem
                .flatMap(RCASPTreeItem::getIndividualRCASPIDTreeItem)
                .map(item -> item.getInternalValue())
                .orElse(new IndividualRcaspId());
        sheet.createRow(rowNum++).createCell(1).setCellValue("RCASP ID - INDIVIDUAL");
        rowNum = generalRow(sheet, rowNum, "RI10", "First Name", individual.getFirstName());
        // Only the first middle name is exported; the list itself must not be null.
        rowNum = generalRow(sheet, rowNum, "RI11", "Middle Name",
                firstOrEmpty(individual.getMiddleNameList()));
        rowNum = generalRow(sheet, rowNum, "RI13", "Last Name", individual.getLastName());
        rowNum = generalRow(sheet, rowNum, "RI01", "Residence Country Code",
                countryCsv(individual.getTaxResidenceCountryCodeList()));
        List<TIN> individualTins = individual.getTinList();
        rowNum = generalRow(sheet, rowNum, "RI02", "TIN", tinValues(individualTins));
        rowNum = generalRow(sheet, rowNum, "RI03", "TIN Issued By", tinIssuers(individualTins));
        rowNum = generalRow(sheet, rowNum, "RI04", "TIN unknown", tinUnknownFlags(individualTins));
        List<IIN> individualIins = individual.getIinList();
        rowNum = generalRow(sheet, rowNum, "RI05", "IIN", joinValues(individualIins, IIN::getValue));
        rowNum = generalRow(sheet, rowNum, "RI06", "IIN Issued By",
                joinValues(individualIins, iin -> enumValue(iin.getIssuedBy())));
        rowNum = generalAddressRows(sheet, rowNum, individual,
                "RI22", "RI23", "RI24", "RI21", "RI20", "RI27", "RI19", "RI26", "RI18", "RI25", "RI28");
        // A missing birth date gives an empty string, so the row is written without a value cell.
        rowNum = generalRow(sheet, rowNum, "RI33", "Birth Date",
                Objects.nonNull(individual.getBirthDate()) ? individual.getBirthDate().toString() : "");
        rowNum = generalRow(sheet, rowNum, "RI29", "Birth City", individual.getBirtCity());
        rowNum = generalRow(sheet, rowNum, "RI32", "Birth Country Code", enumValue(individual.getBirthCountryCode()));
        rowNum = generalRow(sheet, rowNum, "RI34", "Nationality",
                countryCsv(individual.getNationalityList()));
    }

    /**
     * Writes the address rows ("Building Identifier" .. "Additional Address Info") for a
     * general-sheet address block and returns the next free row number.
     */
    private int generalAddressRows(Sheet sheet, int rowNum, Address address,
            String idBuilding, String idSuite, String idFloor, String idStreet, String idPob, String idPostCode,
            String idDistrict, String idSubentity, String idCity, String idCountry, String idAdditional) {
        rowNum = generalRow(sheet, rowNum, idBuilding, "Building Identifier", address.getBuildingID());
        rowNum = generalRow(sheet, rowNum, idSuite, "Suite Identifier", address.getSuiteID());
        rowNum = generalRow(sheet, rowNum, idFloor, "Floor Identifier", address.getFloorID());
        rowNum = generalRow(sheet, rowNum, idStreet, "Street", address.getStreet());
        rowNum = generalRow(sheet, rowNum, idPob, "PO Box", address.getPob());
        rowNum = generalRow(sheet, rowNum, idPostCode, "PostCode", address.getPostCode());
        rowNum = generalRow(sheet, rowNum, idDistrict, "District Name", address.getDistrict());
        rowNum = generalRow(sheet, rowNum, idSubentity, "Country Subentity", address.getCountrySubentity());
        rowNum = generalRow(sheet, rowNum, idCity, "City", address.getCity());
        rowNum = generalRow(sheet, rowNum, idCountry, "Country", enumValue(address.getAddressCountryCode()));
        rowNum = generalRow(sheet, rowNum, idAdditional, "Additional Address Info", address.getAdditionalAddressInfo());
        return rowNum;
    }

    /**
     * Lays out one General row: field id in column A, label in column B and value in column D,
     * leaving column C empty; null or empty values create no value cell, but the row still counts
     * and the next free row number is returned.
     */
    private int generalRow(Sheet sheet, int rowNum, String fieldId, String label, String value) {
        Row row = sheet.createRow(rowNum);
        row.createCell(0).setCellValue(fieldId);
        row.createCell(1).setCellValue(label);
        if (Objects.nonNull(value) && !value.isEmpty()) {
            row.createCell(3).setCellValue(value);
        }
        return rowNum + 1;
    }

    // ----------------------------------------------------------------- lists --

    private void createIndividualsSheet(Workbook workbook, Map<CryptoUserTreeItem, String> userKeys) {
        // Row 5 is the first data row, directly below the display headers that createListSheet
        // puts in row 4.
        Sheet sheet = createListSheet(workbook, "Individuals_List", "INDIVIDUAL CRYPTO USERS",
                CarfExcelLayout.INDIVIDUAL_COLUMNS);
        Map<String, Integer> cols = columnIndex(CarfExcelLayout.INDIVIDUAL_COLUMNS);
        int rowNum = 5;

        for (Map.Entry<CryptoUserTreeItem, String> entry : userKeys.entrySet()) {
            Optional<IndividualUserID> userOpt = entry.getKey()
                    .getAccountHolderIndividual()
                    .map(item -> item.getInternalValue());
            // Users without an individual account holder are skipped, and because rowNum only
            // grows when a row is created, no blank rows are left between individuals.
            if (!userOpt.isPresent()) {
                continue;
            }
            IndividualUserID user = userOpt.get();
            // The CryptoUser can be null while the holder exists, which is why the CA02 and CA03
            // cells are guarded below.
            CryptoUser cryptoUser = entry.getKey().getInternalValue();

            Row row = sheet.createRow(rowNum++);
            set(row, cols, "UK01", entry.getValue());
            set(row, cols, "IN10", user.getFirstName());
            set(row, cols, "IN11", firstOrEmpty(user.getMiddleNameList()));
            set(row, cols, "IN13", user.getLastName());
            set(row, cols, "IN01", countryCsv(user.getTaxResidenceCountryCodeList()));
            // Each field id handed to set, writeTin or writeIin must be a key of cols, since its
            // column index is looked up by that id.
            writeTin(row, cols, "IN02", "IN03", "IN04", user.getTinList());
            writeIin(row, cols, "IN05", "IN06", user.getIinList());
            set(row, cols, "IN33", Objects.nonNull(user.getBirthDate()) ? user.getBirthDate().toString() : "");
            set(row, cols, "IN29", user.getBirtCity());
            set(row, cols, "IN32", enumValue(user.getBirthCountryCode()));
            writeAddress(row, cols, user,
                    "IN22", "IN23", "IN24", "IN21", "IN20", "IN27", "IN19", "IN26", "IN18", "IN25", "IN28");
            set(row, cols, "CA02", Objects.nonNull(cryptoUser) ? cryptoUser.getDocRefID() : "");
            set(row, cols, "CA03", Objects.nonNull(cryptoUser) ? cryptoUser.getCorrectedDocRefID() : "");
        }
    }

    /**
     * Mirrors the individuals sheet for entity users: only entries with an organisation account
     * holder get a row, keyed by the shared user key.
     */
    private void createOrganisationsSheet(Workbook workbook, Map<CryptoUserTreeItem, String> userKeys) {
        Sheet sheet = createListSheet(workbook, "Organisations_List", "ENTITY CRYPTO USERS",
                CarfExcelLayout.ORGANISATION_COLUMNS);
        Map<String, Integer> cols = columnIndex(CarfExcelLayout.ORGANISATION_COLUMNS);
        int rowNum = 5;

        for (Map.Entry<CryptoUserTreeItem, String> entry : userKeys.entrySet()) {
            Optional<OrganisationUserID> userOpt = entry.getKey()
                    .getAccountHolderOrganisation()
                    .map(item -> item.getInternalValue());
            if (!userOpt.isPresent()) {
                continue;
            }
            OrganisationUserID user = userOpt.get();
            CryptoUser cryptoUser = entry.getKey().getInternalValue();

            // Postincrement writes this user at the current row and moves rowNum on for the next
            // entity user.
            Row row = sheet.createRow(rowNum++);
            set(row, cols, "UK01", entry.getValue());
            set(row, cols, "OR10", user.getLegalName());
            set(row, cols, "OR01", countryCsv(user.getTaxResidenceCountryCodeList()));
            writeTin(row, cols, "OR02", "OR03", "OR04", user.getTinList());
            set(row, cols, "OR05", joinValues(user.getInList(), IN::getValue));
            set(row, cols, "OR06", joinValues(user.getInList(), in -> enumValue(in.getIssuedBy())));
            set(row, cols, "OR07", joinValues(user.getInList(), IN::getInType));
            // IIN ids sit in OR08 and OR09, after the three IN columns that are joined inline
            // above.
            writeIin(row, cols, "OR08", "OR09", user.getIinList());
            writeAddress(row, cols, user,
                    "OR17", "OR18", "OR19", "OR16", "OR15", "OR22", "OR14", "OR21", "OR13", "OR20", "OR23");
            set(row, cols, "CA02", Objects.nonNull(cryptoUser) ? cryptoUser.getDocRefID() : "");
            set(row, cols, "CA03", Objects.nonNull(cryptoUser) ? cryptoUser.getCorrectedDocRefID() : "");
        }
    }

    /**
     * Writes one row per controlling person rather than one per user, so a user with three persons
     * gets three rows that share the same UK01 key.
     */
    private void createControllingPersonsSheet(Workbook workbook, Map<CryptoUserTreeItem, String> userKeys) {
        Sheet sheet = createListSheet(workbook, "ControllingPersons_List", "CONTROLLING PERSONS",
                CarfExcelLayout.CONTROL_PERSON_COLUMNS);
        Map<String, Integer> cols = columnIndex(CarfExcelLayout.CONTROL_PERSON_COLUMNS);
        int rowNum = 5;

        for (Map.Entry<CryptoUserTreeItem, String> entry : userKeys.entrySet()) {
            // Only organisation account holders have controlling persons; individual holders are
            // skipped.
            if (!entry.getKey().getAccountHolderOrganisation().isPresent()) {
                continue;
            }
            // Person tree items whose internal value is null are filtered out here, so they
            // produce no row.
            List<ControlPerson> persons = entry.getKey().getAccountHolderOrganisation().get()
                    .getControlPersonsTreeItemList().stream()
                    .map(ControlPersonTreeItem::getInternalValue)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            for (ControlPerson person : persons) {
                Row row = sheet.createRow(rowNum++);
                set(row, cols, "UK01", entry.getValue());
                set(row, cols, "CP01", joinValues(person.getAllCtrPersonTypes(), this::enumValue));
                set(row, cols, "CP11", person.getFirstName());
                set(row, cols, "CP12", firstOrEmpty(person.getMiddleNameList()));
                set(row, cols, "CP14", person.getLastName());
                set(row, cols, "CP02", countryCsv(person.getTaxResidenceCountryCodeList()));
                writeTin(row, cols, "CP03", "CP04", "CP05", person.getTinList());
                writeIin(row, cols, "CP06", "CP07", person.getIinList());
                set(row, cols, "CP34", Objects.nonNull(person.getBirthDate()) ? person.getBirthDate().toString() : "");
                set(row, cols, "CP30", person.getBirtCity());
                set(row, cols, "CP33", enumValue(person.getBirthCountryCode()));
                writeAddress(row, cols, person,
                        "CP23", "CP24", "CP25", "CP22", "CP21", "CP28", "CP20", "CP27", "CP19", "CP26", "CP29");
            }
        }
    }

    /**
     * Flattens transactions to one row per transaction, ordered by user, then by
     * RelevantTransaction group, then by CarfTransactionKind in declaration order.
     */
    private void createTransactionsSheet(Workbook workbook, Map<CryptoUserTreeItem, String> userKeys) {
        Sheet sheet = createListSheet(workbook, "Transactions_List", "RELEVANT TRANSACTIONS",
                CarfExcelLayout.TRANSACTION_COLUMNS);
        Map<String, Integer> cols = columnIndex(CarfExcelLayout.TRANSACTION_COLUMNS);
        int rowNum = 5;

        for (Map.Entry<CryptoUserTreeItem, String> entry : userKeys.entrySet()) {
            CryptoUser cryptoUser = entry.getKey().getInternalValue();
            // A user without a CryptoUser has no transaction list to read, so it gets no rows
            // here.
            if (Objects.isNull(cryptoUser)) {
                continue;
            }
            for (RelevantTransaction group : cryptoUser.getRelevantTransactionsList()) {
                // The asset comes from the group, so every transaction of that group repeats the
                // same CA01 value.
                String asset = group.getCryptoAsset();
                for (CarfTransactionKind kind : CarfTransactionKind.values()) {
                    // Each kind pulls its own list out of the group; a group holding two
                    // transactions of one kind and one of another yields three rows in kind order.
                    for (RelevantTransactionBase t : kind.transactions(group)) {
                        rowNum = transactionRow(sheet, cols, rowNum, entry.getValue(),
                                asset,
                                kind.label(),
                                Objects.toString(kind.typeCode(t), ""),
                                kind.numberOfTransactions(t),
                                t.getNumberOfUnits(),
                                t.getAmount(),
                                enumValue(t.getCurrency()),
                                Objects.toString(kind.altValuation(t), ""));
                    }
                }
            }
        }
    }

    /**
     * Writes one transaction row and returns the next free row number; the three BigDecimal fields
     * go through setNumber so they can become numeric cells.
     */
    private int transactionRow(Sheet sheet, Map<String, Integer> cols, int rowNum,
            String userKey, String asset, String kind, String typeCode,
            BigDecimal nrTransactions, BigDecimal units, BigDecimal amount, String currency, String altValuation) {
        Row row = sheet.createRow(rowNum);
        set(row, cols, "UK01", userKey);
        set(row, cols, "CA01", asset);
        set(row, cols, "TX01", kind);
        set(row, cols, "TX02", typeCode);
        // setNumber skips nulls, so a missing count, unit number or amount leaves its cell absent.
        setNumber(row, cols, "TX03", nrTransactions);
        setNumber(row, cols, "TX04", units);
        setNumber(row, cols, "TX05", amount);
        set(row, cols, "TX06", currency);
        set(row, cols, "TX07", altValuation);
        return rowNum + 1;
    }

    /**
     * Creates a list sheet: row 0 = title (A1), row 2 = technical column ids (A3..),
     * row 4 = display headers (A5..). Data starts at row 5.
     */
    private Sheet createListSheet(Workbook workbook, String sheetName, String title, Map<String, String> columns) {
        // Column positions are set by the iteration order of columns; columnIndex walks the same
        // map in the same order, so lookups by field id land under the matching header.
        Sheet sheet = workbook.createSheet(sheetName);
        // Rows 1 and 3 are left empty, as in the layout described above.
        sheet.createRow(0).createCell(0).setCellValue(title);
        Row idRow = sheet.createRow(2);
        Row headerRow = sheet.createRow(4);
        int col = 0;
        for (Map.Entry<String, String> column : columns.entrySet()) {
            idRow.createCell(col).setCellValue(column.getKey());
            headerRow.createCell(col).setCellValue(column.getValue());
            col++;
        }
        return sheet;
    }

    /**
     * Writes the eleven address fields of one list row under the given field ids; the id
     * parameters are in the same order as in generalAddressRows.
     */
    private void writeAddress(Row row, Map<String, Integer> cols, Address address,
            String idBuilding, String idSuite, String idFloor, String idStreet, String idPob, String idPostCode,
            String idDistrict, String idSubentity, String idCity, String idCountry, String idAdditional) {
        set(row, cols, idBuilding, address.getBuildingID());
        set(row, cols, idSuite, address.getSuiteID());
        set(row, cols, idFloor, address.getFloorID());
        set(row, cols, idStreet, address.getStreet());
        set(row, cols, idPob, address.getPob());
        set(row, cols, idPostCode, address.getPostCode());
        set(row, cols, idDistrict, address.getDistrict());
        set(row, cols, idSubentity, address.getCountrySubentity());
        set(row, cols, idCity, address.getCity());
        set(row, cols, idCountry, enumValue(address.getAddressCountryCode()));
        set(row, cols, idAdditional, address.getAdditionalAddressInfo());
    }

    /**
     * Spreads one TIN list over three columns whose comma-separated entries line up by position.
     */
    private void writeTin(Row row, Map<String, Integer> cols,
            String idValue, String idIssuedBy, String idUnknown, List<TIN> tinList) {
        set(row, cols, idValue, tinValues(tinList));
        set(row, cols, idIssuedBy, tinIssuers(tinList));
        set(row, cols, idUnknown, tinUnknownFlags(tinList));
    }

    /**
     * Writes IIN values and issuers as two comma-separated cells in the same element order.
     */
    private void writeIin(Row row, Map<String, Integer> cols, String idValue, String idIssuedBy, List<IIN> iinList) {
        set(row, cols, idValue, joinValues(iinList, IIN::getValue));
        set(row, cols, idIssuedBy, joinValues(iinList, iin -> enumValue(iin.getIssuedBy())));
    }

    /** TIN values; an "unknown" TIN without a number is written as NOTIN. */
    private String tinValues(List<TIN> tins) {
        // NOTIN is used only when the value is blank and the TIN is unknown; an unknown TIN with a
        // number keeps it, so ["123", blank unknown] gives "123, NOTIN".
        return joinValues(tins, tin -> isEmpty(tin.getValue()) && tin.isUnknown() ? "NOTIN" : tin.getValue());
    }

    /**
     * Issuers go through enumValue, so a TIN without an issuer leaves an empty slot in its
     * position instead of shifting the later ones.
     */
    private String tinIssuers(List<TIN> tins) {
        return joinValues(tins, tin -> enumValue(tin.getIssuedBy()));
    }

    /** Unknown flags: empty when no TIN is unknown, "true" for a single unknown TIN, else per value. */
    private String tinUnknownFlags(List<TIN> tins) {
        // For two TINs where only the second is unknown the result is "false, true"; a single
        // unknown TIN gives just "true".
        if (tins.stream().noneMatch(TIN::isUnknown)) {
            return "";
        }
        if (tins.size() == 1) {
            return "true";
        }
        return joinValues(tins, tin -> Boolean.toString(tin.isUnknown()));
    }

    /**
     * Joins the trimmed mapped values of all elements with ", "; returns an empty string when
     * the list is null, empty or every value is empty.
     */
    static <T> String joinValues(List<T> items, Function<T, String> value) {
        // Null elements and null mapped values become empty parts rather than being dropped, so
        // positions stay aligned: ["A", null, " B "] gives "A, , B".
        if (Objects.isNull(items) || items.isEmpty()) {
            return "";
        }
        List<String> parts = items.stream()
                .map(item -> {
                    String v = Objects.nonNull(item) ? value.apply(item) : null;
                    return Objects.isNull(v) ? "" : v.trim();
                })
                .collect(Collectors.toList());
        // Returning "" when every part is empty keeps a cell from holding only separators such as
        // ", , ".
        if (parts.stream().allMatch(String::isEmpty)) {
            return "";
        }
        return String.join(", ", parts);
    }

    private static boolean isEmpty(String value) {
        // Whitespace-only values count as empty here, unlike set and generalRow, which only skip
        // the truly empty string.
        return Objects.isNull(value) || value.trim().isEmpty();
    }

    /**
     * Like set, this requires fieldId to be a key of cols; a null value writes no cell.
     */
    private void setNumber(Row row, Map<String, Integer> cols, String fieldId, BigDecimal value) {
        if (Objects.isNull(value)) {
            return;
        }
        Cell cell = row.createCell(cols.get(fieldId));
        // Values accepted by CarfNumbers.fitsExcelNumber become numeric cells; any others are
        // written as the text from CarfNumbers.format, so the cell is not numeric.
        if (CarfNumbers.fitsExcelNumber(value)) {
            cell.setCellValue(value.doubleValue());
        } else {
            cell.setCellValue(CarfNumbers.format(value));
        }
    }

    /**
     * Writes nothing for null or empty values, so list cells for missing data stay absent rather
     * than holding empty strings.
     */
    private void set(Row row, Map<String, Integer> cols, String fieldId, String value) {
        if (Objects.nonNull(value) && !value.isEmpty()) {
            row.createCell(cols.get(fieldId)).setCellValue(value);
        }
    }

    /**
     * Maps each field id to its zero-based column, following the key order of the map: the first
     * id gets 0, the second 1.
     */
    private Map<String, Integer> columnIndex(Map<String, String> columns) {
        Map<String, Integer> index = new LinkedHashMap<>();
        int col = 0;
        for (String fieldId : columns.keySet()) {
            index.put(fieldId, col++);
        }
        return index;
    }

    /**
     * Expects a non-null list; an empty list gives an empty string, and codes are joined with ", "
     * by their value().
     */
    private String countryCsv(List<CountryCodeType> countries) {
        return countries.stream().map(CountryCodeType::value).collect(Collectors.joining(", "));
    }

    /**
     * Returns the first element or an empty string; the list must not be null.
     */
    private String firstOrEmpty(List<String> list) {
        return list.isEmpty() ? "" : list.get(0);
    }

    /** Returns the result of an enum's public value() method via reflection, else its toString(). */
    private String enumValue(Object enumConstant) {
        // Null gives an empty string, which generalRow and set treat as no value.
        if (Objects.isNull(enumConstant)) {
            return "";
        }
        try {
            // Any object with a public no-argument value() method gets that result as a string; if
            // the method is missing or the call throws, toString() is used instead.
            return String.valueOf(enumConstant.getClass().getMethod("value").invoke(enumConstant));
        } catch (Exception e) {
            return enumConstant.toString();
        }
    }
}
