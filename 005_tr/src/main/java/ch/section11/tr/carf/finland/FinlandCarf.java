package ch.section11.tr.carf.finland;

import ch.section11.tr.carf.model.CarfTransactionKind;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.util.TinRules;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Finland's CARF identifier rules and helpers.
//
// The helpers below are pure and side-effect free so they can be
// unit tested without any UI.
public final class FinlandCarf {
	public static final String CARF = "CARF";
	public static final String FICARF = "FICARF";
	public static final int MESSAGE_REF_ID_MAX = 80;
	public static final int DOC_REF_ID_MAX = 180;
	public static final String RCASP = "RCASP";

	public static final int MESSAGE_DIGITS = 5;
	public static final int RECORD_DIGITS = 5;
	public static final int RCASP_DIGITS = 3;

	public static final int FIRST_REPORTING_YEAR = 2026;
	public static final int MAX_FILE_SIZE_MB = 100;
	public static final int CARF_MAX_AGE_YEARS = 6;
	public static final int FICARF_MAX_AGE_YEARS = 3;
	public static final int NOTE_AGE_YEARS = 2;

	/** Characters forbidden in Finnish CARF DocRefId/MessageRefId. */
	public static final Pattern ID_FORBIDDEN = Pattern.compile("[\\\\/?;*><:]");
	/** CARF MessageRefId parser: FICARF/CARF, Y-tunnus, year, message number. */
	public static final Pattern MESSAGE_REF_ID =
			Pattern.compile("(CARF|FICARF)_([0-9]{7}-[0-9])_([0-9]{4})_([0-9]+)");
	/** CARF DocRefId parser: MessageRefId, structure name, sequential number. */
	public static final Pattern DOC_REF_ID =
			Pattern.compile("(.+)_([A-Za-z]+)_([0-9]+)");
	/** The contact phone number must be given in international format (+NNN...). */
	public static final Pattern INTERNATIONAL_PHONE =
			Pattern.compile("\\+[0-9][0-9 ()-]{4,}[0-9]");
	private static final Pattern ANY_PHONE =
			Pattern.compile("(^|[\\s,;])0?[0-9][0-9 ()-]{5,}[0-9]");

	private static final DateTimeFormatter TIMESTAMP =
			DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

	private FinlandCarf() {
	}

	// Build a message reference ID, e.g.
	// messageRefId("FICARF", "<Y-tunnus>", "2025", 4) -> "FICARF_<Y-tunnus>_2025_00004".
	// Document reference IDs reuse this value.
	public static String messageRefId(String carfType, String yTunnus, String reportingYear,
			int runningNumber) {
		// Running numbers are zero-padded to five digits but never cut: 4 gives "00004", 123456
		// stays "123456", negatives become "00000".
		return carfType + "_" + trim(yTunnus) + "_" + reportingYear + "_"
				+ pad(runningNumber, MESSAGE_DIGITS);
	}

	// Running number of an existing MessageRefId with the same type, Y-tunnus and
	// reporting year, or 0 when it does not match.
	public static int runningNumberOf(String messageRefId, String carfType, String yTunnus,
			String reportingYear) {
		// A null reference becomes "" and so fails the match; a blank Y-tunnus trims to null and
		// never equals group 2, so both cases yield 0.
		Matcher m = MESSAGE_REF_ID.matcher(Objects.toString(messageRefId, "").trim());
		if (!m.matches() || !m.group(1).equals(carfType)
				|| !m.group(2).equals(trim(yTunnus)) || !m.group(3).equals(reportingYear)) {
			return 0;
		}
		// Group 4 is digits only, so parsing fails only when the number exceeds int range; that
		// also yields 0.
		try {
			return Integer.parseInt(m.group(4));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// Build a document reference ID from the message reference ID, the structure name and a
	// running number: three digits for RCASP, five digits for all other structures.
	public static String docRefId(String messageRefId, String structureName, int runningNumber) {
		// Only the exact name "RCASP" gets three digits: docRefId("M", "RCASP", 7) is
		// "M_RCASP_007", any other structure gives "M_X_00007".
		return trim(messageRefId) + "_" + structureName + "_"
				+ pad(runningNumber, RCASP.equals(structureName) ? RCASP_DIGITS : RECORD_DIGITS);
	}

	// Export file name: the XML file is named by the message reference ID.
	public static String fileName(String messageRefId) {
		return trim(messageRefId) + ".xml";
	}

	/** True iff the given value is a valid Finnish business ID (Y-tunnus). */
	public static boolean isYTunnus(String value) {
		return TinRules.isFinnishBusinessId(trim(value));
	}

	// Format a LocalDateTime as yyyy-MM-dd'T'HH:mm:ss.SSS.
	public static String timestamp(LocalDateTime time) {
		// Millisecond precision with no zone or offset; the local time is written as is.
		return TIMESTAMP.format(time);
	}

	/**
	 * One (group, transaction kind) combination of a user's relevant transactions.
	 * See {@link #parts(CryptoUser)} for why one user yields several parts.
	 */
	public static final class Part {
		private final RelevantTransaction group;
		private final CarfTransactionKind kind;

		Part(RelevantTransaction group, CarfTransactionKind kind) {
			this.group = group;
			this.kind = kind;
		}

		public RelevantTransaction getGroup() {
			return group;
		}

		public CarfTransactionKind getKind() {
			return kind;
		}
	}

	/**
	 * Decompose a person's aggregated groups into one part per transaction kind they contain,
	 * so a group that carries several kinds yields several parts.
	 */
	public static List<Part> parts(CryptoUser user) {
		if (Objects.isNull(user)) {
			// A null user yields an immutable empty list, while the non-null path returns a
			// mutable ArrayList.
			return Collections.emptyList();
		}
		List<Part> parts = new ArrayList<>();
		for (RelevantTransaction rt : user.getRelevantTransactionsList()) {
			if (Objects.isNull(rt)) {
				continue;
			}
			// Parts follow group order, then enum declaration order; a group with no transactions
			// of any kind yields no part.
			for (CarfTransactionKind kind : CarfTransactionKind.values()) {
				if (!kind.transactions(rt).isEmpty()) {
					parts.add(new Part(rt, kind));
				}
			}
		}
		return parts;
	}

	/**
	 * The XML name of the structure when the user has exactly one part, otherwise null.
	 */
	public static String structureOf(CryptoUser user) {
		List<Part> parts = parts(user);
		// Null for zero parts and also for several, e.g. one group holding two kinds.
		return parts.size() == 1 ? parts.get(0).getKind().xmlName() : null;
	}

	/**
	 * Finnish CARF contact formatting rules: the contact must hold name, phone number and
	 * e-mail address separated by commas, with the phone number in international format.
	 * Returns the problems found; empty = adherent to the rules.
	 */
	public static List<String> contactProblems(String contact) {
		List<String> problems = new ArrayList<>();
		String c = trim(contact);
		// A null or blank contact reports no problems.
		if (c == null) {
			return problems;
		}
		// Only checks that at least one comma exists, not that three fields are present.
		if (c.indexOf(',') < 0) {
			problems.add("name, phone number and e-mail address must be separated by commas");
		}
		// find() accepts the phone anywhere in the text; the shortest match is a plus and six
		// digits, e.g. "+358401".
		if (!INTERNATIONAL_PHONE.matcher(c).find()) {
			// ANY_PHONE only picks the message: a local-looking number of seven or more characters
			// means a wrong format, otherwise a missing one.
			problems.add(ANY_PHONE.matcher(c).find()
					? "the phone number must be given in international format (+NNN...)"
					: "a phone number in international format (+NNN...) is missing");
		}
		return problems;
	}

	/** True iff the text holds only ISO 8859-1 characters. */
	public static boolean isIso88591(String text) {
		if (Objects.nonNull(text)) {
			for (int i = 0; i < text.length(); i++) {
				// Compares UTF-16 code units, so any char above 0xFF, including each surrogate
				// half, fails; null counts as valid.
				if (text.charAt(i) > 0xFF) {
					return false;
				}
			}
		}
		return true;
	}

	private static String pad(int number, int digits) {
		String s = Integer.toString(Math.max(number, 0));
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < digits; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	private static String trim(String value) {
		// Blank and null both map to null so callers can treat them alike.
		return Objects.isNull(value) || value.trim().isEmpty() ? null : value.trim();
	}
}
