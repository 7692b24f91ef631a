package ch.section11.tr.presentation;

import java.io.File;

/**
 * The location of the application's log files, kept in one place so code and user messages name the same path.
 * The folder lives under the user's local app data.
 */
public final class LogFiles {

	/**
	 * Log folder, relative to the user's home directory.
	 */
	public static final String LOG_SUB_PATH = "AppData/Local/TRSuite/app/logs";

	/** Log file name. */
	public static final String LOG_FILE_NAME = "trsuite.log";

	private LogFiles() {
		//utility class
	}

	/** The directory holding the logs (may not exist yet). */
	public static File logDirectory() {
		// Slashes become the platform separator, and the folder is always under user.home, e.g.
		// home\AppData\Local\TRSuite\app\logs on Windows.
		return new File(System.getProperty("user.home"), LOG_SUB_PATH.replace('/', File.separatorChar));
	}

	/** The current log file. */
	public static File currentLogFile() {
		// Nothing is created here; the file may not exist.
		return new File(logDirectory(), LOG_FILE_NAME);
	}
}
