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

/**
 * <p><b>Class for the CarfRoot TreeItem</b></p>
 * <p>Used for filtering in the {@link DashboardPresenter} TreeView.<p/>
 * Objects of this class are the bridge between the actual data part (subclasses of {@link ReportItem}) and the view part
 * (TreeView in the DashBoard)
 * 
 *
 */
public class CarfRootTreeItem extends AbstractTreeItem<ReportItem> {

  private ReportItem reportItem;

  private MenuItem addMessageSpec = new MenuItem("Add Message Specification");

  private MenuItem addCarfBody = new MenuItem("Add new CARF Body element");

  public CarfRootTreeItem(
      Node icon,
      DashboardPresenter parentController, 
      ReportItem reportItem) {
    super();
    // The value is bound to a constant, so calling setValue on this item throws.
    valueProperty().bind(Bindings.concat("OECD CARF XML Report"));
    this.parentController = parentController;
    this.setGraphic(icon);
    this.reportItem = reportItem;
    buildContextMenu();
  }

  public Optional<MessageSpecTreeItem> getMessageSpecTreeItem() {
    // Searches the full list, so a filtered-out Message Spec still counts as present.
    return getAllChildren().stream().filter(c -> (c instanceof MessageSpecTreeItem)).map(c -> (MessageSpecTreeItem)c).findFirst();
  }

  public List<CarfBodyTreeItem> getCarfBodyList() {
    return getAllChildren().stream().filter(c -> (c instanceof CarfBodyTreeItem)).map(c-> (CarfBodyTreeItem)c).collect(Collectors.toList());
  }

  public Optional<MessageSpec> getOptionalMessageSpec() {
    return getAllChildren().stream().filter(c -> (c instanceof MessageSpecTreeItem)).map(c -> ((MessageSpecTreeItem)c).getInternalValue()).findFirst();
  }

  @Override
  public ReportItem getInternalValue() {
    return reportItem;
  }

  @Override
	protected void buildContextMenu() {
    //==== Context Menu

    // Add new CARF body element
    addCarfBody.setOnAction(event -> {
      // process CARF body element
      getChildren().add(
          TreeItemFactory.buildCarfBody(parentController.getClass(),
          parentController,
          Integer.toString(getAllChildren().size())));
          // Expanded so the new child is visible at once.
          setExpanded(true);
    });

    // Add OECD CARF Message Specification (only once)
    addMessageSpec.setOnAction(event -> {
      // Index 0 keeps the Message Spec first; under a filter it is also mirrored to the front of
      // the full list.
      getChildren().add(
          0, 
          TreeItemFactory.buildMessageSpecTreeItem(parentController,
          new MessageSpec())
        );
        setExpanded(true);
    });

    // "Only once" is enforced solely by disabling addMessageSpec when getMenu rebuilds the menu.
    contextMenu = new ContextMenu(addCarfBody, addMessageSpec);
  }

  @Override
	protected void rebuildContextMenuIfRequired() {
    // Disable Add Message Spec MenuItem if already active
    addMessageSpec.setDisable(this.getMessageSpecTreeItem().isPresent());
  }

}
