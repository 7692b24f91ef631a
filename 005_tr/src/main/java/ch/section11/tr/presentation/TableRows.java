package ch.section11.tr.presentation;

import java.util.List;
import java.util.Objects;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.control.TableView;

/**
 * Table selection by object identity. After a reload a list may hold instances that are equal to,
 * but not the same object as, the ones a caller keeps; these helpers look rows up by reference
 * first.
 *
 * <p>{@link #select} moves selection, focus and scroll position onto the same instance that is
 * rendered. The helpers are {@code null}-safe: when the item is not found they leave the selection
 * model untouched.
 */
public final class TableRows {

	private TableRows() {}

	/**
	 * @return the index of the element that is the same instance as {@code item} in {@code rows}, or
	 *         -1 when {@code rows} or {@code item} is {@code null} or no element is identical
	 */
	public static int indexOfIdentity(final List<?> rows, final Object item) {
		if (Objects.isNull(rows) || Objects.isNull(item)) {
			return -1;
		}
		for (int i = 0; i < rows.size(); i++) {
			// Reference comparison, not equals(): an equal copy from a reload is not found, and
			// when the same instance appears twice the first occurrence wins.
			if (rows.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Resolves {@code item} against {@code rows} by reference equality first. When that fails, each
	 * supplied {@code fallbacks} predicate is tried in order and a row is returned only when it
	 * matches exactly one candidate: ambiguity never picks a row.
	 *
	 * @param rows the list the entity will be selected in
	 * @param item the entity the caller wants to keep selected
	 * @param fallbacks matching predicates, most specific first
	 * @return the matching instance of {@code rows}, or {@code null} when nothing matched uniquely
	 */
	@SafeVarargs
	public static <T> T find(final List<T> rows, final Object item, final Predicate<? super T>... fallbacks) {
		if (Objects.isNull(rows)) {
			return null;
		}
		final int index = indexOfIdentity(rows, item);
		// A null item gives -1 from indexOfIdentity and so falls through to the fallbacks.
		if (index >= 0) {
			return rows.get(index);
		}
		if (Objects.isNull(fallbacks)) {
			return null;
		}
		for (final Predicate<? super T> fallback : fallbacks) {
			if (Objects.isNull(fallback)) {
				continue;
			}
			T singleMatch = null;
			int matches = 0;
			for (final T candidate : rows) {
				if (Objects.nonNull(candidate) && fallback.test(candidate)) {
					singleMatch = candidate;
					matches++;
				}
			}
			// Zero or several matches move on to the next predicate. For example, when the first
			// predicate matches two rows and the second matches one, the second's row is returned.
			if (matches == 1) {
				return singleMatch;
			}
		}
		return null;
	}

	/**
	 * Selects {@code item} in {@code table} by identity.
	 *
	 * @return whether the item was found in the current items list
	 */
	public static <T> boolean select(final TableView<T> table, final T item) {
		if (Objects.isNull(table)) {
			return false;
		}
		final int index = indexOfIdentity(table.getItems(), item);
		if (index < 0) {
			return false;
		}
		// Selection is only changed when it differs from index; focus and scroll are applied
		// either way.
		if (table.getSelectionModel().getSelectedIndex() != index) {
			table.getSelectionModel().select(index);
		}
		table.getFocusModel().focus(index);
		table.scrollTo(index);
		return true;
	}

	/**
	 * Selects the row at {@code index}; returns {@code false} for an index outside the items list.
	 */
	public static <T> boolean selectAt(final TableView<T> table, final int index) {
		if (Objects.isNull(table) || index < 0 || index >= table.getItems().size()) {
			return false;
		}
		// This goes back through the identity lookup, so if the same instance also sits at a lower
		// index, that lower index is selected.
		return select(table, table.getItems().get(index));
	}

	/**
	 * Opens a dropdown list programmatically and selects a row, but only when {@code owner} is
	 * visible and attached to a showing window. The scene root is styled and laid out first.
	 *
	 * @param owner the node whose scene/window state gates the call
	 * @param open opens the dropdown list
	 * @param select selects the row at the given index; its return value is this method's result
	 * @param index the row to select
	 * @return {@code false} when the preconditions do not hold, otherwise the result of {@code select}
	 */
	public static boolean openList(final Node owner, final Runnable open, final IntPredicate select, final int index) {
		// Only the lower bound of index is checked here; the upper bound is left to select.
		if (index < 0 || Objects.isNull(owner) || Objects.isNull(open) || Objects.isNull(select)
			|| !owner.isVisible() || Objects.isNull(owner.getScene()) || Objects.isNull(owner.getScene().getWindow())
			|| !owner.getScene().getWindow().isShowing()) {
			return false;
		}
		// Apply pending CSS and layout so the control's geometry exists before opening and selecting.
		owner.getScene().getRoot().applyCss();
		owner.getScene().getRoot().layout();
		open.run();
		return select.test(index);
	}
}
