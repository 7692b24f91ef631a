/*
 * Renders each tree row from its TreeItem, taking the graphic, the context menu and red text for
 * failed items from AbstractTreeItem when the item is one.
 */
package ch.section11.tr.carf.treeitem;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;

/**
 * Cell of the CARF dashboard tree: shows the item's text and icon, offers the item's context
 * menu and marks items that failed validation.
 */
public class TreeCellImpl extends TreeCell<String> {

    @Override
    protected void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are reused for other rows, so an empty cell must drop everything a previous item
        // set on it.
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
            setContextMenu(null);
            setStyle(null);
            return;
        }
        setText(item);
        TreeItem<String> treeItem = getTreeItem();
        setGraphic(treeItem == null ? null : treeItem.getGraphic());
        if (treeItem instanceof AbstractTreeItem) {
            AbstractTreeItem<?> abstractTreeItem = (AbstractTreeItem<?>) treeItem;
            setContextMenu(abstractTreeItem.getMenu());
            setStyle(abstractTreeItem.isIsValid() ? null : "-fx-text-fill: red;");
        } else {
            // Other item types get no menu and the default style, which clears anything left over
            // in a reused cell.
            setContextMenu(null);
            setStyle(null);
        }
    }
}
