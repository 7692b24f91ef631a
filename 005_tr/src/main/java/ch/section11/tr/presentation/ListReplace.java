package ch.section11.tr.presentation;

import java.util.List;
import java.util.Objects;

import javafx.scene.control.ComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replacing list entries by IDENTITY instead of by equals().
 *
 * The helpers look up the position of the same instance first, with the equals fallback
 * when the target instance is no longer in the list.
 */
public final class ListReplace {
	private static final Logger LOG = LoggerFactory.getLogger(ListReplace.class);

	private ListReplace() {
		//utility class
	}

	/**
	 * Exchanges the entry referred to by {@code oldItem}, found by identity first.
	 * If {@code oldItem} is not in the list, the changed {@code newItem} is APPENDED
	 * so the change does not get lost - logged at INFO.
	 *
	 * @return the position of the replaced or appended entry, or -1 (nothing
	 *         happened) for a null list/new item
	 */
	public static <T> int replaceOrAppend(List<T> list, T oldItem, T newItem) {
		if (Objects.isNull(list) || Objects.isNull(newItem)) {
			return -1;
		}
		// Identity first, so with two equal entries the instance actually edited is replaced.
		int index = indexOf(list, oldItem);
		if (index >= 0) {
			list.set(index, newItem);
			return index;
		}
		// A null oldItem means a new entry: appended without logging.
		if (Objects.nonNull(oldItem)) {
			LOG.info("Entry to update is no longer in the list, appending the changed entry.");
		}
		list.add(newItem);
		// An appended entry is always last.
		return list.size() - 1;
	}

	/**
	 * Selects by identity inside a combo's item list, so an equal entry before the target
	 * is not selected instead.
	 *
	 * @return true if the item was found and selected
	 */
	public static <T> boolean select(ComboBox<T> combo, T item) {
		if (Objects.isNull(combo)) {
			return false;
		}
		int index = indexOf(combo.getItems(), item);
		// When not found, the current selection stays unchanged.
		if (index < 0) {
			return false;
		}
		combo.getSelectionModel().select(index);
		return true;
	}

	/**
	 * Position of the SAME instance, with the indexOf fallback for an equal value.
	 *
	 * @return the position, or -1 for a null list/target or when not found
	 */
	public static <T> int indexOf(List<T> list, T item) {
		if (Objects.isNull(list) || Objects.isNull(item)) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			// == rather than equals, so an equal but distinct entry earlier in the list is passed
			// over.
			if (list.get(i) == item) {
				return i;
			}
		}
		// Fallback for a replaced instance: the first equal entry, or -1.
		return list.indexOf(item);
	}
}
