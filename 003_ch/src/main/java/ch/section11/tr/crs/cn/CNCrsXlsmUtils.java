/*
 * Builds a China CRS report object from an Excel workbook. A configuration sheet maps field codes
 * to cells, and that mapping drives what is read. importExcel loads the mapping, opens the
 * workbook and checks that every configured sheet exists. It then reads the message header from
 * the General sheet and turns each populated row of Individuals_List into an account report. All
 * of the reports go into a single reporting group. Problems are appended to the caller's error
 * list rather than thrown, so the caller usually gets a payload back even when the input is wrong.
 */
package ch.section11.tr.crs.cn;

import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.xlsm.BaseXLSMUtils;
import ch.section11.tr.xlsm.ExcelImporter;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.xls.WorkbookOpener;

import java.io.File;
import java.math.BigDecimal;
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
 * Field lookups follow one pattern: a value is read only if its field code is in the sheet's
 * config map, and otherwise it falls back to null or a fixed default. Header fields use the fixed
 * cell from the config, while row fields combine the current row index with the config's column
 * letter.
 */
public class CNCrsXlsmUtils extends BaseXLSMUtils implements ExcelImporter<CNCRS> {

	/**
	 * Used for every generated report element, so it must be injected before any import call; a
	 * null here fails the import inside the outer catch.
	 */
	@Inject
	CNCRSUtils cnUtils;

	private static final Logger logger = LoggerFactory.getLogger(CNCrsXlsmUtils.class);

	/**
	 * Fallback 0-based sheet row index for the first individual, used only when field IN01 is not
	 * configured.
	 */
	public static final int I_START_ROW = 5;
	public static final int O_START_ROW = 5;

	/**
	 * Instance state set during each import from cell V02, so one instance should not run two
	 * imports at once.
	 */
	private String documentType;

	public CNCrsXlsmUtils() {
		super();
	}

	public void setDocumentType(String docType) {
		this.documentType = docType;
	}

	@Override
	public String getDocumentType() {
		return this.documentType;
	}

	/**
	 * The type argument is only logged. If errors is null a fresh local list is used, so messages
	 * from that import never reach the caller.
	 */
	@Override
	public CNCRS importExcel(File excelPayload, int type, ArrayList<String> errors, String password,
			File excelConfigFile, String excelConfigSheet) {
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		
		logger.debug("Importing file: {} as type: {} with config: {} sheet: {}",
				Objects.nonNull(excelPayload) ? excelPayload.getAbsolutePath() : "null", type,
				Objects.nonNull(excelConfigFile) ? excelConfigFile.getAbsolutePath() : "null", excelConfigSheet);
		return loadCnCrsFile(excelPayload, errors, password, excelConfigFile, excelConfigSheet);
	}

	/**
	 * Return values mean different things: null means the configuration failed to load, an empty
	 * payload means the Excel file or a sheet is missing or unreadable, and a filled payload may
	 * still come with errors.
	 */
	private CNCRS loadCnCrsFile(File excelPayload, ArrayList<String> errors, String password, File excelConfigFile,
			String excelConfigSheet) {

		logger.debug("entering loadCrsOecdFile");

		if (Objects.isNull(errors)) {
			throw new IllegalArgumentException("Parameter errors cannot be null");
		}

		// Records the error count first, so a configuration load that reports true but still adds
		// messages is also treated as a failure.
		int configErrors = errors.size();
		if (!loadXLMSConfigFile(excelConfigFile, excelConfigSheet, errors) || errors.size() > configErrors) {
			// loading configuration failed!
			return null;
		}

		ObjectFactory oFac = new ObjectFactory();
		CNCRS payload = oFac.createCNCRS();
		// Each check runs only if the previous one passed, so exists() and canRead() are never
		// called on a null file.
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

			HashMap<String, ExcelConfigEntry> generalCellMap = new HashMap<>();
			HashMap<String, ExcelConfigEntry> indiCellMap = new HashMap<>();
			HashMap<String, ExcelConfigEntry> orgaCellMap = new HashMap<>();

			// Indexes each sheet's config entries by field ID for the lookups below. The inherited
			// data map must hold a list for all three sheet names; a missing one throws here and
			// is reported by the outer catch.
			for (ExcelConfigEntry excelConfigEntry : data.get("General")) {
				generalCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
			}
			for (ExcelConfigEntry excelConfigEntry : data.get("Individuals_List")) {
				indiCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
			}
			for (ExcelConfigEntry excelConfigEntry : data.get("Organisations_List")) {
				orgaCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
			}

			// An empty password is treated the same as no password, and both open the file with
			// null.
			Workbook wb;
			// open excel file
			if (!Objects.isNull(password) && !password.isEmpty()) {
				wb = WorkbookOpener.open(excelPayload, password);
			} else {
				wb = WorkbookOpener.open(excelPayload, null);
			}

			// If no workbook could be opened, the import returns the empty payload without adding
			// an error of its own.
			if (!Objects.nonNull(wb)) {
				return payload;
			}
			// now read the data as per keys given in config
			try {

				// Checks every configured sheet before returning, so all missing sheet names are
				// reported in one pass instead of only the first.
				int errCnt = errors.size();
				sheetList.forEach(sheetName -> {
					Sheet sheet = wb.getSheet(sheetName);
					if (Objects.isNull(sheet)) {
						errors.add("Sheet: " + sheetName + " does not exists in excel file: " + excelPayload.getName()
								+ " but used in configuration.");
					}

				});
				if (errors.size() > errCnt) {
					return payload;
				}

				payload.setVersion("1.0");

				// Read from the General sheet's fixed cell and passed to both fill methods, which
				// do not use it when building reports.
				String correctedFileSerialNo = generalCellMap.containsKey("MS03")
						? getCellContent(generalCellMap.get("MS03"), wb)
						: null;

				// The document type is stored in the field before parsing, so the error message
				// can quote the raw cell text. An invalid or empty value leaves docType null, and
				// every DocSpec then carries a null indicator, but the import goes on.
				setDocumentType(generalCellMap.containsKey("V02") ? getCellContent(generalCellMap.get("V02"), wb) : null);
				DocTypeIndicEnumType docType = null;
				try {
					docType = DocTypeIndicEnumType.fromValue(getDocumentType());
				} catch (final Exception e) {
					logger.error("Invalid document type!{}", getDocumentType());
					errors.add("Invalid document type: " + getDocumentType() + " found in sheet " + "General");
				}

				// The header is built even when the document type was invalid, so header errors
				// are collected in the same run.
				MessageHeaderType messageSpec = createMessageSpec(errors, wb, generalCellMap);
				payload.setMessageHeader(messageSpec);

				List<AccountReportType> accountReportsData = new ArrayList<>();

				// Organisations are handled first, but they only add a not-imported warning; only
				// individuals add entries to accountReportsData.
				fillOrganisationsCorrectableAccountReportType(wb, docType, correctedFileSerialNo, errors,
						accountReportsData, orgaCellMap);
				fillIndividualsCorrectableAccountReportType(wb, docType, correctedFileSerialNo, errors,
						accountReportsData, indiCellMap);

				// All account reports from this file go into one reporting group, even when the
				// list is empty.
				CNCRS.ReportingGroup repGrp = oFac.createCNCRSReportingGroup();
				repGrp.getAccountReport().addAll(accountReportsData);
				payload.getReportingGroup().add(repGrp);

			} finally {
				// Closing in finally releases the workbook on the early return for missing sheets
				// and on any exception from the row readers.
				WorkbookOpener.closeQuietly(wb);
			}

		} catch (final Exception e) {
			// Any unexpected exception, including one from reading the config map, becomes one
			// error entry, and the partly built payload is still returned.
			logger.error("Error reading xlsm file: {}", excelPayload.getPath(), e);
			errors.add("Unexpected Error occured in file: " + excelPayload.getPath() + "\n" + e);
		}

		return payload;
	}

	/**
	 * Walks Individuals_List row by row and builds one AccountReportType per non-empty row,
	 * appending it to accountReportsData. It returns false only when the sheet is absent, which
	 * the earlier sheet check normally rules out.
	 */
	private boolean fillIndividualsCorrectableAccountReportType(Workbook wb, DocTypeIndicEnumType docType,
			String correctedFileSerialNo, ArrayList<String> errors, List<AccountReportType> accountReportsData,
			HashMap<String, ExcelConfigEntry> indiCellMap) {
		ObjectFactory oFac = new ObjectFactory();
		Sheet sheetInd = wb.getSheet("Individuals_List");
		if (Objects.isNull(sheetInd)) {
			return false;
		}

		// The IN01 config row is shifted down by one to get the sheet index, so a config row of 6
		// starts the scan at index 5, the same as I_START_ROW.
		int i = I_START_ROW;
		if (indiCellMap.containsKey("IN01") && Objects.nonNull(indiCellMap.get("IN01"))) {
			i = indiCellMap.get("IN01").getRow() - 1;
		}
		int lastRow = sheetInd.getLastRowNum();
		int emptyRows = 0;

		// Stops at the sheet's last row or after five empty rows in a row. For example, if indices
		// 10 to 14 are blank, the loop exits with i at 15, and data further down is not read. A
		// non-empty row resets the counter.
		while (i <= lastRow && emptyRows < 5) {
			logger.debug("reading row: {} of sheet {}", i, "Individuals_List");
			if (!isRowEmpty(sheetInd.getRow(i))) {
				emptyRows = 0;
			} else {
				logger.debug("skipped empty row");
				emptyRows++;
				i++;
				continue;// no need to read, continue with next round
			}

			// Row fields take the current row i and the configured column, so each configured
			// column is read once per individual row.
			String accountNumber = indiCellMap.containsKey("AC01") ? getCellContent(indiCellMap.get("AC01"), i, wb)
					: null;
			// Boolean flags default to FALSE when not configured, not to null, so the report
			// always gets a value.
			Boolean accountClosed = indiCellMap.containsKey("AC03")
					? getCellContentAsBoolean(indiCellMap.get("AC03"), i, wb, errors)
					: Boolean.FALSE;

			String dueDilli = indiCellMap.containsKey("AC04") ? getCellContent(indiCellMap.get("AC04"), i, wb) : null;
			AccountTreatmentType dueDilliType = null;
			// An empty or unknown due diligence value leaves the treatment type null. It is only
			// logged and never added to errors.
			try {
				dueDilliType = AccountTreatmentType.fromValue(dueDilli);
			} catch (Exception e2) {
				logger.error("No valid AccountTreatmentType:{}", dueDilli);
			}

			Boolean isSelfCert = indiCellMap.containsKey("AC05")
					? getCellContentAsBoolean(indiCellMap.get("AC05"), i, wb, errors)
					: Boolean.FALSE;

			BigDecimal accBal = indiCellMap.containsKey("AC06")
					? getCellContentAsBigDecimal(indiCellMap.get("AC06"), i, wb, errors)
					: null;
			CurrCodeType currencyCode = indiCellMap.containsKey("AC07")
					? getCellContentAsCRSCurrencyCode(indiCellMap.get("AC07"), i, wb, errors)
					: null;
			// The balance object is created even when amount and currency are both null. The
			// currency read here also serves as the fallback for payments that have no currency of
			// their own.
			MonAmntType accountBalance = oFac.createMonAmntType();
			accountBalance.setCurrCode(currencyCode);
			accountBalance.setValue(accBal);

			ArrayList<PaymentType> paymentsList = getPaymentsList(wb, indiCellMap, i, errors, currencyCode);

			DocSpecType docSpec = oFac.createDocSpecType();

			String corrDocRefID = indiCellMap.containsKey("AC09") ? getCellContent(indiCellMap.get("AC09"), i, wb)
					: null;
			String docRefID = indiCellMap.containsKey("AC08") ? getCellContent(indiCellMap.get("AC08"), i, wb) : null;
			// Blank DocRefId and CorrDocRefId cells are turned into null so that empty strings are
			// not set on the DocSpec.
			docSpec.setCorrDocRefId(cnUtils.convertZeroLengthToNull(corrDocRefID));
			docSpec.setDocRefId(cnUtils.convertZeroLengthToNull(docRefID));
			docSpec.setDocTypeIndic(docType);

			String openingFiName = indiCellMap.containsKey("AC10") ? getCellContent(indiCellMap.get("AC10"), i, wb)
					: null;

			List<CountryCodeType> resCountryCodeList = indiCellMap.containsKey("IN01")
					? getCellContentAsCountryCodeList(indiCellMap.get("IN01"), i, wb, errors)
					: null;
			// The TIN cell may hold several values separated by commas, which are split into a
			// list in the order they appear.
			List<String> cpTinValueList = indiCellMap.containsKey("IN02") ? getAsList(sheetInd,
					new int[] { i, BaseXLSMUtils.getIndexFromAlpha(indiCellMap.get("IN02").getColumn()) }, ",", errors)
					: null;

			// The issuer list keeps positions, so the n-th issuer lines up with the n-th TIN value
			// in generateTinList even when an earlier issuer entry is blank.
			List<CountryCodeType> cpTinIssuerList = indiCellMap.containsKey("IN03")
					? getCellContentAsIssuerList(indiCellMap.get("IN03"), i, wb, errors)
					: null;
			List<INType> cp_tinList = generateTinList(cpTinValueList, cpTinIssuerList, errors);

			// If IN04 is not configured, the name type defaults to the OECD_202 description. The
			// lookup below accepts either a description or a code, so that default resolves to a
			// value.
			String nameType = indiCellMap.containsKey("IN04") ? getCellContent(indiCellMap.get("IN04"), i, wb)
					: OECDNameTypeEnumType.OECD_202.description();
			String precidTitle = indiCellMap.containsKey("IN05") ? getCellContent(indiCellMap.get("IN05"), i, wb)
					: null;
			String titleName = indiCellMap.containsKey("IN06") ? getCellContent(indiCellMap.get("IN06"), i, wb) : null;
			String accFirstName = indiCellMap.containsKey("IN07") ? getCellContent(indiCellMap.get("IN07"), i, wb)
					: null;
			String accMiddleName = indiCellMap.containsKey("IN08") ? getCellContent(indiCellMap.get("IN08"), i, wb)
					: null;
			String prefixName = indiCellMap.containsKey("IN09") ? getCellContent(indiCellMap.get("IN09"), i, wb) : null;
			String accLastName = indiCellMap.containsKey("IN10") ? getCellContent(indiCellMap.get("IN10"), i, wb)
					: null;
			String genIdentifierName = indiCellMap.containsKey("IN11") ? getCellContent(indiCellMap.get("IN11"), i, wb)
					: null;
			String suffixName = indiCellMap.containsKey("IN12") ? getCellContent(indiCellMap.get("IN12"), i, wb) : null;
			String gnrlSffxName = indiCellMap.containsKey("IN13") ? getCellContent(indiCellMap.get("IN13"), i, wb)
					: null;
			String cnName = indiCellMap.containsKey("IN43") ? getCellContent(indiCellMap.get("IN43"), i, wb) : null;

			NamePersonType nameT = null;
			OECDNameTypeEnumType nameTypT = null;

			// A name type that cannot be resolved adds an error tagged with the IN04 location for
			// this row.
			nameTypT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class, nameType,
					importLocation(indiCellMap, "IN04", i), errors);

			nameT = cnUtils.generateNamePersonType(accFirstName, gnrlSffxName, accLastName, prefixName, nameTypT,
					precidTitle, genIdentifierName, accMiddleName, suffixName, titleName, cnName);

			BirthInfoType birthInfo = null;
			XMLGregorianCalendar birthDate;
			DateFormat df;
			String bDate = null;
			// The birth cells are read inside the try, so an exception from any of them, including
			// the country code lookup, is reported as a birth date parse error for this row.
			try {
				bDate = indiCellMap.containsKey("IN30") ? getCellContent(indiCellMap.get("IN30"), i, wb) : null;
				String bCity = indiCellMap.containsKey("IN26") ? getCellContent(indiCellMap.get("IN26"), i, wb) : null;
				String bCitySub = indiCellMap.containsKey("IN27") ? getCellContent(indiCellMap.get("IN27"), i, wb)
						: null;
				String bFrmrCtryNaem = indiCellMap.containsKey("IN28") ? getCellContent(indiCellMap.get("IN28"), i, wb)
						: null;
				CountryCodeType bCtryCd = indiCellMap.containsKey("IN29")
						? getCellContentAsCountryCode(indiCellMap.get("IN29"), i, wb, errors)
						: null;
				// Birth info is only built when a birth date is given; city or country without a
				// date are dropped.
				if (Objects.nonNull(bDate) && !bDate.isEmpty()) {
					df = new SimpleDateFormat("yyyy-MM-dd");
					birthDate = XMLUtils.convertToYear(bDate, df, true);
					// A date that does not parse adds an error, but birth info is still generated
					// with a null date so the place data is kept.
					if (Objects.isNull(birthDate)) {
						errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + bDate + "\" in row " + (i) + " of sheet "
								+ "Individuals_List" + "\n");
					}
					birthInfo = cnUtils.generateBirthInfo(birthDate, bCity, bCitySub, bCtryCd, bFrmrCtryNaem);
				}
			} catch (Exception e) {
				errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + bDate + "\" in row " + (i) + " of sheet "
						+ "Individuals_List" + "\n");
				logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}", bDate, i, "Individuals_List", e);
			}

			String accCity = indiCellMap.containsKey("IN15") ? getCellContent(indiCellMap.get("IN15"), i, wb) : null;
			String accDistrictName = indiCellMap.containsKey("IN16") ? getCellContent(indiCellMap.get("IN16"), i, wb)
					: null;
			String accPoBox = indiCellMap.containsKey("IN17") ? getCellContent(indiCellMap.get("IN17"), i, wb) : null;
			String accStreet = indiCellMap.containsKey("IN18") ? getCellContent(indiCellMap.get("IN18"), i, wb) : null;
			String accBuildingIdentifier = indiCellMap.containsKey("IN19")
					? getCellContent(indiCellMap.get("IN19"), i, wb)
					: null;
			String accSuiteIdentifier = indiCellMap.containsKey("IN20") ? getCellContent(indiCellMap.get("IN20"), i, wb)
					: null;
			String accFloorIdentifier = indiCellMap.containsKey("IN21") ? getCellContent(indiCellMap.get("IN21"), i, wb)
					: null;
			String accAddressCountryCd = indiCellMap.containsKey("IN22")
					? getCellContent(indiCellMap.get("IN22"), i, wb)
					: null;
			String accCountrySubentity = indiCellMap.containsKey("IN23")
					? getCellContent(indiCellMap.get("IN23"), i, wb)
					: null;
			String accPostCode = indiCellMap.containsKey("IN24") ? getCellContent(indiCellMap.get("IN24"), i, wb)
					: null;
			String accFreeAddress = indiCellMap.containsKey("IN25") ? getCellContent(indiCellMap.get("IN25"), i, wb)
					: null;
			String provinceCN = indiCellMap.containsKey("IN38") ? getCellContent(indiCellMap.get("IN38"), i, wb) : null;
			String districtCN = indiCellMap.containsKey("IN39") ? getCellContent(indiCellMap.get("IN39"), i, wb) : null;
			String prostCodeCN = indiCellMap.containsKey("IN40") ? getCellContent(indiCellMap.get("IN40"), i, wb)
					: null;
			String cityCN = indiCellMap.containsKey("IN41") ? getCellContent(indiCellMap.get("IN41"), i, wb) : null;
			String accFreeAddressCN = indiCellMap.containsKey("IN42") ? getCellContent(indiCellMap.get("IN42"), i, wb)
					: null;

			// The plain address fields and the Chinese-language fields (IN38 to IN42) go into one
			// address; the last argument is always null from this reader.
			AddressType addressType = cnUtils.generateAddressType(accStreet, accPoBox, accPostCode,
					accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity,
					accDistrictName, accAddressCountryCd, accFreeAddress, provinceCN, districtCN, prostCodeCN, cityCN,
					accFreeAddressCN, null);

			String gender = indiCellMap.containsKey("IN32") ? getCellContent(indiCellMap.get("IN32"), i, wb) : null;
			List<CountryCodeType> nationality = indiCellMap.containsKey("IN33")
					? getCellContentAsCountryCodeList(indiCellMap.get("IN33"), i, wb, errors)
					: null;
			String phoneNo = indiCellMap.containsKey("IN34") ? getCellContent(indiCellMap.get("IN34"), i, wb) : null;
			String idNumber = indiCellMap.containsKey("IN35") ? getCellContent(indiCellMap.get("IN35"), i, wb) : null;
			String idNumberType = indiCellMap.containsKey("IN36") ? getCellContent(indiCellMap.get("IN36"), i, wb)
					: null;
			String explanation = indiCellMap.containsKey("IN37") ? getCellContent(indiCellMap.get("IN37"), i, wb)
					: null;
			String accountHolderType = indiCellMap.containsKey("IN44") ? getCellContent(indiCellMap.get("IN44"), i, wb)
					: null;

			// Invalid gender or ID type values add an error that names the 1-based row, i + 1, and
			// the field code, and the value is left null.
			GenderEnumType genderT = EnumCodes.tryFromValue(GenderEnumType.class, gender,
					"Sheet Individuals_List, row " + (i + 1) + ", gender (IN32)", errors);
			IDTypeEnumType idNumberT = EnumCodes.tryFromValue(IDTypeEnumType.class, idNumberType,
					"Sheet Individuals_List, row " + (i + 1) + ", ID type (IN36)", errors);

			PersonPartyType personPartyT = cnUtils.generatePersonPartyType(cp_tinList, addressType, nameT, genderT,
					phoneNo, idNumber, idNumberT, resCountryCodeList, nationality, birthInfo, explanation, null);

			AccountHolderTypeEnumType accHolderType = EnumCodes.tryFromValue(AccountHolderTypeEnumType.class,
					accountHolderType, "Sheet Individuals_List, row " + (i + 1) + ", account holder type (IN44)",
					errors);

			// Organisation and controlling person arguments are passed as null because this reader
			// produces individual account holders only.
			AccountReportType accountReport = cnUtils.generateAccountReportType(accountNumber, accountBalance,
					accountClosed, isSelfCert, dueDilliType, paymentsList, personPartyT, null, null, docSpec,
					accHolderType, openingFiName, errors);
			accountReportsData.add(accountReport);

			// Moves to the next row only here and on the empty-row branch, which keeps both paths
			// from reading the same row twice.
			i++;
		}
		return true;
	}

	/**
	 * Pairs TIN values with issuers by index. An issuer that is missing because the list is
	 * shorter or null gives a null issuer, and empty TINs are skipped. For example, values [A, "",
	 * C] with issuers [DE, FR] give A/DE and C/null; FR is never used because its TIN is empty.
	 */
	private List<INType> generateTinList(List<String> cpTinValueList, List<CountryCodeType> cpTinIssuerList,
			ArrayList<String> errors) {
		List<INType> accTinList = new ArrayList<INType>();
		if(Objects.nonNull(cpTinValueList)) {
			for (int j = 0; j < cpTinValueList.size(); j++) {
				String accTIN = cpTinValueList.get(j);
				CountryCodeType accTinIssuer = null;
				if (Objects.nonNull(cpTinIssuerList) && cpTinIssuerList.size() > j) {
					accTinIssuer = cpTinIssuerList.get(j);
				}

				// Skipping empty TINs here still advances j, which keeps the issuer pairing of
				// later values intact.
				if (accTIN != null && accTIN.length() > 0) {
					INType tinT = cnUtils.generateINType(accTIN, accTinIssuer, "TIN");
					accTinList.add(tinT);
				}
			}
		}
		return accTinList;
	}

	/**
	 * Never adds reports. It counts organisation rows that have a name in OR05 and turns that
	 * count into one warning, so organisation data is not silently dropped. The check is skipped
	 * entirely when the sheet or OR05 is not configured.
	 */
	private boolean fillOrganisationsCorrectableAccountReportType(Workbook wb, DocTypeIndicEnumType docType,
			String correctedFileSerialNo, ArrayList<String> errors, List<AccountReportType> accountReportsData,
			HashMap<String, ExcelConfigEntry> cellMap) {

		// The China CRS module imports individuals only. Populated organisation
		// rows are counted and reported as not imported.
		Sheet sheetOrgCheck = wb.getSheet("Organisations_List");
		if (Objects.nonNull(sheetOrgCheck) && cellMap.containsKey("OR05")
				&& Objects.nonNull(cellMap.get("OR05"))) {
			int notImported = 0;
			int emptyInRow = 0;
			// Starts at the OR05 config row minus one, clamped to 0 so a config row of 0 cannot
			// give a negative index, and stops after five blank names in a row, as the individuals
			// loop does.
			for (int r = Math.max(0, cellMap.get("OR05").getRow() - 1); r <= sheetOrgCheck
					.getLastRowNum() && emptyInRow < 5; r++) {
				String orgName = getCellContent(cellMap.get("OR05"), r, wb);
				// A name made only of whitespace counts as blank and adds to the stop counter.
				if (Objects.nonNull(orgName) && !orgName.trim().isEmpty()) {
					notImported++;
					emptyInRow = 0;
				} else {
					emptyInRow++;
				}
			}
			if (notImported > 0) {
				errors.add(notImported + " organisation account holder(s) in sheet " + "Organisations_List"
						+ " were NOT imported: the China module imports individuals only. "
						+ "Enter organisations and their controlling persons in TRSuite.");
			}
		}

		return true;

	}

	@SuppressWarnings("unused")
	private boolean hasAdditionalCP(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int i) {
		boolean retVal = false;
		if (cellMap.containsKey("CP00")) {
			String addi = getCellContent(cellMap.get("CP00"), i, wb);
			retVal = Objects.nonNull(addi) && !addi.isEmpty();
		}
		return retVal;
	}

	@SuppressWarnings("unused")
	private ControllingPersonType getControllingPersonType(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap,
			int row, ArrayList<String> errors) {
		ControllingPersonType ctrPers = null;
		ObjectFactory oFac = new ObjectFactory();
		String cp_accLastName = cellMap.containsKey("CP11") ? getCellContent(cellMap.get("CP11"), row, wb) : null;
		String cp_freeAddress = cellMap.containsKey("CP26") ? getCellContent(cellMap.get("CP26"), row, wb) : null;
		List<CountryCodeType> cp_residenceCdList = cellMap.containsKey("CP02")
				? getCellContentAsCountryCodeList(cellMap.get("CP02"), row, wb, errors)
				: null;
		String cp_accCity = cellMap.containsKey("CP16") ? getCellContent(cellMap.get("CP16"), row, wb) : null;
		return ctrPers;
	}

	/**
	 * Reads four optional payment amounts, with PA01, PA03, PA05 and PA07 mapped to payment types
	 * 501 to 504. A payment is added only when its amount cell gives a value, so the list can be
	 * empty but is never null.
	 */
	private ArrayList<PaymentType> getPaymentsList(Workbook wb, HashMap<String, ExcelConfigEntry> indiCellMap, int row,
			ArrayList<String> errors, CurrCodeType defaultCurr) {
		ArrayList<PaymentType> paymentsList = new ArrayList<>();

		BigDecimal amount501 = indiCellMap.containsKey("PA01")
				? getCellContentAsBigDecimal(indiCellMap.get("PA01"), row, wb, errors)
				: null;
		if (Objects.nonNull(amount501)) {
			CurrCodeType pay501Cur = indiCellMap.containsKey("PA02")
					? getCellContentAsCRSCurrencyCode(indiCellMap.get("PA02"), row, wb, errors)
					: null;
			// If a payment has no currency of its own, or an invalid one that returned null, the
			// account balance currency is used instead, which may itself be null.
			if (Objects.isNull(pay501Cur)) {
				pay501Cur = defaultCurr;
			}
			PaymentType pay501 = cnUtils.generatePaymentType(PaymentTypeEnumType.CRS_501, amount501, pay501Cur);
			paymentsList.add(pay501);
		}
		BigDecimal amount502 = indiCellMap.containsKey("PA03")
				? getCellContentAsBigDecimal(indiCellMap.get("PA03"), row, wb, errors)
				: null;
		if (Objects.nonNull(amount502)) {
			CurrCodeType pay502Cur = indiCellMap.containsKey("PA04")
					? getCellContentAsCRSCurrencyCode(indiCellMap.get("PA04"), row, wb, errors)
					: null;
			if (Objects.isNull(pay502Cur)) {
				pay502Cur = defaultCurr;
			}
			PaymentType pay502 = cnUtils.generatePaymentType(PaymentTypeEnumType.CRS_502, amount502, pay502Cur);
			paymentsList.add(pay502);
		}
		BigDecimal amount503 = indiCellMap.containsKey("PA05")
				? getCellContentAsBigDecimal(indiCellMap.get("PA05"), row, wb, errors)
				: null;
		if (Objects.nonNull(amount503)) {
			CurrCodeType pay503Cur = indiCellMap.containsKey("PA06")
					? getCellContentAsCRSCurrencyCode(indiCellMap.get("PA06"), row, wb, errors)
					: null;
			if (Objects.isNull(pay503Cur)) {
				pay503Cur = defaultCurr;
			}
			PaymentType pay503 = cnUtils.generatePaymentType(PaymentTypeEnumType.CRS_503, amount503, pay503Cur);
			paymentsList.add(pay503);
		}
		BigDecimal amount504 = indiCellMap.containsKey("PA07")
				? getCellContentAsBigDecimal(indiCellMap.get("PA07"), row, wb, errors)
				: null;
		if (Objects.nonNull(amount504)) {
			CurrCodeType pay504Cur = indiCellMap.containsKey("PA08")
					? getCellContentAsCRSCurrencyCode(indiCellMap.get("PA08"), row, wb, errors)
					: null;
			if (Objects.isNull(pay504Cur)) {
				pay504Cur = defaultCurr;
			}
			PaymentType pay504 = cnUtils.generatePaymentType(PaymentTypeEnumType.CRS_504, amount504, pay504Cur);
			paymentsList.add(pay504);
		}
		return paymentsList;
	}

	/**
	 * Reads the header fields from their fixed General cells. The reporting period cell is parsed
	 * as yyyy-MM-dd, and the timestamp is left null for whatever later step assigns it.
	 */
	private MessageHeaderType createMessageSpec(ArrayList<String> errors, Workbook wb,
			HashMap<String, ExcelConfigEntry> cellMap) {
		String reportingID = cellMap.containsKey("MS02") ? getCellContent(cellMap.get("MS02"), wb) : null;
		String fiID = cellMap.containsKey("MS01") ? getCellContent(cellMap.get("MS01"), wb) : null;
		String messageRefID = cellMap.containsKey("MS07") ? getCellContent(cellMap.get("MS07"), wb) : null;
		MessageTypeEnumType messageTypeIndic = cellMap.containsKey("MS08")
				? getCellContentAsMessageType(cellMap.get("MS08"), wb, errors)
				: null;
		String reportingPeriode = cellMap.containsKey("MS10") ? getCellContent(cellMap.get("MS10"), wb) : null;
		XMLGregorianCalendar repPeriode = XMLUtils.convertToYear(reportingPeriode, new SimpleDateFormat("yyyy-MM-dd"),
				true);
		XMLGregorianCalendar timeStamp = null;
		return generateMessageTypeSpec(reportingID, fiID, messageRefID, messageTypeIndic, errors, repPeriode,
				timeStamp);
	}

	/**
	 * The sheet comes from the config entry and the row from the caller, and the column letter is
	 * turned into a 0-based index for the cell pair.
	 */
	private CurrCodeType getCellContentAsCRSCurrencyCode(ExcelConfigEntry cellEntry, int row, Workbook wb,
			ArrayList<String> errors) {
		return getCurrCodeType(wb.getSheet(cellEntry.getSheet()),
				new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	/**
	 * Upper-cases the cell text before the enum lookup, so "eur" resolves to EUR. Empty cells give
	 * null with no error, while unknown codes give null plus an error naming the cell and sheet.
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
			errors.add("Currency Code " + "\"" + value + "\"" + " not valid for " + cellConverterForLogging(cell)
					+ " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Currency Code: {} not valid for field: {} in sheet: {}", value,
					cellConverterForLogging(cell), sheet.getSheetName());
		}
		return retVal;
	}

	/**
	 * Converts empty strings to null for the ID fields and always sets the reporting type to CRS,
	 * whatever the spreadsheet says.
	 */
	private MessageHeaderType generateMessageTypeSpec(String reportingID, String fiID, String messageRefID,
			MessageTypeEnumType messageTypeIndic, ArrayList<String> errors, XMLGregorianCalendar reportingPeriode,
			XMLGregorianCalendar timeStamp) {
		ObjectFactory oFac = new ObjectFactory();
		MessageHeaderType msgSpec = oFac.createMessageHeaderType();
		msgSpec.setReportingID(cnUtils.convertZeroLengthToNull(reportingID));
		msgSpec.setFIID(cnUtils.convertZeroLengthToNull(fiID));
		msgSpec.setReportingType(ReportingTypeEnumType.CRS);
		msgSpec.setMessageRefId(cnUtils.convertZeroLengthToNull(messageRefID));
		msgSpec.setReportingPeriod(reportingPeriode);
		msgSpec.setMessageTypeIndic(messageTypeIndic);
		msgSpec.setTmstp(timeStamp);
		return msgSpec;
	}

	/**
	 * Unlike the per-row helpers, this uses the config entry's own row and column, because the
	 * message type is a single header cell.
	 */
	private MessageTypeEnumType getCellContentAsMessageType(ExcelConfigEntry cellEntry, Workbook wb,
			ArrayList<String> errors) {
		return getMessageType(wb.getSheet(cellEntry.getSheet()),
				BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
	}

	private CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, int row, Workbook wb,
			ArrayList<String> errors) {
		return getCountryCodeType(wb.getSheet(cellEntry.getSheet()),
				new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	private List<CountryCodeType> getCellContentAsCountryCodeList(ExcelConfigEntry cellEntry, int row, Workbook wb,
			ArrayList<String> errors) {
		return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()),
				new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	/**
	 * Same as the country list lookup, but it keeps positions so the result can be paired index by
	 * index with the TIN values.
	 */
	private List<CountryCodeType> getCellContentAsIssuerList(ExcelConfigEntry cellEntry, int row, Workbook wb,
			ArrayList<String> errors) {
		return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()),
				new int[] { row, getIndexFromAlpha(cellEntry.getColumn()) }, errors, true);
	}

	private List<CountryCodeType> getCountryCodeTypeList(Sheet sheet, int[] cell, List<String> errors) {
		return getCountryCodeTypeList(sheet, cell, errors, false);
	}

	/**
	 * Delegates to the inherited generic code list parser with CountryCodeType as the target enum.
	 */
	private List<CountryCodeType> getCountryCodeTypeList(Sheet sheet, int[] cell, List<String> errors,
			boolean keepPositions) {
		return getCodeList(CountryCodeType.class, sheet, cell, errors, keepPositions);
	}

	/**
	 * Unlike the currency and country lookups, the text is passed to fromValue without
	 * upper-casing, so the case must match the enum's value.
	 */
	protected MessageTypeEnumType getMessageType(Sheet sheet, int[] cell, ArrayList<String> errors) {
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		MessageTypeEnumType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if (Objects.nonNull(value) && !value.isEmpty()) {
				retVal = MessageTypeEnumType.fromValue(value);
			}
		} catch (Exception e) {
			errors.add("MessageTypeEnumType " + "\"" + value + "\"" + " not valid for " + cellConverterForLogging(cell)
					+ " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("MessageTypeEnumType: {} not valid for field: {} in sheet: {}", value,
					cellConverterForLogging(cell), sheet.getSheetName());
		}
		return retVal;
	}

	/**
	 * Same contract as getCurrCodeType: upper-cased lookup, null for an empty cell, and null plus
	 * an error for an unknown code.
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
			errors.add("Country Code " + "\"" + value + "\"" + " not valid for " + cellConverterForLogging(cell)
					+ " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Country Code: {} not valid for field: {} in sheet: {}", value,
					cellConverterForLogging(cell), sheet.getSheetName());
		}
		return retVal;
	}
}
