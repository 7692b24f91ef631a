/*
 * Runs the payload-to-packet pipeline on a JavaFX Service background task, one file after the
 * other, and returns a Result that collects errors, notices and one TranmissionArchivInfo per
 * finished file. For each file the task reads the XML version and GIIN and asks the Confirmer when
 * the GIIN differs from the sender GIIN. It then runs whichever of steps 1 to 8 are enabled in the
 * per-file temp folder, deletes key material, and moves the packet to the upload folder or copies
 * the source file to the processed or failed folder. All files share one errors list, and each
 * file finds its own entries through the list size taken before it starts. Commands, Request and
 * the listeners are read when start() creates the task, so the setters must be called first; after
 * an uncancelled run a PDF creation protocol is written.
 */
package ch.section11.tr.presentation.ides;

import ch.section11.pdf.IdesPdfUtils;
import ch.section11.tr.business.ides.CompressXMLCmd;
import ch.section11.tr.business.ides.CreateSenderMetadataCmd;
import ch.section11.tr.business.ides.CreateZIPCmd;
import ch.section11.tr.business.ides.EncryptAESCmd;
import ch.section11.tr.business.ides.EncryptHctaAESCmd;
import ch.section11.tr.business.ides.EncryptXMLCmd;
import ch.section11.tr.business.ides.SignXMLCmd;
import ch.section11.tr.crypto.KeyMaterialFiles;
import ch.section11.tr.ides.TranmissionArchivInfo;
import ch.section11.tr.model.ides.IDESConfiguration;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background execution of the IDES transmission archive pipeline (steps 1-9) for one or many FATCA
 * payload files, followed by a PDF creation protocol. A GIIN mismatch is resolved through the
 * {@link IdesPipeline.Confirmer}; the task can be cancelled between steps.
 */
public class IdesArchiveService extends Service<IdesArchiveService.Result> {

    static final Logger logger = LoggerFactory.getLogger(IdesArchiveService.class);
    /**
     * Progress ticks per file: steps 1 to 8 call step() once each when they run, and step 9 never
     * ticks; with 3 files the total is 24 and the second file starts at 8.
     */
    static final int STEPS_PER_FILE = 8;
    static final String TEST_VERSION_NOTICE = "Testversion of TRSuite does not support productive document types. Testfile generated: ";
    /**
     * Added as a notice with the file name after a successful step 7 when the file is a WRAPPER
     * and the communication type is RPT.
     */
    static final String WRAPPER_RPT_NOTICE = "A FATCA Report (RPT) must be an XML file (IRS Publication 5188, section 2.5); a wrapped non-XML file is sent with another communication type (e.g. NTF), which the IRS provides for tax authorities. Please check the communication type for: ";

    /**
     * The commands executing the individual pipeline steps.
     */
    public static final class Commands {
        /**
         * xmlUtils handles the test doc-type copy, version detection and GIIN extraction; each
         * stepN command runs only when the matching Request.stepN flag is set and the file is
         * still marked as continuing.
         */
        public XMLUtils xmlUtils;
        public ValidateXMLCmd step1;
        public SignXMLCmd step2;
        public CompressXMLCmd step3;
        public EncryptXMLCmd step4;
        public EncryptAESCmd step5;             // IRS AES key
        public EncryptHctaAESCmd step6;         // HCTA AES key
        public CreateSenderMetadataCmd step7;
        public CreateZIPCmd step8;              // packet assembly
    }

    /**
     * Run parameters and the flags selecting which steps are executed.
     */
    public static final class Request {
        public String payloadPath;
        /**
         * A null list is also treated as empty by the task; an empty list adds one error, but the
         * protocol is still written.
         */
        public String[] fileList = new String[0];
        /**
         * In folder mode, with step 7 enabled, a new sender file ID is generated for every file.
         */
        public boolean folderMode;
        public String giin;
        public String receiverGIIN;
        public String taxYear;
        public String originTransID;
        public boolean revisioned;
        public String senderFileID;
        public String email;
        public String workingDir;
        /**
         * Applies to the move into the upload folder and to the copies into the processed and
         * failed folders.
         */
        public boolean overwriteFiles;
        public String fatcaCommunicationType;
        public boolean testVersion;
        /**
         * "ALL" validates each file against the schema of its detected version; any other value
         * must equal the detected version, or step 1 fails.
         */
        public String xmlSchema;
        public String hctaGIIN;
        public IDESConfiguration config;

        /**
         * Step 9 has no command; its flag only triggers the step-image notification of a
         * successful file.
         */
        public boolean step1;
        public boolean step2;
        public boolean step3;
        public boolean step4;
        public boolean step5;
        public boolean step6;
        public boolean step7;
        public boolean step8;
        public boolean step9;
    }

    /** Completed-run summary. */
    public static final class Result {
        /**
         * Shared by all files of a run; a file's own errors are the entries appended after the
         * size recorded when that file starts.
         */
        public final ArrayList<String> errors = new ArrayList<>();
        public final List<String> notices = new ArrayList<>();
        public String payloadPath;     // packet in the upload folder of the last successful file, "" after a failure
        public String protocolPath;    // creation-protocol PDF
        public String protocolName;
        public boolean protocolGenerated;
        /**
         * One entry per file that reaches the end of the loop; a file interrupted by a cancel
         * before step 7 gets none.
         */
        public final List<TranmissionArchivInfo> infos =
                new ArrayList<>();
    }

    /**
     * Kept non-null by setStepListener, so the task can call it without checks.
     */
    private IdesPipeline.StepListener stepListener = IdesPipeline.NO_STEP_LISTENER;
    private Commands commands;
    private Request request;
    private IdesPipeline.Confirmer confirmer;

    /** Set before start(). */
    public void setCommands(Commands c) { this.commands = c; }

    /** Set before start(). */
    public void setRequest(Request r) { this.request = r; }

    /**
     * Installs the dialog asked when the GIIN in a payload file does not match the sender GIIN.
     * When unset or passed null the confirmer answers {@code false}; a GIIN mismatch is then recorded
     * as an error and the file is not processed.
     */
    public void setConfirmer(IdesPipeline.Confirmer confirmer) {
        this.confirmer = confirmer;
    }

    /** Optional step-image notification (UI only, never affects the pipeline). */
    public void setStepListener(IdesPipeline.StepListener listener) {
        this.stepListener = Objects.isNull(listener) ? IdesPipeline.NO_STEP_LISTENER : listener;
    }

    @Override
    protected Task<Result> createTask() {
        // Each start() builds a fresh task from the current field values; a null Commands or
        // Request throws here through requireNonNull.
        return new ArchiveTask(commands, request, confirmer, stepListener);
    }

    static final class ArchiveTask extends Task<Result> {

        private final Commands c;
        private final Request req;
        private final IdesPipeline.Confirmer confirmer;
        private final IdesPipeline.StepListener steps;
        /**
         * done counts finished ticks and total is the maximum; both are used only from the task
         * thread.
         */
        private long done;
        private long total;

        ArchiveTask(Commands commands, Request request, IdesPipeline.Confirmer confirmer,
                    IdesPipeline.StepListener steps) {
            this.c = Objects.requireNonNull(commands, "commands");
            this.req = Objects.requireNonNull(request, "request");
            // A missing confirmer is replaced by one that always answers false, so every GIIN
            // mismatch rejects the file.
            this.confirmer = Objects.isNull(confirmer) ? (title, text, question) -> false : confirmer;
            this.steps = steps;
        }

        /** Per-step message + progress tick; returns false once the task has been cancelled. */
        private boolean step(int fileNo, int fileCount, String fileName, String what) {
            // The tick is counted before the cancel check, and callers chain step() after cont and
            // the flag with &&, so a skipped step neither ticks nor runs its command.
            updateMessage("File " + fileNo + " of " + fileCount + " (" + fileName + "): " + what);
            updateProgress(++done, total);
            return !isCancelled();
        }

        private void image(int step, boolean ok) {
            steps.stepDone(step, ok);
        }

        @Override
        protected Result call() throws Exception {
            Result result = new Result();
            ArrayList<String> errors = result.errors;

            // With no files the loop does not run, but the folders are still created and the
            // protocol is still generated.
            String[] fileList = Objects.isNull(req.fileList) ? new String[0] : req.fileList;
            if (fileList.length == 0) {
                errors.add("Folder or File: " + req.payloadPath + " is empty or does not exists.");
            }

            // The four subfolders of the working directory are created up front; temp holds one
            // step folder per file, named by a UTC time string.
            String processedDirPath = req.workingDir + File.separator + "processed";
            String failedDirPath = req.workingDir + File.separator + "failed";
            String uploadDirPath = req.workingDir + File.separator + "upload";
            String tempDirPath = req.workingDir + File.separator + "temp";
            File processedDir = Utils.generateDir(processedDirPath);
            File failedDir = Utils.generateDir(failedDirPath);
            File uploadDir = Utils.generateDir(uploadDirPath);
            Utils.generateDir(tempDirPath);

            String giin = req.giin;
            String receiverGIIN = req.receiverGIIN;
            String senderFileID = req.senderFileID; // current sender ID
            String fileGIIN;

            // The product is computed in long, and the value of at least 1 keeps the final
            // updateProgress(total, total) meaningful for an empty list.
            total = Math.max(1L, fileList.length * (long) STEPS_PER_FILE);
            updateProgress(0, total);

            // A cancel stops the loop before the next file begins.
            for (int f = 0; f < fileList.length && !isCancelled(); f++) {
                String xmlFilePath = fileList[f];
                int fileNo = f + 1;
                String fileName = new File(xmlFilePath).getName();
                boolean cont = true;
                TranmissionArchivInfo trInfo =
                        new TranmissionArchivInfo();

                // Entries added from here on belong to this file and decide its creationFailed
                // flag and error message.
                int errorCnt = errors.size();
                // The progress is reset to this file's baseline because skipped steps leave gaps;
                // the third file starts at 16 even if the second stopped after one tick.
                done = f * (long) STEPS_PER_FILE; // per-file progress baseline
                updateMessage("File " + fileNo + " of " + fileList.length + " (" + fileName + "): preparing");

                // Testversion doc type check
                if (req.testVersion) {
                    // On success the TEST_ copy beside the original replaces xmlFilePath, so every
                    // later step, the processed or failed copy and the info entry use that copy.
                    try {
                        logger.debug("Running doc type check for: " + xmlFilePath);
                        Path p = new File(xmlFilePath).toPath();
                        Path parent = p.getParent();
                        String payload_out = parent.toString() + File.separatorChar + "TEST_"
                                + p.getFileName().toString();

                        c.xmlUtils.extractDocumentType(xmlFilePath, payload_out);
                        xmlFilePath = payload_out;
                        result.notices.add(TEST_VERSION_NOTICE + new File(payload_out).getName());
                    } catch (Exception e) {
                        // failures of the check are logged, the original file is processed anyway
                        logger.error("error during doc type check", e);
                    }
                }

                // xml version
                String xmlVersion = c.xmlUtils.extractXMLVersionFromFile(xmlFilePath);

                // get the giin number for each file
                fileGIIN = null;
                // WRAPPER files take the configured GIIN and therefore never mismatch; an unknown
                // version leaves fileGIIN null, which the check below also reports as a mismatch.
                if ("2.0".equals(xmlVersion) || "2.0.1".equals(xmlVersion)) {
                    fileGIIN = c.xmlUtils.extractGIINfromFatcaXml_v2_0(xmlFilePath);
                } else if ("1.1".equals(xmlVersion)) {
                    fileGIIN = c.xmlUtils.extractGIINfromFatcaXml_v1_1(xmlFilePath);
                } else if ("WRAPPER".equals(xmlVersion)) {
                    fileGIIN = giin;
                } else {
                    errors.add("Unknown FATCA XML version! Only version 1.1, 2.0. 2.0.1 or WRAPPER are supported.");
                }

                // This one timestamp names the step folder and, in step 8, the packet, its upload
                // path and the transmission path in the info entry.
                String utc = Utils.getUTCDateString();
                String stepWorkingDirPath = tempDirPath + File.separator + utc;
                File stepDir = new File(stepWorkingDirPath);
                String senderMetadataFile = Utils
                        .getAbsoluteMetadataFileName(giin, stepWorkingDirPath);
                String email = req.email;

                // checks if the GIIN number is the same as the XML file GIIN.
                if (!giin.equalsIgnoreCase(fileGIIN)) {
                    logger.debug("FATCA Entity Sender ID: " + giin + " does not match GIIN in file: " + fileGIIN);
                    boolean yOK = confirmer.confirm("FATCA Entity Sender ID",
                            "Expected Sender ID: " + giin + "\n" + "GIIN in file: " + fileGIIN + "\n"
                                    + "If you want to change the GIIN, press CANCEL,\n"
                                    + "and correct the data.\n" + "Else press OK.",
                            "Unexpected GIIN in payload file.\nDo you want to process the file?");
                    if (!yOK) {
                        cont = false;
                        errors.add("Unexpected GIIN in file: " + fileGIIN);
                        errors.add("FATCA Entity Sender ID: " + giin + " does not match GIIN in file: " + fileGIIN);
                    }
                }

                // FILE PROCESSING, steps 1-6; the key material in the step folder is always deleted afterwards
                try {
                    // step 1, xml validation, prior to any manipulation of the file
                    if (cont && req.step1 && step(fileNo, fileList.length, fileName, "Step 1 - validate XML")) {
                        // Each branch passes the schema both as a classpath resource and as a file
                        // path; for example, xmlSchema "2.0" with a file of version "1.1" takes
                        // the outer else and adds the mismatch error.
                        String xmlSchema = req.xmlSchema;
                        if ("ALL".equals(xmlSchema) || Objects.equals(xmlSchema, xmlVersion)) {
                            if ("2.0.1".equals(xmlVersion)) {
                                // The result is ANDed with cont, so validation can only keep or
                                // clear the flag, and validation errors are appended to the shared
                                // list.
                                cont = c.step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd",
                                        "resources/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd", errors).isValid() && cont;
                            } else if ("2.0".equals(xmlVersion)) {
                                cont = c.step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v2.0.xsd",
                                        "resources/xsd/fatcaxml2/FatcaXML_v2.0.xsd", errors).isValid() && cont;
                            } else if ("1.1".equals(xmlVersion)) {
                                cont = c.step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/fatcaxml1/FatcaXML_v1.1.xsd",
                                        "resources/xsd/fatcaxml1/FatcaXML_v1.1.xsd", errors).isValid() && cont;
                            } else if ("WRAPPER".equals(xmlVersion)) {
                                cont = c.step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/fatcaxml1/FATCA-IDES-FileWrapper-1.1.xsd",
                                        "resources/xsd/fatcaxml1/FATCA-IDES-FileWrapper-1.1.xsd", errors).isValid() && cont;
                            } else {
                                cont = false;
                                errors.add("No validation schema found");
                                logger.info("No validation schema found");
                            }
                        } else {
                            cont = false;
                            errors.add("Required validation schema FATCA XML " + xmlSchema
                                    + " but file schema is " + xmlVersion);
                            logger.error("Required validation schema FATCA XML " + xmlSchema
                                    + " but file schema is " + xmlVersion);
                        }
                        image(1, cont);
                    }

                    // creates the temp directory
                    if (cont && stepDir.exists()) {
                        // newer temp directory, it should not happen in general...
                    } else if (cont && !isCancelled()) {
                        // The step folder is created only when the file is still continuing and
                        // the run is not cancelled, because step 2 writes into it; an existing
                        // folder is reused, and a failure stops the file.
                        try {
                            Files.createDirectory(stepDir.toPath());
                        } catch (IOException e) {
                            logger.error("Cannot create temp folder: " + stepDir.toPath(), e);
                            cont = false;
                            errors.add("Creation of folder: " + stepDir.toPath() + " failed.\n" + e.getLocalizedMessage());
                        }
                    }

                    // if the mode is folder the senderID is always created, like this the same senderid
                    // can be used for files in a folder
                    if (req.step7 && ((Objects.nonNull(senderFileID) && senderFileID.isEmpty()) || req.folderMode)) {
                        logger.debug("Sender File ID is empty / folder mode. Value generated!");
                        senderFileID = Utils.getUTCDateString() + "_" + giin;
                    }

                    // step 2, sign
                    if (cont && req.step2 && step(fileNo, fileList.length, fileName, "Step 2 - sign XML")) {
                        // Steps 3 and 4 receive only the GIIN and the step folder, so they work on
                        // the files that the earlier steps left there.
                        cont = c.step2.invoke(xmlFilePath, giin, stepWorkingDirPath, req.config, errors);
                        image(2, cont);
                    }

                    // step3, compress the XML file
                    if (cont && req.step3 && step(fileNo, fileList.length, fileName, "Step 3 - compress XML")) {
                        cont = c.step3.invoke(giin, stepWorkingDirPath, errors);
                        image(3, cont);
                    }

                    // step4, encrypt with AES
                    if (cont && req.step4 && step(fileNo, fileList.length, fileName, "Step 4 - encrypt XML")) {
                        cont = c.step4.invoke(giin, stepWorkingDirPath, errors);
                        image(4, cont);
                    }

                    // step5, encrypt with AES Key - IRS
                    if (cont && req.step5 && step(fileNo, fileList.length, fileName, "Step 5 - encrypt AES key (IRS)")) {
                        // Steps 5 and 6 both use the receiver GIIN, the sender metadata path in
                        // the step folder and the IDES configuration.
                        cont = c.step5.invoke(giin, stepWorkingDirPath, receiverGIIN, senderMetadataFile, req.config, errors);
                        image(5, cont);
                    }

                    // step6, encrypt with AES Key - HCTA
                    if (cont && req.step6 && step(fileNo, fileList.length, fileName, "Step 6 - encrypt AES key (HCTA)")) {
                        cont = c.step6.invoke(giin, stepWorkingDirPath, receiverGIIN, senderMetadataFile, req.config, errors);
                        image(6, cont);
                    }
                } finally {
                    // key material must not remain in the temp folder, also after errors or a cancel
                    KeyMaterialFiles.deleteQuietly(new File(Utils.genAbsoluteAESKeyFileName(giin, stepWorkingDirPath)));
                    KeyMaterialFiles.deleteMatching(stepDir, KeyMaterialFiles.KEY_MATERIAL_SUFFIXES);
                }

                // do not start protocol creation when the loop has been cancelled
                if (isCancelled()) {
                    // Leaving here skips steps 7 to 9 and the info entry for this file; the check
                    // after the loop then returns without a protocol.
                    break;
                }

                // step 7, create sender metadata file
                if (cont && req.step7 && step(fileNo, fileList.length, fileName, "Step 7 - create sender metadata")) {
                    // The error count before the step marks where its own entries start, so only
                    // those are scanned for warnings.
                    int beforeStep7 = errors.size();
                    cont = c.step7.invoke(giin, senderFileID, req.taxYear, receiverGIIN, senderMetadataFile, email,
                            req.originTransID, req.revisioned, req.fatcaCommunicationType, new File(xmlFilePath), errors);
                    // warnings reported by the step through the error list are moved to the notices
                    for (int i = errors.size() - 1; i >= beforeStep7; i--) {
                        // The scan runs backwards so a removal does not shift entries still to be
                        // checked; if the list grew from 5 to 7 and entry 6 is "WARNING: x", the
                        // notice becomes "file.xml: WARNING: x" and no longer counts as an error
                        // of the file.
                        if (errors.get(i).startsWith("WARNING: ")) {
                            result.notices.add(fileName + ": " + errors.remove(i));
                        }
                    }
                    if (cont && "WRAPPER".equals(xmlVersion) && "RPT".equals(req.fatcaCommunicationType)) {
                        result.notices.add(WRAPPER_RPT_NOTICE + fileName);
                    }
                    image(7, cont);
                }

                // step 8, create the transmission archive
                if (cont && req.step8 && step(fileNo, fileList.length, fileName, "Step 8 - create transmission archive")) {
                    // The step-6 flag is passed on so that the packet is assembled according to
                    // whether the HCTA key step was enabled.
                    cont = c.step8.invoke(giin, stepWorkingDirPath, receiverGIIN, req.hctaGIIN, req.step6, utc, errors);

                    if (cont) {
                        // A failed move or copy clears cont, so the file is reported with "No file
                        // generated"; later files overwrite payloadPath, leaving the path of the
                        // last one.
                        String packetName = Utils.genFullDataFATCAPacketName(giin, utc, stepWorkingDirPath);
                        if (!Utils.moveFile(new File(packetName).toPath(), uploadDir.toPath(), req.overwriteFiles)) {
                            cont = false;
                            errors.add("Cannot move file: " + packetName + " to folder: "
                                    + uploadDir.getAbsolutePath()
                                    + (req.overwriteFiles ? "" : " (file already exists, 'overwrite' is not selected)"));
                        }
                        if (!Utils.copyFile(new File(xmlFilePath).toPath(),
                                processedDir.toPath(), req.overwriteFiles, errors)) {
                            cont = false;
                        }
                        result.payloadPath = Utils
                                .genFullDataFATCAPacketName(giin, utc, uploadDirPath); // last file packet ...
                    }
                    image(8, cont);
                } else if (!cont) {
                    // failed files are copied to the 'failed' directory
                    Utils.copyFile(new File(xmlFilePath).toPath(),
                            failedDir.toPath(), req.overwriteFiles, errors);
                    // Clearing the path means a later failed file hides an earlier success: file 1
                    // succeeds, file 2 fails, and payloadPath ends as "".
                    result.payloadPath = "";
                }

                // Step 9 does no work; it only reports a successful image for a file that reached
                // this point.
                if (cont && req.step9) { image(9, cont); }

                // The failure flag comes from the number of new error entries, not from cont;
                // warnings moved to notices in step 7 do not count.
                trInfo.setCreationFailed(errorCnt < errors.size()); // relative to this file's errors
                trInfo.setSenderFileID(cont ? senderFileID : "No file generated");
                if (errorCnt < errors.size()) {
                    StringBuilder errormsg = new StringBuilder();
                    for (int i = errorCnt; i < errors.size(); i++) {
                        // The messages are joined without separators.
                        errormsg.append(errors.get(i));
                    }
                    trInfo.setErrorMessage(errormsg.toString());
                }
                trInfo.setPayloadFilePath(xmlFilePath);
                // The path is rebuilt from the same utc that was used for the packet moved in step
                // 8.
                trInfo.setTransmissionFilePath(cont
                        ? Utils.genFullDataFATCAPacketName(giin, utc, uploadDirPath)
                        : "No file generated");
                result.infos.add(trInfo);
            }

            // This also catches a cancel made while the last file was in steps 7 or 8;
            // protocolGenerated then stays false.
            if (isCancelled()) {
                // no creation protocol is generated for a cancelled run
                updateMessage("Processing cancelled.");
                return result;
            }

            updateMessage("Creating the creation protocol ...");
            // The protocol is written even when every file failed or the list was empty, and then
            // it lists whatever infos exist.
            generateCreationProtocol(result, req.payloadPath, req.taxYear, giin, receiverGIIN,
                    req.fatcaCommunicationType);

            // The progress is forced to full because skipped steps leave done below total.
            updateProgress(total, total);
            updateMessage("Processing finished.");
            return result;
        }

        /**
         * Creates a PDF creation protocol for all processed files of the run.
         * The file is placed in the payload folder, or next to the payload file, and named
         * UTCDate_CreationProtocol.pdf, so each run gets its own protocol.
         */
        private static void generateCreationProtocol(Result result, String payloadFileOrDir, String taxYear,
                String senderID, String receiverID, String commType) {
            File tempi = new File(payloadFileOrDir);
            // The name uses the UTC time of protocol creation, which differs from the time strings
            // of the individual files.
            String fileName = Utils.getUTCDateString() + "_CreationProtocol.pdf";
            String pdf;
            // A path that does not exist is not a directory, so the protocol is placed as its
            // sibling.
            if (tempi.isDirectory()) {
                pdf = tempi.toPath().resolve(fileName).toString();
            } else {
                pdf = tempi.toPath().resolveSibling(fileName).toString();
            }
            boolean generated = false;

            try {
                generated = new IdesPdfUtils().generateTransmissionArchiveInformation(pdf, taxYear, null, senderID,
                        receiverID, commType, result.infos.toArray(new TranmissionArchivInfo[0]));
            } catch (Exception e) {
                // A failure leaves generated false, but the path and name are still stored so the
                // caller can report where the protocol was expected.
                logger.error("Creation of PFD Doc failed:", e);
            }

            result.protocolPath = pdf;
            result.protocolName = fileName;
            result.protocolGenerated = generated;
        }
    }
}
