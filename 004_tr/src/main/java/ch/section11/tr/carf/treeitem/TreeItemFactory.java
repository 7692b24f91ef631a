/*
 * Static builders for the report tree's nodes, each loading its icon from a PNG resource and
 * wiring the node to the given presenter. Resource names have no leading slash, so they resolve
 * relative to the package of the class passed in. The overloads without a class use the
 * presenter's runtime class instead. The root builders add children through getInternalChildren,
 * so the children pass through the root's filter.
 */
package ch.section11.tr.carf.treeitem;

import ch.section11.tr.carf.dashboard.DashboardPresenter;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.ReportItem;

import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class TreeItemFactory {

    public static CarfRootTreeItem buildEmptyRoot(DashboardPresenter dashboardPresenter) {
        // Same as the Class overload, with dashboardPresenter.getClass() as the resource class.
        return new CarfRootTreeItem( new ImageView(new Image(dashboardPresenter.getClass().getResourceAsStream("xml_16.png"))), dashboardPresenter, new ReportItem());
    }

    public static CarfRootTreeItem buildEmptyRoot(Class clazzForRessources, DashboardPresenter dashboardPresenter) {
        return new CarfRootTreeItem( new ImageView(new Image(clazzForRessources.getResourceAsStream("xml_16.png"))), dashboardPresenter, new ReportItem());
    }

    /**
     * Gives the root a blank spec and one body with id 1. The root's add-body action then
     * continues with id 2, since it uses the child count.
     */
    public static CarfRootTreeItem buildEmptyRootWithCRSBody(Class clazzForRessources, DashboardPresenter dashboardPresenter) {
        CarfRootTreeItem root = new CarfRootTreeItem( new ImageView(new Image(clazzForRessources.getResourceAsStream("xml_16.png"))), dashboardPresenter, new ReportItem());
        MessageSpecTreeItem messageSpecTreeItem = new MessageSpecTreeItem(new ImageView(new Image(clazzForRessources.getResourceAsStream("msgspec_16.png"))), dashboardPresenter, new MessageSpec());
        root.getInternalChildren().add(messageSpecTreeItem);
        root.getInternalChildren().add(buildCarfBody(clazzForRessources, dashboardPresenter, "1"));
        root.setExpanded(true);
        return root;
    }

    /**
     * Wraps the given spec and adds no bodies, so the root's add-body action starts at id 1.
     */
    public static CarfRootTreeItem buildRootWithMessageSpec(Class clazzForRessources, DashboardPresenter dashboardPresenter, MessageSpec msgSpec) {
        CarfRootTreeItem root = new CarfRootTreeItem( new ImageView(new Image(clazzForRessources.getResourceAsStream("xml_16.png"))), dashboardPresenter, new ReportItem());
        MessageSpecTreeItem messageSpecTreeItem = new MessageSpecTreeItem(new ImageView(new Image(clazzForRessources.getResourceAsStream("msgspec_16.png"))), dashboardPresenter, msgSpec);
        root.getInternalChildren().add(messageSpecTreeItem);
        root.setExpanded(true);
        return root;
    }

    public static MessageSpecTreeItem buildMessageSpecTreeItem(DashboardPresenter dashboardPresenter, MessageSpec msgSpec) {
        // Resolves the icon relative to the presenter's runtime class.
        return buildMessageSpecTreeItem(dashboardPresenter.getClass(), dashboardPresenter, msgSpec);
    }

    public static MessageSpecTreeItem buildMessageSpecTreeItem(Class clazzForRessources, DashboardPresenter dashboardPresenter, MessageSpec msgSpec) {
        return new MessageSpecTreeItem(new ImageView(new Image(clazzForRessources.getResourceAsStream("msgspec_16.png"))), dashboardPresenter, msgSpec);
    }

    public static CarfBodyTreeItem buildCarfBody(DashboardPresenter dashboardPresenter, String id) {
        return buildCarfBody(dashboardPresenter.getClass(), dashboardPresenter, id);
    }

    public static CarfBodyTreeItem buildCarfBody(Class clazzForRessources, DashboardPresenter dashboardPresenter, String id) {
        // Each body gets a fresh ReportItem that carries only the given id.
        CarfBodyTreeItem crsBody1 = new CarfBodyTreeItem( new ImageView(new Image(clazzForRessources.getResourceAsStream("content_16.png"))), dashboardPresenter, new ReportItem(id));
         return crsBody1;
    }

    /**
     * Builds the same kind of node as buildCarfBody(dashboardPresenter, id).
     */
    public static CarfBodyTreeItem buildEmptyCRSBody(DashboardPresenter dashboardPresenter,  String id) {
        CarfBodyTreeItem crsBody1 = new CarfBodyTreeItem( new ImageView(new Image(dashboardPresenter.getClass().getResourceAsStream("content_16.png"))), dashboardPresenter, new ReportItem(id));
        return crsBody1;
    }

    // TODO why do we have a parent controller parameter here
    public static TreeItem<String> buildControlPersonRootTreeItem(Class clazzForRessources, DashboardPresenter dashboardPresenter) {
        // A plain TreeItem, so it has no predicate filtering, no context menu and no internal
        // value, and collectAllTreeItems does not collect it.
        return new TreeItem<>("Controlling Persons", new ImageView(new Image(clazzForRessources.getResourceAsStream("ctrpers_16.png"))));
    }
}
