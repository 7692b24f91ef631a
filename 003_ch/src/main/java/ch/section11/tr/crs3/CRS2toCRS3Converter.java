package ch.section11.tr.crs3;

import ch.section11.tr.model.EnumCodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide a way to generate a v3 payload from a version 2 object tree. Fields missing in version 2 are
 * prefilled afterwards.
 */
public class CRS2toCRS3Converter {

    private static final Logger logger = LoggerFactory.getLogger(CRS2toCRS3Converter.class);

    /**
     * The result the prefilling process yielded, stored for later use
     */
    private NotReportedCodes.Result prefill = NotReportedCodes.Result.NONE;

    /**
     * Returns the summary result of the last prefilling operation
     *
     * @return Summary result of last prefill operation
     */
    public NotReportedCodes.Result getPrefill() {
        // Stays NONE until convert(crsoecd2, messages) runs. convertWithoutPrefill never updates
        // it, and each convert call overwrites the previous result.
        return prefill;
    }

    /**
     * Convert a V2 payload to V3 and prefill it, without collecting messages
     *
     * @param crsoecd2 Payload of version 2 to be converted
     * @return New object tree of matching version 3 payload
     */
    public CRSOECD convert(ch.section11.tr.crs2.CRSOECD crsoecd2) {
        return convert(crsoecd2, null);
    }

    /**
     * Convert a V2 payload to V3 and populate the prefill result by ourselves.
     *
     * @param crsoecd2 Payload of version 2 to be converted
     * @param messages List of messages, may be null
     * @return New object tree of matching version 3 payload
     */
    public CRSOECD convert(ch.section11.tr.crs2.CRSOECD crsoecd2, List<String> messages) {
        // Prefill must run on the finished version 3 tree, because the fields it fills do not
        // exist in version 2. The note is then added from that result.
        CRSOECD payload = convertWithoutPrefill(crsoecd2);
        // The result is kept on the instance, so one converter shared across concurrent
        // conversions would report whichever prefill finished last.
        prefill = NotReportedCodes.prefill(payload);
        NotReportedCodes.addNote(prefill, messages);
        return payload;
    }

    /**
     * Do conversion, skip prefill (which needs to happen at a later point)
     *
     * @param crsoecd2 PayLoad of version 2 to be converted
     * @return New object tree of matching version 3
     */
    public CRSOECD convertWithoutPrefill(ch.section11.tr.crs2.CRSOECD crsoecd2) {

        ObjectFactory crs3ObjectFactory = new ObjectFactory();

        // Generate an empty object tree
        CRSOECD payload = crs3ObjectFactory.createCRSOECD();
        // The version is set before the null check, so a null input still yields a document
        // stamped "3.0" with no MessageSpec and no bodies.
        payload.setVersion("3.0");

        if (crsoecd2 != null) {
            payload.setMessageSpec(convertMsgSpec(crsoecd2.getMessageSpec(), crs3ObjectFactory));
            payload.getCrsBody().addAll(convertCRSBodyList(crsoecd2.getCrsBody(), crs3ObjectFactory));
        } else {
            logger.error("Passed CRSOECD 2 object is null, returning empty document");
        }

        return payload;
    }

    /**
     * Convert the whole list of CrsBody
     *
     * @param crsBodyList A list of CrsBody, may be NULL
     * @param factory     A Version three ObjectFactory for class instantiation
     * @return The new list of CrsBody objects of version 3
     */
    private List<CrsBodyType> convertCRSBodyList(List<ch.section11.tr.crs2.CrsBodyType> crsBodyList,
                                                 ObjectFactory factory) {
        // A null input list gives an empty list rather than null.
        List<CrsBodyType> crsBodyTypeList = new ArrayList<>();

        if (crsBodyList != null) {
            crsBodyList.forEach(crsBodyType -> crsBodyTypeList.add(convertCRSBody(crsBodyType, factory)));
        }
        return crsBodyTypeList.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Converts a single CrsBody object
     *
     * @param crsBodyType A CrsBody, may not be NULL
     * @param factory     A Version three ObjectFactory
     * @return A CrsBodyType of version 3
     */
    private CrsBodyType convertCRSBody(ch.section11.tr.crs2.CrsBodyType crsBodyType,
                                       ObjectFactory factory) {

        CrsBodyType crsBodyType3 = factory.createCrsBodyType();
        // The same converter also handles Sponsor and Intermediary in each reporting group. Each
        // of the three may be null.
        crsBodyType3.setReportingFI(convertReportingFI(crsBodyType.getReportingFI(), factory));
        crsBodyType3.getReportingGroup().addAll(convertReprtingGrpList(crsBodyType.getReportingGroup(),
                factory));
        return crsBodyType3;
    }

    /**
     * Convert the whole List of reportingGroup for the crsBody
     *
     * @param reportingGroupList A list of reportingGroups, may be NULL
     * @param factory            A Version three ObjectFactory
     * @return list of reportingGroup related to crsBody converted into version three types
     */
    private List<CrsBodyType.ReportingGroup> convertReprtingGrpList(
            List<ch.section11.tr.crs2.CrsBodyType.ReportingGroup> reportingGroupList,
            ObjectFactory factory) {
        List<CrsBodyType.ReportingGroup> grpList = new ArrayList<>();

        if (reportingGroupList != null) {
            reportingGroupList.forEach(reportingGroup -> grpList.add(convertReportingGroup(reportingGroup,
                    factory)));
        }
        // convertReportingGroup returns null for null groups. Those are dropped here, so the
        // output can be shorter than the input.
        return grpList.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Convert just one reporting group
     *
     * @param reportingGroup A reporting group, may be NULL
     * @param factory        A Version three ObjectFactory
     * @return A converted reporting with pool and account report as well as FI parties
     */
    private CrsBodyType.ReportingGroup convertReportingGroup(
            ch.section11.tr.crs2.CrsBodyType.ReportingGroup reportingGroup, ObjectFactory factory) {

        if (reportingGroup != null) {
            CrsBodyType.ReportingGroup reportingGroup3 = factory.createCrsBodyTypeReportingGroup();
            reportingGroup3.setSponsor(convertReportingFI(reportingGroup.getSponsor(), factory));
            reportingGroup3.setIntermediary(convertReportingFI(reportingGroup.getIntermediary(), factory));
            // Null pool reports are skipped, because convertPoolReport dereferences its argument.
            reportingGroup.getPoolReport().stream()
                    .filter(Objects::nonNull)
                    .forEach(poolReport -> reportingGroup3.getPoolReport().add(convertPoolReport(poolReport
                            , factory)));

            List<ch.section11.tr.crs2.CorrectableAccountReportType> accountReportList2 =
                    reportingGroup.getAccountReport();
            if (accountReportList2 != null) {
                accountReportList2.stream()
                        .filter(Objects::nonNull)
                        .forEach(correctableAccountReportType -> reportingGroup3.getAccountReport().add(
                                convertAccountReport(correctableAccountReportType, factory)
                        ));
            }
            return reportingGroup3;
        }
        //Stream would throw NPE if reportingGroup would be NULL
        return null;
    }

    /**
     * Convert a CRS2 pool_report object tree
     *
     * @param in A CRS2 pool_report object tree, may not be NULL
     * @param factory        A Version three ObjectFactory
     * @return A version three pool_report object tree
     */
    protected CorrectablePoolReportType convertPoolReport(
            ch.section11.tr.crs2.CorrectablePoolReportType in, ObjectFactory factory) {

        // in must not be null, since it is dereferenced unconditionally.
        CorrectablePoolReportType out = factory.createCorrectablePoolReportType();

        // Convert elements
        if (in.getDocSpec() != null)
            out.setDocSpec(
                    (DocSpecType) new Converter<>().apply(in.getDocSpec(), factory.createDocSpecType()));

        // Copy values
        out.setAccountCount(in.getAccountCount());

        // Codes unknown in version 3 are left empty
        if (in.getAccountPoolReportType() != null)
            try {
                // Catching IllegalArgumentException keeps a single unmapped code from aborting the
                // whole payload. The field stays unset for prefill to fill.
                out.setAccountPoolReportType(FatcaAcctPoolReportTypeEnumType.fromValue(
                        in.getAccountPoolReportType().value()
                ));
            } catch (IllegalArgumentException ex) { //NOSONAR
                // Not handling this problem as required data will be added later on (prefill)
            }
        if (in.getPoolBalance() != null)
            out.setPoolBalance(
                    (MonAmntType) new Converter<>().apply(in.getPoolBalance(), factory.createMonAmntType()));

        return out;
    }

    /**
     * Convert a CRS2 accountReport object tree to CRS3. Deals with all underlying lists and combinations of elements
     * with their respective optional status.
     *
     * @param accRep2 A CRS2 AccountReport object tree, may be NULL
     * @param factory A Version three ObjectFactory
     * @return AccountReport tree converted into version 3
     */
    protected CorrectableAccountReportType convertAccountReport(
            ch.section11.tr.crs2.CorrectableAccountReportType accRep2, ObjectFactory factory) {

        if (accRep2 != null) {
            Converter<ch.section11.tr.crs2.CorrectableAccountReportType, CorrectableAccountReportType>
                    accRepConverter =
                    new Converter<>();
            CorrectableAccountReportType accRep3 = accRepConverter.apply(accRep2,
                    factory.createCorrectableAccountReportType());

            Converter<ch.section11.tr.crs2.DocSpecType, DocSpecType> docSpecTypeConverter =
                    new Converter<>();
            accRep3.setDocSpec(docSpecTypeConverter.apply(accRep2.getDocSpec(), factory.createDocSpecType()));

            Converter<ch.section11.tr.crs2.FIAccountNumberType, FIAccountNumberType> accountNumberTypeConverter =
                    new Converter<>();
            accRep3.setAccountNumber(
                    accountNumberTypeConverter.apply(accRep2.getAccountNumber(),
                    factory.createFIAccountNumberType()));


            Converter<ch.section11.tr.crs2.MonAmntType, MonAmntType> monAmountTypeConverter =
                    new Converter<>();
            accRep3.setAccountBalance(
                    monAmountTypeConverter.apply(accRep2.getAccountBalance(),
                            factory.createMonAmntType()));

            // Left unset when absent, so the optional element stays out of the version 3 output.
            if (accRep2.getAccountAverage() != null) {
                accRep3.setAccountAverage(
                        monAmountTypeConverter.apply(accRep2.getAccountAverage(), factory.createMonAmntType()));
            }

            //Payment list
            List<ch.section11.tr.crs2.PaymentType> paymentList2 = accRep2.getPayment();
            // Null payments are skipped. Each amount and type is rebuilt into version 3 types, and
            // the type is set only when present.
            accRep3.getPayment().addAll(paymentList2.stream()
                    .filter(Objects::nonNull)
                    .map(paymentType -> {
                        PaymentType pay3 = factory.createPaymentType();
                        pay3.setPaymentAmnt(monAmountTypeConverter.apply(
                                paymentType.getPaymentAmnt(), factory.createMonAmntType()));
                        if (paymentType.getType() != null) {
                            pay3.setType(CrsPaymentTypeEnumType.
                                    fromValue(paymentType.getType().value()));
                        }
                        return pay3;
                    })
                    .collect(Collectors.toList())

            );

            //Now we are ready to convert the account holder object
            ch.section11.tr.crs2.AccountHolderType acctHolder2 = accRep2.getAccountHolder();

            // A holder is always created, even when the version 2 holder is null. The version 3
            // report therefore never has a null account holder, only an empty one.
            AccountHolderType acctHolder3 = factory.createAccountHolderType();

            if (acctHolder2 != null && acctHolder2.getAcctHolderType() != null) {
                // fromValueOrNull is used here instead of fromValue, which throws on an unmatched
                // code.
                acctHolder3.setAcctHolderType(EnumCodes.fromValueOrNull(
                        CrsAcctHolderTypeEnumType.class,
                        acctHolder2.getAcctHolderType().value()
                ));
            }
            // Both parties are converted independently. Each ends up null when absent in version
            // 2.
            acctHolder3.setOrganisation(convertOrganisation(
                    acctHolder2 == null ? null : acctHolder2.getOrganisation(),
                    factory
            ));
            acctHolder3.setIndividual(convertIndividual(
                    acctHolder2 == null ? null : acctHolder2.getIndividual(),
                    factory
            ));

            accRep3.setAccountHolder(acctHolder3);

            // Null controlling persons are filtered out before convertCP is called.
            accRep3.getControllingPerson().addAll(
                    (Collection) accRep2.getControllingPerson().stream()
                            .filter(Objects::nonNull)
                            .map(controllingPersonType -> convertCP(controllingPersonType, factory))
                            .collect(Collectors.toList())
            );

            return accRep3;
        }
        return null;
    }

    /*
     * Convert a CRS2 controlling person object to CRS3 version.
     *
     * @param cp2 A controlling person of type CRS2
     * @param factory A Version three ObjectFactory
     * @return A version 3 controlling person object
     */
    protected ControllingPersonType convertCP(
            ch.section11.tr.crs2.ControllingPersonType cp2, ObjectFactory factory) {

        if (cp2 != null) {
            Converter<ch.section11.tr.crs2.ControllingPersonType, ControllingPersonType> partyTypeConverter =
                    new Converter<>();
            ControllingPersonType party3 = partyTypeConverter.apply(cp2,
                    factory.createControllingPersonType());

            if (cp2.getCtrlgPersonType() != null) {
                // Version 2 holds a single controlling person type; in version 3 it becomes the
                // first entry of a list.
                party3.getCtrlgPersonType().add(EnumCodes.fromValueOrNull(
                        CrsCtrlgPersonTypeEnumType.class,
                        cp2.getCtrlgPersonType().value()
                ));
            }

            party3.setIndividual(convertIndividual(cp2.getIndividual(), factory));

            return party3;
        }
        return null;
    }

    /**
     * Convert a CRS2 personPartyType to CRS3
     *
     * @param party2  A person party object tree, may be NULL
     * @param factory A Version three ObjectFactory
     * @return A personPartyType of version 3
     */
    protected PersonPartyType convertIndividual(ch.section11.tr.crs2.PersonPartyType party2,
                                                ObjectFactory factory) {

        if (party2 != null) {
            Converter<ch.section11.tr.crs2.PersonPartyType, PersonPartyType> partyTypeConverter =
                    new Converter<>();
            PersonPartyType party3 = partyTypeConverter.apply(party2, factory.createPersonPartyType());

            List<ch.section11.tr.crs2.AddressType> address2 = party2.getAddress();
            // convertAddressList drops null addresses and rebuilds each address content element.
            party3.getAddress().addAll(convertAddressList(address2, factory));

            Converter<ch.section11.tr.crs2.TINType, TINType> inConverter =
                    new Converter<>();
            List<ch.section11.tr.crs2.TINType> inList2 = party2.getTIN();
            inList2.stream()
                    .forEach(tin2 -> party3.getTIN().add(
                            inConverter.apply(tin2, factory.createTINType())
                    ));

            List<ch.section11.tr.crs2.NamePersonType> nameList2 = party2.getName();
            nameList2.stream()
                    .forEach(name2 -> party3.getName().add(convertNamePersonType(name2, factory)));

            if (party2.getBirthInfo() != null) {
                Converter<ch.section11.tr.crs2.PersonPartyType.BirthInfo, PersonPartyType.BirthInfo>
                        birthTypeConverter = new Converter<>();
                PersonPartyType.BirthInfo b3 = birthTypeConverter.apply(party2.getBirthInfo(),
                        factory.createPersonPartyTypeBirthInfo());

                // Country info is converted only when the source has it and the birth info
                // conversion produced an object to attach it to.
                if (party2.getBirthInfo().getCountryInfo() != null && b3 != null) {
                    Converter<ch.section11.tr.crs2.PersonPartyType.BirthInfo.CountryInfo,
                            PersonPartyType.BirthInfo.CountryInfo> birthCTypeConverter = new Converter<>();
                    b3.setCountryInfo(birthCTypeConverter
                            .apply(party2.getBirthInfo().getCountryInfo(),
                            factory.createPersonPartyTypeBirthInfoCountryInfo()));
                }
                party3.setBirthInfo(b3);
            }

            return party3;
        }
        return null;
    }

    /**
     * Converts a name person type to CRS3, takes care of the list and other subtypes.
     *
     * @param name2   A CRS2 name person type, may be NULL
     * @param factory A Version three ObjectFactory
     * @return A namePersonType of version 3
     */
    protected NamePersonType convertNamePersonType(ch.section11.tr.crs2.NamePersonType name2,
                                                   ObjectFactory factory) {

        if (name2 != null) {
            Converter<ch.section11.tr.crs2.NamePersonType, NamePersonType> nameConverter =
                    new Converter<>();
            NamePersonType name3 = nameConverter.apply(name2, factory.createNamePersonType());

            // Each name part is rebuilt as its version 3 nested type, carrying both value and
            // xnlNameType.
            if (name2.getFirstName() != null) {
                NamePersonType.FirstName fN = factory.createNamePersonTypeFirstName();
                fN.setValue(name2.getFirstName().getValue());
                fN.setXnlNameType(name2.getFirstName().getXnlNameType());
                name3.setFirstName(fN);
            }

            if (name2.getLastName() != null) {
                NamePersonType.LastName lN = factory.createNamePersonTypeLastName();
                lN.setValue(name2.getLastName().getValue());
                lN.setXnlNameType(name2.getLastName().getXnlNameType());
                name3.setLastName(lN);
            }

            if (name2.getMiddleName() != null) {
                // Null middle names are skipped. Order is kept.
                name3.getMiddleName().addAll(
                        name2.getMiddleName().stream()
                                .filter(Objects::nonNull)
                                .map(middleName -> {
                                    NamePersonType.MiddleName m3 = factory.createNamePersonTypeMiddleName();
                                    m3.setValue(middleName.getValue());
                                    m3.setXnlNameType(middleName.getXnlNameType());
                                    return m3;
                                })
                                .collect(Collectors.toList())
                );
            }

            if (name2.getNamePrefix() != null) {
                NamePersonType.NamePrefix pN = factory.createNamePersonTypeNamePrefix();
                pN.setValue(name2.getNamePrefix().getValue());
                pN.setXnlNameType(name2.getNamePrefix().getXnlNameType());
                name3.setNamePrefix(pN);
            }

            if (name2.getNameType() != null) {
                // Unlike the account holder type, the name type goes through fromValue directly.
                name3.setNameType(OECDNameTypeEnumType.fromValue(name2.getNameType().value()));
            }

            return name3;
        }
        return null;
    }

    /**
     * Converts an organisation type of version 2 to version 3
     *
     * @param orga2   Version 2 version of an organisation type party, may be NULL
     * @param factory A Version three ObjectFactory
     * @return An organisation party tree of version 3
     */
    protected OrganisationPartyType convertOrganisation(ch.section11.tr.crs2.OrganisationPartyType orga2,
                                                        ObjectFactory factory) {

        if (orga2 != null) {
            Converter<ch.section11.tr.crs2.OrganisationPartyType, OrganisationPartyType> orgaPartyTypeConverter =
                    new Converter<>();
            OrganisationPartyType party3 = orgaPartyTypeConverter.apply(orga2,
                    factory.createOrganisationPartyType());

            Converter<ch.section11.tr.crs2.OrganisationINType, OrganisationINType> inConverter =
                    new Converter<>();
            List<ch.section11.tr.crs2.OrganisationINType> inList2 = orga2.getIN();
            // Each IN entry is converted one by one into the version 3 list, in source order.
            inList2.stream()
                    .forEach(tin2 -> party3.getIN().add(
                            inConverter.apply(tin2, factory.createOrganisationINType())
                    ));

            Converter<ch.section11.tr.crs2.NameOrganisationType, NameOrganisationType> nameConverter =
                    new Converter<>();
            List<ch.section11.tr.crs2.NameOrganisationType> nameList2 = orga2.getName();
            nameList2.stream()
                    .forEach(name2 -> party3.getName().add(
                            nameConverter.apply(name2, factory.createNameOrganisationType()))
                    );

            List<ch.section11.tr.crs2.AddressType> address2 = orga2.getAddress();
            party3.getAddress().addAll(convertAddressList(address2, factory));

            return party3;
        }

        return null;
    }

    /**
     * Convert a reporting FI into version 3
     *
     * @param repFI2  A reporting FI object tree of version 2, may be NULL
     * @param factory A Version three ObjectFactory
     * @return A CorrectableOrganisationPartyType object tree of version 3
     */
    protected CorrectableOrganisationPartyType convertReportingFI(
            ch.section11.tr.crs2.CorrectableOrganisationPartyType repFI2, ObjectFactory factory) {

        // Used for ReportingFI, Sponsor and Intermediary alike. A null input gives null, leaving
        // that element unset.
        if (repFI2 != null) {
            Converter<ch.section11.tr.crs2.CorrectableOrganisationPartyType,
                    CorrectableOrganisationPartyType> corrOrgConverter = new Converter<>();
            CorrectableOrganisationPartyType repFI3 =
                    corrOrgConverter.apply(repFI2, factory.createCorrectableOrganisationPartyType());

            //lists need to be explicitly processed
            Converter<ch.section11.tr.crs2.OrganisationINType, OrganisationINType> inConverter =
                    new Converter<>();
            List<ch.section11.tr.crs2.OrganisationINType> inList2 = repFI2.getIN();
            inList2.stream()
                    .forEach(tin2 -> repFI3.getIN().add(inConverter.apply(tin2,
                            factory.createOrganisationINType())));

            Converter<ch.section11.tr.crs2.NameOrganisationType, NameOrganisationType> nameConverter =
                    new Converter<>();
            List<ch.section11.tr.crs2.NameOrganisationType> nameList2 = repFI2.getName();
            nameList2.stream()
                    .forEach(name2 -> repFI3.getName().add(nameConverter.apply(name2,
                            factory.createNameOrganisationType())));

            Converter<ch.section11.tr.crs2.DocSpecType, DocSpecType>
                    docSpecTypeConverter = new Converter<>();
            repFI3.setDocSpec(
                    docSpecTypeConverter.apply(repFI2.getDocSpec(), factory.createDocSpecType()));

            // Addresses go through the same list conversion as parties, so null entries are
            // dropped.
            List<ch.section11.tr.crs2.AddressType> address2 = repFI2.getAddress();
            repFI3.getAddress().addAll(convertAddressList(address2, factory));

            return repFI3;
        }
        return null;
    }

    /**
     * Convert a complete address list, yes this is a little awkward because of wrapping the content in JAXBElements.
     * Check createAddressTypeCountryCode et.al.
     *
     * @param addressList2 An address list of version 2 objects to be converted into version 3
     * @param factory      A Version three ObjectFactory
     * @return A list with addresses of version 3 type
     */
    private List<AddressType> convertAddressList(List<ch.section11.tr.crs2.AddressType> addressList2,
                                                 ObjectFactory factory) {
        List<AddressType> address3List = new ArrayList<>();

        if (addressList2 != null) {
            addressList2.forEach(addressType -> address3List.add(convertAddress(addressType, factory)));
        }
        return address3List.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Convert a single address type
     *
     * @param addressType2 An address type of version 2 to be converted into version 3
     * @param factory      A Version three ObjectFactory
     * @return An addressType of version 3
     */
    private AddressType convertAddress(ch.section11.tr.crs2.AddressType addressType2, ObjectFactory factory) {

        // A null address yields null, which convertAddressList then filters out.
        if (addressType2 != null) {
            AddressType address3 = factory.createAddressType();

            if (addressType2.getLegalAddressType() != null) {
                address3.setLegalAddressType(OECDLegalAddressTypeEnumType
                        .fromValue(addressType2.getLegalAddressType().value()));
            }

            // Address content is a list of JAXBElements told apart by their element name. Each
            // element is re-created through the version 3 factory so it carries the version 3
            // name. Source order is preserved.
            for (JAXBElement<?> jaxbElement : addressType2.getContent()) {
                if (jaxbElement != null) {
                    // The local name decides the cast below. Elements with any other name are not
                    // copied.
                    if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                        address3.getContent().add(
                                factory.createAddressTypeCountryCode(
                                        convert((ch.section11.tr.crs2.CountryCodeType) jaxbElement.getValue())
                                )
                        );
                    } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                        address3.getContent().add(factory.createAddressTypeAddressFree(
                                (String) jaxbElement.getValue()
                        ));
                    } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                        address3.getContent().add(
                                factory.createAddressTypeAddressFix(convert(
                                        (ch.section11.tr.crs2.AddressFixType) jaxbElement.getValue(),
                                        factory))
                        );
                    }
                }
            }
            return address3;
        }

        return null;
    }

    /**
     * Converting a single fixed address
     *
     * @param value   An address fix object of version 2
     * @param factory A Version three ObjectFactory
     * @return An addressFixType element of version 3
     */
    private AddressFixType convert(ch.section11.tr.crs2.AddressFixType value, ObjectFactory factory) {
        Converter<ch.section11.tr.crs2.AddressFixType, AddressFixType> converter =
                new Converter<>();
        return converter.apply(value, factory.createAddressFixType());
    }

    /**
     * Convert a country code to version three
     *
     * @param value A country code of version 2, may be NULL
     * @return The country code of version three, or NULL
     */
    private CountryCodeType convert(ch.section11.tr.crs2.CountryCodeType value) {
        if (value != null) {
            // Maps by the code's string value, so a null value gives null instead of an exception.
            return CountryCodeType.fromValue(value.value());
        } else {
            return null;
        }
    }

    /**
     * Convert message specification from version two to three
     *
     * @param msgSpec2 The message specification of version 2
     * @param factory  A Version three ObjectFactory
     * @return The message specification of version three
     */
    protected MessageSpecType convertMsgSpec(ch.section11.tr.crs2.MessageSpecType msgSpec2,
                                             ObjectFactory factory) {
        Converter<ch.section11.tr.crs2.MessageSpecType, MessageSpecType> converter = new Converter<>();
        // The message specification is copied through the generic Converter into a fresh version 3
        // instance.
        return converter.apply(msgSpec2, factory.createMessageSpecType());
    }
}
