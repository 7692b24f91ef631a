/*
 * Shows an individual user ID, the individual holder of a crypto user, as a node labelled "first
 * last" that updates as either name changes. Its one menu entry removes the node from its parent,
 * which makes the parent CryptoUserTreeItem unbind its label.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.IndividualUserID;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class IndividualUserIDTreeItem extends AbstractTreeItem<IndividualUserID> {

    private IndividualUserID individual;

    @Override
    public IndividualUserID getInternalValue() {
        return individual;
    }

    public IndividualUserIDTreeItem(final Node icon,
                                    final DashboardPresenter parentController,
                                    final IndividualUserID individual) {
        // For first name "A" and last name "B" the label reads "A B".
        this.valueProperty().bind(Bindings.concat(individual.firstNameProperty(), " ", individual.lastNameProperty()));
        this.parentController = parentController;
        this.setGraphic(icon);
        this.individual = individual;
        this.buildContextMenu();
    }

    @Override
    protected void buildContextMenu() {
        final MenuItem removeItem = new MenuItem("Remove Individual User ID");
        // Detaches the tree node only; the IndividualUserID object itself is not touched here.
        removeItem.setOnAction((final ActionEvent event) -> this.getParent().getChildren().remove(this));
        this.contextMenu = new ContextMenu(removeItem);
    }

    @Override
    protected void rebuildContextMenuIfRequired() {
    }
}
