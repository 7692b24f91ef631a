/*
 * Converts an object tree from the ch.section11.tr.crs2.hk types into the matching
 * ch.section11.tr.crs types, building every target object through a fresh crs ObjectFactory. Each
 * overloaded convert maps one element. The list helpers walk a source list and call convert once
 * per item. The composite converters (payment, controlling person, person, organisation, account
 * holder) descend into their children through those same helpers. Enum-like values are carried
 * across by their value() string, passed either to the target's fromValue or to
 * EnumCodes.fromValueOrNull. No instance state is kept, so the methods can be called in any order.
 */
package ch.section11.tr.crs.hk;

import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AcctNumberTypeEnumType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs.OECDNameTypeEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.crs2.hk.AddressFixType;
import ch.section11.tr.crs2.hk.AddressFreeType;
import ch.section11.tr.crs2.hk.AddressType;
import ch.section11.tr.crs2.hk.ControllingPersonType;
import ch.section11.tr.crs2.hk.CountryCodeType;
import ch.section11.tr.crs2.hk.NameOrganisationType;
import ch.section11.tr.crs2.hk.NamePersonType;
import ch.section11.tr.crs2.hk.OrganisationINType;
import ch.section11.tr.crs2.hk.PaymentType;
import ch.section11.tr.crs2.hk.TINType;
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
 * The nonNullNonEmpty checks used by the name helpers come from the inherited BaseUtils side,
 * since nothing in this class defines them.
 */
public class HKUtils2 extends BaseUtils {
    private static final Logger logger = LoggerFactory.getLogger(HKUtils2.class);

    /**
     * A null source list yields null rather than an empty list, and an empty list yields an empty
     * list. Order is kept, and a null element becomes a null entry because convert returns null
     * for it.
     */
    public List<ch.section11.tr.crs.ControllingPersonType> convertCtrlPersList(final List<ControllingPersonType> controllingPersonList) {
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
     * Has the same null and empty rules as convertCtrlPersList: null in gives null out, order is
     * kept, and null payments stay as null entries.
     */
    public List<ch.section11.tr.crs.PaymentType> convertPaymentList(final List<PaymentType> paymentList) {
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
     * The amount goes through the MonAmntType converter and the type through the payment-type enum
     * mapping. Either part that is missing in the source is left null on the result.
     */
    public ch.section11.tr.crs.PaymentType convert(final PaymentType p) {
        if (Objects.nonNull(p)) {
            ch.section11.tr.crs.ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.PaymentType retVal = oFac.createPaymentType();
            retVal.setPaymentAmnt(convert(p.getPaymentAmnt()));
            retVal.setType(convert(p.getType()));

            return retVal;
        }
        return null;
    }

    /**
     * Looks the target constant up by the source constant's value() string. This works only while
     * both enums use the same code strings.
     */
    public CrsPaymentTypeEnumType convert(final ch.section11.tr.crs2.hk.CrsPaymentTypeEnumType type) {
        if (Objects.nonNull(type)) {
            return CrsPaymentTypeEnumType.fromValue(type.value());
        }
        return null;
    }

    /**
     * Only the controlling-person type and the individual are carried over. The individual is
     * built by the PersonPartyType converter below.
     */
    public ch.section11.tr.crs.ControllingPersonType convert(final ControllingPersonType cp) {
        if (Objects.nonNull(cp)) {
            ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.ControllingPersonType retVal = oFac.createControllingPersonType();
            retVal.setCtrlgPersonType(convert(cp.getCtrlgPersonType()));
            retVal.setIndividual(convert(cp.getIndividual()));

            return retVal;
        }
        return null;
    }

    /**
     * Birth info is converted as a single object. The four list properties are filled by appending
     * to the lists returned by the target's getters, so each stays as the factory created it when
     * the source list is null.
     */
    public PersonPartyType convert(final ch.section11.tr.crs2.hk.PersonPartyType person) {
        if (Objects.nonNull(person)) {
            ObjectFactory oFac = new ObjectFactory();
            PersonPartyType retVal = oFac.createPersonPartyType();
            retVal.setBirthInfo(convert(person.getBirthInfo()));
            // The guard is needed because convertAddrList returns null for a null list, and
            // addAll(null) would throw a NullPointerException.
            if (Objects.nonNull(person.getAddress())) {
                retVal.getAddress().addAll(convertAddrList(person.getAddress()));
            }
            if (Objects.nonNull(person.getName())) {
                retVal.getName().addAll(convertNameList(person.getName()));
            }
            // convertCountryCdList also returns null for null input, so this check keeps the
            // addAll call from failing.
            if (Objects.nonNull(person.getResCountryCode())) {
                retVal.getResCountryCode().addAll(convertCountryCdList(person.getResCountryCode()));
            }
            // convertTINList iterates without its own null check, so this guard is what keeps a
            // person without TINs from failing.
            if (Objects.nonNull(person.getTIN())) {
                retVal.getTIN().addAll(convertTINList(person.getTIN()));
            }

            return retVal;
        }
        return null;
    }

    /**
     * Precondition: tinList must be non-null, because the loop starts right away; callers check it
     * first. An empty list yields an empty result.
     */
    public List<ch.section11.tr.crs.TINType> convertTINList(final List<TINType> tinList) {
        ArrayList<ch.section11.tr.crs.TINType> retVal = new ArrayList<>();
        for (TINType tin : tinList) {
            retVal.add(convert(tin));
        }
        return retVal;
    }

    /**
     * The issuing country goes through the country-code mapping. The TIN value string is copied
     * unchanged.
     */
    public ch.section11.tr.crs.TINType convert(final TINType tin) {
        if (Objects.nonNull(tin)) {
            ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.TINType retVal = oFac.createTINType();
            retVal.setIssuedBy(convert(tin.getIssuedBy()));
            retVal.setValue(tin.getValue());
            return retVal;
        }
        return null;
    }

    /**
     * Precondition: nameList must be non-null, since there is no guard before the loop. A null
     * element becomes a null entry.
     */
    public List<ch.section11.tr.crs.NamePersonType> convertNameList(final List<NamePersonType> nameList) {
        ArrayList<ch.section11.tr.crs.NamePersonType> retVal = new ArrayList<>();
        for (NamePersonType name : nameList) {
            retVal.add(convert(name));
        }
        return retVal;
    }

    /**
     * First name, last name and prefix are wrapped in their element types, and each becomes null
     * when its string fails nonNullNonEmpty. General suffix and preceding title are copied as
     * plain strings.
     */
    public ch.section11.tr.crs.NamePersonType convert(final NamePersonType name) {
        if (Objects.nonNull(name)) {
            ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.NamePersonType retVal = oFac.createNamePersonType();
            retVal.setFirstName(convertFirstName(name.getFirstName()));
            retVal.setGeneralSuffix(name.getGeneralSuffix());
            retVal.setLastName(convertLastName(name.getLastName()));
            retVal.setNamePrefix(convertNamePrefix(name.getNamePrefix()));
            retVal.setNameType(convert(name.getNameType()));
            retVal.setPrecedingTitle(name.getPrecedingTitle());

            // Generation identifiers, suffixes and titles are plain string lists, so their
            // elements are appended unchanged.
            if (Objects.nonNull(name.getGenerationIdentifier())) {
                retVal.getGenerationIdentifier().addAll(name.getGenerationIdentifier());
            }

            if (Objects.nonNull(name.getMiddleName())) {
                // The source holds the middle name as one String. The helper turns it into a list
                // of at most one element.
                retVal.getMiddleName().addAll(convertMiddleNameList(name.getMiddleName()));
            }

            if (Objects.nonNull(name.getSuffix())) {
                retVal.getSuffix().addAll(name.getSuffix());
            }

            if (Objects.nonNull(name.getTitle())) {
                retVal.getTitle().addAll(name.getTitle());
            }
            return retVal;
        }
        return null;
    }

    /**
     * Takes a single string despite the parameter name. For example, "Ann Marie" gives one
     * MiddleName whose value is "Ann Marie". Input that nonNullNonEmpty rejects gives an empty
     * list, never null, so the addAll in the name converter is safe.
     */
    public List<ch.section11.tr.crs.NamePersonType.MiddleName> convertMiddleNameList(final String middleNameList) {
        ArrayList<ch.section11.tr.crs.NamePersonType.MiddleName> retVal = new ArrayList<>();
        if (nonNullNonEmpty(middleNameList)) {
            ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.NamePersonType.MiddleName mName = oFac.createNamePersonTypeMiddleName();
            mName.setValue(middleNameList);
            retVal.add(mName);
        }
        return retVal;
    }

    /**
     * Maps the name-type code by its value() string through the target's fromValue.
     */
    public OECDNameTypeEnumType convert(final ch.section11.tr.crs2.hk.OECDNameTypeEnumType nameType) {
        if (Objects.nonNull(nameType)) {
            return OECDNameTypeEnumType.fromValue(nameType.value());
        }
        return null;
    }

    /**
     * Returns null instead of an empty wrapper when the prefix is rejected, so the element is
     * simply not set on the name.
     */
    public ch.section11.tr.crs.NamePersonType.NamePrefix convertNamePrefix(final String namePrefix) {
        if (nonNullNonEmpty(namePrefix)) {
            ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.NamePersonType.NamePrefix retVal = oFac.createNamePersonTypeNamePrefix();
            retVal.setValue(namePrefix);
            return retVal;
        }
        return null;
    }

    /**
     * Wraps the plain last-name string in the target's LastName element. It returns null under the
     * same rule as convertNamePrefix.
     */
    public ch.section11.tr.crs.NamePersonType.LastName convertLastName(final String lastName) {
        if (nonNullNonEmpty(lastName)) {
            ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.NamePersonType.LastName retVal = oFac.createNamePersonTypeLastName();
            retVal.setValue(lastName);
            return retVal;
        }
        return null;
    }

    /**
     * Wraps the first name the same way. The result is null when nonNullNonEmpty rejects the
     * string.
     */
    public ch.section11.tr.crs.NamePersonType.FirstName convertFirstName(final String firstName) {
        if (nonNullNonEmpty(firstName)) {
            ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.NamePersonType.FirstName retVal = oFac.createNamePersonTypeFirstName();
            retVal.setValue(firstName);
            return retVal;
        }
        return null;
    }

    /**
     * A null list yields null, which is why the person and organisation converters check for null
     * before calling addAll.
     */
    public List<ch.section11.tr.crs.AddressType> convertAddrList(final List<AddressType> addressList) {
        if (Objects.nonNull(addressList)) {
            ArrayList<ch.section11.tr.crs.AddressType> retVal = new ArrayList<>();
            for (AddressType address : addressList) {
                retVal.add(convert(address));
            }
            return retVal;
        }
        return null;
    }

    /**
     * The source content is a mixed list of JAXBElements, each told apart only by its XML local
     * name. Each recognised name is cast to its source type, converted, and re-wrapped through the
     * matching factory method, so the element order is kept. Entries under any other name are
     * dropped. An address whose content is empty returns null, even when a legal address type is
     * present.
     */
    public ch.section11.tr.crs.AddressType convert(final AddressType address) {
        if (Objects.nonNull(address) && !address.getContent().isEmpty()) {
            ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.AddressType retVal = oFac.createAddressType();
            for (JAXBElement<?> jaxbElement : address.getContent()) {
                // The cast relies on an element named CountryCode always carrying a
                // CountryCodeType value. A different value type would throw a ClassCastException
                // here.
                if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                    retVal.getContent().add(oFac.createAddressTypeCountryCode(convert((CountryCodeType) jaxbElement.getValue())));
                } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                    // The target AddressFree element takes a String, so the structured free-form
                    // lines are first flattened by the private converter below.
                    retVal.getContent().add(oFac.createAddressTypeAddressFree(convert((AddressFreeType) jaxbElement.getValue())));
                } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                    retVal.getContent().add(oFac.createAddressTypeAddressFix(convert((AddressFixType) jaxbElement.getValue())));
                }
            }
            // The legal address type is set only after the content loop and is independent of it.
            retVal.setLegalAddressType(convert(address.getLegalAddressType()));
            return retVal;
        }
        return null;
    }

    /**
     * Joins the source's address lines into one string with Utils.joinAddressLines. When the
     * object or its line list is null, null is returned and then wrapped as is.
     */
    private String convert(final AddressFreeType addressFreeType) {
        String freeAddress = null;
        if (Objects.nonNull(addressFreeType) && Objects.nonNull(addressFreeType.getLine())) {
            freeAddress = Utils.joinAddressLines(addressFreeType.getLine());
        }
        return freeAddress;
    }

    /**
     * A field-by-field copy of the structured address. Every field is passed through unchanged,
     * including nulls.
     */
    private ch.section11.tr.crs.AddressFixType convert(final AddressFixType addressFix) {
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
        }
        return null;
    }

    public OECDLegalAddressTypeEnumType convert(final ch.section11.tr.crs2.hk.OECDLegalAddressTypeEnumType legalAddressType) {
        if (Objects.nonNull(legalAddressType)) {
            return OECDLegalAddressTypeEnumType.fromValue(legalAddressType.value());
        }
        return null;
    }

    /**
     * The birth date, city and city subentity are copied as they are. Only the nested country info
     * needs its own conversion.
     */
    public PersonPartyType.BirthInfo convert(final ch.section11.tr.crs2.hk.PersonPartyType.BirthInfo birthInfo) {
        if (Objects.nonNull(birthInfo)) {
            ObjectFactory oFac = new ObjectFactory();
            PersonPartyType.BirthInfo retVal = oFac.createPersonPartyTypeBirthInfo();
            retVal.setBirthDate(birthInfo.getBirthDate());
            retVal.setCity(birthInfo.getCity());
            retVal.setCitySubentity(birthInfo.getCitySubentity());
            retVal.setCountryInfo(convert(birthInfo.getCountryInfo()));

            return retVal;
        }
        return null;
    }

    /**
     * The country code is mapped through EnumCodes. The former country name is copied as text.
     */
    public PersonPartyType.BirthInfo.CountryInfo convert(final ch.section11.tr.crs2.hk.PersonPartyType.BirthInfo.CountryInfo countryInfo) {
        if (Objects.nonNull(countryInfo)) {
            ObjectFactory oFac = new ObjectFactory();
            PersonPartyType.BirthInfo.CountryInfo retVal = oFac.createPersonPartyTypeBirthInfoCountryInfo();
            retVal.setCountryCode(convert(countryInfo.getCountryCode()));
            retVal.setFormerCountryName(countryInfo.getFormerCountryName());

            return retVal;
        }
        return null;
    }

    /**
     * Here the lookup goes through EnumCodes.fromValueOrNull with the target enum class and the
     * source code string, not through the target's fromValue.
     */
    public CrsCtrlgPersonTypeEnumType convert(final ch.section11.tr.crs2.hk.CrsCtrlgPersonTypeEnumType ctrlgPersonType) {
        if (Objects.nonNull(ctrlgPersonType)) {
            return EnumCodes.fromValueOrNull(CrsCtrlgPersonTypeEnumType.class, ctrlgPersonType.value());
        }
        return null;
    }

    /**
     * The account-number type is mapped through EnumCodes. The closed, dormant and undocumented
     * flags and the number itself are copied directly.
     */
    public FIAccountNumberType convert(final ch.section11.tr.crs2.hk.FIAccountNumberType acctNumber) {
        if (Objects.nonNull(acctNumber)) {
            ObjectFactory oFac = new ObjectFactory();
            FIAccountNumberType retVal = oFac.createFIAccountNumberType();
            retVal.setAcctNumberType(convert(acctNumber.getAcctNumberType()));
            retVal.setClosedAccount(acctNumber.isClosedAccount());
            retVal.setDormantAccount(acctNumber.isDormantAccount());
            retVal.setUndocumentedAccount(acctNumber.isUndocumentedAccount());
            retVal.setValue(acctNumber.getValue());
            return retVal;
        }

        return null;
    }

    /**
     * Maps the account-number type through EnumCodes by the source value() string.
     */
    public AcctNumberTypeEnumType convert(final ch.section11.tr.crs2.hk.AcctNumberTypeEnumType acctNumberType) {
        if (Objects.nonNull(acctNumberType)) {
            return EnumCodes.fromValueOrNull(AcctNumberTypeEnumType.class, acctNumberType.value());
        }
        return null;
    }

    /**
     * Type, individual and organisation are each converted on their own. Whichever of the three
     * the source leaves null stays null on the result.
     */
    public AccountHolderType convert(final ch.section11.tr.crs2.hk.AccountHolderType acctHolder) {
        if (Objects.nonNull(acctHolder)) {
            ObjectFactory oFac = new ObjectFactory();
            AccountHolderType retVal = oFac.createAccountHolderType();
            retVal.setAcctHolderType(convert(acctHolder.getAcctHolderType()));
            retVal.setIndividual(convert(acctHolder.getIndividual()));
            retVal.setOrganisation(convert(acctHolder.getOrganisation()));
            return retVal;
        }

        return null;
    }

    /**
     * Each list property is guarded because the list helpers return null for null input, and
     * appending null to the target lists would throw.
     */
    public OrganisationPartyType convert(final ch.section11.tr.crs2.hk.OrganisationPartyType org) {
        if (Objects.nonNull(org)) {
            ch.section11.tr.crs.ObjectFactory oFac = new ObjectFactory();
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
        }

        return null;
    }

    /**
     * Null in gives null out. Each organisation name is converted in order, and a null element
     * becomes a null entry.
     */
    public List<ch.section11.tr.crs.NameOrganisationType> convertOrgNameList(final List<NameOrganisationType> nameList) {
        if (Objects.nonNull(nameList)) {
            ArrayList<ch.section11.tr.crs.NameOrganisationType> retVal = new ArrayList<>();
            for (NameOrganisationType nameOrg : nameList) {
                retVal.add(convert(nameOrg));
            }
            return retVal;
        }
        return null;
    }

    /**
     * The name type goes through the OECD name-type mapping, and the name text is copied
     * unchanged.
     */
    public ch.section11.tr.crs.NameOrganisationType convert(final NameOrganisationType nameOrg) {
        if (Objects.nonNull(nameOrg)) {
            ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.NameOrganisationType retVal = oFac.createNameOrganisationType();
            retVal.setNameType(convert(nameOrg.getNameType()));
            retVal.setValue(nameOrg.getValue());
            return retVal;
        }
        return null;
    }

    /**
     * Follows the same contract as the other guarded list helpers: null gives null, and empty
     * gives empty.
     */
    public List<ch.section11.tr.crs.OrganisationINType> convertINList(final List<OrganisationINType> inList) {
        if (Objects.nonNull(inList)) {
            ArrayList<ch.section11.tr.crs.OrganisationINType> retVal = new ArrayList<>();
            for (OrganisationINType orgIn : inList) {
                retVal.add(convert(orgIn));
            }
            return retVal;
        }
        return null;
    }

    /**
     * The identification-number type is copied as a plain value with no mapping. Only the issuing
     * country is converted.
     */
    public ch.section11.tr.crs.OrganisationINType convert(final OrganisationINType orgIn) {
        if (Objects.nonNull(orgIn)) {
            ObjectFactory oFac = new ObjectFactory();
            ch.section11.tr.crs.OrganisationINType retVal = oFac.createOrganisationINType();
            retVal.setINType(orgIn.getINType());
            retVal.setIssuedBy(convert(orgIn.getIssuedBy()));
            retVal.setValue(orgIn.getValue());
            return retVal;
        }
        return null;
    }

    /**
     * Maps the account-holder type through EnumCodes by the source value() string.
     */
    public CrsAcctHolderTypeEnumType convert(final ch.section11.tr.crs2.hk.CrsAcctHolderTypeEnumType acctHolderType) {
        if (Objects.nonNull(acctHolderType)) {
            return EnumCodes.fromValueOrNull(CrsAcctHolderTypeEnumType.class, acctHolderType.value());
        }

        return null;
    }

    /**
     * The amount value is copied unchanged. Only the currency code is mapped, through EnumCodes.
     */
    public MonAmntType convert(final ch.section11.tr.crs2.hk.MonAmntType monAmnt) {
        if (Objects.nonNull(monAmnt)) {
            ch.section11.tr.crs.ObjectFactory oFac = new ObjectFactory();
            MonAmntType retVal = oFac.createMonAmntType();
            retVal.setCurrCode(convert(monAmnt.getCurrCode()));
            retVal.setValue(monAmnt.getValue());
            return retVal;
        }
        return null;
    }

    /**
     * Looks the currency up by its code string in the target CurrCodeType through EnumCodes.
     */
    public CurrCodeType convert(final ch.section11.tr.crs2.hk.CurrCodeType currCode) {
        if (Objects.nonNull(currCode)) {
            return EnumCodes.fromValueOrNull(CurrCodeType.class, currCode.value());
        }
        return null;
    }

    /**
     * Null in gives null out. Each code is mapped on its own, so a code that maps to null leaves a
     * null entry in the result.
     */
    public List<ch.section11.tr.crs.CountryCodeType> convertCountryCdList(final List<CountryCodeType> resCountryCode) {
        if (Objects.nonNull(resCountryCode)) {
            ArrayList<ch.section11.tr.crs.CountryCodeType> retVal = new ArrayList<>();
            for (CountryCodeType countryCodeType : resCountryCode) {
                retVal.add(convert(countryCodeType));
            }
            return retVal;
        }
        return null;
    }

    /**
     * Maps the document type indicator through the target's fromValue, on the assumption that both
     * enums share the same code strings.
     */
    public OECDDocTypeIndicEnumType convert(final ch.section11.tr.crs2.hk.OECDDocTypeIndicEnumType docType) {
        if (Objects.nonNull(docType)) {
            return OECDDocTypeIndicEnumType.fromValue(docType.value());
        }
        return null;
    }

    /**
     * The fully qualified target class is needed here because the simple name CountryCodeType
     * refers to the imported source type.
     */
    public ch.section11.tr.crs.CountryCodeType convert(final CountryCodeType countryCode) {
        if (Objects.nonNull(countryCode)) {
            return EnumCodes.fromValueOrNull(ch.section11.tr.crs.CountryCodeType.class, countryCode.value());
        }
        return null;
    }

    /**
     * Maps the message type indicator by its value() string through the target's fromValue.
     */
    public CrsMessageTypeIndicEnumType convert(final ch.section11.tr.crs2.hk.CrsMessageTypeIndicEnumType msgType) {
        if (Objects.nonNull(msgType)) {
            return CrsMessageTypeIndicEnumType.fromValue(msgType.value());
        }
        return null;
    }

}
