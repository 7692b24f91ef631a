/*
 * Shows the root node that collects crypto user nodes for one ReportItem under a fixed "Crypto
 * Users" label. Its context menu inserts a bare crypto user, or one already holding an individual
 * or organisation plus a relevant transactions root. New users go to index 0 and the root expands
 * so they are visible. getCryptoUsersTreeItem returns the crypto user children in list order.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.ReportItem;

import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class CryptoUsersRootTreeItem extends AbstractTreeItem<ReportItem> {

    private ReportItem reportItem;

    public CryptoUsersRootTreeItem(final Node icon,
                                         final DashboardPresenter parentController,
                                         final ReportItem reportItem
    ) {
        // A binding to a constant keeps the label fixed; because the value is bound, calling
        // setValue on it would throw.
        this.valueProperty().bind(Bindings.concat("Crypto Users"));
        this.parentController = parentController;
        this.setGraphic(icon);
        this.reportItem = reportItem;
        this.buildContextMenu();
    }

    @Override
    public ReportItem getInternalValue() {
        return reportItem;
    }

    @Override
    protected void buildContextMenu() {
        final MenuItem addCryptoUser = new MenuItem("Add new Crypto User");
        final MenuItem addCryptoUserIndi = new MenuItem("Add new Crypto User with Individual");
        final MenuItem addCryptoUserOrga = new MenuItem("Add new Crypto User with Organization");

        addCryptoUser.setOnAction((final ActionEvent event) -> {
            // Inserted at index 0, so the newest user appears at the top.
            this.getChildren().add(0, TreeItemFactory.buildCryptoUserTreeItem(parentController.getClass(), parentController));
            if (!this.isExpanded()) {
                this.setExpanded(true);
            }
        });

        addCryptoUserIndi.setOnAction((final ActionEvent event) -> {
            final CryptoUserTreeItem accountReportTreeItem = TreeItemFactory.buildCryptoUserTreeItem(parentController.getClass(), parentController);
            // The holder is added before the transactions root, which triggers the crypto user's
            // label binding and gives the same child order its own menu produces.
            accountReportTreeItem.getChildren().add(TreeItemFactory.buildIndividualUserIdTreeItem(parentController.getClass(), parentController));
            // getInternalValue returns the new node's CryptoUser, so the transactions root and the
            // user node share one model object.
            accountReportTreeItem.getChildren().add(TreeItemFactory.buildRelevantTransactionsRootTreeItem(parentController.getClass(), parentController, accountReportTreeItem.getInternalValue()));
            accountReportTreeItem.setExpanded(true);
            this.getChildren().add(0, accountReportTreeItem);
            if (!this.isExpanded()) {
                this.setExpanded(true);
            }
        });

        addCryptoUserOrga.setOnAction((final ActionEvent event) -> {
            final CryptoUserTreeItem accountReportTreeItem = TreeItemFactory.buildCryptoUserTreeItem(parentController.getClass(), parentController);
            accountReportTreeItem.getChildren().add(TreeItemFactory.buildOrganisationUserIdTreeItem(parentController.getClass(), parentController));
            accountReportTreeItem.getChildren().add(TreeItemFactory.buildRelevantTransactionsRootTreeItem(parentController.getClass(), parentController, accountReportTreeItem.getInternalValue()));
            accountReportTreeItem.setExpanded(true);
            this.getChildren().add(0, accountReportTreeItem);
            if (!this.isExpanded()) {
                this.setExpanded(true);
            }
        });

        this.contextMenu = new ContextMenu(addCryptoUser, new SeparatorMenuItem(), addCryptoUserIndi, addCryptoUserOrga);

    }

    /**
     * Left empty, so the menu entries here are always enabled.
     */
    @Override
    protected void rebuildContextMenuIfRequired() {
    }

    /**
     * Collects the crypto user children in list order; other kinds of children are skipped.
     */
    public List<CryptoUserTreeItem> getCryptoUsersTreeItem() {
        return this.getAllChildren()
                .stream()
                .filter(c -> c instanceof CryptoUserTreeItem)
                .map(c -> (CryptoUserTreeItem) c)
                .collect(Collectors.toList());
    }

}
