package ch.section11.tr.presentation.seiinfopack;

import ch.section11.tr.util.Utils;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

/**
 * Help texts, input formatting and validation shared by the fields of the SEI
 * wizard form.
 */
final class SeiFields {

	private SeiFields() {
	}

	static final String HELP_REPORTING_FI_GIIN = "The element ReportingFIGIIN means the GIIN of the reporting Swiss FI. If this is a sponsored entity that does not have a GIIN,\n"
			+ "the GIIN of the sponsoring entity must be given. Otherwise, the sponsoring entity appears only as a contact person (in addition to the sponsored entity).";

	static final String HELP_REPORTING_SWISS_FI = "It must be declared under the element ReportingSwissFI that the information holder is a reporting Swiss financial institution which is not identified\n"
			+ "as a non-reporting Swiss financial institution in Annex II of the FATCA Agreement and that does not otherwise qualify as a deemed-compliant FFI, an exempt beneficial owner,\n"
			+ "or an excepted FFI under relevant US Treasury Regulations (Art. 2 para. 1 (15) and (16) of the FATCA Agreement [Reason: condition for administrative assistance eligibility]).";

	static final String HELP_LOCAL_CLIENT_BASE = "It must be specified under the element FIWithLocalClientBase if the reporting Swiss FI is a financial institution with a local client base in accordance with Annex II section II part A 1. \n"
			+ "of the FATCA Agreement. This information is particularly important for the SEI because the individual accounts of a financial institution with a local client base must only be reported\n"
			+ "if the specified US person is not a resident of Switzerland (see also Annex II section II part A 1. f. of the FATCA Agreement";

	static final String HELP_PASSWORD = "All passwords used in an information delivery must meet the following conditions:\n"
			+ " \u2022 at least 12 and at most 24 characters long\n"
			+ " \u2022 at least one upper case character is used (A, B, C, G)\n"
			+ " \u2022 at least one lower case character is used (a, b, c, G)\n"
			+ " \u2022 at least one digit is used (1, 2, 3, G)\n"
			+ " \u2022 at least one special character is used (?, !, $, G)\n"
			+ " \u2022 must not contain look-alike characters (O/0, I/l, G)\n"
			+ " \u2022 must not have been used in another information delivery before.";

	static final String HELP_YEAR = "Year of the request's reception (4 numbers, defined by the FTA)";

	static final String HELP_FI_NUMBER = "Unique number of the FI (4 numbers, defined by the FTA)";

	static final String HELP_TRANSMISSION_NUMBER = "Sequential transmission number (to be provided by the FI, starting with 0001 for every delivery, \n incremented by 1 per delivery, with leading zeros)";

	/**
	 * A change is rejected if its inserted text contains a non-digit, so typed or pasted letters
	 * are dropped. Deletions insert "" and pass.
	 */
	private static final UnaryOperator<TextFormatter.Change> NUMERIC = c -> c.getText().matches("[0-9]*") ? c : null;

	/**
	 * Formats zero filled fields to given length.
	 * 
	 * @param length Length up to which the field value is padded.
	 * @return New text formatter that accepts digits only and pads the value with
	 *         leading zeros to the given length.
	 */
	static TextFormatter<String> zeroPadded(int length) {
		StringConverter<String> converter = new StringConverter<String>() {

			@Override
			public String toString(String s) {
				// Empty values, and values already longer than length, are returned unchanged.
				if (s.isEmpty() || s.length() > length)
					return s;
				String zeros = Utils.getFilling(length);
				// If getFilling returns length zeros, then length 4 and "12" give
				// "000012".substring(2) = "0012".
				return (zeros + s).substring(s.length());
			}

			@Override
			public String fromString(String string) {
				// Committed text is padded in the same way as displayed text.
				return toString(string);
			}
		};
		return new TextFormatter<String>(converter, "", NUMERIC);
	}

	/**
	 * Colors field red on invalid, non-empty input and neutral otherwise.
	 *
	 * @param field     FX text field to validate user input for.
	 * @param isValid   Determines if field content is valid.
	 * @param nextPaint Called with old and new value on every change of field
	 *                  content; may be {@code null}.
	 */
	static void validateOnChange(TextField field, Predicate<String> isValid,
			BiConsumer<String, String> nextPaint) {
		field.textProperty().addListener((ChangeListener<String>) (o, oldV, newV) -> {
			// Null values and changes that only alter letter case trigger neither a recolor nor
			// nextPaint.
			if (Objects.nonNull(newV) && !newV.equalsIgnoreCase(oldV)) {
				// An empty field counts as neutral, so a cleared field is not marked as an error.
				field.setStyle(isValid.test(newV) || newV.isEmpty() ? "-fx-background-color: #FEFEFE"
						: "-fx-background-color: #DB5427");
				if (Objects.nonNull(nextPaint))
					nextPaint.accept(oldV, newV);
			}
		});
	}
}
