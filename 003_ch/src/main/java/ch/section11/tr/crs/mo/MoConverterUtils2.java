/*
 * Converts mapped-object (mo package) tax-reporting data into the CRS JAXB types, and partly into
 * the CRS3 types. A conversion starts from an entry point such as a controlling person, account
 * holder, payment or account number. It then descends through the party, name, address, TIN and
 * code converters, and each step builds a fresh target object and copies fields across. Enum-like
 * codes are matched by their string value(). The CRS3 methods map codes directly, but they build
 * parties by first producing the CRS object and then passing it to Crs3LegacyAdapter. Most
 * converters return null for null input. The CRS list helpers return null for a null list and keep
 * null entries, while the CRS3 list helpers return an empty list and drop nulls.
 */
package ch.section11.tr.crs.mo;

import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AcctNumberTypeEnumType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NamePersonType.FirstName;
import ch.section11.tr.crs.NamePersonType.LastName;
import ch.section11.tr.crs.NamePersonType.MiddleName;
import ch.section11.tr.crs.NamePersonType.NamePrefix;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs.OECDNameTypeEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.crs.PersonPartyType.BirthInfo;
import ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.crs3.CrsAccountTypeEnumType;
import ch.section11.tr.crs3.CrsSelfCertEnumType;
import ch.section11.tr.crs3.CrsSelfCertforCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.EquityInterestTypeEnumType;
import ch.section11.tr.crs3.OpeningDateEnumType;
import ch.section11.tr.mo.AddressFixType;
import ch.section11.tr.mo.AddressFreeType;
import ch.section11.tr.mo.AddressType;
import ch.section11.tr.mo.BirthInfoType;
import ch.section11.tr.mo.ControllingPersonType;
import ch.section11.tr.mo.CountryInfoType;
import ch.section11.tr.mo.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.mo.NameOrganisationType;
import ch.section11.tr.mo.NamePersonType;
import ch.section11.tr.mo.OrganisationINType;
import ch.section11.tr.mo.PaymentType;
import ch.section11.tr.mo.TINType;
import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection of functions to convert Mapped Objects to CRS and CRS3 types.<br>
 */
public class MoConverterUtils2 extends BaseUtils {
	private static final Logger logger = LoggerFactory.getLogger(MoConverterUtils2.class);

	/**
	 * The converters keep nothing between calls, so one instance can be reused for any number of
	 * conversions; each method that builds objects creates its own ObjectFactory.
	 */
	public MoConverterUtils2() {
	}

	/**
	 * Returns null rather than an empty list when the input is null, and keeps input order. A null
	 * element becomes a null entry, because convert(ControllingPersonType) maps null to null. By
	 * contrast, convertCtrlPersListToCrs3 returns an empty list and drops nulls.
	 */
	public List<ch.section11.tr.crs.ControllingPersonType> convertCtrlPersList(List<ControllingPersonType> controllingPersonList) {
		List<ch.section11.tr.crs.ControllingPersonType> retVal = null;
		if (Objects.nonNull(controllingPersonList)) {
			retVal = new ArrayList<>();
			for (ControllingPersonType cp : controllingPersonList) {
				retVal.add(convert(cp));
			}
		}
		return retVal;
	}
	
	/**
	 * Same contract as convertCtrlPersList: a null list gives null, and null elements pass through
	 * as null entries in the same position.
	 */
	public List<ch.section11.tr.crs.PaymentType> convertPaymentList(List<PaymentType> paymentList) {
		List<ch.section11.tr.crs.PaymentType> retVal = null;
		if (Objects.nonNull(paymentList)) {
			retVal = new ArrayList<>();
			for (PaymentType p : paymentList) {
				retVal.add(convert(p));
			}
		}
		return retVal;
	}

	/**
	 * Copies the amount and the payment type; a missing amount or type leaves that field null on
	 * the result instead of failing.
	 */
	public ch.section11.tr.crs.PaymentType convert(PaymentType p) {
		if (Objects.nonNull(p)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs.PaymentType retVal = oFac.createPaymentType();
			retVal.setPaymentAmnt(convert(p.getPaymentAmnt()));
			retVal.setType(convert(p.getType()));
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Picks the CRS constant whose value string equals the MO constant's value(), so both enums
	 * must carry the same value strings for a match.
	 */
	public CrsPaymentTypeEnumType convert(ch.section11.tr.mo.CrsPaymentTypeEnumType type) {
		if (Objects.nonNull(type)) {
			return CrsPaymentTypeEnumType.fromValue(type.value());
		}
		return null;
	}

	public ch.section11.tr.crs.ControllingPersonType convert(ControllingPersonType cp) {
		if (Objects.nonNull(cp)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs.ControllingPersonType retVal = oFac.createControllingPersonType();
			List<CrsCtrlgPersonTypeEnumType> cpTypes = cp.getCtrlgPersonType();
			// For a list [A, B] only A is converted and B is dropped, and an empty or null list
			// leaves the type unset; convertToCrs3(ControllingPersonType) instead copies every
			// entry that converts.
			if (Objects.nonNull(cpTypes) && !cpTypes.isEmpty()) {
				// set first elem in list.
				retVal.setCtrlgPersonType(convert(cpTypes.get(0)));
			}
			retVal.setIndividual(convert(cp.getIndividual()));
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Birth info is set directly, while the four repeatable parts are appended to the target's own
	 * lists. Each append is guarded by a null check, because convertTINList and convertNameList
	 * iterate their argument without checking it, and addAll(null) would throw.
	 */
	public PersonPartyType convert(ch.section11.tr.mo.PersonPartyType personParty) {
		if (Objects.nonNull(personParty)) {
			ObjectFactory oFac = new ObjectFactory();
			PersonPartyType retVal = oFac.createPersonPartyType();
			retVal.setBirthInfo(convert(personParty.getBirthInfo()));
			if (Objects.nonNull(personParty.getAddress())) {
				// convertAddrList can return null entries for addresses with empty content, and
				// addAll appends them as they are.
				retVal.getAddress().addAll(convertAddrList(personParty.getAddress()));
			}
			if (Objects.nonNull(personParty.getName())) {
				retVal.getName().addAll(convertNameList(personParty.getName()));
			}
			if (Objects.nonNull(personParty.getResCountryCode())) {
				retVal.getResCountryCode().addAll(convertCountryCdList(personParty.getResCountryCode()));
			}
			if (Objects.nonNull(personParty.getTIN())) {
				retVal.getTIN().addAll(convertTINList(personParty.getTIN()));
			}
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Requires a non-null list, since the for-each throws NullPointerException on null; the caller
	 * in convert(PersonPartyType) checks first. Null elements come back as null entries.
	 */
	public List<ch.section11.tr.crs.TINType> convertTINList(List<TINType> tinList) {
		ArrayList<ch.section11.tr.crs.TINType> retVal = new ArrayList<>();
		for (TINType tin : tinList) {
			retVal.add(convert(tin));
		}
		return retVal;
	}

	/**
	 * The issuing country goes through the country-code mapping and the TIN string is copied
	 * unchanged; a TIN without an issuer gets a null IssuedBy.
	 */
	public ch.section11.tr.crs.TINType convert(TINType tin) {
		if (Objects.nonNull(tin)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs.TINType retVal = oFac.createTINType();
			retVal.setIssuedBy(convert(tin.getIssuedBy()));
			retVal.setValue(tin.getValue());
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Same precondition as convertTINList: it iterates without a null check, so callers must pass
	 * a non-null list.
	 */
	public List<ch.section11.tr.crs.NamePersonType> convertNameList(List<NamePersonType> nameList) {
		ArrayList<ch.section11.tr.crs.NamePersonType> retVal = new ArrayList<>();
		for (NamePersonType name : nameList) {
			retVal.add(convert(name));
		}
		return retVal;
	}

	/**
	 * First name, last name and prefix are wrapped in their CRS element types, and a string that
	 * fails nonNullNonEmpty becomes null rather than an empty element. GeneralSuffix and
	 * PrecedingTitle are copied as plain strings, and the repeatable parts are appended to the
	 * target's lists.
	 */
	public ch.section11.tr.crs.NamePersonType convert(NamePersonType name) {
		if (Objects.nonNull(name)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs.NamePersonType retVal = oFac.createNamePersonType();
			retVal.setFirstName(convertFirstName(name.getFirstName()));
			retVal.setGeneralSuffix(name.getGeneralSuffix());
			retVal.setLastName(convertLastName(name.getLastName()));
			retVal.setNamePrefix(convertNamePrefix(name.getNamePrefix()));
			retVal.setNameType(convert(name.getNameType()));
			retVal.setPrecedingTitle(name.getPrecedingTitle());
			if (Objects.nonNull(name.getGenerationIdentifier())) {
				retVal.getGenerationIdentifier().addAll(name.getGenerationIdentifier());
			}
			if (Objects.nonNull(name.getMiddleName())) {
				// The MO middle name is a single String, which convertMiddleNameList turns into a
				// list of zero or one MiddleName.
				retVal.getMiddleName().addAll(convertMiddleNameList(name.getMiddleName()));
			}
			if (Objects.nonNull(name.getSuffix())) {
				retVal.getSuffix().addAll(name.getSuffix());
			}
			if (Objects.nonNull(name.getTitle())) {
				retVal.getTitle().addAll(name.getTitle());
			}
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * The argument is one string: "Anna" gives a one-element list holding "Anna", while input that
	 * fails nonNullNonEmpty gives an empty list, never null, so the caller's addAll never receives
	 * null.
	 */
	public List<MiddleName> convertMiddleNameList(String middleNameList) {
		ArrayList<MiddleName> retVal = new ArrayList<>();
		if (nonNullNonEmpty(middleNameList)) {
			ObjectFactory oFac = new ObjectFactory();
			MiddleName mName = oFac.createNamePersonTypeMiddleName();
			mName.setValue(middleNameList);
			retVal.add(mName);
		}
		return retVal;
	}

	/**
	 * Value-string match onto the CRS name-type enum.
	 */
	public OECDNameTypeEnumType convert(ch.section11.tr.mo.OECDNameTypeEnumType nameType) {
		if (Objects.nonNull(nameType)) {
			return OECDNameTypeEnumType.fromValue(nameType.value());
		}
		return null;
	}

	/**
	 * Returns null, not an empty wrapper, when the inherited nonNullNonEmpty check fails, so an
	 * absent prefix is left unset on the name.
	 */
	public NamePrefix convertNamePrefix(String namePrefix) {
		if (nonNullNonEmpty(namePrefix)) {
			ObjectFactory oFac = new ObjectFactory();
			NamePrefix retVal = oFac.createNamePersonTypeNamePrefix();
			retVal.setValue(namePrefix);
			return retVal;
		}
		return null;
	}

	/**
	 * Same null-for-blank rule as convertNamePrefix, applied to the last name.
	 */
	public LastName convertLastName(String lastName) {
		if (nonNullNonEmpty(lastName)) {
			ObjectFactory oFac = new ObjectFactory();
			LastName retVal = oFac.createNamePersonTypeLastName();
			retVal.setValue(lastName);
			return retVal;
		}
		return null;
	}

	/**
	 * Same null-for-blank rule as convertNamePrefix, applied to the first name.
	 */
	public FirstName convertFirstName(String firstName) {
		if (nonNullNonEmpty(firstName)) {
			ObjectFactory oFac = new ObjectFactory();
			FirstName retVal = oFac.createNamePersonTypeFirstName();
			retVal.setValue(firstName);
			return retVal;
		}
		return null;
	}

	/**
	 * A null list gives null. Addresses are converted in order, and any address with no content
	 * becomes a null entry.
	 */
	public List<ch.section11.tr.crs.AddressType> convertAddrList(List<AddressType> addressList) {
		if (Objects.nonNull(addressList)) {
			ArrayList<ch.section11.tr.crs.AddressType> retVal = new ArrayList<>();
			for (AddressType address : addressList) {
				retVal.add(convert(address));
			}
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Walks the mixed content list in order and dispatches on each element's XML local name.
	 * CountryCode, AddressFree and AddressFix are rebuilt in CRS factory wrappers, and any other
	 * element name is skipped without notice. An address with empty content returns null even if
	 * it has a legal address type.
	 */
	public ch.section11.tr.crs.AddressType convert(AddressType address) {
		if (Objects.nonNull(address) && !address.getContent().isEmpty()) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs.AddressType retVal = oFac.createAddressType();
			for (JAXBElement<?> jaxbElement : address.getContent()) {
				// The value is cast to the CRS3 CountryCodeType that convert(CountryCodeType)
				// accepts, then mapped to the CRS country enum; a value of another class here
				// throws ClassCastException.
				if ("CountryCode".equals((jaxbElement.getName().getLocalPart()))) {
					retVal.getContent().add(
							oFac.createAddressTypeCountryCode(
									convert(
											(CountryCodeType)
											jaxbElement.getValue())));
				} else if ("AddressFree".equals((jaxbElement.getName().getLocalPart()))) {
					// The free-address lines are collapsed into one string by
					// Utils.joinAddressLines, because the CRS AddressFree factory here receives
					// that String.
					retVal.getContent().add(
							oFac.createAddressTypeAddressFree(
									convert(
											(AddressFreeType)
											jaxbElement.getValue())));
				} else if ("AddressFix".equals((jaxbElement.getName().getLocalPart()))) {
					retVal.getContent().add(
							oFac.createAddressTypeAddressFix(
									convert(
											(AddressFixType)
											jaxbElement.getValue())));
				}
			}
			// Set after the content loop and independent of it; a null legal type leaves the field
			// null.
			retVal.setLegalAddressType(convert(address.getLegalAddressType()));
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * A null input or a null line list gives null, which is still wrapped as the AddressFree value
	 * by the caller.
	 */
	private String convert(AddressFreeType addressFreeType) {
		String freeAddress = null;
		if (Objects.nonNull(addressFreeType) && Objects.nonNull(addressFreeType.getLine())) {
			freeAddress = Utils.joinAddressLines(addressFreeType.getLine());
		}
		return freeAddress;
	}

	/**
	 * Field-by-field copy of the structured address; every component, including nulls, is carried
	 * over unchanged.
	 */
	private ch.section11.tr.crs.AddressFixType convert(AddressFixType addressFix) {
		if (Objects.nonNull(addressFix)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs.AddressFixType retVal = oFac.createAddressFixType();
			retVal.setBuildingIdentifier(addressFix.getBuildingIdentifier());
			retVal.setCity(addressFix.getCity());
			retVal.setCountrySubentity(addressFix.getCountrySubentity());
			retVal.setDistrictName(addressFix.getDistrictName());
			retVal.setFloorIdentifier(addressFix.getFloorIdentifier());
			retVal.setPOB(addressFix.getPOB());
			retVal.setPostCode(addressFix.getPostCode());
			retVal.setStreet(addressFix.getStreet());
			retVal.setSuiteIdentifier(addressFix.getSuiteIdentifier());
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Value-string match onto the CRS legal-address enum; null stays null.
	 */
	public OECDLegalAddressTypeEnumType convert(ch.section11.tr.mo.OECDLegalAddressTypeEnumType legalAddressType) {
		if (Objects.nonNull(legalAddressType)) {
			return OECDLegalAddressTypeEnumType.fromValue(legalAddressType.value());
		} else {
			return null;
		}
	}

	/**
	 * Date and city strings are copied as they are; only the country info needs nested conversion.
	 */
	public BirthInfo convert(BirthInfoType birthInfo) {
		if (Objects.nonNull(birthInfo)) {
			ObjectFactory oFac = new ObjectFactory();
			BirthInfo retVal = oFac.createPersonPartyTypeBirthInfo();
			retVal.setBirthDate(birthInfo.getBirthDate());
			retVal.setCity(birthInfo.getCity());
			retVal.setCitySubentity(birthInfo.getCitySubentity());
			retVal.setCountryInfo(convert(birthInfo.getCountryInfo()));
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * The country code goes through the enum mapping, while the former country name is copied as
	 * text.
	 */
	public CountryInfo convert(CountryInfoType countryInfo) {
		if (Objects.nonNull(countryInfo)) {
			ObjectFactory oFac = new ObjectFactory();
			CountryInfo retVal = oFac.createPersonPartyTypeBirthInfoCountryInfo();
			retVal.setCountryCode(convert(countryInfo.getCountryCode()));
			retVal.setFormerCountryName(countryInfo.getFormerCountryName());
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Looks up the CRS constant by value through EnumCodes.fromValueOrNull rather than the enum's
	 * own fromValue, as is also done here for country, currency, account-number and holder-type
	 * codes.
	 */
	public ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType convert(CrsCtrlgPersonTypeEnumType ctrlgPersonType) {
		if (Objects.nonNull(ctrlgPersonType)) {
			return EnumCodes.fromValueOrNull(ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType.class,
					ctrlgPersonType.value());
		}
		return null;
	}

	/**
	 * Copies the account number string and its three flags unchanged; only the number type goes
	 * through an enum mapping.
	 */
	public FIAccountNumberType convert(ch.section11.tr.mo.FIAccountNumberType fiAccountNumber) {
		if (Objects.nonNull(fiAccountNumber)) {
			ObjectFactory oFac = new ObjectFactory();
			FIAccountNumberType retVal = oFac.createFIAccountNumberType();
			retVal.setAcctNumberType(convert(fiAccountNumber.getAcctNumberType()));
			retVal.setClosedAccount(fiAccountNumber.isClosedAccount());
			retVal.setDormantAccount(fiAccountNumber.isDormantAccount());
			retVal.setUndocumentedAccount(fiAccountNumber.isUndocumentedAccount());
			retVal.setValue(fiAccountNumber.getValue());
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Value lookup via EnumCodes onto the CRS account-number type enum.
	 */
	public AcctNumberTypeEnumType convert(ch.section11.tr.mo.AcctNumberTypeEnumType acctNumberType) {
		if (Objects.nonNull(acctNumberType)) {
			return EnumCodes.fromValueOrNull(AcctNumberTypeEnumType.class, acctNumberType.value());
		}
		return null;
	}

	/**
	 * Holder type, individual and organisation are converted independently, and each null source
	 * part stays null, so whichever parties the source holds are carried over.
	 */
	public AccountHolderType convert(ch.section11.tr.mo.AccountHolderType accountHolder) {
		if (Objects.nonNull(accountHolder)) {
			ObjectFactory oFac = new ObjectFactory();
			AccountHolderType retVal = oFac.createAccountHolderType();
			retVal.setAcctHolderType(convert(accountHolder.getAcctHolderType()));
			retVal.setIndividual(convert(accountHolder.getIndividual()));
			retVal.setOrganisation(convert(accountHolder.getOrganisation()));
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Mirrors the person-party converter for organisations. Here every list helper tolerates null
	 * itself by returning null, so the checks exist to keep addAll(null) from throwing.
	 */
	public OrganisationPartyType convert(ch.section11.tr.mo.OrganisationPartyType org) {
		if (Objects.nonNull(org)) {
			ObjectFactory oFac = new ObjectFactory();
			OrganisationPartyType retVal = oFac.createOrganisationPartyType();
			if (Objects.nonNull(org.getAddress())) {
				retVal.getAddress().addAll(convertAddrList(org.getAddress()));
			}
			if (Objects.nonNull(org.getIN())) {
				retVal.getIN().addAll(convertINList(org.getIN()));
			}
			if (Objects.nonNull(org.getName())) {
				retVal.getName().addAll(convertOrgNameList(org.getName()));
			}
			if (Objects.nonNull(org.getResCountryCode())) {
				retVal.getResCountryCode().addAll(convertCountryCdList(org.getResCountryCode()));
			}
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * A null list gives null, and null names become null entries in place.
	 */
	public List<ch.section11.tr.crs.NameOrganisationType> convertOrgNameList(List<NameOrganisationType> nameList) {
		if (Objects.nonNull(nameList)) {
			ArrayList<ch.section11.tr.crs.NameOrganisationType> retVal = new ArrayList<>();
			for (NameOrganisationType nameOrg : nameList) {
				retVal.add(convert(nameOrg));
			}
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * The name type is matched by value string, and the organisation name text is copied
	 * unchanged.
	 */
	public ch.section11.tr.crs.NameOrganisationType convert(NameOrganisationType nameOrg) {
		if (Objects.nonNull(nameOrg)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs.NameOrganisationType retVal = oFac.createNameOrganisationType();
			retVal.setNameType(convert(nameOrg.getNameType()));
			retVal.setValue(nameOrg.getValue());
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * A null list gives null; identification numbers keep their order, and null elements stay as
	 * null entries.
	 */
	public List<ch.section11.tr.crs.OrganisationINType> convertINList(List<OrganisationINType> inList) {
		if (Objects.nonNull(inList)) {
			ArrayList<ch.section11.tr.crs.OrganisationINType> retVal = new ArrayList<>();
			for (OrganisationINType orgIn : inList) {
				retVal.add(convert(orgIn));
			}
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * INType is copied as is; only the issuing country is converted, through the country-code
	 * mapping.
	 */
	public ch.section11.tr.crs.OrganisationINType convert(OrganisationINType orgIn) {
		if (Objects.nonNull(orgIn)) {
			ObjectFactory oFac = new ObjectFactory();
			ch.section11.tr.crs.OrganisationINType retVal = oFac.createOrganisationINType();
			retVal.setINType(orgIn.getINType());
			retVal.setIssuedBy(convert(orgIn.getIssuedBy()));
			retVal.setValue(orgIn.getValue());
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Value lookup via EnumCodes onto the CRS holder-type enum.
	 */
	public CrsAcctHolderTypeEnumType convert(ch.section11.tr.mo.CrsAcctHolderTypeEnumType acctHolderType) {
		if (Objects.nonNull(acctHolderType)) {
			return EnumCodes.fromValueOrNull(CrsAcctHolderTypeEnumType.class, acctHolderType.value());
		}
		return null;
	}

	/**
	 * The source currency is a CRS3 currency code mapped by value to the CRS one, and the amount
	 * value is copied unchanged.
	 */
	public MonAmntType convert(ch.section11.tr.mo.MonAmntType monAmnt) {
		if (Objects.nonNull(monAmnt)) {
			ObjectFactory oFac = new ObjectFactory();
			MonAmntType retVal = oFac.createMonAmntType();
			retVal.setCurrCode(convert(monAmnt.getCurrCode()));
			retVal.setValue(monAmnt.getValue());
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Takes the CRS3 currency enum and returns the CRS one with the same value string.
	 */
	public CurrCodeType convert(ch.section11.tr.crs3.CurrCodeType currCode) {
		if (Objects.nonNull(currCode)) {
			return EnumCodes.fromValueOrNull(CurrCodeType.class, currCode.value());
		}
		return null;
	}

	/**
	 * A null list gives null; each code goes through convert(CountryCodeType) and keeps its
	 * position.
	 */
	public List<ch.section11.tr.crs.CountryCodeType> convertCountryCdList(List<CountryCodeType> resCountryCode) {
		if (Objects.nonNull(resCountryCode)) {
			ArrayList<ch.section11.tr.crs.CountryCodeType> retVal = new ArrayList<>();
			for (CountryCodeType countryCodeType : resCountryCode) {
				retVal.add(convert(countryCodeType));
			}
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Value-string match onto the CRS document-type enum.
	 */
	public OECDDocTypeIndicEnumType convert(ch.section11.tr.mo.OECDDocTypeIndicEnumType docTypeIndic) {
		if (Objects.nonNull(docTypeIndic)) {
			return OECDDocTypeIndicEnumType.fromValue(docTypeIndic.value());
		}
		return null;
	}

	public ch.section11.tr.crs.CountryCodeType convert(CountryCodeType countryCode) {
		if (Objects.nonNull(countryCode)) {
			return EnumCodes.fromValueOrNull(ch.section11.tr.crs.CountryCodeType.class, countryCode.value());
		}
		return null;
	}

	/**
	 * Value-string match onto the CRS message-type enum.
	 */
	public CrsMessageTypeIndicEnumType convert(ch.section11.tr.mo.CrsMessageTypeIndicEnumType messageTypeIndic) {
		if (Objects.nonNull(messageTypeIndic)) {
			return CrsMessageTypeIndicEnumType.fromValue(messageTypeIndic.value());
		}
		return null;
	}

	// CRS3 conversion helpers (MO -> CRS3)

	public ch.section11.tr.crs3.CrsSelfCertEnumType convertToCrs3(ch.section11.tr.mo.CrsSelfCertEnumType selfCert) {
		// The MO-to-CRS3 code mappers here look up the CRS3 constant by value through EnumCodes
		// and return null for null input.
		if (Objects.nonNull(selfCert)) {
			return EnumCodes.fromValueOrNull(CrsSelfCertEnumType.class, selfCert.value());
		}
		return null;
	}

	public ch.section11.tr.crs3.CrsSelfCertforCtrlgPersonTypeEnumType convertToCrs3(ch.section11.tr.mo.CrsSelfCertforCtrlgPersonTypeEnumType selfCert) {
		if (Objects.nonNull(selfCert)) {
			return EnumCodes.fromValueOrNull(CrsSelfCertforCtrlgPersonTypeEnumType.class, selfCert.value());
		}
		return null;
	}

	public ch.section11.tr.crs3.CrsAccountTypeEnumType convertToCrs3(ch.section11.tr.mo.CrsAccountTypeEnumType accountType) {
		if (Objects.nonNull(accountType)) {
			return EnumCodes.fromValueOrNull(CrsAccountTypeEnumType.class, accountType.value());
		}
		return null;
	}

	public ch.section11.tr.crs3.OpeningDateEnumType convertToCrs3(ch.section11.tr.mo.OpeningDateEnumType openingDate) {
		if (Objects.nonNull(openingDate)) {
			return EnumCodes.fromValueOrNull(OpeningDateEnumType.class, openingDate.value());
		}
		return null;
	}

	public ch.section11.tr.crs3.EquityInterestTypeEnumType convertToCrs3(ch.section11.tr.mo.EquityInterestTypeEnumType equityInterestType) {
		if (Objects.nonNull(equityInterestType)) {
			return EnumCodes.fromValueOrNull(EquityInterestTypeEnumType.class, equityInterestType.value());
		}
		return null;
	}

	public ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType convertToCrs3(CrsCtrlgPersonTypeEnumType ctrlgPersonType) {
		if (Objects.nonNull(ctrlgPersonType)) {
			return EnumCodes.fromValueOrNull(ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType.class,
					ctrlgPersonType.value());
		}
		return null;
	}

	/**
	 * Always returns a list, which is empty for null input. Elements whose conversion yields null,
	 * including null elements, are left out, so [X, null] gives at most one entry.
	 */
	public List<ch.section11.tr.crs3.EquityInterestTypeEnumType> convertEquityInterestTypeListToCrs3(List<ch.section11.tr.mo.EquityInterestTypeEnumType> equityInterestTypeList) {
		List<ch.section11.tr.crs3.EquityInterestTypeEnumType> retVal = new ArrayList<>();
		if (Objects.nonNull(equityInterestTypeList)) {
			for (ch.section11.tr.mo.EquityInterestTypeEnumType equityInterest : equityInterestTypeList) {
				ch.section11.tr.crs3.EquityInterestTypeEnumType converted = convertToCrs3(equityInterest);
				if (Objects.nonNull(converted)) {
					retVal.add(converted);
				}
			}
		}
		return retVal;
	}

	/**
	 * Unlike convert(ControllingPersonType), this keeps every controlling-person type that
	 * converts to non-null and also carries the self-certification. Because the individual passes
	 * through the CRS person type, a field that type lacks cannot reach the CRS3 result.
	 */
	public ch.section11.tr.crs3.ControllingPersonType convertToCrs3(ControllingPersonType cp) {
		if (Objects.nonNull(cp)) {
			ch.section11.tr.crs3.ObjectFactory oFac = new ch.section11.tr.crs3.ObjectFactory();
			ch.section11.tr.crs3.ControllingPersonType retVal = oFac.createControllingPersonType();
			if (Objects.nonNull(cp.getCtrlgPersonType())) {
				for (CrsCtrlgPersonTypeEnumType ctrlgType : cp.getCtrlgPersonType()) {
					ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType converted = convertToCrs3(ctrlgType);
					if (Objects.nonNull(converted)) {
						retVal.getCtrlgPersonType().add(converted);
					}
				}
			}
			retVal.setSelfCert(convertToCrs3(cp.getSelfCert()));
			// Convert MO individual to CRS, then to CRS3 using adapter
			retVal.setIndividual(Crs3LegacyAdapter.toCrs3(
					convert(cp.getIndividual())));
			return retVal;
		} else {
			return null;
		}
	}

	/**
	 * Returns an empty list for null input and skips null results, unlike convertCtrlPersList,
	 * which returns null and keeps null entries.
	 */
	public List<ch.section11.tr.crs3.ControllingPersonType> convertCtrlPersListToCrs3(List<ControllingPersonType> controllingPersonList) {
		List<ch.section11.tr.crs3.ControllingPersonType> retVal = new ArrayList<>();
		if (Objects.nonNull(controllingPersonList)) {
			for (ControllingPersonType cp : controllingPersonList) {
				ch.section11.tr.crs3.ControllingPersonType converted = convertToCrs3(cp);
				if (Objects.nonNull(converted)) {
					retVal.add(converted);
				}
			}
		}
		return retVal;
	}

	/**
	 * Two-step route: convert builds the CRS person, then Crs3LegacyAdapter.toCrs3 reshapes it; a
	 * null person reaches the adapter as null.
	 */
	public ch.section11.tr.crs3.PersonPartyType convertToCrs3(ch.section11.tr.mo.PersonPartyType person) {
		return Crs3LegacyAdapter.toCrs3(convert(person));
	}

	/**
	 * Same two-step route as the person variant, applied to organisations.
	 */
	public ch.section11.tr.crs3.OrganisationPartyType convertToCrs3(ch.section11.tr.mo.OrganisationPartyType organisation) {
		return Crs3LegacyAdapter.toCrs3(convert(organisation));
	}

	/**
	 * The holder type is mapped to the CRS enum first and only then adapted, so an MO value that
	 * the CRS enum cannot represent cannot reach the CRS3 result.
	 */
	public ch.section11.tr.crs3.CrsAcctHolderTypeEnumType convertToCrs3(ch.section11.tr.mo.CrsAcctHolderTypeEnumType acctHolderType) {
		return Crs3LegacyAdapter.toCrs3(convert(acctHolderType));
	}

}
