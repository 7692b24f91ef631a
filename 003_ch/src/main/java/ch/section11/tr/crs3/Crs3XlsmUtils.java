package ch.section11.tr.crs3;

import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.tree2xls.ExcelConfigEntry;
import ch.section11.tr.xlsm.BaseXLSMUtils;
import ch.section11.tr.xlsm.ExcelImporter;
import ch.section11.xls.WorkbookOpener;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Importer for CRS workbooks. Only type 4 reaches the loader, and enum lookups report bad values
 * with a cell reference in the caller's error list instead of throwing.
 */
public class Crs3XlsmUtils extends BaseXLSMUtils implements ExcelImporter<CRSOECD> {

	private static final Logger logger = LoggerFactory.getLogger(Crs3XlsmUtils.class);
	protected Crs3Utils crsUtils = new Crs3Utils();
	public int I_START_ROW = 5;
	public int O_START_ROW = 5;

	private CRSOECD loadCrsOecdFile(File excelPayload, ArrayList<String> errors, String password) {
		logger.debug("entering loadCrsOecdFile({})", excelPayload);
		// A null list is replaced by a local one, so messages added below do not reach the caller.
		if(Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		if (Objects.isNull(excelPayload)) {
			logger.error("Given xlsm file was null");
			return null;
		}
		logger.debug("loading data from file: {}",excelPayload.getPath());
		
		// An empty password is passed as null, so "" and null open the workbook the same way. The
		// try-with-resources closes the workbook on every return path.
		try (Workbook wb = WorkbookOpener.open(excelPayload, (!Objects.isNull(password) && !password.isEmpty()) ? password : null)) {
			//check document version
			String sheetVersion = getCellContent(wb.getSheet("Overview"), DocumentVerison_C);
			// The literal is the receiver, so a missing version cell gives false here and falls
			// through to the generic message, which then shows "null".
			if("1702".equalsIgnoreCase(sheetVersion) || "1704".equalsIgnoreCase(sheetVersion)) {
				// Excel templates 1702 / 1704 use the old fixed-column layout, which is rejected.
				errors.add("Excel template in the old fixed-column format (version " + sheetVersion
						+ ") is no longer supported. Please use the current TRSuite Excel template.");
				logger.warn("Excel template {} in the old fixed-column format is no longer supported: {}",
						sheetVersion, excelPayload.getPath());
				return null;
			} else {
				errors.add("Excel-File version " + sheetVersion + " not supported!");
				logger.debug("Detected unknown document version: {}", sheetVersion);
				return null;
			}
		} catch(Exception e){
			// Any exception from opening or reading the workbook is logged and added to the errors
			// with the file path.
			logger.error("Error reading xlsm file: {}", excelPayload.getPath(), e);
			errors.add("Unexpected Error occured in file: " + excelPayload.getPath() + "\n" + e);
		}
		return null;
	}

	/**
	 * A null, empty or isEmptyLookupResult-flagged value gives null with no error. A value that
	 * fromValue rejects is reported with cell and sheet, and null is returned.
	 */
	protected CrsMessageTypeIndicEnumType getMessageType(Sheet sheet, int[] cell, ArrayList<String> errors) {
		if(Objects.isNull(errors)) errors= new ArrayList<>();
		
		CrsMessageTypeIndicEnumType retVal=null;
		String value=null;
		try {
			value=getCellContent(sheet, cell);
			if(Objects.nonNull(value) && !value.isEmpty() && !isEmptyLookupResult(sheet, cell, value)) {
				retVal=CrsMessageTypeIndicEnumType.fromValue(value);
			}
		} catch(Exception e) {
			errors.add("CrsMessageTypeIndicEnumType \""+value+"\" not valid for "+cellConverterForLogging(cell)+" in sheet: "+sheet.getSheetName()+"\n");
			logger.error("CrsMessageTypeIndicEnumType: {} not valid for field: {} in sheet: {}",new Object[] {value, cellConverterForLogging(cell), sheet.getSheetName()});
		}
		return retVal;
	}

	/**
	 * Pairs the j-th identifier with the j-th issuer and the j-th type. Shorter issuer or type
	 * lists leave the remaining entries with null. Null or empty identifiers are skipped but still
	 * use their index, so ["", "X"] with two issuers gives one entry pairing "X" with the second
	 * issuer.
	 */
	protected List<OrganisationINType> generateOrganisationINList(List<String> inList, List<CountryCodeType> issuerList,	List<String> inTypeList, ArrayList<String> errors) {
		List<OrganisationINType> accTinList = new ArrayList<>(); 
		if(Objects.nonNull(inList)) {
		
			for(int j = 0; j< inList.size(); j++) { 
				String accTIN=inList.get(j); 
				CountryCodeType accTinIssuer=null; 
				String inType = null;
				if(Objects.nonNull(issuerList) && (issuerList.size())>j) { 
					accTinIssuer=issuerList.get(j); 
				}
				if(Objects.nonNull(inTypeList) && (inTypeList.size())>j) { 
					inType=inTypeList.get(j); 
				}
				if (accTIN!=null && accTIN.length()>0) { 
					OrganisationINType tinT = crsUtils.createOrganisationINType(accTIN, accTinIssuer, inType);
					accTinList.add(tinT); 
				} 
			}
		}
			return accTinList;
	} 
	
	
	
	/**
	 * Same index pairing as generateOrganisationINList, without an identifier type: skipped empty
	 * identifiers still consume their issuer.
	 */
	protected List<TINType> generateTinList(List<String> tinList, List<CountryCodeType> tinIssuerList, ArrayList<String> errors) {
		List<TINType> accTinList = new ArrayList<>(); 
		if(Objects.nonNull(tinList)) { 
			for(int j = 0; j< tinList.size(); j++) { 
				String accTIN=tinList.get(j); 
				CountryCodeType accTinIssuer=null; 
				if(Objects.nonNull(tinIssuerList) && (tinIssuerList.size())>j) { 
					accTinIssuer=tinIssuerList.get(j); 
				}
				if (accTIN!=null && accTIN.length()>0) { 
					TINType tinT = crsUtils.generateCrsTinType(accTIN, accTinIssuer); 
					accTinList.add(tinT); 
				} 
			}
		}
			return accTinList;
	}

	@Override
	public String getDocumentType() {
		return null;
	}

	/**
	 * Optional joint account marker (AC13): the number of joint account holders, a whole number
	 * between 1 and 200. A value that is not a whole number in that range is rejected (an error is
	 * added) and null is returned. Returns null when the cell is empty or not configured.
	 */
	@Nullable
	protected CorrectableAccountReportType.JointAccount getJointAccount(Workbook wb, ArrayList<String> errors, HashMap<String, ExcelConfigEntry> cellMap, int i, ObjectFactory oFac) {
		String jointAccount = cellMap.containsKey("AC13") ? getCellContent(cellMap.get("AC13"), i, wb) : null;
		if (Objects.isNull(jointAccount) || jointAccount.trim().isEmpty()) return null;

		try {
			// intValueExact turns "3", "3.0" or "3.00" into 3. It throws ArithmeticException for
			// "2.5" or values beyond int range, and the constructor throws NumberFormatException
			// for non-numeric text; both are caught below.
			int holders = new BigDecimal(jointAccount.trim()).intValueExact();
			if (holders < 1 || holders > 200) {
				// i is zero-based, so i = 11 is reported as "Row 12".
				errors.add("Row " + (i + 1) + ": number of joint account holders (AC13) must be between 1 and 200: " + holders);
				return null;
			}
			CorrectableAccountReportType.JointAccount jointAccountType = oFac.createCorrectableAccountReportTypeJointAccount();
			jointAccountType.setNumber(holders);
			return jointAccountType;
		} catch (ArithmeticException | NumberFormatException e) {
			errors.add("Row " + (i + 1) + ": not a whole number of joint account holders (AC13): " + jointAccount);
			return null;
		}
	}

	/** Builds a human-readable cell reference (e.g. "Sheet CRS, row 12, account type (AC14)") for error messages. */
	protected static String where(HashMap<String, ExcelConfigEntry> cellMap, String fieldId, int row, String label) {
		// A null map, an unknown field id or an empty sheet name drops the "Sheet ..., " prefix,
		// giving e.g. "row 12, account type (AC14)".
		ExcelConfigEntry entry = (Objects.isNull(cellMap)) ? null : cellMap.get(fieldId);
		String sheet = (Objects.isNull(entry)) ? null : entry.getSheet();
		return ((Objects.isNull(sheet) || sheet.isEmpty()) ? "" : "Sheet " + sheet + ", ") + "row " + (row + 1) + ", " + label + " (" + fieldId + ")";
	}

	/**
	 * Reads the Equity Interest Type from column AC10 and resolves it with an enum-aware lookup.
	 * A value that matches no code is reported in the errors with the cell reference.
	 */
	@Nullable
	protected EquityInterestTypeEnumType getEquityInterestTypeEnumType(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int i, List<String> errors) {
		String equityInterest = cellMap.containsKey("AC10") ? getCellContent(cellMap.get("AC10"), i, wb) : null;
		return EnumCodes.tryFromValue(EquityInterestTypeEnumType.class, equityInterest, where(cellMap, "AC10", i, "equity interest type"), errors);
	}

	/**
	 * Reads the account holder's Self-Certification from column AC11 with an enum-aware lookup.
	 * A value that matches no code is reported in the errors with the cell reference.
	 */
	@Nullable
	protected CrsSelfCertEnumType getCrsSelfCertEnumType(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int i, List<String> errors) {
		String selfCert = cellMap.containsKey("AC11") ? getCellContent(cellMap.get("AC11"), i, wb) : null;
		return EnumCodes.tryFromValue(CrsSelfCertEnumType.class, selfCert, where(cellMap, "AC11", i, "self-certification"), errors);
	}

	/**
	 * Reads the controlling person's Self-Certification from column CP33 with an enum-aware lookup.
	 * A value that matches no code is reported in the errors with the cell reference.
	 */
	@Nullable
	protected CrsSelfCertforCtrlgPersonTypeEnumType getCrsSelfCertforCtrlPersonEnumType(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int i, List<String> errors) {
		String selfCert = cellMap.containsKey("CP33") ? getCellContent(cellMap.get("CP33"), i, wb) : null;
		return EnumCodes.tryFromValue(CrsSelfCertforCtrlgPersonTypeEnumType.class, selfCert, where(cellMap, "CP33", i, "controlling person self-certification"), errors);
	}

	/**
	 * Reads the Due Diligence Procedure from column AC12 with an enum-aware lookup.
	 * A value that matches no code is reported in the errors with the cell reference.
	 */
	@Nullable
	protected OpeningDateEnumType getOpeningDateEnumType(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int i, List<String> errors) {
		String ddProcedure = cellMap.containsKey("AC12") ? getCellContent(cellMap.get("AC12"), i, wb) : null;
		return EnumCodes.tryFromValue(OpeningDateEnumType.class, ddProcedure, where(cellMap, "AC12", i, "due diligence procedure"), errors);
	}

	/**
	 * Reads the Account Type from column AC14 with an enum-aware lookup.
	 * A value that matches no code is reported in the errors with the cell reference.
	 */
	@Nullable
	protected CrsAccountTypeEnumType getCrsAccountTypeEnumType(Workbook wb, HashMap<String, ExcelConfigEntry> cellMap, int i, List<String> errors) {
		String accountType = cellMap.containsKey("AC14") ? getCellContent(cellMap.get("AC14"), i, wb) : null;
		return EnumCodes.tryFromValue(CrsAccountTypeEnumType.class, accountType, where(cellMap, "AC14", i, "account type"), errors);
	}

	protected CurrCodeType getCurrCodeType(Sheet sheet, int[] cell, List<String> errors) {
		CurrCodeType retVal=null;
		String value=null;
		try {
			value=getCellContent(sheet, cell);
			if(Objects.nonNull(value) && !value.isEmpty()) {
				// valueOf throws for any name that is not a constant; the catch turns that into an
				// error entry and null.
				retVal=CurrCodeType.valueOf(value.toUpperCase());
			}
		} catch(Exception e) {
			errors.add("Currency Code \""+value+"\" not valid for "+cellConverterForLogging(cell)+" in sheet: "+sheet.getSheetName()+"\n");
			logger.error("Currency Code: {} not valid for field: {} in sheet: {}", new Object[] {value, cellConverterForLogging(cell), sheet.getSheetName()});
		}
		return retVal;
	}

	protected CountryCodeType getCountryCodeType(Sheet sheet, int[] cell, List<String> errors) {
		CountryCodeType retVal=null;
		String value=null;
		try {
			value=getCellContent(sheet, cell);
			if(Objects.nonNull(value) && !value.isEmpty()) {
				// Trimmed and upper-cased first, so " de " is looked up as "DE". Unknown names
				// throw and are reported below.
				retVal=CountryCodeType.valueOf(value.trim().toUpperCase());
			}
		} catch(Exception e) {
			errors.add("Country Code \""+value+"\" not valid for "+cellConverterForLogging(cell)+" in sheet: "+sheet.getSheetName()+"\n");
			logger.error("Country Code: {} not valid for field: {} in sheet: {}",new Object[] {value, cellConverterForLogging(cell), sheet.getSheetName()});
		}
		return retVal;
	}
	
	protected List<CountryCodeType> getCountryCodeTypeList(Sheet sheet, int[] cell, List<String> errors){
		// Defaults keepPositions to false.
		return getCountryCodeTypeList(sheet, cell, errors, false);
	}
	
	protected List<CountryCodeType> getCountryCodeTypeList(Sheet sheet, int[] cell, List<String> errors, boolean keepPositions){
		return getCodeList(CountryCodeType.class, sheet, cell, errors, keepPositions);
	}

	@Override
	public CRSOECD importExcel(File excelPayload, int type, ArrayList<String> errors, String password, File excelConfigFile,
			String excelConfigSheet) {
		// A null list is replaced by a local one, so the caller does not see messages added for
		// it.
		if(Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		CRSOECD crsOECD = null;

		// Any type other than 4 returns null without adding an error.
		switch (type) {
			case 4:
				crsOECD = loadCrsOecdFile(excelPayload, errors, password);
				break;
			default:
				break;
		}

		return crsOECD;
	}

}
