/*
 * Imports a macro-enabled Excel workbook into a FATCACRS message object. A configuration sheet
 * first maps field IDs such as V01, MS01, FI01 or AC01 to cells. The General sheet then supplies
 * the version, document type, message header, reporting FI and sponsor, and the Organisations_List
 * and Individuals_List sheets supply one account report per non-empty row. Problems are appended
 * as text to the shared errors list, so the caller gets a partly filled result plus messages. The
 * helpers at the bottom turn cell text into country, currency, name-type and filer-category enums
 * and record an error when the text does not match.
 */
package ch.section11.tr.crs.cw;

import ch.section11.tr.cw.FATCACRS;
import ch.section11.tr.cw.ObjectFactory;
import ch.section11.tr.cw.t.AccountHolderType;
import ch.section11.tr.cw.t.AccountNumberType;
import ch.section11.tr.cw.t.AccountNumber_Type;
import ch.section11.tr.cw.t.AccountPersonPartyType;
import ch.section11.tr.cw.t.AccountholderOrganisationPartyType;
import ch.section11.tr.cw.t.AcctHolderTypeCrsEnumType;
import ch.section11.tr.cw.t.AcctHolderTypeFatcaEnumType;
import ch.section11.tr.cw.t.AdditionalDataType;
import ch.section11.tr.cw.t.CorrectableAccountReportType;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocSpecType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.cw.t.FatcaCrsType;
import ch.section11.tr.cw.t.FatcaFilerCategoryEnumType;
import ch.section11.tr.cw.t.MessageSpecType;
import ch.section11.tr.cw.t.MessageTypeEnumType;
import ch.section11.tr.cw.t.PaymentType;
import ch.section11.tr.cw.t.PaymentTypeEnumType;
import ch.section11.tr.cw.t.TINType;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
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

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the ExcelImporter contract for FATCACRS, with importExcel as the entry point. The
 * inherited data and sheetList are read only after loadXLMSConfigFile has run for the given config
 * file and sheet.
 */
public class CWFatcaCrsXLSMUtils extends BaseXLSMUtils implements ExcelImporter<ch.section11.tr.cw.FATCACRS> {

	private static final Logger logger = LoggerFactory.getLogger(CWFatcaCrsXLSMUtils.class);

	/**
	 * Default zero-based POI row index where Individuals_List data starts, which is the sheet's
	 * sixth visible row. It is used only when the config has no IN01 entry to anchor the start
	 * row.
	 */
	public static final int I_START_ROW = 5;
	/**
	 * Default zero-based POI row index for Organisations_List, used only when the config has no
	 * OR05 entry to anchor the start row.
	 */
	public static final int O_START_ROW = 5;

	/**
	 * Builder for the cw schema objects (TINs, party types, payments, account reports, message
	 * header), held per importer instance.
	 */
	private CWUtils cwUtils = new CWUtils();
	/**
	 * FATCA helpers used here for fixed-address building, null-or-empty checks and turning empty
	 * CorrDocRefId strings into null.
	 */
	protected Fatca2Utils fatca2Utils = new Fatca2Utils();

	/**
	 * Always returns 2.2; the cell value only decides whether an error is recorded. Null or blank,
	 * "2.0" and "2.2" pass silently, so "2.0" becomes 2.2 without notice. A value such as " 2.1 "
	 * is trimmed to "2.1", adds a "not supported" error and still yields "2.2".
	 */
	public static String fcXmlVersion(String excelValue, List<String> errors) {
		String v = Objects.isNull(excelValue) ? "" : excelValue.trim();
		if (!v.isEmpty() && !"2.0".equals(v) && !"2.2".equals(v)) {
			errors.add(new StringBuilder().append("FATCACRS version ").append(v)
					.append(" not supported! Version set to: ").append("2.2").toString());
			logger.debug("Detected unknown FATCACRS version: {}", v);
		}
		return "2.2";
	}

	/**
	 * Dispatches on the numeric import type. Only 64 loads a FATCACRS workbook; every other value
	 * returns null without adding an error. A null errors list is replaced by a local one so the
	 * loaders can always append, but those messages then stay invisible to the caller.
	 */
	@Override
	public ch.section11.tr.cw.FATCACRS importExcel(File excelPayload, int type, ArrayList<String> errors, String password, File excelConfigFile, String excelConfigSheet) {

		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}

		// Paths are logged as the text "null" when a file is absent, so building this debug line
		// never dereferences a null File.
		logger.debug("Importing file: {} as type: {} with config: {} sheet: {}", //
				Objects.nonNull(excelPayload) ? excelPayload.getAbsolutePath() : "null", //
				type, //
				Objects.nonNull(excelConfigFile) ? excelConfigFile.getAbsolutePath() : "null", //
				excelConfigSheet);

		ch.section11.tr.cw.FATCACRS retVal = null;
		switch (type) {
		case 64:
			retVal = loadFatcaCrsFile(excelPayload, errors, password, excelConfigFile, excelConfigSheet);
			break;

		default:
			break;
		}

		return retVal;
	}

	/**
	 * Returns null when the configuration fails and an empty FATCACRS when the workbook file is
	 * missing or unreadable. Otherwise it returns a payload filled as far as parsing got. Any
	 * exception during reading is caught, logged and turned into one error, and the partial
	 * payload is still returned.
	 */
	private ch.section11.tr.cw.FATCACRS loadFatcaCrsFile(File excelPayload, ArrayList<String> errors, String password, File excelConfigFile, String excelConfigSheet) {
		logger.debug("entering loadFatcaCrsFile(");
		if (Objects.isNull(errors)) {
			throw new IllegalArgumentException("Parameter errors cannot be null");
		}

		// Config problems are detected both by a false return and by new entries in errors, so the
		// count is taken before the call. For example, 2 existing errors growing to 3 aborts even
		// when the loader returned true.
		int configErrors = errors.size();
		if (loadXLMSConfigFile(excelConfigFile, excelConfigSheet, errors) == false || errors.size() > configErrors) {
			// something wrong in config
			return null;
		}

		ObjectFactory oFac = new ObjectFactory();
		ch.section11.tr.cw.FATCACRS payload = oFac.createFATCACRS();

		// The file check comes after the config load, so a bad config wins over a missing file and
		// yields null instead of an empty payload.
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
			// Each config section is indexed by field ID so later lookups are containsKey/get on
			// IDs. A duplicate field ID within a section keeps its last entry.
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
			// An empty password is treated like no password, so WorkbookOpener is asked to open
			// the file unprotected.
			if (Objects.isNull(password) || password.isEmpty()) {
				wb = WorkbookOpener.open(excelPayload, null);
			} else {
				wb = WorkbookOpener.open(excelPayload, password);
			}

			// A null workbook from the opener skips all parsing without an error, and the empty
			// payload is returned.
			if (Objects.nonNull(wb)) {
				try {

					// Verify that the expected sheets are present
					final int errCnt = errors.size();
					// The lambda appends one error for each configured sheet name missing from the
					// workbook, so all missing sheets are reported, not just the first.
					sheetList.forEach(sheetName -> {
						Sheet sheet = wb.getSheet(sheetName);
						if (Objects.isNull(sheet)) {
							errors.add("Sheet: " + sheetName + " does not exists in excel file: " + excelPayload.getName() + " but used in configuration.");
						}
					});


					// Comparing against the snapshot stops only on errors from the sheet check.
					// The returned payload then has no version or header, and the finally block
					// still closes the workbook.
					if (errors.size()>errCnt) {
						// more errors => dont continue
						return payload;
					}

					// The version comes from V01 when configured. Without it, fcXmlVersion
					// receives null and silently sets 2.2.
					String crsVersion = null;
					if (generalCellMap.containsKey("V01")) {
						crsVersion = getCellContent(generalCellMap.get("V01"), wb);
					}
					// A version error is only recorded; parsing continues with 2.2 set on the
					// payload.
					payload.setVersion(fcXmlVersion(crsVersion, errors));
					String type;
					if (generalCellMap.containsKey("V02")) {
						type = getCellContent(generalCellMap.get("V02"), wb);
					} else {
						type = null;
					}

					// A document type that cannot be converted leaves docType null and records one
					// error for the General sheet. Parsing continues, and that null is passed to
					// every row DocSpec and to the FI and sponsor builders.
					DocTypeIndicEnumType docType = null;
					try {
						docType = DocTypeIndicEnumType.fromValue(type);
					} catch (Exception e) {
						logger.error("Invalid document type!{}", type);
						errors.add("Invalid document type found in sheet General");
					}

					// The header is built before the FIs because its reporting period gives the
					// tax year used for generated DocRefIds.
					MessageSpecType messageSpec = createMessageSpec(errors, wb, generalCellMap);
					payload.setMessageHeader(messageSpec);

					boolean isMultiLineFI = false;

					CorrectableOrganisationPartyType singleReportingFI = null;
					CorrectableOrganisationPartyType singleSponsor = null;

					List<CorrectableOrganisationPartyType> corOrgaList = new ArrayList<>();

					// isMultiLineFI is true when there is no information about the reporting FI in
					// the General sheet.
					if (generalCellMap.containsKey("FI01")) {

						// taxYear stays null when no message header was built. It is only consumed
						// when FI18 or SP18 is not configured.
						String taxYear = Objects.nonNull(messageSpec) ? CWUtils.taxYear(messageSpec.getReportingPeriod()) : null;

						// The reporting FI and the sponsor are each optional: a null result from a
						// blank name is not added to corOrgaList, and the same possibly-null
						// values are set on the message body further down.
						singleReportingFI = createReportingFI(errors, wb, generalCellMap, docType, taxYear);
						if (Objects.nonNull(singleReportingFI)) {
							corOrgaList.add(singleReportingFI);
						}

						singleSponsor = createSponsor(errors, wb, generalCellMap, docType, taxYear);
						if (Objects.nonNull(singleSponsor)) {
							corOrgaList.add(singleSponsor);
						}

					} else {
						isMultiLineFI = true;
					}

					List<CorrectableAccountReportType> accountReportsData = new ArrayList<>();

					// Organisations are read before individuals, so in the single reporting group
					// all organisation account reports precede all individual ones, each group in
					// sheet row order.
					fillOrganisationsCorrectableAccountReportType(wb, docType, errors, isMultiLineFI, accountReportsData, orgaCellMap, corOrgaList);

					fillIndividualsCorrectableAccountReportType(wb, docType, errors, isMultiLineFI, accountReportsData, indiCellMap, corOrgaList);

					// single file force one FATCACRS ReportingGroup
					List<FatcaCrsType> messageBody = new ArrayList<>();
					// All account reports go into one FatcaCrsType with one ReportingGroup. The
					// reporting FI sits on the FatcaCrsType and the sponsor on the group, and
					// either may be null.
					ch.section11.tr.cw.t.ObjectFactory oFac2 = new ch.section11.tr.cw.t.ObjectFactory();

					FatcaCrsType.ReportingGroup repGrp = oFac2.createFatcaCrsTypeReportingGroup();
					FatcaCrsType fcType = oFac2.createFatcaCrsType();

					repGrp.setSponsor(singleSponsor);
					repGrp.getAccountReport().addAll(accountReportsData);

					fcType.setReportingFI(singleReportingFI);
					fcType.setReportingGroup(repGrp);

					messageBody.add(fcType);

					payload.getMessageBody().addAll(messageBody);

				} finally {
					// Closing in finally covers both the normal path and the early return after
					// missing sheets. An exception still reaches the outer catch after the
					// workbook is closed.
					WorkbookOpener.closeQuietly(wb);
				}
			}

		} catch (Exception e) {
			// Any exception raised by the fillers, builders or config lookups ends parsing here.
			// Whatever was already set on payload stays and is returned below.
			logger.error("Error reading xlsm file: {}", excelPayload.getPath(), e);
			errors.add("Unexpected Error occured in file: " + excelPayload.getPath() + "\n" + e);
		}

		return payload;
	}

	/**
	 * Appends one account report per non-empty row of Individuals_List to accountReportsData, and
	 * returns false only when that sheet is absent. Each cell is located by the loop row i and the
	 * column of the configured field ID. A field whose ID is missing from the config becomes null,
	 * false or the empty string, as each ternary shows.
	 */
	private boolean fillIndividualsCorrectableAccountReportType(Workbook wb, DocTypeIndicEnumType docType, ArrayList<String> errors, boolean isMultiLineFI,
			List<CorrectableAccountReportType> accountReportsData, HashMap<String, ExcelConfigEntry> cellMap, List<CorrectableOrganisationPartyType> corOrgaList) {

		ch.section11.tr.cw.t.ObjectFactory oFac = new ch.section11.tr.cw.t.ObjectFactory();
		ch.section11.tr.fatcaxml2.ObjectFactory oFacFatca = new ch.section11.tr.fatcaxml2.ObjectFactory();
		Sheet sheetInd = wb.getSheet("Individuals_List");
		if (Objects.isNull(sheetInd)) {
			return false;
		}

		// The configured IN01 row is taken as one-based and shifted to POI's zero-based index. For
		// example, IN01 on row 6 gives i = 5, the same as I_START_ROW.
		int i = I_START_ROW;
		if (cellMap.containsKey("IN01") && Objects.nonNull(cellMap.get("IN01"))) {
			i = cellMap.get("IN01").getRow() - 1;
		}
		int lastRow = sheetInd.getLastRowNum();
		int emptyRows = 0;
		// Reading stops past the last physical row or after five consecutive empty rows. With data
		// in rows 5 to 7 and rows 8 to 12 empty, emptyRows reaches 5 after row 12 and the loop
		// ends. Any non-empty row resets the counter.
		while (i <= lastRow && emptyRows < 5) {
			logger.debug("reading row: {} of sheet {}", i, "Organisations_List");
			if (!isRowEmpty(sheetInd.getRow(i))) {
				emptyRows = 0;

				AccountNumberType accNumberTypeT = null;
				String accountNumber = cellMap.containsKey("AC01") ? getCellContent(cellMap.get("AC01"), i, wb) : null;
				String acctNumType = cellMap.containsKey("AC02") ? getCellContent(cellMap.get("AC02"), i, wb) : null;
				// Only the description form is tried here. An unknown value leaves the account
				// number type null and is logged without adding to errors.
				try {
					accNumberTypeT = AccountNumberType.fromDescription(acctNumType);
				} catch (Exception e2) {
					logger.error("No valid account number type:{}", acctNumType);
				}
				// Status flags default to false when their column is not configured. A configured
				// but unparsable cell is reported by getCellContentAsBoolean into errors.
				Boolean isAccClosed = cellMap.containsKey("AC03") ? getCellContentAsBoolean(cellMap.get("AC03"), i, wb, errors) : Boolean.valueOf(false);
				Boolean isAccDormant = cellMap.containsKey("AC04") ? getCellContentAsBoolean(cellMap.get("AC04"), i, wb, errors) : Boolean.valueOf(false);
				Boolean isAccUndocumented = cellMap.containsKey("AC05") ? getCellContentAsBoolean(cellMap.get("AC05"), i, wb, errors) : Boolean.valueOf(false);
				BigDecimal accBal = cellMap.containsKey("AC06") ? getCellContentAsBigDecimal(cellMap.get("AC06"), i, wb, errors) : null;
				CurrCodeType currencyCode = cellMap.containsKey("AC07") ? getCellContentAsCurrencyCode(cellMap.get("AC07"), i, wb, errors) : null;

				// The balance object is always created, even when both amount and currency are
				// null.
				MonAmntType accountBalance = oFacFatca.createMonAmntType();
				accountBalance.setCurrCode(currencyCode);
				accountBalance.setValue(accBal);

				// The row's account currency from AC07 is passed as the fallback for payments
				// without their own currency.
				ArrayList<PaymentType> paymentsList = getPaymentsList(wb, cellMap, i, errors, currencyCode);

				// DocSpec

				DocSpecType docSpec = oFac.createDocSpecType();
				String corrDocRefID = cellMap.containsKey("AC09") ? getCellContent(cellMap.get("AC09"), i, wb) : null;
				// An empty CorrDocRefId cell becomes null rather than an empty string. A missing
				// AC08 column, by contrast, leaves DocRefId as the empty string.
				docSpec.setCorrDocRefId(fatca2Utils.convertZeroLengthToNull(corrDocRefID));

				String docRefID = cellMap.containsKey("AC08") ? getCellContent(cellMap.get("AC08"), i, wb) : "";
				docSpec.setDocRefId(docRefID);
				docSpec.setDocTypeIndic(docType);

				AdditionalDataType additionalData = null;

				// IN01 serves both as the start-row anchor and as each row's residence country
				// code.
				CountryCodeType resCountryCode = cellMap.containsKey("IN01") ? getCellContentAsCountryCode(cellMap.get("IN01"), i, wb, errors) : null;

				String firstName = getCellContentNull(cellMap, "IN07", i, wb);
				String middleName = getCellContentNull(cellMap, "IN08", i, wb);
				String lastName = getCellContentNull(cellMap, "IN10", i, wb);

				OECDNameTypeEnumType nameType = cellMap.containsKey("IN04") ? getNameType(cellMap.get("IN04"), i, wb, errors) : null;

				AccountPersonPartyType.BirthInfo birthInfo = null;

				String cp_bDate = null;
				try {
					cp_bDate = getCellContentNull(cellMap, "IN30", i, wb);
					String cp_bCitySub = getCellContentNull(cellMap, "IN27", i, wb);
					String cp_bCity = getCellContentNull(cellMap, "IN26", i, wb);
					String cp_bFrmrCtryNaem = getCellContentNull(cellMap, "IN28", i, wb);
					CountryCodeType cp_bCtryCd = cellMap.containsKey("IN29") ? getCellContentAsCountryCode(cellMap.get("IN29"), i, wb, errors) : null;

					// Birth info is built only when a date is present. If convertToYear returns
					// null, an error is recorded and birth info is still created with the city and
					// country fields and a null date.
					if (Objects.nonNull(cp_bDate) && !cp_bDate.isEmpty()) {
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						XMLGregorianCalendar cp_birthDate = XMLUtils.convertToYear(cp_bDate, df, true);
						if (Objects.isNull(cp_birthDate)) {
							errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + i + " of sheet " + "Individuals_List" + "\n");
						}
						birthInfo = cwUtils.createAccountPersonPartyTypeBirthInfo(cp_birthDate, cp_bCity, cp_bCitySub, cp_bCtryCd, cp_bFrmrCtryNaem);
					}
					
				} catch (Exception e) {
					// Any exception in the block, including one from reading the birth city or
					// country cells, is reported with the birth date message. birthInfo then stays
					// null because it is assigned last.
					errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + i + " of sheet " + "Individuals_List" + "\n");
					logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}", cp_bDate, i, "Individuals_List", e);
				}

				ArrayList<TINType> tinList = new ArrayList<>();

				String accTIN = getCellContentNull(cellMap, "IN02", i, wb, true, 1);
				CountryCodeType accTinIssuer = cellMap.containsKey("IN03") ? getCellContentAsCountryCode(cellMap.get("IN03"), i, wb, errors) : null;

				// A TIN entry is added only for a non-empty IN02 value; its issuer country may
				// still be null.
				if (tinList != null && accTIN.length() > 0) {
					TINType tinT = cwUtils.createTINType(accTIN, accTinIssuer);
					tinList.add(tinT);
				}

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

				CountryCodeType addressCountryCd = cellMap.containsKey("IN22") ? getCellContentAsCountryCode(cellMap.get("IN22"), i, wb, errors) : null;

				// Structured address parts go through generateFixAddressType. The free-text
				// address and address country are passed separately to the person builder.
				AddressFixType fixAddress = fatca2Utils.generateFixAddressType(accStreet, accPoBox, accPostCode, accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity,
						accCity, accDistrictName);

				// NOT USED:
				String jobTitle = getCellContentNull(cellMap, "IN14", i, wb);
				String jobEmployer = getCellContentNull(cellMap, "IN06", i, wb);
				String accLegCap = getCellContentNull(cellMap, "IN11", i, wb);
				String accLegStreetType = getCellContentNull(cellMap, "IN12", i, wb);
				String accLegBuildingIdent = getCellContentNull(cellMap, "IN13", i, wb);
				String accLegName = getCellContentNull(cellMap, "IN05", i, wb);
				String formerName = getCellContentNull(cellMap, "IN09", i, wb);

				// Residence country and name type are passed apart from the address country, and
				// the TIN list may be empty.
				AccountPersonPartyType individual = cwUtils.generteAccountPersonPartyType(firstName, middleName, lastName, birthInfo, addressCountryCd, freeAddress, fixAddress, tinList,
						resCountryCode, nameType);

				AccountHolderType accountHolderT = oFac.createAccountHolderType();
				accountHolderT.setIndividual(individual);

				AccountNumber_Type accountNumberType = oFac.createAccountNumber_Type();
				accountNumberType.setValue(accountNumber);
				accountNumberType.setClosedAccount(isAccClosed);
				accountNumberType.setDormantAccount(isAccDormant);
				accountNumberType.setUndocumentedAccount(isAccUndocumented);
				accountNumberType.setAccNumberType(accNumberTypeT);

				// The same two null arguments are passed for every individual report. The DocSpec
				// carries the row's DocRefId, CorrDocRefId and the shared document type.
				CorrectableAccountReportType accountReport = cwUtils.generateCorrectableAccountReportType(accountNumberType, accountHolderT, accountBalance, paymentsList, null, null, docSpec);

				accountReportsData.add(accountReport);
			} else {
				logger.debug("skipped empty row");
				// An empty row advances i and counts toward the five-row stop. The continue skips
				// the shared increment below, so each empty row moves i exactly once.
				i++;
				emptyRows++;
				continue;
			}
			// Each non-empty row advances the loop by exactly one row.
			i++;
		}

		return true;
	}

	/**
	 * Uses the same row walk as the individuals reader over Organisations_List. It produces one
	 * account report per non-empty row, with an organisation holder and optional CRS and FATCA
	 * holder types, and returns false only when the sheet is absent.
	 */
	private boolean fillOrganisationsCorrectableAccountReportType(Workbook wb, DocTypeIndicEnumType docType, ArrayList<String> errors, boolean isMultiLineFI,
			List<CorrectableAccountReportType> accountReportsData, HashMap<String, ExcelConfigEntry> cellMap, List<CorrectableOrganisationPartyType> corOrgaList) {
		ch.section11.tr.cw.t.ObjectFactory oFac = new ch.section11.tr.cw.t.ObjectFactory();
		ch.section11.tr.fatcaxml2.ObjectFactory oFacFatca = new ch.section11.tr.fatcaxml2.ObjectFactory();
		Sheet sheetOrg = wb.getSheet("Organisations_List");

		// OR05 anchors the start row the same way IN01 does, and also supplies each row's
		// organisation name.
		int i = O_START_ROW;
		if (cellMap.containsKey("OR05") && Objects.nonNull(cellMap.get("OR05"))) {
			i = cellMap.get("OR05").getRow() - 1;
		}

		if (Objects.isNull(sheetOrg)) {
			return false;
		}
		int lastRow = sheetOrg.getLastRowNum();
		int emptyRows = 0;
		while (i <= lastRow && emptyRows < 5) {
			logger.debug("reading row: {} of sheet {}", i, "Organisations_List");
			if (!isRowEmpty(sheetOrg.getRow(i))) {
				emptyRows = 0;

				String accountNumber = cellMap.containsKey("AC01") ? getCellContent(cellMap.get("AC01"), i, wb) : null;

				String acctNumType = cellMap.containsKey("AC02") ? getCellContent(cellMap.get("AC02"), i, wb) : null;
				AccountNumberType accNumberTypeT = null;
				// Unlike the individuals reader, a description miss falls back to the code value,
				// and only a miss on both records an error.
				try {
					accNumberTypeT = AccountNumberType.fromDescription(acctNumType);
				} catch (Exception e2) {
					try {
						accNumberTypeT = AccountNumberType.fromValue(acctNumType);
					} catch (Exception e) {
						errors.add("No valid account number type:" + acctNumType);
						logger.error("No valid account number type:{}", acctNumType);
					}
				}

				Boolean isAccClosed = cellMap.containsKey("AC03") ? getCellContentAsBoolean(cellMap.get("AC03"), i, wb, errors) : Boolean.valueOf(false);
				Boolean isAccDormant = cellMap.containsKey("AC04") ? getCellContentAsBoolean(cellMap.get("AC04"), i, wb, errors) : Boolean.valueOf(false);

				Boolean isAccUndocumented = cellMap.containsKey("AC05") ? getCellContentAsBoolean(cellMap.get("AC05"), i, wb, errors) : Boolean.valueOf(false);

				BigDecimal accBal = cellMap.containsKey("AC06") ? getCellContentAsBigDecimal(cellMap.get("AC06"), i, wb, errors) : null;
				CurrCodeType currencyCode = cellMap.containsKey("AC07") ? getCellContentAsCurrencyCode(cellMap.get("AC07"), i, wb, errors) : null;

				MonAmntType accountBalance = oFacFatca.createMonAmntType();
				accountBalance.setCurrCode(currencyCode);
				accountBalance.setValue(accBal);

				ArrayList<PaymentType> paymentsList = getPaymentsList(wb, cellMap, i, errors, currencyCode);

				// DocSpec

				DocSpecType docSpec = oFac.createDocSpecType();
				String corrDocRefID = cellMap.containsKey("AC09") ? getCellContent(cellMap.get("AC09"), i, wb) : null;
				docSpec.setCorrDocRefId(fatca2Utils.convertZeroLengthToNull(corrDocRefID));

				String docRefID = cellMap.containsKey("AC08") ? getCellContent(cellMap.get("AC08"), i, wb) : "";
				docSpec.setDocRefId(docRefID);
				docSpec.setDocTypeIndic(docType);

				CountryCodeType resCountryCode = cellMap.containsKey("OR01") ? getCellContentAsCountryCode(cellMap.get("OR01"), i, wb, errors) : null;

				String name = cellMap.containsKey("OR05") ? getCellContent(cellMap.get("OR05"), i, wb) : null;

				OECDNameTypeEnumType nameType = cellMap.containsKey("OR06") ? getNameType(cellMap.get("OR06"), i, wb, errors) : null;

				String crsAccountHolderType = cellMap.containsKey("OR07") ? getCellContent(cellMap.get("OR07"), i, wb) : null;
				String fatcaAccountHolderType = cellMap.containsKey("OR21") ? getCellContent(cellMap.get("OR21"), i, wb) : null;

				AcctHolderTypeCrsEnumType crsAcctHolderTypeT = null;
				// Empty holder-type cells are skipped without error. Otherwise the code value is
				// tried before the description, and a value matching neither adds an error naming
				// the row index i.
				if (!fatca2Utils.isNullOrEmpty(crsAccountHolderType)) {
					try {
						crsAcctHolderTypeT = AcctHolderTypeCrsEnumType.fromValue(crsAccountHolderType);
					} catch (Exception e1) {
						try {
							crsAcctHolderTypeT = AcctHolderTypeCrsEnumType.fromDescription(crsAccountHolderType);
						} catch (Exception e) {
							errors.add("No valid account holder type: " + crsAccountHolderType + " in Organisations_List, row: " + i);
							logger.error("No valid account holder type: {} in Organisations_List, row: {}", crsAccountHolderType, i);
						}
					}
				}
				// The FATCA holder type follows the same value-then-description rule as the CRS
				// one.
				AcctHolderTypeFatcaEnumType fatcaAcctHolderTypeT = null;
				if (!fatca2Utils.isNullOrEmpty(fatcaAccountHolderType)) {
					try {
						fatcaAcctHolderTypeT = AcctHolderTypeFatcaEnumType.fromValue(fatcaAccountHolderType);
					} catch (Exception e1) {
						try {
							fatcaAcctHolderTypeT = AcctHolderTypeFatcaEnumType.fromDescription(fatcaAccountHolderType);
						} catch (Exception e) {
							errors.add("No valid account holder type: " + fatcaAccountHolderType + " in Organisations_List, row: " + i);
							logger.error("No valid account holder type: {} in Organisations_List, row: {}", fatcaAccountHolderType, i);
						}
					}
				}

				String in = cellMap.containsKey("OR02") ? getCellContent(cellMap.get("OR02"), i, wb, true, 1) : null;
				CountryCodeType inIssuerCtryCd = cellMap.containsKey("OR03") ? getCellContentAsCountryCode(cellMap.get("OR03"), i, wb, errors) : null;

				List<TINType> inList = new ArrayList<>();

				// createTINType is called even for a null or empty OR02 value, and the result is
				// kept only when non-null. The individuals reader instead checks the string before
				// calling it.
				TINType inT = cwUtils.createTINType(in, inIssuerCtryCd);
				if (Objects.nonNull(inT)) {
					inList.add(inT);
				}

				String accCity = getCellContentNull(cellMap, "OR09", i, wb);
				String accDistrictName = getCellContentNull(cellMap, "OR10", i, wb);
				String accPoBox = getCellContentNull(cellMap, "OR11", i, wb);
				String accStreet = getCellContentNull(cellMap, "OR12", i, wb);
				String accBuildingIdentifier = getCellContentNull(cellMap, "OR13", i, wb);
				String accSuiteIdentifier = getCellContentNull(cellMap, "OR14", i, wb);
				String accFloorIdentifier = getCellContentNull(cellMap, "OR15", i, wb);
				CountryCodeType accAddressCountryCd = cellMap.containsKey("OR16") ? getCellContentAsCountryCode(cellMap.get("OR16"), i, wb, errors) : null;
				String accCountrySubentity = getCellContentNull(cellMap, "OR17", i, wb);
				String accPostCode = getCellContentNull(cellMap, "OR18", i, wb);
				String accFreeAddress = getCellContentNull(cellMap, "OR19", i, wb);

				AddressFixType accFixAddress = fatca2Utils.generateFixAddressType(accStreet, accPoBox, accPostCode, accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier,
						accCountrySubentity, accCity, accDistrictName);

				AccountholderOrganisationPartyType organisationT = cwUtils.generateAccountholderOrganisationPartyType(name, accAddressCountryCd, accFreeAddress, accFixAddress, inList,
						resCountryCode, nameType);

				// owners / controlling persons are not imported, warn once per row if any is filled in
				for (String ownerKey : new String[] { "CP11", "CP08", "CP10", "CP07" }) {
					if (cellMap.containsKey(ownerKey)) {
						String ownerName = getCellContent(cellMap.get(ownerKey), i, wb);
						if (Objects.nonNull(ownerName) && !ownerName.trim().isEmpty()) {
							errors.add("Row " + (i + 1) + " of sheet " + "Organisations_List"
									+ ": substantial owners / controlling persons are not imported by the Curacao module - enter them in TRSuite.");
							break;
						}
					}
				}
				// Rows consumed per organisation; it is fixed at one, so the i += iSO below
				// behaves like i++.
				int iSO = 1;

				AccountHolderType accountHolderT = oFac.createAccountHolderType();
				accountHolderT.setOrganisation(organisationT);
				// Either holder type may be null when its cell was empty or did not match.
				accountHolderT.setAcctHolderTypeCRS(crsAcctHolderTypeT);
				accountHolderT.setAcctHolderTypeFATCA(fatcaAcctHolderTypeT);

				AccountNumber_Type accountNumberType = oFac.createAccountNumber_Type();
				accountNumberType.setValue(accountNumber);
				accountNumberType.setClosedAccount(isAccClosed);
				accountNumberType.setDormantAccount(isAccDormant);
				accountNumberType.setUndocumentedAccount(isAccUndocumented);
				accountNumberType.setAccNumberType(accNumberTypeT);

				AdditionalDataType additionalData = null;
				
				CorrectableAccountReportType accountReport = cwUtils.generateCorrectableAccountReportType(accountNumberType, accountHolderT, accountBalance, paymentsList, null, null, docSpec);

				accountReportsData.add(accountReport);
				i += iSO;
			} else {
				logger.debug("skipped empty row");
				// There is no continue here, because this else branch is the only increment for
				// empty rows, so each row still moves i once.
				i++;
				emptyRows++;
			}
		}
		return true;
	}

	/**
	 * Builds up to four payments for one row from fixed pairs of amount and currency fields,
	 * PA01/PA02 to PA07/PA08, mapped to CRS_501 to CRS_504 in that order. A payment is added only
	 * when its amount cell yields a number, and an empty or unconfigured currency falls back to
	 * defaultCurr. For example, PA03 = 1200 with PA04 empty and AC07 = USD gives one CRS_502
	 * payment of 1200 in USD. The list is empty, not null, when no amount is set.
	 */
	private ArrayList<PaymentType> getPaymentsList(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int row, ArrayList<String> errors, CurrCodeType defaultCurr) {
		ArrayList<PaymentType> paymentsList = new ArrayList<>();

		BigDecimal amount501 = cellMap.containsKey("PA01") ? getCellContentAsBigDecimal(cellMap.get("PA01"), row, wb, errors) : null;
		if (Objects.nonNull(amount501)) {
			CurrCodeType pay501Cur = cellMap.containsKey("PA02") ? getCellContentAsCurrencyCode(cellMap.get("PA02"), row, wb, errors) : null;
			if (Objects.isNull(pay501Cur)) {
				pay501Cur = defaultCurr;
			}
			PaymentType pay501 = cwUtils.generatePaymentType(PaymentTypeEnumType.CRS_501, amount501, pay501Cur);
			paymentsList.add(pay501);
		}
		BigDecimal amount502 = cellMap.containsKey("PA03") ? getCellContentAsBigDecimal(cellMap.get("PA03"), row, wb, errors) : null;
		if (Objects.nonNull(amount502)) {
			CurrCodeType pay502Cur = cellMap.containsKey("PA04") ? getCellContentAsCurrencyCode(cellMap.get("PA04"), row, wb, errors) : null;
			if (Objects.isNull(pay502Cur)) {
				pay502Cur = defaultCurr;
			}
			PaymentType pay502 = cwUtils.generatePaymentType(PaymentTypeEnumType.CRS_502, amount502, pay502Cur);
			paymentsList.add(pay502);
		}
		BigDecimal amount503 = cellMap.containsKey("PA05") ? getCellContentAsBigDecimal(cellMap.get("PA05"), row, wb, errors) : null;
		if (Objects.nonNull(amount503)) {
			CurrCodeType pay503Cur = cellMap.containsKey("PA06") ? getCellContentAsCurrencyCode(cellMap.get("PA06"), row, wb, errors) : null;
			if (Objects.isNull(pay503Cur)) {
				pay503Cur = defaultCurr;
			}
			PaymentType pay503 = cwUtils.generatePaymentType(PaymentTypeEnumType.CRS_503, amount503, pay503Cur);
			paymentsList.add(pay503);
		}
		BigDecimal amount504 = cellMap.containsKey("PA07") ? getCellContentAsBigDecimal(cellMap.get("PA07"), row, wb, errors) : null;
		if (Objects.nonNull(amount504)) {
			CurrCodeType pay504Cur = cellMap.containsKey("PA08") ? getCellContentAsCurrencyCode(cellMap.get("PA08"), row, wb, errors) : null;
			if (Objects.isNull(pay504Cur)) {
				pay504Cur = defaultCurr;
			}
			PaymentType pay504 = cwUtils.generatePaymentType(PaymentTypeEnumType.CRS_504, amount504, pay504Cur);
			paymentsList.add(pay504);
		}

		return paymentsList;
	}

	/**
	 * Per-row lookup: the row comes from the caller's loop, and only the column letter comes from
	 * the config, converted by getIndexFromAlpha into a numeric index.
	 */
	private CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		return this.getCountryCodeType(wb.getSheet(cellEntry.getSheet()), new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	/**
	 * Per-row currency lookup, built like the country variant above.
	 */
	private CurrCodeType getCellContentAsCurrencyCode(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		return this.getCurrencyCodeType(wb.getSheet(cellEntry.getSheet()), new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	/**
	 * Currency text must match an enum constant name exactly via valueOf. Empty or null cells give
	 * null without an error. Unmatched text, or a failure while reading the cell, records an error
	 * with the cell position and sheet name and returns null.
	 */
	private CurrCodeType getCurrencyCodeType(Sheet sheet, int[] cell, ArrayList<String> errors) {

		CurrCodeType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if (Objects.nonNull(value) && !value.isEmpty()) {
				retVal = CurrCodeType.valueOf(value);
			}
		} catch (Exception e) {
			errors.add("CurrCodeType \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("CurrCodeType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
		}
		return retVal;
	}

	/**
	 * Fixed-cell lookup for the General sheet: both row and column come from the config entry
	 * through createCellFromConfig.
	 */
	private FatcaFilerCategoryEnumType getFilerCategoryType(ExcelConfigEntry cellEntry, Workbook wb, ArrayList<String> errors) {
		return this.getFilerCategoryType(wb.getSheet(cellEntry.getSheet()), BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
	}

	/**
	 * Tries the enum constant name first, then the description, and adds an error only when both
	 * fail. A failure while reading the cell is reported with the same message by the outer catch.
	 */
	protected FatcaFilerCategoryEnumType getFilerCategoryType(Sheet sheet, int[] cell, ArrayList<String> errors) {
		FatcaFilerCategoryEnumType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if (Objects.nonNull(value) && !value.isEmpty()) {
				try {
					retVal = FatcaFilerCategoryEnumType.valueOf(value);
				} catch (Exception e) {
					try {
						retVal = FatcaFilerCategoryEnumType.fromDescription(value);
					} catch (Exception e2) {
						errors.add("FatcaFilerCategoryEnumType \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
						logger.error("FatcaFilerCategoryEnumType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
					}
				}
			}
		} catch (Exception e) {
			errors.add("FatcaFilerCategoryEnumType \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("FatcaFilerCategoryEnumType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
		}
		return retVal;
	}

	/**
	 * Per-row name-type lookup for the list sheets, such as IN04 and OR06.
	 */
	private OECDNameTypeEnumType getNameType(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		return this.getNameType(wb.getSheet(cellEntry.getSheet()), new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	/**
	 * Fixed-cell name-type lookup for General sheet fields such as FI02 or SP02.
	 */
	private OECDNameTypeEnumType getNameType(ExcelConfigEntry cellEntry, Workbook wb, ArrayList<String> errors) {
		return this.getNameType(wb.getSheet(cellEntry.getSheet()), BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
	}

	/**
	 * The order is the reverse of the filer category: the description is tried before the code
	 * value. Null or empty text returns null silently, while text matching neither adds one error.
	 */
	protected OECDNameTypeEnumType getNameType(Sheet sheet, int[] cell, ArrayList<String> errors) {
		OECDNameTypeEnumType nameTypeT = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if (!fatca2Utils.isNullOrEmpty(value)) {

				try {
					nameTypeT = OECDNameTypeEnumType.fromDescription(value);
				} catch (Exception e) {
					try {
						nameTypeT = OECDNameTypeEnumType.fromValue(value);
					} catch (Exception e2) {
						errors.add("OECDNameTypeEnumType \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
						logger.error("OECDNameTypeEnumType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
					}
				}

			}
		} catch (Exception e) {
			errors.add("OECDNameTypeEnumType \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("OECDNameTypeEnumType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
		}
		return nameTypeT;

	}

	// Reads the sponsor like the reporting FI, without account or owners information
	private CorrectableOrganisationPartyType createSponsor(ArrayList<String> errors, Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, DocTypeIndicEnumType docType, final String taxYear) {

		// SP00 is read before the name check, but it is applied only when a sponsor object is
		// built.
		String id = cellMap.containsKey("SP00") ? getCellContent(cellMap.get("SP00"), wb) : null;

		String filerName = cellMap.containsKey("SP01") ? getCellContent(cellMap.get("SP01"), wb) : null;
		// A blank or unconfigured sponsor name means no sponsor, and null is returned before any
		// other SP field is read. Bad sponsor country or name-type cells therefore raise no errors
		// in that case.
		if (!cellMap.containsKey("SP01") || Objects.isNull(filerName) || filerName.isEmpty()) {
			return null;
		}

		OECDNameTypeEnumType nameType = cellMap.containsKey("SP02") ? getNameType(cellMap.get("SP02"), wb, errors) : null;
		CountryCodeType residenceCountryCd = cellMap.containsKey("SP03") ? getCellContentAsCountryCode(cellMap.get("SP03"), wb, errors) : null;
		String city = cellMap.containsKey("SP04") ? getCellContent(cellMap.get("SP04"), wb) : null;
		String districtName = cellMap.containsKey("SP05") ? getCellContent(cellMap.get("SP05"), wb) : null;
		String poBox = cellMap.containsKey("SP06") ? getCellContent(cellMap.get("SP06"), wb) : null;
		String street = cellMap.containsKey("SP07") ? getCellContent(cellMap.get("SP07"), wb) : null;
		String buildingIdentifier = cellMap.containsKey("SP08") ? getCellContent(cellMap.get("SP08"), wb) : null;
		String suiteIdentifier = cellMap.containsKey("SP09") ? getCellContent(cellMap.get("SP09"), wb) : null;
		String floorIdentifier = cellMap.containsKey("SP10") ? getCellContent(cellMap.get("SP10"), wb) : null;
		CountryCodeType addressCountryCd = cellMap.containsKey("SP11") ? getCellContentAsCountryCode(cellMap.get("SP11"), wb, errors) : null;
		String countrySubentity = cellMap.containsKey("SP12") ? getCellContent(cellMap.get("SP12"), wb) : null;
		String postCode = cellMap.containsKey("SP13") ? getCellContent(cellMap.get("SP13"), wb) : null;
		String freeAddress = cellMap.containsKey("SP14") ? getCellContent(cellMap.get("SP14"), wb) : null;
		AddressFixType fixAddress = fatca2Utils.generateFixAddressType(street, poBox, postCode, buildingIdentifier, suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);
		CountryCodeType issuer = cellMap.containsKey("SP16") ? getCellContentAsCountryCode(cellMap.get("SP16"), wb, errors) : null;
		String sponsor_TIN = cellMap.containsKey("SP15") ? getCellContent(cellMap.get("SP15"), wb, true, 1) : null;
		List<TINType> tinList = new ArrayList<>();

		// Only a non-empty sponsor TIN creates a TIN entry, with its issuer taken from SP16.
		if (sponsor_TIN != null && sponsor_TIN.length() > 0) {
			TINType tinT = cwUtils.createTINType(sponsor_TIN, issuer);
			tinList.add(tinT);
		}

		// A configured SP18 column is used even when its cell is blank. Only when SP18 is absent
		// from the config is a DocRefId generated from the tax year and the sponsor TIN, either of
		// which may be null.
		String docRefID = cellMap.containsKey("SP18") ? getCellContent(cellMap.get("SP18"), wb) : cwUtils.generateDocRefId(taxYear, sponsor_TIN);
		String corrDocRefID = cellMap.containsKey("SP19") ? getCellContent(cellMap.get("SP19"), wb) : null;

		FatcaFilerCategoryEnumType filerType = cellMap.containsKey("SP17") ? getFilerCategoryType(cellMap.get("SP17"), wb, errors) : null;

		CorrectableOrganisationPartyType sponsor = cwUtils.createCorrectableOrganisationPartyType(filerName, residenceCountryCd, tinList, freeAddress, fixAddress, addressCountryCd, docRefID,
				corrDocRefID, docType, filerType, nameType);
		// The id and the SPONSOR internal type are set only when the builder returned an object.
		if (Objects.nonNull(sponsor)) {
			sponsor.setId(id);
			sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
		}
		return sponsor;
	}

	/**
	 * Mirrors createSponsor for the FI00 to FI19 fields and marks the result REPORTING_FI. It
	 * returns null for a blank FI01 name, and adds a TIN entry only when FI15 is non-empty.
	 */
	private CorrectableOrganisationPartyType createReportingFI(ArrayList<String> errors, Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, DocTypeIndicEnumType docType, final String taxYear) {

		String id = cellMap.containsKey("FI00") ? getCellContent(cellMap.get("FI00"), wb) : null;

		String filerName = cellMap.containsKey("FI01") ? getCellContent(cellMap.get("FI01"), wb) : null;
		if (!cellMap.containsKey("FI01") || Objects.isNull(filerName) || filerName.isEmpty()) {
			return null;
		}

		OECDNameTypeEnumType nameType = cellMap.containsKey("FI02") ? getNameType(cellMap.get("FI02"), wb, errors) : null;
		CountryCodeType residenceCountryCd = cellMap.containsKey("FI03") ? getCellContentAsCountryCode(cellMap.get("FI03"), wb, errors) : null;
		String city = cellMap.containsKey("FI04") ? getCellContent(cellMap.get("FI04"), wb) : null;
		String districtName = cellMap.containsKey("FI05") ? getCellContent(cellMap.get("FI05"), wb) : null;
		String poBox = cellMap.containsKey("FI06") ? getCellContent(cellMap.get("FI06"), wb) : null;
		String street = cellMap.containsKey("FI07") ? getCellContent(cellMap.get("FI07"), wb) : null;
		String buildingIdentifier = cellMap.containsKey("FI08") ? getCellContent(cellMap.get("FI08"), wb) : null;
		String suiteIdentifier = cellMap.containsKey("FI09") ? getCellContent(cellMap.get("FI09"), wb) : null;
		String floorIdentifier = cellMap.containsKey("FI10") ? getCellContent(cellMap.get("FI10"), wb) : null;
		CountryCodeType addressCountryCd = cellMap.containsKey("FI11") ? getCellContentAsCountryCode(cellMap.get("FI11"), wb, errors) : null;
		String countrySubentity = cellMap.containsKey("FI12") ? getCellContent(cellMap.get("FI12"), wb) : null;
		String postCode = cellMap.containsKey("FI13") ? getCellContent(cellMap.get("FI13"), wb) : null;
		String freeAddress = cellMap.containsKey("FI14") ? getCellContent(cellMap.get("FI14"), wb) : null;
		AddressFixType fixAddress = fatca2Utils.generateFixAddressType(street, poBox, postCode, buildingIdentifier, suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);
		CountryCodeType issuer = cellMap.containsKey("FI16") ? getCellContentAsCountryCode(cellMap.get("FI16"), wb, errors) : null;
		String reportingFI_TIN = cellMap.containsKey("FI15") ? getCellContent(cellMap.get("FI15"), wb, true, 1) : null;
		List<TINType> tinList = new ArrayList<>();

		if (reportingFI_TIN != null && reportingFI_TIN.length() > 0) {
			TINType tinT = cwUtils.createTINType(reportingFI_TIN, issuer);
			tinList.add(tinT);
		}

		// When FI18 is missing from the config, the DocRefId is whatever generateDocRefId derives
		// from taxYear and reportingFI_TIN. When FI18 is configured but blank, that blank content
		// is used as is.
		String docRefID = cellMap.containsKey("FI18") ? getCellContent(cellMap.get("FI18"), wb) : cwUtils.generateDocRefId(taxYear, reportingFI_TIN);
		String corrDocRefID = cellMap.containsKey("FI19") ? getCellContent(cellMap.get("FI19"), wb) : null;
		FatcaFilerCategoryEnumType filerType = cellMap.containsKey("FI17") ? getFilerCategoryType(cellMap.get("FI17"), wb, errors) : null;

		CorrectableOrganisationPartyType reportingFI = cwUtils.createCorrectableOrganisationPartyType(filerName, residenceCountryCd, tinList, freeAddress, fixAddress, addressCountryCd, docRefID,
				corrDocRefID, docType, filerType, nameType);
		if (Objects.nonNull(reportingFI)) {
			reportingFI.setId(id);
			reportingFI.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);
		}
		return reportingFI;
	}

	/**
	 * Reads the header fields from fixed General-sheet cells and hands them to
	 * generateMessageHeader, which also receives errors for its own checks. A missing MS07 column
	 * yields an empty MessageRefId string while other missing fields are null. MS04 is passed as
	 * raw text for the message type indicator.
	 */
	private MessageSpecType createMessageSpec(ArrayList<String> errors, Workbook wb, HashMap<String, ExcelConfigEntry> cellMap) {

		String sendingCompanyIN = cellMap.containsKey("MS01") ? getCellContent(cellMap.get("MS01"), wb) : null;

		CountryCodeType transmittingCountryCd = cellMap.containsKey("MS02") ? getCellContentAsCountryCode(cellMap.get("MS02"), wb, errors) : null;
		CountryCodeType receivingCountryCd = cellMap.containsKey("MS03") ? getCellContentAsCountryCode(cellMap.get("MS03"), wb, errors) : null;

		String warning = cellMap.containsKey("MS05") ? getCellContent(cellMap.get("MS05"), wb) : null;
		String contact = cellMap.containsKey("MS06") ? getCellContent(cellMap.get("MS06"), wb) : null;

		String messageRefID = cellMap.containsKey("MS07") ? getCellContent(cellMap.get("MS07"), wb) : "";
		String correctedMessageRefID = cellMap.containsKey("MS09") ? getCellContent(cellMap.get("MS09"), wb) : null;
		String reportingPeriod = cellMap.containsKey("MS10") ? getCellContent(cellMap.get("MS10"), wb) : null;

		String msgTypeInd = cellMap.containsKey("MS04") ? getCellContent(cellMap.get("MS04"), wb) : null;
		MessageSpecType msgHeader = cwUtils.generateMessageHeader(MessageTypeEnumType.FATCA_CRS, msgTypeInd, receivingCountryCd, transmittingCountryCd, messageRefID, sendingCompanyIN, reportingPeriod,
				correctedMessageRefID, warning, contact, errors);
		return msgHeader;
	}

	/**
	 * Fixed-cell country lookup for General-sheet fields such as MS02, FI03 or SP11.
	 */
	private CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, Workbook wb, List<String> errors) {
		return getCountryCodeType(wb.getSheet(cellEntry.getSheet()), BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
	}

	/**
	 * Country text must equal an enum constant name. Empty text gives null silently, while
	 * unmatched text or a cell read failure adds an error with the cell position and sheet and
	 * returns null.
	 */
	protected CountryCodeType getCountryCodeType(Sheet sheet, int[] cell, List<String> errors) {
		CountryCodeType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if (Objects.nonNull(value) && !value.isEmpty()) {
				retVal = CountryCodeType.valueOf(value);
			}
		} catch (Exception e) {
			errors.add("Country Code \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Country Code: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
		}
		return retVal;
	}

	/**
	 * Returns null; this importer reports no document type string.
	 */
	@Override
	public String getDocumentType() {
		return null;
	}

}
