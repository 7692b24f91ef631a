/*
 * Collects static and instance helpers for text, folder sizes, XML timestamps and amount
 * formatting. The text helpers truncate by whole words, check characters against the Basic Latin
 * and Latin-1 Supplement blocks, and validate varargs strings for null, blank or length limits.
 * Folder sizes come from commons-io and feed the unit formatter. now(), the currencyFormat
 * overloads and decimalFormat are instance methods, so callers need an instance. The three
 * currencyFormat overloads reduce to formatCurrency, passing the currency code string and whether
 * it is CHF.
 */
package ch.section11.tr.util;

import ch.section11.annotations.Migrated;
import ch.section11.annotations.NotMigrated;
import ch.section11.tr.fatcaxml2.CurrCodeType;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseUtils {

	private static final Logger logger = LoggerFactory.getLogger(BaseUtils.class);

	/**
	 * Timestamp pattern with millisecond precision and no separators.
	 */
	public static final String DATE_FORMAT = "yyyyMMddHHmmssSSS";
	public static final String NAMES_SPLITTER = "/";

	/**
	 * Greedy: stops at the first word that does not fit, even if a later shorter one would. A
	 * single kept word keeps a leading space, since trim only runs before the next append. Example
	 * "ab cd ef" with 6 gives " ab", then "ab cd", and "ef" is refused because 5+2+1 > 6.
	 */
	public static String getWords(String source, int maxLength) {
		StringTokenizer tokenizer = new StringTokenizer(source, " ");
		String retVal = "";
		while (tokenizer.hasMoreElements()) {
			String nextElement = tokenizer.nextToken();
			// The +1 counts the separating space.
			if (retVal.length() + nextElement.length() + 1 > maxLength) {
				// no more room
				return retVal;
			}
			retVal = retVal.trim() + " " + nextElement;
		}
		return retVal;
	}

	@Migrated(targetClass = "ch.section11.util.FileAndSystemUtil")
	public static long sizeOfFolderInBytes(File folderToCheck) {
		long retVal = 0;
		if (Objects.nonNull(folderToCheck)) {
			// A missing path or a plain file yields 0 instead of an error.
			if (folderToCheck.exists() && folderToCheck.isDirectory()) {
				retVal = FileUtils.sizeOfDirectory(folderToCheck);
			}
		}
		return retVal;
	}

	@Migrated(targetClass = "ch.section11.util.FileAndSystemUtil")
	public static String sizeOfFolderHumanRedale(File folderToCheck) {
		long size = sizeOfFolderInBytes(folderToCheck);
		return sizeOfFolderHumanRedale(size);
	}

	@Migrated(targetClass = "ch.section11.util.FileAndSystemUtil")
	public static String sizeOfFolderHumanRedale(String folderToCheck) {
		File folder = new File(folderToCheck);
		long size = sizeOfFolderInBytes(folder);
		return sizeOfFolderHumanRedale(size);
	}

	/**
	 * Index order matters: position n is divided by 1024^n in the byte formatter.
	 */
	public final static String units[] = { "B", "KB", "MB", "GB", "TB" };

	@Migrated(targetClass = "ch.section11.util.FileAndSystemUtil")
	public static String sizeOfFolderHumanRedale(long size) {
		// Also keeps log10 away from zero and negative input.
		if (size <= 0) {
			return "0 " + units[0];
		}
		// The digit count picks the unit, capped at TB. Example 1500: log10 is about 3.18, giving
		// index 1, and 1500/1024 is about 1.46, printed "1.5 KB".
		final int unitIndex = Math.min((int) (Math.log10(size) / 3), units.length - 1);
		double unitValue = 1L << (unitIndex * 10);
		return new DecimalFormat("#,##0.#").format(size / unitValue) + " " + units[unitIndex];
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean containsCharacterFromList(char c, char[] forbiddenChars) {
		for (char z : forbiddenChars) {
			if (c == z) {
				return true;
			}
		}
		return false;
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static char[] containsOnlyLatingAndNoneFromList(String string, char[] forbiddenChars) {
		StringBuffer retVal = new StringBuffer();
		if (Objects.nonNull(string)) {
			for (char c : string.toCharArray()) {
				// && binds tighter than ||, so the block test is grouped before the list test.
				if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.BASIC_LATIN
						&& Character.UnicodeBlock.of(c) != Character.UnicodeBlock.LATIN_1_SUPPLEMENT
						|| containsCharacterFromList(c, forbiddenChars)) {
					retVal.append(c);
				}
			}
		}

		return retVal.toString().toCharArray();
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean containsOnlyLating(String string) {
		boolean retVal = true;
		if (Objects.nonNull(string)) {
			for (char c : string.toCharArray()) {
				if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.BASIC_LATIN
						&& Character.UnicodeBlock.of(c) != Character.UnicodeBlock.LATIN_1_SUPPLEMENT) {
					return false;
				}
			}
		}
		return retVal;
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public XMLGregorianCalendar now() {
		// Uses the default time zone; the zone offset and milliseconds are left undefined in the
		// result.
		GregorianCalendar c = new GregorianCalendar();
		XMLGregorianCalendar now = null;
		DatatypeFactory datatypeFactory;
		try {
			datatypeFactory = DatatypeFactory.newInstance();

			// Calendar months start at 0, XML months at 1, hence the +1.
			now = datatypeFactory.newXMLGregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					c.get(Calendar.SECOND), DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED);

		} catch (DatatypeConfigurationException e) {
			// On factory failure the error is only logged and null is returned.
			logger.error("cannot generate XML date", e);
		}
		return now;
	}

	/**
	 * Formats the amount in the given currency; empty when either is null.
	 */
	public String currencyFormat(BigDecimal amount, CurrCodeType currCode) {
		String retVal = "";
		if (!Objects.isNull(amount) && !Objects.isNull(currCode)) {
			// The CHF flag makes formatCurrency force a "CHF " prefix on positive amounts.
			boolean isChfSwitzerland = CurrCodeType.CHF.equals(currCode);
			retVal = formatCurrency(amount, currCode.value(), isChfSwitzerland);
		}
		return retVal;
	}

	/**
	 * CRS counterpart of {@link #currencyFormat(BigDecimal, CurrCodeType)}.
	 */
	public String currencyFormat(BigDecimal amount, ch.section11.tr.crs.CurrCodeType currCode) {
		String retVal = "";
		if (!Objects.isNull(amount) && !Objects.isNull(currCode)) {
			boolean isChfSwitzerland = ch.section11.tr.crs.CurrCodeType.CHF.equals(currCode);
			retVal = formatCurrency(amount, currCode.value(), isChfSwitzerland);
		}
		return retVal;
	}

	/**
	 * CRS version 3 counterpart of {@link #currencyFormat(BigDecimal, CurrCodeType)}.
	 */
	public String currencyFormat(BigDecimal amount, ch.section11.tr.crs3.CurrCodeType currCode) {
		String retVal = "";
		if (!Objects.isNull(amount) && !Objects.isNull(currCode)) {
			boolean isChfSwitzerland = ch.section11.tr.crs3.CurrCodeType.CHF.equals(currCode);
			retVal = formatCurrency(amount, currCode.value(), isChfSwitzerland);
		}
		return retVal;
	}

	/**
	 * Currencies unknown to the JDK are rendered with their literal code as prefix.
	 */
	private static String formatCurrency(BigDecimal amount, String code, boolean chf) {
		// Uses the default locale, so symbols, grouping and placement follow it.
		NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
		java.util.Currency currency;
		try {
			// Currency.getInstance throws IllegalArgumentException for codes it does not know;
			// that case falls through to the literal-code branch below.
			currency = java.util.Currency.getInstance(code);
		} catch (IllegalArgumentException e) {
			currency = null;
		}
		if (Objects.isNull(currency)) {
			logger.debug("Currency {} unknown to the JDK, formatting with its code", code);
			DecimalFormat formatter = (DecimalFormat) numberFormat;
			formatter.setPositivePrefix(code + " ");
			formatter.setPositiveSuffix("");
			formatter.setNegativePrefix("-" + code + " ");
			formatter.setNegativeSuffix("");
			formatter.setMinimumFractionDigits(2);
			// At least two decimals, more if the amount carries them: scale 3 keeps three digits,
			// and scale 1 is padded to two.
			formatter.setMaximumFractionDigits(Math.max(2, amount.scale()));
			return formatter.format(amount);
		}
		numberFormat.setCurrency(currency);
		// Only the positive prefix is replaced; negative amounts keep the locale's own pattern.
		if (chf) {
			((DecimalFormat) numberFormat).setPositivePrefix("CHF ");
		}
		return numberFormat.format(amount);
	}

	/**
	 * Takes no account of the currency.
	 *
	 * @param amount
	 * @return
	 */
	public String decimalFormat(BigDecimal amount) {
		String retVal = "";
		if (Objects.isNull(amount)) {
			return retVal;
		}
		// Grouping and decimal symbols come from the default locale; exactly two decimals, rounded
		// by DecimalFormat's default half-even mode.
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance();
		formatter.applyPattern("###,##0.00");
		retVal = formatter.format(amount);
		return retVal;
	}

	@NotMigrated
	public boolean bothAreNull(Object o1, Object o2) {
		return Objects.isNull(o1) && Objects.isNull(o2);
	}

	/**
	 * A null array gives false, while an empty array gives true because noneMatch on an empty
	 * stream is true.
	 */
	public static boolean noneIsNull(Object... objs) {
		boolean retVal = false;
		if (objs != null) {
			retVal = Arrays.stream(objs).noneMatch(Objects::isNull);
		}
		return retVal;
	}

	/**
	 * Same array rules as noneIsNull, with empty strings also counted as missing.
	 */
	public static boolean noneIsEmpty(String... strings) {
		boolean retVal = false;
		if (strings != null) {
			retVal = Arrays.stream(strings).noneMatch(s -> s == null || s.isEmpty());
		}
		return retVal;
	}

	@NotMigrated
	public boolean oneIsNull(Object o1, Object o2) {
		// True only when exactly one of the two is null.
		return (Objects.nonNull(o1) && Objects.isNull(o2)) || (Objects.nonNull(o2) && Objects.isNull(o1));
	}

	/**
	 * True when every non-null string is empty; a null or empty array also gives true.
	 */
	public static boolean noneIsSet(String... strings) {
		boolean retVal = true;
		if (strings != null) {
			retVal = Arrays.stream(strings).filter(Objects::nonNull).allMatch(String::isEmpty);
		}
		return retVal;
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean isNullOrEmpty(javax.xml.datatype.XMLGregorianCalendar cal) {
		return Objects.isNull(cal);
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean isNullOrEmpty(Collection<?> lsit) {
		return Objects.isNull(lsit) || lsit.isEmpty();
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean isNullOrEmpty(String string) {
		return Objects.isNull(string) || string.isEmpty();
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean isNullOrEmptyOrOnlySpaces(String string) {
		// trim strips all chars up to U+0020, so tabs and newlines count as spaces.
		return Objects.isNull(string) || string.trim().isEmpty();
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean nonNullNonEmpty(String... strings) {
		// An empty varargs array yields true; blank strings count as empty.
		boolean retVal = true;
		for (String string : strings) {
			retVal = retVal && Objects.nonNull(string) && !string.trim().isEmpty();
		}
		return retVal;
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static final String convertZeroLengthToNull(String in) {
		// Blank input is normalised to null as well.
		if (Objects.isNull(in) || in.trim().isEmpty()) {
			return null;
		}
		return in;
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean nonNull(Object... objects) {
		if (Objects.nonNull(objects) && objects.length > 0) {
			for (Object object : objects) {
				if (Objects.isNull(object)) {
					return false;
				}
			}
		}
		return true;
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean notEmpty(String... strings) {
		boolean retVal = false;
		// Whitespace-only strings pass here, since there is no trim; a null array gives false and
		// an empty one gives true.
		if (Objects.nonNull(strings)) {
			retVal = true;
			for (String string : strings) {
				retVal = retVal && Objects.nonNull(string) && !string.isEmpty();
			}
		}
		return retVal;
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean lengthExceeded(int maxlength, String... strings) {
		boolean retVal = false;
		if (Objects.nonNull(strings)) {
			for (String string : strings) {
				// Null entries are skipped, and the length must be strictly greater than maxlength
				// to count.
				retVal = retVal || Objects.nonNull(string) && string.length() > maxlength;
			}
		}
		return retVal;
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean lengthExceeded(int minLengt, int maxlength, String... strings) {
		boolean retVal = false;
		if (Objects.nonNull(strings)) {
			for (String string : strings) {
				// Nulls are ignored; any string outside [minLengt, maxlength] trips it. With 2 and
				// 4, "a" gives true and "abcd" gives false.
				if (string != null)
					retVal = retVal || string.length() > maxlength || string.length() < minLengt;
			}
		}
		return retVal;
	}

	@Migrated(targetClass = "ch.section11.util.Utils")
	public static boolean lengthExceededOrNull(int minLengt, int maxlength, String... strings) {
		boolean retVal = false;
		for (String string : strings) {
			// Unlike the overload above, a null entry counts as a violation.
			retVal = retVal || Objects.isNull(string) || string.length() > maxlength || string.length() < minLengt;
		}
		return retVal;
	}
}
