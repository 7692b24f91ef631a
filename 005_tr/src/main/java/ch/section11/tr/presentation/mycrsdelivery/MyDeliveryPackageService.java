/*
 * Builds a MY delivery package from an XML payload in a background JavaFX task, using the Commands
 * and Request set before start. When step 6 or 8 is selected, checkMetadata runs first, and any
 * problem it finds ends the run before a folder is created. File names come from the
 * configuration's getIN value through FileNamingRules. The selected steps run in order in a
 * per-run temp subfolder, chained by the flag cont. Before the ZIP is built, missingPackageParts
 * checks that the encrypted payload, the encrypted key and the sender metadata all exist. A run
 * that leaves any package step unselected ends with ok false even when every selected step
 * succeeded.
 */
package ch.section11.tr.presentation.mycrsdelivery;

import ch.section11.tr.business.ides.CompressXMLCmd;
import ch.section11.tr.business.ides.CreateMySenderMetadataCmd;
import ch.section11.tr.business.ides.CreateZIPCmd;
import ch.section11.tr.business.ides.EncryptAESCmd;
import ch.section11.tr.business.ides.EncryptXMLCmd;
import ch.section11.tr.business.ides.SignXMLCmd;
import ch.section11.tr.crs3.validators.MalaysiaValidator;
import ch.section11.tr.crypto.KeyMaterialFiles;
import ch.section11.tr.model.crs.MyCrsConfiguration;
import ch.section11.tr.util.FileExtension;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.FileType;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the delivery-package build off the FX application thread. The sender
 * metadata is validated before the steps start; progress is reported both as
 * a progress value and as a human-readable current-step message.
 */
public class MyDeliveryPackageService extends Service<MyDeliveryPackageService.Result> {

    static final Logger logger = LoggerFactory.getLogger(MyDeliveryPackageService.class);

    /** Progress total used by the task. */
    static final int STEPS = 8;
    /**
     * Required sender and receiver country code, also quoted in the error messages.
     */
    static final String MY = "MY";

    /** Command dependencies of the steps. */
    public static final class Commands {
        public ValidateXMLCmd step1;
        public SignXMLCmd step2;
        public CompressXMLCmd step3;
        public EncryptXMLCmd step4;
        public EncryptAESCmd step5;
        public CreateMySenderMetadataCmd step6;
        public CreateZIPCmd step8;
    }

    /** The user's selections and inputs. */
    public static final class Request {
        public String payloadPath;
        public String workingDir;
        public boolean overwriteFiles;
        /**
         * "OECD XML 2.0", in any case, selects the 2.0 schema; any other value, including null,
         * selects the 3.0 schema.
         */
        public String xmlSchema;
        public MyCrsConfiguration config;
        public String senderCountryCd;
        public String receiverCountryCd;
        /**
         * The sender fields below are passed unchanged to step 6; checkMetadata checks only some
         * of them.
         */
        public String senderFileID;
        public String taxYear;
        public String email;
        public String originTransID;
        /**
         * Each step flag selects the step of the same number; there is no flag for step 7.
         */
        public boolean revisioned;
        public boolean step1, step2, step3, step4, step5, step6, step8;
    }

    /**
     * ok stays false on cancellation or on a metadata stop, and uploadDir stays null when the run
     * stops at the metadata check.
     */
    public static final class Result {
        public final ArrayList<String> errors = new ArrayList<>();
        public boolean ok;
        public File uploadDir;
    }

    /**
     * matches() requires the whole trimmed value to be four ASCII digits, so 12345 and 12 both
     * fail.
     */
    private static final Pattern TAX_YEAR = Pattern.compile("[0-9]{4}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+");

    private Commands commands;
    private Request request;

    /** The package-building steps (2 to 6 and 8) that are not selected. */
    public static java.util.List<Integer> unselectedPackageSteps(Request req) {
        // Step 1 is left out, since validation builds no package part; numbers come out in
        // ascending order, so unchecking steps 3 and 6 gives [3, 6].
        java.util.List<Integer> steps = new java.util.ArrayList<>();
        if (!req.step2) steps.add(2);
        if (!req.step3) steps.add(3);
        if (!req.step4) steps.add(4);
        if (!req.step5) steps.add(5);
        if (!req.step6) steps.add(6);
        if (!req.step8) steps.add(8);
        return steps;
    }

    /**
     * Returns the names of the package parts that are missing or not
     * non-empty files; an empty list means the package is complete.
     */
    public static java.util.List<String> missingPackageParts(String... parts) {
        // A null entry is reported as "null" and any other entry by file name only, without its
        // folder; a missing file and a zero-length file are reported alike.
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String p : parts) {
            File f = p == null ? null : new File(p);
            if (f == null || !f.isFile() || f.length() == 0) {
                missing.add(f == null ? "null" : f.getName());
            }
        }
        return missing;
    }

    static String unselectedText(Request req) {
        java.util.List<Integer> steps = unselectedPackageSteps(req);
        // For [3, 6] this gives " Steps not selected: 3, 6." with a leading space so it can be
        // appended to a sentence; with no unselected steps it gives an empty string.
        return steps.isEmpty() ? "" :
                " Steps not selected: " + steps.stream().map(String::valueOf)
                        .collect(java.util.stream.Collectors.joining(", ")) + ".";
    }

    /**
     * Validates the MY-specific delivery metadata and returns the problems
     * found.
     */
    public static java.util.List<String> checkMetadata(Request req) {
        java.util.List<String> problems = new java.util.ArrayList<>();
        // A null configuration yields an empty ID, which fails the pattern, and the message then
        // omits the "found" part.
        String id = req.config == null ? "" : trim(req.config.getIN());
        if (!MalaysiaValidator.MY_CRS_ID.matcher(id).matches()) {
            problems.add("The MY CRS ID of the configuration must be the 8-digit MyCRSID given upon registration with HiDEF"
                    + (id.isEmpty() ? "" : ", found: " + id) + ".");
        }
        // Compared after trimming and case-sensitively, so " MY " passes and "my" fails.
        if (!MY.equals(trim(req.senderCountryCd))) {
            problems.add("Sender metadata: the sender country code must be " + MY + ", found: " + show(req.senderCountryCd) + ".");
        }
        if (!MY.equals(trim(req.receiverCountryCd))) {
            problems.add("Sender metadata: the receiver country code must be " + MY + ", found: " + show(req.receiverCountryCd) + ".");
        }
        if (trim(req.senderFileID).isEmpty()) {
            problems.add("Sender metadata: the Sender File ID is missing.");
        }
        if (!TAX_YEAR.matcher(trim(req.taxYear)).matches()) {
            problems.add("Sender metadata: the tax year must be a 4-digit year, found: " + show(req.taxYear) + ".");
        }
        String email = trim(req.email);
        // An empty email is accepted; only a non-empty one must match EMAIL.
        if (!email.isEmpty() && !EMAIL.matcher(email).matches()) {
            problems.add("Sender metadata: the contact email address is not valid, found: " + email + ".");
        }
        // Every check runs, so the list holds all problems at once, not only the first.
        return problems;
    }

    /**
     * Maps null to an empty string so the checks above never meet a null.
     */
    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Shows a null or blank value as <empty> in the messages.
     */
    private static String show(String s) {
        return trim(s).isEmpty() ? "<empty>" : s.trim();
    }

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
        // Each run gets a new task built from the fields as they are now; a null commands or
        // request makes the task constructor throw NullPointerException.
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
            // Called from call, so the listener runs on the task's background thread.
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
            // Must be non-null: getIN is called below even when checkMetadata did not run.
            final MyCrsConfiguration crsConfig = req.config;

            // With step 6 or 8 selected, invalid sender metadata stops the run before any step.
            if (req.step6 || req.step8) {
                java.util.List<String> problems = MyDeliveryPackageService.checkMetadata(req);
                if (!problems.isEmpty()) {
                    errors.addAll(problems);
                    result.ok = false;
                    // This early return creates no folders and copies the payload nowhere.
                    updateMessage("Processing stopped: the delivery package data is incomplete.");
                    return result;
                }
            }

            final String processedDirPath = req.workingDir + File.separator + "processed";
            final String failedDirPath = req.workingDir + File.separator + "failed";
            final String uploadDirPath = req.workingDir + File.separator + "upload";
            final String tempDirPath = req.workingDir + File.separator + "temp";
            final File processedDir = Utils.generateDir(processedDirPath);
            final File failedDir = Utils.generateDir(failedDirPath);
            final File uploadDir = Utils.generateDir(uploadDirPath);
            Utils.generateDir(tempDirPath);
            result.uploadDir = uploadDir;

            boolean cont = true;
            final String utc = Utils.getUTCDateString();
            final String stepWorkingDirPath = tempDirPath + File.separator + utc;
            final File stepDir = new File(stepWorkingDirPath);
            // All names are fixed before the try block, so aesKeyFile is never null and the
            // finally block can delete it without a check.
            String outFile = FileNamingRules.MY_PAYLOAD.getStringInstance(
                    new String[] {crsConfig.getIN(), FileType.Payload.name(), FileExtension.NONE.extension()});
            String encryptedOutFile = stepWorkingDirPath + File.separator + outFile;
            String aesKeyFile = encryptedOutFile + "_PlainKey";
            String keyFileName = FileNamingRules.MY_PAYLOAD.getStringInstance(
                    new String[] {crsConfig.getIN(), FileType.Key.name(), FileExtension.NONE.extension()});
            String encryptedAesKeyFile = stepWorkingDirPath + File.separator + keyFileName;

            try {
                if (cont && req.step1 && step("Step 1 - validate XML")) {
                    // Both schema choices pass a classpath location and a resources path to the
                    // validator.
                    if ("OECD XML 2.0".equalsIgnoreCase(req.xmlSchema)) {
                        cont = c.step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs2/CrsXML_v2.0.xsd",
                                "resources/xsd/crs2/CrsXML_v2.0.xsd", errors).isValid() && cont;
                    } else {
                        cont = c.step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs3/CrsXML_v3.0.xsd",
                                "resources/xsd/crs3/CrsXML_v3.0.xsd", errors).isValid() && cont;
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

                // The XML name is also the entry name that step 3 gives the payload inside its
                // ZIP.
                String fileName = FileNamingRules.MY_PAYLOAD.getStringInstance(
                        new String[] {crsConfig.getIN(), FileType.Payload.name(), FileExtension.XML.extension()});

                String outputXMLFileName = stepWorkingDirPath + File.separator + fileName;

                if (cont && req.step2 && step("Step 2 - sign XML")) {
                    // Signs the original payload into the step folder; step 3 then reads this
                    // signed file.
                    cont = c.step2.invoke(xmlFilePath, outputXMLFileName, crsConfig, errors);
                    image(2, cont);
                }

                String zipFileName = FileNamingRules.MY_PAYLOAD.getStringInstance(
                        new String[] {crsConfig.getIN(), FileType.Payload.name(), FileExtension.ZIP.extension()});
                String outputZIPFileName = stepWorkingDirPath + File.separator + zipFileName;

                if (cont && req.step3 && step("Step 3 - compress XML")) {
                    cont = c.step3.invoke(fileName, outputXMLFileName, outputZIPFileName, errors);
                    image(3, cont);
                }

                if (cont && req.step4 && step("Step 4 - encrypt XML")) {
                    // Writes the encrypted payload and the plain AES key that step 5 encrypts.
                    cont = c.step4.invoke(outputZIPFileName, encryptedOutFile, aesKeyFile, errors);
                    image(4, cont);
                }

                if (cont && req.step5 && step("Step 5 - encrypt AES key")) {
                    cont = c.step5.invoke(aesKeyFile, encryptedAesKeyFile, crsConfig, errors);
                    image(5, cont);
                }
            } finally {
                // Runs on every exit from the try block, including exceptions, so the unencrypted
                // key file is not left behind.
                KeyMaterialFiles.deleteQuietly(new File(aesKeyFile));
            }

            // A cancelled run returns with ok false, copies the payload nowhere and leaves
            // progress unfinished.
            if (isCancelled()) {
                updateMessage("Processing cancelled.");
                return result;
            }

            String senderMetadataFileName = FileNamingRules.MY_PAYLOAD.getStringInstance(
                    new String[] {crsConfig.getIN(), FileType.Metadata.name(), FileExtension.XML.extension()});
            String senderMetadataFile = stepWorkingDirPath + File.separator + senderMetadataFileName;
            // Runs after the plain key is deleted and only when the run was not cancelled.
            if (cont && req.step6 && step("Step 6 - create sender metadata")) {
                String giin = crsConfig.getIN();
                cont = c.step6.invoke(giin, req.senderFileID, req.taxYear, req.receiverCountryCd, req.senderCountryCd,
                        senderMetadataFile, req.email, req.originTransID, req.revisioned, errors);
                image(6, cont);
            }

            // Same order as filesPath below: each file is stored in the ZIP under its bare name.
            String[] files = {encryptedOutFile, encryptedAesKeyFile, senderMetadataFile};

            // Step 8 zips the package only when all three parts exist as non-empty files.
            if (cont && req.step8) {
                java.util.List<String> missing = MyDeliveryPackageService.missingPackageParts(files);
                if (!missing.isEmpty()) {
                    cont = false;
                    // The listener hears that step 8 failed, though step was never called and
                    // progress did not advance.
                    image(8, false);
                    errors.add("The delivery package would be incomplete - HiDEF accepts only a complete package with the encrypted payload, the encrypted AES key and the sender metadata. Missing: "
                            + String.join(", ", missing) + unselectedText(req));
                }
            }

            if (cont && req.step8 && step("Step 8 - create transmission file")) {
                String[] filesPath = {outFile, keyFileName, senderMetadataFileName};

                String targetZipName = FileNamingRules.MY_TRANSMISSION_FILE.getStringInstance(
                        new String[] {crsConfig.getIN(), req.taxYear});
                String targetZip = stepWorkingDirPath + File.separator + targetZipName;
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
                // Reached when any earlier step or the package check failed; the copy's return
                // value is ignored, and its errors are added to the list.
                Utils.copyFile(new File(xmlFilePath).toPath(), failedDir.toPath(), req.overwriteFiles, errors);
            }

            // A run with unselected package steps creates no complete package and is reported as failed.
            if (cont && !unselectedPackageSteps(req).isEmpty()) {
                // Without step 8 selected, cont was still true above, so neither copy ran and the
                // payload stays only where it was.
                cont = false;
                errors.add("No delivery package was created - HiDEF accepts only a complete package (signed, compressed and encrypted payload, encrypted AES key and sender metadata in one ZIP file)."
                        + unselectedText(req)
                        + (stepDir.isDirectory() ? " Intermediate files: " + stepDir.getAbsolutePath() : ""));
            }

            result.ok = cont;
            // Progress is set to full however many steps actually ran.
            updateProgress(STEPS, STEPS);
            updateMessage("Processing finished.");
            return result;
        }
    }
}
