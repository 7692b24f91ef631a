/*
 * Maps a complete CRS message from the ch.section11.tr.crs object model into the matching types of
 * this package, building every target node with ObjectFactory. Control enters at convert(CRSOECD)
 * and descends: message spec, each body, its reporting FI and reporting groups, each account
 * report, and from there holders, persons, names, addresses, amounts and payments. The convert
 * overloads are chosen at compile time by the source type, so each getter's declared type decides
 * which mapper runs. Node mappers return null for null input, enum mappers go through the value
 * string, and list mappers keep source order and length.
 */
package ch.section11.tr.crs.at;

import ch.section11.tr.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each public convert overload takes one source-model node and returns a new target-model node;
 * list helpers have distinct names because overloads on List would clash after erasure.
 */
public class ATUtils2 extends BaseUtils {

    private static final Logger logger = LoggerFactory.getLogger(ATUtils2.class);

    /**
     * Entry point for a whole message. Unlike every other mapper here it never returns null: a
     * null message yields an empty CRSOECD from the factory, so callers always receive an object.
     */
    public CRSOECD convert(ch.section11.tr.crs.CRSOECD atCrsOECD) {
        ObjectFactory oFac = new ObjectFactory();
        CRSOECD crs = oFac.createCRSOECD();
        if (Objects.nonNull(atCrsOECD)) {
            // A null source spec leaves the target spec null, because convert(MessageSpecType)
            // returns null for null; the version string is taken over as it is.
            crs.setMessageSpec(convert(atCrsOECD.getMessageSpec()));
            crs.setVersion(atCrsOECD.getVersion());

            // The null check guards the loop; an empty list would give the same result as
            // skipping, a target with no bodies.
            if (Objects.nonNull(atCrsOECD.getCrsBody()) && !atCrsOECD.getCrsBody().isEmpty()) {
                // Unsere CRSBodyType Elemente in OECD Format wandeln:
                List<ch.section11.tr.crs.CrsBodyType> bodyList = atCrsOECD.getCrsBody();
                for (ch.section11.tr.crs.CrsBodyType crsBodyType : bodyList) {
                    // The target's body list is filled in place. A null source body adds a null
                    // entry, since convert(CrsBodyType) returns null for it, so the two lists stay
                    // the same length.
                    crs.getCrsBody().add(this.convert(crsBodyType));
                }
            }
        }
        return crs;
    }

    /**
     * Returns null for a null body; otherwise maps the reporting FI through the overload matching
     * the declared type of getReportingFI() and appends all reporting groups in order.
     */
    public CrsBodyType convert(ch.section11.tr.crs.CrsBodyType c) {
        CrsBodyType retVal = null;
        if (Objects.nonNull(c)) {
            ObjectFactory oFac = new ObjectFactory();
            retVal = oFac.createCrsBodyType();
            retVal.setReportingFI(convert(c.getReportingFI()));
            if (Objects.nonNull(c.getReportingGroup())) {
                // Reached only with a non-null source list, so the list mapper returns a real list
                // here and addAll never gets null.
                retVal.getReportingGroup().addAll(convert(c.getReportingGroup()));
            }
        }
        return retVal;
    }

    /**
     * Returns null for a null list, otherwise a new list of the same length; for groups [g1, null,
     * g2] the result is [convert(g1), null, convert(g2)].
     */
    public List<CrsBodyType.ReportingGroup> convert(List<ch.section11.tr.crs.CrsBodyType.ReportingGroup> reportingGroupList) {
        ArrayList<CrsBodyType.ReportingGroup> retVal = null;
        if (Objects.nonNull(reportingGroupList)) {
            retVal = new ArrayList<CrsBodyType.ReportingGroup>();
            for (ch.section11.tr.crs.CrsBodyType.ReportingGroup rG : reportingGroupList) {
                retVal.add(convert(rG));
            }
        }
        return retVal;
    }

    /**
     * Only the account reports are carried into the new group; a null source group gives null.
     */
    public CrsBodyType.ReportingGroup convert(ch.section11.tr.crs.CrsBodyType.ReportingGroup rG) {
        CrsBodyType.ReportingGroup retVal = null;
        if (Objects.nonNull(rG)) {
            ObjectFactory oFac = new ObjectFactory();
            retVal = oFac.createCrsBodyTypeReportingGroup();
            if (Objects.nonNull(rG.getAccountReport())) {
                retVal.getAccountReport().addAll(convertAcctRepList(rG.getAccountReport()));
            }
        }
        return retVal;
    }

    /**
     * Null list gives null; every element, including null ones, produces exactly one entry in the
     * result.
     */
    public List<CorrectableAccountReportType> convertAcctRepList(List<ch.section11.tr.crs.CorrectableAccountReportType> accountReportList) {
        List<CorrectableAccountReportType> retVal = null;
        if (Objects.nonNull(accountReportList)) {
            retVal = new ArrayList<CorrectableAccountReportType>();
            for (ch.section11.tr.crs.CorrectableAccountReportType acRp : accountReportList) {
                retVal.add(convert(acRp));
            }
        }
        return retVal;
    }

    /**
     * Balance, holder, account number and DocSpec each go through their own overload, and each of
     * those returns null for a null source field, so missing parts stay missing in the target
     * report.
     */
    public CorrectableAccountReportType convert(ch.section11.tr.crs.CorrectableAccountReportType acRp) {
        CorrectableAccountReportType retVal = null;
        if (Objects.nonNull(acRp)) {
            ObjectFactory oFac = new ObjectFactory();
            retVal = oFac.createCorrectableAccountReportType();
            retVal.setAccountBalance(convert(acRp.getAccountBalance()));
            retVal.setAccountHolder(convert(acRp.getAccountHolder()));
            retVal.setAccountNumber(convert(acRp.getAccountNumber()));
            retVal.setDocSpec(convert(acRp.getDocSpec()));
            if (Objects.nonNull(retVal.getControllingPerson())) {
                retVal.getControllingPerson().addAll(convertCtrlPersList(acRp.getControllingPerson()));
            }
            if (Objects.nonNull(retVal.getPayment())) {
                retVal.getPayment().addAll(convertPaymentList(acRp.getPayment()));
            }
        }
        return retVal;
    }

    /**
     * Same contract as the other guarded list helpers: null in, null out; otherwise one converted
     * entry per source entry, order kept.
     */
    public List<ControllingPersonType> convertCtrlPersList(List<ch.section11.tr.crs.ControllingPersonType> controllingPersonList) {
        List<ControllingPersonType> retVal = null;
        if (Objects.nonNull(controllingPersonList)) {
            retVal = new ArrayList<ControllingPersonType>();
            for (ch.section11.tr.crs.ControllingPersonType cp : controllingPersonList) {
                retVal.add(convert(cp));
            }
        }
        return retVal;
    }

    /**
     * Null list gives null; each payment is mapped through convert(PaymentType).
     */
    public List<PaymentType> convertPaymentList(List<ch.section11.tr.crs.PaymentType> paymentList) {
        List<PaymentType> retVal = null;
        if (Objects.nonNull(paymentList)) {
            retVal = new ArrayList<PaymentType>();
            for (ch.section11.tr.crs.PaymentType p : paymentList) {
                retVal.add(convert(p));
            }
        }
        return retVal;
    }

    /**
     * Amount goes through the MonAmntType mapper (currency mapped, value kept) and the payment
     * type through the enum mapper.
     */
    public PaymentType convert(ch.section11.tr.crs.PaymentType p) {
        if (Objects.nonNull(p)) {
            ObjectFactory oFac = new ObjectFactory();
            PaymentType retVal = oFac.createPaymentType();
            retVal.setPaymentAmnt(convert(p.getPaymentAmnt()));
            retVal.setType(convert(p.getType()));
            return retVal;
        }
        return null;
    }

    /**
     * Maps by the value string rather than by ordinal, so the two enums may order their constants
     * differently but must share the same value strings; what happens for a string the target
     * lacks is decided by its fromValue.
     */
    public CrsPaymentTypeEnumType convert(ch.section11.tr.crs.CrsPaymentTypeEnumType type) {
        if (Objects.nonNull(type)) {
            return CrsPaymentTypeEnumType.fromValue(type.value());
        }
        return null;
    }

    /**
     * The person's type goes through the enum mapper and the individual through
     * convert(PersonPartyType); either may come out null if the source field is null.
     */
    public ControllingPersonType convert(ch.section11.tr.crs.ControllingPersonType cp) {
        if (Objects.nonNull(cp)) {
            ObjectFactory oFac = new ObjectFactory();
            ControllingPersonType retVal = oFac.createControllingPersonType();
            retVal.setCtrlgPersonType(convert(cp.getCtrlgPersonType()));
            retVal.setIndividual(convert(cp.getIndividual()));
            return retVal;
        }
        return null;
    }

    /**
     * Birth info is always set, possibly to null. Each multi-valued field is appended only when
     * its source list is non-null, which is also what keeps the unguarded TIN and name helpers
     * from receiving null. Nationality and residence country both reuse convertCountryCdList.
     */
    public PersonPartyType convert(ch.section11.tr.crs.PersonPartyType i) {
        if (Objects.nonNull(i)) {
            ObjectFactory oFac = new ObjectFactory();
            PersonPartyType retVal = oFac.createPersonPartyType();
            retVal.setBirthInfo(convert(i.getBirthInfo()));
            if (Objects.nonNull(i.getAddress())) {
                retVal.getAddress().addAll(convertAddrList(i.getAddress()));
            }
            if (Objects.nonNull(i.getName())) {
                retVal.getName().addAll(convertNameList(i.getName()));
            }
            if (Objects.nonNull(i.getNationality())) {
                retVal.getNationality().addAll(convertCountryCdList(i.getNationality()));
            }
            if (Objects.nonNull(i.getResCountryCode())) {
                retVal.getResCountryCode().addAll(convertCountryCdList(i.getResCountryCode()));
            }
            if (Objects.nonNull(i.getTIN())) {
                retVal.getTIN().addAll(convertTINList(i.getTIN()));
            }
            return retVal;
        }
        return null;
    }

    /**
     * Has no null guard: a null list makes the loop fail, so callers must check first, as
     * convert(PersonPartyType) does. Null elements become null entries.
     */
    public List<TINType> convertTINList(List<ch.section11.tr.crs.TINType> tinList) {
        ArrayList<TINType> retVal = new ArrayList<TINType>();
        for (ch.section11.tr.crs.TINType tin : tinList) {
            retVal.add(convert(tin));
        }
        return retVal;
    }

    public TINType convert(ch.section11.tr.crs.TINType tin) {
        if (Objects.nonNull(tin)) {
            ObjectFactory oFac = new ObjectFactory();
            TINType retVal = oFac.createTINType();
            retVal.setIssuedBy(convert(tin.getIssuedBy()));
            // The TIN value is passed through unchanged; only the issuing country is mapped.
            retVal.setValue(tin.getValue());
            return retVal;
        }
        return null;
    }

    /**
     * Like convertTINList, expects a non-null list; its only caller in this class checks getName()
     * before calling.
     */
    public List<NamePersonType> convertNameList(List<ch.section11.tr.crs.NamePersonType> nameList) {
        ArrayList<NamePersonType> retVal = new ArrayList<NamePersonType>();
        for (ch.section11.tr.crs.NamePersonType name : nameList) {
            retVal.add(convert(name));
        }
        return retVal;
    }

    /**
     * The four structured name parts go through their own overloads. General suffix, preceding
     * title, generation identifiers, suffixes and titles are passed through without mapping, so
     * their types are the same in both models.
     */
    public NamePersonType convert(ch.section11.tr.crs.NamePersonType name) {
        if (Objects.nonNull(name)) {
            ObjectFactory oFac = new ObjectFactory();
            NamePersonType retVal = oFac.createNamePersonType();
            retVal.setFirstName(convert(name.getFirstName()));
            retVal.setGeneralSuffix(name.getGeneralSuffix());
            retVal.setLastName(convert(name.getLastName()));
            retVal.setNamePrefix(convert(name.getNamePrefix()));
            retVal.setNameType(convert(name.getNameType()));
            retVal.setPrecedingTitle(name.getPrecedingTitle());
            if (Objects.nonNull(name.getGenerationIdentifier())) {
                retVal.getGenerationIdentifier().addAll(name.getGenerationIdentifier());
            }
            if (Objects.nonNull(name.getMiddleName())) {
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
      * No null guard, so the list must be non-null; convert(NamePersonType) checks getMiddleName()
      * before calling.
      */
     public List<NamePersonType.MiddleName> convertMiddleNameList(List<ch.section11.tr.crs.NamePersonType.MiddleName> middleNameList) {
        ArrayList<NamePersonType.MiddleName> retVal = new ArrayList<NamePersonType.MiddleName>();
        for (ch.section11.tr.crs.NamePersonType.MiddleName mName : middleNameList) {
            retVal.add(convert(mName));
        }
        return retVal;
     }
    
     /**
      * Copies the value and XnlNameType onto a new factory object; null in gives null.
      */
     public NamePersonType.MiddleName convert(ch.section11.tr.crs.NamePersonType.MiddleName mName) {
        if (Objects.nonNull(mName)) {
            ObjectFactory oFac = new ObjectFactory();
            NamePersonType.MiddleName retVal = oFac.createNamePersonTypeMiddleName();
            retVal.setValue(mName.getValue());
            retVal.setXnlNameType(mName.getXnlNameType());
            return retVal;
        }
        return null;
    }

    /**
     * Value-string round trip as for the other enums.
     */
    public OECDNameTypeEnumType convert(ch.section11.tr.crs.OECDNameTypeEnumType nameType) {
        if (Objects.nonNull(nameType)) {
            return OECDNameTypeEnumType.fromValue(nameType.value());
        }
        return null;
    }

    /**
     * Same shape as the middle-name mapper: value and XnlNameType copied; the first-name and
     * last-name mappers below follow it too.
     */
    public NamePersonType.NamePrefix convert(ch.section11.tr.crs.NamePersonType.NamePrefix namePrefix) {
        if (Objects.nonNull(namePrefix)) {
            ObjectFactory oFac = new ObjectFactory();
            NamePersonType.NamePrefix retVal = oFac.createNamePersonTypeNamePrefix();
            retVal.setValue(namePrefix.getValue());
            retVal.setXnlNameType(namePrefix.getXnlNameType());
            return retVal;
        }
        return null;
    }

    public NamePersonType.LastName convert(ch.section11.tr.crs.NamePersonType.LastName lastName) {
        if (Objects.nonNull(lastName)) {
            ObjectFactory oFac = new ObjectFactory();
            NamePersonType.LastName retVal = oFac.createNamePersonTypeLastName();
            retVal.setValue(lastName.getValue());
            retVal.setXnlNameType(lastName.getXnlNameType());
            return retVal;
        }
        return null;
    }

    public NamePersonType.FirstName convert(ch.section11.tr.crs.NamePersonType.FirstName firstName) {
        if (Objects.nonNull(firstName)) {
            ObjectFactory oFac = new ObjectFactory();
            NamePersonType.FirstName retVal = oFac.createNamePersonTypeFirstName();
            retVal.setValue(firstName.getValue());
            retVal.setXnlNameType(firstName.getXnlNameType());
            return retVal;
        }
        return null;

    }

    /**
     * Null list gives null. Because convert(AddressType) also returns null for an address with
     * empty content, such addresses appear as null entries in the result.
     */
    public List<AddressType> convertAddrList(List<ch.section11.tr.crs.AddressType> addressList) {
        if (Objects.nonNull(addressList)) {
            ArrayList<AddressType> retVal = new ArrayList<AddressType>();
            for (ch.section11.tr.crs.AddressType address : addressList) {
                retVal.add(convert(address));
            }
            return retVal;
        }
        return null;

    }

    /**
     * Returns null when the address is null or its content list is empty. The content list itself
     * must not be null, since isEmpty is called on it.
     */
    public AddressType convert(ch.section11.tr.crs.AddressType address) {
        if (Objects.nonNull(address) && !address.getContent().isEmpty()) {
            ObjectFactory oFac = new ObjectFactory();
            AddressType retVal = oFac.createAddressType();
            // Content is a mixed list of JAXBElements; each is dispatched on its XML local name
            // and rewrapped with this package's factory so the element name is kept. Order is
            // preserved: content [CountryCode, AddressFix] becomes the mapped country code
            // followed by the mapped fixed address. Elements with any other local name are
            // dropped.
            for (JAXBElement<?> jaxbElement : address.getContent()) {
                if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                    // The cast relies on a CountryCode element carrying a source CountryCodeType
                    // value.
                    retVal.getContent().add(oFac.createAddressTypeCountryCode(convert((ch.section11.tr.crs.CountryCodeType) jaxbElement.getValue())));
                } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                    // Free-text address lines are plain strings and are carried over unchanged.
                    retVal.getContent().add(oFac.createAddressTypeAddressFree((String) jaxbElement.getValue()));
                } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                    retVal.getContent().add(oFac.createAddressTypeAddressFix(convert((ch.section11.tr.crs.AddressFixType) jaxbElement.getValue())));
                }
            }
            // The legal address type is set after the content loop and goes through the enum
            // mapper, so a null source value leaves it null.
            retVal.setLegalAddressType(convert(address.getLegalAddressType()));
            return retVal;
        }
        return null;
    }

    /**
     * Called from the AddressFix branch above; every field is copied without mapping, so the field
     * types match in both models.
     */
    private AddressFixType convert(ch.section11.tr.crs.AddressFixType aD) {
        if (Objects.nonNull(aD)) {
            ObjectFactory oFac = new ObjectFactory();
            AddressFixType retVal = oFac.createAddressFixType();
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

    /**
     * Value-string round trip; used for the legal address type of each address.
     */
    public OECDLegalAddressTypeEnumType convert(ch.section11.tr.crs.OECDLegalAddressTypeEnumType legalAddressType) {
        if (Objects.nonNull(legalAddressType)) {
            return OECDLegalAddressTypeEnumType.fromValue(legalAddressType.value());
        }
        return null;
    }

    /**
     * Date, city and city subentity are copied as they are; the nested country info goes through
     * its own mapper.
     */
    public PersonPartyType.BirthInfo convert(ch.section11.tr.crs.PersonPartyType.BirthInfo bI) {
        if (Objects.nonNull(bI)) {
            ObjectFactory oFac = new ObjectFactory();
            PersonPartyType.BirthInfo retVal = oFac.createPersonPartyTypeBirthInfo();
            retVal.setBirthDate(bI.getBirthDate());
            retVal.setCity(bI.getCity());
            retVal.setCitySubentity(bI.getCitySubentity());
            retVal.setCountryInfo(convert(bI.getCountryInfo()));
            return retVal;
        }
        return null;
    }

    /**
     * The country code is mapped through the CountryCodeType enum mapper, the former country name
     * copied as it is.
     */
    public PersonPartyType.BirthInfo.CountryInfo convert(ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo cI) {
        if (Objects.nonNull(cI)) {
            ObjectFactory oFac = new ObjectFactory();
            PersonPartyType.BirthInfo.CountryInfo retVal = oFac.createPersonPartyTypeBirthInfoCountryInfo();
            retVal.setCountryCode(convert(cI.getCountryCode()));
            retVal.setFormerCountryName(cI.getFormerCountryName());
            return retVal;
        }
        return null;
    }

    public CrsCtrlgPersonTypeEnumType convert(ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType ctrlgPersonType) {
        if (Objects.nonNull(ctrlgPersonType)) {
            return CrsCtrlgPersonTypeEnumType.fromValue(ctrlgPersonType.value());
        }
        return null;
    }

    /**
     * The three account-status flags and the number string are copied; only the number type is
     * mapped through its enum.
     */
    public FIAccountNumberType convert(ch.section11.tr.crs.FIAccountNumberType aN) {
        if (Objects.nonNull(aN)) {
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

    /**
     * Value-string round trip for the account number type.
     */
    public AcctNumberTypeEnumType convert(ch.section11.tr.crs.AcctNumberTypeEnumType acctNumberType) {
        if (Objects.nonNull(acctNumberType)) {
            return AcctNumberTypeEnumType.fromValue(acctNumberType.value());
        }
        return null;
    }

    /**
     * Holder type, individual and organisation are each set; whichever source branch is null stays
     * null in the target.
     */
    public AccountHolderType convert(ch.section11.tr.crs.AccountHolderType aH) {
        if (Objects.nonNull(aH)) {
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
     * mapping of organisationPartyType referenced in AccountHolder.
     */
    public OrganisationPartyType convert(ch.section11.tr.crs.OrganisationPartyType org) {
        // Maps the same four lists as the correctable organisation mapper below, but this type
        // carries no DocSpec.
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
        }
        return null;
    }

    /**
     * Null list gives null; null elements map to null entries in the same position.
     */
    public List<NameOrganisationType> convertOrgNameList(List<ch.section11.tr.crs.NameOrganisationType> nameList) {
        if (Objects.nonNull(nameList)) {
            ArrayList<NameOrganisationType> retVal = new ArrayList<NameOrganisationType>();
            for (ch.section11.tr.crs.NameOrganisationType nO : nameList) {
                retVal.add(convert(nO));
            }
            return retVal;
        }
        return null;
    }

    /**
     * The name type goes through the name-type enum mapper; the value string is kept.
     */
    public NameOrganisationType convert(ch.section11.tr.crs.NameOrganisationType nO) {
        if (Objects.nonNull(nO)) {
            ObjectFactory oFac = new ObjectFactory();
            NameOrganisationType retVal = oFac.createNameOrganisationType();
            retVal.setNameType(convert(nO.getNameType()));
            retVal.setValue(nO.getValue());
            return retVal;
        }
        return null;
    }

    /**
     * Same null handling as convertOrgNameList, one entry per identification number.
     */
    public List<OrganisationINType> convertINList(List<ch.section11.tr.crs.OrganisationINType> inList) {
        if (Objects.nonNull(inList)) {
            ArrayList<OrganisationINType> retVal = new ArrayList<OrganisationINType>();
            for (ch.section11.tr.crs.OrganisationINType nO : inList) {
                retVal.add(convert(nO));
            }
            return retVal;
        }
        return null;
    }

    /**
     * INType is passed through unconverted, while issuedBy goes through the country-code mapper.
     */
    public OrganisationINType convert(ch.section11.tr.crs.OrganisationINType nO) {
        if (Objects.nonNull(nO)) {
            ObjectFactory oFac = new ObjectFactory();
            OrganisationINType retVal = oFac.createOrganisationINType();
            retVal.setINType(nO.getINType());
            retVal.setIssuedBy(convert(nO.getIssuedBy()));
            retVal.setValue(nO.getValue());
            return retVal;
        }
        return null;
    }

    /**
     * Value-string round trip for the account holder type.
     */
    public CrsAcctHolderTypeEnumType convert(ch.section11.tr.crs.CrsAcctHolderTypeEnumType acctHolderType) {
        if (Objects.nonNull(acctHolderType)) {
            return CrsAcctHolderTypeEnumType.fromValue(acctHolderType.value());
        }
        return null;
    }

    /**
     * The currency code goes through the enum mapper; the amount value is copied unchanged.
     */
    public MonAmntType convert(ch.section11.tr.crs.MonAmntType aB) {
        if (Objects.nonNull(aB)) {
            ObjectFactory oFac = new ObjectFactory();
            MonAmntType retVal = oFac.createMonAmntType();
            retVal.setCurrCode(convert(aB.getCurrCode()));
            retVal.setValue(aB.getValue());
            return retVal;
        }
        return null;
    }

    /**
     * Value-string round trip for currency codes.
     */
    public CurrCodeType convert(ch.section11.tr.crs.CurrCodeType currCode) {
        if (Objects.nonNull(currCode)) {
            return CurrCodeType.fromValue(currCode.value());
        }
        return null;
    }

    /**
     * The correctable form adds a DocSpec to the organisation fields; each list is appended only
     * when its source list is non-null, since the list helpers return null for null.
     */
    public CorrectableOrganisationPartyType convert(ch.section11.tr.crs.CorrectableOrganisationPartyType r) {
        if (Objects.nonNull(r)) {
            ObjectFactory oFac = new ObjectFactory();
            CorrectableOrganisationPartyType retVal = oFac.createCorrectableOrganisationPartyType();
            retVal.setDocSpec(convert(r.getDocSpec()));
            if (Objects.nonNull(r.getAddress())) {
                retVal.getAddress().addAll(convertAddrList(r.getAddress()));
            }
            if (Objects.nonNull(r.getIN())) {
                retVal.getIN().addAll(convertINList(r.getIN()));
            }
            if (Objects.nonNull(r.getName())) {
                retVal.getName().addAll(convertOrgNameList(r.getName()));
            }
            if (Objects.nonNull(r.getResCountryCode())) {
                retVal.getResCountryCode().addAll(convertCountryCdList(r.getResCountryCode()));
            }
            return retVal;
        }
        return null;
    }

    /**
     * Shared by person and organisation mappers for nationality and residence countries; null in
     * gives null, null codes stay in place.
     */
    public List<CountryCodeType> convertCountryCdList(List<ch.section11.tr.crs.CountryCodeType> resCountryCode) {
        if (Objects.nonNull(resCountryCode)) {
            ArrayList<CountryCodeType> retVal = new ArrayList<>();
            for (ch.section11.tr.crs.CountryCodeType countryCodeType : resCountryCode) {
                retVal.add(convert(countryCodeType));
            }
            return retVal;
        }
        return null;
    }

    /**
     * The three reference ids are copied as they are; only the document type indicator is mapped
     * through its enum.
     */
    public DocSpecType convert(ch.section11.tr.crs.DocSpecType d) {
        if (Objects.nonNull(d)) {
            ObjectFactory oFac = new ObjectFactory();
            DocSpecType retVal = oFac.createDocSpecType();
            retVal.setCorrDocRefId(d.getCorrDocRefId());
            retVal.setCorrMessageRefId(d.getCorrMessageRefId());
            retVal.setDocRefId(d.getDocRefId());
            retVal.setDocTypeIndic(convert(d.getDocTypeIndic()));
            return retVal;
        }
        return null;
    }

    public OECDDocTypeIndicEnumType convert(ch.section11.tr.crs.OECDDocTypeIndicEnumType c) {
        if (Objects.nonNull(c)) {
            return OECDDocTypeIndicEnumType.fromValue(c.value());
        }
        return null;
    }

    /**
     * Receiving and transmitting countries and both message enums are mapped; contact, ids,
     * period, timestamp and warning are passed through, so those types are common to both models.
     */
    public MessageSpecType convert(ch.section11.tr.crs.MessageSpecType m) {
        if (Objects.nonNull(m)) {
            ObjectFactory oFac = new ObjectFactory();
            MessageSpecType retVal = oFac.createMessageSpecType();
            retVal.setContact(m.getContact());
            retVal.setMessageRefId(m.getMessageRefId());
            retVal.setMessageType(convert(m.getMessageType()));
            retVal.setMessageTypeIndic(convert(m.getMessageTypeIndic()));
            retVal.setReceivingCountry(convert(m.getReceivingCountry()));
            retVal.setReportingPeriod(m.getReportingPeriod());
            retVal.setSendingCompanyIN(m.getSendingCompanyIN());
            retVal.setTimestamp(m.getTimestamp());
            retVal.setTransmittingCountry(convert(m.getTransmittingCountry()));
            retVal.setWarning(m.getWarning());
            return retVal;
        }
        return null;
    }

    /**
     * Value-string round trip, reused for every country code in the tree: addresses, TINs,
     * identification numbers, birth info and message spec.
     */
    public CountryCodeType convert(ch.section11.tr.crs.CountryCodeType c) {
        if (Objects.nonNull(c)) {
            return CountryCodeType.fromValue(c.value());
        }
        return null;
    }

    /**
     * Value-string round trip for the message type indicator.
     */
    public CrsMessageTypeIndicEnumType convert(ch.section11.tr.crs.CrsMessageTypeIndicEnumType m) {
        if (Objects.nonNull(m)) {
            return CrsMessageTypeIndicEnumType.fromValue(m.value());
        }
        return null;
    }

    /**
     * Value-string round trip for the message type.
     */
    public MessageTypeEnumType convert(ch.section11.tr.crs.MessageTypeEnumType m) {
        if (Objects.nonNull(m)) {
            return MessageTypeEnumType.fromValue(m.value());
        }
        return null;
    }

}
