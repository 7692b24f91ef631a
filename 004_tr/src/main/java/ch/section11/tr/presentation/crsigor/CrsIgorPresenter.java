/*
 * Lets the user compare locally held reporting financial institutions with the list registered on
 * a remote IGOR service, and push the ones that are missing. Connection settings are read from the
 * form on every call and passed to igorUtils, which returns either data or an error string. These
 * settings are the host, API key, organisation ID, the proxy from masterdata and the
 * accept-all-certificates flag. The remote list fills fiList_View, setRepFiList fills repFI_View
 * and repFiList, and buildMissingList derives missingFiList by comparing names between the two.
 * Every delete or post is followed by a fresh fetch so the remote view shows the result, and
 * closing the dialog saves the settings to preferences.
 */
package ch.section11.tr.presentation.crsigor;

import ch.section11.igor.IGORUtils;
import ch.section11.igor.get.FinancialInstitution;
import ch.section11.igor.post.GGReportingFI;
import ch.section11.igor.post.ReportingTypePeriod;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.Utils;

import java.net.URL;
import java.time.Year;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import javax.inject.Inject;

public class CrsIgorPresenter extends AbstractPresenter implements Initializable {

	@Inject
	IGORUtils igorUtils;

	@FXML
	private TextField igorOrgaID_TF;
	@FXML
	private TextField igorAPIKey_TF;

	@FXML
	private ListView<FinancialInstitution> fiList_View;
	@FXML
	private ListView<CorrectableOrganisationPartyType> repFI_View;
	@FXML
	private ComboBox<String> url_CB;

	private Stage dialogStage;
	private boolean okClicked = false;

	/**
	 * Full local list supplied through setRepFiList; missingFiList is rebuilt from it by
	 * buildMissingList and stays null until that method runs with a non-null list.
	 */
	private List<CorrectableOrganisationPartyType> repFiList;
	private List<CorrectableOrganisationPartyType> missingFiList;
	@FXML
	private CheckBox acceptAllCertsCB;


	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Restores the values that handleCloseClick saves under the same preference keys.
		igorAPIKey_TF.setText(Utils.getPreferences("IGOR_API_KEY"));
		igorOrgaID_TF.setText(Utils.getPreferences("IGOR_ID"));
		
		url_CB.getItems().add("igor.gov.gg");
		url_CB.getItems().add("crs.cookislands.gov.ck");
		
		//Preset to Guernsey
		url_CB.getSelectionModel().select(0);
		// Boolean.parseBoolean yields false for a missing value or anything other than "true"
		// ignoring case, so the box starts unticked unless it was saved ticked.
		boolean acceptAll = Boolean.parseBoolean(Utils.getPreferences("IGOR_ACCEPT_ALL"));

		acceptAllCertsCB.setSelected(acceptAll);
		
		// Cells are reused for different items, so the style must be reset whenever an item has no
		// reports or the cell empties; an institution that already has reports is highlighted.
		fiList_View.setCellFactory((ListView<FinancialInstitution> listView) -> {
			ListCell<FinancialInstitution> cell = new ListCell<FinancialInstitution>() {
				@Override
				protected void updateItem(FinancialInstitution item, boolean empty) {
					super.updateItem(item, empty);
					if (item != null) {
						setText(item.toString());
						if (item.isHasReports()) {
							setStyle("-fx-background-color: #D9534F");
						} else {
							setStyle("");
						}
					} else {
						setText(null);
						setStyle("");
					}
				}
			};
			// The menu acts on the list's current selection, not on this cell's item.
			ContextMenu contextMenu = new ContextMenu();
			MenuItem removeMenuItem = new MenuItem("Delete Reporting FI");
			removeMenuItem.setOnAction(event -> handleDeleteFI());
			contextMenu.getItems().add(removeMenuItem);
			cell.setContextMenu(contextMenu);
			return cell;
		});

		repFI_View.setCellFactory((ListView<CorrectableOrganisationPartyType> listView) -> {
			ListCell<CorrectableOrganisationPartyType> cell = new ListCell<CorrectableOrganisationPartyType>() {
				@Override
				protected void updateItem(CorrectableOrganisationPartyType item, boolean empty) {
					super.updateItem(item, empty);
					if (item != null) {
						// Shows the joined organisation name, the same text buildMissingList
						// compares against remote names.
						setText(getRepFIName(item));
					} else {
						setText(null);
						setStyle("");
					}
				}
			};
			ContextMenu contextMenu = new ContextMenu();
			MenuItem removeMenuItem = new MenuItem("Post Reporting FI");
			removeMenuItem.setOnAction(event -> handlePostFI());
			contextMenu.getItems().add(removeMenuItem);
			cell.setContextMenu(contextMenu);
			return cell;
		});
	}

	private void handleDeleteFI() {
		FinancialInstitution fi = fiList_View.getSelectionModel().getSelectedItem();
		if (Objects.nonNull(fi)) {
			// Institutions that have reports are skipped without any message; only those without
			// reports are sent for deletion by their numeric id.
			if (!fi.isHasReports()) {
				String error = igorUtils.deleteFI(url_CB.getValue(), Integer.toString(fi.getId()), igorAPIKey_TF.getText(), igorOrgaID_TF.getText(),
						masterdata.getProxyHostname(), masterdata.getProxyPortAsint(), acceptAllCertsCB.isSelected());
				if (Objects.nonNull(error)) {
					manager.showError("IGOR call failed", error, "Following error occured", "OK");
				}
				// Refetches so the deleted entry disappears; this also runs when the call returned
				// an error.
				handleGetListClick();
			}
		}
	}

	private void handlePostFI() {
		// Rebuilds the missing list first so an entry already present remotely is not posted
		// again.
		buildMissingList();
		CorrectableOrganisationPartyType item = repFI_View.getSelectionModel().getSelectedItem();
		if (missingFiList.contains(item)) {
			doUpload(item);
		}
		handleGetListClick();
	}

	private void doUpload(CorrectableOrganisationPartyType upload) {
		if (Objects.nonNull(upload)) {
			ReportingTypePeriod repPer = new ReportingTypePeriod();
			repPer.setReportingType("CRS");
			// The period ends on the last day of the previous calendar year: in year N this gives
			// "(N-1)-12-31".
			repPer.setReportingPeriod(Year.now().minusYears(1L).toString() + "-12-31");
			GGReportingFI gg = new GGReportingFI();
			gg.setExternalId(null);
			gg.setName(getRepFIName(upload));
			gg.addReportingType(repPer);
			try {
				// The ID is checked here before any network call; a non-numeric value shows an
				// error and aborts only this upload.
				gg.setOrganisationId(Integer.parseInt(igorOrgaID_TF.getText()));
			} catch (NumberFormatException e) {
				manager.showError("IGOR call failed", "Organisation ID is not a valid number", "Following error occured", "OK");
				return;
			}
			String error = igorUtils.postFI(url_CB.getValue(), gg, igorAPIKey_TF.getText(), igorOrgaID_TF.getText(), masterdata.getProxyHostname(), masterdata.getProxyPortAsint(),acceptAllCertsCB.isSelected());
			if (Objects.nonNull(error)) {
				manager.showError("IGOR call failed", error, "Following error occured", "OK");
			}
		}
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// not needed

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// not needed
	}

	@Override
	public void clearForm() {
		// not needed
	}

	/**
	 * Replaces the displayed list; handleShowAllClick later restores this same list after
	 * filtering.
	 */
	public void setRepFiList(List<CorrectableOrganisationPartyType> repFiList) {
		clearForm();
		this.repFiList = repFiList;
		repFI_View.getItems().clear();
		repFI_View.getItems().addAll(repFiList);
	}

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	public boolean isOkClicked() {
		return okClicked;
	}

	/**
	 * Copies repFiList and removes every entry whose joined name equals some remote institution
	 * name, ignoring case. For example, local "Alpha Trust" is dropped when the remote list holds
	 * "ALPHA TRUST". Entries are removed from the copy while the original is iterated, which
	 * avoids modifying the list being looped over.
	 */
	private void buildMissingList() {
		if (Objects.nonNull(repFiList)) {
			missingFiList = new ArrayList<CorrectableOrganisationPartyType>(repFiList);
			ObservableList<FinancialInstitution> remoteList = fiList_View.getItems();
			for (CorrectableOrganisationPartyType correctableOrganisationPartyType : repFiList) {
				for (FinancialInstitution financialInstitution : remoteList) {
					if (financialInstitution.getName().equalsIgnoreCase(getRepFIName(correctableOrganisationPartyType))) {
						missingFiList.remove(correctableOrganisationPartyType);
					}
				}
			}
		}
	}

	@FXML
	private void handleShowOnlyMissingClick() {
		// Shows only entries not yet registered remotely, judged against the last fetched remote
		// list.
		buildMissingList();
		repFI_View.getItems().clear();
		repFI_View.getItems().addAll(missingFiList);
	}

	@FXML
	private void handleShowAllClick() {
		repFI_View.getItems().clear();
		repFI_View.getItems().addAll(repFiList);
	}

	@FXML
	private void handleGetListClick() {
		// Cleared first, so a failed fetch that returns null leaves the view empty.
		fiList_View.getItems().clear();

		List<FinancialInstitution> list = igorUtils.getFIListFromIGOR(url_CB.getValue(), 
				igorAPIKey_TF.getText(), igorOrgaID_TF.getText(), masterdata.getProxyHostname(),
				masterdata.getProxyPortAsint(),acceptAllCertsCB.isSelected());
		if (Objects.nonNull(list)) {
			fiList_View.getItems().addAll(list);
		}
	}

	@FXML
	private void handlePostListClick() {
		buildMissingList();
		// Each upload reports its own errors in a dialog; the notification after the refresh is
		// shown either way.
		for (CorrectableOrganisationPartyType correctableOrganisationPartyType : missingFiList) {
			doUpload(correctableOrganisationPartyType);
		}
		handleGetListClick();
		manager.showNotification("IGORList", "Missing entries generated successfully", true);
	}

	@FXML
	private void handleCloseClick() {
		Utils.setPreferences("IGOR_API_KEY", igorAPIKey_TF.getText());
		Utils.setPreferences("IGOR_ID", igorOrgaID_TF.getText());
		Utils.setPreferences("IGOR_ACCEPT_ALL", Boolean.toString(acceptAllCertsCB.isSelected()));
		okClicked = true;
		// dialogStage must have been set through setDialogStage before the close button is used.
		dialogStage.close();
	}

	/**
	 * Joins the values of all non-null name entries with single spaces and trims the result;
	 * entries "First" and "Bank" give "First Bank". A null record yields "No name found", and a
	 * null or empty name list yields an empty string.
	 */
	protected String getRepFIName(CorrectableOrganisationPartyType singleRecord) {
		String retVal = "";
		if (Objects.isNull(singleRecord)) {
			return "No name found";
		}
		List<NameOrganisationType> names = singleRecord.getName();
		if (Objects.nonNull(names)) {
			Iterator<NameOrganisationType> iterator = names.iterator();
			while (iterator.hasNext()) {
				NameOrganisationType nameOrganisationType = iterator.next();

				if (Objects.nonNull(nameOrganisationType)) {
					try {
						retVal += nameOrganisationType.getValue() + " ";
					} catch (NullPointerException e) {
						// do nothing
					}
				}
			}
		}
		return retVal.trim();
	}

}
