/*
 * Turns a CRS spreadsheet into a CRSOECD object, guided by a cell configuration that is loaded on
 * each import. importExcel passes type 4 to loadCrsOecdFile. That method indexes the configured
 * cells of the General, Individuals_List and Organisations_List sections by field ID, opens the
 * workbook, and builds the version and MessageSpec from fixed General cells. It then walks both
 * list sheets row by row, turning each filled row into one account report filed under its
 * reporting FI. The reporting FI is either a single one read once from General, or one per row
 * merged with an equal one already seen. Each FI then becomes one CrsBody, and problems are
 * collected as text in the caller's errors list instead of being thrown.
 */
package ch.section11.tr.crs;

import ch.section11.annotations.Migrated;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.xlsm.BaseXLSMUtils;
import ch.section11.tr.xlsm.ExcelImporter;
import ch.section11.tr.xml.XMLUtils;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the ExcelImporter contract for CRS workbooks. It reuses inherited cell readers such
 * as getCellContent, isRowEmpty, generateTinList, getCountryCodeType and getCurrCodeType. It also
 * relies on the configuration state that loadXLMSConfigFile prepares and on the O_START_ROW and
 * I_START_ROW defaults.
 */
public class CrsExtendedXlsmUtil extends CrsXlsmUtils implements ExcelImporter<CRSOECD> {
    /**
     * Used for row-by-row debug traces and for values that fail enum conversion. Several of those
     * failures are only logged and leave the field null without adding anything to errors.
     */
    final static Logger logger = LoggerFactory.getLogger(CrsExtendedXlsmUtil.class);

    /**
     * Builds the schema objects (addresses, names, parties, payments, reports, message spec) from
     * raw cell strings. It also decides, through equalReportingFIs, whether two reporting FIs
     * count as the same one when FI data is read per row.
     */
    private CrsUtils crsUtils = new CrsUtils();

    /**
     * Builds the whole CRSOECD payload from one workbook. It never returns null: on any failure it
     * returns whatever was built so far, which may be an empty object, and problems go into errors
     * as readable messages. Only an exception escaping the config loader, or a null errors list,
     * leaves this method by throwing.
     */
    private CRSOECD loadCrsOecdFile(File excelPayload, ArrayList<String> errors, String password, File excelConfigFile, String excelConfigSheet) {
        logger.debug("entering loadCrsOecdFile");
        // importExcel replaces a null list before calling here, so this guard only fires for other
        // callers within the class hierarchy.
        if (Objects.isNull(errors)) {
            throw new IllegalArgumentException("Parameter errors cannot be null");
        }
        // Runs before the payload file is checked, so the configuration it reads is available to
        // the data and sheetList lookups below. Configuration problems are therefore recorded even
        // when the workbook itself turns out to be missing.
        loadXLMSConfigFile(excelConfigFile, excelConfigSheet, errors);
        ObjectFactory oFac = new ObjectFactory();
        // Created up front so every return path, including the early ones, hands back a non-null
        // object.
        CRSOECD payload = oFac.createCRSOECD();
        // A null, missing or unreadable file is only logged. Nothing is added to errors, so the
        // caller receives an empty payload and an errors list holding at most configuration
        // messages.
        if (!Objects.isNull(excelPayload) && excelPayload.exists() && excelPayload.canRead()) {
            logger.debug("loading data from file: " + excelPayload.getPath());
            try {
                // The three maps index the configured cells of each section by field ID, for
                // example "AC01" or "FI01". The readers below look up fields by these IDs and skip
                // any field whose ID is absent.
                HashMap<String, ExcelConfigEntry> generalCellMap = new HashMap<>();
                HashMap<String, ExcelConfigEntry> indiCellMap = new HashMap<>();
                HashMap<String, ExcelConfigEntry> orgaCellMap = new HashMap<>();

                // HashMap.put keeps the last entry when a field ID occurs twice in the same
                // section, so a duplicated ID in the configuration silently replaces the earlier
                // cell position.
                for (ExcelConfigEntry excelConfigEntry : data.get("General")) {
                    generalCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
                }
                for (ExcelConfigEntry excelConfigEntry : data.get("Individuals_List")) {
                    indiCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
                }
                for (ExcelConfigEntry excelConfigEntry : data.get("Organisations_List")) {
                    orgaCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
                }
                Workbook wb;
                // The input stream is closed as soon as the workbook has been created; the
                // workbook itself is closed by the try-with-resources block that follows.
                try (FileInputStream fis = new FileInputStream(excelPayload)) {
                    // A null or empty password opens the file without decryption; any other value
                    // is handed to WorkbookFactory to decrypt a protected workbook.
                    if (Objects.isNull(password) || password.isEmpty()) {
                        wb = WorkbookFactory.create(fis);
                    } else {
                        wb = WorkbookFactory.create(fis, password);
                    }
                }
                // Closing the workbook here also covers the early return after the sheet check, so
                // no path leaves it open.
                try (wb) {
                if (Objects.nonNull(wb)) {
                    // Snapshot of the list size so the check below counts only errors added by the
                    // sheet test, not earlier configuration errors.
                    int errCnt = errors.size();

                    // Check if worksheets defined in configuration exist in file
                    sheetList.forEach((sheetName) -> {
                        Sheet sheet = wb.getSheet(sheetName);
                        if (Objects.isNull(sheet)) {
                            errors.add("Sheet: " + sheetName + " does not exists in excel file: " + excelPayload.getName() + " but used in configuration.");
                        }
                    });
                    // If any configured sheet is missing, nothing else is read. The payload goes
                    // back without version, MessageSpec or bodies.
                    if (errors.size() > errCnt) {
                        return payload;
                    }
                    // Falls back to version 1.0 when the General configuration has no V01 cell.
                    String crsVersion = "1.0";
                    if (generalCellMap.containsKey("V01")) {
                        crsVersion = getCellContent(generalCellMap.get("V01"), wb);
                    }
                    // Only the exact texts 1.0 and 2.0 are accepted. Anything else, for example
                    // "1.5", an empty cell or a null read, adds an error and is replaced by 2.0,
                    // so reading continues with a valid version.
                    if (!"1.0".equalsIgnoreCase(crsVersion) && !"2.0".equals(crsVersion)) {
                        errors.add("CRS version " + crsVersion + " not supported! Version set to: " + "2.0");
                        logger.debug("Detected unknown CRS version: " + crsVersion);
                        crsVersion = "2.0";
                    }

                    // Read once here because it is copied into the DocSpec of every account report
                    // and of every reporting FI built below, not only into the MessageSpec.
                    String correctedMessageRefID = null;
                    if (generalCellMap.containsKey("MS09")) {
                        correctedMessageRefID = getCellContent(generalCellMap.get("MS09"), wb);
                    }

                    String type = null;
                    if (generalCellMap.containsKey("V02")) {
                        type = getCellContent(generalCellMap.get("V02"), wb);
                    }
                    // A type that fromValue rejects adds one error and leaves docType null.
                    // Reading goes on, so every DocSpec built later carries a null DocTypeIndic.
                    OECDDocTypeIndicEnumType docType = null;
                    try {
                        docType = OECDDocTypeIndicEnumType.fromValue(type);
                    } catch (Exception e) {
                        logger.error("Invalid document type: " + type);
                        errors.add("Invalid document type found in sheet General");
                    }

                    payload.setVersion(crsVersion);

                    // Built from fixed cells of the General section; createMessageSpec reads MS09
                    // again on its own for the MessageSpec.
                    MessageSpecType messageSpec = createMessageSpec(errors, wb, generalCellMap);
                    payload.setMessageSpec(messageSpec);

                    // isMultiLineFI and singleReportingFI are passed unchanged to both sheet
                    // readers and decide where each account report's FI comes from.
                    boolean isMultiLineFI = false;
                    CorrectableOrganisationPartyType singleReportingFI = null;

                    // Groups account reports by their reporting FI. HashMultimap stores no
                    // duplicate key-value pair, so a report equal to one already stored under the
                    // same FI is not kept twice.
                    SetMultimap<CorrectableOrganisationPartyType, CorrectableAccountReportType> accountReportsData = HashMultimap.create();

                    // A configured FI01 cell in General means one reporting FI is read once for
                    // the whole file. Without it, FI fields are read from each data row of the
                    // list sheets.
                    if (generalCellMap.containsKey("FI01")) { // Detect if FI info per row.
                        singleReportingFI = createReportingFI(errors, wb, generalCellMap, correctedMessageRefID, docType);
                    } else {
                        isMultiLineFI = true;
                    }
                    // Organisations are read before individuals, and both fill the same multimap.
                    // In per-row mode, an individual's FI can therefore merge with an FI first
                    // seen on the organisation sheet.
                    fillOrganisationsCorrectableAccountReportType(wb, docType, correctedMessageRefID, errors, isMultiLineFI, singleReportingFI, accountReportsData, orgaCellMap);
                    fillIndividualsCorrectableAccountReportType(wb, docType, correctedMessageRefID, errors, isMultiLineFI, singleReportingFI, accountReportsData, indiCellMap);

                    // Each distinct FI key becomes one CrsBody with exactly one ReportingGroup.
                    // For example, three reports under FI A and one under FI B give two bodies
                    // holding three and one reports. Body order follows the hash-based key set,
                    // not the row order.
                    Set<CorrectableOrganisationPartyType> repFIsSet = accountReportsData.keySet();
                    for (CorrectableOrganisationPartyType correctableOrganisationPartyType : repFIsSet) {
                        CrsBodyType crsBody = oFac.createCrsBodyType();
                        crsBody.setReportingFI(correctableOrganisationPartyType);
                        CrsBodyType.ReportingGroup group = oFac.createCrsBodyTypeReportingGroup();
                        group.getAccountReport().addAll(accountReportsData.get(correctableOrganisationPartyType));
                        crsBody.getReportingGroup().add(group);
                        payload.getCrsBody().add(crsBody);
                    }
                }
                }
            } catch (Exception e) {
                // Any exception from opening or reading ends the import at that point. The message
                // holds the file path and the exception text, and the partly filled payload is
                // still returned below.
                logger.error("Error reading xlsm file: " + excelPayload.getPath(), e);
                errors.add("Unexpected Error occured in file: " + excelPayload.getPath() + "\n" + e);
            }
        } else {
            logger.error("Given xlsm file was null, does not exists or cannot be read.");
        }
        // Reached on success, after a caught exception and after the unreadable-file branch; the
        // early return on missing sheets leaves from inside the block.
        return payload;
    }

    /**
     * Reads Organisations_List row by row into account reports with an organisation as holder and
     * adds them to accountReportsData. A row may be followed by extra rows that carry only further
     * controlling persons for the same account; those rows are consumed here and never become
     * reports of their own. The boolean result only tells whether the sheet exists, and
     * loadCrsOecdFile does not use it.
     */
    @Migrated
    private boolean fillOrganisationsCorrectableAccountReportType(Workbook wb,
                                                                  OECDDocTypeIndicEnumType docType,
                                                                  String correctedMessageRefID, ArrayList<String> errors, boolean isMultiLineFI,
                                                                  CorrectableOrganisationPartyType singleReportingFI,
                                                                  SetMultimap<CorrectableOrganisationPartyType, CorrectableAccountReportType> accountReportsData,
                                                                  HashMap<String, ExcelConfigEntry> cellMap) {
        ObjectFactory oFac = new ObjectFactory();
        Sheet sheetOrg = wb.getSheet("Organisations_List");

        // Allow the config file to override the default starting row
        int i = O_START_ROW;
        // The configured row of OR05 is one-based while the row index used for reading is
        // zero-based. A configured row 5 therefore starts reading at index 4, and without OR05 the
        // inherited O_START_ROW applies.
        if (cellMap.containsKey("OR05") && !Objects.isNull(cellMap.get("OR05"))) {
            i = cellMap.get("OR05").getRow() - 1;
        }

        // Checked only after the start row is set; a missing sheet adds no error here, because the
        // sheet check in loadCrsOecdFile already reports configured sheets that are absent.
        if (Objects.isNull(sheetOrg)) {
            return false;
        }

        // Reading stops at the last physical row or after five empty rows in a row, whichever
        // comes first. Data after a gap of five or more blank rows is never read, while a gap of
        // four is skipped.
        int lastRow = sheetOrg.getLastRowNum();
        int emptyRows = 0;
        while (i <= lastRow && emptyRows < 5) {
            logger.debug("reading row: " + i + " of sheet " + "Organisations_List");
            // getRow can return null for rows that were never written; the inherited isRowEmpty
            // receives that value as is.
            if (!isRowEmpty(sheetOrg.getRow(i))) {
                // Any filled row resets the counter, so only consecutive blank rows count toward
                // the limit of five.
                emptyRows = 0;

                // Every value on a row follows one pattern: it is read only when its field ID is
                // configured, otherwise it keeps its default (null here, FALSE for the flags, an
                // empty string for DocRefId).
                String accountNumber = null;
                if (cellMap.containsKey("AC01")) {
                    accountNumber = getCellContent(cellMap.get("AC01"), i, wb);
                }

                String acctNumType = null;
                if (cellMap.containsKey("AC02")) {
                    acctNumType = getCellContent(cellMap.get("AC02"), i, wb);
                }

                AcctNumberTypeEnumType accNumberTypeT = null;
                // An unknown or missing account number type is only logged, adds nothing to errors
                // and leaves the type null on the report.
                try {
                    accNumberTypeT = AcctNumberTypeEnumType.fromDescription(acctNumType);
                } catch (Exception e2) {
                    logger.error("No valid account number type:" + acctNumType);
                }

                // The three account flags default to FALSE, not null, when their columns are not
                // configured.
                Boolean isAccClosed = Boolean.FALSE;
                if (cellMap.containsKey("AC03")) {
                    isAccClosed = getCellContentAsBoolean(cellMap.get("AC03"), i, wb, errors);
                }
                Boolean isAccDormant = Boolean.FALSE;
                if (cellMap.containsKey("AC04")) {
                    isAccDormant = getCellContentAsBoolean(cellMap.get("AC04"), i, wb, errors);
                }
                Boolean isAccUndocumented = Boolean.FALSE;
                if (cellMap.containsKey("AC05")) {
                    isAccUndocumented = getCellContentAsBoolean(cellMap.get("AC05"), i, wb, errors);
                }

                BigDecimal accBal = null;
                if (cellMap.containsKey("AC06")) {
                    accBal = getCellContentAsBigDecimal(cellMap.get("AC06"), i, wb, errors);
                }
                CurrCodeType currencyCode = null;
                if (cellMap.containsKey("AC07")) {
                    currencyCode = getCellContentAsCurrencyCode(cellMap.get("AC07"), i, wb, errors);
                }
                // The balance object is always created, even when both amount and currency are
                // null, and it is always passed to the report.
                MonAmntType accountBalance = oFac.createMonAmntType();
                accountBalance.setCurrCode(currencyCode);
                accountBalance.setValue(accBal);

                // Payments default to the balance currency when their own currency cell yields
                // nothing.
                ArrayList<PaymentType> paymentsList = getPaymentsList(wb, cellMap, i, errors, currencyCode);

                DocSpecType docSpec = oFac.createDocSpecType();
                String corrDocRefID = null;
                if (cellMap.containsKey("AC09")) {
                    corrDocRefID = getCellContent(cellMap.get("AC09"), i, wb);
                }
                // The correction references are passed through convertZeroLengthToNull, while
                // DocRefId below is set exactly as read.
                docSpec.setCorrDocRefId(CrsUtils.convertZeroLengthToNull(corrDocRefID));
                docSpec.setCorrMessageRefId(CrsUtils.convertZeroLengthToNull(correctedMessageRefID));

                // Defaults to an empty string rather than null when AC08 is not configured.
                String docRefID = "";
                if (cellMap.containsKey("AC08")) {
                    docRefID = getCellContent(cellMap.get("AC08"), i, wb);
                }
                docSpec.setDocRefId(docRefID);
                docSpec.setDocTypeIndic(docType);

                List<CountryCodeType> resCountryCodeList = null;

                if (cellMap.containsKey("OR01")) {
                    resCountryCodeList = getCellContentAsCountryCodeList(cellMap.get("OR01"), i, wb, errors);
                }
                String name = null;
                if (cellMap.containsKey("OR05")) {
                    name = getCellContent(cellMap.get("OR05"), i, wb);
                }
                // When OR06 is not configured an empty string, not null, is passed to
                // fromDescription; a failing lookup is only logged and leaves the name type null.
                String nameType = null;
                if (cellMap.containsKey("OR06")) {
                    nameType = getCellContent(cellMap.get("OR06"), i, wb);
                } else {
                    nameType = "";
                }
                OECDNameTypeEnumType nameTypeT = null;
                try {
                    nameTypeT = OECDNameTypeEnumType.fromDescription(nameType);
                } catch (Exception e) {
                    logger.error("No valid OECDNameTypeEnumType: " + nameType);
                }

                String accountHolderType = null;
                if (cellMap.containsKey("OR07")) {
                    accountHolderType = getCellContent(cellMap.get("OR07"), i, wb);
                }
                CrsAcctHolderTypeEnumType acctHolderTypeT = null;
                try {
                    // Looked up by value, unlike the account number and name types, which are
                    // looked up by description.
                    acctHolderTypeT = CrsAcctHolderTypeEnumType.fromValue(accountHolderType);
                } catch (Exception e ) {
                    logger.error("No valid CrsAcctHolderTypeEnumType: " + accountHolderType);
                }

                List<String> inValueList = null;
                if (cellMap.containsKey("OR02")) {
                    inValueList = getCellContentAsList(cellMap.get("OR02"), i, wb, errors);
                }
                List<CountryCodeType> inIssuerList = null;
                if (cellMap.containsKey("OR03")) {
                    inIssuerList = getCellContentAsCountryCodeList(cellMap.get("OR03"), i, wb, errors);
                }
                List<String> inTypeList = null;
                if (cellMap.containsKey("OR04")) {
                    inTypeList = getCellContentAsList(cellMap.get("OR04"), i, wb, errors);
                }
                // Combines the three parallel lists from OR02, OR03 and OR04 into organisation
                // identifiers; generateTinList and this helper both take the errors list for
                // mismatches they report.
                List<OrganisationINType> inList = generateOrganisationINList(inValueList, inIssuerList, inTypeList, errors);

                String accCity = null;
                if (cellMap.containsKey("OR09")) {
                    accCity = getCellContent(cellMap.get("OR09"), i, wb);
                }
                String accDistrictName = null;
                if (cellMap.containsKey("OR10")) {
                    accDistrictName = getCellContent(cellMap.get("OR10"), i, wb);
                }

                String accPoBox = null;
                if (cellMap.containsKey("OR11")) {
                    accPoBox = getCellContent(cellMap.get("OR11"), i, wb);
                }
                String accStreet = null;
                if (cellMap.containsKey("OR12")) {
                    accStreet = getCellContent(cellMap.get("OR12"), i, wb);
                }
                String accBuildingIdentifier = null;
                if (cellMap.containsKey("OR13")) {
                    accBuildingIdentifier = getCellContent(cellMap.get("OR13"), i, wb);
                }
                String accSuiteIdentifier = null;
                if (cellMap.containsKey("OR14")) {
                    accSuiteIdentifier = getCellContent(cellMap.get("OR14"), i, wb);
                }
                String accFloorIdentifier = null;
                if (cellMap.containsKey("OR15")) {
                    accFloorIdentifier = getCellContent(cellMap.get("OR15"), i, wb);
                }
                CountryCodeType accAddressCountryCd = null;
                if (cellMap.containsKey("OR16")) {
                    accAddressCountryCd = getCellContentAsCountryCode(cellMap.get("OR16"), i, wb, errors);
                }
                String accCountrySubentity = null;
                if (cellMap.containsKey("OR17")) {
                    accCountrySubentity = getCellContent(cellMap.get("OR17"), i, wb);
                }
                String accPostCode = null;
                if (cellMap.containsKey("OR18")) {
                    accPostCode = getCellContent(cellMap.get("OR18"), i, wb);
                }
                String accFreeAddress = null;
                if (cellMap.containsKey("OR19")) {
                    accFreeAddress = getCellContent(cellMap.get("OR19"), i, wb);
                }

                // The fixed address is always built from the nine parts and handed over together
                // with the free-text address and the country code.
                AddressFixType accFixAddress = crsUtils.generateFixAddressType(accStreet, accPoBox, accPostCode, accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity, accDistrictName);

                // Always null here, so no legal address type is set on the organisation.
                OECDLegalAddressTypeEnumType addrType = null;

                OrganisationPartyType organisationT = crsUtils.generateOrganisationPartyType(resCountryCodeList, name, nameTypeT, inList, accAddressCountryCd, accFixAddress, accFreeAddress, addrType);

                List<ControllingPersonType> controllingPersonList = new ArrayList<>();
                // The first controlling person comes from the holder's own row;
                // getControllingPersonType returns null when the row has none or only an
                // incomplete one.
                ControllingPersonType cp = getControllingPersonType(wb, cellMap, i, errors);
                if (!Objects.isNull(cp)) {
                    controllingPersonList.add(cp);
                }

                // aCP counts the rows this account uses. For example, with the holder on index 10,
                // CP00 filled on 11 and 12 and empty on 13, persons are read from 11 and 12, aCP
                // ends at 3 and the next account starts at 13. Without a CP00 column, aCP stays 1.
                int aCP = 1;
                if (cellMap.containsKey("CP00")) {
                    while (hasAdditionalCP(wb, cellMap, i + aCP)) {
                        cp = getControllingPersonType(wb, cellMap, i + aCP, errors);
                        if (!Objects.isNull(cp)) {
                            controllingPersonList.add(cp);
                        }
                        aCP++;
                    }
                }

                // The organisation goes into the holder slot, the person slot is null, and the
                // controlling persons and holder type are attached.
                CorrectableAccountReportType accountReport = crsUtils.generateCorrectableAccountReportType(accountBalance, accountNumber, docSpec, controllingPersonList, paymentsList, null, organisationT, acctHolderTypeT, accNumberTypeT, isAccClosed, isAccDormant, isAccUndocumented);

                // AC11 to AC13 are used only when their configured field name matches the keyword,
                // so a reused ID with a different meaning is ignored instead of read as these
                // values.
                ExcelConfigEntry uyPreexisting = uyEntry(cellMap, "AC11", "preexisting");
                ExcelConfigEntry uyTopBalance = uyEntry(cellMap, "AC12", "top");
                ExcelConfigEntry uyAverage = uyEntry(cellMap, "AC13", "average");


                // A null here means the column is not configured or not matched, which differs
                // from an explicit FALSE read from the cell.
                Boolean isPreexisting = Objects.nonNull(uyPreexisting) ? getCellContentAsBoolean(uyPreexisting, i, wb, errors) : null;
                Boolean isTopAccount = Objects.nonNull(uyTopBalance) ? getCellContentAsBoolean(uyTopBalance, i, wb, errors) : null;
                BigDecimal accAvg = Objects.nonNull(uyAverage) ? getCellContentAsBigDecimal(uyAverage, i, wb, errors) : null;
                // The average amount reuses the balance currency; there is no separate currency
                // column for it.
                MonAmntType accountAverage = null;
                if(Objects.nonNull(accAvg)){
                    accountAverage = oFac.createMonAmntType();
                    accountAverage.setValue(accAvg);
                    accountAverage.setCurrCode(currencyCode);
                }
                // The two account flags are set only when the report has an account number object
                // to hold them; otherwise they are dropped without an error.
                if (Objects.nonNull(isPreexisting) && Objects.nonNull(accountReport) && Objects.nonNull(accountReport.getAccountNumber())) {
                    accountReport.getAccountNumber().setPreexistingAccount(isPreexisting);
                }
                if (Objects.nonNull(isTopAccount) && Objects.nonNull(accountReport) && Objects.nonNull(accountReport.getAccountNumber())) {
                    accountReport.getAccountNumber().setTopBalanceAccount(isTopAccount);
                }
                if (Objects.nonNull(accountAverage) && Objects.nonNull(accountReport)) {
                    accountReport.setAccountAverage(accountAverage);
                }

                // In single-FI mode every report shares the one FI object built from General, so
                // all reports land under one key.
                CorrectableOrganisationPartyType reportingFI = singleReportingFI;
                if (isMultiLineFI) {
                    reportingFI = createReportingFiFromRow(wb, cellMap, i, correctedMessageRefID, docType, errors);
                    Set<CorrectableOrganisationPartyType> keys = accountReportsData.keySet();
                    Iterator<CorrectableOrganisationPartyType> iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        CorrectableOrganisationPartyType existingRepFI = iterator.next();
                        // Swaps the freshly built FI for an equal one already used as a key, so
                        // rows that name the same FI end up in one group. The loop does not stop
                        // early; if several keys match, the last one visited wins.
                        if (crsUtils.equalReportingFIs(reportingFI, existingRepFI)) {
                            reportingFI = existingRepFI;
                        }
                    }
                }

                accountReportsData.put(reportingFI, accountReport);
                // Skips the holder row and any rows consumed for additional controlling persons.
                i += aCP;
            } else {
                logger.debug("skipped empty row");
                // Empty rows advance by exactly one and count toward the stop limit of five.
                ++i;
                ++emptyRows;
            }
        }

        return true;
    }

    /**
     * Reports whether the row at index i carries a mark in the CP00 column, meaning it holds
     * another controlling person for the account above it. The result is false whenever CP00 is
     * not configured or the cell reads as null or empty.
     */
    @Migrated
    private boolean hasAdditionalCP(Workbook wb,
                                    HashMap<String, ExcelConfigEntry> cellMap,
                                    int i) {
        boolean retVal = false;
        if (cellMap.containsKey("CP00")) {
            String addi = getCellContent(cellMap.get("CP00"), i, wb);
            retVal = Objects.nonNull(addi) && !addi.isEmpty();
        }
        return retVal;
    }

    /**
     * Reads Individuals_List row by row into account reports with a person as holder and adds them
     * to accountReportsData. It follows the same reading rules as the organisation sheet, but each
     * row is exactly one account with no controlling persons. The boolean result only tells
     * whether the sheet exists and is not used by the caller.
     */
    @Migrated
    private boolean fillIndividualsCorrectableAccountReportType(Workbook wb, OECDDocTypeIndicEnumType docType, String correctedMessageRefID, ArrayList<String> errors, boolean isMultiLineFI, CorrectableOrganisationPartyType singleReportingFI,
                                                                SetMultimap<CorrectableOrganisationPartyType, CorrectableAccountReportType> accountReportsData, HashMap<String, ExcelConfigEntry> cellMap) {
        ObjectFactory oFac = new ObjectFactory();
        Sheet sheetInd = wb.getSheet("Individuals_List");
        // Unlike the organisation reader, the missing-sheet check comes before the start row is
        // computed.
        if (Objects.isNull(sheetInd)) {
            return false;
        }

        // Allow the config file to override the default starting row
        int i = I_START_ROW;
        // Same one-based to zero-based conversion as on the organisation sheet, keyed here on
        // IN01: a configured row 8 starts reading at index 7.
        if (cellMap.containsKey("IN01") && !Objects.isNull(cellMap.get("IN01"))) {
            i = cellMap.get("IN01").getRow() - 1;
        }

        int lastRow = sheetInd.getLastRowNum();
        int emptyRows = 0;
        while (i <= lastRow && emptyRows < 5) {
            logger.debug("reading row: " + i + " of sheet " + "Individuals_List");
            // A filled row resets the empty counter; the row index itself advances at the end of
            // every iteration, whether the row was filled or empty.
            if (!isRowEmpty(sheetInd.getRow(i))) {
                emptyRows = 0;

                String accountNumber = null;
                if (cellMap.containsKey("AC01")) {
                    accountNumber = getCellContent(cellMap.get("AC01"), i, wb);
                }

                String acctNumType = null;
                if (cellMap.containsKey("AC02")) {

                    acctNumType = getCellContent(cellMap.get("AC02"), i, wb);
                }

                AcctNumberTypeEnumType accNumberTypeT = null;
                try {
                    accNumberTypeT = AcctNumberTypeEnumType.fromDescription(acctNumType);
                } catch (Exception e2) {
                    logger.error("No valid account number type:" + acctNumType);
                }

                Boolean isAccClosed = Boolean.FALSE;
                if (cellMap.containsKey("AC03")) {
                    isAccClosed = getCellContentAsBoolean(cellMap.get("AC03"), i, wb, errors);
                }
                Boolean isAccDormant = Boolean.FALSE;
                if (cellMap.containsKey("AC04")) {
                    isAccDormant = getCellContentAsBoolean(cellMap.get("AC04"), i, wb, errors);
                }
                Boolean isAccUndocumented = Boolean.FALSE;
                if (cellMap.containsKey("AC05")) {
                    isAccUndocumented = getCellContentAsBoolean(cellMap.get("AC05"), i, wb, errors);
                }

                BigDecimal accBal = null;
                if (cellMap.containsKey("AC06")) {
                    accBal = getCellContentAsBigDecimal(cellMap.get("AC06"), i, wb, errors);
                }
                CurrCodeType currencyCode = null;
                if (cellMap.containsKey("AC07")) {
                    currencyCode = getCellContentAsCurrencyCode(cellMap.get("AC07"), i, wb, errors);
                }
                MonAmntType accountBalance = oFac.createMonAmntType();
                accountBalance.setCurrCode(currencyCode);
                accountBalance.setValue(accBal);

                ArrayList<PaymentType> paymentsList = getPaymentsList(wb, cellMap, i, errors, currencyCode);

                DocSpecType docSpec = oFac.createDocSpecType();
                String corrDocRefID = null;
                if (cellMap.containsKey("AC09")) {
                    corrDocRefID = getCellContent(cellMap.get("AC09"), i, wb);
                }

                docSpec.setCorrDocRefId(CrsUtils.convertZeroLengthToNull(corrDocRefID));
                docSpec.setCorrMessageRefId(CrsUtils.convertZeroLengthToNull(correctedMessageRefID));

                String docRefID = "";
                if (cellMap.containsKey("AC08")) {
                    docRefID = getCellContent(cellMap.get("AC08"), i, wb);
                }
                docSpec.setDocRefId(docRefID);

                docSpec.setDocTypeIndic(docType);

                List<CountryCodeType> resCountryCodeList = null;
                if (cellMap.containsKey("IN01")) {
                    resCountryCodeList = getCellContentAsCountryCodeList(cellMap.get("IN01"), i, wb, errors);
                }

                List<String> tinList = null;
                if (cellMap.containsKey("IN02")) {
                    tinList = getCellContentAsList(cellMap.get("IN02"), i, wb, errors);
                }
                List<CountryCodeType> tinIssuerList = null;
                if (cellMap.containsKey("IN03")) {
                    tinIssuerList = getCellContentAsCountryCodeList(cellMap.get("IN03"), i, wb, errors);
                }
                List<TINType> accTinList = generateTinList(tinList, tinIssuerList, errors);

                // Without an IN04 column the name type defaults to the description of OECD_202, so
                // fromDescription below succeeds for the default.
                String nameType = OECDNameTypeEnumType.OECD_202.description();
                if (cellMap.containsKey("IN04")) {
                    nameType = getCellContent(cellMap.get("IN04"), i, wb);
                }

                String precidTitle = null;
                if (cellMap.containsKey("IN05")) {
                    precidTitle = getCellContent(cellMap.get("IN05"), i, wb);
                }
                String titleName = null;
                if (cellMap.containsKey("IN06")) {
                    titleName = getCellContent(cellMap.get("IN06"), i, wb);
                }
                String accFirstName = null;
                if (cellMap.containsKey("IN07")) {
                    accFirstName = getCellContent(cellMap.get("IN07"), i, wb);
                }
                String accMiddleName = null;
                if (cellMap.containsKey("IN08")) {
                    accMiddleName = getCellContent(cellMap.get("IN08"), i, wb);
                }
                String prefixName = null;
                if (cellMap.containsKey("IN09")) {
                    prefixName = getCellContent(cellMap.get("IN09"), i, wb);
                }
                String accLastName = null;
                if (cellMap.containsKey("IN10")) {
                    accLastName = getCellContent(cellMap.get("IN10"), i, wb);
                }
                String genIdentifierName = null;
                if (cellMap.containsKey("IN11")) {
                    genIdentifierName = getCellContent(cellMap.get("IN11"), i, wb);
                }
                String suffixName = null;
                if (cellMap.containsKey("IN12")) {
                    suffixName = getCellContent(cellMap.get("IN12"), i, wb);
                }
                String gnrlSffxName = null;
                if (cellMap.containsKey("IN13")) {
                    gnrlSffxName = getCellContent(cellMap.get("IN13"), i, wb);
                }

                NamePersonType nameT = null;
                OECDNameTypeEnumType nameTypeT = null;
                try {
                    // An unknown name type is only logged; the name is still built, with a null
                    // type.
                    nameTypeT = OECDNameTypeEnumType.fromDescription(nameType);
                } catch (Exception e ) {
                    logger.error("Not a vlid name type: " + nameType);
                }
                nameT = crsUtils.generateNamePersonType(accFirstName, gnrlSffxName, accLastName, prefixName, nameTypeT,
                        precidTitle, genIdentifierName, accMiddleName, suffixName, titleName);

                // Birth info stays null unless a non-empty birth date is found. The birth place
                // fields alone never produce birth info.
                PersonPartyType.BirthInfo birthInfo = null;
                String bDate = null;
                try {
                    if (cellMap.containsKey("IN30")) {
                        bDate = getCellContent(cellMap.get("IN30"), i, wb);
                    }
                    String bCity = null;
                    if (cellMap.containsKey("IN26")) {
                        bCity = getCellContent(cellMap.get("IN26"), i, wb);
                    }
                    String bCitySub = null;
                    if (cellMap.containsKey("IN27")) {
                        bCitySub = getCellContent(cellMap.get("IN27"), i, wb);
                    }
                    String bFrmrCtryNaem = null;
                    if (cellMap.containsKey("IN28")) {
                        bFrmrCtryNaem = getCellContent(cellMap.get("IN28"), i, wb);
                    }
                    CountryCodeType bCtryCd = null;
                    if (cellMap.containsKey("IN29")) {
                        bCtryCd = getCellContentAsCountryCode(cellMap.get("IN29"), i, wb, errors);
                    }
                    if (!Objects.isNull(bDate) && !bDate.isEmpty()) {
                        // Dates must match yyyy-MM-dd and are converted by XMLUtils.convertToYear
                        // with its last flag set to true.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        XMLGregorianCalendar birthDate = XMLUtils.convertToYear(bDate, df, true);

                        // A date that converts to null adds an error, yet birth info is still
                        // built with a null date and the other birth fields. The message shows the
                        // row index i as used for reading.
                        if (Objects.isNull(birthDate)) {
                            errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + bDate + "\" in row " + i + " of sheet " + "Individuals_List" + "\n");
                        }
                        birthInfo = crsUtils.generateBirthInfo(birthDate, bCity, bCitySub, bCtryCd, bFrmrCtryNaem);
                    }
                } catch (Exception e) {
                    // Any exception while reading or converting the birth fields adds an error and
                    // leaves birth info null; the rest of the row is still read.
                    errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + bDate + "\" in row " + i + " of sheet " + "Individuals_List" + "\n");
                    logger.error("Error parsing birth Date: \"" + bDate + "\" in row " + i + " of sheet " + "Individuals_List", e);
                }

                String accCity = null;
                if (cellMap.containsKey("IN15")) {
                    accCity = getCellContent(cellMap.get("IN15"), i, wb);
                }
                String accDistrictName = null;
                if (cellMap.containsKey("IN16")) {
                    accDistrictName = getCellContent(cellMap.get("IN16"), i, wb);
                }
                String accPoBox = null;
                if (cellMap.containsKey("IN17")) {
                    accPoBox = getCellContent(cellMap.get("IN17"), i, wb);
                }
                String accStreet = null;
                if (cellMap.containsKey("IN18")) {
                    accStreet = getCellContent(cellMap.get("IN18"), i, wb);
                }
                String accBuildingIdentifier = null;
                if (cellMap.containsKey("IN19")) {
                    accBuildingIdentifier = getCellContent(cellMap.get("IN19"), i, wb);
                }
                String accSuiteIdentifier = null;
                if (cellMap.containsKey("IN20")) {
                    accSuiteIdentifier = getCellContent(cellMap.get("IN20"), i, wb);
                }
                String accFloorIdentifier = null;
                if (cellMap.containsKey("IN21")) {
                    accFloorIdentifier = getCellContent(cellMap.get("IN21"), i, wb);
                }
                CountryCodeType accAddressCountryCd = null;
                if (cellMap.containsKey("IN22")) {
                    accAddressCountryCd = getCellContentAsCountryCode(cellMap.get("IN22"), i, wb, errors);
                }
                String accCountrySubentity = null;
                if (cellMap.containsKey("IN23")) {
                    accCountrySubentity = getCellContent(cellMap.get("IN23"), i, wb);
                }
                String accPostCode = null;
                if (cellMap.containsKey("IN24")) {
                    accPostCode = getCellContent(cellMap.get("IN24"), i, wb);
                }
                String accFreeAddress = null;
                if (cellMap.containsKey("IN25")) {
                    accFreeAddress = getCellContent(cellMap.get("IN25"), i, wb);
                }

                // The individual's address parts come from IN15 to IN25 and are combined exactly
                // as on the organisation sheet.
                AddressFixType accFixAddress = crsUtils.generateFixAddressType(accStreet, accPoBox, accPostCode, accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity, accDistrictName);

                OECDLegalAddressTypeEnumType addrType = null;

                // The person gets birth info, identifier list, both address forms, name and
                // residence countries; the two remaining arguments are passed as null.
                PersonPartyType personPartyT = crsUtils.generatePersonPartyType(birthInfo, accTinList, accFreeAddress, accFixAddress, accAddressCountryCd, nameT, resCountryCodeList, null, addrType);
                // The person goes into the holder slot. The organisation, controlling persons and
                // holder type are null because they apply only to organisation accounts.
                CorrectableAccountReportType accountReport = crsUtils.generateCorrectableAccountReportType(accountBalance, accountNumber, docSpec, null, paymentsList, personPartyT, null, null, accNumberTypeT, isAccClosed, isAccDormant, isAccUndocumented);
                // The same optional AC11 to AC13 handling as on the organisation sheet, with the
                // same keyword matching.
                ExcelConfigEntry uyPreexisting = uyEntry(cellMap, "AC11", "preexisting");
                ExcelConfigEntry uyTopBalance = uyEntry(cellMap, "AC12", "top");
                ExcelConfigEntry uyAverage = uyEntry(cellMap, "AC13", "average");


                Boolean isPreexisting = Objects.nonNull(uyPreexisting) ? getCellContentAsBoolean(uyPreexisting, i, wb, errors) : null;
                Boolean isTopAccount = Objects.nonNull(uyTopBalance) ? getCellContentAsBoolean(uyTopBalance, i, wb, errors) : null;
                BigDecimal accAvg = Objects.nonNull(uyAverage) ? getCellContentAsBigDecimal(uyAverage, i, wb, errors) : null;
                MonAmntType accountAverage = null;
                if(Objects.nonNull(accAvg)){
                    accountAverage = oFac.createMonAmntType();
                    accountAverage.setValue(accAvg);
                    accountAverage.setCurrCode(currencyCode);
                }
                if (Objects.nonNull(isPreexisting) && Objects.nonNull(accountReport) && Objects.nonNull(accountReport.getAccountNumber())) {
                    accountReport.getAccountNumber().setPreexistingAccount(isPreexisting);
                }
                if (Objects.nonNull(isTopAccount) && Objects.nonNull(accountReport) && Objects.nonNull(accountReport.getAccountNumber())) {
                    accountReport.getAccountNumber().setTopBalanceAccount(isTopAccount);
                }
                if (Objects.nonNull(accountAverage) && Objects.nonNull(accountReport)) {
                    accountReport.setAccountAverage(accountAverage);
                }

                // FI selection and merging work exactly as on the organisation sheet and share the
                // same multimap, so equal FIs from both sheets become one key.
                CorrectableOrganisationPartyType reportingFI = singleReportingFI;
                if (isMultiLineFI) {
                    reportingFI = createReportingFiFromRow(wb, cellMap, i, correctedMessageRefID, docType, errors);
                    Set<CorrectableOrganisationPartyType> keys = accountReportsData.keySet();
                    Iterator<CorrectableOrganisationPartyType> iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        CorrectableOrganisationPartyType existingRepFI = iterator.next();
                        if (crsUtils.equalReportingFIs(reportingFI, existingRepFI)) {
                            reportingFI = existingRepFI;
                        }
                    }
                }

                accountReportsData.put(reportingFI, accountReport);
            } else {
                logger.debug("skipped empty row");
                ++emptyRows;
            }
            // Every iteration moves on by one row, so rows that hold controlling persons only are
            // not skipped here as they are on the organisation sheet.
            ++i;
        }

        return true;
    }

    /**
     * Builds up to four payments for one row, in the fixed order 501, 502, 503, 504. Each amount
     * column is paired with the currency column that follows it. A payment is added only when its
     * amount reads as non-null, so a row without amounts yields an empty list, never null.
     */
    @Migrated
    private ArrayList<PaymentType> getPaymentsList(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int row, ArrayList<String> errors, CurrCodeType defaultCurr) {
        ArrayList<PaymentType> paymentsList = new ArrayList<>();
        BigDecimal amount501 = null;
        if (cellMap.containsKey("PA01")) {
            amount501 = getCellContentAsBigDecimal(cellMap.get("PA01"), row, wb, errors);
        }
        // A missing amount skips the whole payment, even when its currency cell is filled.
        if (!Objects.isNull(amount501)) {
            CurrCodeType pay501Cur = null;
            if (cellMap.containsKey("PA02")) {
                pay501Cur = getCellContentAsCurrencyCode(cellMap.get("PA02"), row, wb, errors);
            }
            // Falls back to the account balance currency. For example, PA01 holding 100 with no
            // usable PA02 gives a 501 payment of 100 in the AC07 currency.
            if (Objects.isNull(pay501Cur)) {
                pay501Cur = defaultCurr;
            }
            // The CRS type comes from the pair position, not from the sheet: PA01 and PA02 always
            // produce 501, PA03 and PA04 502, and so on.
            PaymentType pay501 = crsUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_501, amount501, pay501Cur);
            paymentsList.add(pay501);
        }

        BigDecimal amount502 = null;
        if (cellMap.containsKey("PA03")) {
            amount502 = getCellContentAsBigDecimal(cellMap.get("PA03"), row, wb, errors);
        }
        if (!Objects.isNull(amount502)) {
            CurrCodeType pay502Cur = null;
            if (cellMap.containsKey("PA04")) {
                pay502Cur = getCellContentAsCurrencyCode(cellMap.get("PA04"), row, wb, errors);
            }
            if (Objects.isNull(pay502Cur)) {
                pay502Cur = defaultCurr;
            }
            PaymentType pay502 = crsUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_502, amount502, pay502Cur);
            paymentsList.add(pay502);
        }

        BigDecimal amount503 = null;
        if (cellMap.containsKey("PA05")) {
            amount503 = getCellContentAsBigDecimal(cellMap.get("PA05"), row, wb, errors);
        }
        if (!Objects.isNull(amount503)) {
            CurrCodeType pay503Cur = null;
            if (cellMap.containsKey("PA06")) {
                pay503Cur = getCellContentAsCurrencyCode(cellMap.get("PA06"), row, wb, errors);
            }
            if (Objects.isNull(pay503Cur)) {
                pay503Cur = defaultCurr;
            }
            PaymentType pay503 = crsUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_503, amount503, pay503Cur);
            paymentsList.add(pay503);
        }

        BigDecimal amount504 = null;
        if (cellMap.containsKey("PA07")) {
            amount504 = getCellContentAsBigDecimal(cellMap.get("PA07"), row, wb, errors);
        }
        if (!Objects.isNull(amount504)) {
            CurrCodeType pay504Cur = null;
            if (cellMap.containsKey("PA08")) {
                pay504Cur = getCellContentAsCurrencyCode(cellMap.get("PA08"), row, wb, errors);
            }
            if (Objects.isNull(pay504Cur)) {
                pay504Cur = defaultCurr;
            }
            PaymentType pay504 = crsUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_504, amount504, pay504Cur);
            paymentsList.add(pay504);
        }
        return paymentsList;
    }

    /**
     * Builds the reporting FI from FI01 to FI19 on one data row; it is used only in per-row mode.
     * It mirrors createReportingFI field for field and differs only in reading from the given row
     * instead of the fixed configured cells. The row's DocRefId and the shared corrected message
     * reference and doc type go into the FI's DocSpec.
     */
    private CorrectableOrganisationPartyType createReportingFiFromRow(Workbook wb,
                                                                      HashMap<String, ExcelConfigEntry> cellMap, int row,
                                                                      String correctedMessageRefID, OECDDocTypeIndicEnumType docType, ArrayList<String> errors) {
        String filerName = null;
        if (cellMap.containsKey("FI01")) {
            filerName = getCellContent(cellMap.get("FI01"), row, wb);
        }
        String nameType = null;
        if (cellMap.containsKey("FI02")) {
            nameType = getCellContent(cellMap.get("FI02"), row, wb);
        } else {
            // An unconfigured FI02 becomes an empty string, so the name type lookup below gets a
            // non-null input.
            nameType = "";
        }
        List<CountryCodeType> residenceCountryCd = null;
        if (cellMap.containsKey("FI03")) {
            residenceCountryCd = getCellContentAsCountryCodeList(cellMap.get("FI03"), row, wb, errors);
        }

        String city = null;
        if (cellMap.containsKey("FI04")) {
            city = getCellContent(cellMap.get("FI04"), row, wb);
        }
        String districtName = null;
        if (cellMap.containsKey("FI05")) {
            districtName = getCellContent(cellMap.get("FI05"), row, wb);
        }

        String poBox = null;
        if (cellMap.containsKey("FI06")) {
            poBox = getCellContent(cellMap.get("FI06"), row, wb);
        }
        String street = null;
        if (cellMap.containsKey("FI07")) {
            street = (getCellContent(cellMap.get("FI07"), row, wb));
        }
        String buildingIdentifier = null;
        if (cellMap.containsKey("FI08")) {
            buildingIdentifier = (getCellContent(cellMap.get("FI08"), row, wb));
        }
        String suiteIdentifier = null;
        if (cellMap.containsKey("FI09")) {
            suiteIdentifier = (getCellContent(cellMap.get("FI09"), row, wb));
        }
        String floorIdentifier = null;
        if (cellMap.containsKey("FI10")) {
            floorIdentifier = (getCellContent(cellMap.get("FI10"), row, wb));
        }
        CountryCodeType addressCountryCd = null;
        if (cellMap.containsKey("FI11")) {
            addressCountryCd = getCellContentAsCountryCode(cellMap.get("FI11"), row, wb, errors);
        }
        String countrySubentity = null;
        if (cellMap.containsKey("FI12")) {
            countrySubentity = (getCellContent(cellMap.get("FI12"), row, wb));
        }
        String postCode = null;
        if (cellMap.containsKey("FI13")) {
            postCode = (getCellContent(cellMap.get("FI13"), row, wb));
        }
        String freeAddress = null;
        if (cellMap.containsKey("FI14")) {
            freeAddress = (getCellContent(cellMap.get("FI14"), row, wb));
        }

        AddressFixType fixAddress = crsUtils.generateFixAddressType(street, poBox, postCode, buildingIdentifier, suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);

        List<OrganisationINType> inList = new ArrayList<>();
        String reportingFI_IN = null;
        if (cellMap.containsKey("FI15")) {
            reportingFI_IN = getCellContent(cellMap.get("FI15"), row, wb);
        }
        CountryCodeType issuer = null;
        if (cellMap.containsKey("FI16")) {
            issuer = getCellContentAsCountryCode(cellMap.get("FI16"), row, wb, errors);
        }
        String reportingFI_IN_Type = null;
        if (cellMap.containsKey("FI17")) {
            reportingFI_IN_Type = getCellContent(cellMap.get("FI17"), row, wb);
        }
        // An identifier is added only when FI15 holds text; the issuer and type without an
        // identifier are dropped, leaving the list empty.
        if (reportingFI_IN != null && reportingFI_IN.length() > 0) {
            OrganisationINType inT = crsUtils.createOrganisationINType(reportingFI_IN, issuer, reportingFI_IN_Type);
            inList.add(inT);
        }

        // Defaults to an empty string when FI18 is not configured, matching the account report
        // DocRefId default.
        String docRefID = "";
        if (cellMap.containsKey("FI18")) {
            docRefID = (getCellContent(cellMap.get("FI18"), row, wb));
        }
        String corrDocRefID = null;
        if (cellMap.containsKey("FI19")) {
            corrDocRefID = (getCellContent(cellMap.get("FI19"), row, wb));
        }

        OECDNameTypeEnumType nameTypeT = null;
        // Accepts the name type either as its description or as its code value, trying the
        // description first; if both fail the type stays null and only a log entry is written.
        try {
            nameTypeT = OECDNameTypeEnumType.fromDescription(nameType);
        } catch (Exception e) {
            try {
                nameTypeT = OECDNameTypeEnumType.fromValue(nameType);
            } catch (Exception e2) {
                logger.error("Invalid name type: " + nameType);
            }
        }
        // Always null, so no legal address type is set on the FI.
        OECDLegalAddressTypeEnumType addrType = null;

        return crsUtils.createCorrectableReportOrganisationType(filerName, residenceCountryCd, inList, freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID, correctedMessageRefID, docType, nameTypeT, addrType);
    }

    /**
     * Reads one controlling person from the given row. It returns a filled object only when the
     * row holds a last name, at least one residence country and either a city or a free-text
     * address. A partly filled row adds an error and returns null, and a row with none of those
     * four fields returns null silently.
     */
    @Migrated
    private ControllingPersonType getControllingPersonType(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int row, ArrayList<String> errors) {
        ObjectFactory oFac = new ObjectFactory();
        ControllingPersonType ctrPers = null;

        String cp_accLastName = null;
        if (cellMap.containsKey("CP11")) {
            cp_accLastName = getCellContent(cellMap.get("CP11"), row, wb);
        }
        String cp_freeAddress = null;
        if (cellMap.containsKey("CP26")) {
            cp_freeAddress = getCellContent(cellMap.get("CP26"), row, wb);
        }
        List<CountryCodeType> cp_residenceCdList = null;
        if (cellMap.containsKey("CP02")) {
            cp_residenceCdList = getCellContentAsCountryCodeList(cellMap.get("CP02"), row, wb, errors);
        }
        String cp_accCity = null;
        if (cellMap.containsKey("CP16")) {
            cp_accCity = getCellContent(cellMap.get("CP16"), row, wb);
        }
        // For example, a last name and residence country with a city form a person, and so do the
        // same two with only a free-text address. A last name alone fails this test and falls
        // through to the error branch.
        if (!Objects.isNull(cp_accLastName) && !cp_accLastName.isEmpty() && !Objects.isNull(cp_residenceCdList) && !cp_residenceCdList.isEmpty() && ((!Objects.isNull(cp_accCity) && !cp_accCity.isEmpty()) || (!Objects.isNull(cp_freeAddress) && !cp_freeAddress.isEmpty()))) {
            NamePersonType cp_name = null;
            String cp_accFirstName = null;
            if (cellMap.containsKey("CP08")) {
                cp_accFirstName = getCellContent(cellMap.get("CP08"), row, wb);
            }
            String cp_accMiddleName = null;
            if (cellMap.containsKey("CP09")) {
                cp_accMiddleName = getCellContent(cellMap.get("CP09"), row, wb);
            }
            String cp_titleName = null;
            if (cellMap.containsKey("CP07")) {
                cp_titleName = getCellContent(cellMap.get("CP07"), row, wb);
            }
            String cp_genIdentifierName = null;
            if (cellMap.containsKey("CP12")) {
                cp_genIdentifierName = getCellContent(cellMap.get("CP12"), row, wb);
            }
            String cp_suffixName = null;
            if (cellMap.containsKey("CP13")) {
                cp_suffixName = getCellContent(cellMap.get("CP13"), row, wb);
            }
            String cp_gnrlSffxName = null;
            if (cellMap.containsKey("CP14")) {
                cp_gnrlSffxName = getCellContent(cellMap.get("CP14"), row, wb);
            }

            // Defaults to the description of OECD_202 when CP05 is not configured, just like the
            // individual holder's name.
            String cp_nameType = OECDNameTypeEnumType.OECD_202.description();
            if (cellMap.containsKey("CP05")) {
                cp_nameType = getCellContent(cellMap.get("CP05"), row, wb);
            }
            OECDNameTypeEnumType cp_nameTypeT = null;
            try {
                cp_nameTypeT = OECDNameTypeEnumType.fromDescription(cp_nameType);
            }
            catch (Exception e1) {
                logger.error("Not a valid name type: " + cp_nameType);
            }
            // Controlling persons never get a prefix or a preceding title; those two arguments are
            // passed as null.
            cp_name = crsUtils.generateNamePersonType(cp_accFirstName, cp_gnrlSffxName, cp_accLastName, null, cp_nameTypeT,
                    null, cp_genIdentifierName, cp_accMiddleName, cp_suffixName, cp_titleName);
            List<String> cp_accTINList = null;
            if (cellMap.containsKey("CP03")) {
                cp_accTINList = getCellContentAsList(cellMap.get("CP03"), row, wb, errors);
            }
            List<CountryCodeType> cp_accTinIssuerList = null;
            if (cellMap.containsKey("CP04")) {
                cp_accTinIssuerList = getCellContentAsCountryCodeList(cellMap.get("CP04"), row, wb, errors);
            }

            // Pairs the identifiers from CP03 with the issuers from CP04 through the inherited
            // generateTinList.
            List<TINType> cp_tinList = generateTinList(cp_accTINList, cp_accTinIssuerList, errors);
            PersonPartyType.BirthInfo cp_birthInfo = null;
            String cp_bDate = null;
            try {
                if (cellMap.containsKey("CP31")) {
                    cp_bDate = getCellContent(cellMap.get("CP31"), row, wb);
                }
                String cp_bCitySub = null;
                if (cellMap.containsKey("CP28")) {
                    cp_bCitySub = getCellContent(cellMap.get("CP28"), row, wb);
                }
                String cp_bCity = null;
                if (cellMap.containsKey("CP27")) {
                    cp_bCity = getCellContent(cellMap.get("CP27"), row, wb);
                }
                String cp_bFrmrCtryNaem = null;
                if (cellMap.containsKey("CP29")) {
                    cp_bFrmrCtryNaem = getCellContent(cellMap.get("CP29"), row, wb);
                }
                CountryCodeType cp_bCtryCd = null;
                if (cellMap.containsKey("CP30")) {
                    cp_bCtryCd = getCellContentAsCountryCode(cellMap.get("CP30"), row, wb, errors);
                }
                // Birth handling matches the individual sheet: a date that converts to null adds
                // an error but still produces birth info, and an exception leaves birth info null.
                if (!Objects.isNull(cp_bDate) && !cp_bDate.isEmpty()) {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    XMLGregorianCalendar cp_birthDate = XMLUtils.convertToYear(cp_bDate, df, true);
                    if (Objects.isNull(cp_birthDate)) {
                        errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + row + " of sheet " + "Individuals_List" + "\n");
                    }
                    cp_birthInfo = crsUtils.generateBirthInfo(cp_birthDate, cp_bCity, cp_bCitySub, cp_bCtryCd, cp_bFrmrCtryNaem);
                }
            } catch (Exception e) {
                errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + row + " of sheet " + "Individuals_List" + "\n");
                logger.error("Error parsing birth Date: \"" + cp_bDate + "\" in row " + row + " of sheet " + "Individuals_List", e);
            }
            String cp_accStreet = null;
            if (cellMap.containsKey("CP19")) {
                cp_accStreet = getCellContent(cellMap.get("CP19"), row, wb);
            }
            String cp_accPoBox = null;
            if (cellMap.containsKey("CP18")) {
                cp_accPoBox = (getCellContent(cellMap.get("CP18"), row, wb));
            }
            String cp_accPostCode = null;
            if (cellMap.containsKey("CP25")) {
                cp_accPostCode = (getCellContent(cellMap.get("CP25"), row, wb));
            }

            String cp_accBuildingIdentifier = null;
            if (cellMap.containsKey("CP20")) {
                cp_accBuildingIdentifier = (getCellContent(cellMap.get("CP20"), row, wb));
            }
            String cp_accSuiteIdentifier = null;
            if (cellMap.containsKey("CP21")) {
                cp_accSuiteIdentifier = (getCellContent(cellMap.get("CP21"), row, wb));
            }
            String cp_accFloorIdentifier = null;
            if (cellMap.containsKey("CP22")) {
                cp_accFloorIdentifier = (getCellContent(cellMap.get("CP22"), row, wb));
            }

            String cp_accCountrySubentity = null;
            if (cellMap.containsKey("CP24")) {
                cp_accCountrySubentity = (getCellContent(cellMap.get("CP24"), row, wb));
            }
            String cp_accDistrictName = null;
            if (cellMap.containsKey("CP17")) {
                cp_accDistrictName = (getCellContent(cellMap.get("CP17"), row, wb));
            }
            AddressFixType cp_fixAddress = crsUtils.generateFixAddressType(cp_accStreet, cp_accPoBox, cp_accPostCode, cp_accBuildingIdentifier, cp_accSuiteIdentifier, cp_accFloorIdentifier, cp_accCountrySubentity, cp_accCity, cp_accDistrictName);
            CountryCodeType cp_addressCountryCd = null;
            if (cellMap.containsKey("CP23")) {
                cp_addressCountryCd = getCellContentAsCountryCode(cellMap.get("CP23"), row, wb, errors);
            }

            OECDLegalAddressTypeEnumType addrType = null;
            // The address country code is read after the fixed address is built but is passed
            // together with it here.
            PersonPartyType ctrlPersonT = crsUtils.generatePersonPartyType(cp_birthInfo, cp_tinList, cp_freeAddress, cp_fixAddress, cp_addressCountryCd, cp_name, cp_residenceCdList, null, addrType);
            String cp_type = null;
            if (cellMap.containsKey("CP01")) {
                cp_type = (getCellContent(cellMap.get("CP01"), row, wb));
            }
            CrsCtrlgPersonTypeEnumType cp_typeT = null;
            try {
                // Looked up by value. An unknown type is only logged and leaves the person's type
                // null while the person is still returned.
                cp_typeT = CrsCtrlgPersonTypeEnumType.fromValue(cp_type);
            } catch (Exception e ) {
                logger.error("No valid controlling person type: " + cp_type);
            }

            ctrPers = oFac.createControllingPersonType();
            ctrPers.setCtrlgPersonType(cp_typeT);
            ctrPers.setIndividual(ctrlPersonT);
        } else if ((!Objects.isNull(cp_accLastName) && !cp_accLastName.isEmpty()) || (!Objects.isNull(cp_residenceCdList) && !cp_residenceCdList.isEmpty()) ||
                (!Objects.isNull(cp_accCity) && !cp_accCity.isEmpty()) || (!Objects.isNull(cp_freeAddress) && !cp_freeAddress.isEmpty())) {
            // Unlike the birth date messages, the row here is reported one higher than the index
            // used for reading.
            errors.add("Incomplete controlling person found in row: " + (row + 1) + " Person was not added.");
        }
        // Null whenever the completeness test failed, so callers must check before adding the
        // result.
        return ctrPers;
    }

    /**
     * Builds the single reporting FI from fixed cells of the General section, using each
     * configured entry's own row and column. It is called once, only when FI01 is configured. The
     * fields and defaults are the same as in createReportingFiFromRow.
     */
    @Migrated
    private CorrectableOrganisationPartyType createReportingFI(ArrayList<String> errors, Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, String correctedMessageRefID, OECDDocTypeIndicEnumType docType) {
        String filerName = null;
        if (cellMap.containsKey("FI01")) {
            // The getters without a row argument read the exact cell named in the configuration
            // entry instead of a data row.
            filerName = (getCellContent(cellMap.get("FI01"), wb));
        }
        String nameType = null;
        if (cellMap.containsKey("FI02")) {
            nameType = getCellContent(cellMap.get("FI02"), wb);
        } else {
            nameType = "";
        }
        List<CountryCodeType> residenceCountryCdList = null;
        if (cellMap.containsKey("FI03")) {
            residenceCountryCdList = getCellContentAsCountryCodeList(cellMap.get("FI03"), wb, errors);
        }
        String city = null;
        if (cellMap.containsKey("FI04")) {
            city = (getCellContent(cellMap.get("FI04"), wb));
        }
        String districtName = null;
        if (cellMap.containsKey("FI05")) {
            districtName = (getCellContent(cellMap.get("FI05"), wb));
        }
        String poBox = null;
        if (cellMap.containsKey("FI06")) {
            poBox = (getCellContent(cellMap.get("FI06"), wb));
        }
        String street = null;
        if (cellMap.containsKey("FI07")) {
            street = (getCellContent(cellMap.get("FI07"), wb));
        }
        String buildingIdentifier = null;
        if (cellMap.containsKey("FI08")) {
            buildingIdentifier = (getCellContent(cellMap.get("FI08"), wb));
        }
        String suiteIdentifier = null;
        if (cellMap.containsKey("FI09")) {
            suiteIdentifier = (getCellContent(cellMap.get("FI09"), wb));
        }
        String floorIdentifier = null;
        if (cellMap.containsKey("FI10")) {
            floorIdentifier = (getCellContent(cellMap.get("FI10"), wb));
        }
        CountryCodeType addressCountryCd = null;
        if (cellMap.containsKey("FI11")) {
            addressCountryCd = getCellContentAsCountryCode(cellMap.get("FI11"), wb, errors);
        }
        String countrySubentity = null;
        if (cellMap.containsKey("FI12")) {
            countrySubentity = (getCellContent(cellMap.get("FI12"), wb));
        }
        String postCode = null;
        if (cellMap.containsKey("FI13")) {
            postCode = (getCellContent(cellMap.get("FI13"), wb));
        }
        String freeAddress = null;
        if (cellMap.containsKey("FI14")) {
            freeAddress = (getCellContent(cellMap.get("FI14"), wb));
        }
        AddressFixType fixAddress = crsUtils.generateFixAddressType(street, poBox, postCode, buildingIdentifier, suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);

        List<OrganisationINType> inList = new ArrayList<>();
        String reportingFI_IN = null;
        if (cellMap.containsKey("FI15")) {
            reportingFI_IN = (getCellContent(cellMap.get("FI15"), wb));
        }
        CountryCodeType issuer = null;
        if (cellMap.containsKey("FI16")) {
            issuer = getCellContentAsCountryCode(cellMap.get("FI16"), wb, errors);
        }
        String reportingFI_IN_Type = null;
        if (cellMap.containsKey("FI17")) {
            reportingFI_IN_Type = (getCellContent(cellMap.get("FI17"), wb));
        }
        // The identifier is kept only when FI15 holds text; otherwise the FI gets an empty
        // identifier list.
        if (reportingFI_IN != null && reportingFI_IN.length() > 0) {
            OrganisationINType inT = crsUtils.createOrganisationINType(reportingFI_IN, issuer, reportingFI_IN_Type);
            inList.add(inT);
        }

        String docRefID = "";
        if (cellMap.containsKey("FI18")) {
            docRefID = (getCellContent(cellMap.get("FI18"), wb));
        }
        String corrDocRefID = null;
        if (cellMap.containsKey("FI19")) {
            corrDocRefID = (getCellContent(cellMap.get("FI19"), wb));
        }
        // Same description-then-value lookup as in createReportingFiFromRow, with a null type and
        // a log entry when both fail.
        OECDNameTypeEnumType nameTypeT = null;
        try {
            nameTypeT = OECDNameTypeEnumType.fromDescription(nameType);
        } catch (Exception e) {
            try {
                nameTypeT = OECDNameTypeEnumType.fromValue(nameType);
            } catch (Exception e2) {
                logger.error("Invalid name type: " + nameType);
            }
        }
        OECDLegalAddressTypeEnumType addrType = null;

        return crsUtils.createCorrectableReportOrganisationType(filerName, residenceCountryCdList, inList, freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID, correctedMessageRefID, docType, nameTypeT, addrType);
    }

    /**
     * Reads the message header from fixed cells MS01 to MS10, skipping MS04, and passes everything
     * to generateMessageTypeSpec. The message type is always CRS. Unconfigured fields stay null,
     * except the message reference, which defaults to an empty string.
     */
    @Migrated
    private MessageSpecType createMessageSpec(ArrayList<String> errors, Workbook wb, HashMap<String, ExcelConfigEntry> cellMap) {
        String sendingCompanyIN = null;
        if (cellMap.containsKey("MS01")) {
            sendingCompanyIN = getCellContent(cellMap.get("MS01"), wb);
        }
        CountryCodeType transmittingCountryCd = null;
        if (cellMap.containsKey("MS02")) {
            transmittingCountryCd = getCellContentAsCountryCode(cellMap.get("MS02"), wb, errors);
        }
        CountryCodeType receivingCountryCd = null;
        if (cellMap.containsKey("MS03")) {
            receivingCountryCd = getCellContentAsCountryCode(cellMap.get("MS03"), wb, errors);
        }
        String warning = null;
        if (cellMap.containsKey("MS05")) {
            warning = getCellContent(cellMap.get("MS05"), wb);
        }
        String contact = null;
        if (cellMap.containsKey("MS06")) {
            contact = getCellContent(cellMap.get("MS06"), wb);
        }
        String messageRefID = "";
        if (cellMap.containsKey("MS07")) {
            messageRefID = getCellContent(cellMap.get("MS07"), wb);
        }
        CrsMessageTypeIndicEnumType messageTypeIndic = null;
        if (cellMap.containsKey("MS08")) {
            // Converted by the inherited getMessageType, which receives the errors list for values
            // it cannot map.
            messageTypeIndic = getCellContentAsMessageType(cellMap.get("MS08"), wb, errors);
        }
        String correctedMessageRefID = null;
        if (cellMap.containsKey("MS09")) {
            correctedMessageRefID = getCellContent(cellMap.get("MS09"), wb);
        }
        String reportingPeriod = null;
        if (cellMap.containsKey("MS10")) {
            reportingPeriod = getCellContent(cellMap.get("MS10"), wb);
        }

        // The errors list is passed on so the builder can record problems with the header values.
        MessageSpecType messageSpec = crsUtils.generateMessageTypeSpec(sendingCompanyIN, transmittingCountryCd, receivingCountryCd, reportingPeriod, messageRefID, correctedMessageRefID,
                MessageTypeEnumType.CRS, messageTypeIndic, contact, warning, errors);
        return messageSpec;
    }
    @Migrated
    private CrsMessageTypeIndicEnumType getCellContentAsMessageType(ExcelConfigEntry cellEntry, Workbook wb, ArrayList<String> errors) {
        // Resolves the entry's sheet by name and its configured row and column into a cell
        // position, then converts that cell to a message type indicator.
        return getMessageType(wb.getSheet(cellEntry.getSheet()), BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
    }


    @Migrated
    private CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, Workbook wb, List<String> errors) {
        // Fixed-cell variant: both row and column come from the configuration entry, as used for
        // General fields.
        return getCountryCodeType(wb.getSheet(cellEntry.getSheet()), BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
    }

    @Migrated
    private List<CountryCodeType> getCellContentAsCountryCodeList(ExcelConfigEntry cellEntry, Workbook wb, List<String> errors) {
        // Fixed-cell variant returning every country code the cell holds, as a list.
        return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()), BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
    }

    @Migrated
    private CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
        // Row variant: the column comes from the entry's column letters, converted by
        // getIndexFromAlpha, and the row from the caller, giving the pair {row, column}.
        return getCountryCodeType(wb.getSheet(cellEntry.getSheet()), new int[]{row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn())}, errors);
    }

    @Migrated
    private List<CountryCodeType> getCellContentAsCountryCodeList(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
        // Row variant for cells holding several country codes, with the same {row, column}
        // addressing.
        return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()), new int[]{row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn())}, errors);
    }

    @Migrated
    private CurrCodeType getCellContentAsCurrencyCode(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
        // Row variant for currency cells; the same {row, column} addressing as the country code
        // readers.
        return getCurrCodeType(wb.getSheet(cellEntry.getSheet()), new int[]{row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn())}, errors);
    }

    /**
     * Entry point of the importer. Only type 4 is handled; any other type value returns null
     * without adding an error. A null errors list is replaced by a local list, which the caller
     * then cannot see.
     */
    @Override
    public CRSOECD importExcel(File excelPayload, int type, ArrayList<String> errors, String password, File excelConfigFile, String excelConfigSheet) {
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        logger.debug("Importing file: " + (Objects.nonNull(excelPayload) ? excelPayload.getAbsolutePath() : "null") + " as type: " + type + " with config: " + (Objects.nonNull(excelConfigFile) ? excelConfigFile.getAbsolutePath() : "null") + " sheet: " + excelConfigSheet);
        CRSOECD crsOECD = null;
        // Type 4 is the only case; every other value leaves crsOECD null.
        switch (type) {
            case 4:
                crsOECD = loadCrsOecdFile(excelPayload, errors, password, excelConfigFile, excelConfigSheet);
                break;
        }
        return crsOECD;
    }

    /**
     * Returns the entry for fieldId only when its field name, lowercased and with spaces removed,
     * contains the keyword. For example, a field name "Top Balance" becomes "topbalance", which
     * matches "top". A missing entry, a missing field name or no match returns null.
     */
    protected static ExcelConfigEntry uyEntry(HashMap<String, ExcelConfigEntry> cellMap, String fieldId, String keyword) {
        ExcelConfigEntry entry = cellMap.get(fieldId);
        if (!Objects.isNull(entry) && !Objects.isNull(entry.getFieldName())) {
            return entry.getFieldName().toLowerCase().replace(" ", "").contains(keyword) ? entry : null;
        } else return null;
    }
}
