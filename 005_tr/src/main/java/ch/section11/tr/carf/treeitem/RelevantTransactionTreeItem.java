/*
 * Shows one relevant transaction of a crypto user as a node labelled "Crypto Asset: " plus the
 * asset. Its remove entry deletes the transaction from the user's list and detaches the node,
 * keeping model and tree in step. Both steps are null-guarded, so an item built without a user or
 * already detached is still removed as far as it can be.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.RelevantTransaction;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class RelevantTransactionTreeItem extends AbstractTreeItem<RelevantTransaction> {

    /**
     * Both fields are final because the remove action relies on the same transaction and user the
     * node was built with.
     */
    private final RelevantTransaction relevantTransaction;

    private final CryptoUser cryptoUser;

    public RelevantTransactionTreeItem(final Node icon,
                                       final DashboardPresenter parentController,
                                       final RelevantTransaction relevantTransaction,
                                       final CryptoUser cryptoUser) {
        this.parentController = parentController;
        this.setGraphic(icon);
        this.relevantTransaction = relevantTransaction;
        this.cryptoUser = cryptoUser;
        // For crypto asset "Y" the label reads "Crypto Asset: Y", updating as the asset changes.
        this.valueProperty().bind(Bindings.concat("Crypto Asset: ", relevantTransaction.cryptoAssetProperty()));
        this.buildContextMenu();
    }

    @Override
    public RelevantTransaction getInternalValue() {
        return relevantTransaction;
    }

    @Override
    protected void buildContextMenu() {
        final MenuItem removeItem = new MenuItem("Remove Crypto Asset Transactions");
        removeItem.setOnAction((final ActionEvent event) -> {
            // Skipped when the item was built without a user; only the tree node is removed then.
            if (Objects.nonNull(this.cryptoUser)) {
                this.cryptoUser.getRelevantTransactionsList().remove(this.relevantTransaction);
            }
            // Guards against a node that has no parent, where there is nothing to detach.
            if (Objects.nonNull(this.getParent())) {
                this.getParent().getChildren().remove(this);
            }
        });
        this.contextMenu = new ContextMenu(removeItem);
    }

    @Override
    protected void rebuildContextMenuIfRequired() {
    }

}
