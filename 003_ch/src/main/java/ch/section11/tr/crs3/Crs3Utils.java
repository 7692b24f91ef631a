/*
 * Builds, reads, checks and writes OECD CRS XML payloads in the CRS 3.0 JAXB object model, and
 * turns their parts into display strings. Imports go from importPayload or loadCrsOecdFile through
 * crsVersionOf to a JAXB unmarshal of the matching model. CRS 1.0 and 2.0 results are then
 * converted to 3.0, and files sent by Uruguay get a second StAX pass that copies domestic fields
 * onto the unmarshalled account reports in document order. Exports first run the message type,
 * country code and controlling person type checks, then marshal inside ExportSequenceGuard and
 * validate the written file against the CRS 3.0 schema. The generate and create methods assemble
 * model objects from form values, and the get and extract methods read them back with fixed
 * fallback texts.
 */
package ch.section11.tr.crs3;

import ch.section11.stream.crs3.CRS3OECDStreamHelper;
import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.CodeLists;
import ch.section11.tr.util.DocRefIdType;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.RefIdGenerator;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbEscaping;
import ch.section11.tr.xml.JaxbTextWalker;
import ch.section11.tr.xml.SchemaForeignTinType;
import ch.section11.tr.xml.SecureXml;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.XMLImporter;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as both exporter and importer for the CRS 3.0 CRSOECD root type. The class declares no
 * instance fields, so the only per-instance coordination is the monitor that exportPayload takes.
 */
public class Crs3Utils extends BaseUtils implements XMLExporter<CRSOECD>, XMLImporter<CRSOECD>{

    private static final Logger logger = LoggerFactory.getLogger(Crs3Utils.class);

    public static final String CANCEL                       = "Cancel";

    public static final String ADD_FROM_EXCEL               = "Add data from Excel File";
    
    public static final String ADD_CRS_XML_PAYLOAD_FILE     = "Add data from OECD CRS XML File";

    public static final String CORRECT_DEFAULT              = "Correct account holder reports only / set document type";

    public static final String CORRECT_MESSAGE_ID           = "Correct account holder reports/set document type/move messageRefID";

    
    /**
     * Passes every argument unchanged to RefIdGenerator.generateDocRefID. The numbering rules and
     * the use of currentRunningNumber, crDocID and msgRefID live there, and this method only
     * offers a CRS 3.0 entry point for them.
     */
    public String generateDocRefID(CRSConfiguration crsConfig, DocRefIdType type, String senderIN
            , String reportingYear
            , String acctHolderRecCtrCd
            , String reportingFiIN
            , String senderCountryCd
            , String receiverCountryCd
            , int currentRunningNumber
            , String crDocID
            , String msgRefID) {
        return RefIdGenerator.generateDocRefID(crsConfig, type, senderIN, reportingYear, acctHolderRecCtrCd, reportingFiIN,
                senderCountryCd, receiverCountryCd, currentRunningNumber, crDocID, msgRefID);
    }

    /**
     * Unwraps the two country enums to their XML codes before delegating. A null senderC or
     * receiverC therefore reaches RefIdGenerator as a null string instead of failing here, and
     * problems are reported through the errors list that is passed along.
     */
    public String generateMessageRefID(CountryCodeType senderC
            , CountryCodeType receiverC
            , String year
            , String yearInString
            , String senderIN
            , String runningNumber
            , MessageRefIdRules rule
            , ArrayList<String> errors
            , String msgRefIDRegex) {
        return RefIdGenerator.generateMessageRefID(Objects.isNull(senderC) ? null : senderC.value(), Objects.isNull(receiverC) ? null : receiverC.value(), year, yearInString,
                senderIN, runningNumber, rule, errors, msgRefIDRegex);
    }

    /**
     * Two parties count as equal only when the first name and the first IN are present on both
     * sides and match ignoring case. Any missing list, empty list, null entry or null value gives
     * false, so two parties that both lack a name are not equal. Further names and INs, addresses
     * and DocSpecs are not compared. Example: names "Bank AG" and "BANK ag" with INs "abc1" and
     * "ABC1" give true. Both aRep and bRep must be non-null.
     */
    public boolean equal(CorrectableOrganisationPartyType aRep
            , CorrectableOrganisationPartyType bRep) {
        boolean retVal = false;
        if (Objects.nonNull(aRep.getName())
                && Objects.nonNull(bRep.getName())
                && !aRep.getName().isEmpty()
                && !bRep.getName().isEmpty()
                && Objects.nonNull(aRep.getName().get(0))
                && Objects.nonNull(bRep.getName().get(0))
                && Objects.nonNull(aRep.getName().get(0).getValue())
                && aRep.getName().get(0).getValue().equalsIgnoreCase(bRep.getName().get(0).getValue())
                && Objects.nonNull(aRep.getIN())
                && Objects.nonNull(bRep.getIN())
                && !aRep.getIN().isEmpty()
                && !bRep.getIN().isEmpty()
                && Objects.nonNull(aRep.getIN().get(0))
                && Objects.nonNull(bRep.getIN().get(0))
                && Objects.nonNull(aRep.getIN().get(0).getValue())
                && aRep.getIN().get(0).getValue().equalsIgnoreCase(bRep.getIN().get(0).getValue())) {
            retVal = true;
        }
        return retVal;
    }

    /**
     * Builds a person name from form fields. FirstName, LastName and NamePrefix are wrapped types
     * and get an element only when their text is non-empty. GenerationIdentifier, MiddleName,
     * Suffix and Title may each carry several values separated by '/', and every part becomes its
     * own list entry in input order. Example: middleName "Anna/Maria" yields two MiddleName
     * entries, "Anna" and "Maria".
     */
    public final NamePersonType generateNamePersonType(String firstName
            , String generalSuffix
            , String lastName
            , String namePrefix
            , OECDNameTypeEnumType nameType
            , String precTitel
            , String generationIdentifier
            , String middleName
            , String suffix
            , String title) {

        ObjectFactory objF = new ObjectFactory();
        NamePersonType nameT = objF.createNamePersonType();

        if (nonNullNonEmpty(firstName)) {
            NamePersonType.FirstName firstNameT = objF.createNamePersonTypeFirstName();
            firstNameT.setValue(firstName);
            nameT.setFirstName(firstNameT);
        }

        // GeneralSuffix and PrecedingTitle are plain strings in the model. They therefore go
        // through convertZeroLengthToNull instead of the non-empty guard used for the wrapped name
        // parts.
        nameT.setGeneralSuffix(convertZeroLengthToNull(generalSuffix));

        if (nonNullNonEmpty(lastName)) {
            NamePersonType.LastName lastNameT = objF.createNamePersonTypeLastName();
            lastNameT.setValue(lastName);
            nameT.setLastName(lastNameT);
        }

        if (nonNullNonEmpty(namePrefix)) {
            NamePersonType.NamePrefix namePrefixT = objF.createNamePersonTypeNamePrefix();
            namePrefixT.setValue(namePrefix);
            nameT.setNamePrefix(namePrefixT);
        }

        // The name type is stored as given, including null. No default is chosen here.
        nameT.setNameType(nameType);
        nameT.setPrecedingTitle(convertZeroLengthToNull(precTitel));

        if (nonNullNonEmpty(generationIdentifier)) {
            // String.split drops trailing empty parts but keeps inner ones. So "A/" gives one
            // entry, while "A//B" gives three entries, the middle one empty.
            String[] generationIdentifiers = generationIdentifier.split("/");
            for(String string : generationIdentifiers) {
                nameT.getGenerationIdentifier().add(string);
            }
        }

        if (nonNullNonEmpty(middleName)) {
            String[] middleNames = middleName.split("/");
            for(String string : middleNames) {
                NamePersonType.MiddleName middleNameT = objF.createNamePersonTypeMiddleName();
                middleNameT.setValue(string);
                nameT.getMiddleName().add(middleNameT);
            }
        }

        if (nonNullNonEmpty(suffix)) {
            String[] suffixes = suffix.split("/");
            for(String string : suffixes) {
                nameT.getSuffix().add(string);
            }
        }

        if (nonNullNonEmpty(title)) {

            String[] titles = title.split("/");

            for(String string : titles) {
                nameT.getTitle().add(string);
            }
        }

        return nameT;
    }

    /**
     * Assembles the MessageSpec header from form values. The reporting period text is parsed to a
     * year by XMLUtils.convertToYear, using a SimpleDateFormat that is created for each call. If
     * parsing fails, a user message is added to errors, but the spec is still returned with a null
     * period, so callers must look at errors rather than at the return value. errors must be
     * non-null whenever the period may fail to parse.
     */
    public final MessageSpecType generateMessageTypeSpec(String sendingCompanyIN
            ,  CountryCodeType transmittingCountryCd
            ,  CountryCodeType receivingCountryCd
            , String reportingPeriode
            , String messageRefID
            , String correctedMessageRefID
            , MessageTypeEnumType messageType
            , CrsMessageTypeIndicEnumType messageTypeIndic
            , String contact
            , String warning
            , ArrayList<String> errors) {
        ObjectFactory objF = new ObjectFactory();
        MessageSpecType mType = objF.createMessageSpecType();
        mType.setContact(convertZeroLengthToNull(contact));
        mType.setMessageRefId(convertZeroLengthToNull(messageRefID));
        // Several corrected message ids can be entered in one string separated by '/'. Example:
        // "M1/M2" adds two CorrMessageRefId entries, while "M1" adds one.
        if (nonNullNonEmpty(correctedMessageRefID)) {
            if (correctedMessageRefID.contains("/")) {
                String[] splitted = correctedMessageRefID.split("/");
                mType.getCorrMessageRefId().addAll(Arrays.asList(splitted));
            } else { // only one ref id
                mType.getCorrMessageRefId().add(correctedMessageRefID);
            }
        }

        mType.setMessageType(messageType);
        mType.setMessageTypeIndic(messageTypeIndic);
        mType.setReceivingCountry(receivingCountryCd);
        XMLGregorianCalendar repPeriode = XMLUtils.convertToYear(reportingPeriode, new SimpleDateFormat("yyyy-MM-dd"), true);
        if(repPeriode == null){
            errors.add("Could not parse tax reporting period: "+reportingPeriode+" please enter a valid format!");
        }
        mType.setReportingPeriod(repPeriode);
        mType.setSendingCompanyIN(convertZeroLengthToNull(sendingCompanyIN));
        mType.setTransmittingCountry(transmittingCountryCd);
        mType.setWarning(convertZeroLengthToNull(warning));

        return mType;
    }


    /**
     * Loads a CRS (OECD) XML file and returns the loaded {@link CRSOECD} object (may be null).
     *
     * @param xmlFile The file to import
     * @param type the message type flag
     * @param errors errors collector
     * @return CRSOECD object or null
     */
    public final CRSOECD loadCrsOecdFile(File xmlFile, int type, List<String> errors) {
        // The numeric flag is only mapped to a version string here. importPayload uses the same
        // crsVersionOf mapping, so both entry points pick the same model for the same flag.
        return loadCrsOecdFile(xmlFile, errors, crsVersionOf(type));
    }

    /**
     * The CRS XML version of an import type flag: "3.0", "2.0", or "1.0" for every other flag.
     */
    private static String crsVersionOf(int type) {
        // Only the exact values 4096 and 512 are recognised. Any other value, including 16 from
        // loadFatcaOecdFile, selects "1.0".
        if (type == 4096) {
            return "3.0";
        }
        if (type == 512) {
            return "2.0";
        }
        return "1.0";
    }

    /**
     * Loads a CRS (OECD) XML file of the given CRS version and returns the loaded {@link
     * CRSOECD} object (may be null). Versions 1.0 and 2.0 are converted into the CRS 3.0
     * object model.
     *
     * @param xmlFile The file to import
     * @param errors errors collector
     * @param crsVersion "1.0", "2.0" or "3.0"
     * @return CRSOECD object or null
     */
    public final CRSOECD loadCrsOecdFile(File xmlFile, List<String> errors, String crsVersion) {
        // Passes null as the notes list, so conversion messages from the CRS 1.0 and 2.0 paths are
        // not collected by callers of this overload.
        return loadCrsOecdFile(xmlFile, errors, crsVersion, null);
    }

    /**
     * Like {@link #loadCrsOecdFile(java.io.File, java.util.List, java.lang.String)} but the
     * conversion of CRS 1.0 and 2.0 files into CRS 3.0 reports its messages as conversion notes.
     *
     * @param xmlFile The file to import
     * @param errors errors collector
     * @param crsVersion "1.0", "2.0" or "3.0"
     * @param notes converter messages collector (may be null)
     * @return CRSOECD object or null
     */
    public final CRSOECD loadCrsOecdFile(File xmlFile, List<String> errors, String crsVersion, List<String> notes) {
        // The version text is compared ignoring case. Anything that is neither "3.0" nor "2.0",
        // including null or an unknown version, goes to the CRS 1.0 path instead of being
        // rejected.
        if ("3.0".equalsIgnoreCase(crsVersion)) {
            return loadCRS3(xmlFile, errors);
        }
        if ("2.0".equalsIgnoreCase(crsVersion)) {
            return loadAndConvertCRS2toCRS3(xmlFile, errors, notes);
        }
        return loadAndConvertCRS1toCRS3(xmlFile, errors, notes);
    }

    /**
     * A null file returns null without touching errors. Any exception from the unmarshal is logged
     * and added to errors (when errors is non-null) as two entries, first the file path and then
     * the exception message or its toString, and the result is null.
     */
    private final CRSOECD loadCRS3(File xmlFile, List<String> errors) {
        CRSOECD retVal = null;
        if (xmlFile == null) {
            return null;
        }
        try {
            // The JAXBContext is reused through JaxbCache, but a fresh Unmarshaller is created for
            // each call. JAXB does not allow one Unmarshaller to be used by several threads at
            // once.
            JAXBContext jaxbContext = JaxbCache.context(CRSOECD.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            retVal = (CRSOECD) jaxbUnmarshaller.unmarshal(xmlFile);
            // Must run after the unmarshal, because it attaches values to the report objects the
            // unmarshal has just created. It returns at once for payloads not sent by Uruguay and
            // catches its own failures, so it does not turn a successful load into null.
            applyUyDomesticExtras(xmlFile, retVal);
        } catch (Exception e) {
            logger.error("Error loading CRSOECD File: {}",  xmlFile.getAbsolutePath(), e);
            if (Objects.nonNull(errors)) {
                errors.add("Error loading CRSOECD File: " + xmlFile.getAbsolutePath());
                errors.add(Objects.nonNull(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.toString());
            }
        }
        return retVal;
    }

    /*
     * Reads back two Uruguay (DGI) domestic-schema fields that the JAXB unmarshal does not
     * carry: the AccountReport/AccountNumber attributes TopBalanceAccount/PreexistingAccount
     * and the AccountAverage element. A separate StAX pass merges them into the imported
     * AccountReport objects in document order. Only applied to Uruguay report files.
     */
    static void applyUyDomesticExtras(File xmlFile, CRSOECD payload) {
        // Only files whose MessageSpec names UY as the transmitting country get the second pass. A
        // null file, payload or MessageSpec, or any other country, returns without reading the
        // file.
        if (Objects.isNull(xmlFile) || Objects.isNull(payload) || Objects.isNull(payload.getMessageSpec())
                || !CountryCodeType.UY.equals(payload.getMessageSpec().getTransmittingCountry())) {
            return;
        }
        // the CorrectableAccountReportType objects of the whole file, in document order
        List<CorrectableAccountReportType> reports = new ArrayList<>();
        // Reports are gathered body by body and group by group, which follows the order of the
        // AccountReport elements in the XML. The n-th AccountReport start tag of the stream is
        // therefore matched with reports.get(n). Null bodies and null groups contribute nothing.
        for (CrsBodyType body : payload.getCrsBody()) {
            if (Objects.isNull(body)) {
                continue;
            }
            for (CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
                if (Objects.nonNull(group)) {
                    reports.addAll(group.getAccountReport());
                }
            }
        }
        // With no account reports there is nothing to attach values to, so the file is not opened
        // at all.
        if (reports.isEmpty()) {
            return;
        }
        XMLStreamReader reader = null;
        try (InputStream in = new FileInputStream(xmlFile)) {
            reader = SecureXml.newXMLInputFactory().createXMLStreamReader(in);
            // Starts at -1 so that the first AccountReport start tag moves it to 0. Elements
            // before any AccountReport, such as the MessageSpec, find no report and are skipped.
            int index = -1;
            while (reader.hasNext()) {
                if (reader.next() != XMLStreamConstants.START_ELEMENT) {
                    continue;
                }
                String name = reader.getLocalName();
                // Matching uses the local name only, so namespace prefixes in the file do not
                // matter. Each AccountReport start element moves on to the next collected report
                // and carries no values itself.
                if ("AccountReport".equals(name)) {
                    index++;
                    continue;
                }
                // An index beyond the collected list, meaning more AccountReport elements in the
                // file than in the model, yields null. Such elements are skipped instead of
                // raising an error.
                CorrectableAccountReportType report = (index >= 0 && index < reports.size()) ? reports.get(index) : null;
                if (Objects.isNull(report)) {
                    continue;
                }
                // The attributes are copied only onto an AccountNumber that the unmarshal already
                // created, and a missing attribute leaves that field untouched. Example:
                // TopBalanceAccount="1" sets true, while "0" or "false" sets false.
                if ("AccountNumber".equals(name) && Objects.nonNull(report.getAccountNumber())) {
                    String top = reader.getAttributeValue(null, "TopBalanceAccount");
                    String pre = reader.getAttributeValue(null, "PreexistingAccount");
                    if (Objects.nonNull(top)) {
                        report.getAccountNumber().setTopBalanceAccount(xmlBoolean(top));
                    }
                    if (Objects.nonNull(pre)) {
                        report.getAccountNumber().setPreexistingAccount(xmlBoolean(pre));
                    }
                } else if ("AccountAverage".equals(name)) {
                    // getElementText reads the element's text and moves the reader to its end tag.
                    // The trimmed text becomes the BigDecimal value, and a currCode attribute, if
                    // present, becomes the currency. Example: currCode="USD" with text " 1500.50 "
                    // gives 1500.50 USD. A non-numeric text or an unknown currency code throws,
                    // which ends the whole pass in the catch below, so reports after that point
                    // get no extras.
                    String currency = reader.getAttributeValue(null, "currCode");
                    String value = reader.getElementText();
                    MonAmntType average = new ObjectFactory().createMonAmntType();
                    average.setValue(new java.math.BigDecimal(value.trim()));
                    if (Objects.nonNull(currency)) {
                        average.setCurrCode(CurrCodeType.fromValue(currency.trim()));
                    }
                    report.setAccountAverage(average);
                }
            }
        } catch (Exception e) {
            // A read failure is only logged as a warning. Values merged before the failure stay on
            // the payload, and loadCRS3 still returns the payload.
            logger.warn("Uruguay: AccountAverage/TopBalanceAccount could not be read from {}", xmlFile.getName(), e);
        } finally {
            // The reader is closed on its own here because XMLStreamReader is not AutoCloseable.
            // Closing the reader does not close the underlying stream either, which the
            // try-with-resources does.
            if (Objects.nonNull(reader)) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Accepts the two xsd:boolean forms for true, "true" and "1", after trimming. Every other
     * text, such as "TRUE" or "yes", maps to false. value must be non-null.
     */
    private static Boolean xmlBoolean(String value) {
        String v = value.trim();
        return "true".equals(v) || "1".equals(v);
    }

    /**
     * Turns an OECD CRS XML message into its test variant: each DocSpec whose document type
     * code is OECD0-OECD3 is set to its OECD10-OECD13 test counterpart; other codes stay
     * unchanged. The change is purely in memory.
     *
     * @param payload the payload -- modified in place (may be null)
     * @return the same payload
     */
    public static CRSOECD toTestMessage(CRSOECD payload) {
        // docSpecsOf returns the payload's own DocSpec objects, so setting the type changes the
        // payload in place. A null payload yields no specs and is returned as null. Example: OECD2
        // becomes OECD12, while OECD12 stays as it is because toTestDocType returns null for it.
        for (DocSpecType docSpec : docSpecsOf(payload)) {
            OECDDocTypeIndicEnumType test = toTestDocType(docSpec.getDocTypeIndic());
            if (Objects.nonNull(test)) {
                docSpec.setDocTypeIndic(test);
            }
        }
        return payload;
    }

    /**
     * Whether the document type codes of the payload state test data (OECD10-OECD13).
     *
     * @param payload the CRS_XML 3.0 payload -- null is no test
     * @return true only if at least one document type code is set and all set document
     *         type codes of the payload are test codes
     */
    public static boolean isTestMessage(CRSOECD payload) {
        // Skips DocSpecs without a type and returns false at the first type that is not a test
        // code. Example: OECD11, a missing type and OECD13 give true. OECD11 and OECD1 give false.
        // A payload with no set types gives false.
        boolean anyTest = false;
        for (DocSpecType docSpec : docSpecsOf(payload)) {
            OECDDocTypeIndicEnumType type = docSpec.getDocTypeIndic();
            if (Objects.isNull(type)) {
                continue;
            }
            if (!isTestDocType(type)) {
                return false;
            }
            anyTest = true;
        }
        return anyTest;
    }

    /**
     * Reads whether an XML file on disk states test data, from the document type codes of
     * its DocTypeIndic elements -- the file is not changed.
     *
     * @param xmlFile the payload XML file
     * @return true when all document type codes of the file are test codes (OECD10-OECD13),
     *         false when none of them is, and null when neither holds (mixed/empty file or
     *         not readable)
     */
    public static Boolean isTestMessageFile(File xmlFile) {
        // Reads the raw file with StAX instead of unmarshalling it, so it works for any CRS
        // version without building the object model. Only DocTypeIndic elements, matched by local
        // name, are counted.
        if (Objects.isNull(xmlFile) || !xmlFile.isFile()) {
            return null;
        }
        boolean test = false;
        boolean production = false;
        XMLStreamReader reader = null;
        try (InputStream in = new FileInputStream(xmlFile)) {
            reader = SecureXml.newXMLInputFactory().createXMLStreamReader(in);
            while (reader.hasNext()) {
                if (reader.next() != XMLStreamConstants.START_ELEMENT
                        || !"DocTypeIndic".equals(reader.getLocalName())) {
                    continue;
                }
                // getElementText fails if the element has child elements. That failure is caught
                // below and turns the result into null.
                String value = reader.getElementText().trim();
                if (value.isEmpty()) { // empty document type code
                    continue;
                }
                // Compares the trimmed text against the exact XML codes of OECD10 to OECD13. Any
                // other non-empty code counts as production.
                if (TEST_DOC_TYPE_CODES.contains(value)) {
                    test = true;
                } else {
                    production = true;
                }
            }
        } catch (Exception e) {
            logger.warn("DocTypeIndic could not be read from {}", xmlFile.getName(), e);
            return null;
        } finally {
            if (Objects.nonNull(reader)) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
        // The two flags are equal either when no non-empty code was found or when test and
        // production codes are mixed, and both cases give null. Example: only OECD11 gives true,
        // OECD1 and OECD2 give false, and OECD1 with OECD11 gives null.
        if (test == production) {
            return null;
        }
        return test;
    }

    /**
     * Holds the XML code strings rather than the enum constants, so the same set serves the enum
     * check in isTestDocType and the raw text check in isTestMessageFile. Static initialisation
     * completes before any method runs, so declaring the set after the methods that read it makes
     * no difference.
     */
    private static final java.util.Set<String> TEST_DOC_TYPE_CODES = new java.util.HashSet<>(Arrays.asList(
            OECDDocTypeIndicEnumType.OECD_10.value(),
            OECDDocTypeIndicEnumType.OECD_11.value(),
            OECDDocTypeIndicEnumType.OECD_12.value(),
            OECDDocTypeIndicEnumType.OECD_13.value()));

    /**
     * Uruguay's (DGI) message type CRS708 (total update of a previous report) is carried only
     * by the domestic DGI schema.
     */
    public static final String CRS708_NOT_IN_OECD_FILE = "Message type CRS708 (total update of a previous"
            + " report) exists only in the domestic schema of Uruguay (DGI) and cannot be written to an"
            + " OECD CRS XML file.\nChoose CRS701, CRS702 or CRS703, or select the Uruguay validator in the"
            + " CRS configuration to export the domestic format.";

    /** The export target name used in error and warning messages. */
    public static final String OECD_FILE_TARGET = "an OECD CRS XML file";

    /**
     * Start of the message for the Uruguay (DGI) undocumented-account country code YY, which
     * is not an OECD country code.
     */
    public static final String YY_NOT_ALLOWED_START =
            "Country code YY (undocumented account) exists only in the domestic schema of Uruguay (DGI)";

    // maximum places shown in the issue message before summarizing the rest
    private static final int YY_PLACES_SHOWN = 5;

    // issue-message prefix when a loaded value is not defined in CRS XML 1.0
    public static final String VALUE_NOT_IN_CRS_1_0 = "Value not defined in OECD CRS XML 1.0: ";

    /**
     * Tolerates null so that isTestMessage can pass values it has not checked. A null type is not
     * a test type.
     */
    private static boolean isTestDocType(OECDDocTypeIndicEnumType type) {
        return Objects.nonNull(type) && TEST_DOC_TYPE_CODES.contains(type.value());
    }

    /**
     * Only the four production codes map to a test code: OECD0 to OECD10, OECD1 to OECD11, OECD2
     * to OECD12 and OECD3 to OECD13. Null, the test codes themselves and any other code return
     * null, which toTestMessage treats as "leave unchanged".
     */
    private static OECDDocTypeIndicEnumType toTestDocType(OECDDocTypeIndicEnumType type) {
        if (Objects.isNull(type)) {
            return null;
        }
        switch (type) {
            case OECD_0:
                return OECDDocTypeIndicEnumType.OECD_10;
            case OECD_1:
                return OECDDocTypeIndicEnumType.OECD_11;
            case OECD_2:
                return OECDDocTypeIndicEnumType.OECD_12;
            case OECD_3:
                return OECDDocTypeIndicEnumType.OECD_13;
            default:
                return null;
        }
    }

    /**
     * Collects the DocSpec of every reporting FI, sponsor, intermediary, account report and
     * pool report of the payload.
     *
     * @param payload the payload (null yields an empty list)
     * @return the document specs of the payload, payload order, may contain entries without a doc type code
     */
    private static List<DocSpecType> docSpecsOf(CRSOECD payload) {
        // Order per body: the ReportingFI, then for each group its Sponsor, its Intermediary,
        // every AccountReport and every PoolReport. Parties and reports without a DocSpec are
        // skipped, as are null bodies and groups, so the list can be shorter than the number of
        // parties.
        List<DocSpecType> specs = new ArrayList<>();
        if (Objects.isNull(payload)) {
            return specs;
        }
        for (CrsBodyType body : payload.getCrsBody()) {
            if (Objects.isNull(body)) {
                continue;
            }
            addDocSpec(specs, body.getReportingFI());
            for (CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
                if (Objects.isNull(group)) {
                    continue;
                }
                addDocSpec(specs, group.getSponsor());
                addDocSpec(specs, group.getIntermediary());
                for (CorrectableAccountReportType report : group.getAccountReport()) {
                    if (Objects.nonNull(report) && Objects.nonNull(report.getDocSpec())) {
                        specs.add(report.getDocSpec());
                    }
                }
                for (CorrectablePoolReportType report : group.getPoolReport()) {
                    if (Objects.nonNull(report) && Objects.nonNull(report.getDocSpec())) {
                        specs.add(report.getDocSpec());
                    }
                }
            }
        }
        return specs;
    }

    /**
     * Shared by ReportingFI, Sponsor and Intermediary, which all have the type
     * CorrectableOrganisationPartyType. A null party, or a party without a DocSpec, adds nothing.
     */
    private static void addDocSpec(List<DocSpecType> specs, CorrectableOrganisationPartyType party) {
        if (Objects.nonNull(party) && Objects.nonNull(party.getDocSpec())) {
            specs.add(party.getDocSpec());
        }
    }

    /**
     * The converter receives whatever loadCRS2 returned, including null after a read failure. Load
     * problems are already in errors by then, and the converter's messages go to notes.
     */
    private CRSOECD loadAndConvertCRS2toCRS3(File xmlFile, List<String> errors, List<String> notes) {
        return new CRS2toCRS3Converter().convert(loadCRS2(xmlFile, errors), notes);
    }

    /**
     * Same two-step pattern for CRS 1.0. loadCRS1 reports read problems to errors, and
     * Crs3LegacyAdapter.toCrs3 maps the 1.0 model onto 3.0 and writes its messages to notes.
     */
    private CRSOECD loadAndConvertCRS1toCRS3(File xmlFile, List<String> errors, List<String> notes) {
        return Crs3LegacyAdapter.toCrs3(loadCRS1(xmlFile, errors), notes);
    }

    /**
     * Loads a CRSOECD file in the CRS 1.0 object model ({@code ch.section11.tr.crs.CRSOECD}).
     */
    private ch.section11.tr.crs.CRSOECD loadCRS1(File xmlFile, List<String> errors) {
        // Unlike loadCRS3, no extras pass runs here, because the result is in the CRS 1.0 model. A
        // null file gives null, and failures are logged and reported to errors in the same
        // two-entry form before null is returned.
        ch.section11.tr.crs.CRSOECD retVal = null;
        if (xmlFile == null) {
            return null;
        }
        try {
            JAXBContext jaxbContext = JaxbCache.context(ch.section11.tr.crs.CRSOECD.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            retVal = (ch.section11.tr.crs.CRSOECD) jaxbUnmarshaller.unmarshal(xmlFile);
        } catch (Exception e) {
            logger.error("Error loading CRSOECD File: {}",  xmlFile.getAbsolutePath(), e);
            if (Objects.nonNull(errors)) {
                errors.add("Error loading CRSOECD File: " + xmlFile.getAbsolutePath());
                errors.add(Objects.nonNull(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.toString());
            }
        }
        return retVal;
    }

    /**
     * Loads a CRS (OECD) XML 2.0 file in the {@code ch.section11.tr.crs2} model.
     *
     * @param xmlFile The file to import
     * @param errors errors collector
     * @return CRS 2.0 CRSOECD object or null
     */
    public ch.section11.tr.crs2.CRSOECD loadCRS2(File xmlFile, List<String> errors) {
        // Returns from inside the try on success. A null file or any failure falls through to the
        // single null return at the end, after logging and adding the path and the message to
        // errors, which may itself be null.
        if (xmlFile != null) {
            try {
                JAXBContext jaxbContext = JaxbCache.context(ch.section11.tr.crs2.CRSOECD.class);
                Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                return (ch.section11.tr.crs2.CRSOECD) jaxbUnmarshaller.unmarshal(xmlFile);
            } catch (Exception e) {
                logger.error("Error loading CRSOECD File: {}",  xmlFile.getAbsolutePath(), e);
                if (Objects.nonNull(errors)) {
                    errors.add("Error loading CRSOECD File: " + xmlFile.getAbsolutePath());
                    errors.add(Objects.nonNull(e.getLocalizedMessage()) ? e.getLocalizedMessage() : e.toString());
                }
            }
        }
        return null;
    }

    /**
     * Loads a FATCA (OECD) XML file.
     *
     * @param xmlFile The file to import
     * @param errors errors collector
     * @return CRSOECD object or null
     */
    @Deprecated
    public final CRSOECD loadFatcaOecdFile(File xmlFile, List<String> errors) {
        // Passes the flag 16, which crsVersionOf maps to "1.0". The file is therefore read in the
        // CRS 1.0 model and converted to 3.0.
        return loadCrsOecdFile(xmlFile, 16, errors);
    }

    /**
     * Pre-check run before an OECD CRS XML export: controlling person types that are not
     * OECD values (Finnish national format only) cannot be written to an OECD file. Returns
     * whether the payload is free of such values; violations are logged and collected in the
     * given error list for display.
     *
     * @param payload The payload to check (may be null -- then nothing is checked)
     * @param errors  Collector for user-facing error messages (may be null)
     * @return true if the payload is clean for OECD export
     */
    public static boolean checkNoNationalCtrlgPersonType(CRSOECD payload, ArrayList<String> errors) {
        // Uses OECD_FILE_TARGET as the target, so the message says the value cannot be written to
        // an OECD CRS XML file. exportPayload calls this overload.
        return checkNoNationalCtrlgPersonType(payload, errors, OECD_FILE_TARGET);
    }

    /**
     * Like {@link #checkNoNationalCtrlgPersonType(CRSOECD, java.util.ArrayList)}, with the
     * export target name used in the message.
     */
    public static boolean checkNoNationalCtrlgPersonType(CRSOECD payload, List<String> errors, String target) {
        // Walks every controlling person of every account report and collects each CtrlgPersonType
        // whose isOECD() is false. The LinkedHashSet keeps first-seen order and lists each code
        // once, so three persons carrying the same national code produce a single entry. Null
        // bodies, groups, reports, persons and types are skipped.
        if (Objects.isNull(payload)) {
            return true;
        }
        Set<String> found = new LinkedHashSet<>();
        for (CrsBodyType body : payload.getCrsBody()) {
            if (Objects.isNull(body)) {
                continue;
            }
            for (CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
                if (Objects.isNull(group)) {
                    continue;
                }
                for (CorrectableAccountReportType report : group.getAccountReport()) {
                    if (Objects.isNull(report)) {
                        continue;
                    }
                    for (ControllingPersonType cp : report.getControllingPerson()) {
                        if (Objects.isNull(cp)) {
                            continue;
                        }
                        for (CrsCtrlgPersonTypeEnumType type : cp.getCtrlgPersonType()) {
                            if (Objects.nonNull(type) && !type.isOECD()) {
                                found.add(type.value());
                            }
                        }
                    }
                }
            }
        }
        // When nothing was found, nothing is logged and errors is left unchanged.
        if (found.isEmpty()) {
            return true;
        }
        String message = nationalCtrlgPersonTypeMessage(found, target);
        logger.error(message);
        if (Objects.nonNull(errors)) {
            errors.add(message);
        }
        return false;
    }

    /** Builds the user-facing message for national controlling-person type values. */
    public static String nationalCtrlgPersonTypeMessage(java.util.Collection<String> types, String target) {
        // Joins the codes with ", " in the collection's iteration order, which is first-seen order
        // for the LinkedHashSet used by the checks. The text contains a line break before the
        // hint, so a dialog shows it on two lines.
        return "Controlling person type " + String.join(", ", types)
                + " is only valid in the Finnish national format (TAXFI) and cannot be written to "
                + target + ".\nRemove it from the controlling person, or export the report as TAXFI.";
    }

    /**
     * Overload working directly on the CRS 1.0 object model.
     */
    public static boolean checkNoNationalCtrlgPersonType(ch.section11.tr.crs.CRSOECD payload, List<String> errors,
                                                         String target) {
        // In the CRS 1.0 model a controlling person has a single CtrlgPersonType instead of a
        // list, so each person adds at most one code. A body whose ReportingGroup list is null is
        // skipped as well.
        if (Objects.isNull(payload)) {
            return true;
        }
        Set<String> found = new LinkedHashSet<>();
        for (ch.section11.tr.crs.CrsBodyType body : payload.getCrsBody()) {
            if (Objects.isNull(body) || Objects.isNull(body.getReportingGroup())) {
                continue;
            }
            for (ch.section11.tr.crs.CrsBodyType.ReportingGroup group : body.getReportingGroup()) {
                if (Objects.isNull(group)) {
                    continue;
                }
                for (ch.section11.tr.crs.CorrectableAccountReportType report : group.getAccountReport()) {
                    if (Objects.isNull(report)) {
                        continue;
                    }
                    for (ch.section11.tr.crs.ControllingPersonType cp : report.getControllingPerson()) {
                        if (Objects.nonNull(cp) && Objects.nonNull(cp.getCtrlgPersonType())
                                && !cp.getCtrlgPersonType().isOECD()) {
                            found.add(cp.getCtrlgPersonType().value());
                        }
                    }
                }
            }
        }
        if (found.isEmpty()) {
            return true;
        }
        String message = nationalCtrlgPersonTypeMessage(found, target);
        logger.error(message);
        if (Objects.nonNull(errors)) {
            errors.add(message);
        }
        return false;
    }

    /**
     * Pre-check run before an OECD CRS XML export: a message type that is not an OECD value
     * (Uruguay's CRS708) cannot be written to an OECD file. A violation is logged and added
     * to the given error list for display.
     *
     * @param payload The payload to check (may be null -- then nothing is checked)
     * @param errors  Collector for user-facing error messages (may be null)
     * @return true if the payload is clean for OECD export
     */
    public static boolean checkOecdMessageType(CRSOECD payload, ArrayList<String> errors) {
        // Checks only the MessageTypeIndic of the header, and a missing payload, header or type
        // passes. The log names the actual code, but the user message is always the fixed
        // CRS708_NOT_IN_OECD_FILE text, whichever non-OECD code was found.
        if (Objects.isNull(payload) || Objects.isNull(payload.getMessageSpec())) {
            return true;
        }
        CrsMessageTypeIndicEnumType type = payload.getMessageSpec().getMessageTypeIndic();
        if (Objects.isNull(type) || type.isOECD()) {
            return true;
        }
        logger.error("Message type {} is not part of the OECD CRS schema - export stopped", type.value());
        if (Objects.nonNull(errors)) {
            errors.add(CRS708_NOT_IN_OECD_FILE);
        }
        return false;
    }

    /**
     * Pre-check run before an OECD CRS XML export: the payload must not carry a country code
     * that is not an OECD value (Uruguay's undocumented-account code {@code YY}). Thin
     * wrapper over {@link #checkNoUruguayCountryCode}.
     *
     * @param payload The payload to check (may be null -- then nothing is checked)
     * @param errors  Collector for user-facing error messages (may be null)
     * @param target  export target name for the message
     * @return true if the payload is clean for OECD export
     */
    public static boolean checkOecdCountryCodes(CRSOECD payload, List<String> errors, String target) {
        // Forwards unchanged to checkNoUruguayCountryCode, with the payload as the root of the
        // walk.
        return checkNoUruguayCountryCode(payload, errors, target);
    }

    /**
     * Whether the object carries no country code that is not an OECD value (the Uruguay
     * undocumented-account code {@code YY}). The check walks every code-list value of the
     * object tree (see {@link JaxbTextWalker#walkEnums}).
     *
     * @param root  the report object or package to check (may be null)
     * @param errors   Collector for user-facing error messages (may be null)
     * @param target   export target name for the message
     * @return true if no such country code was found
     */
    public static boolean checkNoUruguayCountryCode(Object root, List<String> errors, String target) {
        // JaxbTextWalker.walkEnums visits the enum values of the tree and passes each with its
        // element name, a path and a reference. Only CountryCodeType values whose isOECD() is
        // false are collected, as "path" or "path (DocRefId ref)". Each occurrence counts as its
        // own place, so one code in two reports gives two places.
        if (Objects.isNull(root)) {
            return true;
        }
        // Captured by the lambda and filled during the walk. It is read only after walkEnums has
        // returned.
        List<String> places = new ArrayList<>();
        JaxbTextWalker.walkEnums(root, (value, element, path, reference) -> {
            if (value instanceof CountryCodeType && !((CountryCodeType) value).isOECD()) {
                places.add(path + (Objects.nonNull(reference) ? " (DocRefId " + reference + ")" : ""));
            }
        });
        if (places.isEmpty()) {
            return true;
        }
        logger.error("Country code YY found in {} place(s) of a report for {} - export stopped",
                places.size(), target);
        if (Objects.nonNull(errors)) {
            errors.add(undocumentedCountryCodeMessage(places, target));
        }
        return false;
    }

    /** Builds the user-facing message listing the first places carrying the undocumented code. */
    public static String undocumentedCountryCodeMessage(List<String> places, String target) {
        // Shows at most YY_PLACES_SHOWN places and summarises the rest as a count. Example: with 7
        // places the first 5 are listed, followed by " and 2 more".
        StringBuilder where = new StringBuilder();
        // Puts no separator before the first place and ", " before each later one.
        for (int i = 0; i < places.size() && i < YY_PLACES_SHOWN; i++) {
            where.append(i == 0 ? "" : ", ").append(places.get(i));
        }
        // Adds the summary only when places were left out, so exactly five places give a plain
        // list.
        if (places.size() > YY_PLACES_SHOWN) {
            where.append(" and ").append(places.size() - YY_PLACES_SHOWN).append(" more");
        }
        return YY_NOT_ALLOWED_START + " and cannot be written to " + target + ". Found in: " + where
                + ".\nReplace YY with the country of residence, or select the Uruguay validator in the"
                + " CRS configuration to export the domestic format.";
    }

    /**
     * Runs all "only valid in the Uruguay (DGI) format" checks against an export target --
     * a non-OECD message type and a non-OECD country code anywhere in the payload. All
     * checks run, log and collect their messages.
     *
     * @param payload the report or package to check
     * @param errors  collector for user-facing error messages (may be null)
     * @param target  export target name for the messages (usually {@link #OECD_FILE_TARGET})
     * @return true if the payload is clean for export
     */
    public static boolean checkUruguayOnlyValues(CRSOECD payload, List<String> errors, String target) {
        // Both checks run even after the first one fails. For the OECD file target the fixed
        // CRS708 text is reused, and for any other target a text naming that target is built and
        // offers only the three OECD message types.
        boolean ok = true;
        if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())) {
            CrsMessageTypeIndicEnumType type = payload.getMessageSpec().getMessageTypeIndic();
            if (Objects.nonNull(type) && !type.isOECD()) {
                logger.error("Message type {} is only valid in the Uruguay domestic format - export to {} stopped",
                        type.value(), target);
                if (Objects.nonNull(errors)) {
                    errors.add(OECD_FILE_TARGET.equals(target)
                            ? CRS708_NOT_IN_OECD_FILE
                            : "Message type " + type.value() + " (total update of a previous report) exists only"
                                    + " in the domestic schema of Uruguay (DGI) and cannot be written to "
                                    + target + ".\nChoose CRS701, CRS702 or CRS703.");
                }
                ok = false;
            }
        }
        // The country check sits on the left of &&, so it runs even when the type check has
        // already failed. Swapping the two operands would skip it whenever ok is false.
        return checkOecdCountryCodes(payload, errors, target) && ok;
    }

    /**
     * Counts every enumeration value of the payload that has no counterpart in the CRS XML
     * 1.0 model. The CRS 1.0 counterpart of a CRS 3.0 enum is the same-named enum class in
     * the CRS 1.0 package, looked up by the value's XML code. Each such value is reported as
     * a user-facing message.
     *
     * @param payload the report or package to check
     * @param errors  collector for user-facing messages (may be null)
     * @return the number of values not defined in CRS XML 1.0
     */
    public static int reportValuesNotInCrs1(CRSOECD payload, List<String> errors) {
        // Uses a one-element array as the counter because the lambda can only capture effectively
        // final variables. Each visited enum whose class has a CRS 1.0 namesake is looked up there
        // by its XML code. A null lookup increases the count and adds one message for that
        // occurrence. Enums without a CRS 1.0 namesake are never counted.
        int[] count = { 0 };
        JaxbTextWalker.walkEnums(payload, (value, element, path, reference) -> {
            Class<?> counterpart = crs1Counterpart(value.getClass());
            if (Objects.isNull(counterpart)) {
                return;
            }
            String code = enumCode(value);
            if (Objects.nonNull(fromValueOrNullRaw(counterpart, code))) {
                return;
            }
            count[0]++;
            if (Objects.nonNull(errors)) {
                errors.add(VALUE_NOT_IN_CRS_1_0 + code + " (" + element + ", " + path
                        + (Objects.nonNull(reference) ? ", DocRefId " + reference : "")
                        + ") - the CRS XML 1.0 export cannot carry it.");
            }
        });
        if (count[0] > 0) {
            logger.warn("{} value(s) of the report are not defined in OECD CRS XML 1.0", count[0]);
        }
        return count[0];
    }

    /** The CRS 1.0 enum class with the same simple name as a CRS 3.0 enum class, or null. */
    private static Class<?> crs1Counterpart(Class<?> crs3Enum) {
        // Only classes directly in the CRS 3.0 package qualify: the name must start with that
        // package plus "." and contain no further dot, which excludes subpackages. The same simple
        // name is then loaded from the CRS 1.0 package. A missing class, or one that is not an
        // enum, gives null.
        String name = crs3Enum.getName();
        String crs3Package = CRSOECD.class.getPackage().getName() + ".";
        if (name.startsWith(crs3Package) && name.indexOf('.', crs3Package.length()) < 0) {
            try {
                Class<?> counterpart = Class.forName(ch.section11.tr.crs.CRSOECD.class.getPackage().getName()
                        + "." + crs3Enum.getSimpleName());
                return counterpart.isEnum() ? counterpart : null;
            } catch (ClassNotFoundException e) {
                return null; // no CRS 1.0 counterpart
            }
        }
        return null;
    }

    /** The XML value of an enumeration constant (via its {@code value()} method). */
    private static String enumCode(Enum<?> value) {
        // Reads the code through the value() method that the model enums declare, using reflection
        // because Enum has no common accessor for it. If value() is missing, fails or returns
        // null, the constant's name() is used instead.
        try {
            Object code = value.getClass().getMethod("value").invoke(value);
            return Objects.nonNull(code) ? code.toString() : value.name();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return value.name();
        }
    }

    /** {@link EnumCodes#fromValueOrNull(java.lang.Class, java.lang.String)} without generics plumbing. */
    private static Object fromValueOrNullRaw(Class<?> type, String code) {
        // The raw Class cast lets a Class<?> reach the generic EnumCodes.fromValueOrNull. The
        // compiler accepts it with an unchecked warning.
        return EnumCodes.fromValueOrNull((Class) type, code);
    }

    /**
     * Exports an OECD CRS XML payload to an XML file. Runs {@code synchronized} on the
     * instance; the JAXB {@link Marshaller} is created per call.
     *
     * @param payload The payload to export
     * @param xmlPayload File representing the specified CRS XML generated file (This parameter controls the output and it is required).
     * @param errors errors collector
     * @return boolean true/false
     */
    @Override
    public synchronized boolean exportPayload(CRSOECD payload
            , File xmlPayload
            , ArrayList<String> errors) {
        // The three pre-checks run in this order. The first failure returns false with its message
        // in errors, so the later checks do not run and no file is touched. Only a payload that
        // passes all three reaches ExportSequenceGuard.run.
        if (!checkOecdMessageType(payload, errors)) {
            return false;
        }
        if (!checkOecdCountryCodes(payload, errors, OECD_FILE_TARGET)) {
            return false;
        }
        if (!checkNoNationalCtrlgPersonType(payload, errors)) {
            return false;
        }
        // The actual write is passed as a lambda, and exportPayload returns whatever
        // ExportSequenceGuard.run returns for it.
        return ExportSequenceGuard.run(payload, errors,
                () -> exportPayloadChecked(payload, xmlPayload, errors));
    }

    /**
     * A payload whose version is "2.0" is handed to the stream helper and returned at once, which
     * skips both the JAXB write and the CRS 3.0 schema validation below. Any other payload,
     * including one with no version, is written as CRS 3.0 and then validated.
     */
    private boolean exportPayloadChecked(CRSOECD payload, File xmlPayload, ArrayList<String> errors) {
        if (Objects.nonNull(payload) && "2.0".equals(payload.getVersion())) {
            // a CRS 2.0 payload is written as CRS 2.0 by the stream helper
            CRS3OECDStreamHelper streamHelper = new CRS3OECDStreamHelper();
            // The helper is set to write CRS 2.0 and is given CH as its report-for country. The
            // payload's own transmitting country does not affect this setting.
            streamHelper.setCrsVersion("2.0");
            streamHelper.setReportFor(CountryCodeType.CH);
            return streamHelper.exportPayload(payload, xmlPayload, errors);
        }
        // Starts as true. A null target file skips the write, and the validation branch below then
        // turns the result into false.
        boolean retVal = true;
        FileOutputStream out = null;
        if (Objects.nonNull(xmlPayload)) {
            logger.debug("file selected: {}", xmlPayload.getAbsolutePath());

            try {
                // The context is shared through JaxbCache, while the Marshaller and its properties
                // are set up anew for each call, so the settings below never leak into other
                // exports.
                JAXBContext context = JaxbCache.context(CRSOECD.class);

                Marshaller m = context.createMarshaller();
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
                // Installs a FatcaXmlCharacterHandler on this marshaller through JaxbEscaping. The
                // handler decides how text characters are written.
                JaxbEscaping.install(m, new FatcaXmlCharacterHandler());
                //Bind Schema Version
                m.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, "urn:oecd:ties:crs:v3 CrsXML_v3.0.xsd");
                // Overwrites the payload's version with "3.0" before marshalling. The in-memory
                // payload keeps 3.0 afterwards, even if the write then fails.
                payload.setVersion("3.0");
                //END Bind Schema Version

                out = new FileOutputStream(xmlPayload);
                // the schema handler for foreign TINs stays installed only while marshalling
                try (SchemaForeignTinType tinSchemaHandler = SchemaForeignTinType.install(m)) {
                    // The try-with-resources closes the SchemaForeignTinType handler right after
                    // marshal, also when marshal throws, so the handler is active only for this
                    // one marshal.
                    m.marshal(payload, out);
                }

                logger.debug("XML payload file generated {}", xmlPayload.getAbsolutePath());
            } catch (FileNotFoundException | JAXBException | RuntimeException e) {
                // Missing files, JAXB errors and runtime errors all end here. Each is logged,
                // added to errors as one entry containing a line break, and the result becomes
                // false. errors must be non-null on this path.
                logger.error("Exception writing payload XML report file!", e);
                errors.add("Exception writing payload XML report file!\n" + e.getLocalizedMessage());
                retVal = false;
            } finally {
                // Closes the stream whether or not marshalling succeeded. A failure while closing
                // is only logged and does not change the result.
                try {
                    if (Objects.nonNull(out)) {
                        out.close();
                    }
                } catch (Exception ex) {
                    logger.error("ignored error closing file!", ex);
                }
            }
            // a half-written file must not remain as a completed export
            if (!retVal && Objects.nonNull(out)) {
                // Runs only when the stream had been opened, so a partial file may exist. If
                // opening the FileOutputStream itself failed, out is null and nothing is removed.
                IncompleteFiles.remove(xmlPayload);
            }
        }
        // This debug line is logged even when validation is then skipped.
        logger.debug("Validating against schema: CrsXML_v3.0.xsd");
        // Validation runs only after a successful write. ValidateXMLCmd receives two locations of
        // the CRS 3.0 XSD, and its isValid() becomes the result, so a file that was written but is
        // invalid returns false and stays on disk.
        if (retVal && !Objects.isNull(xmlPayload)) {
            ValidateXMLCmd validateCmd = new ValidateXMLCmd();
            retVal = validateCmd.invoke(xmlPayload.getPath(),
                    "/ch/section11/tr/xsd/crs3/CrsXML_v3.0.xsd",
                    "resources/xsd/crs3/CrsXML_v3.0.xsd",
                    errors).isValid();
        } else {
            // Reached after a failed write or with a null file, and both cases give false.
            retVal = false;
        }
        return retVal;
    }

    /**
     * The city decides whether a structured address exists at all. A null or empty city returns
     * null and drops every other part. Example: street "Main 1" with an empty city gives null,
     * while city "Bern" alone gives an AddressFix with only City set. The other parts go through
     * convertZeroLengthToNull.
     */
    public AddressFixType generateFixAddressType(String street
            , String poBox
            , String postCode
            , String buildingIdentifier
            , String suiteIdentifier
            , String floorIdentifier
            , String countrySubentity
            , String city
            , String districtName) {
        if (city == null || city.length() == 0) {
            return null;
        }
        ObjectFactory oFac = new ObjectFactory();
        AddressFixType address = oFac.createAddressFixType();
        address.setBuildingIdentifier(convertZeroLengthToNull(buildingIdentifier));

        address.setCity(convertZeroLengthToNull(city));
        address.setCountrySubentity(convertZeroLengthToNull(countrySubentity));
        address.setDistrictName(convertZeroLengthToNull(districtName));
        address.setFloorIdentifier(convertZeroLengthToNull(floorIdentifier));
        address.setPOB(convertZeroLengthToNull(poBox));
        address.setPostCode(convertZeroLengthToNull(postCode));
        address.setStreet(convertZeroLengthToNull(street));
        address.setSuiteIdentifier(convertZeroLengthToNull(suiteIdentifier));

        return address;
    }

    /**
     * Builds a correctable organisation party with a new DocSpec made from the three reference ids
     * and the doc type. inList is added as given and must not be null, while residenceCdList may
     * be null. The name text is stored without conversion, so an empty name stays an empty string.
     */
    public CorrectableOrganisationPartyType createCorrectableReportOrganisationType(String name
            , Collection<? extends CountryCodeType> residenceCdList
            , List<OrganisationINType> inList
            , String freeAddress
            , AddressFixType fixAddress
            , CountryCodeType addressCountryCd
            , String docRefID
            , String corrDocRefId
            , String corrMessageRefId
            , OECDDocTypeIndicEnumType docType
            , OECDNameTypeEnumType nameType
            , OECDLegalAddressTypeEnumType legalAddressType) {
        ObjectFactory oFac = new ObjectFactory();
        CorrectableOrganisationPartyType party = oFac.createCorrectableOrganisationPartyType();

        DocSpecType docSpec = oFac.createDocSpecType();

        docSpec.setCorrDocRefId(convertZeroLengthToNull(corrDocRefId));
        docSpec.setCorrMessageRefId(convertZeroLengthToNull(corrMessageRefId));
        docSpec.setDocRefId(convertZeroLengthToNull(docRefID));
        docSpec.setDocTypeIndic(docType);
        party.setDocSpec(docSpec);

        party.getIN().addAll(inList);

        if (Objects.nonNull(residenceCdList)) {
            party.getResCountryCode().addAll(residenceCdList);
        }

        // Creates exactly one name entry, which carries nameType.
        NameOrganisationType orgaName = oFac.createNameOrganisationType();
        orgaName.setValue(name);
        orgaName.setNameType(nameType);

        party.getName().add(orgaName);

        // An address is added only when an AddressFix object or a non-empty free text is given.
        // The content list is then filled with the country code first, even when addressCountryCd
        // is null, followed by AddressFix and then AddressFree, and it is marshalled in that
        // order.
        boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
        boolean isFixAddress = fixAddress != null;

        if (isFixAddress || isFreeAddress) {
            AddressType add1 = oFac.createAddressType();
            add1.setLegalAddressType(legalAddressType);
            add1.getContent().add(oFac.createAddressTypeCountryCode(addressCountryCd));
            if (isFixAddress) {
                add1.getContent().add(oFac.createAddressTypeAddressFix(fixAddress));
            }
            if (isFreeAddress) {
                add1.getContent().add(oFac.createAddressTypeAddressFree(freeAddress));
            }
            party.getAddress().add(add1);
        }
        return party;
    }

    /**
     * Returns null rather than an IN without a value. After convertZeroLengthToNull, a null or
     * empty in discards the built object, so callers must check for null before adding the result
     * to a list.
     */
    public OrganisationINType createOrganisationINType(String in, CountryCodeType issuedBy, String inType) {
        ObjectFactory oFac = new ObjectFactory();
        OrganisationINType orgaIN = oFac.createOrganisationINType();

        orgaIN.setValue(convertZeroLengthToNull(in));
        orgaIN.setINType(convertZeroLengthToNull(inType));
        orgaIN.setIssuedBy(issuedBy);

        if (Objects.isNull(orgaIN.getValue())) {
            return null;
        }

        return orgaIN;
    }

    /**
     * Same address rule as createCorrectableReportOrganisationType. name is added as given,
     * including null. birthInfo may be null, which is what generateBirthInfo returns without a
     * birth date. Null collections are skipped.
     */
    public PersonPartyType generatePersonPartyType(PersonPartyType.BirthInfo birthInfo
            , Collection<? extends TINType> tinList
            , String freeAddress
            , AddressFixType fixAddress
            , CountryCodeType addressCountryCd
            , NamePersonType name
            , Collection<? extends CountryCodeType> residenceCdList
            , Collection<? extends CountryCodeType> nationalities
            , OECDLegalAddressTypeEnumType legalAddressType) {

        ObjectFactory objF = new ObjectFactory();
        PersonPartyType p = objF.createPersonPartyType();

        if (Objects.nonNull(residenceCdList)) {
            p.getResCountryCode().addAll(residenceCdList);
        }

        p.getName().add(name);

        if (Objects.nonNull(tinList)) {
            p.getTIN().addAll(tinList);
        }

        p.setBirthInfo(birthInfo);

        if (Objects.nonNull(nationalities)) {
            p.getNationality().addAll(nationalities);
        }

        boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
        boolean isFixAddress = fixAddress != null;

        if (isFixAddress || isFreeAddress) {
            AddressType add1 = objF.createAddressType();
            add1.setLegalAddressType(legalAddressType);
            add1.getContent().add(objF.createAddressTypeCountryCode(addressCountryCd));
            if (isFixAddress) {
                add1.getContent().add(objF.createAddressTypeAddressFix(fixAddress));
            }
            if (isFreeAddress) {
                add1.getContent().add(objF.createAddressTypeAddressFree(freeAddress));
            }
            p.getAddress().add(add1);
        }
        return p;
    }

    /**
     * Without a birth date there is no BirthInfo at all, even if a city or a country is given.
     * CountryInfo holds either a country code or a former country name: when both are given the
     * code is kept and the former name is dropped, and when neither is given CountryInfo stays
     * null.
     */
    public PersonPartyType.BirthInfo generateBirthInfo(XMLGregorianCalendar birthDate
            , String birthCity
            , String birthCitySubEntity
            , CountryCodeType countryCode
            , String formerCountryName) {

        PersonPartyType.BirthInfo bInfo = null;

        if (Objects.nonNull(birthDate)) {
            ObjectFactory oFac = new ObjectFactory();

            bInfo = oFac.createPersonPartyTypeBirthInfo();
            bInfo.setBirthDate(birthDate);
            bInfo.setCity(convertZeroLengthToNull(birthCity));
            
            bInfo.setCitySubentity(convertZeroLengthToNull(birthCitySubEntity));

            PersonPartyType.BirthInfo.CountryInfo cInfo = null;

            if (Objects.nonNull(countryCode) || Objects.nonNull(convertZeroLengthToNull(formerCountryName))) {
                
                cInfo = oFac.createPersonPartyTypeBirthInfoCountryInfo();

                if(Objects.nonNull(countryCode)) {
                    cInfo.setCountryCode(countryCode);
                } else {
                    cInfo.setFormerCountryName(convertZeroLengthToNull(formerCountryName));
                }
            }
            bInfo.setCountryInfo(cInfo);
        }

        return bInfo;
    }

    /**
     * Parses issuedBy with CountryCodeType.fromValue. An unknown or null code is logged and leaves
     * IssuedBy null, while the TIN value is still set, so the result can be a TIN without an
     * issuing country.
     */
    public TINType generateCrsTinType(String value, String issuedBy) {
        ObjectFactory oFac = new ObjectFactory();
        TINType retVal = oFac.createTINType();

        CountryCodeType issuedByT = null;

        try {
            issuedByT = CountryCodeType.fromValue(issuedBy);
        } catch (Exception e) {
            logger.error("Error converting issued by country code:{}",issuedBy);
        }

        retVal.setValue(convertZeroLengthToNull(value));
        retVal.setIssuedBy(issuedByT);

        return retVal;
    }

    /**
     * The TIN type goes through convertZeroLengthToNull, so an empty type text leaves the INType
     * attribute unset. The issuing country is taken as given.
     */
    public TINType generateCrsTinType(String value, CountryCodeType issuedBy, String tinType) {
        ObjectFactory oFac = new ObjectFactory();
        TINType retVal = oFac.createTINType();

        retVal.setValue(convertZeroLengthToNull(value));
        retVal.setINType(convertZeroLengthToNull(tinType));
        retVal.setIssuedBy(issuedBy);

        return retVal;
    }

    /**
     * Variant without a TIN type. The issuing country is taken as given, including null.
     */
    public TINType generateCrsTinType(String value, CountryCodeType issuedBy) {
        ObjectFactory oFac = new ObjectFactory();
        TINType retVal = oFac.createTINType();

        retVal.setValue(convertZeroLengthToNull(value));
        retVal.setIssuedBy(issuedBy);

        return retVal;
    }

    /**
     * Unlike createCorrectableReportOrganisationType, this creates no DocSpec, accepts a null
     * inList and passes the name through convertZeroLengthToNull. The address rule is the same.
     */
    public OrganisationPartyType generateOrganisationPartyType(Collection<? extends CountryCodeType> residenceCdList
            , String name
            , OECDNameTypeEnumType nameType
            , Collection<? extends OrganisationINType> inList
            , CountryCodeType addressCountryCd
            , AddressFixType fixAddress
            , String freeAddress
            , OECDLegalAddressTypeEnumType legalAddressType) {

        ObjectFactory objF = new ObjectFactory();
        OrganisationPartyType p = objF.createOrganisationPartyType();

        if (Objects.nonNull(residenceCdList)) {
            p.getResCountryCode().addAll(residenceCdList);
        }

        NameOrganisationType nameT = objF.createNameOrganisationType();
        nameT.setValue(convertZeroLengthToNull(name));
        nameT.setNameType(nameType);

        p.getName().add(nameT);

        if (Objects.nonNull(inList)) {
            p.getIN().addAll(inList);
        }

        boolean isFreeAddress = freeAddress != null && freeAddress.length() > 0;
        boolean isFixAddress = fixAddress != null;

        if (isFixAddress || isFreeAddress) {
            AddressType add1 = objF.createAddressType();
            add1.setLegalAddressType(legalAddressType);
            add1.getContent().add(objF.createAddressTypeCountryCode(addressCountryCd));
            if (isFixAddress) {
                add1.getContent().add(objF.createAddressTypeAddressFix(fixAddress));
            }
            if (isFreeAddress) {
                add1.getContent().add(objF.createAddressTypeAddressFree(freeAddress));
            }
            p.getAddress().add(add1);
        }
        return p;
    }

    /**
     * Rounds the amount to two decimals, half up, before storing it. Example: 10.005 becomes 10.01
     * and 10.004 becomes 10.00. A null amount stays null and still yields a PaymentAmnt that
     * carries only the currency.
     */
    public PaymentType generatePaymentType(CrsPaymentTypeEnumType paymentType, BigDecimal amount, CurrCodeType currencyCode) {
        ObjectFactory oFac = new ObjectFactory();
        PaymentType payment = oFac.createPaymentType();
        payment.setType(paymentType);

        MonAmntType amountValue = oFac.createMonAmntType();
        amountValue.setCurrCode(currencyCode);
        if(amount != null) {
            amount = amount.setScale(2,RoundingMode.HALF_UP);
        }
        amountValue.setValue(amount);
        payment.setPaymentAmnt(amountValue);

        return payment;
    }

    /**
     * Formats "Last, First" from the first name entry. Without a LastName object the result is
     * empty even if a first name exists, and without a FirstName object only the last name is
     * returned.
     */
    public String getCtrlPersonName(ControllingPersonType value) {
        String retVal = "";
        if (Objects.nonNull(value)
                && Objects.nonNull(value.getIndividual())
                && Objects.nonNull(value.getIndividual().getName())
                && !value.getIndividual().getName().isEmpty()
                && Objects.nonNull(value.getIndividual().getName().get(0))
                && Objects.nonNull(value.getIndividual().getName().get(0).getLastName())) {

            retVal = value.getIndividual().getName().get(0).getLastName().getValue();

            if (Objects.nonNull(value.getIndividual().getName().get(0).getFirstName())) {
                retVal += ", " + value.getIndividual().getName().get(0).getFirstName().getValue();
            }
        }
        return retVal;
    }

    /**
     * Scans every content element of every address, and each non-null CountryCode replaces the one
     * found before. The result is therefore the toString() of the last country code in the last
     * address that has one, or empty text.
     */
    public String getCtrlPersonCountryCode(ControllingPersonType value) {
        String retVal = "";
        if (Objects.nonNull(value)) {
            PersonPartyType indi = value.getIndividual();
            List<AddressType> addList = null;

            if (Objects.nonNull(indi)) {
                addList = indi.getAddress();
            }
             
            if (Objects.nonNull(addList) && addList.size() > 0) {
                
                Iterator<AddressType> iterator = addList.iterator();
                while (iterator.hasNext()) {
                    
                    AddressType addr = iterator.next();
                    List<JAXBElement<?>> elements = addr.getContent();

                    for (JAXBElement<?> jaxbElement : elements) {
                        if ("CountryCode".equals(jaxbElement.getName().getLocalPart())
                                && jaxbElement.getValue() != null) {
                            retVal = jaxbElement.getValue().toString();
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * One type is shown as "code: description", several types as their codes joined by ", "
     * without descriptions. Null entries are removed first, so a list holding only nulls gives
     * empty text.
     */
    public String getCtrlPersonType(ControllingPersonType value) {
        String retVal = "";
        if (Objects.isNull(value) || Objects.isNull(value.getCtrlgPersonType())) {
            return retVal;
        }
        List<CrsCtrlgPersonTypeEnumType> types = value.getCtrlgPersonType()
                .stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (types.size() == 1) {
            CrsCtrlgPersonTypeEnumType t = types.get(0);
            retVal = t.value() + ": " + t.description();
        } else if (types.size() > 1) {
            retVal = types.stream().map(CrsCtrlgPersonTypeEnumType::value)
                    .collect(Collectors.joining(", "));
        }
        return retVal;
    }

    /**
     * Uses only the first TIN's value. An empty list, a null first entry or a null value gives
     * empty text.
     */
    public String getCtrlPersonIN(ControllingPersonType value) {
        String retVal = "";
        if (Objects.nonNull(value)
                && Objects.nonNull(value.getIndividual())
                && !value.getIndividual().getTIN().isEmpty()
                && Objects.nonNull(value.getIndividual().getTIN().get(0))
                && Objects.nonNull(value.getIndividual().getTIN().get(0).getValue())) {
            retVal = value.getIndividual().getTIN().get(0).getValue();
        }
        return retVal;
    }

    /**
     * Any missing link, whether person, TIN list, first TIN or issuer, ends in the catch and gives
     * empty text. Otherwise the code is wrapped in parentheses, for example "(DE)".
     */
    public String getCtrlPersonINIssuedBy(ControllingPersonType value) {
        String retVal = "";
        try {
            retVal = "("+value.getIndividual().getTIN().get(0).getIssuedBy().value()+")";
        } catch (Exception e) {
            // no issuing country available
        }
        return retVal;
    }

    /**
     * Loads an XML file into the CRS 3.0 object model.
     *
     * @param xmlPayload file representing the specified CRS XML generated file (This parameter controls the output and it is required).
     * @param type The message type flag
     * @param errors collector for messages to display to the user
     * @return {@link CRSOECD}
     */
    @Override
    public CRSOECD importPayload(File xmlPayload, int type, ArrayList<String> errors) {
        // the conversion notes become user-facing messages
        List<String> notes = new ArrayList<>();
        // notes is passed to the version converters and copied into errors only when a payload was
        // loaded, so a failed import shows only the load errors. For CRS 3.0 files no converter
        // runs and notes stays empty. errors must be non-null whenever the load succeeds.
        CRSOECD loaded = loadCrsOecdFile(xmlPayload, errors, crsVersionOf(type), notes);
        if (Objects.nonNull(loaded)) {
            errors.addAll(notes);
        }
        return loaded;
    }

    /**
     * Falls back to "No account number" only when the report or its AccountNumber is missing. An
     * AccountNumber with a null value returns null.
     */
    public String getAcctHoldAccountNumber(CorrectableAccountReportType accountRec) {
        String retVal = "No account number";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountNumber())) {
            retVal = accountRec.getAccountNumber().getValue();
        }
        return retVal;
    }

    /**
     * A name is valid when the first name entry has both a non-empty last name and a non-empty
     * first name. Later name entries are not examined, and a null person gives false.
     */
    public boolean isNameValid(PersonPartyType indi) {
        boolean retVal = false;
        if (Objects.nonNull(indi)) {
            List<NamePersonType> names = indi.getName();
            if (Objects.nonNull(names)
                    && !names.isEmpty()
                    && Objects.nonNull(names.get(0))
                    && Objects.nonNull(names.get(0).getLastName())
                    && Objects.nonNull(names.get(0).getLastName().getValue())
                    && !names.get(0).getLastName().getValue().isEmpty()
                    && Objects.nonNull(names.get(0).getFirstName())
                    && Objects.nonNull(names.get(0).getFirstName().getValue())
                    && !names.get(0).getFirstName().getValue().isEmpty()) {

                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * For organisations a non-empty value in the first name entry is enough. The name type is not
     * checked.
     */
    public boolean isNameValid(OrganisationPartyType orga) {
        boolean retVal = false;
        if (Objects.nonNull(orga)) {
            List<NameOrganisationType> names = orga.getName();
            if (Objects.nonNull(names)
                    && !names.isEmpty()
                    && Objects.nonNull(names.get(0))
                    && Objects.nonNull(names.get(0).getValue())
                    && !names.get(0).getValue().isEmpty()) {

                retVal = true;
            }
        }
        return retVal;
    }
    
    /**
     * Requires every residence country to appear among the TIN issuers, while extra issuers are
     * allowed. Example: residences CH and DE with TINs from CH, DE and FR give true, but residence
     * DE with only a CH TIN gives false. A null person gives true.
     */
    public boolean isResidenceCountryCodeListMatchingTINIssuedByCountryList(PersonPartyType indi) {
        boolean retVal = false;

        if (Objects.isNull(indi)) {
            return true;
        }

        List<TINType> tinList = indi.getTIN();

        // A set, so an issuer shared by several TINs counts once. containsAll then only asks
        // whether each residence code is present.
        Set<CountryCodeType> tmpCCList = new HashSet<>();

        List<CountryCodeType> resCCList = indi.getResCountryCode();

        if (Objects.nonNull(tinList)) {
            
            for(TINType in : tinList) {

                if(Objects.nonNull(in) && Objects.nonNull(in.getIssuedBy())) {
                    tmpCCList.add(in.getIssuedBy());
                }
            }

            if(tmpCCList.isEmpty() && (Objects.isNull(resCCList) || resCCList.isEmpty())) {
                retVal = true; // both were empty so, we are fine
            } else if (Objects.isNull(resCCList)) { 
                retVal = false; // resCCList is null but tmpCCList not, so return false (not yet set)
            } else { // none is null or empty
                retVal = tmpCCList.containsAll(resCCList);
            }
        }

        return retVal;
    }

    /**
     * Same rule for organisations, using the issuers of their INs instead of TINs.
     */
    public boolean isResidenceCountryCodeListMatchingTINIssuedByCountryList(OrganisationPartyType orga) {

        boolean retVal = false;

        if (Objects.isNull(orga)) {
            return true;
        }

        List<OrganisationINType> inList = orga.getIN();
        Set<CountryCodeType> tmpCCList = new HashSet<>();
        List<CountryCodeType> resCCList = orga.getResCountryCode();

        if (Objects.nonNull(inList)) {
            
            for(OrganisationINType in : inList) {

                if(Objects.nonNull(in) && Objects.nonNull(in.getIssuedBy())) {
                    tmpCCList.add(in.getIssuedBy());
                }
            }

            if(tmpCCList.isEmpty() && (Objects.isNull(resCCList) || resCCList.isEmpty())) {
                retVal = true; // both were empty so, we are fine
            } else if (Objects.isNull(resCCList)) { 
                retVal = false; // resCCList is null but tmpCCList not, so return false (not yet set)
            } else { // none is null or empty
                retVal = tmpCCList.containsAll(resCCList);
            }
        }

        return retVal;
    }

    /**
     * A null or empty list counts as valid and null entries are skipped. The first entry with an
     * empty value or without an issuer makes the whole list invalid and stops the scan.
     */
    public boolean isINListValidAndComplete(List<OrganisationINType> inList) {
        
        boolean retVal = true;

        if (Objects.nonNull(inList)) {
            
            for (OrganisationINType tinType : inList) {

                if (Objects.nonNull(tinType)) {

                    if (isNullOrEmpty(tinType.getValue())) {
                        retVal = false;
                        break;
                    }

                    if (Objects.isNull(tinType.getIssuedBy())) {
                        retVal = false;
                        break;
                    }

                }
            }
        }
        return retVal;
    }

    /**
     * Same rule for person TINs: a value and an issuer are required on each non-null entry.
     */
    public boolean isTINListValidAndComplete(List<TINType> tinList) {
        
        boolean retVal = true;

        if (Objects.nonNull(tinList)) {
            
            for (TINType tinType : tinList) {

                if (Objects.nonNull(tinType)) {

                    if (isNullOrEmpty(tinType.getValue())) {
                        retVal = false;
                        break;
                    }
                    if (Objects.isNull(tinType.getIssuedBy())) {
                        retVal = false;
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * An individual takes precedence over an organisation. With neither set, or with no holder,
     * the text is "No name".
     */
    public String getAcctHoldName(CorrectableAccountReportType accountRec) {
        String retVal = "No name";

        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {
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

    /**
     * A missing LastName becomes "<null>" and a missing FirstName becomes "NFN". Example: a last
     * name without a FirstName object gives "<last name>, NFN".
     */
    public String getIndividualName(PersonPartyType indi) {
        
        String retVal = "No name";

        if (Objects.nonNull(indi)) {

            List<NamePersonType> names = indi.getName();

            if (Objects.nonNull(names) && !names.isEmpty() && Objects.nonNull(names.get(0))) {

                retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "<null>") + ", "
                        + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue() : "NFN");
            }
        }
        return retVal;
    }

    /**
     * Returns the value of the first name entry, which may itself be null. "No name" is returned
     * when there is no entry.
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

    /**
     * Returns only the first residence code. An empty list throws IndexOutOfBoundsException inside
     * the try, which is logged and leaves "NO_RESIDENCE_COUNTRY" as the result.
     */
    @Deprecated
    public String getAcctHolderResidencCd(CorrectableAccountReportType accountRec) {
        String retVal = "NO_RESIDENCE_COUNTRY";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                try {
                    retVal = indi.getResCountryCode().get(0).value();
                } catch (Exception e) {
                    logger.error("NO residence country code found for individual", e);
                }
            } else if (Objects.nonNull(orga)) {
                try {
                    retVal = orga.getResCountryCode().get(0).value();
                } catch (Exception e) {
                    logger.error("NO residence country code found for orga", e);
                }
            }
        }
        return retVal;
    }
    
    /**
     * Returns the list from getResCountryCode of the individual or, when there is none, of the
     * organisation. Without a report or holder a new empty list is returned.
     */
    public List<CountryCodeType> getAcctHolderResidencCdList(CorrectableAccountReportType accountRec) {
        List<CountryCodeType> retVal = new ArrayList<>();
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                try {
                    retVal = indi.getResCountryCode();
                } catch (Exception e) {
                    logger.error("NO residence country code found for individual", e);
                }
            } else if (Objects.nonNull(orga)) {
                try {
                    retVal = orga.getResCountryCode();
                } catch (Exception e) {
                    logger.error("NO residence country code found for orga", e);
                }
            }
        }
        return retVal;
    }

    /**
     * Returns the first TIN of an individual or the first IN of an organisation. The result is "No
     * TIN" when no entry exists, and null when the first entry has no value.
     */
    public String getAcctHoldTIN(CorrectableAccountReportType accountRec) {
        String retVal = "No TIN";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {

            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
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
     * Returns the issuer in parentheses, for example "(CH)", using the same individual-first order
     * as getAcctHoldTIN. The text is empty when no issuer is known.
     */
    public String getAcctHoldTINIssuedBy(CorrectableAccountReportType accountRec) {
        String retVal = "";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {

            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();

            if (Objects.nonNull(indi)) {
                List<TINType> tinList = indi.getTIN();
                if (Objects.nonNull(tinList) && !tinList.isEmpty() 
                        && Objects.nonNull(tinList.get(0)) && Objects.nonNull(tinList.get(0).getIssuedBy())) {
                    retVal = "(" + tinList.get(0).getIssuedBy().value() + ")";
                }
            } else if (Objects.nonNull(orga)) {
                List<OrganisationINType> inList = orga.getIN();
                if (Objects.nonNull(inList) && !inList.isEmpty() 
                        && Objects.nonNull(inList.get(0)) && Objects.nonNull(inList.get(0).getIssuedBy())) {
                    retVal = "(" + inList.get(0).getIssuedBy().value() + ")";
                }
            }
        }
        return retVal;
    }

    /**
     * "Not set" covers a missing report, a missing holder, and a holder with neither kind set.
     * When both kinds are set, "Individual" wins.
     */
    public String getAcctHoldAccountType(CorrectableAccountReportType accountRec) {
        String retVal = "Not set";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {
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

    /**
     * Formats the self-certification as "code: description", and gives empty text when any link is
     * missing.
     */
    public String getAcctHoldSelfCert(CorrectableAccountReportType accountRec) {
        if (Objects.nonNull(accountRec)
           && Objects.nonNull(accountRec.getAccountHolder())
           && Objects.nonNull(accountRec.getAccountHolder().getSelfCert())) {
            CrsSelfCertEnumType s = accountRec.getAccountHolder().getSelfCert();
            return s.value() + ": " + s.description();
        }
        return "";
    }
    /**
     * Joins the codes of all non-null equity interest types with ", ", without descriptions.
     */
    public String getAcctHoldEquityInterestType(CorrectableAccountReportType accountRec) {
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())
                && Objects.nonNull(accountRec.getAccountHolder().getEquityInterestType())) {
            return accountRec.getAccountHolder().getEquityInterestType()
                    .stream().filter(Objects::nonNull)
                    .map(EquityInterestTypeEnumType::value)
                    .collect(Collectors.joining(", "));
        }
        return "";
    }
    /**
     * Formats the account type as "code: description", or returns empty text when it is missing.
     */
    public String getAccountType(CorrectableAccountReportType accountRec) {
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountType())) {
            return accountRec.getAccountType().value()+": "+accountRec.getAccountType().description();
        }
        return "";
    }
    /**
     * Formats the due diligence procedure as "code: description", or returns empty text when it is
     * missing.
     */
    public String getDDProcedure(CorrectableAccountReportType accountRec) {
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getDDProcedure())) {
            return accountRec.getDDProcedure().value()+": "+accountRec.getDDProcedure().description();
        }
        return "";
    }
    /**
     * Integer.MIN_VALUE is read as "no number" and gives empty text. Any other value, including 0,
     * is printed.
     */
    public String getJointAccountNumber(CorrectableAccountReportType accountRec) {
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getJointAccount()) && Integer.MIN_VALUE != accountRec.getJointAccount().getNumber()) {
            return String.valueOf(accountRec.getJointAccount().getNumber());
        }
        return "";
    }
    /**
     * Formats the controlling person's self-certification as "code: description", or returns empty
     * text.
     */
    public String getCtrlPersonSelfCert(ControllingPersonType owner) {
        if(Objects.nonNull(owner) && Objects.nonNull(owner.getSelfCert())) {
            return owner.getSelfCert().value()+": "+owner.getSelfCert().description();
        } else {
            return "";
        }
    }

    /**
     * Joins the value and the currency code with a space, for example "1000.00 CHF", and
     * BigDecimal.toString keeps the stored scale. Any missing part, including the holder, gives
     * "Not set".
     */
    public String getAcctHoldBalance(CorrectableAccountReportType accountRec) {
        String retVal = "Not set";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())
                && Objects.nonNull(accountRec.getAccountBalance())
                && Objects.nonNull(accountRec.getAccountBalance().getValue())
                && Objects.nonNull(accountRec.getAccountBalance().getCurrCode())) {
            retVal = accountRec.getAccountBalance().getValue().toString() + " " + accountRec.getAccountBalance().getCurrCode().value();
        }
        return retVal;
    }

    /**
     * The holder is either an individual or an organisation. With a non-null individual, the
     * organisation, the holder type and the controlling persons are ignored. Otherwise the
     * organisation, possibly null, is set together with its holder type, and only in that case are
     * controlling persons added. The account number flags and docSpec are stored as given,
     * including null.
     */
    public CorrectableAccountReportType generateCorrectableAccountReportType(MonAmntType accountBalance
            , String accountNumber
            , DocSpecType docSpec
            , List<ControllingPersonType> controllingPersonList
            , List<PaymentType> paymentList
            , PersonPartyType individual
            , OrganisationPartyType organisation
            , CrsAcctHolderTypeEnumType accountHolderType
            , AcctNumberTypeEnumType accountNumberType
            , Boolean isClosed
            , Boolean isDormant
            , Boolean isUndocumented
            , CrsAccountTypeEnumType crsAccountType
            , OpeningDateEnumType ddpProcedureType
            , CrsSelfCertEnumType selfCertType
            , EquityInterestTypeEnumType equityInterestTyp
            , CorrectableAccountReportType.JointAccount jointAccount) {

        ObjectFactory oFac = new ObjectFactory();
        CorrectableAccountReportType retVal = oFac.createCorrectableAccountReportType();

        retVal.setAccountType(crsAccountType);
        retVal.setDDProcedure(ddpProcedureType);
        retVal.setJointAccount(jointAccount);
        
        AccountHolderType accountHolder = oFac.createAccountHolderType();
        accountHolder.setSelfCert(selfCertType);
        // Only one equity interest type can be passed here, although the model keeps a list.
        if(equityInterestTyp != null) {
            accountHolder.getEquityInterestType().add(equityInterestTyp);
        }

        if (Objects.nonNull(individual)) {
            accountHolder.setIndividual(individual);

        } else {
            accountHolder.setOrganisation(organisation);
            accountHolder.setAcctHolderType(accountHolderType);

            if (Objects.nonNull(controllingPersonList) && !controllingPersonList.isEmpty()) {
                retVal.getControllingPerson().addAll(controllingPersonList);
            }
        }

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

        if (Objects.nonNull(paymentList)) {
            retVal.getPayment().addAll(paymentList);
        }

        return retVal;
    }
    
    /**
     * CodeLists.parse reads the codes from the text and passes unknown codes to the callback,
     * which logs them. The LinkedHashSet removes duplicates and keeps first-seen order, so a text
     * naming CH, DE and CH again yields CH and DE.
     */
    public Collection<? extends CountryCodeType> getCountryCodeList(String field) {
        // unknown codes are logged and skipped
        return new LinkedHashSet<>(CodeLists.parse(CountryCodeType.class, field, false,
                code -> logger.error("Country code {} is not valid, entry ignored", code)));
    }

    /**
     * Returns the first name entry's value, or "No name" when there is none.
     */
    public String getReportingFiName(CorrectableOrganisationPartyType value) {
        String retVal = "No name";
        if (Objects.nonNull(value)
                && Objects.nonNull(value.getName())) {
            List<NameOrganisationType> names = value.getName();
            if (Objects.nonNull(names)
                    && !names.isEmpty()
                    && Objects.nonNull(names.get(0))) {

                retVal = names.get(0).getValue();
            }
        }
        return retVal;
    }

    /**
     * Returns the first IN's value, or "No IN" when there is none.
     */
    public String getReportingFiTIN(CorrectableOrganisationPartyType value) {
        String retVal = "No IN";
        if (Objects.nonNull(value)
                && Objects.nonNull(value.getIN())) {
            List<OrganisationINType> inList = value.getIN();
            if (Objects.nonNull(inList)
                    && !inList.isEmpty()
                    && Objects.nonNull(inList.get(0))) {

                retVal = inList.get(0).getValue();
            }
        }
        return retVal;
    }

    /**
     * Returns the issuer code of the first IN without parentheses. Any missing link ends in the
     * catch and gives empty text.
     */
    public String getReportingFiTINIssuedBy(CorrectableOrganisationPartyType value) {
        String retVal = "";
        try {
            retVal = value.getIN().get(0).getIssuedBy().value();
        } catch (Exception e){
            // ok
        }
        return retVal;
    }

    /**
     * Reads the ReportingFI doc type of the first body. If that type is OECD0, the doc type of the
     * first account report of the first group is used instead. Example: an OECD0 header with a
     * first report of OECD2 gives OECD2, while an OECD1 header gives OECD1 without looking at
     * reports. Any missing link, such as no group under an OECD0 header, is logged and gives null.
     */
    public OECDDocTypeIndicEnumType getDocumentType(List<CrsBodyType> crsBody) {
        OECDDocTypeIndicEnumType retVal = null;
        try {
            retVal = crsBody.get(0).getReportingFI().getDocSpec().getDocTypeIndic();
            if (OECDDocTypeIndicEnumType.OECD_0.equals(retVal)) { 
                // ok, headers are all OECD0, try then the groups if there are any
                retVal = crsBody.get(0).getReportingGroup().get(0).getAccountReport().get(0).getDocSpec().getDocTypeIndic();
            }
        } catch (Exception e) {
            logger.error("Cannot read document type", e);
            retVal = null;
        }
        return retVal;
    }

    /**
     * Makes a deep copy through Java serialization using commons-lang SerializationUtils, so the
     * report and everything it references must be Serializable. Changing the copy leaves the
     * original untouched, and null gives null.
     */
    public CorrectableAccountReportType cloneCorrectableAccountReportType(CorrectableAccountReportType item) {
        CorrectableAccountReportType retVal = null;
        if(Objects.nonNull(item)) {

            retVal = SerializationUtils.clone(item);
        }
        return retVal;
    }

    /**
     * A null party gives false. Otherwise the party's address list is judged by isAddressValid.
     */
    public boolean isAddressValid(CorrectableOrganisationPartyType repFi) {
        boolean retVal = false;

        if(Objects.nonNull(repFi)) {
            retVal = isAddressValid(repFi.getAddress());
        }

        return retVal;
    }

    /**
     * An address list is valid when it holds a non-empty AddressFree or an AddressFix with a
     * non-empty city, and the country code plays no part. Later elements replace earlier ones, so
     * only the last AddressFree and the last AddressFix seen across all addresses are judged.
     */
    public boolean isAddressValid(List<AddressType> addList) {
        boolean retVal = false;
        if (Objects.nonNull(addList)) {
            String addressFree = null;
            AddressFixType fix = null;
            if (addList != null && addList.size() > 0) {

                Iterator<AddressType> iterator = addList.iterator();
                while (iterator.hasNext()) {

                    AddressType addr = iterator.next();

                    if (Objects.nonNull(addr)) {
                        List<JAXBElement<?>> elements = addr.getContent();
                        for (JAXBElement<?> jaxbElement : elements) {

                            if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                                // the country code does not decide validity
                            } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                                // The free address is read through toString of the element's
                                // value, which createAddressTypeAddressFree fills with a String.
                                addressFree = jaxbElement.getValue().toString();
                            } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                                fix = (AddressFixType) jaxbElement.getValue();
                            }
                        }
                    }
                }
            }

            if (Objects.nonNull(addressFree) && !addressFree.isEmpty()) {
                retVal = true;
            }

            if (Objects.nonNull(fix) && Objects.nonNull(fix.getCity()) && !fix.getCity().isEmpty()) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Copies the DocSpec, addresses, INs, names and residence codes of the new party into the old
     * one in place, so holders of oldObject see the new data. The DocSpec object and the list
     * elements are shared, not copied, and other fields stay as they were. Passing the same object
     * twice empties its lists, since each list is cleared before being refilled from itself.
     */
    public void overWriteCorrectableOrganisationPartyType(CorrectableOrganisationPartyType oldObject
            , CorrectableOrganisationPartyType newItemValue) {

        if (Objects.nonNull(oldObject) && Objects.nonNull(newItemValue)) {

            oldObject.setDocSpec(newItemValue.getDocSpec());

            oldObject.getAddress().clear();
            oldObject.getAddress().addAll(newItemValue.getAddress());

            oldObject.getIN().clear();
            oldObject.getIN().addAll(newItemValue.getIN());

            oldObject.getName().clear();
            oldObject.getName().addAll(newItemValue.getName());

            oldObject.getResCountryCode().clear();
            oldObject.getResCountryCode().addAll(newItemValue.getResCountryCode());
        }

    }

    /**
     * Two nulls are equal, and one null is not. Names and INs are compared position by position,
     * residence codes by size plus containment, and DocSpecs field by field.
     */
    public boolean equalReportingFIs(CorrectableOrganisationPartyType reportingFI, CorrectableOrganisationPartyType existingRepFI) {

        if (Objects.isNull(reportingFI) && Objects.isNull(existingRepFI)) {
            return true;
        }
        if ((Objects.nonNull(reportingFI) && Objects.isNull(existingRepFI))
                ||
                (Objects.nonNull(existingRepFI) && Objects.isNull(reportingFI))) {
            return false;
        }

        // 1. check names
        List<NameOrganisationType> eName = existingRepFI.getName();
        List<NameOrganisationType> rName = reportingFI.getName();
        // Names must agree in count and order, so the name lists [A, B] and [B, A] are not equal.
        if (oneIsNull(eName, rName)) {
            return false;
        }
        if (noneIsNull(eName, rName)) {
            if (eName.size() != rName.size()) {
                return false;
            }
            for (int i = 0; i < eName.size(); i++) {
                if (notEqual(eName.get(i), rName.get(i))) {
                    return false;
                }
            }
        }

        // 2. INs
        List<OrganisationINType> eIN = existingRepFI.getIN();
        List<OrganisationINType> rIN = reportingFI.getIN();
        
        if (oneIsNull(eIN, rIN)) {
            return false;
        }
        if (noneIsNull(eIN, rIN)) {
            if (eIN.size() != rIN.size()) {
                return false;
            }
            
            for (int i = 0; i < eIN.size(); i++) {
                if (notEqual(eIN.get(i), rIN.get(i))) {
                    return false;
                }
            }
        }

        // 3. Residence CodeTypes
        List<CountryCodeType> eCCds = existingRepFI.getResCountryCode();
        List<CountryCodeType> rCCds = reportingFI.getResCountryCode();

        if (oneIsNull(eCCds, rCCds)) {
            return false;
        }
        
        if (noneIsNull(eCCds, rCCds)) {
            
            if (eCCds.size() != rCCds.size()) {
                return false;
            }
            // Order does not matter for residence codes: [CH, DE] and [DE, CH] pass this step.
            if (!eCCds.containsAll(rCCds)) {
                return false;
            }
        }
        // 4. Doc Specs
        DocSpecType eDoc = existingRepFI.getDocSpec();
        DocSpecType rDoc = reportingFI.getDocSpec();

        if (oneIsNull(eDoc, rDoc)) {
            return false;
        }
        if (noneIsNull(eDoc, rDoc) && notEqual(eDoc, rDoc)) {
            return false;
        }

        // addresses are not compared
        return true;
    }

    /**
     * Compares DocRefId, CorrMessageRefId and CorrDocRefId ignoring case, and DocTypeIndic
     * exactly. A value on one side only counts as a difference, while both null counts as equal.
     * Example: DocRefId "ABC1" against "abc1", with the same type and no correction ids, gives
     * false. Both DocSpecs must be non-null.
     */
    public boolean notEqual(DocSpecType eDoc, DocSpecType rDoc) {
        
        if (oneIsNull(eDoc.getDocRefId(), rDoc.getDocRefId())) {
            return true;
        }
        
        if (noneIsNull(eDoc.getDocRefId(), rDoc.getDocRefId())) {
            if (!eDoc.getDocRefId().equalsIgnoreCase(rDoc.getDocRefId())) {
                return true;
            }
        }
        
        if (oneIsNull(eDoc.getCorrMessageRefId(), rDoc.getCorrMessageRefId())) {
            return true;
        }
        
        if (noneIsNull(eDoc.getCorrMessageRefId(), rDoc.getCorrMessageRefId())) {
            if (!eDoc.getCorrMessageRefId().equalsIgnoreCase(rDoc.getCorrMessageRefId())) {
                return true;
            }
        }
        
        if (oneIsNull(eDoc.getCorrDocRefId(), rDoc.getCorrDocRefId())) {
            return true;
        }
        
        if (noneIsNull(eDoc.getCorrDocRefId(), rDoc.getCorrDocRefId())) {
            if (!eDoc.getCorrDocRefId().equalsIgnoreCase(rDoc.getCorrDocRefId())) {
                return true;
            }
        }
        
        if (oneIsNull(eDoc.getDocTypeIndic(), rDoc.getDocTypeIndic())) {
            return true;
        }
        
        if (noneIsNull(eDoc.getDocTypeIndic(), rDoc.getDocTypeIndic())) {
            if (!eDoc.getDocTypeIndic().equals(rDoc.getDocTypeIndic())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each field is compared only when the first argument sets it. The second argument must then
     * match, ignoring case for the text and exactly for the name type.
     */
    public boolean notEqual(NameOrganisationType nameOrganisationType, NameOrganisationType nameOrganisationType2) {
        
        if (oneIsNull(nameOrganisationType, nameOrganisationType2)) {
            return true;
        }

        if (noneIsNull(nameOrganisationType, nameOrganisationType2)) {

            String n1 = nameOrganisationType.getValue();
            String n2 = nameOrganisationType2.getValue();

            if (Objects.nonNull(n1)) {
                if (!n1.equalsIgnoreCase(n2)) {
                    return true;
                }
            }
            OECDNameTypeEnumType nT1 = nameOrganisationType.getNameType();
            OECDNameTypeEnumType nT2 = nameOrganisationType2.getNameType();

            if (Objects.nonNull(nT1)) {
                if (!nT1.equals(nT2)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Compares value and INType ignoring case and the issuer exactly, each only when the first
     * argument sets it.
     */
    public boolean notEqual(OrganisationINType organisationINType, OrganisationINType organisationINType2) {
        if (oneIsNull(organisationINType, organisationINType2)) {
            return true;
        }

        if (noneIsNull(organisationINType, organisationINType2)) {

            String in1 = organisationINType.getValue();
            String in2 = organisationINType2.getValue();

            if (Objects.nonNull(in1)) {
                if (!in1.equalsIgnoreCase(in2)) {
                    return true;
                }
            }
            CountryCodeType is1 = organisationINType.getIssuedBy();
            CountryCodeType is2 = organisationINType2.getIssuedBy();

            if (Objects.nonNull(is1)) {
                if (!is1.equals(is2)) {
                    return true;
                }
            }
            String iT1 = organisationINType.getINType();
            String iT2 = organisationINType2.getINType();

            if (Objects.nonNull(iT1)) {
                if (!iT1.equalsIgnoreCase(iT2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks only that the list is non-empty. The entries themselves are judged by
     * isTINListValidAndComplete.
     */
    public boolean isTINListValid(List<TINType> tin) {
        return Objects.nonNull(tin) && !tin.isEmpty();
    }

    /**
     * Checks only that the list is non-empty. The entries themselves are judged by
     * isINListValidAndComplete.
     */
    public boolean isINListValid(List<OrganisationINType> in) {
        return Objects.nonNull(in) && !in.isEmpty();
    }

    /**
     * Makes a deep serialization copy, like cloneCorrectableAccountReportType, so later edits to
     * the copy do not reach the stored reporting FI.
     */
    public CorrectableOrganisationPartyType cloneReportingFI(CorrectableOrganisationPartyType reportingFI) {
        CorrectableOrganisationPartyType retVal = null;
        if (Objects.nonNull(reportingFI)) {
            retVal = SerializationUtils.clone(reportingFI);
        }
        return retVal;
    }

    /**
     * Joins the XML codes of the residence countries with ", ", for example "CH, DE". A null party
     * ends in the catch and gives empty text.
     */
    public String extractResidenceCountryCodes(CorrectableOrganisationPartyType reportingFI) {
        String retVal = null;
        try {
            retVal = reportingFI.getResCountryCode().stream().filter(a -> Objects.nonNull(a)).map(a->a.value()).collect(Collectors.joining(", "));
        } catch (Exception e) {
            //ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Returns the DocRefId, or empty text when the party or its DocSpec is missing.
     */
    public String extractDocRefId(CorrectableOrganisationPartyType reportingFI) {
        String retVal = null;
        try {
            retVal = reportingFI.getDocSpec().getDocRefId();
        } catch (Exception e) {
            //ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Street text comes from PartyAccess.reportingStreet, individual first, and a null result
     * becomes empty text.
     */
    public String getAcctHoldReportStreet(CorrectableAccountReportType accountRec) {
        String retVal = null;
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = PartyAccess.reportingStreet(indi);
            } else if (Objects.nonNull(orga)) {
                retVal = PartyAccess.reportingStreet(orga);
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Without a holder the list stays null and list.stream() throws, which the catch turns into
     * empty text. Otherwise the residence codes are joined with ", ".
     */
    public String getAcctHoldResidenceCode(CorrectableAccountReportType accountRec) {

        String retVal = null;

        try {
            List<CountryCodeType> list = null;

            if (Objects.nonNull(accountRec)
                    && Objects.nonNull(accountRec.getAccountHolder())) {

                PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
                OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
                if (Objects.nonNull(indi)) {
                    list = indi.getResCountryCode();
                } else if (Objects.nonNull(orga)) {
                    list = orga.getResCountryCode();
                }
            }

            retVal = list.stream().filter(a -> Objects.nonNull(a)).map(a -> a.value()).collect(Collectors.joining(", "));

        } catch (Exception e) {
            // ok
        }

        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * The city comes from PartyAccess.city, individual first, and a null result becomes empty
     * text.
     */
    public String getAcctHoldCity(CorrectableAccountReportType accountRec) {
        String retVal = null;
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {

            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = PartyAccess.city(indi);
            } else if (Objects.nonNull(orga)) {
                retVal = PartyAccess.city(orga);
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * The district comes from PartyAccess.reportingDistrict, individual first, and a null result
     * becomes empty text.
     */
    public String getAcctHoldDistrict(CorrectableAccountReportType accountRec) {
        String retVal = null;
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = PartyAccess.reportingDistrict(indi);
            } else if (Objects.nonNull(orga)) {
                retVal = PartyAccess.reportingDistrict(orga);
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * The post code comes from PartyAccess.postCode, individual first, and a null result becomes
     * empty text.
     */
    public String getAcctHoldPostalCode(CorrectableAccountReportType accountRec) {
        String retVal = null;
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = PartyAccess.postCode(indi);
            } else if (Objects.nonNull(orga)) {
                retVal = PartyAccess.postCode(orga);
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * The address country comes from PartyAccess.addressCountry, individual first, and a null
     * result becomes empty text.
     */
    public String getAcctHoldAddressCountry(CorrectableAccountReportType accountRec) {

        String retVal = null;
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = PartyAccess.addressCountry(indi);
            } else if (Objects.nonNull(orga)) {
                retVal = PartyAccess.addressCountry(orga);
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * True only when the holder has an Individual set, and false for a missing report or holder.
     */
    public boolean isAcctHolderIndividual(CorrectableAccountReportType accountRec) {
        
        boolean retVal = false;
        
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {
            retVal = Objects.nonNull(accountRec.getAccountHolder().getIndividual());
        }
        return retVal;
    }

    /**
     * Gives the birth date in XML lexical form from toXMLFormat, or empty text when the holder is
     * an organisation or any part is missing.
     */
    public String extractBirthInfo(CorrectableAccountReportType accountRec) {
        String retVal = null;
        try {
            if (Objects.nonNull(accountRec)
                    && Objects.nonNull(accountRec.getAccountHolder())) {

                PersonPartyType indi = accountRec.getAccountHolder().getIndividual();

                if (Objects.nonNull(indi)
                        && Objects.nonNull(indi.getBirthInfo())
                        && Objects.nonNull(indi.getBirthInfo().getBirthDate())) {
                    retVal = indi.getBirthInfo().getBirthDate().toXMLFormat();
                }
            }
        } catch (Exception e) {
            // ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Gives "Individual" for persons and the holder type's description for organisations. The
     * result is "No Type set" when neither applies and empty text without a holder.
     */
    public String getAcctHoldOrgaType(CorrectableAccountReportType accountRec) {

        String retVal = "";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {

            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                retVal = "Individual";
            } else if (Objects.nonNull(orga)
                    && Objects.nonNull(accountRec.getAccountHolder().getAcctHolderType())) {
                retVal = accountRec.getAccountHolder().getAcctHolderType().description();
            } else {
                retVal = "No Type set";
            }
        }
        return retVal;
    }

    /**
     * Returns the account report's DocRefId, or empty text when the report or its DocSpec is
     * missing.
     */
    public String extractDocRefId(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            retVal = accountReport.getDocSpec().getDocRefId();
        } catch (Exception e) {
            // ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Returns the name type of the first name entry, or null for a null party or an empty or null
     * first entry.
     */
    public OECDNameTypeEnumType getOrganisationNameType(OrganisationPartyType orga) {
        if (Objects.nonNull(orga) 
                && !orga.getName().isEmpty()
                && Objects.nonNull(orga.getName().get(0))) {
            return orga.getName().get(0).getNameType();
        } else {
            return null;
        }
    }

    /**
     * The call compiles only because CorrectableOrganisationPartyType is a subtype of
     * OrganisationPartyType in the model.
     */
    public OECDNameTypeEnumType getReportingFiNameType(CorrectableOrganisationPartyType reportingFI) {
        return getOrganisationNameType(reportingFI);
    }

    /**
     * Returns the CorrDocRefId, or empty text when the party, its DocSpec or the id is missing.
     */
    public String extractCorrectedDocRefId(CorrectableOrganisationPartyType reportingFI) {
        String retVal = (Objects.nonNull(reportingFI) && Objects.nonNull(reportingFI.getDocSpec()))
                ? reportingFI.getDocSpec().getCorrDocRefId() : null;
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Returns the account report's CorrDocRefId, or empty text when any part is missing.
     */
    public String extractCorrectedDocRefId(CorrectableAccountReportType accountReport) {
        String retVal = (Objects.nonNull(accountReport) && Objects.nonNull(accountReport.getDocSpec()))
                ? accountReport.getDocSpec().getCorrDocRefId() : null;
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Scans every content element of every non-null address and keeps the last value whose local
     * name matches, so with several addresses the last matching one wins. No match gives null.
     */
    private Object extractAddressElement(List<AddressType> addList, String localName) {
        Object retVal = null;
        if (Objects.nonNull(addList)) {
            for (AddressType addr : addList) {
                if (Objects.isNull(addr)) {
                    continue;
                }
                for (JAXBElement<?> element : addr.getContent()) {
                    if (localName.equals(element.getName().getLocalPart())) {
                        retVal = element.getValue();
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * The cast relies on the AddressFix element holding an AddressFixType, which is what
     * createAddressTypeAddressFix puts there.
     */
    public AddressFixType extractAddressFixType(List<AddressType> addList) {
        return (AddressFixType) extractAddressElement(addList, "AddressFix");
    }

    /**
     * Returns the toString of the AddressFree value, or null when there is none.
     */
    public String extractAddressFree(List<AddressType> addList) {
        Object free = extractAddressElement(addList, "AddressFree");
        return Objects.isNull(free) ? null : free.toString();
    }

    /**
     * The cast relies on the CountryCode element holding a CountryCodeType, which
     * createAddressTypeCountryCode puts there.
     */
    public CountryCodeType extractAddressCountryCode(List<AddressType> addList) {
        return (CountryCodeType) extractAddressElement(addList, "CountryCode");
    }

    /**
     * Returns the account number text, or empty text when the report or its AccountNumber is
     * missing.
     */
    public String extractAccountNumber(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            retVal = accountReport.getAccountNumber().getValue();
        } catch (Exception e) {
            // ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Gives "YES" or "NO" for the closed flag. Any failure reading it, including a missing
     * AccountNumber, ends in the catch and gives empty text.
     */
    public String extractAccountClosed(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            retVal = accountReport.getAccountNumber().isClosedAccount() ? "YES" : "NO";
        } catch (Exception e) {
            // ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Gives "YES" or "NO" for the dormant flag, or empty text when it cannot be read.
     */
    public String extractAccountDormant(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            retVal = accountReport.getAccountNumber().isDormantAccount() ? "YES" : "NO";
        } catch (Exception e) {
            // ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Gives "YES" or "NO" for the undocumented flag, or empty text when it cannot be read.
     */
    public String extractAccountUndocumented(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            retVal = accountReport.getAccountNumber().isUndocumentedAccount() ? "YES" : "NO";
        } catch (Exception e) {
            // ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Gives the description of the account number type, not its code, or empty text when it is
     * missing.
     */
    public String extractAccountNumberType(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            retVal = accountReport.getAccountNumber().getAcctNumberType().description();
        } catch (Exception e) {
            // ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * The balance value is formatted by decimalFormat from BaseUtils, and any missing part gives
     * empty text.
     */
    public String extractAccountBalance(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            retVal = decimalFormat(accountReport.getAccountBalance().getValue());
        } catch (Exception e) {
            // ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Returns the XML code of the balance currency, or empty text.
     */
    public String extractAccountBalanceCurrCode(CorrectableAccountReportType accountReport) {
        String retVal = null;
        try {
            retVal = accountReport.getAccountBalance().getCurrCode().value();
        } catch (Exception e) {
            // ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Adds up the payments of one type per currency and prints each sum with currencyFormat,
     * separated by spaces. Payments without an amount, value or currency are skipped. Example: 100
     * USD, 50.5 USD and 20 EUR of the requested type give one USD sum of 150.5 and one EUR sum of
     * 20. HashMap fixes no currency order, and a null report or type ends in the catch and gives
     * empty text.
     */
    public String extractAccountPayment(CorrectableAccountReportType accountReport, CrsPaymentTypeEnumType type) {
        String retVal = "";
        try {
            // sum the payments of the given type per currency
            HashMap<CurrCodeType, BigDecimal> valueMap = new HashMap<>();

            // type is the receiver of equals, so a payment without a type simply does not match.
            accountReport.getPayment().stream().filter(p -> Objects.nonNull(p) && type.equals(p.getType())).forEach(p -> {

                MonAmntType amnt = p.getPaymentAmnt();
                if (Objects.nonNull(amnt)
                        && Objects.nonNull(amnt.getValue())
                        && Objects.nonNull(amnt.getCurrCode())) {

                    BigDecimal sum = valueMap.get(amnt.getCurrCode());

                    if (Objects.isNull(sum)) {
                        sum = new BigDecimal(0);
                    }

                    sum = sum.add(amnt.getValue());
                    valueMap.put(amnt.getCurrCode(), sum);
                }
            });

            Set<Map.Entry<CurrCodeType, BigDecimal>> set = valueMap.entrySet();

            for (Map.Entry<CurrCodeType, BigDecimal> entry : set) {
                // Every entry gets a trailing space, and the trim below removes the one after the
                // last entry.
                retVal += currencyFormat(entry.getValue(), entry.getKey()) + " ";
            }

            retVal = retVal.trim();

        } catch (Exception e) {
            // ok
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Street of a controlling person through PartyAccess.reportingStreet. Without a person, or
     * when the result is null, the text is empty.
     */
    public String getCtrlPersonReportingStreet(ControllingPersonType owner) {
        String retVal = null;
        if (Objects.nonNull(owner)) {
            PersonPartyType indi = owner.getIndividual();
            if (Objects.nonNull(indi)) {
                retVal = PartyAccess.reportingStreet(indi);
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Without an individual the list stays null and the stream call throws, which the catch turns
     * into empty text. Otherwise the codes are joined with ", ".
     */
    public String getCtrlPersonResidenceCountry(ControllingPersonType owner) {

        String retVal = null;

        try {

            List<CountryCodeType> list = null;
            if (Objects.nonNull(owner)) {

                PersonPartyType indi = owner.getIndividual();

                if (Objects.nonNull(indi)) {
                    list = indi.getResCountryCode();
                }
            }

            retVal = list.stream().filter(a -> Objects.nonNull(a)).map(a -> a.value()).collect(Collectors.joining(", "));

        } catch (Exception e) {
            // ok
        }

        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * City of a controlling person through PartyAccess.city, with empty text as the fallback.
     */
    public String getCtrlPersonCity(ControllingPersonType owner) {

        String retVal = null;
        if (Objects.nonNull(owner)) {

            PersonPartyType indi = owner.getIndividual();

            if (Objects.nonNull(indi)) {

                retVal = PartyAccess.city(indi);
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * District of a controlling person through PartyAccess.reportingDistrict, with empty text as
     * the fallback.
     */
    public String getCtrlPersonDistrict(ControllingPersonType owner) {

        String retVal = null;
        if (Objects.nonNull(owner)) {

            PersonPartyType indi = owner.getIndividual();

            if (Objects.nonNull(indi)) {

                retVal = PartyAccess.reportingDistrict(indi);
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Address country of a controlling person through PartyAccess.addressCountry, with empty text
     * as the fallback.
     */
    public String getCtrlPersonAddressCountry(ControllingPersonType owner) {

        String retVal = null;
        if (Objects.nonNull(owner)) {

            PersonPartyType indi = owner.getIndividual();

            if (Objects.nonNull(indi)) {

                retVal = PartyAccess.addressCountry(indi);
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Post code of a controlling person through PartyAccess.postCode, with empty text as the
     * fallback.
     */
    public String getCtrlPersonPostCode(ControllingPersonType owner) {

        String retVal = null;
        if (Objects.nonNull(owner)) {

            PersonPartyType indi = owner.getIndividual();

            if (Objects.nonNull(indi)) {
                retVal = PartyAccess.postCode(indi);
            }
        }
        return Objects.isNull(retVal) ? "" : retVal;
    }

    /**
     * Returns true for any argument, including null, and does not read the argument.
     */
    public boolean isOwnerIndividual(ControllingPersonType owner) {
        return true;
    }

    /**
     * Gives a controlling person's birth date in XML lexical form, or empty text when any part is
     * missing.
     */
    public String extractBirthInfo(ControllingPersonType owner) {
        
        String retVal = null;
        
        try {

            if (Objects.nonNull(owner)) {
                
                PersonPartyType indi = owner.getIndividual();

                if (Objects.nonNull(indi)
                        && Objects.nonNull(indi.getBirthInfo())
                        && Objects.nonNull(indi.getBirthInfo().getBirthDate())) {
                    
                    retVal = indi.getBirthInfo().getBirthDate().toXMLFormat();
                }
            }
        } catch (Exception e) {
            // ok
        }
        
        return Objects.isNull(retVal) ? "" : retVal;
    }
    
    /**
     * Gives "Last_First" from the first name entry, with "NO_NAME" and "NFN" as fallbacks, and
     * empty text when there is no name entry.
     */
    public String getCtrPersNameForFileName(ControllingPersonType value) {
        String retVal = "";
        if (Objects.nonNull(value)) {
            PersonPartyType indi = value.getIndividual();
            if (Objects.nonNull(indi)) {
                List<NamePersonType> names = indi.getName();
                if (Objects.nonNull(names)
                        && !names.isEmpty()
                        && Objects.nonNull(names.get(0))) {

                    retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "NO_NAME") + "_"
                            + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue() : "NFN");
                }
            }
        }
        return retVal;
    }

    /**
     * Uses the same "Last_First" form for persons and the plain first name value for
     * organisations. "No name" is returned when neither can be read.
     */
    public String getAcctHoldNameForFileName(CorrectableAccountReportType accountRec) {
        String retVal = "No name";
        if (Objects.nonNull(accountRec)
                && Objects.nonNull(accountRec.getAccountHolder())) {

            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            if (Objects.nonNull(indi)) {
                List<NamePersonType> names = indi.getName();
                if (Objects.nonNull(names)
                        && !names.isEmpty()
                        && Objects.nonNull(names.get(0))) {

                    retVal = (Objects.nonNull(names.get(0).getLastName()) ? names.get(0).getLastName().getValue() : "NO_NAME") + "_"
                            + (Objects.nonNull(names.get(0).getFirstName()) ? names.get(0).getFirstName().getValue() : "NFN");
                }
            } else if (Objects.nonNull(orga)) {
                List<NameOrganisationType> names = orga.getName();
                if (Objects.nonNull(names)
                        && !names.isEmpty()
                        && Objects.nonNull(names.get(0))) {
                    retVal = names.get(0).getValue();
                }
            }
        }
        return retVal;
    }
    
    /**
     * Returns the toString of the receiving country, or "NO_RECEIVING COUNTRY" when the payload,
     * its header or the country is missing.
     */
    public String getReceivingCountryAsString(CRSOECD payload) {
        
        if (Objects.nonNull(payload)) {
            MessageSpecType msgSpec = payload.getMessageSpec();
            if (Objects.nonNull(msgSpec)) {
                return Objects.nonNull(msgSpec.getReceivingCountry()) ? msgSpec.getReceivingCountry().toString() : "NO_RECEIVING COUNTRY";
            }
        }
        return "NO_RECEIVING COUNTRY";
    }
}
