/*
 * Reads SEI workbooks (.xlsm) into the SEI model objects and writes two delivery reports. A data
 * dictionary loaded by loadXLMSConfigFile maps field IDs such as SE02 or PE06 to configured cells.
 * importExcel and loadGeneralInfoValues merge those entries into one HashMap per call and pass it,
 * with the opened workbook, to the fill and create methods. Those methods scan rows until a run of
 * empty rows and build account, person, document, contact, sponsor and dossier objects from them.
 * Most problems are reported by appending messages to the caller's errors list.
 * writeDeliveryPackageSummary writes an XLSX listing of delivery packages, and writeELARSummary
 * writes a semicolon CSV, copies the listed files beside it and zips the folder.
 */
package ch.section11.sei;

import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatca2.FatcaXtndXlsmUtils;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.sei.AccountCategoryType;
import ch.section11.tr.sei.AccountClassificationType;
import ch.section11.tr.sei.AccountType;
import ch.section11.tr.sei.AccountTypeAddOns;
import ch.section11.tr.sei.AccountTypeType;
import ch.section11.tr.sei.AddressType;
import ch.section11.tr.sei.ContactPersonType;
import ch.section11.tr.sei.DocumentType;
import ch.section11.tr.sei.DocumentTypeEnum;
import ch.section11.tr.sei.FatcaAcctPoolReportTypeType;
import ch.section11.tr.sei.FatcaEditedInformationMetaDataType;
import ch.section11.tr.sei.GenderType;
import ch.section11.tr.sei.IndividualAccountUSIndiciaType;
import ch.section11.tr.sei.InformationOwnerType;
import ch.section11.tr.sei.ObjectFactory;
import ch.section11.tr.sei.OrganisationAccountUSIndiciaType;
import ch.section11.tr.sei.PersonCategoryType;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.PersonTypeAddOns;
import ch.section11.tr.sei.PersonTypeType;
import ch.section11.tr.sei.RelationToAccountType;
import ch.section11.tr.sei.SEIDossierType;
import ch.section11.tr.sei.SEIDossierUpdateType;
import ch.section11.tr.sei.YesNoType;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.CountryCodes;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xlsm.BaseXLSMUtils;
import ch.section11.tr.xlsm.ExcelImporter;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.xls.WorkbookOpener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Importer for the "SEI" document type. It relies on inherited state from BaseXLSMUtils: the
 * config map data and sheetList are filled by loadXLMSConfigFile, so that call must come before
 * any lookup by sheet name.
 */
public class SeiXlsm extends BaseXLSMUtils implements ExcelImporter<FatcaEditedInformationMetaDataType> {

    private static final Logger logger = LoggerFactory.getLogger(SeiXlsm.class);

    /**
     * Builds the SEI model objects (addresses, persons, accounts, dossier, owner, contacts) from
     * the raw strings and enums read here.
     */
    protected SEIXML helper = new SEIXML();

    /**
     * Each sheet name is used twice: as the key into the loaded config data and as the workbook
     * sheet that is read.
     */
    public static final String DOSSIER_SHEET = "General";
    public static final String PERSON_SHEET = "Person";
    public static final String ACCOUNT_SHEET = "Account";
    public static final String PAYMENTS_SHEET = "Payment";
    public static final String DOCS_SHEET = "Documents";

    /**
     * The only SEI version accepted by importExcel; the SE00 cell is compared to it without regard
     * to case, so "v1.2" passes too.
     */
    public static final String SEI_XML_VERSION = "V1.2";

    /**
     * Supplies country, currency, name-type and filer-category parsing, payment lists and, through
     * getUtils(), the TIN, fixed-address and sponsor factories.
     */
    protected FatcaXtndXlsmUtils fatca2Utils = new FatcaXtndXlsmUtils();
    protected Fatca2Utils fatcaUtils = new Fatca2Utils();
    protected SEIXML validator = new SEIXML();
    /**
     * Used for null-or-empty checks and for getWords, which splits long names into address lines.
     */
    protected BaseUtils utils = new BaseUtils();

    /**
     * Writes one row per delivery package, plus one row per listed account, into a single
     * "DeliveryInfo" sheet at reportFilePath. Returns false and logs if anything throws, so
     * callers only learn of success or failure, not the reason.
     */
    public boolean writeDeliveryPackageSummary(
            String reportFilePath,
            List<DeliveryPackageInfo> infoList) {

        boolean retVal = true;

        // try-with-resources closes both the workbook and the output stream, even when writing
        // fails half way.
        try (FileOutputStream fileOut = new FileOutputStream(reportFilePath);
                Workbook wb = new XSSFWorkbook();) {

            Font font = wb.createFont();
            font.setFontHeightInPoints((short) 9);
            font.setBold(false);
            font.setFontName("Segoe UI Light");

            // ------ Sheet
            Sheet sheet = wb.createSheet("DeliveryInfo");

            // Columns 0 to 14 inclusive get auto-sized; column 14 holds the generation timestamp,
            // the highest column used.
            int iCols = 14;

            int iRow = 0;

            // Rows 0 and 1 must exist before createHeadLine, which calls getRow(1) and would get
            // null otherwise; data rows therefore start at index 2.
            sheet.createRow(iRow++);

            sheet.createRow(iRow++);

            CellStyle style = wb.createCellStyle();
            style.setFont(font);

            // The headline goes on row 1 with the bold style, while data rows use the plain
            // 9-point style passed along.
            createHeadLine(1, sheet, style);

            for (DeliveryPackageInfo info : infoList) {

                int newRows = createRow(iRow, info, sheet, style);
                // A package with no accounts still takes one row; one with three accounts takes
                // three, so the next package begins three rows lower.
                iRow += Math.max(newRows, 1);

            }

            // Auto-sizing runs after all rows exist so the widths reflect every written value.
            for (int i = 0; i <= iCols; i++) {
                sheet.autoSizeColumn(i);
            }

            // --- write to file
            wb.write(fileOut);
        } catch (Exception ex) {
            // Any failure (stream, POI, a null infoList) lands here; the file may be left partial
            // or empty.
            logger.error("Error writing xls file: {}", reportFilePath, ex);
            retVal = false;
        }

        return retVal;
    }

    /**
     * Fills the package columns (2 to 6) of row iStartRow and returns how many account rows were
     * written below it, which the caller uses to move on.
     */
    private int createRow(int iStartRow,
            DeliveryPackageInfo info,
            Sheet sheet,
            CellStyle style) {

        sheet.createRow(iStartRow);
        Row rT = sheet.getRow(iStartRow);

        // Columns 2 to 6 line up with the "Filename" to "Full Path" headings written by
        // createHeadLine.
        Cell cT1 = rT.createCell(2);
        cT1.setCellValue(info.getFilename());
        cT1.setCellStyle(style);

        Cell cT2 = rT.createCell(3);
        cT2.setCellValue(info.getPassword());
        cT2.setCellStyle(style);

        Cell cT3 = rT.createCell(4);
        cT3.setCellValue(info.getSha1());
        cT3.setCellStyle(style);

        Cell cT4 = rT.createCell(5);
        cT4.setCellStyle(style);
        cT4.setCellValue(info.getFileSize());

        Cell cT5 = rT.createCell(6);
        cT5.setCellStyle(style);
        cT5.setCellValue(info.getPath());

        // The first account shares this row, so a package with one account fits in a single row.
        return createAccountInfoRow(iStartRow, sheet, style, info.getAccountList());
    }

    /**
     * Writes account number and dossier number into columns 7 and 8, one account per row starting
     * at iStartRow. Each row must already exist: the first was made by createRow and each later
     * one by the previous loop pass. Returns the account count, or 0 for a null list.
     */
    private int createAccountInfoRow(int iStartRow,
            Sheet sheet,
            CellStyle style,
            List<DeliveryPackageInfo.AccountListData> accountList) {

        if (Objects.nonNull(accountList)) {

            // Two accounts starting at row 5 fill rows 5 and 6 and leave an empty row 7 created
            // for a possible third.
            for (DeliveryPackageInfo.AccountListData account : accountList) {
                Row rT = sheet.getRow(iStartRow);

                Cell cT6 = rT.createCell(7);
                cT6.setCellStyle(style);
                cT6.setCellValue(account.getAccount());

                Cell cT7 = rT.createCell(8);
                cT7.setCellStyle(style);
                cT7.setCellValue(account.getDossierNo());

                // Creating the next row ahead keeps getRow from returning null on the next pass.
                iStartRow++;

                sheet.createRow(iStartRow);
            }

            // An empty, non-null list also returns 0, which the caller turns into one row.
            return accountList.size();
        }

        return 0;
    }

    /**
     * Writes the bold white-on-dark-teal column headings into row i, which must already exist, and
     * puts the generation time in column 14 using the plain style passed in.
     */
    private void createHeadLine(int i,
            Sheet configSheet,
            CellStyle styleSmall) {

        // getRow, not createRow, so the caller must have created row i first.
        Row rT = configSheet.getRow(i);

        Font font = configSheet.getWorkbook().createFont();
        font.setFontHeightInPoints((short) 9);
        font.setBold(true);
        font.setColor(IndexedColors.WHITE.getIndex());
        font.setFontName("Segoe UI");

        CellStyle style = configSheet.getWorkbook().createCellStyle();
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.DARK_TEAL.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        // LocalDateTime.now() is written as text, so the stamp reflects the local clock at report
        // time.
        Cell cT0 = rT.createCell(14);
        cT0.setCellValue("generated: " + LocalDateTime.now());
        cT0.setCellStyle(styleSmall);

        Cell cT1 = rT.createCell(2);
        cT1.setCellValue("Filename");
        cT1.setCellStyle(style);

        Cell cT2 = rT.createCell(3);
        cT2.setCellValue("Password");
        cT2.setCellStyle(style);

        Cell cT3 = rT.createCell(4);
        cT3.setCellValue("SHA1");
        cT3.setCellStyle(style);

        Cell cT4 = rT.createCell(5);
        cT4.setCellValue("File Size");
        cT4.setCellStyle(style);

        Cell cT5 = rT.createCell(6);
        cT5.setCellStyle(style);
        cT5.setCellValue("Full Path");

        Cell cT6 = rT.createCell(7);
        cT6.setCellStyle(style);
        cT6.setCellValue("Account List");

        Cell cT7 = rT.createCell(8);
        cT7.setCellStyle(style);
        cT7.setCellValue("Dossier Number");

    }

    /**
     * Interface entry point: delegates with fresh empty lists, so the accounts, persons, documents
     * and sponsors gathered during import are not returned through this path; only the metadata
     * object is.
     */
    @Override
    public FatcaEditedInformationMetaDataType importExcel(File excelPayload,
            int type,
            ArrayList<String> errors,
            String password,
            File excelConfigFile,
            String excelConfigSheet) {

        List<AccountType> accountType = new ArrayList<>();
        List<PersonType> personsList = new ArrayList<>();
        List<DocumentType> docList = new ArrayList<>();
        List<CorrectableReportOrganisationType> sponList = new ArrayList<>();

        return importExcel(excelPayload,
                errors,
                password,
                excelConfigFile,
                excelConfigSheet,
                accountType,
                personsList,
                docList,
                sponList);

    }

    /**
     * Decides which of the two files to blame: the payload is checked first, so when both are bad
     * only the Excel file is named. A null file is shown as "(no file)" instead of a path.
     */
    static String missingFileMessage(File excelPayload, File excelConfigFile) {

        if (Objects.isNull(excelPayload) || !excelPayload.exists() || !excelPayload.canRead()) {
            return "The Excel file does not exist or cannot be read: "
                    + (Objects.isNull(excelPayload) ? "(no file)" : excelPayload.getPath());
        }

        return "The data dictionary does not exist or cannot "
                + "be read: " + (Objects.isNull(excelConfigFile) ? "(no file)" : excelConfigFile.getPath())
                + " - please select the data dictionary in the configuration.";
    }

    /**
     * Reads only the General sheet's single-cell fields and pushes each value found into task. It
     * returns false on a missing file, a config load error or an exception. A missing or malformed
     * year only adds a message and keeps true.
     */
    public boolean loadGeneralInfoValues(File excelPayload,
            ArrayList<String> errors,
            String password,
            File excelConfigFile,
            String excelConfigSheet,
            SEIImportExcelService task) {

        boolean retVal = true;

        logger.debug("entering loadGeneralInfoValues()");

        // The config file is checked only when the payload is fine, matching the order used by
        // missingFileMessage.
        boolean fileErr = Objects.isNull(excelPayload)
                || !excelPayload.exists()
                || !excelPayload.canRead();

        fileErr = fileErr ? fileErr : Objects.isNull(excelConfigFile)
                || !excelConfigFile.exists()
                || !excelConfigFile.canRead();

        if (fileErr) {
            logger.error("Given xlsm file or configration (data dictionary) was null, "
                    + "does not exists or cannot be read.");

            errors.add(missingFileMessage(excelPayload, excelConfigFile));
            return false;
        } else {

            // Remembering the list size lets a config load that returns true but still adds
            // messages be treated as failed.
            int configErrors = errors.size();

            // load configuration
            if (loadXLMSConfigFile(excelConfigFile, excelConfigSheet, errors)) {

                if (errors.size() > configErrors) {

                    return false;
                }

            } else {
                // error loading config
                return false;
            }

            Workbook wb = null;

            try {

                // create an entry hash map
                HashMap<String, ExcelConfigEntry> cellMap = new HashMap<>();
                // Only the General sheet's entries are needed here, keyed by field ID; a duplicate
                // ID keeps the last entry.
                for (ExcelConfigEntry excelConfigEntry : data.get(DOSSIER_SHEET)) {
                    cellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
                }

                //Open the excel file
                if (Objects.isNull(password) || password.isEmpty()) {
                    // An empty password is treated like none, so WorkbookOpener is called with
                    // null.
                    wb = WorkbookOpener.open(excelPayload, null);
                } else {
                    wb = WorkbookOpener.open(excelPayload, password);
                }

                if (Objects.nonNull(wb)) {

                    try {

                        // Optional.ofNullable lets blank cells simply skip their task setter
                        // below.
                        Optional<String> fiSpecificMessageID = Optional
                                .ofNullable(getOptionalCellContent(cellMap.get("SE01"), wb));

                        Optional<String> fiNumber = Optional
                                .ofNullable(getOptionalCellContent(cellMap.get("SE05"), wb));

                        Optional<String> requestNo = Optional
                                .ofNullable(getOptionalCellContent(cellMap.get("SE04"), wb));

                        Optional<String> transNumber = Optional
                                .ofNullable(getOptionalCellContent(cellMap.get("SE26"), wb));

                        Optional<String> year = Optional
                                .ofNullable(getOptionalCellContent(cellMap.get("SE02"), wb));

                        // A non-numeric SE27 makes parseInt throw; that reaches the outer catch,
                        // adds an "Unexpected Error" message and returns false, after the finally
                        // closes the workbook.
                        int initSerialNo = (cellMap.containsKey("SE27")
                                ? Integer.parseInt(cleanNumber(getCellContentOrDefault(cellMap.get("SE27"), wb)))
                                : 0);

                        Optional<String> name = Optional
                                .ofNullable(getOptionalCellContent(cellMap.get("SE14"), wb));

                        Optional<String> giin = Optional
                                .ofNullable(getOptionalCellContent(cellMap.get("SE13"), wb));

                        // The owner is built from the same cellMap as loadInformationOwner expects
                        // and is set only when GIIN and name were both present.
                        InformationOwnerType iO = loadInformationOwner(errors, wb, cellMap);

                        if (Objects.nonNull(iO)) {
                            task.setOwner(iO);
                        }

                        // create main address line
                        String street = (cellMap.containsKey("SE15") ? getCellContentOrDefault(cellMap.get("SE15"), wb) : null);

                        String city = (cellMap.containsKey("SE16") ? getCellContentOrDefault(cellMap.get("SE16"), wb) : null);

                        String postalCode = (cellMap.containsKey("SE17") ? getCellContentOrDefault(cellMap.get("SE17"), wb) : null);

                        CountryCodeType countryCode = (cellMap.containsKey("SE18") ? getEnumContentOrDefault(cellMap.get("SE18"), wb,
                                CountryCodeType.class) : null);

                        FatcaFilerCategoryEnumType filerCat = (cellMap.containsKey("FI20") ? getEnumContentOrDefault(cellMap.get("FI20"),
                               wb, FatcaFilerCategoryEnumType.class) : null);

                        // Only street, postal code and city go into the fixed address; the other
                        // address parts are passed as null.
                        AddressFixType fixAddress = fatcaUtils.generateFixAddressType(
                                street,
                                null,
                                postalCode,
                                null,
                                null,
                                null,
                                null,
                                city,
                                null);

                        if (Objects.nonNull(countryCode)) {
                            task.setAddressCountryCd(countryCode);
                        }

                        if (Objects.nonNull(filerCat)) {
                            task.setFilerCategory(filerCat);
                        }

                        if (Objects.nonNull(fixAddress)) {
                            task.setFixAddress(fixAddress);
                        }

                        // Zero is both the "no SE27 entry" value and an ignored input, so task
                        // keeps its own serial number in those cases.
                        if (initSerialNo > 0) {
                            task.setInitSerialNumber(initSerialNo);
                        }

                        if (year.isPresent()) {
                            task.setYear(year.get());
                        }

                        if (fiNumber.isPresent()) {
                            task.setFiNumber(fiNumber.get());
                        }

                        if (requestNo.isPresent()) {
                            task.setRequestNumber(requestNo.get());
                        }

                        if (transNumber.isPresent()) {
                            task.setTransmissionNumber(transNumber.get());
                        }

                        // The trimmed year must be exactly four digits; it becomes the last day of
                        // that year, "Y-12-31", parsed with yyyy-MM-dd. "23" or "Y " with letters
                        // adds the error and leaves the period unset.
                        if (year.isPresent() && year.get().trim().matches("[0-9]{4}")) {
                            task.setRepPeriod(XMLUtils.convertToYear(year.get().trim()
                                    + "-12-31", new SimpleDateFormat("yyyy-MM-dd"), true));
                        } else {
                            errors.add("The year (SE02) is missing or not a four-digit year "
                                    + "- the FATCA reporting period cannot be set.");
                        }

                        if (giin.isPresent()) {
                            task.setGiin(giin.get());
                        }

                        if (name.isPresent()) {
                            task.setRepFiName(name.get());
                        }

                    } finally {

                        // Closing in finally means the workbook is released even when a parse
                        // throws.
                        WorkbookOpener.closeQuietly(wb);

                    } // finally

                } // is not null (wb)

            } catch (Exception e) {

                // excelPayload is known non-null here because the file check already returned on
                // null.
                logger.error("Error reading xlsm file: {}", excelPayload.getPath(), e);

                errors.add("Unexpected Error occured in file: " + excelPayload.getPath() + "\n" + e);

                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * Main import: checks files, loads the dictionary, merges all sheet entries into one map,
     * checks sheets and version, then fills the SEI metadata and the four caller lists. Returns
     * null for file, config and version errors, but a partly filled object when a sheet is missing
     * or an exception occurs.
     */
    public FatcaEditedInformationMetaDataType importExcel(File excelPayload,
            ArrayList<String> errors,
            String password,
            File excelConfigFile,
            String excelConfigSheet,
            List<AccountType> accountType,
            List<PersonType> personsList,
            List<DocumentType> docList,
            List<CorrectableReportOrganisationType> sponsorList) {

        logger.debug("entering importExcel(");

        // errors is required because every failure below is reported only through it.
        if (Objects.isNull(errors)) {
            throw new IllegalArgumentException("Parameter errors cannot be null");
        }

        ObjectFactory oFac = new ObjectFactory();
        FatcaEditedInformationMetaDataType seiXML
                = oFac.createFatcaEditedInformationMetaDataType();

        // Same two-step file check as loadGeneralInfoValues: the config file is examined only if
        // the payload passed.
        boolean fileErr = Objects.isNull(excelPayload)
                || !excelPayload.exists()
                || !excelPayload.canRead();

        fileErr = fileErr ? fileErr : Objects.isNull(excelConfigFile)
                || !excelConfigFile.exists()
                || !excelConfigFile.canRead();

        if (fileErr) {
            logger.error("Given xlsm file or configration (data dictionary) was null, "
                    + "does not exists or cannot be read.");

            errors.add(missingFileMessage(excelPayload, excelConfigFile));
            return null;
        } else {

            // Size before loading, so any message added by loadXLMSConfigFile aborts the import
            // even when it returns true.
            int configErrors = errors.size();

            // load configuration
            if (loadXLMSConfigFile(excelConfigFile, excelConfigSheet, errors)) {
                if (errors.size() > configErrors) {
                    return null;
                }
            } else {
                // error loading config
                return null;
            }

            // Left without an initializer and assigned once in each branch so it stays effectively
            // final, which the sheetList lambda below requires.
            Workbook wb;
            logger.debug("loading data from file: {}", excelPayload.getPath());
            try {

                // create an entry hash map
                HashMap<String, ExcelConfigEntry> mainCellMap = new HashMap<>();
                // All five sheets' entries are merged into one map keyed by field ID, so the fill
                // methods can look up any field, whichever sheet it lives on.
                for (ExcelConfigEntry excelConfigEntry : data.get(PERSON_SHEET)) {
                    mainCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
                }

                // create an entry hash map
                for (ExcelConfigEntry excelConfigEntry : data.get(ACCOUNT_SHEET)) {
                    mainCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
                }

                // create an entry hash map
                for (ExcelConfigEntry excelConfigEntry : data.get(PAYMENTS_SHEET)) {
                    mainCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
                }

                // create an entry hash map
                for (ExcelConfigEntry excelConfigEntry : data.get(DOCS_SHEET)) {
                    mainCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
                }

                // create an entry hash map
                for (ExcelConfigEntry excelConfigEntry : data.get(DOSSIER_SHEET)) {
                    // General is merged last, so if a field ID appears on two sheets the General
                    // entry replaces the earlier one.
                    mainCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
                }

                //Open the excel file
                if (Objects.isNull(password) || password.isEmpty()) {
                    wb = WorkbookOpener.open(excelPayload, null);
                } else {
                    wb = WorkbookOpener.open(excelPayload, password);
                }

                if (Objects.nonNull(wb)) {

                    try {

                        int errCnt = errors.size();

                        // Every sheet named in the loaded configuration must exist in the
                        // workbook; each missing one adds its own message.
                        sheetList.forEach((sheetName) -> {

                            Sheet sheet = wb.getSheet(sheetName);
                            if (Objects.isNull(sheet)) {
                                errors.add("Sheet: " + sheetName
                                        + " does not exists in excel file: "
                                        + excelPayload.getName() + " but used in configuration.");
                            }
                        });

                        // Missing sheets stop the import but return the still empty metadata
                        // object rather than null.
                        if (errors.size() > errCnt) {
                            return seiXML;
                        }

                        // Without an SE00 entry the supported version is assumed, so the check
                        // below passes.
                        String seiVersion = SEI_XML_VERSION;
                        if (mainCellMap.containsKey("SE00")) {
                            seiVersion = getCellContentOrDefault(mainCellMap.get("SE00"), wb);
                        }

                        // A mismatch returns null, unlike the missing-sheet case; the workbook is
                        // still closed by the finally.
                        if (!SEI_XML_VERSION.equalsIgnoreCase(seiVersion)) {
                            errors.add("SEI version " + seiVersion + " not supported!");
                            logger.debug("Detected unknown SEI XML version: {}", seiVersion);
                            return null;
                        }

                        // The order matters only for how messages pile up in errors; each step
                        // reads its own fields from the shared map and workbook.
                        seiXML.setSEIDossier(loadDossierType(errors, wb, mainCellMap));
                        seiXML.setInformationOwner(loadInformationOwner(errors, wb, mainCellMap));

                        // read all account rows
                        fillAccountTypeList(errors, wb, mainCellMap, accountType);

                        // read all person rows
                        fillPersonList(errors, wb, mainCellMap, personsList);

                        // read all document rows
                        fillDocList(errors, wb, mainCellMap, docList);

                        // Create Sponsor
                        CorrectableReportOrganisationType sponsor
                                = createSponsor(errors, wb, mainCellMap, null, FatcaDocTypeIndicEnumType.FATCA_1);
                        // createSponsor returns null when no filer name is set, so the sponsor
                        // list stays empty in that case.
                        if (Objects.nonNull(sponsor)) {
                            sponsorList.add(sponsor);
                        }
                        // Set last, so an exception in any earlier step leaves the returned object
                        // without a version.
                        seiXML.setSEIXmlVersion(seiVersion);

                    } finally {

                        WorkbookOpener.closeQuietly(wb);

                    } // finally

                } // is not null (wb)

            } catch (Exception e) {

                // A failure mid-way keeps whatever was already added to the caller's lists and
                // seiXML.
                logger.error("Error reading xlsm file: {}", excelPayload.getPath(), e);

                errors.add("Unexpected Error occured in file: " + excelPayload.getPath() + "\n" + e);

            }

            // Reached both after a normal import and after a caught exception.
            return seiXML;

        }

    }

    /**
     * Appends every document found on the Documents sheet, or on the Person sheet if there is
     * none, to persList. Returns false only when neither sheet exists.
     */
    public boolean fillDocList(
            ArrayList<String> errors,
            Workbook wb,
            HashMap<String, ExcelConfigEntry> cellMap,
            List<DocumentType> persList) {

        if (Objects.isNull(errors)) {
            throw new IllegalArgumentException("Parameter errors cannot be null");
        }

        Sheet documentSheet = wb.getSheet(DOCS_SHEET);

        // Cell reads below go through the workbook and config entries, so this sheet only decides
        // which rows are scanned and where scanning ends.
        if (Objects.isNull(documentSheet)) {

            // if sheet does not exists read from person sheet
            documentSheet = wb.getSheet(PERSON_SHEET);
            logger.info("No sheet {} - reading documents from sheet {}", DOCS_SHEET, PERSON_SHEET);

            if (Objects.isNull(documentSheet)) {
                errors.add("No sheet with documentation information available");
                return false;
            }

        }

        // The start row comes from the first configured of DO00, DO15, DO12, DO01; a configured
        // row 3 becomes index 2, the same as the default.
        int i = 2; // default start row if not configured
        if (cellMap.containsKey("DO00") && Objects.nonNull(cellMap.get("DO00"))) {
            i = cellMap.get("DO00").getRow() - 1;
        }
        else if (cellMap.containsKey("DO15") && Objects.nonNull(cellMap.get("DO15"))) {
            i = cellMap.get("DO15").getRow() - 1;
        }
        else if (cellMap.containsKey("DO12") && Objects.nonNull(cellMap.get("DO12"))) {
            i = cellMap.get("DO12").getRow() - 1;
        }
        else if (cellMap.containsKey("DO01") && Objects.nonNull(cellMap.get("DO01"))) {
            i = cellMap.get("DO01").getRow() - 1;
        }

        // while skip empty lines
        int lastRow = documentSheet.getLastRowNum();
        // Scanning stops at the sheet's last row or after five empty rows in a row; data in rows 2
        // and 3 followed by empty rows 4 to 8 ends the loop at 8.
        int emptyRows = 0;

        // read rows for documents
        while (i <= lastRow && emptyRows < 5) {

            logger.debug("reading row: {} of sheet {}", i, DOCS_SHEET);

            // A non-empty row resets the counter, so gaps of up to four rows between documents are
            // tolerated.
            if (isRowEmpty(documentSheet.getRow(i))) {
                // skip empty lines
                logger.debug("skipped empty row");
                emptyRows++;
            } else {
                // reset counter
                emptyRows = 0;
                // One row can give several documents, so the whole returned list is added.
                List<DocumentType> dList = createDocumentTypeFromRow(wb, cellMap, i, errors);
                if (Objects.nonNull(dList)) {
                    persList.addAll(dList);
                }
            }

            i++;

        }

        // true even if no rows produced documents.
        return true;
    }

    /**
     * Appends one PersonType per non-empty row of the Person sheet to persList. Returns false only
     * if that sheet is missing; row-level problems go to errors through createPersonTypeFromRow.
     */
    public boolean fillPersonList(
            ArrayList<String> errors,
            Workbook wb,
            HashMap<String, ExcelConfigEntry> cellMap,
            List<PersonType> persList) {

        if (Objects.isNull(errors)) {
            throw new IllegalArgumentException("Parameter errors cannot be null");
        }

        Sheet personSheet = wb.getSheet(PERSON_SHEET);
        if (Objects.isNull(personSheet)) {
            errors.add("No Person found");
            return false;
        }

        // Default index 3 unless PE01 is configured, in which case its configured row minus one is
        // used.
        int i = 3; // if not defined start with row index 3
        if (cellMap.containsKey("PE01") && Objects.nonNull(cellMap.get("PE01"))) {
            i = cellMap.get("PE01").getRow() - 1;
        }

        // while skip empty lines
        int lastRow = personSheet.getLastRowNum();
        int emptyRows = 0;

        // read rows for persons
        while (i <= lastRow && emptyRows < 5) {

            logger.debug("reading row: {} of sheet {}", i, PERSON_SHEET);

            // Same empty-row rule as the document and account readers: five empty rows in a row
            // end the scan.
            if (isRowEmpty(personSheet.getRow(i))) {
                // skip empty lines
                logger.debug("skipped empty row");
                emptyRows++;
            } else {
                // reset counter
                emptyRows = 0;
                PersonType p = createPersonTypeFromRow(wb, cellMap, i, errors);
                if (Objects.nonNull(p)) {
                    persList.add(p);
                }
            }

            i++;

        }

        // true even when no persons were produced.
        return true;
    }

    /**
     * Turns one row into up to twelve documents: one for each filled DO01 to DO11 column, typed
     * DOC1 to DOC11, plus one from the DO15 path typed by DO14. All share the same document ID and
     * person and account references.
     */
    private List<DocumentType> createDocumentTypeFromRow(Workbook wb,
            HashMap<String, ExcelConfigEntry> cellMap,
            int row,
            ArrayList<String> errors) {

        if (Objects.isNull(errors)) {
            throw new IllegalArgumentException("ArrayList errors needs to be non-null");
        }

        List<DocumentType> docList = new ArrayList<>();

        // The same docID is reused for every document from this row, so they are told apart by
        // their type.
        String docID = getOptionalCellContentNull(cellMap, "DO00", row, wb);

        String personIDRef = getOptionalCellContentNull(cellMap, "DO12", row, wb);
        String accountIDRef = getOptionalCellContentNull(cellMap, "DO13", row, wb);

        // doc 1
        String doc1 = getOptionalCellContentNull(cellMap, "DO01", row, wb);
        // Empty columns are skipped; a row with DO01 and DO03 filled yields two numbered documents
        // plus the DO15 one.
        if (Objects.nonNull(doc1)) {
            DocumentType d1 = DocumentType.createDocumentType(docID, doc1, DocumentTypeEnum.DOC1, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d1)) {
                docList.add(d1);
            }
        }

        // doc 2
        String doc2 = getOptionalCellContentNull(cellMap, "DO02", row, wb);
        if (Objects.nonNull(doc2)) {
            DocumentType d2 = DocumentType.createDocumentType(docID, doc2, DocumentTypeEnum.DOC2, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d2)) {
                docList.add(d2);
            }
        }

        //doc3
        String doc3 = getOptionalCellContentNull(cellMap, "DO03", row, wb);
        if (Objects.nonNull(doc3)) {
            DocumentType d3 = DocumentType.createDocumentType(docID, doc3, DocumentTypeEnum.DOC3, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d3)) {
                docList.add(d3);
            }
        }

        // doc4
        String doc4 = getOptionalCellContentNull(cellMap, "DO04", row, wb);
        if (Objects.nonNull(doc4)) {
            DocumentType d4 = DocumentType.createDocumentType(docID, doc4, DocumentTypeEnum.DOC4, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d4)) {
                docList.add(d4);
            }
        }

        // doc5
        String doc5 = getOptionalCellContentNull(cellMap, "DO05", row, wb);
        if (Objects.nonNull(doc5)) {
            DocumentType d5 = DocumentType.createDocumentType(docID, doc5, DocumentTypeEnum.DOC5, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d5)) {
                docList.add(d5);
            }
        }

        // doc6
        String doc6 = getOptionalCellContentNull(cellMap, "DO06", row, wb);
        if (Objects.nonNull(doc6)) {
            DocumentType d6 = DocumentType.createDocumentType(docID, doc6, DocumentTypeEnum.DOC6, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d6)) {
                docList.add(d6);
            }
        }

        // doc7
        String doc7 = getOptionalCellContentNull(cellMap, "DO07", row, wb);
        if (Objects.nonNull(doc7)) {
            DocumentType d7 = DocumentType.createDocumentType(docID, doc7, DocumentTypeEnum.DOC7, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d7)) {
                docList.add(d7);
            }
        }

        // doc8
        String doc8 = getOptionalCellContentNull(cellMap, "DO08", row, wb);
        if (Objects.nonNull(doc8)) {
            DocumentType d8 = DocumentType.createDocumentType(docID, doc8, DocumentTypeEnum.DOC8, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d8)) {
                docList.add(d8);
            }
        }

        // doc9
        String doc9 = getOptionalCellContentNull(cellMap, "DO09", row, wb);
        if (Objects.nonNull(doc9)) {
            DocumentType d9 = DocumentType.createDocumentType(docID, doc9, DocumentTypeEnum.DOC9, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d9)) {
                docList.add(d9);
            }
        }

        // doc10
        String doc10 = getOptionalCellContentNull(cellMap, "DO10", row, wb);
        if (Objects.nonNull(doc10)) {
            DocumentType d10 = DocumentType.createDocumentType(docID, doc10, DocumentTypeEnum.DOC10, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d10)) {
                docList.add(d10);
            }
        }

        // doc11
        String doc11 = getOptionalCellContentNull(cellMap, "DO11", row, wb);
        if (Objects.nonNull(doc11)) {
            DocumentType d11 = DocumentType.createDocumentType(docID, doc11, DocumentTypeEnum.DOC11, personIDRef, accountIDRef, errors);
            if (Objects.nonNull(d11)) {
                docList.add(d11);
            }
        }

        // Without a DO14 entry the extra document gets type SEI_DOC; an unreadable value goes
        // through getEnumContentOrDefault, which receives errors.
        DocumentTypeEnum seiDocType = (cellMap.containsKey("DO14")
                ? getEnumContentOrDefault(cellMap.get("DO14"), row, wb, DocumentTypeEnum.class, errors)
                : DocumentTypeEnum.SEI_DOC);

        String documentPath = getOptionalCellContentNull(cellMap, "DO15", row, wb);

        // Always attempted, even with a null path; createDocumentType decides whether that yields
        // a document.
        DocumentType doc = DocumentType.createDocumentType(docID, documentPath,seiDocType, personIDRef, accountIDRef, errors);
        if (Objects.nonNull(doc)) {
            docList.add(doc);
        } else {
            logger.error("no document generated for row: {}", row);
        }

        // May be empty but never null, so fillDocList's null check never skips it.
        return docList;
    }

    /**
     * Builds a locality line "country-postal city" for the owner address, e.g. country "XX",
     * postal "1234", city "Town" give "XX-1234 Town". The hyphen is added only when a postal code
     * follows the country.
     */
    private String generateLine3(CountryCodeType cc, String postalCode, String city) {

        StringBuilder retVal = new StringBuilder();

        if (cc != null) {
            retVal.append(cc.value());

            if (!utils.isNullOrEmpty(postalCode)) {
                retVal.append("-");
            }
        }

        if (!utils.isNullOrEmpty(postalCode)) {
            retVal.append(postalCode);
        }

        if (!utils.isNullOrEmpty(city)) {

            // A space goes before the city only when more than two characters already precede it.
            if (retVal.length() > 2) {
                retVal.append(" ");
            }
            retVal.append(city);
        }

        // trim removes stray spaces at either end of the assembled line.
        return retVal.toString().trim();

    }

    /**
     * Builds "postal city, district", e.g. "1234", "Town", "Centre" give "1234 Town, Centre"; also
     * reused for "building suite, floor". Each separator is added only when more than two
     * characters precede it.
     */
    private String generateLine3(String postalCode, String city, String district) {

        StringBuilder retVal = new StringBuilder();

        if (!utils.isNullOrEmpty(postalCode)) {
            retVal.append(postalCode);
        }

        if (!utils.isNullOrEmpty(city)) {

            if (retVal.length() > 2) {
                retVal.append(" ");
            }
            retVal.append(city);
        }

        if (!utils.isNullOrEmpty(district)) {

            if (retVal.length() > 2) {
                retVal.append(", ");
            }
            retVal.append(district);
        }

        return retVal.toString().trim();

    }

    /**
     * Appends item to lines as one entry, or as two when it is longer than 35 characters, and
     * returns how many entries were added (0, 1 or 2). Null or empty items add nothing.
     */
    private int addLines(String item, int maxChar, List<String> lines) {

        int retVal = 0;

        if (item != null && !item.isEmpty()) {

            // The split test uses a fixed 35 while the first part uses maxChar; every caller here
            // passes 35, so they agree.
            if (item.length() > 35) {

                String s1 = utils.getWords(item, maxChar);

                lines.add(s1);
                // The second entry is whatever follows the getWords prefix, not trimmed or
                // shortened again.
                lines.add(item.substring(s1.length()));

                retVal = 2;
            } else {
                lines.add(item);
                retVal = 1;
            }

        }

        return retVal;
    }

    /**
     * Reads one Person-sheet row into a PersonType with its add-ons. The postal address comes
     * either from explicit lines PE13 to PE18 or, when the first three are all null, is composed
     * from name and address parts. Returns null if helper.generatePersonType gives nothing, after
     * logging.
     */
    private PersonType createPersonTypeFromRow(Workbook wb,
            HashMap<String, ExcelConfigEntry> cellMap,
            int row,
            ArrayList<String> errors) {

        // Read fields
        String fiSpecificID = (cellMap.containsKey("PE01") ? getOptionalCellContent(cellMap.get("PE01"), row, wb) : null);

        PersonCategoryType category = (cellMap.containsKey("PE02") ? getEnumContentOrDefault(cellMap.get("PE02"), row,
                wb, PersonCategoryType.class, errors) : null);

        String relationsString = (cellMap.containsKey("PE03") ? getOptionalCellContent(cellMap.get("PE03"), row, wb) : null);
        // PE03 may hold several relations in one cell; they are split by RelationToAccountType and
        // later decide the FATCA holder flag.
        List<RelationToAccountType> relationsToAccount = RelationToAccountType.extractAllFromMultiValueString(relationsString);

        PersonTypeType type = (cellMap.containsKey("PE04") ? getEnumContentOrDefault(cellMap.get("PE04"), row,
                wb, PersonTypeType.class, errors) : null);

        // For yes/no fields getYesNo keeps NO only if the conversion throws; otherwise its result,
        // possibly null, is used.
        YesNoType isConfSpecUS = (cellMap.containsKey("PE05") ? getYesNo(getCellContentOrDefault(cellMap.get("PE05"), row, wb),
                YesNoType.NO) : null);

        String firstName = (cellMap.containsKey("PE06") ? getOptionalCellContent(cellMap.get("PE06"), row, wb) : null);

        String middleName = (cellMap.containsKey("PE07") ? getOptionalCellContent(cellMap.get("PE07"), row, wb) : null);

        String lastName = (cellMap.containsKey("PE08") ? getOptionalCellContent(cellMap.get("PE08"), row, wb) : null);

        GenderType gender = (cellMap.containsKey("PE09") ? getEnumContentOrDefault(cellMap.get("PE09"), row,
                wb, GenderType.class, errors) : null);

        String birtDate = (cellMap.containsKey("PE10") ? getOptionalCellContent(cellMap.get("PE10"),
                row, wb) : null);

        YesNoType isDeceased = (cellMap.containsKey("PE11") ? getYesNo(getCellContentOrDefault(cellMap.get("PE11"), row, wb),
                YesNoType.NO) : null);

        // create Address
        String orgaName = (cellMap.containsKey("PE12") ? getOptionalCellContent(cellMap.get("PE12"), row, wb) : null);

        // The first three lines use getCellContent rather than the optional reader, and their
        // null-ness selects the address branch below.
        String line1 = (cellMap.containsKey("PE13") ? getCellContent(cellMap.get("PE13"), row, wb) : null);

        String line2 = (cellMap.containsKey("PE14") ? getCellContent(cellMap.get("PE14"), row, wb) : null);

        String line3 = (cellMap.containsKey("PE15") ? getCellContent(cellMap.get("PE15"), row, wb) : null);

        String line4 = (cellMap.containsKey("PE16") ? getOptionalCellContent(cellMap.get("PE16"), row, wb) : null);

        String line5 = (cellMap.containsKey("PE17") ? getOptionalCellContent(cellMap.get("PE17"), row, wb) : null);

        String line6 = (cellMap.containsKey("PE18") ? getOptionalCellContent(cellMap.get("PE18"), row, wb) : null);

        // second address parts
        String street = (cellMap.containsKey("PE21") ? getOptionalCellContent(cellMap.get("PE21"), row, wb) : null);

        String city = (cellMap.containsKey("PE22") ? getOptionalCellContent(cellMap.get("PE22"), row, wb) : null);

        String postalCode = (cellMap.containsKey("PE23") ? getOptionalCellContent(cellMap.get("PE23"), row, wb) : null);

        CountryCodeType cc = (cellMap.containsKey("PE24") ? getEnumContentOrDefault(cellMap.get("PE24"), row, wb,
                CountryCodeType.class, errors) : null);

        String addPOBox = (cellMap.containsKey("PE25") ? getOptionalCellContent(cellMap.get("PE25"), row, wb) : null);

        String district = (cellMap.containsKey("PE26") ? getOptionalCellContent(cellMap.get("PE26"), row, wb) : null);

        String building = (cellMap.containsKey("PE27") ? getOptionalCellContent(cellMap.get("PE27"), row, wb) : null);

        String suite = (cellMap.containsKey("PE28") ? getOptionalCellContent(cellMap.get("PE28"), row, wb) : null);

        String floor = (cellMap.containsKey("PE29") ? getOptionalCellContent(cellMap.get("PE29"), row, wb) : null);

        String countrySub = (cellMap.containsKey("PE30") ? getOptionalCellContent(cellMap.get("PE30"), row, wb) : null);

        AddressType address = null;

        // Composed address: name, PO box, street, locality and country name, each possibly split
        // into two lines of up to 35 characters.
        if (allAreNull(line1, line2, line3)) {
            List<String> lines = new ArrayList<>();

            // The organisation name wins over the personal name; the middle name is added only
            // when present.
            String name = "";
            if (orgaName != null) {
                name = orgaName;
            } else {
                name = firstName + (middleName != null ? " " + middleName : "") + " " + lastName;
            }

            // nameIdx is how many lines the name took (0, 1 or 2), so later inserts can go right
            // after it.
            int nameIdx = addLines(name, 35, lines);

            addLines(addPOBox, 35, lines);
            addLines(street, 35, lines);
            addLines(generateLine3(postalCode, city, district), 35, lines);
            if (cc != null) {
                // The country code is turned into a country name through CountryCodes.
                addLines(CountryCodes.byCodeIgnoreCase(cc.value()).getName(), 35, lines);
            }

            // With fewer than six lines, a "building suite, floor" line cut to 35 characters is
            // inserted after the name lines, e.g. at index 1 for a one-line name.
            if (lines.size() < 6) {
                String l = generateLine3(building, suite, floor);
                if (l != null && !l.isEmpty()) {
                    lines.add(nameIdx, l.length() > 35 ? l.substring(0, 35) : l);
                }
            }

            // The lines list is handed over whole; a name split in two and many parts can exceed
            // six entries.
            address = helper.generateAddressType(lines);
        } else {
            // Explicit lines are used as given, including null line4 to line6.
            address = helper.generateAddressType(line1, line2, line3, line4, line5, line6);
        }

        PersonType p = helper.generatePersonType(
                fiSpecificID,
                category,
                relationsToAccount,
                type,
                isConfSpecUS,
                firstName,
                middleName,
                lastName,
                gender,
                birtDate,
                isDeceased,
                orgaName,
                address);

        logger.debug("Row: {} Generated Person: {}" ,row ,p);

        if (Objects.nonNull(p)) {
            if (Objects.nonNull(relationsToAccount)) {
                // The person is a FATCA account holder exactly when relation SEI504 is among the
                // parsed relations.
                p.setFatcaAcctHolder(relationsToAccount.contains(RelationToAccountType.SEI504));
            } else {
                // A null relations list is reported by FI-specific ID but does not stop the person
                // from being returned.
                errors.add("No relations to account found for person with ID: " + fiSpecificID);
            }

            PersonTypeAddOns addOns = new PersonTypeAddOns();

            // Add-ons carry the SEI person ID (PE00) and referenced account ID (PE20) used to link
            // persons to accounts.
            String seiPersonID = getOptionalCellContentNull(cellMap, "PE00", row, wb);
            addOns.setSeiPersonID(seiPersonID);

            String seiAccountRefID = getOptionalCellContentNull(cellMap, "PE20", row, wb);
            addOns.setSeiAccountID(seiAccountRefID);

            try {

                // Underscores are removed after trimming, so " A_B " is looked up as "AB"; blank
                // cells skip the lookup.
                String accountHolderType = getOptionalCellContentNull(cellMap, "OR07", row, wb);
                if (Objects.nonNull(accountHolderType) && !accountHolderType.trim().isEmpty()) {
                    FatcaAcctHolderTypeEnumType acctHolderTypeT = EnumCodes.tryFromValue(
                            FatcaAcctHolderTypeEnumType.class, accountHolderType.trim()
                                    .replace("_", ""),
                            importLocation(cellMap, "OR07", row), errors);
                    addOns.setAccountHolder(acctHolderTypeT);
                }

            } catch (Exception e) {
                // A failed conversion is only logged and leaves the add-on holder type unset.
                logger.error("Invalid account holder type", e);
            }

            // add-on fields
            String accCity = getCellContentNull(cellMap, "IN15", row, wb);

            String accStreet = getCellContentNull(cellMap, "IN18", row, wb);

            String postCode = getCellContentNull(cellMap, "IN24", row, wb);

            CountryCodeType accAddressCountryCd = (cellMap.containsKey("IN22")
                    ? fatca2Utils.getCellContentAsCountryCode(cellMap.get("IN22"), row, wb, errors) : null);

            CountryCodeType accResidenceCountryCd = (cellMap.containsKey("IN01")
                    ? fatca2Utils.getCellContentAsCountryCode(cellMap.get("IN01"), row, wb, errors) : null);

            String poBox = getOptionalCellContentNull(cellMap, "IN17", row, wb);

            String buildingIdentifier = getOptionalCellContentNull(cellMap, "IN19", row, wb);

            String suiteIdentifier = getOptionalCellContentNull(cellMap, "IN20", row, wb);

            String floorIdentifier = getOptionalCellContentNull(cellMap, "IN21", row, wb);

            String countrySubentity = getOptionalCellContentNull(cellMap, "IN23", row, wb);

            String districtName = getOptionalCellContentNull(cellMap, "IN16", row, wb);

            // build fixed address
            AddressFixType fixAddress = fatca2Utils.getUtils().generateFixAddressType(
                    accStreet,
                    poBox,
                    postCode,
                    buildingIdentifier,
                    suiteIdentifier,
                    floorIdentifier,
                    countrySubentity,
                    accCity,
                    districtName);

            // The IN fields give a second, structured address with its own address and residence
            // country codes, kept in the add-ons next to the composed one.
            addOns.setAddress(fixAddress);
            addOns.setAddressCountry(accAddressCountryCd);
            addOns.setResCountryCode(accResidenceCountryCd);

            // IN25 is a free-text address stored as is.
            addOns.setFreeAddress(getOptionalCellContentNull(cellMap, "IN25", row, wb));

            String in = getOptionalCellContentNull(cellMap, "IN02", row, wb);
            CountryCodeType inIssuerCtryCd = (cellMap.containsKey("IN03")
                    ? fatca2Utils.getCellContentAsCountryCode(cellMap.get("IN03"), row, wb, errors) : null);

            // IN02 and its issuer IN03 form a TIN; it is added only when createTINType returns
            // one.
            TINType inT = fatca2Utils.getUtils().createTINType(in, inIssuerCtryCd);

            if (Objects.nonNull(inT)) {
                addOns.getTin().add(inT);
            }

            // add all add-ons to the person object
            logger.debug("Row: {} Generated Person Add-Ons: {}", row, addOns);
            p.setAddOns(addOns);

        } else {
            // A row that yields no person is only logged; the caller skips the null.
            logger.error("No person generated for row: {}", row);
        }

        return p;

    }

    /**
     * Builds the sponsor organisation from single SP cells. A blank or missing SP01 filer name
     * means no sponsor and returns null. The document type indicator and corrected message
     * reference come from the caller.
     */
    private CorrectableReportOrganisationType createSponsor(ArrayList<String> errors,
            Workbook wb,
            HashMap<String, ExcelConfigEntry> cellMap,
            String correctedMessageRefID,
            FatcaDocTypeIndicEnumType docType) {

        String filerName = cellMap.containsKey("SP01") ? getCellContent(cellMap.get("SP01"), wb) : null;

        // Both null and "" count as no filer name.
        if (!(Objects.isNull(filerName) || filerName.isEmpty())) {

            // Name type, countries and filer category go through fatca2Utils, which writes
            // conversion problems into errors.
            OECDNameTypeEnumType nameType = cellMap.containsKey("SP02")
                    ? fatca2Utils.getNameType(
                            cellMap.get(
                                    "SP02"),
                            wb,
                            errors) : null;

            CountryCodeType residenceCountryCd = cellMap.containsKey("SP03")
                    ? fatca2Utils.getCellContentAsCountryCode(
                            cellMap.get(
                                    "SP03"),
                            wb,
                            errors) : null;

            // first address line
            String city = cellMap.containsKey("SP04") ? getCellContent(cellMap.get("SP04"), wb) : null;

            String districtName = cellMap.containsKey("SP05") ? getCellContent(cellMap.get("SP05"), wb) : null;

            String poBox = cellMap.containsKey("SP06") ? getCellContent(cellMap.get("SP06"), wb) : null;

            String street = cellMap.containsKey("SP07") ? getCellContent(cellMap.get("SP07"), wb) : null;

            String buildingIdentifier = cellMap.containsKey("SP08") ? getCellContent(cellMap.get("SP08"), wb) : null;

            String suiteIdentifier = cellMap.containsKey("SP09") ? getCellContent(cellMap.get("SP09"), wb) : null;

            String floorIdentifier = cellMap.containsKey("SP10") ? getCellContent(cellMap.get("SP10"), wb) : null;

            CountryCodeType addressCountryCd = cellMap.containsKey("SP11")
                    ? fatca2Utils.getCellContentAsCountryCode(
                            cellMap.get(
                                    "SP11"),
                            wb,
                            errors) : null;

            String countrySubentity = cellMap.containsKey("SP12") ? getCellContent(cellMap.get("SP12"), wb) : null;

            String postCode = cellMap.containsKey("SP13") ? getCellContent(cellMap.get("SP13"), wb) : null;

            String freeAddress = cellMap.containsKey("SP14") ? getCellContent(cellMap.get("SP14"), wb) : null;

            // build fixed address
            AddressFixType fixAddress = fatca2Utils.getUtils().generateFixAddressType(
                    street,
                    poBox,
                    postCode,
                    buildingIdentifier,
                    suiteIdentifier,
                    floorIdentifier,
                    countrySubentity,
                    city,
                    districtName);

            // tin list
            List<TINType> tinList = new ArrayList<>();
            // The issuing country belongs to the SP15 TIN read below.
            CountryCodeType issuer = cellMap.containsKey("SP16")
                    ? fatca2Utils.getCellContentAsCountryCode(
                            cellMap.get(
                                    "SP16"),
                            wb,
                            errors) : null;

            String reportingSP_TIN = cellMap.containsKey("SP15") ? getCellContent(cellMap.get("SP15"), wb, true, 1) : null;
            // The TIN list stays empty when SP15 is missing or empty, so a sponsor can be created
            // without one.
            if (Objects.nonNull(reportingSP_TIN) && reportingSP_TIN.length() > 0) {
                TINType tinT = fatca2Utils.getUtils().createTINType(reportingSP_TIN, issuer);
                tinList.add(tinT);
            }

            // Document Type Indicator is preset by calling method
            // this index is not part of the excel input sheet
            String docRefID = cellMap.containsKey("SP18") ? getCellContent(cellMap.get("SP18"), wb) : null;

            String corrDocRefID = cellMap.containsKey("SP19") ? getCellContent(cellMap.get("SP19"), wb) : null;

            FatcaFilerCategoryEnumType filerCategory = cellMap.containsKey("SP20")
                    ? fatca2Utils.getFilerCategoryType(
                            cellMap.get(
                                    "SP20"),
                            wb,
                            errors) : null;

            // The last argument is passed as null on every call made here.
            CorrectableReportOrganisationType sponsor = fatca2Utils.getUtils().createCorrectableReportOrganisationType(
                    filerName,
                    residenceCountryCd,
                    tinList,
                    freeAddress,
                    fixAddress,
                    addressCountryCd,
                    docRefID,
                    corrDocRefID,
                    correctedMessageRefID,
                    docType,
                    filerCategory,
                    null);

            return sponsor;
        } else {

            return null;
        }

    }

    /**
     * Builds the reporting institution from General-sheet fields. Returns null unless both GIIN
     * (SE13) and name (SE14) are non-null. The address puts the name first, then street, the
     * locality line from generateLine3, and SE19/SE20 as lines five and six.
     */
    private InformationOwnerType loadInformationOwner(ArrayList<String> errors,
            Workbook wb,
            HashMap<String, ExcelConfigEntry> cellMap) {

        String reportingGIIN = (cellMap.containsKey("SE13") ? getCellContentOrDefault(cellMap.get("SE13"), wb) : null);

        String reportingName = (cellMap.containsKey("SE14") ? getCellContentOrDefault(cellMap.get("SE14"), wb) : null);

        String street = (cellMap.containsKey("SE15") ? getCellContentOrDefault(cellMap.get("SE15"), wb) : null);

        String city = (cellMap.containsKey("SE16") ? getCellContentOrDefault(cellMap.get("SE16"), wb) : null);

        String postalCode = (cellMap.containsKey("SE17") ? getCellContentOrDefault(cellMap.get("SE17"), wb) : null);

        // Unlike importExcel's other enum reads, the country code uses getEnumContent without a
        // default.
        CountryCodeType countryCode = (cellMap.containsKey("SE18") ? getEnumContent(cellMap.get("SE18"), wb,
                CountryCodeType.class) : null);

        String line5 = (cellMap.containsKey("SE19") ? getOptionalCellContent(cellMap.get("SE19"),
                wb) : null);

        String line6 = (cellMap.containsKey("SE20") ? getOptionalCellContent(cellMap.get("SE20"),
                wb) : null);

        String line1 = null;
        String line2 = null;
        String line3 = null;
        String line4 = null;

        // A name over 35 characters takes two lines: getWords gives line1 and the trimmed rest
        // becomes line2, pushing street and locality to lines three and four.
        if (reportingName != null && reportingName.trim().length() > 35) {

            line1 = utils.getWords(reportingName.trim(), 35);
            line2 = reportingName.substring(line1.length()).trim();
            line3 = street;
            line4 = generateLine3(countryCode, postalCode, city);

        } else {
            // A short or null name keeps street on line two and locality on line three, with line
            // four empty.
            line1 = reportingName;
            line2 = street;
            line3 = generateLine3(countryCode, postalCode, city);
            line4 = null;

        }

        // Lines five and six are the same in both layouts.
        AddressType reportingAddress = helper.generateAddressType(line1, line2, line3, line4, line5, line6);

        // Both flags fall back to YES only when the conversion throws; see getYesNo.
        YesNoType isSwissFI = (cellMap.containsKey("SE21") ? getYesNo(getCellContentOrDefault(cellMap.get("SE21"), wb),
                YesNoType.YES) : null);

        YesNoType isWithLocalClientBase = (cellMap.containsKey("SE22") ? getYesNo(getCellContentOrDefault(cellMap.get("SE22"), wb),
                YesNoType.YES) : null);

        // Contacts are read even when the owner turns out to be null and is dropped.
        Collection<ContactPersonType> contactPersons = getContactPersonTypeList(errors, wb, cellMap);

        // A missing GIIN or name drops the whole owner, address and contacts included.
        if (noneIsNull(reportingGIIN, reportingName)) {

            return helper.generateInformationOwnerType(
                    reportingGIIN,
                    reportingName,
                    reportingAddress,
                    isSwissFI,
                    isWithLocalClientBase,
                    contactPersons);
        }

        return null;

    }

    /**
     * Reads contact persons from the SE23 sheet, starting at the SE23 row and going down. Rows
     * without a name are skipped. Without an SE23 entry the list is empty.
     */
    private List<ContactPersonType> getContactPersonTypeList(ArrayList<String> errors,
            Workbook wb,
            HashMap<String, ExcelConfigEntry> cellMap) {

        List<ContactPersonType> retList = new ArrayList<>();

        if (cellMap.containsKey("SE23")) {
            // Multiple

            Sheet sheet = wb.getSheet(cellMap.get("SE23").getSheet());

            // The configured row is converted to a zero-based index by subtracting one.
            int i = cellMap.get("SE23").getRow() - 1; // top + pages/heading 
            // while skip empty lines
            int emptyRows = 0;

            // The empty-row counter is never reset, so the scan ends at the second empty row met
            // in total or at the last row.
            while (i <= sheet.getLastRowNum() && emptyRows < 2) {

                if (isRowEmpty(sheet.getRow(i))) {
                    // skip empty lines
                    logger.debug("skipped empty row");
                    emptyRows++;
                } else {
                    String name = cellMap.containsKey("SE23") ? getCellContent(cellMap.get("SE23"), i, wb) : null;

                    String email = cellMap.containsKey("SE25") ? getCellContent(cellMap.get("SE25"), i, wb) : null;

                    // A missing SE24 entry gives "", which split turns into one empty phone entry.
                    String phone1 = (cellMap.containsKey("SE24") ? getCellContent(cellMap.get("SE24"), i, wb) : "");

                    // SE24 may hold several numbers separated by commas; "a, b" gives "a" and "
                    // b".
                    ContactPersonType cp = helper.generateContactPersonType(
                            name,
                            email,
                            phone1.split(","));

                    // Only rows with a name become contacts, though the object is built first.
                    if (Objects.nonNull(name)) {
                        retList.add(cp);
                    }
                }
                i++;
            }

        }

        return retList;
    }

    /**
     * Reads one AccountType per non-empty row of the Account sheet into acctList, with add-ons for
     * balance, payments, pool report, closed flag and other extras. Returns false only if the
     * sheet is missing.
     */
    private boolean fillAccountTypeList(ArrayList<String> errors,
            Workbook wb,
            HashMap<String, ExcelConfigEntry> cellMap,
            List<AccountType> acctList) {

        // read all account rows
        int i;

        Sheet sheetAcct = wb.getSheet(ACCOUNT_SHEET);
        if (Objects.isNull(sheetAcct)) {
            errors.add("No account sheet found in data file");
            return false;
        }

        // Default index 3, or the SA01 configured row minus one.
        i = 3; // top + pages/heading 
        if (cellMap.containsKey("SA01") && Objects.nonNull(cellMap.get("SA01"))) {
            i = cellMap.get("SA01").getRow() - 1;
        }

        // while skip empty lines
        int lastRow = sheetAcct.getLastRowNum();
        int emptyRows = 0;

        // Five empty rows in a row, or the last row, end the scan; any non-empty row resets the
        // count.
        while (i <= lastRow && emptyRows < 5) {

            logger.debug("reading row: {} of sheet {}", i, ACCOUNT_SHEET);

            if (isRowEmpty(sheetAcct.getRow(i))) {
                // skip empty lines
                logger.debug("skipped empty row");
                emptyRows++;
            } else {
                emptyRows = 0;
                // Every field is read from row i using the config entry's sheet and column.
                String accNo = getCellContentNull(cellMap, "SA01", i, wb);

                String docRefID = getCellContentNull(cellMap, "SA02", i, wb);

                FatcaAcctPoolReportTypeType poolReportType = (cellMap.containsKey("SA03") ? getEnumContentOrDefault(cellMap.get("SA03"),
                        i, wb, FatcaAcctPoolReportTypeType.class, errors) : null);

                // Account yes/no fields pass null as fallback, so a throwing conversion gives
                // null.
                YesNoType isAggregatedAccounts = (cellMap.containsKey("SA04") ? getYesNo(
                        getCellContentOrDefault(cellMap.get("SA04"), i, wb), null) : null);

                YesNoType isPrevReportedAccount = (cellMap.containsKey("SA05") ? getYesNo(
                        getCellContentOrDefault(cellMap.get("SA05"), i, wb), null) : null);

                String accRelationships = getOptionalCellContentNull(cellMap, "SA06", i, wb);

                YesNoType isMultiSpecifiedUSPersion = (cellMap.containsKey("SA07") ? getYesNo(
                        getCellContentOrDefault(cellMap.get("SA07"), i, wb), null) : null);

                YesNoType isFATCAFinancialAccount = (cellMap.containsKey("SA08") ? getYesNo(
                        getCellContentOrDefault(cellMap.get("SA08"), i, wb), null) : null);

                AccountCategoryType accountCategory = (cellMap.containsKey("SA09") ? getEnumContentOrDefault(cellMap.get("SA09"),
                        i, wb, AccountCategoryType.class, errors) : null);

                AccountTypeType accountType = (cellMap.containsKey("SA10") ? getEnumContentOrDefault(cellMap.get("SA10"),
                        i, wb, AccountTypeType.class, errors) : null);

                YesNoType isConsentReceived = (cellMap.containsKey("SA11") ? getYesNo(
                        getCellContentOrDefault(cellMap.get("SA11"), i, wb), null) : null);

                YesNoType isTINSpecificPersAvail = (cellMap.containsKey("SA12") ? getYesNo(
                        getCellContentOrDefault(cellMap.get("SA12"), i, wb), null) : null);

                // SA13 and SA14 are read without a containsKey guard and stay plain strings.
                String isDueDilligenceRegElected = getCellContentOrDefault(cellMap.get("SA13"), i, wb);

                String definitionRegElected = getCellContentOrDefault(cellMap.get("SA14"), i, wb);

                YesNoType isUSAccount = (cellMap.containsKey("SA15") ? getYesNo(
                        getCellContentOrDefault(cellMap.get("SA15"), i, wb), null) : null);

                String indAccountUSIndiciaString = getOptionalCellContentNull(cellMap, "SA16", i, wb);
                // SA16 and SA17 may list several indicia in one cell, split by their types.
                List<IndividualAccountUSIndiciaType> indAccountUSIndicia
                        = IndividualAccountUSIndiciaType.extractAllFromMultiValueString(indAccountUSIndiciaString);

                String indAccUSIndiciaComments = getOptionalCellContentNull(cellMap, "SA18", i, wb);

                String orgAccountUSIndiciaString = getOptionalCellContentNull(cellMap, "SA17", i, wb);
                List<OrganisationAccountUSIndiciaType> orgAccountUSIndicia
                        = OrganisationAccountUSIndiciaType.extractAllFromMultiValueString(orgAccountUSIndiciaString);

                String orgAccUSIndiciaComment = getOptionalCellContentNull(cellMap, "SA19", i, wb);

                String commentsPassiveNFFE = getOptionalCellContentNull(cellMap, "SA20", i, wb);

                String commentsNPFI = getOptionalCellContentNull(cellMap, "SA21", i, wb);

                AccountClassificationType accountClassification = (cellMap.containsKey("SA22") ? getEnumContentOrDefault(
                        cellMap.get("SA22"), i, wb, AccountClassificationType.class, errors) : null);

                // Create ACcountType Object
                AccountType acct = helper.generateAccountType(
                        accNo,
                        docRefID,
                        poolReportType,
                        isAggregatedAccounts,
                        isPrevReportedAccount,
                        accRelationships,
                        isMultiSpecifiedUSPersion,
                        isFATCAFinancialAccount,
                        accountCategory,
                        accountType,
                        isConsentReceived,
                        isTINSpecificPersAvail,
                        isDueDilligenceRegElected,
                        definitionRegElected,
                        isUSAccount,
                        indAccountUSIndicia,
                        indAccUSIndiciaComments,
                        orgAccountUSIndicia,
                        orgAccUSIndiciaComment,
                        commentsPassiveNFFE,
                        commentsNPFI,
                        accountClassification);

                // Add-ons are attached only to a generated account; otherwise the row is only
                // logged.
                if (Objects.nonNull(acct)) {
                    AccountTypeAddOns addOns = new AccountTypeAddOns();

                    String accountID = getOptionalCellContentNull(cellMap, "SA00", i, wb);
                    addOns.setSeiAccountID(accountID);

                    // Balance value (AC06) and currency (AC07) form one amount; a missing AC06
                    // leaves the value null.
                    MonAmntType accountBalance = new MonAmntType();
                    BigDecimal accBal = (cellMap.containsKey("AC06") ? getCellContentAsBigDecimal(
                            cellMap.get("AC06"), i, wb, errors) : null);

                    // The currency defaults to USD, and the same code is passed to the payment
                    // parser for its amounts.
                    CurrCodeType currencyCode = getFATCACurrencyCodeDefaultOrNull(cellMap, "AC07", i, wb, errors,CurrCodeType.USD);

                    accountBalance.setCurrCode(currencyCode);
                    accountBalance.setValue(accBal);

                    addOns.setAccountBalance(accountBalance);

                    String seiDossierComment = getOptionalCellContentNull(cellMap, "SE12", i, wb);
                    addOns.setSeiDossierComment(seiDossierComment);

                    String seiDossierSerialNo = getOptionalCellContentNull(cellMap, "SE06", i, wb);
                    addOns.setSeiDossierSerialNo(seiDossierSerialNo);

                    // Parse FATCA payments
                    List<PaymentType> payments = fatca2Utils.getPaymentsList(wb, cellMap, i, errors, currencyCode);
                    // Payments for this account are parsed from the same row and appended to the
                    // add-on list.
                    addOns.getPayment().addAll(payments);

                    // load pool report fields
                    String poolReportingFIGiin = getOptionalCellContentNull(cellMap, "CA01", i, wb);

                    String poolMsgRefID = getOptionalCellContentNull(cellMap, "CA02", i, wb);

                    String poolDocRefID = getOptionalCellContentNull(cellMap, "CA03", i, wb);

                    addOns.setPoolReportReportingFIGiin(poolReportingFIGiin);
                    addOns.setPoolReportDocRefId(poolDocRefID);
                    addOns.setPoolReportMessageRefId(poolMsgRefID);

                    // load further MODs
                    Boolean isAccClosed = cellMap.containsKey("AC03") ? getCellContentAsBooleanOrDefault(cellMap.get("AC03"),
                            i, wb, errors) : null;

                    // AC03 gives a Boolean that stays null when the field is not configured.
                    addOns.setAccountClosed(isAccClosed);
                    addOns.setBuIdForELAR(getOptionalCellContentNull(cellMap, "SA24", i, wb));

                    acct.setAddOns(addOns);

                    // Only accounts with add-ons set reach the list.
                    acctList.add(acct);
                    logger.debug("Account generated: {}", acct);
                } else {
                    logger.error("No account generated for row: {}", i);
                }

            }

            // Advances for both empty and filled rows.
            i++;
        }

        return true;
    }

    /**
     * Picks a currency for row i: the cell's value if the entry is used, else the entry's
     * configured default, else defaultValue. With USD passed in, as fillAccountTypeList does, the
     * result is never null.
     */
    private CurrCodeType getFATCACurrencyCodeDefaultOrNull(HashMap<String, ExcelConfigEntry> cellMap,
            String key,
            int i,
            Workbook wb,
            ArrayList<String> errors,
            CurrCodeType defaultValue) {

        CurrCodeType retVal = null;

        if (cellMap.containsKey(key)) {
            ExcelConfigEntry excelConfigEntry = cellMap.get(key);
            // An unused entry skips the cell but may still supply its configured default.
            if (excelConfigEntry.isUsed()) {
                retVal = fatca2Utils.getCellContentAsCurrencyCode(excelConfigEntry, i, wb, errors);
            }
            
            // A configured default is turned into the enum with CurrCodeType.fromValue.
            if (Objects.isNull(retVal) && excelConfigEntry.getDefaultValue().isPresent()) {
                retVal = CurrCodeType.fromValue(excelConfigEntry.getDefaultValue().get());
            }
            
        }

        // Also covers a key missing from cellMap.
        if (Objects.isNull(retVal)) {
            retVal = defaultValue;
        }

        return retVal;
    }

    /**
     * Builds the dossier header from General fields. Returns null unless request number (SE04) and
     * FI number (SE05) are both non-null. Attaches an update block only when SE07 is filled.
     */
    private SEIDossierType loadDossierType(ArrayList<String> errors,
            Workbook wb,
            HashMap<String, ExcelConfigEntry> cellMap) {

        ObjectFactory oFac = new ObjectFactory();

        String dossierNumber = (cellMap.containsKey("SE01") ? getCellContentOrDefault(cellMap.get("SE01"), wb) : null);

        // The year must survive cleanNumber and parseInt; otherwise the exception reaches
        // importExcel's catch and the import stops with an error message.
        int iYear = (cellMap.containsKey("SE02") ? Integer.parseInt(cleanNumber(getCellContentOrDefault(cellMap.get("SE02"), wb))) : 0);

        String dossierRequestNo = (cellMap.containsKey("SE04") ? getCellContentOrDefault(cellMap.get("SE04"), wb) : null);

        String dossierFINumber = (cellMap.containsKey("SE05") ? getCellContentOrDefault(cellMap.get("SE05"), wb) : null);

        String dossierSerialNo = (cellMap.containsKey("SE06") ? getCellContentOrDefault(cellMap.get("SE06"), wb) : null);

        String dossierComment = (cellMap.containsKey("SE12") ? getCellContentOrDefault(cellMap.get("SE12"), wb) : null);

        // Dossier Update Type 
        //(optional) -> all elements must be present!
        String updateSerNo = cellMap.containsKey("SE07") ? getOptionalCellContent(cellMap.get("SE07"), wb) : null;

        YesNoType isSeiXmlUpdate = cellMap.containsKey("SE08") ? getYesNo(getCellContentOrDefault(cellMap.get("SE08"), wb), YesNoType.NO)
                : null;

        YesNoType isPdfUpdate = cellMap.containsKey("SE09") ? getYesNo(
                getCellContentOrDefault(cellMap.get("SE09"), wb), YesNoType.NO) : null;

        String pdfUpdateDetail = cellMap.containsKey("SE10") ? getOptionalCellContent(cellMap.get("SE10"), wb) : null;

        YesNoType isFatcaXmlUpdate = cellMap.containsKey("SE11") ? getYesNo(getCellContentOrDefault(cellMap.get("SE11"), wb),
                YesNoType.NO) : null;

        SEIDossierUpdateType dossierUpdate = null;

        // All update fields are read anyway, but the block exists only when an update serial
        // number is given.
        if (updateSerNo != null) {
            dossierUpdate = helper.generateSEIDossierUpdateType(
                    isFatcaXmlUpdate,
                    isPdfUpdate,
                    pdfUpdateDetail,
                    updateSerNo,
                    isSeiXmlUpdate);
        }

        // Dossier number, serial number and comment may be null; only these two are required.
        if (noneIsNull(dossierRequestNo, dossierFINumber)) {
            return helper.generateSEIDossier(
                    oFac,
                    dossierNumber,
                    iYear,
                    dossierRequestNo,
                    dossierFINumber,
                    dossierSerialNo,
                    dossierComment,
                    dossierUpdate);
        }

        return null;

    }

    /**
     * Converts text to YesNoType with EnumCodes.fromValueOrNull. defaultVal is returned only when
     * that call throws; otherwise its result replaces the default.
     */
    private YesNoType getYesNo(String t, YesNoType defaultVal) {
        YesNoType retVal = defaultVal;
        try {
            retVal = EnumCodes.fromValueOrNull(YesNoType.class, t);
        } catch (Exception e) {
            logger.error("Error Converting YesNoType: {}", t, e);
        }
        return retVal;
    }

    /**
     * Identifies this importer as "SEI" through the ExcelImporter interface.
     */
    @Override
    public String getDocumentType() {
        return "SEI";
    }

    /**
     * Builds the archive package: folder elarPath/ELAR_REPORT_<elarFileName> holding a CSV index
     * and copies of each package's SEI XML, FATCA XML and PDF, then zips it to
     * elarPath/ELAR_REPORT_<elarFileName>.zip. Always returns true; failures are only logged,
     * apart from copy problems Utils.copyFile puts into errors.
     */
    public boolean writeELARSummary(
            String elarPath,
            String elarFileName,
            List<InformationPackage> infoPackages,
            String legalEntity,
            String country,
            String authority,
            String docType,
            String docSubType,
            String taxYear,
            String reportSubDate,
            String dataOwner,
            String prodFileDate,
            String deliveryID,
            String appName,
            String planNumber,
            ArrayList<String> errors) {

        // iDel counts records across all packages; iDoc stays 1 here, so every record shares the
        // same DeliveryId.
        int iDel = 1;
        int iDoc = 1;

        // The working folder is created first so the CSV and copied files have a place to go.
        String tmpElarPath = elarPath + File.separator + "ELAR_REPORT_" + elarFileName;

        Utils.generateDir(tmpElarPath);

        String csvFile = tmpElarPath + File.separator + "ELAR_REPORT_" + elarFileName + ".csv";

        // RFC4180 quoting with ';' as delimiter; the header line holds the coded column names.
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(csvFile));
                CSVPrinter csvPrinter = new CSVPrinter(writer, CSVFormat.RFC4180.withHeader(
                    "Filename",
                    "BU_11O12000",
                    "DYN00624",
                    "DYN00625",
                    "DYN00626",
                    "DYN00627",
                    "DYN00628",
                    "TCHJHR02",
                    "TCHDATE8",
                    "DYN00629",
                    "DYN00630",
                    "TCHDATE9",
                    "DYN00631",
                    "DYN00632",
                    "VARNAMAW",
                    "VARNAMAX",
                    "DYN00411",
                    "DYN00921",
                    "DYN00922",
                    "DYN00827",
                    "DYN00695",
                    "DYN00923",
                    "DYN00927").withDelimiter(';'))) {

            // A second, readable header row follows the coded one, so the CSV starts with two
            // header lines.
            csvPrinter.printRecord(
                    "Filename",
                    "BU",
                    "LegalEntity",
                    "Country",
                    "Authority",
                    "DocumentType",
                    "DocumentSubType",
                    "TaxYear",
                    "ReportSubmissionDate",
                    "InfoField",
                    "DataOwner",
                    "ProductionFileDate",
                    "DeliveryId",
                    "DocumentId",
                    "ApplicationName",
                    "FileName",
                    "ArchiveplanNumber",
                    "LineOfBusiness",
                    "RecordNature",
                    "ChannelICTO",
                    "DeliveryICTO",
                    "ContentName",
                    "HashValue");

            // Each package yields three records, for its SEI XML, FATCA XML and PDF, in that
            // order.
            for (InformationPackage iP : infoPackages) {
                // A failure in one package is logged and the loop moves on; records already
                // printed for it stay in the file.
                try {
                    String info = iP.getInfo();
                    String bu = iP.getBuID();

                    // DocumentId appends the running iDel to the DeliveryId, so the first
                    // package's records use iDel 1, 2 and 3 and the next package's 4, 5 and 6.
                    csvPrinter.printRecord(
                            Paths.get(iP.getSeiXML()).getFileName(),
                            bu,
                            legalEntity,
                            country,
                            authority,
                            docType,
                            docSubType,
                            taxYear,
                            reportSubDate,
                            info,
                            dataOwner,
                            prodFileDate,
                            deliveryID + Utils.getNumberAsStringWithLeadingZeros(iDoc, 4),
                            deliveryID + Utils.getNumberAsStringWithLeadingZeros(iDoc, 4) + "-" + Utils.getNumberAsStringWithLeadingZeros(iDel++, 5),
                            appName,
                            Paths.get(iP.getSeiXML()).getFileName(),
                            planNumber,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "");
                    // Same columns as the SEI record, but naming the FATCA XML and taking the next
                    // iDel.
                    csvPrinter.printRecord(
                            Paths.get(iP.getFatcaXML()).getFileName(),
                            bu,
                            legalEntity,
                            country,
                            authority,
                            docType,
                            docSubType,
                            taxYear,
                            reportSubDate,
                            info,
                            dataOwner,
                            prodFileDate,
                            deliveryID + Utils.getNumberAsStringWithLeadingZeros(iDoc, 4),
                            deliveryID + Utils.getNumberAsStringWithLeadingZeros(iDoc, 4) + "-" + Utils.getNumberAsStringWithLeadingZeros(iDel++, 5),
                            appName,
                            Paths.get(iP.getFatcaXML()).getFileName(),
                            planNumber,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "");

                    // The PDF record takes the third iDel for this package.
                    csvPrinter.printRecord(
                            Paths.get(iP.getPdfDoc()).getFileName(),
                            bu,
                            legalEntity,
                            country,
                            authority,
                            docType,
                            docSubType,
                            taxYear,
                            reportSubDate,
                            info,
                            dataOwner,
                            prodFileDate,
                            deliveryID + Utils.getNumberAsStringWithLeadingZeros(iDoc, 4),
                            deliveryID + Utils.getNumberAsStringWithLeadingZeros(iDoc, 4) + "-" + Utils.getNumberAsStringWithLeadingZeros(iDel++, 5),
                            appName,
                            Paths.get(iP.getPdfDoc()).getFileName(),
                            planNumber,
                            "",
                            "",
                            "",
                            "",
                            "",
                            "");

                    // Copies go into the working folder so the zip contains the files the CSV
                    // names.
                    Utils.copyFile(Paths.get(iP.getSeiXML()), Paths.get(tmpElarPath), true, errors);
                    Utils.copyFile(Paths.get(iP.getFatcaXML()), Paths.get(tmpElarPath), true, errors);
                    Utils.copyFile(Paths.get(iP.getPdfDoc()), Paths.get(tmpElarPath), true, errors);

                } catch (Exception itemEx) {
                    // Logged with the CSV path, not the package that failed.
                    logger.error("Error writing ELAR file: {}", csvFile, itemEx);
                }

            }

            // flush the records
            csvPrinter.flush();

        } catch (Exception ex) {
            // A failure opening or writing the CSV is logged, yet zipping below still runs.
            logger.error("Error writing ELAR file: {}", csvFile, ex);
        }

        // export elar structure as zip
        try {
            // Zips the whole working folder, CSV and copies, even if parts of the steps above
            // failed.
            ZipUtil.pack(new File(tmpElarPath), new File(elarPath + File.separator + "ELAR_REPORT_" + elarFileName + ".zip"));
        } catch (Exception ex) {
            logger.error("Cannot zip elar file.", ex);
        }

        // true is returned regardless of what went wrong above.
        return true;
    }
}
