/*
 * A search dialog for choosing one reporting financial institution from a list the caller supplies
 * with setRepFiList. A search fills the table with the records whose identification numbers or
 * names contain the search text, ignoring case. Select records the chosen record's position in the
 * supplied list and closes the dialog. Cancel resets that position to -1. Callers read isOkClicked
 * and getSearchIndex after the dialog closes. setDialogStage must be called before either button
 * is used, since both close that stage.
 */
package ch.section11.tr.presentation.crsrepfisearch;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ListReplace;
import ch.section11.tr.presentation.crsacctsearch.CrsAcctsearchPresenter;

import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsRepFiSearchPresenter extends AbstractPresenter implements Initializable, Validateable {
	static final Logger logger = LoggerFactory.getLogger(CrsAcctsearchPresenter.class);
	@FXML
	private TextField searchTF;
	@FXML
	private Button selectButton;
	@FXML
	private Button searchButton;
	@FXML
	private Button cancleButton;
	@FXML
	private TableView<CorrectableOrganisationPartyType> repFiTable;
	@FXML
	private TableColumn<CorrectableOrganisationPartyType, String> repFiNameColumn;
	@FXML
	private TableColumn<CorrectableOrganisationPartyType, String> tinColumn;

	private Stage dialogStage;
	private boolean okClicked = false;
	private List<CorrectableOrganisationPartyType> repFiList;
	private int searchIndex = -1;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Select starts disabled and is enabled only by the selection listener below.
		selectButton.setDisable(true);
		// Both columns show every name or number of the record joined together, each followed by a
		// space.
		repFiNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(getRepFIName(cellData.getValue())));
		tinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(getIN(cellData.getValue())));
		repFiTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		(repFiTable.getSelectionModel().selectedItemProperty()).addListener((observable, oldValue, newValue) -> showReportingFi(newValue));
	}

	public boolean isOkClicked() {
		return okClicked;
	}

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	/**
	 * Returns the same list reference given to setRepFiList.
	 */
	public List<CorrectableOrganisationPartyType> getAccList() {
		return repFiList;
	}

	public void setRepFiList(List<CorrectableOrganisationPartyType> repFiList) {
		// Clearing first removes rows and search text from any earlier list before the new list is
		// stored.
		clearForm();
		this.repFiList = repFiList;
	}

	private void showReportingFi(CorrectableOrganisationPartyType newValue) {
		// Select is usable only while a row is selected, and a search that clears the table
		// disables it again.
		if (newValue != null) {
			selectButton.setDisable(false);
		} else {
			selectButton.setDisable(true);
		}
	}

	protected String getRepFIName(CorrectableOrganisationPartyType singleRecord) {
		String retVal = "";
		if (Objects.isNull(singleRecord)) {
			return "No name found";
		}
		List<NameOrganisationType> names = singleRecord.getName();
		if (Objects.nonNull(names)) {
			for (NameOrganisationType nameOrganisationType : names) {
				if (Objects.nonNull(nameOrganisationType)) {
					try {
						// For names "Alpha" and "Bank", the cell shows "Alpha Bank " with a
						// trailing space.
						retVal += nameOrganisationType.getValue() + " ";
					} catch (NullPointerException e) {
					}
				}
			}
		}

		return retVal;

	}

	private String getIN(CorrectableOrganisationPartyType singleRecord) {
		String retVal = "";
		if (Objects.isNull(singleRecord)) {
			return "No IN";
		}
		List<OrganisationINType> ins = singleRecord.getIN();
		if (Objects.nonNull(ins)) {
			for (OrganisationINType in : ins) {
				if (Objects.nonNull(in)) {
					try {
						retVal += in.getValue() + " ";
					} catch (NullPointerException e) {
					}
				}
			}
		}
		return retVal;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// Do nothing
	}

	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		return true;
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// The caller's single handler is installed on both the select and cancel buttons.
		selectButton.setOnAction(eventHandler);
		cancleButton.setOnAction(eventHandler);
	}

	@Override
	public void clearForm() {
		searchTF.clear();
		repFiTable.getItems().clear();
	}

	@FXML
	private void handleSearchClick() {
		// For the search text "  Bank ", the trimmed term is "Bank", and it is compared as "bank".
		// A record named "Zurich Bank AG" would then be listed.
		String searchTerm = searchTF.getText().trim();
		repFiTable.getItems().clear();
		// The table items are cleared, so any selection goes too, and select is disabled to match.
		selectButton.setDisable(true);
		// An empty term or an unset list leaves the table empty.
		if (!searchTerm.isEmpty() && Objects.nonNull(repFiList)) {
			for (CorrectableOrganisationPartyType singleRecord : repFiList) {
				if (containsValue(singleRecord, searchTerm.toLowerCase())) {
					repFiTable.getItems().add(singleRecord);
				}
			}
		}
	}

	@FXML
	private void handleCloseClick() {
		// Relies on the select button being enabled only while a row is selected, so the selected
		// record is from the last search; its position in repFiList is looked up, as sorting reorders rows.
		searchIndex = ListReplace.indexOf(repFiList, repFiTable.getSelectionModel().getSelectedItem());
		okClicked = true;

		// close dialog
		dialogStage.close();
	}

	@FXML
	private void handleCancleClick() {
		// Cancel resets both results, so the caller sees no choice even after an earlier select.
		okClicked = false;
		searchIndex = -1;
		// close dialog
		dialogStage.close();
	}

	public int getSearchIndex() {
		// Returns -1 before any select and after cancel.
		return searchIndex;
	}

	/**
	 * Returns true if any identification number or name contains the lower-cased term, and false
	 * for a null record. Every entry is checked even after a match, because the results are OR-ed
	 * together.
	 */
	private boolean containsValue(CorrectableOrganisationPartyType singleRecord, String searchTerm) {
		boolean retVal = false;
		if (Objects.isNull(singleRecord)) {
			return retVal;
		}
		List<OrganisationINType> ins = singleRecord.getIN();
		if (Objects.nonNull(ins)) {
			for (OrganisationINType in : ins) {
				if (Objects.nonNull(in)) {
					try {
						// An entry whose value is null throws in toLowerCase, and the catch skips
						// just that entry.
						retVal |= in.getValue().toLowerCase().contains(searchTerm);
					} catch (NullPointerException e) {
					}
				}
			}
		}
		List<NameOrganisationType> names = singleRecord.getName();
		if (Objects.nonNull(names)) {
			for (NameOrganisationType nameOrganisationType : names) {
				if (Objects.nonNull(nameOrganisationType)) {
					try {
						retVal |= nameOrganisationType.getValue().toLowerCase().contains(searchTerm);
					} catch (NullPointerException e) {
					}
				}
			}
		}
		return retVal;

	}

}
