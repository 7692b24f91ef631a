package ch.section11.tr.util;

import java.io.File;
import java.nio.file.Files;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removal of incomplete output files.
 *
 * <p>When a run fails, the partly written output file may stay on the disk.
 * The methods of this class delete such an incomplete result file.
 */
public final class IncompleteFiles {

	private static final Logger logger = LoggerFactory.getLogger(IncompleteFiles.class);

	private IncompleteFiles() {
		// utility class
	}

	/**
	 * Deletes an (incomplete) result file.
	 *
	 * @param target the file which might be partly written
	 * @return true, if the file was removed or did not exist at all, so it can
	 *     not be misinterpreted as the result of the failed run anymore
	 */
	public static boolean remove(File target) {
		// Null means there is nothing to remove, which counts as success.
		if (Objects.isNull(target)) {
			return true;
		}
		try {
			if (target.isDirectory()) {
				// a directory is never removed
				return false;
			}
			// A file that is already gone also counts as success.
			Files.deleteIfExists(target.toPath());
			return true;
		} catch (Exception e) {
			logger.warn("Could not remove incomplete file: {}", target, e);
			return false;
		}
	}

	/**
	 * Deletes an (incomplete) result file identified by its path.
	 *
	 * @param targetPath the path of the file which might be partly written
	 * @return true, if the file was removed or did not exist at all
	 */
	public static boolean remove(String targetPath) {
		if (Objects.isNull(targetPath) || targetPath.trim().isEmpty()) {
			return true;
		}
		return remove(new File(targetPath));
	}

	/**
	 * Deletes an (incomplete) result file, but only if it is not the input
	 * file of the failed run, since the input file itself must be kept.
	 *
	 * @param targetPath the path of the file which might be partly written
	 * @param inputPath the path of the input file (may be null)
	 * @return true, if the file was removed or did not exist at all; false, if
	 *     it is the input file, the paths could not be compared or it could not
	 *     be removed
	 */
	public static boolean removeUnlessInput(String targetPath, String inputPath) {
		if (Objects.isNull(targetPath) || targetPath.trim().isEmpty()) {
			return true;
		}
		if (Objects.nonNull(inputPath)) {
			try {
				// Canonical paths resolve relative parts and "..", so "out/../in.xml" is found
				// equal to "in.xml".
				if (new File(targetPath).getCanonicalFile().equals(new File(inputPath).getCanonicalFile())) {
					// the input file is kept
					return false;
				}
			} catch (Exception e) {
				logger.warn("Could not compare paths, keeping file: {}", targetPath, e);
				// When the paths cannot be compared, the file is kept, since it might be the
				// input.
				return false;
			}
		}
		return remove(targetPath);
	}

	/**
	 * Checks if the target of a transformation is the same file as its source.
	 *
	 * @param target the transformation target
	 * @param source the transformation source
	 * @return true, if source and target denote the same file
	 */
	public static boolean isSameFile(File target, File source) {
		if (Objects.isNull(target) || Objects.isNull(source)) {
			return false;
		}
		try {
			// For existing files, isSameFile also spots one file reached by two different paths.
			// Paths that do not exist fall back to comparing canonical paths.
			if (target.exists() && source.exists()) {
				return Files.isSameFile(target.toPath(), source.toPath());
			}
			return target.getCanonicalFile().equals(source.getCanonicalFile());
		} catch (Exception e) {
			logger.warn("Could not compare target and source, treating them as the same file: {}", target, e);
			// An error counts as the same file, so callers avoid writing over the source.
			return true;
		}
	}
}
