/*
 * Shows an organisation RCASP ID as a node labelled "Organisation: " plus the legal name, updating
 * as the name changes. Its only menu entry detaches the node from its parent.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.OrganisationRcsapId;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class OrganisationRCASPIDTreeItem extends AbstractTreeItem<OrganisationRcsapId> {

    private OrganisationRcsapId organisationRcsapId;

    public OrganisationRCASPIDTreeItem(final Node icon,
                                       final DashboardPresenter parentController,
                                       final OrganisationRcsapId organisationRcsapId) {
        // Assigned before the binding because the binding below reads the field; in the reverse
        // order the field would still be null.
        this.organisationRcsapId = organisationRcsapId;
        this.valueProperty().bind(Bindings.concat("Organisation: ", this.organisationRcsapId.legalNameProperty()));
        this.parentController = parentController;
        this.setGraphic(icon);
        this.buildContextMenu();
    }

    @Override
    protected void buildContextMenu() {
        final MenuItem removeItem = new MenuItem("Remove Organisation RCASP ID");
        // Detaches the tree node only; the OrganisationRcsapId object itself is not touched here.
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
    public OrganisationRcsapId getInternalValue() {
        return this.organisationRcsapId;
    }
}
