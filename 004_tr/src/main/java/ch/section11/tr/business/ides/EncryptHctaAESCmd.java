/*
 * Encrypts the sender's AES key file with a public key whose path comes from IDESConfiguration.
 * The result is written to a file in the working directory named after the HCTA GIIN. Work happens
 * only when the configuration holds a non-empty HCTA GIIN; otherwise a message is added and false
 * is returned. The receiverGIIN and senderMetadataFile parameters are not read.
 */
package ch.section11.tr.business.ides;

import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.model.ides.IDESConfiguration;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptHctaAESCmd {

	final static Logger logger = LoggerFactory.getLogger(EncryptHctaAESCmd.class);

	private AESKeyUtils aesUtils;

	public EncryptHctaAESCmd() {
		aesUtils = new AESKeyUtils();
	}

	/**
	 * This command encrypt the AES Key using HCTA Public Key
	 * 
	 * @param giin               - AEOI GIIN
	 * @param stepWorkingDir     - stepWorkingDir
	 * @param senderMetadataFile - senderMetadataFile
	 * @param errorMessages      - message
	 * @return
	 */
	public boolean invoke(String giin, String stepWorkingDir, String receiverGIIN, String senderMetadataFile,
			IDESConfiguration conf, ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("called");
		// A null list is replaced by a local one, so the caller cannot see messages added here.
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		String hctaPath = conf.getPathToHTCAPublicKey();
		String hctaGIIN = conf.getHctaGIIN();
		// Without an HCTA GIIN no encryption is attempted and cont stays false.
		if (hctaGIIN != null && !hctaGIIN.isEmpty()) {
			logger.debug("Using hctaGIIN: " + hctaGIIN);
			// The output name comes from the HCTA GIIN, while the plain key file at 521 comes from
			// the sender giin.
			File outFile = new File(Utils.genAbsoluteEncryptedAESKeyFileName(hctaGIIN, stepWorkingDir));

			File aesKeyFile = new File(Utils.genAbsoluteAESKeyFileName(giin, stepWorkingDir));
			File hctaCertFile = null;
			// An empty key path leaves hctaCertFile null, and that null is passed on unchanged.
			if (hctaPath != null && !hctaPath.isEmpty())
				hctaCertFile = new File(hctaPath);

			cont = aesUtils.encryptAESKeyWithIRSPublicKey(aesKeyFile, outFile, hctaCertFile, false, errorMessages);
		} else {
			errorMessages.add("HCTA GIIN not set in configuration, please add a valid GIIN or disable step 6");
			logger.error("HCTA GIIN not set");
		}
		if (cont) {

			logger.debug(Utils.genEncryptedAESKeyFileName(hctaGIIN) + " encrypted and stored successfully!");
		} else {
			logger.error(Utils.genEncryptedAESKeyFileName(hctaGIIN) + " failed!", errorMessages);
		}

		logger.debug("STEP 6 done");

		return cont;
	}
}
