/*
 * Shows an RCASP node labelled "RCASP ID: " plus the nexus value, under which either an individual
 * or an organisation RCASP ID can be added. Both add entries live in fields so
 * rebuildContextMenuIfRequired can disable them once the node has any child, allowing one ID at a
 * time through the menu. Two lookups return the first child of each kind, or empty.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.RCASP;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class RCASPTreeItem extends AbstractTreeItem<RCASP> {

    private RCASP rcasp;

    private MenuItem addIndiRASCPID;
    private MenuItem addOrgaRASCPID;

    public RCASPTreeItem(final Node icon,
                         final DashboardPresenter parentController,
                         final RCASP rcasp) {
        // The label tracks the nexus property, so editing it updates the tree.
        this.valueProperty().bind(Bindings.concat("RCASP ID: ", rcasp.nexusProperty()));
        this.parentController = parentController;
        this.setGraphic(icon);
        this.rcasp = rcasp;
        this.buildContextMenu();
    }

    @Override
    protected void buildContextMenu() {
        this.addIndiRASCPID = new MenuItem("Add Individual RCASP ID");
        this.addOrgaRASCPID = new MenuItem("Add Organisation RCASP ID");
        this.addIndiRASCPID.setOnAction((final ActionEvent event) -> {
            // Each action appends a new child and expands the node so the child shows.
            this.getChildren().add(TreeItemFactory.buildIndividualRCASPIDTreeItem(parentController.getClass(), parentController));
            this.setExpanded(true);
        });
        this.addOrgaRASCPID.setOnAction((final ActionEvent event) -> {
            this.getChildren().add(TreeItemFactory.buildOrganisationRCASPIDTreeItem(parentController.getClass(), parentController));
            this.setExpanded(true);
        });
        this.contextMenu = new ContextMenu(this.addIndiRASCPID, this.addOrgaRASCPID);
    }

    @Override
    protected void rebuildContextMenuIfRequired() {
        // Any child at all disables both entries, not only ID children; with no children both are
        // enabled again.
        final boolean alreadySet = !this.getAllChildren().isEmpty();
        this.addIndiRASCPID.setDisable(alreadySet);
        this.addOrgaRASCPID.setDisable(alreadySet);
    }

    @Override
    public RCASP getInternalValue() {
        return this.rcasp;
    }

    /**
     * Returns the first organisation RCASP ID child, or empty when the individual kind or no child
     * is present.
     */
    public Optional<OrganisationRCASPIDTreeItem> getOrganisationRCASPIDTreeItem() {
        return this.getAllChildren()
                .stream()
                .filter(c -> c instanceof OrganisationRCASPIDTreeItem)
                .map(c -> (OrganisationRCASPIDTreeItem)c)
                .findFirst();
    }


    public Optional<IndividualRCASPIDTreeItem> getIndividualRCASPIDTreeItem() {
        return this.getAllChildren()
                .stream()
                .filter(c -> c instanceof IndividualRCASPIDTreeItem)
                .map(c -> (IndividualRCASPIDTreeItem)c)
                .findFirst();
    }
}
