/*
 * Flattens a tree of AbstractTreeItem nodes into a list by depth-first post-order traversal, so
 * each node's descendants come before it and the root comes last. A null root gives an empty list.
 * Null children and children of other types are skipped, and so are their subtrees.
 */
package ch.section11.tr.carf.treeitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TreeItemUtils {
    public static List<AbstractTreeItem> collectAllTreeItems(final AbstractTreeItem rootTreeItem) {
        final List<AbstractTreeItem> retVal = new ArrayList<>();
        if (rootTreeItem != null) {
            if (!rootTreeItem.getAllChildren().isEmpty()) {
                rootTreeItem.getAllChildren().stream().filter(Objects::nonNull)
                        .filter(item -> item instanceof AbstractTreeItem)
                        .forEach(item -> retVal.addAll(TreeItemUtils.collectAllTreeItems((AbstractTreeItem) item)));

            }
            retVal.add(rootTreeItem);
        }

        return retVal;
    }
}
