package ch.section11.tr.presentation;

import java.util.List;
import java.util.Objects;

import javafx.scene.control.ComboBox;
import javafx.scene.control.SingleSelectionModel;

/**
 * Keeps the selection model and the displayed value of a {@link ComboBox} in one consistent state
 * when its items are replaced or its selection is cleared.
 */
public final class ComboItems {

	private ComboItems() {
	}

	/**
	 * Replaces the combo's items only when they differ, and restores a consistent selection.
	 * Without a change the selection is left untouched unless it is inconsistent.
	 *
	 * @return whether the items were replaced
	 */
	public static <T> boolean replaceItems(ComboBox<T> comboBox, List<? extends T> items) {
		if (Objects.isNull(comboBox) || Objects.isNull(items))
			return false;
		// Read before setAll, because replacing the items can reset the selection and with it the
		// value.
		T selected = comboBox.getValue();
		// List equality compares element-wise and in order, so the same items in a new order count
		// as a change.
		if (comboBox.getItems().equals(items)) {
			if (!isConsistent(comboBox))
				reselect(comboBox, selected);
			return false;
		}
		comboBox.getItems().setAll(items);
		reselect(comboBox, selected);
		return true;
	}

	/** Clears the selection and the value. */
	public static <T> void clear(ComboBox<T> comboBox) {
		if (Objects.isNull(comboBox))
			return;
		comboBox.getSelectionModel().clearSelection();
		// The value can remain set after clearSelection, for example when it is not among the
		// items.
		if (Objects.nonNull(comboBox.getValue()))
			comboBox.setValue(null);
	}

	public static <T> boolean isConsistent(ComboBox<T> comboBox) {
		SingleSelectionModel<T> model = comboBox.getSelectionModel();
		T value = comboBox.getValue();
		// Checks identity first, so a value without a usable equals still counts as consistent
		// when it is the very same object.
		if (value != model.getSelectedItem() && !Objects.equals(value, model.getSelectedItem()))
			return false;
		if (Objects.isNull(value))
			return model.getSelectedIndex() < 0;
		int index = ListReplace.indexOf(comboBox.getItems(), value);
		return index < 0 ? model.getSelectedIndex() < 0 : model.getSelectedIndex() == index;
	}

	private static <T> void reselect(ComboBox<T> comboBox, T value) {
		SingleSelectionModel<T> model = comboBox.getSelectionModel();
		int index = ListReplace.indexOf(comboBox.getItems(), value);
		// Clearing first makes select(index) point the model at the item's position in the new
		// list.
		model.clearSelection();
		if (index >= 0)
			model.select(index);
		else if (Objects.nonNull(comboBox.getValue()))
			comboBox.setValue(null);
	}

}
