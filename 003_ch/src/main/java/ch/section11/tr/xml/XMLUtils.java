/*
 * Reads, rewrites, validates and generates FATCA and CRS sender XML files: DOM parsing through
 * getXmlDocument backs element extraction, DocTypeIndic rewriting and signed-content extraction,
 * while JAXB contexts taken from JaxbCache back the two metadata writers and the many
 * version-specific notification readers. Schema validation comes in two flavours: a boolean one
 * that appends a failure message to a caller's StringBuilder, and one that gathers every issue
 * into a ValidationResult. getNotificationType ties these together by sniffing the root element to
 * pick a likely notification schema, validating against it, and only then trying the remaining
 * schemas. Both metadata writers check identifiers with ExportSequenceGuard before any output file
 * is opened, and delete a partly written file when marshalling does not finish. The only shared
 * state is the static logger and the read-only constant tables, so instances can be created
 * freely.
 */
package ch.section11.tr.xml;

import ch.section11.annotations.Migrated;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.my.CTSSenderFileMetadata;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.Utils;

import de.obleria.ideasy.fatca.FATCAOECD;
import de.obleria.ideasy.notify.error.v2_2.FATCAFileErrorNotificationType;
import de.obleria.ideasy.notify.valid.v2_2.FATCARecordErrorGrpType;
import de.obleria.ideasy.notify.valid.v2_2.FATCAValidFileNotificationType;
import de.obleria.ideasy.sendermetadata.v1_2.BinaryEncodingSchemeCdType;
import de.obleria.ideasy.sendermetadata.v1_2.FATCAEntCommunicationTypeCdType;
import de.obleria.ideasy.sendermetadata.v1_2.FATCAIDESSenderFileMetadataType;
import de.obleria.ideasy.sendermetadata.v1_2.FileFormatCdType;
import de.obleria.ideasy.sendermetadata.v1_2.ObjectFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * This class offers methods to extract and validate xml files.
 *
 */
public class XMLUtils {

    /**
     * One logger shared by every instance and by the static helpers; several debug calls below are
     * wrapped in isDebugEnabled so the null-safe path formatting of their arguments is skipped
     * when debug output is off.
     */
    private static final Logger logger = LoggerFactory.getLogger(XMLUtils.class);

    /**
     * IRS GIIN
     */
    public static final String IRS_GIIN = "000000.00000.TA.840";

    /**
     * XML Target ALL
     */
    public static final String XML_ALL = "ALL";

    /**
     * XML Target 1.1
     */
    public static final String XML_1 = "1.1";

    /**
     * XML Target 2.0
     */
    public static final String XML_2 = "2.0";

    /**
     * XML Target 2.0.1
     */
    public static final String XML_2_0_1 = "2.0.1";

    /**
     * XML Wrapper
     */
    public static final String XML_W = "WRAPPER";

    /**
     * CIPHER - auto detect
     */
    public static final String CIPHER_AUTO = "AUTO-Detect";

    /**
     * CIPHER - EBC
     */
    public static final String EBC = "EBC";

    /**
     * CIPHER - CBC
     */
    public static final String CBC = "CBC";


    /**
     * Unknown type
     */
    public static final int UNKNOWN_TYPE = -1;

    /**
     * base type
     */
    public static final int BASE_TYPE = 0;

    /**
     * interim type
     */
    public static final int INTERIM_TYPE = 1;

    /**
     * valid 2.2 type
     */
    public static final int VALID_TYPE_v2_2 = 8;

    /**
     * error 2.2 type
     */
    public static final int ERROR_TYPE_v2_2 = 9;

    /**
     * valid 2.3 type
     */
    public static final int VALID_TYPE_v2_3 = 10;

    /**
     * error 2.3 type
     */
    public static final int ERROR_TYPE_v2_3 = 11;

    /**
     * base 2.3 type
     */
    public static final int BASE_TYPE_v2_3 = 12;

    /**
     * valid 2.4 type
     */
    public static final int VALID_TYPE_v2_4 = 13;

    /**
     * error 2.4 type
     */
    public static final int ERROR_TYPE_v2_4 = 14;

    /**
     * base 2.4 type
     */
    public static final int BASE_TYPE_v2_4 = 15;

    /**
     * valid 2.5 type
     */
    public static final int VALID_TYPE_v2_5 = 16;

    /**
     * error 2.5 type
     */
    public static final int ERROR_TYPE_v2_5 = 17;

    /**
     * base 2.5 type
     */
    public static final int BASE_TYPE_v2_5 = 18;



    /**
     * Removes '#' and '--' from the passed XML value.
     *
     * @param unmaskedXMLInput FATCA XML value to clean
     * @return unmaskedXMLInput after substitutions
     * @deprecated
     */
    @Deprecated
    public static String bestPracticeXML(String unmaskedXMLInput) {
        // The value is logged before any substitution, so debug logs hold the input as it was
        // passed in.
        logger.debug("cleaning XML content - before: {}", unmaskedXMLInput);

        String retVal = null;
        // Null input gives null; otherwise every '#' is removed first and every "--" afterwards,
        // and that order matters: "x-#-y" becomes "x--y" after the first replace and "xy" after
        // the second, so a "--" can appear only after '#' is dropped and is then still caught.
        if (unmaskedXMLInput != null) {
            retVal = unmaskedXMLInput.replace("#", "");
            retVal = retVal.replace("--", "");
        }
        logger.debug("after: {}", retVal);
        return retVal;
    }

    /**
     * Extracts and returns the first occurrence of a XML element inside a file.
     *
     * @param documentPath complete path of the document to parse
     * @param name name of the element to extract
     * @return null if not found otherwise the text content of the first element
     * found
     */
    public String extractFirstElement(String documentPath, String name) {
        // Starts as null and stays null when the path is null, when nothing matches, or when
        // parsing fails.
        String retVal = null;
        try {
            if (Objects.nonNull(documentPath)) {
                // getXmlDocument returns null when parsing fails; the lookup on the next line then
                // throws, and the catch below turns that into a null result.
                Document doc = this.getXmlDocument(documentPath);
                // The "*" namespace wildcard matches elements of this local name in any namespace
                // or none, and the list is in document order, so item(0) is the first such element
                // in the file.
                NodeList nlSpecs = doc.getElementsByTagNameNS("*", name);
                if (Objects.nonNull(nlSpecs.item(0))) {
                    Node firstMatch = nlSpecs.item(0);
                    // getTextContent joins the text of all descendants, so for an element with
                    // child elements the result is their text run together.
                    retVal = firstMatch.getTextContent();
                }
            }
        } catch (Exception e) {
            // Any failure, including an unreadable file, is only logged and the method returns
            // null.
            logger.error("error extractDocumentType", e);
        }

        return retVal;
    }

    /**
     * Extracts the DocTypeIndic from xml file. Changes valid FATCA types (FATCA1
     * ->FATCA11, ...) to definitive types.
     *
     * @param payload XML document containing the DocTypeIndic
     * @param payload_out payload with transformed DocTypeIndic
     * @return True on success else False
     */
    public boolean extractDocumentType(String payload, String payload_out) {
        // Starts as true, so a null payload returns true without reading or writing anything.
        boolean retVal = true;

        try {
            if (Objects.nonNull(payload)) {
                // A parse failure yields null here; the lookup below then throws and the outer
                // catch returns false before any output file is created.
                Document doc = this.getXmlDocument(payload);

                // Every DocTypeIndic element in any namespace is rewritten, not just the first
                // one.
                NodeList nlSpecs = doc.getElementsByTagNameNS("*", "DocTypeIndic");
                for (int i = 0; i < nlSpecs.getLength(); i++) {
                    Node docTypeNode = nlSpecs.item(i);
                    // The value is taken from the element's first child text node; an empty
                    // element has no child, which throws and ends in the outer catch with false
                    // and no output written.
                    String type = docTypeNode.getFirstChild().getNodeValue();

                    // Text that the enum does not accept makes this call fail, and the outer catch
                    // reports false for the whole document.
                    FatcaDocTypeIndicEnumType dT = FatcaDocTypeIndicEnumType.fromValue(type);

                    // Only the four listed values are swapped for their definitive counterparts,
                    // for example FATCA_1 becomes FATCA_11; every other value, including one
                    // already definitive, is written back unchanged, so running the method twice
                    // on its own output changes nothing more.
                    if (dT.equals(FatcaDocTypeIndicEnumType.FATCA_1)) {
                        dT = FatcaDocTypeIndicEnumType.FATCA_11;
                    } else if (dT.equals(FatcaDocTypeIndicEnumType.FATCA_2)) {
                        dT = FatcaDocTypeIndicEnumType.FATCA_12;
                    } else if (dT.equals(FatcaDocTypeIndicEnumType.FATCA_3)) {
                        dT = FatcaDocTypeIndicEnumType.FATCA_13;
                    } else if (dT.equals(FatcaDocTypeIndicEnumType.FATCA_4)) {
                        dT = FatcaDocTypeIndicEnumType.FATCA_14;
                    }

                    // The new value goes into the same text node, so the DOM serialised below
                    // carries the rewritten indicators in place.
                    docTypeNode.getFirstChild().setNodeValue(dT.value());

                }

                // Records whether this call created the output file, so the cleanup below touches
                // only a file this call opened and never a path it could not open.
                boolean payloadOutOpened = false;
                try (FileOutputStream payloadOutStream = new FileOutputStream(new File(payload_out))) {
                    payloadOutOpened = true;
                    // An identity transform from the transformer factory supplied by SecureXml
                    // writes the whole modified DOM into the output stream; no output properties
                    // are set, so the transformer's defaults apply.
                    TransformerFactory tFactory = SecureXml.newTransformerFactory();
                    Transformer transformer = tFactory.newTransformer();
                    DOMSource source = new DOMSource(doc);
                    StreamResult result = new StreamResult(payloadOutStream);
                    transformer.transform(source, result);
                } catch (TransformerFactoryConfigurationError | IOException | TransformerException e) {
                    // Failures while writing set false here and are not rethrown, so the outer
                    // catch does not run for them.
                    retVal = false;
                    logger.error("error extractDocumentType", e);
                }
                // Runs after try-with-resources has closed the stream, so the partial file is no
                // longer held open when it is removed.
                if (!retVal && payloadOutOpened) {
                    // scrub the partial output file
                    IncompleteFiles.removeUnlessInput(payload_out, payload);
                }
            }
        } catch (Exception e) {
            // Catches the parse, lookup and enum failures of the loop above; none of those paths
            // has opened the output file.
            logger.error("error extractDocumentType", e);
            retVal = false;
        }
        return retVal;
    }

    /**
     * Creates XML DOM for parsing given XML file.
     *
     * @param xmlFilePath path of XML file to parse
     * @return Document - DOM Document Object created for parsing
     */
    public Document getXmlDocument(String xmlFilePath) {
        // The parse below is the common DOM entry point for extractFirstElement,
        // extractDocumentType and extractContentFromSignedXML.
        logger.debug("getXmlDocument: {}", xmlFilePath);
        Document doc = null;
        // The builder factory comes from SecureXml instead of DocumentBuilderFactory.newInstance,
        // so every DOM parse in this class uses the same factory settings.
        DocumentBuilderFactory dbf = SecureXml.newDocumentBuilderFactory();
        // Namespace awareness is required because callers look elements up with
        // getElementsByTagNameNS; without it DOM nodes carry no local name and those lookups find
        // nothing.
        dbf.setNamespaceAware(true);
        // The stream is closed by try-with-resources once the document is fully built in memory.
        try (FileInputStream xmlIn = new FileInputStream(xmlFilePath)) {
            doc = dbf.newDocumentBuilder().parse(xmlIn);
        } catch (Exception e) {
            // Every failure, including a missing file, is only logged and null is returned, so
            // callers must test the result before using it.
            logger.error("Error parsing file!", e);
        }
        return doc;
    }

    /**
     * Writes the content of a XML node to string.
     *
     * @param node the XML node
     * @param appenHeader append XML header to output XML
     * @return a string with the XML content of the passed node
     */
    public static String nodeToString(Node node, boolean appenHeader) {
        // The node is serialised into this in-memory writer; nothing touches the file system.
        StringWriter sw = new StringWriter();
        try {
            Transformer t = SecureXml.newTransformerFactory().newTransformer();
            // The transformer's own declaration is suppressed so the appenHeader flag alone
            // decides whether a header line is written.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // Indentation inserts line breaks and whitespace between elements in the output text.
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
            // On failure only what was written so far, possibly nothing, is returned, still with
            // the header if requested.
            logger.error("nodeToString Transformer Exception", te);
        }

        // With appenHeader true the result is the UTF-8 declaration, the platform line separator
        // and then the node; with false it is the node text alone, which lets nodeListToString add
        // one header for many nodes.
        return appenHeader ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.lineSeparator() + sw.toString() : sw.toString();
    }

    /**
     * Writes the content of a XML node list to a string.
     *
     * @param nodeList the XML node list with the XML content.
     * @return The passed node lists as a string
     */
    public static String nodeListToString(NodeList nodeList) {
        // One declaration is written for the whole list and each node is serialised without its
        // own, so the result is a single XML text rather than several concatenated documents.
        StringBuilder retVal = new StringBuilder(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + System.lineSeparator()));
        for (int count = 0; count < nodeList.getLength(); count++) {
            Node tempNode = nodeList.item(count);
            // Text nodes in the list are serialised too, so whitespace between elements also ends
            // up in the output.
            retVal.append(nodeToString(tempNode, false));
        }
        // trim removes leading and trailing whitespace such as the newline left by indentation; an
        // empty list yields just the declaration line.
        return retVal.toString().trim();

    }

    /**
     * Extracts content from cades-bes/enveloping signed xml file. One can't assume
     * the location of reference object, should be generic enough.
     *
     * @param signedXMLFilePath path to signed xml file
     * @param xmlContentFilePath output result of this function
     * @param errors in case of any error.
     * @return true on success else false
     */
    public final boolean extractContentFromSignedXML(String signedXMLFilePath, String xmlContentFilePath, ArrayList<String> errors) {
        // Starts false; it becomes true only once the signed content has been found, and is reset
        // if writing it fails.
        boolean retVal = false;
        if (Objects.isNull(errors)) {
            // A null list is replaced by a local one so the error additions below need no null
            // checks, but those messages are then invisible to the caller.
            errors = new ArrayList<>();
        }
        if ((signedXMLFilePath == null) || (xmlContentFilePath == null)) {
            // Either path being null stops here with false, before anything is read.
            errors.add("At least one of the given file path was null");
            logger.error("At least one of the given file path was null");
        } else {
            Document doc = getXmlDocument(signedXMLFilePath);
            // getXmlDocument returns null when parsing fails, which ends the method early with its
            // own message.
            if (doc == null) {
                errors.add("Error parsing XML file: " + signedXMLFilePath);
                return false;
            }
            // The lookup is namespace-qualified, so only Reference elements in the XML signature
            // namespace are considered, wherever they sit in the document.
            NodeList nlRef = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Reference");
            int length = nlRef.getLength();

            if (length > 0) {
                // With exactly one Reference the first is used, with two or more always the second
                // in document order; with three references, for example, item(1) is chosen and the
                // third is ignored.
                Node reference = nlRef.item((length == 1) ? 0 : 1);
                // A Reference without a URI attribute falls through to a false result without
                // adding anything to the error list.
                if (reference.hasAttributes() && reference.getAttributes().getNamedItem("URI") != null) {
                    String objRef = reference.getAttributes().getNamedItem("URI").getNodeValue();
                    if (objRef != null) {
                        // Every '#' is removed, so a fragment reference "#obj" becomes the plain
                        // id "obj" used in the lookup below.
                        objRef = objRef.replace("#", "");
                        logger.debug("Reference found with URI attribute: {}", objRef);
                        XPathFactory factory = XPathFactory.newInstance();
                        XPath xpath = factory.newXPath();
                        // the reference id is bound as a variable, not spliced into the expression
                        final String refId = objRef;
                        // The resolver ignores which variable is asked for and answers with the id
                        // for any of them, so the expression must contain no variable other than
                        // $refId.
                        xpath.setXPathVariableResolver(variableName -> refId);
                        // Matches any element whose Id attribute equals the reference id;
                        // evaluating with XPathConstants.NODE returns the first such element in
                        // document order, or null when none exists.
                        String expression = "//*[@Id=$refId]";
                        Node refObj = null;
                        try {
                            refObj = (Node) xpath.evaluate(expression, doc, XPathConstants.NODE);
                        } catch (XPathExpressionException e) {
                            // A failed evaluation leaves refObj null, which the check below
                            // reports as missing content.
                            logger.error("Error evaluating XPath expression", e);
                        }
                        // An element with no children counts the same as no element at all,
                        // because its children are what gets written.
                        if ((refObj == null) || !refObj.hasChildNodes()) {
                            logger.error("no content found in XML file");
                            errors.add("No signed content found in XML file");
                        } else {
                            // Only the referenced element's children are serialised, not the
                            // element itself, so its wrapper tag is stripped from the output file.
                            String xml = XMLUtils.nodeListToString(refObj.getChildNodes());
                            // Success is set before writing and withdrawn in the catch below if
                            // the file cannot be written.
                            retVal = true;
                            Path outFilePath = new File(xmlContentFilePath).toPath();
                            try {
                                // The file is created or overwritten with the UTF-8 bytes of the
                                // serialised content.
                                Files.write(outFilePath, xml.getBytes(StandardCharsets.UTF_8));
                            } catch (IOException e) {
                                errors.add(("Error writing file: " + xmlContentFilePath + " " + e.getLocalizedMessage()));
                                logger.error("Error writing XML file {}", xmlContentFilePath, e);
                                retVal = false;
                            }
                        }
                    } else {
                        logger.error("no reference object found in signature");
                        errors.add("No reference object found in XML file");
                    }
                }
            } else {
                errors.add("No reference tag found in XML file");
                logger.error("no reference found in signature{}", signedXMLFilePath);
            }
        }
        return retVal;
    }

    /**
     * Validates the passed xml file against the passed XSD.
     *
     * @param xmlFile points to the XML which has to be validated.
     * @param schemaFile points to the XSD file.
     * @param errorMessage if any error occurs a (full if an error is detected)
     * message
     * @return true if the xml is valid else false
     */
    public final boolean validateXMLagainstXSD(File xmlFile, File schemaFile, StringBuilder errorMessage) {

        // Null-safe absolute paths are built only when debug logging is on.
        if (logger.isDebugEnabled()) {
            logger.debug("Entering validateXMLagainstXSD() with params:  xmlFile: {} schemaFile: {}",
                    xmlFile == null ? "null" : xmlFile.getAbsolutePath(), schemaFile == null ? "null" : schemaFile.getAbsolutePath());
        }

        if (errorMessage == null) {
            // A null builder is replaced by a local one, so messages written for a null argument
            // are then not visible to the caller.
            errorMessage = new StringBuilder();
        }
        boolean retVal = true;
        // A null XML file and a null schema file are both reported through the builder and a false
        // result, never by throwing.
        if (xmlFile == null) {
            errorMessage.append("At least one of the passed parameter is null: ");
            errorMessage.append("xmlFile ");
            retVal = false;
        } else if (schemaFile == null) {
            if (!retVal) {
                errorMessage.append("At least one of the passed parameter is null: ");
            }
            errorMessage.append("schemaFile");
            retVal = false;
        }

        // just return on error
        if (retVal == false) {
            // Returns false before any file is touched.
            return retVal;
        }

        // The schema file is turned into a URL by Utils.fileToURL and the XML file into a path
        // string, then the URL-based overload does the work.
        return validateXMLagainstXSD(Utils.fileToURL(schemaFile, true), xmlFile.toPath().toString(), errorMessage);
    }

    /**
     * Validates the passed xml file (local path) against the URL defined (as
     * string) XSD.
     *
     * @param schemaFileURL points to the XSD file as URL.
     * @param xmlFilePath points to the XML which has to be validated.
     * @param errorMessage if any error occurs a (full if an error is detected)
     * message
     * @return true if the xml is valid else false
     */
    public final boolean validateXMLagainstXSD(URL schemaFileURL, String xmlFilePath, StringBuilder errorMessage) {

        if (logger.isDebugEnabled()) {
            logger.debug("Entering validateXMLagainstXSD() with params:  schemaFileURL: {} xmlFilePath: {}",
                    schemaFileURL == null ? "null" : schemaFileURL.toString(), xmlFilePath);
        }

        // Stays false unless validate returns without throwing.
        boolean retVal = false; // default  shall be false always
        if (errorMessage == null) {
            // Without a builder from the caller, failure messages go to a local one that is
            // dropped when the method returns.
            errorMessage = new StringBuilder();
        }

        // setup factories
        Source xmlFile = new StreamSource(new File(xmlFilePath));
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        try {

            // get cached schema if any
            Schema schema = JaxbCache.schema(schemaFileURL);

            // validate the file
            Validator validator = SecureXml.harden(schema.newValidator());
            // No error handler is set, so the Validator throws SAXException at the first error or
            // fatal error and ignores warnings; validation therefore stops at the first problem
            // and only that message is recorded.
            validator.validate(xmlFile);

            // entire validation was performed safely successful
            retVal = true;

        } // add exception details
        catch (SAXException saxException) {
            // The localized message is appended without a separator, so messages from several
            // failed calls sharing one builder run together.
            errorMessage.append(saxException.getLocalizedMessage());
            logger.error("Error validating xml file!", saxException);
        } catch (IOException e) {
            errorMessage.append(e.getLocalizedMessage());
            // I/O failures while reading the XML file are reported the same way as schema
            // violations, as text in the builder and a false result.
            logger.error("Error loading xml file!", e);
        }

        logger.debug("Validation done: {}", retVal);

        return retVal;
    }

    /**
     * Validates a XML file against a XSD file.
     *
     * @param xmlFile the XML file to validate
     * @param schemaFile the XSD file
     * @return the validation result
     */
    public final ValidationResult validateXMLagainstXSD(File xmlFile, File schemaFile) {
        if (logger.isDebugEnabled()) {
            logger.debug("Entering validateXMLagainstXSD() with params:  xmlFile: {} schemaFile: {}",
                    xmlFile == null ? "null" : xmlFile.getAbsolutePath(), schemaFile == null ? "null" : schemaFile.getAbsolutePath());
        }

        // Unlike the StringBuilder overload, null files here throw IllegalArgumentException
        // instead of being reported as text.
        if ((xmlFile == null) || (schemaFile == null)) {
            throw new IllegalArgumentException("One of the given files was null");
        }

        // Delegates to the URL overload that collects every issue into a ValidationResult.
        return validateXMLagainstXSD(Utils.fileToURL(schemaFile, true), xmlFile.toPath().toString());

    }

    /**
     * Validates a XML based an a XSD from a local XSD. This method is used to
     * extract FATCA specific errors and warnings.
     *
     * @param schemaFileURL URL of the XSD
     * @param xmlFilePath path of the XML file to validate
     * @return the validation result
     */
    @Migrated
    public final ValidationResult validateXMLagainstXSD(URL schemaFileURL, String xmlFilePath) {

        // A fresh result for each call; the issue lists below are filled from the handler or from
        // the catch blocks.
        ValidationResult result = new ValidationResult();

        if (logger.isDebugEnabled()) {
            logger.debug("Entering validateXMLagainstXSD() with params:  schemaFileURL: {} xmlFilePath: {}",
                    schemaFileURL == null ? "null" : schemaFileURL.toString(), xmlFilePath);
        }

        File sourceFile = new File(xmlFilePath);
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

        // The file is read through its file URL, and the stream is closed by try-with-resources
        // whether or not validation succeeds.
        try (InputStream inputStream = sourceFile.toURI().toURL().openStream()) {
            // A new handler per call, so issues from one file never mix with another; the file
            // name is given to it so the issues it creates can carry it.
            XMLErrorHandler myHandler = new XMLErrorHandler();
            myHandler.setFileName(xmlFilePath);

            InputSource is = new InputSource(inputStream);
            // Parsing goes through the XMLReader from SecureXml.newValidationXMLReader rather than
            // the validator's default parser.
            SAXSource saxSource = new SAXSource(SecureXml.newValidationXMLReader(), is);

            Schema schema = JaxbCache.schema(schemaFileURL);
            Validator validator = SecureXml.harden(schema.newValidator());
            // With a handler installed the Validator reports errors to it instead of throwing, so
            // validation can run on past the first error and gather all of them.
            validator.setErrorHandler(myHandler);
            validator.validate(saxSource);

            // The handler's errors, fatal errors and warnings are copied into the result in three
            // separate lists.
            result.getError().addAll(myHandler.getError());
            result.getFatalError().addAll(myHandler.getFatalError());
            result.getWarnings().addAll(myHandler.getWarnings());

            // The file name is set only when validation completed; on the catch paths it is
            // carried only inside the generated issue.
            result.setFileName(xmlFilePath);

        } catch (SAXException saxEx) {
            // A SAXException that escapes the handler becomes a single ERROR issue.
            ValidationIssue issue = XMLErrorHandler.generateIssue(IssueType.ERROR, saxEx, xmlFilePath);
            result.getError().add(issue);
        } catch (Exception e) {
            logger.error("Error validating file:", e);
            // Any other failure, such as an unreadable file or a schema that cannot be loaded,
            // becomes a FATAL_ERROR issue after logging.
            ValidationIssue issue = XMLErrorHandler.generateIssue(IssueType.FATAL_ERROR, e, xmlFilePath);
            result.getFatalError().add(issue);
        }

        // based on content evaluate result
        result.resetValidBasedOnErrors();

        // Logs the result after resetValidBasedOnErrors has run on every path, so it reflects
        // whatever issues were added above.
        logger.debug("Validation done: {}", result);

        return result;
    }

    /**
     * extracts the receiver GIIN from a sender metadata
     *
     * @param xmlFile XML file path
     * @return returns the receiverGIIN or null in case of an error
     */
    public final String extractReceiverGIINFromSenderMetadata(File xmlFile) {
        String retVal = null;

        // A null file gives null without any parsing.
        if (xmlFile == null) {
            logger.debug("File is null.");
            return null;
        }

        try {

            // The JAXB context is obtained from JaxbCache by package name, so all calls for this
            // package share one context while each gets its own unmarshaller.
            JAXBContext jaxbContext = JaxbCache.context("de.obleria.ideasy.sendermetadata.v1_2");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // The root is unmarshalled as a raw JAXBElement and cast; a document with a different
            // root makes the cast fail, which the broad catch below turns into null.
            JAXBElement<FATCAIDESSenderFileMetadataType> senderMetadata = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((senderMetadata != null) && (senderMetadata.getValue() != null)) {
                // Only the receiver id is read from the unmarshalled metadata.
                retVal = senderMetadata.getValue().getFATCAEntityReceiverId();
                logger.debug("extracted receiverGIIN: {} from {}", retVal, xmlFile.getAbsolutePath());
            } else {
                logger.debug("metadata null");
            }

        } catch (Exception e) {
            // Any failure, including a class cast, is logged with the file path and the method
            // returns null.
            logger.error("Error parsing sender metadata XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Generates and saves FATCA sender file metadata.
     *
     * @param senderID sender GIIN part of message spec and as sender ID in
     * FATCA_IDES_Sender_Metadata_v1.0.xsd
     * @param receiverID receiver GIIN
     * @param senderFileID reference to the sent file
     * @param fileCreateTS date as String (optional)
     * @param taxYear tax year as %yyyy String (optional)
     * @param senderContactEmail email of sender (optional)
     * @param originIDESTransmissionID IDES transmission id of original transmitted
     * file
     * @param isFileRevisioned true if the FileRevision should be set
     * @param communicationTypeCd transmission IDES type (String)
     * @param binaryEncodingSchemaTypeCd binary encoding scheme type
     * @param fileFormatTypeCd file format
     * @param outFilePath outFile param
     * @return true on success else false
     * @throws java.io.FileNotFoundException
     * @throws javax.xml.bind.JAXBException
     */
    public final boolean generateMetaDataNotificationXMLFile(
            String senderID,
            String receiverID,
            String senderFileID,
            String fileCreateTS,
            String taxYear,
            String senderContactEmail,
            String originIDESTransmissionID,
            boolean isFileRevisioned,
            String communicationTypeCd,
            String binaryEncodingSchemaTypeCd,
            String fileFormatTypeCd,
            String outFilePath
    ) throws FileNotFoundException, JAXBException {
        // Passes null as the error store; exceptions from writeIdesMetadata reach the caller
        // unchanged, and false means only that the identifier check rejected the metadata.
        return writeIdesMetadata(senderID, receiverID, senderFileID, fileCreateTS, taxYear, senderContactEmail,
                originIDESTransmissionID, isFileRevisioned, communicationTypeCd,
                binaryEncodingSchemaTypeCd, fileFormatTypeCd, outFilePath, null);
    }

    /**
     * Marshals and writes the IDES sender metadata document after checking its
     * identifiers with the ExportSequenceGuard. If the check fails nothing is
     * marshalled or written and false is returned.
     */
    private boolean writeIdesMetadata(
            String senderID,
            String receiverID,
            String senderFileID,
            String fileCreateTS,
            String taxYear,
            String senderContactEmail,
            String originIDESTransmissionID,
            boolean isFileRevisioned,
            String communicationTypeCd,
            String binaryEncodingSchemaTypeCd,
            String fileFormatTypeCd,
            String outFilePath,
            List<String> errorStore
    ) throws FileNotFoundException, JAXBException {

        // Some of the parameters are left out of this debug message; the full set is only visible
        // through the resulting file.
        if (logger.isDebugEnabled()) {
            logger.debug("Entering generateDataNotificationXMLFile with params:  senderID: {};  receiverID: {};  senderFileID: {};  fileCreateTS: {};  taxYear: {};  senderContactEmail: {};  originIDESTransmissionID: {}; isFileRevisioned: {};  communicationTypeCd: {};  outFilePath: {}",
                    senderID,
                    receiverID,
                    senderFileID,
                    fileCreateTS,
                    taxYear,
                    senderContactEmail,
                    originIDESTransmissionID,
                    isFileRevisioned,
                    communicationTypeCd,
                    outFilePath);
        }

        // Never changes below, so false is returned only through the identifier check; every other
        // failure leaves as an exception.
        boolean retVal = true;

        // The factory creates both the metadata object and the root element that wraps it, which
        // is what gets marshalled.
        ObjectFactory objF = new ObjectFactory();
        FATCAIDESSenderFileMetadataType metadata = objF.createFATCAIDESSenderFileMetadataType();
        // The root element already holds the metadata instance, so the fields set below are part
        // of what is marshalled.
        JAXBElement<de.obleria.ideasy.sendermetadata.v1_2.FATCAIDESSenderFileMetadataType> doc = objF.createFATCAIDESSenderFileMetadata(metadata);

        // JAXB-generated fromValue throws IllegalArgumentException for a code matching no
        // constant, which happens here before any file is opened.
        metadata.setFATCAEntCommunicationTypeCd(FATCAEntCommunicationTypeCdType.fromValue(communicationTypeCd));
        metadata.setFATCAEntitySenderId(senderID);
        metadata.setFATCAEntityReceiverId(receiverID);

        // A null or empty file id is replaced by the sender id plus "_Payload.xml", for example
        // sender id "S1" gives "S1_Payload.xml".
        if ((senderFileID == null) || senderFileID.isEmpty()) { // sets default value
            metadata.setSenderFileId(senderID + "_Payload.xml");
        } else {
            metadata.setSenderFileId(senderFileID);
        }

        // Only null is replaced by Utils.getMetadataFileDateString(); an empty string is written
        // as it is.
        if (fileCreateTS == null) { // sets default value
            fileCreateTS = Utils.getMetadataFileDateString();
        }
        metadata.setFileCreateTs(fileCreateTS);

        // The tax year is parsed with a four-digit year pattern and reduced to its year, so a null
        // or unparsable year leaves the tax year unset.
        metadata.setTaxYear(convertToYear(taxYear, new SimpleDateFormat("yyyy"), false));
        // An empty contact address becomes null instead of an empty string.
        metadata.setSenderContactEmailAddressTxt(convertZeroLengthToNull(senderContactEmail));

        // The original transmission id is set only when present, so an empty string leaves the
        // field unset.
        if ((originIDESTransmissionID != null)
                && !originIDESTransmissionID.isEmpty()) {
            metadata.setOriginalIDESTransmissionId(originIDESTransmissionID);
        }
        metadata.setFileRevisionInd(isFileRevisioned);

        // A missing file format falls back to the XML code.
        if ((fileFormatTypeCd == null) || fileFormatTypeCd.isEmpty()) {
            fileFormatTypeCd = FileFormatCdType.XML.value();
        }
        metadata.setFileFormatCd(FileFormatCdType.fromValue(fileFormatTypeCd));

        // A missing encoding scheme falls back to NONE.
        if ((binaryEncodingSchemaTypeCd == null) || binaryEncodingSchemaTypeCd.isEmpty()) {
            binaryEncodingSchemaTypeCd = BinaryEncodingSchemeCdType.NONE.value();
        }
        metadata.setBinaryEncodingSchemeCd(BinaryEncodingSchemeCdType.fromValue(binaryEncodingSchemaTypeCd));

        // Sets the same metadata instance again, so the root element holds the fully populated
        // object.
        doc.setValue(metadata);

        // The identifiers are checked before any output file is opened, so rejected metadata never
        // leaves a file behind; messages go to the error store, which may be null on the throwing
        // overload's path.
        if (!ExportSequenceGuard.checkIdentifiers(metadata, null, errorStore)) {
            return false;
        }

        // The ExportSequenceGuard session is opened around marshalling with the same error store
        // and closed by try-with-resources when writing is over.
        try (ExportSequenceGuard.Session warnings = ExportSequenceGuard.collect(errorStore)) {

            // The context is obtained from JaxbCache by class, and a new marshaller is created for
            // each call.
            JAXBContext context = JaxbCache.context(FATCAIDESSenderFileMetadataType.class);
            Marshaller m = context.createMarshaller();
            // Formatted output with an explicit UTF-8 encoding property.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
            // JaxbEscaping installs a FatcaXmlCharacterHandler on this marshaller only, so the
            // text written below goes through it.
            JaxbEscaping.install(m, new FatcaXmlCharacterHandler());

            // The two flags let the finally block tell a file that was opened but not completely
            // marshalled from a finished one: if marshal throws a JAXBException after the stream
            // was opened, ouOpened is true and ouWritten false, so the file is removed and the
            // exception goes on to the caller.
            boolean ouOpened = false;
            boolean ouWritten = false;
            try (FileOutputStream ou = new FileOutputStream(outFilePath)) {
                ouOpened = true;
                m.marshal(doc, ou);
                ouWritten = true;
            } catch (FileNotFoundException fileNotFound) {
                // Rethrown unchanged so the caller sees an unopenable path; ouOpened is still
                // false, so nothing is removed.
                throw fileNotFound;
            } catch (IOException ioError) {
                // Reached only for an IOException, such as one while closing the stream after
                // marshalling finished; ouWritten is already true, so the file is kept and true is
                // returned.
                logger.error("error closing file!", ioError);
            } finally {
                if (ouOpened && !ouWritten) {
                    // marshalling / writing aborted: scrub the partial document
                    IncompleteFiles.remove(outFilePath);
                }
            }
        }
        // Reached only when no exception left the block above.
        logger.debug("Sender metadat file generated");

        return retVal;
    }

    /**
     * Generates and saves FATCA sender file metadata.
     *
     * @param senderID sender GIIN part of message spec and as sender ID in
     * FATCA_IDES_Sender_Metadata_v1.0.xsd
     * @param receiverID receiver GIIN
     * @param senderFileID reference to the sent file
     * @param fileCreateTS date as String (optional)
     * @param taxYear tax year as %yyyy String (optional)
     * @param senderContactEmail email of sender (optional)
     * @param originIDESTransmissionID IDES transmission id of original transmitted
     * file
     * @param isFileRevisioned true if the FileRevision should be set
     * @param communicationTypeCd transmission IDES type (String)
     * @param binaryEncodingSchemaTypeCd binary encoding scheme type
     * @param fileFormatTypeCd file format
     * @param outFilePath outFile param
     * @param errors collects the error messages
     * @return true on success else false
     */
    public final boolean generateMetaDataNotificationXMLFile(
            String senderID,
            String receiverID,
            String senderFileID,
            String fileCreateTS,
            String taxYear,
            String senderContactEmail,
            String originIDESTransmissionID,
            boolean isFileRevisioned,
            String communicationTypeCd,
            String binaryEncodingSchemaTypeCd,
            String fileFormatTypeCd,
            String outFilePath,
            List<String> errors
    ) {

        // A null list is swapped for a local one so the failure message below can always be added.
        List<String> messages = Objects.isNull(errors) ? new ArrayList<>() : errors;
        boolean retVal;
        try {
            // The errors list doubles as the error store for the identifier check and the export
            // session.
            retVal = writeIdesMetadata(senderID, receiverID, senderFileID, fileCreateTS,
                    taxYear, senderContactEmail, originIDESTransmissionID, isFileRevisioned,
                    communicationTypeCd, binaryEncodingSchemaTypeCd, fileFormatTypeCd, outFilePath, messages);
        } catch (Exception e) {
            logger.error("Exception writing sender metadata file!", e);
            // Every exception becomes one message; when it carries no message text the class name
            // is used instead, so a NullPointerException without text gives "Exception writing
            // sender metadata file: NullPointerException".
            messages.add("Exception writing sender metadata file: "
                    + (Objects.isNull(e.getLocalizedMessage()) ? e.getClass().getSimpleName() : e.getLocalizedMessage()));
            // Exceptions never leave this overload; the caller sees only false and the added
            // message.
            retVal = false;
        }

        return retVal;
    }

    /**
     * Saves the MyCRS sender metadata.
     *
     * @param myCrsId MyCRS ID (only logged)
     * @param senderFileID reference to the sent file
     * @param fileCreateTS date as String (optional)
     * @param taxYear tax year as %yyyy String (optional)
     * @param receiverCountryCd optional
     * @param senderCountryCode optional
     * @param senderContactEmail email of sender (optional)
     * @param originIDESTransmissionID original IDES transmission ID (optional)
     * @param isFileRevisioned is revisioned
     * @param outFilePath out file name
     * @param errors in case of any error.
     * @return true on success else false
     */
    public final boolean generateMyMetaDataNotificationXMLFile(
            String myCrsId,
            String senderFileID,
            String fileCreateTS,
            String taxYear,
            String receiverCountryCd,
            String senderCountryCode,
            String senderContactEmail,
            String originIDESTransmissionID,
            boolean isFileRevisioned,
            String outFilePath,
            ArrayList<String> errors) {
        // Everything in this debug message is logged only when debug output is on.
        if (logger.isDebugEnabled()) {
            logger.debug("Entering generateDataNotificationXMLFile with params:  MyCRS ID: {};  sending Country: {};  receiving Country: {};  senderFileID: {};  fileCreateTS: {};  taxYear: {};  senderContactEmail: {};  originIDESTransmissionID: {}; isFileRevisioned: {};  outFilePath: {}",
                    myCrsId, senderCountryCode, receiverCountryCd, senderFileID,
                    fileCreateTS, taxYear, senderContactEmail, originIDESTransmissionID,
                    isFileRevisioned,
                    outFilePath);
        }

        // Becomes false only when writing the file throws; an identifier rejection returns false
        // directly.
        boolean retVal = true;

        ch.section11.tr.my.ObjectFactory objF = new ch.section11.tr.my.ObjectFactory();
        CTSSenderFileMetadata metadata = objF.createCTSSenderFileMetadata();

        // The encoding scheme, communication type and file format are fixed values here, unlike
        // the FATCA writer where the caller chooses them.
        metadata.setBinaryEncodingSchemeCd("NONE");
        metadata.setCTSCommunicationTypeCd("CRS");
        // Empty optional values are turned into null so an empty string is never stored in the
        // metadata.
        metadata.setCTSReceiverCountryCd(convertZeroLengthToNull(receiverCountryCd));
        metadata.setCTSSenderCountryCd(convertZeroLengthToNull(senderCountryCode));

        // A missing timestamp defaults through Utils.getMetadataFileDateString(), as in the FATCA
        // writer; an empty string is kept.
        fileCreateTS = (fileCreateTS == null) ? Utils.getMetadataFileDateString() : fileCreateTS;
        metadata.setFileCreateTs(fileCreateTS);

        metadata.setFileFormatCd("XML");
        metadata.setFileRevisionInd(isFileRevisioned);
        metadata.setSenderFileId(convertZeroLengthToNull(senderFileID));
        // The tax year stays a plain string here, whereas the FATCA writer parses it into a
        // year-only calendar.
        metadata.setTaxYear(convertZeroLengthToNull(taxYear));
        metadata.setSenderContactEmailAddressTxt(convertZeroLengthToNull(senderContactEmail));
        // The caller's original IDES transmission id fills the CTS original transmission id field.
        metadata.setOriginalCTSTransmissionId(convertZeroLengthToNull(originIDESTransmissionID));

        // Identifiers are checked before anything is written, so rejected metadata leaves no
        // output file.
        if (!ExportSequenceGuard.checkIdentifiers(metadata, null, errors)) {
            return false;
        }

        // With no output path the metadata is built and checked but not written, and the method
        // still returns true.
        if (Objects.nonNull(outFilePath)) {
            logger.debug("file selected: {}", outFilePath);
            // The session wraps the marshalling and is closed by try-with-resources before the
            // outer catch runs.
            try (ExportSequenceGuard.Session warnings = ExportSequenceGuard.collect(errors)) {
                JAXBContext context = JaxbCache.context(CTSSenderFileMetadata.class);
                Marshaller m = context.createMarshaller();
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
                // JaxbEscaping installs a FatcaXmlCharacterHandler on this marshaller only.
                JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
                // Same pattern as the FATCA writer: a file opened but not fully marshalled is
                // removed in the finally block.
                boolean ouOpened = false;
                boolean ouWritten = false;
                try (FileOutputStream ou = new FileOutputStream(outFilePath)) {
                    ouOpened = true;
                    m.marshal(metadata, ou);
                    ouWritten = true;
                } catch (FileNotFoundException fileNotFound) {
                    // Rethrown so the outer catch below turns it into an error message and a false
                    // result.
                    throw fileNotFound;
                } catch (IOException ioError) {
                    // A failure while closing after a finished marshal is only logged; the file is
                    // kept and success is still reported.
                    logger.error("error closing file!", ioError);
                } finally {
                    if (ouOpened && !ouWritten) {
                        // marshalling / writing aborted: scrub the partial document
                        IncompleteFiles.remove(outFilePath);
                    }
                }
                logger.debug("XML metadata file generated {}", outFilePath);
            } catch (FileNotFoundException | JAXBException | RuntimeException e) {
                logger.error("Exception writing metadata XML file!", e);
                errors.add("Exception writing metadata XML file!\n" + e.getLocalizedMessage());
                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * Parses a year or date string with the given format into an XMLGregorianCalendar whose time
     * and time zone are always cleared; with isFullDate false the month and day are cleared as
     * well, so a four-digit year parsed with "yyyy" serialises as the year alone. A null input or
     * a string the format cannot parse gives null.
     */
    public static final XMLGregorianCalendar convertToYear(String year, DateFormat df, boolean isFullDate) {
        logger.debug("Entering convertToYear: {}", year);
        if (Objects.isNull(year)) {
            return null;
        }

        Date dob = null;
        try {
            // DateFormat.parse reads from the start of the string and need not consume all of it,
            // so trailing text after a matching prefix is ignored.
            dob = df.parse(year);
        } catch (ParseException e) {
            // A parse failure leaves dob null, which skips the conversion below and returns null.
            logger.debug("Parsing failed for year: {}", year);
        }
        XMLGregorianCalendar retVal = null;
        if (Objects.nonNull(dob)) {
            // The calendar is filled in the default time zone, whose offset is removed again
            // below.
            GregorianCalendar cal = new GregorianCalendar();

            try {
                cal.setTime(dob);
                // DatatypeFactory.newInstance is called on every conversion.
                retVal = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
                // Integer.MIN_VALUE is DatatypeConstants.FIELD_UNDEFINED, so this drops the time
                // zone, and the next line drops hour, minute and second the same way.
                retVal.setTimezone(Integer.MIN_VALUE);
                retVal.setTime(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
                // Clearing day and month as well leaves only the year field defined.
                if (!isFullDate) { // keep only the year
                    retVal.setDay(Integer.MIN_VALUE);
                    retVal.setMonth(Integer.MIN_VALUE);
                }
            } catch (Exception e) {
                logger.debug("Converting date failed: {}", e.getLocalizedMessage());
            }
        }
        return retVal;
    }

    /**
     * Creates a java.time.LocalDate from a XMLGregorianCalendar.
     *
     * @param xmlCal the calendar to convert
     * @return the LocalDate or null
     */
    public final static LocalDate createFromXMLGregorianCalendar(XMLGregorianCalendar xmlCal) {
        // A null calendar gives null instead of throwing.
        if (Objects.isNull(xmlCal)) {
            return null;
        } else {
            // Fields left undefined in the XML calendar take default values in
            // toGregorianCalendar, and the local date is read in the calendar's own zone.
            return xmlCal.toGregorianCalendar().toZonedDateTime().toLocalDate();
        }
    }

    /**
     * Converts LocalDate to XMLGregorianCalendar.
     *
     * @param localDate the date to convert
     * @return the XMLGregorianCalendar or null
     */
    public final static XMLGregorianCalendar createFromLocaleDate(LocalDate localDate) {
        // A null date gives null.
        if (localDate == null) {
            return null;
        }
        // GregorianCalendar months count from zero, so getMonthValue is reduced by one: month
        // value 3 becomes 2, which is still the third month.
        GregorianCalendar cal = new GregorianCalendar(localDate.getYear(),
                localDate.getMonthValue() - 1,
                localDate.getDayOfMonth());

        XMLGregorianCalendar retVal = null;
        try {
            retVal = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
            // Clearing the time zone and the time fields leaves only year, month and day defined.
            retVal.setTimezone(Integer.MIN_VALUE);
            retVal.setTime(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        } catch (Exception e) {
            // On failure the error is logged and null is returned.
            logger.error("Converting date failed: ", e);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Converted date: {}", retVal != null ? retVal.toString() : "null");
        }

        return retVal;
    }

    /**
     * Null and the empty string both give null; a whitespace-only string such as " " is returned
     * unchanged because nothing is trimmed.
     */
    public static String convertZeroLengthToNull(String in) {
        return ((in != null) && !in.isEmpty()) ? in : null;
    }

    /**
     * Extracts a senderFileID from a metadata xml.
     *
     * @param senderMetadataStream to extract from
     * @return null on error
     */
    public String extractSenderFileIDFromMetadata(InputStream senderMetadataStream) {
        String retVal = null;
        try {
            // The context comes from JaxbCache by package name.
            JAXBContext jaxbContext = JaxbCache.context("de.obleria.ideasy.sendermetadata.v1_2");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            // The stream is read here but not closed by this method, so the caller keeps ownership
            // of it.
            JAXBElement<de.obleria.ideasy.sendermetadata.v1_2.FATCAIDESSenderFileMetadataType> senderMetadata = (JAXBElement) jaxbUnmarshaller.unmarshal(senderMetadataStream);
            if ((senderMetadata != null) && (senderMetadata.getValue() != null)) {
                retVal = senderMetadata.getValue().getSenderFileId();
            }
        } catch (JAXBException e) {
            logger.error("Error parsing sender file id from stream.", e);
        }
        return retVal;
    }

    /**
     * Extracts the FATCA XML file version from the version attribute, or XML_W
     * for a wrapper file.
     *
     * @param xmlFile path of the file to read
     * @return the version or null if none was found
     */
    public String extractXMLVersionFromFile(String xmlFile) {
        String retVal = null;

        // A null or empty path returns null without opening anything.
        if (Objects.nonNull(xmlFile) && !xmlFile.isEmpty()) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile), StandardCharsets.UTF_8))) {
                String line;
                // The file is scanned line by line and the first line with any match ends the
                // scan, so the earliest match in the file decides.
                while ((line = br.readLine()) != null) {
                    // Each check includes the closing quote, so a line with version="2.0.1" does
                    // not satisfy the version="2.0" test, since the character after 2.0 is a dot,
                    // and falls through to the 2.0.1 test; an XML declaration with version="1.0"
                    // matches none of them.
                    if (line.toLowerCase().contains("version=\"" + XML_1 + "\"")) {
                        retVal = XML_1;
                        break;
                    } else if (line.toLowerCase().contains("version=\"" + XML_2 + "\"")) {
                        retVal = XML_2;
                        break;
                    } else if (line.toLowerCase().contains("version=\"" + XML_2_0_1 + "\"")) {
                        retVal = XML_2_0_1;
                        break;
                    } else if (line.toLowerCase().contains("xmppel")) {
                        // wrapper element found
                        retVal = XML_W;
                        // The wrapper check comes last on each line, so a version attribute on the
                        // same line wins.
                        break;
                    }
                }
            } catch (IOException e) {
                // A read failure is logged and the method returns whatever was found, normally
                // null.
                logger.error("Error reading file: {}", xmlFile, e);
            }
        }
        logger.debug("extracted FATCA XML version for file: {}: {}", xmlFile, retVal);
        return retVal;
    }

    /**
     * Extracts IDES Id from v 1.1.
     */
    public String extractGIINfromFatcaXml_v1_1(String xmlFilePath) {
        // Null path or missing file both give null.
        String retVal = null;
        if (Objects.nonNull(xmlFilePath)) {
            File xmlFile = new File(xmlFilePath);

            // An absent file is skipped before JAXB is invoked, so only real parse failures reach
            // the log.
            if (Objects.nonNull(xmlFile) && xmlFile.exists()) {
                FATCAOECD fatca = null;
                try {
                    // Create JAXB Context
                    JAXBContext jaxbContext = JaxbCache.context(FATCAOECD.class);
                    Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                    fatca = (FATCAOECD) jaxbUnmarshaller.unmarshal(xmlFile);
                    // The value is the sending company identifier from the message spec.
                    retVal = fatca.getMessageSpec().getSendingCompanyIN();
                } catch (JAXBException e) {
                    // Only JAXBException is caught and logged; the method then returns null.
                    logger.error("Error loading FATCAOECD File: {}", xmlFile.getAbsolutePath(), e);
                }

            }
        }

        return retVal;
    }

    /**
     * Extracts IDES Id from v 2.0.
     */
    public String extractGIINfromFatcaXml_v2_0(String xmlFilePath) {
        String retVal = null;
        // This version also rejects an empty path before creating the File.
        if (Objects.nonNull(xmlFilePath) && !xmlFilePath.isEmpty()) {
            File xmlFile = new File(xmlFilePath);
            if (Objects.nonNull(xmlFile) && xmlFile.exists()) {
                ch.section11.tr.fatcaxml2.FATCAOECD fatca = null;
                try {
                    // Same flow as the 1.1 reader, but bound to the version 2.0 root class from a
                    // different package.
                    JAXBContext jaxbContext = JaxbCache.context(ch.section11.tr.fatcaxml2.FATCAOECD.class);
                    Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                    fatca = (ch.section11.tr.fatcaxml2.FATCAOECD) jaxbUnmarshaller.unmarshal(xmlFile);
                    // The value is the sending company identifier of the 2.0 message spec.
                    retVal = fatca.getMessageSpec().getSendingCompanyIN();
                } catch (JAXBException e) {
                    logger.error("Error loading FATCAOECD File: {}", xmlFile.getAbsolutePath(), e);
                }
            }
        }

        return retVal;
    }

    /**
     * Extracts notification from v2.2.
     */
    public String extractNotificationContentFromValidFile_v2_2(File xmlFile) {
        String retVal = null;
        // A null file gives null without parsing.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Context for the 2.2 valid-notification package from JaxbCache.
            JAXBContext jaxbContext = JaxbCache.context("de.obleria.ideasy.notify.valid.v2_2");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                // The notification code from the header group is returned as its toString text.
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            // Only JAXBException is caught; the result is then null.
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts notification from v 2.3.
     */
    public String extractNotificationContentFromValidFile_v2_3(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Same extraction as the 2.2 reader, bound to the 2.3 valid-notification package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.valid.v2_3");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.valid.v2_3.FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                // The header group's notification code as text.
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts notification from v 2.4.
     */
    public String extractNotificationContentFromValidFile_v2_4(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Bound to the 2.4 valid-notification package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.valid.v2_4");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.valid.v2_4.FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                // The header group's notification code as text.
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts notification from v 2.5.
     */
    public String extractNotificationContentFromValidFile_v2_5(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Bound to the 2.5 valid-notification package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.valid.v2_5");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.valid.v2_5.FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                // The header group's notification code as text.
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts error notification from validation file v2.2.
     */
    public String extractErrorGroupFromValidFile_v2_2(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Unmarshals a 2.2 valid-file notification.
            JAXBContext jaxbContext = JaxbCache.context("de.obleria.ideasy.notify.valid.v2_2");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                FATCARecordErrorGrpType errorGRP = notification.getValue().getFATCARecordErrorGrp();
                // Without a record error group a fixed text is returned instead of null, so null
                // from this method means parsing failed or the root element was empty.
                if (errorGRP != null) {
                    // The potential-effect text of the record error group is returned.
                    retVal = errorGRP.getPotentialEffectTxt();
                } else {
                    retVal = "TRSuite: No error detected. No Action requested.";
                }
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());

            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts error notification from validation file v2.3.
     */
    public String extractErrorGroupFromValidFile_v2_3(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Same as the 2.2 reader, bound to the 2.3 package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.valid.v2_3");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.valid.v2_3.FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                ch.section11.tr.notify.valid.v2_3.FATCARecordErrorGrpType errorGRP = notification.getValue().getFATCARecordErrorGrp();
                // A missing error group gives the fixed no-error text.
                if (errorGRP != null) {
                    retVal = errorGRP.getPotentialEffectTxt();
                } else {
                    retVal = "TRSuite: No error detected. No Action requested.";
                }
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());

            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts error notification from validation file v2.5.
     */
    public String extractErrorGroupFromValidFile_v2_5(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Same as the 2.2 reader, bound to the 2.5 package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.valid.v2_5");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.valid.v2_5.FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                ch.section11.tr.notify.valid.v2_5.FATCARecordErrorGrpType errorGRP = notification.getValue().getFATCARecordErrorGrp();
                // A missing error group gives the fixed no-error text.
                if (errorGRP != null) {
                    retVal = errorGRP.getPotentialEffectTxt();
                } else {
                    retVal = "TRSuite: No error detected. No Action requested.";
                }
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());

            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts error notification from validation file v2.4.
     */
    public String extractErrorGroupFromValidFile_v2_4(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Same as the 2.2 reader, bound to the 2.4 package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.valid.v2_4");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.valid.v2_4.FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                ch.section11.tr.notify.valid.v2_4.FATCARecordErrorGrpType errorGRP = notification.getValue().getFATCARecordErrorGrp();
                // A missing error group gives the fixed no-error text.
                if (errorGRP != null) {
                    retVal = errorGRP.getPotentialEffectTxt();
                } else {
                    retVal = "TRSuite: No error detected. No Action requested.";
                }
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());

            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts notification code from v2.2.
     */
    public String extractNotificationCodeFromValidFile_v2_2(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Unmarshals a 2.2 valid-file notification through the shared JAXB context.
            JAXBContext jaxbContext = JaxbCache.context("de.obleria.ideasy.notify.valid.v2_2");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                // Returns the header group's notification code as text.
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts notification code from v2.3.
     */
    public String extractNotificationCodeFromValidFile_v2_3(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Bound to the 2.3 valid-notification package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.valid.v2_3");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.valid.v2_3.FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts notification code from v2.5.
     */
    public String extractNotificationCodeFromValidFile_v2_5(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Bound to the 2.5 valid-notification package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.valid.v2_5");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.valid.v2_5.FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts notification code from v2.4.
     */
    public String extractNotificationCodeFromValidFile_v2_4(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {

            // Bound to the 2.4 valid-notification package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.valid.v2_4");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.valid.v2_4.FATCAValidFileNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts side information from an error notification.
     */
    public String extractNotificationContentFromErrorFile_v2_2(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            // Context for the 2.2 error-notification package.
            JAXBContext jaxbContext = JaxbCache.context("de.obleria.ideasy.notify.error.v2_2");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<FATCAFileErrorNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                // The free-text notification content of the error notification is returned.
                retVal = notification.getValue().getNotificationContentTxt();
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts side information from an error notification.
     */
    public String extractNotificationContentFromErrorFile_v2_3(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            // Same as the 2.2 reader, bound to the 2.3 error-notification package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.error.v2_3");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.error.v2_3.FATCAFileErrorNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                retVal = notification.getValue().getNotificationContentTxt();
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts side information from an error notification.
     */
    public String extractNotificationContentFromErrorFile_v2_5(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            // Bound to the 2.5 error-notification package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.error.v2_5");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.error.v2_5.FATCAFileErrorNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                retVal = notification.getValue().getNotificationContentTxt();
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts side information from an error notification.
     */
    public String extractNotificationContentFromErrorFile_v2_4(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            // Bound to the 2.4 error-notification package.
            JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.error.v2_4");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            JAXBElement<ch.section11.tr.notify.error.v2_4.FATCAFileErrorNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
            if ((notification != null) && (notification.getValue() != null)) {
                retVal = notification.getValue().getNotificationContentTxt();
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());
            }

        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Extracts action from an error notification.
     */
    public String extractNotificationActionFromErrorFile_v2_2(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            // The helper throws JAXBException on a parse failure, which the catch below logs.
            JAXBElement<FATCAFileErrorNotificationType> notification = getErrorNotification_v2_2(xmlFile);
            // Without an action-requested group the result stays null.
            if ((notification != null) && (notification.getValue() != null) && (notification.getValue().getActionRequestedGrp() != null)) {
                // The result has two parts: "Due Date: " with the due-date text on the first line,
                // then after the platform line separator the requested action text.
                retVal = "Due Date: " + notification.getValue().getActionRequestedGrp().getActionRequestedDueDateTxt() + System.lineSeparator();
                retVal += notification.getValue().getActionRequestedGrp().getActionRequestedTxt();
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());
            }
        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }

        return retVal;
    }

    /**
     * Extracts action from an error notification.
     */
    public String extractNotificationActionFromErrorFile_v2_3(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            // Parsed through the 2.3 helper.
            JAXBElement<ch.section11.tr.notify.error.v2_3.FATCAFileErrorNotificationType> notification = getErrorNotification_v2_3(xmlFile);
            // Same two-line "Due Date" format as the 2.2 reader; no action group means null.
            if ((notification != null) && (notification.getValue() != null) && (notification.getValue().getActionRequestedGrp() != null)) {
                retVal = "Due Date: " + notification.getValue().getActionRequestedGrp().getActionRequestedDueDateTxt() + System.lineSeparator();
                retVal += notification.getValue().getActionRequestedGrp().getActionRequestedTxt();
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());
            }
        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }

        return retVal;
    }

    /**
     * Extracts action from an error notification.
     */
    public String extractNotificationActionFromErrorFile_v2_5(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            // Parsed through the 2.5 helper.
            JAXBElement<ch.section11.tr.notify.error.v2_5.FATCAFileErrorNotificationType> notification = getErrorNotification_v2_5(xmlFile);
            // Same two-line "Due Date" format; no action group means null.
            if ((notification != null) && (notification.getValue() != null) && (notification.getValue().getActionRequestedGrp() != null)) {
                retVal = "Due Date: " + notification.getValue().getActionRequestedGrp().getActionRequestedDueDateTxt() + System.lineSeparator();
                retVal += notification.getValue().getActionRequestedGrp().getActionRequestedTxt();
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());
            }
        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }

        return retVal;
    }

    /**
     * Extracts action from an error notification.
     */
    public String extractNotificationActionFromErrorFile_v2_4(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            // Parsed through the 2.4 helper.
            JAXBElement<ch.section11.tr.notify.error.v2_4.FATCAFileErrorNotificationType> notification = getErrorNotification_v2_4(xmlFile);
            // Same two-line "Due Date" format; no action group means null.
            if ((notification != null) && (notification.getValue() != null) && (notification.getValue().getActionRequestedGrp() != null)) {
                retVal = "Due Date: " + notification.getValue().getActionRequestedGrp().getActionRequestedDueDateTxt() + System.lineSeparator();
                retVal += notification.getValue().getActionRequestedGrp().getActionRequestedTxt();
                logger.debug("extracted notification: {} from {}", retVal, xmlFile.getAbsolutePath());
            }
        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }

        return retVal;
    }

    /**
     * Tries to return the parsed notification or fails.
     *
     * @throws JAXBException
     */
    private JAXBElement<ch.section11.tr.notify.error.v2_3.FATCAFileErrorNotificationType> getErrorNotification_v2_3(File xmlFile) throws JAXBException {
        //Create JAXB Context
        JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.error.v2_3");
        //Create Unmarshaller
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        // The root is unmarshalled as a raw JAXBElement and cast; JAXBException goes to the
        // caller.
        JAXBElement<ch.section11.tr.notify.error.v2_3.FATCAFileErrorNotificationType> notification
                = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
        return notification;
    }

    /**
     * Tries to return the parsed notification or fails.
     *
     * @throws JAXBException
     */
    private JAXBElement<ch.section11.tr.notify.error.v2_5.FATCAFileErrorNotificationType> getErrorNotification_v2_5(File xmlFile) throws JAXBException {
        //Create JAXB Context
        JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.error.v2_5");
        //Create Unmarshaller
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        // Same raw unmarshal for the 2.5 package; JAXBException goes to the caller.
        JAXBElement<ch.section11.tr.notify.error.v2_5.FATCAFileErrorNotificationType> notification
                = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
        return notification;
    }

    /**
     * Tries to return the parsed notification or fails.
     *
     * @throws JAXBException
     */
    private JAXBElement<ch.section11.tr.notify.error.v2_4.FATCAFileErrorNotificationType> getErrorNotification_v2_4(File xmlFile) throws JAXBException {
        //Create JAXB Context
        JAXBContext jaxbContext = JaxbCache.context("ch.section11.tr.notify.error.v2_4");
        //Create Unmarshaller
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        // Same raw unmarshal for the 2.4 package; JAXBException goes to the caller.
        JAXBElement<ch.section11.tr.notify.error.v2_4.FATCAFileErrorNotificationType> notification
                = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
        return notification;
    }

    /**
     * Tries to return the parsed notification or fails.
     *
     * @throws JAXBException
     */
    private JAXBElement<FATCAFileErrorNotificationType> getErrorNotification_v2_2(File xmlFile) throws JAXBException {
        // Create JAXB Context.
        JAXBContext jaxbContext = JaxbCache.context("de.obleria.ideasy.notify.error.v2_2");

        // Create Unmarshaller.
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        // Same raw unmarshal for the 2.2 package; JAXBException goes to the caller.
        JAXBElement<FATCAFileErrorNotificationType> notification = (JAXBElement) jaxbUnmarshaller.unmarshal(xmlFile);
        return notification;
    }

    /**
     * Extracts error code from an error notification file.
     */
    public String extractNotificationCodeFromErrorFile_v2_2(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            JAXBElement<FATCAFileErrorNotificationType> notification = getErrorNotification_v2_2(xmlFile);
            // Also checks the header group, so a notification without one gives null rather than
            // throwing.
            if ((notification != null) && (notification.getValue() != null) && (notification.getValue().getFATCANotificationHeaderGrp() != null)) {
                // Returns the header group's notification code as text.
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }
        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }

        return retVal;
    }

    /**
     * Extracts error code from an error notification file.
     */
    public String extractNotificationCodeFromErrorFile_v2_3(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            JAXBElement<ch.section11.tr.notify.error.v2_3.FATCAFileErrorNotificationType> notification = getErrorNotification_v2_3(xmlFile);
            // Same header-group check as the 2.2 reader.
            if ((notification != null) && (notification.getValue() != null) && (notification.getValue().getFATCANotificationHeaderGrp() != null)) {
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }
        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }

        return retVal;
    }

    /**
     * Extracts error code from an error notification file.
     */
    public String extractNotificationCodeFromErrorFile_v2_5(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            JAXBElement<ch.section11.tr.notify.error.v2_5.FATCAFileErrorNotificationType> notification = getErrorNotification_v2_5(xmlFile);
            // Same header-group check as the 2.2 reader.
            if ((notification != null) && (notification.getValue() != null) && (notification.getValue().getFATCANotificationHeaderGrp() != null)) {
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }
        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }

        return retVal;
    }

    /**
     * Extracts error code from an error notification file.
     */
    public String extractNotificationCodeFromErrorFile_v2_4(File xmlFile) {
        String retVal = null;
        // Null file gives null.
        if (xmlFile == null) {
            return null;
        }

        try {
            JAXBElement<ch.section11.tr.notify.error.v2_4.FATCAFileErrorNotificationType> notification = getErrorNotification_v2_4(xmlFile);
            // Same header-group check as the 2.2 reader.
            if ((notification != null) && (notification.getValue() != null) && (notification.getValue().getFATCANotificationHeaderGrp() != null)) {
                retVal = notification.getValue().getFATCANotificationHeaderGrp().getFATCANotificationCd().toString();
                logger.debug("extracted notification code: {} from {}", retVal, xmlFile.getAbsolutePath());
            }
        } catch (JAXBException e) {
            logger.error("Error parsing notification XML file: " + xmlFile.getAbsolutePath(), e);
        }

        return retVal;
    }

    /**
     * Identifies the notification type of a file by validating it against the
     * notification schemas. The schema matching the root element and its version
     * is tried first, then all other schemas.
     *
     * @param globalXMLFilePath path of the notification file
     * @param errorMessage buffer the validation messages are stored in
     * @return the notification type or -1 if none of the schemas matched
     */
    public int getNotificationType(String globalXMLFilePath, StringBuilder errorMessage) {
        // notification type, -1 while unknown
        int iType = -1;

        // set default if any
        if (errorMessage == null) {
            // Without a caller's builder the messages of failed attempts are collected in a local
            // one and dropped.
            errorMessage = new StringBuilder();
        }

        /*
         * Try the schema of the root element's own version first; on the regular
         * path it is the single validation. The remaining schemas cover a file
         * whose recorded version is off.
         */
        int hinted = this.sniffNotificationRow(new File(globalXMLFilePath));
        // The row sniffed from the root element is validated first; when it matches, the loop
        // below does not run, so a regular file costs one validation.
        if ((hinted >= 0) && this.validatesAgainstNotificationSchema(globalXMLFilePath, hinted, errorMessage)) {
            // NOTIFICATION_TYPES and NOTIFICATION_SCHEMAS are parallel arrays, so a row index
            // picks both; row 2, the 2.4 valid schema, yields VALID_TYPE_v2_4 = 13. Adding a
            // schema means adding its type at the same index in the other array.
            iType = NOTIFICATION_TYPES[hinted];
        }
        // The fallback tries rows in array order, newest valid and error schemas first and the
        // base schemas last, and stops at the first match; at most every one of the twelve schemas
        // is tried.
        for (int row = 0; (iType == -1) && (row < NOTIFICATION_TYPES.length); row++) {
            // The sniffed row is skipped because it has already failed once.
            if (row != hinted && this.validatesAgainstNotificationSchema(globalXMLFilePath, row, errorMessage)) {
                iType = NOTIFICATION_TYPES[row];
            }
        }
        // On success the messages from schemas that did not match are dropped; on failure the
        // builder keeps all of them, run together, and -1 is returned.
        if (iType != -1) {
            // clear the messages of the schemas that did not match
            errorMessage.setLength(0);
        }

        return iType;
    }

    /**
     * Notification types, in the same order as {@link #NOTIFICATION_SCHEMAS}.
     */
    private static final int[] NOTIFICATION_TYPES = {VALID_TYPE_v2_5, ERROR_TYPE_v2_5, VALID_TYPE_v2_4, ERROR_TYPE_v2_4,
            VALID_TYPE_v2_3, ERROR_TYPE_v2_3, VALID_TYPE_v2_2, ERROR_TYPE_v2_2,
            BASE_TYPE_v2_5, BASE_TYPE_v2_4, BASE_TYPE_v2_3, BASE_TYPE};

    /** Notification schemas on the classpath, in the same order as {@link #NOTIFICATION_TYPES}. */
    private static final String[] NOTIFICATION_SCHEMAS = {
        "notify2_5/FATCA-VALID-FILE-NOTIFICATION-2.5.xsd", "notify2_5/FATCA-FILE-ERROR-NOTIFICATION-2.5.xsd",
        "notify2_4/FATCA-VALID-FILE-NOTIFICATION-2.4.xsd", "notify2_4/FATCA-FILE-ERROR-NOTIFICATION-2.4.xsd",
        "notify2_3/FATCA-VALID-FILE-NOTIFICATION-2.3.xsd", "notify2_3/FATCA-FILE-ERROR-NOTIFICATION-2.3.xsd",
        "notify2_2/FATCA-VALID-FILE-NOTIFICATION-2.2.xsd", "notify2_2/FATCA-FILE-ERROR-NOTIFICATION-2.2.xsd",
        "notify2_5/BASE-FATCA-NOTIFICATION-2.5.xsd", "notify2_4/BASE-FATCA-NOTIFICATION-2.4.xsd",
        "notify2_3/BASE-FATCA-NOTIFICATION-2.3.xsd", "notify2_2/BASE-FATCA-NOTIFICATION-2.2.xsd"
    };

    /**
     * Validates the file against the notification schema of the given row.
     */
    private boolean validatesAgainstNotificationSchema(String globalXMLFilePath, int row, StringBuilder errorMessage) {
        // The row indexes the schema table, which holds paths relative to the XSD resource folder.
        String schema = NOTIFICATION_SCHEMAS[row];
        logger.debug("Loading schema: {}", schema);
        // The schema is looked up as a classpath resource, and Utils.jarToAbsoluteURL receives the
        // resources/xsd path as its second argument.
        URL defaultSchema = Utils.jarToAbsoluteURL(this.getClass().getResource("/ch/section11/tr/xsd/" + schema),
                "resources/xsd/" + schema);

        File schemaFile = null;
        try {
            // A null URL or one that is not a file URL fails here and leaves schemaFile null; the
            // delegate below then appends "schemaFile" to the shared builder and returns false, so
            // that row never matches.
            schemaFile = new File(defaultSchema.toURI());
        } catch (Exception e) {
            logger.error("Error loading {} schema file !", (schema), e);
        }

        // The boolean overload appends its failure message to the builder shared across all
        // attempts of getNotificationType.
        return this.validateXMLagainstXSD(new File(globalXMLFilePath), schemaFile, errorMessage);
    }

    /**
     * Streams the file only far enough to pick the schema row belonging to its
     * notification root element and its version attribute.
     *
     * @return the schema row, or -1 when the file is not recognisable
     */
    private int sniffNotificationRow(File xmlFile) {
        // Kept outside the try so the finally block can close it.
        XMLStreamReader reader = null;
        try (InputStream in = new FileInputStream(xmlFile)) {
            // A streaming reader from SecureXml reads only as far as the root element instead of
            // parsing the whole file.
            reader = SecureXml.newXMLInputFactory().createXMLStreamReader(in);
            while (reader.hasNext()) {
                // Everything before the first start tag, such as the prolog or comments, is
                // skipped.
                if (reader.next() != XMLStreamReader.START_ELEMENT) {
                    continue;
                }
                // Every path below returns, so only the first start element, the root, is ever
                // inspected.
                String root = reader.getLocalName();
                // The version attribute is read without a namespace.
                String version = reader.getAttributeValue(null, "version");
                String kind;
                if ("FATCAValidFileNotification".equals(root)) {
                    kind = "FATCA-VALID-FILE-NOTIFICATION-";
                } else if ("FATCAFileErrorNotification".equals(root)) {
                    kind = "FATCA-FILE-ERROR-NOTIFICATION-";
                } else {
                    // Any other root element gives -1, so the base-notification rows are never
                    // hinted and are reached only through the fallback loop.
                    return -1; // unknown root element
                }
                if (Objects.isNull(version)) {
                    // A root without a version attribute gives no hint.
                    return -1;
                }
                for (int row = 0; row < NOTIFICATION_SCHEMAS.length; row++) {
                    // The row whose path ends with the kind and trimmed version is chosen: root
                    // FATCAFileErrorNotification with version " 2.3 " looks for
                    // "/FATCA-FILE-ERROR-NOTIFICATION-2.3.xsd", which is row 5, and row 5 maps to
                    // ERROR_TYPE_v2_3 = 11.
                    if (NOTIFICATION_SCHEMAS[row].endsWith("/" + kind + version.trim() + ".xsd")) {
                        return row;
                    }
                }
                return -1; // root element is okay, but no schema of this version
            }
            return -1; // no root element at all
        } catch (Exception e) {
            logger.debug("Notification type not recognisable from the root element: {}", e.getMessage());
            // Unreadable or malformed input gives no hint, and getNotificationType then validates
            // the file against every schema.
            return -1;            // the full validation runs on the broken file and reports it
        } finally {
            // The stream reader is closed here; the input stream itself is closed by
            // try-with-resources.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignore) {
                    // nothing to release
                }
            }
        }
    }
}
