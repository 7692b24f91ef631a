/*
 * Turns a FATCA Excel workbook into a FATCAOECD document, guided by a configuration that maps
 * field IDs such as FI01 or AC06 to a sheet, row and column. importExcel picks the account-report
 * or the nil-report path. Each path loads the configuration into inherited state, opens the
 * workbook, checks that the configured sheets exist and accepts version 2.0 or 2.0.1.
 * Organisations come from fixed cells when FI01 is mapped for the general sheets, and otherwise
 * from one row each in a list sheet. Row readers record problems in the shared errors list instead
 * of throwing, and reports are grouped by reporting FI, sponsor and intermediary.
 */
package ch.section11.tr.fatca2;

import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.AcctNumberTypeEnumType;
import ch.section11.tr.fatcaxml2.AdditionalDataType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FIAccountNumberType;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaPaymentTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.xlsm.BaseXLSMUtils;
import ch.section11.tr.xlsm.ExcelImporter;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.xls.WorkbookOpener;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds on state held in the superclass. data maps each configuration sheet name to its field
 * entries, sheetList names the workbook sheets the configuration refers to, and fatca2Utils
 * creates the XML elements. Both loaders fill that state through loadXLMSConfigFile before any
 * workbook cell is read.
 */
public class FatcaXtndXlsmUtils extends FatcaXlsmUtils implements ExcelImporter<FATCAOECD> {
    private static final Logger logger = LoggerFactory.getLogger(FatcaXtndXlsmUtils.class);

    /**
     * Reads an account-report workbook. It returns null when the configuration fails to load or
     * reports errors, or when the workbook states an unsupported FATCA version. In every other
     * case it returns a FATCAOECD, which stays empty when the file is missing, the workbook cannot
     * be opened or a configured sheet is absent. Problems with single values are appended to
     * errors and reading goes on, so one run lists as many problems as possible.
     */
    private FATCAOECD loadFatcaOecdFile(File excelPayload, ArrayList<String> errors, String password, final File excelConfigFile, final String excelConfigSheet) {
        logger.debug("entering loadFatcaOecdFile(");

        // The caller's list is the only channel for problems, so a null list is refused up front;
        // importExcel substitutes its own list and never passes null.
        if (Objects.isNull(errors)) {
            throw new IllegalArgumentException("Parameter errors cannot be null");
        }

        // Remembering the size lets the check below notice errors that loadXLMSConfigFile appended
        // even when it still returned true. Either case aborts with null before the workbook is
        // touched.
        int configErrors = errors.size();
        if (!loadXLMSConfigFile(excelConfigFile, excelConfigSheet, errors) || errors.size() > configErrors) {
            return null;
        }

        /* init */
        ObjectFactory oFac = new ObjectFactory();
        // The payload is created before the file check, so an unreadable file yields an empty
        // document plus an error message rather than null. Null is kept for configuration and
        // version failures.
        FATCAOECD payload = oFac.createFATCAOECD();

        if (Objects.isNull(excelPayload) || !excelPayload.exists() || !excelPayload.canRead()) {
            logger.error("Given xlsm file was null, does not exists or cannot be read.");
            if (Objects.nonNull(errors))
                errors.add("The Excel file does not exist or cannot be read: "
                        + (Objects.isNull(excelPayload) ? "(no file)" : excelPayload.getPath()));
            return payload;
        }

        logger.debug("loading data from file: {}", excelPayload.getPath());
        try {
            // One lookup table per configuration sheet, keyed by field ID. If a sheet lists the
            // same field ID twice, the later entry replaces the earlier one.
            HashMap<String, ExcelConfigEntry> generalCellMap = new HashMap<>();
            HashMap<String, ExcelConfigEntry> indiCellMap = new HashMap<>();
            HashMap<String, ExcelConfigEntry> orgaCellMap = new HashMap<>();
            HashMap<String, ExcelConfigEntry> reportOrgasCellMap = new HashMap<>();
            HashMap<String, ExcelConfigEntry> poolCellMap = new HashMap<>();

            // Pool_Report entries are kept apart. fillPoolReportType finds its worksheet through
            // the sheet name stored in the PR01 entry, not through a fixed name.
            for (ExcelConfigEntry excelConfigEntry : data.get("Pool_Report")) {
                poolCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
            }

            // Part_I_II and General both feed generalCellMap. General is copied second, so for a
            // field ID defined in both sheets, its entry is the one used.
            for (ExcelConfigEntry excelConfigEntry : data.get("Part_I_II")) {
                generalCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
            }

            for (ExcelConfigEntry excelConfigEntry : data.get("General")) {
                generalCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
            }
            for (ExcelConfigEntry excelConfigEntry : data.get("Individuals_List")) {
                indiCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
            }
            for (ExcelConfigEntry excelConfigEntry : data.get("Organisations_List")) {
                orgaCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
            }
            // CorrectableReportOrg_List entries are only passed on in multi-line mode, where each
            // row of that sheet describes one reporting organisation.
            for (ExcelConfigEntry excelConfigEntry : data.get("CorrectableReportOrg_List")) {
                reportOrgasCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
            }
            Workbook wb;
            // An empty password is handled like no password, so the workbook is opened with null
            // as password.
            if (!Objects.isNull(password) && !password.isEmpty()) {
                wb = WorkbookOpener.open(excelPayload, password);
            } else {
                wb = WorkbookOpener.open(excelPayload, null);
            }
            // When WorkbookOpener returns null, nothing is read and no error is added here; the
            // empty payload goes back to the caller.
            if (Objects.nonNull(wb)) {
                // This inner try exists for its finally block, which closes the workbook on every
                // exit, including the early returns for missing sheets and unsupported versions.
                try {
                    int errCnt = errors.size();

                    // Every sheet named by the configuration must exist in the workbook. Each
                    // missing one adds its own message, and if any was added the import stops with
                    // the still empty payload.
                    sheetList.forEach(sheetName -> {
                        Sheet sheet = wb.getSheet(sheetName);
                        if (Objects.isNull(sheet)) {
                            errors.add(
                                    "Sheet: " + sheetName + " does not exists in excel file: " + excelPayload.getName()
                                            + " but used in configuration.");
                        }
                    });
                    if (errors.size() > errCnt) {
                        return payload;
                    }

                    // Without a configured V01 cell the version defaults to 2.0. The comparison is
                    // case-insensitive and accepts only 2.0 and 2.0.1. Anything else, including an
                    // empty cell, makes the method return null after recording the error.
                    String fatcaVersion = "2.0";
                    if (generalCellMap.containsKey("V01")) {
                        fatcaVersion = getCellContent(generalCellMap.get("V01"), wb);
                    }
                    if (!"2.0".equalsIgnoreCase(fatcaVersion) && !"2.0.1".equalsIgnoreCase(fatcaVersion)) {
                        errors.add("FATCA version " + fatcaVersion + " not supported!");
                        logger.debug("Detected unknown FATCA version: {}", fatcaVersion);
                        return null;
                    }
                    payload.setVersion(fatcaVersion);
                    // MS09 is read here as well as inside createMessageSpec, because every DocSpec
                    // built below carries it as its corrected message reference. That covers
                    // organisations, accounts and pool reports.
                    String correctedMessageRefID = generalCellMap.containsKey("MS09")
                            ? getCellContent(generalCellMap.get("MS09"), wb)
                            : null;
                    String type = generalCellMap.containsKey("V02") ? getCellContent(generalCellMap.get("V02"), wb)
                            : null;

                    // An unknown or missing V02 value leaves docType null and only records an
                    // error. The import continues so that other problems in the workbook are
                    // reported in the same run, and every DocSpec is then built with a null type
                    // indicator.
                    FatcaDocTypeIndicEnumType docType = null;
                    try {
                        docType = FatcaDocTypeIndicEnumType.fromValue(type);
                    } catch (Exception e) {
                        logger.error("Invalid document type!{}", type);
                        errors.add("Invalid document type found in sheet Part_I_II or General");
                    }
                    // The message spec is built from the general cells. A missing MS07 reference
                    // is replaced by a generated one inside createMessageSpec.
                    MessageSpecType messageSpec = createMessageSpec(errors, wb, generalCellMap);
                    payload.setMessageSpec(messageSpec);

                    // The configuration, not the workbook, chooses the mode. If FI01 is mapped in
                    // Part_I_II or General, the reporting FI, sponsor and intermediary come from
                    // fixed cells (single-FI mode). Otherwise they come from rows of
                    // CorrectableReportOrg_List, and each account row names its organisations by
                    // ID.
                    boolean isMultiLineFI = false;
                    CorrectableReportOrganisationType singleReportingFI = null;
                    CorrectableReportOrganisationType singleSponsor = null;
                    CorrectableReportOrganisationType singleInter = null;
                    List<CorrectableReportOrganisationType> corOrgaList = new ArrayList<>();
                    if (generalCellMap.containsKey("FI01")) {
                        singleReportingFI = createReportingFI(errors, wb, generalCellMap, correctedMessageRefID,
                                docType);
                        if (Objects.nonNull(singleReportingFI)) {
                            // The tag decides the role. In single-FI mode the account readers
                            // attach each entry of corOrgaList as reporting FI, sponsor or
                            // intermediary according to this internal type.
                            singleReportingFI.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);
                            corOrgaList.add(singleReportingFI);
                        }
                        singleSponsor = createSponsor(errors, wb, generalCellMap, correctedMessageRefID, docType);
                        if (Objects.nonNull(singleSponsor)) {
                            singleSponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
                            corOrgaList.add(singleSponsor);
                        }
                        singleInter = createIntermediary(errors, wb, generalCellMap, correctedMessageRefID, docType);
                        if (Objects.nonNull(singleInter)) {
                            singleInter.setInternalType(CorrectOrgaTypeEnum.INTERMEDIARY);
                            corOrgaList.add(singleInter);
                        }
                        // When both roles are filled, the intermediary wins. The sponsor is
                        // removed from corOrgaList and cleared, so neither the account reports nor
                        // the pool group receive it, and the user is told which one was dropped.
                        if (Objects.nonNull(singleSponsor) && Objects.nonNull(singleInter)) {
                            errors.add(
                                    "Sheet Part_I_II names a sponsor and an intermediary. TRSuite supports one of them "
                                    + "per reporting group: the intermediary was imported, the sponsor was not.");
                            corOrgaList.remove(singleSponsor);
                            singleSponsor = null;
                        }
                    } else {
                        // isMultiLineFI makes the account readers resolve organisations through
                        // the ID columns instead of the role tags. If the
                        // CorrectableReportOrg_List sheet is absent, corOrgaList stays empty, and
                        // every account row that names a reporting FI ID then gets a "No valid or
                        // missing reporting FI" error.
                        isMultiLineFI = true;
                        fillReportingTypes(wb, docType, correctedMessageRefID, errors, isMultiLineFI, reportOrgasCellMap,
                                corOrgaList);
                    }

                    List<CorrectableAccountReportType> accountReportsData = new ArrayList<>();
                    List<CorrectablePoolReportType> poolReportsData = new ArrayList<>();
                    // Organisations are read before individuals. Within a reporting group,
                    // organisation account reports therefore come first, each set in sheet row
                    // order.
                    fillOrganisationsCorrectableAccountReportType(wb, docType, correctedMessageRefID, errors,
                            isMultiLineFI, accountReportsData, orgaCellMap, corOrgaList);
                    fillIndividualsCorrectableAccountReportType(wb, docType, correctedMessageRefID, errors,
                            isMultiLineFI, accountReportsData, indiCellMap, corOrgaList);
                    // Pool rows are read in both modes; whether they can be attached is decided
                    // further below.
                    fillPoolReportType(wb, docType, correctedMessageRefID, errors, poolReportsData, poolCellMap);

                    // Groups account reports into FatcaType elements, one per distinct reporting
                    // FI, each holding one reporting group per distinct sponsor and intermediary
                    // pair. Example: three reports for FI A without sponsor and one for FI A with
                    // sponsor S give one FatcaType for A with two reporting groups.
                    List<FatcaType> fatcaList = new ArrayList<>();
                    for (CorrectableAccountReportType accRep : accountReportsData) {

                        // In single-FI mode every report carries the same organisations. In
                        // multi-line mode each carries whatever its ID columns resolved to,
                        // possibly nothing.
                        CorrectableReportOrganisationType reportingFI = accRep.getReportingFI();
                        CorrectableReportOrganisationType sponsor = accRep.getSponsor();
                        CorrectableReportOrganisationType intermediary = accRep.getIntermediary();

                        FatcaType fatcaType = null;
                        FatcaType.ReportingGroup repGrp = null;

                        // The scan does not stop at a match, so if several groups fit, the last
                        // one wins. Reporting FIs are compared with equals, sponsors and
                        // intermediaries with equalReportingFIs_2. An account report without a
                        // reporting FI never matches, so it always gets a FatcaType of its own.
                        for (FatcaType tmpFatcaType : fatcaList) {
                            CorrectableReportOrganisationType tmpRepFI = tmpFatcaType.getReportingFI();
                            if (Objects.nonNull(reportingFI) && reportingFI.equals(tmpRepFI)) {
                                List<FatcaType.ReportingGroup> tmpGrpList = tmpFatcaType.getReportingGroup();

                                for (FatcaType.ReportingGroup tmpRepGrp : tmpGrpList) {
                                    CorrectableReportOrganisationType tmpSponsor = tmpRepGrp.getSponsor();
                                    CorrectableReportOrganisationType tmpIntermed = tmpRepGrp.getIntermediary();
                                    if (fatca2Utils.equalReportingFIs_2(tmpSponsor, sponsor) && fatca2Utils
                                            .equalReportingFIs_2(tmpIntermed, intermediary)) {
                                        fatcaType = tmpFatcaType;
                                        repGrp = tmpRepGrp;
                                    }
                                }
                            }
                        }
                        // fatcaType and repGrp are only ever set together, so both being null
                        // means no existing group fits. A new FatcaType with a single reporting
                        // group is then created and kept in fatcaList for later reports.
                        if (bothAreNull(fatcaType, repGrp)) {
                            fatcaType = oFac.createFatcaType();
                            repGrp = oFac.createFatcaTypeReportingGroup();
                            fatcaType.setReportingFI(reportingFI);
                            repGrp.setIntermediary(intermediary);
                            repGrp.setSponsor(sponsor);
                            fatcaType.getReportingGroup().add(repGrp);
                            fatcaList.add(fatcaType);
                        }
                        repGrp.getAccountReport().add(accRep);
                    }
                    // Pool reports can only be attached in single-FI mode with a reporting FI
                    // present. Otherwise they are all dropped with one summary error giving their
                    // count, for example "3 pool report(s) in sheet Pool_Report were not
                    // imported".
                    if (!poolReportsData.isEmpty()) {
                        if (isMultiLineFI || Objects.isNull(singleReportingFI)) {
                            errors.add(poolReportsData.size() + " pool report(s) in sheet " + "Pool_Report"
                                    + " were not imported: pool reports need a single reporting FI in sheet "
                                    + "Part_I_II");
                        } else {
                            // Looks for the group that already holds the single FI's account
                            // reports, matched on the same sponsor and intermediary, so pool and
                            // account reports share one reporting group.
                            FatcaType.ReportingGroup poolGrp = null;
                            for (FatcaType tmpFatcaType : fatcaList) {
                                if (singleReportingFI.equals(tmpFatcaType.getReportingFI())) {
                                    for (FatcaType.ReportingGroup tmpRepGrp : tmpFatcaType.getReportingGroup()) {
                                        if (fatca2Utils.equalReportingFIs_2(tmpRepGrp.getSponsor(), singleSponsor) &&
                                            fatca2Utils.equalReportingFIs_2(tmpRepGrp.getIntermediary(), singleInter)) {
                                            poolGrp = tmpRepGrp;
                                        }
                                    }
                                }
                            }
                            // No account report created such a group, for example when the
                            // workbook has only pool rows. A FatcaType with one group for the
                            // single FI and its sponsor and intermediary is created here.
                            if (Objects.isNull(poolGrp)) {
                                FatcaType fatcaType = oFac.createFatcaType();
                                fatcaType.setReportingFI(singleReportingFI);
                                poolGrp = oFac.createFatcaTypeReportingGroup();
                                poolGrp.setSponsor(singleSponsor);
                                poolGrp.setIntermediary(singleInter);
                                fatcaType.getReportingGroup().add(poolGrp);
                                fatcaList.add(fatcaType);
                            }
                            // All pool reports go into this one group, after any account reports
                            // already in it.
                            poolGrp.getPoolReport().addAll(poolReportsData);
                        }
                    }
                    // Only now are the groups copied into the payload. An exception thrown earlier
                    // leaves the payload with at most its version and message spec, but no FATCA
                    // elements.
                    payload.getFATCA().addAll(fatcaList);

                } finally {
                    WorkbookOpener.closeQuietly(wb);
                }
            }
        } catch (Exception e) {
            // Any exception while reading, including one thrown while opening the workbook, ends
            // the import. It is logged with its stack trace and added to errors as text, and the
            // method still returns the payload rather than null.
            logger.error("Error reading xlsm file: {}", excelPayload.getPath(), e);
            errors.add("Unexpected Error occured in file: " + excelPayload.getPath() + "\n" + e);
        }

        return payload;
    }

    /**
     * @return false if worksheet is missing
     */
    private boolean fillReportingTypes(final Workbook wb,
            final FatcaDocTypeIndicEnumType docType,
            final String correctedMessageRefID,
            final ArrayList<String> errors,
            final boolean b,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final List<CorrectableReportOrganisationType> corOrgaList) {

        // Reads one reporting organisation per non-empty row of CorrectableReportOrg_List and
        // appends it to corOrgaList. Each organisation keeps its FI00 ID and its FI21 role, which
        // the account readers use to find it in multi-line mode.
        Sheet sheetRepFIs = wb.getSheet("CorrectableReportOrg_List");
        if (Objects.isNull(sheetRepFIs)) {
            return false;
        }
        int i = 5; // default first line
        if (cellMap.containsKey("FI01") && Objects.nonNull(cellMap.get("FI01"))) {
            // When FI01 is configured, its 1-based row becomes the first 0-based index. For
            // example, a configured row 8 starts the scan at index 7, and a configured row 6
            // equals the default of 5.
            i = cellMap.get("FI01").getRow() - 1; // rows begin a 1
        }

        int lastRow = sheetRepFIs.getLastRowNum();
        int emptyRows = 0;
        // The scan ends after the last physical row or after five consecutive empty rows,
        // whichever comes first. A filled row resets the count, so gaps of up to four empty rows
        // are tolerated, while a gap of five ends the list.
        while (i <= lastRow && emptyRows < 5) {
            logger.debug("reading row: {} of sheet {}", i, "CorrectableReportOrg_List");
            // A row that passes this check but has an empty FI01 name still resets the empty-row
            // counter. createReportingFiFromRow then records an error and returns null, so nothing
            // is added for it.
            if (!isRowEmpty(sheetRepFIs.getRow(i))) {
                // reset count for empty row
                emptyRows = 0;
                CorrectableReportOrganisationType reportingFI = createReportingFiFromRow(wb, cellMap, i,
                        correctedMessageRefID, docType, errors);
                if (Objects.nonNull(reportingFI)) {
                    corOrgaList.add(reportingFI);
                }
            } else {
                logger.debug("skipped empty row");
                emptyRows++;
            }
            i++;
        }
        return true;
    }

    /**
     * In multi-line mode, builds one ReportingFIHolder per Organisations_List row that has a yes in
     * NR01, carrying that row's reporting FI, sponsor, intermediary and nil report. In single-FI
     * mode, the shared holder gets one nil report read from fixed cells.
     */
    private void fillNilReportType(final Workbook wb, final FatcaDocTypeIndicEnumType docType,
            final String correctedMessageRefID, final ArrayList<String> errors, final boolean isMultiLineFI,
            final ReportingFIHolder singleReportingFIHolder, final List<ReportingFIHolder> list,
            final HashMap<String, ExcelConfigEntry> cellMap) {

        // The caller passes orgaCellMap in multi-line mode, so rows of Organisations_List are
        // read. In single-FI mode it passes the general map, and the values come from fixed cells.
        ObjectFactory oFac = new ObjectFactory();

        if (isMultiLineFI) {
            Sheet sheetOrg = wb.getSheet("Organisations_List");
            // The start row comes from the FI01 entry of this cell map, with the same 1-based to
            // 0-based shift and the same default index as in fillReportingTypes.
            int i = 5; // default first line
            if (cellMap.containsKey("FI01") && Objects.nonNull(cellMap.get("FI01"))) {
                i = cellMap.get("FI01").getRow() - 1; // rows begin a 1
            }

            // getLastRowNum gives the last physical row index; the loop never reads beyond it, and
            // it also stops after five empty rows in a row.
            int lastRow = sheetOrg.getLastRowNum();
            logger.debug("last row: {}", lastRow);
            int emptyRows = 0;
            while (i <= lastRow && emptyRows < 5) {
                logger.debug("reading row: {} of sheet {}", i, "Organisations_List");

                if (!isRowEmpty(sheetOrg.getRow(i))) {
                    // reset count for empty row
                    emptyRows = 0;

                    // A holder and its organisations are built for every non-empty row, but the
                    // holder reaches the result list only when NR01 holds yes in any letter case.
                    // A row without an FI01 name therefore adds an error even when it declares no
                    // nil report.
                    ReportingFIHolder holder = new ReportingFIHolder();

                    // FI15 is read first because it seeds the generated DocRefId when no NR02
                    // column is configured.
                    String giin = cellMap.containsKey("FI15") ? getCellContent(cellMap.get("FI15"), i, wb) : null;

                    CorrectableReportOrganisationType reportingFI = createReportingFiFromRow(wb, cellMap, i,
                            correctedMessageRefID, docType, errors);
                    // Sponsor and intermediary come from the same Organisations_List row and are
                    // stored on the holder directly, without any ID lookup.
                    holder.setReportingFI(reportingFI);
                    CorrectableReportOrganisationType sponsor = createSponsorFromRow(wb, cellMap, i,
                            correctedMessageRefID, docType, errors);
                    holder.setSponsorFI(sponsor);
                    CorrectableReportOrganisationType intermediary = createIntermediaryFromRow(wb, cellMap, i,
                            correctedMessageRefID, docType, errors);
                    holder.setIntermediaryFI(intermediary);

                    if (cellMap.containsKey("NR01")) {
                        String isNil = cellMap.containsKey("NR01") ? getCellContent(cellMap.get("NR01"), i, wb) : null;
                        if (Objects.nonNull(isNil) && "yes".equalsIgnoreCase(isNil)) {
                            // A configured NR02 column is used as it is, even when its cell is
                            // empty. Only an unconfigured NR02 falls back to generateDocRefId with
                            // the FI15 value.
                            String docRefID = cellMap.containsKey("NR02") ? getCellContent(cellMap.get("NR02"), i, wb)
                                    : fatca2Utils.generateDocRefId(giin);
                            String corrDocRefId = cellMap.containsKey("NR03") ? getCellContent(cellMap.get("NR03"), i,
                                    wb) : null;
                            holder.setNilReport(createNilReport(oFac, docRefID, corrDocRefId, correctedMessageRefID, docType));
                            list.add(holder);
                        }
                    }
                } else {
                    emptyRows++;
                }
                i++;
            }
        } else if (Objects.nonNull(singleReportingFIHolder) && Objects.nonNull(singleReportingFIHolder.getReportingFI())) {
            // Single-FI mode: one nil report is added for the holder built from the general sheet,
            // and only when that holder has a reporting FI. Without one, the result list stays
            // empty and no FatcaType is produced.
            String giin = cellMap.containsKey("FI15") ? getCellContent(cellMap.get("FI15"), wb, true, 1) : null;
            String docRefID = cellMap.containsKey("NR02") ? getCellContent(cellMap.get("NR02"), wb)
                    : fatca2Utils.generateDocRefId(giin);
            String corrDocRefId = cellMap.containsKey("NR03") ? getCellContent(cellMap.get("NR03"), wb) : null;
            singleReportingFIHolder.setNilReport(createNilReport(oFac, docRefID, corrDocRefId, correctedMessageRefID, docType));
            list.add(singleReportingFIHolder);
        }
    }

    /**
     * A nil report with its DocSpec. Empty correction references become null so the elements are
     * left out.
     */
    private CorrectableNilReportType createNilReport(final ObjectFactory oFac, final String docRefID,
            final String corrDocRefId, final String correctedMessageRefID, final FatcaDocTypeIndicEnumType docType) {
        // Every nil report states NoAccountToReport as yes; only the DocSpec differs between
        // calls.
        CorrectableNilReportType nili = oFac.createCorrectableNilReportType();
        nili.setNoAccountToReport("yes");

        DocSpecType docSpecT = oFac.createDocSpecType();
        docSpecT.setDocRefId(docRefID);
        docSpecT.setCorrDocRefId(fatca2Utils.convertZeroLengthToNull(corrDocRefId));
        docSpecT.setCorrMessageRefId(fatca2Utils.convertZeroLengthToNull(correctedMessageRefID));
        docSpecT.setDocTypeIndic(docType);
        nili.setDocSpec(docSpecT);
        return nili;
    }

    /**
     * Reads pool reports from the sheet that hosts the PR01 entry, one per row whose PR01 type
     * cell is filled, and appends them to poolReportsData. Without a PR01 entry, or with that
     * sheet absent, it adds nothing and reports nothing. Only an invalid type keeps a row out.
     * Rows with a missing count, balance or currency are still added, each with its error.
     */
    private void fillPoolReportType(final Workbook wb,
            final FatcaDocTypeIndicEnumType docType,
            final String correctedMessageRefID,
            final ArrayList<String> errors,
            final List<CorrectablePoolReportType> poolReportsData,
            final HashMap<String, ExcelConfigEntry> cellMap) {
        if (!cellMap.containsKey("PR01")) {
            return;
        }
        Sheet sheetPool = wb.getSheet(cellMap.get("PR01").getSheet());
        if (Objects.isNull(sheetPool)) {
            return;
        }
        ObjectFactory oFac = new ObjectFactory();

        // Unlike the other readers there is no default start row: PR01 must be configured, and its
        // 1-based row gives the first index.
        int i = (cellMap.get("PR01").getRow()) - 1; // rows begin at 0
        int lastRow = sheetPool.getLastRowNum();
        int emptyRows = 0;
        while (i <= lastRow && emptyRows < 5) {
            // A row counts as empty when its type cell is blank, even if other cells of the row
            // hold values. Such rows also count towards the five-row stop.
            String type = getCellContent(cellMap.get("PR01"), i, wb);
            if (!isRowEmpty(sheetPool.getRow(i)) && !Objects.isNull(type) && !type.trim().isEmpty()) {
                // reset count for empty row
                emptyRows = 0;

                // Accepts either the enum constant name or its schema value. valueOf is tried
                // first and fromValue second, both on the trimmed text, and the row is skipped
                // only when both reject it.
                FatcaAcctPoolReportTypeEnumType reportType = null;
                try {
                    reportType = FatcaAcctPoolReportTypeEnumType.valueOf(type.trim());
                } catch (IllegalArgumentException e) {
                    try {
                        reportType = FatcaAcctPoolReportTypeEnumType.fromValue(type.trim());
                    } catch (IllegalArgumentException e2) {
                        reportType = null;
                    }
                }
                if (Objects.isNull(reportType)) {
                    errors.add("Pool report type \"" + type + "\" is not valid in row " + (i + 1) + " of sheet "
                            + sheetPool.getSheetName() + ". Pool report was not added.");
                    // The row index must advance before continue. The continue skips the increment
                    // at the bottom of the loop, which would otherwise leave this row to be read
                    // again without end.
                    i++;
                    continue;
                }

                // The count goes through BigDecimal, so a spreadsheet number such as 12.0 becomes
                // 12, while 12.5 fails toBigIntegerExact with an ArithmeticException. A value that
                // cannot be converted adds two messages, this one and the missing-count one below,
                // because accountCount then stays null.
                BigInteger accountCount = null;
                String count = cellMap.containsKey("PR02") ? getCellContent(cellMap.get("PR02"), i, wb) : null;
                try {
                    if (Objects.nonNull(count) && !count.trim().isEmpty()) {
                        accountCount = new BigDecimal(cleanNumber(count)).toBigIntegerExact();
                    }
                } catch (ArithmeticException | NumberFormatException e) {
                    errors.add("Not a whole number of accounts: \"" + count + "\" in row " + (i + 1) + " of sheet "
                            + sheetPool.getSheetName());
                }
                if (Objects.isNull(accountCount)) {
                    errors.add("Number of accounts is missing in row " + (i + 1) + " of sheet " + sheetPool.getSheetName());
                }

                // The balance object is always created and attached, even when its value or
                // currency is missing; the missing part only adds an error.
                MonAmntType poolBalance = oFac.createMonAmntType();
                BigDecimal pooledBalanceValue = cellMap.containsKey("PR03")
                        ? getCellContentAsBigDecimal(cellMap.get("PR03"), i, wb, errors)
                        : null;
                poolBalance.setValue(pooledBalanceValue);
                CurrCodeType currencyCode = cellMap.containsKey("PR04")
                        ? getCellContentAsCurrencyCode(cellMap.get("PR04"), i, wb, errors)
                        : null;
                poolBalance.setCurrCode(currencyCode);
                if (Objects.isNull(poolBalance.getValue()) || Objects.isNull(poolBalance.getCurrCode())) {
                    errors.add("Pooled balance or currency code is missing in row " + (i + 1) + " of sheet " + sheetPool.getSheetName());
                }

                DocSpecType docSpec = oFac.createDocSpecType();
                // An unconfigured PR05 gives an empty DocRefId, not a generated one. Empty
                // correction references become null so that they are left out.
                String docRefID = cellMap.containsKey("PR05") ? getCellContent(cellMap.get("PR05"), i, wb) : "";
                String corrDocRefID = cellMap.containsKey("PR06") ? getCellContent(cellMap.get("PR06"), i, wb) : null;

                docSpec.setDocRefId(docRefID);
                docSpec.setCorrDocRefId(BaseUtils.convertZeroLengthToNull(corrDocRefID));
                docSpec.setCorrMessageRefId(BaseUtils.convertZeroLengthToNull(correctedMessageRefID));
                docSpec.setDocTypeIndic(docType);

                CorrectablePoolReportType poolReport = fatca2Utils.generateCorrectablePoolReportType(reportType,
                        poolBalance, docSpec, accountCount, errors);
                poolReportsData.add(poolReport);

            } else {
                emptyRows++;
            }
            i++;
        }
    }

    /**
     * @return false if worksheet is missing
     */
    private boolean fillIndividualsCorrectableAccountReportType(final Workbook wb,
            final FatcaDocTypeIndicEnumType docType,
            final String correctedMessageRefID,
            final ArrayList<String> errors,
            final boolean isMultiLineFI,
            final List<CorrectableAccountReportType> accountReportsData,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final List<CorrectableReportOrganisationType> corOrgaList) {

        // Reads one individual account report per non-empty row of Individuals_List and appends it
        // to accountReportsData. Each row yields the account data from the AC fields, the
        // payments, the DocSpec, the CAR reference and the person from the IN fields.
        // Organisations are then linked either by role tag or by the IDs in the row, depending on
        // isMultiLineFI.
        ObjectFactory oFac = new ObjectFactory();

        Sheet sheetInd = wb.getSheet("Individuals_List");
        if (Objects.isNull(sheetInd)) {
            return false;
        }
        /* import second worksheet */
        int i = 5; // default first line
        // The start row comes from IN01, the residence-country column, with the usual 1-based to
        // 0-based shift; the same column is read again for each row below.
        if (cellMap.containsKey("IN01") && Objects.nonNull(cellMap.get("IN01"))) {
            i = cellMap.get("IN01").getRow() - 1; // rows begin a 1
        }

        int lastRow = sheetInd.getLastRowNum();
        int emptyRows = 0;
        while (i <= lastRow && emptyRows < 5) {
            logger.debug("reading row: {} of sheet {}", i, "Organisations_List");

            if (!isRowEmpty(sheetInd.getRow(i))) {
                // reset count for empty row
                emptyRows = 0;

                AcctNumberTypeEnumType accNumberTypeT = null;
                String accountNumber = cellMap.containsKey("AC01") ? getCellContent(cellMap.get("AC01"), i, wb) : null;
                String acctNumType = cellMap.containsKey("AC02") ? getCellContent(cellMap.get("AC02"), i, wb) : null;
                // An unknown or missing account number type is only logged, not added to errors.
                // The account number is then written with a null type.
                try {
                    accNumberTypeT = AcctNumberTypeEnumType.fromDescription(acctNumType);
                } catch (Exception e2) {
                    logger.error("No valid account number type:{}", acctNumType);
                }

                // Each flag defaults to FALSE when its column is not configured. A configured but
                // unreadable cell is handled by getCellContentAsBoolean, which receives the errors
                // list.
                Boolean isAccClosed = cellMap.containsKey("AC03")
                        ? getCellContentAsBoolean(cellMap.get("AC03"), i, wb, errors)
                        : Boolean.FALSE;

                Boolean isDormant = cellMap.containsKey("AC04")
                        ? getCellContentAsBoolean(cellMap.get("AC04"), i, wb, errors)
                        : Boolean.FALSE;

                Boolean isNegative = cellMap.containsKey("AC05")
                        ? getCellContentAsBoolean(cellMap.get("AC05"), i, wb, errors)
                        : Boolean.FALSE;
                BigDecimal accBal = cellMap.containsKey("AC06")
                        ? getCellContentAsBigDecimal(cellMap.get("AC06"), i, wb, errors)
                        : null;
                CurrCodeType currencyCode = cellMap.containsKey("AC07")
                        ? getCellContentAsCurrencyCode(cellMap.get("AC07"), i, wb, errors)
                        : null;
                // The AC07 account currency also serves as the default for payments whose own
                // currency cell is empty or invalid; see getPaymentsList.
                MonAmntType accountBalance = oFac.createMonAmntType();
                accountBalance.setCurrCode(currencyCode);
                accountBalance.setValue(accBal);
                ArrayList<PaymentType> paymentsList = getPaymentsList(wb, cellMap, i, errors, currencyCode);
                DocSpecType docSpec = oFac.createDocSpecType();
                // Empty AC09 and MS09 values become null so the correction references are left
                // out. An unconfigured AC08 gives an empty DocRefId.
                String corrDocRefID = cellMap.containsKey("AC09") ? getCellContent(cellMap.get("AC09"), i, wb) : null;
                docSpec.setCorrDocRefId(BaseUtils.convertZeroLengthToNull(corrDocRefID));
                docSpec.setCorrMessageRefId(BaseUtils.convertZeroLengthToNull(correctedMessageRefID));
                String docRefID = cellMap.containsKey("AC08") ? getCellContent(cellMap.get("AC08"), i, wb) : "";
                docSpec.setDocRefId(docRefID);
                docSpec.setDocTypeIndic(docType);

                // The CAR reference is present only when all three pool reference cells of the row
                // are filled; otherwise it is null.
                CARRefType carRefType = getCARRefType(cellMap, i, wb);
                AdditionalDataType additionalData = null;

                List<CountryCodeType> resCountryCodeList = cellMap.containsKey("IN01")
                        ? getCellContentAsCountryCodeList(cellMap.get("IN01"), i, wb, errors)
                        : null;
                String firstName = getCellContentNull(cellMap, "IN07", i, wb);
                String middleName = getCellContentNull(cellMap, "IN08", i, wb);
                String lastName = getCellContentNull(cellMap, "IN10", i, wb);

                OECDNameTypeEnumType nameType = cellMap.containsKey("IN04")
                        ? getNameType(cellMap.get("IN04"), i, wb, errors)
                        : null;
                PersonPartyType.BirthInfo birthInfo = null;
                String cp_bDate = null;
                // Birth info is built only when the IN30 date cell is filled, parsed with pattern
                // yyyy-MM-dd. A null parse result adds an error, but the birth info is still
                // created with a null date and the other birth fields. Any exception here adds the
                // same message and leaves birthInfo null.
                try { // birthInfo
                    cp_bDate = getCellContentNull(cellMap, "IN30", i, wb);
                    String cp_bCitySub = getCellContentNull(cellMap, "IN27", i, wb);
                    String cp_bCity = getCellContentNull(cellMap, "IN26", i, wb);
                    String cp_bFrmrCtryNaem = getCellContentNull(cellMap, "IN28", i, wb);
                    CountryCodeType cp_bCtryCd = cellMap.containsKey("IN29")
                            ? getCellContentAsCountryCode(cellMap.get("IN29"), i, wb, errors)
                            : null;
                    if (Objects.nonNull(cp_bDate) && !cp_bDate.isEmpty()) {
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        XMLGregorianCalendar cp_birthDate = XMLUtils.convertToYear(cp_bDate, df, true);
                        if (Objects.isNull(cp_birthDate)) {
                            errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + i
                                    + " of sheet " + "Individuals_List" + "\n");
                        }
                        birthInfo = fatca2Utils.createBirthInfo(cp_birthDate, cp_bCity, cp_bCitySub, cp_bCtryCd,
                                cp_bFrmrCtryNaem);
                    }
                } catch (Exception e) {
                    errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + i + " of sheet "
                            + "Individuals_List" + "\n");
                    logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}", cp_bDate, i,
                            "Individuals_List", e);
                }
                // TINs (IN02) and their issuers (IN03) are read as parallel lists. generateTinList
                // pairs the j-th TIN with the j-th issuer.
                List<String> tinList = cellMap.containsKey("IN02")
                        ? getCellContentAsList(cellMap.get("IN02"), i, wb, errors)
                        : null;
                List<CountryCodeType> tinIssuerList = cellMap.containsKey("IN03")
                        ? getCellContentAsIssuerList(cellMap.get("IN03"), i, wb, errors)
                        : null;
                // generateTinList returns a new list in every case, so the person always receives
                // a TIN list, possibly empty.
                List<TINType> accTinList = generateTinList(tinList, tinIssuerList, errors);
                String freeAddress = getCellContentNull(cellMap, "IN25", i, wb);
                String accCity = getCellContentNull(cellMap, "IN15", i, wb);
                String accStreet = getCellContentNull(cellMap, "IN18", i, wb);
                String accPoBox = getCellContentNull(cellMap, "IN17", i, wb);
                String accPostCode = getCellContentNull(cellMap, "IN24", i, wb);
                String accBuildingIdentifier = getCellContentNull(cellMap, "IN19", i, wb);
                String accSuiteIdentifier = getCellContentNull(cellMap, "IN20", i, wb);
                String accFloorIdentifier = getCellContentNull(cellMap, "IN21", i, wb);
                String accCountrySubentity = getCellContentNull(cellMap, "IN23", i, wb);
                String accDistrictName = getCellContentNull(cellMap, "IN16", i, wb);
                CountryCodeType addressCountryCd = cellMap.containsKey("IN22")
                        ? getCellContentAsCountryCode(cellMap.get("IN22"), i, wb, errors)
                        : null;
                AddressFixType fixAddress = fatca2Utils.generateFixAddressType(accStreet, accPoBox, accPostCode,
                        accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity,
                        accCity, accDistrictName);

                getCellContentNull(cellMap, "IN14", i, wb);
                getCellContentNull(cellMap, "IN06", i, wb);
                getCellContentNull(cellMap, "IN11", i, wb);
                getCellContentNull(cellMap, "IN12", i, wb);
                getCellContentNull(cellMap, "IN13", i, wb);
                getCellContentNull(cellMap, "IN05", i, wb);
                getCellContentNull(cellMap, "IN09", i, wb);

                PersonPartyType individual = fatca2Utils.genertePersonPartyType(firstName, middleName, lastName,
                        birthInfo, addressCountryCd, freeAddress, fixAddress, accTinList, resCountryCodeList,
                        null, nameType);
                AccountHolderType accountHolderT = oFac.createAccountHolderType();
                accountHolderT.setIndividual(individual);

                FIAccountNumberType accountNumberType = oFac.createFIAccountNumberType();
                accountNumberType.setAcctNumberType(accNumberTypeT);
                accountNumberType.setValue(accountNumber);

                CorrectableAccountReportType accountReport = fatca2Utils.generateCorrectableAccountReportType(accountNumberType,
                        accountHolderT, accountBalance, paymentsList, null, carRefType, isAccClosed, additionalData,
                        docSpec);

                // Single-FI mode: each account report receives the entries of corOrgaList
                // according to their internal type. The list holds at most one entry per type
                // here, because the sponsor was removed when an intermediary was also present.
                if (!isMultiLineFI) {
                    // set correctable report organisations
                    for (CorrectableReportOrganisationType correctableReportOrganisationType : corOrgaList) {
                        if (correctableReportOrganisationType.getInternalType()
                                .equals(CorrectOrgaTypeEnum.REPORTING_FI)) {
                            accountReport.setReportingFI(correctableReportOrganisationType);
                        } else if (correctableReportOrganisationType.getInternalType().equals(CorrectOrgaTypeEnum.SPONSOR)) {
                            accountReport.setSponsor(correctableReportOrganisationType);
                        } else if (correctableReportOrganisationType.getInternalType()
                                .equals(CorrectOrgaTypeEnum.INTERMEDIARY)) {
                            accountReport.setIntermediary(correctableReportOrganisationType);
                        }
                    }
                } else {
                    // no sheet "Part_I_II", take the ID from the account holder
                    String repFI_ID = getCellContentNull(cellMap, "IN31", i, wb);
                    // Multi-line mode: IN31 names the reporting FI by ID, compared
                    // case-insensitively with the FI00 IDs read from CorrectableReportOrg_List,
                    // and the first match is used. An unmatched ID adds an error and leaves the
                    // report without a reporting FI, so it later forms a FatcaType of its own. An
                    // empty IN31 is accepted without error.
                    if (!BaseUtils.isNullOrEmpty(repFI_ID)) {
                        boolean foundRepFI = false;
                        for (CorrectableReportOrganisationType org1 : corOrgaList) {
                            if (repFI_ID.equalsIgnoreCase(org1.getId())) {
                                accountReport.setReportingFI(org1);
                                foundRepFI = true;
                                break;
                            }
                        }
                        if (!foundRepFI) {
                            errors.add("No valid or missing reporting FI in row " + i
                                    + " of sheet " + "Individuals_List" + "\n");
                        }
                    }
                    String intermediary_ID = getCellContentNull(cellMap, "IN35", i, wb);
                    // Intermediary (IN35) and sponsor (IN33) are resolved the same way, but an
                    // unmatched ID is passed over without error. Matching uses getId only, so any
                    // list entry can be chosen whatever its FI21 role.
                    if (!Fatca2Utils.isNullOrEmpty(intermediary_ID)) {
                        for (CorrectableReportOrganisationType org1 : corOrgaList) {
                            if (intermediary_ID.equalsIgnoreCase(org1.getId())) {
                                accountReport.setIntermediary(org1);
                                break;
                            }
                        }
                    }
                    String sponsor_ID = getCellContentNull(cellMap, "IN33", i, wb);
                    if (!Fatca2Utils.isNullOrEmpty(sponsor_ID)) {
                        for (CorrectableReportOrganisationType org1 : corOrgaList) {
                            if (sponsor_ID.equalsIgnoreCase(org1.getId())) {
                                accountReport.setSponsor(org1);
                                break;
                            }
                        }
                    }
                }
                // The report is added even when some of its fields were invalid; the errors list
                // is the only trace of those problems.
                accountReportsData.add(accountReport);

            } else {
                logger.debug("skipped empty row");
                emptyRows++;
            }
            i++;
        }
        return true;
    }

    /**
     * @return false if worksheet is missing
     */
    private boolean fillOrganisationsCorrectableAccountReportType(final Workbook wb,
            final FatcaDocTypeIndicEnumType docType,
            final String correctedMessageRefID,
            final ArrayList<String> errors,
            final boolean isMultiLineFI,
            final List<CorrectableAccountReportType> accountReportsData,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final List<CorrectableReportOrganisationType> corOrgaList) {

        // Reads one organisation account report per row of Organisations_List, together with any
        // substantial owners on that row and the rows below it, and appends it to
        // accountReportsData. Account, payment and DocSpec fields are read exactly as for
        // individuals, from this sheet's AC and PA configuration.
        ObjectFactory oFac = new ObjectFactory();

        Sheet sheetOrg = wb.getSheet("Organisations_List");
        int i = 5; // default first line

        if (cellMap.containsKey("OR05") && Objects.nonNull(cellMap.get("OR05"))) {
            // The first row is taken from the OR05 entry, which also gives the organisation's
            // name, with the usual 1-based shift. The default index is 5.
            i = cellMap.get("OR05").getRow() - 1; // rows begin a 1
        }
        if (Objects.isNull(sheetOrg)) {
            return false;
        }
        int lastRow = sheetOrg.getLastRowNum();
        int emptyRows = 0;
        while (i <= lastRow && emptyRows < 5) {
            logger.debug("reading row: {} of sheet {}", i, "Organisations_List");

            if (!isRowEmpty(sheetOrg.getRow(i))) {
                // reset count for empty row
                emptyRows = 0;

                AcctNumberTypeEnumType accNumberTypeT = null;
                String accountNumber = cellMap.containsKey("AC01") ? getCellContent(cellMap.get("AC01"), i, wb) : null;
                String acctNumType = cellMap.containsKey("AC02") ? getCellContent(cellMap.get("AC02"), i, wb) : null;
                try {
                    accNumberTypeT = AcctNumberTypeEnumType.fromDescription(acctNumType);
                } catch (Exception e2) {
                    logger.error("No valid account number type:{}", acctNumType);
                }

                Boolean isAccClosed = cellMap.containsKey("AC03")
                        ? getCellContentAsBoolean(cellMap.get("AC03"), i, wb, errors)
                        : Boolean.FALSE;
                Boolean isDormant = cellMap.containsKey("AC04")
                        ? getCellContentAsBoolean(cellMap.get("AC04"), i, wb, errors)
                        : Boolean.FALSE;
                Boolean isNegative = cellMap.containsKey("AC05")
                        ? getCellContentAsBoolean(cellMap.get("AC05"), i, wb, errors)
                        : Boolean.FALSE;
                BigDecimal accBal = cellMap.containsKey("AC06")
                        ? getCellContentAsBigDecimal(cellMap.get("AC06"), i, wb, errors)
                        : null;
                CurrCodeType currencyCode = cellMap.containsKey("AC07")
                        ? getCellContentAsCurrencyCode(cellMap.get("AC07"), i, wb, errors)
                        : null;
                MonAmntType accountBalance = oFac.createMonAmntType();
                accountBalance.setCurrCode(currencyCode);
                accountBalance.setValue(accBal);
                ArrayList<PaymentType> paymentsList = getPaymentsList(wb, cellMap, i, errors, currencyCode);
                DocSpecType docSpec = oFac.createDocSpecType();
                String corrDocRefID = cellMap.containsKey("AC09") ? getCellContent(cellMap.get("AC09"), i, wb) : null;
                docSpec.setCorrDocRefId(fatca2Utils.convertZeroLengthToNull(corrDocRefID));
                docSpec.setCorrMessageRefId(fatca2Utils.convertZeroLengthToNull(correctedMessageRefID));
                String docRefID = cellMap.containsKey("AC08") ? getCellContent(cellMap.get("AC08"), i, wb) : "";
                docSpec.setDocRefId(docRefID);
                docSpec.setDocTypeIndic(docType);

                List<CountryCodeType> resCountryCodeList = cellMap.containsKey("OR01")
                        ? getCellContentAsCountryCodeList(cellMap.get("OR01"), i, wb, errors)
                        : null;
                String name = cellMap.containsKey("OR05") ? getCellContent(cellMap.get("OR05"), i, wb) : null;
                OECDNameTypeEnumType nameType = cellMap.containsKey("OR06")
                        ? getNameType(cellMap.get("OR06"), i, wb, errors)
                        : null;
                String accountHolderType = cellMap.containsKey("OR07") ? getCellContent(cellMap.get("OR07"), i, wb)
                        : null;
                FatcaAcctHolderTypeEnumType acctHolderTypeT = null;
                // The holder type is tried first as a schema value and then as a description. Only
                // when both fail is an error added, and the holder type stays null.
                try {
                    acctHolderTypeT = FatcaAcctHolderTypeEnumType.fromValue(accountHolderType);
                } catch (Exception e1) {
                    try {
                        acctHolderTypeT = FatcaAcctHolderTypeEnumType.fromDescription(accountHolderType);
                    } catch (Exception e) {
                        errors.add("No valid account holder type: " + accountHolderType + " in Organisations_List, row: "
                                + i);
                        logger.error("No valid account holder type: {} in Organisations_List, row: {}", accountHolderType, i);
                    }
                }

                List<String> tinList = cellMap.containsKey("OR02")
                        ? getCellContentAsList(cellMap.get("OR02"), i, wb, errors)
                        : null;
                List<CountryCodeType> tinIssuerList = cellMap.containsKey("OR03")
                        ? getCellContentAsIssuerList(cellMap.get("OR03"), i, wb, errors)
                        : null;
                // TINs from OR02 and issuers from OR03 are paired by position in generateTinList.
                List<TINType> accTinList = generateTinList(tinList, tinIssuerList, errors);
                String accCity = getCellContentNull(cellMap, "OR09", i, wb);
                String accDistrictName = getCellContentNull(cellMap, "OR10", i, wb);
                String accPoBox = getCellContentNull(cellMap, "OR11", i, wb);
                String accStreet = getCellContentNull(cellMap, "OR12", i, wb);
                String accBuildingIdentifier = getCellContentNull(cellMap, "OR13", i, wb);
                String accSuiteIdentifier = getCellContentNull(cellMap, "OR14", i, wb);
                String accFloorIdentifier = getCellContentNull(cellMap, "OR15", i, wb);
                CountryCodeType accAddressCountryCd = cellMap.containsKey("OR16")
                        ? getCellContentAsCountryCode(cellMap.get("OR16"), i, wb, errors)
                        : null;
                String accCountrySubentity = getCellContentNull(cellMap, "OR17", i, wb);
                String accPostCode = getCellContentNull(cellMap, "OR18", i, wb);
                String accFreeAddress = getCellContentNull(cellMap, "OR19", i, wb);
                AddressFixType accFixAddress = fatca2Utils.generateFixAddressType(accStreet, accPoBox, accPostCode,
                        accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity,
                        accDistrictName);
                OrganisationPartyType organisationT = fatca2Utils.generateOrganisationPartyType(name,
                        accAddressCountryCd, accFreeAddress, accFixAddress, accTinList, resCountryCodeList, nameType);
                SubstantialOwnerType subOwner = null;

                // The first substantial owner sits on the account row itself. Further owners
                // occupy the rows directly below, each marked yes in the CP00 cell of its own row.
                // getSubstantialOwnerType leaves out owners with incomplete data and records an
                // error for them.
                List<SubstantialOwnerType> substantialOwnerList = new ArrayList<>();
                /* Substantial owner */
                subOwner = getSubstantialOwnerType(wb, cellMap, i, errors);
                if (Objects.nonNull(subOwner)) {
                    substantialOwnerList.add(subOwner);
                }
                // iSO counts the account row plus its extra owner rows and is used below to skip
                // them. Example: account at index 10, CP00 yes at 11 and 12 but not at 13; iSO
                // ends at 3 and reading resumes at index 13.
                int iSO = 1;
                if (cellMap.containsKey("CP00")) {
                    // The loop checks CP00 one row further each time and stops at the first row
                    // without yes. An empty row or a new account row without the marker ends the
                    // owner block.
                    while (hasAdditionalSubOwner(wb, cellMap, i + iSO)) {
                        subOwner = getSubstantialOwnerType(wb, cellMap, i + iSO, errors);
                        if (Objects.nonNull(subOwner)) {
                            substantialOwnerList.add(subOwner);
                        }
                        iSO++;
                    }
                }
                /* Substantial owner END */

                AccountHolderType accountHolderT = oFac.createAccountHolderType();
                accountHolderT.setAcctHolderType(acctHolderTypeT);
                accountHolderT.setOrganisation(organisationT);
                FIAccountNumberType accountNumberType = oFac.createFIAccountNumberType();
                accountNumberType.setAcctNumberType(accNumberTypeT);
                accountNumberType.setValue(accountNumber);

                CARRefType carRefType = getCARRefType(cellMap, i, wb);
                AdditionalDataType additionalData = null;
                // The same CAR reference rule as for individuals applies. The owner list is passed
                // even when it is empty.
                CorrectableAccountReportType accountReport = fatca2Utils.generateCorrectableAccountReportType(accountNumberType,
                        accountHolderT, accountBalance, paymentsList, substantialOwnerList, carRefType, isAccClosed,
                        additionalData, docSpec);

                if (!isMultiLineFI) {
                    // set correctable report organisations
                    for (CorrectableReportOrganisationType correctableReportOrganisationType : corOrgaList) {
                        if (correctableReportOrganisationType.getInternalType()
                                .equals(CorrectOrgaTypeEnum.REPORTING_FI)) {
                            accountReport.setReportingFI(correctableReportOrganisationType);
                        } else if (correctableReportOrganisationType.getInternalType().equals(CorrectOrgaTypeEnum.SPONSOR)) {
                            accountReport.setSponsor(correctableReportOrganisationType);
                        } else if (correctableReportOrganisationType.getInternalType()
                                .equals(CorrectOrgaTypeEnum.INTERMEDIARY)) {
                            accountReport.setIntermediary(correctableReportOrganisationType);
                        }
                    }
                } else {
                    // no sheet "Part_I_II", take the ID from the account holder
                    String repFI_ID = getCellContentNull(cellMap, "OR20", i, wb);
                    // Multi-line mode: OR20 names the reporting FI, OR24 the intermediary and OR22
                    // the sponsor, each matched case-insensitively against the IDs in corOrgaList.
                    // Only an unmatched reporting FI ID adds an error.
                    if (!BaseUtils.isNullOrEmpty(repFI_ID)) {
                        boolean foundRepFI = false;
                        for (CorrectableReportOrganisationType org1 : corOrgaList) {
                            if (repFI_ID.equalsIgnoreCase(org1.getId())) {
                                accountReport.setReportingFI(org1);
                                foundRepFI = true;
                                break;
                            }
                        }
                        if (!foundRepFI) {
                            errors.add("No valid or missing reporting FI in row " + i
                                    + " of sheet " + "Organisations_List" + "\n");
                        }
                    }
                    String intermediary_ID = getCellContentNull(cellMap, "OR24", i, wb);
                    if (!BaseUtils.isNullOrEmpty(intermediary_ID)) {
                        for (CorrectableReportOrganisationType org1 : corOrgaList) {
                            if (intermediary_ID.equalsIgnoreCase(org1.getId())) {
                                accountReport.setIntermediary(org1);
                                break;
                            }
                        }
                    }
                    String sponsor_ID = getCellContentNull(cellMap, "OR22", i, wb);
                    if (!BaseUtils.isNullOrEmpty(sponsor_ID)) {
                        for (CorrectableReportOrganisationType org1 : corOrgaList) {
                            if (sponsor_ID.equalsIgnoreCase(org1.getId())) {
                                accountReport.setSponsor(org1);
                                break;
                            }
                        }
                    }
                }

                accountReportsData.add(accountReport);
                // skip the rows of the additional substantial owners
                i += iSO;
                // continue bypasses the i++ below because i was just moved past the account row
                // and its owner rows. The empty-row counter was already reset for this row.
                continue;

            } else {
                logger.debug("skipped empty row");
                emptyRows++;
            }
            i++;
        }

        return true;
    }

    /**
     * Builds the reference to a pool report from row i: AC10 gives the reporting FI GIIN, AC11 the
     * message reference and AC12 the DocRefId. All three must be non-empty. With any one missing,
     * the method returns null without an error, and the account report carries no CAR reference.
     */
    private CARRefType getCARRefType(final HashMap<String, ExcelConfigEntry> cellMap, final int i,
            final Workbook wb) {
        CARRefType carRefType = null;

        String pDRIF = getCellContentNull(cellMap, "AC12", i, wb);
        String pMRID = getCellContentNull(cellMap, "AC11", i, wb);
        String pRFID = getCellContentNull(cellMap, "AC10", i, wb);

        if (Fatca2Utils.nonNullNonEmpty(pRFID) && Fatca2Utils.nonNullNonEmpty(pDRIF)
                && Fatca2Utils.nonNullNonEmpty(pMRID)) {
            ObjectFactory oFac = new ObjectFactory();
            carRefType = oFac.createCARRefType();
            carRefType.setPoolReportDocRefId(pDRIF);
            carRefType.setPoolReportMessageRefId(pMRID);
            carRefType.setPoolReportReportingFIGIIN(pRFID);
        }

        return carRefType;
    }

    /**
     * Tells whether the given row is an extra substantial owner row. It returns true only when
     * CP00 is configured and its cell in that row reads yes in any letter case.
     */
    private boolean hasAdditionalSubOwner(final Workbook wb, final HashMap<String, ExcelConfigEntry> cellMap,
            final int i) {
        boolean retVal = false;
        if (cellMap.containsKey("CP00")) {
            String addi = getCellContent(cellMap.get("CP00"), i, wb);
            retVal = "yes".equalsIgnoreCase(addi);
        }
        return retVal;
    }

    /**
     * Builds one substantial owner from the CP fields of row i. A complete owner needs a last name
     * (CP11), a city (CP16) or free address (CP26), an address country (CP23) and an owner type
     * (CP01). A row with only some of these returns null with an "Incomplete substantial owner"
     * error. A row with last name, city, free address and address country all empty returns null
     * without error.
     */
    private SubstantialOwnerType getSubstantialOwnerType(final Workbook wb,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final int i,
            final ArrayList<String> errors) {
        SubstantialOwnerType subOwner = null;

        String cp_subType = getCellContentNull(cellMap, "CP01", i, wb);
        String cp_accLastName = getCellContentNull(cellMap, "CP11", i, wb);
        String cp_freeAddress = getCellContentNull(cellMap, "CP26", i, wb);
        String cp_accCity = getCellContentNull(cellMap, "CP16", i, wb);
        CountryCodeType cp_addressCd = cellMap.containsKey("CP23")
                ? getCellContentAsCountryCode(cellMap.get("CP23"), i, wb, errors)
                : null;

        if (!Fatca2Utils.isNullOrEmpty(cp_accLastName) && (!Fatca2Utils.isNullOrEmpty(cp_accCity)
                || !Fatca2Utils.isNullOrEmpty(cp_freeAddress)) && Objects.nonNull(cp_addressCd)
                && !Fatca2Utils.isNullOrEmpty(cp_subType)) {
            String cp_accFirstName = cellMap.containsKey("CP08") ? getCellContent(cellMap.get("CP08"), i, wb) : null;
            String cp_accMiddleName = cellMap.containsKey("CP09") ? getCellContent(cellMap.get("CP09"), i, wb) : null;

            OECDNameTypeEnumType cp_nameType = cellMap.containsKey("CP05") ? getNameType(cellMap.get("CP05"), i, wb, errors)
                    : null;
            List<CountryCodeType> cp_residenceCdList = cellMap.containsKey("CP02")
                    ? getCellContentAsCountryCodeList(cellMap.get("CP02"), i, wb, errors)
                    : null;

            PersonPartyType.BirthInfo cp_birthInfo = null;
            String cp_bDate = null;
            // Birth data follows the same rule as for individuals: CP31 is parsed with yyyy-MM-dd,
            // and a failed parse adds an error while the other birth fields are kept.
            try { // birthInfo
                cp_bDate = cellMap.containsKey("CP31") ? getCellContent(cellMap.get("CP31"), i, wb) : null;
                String cp_bCitySub = getCellContentNull(cellMap, "CP28", i, wb);
                String cp_bCity = getCellContentNull(cellMap, "CP27", i, wb);
                String cp_bFrmrCtryNaem = getCellContentNull(cellMap, "CP29", i, wb);
                CountryCodeType cp_bCtryCd = cellMap.containsKey("CP30")
                        ? getCellContentAsCountryCode(cellMap.get("CP30"), i, wb, errors)
                        : null;
                if (Objects.nonNull(cp_bDate) && !cp_bDate.isEmpty()) {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    XMLGregorianCalendar cp_birthDate = XMLUtils.convertToYear(cp_bDate, df, true);
                    if (Objects.isNull(cp_birthDate)) {
                        errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + i
                                + " of sheet " + "Individuals_List" + "\n");
                    }
                    cp_birthInfo = fatca2Utils.createBirthInfo(cp_birthDate, cp_bCity, cp_bCitySub, cp_bCtryCd,
                            cp_bFrmrCtryNaem);
                }
            } catch (Exception e) {
                errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + i + " of sheet "
                        + "Individuals_List" + "\n");
                logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}", cp_bDate, i, "Individuals_List",
                        e);
            }

            // TINs (CP03) and issuers (CP04) are paired by position, as for account holders.
            List<String> tinList = cellMap.containsKey("CP03") ? getCellContentAsList(cellMap.get("CP03"), i, wb, errors)
                    : null;
            List<CountryCodeType> tinIssuerList = cellMap.containsKey("CP04")
                    ? getCellContentAsIssuerList(cellMap.get("CP04"), i, wb, errors)
                    : null;
            List<TINType> cp_tinList = generateTinList(tinList, tinIssuerList, errors);

            String cp_accStreet = cellMap.containsKey("CP19") ? getCellContent(cellMap.get("CP19"), i, wb) : null;
            String cp_accPoBox = cellMap.containsKey("CP18") ? getCellContent(cellMap.get("CP18"), i, wb) : null;
            String cp_accPostCode = cellMap.containsKey("CP25") ? getCellContent(cellMap.get("CP25"), i, wb) : null;
            String cp_accBuildingIdentifier = cellMap.containsKey("CP20") ? getCellContent(cellMap.get("CP20"), i, wb) : null;
            String cp_accSuiteIdentifier = cellMap.containsKey("CP21") ? getCellContent(cellMap.get("CP21"), i, wb) : null;
            String cp_accFloorIdentifier = cellMap.containsKey("CP22") ? getCellContent(cellMap.get("CP22"), i, wb) : null;
            String cp_accCountrySubentity = cellMap.containsKey("CP24") ? getCellContent(cellMap.get("CP24"), i, wb) : null;
            String cp_accDistrictName = cellMap.containsKey("CP17") ? getCellContent(cellMap.get("CP17"), i, wb) : null;

            AddressFixType cp_fixAddress = fatca2Utils.generateFixAddressType(cp_accStreet, cp_accPoBox, cp_accPostCode,
                    cp_accBuildingIdentifier, cp_accSuiteIdentifier, cp_accFloorIdentifier, cp_accCountrySubentity,
                    cp_accCity, cp_accDistrictName);

            getCellContentNull(cellMap, "CP15", i, wb);

            String cp_titleName = cellMap.containsKey("CP07") ? getCellContent(cellMap.get("CP07"), i, wb) : null;
            String cp_genIdentifierName = cellMap.containsKey("CP12") ? getCellContent(cellMap.get("CP12"), i, wb) : null;
            String cp_suffixName = cellMap.containsKey("CP13") ? getCellContent(cellMap.get("CP13"), i, wb) : null;
            String cp_gnrlSffxName = cellMap.containsKey("CP14") ? getCellContent(cellMap.get("CP14"), i, wb) : null;
            getCellContentNull(cellMap, "CP06", i, wb);
            getCellContentNull(cellMap, "CP10", i, wb);

            subOwner = fatca2Utils.generteSubstantialOwnerType(cp_accFirstName, cp_accMiddleName, cp_accLastName,
                    cp_birthInfo, cp_addressCd, cp_freeAddress, cp_fixAddress, cp_tinList, cp_residenceCdList, cp_subType,
                    cp_nameType);
        } else if (Objects.nonNull(cp_accLastName) && !cp_accLastName.isEmpty() || Objects.nonNull(cp_addressCd)
                || Objects.nonNull(cp_accCity) && !cp_accCity.isEmpty()
                || Objects.nonNull(cp_freeAddress) && !cp_freeAddress.isEmpty()) {
            // The message gives a 1-based sheet row number; for example, index 11 is reported as
            // row 12.
            errors.add("Incomplete substantial owner found in row: " + (i + 1) + " Owner was not added.");
        }
        return subOwner;
    }

    /**
     * Collects up to four payments from the row, one per filled amount cell. PA01, PA03, PA05 and
     * PA07 map to FATCA_501 to FATCA_504, each with the currency from the cell that follows it. An
     * empty, unconfigured or invalid currency falls back to defaultCurr. Example: PA03 = 250, PA04
     * empty, account in CHF gives one FATCA_502 payment of 250 CHF. With no amounts the list is
     * empty.
     */
    public ArrayList<PaymentType> getPaymentsList(final Workbook wb,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final int row,
            final ArrayList<String> errors,
            final CurrCodeType defaultCurr) {
        ArrayList<PaymentType> paymentsList = new ArrayList<>();
        BigDecimal amount501 = cellMap.containsKey("PA01") ? getCellContentAsBigDecimal(cellMap.get("PA01"), row, wb, errors)
                : null;
        if (Objects.nonNull(amount501)) {
            CurrCodeType pay501Cur = cellMap.containsKey("PA02")
                    ? getCellContentAsCurrencyCode(cellMap.get("PA02"), row, wb, errors)
                    : null;
            if (Objects.isNull(pay501Cur)) {
                pay501Cur = defaultCurr;
            }
            PaymentType pay501 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_501, amount501,
                    pay501Cur);
            paymentsList.add(pay501);
        }
        BigDecimal amount502 = cellMap.containsKey("PA03") ? getCellContentAsBigDecimal(cellMap.get("PA03"), row, wb, errors)
                : null;
        if (Objects.nonNull(amount502)) {
            CurrCodeType pay502Cur = cellMap.containsKey("PA04")
                    ? getCellContentAsCurrencyCode(cellMap.get("PA04"), row, wb, errors)
                    : null;
            if (Objects.isNull(pay502Cur)) {
                pay502Cur = defaultCurr;
            }
            PaymentType pay502 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_502, amount502,
                    pay502Cur);
            paymentsList.add(pay502);
        }
        BigDecimal amount503 = cellMap.containsKey("PA05") ? getCellContentAsBigDecimal(cellMap.get("PA05"), row, wb, errors)
                : null;
        if (Objects.nonNull(amount503)) {
            CurrCodeType pay503Cur = cellMap.containsKey("PA06")
                    ? getCellContentAsCurrencyCode(cellMap.get("PA06"), row, wb, errors)
                    : null;
            if (Objects.isNull(pay503Cur)) {
                pay503Cur = defaultCurr;
            }
            PaymentType pay503 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_503, amount503,
                    pay503Cur);
            paymentsList.add(pay503);
        }
        BigDecimal amount504 = cellMap.containsKey("PA07") ? getCellContentAsBigDecimal(cellMap.get("PA07"), row, wb, errors)
                : null;
        if (Objects.nonNull(amount504)) {
            CurrCodeType pay504Cur = cellMap.containsKey("PA08")
                    ? getCellContentAsCurrencyCode(cellMap.get("PA08"), row, wb, errors)
                    : null;
            if (Objects.isNull(pay504Cur)) {
                pay504Cur = defaultCurr;
            }
            PaymentType pay504 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_504, amount504,
                    pay504Cur);
            paymentsList.add(pay504);
        }
        return paymentsList;
    }

    /**
     * Builds the single reporting FI from fixed cells of the general sheets. It returns null when
     * FI01 is unconfigured or its cell is empty, and the caller then leaves the FI out. FI15
     * becomes the only TIN, with FI16 as its issuer, and FI00 becomes the organisation's ID.
     */
    private CorrectableReportOrganisationType createReportingFI(final ArrayList<String> errors,
            final Workbook wb,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final String correctedMessageRefID,
            final FatcaDocTypeIndicEnumType docType) {
        String id = cellMap.containsKey("FI00") ? getCellContent(cellMap.get("FI00"), wb) : null;
        String filerName = cellMap.containsKey("FI01") ? getCellContent(cellMap.get("FI01"), wb) : null;
        if (!cellMap.containsKey("FI01") || Objects.isNull(filerName) || filerName.isEmpty()) {
            return null;
        }
        OECDNameTypeEnumType nameType = cellMap.containsKey("FI02") ? getNameType(cellMap.get("FI02"), wb, errors) : null;
        CountryCodeType residenceCountryCd = cellMap.containsKey("FI03")
                ? getCellContentAsCountryCode(cellMap.get("FI03"), wb, errors)
                : null;
        String city = cellMap.containsKey("FI04") ? getCellContent(cellMap.get("FI04"), wb) : null;
        String districtName = cellMap.containsKey("FI05") ? getCellContent(cellMap.get("FI05"), wb) : null;
        String poBox = cellMap.containsKey("FI06") ? getCellContent(cellMap.get("FI06"), wb) : null;
        String street = cellMap.containsKey("FI07") ? getCellContent(cellMap.get("FI07"), wb) : null;
        String buildingIdentifier = cellMap.containsKey("FI08") ? getCellContent(cellMap.get("FI08"), wb) : null;
        String suiteIdentifier = cellMap.containsKey("FI09") ? getCellContent(cellMap.get("FI09"), wb) : null;
        String floorIdentifier = cellMap.containsKey("FI10") ? getCellContent(cellMap.get("FI10"), wb) : null;
        CountryCodeType addressCountryCd = cellMap.containsKey("FI11")
                ? getCellContentAsCountryCode(cellMap.get("FI11"), wb, errors)
                : null;
        String countrySubentity = cellMap.containsKey("FI12") ? getCellContent(cellMap.get("FI12"), wb) : null;
        String postCode = cellMap.containsKey("FI13") ? getCellContent(cellMap.get("FI13"), wb) : null;
        String freeAddress = cellMap.containsKey("FI14") ? getCellContent(cellMap.get("FI14"), wb) : null;
        String addressType = cellMap.containsKey("FI17") ? getCellContent(cellMap.get("FI17"), wb) : null;
        AddressFixType fixAddress = fatca2Utils.generateFixAddressType(street, poBox, postCode, buildingIdentifier,
                suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);
        List<TINType> tinList = new ArrayList<>();
        CountryCodeType issuer = cellMap.containsKey("FI16") ? getCellContentAsCountryCode(cellMap.get("FI16"), wb, errors)
                : null;
        String reportingFI_TIN = cellMap.containsKey("FI15") ? getCellContent(cellMap.get("FI15"), wb, true, 1) : null;
        if (reportingFI_TIN != null && reportingFI_TIN.length() > 0) {
            TINType tinT = fatca2Utils.createTINType(reportingFI_TIN, issuer);
            tinList.add(tinT);
        }
        // A configured FI18 is used even when its cell is empty. Only an unconfigured FI18 leads
        // to a DocRefId generated from the FI15 text.
        String docRefID = cellMap.containsKey("FI18") ? getCellContent(cellMap.get("FI18"), wb)
                : fatca2Utils.generateDocRefId(reportingFI_TIN);
        String corrDocRefID = cellMap.containsKey("FI19") ? getCellContent(cellMap.get("FI19"), wb) : null;
        FatcaFilerCategoryEnumType filerCategory = cellMap.containsKey("FI20")
                ? getFilerCategoryType(cellMap.get("FI20"), wb, errors)
                : null;
        CorrectableReportOrganisationType reportingFI = fatca2Utils.createCorrectableReportOrganisationType(filerName, residenceCountryCd, tinList,
                freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID, correctedMessageRefID, docType, filerCategory,
                nameType);
        // The REPORTING_FI tag set here is what the single-FI linking in the account readers
        // selects on.
        if (Objects.nonNull(reportingFI)) {
            reportingFI.setId(id);
            reportingFI.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);
        }
        return reportingFI;
    }

    /**
     * Same cell layout as createReportingFI with the SP prefix. SP01 must be filled or null is
     * returned; SP15 and SP16 give the TIN, SP18 or a generated value the DocRefId, and SP20 the
     * filer category.
     */
    private CorrectableReportOrganisationType createSponsor(final ArrayList<String> errors,
            final Workbook wb,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final String correctedMessageRefID,
            final FatcaDocTypeIndicEnumType docType) {
        String id = cellMap.containsKey("SP00") ? getCellContent(cellMap.get("SP00"), wb) : null;
        String filerName = cellMap.containsKey("SP01") ? getCellContent(cellMap.get("SP01"), wb) : null;
        if (!cellMap.containsKey("SP01") || Objects.isNull(filerName) || filerName.isEmpty()) {
            return null;
        }
        OECDNameTypeEnumType nameType = cellMap.containsKey("SP02") ? getNameType(cellMap.get("SP02"), wb, errors) : null;
        CountryCodeType residenceCountryCd = cellMap.containsKey("SP03")
                ? getCellContentAsCountryCode(cellMap.get("SP03"), wb, errors)
                : null;
        String city = cellMap.containsKey("SP04") ? getCellContent(cellMap.get("SP04"), wb) : null;
        String districtName = cellMap.containsKey("SP05") ? getCellContent(cellMap.get("SP05"), wb) : null;
        String poBox = cellMap.containsKey("SP06") ? getCellContent(cellMap.get("SP06"), wb) : null;
        String street = cellMap.containsKey("SP07") ? getCellContent(cellMap.get("SP07"), wb) : null;
        String buildingIdentifier = cellMap.containsKey("SP08") ? getCellContent(cellMap.get("SP08"), wb) : null;
        String suiteIdentifier = cellMap.containsKey("SP09") ? getCellContent(cellMap.get("SP09"), wb) : null;
        String floorIdentifier = cellMap.containsKey("SP10") ? getCellContent(cellMap.get("SP10"), wb) : null;
        CountryCodeType addressCountryCd = cellMap.containsKey("SP11")
                ? getCellContentAsCountryCode(cellMap.get("SP11"), wb, errors)
                : null;
        String countrySubentity = cellMap.containsKey("SP12") ? getCellContent(cellMap.get("SP12"), wb) : null;
        String postCode = cellMap.containsKey("SP13") ? getCellContent(cellMap.get("SP13"), wb) : null;
        String freeAddress = cellMap.containsKey("SP14") ? getCellContent(cellMap.get("SP14"), wb) : null;
        AddressFixType fixAddress = fatca2Utils.generateFixAddressType(street, poBox, postCode, buildingIdentifier,
                suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);
        List<TINType> tinList = new ArrayList<>();
        CountryCodeType issuer = cellMap.containsKey("SP16") ? getCellContentAsCountryCode(cellMap.get("SP16"), wb, errors)
                : null;
        String reportingSP_TIN = cellMap.containsKey("SP15") ? getCellContent(cellMap.get("SP15"), wb, true, 1) : null;
        if (reportingSP_TIN != null && reportingSP_TIN.length() > 0) {
            TINType tinT = fatca2Utils.createTINType(reportingSP_TIN, issuer);
            tinList.add(tinT);
        }
        String docRefID = cellMap.containsKey("SP18") ? getCellContent(cellMap.get("SP18"), wb)
                : fatca2Utils.generateDocRefId(reportingSP_TIN);
        String corrDocRefID = cellMap.containsKey("SP19") ? getCellContent(cellMap.get("SP19"), wb) : null;
        FatcaFilerCategoryEnumType filerCategory = cellMap.containsKey("SP20")
                ? getFilerCategoryType(cellMap.get("SP20"), wb, errors)
                : null;
        CorrectableReportOrganisationType sponsor = fatca2Utils.createCorrectableReportOrganisationType(filerName, residenceCountryCd, tinList,
                freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID, correctedMessageRefID, docType, filerCategory,
                nameType);
        if (Objects.nonNull(sponsor)) {
            sponsor.setId(id);
            sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
        }
        return sponsor;
    }

    /**
     * Same layout with the IM prefix, but with no ID cell and no filer category. The intermediary
     * is created with a null category and without an ID.
     */
    private CorrectableReportOrganisationType createIntermediary(final ArrayList<String> errors,
            final Workbook wb,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final String correctedMessageRefID,
            final FatcaDocTypeIndicEnumType docType) {
        String filerName = cellMap.containsKey("IM01") ? getCellContent(cellMap.get("IM01"), wb) : null;
        if (!cellMap.containsKey("IM01") || Objects.isNull(filerName) || filerName.isEmpty()) {
            return null;
        }
        OECDNameTypeEnumType nameType = cellMap.containsKey("IM02") ? getNameType(cellMap.get("IM02"), wb, errors) : null;
        CountryCodeType residenceCountryCd = cellMap.containsKey("IM03")
                ? getCellContentAsCountryCode(cellMap.get("IM03"), wb, errors)
                : null;
        String city = cellMap.containsKey("IM04") ? getCellContent(cellMap.get("IM04"), wb) : null;
        String districtName = cellMap.containsKey("IM05") ? getCellContent(cellMap.get("IM05"), wb) : null;
        String poBox = cellMap.containsKey("IM06") ? getCellContent(cellMap.get("IM06"), wb) : null;
        String street = cellMap.containsKey("IM07") ? getCellContent(cellMap.get("IM07"), wb) : null;
        String buildingIdentifier = cellMap.containsKey("IM08") ? getCellContent(cellMap.get("IM08"), wb) : null;
        String suiteIdentifier = cellMap.containsKey("IM09") ? getCellContent(cellMap.get("IM09"), wb) : null;
        String floorIdentifier = cellMap.containsKey("IM10") ? getCellContent(cellMap.get("IM10"), wb) : null;
        CountryCodeType addressCountryCd = cellMap.containsKey("IM11")
                ? getCellContentAsCountryCode(cellMap.get("IM11"), wb, errors)
                : null;
        String countrySubentity = cellMap.containsKey("IM12") ? getCellContent(cellMap.get("IM12"), wb) : null;
        String postCode = cellMap.containsKey("IM13") ? getCellContent(cellMap.get("IM13"), wb) : null;
        String freeAddress = cellMap.containsKey("IM14") ? getCellContent(cellMap.get("IM14"), wb) : null;
        AddressFixType fixAddress = fatca2Utils.generateFixAddressType(street, poBox, postCode, buildingIdentifier,
                suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);
        List<TINType> tinList = new ArrayList<>();
        CountryCodeType issuer = cellMap.containsKey("IM16") ? getCellContentAsCountryCode(cellMap.get("IM16"), wb, errors)
                : null;
        String reportingIM_TIN = cellMap.containsKey("IM15") ? getCellContent(cellMap.get("IM15"), wb, true, 1) : null;
        if (reportingIM_TIN != null && reportingIM_TIN.length() > 0) {
            TINType tinT = fatca2Utils.createTINType(reportingIM_TIN, issuer);
            tinList.add(tinT);
        }
        String docRefID = cellMap.containsKey("IM18") ? getCellContent(cellMap.get("IM18"), wb)
                : fatca2Utils.generateDocRefId(reportingIM_TIN);
        String corrDocRefID = cellMap.containsKey("IM19") ? getCellContent(cellMap.get("IM19"), wb) : null;
        CorrectableReportOrganisationType intermed = fatca2Utils.createCorrectableReportOrganisationType(filerName, residenceCountryCd, tinList,
                freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID, correctedMessageRefID, docType, null, nameType);
        if (Objects.nonNull(intermed)) {
            intermed.setInternalType(CorrectOrgaTypeEnum.INTERMEDIARY);
        }
        return intermed;
    }

    /**
     * Creates a reporting FI from a sheet row.
     *
     * @return null if FI has no name
     */
    private CorrectableReportOrganisationType createReportingFiFromRow(final Workbook wb,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final int i,
            final String correctedMessageRefID,
            final FatcaDocTypeIndicEnumType docType,
            final ArrayList<String> errors) {

        // Reads every field from row i of the configured columns. FI00 gives the ID that account
        // rows refer to, and FI21 gives the internal role. Unlike createReportingFI, the role
        // comes from the sheet, so it is null when FI21 is unconfigured or empty.
        String id = cellMap.containsKey("FI00") ? getCellContent(cellMap.get("FI00"), i, wb) : null;
        CorrectOrgaTypeEnum orgaType = (cellMap.containsKey("FI21"))
                ? getCorrOrgaType(cellMap.get("FI21"), i, wb, errors)
                : null;
        String filerName = cellMap.containsKey("FI01") ? getCellContent(cellMap.get("FI01"), i, wb) : null;
        if (!cellMap.containsKey("FI01") || Objects.isNull(filerName) || filerName.isEmpty()) {
            errors.add("No name set for reporting FI in line " + i + ", in sheet: " + "CorrectableReportOrg_List" + "\n");
            logger.error("No name set for reporting FI in line {}, in sheet: {}\n", i, "CorrectableReportOrg_List");
            return null;
        }
        OECDNameTypeEnumType nameType = cellMap.containsKey("FI02") ? getNameType(cellMap.get("FI02"), i, wb, errors) : null;
        CountryCodeType residenceCountryCd = cellMap.containsKey("FI03")
                ? getCellContentAsCountryCode(cellMap.get("FI03"), i, wb, errors)
                : null;
        String city = cellMap.containsKey("FI04") ? getCellContent(cellMap.get("FI04"), i, wb) : null;
        String districtName = cellMap.containsKey("FI05") ? getCellContent(cellMap.get("FI05"), i, wb) : null;
        String poBox = cellMap.containsKey("FI06") ? getCellContent(cellMap.get("FI06"), i, wb) : null;
        String street = cellMap.containsKey("FI07") ? getCellContent(cellMap.get("FI07"), i, wb) : null;
        String buildingIdentifier = cellMap.containsKey("FI08") ? getCellContent(cellMap.get("FI08"), i, wb) : null;
        String suiteIdentifier = cellMap.containsKey("FI09") ? getCellContent(cellMap.get("FI09"), i, wb) : null;
        String floorIdentifier = cellMap.containsKey("FI10") ? getCellContent(cellMap.get("FI10"), i, wb) : null;
        CountryCodeType addressCountryCd = cellMap.containsKey("FI11")
                ? getCellContentAsCountryCode(cellMap.get("FI11"), i, wb, errors)
                : null;
        String countrySubentity = cellMap.containsKey("FI12") ? getCellContent(cellMap.get("FI12"), i, wb) : null;
        String postCode = cellMap.containsKey("FI13") ? getCellContent(cellMap.get("FI13"), i, wb) : null;
        String freeAddress = cellMap.containsKey("FI14") ? getCellContent(cellMap.get("FI14"), i, wb) : null;
        AddressFixType fixAddress = fatca2Utils.generateFixAddressType(street, poBox, postCode, buildingIdentifier,
                suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);
        List<TINType> tinList = new ArrayList<>();
        CountryCodeType issuer = cellMap.containsKey("FI16") ? getCellContentAsCountryCode(cellMap.get("FI16"), i, wb, errors)
                : null;
        String reportingFI_TIN = cellMap.containsKey("FI15") ? getCellContent(cellMap.get("FI15"), i, wb, true, 1) : null;
        if (reportingFI_TIN != null && !reportingFI_TIN.isEmpty()) {
            // A comma in FI15 splits it into two TINs with fixed issuers: the first part gets US
            // and the second KY, and FI16 is not used. Example: "12345, 678" gives TIN 12345 for
            // US and 678 for KY; parts after the second are dropped. Without a comma, FI15 is one
            // TIN with the FI16 issuer.
            if (reportingFI_TIN.contains(",")) {
                // US:KY styles
                String[] tins = reportingFI_TIN.split(",");
                if (tins.length > 0) {
                    TINType tinTUS = fatca2Utils.createTINType(tins[0].trim(), CountryCodeType.US);
                    tinList.add(tinTUS);
                }
                if (tins.length > 1) {
                    TINType tinTKY = fatca2Utils.createTINType(tins[1].trim(), CountryCodeType.KY);
                    tinList.add(tinTKY);
                }
            } else {
                TINType tinT = fatca2Utils.createTINType(reportingFI_TIN, issuer);
                tinList.add(tinT);
            }
        }

        // When FI18 is unconfigured, the generated DocRefId receives the whole FI15 text, commas
        // included.
        String docRefID = cellMap.containsKey("FI18") ? getCellContent(cellMap.get("FI18"), i, wb)
                : fatca2Utils.generateDocRefId(reportingFI_TIN);
        String corrDocRefID = cellMap.containsKey("FI19") ? getCellContent(cellMap.get("FI19"), i, wb) : null;
        FatcaFilerCategoryEnumType filerCategory = cellMap.containsKey("FI20")
                ? getFilerCategoryType(cellMap.get("FI20"), i, wb, errors)
                : null;
        CorrectableReportOrganisationType reportingFI = fatca2Utils.createCorrectableReportOrganisationType(filerName, residenceCountryCd, tinList,
                freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID, correctedMessageRefID, docType, filerCategory,
                nameType);
        if (Objects.nonNull(reportingFI)) {
            reportingFI.setId(id);
            reportingFI.setInternalType(orgaType);
        }

        return reportingFI;
    }

    /**
     * Row version of createSponsor using the same SP columns. It sets no ID on the sponsor.
     */
    private CorrectableReportOrganisationType createSponsorFromRow(final Workbook wb,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final int i,
            final String correctedMessageRefID,
            final FatcaDocTypeIndicEnumType docType,
            final ArrayList<String> errors) {
        String filerName = cellMap.containsKey("SP01") ? getCellContent(cellMap.get("SP01"), i, wb) : null;
        if (!cellMap.containsKey("SP01") || Objects.isNull(filerName) || filerName.isEmpty()) {
            return null;
        }
        OECDNameTypeEnumType nameType = cellMap.containsKey("SP02") ? getNameType(cellMap.get("SP02"), i, wb, errors) : null;
        CountryCodeType residenceCountryCd = cellMap.containsKey("SP03")
                ? getCellContentAsCountryCode(cellMap.get("SP03"), i, wb, errors)
                : null;
        String city = cellMap.containsKey("SP04") ? getCellContent(cellMap.get("SP04"), i, wb) : null;
        String districtName = cellMap.containsKey("SP05") ? getCellContent(cellMap.get("SP05"), i, wb) : null;
        String poBox = cellMap.containsKey("SP06") ? getCellContent(cellMap.get("SP06"), i, wb) : null;
        String street = cellMap.containsKey("SP07") ? getCellContent(cellMap.get("SP07"), i, wb) : null;
        String buildingIdentifier = cellMap.containsKey("SP08") ? getCellContent(cellMap.get("SP08"), i, wb) : null;
        String suiteIdentifier = cellMap.containsKey("SP09") ? getCellContent(cellMap.get("SP09"), i, wb) : null;
        String floorIdentifier = cellMap.containsKey("SP10") ? getCellContent(cellMap.get("SP10"), i, wb) : null;
        CountryCodeType addressCountryCd = cellMap.containsKey("SP11")
                ? getCellContentAsCountryCode(cellMap.get("SP11"), i, wb, errors)
                : null;
        String countrySubentity = cellMap.containsKey("SP12") ? getCellContent(cellMap.get("SP12"), i, wb) : null;
        String postCode = cellMap.containsKey("SP13") ? getCellContent(cellMap.get("SP13"), i, wb) : null;
        String freeAddress = cellMap.containsKey("SP14") ? getCellContent(cellMap.get("SP14"), i, wb) : null;
        AddressFixType fixAddress = fatca2Utils.generateFixAddressType(street, poBox, postCode, buildingIdentifier,
                suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);
        List<TINType> tinList = new ArrayList<>();
        CountryCodeType issuer = cellMap.containsKey("SP16") ? getCellContentAsCountryCode(cellMap.get("SP16"), i, wb, errors)
                : null;
        String sponsor_TIN = cellMap.containsKey("SP15") ? getCellContent(cellMap.get("SP15"), i, wb, true, 1) : null;
        if (sponsor_TIN != null && sponsor_TIN.length() > 0) {
            TINType tinT = fatca2Utils.createTINType(sponsor_TIN, issuer);
            tinList.add(tinT);
        }
        String docRefID = cellMap.containsKey("SP18") ? getCellContent(cellMap.get("SP18"), i, wb)
                : fatca2Utils.generateDocRefId(sponsor_TIN);
        String corrDocRefID = cellMap.containsKey("SP19") ? getCellContent(cellMap.get("SP19"), i, wb) : null;
        FatcaFilerCategoryEnumType filerCategory = cellMap.containsKey("SP20")
                ? getFilerCategoryType(cellMap.get("SP20"), i, wb, errors)
                : null;
        CorrectableReportOrganisationType sponsor = fatca2Utils.createCorrectableReportOrganisationType(filerName, residenceCountryCd, tinList,
                freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID, correctedMessageRefID, docType, filerCategory,
                nameType);
        if (Objects.nonNull(sponsor)) {
            sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
        }
        return sponsor;
    }

    /**
     * Row version of createIntermediary using the IM columns; like that method, it sets no filer
     * category and no ID.
     */
    private CorrectableReportOrganisationType createIntermediaryFromRow(final Workbook wb,
            final HashMap<String, ExcelConfigEntry> cellMap,
            final int i,
            final String correctedMessageRefID,
            final FatcaDocTypeIndicEnumType docType,
            final ArrayList<String> errors) {
        String filerName = cellMap.containsKey("IM01") ? getCellContent(cellMap.get("IM01"), i, wb) : null;
        if (!cellMap.containsKey("IM01") || Objects.isNull(filerName) || filerName.isEmpty()) {
            return null;
        }
        OECDNameTypeEnumType nameType = cellMap.containsKey("IM02") ? getNameType(cellMap.get("IM02"), i, wb, errors) : null;
        CountryCodeType residenceCountryCd = cellMap.containsKey("IM03")
                ? getCellContentAsCountryCode(cellMap.get("IM03"), i, wb, errors)
                : null;
        String city = cellMap.containsKey("IM04") ? getCellContent(cellMap.get("IM04"), i, wb) : null;
        String districtName = cellMap.containsKey("IM05") ? getCellContent(cellMap.get("IM05"), i, wb) : null;
        String poBox = cellMap.containsKey("IM06") ? getCellContent(cellMap.get("IM06"), i, wb) : null;
        String street = cellMap.containsKey("IM07") ? getCellContent(cellMap.get("IM07"), i, wb) : null;
        String buildingIdentifier = cellMap.containsKey("IM08") ? getCellContent(cellMap.get("IM08"), i, wb) : null;
        String suiteIdentifier = cellMap.containsKey("IM09") ? getCellContent(cellMap.get("IM09"), i, wb) : null;
        String floorIdentifier = cellMap.containsKey("IM10") ? getCellContent(cellMap.get("IM10"), i, wb) : null;
        CountryCodeType addressCountryCd = cellMap.containsKey("IM11")
                ? getCellContentAsCountryCode(cellMap.get("IM11"), i, wb, errors)
                : null;
        String countrySubentity = cellMap.containsKey("IM12") ? getCellContent(cellMap.get("IM12"), i, wb) : null;
        String postCode = cellMap.containsKey("IM13") ? getCellContent(cellMap.get("IM13"), i, wb) : null;
        String freeAddress = cellMap.containsKey("IM14") ? getCellContent(cellMap.get("IM14"), i, wb) : null;
        AddressFixType fixAddress = fatca2Utils.generateFixAddressType(street, poBox, postCode, buildingIdentifier,
                suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);
        List<TINType> tinList = new ArrayList<>();
        CountryCodeType issuer = cellMap.containsKey("IM16") ? getCellContentAsCountryCode(cellMap.get("IM16"), i, wb, errors)
                : null;
        String inter_TIN = cellMap.containsKey("IM15") ? getCellContent(cellMap.get("IM15"), i, wb, true, 1) : null;
        if (inter_TIN != null && inter_TIN.length() > 0) {
            TINType tinT = fatca2Utils.createTINType(inter_TIN, issuer);
            tinList.add(tinT);
        }
        String docRefID = cellMap.containsKey("IM18") ? getCellContent(cellMap.get("IM18"), i, wb)
                : fatca2Utils.generateDocRefId(inter_TIN);
        String corrDocRefID = cellMap.containsKey("IM19") ? getCellContent(cellMap.get("IM19"), i, wb) : null;
        CorrectableReportOrganisationType inter = fatca2Utils.createCorrectableReportOrganisationType(filerName, residenceCountryCd, tinList,
                freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID, correctedMessageRefID, docType, null, nameType);
        if (Objects.nonNull(inter)) {
            inter.setInternalType(CorrectOrgaTypeEnum.INTERMEDIARY);
        }
        return inter;
    }

    /**
     * Builds the message header from the MS cells of the general sheets: sending company MS01,
     * transmitting and receiving countries MS02 and MS03, warning MS05, contact MS06, message
     * reference MS07, corrected reference MS09 and reporting period MS10.
     * generateMessageSpecElement also receives errors, so it can record its own messages.
     */
    private MessageSpecType createMessageSpec(final ArrayList<String> errors,
            final Workbook wb,
            final HashMap<String, ExcelConfigEntry> cellMap) {
        // get content
        String sendingCompanyIN = cellMap.containsKey("MS01") ? getCellContent(cellMap.get("MS01"), wb) : null;
        CountryCodeType transmittingCountryCd = cellMap.containsKey("MS02")
                ? getCellContentAsCountryCode(cellMap.get("MS02"), wb, errors)
                : null;
        CountryCodeType receivingCountryCd = cellMap.containsKey("MS03")
                ? getCellContentAsCountryCode(cellMap.get("MS03"), wb, errors)
                : null;
        String warning = cellMap.containsKey("MS05") ? getCellContent(cellMap.get("MS05"), wb) : null;
        String contact = cellMap.containsKey("MS06") ? getCellContent(cellMap.get("MS06"), wb) : null;

        // An unconfigured MS07 gets a random upper-case UUID. A configured but empty cell gets a
        // random UUID in the lower-case form that UUID.toString returns. Each import without a
        // reference therefore produces a new one.
        String messageRefID = cellMap.containsKey("MS07") ? getCellContent(cellMap.get("MS07"), wb)
                : UUID.randomUUID().toString().toUpperCase();
        if (messageRefID.isEmpty()) {
            messageRefID = UUID.randomUUID().toString();
        }
        String correctedMessageRefID = cellMap.containsKey("MS09") ? getCellContent(cellMap.get("MS09"), wb) : null;
        String reportingPeriod = cellMap.containsKey("MS10") ? getCellContent(cellMap.get("MS10"), wb) : null;

        MessageSpecType messageSpec = fatca2Utils.generateMessageSpecElement(sendingCompanyIN, receivingCountryCd,
                reportingPeriod, transmittingCountryCd, messageRefID, correctedMessageRefID, contact, warning, errors);
        return messageSpec;
    }

    /*
     * extra util implementations
     */
    private FatcaFilerCategoryEnumType getFilerCategoryType(ExcelConfigEntry cellEntry, final int row, final Workbook wb,
            final ArrayList<String> errors) {
        // Row-based helpers address a cell as {row, column index}: the row is the 0-based loop
        // index, and the column index comes from the configured column letters through
        // getIndexFromAlpha. Fixed-cell helpers take both coordinates from the configuration
        // through createCellFromConfig.
        return getFilerCategoryType(wb.getSheet(cellEntry.getSheet()),
                new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
    }

    /**
     * Fixed-cell country code for the general sheets; the worksheet is looked up by the sheet name
     * stored in the entry.
     */
    public CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, Workbook wb, List<String> errors) {
        return getCountryCodeType(wb.getSheet(cellEntry.getSheet()),
                BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
    }

    /**
     * Row-based country code for the list sheets, with the column taken from the entry and the row
     * from the caller.
     */
    public CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, int row, Workbook wb,
            ArrayList<String> errors) {
        return getCountryCodeType(wb.getSheet(cellEntry.getSheet()),
                new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
    }

    private List<CountryCodeType> getCellContentAsCountryCodeList(ExcelConfigEntry cellEntry, int row, Workbook wb,
            ArrayList<String> errors) {
        return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()),
                new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
    }

    /**
     * keepPositions is true here, and only here, because generateTinList pairs TINs and issuers by
     * index.
     */
    private List<CountryCodeType> getCellContentAsIssuerList(ExcelConfigEntry cellEntry, int row, Workbook wb,
            ArrayList<String> errors) {
        return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()),
                new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors, true);
    }

    private List<CountryCodeType> getCellContentAsCountryCodeList(ExcelConfigEntry cellEntry, Workbook wb,
            List<String> errors) {
        return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()),
                BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
    }

    /**
     * Residence-country lists are read with keepPositions false.
     */
    protected List<CountryCodeType> getCountryCodeTypeList(Sheet sheet, int[] cell, List<String> errors) {
        return getCountryCodeTypeList(sheet, cell, errors, false);
    }

    /**
     * Delegates to the inherited getCodeList with CountryCodeType as the element type.
     */
    protected List<CountryCodeType> getCountryCodeTypeList(Sheet sheet, int[] cell, List<String> errors,
            boolean keepPositions) {
        return getCodeList(CountryCodeType.class, sheet, cell, errors, keepPositions);
    }

    /**
     * Pairs TINs with issuers by index: the j-th TIN gets the j-th issuer, or none when the issuer
     * list is shorter or null. Empty TINs are skipped but still use up their index. Example: TINs
     * [A, empty, C] with issuers [US, DE] give A with US and C without an issuer. A null TIN list
     * gives an empty result.
     */
    protected List<TINType> generateTinList(List<String> tinList, List<CountryCodeType> tinIssuerList,
            ArrayList<String> errors) {
        // TIN
        List<TINType> accTinList = new ArrayList<>();
        if (Objects.nonNull(tinList)) {
            for (int j = 0; j < tinList.size(); j++) {
                String accTIN = tinList.get(j);
                CountryCodeType accTinIssuer = null;
                if (Objects.nonNull(tinIssuerList))
                    if (tinIssuerList.size() > j) {
                        accTinIssuer = tinIssuerList.get(j);
                    }
                if (accTIN != null && !accTIN.isEmpty()) {
                    TINType tinT = fatca2Utils.createTINType(accTIN, accTinIssuer);
                    accTinList.add(tinT);
                }
            }
        }
        return accTinList;
    }

    public CurrCodeType getCellContentAsCurrencyCode(ExcelConfigEntry cellEntry, int row, Workbook wb,
            ArrayList<String> errors) {
        return getCurrencyCodeType(wb.getSheet(cellEntry.getSheet()),
                new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
    }

    /**
     * The text must equal a CurrCodeType constant name, since valueOf compares exactly and is
     * case-sensitive. An unknown code or a read failure adds an error naming the cell and sheet
     * and returns null, which callers treat as a missing currency.
     */
    private CurrCodeType getCurrencyCodeType(final Sheet sheet, final int[] cell, final ArrayList<String> errors) {
        CurrCodeType retVal = null;
        String value = null;
        try {
            value = getCellContent(sheet, cell);
            if (Objects.nonNull(value) && !value.isEmpty()) {
                retVal = CurrCodeType.valueOf(value);
            }
        } catch (Exception e) {
            errors.add("CurrCodeType \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: "
                    + sheet.getSheetName() + "\n");
            logger.error("CurrCodeType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell),
                    sheet.getSheetName(), e);
        }
        return retVal;
    }

    /**
     * Fixed-cell filer category for the general sheets; the private row overload serves list rows.
     */
    public FatcaFilerCategoryEnumType getFilerCategoryType(ExcelConfigEntry cellEntry, final Workbook wb,
            final ArrayList<String> errors) {
        return getFilerCategoryType(wb.getSheet(cellEntry.getSheet()),
                BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
    }

    private CorrectOrgaTypeEnum getCorrOrgaType(ExcelConfigEntry cellEntry, final int row, final Workbook wb,
            final ArrayList<String> errors) {
        return getCorrOrgaType(wb.getSheet(cellEntry.getSheet()),
                new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
    }

    private CorrectOrgaTypeEnum getCorrOrgaType(ExcelConfigEntry cellEntry, final Workbook wb,
            final ArrayList<String> errors) {
        return getCorrOrgaType(wb.getSheet(cellEntry.getSheet()),
                BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
    }

    /**
     * Maps the cell text through CorrectOrgaTypeEnum.fromValue. An empty cell gives null without
     * error, and an unknown value adds an error with cell and sheet and also gives null. The outer
     * catch handles failures while reading the cell, with the same message.
     */
    private CorrectOrgaTypeEnum getCorrOrgaType(final Sheet sheet, final int[] cell, final ArrayList<String> errors) {
        CorrectOrgaTypeEnum orgaTypeT = null;
        String value = null;
        try {
            value = getCellContent(sheet, cell);
            if (!Fatca2Utils.isNullOrEmpty(value)) {
                try {
                    orgaTypeT = CorrectOrgaTypeEnum.fromValue(value);
                } catch (Exception e2) {
                    errors.add("CorrectOrgaTypeEnum \"" + value + "\" not valid for " + cellConverterForLogging(cell)
                            + " in sheet: " + sheet.getSheetName() + "\n");
                    logger.error("CorrectOrgaTypeEnum: {} not valid for field: {} in sheet: {}", value,
                            cellConverterForLogging(cell), sheet.getSheetName(), e2);
                }
            }
        } catch (Exception e) {
            errors.add("CorrectOrgaTypeEnum \"" + value + "\" not valid for " + cellConverterForLogging(cell)
                    + " in sheet: " + sheet.getSheetName() + "\n");
            logger.error("CorrectOrgaTypeEnum: {} not valid for field: {} in sheet: {}", value,
                    cellConverterForLogging(cell), sheet.getSheetName(), e);
        }
        return orgaTypeT;
    }

    /**
     * Row-based name type lookup; the fixed-cell overload below serves the general sheets. Both
     * delegate to the inherited getNameType.
     */
    private OECDNameTypeEnumType getNameType(ExcelConfigEntry cellEntry, final int row, final Workbook wb,
            final ArrayList<String> errors) {
        return getNameType(wb.getSheet(cellEntry.getSheet()),
                new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
    }

    public OECDNameTypeEnumType getNameType(ExcelConfigEntry cellEntry, final Workbook wb,
            final ArrayList<String> errors) {
        return getNameType(wb.getSheet(cellEntry.getSheet()),
                BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
    }

    /**
     * Reads a nil-report workbook: one FatcaType per reporting FI with nothing to report, each
     * with a single reporting group holding the nil report. Setup, null returns and error handling
     * follow loadFatcaOecdFile. Only Part_I_II feeds the general cell map, and no account or pool
     * reports are read.
     */
    private FATCAOECD loadNilFatcaOecdFile(File excelPayload, final ArrayList<String> errors, final String password,
            final File excelConfigFile, final String excelConfigSheet) {
        logger.debug("entering loadNilFatcaOecdFile(");
        if (Objects.isNull(errors)) {
            throw new IllegalArgumentException("Parameter errors cannot be null");
        }

        int configErrors = errors.size();
        if (!loadXLMSConfigFile(excelConfigFile, excelConfigSheet, errors) || errors.size() > configErrors) {
            return null;
        }

        /* init */
        ObjectFactory oFac = new ObjectFactory();
        FATCAOECD payload = oFac.createFATCAOECD();

        if (Objects.isNull(excelPayload) || !excelPayload.exists() || !excelPayload.canRead()) {
            logger.error("Given xlsm file was null, does not exists or cannot be read.");
            if (Objects.nonNull(errors))
                errors.add("The Excel file does not exist or cannot be read: "
                        + (Objects.isNull(excelPayload) ? "(no file)" : excelPayload.getPath()));
            return payload;
        }

        logger.debug("loading data from file: {}", excelPayload.getPath());
        try {
            HashMap<String, ExcelConfigEntry> generalCellMap = new HashMap<>();
            HashMap<String, ExcelConfigEntry> indiCellMap = new HashMap<>();
            HashMap<String, ExcelConfigEntry> orgaCellMap = new HashMap<>();
            HashMap<String, ExcelConfigEntry> reportOrgasCellMap = new HashMap<>();

            // Only Part_I_II entries form the general map on this path; no General configuration
            // sheet is read.
            for (ExcelConfigEntry excelConfigEntry : data.get("Part_I_II")) {
                generalCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
            }
            for (ExcelConfigEntry excelConfigEntry : data.get("Individuals_List")) {
                indiCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
            }
            for (ExcelConfigEntry excelConfigEntry : data.get("Organisations_List")) {
                orgaCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
            }
            for (ExcelConfigEntry excelConfigEntry : data.get("CorrectableReportOrg_List")) {
                reportOrgasCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
            }

            Workbook wb;
            // Opening the workbook, checking the sheets and checking the version repeat the
            // account path. An empty password means none, missing sheets return the empty payload,
            // and an unsupported version returns null.
            if (!Objects.isNull(password) && !password.isEmpty()) {
                wb = WorkbookOpener.open(excelPayload, password);
            } else {
                wb = WorkbookOpener.open(excelPayload, null);
            }
            if (Objects.nonNull(wb)) {
                try {
                    int errCnt = errors.size();

                    sheetList.forEach(sheetName -> {
                        Sheet sheet = wb.getSheet(sheetName);
                        if (Objects.isNull(sheet)) {
                            errors.add("Sheet: " + sheetName + " does not exists in excel file: "
                                    + excelPayload.getName() + " but used in configuration.");
                        }
                    });
                    if (errors.size() > errCnt) {
                        return payload;
                    }

                    String fatcaVersion = "2.0";
                    if (generalCellMap.containsKey("V01")) {
                        fatcaVersion = getCellContent(generalCellMap.get("V01"), wb);
                    }
                    if (!"2.0".equalsIgnoreCase(fatcaVersion) && !"2.0.1".equalsIgnoreCase(fatcaVersion)) {
                        errors.add("FATCA version " + fatcaVersion + " not supported!");
                        logger.debug("Detected unknown FATCA version: {}", fatcaVersion);
                        return null;
                    }
                    payload.setVersion(fatcaVersion);
                    String correctedMessageRefID = generalCellMap.containsKey("MS09")
                            ? getCellContent(generalCellMap.get("MS09"), wb)
                            : null;
                    String type = generalCellMap.containsKey("V02") ? getCellContent(generalCellMap.get("V02"), wb)
                            : null;

                    FatcaDocTypeIndicEnumType docType = null;
                    try {
                        // An invalid V02 again only records an error and leaves docType null for
                        // every DocSpec.
                        docType = FatcaDocTypeIndicEnumType.fromValue(type);
                    } catch (Exception e) {
                        logger.error("Invalid document type!{}", type);
                        errors.add("Invalid document type found in sheet Part_I_II");
                    }
                    MessageSpecType messageSpec = createMessageSpec(errors, wb, generalCellMap);
                    payload.setMessageSpec(messageSpec);

                    boolean isMultiLineFI = false;
                    CorrectableReportOrganisationType singleReportingFI = null;
                    CorrectableReportOrganisationType singleSponsor = null;
                    CorrectableReportOrganisationType singleInter = null;
                    ReportingFIHolder singleReportingFIHolder = null;
                    // Single-FI mode collects the three organisations into one holder. Unlike the
                    // account path, both sponsor and intermediary are kept when present. The
                    // holder is built even without a reporting FI, and in that case
                    // fillNilReportType adds nothing.
                    if (generalCellMap.containsKey("FI01")) {
                        singleReportingFI = createReportingFI(errors, wb, generalCellMap, correctedMessageRefID,
                                docType);
                        singleSponsor = createSponsor(errors, wb, generalCellMap, correctedMessageRefID, docType);
                        singleInter = createIntermediary(errors, wb, generalCellMap, correctedMessageRefID, docType);
                        singleReportingFIHolder = new ReportingFIHolder(singleReportingFI, singleSponsor, singleInter);

                    } else {
                        isMultiLineFI = true;
                    }

                    List<ReportingFIHolder> nilReportsData = new ArrayList<>();
                    // The cell map follows the mode. In multi-line mode the Organisations_List
                    // entries are used, where each row can declare a nil report in NR01; in
                    // single-FI mode the general map is used.
                    fillNilReportType(wb, docType, correctedMessageRefID, errors, isMultiLineFI, singleReportingFIHolder,
                            nilReportsData, isMultiLineFI ? orgaCellMap : generalCellMap);

                    // Nil reports are not grouped: each holder becomes its own FatcaType, even
                    // when two rows name the same reporting FI.
                    for (ReportingFIHolder repFIHolder : nilReportsData) {
                        FatcaType fatca = oFac.createFatcaType();
                        fatca.setReportingFI(repFIHolder.getReportingFI());
                        FatcaType.ReportingGroup group = oFac.createFatcaTypeReportingGroup();
                        group.setIntermediary(repFIHolder.getIntermediaryFI());
                        group.setSponsor(repFIHolder.getSponsorFI());
                        // The nil report is the group's only content on this path.
                        group.setNilReport(repFIHolder.getNilReport());
                        fatca.getReportingGroup().add(group);
                        payload.getFATCA().add(fatca);
                    }
                } finally {
                    WorkbookOpener.closeQuietly(wb);
                }
            }
        } catch (Exception e) {
            logger.error("Error reading xlsm file: {}", excelPayload.getPath(), e);
            errors.add("Unexpected Error occurred in file: " + excelPayload.getPath() + "\n" + e);
        }

        return payload;
    }

    /**
     * Entry point of the ExcelImporter interface. A type of 1 selects the account-report import
     * and 32 the nil-report import; any other value returns null without reading or recording
     * anything. A null errors list is replaced by a local one, so the import still runs but its
     * messages do not reach the caller.
     */
    @Override
    public FATCAOECD importExcel(final File excelPayload, final int type, final ArrayList<String> errors, final String password,
            final File excelConfigFile, final String excelConfigSheet) {
        ArrayList<String> localErrors;

        if (Objects.isNull(errors)) {
            localErrors = new ArrayList<>();
        } else {
            localErrors = errors;
        }

        logger.debug("Importing file: {} as type: {} with config: {} sheet: {}",
                Objects.nonNull(excelPayload) ? excelPayload.getAbsolutePath() : "null", type,
                Objects.nonNull(excelConfigFile) ? excelConfigFile.getAbsolutePath() : "null",
                excelConfigSheet);

        FATCAOECD fatcaOECD = null;
        switch (type) {
            case 1:
                fatcaOECD = loadFatcaOecdFile(excelPayload, localErrors, password, excelConfigFile, excelConfigSheet);
                break;
            case 32:
                fatcaOECD = loadNilFatcaOecdFile(excelPayload, localErrors, password, excelConfigFile, excelConfigSheet);
                break;
            default:
                break;
        }
        return fatcaOECD;
    }
}
