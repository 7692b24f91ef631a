/*
 * Reads single values out of CRS 2.0 report objects: the document type, the first organisation
 * name and its name type, DocRefIds, address parts and account number details. The class keeps no
 * state; each method works only on its argument. Most extract methods wrap their getter chain in a
 * catch-all, so a null anywhere on the path gives an empty string or null rather than an
 * exception.
 */
package ch.section11.tr.crs2;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Crs2Utils {

	static private final Logger logger = LoggerFactory.getLogger(ch.section11.tr.crs2.Crs2Utils.class);

	/**
	 * Starts from OECD_1 and takes the reporting FI's doc type. If the first lookup throws (for
	 * example on an empty body list), OECD_1 is logged and returned. If the fallback lookup
	 * throws, the value already read (OECD_0 or null) is returned instead.
	 */
	public  OECDDocTypeIndicEnumType getDocumentType(List<CrsBodyType> crsBody){
		OECDDocTypeIndicEnumType retVal = OECDDocTypeIndicEnumType.OECD_1;
		try{
			retVal = crsBody.get(0).getReportingFI().getDocSpec().getDocTypeIndic();
			// When the FI doc spec says OECD_0 or has no type, the first account report of the
			// first reporting group of the first body decides. For example, FI OECD_0 with account
			// OECD_2 gives OECD_2.
			if (OECDDocTypeIndicEnumType.OECD_0.equals(retVal) || retVal == null){
					retVal = crsBody.get(0).getReportingGroup().get(0).getAccountReport().get(0).getDocSpec().getDocTypeIndic();
			}
		}catch(Exception e){
			logger.error("Cannot extract doc type", e);
		}
		return retVal;
		
		}
	
	/**
	 * Returns string representation of organisation Name. If there is no name the
	 * retuned string is empty.
	 * @param reportingFI
	 * @return name or empty string
	 */
	public  String getReportingFiName(CorrectableOrganisationPartyType reportingFI){
		String retVal = "";
		// Only the first name is read, so later names are ignored. A null name list is not checked
		// here, unlike getOrganisationName.
		if(Objects.nonNull(reportingFI) && !reportingFI.getName().isEmpty()){
			List<NameOrganisationType> names = reportingFI.getName();
			if(Objects.nonNull(names.get(0))){
				retVal = names.get(0).getValue();
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the first name's value, or an empty string when the party, the list or its first
	 * entry is null or the list is empty.
	 */
	public  String getOrganisationName(OrganisationPartyType orga){
		String retVal = "";
		if(Objects.nonNull(orga)){
			List<NameOrganisationType> names = orga.getName();
			if(Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))){
				retVal = names.get(0).getValue();
			}
		}
		return retVal;
	}
	
	/**
	 * Gives null under the same conditions where getOrganisationName gives an empty string.
	 */
	public  OECDNameTypeEnumType getOrganisationNameType(OrganisationPartyType orga){
		OECDNameTypeEnumType retVal = null;
		if(Objects.nonNull(orga)){
			List<NameOrganisationType> names = orga.getName();
			if(Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))){
				retVal = names.get(0).getNameType();
			}
		}
		return retVal;
	}
		
	/**
	 * Returns OECDNameTypeEnumType of organisation Name. If there is no name the
	 * retuned OECDNameTypeEnumType is null.
	 * @param reportingFI
	 * @return name type or null
	 */
	public  OECDNameTypeEnumType getReportingFiNameType(CorrectableOrganisationPartyType reportingFI){
		OECDNameTypeEnumType retVal = null;
		if(Objects.nonNull(reportingFI) && !reportingFI.getName().isEmpty()){
			List<NameOrganisationType> names = reportingFI.getName();
			if(Objects.nonNull(names.get(0))){
				retVal=names.get(0).getNameType();
			}
		}
		return retVal;
	}
	
	/**
	 * A null party or DocSpec is caught and returns an empty string, the same result as a missing
	 * DocRefId.
	 */
	public String extractDocRefId(CorrectableOrganisationPartyType reportingFI){
		String retVal=null;
		try{
			retVal=reportingFI.getDocSpec().getDocRefId();
		}catch(Exception e){
			
		}
		return Objects.isNull(retVal)?"":retVal;
	}

	/**
	 * Follows the same pattern as extractDocRefId, but reads CorrDocRefId.
	 */
	public String extractCorrectedDocRefId(CorrectableOrganisationPartyType reportingFI){
		String retVal=null;
		try{
			retVal=reportingFI.getDocSpec().getCorrDocRefId();
		}catch(Exception e){
			
		}
		return Objects.isNull(retVal)?"":retVal;
	}

	public String extractDocRefId(CorrectableAccountReportType accountReport){
		String retVal=null;
		try{
			retVal=accountReport.getDocSpec().getDocRefId();
		}catch(Exception e){
			
		}
		return Objects.isNull(retVal)?"":retVal;
	}

	public  String extractCorrectedDocRefId(CorrectableAccountReportType accountReport){
		String retVal=null;
		try{
			retVal=accountReport.getDocSpec().getCorrDocRefId();
		}catch(Exception e){
			
		}
		return Objects.isNull(retVal)?"":retVal;
	}

	/**
	 * Scans every element of every address and matches on the element's local name. The last match
	 * wins: with two addresses that each hold an AddressFix, the second one is returned. Returns
	 * null when nothing matches.
	 */
	public   AddressFixType extractAddressFixType(List<AddressType> addList){
		AddressFixType fix=null;
		if(Objects.nonNull(addList) && !addList.isEmpty()){

			for (Iterator<AddressType> iterator = addList.iterator();iterator.hasNext();) {
				final AddressType addr = iterator.next();
				if(Objects.nonNull(addr)){
					List<JAXBElement<?>> elements = addr.getContent();
					for (JAXBElement<?> jaxbElement : elements) {
						if("AddressFix".equals( jaxbElement.getName().getLocalPart())){
							fix = (AddressFixType) jaxbElement.getValue();
						}
					}
				}
			}

		}

		return fix;

	}

	/**
	 * Uses the same scan as extractAddressFixType, but keeps the toString of the last AddressFree
	 * value found.
	 */
	public   String extractAddressFree(List<AddressType> addList){
		String addressFree=null;
		if(Objects.nonNull(addList) && !addList.isEmpty()){

			for (Iterator<AddressType> iterator = addList.iterator();iterator.hasNext();) {
				final AddressType addr = iterator.next();
				if(Objects.nonNull(addr)){
					List<JAXBElement<?>> elements = addr.getContent();
					for (JAXBElement<?> jaxbElement : elements) {
						if("AddressFree".equals( jaxbElement.getName().getLocalPart())){
							addressFree=jaxbElement.getValue().toString();
						}
					}
				}
			}

		}

		return addressFree;

	}

	/**
	 * Uses the same scan again, returning the last CountryCode element, or null when there is
	 * none.
	 */
	public  CountryCodeType extractAddressCountryCode(List<AddressType> addList){
		CountryCodeType ccCode = null;
		if(Objects.nonNull(addList) && !addList.isEmpty()){

			for (Iterator<AddressType> iterator = addList.iterator();iterator.hasNext();) {
				final AddressType addr = iterator.next();
				if(Objects.nonNull(addr)){
					List<JAXBElement<?>> elements = addr.getContent();
					for (JAXBElement<?> jaxbElement : elements) {
						if("CountryCode".equals( jaxbElement.getName().getLocalPart())){
							ccCode =  (CountryCodeType) jaxbElement.getValue();
						}
					}
				}
			}

		}

		return ccCode;

	}

	/**
	 * Returns an empty string when the report, its account number or the value is missing.
	 */
	public  String extractAccountNumber(CorrectableAccountReportType accountReport){
		String retVal=null;
		try{
			retVal=accountReport.getAccountNumber().getValue();
		}catch(Exception e){
			
		}
		return Objects.isNull(retVal)?"":retVal;

	}
	
	/**
	 * Unlike the string extractors, this one returns null rather than an empty string when nothing
	 * can be read.
	 */
	public  AcctNumberTypeEnumType extractAccountNumberType(CorrectableAccountReportType accountReport){
		 AcctNumberTypeEnumType retVal=null;
		try{
			retVal=accountReport.getAccountNumber().getAcctNumberType();
		}catch(Exception e){
			
		}
		return retVal ;

	}
	
	/**
	 * Returns "true" or "false". Any exception thrown on the path, such as from a null report,
	 * leaves retVal null and produces an empty string.
	 */
	public  String extractAccountClosed(CorrectableAccountReportType accountReport){
		String retVal=null;
		try{
			retVal=accountReport.getAccountNumber().isClosedAccount()?"true":"false";
		}catch(Exception e){
			
		}
		return Objects.isNull(retVal)?"":retVal;

	}
	
	public  String extractAccountDormant(CorrectableAccountReportType accountReport){
		String retVal=null;
		try{
			retVal=accountReport.getAccountNumber().isDormantAccount()?"true":"false";
		}catch(Exception e){
			
		}
		return Objects.isNull(retVal)?"":retVal;

	}

	public  String extractAccountUndocumented(CorrectableAccountReportType accountReport){
		String retVal=null;
		try{
			retVal=accountReport.getAccountNumber().isUndocumentedAccount()?"true":"false";
		}catch(Exception e){
			
		}
		return Objects.isNull(retVal)?"":retVal;

	}
	
}
