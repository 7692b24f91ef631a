/*
 * Backs a dialog that lists SEIError records in a table where each row can copy its message to the
 * clipboard, the whole list can be exported to an .xlsx file, and the dialog can be closed. Two
 * collections are kept side by side: errorList is what gets exported, and the table's items are
 * what is shown. setErrorList replaces both and addAllErrors appends to both. clearForm and
 * handleCloseClick empty only the table. setDialogStage must be called before handleCloseClick,
 * because closing goes through dialogStage.
 */
package ch.section11.tr.presentation.seierror;

import ch.section11.sei.SEIError;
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

import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeiErrorPresenter extends AbstractPresenter implements Initializable {

	static final Logger logger = LoggerFactory.getLogger(SeiErrorPresenter.class);

	private Stage dialogStage;
	/**
	 * Set to true only by handleCloseClick, so isOkClicked tells the caller whether the dialog was
	 * left through the close action.
	 */
	private boolean okClicked = false;
	private List<SEIError> errorList = null;

	@FXML
	private TableView<SEIError> linesTextArea;
	
	@FXML
	private TableColumn<SEIError, String> dossierNumberColumn;
	@FXML
	private TableColumn<SEIError, String> accNumberColumn;
	@FXML
	private TableColumn<SEIError, String> persNumberColumn;
	@FXML
	private TableColumn<SEIError, String> messageColumn;
	
	@Inject
	private CrsXlsmUtils xlmsUtils;
	

	/**
	 * Each column wraps the getter's result in a new SimpleStringProperty, so a cell shows a
	 * snapshot of the value and does not follow later changes to the SEIError.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		 dossierNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getDossierNoForGUI()));
		 accNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getAccountIDForGUI()));
		 persNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getPersonIDForGUI()));
		 messageColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getMesssageForGUI()));
		 
		 // every row gets a context menu to copy the selected error message
		 linesTextArea.setRowFactory(tableView -> {
		        TableRow<SEIError> row = new TableRow<>();
		        ContextMenu contextMenu= new ContextMenu();
		 		MenuItem copyMenuItem = new MenuItem("Copy Error Message to Clipboard");
		 		
		 		// The action takes no row argument; handleCopyClick reads the table's current
		 		// selection instead of the row this menu belongs to.
		 		copyMenuItem.setOnAction(event -> handleCopyClick());
		 		contextMenu.getItems().add(copyMenuItem);
		 		row.setContextMenu(contextMenu);
		        return row;
		    });
		 
	}
	
	
	private void handleCopyClick() {
		final Clipboard clipboard = Clipboard.getSystemClipboard();
		final ClipboardContent content = new ClipboardContent();
		// The clipboard gets getMesssageForClip, which is a separate getter from getMesssageForGUI
		// used for the message column.
		content.putString(linesTextArea.getSelectionModel().getSelectedItem().getMesssageForClip());
		clipboard.setContent(content);
		
	}

	@FXML
	public void handleCloseClick() {
		linesTextArea.getItems().clear();
		okClicked = true;
		dialogStage.close();
	}

	/**
	 * initFC sets up the inherited chooser fC with the last used folder and an xlsx filter;
	 * showSaveDialog returns null when the user cancels, and then nothing happens.
	 */
	@FXML
	public void handleSaveAsClick() {
		File workFile = null;
		File iniDir = Utils.getLastUsedFolderAsFile();
		initFC("Save Current Errorlist", iniDir, null, new FileChooser.ExtensionFilter("XLSX", "*.xlsx"), new FileChooser.ExtensionFilter("All File", "*.*"));
		workFile = fC.showSaveDialog(manager.getStage());
		
		if (Objects.nonNull(workFile)) {
			// Exports getErrorList() rather than the table items, so errors emptied from the table
			// by clearForm are still written.
			boolean saved = xlmsUtils.saveSEIErrorList(workFile, getErrorList());
			if (saved)
				manager.showLinkNotification("Export successfull " + workFile.getName() + " saved.",workFile.getAbsolutePath(),3);
			// The last used folder is updated whether or not the save succeeded; only the
			// three-argument notification depends on the result.
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}
	
	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	public boolean isOkClicked() {
		return okClicked;
	}

	/**
	 * Both overrides are left empty because this dialog has no validated buttons and no external
	 * close listener.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	@Override
	public void clearForm() {
		linesTextArea.getItems().clear();
	}

	/**
	 * Lazily creates an empty list, so callers and the export never get null even before
	 * setErrorList is called.
	 */
	public List<SEIError> getErrorList() {
		if (Objects.isNull(errorList)) {
			errorList = new ArrayList<SEIError>();
		}
		return errorList;
	}

	/**
	 * Keeps the caller's list itself, so later addAllErrors calls also add to that list; passing
	 * null makes getErrorList create a new empty list and the table ends up empty.
	 */
	public void setErrorList(List<SEIError> errorList) {
		this.errorList = errorList;
		linesTextArea.getItems().clear();		
		linesTextArea.getItems().addAll(getErrorList());
	}

	/**
	 * Adds the same elements to errorList and to the table, keeping the export and the display
	 * aligned.
	 */
	public void addAllErrors(Collection<SEIError> all) {
		getErrorList().addAll(all);
		linesTextArea.getItems().addAll(all);
		
	}

}
