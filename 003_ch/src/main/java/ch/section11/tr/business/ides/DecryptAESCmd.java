/*
 * Decrypts a stored AES key file using a private key. The constructor creates the AES key helper,
 * and invoke builds the input and output file paths under outputDir from the two GIIN values,
 * normalises the password and returns the helper's success flag.
 */
package ch.section11.tr.business.ides;

import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecryptAESCmd {

    private static final Logger logger = LoggerFactory.getLogger(DecryptAESCmd.class);
    private AESKeyUtils aesUtils = null;


    public DecryptAESCmd() {
        this.aesUtils = new AESKeyUtils();
    }


    public boolean invoke(String senderGIIN, String receiverGIIN, String outputDir,
                          String pathToPrivateKey, String privateKeyPassword, ArrayList<String> errors) {
        boolean cont = false;

        logger.debug("called");

        File privateKeyFile = null;
        logger.debug("using private key file: {}", pathToPrivateKey);
        // A null or empty path leaves privateKeyFile null, and it is passed on to the helper as
        // is.
        if (pathToPrivateKey != null && !pathToPrivateKey.isEmpty()) {
            privateKeyFile = new File(pathToPrivateKey);
        }
        // The encrypted input is named after the receiver and the decrypted output after the
        // sender, so swapping the two GIIN arguments changes which files are used.
        File encryptedAESKeyFile = new File(Utils.genAbsoluteEncryptedAESKeyFileName(receiverGIIN, outputDir));
        logger.debug("using encrypted ASE key file: {}", encryptedAESKeyFile.getAbsolutePath());
        File aesKey = new File(Utils.genAbsoluteAESKeyFileName(senderGIIN, outputDir));
        logger.debug("using outfile ASE key file: {}", aesKey.getAbsolutePath());

        // Both flags are false, so neither file is read or written as Base64.
        boolean readBase64 = false;
        boolean writeBase64 = false;

        // An empty password becomes null, so the helper gets no password at all rather than a
        // zero-length one. A null password stays null.
        if (privateKeyPassword != null && privateKeyPassword.length() == 0) {
            privateKeyPassword = null;
        }
        cont = this.aesUtils.decryptAESKeyWithPrivateKey(encryptedAESKeyFile, aesKey, privateKeyFile, privateKeyPassword,
                readBase64, writeBase64, errors);

        return cont;


    }


}
