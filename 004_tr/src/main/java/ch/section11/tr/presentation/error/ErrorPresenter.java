/*
 * Shows error messages in a ListView dialog and exports them to an .xlsx file picked in a save
 * dialog. A backing list holds the messages: setErrorList replaces it, addAllErrors appends to it,
 * and each mirrors its change into the view's items. Saving always exports the backing list. Close
 * and clearForm empty only the view, so the two can differ. Closing sets okClicked and closes the
 * stage that setDialogStage must have supplied first.
 */
package ch.section11.tr.presentation.error;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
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
	 * Null until set or first read; getErrorList creates an empty list on demand.
	 */
	private List<String> errorList = null;

	@FXML
	private ListView<String> linesTextArea;

	@Inject
	private CrsXlsmUtils xlmsUtils;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	@FXML
	public void handleCloseClick() {
		linesTextArea.getItems().clear();
		okClicked = true;
		dialogStage.close();
	}

	@FXML
	public void handleSaveAsClick() {
		File iniDir = Utils.getLastUsedFolderAsFile();
		initFC("Save Current Errorlist", iniDir, null, new FileChooser.ExtensionFilter("XLSX", "*.xlsx"), new FileChooser.ExtensionFilter("All File", "*.*"));
		// Null when the user cancels, in which case nothing is saved.
		File workFile = fC.showSaveDialog(manager.getStage());

		if (Objects.nonNull(workFile)) {
			// Exports the backing list, not the rows on screen, so errors cleared from the view
			// are still written.
			boolean saved = xlmsUtils.saveErrorList(workFile, getErrorList());

			if (saved) {
				// Export successful
				manager.showLinkNotification("Export successfull " + workFile.getName() + " saved.", workFile.getAbsolutePath(), 3);
			}

			// The folder is remembered even if the export failed.
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}

	// Sets the stage of this dialog.
	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	public boolean isOkClicked() {
		return okClicked;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler)
	{
	}

	@Override
	public void clearForm() {
		linesTextArea.getItems().clear();
	}

	public List<String> getErrorList() {
		if (Objects.isNull(errorList)) {
			errorList = new ArrayList<>();
		}
		return errorList;
	}

	public void setErrorList(List<String> errorList) {
		// The caller's list is kept by reference, so later changes to it reach a save but not the
		// view; passing null leaves an empty list on the next read.
		this.errorList = errorList;

		linesTextArea.getItems().clear();
		linesTextArea.getItems().addAll(getErrorList());
	}

	public void addAllErrors(Collection<String> all) {
		getErrorList().addAll(all);
		linesTextArea.getItems().addAll(all);
	}
}
