/*
 * Static helpers shared by the suite's processing steps. They create folders, copy and move files
 * (logging failures and, for copies, also collecting them), pad and generate digit strings,
 * compute a payment slip check digit, locate files bundled with the program, and keep values in
 * Java Preferences, either as serialized objects or as text passed through LocalSecretProtector.
 * All methods are static and share only the logger, the compiled BZSt pattern, the check digit
 * table and one SecureRandom. now and decimalFormat delegate to a fresh BaseUtils each time.
 */
package ch.section11.tr.util;

import ch.section11.tr.crypto.LocalSecretProtector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities of the suite: the IDES file names, preferences and URL helpers of
 * {@link de.obleria.ideasy.util.Utils}, plus folders, files, number formats and stored secrets.
 */
public class Utils extends de.obleria.ideasy.util.Utils {

	private static final Logger logger = LoggerFactory.getLogger(Utils.class);

	/** From this day on the Luxembourg ACD expects the CRS_LUX V3.0 file. */
	public static final LocalDate CRS_LU_30_FROM = LocalDate.of(2027, 1, 1);

	/** From this day on the DGI expects the Uruguay report in Domestico 3.0. */
	public static final LocalDate CRS_UY_DOMESTICO_30_FROM = LocalDate.of(2027, 1, 2);

	/**
	 * Used with matches(), so the whole string must fit: "BZ123456789" passes, while a lower-case
	 * prefix, a tenth digit or surrounding blanks fail.
	 */
	private static final Pattern BZST_NO = Pattern.compile("B[ZX][0-9]{9}");

	/** Swiss ESR check digit table (modulo 10, recursive). */
	private static final int[] MOD10_TABLE = { 0, 9, 4, 6, 8, 2, 7, 1, 3, 5 };

	/**
	 * One generator shared by every call of getRandomNumberAsString.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	protected Utils() {
	}

	/**
	 * Creates the folder (with its parents) if it does not exist yet.
	 */
	public static File generateDir(String path) {
		File dir = new File(path);
		// mkdirs is tried only when nothing exists at the path, and a failure is only logged, so
		// the caller gets the File either way and must check it; an existing regular file at that
		// path is returned unchanged too.
		if (!dir.exists() && !dir.mkdirs()) {
			logger.error("Cannot create folder {}", path);
		}
		return dir;
	}

	/**
	 * Copies the file into the target folder, keeping its name.
	 */
	public static boolean copyFile(Path source, Path targetDir, boolean overwrite, List<String> errors) {
		// The target name is the source's last path element, so copying a/b/x.txt into out gives
		// out/x.txt.
		return copyFile2(source, targetDir.resolve(source.getFileName()), overwrite, errors);
	}

	/**
	 * Copies the file to the target file.
	 */
	public static boolean copyFile2(Path source, Path target, boolean overwrite, List<String> errors) {
		// Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException (an IOException)
		// when the target exists, so that case also ends in the catch and returns false.
		try {
			if (overwrite) {
				Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.copy(source, target);
			}
			return true;
		} catch (IOException e) {
			logger.error("Cannot copy {} to {}", source, target, e);
			// The message is appended to the caller's list, so errors must be a non-null mutable
			// list; the method reports through the list and the return value instead of throwing.
			errors.add("Cannot copy file: " + source + " to: " + target + " (" + e + ")");
			return false;
		}
	}

	/**
	 * Moves the file into the target folder, keeping its name.
	 */
	public static boolean moveFile(Path source, Path targetDir, boolean overwrite) {
		// Unlike copyFile, a failure here is only logged and goes into no error list.
		Path target = targetDir.resolve(source.getFileName());
		try {
			if (overwrite) {
				Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.move(source, target);
			}
			return true;
		} catch (IOException e) {
			logger.error("Cannot move {} to {}", source, target, e);
			return false;
		}
	}

	/**
	 * The number with leading zeros up to the given length; longer numbers stay as they are.
	 */
	public static String getNumberAsStringWithLeadingZeros(long number, int length) {
		return getNumberAsStringWithLeadingZeros(Long.toString(number), length);
	}

	public static String getNumberAsStringWithLeadingZeros(String number, int length) {
		return StringUtils.leftPad(number, length, '0');
	}

	/**
	 * The running number with leading zeros to the given width.
	 */
	public static String formatRunningNumber(int width, long number) {
		// Only swaps the argument order: formatRunningNumber(6, 17) gives "000017", and a number
		// already wider than width is left as it is.
		return getNumberAsStringWithLeadingZeros(number, width);
	}

	/**
	 * A string of the given count of zeros.
	 */
	public static String getFilling(int length) {
		// Math.max keeps repeat from throwing on a negative count, which then yields an empty
		// string.
		return "0".repeat(Math.max(0, length));
	}

	/**
	 * A random number of the given count of digits (may start with zeros).
	 */
	public static String getRandomNumberAsString(int digits) {
		StringBuilder sb = new StringBuilder(digits);
		// Each position is drawn from 0 to 9 on its own, so 3 digits can give "007"; zero digits
		// give an empty string.
		for (int i = 0; i < digits; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * Check digit of the Swiss payment slip reference (modulo 10, recursive).
	 */
	public static String mod10(String digits) {
		// Each digit is added to the running carry and looked up in the table; (10 - carry) % 10
		// then gives the digit that completes the final carry, mapping a carry of 0 to "0" rather
		// than "10". The input must hold only decimal digits.
		int carry = 0;
		for (char c : digits.toCharArray()) {
			carry = MOD10_TABLE[(carry + Character.digit(c, 10)) % 10];
		}
		return Integer.toString((10 - carry) % 10);
	}

	/**
	 * A BZSt number: BZ or BX and 9 digits.
	 */
	public static boolean validBzstNo(String bzstNo) {
		return Objects.nonNull(bzstNo) && BZST_NO.matcher(bzstNo).matches();
	}

	public static String getOrEmpty(String value) {
		return getOrDefault(value, "");
	}

	public static String getOrDefault(String value, String defaultValue) {
		// Only null is replaced; an empty or blank string is returned as it is.
		return Objects.isNull(value) ? defaultValue : value;
	}

	/**
	 * The free address lines in one string, separated by a space.
	 */
	public static String joinAddressLines(List<String> lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			// Null and blank lines are skipped and the rest trimmed, so ["  Line A ", null, "",
			// "Line B"] becomes "Line A Line B", with no leading or doubled spaces.
			if (Objects.nonNull(line) && !line.trim().isEmpty()) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(line.trim());
			}
		}
		return sb.toString();
	}

	public static XMLGregorianCalendar now() {
		return new BaseUtils().now();
	}

	public static String decimalFormat(BigDecimal amount) {
		return new BaseUtils().decimalFormat(amount);
	}

	/**
	 * A file shipped with the program: the class path resource (copied to a temporary file when
	 * it lies in a jar), else the file at the given path below the program folder.
	 */
	public static Optional<File> getInternalFile(String classPath, String resourcePath) {
		// getResource resolves classPath relative to this class's package unless it starts with a
		// slash.
		URL url = Utils.class.getResource(classPath);
		if (Objects.nonNull(url)) {
			try {
				// A file: URL means the resource lies unpacked on disk and can be returned
				// directly; any other protocol, such as jar:, needs a copy, because a File cannot
				// point into an archive.
				if ("file".equals(url.getProtocol())) {
					return Optional.of(Paths.get(url.toURI()).toFile());
				}
				String name = new File(classPath).getName();
				// The resource's own name is the suffix, so its extension survives; deleteOnExit
				// removes the copy when the JVM ends, and every call makes a new copy.
				File tmp = File.createTempFile("trs_", "_" + name);
				tmp.deleteOnExit();
				try (InputStream in = url.openStream()) {
					Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				return Optional.of(tmp);
			} catch (Exception e) {
				// A failure is only logged and the method falls through to the resourcePath lookup
				// instead of returning empty.
				logger.error("Cannot read internal file {}", classPath, e);
			}
		}
		// A relative resourcePath is resolved against the working directory, and only an existing
		// regular file is returned.
		File file = new File(resourcePath);
		return file.isFile() ? Optional.of(file) : Optional.empty();
	}

	/**
	 * Stores the object (serialized) under the key of the given preferences node.
	 */
	public static void putPrefs(Preferences prefs, String key, Object value) {
		// A null value removes the key, so a later getPreferences for it returns null.
		if (Objects.isNull(value)) {
			prefs.remove(key);
			return;
		}
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(value);
			oos.flush();
			// The value must be Serializable, or writeObject throws. Preferences limits the stored
			// length, and an oversized byte array makes putByteArray throw
			// IllegalArgumentException; both are only logged here.
			prefs.putByteArray(key, bos.toByteArray());
		} catch (Exception e) {
			logger.error("Cannot store preference {}", key, e);
		}
	}

	/**
	 * Reads an object stored with {@link #putPrefs(Preferences, String, Object)}; null if there
	 * is none or it is not of the given type.
	 */
	public static Object getPreferences(Preferences prefs, String key, Class<?> type) {
		// getByteArray returns the default null both for a missing key and for a stored value that
		// is not valid Base64.
		byte[] raw = prefs.getByteArray(key, null);
		if (Objects.isNull(raw)) {
			return null;
		}
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(raw))) {
			Object o = ois.readObject();
			// An object of another type gives null instead of a ClassCastException at the caller;
			// a failure to deserialize, for example a stored class that no longer matches, is
			// logged and also gives null.
			return type.isInstance(o) ? o : null;
		} catch (Exception e) {
			logger.error("Cannot read preference {}", key, e);
			return null;
		}
	}

	/**
	 * Stores the value protected by {@link LocalSecretProtector}; false if it cannot be
	 * protected (the stored value is then kept).
	 */
	public static boolean setEncryptedPreferences(String key, String value) {
		try {
			// Only IllegalStateException from protect is caught, and setPreferences is not reached
			// then, so the previously stored value stays.
			setPreferences(key, LocalSecretProtector.protect(value));
			return true;
		} catch (IllegalStateException e) {
			logger.error("Cannot store {} protected", key, e);
			return false;
		}
	}

	public static String getEncryptedPreferences(String key) {
		// The stored text is read with the single-argument getPreferences and handed to
		// LocalSecretProtector.unprotect; what a missing key yields depends on unprotect.
		return LocalSecretProtector.unprotect(getPreferences(key));
	}

	/**
	 * The licence key as it was entered (encrypted form).
	 */
	public static String getEncryptedLicenseKeyFromPreferences() {
		// Unlike getEncryptedPreferences, the value is returned as stored, with no unprotect step.
		return getPreferences(LIC_PREF_KEY);
	}

	public static void setEncryptedLicenseKeyInPreferences(String encryptedLicenseKey) {
		// Stored as given, with no protect step, so callers must pass the already encrypted form.
		setPreferences(LIC_PREF_KEY, encryptedLicenseKey);
	}
}
