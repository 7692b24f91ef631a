package ch.section11.tr.carf.treeitem;

import ch.section11.functions.TreeItemPredicate;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.ReportItem;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;

/**
 * <p><b>Abstract Class for TreeItems</b></p>
 * <p>Used for filtering in the {@link DashboardPresenter} TreeView.<p/>
 * Objects of this class are the bridge between the actual data part (subclasses of {@link ReportItem}) and the view part
 * (TreeView in the DashBoard)
 * 
 *
 */
public abstract class AbstractTreeItem<T extends ReportItem> extends TreeItem<String>{
    // filtering
    protected final ObjectProperty<TreeItemPredicate> predicate = new SimpleObjectProperty<>();

    /**
     * Null while no filter is active. While filtered it holds the complete child list, and
     * getChildren() holds only the visible subset.
     */
    private List<TreeItem<String>> fullChildren = null;
    /**
     * True only inside setChildrenGuarded, so the children listener ignores the list swaps made by
     * filtering.
     */
    private boolean filtering = false;

    protected DashboardPresenter parentController;
    protected ContextMenu contextMenu;
    private BooleanProperty isValid = new SimpleBooleanProperty(true);

    public AbstractTreeItem() {
        this.predicate.addListener((ChangeListener<TreeItemPredicate>) (obs, oldValue, newValue) -> {
          // 'this' is the listener target — exactly the tree node to filter
          applyFilter(newValue);
        });
        
        // Edits made while a filter is active are copied into fullChildren; otherwise clearing the
        // filter would drop added items or revive removed ones.
        getChildren().addListener((ListChangeListener<TreeItem<String>>) c -> {
            if (!this.filtering) mirrorIntoFullChildren(c);
            // notify on child changes that were not caused by filtering
            if (!this.filtering && parentController != null) parentController.childrenChanged(this);
          });

    }

    /** Mirrors structural child changes into fullChildren so that
     *  programmatic filtered-out children are not wrongly re-added when the
     *  permanent filter is cleared or re-applied.
     */
    private void mirrorIntoFullChildren(ListChangeListener.Change<? extends TreeItem<String>> c) {
        // With no filter active, getChildren() already is the full list.
        if (this.fullChildren == null) return;
        while (c.next()) {
            // Reordering of the visible list is not carried over to fullChildren.
            if (c.wasPermutated()) continue;
            if (c.wasRemoved()) {
                for (TreeItem<String> removed : c.getRemoved()) {
                    removeByIdentity(this.fullChildren, removed);
                }
            }
            if (c.wasAdded()) {
                List<? extends TreeItem<String>> added = c.getAddedSubList();
                // Inserts after the visible predecessor's position in fullChildren. Example: full
                // [A,B,C,D], visible [A,C], X added at 1 finds A at 0 and goes to 1, giving
                // [A,X,B,C,D].
                int from = c.getFrom();
                // Maintain relative order for the contiguous insert position
                int index = 0;
                if (from > 0) {
                    TreeItem<String> predecessor = getChildren().get(from - 1);
                    // If the predecessor is not found, -1 + 1 puts the items at the front.
                    index = indexByIdentity(this.fullChildren, predecessor) + 1;
                }
                for (TreeItem<String> item : added) {
                    // Identity, not equals(), decides; an item already present is not added twice.
                    if (indexByIdentity(this.fullChildren, item) < 0) {
                        this.fullChildren.add(Math.min(index++, this.fullChildren.size()), item);
                    }
                }
            }
        }
        // Rewinds the change so it can be walked again.
        c.reset();
    }

    private static int indexByIdentity(List<TreeItem<String>> list, TreeItem<String> item) {
        for (int i = 0; i < list.size(); i++) if (list.get(i) == item) return i;
        return -1;
    }

    private static void removeByIdentity(List<TreeItem<String>> list, TreeItem<String> item) {
        int i = indexByIdentity(list, item);
        if (i >= 0) list.remove(i);
    }

    protected abstract void buildContextMenu();

    protected abstract void rebuildContextMenuIfRequired();

    public abstract T getInternalValue();

	/**
	 * Applies the filter to this item and all sub-TreeItems; a null predicate restores the full list.
	 * @param pred the predicate to match the sub-TreeItems against
	 */
	private void applyFilter(TreeItemPredicate pred) {
        // A null predicate clears filtering on this node and, recursively, below it.
        if (pred == null) {
            restoreFull();
            return;
        }
        // Snapshot only on the first filter, so a later predicate works from the full list and can
        // bring back children hidden earlier.
        if (this.fullChildren == null) {
            this.fullChildren = new ArrayList<>(getChildren());
        }

        List<TreeItem<String>> keep = new ArrayList<>();
        for (TreeItem<String> child : this.fullChildren) {
            if (child instanceof AbstractTreeItem) {
                AbstractTreeItem<?> ac = (AbstractTreeItem<?>) child;
                // Decide FIRST against the unfiltered subtree, THEN recurse.
                boolean matches = matchesSubtree(ac, pred);
                ac.applyFilter(pred);
                // A child stays if it or any descendant matches, so ancestors of a match remain
                // visible.
                if (matches) keep.add(child);
            } else {
                // Children that are not AbstractTreeItems are always kept.
                keep.add(child);
            }
        }
        setChildrenGuarded(keep);
    }

	/**
	 * Restore whole list of items after filtering is turned off.
	 */
    private void restoreFull() {
        if (this.fullChildren == null) return;
        // Children are restored first, bottom-up.
        for (TreeItem<String> child : this.fullChildren) {
            if (child instanceof AbstractTreeItem) {
                ((AbstractTreeItem<?>) child).restoreFull();
            }
        }
        List<TreeItem<String>> full = this.fullChildren;
        // Cleared before setAll so getAllChildren reports the visible list from then on.
        this.fullChildren = null;
        setChildrenGuarded(full);
    }

	/**
	 * Set the children to the filtered list.
	 * The {@link ListChangeListener} on the children must not react to this change,
	 * therefore a flag {@link #filtering} is set while the filtering is applied.  
	 * @param newChildren the children to show
	 */
    private void setChildrenGuarded(List<TreeItem<String>> newChildren) {
        this.filtering = true;
        try {
            getChildren().setAll(newChildren);
        } finally {
            // Reset in finally so a failing setAll does not leave later edits unmirrored and
            // unreported.
            this.filtering = false;
        }
    }

    private static boolean matchesSubtree(AbstractTreeItem<?> node, TreeItemPredicate pred) {
        ReportItem value = node.getInternalValue();
        // A node with a null value never matches by itself, but its descendants are still tested.
        if (value != null && pred.test(node, value)) return true;
        // Uses the full list, so descendants hidden by an earlier filter still count.
        for (TreeItem<String> child : node.getAllChildren()) {
            if (child instanceof AbstractTreeItem
                    && matchesSubtree((AbstractTreeItem<?>) child, pred)) {
                return true;
            }
        }
        return false;
    }

    public List<TreeItem<String>> getAllChildren() {
        // Returns the internal list itself, not a copy.
        return this.fullChildren != null ? this.fullChildren : getChildren();
    }

    public final ObjectProperty<TreeItemPredicate>   predicateProperty() {
  		return this.predicate;
  	}

  	public final TreeItemPredicate<T> getPredicate() {
  		return this.predicate.get();
  	}

  	public final void setPredicate(TreeItemPredicate<T> predicate) {
  		this.predicate.set(predicate);
  	}

    public boolean isIsValid() {
      return isValid.get();
    }

    public BooleanProperty isValidProperty() {
      return isValid;
    }

    public void setIsValid(boolean isValid) {
      this.isValid.set(isValid);
    }
    
	/**
	 * Getter for context menu.
	 * @return ContextMenu
	 */
	public ContextMenu getMenu() {
	  // Rebuilt before returning so the menu reflects the current children.
	  rebuildContextMenuIfRequired();
	  return contextMenu;
	}

  
}
