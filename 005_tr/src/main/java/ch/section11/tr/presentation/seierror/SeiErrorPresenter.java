package ch.section11.tr.presentation.seierror;

import ch.section11.sei.SEIError;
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

import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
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

/**
 * Dialog that lists SEI errors, filters them by severity, copies a message and exports the list to
 * XLSX.
 */
public class SeiErrorPresenter extends AbstractPresenter implements Initializable {

	final static Logger logger = LoggerFactory.getLogger(SeiErrorPresenter.class);

    private Stage dialogStage;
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
	@FXML
	private ComboBox<FindingSeverity.Filter> severityFilter;
	@FXML
	private Label countLabel;

	/**
	 * This is the unfiltered source of the table. The table items are only the filtered view.
	 */
	private final List<SEIError> allEntries = new ArrayList<>();

	@Inject
	private CrsXlsmUtils xlmsUtils;

	/**
	 * Initializes the controller class. This method is automatically called after
	 * the fxml file has been loaded.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Set the cell value factories
		dossierNumberColumn
				.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getDossierNoForGUI()));
		accNumberColumn
				.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getAccountIDForGUI()));
		persNumberColumn
				.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getPersonIDForGUI()));
		messageColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getMesssageForGUI()));
		messageColumn.setCellFactory(MessageCells.tooltipCellFactory());

		// Copy uses the table's current selection; nothing is copied when no row is selected.
		linesTextArea.setRowFactory(tableView -> {
			TableRow<SEIError> row = new TableRow<>();
			ContextMenu contextMenu = new ContextMenu();

			MenuItem copyMenuItem = new MenuItem("Copy Error Message to Clipboard");
			copyMenuItem.setOnAction(event -> handleCopyClick());
			contextMenu.getItems().add(copyMenuItem);
			row.setContextMenu(contextMenu);
			return row;
		});

		FindingSeverity.install(severityFilter, this::applyFilter);
		// Fills the table once with the initial filter.
		applyFilter();
	}

	private static FindingSeverity severityOf(SEIError error) {
		return FindingSeverity.of(Objects.isNull(error) ? null : error.getMesssageForGUI());
	}

	/** Shows all entries or only those of the selected {@link FindingSeverity.Filter}. */
	private void applyFilter() {
		// The items are replaced as a whole. The count label is optional and is skipped when
		// absent.
		linesTextArea.getItems()
				.setAll(FindingSeverity.select(allEntries, SeiErrorPresenter::severityOf, getFilter()));
		if (Objects.nonNull(countLabel)) {
			countLabel.setText(FindingSeverity.countText(linesTextArea.getItems().size(), allEntries.size()));
		}
	}

	/** The currently selected filter, or the remembered one when there is no filter box. */
	public FindingSeverity.Filter getFilter() {
		FindingSeverity.Filter f = Objects.isNull(severityFilter) ? FindingSeverity.remembered()
				: severityFilter.getValue();
		// Falls back to ALL when no filter is chosen.
		return Objects.isNull(f) ? FindingSeverity.Filter.ALL : f;
	}

	/** Selects the given severity group, or remembers it when there is no filter box. */
	public void setFilter(FindingSeverity.Filter filter) {
		if (Objects.nonNull(severityFilter)) {
			severityFilter.getSelectionModel().select(Objects.isNull(filter) ? FindingSeverity.Filter.ALL : filter);
		} else {
			// Without a filter box, nothing triggers a refresh, so the filter is applied here
			// directly.
			FindingSeverity.remember(filter);
			applyFilter();
		}
	}

	/**
	 * The entries currently shown in the list - depends on the severity filter.
	 * Saving uses all errors, see {@link #getErrorList()}.
	 */
	public List<SEIError> getShownEntries() {
		return new ArrayList<>(linesTextArea.getItems());
	}

	/** The message count as shown to the user. */
	public String getCountText() {
		return Objects.isNull(countLabel) ? "" : countLabel.getText();
	}

	@FXML
	public void handleClearListClick() {
		allEntries.clear();
		// A fresh empty list is set, so a later save writes no errors.
		errorList = new ArrayList<>();
		applyFilter();
	}

	private void handleCopyClick() {
		Clipboard clipboard = Clipboard.getSystemClipboard();
		ClipboardContent content = new ClipboardContent();
		SEIError selected = linesTextArea.getSelectionModel().getSelectedItem();
		if (Objects.isNull(selected)) {
			return;
		}
		content.putString(selected.getMesssageForClip());
		clipboard.setContent(content);
	}

	@FXML
	public void handleCloseClick() {
		allEntries.clear();
		linesTextArea.getItems().clear();
		okClicked = true;
		dialogStage.close();
    }

	/**
	 * Saves the current list of errors to an Excel file.
	 */
	@FXML
	public void handleSaveAsClick() {
		// Exports getErrorList, not the shown entries, so the severity filter never narrows the
		// file. A cancelled dialog does nothing. The folder is remembered even when saving fails.
		File iniDir = Utils.getLastUsedFolderAsFile();
		initFC("Save Current Errorlist", iniDir, null, new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File workFile = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(workFile)) {
			boolean saved = xlmsUtils.saveSEIErrorList(workFile, getErrorList());
			if (saved) {
				manager.showLinkNotification("Export successfull " + workFile.getName() + " saved.",
						workFile.getAbsolutePath(), 3);
			}
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}

	/**
	 * Sets the stage of this dialog.
     */
    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    /**
     * Returns true once the dialog was closed via the close button, false otherwise.
     */
    public boolean isOkClicked() {
        return okClicked;
    }

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// Optional: no button style handling
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// Optional: no close button handling
	}

	/**
	 * errorList is left as it is, so a later save still writes the previous errors.
	 */
	@Override
	public void clearForm() {
		allEntries.clear();
		linesTextArea.getItems().clear();
	}

	/**
	 * Returns all errors - also the ones hidden by the severity filter, so that
	 * the saving of the error list stays complete.
	 */
	public List<SEIError> getErrorList() {
		// Created lazily so callers never receive null.
		if (Objects.isNull(errorList)) {
			errorList = new ArrayList<>();
		}
		return errorList;
	}

	/**
	 * Sets the error list to show and applies the current severity filter.
	 */
	public void setErrorList(List<SEIError> errorList) {
		// A null list becomes an empty one through getErrorList. The filter box is synced before
		// filtering so the view matches it.
		this.errorList = errorList;
		allEntries.clear();
		allEntries.addAll(getErrorList());
		FindingSeverity.sync(severityFilter);
		applyFilter();
	}
}
