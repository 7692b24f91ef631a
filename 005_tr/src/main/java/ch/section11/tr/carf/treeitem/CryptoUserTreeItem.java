/*
 * Shows a crypto user as a tree node whose label follows the individual or organisation attached
 * beneath it. A listener on the children rebinds the label whenever a holder node is added and
 * unbinds it when a child is removed. The context menu adds one holder at the top and, the first
 * time, a relevant transactions root that shares this node's CryptoUser.
 * rebuildContextMenuIfRequired disables both add entries while a holder is present, so the menu
 * offers one holder at a time.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.IndividualUserID;
import ch.section11.tr.carf.model.OrganisationUserID;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TreeItem;

public class CryptoUserTreeItem extends AbstractTreeItem<CryptoUser> {

    /**
     * The model object passed on to the relevant transactions root, so transaction items created
     * there refer to this same user.
     */
    private CryptoUser cryptoUser;

    /**
     * Kept as fields, not locals, so rebuildContextMenuIfRequired can enable or disable these
     * entries after the menu is built.
     */
    private MenuItem addIndiCryptoUser;
    private MenuItem addOrgaCryptoUser;

    @Override
    public CryptoUser getInternalValue() {
        return cryptoUser;
    }

    public CryptoUserTreeItem(final Node icon,
                              final DashboardPresenter parentController,
                              final CryptoUser cryptoUser) {
        this.parentController = parentController;
        this.setGraphic(icon);
        this.cryptoUser = cryptoUser;
        // Plain label shown until a holder child is added and the listener binds the value.
        this.setValue("Crypto User");

        // The label follows the name of the attached individual or organisation
        this.getChildren().addListener((ListChangeListener.Change<? extends TreeItem<String>> change) -> {
            // A single change can hold several sub-changes, so each is visited in turn; a
            // replacement counts as an addition and takes the first branch, not the unbind branch.
            while (change.next()) {
                if (change.wasAdded()) {
                    for (TreeItem<String> added : change.getAddedSubList()) {
                        if (added instanceof IndividualUserIDTreeItem) {
                            IndividualUserID indi = ((IndividualUserIDTreeItem) added).getInternalValue();
                            // bind replaces any earlier binding, so the most recently added holder
                            // drives the label; first name "A" and last name "B" give "Crypto
                            // User: A B".
                            this.valueProperty().bind(Bindings.concat("Crypto User: ",
                                    indi.firstNameProperty(), " ", indi.lastNameProperty()));
                        } else if (added instanceof OrganisationUserIdTreeItem ) {
                            OrganisationUserID orga = ((OrganisationUserIdTreeItem) added).getInternalValue();
                            this.valueProperty().bind(Bindings.concat("Crypto User: ",
                                    orga.legalNameProperty()));
                        }
                    }
                } else if (change.wasRemoved()) {
                    // Unbinding only stops further updates; the label keeps the last text it was
                    // bound to.
                    this.valueProperty().unbind();
                }
            }
        });

        this.buildContextMenu();
    }

    /**
     * Returns the first organisation holder found among getAllChildren(), or empty if there is
     * none.
     */
    public Optional<OrganisationUserIdTreeItem> getAccountHolderOrganisation() {
        return this.getAllChildren().stream()
                .filter(c -> c instanceof OrganisationUserIdTreeItem)
                .map(c -> ((OrganisationUserIdTreeItem) c))
                .findFirst();
    }


    public Optional<IndividualUserIDTreeItem> getAccountHolderIndividual() {
        return this.getAllChildren().stream()
                .filter(c -> c instanceof IndividualUserIDTreeItem)
                .map(c -> ((IndividualUserIDTreeItem) c))
                .findFirst();
    }


    @Override
    protected void buildContextMenu() {
        final MenuItem removeAccount = new MenuItem("Remove Crypto User");
        this.addIndiCryptoUser = new MenuItem("Add Individual");
        this.addOrgaCryptoUser = new MenuItem("Add Organisation");

        this.addIndiCryptoUser.setOnAction((final ActionEvent event) -> {
            // Index 0 places the holder ahead of the transactions root appended below.
            this.getChildren().add(0, TreeItemFactory.buildIndividualUserIdTreeItem(parentController.getClass(), parentController));
            // The transactions root is created only once, so removing a holder and adding a new
            // one does not duplicate it.
            boolean relevantTrxAlready = this.getAllChildren()
                    .stream()
                    .anyMatch(x -> x instanceof RelevantTransactionsRootTreeItem);
            if (!relevantTrxAlready) {
                this.getChildren().add(TreeItemFactory.buildRelevantTransactionsRootTreeItem(parentController.getClass(), parentController, cryptoUser));
            }
            this.setExpanded(true);
        });

        this.addOrgaCryptoUser.setOnAction((final ActionEvent event) -> {
            this.getChildren().add(0, TreeItemFactory.buildOrganisationUserIdTreeItem(parentController.getClass(), parentController));
            boolean relevantTrxAlready = this.getAllChildren()
                    .stream()
                    .anyMatch(x -> x instanceof RelevantTransactionsRootTreeItem);
            if (!relevantTrxAlready) {
                this.getChildren().add(TreeItemFactory.buildRelevantTransactionsRootTreeItem(parentController.getClass(), parentController, cryptoUser));
            }
            this.setExpanded(true);
        });

        removeAccount.setOnAction((final ActionEvent event) -> {
            this.getChildren().removeAll();
            // Detaches this node from its parent.
            this.getParent().getChildren().remove(this);
        });
        this.contextMenu = new ContextMenu(this.addIndiCryptoUser, this.addOrgaCryptoUser, new SeparatorMenuItem(), removeAccount);
    }

    @Override
    protected void rebuildContextMenuIfRequired() {
        // True while either kind of holder is among the children, so both add entries stay
        // disabled until that holder is removed.
        final boolean alreadySet = this.getAllChildren().stream().anyMatch(x -> (x instanceof IndividualUserIDTreeItem)  || x instanceof OrganisationUserIdTreeItem);
        this.addIndiCryptoUser.setDisable(alreadySet);
        this.addOrgaCryptoUser.setDisable(alreadySet);
    }
}
