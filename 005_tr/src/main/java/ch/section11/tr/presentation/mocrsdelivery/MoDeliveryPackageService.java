/*
 * Builds a delivery package from an XML payload in a background JavaFX task. The caller sets
 * Commands and Request, and optionally a step listener, before the service starts; createTask
 * passes them to a new DeliveryTask. The task creates processed, failed, upload and temp folders
 * under the output directory. It then runs the selected steps in order inside a per-run temp
 * subfolder, each step reading the files the previous one wrote. The local flag cont chains the
 * steps, so once one fails the later ones are skipped. The plaintext AES key file is deleted in a
 * finally block; on success the ZIP goes to upload and the payload to processed.
 */
package ch.section11.tr.presentation.mocrsdelivery;

import ch.section11.tr.business.ides.CompressXMLCmd;
import ch.section11.tr.business.ides.CreateZIPCmd;
import ch.section11.tr.business.ides.EncryptAESCmd;
import ch.section11.tr.business.ides.EncryptXMLCmd;
import ch.section11.tr.business.ides.SignXMLCmd;
import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.crypto.KeyMaterialFiles;
import ch.section11.tr.mo.MessageSpecType;
import ch.section11.tr.model.crs.MoCrsConfiguration;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the multi-step delivery-package build off the FX application thread.
 * Progress is reported both as a progress value and as a human-readable
 * current-step message.
 */
public class MoDeliveryPackageService extends Service<MoDeliveryPackageService.Result> {

    static final Logger logger = LoggerFactory.getLogger(MoDeliveryPackageService.class);

    /** Progress total used by the task. */
    static final int STEPS = 7;

    /** Command dependencies of the steps. */
    public static final class Commands {
        public MacaoUtils moUtils;
        public ValidateXMLCmd step1;
        public SignXMLCmd step2;
        public CompressXMLCmd step3;
        public EncryptXMLCmd step4;
        public EncryptAESCmd step5;
        public CreateZIPCmd step8;
    }

    /** The user's selections and inputs. */
    public static final class Request {
        /**
         * Must name an existing file, otherwise call throws FileNotFoundException before any
         * folder is created.
         */
        public String payloadPath;
        public String outputDir;
        public boolean overwriteFiles;
        /**
         * When null, step 1 runs no validation and reports success to the listener.
         */
        public String xsdClasspath;
        public String xsdRessourcePath;
        public MoCrsConfiguration config;
        /**
         * Each flag selects the step of the same number; there are no flags for 6 or 7.
         */
        public boolean step1, step2, step3, step4, step5, step8;
    }

    /**
     * ok stays false on cancellation, because call returns before assigning it.
     */
    public static final class Result {
        public final ArrayList<String> errors = new ArrayList<>();
        public boolean ok;
        public File uploadDir;
    }

    private Commands commands;
    private Request request;

    public void setCommands(Commands commands) {
        this.commands = commands;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    /** Receives the step number and its outcome. */
    private java.util.function.BiConsumer<Integer, Boolean> stepListener = (step, ok) -> {};

    public void setStepListener(java.util.function.BiConsumer<Integer, Boolean> stepListener) {
        // A null listener is replaced by a no-op, so image never has to check for null.
        this.stepListener = stepListener == null ? (step, ok) -> {} : stepListener;
    }

    @Override
    protected Task<Result> createTask() {
        // Each run gets a new task built from the fields as they are now, so setters called later
        // affect only the next start; a null commands or request makes the task constructor throw
        // NullPointerException.
        return new DeliveryTask(commands, request, stepListener);
    }

    static final class DeliveryTask extends Task<Result> {

        private final Commands c;
        private final Request req;
        private final java.util.function.BiConsumer<Integer, Boolean> steps;
        /**
         * Counts step calls, so progress moves up by one for each step that actually starts.
         */
        private long done;

        DeliveryTask(Commands commands, Request request, java.util.function.BiConsumer<Integer, Boolean> steps) {
            this.c = Objects.requireNonNull(commands, "commands");
            this.req = Objects.requireNonNull(request, "request");
            this.steps = steps;
        }

        /**
         * Used as the last operand of each step condition, so progress and the message change only
         * for a selected step reached while cont is true, and a cancelled run skips the step body.
         */
        private boolean step(String what) {
            updateMessage(what);
            updateProgress(++done, STEPS);
            return !isCancelled();
        }

        /** Reports a step result to the step listener. */
        private void image(int step, boolean ok) {
            // Called from call, so the listener runs on the task's background thread, not on the
            // FX thread.
            steps.accept(step, ok);
        }

        @Override
        protected Result call() throws Exception {
            final Result result = new Result();
            final ArrayList<String> errors = result.errors;
            updateProgress(0, STEPS);
            updateMessage("Preparing ...");

            final String xmlFilePath = req.payloadPath;
            if (Objects.isNull(xmlFilePath) || !new File(xmlFilePath).exists()) {
                throw new FileNotFoundException("File: " + xmlFilePath + " is empty or does not exists.");
            }
            final MoCrsConfiguration crsConfig = req.config;
            final String processedDirPath = req.outputDir + File.separator + "processed";
            final String failedDirPath = req.outputDir + File.separator + "failed";
            final String uploadDirPath = req.outputDir + File.separator + "upload";
            final String tempDirPath = req.outputDir + File.separator + "temp";
            final File processedDir = Utils.generateDir(processedDirPath);
            final File failedDir = Utils.generateDir(failedDirPath);
            final File uploadDir = Utils.generateDir(uploadDirPath);
            Utils.generateDir(tempDirPath);
            result.uploadDir = uploadDir;

            boolean cont = true;
            // The per-run working folder under temp is named by this UTC string and keeps a run's
            // intermediate files together.
            final String utc = Utils.getUTCDateString();
            final String stepWorkingDirPath = tempDirPath + File.separator + utc;
            final File stepDir = new File(stepWorkingDirPath);
            String fileName = "";
            // These stay null until assigned, which is why the finally block checks aesKeyFile for
            // null.
            String aesKeyFile = null;
            String encryptedOutFile = null;
            String encryptedAesKeyFile = null;

            try {
                if (cont && req.step1 && step("Step 1 - validate XML")) {
                    if (Objects.nonNull(req.xsdClasspath)) {
                        // The result is combined with cont, so a failed validation stops every
                        // later step.
                        cont = c.step1.invoke(xmlFilePath, req.xsdClasspath, req.xsdRessourcePath, errors).isValid() && cont;
                    }
                    image(1, cont);
                }

                // Runs even when step 1 is not selected; an existing folder is reused and a
                // creation failure stops the later steps.
                if (cont && !stepDir.exists() && !isCancelled()) {
                    try {
                        Files.createDirectory(stepDir.toPath());
                    } catch (IOException e) {
                        logger.error("Cannot create temp folder: " + stepDir.toPath(), e);
                        cont = false;
                        errors.add("Creation of folder: " + stepDir.toPath() + " failed.\n" + e.getLocalizedMessage());
                    }
                }

                // Runs even after a failed step 1, so the error list can gain a second message;
                // the message reference ID names every later file, for example ref-1 gives
                // ref-1.xml.
                MessageSpecType spec = c.moUtils.extractMessageSpecFromXML(xmlFilePath);
                if (Objects.nonNull(spec)) {
                    fileName = spec.getMessageRefId() + ".xml";
                } else {
                    // fileName stays empty here, but cont is false, so no step uses the names
                    // derived from it.
                    cont = false;
                    errors.add("Cannot read message specification information from XML file");
                }

                String outputXMLFileName = stepWorkingDirPath + File.separator + fileName;

                if (cont && req.step2 && step("Step 2 - sign XML")) {
                    // Signs the original payload into the step folder; step 3 reads this signed
                    // file, so it depends on step 2 having written it.
                    cont = c.step2.invoke(xmlFilePath, outputXMLFileName, crsConfig, errors);
                    image(2, cont);
                }

                // For ref-1.xml this gives ref-1_temp.zip.
                String outputZIPFileName = stepWorkingDirPath + File.separator + fileName.replace(".xml", "_temp.zip");

                if (cont && req.step3 && step("Step 3 - compress XML")) {
                    cont = c.step3.invoke(fileName, outputXMLFileName, outputZIPFileName, errors);
                    image(3, cont);
                }

                // For ref-1.xml the encrypted output is ref-1 and the plain key file
                // ref-1_PlainKey; both are set before step 4 so the finally block can delete the
                // key.
                encryptedOutFile = stepWorkingDirPath + File.separator + fileName.replace(".xml", "");
                aesKeyFile = encryptedOutFile + "_PlainKey";

                if (cont && req.step4 && step("Step 4 - encrypt XML")) {
                    // Encrypts the ZIP and writes the plain AES key that step 5 then encrypts into
                    // the _Key file.
                    cont = c.step4.invoke(outputZIPFileName, encryptedOutFile, aesKeyFile, errors);
                    image(4, cont);
                }

                encryptedAesKeyFile = encryptedOutFile + "_Key";

                if (cont && req.step5 && step("Step 5 - encrypt AES key")) {
                    cont = c.step5.invoke(aesKeyFile, encryptedAesKeyFile, crsConfig, errors);
                    image(5, cont);
                }
            } finally {
                // Runs on success, failure, cancellation and exceptions, so the unencrypted key
                // file is not left in the step folder.
                if (Objects.nonNull(aesKeyFile)) {
                    KeyMaterialFiles.deleteQuietly(new File(aesKeyFile));
                }
            }

            // A cancelled run returns without copying the payload to failed and without filling
            // the progress bar.
            if (isCancelled()) {
                updateMessage("Processing cancelled.");
                return result;
            }

            if (cont && req.step8 && step("Step 8 - create transmission file")) {
                String[] files = {encryptedOutFile, encryptedAesKeyFile};
                // ZIP entry names pair with the files above, in the same order: for ref-1.xml the
                // entries are ref-1 and ref-1_Key, and the ZIP itself is ref-1.zip.
                String[] filesPath = {fileName.replace(".xml", ""), fileName.replace(".xml", "_Key")};
                String targetZip = stepWorkingDirPath + File.separator + fileName.replace(".xml", ".zip");
                cont = c.step8.invoke(files, filesPath, targetZip, errors);
                if (cont) {
                    // A failed move clears cont, but the copy of the payload to processed below is
                    // still attempted.
                    if (!Utils.moveFile(new File(targetZip).toPath(), uploadDir.toPath(), req.overwriteFiles)) {
                        cont = false;
                        errors.add("Cannot move file: " + targetZip + " to folder: " + uploadDir.getAbsolutePath()
                                + (req.overwriteFiles ? "" : " (file already exists, 'overwrite' is not selected)"));
                    }
                    if (!Utils.copyFile(new File(xmlFilePath).toPath(), processedDir.toPath(), req.overwriteFiles, errors)) {
                        cont = false;
                    }
                }
                image(8, cont);
            } else if (!cont) {
                // Reached only when a step before 8 failed; the copy's return value is ignored,
                // and its errors are added to the list.
                Utils.copyFile(new File(xmlFilePath).toPath(), failedDir.toPath(), req.overwriteFiles, errors);
            }

            result.ok = cont;
            // Progress is set to full however many steps actually ran.
            updateProgress(STEPS, STEPS);
            updateMessage("Processing finished.");
            return result;
        }
    }
}
