package ch.section11.tr.crs3.lux;

import ch.section11.tr.crs2.CRS1toCRS2Converter;
import ch.section11.tr.crs2.lux.LuxUtilsCRS2;
import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.validators.LuxCRSValidator;
import ch.section11.tr.nationalformat.NationalFormatXml;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.FatcaXmlCharacterHandler;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbEscaping;
import ch.section11.tr.xml.SecureXml;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Utility class handling the Luxembourg AEOI XML file as defined in the ACD schema CRS_LUX V3.0
 * (AEOI_CRS_V3.0.xsd).
 * <p>
 * The OECD CRS 3.0 data of the reporting FI is attached to the
 * {@code AEOICRS/ReportContent/CRSOECD} element of {@code AEOI_LUX}. One input {@code CrsBody}
 * element (one reporting FI) is split into one {@code CrsBody} element per destination
 * jurisdiction, based on the account holder's tax residence countries and/or the tax residence
 * countries of the controlling persons of a passive NFE.
 * <p>
 * Splitting rules (one report = one account):
 * <ul>
 *   <li>undocumented account: "LU" only;</li>
 *   <li>individual account holder: the tax residence countries of the individual;</li>
 *   <li>organisation account holder with passive NFE holder type (CRS101 or CRS103): one report
 *       per controlling person's tax residence country holding only those controlling persons,
 *       and one report without controlling persons per tax residence country of the
 *       organisation itself;</li>
 *   <li>organisation account holder without a passive NFE holder type: the organisation's tax
 *       residence countries (controlling persons are not allowed here - ACD error 60006).</li>
 * </ul>
 * Zero report (CRS message type CRS703): a selected file without any account report is only
 * accepted with message type CRS703 and results in one empty {@code CrsBody} element for "LU".
 */
public class LuxUtilsCRS3 {
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(LuxUtilsCRS3.class);

    /**
     * attribute schemaLocation to be used for Luxembourg AEOI file CRS V3.0
     */
    static final String LUX_SCHEMA_CRS3 = "urn:lu:etat:acd:aeoi_crs:v3.0 AEOI_CRS_V3.0.xsd";

    /**
     * Version of the Luxembourg AEOI schema this utility generates
     */
    public static final String AEOI_LUX_VERSION = "3.0";

    /**
     * Version of the OECD CRS schema accepted as input
     */
    static final String CRS_OECD_VERSION = "3.0";

    /**
     * Destination of undocumented accounts and of the zero report body.
     */
    private static final String LUXEMBOURG = "LU";

    /**
     * Maximum length of DocRefId values
     */
    private static final int MAX_DOC_REF_ID_LENGTH = 100;

    /**
     * Whether LUX AEOI file version 3.0 is the default for the given day, i.e. the day is not
     * before {@code Utils.CRS_LU_30_FROM}.
     *
     * @param onDate reference date, usually today's date
     * @return true if version 3.0 is the default
     */
    public static boolean isV30Default(java.time.LocalDate onDate) {
        // A null date counts as not the default.
        return java.util.Objects.nonNull(onDate) && !onDate.isBefore(ch.section11.tr.util.Utils.CRS_LU_30_FROM);
    }

    /**
     * Create an AEOI Luxembourg (V3.0) file for the CRS, carrying the OECD CRS 3.0 report of
     * the reporting FI inside {@code AEOICRS/ReportContent/CRSOECD}. One input {@code CrsBody}
     * element (one reporting FI) is split into one {@code CrsBody} element per destination
     * jurisdiction.
     *
     * @param oecdXMLFilePath path of the OECD CRS 1.0, 2.0 or 3.0 file
     * @param xmlFilePath     directory the AEOI XML file is written to
     * @param depositor       depositor data, including the depositor PIN
     * @param reportingFIType personal data and address of the reporting FI
     * @param aeoiRefId       user provided key identifying the AEOI file (structured, HL convention)
     * @param rfiID           identifier of the reporting FI, naming the output file
     * @param generateIDs     true if the message reference ID and the document reference IDs shall be generated
     * @param taxYear the year to which the report refers to as a string
     * @param channel         channel used for the file name
     * @param environment     environment used for the file name, P (production) or T (pre-validation)
     * @param errors          collector receiving the export issues
     * @return path of the generated file, null in case of errors
     */
    public String createAEOI_LUX(String oecdXMLFilePath, String xmlFilePath,
            AEOIDepositor depositor, AEOIReportingFIType reportingFIType, String aeoiRefId,
            String rfiID, boolean generateIDs, String taxYear, String channel, String environment,
            List<String> errors) {
        // With a null collector a local list is used. Checks still stop the export, but the
        // reasons added here are not visible to the caller.
        final List<String> issues = java.util.Objects.isNull(errors) ? new ArrayList<>() : errors;

        // Checked first, so no source file is read when the file name cannot be built.
        final String env = LuxUtilsCRS2.normalizeEnvironment(environment);
        if (java.util.Objects.isNull(env)) {
            issues.add("Unknown environment '" + environment
                    + "' for the AEOI file name - use P (production) or T (pre-validation).");
            return null;
        }

        final ch.section11.tr.crs3.CRSOECD oecdTMP = loadOecdSourceAsCrs3(
                java.util.Objects.isNull(oecdXMLFilePath) ? null : new File(oecdXMLFilePath), issues);
        if (java.util.Objects.isNull(oecdTMP)) {
            return null; // unreadable or not an OECD CRS file - issues already recorded
        }

        // Any problem recorded by this check aborts the export before the report is built.
        LuxCRSValidator.checkStructuredId(aeoiRefId, "AEOI_RefId", "HL", taxYear, rfiID, "LU", issues);
        if (!issues.isEmpty()) {
            return null;
        }

        final CRSOECD luxCrsOECD = buildLuxReport(oecdTMP, generateIDs, rfiID, taxYear, issues);
        if (java.util.Objects.isNull(luxCrsOECD) || !issues.isEmpty()) {
            logger.error("AEOI LUX V3.0 export aborted with " + issues.size() + " problem(s), no file written");
            return null;
        }

        //Prepare for export
        //1. HEADER
        final ObjectFactory factory = new ObjectFactory();
        final AEOILUX aeoiLux = factory.createAEOILUX();
        aeoiLux.setVersion(AEOI_LUX_VERSION);
        final AEOICRS aeoiCrs = factory.createAEOICRS();
        aeoiCrs.setAEOIRefId(aeoiRefId);
        aeoiCrs.setAEOIDepositor(depositor);
        aeoiCrs.setAEOIReportingFI(reportingFIType);
        aeoiCrs.setRFIIdentifier(rfiID);
        //2. CONTENT
        final AEOICRS.ReportContent content = factory.createAEOICRSReportContent();
        content.setCRSOECD(luxCrsOECD);
        aeoiCrs.setReportContent(content);
        aeoiLux.setAEOICRS(aeoiCrs);

        // file name from message type, depositor PIN, reporting FI, tax year, channel and environment
        final String messageTypeIndic = java.util.Objects.nonNull(luxCrsOECD.getMessageSpec().getMessageTypeIndic())
                ? luxCrsOECD.getMessageSpec().getMessageTypeIndic().value() : "CRS701";
        final String depositorPin = java.util.Objects.isNull(depositor) ? null : depositor.getPersonalIdentificationNumberDepositor();
        final String fileName = new LuxUtilsCRS2().generateFileName(messageTypeIndic, depositorPin, rfiID, taxYear,
                channel, env);

        String retVal = null;
        // Identifiers are checked before the output file is opened, so a failure here leaves no
        // file behind.
        if (!ExportSequenceGuard.checkIdentifiers(aeoiLux, null, issues)) {
            return null;
        }
        File aeoiFile = new File(xmlFilePath + File.separator + fileName);
        // marshal the AEOI file, collecting the export warnings
        try (ExportSequenceGuard.Session ignored = ExportSequenceGuard.collect(issues)) {
            try (FileOutputStream fos = new FileOutputStream(aeoiFile)) {
                final Marshaller marshaller = JaxbCache.context(AEOILUX.class).createMarshaller();

                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                marshaller.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
                JaxbEscaping.install(marshaller, new FatcaXmlCharacterHandler());
                marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, LUX_SCHEMA_CRS3); // add attribute "schemaLocation"

                marshaller.marshal(aeoiLux, fos);
                // Set only after a complete marshal. On any exception the partly written file is
                // removed below.
                retVal = aeoiFile.getPath();
            }
        } catch (JAXBException | IOException e) {
            logger.error("Exception writing AEOI LUX V3.0 file", e);
            issues.add("Cannot write the AEOI XML file " + aeoiFile.getAbsolutePath() + ": " + NationalFormatXml.messageOf(e));
            // Removes the partly written file so a failed export leaves no output.
            IncompleteFiles.remove(aeoiFile);
            return null;
        }
        // XSD validation of the written file
        final java.util.ArrayList<String> xsdErrors = new java.util.ArrayList<>();
        final boolean xsdValid = new ValidateXMLCmd()
                .invoke(aeoiFile.getPath(),
                        "/ch/section11/tr/xsd/crs3/lux/AEOI_CRS_V3.0.xsd",
                        "resources/xsd/crs3/lux/AEOI_CRS_V3.0.xsd",
                        xsdErrors)
                .isValid();
        // A file that fails the schema check is deleted, so a path is returned only for a file
        // that passed validation.
        if (!xsdValid) {
            // no file kept, the created output file is removed
            issues.add("The AEOI XML file does not conform to the ACD schema CRS_LUX V3.0 (AEOI_CRS_V3.0.xsd); no file was kept:");
            // Adds a pointer to the log when the validator reports failure without giving details.
            if (xsdErrors.isEmpty()) {
                issues.add("The schema validation failed, see the log file for details.");
            }
            issues.addAll(xsdErrors);
            IncompleteFiles.remove(aeoiFile);
            return null;
        }
        logger.debug("AEOI LUX V" + AEOI_LUX_VERSION + " file generated " + retVal);

        return retVal;
    }

    /**
     * Transform the OECD CRS model of the reporting FI into the Luxembourg model: set Luxembourg
     * as transmitting and receiving country, generate the identifiers if requested, split the
     * single CrsBody by destination jurisdiction and transform the tree via
     * {@link LuxConverter}. Errors are recorded, not thrown.
     *
     * @param oecdTMP  OECD CRS V3.0 tree of the reporting FI, holding one CrsBody
     * @param generateIDs true if message reference ID and document reference IDs shall be generated
     * @param rfiID    ID of the reporting FI, used for the structured user reference IDs
     * @param taxYear  the year to which the report refers to as a string
     * @param errors   collector receiving the export issues
     * @return the Luxembourg model, null in case of errors (issues already recorded)
     */
    public CRSOECD buildLuxReport(
            ch.section11.tr.crs3.CRSOECD oecdTMP, boolean generateIDs,
            String rfiID, String taxYear, List<String> errors) {
        final List<String> issues = java.util.Objects.isNull(errors) ? new ArrayList<>() : errors;
        // Checked before the validator, since later steps clone and modify the MessageSpec.
        if (java.util.Objects.isNull(oecdTMP) || java.util.Objects.isNull(oecdTMP.getMessageSpec())) {
            addError(issues, "The selected OECD CRS file has no MessageSpec element.");
            return null;
        }
        for (final String reason : LuxCRSValidator.exportSourceProblems(oecdTMP, true, taxYear, rfiID)) {
            addError(issues, reason);
        }
        if (!issues.isEmpty()) {
            return null; // ERROR in the selected CRS file
        }
        //1. initialize data
        final ch.section11.tr.crs3.ObjectFactory objFactory = new ch.section11.tr.crs3.ObjectFactory();
        final ch.section11.tr.crs3.CRSOECD outTMP = objFactory.createCRSOECD();
        // The MessageSpec is deep-copied. Dropping SendingCompanyIN and setting the countries and
        // a new MessageRefId then leave the source tree unchanged.
        final ch.section11.tr.crs3.MessageSpecType messageSpecTMP = SerializationUtils.clone(oecdTMP.getMessageSpec());
        outTMP.setMessageSpec(messageSpecTMP);
        outTMP.setVersion(AEOI_LUX_VERSION);

        // MessageSpec/SendingCompanyIN is not part of CRS_LUX V3.0 and must be left out
        if (java.util.Objects.nonNull(messageSpecTMP.getSendingCompanyIN())) {
            logger.info("MessageSpec/SendingCompanyIN is not part of CRS_LUX V3.0 and was left out");
            messageSpecTMP.setSendingCompanyIN(null);
        }
        // Luxembourg is both transmitting and receiving country
        messageSpecTMP.setTransmittingCountry(CountryCodeType.LU);
        messageSpecTMP.setReceivingCountry(CountryCodeType.LU);

        //2. SETUP the IDs
        if (generateIDs) { // in this case I need to build it here, otherwise the crsBody given in input already has it, if any
            try {
                // A failure is recorded and the build goes on, so split problems are still
                // collected. The check after the split then aborts.
                messageSpecTMP.setMessageRefId(MessageRefIdRules.CRS_LU.getStringInstance(taxYear, rfiID));
            } catch (Exception e) {
                logger.error("error setting message reference ID", e);
                addError(issues, "Cannot generate the message reference ID: " + NationalFormatXml.messageOf(e));
            }
        }

        //3. CRS Body
        //   one input CrsBody element (one reporting FI) is split into one CrsBody element per destination jurisdiction
        outTMP.getCrsBody().addAll(generateCRSBodyListperResidenceCountry(oecdTMP, generateIDs, issues, rfiID, taxYear));

        if (!issues.isEmpty()) {
            return null; // multi FI file, undeterminable jurisdiction or missing document reference IDs
        }

        // consistent message and document reference IDs
        for (final String reason : LuxCRSValidator.exportIdProblems(outTMP, true, taxYear, rfiID, null)) {
            addError(issues, reason);
        }
        if (!issues.isEmpty()) {
            return null;
        }

        // drop blank message level CorrMessageRefIds and the document level CorrMessageRefIds
        dropBlankCorrMessageRefIds(outTMP);

        // 4. convert the CRS model into the Luxembourg model for serialization
        return LuxConverter.toLux(outTMP, issues);
    }

    /**
     * Remove blank {@code CorrMessageRefId} values of the MessageSpec and the
     * {@code CorrMessageRefId} of the reporting FI and account report DocSpec elements.
     */
    private static void dropBlankCorrMessageRefIds(final ch.section11.tr.crs3.CRSOECD crsOecd) {
        if (java.util.Objects.nonNull(crsOecd.getMessageSpec())) {
            // Only blank message level values are removed; non-blank ones stay.
            crsOecd.getMessageSpec().getCorrMessageRefId().removeIf(LuxUtilsCRS3::isBlankValue);
        }
        for (final ch.section11.tr.crs3.CrsBodyType body : crsOecd.getCrsBody()) {
            if (java.util.Objects.nonNull(body.getReportingFI()) && java.util.Objects.nonNull(body.getReportingFI().getDocSpec())) {
                // The document level CorrMessageRefId is removed regardless of its value.
                body.getReportingFI().getDocSpec().setCorrMessageRefId(null);
            }
            for (final ch.section11.tr.crs3.CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
                for (final ch.section11.tr.crs3.CorrectableAccountReportType acctRepType : grp.getAccountReport()) {
                    if (java.util.Objects.nonNull(acctRepType.getDocSpec())) {
                        acctRepType.getDocSpec().setCorrMessageRefId(null);
                    }
                }
            }
        }
    }

    /**
     * The {@link LuxCRSValidator} content rules of the LUX export, for validating a tree before
     * it is written - without saving as a side effect.
     *
     * @param crsOecd report tree
     * @return human readable descriptions of the unsupported model elements found, empty if none
     */
    public static List<String> rejectedContent(final ch.section11.tr.crs3.CRSOECD crsOecd) {
        return LuxCRSValidator.forbiddenContent(crsOecd, true);
    }

    /**
     * Load the AEOI LUX file from a file on the disk.
     *
     * @param xmlFile the XML file
     * @param errors  collector receiving the read errors, may be null
     * @return AEOILUX object, or null if the file cannot be loaded
     */
    public final AEOILUX loadAEOICRSSFile(final File xmlFile, final List<String> errors) {
        // A null file returns null without any error entry.
        if (java.util.Objects.isNull(xmlFile)) {
            return null;
        }
        try {
            final JAXBContext jc = JaxbCache.context(AEOILUX.class);
            final Unmarshaller u = jc.createUnmarshaller();
            return (AEOILUX) NationalFormatXml.unmarshalSecure(xmlFile, u);
        } catch (Exception e) {
            logger.error("Error loading AEOI LUX V3.0 file: " + xmlFile.getAbsolutePath(), e);
            if (java.util.Objects.nonNull(errors)) {
                errors.add("Error loading the AEOI LUX V3.0 file " + xmlFile.getName() + ": " + NationalFormatXml.messageOf(e));
            }
            return null;
        }
    }

    /**
     * Read the OECD CRS source file and return it as OECD CRS V3.0 object. The file may be an
     * OECD CRS 1.0, 2.0 or 3.0 file - older versions are converted to the 3.0 model.
     *
     * @param oecdFile the XML file with the CRS content
     * @param errors   collector receiving the read errors
     * @return OECD CRS V3.0 object ready for modification into the AEOI LUX file, null in case of
     * errors (issues already recorded)
     */
    public ch.section11.tr.crs3.CRSOECD loadOecdSourceAsCrs3(File oecdFile, List<String> errors) {
        if (java.util.Objects.isNull(oecdFile) || !oecdFile.exists()) {
            addError(errors, "The OECD CRS source file was not found: "
                    + (java.util.Objects.isNull(oecdFile) ? "<no file selected>" : oecdFile.getAbsolutePath()));
            return null;
        }
        try (FileInputStream fis = new FileInputStream(oecdFile)) {
            final javax.xml.stream.XMLStreamReader reader = SecureXml.newXMLInputFactory()
                    .createXMLStreamReader(fis);
            try {
                // Skips prolog events such as the XML declaration, comments and processing
                // instructions until the root element is reached.
                while (reader.hasNext() && reader.getEventType() != javax.xml.stream.XMLStreamConstants.START_ELEMENT) {
                    reader.next();
                }
                // True only when the document ended before any element, i.e. an empty file or one
                // without elements.
                if (reader.getEventType() != javax.xml.stream.XMLStreamConstants.START_ELEMENT) {
                    addError(errors, "The selected file contains no XML root element: " + oecdFile.getAbsolutePath());
                    return null;
                }
                // A root element without a namespace is passed on as "" to the version lookup and
                // to the message.
                final String namespace = java.util.Objects.isNull(reader.getNamespaceURI()) ? "" : reader.getNamespaceURI();
                final String rootVersion = reader.getAttributeValue(null, "version");
                final String crsVersion = LuxUtilsCRS2.crsVersionOf(namespace, rootVersion);
                if (java.util.Objects.isNull(crsVersion)) {
                    addError(errors, "The selected file is not an OECD CRS report (root element '"
                            + reader.getLocalName() + "', namespace '" + namespace
                            + "', version '" + rootVersion + "'). Expected OECD CRS 1.0, 2.0 or 3.0.");
                    return null;
                }
                if ("3.0".equals(crsVersion)) {
                    // The reader is still positioned on the root element, so unmarshalling by
                    // declared type reads the whole document from there.
                    return unmarshal(reader, ch.section11.tr.crs3.CRSOECD.class);
                } else if ("2.0".equals(crsVersion)) {
                    // upgrade the OECD CRS 2.0 file to the 3.0 model
                    return new ch.section11.tr.crs3.CRS2toCRS3Converter()
                            .convert(unmarshal(reader, ch.section11.tr.crs2.CRSOECD.class));
                } else {
                    // upgrade the OECD CRS 1.0 file via the 2.0 model to the 3.0 model
                    return new ch.section11.tr.crs3.CRS2toCRS3Converter()
                            .convert(new CRS1toCRS2Converter().convert(
                                    unmarshal(reader, ch.section11.tr.crs.CRSOECD.class)));
                }
            } finally {
                // Closes the stream reader. The file stream itself is closed by the enclosing
                // try-with-resources.
                NationalFormatXml.closeQuietly(reader);
            }
        } catch (Exception e) {
            logger.error("Error loading OECD CRS file: " + oecdFile.getAbsolutePath(), e);
            addError(errors, "Error loading the OECD CRS file " + oecdFile.getName() + ": " + NationalFormatXml.messageOf(e));
            return null;
        }
    }

    /**
     * Unmarshal the current element of the reader as the given type, used to read the source
     * file as the data model matching its schema version.
     */
    private static <T> T unmarshal(final javax.xml.stream.XMLStreamReader reader, final Class<T> type) throws JAXBException {
        final Unmarshaller u = JaxbCache.context(type).createUnmarshaller();
        return u.unmarshal(reader, type).getValue();
    }

    /**
     * Build the list of {@code CrsBody} elements of the Luxembourg AEOI file: one input
     * {@code CrsBody} element (one reporting FI) is split into one body element per destination
     * jurisdiction, using the report splitting rules of this class. Document reference IDs of
     * the split reports are made unique within the file and identifiers are generated if
     * requested. Errors are recorded instead of thrown.
     *
     * @param oecdCRS    OECD CRS V3.0 reporting element, holding one CrsBody with one or more AccountReports
     * @param generateIDs flag to generate IDs
     * @param errors   collector for the detected problems
     * @param rfiID      the reporting FI, used in the generated reference IDs
     * @param taxYear    the year to which the report refers to, used in the generated reference IDs
     * @return list of {@code CrsBody} objects for the LUX file, empty in case of errors (issues recorded)
     */
    public List<CrsBodyType> generateCRSBodyListperResidenceCountry(
            ch.section11.tr.crs3.CRSOECD oecdCRS, boolean generateIDs,
            List<String> errors, String rfiID, String taxYear) {
        final List<CrsBodyType> retVal = new ArrayList<>();
        final List<String> issues = java.util.Objects.isNull(errors) ? new ArrayList<>() : errors;

        // check and initialize
        if (java.util.Objects.isNull(oecdCRS) || java.util.Objects.isNull(oecdCRS.getCrsBody()) || oecdCRS.getCrsBody().isEmpty()) {
            addError(issues, "The selected OECD CRS file contains no CrsBody element.");
            return retVal;
        }
        // Only one reporting FI is supported, and the later steps read only the first body.
        if (oecdCRS.getCrsBody().size() > 1) {
            addError(issues, "The selected OECD CRS file contains " + oecdCRS.getCrsBody().size()
                    + " reporting financial institutions. The Luxembourg AEOI export supports exactly "
                    + "one reporting FI per file.");
            return retVal;
        }

        final CrsBodyType sourceBody = oecdCRS.getCrsBody().get(0); // the single reporting FI
        final List<CorrectableAccountReportType> sourceReports = new ArrayList<>();
        if (java.util.Objects.nonNull(sourceBody.getReportingGroup())) {
            for (CrsBodyType.ReportingGroup grpTMP : sourceBody.getReportingGroup()) {
                // Null groups and null reports are skipped. A file whose groups hold only nulls is
                // treated like one without reports.
                if (java.util.Objects.isNull(grpTMP)) {
                    continue;
                }
                for (CorrectableAccountReportType acctRepType : grpTMP.getAccountReport()) {
                    if (java.util.Objects.nonNull(acctRepType)) {
                        sourceReports.add(acctRepType);
                    }
                }
            }
        }

        // target jurisdiction -> split reports; TreeMap for a deterministic (alphabetical) body order
        final Map<String, List<CorrectableAccountReportType>> perJurisdiction = new TreeMap<>();

        // zero report: a file without account report is only accepted with message type CRS703
        // and gets one empty CrsBody element for Luxembourg
        if (sourceReports.isEmpty()) {
            if (!isZeroReport(oecdCRS)) {
                addError(issues, "The selected OECD CRS file contains no account report. Use the "
                        + "message type CRS703 (ZeroReport) if the reporting FI has nothing to report.");
                return retVal;
            }
            // The LU entry yields one body with the reporting FI and an empty reporting group. Its
            // reporting FI still needs a DocRefId, either generated or taken from the source.
            perJurisdiction.put(LUXEMBOURG, new ArrayList<>());
        }

        for (CorrectableAccountReportType acctRepTMP : sourceReports) {
            // Errors in one report do not stop the loop. All reports are checked and every problem
            // is listed in one run before the check below aborts.
            for (TargetReport targetTMP : splitAccountReport(acctRepTMP, issues)) {
                List<CorrectableAccountReportType> bucketTMP = perJurisdiction.get(targetTMP.jurisdiction);
                if (java.util.Objects.isNull(bucketTMP)) {
                    perJurisdiction.put(targetTMP.jurisdiction, bucketTMP = new ArrayList<>());
                }
                bucketTMP.add(targetTMP.report);
            }
        }
        // The list is shared with the caller. An entry recorded earlier, such as a failed
        // MessageRefId generation in buildLuxReport, also makes this method return an empty list.
        if (!issues.isEmpty()) {
            return new ArrayList<>(); // undeterminable target jurisdiction
        }

        final ch.section11.tr.crs3.ObjectFactory objFactory = new ch.section11.tr.crs3.ObjectFactory();
        // Shared by all bodies, so document reference IDs are unique across the whole file, not
        // only within one jurisdiction.
        final Set<String> usedDocRefIds = new HashSet<>();
        // each split CrsBody carries a copy of the single reporting FI
        for (Map.Entry<String, List<CorrectableAccountReportType>> targetTMP : perJurisdiction.entrySet()) {
            final CrsBodyType crsBody = objFactory.createCrsBodyType();
            // Each body gets its own deep copy of the reporting FI. A DocRefId set or renamed for
            // one jurisdiction therefore does not change other bodies or the source tree.
            crsBody.setReportingFI(SerializationUtils
                    .clone(sourceBody.getReportingFI()));

            final CrsBodyType.ReportingGroup crsRepGroup = objFactory.createCrsBodyTypeReportingGroup();
            crsRepGroup.getAccountReport().addAll(targetTMP.getValue());
            crsBody.getReportingGroup().add(crsRepGroup);

            if (generateIDs) {
                // IDs are generated before the uniqueness pass, so generated IDs are also checked
                // for collisions.
                generateIDs(crsBody, rfiID, taxYear, targetTMP.getKey(), issues);
            }
            // split reports can collide on DocRefIds
            makeDocRefIdsUnique(crsBody, targetTMP.getKey(), usedDocRefIds, issues);
            retVal.add(crsBody);
        }
        if (!issues.isEmpty()) {
            return new ArrayList<>();
        }
        logger.debug("LUX AEOI V3.0 export: " + sourceReports.size() + " account report(s) split into "
                + retVal.size() + " CrsBody element(s) for " + perJurisdiction.keySet());
        return retVal;
    }

    /**
     * Split one account report into the destination jurisdiction(s) it belongs to, based on the
     * account holder's tax residence country and/or the tax residence countries of any
     * controlling persons of a passive NFE (see class documentation for the rules). An account
     * holder type other than CRS101 or CRS103 cannot be combined with controlling persons (ACD
     * error 60006).
     *
     * @param baseRepType the account report as found in the selected OECD file
     * @param errors      collector for the report problems
     * @return the target jurisdictions and the report clones bound for them (empty in case of errors)
     */
    private List<TargetReport> splitAccountReport(CorrectableAccountReportType baseRepType, List<String> errors) {
        final List<TargetReport> retVal = new ArrayList<>();
        if (java.util.Objects.isNull(baseRepType)) {
            return retVal;
        }

        // undocumented accounts are reported to Luxembourg only
        if (java.util.Objects.nonNull(baseRepType.getAccountNumber()) && Boolean.TRUE.equals(baseRepType.getAccountNumber().isUndocumentedAccount())) {
            // Undocumented accounts bypass all holder based rules. The whole report, including
            // controlling persons and holder type, is cloned unchanged and sent to LU only.
            retVal.add(new TargetReport(LUXEMBOURG, SerializationUtils.clone(baseRepType)));
            return retVal;
        }
        final AccountHolderType holder = baseRepType.getAccountHolder();
        // When the holder has both an individual and an organisation part, the individual part
        // decides, because it is checked first.
        final PersonPartyType indAcctHolder = java.util.Objects.isNull(holder) ? null : holder.getIndividual();
        final OrganisationPartyType orgAcctHolder = java.util.Objects.isNull(holder) ? null : holder.getOrganisation();

        // individual: one report per tax residence country of the individual
        if (java.util.Objects.nonNull(indAcctHolder)) {
            for (String resCountryCodeTMP : residenceCodes(indAcctHolder.getResCountryCode())) {
                retVal.add(new TargetReport(resCountryCodeTMP, SerializationUtils.clone(baseRepType)));
            }
        } else if (java.util.Objects.nonNull(orgAcctHolder)) {
            final Set<String> orgCountries = residenceCodes(orgAcctHolder.getResCountryCode());
            final Map<String, List<Integer>> cpByJurisdiction = controllingPersonsByCountry(baseRepType.getControllingPerson());
            // CRS101 and CRS103 both count as passive NFE here. Any other type, including a
            // missing one, must have no resident controlling person.
            if (!isPassiveNfe(baseRepType)) { // not a passive NFE ...
                // ACD error 60006: controlling persons are only allowed with holder type CRS101
                if (!cpByJurisdiction.isEmpty()) {
                    addError(errors, "Account report " + describe(baseRepType)
                            + " has account holder type " + holderTypeValue(baseRepType)
                            + " and controlling persons at the same time. Controlling persons are "
                            + "only allowed with account holder type CRS101 (ACD error 60006).");
                    // Returns the empty list directly, so only this error is recorded and not also
                    // the missing jurisdiction error below.
                    return retVal;
                }
                for (String resCountryCodeTMP : orgCountries) { // go for organisation's own jurisdiction(s)
                    retVal.add(new TargetReport(resCountryCodeTMP, SerializationUtils.clone(baseRepType)));
                }
            } else {
                if (cpByJurisdiction.isEmpty()) { // passive NFE, no controlling persons - everything stays on the holder
                    for (String resCountryCodeTMP : orgCountries) {
                        retVal.add(new TargetReport(resCountryCodeTMP, cloneWithoutControllingPersons(baseRepType)));
                    }
                } else { // passive NFE - one report per controlling person residence country
                         // and per residence country of the organisation
                    final Set<String> allJurisdictions = new java.util.TreeSet<>(orgCountries);
                    allJurisdictions.addAll(cpByJurisdiction.keySet());
                    for (String resCountryCodeTMP : allJurisdictions) {
                        // a jurisdiction of controlling persons gets a report with only those
                        // controlling persons
                        final List<Integer> cpAlongCountry = cpByJurisdiction.get(resCountryCodeTMP);
                        if (java.util.Objects.nonNull(cpAlongCountry) && !cpAlongCountry.isEmpty()) {
                            retVal.add(new TargetReport(resCountryCodeTMP, cloneWithControllingPersons(baseRepType, cpAlongCountry)));
                        }
                        // a jurisdiction where the organisation itself is resident gets the
                        // report without controlling persons
                        if (orgCountries.contains(resCountryCodeTMP)) {
                            retVal.add(new TargetReport(resCountryCodeTMP, cloneWithoutControllingPersons(baseRepType)));
                        }
                    }
                }
            }
        }
        // Reached with an empty list when the holder is missing, or when neither the holder nor
        // any controlling person has a residence country. One error is recorded per such report.
        if (retVal.isEmpty()) {
            addError(errors, "No target jurisdiction could be determined for account report "
                    + describe(baseRepType)
                    + ". Add a tax residence country to the account holder or to at least "
                    + "one controlling person.");
        }
        return retVal;
    }

    /**
     * True if the account holder type is CRS101 or CRS103 (passive NFE).
     */
    private static boolean isPassiveNfe(final CorrectableAccountReportType acctRep) {
        final CrsAcctHolderTypeEnumType holderType = holderType(acctRep);
        return CrsAcctHolderTypeEnumType.CRS_101.equals(holderType) || CrsAcctHolderTypeEnumType.CRS_103.equals(holderType);
    }

    private static CrsAcctHolderTypeEnumType holderType(final CorrectableAccountReportType acctRep) {
        return java.util.Objects.isNull(acctRep) || java.util.Objects.isNull(acctRep.getAccountHolder())
                ? null : acctRep.getAccountHolder().getAcctHolderType();
    }

    private static String holderTypeValue(final CorrectableAccountReportType acctRep) {
        final CrsAcctHolderTypeEnumType holderType = holderType(acctRep);
        return java.util.Objects.isNull(holderType) ? "<none>" : holderType.value();
    }

    /**
     * Clone the report for a destination jurisdiction of one of its controlling persons: the
     * controlling person list is restricted to the controlling persons resident in that
     * jurisdiction and the account holder type is set to CRS101 (a passive NFE) - an account
     * holder type other than CRS101 cannot be reported together with controlling persons (ACD
     * error 60006, see {@link #splitAccountReport}).
     *
     * @param source          the full source report
     * @param cpSourceIndices indexes of the controlling persons resident in the target jurisdiction
     * @return the restricted clone bound for that jurisdiction
     */
    private CorrectableAccountReportType cloneWithControllingPersons(
            final CorrectableAccountReportType source, final List<Integer> cpSourceIndices) {
        final CorrectableAccountReportType retVal = SerializationUtils.clone(source);
        final List<ControllingPersonType> cpList = retVal.getControllingPerson();
        final List<ControllingPersonType> kept = new ArrayList<>();
        for (Integer posTMP : cpSourceIndices) {
            // The indexes come from the source list, and the deep clone keeps the list order, so
            // they point to the same persons in the clone. Out of range indexes are skipped
            // instead of thrown.
            if (posTMP >= 0 && posTMP < cpList.size()) {
                kept.add(cpList.get(posTMP));
            }
        }
        cpList.clear();
        cpList.addAll(kept);
        // a destination jurisdiction with controlling persons reports the NFE as a passive NFE
        setHolderType(retVal, CrsAcctHolderTypeEnumType.CRS_101);
        return retVal;
    }

    /**
     * Clone the report for the destination jurisdiction of the account holder organisation: all
     * controlling persons are removed and the account holder type is set to CRS103.
     */
    private CorrectableAccountReportType cloneWithoutControllingPersons(final CorrectableAccountReportType source) {
        final CorrectableAccountReportType retVal = SerializationUtils.clone(source);
        retVal.getControllingPerson().clear();
        // Set to CRS103 even when the source was CRS101, since this clone has no controlling
        // persons. A passive NFE without any resident controlling person therefore ends up as
        // CRS103 in every report.
        setHolderType(retVal, CrsAcctHolderTypeEnumType.CRS_103);
        return retVal;
    }

    private static void setHolderType(final CorrectableAccountReportType acctRep, final CrsAcctHolderTypeEnumType type) {
        // A report without an account holder is left unchanged.
        if (java.util.Objects.nonNull(acctRep) && java.util.Objects.nonNull(acctRep.getAccountHolder())) {
            acctRep.getAccountHolder().setAcctHolderType(type);
        }
    }

    /**
     * Map each tax residence country of the controlling persons to the indexes of the
     * controlling persons resident in it.
     *
     * @param controllingPerson the source controlling persons
     * @return resident countries with the indexes of their controlling persons
     */
    private Map<String, List<Integer>> controllingPersonsByCountry(final List<ControllingPersonType> controllingPerson) {
        final Map<String, List<Integer>> retVal = new TreeMap<>();
        if (java.util.Objects.isNull(controllingPerson)) {
            return retVal;
        }
        for (int idx = 0; idx < controllingPerson.size(); idx++) {
            final ControllingPersonType contrPersonTMP = controllingPerson.get(idx);
            // Controlling persons without an Individual part are skipped and never yield a
            // jurisdiction. If none remain, a passive NFE takes the branch without controlling
            // persons, and a non passive holder is not rejected because of them.
            if (java.util.Objects.isNull(contrPersonTMP) || java.util.Objects.isNull(contrPersonTMP.getIndividual())) {
                continue;
            }
            for (String resCountryCodeTMP : residenceCodes(contrPersonTMP.getIndividual().getResCountryCode())) {
                List<Integer> positions = retVal.get(resCountryCodeTMP);
                if (java.util.Objects.isNull(positions)) {
                    retVal.put(resCountryCodeTMP, positions = new ArrayList<>());
                }
                // A controlling person resident in several countries is listed under each of them
                // and appears in each of those reports. Indexes are added in ascending source
                // order.
                positions.add(idx);
            }
        }
        return retVal;
    }

    /**
     * The non-null, non-blank values of a country code list, mapped to the Luxembourg
     * destination codes by {@link DocRefIdRules#luxDestinationCode}.
     */
    private static Set<String> residenceCodes(final List<CountryCodeType> countryCodes) {
        final Set<String> retVal = new java.util.TreeSet<>();
        if (java.util.Objects.isNull(countryCodes)) {
            return retVal;
        }
        for (CountryCodeType valTMP : countryCodes) {
            if (java.util.Objects.nonNull(valTMP) && !isBlankValue(valTMP.value())) {
                // Codes are mapped before they are collected, and the set removes duplicates after
                // mapping. Two source codes with the same destination code therefore give one
                // report.
                retVal.add(DocRefIdRules.luxDestinationCode(valTMP.value(), true));
            }
        }
        return retVal;
    }

    /**
     * True if the selected OECD file declares the ZeroReport message type CRS703 in its
     * MessageSpec.
     */
    private static boolean isZeroReport(final ch.section11.tr.crs3.CRSOECD crsOecd) {
        // A missing MessageSpec counts as not a zero report, so a file without reports and without
        // a MessageSpec is rejected.
        return java.util.Objects.nonNull(crsOecd.getMessageSpec())
                && ch.section11.tr.crs3.CrsMessageTypeIndicEnumType.CRS_703.equals(crsOecd.getMessageSpec().getMessageTypeIndic());
    }

    /**
     * Generate the document reference IDs of one split CrsBody element: the reporting FI (RF)
     * and each account report (AR). The destination jurisdiction is part of the IDs to tell the
     * split CrsBody elements apart.
     *
     * @param crsBodyType                    the split CrsBody element
     * @param rfiID                         the reporting FI identifier
     * @param year                          the year to which the report refers to
     * @param taxResidenceCountry     the destination jurisdiction the report is dispatched to
     * @param errors                      collector for any problem
     */
    private void generateIDs(CrsBodyType crsBodyType, String rfiID, String year, final String taxResidenceCountry, List<String> errors) {
        try {
            // A missing ReportingFI or DocSpec throws a NullPointerException, which is caught and
            // recorded like a generation failure. Every account report below gets an ID from the
            // same arguments, and any equal results are renamed later by makeDocRefIdsUnique.
            crsBodyType.getReportingFI().getDocSpec().setDocRefId(DocRefIdRules.CRS_LU.getStringInstance(year, taxResidenceCountry, "RF", rfiID));
        } catch (Exception e) {
            logger.error("error generating the reporting FI document reference ID", e);
            addError(errors, "Cannot generate the document reference ID of the reporting FI for jurisdiction "
                    + taxResidenceCountry + ": " + NationalFormatXml.messageOf(e));
        }
        // get(0) relies on each body built by generateCRSBodyListperResidenceCountry having
        // exactly one reporting group.
        for (CorrectableAccountReportType acctRepTypeTMP : crsBodyType.getReportingGroup().get(0).getAccountReport()) {
            try {
                acctRepTypeTMP.getDocSpec().setDocRefId(DocRefIdRules.CRS_LU.getStringInstance(year, taxResidenceCountry, "AR", rfiID));
            } catch (Exception e) {
                logger.error("error generating the account report document reference ID", e);
                addError(errors, "Cannot generate the document reference ID of account report "
                        + describe(acctRepTypeTMP) + " for jurisdiction " + taxResidenceCountry
                        + ": " + NationalFormatXml.messageOf(e));
            }
        }
    }

    /**
     * Document reference IDs are kept unique within the file: split reports of the same source
     * report (different destination jurisdictions) would collide. A duplicate is renamed with the
     * destination jurisdiction suffix. Missing IDs are an export problem.
     */
    private void makeDocRefIdsUnique(final CrsBodyType crsBody, final String jurisdiction,
            final Set<String> usedDocRefIds, final List<String> errors) {
        if (java.util.Objects.nonNull(crsBody.getReportingFI())) {
            makeDocRefIdUnique(crsBody.getReportingFI().getDocSpec(), jurisdiction, usedDocRefIds, errors,
                    "the reporting FI of jurisdiction " + jurisdiction);
        }
        // Uses the same single reporting group assumption as generateIDs.
        for (CorrectableAccountReportType acctRepType : crsBody.getReportingGroup().get(0).getAccountReport()) {
            makeDocRefIdUnique(acctRepType.getDocSpec(), jurisdiction, usedDocRefIds, errors,
                    "account report " + describe(acctRepType));
        }
    }

    private void makeDocRefIdUnique(final DocSpecType docSpec, final String jurisdiction,
            final Set<String> usedDocRefIds, final List<String> errors, final String what) {
        // A blank or missing ID is recorded as an error, not replaced, and is not added to the
        // set.
        if (java.util.Objects.isNull(docSpec) || isBlankValue(docSpec.getDocRefId())) {
            addError(errors, "No document reference ID found for " + what
                    + ". Switch on 'Generate IDs' or provide document reference IDs in the source file.");
            return;
        }
        String docRefId = docSpec.getDocRefId();
        // Set.add returns false for an ID already seen anywhere in the file. The first report with
        // a given ID keeps it, and only later ones are renamed.
        if (usedDocRefIds.add(docRefId)) {
            return;
        }
        String renamed = withSuffix(docRefId, "_" + jurisdiction);
        int copy = 2;
        // The first repeat of an ID gets "_" plus the jurisdiction. Each further repeat gets "_",
        // the jurisdiction and a counter starting at 2. Example: with "ABC" already used, a report
        // for DE becomes "ABC_DE", the next "ABC_DE_2", then "ABC_DE_3". Each counter value gives
        // a different suffix, so the loop ends.
        while (!usedDocRefIds.add(renamed)) { // a second report for the same jurisdiction collides too
            renamed = withSuffix(docRefId, "_" + jurisdiction + "_" + copy);
            copy++;
        }
        docSpec.setDocRefId(renamed);
        logger.info("duplicate document reference ID '" + docRefId + "' for " + what
                + " renamed to '" + renamed + "'");
    }

    /**
     * Append the suffix to the document reference ID, cutting the base to the maximum length.
     */
    private static String withSuffix(final String docRefId, final String suffix) {
        // Keeps the result within MAX_DOC_REF_ID_LENGTH (100) by cutting the base, never the
        // suffix. Example: a 98 character ID with suffix "_DE" (3 characters) keeps its first 97
        // characters, giving 100 in total.
        final int baseMax = MAX_DOC_REF_ID_LENGTH - suffix.length();
        if (baseMax < 1) {
            // Only reached when the suffix alone is 100 characters or longer. The result is then
            // the last 100 characters of the suffix, with no part of the ID.
            return suffix.substring(suffix.length() - MAX_DOC_REF_ID_LENGTH); // extreme safety net
        }
        final String base = docRefId.length() > baseMax ? docRefId.substring(0, baseMax) : docRefId;
        return base + suffix;
    }

    /**
     * Short identification of an account report for error messages (account number and document
     * reference ID); blank values are replaced by "&lt;none&gt;".
     */
    private static String describe(final CorrectableAccountReportType acctRepType) {
        String accountNumber = null;
        String docRefId = null;
        if (java.util.Objects.nonNull(acctRepType)) {
            if (java.util.Objects.nonNull(acctRepType.getAccountNumber())) {
                accountNumber = acctRepType.getAccountNumber().getValue();
            }
            if (java.util.Objects.nonNull(acctRepType.getDocSpec())) {
                docRefId = acctRepType.getDocSpec().getDocRefId();
            }
        }
        return "with account number '" + (isBlankValue(accountNumber) ? "<none>" : accountNumber)
                + "' (DocRefId '" + (isBlankValue(docRefId) ? "<none>" : docRefId) + "')";
    }

    private static void addError(final List<String> errors, final String message) {
        logger.error(message);
        // With a null collector the message is only logged.
        if (java.util.Objects.nonNull(errors)) {
            errors.add(message);
        }
    }

    private static boolean isBlankValue(final String value) {
        // A whitespace-only value counts as blank.
        return java.util.Objects.isNull(value) || value.trim().isEmpty();
    }

    /**
     * A split report and the destination jurisdiction it belongs to.
     */
    private static final class TargetReport {
        private final String jurisdiction;
        private final CorrectableAccountReportType report;

        private TargetReport(final String jurisdiction, final CorrectableAccountReportType report) {
            this.jurisdiction = jurisdiction;
            this.report = report;
        }
    }
}
