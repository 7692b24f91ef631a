package ch.section11.tr.presentation;

import java.util.List;
import java.util.Objects;

/**
 * The pre-export confirmation: before an export that the business rules of the selected validator reject,
 * the user decides - export anyway or cancel.
 * Pure and GUI-free: the dialog itself is presented through {@link Question}.
 */
public final class ExportPrecheck {
	/** The confirm button. */
	public static final String EXPORT_ANYWAY = "Export anyway";
	/** The cancel button: the export is not performed. */
	public static final String CANCEL = "Cancel";

	/** The explanation shown in the dialog. */
	public static final String EXPLANATION =
			"The report does not meet all business rules of the selected validator. "
					+ "The file would still be valid against the XML schema.\n\n"
					+ "Export anyway: write the file as it is.\n"
					+ "Cancel: no file is written; the findings are shown in the error viewer, with a link to each entry.";

	/** Prefix of the warning when the validation before the export fails. */
	public static final String VALIDATION_FAILED =
			"The validation before the export could not be completed: ";

	private ExportPrecheck() {
	}

	/** The decision of the pre-export dialog. */
	public enum Decision {
		EXPORT,
		CANCEL
	}

	/** Presents the confirmation and returns the user's decision. */
	public interface Question {
		Decision ask(String title, String header, String content);
	}

	/**
	 * Decides whether an export with these findings proceeds - only errors ask,
	 * a missing question never exports.
	 *
	 * @param title dialog title
	 * @param errorRows number of error entries
	 * @param noteRows number of notes
	 * @param messages the messages, named in the dialog
	 * @param question the dialog presenter
	 *
	 * @return EXPORT without errors or if the question confirms, CANCEL in all other cases
	 */
	public static Decision decide(String title, int errorRows, int noteRows, List<String> messages,
								  Question question) {
		// Zero or negative error counts export without asking, so notes alone never open the
		// dialog.
		if (errorRows <= 0) {
			return Decision.EXPORT;
		}
		// Without a presenter nothing is asked and the answer stays null.
		Decision answer = Objects.isNull(question)
				? null : question.ask(title, header(errorRows, noteRows), content(messages));
		// Anything but an explicit EXPORT cancels, including a null answer, so a dialog closed
		// without a choice writes no file.
		return answer == Decision.EXPORT ? Decision.EXPORT : Decision.CANCEL;
	}

	/** The one-line finding summary of the dialog header, e.g. "The validation found 2 error(s) and 1 note(s). Export anyway?" */
	public static String header(int errorRows, int noteRows) {
		final StringBuilder texts = new StringBuilder("The validation found ");
		if (errorRows > 0) {
			texts.append(errorRows).append(" error(s)");
		}
		if (noteRows > 0) {
			// " and " appears only after an error part: (2, 1) gives "found 2 error(s) and 1
			// note(s)", (0, 3) gives "found 3 note(s)".
			texts.append(errorRows > 0 ? " and " : "").append(noteRows).append(" note(s)");
		}
		return texts.append(". Export anyway?").toString();
	}

	/** The explanation plus the messages found. */
	public static String content(List<String> messages) {
		final StringBuilder texts = new StringBuilder(EXPLANATION);
		// Null or empty messages leave the plain explanation, without a "Findings:" heading.
		if (Objects.nonNull(messages) && !messages.isEmpty()) {
			texts.append("\n\nFindings:");
			for (String message : messages) {
				texts.append('\n').append(message);
			}
		}
		return texts.toString();
	}

	/** The number of error-level entries in a list of "WARNING: "/"Note: "-prefixed messages. */
	public static int countErrors(List<String> messages) {
		// Warning and note entries are not counted, so a list holding only prefixed entries gives
		// 0 and decide exports without asking.
		return FindingSeverity.countErrors(messages);
	}

	/** The warning text when the validation itself throws. */
	public static String validationFailed(Throwable error) {
		// Only the exception's simple class name is shown, never its message; the details are in
		// the log.
		return VALIDATION_FAILED
				+ (Objects.isNull(error) ? "unknown error" : error.getClass().getSimpleName())
				+ " - see the log file.";
	}
}
