/*
 * Shows the detail view for the selected dashboard tree item in the center of a BorderPane. The
 * constructor creates one MessageSpecView and one XMLReportView, with their presenters, and every
 * later selection reuses them. showTreeItemDetails chooses a public setContent overload by
 * reflection from the item's exact runtime class. Message-spec and root items get a view, while
 * body and plain string items clear the pane.
 */
package ch.section11.tr.carf.dashboard;

import ch.section11.tr.carf.messagespec.MessageSpecPresenter;
import ch.section11.tr.carf.messagespec.MessageSpecView;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.MessageSpecTreeItem;
import ch.section11.tr.carf.xmlreport.XMLReportPresenter;
import ch.section11.tr.carf.xmlreport.XMLReportView;

import java.lang.reflect.Method;

import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;

public class DashBoardTreeItemHelper {

    private MessageSpecView generalInfoView;

    private MessageSpecPresenter messageSpecPresenter;

    private XMLReportView xmlReportView;

    private XMLReportPresenter xmlReportPresenter;

    /**
     * This is the pane whose center each setContent call replaces or clears.
     */
    BorderPane detailPane;

    public DashBoardTreeItemHelper(BorderPane detailPane){
        this.detailPane = detailPane;
        // The views are built eagerly, so a selection only swaps existing nodes into the pane.
        initViewsAndPresenters();
    }

    public void showTreeItemDetails(Object selectedValue){
        if(selectedValue!=null) {
            try {
                // dispatch to the setContent overload matching the runtime type
                Method method = this.getClass().getMethod("setContent", selectedValue.getClass());
                method.invoke(this, selectedValue);
            }catch (Exception e){
                e.printStackTrace();
                detailPane.setCenter(null);
            }
        }else{
            detailPane.setCenter(null);
        }
    }


    private void initViewsAndPresenters(){
        this.generalInfoView = new MessageSpecView();
        this.xmlReportView = new XMLReportView();
        // The afterburner views supply their presenters, which are cast to their concrete types so
        // the setters below can be called.
        this.messageSpecPresenter = (MessageSpecPresenter) this.generalInfoView.getPresenter();
        this.xmlReportPresenter = (XMLReportPresenter) this.xmlReportView.getPresenter();
    }
    public void setContent(MessageSpecTreeItem treeItem){
       // The presenter receives the message spec before its view is placed in the pane.
       this.messageSpecPresenter.setMessageSpec(treeItem.getInternalValue());
       detailPane.setCenter(this.generalInfoView.getView());
    }
    public void setContent(CarfRootTreeItem treeItem){
        // Here the view is shown first and then the presenter receives the whole root item.
        detailPane.setCenter(this.xmlReportView.getView());
        this.xmlReportPresenter.setXML(treeItem);
    }
    public void setContent(CarfBodyTreeItem treeItem){
        // Body items have no detail view, so the pane is cleared.
        detailPane.setCenter(null);
    }
    public void setContent(TreeItem<String> treeItem){
        detailPane.setCenter(null);
    }
}
