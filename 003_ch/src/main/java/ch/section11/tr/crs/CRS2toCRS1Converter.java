/*
 * Converts a CRS 2 JAXB message tree (the ch.section11.tr.crs2 types) into the CRS 1 types of this
 * package, and also offers static helpers that detect a file's format version. convert starts at
 * the root and walks down through the message spec, bodies, reporting groups, pool and account
 * reports, parties, names and addresses. At each level it builds a new CRS 1 object from the
 * single ObjectFactory that is passed down every call. Subtrees whose shape matches go through the
 * generic Converter with a freshly created CRS 1 target. Lists, enum values and nested inner
 * classes are rebuilt by hand. The static methods read a file either as text lines or as a DOM and
 * return the version as an Optional.
 */
package ch.section11.tr.crs;

import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.xml.SecureXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBElement;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CRS2toCRS1Converter {

	private static final Logger	logger	= LoggerFactory.getLogger(CRS2toCRS1Converter.class);

	/**
	 * Entry point. The result always carries version 1.0, even for null input. A null input yields
	 * a root with no message spec and no bodies, and the problem is only logged, so callers never
	 * receive null here.
	 */
	public CRSOECD convert(ch.section11.tr.crs2.CRSOECD crsoecd2) {
		final ObjectFactory crs1ObjectFactory = new ObjectFactory();

		final CRSOECD payload = crs1ObjectFactory.createCRSOECD();

		payload.setVersion("1.0");
		if (crsoecd2 != null) {
			payload.setMessageSpec(convertMsgSpec(crsoecd2.getMessageSpec(), crs1ObjectFactory));
			payload.getCrsBody().addAll(convertCRSBodyList(crsoecd2.getCrsBody(), crs1ObjectFactory));
		} else {
			logger.error("Passed CRSOECD 2 object is null, returning empty document");
		}

		return payload;
	}

	/**
	 * Maps every body in order. A null source list gives an empty list rather than null, so the
	 * caller's addAll is always safe. Any null results are dropped before returning.
	 */
	private List<CrsBodyType> convertCRSBodyList(List<ch.section11.tr.crs2.CrsBodyType> crsBodyList, ObjectFactory factory) {
		List<CrsBodyType> crsBodyTypeList= new ArrayList<>();
		if(crsBodyList!=null) {
			crsBodyList.forEach(crsBodyType -> crsBodyTypeList.add(convertCRSBody(crsBodyType, factory)));
		}

		return crsBodyTypeList.stream().filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * The source body must be non-null, because its getters are called directly. The reporting FI
	 * may come back null when the source has none.
	 */
	private CrsBodyType convertCRSBody(ch.section11.tr.crs2.CrsBodyType crsBodyType, ObjectFactory factory) {
		CrsBodyType crsBodyType1 = factory.createCrsBodyType();
		crsBodyType1.setReportingFI(convertReportingFI(crsBodyType.getReportingFI(), factory));
		crsBodyType1.getReportingGroup().addAll(convertReprtingGrpList(crsBodyType.getReportingGroup(), factory));
		return crsBodyType1;

	}

	/**
	 * convertReportingGroup returns null for a null group, and the final filter drops it. For
	 * example, a list of [g1, null, g2] becomes two CRS 1 groups in the same order.
	 */
	private List<CrsBodyType.ReportingGroup> convertReprtingGrpList(List<ch.section11.tr.crs2.CrsBodyType.ReportingGroup> reportingGroupList, ObjectFactory factory) {
		List<CrsBodyType.ReportingGroup> grpList= new ArrayList<>();
		if(reportingGroupList!=null) {
			reportingGroupList.forEach(reportingGroup -> grpList.add(convertReportingGroup(reportingGroup, factory)));
		}
		return grpList.stream().filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * Sponsor and intermediary reuse the reporting-FI conversion, since all three share the
	 * correctable organisation type. A missing sponsor or intermediary therefore stays null. Null
	 * pool and account reports are skipped, so the converters below receive non-null inputs.
	 */
	private CrsBodyType.ReportingGroup convertReportingGroup(ch.section11.tr.crs2.CrsBodyType.ReportingGroup reportingGroup, ObjectFactory factory) {
		if(reportingGroup!=null) {
			CrsBodyType.ReportingGroup reportingGroup1 = factory.createCrsBodyTypeReportingGroup();
			reportingGroup1.setSponsor(convertReportingFI(reportingGroup.getSponsor(), factory));
			reportingGroup1.setIntermediary(convertReportingFI(reportingGroup.getIntermediary(), factory));
			reportingGroup.getPoolReport().stream().filter(Objects::nonNull).forEach(poolReport -> {
				reportingGroup1.getPoolReport().add(convertPoolReport(poolReport, factory));
			});
			final List<ch.section11.tr.crs2.CorrectableAccountReportType> accountReportList2 = reportingGroup.getAccountReport();
			if(accountReportList2!=null) {
				accountReportList2.stream().filter(Objects::nonNull).forEach(correctableAccountReportType -> {
					reportingGroup1.getAccountReport().add(convertAccountReport(correctableAccountReportType, factory));
						});
			}
			return reportingGroup1;
		}
		return null;
	}

	/**
	 * The input must be non-null, which the caller's filter guarantees. Doc spec and pool balance
	 * are converted only when present, and the account count is passed through unchanged.
	 */
	protected CorrectablePoolReportType convertPoolReport(ch.section11.tr.crs2.CorrectablePoolReportType in, ObjectFactory factory) {
		final CorrectablePoolReportType out = factory.createCorrectablePoolReportType();
		if (in.getDocSpec() != null) {
			Converter<ch.section11.tr.crs2.DocSpecType, DocSpecType> converter = new Converter<>();
			out.setDocSpec(converter.apply(in.getDocSpec(), factory.createDocSpecType()));
		}
		out.setAccountCount(in.getAccountCount());
		if (in.getAccountPoolReportType() != null) {
			// The enum crosses versions by its string value. The generated fromValue throws
			// IllegalArgumentException when CRS 1 has no matching constant, and here that case
			// leaves the field unset instead of failing the whole report.
			try {
				out.setAccountPoolReportType(
						FatcaAcctPoolReportTypeEnumType.fromValue(in.getAccountPoolReportType().value()));
			} catch (IllegalArgumentException e) {
				// pool report types unknown to CRS 1 are left unset
			}
		}
		if (in.getPoolBalance() != null) {
			Converter<ch.section11.tr.crs2.MonAmntType, MonAmntType> converter = new Converter<>();
			out.setPoolBalance(converter.apply(in.getPoolBalance(), factory.createMonAmntType()));
		}
		return out;
	}

	/**
	 * Returns null for null input. Converter handles the report as a whole first, and then each
	 * CRS 1 sub-object is set explicitly from its own conversion. That way the nested values carry
	 * the CRS 1 classes.
	 */
	protected CorrectableAccountReportType convertAccountReport(ch.section11.tr.crs2.CorrectableAccountReportType accRep2, ObjectFactory factory) {
		if(accRep2!=null) {
			final Converter<ch.section11.tr.crs2.CorrectableAccountReportType, CorrectableAccountReportType> accRepConverter = new Converter<>();
			final CorrectableAccountReportType accRep1 = accRepConverter.apply(accRep2, factory.createCorrectableAccountReportType());

			final Converter<ch.section11.tr.crs2.DocSpecType, DocSpecType> docSpecTypeConverter = new Converter<>();
			accRep1.setDocSpec(docSpecTypeConverter.apply(accRep2.getDocSpec(), factory.createDocSpecType()));
			final Converter<ch.section11.tr.crs2.FIAccountNumberType, FIAccountNumberType> accountNumberTypeConverter = new Converter<>();
			accRep1.setAccountNumber(accountNumberTypeConverter.apply(accRep2.getAccountNumber(), factory.createFIAccountNumberType()));

			final Converter<ch.section11.tr.crs2.MonAmntType, MonAmntType> monAmountTypeConverter = new Converter<>();
			accRep1.setAccountBalance(monAmountTypeConverter.apply(accRep2.getAccountBalance(), factory.createMonAmntType()));
			// Unlike the balance, which is passed to the converter unconditionally, the average is
			// optional and is set only when the source has one.
			if (accRep2.getAccountAverage() != null) {
				accRep1.setAccountAverage(monAmountTypeConverter.apply(accRep2.getAccountAverage(), factory.createMonAmntType()));
			}
			final List<ch.section11.tr.crs2.PaymentType> paymentList2 = accRep2.getPayment();
			// Null payments are filtered out. Each remaining payment is rebuilt with its amount
			// and its type. The type is mapped by string value through fromValue, so a value
			// unknown to CRS 1 throws IllegalArgumentException out of this method.
			accRep1.getPayment().addAll(paymentList2.stream().filter(Objects::nonNull).map(paymentType -> {
						final PaymentType pay1 = factory.createPaymentType();
						pay1.setPaymentAmnt(monAmountTypeConverter.apply(paymentType.getPaymentAmnt(), factory.createMonAmntType()));
						if (paymentType.getType() != null) {
							pay1.setType(CrsPaymentTypeEnumType.fromValue(paymentType.getType().value()));
						}
						return pay1;
					}).collect(Collectors.toList()));

			final AccountHolderType acctHolder1;
			final ch.section11.tr.crs2.AccountHolderType acctHolder2;
			acctHolder2 = accRep2.getAccountHolder();
			acctHolder1 = factory.createAccountHolderType();
			// A CRS 1 holder is always created and attached, even when the source holder is null.
			// In that case it ends up with no type, organisation or individual.
			if (acctHolder2 != null && acctHolder2.getAcctHolderType() != null) {
				// The holder type is mapped through EnumCodes.fromValueOrNull rather than
				// fromValue.
				acctHolder1.setAcctHolderType(EnumCodes.fromValueOrNull(CrsAcctHolderTypeEnumType.class,
						acctHolder2.getAcctHolderType().value()));
			}
			acctHolder1.setOrganisation(
					convertOrganisation(acctHolder2 == null ? null : acctHolder2.getOrganisation(), factory));
			acctHolder1
					.setIndividual(convertIndividual(acctHolder2 == null ? null : acctHolder2.getIndividual(), factory));
			accRep1.setAccountHolder(acctHolder1);

			// Only non-null controlling persons are converted, and they keep their source order.
			accRep1.getControllingPerson().addAll(accRep2.getControllingPerson().stream().filter(Objects::nonNull)
					.map(controllingPersonType -> convertCP(controllingPersonType, factory))
					.collect(Collectors.toList()));

			return accRep1;
		}
		return null;
	}

	/**
	 * Converter is applied to the whole person first. Then the controlling-person type and the
	 * individual are set explicitly, so they hold CRS 1 values. A null input yields null.
	 */
	protected ControllingPersonType convertCP(ch.section11.tr.crs2.ControllingPersonType cp2, ObjectFactory factory) {
		if(cp2!=null) {
			final Converter<ch.section11.tr.crs2.ControllingPersonType, ControllingPersonType> partyTypeConverter = new Converter<>();
			final ControllingPersonType party1 = partyTypeConverter.apply(cp2, factory.createControllingPersonType());

			if (cp2.getCtrlgPersonType() != null) {
				party1.setCtrlgPersonType(EnumCodes.fromValueOrNull(CrsCtrlgPersonTypeEnumType.class, cp2.getCtrlgPersonType().value()));
			}
			party1.setIndividual(convertIndividual(cp2.getIndividual(), factory));
			return party1;
		}
		return null;
	}

	/**
	 * Returns null for null input. Addresses, TINs and names are appended to the CRS 1 lists in
	 * source order. Unlike the address list, the TIN and name lists are not filtered for null
	 * entries.
	 */
	protected PersonPartyType convertIndividual(ch.section11.tr.crs2.PersonPartyType party2, ObjectFactory factory) {
		if(party2!=null) {
			final Converter<ch.section11.tr.crs2.PersonPartyType, PersonPartyType> partyTypeConverter = new Converter<>();
			final PersonPartyType party1 = partyTypeConverter.apply(party2,	factory.createPersonPartyType());

			List<ch.section11.tr.crs2.AddressType> address2 = party2.getAddress();
			party1.getAddress().addAll(convertAddressList(address2, factory));

			final Converter<ch.section11.tr.crs2.TINType, TINType> inConverter = new Converter<>();
			List<ch.section11.tr.crs2.TINType> inList2 = party2.getTIN();
			inList2.stream().forEach(tin2 -> party1.getTIN().add(inConverter.apply(tin2, factory.createTINType())));

			List<ch.section11.tr.crs2.NamePersonType> nameList2 = party2.getName();
			nameList2.stream().forEach(name2 -> party1.getName().add(convertNamePersonType(name2, factory)));
			// Birth info is converted in two steps. The outer object is converted first, and then
			// its nested CountryInfo is converted separately and set only when both the source
			// country info and the converted birth info are non-null.
			if (party2.getBirthInfo() != null) {
				final Converter<ch.section11.tr.crs2.PersonPartyType.BirthInfo, PersonPartyType.BirthInfo> birthTypeConverter = new Converter<>();
				final PersonPartyType.BirthInfo b1 = birthTypeConverter.apply(party2.getBirthInfo(), factory.createPersonPartyTypeBirthInfo());
				if (party2.getBirthInfo().getCountryInfo() != null && b1 != null) {
					final Converter<ch.section11.tr.crs2.PersonPartyType.BirthInfo.CountryInfo, PersonPartyType.BirthInfo.CountryInfo> birthCTypeConverter = new Converter<>();
					b1.setCountryInfo(birthCTypeConverter.apply(party2.getBirthInfo().getCountryInfo(), factory.createPersonPartyTypeBirthInfoCountryInfo()));
				}
				party1.setBirthInfo(b1);
			}
			return party1;
		}
		return null;
	}

	/**
	 * The first, last, middle and prefix name parts are inner classes of NamePersonType in each
	 * version. So after the Converter pass, each part is recreated as the CRS 1 inner class,
	 * copying only its value and xnlNameType.
	 */
	protected NamePersonType convertNamePersonType(
			ch.section11.tr.crs2.NamePersonType name2, ObjectFactory factory) {
		if(name2!=null) {
			final NamePersonType name1;
			final Converter<ch.section11.tr.crs2.NamePersonType, NamePersonType> nameConverter = new Converter<>();
			name1 = nameConverter.apply(name2, factory.createNamePersonType());
			if (name2.getFirstName() != null) {
				final NamePersonType.FirstName fN = factory.createNamePersonTypeFirstName();
				fN.setValue(name2.getFirstName().getValue());
				fN.setXnlNameType(name2.getFirstName().getXnlNameType());
				name1.setFirstName(fN);
			}
			if (name2.getLastName() != null) {
				final NamePersonType.LastName lN = factory.createNamePersonTypeLastName();
				lN.setValue(name2.getLastName().getValue());
				lN.setXnlNameType(name2.getLastName().getXnlNameType());
				name1.setLastName(lN);
			}
			if (name2.getMiddleName() != null) {
				// Null middle names are skipped, and the remaining ones keep their order.
				name1.getMiddleName().addAll(name2.getMiddleName().stream().filter(Objects::nonNull).map(middleName -> {
							final NamePersonType.MiddleName m2 = factory.createNamePersonTypeMiddleName();
							m2.setValue(middleName.getValue());
							m2.setXnlNameType(middleName.getXnlNameType());
							return m2;
						}).collect(Collectors.toList()));
			}
			if (name2.getNamePrefix() != null) {
				final NamePersonType.NamePrefix pN = factory.createNamePersonTypeNamePrefix();
				pN.setValue(name2.getNamePrefix().getValue());
				pN.setXnlNameType(name2.getNamePrefix().getXnlNameType());
				name1.setNamePrefix(pN);
			}
			if (name2.getNameType() != null) {
				// The name type is mapped by string value. fromValue throws
				// IllegalArgumentException if CRS 1 has no such constant.
				name1.setNameType(OECDNameTypeEnumType.fromValue(name2.getNameType().value()));
			}
			return name1;
		}
		return null;
	}

	/**
	 * Used for account holders. Identification numbers, names and addresses are rebuilt into the
	 * CRS 1 lists after the Converter pass. Unlike the reporting FI, there is no doc spec here,
	 * and a null input gives null.
	 */
	protected OrganisationPartyType convertOrganisation(ch.section11.tr.crs2.OrganisationPartyType orga2, ObjectFactory factory) {
		if(orga2!=null) {
			final Converter<ch.section11.tr.crs2.OrganisationPartyType, OrganisationPartyType> orgaPartyTypeConverter = new Converter<>();
			final OrganisationPartyType party1 = orgaPartyTypeConverter.apply(orga2, factory.createOrganisationPartyType());

			final Converter<ch.section11.tr.crs2.OrganisationINType, OrganisationINType> inConverter = new Converter<>();
			List<ch.section11.tr.crs2.OrganisationINType> inList2 = orga2.getIN();
			inList2.stream().forEach(tin2 -> party1.getIN().add(inConverter.apply(tin2, factory.createOrganisationINType())));

			final Converter<ch.section11.tr.crs2.NameOrganisationType, NameOrganisationType> nameConverter = new Converter<>();
			List<ch.section11.tr.crs2.NameOrganisationType> nameList2 = orga2.getName();
			nameList2.stream().forEach(name2 -> party1.getName().add(nameConverter.apply(name2, factory.createNameOrganisationType())));

			List<ch.section11.tr.crs2.AddressType> address2 = orga2.getAddress();
			party1.getAddress().addAll(convertAddressList(address2, factory));

			return party1;
		}
		return null;
	}

	/**
	 * Used for the reporting FI and for the sponsor and intermediary of a reporting group. It
	 * mirrors convertOrganisation and additionally converts the doc spec. The doc spec is handed
	 * to the converter even when it is null.
	 */
	protected CorrectableOrganisationPartyType convertReportingFI(ch.section11.tr.crs2.CorrectableOrganisationPartyType repFI2, ObjectFactory factory) {
		if(repFI2!=null) {
			final Converter<ch.section11.tr.crs2.CorrectableOrganisationPartyType, CorrectableOrganisationPartyType> corrOrgConverter = new Converter<>();
			final CorrectableOrganisationPartyType repFI1 = corrOrgConverter.apply(repFI2, factory.createCorrectableOrganisationPartyType());

			final Converter<ch.section11.tr.crs2.OrganisationINType, OrganisationINType> inConverter = new Converter<>();
			List<ch.section11.tr.crs2.OrganisationINType> inList2 = repFI2.getIN();
			inList2.stream().forEach(tin2 -> repFI1.getIN().add(inConverter.apply(tin2, factory.createOrganisationINType())));

			final Converter<ch.section11.tr.crs2.NameOrganisationType, NameOrganisationType> nameConverter = new Converter<>();
			List<ch.section11.tr.crs2.NameOrganisationType> nameList2 = repFI2.getName();
			nameList2.stream().forEach(name2 -> repFI1.getName().add(nameConverter.apply(name2, factory.createNameOrganisationType())));

			final Converter<ch.section11.tr.crs2.DocSpecType, DocSpecType> docSpecTypeConverter = new Converter<>();
			repFI1.setDocSpec(docSpecTypeConverter.apply(repFI2.getDocSpec(), factory.createDocSpecType()));

			List<ch.section11.tr.crs2.AddressType> address2 = repFI2.getAddress();
			repFI1.getAddress().addAll(convertAddressList(address2, factory));

			return repFI1;
		}
		return null;
	}

    /**
     * Builds the list in source order, then drops the nulls that convertAddress returns for null
     * entries. A null source list gives an empty list.
     */
    private List<AddressType> convertAddressList(List<ch.section11.tr.crs2.AddressType> addressList2, ObjectFactory factory) {
		List<AddressType> address1List = new ArrayList<>();
		if(addressList2 != null) {
			addressList2.forEach(addressType -> address1List.add(convertAddress(addressType, factory)));
		}
		return address1List.stream().filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * The address content is a mixed list of JAXB elements. Each one is dispatched by its local
	 * element name and wrapped again with the CRS 1 factory method for that element, which keeps
	 * the original order. Elements with any other name, and null elements, are not carried over.
	 */
	private AddressType convertAddress(ch.section11.tr.crs2.AddressType addressType2, ObjectFactory factory) {
		if(addressType2!=null) {
			AddressType address1 = factory.createAddressType();
			if(addressType2.getLegalAddressType()!=null){
				// fromValue throws IllegalArgumentException for a legal address type that has no
				// CRS 1 constant.
				address1.setLegalAddressType(OECDLegalAddressTypeEnumType.fromValue(addressType2.getLegalAddressType().value()));
			}

			for(JAXBElement<?> jaxbElement : addressType2.getContent()) {
				if(jaxbElement!=null) {
					if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
						// The casts rely on each element name pairing with a fixed value type:
						// CountryCode with the country code enum, AddressFree with String, and
						// AddressFix with the fix type.
						address1.getContent().add(factory.createAddressTypeCountryCode(convert((ch.section11.tr.crs2.CountryCodeType) jaxbElement.getValue())));
					} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
						address1.getContent().add(factory.createAddressTypeAddressFree((String) jaxbElement.getValue()));
					} else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
						address1.getContent().add(factory.createAddressTypeAddressFix(convert((ch.section11.tr.crs2.AddressFixType) jaxbElement.getValue(), factory)));
					}
				}
			}
			return address1;
		}
		return null;
	}

	private AddressFixType convert(ch.section11.tr.crs2.AddressFixType value2, ObjectFactory factory) {
		Converter<ch.section11.tr.crs2.AddressFixType, AddressFixType> converter = new Converter<>();
		return converter.apply(value2, factory.createAddressFixType());
	}

	/**
	 * Maps the country code by its string value through EnumCodes.fromValueOrNull. A null value
	 * stays null.
	 */
	private CountryCodeType convert(ch.section11.tr.crs2.CountryCodeType value) {
		if(value!=null) {
			return EnumCodes.fromValueOrNull(CountryCodeType.class, value.value());
		}
		return null;
	}

	/**
	 * There is no null check at this level. A null message spec goes straight to Converter.apply
	 * together with a fresh target.
	 */
	protected MessageSpecType convertMsgSpec(ch.section11.tr.crs2.MessageSpecType msgSpec2, ObjectFactory factory) {
		Converter<ch.section11.tr.crs2.MessageSpecType, MessageSpecType> converter = new Converter<>();
		return converter.apply(msgSpec2, factory.createMessageSpecType());

	}

	/**
	 * Scans the file as UTF-8 lines and stops at the first line that matches. A line must equal
	 * the whole CRS 1 root start tag, namespaces included, apart from case. Any other layout, such
	 * as leading spaces or a different attribute order, yields 2.0.
	 */
	public static final Optional<String> determineTRWIVersion(File file){
		String version=null;
		if(file!=null){
			try (Stream<String> stream = Files.lines(file.toPath(), StandardCharsets.UTF_8)) {
				boolean v1=stream.anyMatch(s -> "<CRS_ROOT xmlns:stf=\"urn:oecd:ties:stf:v4\" xmlns:ftc=\"urn:oecd:ties:fatca:v1\" xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v1\" xmlns:crs=\"urn:oecd:ties:crs:v1\">".equalsIgnoreCase(s));
				if(v1) {
					version = "1.0";
				}else {
					version = "2.0";
				}
			} catch (IOException | UncheckedIOException e) {
				logger.error("Cannot convert given file.", e);
			}

		}

		return Optional.ofNullable(version);
	}

	/**
	 * Parses the file into a DOM and reads the root element's version attribute.
	 */
	public static final Optional<String> determineCRSVersion(File file) {
		String version = null;
		if (file != null) {
			try {
				final Document document = getXmlDocument(file.getAbsolutePath());
				if (document != null) {
					final Element root = document.getDocumentElement();
					if (root != null) {
						version = root.getAttribute("version");
						// DOM getAttribute returns an empty string when the attribute is absent.
						// Mapping that to null makes a root without a version give an empty
						// Optional, the same as a parse failure.
						if("".equals(version)){
							version=null;
						}
						logger.debug("Detected report type:{}", version);
					}
				}
			} catch (Exception e) {
				logger.error("error loading document: {}", file.getAbsolutePath(), e);
			}
		}
		return Optional.ofNullable(version);
	}

	/**
	 * Parsing is namespace aware. The stream is closed by try-with-resources. Any parse or I/O
	 * failure is logged and yields null, so callers must check the result.
	 */
	public static Document getXmlDocument(String xmlFilePath) {
		Document doc = null;
		final DocumentBuilderFactory dbf = SecureXml.newDocumentBuilderFactory();
		dbf.setNamespaceAware(true);
		try (FileInputStream xmlIn = new FileInputStream(xmlFilePath)) {
			doc = dbf.newDocumentBuilder().parse(xmlIn);
		} catch (Exception e) {
			logger.error("Error loading xml document!", e);
		}
		return doc;
	}



}
