package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.ReportItem;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

/**
 * <p><b>Class for the CarfBody TreeItem</b></p>
 * <p>Used for filtering in the {@link DashboardPresenter} TreeView.<p/>
 * Objects of this class are the bridge between the actual data part (subclasses of {@link ReportItem}) and the view part
 * (TreeView in the DashBoard)
 * 
 *
 */
public class CarfBodyTreeItem extends AbstractTreeItem<ReportItem> {

    private ReportItem reportItem;

    public CarfBodyTreeItem(
      Node icon,
      DashboardPresenter parentController,
      ReportItem reportItem) {
        super();
        this.parentController = parentController;
        this.setGraphic(icon);
        this.reportItem = reportItem;
        buildContextMenu();
    }

    public Optional<CryptoUsersRootTreeItem> getCryptoUsersRootTreeItem() {
      // All lookups use getAllChildren, so children hidden by a filter are still found; only the
      // first match is returned.
      return getAllChildren().stream().filter(c -> c instanceof CryptoUsersRootTreeItem).map(c -> (CryptoUsersRootTreeItem)c).findFirst();
    }
    
    public Optional<RCASP> getOptionalRCASP() {
      return getAllChildren().stream().filter(c -> c instanceof RCASPTreeItem).map(c -> ((RCASPTreeItem)c).getInternalValue()).findFirst();
    }
    
    public Optional<RCASPTreeItem> getOptionalRCASPTreeItem() {
      return getAllChildren().stream().filter(c -> c instanceof RCASPTreeItem).map(c -> (RCASPTreeItem)c).findFirst();
    }

    @Override
	protected void buildContextMenu() {
    //==== Context Menu

    MenuItem removeCRSBody = new MenuItem("Remove CARF Body");

    removeCRSBody.setOnAction(event -> {
      // simply remove it from the tree.
      getParent().getChildren().remove(this);
    });
    
    contextMenu = new ContextMenu(removeCRSBody);

  }

	 @Override
	protected void rebuildContextMenuIfRequired() {}

  // Model 
  @Override
  public ReportItem getInternalValue() {
    return reportItem;
  }
}
