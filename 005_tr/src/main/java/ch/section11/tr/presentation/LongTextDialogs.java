package ch.section11.tr.presentation;

import java.util.Objects;

import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Window;

/**
 * Sizing policy for modal dialogs: an Alert whose text grows beyond the screen is useless - the button row
 * leaves the window and can never be reached.
 *
 * Long texts are therefore rendered in a scrollable, read-only, resizable TextArea. Short texts stay plain,
 * so ordinary dialogs look unchanged. Dialogs are additionally capped to {@link #MAX_HEIGHT} or the screen
 * height.
 */
public final class LongTextDialogs {

	/** Maximum dialog height in pixels. */
	public static final double MAX_HEIGHT = 800;

	/** Texts of at least this many characters are shown in a scrolling TextArea. */
	static final int SCROLL_FROM_CHARS = 600;

	/** Texts of at least this many lines are shown in a scrolling TextArea. */
	static final int SCROLL_FROM_LINES = 12;

	/** Maximum preferred row count of the TextArea. */
	static final int VISIBLE_ROWS = 20;

	/** Preferred column count of the TextArea. */
	static final int COLUMNS = 70;

	private LongTextDialogs() {
	}

	/**
	 * Sets the content text of an alert: plain text for short texts, a scrollable read-only TextArea
	 * as soon as the text is too long for the label. The height is capped in both cases.
	 *
	 * @param alert the alert to configure
	 * @param text the content text
	 */
	public static void setContent(Alert alert, String text) {
		if (needsScrolling(text)) {
			// The content text is cleared so the label is not shown next to the TextArea.
			alert.setContentText(null);
			TextArea area = new TextArea(text);
			area.setEditable(false);
			area.setWrapText(true);
			area.setPrefColumnCount(COLUMNS);
			// Rows follow the newline count, capped at 20: a 700-character text with 5 lines gets
			// 5 rows, 30 lines get 20 rows and scroll.
			area.setPrefRowCount(Math.min(VISIBLE_ROWS, lineCount(text)));
			// Together with ALWAYS vgrow, the area grows with the dialog when the user resizes it.
			area.setMaxHeight(Double.MAX_VALUE);
			VBox box = new VBox(area);
			VBox.setVgrow(area, Priority.ALWAYS);
			alert.getDialogPane().setContent(box);
			alert.setResizable(true);
		} else {
			alert.setContentText(text);
		}
		// The cap also applies to short plain texts.
		limitHeight(alert);
	}

	/**
	 * Caps a dialog's height to {@link #MAX_HEIGHT} (or the screen height, when smaller). The window height is
	 * applied when the dialog is shown; an already set onShown handler runs first.
	 *
	 * @param dialog the dialog to cap
	 */
	public static void limitHeight(Dialog<?> dialog) {
		final double maxHeight = maxHeight();
		dialog.getDialogPane().setMaxHeight(maxHeight);
		// An existing onShown handler is chained, not replaced; each call wraps the previous
		// handler once more.
		final EventHandler<DialogEvent> previousHandler = dialog.getOnShown();
		dialog.setOnShown(event -> {
			if (Objects.nonNull(previousHandler)) {
				previousHandler.handle(event);
			}
			//sized when shown, not at creation
			Window window = dialog.getDialogPane().getScene().getWindow();
			// Only shrinks, never enlarges; re-centred because the shorter window would otherwise
			// sit off-centre.
			if (Objects.nonNull(window) && window.getHeight() > maxHeight) {
				window.setHeight(maxHeight);
				window.centerOnScreen();
			}
		});
	}

	/** The height cap - MAX_HEIGHT or the primary screen height, whatever is smaller. */
	static double maxHeight() {
		// Visual bounds of the primary screen only, without taskbar areas.
		final double screenHeight = Screen.getPrimary().getVisualBounds().getHeight();
		// A 1040-pixel screen gives 800, a 700-pixel screen gives 700; a non-positive height falls
		// back to 800.
		return screenHeight > 0 ? Math.min(MAX_HEIGHT, screenHeight) : MAX_HEIGHT;
	}

	/**
	 * Criterion for the scrolling TextArea: a long text or one with many lines.
	 */
	static boolean needsScrolling(String text) {
		// Either criterion is enough: a 100-character text with 11 newlines has 12 lines and
		// scrolls.
		return Objects.nonNull(text) && (text.length() >= SCROLL_FROM_CHARS
				|| lineCount(text) >= SCROLL_FROM_LINES);
	}

	/** Number of lines of a text, counted by newlines; 1 for a null or empty text. */
	static int lineCount(String text) {
		if (Objects.isNull(text) || text.isEmpty()) {
			return 1;
		}
		// A text without newlines is one line, and a trailing newline adds one: "a\n" counts 2.
		int lines = 1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lines++;
			}
		}
		return lines;
	}
}
