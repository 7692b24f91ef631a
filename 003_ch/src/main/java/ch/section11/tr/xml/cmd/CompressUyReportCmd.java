/*
 * Packs a signed Uruguay report for sending, in a fixed order: FileZipper first writes the zip
 * into the step folder, the finished zip is then read back whole and Base64 encoded, and
 * CRSOECDStreamHelper.writeArchivo writes that text with the file ID into the archivo file. The
 * first failing step ends the call with false and a message in errors.
 */
package ch.section11.tr.xml.cmd;

import ch.section11.stream.CRSOECDStreamHelper;
import ch.section11.tr.zip.FileZipper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zips the signed Uruguay report (entry &lt;file_ID&gt;.xml) into the step folder and writes the
 * zip, Base64 encoded, as contenido of an envioArchivo file with the file ID.
 */
public class CompressUyReportCmd {

	private static final Logger logger = LoggerFactory.getLogger(CompressUyReportCmd.class);

	public boolean invoke(String signedXmlFilePath, String archivoXmlFilePath, String fileId, String stepWorkingDir,
			ArrayList<String> errors) {
		logger.debug("called");
		// A null list is replaced by a local one so messages can still be added, but the caller
		// then never sees them.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		String zipFilePath = stepWorkingDir + File.separator + fileId + ".zip";
		// The zip entry is named after the file ID, not after the signed file.
		if (!new FileZipper().zipFile(fileId + ".xml", signedXmlFilePath, zipFilePath, errors)) {
			errors.add("Cannot compress file: " + signedXmlFilePath);
			return false;
		}
		String content;
		try {
			// The whole zip is read into memory and encoded as one string.
			content = Base64.getEncoder().encodeToString(Files.readAllBytes(new File(zipFilePath).toPath()));
		} catch (IOException e) {
			logger.error("Cannot read {}", zipFilePath, e);
			errors.add("Cannot read compressed file: " + zipFilePath + " (" + e.getLocalizedMessage() + ")");
			return false;
		}
		return new CRSOECDStreamHelper().writeArchivo(fileId, content, new File(archivoXmlFilePath), errors);
	}
}
