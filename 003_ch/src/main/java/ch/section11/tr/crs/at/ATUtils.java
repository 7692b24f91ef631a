/*
 * Converts CRS reports from the JAXB model in this package into the ch.section11.tr.crs model, and
 * reads, writes and version-checks the report files. importPayload unmarshals a file into a
 * CRSOECD tree. convert(CRSOECD) then walks that tree from the top: message spec, each body,
 * reporting groups, account reports, parties, names and addresses, with each overload building a
 * new target object from the target package's ObjectFactory and returning null for null input.
 * exportPayload marshals a tree back to a file and checks it against the version 1.0 schema, while
 * determineCRSVersion reads only the root element. The class keeps no state beyond its logger, so
 * its methods can be called in any order.
 */
package ch.section11.tr.crs.at;

import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbEscaping;
import ch.section11.tr.xml.SecureXml;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The many convert overloads are chosen by the static type of the argument, so passing a getter's
 * result selects the overload for that getter's declared type.
 */
public class ATUtils extends BaseUtils implements XMLExporter<CRSOECD>, XMLImporter<CRSOECD> {
	private static final Logger logger = LoggerFactory.getLogger(ATUtils.class);
	/**
	 * Namespace that, together with the local name Crs_National on the root element, marks a
	 * version 2.0 national report.
	 */
	static final String NATIONAL_CRS_V2_NS = "urn:oecd:ties:nationalcrs:v2";

	/**
	 * Returns "2.0" only when the root element's local name is Crs_National and its namespace is
	 * NATIONAL_CRS_V2_NS; every other case, including a null file, an unreadable or unparsable
	 * file or any other root, yields the default "1.0". For example a root <Crs_National
	 * xmlns="urn:oecd:ties:nationalcrs:v2"> gives "2.0", while the same element in no namespace
	 * gives "1.0".
	 */
	public static final String determineCRSVersion(File f) {
		String retVal = "1.0";
		if(f != null) {
			try {
				// getXmlDocument catches its own exceptions and returns null, so a parse failure
				// is handled by the null check below rather than by the catch.
				Document doc = getXmlDocument(f.getAbsolutePath());
				if (doc != null) {
					Element docElement = doc.getDocumentElement();
					if (docElement != null) {
						String rootElementName = docElement.getTagName();
						logger.debug("Root element: {} ({})", rootElementName, docElement.getNamespaceURI());
						// Compares the local name and namespace rather than the tag name, so a
						// prefixed root such as ns:Crs_National still matches.
						if ("Crs_National".equals(docElement.getLocalName())
								&& NATIONAL_CRS_V2_NS.equals(docElement.getNamespaceURI())) {
							retVal = "2.0";
						}
						logger.debug("Detected report type:{}", retVal);
					}
				}
			} catch (Exception e) {
				// Any exception while inspecting the document is logged and the default version is
				// kept.
				logger.error("error loading document: {}", f.getAbsolutePath(), e);
			}
		}
		return retVal;
	}

	/**
	 * Parses the file into a namespace-aware DOM and returns null instead of throwing when the
	 * file cannot be opened or parsed, so callers must check the result for null.
	 */
	public static Document getXmlDocument(String xmlFilePath) {
		Document doc = null;
		DocumentBuilderFactory dbf = SecureXml.newDocumentBuilderFactory();
		// Namespace awareness is required for getLocalName and getNamespaceURI, which
		// determineCRSVersion relies on; a DOM built without it returns null from both, so every
		// file would be seen as version 1.0.
		dbf.setNamespaceAware(true);
		// try-with-resources closes the stream whether or not parsing succeeds.
		try (FileInputStream xmlIn = new FileInputStream(xmlFilePath)) {
			doc = dbf.newDocumentBuilder().parse(xmlIn);
		} catch (Exception e) {
			logger.error("Error loading xml document!", e);
		}
		return doc;
	}

	/**
	 * Always returns a new target CRSOECD, which stays empty when the input is null; otherwise it
	 * fills the message spec and version, then each body in input order.
	 */
	public ch.section11.tr.crs.CRSOECD convert(CRSOECD atCrsOECD) {
		ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
		ch.section11.tr.crs.CRSOECD crs = factory.createCRSOECD();
		if (Objects.nonNull(atCrsOECD)) {
			crs.setMessageSpec(convert(atCrsOECD.getMessageSpec()));

			crs.setVersion(atCrsOECD.getVersion());
			// A null or empty body list leaves the target's body list empty.
			if (Objects.nonNull(atCrsOECD.getCrsBody()) && !atCrsOECD.getCrsBody().isEmpty()) {
				List<CrsBodyType> bodyList = atCrsOECD.getCrsBody();
				for (CrsBodyType crsBodyType : bodyList) {
					crs.getCrsBody().add(convert(crsBodyType));
				}
			}
		}
		return crs;
	}

	/**
	 * Converts the reporting FI and appends every reporting group; a null body gives null.
	 */
	public ch.section11.tr.crs.CrsBodyType convert(CrsBodyType c) {
		ch.section11.tr.crs.CrsBodyType retVal = null;
		if (Objects.nonNull(c)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			retVal = factory.createCrsBodyType();
			retVal.setReportingFI(convert(c.getReportingFI()));
			if (Objects.nonNull(c.getReportingGroup())) {
				retVal.getReportingGroup().addAll(convert(c.getReportingGroup()));
			}
		}
		return retVal;
	}

	/**
	 * Maps each group one to one and keeps their order, and a null element becomes a null entry. A
	 * null list yields null rather than an empty list, which is why callers test the source list
	 * before calling addAll.
	 */
	public List<ch.section11.tr.crs.CrsBodyType.ReportingGroup> convert(
			List<CrsBodyType.ReportingGroup> atReportingGroupList) {
		ArrayList<ch.section11.tr.crs.CrsBodyType.ReportingGroup> retVal = null;
		if (Objects.nonNull(atReportingGroupList)) {
			retVal = new ArrayList<>();
			for (CrsBodyType.ReportingGroup atReportingGroup : atReportingGroupList) {
				retVal.add(convert(atReportingGroup));
			}
		}
		return retVal;
	}

	/**
	 * Intermediary and sponsor are each converted on their own and may come back null; account
	 * reports are appended only when the source list is present.
	 */
	public ch.section11.tr.crs.CrsBodyType.ReportingGroup convert(CrsBodyType.ReportingGroup reportingGroup) {
		ch.section11.tr.crs.CrsBodyType.ReportingGroup retVal = null;
		if (Objects.nonNull(reportingGroup)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			retVal = factory.createCrsBodyTypeReportingGroup();
			retVal.setIntermediary(convert(reportingGroup.getIntermediary()));
			retVal.setSponsor(convert(reportingGroup.getSponsor()));
			if (Objects.nonNull(reportingGroup.getAccountReport())) {
				retVal.getAccountReport().addAll(convertAcctRepList(reportingGroup.getAccountReport()));
			}
		}
		return retVal;
	}

	/**
	 * Same one-to-one, order-keeping mapping as the other list converters; a null list gives null.
	 */
	public List<ch.section11.tr.crs.CorrectableAccountReportType> convertAcctRepList(
			List<CorrectableAccountReportType> atAccountReportList) {
		List<ch.section11.tr.crs.CorrectableAccountReportType> retVal = null;
		if (Objects.nonNull(atAccountReportList)) {
			retVal = new ArrayList<>();
			for (CorrectableAccountReportType atAccountReport : atAccountReportList) {
				retVal.add(convert(atAccountReport));
			}
		}
		return retVal;
	}

	/**
	 * Converts balance, holder, account number and doc spec, then appends the converted
	 * controlling persons and payments to the target's lists.
	 */
	public ch.section11.tr.crs.CorrectableAccountReportType convert(CorrectableAccountReportType atAccountReport) {
		ch.section11.tr.crs.CorrectableAccountReportType retVal = null;
		if (Objects.nonNull(atAccountReport)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			retVal = factory.createCorrectableAccountReportType();
			retVal.setAccountBalance(convert(atAccountReport.getAccountBalance()));
			retVal.setAccountHolder(convert(atAccountReport.getAccountHolder()));
			retVal.setAccountNumber(convert(atAccountReport.getAccountNumber()));
			retVal.setDocSpec(convert(atAccountReport.getDocSpec()));
			if (Objects.nonNull(retVal.getControllingPerson())) {
				retVal.getControllingPerson().addAll(convertCtrlPersList(atAccountReport.getControllingPerson()));
			}
			if (Objects.nonNull(retVal.getPayment())) {
				retVal.getPayment().addAll(convertPaymentList(atAccountReport.getPayment()));
			}
		}
		return retVal;
	}

	/**
	 * Converts each controlling person in order; a null list gives null.
	 */
	public List<ch.section11.tr.crs.ControllingPersonType> convertCtrlPersList(
			List<ControllingPersonType> atControllingPersonList) {
		List<ch.section11.tr.crs.ControllingPersonType> retVal = null;
		if (Objects.nonNull(atControllingPersonList)) {
			retVal = new ArrayList<>();
			for (ControllingPersonType atCP : atControllingPersonList) {
				retVal.add(convert(atCP));
			}
		}
		return retVal;
	}

	/**
	 * Converts each payment in order; a null list gives null.
	 */
	public List<ch.section11.tr.crs.PaymentType> convertPaymentList(List<PaymentType> atPaymentList) {
		List<ch.section11.tr.crs.PaymentType> retVal = null;
		if (Objects.nonNull(atPaymentList)) {
			retVal = new ArrayList<>();
			for (PaymentType atPayment : atPaymentList) {
				retVal.add(convert(atPayment));
			}
		}
		return retVal;
	}

	/**
	 * Converts the payment amount through the MonAmntType overload and maps the payment type enum;
	 * null in, null out.
	 */
	public ch.section11.tr.crs.PaymentType convert(PaymentType atPayment) {

		if (Objects.nonNull(atPayment)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.PaymentType retVal = factory.createPaymentType();

			retVal.setPaymentAmnt(convert(atPayment.getPaymentAmnt()));
			retVal.setType(convert(atPayment.getType()));
			return retVal;
		}
		return null;
	}

	/**
	 * Maps by the enum's string value through the target's fromValue, so it relies on the target
	 * enum accepting the same value.
	 */
	public ch.section11.tr.crs.CrsPaymentTypeEnumType convert(CrsPaymentTypeEnumType type) {
		if (Objects.nonNull(type)) {
			return ch.section11.tr.crs.CrsPaymentTypeEnumType.fromValue(type.value());
		}
		return null;
	}

	/**
	 * Only the controlling-person type and the individual are carried over; no other field of the
	 * source is read.
	 */
	public ch.section11.tr.crs.ControllingPersonType convert(ControllingPersonType atControllingPerson) {
		if (Objects.nonNull(atControllingPerson)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.ControllingPersonType retVal = factory.createControllingPersonType();

			retVal.setCtrlgPersonType(convert(atControllingPerson.getCtrlgPersonType()));

			retVal.setIndividual(convert(atControllingPerson.getIndividual()));

			return retVal;

		}
		return null;
	}

	/**
	 * Converts birth info, then appends converted addresses, names, nationalities, residence
	 * countries and TINs. Each list is appended only when the source list is non-null, which
	 * matters for convertTINList and convertNameList because they do not check their argument.
	 */
	public ch.section11.tr.crs.PersonPartyType convert(PersonPartyType atIndividual) {
		if (Objects.nonNull(atIndividual)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.PersonPartyType retVal = factory.createPersonPartyType();
			retVal.setBirthInfo(convert(atIndividual.getBirthInfo()));
			if (Objects.nonNull(atIndividual.getAddress())) {
				retVal.getAddress().addAll(convertAddrList(atIndividual.getAddress()));
			}
			if (Objects.nonNull(atIndividual.getName())) {
				retVal.getName().addAll(convertNameList(atIndividual.getName()));
			}

			if (Objects.nonNull(atIndividual.getNationality())) {
				retVal.getNationality().addAll(convertCountryCdList(atIndividual.getNationality()));
			}
			if (Objects.nonNull(atIndividual.getResCountryCode())) {
				retVal.getResCountryCode().addAll(convertCountryCdList(atIndividual.getResCountryCode()));
			}
			if (Objects.nonNull(atIndividual.getTIN())) {
				retVal.getTIN().addAll(convertTINList(atIndividual.getTIN()));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * Has no null check on its argument, so callers must pass a non-null list; a null TIN entry
	 * becomes a null entry.
	 */
	public List<ch.section11.tr.crs.TINType> convertTINList(List<TINType> atTINList) {
		ArrayList<ch.section11.tr.crs.TINType> retVal = new ArrayList<>();
		for (TINType tin : atTINList) {
			retVal.add(convert(tin));
		}
		return retVal;
	}

	/**
	 * IssuedBy is mapped as a country code, while the TIN text is copied unchanged.
	 */
	public ch.section11.tr.crs.TINType convert(TINType atTIN) {
		if (Objects.nonNull(atTIN)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.TINType retVal = factory.createTINType();
			retVal.setIssuedBy(convert(atTIN.getIssuedBy()));
			retVal.setValue(atTIN.getValue());
			return retVal;
		}
		return null;
	}

	/**
	 * Like convertTINList, expects a non-null list and keeps the order of the names.
	 */
	public List<ch.section11.tr.crs.NamePersonType> convertNameList(List<NamePersonType> atNameList) {
		ArrayList<ch.section11.tr.crs.NamePersonType> retVal = new ArrayList<>();
		for (NamePersonType name : atNameList) {
			retVal.add(convert(name));
		}
		return retVal;
	}

	/**
	 * First name, last name and prefix are rebuilt as target nested types and the name type enum
	 * is mapped. GeneralSuffix and PrecedingTitle are assigned directly, and generation
	 * identifiers, suffixes and titles are appended without converting their elements.
	 */
	public ch.section11.tr.crs.NamePersonType convert(NamePersonType atName) {
		if (Objects.nonNull(atName)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.NamePersonType retVal = factory.createNamePersonType();
			retVal.setFirstName(convert(atName.getFirstName()));
			retVal.setGeneralSuffix(atName.getGeneralSuffix());
			retVal.setLastName(convert(atName.getLastName()));
			retVal.setNamePrefix(convert(atName.getNamePrefix()));
			retVal.setNameType(convert(atName.getNameType()));
			retVal.setPrecedingTitle(atName.getPrecedingTitle());
			if (Objects.nonNull(atName.getGenerationIdentifier())) {
				retVal.getGenerationIdentifier().addAll(atName.getGenerationIdentifier());
			}
			if (Objects.nonNull(atName.getMiddleName())) {
				retVal.getMiddleName().addAll(convertMiddleNameList(atName.getMiddleName()));
			}
			if (Objects.nonNull(atName.getSuffix())) {
				retVal.getSuffix().addAll(atName.getSuffix());
			}
			if (Objects.nonNull(atName.getTitle())) {
				retVal.getTitle().addAll(atName.getTitle());
			}
			return retVal;
		}
		return null;
	}

	/**
	 * Expects a non-null list; each middle name is rebuilt in order.
	 */
	public List<ch.section11.tr.crs.NamePersonType.MiddleName> convertMiddleNameList(
			List<NamePersonType.MiddleName> atMiddleNameList) {
		ArrayList<ch.section11.tr.crs.NamePersonType.MiddleName> retVal = new ArrayList<>();
		for (NamePersonType.MiddleName middleName : atMiddleNameList) {
			retVal.add(convert(middleName));
		}
		return retVal;
	}

	/**
	 * Copies the value and the xnlNameType attribute. Prefix, last name and first name below
	 * follow the same pattern, because each one is a separate nested type in each model.
	 */
	public ch.section11.tr.crs.NamePersonType.MiddleName convert(NamePersonType.MiddleName atMiddleName) {
		if (Objects.nonNull(atMiddleName)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.NamePersonType.MiddleName retVal = factory.createNamePersonTypeMiddleName();
			retVal.setValue(atMiddleName.getValue());
			retVal.setXnlNameType(atMiddleName.getXnlNameType());
			return retVal;
		}
		return null;
	}

	/**
	 * Maps the name type by its string value through the target enum's fromValue.
	 */
	public ch.section11.tr.crs.OECDNameTypeEnumType convert(OECDNameTypeEnumType atNameType) {
		if (Objects.nonNull(atNameType)) {
			return ch.section11.tr.crs.OECDNameTypeEnumType.fromValue(atNameType.value());
		}
		return null;
	}

	public ch.section11.tr.crs.NamePersonType.NamePrefix convert(NamePersonType.NamePrefix atNamePrefix) {
		if (Objects.nonNull(atNamePrefix)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.NamePersonType.NamePrefix retVal = factory.createNamePersonTypeNamePrefix();
			retVal.setValue(atNamePrefix.getValue());
			retVal.setXnlNameType(atNamePrefix.getXnlNameType());
			return retVal;
		}
		return null;
	}

	public ch.section11.tr.crs.NamePersonType.LastName convert(NamePersonType.LastName atLastName) {
		if (Objects.nonNull(atLastName)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.NamePersonType.LastName retVal = factory.createNamePersonTypeLastName();
			retVal.setValue(atLastName.getValue());
			retVal.setXnlNameType(atLastName.getXnlNameType());
			return retVal;
		}
		return null;
	}

	public ch.section11.tr.crs.NamePersonType.FirstName convert(NamePersonType.FirstName atFirstName) {
		if (Objects.nonNull(atFirstName)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.NamePersonType.FirstName retVal = factory.createNamePersonTypeFirstName();
			retVal.setValue(atFirstName.getValue());
			retVal.setXnlNameType(atFirstName.getXnlNameType());
			return retVal;
		}
		return null;
	}

	/**
	 * A null list gives null; the address overload can also add null entries when an address has
	 * no content.
	 */
	public List<ch.section11.tr.crs.AddressType> convertAddrList(List<AddressType> atAddressList) {
		if (Objects.nonNull(atAddressList)) {
			ArrayList<ch.section11.tr.crs.AddressType> retVal = new ArrayList<>();
			for (AddressType addr : atAddressList) {
				retVal.add(convert(addr));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * The source content is a mixed list of JAXBElements. Each one is dispatched by its element
	 * local name and rewrapped with the target factory, keeping the order; for example content
	 * [CountryCode, AddressFree] becomes a converted country code followed by the same free-text
	 * string. Elements with any other local name are dropped, and an address with empty content
	 * converts to null even when it has a legal address type.
	 */
	public ch.section11.tr.crs.AddressType convert(AddressType atAddressType) {
		if (Objects.nonNull(atAddressType)) {

			if (!atAddressType.getContent().isEmpty()) {
				ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
				ch.section11.tr.crs.AddressType retVal = factory.createAddressType();
				for (JAXBElement<?> jaxbElement : atAddressType.getContent()) {
					// The cast relies on a CountryCode element carrying a CountryCodeType value;
					// any other value type would raise ClassCastException.
					if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
						retVal.getContent().add(factory
								.createAddressTypeCountryCode(convert((CountryCodeType) jaxbElement.getValue())));
					} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
						retVal.getContent().add(factory.createAddressTypeAddressFree((String) jaxbElement.getValue()));
					} else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
						retVal.getContent()
								.add(factory.createAddressTypeAddressFix(
										convert((AddressFixType) jaxbElement.getValue())));
					}
				}
				// The legal address type is mapped after the content loop and is set only on
				// addresses that have content.
				retVal.setLegalAddressType(convert(atAddressType.getLegalAddressType()));
				return retVal;
			}
		}
		return null;
	}

	/**
	 * Copies the structured address field by field; it is private and is called only from the
	 * AddressFix branch above.
	 */
	private ch.section11.tr.crs.AddressFixType convert(AddressFixType atAddressFix) {
		if (Objects.nonNull(atAddressFix)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.AddressFixType retVal = factory.createAddressFixType();
			retVal.setBuildingIdentifier(atAddressFix.getBuildingIdentifier());
			retVal.setCity(atAddressFix.getCity());
			retVal.setCountrySubentity(atAddressFix.getCountrySubentity());
			retVal.setDistrictName(atAddressFix.getDistrictName());
			retVal.setFloorIdentifier(atAddressFix.getFloorIdentifier());
			retVal.setPOB(atAddressFix.getPOB());
			retVal.setPostCode(atAddressFix.getPostCode());
			retVal.setStreet(atAddressFix.getStreet());
			retVal.setSuiteIdentifier(atAddressFix.getSuiteIdentifier());
			return retVal;
		}
		return null;
	}

	public ch.section11.tr.crs.OECDLegalAddressTypeEnumType convert(OECDLegalAddressTypeEnumType atLegalAddressType) {
		if (Objects.nonNull(atLegalAddressType)) {
			return ch.section11.tr.crs.OECDLegalAddressTypeEnumType.fromValue(atLegalAddressType.value());
		}
		return null;
	}

	/**
	 * Birth date, city and city subentity are copied unchanged; only the country info is
	 * converted.
	 */
	public ch.section11.tr.crs.PersonPartyType.BirthInfo convert(PersonPartyType.BirthInfo atBirthInfo) {
		if (Objects.nonNull(atBirthInfo)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.PersonPartyType.BirthInfo retVal = factory.createPersonPartyTypeBirthInfo();
			retVal.setBirthDate(atBirthInfo.getBirthDate());
			retVal.setCity(atBirthInfo.getCity());
			retVal.setCitySubentity(atBirthInfo.getCitySubentity());
			retVal.setCountryInfo(convert(atBirthInfo.getCountryInfo()));
			return retVal;
		}
		return null;
	}

	/**
	 * The country code is mapped through the enum overload, and the former country name is copied
	 * as text.
	 */
	public ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo convert(
			PersonPartyType.BirthInfo.CountryInfo atCountryInfo) {
		if (Objects.nonNull(atCountryInfo)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.PersonPartyType.BirthInfo.CountryInfo retVal = factory
					.createPersonPartyTypeBirthInfoCountryInfo();
			retVal.setCountryCode(convert(atCountryInfo.getCountryCode()));
			retVal.setFormerCountryName(atCountryInfo.getFormerCountryName());
			return retVal;
		}
		return null;
	}

	/**
	 * Uses EnumCodes.fromValueOrNull rather than the target's fromValue, as do the converters for
	 * account number type, holder type, currency and country code.
	 */
	public ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType convert(CrsCtrlgPersonTypeEnumType atCtrlgPersonType) {
		if (Objects.nonNull(atCtrlgPersonType)) {
			return EnumCodes.fromValueOrNull(ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType.class,
					atCtrlgPersonType.value());
		}
		return null;
	}

	/**
	 * Copies the account number text and the closed, dormant and undocumented flags, and maps the
	 * number type enum.
	 */
	public ch.section11.tr.crs.FIAccountNumberType convert(FIAccountNumberType atAccountNumber) {
		if (Objects.nonNull(atAccountNumber)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.FIAccountNumberType retVal = factory.createFIAccountNumberType();
			retVal.setAcctNumberType(convert(atAccountNumber.getAcctNumberType()));
			retVal.setClosedAccount(atAccountNumber.isClosedAccount());
			retVal.setDormantAccount(atAccountNumber.isDormantAccount());
			retVal.setUndocumentedAccount(atAccountNumber.isUndocumentedAccount());
			retVal.setValue(atAccountNumber.getValue());
			return retVal;
		}
		return null;
	}

	public ch.section11.tr.crs.AcctNumberTypeEnumType convert(AcctNumberTypeEnumType atAcctNumberType) {
		if (Objects.nonNull(atAcctNumberType)) {
			return EnumCodes.fromValueOrNull(ch.section11.tr.crs.AcctNumberTypeEnumType.class,
					atAcctNumberType.value());
		}
		return null;
	}

	/**
	 * A holder may have an individual, an organisation or neither; each is converted on its own,
	 * and a missing one stays null.
	 */
	public ch.section11.tr.crs.AccountHolderType convert(AccountHolderType atAccountHolder) {
		if (Objects.nonNull(atAccountHolder)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.AccountHolderType retVal = factory.createAccountHolderType();
			retVal.setAcctHolderType(convert(atAccountHolder.getAcctHolderType()));
			retVal.setIndividual(convert(atAccountHolder.getIndividual()));
			retVal.setOrganisation(convert(atAccountHolder.getOrganisation()));
			return retVal;
		}
		return null;
	}

	/**
	 * Appends converted addresses, identification numbers, names and residence countries, each
	 * only when the source list is non-null.
	 */
	public ch.section11.tr.crs.OrganisationPartyType convert(OrganisationPartyType atOrganisation) {
		if (Objects.nonNull(atOrganisation)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.OrganisationPartyType retVal = factory.createOrganisationPartyType();
			if (Objects.nonNull(atOrganisation.getAddress())) {
				retVal.getAddress().addAll(convertAddrList(atOrganisation.getAddress()));
			}

			if (Objects.nonNull(atOrganisation.getIN())) {
				retVal.getIN().addAll(convertINList(atOrganisation.getIN()));
			}
			if (Objects.nonNull(atOrganisation.getName())) {
				retVal.getName().addAll(convertOrgNameList(atOrganisation.getName()));
			}
			if (Objects.nonNull(atOrganisation.getResCountryCode())) {
				retVal.getResCountryCode().addAll(convertCountryCdList(atOrganisation.getResCountryCode()));
			}
			return retVal;

		}
		return null;
	}

	/**
	 * Converts each organisation name in order; a null list gives null.
	 */
	public List<ch.section11.tr.crs.NameOrganisationType> convertOrgNameList(List<NameOrganisationType> atNameList) {
		if (Objects.nonNull(atNameList)) {
			ArrayList<ch.section11.tr.crs.NameOrganisationType> retVal = new ArrayList<>();
			for (NameOrganisationType atName : atNameList) {
				retVal.add(convert(atName));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * The name type is mapped through the OECDNameTypeEnumType overload and the name text is
	 * copied.
	 */
	public ch.section11.tr.crs.NameOrganisationType convert(NameOrganisationType atName) {
		if (Objects.nonNull(atName)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.NameOrganisationType retVal = factory.createNameOrganisationType();
			retVal.setNameType(convert(atName.getNameType()));
			retVal.setValue(atName.getValue());
			return retVal;
		}
		return null;
	}

	/**
	 * Converts each identification number in order; a null list gives null.
	 */
	public List<ch.section11.tr.crs.OrganisationINType> convertINList(List<OrganisationINType> atINList) {
		if (Objects.nonNull(atINList)) {
			ArrayList<ch.section11.tr.crs.OrganisationINType> retVal = new ArrayList<>();
			for (OrganisationINType atIN : atINList) {
				retVal.add(convert(atIN));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * INType is assigned unchanged, while IssuedBy is mapped as a country code.
	 */
	public ch.section11.tr.crs.OrganisationINType convert(OrganisationINType atIN) {
		if (Objects.nonNull(atIN)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.OrganisationINType retVal = factory.createOrganisationINType();
			retVal.setINType(atIN.getINType());
			retVal.setIssuedBy(convert(atIN.getIssuedBy()));
			retVal.setValue(atIN.getValue());
			return retVal;
		}
		return null;
	}

	public ch.section11.tr.crs.CrsAcctHolderTypeEnumType convert(CrsAcctHolderTypeEnumType atAcctHolderType) {
		if (Objects.nonNull(atAcctHolderType)) {
			return EnumCodes.fromValueOrNull(ch.section11.tr.crs.CrsAcctHolderTypeEnumType.class,
					atAcctHolderType.value());
		}
		return null;
	}

	/**
	 * The amount value is copied unchanged; only the currency code is mapped.
	 */
	public ch.section11.tr.crs.MonAmntType convert(MonAmntType atMonAmnt) {
		if (Objects.nonNull(atMonAmnt)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.MonAmntType retVal = factory.createMonAmntType();
			retVal.setCurrCode(convert(atMonAmnt.getCurrCode()));
			retVal.setValue(atMonAmnt.getValue());
			return retVal;
		}
		return null;
	}

	public ch.section11.tr.crs.CurrCodeType convert(CurrCodeType atCurrCode) {
		if (Objects.nonNull(atCurrCode)) {
			return EnumCodes.fromValueOrNull(ch.section11.tr.crs.CurrCodeType.class, atCurrCode.value());
		}
		return null;
	}

	/**
	 * Same mapping as the plain organisation party, plus the converted doc spec.
	 */
	public ch.section11.tr.crs.CorrectableOrganisationPartyType convert(
			CorrectableOrganisationPartyType atCorrectableOrg) {
		if (Objects.nonNull(atCorrectableOrg)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.CorrectableOrganisationPartyType retVal = factory
					.createCorrectableOrganisationPartyType();

			retVal.setDocSpec(convert(atCorrectableOrg.getDocSpec()));

			if (Objects.nonNull(atCorrectableOrg.getAddress())) {
				retVal.getAddress().addAll(convertAddrList(atCorrectableOrg.getAddress()));
			}
			if (Objects.nonNull(atCorrectableOrg.getIN())) {
				retVal.getIN().addAll(convertINList(atCorrectableOrg.getIN()));
			}
			if (Objects.nonNull(atCorrectableOrg.getName())) {
				retVal.getName().addAll(convertOrgNameList(atCorrectableOrg.getName()));
			}
			if (Objects.nonNull(atCorrectableOrg.getResCountryCode())) {
				retVal.getResCountryCode().addAll(convertCountryCdList(atCorrectableOrg.getResCountryCode()));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * Maps each country code in order; a null list gives null, and a null code becomes a null
	 * entry.
	 */
	public List<ch.section11.tr.crs.CountryCodeType> convertCountryCdList(List<CountryCodeType> atResCountryCode) {
		if (Objects.nonNull(atResCountryCode)) {
			ArrayList<ch.section11.tr.crs.CountryCodeType> retVal = new ArrayList<>();
			for (CountryCodeType atCode : atResCountryCode) {
				retVal.add(convert(atCode));
			}
			return retVal;
		}
		return null;
	}

	/**
	 * The two correction references go through the inherited convertZeroLengthToNull, while
	 * DocRefId is copied unchanged and the type indicator is mapped through fromValue.
	 */
	public ch.section11.tr.crs.DocSpecType convert(DocSpecType atDocSpec) {
		if (Objects.nonNull(atDocSpec)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.DocSpecType retVal = factory.createDocSpecType();
			retVal.setCorrDocRefId(convertZeroLengthToNull(atDocSpec.getCorrDocRefId()));
			retVal.setCorrMessageRefId(convertZeroLengthToNull(atDocSpec.getCorrMessageRefId()));
			retVal.setDocRefId(atDocSpec.getDocRefId());
			retVal.setDocTypeIndic(convert(atDocSpec.getDocTypeIndic()));
			return retVal;
		}
		return null;
	}

	public ch.section11.tr.crs.OECDDocTypeIndicEnumType convert(OECDDocTypeIndicEnumType atDocTypeIndic) {
		if (Objects.nonNull(atDocTypeIndic)) {
			return ch.section11.tr.crs.OECDDocTypeIndicEnumType.fromValue(atDocTypeIndic.value());
		}
		return null;
	}

	/**
	 * Contact, message reference, reporting period, sending company IN, timestamp and warning are
	 * assigned directly; the message type, type indicator and both country codes are mapped
	 * through their enum overloads.
	 */
	public ch.section11.tr.crs.MessageSpecType convert(MessageSpecType atMessageSpec) {
		if (Objects.nonNull(atMessageSpec)) {
			ch.section11.tr.crs.ObjectFactory factory = new ch.section11.tr.crs.ObjectFactory();
			ch.section11.tr.crs.MessageSpecType retVal = factory.createMessageSpecType();

			retVal.setContact(atMessageSpec.getContact());
			retVal.setMessageRefId(atMessageSpec.getMessageRefId());
			retVal.setMessageType(convert(atMessageSpec.getMessageType()));
			retVal.setMessageTypeIndic(convert(atMessageSpec.getMessageTypeIndic()));
			retVal.setReceivingCountry(convert(atMessageSpec.getReceivingCountry()));
			retVal.setReportingPeriod(atMessageSpec.getReportingPeriod());
			retVal.setSendingCompanyIN(atMessageSpec.getSendingCompanyIN());
			retVal.setTimestamp(atMessageSpec.getTimestamp());
			retVal.setTransmittingCountry(convert(atMessageSpec.getTransmittingCountry()));
			retVal.setWarning(atMessageSpec.getWarning());
			return retVal;
		}
		return null;
	}

	public ch.section11.tr.crs.CountryCodeType convert(CountryCodeType atCountryCode) {
		if (Objects.nonNull(atCountryCode)) {
			return EnumCodes.fromValueOrNull(ch.section11.tr.crs.CountryCodeType.class, atCountryCode.value());
		}
		return null;
	}

	public ch.section11.tr.crs.CrsMessageTypeIndicEnumType convert(CrsMessageTypeIndicEnumType atMessageTypeIndic) {
		if (Objects.nonNull(atMessageTypeIndic)) {
			return ch.section11.tr.crs.CrsMessageTypeIndicEnumType.fromValue(atMessageTypeIndic.value());
		}
		return null;
	}

	public ch.section11.tr.crs.MessageTypeEnumType convert(MessageTypeEnumType atMessageType) {
		if (Objects.nonNull(atMessageType)) {
			return ch.section11.tr.crs.MessageTypeEnumType.fromValue(atMessageType.value());
		}
		return null;
	}

	/**
	 * Unmarshals the whole file with the cached CRSOECD context. On a JAXBException it logs the
	 * error, adds two messages (the file path and the exception's message) to errors and returns
	 * null. A null file returns null with no message, and a null errors list is replaced by a
	 * local one, so in that case the messages reach only the log.
	 */
	@Override
	public CRSOECD importPayload(File f, int payloadVersion, ArrayList<String> errors) {
		CRSOECD retVal = null;
		if (f == null) {
			return null;
		}
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		try {
			// create JAXB context and instantiate unmarshaller
			JAXBContext jaxbContext = JaxbCache.context(CRSOECD.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// The cast assumes the root element unmarshals directly to CRSOECD and not to a
			// JAXBElement wrapper; any other result throws ClassCastException, which is not caught
			// here.
			retVal = (CRSOECD) jaxbUnmarshaller.unmarshal(f);
		} catch (JAXBException e) {
			logger.error("Error loading CRSOECD File: {}", f.getAbsolutePath(), e);
			errors.add("Error loading CRSOECD File: " + f.getAbsolutePath());
			errors.add(e.getLocalizedMessage());
		}
		return retVal;
	}

	/**
	 * Runs exportPayloadChecked through ExportSequenceGuard.run with the same payload and errors
	 * list, and returns the boolean that run gives back.
	 */
	@Override
	public boolean exportPayload(CRSOECD payload, File outputFile, ArrayList<String> errors) {
		return ExportSequenceGuard.run(payload, errors,
				() -> exportPayloadChecked(payload, outputFile, errors));
	}

	/**
	 * Writes the payload as formatted UTF-8 XML, then validates the written file against the
	 * version 1.0 schema. Returns true only when the write did not fail and validation reports the
	 * file valid; a null outputFile skips both steps and returns false without adding a message to
	 * errors.
	 */
	private boolean exportPayloadChecked(CRSOECD payload, File outputFile, ArrayList<String> errors) {
		boolean retVal = true;
		if (Objects.nonNull(outputFile)) {
			logger.debug("file selected: {}", outputFile.getAbsolutePath());
			try {
				JAXBContext context = JaxbCache.context(CRSOECD.class);
				Marshaller m = context.createMarshaller();
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
				// The escaping handler is installed on this marshaller before marshal is called,
				// so it applies to this whole write.
				JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
				// The two flags let the finally block tell whether the stream was opened and
				// whether marshal finished. For example, when the file opens but marshal throws a
				// JAXBException, opened is true and written is false, so the partial file is
				// removed and the exception reaches the outer catch.
				boolean outputOpened = false;
				boolean outputWritten = false;
				try (FileOutputStream outputStream = new FileOutputStream(outputFile);) {
					outputOpened = true;
					m.marshal(payload, outputStream);
					outputWritten = true;
				} catch (FileNotFoundException e) {
					// Rethrown so the outer catch records it in errors and returns false; the open
					// failed, so outputOpened is still false and nothing is removed.
					throw e;
				} catch (IOException e) {
					// An IOException here can only come from closing the stream after marshal
					// finished, so it is only logged: retVal stays true and validation still runs.
					logger.error("error closing file!", e);
				} finally {
					// drop a partially written file
					if (outputOpened && !outputWritten) {
						IncompleteFiles.remove(outputFile);
					}
				}
				logger.debug("XML payload file generated {}", outputFile.getAbsolutePath());
			} catch (FileNotFoundException | JAXBException | RuntimeException e) {
				logger.error("Exception writing payload XML report file!", e);
				errors.add("Exception writing payload XML report file!\n" + e.getLocalizedMessage());
				retVal = false;
			}
		}
		// validate against schema
		logger.debug("Validating against schema: CRS.xsd");
		// Validation runs only after a write that did not fail, and its isValid result becomes the
		// return value; ValidateXMLCmd receives both a classpath resource path and a file-system
		// path for the schema.
		if (retVal && !Objects.isNull(outputFile)) {
			ValidateXMLCmd validateCmd = new ValidateXMLCmd();
			retVal = validateCmd.invoke(outputFile.getPath(), "/ch/section11/tr/xsd/crs/at/CrsXML_v1.0.xsd",
					"resources/xsd/crs/at/CrsXML_v1.0.xsd", errors).isValid();
			return retVal;
		}
		return false;
	}

}
