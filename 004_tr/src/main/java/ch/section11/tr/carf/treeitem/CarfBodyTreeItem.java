/*
 * Tree node for one CARF body, wrapping a ReportItem. Its label follows the item's id, and its
 * context menu lets the user remove the body from its parent.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.ReportItem;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

public class CarfBodyTreeItem extends AbstractTreeItem<ReportItem>{

    private ReportItem reportItem;

    public CarfBodyTreeItem(Node icon, DashboardPresenter parentController, ReportItem reportItem) {
        // Bound, so a change to the item's id updates the label live; e.g. id 2 shows as CARF Body
        // 2.
        valueProperty().bind(Bindings.concat("CARF Body ", reportItem.idProperty()));
        this.parentController = parentController;
        setGraphic(icon);
        this.reportItem = reportItem;

        buildContextMenu();
    }


    @Override
    protected void buildContextMenu() {
        // ###############################################################################
        // CONTEXT MENU FOR RIGHT CLICK
        // ###############################################################################
        MenuItem removeCRSBody = new MenuItem("Remove CRS Body");
        removeCRSBody.setOnAction(event -> {
            // Assumes the item is attached: it removes itself from its parent's sourceList, which
            // the parent's children mirror.
            ((AbstractTreeItem<?>) getParent()).getInternalChildren().remove(this);
        });
        contextMenu = new ContextMenu(removeCRSBody);
    }


    /**
     * The menu has no state-dependent entries, so nothing needs rebuilding.
     */
    @Override
    protected void rebuildContextMenuIfRequired() {

    }

    @Override
    public ReportItem getInternalValue() {
        return this.reportItem;
    }
}
