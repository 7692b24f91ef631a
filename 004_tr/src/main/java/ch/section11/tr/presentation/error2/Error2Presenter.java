/*
 * Shows error messages in a one-column TableView dialog, lets the user copy a message through a
 * right-click menu, and exports the messages to an .xlsx file picked in a save dialog. A backing
 * list holds the messages: setErrorList replaces it and addAllErrors appends to it, and both
 * rebuild the table's items from it. Saving always exports that list, while close and clearForm
 * empty only the table. Closing sets okClicked and closes the stage handed in by setDialogStage,
 * which must happen first.
 */
package ch.section11.tr.presentation.error2;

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

public class Error2Presenter extends AbstractPresenter implements Initializable {
	final static Logger logger = LoggerFactory.getLogger(Error2Presenter.class);

	private Stage dialogStage;
	private boolean okClicked = false;
	private List<String> errorList = null;

	@FXML
	private TableView<String> linesTextArea;
	@FXML
	private TableColumn<String, String> accNumberColumn;

	@Inject
	private CrsXlsmUtils xlmsUtils;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		accNumberColumn.setText("Error");
		// Rows are plain strings, so each cell shows the string itself.
		accNumberColumn.setCellValueFactory(data -> new SimpleStringProperty(data.getValue()));

		// rightclick copy to clipboard
		linesTextArea.setRowFactory(tableView -> {
			final TableRow<String> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem copyMenuItem = new MenuItem("Copy Error Message to Clipboard");
			copyMenuItem.setOnAction((ActionEvent event) -> {
				handleCopyClick();
			});
			contextMenu.getItems().add(copyMenuItem);
			row.setContextMenu(contextMenu);
			return row;
		});
	}

	/**
	 * put message from selected table row to Clipboard
	 */
	private void handleCopyClick() {
		Clipboard clipboard = Clipboard.getSystemClipboard();
		ClipboardContent content = new ClipboardContent();
		content.putString(linesTextArea.getSelectionModel().getSelectedItem());
		clipboard.setContent(content);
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
		File workFile = fC.showSaveDialog(manager.getStage());

		if (Objects.nonNull(workFile)) {
			// Exports the backing list, not the table's rows, so errors removed from view by
			// clearForm are still written.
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
		// Kept by reference; null leaves an empty list on the next read and an empty table.
		this.errorList = errorList;

		linesTextArea.getItems().clear();
		linesTextArea.getItems().addAll(getErrorList());
	}

	public void addAllErrors(Collection<String> all) {
		getErrorList().addAll(all);
		// setAll rebuilds the table from the whole list, so a table emptied by clearForm shows
		// every error again: two stored errors, table cleared, one more added, gives three rows.
		linesTextArea.getItems().setAll(getErrorList());
	}
}
