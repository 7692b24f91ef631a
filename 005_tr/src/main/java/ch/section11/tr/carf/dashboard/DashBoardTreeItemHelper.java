/*
 * Shows the details of a selected dashboard tree item in a BorderPane. showTreeItemDetails finds
 * the public setContent overload whose parameter type equals the value's runtime class, using
 * reflection, and invokes it. Most overloads hand the item's internal value to a presenter and put
 * that presenter's view in the pane's center; group nodes clear the center instead. All views and
 * presenters are built once in the constructor and reused for every selection, so each view always
 * shows the latest item given to its presenter.
 */
package ch.section11.tr.carf.dashboard;

import ch.section11.tr.carf.controlperson.ControlPersonPresenter;
import ch.section11.tr.carf.controlperson.ControlPersonView;
import ch.section11.tr.carf.cryptouser.CryptoUserPresenter;
import ch.section11.tr.carf.cryptouser.CryptoUserView;
import ch.section11.tr.carf.individual.IndividualPresenter;
import ch.section11.tr.carf.individual.IndividualView;
import ch.section11.tr.carf.messagespec.MessageSpecPresenter;
import ch.section11.tr.carf.messagespec.MessageSpecView;
import ch.section11.tr.carf.organisation.OrganisationPresenter;
import ch.section11.tr.carf.organisation.OrganisationView;
import ch.section11.tr.carf.rcasp.RCASPPresenter;
import ch.section11.tr.carf.rcasp.RCASPView;
import ch.section11.tr.carf.relevanttransaction.RelevantTransactionPresenter;
import ch.section11.tr.carf.relevanttransaction.RelevantTransactionView;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.ControlPersonTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUserTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUsersRootTreeItem;
import ch.section11.tr.carf.treeitem.IndividualRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.IndividualUserIDTreeItem;
import ch.section11.tr.carf.treeitem.MessageSpecTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationRCASPIDTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationUserIdTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;
import ch.section11.tr.carf.treeitem.RelevantTransactionTreeItem;
import ch.section11.tr.carf.treeitem.RelevantTransactionsRootTreeItem;
import ch.section11.tr.carf.xmlreport.XMLReportPresenter;
import ch.section11.tr.carf.xmlreport.XMLReportView;

import java.lang.reflect.Method;

import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;

public class DashBoardTreeItemHelper {

	//view for each tree item
	private MessageSpecView generalInfoView;
	private MessageSpecPresenter messageSpecPresenter;
	
	private RCASPPresenter rcaspPresenter;
	private RCASPView rcaspView;
	
	private IndividualView individualView;
	private IndividualPresenter individualPresenter;
	
	private ControlPersonView controlPersonView;
	private ControlPersonPresenter controlPersonPresenter;

	private XMLReportView xmlReportView;
	private XMLReportPresenter xmlReportPresenter;

	private OrganisationView organisationView;

	private OrganisationPresenter organisationPresenter;

	private RelevantTransactionView relevantTransactionView;
	private RelevantTransactionPresenter relevantTransactionPresenter;
	
	private CryptoUserPresenter cryptoUserPresenter;
	private CryptoUserView cryptoUserView;

	
	
	
	//pane to be added the tree item details
	BorderPane detailPane;
	
	/**
	 * The views and presenters are created eagerly here, so every setContent overload finds its
	 * presenter non-null.
	 */
	public DashBoardTreeItemHelper(BorderPane detailPane){
		this.detailPane = detailPane;
		initViewsAndPresenters();
	}
	
	/**
	 * if no details can be viewed, the detailPane is emptied
	 * 
	 * @param selectedValue item for which the details should be displayed
	 */
	public void showTreeItemDetails(Object selectedValue){
		
		if(selectedValue != null){
			// getMethod only finds public methods and needs an exact parameter-type match. A
			// subclass of a handled tree item type, or any class without an overload, throws
			// NoSuchMethodException and ends in the catch below. Generic arguments are erased, so
			// a plain TreeItem instance matches setContent(TreeItem<String>).
			try{
				// call method setContent(selectedValue)
				Method method = getClass().getMethod("setContent",
						selectedValue.getClass());
				
				// An exception thrown inside setContent arrives wrapped in an
				// InvocationTargetException and is handled by the same catch.
				method.invoke(this, selectedValue);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Clearing the center keeps the previous item's details from being shown for a
				// selection that could not be displayed.
				detailPane.setCenter(null);
			}
		} else {
			detailPane.setCenter(null);
		}
		
	}
	
	private void initViewsAndPresenters() {
		generalInfoView = new MessageSpecView();
		xmlReportView = new XMLReportView();
		rcaspView = new RCASPView();
		individualView = new IndividualView();
		controlPersonView = new ControlPersonView();
		organisationView = new OrganisationView();
		relevantTransactionView = new RelevantTransactionView();
		cryptoUserView = new CryptoUserView();

		// getPresenter's result is cast to the matching presenter type, so a view that returns
		// another presenter makes construction fail with a ClassCastException.
		messageSpecPresenter = (MessageSpecPresenter) generalInfoView.getPresenter();
	    xmlReportPresenter = (XMLReportPresenter) xmlReportView.getPresenter();
		
		
		rcaspPresenter = (RCASPPresenter) rcaspView.getPresenter();
		individualPresenter = (IndividualPresenter) individualView.getPresenter();
		controlPersonPresenter = (ControlPersonPresenter) controlPersonView.getPresenter();
		organisationPresenter = (OrganisationPresenter) organisationView.getPresenter();
		relevantTransactionPresenter = (RelevantTransactionPresenter) relevantTransactionView.getPresenter();
		cryptoUserPresenter = (CryptoUserPresenter) cryptoUserView.getPresenter();
		
	}

	public void setContent(MessageSpecTreeItem treeItem) {
		messageSpecPresenter.setMessageSpec(treeItem.getInternalValue());
		detailPane.setCenter(generalInfoView.getView());
	}

    public void setContent(RCASPTreeItem treeItem) {
		rcaspPresenter.setRcasp(treeItem.getInternalValue());
		detailPane.setCenter(rcaspView.getView());
	}

    /**
     * Individual items reached by RCASP ID and by user ID share one view and presenter, so the two
     * overloads differ only in their parameter type.
     */
    public void setContent(IndividualRCASPIDTreeItem treeItem) {
    	individualPresenter.setIndividual(treeItem.getInternalValue());
    	detailPane.setCenter(individualView.getView());
	}	
    public void setContent(IndividualUserIDTreeItem treeItem) {
    	individualPresenter.setIndividual(treeItem.getInternalValue());
    	detailPane.setCenter(individualView.getView());
	}	

    /**
     * Both organisation item types share the organisation view and presenter, just as the
     * individual items do.
     */
    public void setContent(OrganisationRCASPIDTreeItem treeItem) {
    	organisationPresenter.setOrganisation(treeItem.getInternalValue());
    	detailPane.setCenter(organisationView.getView());
	}

    public void setContent(OrganisationUserIdTreeItem treeItem) {
    	organisationPresenter.setOrganisation(treeItem.getInternalValue());
    	detailPane.setCenter(organisationView.getView());
	}

    public void setContent(ControlPersonTreeItem treeItem) {
    	controlPersonPresenter.setControlPerson(treeItem.getInternalValue());
    	detailPane.setCenter(controlPersonView.getView());
	}
    
	/**
	 * Unlike the other overloads, this one passes the tree item itself to the presenter rather
	 * than its internal value, and it sets the view before filling it.
	 */
	public void setContent(CarfRootTreeItem treeItem) {
    	detailPane.setCenter(xmlReportView.getView());
    	xmlReportPresenter.setXML(treeItem);
	}	
	
	public void setContent(RelevantTransactionTreeItem treeItem) {
		relevantTransactionPresenter.setRelevantTransaction(treeItem.getInternalValue());
    	detailPane.setCenter(relevantTransactionView.getView());
	}
	
	/**
	 * Root and body group nodes have no detail view, so selecting one leaves the center empty
	 * rather than showing the last item.
	 */
	public void setContent(RelevantTransactionsRootTreeItem treeItem) {
		detailPane.setCenter(null);
	}	

	public void setContent(CryptoUserTreeItem treeItem) {
		cryptoUserPresenter.setCryptoUser(treeItem.getInternalValue());
    	detailPane.setCenter(cryptoUserView.getView());
	}
	
	public void setContent(CryptoUsersRootTreeItem treeItem) {
		detailPane.setCenter(null);
	}	
	
	public void setContent(CarfBodyTreeItem treeItem) {
		detailPane.setCenter(null);
	}

	/**
	 * Handles plain TreeItem instances, which carry no domain value to show.
	 */
	public void setContent(TreeItem<String> treeItem) {
		detailPane.setCenter(null);
	}
	

}
