/*
 * AES-encrypts a file with a key read from a key file, through AESKeyUtils. The first overload
 * derives all three paths from the GIIN and working directory: the compressed payload zip in, the
 * encrypted payload out and the AES key. Those files must already exist there. The second overload
 * takes explicit paths. Both return the utility's boolean and log success or failure.
 */
package ch.section11.tr.business.ides;

import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptXMLCmd {

	final static Logger logger = LoggerFactory.getLogger(EncryptXMLCmd.class);

	private AESKeyUtils aesUtils;

	public EncryptXMLCmd() {
		aesUtils = new AESKeyUtils();
	}

	/**
	 * This command encrypt a compressed XML File using AES encryption
	 * 
	 * @param giin           - AEOI GIIN
	 * @param stepWorkingDir - working Dir
	 * @param errorMessages  - message
	 * @return
	 */
	public boolean invoke(String giin, String stepWorkingDir, ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("called");
		// A null list is replaced by a local one, so messages added in that case are not returned
		// to the caller.
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		logger.debug("EncryptXMLCmd 4 starting");

		// The initial true is never used because the encryption call overwrites it.
		boolean isFileEncrypted = true;
		// The input is the zip file name, so the payload must be compressed before this runs.
		File inFile = new File(Utils.genAbsolutePayloadZipFileName(giin, stepWorkingDir));
		File outFile = new File(Utils.genAbsoluteEncryptedPayloadFileName(giin, stepWorkingDir));
		File aesKeyFile = new File(Utils.genAbsoluteAESKeyFileName(giin, stepWorkingDir));

		// Both overloads pass the same fixed integer argument 1 to the utility.
		isFileEncrypted = aesUtils.encryptFileWithAES(inFile, outFile, aesKeyFile, 1, errorMessages);
		cont = isFileEncrypted;

		if (isFileEncrypted) {
			logger.debug(Utils.genPayloadZipFileName(giin) + " encrypted successfully!");
		} else {
			logger.error("Encrypting of " + Utils.genPayloadZipFileName(giin) + " failed!", errorMessages);
		}
		logger.debug("EncryptXMLCmd done");

		return cont;
	}

	/**
	 * This command encrypt a compressed XML File using AES encryption
	 * 
	 * @param inFile        - Input File
	 * @param outFile       - outFile
	 * @param aesKeyFile    - aesKeyFile
	 * @param errorMessages - message
	 * @return
	 */
	public boolean invoke(String inFile, String outFile, String aesKeyFile, ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("called");
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		logger.debug("EncryptXMLCmd 4 starting");

		boolean isFileEncrypted = true;

		// File objects are built straight from the given strings, with no existence check here;
		// any failure surfaces through the utility's result and errorMessages.
		isFileEncrypted = aesUtils.encryptFileWithAES(new File(inFile), new File(outFile), new File(aesKeyFile), 1,
				errorMessages);
		cont = isFileEncrypted;

		if (isFileEncrypted) {
			logger.debug(inFile + " encrypted successfully!");
		} else {
			logger.error("Encrypting of " + inFile + " failed!", errorMessages);
		}
		logger.debug("EncryptXMLCmd done");

		return cont;
	}

}
