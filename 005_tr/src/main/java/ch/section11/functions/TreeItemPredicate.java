/*
 * Tree filter test that checks the value behind a tree item; create adapts a plain value predicate
 * and ignores the item itself.
 */
package ch.section11.functions;

import java.util.function.Predicate;

import javafx.scene.control.TreeItem;

/**
 * Filter predicate for tree items: tests the value behind a tree item.
 */
@FunctionalInterface
public interface TreeItemPredicate<T> {

	boolean test(TreeItem<?> treeItem, T value);

	static <T> TreeItemPredicate<T> create(Predicate<T> predicate) {
		return (treeItem, value) -> predicate.test(value);
	}
}
