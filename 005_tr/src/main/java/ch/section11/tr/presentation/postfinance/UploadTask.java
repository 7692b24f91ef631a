/*
 * Runs as a JavaFX background task that decrypts a password-protected AES zip into a sibling
 * folder and unzips each inner archive into its own dossier folder. For each dossier folder it
 * copies the SEI XML, the FATCA XML, the PDF and a freshly written metadata file into the
 * configured target directory under temporary names. Unless the task is cancelled, the temporary
 * files are then renamed by dropping their last four characters. A dossier whose copy fails
 * partway has the files it already copied removed, and problems are gathered in a shared error
 * list. The call method resets per-run state, runs extraction and then dossier processing, deletes
 * the extracted folder and any unrenamed temporary files, and returns a summary.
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
    static final Logger logger = LoggerFactory.getLogger(UploadTask.class);

    private final PostFinanceStreamHelper helper = new PostFinanceStreamHelper();
    private final Fatca2Utils fatca2Utils = new Fatca2Utils();
    private final SEIXML seiXMLUtils = new SEIXML();
    /**
     * Progress counter for the rename phase; processDossiers sets it to 1, and updateState reports
     * it and then increments it.
     */
    private int state = 0;
    /**
     * Number of entries found in the encrypted archive, or 0 when no usable archive path was
     * given.
     */
    private int noOfTransmissionArchives = 0;
    /**
     * Set by any failed entry or by a failed extraction as a whole, and cleared at the start of
     * each extraction of an existing archive; call reads it to report a likely wrong password.
     */
    private boolean exceptionOccured = false;
    private PostFinanceConfiguration postFinanceConfiguration = new PostFinanceConfiguration();
    /**
     * Temporary target files of fully copied dossiers, four per dossier; processDossiers renames
     * them, and call deletes those that still exist.
     */
    private List<Path> tmpFilePaths = new ArrayList<>();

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

    public PostFinanceConfiguration getPostFinanceConfiguration() {
        return postFinanceConfiguration;
    }

    public void setPostFinanceConfiguration(PostFinanceConfiguration postFinanceConfiguration) {
        this.postFinanceConfiguration = postFinanceConfiguration;
    }

    /**
     * Returns the extraction folder, or null when the path is missing or extraction fails as a
     * whole. A failing single entry only sets exceptionOccured and is skipped, so the folder is
     * still returned with fewer dossiers.
     */
    public String extractTransmissionArchive(Path pathToSEITransmissionArchive, String password) {
        if (pathToSEITransmissionArchive != null && Files.exists(pathToSEITransmissionArchive)) {
            exceptionOccured = false;
            String filePath = pathToSEITransmissionArchive.toAbsolutePath().toString();
            // The folder is the archive path without its last four characters, e.g. /in/batch.zip
            // gives /in/batch.
            String folder = filePath.substring(0, filePath.length() - 4);
            try {
                // Any earlier folder of that name is removed first, so no stale dossiers get mixed
                // into this run.
                deleteIfExists(folder);
                logger.debug("Generating folder: " + folder);
                Utils.generateDir(folder);
                AesZipFileDecrypter aesZipFileDecrypter = new AesZipFileDecrypter(pathToSEITransmissionArchive.toFile(),
                        new AESDecrypterBC());
                try {
                    List<ExtZipEntry> entryList = aesZipFileDecrypter.getEntryList();
                    setNoOfTransmissionArchives(entryList.size());
                    logger.debug("found: " + entryList.size() + " entries in archive");

                    // The normalized absolute base is needed so that a resolved entry path can be
                    // compared with startsWith.
                    final Path baseFolder = Paths.get(folder).toAbsolutePath().normalize();
                    entryList.forEach(extZipEntry -> {
                        try {
                            logger.debug("extracting entry: " + extZipEntry.getName());
                            Path entryTarget = baseFolder.resolve(extZipEntry.getName()).normalize();
                            // Entry names such as ../x resolve outside the base, and an empty name
                            // or "." resolves to the base itself; both are rejected, and the catch
                            // below marks the failure and moves on to the next entry.
                            if (!entryTarget.startsWith(baseFolder) || entryTarget.equals(baseFolder)) {
                                throw new IOException("Entry lies outside the extraction folder: " + extZipEntry.getName());
                            }
                            aesZipFileDecrypter.extractEntry(extZipEntry, entryTarget.toFile(), password);
                        } catch (Exception e) {
                            exceptionOccured = true;
                            logger.error("Error extracting file: " + extZipEntry.getName(), e);
                        }
                    });
                } finally {
                    // Closed in finally so the decrypter is released even if reading the entry
                    // list throws.
                    aesZipFileDecrypter.close();
                }

                final FileZipper fileZipper = new FileZipper();
                // The listing is collected into a list before any file is deleted, so the
                // directory is not changed while its stream is being iterated. Every listed entry
                // is handed to unzipFiles, whatever its extension.
                try (Stream<Path> zipFiles = Files.list(Paths.get(folder))) {
                    zipFiles.collect(Collectors.toList()).forEach(zippy -> {
                        logger.debug("unzipping file: " + zippy.toAbsolutePath());
                        // The target folder is the inner file's path without its last four
                        // characters, e.g. /in/batch/D1.zip gives /in/batch/D1, which
                        // processDossiers later treats as a dossier.
                        String zipFolder = zippy.toAbsolutePath().toString().substring(0, zippy.toAbsolutePath().toString().length() - 4);
                        fileZipper.unzipFiles(zippy.toFile(), Paths.get(zipFolder).toFile(), new ArrayList<String>());
                        logger.debug("Deleting zip file");
                        // Deleting the inner zip leaves only dossier folders for processDossiers,
                        // which skips non-directories.
                        FileUtils.deleteQuietly(zippy.toFile());
                    });
                }

                return folder;
            } catch (Exception e) {
                logger.error("cannot extract transmission archive: " + pathToSEITransmissionArchive.toString(), e);
                exceptionOccured = true;
                // Partial output is removed, and the method then falls through to return null.
                deleteIfExists(folder);
            }
        } else {
            setNoOfTransmissionArchives(0);
            logger.debug("No valid transmission archive set. Process stopped");
            return null;
        }
        return null;
    }

    /**
     * Matches only if the upper-cased file name equals the upper-cased upperCaseName, so the
     * comparison ignores case. Returns the first match in listing order.
     */
    private Optional<Path> findFile(Path folder, String upperCaseName) throws IOException {
        // try-with-resources closes the directory stream once findFile has its result.
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(p -> p.getFileName().toString()
                    .toUpperCase().equals(upperCaseName.toUpperCase())
            ).findFirst();
        }
    }

    /**
     * Deletes recursively; a failure is only logged, so callers always continue.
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

    /** Messages about dossiers that could not be prepared or copied. */
    private final List<String> errors = new ArrayList<>();
    /** Number of dossiers successfully copied to the target folder. */
    private int copiedDossiers = 0;

    /**
     * Returns a copy, so callers cannot change the task's own list.
     */
    public List<String> getErrors() { return new ArrayList<>(errors); }

    public int getCopiedDossiers() { return copiedDossiers; }

    /**
     * @param rootFolderPath full path to the dossier folder
     * @return true if the dossier was prepared and copied successfully
     */
    public boolean analyze(Path rootFolderPath) {
        if (rootFolderPath == null) {
            logger.error("rootFolderPath is null");
            return false;
        }
        // All expected file names derive from the folder name: for folder D1 they are D1.XML,
        // D1-FATCA.XML and D1.PDF, matched without regard to case.
        String folderName = rootFolderPath.getFileName().toString();
        logger.debug("working on folder: " + rootFolderPath.toString());

        // targets created by this dossier, removed again if anything fails midway so
        // that a dossier is never left incomplete in the target directory
        List<Path> copiedTargets = new ArrayList<>();
        try {
            // evaluate paths
            Optional<Path> seiPath = findFile(rootFolderPath, folderName + ".XML");
            Optional<Path> fatcaPath = findFile(rootFolderPath, folderName + "-FATCA.XML");
            if (!fatcaPath.isPresent()) {
                // Fallback for folder names carrying an update suffix: for ABC-2, ind is 3,
                // updateNo is "-2", and ABC-FATCA-2.XML is searched. ind > 0 skips names that
                // start with a hyphen.
                int ind = folderName.lastIndexOf("-");
                if (ind > 0) {
                    String updateNo = folderName.substring(ind, folderName.length());
                    fatcaPath = findFile(rootFolderPath, folderName.substring(0, ind) + "-FATCA" + updateNo + ".XML");
                }
            }
            Optional<Path> pdfPath = findFile(rootFolderPath, folderName + ".PDF");

            // the dossier is only supported when all 3 files are present
            List<String> missing = new ArrayList<>();
            if (!seiPath.isPresent()) {
                missing.add("SEI XML (" + folderName + ".xml)");
            }
            if (!fatcaPath.isPresent()) {
                missing.add("FATCA XML (" + folderName + "-FATCA.xml)");
            }
            if (!pdfPath.isPresent()) {
                missing.add("PDF (" + folderName + ".pdf)");
            }
            // All missing parts are reported in one error entry, and nothing is written or copied
            // for this dossier.
            if (!missing.isEmpty()) {
                errors.add("Dossier " + folderName + " skipped, missing: " + String.join(", ", missing));
                logger.error("Dossier " + folderName + " skipped, missing: " + missing);
                return false;
            }

            // defaults used when the SEI XML cannot be read
            String seiDossierNo = folderName;
            String partnerNr = "";
            if (seiPath.isPresent()) {
                logger.debug("Processing: " + seiPath.get().toString());
                // Only JAXBException is absorbed here, keeping the defaults; other runtime
                // failures reach the outer catch and skip the dossier.
                try {
                    FatcaEditedInformationMetaDataType sei = seiXMLUtils.loadSEIXML(
                            seiPath.get().toString());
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

            PostFinanceFileNameGenerator fileNameGenerator = new PostFinanceFileNameGenerator();

            // One context is reused for every name: first non-temporary for the local metadata
            // file, then temporary for all targets. The extension is changed only before the PDF,
            // so the PDF has to stay the last name generated.
            FileNameContext context = FileNameContext.createForXML(false);
            context.setSeiDossierNo(seiDossierNo);
            context.setMessageType("JURA-METADATA");

            String metadataFileName = fileNameGenerator.createFileName(context);
            Path metadataPath = Paths.get(rootFolderPath.toString() + File.separator + metadataFileName);

            // without the archive metadata file the dossier is not copied at all
            postFinanceConfiguration.setPartnerNo(partnerNr);
            // The metadata is written into the dossier folder itself and is copied to the target
            // below.
            boolean written = helper.writeTRSuiteArchiveMetadata(postFinanceConfiguration, metadataPath.toFile());
            if (!written) {
                errors.add("Dossier " + folderName + " skipped: the archive metadata could not be written");
                return false;
            }

            // copy to temporary file names in the target directory
            List<String> copyErrors = new ArrayList<>();
            context.setTemp(true);
            String metadataTmpFileName = fileNameGenerator.createFileName(context);
            Path metadataTargetPath = Paths.get(getPostFinanceConfiguration().getTargetDirectory() + File.separator + metadataTmpFileName);
            logger.debug("copying file " + metadataPath.toString() + " to " + metadataTargetPath.toString());
            // The following copies are chained with &&, so after the first failure the remaining
            // copies are skipped, and copyErrors holds the reason.
            boolean copied = copyTracked(metadataPath, metadataTargetPath, copiedTargets, copyErrors);

            // SEI XML
            context.setMessageType("SEI");
            String seiTmpFileName = fileNameGenerator.createFileName(context);
            Path seiTargetPath = Paths.get(getPostFinanceConfiguration().getTargetDirectory() + File.separator + seiTmpFileName);
            logger.debug("copying file " + seiPath.get().toString() + " to " + seiTargetPath.toString());
            copied = copied && copyTracked(seiPath.get(), seiTargetPath, copiedTargets, copyErrors);

            // FATCA XML
            context.setMessageType("FATCA");
            String fatcaTmpFileName = fileNameGenerator.createFileName(context);
            Path fatcaTargetPath = Paths.get(getPostFinanceConfiguration().getTargetDirectory() + File.separator + fatcaTmpFileName);
            logger.debug("copying file " + fatcaPath.get().toString() + " to " + fatcaTargetPath.toString());
            copied = copied && copyTracked(fatcaPath.get(), fatcaTargetPath, copiedTargets, copyErrors);

            // PDF
            context.setMessageType("PDF");
            context.setExtension("PDF");
            String pdfTmpFileName = fileNameGenerator.createFileName(context);
            Path pdfTargetPath = Paths.get(getPostFinanceConfiguration().getTargetDirectory() + File.separator + pdfTmpFileName);
            logger.debug("copying file " + pdfPath.get().toString() + " to " + pdfTargetPath.toString());
            copied = copied && copyTracked(pdfPath.get(), pdfTargetPath, copiedTargets, copyErrors);

            // a copy failure means this dossier must not be uploaded: remove whatever already
            // landed in the target
            if (!copied) {
                errors.add("Dossier " + folderName + " skipped: " + String.join("; ", copyErrors));
                removeQuietly(copiedTargets);
                return false;
            }
            // The paths are recorded only after all four copies succeeded, so the rename phase
            // only ever handles complete dossiers.
            tmpFilePaths.add(pdfTargetPath);
            tmpFilePaths.add(fatcaTargetPath);
            tmpFilePaths.add(metadataTargetPath);
            tmpFilePaths.add(seiTargetPath);

            // Counts only dossiers whose four files all reached the target.
            copiedDossiers++;
            logger.debug("files copied");

            return true;
        } catch (IOException | RuntimeException e) {
            logger.error("Error processing dossier " + folderName, e);
            errors.add("Dossier " + folderName + " skipped: " + e.getClass().getSimpleName()
                    + (e.getLocalizedMessage() != null ? " - " + e.getLocalizedMessage() : ""));
            removeQuietly(copiedTargets);
            return false;
        }
    }

    /**
     * Copies a file into the target folder and records a created target for later cleanup.
     */
    private boolean copyTracked(Path source, Path target, List<Path> copiedTargets, List<String> copyErrors) {
        // Only successful copies are tracked, so a rollback deletes only files this call reported
        // as copied.
        boolean ok = Utils.copyFile2(source, target, true, copyErrors);
        if (ok) {
            copiedTargets.add(target);
        }
        return ok;
    }

    /**
     * Deletes the given target files. Used so that a dossier is either uploaded
     * completely or not at all.
     */
    private void removeQuietly(List<Path> files) {
        // Every file is attempted even after one fails; each failure is logged and added to
        // errors.
        for (Path p : files) {
            try {
                Files.deleteIfExists(p);
            } catch (IOException e) {
                logger.error("Cannot remove incomplete copy: " + p, e);
                errors.add("Cannot remove incomplete copy: " + p);
            }
        }
    }

    /**
     * Returns the text after the first hyphen: CH-123 gives 123. Without a hyphen, indexOf gives
     * -1, so the whole string is returned; null stays null.
     */
    protected String cleanPartnerNr(String fiSpecificPersonID) {
        if (fiSpecificPersonID != null) {
            int index = fiSpecificPersonID.indexOf("-");
            return fiSpecificPersonID.substring(index + 1);
        }
        return null;
    }

    /**
     * Process all dossier in a zip folder
     */
    @Override
    protected String call() throws Exception {
        // Per-run results are cleared so that a summary covers this run only.
        tmpFilePaths.clear();
        errors.clear();
        copiedDossiers = 0;
        updateTitle("Starting upload ...");
        // A negative progress value makes JavaFX show an indeterminate progress bar.
        updateProgress(-1, 100);

        updateTitle("Extracting Transmission Archive");
        String sourceFolder = extractTransmissionArchive(Paths.get(getPostFinanceConfiguration().getTransmissionArchive()),
                getPostFinanceConfiguration().getPassword());
        // A null folder is still passed on; processDossiers then copies nothing, and the rename
        // phase finds an empty list.
        if (sourceFolder == null) {
            errors.add("The transmission archive could not be decrypted and extracted. "
                    + "Please check the archive and the password.");
        } else if (exceptionOccured) {
            errors.add("Dossiers of the transmission archive could not be decrypted. "
                    + "Please check the password and see the application log.");
        }

        try {
            // Cleanup sits in finally so it also runs after a cancel or an exception.
            processDossiers(sourceFolder);
        } finally {
            // remove the extracted sources and the temporary target files that were not renamed
            if (sourceFolder != null) {
                deleteIfExists(sourceFolder);
            }
            // After a cancel, or after a failed rename, temporary files remain in the target and
            // are deleted here; renamed files no longer exist under their temporary path and are
            // left alone.
            removeQuietly(pendingTempFiles());
        }

        updateProgress(100, 100);
        // With three dossiers copied and one error entry this gives "3 dossier(s) copied, 1
        // problem(s)".
        String summary = copiedDossiers + " dossier(s) copied"
                + (errors.isEmpty() ? "" : ", " + errors.size() + " problem(s)");
        updateMessage(summary);
        return summary;
    }

    /**
     * The temporary target files that still exist, i.e. that were not renamed to their final name.
     */
    private List<Path> pendingTempFiles() {
        List<Path> pending = new ArrayList<>();
        for (Path p : tmpFilePaths) {
            if (Files.exists(p)) {
                pending.add(p);
            }
        }
        return pending;
    }

    private void processDossiers(String sourceFolder) throws IOException {
        // all single dossier
        updateTitle("Copying");
        // Collecting the listing first gives the total needed for progress reporting.
        if (sourceFolder != null && !isCancelled()) {
            List<Path> transmissionFolderList;
            try (Stream<Path> folders = Files.list(Paths.get(sourceFolder))) {
                transmissionFolderList = folders.collect(Collectors.toList());
            }
            int cnt = 0;
            int totalCnt = transmissionFolderList.size();
            logger.debug("Starting ...");
            updateProgress(0, totalCnt);
            for (Path path : transmissionFolderList) {
                updateMessage(path.getFileName().toString());
                // do not process if cancelled: the job has to be stopped immediately
                if (isCancelled()) {
                    break;
                }
                // Plain files are skipped but still counted in the progress.
                if (Files.isDirectory(path)) {
                    analyze(path);
                }
                cnt++;
                updateProgress(cnt, totalCnt);
            }
        }

        // un-append .XXX. Do not do this on cancel
        if (!isCancelled()) {
            updateTitle("Renaming file");
            int totalCnt = tmpFilePaths.size();
            // Starting at 1 makes the first renamed file report progress 1 and the last report the
            // total.
            state = 1;
            tmpFilePaths.stream().forEach(file -> {
                try {
                    if (!isCancelled()) {
                        logger.debug("renaming " + file.getFileName().toString());
                        updateMessage(file.getFileName().toString());
                        updateState(totalCnt);
                        // The new name is the temporary path without its last four characters. An
                        // atomic move the file system cannot perform throws an IOException, which
                        // is recorded here, and the temporary file is then deleted in call.
                        Files.move(file, Paths.get(file.toString().substring(0, file.toString().length() - 4)), StandardCopyOption.ATOMIC_MOVE);
                    }
                } catch (IOException e) {
                    logger.error("Cannot rename file: " + file.getFileName(), e);
                    errors.add("Cannot rename file: " + file.getFileName() + " - " + e.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Reports the current count, then moves it on for the next file.
     */
    private void updateState(int totalCnt) {
        updateProgress(state++, totalCnt);
    }
}
