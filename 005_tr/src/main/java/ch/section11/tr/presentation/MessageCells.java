package ch.section11.tr.presentation;

import java.util.Objects;
import java.util.regex.Pattern;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;

/**
 * The shared rendering of message-list cells: the message text plus a tooltip with the complete message,
 * broken into lines.
 */
public final class MessageCells {

	/**
	 * Split points for the tooltip text: each of these message parts starts on a new line.
	 */
	private static final Pattern BREAK_BEFORE = Pattern.compile(
			"(?=\\(element |\\(path |, path |, DocRefId |, Account )");

	/** The two message-list prefixes that get their own line. */
	private static final String[] PREFIXES = {"WARNING: ", "Note: "};

	/** Tooltips wrap at this width instead of growing into one unreadable line. */
	private static final double TOOLTIP_MAX_WIDTH = 640;

	private MessageCells() {
		//utility class
	}

	/**
	 * The tooltip text of a message: the "WARNING: "/"Note: " prefix goes on its own first line, and every
	 * message part starts on a new line. The message text stays verbatim; only line breaks are added.
	 *
	 * @param message the list entry
	 *
	 * @return the tooltip text, the empty string for empty or null messages
	 */
	public static String tooltipText(String message) {
		if (Objects.isNull(message) || message.isEmpty()) {
			return "";
		}
		String head = "";
		String rest = message;
		for (String prefix : PREFIXES) {
			// A message that is only the prefix stays whole instead of becoming a lone prefix
			// line; only the first matching prefix is taken.
			if (message.startsWith(prefix) && message.length() > prefix.length()) {
				// The prefix keeps its trailing space before the line break.
				head = prefix + "\n";
				rest = message.substring(prefix.length());
				break;
			}
		}
		// The lookahead is zero-width, so "\n" is inserted before each part and nothing is
		// removed: "X (element A), path B" becomes "X \n(element A)\n, path B".
		return head + BREAK_BEFORE.matcher(rest).replaceAll("\n");
	}

	private static Tooltip tooltipFor(String item) {
		// A new tooltip is built on every cell update and wraps at 640 pixels.
		final Tooltip tooltip = new Tooltip(tooltipText(item));
		tooltip.setWrapText(true);
		tooltip.setMaxWidth(TOOLTIP_MAX_WIDTH);
		return tooltip;
	}

	/**
	 * Cell factory for String table columns: the cell shows the text and carries the complete message as
	 * tooltip.
	 */
	public static <S> Callback<TableColumn<S, String>, TableCell<S, String>> tooltipCellFactory() {
		return column -> new TableCell<S, String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				// Cells are reused, so empty cells must clear the tooltip or they keep the one of
				// an earlier row.
				if (empty || Objects.isNull(item) || item.isEmpty()) {
					setText(null);
					setTooltip(null);
				} else {
					setText(item);
					setTooltip(tooltipFor(item));
				}
			}
		};
	}

	/**
	 * Cell factory for message lists: same rule as for table cells.
	 */
	public static Callback<ListView<String>, ListCell<String>> tooltipListCellFactory() {
		return view -> new ListCell<String>() {
			@Override
			protected void updateItem(String item, boolean empty) {
				super.updateItem(item, empty);
				// Same clearing as the table cell: a reused empty list cell drops the earlier text
				// and tooltip.
				if (empty || Objects.isNull(item) || item.isEmpty()) {
					setText(null);
					setTooltip(null);
				} else {
					setText(item);
					setTooltip(tooltipFor(item));
				}
			}
		};
	}
}
