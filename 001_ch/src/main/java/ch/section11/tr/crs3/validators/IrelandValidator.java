package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.CRSOECD;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.MessageRefIdRules;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IrelandValidator extends AbstractBaseCRSValidator {

	private static final Logger logger = LoggerFactory.getLogger(IrelandValidator.class);

	// Characters accepted by Revenue: capital and lower case letters (including the accented
	// Irish vowels), the digits 0-9, the standard special characters, plus pound, Euro and percent.
	private static final String validCharacters =
			" abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789\u00e1\u00e9\u00ed\u00f3\u00fa\u00c1\u00c9\u00cd\u00d3\u00da\u00a3$\u20ac%&*-+=()<>:;,.\"'@~#?!/\\";

	@Override
	public String getName() {
		return "Ireland";
	}

	@Override
	public CountryCodeType getDefaultCountryCode() {
		return CountryCodeType.IE;
	}

	@Override
	public CurrCodeType getDefaultCurrencyCode() {
		return CurrCodeType.EUR;
	}

	@Override
	public DocRefIdRules getDocRefIDRule() {
		return DocRefIdRules.CRS_IE;
	}

	@Override
	public MessageRefIdRules getMsgRefIDRule() {
		return MessageRefIdRules.CRS_IE;
	}

	/**
	 * Characters accepted by Revenue, split in a flat lookup table for the ASCII
	 * range and a small fallback set for the remaining characters.
	 */
	private static final boolean[] VALID_ASCII = new boolean[128];
	private static final java.util.Set<Character> VALID_NON_ASCII;
	static {
		java.util.Set<Character> other = new java.util.HashSet<Character>();
		for (char c : IrelandValidator.validCharacters.toCharArray()) {
			if (c < IrelandValidator.VALID_ASCII.length) {
				IrelandValidator.VALID_ASCII[c] = true;
			} else {
				other.add(c);
			}
		}
		VALID_NON_ASCII = java.util.Collections.unmodifiableSet(other);
	}

	private static final int MAX_FILE_SIZE_MB = 30;
	private static final int MAX_ACCOUNT_REPORTS = 20000;

	@Override
	public int getMaxFileSizeInMB() {
		return MAX_FILE_SIZE_MB;
	}

	@Override
	public int getMaxAccountHolder() {
		// The Irish guideline limits reports, not account holders, so the report count is
		// checked explicitly in validateManaged.
		return MAX_ACCOUNT_REPORTS;
	}

	@Override
	protected void validateManaged(CRSOECD crsDoc, boolean checkTIN, boolean checkDocRefIDs, List<String> messages) {
		// Runs before the null guard below. validateCharSet returns early only on a null list, so
		// the document is handed to the walker as it is.
		validateCharSet(crsDoc, messages, true);
		if (Objects.isNull(crsDoc) || Objects.isNull(messages)) {
			return;
		}

		// Limit on the number of account reports in one file.
		final int accountReports = ValidatorUtils.countAccountReports(crsDoc);
		if (accountReports > MAX_ACCOUNT_REPORTS) {
			messages.add("At most " + MAX_ACCOUNT_REPORTS + " account reports are allowed in one file, found: "
					+ accountReports + " - a larger file is rejected by ROS; use Split & Save "
					+ "(Revenue filing guidelines 38-03-26, 3.2).");
		}

		// '#' is accepted but discouraged; character references ("&#") are ignored.
		walkCharacterValuesLocated(crsDoc, (value, el, loc, cd) -> {
			// "&#" pairs are stripped first so character references are not flagged. "x&#233;" is
			// quiet, while "a#b" and "&##" (one '#' left after stripping) each give the note.
			if (value.replace("&#", "").indexOf('#') >= 0) {
				messages.add("Note: Element: " + el + " contains '#' - valid for ROS, but Revenue asks not to "
						+ "use it because it is not valid for the OECD schema "
						+ "(filing guidelines 38-03-26, 7.3), " + loc);
			}
			return null;
		});
		checkReferenceFormats(crsDoc, messages);
		checkControllingPersonJurisdictions(crsDoc, messages);

	}

	private void checkReferenceFormats(CRSOECD crsDoc, List<String> errors) {
		int year = ValidatorUtils.reportingYear(crsDoc.getMessageSpec());
		// MIN_VALUE means no usable reporting year, so no prefix can be built and every reference
		// format check is skipped.
		if (year == Integer.MIN_VALUE) {
			return;
		}
		String prefix = String.valueOf(year);
		String msgRefId = crsDoc.getMessageSpec().getMessageRefId();
		// The year is quoted so it matches literally, and Pattern.matches needs the whole ID to
		// fit. At least one character must sit on each side of "MS": "2024123MS7" passes,
		// "2024MS7" does not.
		if (!isNullOrEmpty(msgRefId) && !Pattern.matches(Pattern.quote(prefix) + ".+MS.+", msgRefId)) {
			reportAt(errors,
					"Note: Message Reference ID " + msgRefId
							+ " does not follow the Revenue pattern <reporting year><FI Revenue customer number>MS<unique id> (filing guidelines 38-03-26, 7.1.1).",
					messageSpecLocation());
		}
		for (CrsBodyType body : crsDoc.getCrsBody()) {
			// The location scope closes through try-with-resources even when the null body is
			// skipped with continue.
			try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(body))) {
				if (Objects.isNull(body)) {
					continue;
				}
				if (Objects.nonNull(body.getReportingFI())) {
					checkDocRefIdFormat(body.getReportingFI().getDocSpec(), prefix, "FI", "7.1.2", errors);
				}
				for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
					if (Objects.isNull(grp)) {
						continue;
					}
					for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
						try (FindingRecorder.Scope acctScope = findings.enter(accountLocation(acctRep))) {
							if (Objects.nonNull(acctRep)) {
								checkDocRefIdFormat(acctRep.getDocSpec(), prefix, "AR", "7.1.3", errors);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Null or empty DocRefIds give no note. The marker is "FI" for the Reporting FI and "AR" for
	 * account reports, with the same "at least one character around it" rule as the MessageRefId.
	 */
	private static void checkDocRefIdFormat(DocSpecType docSpec, String prefix, String marker, String section,
			List<String> errors) {
		if (Objects.isNull(docSpec) || Objects.isNull(docSpec.getDocRefId()) || docSpec.getDocRefId().isEmpty()) {
			return;
		}
		String docRefId = docSpec.getDocRefId();
		if (!Pattern.matches(Pattern.quote(prefix) + ".+" + marker + ".+", docRefId)) {
			errors.add("Note: Document Reference ID " + docRefId
					+ " does not follow the Revenue pattern <reporting year><FI Revenue customer number>" + marker
					+ "<unique id> (filing guidelines 38-03-26, " + section + ").");
		}
	}

	private void checkControllingPersonJurisdictions(CRSOECD crsDoc, List<String> errors) {
		for (CrsBodyType body : crsDoc.getCrsBody()) {
			try (FindingRecorder.Scope bodyScope = findings.enter(crsBodyLocation(body))) {
				if (Objects.isNull(body)) {
					continue;
				}
				for (CrsBodyType.ReportingGroup grp : body.getReportingGroup()) {
					if (Objects.isNull(grp)) {
						continue;
					}
					for (CorrectableAccountReportType acctRep : grp.getAccountReport()) {
						try (FindingRecorder.Scope acctScope = findings.enter(accountLocation(acctRep))) {
							if (Objects.isNull(acctRep)) {
								continue;
							}
							// Distinct sets of residence countries among the controlling persons
							Set<Set<CountryCodeType>> residences = new HashSet<>();
							for (ControllingPersonType cp : acctRep.getControllingPerson()) {
								try (FindingRecorder.Scope cpScope = findings.enter(controllingPersonLocation(acctRep, cp))) {
									if (Objects.isNull(cp) || Objects.isNull(cp.getIndividual())) {
										continue;
									}
									Set<CountryCodeType> own = new TreeSet<>();
									for (CountryCodeType cc : cp.getIndividual().getResCountryCode()) {
										if (Objects.nonNull(cc)) {
											own.add(cc);
										}
									}
									// Persons without any residence country are ignored, so they
									// never cause the note on their own.
									if (!own.isEmpty()) {
										residences.add(own);
									}
								}
							}
							if (residences.size() > 1) {
								errors.add("Note: The controlling persons of account "
										+ crsUtils.getAcctHoldAccountNumber(acctRep)
										+ " are resident in different jurisdictions " + residences
										+ " - Revenue expects a separate AccountReport for each reportable jurisdiction (filing guidelines 38-03-26, 7.7).");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Checks every character value of the message against the characters accepted by Revenue.
	 *
	 * @param payload  The message to validate
	 * @param errors   The list of validation errors
	 * @param charFlag If true, a full message per element is added; otherwise each invalid
	 *                 character is added once
	 */
	public void validateCharSet(CRSOECD payload, List<String> errors, boolean charFlag) {
		if (Objects.isNull(errors)) {
			return;
		}
		walkCharacterValuesLocated(payload, (value, el, loc, cd) -> {
			// Leading and trailing whitespace is trimmed, so control characters at the ends are
			// not reported.
			var fieldValue = value.trim();
			var errChars = IrelandValidator.invalidCharacters(fieldValue);
			if (errChars.length == 0) {
				return null;
			}
			if (charFlag) {
				var message = "Element: " + el + " contains invalid characters: "
						+ describeCharacters(errChars) + " in: " + fieldValue + ", " + loc;
				errors.add(message);
				logger.error("Element: " + el + " contains invalid characters: "
						+ describeCharacters(errChars) + ", " + loc);
			} else {
				// Without charFlag the list receives bare characters, each added once across the
				// whole list, not once per element.
				for (final char errChar : errChars) {
					var strChar = String.valueOf(errChar);
					if (!errors.contains(strChar)) {
						errors.add(strChar);
					}
				}
			}
			return null;
		});
	}

	public CRSOECD replaceChars(CRSOECD payload, HashMap<String, String> replacementList) {
		if (Objects.isNull(payload) || Objects.isNull(replacementList) || replacementList.isEmpty()) {
			return payload;
		}
		walkCharacterValues(payload, (value, el, loc, cd) -> {
			String replaced = value;
			// Replacements are applied one after another in HashMap order, so overlapping keys
			// give an order-dependent result.
			for (Map.Entry<String, String> entry : replacementList.entrySet()) {
				String key = entry.getKey();
				if (Objects.isNull(key) || key.isEmpty()) {
					continue;
				}
				// A null replacement deletes the key. Empty keys are skipped because replacing ""
				// would insert text between every character.
				String replacement = Objects.nonNull(entry.getValue()) ? entry.getValue() : "";
				replaced = replaced.replace(key, replacement);
			}
			// null is returned when nothing changed.
			return replaced.equals(value) ? null : replaced;
		});
		return payload;
	}

	/**
	 * Put invalid characters from a string to a char array and return it.<br>
	 * See {@link #validCharacters} for a list of valid characters
	 *
	 * @param name The string we need to check
	 * @return The array of invalid chars, zero length if no invalid characters were
	 * found
	 */
	static char[] invalidCharacters(final String name) {
		if (Objects.isNull(name) || name.isEmpty()) {
			return new char[0];
		}

		// Only allocate the result builder once we know a bad character exists.
		StringBuilder errChars = null;
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			// Checks UTF-16 units one at a time, so each half of a surrogate pair is judged and
			// reported separately.
			final boolean valid = c < VALID_ASCII.length
					? VALID_ASCII[c]
					: VALID_NON_ASCII.contains(Character.valueOf(c));
			if (!valid) {
				if (errChars == null) {
					errChars = new StringBuilder();
				}
				errChars.append(c);
			}
		}

		if (errChars == null) {
			return new char[0];
		}
		char[] result = new char[errChars.length()];
		errChars.getChars(0, errChars.length(), result, 0);
		return result;
	}

}
