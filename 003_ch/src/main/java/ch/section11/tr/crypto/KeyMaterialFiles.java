package ch.section11.tr.crypto;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Best-effort removal of temporary key material files.
 */
public final class KeyMaterialFiles {

	private static final Logger logger = LoggerFactory.getLogger(KeyMaterialFiles.class);

	/** File name suffixes that mark key material files. */
	public static final String[] KEY_MATERIAL_SUFFIXES = { ".KEY_HEX", ".IV_HEX", "_HEX", "_PlainKey" };

	private KeyMaterialFiles() {
		// utility
	}

	/**
	 * Deletes a file (best effort) and logs the result; handles missing files silently.
	 *
	 * @param f File to delete, may be {@code null}
	 * @return {@code true} if the file was deleted or did not exist
	 */
	public static boolean deleteQuietly(File f) {
		// Both null and an already missing file count as success, so callers learn the file is
		// gone, not that this call removed it.
		if (Objects.isNull(f)) {
			return true;
		}
		try {
			if (!f.exists()) {
				return true;
			}
			if (f.delete()) {
				if (logger.isDebugEnabled()) {
					logger.debug("key material file deleted: {}", f.getName());
				}
				return true;
			}
			logger.warn("Cannot delete key material file: {}", f.getAbsolutePath());
		} catch (Exception e) {
			logger.warn("Cannot delete key material file: {}", f.getAbsolutePath(), e);
		}
		return false;
	}

	/**
	 * Deletes all files in a directory whose names end with one of the given suffixes (best effort).
	 *
	 * @param dir Directory to clean
	 * @param suffixes Suffixes to match (case-insensitive)
	 * @return Number of files deleted
	 */
	public static int deleteMatching(File dir, String... suffixes) {
		if (Objects.isNull(dir) || !dir.isDirectory() || Objects.isNull(suffixes) || suffixes.length == 0) {
			return 0;
		}
		String[] upperSuffixes = new String[suffixes.length];
		for (int i = 0; i < suffixes.length; i++) {
			// Suffixes are upper-cased once for case-insensitive matching. A null suffix becomes
			// "", which the filter skips so it cannot match every name.
			upperSuffixes[i] = Objects.isNull(suffixes[i]) ? "" : suffixes[i].toUpperCase();
		}
		FilenameFilter filter = (folder, name) -> {
			String upperName = name.toUpperCase();
			for (String suffix : upperSuffixes) {
				if (!suffix.isEmpty() && upperName.endsWith(suffix)) {
					return true;
				}
			}
			return false;
		};
		File[] candidates = dir.listFiles(filter);
		// listFiles gives null on an I/O error; that is reported as nothing deleted.
		if (Objects.isNull(candidates)) {
			return 0;
		}
		int deleted = 0;
		for (File candidate : candidates) {
			// Directories with a matching name are left alone. A file that vanishes between
			// listing and deletion still counts, because deleteQuietly reports a missing file as
			// success.
			if (candidate.isFile() && deleteQuietly(candidate)) {
				deleted++;
			}
		}
		return deleted;
	}
}
