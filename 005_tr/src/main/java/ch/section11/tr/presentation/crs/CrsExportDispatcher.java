package ch.section11.tr.presentation.crs;

import ch.section11.estv.EstvUtils;
import ch.section11.pdf.CRS3CustomerInfoPDFWriter;
import ch.section11.stream.BBDMStreamHelper;
import ch.section11.stream.FCXMLStreamHelperV22;
import ch.section11.stream.FIStreamHelper;
import ch.section11.stream.crs3.CRS3OECDStreamHelper;
import ch.section11.tr.cli.WorkFlowDispatcher;
import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs3.CRS3toCRS2Converter;
import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.ObjectFactory;
import ch.section11.tr.crs3.PartyAccess;
import ch.section11.tr.crypto.KeyMaterialFiles;
import ch.section11.tr.presentation.ReportDates;
import ch.section11.tr.util.FileSizeLimit;
import ch.section11.tr.util.IncompleteFiles;
import ch.section11.tr.xml.ExportSequenceGuard;
import ch.section11.tr.xml.XMLExporter;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for CRS/TR file exports.
 *
 * <p>
 * The dispatcher chooses which exporter writes which format, handles the
 * version/validator choice (Uruguay), the documentation modes, the NIL
 * exports and the Switzerland archive loop. Callers describe an export with a
 * {@link Request}.
 *
 * <p>
 * The exporter helpers are passed in through the constructor.
 *
 * <ul>
 * <li>For formats that keep them, payload errors are folded into the result of
 * the write.</li>
 * <li>A non-throwing write that recorded an error counts as a failure.</li>
 * </ul>
 */
public class CrsExportDispatcher {

    static final Logger logger = LoggerFactory.getLogger(CrsExportDispatcher.class);

    static final DateTimeFormatter LOG_FILE_NAME = DateTimeFormatter.ofPattern("yyyyMMddHHmm'_log.txt'");
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final CRS3OECDStreamHelper streamHelper;
    private final Crs3Utils crsUtils;
    private final FIStreamHelper fiStreamHelper;
    private final BBDMStreamHelper bbdmStreamHelper;
    private final EstvUtils estvUtils;
    private final CRS3CustomerInfoPDFWriter pdfPrinter;

    /** Reason shown when a file mixes test and production DocTypeIndics. */
    public static final String CH_MIXED_DOC_TYPES = "mixed test and production DocTypeIndics";

    /**
     * Prefix of the warning for a production archive with a test file name.
     */
    public static final String CH_PRODUCTION_NAMED_TEST = "WARNING: production archive with a test file name: ";

    /** Shown when an unexpected error stopped the archive step. */
    public static final String CH_NOT_GENERATED = "CH Archive NOT generated";

    /** Every format the UI can ask for. */
    public enum Format {
	/** Regular CRS XML — version from {@code Request.crsVersion}. */
	OECD(false, false),
	/** Regular NIL report; routes to Uruguay when the validator asks for it. */
	NIL(true, false),
	/** FI stream XML, regular. */
	TAXFI(false, true),
	/** FI stream XML, NIL report. */
	TAXFI_NIL(true, true),
	/** FC XML (Curacao), over the OECD 1 conversion. */
	FCXML(false, true),
	/** BBDM message. */
	BBDM(false, true);

	/** Whether this format is a NIL report. */
	public final boolean nilReport;
	/** Whether the payload errors are folded into the result of this format's export. */
	public final boolean keepsPayloadErrors;

	Format(boolean nilReport, boolean keepsPayloadErrors) {
	    this.nilReport = nilReport;
	    this.keepsPayloadErrors = keepsPayloadErrors;
	}
    }

    /**
     * What to export and where.
     */
    public static final class Request {
	final Format format;
	final File target;

	/** {@link Format#OECD}, {@link Format#NIL} and {@link Format#BBDM}. */
	String crsVersion;
	/** {@link Format#OECD} and {@link Format#NIL}. */
	String validatorClassName;
	/** {@link Format#BBDM} inputs. */
	String bbdmType;
	String documentId;
	String producer;
	String product;
	String productVersion;
	String identifierValue;
	String identifierText;
	/** Defaults to "ABN". */
	String identifierName = "ABN";
	/** Applied to XML writes after the file exists. */
	FileSizeLimit fileSizeLimit = FileSizeLimit.NONE;

	public Request(Format format, File target) {
	    this.format = Objects.requireNonNull(format, "format");
	    this.target = target;
	}

	public Request crs(String version, String validatorClassName) {
	    this.crsVersion = version;
	    this.validatorClassName = validatorClassName;
	    return this;
	}

	public Request bbdm(String type, String documentId, String producer, String product, String productVersion,
		String identifierValue, String identifierText) {
	    this.bbdmType = type;
	    this.documentId = documentId;
	    this.producer = producer;
	    this.product = product;
	    this.productVersion = productVersion;
	    this.identifierValue = identifierValue;
	    this.identifierText = identifierText;
	    return this;
	}

	public Request bbdmIdentifierName(String identifierName) {
	    this.identifierName = identifierName;
	    return this;
	}

	public Request fileSizeLimit(FileSizeLimit limit) {
	    // A null limit is stored as NONE, so check can always be called on it.
	    this.fileSizeLimit = Objects.isNull(limit) ? FileSizeLimit.NONE : limit;
	    return this;
	}

	public Format getFormat() {
	    return format;
	}

	public File getTarget() {
	    return target;
	}
    }

    /**
     * The outcome of an export, with its messages and warnings.
     */
    public static final class Result {
	private final Format format;
	private final File file;
	private final boolean written;
	private final List<String> messages;
	private final List<String> warnings;

	Result(Format format, File file, boolean written, List<String> messages) {
	    this(format, file, written, messages, Collections.emptyList());
	}

	Result(Format format, File file, boolean written, List<String> messages, List<String> warnings) {
	    this.format = format;
	    this.file = file;
	    this.written = written;
	    // Both lists are copied, so errors added later to the list passed in do not change this
	    // Result.
	    this.messages = Collections.unmodifiableList(new ArrayList<>(messages));
	    this.warnings = Collections.unmodifiableList(new ArrayList<>(warnings));
	}

	/** Non-fatal advisories (such as an oversized output file) for the UI. */
	public List<String> getWarnings() {
	    return warnings;
	}

	public Format getFormat() {
	    return format;
	}

	public File getFile() {
	    return file;
	}

	/** Whether the file was written. */
	public boolean isWritten() {
	    return written;
	}

	public List<String> getMessages() {
	    return messages;
	}

	/**
	 * All messages joined with the given separator.
	 */
	public String errorMessage(String separator) {
	    return String.join(separator, messages);
	}
    }

    /**
     * Runs one export off the FX thread.
     */
    public static final class ExportService extends Service<Result> {
	private final CrsExportDispatcher dispatcher;
	private final Request request;
	private final CRSOECD payload;
	private final List<String> payloadErrors;

	public ExportService(CrsExportDispatcher dispatcher, Request request, CRSOECD payload, List<String> payloadErrors) {
	    this.dispatcher = dispatcher;
	    this.request = request;
	    this.payload = payload;
	    // The list is copied when the service is built, and null is treated as empty. Later
	    // changes to the caller's list do not reach the task.
	    this.payloadErrors = new ArrayList<>(Objects.isNull(payloadErrors) ? Collections.emptyList() : payloadErrors);
	}

	@Override
	protected Task<Result> createTask() {
	    return new Task<Result>() {
		@Override
		protected Result call() throws Exception {
		    // A null target shows an empty file name instead of failing.
		    updateMessage("Exporting to file: "
			    + (Objects.isNull(request.target) ? "" : request.target.getName()));
		    return dispatcher.export(request, payload, payloadErrors);
		}
	    };
	}
    }

    public CrsExportDispatcher(CRS3OECDStreamHelper streamHelper, Crs3Utils crsUtils, FIStreamHelper fiStreamHelper,
	    BBDMStreamHelper bbdmStreamHelper, EstvUtils estvUtils, CRS3CustomerInfoPDFWriter pdfPrinter) {
	this.streamHelper = streamHelper;
	this.crsUtils = crsUtils;
	this.fiStreamHelper = fiStreamHelper;
	this.bbdmStreamHelper = bbdmStreamHelper;
	this.estvUtils = estvUtils;
	this.pdfPrinter = pdfPrinter;
    }

    /**
     * The OECD exporter for the given version and validator.
     */
    public XMLExporter<CRSOECD> oecdExporter(String crsVersion, String validatorClassName) {
	return WorkFlowDispatcher.oecdExporter(crsVersion, validatorClassName, streamHelper, crsUtils);
    }

    public static boolean isUruguay(String validatorClassName) {
	return WorkFlowDispatcher.isUruguay(validatorClassName);
    }

    public static String uruguayStreamVersion(String crsVersion) {
	return WorkFlowDispatcher.uruguayStreamVersion(crsVersion);
    }

    /**
     * Sets the version and reporting country of a stream helper used for a split
     * run.
     */
    public static void configureSplitStream(CRS3OECDStreamHelper helper, String crsVersion, String validatorClassName) {
	if (isUruguay(validatorClassName)) {
	    // Uruguay writes under the mapped stream version and reports for UY. All other validators
	    // report for CH with the version unchanged.
	    helper.setCrsVersion(uruguayStreamVersion(crsVersion));
	    helper.setReportFor(CountryCodeType.UY);
	} else {
	    helper.setCrsVersion(crsVersion);
	    helper.setReportFor(CountryCodeType.CH);
	}
    }

    /**
     * NIL report exporter for the given CRS version.
     */
    public XMLExporter<CRSOECD> nilExporter(String crsVersion) {
	return nilExporter(crsVersion, null);
    }

    /** Uruguay-routed when {@code validatorClassName} names the Uruguay override. */
    public XMLExporter<CRSOECD> nilExporter(String crsVersion, String validatorClassName) {
	if (isUruguay(validatorClassName)) {
	    return stream(uruguayStreamVersion(crsVersion), CountryCodeType.UY);
	}
	if ("2.0".equalsIgnoreCase(crsVersion)) {
	    return stream("2.0", CountryCodeType.CH);
	}
	if ("3.0".equalsIgnoreCase(crsVersion)) {
	    return stream("3.0", CountryCodeType.CH);
	}
	// Any other version, null included, falls back to crsUtils as the exporter, because
	// equalsIgnoreCase is false for null.
	return (XMLExporter) crsUtils;
    }

    /**
     * This changes the shared streamHelper. The version and country stay set on it for every later
     * use of the same helper, including OECD exports and split runs.
     */
    private XMLExporter<CRSOECD> stream(String version, CountryCodeType reportFor) {
	streamHelper.setCrsVersion(version);
	streamHelper.setReportFor(reportFor);
	return (XMLExporter) streamHelper;
    }

    /**
     * The single export entry point.
     *
     * @param request       format, target and format-specific inputs
     * @param payload       the payload to export
     * @param payloadErrors errors held by that payload — folded into the result
     *                      when the format keeps them
     */
    public Result export(Request request, CRSOECD payload, List<String> payloadErrors) throws Exception {
	ArrayList<String> errors = new ArrayList<>();
	// OECD and NIL never receive the payload errors. Only formats with keepsPayloadErrors start
	// with them in the error list.
	if (request.format.keepsPayloadErrors && Objects.nonNull(payloadErrors)) {
	    errors.addAll(payloadErrors);
	}
	switch (request.format) {
	case OECD:
	    return xml(request, oecdExporter(request.crsVersion, request.validatorClassName), payload, errors);
	case NIL:
	    return xml(request, nilExporter(request.crsVersion, request.validatorClassName), payload, errors);
	case TAXFI:
	    return guarded(request, request.target, errors, () -> fiStreamHelper.write(request.target, payload, errors));
	case TAXFI_NIL:
	    return guarded(request, request.target, errors,
		    () -> new FIStreamHelper().write(request.target, payload, errors));
	case FCXML:
	    return fcXml(request, payload, errors);
	case BBDM:
	    return bbdm(request, payload, errors);
	default:
	    throw new IllegalArgumentException("unknown format " + request.format);
	}
    }

    /**
     * Writes an XML export and, when the file was created, checks it against the
     * file size limit.
     */
    private Result xml(Request request, XMLExporter<CRSOECD> exporter, CRSOECD payload, ArrayList<String> errors)
	    throws Exception {
	// A one-element array lets the lambda hand back the exporter's return value. It stays false
	// when exportPayload throws, but in that case guarded rethrows before it is read.
	final boolean[] created = { false };
	Result guarded = guarded(request, request.target, errors,
		() -> created[0] = exporter.exportPayload(payload, request.target, errors));
	List<String> warnings = new ArrayList<>();
	// The size limit is only checked for a file the exporter reports as created. Exceeding the
	// limit adds a warning; it never turns the result into a failure.
	if (created[0]) {
	    request.fileSizeLimit.check(request.target).ifPresent(warnings::add);
	}
	// For OECD and NIL, written is the exporter's own return value, not the outcome of
	// hasFailures. Errors recorded during the write still appear in the messages.
	return new Result(request.format, request.target, created[0], guarded.getMessages(), warnings);
    }

    /**
     * Writes an FC XML file over the OECD 1 conversion and validates it against
     * the v2.2 schema. National controlling person types and Uruguay-only values
     * are rejected before anything is written.
     */
    private Result fcXml(Request request, CRSOECD payload, ArrayList<String> errors) throws Exception {
	final boolean[] ok = { false };
	// The non-short-circuit "|" is required so that both checks run and both record their errors.
	// With "||" a national controlling person type would hide any Uruguay-only values from the
	// same run.
	if (!Crs3Utils.checkNoNationalCtrlgPersonType(payload, errors, "a Curacao FC XML file")
		| !Crs3Utils.checkUruguayOnlyValues(payload, errors, "a Curacao FC XML file")) {
	    return new Result(request.format, request.target, false, errors);
	}
	// The Result of guarded is not used here. The final result is decided below from all errors,
	// including schema validation errors.
	guarded(request, request.target, errors,
		() -> ok[0] = new FCXMLStreamHelperV22().writeCRS_FCXMLv22(request.target, toCrs1(payload), errors));
	// Validation only runs when the writer returned true. Its errors are appended to the same
	// list, so an invalid file gives written false.
	if (ok[0]) {
	    new ValidateXMLCmd().invoke(request.target.getAbsolutePath(),
		    "/ch/section11/tr/xsd/fcxml/2_2/FatcaCrs_v2.2.xsd",
		    "resources/xsd/fcxml/2_2/FatcaCrs_v2.2.xsd", errors);
	}
	return new Result(request.format, request.target, !hasFailures(errors), errors);
    }

    private Result bbdm(Request request, CRSOECD payload, ArrayList<String> errors) throws Exception {
	guarded(request, request.target, errors, () -> {
	    bbdmStreamHelper.setCrsVersion(request.crsVersion);
	    // BBDM messages always report for AU, whatever the CRS version is.
	    bbdmStreamHelper.setReportFor(CountryCodeType.AU);
	    bbdmStreamHelper.writeBDDMessage(BBDMStreamHelper.crsServiceName(request.crsVersion, request.bbdmType),
		    request.target, request.documentId, request.producer, request.product, request.productVersion,
		    request.identifierName, request.identifierValue, request.identifierText, payload, errors);
	});
	// A write that throws nothing but leaves no file, or an empty one, is still recorded as an
	// error. That makes the result a failure.
	if (!request.target.isFile() || request.target.length() == 0) {
	    errors.add("No BBDM file was written: " + request.target.getAbsolutePath());
	}
	return new Result(request.format, request.target, !hasFailures(errors), errors);
    }

    /**
     * Runs a write step on a snapshot of the target file; when the step throws or
     * records a write error, a target it created or changed is removed.
     */
    private Result guarded(Request request, File file, List<String> errors, WriteStep step) throws Exception {
	// The snapshot is taken before the write so that removeIfTouched can tell a pre-existing,
	// untouched file from one this step created or rewrote. For a missing file, lastModified and
	// length are 0.
	boolean existed = file.exists();
	long modified = file.lastModified();
	long length = file.length();
	try {
	    step.run();
	} catch (Exception e) {
	    removeIfTouched(file, existed, modified, length);
	    throw e;
	}
	// File.toString is its path, so writers must report failures as exactly "Error writing file: "
	// followed by the same path form. Any other wording is not treated as a write error and the
	// file is left in place.
	String marker = "Error writing file: " + file;
	if (errors.stream().anyMatch(m -> Objects.nonNull(m) && m.startsWith(marker))) {
	    removeIfTouched(file, existed, modified, length);
	}
	// Any failure in errors counts here, including payload errors folded in for formats that keep
	// them. So a clean write with payload errors still has written false.
	return new Result(request.format, file, !hasFailures(errors), errors);
    }

    public static boolean hasFailures(List<String> messages) {
	return ExportSequenceGuard.hasFailures(messages);
    }

    private static void removeIfTouched(File file, boolean existed, long modified, long length) {
	// The target is removed if it did not exist before, or if its timestamp or length changed. A
	// file that existed and was left unchanged is kept.
	if (!existed || file.lastModified() != modified || file.length() != length) {
	    IncompleteFiles.remove(file);
	}
    }

    private interface WriteStep {
	void run() throws Exception;
    }

    /**
     * Converts a CRS 3 payload to the CRS 1 model by way of CRS 2.
     */
    static ch.section11.tr.crs.CRSOECD toCrs1(CRSOECD payload) {
	return new CRS2toCRS1Converter().convert(new CRS3toCRS2Converter().convert(payload));
    }

    // ----- Switzerland archive -----

    /**
     * Builds the CH archive for one XML file with the selected certificate.
     */
    public boolean createChArchive(File xmlFile, String certFile) {
	return createChArchive(xmlFile, certFile, false);
    }

    public boolean createChArchive(File xmlFile, String certFile, boolean test) {
	return estvUtils.creatArchive(xmlFile.getAbsolutePath(),
		Objects.isNull(certFile) ? null : new File(certFile), test);
    }

    /**
     * The archive file of a production submission of the given XML file.
     */
    public static File chArchiveOf(File xmlFile) {
	return chArchiveOf(xmlFile, false);
    }

    public static File chArchiveOf(File xmlFile, boolean test) {
	return new File(EstvUtils.archiveFileName(xmlFile.getAbsolutePath(), test));
    }

    /**
     * Whether the file is a test submission; {@code null} when that cannot be
     * decided.
     */
    public static Boolean chTestSubmissionOf(File xmlFile) {
	return Crs3Utils.isTestMessageFile(xmlFile);
    }

    /** The per-file part of a {@link #createChArchives} run. */
    public ArchiveOutcome archiveCh(File xmlFile, String certFile) {
	// If the test or production status cannot be decided, no archive is built and the outcome is
	// marked as mixed. The message then names the mixed DocTypeIndics.
	Boolean test = chTestSubmissionOf(xmlFile);
	if (Objects.isNull(test)) {
	    return new ArchiveOutcome(xmlFile, false, false, false, true);
	}
	return new ArchiveOutcome(xmlFile, createChArchive(xmlFile, certFile, test), false, test, false);
    }

    public static final class ArchiveOutcome {
	public final File source;
	public final boolean created;
	public final boolean unexpected;
	public final boolean test;
	public final boolean mixed;

	ArchiveOutcome(File source, boolean created, boolean unexpected) {
	    this(source, created, unexpected, false, false);
	}

	ArchiveOutcome(File source, boolean created, boolean unexpected, boolean test, boolean mixed) {
	    this.source = source;
	    this.created = created;
	    this.unexpected = unexpected;
	    this.test = test;
	    this.mixed = mixed;
	}

	public File archive() {
	    return CrsExportDispatcher.chArchiveOf(source, test);
	}

	/** The visible warning, when the produced archive name can still route a production file as test. */
	public String warning() {
	    if (created && !test) {
		String name = archive().getName();
		// The prefix check ignores case and only looks at the first four characters. For example,
		// "test_x.zip" and "TESTx.zip" warn, while "MyTest.zip" does not.
		if(!name.regionMatches(true, 0, "Test", 0, 4)) {
		    return null;
		}
		return CH_PRODUCTION_NAMED_TEST + name + " - the ESTV treats files whose name starts with \"Test\" as test submissions and rejects a production report in them (50011). Rename the XML file so that its name does not start with \"Test\" and generate the archive again.";
	    }
	    return null;
	}

	public String message() {
	    if (created) {
		return (test ? "CH test archive generated" : "CH Archive generated") + " - File " + archive().getName() + " saved.";
	    }
	    if (unexpected) {
		return CH_NOT_GENERATED;
	    }
	    return "CH Archive NOT generated for file " + source.getPath()
		    + (mixed ? " - mixed test and production DocTypeIndics" : "");
	}

	String logText() {
	    if (created) {
		return (test ? " CH test archive generated" : " CH Archive generated")
			+ (warning() == null ? "" : " - " + warning());
	    }
	    return " CH Archive NOT generated" + (mixed ? " - mixed test and production DocTypeIndics" : "");
	}
    }

    /**
     * Validates and archives every selected XML for Switzerland in one log file,
     * moves the archives into the {@code upload} directory and deletes leftover
     * plain key files.
     */
    public List<ArchiveOutcome> createChArchives(File sourceDir, String[] xmlFiles, String crsVersion,
	    String certFile) {
	List<ArchiveOutcome> outcomes = new ArrayList<>();
	ArrayList<String> errors = new ArrayList<>();
	ValidateXMLCmd validator = new ValidateXMLCmd();
	// The name has minute resolution. A second run in the same minute reuses it, and the line
	// below deletes the earlier log.
	Path logFilePath = Paths.get(sourceDir + File.separator + LocalDateTime.now().format(LOG_FILE_NAME));
	try {
	    Files.deleteIfExists(logFilePath);
	    Files.createFile(logFilePath);
	    try (BufferedWriter logFileWriter = new BufferedWriter(new FileWriter(logFilePath.toString()))) {
		logFileWriter.append("Starting ").append(LocalDateTime.now().format(TIMESTAMP)).append(System.lineSeparator());
		// An empty selection is only logged. The upload move and key deletion below still run.
		if (xmlFiles.length == 0) {
		    logFileWriter.append("Folder or File: ").append(sourceDir.getPath()).append(" is empty or does not exists.")
			    .append(System.lineSeparator());
		}
		for (String xmlFilePath : xmlFiles) {
		    logFileWriter.append("File: ").append(xmlFilePath);
		    File source = new File(xmlFilePath);
		    try {
			boolean cont;
			// Only "2.0" uses the CRS 2 schema. Any other value, null included, is validated
			// against CRS 3.
			if ("2.0".equalsIgnoreCase(crsVersion)) {
			    cont = validator.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs2/CrsXML_v2.0.xsd",
			    "resources/xsd/crs2/CrsXML_v2.0.xsd", errors).isValid();
			} else {
			    cont = validator.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs3/CrsXML_v3.0.xsd",
				"resources/xsd/crs3/CrsXML_v3.0.xsd", errors).isValid();
			}
			// A file that fails schema validation is not archived. It is reported as not created,
			// not unexpected and not mixed.
			ArchiveOutcome outcome = cont ? archiveCh(source, certFile) : new ArchiveOutcome(source, false, false);
			outcomes.add(outcome);
			logFileWriter.append(outcome.logText()).append(System.lineSeparator());
		    } catch (Exception ex) {
			// An error on one file is recorded for that file and the loop goes on with the next
			// one.
			outcomes.add(new ArchiveOutcome(source, false, true));
			logger.error("Unexpected error occurred", ex);
			logFileWriter.append(" Unexpected error!" + ex.toString() + System.lineSeparator());
		    }
		}
		// Move the generated ZIP archives into the "upload" folder.
		Path uploadDir = Paths.get(sourceDir.toString(), "upload");
		if (!Files.exists(uploadDir)) {
		    Files.createDirectories(uploadDir);
		}
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(sourceDir.toPath())) {
		    for (Path zipFile : stream) {
			// The suffix match ignores case, and every ZIP in sourceDir is moved, not only those
			// built in this run. A file of the same name in upload is overwritten.
			if (zipFile.getFileName().toString().toUpperCase().endsWith(".ZIP")) {
			    Files.move(zipFile, uploadDir.resolve(zipFile.getFileName()),
				    StandardCopyOption.REPLACE_EXISTING);
			}
		    }
		} catch (Exception e) {
		    logger.error("Unexpected file error occurred ", e);
		    logFileWriter.append(" Unexpected error!" + e.toString() + System.lineSeparator());
		}
		// Plaintext key material must not outlive the run.
		int removedKeys = KeyMaterialFiles.deleteMatching(sourceDir, KeyMaterialFiles.KEY_MATERIAL_SUFFIXES);
		removedKeys += KeyMaterialFiles.deleteMatching(new File(sourceDir, "keys"), KeyMaterialFiles.KEY_MATERIAL_SUFFIXES);
		if (removedKeys > 0) {
		    logger.info("Deleted " + removedKeys + " leftover plain key file(s) in " + sourceDir.getPath());
		    logFileWriter.append("Deleted ").append(String.valueOf(removedKeys))
			    .append(" leftover plain key file(s).").append(System.lineSeparator());
		}
	    }
	} catch (Exception e) {
	    logger.error("Unexpected file error occurred ", e);
	}
	return outcomes;
    }

    // ----- documentation -----

    public enum Documentation {
	SINGLE_FILE, PER_ACCOUNT, PER_REPORTING_FI
    }

    /**
     * Writes the customer documentation described in {@code mode}, returning false
     * and recording an error when the target folder is not usable.
     */
    public boolean documentation(Documentation mode, String path, CRSOECD payload, boolean anonymize,
	    List<String> errors) {
	// In SINGLE_FILE mode, path is the output file itself, so the folder check below does not
	// apply.
	if (Documentation.SINGLE_FILE.equals(mode)) {
	    return pdfPrinter.printSingleDocument(payload, new File(path), errors);
	}
	try {
	    File pdfFolder = new File(path);
	    // The other modes need path to exist and be writable. Otherwise one error is recorded and
	    // nothing is written.
	    if (!pdfFolder.exists() || !pdfFolder.canWrite()) {
		errors.add("The folder " + path + " does not exist or cannot be written.");
		return false;
	    }
	    if (Documentation.PER_REPORTING_FI.equals(mode)) {
		return perReportingFi(pdfFolder, payload, errors);
	    }
	    return perAccount(pdfFolder, payload, anonymize, errors);
	} catch (Exception e) {
	    errors.add(e.getMessage());
	    logger.error("Cannot write files", e);
	    return false;
	}
    }

    private boolean perReportingFi(File pdfFolder, CRSOECD payload, List<String> errors) {
	boolean allWritten = true;
	ObjectFactory objectFactory = new ObjectFactory();
	MessageSpecType msgSpec = payload.getMessageSpec();
	for (CrsBodyType crsBody : payload.getCrsBody()) {
	    for (CrsBodyType.ReportingGroup reportingGroup : crsBody.getReportingGroup()) {
		CRSOECD tmpPayload = objectFactory.createCRSOECD();
		// Each one-group payload shares the original MessageSpec and holds the same ReportingGroup
		// object, not copies.
		tmpPayload.setMessageSpec(msgSpec);
		tmpPayload.setVersion(payload.getVersion());
		CrsBodyType crsBodyType = objectFactory.createCrsBodyType();
		crsBodyType.setReportingFI(crsBody.getReportingFI());
		crsBodyType.getReportingGroup().add(reportingGroup);
		tmpPayload.getCrsBody().add(crsBodyType);
		// The name uses only the first IN and the first name of the reporting FI. When a body has
		// more than one reporting group, the group's position is appended to keep the names apart.
		String fileName = PartyAccess.in(crsBody.getReportingFI(), 0) + "_"
			+ PartyAccess.name(crsBody.getReportingFI(), 0)
			+ (crsBody.getReportingGroup().size() > 1
				? "_" + (crsBody.getReportingGroup().indexOf(reportingGroup) + 1) : "")
			+ ".pdf";
		// Characters not allowed in Windows file names are dropped. For example, "A/B: Ltd"
		// becomes "AB Ltd".
		File outFile = new File(pdfFolder.getPath() + File.separator + fileName.replaceAll("[\\\\/:*?\"<>|]", ""));
		logger.debug("writing: " + outFile.getPath());
		// "&=" does not short-circuit, so every document is still attempted after a failure. The
		// method returns false if any one failed.
		allWritten &= pdfPrinter.printSingleDocument(tmpPayload, outFile, errors);
	    }
	}
	return allWritten;
    }

    private boolean perAccount(File pdfFolder, CRSOECD payload, boolean anonymize, List<String> errors) {
	boolean allWritten = true;
	String repPeriod = ReportDates.reportingPeriod(payload.getMessageSpec().getReportingPeriod());
	MessageSpecType msgSpec = payload.getMessageSpec();
	for (CrsBodyType body : payload.getCrsBody()) {
	    CorrectableOrganisationPartyType repFI = body.getReportingFI();
	    for (CrsBodyType.ReportingGroup reportingGroup : body.getReportingGroup()) {
		for (CorrectableAccountReportType acct : reportingGroup.getAccountReport()) {
		    List<ControllingPersonType> ownerList = acct.getControllingPerson();
		    // An account without controlling persons gets one page for the holder, with a null
		    // owner. Otherwise there is one page per controlling person and none for the holder
		    // alone.
		    if (Objects.isNull(ownerList) || ownerList.isEmpty()) {
			String name = crsUtils.getAcctHoldNameForFileName(acct);
			File outFile = pdfFile(pdfFolder, crsUtils.getAcctHoldAccountNumber(acct), name, anonymize);
			allWritten &= pdfPrinter.printSinglePage(repFI, acct, repPeriod, msgSpec, null, outFile, errors);
		    } else {
			for (ControllingPersonType owner : ownerList) {
			    String name = crsUtils.getCtrPersNameForFileName(owner);
			    File outFile = pdfFile(pdfFolder, crsUtils.getAcctHoldAccountNumber(acct), name, anonymize);
			    allWritten &= pdfPrinter.printSinglePage(repFI, acct, repPeriod, msgSpec, owner, outFile, errors);
			}
		    }
		}
	    }
	}
	return allWritten;
    }

    private static File pdfFile(File pdfFolder, String accountNumber, String name, boolean anonymize) {
	String fileName = accountNumber + "_"
		+ (anonymize ? DigestUtils.sha256Hex(name).toUpperCase() : name) + ".pdf";
	File outFile = new File(pdfFolder.getPath() + File.separator + fileName.replaceAll("[\\\\/:*?\"<>|]", ""));
	logger.debug("writing: " + outFile.getPath());
	return outFile;
    }

    // ----- statistics -----

    /**
     * Writes the country summary of a payload with the controlling person counts
     * supplied by the caller.
     */
    public boolean writeStatistics(File statsExport, Set<CountryCodeType> countries,
	    Function<CountryCodeType, Integer> controllingPersons) {
	try {
	    // Any existing statistics file is replaced. An I/O error is logged and reported as false.
	    Files.deleteIfExists(statsExport.toPath());
	    Files.createFile(statsExport.toPath());
	    try (BufferedWriter out = new BufferedWriter(new FileWriter(statsExport))) {
		out.append("File created " + LocalDateTime.now().format(TIMESTAMP) + System.lineSeparator());
		out.append("Number of countries: " + countries.size() + System.lineSeparator());
		for (CountryCodeType country : countries) {
		    out.append("Country: " + country.value() + System.lineSeparator());
		    // A null count from the function is written as "null" by string concatenation.
		    out.append("\t Controlling Persons: " + controllingPersons.apply(country) + System.lineSeparator());
		}
	    }
	    return true;
	} catch (Exception e) {
	    logger.error("Unexpected file error occurred ", e);
	    return false;
	}
    }

    static String lines(List<String> messages) {
	// The lines are joined with "\n" whatever the platform line separator is.
	return messages.stream().collect(Collectors.joining("\n"));
    }
}
