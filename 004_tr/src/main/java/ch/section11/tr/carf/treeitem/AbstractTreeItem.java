/*
 * Base for the report tree's nodes. Each node keeps its real children in sourceList and exposes
 * only a filtered view of them through getChildren(). A predicate set on a node is pushed down to
 * descendant AbstractTreeItems while its filter runs, so setting it on the root filters the whole
 * tree. Each change to a node's visible children asks the parent controller, when one is set, to
 * recalculate all labels.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.functions.TreeItemPredicate;
import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.ReportItem;

import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeItem;

public abstract class AbstractTreeItem<T extends ReportItem> extends TreeItem<String> {


    /**
     * Holds every child; add and remove children here, since getChildren() is only a copy kept in
     * step with the backing list.
     */
    protected final ObservableList<TreeItem<String>> sourceList = FXCollections.observableArrayList();
    protected FilteredList<TreeItem<String>> filteredList = new FilteredList<>(sourceList);
    protected final ObjectProperty<TreeItemPredicate> predicate = new SimpleObjectProperty<>();
    protected DashboardPresenter parentController;
    protected ContextMenu contextMenu;
    /**
     * Starts true and changes only through setIsValid.
     */
    private BooleanProperty isValid = new SimpleBooleanProperty(true);

    public AbstractTreeItem() {
        // Pass the predicate down to child items; items that have children always stay visible
        filteredList.predicateProperty().bind(Bindings.createObjectBinding(() -> {
            // The binding rebuilds this predicate whenever the predicate property changes, which
            // makes filteredList re-test every child.
            Predicate<TreeItem<String>> p = child -> {
                if (child instanceof AbstractTreeItem) {
                    AbstractTreeItem filterableChild = (AbstractTreeItem) child;

                    // Runs before the size check below, so the child's own filter has already been
                    // applied and its getChildren() counts only its visible children.
                    filterableChild.setPredicate(predicate.get());
                }
                if (predicate.get() == null) {
                    return true;
                }
                // A child that still shows children of its own stays visible, so matches deeper
                // down are never cut off.
                if (child.getChildren().size() > 0) {
                    return true;
                }
                if (child instanceof AbstractTreeItem) {
                    return predicate.get().test(this, ((AbstractTreeItem) child).getInternalValue());
                }
                // A child that is not an AbstractTreeItem is tested with this item's own value
                // instead of a value of its own.
                return predicate.get().test(this, getInternalValue());
            };
            return p;
        }, predicate));
        // Children become a copy of getBackingList(), which is filteredList unless a subclass
        // overrides it.
        Bindings.bindContent(this.getChildren(), getBackingList());

        getChildren().addListener((ListChangeListener<TreeItem<String>>) c -> {
            // Items without a controller skip the label recalculation.
            if(parentController != null) {
                parentController.calculateAllLabels();
            }
        });
    }

    /**
     * Is called only once after instantiation of the tree item. Builds the ContextMenu object.
     */
    protected abstract void buildContextMenu();

    /**
     * Rebuilds the ContextMenu on demand, i.e. if the user right-clicks on the TreeItem. This is required to
     * enable/disable certain MenuItems or update certain MenuItem labels.
     */
    protected abstract void rebuildContextMenuIfRequired();

    public abstract T getInternalValue();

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
     * May return null when buildContextMenu leaves contextMenu unset.
     */
    public ContextMenu getMenu() {
        rebuildContextMenuIfRequired();
        return this.contextMenu;
    }

    protected ObservableList<TreeItem<String>> getBackingList() {
        return this.filteredList;
    }

    public ObservableList<TreeItem<String>> getInternalChildren() {
        return sourceList;
    }

    public final ObjectProperty<TreeItemPredicate> predicateProperty() {
        return predicate;
    }

    public final TreeItemPredicate<T> getPredicate() {
        return predicate.get();
    }

    public final void setPredicate(TreeItemPredicate<T> predicate) {
        this.predicate.set(predicate);
    }
}
