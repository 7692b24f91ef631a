package ch.section11.tr.presentation.ides;

import ch.section11.tr.business.ides.DecryptAESCmd;
import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.crypto.KeyMaterialFiles;
import ch.section11.tr.crypto.XmlDigitalSignatureVerifier;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;
import ch.section11.tr.zip.FileZipper;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The IDES response extraction (STEPS 1-7): unzips the downloaded response, validates the
 * sender metadata against the XSD, decrypts the AES key and then the payload, unzips it,
 * verifies the signature, extracts the signed content and reads the notification type.
 *
 * <p>The dependencies ({@link Commands}) and the request values ({@link Request}) are set
 * before the service is started. The AES key material left in the output directory is
 * deleted best-effort when the steps are done.
 */
public class IdesExtractService extends Service<IdesExtractService.Result> {

    static final Logger logger = LoggerFactory.getLogger(IdesExtractService.class);

    /** Total progress units: one per step. */
    static final int STEPS = 7;

    /** Dependencies the step logic needs. */
    public static final class Commands {
        public XMLUtils xmlUtils;
        public AESKeyUtils aesUtils;
        public ValidateXMLCmd validate;
        public DecryptAESCmd decryptAES;
    }

    /** Request data taken from the UI before the service is started. */
    public static final class Request {
        public boolean displayOnly;
        public String responsePath;
        public String workingDir;
        public String privateKeyPath;
        public String privateKeyPassword;
        public String irsPublicKeyPath;
        // which of the steps to run
        public boolean step1;
        public boolean step2;
        public boolean step3;
        public boolean step4;
        public boolean step5;
        public boolean step6;
        public boolean step7;
    }

    /** What the service produces. */
    public static final class Result {
        public final ArrayList<String> errors = new ArrayList<>();
        /** the extracted, unsigned response XML (null when extraction failed or was cancelled) */
        public File responseXMLFile;
        /** the notification type as read by XMLUtils#getNotificationType, -1 when not read */
        public int notificationType = -1;
    }

    private Commands commands;
    private Request request;
    /**
     * Never null, so steps.stepDone can be called without a check.
     */
    private IdesPipeline.StepListener stepListener = IdesPipeline.NO_STEP_LISTENER;

    /** Called before {@link #start()}. */
    public void setCommands(Commands commands) {
        this.commands = commands;
    }

    /** Called before {@link #start()}. */
    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * Installs a {@link IdesPipeline.StepListener} that is told about each finished step.
     * Optional: {@code null} falls back to {@code NO_STEP_LISTENER}.
     */
    public void setStepListener(IdesPipeline.StepListener stepListener) {
        this.stepListener = Objects.isNull(stepListener) ? IdesPipeline.NO_STEP_LISTENER : stepListener;
    }

    @Override
    protected Task<Result> createTask() {
        // A new task per start() or restart() takes the current commands and request. Both must be
        // set by then: the task constructor rejects null.
        return new ExtractTask(commands, request, stepListener);
    }

    /** The extraction work, run on the worker thread. */
    static final class ExtractTask extends Task<Result> {

        private final Commands c;
        private final Request req;
        private final IdesPipeline.StepListener steps;
        /**
         * Counts executed steps; step 7 is not always the 7th tick.
         */
        private long done; // only touched by the worker thread

        ExtractTask(Commands commands, Request request,
                             IdesPipeline.StepListener steps) {
            this.c = Objects.requireNonNull(commands, "commands");
            this.req = Objects.requireNonNull(request, "request");
            this.steps = steps;
        }

        /**
         * Announces a progress step, ticks the progress bar and returns {@code false} when the
         * task has been cancelled.
         */
        private boolean step(String message) {
            // message first, then the progress tick: a step announced before its work runs.
            updateMessage(message);
            // Pre-increment: the first executed step shows 1 of STEPS, not 0.
            updateProgress(++done, STEPS);
            // step() is the last operand of each && condition. It only runs, and only ticks, for
            // steps that are selected while cont is still true. When it returns false because of
            // cancellation, the step body is skipped.
            return !isCancelled();
        }

        @Override
        protected Result call() throws Exception {
            final Result result = new Result();
            final ArrayList<String> errors = result.errors;

            boolean cont = true;
            updateProgress(0, STEPS);
            if (!req.displayOnly) {
                // A null path or directory becomes "", which the checks below reject.
                final String zipFilePath = Objects.toString(req.responsePath, "");
                final String workingDir = Objects.toString(req.workingDir, "");

                /* ---------------------------------------------------------------------
                 * Basic arguments checks
                ---------------------------------------------------------------------*/
                final File zipFile = new File(zipFilePath);
                // Both checks always run, so both messages can be reported together. Once cont is
                // false every step is skipped, but the finally block still runs.
                if (zipFilePath.isEmpty() || !zipFile.isFile()) {
                    cont = false;
                    errors.add("Please select a valid response ZIP- or XML-File!");
                }

                if (workingDir.isEmpty()) {
                    cont = false;
                    errors.add("Please enter a valid working directory in the configuration tab.");
                }

                // Example: working dir "/w" and response "resp.zip" give "/w/resp". It is built
                // even when the checks above failed.
                final String outputDirName = workingDir
                        + File.separatorChar + Utils.removeExtension(zipFile.getName());
                final File outputDir = new File(outputDirName);
                String receiverGIIN = null;
                String senderGIIN = null;
                try {
                    if (cont && req.step1 && step("Step 1 - unzip response")) {
                        logger.debug("STEP 1 starting");
                        final FileZipper zippi = new FileZipper();
                        cont = zippi.unzipFiles(new File(zipFilePath), outputDir, errors);
                        logger.debug("STEP 1 done " + cont);
                        steps.stepDone(1, cont);
                    }

                    // Read whether or not step 1 ran, so later steps can work on an already
                    // unzipped folder. All later file names derive from this GIIN.
                    senderGIIN = Utils.extractSenderGIINFromFolder(outputDirName);
                    final String senderMetadataFilePath = outputDirName
                            + File.separatorChar + senderGIIN + "_Metadata.xml";

                    /* ---------------------------------------------------------------------
                     * STEP 2 : validates the sender metadata xml file against the IDES xsd
                    ---------------------------------------------------------------------*/
                    if (cont && req.step2 && step("Step 2 - validate sender metadata")) {
                        logger.debug("STEP 2 starting");
                        logger.debug("trying to validate file: " + senderMetadataFilePath);
                        cont = c.validate.invoke(senderMetadataFilePath,
                                "/ch/section11/tr/xsd/ides/FATCA-IDES-SenderFileMetadata-1.3"
                                        + ".xsd",
                                "resources/xsd/ides/FATCA-IDES-SenderFileMetadata-1.3.xsd",
                                errors).isValid();
                        if (cont) {
                            logger.debug("Step 2: " + senderMetadataFilePath
                                    + " validated successfully!");
                            logger.debug("reading receiverGIIN");
                            // receiverGIIN is only set when step 2 runs and validates; otherwise
                            // step 3 gets null.
                            receiverGIIN = c.xmlUtils.extractReceiverGIINFromSenderMetadata(
                                    new File(senderMetadataFilePath));
                        } else {
                            logger.error("Validation of " + senderMetadataFilePath + " failed!",
                                    "Validation failed!" + errors);
                        }
                        steps.stepDone(2, cont);
                        logger.debug("STEP 2 done " + cont);
                    }

                    /* ---------------------------------------------------------------------
                     * STEP 3 : decrypt the AES key contained in the msg with the private key
                    ---------------------------------------------------------------------*/
                    if (cont && req.step3 && step("Step 3 - decrypt AES key")) {
                        logger.debug("STEP 3 starting");
                        cont = c.decryptAES.invoke(senderGIIN, receiverGIIN, outputDirName,
                                req.privateKeyPath, req.privateKeyPassword, errors);
                        logger.debug("STEP 3 done " + cont);
                        steps.stepDone(3, cont);
                    }

                    /* ---------------------------------------------------------------------
                     * STEP 4 : decrypt the msg itself with the decrypted AES key from STEP 3
                    ---------------------------------------------------------------------*/
                    if (cont && req.step4 && step("Step 4 - decrypt notification")) {
                        // Encrypted input "<GIIN>_Payload", decrypted output "<GIIN>_Payload.zip",
                        // which step 5 unpacks.
                        final String payloadPath = outputDirName + File.separatorChar + senderGIIN
                                + "_Payload";
                        final String payloadZIPPath =
                                outputDirName + File.separatorChar + senderGIIN + "_Payload.zip";
                        final File inFile = new File(payloadPath);
                        final File outFile = new File(payloadZIPPath);

                        /* retrieve AES key per sender GIIN... */
                        final File aesKeyFile = new File(Utils.genAbsoluteAESKeyFileName(senderGIIN,
                                outputDirName));
                        cont = c.aesUtils.decryptFileWithAES(inFile, outFile, aesKeyFile, errors, -1,
                                false);
                        logger.debug("STEP 4 done " + cont);
                        steps.stepDone(4, cont);
                    }

                    /* ---------------------------------------------------------------------
                     * STEP 5 : Unzip payload zip file
                    ---------------------------------------------------------------------*/
                    if (cont && req.step5 && step("Step 5 - unzip notification")) {
                        logger.debug("STEP 5 starting");
                        final FileZipper zippi = new FileZipper();
                        final String payloadZIPPath =
                                outputDirName + File.separatorChar + senderGIIN + "_Payload.zip";
                        // Unzips into the same output directory, where step 6 expects
                        // "<GIIN>_Payload.xml".
                        cont = zippi.unzipFiles(new File(payloadZIPPath), outputDir, errors);
                        logger.debug("STEP 5 done " + cont);
                        steps.stepDone(5, cont);
                    }

                    /* ---------------------------------------------------------------------
                     * STEP 6 : signature validation (signed xml with IRS public key)
                    ---------------------------------------------------------------------*/
                    if (cont && req.step6 && step("Step 6 - validate signature")) {
                        logger.debug("STEP 6 starting");
                        // IRS public key from the configuration; an empty path is passed as null
                        String irsPath = req.irsPublicKeyPath;
                        // An empty configured path is passed to the verifier as null, same as an
                        // unset one.
                        if (irsPath == null || irsPath.isEmpty()) {
                            irsPath = null;
                        }
                        final String signedXmlFilePath =
                                outputDirName + File.separatorChar + senderGIIN + "_Payload.xml";
                        cont = new XmlDigitalSignatureVerifier().isXmlDigitalSignatureValid(
                                signedXmlFilePath, irsPath, errors);
                        logger.debug("STEP 6 done " + cont);
                        steps.stepDone(6, cont);
                    }
                    final String signedXMLFilePath =
                            outputDirName + File.separatorChar + senderGIIN + "_Payload.xml";
                    final String xmlContentFilePath =
                            outputDirName + File.separatorChar + senderGIIN + "_UnsignedPayload.xml";

                    /* ---------------------------------------------------------------------
                     * Extract the unsigned xml content from the signed xml file
                    ---------------------------------------------------------------------*/
                    if (cont && !isCancelled()) {
                        cont = c.xmlUtils.extractContentFromSignedXML(signedXMLFilePath,
                                xmlContentFilePath, errors);
                    }
                    if (cont && !isCancelled()) {
                        result.responseXMLFile = new File(xmlContentFilePath);
                    }
                } finally {
                    // remove the per-GIIN AES key file from the output dir
                    if (Objects.nonNull(senderGIIN)) {
                        KeyMaterialFiles.deleteQuietly(
                                new File(Utils.genAbsoluteAESKeyFileName(senderGIIN, outputDirName)));
                    }
                    // sweep any other key material the steps may have left behind
                    KeyMaterialFiles.deleteMatching(outputDir, KeyMaterialFiles.KEY_MATERIAL_SUFFIXES);
                }
            } else {
                // display-only: the selected file is the response XML; only step 7 runs
                result.responseXMLFile = new File(req.responsePath);
            }

            // A cancelled run returns without the final 7/7 progress update. responseXMLFile may
            // be null.
            if (isCancelled()) {
                updateMessage("Processing cancelled.");
                return result;
            }

            /* ---------------------------------------------------------------------
             * NOTIFY 7 : reads the acknowledgment status of the response xml
             ---------------------------------------------------------------------*/
            if (cont && req.step7 && step("Step 7 - read notification")) {
                logger.debug("STEP 7 starting");
                final StringBuilder errorMessage = new StringBuilder();
                // A missing file adds an error, leaves notificationType at -1 and keeps cont true.
                // Only text from getNotificationType flips cont.
                if (Objects.nonNull(result.responseXMLFile) && result.responseXMLFile.exists()) {
                    result.notificationType = c.xmlUtils.getNotificationType(
                            result.responseXMLFile.getAbsolutePath(), errorMessage);
                } else {
                    errors.add("Selected response file is not valid.");
                }
                if (errorMessage.length() > 0) {
                    cont = false;
                    errors.add(errorMessage.toString());
                }
                logger.debug("STEP 7 done " + cont);
                steps.stepDone(7, cont);
            }

            // Filled to STEPS/STEPS whatever the number of steps run or failed. Failure is visible
            // only through result.errors.
            updateProgress(STEPS, STEPS);
            updateMessage("Processing finished.");
            return result;
        }
    }

}
