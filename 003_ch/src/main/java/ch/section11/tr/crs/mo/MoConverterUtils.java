/*
 * Converts tax account report data from the crs model, and from crs3 through Crs3LegacyAdapter,
 * into the mo model classes, and builds mo objects directly from plain field values. Conversion is
 * recursive: a report goes to its holder, the holder to person or organisation parties, and the
 * parties to names, addresses, TINs and enum values. Enums are mapped by passing the source
 * value() string into the target fromValue, so both enums must share the same string values. Most
 * convert overloads return null for null input. The class keeps no state beyond its logger, and
 * each method creates its own ObjectFactory, so the methods can be called in any order.
 */
package ch.section11.tr.crs.mo;

import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.crs.TINType;
import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.mo.AccountHolderType;
import ch.section11.tr.mo.AcctNumberTypeEnumType;
import ch.section11.tr.mo.AddressFreeType;
import ch.section11.tr.mo.BirthInfoType;
import ch.section11.tr.mo.CountryInfoType;
import ch.section11.tr.mo.CrsAccountTypeEnumType;
import ch.section11.tr.mo.CrsAcctHolderTypeEnumType;
import ch.section11.tr.mo.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.mo.CrsMessageTypeIndicEnumType;
import ch.section11.tr.mo.CrsPaymentTypeEnumType;
import ch.section11.tr.mo.CrsSelfCertEnumType;
import ch.section11.tr.mo.CrsSelfCertforCtrlgPersonTypeEnumType;
import ch.section11.tr.mo.DocSpecType;
import ch.section11.tr.mo.EquityInterestTypeEnumType;
import ch.section11.tr.mo.FIAccountNumberType;
import ch.section11.tr.mo.MonAmntType;
import ch.section11.tr.mo.NameOrganisationType;
import ch.section11.tr.mo.NamePersonType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.OECDLegalAddressTypeEnumType;
import ch.section11.tr.mo.OECDNameTypeEnumType;
import ch.section11.tr.mo.ObjectFactory;
import ch.section11.tr.mo.OpeningDateEnumType;
import ch.section11.tr.mo.OrganisationPartyType;
import ch.section11.tr.mo.PersonPartyType;
import ch.section11.tr.util.BaseUtils;

import com.google.common.base.Splitter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to aid in converting to and constructing the mo model classes.
 *
 */
public class MoConverterUtils extends BaseUtils{

	/**
	 * Logs failures that are caught and swallowed when middle names are joined and when a TIN
	 * issuer code is parsed. In both cases the affected value is left null instead of the
	 * exception being rethrown.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MoConverterUtils.class);

	/**
	 * Returns the value of the first organisation name as a display string. It falls back to "No
	 * name" when the party is null, has a null or empty name list, or has a null first entry.
	 * Names after the first are ignored.
	 */
	public String getOrganisationName(OrganisationPartyType orga) {
		String retVal = "No name";
		if(Objects.nonNull(orga)){
			List<NameOrganisationType> names = orga.getName();
			if(Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))){
				retVal = names.get(0).getValue();
			}
		}
		return retVal;
	}

	/**
	 * Builds a "LastName, FirstName" display string from the first person name only. A missing
	 * first name is shown as "NFN", so a name with last name Muster and no first name gives
	 * "Muster, NFN". The same "No name" fallback applies as for organisations.
	 */
	public String getIndividualName(PersonPartyType indi) {
		String retVal = "No name";
		if(Objects.nonNull(indi)){
			List<NamePersonType> names = indi.getName();
			if(Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))){
				retVal = names.get(0).getLastName() + ", " + (Objects.nonNull(names.get(0).getFirstName())?names.get(0).getFirstName():"NFN");
			}
		}
		return retVal;
	}

	/**
	 * A null list gives null, not an empty list. Each element is converted in order, and a null
	 * element becomes a null entry because convert returns null for it.
	 */
	public List<ch.section11.tr.mo.CorrectableAccountReportType> convertAcctRepList(List<CorrectableAccountReportType> accountReportList) {
		List<ch.section11.tr.mo.CorrectableAccountReportType> retVal = null;
		if(Objects.nonNull(accountReportList)){
			retVal = new ArrayList<>();
			for(CorrectableAccountReportType acRp:accountReportList){
				retVal.add(convert(acRp));
			}
		}
		return retVal;
	}

	/**
	 * Copies balance, holder, account number and DocSpec through their own convert overloads. It
	 * then appends the converted controlling persons and payments to the target's live lists,
	 * since those lists have no setters here.
	 */
	public ch.section11.tr.mo.CorrectableAccountReportType convert(CorrectableAccountReportType acRp) {
		ch.section11.tr.mo.CorrectableAccountReportType retVal = null;
		if(Objects.nonNull(acRp)){
			ObjectFactory oFac = new ObjectFactory();
			retVal = oFac.createCorrectableAccountReportType();

			retVal.setAccountBalance(convert(acRp.getAccountBalance()));
			retVal.setAccountHolder(convert(acRp.getAccountHolder()));
			retVal.setAccountNumber(convert(acRp.getAccountNumber()));
			retVal.setDocSpec(convert(acRp.getDocSpec()));
			if(Objects.nonNull(retVal.getControllingPerson())){
				retVal.getControllingPerson().addAll(convertCtrlPersList(acRp.getControllingPerson()));
			}
			if(Objects.nonNull(retVal.getPayment())){
				retVal.getPayment().addAll(convertPaymentList(acRp.getPayment()));
			}
		}
		return retVal;
	}

	public List<ch.section11.tr.mo.ControllingPersonType> convertCtrlPersList(List<ControllingPersonType> controllingPersonList) {
		List<ch.section11.tr.mo.ControllingPersonType> retVal = null;
		if(Objects.nonNull(controllingPersonList)){
			retVal = new ArrayList<>();
			for(ControllingPersonType cp :controllingPersonList){
				retVal.add(convert(cp));
			}
		}
		return retVal;
	}

	/**
	 * Keeps the input order. Null payments become null entries, and a null list gives null.
	 */
	public List<ch.section11.tr.mo.PaymentType> convertPaymentList(List<PaymentType> paymentList) {
		List<ch.section11.tr.mo.PaymentType> retVal = null;
		if(Objects.nonNull(paymentList)){
			retVal = new ArrayList<>();
			for(PaymentType p:paymentList){
				retVal.add(convert(p));
			}
		}
		return retVal;
	}

	/**
	 * Converts the amount and the payment type separately. Either can come out null when its
	 * source field is null.
	 */
	public ch.section11.tr.mo.PaymentType convert(PaymentType p) {
		if(Objects.nonNull(p)){
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.mo.PaymentType retVal = oFac.createPaymentType();
			retVal.setPaymentAmnt(convert(p.getPaymentAmnt()));
			retVal.setType(convert(p.getType()));
			return retVal;
		}
		return null;
	}

	public CrsPaymentTypeEnumType convert(ch.section11.tr.crs.CrsPaymentTypeEnumType type) {
		if(Objects.nonNull(type)){
			return CrsPaymentTypeEnumType.fromValue(type.value());
		}
		return null;
	}

	/**
	 * The crs source holds a single controlling person type, while the mo target keeps a list. The
	 * converted type is added only when it is non-null, so the list can stay empty.
	 */
	public ch.section11.tr.mo.ControllingPersonType convert(ControllingPersonType cp) {
		if(Objects.nonNull(cp)){
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.mo.ControllingPersonType retVal = oFac.createControllingPersonType();
			CrsCtrlgPersonTypeEnumType cpType =  convert(cp.getCtrlgPersonType());
			if(Objects.nonNull(cpType)){
				retVal.getCtrlgPersonType().add(cpType);
			}
			retVal.setIndividual(convert(cp.getIndividual()));
			return retVal;
		}
		return null;
	}

	/**
	 * Each list field is converted only when the source list is non-null. Its elements are
	 * appended to the target's existing list, so the order of names, addresses, country codes and
	 * TINs is kept.
	 */
	public PersonPartyType convert(ch.section11.tr.crs.PersonPartyType i) {
		if(Objects.nonNull(i)){
			ObjectFactory oFac = new ObjectFactory();
			PersonPartyType retVal = oFac.createPersonPartyType();
			retVal.setBirthInfo(convert(i.getBirthInfo()));

			if(Objects.nonNull(i.getAddress())){
				retVal.getAddress().addAll(convertAddrList(i.getAddress()));
			}
			if(Objects.nonNull(i.getName())){
				retVal.getName().addAll(convertNameList(i.getName()));
			}
			if(Objects.nonNull(i.getResCountryCode())){
				retVal.getResCountryCode().addAll(convertCountryCdList(i.getResCountryCode()));
			}
			if(Objects.nonNull(i.getTIN())){
				retVal.getTIN().addAll(convertTINList(i.getTIN()));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * Has no null guard on the list itself. The only caller in this class checks for null first.
	 * Null elements become null entries.
	 */
	public List<ch.section11.tr.mo.TINType> convertTINList(List<TINType> tinList) {
		ArrayList<ch.section11.tr.mo.TINType> retVal = new ArrayList<>();
		for(TINType tin:tinList){
			retVal.add(convert(tin));
		}
		return retVal;
	}

	public ch.section11.tr.mo.TINType convert(TINType tin) {
		if(Objects.nonNull(tin)){
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.mo.TINType retVal = oFac.createTINType();
			retVal.setIssuedBy(convert(tin.getIssuedBy()));
			retVal.setValue(tin.getValue());
			return retVal;
		}
		return null;
	}

	/**
	 * Like convertTINList, this expects a non-null list. The person convert checks for null before
	 * calling it.
	 */
	public List<NamePersonType> convertNameList(List<ch.section11.tr.crs.NamePersonType> nameList) {
		ArrayList<NamePersonType> retVal = new ArrayList<>();
		for(ch.section11.tr.crs.NamePersonType name:nameList){
			retVal.add(convert(name));
		}
		return retVal;
	}

	/**
	 * First name, last name and name prefix are wrapper objects in crs, so only their getValue()
	 * is copied, and a null wrapper gives null. Middle names are collapsed from a list into a
	 * single string. Generation identifiers, suffixes and titles are copied as whole lists.
	 */
	public NamePersonType convert(ch.section11.tr.crs.NamePersonType name) {
		if(Objects.nonNull(name)){
			ObjectFactory oFac = new ObjectFactory();
			NamePersonType retVal = oFac.createNamePersonType();
			retVal.setFirstName(Objects.nonNull(name.getFirstName())?name.getFirstName().getValue():null);
			retVal.setGeneralSuffix(name.getGeneralSuffix());
			retVal.setLastName(Objects.nonNull(name.getLastName())?name.getLastName().getValue():null);
			retVal.setNamePrefix(Objects.nonNull(name.getNamePrefix())?name.getNamePrefix().getValue():null);
			retVal.setNameType(convert(name.getNameType()));
			retVal.setPrecedingTitle(name.getPrecedingTitle());

			retVal.setMiddleName(getMiddleNameFromList(name.getMiddleName()));
			if(Objects.nonNull(name.getGenerationIdentifier())){
				retVal.getGenerationIdentifier().addAll(name.getGenerationIdentifier());
			}
			if(Objects.nonNull(name.getSuffix())){
				retVal.getSuffix().addAll(name.getSuffix());
			}
			if(Objects.nonNull(name.getTitle())){
				retVal.getTitle().addAll(name.getTitle());
			}
			return retVal;
		}
		return null;
	}

	/**
	 * Skips null entries, joins the remaining values with single spaces, trims the result and
	 * passes it through convertZeroLengthToNull. For example, entries "Anna", null and "Maria"
	 * give "Anna Maria". If anything in the stream throws, only the message is logged and the
	 * method returns null, so the name is still built without a middle name.
	 */
	private String getMiddleNameFromList(List<ch.section11.tr.crs.NamePersonType.MiddleName> middleName) {
		String retVal = null;
		if(Objects.nonNull(middleName)){
			try {
				retVal = convertZeroLengthToNull(
						middleName.stream().filter(
									m ->
									Objects.nonNull(m)
								)
								.map(
									m ->
									m.getValue()
								)
								.collect(Collectors.joining(" "))
						.trim()
					);
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage());
			}
		}
		return retVal;
	}

	public OECDNameTypeEnumType convert(ch.section11.tr.crs.OECDNameTypeEnumType nameType) {
		if(Objects.nonNull(nameType)){
			return OECDNameTypeEnumType.fromValue(nameType.value());
		}
		return null;
	}

	/**
	 * A null list gives null. Each address is converted in order, and an address with no content
	 * becomes a null entry.
	 */
	public List<ch.section11.tr.mo.AddressType> convertAddrList(List<AddressType> addressList) {
		if(Objects.nonNull(addressList)){
			ArrayList<ch.section11.tr.mo.AddressType> retVal = new ArrayList<>();
			for(AddressType address:addressList){
				retVal.add(convert(address));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * Returns null both for a null address and for one whose content list is empty. The JAXB
	 * content is walked in order and dispatched on the element's local name. Only CountryCode,
	 * AddressFree and AddressFix are carried over; elements with any other name are dropped.
	 */
	@SuppressWarnings("unchecked")
	public ch.section11.tr.mo.AddressType convert(AddressType address) {
		if(Objects.nonNull(address) && !address.getContent().isEmpty()){
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.mo.AddressType retVal = oFac.createAddressType();

			for (JAXBElement<?> jaxbElement : address.getContent()) {
				// The unchecked casts below rely on each local name always carrying the matching
				// value type. That is also why the method suppresses unchecked warnings.
				if("CountryCode".equals(jaxbElement.getName().getLocalPart())){
					retVal.getContent().add(oFac.createAddressTypeCountryCode(
							convert(((JAXBElement<CountryCodeType>)jaxbElement).getValue())));
				}else if("AddressFree".equals(jaxbElement.getName().getLocalPart())){
					ch.section11.tr.mo.AddressFreeType freeAddress = oFac.createAddressFreeType();
					// The free-text address is a single string in crs but a list of lines in mo.
					// It is cut into pieces of at most 150 characters, so a 320-character address
					// becomes lines of 150, 150 and 20 characters.
					List<String> lineItems = Splitter.fixedLength(150).splitToList(((JAXBElement<String>)jaxbElement).getValue());
					freeAddress.getLine().addAll(lineItems);
					retVal.getContent().add(oFac.createAddressTypeAddressFree(freeAddress));
				}else if("AddressFix".equals(jaxbElement.getName().getLocalPart())){
					retVal.getContent().add(oFac.createAddressTypeAddressFix(
							convert(((JAXBElement<AddressFixType>)jaxbElement).getValue())));
				}
			}
			// The legal address type is set after the loop and is independent of which content
			// elements were found.
			retVal.setLegalAddressType(convert(address.getLegalAddressType()));
			return retVal;
		}
		return null;
	}

	/**
	 * A plain field-by-field copy. The crs and mo fix-address types share the same string fields,
	 * so no values are transformed.
	 */
	public ch.section11.tr.mo.AddressFixType convert(AddressFixType aD) {
		if(Objects.nonNull(aD)){
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.mo.AddressFixType retVal = oFac.createAddressFixType();
			retVal.setBuildingIdentifier(aD.getBuildingIdentifier());
			retVal.setCity(aD.getCity());
			retVal.setCountrySubentity(aD.getCountrySubentity());
			retVal.setDistrictName(aD.getDistrictName());
			retVal.setFloorIdentifier(aD.getFloorIdentifier());
			retVal.setPOB(aD.getPOB());
			retVal.setPostCode(aD.getPostCode());
			retVal.setStreet(aD.getStreet());
			retVal.setSuiteIdentifier(aD.getSuiteIdentifier());
			return retVal;
		}
		return null;
	}

	public OECDLegalAddressTypeEnumType convert(ch.section11.tr.crs.OECDLegalAddressTypeEnumType legalAddressType) {
		if(Objects.nonNull(legalAddressType)){
			return OECDLegalAddressTypeEnumType.fromValue(legalAddressType.value());
		}
		return null;
	}

	/**
	 * The birth date is copied by reference, and only the nested country info is converted into a
	 * new object.
	 */
	public BirthInfoType convert(ch.section11.tr.crs.PersonPartyType.BirthInfo bI) {
		if(Objects.nonNull(bI)){
			ObjectFactory oFac = new ObjectFactory();
			BirthInfoType retVal = oFac.createBirthInfoType();
			retVal.setBirthDate(bI.getBirthDate());
			retVal.setCity(bI.getCity());
			retVal.setCitySubentity(bI.getCitySubentity());
			retVal.setCountryInfo(convert(bI.getCountryInfo()));
			return retVal;
		}
		return null;
	}

	/**
	 * The country code is converted through the crs3 CountryCodeType, while the former country
	 * name is copied as it is.
	 */
	public CountryInfoType convert(ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo cI) {
		if(Objects.nonNull(cI)){
			ObjectFactory oFac = new ObjectFactory();
			CountryInfoType retVal = oFac.createCountryInfoType();
			retVal.setCountryCode(convert(cI.getCountryCode()));
			retVal.setFormerCountryName(cI.getFormerCountryName());
			return retVal;
		}
		return null;
	}

	public CrsCtrlgPersonTypeEnumType convert(ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType ctrlgPersonType) {
		if(Objects.nonNull(ctrlgPersonType)){
			return CrsCtrlgPersonTypeEnumType.fromValue(ctrlgPersonType.value());
		}
		return null;
	}

	/**
	 * The closed, dormant and undocumented flags are copied as they stand, along with the
	 * converted account number type and the number itself.
	 */
	public FIAccountNumberType convert(ch.section11.tr.crs.FIAccountNumberType aN) {
		if(Objects.nonNull(aN)){
			ObjectFactory oFac = new ObjectFactory();
			FIAccountNumberType retVal = oFac.createFIAccountNumberType();
			retVal.setAcctNumberType(convert(aN.getAcctNumberType()));
			retVal.setClosedAccount(aN.isClosedAccount());
			retVal.setDormantAccount(aN.isDormantAccount());
			retVal.setUndocumentedAccount(aN.isUndocumentedAccount());
			retVal.setValue(aN.getValue());
			return retVal;
		}
		return null;
	}

	public AcctNumberTypeEnumType convert(ch.section11.tr.crs.AcctNumberTypeEnumType acctNumberType) {
		if(Objects.nonNull(acctNumberType)){
			return AcctNumberTypeEnumType.fromValue(acctNumberType.value());
		}
		return null;
	}

	/**
	 * Sets the holder type, individual and organisation all from the source. It does not choose
	 * between individual and organisation the way generateCorrectableAccountReportType does.
	 */
	public AccountHolderType convert(ch.section11.tr.crs.AccountHolderType aH) {
		if(Objects.nonNull(aH)){
			ObjectFactory oFac = new ObjectFactory();
			AccountHolderType retVal = oFac.createAccountHolderType();
			retVal.setAcctHolderType(convert(aH.getAcctHolderType()));
			retVal.setIndividual(convert(aH.getIndividual()));
			retVal.setOrganisation(convert(aH.getOrganisation()));
			return retVal;
		}
		return null;
	}

	/**
	 * Follows the same pattern as the person convert: each source list that is non-null is
	 * converted and appended to the target's existing list.
	 */
	public OrganisationPartyType convert(ch.section11.tr.crs.OrganisationPartyType org) {
		if(Objects.nonNull(org)){
			ObjectFactory oFac = new ObjectFactory();
			OrganisationPartyType retVal = oFac.createOrganisationPartyType();
			if(Objects.nonNull(org.getAddress())){
				retVal.getAddress().addAll(convertAddrList(org.getAddress()));
			}
			if(Objects.nonNull(org.getIN())){
				// convertINList returns non-null here because its input was checked just above.
				retVal.getIN().addAll(convertINList(org.getIN()));;
			}
			if(Objects.nonNull(org.getName())){
				retVal.getName().addAll(convertOrgNameList(org.getName()));
			}
			if(Objects.nonNull(org.getResCountryCode())){
				retVal.getResCountryCode().addAll(convertCountryCdList(org.getResCountryCode()));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * A null list gives null. Elements are converted in order, and null elements become null
	 * entries.
	 */
	public List<NameOrganisationType> convertOrgNameList(List<ch.section11.tr.crs.NameOrganisationType> nameList) {
		if(Objects.nonNull(nameList)){
			ArrayList<NameOrganisationType> retVal = new ArrayList<>();
			for(ch.section11.tr.crs.NameOrganisationType nO:nameList){
				retVal.add(convert(nO));
			}
			return retVal;
		}
		return null;
	}

	public NameOrganisationType convert(ch.section11.tr.crs.NameOrganisationType nO) {
		if(Objects.nonNull(nO)){
			ObjectFactory oFac = new ObjectFactory();
			NameOrganisationType retVal = oFac.createNameOrganisationType();
			retVal.setNameType(convert(nO.getNameType()));
			retVal.setValue(nO.getValue());
			return retVal;
		}
		return null;
	}

	/**
	 * A null list gives null. The order is kept, and null elements become null entries.
	 */
	public List<ch.section11.tr.mo.OrganisationINType> convertINList(List<OrganisationINType> inList) {
		if(Objects.nonNull(inList)){
			ArrayList<ch.section11.tr.mo.OrganisationINType> retVal = new ArrayList<>();
			for(OrganisationINType nO:inList){
				retVal.add(convert(nO));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * The identifier type string is copied unchanged. Only the issuing country is converted.
	 */
	public ch.section11.tr.mo.OrganisationINType convert(OrganisationINType nO) {
		if(Objects.nonNull(nO)){
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.mo.OrganisationINType retVal = oFac.createOrganisationINType();
			retVal.setINType(nO.getINType());
			retVal.setIssuedBy(convert(nO.getIssuedBy()));
			retVal.setValue(nO.getValue());
			return retVal;
		}
		return null;
	}

	public CrsAcctHolderTypeEnumType convert(ch.section11.tr.crs.CrsAcctHolderTypeEnumType acctHolderType) {
		if(Objects.nonNull(acctHolderType)){
			return CrsAcctHolderTypeEnumType.fromValue(acctHolderType.value());
		}
		return null;
	}

	/**
	 * The amount value is copied without rescaling. Only generatePaymentType rounds amounts.
	 */
	public MonAmntType convert(ch.section11.tr.crs.MonAmntType aB) {
		if(Objects.nonNull(aB)){
			ObjectFactory oFac = new ObjectFactory();
			MonAmntType retVal = oFac.createMonAmntType();
			retVal.setCurrCode(convert(aB.getCurrCode()));
			retVal.setValue(aB.getValue());
			return retVal;
		}
		return null;
	}

	/**
	 * The target is the crs3 currency enum, which the mo monetary amount uses.
	 */
	public CurrCodeType convert(ch.section11.tr.crs.CurrCodeType currCode) {
		if(Objects.nonNull(currCode)){
			return CurrCodeType.fromValue(currCode.value());
		}
		return null;
	}

	/**
	 * Residence and issuer country codes in mo use the crs3 CountryCodeType, so each crs code is
	 * re-parsed from its string value. Null elements become null entries.
	 */
	public List<ch.section11.tr.crs3.CountryCodeType> convertCountryCdList(List<CountryCodeType> resCountryCode) {
		if(Objects.nonNull(resCountryCode)){
			ArrayList<ch.section11.tr.crs3.CountryCodeType> retVal = new ArrayList<>();
			for(CountryCodeType countryCodeType:resCountryCode){
				retVal.add(convert(countryCodeType));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * Copies the DocSpec identifiers as they are and converts only the document type indicator.
	 */
	public DocSpecType convert(ch.section11.tr.crs.DocSpecType d) {
		if(Objects.nonNull(d)){
			ObjectFactory oFac = new ObjectFactory();
			DocSpecType retVal  = oFac.createDocSpecType();
			retVal.setCorrDocRefId(d.getCorrDocRefId());
			retVal.setDocRefId(d.getDocRefId());
			retVal.setDocTypeIndic(convert(d.getDocTypeIndic()));
			return retVal;
		}
		return null;
	}

	public OECDDocTypeIndicEnumType convert(ch.section11.tr.crs.OECDDocTypeIndicEnumType c) {
		if(Objects.nonNull(c)){
			return OECDDocTypeIndicEnumType.fromValue(c.value());
		}
		return null;
	}

	public ch.section11.tr.crs3.CountryCodeType convert(CountryCodeType c) {
		if(Objects.nonNull(c)){
			return ch.section11.tr.crs3.CountryCodeType.fromValue(c.value());
		}
		return null;
	}

	public CrsMessageTypeIndicEnumType convert(ch.section11.tr.crs.CrsMessageTypeIndicEnumType m) {
		if(Objects.nonNull(m)){
			return CrsMessageTypeIndicEnumType.fromValue(m.value());
		}
		return null;
	}

	/**
	 * Rounds the amount to two decimals with HALF_UP, so 12.345 becomes 12.35 and 12.344 becomes
	 * 12.34. A null amount stays null. The currency and payment type are set even when they are
	 * null.
	 */
	public ch.section11.tr.mo.PaymentType generatePaymentType(CrsPaymentTypeEnumType paymentType, BigDecimal amount, CurrCodeType currencyCode) {
		ObjectFactory oFac = new ObjectFactory();
		ch.section11.tr.mo.PaymentType payment = oFac.createPaymentType();
		payment.setType(paymentType);
		MonAmntType amountValue = oFac.createMonAmntType();
		amountValue.setCurrCode(currencyCode);
		if (amount != null) {
			amount = amount.setScale(2, RoundingMode.HALF_UP);
		}
		amountValue.setValue(amount);
		payment.setPaymentAmnt(amountValue);
		return payment;
	}

	/**
	 * Builds a TIN from raw strings. If parsing the issuer code throws, the error is logged and
	 * the TIN is still returned with a null issuer rather than failing.
	 */
	public ch.section11.tr.mo.TINType generateCrsTinType(String value, String issuedBy) {
		ObjectFactory oFac = new ObjectFactory();
		ch.section11.tr.mo.TINType retVal = oFac.createTINType();

		ch.section11.tr.crs3.CountryCodeType issuedByT = null;
		try {
			issuedByT =  ch.section11.tr.crs3.CountryCodeType.fromValue(issuedBy);
		} catch (Exception e) {
			logger.error("Error converting issued by country code:{}", issuedBy);
		}

		// The value is passed through convertZeroLengthToNull on its own, so an issuer that fails
		// to parse does not affect it.
		retVal.setValue(convertZeroLengthToNull(value));
		retVal.setIssuedBy(issuedByT);
		return retVal;
	}

	/**
	 * Single-valued name parts are passed through convertZeroLengthToNull. Generation identifier,
	 * suffix and title accept several values in one string separated by "/", so "Jr/III" becomes
	 * two entries, Jr and III. A value for which nonNullNonEmpty is false adds nothing to those
	 * lists.
	 */
	public final NamePersonType generateNamePersonType(
			String firstName,
			String generalSuffix,
			String lastName,
			String namePrefix,
			OECDNameTypeEnumType nameType,
			String precTitel,
			String generationIdentifier,
			String middleName,
			String suffix,
			String title
	) {
		ObjectFactory objF = new ObjectFactory();
	    NamePersonType nameT = objF.createNamePersonType();
	    nameT.setFirstName(convertZeroLengthToNull(firstName));
	    nameT.setGeneralSuffix(convertZeroLengthToNull(generalSuffix));
	    nameT.setLastName(convertZeroLengthToNull(lastName));
	    nameT.setNamePrefix(convertZeroLengthToNull(namePrefix));
	    nameT.setNameType(nameType);
	    nameT.setPrecedingTitle(convertZeroLengthToNull(precTitel));
		if(nonNullNonEmpty(generationIdentifier)){
			// String.split drops trailing empty strings, so "Jr/" gives only Jr. An empty part
			// between two slashes, as in "a//b", is still added as an empty entry.
			String[] generationIdentifiers = generationIdentifier.split("/");
			for(String string: generationIdentifiers){
				nameT.getGenerationIdentifier().add(string);
			}
		}
		nameT.setMiddleName(convertZeroLengthToNull(middleName));
		if(nonNullNonEmpty(suffix)){
			String[] suffixes = suffix.split("/");
			for(String string: suffixes){
				nameT.getSuffix().add(string);
			}
		}
		if(nonNullNonEmpty(title)){
			String[] titles = title.split("/");
			for(String string: titles){
				nameT.getTitle().add(string);
			}
		}
	    return nameT;
	}

	/**
	 * Returns null when no birth date is given, even if the city or country data are present.
	 * Country info is created only when a country code or a former country name is given.
	 */
	public BirthInfoType generateBirthInfo(
			XMLGregorianCalendar birthDate,
			String birthCity,
			String birthCitySubEntity,
			ch.section11.tr.crs3.CountryCodeType countryCode,
			String formerCountryName) {
		BirthInfoType bInfo = null;
	    if(Objects.nonNull(birthDate)){
	    	ObjectFactory oFac = new ObjectFactory();
	    	bInfo = oFac.createBirthInfoType();
	    	bInfo.setBirthDate(birthDate);
	        bInfo.setCity(convertZeroLengthToNull(birthCity));
	        bInfo.setCitySubentity(convertZeroLengthToNull(birthCitySubEntity));

	        CountryInfoType cInfo = null;
	        if(Objects.nonNull(countryCode) || Objects.nonNull(convertZeroLengthToNull(formerCountryName))){
	        	cInfo = oFac.createCountryInfoType();
	        	// The country code takes priority. When both are given, the former country name is
	        	// dropped.
	        	if(Objects.nonNull(countryCode)){
	        		cInfo.setCountryCode(countryCode);
	        	}else{
	        		cInfo.setFormerCountryName(convertZeroLengthToNull(formerCountryName));
	        	}
	        }
	        bInfo.setCountryInfo(cInfo);
	    }
		return bInfo;
	}

	/**
	 * Returns null unless the city is non-null and non-empty, whatever the other fields hold.
	 * Every field is passed through convertZeroLengthToNull before it is set.
	 */
	public ch.section11.tr.mo.AddressFixType generateFixAddressType(
			String street,
			String poBox,
			String postCode,
			String buildingIdentifier,
			String suiteIdentifier,
			String floorIdentifier,
			String countrySubentity,
			String city,
			String districtName) {
		ch.section11.tr.mo.AddressFixType address = null;
		if(Objects.nonNull(city) && city.length() != 0){
			ObjectFactory oFac = new ObjectFactory();
			address = oFac.createAddressFixType();
			address.setBuildingIdentifier(convertZeroLengthToNull(buildingIdentifier));
			address.setCity(convertZeroLengthToNull(city));
			address.setCountrySubentity(convertZeroLengthToNull(countrySubentity));
			address.setDistrictName(convertZeroLengthToNull(districtName));
			address.setFloorIdentifier(convertZeroLengthToNull(floorIdentifier));
			address.setPOB(convertZeroLengthToNull(poBox));
			address.setPostCode(convertZeroLengthToNull(postCode));
			address.setStreet(convertZeroLengthToNull(street));
			address.setSuiteIdentifier(convertZeroLengthToNull(suiteIdentifier));
		 }
		return address;
	}

	/**
	 * Residence code and name are added even when they are null, while the TIN collection is added
	 * only when it is non-null. A single address is built only when a fixed address or a non-empty
	 * free-text address is given.
	 */
	public PersonPartyType generatePersonPartyType(
			BirthInfoType birthInfo,
			Collection<? extends ch.section11.tr.mo.TINType> tinList,
		    String freeAddress,
		  	ch.section11.tr.mo.AddressFixType fixAddress,
		  	ch.section11.tr.crs3.CountryCodeType addressCountryCd,
			NamePersonType name,
			ch.section11.tr.crs3.CountryCodeType residenceCd ) {
		ObjectFactory objF = new ObjectFactory();
	    PersonPartyType p = objF.createPersonPartyType();
	    p.getResCountryCode().add(residenceCd);
	    p.getName().add(name);
	    if(Objects.nonNull(tinList)){
	    	p.getTIN().addAll(tinList);
	    }
	    p.setBirthInfo(birthInfo);

		boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
		boolean isFixAddress = fixAddress != null;

		if (isFixAddress || isFreeAddress) {
			ch.section11.tr.mo.AddressType add2 = objF.createAddressType();
			// The country code is always the first content element, and it is added even when
			// addressCountryCd is null. It is followed by the fixed part and then by the free-text
			// lines, and this element order is kept in the output.
			add2.getContent().add(objF.createAddressTypeCountryCode(addressCountryCd));
			if(isFixAddress){
				add2.getContent().add(objF.createAddressTypeAddressFix(fixAddress));
			}
			if(isFreeAddress){
				ch.section11.tr.mo.AddressFreeType freeAddressT = objF.createAddressFreeType();
				// Uses the same 150-character split as convert(AddressType), so free text built
				// here matches converted addresses.
				List<String> lineItems = Splitter.fixedLength(150).splitToList(freeAddress);
				freeAddressT.getLine().addAll(lineItems);
				add2.getContent().add(objF.createAddressTypeAddressFree(freeAddressT));
			}
			p.getAddress().add(add2);
		}
	    return p;
	}

	/**
	 * The account holder is either an individual or an organisation. A non-null individual wins,
	 * and in that case the organisation, holder type and controlling person list are all ignored.
	 * Controlling persons are attached only for organisations and only when the list is non-empty.
	 */
	public ch.section11.tr.mo.CorrectableAccountReportType generateCorrectableAccountReportType(
			MonAmntType accountBalance,
			String accountNumber,
			DocSpecType docSpec,
			List<ch.section11.tr.mo.ControllingPersonType> controllingPersonList,
			List<ch.section11.tr.mo.PaymentType> paymentList,
			PersonPartyType individual,
			OrganisationPartyType organisation,
			CrsAcctHolderTypeEnumType accountHolderType,
			AcctNumberTypeEnumType accountNumberType,
			Boolean isClosed,
			Boolean isDormant,
			Boolean isUndocumented
	      ) {
		ObjectFactory oFac = new ObjectFactory();
		ch.section11.tr.mo.CorrectableAccountReportType retVal = oFac.createCorrectableAccountReportType();

		AccountHolderType accountHolder = oFac.createAccountHolderType();
		if(Objects.nonNull(individual)){
			accountHolder.setIndividual(individual);
		}else{
			accountHolder.setOrganisation(organisation);
			accountHolder.setAcctHolderType(accountHolderType);
			if(Objects.nonNull(controllingPersonList) && !controllingPersonList.isEmpty()){
				retVal.getControllingPerson().addAll(controllingPersonList);
			}
		}

		retVal.setAccountBalance(accountBalance);
		retVal.setAccountHolder(accountHolder);
		// The account number is always created, even when its value and all of its flags are null.
		// The Boolean flags are passed through unchanged, so they may stay null.
		FIAccountNumberType accountNumberT = oFac.createFIAccountNumberType();
		accountNumberT.setValue(accountNumber);
		accountNumberT.setAcctNumberType(accountNumberType);
		accountNumberT.setClosedAccount(isClosed);
		accountNumberT.setDormantAccount(isDormant);
		accountNumberT.setUndocumentedAccount(isUndocumented);
		retVal.setAccountNumber(accountNumberT);
		retVal.setDocSpec(docSpec);
		if(Objects.nonNull(paymentList)){
			retVal.getPayment().addAll(paymentList);
		}
		return retVal;
	}

	/**
	 * Returns null when the identifier value is null after convertZeroLengthToNull, even if an
	 * issuer and a type were given. Callers must therefore expect null when an organisation has no
	 * identifier.
	 */
	public ch.section11.tr.mo.OrganisationINType createOrganisationINType(
			String in,
			ch.section11.tr.crs3.CountryCodeType issuedBy, String inType) {
		ObjectFactory oFac = new ObjectFactory();
		ch.section11.tr.mo.OrganisationINType orgaIN = oFac.createOrganisationINType();
	    orgaIN.setValue(convertZeroLengthToNull(in));
	    orgaIN.setINType(convertZeroLengthToNull(inType));
	    orgaIN.setIssuedBy(issuedBy);
	    
		if (Objects.isNull(orgaIN.getValue())) {
			
			return null;
		}

		return orgaIN;
	}

	/**
	 * Builds an organisation from a single name and optional identifiers and address. The
	 * residence code and a name object are added unconditionally, so a null residence code or an
	 * empty name still produces entries.
	 */
	public OrganisationPartyType generateOrganisationPartyType(
			ch.section11.tr.crs3.CountryCodeType residenceCd,
			String name,
			OECDNameTypeEnumType nameType,
			Collection<? extends ch.section11.tr.mo.OrganisationINType> inList,
			ch.section11.tr.crs3.CountryCodeType addressCountryCd,
			ch.section11.tr.mo.AddressFixType fixAddress,
			String freeAddress ) {
		ObjectFactory objF = new ObjectFactory();
	    OrganisationPartyType p = objF.createOrganisationPartyType();
	    p.getResCountryCode().add(residenceCd);
	    NameOrganisationType nameT = objF.createNameOrganisationType();
	    nameT.setValue(convertZeroLengthToNull(name));
        nameT.setNameType(nameType);
	    p.getName().add(nameT);

	    // The identifier collection is added as it is, so null elements in it, such as those
	    // returned by createOrganisationINType, are kept.
	    if(Objects.nonNull(inList)){
        	p.getIN().addAll(inList);
        }

	    boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
		boolean isFixAddress = fixAddress != null;

		// The address is built exactly as in generatePersonPartyType: country code first, then the
		// fixed part, then free-text lines of 150 characters.
		if (isFixAddress || isFreeAddress) {
			ch.section11.tr.mo.AddressType add2 = objF.createAddressType();
			add2.getContent().add(objF.createAddressTypeCountryCode(addressCountryCd));
			if(isFixAddress){
				add2.getContent().add(objF.createAddressTypeAddressFix(fixAddress));
			}
			if(isFreeAddress){
				ch.section11.tr.mo.AddressFreeType freeAddressT = objF.createAddressFreeType();
				List<String> lineItems = Splitter.fixedLength(150).splitToList(freeAddress);
				freeAddressT.getLine().addAll(lineItems);
				add2.getContent().add(objF.createAddressTypeAddressFree(freeAddressT));
			}
			p.getAddress().add(add2);
		}
	    return p;
	}

	/**
	 * This and the following enum overloads take crs3 source types and map them to mo enums
	 * through their shared string values.
	 */
	public CrsSelfCertEnumType convert(ch.section11.tr.crs3.CrsSelfCertEnumType selfCert) {
		if(Objects.nonNull(selfCert)){
			return CrsSelfCertEnumType.fromValue(selfCert.value());
		}
		return null;
	}

	public CrsSelfCertforCtrlgPersonTypeEnumType convert(ch.section11.tr.crs3.CrsSelfCertforCtrlgPersonTypeEnumType selfCert) {
		if(Objects.nonNull(selfCert)){
			return CrsSelfCertforCtrlgPersonTypeEnumType.fromValue(selfCert.value());
		}
		return null;
	}

	public CrsAccountTypeEnumType convert(ch.section11.tr.crs3.CrsAccountTypeEnumType accountType) {
		if(Objects.nonNull(accountType)){
			return CrsAccountTypeEnumType.fromValue(accountType.value());
		}
		return null;
	}

	public OpeningDateEnumType convert(ch.section11.tr.crs3.OpeningDateEnumType ddProcedure) {
		if(Objects.nonNull(ddProcedure)){
			return OpeningDateEnumType.fromValue(ddProcedure.value());
		}
		return null;
	}

	public EquityInterestTypeEnumType convert(ch.section11.tr.crs3.EquityInterestTypeEnumType equityInterestType) {
		if(Objects.nonNull(equityInterestType)){
			return EquityInterestTypeEnumType.fromValue(equityInterestType.value());
		}
		return null;
	}

	public CrsCtrlgPersonTypeEnumType convert(ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType ctrlgPersonType) {
		if(Objects.nonNull(ctrlgPersonType)){
			return CrsCtrlgPersonTypeEnumType.fromValue(ctrlgPersonType.value());
		}
		return null;
	}

	/**
	 * Unlike the crs list converters, this always returns a list, which is empty for null input.
	 * It leaves out entries whose conversion gives null, such as null elements.
	 */
	public List<EquityInterestTypeEnumType> convertCrs3EquityInterestTypeList(List<ch.section11.tr.crs3.EquityInterestTypeEnumType> equityInterestTypeList) {
		List<EquityInterestTypeEnumType> retVal = new ArrayList<>();
		if(Objects.nonNull(equityInterestTypeList)){
			for(ch.section11.tr.crs3.EquityInterestTypeEnumType e:equityInterestTypeList){
				 EquityInterestTypeEnumType converted = convert(e);
				 if(Objects.nonNull(converted)){
					 retVal.add(converted);
				 }
			}
		}
		return retVal;
	}

	/**
	 * The crs3 controlling person carries a list of types, and each one is converted, skipping
	 * nulls. The individual is first adapted to the crs model by Crs3LegacyAdapter.toCrs1 and then
	 * goes through the crs person conversion path.
	 */
	public ch.section11.tr.mo.ControllingPersonType convert(ch.section11.tr.crs3.ControllingPersonType cp) {
		if(Objects.nonNull(cp)){
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.mo.ControllingPersonType retVal = oFac.createControllingPersonType();
			if(Objects.nonNull(cp.getCtrlgPersonType())){
				for(ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType t:cp.getCtrlgPersonType()){
					CrsCtrlgPersonTypeEnumType converted =  convert(t);
					if(Objects.nonNull(converted)){
						retVal.getCtrlgPersonType().add(converted);
					}
				}
			}
			retVal.setSelfCert(convert(cp.getSelfCert()));
			retVal.setIndividual(convert(Crs3LegacyAdapter.toCrs1(cp.getIndividual())));
			return retVal;
		}
		return null;
	}

	/**
	 * Always returns a list, which is empty for null input, and drops null entries. This is unlike
	 * convertCtrlPersList, which returns null for a null list and keeps null entries.
	 */
	public List<ch.section11.tr.mo.ControllingPersonType> convertCrs3CtrlPersList(List<ch.section11.tr.crs3.ControllingPersonType> controllingPersonList) {
		List<ch.section11.tr.mo.ControllingPersonType> retVal = new ArrayList<>();
		if(Objects.nonNull(controllingPersonList)){
			for(ch.section11.tr.crs3.ControllingPersonType cp :controllingPersonList){
				ch.section11.tr.mo.ControllingPersonType converted = convert(cp);
				if(Objects.nonNull(converted)){
					retVal.add(converted);
				}
			}
		}
		return retVal;
	}

	/**
	 * Delegates through Crs3LegacyAdapter.toCrs1, so crs3 persons share the crs conversion logic.
	 * The null check happens in the crs overload, on the adapter's result.
	 */
	public PersonPartyType convert(ch.section11.tr.crs3.PersonPartyType person) {
		return convert(Crs3LegacyAdapter.toCrs1(person));
	}

	/**
	 * Organisations follow the same route: they are adapted to crs first and then converted by the
	 * crs overload.
	 */
	public OrganisationPartyType convert(ch.section11.tr.crs3.OrganisationPartyType organisation) {
		return convert(Crs3LegacyAdapter.toCrs1(organisation));
	}

	/**
	 * Even this enum is mapped in two steps, first from crs3 to crs by the adapter and then from
	 * crs to mo by value.
	 */
	public CrsAcctHolderTypeEnumType convert(ch.section11.tr.crs3.CrsAcctHolderTypeEnumType acctHolderType) {
		return convert(Crs3LegacyAdapter.toCrs1(acctHolderType));
	}

}
