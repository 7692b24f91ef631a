/*
 * Streams a CRS payload into a TAXFI XML file and can also read the version attribute back from
 * such a file. The public write methods first check the payload. writeChecked then opens the file
 * and writes the root element, the MessageSpec, and a body built from the single CRS body's
 * reporting FI and account reports. Finally it validates the result against the TAXFI v2.0 schema,
 * and problems are collected in the caller's error list. Account reports pass down through private
 * writers for doc specs, holders, controlling persons and addresses, which reuse element writers
 * inherited from the CRS3 helper. Two instance counters collect controlling person types the
 * format cannot hold, so one instance must not run two writes at once.
 */
package ch.section11.stream;

import ch.section11.stream.crs3.CRS3OECDStreamHelper;
import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.util.Pair;

import javax.xml.bind.JAXBElement;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.cxf.staxutils.PrettyPrintXMLStreamWriter;
import org.codehaus.stax2.XMLOutputFactory2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Relies on the parent class for writeElement, utils, the list writers, writeFixAddress,
 * writeBirthInfo and writePaymentList; this class adds the TAXFI element names, value mappings and
 * single-body rule.
 */
public class FIStreamHelper extends CRS3OECDStreamHelper {
    private static final Logger logger = LoggerFactory.getLogger(FIStreamHelper.class );

    /** Counters for controlling person types that were left out - TAXFI permits one type per controlling person. */
    private int personsWithFurtherTypes;
    /**
     * Holds the total number of extra types left out across all persons in the current write. It
     * is reset together with personsWithFurtherTypes at the start of writeChecked and read once by
     * reportDroppedCtrlgPersonTypes.
     */
    private int droppedCtrlgPersonTypes;

    public static final  String  xs = "http://www.w3.org/2001/XMLSchema";
    public static final  String  xsi = "http://www.w3.org/2001/XMLSchema-instance";
    public static final  String  _schemaLocation = "http://www.vero.fi/schemas/keruuskeema taxfi_v1.0.xsd";
    /**
     * Only this v2.0 location is written by writeChecked; the v1.0 constant above is not
     * referenced in the shown methods.
     */
    public static final  String  schemaLocationV2 = "http://www.vero.fi/schemas/keruuskeema taxfi_v2.0.xsd";


    /**
     * Bound to the prefix "taxfi" on the root element and passed as the namespace URI for every
     * child element written below.
     */
    public static final  String  taxfi = "http://www.vero.fi/schemas/keruuskeema";

    /**
     * Peeks into the document to determine the report type version
     */
    public static final Optional<String> determineCRSVersion(File invoiceData) {
        // Stays null unless every check succeeds, so a null file, a load failure, a different root
        // or an empty attribute all end in Optional.empty().
        String version = null;
        if ( invoiceData != null ){
            try {
                Document doc = CRS2toCRS1Converter.getXmlDocument( invoiceData.getAbsolutePath() );
                if ( doc != null ) {
                    Element root = doc.getDocumentElement();
                    // Compares the full qualified node name, prefix included and ignoring case, so
                    // a TAXFI root written with another prefix or with no prefix is not
                    // recognised.
                    if ( root != null && "taxfi:TAXFI".equalsIgnoreCase( root.getNodeName() ) ) {
                        version = root.getAttribute("version");
                        // DOM getAttribute returns an empty string rather than null when the
                        // attribute is absent, so both cases are turned into "no version".
                        if ( "".equals(version)){
                            version = null;
                        }
                        logger.debug("Detected report type:{}", version);
                    }
                }
            } catch ( Exception e) {
                logger.error("error loading document: {}", invoiceData.getAbsolutePath(), e );
            }
        }
        return Optional.ofNullable( version );
    }

    public int write(File xmlOutFile, CRSOECD payload, ArrayList<String> errors) {
        // Uses "2.0" as the default version attribute, which matches the v2.0 schema location and
        // XSD used by writeChecked.
        return write(xmlOutFile, payload, "2.0", errors );
    }
    public int write(File xmlOutFile, CRSOECD payload, String version, ArrayList<String> errors) {
        // Check for Uruguay-only values before writing.
        if (!Crs3Utils.checkUruguayOnlyValues(payload, errors, "a Finnish TAXFI file")) {
            // Returns before any file is created, so a failed check leaves the target path
            // untouched; the check's messages are already in errors.
            return -1;
        }
        // The actual writing runs inside ExportSequenceGuard.call, which receives the payload, the
        // error list, -1 and the writer call; this method returns whatever the guard returns.
        return ExportSequenceGuard.call(payload, errors, -1, () ->
                writeChecked(xmlOutFile, payload, version, errors));
    }

    private int writeChecked(File xmlOutFile, CRSOECD payload, String version, ArrayList<String> errors) {
        int retVal = 0;
        // The counters are instance state that is filled while controlling persons are written, so
        // they must start at zero for each file; otherwise a reused helper would report the
        // previous file's dropped types.
        personsWithFurtherTypes = 0;
        droppedCtrlgPersonTypes = 0;
        // streaming approach only minimal amount of data is held in memory
        boolean opened = false;
        boolean written = false;
        try (OutputStream out = new FileOutputStream(xmlOutFile)) {
            opened = true;
            DataOutputStream dos = new DataOutputStream(out);
            XMLOutputFactory factory = XMLOutputFactory2.newInstance();
            factory.setProperty("com.ctc.wstx.useDoubleQuotesInXmlDecl", Boolean.TRUE);
            new CRSEscapingWriterFactory().installOn(factory);
            // Indentation of 2 is applied by the CXF pretty-print wrapper around the Woodstox
            // writer, which already has the escaping writer factory installed.
            XMLStreamWriter writer = new PrettyPrintXMLStreamWriter( factory.createXMLStreamWriter( dos,
                    StandardCharsets.UTF_8.name() ), 2);
            writer.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
            // Written as a literal prefixed name, so the namespace declarations on the next lines
            // are what bind "taxfi" and "xsi" for this element and its children.
            writer.writeStartElement("taxfi:TAXFI");
            writer.writeNamespace("xsi", xsi);
            writer.writeNamespace("taxfi", taxfi );
            writer.writeAttribute("version", version);
            writer.writeAttribute(xsi, "schemaLocation", schemaLocationV2);

            writeTaxFIMessageSpec(writer, payload.getMessageSpec(), taxfi, errors );
            writer.writeStartElement(taxfi, "TAXFIBody");
            // With zero or several CRS bodies, only the error text is added and an empty TAXFIBody
            // is still written; retVal stays 0 in that case.
            if ( payload.getCrsBody().size() == 1 ) {
                writeTAXFIReportingFI(writer, payload.getCrsBody().get(0).getReportingFI() );

                List<CrsBodyType.ReportingGroup> grp = payload.getCrsBody().get(0).getReportingGroup();
                for (CrsBodyType.ReportingGroup reportingGroup : grp) {
                    writer.writeStartElement(taxfi, "ReportingGroup");
                    List<CorrectableAccountReportType> accList = reportingGroup.getAccountReport();
                    for (CorrectableAccountReportType correctableAccountReportType : accList) {
                        writeTAXFIAccountReport(writer, correctableAccountReportType);
                    }
                    writer.writeEndElement();
                }
            } else {
                errors.add("Only one CRS Body element / one reporting FI is allowed for FI-CRS reporting");
            }
            // Closes TAXFIBody, and the next call closes the TAXFI root. Both are needed before
            // writeEndDocument so the two start elements above are balanced.
            writer.writeEndElement();
            writer.writeEndElement();

            writer.writeEndDocument();
            // Set only after the document end is written, so a later failure, for example during
            // validation, keeps the complete file instead of deleting it.
            written = true;

            // The Finnish format allows only one controlling person type per controlling person -
            // further types were left out above, tell the sender.
            reportDroppedCtrlgPersonTypes(errors);

            ValidateXMLCmd validDat = new ValidateXMLCmd();
            // Takes two XSD paths, a classpath-style one and a relative resources one; validation
            // messages are appended to the same errors list.
            validDat.invoke(xmlOutFile.getAbsolutePath(), "/ch/section11/tr/xsd/crs2/fi/taxfi_v2.0.xsd", "resources/xsd/crs2/fi/taxfi_v2.0.xsd", errors);
        }   catch (Exception e) {
            logger.error( "Error writing file: {}", xmlOutFile, e);
            errors.add("Error writing file: " + xmlOutFile + ", Reason: " + e.getLocalizedMessage());
            // Any exception in opening, writing or validating gives -1 and one error entry
            // carrying the exception's localized message.
            retVal = -1;
            // remove a partially written file
            if (opened && !written) {
                IncompleteFiles.remove(xmlOutFile);
            }
        }
        return retVal;
    }

    public void writeTaxFIMessageSpec(XMLStreamWriter writer, MessageSpecType msgSpec, String nameSpaceURI, ArrayList<String> errors) throws XMLStreamException {
        // The MessageSpec element is always written; when msgSpec is null it stays empty.
        writer.writeStartElement(nameSpaceURI, "MessageSpec" );
        if ( Objects.nonNull( msgSpec )){
            // Overwrites the timestamp on the payload's MessageSpec object itself, so the caller's
            // payload keeps the new time after the write.
            msgSpec.setTimestamp( utils.now() );

            writeElement(writer, nameSpaceURI, "SendingCompanyIN", msgSpec.getSendingCompanyIN() );
            writeElement(writer, nameSpaceURI, "MessageRefId", msgSpec.getMessageRefId() );
            writeElement(writer, nameSpaceURI, "MessageTypeIndic", msgSpec.getMessageTypeIndic() );

            // only the first correction message reference is written
            List<String> corMsgIDs = msgSpec.getCorrMessageRefId();
            Iterator<String> iterator = corMsgIDs.iterator();
            if (iterator.hasNext()) {
                String corrMessageRefId = iterator.next();
                writeElement(writer, nameSpaceURI, "CorrMessageRefId", corrMessageRefId );
            }

            writeElement(writer, nameSpaceURI, "ReportingPeriod", msgSpec.getReportingPeriod() );
            writeElement(writer, nameSpaceURI, "Timestamp", msgSpec.getTimestamp() );

            // Contact delimiter is ";" multiple contacts
            // Individual contact is <Type> , <Name> , <Phone> , <Email>
            String contact = msgSpec.getContact();

            if ( Objects.nonNull(contact) ){
                // For example "Technical, A, 123, a@b; Administrative, B, 456, b@c" gives two
                // entries of four comma-separated parts each. String.split drops trailing empty
                // strings, so a final ";" adds no entry.
                String[] contactList = contact.split(";");
                // Counts every entry position, blank ones included, so the number in an error
                // message matches the entry's place in the original string.
                int entry = 0;
                for (String c : contactList) {
                    entry++;
                    if ( !c.trim().isEmpty() ) {
                        String[] cList = c.split(",");
                        // Any other part count is rejected and the entry is skipped. For instance,
                        // a name containing a comma gives five parts.
                        if ( cList.length == 4 ){
                            writer.writeStartElement( nameSpaceURI, "Contact" );
                            writer.writeAttribute( "Type", cList[0].trim() );
                            writeElement(writer, nameSpaceURI, "Name", cList[1].trim() );
                            writeElement(writer, nameSpaceURI, "Phone", cList[2].trim() );
                            writeElement(writer, nameSpaceURI, "Email", cList[3].trim() );
                            writer.writeEndElement();
                        } else {
                            logger.error("invalid TAXFI contact entry {} ({} parts) not written", entry, cList.length );
                            if ( Objects.nonNull( errors )){
                                errors.add("Contact entry " + entry + " was not written to the TAXFI file: expected four parts "
                                        + "'Type, Name, Phone, Email' (Type 'Technical' or 'Administrative'), found "
                                        + cList.length + ". Separate several contacts with ';'. The Finnish Tax Administration requires at "
                                        + "least one complete contact (TAXFI technical instructions, section 6.1.1).");
                            }
                        }
                    }
                }
            }
        }
        writer.writeEndElement();
    }
    /**
     * Only raises the scale, so no rounding occurs: 12.5 becomes 12.50 and 7 becomes 7.00, while
     * 3.14159 keeps its scale of 5. Callers must pass a non-null value.
     */
    static BigDecimal twoDecimals(BigDecimal value){
        return value.scale()<2 ? value.setScale(2) : value;
    }


    private void writeTAXFIAccountReport(XMLStreamWriter writer, CorrectableAccountReportType correctableAccountReportType) throws XMLStreamException {
        if (Objects.nonNull(correctableAccountReportType)) {
            writer.writeStartElement(taxfi, "AccountReport");
            // DocSpec is written first and always, as an empty element when the account report has
            // none.
            writeTAXFIDocSpec(writer, correctableAccountReportType.getDocSpec());

            /*
             * AccountTreatment
             * CRS_1201 - CRS982 CRS_1202 - CRS981 CRS_1200 - <empty>
             */
            if ( correctableAccountReportType.getDDProcedure() != null ) {
                // DDProcedure values other than the three listed write no AccountTreatment
                // element; CRS_1200 passes an empty string.
                switch( correctableAccountReportType.getDDProcedure() ) {
                    case CRS_1201:
                        writeElement( writer, taxfi, "AccountTreatment", "CRS982");
                        break;
                    case CRS_1202:
                        writeElement( writer, taxfi, "AccountTreatment", "CRS981");
                        break;
                    case CRS_1200:
                        writeElement( writer, taxfi, "AccountTreatment", "");
                        break;
                }
            }

            /*
             * Self-Certification
             * CRS_901 - CRS972 CRS_902 - CRS971 CRS_900 - <empty>
             */
            if ( correctableAccountReportType.getAccountHolder() != null && correctableAccountReportType.getAccountHolder().getSelfCert() != null ) {
                // The self-certification value is read from the account holder, so a report
                // without a holder writes no Self-Certification element.
                switch( correctableAccountReportType.getAccountHolder().getSelfCert() ) {
                    case CRS_901:
                        writeElement(writer, taxfi, "Self-Certification", "CRS972");
                        break;
                    case CRS_902:
                        writeElement(writer, taxfi, "Self-Certification", "CRS971");
                        break;
                    case CRS_900:
                        writeElement(writer, taxfi, "Self-Certification", "");
                        break;
                }
            }
            /*
             * AccountType
             * CRS_1103 - CRS994 CRS_1104 - CRS993 CRS_1102 - CRS992 CRS_1101 - CRS991, other types have no TAXFI code and are not written
             */
            if( correctableAccountReportType.getAccountType() != null ) {
                // A null AccountType passes an empty string (see the else branch), while a
                // non-null type without a case here writes nothing and is only logged at debug
                // level.
                switch( correctableAccountReportType.getAccountType() ) {
                    case CRS_1101:
                        writeElement(writer, taxfi, "AccountType", "CRS991");
                        break;
                    case CRS_1102:
                        writeElement(writer, taxfi, "AccountType", "CRS992");
                        break;
                    case CRS_1103:
                        writeElement(writer, taxfi, "AccountType", "CRS994");
                        break;
                    case CRS_1104:
                        writeElement(writer, taxfi, "AccountType", "CRS993");
                        break;
                    default:
                        logger.debug("AccountType {} not written to TAXFI (no TAXFI code)", correctableAccountReportType.getAccountType().value());
                        break;
                }
            } else {
                writeElement(writer, taxfi, "AccountType", "");
            }

            // getAccountNumber() must be non-null, because it is dereferenced without a check.
            // Each optional flag becomes an attribute Pair only when set; absent ones are passed
            // as null.
            writeElement(writer, taxfi, "AccountNumber",
                    correctableAccountReportType.getAccountNumber().getValue(),
                    Objects.nonNull(correctableAccountReportType.getAccountNumber().getAcctNumberType()) ?
                            new Pair("AcctNumberType", correctableAccountReportType.getAccountNumber().getAcctNumberType().value() ) : null,
                    Objects.nonNull(correctableAccountReportType.getAccountNumber().isClosedAccount()) ?
                            new Pair("ClosedAccount", correctableAccountReportType.getAccountNumber().isClosedAccount().toString() ) : null,
                    Objects.nonNull(correctableAccountReportType.getAccountNumber().isUndocumentedAccount()) ?
                            new Pair("UndocumentedAccount", correctableAccountReportType.getAccountNumber().isUndocumentedAccount().toString() ) : null,
                    Objects.nonNull(correctableAccountReportType.getAccountNumber().isDormantAccount()) ?
                            new Pair("DormantAccount", correctableAccountReportType.getAccountNumber().isDormantAccount().toString() ) : null
            );
            if (Objects.nonNull(correctableAccountReportType.getAccountHolder())) {
                writer.writeStartElement(taxfi, "AccountHolder");
                // Both calls are made, but each writer returns without output when its party is
                // null, so only the parties that are present appear inside AccountHolder.
                writeTaxFIIndividual(writer, correctableAccountReportType.getAccountHolder().getIndividual(), taxfi );
                writeTaxFIOrganisation(writer, correctableAccountReportType.getAccountHolder().getOrganisation(), taxfi );
                CrsAcctHolderTypeEnumType type = correctableAccountReportType.getAccountHolder().getAcctHolderType();
                if ( Objects.nonNull( type )){
                    // only write when filled
                    writeElement(writer, taxfi, "AcctHolderType", type.value() );
                }
                writer.writeEndElement();
            }

            writeTaxFIControllingPersonList(writer, correctableAccountReportType.getControllingPerson(), taxfi);

            // write only if a balance with a value exists
            if (Objects.nonNull(correctableAccountReportType.getAccountBalance()) && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
                writeElement(writer, taxfi, "AccountBalance",
                        twoDecimals(correctableAccountReportType.getAccountBalance().getValue()).toPlainString(),
                        Objects.nonNull(correctableAccountReportType.getAccountBalance().getCurrCode()) ?
                                new Pair("currCode", correctableAccountReportType.getAccountBalance().getCurrCode().value() ) : null
                );
            }

            writePaymentList(writer, correctableAccountReportType.getPayment(), taxfi );

            writer.writeEndElement();
        }
    }

    protected void writeTaxFIControllingPersonList(XMLStreamWriter writer, List<ControllingPersonType> controllingPersonList, String nameSpacePrefix) throws XMLStreamException {
        // A null list writes nothing, and each element is passed on even if null because the
        // per-person writer skips null entries.
        if (Objects.nonNull(controllingPersonList)) {
            for (ControllingPersonType controllingPersonType : controllingPersonList) {
                writeTaxFIControllingPerson(writer, controllingPersonType, nameSpacePrefix);
            }
        }
    }
    private void writeTaxFIControllingPerson(XMLStreamWriter writer, ControllingPersonType controllingPersonType, String nameSpacePrefix) throws XMLStreamException {
        if (Objects.nonNull(controllingPersonType)) {
            writer.writeStartElement(nameSpacePrefix, "ControllingPerson");
            writeTaxFIIndividual(writer, controllingPersonType.getIndividual(), nameSpacePrefix);
            if (Objects.nonNull(controllingPersonType.getCtrlgPersonType())) {
                // Only one controlling person type is written; count how many further types were dropped so the sender can be told.
                boolean typeWritten = false;
                int dropped = 0;
                // For example, [CRS_800, A, B, C] writes A, leaves B and C out (dropped = 2), and
                // adds 1 to personsWithFurtherTypes and 2 to droppedCtrlgPersonTypes.
                for (CrsCtrlgPersonTypeEnumType ctrlgPersonType : controllingPersonType.getCtrlgPersonType()) {
                    // "CRS800" (not reported) has no TAXFI code, leave it out.
                    if (CrsCtrlgPersonTypeEnumType.CRS_800 == ctrlgPersonType) {
                        logger.info("Controlling person type CRS800 (not reported) is not part of TAXFI and was left out of the report.");
                    } else if (Objects.nonNull(ctrlgPersonType)) {
                        if (typeWritten) {
                            dropped++;
                        } else {
                            writeElement(writer, nameSpacePrefix, "CtrlgPersonType", ctrlgPersonType.value());
                            typeWritten = true;
                        }
                    }
                }
                // A person counts toward personsWithFurtherTypes only when at least one type after
                // the first was left out.
                if (dropped > 0) {
                    personsWithFurtherTypes++;
                    droppedCtrlgPersonTypes += dropped;
                }
            }
            writer.writeEndElement();
        }
    }

    /** Tells the sender where the TAXFI format loses controlling person types (one type per person). */
    private void reportDroppedCtrlgPersonTypes(ArrayList<String> errors) {
        // Nothing is logged or added when no type was left out, so an ordinary file gets no
        // warning entry.
        if (droppedCtrlgPersonTypes == 0) {
            return;
        }
        // The message begins with WARNING so it can be told apart from real errors in the shared
        // errors list; a null list still gets the log entry.
        String warning = "WARNING: The Finnish TAXFI format allows one controlling person type per controlling person: "
                + "for " + personsWithFurtherTypes + " controlling person(s) only the first type was written, "
                + droppedCtrlgPersonTypes + " further type(s) were left out.";
        logger.warn(warning);
        if (Objects.nonNull(errors)) {
            errors.add(warning);
        }
    }

    protected void writeTaxFIIndividual(XMLStreamWriter writer, PersonPartyType indi, String nameSpacePrefix) throws XMLStreamException {
        // A null individual writes nothing, which lets callers invoke this without checking which
        // party type is present.
        if ( Objects.nonNull( indi )){
            writer.writeStartElement(nameSpacePrefix,"Individual");
            writeCountryCodeList(writer, nameSpacePrefix, "ResCountryCode",  indi.getResCountryCode() );
            writeTINTypeList(writer,nameSpacePrefix,"TIN",indi.getTIN());
            writePersonNameList(writer, nameSpacePrefix, "Name", indi.getName());
            writeTAXFIAddress(writer, nameSpacePrefix, "Address", indi.getAddress());
            writeBirthInfo(writer, indi.getBirthInfo(), nameSpacePrefix);
            writer.writeEndElement();
        }
    }
    protected void writeTaxFIOrganisation(XMLStreamWriter writer, OrganisationPartyType orga, String nameSpacePrefix) throws XMLStreamException {
        // A null organisation writes nothing, mirroring writeTaxFIIndividual.
        if ( Objects.nonNull( orga )){
            writer.writeStartElement(nameSpacePrefix,"Organisation");

            writeCountryCodeList(writer, nameSpacePrefix, "ResCountryCode",  orga.getResCountryCode() );
            writeOrganisationINTypeList(writer, nameSpacePrefix,"IN",orga.getIN());
            writeOrganisationNameList(writer, nameSpacePrefix, "Name", orga.getName() );
            writeTAXFIAddress(writer, nameSpacePrefix,"Address", orga.getAddress());
            writer.writeEndElement();
        }
    }
    private void writeTAXFIDocSpec(XMLStreamWriter writer, DocSpecType docSpec) throws XMLStreamException {
        writer.writeStartElement(taxfi, "DocSpec");
        if ( Objects.nonNull( docSpec )){
            // A missing DocTypeIndic passes null, and how null is handled is left to the inherited
            // writeElement.
            writeElement(writer, taxfi, "DocTypeIndic", Objects.nonNull( docSpec.getDocTypeIndic() ) ? docSpec.getDocTypeIndic().value() : null);
            writeElement(writer, taxfi, "DocRefId", docSpec.getDocRefId());
            writeElement(writer, taxfi, "CorrMessageRefId", docSpec.getCorrMessageRefId());
            writeElement(writer, taxfi, "CorrDocRefId", docSpec.getCorrDocRefId());
        }
        writer.writeEndElement();
    }
    public void writeTAXFIReportingFI(XMLStreamWriter writer, CorrectableOrganisationPartyType  reportingFI) throws XMLStreamException {

        // ReportingFI is always written, empty when the body has no reporting FI; its DocSpec
        // comes after the address.
        writer.writeStartElement(taxfi,"ReportingFI");
        if ( Objects.nonNull( reportingFI )){
            writeCountryCodeList(writer, taxfi, "ResCountryCode", reportingFI.getResCountryCode());
            writeOrganisationINTypeList(writer, taxfi, "IN", reportingFI.getIN());
            writeOrganisationNameList(writer, taxfi, "Name", reportingFI.getName());
            writeTAXFIAddress(writer, taxfi, "Address", reportingFI.getAddress());
            writeTAXFIDocSpec(writer, reportingFI.getDocSpec());
        }
        writer.writeEndElement();
    }
    private void writeTAXFIAddress(XMLStreamWriter writer, String nameSpace, String name, List<AddressType> addressList) throws XMLStreamException {
        if (Objects.nonNull(addressList)) {
            // Each non-null address produces one Address element, and null entries or a null list
            // produce none.
            for (AddressType addressType : addressList) {
                if ( Objects.nonNull( addressType ) ) {
                    List<JAXBElement<?>> elements = addressType.getContent();
                    AddressFixType fix = null;
                    String freeAddress = null;
                    String	cc = null;
                    // Scans the mixed JAXB content by local name only. A repeated name keeps the
                    // last value, and any other name is ignored.
                    for (JAXBElement<?> jaxbElement : elements) {
                        if ( "AddressFix".equals(jaxbElement.getName().getLocalPart()) ){
                            fix = (AddressFixType)jaxbElement.getValue();
                        } else if ( "AddressFree".equals(jaxbElement.getName().getLocalPart()) ){
                            freeAddress =  (String)jaxbElement.getValue();
                        } else if ( "CountryCode".equals(jaxbElement.getName().getLocalPart()) ){
                            // Uses the enum constant's name() rather than value(), so the written
                            // text is the Java constant name.
                            cc = ( (CountryCodeType)jaxbElement.getValue() ).name();
                        }
                    }
                    writer.writeStartElement(nameSpace,"Address");
                    if (Objects.nonNull(addressType.getLegalAddressType()))
                        writer.writeAttribute("legalAddressType", addressType.getLegalAddressType().value());

                    // The children are written in a fixed order, CountryCode, then the fixed
                    // address, then AddressFree, whatever order they had in the source content.
                    writeElement(writer, nameSpace, "CountryCode", cc);
                    writeFixAddress( writer, nameSpace, fix );
                    writeElement(writer, nameSpace, "AddressFree", freeAddress);

                    writer.writeEndElement();
                }
            }
        }
    }
}
