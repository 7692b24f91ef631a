/*
 * Shows an organisation user ID, the organisational holder of a crypto user, as a node labelled
 * "Organisation: " plus the legal name. Its menu appends controlling person nodes beneath it or
 * removes the node from its parent. getControlPersonsTreeItemList gives the controlling person
 * children in order. Removing this node makes the parent CryptoUserTreeItem unbind its label.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.OrganisationUserID;

import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class OrganisationUserIdTreeItem extends AbstractTreeItem<OrganisationUserID> {

    private OrganisationUserID organisationUserID;

    @Override
    public OrganisationUserID getInternalValue() {
        return this.organisationUserID;
    }

    public OrganisationUserIdTreeItem(final Node icon,
                                      final DashboardPresenter parentController,
                                      final OrganisationUserID organisationUserID) {
        // For legal name "X" the label reads "Organisation: X", updating as the name changes.
        this.valueProperty().bind(Bindings.concat("Organisation: ", organisationUserID.legalNameProperty()));
        this.parentController = parentController;
        this.setGraphic(icon);
        this.organisationUserID = organisationUserID;
        this.buildContextMenu();
    }

    /**
     * Filters the children down to controlling person nodes, keeping their order; an organisation
     * with none gives an empty list.
     */
    public List<ControlPersonTreeItem> getControlPersonsTreeItemList() {
        return this.getAllChildren().stream()
                .filter(c -> c instanceof ControlPersonTreeItem)
                .map(c -> (ControlPersonTreeItem) c)
                .collect(Collectors.toList());
    }


    @Override
    protected void buildContextMenu() {
        final MenuItem addControllingPerson = new MenuItem("Add Controlling Person");
        final MenuItem removeItem = new MenuItem("Remove Account Holder");
        // Detaches the tree node only; the OrganisationUserID object itself is not touched here.
        removeItem.setOnAction((final ActionEvent event) -> this.getParent().getChildren().remove(this));
        addControllingPerson.setOnAction((final ActionEvent event) -> {
            // Appended at the end, so controlling persons appear in the order they were added; any
            // number may be added.
            this.getChildren().add(TreeItemFactory.buildControlPersonTreeItem(parentController.getClass(), parentController));
            this.setExpanded(true);
        });
        this.contextMenu = new ContextMenu(addControllingPerson, new SeparatorMenuItem(), removeItem);

    }

    /**
     * Empty, so adding controlling persons is never disabled.
     */
    @Override
    protected void rebuildContextMenuIfRequired() {
    }


}
