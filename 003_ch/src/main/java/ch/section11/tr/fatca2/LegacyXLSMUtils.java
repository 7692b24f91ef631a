/*
 * Reads a FATCA report workbook with Apache POI and builds a JAXB FATCAOECD object from it, and
 * separately reads single identifiers out of FATCA and sender-metadata XML files.
 * loadFatcaOecdFile is the entry point. It reads the document version on the Overview sheet, then
 * builds the message spec and reporting institution from fixed cells of Part_I_II. It then adds
 * one reporting group filled by the row readers for the individuals, organisations and, for
 * non-1.1 workbooks, pool sheets. The static int[] pairs and column constants fix where each value
 * sits, and the shared form8966utils helper turns the raw strings into XML types. Most bad cells
 * do not stop the load; they are appended to the caller's StringBuilder so every problem in a
 * workbook can be reported in one pass.
 */
package ch.section11.tr.fatca2;

import ch.section11.tr.xlsm.BaseXLSMUtils;
import ch.section11.tr.xml.XMLUtils;

import de.obleria.ideasy.fatca.AccountHolderType;
import de.obleria.ideasy.fatca.AddressFixType;
import de.obleria.ideasy.fatca.CorrectableAccountReportType;
import de.obleria.ideasy.fatca.CorrectableOrganisationPartyType;
import de.obleria.ideasy.fatca.CorrectablePoolReportType;
import de.obleria.ideasy.fatca.CountryCodeType;
import de.obleria.ideasy.fatca.CurrCodeType;
import de.obleria.ideasy.fatca.DocSpecType;
import de.obleria.ideasy.fatca.FATCAOECD;
import de.obleria.ideasy.fatca.FatcaAcctHolderTypeEnumType;
import de.obleria.ideasy.fatca.FatcaAcctPoolReportTypeEnumType;
import de.obleria.ideasy.fatca.FatcaDocTypeIndicEnumType;
import de.obleria.ideasy.fatca.FatcaPaymentTypeEnumType;
import de.obleria.ideasy.fatca.FatcaType;
import de.obleria.ideasy.fatca.MessageSpecType;
import de.obleria.ideasy.fatca.MonAmntType;
import de.obleria.ideasy.fatca.ObjectFactory;
import de.obleria.ideasy.fatca.OrganisationPartyType;
import de.obleria.ideasy.fatca.PaymentType;
import de.obleria.ideasy.fatca.PersonPartyType;
import de.obleria.ideasy.fatca.TINType;
import de.obleria.ideasy.sendermetadata.v1_1.FATCAIDESSenderFileMetadataType;
import de.obleria.xml.Form8966Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LegacyXLSMUtils extends BaseXLSMUtils
{
	/**
	 * Compared case-insensitively with the sponsor-type cell. SELECT or an empty cell means no
	 * sponsor block is built, SPONSOR puts the party into the sponsor slot, and any other value
	 * puts it into the intermediary slot.
	 */
	private static final String	SPONSOR	= "Sponsor";
	private static final String	SELECT = "Select";

	final static Logger logger = LoggerFactory.getLogger(LegacyXLSMUtils.class);

//---SHEET: Overview-------------------------------------
	
	public static final int[]	DocumentVerison_C 		= new int[] {18,3};

	/**
	 * Each int[] in this class is a {row, column} pair handed to getCellContent, in the same order
	 * as the new int[] {i, column} arrays built in the row loops. A pair only has meaning together
	 * with its sheet: {18,3} is the version cell on Overview and the filer PO box on Part_I_II.
	 */
	public static final int[]	SupportedSince_C 		= new int[]	{19,3};
	
	/**
	 * When the Overview version cell equals this value, ignoring case, the workbook is treated as
	 * legacy and the Pool_Report sheet is not read at all.
	 */
	public static final String	VERSION_1_1				= "1.1";

	public static final String	VERSION_1603			= "1603";

//---SHEET: Part_I_II------------------------------------

	public static final int[]	DocType_C 				= new int[] {1, 3};

	/**
	 * Part_I_II header cells, all in column 3. The corrected message reference read from
	 * CorMessageRef_C goes into the message spec and is also copied into the DocSpec of the filer,
	 * the sponsor and every account and pool record.
	 */
	public static final int[]	MessageRef_C 			= new int[] {2, 3};

	public static final int[]	CorMessageRef_C 		= new int[] {3, 3};

	public static final int[]	Version_C 				= new int[] {4, 3};

	public static final int[]	TransmittingCountry_C 	= new int[] {5, 3};

	public static final int[]	ReceivingCountry_C	 	= new int[] {6, 3};

	public static final int[]	ReportingPeriode_C	 	= new int[] {7, 3};

	public static final int[]	FilerGIIN_C 			= new int[] {8, 3};

	public static final int[]	Contact_C				= new int[] {9, 3};
	
	/**
	 * Filer block of Part_I_II, read once per workbook into the ReportingFI party. The structured
	 * address cells go through generateFixAddressType, while FilerAddressFree_C is passed
	 * separately as the free-text address.
	 */
	public static final int[]	FilerName_C 			= new int[] {14,3};
	
	public static final int[]	FilerResCountryCd_C 	= new int[] {15,3};
	
	public static final int[]	FilerCity_C 			= new int[] {16,3};
	
	public static final int[]	FilerDistrict_C 		= new int[] {17,3};
	
	public static final int[]	FilerPOBox_C 			= new int[] {18,3};
	
	public static final int[]	FilerStreet_C 			= new int[] {19,3};
	
	public static final int[]	FilerBuildingID_C 		= new int[] {20,3};
	
	public static final int[]	FilerSuiteID_C 			= new int[] {21,3};
	
	public static final int[]	FilerFloorID_C 			= new int[] {22,3};
	
	public static final int[]	FilerCountry_C 			= new int[] {23,3};
	
	public static final int[]	FilerCountrySub_C 		= new int[] {24,3};
	
	public static final int[]	FilerPostCode_C 		= new int[] {25,3};
	
	public static final int[]	FilerAddressFree_C 		= new int[] {26,3};
	
	public static final int[]	FilerTIN_C 				= new int[] {27,3};
	
	public static final int[]	FilerTINIssuer_C 		= new int[] {28,3};
	
	public static final int[]	FilerDocRefID_C			= new int[] {29,3};

	public static final int[]	FilerCorrDocRefID_C 	= new int[] {30,3};

	// the following fields are optional depending on the export criteria
	public static final int[]	SponsorType_C 			= new int[] {35,3};

	/**
	 * Sponsor block cells, read only when SponsorType_C holds something other than empty or
	 * Select. The same cells fill either the sponsor or the intermediary, depending on the type.
	 */
	public static final int[]	SponsorName_C 			= new int[] {37,3};

	public static final int[]	SponsorResCountryCd_C 	= new int[] {38,3};

	public static final int[]	SponsorCity_C 			= new int[] {39,3};

	public static final int[]	SponsorDistrict_C 		= new int[] {40,3};

	public static final int[]	SponsorPOBox_C 			= new int[] {41,3};

	public static final int[]	SponsorStreet_C 		= new int[] {42,3};

	public static final int[]	SponsorBuildingID_C 	= new int[] {43,3};

	public static final int[]	SponsorSuiteID_C 		= new int[] {44,3};

	public static final int[]	SponsorFloorID_C 		= new int[] {45,3};

	public static final int[]	SponsorCountry_C 		= new int[] {46,3};

	public static final int[]	SponsorCountrySub_C		= new int[] {47,3};

	public static final int[]	SponsorPostCode_C 		= new int[] {48,3};

	public static final int[]	SponsorAddressFree_C 	= new int[] {49,3};

	public static final int[]	SponsorTIN_C 			= new int[] {50,3};

	public static final int[]	SponsorTINIssuer_C 		= new int[] {51,3};

	public static final int[]	SponsorDocRefID_C 		= new int[] {52,3};

	public static final int[]	SponsorCorrDocRefID_C 	= new int[] {53,3};
	
//---SHEET: Individual List------------------------------

	public static final int		I_START_ROW							= 5; 

	/**
	 * Column indices for Individuals_List. Each row from I_START_ROW up to the sheet's last row
	 * becomes one account report with an individual holder.
	 */
	public static final int		I_ACCOUNT_NUM_COL					= 0;

	public static final int		I_FIRST_NAME_NUM_COL				= 1;

	public static final int		I_MIDDLE_NAME_NUM_COL				= 2;

	public static final int		I_NAME_NUM_COL						= 3;

	public static final int		I_TIN_ISSUER_NUM_COL				= 4;

	public static final int		I_TIN_NUM_COL						= 5;

	public static final int		I_RESIDENCE_COUNTRY_CD_COL			= 6;

	public static final int		I_BIRTH_DATE_NUM_COL				= 7;

	public static final int		I_STREET_NUM_COL					= 8;

	public static final int		I_BUILDING_IDENTIFIER_COL			= 9;

	public static final int		I_SUITE_IDENTIFIER_COL				= 10;

	public static final int		I_FLOOR_IDENTIFIER_COL				= 11;

	public static final int		I_POBOX_NUM_COL						= 12;

	public static final int		I_POSTAL_CODE_NUM_COL				= 13;

	public static final int		I_DISTRICT_NUM_COL					= 14;

	public static final int		I_COUNTRY_SUB_NUM_COL				= 15;

	public static final int		I_ADDRESS_FREE_NUM_COL				= 16;

	public static final int		I_CITY_NUM_COL						= 17;

	public static final int		I_COUNTRY_CODE_NUM_COL				= 18;

	public static final int		I_ACCOUNT_BALANCE_NUM_COL			= 19;

	public static final int		I_ACCOUNT_BALANCE_CURR_NUM_COL		= 20;

	// following fields are optional and depend on the export criteria
	public static final int		I_FATCA_501_NUM_COL					= 21;

	public static final int		I_FATCA_502_NUM_COL					= 22;

	public static final int		I_FATCA_503_NUM_COL					= 23;

	public static final int		I_FATCA_504_NUM_COL					= 24;

	/**
	 * Row-level DocRefId and CorrDocRefId for that account's own DocSpec; the corrected message
	 * reference comes from Part_I_II instead.
	 */
	public static final int		I_DOC_REF_COL						= 25;

	public static final int		I_CORRECT_DOC_REF_COL				= 26;
		
//---SHEET: Organisation List----------------------------

	public static final int		O_START_ROW							= 5; 
	
	// account holder
	public static final int		O_ACCT_NUMBER_COL					= 0;
	
	/**
	 * Organisations_List columns. The holder type cell must hold the exact
	 * FatcaAcctHolderTypeEnumType constant name, because it is converted with valueOf.
	 */
	public static final int		O_NAME_COL							= 1;
	
	public static final int		O_HOLDER_TYPE_COL					= 2;
	
	public static final int		O_TIN_ISSUER_NUM_COL				= 3;
	
	public static final int		O_TIN_NUM_COL						= 4;
	
	public static final int		O_RESIDENCE_COUNTRY_CD_COL			= 5;
	
	public static final int		O_STREET_NUM_COL					= 6;
	
	public static final int		O_BUILDING_IDENTIFIER_COL			= 7;
	
	public static final int		O_SUITE_IDENTIFIER_COL				= 8;
	
	public static final int		O_FLOOR_IDENTIFIER_COL				= 9;
	
	public static final int		O_POBOX_NUM_COL						= 10;
	
	public static final int		O_POSTAL_CODE_NUM_COL				= 11;
	
	public static final int		O_DISTRICT_NUM_COL					= 12;
	
	public static final int		O_COUNTRY_SUB_NUM_COL				= 13;
	
	public static final int		O_ADDRESS_FREE_NUM_COL				= 14;
	
	public static final int		O_CITY_NUM_COL						= 15;
	
	public static final int		O_COUNTRY_CODE_NUM_COL				= 16;
	
	public static final int		O_ACCOUNT_BALANCE_NUM_COL			= 17;
	
	public static final int		O_ACCOUNT_BALANCE_CURR_NUM_COL		= 18;
	
	public static final int		O_FATCA_501_NUM_COL					= 19;
	
	public static final int		O_FATCA_502_NUM_COL					= 20;
	
	public static final int		O_FATCA_503_NUM_COL					= 21;
	
	public static final int		O_FATCA_504_NUM_COL					= 22;
	
	public static final int		O_DOC_REF_COL						= 23;
	
	public static final int		O_CORRECT_DOC_REF_COL				= 24;
	
	// substantial owner
	public static final int		SUB_FIRST_NAME_NUM_COL				= 25;
	
	/**
	 * Substantial owner columns in the same row as the organisation, so each account row can carry
	 * at most one owner.
	 */
	public static final int		SUB_MIDDLE_NAME_NUM_COL				= 26;
	
	public static final int		SUB_NAME_NUM_COL					= 27;
	
	public static final int		SUB_TIN_ISSUER_NUM_COL				= 28;
	
	public static final int		SUB_TIN_NUM_COL						= 29;
	
	public static final int		SUB_BIRTHDATE_NUM_COL				= 30;
	
	public static final int		SUB_RESIDENCE_COUNTRY_COL			= 31;
	
	public static final int		SUB_STREET_NUM_COL					= 32;
	
	public static final int		SUB_BUILDING_IDENTIFIER_COL			= 33;
	
	public static final int		SUB_SUITE_IDENTIFIER_COL			= 34;
	
	public static final int		SUB_FLOOR_IDENTIFIER_COL			= 35;
	
	public static final int		SUB_POBOX_NUM_COL					= 36;
	
	public static final int		SUB_POSTAL_CODE_NUM_COL				= 37;
	
	public static final int		SUB_DISTRICT_NUM_COL				= 38;
	
	public static final int		SUB_COUNTRY_SUB_NUM_COL				= 39;
	
	public static final int		SUB_ADDRESS_FREE_NUM_COL			= 40;
	
	public static final int		SUB_CITY_COL						= 41;
	
	public static final int		SUB_COUNTRY_CODE_NUM_COL			= 42;

//---SHEET: Pool Report----------------------------------
	
	public static final int		P_START_ROW							= 5;
	
	/**
	 * Pool_Report columns. The report type cell must hold the exact
	 * FatcaAcctPoolReportTypeEnumType constant name, and a row whose type is empty or unknown is
	 * dropped.
	 */
	public static final int		P_REPORT_TYPE						= 0;
	
	public static final int		P_NO_OF_ACCOUNTS					= 1;
	
	public static final int		P_BALANCE							= 2;
	
	public static final int		P_CURRENCY							= 3;
	
	public static final int		P_DOC_REF							= 4;
	
	public static final int		P_COR_DOC_REF						= 5;

//---SHEET NAMES-----------------------------------------	

	public static final String	SHEET_PART_I_II						= "Part_I_II";

	/**
	 * Sheet names are looked up with Workbook.getSheet, which matches by name and returns null if
	 * the sheet is absent. For the list sheets a null sheet throws at getLastRowNum;
	 * loadFatcaOecdFile catches that and reports it as an unexpected error for the whole file.
	 */
	public static final String	INDIVIDUAL_LIST						= "Individuals_List";

	public static final String	ORGANISATIONS_LIST					= "Organisations_List";

	public static final String	POOL_REPORT							= "Pool_Report";

	public static final String	OVERVIEW_SHEET						= "Overview";

//-------------------------------------------------------

	private Form8966Utils	form8966utils;
	
	/**
	 * Each instance owns one Form8966Utils, and every XML-building call in this class goes through
	 * it.
	 */
	public LegacyXLSMUtils()
	{
		form8966utils = new Form8966Utils();
	}
	
	/**
	 * returns the "Pool_Report" sheet content as List.
	 * 
	 * @param wb
	 *            The workbook from which the Pool report shall be generated
	 * @return a List of CorrectablePoolReportType objects.
	 */
	private List<CorrectablePoolReportType> getPoolAccountReport(Workbook wb, FatcaDocTypeIndicEnumType docType, String correctedMessageRefID, StringBuilder errorMessage)
	{
		// Filled in sheet row order, so the pool reports appear in the XML in the order of the
		// sheet.
		List<CorrectablePoolReportType> retList = new ArrayList<CorrectablePoolReportType>();

		ObjectFactory oFac = new ObjectFactory();
		
		Sheet sheetPool = wb.getSheet(POOL_REPORT);
		// The bound is inclusive because POI's getLastRowNum is the zero-based index of the last
		// row, so the final filled row is still read. Rows above P_START_ROW hold headers.
		for (int i = P_START_ROW; i <= sheetPool.getLastRowNum(); i++)
		{
			// create doc spec
			de.obleria.ideasy.fatca.DocSpecType docSpec = oFac.createDocSpecType();
			
			// Each row gets its own DocSpec. The doc and corrected-doc references come from the
			// row, while the corrected message reference and doc type indicator are the same for
			// every record in the file.
			docSpec.setCorrDocRefId(getCellContent(sheetPool, new int[] {i, P_COR_DOC_REF}));
			
			docSpec.setCorrMessageRefId(correctedMessageRefID);
			
			docSpec.setDocRefId(getCellContent(sheetPool, new int[] {i, P_DOC_REF}));
			
			docSpec.setDocTypeIndic(docType);
			
			// The parse helpers return null and append an error for a bad cell instead of
			// throwing, so one bad value does not stop the rest of the row from being read.
			FatcaAcctPoolReportTypeEnumType reportType = getPoolReportType(sheetPool, new int[] {i, P_REPORT_TYPE}, errorMessage);
			
			CurrCodeType currencyCode = getCurrCodeType(sheetPool, new int[] {i, P_CURRENCY}, errorMessage);
			
			MonAmntType poolBalance = oFac.createMonAmntType();
			
			poolBalance.setCurrCode(currencyCode);
			
			BigDecimal accBal = getBigDecimal(sheetPool, new int[] {i, P_BALANCE}, errorMessage);
			
			poolBalance.setValue(accBal);
			
			BigInteger accountCount = getBigInteger(sheetPool, new int[] {i, P_NO_OF_ACCOUNTS}, errorMessage);

			// Only the report type decides whether a row is kept. A row with an empty or invalid
			// type is skipped even if its balance and count were read, while a missing balance or
			// count is passed on as null.
			if (Objects.nonNull(reportType))
			{
				CorrectablePoolReportType poolReport = form8966utils.generateCorrectablePoolReportType(reportType, poolBalance, docSpec, accountCount, errorMessage);
				retList.add(poolReport);
			}
		}

		return retList;
	}
	
	
	/**
	 * Reads Organisations_List into one account report per row from O_START_ROW to the last row.
	 * Each report has an organisation holder, a balance, zero to four payments, an optional
	 * substantial owner and a row-level DocSpec. No row is skipped, whatever its content.
	 */
	private List<CorrectableAccountReportType> getOrganisationsCorrectableAccountReportType(Workbook wb, FatcaDocTypeIndicEnumType docType, String correctedMessageRefID, StringBuilder errorMessage)
	{
		List<CorrectableAccountReportType> retList = new ArrayList<CorrectableAccountReportType>();
		
		ObjectFactory oFac = new ObjectFactory();

		Sheet sheetOrg = wb.getSheet(ORGANISATIONS_LIST);
		for (int i = O_START_ROW; i <= sheetOrg.getLastRowNum(); i++)
		{
			AccountHolderType accountHolderT = oFac.createAccountHolderType();
			
			FatcaAcctHolderTypeEnumType accHolderType = null;
			String value = null;
			try {
				value = getCellContent(sheetOrg, new int[] {i, O_HOLDER_TYPE_COL});
				// valueOf needs the exact constant name, so an empty or unknown cell throws. The
				// exception is logged and reported with the cell position, the holder type stays
				// null, and the rest of the row is still processed.
				accHolderType = FatcaAcctHolderTypeEnumType.valueOf(value);
			} catch (Exception e) {
				logger.error("error parsing account holder type: " + value, e);
				errorMessage.append("Account Holder Type \"" + value + "\" not valid in " + cellConverterForLogging(new int[] {i, O_HOLDER_TYPE_COL}) + " in sheet " + ORGANISATIONS_LIST + "\n");
			}
			
			String accountNumber = getCellContent(sheetOrg, new int[] 	{i,	O_ACCT_NUMBER_COL});
			
			String accName = getCellContent(sheetOrg, new int[]  	{i,	O_NAME_COL});
			
			// common ADDRESS part
			String accFreeAddress = getCellContent(sheetOrg, new int[]	{i,	O_ADDRESS_FREE_NUM_COL});
			
			String accStreet = getCellContent(sheetOrg, new int[]  	{i,	O_STREET_NUM_COL});
			
			String accPoBox = getCellContent(sheetOrg, new int[]  	{i,	O_POBOX_NUM_COL});
			
			String accPostCode = getCellContent(sheetOrg, new int[]	{i,	O_POSTAL_CODE_NUM_COL});
			
			String accBuildingIdentifier = getCellContent(sheetOrg, new int[]  	{i,	O_BUILDING_IDENTIFIER_COL});
			
			String accSuiteIdentifier = getCellContent(sheetOrg, new int[]  		{i,	O_SUITE_IDENTIFIER_COL});

			String accFloorIdentifier = getCellContent(sheetOrg, new int[]  		{i,	O_FLOOR_IDENTIFIER_COL});
			
			String accCountrySubentity = getCellContent(sheetOrg, new int[]  		{i,	O_COUNTRY_SUB_NUM_COL});
			
			String accCity = getCellContent(sheetOrg, new int[]  		{i,	O_CITY_NUM_COL});
			
			String accDistrictName = getCellContent(sheetOrg, new int[]  		{i,	O_DISTRICT_NUM_COL});
			
			// create fixed address
			AddressFixType accFixAddress = form8966utils.generateFixAddressType(accStreet, accPoBox, accPostCode, accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity, accDistrictName);
			
			// The address country (O_COUNTRY_CODE_NUM_COL) and the residence country
			// (O_RESIDENCE_COUNTRY_CD_COL) are read from different columns and passed separately.
			CountryCodeType accAddressCountryCd = getCountryCodeType(sheetOrg, new int[] {i, O_COUNTRY_CODE_NUM_COL}, errorMessage);
			
			// holder TIN
			List<TINType> accTinList = new ArrayList<TINType>();
			
			String accTIN = getCellContent(sheetOrg, new int[] {i, O_TIN_NUM_COL});
			
			String accTinIssuer = getCellContent(sheetOrg, new int[] {i, O_TIN_ISSUER_NUM_COL});
			// A TIN entry is only added when the TIN cell has text, and the issuer is used as
			// read. An empty TIN leaves the list empty rather than null.
			if ((accTIN != null) && (accTIN.length() > 0))
			{
				TINType tinT = form8966utils.createTINType(accTIN, accTinIssuer);
				accTinList.add(tinT);
			}

			CountryCodeType orgResCountryCode = getCountryCodeType(sheetOrg, new int[] {i, O_RESIDENCE_COUNTRY_CD_COL}, errorMessage);
			
			OrganisationPartyType organisationPartyT = form8966utils.generateOrganisationPartyType(accName, accAddressCountryCd, accFreeAddress, accFixAddress, accTinList, orgResCountryCode);
			accountHolderT.setOrganisation(organisationPartyT);
			
			accountHolderT.setAcctHolderType(accHolderType);
			
			// This currency is used for the balance and again for all four payment amounts, so the
			// payments always share the account's currency.
			CurrCodeType currencyCode = getCurrCodeType(sheetOrg, new int[] {i, O_ACCOUNT_BALANCE_CURR_NUM_COL}, errorMessage);
			
			MonAmntType accountBalance = oFac.createMonAmntType();
			accountBalance.setCurrCode(currencyCode);
			
			BigDecimal accBal = getBigDecimal(sheetOrg, new int[] {i, O_ACCOUNT_BALANCE_NUM_COL}, errorMessage);
			accountBalance.setValue(accBal);
			
			Collection<PaymentType> paymentsList = new ArrayList<PaymentType>();
			// Each payment column is optional. An empty cell gives null from getBigDecimal and no
			// PaymentType is added, so the list holds zero to four entries in the order 501, 502,
			// 503, 504.
			BigDecimal amount501 = getBigDecimal(sheetOrg, new int[] {i, O_FATCA_501_NUM_COL}, errorMessage);

			if (Objects.nonNull(amount501))
			{
				PaymentType pay501 = form8966utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_501, amount501,currencyCode);
				paymentsList.add(pay501);
			}
			
			BigDecimal amount502 = getBigDecimal(sheetOrg, new int[] {i, O_FATCA_502_NUM_COL}, errorMessage);

			if (Objects.nonNull(amount502))
			{
				PaymentType pay502 = form8966utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_502, amount502,currencyCode);
				paymentsList.add(pay502);
			}
			
			BigDecimal amount503 = getBigDecimal(sheetOrg, new int[] {i, O_FATCA_503_NUM_COL}, errorMessage);

			if (Objects.nonNull(amount503))
			{
				PaymentType pay503 = form8966utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_503, amount503,currencyCode);
				paymentsList.add(pay503);
			}
			
			BigDecimal amount504 = getBigDecimal(sheetOrg, new int[] {i, O_FATCA_504_NUM_COL}, errorMessage);

			if (Objects.nonNull(amount504))
			{
				PaymentType pay504 = form8966utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_504, amount504,currencyCode);
				paymentsList.add(pay504);
			}
			
			// substantial owners
			Collection< ? extends PersonPartyType> substantialOwnerList = null;
			PersonPartyType substantialOwner = null;
			String subLastName = getCellContent(sheetOrg, new int[] {i, SUB_NAME_NUM_COL});
			
			String subCity = getCellContent(sheetOrg, new int[] {i, SUB_CITY_COL});

			String subFreeAddress = getCellContent(sheetOrg, new int[] {i, SUB_ADDRESS_FREE_NUM_COL});

			// An owner is built only when the last name is filled and at least one of city or
			// free-text address is filled. For example, a name with only a street gives no owner,
			// and the remaining owner columns of that row are not read.
			if (Objects.nonNull(subLastName) && (!subLastName.isEmpty()) && ((Objects.nonNull(subCity) && (!subCity.isEmpty())) || (Objects.nonNull(subFreeAddress)&& (!subFreeAddress.isEmpty()))))
			{
				String subFirstName = getCellContent(sheetOrg, new int[] {i, SUB_FIRST_NAME_NUM_COL});
				String subMiddleName = getCellContent(sheetOrg, new int[] {i, SUB_MIDDLE_NAME_NUM_COL});
				
				PersonPartyType.BirthInfo	subBirthInfo	= null;
				String bInfo = null;
				try {
					// The birth date cell is parsed with the pattern yyyy-MM-dd via
					// XMLUtils.convertToYear. A null result is reported and still passed to
					// createBirthInfo. An exception from the read or the parse is reported once in
					// the catch, leaving subBirthInfo null.
					bInfo = getCellContent(sheetOrg, new int[] {i, SUB_BIRTHDATE_NUM_COL});
					if (!bInfo.isEmpty())
					{
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						XMLGregorianCalendar birthDate = XMLUtils.convertToYear(bInfo,df,true);
						if (Objects.isNull(birthDate)) {
							errorMessage.append("Error parsing substantial owner birth Date (yyyy-mm-dd): \"" + bInfo + "\" in row " + i + " of sheet " + ORGANISATIONS_LIST + "\n");
						}
						subBirthInfo = form8966utils.createBirthInfo(birthDate);
					}
				} catch (Exception e) {
					errorMessage.append("Error parsing substantial owner birth Date (yyyy-mm-dd): \"" + bInfo + "\" in row " + i + " of sheet " + ORGANISATIONS_LIST + "\n");
					logger.error("Error parsing birth Date: \"" + bInfo + "\" in row " + i + " of sheet " + ORGANISATIONS_LIST, e);
				}
				
				CountryCodeType subAccAddressCountryCd = getCountryCodeType(sheetOrg, new int[] {i, SUB_COUNTRY_CODE_NUM_COL}, errorMessage);
				
				String subStreet = getCellContent(sheetOrg, new int[] {i, SUB_STREET_NUM_COL});
				
				String subPoBox = getCellContent(sheetOrg, new int[] {i, SUB_POBOX_NUM_COL});
				
				String subPostCode = getCellContent(sheetOrg, new int[] {i, SUB_POSTAL_CODE_NUM_COL});
				
				String subBuildingIdentifier = getCellContent(sheetOrg, new int[] {i, SUB_BUILDING_IDENTIFIER_COL});
				
				String subSuiteIdentifier = getCellContent(sheetOrg, new int[] {i, SUB_SUITE_IDENTIFIER_COL});
				
				String subFloorIdentifier = getCellContent(sheetOrg, new int[] {i, SUB_FLOOR_IDENTIFIER_COL});
				
				String subCountrySubentity = getCellContent(sheetOrg, new int[] {i, SUB_COUNTRY_SUB_NUM_COL});
				
				String subDistrictName = getCellContent(sheetOrg, new int[] {i, SUB_DISTRICT_NUM_COL});
				
				// subCity was already read for the owner test above and is reused here as the
				// owner's city.
				AddressFixType subFixAddress = form8966utils.generateFixAddressType(subStreet, subPoBox, subPostCode, subBuildingIdentifier, subSuiteIdentifier, subFloorIdentifier, subCountrySubentity, subCity, subDistrictName);
				
				List<TINType> subTinList = new ArrayList<TINType>();
				String subTIN = getCellContent(sheetOrg, new int[] {i, SUB_TIN_NUM_COL});
				
				String subTinIssuer = getCellContent(sheetOrg, new int[] {i, SUB_TIN_ISSUER_NUM_COL});
				if ((subTIN != null) && (subTIN.length() > 0))
				{
					TINType tinT = form8966utils.createTINType(subTIN, subTinIssuer);
					subTinList.add(tinT);
				}

				CountryCodeType subResCountryCode = getCountryCodeType(sheetOrg, new int[] {i, SUB_RESIDENCE_COUNTRY_COL}, errorMessage);
				
				substantialOwner = form8966utils.genertePersonPartyType(subFirstName, subMiddleName, subLastName, subBirthInfo, subAccAddressCountryCd, subFreeAddress, subFixAddress, subTinList, subResCountryCode);
			}

			// Always passes a non-null collection: a singleton holding the owner, or an empty
			// list.
			if (substantialOwner != null)
			{
				substantialOwnerList = Collections.singletonList(substantialOwner);
			}
			else
			{
				substantialOwnerList = Collections.emptyList();
			}
						
			// create doc spec
			de.obleria.ideasy.fatca.DocSpecType docSpec = oFac.createDocSpecType();
			
			// This DocSpec is built after the owner, but it is shared by the whole account report,
			// including the holder, payments and owner.
			docSpec.setCorrDocRefId(getCellContent(sheetOrg, new int[] {i, O_CORRECT_DOC_REF_COL}));

			docSpec.setCorrMessageRefId(correctedMessageRefID);

			docSpec.setDocRefId(getCellContent(sheetOrg, new int[] {i, O_DOC_REF_COL}));

			docSpec.setDocTypeIndic(docType);
			
		
			// The report is added even when the holder type or balance values are null, so the
			// output has one account report per sheet row.
			CorrectableAccountReportType accountReport = form8966utils.generateCorrectableAccountReportType(accountNumber, accountHolderT, accountBalance, paymentsList, substantialOwnerList, docSpec);

			retList.add(accountReport);
		}
	
		return retList;
	}

	/**
	 * Reads Individuals_List into one account report per row, using the same steps as the
	 * organisation reader. There is no holder type, and the substantial owner list is always
	 * empty.
	 */
	private List<CorrectableAccountReportType> getIndividualsCorrectableAccountReportType(Workbook wb, FatcaDocTypeIndicEnumType docType, String correctedMessageRefID, StringBuilder errorMessage)
	{
		List<CorrectableAccountReportType> retList = new ArrayList<CorrectableAccountReportType>();
		
		ObjectFactory oFac = new ObjectFactory();

		Sheet sheetInd = wb.getSheet(INDIVIDUAL_LIST);
		for (int i = I_START_ROW; i <= sheetInd.getLastRowNum(); i++)
		{
			AccountHolderType accountHolderT = oFac.createAccountHolderType();
			// optional entry, not supported during import
			FatcaAcctHolderTypeEnumType accHolderType = null;
			
			// The name columns are passed to genertePersonPartyType as read, with no emptiness
			// check.
			String accountNumber = getCellContent(sheetInd, new int[] 	{i,	I_ACCOUNT_NUM_COL});
			
			String accFirstName = getCellContent(sheetInd, new int[]  	{i,	I_FIRST_NAME_NUM_COL});
			
			String accMiddleName = getCellContent(sheetInd, new int[]  	{i,	I_MIDDLE_NAME_NUM_COL});
			
			String accLastName = getCellContent(sheetInd, new int[]  	{i,	I_NAME_NUM_COL});
			
			PersonPartyType.BirthInfo	birthInfo	= null;
			String bInfo = null;
			try {
				// Same birth date handling as for substantial owners: pattern yyyy-MM-dd, a null
				// result reported but still wrapped, and any exception reported once with
				// birthInfo left null.
				bInfo = getCellContent(sheetInd, new int[] {i, I_BIRTH_DATE_NUM_COL});
				if (!bInfo.isEmpty()) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					XMLGregorianCalendar birthDate = XMLUtils.convertToYear(bInfo,df,true);
					if (Objects.isNull(birthDate)) {
						errorMessage.append("Error parsing birth Date (yyyy-mm-dd): \"" + bInfo + "\" in row " + i + " of sheet " + INDIVIDUAL_LIST + "\n");
					}
					birthInfo = form8966utils.createBirthInfo(birthDate);
				}
			} catch (Exception e) {
				errorMessage.append("Error parsing birth Date (yyyy-mm-dd): \"" + bInfo + "\" in row " + i + " of sheet " + INDIVIDUAL_LIST + "\n");
				logger.error("Error parsing birth Date: \"" + bInfo + "\" in row " + i + " of sheet " + INDIVIDUAL_LIST, e);
			}
			
			// The address country and the residence country are read from different columns,
			// I_COUNTRY_CODE_NUM_COL and I_RESIDENCE_COUNTRY_CD_COL.
			CountryCodeType accAddressCountryCd = getCountryCodeType(sheetInd, new int[] {i, I_COUNTRY_CODE_NUM_COL}, errorMessage);
			
			String accFreeAddress = getCellContent(sheetInd, new int[]  	{i,	I_ADDRESS_FREE_NUM_COL});
			
			String accStreet = getCellContent(sheetInd, new int[]  	{i,	I_STREET_NUM_COL});
			
			String accPoBox = getCellContent(sheetInd, new int[]  	{i,	I_POBOX_NUM_COL});
			
			String accPostCode = getCellContent(sheetInd, new int[]		{i,	I_POSTAL_CODE_NUM_COL});
			
			String accBuildingIdentifier = getCellContent(sheetInd, new int[]  	{i,	I_BUILDING_IDENTIFIER_COL});
			
			String accSuiteIdentifier = getCellContent(sheetInd, new int[]  		{i,	I_SUITE_IDENTIFIER_COL});
			
			String accFloorIdentifier = getCellContent(sheetInd, new int[]  		{i,	I_FLOOR_IDENTIFIER_COL});
			
			String accCountrySubentity = getCellContent(sheetInd, new int[]  		{i,	I_COUNTRY_SUB_NUM_COL});
			
			String accCity = getCellContent(sheetInd, new int[]  		{i,	I_CITY_NUM_COL});
			
			String accDistrictName = getCellContent(sheetInd, new int[]  		{i,	I_DISTRICT_NUM_COL});
			
			AddressFixType accFixAddress = form8966utils.generateFixAddressType(accStreet, accPoBox, accPostCode, accBuildingIdentifier, accSuiteIdentifier, accFloorIdentifier, accCountrySubentity, accCity, accDistrictName);
			
			List<TINType> accTinList = new ArrayList<TINType>();
			String accTIN = getCellContent(sheetInd, new int[] {i, I_TIN_NUM_COL});
			
			String accTinIssuer = getCellContent(sheetInd, new int[] {i, I_TIN_ISSUER_NUM_COL});
			// The TIN is added only when its cell has text, as in the organisation reader.
			if ((accTIN != null) && (accTIN.length() > 0))
			{
				TINType tinT = form8966utils.createTINType(accTIN, accTinIssuer);
				accTinList.add(tinT);
			}

			CountryCodeType resCountryCode = getCountryCodeType(sheetInd, new int[] {i, I_RESIDENCE_COUNTRY_CD_COL}, errorMessage);
			
			PersonPartyType personPartyT = form8966utils.genertePersonPartyType(accFirstName, accMiddleName, accLastName, birthInfo, accAddressCountryCd, accFreeAddress, accFixAddress, accTinList, resCountryCode);
			
			accountHolderT.setIndividual(personPartyT);
			
			// accHolderType is never assigned in this method, so individual holders are set with a
			// null holder type.
			accountHolderT.setAcctHolderType(accHolderType);
			
			// The balance currency also serves as the currency for each of the four optional
			// payments below.
			CurrCodeType currencyCode = getCurrCodeType(sheetInd, new int[] {i, I_ACCOUNT_BALANCE_CURR_NUM_COL}, errorMessage);
			
			MonAmntType accountBalance = oFac.createMonAmntType();
			accountBalance.setCurrCode(currencyCode);
			
			BigDecimal accBal = getBigDecimal(sheetInd, new int[] {i, I_ACCOUNT_BALANCE_NUM_COL}, errorMessage);
			accountBalance.setValue(accBal);
			
			Collection<PaymentType> paymentsList = new ArrayList<PaymentType>();
			
			// Payments are optional per column, as for organisations; a null amount adds nothing.
			BigDecimal amount501 = getBigDecimal(sheetInd, new int[] {i, I_FATCA_501_NUM_COL}, errorMessage);
			if (Objects.nonNull(amount501)) {
				PaymentType pay501 = form8966utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_501, amount501, currencyCode);
				paymentsList.add(pay501);
			}
			
			BigDecimal amount502 = getBigDecimal(sheetInd, new int[] {i, I_FATCA_502_NUM_COL}, errorMessage);
			if (Objects.nonNull(amount502)) {
				PaymentType pay502 = form8966utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_502, amount502, currencyCode);
				paymentsList.add(pay502);
			}
	
			BigDecimal amount503 = getBigDecimal(sheetInd, new int[] {i, I_FATCA_503_NUM_COL}, errorMessage);
			if (Objects.nonNull(amount503)) {
				PaymentType pay503 = form8966utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_503, amount503, currencyCode);
				paymentsList.add(pay503);
			}
	
			BigDecimal amount504 = getBigDecimal(sheetInd, new int[] {i, I_FATCA_504_NUM_COL}, errorMessage);
			if (Objects.nonNull(amount504)) {
				PaymentType pay504 = form8966utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_504, amount504, currencyCode);
				paymentsList.add(pay504);
			}

			// create doc spec
			de.obleria.ideasy.fatca.DocSpecType docSpec = oFac.createDocSpecType();
			
			docSpec.setCorrDocRefId(getCellContent(sheetInd, new int[] {i, I_CORRECT_DOC_REF_COL}));

			docSpec.setCorrMessageRefId(correctedMessageRefID);

			docSpec.setDocRefId(getCellContent(sheetInd, new int[] {i, I_DOC_REF_COL}));

			docSpec.setDocTypeIndic(docType);
			
			// individuals don't have substantial owners
			Collection<PersonPartyType> substantialOwnerList = Collections.emptyList();
			// Rows are never skipped here either, so a row with only an account number still
			// produces a report.
			CorrectableAccountReportType accountReport = form8966utils.generateCorrectableAccountReportType(accountNumber, accountHolderT, accountBalance, paymentsList, substantialOwnerList, docSpec);

			retList.add(accountReport);
		}
	
		return retList;
	}

	/**
	 * Converts a cell to FatcaAcctPoolReportTypeEnumType by exact constant name. A null or empty
	 * cell returns null with no error, and an unknown name returns null with an error line and a
	 * log entry. A null errorMessage is replaced by a local builder, so in that case the error is
	 * only logged.
	 */
	private FatcaAcctPoolReportTypeEnumType getPoolReportType(Sheet sheet, int[] cell, StringBuilder errorMessage)
	{
		if (Objects.isNull(errorMessage)) {
			errorMessage = new StringBuilder();
		}
		FatcaAcctPoolReportTypeEnumType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if ((Objects.nonNull(value)) && (!value.isEmpty()))
			{
				retVal = FatcaAcctPoolReportTypeEnumType.valueOf(value);
			}
		} catch (Exception e) {
			errorMessage.append("FatcaAcctPoolReportTypeEnumType Code \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("FatcaAcctPoolReportTypeEnumType Code: " + value + " not valid for field: " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName(), e);
		}
		return retVal;
	}

	/**
	 * The cell text must equal a CountryCodeType constant name exactly, case included. Empty gives
	 * null silently; anything valueOf rejects gives null plus an error naming the cell and sheet.
	 */
	private CountryCodeType getCountryCodeType(Sheet sheet, int[] cell, StringBuilder errorMessage)
	{
		if (Objects.isNull(errorMessage)) {
			errorMessage = new StringBuilder();
		}
		CountryCodeType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if ((Objects.nonNull(value)) && (!value.isEmpty()))
			{
				retVal = CountryCodeType.valueOf(value);
			}
		} catch (Exception e) {
			errorMessage.append("Country Code \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Country Code: " + value + " not valid for field: "  + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName(), e);
		}
		return retVal;
	}

	/**
	 * The cell text passes through cleanNumber before parsing. A result that BigInteger cannot
	 * read, such as one with a fraction like "1.5", throws and yields null plus an error line;
	 * empty yields null with no error.
	 */
	private BigInteger getBigInteger(Sheet sheet, int[] cell, StringBuilder errorMessage)
	{
		if (Objects.isNull(errorMessage)) {
			errorMessage = new StringBuilder();
		}
		BigInteger retVal = null;
		String value = null;
		try {
			value = cleanNumber(getCellContent(sheet, cell));
			if ((Objects.nonNull(value)) && (value.length() > 0))
			{
				retVal = new BigInteger(value);
			}
		} catch (Exception e) {
			errorMessage.append("Not a valid number: \"" + value + "\" in " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Not a valid number: " + value + " in "  + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName(), e);
		}
		return retVal;
	}

	/**
	 * Values are rounded to two decimals with HALF_UP: "12.345" becomes 12.35, "7" becomes 7.00
	 * and "-0.005" becomes -0.01. Empty text gives null with no error, and unparsable text gives
	 * null plus an error.
	 */
	private BigDecimal getBigDecimal(Sheet sheet, int[] cell, StringBuilder errorMessage)
	{
		if (Objects.isNull(errorMessage)) {
			errorMessage = new StringBuilder();
		}
		BigDecimal retVal = null;
		String value = null;
		try {
			value = cleanNumber(getCellContent(sheet, cell));
			if ((Objects.nonNull(value)) && (value.length() > 0))
			{
				retVal = new BigDecimal(value);
				retVal = retVal.setScale(2, BigDecimal.ROUND_HALF_UP);
			}
		} catch (Exception e) {
			errorMessage.append("Not a valid number: \"" + value + "\" in " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Not a valid number: " + value + " in "  + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName(), e);
		}
		return retVal;
	}	

	/**
	 * Same pattern as the country code reader: exact constant name, null for empty, null plus
	 * error for unknown values.
	 */
	private CurrCodeType getCurrCodeType(Sheet sheet, int[] cell, StringBuilder errorMessage)
	{
		if (Objects.isNull(errorMessage)) {
			errorMessage = new StringBuilder();
		}
		CurrCodeType retVal = null;
		String value = null;
		try {
			value = getCellContent(sheet, cell);
			if ((Objects.nonNull(value)) && (!value.isEmpty()))
			{
				retVal = CurrCodeType.valueOf(value);
			}
		} catch (Exception e) {
			errorMessage.append("Currency Code \"" + value + "\" not valid for " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName() + "\n");
			logger.error("Currency Code: " + value + " not valid for field: " + cellConverterForLogging(cell) + " in sheet: " + sheet.getSheetName(), e);
		}
		return retVal;
	}
	
	/**
	 * Loads the whole workbook into one FATCAOECD. It returns null only when the file is null;
	 * otherwise it returns the object, which may be partly built. All problems found are appended
	 * to errorMessage.
	 */
	public FATCAOECD loadFatcaOecdFile(File xlsmForm, StringBuilder errorMessage)
	{
		logger.debug("entering loadFatcaOecdFile(");
		
		// A null errorMessage is replaced locally, so the caller then gets no error text back.
		if (Objects.isNull(errorMessage)) {
			errorMessage = new StringBuilder();
		}
		
		// There are two error channels. The cell helpers write straight into errorMessage as they
		// go, while this list gathers the document-type and unexpected-file errors and is
		// appended, joined by newlines, only at the end.
		List<String> errorMsg = new ArrayList<String>();
		FATCAOECD payload = null;
		// For a null file nothing is read. The final append adds an empty string and null is
		// returned.
		if (xlsmForm == null)
		{
			logger.error("Given xlsm file was null");
		}
		else
		{
			logger.debug("loading data from file: " + xlsmForm.getPath());
			// try-with-resources closes both the workbook and the stream, even when a read throws.
			try (InputStream in = new FileInputStream(xlsmForm); Workbook wb = WorkbookFactory.create(in))
			{
				// first determine document version
				
				Sheet overviewSheet = wb.getSheet(OVERVIEW_SHEET);
				
				String sheetVersion = getCellContent(overviewSheet, DocumentVerison_C);
				
				boolean isLegacy = false;
				
				// Only an exact 1.1, ignoring case, counts as legacy; any other value, including
				// an empty cell, is read as the current layout.
				if (VERSION_1_1.equalsIgnoreCase(sheetVersion)) {
					isLegacy = true;
					logger.debug("detected old document version 1.1");
				}
				
				ObjectFactory oFac = new ObjectFactory();
				// payload is assigned before any sheet data is read, so if a later step throws,
				// the caller still receives the partly filled object along with the error text.
				payload = oFac.createFATCAOECD();
				Sheet sheet = wb.getSheet(SHEET_PART_I_II);

				payload.setVersion(getCellContent(sheet, Version_C));

				String sendingCompanyIN = getCellContent(sheet, FilerGIIN_C);

				CountryCodeType receivingCountryCd = getCountryCodeType(sheet, ReceivingCountry_C, errorMessage);

				String reportingPeriod = getCellContent(sheet, ReportingPeriode_C);
				
				CountryCodeType transmissingcountryCd = getCountryCodeType(sheet, TransmittingCountry_C, errorMessage);

				String messageRefID = getCellContent(sheet, MessageRef_C);
				
				String corrMessageRefID = getCellContent(sheet, CorMessageRef_C);

				String contact = getCellContent(sheet, Contact_C);

				// No warning is read from the workbook; the message spec always gets a null
				// warning.
				String warning = null;
				
				MessageSpecType messageSpec = form8966utils.generateMessageSpecElement(sendingCompanyIN, receivingCountryCd, reportingPeriod, transmissingcountryCd, messageRefID, corrMessageRefID, contact, warning, errorMessage);
				
				payload.setMessageSpec(messageSpec);
				
				FatcaType fatca = oFac.createFatcaType();
				
				// set filer element
				String filerName = getCellContent(sheet, FilerName_C);
				String issuer = getCellContent(sheet, FilerTINIssuer_C);
				List<TINType> tinList = new ArrayList<TINType>();
				String reportingFI_TIN = getCellContent(sheet, FilerTIN_C);

				if ((reportingFI_TIN != null) && (reportingFI_TIN.length() > 0))
				{
					TINType tinT = form8966utils.createTINType(reportingFI_TIN, issuer);
					tinList.add(tinT);
				}

				CountryCodeType addressCountryCd = getCountryCodeType(sheet, FilerCountry_C, errorMessage);
				CountryCodeType resCd = getCountryCodeType(sheet, FilerResCountryCd_C, errorMessage);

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
				AddressFixType fixAddress = form8966utils.generateFixAddressType(street, poBox, postCode, buildingIdentifier, suiteIdentifier, floorIdentifier, countrySubentity, city, districtName);

				String docRefID = getCellContent(sheet, FilerDocRefID_C);
				String corrDocRefID = getCellContent(sheet, FilerCorrDocRefID_C);

				String type = getCellContent(sheet, DocType_C);
				FatcaDocTypeIndicEnumType docType = null;
		        try {
		        	// Unlike the valueOf calls elsewhere, fromValue matches the enum's XML value.
		        	// On failure docType stays null and that null is passed into every DocSpec
		        	// built below.
		        	docType = FatcaDocTypeIndicEnumType.fromValue(type);
		        }
		        catch (Exception e) {
		        	logger.error("Invalid document type!",e);
		        	errorMsg.add("Invalid document type found in sheet " + SHEET_PART_I_II);
		        }
				
				// The filer party must be created here, before docRefID and corrDocRefID are
				// overwritten with the sponsor references below; moving this call later would give
				// the filer the sponsor's references.
				CorrectableOrganisationPartyType reportingFI = form8966utils.createCorrectableOrganisationParty(filerName, resCd, tinList, freeAddress, fixAddress, addressCountryCd, docRefID, corrDocRefID, corrMessageRefID, docType);
				fatca.setReportingFI(reportingFI);

				FatcaType.ReportingGroup group = oFac.createFatcaTypeReportingGroup();

				String sponsorType = getCellContent(sheet, SponsorType_C);
				// Select is the placeholder choice of the sponsor type cell; only a real choice
				// builds a sponsor or intermediary.
				if ((!SELECT.equalsIgnoreCase(sponsorType)) && (!sponsorType.isEmpty()))
				{
					boolean isSponsor = SPONSOR.equalsIgnoreCase(sponsorType);
					// create a sponsor or intermediary if sponsor info is available
					
					String sponsorName = getCellContent(sheet, SponsorName_C);
					List<TINType> sponsorTinList = new ArrayList<TINType>();
					String sponsor_TIN = getCellContent(sheet, SponsorTIN_C);
					String s_issuer = getCellContent(sheet, SponsorTINIssuer_C);

					if ((sponsor_TIN != null) && (sponsor_TIN.length() > 0))
					{
						TINType tinT = form8966utils.createTINType(sponsor_TIN, s_issuer);
						sponsorTinList.add(tinT);
					}

					CountryCodeType sponsorCountryCode = getCountryCodeType(sheet, SponsorCountry_C, errorMessage);
					CountryCodeType s_resCd = getCountryCodeType(sheet, SponsorResCountryCd_C, errorMessage);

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
					AddressFixType sponsorAddress = form8966utils.generateFixAddressType(s_street, s_poBox, s_postCode, s_buildingIdentifier, s_suiteIdentifier, s_floorIdentifier, s_countrySubentity, s_city, s_districtName);
					CorrectableOrganisationPartyType sponsor = null;

					docRefID = getCellContent(sheet, SponsorDocRefID_C);
					corrDocRefID = getCellContent(sheet, SponsorCorrDocRefID_C);
					// If the name or the built address is null, sponsor stays null and that null
					// is still set as sponsor or intermediary below.
					if ((sponsorName != null) && (sponsorAddress != null))
					{
						sponsor = form8966utils.createCorrectableOrganisationParty(sponsorName, s_resCd, sponsorTinList, s_freeAddress, sponsorAddress, sponsorCountryCode, docRefID, corrDocRefID, corrMessageRefID, docType);
					}
					
					if (isSponsor)
					{
						group.setSponsor(sponsor);
					}
					else
					{
						group.setIntermediary(sponsor);						
					}
				}

				// Exactly one reporting group is always added, even without a sponsor or any
				// account rows.
				fatca.getReportingGroup().add(group);

				// Individual reports come first and organisation reports follow, so the XML keeps
				// that order. Every row reader shares the file-level docType and corrected message
				// reference.
				List<CorrectableAccountReportType> iAccountReportList = getIndividualsCorrectableAccountReportType(wb, docType, corrMessageRefID, errorMessage);
				List<CorrectableAccountReportType> oAccountReportList = getOrganisationsCorrectableAccountReportType(wb, docType, corrMessageRefID, errorMessage);
				group.getAccountReport().addAll(iAccountReportList);
				group.getAccountReport().addAll(oAccountReportList);
				// Pool reports are read only for non-legacy workbooks, because version 1.1
				// workbooks are treated as having no Pool_Report sheet.
				if (!isLegacy)
				{
					group.getPoolReport().addAll(getPoolAccountReport(wb, docType, corrMessageRefID, errorMessage));
				}
				
				payload.getFATCA().add(fatca);
			}
			catch (Exception e)
			{
				// Any exception in the load ends reading at that point. It is logged with the path
				// and added to the error list with its text.
				logger.error("Error reading xlsm file: " + xlsmForm.getPath(), e);
				errorMsg.add("Unexpected Error occured in file: " + xlsmForm.getPath() + "\n" + e);
			}

		}

		errorMessage.append(errorMsg.stream().collect(Collectors.joining("\n")));
		return payload;
	}
	

	/**
	 * Unmarshals the given XML file with DTDs and external entities disabled.
	 */
	private static Object unmarshalSecure(Unmarshaller unmarshaller, File xmlFile) throws JAXBException, XMLStreamException, IOException
	{
		// Both properties are set before the reader is created. This stops the parser from
		// processing DTDs or resolving external entities in the file.
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try (InputStream in = new FileInputStream(xmlFile))
		{
			XMLStreamReader reader = xif.createXMLStreamReader(in);
			try
			{
				// XMLStreamReader is not AutoCloseable, so it is closed in finally, while the
				// try-with-resources closes the underlying file stream.
				return unmarshaller.unmarshal(reader);
			}
			finally
			{
				reader.close();
			}
		}
	}

	/**
	 * Extract the FATCAEntityReceiverId from the sender metadata XML file
	 * 
	 * @param xmlFile
	 * @return the receiver GIIN as String
	 */
	public final String extractReceiverGIINFromSenderMetadata(File xmlFile)
	{
		String retVal = null;

		// A null file returns null without logging.
		if (xmlFile == null)
		{
			return null;
		}

		try
		{
			// create JAXBContext and instantiate unmarshaller
			JAXBContext jaxbContext = JAXBContext.newInstance("de.obleria.ideasy.sendermetadata.v1_1");
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

			// The unmarshalled root is cast to a JAXBElement wrapping the metadata type; getValue
			// then gives the metadata object.
			@SuppressWarnings("unchecked")
			JAXBElement<FATCAIDESSenderFileMetadataType> senderMetadata = (JAXBElement<FATCAIDESSenderFileMetadataType>)unmarshalSecure(jaxbUnmarshaller, xmlFile);
			if ((senderMetadata != null) && (senderMetadata.getValue() != null))
			{
				retVal = senderMetadata.getValue().getFATCAEntityReceiverId();
				logger.debug("extracted receiverGIIN: " + retVal + " from " + xmlFile.getAbsolutePath());
			}
		}
		catch (JAXBException | XMLStreamException | IOException e)
		{
			logger.error("Error parsing sender metadata XML file: " + xmlFile.getAbsolutePath(), e);
		}

		return retVal;
	}	
	
	/**
	 * Reads the sending company GIIN from the message spec of a FATCA XML file.
	 * 
	 * @param xmlFilePath
	 * @return the sending company GIIN, or null if the file is missing or can't be parsed
	 */
	public String extractGIINfromFatcaXml_v1_1(String xmlFilePath)
	{
		String retVal = null;
		if (Objects.nonNull(xmlFilePath))
		{
			File xmlFile = new File(xmlFilePath);
			// Only an existing file is parsed. A null path or a missing file returns null without
			// any log entry.
			if (Objects.nonNull(xmlFile) && xmlFile.exists()) {
				FATCAOECD fatca = null;
				try
				{
					// create JAXBContext and instantiate unmarshaller
					JAXBContext jaxbContext = JAXBContext.newInstance(FATCAOECD.class);
					Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

					// The root element is cast directly to FATCAOECD, and the GIIN is taken from
					// its MessageSpec's SendingCompanyIN.
					fatca = (FATCAOECD)unmarshalSecure(jaxbUnmarshaller, xmlFile);
					retVal  = fatca.getMessageSpec().getSendingCompanyIN();					
				}
				catch (JAXBException | XMLStreamException | IOException e)
				{
					logger.error("Error loading FATCAOECD File: " + xmlFile.getAbsolutePath(), e);
				}
			}
		}
		return retVal;
	}
	
}
