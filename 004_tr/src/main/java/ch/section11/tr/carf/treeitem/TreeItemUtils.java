/*
 * Helpers that walk a tree of AbstractTreeItem nodes.
 */
package ch.section11.tr.carf.treeitem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TreeItemUtils {


    /**
     * Iterate over the root tree item and collect all items to be evaluated in a list.
     */
    public static List<AbstractTreeItem> collectAllTreeItems(AbstractTreeItem rootTreeItem) {
        // Post-order: descendants come before their parent, and the root comes last; a null root
        // gives an empty list.
        List<AbstractTreeItem> retVal = new ArrayList<>();
        if (rootTreeItem != null) {
            // go down the tree first
            if (!rootTreeItem.getChildren().isEmpty()) {
                // Walks getChildren(), the filtered view, so children hidden by the current
                // predicate are left out. So are children that are not AbstractTreeItems, along
                // with everything under them.
                rootTreeItem.getChildren()
                        .stream()
                        .filter(Objects::nonNull)
                        .filter(item -> item instanceof AbstractTreeItem)
                        .forEach(item -> retVal.addAll(collectAllTreeItems((AbstractTreeItem)item)));
            }
            retVal.add(rootTreeItem);
        }
        return retVal;
    }

    public static CarfRootTreeItem filter(CarfRootTreeItem payload, List<String> filterEntries, boolean excludeData) {
        List<CarfBodyTreeItem> crsBodyList = payload.getCarfBodyList();

        for(CarfBodyTreeItem item: crsBodyList) {
        }
        return payload;
    }
}
