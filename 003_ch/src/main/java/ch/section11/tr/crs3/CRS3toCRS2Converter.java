/*
 * Builds a CRS 2.0 document from a CRS3 one by walking the tree from the top down. convert creates
 * the root and passes the message spec and each body to helpers, which descend through reporting
 * groups, pool and account reports, account holders, controlling persons, parties, names and
 * addresses. Most helpers hand the source and a fresh CRS2 object from the shared ObjectFactory to
 * ConverterFromCrs3.apply, then set or append the nested parts that need their own conversion.
 * Enum values cross between versions by their string value(). Null inputs give null or empty
 * results, and the list helpers drop null results.
 */
package ch.section11.tr.crs3;

import ch.section11.tr.crs2.ConverterFromCrs3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance state beyond the static logger; each convert call makes its own ObjectFactory
 * and passes it down to every helper.
 */
public class CRS3toCRS2Converter {

    private static final Logger logger = LoggerFactory.getLogger(CRS3toCRS2Converter.class);

    /**
     * Always returns a root object with version "2.0". When the input is null it logs an error,
     * and the root then has no message spec and no bodies.
     */
    public ch.section11.tr.crs2.CRSOECD convert(CRSOECD crsoecd3) {
        final ch.section11.tr.crs2.ObjectFactory crs2ObjectFactory = new ch.section11.tr.crs2.ObjectFactory();
        ch.section11.tr.crs2.CRSOECD payload = crs2ObjectFactory.createCRSOECD();
        payload.setVersion("2.0");
        if (crsoecd3 != null) {
            payload.setMessageSpec(convertMsgSpec(crsoecd3.getMessageSpec(), crs2ObjectFactory));
            payload.getCrsBody().addAll(convertCRSBodyList(crsoecd3.getCrsBody(), crs2ObjectFactory));
        } else {
            logger.error("Passed CRSOECD 3 object is null, returning empty document");
        }
        return payload;

    }

    /**
     * Converts each body in list order into a new list, which convert appends to the root's live
     * body list; a null input list gives an empty result, and null results are filtered out.
     */
    private List<ch.section11.tr.crs2.CrsBodyType> convertCRSBodyList(List<CrsBodyType> crsBodyList, ch.section11.tr.crs2.ObjectFactory factory) {
        List<ch.section11.tr.crs2.CrsBodyType> crsBodyTypeList = new ArrayList<>();
        if (crsBodyList != null) {
            crsBodyList.forEach((crsBodyType) -> {
                crsBodyTypeList.add(convertCRSBody(crsBodyType, factory));
            });
        }

        return crsBodyTypeList.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Creates a new CRS2 body, converts the reporting FI (a missing one stays null through
     * convertReportingFI) and appends the converted groups. The body itself is dereferenced
     * directly, so it must not be null.
     */
    private ch.section11.tr.crs2.CrsBodyType convertCRSBody(CrsBodyType crsBodyType, ch.section11.tr.crs2.ObjectFactory factory) {
        ch.section11.tr.crs2.CrsBodyType crsBodyType2 = factory.createCrsBodyType();
        crsBodyType2.setReportingFI(convertReportingFI(crsBodyType.getReportingFI(), factory));
        crsBodyType2.getReportingGroup().addAll(convertReprtingGrpList(crsBodyType.getReportingGroup(), factory));
        return crsBodyType2;
    }

    /**
     * Follows the same pattern as convertCRSBodyList: a null list gives an empty result, and the
     * nulls that convertReportingGroup returns for null groups are dropped here.
     */
    private List<ch.section11.tr.crs2.CrsBodyType.ReportingGroup> convertReprtingGrpList(List<CrsBodyType.ReportingGroup> reportingGroupList, ch.section11.tr.crs2.ObjectFactory factory) {
        List<ch.section11.tr.crs2.CrsBodyType.ReportingGroup> grpList = new ArrayList<>();
        if (reportingGroupList != null) {
            reportingGroupList.forEach((reportingGroup) -> {
                grpList.add(convertReportingGroup(reportingGroup, factory));
            });
        }

        return grpList.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Returns null for a null group. Sponsor and intermediary reuse convertReportingFI because
     * they have the same correctable organisation party type as the reporting FI.
     */
    private ch.section11.tr.crs2.CrsBodyType.ReportingGroup convertReportingGroup(CrsBodyType.ReportingGroup reportingGroup, ch.section11.tr.crs2.ObjectFactory factory) {
        if (reportingGroup != null) {
            ch.section11.tr.crs2.CrsBodyType.ReportingGroup reportingGroup2 = factory.createCrsBodyTypeReportingGroup();
            reportingGroup2.setSponsor(convertReportingFI(reportingGroup.getSponsor(), factory));
            reportingGroup2.setIntermediary(convertReportingFI(reportingGroup.getIntermediary(), factory));
            // Null pool reports are skipped before convertPoolReport, which reads its input
            // without a null check. Each converted report is added to the new group's live list.
            reportingGroup.getPoolReport()
                    .stream()
                    .filter(Objects::nonNull)
                    .forEach((poolReport)
                            -> {
                        reportingGroup2.getPoolReport()
                                .add(convertPoolReport(poolReport, factory));
                    });
            // The account report list is null-checked before streaming; its null entries are also
            // skipped.
            List<CorrectableAccountReportType> accountReportList3 = reportingGroup.getAccountReport();
            if (accountReportList3 != null) {
                accountReportList3
                        .stream()
                        .filter(Objects::nonNull)
                        .forEach((correctableAccountReportType)
                                -> {
                            reportingGroup2.getAccountReport()
                                    .add(convertAccountReport(correctableAccountReportType, factory));
                        });
            }
            return reportingGroup2;
        }
        return null;
    }

    /**
     * Builds the pool report field by field, without a call to ConverterFromCrs3 for the whole
     * object. Doc spec and pool balance are set only when present, the account count is taken as
     * is, and the report type is matched by its string value. The input must not be null.
     */
    protected ch.section11.tr.crs2.CorrectablePoolReportType convertPoolReport(CorrectablePoolReportType in, ch.section11.tr.crs2.ObjectFactory factory) {
        final ch.section11.tr.crs2.CorrectablePoolReportType out = factory.createCorrectablePoolReportType();
        if (in.getDocSpec() != null) {
            out.setDocSpec(new ConverterFromCrs3<DocSpecType, ch.section11.tr.crs2.DocSpecType>().apply(in.getDocSpec(), factory.createDocSpecType()));
        }
        out.setAccountCount(in.getAccountCount());
        if (in.getAccountPoolReportType() != null) {
            // If the CRS3 value has no CRS2 constant, the JAXB fromValue throws
            // IllegalArgumentException. It is caught so that the output only lacks this type while
            // the rest of the pool report still converts.
            try {
                out.setAccountPoolReportType(ch.section11.tr.crs2.FatcaAcctPoolReportTypeEnumType.fromValue(in.getAccountPoolReportType().value()));
            } catch (IllegalArgumentException e) {
                // bad luck - do nothing otherwise
            }
        }
        if (in.getPoolBalance() != null) {
            out.setPoolBalance(new ConverterFromCrs3<MonAmntType, ch.section11.tr.crs2.MonAmntType>().apply(in.getPoolBalance(), factory.createMonAmntType()));
        }
        return out;
    }

    /**
     * Returns null for a null report. ConverterFromCrs3.apply first fills a fresh CRS2 report. The
     * doc spec, account number, balance, optional average, payments, account holder and
     * controlling persons are then converted explicitly and set on it or appended to it.
     */
    protected ch.section11.tr.crs2.CorrectableAccountReportType convertAccountReport(CorrectableAccountReportType accRep3, ch.section11.tr.crs2.ObjectFactory factory) {
        if (accRep3 != null) {
            ConverterFromCrs3<CorrectableAccountReportType, ch.section11.tr.crs2.CorrectableAccountReportType> accRepConverter = new ConverterFromCrs3<>();
            final ch.section11.tr.crs2.CorrectableAccountReportType accRep2 = accRepConverter.apply(accRep3, factory.createCorrectableAccountReportType());
            ConverterFromCrs3<DocSpecType, ch.section11.tr.crs2.DocSpecType> docSpecTypeConverter = new ConverterFromCrs3<>();
            accRep2.setDocSpec(docSpecTypeConverter.apply(accRep3.getDocSpec(), factory.createDocSpecType()));
            ConverterFromCrs3<FIAccountNumberType, ch.section11.tr.crs2.FIAccountNumberType> accountNumberTypeConverter = new ConverterFromCrs3<>();
            accRep2.setAccountNumber(accountNumberTypeConverter.apply(accRep3.getAccountNumber(), factory.createFIAccountNumberType()));
            // This single money-amount converter instance serves the balance, the optional average
            // and every payment amount below.
            ConverterFromCrs3<MonAmntType, ch.section11.tr.crs2.MonAmntType> monAmountTypeConverter = new ConverterFromCrs3<>();
            accRep2.setAccountBalance(monAmountTypeConverter.apply(accRep3.getAccountBalance(), factory.createMonAmntType()));
            // The average is set only when present. Doc spec, account number and balance are
            // passed to their converters unconditionally.
            if (accRep3.getAccountAverage() != null) {
                accRep2.setAccountAverage(monAmountTypeConverter.apply(accRep3.getAccountAverage(), factory.createMonAmntType()));
            }

            List<PaymentType> paymentList3 = accRep3.getPayment();
            // Each non-null payment becomes a new CRS2 payment with its amount converted and its
            // type matched by string value. Here an exception from fromValue is not caught, unlike
            // in convertPoolReport.
            accRep2.getPayment().addAll(paymentList3
                    .stream()
                    .filter(Objects::nonNull)
                    .map((PaymentType paymentType) -> {
                        final ch.section11.tr.crs2.PaymentType pay2 = factory.createPaymentType();
                        pay2.setPaymentAmnt(monAmountTypeConverter.apply(paymentType.getPaymentAmnt(), factory.createMonAmntType()));
                        if (paymentType.getType() != null) {
                            pay2
                                    .setType(ch.section11.tr.crs2.CrsPaymentTypeEnumType.fromValue(paymentType.getType().value()));
                        }
                        return pay2;
                    })
                    .collect(Collectors.toList()));

            AccountHolderType acctHolder3 = accRep3.getAccountHolder();
            // An account holder is always created and set, even when the CRS3 report has none. In
            // that case its type stays unset, and organisation and individual are null because
            // both helpers return null for null input.
            final ch.section11.tr.crs2.AccountHolderType acctHolder2 = factory.createAccountHolderType();

            if (acctHolder3 != null && acctHolder3.getAcctHolderType() != null) {
                acctHolder2
                        .setAcctHolderType(ch.section11.tr.crs2.CrsAcctHolderTypeEnumType.fromValue(acctHolder3.getAcctHolderType().value()));
            }

            acctHolder2.setOrganisation(convertOrganisation(acctHolder3 == null ? null : acctHolder3.getOrganisation(), factory));
            acctHolder2.setIndividual(convertIndividual(acctHolder3 == null ? null : acctHolder3.getIndividual(), factory));

            accRep2.setAccountHolder(acctHolder2);

            // Null controlling persons are skipped, and the rest go through convertCP. The mapped
            // list is added through a raw Collection cast, so its element type is not checked at
            // compile time.
            accRep2
                    .getControllingPerson()
                    .addAll((Collection) accRep3
                            .getControllingPerson()
                            .stream()
                            .filter(Objects::nonNull)
                            .map((ControllingPersonType controllingPersonType)
                                    -> convertCP(controllingPersonType, factory))
                            .collect(Collectors.toList()));
            return accRep2;
        }
        return null;
    }

    /**
     * Returns null for null input. After the apply call, the controlling person type is set
     * through ConverterFromCrs3.downCtrlgPersonType and the individual through convertIndividual.
     */
    protected ch.section11.tr.crs2.ControllingPersonType convertCP(ControllingPersonType cp3, ch.section11.tr.crs2.ObjectFactory factory) {
        if (cp3 != null) {
            ConverterFromCrs3<ControllingPersonType, ch.section11.tr.crs2.ControllingPersonType> partyTypeConverter = new ConverterFromCrs3<>();
            final ch.section11.tr.crs2.ControllingPersonType party2 = partyTypeConverter.apply(cp3, factory.createControllingPersonType());
            party2.setCtrlgPersonType(ConverterFromCrs3.downCtrlgPersonType(cp3.getCtrlgPersonType()));

            party2.setIndividual(convertIndividual(cp3.getIndividual(), factory));
            return party2;
        }
        return null;
    }

    /**
     * Returns null for null input. Starts from ConverterFromCrs3.apply, then appends converted
     * addresses, TINs and names to the new party's lists and sets birth info. The input's TIN and
     * name lists are streamed directly, so they must not be null.
     */
    protected ch.section11.tr.crs2.PersonPartyType convertIndividual(PersonPartyType party3, ch.section11.tr.crs2.ObjectFactory factory) {
        if (party3 != null) {
            ConverterFromCrs3<PersonPartyType, ch.section11.tr.crs2.PersonPartyType> partyTypeConverter = new ConverterFromCrs3<>();
            final ch.section11.tr.crs2.PersonPartyType party2 = partyTypeConverter.apply(party3, factory.createPersonPartyType());
            //ConvertAddressAndFreeText
            List<AddressType> address3 = party3.getAddress();
            party2.getAddress().addAll(convertAddressList(address3, factory));

            //TINTypeConversion
            ConverterFromCrs3<TINType, ch.section11.tr.crs2.TINType> inConverter = new ConverterFromCrs3<>();
            List<TINType> inList3 = party3.getTIN();
            // Every TIN entry, including any null one, is passed to the converter with a fresh
            // CRS2 TINType as the target.
            inList3.stream().forEach((tin3) -> {
                party2.getTIN().add(inConverter.apply(tin3, factory.createTINType()));
            });

            //** Name conversion
            List<NamePersonType> nameList3 = party3.getName();
            // Names go through convertNamePersonType, which rebuilds the first, last and middle
            // names and the prefix as CRS2 inner types.
            nameList3.stream().forEach((name3) -> {
                party2.getName().add(convertNamePersonType(name3, factory));
            });

            //BirthInfo conversion
            if (party3.getBirthInfo() != null) {
                // Birth info is converted with ConverterFromCrs3. Its country info is converted
                // separately only when the source has country info and the converted birth info is
                // non-null.
                ConverterFromCrs3<PersonPartyType.BirthInfo, ch.section11.tr.crs2.PersonPartyType.BirthInfo> birthTypeConverter = new ConverterFromCrs3<>();
                ch.section11.tr.crs2.PersonPartyType.BirthInfo b2 = birthTypeConverter.apply(party3.getBirthInfo(), factory.createPersonPartyTypeBirthInfo());
                if (party3.getBirthInfo().getCountryInfo() != null && b2 != null) {
                    ConverterFromCrs3<PersonPartyType.BirthInfo.CountryInfo, ch.section11.tr.crs2.PersonPartyType.BirthInfo.CountryInfo> birthCTypeConverter = new ConverterFromCrs3<>();
                    b2.setCountryInfo(birthCTypeConverter.apply(party3.getBirthInfo().getCountryInfo(), factory.createPersonPartyTypeBirthInfoCountryInfo()));
                }
                party2.setBirthInfo(b2);

            }
            return party2;
        }
        return null;
    }

    /**
     * Returns null for null input. After the apply call, each name part is rebuilt as a new CRS2
     * inner object carrying the same value and xnlNameType, and the name type is matched by its
     * string value.
     */
    protected ch.section11.tr.crs2.NamePersonType convertNamePersonType(final NamePersonType name3, ch.section11.tr.crs2.ObjectFactory factory) {
        if (name3 != null) {
            final ConverterFromCrs3<NamePersonType, ch.section11.tr.crs2.NamePersonType> nameConverter = new ConverterFromCrs3<>();
            final ch.section11.tr.crs2.NamePersonType name2 = nameConverter.apply(name3, factory.createNamePersonType());

            if (name3.getFirstName() != null) {
                ch.section11.tr.crs2.NamePersonType.FirstName fN = factory.createNamePersonTypeFirstName();
                fN.setValue(name3.getFirstName().getValue());
                fN.setXnlNameType(name3.getFirstName().getXnlNameType());
                name2.setFirstName(fN);
            }
            if (name3.getLastName() != null) {
                ch.section11.tr.crs2.NamePersonType.LastName lN = factory.createNamePersonTypeLastName();
                lN.setValue(name3.getLastName().getValue());
                lN.setXnlNameType(name3.getLastName().getXnlNameType());
                name2.setLastName(lN);
            }
            if (name3.getMiddleName() != null) {
                // Middle names are appended through a raw Collection cast. Null entries are
                // skipped, and each remaining one becomes a new CRS2 MiddleName.
                name2
                        .getMiddleName()
                        .addAll((Collection) name3
                                .getMiddleName()
                                .stream()
                                .filter(Objects::nonNull)
                                .map((middleName) -> {
                                    ch.section11.tr.crs2.NamePersonType.MiddleName m2 = factory.createNamePersonTypeMiddleName();
                                    m2.setValue(middleName.getValue());
                                    m2.setXnlNameType(middleName.getXnlNameType());
                                    return m2;
                                })
                                .collect(Collectors.toList()));
            }
            if (name3.getNamePrefix() != null) {
                ch.section11.tr.crs2.NamePersonType.NamePrefix pN = factory.createNamePersonTypeNamePrefix();
                pN.setValue(name3.getNamePrefix().getValue());
                pN.setXnlNameType(name3.getNamePrefix().getXnlNameType());
                name2.setNamePrefix(pN);
            }

            // A name type with no CRS2 constant makes fromValue throw here, and the exception is
            // not caught.
            if (name3.getNameType() != null) {
                name2.setNameType(ch.section11.tr.crs2.OECDNameTypeEnumType.fromValue(name3.getNameType().value()));
            }
            return name2;
        }
        return null;
    }

    /**
     * Returns null for null input. After the apply call, identification numbers, names and
     * addresses are converted one element at a time and appended. The input's IN and name lists
     * are streamed directly, so they must not be null.
     */
    protected ch.section11.tr.crs2.OrganisationPartyType convertOrganisation(OrganisationPartyType orga3, ch.section11.tr.crs2.ObjectFactory factory) {
        if (orga3 != null) {
            ConverterFromCrs3<OrganisationPartyType, ch.section11.tr.crs2.OrganisationPartyType> orgaPartyTypeConverter = new ConverterFromCrs3<>();
            final ch.section11.tr.crs2.OrganisationPartyType party2 = orgaPartyTypeConverter.apply(orga3, factory.createOrganisationPartyType());
            //TINTypeConversion
            ConverterFromCrs3<OrganisationINType, ch.section11.tr.crs2.OrganisationINType> inConverter = new ConverterFromCrs3<>();
            List<OrganisationINType> inList3 = orga3.getIN();
            inList3.stream().forEach((tin3) -> {
                party2.getIN().add(inConverter.apply(tin3, factory.createOrganisationINType()));
            });

            //** Name conversion
            ConverterFromCrs3<NameOrganisationType, ch.section11.tr.crs2.NameOrganisationType> nameConverter = new ConverterFromCrs3<>();
            List<NameOrganisationType> nameList3 = orga3.getName();
            nameList3.stream().forEach((name3) -> {
                party2.getName().add(nameConverter.apply(name3, factory.createNameOrganisationType()));
            });
            //ConvertAddressAndFreeText
            List<AddressType> address3 = orga3.getAddress();
            party2.getAddress().addAll(convertAddressList(address3, factory));
            return party2;
        }
        return null;
    }

    /**
     * Serves the reporting FI, sponsor and intermediary. The steps match convertOrganisation, plus
     * a doc spec, which is passed to its converter whether present or not.
     */
    protected ch.section11.tr.crs2.CorrectableOrganisationPartyType convertReportingFI(CorrectableOrganisationPartyType repFI3, ch.section11.tr.crs2.ObjectFactory factory) {
        if (repFI3 != null) {
            ConverterFromCrs3<CorrectableOrganisationPartyType, ch.section11.tr.crs2.CorrectableOrganisationPartyType> corrOrgConverter = new ConverterFromCrs3<>();
            final ch.section11.tr.crs2.CorrectableOrganisationPartyType repFI2 = corrOrgConverter.apply(repFI3, factory.createCorrectableOrganisationPartyType());

            //TINTypeConversion
            ConverterFromCrs3<OrganisationINType, ch.section11.tr.crs2.OrganisationINType> inConverter = new ConverterFromCrs3<>();
            List<OrganisationINType> inList3 = repFI3.getIN();
            inList3.stream().forEach((tin3) -> {
                repFI2.getIN().add(inConverter.apply(tin3, factory.createOrganisationINType()));
            });

            //** Name conversion
            ConverterFromCrs3<NameOrganisationType, ch.section11.tr.crs2.NameOrganisationType> nameConverter = new ConverterFromCrs3<>();
            List<NameOrganisationType> nameList3 = repFI3.getName();
            nameList3.stream().forEach((name3) -> {
                repFI2.getName().add(nameConverter.apply(name3, factory.createNameOrganisationType()));
            });
            //DocSpec
            ConverterFromCrs3<DocSpecType, ch.section11.tr.crs2.DocSpecType> docSpecTypeConverter = new ConverterFromCrs3<>();
            repFI2.setDocSpec(docSpecTypeConverter.apply(repFI3.getDocSpec(), factory.createDocSpecType()));
            //ConvertAddressAndFreeText
            List<AddressType> address3 = repFI3.getAddress();
            repFI2.getAddress().addAll(convertAddressList(address3, factory));
            return repFI2;
        }
        return null;
    }

    /**
     * A null list gives an empty list. Each address is converted in order, and the null results
     * that come from null entries are dropped.
     */
    private List<ch.section11.tr.crs2.AddressType> convertAddressList(List<AddressType> addressList3, ch.section11.tr.crs2.ObjectFactory factory) {
        List<ch.section11.tr.crs2.AddressType> address2List = new ArrayList<>();
        if (addressList3 != null) {
            addressList3.forEach(addressType -> address2List.add(convertAddress(addressType, factory)));
        }
        return address2List.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

    }

    /**
     * Returns null for null input. The legal address type is matched by string value when present.
     */
    private ch.section11.tr.crs2.AddressType convertAddress(AddressType addressType3, ch.section11.tr.crs2.ObjectFactory factory) {
        if (addressType3 != null) {
            final ch.section11.tr.crs2.AddressType address2 = factory.createAddressType();
            if (addressType3.getLegalAddressType() != null) {
                address2.setLegalAddressType(ch.section11.tr.crs2.OECDLegalAddressTypeEnumType.fromValue(addressType3.getLegalAddressType().value()));
            }
            // The address content is a mixed list of JAXB elements, dispatched by XML local name
            // and rewrapped through the CRS2 factory in the same order; elements with any other
            // name are left out. For example, content [CountryCode, AddressFree] yields two CRS2
            // elements, the first converted via downCountry and the second reusing the same
            // String.
            for (JAXBElement<?> jaxbElement : addressType3.getContent()) {
                if (jaxbElement != null) {
                    if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                        // The casts rely on each element's value type matching its local name:
                        // CountryCodeType, String or AddressFixType.
                        address2.getContent().add(factory.createAddressTypeCountryCode(convert((CountryCodeType) jaxbElement.getValue())));
                    } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                        address2.getContent().add(factory.createAddressTypeAddressFree((String) jaxbElement.getValue()));
                    } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                        address2.getContent().add(factory.createAddressTypeAddressFix(convert((AddressFixType) jaxbElement.getValue(), factory)));
                    }
                }
            }
            return address2;
        }
        return null;
    }

    /**
     * Converts a fixed-format address with ConverterFromCrs3.apply into a fresh CRS2
     * AddressFixType.
     */
    private ch.section11.tr.crs2.AddressFixType convert(AddressFixType value3, ch.section11.tr.crs2.ObjectFactory factory) {
        ConverterFromCrs3<AddressFixType, ch.section11.tr.crs2.AddressFixType> converter = new ConverterFromCrs3<>();
        return converter.apply(value3, factory.createAddressFixType());
    }

    /**
     * Country codes are converted by ConverterFromCrs3.downCountry rather than by an apply call.
     */
    private ch.section11.tr.crs2.CountryCodeType convert(CountryCodeType value) {
        return ConverterFromCrs3.downCountry(value);
    }

    /**
     * The message spec is converted only by ConverterFromCrs3.apply into a fresh CRS2
     * MessageSpecType; no fields are set afterwards here.
     */
    protected ch.section11.tr.crs2.MessageSpecType convertMsgSpec(MessageSpecType msgSpec3, ch.section11.tr.crs2.ObjectFactory factory) {
        ConverterFromCrs3<MessageSpecType, ch.section11.tr.crs2.MessageSpecType> converter = new ConverterFromCrs3<>();
        return converter.apply(msgSpec3, factory.createMessageSpecType());
    }
}
