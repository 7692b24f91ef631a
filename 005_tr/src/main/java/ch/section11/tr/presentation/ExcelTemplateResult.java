package ch.section11.tr.presentation;

import ch.section11.tr.Manager;

import java.io.File;
import java.util.List;

/**
 * The outcome dialog of the Excel template generator: a notification on success, an error alert on failure.
 * On failure the accumulated header errors are listed; without any, the user is pointed to the log file.
 */
public final class ExcelTemplateResult {

	/** Dialog title. */
	static final String TITLE = "Generate Template";

	private ExcelTemplateResult() {
		// utility class
	}

	/**
	 * The failure text for a template that could not be generated: lists the accumulated header errors as-is,
	 * or refers to the log file when there are none.
	 *
	 * @param target
	 * 	the template file that was to be written
	 * @param errors
	 * 	the generator's header errors, possibly empty
	 */
	static String failureText(File target, List<String> errors) {
		// Only the file name appears in the text, not the folder; target must not be null.
		final StringBuilder texts = new StringBuilder("The Excel template ").append(target.getName())
				.append(" was not generated.");
		// errors must not be null here; an empty list points to the log file instead of naming any
		// header.
		if (errors.isEmpty()) {
			texts.append(" See the log file for details.");
		} else {
			texts.append(" Please check the data dictionary:");
			for (String error : errors) {
				// Each error goes on its own line after the colon, unchanged and in list order.
				texts.append('\n').append(error);
			}
		}
		return texts.toString();
	}

	/**
	 * Show the outcome: a notification on success, an error alert on failure.
	 *
	 * @param manager
	 * 	the GUI manager
	 * @param written
	 * 	true if the template file was written
	 * @param errors
	 * 	the generator's accumulated header errors
	 * @param target
	 * 	the template file
	 */
	public static void show(Manager manager, boolean written, List<String> errors, File target) {
		if (written) {
			manager.showNotification(TITLE, "Excel template written: " + target.getName(), true);
		} else {
			// The failure text is built only here, so errors is read only when the file was not
			// written.
			manager.showError(TITLE, failureText(target, errors), TITLE, "OK");
		}
	}
}
