/*
 * Builds Uruguay (DGI) delivery packages from CRS report XML files as a JavaFX background Service.
 * For each listed file, createTask first gets a filing id: either the set fileId, or one built
 * from the report's own elements when isFolder is on. It checks that id against the report's
 * MessageRefId, and checks the sender against the signing certificate's RUC. It then signs,
 * validates, compresses, validates, encrypts and validates the file, and copies the result into
 * the upload folder. Each step runs only while every earlier step succeeded, and all messages
 * gather in one list that decides the overall result.
 */
package ch.section11.tr.xml;

import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.cmd.CompressUyReportCmd;
import ch.section11.tr.xml.cmd.EncryptUyFileCmd;
import ch.section11.tr.xml.cmd.SignXMLCmd;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UYDeliveryPackageService extends Service<ExportServiceResult> {
    private static final Logger logger = LoggerFactory.getLogger(UYDeliveryPackageService.class);
    /**
     * Reads the first value of a named element from a report file; used for the id parts, the
     * MessageRefId and the SendingCompanyIN.
     */
    private XMLUtils xmlUtils = new XMLUtils();
    /**
     * The pipeline commands are created once in the constructor and reused for every file of every
     * run.
     */
    private SignXMLCmd step1;
    private ValidateXMLCmd step2;
    private CompressUyReportCmd step3;
    private ValidateXMLCmd step5;
    private EncryptUyFileCmd step6;
    private ValidateXMLCmd step7;
    /**
     * Root under which createTask creates the processed, failed, upload and temp subfolders.
     */
    private String workingDir;
    /**
     * Filing id applied to every file of the list when isFolder is false.
     */
    private String fileId;
    /**
     * When true, each file gets its own id built from its content; when false, all files share
     * fileId.
     */
    private boolean isFolder;
    private String fileList[];
    private String pathToFIPrivateKey;
    private String pathToFIPublicKey;
    private String privateKeyPassword;
    private String pathToHCTAPublicKey;
    /**
     * Passed to Utils.copyFile when the encrypted file is put into the upload folder.
     */
    private boolean overwriteFiles;
    private String version;  // the Schema Version (CrsXML_v2.0 - Domestico.xsd or CrsXML_v3.0_Domestico_v3.0.xsd)

    //the DGI schema versions supported on export and the resource paths of the matching XSDs
    public static final String DOMESTICO_20 = "CrsXML_v2.0_Domestico_2.2.xsd";
    public static final String DOMESTICO_30 = "CrsXML_v3.0_Domestico_v3.0.xsd";
    //from this date on the Domestic report must be Schema 3.0
    public static final LocalDate DOMESTICO_30_FROM = Utils.CRS_UY_DOMESTICO_30_FROM;
    //the Uruguay RUC that feeds the file id is at most 12 digits - longer RUCs cannot be encoded in a DGI file-id
    public static final int RUC_DIGITS = 12;

    public UYDeliveryPackageService() {
        super();
        step1 = new SignXMLCmd();
        step2 = new ValidateXMLCmd();
        step3 = new CompressUyReportCmd();
        step5 = new ValidateXMLCmd();
        step6 = new EncryptUyFileCmd();
        step7 = new ValidateXMLCmd();
    }

    //resolves a Schema Version to [classpath XSD resource, file path fallback] or null when the version is unknown.
    //accepts the literal schema filename as well as a bare version number.
    public static String[] domesticoXsd(String version) {
        if (Objects.isNull(version)) {
            return null;
        }
        // Matching is exact after trimming, so " 3.0 " resolves but "v3.0" yields null, which
        // createTask reports as an unknown version before any file is processed.
        switch (version.trim()) {
            case DOMESTICO_30:
            case "3.0":
                return new String[]{"/ch/section11/tr/xsd/crs3/uy/" + DOMESTICO_30, "resources/xsd/crs3/uy/" + DOMESTICO_30};
            case DOMESTICO_20:
            case "2.0":
            case "CrsXML_v2.0 - Domestico.xsd"://legacy filename
                return new String[]{"/ch/section11/tr/xsd/crs2/uy/" + DOMESTICO_20, "resources/xsd/crs2/uy/" + DOMESTICO_20};
            default:
                return null;
        }
    }

    //the Schema Version the processing date requires: Schema 3.0 from DOMESTICO_30_FROM on, Schema 2.0 before
    public static String defaultDomesticoVersion(LocalDate day) {
        // A null day gives Schema 2.0; the cutoff day itself already gives 3.0, since only days
        // strictly before it fall back.
        return (Objects.nonNull(day) && !day.isBefore(DOMESTICO_30_FROM)) ? DOMESTICO_30 : DOMESTICO_20;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPathToFIPrivateKey() {
        return pathToFIPrivateKey;
    }

    public void setPathToFIPrivateKey(String pathToFIPrivateKey) {
        this.pathToFIPrivateKey = pathToFIPrivateKey;
    }

    public String getPathToFIPublicKey() {
        return pathToFIPublicKey;
    }

    public void setPathToFIPublicKey(String pathToFIPublicKey) {
        this.pathToFIPublicKey = pathToFIPublicKey;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    public String[] getFileList() {
        return fileList;
    }

    public void setFileList(String[] fileList) {
        this.fileList = fileList;
    }

    public String getWorkingDir() {
        return workingDir;
    }

    public void setWorkingDir(String workingDir) {
        this.workingDir = workingDir;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public String generateID(String ruc, String recCountryCd, String taxYear) {
        // Collects the messages in a throwaway list, so a caller only sees null without the
        // reason.
        return generateFileId(ruc, recCountryCd, taxYear, new ArrayList<>());
    }

    //generates the DGI 50008 filing id UYAAAAZZ.RUC.NNNNNNNN, or null (with a message) when the RUC, the
    //receiving country code or the tax year is missing, or the RUC is longer than RUC_DIGITS.
    public static String generateFileId(String ruc, String recCountryCd, String taxYear, List<String> errors) {
        // Blank or whitespace-only parts count as missing.
        if (Objects.isNull(ruc) || ruc.trim().isEmpty() || Objects.isNull(recCountryCd) || recCountryCd.trim().isEmpty()
                || Objects.isNull(taxYear) || taxYear.trim().isEmpty()) {
            errors.add("Cannot generate file id, missing required data: RUC, tax year or receiving country code");
            return null;
        }
        String r = ruc.trim();
        if (r.length() > RUC_DIGITS) {
            errors.add("Cannot generate file id: the RUC (SendingCompanyIN) has " + r.length()
                    + " characters, the file id holds at most " + RUC_DIGITS + " - please check the RUC");
            return null;
        }
        // The upper bound is exclusive, so the running number lies in 1..99999999 and fits the
        // eight positions requested below.
        int random = ThreadLocalRandom.current().nextInt(1, 100000000);
        // The RUC is preceded by Utils.getFilling of RUC_DIGITS minus its length, for example
        // getFilling(3) for a nine-character RUC.
        return "UY" + taxYear.trim() + recCountryCd.trim() + "." + Utils.getFilling(RUC_DIGITS - r.length()) + r + "." + Utils.formatRunningNumber(8, random);
    }

    //UYAAAAZZ.RUC(1-12 digits).NNNNNNNN+ - the running number after the last dot is not bounded
    private static final Pattern UY_ID = Pattern.compile("UY([0-9]{4})([A-Z]{2})\\.([0-9]{1,12})\\.([0-9]+)");
    //the UY_ID groups that must agree between file id and MessageRefId (the running number may differ)
    private static final int UY_GROUP_YEAR = 1;
    /**
     * Group numbers of UY_ID: 1 is the year, 2 the receiving country, 3 the RUC; group 4, the
     * running number, is never compared.
     */
    private static final int UY_GROUP_RECV = 2;
    private static final int UY_GROUP_RUC = 3;

    /**
     * enforces DGI 50008: the filing id UYAAAAZZ.RUC.NNN must match the MessageRefId of the report it names
     * (year, receiving country and RUC). Leading zeros of the numeric RUC are not significant: the
     * MessageRefId may carry fewer than 12 digits while the generated id is zero-padded (or vice versa).
     * Skipped (true) when the report has no readable MessageRefId. Mismatches are collected in errors.
     */
    public static boolean checkFileIdMatchesMessageRefId(String fileId, String messageRefId, List<String> errors) {
        // A blank MessageRefId passes, so the check never blocks a report whose id cannot be read.
        if (Objects.isNull(messageRefId) || messageRefId.trim().isEmpty()) {
            logger.info("No MessageRefId readable - DGI 50008 (file id) not checked here");
            return true;
        }
        // A null file id is matched as empty text and therefore fails the format check, with
        // 'null' in the message.
        Matcher f = UY_ID.matcher(Objects.nonNull(fileId) ? fileId.trim() : "");
        Matcher m = UY_ID.matcher(Objects.nonNull(messageRefId) ? messageRefId.trim() : "");
        // Format failures return at once; the year/country and RUC comparisons below both run, so
        // one call can add two messages.
        if (!f.matches()) {
            errors.add("The file id '" + fileId + "' must have the format UYAAAAZZ.RUC.NNNNNNNN (DGI 50008).");
            return false;
        }
        if (!m.matches()) {
            errors.add("The MessageRefId '" + messageRefId + "' of the report must have the format UYAAAAZZ.RUC.NNNNNNNNN (DGI 50008).");
            return false;
        }
        boolean ok = true;
        if (!f.group(UY_GROUP_YEAR).equals(m.group(UY_GROUP_YEAR)) || !f.group(UY_GROUP_RECV).equals(m.group(UY_GROUP_RECV))) {
            errors.add("Year and receiving country of the file id (" + f.group(UY_GROUP_YEAR) + f.group(UY_GROUP_RECV)
                    + ") must match the MessageRefId (" + m.group(UY_GROUP_YEAR) + m.group(UY_GROUP_RECV) + ") (DGI 50008).");
            ok = false;
        }
        // Leading zeros are ignored, so "000012345678" in one id and "12345678" in the other
        // compare equal.
        if (!stripZeros(f.group(UY_GROUP_RUC)).equals(stripZeros(m.group(UY_GROUP_RUC)))) {
            errors.add("The RUC of the file id (" + f.group(UY_GROUP_RUC) + ") must match the RUC of the MessageRefId ("
                    + m.group(UY_GROUP_RUC) + ") (DGI 50008).");
            ok = false;
        }
        return ok;
    }

    //removes leading zeros for the numeric comparison of RUCs
    private static String stripZeros(String digits) {
        int i = 0;
        // Stops one short of the end, so an all-zero value keeps a single "0" instead of becoming
        // empty; "00123" gives "123".
        while (i < digits.length() - 1 && digits.charAt(i) == '0') {
            i++;
        }
        return digits.substring(i);
    }

    /**
     * the RUC held in the SERIALNUMBER attribute of a certificate subject (serialNumber=RUC 12345678901).
     * Null when the subject holds no RUC label.
     */
    public static String rucOfCertificate(X509Certificate cert) {
        if (Objects.isNull(cert)) {
            return null;
        }
        try {
            //the subject DN in RFC 2253 form, with the serialNumber OID mapped to the keyword SERIALNUMBER
            String subject = cert.getSubjectX500Principal()
                    .getName("RFC2253", Collections.singletonMap("2.5.4.5", "SERIALNUMBER"));
            // Only SERIALNUMBER attributes are examined; the first whose value fits the RUC
            // pattern wins.
            for (Rdn rdn : new LdapName(subject).getRdns()) {
                if ("SERIALNUMBER".equalsIgnoreCase(rdn.getType()) && Objects.nonNull(rdn.getValue())) {
                    // The value is trimmed and upper-cased first, so "ruc 0123" gives "0123".
                    // Leading zeros are kept, and the whole value must match, so any text after
                    // the digits rejects it.
                    Matcher m = Pattern.compile("RUC\\s*([0-9]{1,12})").matcher(rdn.getValue().toString().trim().toUpperCase());
                    if (m.matches()) {
                        return m.group(1);
                    }
                }
            }
        } catch (InvalidNameException | RuntimeException e) {
            // Parse failures are logged and end in null, which callers treat the same as a
            // certificate without a RUC.
            logger.warn("Cannot read the subject of the signing certificate: {}", e.getMessage());
        }
        return null;
    }

    /**
     * enforces DGI 98000: the Sending Company IN must be the RUC of the signing certificate. A certificate without
     * a RUC subject field cannot be checked locally - logged and let through (true); a genuine
     * mismatch is collected in errors and fails (false). An unreadable certificate is let through as well.
     */
    public static boolean checkSigningCertificateRuc(String certificatePath, String sendingCompanyIn, List<String> errors) {
        // Without a certificate path or a sender there is nothing to compare, so the check passes.
        if (Objects.isNull(certificatePath) || certificatePath.trim().isEmpty() || Objects.isNull(sendingCompanyIn)) {
            return true;
        }
        String ruc = rucOfCertificate(AESKeyUtils.readEncryptionCertificate(certificatePath));
        // Any case where rucOfCertificate yields null, including a null certificate, passes with
        // only a log entry.
        if (Objects.isNull(ruc)) {
            logger.info("Signing certificate without RUC in its subject - DGI 98000 not checked locally");
            return true;
        }
        String sender = sendingCompanyIn.trim();
        // The sender must be one to twelve digits and equal the certificate RUC up to leading
        // zeros; for example "0012345" matches "12345". A sender containing letters always fails.
        if (sender.matches("[0-9]{1,12}") && stripZeros(sender).equals(stripZeros(ruc))) {
            return true;
        }
        errors.add("The Sending Company IN (" + sender + ") must be the RUC of the signing certificate (" + ruc + ") (DGI 98000).");
        return false;
    }

    /**
     * Delegates to Utils.getFilling.
     */
    protected String getFilling(int charCnt) {
        return Utils.getFilling(charCnt);
    }

    /**
     * JavaFX asks for a new Task on each start, and the fields are read when call runs on the
     * background thread, so every setter, including a non-null fileList, must be used before the
     * service starts.
     */
    protected Task<ExportServiceResult> createTask() {
        return new Task<ExportServiceResult>() {
            @Override
            protected ExportServiceResult call() throws Exception {
                ExportServiceResult retVal = new ExportServiceResult();
                ArrayList<String> errors = new ArrayList<>();
                // All four folders are created on every run, before the schema version is checked.
                String processedDirPath = getWorkingDir() + File.separator + "processed";
                String failedDirPath = getWorkingDir() + File.separator + "failed";
                String uploadDirPath = getWorkingDir() + File.separator + "upload";
                String tempDirPath = getWorkingDir() + File.separator + "temp";
                Utils.generateDir(processedDirPath);
                Utils.generateDir(failedDirPath);
                File uploadDir = Utils.generateDir(uploadDirPath);
                Utils.generateDir(tempDirPath);
                String file_ID = null;
                boolean cont = true;
                // Resolved once per run; index 0 is the classpath resource and index 1 the file
                // fallback, and both go to the validator.
                String[] reportXsd = UYDeliveryPackageService.domesticoXsd(getVersion());
                if (Objects.isNull(reportXsd)) {
                    errors.add("Unknown schema version for the Uruguay report: '" + getVersion() + "'. Select "
                            + DOMESTICO_30 + " or " + DOMESTICO_20 + ".");
                    retVal.setSuccessfull(false);
                    retVal.setErrorMessage(errors.stream().collect(Collectors.joining("\n\n")));
                    return retVal;
                }
                // Files are handled independently: a failure skips the remaining steps of that
                // file, but the loop continues with the next one.
                for (String xmlFilePath : fileList) {
                    updateMessage("Exporting  file: " + xmlFilePath);
                    cont = true;
                    // Remembered so that the end of the loop can tell whether this file failed
                    // without leaving any message.
                    int errorsBefore = errors.size();
                    if (!isFolder()) {
                        // The same id is used for every file in the list.
                        file_ID = getFileId();
                    } else {
                        String taxYear = xmlUtils.extractFirstElement(xmlFilePath, "ReportingPeriod");
                        // Keeps only the first four characters of ReportingPeriod as the tax year.
                        if (Objects.nonNull(taxYear) && taxYear.length() > 4) {
                            taxYear = taxYear.substring(0, 4);
                        }
                        String recCountryCd = xmlUtils.extractFirstElement(xmlFilePath, "ReceivingCountry");
                        String ruc = xmlUtils.extractFirstElement(xmlFilePath, "SendingCompanyIN");
                        file_ID = generateFileId(ruc, recCountryCd, taxYear, errors);
                    }
                    if (Objects.isNull(file_ID) || file_ID.isEmpty()) {
                        cont = false;
                        errors.add("Cannot generate file ID for: " + xmlFilePath + " - file skipped.");
                    }
                    // The id checks run only when an id exists; each failing check adds its own
                    // reason plus a "File skipped" line.
                    if (cont && !checkFileIdMatchesMessageRefId(file_ID,
                            xmlUtils.extractFirstElement(xmlFilePath, "MessageRefId"), errors)) {
                        cont = false;
                        errors.add("File skipped: " + new File(xmlFilePath).getName());
                    }
                    if (cont && !checkSigningCertificateRuc(getPathToFIPublicKey(),
                            xmlUtils.extractFirstElement(xmlFilePath, "SendingCompanyIN"), errors)) {
                        cont = false;
                        errors.add("File skipped: " + new File(xmlFilePath).getName());
                    }
                    String utc = Utils.getUTCDateString();
                    //per-run temp folder for the intermediate files
                    String stepWorkingDirPath = tempDirPath + File.separator + utc;
                    File stepDir = new File(stepWorkingDirPath);
                    if (cont && !stepDir.exists()) {
                        try {
                            Files.createDirectory(stepDir.toPath());
                        } catch (IOException e) {
                            logger.error("Cannot create temp folder: {}", stepDir.toPath(), e);
                            cont = false;
                            errors.add("Creation of folder: " + stepDir.toPath() + " failed.\n" + e.getLocalizedMessage());
                        }
                    }
                    String fileName = file_ID + "_FIRMAR_REPORTE.xml";
                    String outputXMLFileName = stepWorkingDirPath + File.separator + fileName;
                    if (cont) {
                        updateMessage("Signing file: " + xmlFilePath);
                        // Signs with the FI key pair; the _FIRMAR_REPORTE.xml output is the input
                        // of the next step.
                        cont = step1.invoke(xmlFilePath, outputXMLFileName, getPathToFIPrivateKey(), getPathToFIPublicKey(), getPrivateKeyPassword(), errors);
                    }
                    // Step - validate schema
                    if (cont) {
                        // Validates the signed report against the schema chosen from version.
                        cont = step2.invoke(outputXMLFileName, reportXsd[0], reportXsd[1], errors).isValid() && cont;
                    }
                    String destnSignedXmlFilePath = stepWorkingDirPath + File.separator + file_ID + "_ARCHIVO.xml";
                    if (cont) {
                        updateMessage("Compressing file: " + destnSignedXmlFilePath);
                        // Compresses into <id>_ARCHIVO.xml inside the step folder.
                        cont = step3.invoke(outputXMLFileName, destnSignedXmlFilePath, file_ID, stepWorkingDirPath, errors);
                    }
                    // Step - Validate schema
                    if (cont) {
                        // The compressed wrapper is checked against archivo.xsd.
                        cont = step5.invoke(destnSignedXmlFilePath, "/ch/section11/tr/xsd/crs/uy/archivo.xsd", "resources/xsd/crs/uy/archivo.xsd", errors).isValid() && cont;
                    }
                    String envioArchivoXmlFilePath = stepWorkingDirPath + File.separator + file_ID + ".xml";
                    if (cont) {
                        updateMessage("Writing file: " + destnSignedXmlFilePath);
                        String publicKeyPath = getPathToHCTAPublicKey();
                        // Encrypts for the HCTA public key into <id>.xml, the file that is finally
                        // uploaded.
                        cont = step6.invoke(destnSignedXmlFilePath, envioArchivoXmlFilePath, publicKeyPath, stepWorkingDirPath, errors);
                    }
                    // Step - Validate schema
                    if (cont) {
                        // The encrypted envelope is checked against archivo_cifrado.xsd.
                        cont = step7.invoke(envioArchivoXmlFilePath, "/ch/section11/tr/xsd/crs/uy/archivo_cifrado.xsd", "resources/xsd/crs/uy/archivo_cifrado.xsd", errors).isValid() && cont;
                    }
                    if (cont) {
                        // Only a file that passed every step reaches the upload folder; whether an
                        // existing file is replaced depends on isOverwriteFiles.
                        cont = Utils.copyFile(new File(envioArchivoXmlFilePath).toPath(), uploadDir.toPath(), isOverwriteFiles(), errors);
                    }
                    if (!cont && errors.size() == errorsBefore) {
                        //never finish silently: a failed step must be visible in the message dialog
                        errors.add("Creating the delivery package for " + new File(xmlFilePath).getName() + " failed - see the log file for details.");
                    }
                }
                // Any message from any file marks the whole run unsuccessful, even when other
                // files reached the upload folder.
                retVal.setSuccessfull(errors.size() == 0);
                retVal.setErrorMessage(errors.stream().collect(Collectors.joining("\n\n")));
                return retVal;
            }
        };
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getPathToHCTAPublicKey() {
        return pathToHCTAPublicKey;
    }

    public void setPathToHCTAPublicKey(String pathToHCTAPublicKey) {
        this.pathToHCTAPublicKey = pathToHCTAPublicKey;
    }

    public boolean isOverwriteFiles() {
        return overwriteFiles;
    }

    public void setOverwriteFiles(boolean overwriteFiles) {
        this.overwriteFiles = overwriteFiles;
    }

}
