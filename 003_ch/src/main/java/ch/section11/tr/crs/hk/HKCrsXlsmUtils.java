/*
 * Reads a CRS reporting workbook into an AEOIReport object tree. A configuration sheet maps field
 * IDs such as MS01, AC01 or CP03 to a sheet, row and column. The import loads that configuration,
 * opens the workbook and checks that every configured sheet exists. It then builds the MessageSpec
 * from fixed cells of the General sheet, and one account report per data row of Organisations_List
 * followed by Individuals_List. The row readers share the open workbook, the per-sheet field maps
 * and a single errors list; most problems are appended to that list instead of thrown, so a
 * partial report is usually returned. The document type read from the General sheet is kept in an
 * instance field and applied to every DocSpec of that import.
 */
package ch.section11.tr.crs.hk;

import ch.section11.tr.crs2.hk.AEOIReport;
import ch.section11.tr.crs2.hk.AcctNumberTypeEnumType;
import ch.section11.tr.crs2.hk.AddressFixType;
import ch.section11.tr.crs2.hk.ControllingPersonType;
import ch.section11.tr.crs2.hk.CorrectableAccountReportType;
import ch.section11.tr.crs2.hk.CountryCodeType;
import ch.section11.tr.crs2.hk.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs2.hk.CrsBodyType;
import ch.section11.tr.crs2.hk.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs2.hk.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs2.hk.CrsPaymentTypeEnumType;
import ch.section11.tr.crs2.hk.CurrCodeType;
import ch.section11.tr.crs2.hk.DocSpecType;
import ch.section11.tr.crs2.hk.MessageSpecType;
import ch.section11.tr.crs2.hk.MonAmntType;
import ch.section11.tr.crs2.hk.NamePersonType;
import ch.section11.tr.crs2.hk.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs2.hk.OECDNameTypeEnumType;
import ch.section11.tr.crs2.hk.ObjectFactory;
import ch.section11.tr.crs2.hk.OrganisationINType;
import ch.section11.tr.crs2.hk.OrganisationPartyType;
import ch.section11.tr.crs2.hk.PaymentType;
import ch.section11.tr.crs2.hk.PersonPartyType;
import ch.section11.tr.crs2.hk.TINType;
import ch.section11.tr.model.EnumCodes;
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

import javax.inject.Inject;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ExcelImporter for AEOIReport. The injected HKUtils builds the individual schema
 * beans, while the cell readers, config loading and the data and sheetList state come from
 * BaseXLSMUtils.
 */
public class HKCrsXlsmUtils extends BaseXLSMUtils implements ExcelImporter<AEOIReport> {

	@Inject
	BaseUtils utils;

	/**
	 * Builds the name, address, TIN, birth, payment, party and account-report beans from the raw
	 * cell values this class reads.
	 */
	@Inject
	HKUtils hkUtils;

	private static final Logger logger = LoggerFactory.getLogger(HKCrsXlsmUtils.class);

	/**
	 * Zero-based POI row index where Individuals_List reading starts when IN01 is not configured;
	 * index 5 is the sixth spreadsheet row.
	 */
	public static final int I_START_ROW = 5;
	/**
	 * Zero-based start index for Organisations_List, used when OR05 is not configured.
	 */
	public static final int O_START_ROW = 5;
	/**
	 * Raw V02 text from the General sheet. Each import overwrites it, and it is parsed into the
	 * DocTypeIndic used for all account reports of that import.
	 */
	private String documentType;

	/**
	 * Fill the OECD CRS Schema beans from XLSM file.
	 */
	@Override
	public AEOIReport importExcel(File excelPayload, int type, ArrayList<String> errors, String password, File excelConfigFile, String excelConfigSheet) {
		// A null list is replaced so callers may pass null, but the collected messages then exist
		// only inside this call.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}

		logger.debug("Importing file: {} as type: {} with config: {} sheet: {}",
				Objects.nonNull(excelPayload) ? excelPayload.getAbsolutePath() : "null", type,
				Objects.nonNull(excelConfigFile) ? excelConfigFile.getAbsolutePath() : "null", excelConfigSheet);

		// The type argument is only logged; every call goes through the same CRS loader.
		return loadCrsOecdFile(excelPayload, errors, password, excelConfigFile, excelConfigSheet);
	}

	private AEOIReport loadCrsOecdFile(File excelPayload, ArrayList<String> errors, String password, File excelConfigFile, String excelConfigSheet) {
		logger.debug("entering loadCrsOecdFile");
		if (Objects.isNull(errors)) {
			throw new IllegalArgumentException("Parameter errors cannot be null");
		}

		// Remembers the error count, so that messages added during config loading abort the import
		// even when loadXLMSConfigFile returns true. In that case null is returned rather than an
		// empty report.
		int configErrors = errors.size();
		if (!loadXLMSConfigFile(excelConfigFile, excelConfigSheet, errors) || errors.size() > configErrors) {
			return null;
		}

		ObjectFactory oFac = new ObjectFactory();
		AEOIReport payload = oFac.createAEOIReport();

		// A missing or unreadable payload file yields an empty AEOIReport plus an error message,
		// unlike the null returned for a bad configuration.
		if (Objects.isNull(excelPayload) || !excelPayload.exists() || !excelPayload.canRead()) {
			logger.error("Given xlsm file was null, does not exists or cannot be read.");
			if (Objects.nonNull(errors)) {
				errors.add("The Excel file does not exist or cannot be read: "
						+ (Objects.isNull(excelPayload) ? "(no file)" : excelPayload.getPath()));
			}
			return payload;
		}

		logger.debug("loading data from file: {}", excelPayload.getPath());
		try {
			// Indexes each sheet's config entries by field ID (for example AC01), so row readers
			// can test containsKey before reading a cell. A duplicated field ID keeps the last
			// entry read.
			HashMap<String, ExcelConfigEntry> generalCellMap = new HashMap<>();
			HashMap<String, ExcelConfigEntry> indiCellMap = new HashMap<>();
			HashMap<String, ExcelConfigEntry> orgaCellMap = new HashMap<>();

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
			// An empty password is treated the same as no password.
			if (Objects.isNull(password) || password.isEmpty()) {
				wb = WorkbookOpener.open(excelPayload, null);
			} else {
				wb = WorkbookOpener.open(excelPayload, password);
			}

			// If the opener returns no workbook, the report stays empty and no error is recorded
			// here.
			if (!Objects.nonNull(wb)) {
				return payload;
			}
			try {
				int errCnt = errors.size();
				// Every sheet named by the configuration must exist in the workbook. All missing
				// sheets are reported together before the still-empty report is returned.
				sheetList.forEach(sheetName -> {
					Sheet sheet = wb.getSheet(sheetName);
					if (Objects.isNull(sheet)) {
						errors.add("Sheet: " + sheetName + " does not exists in excel file: " + excelPayload.getName() + " but used in configuration.");
					}
				});
				if (errors.size() > errCnt) {
					return payload;
				}

				// The report version is fixed at 2.0 whatever the workbook contains.
				String crsVersion = "2.0";

				payload.setVersion(crsVersion);

				// get document type to set some values at document level
				String correctedFileSerialNo = generalCellMap.containsKey("MS03") ? getCellContent(generalCellMap.get("MS03"), wb) : null;
				// V02 is stored before it is parsed, so getDocumentType returns the raw text. The
				// MS03 value read just above is later copied into every DocSpec as
				// CorrFileSerialNumber.
				setDocumentType(generalCellMap.containsKey("V02") ? getCellContent(generalCellMap.get("V02"), wb) : null);
				OECDDocTypeIndicEnumType docType = null;
				// An unrecognised document type is reported, but reading continues with docType
				// null, so the DocSpecs are built without a DocTypeIndic.
				try {
					docType = OECDDocTypeIndicEnumType.fromValue(getDocumentType());
				} catch (Exception e) {
					logger.error("Invalid document type!{}", getDocumentType());
					errors.add("Invalid document type: " + getDocumentType() + " found in sheet " + "General");
				}

				/* 1/ Fill MessageSpec */
				MessageSpecType messageSpec = createMessageSpec(errors, wb, generalCellMap);
				payload.setMessageSpec(messageSpec);

				// Organisation reports are added before individual ones, so the ReportingGroup
				// lists them in that order.
				List<CorrectableAccountReportType> accountReportsData = new ArrayList<>();

				fillOrganisationsCorrectableAccountReportType(wb, docType, correctedFileSerialNo, errors, accountReportsData, orgaCellMap);
				fillIndividualsCorrectableAccountReportType(wb, docType, correctedFileSerialNo, errors, accountReportsData, indiCellMap);

				// All account reports from both sheets go into a single ReportingGroup.
				CrsBodyType crsBody = oFac.createCrsBodyType();
				CrsBodyType.ReportingGroup repGrp = oFac.createCrsBodyTypeReportingGroup();
				repGrp.getAccountReport().addAll(accountReportsData);
				crsBody.setReportingGroup(repGrp);

				payload.setCrsBody(crsBody);
			} finally {
				// Closing in finally releases the workbook even when a row reader throws or the
				// missing-sheet check returns early.
				WorkbookOpener.closeQuietly(wb);
			}

		} catch (Exception e) {
			// Any unexpected exception, including one from a config lookup or from opening the
			// workbook, is logged and reported, and the partially built payload is still returned.
			logger.error("Error reading xlsm file: {}", excelPayload.getPath(), e);
			errors.add("Unexpected Error occured in file: " + excelPayload.getPath() + "\n" + e);
		}

		return payload;

	}

	/**
	 * Turns each non-empty row of Individuals_List into one account report with an individual
	 * holder and appends it to accountReportsData. It returns false only when the sheet is absent.
	 * Values come from the current row at the columns configured for the AC, PA and IN field IDs;
	 * an unconfigured field ID gives null, or FALSE for the three account flags.
	 */
	private boolean fillIndividualsCorrectableAccountReportType(Workbook wb, OECDDocTypeIndicEnumType docType, String correctedFileSerialNo, ArrayList<String> errors,
			List<CorrectableAccountReportType> accountReportsData, HashMap<String, ExcelConfigEntry> indiCellMap) {

		ObjectFactory oFac = new ObjectFactory();
		Sheet sheetInd = wb.getSheet("Individuals_List");
		if (Objects.isNull(sheetInd)) {
			return false;
		}

		// Config rows are one-based while POI rows are zero-based, so IN01 configured at row 6
		// starts reading at index 5.
		int i = I_START_ROW;
		if (indiCellMap.containsKey("IN01") && Objects.nonNull(indiCellMap.get("IN01"))) {
			i = indiCellMap.get("IN01").getRow() - 1;
		}

		int lastRow = sheetInd.getLastRowNum();
		int emptyRows = 0;
		// Reading stops past the last physical row or after five consecutive empty rows. Any
		// non-empty row resets the counter, so gaps of up to four blank rows are tolerated between
		// entries.
		while (i <= lastRow && emptyRows < 5) {
			logger.debug("reading row: {} of sheet {}", i, "Individuals_List");

			// Skip empty Rows
			if (isRowEmpty(sheetInd.getRow(i))) {
				logger.debug("skipped empty row");
				emptyRows++;
				i++;
				continue; // with next row
			}
			emptyRows = 0;

			// 1/ Fill Accounts data (individual part is inside)
			// ---------------------

			AcctNumberTypeEnumType accNumberTypeT = null;

			String accountNumber = indiCellMap.containsKey("AC01") ? getCellContent(indiCellMap.get("AC01"), i, wb) : null;
			String acctNumType = indiCellMap.containsKey("AC02") ? getCellContent(indiCellMap.get("AC02"), i, wb) : null;
			// The account number type may be given as the enum's description or its code value. A
			// failure is recorded with the cell location built by importLocation.
			accNumberTypeT = EnumCodes.tryFromDescriptionOrValue(AcctNumberTypeEnumType.class, acctNumType, importLocation(indiCellMap, "AC02", i), errors);

			Boolean isAccClosed = indiCellMap.containsKey("AC03") ? getCellContentAsBoolean(indiCellMap.get("AC03"), i, wb, errors) : Boolean.FALSE;

			Boolean isAccDormant = indiCellMap.containsKey("AC04") ? getCellContentAsBoolean(indiCellMap.get("AC04"), i, wb, errors) : Boolean.FALSE;

			Boolean isAccUndocumented = indiCellMap.containsKey("AC05") ? getCellContentAsBoolean(indiCellMap.get("AC05"), i, wb, errors) : Boolean.FALSE;

			BigDecimal accBal = indiCellMap.containsKey("AC06") ? getCellContentAsBigDecimal(indiCellMap.get("AC06"), i, wb, errors) : null;
			CurrCodeType currencyCode = indiCellMap.containsKey("AC07") ? getCellContentAsCRSCurrencyCode(indiCellMap.get("AC07"), i, wb, errors) : null;
			// The balance object is always created, even when AC06 and AC07 are not configured,
			// leaving amount and currency null.
			MonAmntType accountBalance = oFac.createMonAmntType();
			accountBalance.setCurrCode(currencyCode);
			accountBalance.setValue(accBal);

			// Add payments
			ArrayList<PaymentType> paymentsList = getPaymentsList(wb, indiCellMap, i, errors, currencyCode);

			// Blank DocSpec fields become null through convertZeroLengthToNull, so empty
			// correction references leave those elements unset instead of holding empty strings.
			DocSpecType docSpec = oFac.createDocSpecType();

			String corrDocRefID = indiCellMap.containsKey("AC09") ? getCellContent(indiCellMap.get("AC09"), i, wb) : null;
			docSpec.setCorrDocRefId(HKUtils.convertZeroLengthToNull(corrDocRefID));

			String correctedAccountNumber = indiCellMap.containsKey("AC10") ? getCellContent(indiCellMap.get("AC10"), i, wb) : null;
			docSpec.setCorrAccountNumber(HKUtils.convertZeroLengthToNull(correctedAccountNumber));
			docSpec.setCorrFileSerialNumber(HKUtils.convertZeroLengthToNull(correctedFileSerialNo));

			String docRefID = indiCellMap.containsKey("AC08") ? getCellContent(indiCellMap.get("AC08"), i, wb) : "";
			docSpec.setDocRefId(HKUtils.convertZeroLengthToNull(docRefID));
			// Every row gets the workbook-wide docType from V02; there is no per-row document
			// type.
			docSpec.setDocTypeIndic(docType);

			// 2/ Fill Personal data
			// ---------------------

			List<CountryCodeType> resCountryCodeList = indiCellMap.containsKey("IN01") ? getCellContentAsCountryCodeList(indiCellMap.get("IN01"), i, wb, errors) : null;

			// IN02 and IN03 can hold several TINs and issuers in one cell. Issuers are read with
			// keepPositions set, because generateTinList pairs them with the TINs by index.
			List<String> accTIN = indiCellMap.containsKey("IN02") ? getCellContentAsList(indiCellMap.get("IN02"), i, wb, errors) : null;

			List<CountryCodeType> accTinIssuer = indiCellMap.containsKey("IN03") ? getCellContentAsIssuerList(indiCellMap.get("IN03"), i, wb, errors) : null;

			// TINTypes
			List<TINType> accTinList = generateTinList(accTIN, accTinIssuer, errors);

			// Name
			String nameType = indiCellMap.containsKey("IN04") ? getCellContent(indiCellMap.get("IN04"), i, wb) : OECDNameTypeEnumType.OECD_202.description();
			String precidTitle = indiCellMap.containsKey("IN05") ? getCellContent(indiCellMap.get("IN05"), i, wb) : null;
			String titleName = indiCellMap.containsKey("IN06") ? getCellContent(indiCellMap.get("IN06"), i, wb) : null;
			String accFirstName = indiCellMap.containsKey("IN07") ? getCellContent(indiCellMap.get("IN07"), i, wb) : null;
			String accMiddleName = indiCellMap.containsKey("IN08") ? getCellContent(indiCellMap.get("IN08"), i, wb) : null;
			String prefixName = indiCellMap.containsKey("IN09") ? getCellContent(indiCellMap.get("IN09"), i, wb) : null;
			String accLastName = indiCellMap.containsKey("IN10") ? getCellContent(indiCellMap.get("IN10"), i, wb) : null;
			String genIdentifierName = indiCellMap.containsKey("IN11") ? getCellContent(indiCellMap.get("IN11"), i, wb) : null;
			String suffixName = indiCellMap.containsKey("IN12") ? getCellContent(indiCellMap.get("IN12"), i, wb) : null;
			String gnrlSffxName = indiCellMap.containsKey("IN13") ? getCellContent(indiCellMap.get("IN13"), i, wb) : null;

			NamePersonType nameT = null;
			OECDNameTypeEnumType nameTypeT = null;
			nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class, nameType, importLocation(indiCellMap, "IN04", i), errors);
			// The arguments of generateNamePersonType are not in column order: the general suffix
			// comes second and the title last. Keep the order aligned when adding name columns.
			nameT = hkUtils.generateNamePersonType(accFirstName, gnrlSffxName, accLastName, prefixName, nameTypeT, precidTitle, genIdentifierName, accMiddleName, suffixName, titleName);

			// BirthInfo
			PersonPartyType.BirthInfo birthInfo = null;

			String bDate = null;
			// BirthInfo is built only when IN30 holds a date, so a birth city or country alone
			// produces no BirthInfo. A date that fails to parse is reported, but BirthInfo is
			// still created with a null date and the other birth fields.
			try {
				bDate = indiCellMap.containsKey("IN30") ? getCellContent(indiCellMap.get("IN30"), i, wb) : null;
				String bCity = indiCellMap.containsKey("IN26") ? getCellContent(indiCellMap.get("IN26"), i, wb) : null;
				String bCitySub = indiCellMap.containsKey("IN27") ? getCellContent(indiCellMap.get("IN27"), i, wb) : null;
				String bFrmrCtryNaem = indiCellMap.containsKey("IN28") ? getCellContent(indiCellMap.get("IN28"), i, wb) : null;
				CountryCodeType bCtryCd = indiCellMap.containsKey("IN29") ? getCellContentAsCountryCode(indiCellMap.get("IN29"), i, wb, errors) : null;
				if (Objects.nonNull(bDate) && !bDate.isEmpty()) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					XMLGregorianCalendar birthDate = XMLUtils.convertToYear(bDate, df, true);
					if (Objects.isNull(birthDate)) {
						errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + bDate + "\" in row " + i + " of sheet " + "Individuals_List" + "\n");
					}
					birthInfo = hkUtils.generateBirthInfo(birthDate, bCity, bCitySub, bCtryCd, bFrmrCtryNaem);
				}

			} catch (Exception e) {
				// Any exception from the birth-cell reads is reported as a birth date error for
				// this row. The row is still added, without BirthInfo.
				errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + bDate + "\" in row " + i + " of sheet " + "Individuals_List" + "\n");
				logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}", bDate, i, "Individuals_List", e);
			}

			String accCity = indiCellMap.containsKey("IN15") ? getCellContent(indiCellMap.get("IN15"), i, wb) : null;
			String accDistrictName = indiCellMap.containsKey("IN16") ? getCellContent(indiCellMap.get("IN16"), i, wb) : null;
			String accPoBox = indiCellMap.containsKey("IN17") ? getCellContent(indiCellMap.get("IN17"), i, wb) : null;
			String accStreet = indiCellMap.containsKey("IN18") ? getCellContent(indiCellMap.get("IN18"), i, wb) : null;
			String accBuildingIdentifier = indiCellMap.containsKey("IN19") ? getCellContent(indiCellMap.get("IN19"), i, wb) : null;
			String accSuiteIdentifier = indiCellMap.containsKey("IN20") ? getCellContent(indiCellMap.get("IN20"), i, wb) : null;
			String accFloorIdentifier = indiCellMap.containsKey("IN21") ? getCellContent(indiCellMap.get("IN21"), i, wb) : null;
			CountryCodeType accAddressCountryCd = indiCellMap.containsKey("IN22") ? getCellContentAsCountryCode(indiCellMap.get("IN22"), i, wb, errors) : null;
			String accCountrySubentity = indiCellMap.containsKey("IN23") ? getCellContent(indiCellMap.get("IN23"), i, wb) : null;
			String accPostCode = indiCellMap.containsKey("IN24") ? getCellContent(indiCellMap.get("IN24"), i, wb) : null;
			String accFreeAddress = indiCellMap.containsKey("IN25") ? getCellContent(indiCellMap.get("IN25"), i, wb) : null;
			// The structured address parts go to generateFixAddressType. The free-text address
			// (IN25) and the address country (IN22) are passed separately to
			// generatePersonPartyType.
			AddressFixType accFixAddress = hkUtils.generateFixAddressType(accStreet, accPoBox, accPostCode, accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier,
					accCountrySubentity, accCity, accDistrictName);


			PersonPartyType personPartyT = hkUtils.generatePersonPartyType(birthInfo, accTinList, accFreeAddress, accFixAddress, accAddressCountryCd, nameT, resCountryCodeList);

			// Put together and add personal+account information to account
			// Account report
			CorrectableAccountReportType accountReport = hkUtils.generateCorrectableAccountReportType(accountBalance, accountNumber, docSpec, null, paymentsList, personPartyT, null,
					null, accNumberTypeT, isAccClosed, isAccDormant, isAccUndocumented);

			// Each row is added even when some of its cells produced errors, so the error list,
			// not the report, shows whether the import is complete.
			accountReportsData.add(accountReport);
			// Individuals occupy exactly one row each, unlike organisations, whose controlling
			// persons can take the following rows.
			i++;
		}

		return true;
	}

	/**
	 * Pairs the j-th TIN with the j-th issuer. A missing issuer gives null, and null or empty TINs
	 * are skipped without shifting the pairing. Example: TINs [A, empty, C] with issuers [X, Y, Z]
	 * yield A/X and C/Z. A null tinList gives an empty list.
	 */
	protected List<TINType> generateTinList(List<String> tinList, List<CountryCodeType> tinIssuerList, ArrayList<String> errors) {
		List<TINType> accTinList = new ArrayList<>();
		if (Objects.nonNull(tinList)) {
			for (int j = 0; j < tinList.size(); j++) {
				String accTIN = tinList.get(j);
				CountryCodeType accTinIssuer = null;
				if (Objects.nonNull(tinIssuerList) && tinIssuerList.size() > j) {
					accTinIssuer = tinIssuerList.get(j);
				}
				if (accTIN != null && accTIN.length() > 0) {
					TINType tinT = hkUtils.generateCrsTinType(accTIN, accTinIssuer);
					accTinList.add(tinT);
				}
			}
		}
		return accTinList;
	}

	/**
	 * Builds one account report per organisation row of Organisations_List. Controlling persons
	 * are read from the same row and from the following rows flagged in CP00. Returns false only
	 * when the sheet is absent.
	 */
	private boolean fillOrganisationsCorrectableAccountReportType(Workbook wb, OECDDocTypeIndicEnumType docType, String correctedFileSerialNo, ArrayList<String> errors,
			List<CorrectableAccountReportType> accountReportsData, HashMap<String, ExcelConfigEntry> cellMap) {

		ObjectFactory oFac = new ObjectFactory();
		Sheet sheetOrg = wb.getSheet("Organisations_List");
		// The start row comes from OR05, the organisation name column, converted from a one-based
		// config row to a zero-based index.
		int i = O_START_ROW;
		if (cellMap.containsKey("OR05") && Objects.nonNull(cellMap.get("OR05"))) {
			i = cellMap.get("OR05").getRow() - 1;
		}
		if (Objects.isNull(sheetOrg)) {
			return false;
		}

		int lastRow = sheetOrg.getLastRowNum();
		int emptyRows = 0;
		// Uses the same stop rule as the individuals reader: past the last row, or after five
		// consecutive empty rows.
		while (i <= lastRow && emptyRows < 5) {
			logger.debug("reading row: {} of sheet {}", i, "Organisations_List");

			// Skip empty rows
			if (isRowEmpty(sheetOrg.getRow(i))) {
				logger.debug("skipped empty row");
				i++;
				emptyRows++;
				continue;
			}
			emptyRows = 0;

			// 1/ Fill Accounts data (Organisation/Controlling Person part is inside)
			// ---------------------

			AcctNumberTypeEnumType accNumberTypeT = null;

			String accountNumber = cellMap.containsKey("AC01") ? getCellContent(cellMap.get("AC01"), i, wb) : null;
			String acctNumType = cellMap.containsKey("AC02") ? getCellContent(cellMap.get("AC02"), i, wb) : null;
			accNumberTypeT = EnumCodes.tryFromDescriptionOrValue(AcctNumberTypeEnumType.class, acctNumType, importLocation(cellMap, "AC02", i), errors);

			Boolean isAccClosed = cellMap.containsKey("AC03") ? getCellContentAsBoolean(cellMap.get("AC03"), i, wb, errors) : Boolean.FALSE;

			Boolean isAccDormant = cellMap.containsKey("AC04") ? getCellContentAsBoolean(cellMap.get("AC04"), i, wb, errors) : Boolean.FALSE;

			Boolean isAccUndocumented = cellMap.containsKey("AC05") ? getCellContentAsBoolean(cellMap.get("AC05"), i, wb, errors) : Boolean.FALSE;

			BigDecimal accBal = cellMap.containsKey("AC06") ? getCellContentAsBigDecimal(cellMap.get("AC06"), i, wb, errors) : null;
			CurrCodeType currencyCode = cellMap.containsKey("AC07") ? getCellContentAsCRSCurrencyCode(cellMap.get("AC07"), i, wb, errors) : null;
			MonAmntType accountBalance = oFac.createMonAmntType();
			accountBalance.setCurrCode(currencyCode);
			accountBalance.setValue(accBal);

			// Add payments
			ArrayList<PaymentType> paymentsList = getPaymentsList(wb, cellMap, i, errors, currencyCode);

			DocSpecType docSpec = oFac.createDocSpecType();

			String corrDocRefID = cellMap.containsKey("AC09") ? getCellContent(cellMap.get("AC09"), i, wb) : null;
			docSpec.setCorrDocRefId(HKUtils.convertZeroLengthToNull(corrDocRefID));

			String correctedAccountNumber = cellMap.containsKey("AC10") ? getCellContent(cellMap.get("AC10"), i, wb) : null;
			docSpec.setCorrAccountNumber(HKUtils.convertZeroLengthToNull(correctedAccountNumber));

			docSpec.setCorrFileSerialNumber(HKUtils.convertZeroLengthToNull(correctedFileSerialNo));
			String docRefID = cellMap.containsKey("AC08") ? getCellContent(cellMap.get("AC08"), i, wb) : "";
			docSpec.setDocRefId(HKUtils.convertZeroLengthToNull(docRefID));

			docSpec.setDocTypeIndic(docType);

			// 2/ Fill organization data
			// ---------------------

			List<CountryCodeType> resCountryCodeList = cellMap.containsKey("OR01") ? getCellContentAsCountryCodeList(cellMap.get("OR01"), i, wb, errors) : null;

			// Name
			String name = cellMap.containsKey("OR05") ? getCellContent(cellMap.get("OR05"), i, wb) : null;
			// The name type defaults to OECD_207 both when OR06 is not configured and when its
			// value cannot be parsed (the null check below).
			String nameType = cellMap.containsKey("OR06") ? getCellContent(cellMap.get("OR06"), i, wb) : OECDNameTypeEnumType.OECD_207.description();

			OECDNameTypeEnumType nameTypeT = null;
			nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class, nameType, importLocation(cellMap, "OR06", i), errors);
			if (nameTypeT == null) {
				nameTypeT = OECDNameTypeEnumType.OECD_207;
			}

			// accountHolderType
			String accountHolderType = cellMap.containsKey("OR07") ? getCellContent(cellMap.get("OR07"), i, wb) : null;
			CrsAcctHolderTypeEnumType acctHolderTypeT = null;
			// Holder type goes through tryFromValue, while the name and account number types above
			// use tryFromDescriptionOrValue.
			acctHolderTypeT = EnumCodes.tryFromValue(CrsAcctHolderTypeEnumType.class, accountHolderType, importLocation(cellMap, "OR07", i), errors);

			// Organisation identifiers, issuers and IN types are parallel lists from OR02, OR03
			// and OR04, paired by index in generateOrganisationINList.
			List<String> inValueList = cellMap.containsKey("OR02") ? getCellContentAsList(cellMap.get("OR02"), i, wb, errors) : null;

			List<CountryCodeType> inIssuerList = cellMap.containsKey("OR03") ? getCellContentAsIssuerList(cellMap.get("OR03"), i, wb, errors) : null;

			List<String> inTypeList = cellMap.containsKey("OR04") ? getCellContentAsList(cellMap.get("OR04"), i, wb, errors) : null;

			List<OrganisationINType> inList = generateOrganisationINList(inValueList, inIssuerList, inTypeList, errors);

			// FixAddressType
			String accCity = cellMap.containsKey("OR09") ? getCellContent(cellMap.get("OR09"), i, wb) : null;
			String accDistrictName = cellMap.containsKey("OR10") ? getCellContent(cellMap.get("OR10"), i, wb) : null;
			String accPoBox = cellMap.containsKey("OR11") ? getCellContent(cellMap.get("OR11"), i, wb) : null;
			String accStreet = cellMap.containsKey("OR12") ? getCellContent(cellMap.get("OR12"), i, wb) : null;
			String accBuildingIdentifier = cellMap.containsKey("OR13") ? getCellContent(cellMap.get("OR13"), i, wb) : null;
			String accSuiteIdentifier = cellMap.containsKey("OR14") ? getCellContent(cellMap.get("OR14"), i, wb) : null;
			String accFloorIdentifier = cellMap.containsKey("OR15") ? getCellContent(cellMap.get("OR15"), i, wb) : null;
			CountryCodeType accAddressCountryCd = cellMap.containsKey("OR16") ? getCellContentAsCountryCode(cellMap.get("OR16"), i, wb, errors) : null;
			String accCountrySubentity = cellMap.containsKey("OR17") ? getCellContent(cellMap.get("OR17"), i, wb) : null;
			String accPostCode = cellMap.containsKey("OR18") ? getCellContent(cellMap.get("OR18"), i, wb) : null;
			String accFreeAddress = cellMap.containsKey("OR19") ? getCellContent(cellMap.get("OR19"), i, wb) : null;
			AddressFixType accFixAddress = hkUtils.generateFixAddressType(accStreet, accPoBox, accPostCode, accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity, accDistrictName);

			// Organisation Party Type building block

			OrganisationPartyType organisationT = hkUtils.generateOrganisationPartyType(resCountryCodeList, name, nameTypeT, inList, accAddressCountryCd, accFixAddress, accFreeAddress);

			// 3/ Fill controlling person data, the first one on the account row,
			// further ones on the following rows marked as additional
			// ---------------------

			List<ControllingPersonType> controllingPersonList = new ArrayList<>();

			// The account row itself may carry the first controlling person. An incomplete or
			// empty one yields null and is left out.
			ControllingPersonType cp = getControllingPersonType(wb, cellMap, i, errors);
			if (Objects.nonNull(cp)) {
				controllingPersonList.add(cp);
			}
			// aCP counts the rows used by this account: 1 for the account row, plus one for each
			// following row whose CP00 cell is non-empty. Example: an account at index 10 with
			// CP00 filled at 11 and 12 but not at 13 reads persons from rows 10, 11 and 12, and
			// moves i to 13.
			int aCP = 1;
			// Without a CP00 column no following rows are inspected, and each organisation uses
			// exactly one row.
			if (cellMap.containsKey("CP00")) {
				while (hasAdditionalCP(wb, cellMap, i + aCP)) {
					cp = getControllingPersonType(wb, cellMap, i + aCP, errors);
					if (Objects.nonNull(cp)) {
						controllingPersonList.add(cp);
					}
					aCP++;
				}

			}

			// Account report
			CorrectableAccountReportType accountReport = hkUtils.generateCorrectableAccountReportType(accountBalance, accountNumber, docSpec, controllingPersonList, paymentsList, null,
					organisationT, acctHolderTypeT, accNumberTypeT, isAccClosed, isAccDormant, isAccUndocumented);

			accountReportsData.add(accountReport);
			// Skipping the consumed rows keeps the additional controlling-person rows from being
			// read as new organisations. A flagged row whose person is incomplete is still
			// consumed.
			i += aCP;
		}

		return true;
	}

	/**
	 * Works like generateTinList with a third parallel list of IN types. Entries missing from the
	 * issuer or type lists give null, and blank identifiers are skipped without shifting the
	 * index.
	 */
	protected List<OrganisationINType> generateOrganisationINList(List<String> inList, List<CountryCodeType> issuerList, List<String> inTypeList, ArrayList<String> errors) {
		List<OrganisationINType> accTinList = new ArrayList<>();
		if (Objects.nonNull(inList)) {
			for (int j = 0; j < inList.size(); j++) {
				String accTIN = inList.get(j);
				CountryCodeType accTinIssuer = null;
				String inType = null;
				if (Objects.nonNull(issuerList) && issuerList.size() > j) {
					accTinIssuer = issuerList.get(j);
				}
				if (Objects.nonNull(inTypeList) && inTypeList.size() > j) {
					inType = inTypeList.get(j);
				}
				if (accTIN != null && accTIN.length() > 0) {
				OrganisationINType tinT = hkUtils.createOrganisationINType(accTIN, accTinIssuer, inType);
					accTinList.add(tinT);
				}
			}
		}
		return accTinList;
	}

	/**
	 * True only when CP00 is configured and that column's cell in the given row is non-empty. Any
	 * text counts; the value itself is not interpreted.
	 */
	private boolean hasAdditionalCP(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int i) {
		boolean retVal = false;
		if (cellMap.containsKey("CP00")) {
			String addi = getCellContent(cellMap.get("CP00"), i, wb);
			retVal = Objects.nonNull(addi) && !addi.isEmpty();
		}
		return retVal;
	}

	/**
	 * Returns null unless the row has a last name (CP11), a residence list (CP02), and either a
	 * city (CP16) or a free-text address (CP26). These cells are read first to decide; everything
	 * else is read only for a complete person.
	 */
	private ControllingPersonType getControllingPersonType(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int i, ArrayList<String> errors) {

		ObjectFactory oFac = new ObjectFactory();
		ControllingPersonType ctrPers = null;

		String cp_accLastName = cellMap.containsKey("CP11") ? getCellContent(cellMap.get("CP11"), i, wb) : null;

		// key information
		String cp_freeAddress = cellMap.containsKey("CP26") ? getCellContent(cellMap.get("CP26"), i, wb) : null;

		List<CountryCodeType> cp_residenceCdList = cellMap.containsKey("CP02") ? getCellContentAsCountryCodeList(cellMap.get("CP02"), i, wb, errors) : null;

		// alternatively
		String cp_accCity = cellMap.containsKey("CP16") ? getCellContent(cellMap.get("CP16"), i, wb) : null;

		// The residence list only needs to be non-null here, whereas the warning branch below also
		// requires it to be non-empty.
		if (Objects.nonNull(cp_accLastName) && !cp_accLastName.isEmpty() && Objects.nonNull(cp_residenceCdList) && ((Objects.nonNull(cp_accCity) && !cp_accCity.isEmpty()) || (Objects.nonNull(cp_freeAddress) && !cp_freeAddress.isEmpty()))) {

			NamePersonType cp_name = null;

			String cp_accFirstName = cellMap.containsKey("CP08") ? getCellContent(cellMap.get("CP08"), i, wb) : null;
			String cp_accMiddleName = cellMap.containsKey("CP09") ? getCellContent(cellMap.get("CP09"), i, wb) : null;
			String cp_titleName = cellMap.containsKey("CP07") ? getCellContent(cellMap.get("CP07"), i, wb) : null;
			String cp_genIdentifierName = cellMap.containsKey("CP12") ? getCellContent(cellMap.get("CP12"), i, wb) : null;
			String cp_suffixName = cellMap.containsKey("CP13") ? getCellContent(cellMap.get("CP13"), i, wb) : null;
			String cp_gnrlSffxName = cellMap.containsKey("CP14") ? getCellContent(cellMap.get("CP14"), i, wb) : null;
			// The name type defaults to the OECD_202 description when CP05 is not configured.
			// Preceding title and name prefix are not read for controlling persons and are passed
			// as null.
			String cp_nameType = cellMap.containsKey("CP05") ? getCellContent(cellMap.get("CP05"), i, wb) : OECDNameTypeEnumType.OECD_202.description();
			OECDNameTypeEnumType cp_nameTypeT = null;

			cp_nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class, cp_nameType, importLocation(cellMap, "CP05", i), errors);
			cp_name = hkUtils.generateNamePersonType(cp_accFirstName, cp_gnrlSffxName, cp_accLastName, null, cp_nameTypeT, null, cp_genIdentifierName, cp_accMiddleName, cp_suffixName,
					cp_titleName);

			// TIN one controlling Person can have more TINs
			List<String> cp_accTIN = cellMap.containsKey("CP03") ? getCellContentAsList(cellMap.get("CP03"), i, wb, errors) : null;

			List<CountryCodeType> cp_accTinIssuer = cellMap.containsKey("CP04") ? getCellContentAsIssuerList(cellMap.get("CP04"), i, wb, errors) : null;

			// TIN - Options
			List<TINType> cp_tinList = generateTinList(cp_accTIN, cp_accTinIssuer, errors);

			// not required BirthInfo
			PersonPartyType.BirthInfo cp_birthInfo = null;
			String cp_bDate = null;

			// As for individuals, a birth date is required before BirthInfo is built. A date that
			// fails to parse still yields BirthInfo with a null date, plus an error entry.
			try {
				cp_bDate = cellMap.containsKey("CP31") ? getCellContent(cellMap.get("CP31"), i, wb) : null;
				String cp_bCitySub = cellMap.containsKey("CP28") ? getCellContent(cellMap.get("CP28"), i, wb) : null;
				String cp_bCity = cellMap.containsKey("CP27") ? getCellContent(cellMap.get("CP27"), i, wb) : null;
				String cp_bFrmrCtryNaem = cellMap.containsKey("CP29") ? getCellContent(cellMap.get("CP29"), i, wb) : null;
				CountryCodeType cp_bCtryCd = cellMap.containsKey("CP30") ? getCellContentAsCountryCode(cellMap.get("CP30"), i, wb, errors) : null;

				if (Objects.nonNull(cp_bDate) && !cp_bDate.isEmpty()) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					XMLGregorianCalendar cp_birthDate = XMLUtils.convertToYear(cp_bDate, df, true);
					if (Objects.isNull(cp_birthDate)) {
						errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + i + " of sheet " + "Individuals_List" + "\n");
					}
					cp_birthInfo = hkUtils.generateBirthInfo(cp_birthDate, cp_bCity, cp_bCitySub, cp_bCtryCd,
							cp_bFrmrCtryNaem);
				}
			} catch (Exception e) {
				errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + i + " of sheet " + "Individuals_List" + "\n");
				logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}", cp_bDate, i, "Individuals_List", e);
			}

			String cp_accStreet = cellMap.containsKey("CP19") ? getCellContent(cellMap.get("CP19"), i, wb) : null;
			String cp_accPoBox = cellMap.containsKey("CP18") ? getCellContent(cellMap.get("CP18"), i, wb) : null;
			String cp_accPostCode = cellMap.containsKey("CP25") ? getCellContent(cellMap.get("CP25"), i, wb) : null;
			String cp_accBuildingIdentifier = cellMap.containsKey("CP20") ? getCellContent(cellMap.get("CP20"), i, wb) : null;
			String cp_accSuiteIdentifier = cellMap.containsKey("CP21") ? getCellContent(cellMap.get("CP21"), i, wb) : null;
			String cp_accFloorIdentifier = cellMap.containsKey("CP22") ? getCellContent(cellMap.get("CP22"), i, wb) : null;
			String cp_accCountrySubentity = cellMap.containsKey("CP24") ? getCellContent(cellMap.get("CP24"), i, wb) : null;
			String cp_accDistrictName = cellMap.containsKey("CP17") ? getCellContent(cellMap.get("CP17"), i, wb) : null;
			AddressFixType cp_fixAddress = hkUtils.generateFixAddressType(cp_accStreet, cp_accPoBox, cp_accPostCode, cp_accBuildingIdentifier, cp_accSuiteIdentifier, cp_accFloorIdentifier, cp_accCountrySubentity,
					cp_accCity, cp_accDistrictName);

			CountryCodeType cp_addressCountryCd = cellMap.containsKey("CP23") ? getCellContentAsCountryCode(cellMap.get("CP23"), i, wb, errors) : null;

			PersonPartyType ctrlPersonT = hkUtils.generatePersonPartyType(cp_birthInfo, cp_tinList, cp_freeAddress, cp_fixAddress, cp_addressCountryCd, cp_name,
					cp_residenceCdList);
			String cp_type = cellMap.containsKey("CP01") ? getCellContent(cellMap.get("CP01"), i, wb) : null;
			CrsCtrlgPersonTypeEnumType cp_typeT = null;
			// An unmatched CP01 value is recorded in errors, but it does not stop the controlling
			// person from being created and returned.
			cp_typeT = EnumCodes.tryFromValue(CrsCtrlgPersonTypeEnumType.class, cp_type, importLocation(cellMap, "CP01", i), errors);

			// Add controlling person to list
			ctrPers = oFac.createControllingPersonType();
			ctrPers.setCtrlgPersonType(cp_typeT);
			ctrPers.setIndividual(ctrlPersonT);
		} else {
			// empty, only inform when a field is failed
			boolean b1 = (Objects.nonNull(cp_accLastName) && !cp_accLastName.isEmpty());
			boolean b2 = (Objects.nonNull(cp_residenceCdList) && !cp_residenceCdList.isEmpty());
			boolean b3 = (Objects.nonNull(cp_accCity) && !cp_accCity.isEmpty()) || (Objects.nonNull(cp_freeAddress) && !cp_freeAddress.isEmpty());
			// A row with none of the key fields counts as having no controlling person and adds no
			// message. A row with some but not all of them is reported. Example: a last name
			// without any city or free address triggers the message.
			if (b1 || b2 || b3) {
				errors.add("Incomplete controlling person found in row: " + (i - 1) + " Person was not added.");
			}
		}
		return ctrPers;
	}

	/**
	 * Reads up to four payments from the PA01 to PA08 amount/currency pairs, producing CRS_501 to
	 * CRS_504 in that order. A payment exists only when its amount cell is set, and its currency
	 * falls back to the account's currency when its own cell is empty or invalid. Example: PA03 =
	 * 100 with PA04 empty gives one CRS_502 payment of 100 in the AC07 currency.
	 */
	private ArrayList<PaymentType> getPaymentsList(Workbook wb, HashMap<String, ExcelConfigEntry> indiCellMap, int i, ArrayList<String> errors, CurrCodeType defaultCurr) {
		ArrayList<PaymentType> paymentsList = new ArrayList<>();
		BigDecimal amount501 = indiCellMap.containsKey("PA01") ? getCellContentAsBigDecimal(indiCellMap.get("PA01"), i, wb, errors) : null;
		if (Objects.nonNull(amount501)) {
			CurrCodeType pay501Cur = indiCellMap.containsKey("PA02") ? getCellContentAsCRSCurrencyCode(indiCellMap.get("PA02"), i, wb, errors) : null;
			if (Objects.isNull(pay501Cur)) { // fall back to account default.
				pay501Cur = defaultCurr;
			}

			PaymentType pay501 = hkUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_501, amount501, pay501Cur);
			paymentsList.add(pay501);
		}
		BigDecimal amount502 = indiCellMap.containsKey("PA03") ? getCellContentAsBigDecimal(indiCellMap.get("PA03"), i, wb, errors) : null;
		if (Objects.nonNull(amount502)) {
			CurrCodeType pay502Cur = indiCellMap.containsKey("PA04") ? getCellContentAsCRSCurrencyCode(indiCellMap.get("PA04"), i, wb, errors) : null;
			if (Objects.isNull(pay502Cur)) { // fall back to account default.
				pay502Cur = defaultCurr;
			}
			PaymentType pay502 = hkUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_502, amount502, pay502Cur);
			paymentsList.add(pay502);
		}
		BigDecimal amount503 = indiCellMap.containsKey("PA05") ? getCellContentAsBigDecimal(indiCellMap.get("PA05"), i, wb, errors) : null;
		if (Objects.nonNull(amount503)) {
			CurrCodeType pay503Cur = indiCellMap.containsKey("PA06") ? getCellContentAsCRSCurrencyCode(indiCellMap.get("PA06"), i, wb, errors) : null;
			if (Objects.isNull(pay503Cur)) { // fall back to account default.
				pay503Cur = defaultCurr;
			}
			PaymentType pay503 = hkUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_503, amount503, pay503Cur);
			paymentsList.add(pay503);
		}
		BigDecimal amount504 = indiCellMap.containsKey("PA07") ? getCellContentAsBigDecimal(indiCellMap.get("PA07"), i, wb, errors) : null;
		if (Objects.nonNull(amount504)) {
			CurrCodeType pay504Cur = indiCellMap.containsKey("PA08") ? getCellContentAsCRSCurrencyCode(indiCellMap.get("PA08"), i, wb, errors) : null;
			if (Objects.isNull(pay504Cur)) { // fall back to account default.
				pay504Cur = defaultCurr;
			}
			PaymentType pay504 = hkUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_504, amount504, pay504Cur);
			paymentsList.add(pay504);
		}
		return paymentsList;
	}

	/**
	 * Reads fixed cells on the General sheet, not row-relative ones, for the MessageSpec. MS07
	 * defaults to an empty string, which becomes null in generateMessageTypeSpec.
	 */
	private MessageSpecType createMessageSpec(ArrayList<String> errors, Workbook wb, HashMap<String, ExcelConfigEntry> cellMap) {

		String aeoiID = cellMap.containsKey("MS01") ? getCellContent(cellMap.get("MS01"), wb) : null;
		String fiName = cellMap.containsKey("MS02") ? getCellContent(cellMap.get("MS02"), wb) : null;
		String attentionNote = cellMap.containsKey("MS05") ? getCellContent(cellMap.get("MS05"), wb) : null;
		String contact = cellMap.containsKey("MS06") ? getCellContent(cellMap.get("MS06"), wb) : null;
		String messageRefID = cellMap.containsKey("MS07") ? getCellContent(cellMap.get("MS07"), wb) : "";
		CrsMessageTypeIndicEnumType messageTypeIndic = cellMap.containsKey("MS08") ? getCellContentAsMessageType(cellMap.get("MS08"), wb, errors) : null;
		BigInteger returnYear = cellMap.containsKey("MS10") ? getCellContentAsBigInteger(cellMap.get("MS10"), wb, errors) : null;

		return generateMessageTypeSpec(aeoiID, fiName, attentionNote, contact, messageRefID, messageTypeIndic, returnYear, errors);
	}

	private CurrCodeType getCellContentAsCRSCurrencyCode(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		// Combines the given data row with the configured column letter, converted to a zero-based
		// index; the row stored in the config entry is ignored.
		return getCurrCodeType(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	/**
	 * Upper-cases the cell value and looks it up by enum constant name, so lower-case codes are
	 * accepted. An unknown code adds an error and returns null; an empty cell returns null with no
	 * message.
	 */
	protected CurrCodeType getCurrCodeType(Sheet sheet, int[] cell, List<String> errors) {
		CurrCodeType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if (Objects.nonNull(value) && !value.isEmpty()) {
				retVal = CurrCodeType.valueOf(value.toUpperCase());
			}
		} catch (Exception e) {
			errors.add("Currency Code \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Currency Code: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName());
		}

		return retVal;
	}

	private MessageSpecType generateMessageTypeSpec(String aeoiID, String fiName, String attentionNote, String contact, String messageRefID,
			CrsMessageTypeIndicEnumType messageTypeIndic, BigInteger returnYear, ArrayList<String> errors) {
		// Blank strings become null, so cells left empty leave the corresponding MessageSpec
		// fields unset. The message type and return year are copied as given.
		ObjectFactory oFac = new ObjectFactory();

		MessageSpecType msgSpec = oFac.createMessageSpecType();

		// set content of MessageSpecType
		msgSpec.setAeoiId(BaseUtils.convertZeroLengthToNull(aeoiID));
		msgSpec.setAttentionNote(BaseUtils.convertZeroLengthToNull(attentionNote));
		msgSpec.setContact(BaseUtils.convertZeroLengthToNull(contact));
		msgSpec.setFIName(BaseUtils.convertZeroLengthToNull(fiName));
		msgSpec.setMessageRefId(BaseUtils.convertZeroLengthToNull(messageRefID));
		msgSpec.setMessageTypeIndic(messageTypeIndic);
		msgSpec.setReturnYear(returnYear);

		return msgSpec;
	}

	private CrsMessageTypeIndicEnumType getCellContentAsMessageType(ExcelConfigEntry cellEntry, Workbook wb, ArrayList<String> errors) {
		// Uses the entry's own row and column, because the message type is a single fixed cell
		// rather than a per-row value.
		return getMessageType(wb.getSheet(cellEntry.getSheet()), createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
	}

	private CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		return getCountryCodeType(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	private List<CountryCodeType> getCellContentAsCountryCodeList(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	private List<CountryCodeType> getCellContentAsIssuerList(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		// Same lookup as the residence list, but with keepPositions set to true. The index pairing
		// in generateTinList and generateOrganisationINList relies on this.
		return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()), new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, errors, true);
	}

	private List<CountryCodeType> getCountryCodeTypeList(Sheet sheet, int[] cell, List<String> errors) {
		// Residence country lists use keepPositions false.
		return getCountryCodeTypeList(sheet, cell, errors, false);
	}

	private List<CountryCodeType> getCountryCodeTypeList(Sheet sheet, int[] cell, List<String> errors, boolean keepPositions) {
		return getCodeList(CountryCodeType.class, sheet, cell, errors, keepPositions);
	}

	protected CrsMessageTypeIndicEnumType getMessageType(Sheet sheet, int[] cell, ArrayList<String> errors) {
		// A null errors list is replaced locally, so any messages are then discarded.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		CrsMessageTypeIndicEnumType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			// Empty value means: do not set
			if (Objects.nonNull(value) && !value.isEmpty() && !isEmptyLookupResult(sheet, cell, value)) {
				retVal = CrsMessageTypeIndicEnumType.fromValue(value);
			}
		} catch (Exception e) {
			errors.add("CrsMessageTypeIndicEnumType \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("CrsMessageTypeIndicEnumType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName());
		}

		return retVal;
	}

	/**
	 * Mirrors getCurrCodeType for CountryCodeType: upper-case lookup by constant name, null for an
	 * empty cell, and an error plus null for an unknown code.
	 */
	protected CountryCodeType getCountryCodeType(Sheet sheet, int[] cell, List<String> errors) {
		CountryCodeType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if (Objects.nonNull(value) && !value.isEmpty()) {
				retVal = CountryCodeType.valueOf(value.toUpperCase());
			}
		} catch (Exception e) {
			errors.add("Country Code \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName()+ "\n");
			logger.error("Country Code: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName());
		}
		
		return retVal;
	}

	/**
	 * @param docType the documentType to set
	 */
	public void setDocumentType(String docType) {
		this.documentType = docType;
	}
	
	/**
	 * @return the documentType
	 */
	@Override
	public String getDocumentType() {
		return documentType;
	}


}
