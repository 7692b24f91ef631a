package ch.section11.tr.presentation.ides;

import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.crypto.KeyMaterialFiles;
import ch.section11.tr.crypto.KryptoUtil;
import ch.section11.tr.model.config.ConfigurationWrapper;
import ch.section11.tr.model.ides.IDESConfiguration;
import ch.section11.tr.presentation.ConfigFileLocator;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The disk-bound slice of the IDES configuration: the XML file on disk plus the key-pair,
 * certificate and GIIN checks that run against the configured files.
 */
public final class IdesConfigStore {

    static final Logger logger = LoggerFactory.getLogger(IdesConfigStore.class);

    public static final String FILE_NAME = "TR-idesConfig.xml";

    /**
     * Fixed GIIN used only to name the temporary files of the key-pair test in keyPairMatches.
     */
    private static final String TEST_GIIN = "000000.00000.LE.756";

    private IdesConfigStore() {}

    /**
     * The configuration file of this installation, as resolved by {@link ConfigFileLocator}.
     */
    public static File defaultFile() {
        return ConfigFileLocator.userConfigFile(FILE_NAME);
    }

    /**
     * An unshared copy of {@code c}, so that a worker does not share the bean with the UI.
     * A {@code null} input yields an empty configuration.
     */
    public static IDESConfiguration snapshot(IDESConfiguration c) {
        // The copy is created before the null check, so a null input returns an empty bean and
        // never null.
        IDESConfiguration copy = new IDESConfiguration();
        if (Objects.isNull(c)) {
            return copy;
        }
        // Field-by-field copy: a property added to IDESConfiguration but not listed here keeps its
        // default value in the snapshot.
        copy.setGIIN(c.getGIIN());
        copy.setHctaGIIN(c.getHctaGIIN());
        copy.setHtcaPrivateKeyPassword(c.getHtcaPrivateKeyPassword());
        copy.setPathToFIPrivateKey(c.getPathToFIPrivateKey());
        copy.setPathToFIPublicKey(c.getPathToFIPublicKey());
        copy.setPathToHTCAPrivateKey(c.getPathToHTCAPrivateKey());
        copy.setPathToHTCAPublicKey(c.getPathToHTCAPublicKey());
        copy.setPathToISRPublicKey(c.getPathToISRPublicKey());
        copy.setPayloadXML(c.getPayloadXML());
        copy.setPrivateKeyPassword(c.getPrivateKeyPassword());
        copy.setWorkingDirectory(c.getWorkingDirectory());
        copy.setSftpPassword(c.getSftpPassword());
        copy.setSftpPort(c.getSftpPort());
        copy.setSftpRemoteDownladDirectory(c.getSftpRemoteDownladDirectory());
        copy.setSftpRemoteUploadDirectory(c.getSftpRemoteUploadDirectory());
        copy.setSftpServer(c.getSftpServer());
        copy.setSftpUser(c.getSftpUser());
        copy.setProxRequired(c.getProxRequired());
        return copy;
    }

    /**
     * Runs the GIIN, key-pair and certificate checks against the configured files.
     * All problems are accumulated in {@code errorMsg}; the checks continue past each one.
     *
     * @param config    the configuration whose files are checked
     * @param aesUtils  AES crypto helper used for the key-pair test
     * @param errorMsg  accumulator for the error messages
     * @return {@code true} when no error was accumulated
     */
    public static boolean verify(IDESConfiguration config, AESKeyUtils aesUtils, StringBuilder errorMsg) {

        // Precondition: config and its string getters must not be null, since isEmpty() is called
        // on them directly. An empty GIIN skips the format check.
        if (!config.getGIIN().isEmpty()) {
            if (!GIINValidator.checkGIIN(config.getGIIN())) {
                errorMsg.append("Invalid GIIN, please check format!\n");
            }
        }

        if (!config.getHctaGIIN().isEmpty()) {
            if (!GIINValidator.checkGIIN(config.getHctaGIIN())) {
                errorMsg.append("Invalid HTCA GIIN, please check format!\n");
            }
        }

        if (config.getPathToFIPrivateKey().isEmpty()) {
            errorMsg.append("Please enter your private key PEM or key store (PFX/p12).\n");
        } else {
            /*
             * if private key file is password protected (pfx or p12) then ensure to pass the password
             */
            String passwd;
            // An empty password field is passed on as null rather than as an empty string.
            if (config.getPrivateKeyPassword().isEmpty()) {
                passwd = null;
            } else {
                passwd = config.getPrivateKeyPassword();
            }
           
            KryptoUtil krp = new KryptoUtil();
            // errorMsg is handed to the reader, so its own messages can appear before the generic
            // one below.
            PrivateKey prv = krp.getPrivateKeyFromFile(config.getPathToFIPrivateKey(), passwd, errorMsg);
            if (prv == null) {
                errorMsg.append("Private key read error, please verify your entry.\n");
            }
        }

        if (config.getPathToFIPublicKey().isEmpty()) {
            errorMsg.append("Please enter your X509 certificate (public key).\n");
        } else {
            checkCertificate(config.getPathToFIPublicKey(), "Public Key", errorMsg);
        }

        if (!config.getPathToISRPublicKey().isEmpty()) {
            X509Certificate certi = AESKeyUtils.readEncryptionCertificate(config.getPathToISRPublicKey());
            if (certi == null) {
                errorMsg.append("IRS X509 certificate read error, please verify your entry.\n");
            }
        }

        // This runs even when the IRS path is empty. UNREADABLE is reported only for a bundled
        // certificate, and then only the header. Other statuses that need attention add both
        // header and text.
        AESKeyUtils.CertificateExpiry irsCert = IrsCertificateNotice.check(config.getPathToISRPublicKey());
        if (irsCert.needsAttention()
                && irsCert.getStatus() != AESKeyUtils.CertificateExpiry.Status.UNREADABLE) {
            errorMsg.append(IrsCertificateNotice.header(irsCert)).append('\n')
                    .append(IrsCertificateNotice.text(irsCert)).append('\n');
        } else if (irsCert.getStatus() == AESKeyUtils.CertificateExpiry.Status.UNREADABLE && irsCert.isBundled()) {
            errorMsg.append(IrsCertificateNotice.header(irsCert)).append('\n');
        }

        if (!config.getPathToHTCAPublicKey().isEmpty()) {
            checkCertificate(config.getPathToHTCAPublicKey(), "HTCA", errorMsg);
        }

        /*
         * check if the public and the private key match...
         */
        File f = new File(config.getWorkingDirectory());
        // The key-pair test writes temporary files into the working directory, so it is only tried
        // when that directory exists and is writable.
        if (!f.exists() || !f.canWrite()) {
            errorMsg.append("Working Directory: " + config.getWorkingDirectory()
                    + " does not exists or is write protected\n");
        } else {
            if (keyPairMatches(config, aesUtils, errorMsg)) {
                logger.debug("public/private key ok");
            } else {
                errorMsg.append("public / private key does not match. Encrypting/Decrypting test AES key failed.\n");
            }
        }

        // Success means an empty builder. Text already in errorMsg before the call also counts as
        // an error, so callers pass a fresh builder.
        return (errorMsg.length() == 0);
    }

    /**
     * Tells apart a certificate that cannot be read from one outside its validity period.
     * checkValidity throws for an expired or not-yet-valid certificate.
     */
    private static void checkCertificate(String path, String label, StringBuilder errorMsg) {
        X509Certificate certi = AESKeyUtils.readEncryptionCertificate(path);
        if (certi == null) {
            errorMsg.append(label + " X509 certificate read error, please verify your entry.\n");
        } else {
            try {
                certi.checkValidity();
            } catch (Exception e) {
                errorMsg.append(label + " X509 certificate error:\n " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Round trip: a small plain file stands in as the AES key, is encrypted with the FI
     * certificate and decrypted with the FI private key. The result is true only if both succeed.
     * Details from the helpers go to a local list only; the caller adds one generic message on
     * false.
     */
    private static boolean keyPairMatches(IDESConfiguration config, AESKeyUtils aesUtils, StringBuilder errorMsg) {
        boolean ret = true;
        String dir = config.getWorkingDirectory();

        String testGIIN = TEST_GIIN;
        /* create a test AES file */
        File aesTestKey = new File(Utils.genAbsoluteEncryptedAESKeyFileName(testGIIN, dir));
        File aesKey = new File(Utils.genAbsoluteAESKeyFileName(testGIIN, dir));
        File ouFile = new File(Utils.genAbsolutePayloadFileName(testGIIN, dir));

        // If the file cannot be created, the method returns false at once. The caller then also
        // adds its mismatch message.
        try (PrintWriter writer = new PrintWriter(aesKey)) {
            writer.println("The first line");
            writer.println("The second line");
        } catch (FileNotFoundException e) {
            logger.error("Check public/private key failed", e);
            errorMsg.append(e.getLocalizedMessage());
            return false;
        }

        try {
            ArrayList<String> errors = new ArrayList<String>();
            ret = aesUtils.encryptAESKeyWithIRSPublicKey(aesKey, aesTestKey,
                    new File(config.getPathToFIPublicKey()), false, errors);

            if (ret) {
                ret = aesUtils.decryptAESKeyWithPrivateKey(aesTestKey, ouFile,
                        new File(config.getPathToFIPrivateKey()), config.getPrivateKeyPassword(), false, false,
                        errors);
            }
        } finally {
            // the test key material is always removed again
            KeyMaterialFiles.deleteQuietly(aesKey);
            // Runs even when encryption or decryption failed or threw, so none of the three test
            // files stays in the working directory.
            KeyMaterialFiles.deleteQuietly(aesTestKey);
            KeyMaterialFiles.deleteQuietly(ouFile);
        }

        return ret;
    }

    /**
     * Loads the configuration from {@code file} into {@code target}.
     *
     * @return {@code false} when {@code target} is {@code null} or loading failed
     */
    public static boolean load(IDESConfiguration target, File file) {
        // Short-circuit: a null target never reaches loadFromFile.
        return Objects.nonNull(target) && target.loadFromFile(file);
    }

    /**
     * Writes {@code config} to {@code file} through the cached JAXB context. Failures are
     * appended to {@code errors} and logged with the stack trace.
     *
     * @return {@code true} on success
     */
    public static boolean save(IDESConfiguration config, File file, List<String> errors) {
        // Checked before logging, because the log line and the error text call
        // file.getAbsolutePath().
        if (Objects.isNull(file)) {
            errors.add("No configuration file selected.");
            return false;
        }
        logger.info("Saving configuration to file: " + file.getAbsolutePath());
        try {
            // Both classes go into the context because the wrapper's configuration field is
            // generic. IDESConfiguration must be known to JAXB to be marshalled as its content.
            Marshaller m = JaxbCache.context(
                    ConfigurationWrapper.class, IDESConfiguration.class).createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            ConfigurationWrapper<IDESConfiguration> wrapper = new ConfigurationWrapper<IDESConfiguration>();
            wrapper.setConfiguration(config);

            JaxbFiles.marshal(m, wrapper, file);
            return true;
        } catch (Exception e) {
            logger.error("Could not write configuration to file: " + file.getAbsolutePath(), e);
            // getLocalizedMessage() can be null; the exception's simple class name is used
            // instead, so the message never ends in "null".
            errors.add("The configuration could not be saved to " + file.getAbsolutePath() + ": "
                    + (Objects.isNull(e.getLocalizedMessage())
                            ? e.getClass().getSimpleName() : e.getLocalizedMessage()));
            return false;
        }
    }

}
