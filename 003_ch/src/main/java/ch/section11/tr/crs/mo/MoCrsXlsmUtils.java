/*
 * Builds an MOAEOI CRS payload from a filled Excel workbook. importExcel hands over to
 * loadCrsOecdFile, which loads the cell configuration, opens the workbook and checks that every
 * configured sheet exists. It then builds the message header from the General sheet and one
 * account report per data row, organisations first and individuals second. Field IDs such as AC01
 * or IN07 are mapped to cells through ExcelConfigEntry maps, and the injected MOUtils assembles
 * the nested XML types. Bad values rarely abort the import: they are appended to the shared errors
 * list and the field is left null, so callers must check that list as well as the returned
 * payload.
 */
package ch.section11.tr.crs.mo;

import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.mo.AcctNumberTypeEnumType;
import ch.section11.tr.mo.AddressFixType;
import ch.section11.tr.mo.BirthInfoType;
import ch.section11.tr.mo.ControllingPersonType;
import ch.section11.tr.mo.CorrectableAccountReportType;
import ch.section11.tr.mo.CrsAccountTypeEnumType;
import ch.section11.tr.mo.CrsAcctHolderTypeEnumType;
import ch.section11.tr.mo.CrsBodyType;
import ch.section11.tr.mo.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.mo.CrsMessageTypeIndicEnumType;
import ch.section11.tr.mo.CrsPaymentTypeEnumType;
import ch.section11.tr.mo.CrsSelfCertEnumType;
import ch.section11.tr.mo.CrsSelfCertforCtrlgPersonTypeEnumType;
import ch.section11.tr.mo.DocSpecType;
import ch.section11.tr.mo.EquityInterestTypeEnumType;
import ch.section11.tr.mo.MOAEOI;
import ch.section11.tr.mo.MessageSpecType;
import ch.section11.tr.mo.MonAmntType;
import ch.section11.tr.mo.NamePersonType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.OECDNameTypeEnumType;
import ch.section11.tr.mo.ObjectFactory;
import ch.section11.tr.mo.OpeningDateEnumType;
import ch.section11.tr.mo.OrganisationINType;
import ch.section11.tr.mo.OrganisationPartyType;
import ch.section11.tr.mo.PaymentType;
import ch.section11.tr.mo.PersonPartyType;
import ch.section11.tr.mo.TINType;
import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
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
 * Members used here but not declared here, such as data, sheetList, loadXLMSConfigFile,
 * getCellContent, isRowEmpty, importLocation and MO_CRS_1_4, are reached through BaseXLSMUtils.
 * Per-row conversions all follow the same pattern: when a field ID is absent from the config, a
 * default (mostly null) is used instead of reading a cell.
 */
public class MoCrsXlsmUtils extends BaseXLSMUtils implements ExcelImporter<MOAEOI> {
	/**
	 * Builds TIN, name, address, party, payment and account report objects. It must be injected
	 * before an import reaches its first non-empty row, because every such row calls it.
	 */
	@Inject
	MOUtils hkUtils;

	private static final Logger logger = LoggerFactory.getLogger(MoCrsXlsmUtils.class);

	/**
	 * Row index where reading starts on Individuals_List when the config has no IN01 entry;
	 * O_START_ROW plays the same role for Organisations_List when OR05 is missing.
	 */
	public static final int I_START_ROW = 5;
	public static final int O_START_ROW = 5;
	/**
	 * Holds the V02 cell value from the most recent load; it is set before the XML document type
	 * is parsed and read back through getDocumentType.
	 */
	private String documentType;

	/**
	 * The type argument is only logged. A null errors list is replaced by a local one so the load
	 * can run, but any messages then stay inside this call.
	 */
	@Override
	public MOAEOI importExcel(File excelPayload, int type, ArrayList<String> errors, String password,
			File excelConfigFile, String excelConfigSheet) {
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		logger.debug("Importing file: {} as type: {} with config: {} sheet: {}",
				Objects.nonNull(excelPayload) ? excelPayload.getAbsolutePath() : "null", type,
				Objects.nonNull(excelConfigFile) ? excelConfigFile.getAbsolutePath() : "null", excelConfigSheet);
		return loadCrsOecdFile(excelPayload, errors, password, excelConfigFile, excelConfigSheet);
	}

	/**
	 * Returns null only when the configuration cannot be loaded or its loading adds errors. In
	 * every other case it returns a payload, which may lack a MessageSpec or body when a later
	 * step stops early, so errors must be checked to tell a full import from a partial one.
	 */
	private MOAEOI loadCrsOecdFile(File excelPayload, ArrayList<String> errors, String password, File excelConfigFile,
			String excelConfigSheet) {

		logger.debug("entering loadCrsOecdFile");

		if (Objects.isNull(errors)) {
			throw new IllegalArgumentException("Parameter errors cannot be null");
		}
		// Takes a snapshot of the list size so that only messages added by the config load block
		// the import; messages already in the list from the caller do not.
		int configErrors = errors.size();
		if (!this.loadXLMSConfigFile(excelConfigFile, excelConfigSheet, errors) || errors.size() > configErrors) {
			return null;
		}

		ObjectFactory oFac = new ObjectFactory();
		MOAEOI payload = oFac.createMOAEOI();

		// This check runs after the config load, so a bad config is reported by returning null
		// before a missing workbook is even looked at. A missing file yields an empty payload with
		// no version, MessageSpec or body.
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
			// Each config sheet gets its own map keyed by field ID. If a field ID appears twice
			// for the same sheet, the later entry replaces the earlier one, and only that one is
			// read.
			HashMap<String, ExcelConfigEntry> generalCellMap = new HashMap<String, ExcelConfigEntry>();
			HashMap<String, ExcelConfigEntry> indiCellMap = new HashMap<String, ExcelConfigEntry>();
			HashMap<String, ExcelConfigEntry> orgaCellMap = new HashMap<String, ExcelConfigEntry>();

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
			// A null password and an empty password are handled the same way: the workbook is
			// opened without a password.
			if (Objects.isNull(password) || password.isEmpty()) {
				wb = WorkbookOpener.open(excelPayload, null);
			} else {
				wb = WorkbookOpener.open(excelPayload, password);
			}
			// When the workbook cannot be opened, the empty payload is returned without adding a
			// message here.
			if (!Objects.nonNull(wb)) {
				return payload;
			}
			try {

				// Every configured sheet is checked before returning, so one run reports all
				// missing sheets instead of stopping at the first.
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

				// The version is set before any cell is read. A payload returned after this point
				// always carries it, even if a later step fails.
				BigDecimal crsVersion = MO_CRS_1_4;
				payload.setVersion(crsVersion);
				// MS03 is read once from its fixed General cell. It becomes the CorrMessageRefId
				// of every account report in both list sheets.
				String correctedFileSerialNo = generalCellMap.containsKey("MS03")
						? this.getCellContent(generalCellMap.get("MS03"), wb)
						: null;
				setDocumentType(generalCellMap.containsKey("V02") ? this.getCellContent(generalCellMap.get("V02"), wb)
						: null);

				// If V02 holds a value that fromValue rejects, docType stays null and the import
				// continues. Every report then gets a null DocTypeIndic, and one error message is
				// recorded.
				OECDDocTypeIndicEnumType docType = null;
				try {
					docType = OECDDocTypeIndicEnumType.fromValue(this.getDocumentType());
				} catch (Exception e) {
					logger.error("Invalid document type!{}", this.getDocumentType());
					errors.add("Invalid document type: " + this.getDocumentType() + " found in sheet " + "General");
				}

				MessageSpecType messageSpec = this.createMessageSpec(errors, wb, generalCellMap);
				payload.setMessageSpec(messageSpec);

				List<CorrectableAccountReportType> accountReportsData = new ArrayList<CorrectableAccountReportType>();

				// Both calls append to the same list. Organisation reports therefore come before
				// individual reports in the reporting group, each in sheet row order.
				this.fillOrganisationsCorrectableAccountReportType(wb, docType, correctedFileSerialNo, errors,
						accountReportsData, orgaCellMap);
				this.fillIndividualsCorrectableAccountReportType(wb, docType, correctedFileSerialNo, errors,
						accountReportsData, indiCellMap);

				// The body is attached only after both sheets are fully read. An exception during
				// row processing therefore leaves a payload with a version and MessageSpec but no
				// CrsBody.
				CrsBodyType crsBody = oFac.createCrsBodyType();
				CrsBodyType.ReportingGroup repGrp = oFac.createCrsBodyTypeReportingGroup();
				repGrp.getAccountReport().addAll(accountReportsData);
				crsBody.setReportingGroup(repGrp);

				payload.setCrsBody(crsBody);
			} finally {
				// Because this sits in a finally block, the workbook is also closed on the early
				// return after the missing-sheet check and when an exception passes to the outer
				// catch.
				WorkbookOpener.closeQuietly(wb);
			}
		} catch (Exception e) {
			// Any exception from config lookup, opening or reading ends the import here. The
			// message includes the exception text, and the partly built payload is returned.
			logger.error("Error reading xlsm file: {}", excelPayload.getPath(), e);
			errors.add("Unexpected Error occured in file: " + excelPayload.getPath() + "\n" + e);
			return payload;
		}
		return payload;

	}

	/**
	 * Returns false only when Individuals_List is absent; conversion problems in rows are reported
	 * through errors and still lead to true. Each non-empty row produces exactly one report, with
	 * no controlling persons.
	 */
	private boolean fillIndividualsCorrectableAccountReportType(Workbook wb, OECDDocTypeIndicEnumType docType,
			String correctedFileSerialNo, ArrayList<String> errors,
			List<CorrectableAccountReportType> accountReportsData, HashMap<String, ExcelConfigEntry> indiCellMap) {
		ObjectFactory oFac = new ObjectFactory();
		// read all INDIVIDUALS and create CorrectableAccountReportType
		Sheet sheetInd = wb.getSheet("Individuals_List");
		if (Objects.isNull(sheetInd)) {
			return false;
		}

		int i = I_START_ROW;
		if (indiCellMap.containsKey("IN01") && Objects.nonNull(indiCellMap.get("IN01"))) {
			// The start row follows the IN01 config entry, shifted down by one to the index used
			// with sheet rows. For example, IN01 configured at row 6 makes reading start at index
			// 5.
			i = indiCellMap.get("IN01").getRow() - 1;
		}
		int lastRow = sheetInd.getLastRowNum();
		int emptyRows = 0;

		// Reading stops at the last physical row or after five consecutive empty rows. For
		// example, if rows 20 to 24 are all empty, emptyRows reaches 5 after row 24 and row 25 is
		// never read.
		while (i <= lastRow && emptyRows < 5) {
			logger.debug("reading row: {} of sheet {}", i, "Individuals_List");
			if (!isRowEmpty(sheetInd.getRow(i))) {
				// A filled row resets the counter, so gaps of fewer than five empty rows between
				// records are skipped without ending the sheet.
				emptyRows = 0;
				AcctNumberTypeEnumType accNumberTypeT = null;
				String accountNumber = indiCellMap.containsKey("AC01")
						? this.getCellContent(indiCellMap.get("AC01"), i, wb)
						: null;
				String acctNumType = indiCellMap.containsKey("AC02")
						? this.getCellContent(indiCellMap.get("AC02"), i, wb)
						: null;
				// AC02 may hold either the enum description or its code. importLocation builds the
				// cell reference used in any error message.
				accNumberTypeT = EnumCodes.tryFromDescriptionOrValue(
						AcctNumberTypeEnumType.class, acctNumType, this.importLocation(indiCellMap, "AC02", i),
						errors);

				// The closed, dormant and undocumented flags default to FALSE only when their
				// field ID is missing from the config; a configured cell is always converted by
				// getCellContentAsBoolean.
				Boolean isAccClosed = indiCellMap.containsKey("AC03")
						? this.getCellContentAsBoolean(indiCellMap.get("AC03"), i, wb, errors)
						: Boolean.FALSE;
				Boolean isAccDormant = indiCellMap.containsKey("AC04")
						? this.getCellContentAsBoolean(indiCellMap.get("AC04"), i, wb, errors)
						: Boolean.FALSE;
				Boolean isAccUndocumented = indiCellMap.containsKey("AC05")
						? this.getCellContentAsBoolean(indiCellMap.get("AC05"), i, wb, errors)
						: Boolean.FALSE;
				BigDecimal accBal = indiCellMap.containsKey("AC06")
						? this.getCellContentAsBigDecimal(indiCellMap.get("AC06"), i, wb, errors)
						: null;
				CurrCodeType currencyCode = indiCellMap.containsKey("AC07")
						? this.getCellContentAsCRSCurrencyCode(indiCellMap.get("AC07"), i, wb, errors)
						: null;
				// The balance object is always created, even when both the amount and the currency
				// are null.
				MonAmntType accountBalance = oFac.createMonAmntType();
				accountBalance.setCurrCode(currencyCode);
				accountBalance.setValue(accBal);
				// The account currency from AC07 is passed in as the fallback for any payment
				// whose own currency cell is empty.
				ArrayList<PaymentType> paymentsList = this.getPaymentsList(wb, indiCellMap, i, errors, currencyCode);

				DocSpecType docSpec = oFac.createDocSpecType();
				String corrDocRefID = indiCellMap.containsKey("AC09")
						? this.getCellContent(indiCellMap.get("AC09"), i, wb)
						: null;
				docSpec.setCorrDocRefId(MOUtils.convertZeroLengthToNull(corrDocRefID));
				String correctedAccountNumber = indiCellMap.containsKey("AC10")
						? this.getCellContent(indiCellMap.get("AC10"), i, wb)
						: null;
				docSpec.setCorrAccountNumber(MOUtils.convertZeroLengthToNull(correctedAccountNumber));
				docSpec.setCorrMessageRefId(MOUtils.convertZeroLengthToNull(correctedFileSerialNo));
				// Unlike the correction fields, a missing AC08 entry gives an empty string rather
				// than null before it goes through MOUtils.convertZeroLengthToNull.
				String docRefID = indiCellMap.containsKey("AC08") ? this.getCellContent(indiCellMap.get("AC08"), i, wb)
						: "";
				docSpec.setDocRefId(MOUtils.convertZeroLengthToNull(docRefID));
				docSpec.setDocTypeIndic(docType);

				CountryCodeType resCountryCode = indiCellMap.containsKey("IN01")
						? this.getCellContentAsCountryCode(indiCellMap.get("IN01"), i, wb, errors)
						: null;
				List<TINType> accTinList = new ArrayList<TINType>();
				String accTIN = indiCellMap.containsKey("IN02") ? this.getCellContent(indiCellMap.get("IN02"), i, wb)
						: null;
				// A missing IN03 entry gives an empty issuer string, whereas the
				// controlling-person issuer CP04 defaults to null.
				String accTinIssuer = indiCellMap.containsKey("IN03")
						? this.getCellContent(indiCellMap.get("IN03"), i, wb)
						: "";

				// A TIN entry is added only when the TIN text is non-empty. An issuer given
				// without a TIN is dropped, and the list stays empty.
				if (accTIN != null && accTIN.length() > 0) {
					TINType tinT = this.hkUtils.generateCrsTinType(accTIN, accTinIssuer);
					accTinList.add(tinT);
				}

				// When IN04 is not configured, the OECD_202 description is converted just like a
				// cell value. A configured but blank cell is handed to tryFromDescriptionOrValue
				// as read.
				String nameType = indiCellMap.containsKey("IN04") ? this.getCellContent(indiCellMap.get("IN04"), i, wb)
						: OECDNameTypeEnumType.OECD_202.description();
				String precidTitle = indiCellMap.containsKey("IN05") ? this.getCellContent(indiCellMap.get("IN05"), i, wb) : null;
				String titleName = indiCellMap.containsKey("IN06") ? this.getCellContent(indiCellMap.get("IN06"), i, wb)
						: null;
				String accFirstName = indiCellMap.containsKey("IN07") ? this.getCellContent(indiCellMap.get("IN07"), i, wb)
						: null;
				String accMiddleName = indiCellMap.containsKey("IN08") ? this.getCellContent(indiCellMap.get("IN08"), i, wb)
						: null;
				String prefixName = indiCellMap.containsKey("IN09") ? this.getCellContent(indiCellMap.get("IN09"), i, wb)
						: null;
				String accLastName = indiCellMap.containsKey("IN10") ? this.getCellContent(indiCellMap.get("IN10"), i, wb)
						: null;
				String genIdentifierName = indiCellMap.containsKey("IN11")
						? this.getCellContent(indiCellMap.get("IN11"), i, wb)
						: null;
				String suffixName = indiCellMap.containsKey("IN12") ? this.getCellContent(indiCellMap.get("IN12"), i, wb)
						: null;
				String gnrlSffxName = indiCellMap.containsKey("IN13") ? this.getCellContent(indiCellMap.get("IN13"), i, wb)
						: null;

				NamePersonType nameT = null;
				OECDNameTypeEnumType nameTypeT = null;

				nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class,
						nameType, this.importLocation(indiCellMap, "IN04", i), errors);
				// The arguments are not in the order they were read: the general suffix comes
				// second and the title last. Any change must follow the parameter order of
				// generateNamePersonType.
				nameT = this.hkUtils.generateNamePersonType(accFirstName, gnrlSffxName, accLastName, prefixName,
						nameTypeT, precidTitle, genIdentifierName, accMiddleName, suffixName, titleName);

				BirthInfoType birthInfo = null;
				String bDate = null;
				try {
					bDate = indiCellMap.containsKey("IN30") ? this.getCellContent(indiCellMap.get("IN30"), i, wb) : null;
					String bCity = indiCellMap.containsKey("IN26") ? this.getCellContent(indiCellMap.get("IN26"), i, wb)
							: null;
					String bCitySub = indiCellMap.containsKey("IN27") ? this.getCellContent(indiCellMap.get("IN27"), i, wb)
							: null;
					String bFrmrCtryNaem = indiCellMap.containsKey("IN28")
							? this.getCellContent(indiCellMap.get("IN28"), i, wb)
							: null;
					CountryCodeType bCtryCd = indiCellMap.containsKey("IN29")
							? this.getCellContentAsCountryCode(indiCellMap.get("IN29"), i, wb, errors)
							: null;

					// Birth information is built only when a birth date is present. Birth city,
					// city subentity and country given without a date are ignored.
					if (Objects.nonNull(bDate) && !bDate.isEmpty()) {
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						XMLGregorianCalendar birthDate = XMLUtils.convertToYear(bDate, df, true);
						// A date that convertToYear cannot parse adds an error, but birth info is
						// still built with a null date and the place fields.
						if (Objects.isNull(birthDate)) {
							errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + bDate + "\" in row " + i + " of sheet "
									+ "Individuals_List" + "\n");
						}
						birthInfo = this.hkUtils.generateBirthInfo(birthDate, bCity, bCitySub, bCtryCd, bFrmrCtryNaem);
					}
				} catch (Exception e) {
					errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + bDate + "\" in row " + i + " of sheet "
							+ "Individuals_List" + "\n");
					logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}", bDate, i, "Individuals_List", e);
				}

				String accCity = indiCellMap.containsKey("IN15") ? this.getCellContent(indiCellMap.get("IN15"), i, wb)
						: null;
				String accDistrictName = indiCellMap.containsKey("IN16")
						? this.getCellContent(indiCellMap.get("IN16"), i, wb)
						: null;
				String accPoBox = indiCellMap.containsKey("IN17") ? this.getCellContent(indiCellMap.get("IN17"), i, wb)
						: null;
				String accStreet = indiCellMap.containsKey("IN18") ? this.getCellContent(indiCellMap.get("IN18"), i, wb)
						: null;
				String accBuildingIdentifier = indiCellMap.containsKey("IN19")
						? this.getCellContent(indiCellMap.get("IN19"), i, wb)
						: null;
				String accSuiteIdentifier = indiCellMap.containsKey("IN20")
						? this.getCellContent(indiCellMap.get("IN20"), i, wb)
						: null;
				String accFloorIdentifier = indiCellMap.containsKey("IN21")
						? this.getCellContent(indiCellMap.get("IN21"), i, wb)
						: null;
				CountryCodeType accAddressCountryCd = indiCellMap.containsKey("IN22")
						? this.getCellContentAsCountryCode(indiCellMap.get("IN22"), i, wb, errors)
						: null;
				String accCountrySubentity = indiCellMap.containsKey("IN23")
						? this.getCellContent(indiCellMap.get("IN23"), i, wb)
						: null;
				String accPostCode = indiCellMap.containsKey("IN24") ? this.getCellContent(indiCellMap.get("IN24"), i, wb)
						: null;
				String accFreeAddress = indiCellMap.containsKey("IN25")
						? this.getCellContent(indiCellMap.get("IN25"), i, wb)
						: null;

				// The fixed address is always generated from the nine parts, even when all of them
				// are null; the free-text address and country are passed separately to the party.
				AddressFixType accFixAddress = this.hkUtils.generateFixAddressType(accStreet, accPoBox, accPostCode,
						accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity,
						accDistrictName);

				PersonPartyType personPartyT = this.hkUtils.generatePersonPartyType(birthInfo, accTinList, accFreeAddress,
						accFixAddress, accAddressCountryCd, nameT, resCountryCode);
				// Individual reports pass null for the controlling persons, the organisation and
				// the account holder type. The person party fills the holder slot instead.
				CorrectableAccountReportType accountReport = this.hkUtils
						.generateCorrectableAccountReportType(accountBalance, accountNumber, docSpec, null, paymentsList,
								personPartyT, null, null, accNumberTypeT, isAccClosed, isAccDormant, isAccUndocumented,
								this.getV14Fields(indiCellMap, i, wb, errors));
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
	 * Unlike the individual sheet, one organisation record can span several rows: its own row plus
	 * following rows whose CP00 cell is filled, each holding one more controlling person.
	 */
	private boolean fillOrganisationsCorrectableAccountReportType(Workbook wb, OECDDocTypeIndicEnumType docType,
			String correctedFileSerialNo, ArrayList<String> errors,
			List<CorrectableAccountReportType> accountReportsData, HashMap<String, ExcelConfigEntry> cellMap) {
		ObjectFactory oFac = new ObjectFactory();
		// read all ORGANISATIONS and create CorrectableAccountReportType
		Sheet sheetOrg = wb.getSheet("Organisations_List");

		int i = O_START_ROW;
		if (cellMap.containsKey("OR05") && Objects.nonNull(cellMap.get("OR05"))) {
			// The start row is taken from the organisation name entry OR05, shifted down by one.
			// It is computed before the sheet check, but is only used once the sheet exists.
			i = cellMap.get("OR05").getRow() - 1;
		}

		if (Objects.isNull(sheetOrg)) {
			return false;
		}

		int lastRow = sheetOrg.getLastRowNum();

		int emptyRows = 0;
		// Each branch advances i itself: a filled row jumps past its controlling-person rows, and
		// an empty row moves on by one.
		while (i <= lastRow && emptyRows < 5) {
			logger.debug("reading row: {} of sheet {}", i, "Organisations_List");
			if (!isRowEmpty(sheetOrg.getRow(i))) {
				emptyRows = 0;
				AcctNumberTypeEnumType accNumberTypeT = null;
				String accountNumber = cellMap.containsKey("AC01") ? this.getCellContent(cellMap.get("AC01"), i, wb)
						: null;
				String acctNumType = cellMap.containsKey("AC02") ? this.getCellContent(cellMap.get("AC02"), i, wb)
						: null;
				accNumberTypeT = EnumCodes.tryFromDescriptionOrValue(
						AcctNumberTypeEnumType.class, acctNumType, this.importLocation(cellMap, "AC02", i), errors);

				Boolean isAccClosed = cellMap.containsKey("AC03")
						? this.getCellContentAsBoolean(cellMap.get("AC03"), i, wb, errors)
						: Boolean.FALSE;
				Boolean isAccDormant = cellMap.containsKey("AC04")
						? this.getCellContentAsBoolean(cellMap.get("AC04"), i, wb, errors)
						: Boolean.FALSE;
				Boolean isAccUndocumented = cellMap.containsKey("AC05")
						? this.getCellContentAsBoolean(cellMap.get("AC05"), i, wb, errors)
						: Boolean.FALSE;
				BigDecimal accBal = cellMap.containsKey("AC06")
						? this.getCellContentAsBigDecimal(cellMap.get("AC06"), i, wb, errors)
						: null;
				CurrCodeType currencyCode = cellMap.containsKey("AC07")
						? this.getCellContentAsCRSCurrencyCode(cellMap.get("AC07"), i, wb, errors)
						: null;
				MonAmntType accountBalance = oFac.createMonAmntType();
				accountBalance.setCurrCode(currencyCode);
				accountBalance.setValue(accBal);
				ArrayList<PaymentType> paymentsList = this.getPaymentsList(wb, cellMap, i, errors, currencyCode);

				DocSpecType docSpec = oFac.createDocSpecType();
				String corrDocRefID = cellMap.containsKey("AC09") ? this.getCellContent(cellMap.get("AC09"), i, wb)
						: null;
				docSpec.setCorrDocRefId(MOUtils.convertZeroLengthToNull(corrDocRefID));
				String correctedAccountNumber = cellMap.containsKey("AC10")
						? this.getCellContent(cellMap.get("AC10"), i, wb)
						: null;
				docSpec.setCorrAccountNumber(MOUtils.convertZeroLengthToNull(correctedAccountNumber));
				docSpec.setCorrMessageRefId(MOUtils.convertZeroLengthToNull(correctedFileSerialNo));
				String docRefID = cellMap.containsKey("AC08") ? this.getCellContent(cellMap.get("AC08"), i, wb) : "";
				docSpec.setDocRefId(MOUtils.convertZeroLengthToNull(docRefID));
				docSpec.setDocTypeIndic(docType);

				CountryCodeType resCountryCode = cellMap.containsKey("OR01")
						? this.getCellContentAsCountryCode(cellMap.get("OR01"), i, wb, errors)
						: null;
				String name = cellMap.containsKey("OR05") ? this.getCellContent(cellMap.get("OR05"), i, wb) : null;
				String nameType = cellMap.containsKey("OR06") ? this.getCellContent(cellMap.get("OR06"), i, wb)
						: OECDNameTypeEnumType.OECD_207.description();

				OECDNameTypeEnumType nameTypeT = null;
				nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class,
						nameType, this.importLocation(cellMap, "OR06", i), errors);
				// Whatever the cell held, a null conversion result falls back to OECD_207, so the
				// organisation name type is never null here. The failed conversion may still have
				// added an error.
				if (nameTypeT == null) {
					nameTypeT = OECDNameTypeEnumType.OECD_207;
				}

				String accountHolderType = cellMap.containsKey("OR07") ? this.getCellContent(cellMap.get("OR07"), i, wb)
						: null;
				CrsAcctHolderTypeEnumType acctHolderTypeT = null;
				// The account holder type accepts only the enum value, not its description as the
				// name type fields do.
				acctHolderTypeT = EnumCodes.tryFromValue(CrsAcctHolderTypeEnumType.class,
						accountHolderType, this.importLocation(cellMap, "OR07", i), errors);

				String in = cellMap.containsKey("OR02") ? this.getCellContent(cellMap.get("OR02"), i, wb) : null;
				String inType = cellMap.containsKey("OR04") ? this.getCellContent(cellMap.get("OR04"), i, wb) : null;
				CountryCodeType inIssuerCtryCd = cellMap.containsKey("OR03")
						? this.getCellContentAsCountryCode(cellMap.get("OR03"), i, wb, errors)
						: null;

				List<OrganisationINType> inList = new ArrayList<OrganisationINType>();
				// The identification number and its issuer and type are combined by
				// createOrganisationINType. It is added to the list only when that call returns an
				// object.
				OrganisationINType inT = this.hkUtils.createOrganisationINType(in, inIssuerCtryCd, inType);
				if (Objects.nonNull(inT)) {
					inList.add(inT);
				}

				String accCity = cellMap.containsKey("OR09") ? this.getCellContent(cellMap.get("OR09"), i, wb) : null;
				String accDistrictName = cellMap.containsKey("OR10") ? this.getCellContent(cellMap.get("OR10"), i, wb)
						: null;
				String accPoBox = cellMap.containsKey("OR11") ? this.getCellContent(cellMap.get("OR11"), i, wb) : null;
				String accStreet = cellMap.containsKey("OR12") ? this.getCellContent(cellMap.get("OR12"), i, wb) : null;
				String accBuildingIdentifier = cellMap.containsKey("OR13")
						? this.getCellContent(cellMap.get("OR13"), i, wb)
						: null;
				String accSuiteIdentifier = cellMap.containsKey("OR14") ? this.getCellContent(cellMap.get("OR14"), i, wb)
						: null;
				String accFloorIdentifier = cellMap.containsKey("OR15") ? this.getCellContent(cellMap.get("OR15"), i, wb)
						: null;
				CountryCodeType accAddressCountryCd = cellMap.containsKey("OR16")
						? this.getCellContentAsCountryCode(cellMap.get("OR16"), i, wb, errors)
						: null;
				String accCountrySubentity = cellMap.containsKey("OR17") ? this.getCellContent(cellMap.get("OR17"), i, wb)
						: null;
				String accPostCode = cellMap.containsKey("OR18") ? this.getCellContent(cellMap.get("OR18"), i, wb) : null;
				String accFreeAddress = cellMap.containsKey("OR19") ? this.getCellContent(cellMap.get("OR19"), i, wb)
						: null;

				AddressFixType accFixAddress = this.hkUtils.generateFixAddressType(accStreet, accPoBox, accPostCode,
						accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity,
						accDistrictName);

				OrganisationPartyType organisationT = this.hkUtils.generateOrganisationPartyType(resCountryCode, name,
						nameTypeT, inList, accAddressCountryCd, accFixAddress, accFreeAddress);

				List<ControllingPersonType> controllingPersonList = new ArrayList<ControllingPersonType>();
				// The first controlling person is read from the organisation's own row. It is
				// added only when getControllingPersonType finds it complete.
				ControllingPersonType cp = this.getControllingPersonType(wb, cellMap, i, errors);
				if (Objects.nonNull(cp)) {
					controllingPersonList.add(cp);
				}
				// aCP counts the rows this record covers. For example, an organisation at row 10
				// with CP00 filled on rows 11 and 12 and empty on row 13 reads persons from rows
				// 11 and 12, leaves aCP at 3, and resumes at row 13.
				int aCP = 1;
				if (cellMap.containsKey("CP00")) {
					// Continuation rows are recognised only by a non-empty CP00 cell. Such rows
					// are never checked with isRowEmpty and never read as organisations.
					while (this.hasAdditionalCP(wb, cellMap, i + aCP)) {
						cp = this.getControllingPersonType(wb, cellMap, i + aCP, errors);
						if (Objects.nonNull(cp)) {
							controllingPersonList.add(cp);
						}
						aCP++;
					}
				}

				// Organisation reports pass null for the individual party and fill the
				// organisation, holder type and controlling-person slots. The controlling-person
				// list may be empty.
				CorrectableAccountReportType accountReport = this.hkUtils
						.generateCorrectableAccountReportType(accountBalance, accountNumber, docSpec, controllingPersonList,
								paymentsList, null, organisationT, acctHolderTypeT, accNumberTypeT, isAccClosed,
								isAccDormant, isAccUndocumented, this.getV14Fields(cellMap, i, wb, errors));
				accountReportsData.add(accountReport);
				// Skipping by aCP stops controlling-person rows from being read again as separate
				// organisations.
				i += aCP;
			} else {
				logger.debug("skipped empty row");
				i++;
				emptyRows++;
			}
		}

		return true;
	}

	/**
	 * Returns true only when CP00 is configured and its cell in the given row has text. Without a
	 * CP00 entry, no continuation row is ever detected.
	 */
	private boolean hasAdditionalCP(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int i) {
		boolean retVal = false;
		if (cellMap.containsKey("CP00")) {
			String addi = this.getCellContent(cellMap.get("CP00"), i, wb);
			retVal = Objects.nonNull(addi) && !addi.isEmpty();
		}
		return retVal;
	}

	/**
	 * Returns a ControllingPersonType only for a complete person: last name, residence country,
	 * and either city or free address. A row with some of these fields but not all adds an error
	 * and returns null, and a row with none of them returns null without a message.
	 */
	private ControllingPersonType getControllingPersonType(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int row,
			ArrayList<String> errors) {
		ObjectFactory oFac = new ObjectFactory();
		ControllingPersonType ctrPers = null;
		String cp_accLastName = cellMap.containsKey("CP11") ? this.getCellContent(cellMap.get("CP11"), row, wb) : null;
		String cp_freeAddress = cellMap.containsKey("CP26") ? this.getCellContent(cellMap.get("CP26"), row, wb) : null;
		CountryCodeType cp_residenceCd = cellMap.containsKey("CP02")
				? this.getCellContentAsCountryCode(cellMap.get("CP02"), row, wb, errors)
				: null;
		String cp_accCity = cellMap.containsKey("CP16") ? this.getCellContent(cellMap.get("CP16"), row, wb) : null;

		// For example, a last name and residence country with a city builds a person. The same
		// name and country with neither city nor free address falls through to the
		// incomplete-person error.
		if (Objects.nonNull(cp_accLastName) && !cp_accLastName.isEmpty() && Objects.nonNull(cp_residenceCd)
				&& ((Objects.nonNull(cp_accCity) && !cp_accCity.isEmpty())
						|| (Objects.nonNull(cp_freeAddress) && !cp_freeAddress.isEmpty()))) {
			// Controlling Person found
			NamePersonType cp_name = null;
			String cp_accFirstName = cellMap.containsKey("CP08") ? this.getCellContent(cellMap.get("CP08"), row, wb)
					: null;
			String cp_accMiddleName = cellMap.containsKey("CP09") ? this.getCellContent(cellMap.get("CP09"), row, wb)
					: null;
			String cp_titleName = cellMap.containsKey("CP07") ? this.getCellContent(cellMap.get("CP07"), row, wb) : null;
			String cp_genIdentifierName = cellMap.containsKey("CP12") ? this.getCellContent(cellMap.get("CP12"), row, wb)
					: null;
			String cp_suffixName = cellMap.containsKey("CP13") ? this.getCellContent(cellMap.get("CP13"), row, wb) : null;
			String cp_gnrlSffxName = cellMap.containsKey("CP14") ? this.getCellContent(cellMap.get("CP14"), row, wb)
					: null;
			String cp_nameType = cellMap.containsKey("CP05") ? this.getCellContent(cellMap.get("CP05"), row, wb)
					: OECDNameTypeEnumType.OECD_202.description();

			OECDNameTypeEnumType cp_nameTypeT = null;
			cp_nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class,
					cp_nameType, this.importLocation(cellMap, "CP05", row), errors);

			// Controlling persons have no preceding-title or prefix columns here, so those two
			// arguments are always null.
			cp_name = this.hkUtils.generateNamePersonType(cp_accFirstName, cp_gnrlSffxName, cp_accLastName, null,
					cp_nameTypeT, null, cp_genIdentifierName, cp_accMiddleName, cp_suffixName, cp_titleName);

			ArrayList<TINType> cp_tinList = new ArrayList<TINType>();
			String cp_accTIN = cellMap.containsKey("CP03") ? this.getCellContent(cellMap.get("CP03"), row, wb) : null;
			String cp_accTinIssuer = cellMap.containsKey("CP04") ? this.getCellContent(cellMap.get("CP04"), row, wb)
					: null;

			if (cp_accTIN != null && cp_accTIN.length() > 0) {
				// The issuer goes to generateCrsTinType as read, or null when CP04 is not
				// configured.
				TINType tinT = this.hkUtils.generateCrsTinType(cp_accTIN, cp_accTinIssuer);
				cp_tinList.add(tinT);
			}

			BirthInfoType cp_birthInfo = null;
			String cp_bDate = null;
			try {
				cp_bDate = cellMap.containsKey("CP31") ? this.getCellContent(cellMap.get("CP31"), row, wb) : null;
				String cp_bCitySub = cellMap.containsKey("CP28") ? this.getCellContent(cellMap.get("CP28"), row, wb)
						: null;
				String cp_bCity = cellMap.containsKey("CP27") ? this.getCellContent(cellMap.get("CP27"), row, wb) : null;
				String cp_bFrmrCtryNaem = cellMap.containsKey("CP29") ? this.getCellContent(cellMap.get("CP29"), row, wb)
						: null;
				CountryCodeType cp_bCtryCd = cellMap.containsKey("CP30")
						? this.getCellContentAsCountryCode(cellMap.get("CP30"), row, wb, errors)
						: null;

				// As for individuals, birth information is built only when a birth date is
				// present, and an unparsable date still yields birth info with a null date.
				if (Objects.nonNull(cp_bDate) && !cp_bDate.isEmpty()) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					XMLGregorianCalendar cp_birthDate = XMLUtils.convertToYear(cp_bDate, df, true);
					if (Objects.isNull(cp_birthDate)) {
						errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + row + " of sheet "
								+ "Individuals_List" + "\n");
					}
					cp_birthInfo = this.hkUtils.generateBirthInfo(cp_birthDate, cp_bCity, cp_bCitySub, cp_bCtryCd,
							cp_bFrmrCtryNaem);
				}
			} catch (Exception e) {
				errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row " + row + " of sheet "
						+ "Individuals_List" + "\n");
				logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}", cp_bDate, row, "Individuals_List",
						e);
			}

			String cp_accStreet = cellMap.containsKey("CP19") ? this.getCellContent(cellMap.get("CP19"), row, wb) : null;
			String cp_accPoBox = cellMap.containsKey("CP18") ? this.getCellContent(cellMap.get("CP18"), row, wb) : null;
			String cp_accPostCode = cellMap.containsKey("CP25") ? this.getCellContent(cellMap.get("CP25"), row, wb)
					: null;
			String cp_accBuildingIdentifier = cellMap.containsKey("CP20")
					? this.getCellContent(cellMap.get("CP20"), row, wb)
					: null;
			String cp_accSuiteIdentifier = cellMap.containsKey("CP21") ? this.getCellContent(cellMap.get("CP21"), row, wb)
					: null;
			String cp_accFloorIdentifier = cellMap.containsKey("CP22") ? this.getCellContent(cellMap.get("CP22"), row, wb)
					: null;
			String cp_accCountrySubentity = cellMap.containsKey("CP24")
					? this.getCellContent(cellMap.get("CP24"), row, wb)
					: null;
			String cp_accDistrictName = cellMap.containsKey("CP17") ? this.getCellContent(cellMap.get("CP17"), row, wb)
					: null;

			AddressFixType cp_fixAddress = this.hkUtils.generateFixAddressType(cp_accStreet, cp_accPoBox, cp_accPostCode,
					cp_accBuildingIdentifier, cp_accSuiteIdentifier, cp_accFloorIdentifier, cp_accCountrySubentity,
					cp_accCity, cp_accDistrictName);

			CountryCodeType cp_addressCountryCd = cellMap.containsKey("CP23")
					? this.getCellContentAsCountryCode(cellMap.get("CP23"), row, wb, errors)
					: null;
			PersonPartyType ctrlPersonT = this.hkUtils.generatePersonPartyType(cp_birthInfo, cp_tinList, cp_freeAddress,
					cp_fixAddress, cp_addressCountryCd, cp_name, cp_residenceCd);
			String cp_type = cellMap.containsKey("CP01") ? this.getCellContent(cellMap.get("CP01"), row, wb) : null;
			CrsCtrlgPersonTypeEnumType cp_typeT = null;
			// CP01 accepts only the enum value. An unknown value leaves the type list empty and
			// adds the error produced by tryFromValue.
			cp_typeT = EnumCodes.tryFromValue(CrsCtrlgPersonTypeEnumType.class, cp_type,
					this.importLocation(cellMap, "CP01", row), errors);
			// The ControllingPersonType is created only on this complete branch, so every null
			// return means the person was incomplete or missing.
			ctrPers = oFac.createControllingPersonType();
			String cp_selfCert = cellMap.containsKey("CP33") ? this.getCellContent(cellMap.get("CP33"), row, wb) : null;
			// The self-certification code is trimmed before lookup. A code that fromValue rejects
			// adds an error but does not drop the person, who is returned without SelfCert.
			if (MOUtils.nonNullNonEmpty(cp_selfCert)) {
				try {
					ctrPers.setSelfCert(CrsSelfCertforCtrlgPersonTypeEnumType.fromValue(cp_selfCert.trim()));
				} catch (IllegalArgumentException e) {
					errors.add("Row " + row + ": not a valid controlling person self certification code: " + cp_selfCert);
				}
			}
			if (Objects.nonNull(cp_typeT)) {
				ctrPers.getCtrlgPersonType().add(cp_typeT);
			}
			ctrPers.setIndividual(ctrlPersonT);
		} else if ((Objects.nonNull(cp_accLastName) && !cp_accLastName.isEmpty())
				|| (Objects.nonNull(cp_residenceCd)
						|| (Objects.nonNull(cp_accCity) && !cp_accCity.isEmpty())
						|| (Objects.nonNull(cp_freeAddress) && !cp_freeAddress.isEmpty()))) {
			// This branch is reached when any one of the four key fields is present but the
			// completeness test failed. A residence code alone is enough to trigger it.
			errors.add("Incomplete controlling person found in row: " + (row - 1) + " Person was not added.");
		}

		return ctrPers;
	}

	/**
	 * Reads the four fixed payment slots: PA01/PA02 for CRS_501 through PA07/PA08 for CRS_504.
	 * Each slot yields one payment only when its amount converts to a number, and the list keeps
	 * the 501 to 504 order.
	 */
	private ArrayList<PaymentType> getPaymentsList(Workbook wb, HashMap<String, ExcelConfigEntry> indiCellMap, int row,
			ArrayList<String> errors, CurrCodeType defaultCurr) {
		ArrayList<PaymentType> paymentsList = new ArrayList<PaymentType>();
		// Payment 501
		BigDecimal amount501 = indiCellMap.containsKey("PA01")
				? this.getCellContentAsBigDecimal(indiCellMap.get("PA01"), row, wb, errors)
				: null;
		// An empty currency falls back to the account currency. For example, PA03 = 100 with PA04
		// blank and AC07 = EUR gives a CRS_502 payment of 100 EUR. When AC07 is empty too, the
		// payment currency is null.
		if (Objects.nonNull(amount501)) {
			CurrCodeType pay501Cur = indiCellMap.containsKey("PA02")
					? this.getCellContentAsCRSCurrencyCode(indiCellMap.get("PA02"), row, wb, errors)
					: null;
			if (Objects.isNull(pay501Cur)) {
				pay501Cur = defaultCurr;
			}
			PaymentType pay501 = hkUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_501, amount501, pay501Cur);
			paymentsList.add(pay501);
		}

		// Payment 502
		BigDecimal amount502 = indiCellMap.containsKey("PA03")
				? this.getCellContentAsBigDecimal(indiCellMap.get("PA03"), row, wb, errors)
				: null;
		if (Objects.nonNull(amount502)) {
			CurrCodeType pay502Cur = indiCellMap.containsKey("PA04")
					? this.getCellContentAsCRSCurrencyCode(indiCellMap.get("PA04"), row, wb, errors)
					: null;
			if (Objects.isNull(pay502Cur)) {
				pay502Cur = defaultCurr;
			}
			PaymentType pay502 = hkUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_502, amount502, pay502Cur);
			paymentsList.add(pay502);
		}

		// Payment 503
		BigDecimal amount503 = indiCellMap.containsKey("PA05")
				? this.getCellContentAsBigDecimal(indiCellMap.get("PA05"), row, wb, errors)
				: null;
		if (Objects.nonNull(amount503)) {
			CurrCodeType pay503Cur = indiCellMap.containsKey("PA06")
					? this.getCellContentAsCRSCurrencyCode(indiCellMap.get("PA06"), row, wb, errors)
					: null;
			if (Objects.isNull(pay503Cur)) {
				pay503Cur = defaultCurr;
			}
			PaymentType pay503 = hkUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_503, amount503, pay503Cur);
			paymentsList.add(pay503);
		}

		// Payment 504
		BigDecimal amount504 = indiCellMap.containsKey("PA07")
				? this.getCellContentAsBigDecimal(indiCellMap.get("PA07"), row, wb, errors)
				: null;
		if (Objects.nonNull(amount504)) {
			CurrCodeType pay504Cur = indiCellMap.containsKey("PA08")
					? this.getCellContentAsCRSCurrencyCode(indiCellMap.get("PA08"), row, wb, errors)
					: null;
			if (Objects.isNull(pay504Cur)) {
				pay504Cur = defaultCurr;
			}
			PaymentType pay504 = hkUtils.generatePaymentType(CrsPaymentTypeEnumType.CRS_504, amount504, pay504Cur);
			paymentsList.add(pay504);
		}

		return paymentsList;
	}

	/**
	 * The header fields are read from the fixed cells named in the General config, with no loop
	 * row, unlike the list sheets. A missing MS07 entry gives an empty string, while the other
	 * fields default to null.
	 */
	private MessageSpecType createMessageSpec(ArrayList<String> errors, Workbook wb,
			HashMap<String, ExcelConfigEntry> cellMap) {

		String aeoiID = cellMap.containsKey("MS01") ? this.getCellContent(cellMap.get("MS01"), wb) : null;
		String fiName = cellMap.containsKey("MS02") ? this.getCellContent(cellMap.get("MS02"), wb) : null;
		String attentionNote = cellMap.containsKey("MS05") ? this.getCellContent(cellMap.get("MS05"), wb) : null;
		String contact = cellMap.containsKey("MS06") ? this.getCellContent(cellMap.get("MS06"), wb) : null;
		String messageRefID = cellMap.containsKey("MS07") ? this.getCellContent(cellMap.get("MS07"), wb) : "";
		CrsMessageTypeIndicEnumType messageTypeIndic = cellMap.containsKey("MS08")
				? this.getCellContentAsMessageType(cellMap.get("MS08"), wb, errors)
				: null;
		// MS10 is converted to a BigInteger by the base reader, which reports any conversion
		// problem through errors.
		BigInteger returnYear = cellMap.containsKey("MS10")
				? this.getCellContentAsBigInteger(cellMap.get("MS10"), wb, errors)
				: null;

		return this.generateMessageTypeSpec(aeoiID, fiName, attentionNote, contact, messageRefID, messageTypeIndic,
				returnYear, errors);
	}

	/**
	 * The row comes from the caller's loop and the column from the config letters, turned into an
	 * index by getIndexFromAlpha. The configured row of the entry is not used.
	 */
	private CurrCodeType getCellContentAsCRSCurrencyCode(ExcelConfigEntry cellEntry, int row, Workbook wb,
			ArrayList<String> errors) {
		return this.getCurrCodeType(wb.getSheet(cellEntry.getSheet()),
				new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	/**
	 * The cell text is upper-cased and matched against the enum constant names, so a cell holding
	 * usd is looked up as USD. A name that valueOf rejects lands in the catch, adds an error and
	 * returns null; an empty cell returns null silently.
	 */
	protected CurrCodeType getCurrCodeType(Sheet sheet, int[] cell, List<String> errors) {
		CurrCodeType retVal = null;
		String value = null;
		try {
			value = this.getCellContent(sheet, cell);
			if (Objects.nonNull(value) && !value.isEmpty()) {
				retVal = CurrCodeType.valueOf(value.toUpperCase());
			}
		} catch (Exception e) {
			// value may still be null here when getCellContent itself threw, so the message then
			// shows null.
			errors.add("Currency Code \"" + value + "\" not valid for " + this.cellConverterForLogging(cell)
					+ " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Currency Code: {} not valid for field: {} in sheet: {}", value,
					this.cellConverterForLogging(cell), sheet.getSheetName());
		}
		return retVal;
	}

	/**
	 * String fields pass through MOUtils.convertZeroLengthToNull. The message type and year are
	 * stored as given, and may be null when their cells were missing or invalid.
	 */
	private MessageSpecType generateMessageTypeSpec(String aeoiID, String fiName, String attentionNote, String contact,
			String messageRefID, CrsMessageTypeIndicEnumType messageTypeIndic, BigInteger returnYear,
			ArrayList<String> errors) {

		ObjectFactory oFac = new ObjectFactory();

		MessageSpecType msgSpec = oFac.createMessageSpecType();
		msgSpec.setAeoiId(MOUtils.convertZeroLengthToNull(aeoiID));
		msgSpec.setAttentionNote(MOUtils.convertZeroLengthToNull(attentionNote));
		msgSpec.setContact(MOUtils.convertZeroLengthToNull(contact));
		msgSpec.setFIName(MOUtils.convertZeroLengthToNull(fiName));
		msgSpec.setMessageRefId(MOUtils.convertZeroLengthToNull(messageRefID));
		msgSpec.setMessageTypeIndic(messageTypeIndic);
		msgSpec.setReturnYear(returnYear);

		return msgSpec;
	}

	/**
	 * Unlike the per-row readers, this one uses both the row and the column from the config entry,
	 * so it always reads the same single cell.
	 */
	private CrsMessageTypeIndicEnumType getCellContentAsMessageType(ExcelConfigEntry cellEntry, Workbook wb,
			ArrayList<String> errors) {
		return this.getMessageType(wb.getSheet(cellEntry.getSheet()),
				BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
	}

	private CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, int row, Workbook wb,
			ArrayList<String> errors) {
		return this.getCountryCodeType(wb.getSheet(cellEntry.getSheet()),
				new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	/**
	 * A null errors list is replaced so the catch block can add to it. The value is matched with
	 * fromValue, against the enum's XML values rather than its constant names, and only after
	 * isEmptyLookupResult has not flagged the cell.
	 */
	protected CrsMessageTypeIndicEnumType getMessageType(Sheet sheet, int[] cell, ArrayList<String> errors) {
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		CrsMessageTypeIndicEnumType retVal = null;
		String value = null;
		try {
			value = this.getCellContent(sheet, cell);
			if (Objects.nonNull(value) && !value.isEmpty() && !this.isEmptyLookupResult(sheet, cell, value)) {
				retVal = CrsMessageTypeIndicEnumType.fromValue(value);
			}
		} catch (Exception e) {
			errors.add("CrsMessageTypeIndicEnumType \"" + value + "\" not valid for " + this.cellConverterForLogging(cell)
					+ " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("CrsMessageTypeIndicEnumType: {} not valid for field: {} in sheet: {}", value,
					this.cellConverterForLogging(cell), sheet.getSheetName());
		}
		return retVal;
	}

	/**
	 * Works like getCurrCodeType: the cell text is upper-cased and looked up by enum constant
	 * name, empty cells give null, and a rejected code adds an error and returns null.
	 */
	protected CountryCodeType getCountryCodeType(Sheet sheet, int[] cell, List<String> errors) {
		CountryCodeType retVal = null;
		String value = null;
		try {
			value = this.getCellContent(sheet, cell);
			if (Objects.nonNull(value) && !value.isEmpty()) {
				retVal = CountryCodeType.valueOf(value.toUpperCase());
			}
		} catch (Exception e) {
			errors.add("Country Code \"" + value + "\" not valid for " + this.cellConverterForLogging(cell)
					+ " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Country Code: {} not valid for field: {} in sheet: {}", value,
					this.cellConverterForLogging(cell), sheet.getSheetName());
		}
		return retVal;
	}

	/**
	 * Set by loadCrsOecdFile from cell V02 before the document type is parsed.
	 */
	public void setDocumentType(String docType) {
		this.documentType = docType;
	}

	/**
	 * Returns the V02 text from the most recent load, or null before any load or when V02 is not
	 * configured.
	 */
	@Override
	public String getDocumentType() {
		return this.documentType;
	}

	/**
	 * Reads the v1.4 account report fields (self-certification, due-diligence
	 * procedure, joint account number, account type and equity interest type)
	 * from the columns configured in the excel config. Invalid values are
	 * reported as errors and skipped.
	 */
	private MoAccountReportV14Fields getV14Fields(HashMap<String, ExcelConfigEntry> cellMap, int row, Workbook wb,
			ArrayList<String> errors) {
		// Each field is handled on its own. A missing config entry or an empty cell leaves that
		// field unset, and a rejected code adds an error without affecting the other fields.
		MoAccountReportV14Fields retVal = new MoAccountReportV14Fields();

		String selfCert = cellMap.containsKey("AC11") ? this.getCellContent(cellMap.get("AC11"), row, wb) : null;
		if (MOUtils.nonNullNonEmpty(selfCert)) {
			try {
				retVal.setSelfCert(CrsSelfCertEnumType.fromValue(selfCert.trim()));
			} catch (IllegalArgumentException e) {
				errors.add("Row " + row + ": not a valid self certification code: " + selfCert);
			}
		}

		String ddProcedure = cellMap.containsKey("AC12") ? this.getCellContent(cellMap.get("AC12"), row, wb) : null;
		if (MOUtils.nonNullNonEmpty(ddProcedure)) {
			try {
				retVal.setDDProcedure(OpeningDateEnumType.fromValue(ddProcedure.trim()));
			} catch (IllegalArgumentException e) {
				errors.add("Row " + row + ": not a valid DD procedure code: " + ddProcedure);
			}
		}

		String accountType = cellMap.containsKey("AC14") ? this.getCellContent(cellMap.get("AC14"), row, wb) : null;
		if (MOUtils.nonNullNonEmpty(accountType)) {
			try {
				retVal.setAccountType(CrsAccountTypeEnumType.fromValue(accountType.trim()));
			} catch (IllegalArgumentException e) {
				errors.add("Row " + row + ": not a valid account type code: " + accountType);
			}
		}

		// Multiple equity interest type codes may be given, separated by commas.
		String equityInterest = cellMap.containsKey("AC15") ? this.getCellContent(cellMap.get("AC15"), row, wb) : null;
		if (MOUtils.nonNullNonEmpty(equityInterest)) {
			// Each comma-separated part is trimmed and converted on its own. For example, "a, ,b"
			// yields two codes, the blank middle part is skipped, and a bad code rejects only that
			// code.
			for (String part : equityInterest.split(",")) {
				String code = part.trim();
				if (!code.isEmpty()) {
					try {
						retVal.getEquityInterestType().add(EquityInterestTypeEnumType.fromValue(code));
					} catch (IllegalArgumentException e) {
						errors.add("Row " + row + ": not a valid equity interest type code: " + code);
					}
				}
			}
		}

		String jointAccount = cellMap.containsKey("AC13") ? this.getCellContent(cellMap.get("AC13"), row, wb) : null;
		if (MOUtils.nonNullNonEmpty(jointAccount)) {
			try {
				// BigDecimal allows values such as 3.0, which gives 3. A fractional value like
				// 2.5, or one beyond int range, makes intValueExact throw ArithmeticException, and
				// non-numeric text throws NumberFormatException; both are reported as not a whole
				// number.
				int holders = new BigDecimal(jointAccount.trim()).intValueExact();
				// Whole numbers outside 1 to 200 are reported and not stored. For example, 0 and
				// 201 both leave the joint account number unset.
				if (holders < 1 || holders > 200) {
					errors.add("Row " + row + ": number of joint account holders must be between 1 and 200: " + holders);
				} else {
					retVal.setJointAccountNumber(holders);
				}
			} catch (ArithmeticException | NumberFormatException e) {
				// The message shows the untrimmed cell text, so it matches what the user typed in
				// the sheet.
				errors.add("Row " + row + ": not a whole number of joint account holders: " + jointAccount);
			}
		}

		return retVal;
	}
}
