package ch.section11.tr.presentation;

import ch.section11.tr.util.DocRefIdRules;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Function;
import java.util.regex.Pattern;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextInputDialog;

/**
 * Interactive entry of the running number start value for TR document reference numbers.
 *
 */
public final class RunningNumberDialog {

	/**
	 * At most 18 digits always fit in a long, so parseLong cannot overflow; the int range is
	 * checked afterwards.
	 */
	private static final Pattern DIGITS = Pattern.compile("\\s*\\d{1,18}\\s*");

	/**
	 * Showing the dialog goes through this function, which by default is the blocking showAndWait.
	 */
	private static Function<TextInputDialog, Optional<String>> show = Dialog::showAndWait;

	private RunningNumberDialog() {
	}

	/**
	 * Shows the modal input dialog for the running number, prefilled from the current value.
	 *
	 * @param rn      the number range to ask for
	 * @param current current value of the range (prefilled)
	 * @param forAll {@code true} for the "Set for all" variant (the value is the start number), {@code false} for
	 *                a single entry
	 */
	public static OptionalInt ask(DocRefIdRules.RunningNumber rn, int current, boolean forAll) {

		if (Objects.isNull(rn)) {
			return OptionalInt.empty();
		}
		// Cancelling or closing the dialog gives an empty result, and so does text that does not
		// parse.
		return show.apply(create(rn, current, forAll)).map(RunningNumberDialog::parse)
				.orElse(OptionalInt.empty());
	}

	/** Construct a not displayed input dialog (OK button only if the entered value is valid). */
	public static TextInputDialog create(DocRefIdRules.RunningNumber rn, int current, boolean forAll) {

		TextInputDialog dialog = new TextInputDialog(rn.prefill(current));
		dialog.setTitle(rn.title);
		dialog.setHeaderText(rn.header);
		dialog.setContentText(forAll ? "Please enter the start number:" : "Please enter:");

		Node ok = dialog.getDialogPane().lookupButton(ButtonType.OK);
		if (Objects.nonNull(ok)) {
			// Recomputed on every change of the text; OK stays disabled until parse gives a value.
			ok.disableProperty().bind(Bindings.createBooleanBinding(
					() -> !parse(dialog.getEditor().getText()).isPresent(),
					dialog.getEditor().textProperty()));
		}
		return dialog;
	}

	/**
	 * Parse the input: non-negative int, otherwise empty.
	 * Leading/trailing whitespace is tolerated
	 */
	public static OptionalInt parse(String text) {

		if (Objects.isNull(text) || !DIGITS.matcher(text).matches()) {
			return OptionalInt.empty();
		}
		long value = Long.parseLong(text.trim());
		// "  42 " gives 42; "2147483648" is larger than Integer.MAX_VALUE and gives an empty
		// result.
		return value <= Integer.MAX_VALUE ? OptionalInt.of((int) value) : OptionalInt.empty();
	}
}
