/*
 * Backs an error dialog that shows message strings in a list view, with a severity filter combo
 * box and a count label. setErrorList stores the caller's list and copies it into allEntries.
 * applyFilter then rebuilds the visible items from allEntries using the current filter, and the
 * count label compares the shown count with the total. Save As exports the stored list, not the
 * filtered view. Close needs the stage given through setDialogStage.
 */
package ch.section11.tr.presentation.error;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.FindingSeverity;
import ch.section11.tr.presentation.MessageCells;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorPresenter extends AbstractPresenter implements Initializable {

	final static Logger logger = LoggerFactory.getLogger(ErrorPresenter.class);	

	private Stage dialogStage;
	private boolean okClicked = false;
	
	/**
	 * Stays null until set; getErrorList swaps in an empty list on first read, so callers never
	 * get null.
	 */
	private List<String> errorList = null;

	@FXML
	private ListView<String> linesTextArea;

	@FXML
	private ComboBox<FindingSeverity.Filter> severityFilter;

	@FXML
	private Label countLabel;

	//--- filter
	private final List<String> allEntries = new ArrayList<>();

	@Inject
	private CrsXlsmUtils xlmsUtils;


	@Override
	public void initialize(URL location, ResourceBundle resources) {
		linesTextArea.setCellFactory(MessageCells.tooltipListCellFactory());
		FindingSeverity.install(severityFilter, this::applyFilter);
		// Runs once at load so the list and the count label match the filter before any list has
		// been set.
		applyFilter();
	}

	//////// filter

	private void applyFilter() {
		// The severity of each entry is derived from its text by FindingSeverity.of and compared
		// with the current filter.
		linesTextArea.getItems().setAll(
				FindingSeverity.select(allEntries, FindingSeverity::of, getFilter()));
		// The count label may be absent from the FXML, so it is only updated when injected.
		if (Objects.nonNull(countLabel)) {
			countLabel.setText(FindingSeverity.countText(
					linesTextArea.getItems().size(), allEntries.size()));
		}
	}



	public FindingSeverity.Filter getFilter() {
		// Without a combo box the remembered filter is used, and a null from either source falls
		// back to ALL.
		FindingSeverity.Filter f = Objects.isNull(severityFilter) ? FindingSeverity.remembered() : severityFilter.getValue();
		return Objects.isNull(f) ? FindingSeverity.Filter.ALL : f;
	}

	public void setFilter(FindingSeverity.Filter filter) {
		if (Objects.nonNull(severityFilter)) {
			// Unlike the else branch, this branch does not call applyFilter; it only changes the
			// combo box selection, which getFilter reads.
			severityFilter.getSelectionModel().select(Objects.isNull(filter) ? FindingSeverity.Filter.ALL : filter);
		} else {
			// No combo box, so the choice is stored where getFilter's remembered() lookup finds
			// it, and the view is refiltered directly.
			FindingSeverity.remember(filter);
			applyFilter();
		}
	}

	public List<String> getShownEntries() {
		// Returns a copy, so changes by the caller do not touch the view.
		return new ArrayList<>(linesTextArea.getItems());
	}

	public String getCountText() {
		return Objects.isNull(countLabel) ? "" : countLabel.getText();
	}

	/**
	 * Called when the user clicks the "clear list" button.
	 */
	@FXML
	public void handleClearListClick() {
		allEntries.clear();
		// A new empty list replaces errorList instead of clearing it, so the list object the
		// caller passed in is left unchanged.
		errorList = new ArrayList<>();
		applyFilter();
	}

	/**
	 * Called when the user clicks the "Close" button.
	 */
	@FXML
	public void handleCloseClick() {
		allEntries.clear();
		linesTextArea.getItems().clear();
		okClicked = true;
		dialogStage.close();
	}

	@FXML
	public void handleSaveAsClick() {

		// The dialog opens in the last used folder, and that folder is updated after any chosen
		// file, even if saving fails.
		File iniDir = Utils.getLastUsedFolderAsFile();
		initFC("Save Current Errorlist", iniDir, null,
				new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*")
				);
		File workFile = fC.showSaveDialog(manager.getStage());

		if (Objects.nonNull(workFile)){
			// Exports the full stored list, not only the entries the current filter shows.
			boolean saved = xlmsUtils.saveErrorList(workFile, this.getErrorList());
			if (saved) {
				manager.showLinkNotification("Export successfull "+workFile.getName()+" saved.", workFile.getAbsolutePath(), 3);
			}
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}


	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	/**
	 * Returns true if the user clicked OK, false otherwise.
	 */
	public boolean isOkClicked() {
		return okClicked;
	}

	//------------------ required by the presenter base class
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		//none
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		//none
	}

	@Override
	public void clearForm() {
		// errorList is kept, so a later Save As still exports the previous list.
		allEntries.clear();
		linesTextArea.getItems().clear();
	}

	//----------- ErrorList

	public List<String> getErrorList() {
		if (Objects.isNull(errorList)) {
			errorList = new ArrayList<>();
		}
		return errorList;
	}

	public void setErrorList(List<String> errorList) {
		this.errorList = errorList;
		// The new list is copied into allEntries, and the combo box is synced before filtering so
		// the view uses the current choice.
		allEntries.clear();
		allEntries.addAll(getErrorList());
		FindingSeverity.sync(severityFilter);
		applyFilter();
	}

}
