package ch.section11.tr.business.ides;

import ch.section11.tr.util.Utils;
import ch.section11.tr.zip.FileZipper;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps FileZipper to compress one XML file into a zip and reports the outcome as a boolean, with
 * details collected in errorMessages.
 */
public class CompressXMLCmd {

	final static Logger logger = LoggerFactory.getLogger(CompressXMLCmd.class);

	/**
	 * This command Compress XML file and save in same folder
	 * 
	 * @param giin               - AEOI GIIN
	 * @param stepWorkingDir     - Working Dir
	 * @param errorMessages- message
	 * @return
	 */
	public boolean invoke(String giin, String stepWorkingDir, ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("called");
		// A null list is replaced by a local one so the zipper always has a list to write to, but
		// the caller then never sees those messages.
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		FileZipper zippi = new FileZipper();

		// The entry name, source path and target zip path are all derived from the GIIN and
		// working directory.
		cont = zippi.zipFile(Utils.genPayloadFileName(giin),
				Utils.genAbsolutePayloadFileName(giin, stepWorkingDir),
				Utils.genAbsolutePayloadZipFileName(giin, stepWorkingDir), errorMessages);
		if (cont) {
			logger.debug(Utils.genPayloadZipFileName(giin) + " generated successfully!");
		} else {
			logger.error("Generating " + Utils.genPayloadZipFileName(giin) + " failed!", errorMessages);
		}
		logger.debug("CompressXMLCmd done");

		return cont;
	}

	/**
	 * This command Compress XML file and save in same folder
	 * 
	 * @param sourceFileNameWithinZip
	 * @param sourceFileAbsolutPath
	 * @param targetZip
	 * @param errorMessages- message
	 * 
	 * @return
	 */
	public boolean invoke(String sourceFileNameWithinZip, String sourceFileAbsolutPath, String targetZip,
			ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("called");
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		FileZipper zippi = new FileZipper();

		// Paths are passed to the zipper unchanged, with no existence check here.
		cont = zippi.zipFile(sourceFileNameWithinZip, sourceFileAbsolutPath, targetZip, errorMessages);
		if (cont) {
			logger.debug(targetZip + " generated successfully!");
		} else {
			logger.error("Generating " + targetZip + " failed!", errorMessages);
		}
		logger.debug("CompressXMLCmd done");

		return cont;
	}

}
