/*
 * Loads an array into a combo box and shows each entry through a label function.
 */
package ch.section11.tr.presentation;

import java.util.function.Function;

import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Fills combo boxes with enum constants shown by a label function.
 */
public final class EnumComboBoxes {

	private EnumComboBoxes() {
	}

	/**
	 * Adds the values to the combo box, clears its value and shows every entry (in the list and in
	 * the button) with the label.
	 */
	public static <T> void fill(ComboBox<T> comboBox, T[] values, Function<T, String> label) {
		// Appends to any existing items; it does not clear them first.
		comboBox.getItems().addAll(values);
		comboBox.setValue(null);
		Callback<ListView<T>, ListCell<T>> factory = listView -> new ListCell<T>() {
			@Override
			protected void updateItem(T item, boolean empty) {
				super.updateItem(item, empty);
				// Empty or null cells get no text, so a reused cell does not keep an old label.
				setText(empty || item == null ? null : label.apply(item));
			}
		};
		comboBox.setCellFactory(factory);
		// The button cell comes from the same factory so the chosen value shows with its label;
		// the list view argument is unused, so null is passed.
		comboBox.setButtonCell(factory.call(null));
	}
}
