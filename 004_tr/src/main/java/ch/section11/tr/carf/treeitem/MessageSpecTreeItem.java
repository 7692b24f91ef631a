/*
 * Tree node for the message specification; its label follows the spec's sendingCompanyIN, and it
 * has no context menu.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.MessageSpec;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;

public class MessageSpecTreeItem extends AbstractTreeItem<MessageSpec>{

    private DashboardPresenter parentController;
    private MessageSpec msgSpec;

    @Override
    public MessageSpec getInternalValue() {
        return this.msgSpec;
    }

    public MessageSpecTreeItem(Node icon, DashboardPresenter parentController, MessageSpec msgSpec) {
        // Bound, so editing sendingCompanyIN in the spec updates the label live.
        valueProperty().bind(Bindings.concat("Message Spec: ", msgSpec.sendingCompanyINProperty()));
        this.parentController = parentController;
        setGraphic(icon);
        this.msgSpec = msgSpec;

        buildContextMenu();
    }

    /**
     * With contextMenu left null, getMenu returns null for this item.
     */
    @Override
    protected void buildContextMenu() {
        // No context menu for the message specification
        contextMenu = null;
    }

    @Override
    protected void rebuildContextMenuIfRequired() {
    }

}
