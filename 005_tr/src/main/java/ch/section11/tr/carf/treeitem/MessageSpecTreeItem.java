/*
 * Shows a message spec as a node labelled "Message Spec: " followed by the sending company IN. It
 * sets no context menu, so this node offers no actions.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.MessageSpec;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;

public class MessageSpecTreeItem extends AbstractTreeItem<MessageSpec> {

    private MessageSpec msgSpec;

    @Override
    public MessageSpec getInternalValue() {
        return this.msgSpec;
    }

    public MessageSpecTreeItem(final Node icon,
                                  final DashboardPresenter parentController,
                                  final MessageSpec msgSpec) {
        // The label follows later edits to the sending company IN because it is a binding, not a
        // copy.
        this.valueProperty().bind(Bindings.concat("Message Spec: ", msgSpec.sendingCompanyINProperty()));
        this.parentController = parentController;
        this.setGraphic(icon);
        this.msgSpec = msgSpec;
        this.buildContextMenu();
    }

    @Override
    protected void buildContextMenu() {
        // Leaves the node with no context menu.
        this.contextMenu = null;
    }

    @Override
    protected void rebuildContextMenuIfRequired() {
    }
}
