/*
 * Wraps AES key encryption for three configuration types. Each overload works out a plain key
 * file, an output file and an optional public-key file, hands them to AESKeyUtils, logs the
 * outcome and returns that call's boolean. The IDES overload builds file names from GIINs and the
 * working directory through Utils, and may read the receiver GIIN from the sender metadata file.
 * The two CRS overloads take explicit paths. The helper objects are created once in the
 * constructor and reused on every call.
 */
package ch.section11.tr.business.ides;

import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.model.crs.MoCrsConfiguration;
import ch.section11.tr.model.crs.MyCrsConfiguration;
import ch.section11.tr.model.ides.IDESConfiguration;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptAESCmd {

	final static Logger logger = LoggerFactory.getLogger(EncryptAESCmd.class);

	/**
	 * Used only by the IDES overload, to read the receiver GIIN out of the sender metadata file.
	 */
	private XMLUtils xmlUtils;
	private AESKeyUtils aesUtils;

	public EncryptAESCmd() {
		xmlUtils = new XMLUtils();
		aesUtils = new AESKeyUtils();
	}

	/**
	 * This command encrypt AES Key using IRS Public Key
	 * 
	 * @param giin               - AEOI GIIN
	 * @param stepWorkingDir     - stepWorkingDir
	 * @param receiverGIIN       - receiverGIIN
	 * @param senderMetadataFile - senderMetadataFile
	 * @param errorMessages- message
	 * @return
	 */
	public boolean invoke(String giin, String stepWorkingDir, String receiverGIIN, String senderMetadataFile,
			IDESConfiguration conf, ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("called");
		// A null list is replaced by a local one, so messages added in that case never reach the
		// caller.
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		String irsPath = conf.getPathToISRPublicKey();
		// The receiver GIIN is taken from the argument if it is non-empty, otherwise from an
		// existing sender metadata file, otherwise from a fixed default. For example, an empty
		// argument and no file on disk both lead to the default string, which then names the
		// output file.
		if (receiverGIIN == null || receiverGIIN.isEmpty()) {
			File senderMetaFile = new File(senderMetadataFile);
			if (senderMetaFile.exists())
				receiverGIIN = xmlUtils.extractReceiverGIINFromSenderMetadata(senderMetaFile);
			if (receiverGIIN == null || receiverGIIN.isEmpty())
				receiverGIIN = "000000.00000.TA.840";
		}
		logger.debug("Using receiverGIIN: " + receiverGIIN);
		// The encrypted key file is named after the receiver GIIN, but the plain key file is named
		// after the sender giin, and both are resolved inside stepWorkingDir.
		File outFile = new File(Utils.genAbsoluteEncryptedAESKeyFileName(receiverGIIN, stepWorkingDir));

		File aesKeyFile = new File(Utils.genAbsoluteAESKeyFileName(giin, stepWorkingDir));
		// When the configured key path is null or empty, the null is passed unchanged to the
		// encryption call.
		File irsCertFile = null;
		if (irsPath != null && !irsPath.isEmpty())
			irsCertFile = new File(irsPath);

		// The utility's result becomes the command's result, and errorMessages collects its
		// reported problems.
		cont = aesUtils.encryptAESKeyWithIRSPublicKey(aesKeyFile, outFile, irsCertFile, false, errorMessages);

		if (cont) {

			logger.debug(Utils.genEncryptedAESKeyFileName(receiverGIIN) + " encrypted and stored successfully!");
		} else {
			logger.error(Utils.genEncryptedAESKeyFileName(receiverGIIN) + " failed!", errorMessages);
		}

		logger.debug("EncryptAESCmd done");

		return cont;
	}
	
	/**
	 * This command encrypt AES Key using FSB Public Key
	 * 
	 * @param aesKeyPath       - aesKeyPath
	 * @param encryptedKeyPath     - encryptedKeyPath
	 * @param errorMessages- message
	 * @return
	 */
	public boolean invoke(String aesKeyPath, String encryptedKeyPath,MoCrsConfiguration conf,
			ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("called");
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		// Reads the FSB public key path from the CRS configuration; the local name irsPath is
		// reused from the IDES overload.
		String irsPath = conf.getPathToFSBPublicKey();
	
		File outFile = new File(encryptedKeyPath);

		File aesKeyFile = new File(aesKeyPath);
		File irsCertFile = null;
		if (irsPath != null && !irsPath.isEmpty())
			irsCertFile = new File(irsPath);

		// This overload calls the FSB variant of the utility rather than the IRS one.
		cont = aesUtils.encryptAESKeyWithFSBPublicKey(aesKeyFile, outFile, irsCertFile, false, errorMessages);
		if (cont) {
			logger.debug(encryptedKeyPath + " encrypted and stored successfully!");
		} else {
			logger.error(encryptedKeyPath + " failed!", errorMessages);
		}
		logger.debug("EncryptAESCmd done");

		return cont;
	}
	
	/**
	 * This command encrypt AES Key using HCTA Public Key
	 * 
	 * @param aesKeyPath       - aesKeyPath
	 * @param encryptedKeyPath     - encryptedKeyPath
	 * @param errorMessages- message
	 * @return
	 */
	public boolean invoke(String aesKeyPath, String encryptedKeyPath,MyCrsConfiguration conf,
			ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("called");
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		// Reads the HCTA public key path from the My CRS configuration.
		String irsPath = conf.getPathToHCTAPublicKey();

		File outFile = new File(encryptedKeyPath);

		File aesKeyFile = new File(aesKeyPath);
		File irsCertFile = null;
		if (irsPath != null && !irsPath.isEmpty())
			irsCertFile = new File(irsPath);

		// This overload calls the IRS-named variant with the HCTA key file from the configuration.
		cont = aesUtils.encryptAESKeyWithIRSPublicKey(aesKeyFile, outFile, irsCertFile, false, errorMessages);
		if (cont) {
			logger.debug(encryptedKeyPath + " encrypted and stored successfully!");
		} else {
			logger.error(encryptedKeyPath + " failed!", errorMessages);
		}
		logger.debug("EncryptAESCmd done");

		return cont;
	}
}
