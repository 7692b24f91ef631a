/*
 * Runs configured work flows step by step: executeWorkFlow picks a work flow by its ID, and
 * executeStep sends each step, by its action type, to an Excel-to-TRWI conversion, a TRWI-to-XML
 * export or a PDF report. A TRWI file is a working item, a CRS configuration plus the CRS payload,
 * read and written through a cached JAXB context. Problems from each step go into the shared
 * messages list via report and are echoed to standard error. Some failures in the Excel conversion
 * instead throw IllegalStateException, which ends the work flow. Static helpers pick the XML
 * exporter from a working item's CRS version and validator class, and check whether the configured
 * reference ID rules can run without user input.
 */
package ch.section11.tr.cli;

import ch.section11.pdf.CRS3CustomerInfoPDFWriter;
import ch.section11.stream.crs3.CRS3OECDStreamHelper;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3ExtendedXlsmUtil;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.Crs3XlsmUtils;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsExcelImportSelection;
import ch.section11.tr.crs3.NotReportedCodes;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.model.main.CRS_WorkingItem;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.DocRefIdType;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.XMLExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkFlowDispatcher {
    private static final Logger logger = LoggerFactory.getLogger(WorkFlowDispatcher.class);

    /**
     * Shared Crs3Utils, used to load XML sources for REPORT and as the standard exporter for TRWI
     * to XML; convertXLS2TRWI declares a local variable of the same name that hides it.
     */
    private Crs3Utils crsUtils;

    /**
     * Grows across every step and work flow run by this instance and is never cleared, so one
     * dispatcher collects the messages of a whole run.
     */
    private final List<String> messages = new ArrayList<>();

    /**
     * Gets the messages collected while executing the work flows
     */
    public List<String> getMessages() {
        // The returned list is a read-only view, so messages added later by report still show
        // through it.
        return Collections.unmodifiableList(messages);
    }

    /**
     * Reports the messages of one processed file and echoes them to the console
     */
    private void report(String step, File file, List<String> errors) {
        // Null or empty lists add nothing and log nothing, so callers can pass note lists without
        // checking them first.
        if (Objects.isNull(errors) || errors.isEmpty()) {
            return;
        }
        // For example, step "REPORT" with file data.xml gives the prefix "REPORT data.xml: ", and
        // a null file gives "REPORT : ".
        String prefix = step + " " + (Objects.isNull(file) ? "" : file.getName()) + ": ";
        for (String e : errors) {
            messages.add(prefix + e);
        }
        logger.warn("{}: {} message(s)", step, errors.size());
        // The console copy has no prefix, one message per line.
        System.err.println(errors.stream().collect(Collectors.joining("\n")));
    }

    public WorkFlowDispatcher() {
        crsUtils = new Crs3Utils();
    }

    /**
     * A null wID runs every work flow passed in. Steps run in list order, and an exception from a
     * step, such as the IllegalStateException of the Excel conversion, escapes here and skips the
     * remaining steps.
     */
    public void executeWorkFlow(WorkFlowType workFlowType, String wID) {
        if (Objects.nonNull(workFlowType)) {
            if (executeThisWorkFlow(workFlowType, wID)) {

                List<StepType> stepList = workFlowType.getStep();
                for (StepType stepType : stepList) {
                    executeStep(stepType);
                }
            } else {
                logger.debug("Skipped work flow wit ID: {}", workFlowType.getWorkflowID());
            }
        } else {
            System.err.println("Invalid (null) work flow object found.");
        }
    }

    /**
     * Steps with a null action or a null action type are skipped without any message.
     */
    private void executeStep(StepType stepType){
        if (Objects.nonNull(stepType) && Objects.nonNull(stepType.getAction())){
            logger.debug("Executing step: {}", stepType.getAction().getType());
            if (Objects.nonNull(stepType.getAction().getType())) {
                switch (stepType.getAction().getType()) {
                    // Only XLS to TRWI and TRWI to XML are handled; any other source and target
                    // pair does nothing and reports nothing. Source and target must be non-null,
                    // since their types are read directly.
                    case CONVERT:
                        // File formats must be set in the configuration files
                        if (FileTypeEnumType.XLS.equals(stepType.getSource().getType()) &&
                                FileTypeEnumType.TRWI.equals(stepType.getTarget().getType())) {
                            convertXLS2TRWI(stepType);
                        } else if (FileTypeEnumType.TRWI.equals(stepType.getSource().getType()) &&
                                FileTypeEnumType.XML.equals(stepType.getTarget().getType())) {

                            convertTRWI2XML(stepType);
                        }
                        break;
                    case REPORT:
                        // Create PDF
                        // File formats must be set in the configuration files
                        File pdfSource = stepType.getSource().getFullName().toFile();
                        File pdfTarget = stepType.getTarget().getFullName().toFile();
                        CRS3CustomerInfoPDFWriter pdfPrinter = new CRS3CustomerInfoPDFWriter();
                        List<String> errors = new ArrayList<>();
                        CRSOECD payload = null;
                        // An XML source is parsed into the payload, with load problems added to
                        // errors. A source type other than XML or TRWI leaves the payload null and
                        // ends in the error branch below.
                        if (FileTypeEnumType.XML.equals(stepType.getSource().getType())) {
                            payload = crsUtils.loadCrsOecdFile(pdfSource, 16, errors);
                        } else if (FileTypeEnumType.TRWI.equals(stepType.getSource().getType())) {
                            List<String> notes = new ArrayList<>();
                            payload = getPayloadFromTRWI(pdfSource, notes);
                            // Only the notes from prefilling not-reported codes are reported here;
                            // a failed TRWI load is printed by getWorkingItemFromTRWI and leaves
                            // the payload null.
                            report("REPORT", pdfSource, notes);
                        }

                        // Without a payload no PDF is written, and the break leaves the step.
                        if (Objects.isNull(payload)) {
                            logger.error("REPORT: no data loaded from {} {}", pdfSource.getAbsolutePath(), errors);
                            System.err.println("REPORT: no data could be loaded from " + pdfSource.getAbsolutePath() +
                                    (errors.isEmpty() ? "" : ": " + String.join("; ", errors)));
                            break;
                        }

                        // The step's additional params must be non-null, because containsKey reads
                        // their list directly.
                        if (containsKey(stepType.getAction().getAdditionalParams(), AdditonalTypeParamNameEnumType.PDF_REPORT_TYPE)) {

                            AdditonalTypeParamValueEnumType param = getValue(stepType.getAction().getAdditionalParams(), AdditonalTypeParamNameEnumType.PDF_REPORT_TYPE);
                            // SINGLE_PAGE and every other value print one document; MULTI_PAGE
                            // throws, which ends the whole work flow.
                            switch (param) {
                                case SINGLE_PAGE -> pdfPrinter.printSingleDocument(payload, pdfTarget, errors);
                                case MULTI_PAGE -> throw new UnsupportedOperationException("REPORT: PDF report type MULTI_PAGE is not supported, use SINGLE_PAGE");
                                default -> pdfPrinter.printSingleDocument(payload, pdfTarget, errors);
                            }
                        } else {
                            pdfPrinter.printSingleDocument(payload, pdfTarget, errors);
                        }
                        // For an XML source, errors holds both the load problems and the printing
                        // problems, so both are reported together.
                        report("REPORT", pdfSource, errors);
                        break;
                    // Any action other than CONVERT or REPORT is logged and printed, and the work
                    // flow goes on with the next step.
                    default:
                        logger.error("Not yet implemented: {}", stepType.getAction().getType());
                        System.err.println("Command not found: " + stepType.getAction().getType());
                        break;
                }
            }
        }
    }

    /**
     * Returns the value of the first entry whose name matches, so with duplicate keys the first
     * one wins. DEFAULT is returned when the key is absent.
     */
    private AdditonalTypeParamValueEnumType getValue(AdditionalParamType param, AdditonalTypeParamNameEnumType key) {
        if (containsKey(param, key)) {
            Optional<AdditionalParamType.AdditionalParam> ret = param.getAdditionalParam().stream().filter(entry -> key.equals(entry.getParamName())).findFirst();

            if (ret.isPresent()) {
                return ret.get().getParamValue();
            }
        }

        return AdditonalTypeParamValueEnumType.DEFAULT;
    }

    /**
     * Matches on the parameter name only; param must be non-null.
     */
    private boolean containsKey(AdditionalParamType param, AdditonalTypeParamNameEnumType key) {
        return param.getAdditionalParam().stream().anyMatch(entry -> key.equals(entry.getParamName()));
    }

    /**
     * Loads the working item, stamps the current time into its MessageSpec, and exports the
     * payload with the exporter chosen for that item. The source file must exist.
     */
    private void convertTRWI2XML( StepType stepType){
        File source = stepType.getSource().getFullName().toFile();
        File target = stepType.getTarget().getFullName().toFile();
        if (!Objects.isNull(source) && source.exists()) {
            ArrayList<String> errors = new ArrayList<>();
            // File must be set in the configuration files
            logger.debug("Loading work items from file: {}", source.getAbsolutePath());
            List<String> notes = new ArrayList<>();
            CRS_WorkingItem workItem = getWorkingItemFromTRWI(source, notes);
            // A failed load gives a null item, and an item without CRS data gives a null payload;
            // both end the step below without writing any output.
            CRSOECD payload = Objects.nonNull(workItem) ? workItem.getCrsoecd() : null;
            if (Objects.isNull(payload)){
                System.err.println("No CRS data found in " + source.getAbsolutePath());
                return;
            } else if (Objects.nonNull(payload.getMessageSpec())) {
                try {
                    GregorianCalendar calendar = new GregorianCalendar();
                    DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
                    // GregorianCalendar months start at zero, so 1 is added; a calendar month of 2
                    // becomes 3. Fractional seconds and timezone are left undefined, so the
                    // timestamp is local clock time without a zone offset.
                    XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(calendar.get(GregorianCalendar.YEAR),
                            calendar.get(GregorianCalendar.MONTH) + 1, calendar.get(GregorianCalendar.DAY_OF_MONTH),
                            calendar.get(GregorianCalendar.HOUR_OF_DAY), calendar.get(GregorianCalendar.MINUTE),
                            calendar.get(GregorianCalendar.SECOND), DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);
                    payload.getMessageSpec().setTimestamp(now);
                } catch (Exception e){
                    logger.error("Cannot set current time.", e);
                }
            }
            exporterFor(workItem, crsUtils).exportPayload(payload, target, errors);
            // Load notes are reported under the source file name, and export errors under the
            // target file name.
            report("TRWI -> XML", source, notes);
            report("TRWI -> XML", target, errors);
        } else {
            logger.error("source file parameter was null or file does not exist: {}", stepType.getSource().getFullName());
            System.err.println("source file parameter was null or file does not exist: " + stepType.getSource().getFullName());
        }
    }

    /**
     * Returns null when the TRWI cannot be loaded or holds no CRS data.
     */
    private CRSOECD getPayloadFromTRWI(File trwi, List<String> notes){
        CRS_WorkingItem workItem = getWorkingItemFromTRWI(trwi, notes);
        return Objects.nonNull(workItem) ? workItem.getCrsoecd() : null;
    }

    /**
     * Picks the XML exporter for the data of a working item.
     *
     * <p>Working items with a CRS version, or with the Uruguayan validator, are exported through
     * {@link #oecdExporter}; all others with the standard exporter.</p>
     *
     * @param defaultExporter the standard exporter
     */
    public static XMLExporter<CRSOECD> exporterFor(CRS_WorkingItem workItem, Crs3Utils defaultExporter) {
        // Without a working item there is no configuration or version to look at, so the standard
        // exporter is used.
        if (Objects.isNull(workItem)) {
            return defaultExporter;
        }
        CRSConfiguration config = workItem.getCrsConfig();
        String validator = Objects.nonNull(config) ? config.getCrsValidatorClassName() : null;
        // The configured version is normalized first; the payload's own version is used only when
        // the configuration gives a blank or null one.
        String version = Objects.nonNull(config) ? CRSConfiguration.normalizeCrsVersion(config.getCrsVersion()) : null;
        if ((Objects.isNull(version) || version.trim().isEmpty()) && Objects.nonNull(workItem.getCrsoecd())) {
            version = workItem.getCrsoecd().getVersion();
        }
        // For example, with a blank version and a validator that is not the Uruguay one, the
        // standard exporter is used. With the Uruguay validator and a null version, it goes on to
        // oecdExporter, where uruguayStreamVersion(null) gives "2.0".
        if ((Objects.isNull(version) || version.trim().isEmpty()) && !isUruguay(validator)) {
            return defaultExporter;
        }
        // A new stream helper is made for each call, so the version and country set by configure
        // stay with this export only.
        return oecdExporter(version, validator, new CRS3OECDStreamHelper(), defaultExporter);
    }

    /** Is the validator class of a working item the Uruguayan validator? */
    public static boolean isUruguay(String validatorClassName) {
        // Matches on the class name suffix only, so the package part is ignored; null gives false.
        return Objects.nonNull(validatorClassName) && validatorClassName.endsWith(".UruquyValidator");
    }

    /** Uruguay reports an OECD 2.0 or 3.0 stream. */
    public static String uruguayStreamVersion(String crsVersion) {
        // Any value other than "3.0", null included, gives "2.0".
        return "3.0".equalsIgnoreCase(crsVersion) ? "3.0" : "2.0";
    }

    /**
     * Picks the exporter for a CRS version (and the reporting jurisdiction derived from the
     * validator). The validator takes precedence over the version.
     *
     * @param crsVersion the CRS version that drives the exporter ("2.0", "3.0" or the plain Swiss 1.0)
     * @param validatorClassName the validator class of the working item, or null
     * @param stream the OECD stream exporter
     * @param jaxb the standard exporter, used for the plain Swiss 1.0 schema
     */
    public static XMLExporter<CRSOECD> oecdExporter(String crsVersion, String validatorClassName,
                                                     CRS3OECDStreamHelper stream, Crs3Utils jaxb) {
        // The validator is checked before the version. For example, an Albania validator with
        // crsVersion "3.0" still gets an OECD 1.0 stream for AL, while a null version with no
        // matching validator falls through to the 3.0 stream for CH.
        if (isUruguay(validatorClassName)) {
            // Uruguay reports an OECD stream (2.0 or 3.0, per this working item).
            return configure(stream, uruguayStreamVersion(crsVersion), CountryCodeType.UY);
        } else if (Objects.nonNull(validatorClassName) && validatorClassName.endsWith(".AlbaniaCRSValidator")) {
            // Albania reports an OECD 1.0 stream.
            logger.debug("Exporting AL");
            return configure(stream, "1.0", CountryCodeType.AL);
        } else if ("2.0".equalsIgnoreCase(crsVersion)) {
            // OECD 2.0 stream.
            return configure(stream, "2.0", CountryCodeType.CH);
        } else if ("1.0".equalsIgnoreCase(crsVersion)) {
            // Switzerland CRS 1.0.
            return jaxb;
        } else {
            // Any other version: OECD 3.0 stream.
            return configure(stream, "3.0", CountryCodeType.CH);
        }
    }

    /**
     * Changes the helper it is given and returns that same instance as the exporter.
     */
    private static XMLExporter<CRSOECD> configure(CRS3OECDStreamHelper stream, String version, CountryCodeType reportFor) {
        stream.setCrsVersion(version);
        stream.setReportFor(reportFor);
        return stream;
    }

    /**
     * Load errors are logged and printed, not added to notes, and the result is null. If
     * unmarshalling works but prefill throws, the item is still returned, without prefill notes.
     */
    private CRS_WorkingItem getWorkingItemFromTRWI(File trwi, List<String> notes){
        CRS_WorkingItem workItem = null;
        try {
            JAXBContext context = JaxbCache.context(CRS_WorkingItem.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            workItem = (CRS_WorkingItem) unmarshaller.unmarshal(trwi);
            NotReportedCodes.prefill(workItem.getCrsoecd(), notes);
        } catch (Exception e) {
            logger.error("Could not load data from file:\n{}", trwi.getAbsolutePath(), e);
            System.err.println("Could not load data from file:\n" + trwi.getAbsolutePath());
        }
        return workItem;
    }

    /**
     * Imports the Excel workbook into a CRS payload, sets its version, generates the MessageRefID
     * and, if asked, the DocRefIDs, then writes payload and configuration as a TRWI working item.
     */
    private void convertXLS2TRWI( StepType stepType){
        // File formats must be set in the configuration files
        File source = stepType.getSource().getFullName().toFile();
        File target = stepType.getTarget().getFullName().toFile();

        // The report type defaults to CRS. A FATCA step ends here without writing any file or
        // message.
        AdditonalTypeParamValueEnumType repType = AdditonalTypeParamValueEnumType.CRS;
        if (containsKey(stepType.getAction().additionalParams, AdditonalTypeParamNameEnumType.REPORT_TYPE)) {
            repType = getValue(stepType.getAction().additionalParams, AdditonalTypeParamNameEnumType.REPORT_TYPE);
        }
        switch (repType) {
            case FATCA:
                break;
            case CRS:
            default:
                // CRS

                CRSConfiguration crsConfig = new CRSConfiguration();
                // The step's configuration file supplies the version, the reference ID rules and
                // the regex used below.
                crsConfig.loadFromFile(stepType.getConfigFile().getFullName().toFile());

                // This local instance hides the field and is the one used for all ID generation in
                // this method.
                Crs3Utils crsUtils = new Crs3Utils();
                ArrayList<String> errors = new ArrayList<>();
                String password =null;
                // Determine the template version of the Excel file
                Crs3ExtendedXlsmUtil xTenUtils = new Crs3ExtendedXlsmUtil();
                // The template version is read first, because it decides which import is chosen
                // below; problems go into errors.
                String templateSheet = xTenUtils.getVersion(source, password, errors);

                // Select the Excel import matching the template version and the configuration
                CrsExcelImportSelection selection = CrsExcelImportSelection.select(templateSheet, crsConfig,
                        "/ch/section11/tr/crs/CRS_TRSuite_DataDictionary_v2601.xlsx",
                        "resources/xls/CRS_TRSuite_DataDictionary_v2601.xlsx",
                        xTenUtils, new Crs3XlsmUtils(), errors);

                List<String> notes = new ArrayList<>();
                // A null selection, meaning no import fits the template version and configuration,
                // is handled the same as a failed import.
                CRSOECD imported = Objects.isNull(selection) ? null : selection.importExcel(source, password, errors, notes);
                if (Objects.isNull(imported)) {
                    // The import failed: stop without writing a TRWI or a report.
                    throw new IllegalStateException("Excel import of " + source + " failed: " + String.join("; ", errors));
                }
                CRSOECD payload = imported;
                // The configured version is used if set, otherwise the default version.
                String configVersion = crsConfig.getCrsVersion();
                // For example, a configured " 2.0 " is stored as "2.0", and a null or blank value
                // gives DEFAULT_VERSION, "3.0".
                payload.setVersion(Objects.nonNull(configVersion) && !configVersion.trim().isEmpty() ?
                        configVersion.trim() : DEFAULT_VERSION);

                // Prepare all needed data

                MessageRefIdRules msgRefIDRule = crsConfig.getMsgRefRule();
                // With no rule configured, the UUID rule is used.
                if (Objects.isNull(msgRefIDRule)){
                    msgRefIDRule = MessageRefIdRules.UUID;
                }

                // The imported payload must have a MessageSpec, since it is read here without a
                // check.
                CountryCodeType senderC = payload.getMessageSpec().getTransmittingCountry();
                CountryCodeType receiverC = payload.getMessageSpec().getReceivingCountry();
                XMLGregorianCalendar repPeriode = payload.getMessageSpec().getReportingPeriod();
                String yearInString = null;
                String year = null;
                try {
                    // yearInString is the year of the reporting period, and year adds 1231, the
                    // last day of that year in year-month-day form. A null reporting period
                    // throws, which is caught, and both stay null when passed on.
                    yearInString = Integer.toString(repPeriode.getYear());
                    year = yearInString + "1231";
                } catch (Exception e){
                    logger.error("Cannot convert year.", e);
                }

                // True unless the doCreateDocRefIDs parameter is present and set to NONE; an
                // absent parameter counts as a request.
                boolean docRefIdsRequested = !containsKey(stepType.getAction().additionalParams, AdditonalTypeParamNameEnumType.DO_CREATE_DOC_REF_I_DS)
                        || !AdditonalTypeParamValueEnumType.NONE.equals(getValue(stepType.getAction().additionalParams, AdditonalTypeParamNameEnumType.DO_CREATE_DOC_REF_I_DS));
                // Checked before any ID is generated, so a rule the command line cannot serve
                // stops the step before anything is written.
                String limitation = commandLineRefIdLimitation(msgRefIDRule, crsConfig.getDocRefRule(),
                        crsConfig.getAcctHolderDocRefRule(), docRefIdsRequested);
                if (Objects.nonNull(limitation)) {
                    throw new IllegalStateException("Conversion of " + source + " stopped: " + limitation);
                }

                String senderIN = payload.getMessageSpec().getSendingCompanyIN();
                // The running number is only used for rules with a running number; those are not
                // generated on the command line (see the limitation check above).
                String runningNumber = "";
                // Only the Costa Rica DocRefID rules use this number, and the limitation check has
                // already rejected them when DocRefIDs are requested.
                String crDocID = "";

                // Generate the MessageRefID and continue only if it was created successfully —
                // otherwise no correct TRWI can be written.
                int errorsBefore = errors.size();
                String msgRefID = crsUtils.generateMessageRefID(senderC, receiverC,
                        year, yearInString, senderIN, runningNumber, msgRefIDRule,
                        errors, crsConfig.getMsgRefIDRegex());
                if (Objects.isNull(msgRefID) || msgRefID.trim().isEmpty()) {
                    throw new IllegalStateException("Conversion of " + source + " stopped: no MessageRefID could be generated with rule " + msgRefIDRule +
                            (errors.size() > errorsBefore ? " - " + String.join("; ", errors.subList(errorsBefore, errors.size())) : ""));
                }
                payload.getMessageSpec().setMessageRefId(msgRefID);

                // Generate doc ref IDs
                AdditonalTypeParamValueEnumType generateDocRefIDs = AdditonalTypeParamValueEnumType.ALL;
                if (containsKey(stepType.getAction().additionalParams, AdditonalTypeParamNameEnumType.DO_CREATE_DOC_REF_I_DS)) {
                    generateDocRefIDs = getValue(stepType.getAction().additionalParams, AdditonalTypeParamNameEnumType.DO_CREATE_DOC_REF_I_DS);
                }
                // generate
                int curRepFiNo = 0;
                int curAcctHolderNo = 0;
                if (!AdditonalTypeParamValueEnumType.NONE.equals(generateDocRefIDs)) {
                    // generate Doc Ref IDs according to the setting
                    boolean generateOnlyMissing;
                    // ONLY_MISSING sets the flag that is passed to setDocRefIdOptional. ALL and
                    // any other value except NONE clear it.
                    switch (generateDocRefIDs) {
                        case ALL -> generateOnlyMissing = false;
                        case ONLY_MISSING -> generateOnlyMissing = true;
                        default -> generateOnlyMissing = false;
                    }
                    List<CrsBodyType> crsBodyList = payload.getCrsBody();
                    for (CrsBodyType crsBodyType : crsBodyList) {
                        // The reporting FI's TIN is read once per body and used for the FI's own
                        // DocRefID and for those of all its account reports.
                        String reportingFIIN = crsUtils.getReportingFiTIN(crsBodyType.getReportingFI());

                        // Reporting FI
                        crsBodyType.getReportingFI().getDocSpec().setDocRefIdOptional(
                                crsUtils.generateDocRefID(crsConfig, DocRefIdType.FI, senderIN, repPeriode.toString(), null,
                                        reportingFIIN, senderC.value(), receiverC.value(), curRepFiNo++, crDocID, msgRefID),
                                generateOnlyMissing);

                        // Accounts
                        List<CrsBodyType.ReportingGroup> repGrpList = crsBodyType.getReportingGroup();
                        for (CrsBodyType.ReportingGroup reportingGroup : repGrpList) {
                            List<CorrectableAccountReportType> accRepList = reportingGroup.getAccountReport();
                            for (CorrectableAccountReportType correctableAccountReportType : accRepList) {
                                // Account reports also pass the account holder's residence country
                                // code, where the FI DocRefID passes null.
                                String acctHolderRecCtrCd = crsUtils.getAcctHolderResidencCd(correctableAccountReportType);
                                correctableAccountReportType.getDocSpec().setDocRefIdOptional(
                                        crsUtils.generateDocRefID(crsConfig, DocRefIdType.AR, senderIN, repPeriode.toString(), acctHolderRecCtrCd,
                                                reportingFIIN, senderC.value(), receiverC.value(), curAcctHolderNo++, crDocID, msgRefID),
                                        generateOnlyMissing);
                            }
                        }
                    }
                }

                // Write data to TRWI
                if (Objects.nonNull(payload)) {
                    // The boolean result is not checked. A write failure is logged and printed
                    // inside saveWorkItem and is not added to errors.
                    saveWorkItem(payload, crsConfig, target);
                }
                // Generation errors and import notes are both reported under the source file name.
                report("XLS -> TRWI", source, errors);
                report("XLS -> TRWI", source, notes);
        }
    }

    /** Default CRS version used by the command line when none is configured. */
    private static final String DEFAULT_VERSION = "3.0";

    /**
     * States why a conversion for the command line must be stopped because the configuration
     * demands a reference ID the command line cannot provide, or {@code null} if it can run.
     * Rules needing a running number or the Costa Rica document number cannot be served by the
     * command line; such reference IDs must be generated in the TR Suite application.
     */
    public static String commandLineRefIdLimitation(MessageRefIdRules msgRule, DocRefIdRules fiRule,
                                                    DocRefIdRules arRule, boolean docRefIds) {
        // A null rule or a rule without a running number passes. CRS_CN passes even when it has a
        // running number.
        if (Objects.nonNull(msgRule) && !MessageRefIdRules.CRS_CN.equals(msgRule) && Objects.nonNull(msgRule.runningNumber())) {
            return "the MessageRefID rule " + msgRule.name() + " needs a running number, which the command line cannot ask for. "
                    + "Generate the reference IDs in the TRSuite application or use a configuration with a rule without running number.";
        }
        // DocRefID rules are checked only when DocRefIDs are requested. The FI rule is checked
        // before the account rule, and the first match decides the message; null rules never
        // match.
        if (docRefIds) {
            for (DocRefIdRules rule : new DocRefIdRules[]{fiRule, arRule}) {
                if (DocRefIdRules.CRS_CR_FI.equals(rule) || DocRefIdRules.CRS_CR_ACC.equals(rule)) {
                    return "the DocRefID rule " + rule.name() + " needs the Costa Rica document number, which the command line cannot ask for. "
                            + "Generate the reference IDs in the TRSuite application or set doCreateDocRefIDs to none.";
                }
            }
        }
        // Null means the command line can generate every ID the configuration requires.
        return null;
    }

    /**
     * Wraps the configuration and payload in a new working item, the same structure
     * getWorkingItemFromTRWI reads back, and writes it with indented output. Returns false when
     * marshalling fails.
     */
    private boolean saveWorkItem(CRSOECD payload, CRSConfiguration crsConfig, File workFile){
        boolean retVal = true;

        CRS_WorkingItem workingItem = new CRS_WorkingItem();
        workingItem.setCrsConfig(crsConfig);
        workingItem.setCrsoecd(payload);
        logger.info("Saving work to file: {}", workFile.getAbsolutePath());
        try {
            JAXBContext context = JaxbCache.context(CRS_WorkingItem.class);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(workingItem, workFile);
        } catch (Exception e) {
            logger.error("Can not write data to file:\n{}", workFile.getAbsolutePath(), e);
            System.err.println("Can not write data to file:\n" + workFile.getAbsolutePath());
            retVal = false;
        }
        return retVal;
    }

    /**
     * A null wID selects every work flow. Otherwise IDs are compared ignoring case, and a work
     * flow whose ID is null never matches.
     */
    private boolean executeThisWorkFlow(WorkFlowType workFlowType, String wID) {
        if (Objects.isNull(wID)) {
            return true;
        }
        return wID.equalsIgnoreCase(workFlowType.getWorkflowID());
    }
}
