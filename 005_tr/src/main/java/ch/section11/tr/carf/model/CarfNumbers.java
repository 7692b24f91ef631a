package ch.section11.tr.carf.model;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Parsen und Formatieren der numerischen Eingabefelder.
 * <p>
 * Eingabe mit '.' als Dezimaltrennzeichen, <u>ohne Tausendertrennzeichen</u>.
 * Gespeichert wird als {@link BigDecimal}; Ganzzahlen als {@link BigInteger}
 * ohne Nachkommastellen. Anzeige mit vollem Wert ({@link #format}) oder mit
 * mindestens {@link #AMOUNT_DECIMALS} Stellen ({@link #formatAmount}).
 */
public final class CarfNumbers {

	// nur einfache Dezimalzahlen mit '.' zulassen
	private static final Pattern PLAIN_DECIMAL = Pattern.compile("[+-]?\\d+(\\.\\d+)?");

	/** Mindestanzahl Nachkommastellen fuer Betraege / Kurse. */
	public static final int AMOUNT_DECIMALS = 2;

	/** Maximale Nachkommastellen fuer Mengen. */
	public static final int UNITS_DECIMALS = 6;

	private CarfNumbers() {
		// Nur statische Methoden
	}

	public static boolean isBlank(String text) {

		return Objects.isNull(text) || text.trim().isEmpty();
	}

	/**
	 * Parst eine Dezimalzahl mit '.' als Dezimaltrennzeichen. Gibt {@code null}
	 * zurueck fuer eine leere Eingabe. Wirft eine {@link NumberFormatException}
	 * mit verständlicher Meldung bei ungueltiger Eingabe (z.B. Tausendertrennzeichen,
	 * Komma-Dezimaltrennzeichen, Buchstaben).
	 */
	public static BigDecimal parseDecimal(String text) {

		if (isBlank(text)) {

			return null;
		}
		String value = text.trim();
		// Rejects "1,5", "1'000", "1e3", ".5" and "5.": at least one digit is required before any
		// point, and at least one after it.
		if (!PLAIN_DECIMAL.matcher(value).matches()) {

			throw new NumberFormatException(
					"'" + value + "' is not a number (use digits and '.' as decimal separator, no thousands separator)");
		}
		return new BigDecimal(value);
	}

	/** Parst eine Ganzzahl (z.B. NumberOfTransactions) als BigInteger. */
	public static BigInteger parseInteger(String text) {

		BigDecimal value = parseDecimal(text);
		if (Objects.isNull(value)) {

			return null;
		}
		if (!isWhole(value)) {

			// text cannot be null here, since blank input already returned null above.
			throw new NumberFormatException("'" + text.trim() + "' must be a whole number (no decimals)");
		}
		return value.toBigIntegerExact();
	}

	/** Wahr, wenn der Wert ohne Nachkommastellen darstellbar ist. */
	public static boolean isWhole(BigDecimal value) {

		// null counts as whole. Trailing zeros are ignored, so 5.00 and 1E+2 are whole and 5.10 is
		// not.
		return Objects.isNull(value) || value.signum() == 0 || value.stripTrailingZeros().scale() <= 0;
	}

	/**
	 * Anzahl signifikanter Nachkommastellen des Werts (0 fuer Ganzzahlen),
	 * ignoriert nachgestellte Nullen.
	 */
	public static int decimalPlaces(BigDecimal value) {

		// Zero is handled separately so that any zero, such as 0.000, always reports 0 places.
		if (Objects.isNull(value) || value.signum() == 0) {

			return 0;
		}
		// Clamped at 0 because stripping zeros from 100 gives 1E+2, whose scale is -2.
		return Math.max(0, value.stripTrailingZeros().scale());
	}

	/**
	 * Formatiert einen <b>Betrag/Kurs</b> für die Anzeige: mindestens
	 * {@link #AMOUNT_DECIMALS} Stellen, aber <u>nie gekappt</u> — feinere
	 * Eingaben (z.B. {@code 0.279999}) bleiben erhalten. {@code 100.5} erscheint
	 * als {@code 100.50}, {@code 0.279999} vollständig.
	 */
	public static String formatAmount(BigDecimal value) {

		if (Objects.isNull(value)) {

			return "";
		}
		// Values finer than two places are printed unchanged. Example: 0.279999 stays as it is.
		if (decimalPlaces(value) > AMOUNT_DECIMALS) {

			return value.toPlainString();
		}
		// No rounding is ever needed here, because the value has at most two significant decimals.
		// Example: 100.5 becomes "100.50".
		return value.setScale(AMOUNT_DECIMALS, RoundingMode.UNNECESSARY).toPlainString();
	}

	/** Formatiert einen Wert in voller Genauigkeit (keine Rundung, kein Tausendertrennzeichen). */
	public static String format(BigDecimal value) {

		return Objects.isNull(value) ? "" : value.toPlainString();
	}

	/** Formatiert eine Ganzzahl ohne Nachkommastellen. */
	public static String format(BigInteger value) {

		return Objects.isNull(value) ? "" : value.toString();
	}

	/** Formatiert ganze Zahlen ohne Nachkommastellen, sonst in voller Genauigkeit. */
	public static String formatWhole(BigDecimal value) {

		if (Objects.isNull(value)) {

			return "";
		}
		// Example: 5.00 becomes "5" and 1E+2 becomes "100". 5.25 stays "5.25".
		return isWhole(value) ? value.setScale(0, RoundingMode.UNNECESSARY).toPlainString() : value.toPlainString();
	}

	/**
	 * Wahr, wenn der Wert hoechstens 15 signifikante Ziffern hat und damit
	 * verlustfrei als Excel-Zahl dargestellt werden kann.
	 */
	public static boolean fitsExcelNumber(BigDecimal value) {

		// Counts digits after stripping trailing zeros. 1E+18 has precision 1 and fits.
		// 1234567890123456 has 16 digits and does not.
		return Objects.nonNull(value) && value.stripTrailingZeros().precision() <= 15;
	}

}
