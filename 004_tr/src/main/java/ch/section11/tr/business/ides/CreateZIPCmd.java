package ch.section11.tr.business.ides;

import ch.section11.tr.util.Utils;
import ch.section11.tr.zip.FileZipper;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Packs several files into one zip with FileZipper and returns true only when the zipper reports
 * success.
 */
public class CreateZIPCmd {

	final static Logger logger = LoggerFactory.getLogger(CreateZIPCmd.class);

	/**
	 * This command compress files into zip file
	 * 
	 * @param giin           - AEOI GIIN
	 * @param stepWorkingDir - working Dir
	 * @param receiverGIIN   - receiverGIIN;
	 * @param hctaGIIN       - hctaGIIN
	 * @param isHCTARequired - isHCTARequired
	 * @param utc            - UTC
	 * @param errorMessages  - message
	 * 
	 * @return
	 */
	public boolean invoke(String giin, String stepWorkingDir, String receiverGIIN, String hctaGIIN,
			boolean isHCTARequired, String utc, ArrayList<String> errorMessages) {
		boolean cont = false;
		logger.debug("called");
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();
		// The source list depends on stepWorkingDir while the entry path list does not. Both use
		// the same GIIN, receiver, HCTA and flag inputs.
		String[] files = Utils.generateFileList(stepWorkingDir, giin, receiverGIIN, hctaGIIN, isHCTARequired);
		String[] filesPath = Utils.generateFilePathList(giin, receiverGIIN, hctaGIIN, isHCTARequired);
		FileZipper zippi = new FileZipper();

		// The packet name includes the utc value, so runs with different utc strings write
		// separate packets.
		String targetZip = Utils.genFullDataFATCAPacketName(giin, utc, stepWorkingDir);

		cont = zippi.zipFiles(files, filesPath, targetZip, errorMessages);
		if (cont) {
			logger.debug(targetZip + " generated successfully!");
		} else {
			logger.error("Creation of " + targetZip + " failed!", errorMessages);
		}
		logger.debug("CreateZIPCmd done");

		return cont;
	}

	/**
	 * This command compress files into zip file
	 * 
	 * @param files         - files List
	 * @param filesPath     - filesPath files
	 * @param targetZip     - targetZip Zip File
	 * @param errorMessages - message
	 * 
	 * @return
	 */
	public boolean invoke(String[] files, String[] filesPath, String targetZip, ArrayList<String> errorMessages) {
		// The caller supplies both arrays, and they go to the zipper as given.
		boolean cont = false;
		logger.debug("called");
		if (Objects.isNull(errorMessages))
			errorMessages = new ArrayList<>();

		FileZipper zippi = new FileZipper();

		cont = zippi.zipFiles(files, filesPath, targetZip, errorMessages);
		if (cont) {
			logger.debug(targetZip + " generated successfully!");
		} else {
			logger.error("Creation of " + targetZip + " failed!", errorMessages);
		}
		logger.debug("CreateZIPCmd done");

		return cont;
	}

}
