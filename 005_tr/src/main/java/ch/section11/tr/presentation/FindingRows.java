package ch.section11.tr.presentation;

import ch.section11.tr.finding.FindingKind;

import java.util.List;

/**
 * A page that lists report findings as table rows - the coupling needed to show, select, and jump to findings.
 */
public interface FindingRows<T> {

	/** The current rows of the findings table. */
	List<T> getFindingRows();

	/**
	 * Jump to a row's field: return true if the row was selected, false otherwise.
	 */
	boolean selectFindingRow(T row);

	/**
	 * Jump to an entry of the page's own message list. Return false when the page does not keep such a list.
	 * Returns false by default.
	 */
	default boolean showFindingEntry(FindingKind kind, int index) {
		// Without an override every jump reports false; kind and index are ignored.
		return false;
	}
}
