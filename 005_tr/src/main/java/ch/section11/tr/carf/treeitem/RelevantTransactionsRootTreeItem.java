/*
 * A tree node labelled "Relevant Transactions" whose context menu adds a new, empty transaction in
 * two places: the owning crypto user's model list and a child tree item. Whether this works
 * depends on the report item passed in. Only a CryptoUser has the transaction list, so for any
 * other item the menu entry is disabled when the menu is rebuilt and does nothing when triggered.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.ReportItem;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class RelevantTransactionsRootTreeItem extends AbstractTreeItem<ReportItem> {

    private ReportItem reportItem;

    public RelevantTransactionsRootTreeItem(final Node icon, final DashboardPresenter parentController, final ReportItem reportItem) {
        valueProperty().bind(Bindings.concat("Relevant Transactions"));
        this.parentController = parentController;
        setGraphic(icon);

        this.reportItem = reportItem;
        buildContextMenu();
    }

    @Override
    protected void buildContextMenu() {
        final MenuItem addGroup = new MenuItem("Add Crypto Asset Transactions");
        addGroup.setOnAction(event -> {

            final CryptoUser cryptoUser = getCryptoUser();

            // A null user means the node wraps a report item that is not a CryptoUser, so the
            // click leaves both the model and the tree unchanged.
            if (Objects.nonNull(cryptoUser)) {
                final RelevantTransaction relevantTransaction = new RelevantTransaction();
                cryptoUser.getRelevantTransactionsList().add(relevantTransaction);

                // The model list is updated before the child is created, and the child wraps the
                // same transaction object; the child gets no icon.
                getChildren().add(new RelevantTransactionTreeItem(null, parentController,
                        relevantTransaction, cryptoUser));
                this.setExpanded(true);
            }
        });

        contextMenu = new ContextMenu(addGroup);
    }

    @Override
    protected void rebuildContextMenuIfRequired() {
        // adding transactions is only possible when the item belongs to a crypto user
        if (Objects.nonNull(contextMenu) && !contextMenu.getItems().isEmpty()) {
            contextMenu.getItems().get(0).setDisable(Objects.isNull(getCryptoUser()));
        }
    }

    private CryptoUser getCryptoUser() {
        // This returns null instead of throwing for any other item type, including a null
        // reportItem, because instanceof is false for null.
        return reportItem instanceof CryptoUser ? (CryptoUser) reportItem : null;
    }

    @Override
    public ReportItem getInternalValue() {
        return reportItem;
    }
}
