package ch.section11.tr.presentation;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.IndexedCell;

/**
 * Shared pieces of the row context menus. A menu item acts on the item of the row it was opened
 * for, resolved when the action fires.
 */
public final class ContextMenuRows {

	private ContextMenuRows() {
	}

	/** The action acts on the current item of the given row, if the row is not empty. */
	public static <T> EventHandler<ActionEvent> forRow(IndexedCell<T> cell, Consumer<? super T> action) {
		// The item is read when the action fires, not when the handler is built, because cells are
		// reused for other rows.
		return event -> runForItem(cell.isEmpty() ? null : cell.getItem(), action);
	}

	/**
	 * Runs the action on the item unless item or action is {@code null}.
	 *
	 * @return whether the action was run
	 */
	public static <T> boolean runForItem(T item, Consumer<? super T> action) {
		if (Objects.isNull(item) || Objects.isNull(action))
			return false;
		action.accept(item);
		return true;
	}

	/**
	 * Binds the row's context menu so that empty rows show no menu.
	 */
	public static void attach(IndexedCell<?> cell, ContextMenu menu) {
		// Bound, so a later direct setContextMenu on this cell throws.
		cell.contextMenuProperty().bind(Bindings.when(cell.emptyProperty()).then((ContextMenu) null).otherwise(menu));
	}

	/**
	 * Removes the item at the index {@link ListReplace#indexOf} finds for it.
	 *
	 * @return whether the item was found
	 */
	public static <T> boolean removeItem(List<T> list, T item) {
		int index = ListReplace.indexOf(list, item);
		if (index < 0)
			return false;
		// index is an int, so remove(int) is called even for Integer items, never remove(Object).
		list.remove(index);
		return true;
	}
}
