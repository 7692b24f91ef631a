/*
 * Turns an Excel CRS workbook into a CRSOECD message object, guided by a configuration sheet that
 * maps field IDs such as AC01 or FI01 to a sheet, row and column. importExcel hands type 4 to
 * loadCrsOecdFile, which loads the config, opens the workbook, checks that every configured sheet
 * exists, and reads version, document type and message spec from the General sheet. It then walks
 * the Organisations_List and Individuals_List sheets row by row. Each non-empty row becomes one
 * account report, stored in a multimap keyed by its reporting FI: either one FI read from General,
 * or one built per row and matched against those already seen. Each distinct FI then becomes one
 * CRS body holding all of its account reports, and problems are appended as text to the errors
 * list instead of being thrown.
 */
package ch.section11.tr.crs3;

import ch.section11.annotations.Migrated;
import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.xlsm.BaseXLSMUtils;
import ch.section11.tr.xlsm.ExcelImporter;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.xls.WorkbookOpener;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the configuration-driven CRS import on top of the cell readers inherited from
 * Crs3XlsmUtils. Each instance keeps one piece of state between calls: the last resolved reporting
 * FI, used by resolveReportingFi.
 */
public class Crs3ExtendedXlsmUtil extends Crs3XlsmUtils implements ExcelImporter<CRSOECD> {

	private static final Logger logger = LoggerFactory.getLogger(Crs3ExtendedXlsmUtil.class);
	/**
	 * Builds the CRS element objects (payments, addresses, names, parties, reports, message spec)
	 * from the raw values this class reads from cells.
	 */
	private Crs3Utils crsUtils = new Crs3Utils();
	
	// get the defined list of Payments
	// if no currency information is found, the default is used instead
	@Migrated
	private ArrayList<PaymentType> getPaymentsList(
			Workbook wb,
			HashMap<String, ExcelConfigEntry> cellMap,
			int row,
			ArrayList<String> errors,
			CurrCodeType defaultCurr) {
		// Checks four amount/currency column pairs, PA01/PA02, PA03/PA04, PA05/PA06 and PA07/PA08,
		// which map in that order to CRS_501 to CRS_504. A payment is added only when its amount
		// column is configured and gives a non-null amount, so the list may be empty, and it
		// always keeps the 501 to 504 order.
		ArrayList<PaymentType> paymentsList = new ArrayList<>();
		
		// Example: PA01 holds 1200.50 and PA02 is blank or not configured, so the payment takes
		// defaultCurr. Callers pass the account currency from AC07 as that default, and if it is
		// null as well, null is handed to generatePaymentType.
		BigDecimal amount501 = cellMap.containsKey("PA01") ? getCellContentAsBigDecimal(cellMap.get("PA01"), row,
				wb, errors) : null;
		if (Objects.nonNull(amount501)) {
			CurrCodeType pay501Cur = cellMap.containsKey("PA02") ? getCellContentAsCurrencyCode(
					cellMap.get("PA02"), row, wb, errors) : null;
			if (Objects.isNull(pay501Cur)) {
				pay501Cur = defaultCurr;
			}
			PaymentType pay501 = crsUtils.generatePaymentType(
					CrsPaymentTypeEnumType.CRS_501, amount501, pay501Cur);
			paymentsList.add(pay501);
		}

		// Same pattern for the second pair; a currency cell is read only when its amount is
		// present, so a currency without an amount is ignored.
		BigDecimal amount502 = cellMap.containsKey("PA03") ? getCellContentAsBigDecimal(cellMap.get("PA03"), row,
				wb, errors) : null;
		if (Objects.nonNull(amount502)) {
			CurrCodeType pay502Cur = cellMap.containsKey("PA04") ? getCellContentAsCurrencyCode(
					cellMap.get("PA04"), row, wb, errors) : null;
			if (Objects.isNull(pay502Cur)) {
				pay502Cur = defaultCurr;
			}
			PaymentType pay502 = crsUtils.generatePaymentType(
					CrsPaymentTypeEnumType.CRS_502, amount502, pay502Cur);
			paymentsList.add(pay502);
		}

		BigDecimal amount503 = cellMap.containsKey("PA05") ? getCellContentAsBigDecimal(cellMap.get("PA05"), row,
				wb, errors) : null;
		if (Objects.nonNull(amount503)) {
			CurrCodeType pay503Cur = cellMap.containsKey("PA06") ? getCellContentAsCurrencyCode(
					cellMap.get("PA06"), row, wb, errors) : null;
			if (Objects.isNull(pay503Cur)) {
				pay503Cur = defaultCurr;
			}
			PaymentType pay503 = crsUtils.generatePaymentType(
					CrsPaymentTypeEnumType.CRS_503, amount503, pay503Cur);
			paymentsList.add(pay503);
		}
		// Last pair; a fifth payment type would need another block like these with its own column
		// IDs.
		BigDecimal amount504 = cellMap.containsKey("PA07") ? getCellContentAsBigDecimal(cellMap.get("PA07"), row,
				wb, errors) : null;
		if (Objects.nonNull(amount504)) {
			CurrCodeType pay504Cur = cellMap.containsKey("PA08") ? getCellContentAsCurrencyCode(
					cellMap.get("PA08"), row, wb, errors) : null;
			if (Objects.isNull(pay504Cur)) {
				pay504Cur = defaultCurr;
			}
			PaymentType pay504 = crsUtils.generatePaymentType(
					CrsPaymentTypeEnumType.CRS_504, amount504, pay504Cur);
			paymentsList.add(pay504);
		}
		return paymentsList;
	}

	/**
	 * creates a reporting FI entity from the given row of a sheet
	 */
	private CorrectableOrganisationPartyType createReportingFiFromRow(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int row,
			String correctedMessageRefID, OECDDocTypeIndicEnumType docType,
			ArrayList<String> errors) {
		// Per-row counterpart of createReportingFI, reading FI01 to FI19 at the given row index.
		// It is called only in multi-line mode, when the General sheet has no FI01 entry. A name
		// type column that is not configured becomes an empty string, not null, before the enum
		// lookup.
		String filerName = cellMap.containsKey("FI01") ? getCellContent(cellMap.get("FI01"), row, wb) : null;
		String nameType = cellMap.containsKey("FI02") ? getCellContent(cellMap.get("FI02"), row, wb) : "";
		List<CountryCodeType> residenceCountryCd = cellMap.containsKey("FI03") ?
				getCellContentAsCountryCodeList(cellMap.get("FI03"), row, wb, errors) : null;
		String city = cellMap.containsKey("FI04") ? getCellContent(cellMap.get("FI04"), row, wb) : null;
		String districtName = cellMap.containsKey("FI05") ? getCellContent(cellMap.get("FI05"), row, wb) : null;
		String poBox = cellMap.containsKey("FI06") ? getCellContent(cellMap.get("FI06"), row, wb) : null;
		String street = cellMap.containsKey("FI07") ? getCellContent(cellMap.get("FI07"), row, wb) : null;
		String buildingIdentifier = cellMap.containsKey("FI08") ? getCellContent(cellMap.get("FI08"), row, wb) : null;
		String suiteIdentifier = cellMap.containsKey("FI09") ? getCellContent(cellMap.get("FI09"), row, wb) : null;
		String floorIdentifier = cellMap.containsKey("FI10") ? getCellContent(cellMap.get("FI10"), row, wb) : null;
		CountryCodeType addressCountryCd = cellMap.containsKey("FI11") ?
				getCellContentAsCountryCode(cellMap.get("FI11"), row, wb, errors) : null;
		String countrySubentity = cellMap.containsKey("FI12") ? getCellContent(cellMap.get("FI12"), row, wb) : null;
		String postCode = cellMap.containsKey("FI13") ? getCellContent(cellMap.get("FI13"), row, wb) : null;
		String freeAddress = cellMap.containsKey("FI14") ? getCellContent(cellMap.get("FI14"), row, wb) : null;

		AddressFixType fixAddress = crsUtils.generateFixAddressType(street, poBox, postCode, buildingIdentifier,
				suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);
		// Holds at most one identifier. It is filled only when FI15 has text, together with issuer
		// FI16 and type FI17, and either of those may be null.
		List<OrganisationINType> inList = new ArrayList<OrganisationINType>();
		String reportingFI_IN = cellMap.containsKey("FI15") ? getCellContent(cellMap.get("FI15"), row, wb) : null;
		CountryCodeType issuer = cellMap.containsKey("FI16") ?
				getCellContentAsCountryCode(cellMap.get("FI16"), row, wb, errors) : null;
		String reportingFI_IN_Type = cellMap.containsKey("FI17") ? getCellContent(cellMap.get("FI17"), row, wb) : null;
		if (reportingFI_IN != null && reportingFI_IN.length() > 0) {
			OrganisationINType inT = crsUtils.createOrganisationINType(reportingFI_IN, issuer,
					reportingFI_IN_Type);
			inList.add(inT);
		}
		// DocRefID defaults to an empty string when FI18 is not configured, while the correction
		// reference from FI19 defaults to null.
		String docRefID = cellMap.containsKey("FI18") ? getCellContent(cellMap.get("FI18"), row, wb) : "";
		String corrDocRefID = cellMap.containsKey("FI19") ? getCellContent(cellMap.get("FI19"), row, wb) : null;

		OECDNameTypeEnumType nameTypeT = null;
		// The lookup accepts either the enum description or its value, and it gets the errors list
		// and the FI02 location of this row for its messages.
		nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class, nameType,
				importLocation(cellMap, "FI02", row), errors);
		
		// No legal address type is read from the sheet, so null is always passed on.
		OECDLegalAddressTypeEnumType addrType = null;

		return crsUtils.createCorrectableReportOrganisationType(filerName, residenceCountryCd, inList,
				freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID,
				correctedMessageRefID, docType, nameTypeT, addrType);
	}

	/**
	 * gets the ControllingPersonType Entity from the given row of the excel sheet
	 */
	@Migrated
	private ControllingPersonType getControllingPersonType(Workbook wb,
			HashMap<String, ExcelConfigEntry> cellMap, int row,
			ArrayList<String> errors) {
		// Returns null when the row holds no usable controlling person; otherwise it returns a
		// person built from the CP columns of this row. Callers rely on the null to skip adding
		// anything.
		ObjectFactory oFac = new ObjectFactory();
		ControllingPersonType ctrPers = null;
		// Controlling Person Type
		String cp_accLastName = cellMap.containsKey("CP11") ? getCellContent(cellMap.get("CP11"),
				row, wb) : null;
		// Free address CP26, residence CP02 and city CP16 join last name CP11 as the four columns
		// that decide whether a person exists, so they are read before anything else.
		String cp_freeAddress = cellMap.containsKey("CP26") ? getCellContent(cellMap.get("CP26"),
				row, wb) : null;
		List<CountryCodeType> cp_residenceCdList = cellMap.containsKey("CP02") ?
				getCellContentAsCountryCodeList(cellMap.get("CP02"), row, wb, errors) : null;
		String cp_accCity = cellMap.containsKey("CP16") ? getCellContent(cellMap.get("CP16"), row,
				wb) : null;
		// require lastname, residence country code and address cp_accCity or free address
		if (!(Objects.nonNull(cp_accLastName) && !cp_accLastName.isEmpty())
				|| !(Objects.nonNull(cp_residenceCdList) && !cp_residenceCdList.isEmpty()) 
				|| !(Objects.nonNull(cp_accCity) && !cp_accCity.isEmpty())
						&& !(Objects.nonNull(cp_freeAddress) && !cp_freeAddress.isEmpty())) {
			// Because && binds tighter than ||, the outer test rejects the row when the last name
			// is blank, the residence list is empty, or both city and free address are blank.
			// Example: last name Doe, residence CH, no city and free address Main St 1 passes; the
			// same row without the free address fails. This inner check adds an error only when at
			// least one of the four fields has content, so a row with no controlling person at all
			// returns null silently.
			if (Objects.nonNull(cp_accLastName) && !cp_accLastName.isEmpty() 
					|| Objects.nonNull(cp_residenceCdList) && !cp_residenceCdList.isEmpty() 
					|| Objects.nonNull(cp_accCity) && !cp_accCity.isEmpty() 
					|| Objects.nonNull(cp_freeAddress) && !cp_freeAddress.isEmpty()) {
				errors.add("Incomplete controlling person found in row: " +
						(row + 1) + " Person was not added.");
			}
		} else {
			NamePersonType cp_name = null;
			String cp_accFirstName = cellMap.containsKey("CP08") ? getCellContent(
					cellMap.get("CP08"), row, wb) : null;
			String cp_accMiddleName = cellMap.containsKey("CP09") ? getCellContent(
					cellMap.get("CP09"), row, wb) : null;
			String cp_titleName = cellMap.containsKey("CP07") ? getCellContent(
					cellMap.get("CP07"), row, wb) : null;
			String cp_genIdentifierName = cellMap.containsKey("CP12") ? getCellContent(
					cellMap.get("CP12"), row, wb) : null;
			String cp_suffixName = cellMap.containsKey("CP13") ? getCellContent(
					cellMap.get("CP13"), row, wb) : null;
			String cp_gnrlSffxName = cellMap.containsKey("CP14") ? getCellContent(
					cellMap.get("CP14"), row, wb) : null;
			// When CP05 is not configured, the name type defaults to the description of OECD_202,
			// which the lookup below resolves like a typed value.
			String cp_nameType = cellMap.containsKey("CP05") ? getCellContent(
					cellMap.get("CP05"), row, wb) : OECDNameTypeEnumType.OECD_202.description();
			OECDNameTypeEnumType cp_nameTypeT = null;
			cp_nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class, cp_nameType, importLocation(cellMap, "CP05", row), errors);
			cp_name = crsUtils.generateNamePersonType(cp_accFirstName, cp_gnrlSffxName, cp_accLastName, null, cp_nameTypeT, null,
					cp_genIdentifierName, cp_accMiddleName, cp_suffixName, cp_titleName);

			// TINs and their issuers come from two cells of the same row, and generateTinList
			// pairs the two lists into TIN entries.
			List<String> cp_accTINList = cellMap.containsKey("CP03") ? getCellContentAsList(
					cellMap.get("CP03"), row, wb, errors) : null;
			List<CountryCodeType> cp_accTinIssuerList = cellMap.containsKey("CP04") ?
					getCellContentAsIssuerList(cellMap.get("CP04"), row, wb, errors) : null;
			List<TINType> cp_tinList = generateTinList(cp_accTINList, cp_accTinIssuerList, errors);

			// optional birthInfo
			PersonPartyType.BirthInfo cp_birthInfo = null;
			String cp_bDate = null;

			// Every birth cell is read inside this try. An exception from any of them, not only
			// from date parsing, is recorded with the birth-date message and leaves the birth info
			// null.
			try {
				cp_bDate = cellMap.containsKey("CP31") ? getCellContent(cellMap.get("CP31"), row,
						wb) : null;
				String cp_bCitySub = cellMap.containsKey("CP28") ? getCellContent(cellMap.get("CP28"), row,
						wb) : null;
				String cp_bCity = cellMap.containsKey("CP27") ? getCellContent(cellMap.get("CP27"), row,
						wb) : null;
				String cp_bFrmrCtryNaem = cellMap.containsKey("CP29") ? getCellContent(cellMap.get("CP29"),
						row, wb) : null;
				CountryCodeType cp_bCtryCd = cellMap.containsKey("CP30") ?
						getCellContentAsCountryCode(cellMap.get("CP30"), row, wb, errors) : null;
				// Birth info is built only when a birth date is given, so a birth city or country
				// without a date is dropped.
				if (Objects.nonNull(cp_bDate) && !cp_bDate.isEmpty()) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					XMLGregorianCalendar cp_birthDate = XMLUtils.convertToYear(cp_bDate, df, true);
					// A date that converts to null adds an error but does not stop the birth info
					// from being built, with a null date and the remaining birth fields.
					if (Objects.isNull(cp_birthDate)) {
						errors.add(
								"Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate + "\" in row "
										+ row
										+ " of sheet " + "Individuals_List" + "\n");
					}
					cp_birthInfo = crsUtils.generateBirthInfo(cp_birthDate, cp_bCity, cp_bCitySub, cp_bCtryCd, cp_bFrmrCtryNaem);
				}
			} catch (Exception e) {
				errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + cp_bDate +
						"\" in row " + row + " of sheet " + "Individuals_List" + "\n");
				logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}",
						cp_bDate, row, "Individuals_List", e);
			}

			// Address parts are collected into a fixed address; the city from CP16, already read
			// for the completeness check, is reused here.
			String cp_accStreet = cellMap.containsKey("CP19") ? getCellContent(cellMap.get("CP19"),
					row, wb) : null;
			String cp_accPoBox = cellMap.containsKey("CP18") ? getCellContent(cellMap.get("CP18"),
					row, wb) : null;
			String cp_accPostCode = cellMap.containsKey("CP25") ? getCellContent(cellMap.get("CP25"),
					row, wb) : null;
			String cp_accBuildingIdentifier = cellMap.containsKey("CP20") ? getCellContent(
					cellMap.get("CP20"), row, wb) : null;
			String cp_accSuiteIdentifier = cellMap.containsKey("CP21") ? getCellContent(
					cellMap.get("CP21"), row, wb) : null;
			String cp_accFloorIdentifier = cellMap.containsKey("CP22") ? getCellContent(
					cellMap.get("CP22"), row, wb) : null;
			String cp_accCountrySubentity = cellMap.containsKey("CP24") ? getCellContent(
					cellMap.get("CP24"), row, wb) : null;
			String cp_accDistrictName = cellMap.containsKey("CP17") ? getCellContent(
					cellMap.get("CP17"), row, wb) : null;

			AddressFixType cp_fixAddress = crsUtils.generateFixAddressType(cp_accStreet, cp_accPoBox, cp_accPostCode,
					cp_accBuildingIdentifier, cp_accSuiteIdentifier, cp_accFloorIdentifier,
					cp_accCountrySubentity, cp_accCity, cp_accDistrictName);

			CountryCodeType cp_addressCountryCd = cellMap.containsKey("CP23") ?
				getCellContentAsCountryCode(cellMap.get("CP23"), row, wb, errors) : null;

			// The legal address type is not read from the sheet and is passed as null.
			OECDLegalAddressTypeEnumType addrType = null;
			PersonPartyType ctrlPersonT = crsUtils.generatePersonPartyType(cp_birthInfo, cp_tinList, cp_freeAddress,
					cp_fixAddress, cp_addressCountryCd, cp_name, cp_residenceCdList, null, addrType);
			String cp_type = cellMap.containsKey("CP01") ? getCellContent(cellMap.get("CP01"), row,
					wb) : null;
			// CP01 goes through tryFromValue rather than the description-or-value lookup used for
			// name types. A null result leaves the person's type list empty instead of adding null
			// to it.
			CrsCtrlgPersonTypeEnumType cp_typeT = EnumCodes.tryFromValue(CrsCtrlgPersonTypeEnumType.class, cp_type, where(cellMap, "CP01", row, "controlling person type"), errors);
			ctrPers = oFac.createControllingPersonType();
			if (cp_typeT!=null) ctrPers.getCtrlgPersonType().add(cp_typeT);
			ctrPers.setIndividual(ctrlPersonT);
			
			// Self-certification for the controlling person is read from the same row by an
			// inherited helper.
			ctrPers.setSelfCert(getCrsSelfCertforCtrlPersonEnumType(wb,
					cellMap, row, errors));
			
		}
		return ctrPers;
	}

	// return true if the row has an additional controlling person
	@Migrated
	private boolean hasAdditionalCP(
			Workbook wb,
			HashMap<String, ExcelConfigEntry> cellMap,
			int i) {
		// Returns false when CP00 is not configured or its cell in row i is null or empty; any
		// non-empty content marks the row as an extra controlling person.
		boolean retVal = false;
		if (cellMap.containsKey("CP00")) {
			String addi = getCellContent(cellMap.get("CP00"), i, wb);
			retVal = Objects.nonNull(addi) && !addi.isEmpty();
		}
		return retVal;
	}

	/**
	 * Cache of the FI returned by the previous resolveReportingFi call. It lives as long as this
	 * instance, across rows, both sheets and separate imports.
	 */
	private CorrectableOrganisationPartyType lastResolvedReportingFi = null;
	/**
	 * resolves the given Reporting FI against the already known ones
	 * @param reportingFI the FI to resolve
	 * @param keys all known reportingFI
	 * @return the reporting FI or an equal element of the keys.
	 */
	private CorrectableOrganisationPartyType resolveReportingFi(CorrectableOrganisationPartyType reportingFI,
			Set<CorrectableOrganisationPartyType> keys) {
		// to prevent lookups in the set we assume that the next ReportingFI will be the same as the former
		if (Objects.nonNull(lastResolvedReportingFi) && keys.contains(lastResolvedReportingFi)
				&& crsUtils.equalReportingFIs(reportingFI, lastResolvedReportingFi)) {
			// Reached when the cached FI is still a key of the current map and equals the new FI.
			// The contains check stops an FI cached during an earlier import, or not yet stored,
			// from being returned.
			return lastResolvedReportingFi;
		}
		// With no match, the new FI is returned as is and becomes a new key once the caller puts
		// its report.
		CorrectableOrganisationPartyType retVal = reportingFI;
		// The loop does not stop at the first match, so if several keys equal reportingFI, the
		// last one in iteration order is returned.
		for (CorrectableOrganisationPartyType existingRepFI : keys) {
			if (crsUtils.equalReportingFIs(reportingFI, existingRepFI)) {
				retVal = existingRepFI;
			}
		}
		// Stored even when it is the new, unmatched FI, so once that FI becomes a key, following
		// rows with the same FI data take the shortcut.
		lastResolvedReportingFi = retVal;
		return retVal;
	}

	/**
	 * loads all data from an Excel file
	 * 
	 * @param excelPayload   the file to load
	 * @param errors         the list of errors to report back
	 * @param password       optional password
	 * @param excelConfigFile the config file that describes the content of the excel files
	 * @param excelConfigSheet name of the sheet within the excelConfigFile, to use
	 * @return the filled up message, or null on errors
	 */
	private CRSOECD loadCrsOecdFile(File excelPayload, ArrayList<String> errors, String password, File excelConfigFile, String excelConfigSheet) {
		// Returns null when config loading fails, a configured sheet is missing or an exception is
		// thrown. It returns an empty message when the payload file is missing or unreadable, or
		// when the opener gives no workbook. Callers must check both the result and the errors
		// list.
		logger.debug("entering loadCrsOecdFile");
		if (Objects.isNull(errors)) throw new IllegalArgumentException("Parameter errors cannot be null");
		// Load the metadata for the excel import
		int configErrors = errors.size();
		// The size is counted first so that only messages added by the config load count as
		// failure; a false return or any new message stops the import before the workbook is
		// touched.
		if (!(loadXLMSConfigFile(excelConfigFile, excelConfigSheet, errors))
			|| (errors.size() > configErrors)) return null;
		
		// prepare the return object
		ObjectFactory oFac = new ObjectFactory();
		// Created before the file check so that a missing file still yields a message object.
		CRSOECD payload = oFac.createCRSOECD();

		if (Objects.isNull(excelPayload) || !excelPayload.exists() || !excelPayload.canRead()) {
			logger.error("Given xlsm file was null, does not exists or cannot be read.");
			if (Objects.nonNull(errors)) errors.add("The Excel file does not exist or "
				+ "cannot be read: " + (Objects.isNull(excelPayload) ? "(no file)" : excelPayload.getPath()));
			return payload;
		}
		
		logger.debug("loading data from file: {}", excelPayload.getPath());
		try {
			HashMap<String, ExcelConfigEntry> generalCellMap = new HashMap<String, ExcelConfigEntry>();
			// Individual Accounts Cell Map
			HashMap<String, ExcelConfigEntry> indiCellMap = new HashMap<String, ExcelConfigEntry>();
			// Organisation Accounts Cell Map
			HashMap<String, ExcelConfigEntry> orgaCellMap = new HashMap<String, ExcelConfigEntry>();

			// Config entries are grouped by sheet name, and each group is indexed by field ID so
			// readers can test containsKey for optional columns. A later entry with the same field
			// ID replaces an earlier one.
			for (ExcelConfigEntry excelConfigEntry : data.get("General")) {
				generalCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
			}
			for (ExcelConfigEntry excelConfigEntry : data.get("Individuals_List")) {
				indiCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
			}
			for (ExcelConfigEntry excelConfigEntry : data.get("Organisations_List")) {
				orgaCellMap.put(excelConfigEntry.getFieldID(), excelConfigEntry);
			}
			// open workbook
			Workbook wb;
			// An empty password is treated the same as none.
			if (Objects.isNull(password) || password.isEmpty()) {
				wb = WorkbookOpener.open(excelPayload, null);
			} else {
				wb = WorkbookOpener.open(excelPayload, password);
			}
			// A null workbook ends the import with the empty message, and no error is added at
			// this point.
			if (!Objects.nonNull(wb)) {
				return payload;
			}

			try {

				// check if all sheets are as defined in the config
				int errCnt = errors.size();
				
				// Every sheet named in the config must exist in the workbook. All missing sheets
				// are listed before giving up, and no data is read if any is missing.
				sheetList.forEach((String sheetName)->{
					// check whether sheet exists
					Sheet sheet = wb.getSheet(sheetName);
					if (Objects.isNull(sheet)) {
						errors.add(
								"Sheet: " + sheetName + " does not exists in excel file: " + excelPayload.getName()
										+ " but used in configuration.");
					}
				});
				
				// WARNING Do not process data when messages where found thus far
				if (errors.size() > errCnt) return null;
				
				// The version defaults to 1.0 when V01 is not configured. Only 1.0 is compared
				// ignoring case, and any other value, including a null cell read, is reported and
				// replaced by 3.0. Example: V01 holds 2.1, so the error names 2.1 and the payload
				// is marked 3.0.
				String crsVersion = "1.0";
				if(generalCellMap.containsKey("V01"))
					crsVersion = getCellContent(generalCellMap.get("V01"), wb);
				
				if (!"1.0".equalsIgnoreCase(crsVersion) && 
						!"2.0".equals(crsVersion) && !"3.0".equals(crsVersion)){
					errors.add("CRS version " + crsVersion + " not supported! Version set to: " + "3.0");
					logger.debug("Detected unknown CRS version: {}", crsVersion);
					crsVersion = "3.0";
				}
				
				// contains correctedMessageRefID if avialable
				final String correctedMessageRefID;
				// The correction reference from MS09 is read once here and passed to every
				// document spec and reporting FI; createMessageSpec reads the same cell again for
				// the message spec.
				correctedMessageRefID = generalCellMap.containsKey("MS09")
						? getCellContent(generalCellMap.get("MS09"), wb) : null;

				String type = generalCellMap.containsKey("V02") ? getCellContent(generalCellMap.get("V02"), wb) : null;
				OECDDocTypeIndicEnumType docType = null;
				// A V02 value that fromValue rejects leaves docType null and adds an error, but
				// reading continues, so every document spec and FI then gets a null type
				// indicator.
				try {
					docType = OECDDocTypeIndicEnumType.fromValue(type);
				} catch (Exception e) {
					logger.error("Invalid document type: {}", type);
					errors.add("Invalid document type found in sheet " + "General");
				}

				payload.setVersion(crsVersion);
				// get the message spec
				MessageSpecType messageSpec = createMessageSpec(errors, wb, generalCellMap);
				payload.setMessageSpec(messageSpec);

				// LinkedHashMultimap keeps keys in first-insertion order and stores each
				// key/report pair only once. Bodies therefore come out in the order their FI first
				// appeared.
				LinkedHashMultimap<CorrectableOrganisationPartyType, CorrectableAccountReportType> accountReportsData;
				boolean isMultiLineFI = false;
				// Data for Reporting FI that is valid for the whole message
				CorrectableOrganisationPartyType singleReportingFI = null;
				accountReportsData = LinkedHashMultimap.create();
				// FI01 in the General map chooses the mode: if present, one FI is used for all
				// rows; if absent, each account row supplies its own FI columns.
				if (generalCellMap.containsKey("FI01")) {
					singleReportingFI = createReportingFI(errors, wb,
						generalCellMap, correctedMessageRefID, docType);
				} else {
					// If no global Reporting FI is defined, use data from excel file
					isMultiLineFI = true;
				}
				
				// Organisations are read before individuals, and this order decides which FI keys
				// are created first and so the order of the bodies.
				fillOrganisationsCorrectableAccountReportType(wb, docType, 
						correctedMessageRefID, errors, isMultiLineFI, 
						singleReportingFI, accountReportsData, orgaCellMap);
				
				fillIndividualsCorrectableAccountReportType(wb, docType, 
						correctedMessageRefID, errors, isMultiLineFI, 
						singleReportingFI, accountReportsData, indiCellMap);

				// group AccountReport by associated Reporting FI
				Set<CorrectableOrganisationPartyType> repFIsSet = accountReportsData.keySet();
				// One body per distinct FI, each with a single reporting group holding all of that
				// FI's account reports in insertion order.
				for (CorrectableOrganisationPartyType correctableOrganisationPartyType : repFIsSet) {
					CrsBodyType crsBody = oFac.createCrsBodyType();
					crsBody.setReportingFI(correctableOrganisationPartyType);
					CrsBodyType.ReportingGroup group = oFac.createCrsBodyTypeReportingGroup();
					group.getAccountReport().addAll(accountReportsData.get(correctableOrganisationPartyType));
					crsBody.getReportingGroup().add(group);
					payload.getCrsBody().add(crsBody);
				}

			} finally {
				// Runs on every path out of the inner block, including the early null return for
				// missing sheets and any exception from the row readers.
				WorkbookOpener.closeQuietly(wb);
			}
		} catch (Exception e) {
			// Any exception while reading discards the partly filled payload and returns null,
			// with the exception text appended to the file path in errors.
			logger.error("Error reading xlsm file: {}", excelPayload.getPath(), e);
			errors.add("Unexpected Error occured in file: " + excelPayload.getPath() + "\n" + e);
			return null;
		}
		return payload;
	}

	/**
	 * Imports Sheet "Individuals_List" to create an instance of
	 * PersonPartyType.
	 */
	@Migrated
	private boolean fillIndividualsCorrectableAccountReportType(Workbook wb, 
			OECDDocTypeIndicEnumType docType,
			String correctedMessageRefID, ArrayList<String> errors, 
			boolean isMultiLineFI, CorrectableOrganisationPartyType singleReportingFI, 
			SetMultimap<CorrectableOrganisationPartyType, CorrectableAccountReportType> accountReportsData, 
			HashMap<String, ExcelConfigEntry> cellMap) {
		// Returns false only when the sheet does not exist. Otherwise every non-empty row from the
		// start row becomes one individual account report, added under its FI.
		ObjectFactory oFac = new ObjectFactory();
		Sheet sheetInd = wb.getSheet("Individuals_List");
		if (Objects.isNull(sheetInd))
			return false;
		// The default start row is overridden by the configured row of IN01 minus one, which turns
		// it into the zero-based index that Sheet.getRow takes; IN01 configured at row 5 starts
		// reading at index 4.
		int i = I_START_ROW;
		if (cellMap.containsKey("IN01") && Objects.nonNull(cellMap.get("IN01")))
			i =  cellMap.get("IN01").getRow()-1;
		int lastRow = sheetInd.getLastRowNum();
		int emptyRows = 0;
		// Reading stops past the last row or after five consecutive empty rows, and any non-empty
		// row resets the count. Example: if indices 20 to 24 are empty, the loop ends at index 25
		// even if later rows hold data.
		while (i <= lastRow && (emptyRows < 5)) {
			logger.debug("reading row: {} of sheet {}", i, "Individuals_List");
			if (isRowEmpty(sheetInd.getRow(i))) {
				logger.debug("skipped empty row");
				i ++;
				emptyRows ++ ;
				continue;
			}
			emptyRows = 0;
			AcctNumberTypeEnumType accNumberTypeT = null;

			String accountNumber = cellMap.containsKey("AC01") ? getCellContent(cellMap.get("AC01"), i, wb) : null;
			String acctNumType = cellMap.containsKey("AC02") ? getCellContent(cellMap.get("AC02"), i, wb) : null;
			accNumberTypeT = EnumCodes.tryFromDescriptionOrValue(AcctNumberTypeEnumType.class, acctNumType, importLocation(cellMap, "AC02", i), errors);
			// The closed, dormant and undocumented flags default to FALSE only when their column
			// is not configured; a configured column gives whatever the boolean reader returns.
			Boolean isAccClosed = cellMap.containsKey("AC03") ? getCellContentAsBoolean(cellMap.get("AC03"),
					i, wb, errors) : Boolean.FALSE;
			Boolean isAccDormant = cellMap.containsKey("AC04") ? getCellContentAsBoolean(cellMap.get("AC04"),
					i, wb, errors) : Boolean.FALSE;
			Boolean isAccUndocumented = cellMap.containsKey("AC05") ? getCellContentAsBoolean(
					cellMap.get("AC05"), i, wb, errors) : Boolean.FALSE;
			BigDecimal accBal = cellMap.containsKey("AC06") ? getCellContentAsBigDecimal(cellMap.get("AC06"), i,
					wb, errors) : null;
			CurrCodeType currencyCode = cellMap.containsKey("AC07") ? getCellContentAsCurrencyCode(
					cellMap.get("AC07"), i, wb, errors) : null;
			// The balance object is always created, even when AC06 or AC07 yield null.
			MonAmntType accountBalance = oFac.createMonAmntType();
			accountBalance.setCurrCode(currencyCode);
			accountBalance.setValue(accBal);
			// The account currency is the fallback currency for every payment in this row.
			ArrayList<PaymentType> paymentsList = getPaymentsList(wb, cellMap, i, errors, currencyCode);
			DocSpecType docSpec = oFac.createDocSpecType();
			String corrDocRefID = cellMap.containsKey("AC09") ? getCellContent(cellMap.get("AC09"), i, wb)
					: null;
			// DocRefId defaults to an empty string when AC08 is not configured, while both
			// correction references go through convertZeroLengthToNull.
			docSpec.setCorrDocRefId(Crs3Utils.convertZeroLengthToNull(corrDocRefID));
			docSpec.setCorrMessageRefId(Crs3Utils.convertZeroLengthToNull(correctedMessageRefID));
			String docRefID = cellMap.containsKey("AC08") ? getCellContent(cellMap.get("AC08"), i, wb)
					: "";
			docSpec.setDocRefId(docRefID);
			docSpec.setDocTypeIndic(docType);

			// IN01 serves both as the residence country column and as the anchor for the start row
			// above.
			List<CountryCodeType> resCountryCodeList = cellMap.containsKey("IN01") ? getCellContentAsCountryCodeList(
					cellMap.get("IN01"), i, wb, errors) : null;
			List<String> tinList = cellMap.containsKey("IN02") ? getCellContentAsList(cellMap
					.get("IN02"), i, wb, errors) : null;
			List<CountryCodeType> tinIssuerList = cellMap.containsKey("IN03") ?
					getCellContentAsIssuerList(cellMap.get("IN03"), i, wb, errors) : null;
			List<TINType> accTinList = generateTinList(tinList, tinIssuerList, errors);
			// The name type defaults to the OECD_202 description when IN04 is not configured,
			// whereas organisations and reporting FIs default to an empty string.
			String nameType = cellMap.containsKey("IN04") ? getCellContent(cellMap.get("IN04"), i, wb)
					: OECDNameTypeEnumType.OECD_202.description();
			String precidTitle = cellMap.containsKey("IN05") ? getCellContent(cellMap.get("IN05"), i, wb)
					: null;
			String titleName = cellMap.containsKey("IN06") ? getCellContent(cellMap.get("IN06"), i, wb)
					: null;
			String accFirstName = cellMap.containsKey("IN07") ? getCellContent(cellMap.get("IN07"), i, wb) : null;
			String accMiddleName = cellMap.containsKey("IN08") ? getCellContent(cellMap.get("IN08"), i, wb)
					: null;
			String prefixName = cellMap.containsKey("IN09") ? getCellContent(cellMap.get("IN09"), i, wb)
					: null;
			String accLastName = cellMap.containsKey("IN10") ? getCellContent(cellMap.get("IN10"), i, wb)
					: null;
			String genIdentifierName = cellMap.containsKey("IN11") ? getCellContent(
					cellMap.get("IN11"), i, wb) : null;
			String suffixName = cellMap.containsKey("IN12") ? getCellContent(cellMap.get("IN12"), i, wb)
					: null;
			String gnrlSffxName = cellMap.containsKey("IN13") ? getCellContent(cellMap.get("IN13"), i, wb)
					: null;
			NamePersonType nameT = null;
			OECDNameTypeEnumType nameTypeT = null;
			nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class, nameType, 
					importLocation(cellMap, "IN04", i), errors);
			nameT = crsUtils.generateNamePersonType(accFirstName, gnrlSffxName, accLastName,
					prefixName, nameTypeT, precidTitle, genIdentifierName, accMiddleName, suffixName,
					titleName);

			// optional birthInfo
			PersonPartyType.BirthInfo birthInfo = null;
			String bDate = null;

			// As for controlling persons, an exception from any birth cell ends up as a birth-date
			// error with the birth info left null, while a date converted to null still builds
			// birth info with a null date.
			try {
				bDate = cellMap.containsKey("IN30") ? getCellContent(cellMap.get("IN30"), i, wb) : null;
				String bCity = cellMap.containsKey("IN26") ? getCellContent(cellMap.get("IN26"), i, wb)
						: null;
				String bCitySub = cellMap.containsKey("IN27") ? getCellContent(cellMap.get("IN27"), i, wb)
						: null;
				String bFrmrCtryNaem = cellMap.containsKey("IN28") ? getCellContent(cellMap.get("IN28"), i, wb)
						: null;
				CountryCodeType bCtryCd = cellMap.containsKey("IN29") ? 
						getCellContentAsCountryCode(cellMap.get("IN29"), i, wb, errors) : null;
				if (Objects.nonNull(bDate) && !bDate.isEmpty()) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					XMLGregorianCalendar birthDate = XMLUtils.convertToYear(bDate, df, true);
					if (Objects.isNull(birthDate)) {
						errors.add("Error parsing birth Date (yyyy-mm-dd): \""
								+ bDate + "\" in row " + i + " of sheet " + "Individuals_List" + "\n");
					}
					birthInfo = crsUtils.generateBirthInfo(birthDate, bCity, bCitySub, bCtryCd, bFrmrCtryNaem);
				}
			} catch (Exception e) {
				errors.add("Error parsing birth Date (yyyy-mm-dd): \"" +
						bDate + "\" in row " + i + " of sheet " + "Individuals_List" + "\n");
				logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}",
						bDate, i, "Individuals_List", e);
			}

			String accCity = cellMap.containsKey("IN15") ? getCellContent(cellMap.get("IN15"), i, wb) : null;
			String accDistrictName = cellMap.containsKey("IN16") ?
					getCellContent(cellMap.get("IN16"), i, wb) : null;
			String accPoBox = cellMap.containsKey("IN17") ? getCellContent(cellMap.get("IN17"), i, wb) : null;
			String accStreet = cellMap.containsKey("IN18") ? getCellContent(cellMap.get("IN18"), i, wb)
					: null;
			String accBuildingIdentifier = cellMap.containsKey("IN19") ? getCellContent(
					cellMap.get("IN19"), i, wb) : null;
			String accSuiteIdentifier = cellMap.containsKey("IN20") ?
					getCellContent(cellMap.get("IN20"), i, wb) : null;
			String accFloorIdentifier = cellMap.containsKey("IN21") ?
					getCellContent(cellMap.get("IN21"), i, wb) : null;
			CountryCodeType accAddressCountryCd = cellMap.containsKey("IN22") ?
					getCellContentAsCountryCode(cellMap.get("IN22"), i, wb, errors) : null;
			String accCountrySubentity = cellMap.containsKey("IN23") ?
					getCellContent(cellMap.get("IN23"), i, wb) : null;
			String accPostCode = cellMap.containsKey("IN24") ? getCellContent(cellMap.get("IN24"), i, wb)
					: null;
			String accFreeAddress = cellMap.containsKey("IN25") ? getCellContent(cellMap.get("IN25"), i,
					wb) : null;

			AddressFixType accFixAddress = crsUtils.generateFixAddressType(accStreet, accPoBox, accPostCode,
					accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity, accDistrictName);
			OECDLegalAddressTypeEnumType addrType = null;
			PersonPartyType personPartyT = crsUtils.generatePersonPartyType(
					birthInfo, accTinList, accFreeAddress, accFixAddress,
					accAddressCountryCd, nameT, resCountryCodeList, null, addrType);
			// These account-level enums and the joint account come from inherited helpers that
			// read the same row.
			CrsAccountTypeEnumType crsAccountType = getCrsAccountTypeEnumType(wb, cellMap, i, errors);
			OpeningDateEnumType ddpProcedureType = getOpeningDateEnumType(wb, cellMap, i, errors);
			CrsSelfCertEnumType selfCertType = getCrsSelfCertEnumType(wb, cellMap, i, errors);
			EquityInterestTypeEnumType equityInterestType = getEquityInterestTypeEnumType(wb, cellMap, i, errors);
			CorrectableAccountReportType.JointAccount jointAccountType = getJointAccount(wb, errors, cellMap, i, oFac);
			// Individual rows pass the person and leave controlling persons, organisation and
			// account holder type null.
			CorrectableAccountReportType accountReport = crsUtils.generateCorrectableAccountReportType(
					accountBalance, accountNumber, docSpec, null, paymentsList, personPartyT, null,
					null, accNumberTypeT, isAccClosed, isAccDormant, isAccUndocumented, crsAccountType,
					ddpProcedureType, selfCertType, equityInterestType, jointAccountType);

			// AC11 to AC13 are used only when the configured field name contains the keyword, as
			// checked by uyEntry; otherwise they stay null and nothing below changes the report.
			ExcelConfigEntry uyPreexisting = uyEntry(cellMap, "AC11", "preexisting");
			ExcelConfigEntry uyTopBalance = uyEntry(cellMap, "AC12", "top");
			ExcelConfigEntry uyAverage = uyEntry(cellMap, "AC13", "average");
			Boolean isPreexisting = Objects.nonNull(uyPreexisting) ? getCellContentAsBoolean(
					uyPreexisting, i, wb, errors) : null;
			Boolean isTopAccount = Objects.nonNull(uyTopBalance) ? getCellContentAsBoolean(uyTopBalance, i, wb,
					errors) : null;
			BigDecimal accAvg = Objects.nonNull(uyAverage) ? getCellContentAsBigDecimal(uyAverage, i, wb,
					errors) : null;
			MonAmntType accountAverage = null;
			// The average uses the account currency from AC07, since no separate currency column
			// is read for it.
			if (Objects.nonNull(accAvg)) {
				accountAverage = oFac.createMonAmntType();
				accountAverage.setValue(accAvg);
				accountAverage.setCurrCode(currencyCode);
			}
			// The pre-existing and top-balance flags live on the account number object, so they
			// are dropped when the report has none.
			if (Objects.nonNull(isPreexisting) && Objects.nonNull(accountReport)
					&& Objects.nonNull(accountReport.getAccountNumber())) {
				accountReport.getAccountNumber().setPreexistingAccount(isPreexisting);
			}
			if (Objects.nonNull(isTopAccount) && Objects.nonNull(accountReport)
					&& Objects.nonNull(accountReport.getAccountNumber())) {
				accountReport.getAccountNumber().setTopBalanceAccount(isTopAccount);
			}
			if (Objects.nonNull(accountAverage) && Objects.nonNull(accountReport)) {
				accountReport.setAccountAverage(accountAverage);
			}
			
			// In multi-line mode the FI is built from this row's FI columns and then resolved, so
			// that rows with equal FI data share one key instance and land in one body.
			CorrectableOrganisationPartyType reportingFI = singleReportingFI;
			if (isMultiLineFI) {
				reportingFI = createReportingFiFromRow(wb, cellMap, i, correctedMessageRefID,
						docType, errors);
				reportingFI = resolveReportingFi(reportingFI, accountReportsData.keySet());
			}
			accountReportsData.put(reportingFI, accountReport);
			i++;
		}
		return true;
	}

	/**
	 * Imports Sheet "Organisations_List" to create an instance of
	 * OrganisationPartyType.
	 */
	@Migrated
	private boolean fillOrganisationsCorrectableAccountReportType(Workbook wb, 
			OECDDocTypeIndicEnumType docType,
			String correctedMessageRefID, ArrayList<String> errors, 
			boolean isMultiLineFI, CorrectableOrganisationPartyType singleReportingFI, 
			SetMultimap<CorrectableOrganisationPartyType, CorrectableAccountReportType> accountReportsData, 
			HashMap<String, ExcelConfigEntry> cellMap) {
		// Same row loop as the individuals sheet, except that the start row comes from OR05 and an
		// account row may be followed by extra controlling-person rows, which the loop then steps
		// over.
		ObjectFactory oFac = new ObjectFactory();
		Sheet sheetOrg = wb.getSheet("Organisations_List");
		int i;
		i = O_START_ROW;
		if (cellMap.containsKey("OR05") && Objects.nonNull(cellMap.get("OR05")))
			i =  cellMap.get("OR05").getRow()-1;
		if (Objects.isNull(sheetOrg))
			return false;
		int lastRow = sheetOrg.getLastRowNum();
		int emptyRows = 0;
		while (i <= lastRow && (emptyRows < 5)) {
			logger.debug("reading row: {} of sheet {}", i, "Organisations_List");
			if (isRowEmpty(sheetOrg.getRow(i))) {
				logger.debug("skipped empty row");
				i ++;
				emptyRows ++ ;
				continue;
			}
			emptyRows = 0;
			AcctNumberTypeEnumType accNumberTypeT = null;

			String accountNumber = cellMap.containsKey("AC01") ? getCellContent(cellMap.get("AC01"), i, wb) : null;
			String acctNumType = cellMap.containsKey("AC02") ? getCellContent(cellMap.get("AC02"), i, wb) : null;
			accNumberTypeT = EnumCodes.tryFromDescriptionOrValue(AcctNumberTypeEnumType.class, acctNumType,importLocation(cellMap, "AC02", i),  errors);
			Boolean isAccClosed = cellMap.containsKey("AC03") ? getCellContentAsBoolean(cellMap.get("AC03"),i, wb, errors) : Boolean.FALSE;
			Boolean isAccDormant = cellMap.containsKey("AC04") ? getCellContentAsBoolean(cellMap.get("AC04"),i, wb, errors) : Boolean.FALSE;
			Boolean isAccUndocumented = cellMap.containsKey("AC05") ? getCellContentAsBoolean(
					cellMap.get("AC05"), i, wb, errors) : Boolean.FALSE;
			BigDecimal accBal = cellMap.containsKey("AC06") ? getCellContentAsBigDecimal(cellMap.get("AC06"), i,
					wb, errors) : null;
			CurrCodeType currencyCode = cellMap.containsKey("AC07") ? getCellContentAsCurrencyCode(
					cellMap.get("AC07"), i, wb, errors) : null;
			MonAmntType accountBalance = oFac.createMonAmntType();
			accountBalance.setCurrCode(currencyCode);
			accountBalance.setValue(accBal);
			ArrayList<PaymentType> paymentsList = getPaymentsList(wb, cellMap, i, errors, currencyCode);
			DocSpecType docSpec = oFac.createDocSpecType();
			String corrDocRefID = cellMap.containsKey("AC09") ? getCellContent(cellMap.get("AC09"), i, wb)
					: null;
			docSpec.setCorrDocRefId(BaseUtils.convertZeroLengthToNull(corrDocRefID));
			docSpec.setCorrMessageRefId(BaseUtils.convertZeroLengthToNull(correctedMessageRefID));
			String docRefID = cellMap.containsKey("AC08") ? getCellContent(cellMap.get("AC08"), i, wb)
					: "";
			docSpec.setDocRefId(docRefID);
			docSpec.setDocTypeIndic(docType);

			// Organisation Party Type from Sheet Organisation List
			List<CountryCodeType> resCountryCodeList = cellMap.containsKey("OR01") ?
					getCellContentAsCountryCodeList(cellMap.get("OR01"), i, wb, errors) : null;
			String name = cellMap.containsKey("OR05") ? getCellContent(cellMap.get("OR05"), i, wb) : null;
			// The name type defaults to an empty string here, unlike the OECD_202 default for
			// IN04.
			String nameType = cellMap.containsKey("OR06") ? getCellContent(cellMap.get("OR06"), i, wb) : "";

			OECDNameTypeEnumType nameTypeT = null;
			nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class, nameType, importLocation(cellMap, "OR06", i), errors);
			String accountHolderType = cellMap.containsKey("OR07") ? getCellContent(cellMap.get("OR07"), i,
					wb) : null;
			// The account holder type goes through tryFromValue with a readable label for its
			// messages, and a null result is passed on to the report.
			CrsAcctHolderTypeEnumType acctHolderTypeT = EnumCodes.tryFromValue(CrsAcctHolderTypeEnumType.class, accountHolderType, where(cellMap, "OR07", i, "account holder type"), errors);
			List<String> inValueList = cellMap.containsKey("OR02") ? getCellContentAsList(
					cellMap.get("OR02"), i, wb, errors) : null;
			List<CountryCodeType> inIssuerList = cellMap.containsKey("OR03") ?
					getCellContentAsIssuerList(cellMap.get("OR03"), i, wb, errors) : null;
			List<String> inTypeList = cellMap.containsKey("OR04") ?
					getCellContentAsList(cellMap.get("OR04"), i, wb, errors) : null;
			// Identifier values, issuers and types from OR02 to OR04 are combined into
			// organisation identifiers by an inherited helper that also gets the errors list.
			List<OrganisationINType> inList = generateOrganisationINList(inValueList,
					inIssuerList, inTypeList, errors);

			String accCity = cellMap.containsKey("OR09") ? getCellContent(cellMap.get("OR09"), i, wb) : null;
			String accDistrictName = cellMap.containsKey("OR10") ? getCellContent(cellMap.get("OR10"), i, wb) : null;
			String accPoBox = cellMap.containsKey("OR11") ?
					getCellContent(cellMap.get("OR11"), i, wb) : null;
			String accStreet = cellMap.containsKey("OR12") ?
					getCellContent(cellMap.get("OR12"), i, wb) : null;
			String accBuildingIdentifier = cellMap.containsKey("OR13") ?
					getCellContent(cellMap.get("OR13"), i, wb) : null;
			String accSuiteIdentifier = cellMap.containsKey("OR14") ?
					getCellContent(cellMap.get("OR14"), i, wb) : null;
			String accFloorIdentifier = cellMap.containsKey("OR15") ?
					getCellContent(cellMap.get("OR15"), i, wb) : null;
			CountryCodeType accAddressCountryCd = cellMap.containsKey("OR16") ?
					getCellContentAsCountryCode(cellMap.get("OR16"), i, wb, errors) : null;
			String accCountrySubentity = cellMap.containsKey("OR17") ?
					getCellContent(cellMap.get("OR17"), i, wb) : null;
			String accPostCode = cellMap.containsKey("OR18") ?
					getCellContent(cellMap.get("OR18"), i, wb) : null;
			String accFreeAddress = cellMap.containsKey("OR19") ?
					getCellContent(cellMap.get("OR19"), i, wb) : null;

			AddressFixType accFixAddress = crsUtils.generateFixAddressType(accStreet, accPoBox, accPostCode,
					accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity, accDistrictName);
			OECDLegalAddressTypeEnumType addrType = null;
			OrganisationPartyType organisationT = crsUtils.generateOrganisationPartyType(
					resCountryCodeList, name, nameTypeT, inList,
					accAddressCountryCd, accFixAddress, accFreeAddress, addrType);
			// controlling person list
			List<ControllingPersonType> controllingPersonList = new ArrayList<>();
			// The account row itself may carry the first controlling person. A null result means
			// it has none or the person is incomplete.
			ControllingPersonType cp = getControllingPersonType(wb, cellMap, i, errors);
			if (Objects.nonNull(cp)) {
				controllingPersonList.add(cp);
			}
			// aCP counts the account row plus each following row whose CP00 cell has content;
			// those rows supply extra controlling persons. Example: account at index 10 with CP00
			// filled at 11 and 12 but not 13, so persons come from 10, 11 and 12, aCP ends at 3
			// and reading resumes at 13.
			int aCP = 1;
			if (cellMap.containsKey("CP00")) {// do not try with row wo additional stuff
				// Extra rows are read only for their controlling-person columns, and their account
				// and FI columns are ignored.
				while (hasAdditionalCP(wb, cellMap, i + aCP)) {
					cp = getControllingPersonType(wb, cellMap, i + aCP, errors);
					if (Objects.nonNull(cp)) {
						controllingPersonList.add(cp);
					}
					aCP++;
				}
			}
			CrsAccountTypeEnumType crsAccountType = getCrsAccountTypeEnumType(wb, cellMap, i, errors);
			OpeningDateEnumType ddpProcedureType = getOpeningDateEnumType(wb, cellMap, i, errors);
			CrsSelfCertEnumType selfCertType = getCrsSelfCertEnumType(wb, cellMap, i, errors);
			EquityInterestTypeEnumType equityInterestType = getEquityInterestTypeEnumType(wb, cellMap, i, errors);
			CorrectableAccountReportType.JointAccount jointAccountType = getJointAccount(wb, errors, cellMap, i, oFac);
			// Organisation rows pass the controlling persons, the organisation and the holder
			// type, and leave the individual null.
			CorrectableAccountReportType accountReport = crsUtils.generateCorrectableAccountReportType(accountBalance, accountNumber, docSpec,
					controllingPersonList, paymentsList, null, organisationT, acctHolderTypeT, accNumberTypeT, isAccClosed, isAccDormant,
					isAccUndocumented, crsAccountType, ddpProcedureType, selfCertType, equityInterestType, jointAccountType);

			ExcelConfigEntry uyPreexisting = uyEntry(cellMap, "AC11", "preexisting");
			ExcelConfigEntry uyTopBalance = uyEntry(cellMap, "AC12", "top");
			ExcelConfigEntry uyAverage = uyEntry(cellMap, "AC13", "average");
			Boolean isPreexisting = Objects.nonNull(uyPreexisting) ? getCellContentAsBoolean(
					uyPreexisting, i, wb, errors) : null;
			Boolean isTopAccount = Objects.nonNull(uyTopBalance) ? getCellContentAsBoolean(uyTopBalance, i, wb,
					errors) : null;
			BigDecimal accAvg = Objects.nonNull(uyAverage) ? getCellContentAsBigDecimal(uyAverage, i, wb,
					errors) : null;
			MonAmntType accountAverage = null;
			if (Objects.nonNull(accAvg)) {
				accountAverage = oFac.createMonAmntType();
				accountAverage.setValue(accAvg);
				accountAverage.setCurrCode(currencyCode);
			}
			if (Objects.nonNull(isPreexisting) && Objects.nonNull(accountReport)
					&& Objects.nonNull(accountReport.getAccountNumber())) {
				accountReport.getAccountNumber().setPreexistingAccount(isPreexisting);
			}
			if (Objects.nonNull(isTopAccount) && Objects.nonNull(accountReport)
					&& Objects.nonNull(accountReport.getAccountNumber())) {
				accountReport.getAccountNumber().setTopBalanceAccount(isTopAccount);
			}
			if (Objects.nonNull(accountAverage) && Objects.nonNull(accountReport)) {
				accountReport.setAccountAverage(accountAverage);
			}
			// Generate Reporting FI
			CorrectableOrganisationPartyType reportingFI = singleReportingFI;
			// FI columns are read from the account row only, never from the extra
			// controlling-person rows.
			if (isMultiLineFI) {
				reportingFI = createReportingFiFromRow(wb, cellMap, i, correctedMessageRefID,
						docType, errors);
				reportingFI = resolveReportingFi(reportingFI, accountReportsData.keySet());
			}
			accountReportsData.put(reportingFI, accountReport);
			// Moves past the account row and its extra controlling-person rows together; advancing
			// by one would read those rows as new accounts.
			i+=aCP;
		}
		return true;
	}

	/**
	 * creates the reporting FI entity valid for the whole message
	 */
	@Migrated
	private CorrectableOrganisationPartyType createReportingFI(ArrayList<String> errors, Workbook wb,
			HashMap<String, ExcelConfigEntry> cellMap, String correctedMessageRefID, OECDDocTypeIndicEnumType docType) {
		// Mirrors createReportingFiFromRow, but reads each FI cell at the fixed row and column of
		// its config entry, from the General map passed in.
		String filerName = cellMap.containsKey("FI01") ? getCellContent(cellMap.get("FI01"), wb) : null;
		String nameType = cellMap.containsKey("FI02") ? getCellContent(cellMap.get("FI02"), wb) : "";
		List<CountryCodeType> residenceCountryCdList = cellMap.containsKey("FI03") ?
				getCellContentAsCountryCodeList(cellMap.get("FI03"), wb, errors) : null;
		String city = cellMap.containsKey("FI04") ? getCellContent(cellMap.get("FI04"), wb) : null;
		String districtName = cellMap.containsKey("FI05") ? getCellContent(cellMap.get("FI05"), wb) : null;
		String poBox = cellMap.containsKey("FI06") ? getCellContent(cellMap.get("FI06"), wb) : null;
		String street = cellMap.containsKey("FI07") ? getCellContent(cellMap.get("FI07"), wb) : null;
		String buildingIdentifier = cellMap.containsKey("FI08") ? getCellContent(cellMap.get("FI08"), wb) : null;
		String suiteIdentifier = cellMap.containsKey("FI09") ? getCellContent(cellMap.get("FI09"), wb) : null;
		String floorIdentifier = cellMap.containsKey("FI10") ? getCellContent(cellMap.get("FI10"), wb) : null;
		CountryCodeType addressCountryCd = cellMap.containsKey("FI11") ?
				getCellContentAsCountryCode(cellMap.get("FI11"), wb, errors) : null;
		String countrySubentity = cellMap.containsKey("FI12") ? getCellContent(cellMap.get("FI12"), wb) : null;
		String postCode = cellMap.containsKey("FI13") ? getCellContent(cellMap.get("FI13"), wb) : null;
		String freeAddress = cellMap.containsKey("FI14") ? getCellContent(cellMap.get("FI14"), wb) : null;

		AddressFixType fixAddress = crsUtils.generateFixAddressType(street, poBox, postCode, buildingIdentifier,
				suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);
		List<OrganisationINType> inList = new ArrayList<OrganisationINType>();

		String reportingFI_IN = cellMap.containsKey("FI15") ? getCellContent(cellMap.get("FI15"), wb) : null;
		CountryCodeType issuer = cellMap.containsKey("FI16") ?
				getCellContentAsCountryCode(cellMap.get("FI16"), wb, errors) : null;
		String reportingFI_IN_Type = cellMap.containsKey("FI17") ? getCellContent(cellMap.get("FI17"), wb) : null;

		if (reportingFI_IN != null && reportingFI_IN.length() > 0) {
			OrganisationINType inT = crsUtils.createOrganisationINType(reportingFI_IN, issuer,
					reportingFI_IN_Type);
			inList.add(inT);
		}
		String docRefID = cellMap.containsKey("FI18") ? getCellContent(cellMap.get("FI18"), wb) : "";
		String corrDocRefID = cellMap.containsKey("FI19") ? getCellContent(cellMap.get("FI19"), wb) : null;

		OECDNameTypeEnumType nameTypeT = null;
		// This value has no data row, so -1 is passed as the row of its location.
		nameTypeT = EnumCodes.tryFromDescriptionOrValue(OECDNameTypeEnumType.class, nameType, importLocation(cellMap, "FI02", -1), errors);
		OECDLegalAddressTypeEnumType addrType = null;
		
		return crsUtils.createCorrectableReportOrganisationType(filerName, residenceCountryCdList, inList,
				freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID,
				correctedMessageRefID, docType, nameTypeT, addrType);
	}

	/**
	 * creates the message specification entity
	 */
	@Migrated
	private MessageSpecType createMessageSpec(ArrayList<String> errors, Workbook wb, HashMap<String, ExcelConfigEntry> cellMap) {
		// Reads MS01 to MS10 from fixed cells, skipping MS04. The message reference defaults to an
		// empty string when MS07 is not configured, and the message type is always CRS.
		String sendingCompanyIN = cellMap.containsKey("MS01") ? getCellContent(cellMap.get("MS01"), wb) : null;
		CountryCodeType transmittingCountryCd = cellMap.containsKey("MS02") ?
				getCellContentAsCountryCode(cellMap.get("MS02"), wb, errors) : null;
		CountryCodeType receivingCountryCd = cellMap.containsKey("MS03") ?
				getCellContentAsCountryCode(cellMap.get("MS03"), wb, errors) : null;
		String warning = cellMap.containsKey("MS05") ? getCellContent(cellMap.get("MS05"), wb) : null;
		String contact = cellMap.containsKey("MS06") ? getCellContent(cellMap.get("MS06"), wb) : null;
		String messageRefID = cellMap.containsKey("MS07") ? getCellContent(cellMap.get("MS07"), wb) : "";
		CrsMessageTypeIndicEnumType messageTypeIndic = cellMap.containsKey("MS08") ?
				getCellContentAsMessageType(cellMap.get("MS08"), wb, errors) : null;
		// different from empty (i.e. non-null and non-empty) correctedMessageRefID has
		// to be given if messagetype is CORRECTION
		String correctedMessageRefID = cellMap.containsKey("MS09") ? getCellContent(
				cellMap.get("MS09"), wb) : null;
		String reportingPeriod = cellMap.containsKey("MS10") ? getCellContent(cellMap.get("MS10"), wb)
				: null;
		// The generator also gets the errors list, so checks on these combined values can add
		// messages there.
		MessageSpecType messageSpec = crsUtils.generateMessageTypeSpec(sendingCompanyIN, transmittingCountryCd,
				receivingCountryCd, reportingPeriod, messageRefID, correctedMessageRefID,
				MessageTypeEnumType.CRS, messageTypeIndic, contact, warning, errors);
		return messageSpec;
	}

	@Migrated
	private CrsMessageTypeIndicEnumType getCellContentAsMessageType(ExcelConfigEntry cellEntry, Workbook wb, ArrayList<String> errors) {
		// The fixed-cell readers take both row and column from the config entry, while the
		// row-based overloads below keep only the config column and use the caller's row.
		return getMessageType(wb.getSheet(cellEntry.getSheet()),BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
	}

	@Migrated
	private CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, Workbook wb, List<String> errors) {
		return getCountryCodeType(wb.getSheet(cellEntry.getSheet()),	BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
	}
	
	@Migrated
	private List<CountryCodeType> getCellContentAsCountryCodeList(ExcelConfigEntry cellEntry, Workbook wb, List<String> errors) {
		return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()), BaseXLSMUtils.createCellFromConfig(cellEntry.getRow(), cellEntry.getColumn()), errors);
	}

	@Migrated
	private CountryCodeType getCellContentAsCountryCode(ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		// Column letters from the config are turned into a numeric index, and the row is the loop
		// index passed in.
		return getCountryCodeType(wb.getSheet(cellEntry.getSheet()), new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn())}, errors);
	}
	
	@Migrated
	private List<CountryCodeType> getCellContentAsCountryCodeList(
			ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()), 
				new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}
	
	private List<CountryCodeType> getCellContentAsIssuerList(
			ExcelConfigEntry cellEntry, int row, Workbook wb, ArrayList<String> errors) {
		// Same as the country code list reader, but passes true as an extra argument to the
		// inherited list reader.
		return getCountryCodeTypeList(wb.getSheet(cellEntry.getSheet()), 
				new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors, true);
	}
	
	@Migrated
	private CurrCodeType getCellContentAsCurrencyCode(ExcelConfigEntry cellEntry, int row, Workbook wb,
			ArrayList<String> errors) {
		// Currency reader used per row for balances, payments and averages.
		return getCurrCodeType(wb.getSheet(cellEntry.getSheet()), new int[] { row, BaseXLSMUtils.getIndexFromAlpha(cellEntry.getColumn()) }, errors);
	}

	@Override
	public CRSOECD importExcel(File excelPayload, int type, ArrayList<String> errors, String password, File excelConfigFile, String excelConfigSheet) {
		// A null errors list is replaced by a local one so the import can still run, but its
		// messages are then not returned to the caller.
		if (Objects.isNull(errors)) errors = new ArrayList<>();
		logger.debug("Importing file: {} as type: {} with config: {} sheet: {}",
				Objects.nonNull(excelPayload) ? excelPayload.getAbsolutePath() : "null", type,
				Objects.nonNull(excelConfigFile) ? excelConfigFile.getAbsolutePath() : "null", excelConfigSheet);
		CRSOECD crsOECD = null;
		// dispatch data import based on payload type
		switch (type) {
		// Only type 4 is handled; any other type returns null without adding an error.
		case 4:
			crsOECD = loadCrsOecdFile(excelPayload, errors, password, excelConfigFile, excelConfigSheet);
			break;

		default:
			break;
		}
		return crsOECD;
	}
	/**
	 * Try to find a cell entry using a fieldID, then return it if the field's name contains a keyword.
	 * @param cellMap		 	A mapping of header names (IDs) to cells
	 * @param fieldId			The id of the cell to consider
	 * @param keyword			The keyword to check for
	 * @return	the cell entry if a field is found, and if the field's name 
	 * 			contains an instance of the specific keyword. Otherwise, null.
	 */
	protected static ExcelConfigEntry uyEntry(HashMap<String, ExcelConfigEntry> cellMap, String fieldId, String keyword) {
		ExcelConfigEntry entry = cellMap.get(fieldId);
		// A field ID missing from the map, or an entry without a name, yields null, the same as a
		// non-match.
		if (Objects.isNull(entry) || Objects.isNull(entry.getFieldName())) return null;
		// Spaces are removed and the name is lowercased, so the keyword must be lowercase.
		// Example: Top Balance Account becomes topbalanceaccount and matches top, while
		// Pre-existing Account becomes pre-existingaccount and does not match preexisting.
		return entry.getFieldName().toLowerCase().replace(" ", "").contains(keyword) ? entry : null;
	}
}
