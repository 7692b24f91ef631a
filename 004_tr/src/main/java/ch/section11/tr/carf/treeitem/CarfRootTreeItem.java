/*
 * Root node of a CARF report tree. It holds at most one message specification node at the front,
 * followed by any number of body nodes. Its menu adds bodies and a message spec, and
 * rebuildContextMenuIfRequired disables the spec entry while one exists. The lookup methods scan
 * sourceList, so they also see children hidden by the current filter.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.ReportItem;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class CarfRootTreeItem extends AbstractTreeItem<ReportItem> {

    private ReportItem reportItem;
    /**
     * Kept as a field so rebuildContextMenuIfRequired can toggle it each time the menu is
     * requested.
     */
    private MenuItem addMessageSpec = new MenuItem("Add Message Specification");

    public CarfRootTreeItem(Node icon, DashboardPresenter parentController, ReportItem reportItem) {
        // A fixed label; the binding has nothing that can change.
        valueProperty().bind(Bindings.concat("OECD CARF XML Report"));
        this.parentController = parentController;
        setGraphic(icon);
        this.reportItem = reportItem;
        buildContextMenu();
    }

    /**
     * Returns the first spec node in sourceList, or empty when none has been added.
     */
    public Optional<MessageSpecTreeItem> getMessageSpecTreeItem() {
        return sourceList.stream().filter(c -> c instanceof MessageSpecTreeItem).map(c -> (MessageSpecTreeItem) c).findFirst();

    }

    /**
     * Keeps sourceList order and returns an empty list when there are no bodies.
     */
    public List<CarfBodyTreeItem> getCarfBodyList() {
        return sourceList.stream().filter(c -> c instanceof CarfBodyTreeItem).map(c -> (CarfBodyTreeItem) c).collect(Collectors.toList());
    }

    public Optional<MessageSpec> getOptionalMessageSpec() {
        return sourceList.stream().filter(c -> c instanceof MessageSpecTreeItem).map(c -> ((MessageSpecTreeItem) c).getInternalValue()).findFirst();
    }

    @Override
    public ReportItem getInternalValue() {
        return this.reportItem;
    }

    @Override
    protected void buildContextMenu() {
        // ###############################################################################
        // CONTEXT MENU FOR RIGHT CLICK
        // ###############################################################################
        MenuItem addCarfBody = new MenuItem("Add new CARF Body");
        addCarfBody.setOnAction(event -> {
            // The new body's id is the current child count, e.g. a spec plus two bodies gives id
            // "3". Added to sourceList, as getChildren() only mirrors its filtered view.
            sourceList.add(TreeItemFactory.buildCarfBody(parentController.getClass(), parentController, Integer.toString(sourceList.size())));
            // Expand the tree after this operation
            this.setExpanded(true);
        });

        addMessageSpec.setOnAction(event -> {
            // Index 0 puts the new spec before any bodies already present.
            sourceList.add(0, TreeItemFactory.buildMessageSpecTreeItem(parentController, new MessageSpec()));
            // Expand the tree after this operation
            this.setExpanded(true);
        });
        contextMenu = new ContextMenu(addCarfBody, addMessageSpec);
    }


    @Override
    protected void rebuildContextMenuIfRequired() {
        // Only one message specification is allowed
        boolean messageSpecPresent = getMessageSpecTreeItem().isPresent();
        // Checked on every getMenu call, so the entry follows the current children.
        addMessageSpec.setDisable(messageSpecPresent);
    }

}
