package ch.section11.tr.presentation.seiinfopack;

import ch.section11.tr.model.main.SEI_WorkingItem;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.JaxbFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Work / backup file of the SEI wizard: a work file is the raw
 * {@link SEI_WorkingItem} JAXB tree, written and read directly. Before each
 * write the previous file is kept as a backup.
 */
public final class SeiWorkFileStore {

	static final Logger logger = LoggerFactory.getLogger(SeiWorkFileStore.class);

	public static final String BACKUP_EXTENSION = ".bak";

	private SeiWorkFileStore() {
	}

	/**
	 * Generates a backup file out of file newly chosen for saving work. The
	 * backup file will have same name with suffix ".bak".
	 * 
	 * @param workFile File to make the backup out of.
	 * @return Generated backup file, or {@code null} if the file does not exist
	 *         or the backup could not be created (with a logged error).
	 */
	public static File backup(File workFile) {
		if (!Files.exists(workFile.toPath()))
			return null;

		// The last dot in the absolute path marks the extension, which is replaced, e.g.
		// "/d/work.xml" becomes "/d/work.bak".
		int index = workFile.getAbsolutePath().lastIndexOf(".");
		String name = (index > workFile.getAbsolutePath().lastIndexOf(File.separatorChar)) ? workFile.getAbsolutePath().substring(0, index) : workFile.getAbsolutePath();
		File bak = new File(name + BACKUP_EXTENSION);
		try {
			// REPLACE_EXISTING keeps only the most recent previous version.
			Files.copy(workFile.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
			logger.debug("backup file generated: " + bak);
			return bak;
		} catch (IOException e) {
			logger.error("Cannot generate temporary file.", e);
		}
		return null;
	}

	/**
	 * Writes the work item tree to the given file. The backup is made first
	 * ({@link #backup}).
	 * 
	 * @param workFile File newly chosen for saving work on it.
	 * @param sei      Given SEI work item to write to the file.
	 */
	public static void write(File workFile, SEI_WorkingItem sei) throws Exception {
		// The backup is made before marshalling, so the previous content survives a failed write.
		// A failed backup returns null and does not stop the write.
		backup(workFile);

		logger.info("Saving work to file: " + workFile.getAbsolutePath());
		Marshaller m = JaxbCache.context(SEI_WorkingItem.class).createMarshaller();
		// Formatted output keeps the work file human-readable.
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		JaxbFiles.marshal(m, sei, workFile);
	}

	/**
	 * Reads one work item tree straight out of work file.
	 * 
	 * @param workFile File which to read the work items out of.
	 * @return {@link SEI_WorkingItem} found in the given work file.
	 */
	public static SEI_WorkingItem read(File workFile) throws Exception {
		logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
		Unmarshaller um = JaxbCache.context(SEI_WorkingItem.class).createUnmarshaller();
		// The cast requires the file's root to unmarshal to SEI_WorkingItem; anything else throws
		// ClassCastException.
		return (SEI_WorkingItem) um.unmarshal(workFile);
	}
}
