package ch.section11.tr.util;

import java.io.File;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * The maximum file size accepted for a single OECD XML file by a country's tax
 * authority. A file larger than this limit only produces a warning text; the
 * file itself is kept.
 */
public final class FileSizeLimit {

    /** One megabyte (10^6 bytes, not 2^20). */
    public static final long BYTES_PER_MB = 1_000_000L;

    /** Prefix of every warning text. */
    public static final String WARNING_PREFIX = "WARNING: ";

    /** No limit: files of any size are accepted without a warning. */
    public static final FileSizeLimit NONE = new FileSizeLimit(-1, -1, null);

    /**
     * Values of 0 or less mean no limit; NONE uses -1 for both.
     */
    private final int maxMb;
    private final int maxCompressedMb;
    private final String authority;

    private FileSizeLimit(int maxMb, int maxCompressedMb, String authority) {
        this.maxMb = maxMb;
        this.maxCompressedMb = maxCompressedMb;
        this.authority = authority;
    }

    /**
     * @param maxMb maximum XML file size in megabytes ({@code <= 0} means no limit)
     * @param maxCompressedMb maximum compressed (zip) delivery size in megabytes
     *     ({@code <= 0} means no limit); mentioned in the warning text only
     * @param authority short name of the tax authority, used in warnings (e.g. "BZSt")
     */
    public static FileSizeLimit of(int maxMb, int maxCompressedMb, String authority) {
        return new FileSizeLimit(maxMb, maxCompressedMb, authority);
    }

    public boolean isLimited() {
        return maxMb > 0;
    }

    public int getMaxMb() {
        return maxMb;
    }

    public int getMaxCompressedMb() {
        return maxCompressedMb;
    }

    /**
     * @return true when a file of this size (in bytes) would exceed the authority limit
     */
    public boolean exceeds(long sizeInBytes) {
        // BYTES_PER_MB is a long, so the product cannot overflow int. A limit of 20 allows
        // 20,000,000 bytes, and exactly that size does not exceed it.
        return isLimited() && sizeInBytes > maxMb * BYTES_PER_MB;
    }

    /**
     * Inspects the file and produces the warning, when the limit is exceeded.
     * The method only reads the file system - nothing is deleted or changed.
     *
     * @param file the written file
     * @return the warning text, empty when there is no limit, the file is within
     *     the limit or it is not an existing regular file
     */
    public Optional<String> check(File file) {
		// A missing file or a directory gives no warning instead of failing.
		if (!isLimited() || Objects.isNull(file) || !file.isFile()) {
			return Optional.empty();
		}
		long size = file.length();
		return exceeds(size) ? Optional.of(warning(file.getName(), size)) : Optional.empty();
    }
	/**
	 * Builds the warning text for a file of the given size, also mentioning the
	 * compressed delivery limit when one is set.
	 *
	 * @param fileName file name for the warning text
	 * @param sizeInBytes size of the file in bytes
	 * @return the warning text, prefixed with {@link #WARNING_PREFIX}
	 */
    public String warning(String fileName, long sizeInBytes) {
		// A blank or null authority is replaced by generic wording.
		String who = Objects.isNull(authority) || authority.trim().isEmpty() ? "the tax authority" : authority.trim();
		StringBuilder text = new StringBuilder(WARNING_PREFIX)
				.append("The file ").append(fileName)
				.append(" has ").append(megabytes(sizeInBytes))
				.append(" and exceeds the maximum file size of ").append(maxMb).append(" MB accepted by ").append(who).append(".")
				.append(" The file was written, but it may be rejected - use 'Split & Save OECD XML' to divide the report into several files.");
		// The compressed limit is never checked; it is only added to the text.
		if (maxCompressedMb > 0) {
			text.append(" ").append(who).append(" also limits the compressed (ZIP) delivery file to ")
					.append(maxCompressedMb).append(" MB.");
		}
		return text.toString();
    }

    /**
     * @param mb the configured limit
     * @return "20 MB" or "no limit" when unlimited
     */
    public static String describe(int mb) {
		return mb > 0 ? mb + " MB" : "no limit";
    }

    private static String megabytes(long sizeInBytes) {
		// Locale.ROOT keeps the decimal point, e.g. 25,500,000 bytes gives "25.5 MB".
		return String.format(Locale.ROOT, "%.1f MB", sizeInBytes / 1_000_000d);
    }

    @Override
    public String toString() {
		return "FileSizeLimit[" + describe(maxMb) + (maxCompressedMb > 0 ? ", compressed " + maxCompressedMb + " MB" : "") + "]";
    }
}
