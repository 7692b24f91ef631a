/*
 * Holds one log line and its level, which is computed once at construction as the first
 * whitespace-separated token that exactly equals a level name.
 */
package ch.section11.tr.presentation.logfileviewer;

/**
 * One line of the log file with the log level found in it.
 */
public class LogData {

	private static final String[] LEVELS = { "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE" };

	private final String line;
	private final String level;

	public LogData(String line) {
		this.line = line;
		this.level = findLevel(line);
	}

	public String getLine() {
		return line;
	}

	/** The first log level named in the line, or null for a line without one (e.g. a stack trace). */
	public String getLevel() {
		return level;
	}

	private static String findLevel(String line) {
		if (line != null) {
			// Matching is exact and case-sensitive, so "[ERROR]" or "error" give no level. Tokens
			// are scanned in line order, so the line "INFO retry after ERROR" gets INFO.
			for (String token : line.split("\\s+")) {
				for (String lvl : LEVELS) {
					if (token.equals(lvl)) {
						return lvl;
					}
				}
			}
		}
		return null;
	}
}
