/*
 * Shows an individual RCASP ID as a tree node labelled with the person's first and last name, such
 * as "A B", updating as either name changes. Its only menu entry detaches the node from its
 * parent.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.IndividualRcaspId;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class IndividualRCASPIDTreeItem extends AbstractTreeItem<IndividualRcaspId> {

    private IndividualRcaspId individual;


    public IndividualRCASPIDTreeItem(final Node icon,
                                     final DashboardPresenter parentController,
                                     final IndividualRcaspId individual) {
        // Binds to the argument, not the field, since the field is assigned only later.
        this.valueProperty().bind(Bindings.concat(individual.firstNameProperty(), " ", individual.lastNameProperty()));
        this.parentController = parentController;
        this.setGraphic(icon);
        this.individual = individual;
        this.buildContextMenu();
    }

    @Override
    protected void buildContextMenu() {
        final MenuItem removeItem = new MenuItem("Remove Individual RCASP ID");
        // Detaches the tree node only; the IndividualRcaspId object itself is not touched here.
        removeItem.setOnAction((final ActionEvent event) -> this.getParent().getChildren().remove(this));
        this.contextMenu = new ContextMenu(removeItem);
    }

    /**
     * Empty because the single remove entry never needs disabling.
     */
    @Override
    protected void rebuildContextMenuIfRequired() {
    }

    @Override
    public IndividualRcaspId getInternalValue() {
        return this.individual;
    }
}
