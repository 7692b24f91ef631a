/*
 * Builds a CRS 2.0 CRSOECD message from a CRS 1 message by walking the source tree from the top
 * down. It handles the message spec, then each body with its reporting FI and reporting groups,
 * and inside each group the pool reports and account reports with their holders, controlling
 * persons, names and addresses. Most objects are first filled by a Converter.apply call that takes
 * the source object and a fresh target from the ObjectFactory. The methods here then set or add
 * the nested parts and enum fields whose CRS 2.0 types differ. Enum codes cross over by their
 * string value through the target enum's fromValue, and one factory per convert call is passed
 * down to every helper.
 */
package ch.section11.tr.crs2;

import ch.section11.tr.model.EnumCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRS1toCRS2Converter {
    /**
     * Used only by convertCP, to warn when a controlling person type has no CRS 2.0 counterpart.
     */
    private static final Logger logger = LoggerFactory.getLogger(CRS1toCRS2Converter.class);

    /**
     * The version is fixed at "2.0" whatever the source says. The message spec is converted before
     * the bodies, and the converted bodies keep their source order.
     */
    public CRSOECD convert(ch.section11.tr.crs.CRSOECD crsoecd) {
        ObjectFactory crs2ObjectFactory = new ObjectFactory();
        CRSOECD payload = crs2ObjectFactory.createCRSOECD();
        payload.setVersion("2.0");
        payload.setMessageSpec(convertMsgSpec(crsoecd.getMessageSpec(), crs2ObjectFactory));
        payload.getCrsBody().addAll(convertCRSBodyList(crsoecd.getCrsBody(), crs2ObjectFactory));
        return payload;
    }

    /**
     * A null source list gives an empty list. Each element is mapped by convertCRSBody, and any
     * null result is removed before returning.
     */
    private List<CrsBodyType> convertCRSBodyList(List<ch.section11.tr.crs.CrsBodyType> crsBodyList, ObjectFactory factory) {
        List<CrsBodyType> crsBodyTypeList = new ArrayList<>();
        if (crsBodyList != null) {
            crsBodyList.forEach(crsBodyType -> {
                crsBodyTypeList.add(convertCRSBody(crsBodyType, factory));
            });
        }
        return crsBodyTypeList.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Only the reporting FI and the reporting groups are set on the new body.
     */
    private CrsBodyType convertCRSBody(ch.section11.tr.crs.CrsBodyType crsBodyType, ObjectFactory factory) {
        CrsBodyType crsBodyType1 = factory.createCrsBodyType();
        crsBodyType1.setReportingFI(convertReportingFI(crsBodyType.getReportingFI(), factory));
        crsBodyType1.getReportingGroup().addAll(convertReprtingGrpList(crsBodyType.getReportingGroup(), factory));
        return crsBodyType1;
    }

    /**
     * convertReportingGroup turns a null group into null and the filter drops it, so a source list
     * of [g1, null, g2] yields two converted groups.
     */
    private List<CrsBodyType.ReportingGroup> convertReprtingGrpList(List<ch.section11.tr.crs.CrsBodyType.ReportingGroup> reportingGroupList, ObjectFactory factory) {
        List<CrsBodyType.ReportingGroup> grpList = new ArrayList<>();
        if (reportingGroupList != null) {
            reportingGroupList.forEach(reportingGroup -> {
                grpList.add(convertReportingGroup(reportingGroup, factory));
            });
        }
        return grpList.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Sponsor and intermediary reuse convertReportingFI, which returns null for a missing party,
     * so an absent role stays absent in the result.
     */
    private CrsBodyType.ReportingGroup convertReportingGroup(ch.section11.tr.crs.CrsBodyType.ReportingGroup reportingGroup, ObjectFactory factory) {
        if (reportingGroup != null) {
            CrsBodyType.ReportingGroup reportingGroup1 = factory.createCrsBodyTypeReportingGroup();
            reportingGroup1.setSponsor(convertReportingFI(reportingGroup.getSponsor(), factory));
            reportingGroup1.setIntermediary(convertReportingFI(reportingGroup.getIntermediary(), factory));

            // Null pool reports are skipped here because convertPoolReport reads its input without
            // a null check.
            reportingGroup.getPoolReport().stream()
                    .filter(Objects::nonNull)
                    .forEach(poolReport -> reportingGroup1.getPoolReport().add(convertPoolReport(poolReport, factory)));
            // The account report list itself is guarded against null, and null entries are skipped
            // before convertAccountReport.
            List<ch.section11.tr.crs.CorrectableAccountReportType> accountReportList = reportingGroup.getAccountReport();
            if (accountReportList != null) {
                accountReportList.stream()
                        .filter(Objects::nonNull)
                        .forEach(correctableAccountReportType -> reportingGroup1.getAccountReport().add(convertAccountReport(correctableAccountReportType, factory)));
            }
            return reportingGroup1;
        } else {
            return null;
        }
    }

    /**
     * Fills a new pool report field by field rather than with one Converter.apply on the whole
     * object. The doc spec and pool balance are set only when the source has them, and the account
     * count is copied as is.
     */
    protected CorrectablePoolReportType convertPoolReport(ch.section11.tr.crs.CorrectablePoolReportType in, ObjectFactory factory) {
        CorrectablePoolReportType out = factory.createCorrectablePoolReportType();
        if (in.getDocSpec() != null) {
            out.setDocSpec(new Converter<ch.section11.tr.crs.DocSpecType, DocSpecType>().apply(in.getDocSpec(), factory.createDocSpecType()));
        }
        out.setAccountCount(in.getAccountCount());
        // The pool report type is matched against the FATCA pool report enum by its string value.
        // A value that enum lacks makes fromValue throw IllegalArgumentException, which is caught
        // so that the rest of the message still converts.
        if (in.getAccountPoolReportType() != null) {
            try {
                out.setAccountPoolReportType(FatcaAcctPoolReportTypeEnumType.fromValue(in.getAccountPoolReportType().value()));
            } catch (IllegalArgumentException e) {
                // no CRS 2.0 equivalent, the pool report type stays unset
            }
        }
        if (in.getPoolBalance() != null) {
            out.setPoolBalance(new Converter<ch.section11.tr.crs.MonAmntType, MonAmntType>().apply(in.getPoolBalance(), factory.createMonAmntType()));
        }
        return out;
    }

    /**
     * Starts with a generic copy of the whole account report. It then sets the doc spec, account
     * number, balances, payments, holder and controlling persons explicitly; the setters replace
     * whatever the generic copy put in those single-valued fields. A null report gives null.
     */
    protected CorrectableAccountReportType convertAccountReport(ch.section11.tr.crs.CorrectableAccountReportType accRep, ObjectFactory factory) {
        if (accRep != null) {
            Converter<ch.section11.tr.crs.CorrectableAccountReportType, CorrectableAccountReportType> accRepConverter = new Converter<>();
            CorrectableAccountReportType accRep1 = accRepConverter.apply(accRep, factory.createCorrectableAccountReportType());

            Converter<ch.section11.tr.crs.DocSpecType, DocSpecType> docSpecTypeConverter = new Converter<>();
            accRep1.setDocSpec(docSpecTypeConverter.apply(accRep.getDocSpec(), factory.createDocSpecType()));

            Converter<ch.section11.tr.crs.FIAccountNumberType, FIAccountNumberType> accountNumberTypeConverter = new Converter<>();
            accRep1.setAccountNumber(accountNumberTypeConverter.apply(accRep.getAccountNumber(), factory.createFIAccountNumberType()));

            // One converter instance serves the balance, the average and every payment amount.
            // Each call gets its own fresh MonAmntType target from the factory.
            Converter<ch.section11.tr.crs.MonAmntType, MonAmntType> monAmountTypeConverter = new Converter<>();
            accRep1.setAccountBalance(monAmountTypeConverter.apply(accRep.getAccountBalance(), factory.createMonAmntType()));

            // The average is optional, so unlike the balance it is converted only when present.
            if (accRep.getAccountAverage() != null) {
                accRep1.setAccountAverage(monAmountTypeConverter.apply(accRep.getAccountAverage(), factory.createMonAmntType()));
            }

            // Each non-null payment becomes a new PaymentType with its amount converted. Its type
            // is mapped by value only when the source sets one.
            List<ch.section11.tr.crs.PaymentType> paymentList = accRep.getPayment();
            accRep1.getPayment().addAll(paymentList.stream()
                    .filter(Objects::nonNull)
                    .map(paymentType -> {
                        PaymentType pay1 = factory.createPaymentType();
                        pay1.setPaymentAmnt(monAmountTypeConverter.apply(paymentType.getPaymentAmnt(), factory.createMonAmntType()));
                        if (paymentType.getType() != null) {
                            pay1.setType(CrsPaymentTypeEnumType.fromValue(paymentType.getType().value()));
                        }
                        return pay1;
                    })
                    .collect(Collectors.toList()));

            // A new account holder is always created and attached, even when the source has none.
            // In that case null is passed to both party converters, so organisation and individual
            // come back null.
            ch.section11.tr.crs.AccountHolderType acctHolder = accRep.getAccountHolder();
            AccountHolderType acctHolder1 = factory.createAccountHolderType();
            if (acctHolder != null) {
                if (acctHolder.getAcctHolderType() != null) {
                    acctHolder1.setAcctHolderType(CrsAcctHolderTypeEnumType.fromValue(acctHolder.getAcctHolderType().value()));
                }
            }

            acctHolder1.setOrganisation(convertOrganisation(acctHolder == null ? null : acctHolder.getOrganisation(), factory));
            acctHolder1.setIndividual(convertIndividual(acctHolder == null ? null : acctHolder.getIndividual(), factory));
            accRep1.setAccountHolder(acctHolder1);

            // Controlling persons keep their source order, and null entries are dropped before
            // convertCP.
            accRep1.getControllingPerson().addAll(accRep.getControllingPerson().stream()
                    .filter(Objects::nonNull)
                    .map(controllingPersonType -> convertCP(controllingPersonType, factory))
                    .collect(Collectors.toList()));
            return accRep1;
        } else {
            return null;
        }
    }

    /**
     * After the generic copy, the controlling person type is looked up with
     * EnumCodes.fromValueOrNull rather than fromValue. A code the CRS 2.0 enum lacks therefore
     * leaves the type null and logs a warning instead of throwing. The individual is rebuilt
     * through convertIndividual.
     */
    protected ControllingPersonType convertCP(ch.section11.tr.crs.ControllingPersonType cp, ObjectFactory factory) {
        if (cp != null) {
            Converter<ch.section11.tr.crs.ControllingPersonType, ControllingPersonType> partyTypeConverter = new Converter<>();
            ControllingPersonType party1 = partyTypeConverter.apply(cp, factory.createControllingPersonType());
            if (cp.getCtrlgPersonType() != null) {
                party1.setCtrlgPersonType(EnumCodes.fromValueOrNull(CrsCtrlgPersonTypeEnumType.class, cp.getCtrlgPersonType().value()));
                if (party1.getCtrlgPersonType() == null) {
                    logger.warn("Controlling person type {} has no CRS 2.0 equivalent, skipped on conversion to CRS 2.0", cp.getCtrlgPersonType().value());
                }
            }
            party1.setIndividual(convertIndividual(cp.getIndividual(), factory));
            return party1;
        } else {
            return null;
        }
    }

    /**
     * Does a generic copy first, then rebuilds addresses, TINs, names and birth info with their
     * CRS 2.0 types. TINs and names are appended in source order with no null filter, while
     * addresses go through convertAddressList, which drops nulls.
     */
    protected PersonPartyType convertIndividual(ch.section11.tr.crs.PersonPartyType party, ObjectFactory factory) {
        if (party != null) {
            Converter<ch.section11.tr.crs.PersonPartyType, PersonPartyType> partyTypeConverter = new Converter<>();
            PersonPartyType party1 = partyTypeConverter.apply(party, factory.createPersonPartyType());

            List<ch.section11.tr.crs.AddressType> address = party.getAddress();
            party1.getAddress().addAll(convertAddressList(address, factory));

            Converter<ch.section11.tr.crs.TINType, TINType> inConverter = new Converter<>();

            List<ch.section11.tr.crs.TINType> inList = party.getTIN();
            inList.stream().forEach(tin -> party1.getTIN().add(inConverter.apply(tin, factory.createTINType())));

            List<ch.section11.tr.crs.NamePersonType> nameList = party.getName();
            nameList.stream().forEach(name -> party1.getName().add(convertNamePersonType(name, factory)));

            // Birth info is copied only when present. Its nested country info gets a converter
            // call of its own, made only when the source has country info and the copy returned a
            // target.
            if (party.getBirthInfo() != null) {
                Converter<ch.section11.tr.crs.PersonPartyType.BirthInfo, PersonPartyType.BirthInfo> birthTypeConverter = new Converter<>();
                PersonPartyType.BirthInfo b1 = birthTypeConverter.apply(party.getBirthInfo(), factory.createPersonPartyTypeBirthInfo());
                if (party.getBirthInfo().getCountryInfo() != null && b1 != null) {
                    Converter<ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo, PersonPartyType.BirthInfo.CountryInfo> birthCTypeConverter = new Converter<>();
                    b1.setCountryInfo(birthCTypeConverter.apply(party.getBirthInfo().getCountryInfo(), factory.createPersonPartyTypeBirthInfoCountryInfo()));
                }
                party1.setBirthInfo(b1);
            }

            return party1;
        } else {
            return null;
        }
    }

    /**
     * Each name part is a nested type, so its value and xnlNameType are copied by hand into a
     * factory-made CRS 2.0 part. Null parts stay unset, and null middle names are skipped while
     * the rest keep their order. A null name gives null.
     */
    protected NamePersonType convertNamePersonType(ch.section11.tr.crs.NamePersonType name2, ObjectFactory factory) {
        if (name2 != null) {
            Converter<ch.section11.tr.crs.NamePersonType, NamePersonType> nameConverter = new Converter<>();
            NamePersonType name1 = nameConverter.apply(name2, factory.createNamePersonType());
            if (name2.getFirstName() != null) {
                NamePersonType.FirstName fN = factory.createNamePersonTypeFirstName();
                fN.setValue(name2.getFirstName().getValue());
                fN.setXnlNameType(name2.getFirstName().getXnlNameType());
                name1.setFirstName(fN);
            }
            if (name2.getLastName() != null) {
                NamePersonType.LastName lN = factory.createNamePersonTypeLastName();
                lN.setValue(name2.getLastName().getValue());
                lN.setXnlNameType(name2.getLastName().getXnlNameType());
                name1.setLastName(lN);
            }
            if (name2.getMiddleName() != null) {
                name1.getMiddleName().addAll(name2.getMiddleName().stream()
                    .filter(Objects::nonNull)
                    .map(middleName -> {
                        NamePersonType.MiddleName m = factory.createNamePersonTypeMiddleName();
                        m.setValue(middleName.getValue());
                        m.setXnlNameType(middleName.getXnlNameType());
                        return m;
                    })
                    .collect(Collectors.toList()));
            }
            if (name2.getNamePrefix() != null) {
                NamePersonType.NamePrefix pN = factory.createNamePersonTypeNamePrefix();
                pN.setValue(name2.getNamePrefix().getValue());
                pN.setXnlNameType(name2.getNamePrefix().getXnlNameType());
                name1.setNamePrefix(pN);
            }
            // The name type is mapped by value with plain fromValue, without the null fallback
            // that convertCP uses.
            if (name2.getNameType() != null) {
                name1.setNameType(OECDNameTypeEnumType.fromValue(name2.getNameType().value()));
            }
            return name1;
        }
        return null;
    }

    /**
     * Follows the same steps as convertReportingFI, minus the doc spec: a generic copy, then
     * identification numbers, names and addresses appended from the source lists. It returns null
     * for null input, so callers can pass an absent holder straight in.
     */
    protected OrganisationPartyType convertOrganisation(ch.section11.tr.crs.OrganisationPartyType orga1, ObjectFactory factory) {

        if (orga1 != null) {
            Converter<ch.section11.tr.crs.OrganisationPartyType, OrganisationPartyType> orgaPartyTypeConverter = new Converter<>();
            OrganisationPartyType party2 = orgaPartyTypeConverter.apply(orga1, factory.createOrganisationPartyType());

            Converter<ch.section11.tr.crs.OrganisationINType, OrganisationINType> inConverter = new Converter<>();
            List<ch.section11.tr.crs.OrganisationINType> inList = orga1.getIN();
            inList.stream().forEach(tin -> party2.getIN().add(inConverter.apply(tin, factory.createOrganisationINType())));

            Converter<ch.section11.tr.crs.NameOrganisationType, NameOrganisationType> nameConverter = new Converter<>();
            List<ch.section11.tr.crs.NameOrganisationType> nameList = orga1.getName();
            nameList.stream().forEach(name -> party2.getName().add(nameConverter.apply(name, factory.createNameOrganisationType())));

            List<ch.section11.tr.crs.AddressType> address = orga1.getAddress();
            party2.getAddress().addAll(convertAddressList(address, factory));
            return party2;
        } else {
            return null;
        }
    }

    /**
     * Used for the reporting FI of each body and for a group's sponsor and intermediary. The doc
     * spec is always handed to the converter, whether or not the source has one.
     */
    protected CorrectableOrganisationPartyType convertReportingFI(ch.section11.tr.crs.CorrectableOrganisationPartyType repFI, ObjectFactory factory) {
        if (repFI != null) {
            Converter<ch.section11.tr.crs.CorrectableOrganisationPartyType, CorrectableOrganisationPartyType> corrOrgConverter = new Converter<>();
            CorrectableOrganisationPartyType repFI1 = corrOrgConverter.apply(repFI, factory.createCorrectableOrganisationPartyType());
            Converter<ch.section11.tr.crs.OrganisationINType, OrganisationINType> inConverter = new Converter<>();
            List<ch.section11.tr.crs.OrganisationINType> inList = repFI.getIN();
            inList.stream().forEach(tin -> repFI1.getIN().add(inConverter.apply(tin, factory.createOrganisationINType())));
            Converter<ch.section11.tr.crs.NameOrganisationType, NameOrganisationType> nameConverter = new Converter<>();
            List<ch.section11.tr.crs.NameOrganisationType> nameList = repFI.getName();
            nameList.stream().forEach(name -> repFI1.getName().add(nameConverter.apply(name, factory.createNameOrganisationType())));
            Converter<ch.section11.tr.crs.DocSpecType, DocSpecType> docSpecTypeConverter = new Converter<>();
            repFI1.setDocSpec(docSpecTypeConverter.apply(repFI.getDocSpec(), factory.createDocSpecType()));
            List<ch.section11.tr.crs.AddressType> address = repFI.getAddress();
            repFI1.getAddress().addAll(convertAddressList(address, factory));
            return repFI1;

        } else {
            return null;
        }
    }

    /**
     * Works like the other list helpers: a null list gives an empty list, and null results from
     * convertAddress are filtered out.
     */
    private List<AddressType> convertAddressList(List<ch.section11.tr.crs.AddressType> addressList, ObjectFactory factory) {
        List<AddressType> address1List = new ArrayList<>();
        if (addressList != null) {
            addressList.forEach(addressType -> {
                address1List.add(convertAddress(addressType, factory));
            });
        }
        return address1List.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * The address content is a mixed list of JAXB elements, told apart only by element name. Each
     * element is rebuilt through the matching CRS 2.0 factory method in source order, and null
     * elements or other names are left out. For content [CountryCode, AddressFix] the result holds
     * a converted country code followed by a converted fixed address.
     */
    private AddressType convertAddress(ch.section11.tr.crs.AddressType addressType, ObjectFactory factory) {
        if (addressType != null) {
            AddressType address1 = factory.createAddressType();
            if (addressType.getLegalAddressType() != null) {
                address1.setLegalAddressType(OECDLegalAddressTypeEnumType.fromValue(addressType.getLegalAddressType().value()));
            }
            for (JAXBElement<?> jaxbElement : addressType.getContent()) {
                if (jaxbElement != null) {
                    if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                        address1.getContent().add(factory.createAddressTypeCountryCode(convert((ch.section11.tr.crs.CountryCodeType) jaxbElement.getValue())));
                    } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                        // Free-text addresses are plain strings, so the value is reused unchanged.
                        address1.getContent().add(factory.createAddressTypeAddressFree((String) jaxbElement.getValue()));
                    } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                        address1.getContent().add(factory.createAddressTypeAddressFix(convert((ch.section11.tr.crs.AddressFixType) jaxbElement.getValue(), factory)));
                    }
                }

            }
            return address1;
        }
        return null;
    }

    private AddressFixType convert(ch.section11.tr.crs.AddressFixType value, ObjectFactory factory) {
        Converter<ch.section11.tr.crs.AddressFixType, AddressFixType> converter = new Converter<>();
        return converter.apply(value, factory.createAddressFixType());
    }

    /**
     * Maps a country code by its string value, and null stays null.
     */
    private CountryCodeType convert(ch.section11.tr.crs.CountryCodeType value) {
        if (value != null) {
            return CountryCodeType.fromValue(value.value());
        } else {
            return null;
        }
    }

    /**
     * The afterCopy hook in Converter sets the message type to CRS on the copied message spec.
     */
    protected MessageSpecType convertMsgSpec(ch.section11.tr.crs.MessageSpecType msgSpec, ObjectFactory factory) {
        Converter<ch.section11.tr.crs.MessageSpecType, MessageSpecType> converter = new Converter<>();
        return converter.apply(msgSpec, factory.createMessageSpecType());
    }

}
