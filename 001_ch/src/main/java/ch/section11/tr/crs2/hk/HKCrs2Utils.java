/*
 * Reads, converts, validates and writes AEOIReport XML for a CRS format that exists in a v1 and a
 * v2 namespace set, and offers helpers that build or summarise report objects. Version detection
 * streams the file with StAX. sniffVersion looks for a known namespace among the first elements,
 * while determineCRSVersion prefers a version attribute on the root. On import, a file sniffed as
 * 1.0 is parsed into a namespace-aware DOM and deep-copied with v1 namespaces rewritten to v2 and
 * a version attribute set on the root; it is then unmarshalled from memory, and any other file is
 * unmarshalled directly. Export marshals to the file, then validates it against the v2 schema, and
 * both steps put messages in the caller's error list.
 */
package ch.section11.tr.crs2.hk;

import ch.section11.tr.nationalformat.NationalFormatXml;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.SecureXml;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility functions for the Hong Kong CRS XML format.
 *
 */
public class HKCrs2Utils extends BaseUtils implements XMLExporter<AEOIReport>, XMLImporter<AEOIReport>  {

    private static final Logger logger = LoggerFactory.getLogger(HKCrs2Utils.class);

    /**
     * The two v1 URIs and the two v2 URIs pair up: v2Namespace maps each v1 URI to its v2
     * counterpart by exact match, while versionOfNamespace compares all four ignoring case.
     */
    private static final String NS_AEOITYPES_V1 = "http://www.ird.gov.hk/AEOI/aeoitypes/v1";
    private static final String NS_AEOITYPES_V2 = "http://www.ird.gov.hk/AEOI/aeoitypes/v2";
    private static final String NS_CRS_V1 = "http://www.ird.gov.hk/AEOI/crs/v1";
    private static final String NS_CRS_V2 = "http://www.ird.gov.hk/AEOI/crs/v2";

    /**
     * Counts only START_ELEMENT events in sniffVersion, so a file whose first 200 elements use
     * none of the four namespaces is left undecided (null).
     */
    private static final int VERSION_SNIFF_LIMIT = 200; // maximum number of xml elements to consider

    /**
     * A null file or a read failure gives empty, but an undecided sniff gives "2.0", so a file in
     * some unrelated namespace is still reported as version 2 rather than empty.
     */
    public static final Optional<String> determineTRWIVersion(File file) {
        if (Objects.isNull(file)) {
            return Optional.empty();
        }
        try {
            String version = HKCrs2Utils.sniffVersion(file);
            return Optional.of(Objects.isNull(version) ? "2.0" : version);
        } catch (Exception ex) {
            logger.error("Cannot determine the version of the given file.", ex);
            return Optional.empty();
        }
    }

    /**
     * Converts the version of the document from 1 to 2.
     * This function does not verify whether the source document is
     * of the version 1.
     *
     * @param trwi1XMLFile a file to convert
     * @return The converted XML document.
     */
    public static Document convertTRWI1to2(File trwi1XMLFile) {

        // Unlike convertCRS1to2, this passes false, so the root gets no version attribute and
        // keeps whatever attributes the source had.
        return liftToV2(trwi1XMLFile, false);
    }

    /**
     * Same namespace lifting as convertTRWI1to2, but also sets version="2.0" on the root;
     * loadAEOIReportFile takes this path for files sniffed as 1.0.
     */
    public static Document convertCRS1to2(File crs1XMLFile) {

        return liftToV2(crs1XMLFile, true);
    }

    /**
     * Reads a v1 file and lifts its namespaces into the v2 world.
     */
    private static Document liftToV2(File xmlFile, boolean setReportVersion) {

        // A null file returns null without logging anything.
        if (Objects.isNull(xmlFile)) {
            return null;
        }

        // getXmlDocument logs parse failures itself and returns null. Its namespace-aware parsing
        // is required here, because copyElement reads getNamespaceURI, which is null on every node
        // from a parser that is not namespace aware, so nothing would be rewritten.
        Document source = getXmlDocument(xmlFile.getAbsolutePath());
        if (Objects.isNull(source)) {
            logger.error("Cannot convert given file: " + xmlFile.getAbsolutePath());
            return null;
        }

       return liftToV2(source, setReportVersion);
    }

    /**
     * Reads a v1 document and lifts its namespaces into the v2 world.
     * Everything must be migrated to the new namespace.
     */
    static Document liftToV2(Document source, boolean setReportVersion) {

        try {
            // The source document is left unchanged; the converted tree is built in a new, empty
            // document.
            Document target = SecureXml.newDocumentBuilderFactory().newDocumentBuilder().newDocument();

            // Only the document element and its descendants are copied, so comments or processing
            // instructions before or after the root are lost.
            Element root = copyElement(source.getDocumentElement(), target);
            target.appendChild(root);
            // setAttribute overwrites any unprefixed version attribute that copyElement already
            // carried over from the source.
            if (setReportVersion) {
                root.setAttribute("version", "2.0");
            }

            return target;

        } catch (Exception ex) {
            // A null source or a DOM error also lands here, so callers receive null rather than an
            // exception.
            logger.error("Cannot convert given document.", ex);
            return null;
        }
    }

    /**
     * Recursively rebuilds source inside target, rewriting element and attribute namespaces
     * through v2Namespace; recursion depth equals the nesting depth of the XML.
     */
    private static Element copyElement(Element source, Document target) {

        // The qualified name, prefix included, is kept, so a v1 element named crs:MessageSpec
        // becomes crs:MessageSpec in the v2 namespace. Elements with no namespace go through
        // createElement and stay without one.
        String namespace = v2Namespace(source.getNamespaceURI());
        Element copy = Objects.isNull(namespace) ?
                target.createElement(source.getNodeName()) :
                target.createElementNS(namespace, source.getNodeName());

        // copy the attributes, except the namespace attributes
        NamedNodeMap attributes = source.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            String name = attribute.getNodeName();
            // The copy's namespaces are already fixed by createElementNS and setAttributeNS, so
            // copying the old declarations would bind the prefixes to the v1 URIs again.
            if ("xmlns".equals(name) || name.startsWith("xmlns:")) {
                // skip namespace definitions
                continue;
            }
            // Prefixed attributes in a v1 namespace move to v2 like elements; plain attributes
            // have a null namespace and are copied with setAttribute.
            String attributeNamespace = v2Namespace(attribute.getNamespaceURI());
            if (Objects.isNull(attributeNamespace)) {
                copy.setAttribute(name, attribute.getValue());
            } else {
                copy.setAttributeNS(attributeNamespace, name, attribute.getValue());
            }
        }

        // copy the child nodes
        NodeList children = source.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only CDATA, comment, text and element children are carried over; processing
            // instructions, entity references and other node types fall to default and are
            // dropped.
            switch (child.getNodeType()) {
                case Node.CDATA_SECTION_NODE:
                    copy.appendChild(target.createCDATASection(child.getNodeValue()));
                    break;
                case Node.COMMENT_NODE:
                    copy.appendChild(target.createComment(child.getNodeValue()));
                    break;
                case Node.TEXT_NODE:
                    copy.appendChild(target.createTextNode(child.getNodeValue()));
                    break;
                case Node.ELEMENT_NODE:
                    copy.appendChild(copyElement((Element) child, target));
                    break;
                default:
                    // ignore
            }
        }

        return copy;
    }

    /**
     * A null namespace passes through as null, which copyElement treats as no namespace; URIs
     * other than the two v1 ones are returned unchanged.
     */
    private static String v2Namespace(String namespace) {
        if (NS_CRS_V1.equals(namespace)) {
            return NS_CRS_V2;
        }
        if (NS_AEOITYPES_V1.equals(namespace)) {
            return NS_AEOITYPES_V2;
        }
        return namespace;
    }

    /**
     * Returns "1.0", "2.0" or null for undecided, reading at most VERSION_SNIFF_LIMIT elements
     * from the start of the file.
     */
    private static String sniffVersion(File file) throws IOException, XMLStreamException {

        // Declared outside the try so the finally block can close the reader; the input stream
        // itself is closed by try-with-resources after that.
        XMLStreamReader xtr = null;
        try (InputStream s = new FileInputStream(file)) {

            xtr = SecureXml.newXMLInputFactory().createXMLStreamReader(s);
            int elements = 0;
            // Stops at end of input or after the limit; text, comments and end tags do not count
            // toward the limit.
            while (xtr.hasNext() && elements < VERSION_SNIFF_LIMIT) {
                int next = xtr.next();
                if (next == XMLStreamReader.START_ELEMENT) {
                    elements += 1;

                    // check the element's namespace first, then the namespaces declared on it
                    String version = versionOfNamespace(xtr.getNamespaceURI());
                    // A declaration counts even if no element uses it yet, so a root in another
                    // namespace that declares a v1 prefix is classified at the root.
                    for (int i = 0; Objects.isNull(version) && i < xtr.getNamespaceCount(); i++) {
                        version = versionOfNamespace(xtr.getNamespaceURI(i));
                    }
                    // The first match wins, so a file mixing v1 and v2 namespaces is classified by
                    // whichever appears first, checking the element's own namespace before its
                    // declarations.
                    if (Objects.nonNull(version)) {
                        return version;
                    }
                }
            }
        } finally {
            NationalFormatXml.closeQuietly(xtr); // JavaDoc recommends closing the reader to release resources, but it is not an AutoCloseable :-(
        }

        // Callers read null as v2: determineTRWIVersion substitutes "2.0" and loadAEOIReportFile
        // takes its direct-unmarshal branch.
        return null;
    }

    /**
     * Case-insensitive match; a null namespace matches nothing and gives null.
     */
    private static String versionOfNamespace(final String namespace) {
        if (NS_CRS_V1.equalsIgnoreCase(namespace) || NS_AEOITYPES_V1.equalsIgnoreCase(namespace)) {
            return "1.0";
        }
        if (NS_CRS_V2.equalsIgnoreCase(namespace) || NS_AEOITYPES_V2.equalsIgnoreCase(namespace)) {
            return "2.0";
        }
        return null;
    }

    /**
     * Inspects only the root element: its version attribute if non-empty, otherwise the root's own
     * namespace, ignoring declarations. Failures are logged and give empty.
     */
    public static final Optional<String> determineCRSVersion(File file) {
        String version = null;
        if (file != null) {
            XMLStreamReader xtr = null;
            try (InputStream xmlReport = new FileInputStream(file)) {
                xtr = SecureXml.newXMLInputFactory().createXMLStreamReader(xmlReport);
                // Skips prolog events such as comments or a DOCTYPE until the root element is
                // reached.
                while (xtr.hasNext() && xtr.getEventType() != XMLStreamReader.START_ELEMENT) {
                    xtr.next();
                }
                // Checked again because the loop can also end when the stream runs out without
                // reaching any element.
                if (xtr.getEventType() == XMLStreamReader.START_ELEMENT) {

                    // version attribute can be present in v 2 reports
                    version = xtr.getAttributeValue(null, "version");
                    // An empty attribute counts as absent. A present value is returned as written,
                    // so "2.0" or any other text passes through unchecked.
                    if (Objects.isNull(version) || version.isEmpty()) {
                        String namespaceURI = xtr.getNamespaceURI();
                        version = versionOfNamespace(namespaceURI);
                    }
                    logger.debug("Detected report type:" + version);
                }
            } catch (Exception e1) {
                // Errors are only logged; version remains null here, so the caller gets an empty
                // Optional.
                logger.error("error loading document: " + file.getAbsolutePath(), e1);
            } finally {
                NationalFormatXml.closeQuietly(xtr);
            }
        }
        return Optional.ofNullable(version);
    }

    /**
     * Returns null after logging if the file cannot be opened or parsed; no error list is filled.
     */
    public static Document getXmlDocument(final String xmlFilePath) {

        Document doc = null;
        DocumentBuilderFactory dbf = SecureXml.newDocumentBuilderFactory();
        // Namespace awareness is what lets liftToV2 find and rewrite the v1 namespace URIs.
        dbf.setNamespaceAware(true);
        try (InputStream xmlReport = new FileInputStream(xmlFilePath);) {

            doc = dbf.newDocumentBuilder().parse(xmlReport);
        } catch (Exception e) {
            logger.error("Error loading xml document!", e);
        }
        return doc;
    }

    @Override
    public boolean exportPayload(final AEOIReport payload, final File xmlPayload, final ArrayList<String> errors) {

        // With a null file, nothing is marshalled and the method falls through to return false.
        boolean retVal = true;
        if (Objects.nonNull(xmlPayload)) {
            logger.debug("file selected: " + xmlPayload.getAbsolutePath());
            retVal = NationalFormatXml.marshalToFile(payload, AEOIReport.class, xmlPayload, errors);
        }

        logger.debug("Validating against schema: Hong Kong schema");
        // Validation runs only when marshalling succeeded, so a marshalling failure returns false
        // without schema checking.
        if (retVal && !Objects.isNull(xmlPayload)) {

            ValidateXMLCmd validateCmd = new ValidateXMLCmd();
            // The v2 schema is passed by two locations, and the same errors list is passed too;
            // the result is isValid of the command's outcome.
            retVal = validateCmd.invoke(xmlPayload.getPath(), "/ch/section11/tr/xsd/crs2/hk/HK_XMLSchema_v2.0.xsd", "resources/xsd/crs2/hk/HK_XMLSchema_v2.0.xsd", errors).isValid();
            return retVal;
        }

        // Reached when the file is null or marshalling failed.
        return false;
    }

    @Override
    public AEOIReport importPayload(File xmlPayload, int type, final ArrayList<String> errors) {

        // type is ignored; every import goes through version sniffing in loadAEOIReportFile.
        return loadAEOIReportFile(xmlPayload, errors);
    }

    /**
     * Loads an AEOIReport object from a file.
     *
     * @param xmlFile - the file of the XML data.
     * @param errors the list of errors encountered during the invocation.
     * @return the AEOIReport object associated with the file. Returns a
     * <code>null</code> if the method is unable to load the XML data into a
     * AEOIReport object.
     */
    public final AEOIReport loadAEOIReportFile(File xmlFile, List<String> errors) {

        AEOIReport retVal = null;

        if (Objects.isNull(xmlFile)) {
            return null;
        }

        try {
            // One unmarshaller from the cached context serves both branches below.
            Unmarshaller jaxbUnmarshaller = JaxbCache.context(AEOIReport.class).createUnmarshaller();
            // For a v1 file this opens the file twice: once to sniff, then again to parse it into
            // a DOM.
            if ("1.0".equals(sniffVersion(xmlFile))) {
                // I have read a version 1 file ==> I shall convert it and then unmarshal from memory
                Document converted = convertCRS1to2(xmlFile);
                // convertCRS1to2 returns null on parse or copy failure; throwing routes that into
                // the same catch and error reporting as other failures.
                if (Objects.isNull(converted)) {
                    throw new IOException("Cannot read the file as Hong Kong CRS XML version 1.0");
                }
                // Unmarshals from the in-memory converted Document, so no converted file is
                // written to disk.
                retVal = (AEOIReport) jaxbUnmarshaller.unmarshal(converted);
            } else {
                // hope the file is a valid v2 XML file ;-)
                retVal = (AEOIReport) NationalFormatXml.unmarshalSecure(xmlFile, jaxbUnmarshaller);
            }

        } catch (Exception e) {
            // Any failure leaves retVal null. A non-null errors list gets two entries: a line
            // naming the file, then the exception's message.
            logger.error("Error loading AEOIReport File: " + xmlFile.getAbsolutePath(), e);
            if (Objects.nonNull(errors)) {
                errors.add("Error loading AEOIReport File: " + xmlFile.getAbsolutePath());
                errors.add(NationalFormatXml.messageOf(e));
            }
        }
        return retVal;
    }

    /**
     * Returns the placeholder when the record or its account number is missing; a number element
     * present without a value still yields null.
     */
    public String getAcctHoldAccountNumber(CorrectableAccountReportType accountRec) {
        String retVal = "No account number";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber())) {
            retVal = accountRec.getAccountNumber().getValue();
        }
        return retVal;
    }

    /**
     * An individual takes precedence over an organisation when both are set; with neither, "No
     * name" is kept.
     */
    public String getAcctHoldName(CorrectableAccountReportType accountRec) {
        String retVal = "No name";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = getIndividualName(indi);
            } else if (Objects.nonNull(orga)) {
                retVal = getOrganisationName(orga);
            }
        }
        return retVal;
    }

    public String getIndividualName(PersonPartyType indi) {
        String retVal = "No name";
        if (Objects.nonNull(indi)) {
            List<NamePersonType> names = indi.getName();
            if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                // Only the first name entry is used; surname is passed before forename.
                retVal = NationalFormatXml.personName(
                        names.get(0).getLastName(), // surname
                        names.get(0).getFirstName() // forename
                );
            }
        }
        return retVal;
    }

    /**
     * Only the first organisation name is used; further names are ignored.
     */
    public String getOrganisationName(OrganisationPartyType orga) {
        String retVal = "No name";
        if (Objects.nonNull(orga)) {
            List<NameOrganisationType> names = orga.getName();
            if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {
                retVal = names.get(0).getValue();
            }
        }
        return retVal;
    }

    public String getAcctHoldTIN(CorrectableAccountReportType accountRec) {
        String retVal = "No TIN";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            // An individual is read from its TIN list and an organisation from its IN list, each
            // by first entry only. An individual with no TIN keeps "No TIN" even if an
            // organisation is also set.
            if (Objects.nonNull(indi)) {
                List<TINType> tinList = indi.getTIN();
                if (Objects.nonNull(tinList) && !tinList.isEmpty() && Objects.nonNull(tinList.get(0))) {
                    retVal = tinList.get(0).getValue();
                }
            } else if (Objects.nonNull(orga)) {
                List<OrganisationINType> inList = orga.getIN();
                if (Objects.nonNull(inList) && !inList.isEmpty() && Objects.nonNull(inList.get(0))) {
                    retVal = inList.get(0).getValue();
                }
            }
        }
        return retVal;
    }

    /**
     * Same precedence as getAcctHoldName: "Individual" wins when both parties are set.
     */
    public String getAcctHoldAccountType(CorrectableAccountReportType accountRec) {
        String retVal = "Not set";
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = "Individual";
            } else if (Objects.nonNull(orga)) {
                retVal = "Organisation";
            }
        }
        return retVal;
    }

    public String getAcctHoldBalance(CorrectableAccountReportType accountRec) {
        String retVal = "Not set";
        // The balance is only read when an account holder exists, so a record with a balance but
        // no holder shows "Not set".
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {

            if (Objects.nonNull(accountRec.getAccountBalance())
                    && Objects.nonNull(accountRec.getAccountBalance().getValue())
                    && Objects.nonNull(accountRec.getAccountBalance().getCurrCode())) {
                // The value's toString, a space and the currency code, e.g. value 1500.00 with
                // code USD gives "1500.00 USD".
                retVal = accountRec.getAccountBalance().getValue().toString()
                        + " " + accountRec.getAccountBalance().getCurrCode().value();
            }
        }
        return retVal;
    }

    public CorrectableAccountReportType generateCorrectableAccountReportType(
            MonAmntType accountBalance,
            String accountNumber,
            DocSpecType docSpec,
            List<ControllingPersonType> controllingPersonList,
            List<PaymentType> paymentList,
            PersonPartyType individual,
            OrganisationPartyType organisation,
            CrsAcctHolderTypeEnumType accountHolderType,
            AcctNumberTypeEnumType accountNumberType,
            Boolean isClosed,
            Boolean isDormant,
            Boolean isUndocumented
            ) {

        ObjectFactory oFac = new ObjectFactory();
        CorrectableAccountReportType retVal = oFac.createCorrectableAccountReportType();
        AccountHolderType accountHolder = oFac.createAccountHolderType();

        // A non-null individual means organisation, holder type and controlling persons are all
        // ignored; otherwise the organisation, possibly null, is used.
        if (Objects.nonNull(individual)) {
            accountHolder.setIndividual(individual);
        } else {
            accountHolder.setOrganisation(organisation);
            accountHolder.setAcctHolderType(accountHolderType);
            // A null or empty list adds nothing; items are appended to the report's own
            // controlling-person list.
            if (Objects.nonNull(controllingPersonList) && !controllingPersonList.isEmpty()) {
                retVal.getControllingPerson().addAll(controllingPersonList);
            }
        }
        // Balance and docSpec are set exactly as given, including null.
        retVal.setAccountBalance(accountBalance);
        retVal.setAccountHolder(accountHolder);

        FIAccountNumberType accountNumberT = oFac.createFIAccountNumberType();

        accountNumberT.setValue(accountNumber);
        accountNumberT.setAcctNumberType(accountNumberType);
        accountNumberT.setClosedAccount(isClosed);
        accountNumberT.setDormantAccount(isDormant);
        accountNumberT.setUndocumentedAccount(isUndocumented);
        retVal.setAccountNumber(accountNumberT);
        retVal.setDocSpec(docSpec);

        // A null payment list leaves the payment list empty; the payments are appended and not
        // copied one by one.
        if (Objects.nonNull(paymentList)) {
            retVal.getPayment().addAll(paymentList);
        }

        return retVal;
    }

    public MessageSpecType generateMessageTypeSpec(String aeoID, String fiName, CrsMessageTypeIndicEnumType mTypeInd, String messageRefID, String returnYear, String attNote, String contact, ArrayList<String> errors) {

        ObjectFactory oFac = new ObjectFactory();
        MessageSpecType mType = oFac.createMessageSpecType();

        // Each text field passes through the inherited convertZeroLengthToNull before being set.
        mType.setAeoiId(convertZeroLengthToNull(aeoID));
        mType.setAttentionNote(convertZeroLengthToNull(attNote));
        mType.setContact(convertZeroLengthToNull(contact));
        mType.setFIName(convertZeroLengthToNull(fiName));
        mType.setMessageRefId(convertZeroLengthToNull(messageRefID));
        mType.setMessageTypeIndic(mTypeInd);

        try {
            // "2023" becomes BigInteger 2023. A null or non-numeric year throws; the catch records
            // the message, leaves the return year unset and still returns the spec.
            mType.setReturnYear(new BigInteger(returnYear));
        } catch (Exception e) {
            if (Objects.nonNull(errors)) {
                errors.add(e.getLocalizedMessage());
            }
            logger.error(e.getMessage());
        }

        return mType;
    }

    public OECDDocTypeIndicEnumType getDocumentType(CrsBodyType crsBody) {
        OECDDocTypeIndicEnumType retVal = null;
        try {
            // Reads the first account report only; a null body, missing group or doc spec, or an
            // empty list throws, is logged, and gives null.
            retVal = crsBody.getReportingGroup().getAccountReport().get(0).getDocSpec().getDocTypeIndic();
        } catch (Exception e) {
            logger.error("Cannot read document type", e);
        }
        return retVal;
    }

    public String getCorFileID(CrsBodyType crsBody) {
        String retVal = null;
        try {
            retVal = crsBody.getReportingGroup().getAccountReport().get(0).getDocSpec().getCorrFileSerialNumber();
        } catch (Exception e) {
            logger.error("Cannot read document type", e);
        }
        // Same lookup as getDocumentType, but a missing serial number or a failed lookup is turned
        // into "" so callers never receive null.
        return Objects.isNull(retVal) ? "" : retVal;
    }

}
