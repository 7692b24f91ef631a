package ch.section11.xls;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens spreadsheet workbooks (xlsx/xlsm/xls) with a single, shared code path.
 * <p>
 * The workbook is read through a plain {@link InputStream}, which is closed
 * again before the opened workbook is returned.
 * </p>
 * <p>
 * The cleanup helper tolerates a {@code null} workbook and never throws.
 * </p>
 */
public final class WorkbookOpener {

	private static final Logger logger = LoggerFactory.getLogger(WorkbookOpener.class);

	private WorkbookOpener() {
	}

	/**
	 * Opens a workbook. Password protected files are decrypted with the given
	 * key; without a key ({@code null} or empty) the workbook is opened without
	 * a password.
	 *
	 * @param file     the workbook file
	 * @param password the decryption password, {@code null} or empty for none
	 * @return the opened workbook
	 * @throws IOException if the file cannot be read
	 */
	public static Workbook open(final File file, final String password) throws IOException {
		// The stream based factory reads the whole file into memory, so the workbook stays usable
		// after this stream is closed.
		try (InputStream in = Files.newInputStream(file.toPath())) {
			// An empty password is treated like null, so "" never reaches the decryption path.
			return password == null || password.isEmpty() ? WorkbookFactory.create(in)
					: WorkbookFactory.create(in, password);
		}
	}

	/**
	 * Closes the workbook, logging any I/O or runtime failure instead of
	 * throwing it.
	 *
	 * @param wb the workbook to close, may be {@code null}
	 */
	public static void closeQuietly(final Workbook wb) {
		if (wb == null) {
			return;
		}
		try {
			wb.close();
		} catch (IOException | RuntimeException e) {
			logger.warn("Closing an imported workbook failed", e);
		}
	}
}
