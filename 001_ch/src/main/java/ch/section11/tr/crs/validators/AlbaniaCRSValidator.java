/*
 * Holds the rule set for Albanian CRS reports: the country code AL, the currency ALL, the TIN
 * rule, the DocRefId rules and the MessageRefId rule, which the shared base validator reads
 * through these getters. Only one check is added on top of the base class: the whole CRSOECD
 * document is marshalled to UTF-8 XML with JAXB and parsed back into a DOM tree. That tree is then
 * walked element by element, and any text value holding a character outside the range 32 to 126 is
 * reported. Every other validateManaged hook is left empty, so it adds nothing to the error list.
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

public class AlbaniaCRSValidator extends AbstractBaseCRSValidator {
    @Override
    public String getName() {
        return "Albania";
    }

    @Override
    public CountryCodeType getDefaultCountryCode() { return CountryCodeType.AL;  }

    @Override
    public CurrCodeType getDefaultCurrencyCode() {
        return CurrCodeType.ALL;
    }

    @Override
    public TinRules tinRule() {
        return TinRules.AL_TIN;
    }

    @Override
    public DocRefIdRules getAccountHolderDocRefIDRule() {
        return DocRefIdRules.CRS_AL_AR;
    }

    @Override
    public DocRefIdRules getReportingFIDocRefIDRule() {
        return DocRefIdRules.CRS_AL_FI;
    }

    @Override
    public MessageRefIdRules getMsgRefIDRule() {
        return MessageRefIdRules.CRS_AL;
    }

    /**
     * Runs the character check on the whole document whatever checkTIN and checkDocRefIDs are set
     * to; neither flag is read here.
     */
    @Override
    protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        validateCharSet(crsDoc, errors);
    }

    @Override
    protected void validateManagedCRSBodyList(List<CrsBodyType> crsBodyList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedMessageSpec(MessageSpecType mSpec, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedCrsBody(CrsBodyType crsBody, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedReportingFI(CorrectableOrganisationPartyType repFI, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedReportingGroupList(List<CrsBodyType.ReportingGroup> repGrpList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedReportingGroup(CrsBodyType.ReportingGroup repGrp, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedAccountReportList(List<CorrectableAccountReportType> acctRepList, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedAccountReport(CorrectableAccountReportType acctRep, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedDocSpec(DocSpecType docSpec, boolean checkTIN, boolean checkDocRefIDs, String elementID, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedAccountBalance(MonAmntType balance, boolean isClosed, String acctNum, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedAccountNumber(FIAccountNumberType accNumber, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedAccountHolder(AccountHolderType acctHolder, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedCPIndividual(PersonPartyType person, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedOrganisation(OrganisationPartyType orga, boolean checkTIN, boolean checkDocRefIDs, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedPersonName(NamePersonType name, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedOrgaName(NameOrganisationType orgaName, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedAddress(AddressType address, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    @Override
    protected void validateManagedFixAddress(AddressFixType fixAddr, List<String> errors) {
        // Nothing to do for Albanian CRS implementation
    }

    /**
     * Builds a fresh JAXB context and marshaller on each call and writes the document into an
     * in-memory buffer. The buffer is decoded as UTF-8 and parsed into a DOM, and the walk starts
     * from the root element. A JAXB, parser, SAX or IO exception is only logged, so in that case
     * no character error is added to the list.
     */
    private void validateCharSet(CRSOECD payload, List<String> errors) {
        try {
            JAXBContext context = JAXBContext.newInstance(CRSOECD.class);
            // Marshalling
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
            marshaller.setProperty( Marshaller.JAXB_ENCODING, "UTF-8" );
            // The escaping handler is installed before marshal runs, so the text checked later is
            // the text as this handler writes it.
            JaxbEscaping.install(marshaller, new FatcaXmlCharacterHandler());
            // This only adds a schema location attribute to the root element; it does not make the
            // marshaller validate against the schema.
            marshaller.setProperty( Marshaller.JAXB_SCHEMA_LOCATION, "urn:oecd:ties:crs:v1 CrsXML_v1.0.xsd" );
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            marshaller.marshal( payload, outputStream );

            // Now check for fancy Character Encodings
            DocumentBuilder builder;
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource inputSource = new InputSource();
            // The buffer is decoded with the same UTF-8 encoding set at 188 and handed over as a
            // character stream, so the parser reads characters and not bytes.
            inputSource.setCharacterStream( new StringReader(outputStream.toString("UTF-8") ));

            Document document = builder.parse( inputSource );

            // Traverse the document and look for elements.
            doSomething(document.getDocumentElement(), errors);
        } catch (JAXBException | ParserConfigurationException | SAXException | IOException e) {
            logger.error("Exception writing payload XML report file!", e);
        }

    }

    /**
     * Checks the text of each element that has exactly one child node, which is usually a
     * text-only leaf, and then recurses into the element children. Errors are appended to the
     * caller's list and also logged.
     */
    public void doSomething(Node node, List<String> errors){
        if(node.hasChildNodes() && node.getChildNodes().getLength() == 1){ // We only need to check text values
            // Whitespace at either end is trimmed away, so the indentation from formatted output
            // is not reported. Only characters inside the value count: "A\tB" has a minimum of 9
            // and is reported. If the trimmed text is empty, both OptionalInts below are empty and
            // no error is added.
            String text = node.getTextContent().trim();
            byte[] utf8Bytes = text.getBytes(StandardCharsets.UTF_8);
            String utf8String = new String(utf8Bytes, StandardCharsets.UTF_8);
            // chars() gives UTF-16 code units, and an IntStream can be used only once, so a second
            // stream is made at 217 for the minimum.
            IntStream ints = utf8String.chars();
            OptionalInt maxVal = ints.max();
            ints = utf8String.chars();
            OptionalInt minVal = ints.min();

            // Any non-ASCII character is above 126. For "Tiranë" the maximum is 'ë' (235), so one
            // error is added naming it. Only the maximum is shown, so an element yields at most
            // one such message however many of its characters are out of range. A character
            // outside the Basic Multilingual Plane is seen as surrogate units above 126, and the
            // cast prints one of those units.
            if(maxVal.isPresent() && maxVal.getAsInt() > 126){
                errors.add("Element: "+ node.getNodeName() + " contains invalid character byte: " + (char) maxVal.getAsInt() + " in: " + utf8String);
                logger.error("Element: "+ node.getNodeName() + " contains invalid character byte: " + (char) maxVal.getAsInt() + " in: " + utf8String);
            }

            if(minVal.isPresent() && minVal.getAsInt() < 32){
                errors.add("Element: "+ node.getNodeName() + " contains invalid character byte: " + (char) minVal.getAsInt() + "  in :" + utf8String);
                logger.error("Element: "+ node.getNodeName() + " contains invalid character byte: " + (char) minVal.getAsInt() + " in :" + utf8String);
            }

        }
        // Text nodes are skipped here and only element children are visited, so a leaf's text is
        // checked once, at 211, and attribute values are never checked.
        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node currentNode = nodeList.item(i);
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                //calls this method for all the children which is Element
                doSomething(currentNode, errors);
            }
        }
    }
}
