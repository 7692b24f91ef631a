package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.ControlPerson;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

/**
 * <p><b>Class for the ControlPerson TreeItem</b></p>
 * <p>Used for filtering in the {@link DashboardPresenter} TreeView.<p/>
 * Objects of this class are the bridge between the actual data part (subclasses of ReportItem) and the view part
 * (TreeView in the DashBoard)
 * 
 *
 */
public class ControlPersonTreeItem extends AbstractTreeItem<ControlPerson> {
    private ControlPerson controlPerson;

    public ControlPersonTreeItem(
      Node icon,
      DashboardPresenter parentController, 
      ControlPerson controlPerson) {
        super();
        // The label follows edits to first and last name. controlPerson must be non-null because
        // it is used here before being stored.
        valueProperty().bind(Bindings.concat("Controlling Person: ", controlPerson.firstNameProperty(), " ", controlPerson.lastNameProperty()));
        this.parentController = parentController;
        this.setGraphic(icon);
        this.controlPerson = controlPerson;
        buildContextMenu();
    }
    @Override
    public ControlPerson getInternalValue() {
      return this.controlPerson;
    }
  
  @Override
  protected void buildContextMenu() {
    //==== Context Menu
    MenuItem removeItem = new MenuItem("Remove Controlling Person");
    
    removeItem.setOnAction(event -> {
      // Removal goes through the parent's visible list; the parent's listener mirrors it into the
      // full list while filtered.
      getParent().getChildren().remove(this);
    });
    contextMenu = new ContextMenu(removeItem);
  }

  @Override
	protected void rebuildContextMenuIfRequired() { }

}
