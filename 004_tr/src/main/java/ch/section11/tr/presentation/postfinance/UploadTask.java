/*
 * Runs an upload as a JavaFX background task: call decrypts the configured AES transmission
 * archive into a folder beside it, unzips each inner archive into its own subfolder and passes
 * every subfolder to analyze. analyze copies the subfolder's SEI XML, FATCA XML, PDF and a freshly
 * written metadata file into the target directory under temporary names and records them in
 * tmpFilePaths. Only after all folders are handled does call rename those files to their final
 * names. Cancellation is checked between folders and between renames.
 */
package ch.section11.tr.presentation.postfinance;

import ch.section11.sei.SEIXML;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.sei.FatcaEditedInformationMetaDataType;
import ch.section11.tr.util.Utils;
import ch.section11.tr.zip.FileZipper;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.ExtZipEntry;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.concurrent.Task;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadTask extends Task<String> {

	final static Logger logger = LoggerFactory.getLogger(UploadTask.class);

	/**
	 * Writes the metadata file from postFinanceConfiguration, whose partner number analyze sets
	 * per folder just before each write.
	 */
	private final PostFinanceStreamHelper helper = new PostFinanceStreamHelper();
	private final Fatca2Utils fatca2Utils = new Fatca2Utils();
	private final SEIXML seiXMLUtils = new SEIXML();

	/**
	 * Read and incremented by updateState as the progress counter for the rename phase.
	 */
	private int state = 0;
	/**
	 * Set to the number of entries in the decrypted archive, or 0 when no archive path is usable.
	 */
	private int noOfTransmissionArchives = 0;
	/**
	 * Reset at the start of each extraction and set when any entry, or the whole extraction,
	 * fails; a single failed entry does not stop the others.
	 */
	private boolean exceptionOccured = false;

	public int getNoOfTransmissionArchives() {
		return noOfTransmissionArchives;
	}

	public void setNoOfTransmissionArchives(int noOfTransmissionArchives) {
		this.noOfTransmissionArchives = noOfTransmissionArchives;
	}

	public boolean isExceptionOccured() {
		return exceptionOccured;
	}

	public void setExceptionOccured(boolean exceptionOccured) {
		this.exceptionOccured = exceptionOccured;
	}

	private PostFinanceConfiguration postFinanceConfiguration = new PostFinanceConfiguration();

	/**
	 * Temporary copies made by analyze, kept so call can rename them together at the end; cleared
	 * at the start of each call.
	 */
	private List<Path> tmpFilePaths = new ArrayList<>();

	public PostFinanceConfiguration getPostFinanceConfiguration() {
		return postFinanceConfiguration;
	}

	public void setPostFinanceConfiguration(PostFinanceConfiguration postFinanceConfiguration) {
		this.postFinanceConfiguration = postFinanceConfiguration;
	}

	/**
	 * Returns the working folder path, or null when the archive is missing or extraction throws;
	 * per-entry errors only set exceptionOccured, so a non-null result can still hold a partial
	 * extraction.
	 */
	public String extractTransmissionArchive(Path pathToSEITransmissionArchive, String password) {
		if (pathToSEITransmissionArchive != null && Files.exists(pathToSEITransmissionArchive)) {
			this.exceptionOccured = false;
			try {
				String filePath = pathToSEITransmissionArchive.toAbsolutePath().toString();
				// Drops the last four characters, the extension, so "/in/batch.zip" becomes the
				// folder "/in/batch".
				String folder = filePath.substring(0, filePath.length() - 4);

				// delete if needed
				deleteIfExists(folder);

				// generate working folder
				logger.debug("Generating folder: " + folder);
				Utils.generateDir(folder);

				// use the AES decrypter
				AesZipFileDecrypter aesZipFileDecrypter = new AesZipFileDecrypter(pathToSEITransmissionArchive.toFile(),
						new AESDecrypterBC());
				List<ExtZipEntry> entryList = aesZipFileDecrypter.getEntryList();
				setNoOfTransmissionArchives(entryList.size());
				logger.debug("found: " + entryList.size() + " entries in archive");
				entryList.forEach(extZipEntry -> {
					try {
						logger.debug("extracting entry: " + extZipEntry.getName());
						Path folderPath = Paths.get(folder).normalize();
						Path entryPath = folderPath.resolve(extZipEntry.getName()).normalize();
						// Rejects entry names such as "../x" that resolve outside the working
						// folder after normalization.
						if (!entryPath.startsWith(folderPath)) {
							throw new IOException("Entry is outside of the target folder: " + extZipEntry.getName());
						}
						aesZipFileDecrypter.extractEntry(extZipEntry, entryPath.toFile(), password);
					} catch (Exception e1) {
						this.exceptionOccured = true;
						logger.error("Error extracting file: " + extZipEntry.getName(), e1);
					}
				});

				FileZipper fileZipper = new FileZipper();
				// Every item now in the folder is treated as an inner archive: it is unzipped into
				// a sibling folder named without its last four characters and then deleted.
				Stream<Path> zipFiles = Files.list(Paths.get(folder));
				zipFiles.forEach(zippy -> {
					logger.debug("unzipping file: " + zippy.toAbsolutePath());
					String zipFolder = zippy.toAbsolutePath().toString().substring(0,
							zippy.toAbsolutePath().toString().length() - 4);
					fileZipper.unzipFiles(zippy.toFile(), Paths.get(zipFolder).toFile(), new ArrayList<>());
					logger.debug("Deleting zip file");
					FileUtils.deleteQuietly(zippy.toFile());
				});

				return folder;

			} catch (Exception e) {
				logger.error("cannot extract transmission archive: " + pathToSEITransmissionArchive.toString(), e);
				this.exceptionOccured = true;
				return null;
			}
		}
		// Reached only for a null or nonexistent path; the count is cleared so callers do not see
		// a stale value.
		setNoOfTransmissionArchives(0);
		logger.debug("No valid transmission archive set. Process stopped");
		return null;
	}

	/**
	 * Failures to delete are logged and swallowed, so extraction goes on with whatever remains in
	 * the folder.
	 */
	private void deleteIfExists(String zipFolder) {
		if (Files.exists(Paths.get(zipFolder))) {
			try {
				logger.debug("Deleting folder: " + zipFolder);
				FileUtils.deleteDirectory(Paths.get(zipFolder).toFile());
			} catch (IOException e) {
				logger.error("Cannot delete folder: " + zipFolder, e);
			}
		}
	}

	/**
	 * For a folder X, looks for X.XML, X-FATCA.XML and X.PDF, writes a metadata file into X and
	 * copies all four into the target directory under temporary names. Returns false on a null
	 * path, a missing SEI, FATCA or PDF file, or an IOException.
	 */
	public boolean analyze(Path rootFolderPath) {
		if (rootFolderPath == null) {
			logger.error("rootFolderPath is null");
			return false;
		}
		// For folder "ABC-2", the files expected are "ABC-2.XML", "ABC-2-FATCA.XML" and
		// "ABC-2.PDF"; each file name is upper-cased before comparing.
		String folderName = rootFolderPath.getFileName().toString();
		logger.debug("working on folder: " + rootFolderPath.toString());
		try {
			Optional<Path> seiPath = Files.list(rootFolderPath)
					.filter(p -> p.getFileName().toString().toUpperCase().equals(folderName + ".XML")).findFirst();

			Optional<Path> fatcaPath = Files.list(rootFolderPath)
					.filter(p -> p.getFileName().toString().toUpperCase().equals(folderName + "-FATCA.XML"))
					.findFirst();

			if (!fatcaPath.isPresent()) {
				// retry with the part after the last "-" placed behind "-FATCA"
				int ind = folderName.lastIndexOf("-");
				String updateNo = folderName.substring(ind, folderName.length());
				fatcaPath = Files.list(rootFolderPath).filter(p -> p.getFileName().toString().toUpperCase()
						.equals(folderName.substring(0, ind) + "-FATCA" + updateNo + ".XML")).findFirst();
			}

			Optional<Path> pdfPath = Files.list(rootFolderPath)
					.filter(p -> p.getFileName().toString().toUpperCase().equals(folderName + ".PDF")).findFirst();

			// extract metadata
			String seiDossierNo = folderName;
			// Stays empty when the SEI XML fails to parse, and the folder name then stands in for
			// the dossier number.
			String partnerNr = "";
			if (seiPath.isPresent()) {
				logger.debug("Processing: " + seiPath.get().toString());
				try {
					FatcaEditedInformationMetaDataType sei = seiXMLUtils.loadSEIXML(seiPath.get().toString());
					seiDossierNo = sei.getSEIDossier().getSEIDossierNumber();
					partnerNr = cleanPartnerNr(sei.getFATCAAccountHolder().getFISpecificPersonID());
					logger.debug("extracted dossierNo, documentID, partnerNr: " + seiDossierNo + ", " + partnerNr);
				} catch (JAXBException e) {
					logger.error("Error generating metadata", e);
				}
			}
			if (fatcaPath.isPresent()) {
				logger.debug("Processing: " + fatcaPath.get().toString());
			}
			if (pdfPath.isPresent()) {
				logger.debug("Processing: " + pdfPath.get().toString());
			}
			// The SEI file is checked only here, after parsing was attempted, so all three missing
			// cases give the same error and nothing is copied.
			if (!seiPath.isPresent() || !fatcaPath.isPresent() || !pdfPath.isPresent()) {
				logger.error("Missing SEI, FATCA or PDF file in folder: " + rootFolderPath.toString());
				return false;
			}

			// create fresh metadata file
			PostFinanceFileNameGenerator fileNameGenerator = new PostFinanceFileNameGenerator();
			FileNameContext context = FileNameContext.createForXML(false);
			context.setSeiDossierNo(seiDossierNo);
			context.setMessageType("JURA-METADATA");
			String metadataFileName = fileNameGenerator.createFileName(context);
			// The metadata file is first written inside the source folder, then copied to the
			// target under a temporary name.
			Path metadataPath = Paths.get(rootFolderPath.toString() + File.separator + metadataFileName);

			postFinanceConfiguration.setPartnerNo(partnerNr);
			helper.writeTRSuiteArchiveMetadata(postFinanceConfiguration, metadataPath.toFile());

			//
			// copy Metadata to temp
			//
			context.setTemp(true);
			// The same context is reused: temp is set once, and only the message type, and later
			// the extension, change for each copy.
			String metadataTmpFileName = fileNameGenerator.createFileName(context);
			Path metadataTargetPath = Paths
					.get(getPostFinanceConfiguration().getTargetDirectory() + File.separator + metadataTmpFileName);
			logger.debug("copying file " + metadataPath.toString() + " to " + metadataTargetPath.toString());
			Utils.copyFile2(metadataPath, metadataTargetPath, true);

			//
			// copy SEI to temp
			//
			context.setMessageType("SEI");
			String seiTmpFileName = fileNameGenerator.createFileName(context);
			Path seiTargetPath = Paths
					.get(getPostFinanceConfiguration().getTargetDirectory() + File.separator + seiTmpFileName);
			logger.debug("copying file " + seiPath.toString() + " to " + seiTargetPath.toString());
			Utils.copyFile2(seiPath.get(), seiTargetPath, true);

			//
			// copy FATCA to temp
			//
			context.setMessageType("FATCA");
			String fatcaTmpFileName = fileNameGenerator.createFileName(context);
			Path fatcaTargetPath = Paths
					.get(getPostFinanceConfiguration().getTargetDirectory() + File.separator + fatcaTmpFileName);
			logger.debug("fatcaPath file " + seiPath.toString() + " to " + fatcaTargetPath.toString());
			Utils.copyFile2(fatcaPath.get(), fatcaTargetPath, true);

			//
			// copy pdf to temp
			//
			context.setMessageType("PDF");
			context.setExtension("PDF");
			String pdfTmpFileName = fileNameGenerator.createFileName(context);
			Path pdfTargetPath = Paths
					.get(getPostFinanceConfiguration().getTargetDirectory() + File.separator + pdfTmpFileName);
			logger.debug("fatcaPath file " + pdfPath.toString() + " to " + pdfTargetPath.toString());
			Utils.copyFile2(pdfPath.get(), pdfTargetPath, true);

			// keep them for renaming all at once
			tmpFilePaths.add(pdfTargetPath);
			tmpFilePaths.add(fatcaTargetPath);
			tmpFilePaths.add(metadataTargetPath);
			tmpFilePaths.add(seiTargetPath);
			logger.debug("files copied");

			return true;
		} catch (IOException e) {
			logger.error("Error copying files", e);
		}

		return false;
	}

	/**
	 * Keeps the part after the first "-", so "12-345" gives "345"; with no "-" indexOf yields -1
	 * and the whole string is returned.
	 */
	protected String cleanPartnerNr(String fiSpecificPersonID) {
		if (fiSpecificPersonID != null) {
			int index = fiSpecificPersonID.indexOf("-");
			return fiSpecificPersonID.substring(index + 1);
		}
		return null;
	}

	@Override
	protected String call() throws Exception {

		// Without this, a rerun would try to rename files already moved by the previous run.
		tmpFilePaths.clear();

		updateTitle("Starting upload ...");
		// A negative progress value shows an indeterminate bar while the archive is decrypted.
		updateProgress(-1, 100);
		updateTitle("Extracting Transmission Archive");

		String sourceFolder = extractTransmissionArchive(Paths.get(getPostFinanceConfiguration().getTransmissionArchive()),
				getPostFinanceConfiguration().getPassword());

		updateTitle("Copying");

		if (sourceFolder != null && !isCancelled()) {
			List<Path> transmissionFolderList = Files.list(Paths.get(sourceFolder)).collect(Collectors.toList());

			int cnt = 0;
			int totalCnt = transmissionFolderList.size();

			logger.debug("Starting ...");

			updateProgress(0, totalCnt);

			for (Path path : transmissionFolderList) {
				updateMessage(path.getFileName().toString());
				if (isCancelled()) {
					break;
				}
				// The boolean result is ignored, so a folder missing files is skipped and counted
				// as done.
				analyze(path);
				cnt += 1;
				updateProgress(cnt, totalCnt);
			}
		}

		// Renaming runs even when extraction failed, in which case tmpFilePaths is empty and
		// nothing moves.
		if (!isCancelled()) {
			// rename
			updateTitle("Renaming file");
			int totalCnt = tmpFilePaths.size();
			int state = 1;
			tmpFilePaths.stream().forEach(file -> {
				try {
					if (!isCancelled()) {
						logger.debug("renaming " + file.getFileName().toString());
						updateMessage(file.getFileName().toString());
						updateState(totalCnt);
						// Strips the last four characters of the temporary name; ATOMIC_MOVE makes
						// each file appear under its final name in one step or throw.
						Files.move(file, Paths.get(file.toString().substring(0, file.toString().length() - 4)),
								StandardCopyOption.ATOMIC_MOVE);
					}
				} catch (IOException e) {
					logger.error("Cannot rename file: " + file.getFileName(), e);
				}
			});
		}

		// Forces the bar to full whether the task finished, was cancelled or had nothing to
		// process.
		updateProgress(100, 100);
		updateMessage("Done");

		return "Done";

	}

	/**
	 * Post-increments the field, so the first rename reports 0 of totalCnt.
	 */
	private void updateState(int totalCnt) {
		updateProgress(state++, totalCnt);
	}

}
