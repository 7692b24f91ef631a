/*
 * Renders LogData in a list view, colouring ERROR and FATAL lines red and WARN lines dark orange.
 */
package ch.section11.tr.presentation.logfileviewer;

import javafx.scene.control.ListCell;

/**
 * List cell showing one log line, coloured by its level.
 */
public class LogDataCell extends ListCell<LogData> {

	@Override
	protected void updateItem(LogData item, boolean empty) {
		super.updateItem(item, empty);
		// Cells are reused, so an empty cell must clear both its text and its style, or it would
		// keep the colour of an earlier line.
		if (empty || item == null) {
			setText(null);
			setStyle(null);
			return;
		}
		setText(item.getLine());
		String level = item.getLevel();
		if ("ERROR".equals(level) || "FATAL".equals(level)) {
			setStyle("-fx-text-fill: red;");
		} else if ("WARN".equals(level)) {
			setStyle("-fx-text-fill: darkorange;");
		} else {
			setStyle(null);
		}
	}
}
