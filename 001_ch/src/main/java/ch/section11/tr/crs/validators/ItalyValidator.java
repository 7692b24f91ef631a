/*
 * Validates a CRS document for reporting to Italy on top of AbstractBaseCRSValidator, fixing IT,
 * EUR and the Italian TIN, DocRefID and MessageRefID rule constants. Its two own checks append to
 * the errors list passed in. validateManaged serialises the whole CRSOECD tree to UTF-8 XML with
 * JAXB, parses it back into a DOM and walks every element through doSomething, which flags leaf
 * text holding a character below 32 or above 126. validateManagedCRSBodyList requires exactly one
 * CRSBody, and every other hook override adds nothing.
 */
package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.TinRules;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbEscaping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ItalyValidator extends AbstractBaseCRSValidator {

	@Override
	public String getName() {
		return "Italy";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.IT;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.EUR;

	}

	/**
	 * Returns the Italian TinRules constant; the two getters after it likewise pick the Italian
	 * DocRefID and MessageRefID rule constants.
	 */
	@Override
	public TinRules tinRule() {
		return TinRules.IT_TIN;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_IT;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_IT;
	}

	/**
	 * Ignores checkTIN and checkDocRefIDs, so the character scan runs on every call whatever those
	 * flags are.
	 */
	@Override
	protected void validateManaged(final CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs,
			final List<String> errors) {
		// - validate CHARSET
		validateCharSet(crsDoc, errors);

	}

	/**
	 * Serialising and re-parsing lets one generic DOM walk reach every text field in the tree
	 * instead of calling per-type getters; the JAXBContext and marshaller are built anew on each
	 * call.
	 */
	private void validateCharSet(CRSOECD payload, List<String> errors) {
		try {
			JAXBContext context = JAXBContext.newInstance(CRSOECD.class);
			Marshaller m = context.createMarshaller();

			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// The output must be decoded with the same charset before parsing below, or any
			// non-ASCII character would be misread and reported as a different one.
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

			JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
			m.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, "urn:oecd:ties:crs:v1 CrsXML_v1.0.xsd");

			ByteArrayOutputStream ou = new ByteArrayOutputStream();
			m.marshal(payload, ou);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Makes the parser throw a SAXException on any DOCTYPE declaration, so no external DTD
			// or entity is loaded; the marshalled output carries none, so normal payloads parse
			// unaffected.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource src = new InputSource();
			// Hands the parser characters, not bytes, decoded with the marshaller's UTF-8, so the
			// encoding named in the XML declaration is not consulted.
			src.setCharacterStream(new StringReader(ou.toString("UTF-8")));

			Document document = builder.parse(src);

			// Starts at the root element; the recursion reaches all descendant elements from
			// there.
			doSomething(document.getDocumentElement(), errors);

		} catch (JAXBException | ParserConfigurationException | SAXException | IOException e) {
			// A marshalling or parsing failure is only logged: nothing is added to errors, so the
			// document then gets no character messages at all.
			logger.error("Exception writing payload XML report file!", e);
		}
	}

	// reports text of leaf elements containing characters outside the printable ASCII range (32-126)
	public void doSomething(Node node, List<String> errors) {

		// Treats a node with exactly one child as a leaf and checks its whole text content; an
		// element whose only child is another element also passes this test, while an element with
		// no children or several is not checked itself.
		if (node.hasChildNodes() && node.getChildNodes().getLength() == 1) {
			// trim drops leading and trailing characters up to U+0020, so tabs or newlines at the
			// edges never raise the below-32 message, only control characters inside the text do;
			// empty text yields no max or min and no message.
			String text = node.getTextContent().trim();
			text = new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);

			IntStream ints = text.chars();
			// chars() gives UTF-16 units and only the extremes are reported: for "Müller €" the
			// max is '€' (8364) and one message names it, while 'ü' (252) is not named separately;
			// a character above U+FFFF appears as surrogate units, both above 126.
			OptionalInt maxVal = ints.max();
			// A stream can be consumed only once, so a second one is taken from the text for the
			// minimum.
			ints = text.chars();
			OptionalInt minVal = ints.min();
			if (maxVal.isPresent() && maxVal.getAsInt() > 126) {
				errors.add("Element: " + node.getNodeName() + " contains invalid character byte: "
						+ ((char) maxVal.getAsInt()) + " in: " + text);
				logger.error("Element: " + node.getNodeName() + " contains invalid character byte: "
						+ ((char) maxVal.getAsInt()) + " in: " + text);
			}
			// One text can produce at most two messages, one for the high side and one for the low
			// side.
			if (minVal.isPresent() && minVal.getAsInt() < 32) {
				errors.add("Element: " + node.getNodeName() + " contains invalid character byte: "
						+ ((char) minVal.getAsInt()) + "  in :" + text);
				logger.error("Element: " + node.getNodeName() + " contains invalid character byte: "
						+ ((char) minVal.getAsInt()) + " in :" + text);
			}

		}

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {

			Node currentNode = nodeList.item(i);
			// Only element children recurse; text, comment and other node types are skipped, since
			// their content is read through the parent's getTextContent.
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				// calls this method for all the children which is Element
				doSomething(currentNode, errors);
			}
		}
	}

	@Override
	protected void validateManagedCRSBodyList(final List<CrsBodyType> crsBodyList, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
		// When reporting to Italy there can only be one CRSBody elements
		if (Objects.nonNull(crsBodyList)) {
			// A null list skips the check; an empty list fails it just like two or more bodies,
			// adding one message either way.
			if (crsBodyList.size() != 1) {
				errors.add("Only one CRSBody element (Reporting FI) allowed for reporting to Italy");
			}
		}

	}

	@Override
	protected void validateManagedCrsBody(final CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs,
			final List<String> errors) {
		// do nothing special for italy here
	}

	@Override
	protected void validateManagedAccountReportList(final List<CorrectableAccountReportType> acctRepList,
			boolean checkTIN, boolean checkDocRefIDs, final List<String> errors) {
		// do nothing special for italy here
	}

	@Override
	protected void validateManagedReportingGroup(final CrsBodyType.ReportingGroup repGrp, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
		// do nothing special for italy here
	}

	@Override
	protected void validateManagedReportingFI(final CorrectableOrganisationPartyType repFI, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
		// do nothing special for italy here
	}

	@Override
	protected void validateManagedReportingGroupList(final List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {
		// do nothing special for italy here
	}

	/**
	 * This and every later override has an empty body, so accounts, parties, names, addresses,
	 * DocSpec and balances get no Italian checks here.
	 */
	@Override
	protected void validateManagedAccountReport(final CorrectableAccountReportType acctRep, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {

	}

	@Override
	protected void validateManagedPersonName(final NamePersonType name, final List<String> errors) {

	}

	@Override
	protected void validateManagedOrgaName(final NameOrganisationType orgaName, final List<String> errors) {

	}

	@Override
	protected void validateManagedMessageSpec(final MessageSpecType mSpec, final List<String> errors) {
		// For Italy nothing special here
	}

	@Override
	protected void validateManagedDocSpec(final DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs,
			final String elementId, final List<String> errors) {

	}

	@Override
	protected void validateManagedAccountBalance(final MonAmntType balance, boolean isClosed, final String acctNum,
			final List<String> errors) {

	}

	@Override
	protected void validateManagedAccountNumber(final FIAccountNumberType accNumber, final List<String> errors) {

	}

	@Override
	protected void validateManagedAccountHolder(final AccountHolderType acctHolder, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {

	}

	@Override
	protected void validateManagedIndividual(final PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			final List<String> errors) {

	}

	@Override
	protected void validateManagedCPIndividual(final PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			final List<String> errors) {

	}

	@Override
	protected void validateManagedOrganisation(final OrganisationPartyType orga, boolean checkTIN,
			boolean checkDocRefIDs, final List<String> errors) {

	}

	@Override
	protected void validateManagedAddress(final AddressType address, final List<String> errors) {

	}

	@Override
	protected void validateManagedFixAddress(final AddressFixType fixAddr, final List<String> errors) {

	}

}
