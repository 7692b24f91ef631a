/*
 * Turns a filled-in FATCA workbook into a FATCAOECD JAXB object tree, and turns validation
 * notification XML into an Excel error report. On import, importExcel hands off to
 * loadFatcaOecdFile. It checks the template version on the Overview sheet, reads the fixed header
 * cells of Part_I_II, then walks the individuals, organisations and pool sheets row by row,
 * building every object through the shared fatca2Utils helper. Problems are collected as text in
 * the caller's errors list instead of being thrown. On export, four versioned entry points
 * unmarshal a notification with their own JAXB classes, map it into the private ErrorGroupFi and
 * ErrorGroupDetail holders, and pass those to one shared sheet writer.
 */
package ch.section11.tr.fatca2;

import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.AdditionalDataType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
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
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xlsm.BaseXLSMUtils;
import ch.section11.tr.xlsm.ExcelImporter;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.xls.WorkbookOpener;

import de.obleria.ideasy.notify.valid.v2_2.FATCARecordErrorDetailGrpType;
import de.obleria.ideasy.notify.valid.v2_2.FATCARecordErrorFIGrpType;
import de.obleria.ideasy.notify.valid.v2_2.FATCARecordErrorGrpType;
import de.obleria.ideasy.notify.valid.v2_2.FATCAValidFileNotificationType;
import de.obleria.ideasy.notify.valid.v2_2.FieldErrorGrpType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ExcelImporter for FATCAOECD; cell readers such as getCellContent, isRowEmpty,
 * getBigDecimal, getBoolean, createCell and cellConverterForLogging come from BaseXLSMUtils. Apart
 * from fatca2Utils no state is kept between calls, so messages travel only through the errors list
 * each method receives.
 */
public class FatcaXlsmUtils extends BaseXLSMUtils implements ExcelImporter<FATCAOECD> {

	private static final Logger logger = LoggerFactory.getLogger(FatcaXlsmUtils.class);
    /**
     * Header cells of sheet Part_I_II as {row, column} pairs, zero-based as Apache POI counts
     * them; all sit in column 3, the fourth spreadsheet column, so {1,3} is spreadsheet cell D2.
     * Moving a field in the template means changing only its pair here.
     */
    public static final int[] DocType_C = {1,3};
    public static final int[] MessageRef_C = {2,3};
    public static final int[] CorMessageRef_C = {3,3};
    public static final int[] Version_C = {4,3};
    public static final int[] TransmittingCountry_C = {5,3};
    public static final int[] ReceivingCountry_C = {6,3};
    public static final int[] ReportingPeriode_C = {7,3};
    public static final int[] FilerGIIN_C = {8,3};
    public static final int[] Contact_C = {9,3};
    /**
     * Reporting FI block; rows 10 to 13 of column 3 lie between Contact_C and FilerName_C and are
     * not read.
     */
    public static final int[] FilerName_C = {14,3};
    public static final int[] FilerResCountryCd_C = {15,3};
    public static final int[] FilerCity_C = {16,3};
    public static final int[] FilerDistrict_C = {17,3};
    public static final int[] FilerPOBox_C = {18,3};
    public static final int[] FilerStreet_C = {19,3};
    public static final int[] FilerBuildingID_C = {20,3};
    public static final int[] FilerSuiteID_C = {21,3};
    public static final int[] FilerFloorID_C = {22,3};
    public static final int[] FilerCountry_C = {23,3};
    public static final int[] FilerCountrySub_C = {24,3};
    public static final int[] FilerPostCode_C = {25,3};
    public static final int[] FilerAddressFree_C = {26,3};
    
    /**
     * FilerTIN_C is read through the four-argument getCellContent overload, unlike the other
     * header cells, and yields a TIN entry only when the result is non-empty.
     */
    public static final int[] FilerTIN_C = {27,3};
    public static final int[] FilerTINIssuer_C = {28,3};
    public static final int[] FilerDocRefID_C = {29,3};
    public static final int[] FilerCorrDocRefID_C = {30,3};
    public static final int[] FilerCategory_C = {31,3};
    
    /**
     * Sponsor block, laid out like the filer block from row 36 on; none of it is read unless
     * SponsorName_C holds text.
     */
    public static final int[] SponsorCategoryType_C = {36,3};
    public static final int[] SponsorName_C = {37,3};
    public static final int[] SponsorResCountryCd_C = {38,3};
    public static final int[] SponsorCity_C = {39,3};
    public static final int[] SponsorDistrict_C = {40,3};
    public static final int[] SponsorPOBox_C = {41,3};
    public static final int[] SponsorStreet_C = {42,3};
    public static final int[] SponsorBuildingID_C = {43,3};
    public static final int[] SponsorSuiteID_C = {44,3};
    public static final int[] SponsorFloorID_C = {45,3};
    public static final int[] SponsorCountry_C = {46,3};
    public static final int[] SponsorCountrySub_C = {47,3};
    public static final int[] SponsorPostCode_C = {48,3};
    public static final int[] SponsorAddressFree_C = {49,3};
    
    public static final int[] SponsorTIN_C = {50,3};
    public static final int[] SponsorTINIssuer_C = {51,3};
    public static final int[] SponsorDocRefID_C = {52,3};
    public static final int[] SponsorCorrDocRefID_C = {53,3};
    
    /**
     * Intermediary block from row 59, same layout as the sponsor but without a category cell; read
     * only when IntermediaryName_C holds text.
     */
    public static final int[] IntermediaryName_C = {59,3};
    public static final int[] IntermediaryResCountryCd_C = {60,3};
    public static final int[] IntermediaryCity_C = {61,3};
    public static final int[] IntermediaryDistrict_C = {62,3};
    public static final int[] IntermediaryPOBox_C = {63,3};
    public static final int[] IntermediaryStreet_C = {64,3};
    public static final int[] IntermediaryBuildingID_C = {65,3};
    public static final int[] IntermediarySuiteID_C = {66,3};
    public static final int[] IntermediaryFloorID_C = {67,3};
    public static final int[] IntermediaryCountry_C = {68,3};
    public static final int[] IntermediaryCountrySub_C = {69,3};
    public static final int[] IntermediaryPostCode_C = {70,3};
    public static final int[] IntermediaryAddressFree_C = {71,3};
    
    public static final int[] IntermediaryTIN_C = {72,3};
    public static final int[] IntermediaryTINIssuer_C = {73,3};
    public static final int[] IntermediaryDocRefID_C = {74,3};
    public static final int[] IntermediaryCorrDocRefID_C = {75,3};
    
    /**
     * First data row, zero-based, so index 5 is spreadsheet row 6; rows 0 to 4 of these sheets are
     * never read by the row loops.
     */
    public static final int I_START_ROW = 5;
    public static final int O_START_ROW = 5;
    public static final int P_START_ROW = 5;
    public static final int R_START_ROW = 5;
    
    /**
     * Zero-based column indexes in Individuals_List, so 0 is column A and I_CAR_DOC_REF_COL at 30
     * is column AE.
     */
    public static final int I_ACCOUNT_NUM_COL = 0;
    public static final int I_FIRST_NAME_NUM_COL = 1;
    public static final int I_MIDDLE_NAME_NUM_COL = 2;
    public static final int I_NAME_NUM_COL = 3;
    public static final int I_TIN_ISSUER_NUM_COL = 4;
    public static final int I_TIN_NUM_COL = 5;
    public static final int I_RESIDENCE_COUNTRY_CD_COL = 6;
    public static final int I_BIRTH_DATE_NUM_COL = 7;
    public static final int I_STREET_NUM_COL = 8;
    public static final int I_BUILDING_IDENTIFIER_COL = 9;
    public static final int I_SUITE_IDENTIFIER_COL = 10;
    public static final int I_FLOOR_IDENTIFIER_COL = 11;
    public static final int I_POBOX_NUM_COL = 12;
    public static final int I_POSTAL_CODE_NUM_COL = 13;
    public static final int I_DISTRICT_NUM_COL = 14;
    public static final int I_COUNTRY_SUB_NUM_COL = 15;
    public static final int I_ADDRESS_FREE_NUM_COL = 16;
    public static final int I_CITY_NUM_COL = 17;
    public static final int I_COUNTRY_CODE_NUM_COL = 18;
    public static final int I_ACCOUNT_BALANCE_NUM_COL = 19;
    public static final int I_ACCOUNT_BALANCE_CURR_NUM_COL = 20;
    public static final int I_FATCA_501_NUM_COL = 21;
    public static final int I_FATCA_502_NUM_COL = 22;
    public static final int I_FATCA_503_NUM_COL = 23;
    public static final int I_FATCA_504_NUM_COL = 24;
    public static final int I_DOC_REF_COL = 25;
    public static final int I_CORRECT_DOC_REF_COL = 26;
    public static final int I_ACCOUNT_CLOSED_COL = 27;
    public static final int I_CAR_GIIN_COL = 28;
    public static final int I_CAR_MESSAGE_REF_COL = 29;
    public static final int I_CAR_DOC_REF_COL = 30;
    
    /**
     * Zero-based column indexes of the account part of Organisations_List, 0 to 28; unlike the
     * individuals sheet it has a holder type column at 2.
     */
    public static final int O_ACCT_NUMBER_COL = 0;
    public static final int O_NAME_COL = 1;
    public static final int O_HOLDER_TYPE_COL = 2;
    public static final int O_TIN_ISSUER_NUM_COL = 3;
    public static final int O_TIN_NUM_COL = 4;
    public static final int O_RESIDENCE_COUNTRY_CD_COL = 5;
    public static final int O_STREET_NUM_COL = 6;
    public static final int O_BUILDING_IDENTIFIER_COL = 7;
    public static final int O_SUITE_IDENTIFIER_COL = 8;
    public static final int O_FLOOR_IDENTIFIER_COL = 9;
    public static final int O_POBOX_NUM_COL = 10;
    public static final int O_POSTAL_CODE_NUM_COL = 11;
    public static final int O_DISTRICT_NUM_COL = 12;
    public static final int O_COUNTRY_SUB_NUM_COL = 13;
    public static final int O_ADDRESS_FREE_NUM_COL = 14;
    public static final int O_CITY_NUM_COL = 15;
    public static final int O_COUNTRY_CODE_NUM_COL = 16;
    public static final int O_ACCOUNT_BALANCE_NUM_COL = 17;
    public static final int O_ACCOUNT_BALANCE_CURR_NUM_COL = 18;
    public static final int O_FATCA_501_NUM_COL = 19;
    public static final int O_FATCA_502_NUM_COL = 20;
    public static final int O_FATCA_503_NUM_COL = 21;
    public static final int O_FATCA_504_NUM_COL = 22;
    public static final int O_DOC_REF_COL = 23;
    public static final int O_CORRECT_DOC_REF_COL = 24;
    public static final int O_ACCOUNT_CLOSED_COL = 25;
    public static final int O_CAR_GIIN_COL = 26;
    public static final int O_CAR_MESSAGE_REF_COL = 27;
    public static final int O_CAR_DOC_REF_COL = 28;
    
    /**
     * Substantial owner columns 29 to 48 of the same Organisations_List rows, to the right of the
     * account columns; a row whose column 48 reads "yes" continues the owner list of the account
     * above it instead of starting a new account.
     */
    public static final int SUB_NAME_NUM_COL = 29;
    public static final int SUB_TYPE = 30;
    public static final int SUB_FIRST_NAME_NUM_COL = 31;
    public static final int SUB_MIDDLE_NAME_NUM_COL = 32;
    public static final int SUB_TIN_ISSUER_NUM_COL = 33;
    public static final int SUB_TIN_NUM_COL = 34;
    public static final int SUB_BIRTHDATE_NUM_COL = 35;
    public static final int SUB_RESIDENCE_COUNTRY_COL = 36;
    public static final int SUB_STREET_NUM_COL = 37;
    public static final int SUB_BUILDING_IDENTIFIER_COL = 38;
    public static final int SUB_SUITE_IDENTIFIER_COL = 39;
    public static final int SUB_FLOOR_IDENTIFIER_COL = 40;
    public static final int SUB_POBOX_NUM_COL = 41;
    public static final int SUB_POSTAL_CODE_NUM_COL = 42;
    public static final int SUB_DISTRICT_NUM_COL = 43;
    public static final int SUB_COUNTRY_SUB_NUM_COL = 44;
    public static final int SUB_ADDRESS_FREE_NUM_COL = 45;
    public static final int SUB_CITY_COL = 46;
    public static final int SUB_COUNTRY_CODE_NUM_COL = 47;
    public static final int SUB_PREV_LINE_COL = 48;

    /**
     * Pool_Report columns: report type, account count, balance, currency, DocRefId and corrected
     * DocRefId.
     */
    public static final int P_REPORT_TYPE = 0;    
    public static final int P_NO_OF_ACCOUNTS = 1;
    public static final int P_BALANCE = 2;
    public static final int P_CURRENCY = 3;
    public static final int P_DOC_REF = 4;
    public static final int P_COR_DOC_REF = 5;
    
    
    /**
     * Sheet names are looked up with Workbook.getSheet, so they must match the template's tab
     * names exactly.
     */
    public static final String SHEET_PART_I_II = "Part_I_II";
    public static final String INDIVIDUAL_LIST = "Individuals_List";
    public static final String ORGANISATIONS_LIST = "Organisations_List";
    public static final String REPORTING_ORGA_LIST = "CorrectableReportOrg_List";
    public static final String POOL_REPORT = "Pool_Report";    
    public static final String OVERVIEW_SHEET = "Overview";

    /**
     * Builder for every JAXB object this class creates; one instance per FatcaXlsmUtils, also
     * handed out by getUtils.
     */
    protected Fatca2Utils fatca2Utils = new Fatca2Utils();
    
    
    /**
     * @return the Fatca2Utils instance of this object
     */
    public Fatca2Utils getUtils() {
    	return fatca2Utils;
    }
    
    
    
    /**
     * Reads Pool_Report into one CorrectablePoolReportType per non-empty row. Every row gets the
     * header's document type and corrected MessageRefId; only its DocRefId and corrected DocRefId
     * come from the row itself. Rows whose report type is blank or invalid are dropped, yet the
     * currency, balance and count cells are still read first, so their errors are recorded too.
     */
    private List<CorrectablePoolReportType> getPoolAccountReport(Workbook wb, FatcaDocTypeIndicEnumType docType, String correctedMessageRefID, List<String> errors ) {
		
	    List<CorrectablePoolReportType> retList = new ArrayList<CorrectablePoolReportType>();
	    ObjectFactory oFac = new ObjectFactory();
	    
	    // No null check here: if the sheet is missing, getLastRowNum fails and loadFatcaOecdFile
	    // records the exception for the whole import.
	    Sheet sheetPool = wb.getSheet(POOL_REPORT);
	    
	    // getLastRowNum is the zero-based index of the last row POI holds, which is why the loop
	    // tests with <=.
	    int lastRow = sheetPool.getLastRowNum();
	    // Reset by any non-empty row, so blank rows inside the list do not end the read; with data
	    // in row 5 and blanks in rows 6 to 10, the loop stops and data in row 11 is never reached.
	    int emptyRows = 0;
	     
	    // stop reading after 5 consecutive empty rows
	    for(int i=P_START_ROW; i<=lastRow && emptyRows < 5; i++) {
	    	logger.debug("reading row: {} of sheet {}", i, POOL_REPORT);
	    	
	    	// skip empty rows
	    	if(isRowEmpty(sheetPool.getRow(i))) {
	    		logger.debug("skipped empty row");
	    		emptyRows++;
	    		continue;
	    	}
	    	
	    	// reset counter
	    	emptyRows = 0;
	    	
	    	DocSpecType docSpec = oFac.createDocSpecType();
			
			// Corrected DocRefId and corrected MessageRefId pass through convertZeroLengthToNull,
			// while DocRefId below is set exactly as read.
			docSpec.setCorrDocRefId(fatca2Utils.convertZeroLengthToNull(getCellContent(sheetPool, new int[] {i, P_COR_DOC_REF})));
			docSpec.setCorrMessageRefId(fatca2Utils.convertZeroLengthToNull(correctedMessageRefID));
			docSpec.setDocRefId(getCellContent(sheetPool, new int[] {i, P_DOC_REF}));
			docSpec.setDocTypeIndic(docType);
			
			// Parsed first because its result decides below whether the row becomes a report at
			// all.
			FatcaAcctPoolReportTypeEnumType reportType = getPoolReportType(sheetPool, new int[] {i, P_REPORT_TYPE}, errors);
			
			CurrCodeType currencyCode = getCurrCodeType(sheetPool, new int[] {i, P_CURRENCY}, errors);
				
			// The balance takes its currency from the same row; an invalid currency cell leaves
			// the currency null but the balance is still built.
			MonAmntType poolBalance = oFac.createMonAmntType();
			poolBalance.setCurrCode(currencyCode);
			
			BigDecimal accBal = getBigDecimal(sheetPool, new int[] {i, P_BALANCE}, errors);
			
			poolBalance.setValue(accBal);
			
			BigInteger accountCount = getBigInteger(sheetPool, new int[] {i, P_NO_OF_ACCOUNTS}, errors);
			
			// A null type comes from an empty or invalid cell; only the invalid case was reported,
			// in getPoolReportType, so an empty type drops the row silently.
			if(Objects.nonNull(reportType)) {
				CorrectablePoolReportType poolReport = fatca2Utils.generateCorrectablePoolReportType(reportType, poolBalance, docSpec, accountCount, errors);
				
				retList.add(poolReport);
			}
	    }	   
		return retList;
	}

    
	/**
	 * Builds one CorrectableAccountReportType per account row of Organisations_List. The index
	 * advances by subOwnerOffset rather than by one, so rows consumed as extra substantial owners
	 * are not read again as accounts. Example: an account at row 5 with "yes" in column 48 of rows
	 * 6 and 7 gathers three owner rows, subOwnerOffset ends at 3, and the next account is read at
	 * row 8.
	 */
	private List<CorrectableAccountReportType> getOrganisationsCorrectableAccountReportType(Workbook wb, FatcaDocTypeIndicEnumType docType, String correctedMessageRefID, List<String> errors ) {
		
	    List<CorrectableAccountReportType> retList = new ArrayList<CorrectableAccountReportType>();
	    ObjectFactory oFac = new ObjectFactory();
	    
	    final Sheet sheetOrg = wb.getSheet(ORGANISATIONS_LIST);
	    
	    int lastRow = sheetOrg.getLastRowNum();
	    int emptyRows = 0;
	    // Assigned at the start of every pass, before the for-update reads it, so an empty row
	    // that hits continue advances by exactly one.
	    int subOwnerOffset;
	     
	    // rows holding additional substantial owners are consumed together with their account row
	    for(int i=O_START_ROW; i<=lastRow && emptyRows < 5; i += subOwnerOffset) {
	    	logger.debug("reading row: {} of sheet {}", i, ORGANISATIONS_LIST);
	    	subOwnerOffset = 1;
	    	
	    	// skip empty rows
	    	if(isRowEmpty(sheetOrg.getRow(i))) {
	    		logger.debug("skipped empty row");
	    		emptyRows++;
	    		continue;
	    	}
	    	
	    	// reset counter
            emptyRows = 0;      

			// Holder type is parsed by exact constant name with valueOf; an empty cell fails too
			// and is reported, leaving the holder type null while the rest of the row is still
			// built.
			AccountHolderType accountHolderT = oFac.createAccountHolderType();
			FatcaAcctHolderTypeEnumType accHolderType = null;

			String value = null;

			try {
				value = getCellContent(sheetOrg, new int[] { i, O_HOLDER_TYPE_COL });
				accHolderType = FatcaAcctHolderTypeEnumType.valueOf(value);
			} catch (Exception e) {
				logger.error("error parsing account holder type: {}", value, e);
				errors.add("Account Holder Type \"" + value + "\" not valid in " + cellConverterForLogging(new int[] { i, O_HOLDER_TYPE_COL }) + " in sheet " + ORGANISATIONS_LIST + "\n");
			}
			
			String accountNumber = getCellContent(sheetOrg, new int[] { i, O_ACCT_NUMBER_COL });
			String accName = getCellContent(sheetOrg, new int[] { i, O_NAME_COL });
			String accFreeAddress = getCellContent(sheetOrg, new int[] { i, O_ADDRESS_FREE_NUM_COL });
			String accStreet = getCellContent(sheetOrg, new int[] { i, O_STREET_NUM_COL });
			String accPoBox = getCellContent(sheetOrg, new int[] { i, O_POBOX_NUM_COL });
			String accPostCode = getCellContent(sheetOrg, new int[] { i, O_POSTAL_CODE_NUM_COL });
			String accBuildingIdentifier = getCellContent(sheetOrg, new int[] { i, O_BUILDING_IDENTIFIER_COL });
			String accSuiteIdentifier = getCellContent(sheetOrg, new int[] { i, O_SUITE_IDENTIFIER_COL });
			String accFloorIdentifier = getCellContent(sheetOrg, new int[] { i, O_FLOOR_IDENTIFIER_COL });
			String accCountrySubentity = getCellContent(sheetOrg, new int[] { i, O_COUNTRY_SUB_NUM_COL });
			String accCity = getCellContent(sheetOrg, new int[] { i, O_CITY_NUM_COL });
			String accDistrictName = getCellContent(sheetOrg, new int[] { i, O_DISTRICT_NUM_COL });
			AddressFixType accFixAddress = fatca2Utils.generateFixAddressType(accStreet, accPoBox, accPostCode, accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity, accDistrictName);
			// Address country (column 16) and residence country (column 5) are separate cells,
			// each parsed and reported on its own.
			CountryCodeType accAddressCountryCd = getCountryCodeType(sheetOrg, new int[] {i, O_COUNTRY_CODE_NUM_COL}, errors);
			List<TINType> accTinList = new ArrayList<TINType>();
																		
			// A TIN entry is created only when this read is non-empty; the issuer is read in any
			// case and may be empty.
			String accTIN =  getCellContent(sheetOrg, new int[]{i, O_TIN_NUM_COL}, true, 1);
			String accTinIssuer = getCellContent(sheetOrg, new int[]{i, O_TIN_ISSUER_NUM_COL});
																							
			if(accTIN != null && accTIN.length()>0){
				TINType tinT = fatca2Utils.createTINType(accTIN, accTinIssuer);
				
				accTinList.add(tinT);
			}
			
			CountryCodeType orgResCountryCode = getCountryCodeType(sheetOrg, new int[] {i, O_RESIDENCE_COUNTRY_CD_COL}, errors);												
				
			
			OrganisationPartyType organisationPartyT = fatca2Utils.generateOrganisationPartyType(accName, accAddressCountryCd, accFreeAddress, accFixAddress, accTinList, orgResCountryCode);
			
			accountHolderT.setOrganisation(organisationPartyT);
			accountHolderT.setAcctHolderType(accHolderType);			
			
			// One currency cell serves the balance and all four payment types, so an invalid
			// currency leaves every one of them without a currency.
			CurrCodeType currencyCode = getCurrCodeType(sheetOrg, new int[] {i, O_ACCOUNT_BALANCE_CURR_NUM_COL}, errors);
				
			MonAmntType accountBalance = oFac.createMonAmntType();
			accountBalance.setCurrCode(currencyCode);
			
			BigDecimal accBal = getBigDecimal(sheetOrg, new int[] {i, O_ACCOUNT_BALANCE_NUM_COL}, errors);
			
			accountBalance.setValue(accBal);
			
			Collection<PaymentType> paymentsList = new ArrayList<PaymentType>();
			
			// Each payment column yields a PaymentType only when getBigDecimal returns a value,
			// and the payment code comes from the column, not the cell; amounts only in columns 19
			// and 21 give two payments, FATCA_501 then FATCA_503.
			BigDecimal amount501 = getBigDecimal(sheetOrg, new int[] {i, O_FATCA_501_NUM_COL}, errors);			
			if(Objects.nonNull(amount501)) {				
				PaymentType pay501 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_501, amount501, currencyCode);
				paymentsList.add(pay501);
			}
			
			BigDecimal amount502 = getBigDecimal(sheetOrg, new int[] {i, O_FATCA_502_NUM_COL}, errors);			
			if(Objects.nonNull(amount502)) {			
				PaymentType pay502 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_502, amount502, currencyCode);
				paymentsList.add(pay502);
			}
			
			BigDecimal amount503 = getBigDecimal(sheetOrg, new int[] {i, O_FATCA_503_NUM_COL}, errors);			
			if(Objects.nonNull(amount503)) {				
				PaymentType pay503 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_503, amount503, currencyCode);
				paymentsList.add(pay503);
			}
			
			BigDecimal amount504 = getBigDecimal(sheetOrg, new int[] {i, O_FATCA_504_NUM_COL}, errors);			
			if(Objects.nonNull(amount504)) {				
				PaymentType pay504 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_504, amount504, currencyCode);
				paymentsList.add(pay504);
			}
			
			List<SubstantialOwnerType> substantialOwnerList = new ArrayList<SubstantialOwnerType>();
			
			// The account row itself may hold the first owner; if its four key owner cells are
			// blank, the result is null and nothing is added.
			SubstantialOwnerType subOwner = getSubstantialOwnerType(sheetOrg, i , errors, accountNumber);
			
			if(Objects.nonNull(subOwner)){								
				substantialOwnerList.add(subOwner);
			}
			
			// check if there is an additional substantial owner, otherwise go to next
			while(hasAdditionalSubOwner(sheetOrg, i + subOwnerOffset )) {
				subOwner = getSubstantialOwnerType(sheetOrg, i + subOwnerOffset , errors, accountNumber);
				if(Objects.nonNull(subOwner)) {
					substantialOwnerList.add(subOwner);					
				}
				subOwnerOffset++;				
			}
			
			// DocSpec is built as for pool rows: corrected refs through convertZeroLengthToNull,
			// DocRefId as read, document type and corrected MessageRefId from the header.
			DocSpecType docSpec = oFac.createDocSpecType();
			
			docSpec.setCorrDocRefId(fatca2Utils.convertZeroLengthToNull(getCellContent(sheetOrg, new int[] {i, O_CORRECT_DOC_REF_COL})));
			docSpec.setCorrMessageRefId(fatca2Utils.convertZeroLengthToNull(correctedMessageRefID));
			docSpec.setDocRefId(getCellContent(sheetOrg, new int[] {i, O_DOC_REF_COL}));
			docSpec.setDocTypeIndic(docType);
			
			// The three CAR columns give a CARRefType only when at least one of them holds text.
			CARRefType carRefType = getCARRefType(sheetOrg, new int[] {i, O_CAR_GIIN_COL}, new int[] {i, O_CAR_MESSAGE_REF_COL}, new int[] {i, O_CAR_DOC_REF_COL}, errors);
			
			Boolean isClosed = getBoolean(sheetOrg, new int[] {i, O_ACCOUNT_CLOSED_COL}, errors);
			
			AdditionalDataType additionalData = null;  // not read from the excel file
			
			// The account number is wrapped exactly as read; the same text appears in owner error
			// messages for this account.
			FIAccountNumberType fiAccountNumber = oFac.createFIAccountNumberType();
			fiAccountNumber.setValue(accountNumber);
			
			CorrectableAccountReportType accountReport = fatca2Utils.generateCorrectableAccountReportType(fiAccountNumber, accountHolderT, accountBalance, paymentsList, substantialOwnerList, 
									carRefType, isClosed, additionalData, docSpec);
			
			retList.add(accountReport);
			
			
	    }	   
		return retList;
	}
	
	
	
	/**
	 * True only when column 48 of row i reads "yes" in any letter case, such as "Yes" or "YES";
	 * "y", "true" or an empty cell give false, and equalsIgnoreCase also gives false for null.
	 */
	private boolean hasAdditionalSubOwner(Sheet sheetOrg, int i ) {
		
		String addi = getCellContent(sheetOrg, new int[]{i, SUB_PREV_LINE_COL});
		
		return "yes".equalsIgnoreCase(addi);
	}
	
	
	/**
	 * Reads one substantial owner from row i, with three outcomes. All of last name, owner type
	 * and either city or free address filled gives a SubstantialOwnerType. Some but not all of
	 * those four cells filled gives null and an error naming the account number. All four blank
	 * gives null silently. Example: last name and city without a type gives the error. Other owner
	 * columns such as first name or TIN never decide between these cases.
	 */
	private SubstantialOwnerType getSubstantialOwnerType(Sheet sheetOrg, int i, List<String> errors, String accountNumber) {
		
		SubstantialOwnerType substantialOwner = null;
		
		// check if substantial type and name is given 
		String subLastName = getCellContent(sheetOrg, new int[]{i, SUB_NAME_NUM_COL});		
		String subCity = getCellContent(sheetOrg, new int[]{i, SUB_CITY_COL});
		String subFreeAddress = getCellContent(sheetOrg, new int[]{i, SUB_ADDRESS_FREE_NUM_COL});
		String subType = getCellContent(sheetOrg, new int[]{i, SUB_TYPE});
		
		// process only as substantial owner, if all data is given		
		if((Objects.nonNull(subLastName)&& !subLastName.isEmpty())  
				&& (Objects.nonNull(subType)&& !subType.isEmpty()) 
				&& ((Objects.nonNull(subCity) && !subCity.isEmpty()) || (Objects.nonNull(subFreeAddress) && !subFreeAddress.isEmpty()))) {
		
			String subFirstName = getCellContent(sheetOrg, new int[]{i, SUB_FIRST_NAME_NUM_COL});
			String subMiddleName = getCellContent(sheetOrg, new int[]{i, SUB_MIDDLE_NAME_NUM_COL});
			
			// An empty birth date leaves birth info null. Other text is converted by
			// XMLUtils.convertToYear with the yyyy-MM-dd pattern, and a null result records an
			// error. Any exception while reading or converting records the same message and is
			// logged.
			PersonPartyType.BirthInfo subBirthInfo = null;
			String bInfo= null;
			try {
				bInfo = getCellContent(sheetOrg, new int[]{i, SUB_BIRTHDATE_NUM_COL});
				
				if(!bInfo.isEmpty()) {
					// SimpleDateFormat is not thread-safe, and a local instance is never shared
					// between calls.
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					
					XMLGregorianCalendar birthDate = XMLUtils.convertToYear(bInfo, df, true);						
					
					if (Objects.isNull(birthDate)) {
						errors.add("Error parsing substantial owner birth Date (yyyy-mm-dd): \"" + bInfo + "\" in row " + i + " of sheet " + ORGANISATIONS_LIST + "\n");
					}
					subBirthInfo = fatca2Utils.createBirthInfo(birthDate);
				}
			} catch (Exception e) {
				errors.add("Error parsing substantial owner birth Date (yyyy-mm-dd): \"" + bInfo + "\" in row " + i + " of sheet " + ORGANISATIONS_LIST + "\n");
				logger.error("Error parsing substantial owner  birth Date: \"{}\" in row {} of sheet {}", bInfo, i, ORGANISATIONS_LIST, e);
			}
			
			CountryCodeType subAccAddressCountryCd = getCountryCodeType(sheetOrg, new int[] {i, SUB_COUNTRY_CODE_NUM_COL}, errors);
			String subStreet = getCellContent(sheetOrg, new int[]{i, SUB_STREET_NUM_COL});
			String subPoBox = getCellContent(sheetOrg, new int[]{i, SUB_POBOX_NUM_COL});
			String subPostCode = getCellContent(sheetOrg, new int[]{i, SUB_POSTAL_CODE_NUM_COL});
			String subBuildingIdentifier = getCellContent(sheetOrg, new int[]{i, SUB_BUILDING_IDENTIFIER_COL});
			String subSuiteIdentifier = getCellContent(sheetOrg, new int[]{i, SUB_SUITE_IDENTIFIER_COL});
			String subFloorIdentifier = getCellContent(sheetOrg, new int[]{i, SUB_FLOOR_IDENTIFIER_COL});
			String subCountrySubentity = getCellContent(sheetOrg, new int[]{i, SUB_COUNTRY_SUB_NUM_COL});
			String subDistrictName = getCellContent(sheetOrg, new int[]{i, SUB_DISTRICT_NUM_COL});
			// subCity, read earlier for the completeness check, is reused here for the fixed
			// address.
			AddressFixType subFixAddress = fatca2Utils.generateFixAddressType(subStreet, subPoBox, subPostCode, subBuildingIdentifier, subSuiteIdentifier, subFloorIdentifier, subCountrySubentity, subCity, subDistrictName);
			List<TINType> subTinList = new ArrayList<TINType>();
			
			String subTIN = getCellContent(sheetOrg, new int[]{i, SUB_TIN_NUM_COL}, true, 1);
			String subTinIssuer = getCellContent(sheetOrg, new int[]{i, SUB_TIN_ISSUER_NUM_COL});
															
			if (subTIN != null && subTIN.length() > 0) {
				TINType tinT = fatca2Utils.createTINType(subTIN, subTinIssuer);
				
				subTinList.add(tinT);
			}
			
			CountryCodeType subResCountryCode = getCountryCodeType(sheetOrg, new int[] {i, SUB_RESIDENCE_COUNTRY_COL}, errors);	
			
			// The owner type goes on as raw cell text; turning it into the schema value happens
			// inside Fatca2Utils.
			substantialOwner = fatca2Utils.generteSubstantialOwnerType(subFirstName, subMiddleName, subLastName, subBirthInfo, subAccAddressCountryCd, subFreeAddress, subFixAddress, subTinList,
																			subResCountryCode, subType, null);
			
		} else if ((Objects.nonNull(subLastName) && !subLastName.isEmpty()) 	// some information given
					|| (Objects.nonNull(subType) && !subType.isEmpty())
					|| (Objects.nonNull(subCity) && !subCity.isEmpty())
					|| (Objects.nonNull(subFreeAddress) && !subFreeAddress.isEmpty())) {
			
			errors.add("Substantial Owner contains data, but not all mandatory fields, entry not loaded from row " + i
					+ " of sheet " + ORGANISATIONS_LIST + " for account-number: " + accountNumber + "\n");			
		}				
		return substantialOwner;
	}
	
	/**
	 * Reads Individuals_List with the same empty-row rule as the pool sheet, building a person as
	 * holder instead of an organisation. Birth date, TIN, address, balance, payments, DocSpec and
	 * CAR reference are handled as on the organisations sheet. No substantial owners are read, so
	 * each non-empty row is exactly one account.
	 */
	private List<CorrectableAccountReportType> getIndividualsCorrectableAccountReportType(Workbook wb, FatcaDocTypeIndicEnumType docType, String correctedMessageRefID, List<String> errors ) {
		
	    List<CorrectableAccountReportType> retList = new ArrayList<CorrectableAccountReportType>();
	    ObjectFactory oFac = new ObjectFactory();
	    
	    Sheet sheetInd = wb.getSheet(INDIVIDUAL_LIST);
	    
	    int lastRow = sheetInd.getLastRowNum();
	    int emptyRows = 0;
	     
	    // stop reading after 5 consecutive empty rows
	    for(int i=I_START_ROW; i<=lastRow && emptyRows < 5; i++) {
	    	logger.debug("reading row: {} of sheet {}", i, INDIVIDUAL_LIST);
	    	
	    	// skip empty rows
	    	if(isRowEmpty(sheetInd.getRow(i))) {
	    		logger.debug("skipped empty row");
	    		emptyRows++;
	    		continue;
	    	}
	    	
	    	//reset counter
            emptyRows = 0;      
	    	
			AccountHolderType accountHolderT = oFac.createAccountHolderType();
			FatcaAcctHolderTypeEnumType accHolderType = null;
			
			String accountNumber = getCellContent(sheetInd, new int[] {i, I_ACCOUNT_NUM_COL});

			String accFirstName = getCellContent(sheetInd, new int[] {i, I_FIRST_NAME_NUM_COL});
			String accMiddleName = getCellContent(sheetInd, new int[] {i, I_MIDDLE_NAME_NUM_COL});
			String accLastName = getCellContent(sheetInd, new int[] {i, I_NAME_NUM_COL});

			PersonPartyType.BirthInfo birthInfo = null;

			String bInfo = null;
			
			try {
				bInfo = getCellContent(sheetInd, new int[] {i, I_BIRTH_DATE_NUM_COL});
				
				// Same birth-date rule as for substantial owners: an empty cell means no birth
				// info, and other text must fit yyyy-MM-dd.
				if(!bInfo.isEmpty()) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					
					XMLGregorianCalendar birthDate = XMLUtils.convertToYear(bInfo, df, true);						
					
					if (Objects.isNull(birthDate)) {
						errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + bInfo + "\" in row " + i + " of sheet " + INDIVIDUAL_LIST + "\n");
					}
					birthInfo = fatca2Utils.createBirthInfo(birthDate);
				}
			} catch (Exception e) {
				errors.add("Error parsing birth Date (yyyy-mm-dd): \"" + bInfo + "\" in row " + i + " of sheet " + INDIVIDUAL_LIST + "\n");
				logger.error("Error parsing birth Date: \"{}\" in row {} of sheet {}", bInfo, i, INDIVIDUAL_LIST, e);
			}

			CountryCodeType accAddressCountryCd = getCountryCodeType(sheetInd, new int[] {i, I_COUNTRY_CODE_NUM_COL}, errors);
			
			String accFreeAddress = getCellContent(sheetInd, new int[] {i, I_ADDRESS_FREE_NUM_COL});
			String accStreet = getCellContent(sheetInd, new int[] {i, I_STREET_NUM_COL});
			String accPoBox = getCellContent(sheetInd, new int[] {i, I_POBOX_NUM_COL});
			String accPostCode = getCellContent(sheetInd, new int[] {i, I_POSTAL_CODE_NUM_COL});
			String accBuildingIdentifier = getCellContent(sheetInd, new int[] {i, I_BUILDING_IDENTIFIER_COL});
			String accSuiteIdentifier = getCellContent(sheetInd, new int[] {i, I_SUITE_IDENTIFIER_COL});
			String accFloorIdentifier = getCellContent(sheetInd, new int[] {i, I_FLOOR_IDENTIFIER_COL});
			String accCountrySubentity = getCellContent(sheetInd, new int[] {i, I_COUNTRY_SUB_NUM_COL});
			String accCity = getCellContent(sheetInd, new int[] {i, I_CITY_NUM_COL});
			String accDistrictName = getCellContent(sheetInd, new int[] {i, I_DISTRICT_NUM_COL});
			AddressFixType accFixAddress = fatca2Utils.generateFixAddressType(accStreet, accPoBox, accPostCode, accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity, accDistrictName);
			
			List<TINType> accTinList = new ArrayList<TINType>();
																		
			String accTIN =  getCellContent(sheetInd, new int[] {i, I_TIN_NUM_COL}, true, 1);
			String accTinIssuer = getCellContent(sheetInd, new int[] {i, I_TIN_ISSUER_NUM_COL});
																							
			if (accTIN != null && accTIN.length() > 0) {
				TINType tinT = fatca2Utils.createTINType(accTIN, accTinIssuer);
				
				accTinList.add(tinT);
			}
			
			CountryCodeType resCountryCode = getCountryCodeType(sheetInd, new int[] {i, I_RESIDENCE_COUNTRY_CD_COL}, errors);
			
			// Nationalities are not read from the sheet; null is passed on.
			List<CountryCodeType> nationalityList = null;

			PersonPartyType personPartyT = fatca2Utils.genertePersonPartyType(accFirstName, accMiddleName, accLastName, birthInfo, accAddressCountryCd, accFreeAddress, accFixAddress, accTinList,
					resCountryCode, nationalityList, null);

			accountHolderT.setIndividual(personPartyT);
			accountHolderT.setAcctHolderType(accHolderType);
			
			CurrCodeType currencyCode = getCurrCodeType(sheetInd, new int[] {i, I_ACCOUNT_BALANCE_CURR_NUM_COL}, errors);
			
			MonAmntType accountBalance = oFac.createMonAmntType();
			accountBalance.setCurrCode(currencyCode);

			BigDecimal accBal = getBigDecimal(sheetInd, new int[] {i, I_ACCOUNT_BALANCE_NUM_COL}, errors);

			accountBalance.setValue(accBal);
			
			Collection<PaymentType> paymentsList = new ArrayList<PaymentType>();

			BigDecimal amount501 = getBigDecimal(sheetInd, new int[] {i, I_FATCA_501_NUM_COL}, errors);
			if (Objects.nonNull(amount501)) {
				PaymentType pay501 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_501, amount501, currencyCode);
				paymentsList.add(pay501);
			}

			BigDecimal amount502 = getBigDecimal(sheetInd, new int[] {i, I_FATCA_502_NUM_COL}, errors);
			if (Objects.nonNull(amount502)) {
				PaymentType pay502 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_502, amount502, currencyCode);
				paymentsList.add(pay502);
			}

			BigDecimal amount503 = getBigDecimal(sheetInd, new int[] {i, I_FATCA_503_NUM_COL}, errors);
			if (Objects.nonNull(amount503)) {
				PaymentType pay503 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_503, amount503, currencyCode);
				paymentsList.add(pay503);
			}

			BigDecimal amount504 = getBigDecimal(sheetInd, new int[] {i, I_FATCA_504_NUM_COL}, errors);
			if (Objects.nonNull(amount504)) {
				PaymentType pay504 = fatca2Utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_504, amount504, currencyCode);
				paymentsList.add(pay504);
			}
			
			DocSpecType docSpec = oFac.createDocSpecType();
			
			docSpec.setCorrDocRefId(fatca2Utils.convertZeroLengthToNull(getCellContent(sheetInd, new int[] {i, I_CORRECT_DOC_REF_COL})));
			docSpec.setCorrMessageRefId(fatca2Utils.convertZeroLengthToNull(correctedMessageRefID));
			docSpec.setDocRefId(getCellContent(sheetInd, new int[] {i, I_DOC_REF_COL}));
			docSpec.setDocTypeIndic(docType);
			
			// Substantial Owners are not included in Individuals Excel-Sheet
			Collection<SubstantialOwnerType> substantialOwnerList = Collections.emptyList();
			
			CARRefType carRefType = getCARRefType(sheetInd, new int[] {i, I_CAR_GIIN_COL}, new int[] {i, I_CAR_MESSAGE_REF_COL}, new int[] {i, I_CAR_DOC_REF_COL}, errors);
			
			Boolean isClosed = getBoolean(sheetInd, new int[] {i, I_ACCOUNT_CLOSED_COL}, errors);
			
			AdditionalDataType additionalData = null;  // not read from the excel file
			
			FIAccountNumberType fiAccountNumber = oFac.createFIAccountNumberType();
			fiAccountNumber.setValue(accountNumber);
			
			CorrectableAccountReportType accountReport = fatca2Utils.generateCorrectableAccountReportType(fiAccountNumber, accountHolderT,
									accountBalance, paymentsList, substantialOwnerList, carRefType, isClosed, additionalData, docSpec);
			
			retList.add(accountReport);
	    }
		return retList;
	}
	
	
	/**
	 * Reads a notification in the 2.2 schema and writes its record errors to outputFile. Returns
	 * false when the XML cannot be read, the file cannot be written, or a detail lacks a report
	 * type code or an action group. Returns true otherwise, including when either file is null.
	 */
	public boolean writeFATCAErrorGroup_v2_2(File xmlFile, File outputFile) {
		return writeFATCAErrorGroup(xmlFile, outputFile, "de.obleria.ideasy.notify.valid.v2_2", "2.2", value -> {
			// value is the content of the unmarshalled root JAXBElement, created by the JAXB
			// context for the 2.2 package.
			final FATCAValidFileNotificationType val = (FATCAValidFileNotificationType) value;
			final FATCARecordErrorGrpType errorGRP = val.getFATCARecordErrorGrp();
			// With no record error group the writer adds no rows, but outputFile still receives a
			// workbook with an empty "report errors" sheet.
			if (errorGRP == null) {
				return null;
			}
			final List<ErrorGroupFi> fis = new ArrayList<>();
			for (final FATCARecordErrorFIGrpType fi : errorGRP.getFATCARecordErrorFIGrp()) {
				final ErrorGroupFi f = new ErrorGroupFi(fi.getReportingFIGIIN(), fi.getReportingFINm());
				for (final FATCARecordErrorDetailGrpType d : fi
						.getFATCARecordErrorDetailGrp()) {
					// The report type is kept as the enum's XML value() string; a null code
					// reaches the ErrorGroupDetail constructor as null and aborts the whole export
					// with InvalidErrorGroupException.
					ErrorGroupDetail e = new ErrorGroupDetail(
							Objects.isNull(d.getFATCAReportTypeCd()) ? null : d.getFATCAReportTypeCd().value(),
							d.getDocRefId(), d.getRecordLevelErrorCd());
					// Each field error is kept as a two-element array {field name, error text},
					// which the writer places in columns 3 and 4.
					for (final FieldErrorGrpType fe : d.getFieldErrorGrp()) {
						e.fieldErrors.add(new String[] { fe.getFieldNm(), fe.getFieldErrorTxt() });
					}
					// A missing ActionRequestedGrp also aborts the export, even if earlier details
					// were complete; no file is written then, because the writer opens outputFile
					// only after the reader has returned.
					if (Objects.isNull(d.getActionRequestedGrp())) {
						throw ErrorGroupDetail.missingAction(d.getDocRefId());
					}
					e.setAction(d.getActionRequestedGrp().getActionRequestedTxt(),
							d.getActionRequestedGrp().getActionRequestedDueDateTxt());
					f.details.add(e);
				}
				fis.add(f);
			}
			return fis;
		});
	}

	
	/**
	 * Same mapping as the 2.2 variant, against the 2.5 notification classes; classes in different
	 * packages are distinct types, so each version needs its own lambda even though the code is
	 * alike.
	 */
	public boolean writeFATCAErrorGroup_v2_5(File xmlFile, File outputFile) {
		return writeFATCAErrorGroup(xmlFile, outputFile, "ch.section11.tr.notify.valid.v2_5", "2.5", value -> {
			final ch.section11.tr.notify.valid.v2_5.FATCAValidFileNotificationType val = (ch.section11.tr.notify.valid.v2_5.FATCAValidFileNotificationType) value;
			final ch.section11.tr.notify.valid.v2_5.FATCARecordErrorGrpType errorGRP = val.getFATCARecordErrorGrp();
			if (errorGRP == null) {
				return null;
			}
			final List<ErrorGroupFi> fis = new ArrayList<>();
			for (final ch.section11.tr.notify.valid.v2_5.FATCARecordErrorFIGrpType fi : errorGRP.getFATCARecordErrorFIGrp()) {
				final ErrorGroupFi f = new ErrorGroupFi(fi.getReportingFIGIIN(), fi.getReportingFINm());
				for (final ch.section11.tr.notify.valid.v2_5.FATCARecordErrorDetailGrpType d : fi
						.getFATCARecordErrorDetailGrp()) {
					ErrorGroupDetail e = new ErrorGroupDetail(
							Objects.isNull(d.getFATCAReportTypeCd()) ? null : d.getFATCAReportTypeCd().value(),
							d.getDocRefId(), d.getRecordLevelErrorCd());
					for (final ch.section11.tr.notify.valid.v2_5.FieldErrorGrpType fe : d.getFieldErrorGrp()) {
						e.fieldErrors.add(new String[] { fe.getFieldNm(), fe.getFieldErrorTxt() });
					}
					if (Objects.isNull(d.getActionRequestedGrp())) {
						throw ErrorGroupDetail.missingAction(d.getDocRefId());
					}
					e.setAction(d.getActionRequestedGrp().getActionRequestedTxt(),
							d.getActionRequestedGrp().getActionRequestedDueDateTxt());
					f.details.add(e);
				}
				fis.add(f);
			}
			return fis;
		});
	}

	
	/**
	 * Same mapping as the 2.2 variant, against the 2.4 notification classes.
	 */
	public boolean writeFATCAErrorGroup_v2_4(File xmlFile, File outputFile) {
		return writeFATCAErrorGroup(xmlFile, outputFile, "ch.section11.tr.notify.valid.v2_4", "2.4", value -> {
			final ch.section11.tr.notify.valid.v2_4.FATCAValidFileNotificationType val = (ch.section11.tr.notify.valid.v2_4.FATCAValidFileNotificationType) value;
			final ch.section11.tr.notify.valid.v2_4.FATCARecordErrorGrpType errorGRP = val.getFATCARecordErrorGrp();
			if (errorGRP == null) {
				return null;
			}
			final List<ErrorGroupFi> fis = new ArrayList<>();
			for (final ch.section11.tr.notify.valid.v2_4.FATCARecordErrorFIGrpType fi : errorGRP.getFATCARecordErrorFIGrp()) {
				final ErrorGroupFi f = new ErrorGroupFi(fi.getReportingFIGIIN(), fi.getReportingFINm());
				for (final ch.section11.tr.notify.valid.v2_4.FATCARecordErrorDetailGrpType d : fi
						.getFATCARecordErrorDetailGrp()) {
					ErrorGroupDetail e = new ErrorGroupDetail(
							Objects.isNull(d.getFATCAReportTypeCd()) ? null : d.getFATCAReportTypeCd().value(),
							d.getDocRefId(), d.getRecordLevelErrorCd());
					for (final ch.section11.tr.notify.valid.v2_4.FieldErrorGrpType fe : d.getFieldErrorGrp()) {
						e.fieldErrors.add(new String[] { fe.getFieldNm(), fe.getFieldErrorTxt() });
					}
					if (Objects.isNull(d.getActionRequestedGrp())) {
						throw ErrorGroupDetail.missingAction(d.getDocRefId());
					}
					e.setAction(d.getActionRequestedGrp().getActionRequestedTxt(),
							d.getActionRequestedGrp().getActionRequestedDueDateTxt());
					f.details.add(e);
				}
				fis.add(f);
			}
			return fis;
		});
	}

	
	/**
	 * Same mapping as the 2.2 variant, against the 2.3 notification classes.
	 */
	public boolean writeFATCAErrorGroup_v2_3(File xmlFile, File outputFile) {
		return writeFATCAErrorGroup(xmlFile, outputFile, "ch.section11.tr.notify.valid.v2_3", "2.3", value -> {
			final ch.section11.tr.notify.valid.v2_3.FATCAValidFileNotificationType val = (ch.section11.tr.notify.valid.v2_3.FATCAValidFileNotificationType) value;
			final ch.section11.tr.notify.valid.v2_3.FATCARecordErrorGrpType errorGRP = val.getFATCARecordErrorGrp();
			if (errorGRP == null) {
				return null;
			}
			final List<ErrorGroupFi> fis = new ArrayList<>();
			for (final ch.section11.tr.notify.valid.v2_3.FATCARecordErrorFIGrpType fi : errorGRP.getFATCARecordErrorFIGrp()) {
				final ErrorGroupFi f = new ErrorGroupFi(fi.getReportingFIGIIN(), fi.getReportingFINm());
				for (final ch.section11.tr.notify.valid.v2_3.FATCARecordErrorDetailGrpType d : fi
						.getFATCARecordErrorDetailGrp()) {
					ErrorGroupDetail e = new ErrorGroupDetail(
							Objects.isNull(d.getFATCAReportTypeCd()) ? null : d.getFATCAReportTypeCd().value(),
							d.getDocRefId(), d.getRecordLevelErrorCd());
					for (final ch.section11.tr.notify.valid.v2_3.FieldErrorGrpType fe : d.getFieldErrorGrp()) {
						e.fieldErrors.add(new String[] { fe.getFieldNm(), fe.getFieldErrorTxt() });
					}
					if (Objects.isNull(d.getActionRequestedGrp())) {
						throw ErrorGroupDetail.missingAction(d.getDocRefId());
					}
					e.setAction(d.getActionRequestedGrp().getActionRequestedTxt(),
							d.getActionRequestedGrp().getActionRequestedDueDateTxt());
					f.details.add(e);
				}
				fis.add(f);
			}
			return fis;
		});
	}

	
	/**
	 * One reporting FI from the notification: GIIN and name go into the two label rows above its
	 * details, which are kept in document order.
	 */
	private static final class ErrorGroupFi {
		final String giin;
		final String name;
		final List<ErrorGroupDetail> details = new ArrayList<>();

		ErrorGroupFi(final String giin, final String name) {
			this.giin = giin;
			this.name = name;
		}
	}

	/**
	 * One record-level error with its field errors. reportType is never null because the
	 * constructor throws first. Action text and due date are set afterwards through setAction,
	 * once the lambda has checked that the action group exists.
	 */
	private static final class ErrorGroupDetail {
		final String reportType;
		final String docRefId;
		final String errorCode;
		final List<String[]> fieldErrors = new ArrayList<>();
		String actionText;
		String actionDueDate;

		ErrorGroupDetail(final String reportType, final String docRefId, final String errorCode) {
			if (Objects.isNull(reportType)) {
				throw new InvalidErrorGroupException("Unknown or missing FATCAReportTypeCd in FATCARecordErrorDetailGrp (DocRefId " + docRefId
						+ ")");
			}
			this.reportType = reportType;
			this.docRefId = docRefId;
			this.errorCode = errorCode;
		}

		void setAction(final String actionText, final String actionDueDate) {
			this.actionText = actionText;
			this.actionDueDate = actionDueDate;
		}

		/**
		 * Returns the exception instead of throwing it, so the call site writes throw and the
		 * compiler treats that branch as ending there.
		 */
		static InvalidErrorGroupException missingAction(final String docRefId) {
			return new InvalidErrorGroupException(
					"Missing ActionRequestedGrp in FATCARecordErrorDetailGrp (DocRefId " + docRefId + ")");
		}
	}

	/**
	 * Unchecked so it can leave the Function lambdas, whose apply method declares no checked
	 * exceptions; writeFATCAErrorGroup catches it and returns false.
	 */
	private static final class InvalidErrorGroupException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		InvalidErrorGroupException(final String message) {
			super(message);
		}
	}

	
	/**
	 * Unmarshals xmlFile with the JAXB context for jaxbPath and lets reader turn the root value
	 * into FI groups. It lays them out on one sheet named "report errors" and writes the workbook
	 * to outputFile. version appears only in log messages. Exceptions other than the three caught
	 * types, such as runtime errors from POI, reach the caller.
	 */
	private boolean writeFATCAErrorGroup(final File xmlFile, final File outputFile, final String jaxbPath, final String version, final Function<Object, List<ErrorGroupFi>> reader) {
        // Null file arguments are treated as nothing to do and reported as success.
        if (xmlFile == null || outputFile == null) {
            return true;
        }
        // try-with-resources closes the workbook on every path, including the early exits through
        // the catch blocks.
        try (final Workbook wb = new XSSFWorkbook()) {
            final Sheet sheet = wb.createSheet("report errors");
            final JAXBContext jaxbContext = JaxbCache.context(jaxbPath);
            final Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            
            // The cast expects the unmarshaller to return a JAXBElement wrapper rather than a bare
            // root object.
            final JAXBElement<?> notification = (JAXBElement<?>) jaxbUnmarshaller.unmarshal(xmlFile);
            if (notification != null && notification.getValue() != null) {
                final List<ErrorGroupFi> es = reader.apply(notification.getValue());
                if (es != null) {
                    // Zero-based layout: rows 1 and 2 hold the first FI's GIIN and name, row 3
                    // stays blank, row 4 holds the header, and details start at row 5; row 0 is
                    // never written.
                    short startRow = 1;
                    final Row fiInfo = sheet.createRow(startRow++);
                    final Row fiInfo2 = sheet.createRow(startRow++);
                    startRow++;
                    Row header = sheet.createRow(startRow++);
                    short iCol = 0;
                    // Seven header columns in the order the detail rows fill them: codes in 0 to
                    // 2, field error in 3 and 4, action in 5 and 6.
                    createCell(wb, header, iCol++, "FATCA Report Type Code", true);
                    createCell(wb, header, iCol++, "Doc Ref ID", true);
                    createCell(wb, header, iCol++, "Record Level Error Code", true);
                    createCell(wb, header, iCol++, "Field Name", true);
                    createCell(wb, header, iCol++, "Field Error Text", true);
                    createCell(wb, header, iCol++, "Action Requested", true);
                    createCell(wb, header, iCol++, "Action Due Date", true);
                    // iRow is the next free row and only grows, so later FIs and details always
                    // land below earlier ones.
                    short iRow = startRow;
                    boolean firstFi = true;
                    for (final ErrorGroupFi fiGroup : es) {
                        // The first FI reuses the label rows made above the header. Each later FI
                        // gets one blank row and then its own GIIN and name rows. If the first
                        // FI's details end at row 7, the second FI's GIIN goes to row 9, its name
                        // to row 10, and its details start at row 11.
                        Row giinRow = fiInfo;
                        Row nameRow = fiInfo2;
                        if (!firstFi) {
                            iRow++;
                            giinRow = sheet.createRow(iRow++);
                            nameRow = sheet.createRow(iRow++);
                        }
                        firstFi = false;
                        createCell(wb, giinRow, (short)0, "Reporting FI GIN", true);
                        createCell(wb, giinRow, (short)1, fiGroup.giin, false);
                        createCell(wb, nameRow, (short)0, "Reporting FI Name", true);
                        createCell(wb, nameRow, (short)1, fiGroup.name, false);
                        for (final ErrorGroupDetail detailGroup : fiGroup.details) {
                            final Row row = sheet.createRow(iRow++);
                            iCol = 0;
                            createCell(wb, row, iCol++, detailGroup.reportType, false);
                            createCell(wb, row, iCol++, detailGroup.docRefId, false);
                            createCell(wb, row, iCol++, detailGroup.errorCode, false);
                            // The first field error shares the detail's row; each further one gets
                            // a fresh row beneath, with columns 0 to 2 and 5 to 6 left empty. A
                            // detail with three field errors starting at row 5 fills rows 5, 6 and
                            // 7, and its action stays in row 5.
                            boolean first = true;
                            Row tmpRow = row;
                            for (final String[] fieldError : detailGroup.fieldErrors) {
                                if (!first) {
                                    tmpRow = sheet.createRow(iRow++);
                                }
                                createCell(wb, tmpRow, iCol, fieldError[0], false);
                                createCell(wb, tmpRow, (short)(iCol + 1), fieldError[1], false);
                                first = false;
                            }
                            // After the three code cells iCol is 3; these two increments step over
                            // the field-error columns, so the action text lands in column 5 and
                            // the due date in column 6 of the detail's first row, matching the
                            // header.
                            ++iCol;
                            ++iCol;
                            createCell(wb, row, iCol++, detailGroup.actionText, false);
                            createCell(wb, row, iCol++, detailGroup.actionDueDate, false);
                        }
                    }
                }
            }
            // Columns 0 to 6 match the seven header cells; they are sized even when only the empty
            // sheet was created.
            for (int j = 0; j < 7; ++j) {
                sheet.autoSizeColumn(j);
            }
            // The flags separate a failed open from a failed write: only when the stream opened
            // and wb.write did not finish is outputFile passed to IncompleteFiles.remove. The
            // finally block runs before the IOException reaches the outer catch.
            boolean fileOutOpened = false;
            boolean fileOutWritten = false;
            try (final FileOutputStream fileOut = new FileOutputStream(outputFile)) {
                fileOutOpened = true;
                wb.write(fileOut);
                fileOutWritten = true;
            } finally {
                if (fileOutOpened && !fileOutWritten) {
                    IncompleteFiles.remove(outputFile);
                }
            }
        } catch (IOException e) {
            logger.error("Error during export notification {}", version, e);
            return false;
        } catch (JAXBException e) {
            logger.error("Error during export notification {}", version, e);
            return false;
        } catch (InvalidErrorGroupException e) {
            // Only the message is logged, without a stack trace; the message already names the
            // DocRefId.
            logger.error("Error during export notification {}: {}", version, e.getMessage());
            return false;
        }
        return true;
    }

	
	
	/**
	 * Looks the cell up by exact constant name, with no trimming. An empty cell gives null without
	 * an error; unknown text gives null and an error naming the cell and sheet.
	 */
	private FatcaAcctPoolReportTypeEnumType getPoolReportType(Sheet sheet,int[]cell, List<String> errors){
		FatcaAcctPoolReportTypeEnumType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if(Objects.nonNull(value) && !value.isEmpty()){
				retVal = FatcaAcctPoolReportTypeEnumType.valueOf(value);
			}
		} catch (Exception e) {
			errors.add("FatcaAcctPoolReportTypeEnumType Code \"" + value + "\" not valid for "+cellConverterForLogging(cell)+ " in sheet: " + sheet.getSheetName() + "\n"  );
			logger.error("FatcaAcctPoolReportTypeEnumType Code: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
		}
		return retVal;
	}
	
		
	/**
	 * Trims and upper-cases before valueOf, so a cell holding " de " is looked up as "DE". An
	 * empty cell gives null without an error; unknown text is reported and also gives null.
	 */
	protected CountryCodeType getCountryCodeType(Sheet sheet,int[]cell, List<String> errors){
		CountryCodeType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if(Objects.nonNull(value) && !value.isEmpty()){			
				retVal = CountryCodeType.valueOf(value.trim().toUpperCase());
			}
		} catch (Exception e) {
			errors.add("Country Code \"" + value + "\" not valid for "+cellConverterForLogging(cell)+ " in sheet: " + sheet.getSheetName() + "\n"  );
			logger.error("Country Code: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
		}
		return retVal;
	}

	
	/**
	 * Builds a CARRefType when any of the three cells holds text and then sets all three exactly
	 * as read, empty ones included; three blank cells give null.
	 */
	private CARRefType getCARRefType(Sheet sheet,int[]giincCell, int[]messageRefCell, int[] docRefCell, List<String> errors){
		CARRefType retVal = null;
		String giin = getCellContent(sheet, giincCell);
		String messageRef = getCellContent(sheet, messageRefCell);
		String docRef = getCellContent(sheet, docRefCell);
		
		if(!giin.isEmpty() || !messageRef.isEmpty() || !docRef.isEmpty()){
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createCARRefType();
			
			retVal.setPoolReportMessageRefId(messageRef);
			retVal.setPoolReportDocRefId(docRef);
			retVal.setPoolReportReportingFIGIIN(giin);
		}
		return retVal;
	}

	
	/**
	 * Unlike getCountryCodeType, no trimming or case change: "chf" or " CHF" fails and is
	 * reported, and an empty cell gives null silently.
	 */
	private CurrCodeType getCurrCodeType(Sheet sheet,int[]cell, List<String> errors){
		CurrCodeType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if(Objects.nonNull(value) && !value.isEmpty()){
				retVal = CurrCodeType.valueOf(value);
			}
		} catch (Exception e) {
			errors.add("Currency Code \"" + value + "\" not valid for "+cellConverterForLogging(cell)+ " in sheet: " + sheet.getSheetName() + "\n"  );
			logger.error("Currency Code: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
		}
		return retVal;
	}


	/**
	 * Tries the cell as a description first, then as a code, and records an error only when both
	 * lookups throw. The outer catch covers failures while reading the cell. An empty cell, judged
	 * by fatca2Utils.isNullOrEmpty, gives null without a message.
	 */
	protected OECDNameTypeEnumType getNameType(Sheet sheet,int[]cell, ArrayList<String> errors){
		
		OECDNameTypeEnumType nameTypeT = null; 								

		String value = null;
		
		try {
			value = getCellContent(sheet, cell);

			if (!fatca2Utils.isNullOrEmpty(value)) {
				try {
					nameTypeT = OECDNameTypeEnumType.fromDescription(value);
				} catch (Exception e) {
					// description not found, try by code
					try {
						nameTypeT = OECDNameTypeEnumType.fromValue(value);
					} catch (Exception ee) {
						errors.add("OECDNameTypeEnumType \"" + value + "\" not valid for " + cellConverterForLogging(cell)
								+ " in sheet: " + sheet.getSheetName() + "\n");
						logger.error("OECDNameTypeEnumType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
					}
				}
			}

		} catch (Exception e) {
			errors.add("OECDNameTypeEnumType \"" + value + "\" not valid for " + cellConverterForLogging(cell)
					+ " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("OECDNameTypeEnumType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
		}
		
		return nameTypeT;
	}
	

	
	/**
	 * Treats null, blank and "Select" (any case, surrounding spaces ignored) as no choice and
	 * returns null without an error. Other text is tried as a constant name, then as a
	 * description, and an error is recorded only when both fail. The lookups use the text as read,
	 * not trimmed.
	 */
	protected FatcaFilerCategoryEnumType getFilerCategoryType(Sheet sheet,int[]cell, ArrayList<String> errors){
				
		FatcaFilerCategoryEnumType retVal = null; 								

		String value = null;
		
		try {
			value = getCellContent(sheet, cell);

			if (Objects.nonNull(value) && !value.trim().isEmpty() && !"Select".equalsIgnoreCase(value.trim())) {
				try {
					retVal = FatcaFilerCategoryEnumType.valueOf(value);
				} catch (Exception e) {
					// not an enum constant name, try it as a description
					try {
						retVal = FatcaFilerCategoryEnumType.fromDescription(value);
					} catch (Exception ee) {
						errors.add("FatcaFilerCategoryEnumType \"" + value + "\" not valid for " + cellConverterForLogging(cell)
								+ " in sheet: " + sheet.getSheetName() + "\n");
						logger.error("FatcaFilerCategoryEnumType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
					}
				}
			}

		} catch (Exception e) {
			errors.add("FatcaFilerCategoryEnumType \"" + value + "\" not valid for " + cellConverterForLogging(cell)
					+ " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("FatcaFilerCategoryEnumType: {} not valid for field: {} in sheet: {}", value, cellConverterForLogging(cell), sheet.getSheetName(), e);
		}
		
		return retVal;
	}

	/**
	 * Import entry point. Opens the workbook, checks the template version, then builds one
	 * FATCAOECD with one FatcaType and one reporting group. The group holds the filer, an optional
	 * sponsor and intermediary, individual and organisation accounts, and pool reports. An
	 * unsupported version records a message and returns null; a null file is only logged and
	 * returns null. A null errors list is replaced by a local one, so the caller never sees those
	 * messages.
	 */
	public FATCAOECD loadFatcaOecdFile(File xlsmForm, ArrayList<String> errors, String password) {
        logger.debug("entering loadFatcaOecdFile(");
        if( Objects.isNull(errors)) {
        	errors = new ArrayList<>();
        }
        
		FATCAOECD payload = null;
		
		if (xlsmForm != null) {
			logger.debug("loading data from file: {}", xlsmForm.getPath());
			try {

				Workbook wb = null;
				// A non-empty password is passed to WorkbookOpener; null and empty both open the
				// file without one.
				if (!Objects.isNull(password) && !password.isEmpty()) {
					wb = WorkbookOpener.open(xlsmForm, password);
				} else {
					wb = WorkbookOpener.open(xlsmForm, null);
				}

				Sheet overviewSheet = wb.getSheet(OVERVIEW_SHEET);

				// The version cell gates the whole import: only "1612" and "FATCA_1902_S", in any
				// letter case, go on, and anything else stops before another sheet is read.
				String sheetVersion = getCellContent(overviewSheet, DocumentVerison_C);
				getCellContent(overviewSheet, SupportedSince_C);
				
				if ("1612".equalsIgnoreCase(sheetVersion) || "FATCA_1902_S".equalsIgnoreCase(sheetVersion)) {

					ObjectFactory oFac = new ObjectFactory();
					payload = oFac.createFATCAOECD();
					Sheet sheet = wb.getSheet(SHEET_PART_I_II);

					payload.setVersion(getCellContent(sheet, Version_C));

					String sendingCompanyIN = getCellContent(sheet, FilerGIIN_C);
					// Both country cells go through getCountryCodeType, so their text is trimmed
					// and upper-cased and a bad code is recorded without stopping the import.
					CountryCodeType receivingCountryCd = getCountryCodeType(sheet, ReceivingCountry_C, errors);
					String reportingPeriod = getCellContent(sheet, ReportingPeriode_C);
					CountryCodeType transmissingcountryCd = getCountryCodeType(sheet, TransmittingCountry_C, errors);
					String messageRefID = getCellContent(sheet, MessageRef_C);
					// corrMessageRefID feeds the MessageSpec and is also passed to every DocSpec
					// built below: filer, sponsor, intermediary, accounts and pool reports.
					String corrMessageRefID = getCellContent(sheet, CorMessageRef_C);
					String contact = getCellContent(sheet, Contact_C);
					String warning = null;

					// warning stays null because no sheet cell supplies it.
					MessageSpecType messageSpec = fatca2Utils.generateMessageSpecElement(sendingCompanyIN, receivingCountryCd, reportingPeriod, transmissingcountryCd, messageRefID, corrMessageRefID,	contact, warning, errors);

					payload.setMessageSpec(messageSpec);

					FatcaType fatca = oFac.createFatcaType();

					String filerName = getCellContent(sheet, FilerName_C);
					
					String issuer = getCellContent(sheet, FilerTINIssuer_C);
					List<TINType> tinList = new ArrayList<TINType>();
																				
					String reportingFI_TIN =  getCellContent(sheet, FilerTIN_C, true, 1);
																									
					if (reportingFI_TIN != null && reportingFI_TIN.length() > 0) {
						TINType tinT = fatca2Utils.createTINType(reportingFI_TIN, issuer);
						
						tinList.add(tinT);
					}
					
					// Address country and residence country of the filer come from separate cells
					// and are parsed independently.
					CountryCodeType addressCountryCd = getCountryCodeType(sheet, FilerCountry_C, errors);
					CountryCodeType resCd = getCountryCodeType(sheet, FilerResCountryCd_C, errors);
					
					
					
					String street = getCellContent(sheet, FilerStreet_C);
					String poBox = getCellContent(sheet, FilerPOBox_C);
					String postCode = getCellContent(sheet, FilerPostCode_C);
					String buildingIdentifier = getCellContent(sheet, FilerBuildingID_C);
					String suiteIdentifier = getCellContent(sheet, FilerSuiteID_C);
					String floorIdentifier = getCellContent(sheet, FilerFloorID_C);
					String countrySubentity = getCellContent(sheet, FilerCountrySub_C);
					String city = getCellContent(sheet, FilerCity_C);
					String districtName = getCellContent(sheet, FilerDistrict_C);
					String freeAddress = getCellContent(sheet, FilerAddressFree_C);
					
					AddressFixType fixAddress = fatca2Utils.generateFixAddressType(street, poBox, postCode, buildingIdentifier, suiteIdentifier,	floorIdentifier, countrySubentity, city, districtName);
					
					String docRefID = getCellContent(sheet, FilerDocRefID_C);
					String corrDocRefID = getCellContent(sheet, FilerCorrDocRefID_C);
					
					// The document type is parsed once, with fromValue, and reused for every
					// DocSpec in the file; if parsing fails, the error is recorded and null is
					// passed to all of them.
					String type = getCellContent(sheet, DocType_C);					
					FatcaDocTypeIndicEnumType docType = null;
					try{
						docType = FatcaDocTypeIndicEnumType.fromValue(type);
					}catch (Exception e){
						logger.error("Invalid document type!", e);						
						errors.add("Invalid document type found in sheet " + SHEET_PART_I_II);						
					}					
					
					// The filer category cell accepts a constant name or a description; "Select"
					// or a blank cell leaves it null without a message.
					FatcaFilerCategoryEnumType filerCategory = getFilerCategoryType(sheet, FilerCategory_C, errors);					

					CorrectableReportOrganisationType reportingFI = fatca2Utils.createCorrectableReportOrganisationType(filerName, resCd, tinList, freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID,
																								corrMessageRefID, docType, filerCategory);
					
					fatca.setReportingFI(reportingFI);

					// The group is created once and filled in place; adding it to the FatcaType
					// before the account lists are appended still works, because the list holds
					// this same object.
					FatcaType.ReportingGroup group = oFac.createFatcaTypeReportingGroup();

					String sponsorName = getCellContent(sheet, SponsorName_C);

					// An empty sponsor name means no sponsor and no message; all sponsor cells are
					// read only inside this block.
					if (!sponsorName.isEmpty()){

						List<TINType> sponsorTinList = new ArrayList<TINType>();
																					
						String sponsor_TIN =  getCellContent(sheet, SponsorTIN_C, true, 1);
						String s_issuer = getCellContent(sheet, SponsorTINIssuer_C);
																										
						if (sponsor_TIN != null && sponsor_TIN.length() > 0) {
							TINType tinT = fatca2Utils.createTINType(sponsor_TIN, s_issuer);
							
							sponsorTinList.add(tinT);
						}
						
						CountryCodeType sponsorCountryCode = getCountryCodeType(sheet, SponsorCountry_C, errors);
						CountryCodeType s_resCd = getCountryCodeType(sheet, SponsorResCountryCd_C, errors);
						String s_street = getCellContent(sheet, SponsorStreet_C);
						String s_poBox = getCellContent(sheet, SponsorPOBox_C);
						String s_postCode = getCellContent(sheet, SponsorPostCode_C);
						String s_buildingIdentifier = getCellContent(sheet, SponsorBuildingID_C);
						String s_suiteIdentifier = getCellContent(sheet, SponsorSuiteID_C);
						String s_floorIdentifier = getCellContent(sheet, SponsorFloorID_C);
						String s_countrySubentity = getCellContent(sheet, SponsorCountrySub_C);
						String s_city = getCellContent(sheet, SponsorCity_C);
						String s_districtName = getCellContent(sheet, SponsorDistrict_C);
						String s_freeAddress = getCellContent(sheet, SponsorAddressFree_C);
						
						AddressFixType sponsorAddress = fatca2Utils.generateFixAddressType(s_street, s_poBox, s_postCode, s_buildingIdentifier, s_suiteIdentifier, s_floorIdentifier, s_countrySubentity, s_city, s_districtName);
						
						CorrectableReportOrganisationType sponsor = null;
						
						// docRefID and corrDocRefID are overwritten with the sponsor's own cells;
						// the filer organisation was already built with the earlier values.
						docRefID = getCellContent(sheet, SponsorDocRefID_C);
						corrDocRefID = getCellContent(sheet, SponsorCorrDocRefID_C);
									
						// The sponsor is built only with a fixed address object or a non-blank
						// free address; otherwise an error is recorded and setSponsor receives
						// null.
						if (sponsorName != null && (sponsorAddress != null || (s_freeAddress != null && !s_freeAddress.trim().isEmpty()))){
							FatcaFilerCategoryEnumType sponsorCategory = getFilerCategoryType(sheet, SponsorCategoryType_C, errors);
							
							sponsor = fatca2Utils.createCorrectableReportOrganisationType(sponsorName, s_resCd, sponsorTinList, s_freeAddress, sponsorAddress, sponsorCountryCode, docRefID, corrDocRefID,
																			corrMessageRefID, docType, sponsorCategory);
						}

						if (sponsor == null) {
							errors.add("Sponsor \"" + sponsorName + "\" was not imported: neither a city (fixed address) nor a free address is given in sheet " + sheet.getSheetName());
						} 
						
						group.setSponsor(sponsor);  
					}

					String intermediaryName = getCellContent(sheet, IntermediaryName_C);

					// Handled like the sponsor, except that no category is read and null is passed
					// in its place.
					if (!intermediaryName.isEmpty()){

						List<TINType> intermediaryTinList = new ArrayList<TINType>();
																					
						String intermediary_TIN =  getCellContent(sheet, IntermediaryTIN_C, true, 1);
						
						String s_issuer = getCellContent(sheet, IntermediaryTINIssuer_C);
																										
						if (intermediary_TIN != null && intermediary_TIN.length() > 0) {
							TINType tinT = fatca2Utils.createTINType(intermediary_TIN, s_issuer);
							
							intermediaryTinList.add(tinT);
						}
						
						CountryCodeType intermediaryCountryCode = getCountryCodeType(sheet, IntermediaryCountry_C, errors);
						CountryCodeType s_resCd = getCountryCodeType(sheet, IntermediaryResCountryCd_C, errors);
						String s_street = getCellContent(sheet, IntermediaryStreet_C);
						String s_poBox = getCellContent(sheet, IntermediaryPOBox_C);
						String s_postCode = getCellContent(sheet, IntermediaryPostCode_C);
						String s_buildingIdentifier = getCellContent(sheet, IntermediaryBuildingID_C);
						String s_suiteIdentifier = getCellContent(sheet, IntermediarySuiteID_C);
						String s_floorIdentifier = getCellContent(sheet, IntermediaryFloorID_C);
						String s_countrySubentity = getCellContent(sheet, IntermediaryCountrySub_C);
						String s_city = getCellContent(sheet, IntermediaryCity_C);
						String s_districtName = getCellContent(sheet, IntermediaryDistrict_C);
						String s_freeAddress = getCellContent(sheet, IntermediaryAddressFree_C);
						
						AddressFixType intermediaryAddress = fatca2Utils.generateFixAddressType(s_street, s_poBox, s_postCode, s_buildingIdentifier, s_suiteIdentifier,
																								s_floorIdentifier, s_countrySubentity, s_city, s_districtName);				
						
						CorrectableReportOrganisationType Intermediary = null;
						
						// The sponsor's refs are overwritten here in turn with the intermediary's
						// own cells.
						docRefID = getCellContent(sheet, IntermediaryDocRefID_C);
						corrDocRefID = getCellContent(sheet, IntermediaryCorrDocRefID_C);
						
						
						if (intermediaryName != null && (intermediaryAddress != null || (s_freeAddress != null && !s_freeAddress.trim().isEmpty()))){
							Intermediary = fatca2Utils.createCorrectableReportOrganisationType(intermediaryName, s_resCd, intermediaryTinList, s_freeAddress, intermediaryAddress, intermediaryCountryCode,
																	docRefID, corrDocRefID, corrMessageRefID, docType, null);
						}

						if (Intermediary == null)
							errors.add("Intermediary \"" + intermediaryName	+ "\" was not imported: neither a city (fixed address) nor a free address is given in sheet "	+ sheet.getSheetName());

						group.setIntermediary(Intermediary);
					}

					fatca.getReportingGroup().add(group);
					
					// Sheets are read in the order individuals, organisations, pool, so individual
					// accounts come first in the group's account list; all three receive the
					// header's document type and corrected MessageRefId.
					List<CorrectableAccountReportType>  iAccountReportList = getIndividualsCorrectableAccountReportType(wb, docType, corrMessageRefID, errors);
					List<CorrectableAccountReportType>  oAccountReportList = getOrganisationsCorrectableAccountReportType(wb, docType, corrMessageRefID, errors);
					
					group.getAccountReport().addAll(iAccountReportList);
					group.getAccountReport().addAll(oAccountReportList);
					
					// Pool reports go into the group's separate pool list, not among the account
					// reports.
					group.getPoolReport().addAll(getPoolAccountReport(wb, docType, corrMessageRefID, errors));
					
					payload.getFATCA().add(fatca);
					
					return payload;

				}else{
					errors.add("Excel-File version not supported! Use legacy import function.");
					logger.debug("detected old or unknown document version.");
					return null;
				}
			
			} catch (Exception e) {
				// Any exception, such as an unreadable file or a missing sheet, is logged and its
				// text added to errors together with the file path.
				logger.error("Error reading xlsm file: {}",	xlsmForm.getPath(), e);
				errors.add("Unexpected Error occured in file: " + xlsmForm.getPath() + "\n" + e);
			}
		}else{
			logger.error("Given xlsm file was null");
		}
		
		return payload;
	}

    
	/**
	 * Only type 1 reaches loadFatcaOecdFile; any other value returns null without adding to
	 * errors. The null-list replacement here means loadFatcaOecdFile never receives null along
	 * this path.
	 */
	@Override
	public FATCAOECD importExcel(File excelPayload, int type, ArrayList<String> errors, String password, File configFile,	String configSheet) {
		
		if( Objects.isNull(errors)) {
        	errors = new ArrayList<>();
        }
		
		FATCAOECD fatcaOECD = null;

		switch (type) {
				
		case 1: 
			fatcaOECD = loadFatcaOecdFile(excelPayload, errors, password);
			break;
			
		default:
			break;
		}

		return fatcaOECD;
	}

	@Override
	public String getDocumentType() {
		return null;
	}

}
