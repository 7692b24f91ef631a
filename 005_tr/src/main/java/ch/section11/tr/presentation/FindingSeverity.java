package ch.section11.tr.presentation;

import ch.section11.tr.error.ErrorLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.ComboBox;

/**
 * The severity of a finding from a message list - unifies the prefix convention of the
 * messages with the explicit level of the errors:
 * <ul>
 *   <li><b>ERROR</b> - a plain message or an explicit error</li>
 *   <li><b>WARNING</b> - the "WARNING: " prefix</li>
 *   <li><b>NOTE</b> - the "Note: " prefix, or an explicit INFO level</li>
 * </ul>
 *
 * Besides the severity itself, this class owns the components of the message-list dropdown:
 * the filter values, the "x of y entries" label, and the remembered selection (class-level).
 */
public enum FindingSeverity {
	ERROR,
	WARNING,
	NOTE;

	/**
	 * The severity encoded by the prefix convention.
	 */
	public static FindingSeverity of(String message) {
		// A null message counts as an error, so no filter can hide it.
		if (Objects.isNull(message)) {
			return ERROR;
		}
		// The prefixes are case-sensitive and need the trailing space: "note: x" and "WARNING:x"
		// are errors.
		if (message.startsWith("Note: ")) {
			return NOTE;
		}
		if (message.startsWith("WARNING: ")) {
			return WARNING;
		}
		return ERROR;
	}

	/** The severity of an error: only the explicit INFO level is a note. */
	public static FindingSeverity of(ch.section11.tr.error.Error error) {
		// Every level other than INFO is ERROR, never WARNING; a null error is ERROR too.
		return Objects.nonNull(error) && error.getLevel() == ErrorLevel.INFO ? NOTE : ERROR;
	}

	/** Errors count, notes and warnings do not. */
	public boolean isError() {
		return this == ERROR;
	}

	/** The number of error-level entries in a list of encoded messages. */
	public static int countErrors(List<String> messages) {
		int errors = 0;
		if (Objects.nonNull(messages)) {
			for (String message : messages) {
				if (of(message).isError()) {
					errors++;
				}
			}
		}
		return errors;
	}

	/** The number of error-level entries among errors. */
	public static int countCarfErrors(List<ch.section11.tr.error.Error> errors) {
		int found = 0;
		if (Objects.nonNull(errors)) {
			for (ch.section11.tr.error.Error error : errors) {
				if (of(error).isError()) {
					found++;
				}
			}
		}
		return found;
	}

	/**
	 * The entries matching the filter, in the original order. The extractor keeps it generic for
	 * different list entry types; a null filter accepts everything.
	 */
	public static <T> List<T> select(List<T> all, Function<? super T, FindingSeverity> severity,
									 Filter filter) {
		final List<T> shown = new ArrayList<>();
		if (Objects.nonNull(all)) {
			for (T item : all) {
				// The extractor is applied only when a filter is set; a null result from it counts
				// as ERROR.
				if (Objects.isNull(filter) || filter.accepts(severity.apply(item))) {
					shown.add(item);
				}
			}
		}
		return shown;
	}

	/** The label between the dropdown and the list: everything shown, or "shown of total entries". */
	public static String countText(int shown, int total) {
		// (1, 1) gives "1 entry", (3, 3) gives "3 entries", (2, 5) gives "2 of 5 entries shown".
		return shown == total
				? total + (total == 1 ? " entry" : " entries")
				: shown + " of " + total + " entries shown";
	}

	/**
	 * One selection for all message-list dropdowns; volatile so a change made on one thread is
	 * visible to readers on another.
	 */
	private static volatile Filter remembered = Filter.ALL;

	/** The remembered selection. */
	public static Filter remembered() {
		return remembered;
	}

	/** Remembers the selection - also called from the GUI on every change. */
	public static void remember(Filter filter) {
		// Null resets to ALL, so remembered() never returns null.
		remembered = Objects.isNull(filter) ? Filter.ALL : filter;
	}

	/**
	 * Installs a message-list dropdown: fills and pre-selects it with the remembered filter and
	 * registers remembering plus the change hook on the selection.
	 */
	public static void install(ComboBox<Filter> combo, Runnable onChange) {
		if (Objects.isNull(combo)) {
			return;
		}
		// Items are filled before selecting so the remembered value is among them.
		ComboItems.replaceItems(combo, Arrays.asList(Filter.values()));
		// Selected before the listener is added, so the pre-selection neither runs onChange nor
		// re-remembers.
		combo.getSelectionModel().select(remembered());
		combo.valueProperty().addListener((ChangeListener<Filter>) (obs, oldValue, newValue) -> {
			remember(newValue);
			if (Objects.nonNull(onChange)) {
				onChange.run();
			}
		});
	}

	/** Follows an external change of the remembered selection. */
	public static void sync(ComboBox<Filter> combo) {
		// Selects only on a difference: a select here fires the install listener, which remembers
		// again and runs onChange.
		if (Objects.nonNull(combo) && combo.getValue() != remembered()) {
			combo.getSelectionModel().select(remembered());
		}
	}

	/** The severity dropdown of the message lists - its labels are the dropdown texts. */
	public enum Filter {
		ALL("All"),
		ERRORS_AND_WARNINGS("Errors and warnings"),
		ERRORS_ONLY("Errors only");

		private final String label;

		Filter(String label) {
			this.label = label;
		}

		/** Whether an entry of the given severity is shown under this filter. */
		public boolean accepts(FindingSeverity severity) {
			// A null severity is treated as ERROR and is shown under every filter.
			final FindingSeverity s = Objects.isNull(severity) ? FindingSeverity.ERROR : severity;
			return switch (this) {
				case ERRORS_ONLY -> s == FindingSeverity.ERROR;
				// Hides notes only; warnings and errors stay.
				case ERRORS_AND_WARNINGS -> s != FindingSeverity.NOTE;
				default -> true;
			};
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
