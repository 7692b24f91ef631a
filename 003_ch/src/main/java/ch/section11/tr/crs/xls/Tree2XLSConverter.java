/*
 * Fills a copy of a bundled CRS Excel template with the contents of a CRSOECD message tree and
 * saves it under a name the caller gives. generate checks its inputs, loads the key-to-cell
 * mappings of a data dictionary sheet into the inherited entryList, copies the template, and then
 * fills the workbook. It writes message header and reporting FI values into the General sheet, and
 * one row per account report into either the individuals sheet or the organisations sheet. Each
 * value is written by looking up a key such as AC01 or CP05 for the target sheet; on the two list
 * sheets that entry is then cloned for the current row. The row counters indiCnt and orgCnt and
 * the three sheet fields are instance state shared by all write methods, so one instance must not
 * run two exports at the same time; generate resets the counters at the start of each run.
 */
package ch.section11.tr.crs.xls;

import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs3.CrsPaymentTypeEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.EquityInterestTypeEnumType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.MessageTypeEnumType;
import ch.section11.tr.crs3.MonAmntType;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.tree2xls.BaseTree2XLSConverter;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.tree2xls.XLSReportType;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.Utils;
import ch.section11.xls.config.XLSConfigReaderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.poi.ss.formula.BaseFormulaEvaluator;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a CRS OECD tree object into an xlsm file based on the CRS Excel template.
 */
public class Tree2XLSConverter extends BaseTree2XLSConverter {

    private static final Logger logger = LoggerFactory.getLogger(Tree2XLSConverter.class);

    /**
     * Class path and file-system path of the same template are kept as a pair; generate passes
     * both to Utils.getInternalFile and only needs one of them to resolve.
     */
    public static final String SINGLE_TEMPLATE_CLASS_PATH = "/ch/section11/tr/crs/xls/config/CRS_Basic_Correction_2601.xlsm";

    public static final String SINGLE_TEMPLATE_RESOURCE_PATH = "resources/crs/xls/config/CRS_Basic_Correction_2601.xlsm";

    /**
     * Data dictionary workbook that maps each field key to a sheet and cell; CONFIG_SHEET names
     * the sheet inside it that loadXLSMConfigFile reads.
     */
    public static final String CONFIG_CLASS_PATH = "/ch/section11/tr/crs/CRS_TRSuite_DataDictionary_v2601.xlsx";

    public static final String CONFIG_RESOURCE_PATH = "resources/xls/CRS_TRSuite_DataDictionary_v2601.xlsx";

    public static final String CONFIG_SHEET = "CRS_2601_S_C";

    /**
     * First row handed to cloneForRow on each list sheet; rows above it are left as the template
     * has them.
     */
    public static final int I_DEFAULT_START_ROW = 6;

    public static final int O_DEFAULT_START_ROW = 6;

    /**
     * Next free row on the individuals sheet; writeAccountReport uses it and then advances it by
     * one per individual account report.
     */
    private int indiCnt = I_DEFAULT_START_ROW;

    /**
     * Next free row on the organisations sheet; it advances by one per organisation report, plus
     * one for every extra controlling person row that writeAccountReportWithOrganisation reserves.
     */
    private int orgCnt = O_DEFAULT_START_ROW;

    /**
     * The three sheet references are looked up anew inside each generate call and stay null if the
     * template lacks a sheet of that name, because POI's getSheet returns null for an unknown
     * name.
     */
    private Sheet generalSheet = null;

    private Sheet individualSheet = null;

    private Sheet organisationSheet = null;

    /**
     * Helper that pulls single values, such as account number, DocRefId, names or the fixed
     * address, out of the CRS types so that the write methods only map results to keys.
     */
    private Crs3Utils cls = new Crs3Utils();

    /**
     * Without this call, a second generate on the same instance would keep appending below the
     * rows of the previous export instead of starting at the default row.
     */
    private void reset() {
        indiCnt = I_DEFAULT_START_ROW;
        orgCnt = O_DEFAULT_START_ROW;
    }

    /**
     * Convenience overload: the error messages go into a throw-away list, so the caller only
     * learns success or failure from the boolean.
     */
    public boolean generate(String outFilename, CRSOECD rootTreeItem) {
        return generate(outFilename, rootTreeItem, new ArrayList<String>());
    }

    /**
     * Returns true only once the workbook has been written to outFilename; every early exit and
     * every IOException adds a readable message to errors and returns false. A failed run after
     * the copy step also has its output file handed to IncompleteFiles.remove in the finally
     * block.
     */
    public boolean generate(final String outFilename, final CRSOECD rootTreeItem, List<String> errors) {
        boolean saved = false;
        // A blank name such as "   " counts as missing because it is trimmed before the emptiness
        // test.
        if (rootTreeItem == null || outFilename == null || outFilename.trim().isEmpty()) {
            errors.add("Excel export aborted: no target file or no data to export.");
            return false;
        }
        // Both lookups run before either result is checked, so a missing data dictionary is
        // reported first even when the template is missing as well.
        Optional<File> templateFile = Utils.getInternalFile(
                SINGLE_TEMPLATE_CLASS_PATH, SINGLE_TEMPLATE_RESOURCE_PATH);
        Optional<File> configFileOpt = Utils.getInternalFile(
                CONFIG_CLASS_PATH, CONFIG_RESOURCE_PATH);
        if (!configFileOpt.isPresent()) {
            logger.error("CRS data dictionary not found: {}", CONFIG_CLASS_PATH);
            errors.add("Excel export aborted: the CRS data dictionary was not found ("
                    + CONFIG_RESOURCE_PATH + ").");
            return false;
        }
        if (!templateFile.isPresent()) {
            logger.error("CRS Excel template not found: {}", SINGLE_TEMPLATE_CLASS_PATH);
            errors.add("Excel export aborted: the CRS Excel template was not found ("
                    + SINGLE_TEMPLATE_RESOURCE_PATH + ").");
            return false;
        }
        // Counters are reset only after both resources are known to exist, right before the run
        // starts writing rows.
        reset();
        // The parsed mappings go into the inherited entryList, which every later
        // getExcelConfigEntry call searches by key and sheet name; it must be loaded before any
        // write method runs.
        entryList = XLSConfigReaderFactory.createConfigReader(XLSReportType.CRS_1902_S_C).loadXLSMConfigFile(
                configFileOpt.get(), CONFIG_SHEET);
        // Copy template file to out file
        File outFile = new File(outFilename);
        // The template is copied first and the copy is then edited in place, so the bundled
        // template file itself is never opened for writing here.
        if (!copyTemplate(templateFile.get(), outFile, errors)) {
            return false;
        }
        // Try-with-resources opens these in declaration order, so the workbook is built from the
        // input stream before the FileOutputStream on the same file is opened and truncates it.
        // Swapping the order would let POI read an already emptied file.
        try (FileInputStream fileInputStream = new FileInputStream(outFilename);
                Workbook workbook = WorkbookFactory.create(fileInputStream);
                FileOutputStream os = new FileOutputStream(outFile)) {
            // Sheet names must match the template exactly; the list-sheet writers skip a null
            // sheet through writeAccountReport's guard, and writeMessageSpec does the same for
            // General.
            generalSheet = workbook.getSheet("General");
            individualSheet = workbook.getSheet("Individuals_List");
            organisationSheet = workbook.getSheet("Organisations_List");

            // Only the first CrsBody supplies the reporting FI and the account reports, while
            // getDocumentType sees the whole body list. With an empty list nothing is filled, yet
            // the untouched template is still evaluated and saved, and the run returns true.
            List<CrsBodyType> crsBody = rootTreeItem.getCrsBody();
            if (!crsBody.isEmpty()) {
                writeMessageSpec(
                        rootTreeItem.getMessageSpec(),
                        cls.getDocumentType(crsBody),
                        rootTreeItem.getVersion());
                writeReportingFI(rootTreeItem.getCrsBody().get(0).getReportingFI());

                // Only the first reporting group of that body is exported; each account report
                // goes through writeAccountReport in list order, and that order decides its row on
                // the sheet.
                if (!crsBody.get(0).getReportingGroup().isEmpty()) {
                    crsBody.get(0).getReportingGroup().get(0).getAccountReport()
                            .stream()
                            .forEach(accRep -> writeAccountReport(accRep));
                }
            }
            // Recomputes every formula cell so the saved file carries formula results that match
            // the values just written, instead of the cached results from the template.
            BaseFormulaEvaluator.evaluateAllFormulaCells(workbook);
            workbook.write(os);
            // Set only after workbook.write returns, so an exception thrown earlier leaves saved
            // false and the finally block removes the output.
            saved = true;
        } catch (IOException ioException) {
            logger.error("Writing XLS file failed.", ioException);
            errors.add("Excel export failed: the file " + outFile.getAbsolutePath()
                    + " could not be written. Reason: " + ioException.getLocalizedMessage());
        } finally {
            // Runs for an IOException and for any unchecked exception alike; an exit before the
            // copy step never reaches this block.
            if (!saved) {
                IncompleteFiles.remove(outFile);
            }
        }
        return saved;
    }

    /**
     * Chooses the sheet through isIndividual: a report whose holder has an individual goes to the
     * individuals sheet, and any other report, including one without an account holder, goes to
     * the organisations sheet. The row used is the counter's value before the increment.
     */
    private void writeAccountReport(CorrectableAccountReportType accountReport) {
        if (isIndividual(accountReport)) {
            writeAccountReportWithIndividual(accountReport, indiCnt);
            indiCnt++;
        } else {
            writeAccountReportWithOrganisation(accountReport, orgCnt);
            orgCnt++;
        }
    }

    /**
     * The row parameter is fixed for the whole call even though orgCnt changes inside it, so
     * account and organisation columns land on the first row and controlling persons fill row,
     * row+1, and so on.
     */
    private void writeAccountReportWithOrganisation(CorrectableAccountReportType accountReport,
            int row) {
        // Account columns are written even when the account holder is null; the holder, account
        // holder type and controlling persons need a holder.
        writeAccountReport(accountReport, organisationSheet, row);
        if (accountReport.getAccountHolder() != null) {
            writeOrganisation(accountReport.getAccountHolder().getOrganisation(), organisationSheet, row);

            // OR07 takes the account holder type through the CrsAcctHolderTypeEnumType overload,
            // which writes nothing when the type is null.
            getExcelConfigEntry("OR07", organisationSheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(organisationSheet,
                            excelConfigEntry.cloneForRow(row),
                            accountReport.getAccountHolder().getAcctHolderType()));

            List<ControllingPersonType> cpList = accountReport.getControllingPerson();
            // Counts controlling person rows across all CP objects of this report, so it decides
            // both the row offset and which row is the first one.
            int cpCnt = 0;
            for (ControllingPersonType controlPersonTreeItem : cpList) {
                // A null entry is skipped before any row is used, so it leaves no blank row
                // behind.
                if (controlPersonTreeItem == null) {
                    continue;
                }
                // one CP object carries several ctrlg person types; each gets its own
                // Excel row
                for (CrsCtrlgPersonTypeEnumType type : ctrlgPersonTypeRows(controlPersonTreeItem)) {
                    // Only the very first CP row shares the row of the account report; every later
                    // one needs a row of its own.
                    boolean isFirstCP = cpCnt == 0;
                    writeControllingPerson(controlPersonTreeItem, type,
                            organisationSheet, row + cpCnt, isFirstCP);
                    // Worked example: orgCnt is 6 and two CP objects yield types [A, B] and then
                    // no type. Rows 6, 7 and 8 are written, and orgCnt goes to 7 and then 8 here;
                    // writeAccountReport then adds one, so the next report starts at row 9.
                    if (!isFirstCP) {
                        //reserve the additional CP rows so the account report in the
                        //next block cannot overwrite them
                        orgCnt++;
                    }
                    cpCnt++;
                }
            }
        }
    }

    /**
     * Writes one controlling person row for a single controlling person type. CP00, CP01 and CP33
     * are written for any non-null CP; name, address and birth columns only when the CP has an
     * individual part.
     */
    private boolean writeControllingPerson(ControllingPersonType cp, CrsCtrlgPersonTypeEnumType type,
            Sheet sheet, int row, boolean isFirstCP) {
        if (cp == null) {
            return false;
        }
        // Every row after the first controlling person row is marked as additional
        // row with "yes"
        getExcelConfigEntry("CP00", sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                        isFirstCP ? "" : "yes"));
        // type is null when ctrlgPersonTypeRows found no type; the CrsCtrlgPersonTypeEnumType
        // overload then leaves CP01 empty while the rest of the row is still written.
        getExcelConfigEntry("CP01", sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row), type));
        // Self certification is written as its code value; with no self certification the cell is
        // given null.
        getExcelConfigEntry("CP33", sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet,
                        excelConfigEntry.cloneForRow(row),
                        cp.getSelfCert() == null ? null : cp.getSelfCert().value()));
        if (cp.getIndividual() != null) {
            getExcelConfigEntry("CP02", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCountryCodeListCellValue(sheet,
                            excelConfigEntry.cloneForRow(row),
                            cp.getIndividual().getResCountryCode()));
            // All TINs go comma-joined into CP03, and their issuing countries into CP04.
            setTInListCellValue(sheet, cp.getIndividual().getTIN(),
                    "CP03", "CP04", "NotUsed", row); //Column NotUsed not written
            // Only the first name of the list is exported; additional names are dropped.
            List<NamePersonType> nameList = cp.getIndividual().getName();
            if (!nameList.isEmpty()) {
                NamePersonType name = nameList.get(0);
                getExcelConfigEntry("CP05", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getNameType()));
                getExcelConfigEntry("CP06", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getPrecedingTitle()));
                getExcelConfigEntry("CP07", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getTitle()));
                getExcelConfigEntry("CP08", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getFirstName()));
                getExcelConfigEntry("CP09", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setMiddleNameCellValue(sheet,
                                excelConfigEntry.cloneForRow(row), name.getMiddleName()));
                getExcelConfigEntry("CP10", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getNamePrefix()));
                getExcelConfigEntry("CP11", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getLastName()));
                getExcelConfigEntry("CP12", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getGenerationIdentifier()));
                getExcelConfigEntry("CP13", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getSuffix()));
                getExcelConfigEntry("CP14", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getGeneralSuffix()));
            }

            // The legal address type comes from the first address only, while the fixed part,
            // country code and free text come from the Crs3Utils helpers, which get the whole
            // address list.
            List<AddressType> addressList = cp.getIndividual().getAddress();
            if (!addressList.isEmpty()) {
                // The fixed-address columns are filled only if the helper finds a fixed address;
                // with a free-text address only, those cells stay as the template has them.
                AddressFixType fixAddress = cls.extractAddressFixType(addressList);
                getExcelConfigEntry("CP15", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(
                                sheet, excelConfigEntry.cloneForRow(row), addressList.get(0).getLegalAddressType()));
                if (fixAddress != null) {
                    getExcelConfigEntry("CP16", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(
                                    sheet, excelConfigEntry.cloneForRow(row), fixAddress.getCity()));
                    getExcelConfigEntry("CP17", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getDistrictName()));
                    getExcelConfigEntry("CP18", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getPOB()));
                    getExcelConfigEntry("CP19", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getStreet()));
                    getExcelConfigEntry("CP20", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getBuildingIdentifier()));
                    getExcelConfigEntry("CP21", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getSuiteIdentifier()));
                    getExcelConfigEntry("CP22", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getFloorIdentifier()));
                }
                // Country code and free-text address are written whether or not a fixed address
                // exists, so a free-form address still fills these two columns.
                getExcelConfigEntry("CP23", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                cls.extractAddressCountryCode(addressList)));
                if (fixAddress != null) {
                    getExcelConfigEntry("CP24", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getCountrySubentity()));
                    getExcelConfigEntry("CP25", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getPostCode()));
                }
                getExcelConfigEntry("CP26", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                cls.extractAddressFree(addressList)));
            }

            // Birth place and date are optional; a missing birth info leaves CP27 to CP31
            // unwritten, and a missing country info leaves only CP29 and CP30 unwritten.
            PersonPartyType.BirthInfo birthInfo = cp.getIndividual().getBirthInfo();
            if (birthInfo != null) {
                getExcelConfigEntry("CP27", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(
                                sheet, excelConfigEntry.cloneForRow(row), birthInfo.getCity()));
                getExcelConfigEntry("CP28", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(
                                sheet, excelConfigEntry.cloneForRow(row),
                                birthInfo.getCitySubentity()));
                if (birthInfo.getCountryInfo() != null) {
                    getExcelConfigEntry("CP29", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    birthInfo.getCountryInfo().getFormerCountryName()));
                    getExcelConfigEntry("CP30", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    birthInfo.getCountryInfo().getCountryCode()));
                }
                getExcelConfigEntry("CP31", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                birthInfo.getBirthDate()));
            }
        }

        // Returns true for any non-null CP, whatever subset of columns was filled.
        return true;

    }

    /**
     * Returns the distinct, non-null controlling person types in first-seen order, one Excel row
     * each. Example: [B, null, B, A] gives [B, A]. A CP without any type gives the one-element
     * list [null], so it still takes exactly one row.
     */
    static List<CrsCtrlgPersonTypeEnumType> ctrlgPersonTypeRows(ControllingPersonType cp) {
        List<CrsCtrlgPersonTypeEnumType> rows = new ArrayList<>();
        for (CrsCtrlgPersonTypeEnumType t : cp.getCtrlgPersonType()) {
            if (t != null && !rows.contains(t)) {
                rows.add(t);
            }
        }
        // The null placeholder is needed because writeAccountReportWithOrganisation writes one row
        // per list element; an empty list would drop the CP from the sheet entirely.
        if (rows.isEmpty()) {
            rows.add(null);
        }
        return rows;
    }

    /**
     * Unwraps the name wrapper types to their text; a null wrapper writes nothing rather than
     * clearing the cell.
     */
    private void setCellValue(
            Sheet sheet,
            ExcelConfigEntry cloneForRow, NamePersonType.LastName lastName) {
        if (lastName != null) {
            setCellValue(sheet, cloneForRow, lastName.getValue());
        }
    }

    private void setCellValue(
            Sheet sheet,
            ExcelConfigEntry cloneForRow, NamePersonType.NamePrefix namePrefix) {
        if (namePrefix != null) {
            setCellValue(sheet, cloneForRow, namePrefix.getValue());
        }
    }

    /**
     * Joins all middle names with single spaces, e.g. [A, B] gives "A B"; an empty list writes an
     * empty string, while a null list writes nothing.
     */
    private void setMiddleNameCellValue(Sheet sheet, ExcelConfigEntry cloneForRow,
            List<NamePersonType.MiddleName> middleName) {
        if (middleName != null) {
            setCellValue(sheet, cloneForRow,
                    middleName.stream().map(m -> m.getValue()).collect(Collectors.joining(" ")));
        }
    }

    private void setCellValue(
            Sheet sheet,
            ExcelConfigEntry cloneForRow, NamePersonType.FirstName firstName) {
        if (firstName != null) {
            setCellValue(sheet, cloneForRow, firstName.getValue());
        }
    }

    /**
     * Individual reports take exactly one row, as they have no controlling person rows.
     */
    private void writeAccountReportWithIndividual(CorrectableAccountReportType accountReport,
            int row) {
        writeAccountReport(accountReport, individualSheet, row);
        if (accountReport.getAccountHolder() != null) {
            writeIndividual(accountReport.getAccountHolder().getIndividual(), individualSheet, row);
        }
    }

    /**
     * Fills the organisation columns of one row; a null organisation leaves those columns
     * untouched while the account columns from the caller stay.
     */
    private void writeOrganisation(OrganisationPartyType organisation, Sheet sheet,
            int row) {
        if (organisation != null) {
            getExcelConfigEntry("OR01", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCountryCodeListCellValue(sheet,
                            excelConfigEntry.cloneForRow(row), organisation.getResCountryCode()));
            // Every IN of the organisation is comma-joined into OR02, with issuing country and IN
            // type in OR03 and OR04 of the same row.
            setInListCellValue(
                    sheet, organisation.getIN(), "OR02", "OR03", "OR04", row);
            getExcelConfigEntry("OR05", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            cls.getOrganisationName(organisation)));
            getExcelConfigEntry("OR06", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            cls.getOrganisationNameType(organisation)));

            // Legal address type is read from the first address, and the other columns are derived
            // from the whole list by Crs3Utils; with no address none of OR08 to OR19 is written.
            if (!organisation.getAddress().isEmpty()) {
                getExcelConfigEntry("OR08", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                organisation.getAddress().get(0).getLegalAddressType()));
                AddressFixType fixAddress = cls.extractAddressFixType(organisation.getAddress());
                if (fixAddress != null) {
                    getExcelConfigEntry("OR09", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(
                                    sheet, excelConfigEntry.cloneForRow(row), fixAddress.getCity()));
                    getExcelConfigEntry("OR10", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getDistrictName()));
                    getExcelConfigEntry("OR11", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getPOB()));
                    getExcelConfigEntry("OR12", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getStreet()));
                    getExcelConfigEntry("OR13", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getBuildingIdentifier()));
                    getExcelConfigEntry("OR14", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getSuiteIdentifier()));
                    getExcelConfigEntry("OR15", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getFloorIdentifier()));
                    getExcelConfigEntry("OR17", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getCountrySubentity()));
                    getExcelConfigEntry("OR18", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getPostCode()));
                }
                // Written outside the fixed-address check, so an organisation with only a
                // free-text address still gets country and free text.
                getExcelConfigEntry("OR16", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                cls.extractAddressCountryCode(organisation.getAddress())));
                getExcelConfigEntry("OR19", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                cls.extractAddressFree(organisation.getAddress())));
            }

        }
    }

    /**
     * Same column layout and rules as the individual part of writeControllingPerson, with IN keys
     * on the individuals sheet; a null individual writes nothing.
     */
    private void writeIndividual(PersonPartyType individual, Sheet sheet, int row) {
        if (individual != null) {
            getExcelConfigEntry("IN01", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCountryCodeListCellValue(sheet,
                            excelConfigEntry.cloneForRow(row), individual.getResCountryCode()));
            setTInListCellValue(sheet, individual.getTIN(),
                    "IN02", "IN03", "NotUsed", row); //Column NotUsed not written

            // Only the first name entry is exported.
            List<NamePersonType> nameList = individual.getName();
            if (!nameList.isEmpty()) {
                NamePersonType name = nameList.get(0);
                getExcelConfigEntry("IN04", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getNameType()));
                getExcelConfigEntry("IN05", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getPrecedingTitle()));
                getExcelConfigEntry("IN06", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getTitle()));
                getExcelConfigEntry("IN07", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getFirstName()));
                getExcelConfigEntry("IN08", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setMiddleNameCellValue(sheet,
                                excelConfigEntry.cloneForRow(row), name.getMiddleName()));
                getExcelConfigEntry("IN09", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getNamePrefix()));
                getExcelConfigEntry("IN10", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getLastName()));
                getExcelConfigEntry("IN11", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getGenerationIdentifier()));
                getExcelConfigEntry("IN12", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getSuffix()));
                getExcelConfigEntry("IN13", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                name.getGeneralSuffix()));
            }

            List<AddressType> addressList = individual.getAddress();
            if (!addressList.isEmpty()) {

                // Legal address type always comes from the first address in the list.
                getExcelConfigEntry("IN14", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(
                                sheet, excelConfigEntry.cloneForRow(row),
                                individual.getAddress().get(0).getLegalAddressType()));
                // The fixed-address columns are filled only if Crs3Utils finds a fixed address in
                // the list.
                AddressFixType fixAddress = cls.extractAddressFixType(addressList);
                if (fixAddress != null) {
                    getExcelConfigEntry("IN15", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(
                                    sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getCity()));
                    getExcelConfigEntry("IN16", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getDistrictName()));
                    getExcelConfigEntry("IN17", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getPOB()));
                    getExcelConfigEntry("IN18", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getStreet()));
                    getExcelConfigEntry("IN19", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getBuildingIdentifier()));
                    getExcelConfigEntry("IN20", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getSuiteIdentifier()));
                    getExcelConfigEntry("IN21", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getFloorIdentifier()));
                    getExcelConfigEntry("IN23", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getCountrySubentity()));
                    getExcelConfigEntry("IN24", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    fixAddress.getPostCode()));
                }
                // Country code and free text are written even without a fixed address.
                getExcelConfigEntry("IN22", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                cls.extractAddressCountryCode(individual.getAddress())));
                getExcelConfigEntry("IN25", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                cls.extractAddressFree(individual.getAddress())));
            }

            // A missing birth info skips IN26 to IN30; a missing country info skips only IN28 and
            // IN29.
            PersonPartyType.BirthInfo birthInfo = individual.getBirthInfo();
            if (birthInfo != null) {
                getExcelConfigEntry("IN26", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                birthInfo.getCity()));
                getExcelConfigEntry("IN27", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                birthInfo.getCitySubentity()));
                if (birthInfo.getCountryInfo() != null) {
                    getExcelConfigEntry("IN28", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    birthInfo.getCountryInfo().getFormerCountryName()));
                    getExcelConfigEntry("IN29", sheet.getSheetName()).ifPresent(
                            excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                    birthInfo.getCountryInfo().getCountryCode()));
                }
                getExcelConfigEntry("IN30", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                                birthInfo.getBirthDate()));

            }
        }
    }

    /**
     * Writes the account-level columns of one row on the given sheet: identifiers and flags,
     * balance, DocRefIds, the CRS3 fields and payments. A null report or sheet writes nothing.
     */
    private void writeAccountReport(CorrectableAccountReportType accountReport,
            Sheet sheet,
            int row) {
        if (accountReport != null && sheet != null) {
            getExcelConfigEntry("AC01", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            cls.extractAccountNumber(accountReport)));
            getExcelConfigEntry("AC02", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            cls.extractAccountNumberType(accountReport)));
            getExcelConfigEntry("AC03", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            cls.extractAccountClosed(accountReport)));
            getExcelConfigEntry("AC04", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            cls.extractAccountDormant(accountReport)));
            getExcelConfigEntry("AC05", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            cls.extractAccountUndocumented(accountReport)));

            // Balance amount and currency go into AC06 and AC07 of this same row.
            writeAccountBalance(accountReport, sheet, row);

            getExcelConfigEntry("AC08", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            cls.extractDocRefId(accountReport)));
            getExcelConfigEntry("AC09", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            cls.extractCorrectedDocRefId(accountReport)));

            // Adds equity interest, self certification, due diligence procedure, joint account
            // number and account type, each only when present.
            writeCrs3Fields(accountReport, sheet, row);

            // Every payment targets this same row; each supported payment type has its own column
            // pair, so different types sit side by side.
            List<PaymentType> payments = accountReport.getPayment();
            if (payments != null) {
                payments.forEach(p -> writePayment(p, sheet, row));
            }
        }
    }

    /**
     * Writes the account report fields equity interest type, self
     * certification, due diligence procedure, joint account number and the
     * account type as cell values.
     */
    private void writeCrs3Fields(CorrectableAccountReportType accountReport,
            Sheet sheet, int row) {
        // Equity interest and self certification live on the account holder, so both are skipped
        // when the report has no holder.
        AccountHolderType accountHolder = accountReport.getAccountHolder();
        if (accountHolder != null) {
            List<EquityInterestTypeEnumType> equityInterestList = accountHolder.getEquityInterestType();
            if (!equityInterestList.isEmpty()) {
                // The template has one equity interest column; extra entries are only logged, and
                // the first entry is the one written.
                if (equityInterestList.size() > 1) {
                    logger.warn("Account holder carries {} EquityInterestType entries, the Excel template holds one - writing {}",
                            equityInterestList.size(), equityInterestList.get(0).value());
                }
                getExcelConfigEntry("AC10", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet,
                                excelConfigEntry.cloneForRow(row),
                                equityInterestList.get(0).value()));
            }
            if (accountHolder.getSelfCert() != null) {
                getExcelConfigEntry("AC11", sheet.getSheetName()).ifPresent(
                        excelConfigEntry -> setCellValue(sheet,
                                excelConfigEntry.cloneForRow(row),
                                accountHolder.getSelfCert().value()));
            }
        }
        if (accountReport.getDDProcedure() != null) {
            getExcelConfigEntry("AC12", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet,
                            excelConfigEntry.cloneForRow(row),
                            accountReport.getDDProcedure().value()));
        }
        // The joint account number is written as text through String.valueOf, not as a number.
        if (accountReport.getJointAccount() != null) {
            getExcelConfigEntry("AC13", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet,
                            excelConfigEntry.cloneForRow(row),
                            String.valueOf(accountReport.getJointAccount().getNumber())));
        }
        if (accountReport.getAccountType() != null) {
            getExcelConfigEntry("AC14", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet,
                            excelConfigEntry.cloneForRow(row),
                            accountReport.getAccountType().value()));
        }
    }

    /**
     * A report without a balance leaves AC06 and AC07 as the template has them.
     */
    private void writeAccountBalance(CorrectableAccountReportType accountReport, Sheet sheet,
            int row) {
        MonAmntType accountBalance = accountReport.getAccountBalance();
        if (accountBalance != null) {
            getExcelConfigEntry("AC06", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            accountBalance.getValue()));
            getExcelConfigEntry("AC07", sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            accountBalance.getCurrCode()));
        }
    }

    /**
     * Maps each supported payment type to its amount and currency keys. Payments are processed in
     * list order, so with two payments of one type the values of the later one remain in the
     * cells.
     */
    private void writePayment(PaymentType payment, Sheet sheet, int row) {
        if (payment != null) {

            CrsPaymentTypeEnumType type = payment.getType();
            // CRS_501 to CRS_504 go to PA01/PA02 through PA07/PA08; any other type writes nothing.
            switch (type) {
                case CRS_501:
                    write50x(payment, sheet, row, "PA01", "PA02");
                    break;
                case CRS_502:
                    write50x(payment, sheet, row, "PA03", "PA04");
                    break;
                case CRS_503:
                    write50x(payment, sheet, row, "PA05", "PA06");
                    break;
                case CRS_504:
                    write50x(payment, sheet, row, "PA07", "PA08");
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Writes the amount and currency of a payment into the given key pair; a payment without an
     * amount writes neither cell.
     */
    private void write50x(PaymentType payment, Sheet sheet, int row, String amountKey,
            String currencyKey) {
        if (payment != null && payment.getPaymentAmnt() != null) {
            getExcelConfigEntry(amountKey, sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            payment.getPaymentAmnt().getValue()));
            getExcelConfigEntry(currencyKey, sheet.getSheetName()).ifPresent(
                    excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                            payment.getPaymentAmnt().getCurrCode()));

        }
    }

    /**
     * Only an account holder with an individual part counts as individual; a null report or holder
     * returns false and goes to the organisations sheet.
     */
    private boolean isIndividual(CorrectableAccountReportType accountReport) {
        if (accountReport != null && accountReport.getAccountHolder() != null) {
            return accountReport.getAccountHolder().getIndividual() != null;
        }
        return false;
    }

    /**
     * Every reporting FI key targets the General sheet and uses its configured entry directly,
     * without cloneForRow, so each value fills one fixed cell.
     */
    private void writeReportingFI(CorrectableOrganisationPartyType reportingFI) {
        if (reportingFI != null) {
            getExcelConfigEntry("FI01", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            cls.getReportingFiName(reportingFI)));
            getExcelConfigEntry("FI02", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            cls.getReportingFiNameType(reportingFI)));
            getExcelConfigEntry("FI03", "General").ifPresent(
                    excelConfigEntry -> setCountryCodeListCellValue(generalSheet, excelConfigEntry,
                            reportingFI.getResCountryCode()));
            writeReportingFIAddress(reportingFI);
            // Uses the overload without a row, so all INs of the FI are comma-joined into the
            // fixed FI15 to FI17 cells.
            setInListCellValue(
                    generalSheet, reportingFI.getIN(), "FI15", "FI16", "FI17");
            getExcelConfigEntry("FI18", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            cls.extractDocRefId(reportingFI)));
            getExcelConfigEntry("FI19", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            cls.extractCorrectedDocRefId(reportingFI)));
        }
    }

    /**
     * Fixed-address fields are written only if a fixed address is found; FI14 and FI11 below are
     * written in either case.
     */
    private void writeReportingFIAddress(CorrectableOrganisationPartyType reportingFI) {
        AddressFixType fixAddress = cls.extractAddressFixType(reportingFI.getAddress());
        if (fixAddress != null) {
            getExcelConfigEntry("FI04", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            fixAddress.getCity()));
            getExcelConfigEntry("FI05", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            fixAddress.getDistrictName()));
            getExcelConfigEntry("FI06", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            fixAddress.getPOB()));
            getExcelConfigEntry("FI07", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            fixAddress.getStreet()));
            getExcelConfigEntry("FI08", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            fixAddress.getBuildingIdentifier()));
            getExcelConfigEntry("FI09", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            fixAddress.getSuiteIdentifier()));
            getExcelConfigEntry("FI10", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            fixAddress.getFloorIdentifier()));
            getExcelConfigEntry("FI12", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            fixAddress.getCountrySubentity()));
            getExcelConfigEntry("FI13", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            fixAddress.getPostCode()));
        }
        getExcelConfigEntry("FI14", "General").ifPresent(
                excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                        cls.extractAddressFree(reportingFI.getAddress())));
        getExcelConfigEntry("FI11", "General").ifPresent(
                excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                        cls.extractAddressCountryCode(reportingFI.getAddress())));
    }

    /**
     * Variant for fixed cells: each column joins the non-null values of its own field with commas,
     * and an empty list writes empty strings. Each column is filtered on its own, so when some INs
     * lack a field the n-th items of the three cells need not belong to the same IN.
     */
    private void setInListCellValue(Sheet sheet, List<OrganisationINType> inList, String valueKey,
            String issuedByKey, String typeKey) {
        getExcelConfigEntry(valueKey, sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry,
                        inList.stream()
                                .filter(in -> in.getValue() != null)
                                .map(OrganisationINType::getValue)
                                .collect(Collectors.joining(","))));
        getExcelConfigEntry(issuedByKey, sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry,
                        inList.stream()
                                .filter(in -> in.getIssuedBy() != null)
                                .map(in -> in.getIssuedBy().value())
                                .collect(Collectors.joining(","))));
        getExcelConfigEntry(typeKey, sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry,
                        inList.stream()
                                .filter(in -> in.getINType() != null)
                                .map(OrganisationINType::getINType)
                                .collect(Collectors.joining(","))));
    }

    /**
     * Row-based variant for TINs with the same joining and independent filtering; e.g. two TINs
     * with values X and Y, where only the second has an issuing country, give "X,Y" and that one
     * country.
     */
    private void setTInListCellValue(Sheet sheet, List<TINType> inList, String valueKey,
            String issuedByKey, String typeKey, int row) {
        getExcelConfigEntry(valueKey, sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                        inList.stream()
                                .filter(in -> in.getValue() != null)
                                .map(TINType::getValue)
                                .collect(Collectors.joining(","))));
        getExcelConfigEntry(issuedByKey, sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                        inList.stream()
                                .filter(in -> in.getIssuedBy() != null)
                                .map(in -> in.getIssuedBy().value())
                                .collect(Collectors.joining(","))));
        getExcelConfigEntry(typeKey, sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                        inList.stream()
                                .filter(in -> in.getINType() != null)
                                .map(TINType::getINType)
                                .collect(Collectors.joining(","))));
    }

    /**
     * Row-based variant of the IN list writer for the list sheets, with the same comma joining per
     * column.
     */
    private void setInListCellValue(Sheet sheet, List<OrganisationINType> inList, String valueKey,
            String issuedByKey, String typeKey, int row) {
        getExcelConfigEntry(valueKey, sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                        inList.stream()
                                .filter(in -> in.getValue() != null)
                                .map(OrganisationINType::getValue)
                                .collect(Collectors.joining(","))));
        getExcelConfigEntry(issuedByKey, sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                        inList.stream()
                                .filter(in -> in.getIssuedBy() != null)
                                .map(in -> in.getIssuedBy().value())
                                .collect(Collectors.joining(","))));
        getExcelConfigEntry(typeKey, sheet.getSheetName()).ifPresent(
                excelConfigEntry -> setCellValue(sheet, excelConfigEntry.cloneForRow(row),
                        inList.stream()
                                .filter(in -> in.getINType() != null)
                                .map(OrganisationINType::getINType)
                                .collect(Collectors.joining(","))));
    }

    /**
     * Writes the enum constant names joined by commas, e.g. constants X and Y give "X,Y"; an empty
     * list writes an empty string, and a null list writes nothing.
     */
    private void setCountryCodeListCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry,
            List<CountryCodeType> countryCodeList) {
        if (countryCodeList != null) {
            setCellValue(sheet, excelConfigEntry,
                    countryCodeList.stream().map(Enum::name).collect(Collectors.joining(",")));
        }
    }

    /**
     * Fills the message header cells on the General sheet and adds CRS version and document type
     * under V01 and V02; skipped entirely when the message spec or the General sheet is missing.
     */
    private void writeMessageSpec(MessageSpecType msgSpec, OECDDocTypeIndicEnumType docType,
            String crsVersion) {
        if (msgSpec != null && generalSheet != null) {
            getExcelConfigEntry("MS01", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getSendingCompanyIN()));
            getExcelConfigEntry("MS02", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getTransmittingCountry()));
            getExcelConfigEntry("MS03", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getReceivingCountry()));
            getExcelConfigEntry("MS04", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getMessageType()));
            getExcelConfigEntry("MS05", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getWarning()));
            getExcelConfigEntry("MS06", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getContact()));
            getExcelConfigEntry("MS07", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getMessageRefId()));
            getExcelConfigEntry("MS08", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getMessageTypeIndic()));
            getExcelConfigEntry("MS09", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getCorrMessageRefId()));
            getExcelConfigEntry("MS10", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getReportingPeriod()));
            getExcelConfigEntry("MS11", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry,
                            msgSpec.getTimestamp()));
            // crsVersion comes from the root element and docType from Crs3Utils.getDocumentType
            // over all bodies, not from the message spec.
            getExcelConfigEntry("V01", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, crsVersion));
            getExcelConfigEntry("V02", "General").ifPresent(
                    excelConfigEntry -> setCellValue(generalSheet, excelConfigEntry, docType));
        }
    }

    /**
     * The enum overloads below turn a CRS code type into its text and then call the inherited
     * setCellValue; a null value writes nothing, so the template cell stays as it was.
     */
    private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry,
            OECDNameTypeEnumType nameType) {
        if (nameType != null) {
            setCellValue(sheet, excelConfigEntry, nameType.value());
        }
    }

    private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry,
            CrsCtrlgPersonTypeEnumType ctrPersonType) {
        if (ctrPersonType != null) {
            setCellValue(sheet, excelConfigEntry, ctrPersonType.value());
        }
    }

    private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry,
            OECDLegalAddressTypeEnumType addressType) {
        if (addressType != null) {
            setCellValue(sheet, excelConfigEntry, addressType.value());
        }
    }

    private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry,
            CrsAcctHolderTypeEnumType accountHolderType) {
        if (accountHolderType != null) {
            setCellValue(sheet, excelConfigEntry, accountHolderType.value());
        }
    }

    /**
     * Hands both the code and its description to the inherited setCodeOrSelection instead of
     * writing one of them directly.
     */
    private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry,
            OECDDocTypeIndicEnumType docType) {
        if (docType != null) {
            setCodeOrSelection(sheet, excelConfigEntry, docType.value(), docType.description());
        }
    }

    private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry,
            CrsMessageTypeIndicEnumType messageTypeIndic) {
        if (messageTypeIndic != null) {
            setCodeOrSelection(sheet, excelConfigEntry, messageTypeIndic.value(), messageTypeIndic.description());
        }
    }

    private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry, CurrCodeType currency) {
        if (currency != null) {
            setCellValue(sheet, excelConfigEntry, currency.value());
        }
    }

    /**
     * Unlike the other enum overloads, the account number type is written as its description
     * rather than its code value.
     */
    private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry,
            AcctNumberTypeEnumType accountNumberType) {
        if (accountNumberType != null) {
            setCellValue(sheet, excelConfigEntry, accountNumberType.description());
        }
    }

    private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry,
            MessageTypeEnumType msgType) {
        if (msgType != null) {
            setCellValue(sheet, excelConfigEntry, msgType.value());
        }
    }

    /**
     * A single country code is written through value(), whereas setCountryCodeListCellValue writes
     * constant names.
     */
    private void setCellValue(Sheet sheet, ExcelConfigEntry excelConfigEntry,
            CountryCodeType countryCodeType) {
        if (countryCodeType != null) {
            setCellValue(sheet, excelConfigEntry, countryCodeType.value());
        }
    }

}
