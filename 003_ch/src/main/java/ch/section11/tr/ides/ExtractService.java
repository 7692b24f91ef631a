/*
 * Runs a chain of up to seven file steps on a received archive as a JavaFX background service:
 * unzip the archive, validate the sender metadata XML, extract the AES key, decrypt the payload,
 * unzip it, verify its XML signature, and finally strip the signature and validate the content
 * against a FATCA XML schema. The task reads the configuration fields while it runs, so the
 * setters must be called before the service starts, and commandMap selects which steps run. All
 * steps share the output directory and build every file name from the sender GIIN found there. The
 * outcome is an ExtractResult, plus per-step flags in stepResults.
 */
package ch.section11.tr.ides;

import ch.section11.tr.business.ides.DecryptAESCmd;
import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.crypto.XmlDigitalSignatureVerifier;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;
import ch.section11.tr.zip.FileZipper;

import java.io.File;
import java.util.ArrayList;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractService extends Service<ExtractResult> {

    /**
     * Each step is one bit, so steps combine by OR into commandMap; for example STEP1 | STEP3 |
     * STEP4 is 1 + 4 + 8 = 13.
     */
    public final static int STEP1 = 1;
    public final static int STEP2 = 2;
    public final static int STEP3 = 4;
    public final static int STEP4 = 8;
    public final static int STEP5 = 16;
    public final static int STEP6 = 32;
    public final static int STEP7 = 64;
    public final static int STEP8 = 128;

    /**
     * 255 has all eight bits set (1 + 2 + ... + 128), so every step flag tests true against it.
     */
    public final static int ALL_STEPS = 255;
    private static final Logger logger = LoggerFactory.getLogger(ExtractService.class);

    private File archiveFile = null;
    private File outputDir = null;
    /**
     * Bit mask of the steps to run. With the default 0 no step runs, yet the sender GIIN lookup
     * still runs and the result can still report success.
     */
    private int commandMap = 0;
    private String hctaKeyPassword = null;
    private String pathToHCTAPrivateKey = null;
    private String hctaGIIN = null;
    private String senderPublicKeyPath = null;

    private String xmlSchema = "";

    /**
     * This value and forceCiper are passed unchanged to decryptFileWithAES in step 4.
     */
    private int ciperMode = 1;
    private boolean forceCiper = false;

    /**
     * This flag is kept across runs of the service and only step 6 resets it, so with step 6 off a
     * run reports the value left by the previous run (true at first).
     */
    private boolean signatureValid = true;

    /**
     * Index i holds the outcome of step i + 1. An entry stays null, or keeps an earlier run's
     * value, when its step does not run. The getter hands out this same array, so callers see the
     * writes made by the running task.
     */
    private Boolean[] stepResults = new Boolean[8];

    /**
     * A subclass can replace these helpers because they are protected fields; every run reuses the
     * same instances.
     */
    protected ValidateXMLCmd validateCmd = new ValidateXMLCmd();
    protected DecryptAESCmd decryptAESCmd = new DecryptAESCmd();
    protected XMLUtils xmlUtils = new XMLUtils();
    protected AESKeyUtils aesUtils = new AESKeyUtils();

    @Override
    protected Task<ExtractResult> createTask() {
        return new Task<ExtractResult>() {
            @Override
            protected ExtractResult call() throws Exception {
                // This line runs before the try block, so a null archiveFile makes call() throw
                // and the task fails instead of returning an ExtractResult.
                this.updateMessage("Extracting file: " + archiveFile.getName());

                ExtractResult retVal = new ExtractResult();
                try {
                    ArrayList<String> errors = new ArrayList<>();
                    boolean cont = true;
                    // cont chains the steps: once a step sets it false, every later step is
                    // skipped, while a step missing from commandMap leaves cont unchanged. For
                    // example, commandMap 5 runs STEP1 (1) and STEP3 (4) and skips STEP2.
                    if (cont && (commandMap & STEP1) == STEP1) {
                        this.updateMessage("Unzipping File: " + archiveFile.getName());
                        FileZipper zippi = new FileZipper();
                        cont = zippi.unzipFiles(archiveFile, outputDir, errors);
                        stepResults[0] = cont;
                    }

                    // This runs whatever commandMap holds, so without STEP1 the output directory
                    // must already contain the unzipped files; every later file name is built from
                    // this GIIN.
                    String senderGIIN = Utils.extractSenderGIINFromFolder(outputDir.getPath());
                    // A GIIN value G gives the path <outputDir>/G_Metadata.xml, joined with the
                    // platform's separator.
                    String senderMetadataFilePath = outputDir.getPath() + File.separatorChar + senderGIIN + "_Metadata.xml";

                    if (cont && (commandMap & STEP2) == STEP2) {
                        this.updateMessage("Validate sendermetadata XML-File: " + senderMetadataFilePath);
                        logger.debug("Validate sendermetadata XML-File: {}",senderMetadataFilePath);
                        // The same schema is named twice, once as a classpath resource path and
                        // once as a relative file path; only the isValid() flag of the result is
                        // kept.
                        cont = validateCmd.invoke(
                                senderMetadataFilePath,
                                "/ch/section11/tr/xsd/ides/FATCA-IDES-SenderFileMetadata-1.3.xsd",
                                "resources/xsd/ides/FATCA-IDES-SenderFileMetadata-1.3.xsd",
                                errors
                        ).isValid();

                        stepResults[1] = cont;
                    }

                    if (cont && (commandMap & STEP3) == STEP3) {
                        this.updateMessage("Extracting AES Key");
                        // Step 4 reads the key from the file at
                        // Utils.genAbsoluteAESKeyFileName(senderGIIN, outputDir), so that file
                        // must exist by the time step 4 runs.
                        cont = decryptAESCmd.invoke(
                                senderGIIN,
                                hctaGIIN,
                                outputDir.getPath(),
                                pathToHCTAPrivateKey,
                                hctaKeyPassword,
                                errors);

                        stepResults[2] = cont;

                    }

                    if (cont && (commandMap & STEP4) == STEP4) {
                        this.updateMessage("Decrypt payload XML");
                        // For GIIN G, the encrypted input is <outputDir>/G_Payload and the
                        // decrypted output is <outputDir>/G_Payload.zip, which is the archive step
                        // 5 opens.
                        String payloadPath = outputDir.getPath() + File.separatorChar + senderGIIN + "_Payload";
                        String payloadZIPPath = outputDir.getPath() + File.separatorChar + senderGIIN + "_Payload.zip";
                        File inFile = new File(payloadPath);
                        File outFile = new File(payloadZIPPath);
                        File aesKeyFile = new File(Utils.genAbsoluteAESKeyFileName(senderGIIN, outputDir.getPath()));
                        cont = aesUtils.decryptFileWithAES(inFile, outFile, aesKeyFile, errors, ciperMode, forceCiper);
                        stepResults[3] = cont;
                    }

                    if (cont && (commandMap & STEP5) == STEP5) {
                        this.updateMessage("Decompress payload XML");
                        FileZipper zippi = new FileZipper();
                        String payloadZIPPath = outputDir.getPath() + File.separatorChar + senderGIIN + "_Payload.zip";
                        // The payload is unpacked into the same output directory, where steps 6
                        // and 7 expect the signed file <GIIN>_Payload.xml.
                        cont = zippi.unzipFiles(new File(payloadZIPPath), outputDir, errors);
                        stepResults[4] = cont;
                    }

                    if (cont && (commandMap & STEP6) == STEP6) {
                        this.updateMessage("Validate Signature");
                        // The field survives between runs, so it is reset here before this run's
                        // check.
                        signatureValid = true;
                        // A null or empty key path skips verification and counts as a failed
                        // signature.
                        if (senderPublicKeyPath != null && !senderPublicKeyPath.isEmpty()) {
                            String signedXmlFilePath = outputDir.getPath() + File.separatorChar +
                                    senderGIIN + "_Payload.xml";

                            try {
                                cont = new XmlDigitalSignatureVerifier()
                                        .isXmlDigitalSignatureValid(signedXmlFilePath, senderPublicKeyPath, errors);

                            } catch (Exception e) {
                                // A verifier that throws is treated like an invalid signature: its
                                // message is added to errors and the run goes on.
                                cont = false;
                                errors.add(e.getMessage());
                                logger.error("Signature Validation error", e);
                            }


                        } else {
                            // Clearing the field means an empty path set earlier reads back as
                            // null from getSenderPublicKeyPath after this run.
                            senderPublicKeyPath = null;
                            errors.add("No Public Key for sender provided");
                            cont = false;
                        }

                        stepResults[5] = cont;
                        // signatureValid carries the failure past the reset of cont below, so the
                        // run ends unsuccessful even if step 7 passes.
                        if (!cont) {
                            signatureValid = false;
                            errors.add("The signature of the received file is NOT valid. Do not rely on its content until the sender key and the file have been checked.");
                        }
                        // an invalid signature is reported but does not stop the remaining steps
                        cont = true;
                    }

                    if (cont && (commandMap & STEP7) == STEP7) {
                        this.updateMessage("Validate XML File");
                        String signedXMLFilePath = outputDir.getPath() + File.separatorChar + senderGIIN + "_Payload.xml";
                        String fatcaXMLFilePath = outputDir.getPath() + File.separatorChar + senderGIIN + "_UnsignedPayload.xml";
                        // The unsigned content is written to <GIIN>_UnsignedPayload.xml; when this
                        // fails, cont becomes false and no extracted file is set.
                        boolean extracted = xmlUtils.extractContentFromSignedXML(signedXMLFilePath, fatcaXMLFilePath, errors);
                        cont = extracted;
                        if (extracted) {
                            // The file is recorded before schema validation, so a result marked
                            // unsuccessful can still point to the extracted content.
                            retVal.setExtractedFile(new File(fatcaXMLFilePath));
                            String xmlVersion = xmlUtils.extractXMLVersionFromFile(fatcaXMLFilePath);
                            // "ALL" accepts any of the three known versions; otherwise xmlSchema
                            // must equal the file's version exactly, so "2.0" rejects a "2.0.1"
                            // file. A null xmlSchema throws here and ends in the outer catch.
                            if("ALL".equals(getXmlSchema()) || getXmlSchema().equals(xmlVersion)) {
                                if ("2.0.1".equals(xmlVersion)) {
                                    cont = validateCmd.invoke(
                                            fatcaXMLFilePath,
                                            "/ch/section11/tr/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd",
                                            "resources/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd",
                                            errors
                                    ).isValid() && cont;
                                } else if ("2.0".equals(xmlVersion)) {
                                    cont = validateCmd.invoke(
                                            fatcaXMLFilePath,
                                            "/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v2.0.xsd",
                                            "resources/xsd/fatcaxml2/FatcaXML_v2.0.xsd",
                                            errors
                                    ).isValid() && cont;
                                } else if ("1.1".equals(xmlVersion)) {
                                    cont = validateCmd.invoke(
                                            fatcaXMLFilePath,
                                            "/ch/section11/tr/xsd/fatcaxml1/FatcaXML_v1.1.xsd",
                                            "resources/xsd/fatcaxml1/FatcaXML_v1.1.xsd",
                                            errors
                                    ).isValid() && cont;
                                } else {
                                    // A version other than 2.0.1, 2.0 or 1.1 fails the step, even
                                    // when xmlSchema is "ALL".
                                    cont = false;
                                    errors.add("No validation schema found");
                                    logger.info("No validation schema found");
                                }
                            } else {
                                cont = false;
                                String error = "Required validation schema FATCA XML "+getXmlSchema()+" but file schema is "+xmlVersion;
                                errors.add(error);
                                logger.error("Required validation schema FATCA XML {} but file schema is {}"
                                        ,getXmlSchema(), xmlVersion);
                            }
                        }
                        stepResults[6] = cont;
                    }

                    // Both flags must hold: a failed step sets cont false, and a failed signature
                    // check leaves cont true but signatureValid false.
                    retVal.setSuccessfull(cont && signatureValid);
                    // Messages from all steps are joined with a blank line between them; an empty
                    // list gives an empty message.
                    retVal.setErrorMessage(errors.stream().collect(Collectors.joining("\n\n")));
                } catch (Exception e) {
                    // Any exception thrown inside the steps becomes a failed result rather than a
                    // failed task, and the messages already collected in errors are discarded.
                    retVal.setExtractedFile(null);
                    retVal.setSuccessfull(false);
                    retVal.setErrorMessage("Unexpected error: "+e);

                }
                return retVal;
            }
        };
    }

    public int getCiperMode() {
        return ciperMode;
    }

    public void setCiperMode(int ciperMode) {
        this.ciperMode = ciperMode;
    }

    public boolean isForceCiper() {
        return forceCiper;
    }

    public void setForceCiper(boolean forceCiper) {
        this.forceCiper = forceCiper;
    }

    public File getArchiveFile() {
        return archiveFile;
    }

    public void setArchiveFile(File archiveFile) {
        this.archiveFile = archiveFile;
    }

    public File getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public int getCommandMap() {
        return commandMap;
    }

    public void setCommandMap(int commandMap) {
        this.commandMap = commandMap;
    }

    public Boolean[] getStepResults() {
        return stepResults;
    }

    public void setStepResults(Boolean[] stepResults) {
        this.stepResults = stepResults;
    }

    public String getHctaKeyPassword() {
        return hctaKeyPassword;
    }

    public void setHctaKeyPassword(String hctaKeyPassword) {
        this.hctaKeyPassword = hctaKeyPassword;
    }

    public String getPathToHCTAPrivateKey() {
        return pathToHCTAPrivateKey;
    }

    public void setPathToHCTAPrivateKey(String pathToHCTAPrivateKey) {
        this.pathToHCTAPrivateKey = pathToHCTAPrivateKey;
    }

    public String getHctaGIIN() {
        return hctaGIIN;
    }

    public void setHctaGIIN(String hctaGIIN) {
        this.hctaGIIN = hctaGIIN;
    }

    public String getSenderPublicKeyPath() {
        return senderPublicKeyPath;
    }

    public void setSenderPublicKeyPath(String senderPublicKeyPath) {
        this.senderPublicKeyPath = senderPublicKeyPath;
    }

    public String getXmlSchema() {
        return xmlSchema;
    }

    public void setXmlSchema(String xmlSchema) {
        this.xmlSchema = xmlSchema;
    }
}
