/*
 * Validates CRS reports under Ireland rules. The class supplies IE and EUR as defaults plus the
 * Irish DocRefID and MessageRefID rules, and every field-level hook is left empty. Its one active
 * check is a character scan: the whole report is marshalled to UTF-8 XML with JAXB and parsed back
 * into a DOM, and the trimmed text of each leaf element is compared, one character at a time, with
 * validCharacters. replaceChars uses the same marshal-and-parse path, but it rewrites leaf text
 * from a replacement map and unmarshals the DOM into a new CRSOECD. Exceptions thrown while
 * marshalling or parsing are logged and are not added to the errors list.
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
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbEscaping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IrelandValidator extends AbstractBaseCRSValidator {

	@Override
	public String getName() {
		return "Ireland";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.IE;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.EUR;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_IE;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_IE;
	}

	@Override
	protected void validateManagedMessageSpec(MessageSpecType mSpec,
			List<String> errors) {
		// nothing to validate here		
	}

	@Override
	protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, 
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedCrsBody(CrsBodyType crsBody,
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here		
	}
	
	@Override
	protected void validateManagedReportingFI(
			CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here		
	}

	@Override
	protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, 
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp,
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here		
	}

	@Override
	protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList,
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate
		
	}

	@Override
	protected void validateManagedAccountReport(CorrectableAccountReportType acctRep,
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
		
	}

	@Override
	protected void validateManagedDocSpec(DocSpecType docSpec,
			boolean checkTIN, boolean checkDocRefIDs,
			String elementId, List<String> errors) {
		// nothing to validate here
		
	}

	@Override
	protected void validateManagedAccountBalance(MonAmntType balance,
			boolean isClosed, String acctNum, List<String> errors) {
		// nothing to validate here
		
	}

	@Override
	protected void validateManagedAccountNumber(FIAccountNumberType accNumber,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedIndividual(PersonPartyType person,
			boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedCPIndividual(
			PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedOrganisation(
			OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedPersonName(NamePersonType name,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedOrgaName(NameOrganisationType orgaName,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedAddress(AddressType address,
			List<String> errors) {
		// nothing to validate here
	}

	@Override
	protected void validateManagedFixAddress(AddressFixType fixAddr,
			List<String> errors) {
		// nothing to validate here
	}

	/**
	 * Whitelist used by doSomething: a space, ASCII letters and digits, the accented vowels á é í
	 * ó ú in both cases, and the listed currency signs and punctuation. Any other character, such
	 * as a tab or ü, is reported. The field is public and static but not final, so a change to it
	 * affects every instance.
	 */
	public static String validCharacters = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789áéíóúÁÉÍÓÚ£$€%&*-+=()<>:;,.\"'@~#?!/\\";

	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
		// Runs the scan in collect mode, so each invalid character becomes a full descriptive
		// message; checkTIN and checkDocRefIDs are not used.
		validateCharSet(crsDoc, errors, true);
	}

	/**
	 * With collectErrors true, errors gets one message for each occurrence of an invalid
	 * character. With collectErrors false, it gets each distinct invalid character once, as a
	 * one-character string. If marshalling or parsing throws, the exception is logged and errors
	 * is left unchanged.
	 */
	public void validateCharSet(CRSOECD payload, final List<String> errors, boolean collectErrors) {

		try {
			JAXBContext context;

			context = JAXBContext.newInstance(CRSOECD.class);
			Marshaller m = context.createMarshaller();

			// Formatted output puts whitespace text between child elements, so an element that
			// holds other elements has several child nodes. doSomething relies on this to tell
			// leaf elements apart.
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
			m.setProperty(Marshaller.JAXB_SCHEMA_LOCATION,
					"urn:oecd:ties:crs:v1 CrsXML_v1.0.xsd");

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// The bytes are decoded as UTF-8 to match the encoding property set above. Decoding
			// with another charset would turn á, € and similar characters into different ones and
			// produce false errors.
			m.marshal(payload, outputStream);

			DocumentBuilder builder;
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			InputSource src = new InputSource();
			src.setCharacterStream(new StringReader(outputStream.toString("UTF-8")));
			Document document = builder.parse(src);
			// The scan starts at the root element and follows element children only, so attribute
			// values are never checked.
			doSomething(document.getDocumentElement(), errors, collectErrors);
		} catch (JAXBException | ParserConfigurationException | SAXException | IOException e) {
			logger.error("Exception writing payload XML report file!", e);
		}
	}

	/**
	 * Returns a new CRSOECD built from the rewritten XML, or null if marshalling, parsing or
	 * unmarshalling fails. The DOM edits act on the parsed copy, not on the payload passed in.
	 */
	public CRSOECD replaceChars(CRSOECD payload, HashMap<String, String> replacementList) {

		try {
			JAXBContext context;

			context = JAXBContext.newInstance(CRSOECD.class);
			Marshaller m = context.createMarshaller();

			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
			m.setProperty(Marshaller.JAXB_SCHEMA_LOCATION,
					"urn:oecd:ties:crs:v1 CrsXML_v1.0.xsd");

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			m.marshal(payload, outputStream);

			DocumentBuilder builder;
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			// Namespace awareness is turned on here because the DOM is unmarshalled back into JAXB
			// objects, and JAXB binds elements by namespace URI.
			fac.setNamespaceAware(true);
			builder = fac.newDocumentBuilder();

			InputSource src = new InputSource();
			src.setCharacterStream(new StringReader(outputStream.toString("UTF-8")));
			Document document = builder.parse(src);
			replaceCharacterInDocument(document.getDocumentElement(), replacementList);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			return (CRSOECD) unmarshaller.unmarshal(document);
		} catch (JAXBException | ParserConfigurationException | SAXException | IOException e) {
			logger.error("Exception writing payload XML report file!", e);
			return null;
		}
	}

	/**
	 * Applies every map entry to the trimmed text of each single-child element, then moves on to
	 * the element children. Keys are taken in HashMap iteration order, which is not defined, so
	 * overlapping keys can give different results. For example, with é→e and e→E, the text "é" may
	 * end as "e" or as "E".
	 */
	private void replaceCharacterInDocument(Node node, HashMap<String, String> replacementList) {
		if (node.hasChildNodes() && node.getChildNodes().getLength() == 1) {

			String text = new String(node.getTextContent().trim().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			Set<String> keys = replacementList.keySet();
			for (String key : keys) {
				text = text.replace(key,replacementList.get(key));
			}
			// setTextContent replaces the child with one text node holding the trimmed, replaced
			// text, so leading and trailing whitespace is dropped as well.
			node.setTextContent(text);
		}

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node currentNode = nodeList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				replaceCharacterInDocument(currentNode, replacementList);
			}
		}
	}

	/**
	 * Checks the trimmed text of each element that has exactly one child node, then recurses into
	 * its element children. Example: a leaf element with the text "Straße" in collect mode yields
	 * one message naming ß, and a second ß in the text would add a second identical message. In
	 * non-collect mode, ß is added only once.
	 */
	public void doSomething(Node node, List<String> errors, boolean collectErrors) {
		// After formatted marshalling, a leaf's single child is its text node. Trimming means
		// surrounding whitespace is never reported, and inner spaces pass because space is in
		// validCharacters.
		if (node.hasChildNodes() && node.getChildNodes().getLength() == 1) {
			String text = new String(node.getTextContent().trim().getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			// Characters are tested one UTF-16 unit at a time, so a character outside the Basic
			// Multilingual Plane is seen as two surrogate halves, and each half is reported
			// separately.
			Stream<Character> characterStream = text.chars().filter(Objects::nonNull).mapToObj(c -> (char) c);
			characterStream.forEach(c -> {
				if (!validCharacters.contains(c.toString())) {
					if (collectErrors) {
						errors.add("Element: " + node.getNodeName() + " contains invalid character: " + c.toString() + " in: " + text);
						logger.error("Element: " + node.getNodeName() + " contains invalid character: " + c.toString() + " in: " + text);
					} else if (!errors.contains(c.toString())) {
						errors.add(c.toString());
					}
				}
			});
		}

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node currentNode = nodeList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				//calls this method for all the children which is Element
				doSomething(currentNode, errors, collectErrors);
			}
		}
	}

}
