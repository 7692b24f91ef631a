/*
 * Backs an error dialog that shows findings as table rows (a message plus an optional entry
 * label), with a severity filter, a count label, and navigation from a row to the item it refers
 * to. Rows come from three feeds: plain strings through setErrorList, CARF validation errors
 * through setErrors or the live bindErrors, and free messages through setFindings, whose locate
 * function finds each message's target. Each feed unbinds any live list, resets navigator,
 * jumpable and clearAction, rebuilds errorList as the export lines, and passes its rows to
 * showRows, which refills allRows and refilters. While a list is bound, each change runs
 * refreshBoundErrors, which moves to the FX thread, rebuilds the rows and restores the selection.
 */
package ch.section11.tr.presentation.error2;

import ch.section11.tr.Validateable;
import ch.section11.tr.carf.model.ReportItem;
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
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Error2Presenter extends AbstractPresenter implements Initializable {

	final static Logger logger = LoggerFactory.getLogger(Error2Presenter.class);	

	private Stage dialogStage;
	private boolean okClicked = false;
	
	/**
	 * Holds the export lines that Save As writes; each feed sets it, and the CARF and findings
	 * feeds set it to the toExportString form of each row.
	 */
	private List<String> errorList = null;
	/**
	 * Stored untyped; each feed wraps its typed consumer with a cast. Null disables Go to entry
	 * for every row.
	 */
	private Consumer<Object> navigator = null;
	/**
	 * Null means any row that has a target and a navigator can be jumped to.
	 */
	private Predicate<Object> jumpable = null;

	@FXML
	private TableView<ErrorRow> linesTextArea;

	@FXML
	private TableColumn<ErrorRow, String> accNumberColumn;

	@FXML
	private TableColumn<ErrorRow, String> entryColumn;

	@FXML
	private Button gotoEntryButton;

	@FXML
	private ComboBox<FindingSeverity.Filter> severityFilter;

	@FXML
	private Label countLabel;

	//--- filter
	private final List<ErrorRow> allRows = new ArrayList<>();

	/**
	 * Callback supplied by the owner for Clear list; every feed and clearForm reset it to null.
	 */
	private Runnable clearAction = null;
	/**
	 * Non-null only while bound; unbindErrors and isBound test this field.
	 */
	private ObservableList<ch.section11.tr.error.Error> boundErrors = null;
	private Function<ReportItem, String> boundDescriber = null;
	/**
	 * A single listener instance kept in a field, so removeListener in unbindErrors removes the
	 * same object that bindErrors added.
	 */
	private final ListChangeListener<ch.section11.tr.error.Error> boundListener = change -> refreshBoundErrors();
	/**
	 * Volatile because list changes may set it off the FX thread, while the scheduled refresh
	 * resets it on the FX thread.
	 */
	private volatile boolean refreshPending = false;

	@Inject
	private CrsXlsmUtils xlmsUtils;


	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The column named accNumberColumn shows the message text; the entry column stays hidden
		// until a feed that has entries shows it.
		accNumberColumn.setText("Error");
		accNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getMessage()));
		entryColumn.setText("Entry");
		entryColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getEntry()));
		entryColumn.setVisible(false);

		accNumberColumn.setCellFactory(MessageCells.tooltipCellFactory());
		entryColumn.setCellFactory(MessageCells.tooltipCellFactory());

		// Each table row gets its own context menu and double-click handler, both acting on
		// whichever item the row currently holds.
		linesTextArea.setRowFactory(tableView -> {
			final TableRow<ErrorRow> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();

			final MenuItem gotoMenuItem = new MenuItem("Go to entry");
			gotoMenuItem.setOnAction(event -> goToEntry(row.getItem()));
			contextMenu.getItems().add(gotoMenuItem);

			contextMenu.getItems().add(new SeparatorMenuItem());

			final MenuItem copyMenuItem = new MenuItem("Copy Error Message to Clipboard");
			copyMenuItem.setOnAction(event -> handleCopyClick());
			contextMenu.getItems().add(copyMenuItem);

			// Enabling is checked each time the menu opens, because a row's item changes as the
			// table reuses rows.
			contextMenu.setOnShowing(event -> gotoMenuItem.setDisable(!canGoTo(row.getItem())));

			row.setOnMouseClicked(event -> {
				// Only a primary-button double click on a non-empty row navigates.
				if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2 && !row.isEmpty()) {
					goToEntry(row.getItem());
				}
			});

			row.setContextMenu(contextMenu);
			return row;
		});

		// The button is optional in the FXML. It is shown and takes layout space only while the
		// entry column is visible, and it is disabled unless the selected row passes canGoTo.
		if (Objects.nonNull(gotoEntryButton)) {
			gotoEntryButton.managedProperty().bind(gotoEntryButton.visibleProperty());
			gotoEntryButton.visibleProperty().bind(entryColumn.visibleProperty());
			gotoEntryButton.disableProperty().bind(Bindings.createBooleanBinding(
					() -> !canGoTo(linesTextArea.getSelectionModel().getSelectedItem()),
					linesTextArea.getSelectionModel().selectedItemProperty()));
		}

		// The filter combo box is set up with applyFilter as its callback, then the view is
		// filtered once so the count label is filled from the start.
		FindingSeverity.install(severityFilter, this::applyFilter);
		applyFilter();
	}

	//////// filter

	private void applyFilter() {
		linesTextArea.getItems().setAll(
				FindingSeverity.select(allRows, ErrorRow::getSeverity, getFilter()));
		if (Objects.nonNull(countLabel)) {
			countLabel.setText(FindingSeverity.countText(
					linesTextArea.getItems().size(), allRows.size()));
		}
	}

	/**
	 * A null list leaves the table empty. The combo box is synced before filtering so the new rows
	 * use the current choice.
	 */
	private void showRows(List<ErrorRow> rows) {
		allRows.clear();
		if (Objects.nonNull(rows)) {
			allRows.addAll(rows);
		}
		FindingSeverity.sync(severityFilter);
		applyFilter();
	}



	/**
	 * Without a combo box the remembered filter is used, and a null from either source falls back
	 * to ALL.
	 */
	public FindingSeverity.Filter getFilter() {
		FindingSeverity.Filter f = Objects.isNull(severityFilter) ? FindingSeverity.remembered() : severityFilter.getValue();
		return Objects.isNull(f) ? FindingSeverity.Filter.ALL : f;
	}

	public void setFilter(FindingSeverity.Filter filter) {
		if (Objects.nonNull(severityFilter)) {
			// Only the selection changes here; unlike the else branch, applyFilter is not called.
			severityFilter.getSelectionModel().select(Objects.isNull(filter) ? FindingSeverity.Filter.ALL : filter);
		} else {
			FindingSeverity.remember(filter);
			applyFilter();
		}
	}

	public String getCountText() {
		return Objects.isNull(countLabel) ? "" : countLabel.getText();
	}

	/**
	 * Called when the user clicks the "clear list" button.
	 */
	@FXML
	public void handleClearListClick() {
		// While bound with an owner action, the action runs and the view is rebuilt from the bound
		// list at once. The binding, navigator and action all stay in place.
		if (Objects.nonNull(boundErrors) && Objects.nonNull(clearAction)) {
			clearAction.run();
			refreshBoundErrors();
		} else {
			// Otherwise everything is reset. The action is taken out and nulled before it runs, so
			// it fires only once.
			unbindErrors();
			allRows.clear();
			errorList = new ArrayList<>();
			navigator = null;
			jumpable = null;
			applyFilter();
			Runnable action = clearAction;
			clearAction = null;
			if (Objects.nonNull(action)) {
				action.run();
			}
		}
	}


	public void setClearAction(Runnable clearAction) {
		this.clearAction = clearAction;
	}

	/**
	 * Called when the user asks to go to the selected error's entry.
	 */
	@FXML
	public void handleGoToEntryClick() {
		goToEntry(linesTextArea.getSelectionModel().getSelectedItem());
	}

	/** True when the row carries an entry it can jump to. */
	public boolean canGoTo(ErrorRow row) {
		// Example: a row with a target while navigator is null gives false; with a navigator and
		// jumpable null, any non-null target gives true.
		return row != null && row.getTarget() != null && navigator != null
				&& (jumpable == null || jumpable.test(row.getTarget()));
	}

	/** Navigates to the row's target if possible; returns whether it did. */
	public boolean goToEntry(ErrorRow row) {
		// Callers can use the return value to learn whether navigation happened, since rows
		// without a reachable target are ignored.
		if (!canGoTo(row)) {
			return false;
		}
		navigator.accept(row.getTarget());
		return true;
	}

	private void handleCopyClick() {
		final Clipboard clipboard = Clipboard.getSystemClipboard();
		final ClipboardContent content = new ClipboardContent();
		// Copies the selected row's export form, with the entry in brackets when present; with no
		// selection the clipboard is left unchanged.
		ErrorRow selected = linesTextArea.getSelectionModel().getSelectedItem();
		if (selected == null) return;
		content.putString(selected.toExportString());
		clipboard.setContent(content);
	}

	/**
	 * Called when the user clicks the "Close" button.
	 */
	@FXML
	public void handleCloseClick() {
		// Unbinds before clearing, so later changes to the list cannot refill a closed dialog.
		unbindErrors();
		allRows.clear();
		linesTextArea.getItems().clear();
		okClicked = true;
		dialogStage.close();
	}

	@FXML
	public void handleSaveAsClick() {

		File iniDir = Utils.getLastUsedFolderAsFile();
		initFC("Save Current Errorlist", iniDir, null,
				new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*")
				);
		File workFile = fC.showSaveDialog(manager.getStage());

		if (Objects.nonNull(workFile)){
			// Writes errorList, which for the CARF and findings feeds already holds the
			// entry-tagged export lines of every row, filtered or not.
			boolean saved = xlmsUtils.saveErrorList(workFile, this.getErrorList());
			if (saved) {
				manager.showLinkNotification("Export successfull "+workFile.getName()+" saved.", workFile.getAbsolutePath(), 3);
			}
			Utils.setLastUsedFolder(workFile.getParent());
		}
	}


	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
		// Release the bound list whenever the window is hidden, not only via
		// the Close button.
		if (Objects.nonNull(dialogStage)) {
			// Hiding the window by any means drops the listener on the bound list; unbindErrors
			// does nothing when nothing is bound.
			dialogStage.addEventHandler(WindowEvent.WINDOW_HIDDEN,
					event -> unbindErrors());
		}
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
		// Also drops clearAction and shows zero of zero, but keeps errorList, so a later Save As
		// still exports the old lines.
		unbindErrors();
		allRows.clear();
		clearAction = null;
		linesTextArea.getItems().clear();
		if (Objects.nonNull(countLabel)) {
			countLabel.setText(FindingSeverity.countText(0, 0));
		}
	}

	//----------- ErrorList (plain)

	public List<String> getErrorList() {
		if (Objects.isNull(errorList)) {
			errorList = new ArrayList<>();
		}
		return errorList;
	}

	public void setErrorList(List<String> errorList) {
		// The plain feed has no targets, so canGoTo is false for every row; each row's severity
		// comes from its text through the three-argument ErrorRow constructor.
		unbindErrors();
		this.errorList = errorList;
		navigator = null;
		jumpable = null;
		clearAction = null;
		entryColumn.setVisible(false);

		List<ErrorRow> rows = new ArrayList<>();
		for (String line : getErrorList()) {
			rows.add(new ErrorRow(line, null, null));
		}
		showRows(rows);
	}

	//----------- CARF errors

	/**
	 * Shows CARF errors in the dialog, with their entry in an "Entry" column.
	 *
	 * @param errors the validation errors to show
	 * @param describer resolves an error's entry to a label (can be null)
	 * @param navigator selects the entry (can be null to disable navigation)
	 */
	public void setErrors(List<ch.section11.tr.error.Error> errors,
			Function<ReportItem, String> describer, Consumer<ReportItem> navigator) {
		unbindErrors();
		// The typed consumer is wrapped, with a cast of each target to ReportItem; CARF rows only
		// carry ReportItem targets.
		this.navigator = Objects.isNull(navigator) ? null : target -> navigator.accept((ReportItem) target);
		jumpable = null;
		clearAction = null;
		entryColumn.setVisible(true);

		showRows(carfRows(errors, describer));
	}

	/**
	 * Builds the rows and, as a side effect, replaces errorList with their export lines. Null
	 * errors are skipped, and the entry is empty when an error has no report item or there is no
	 * describer.
	 */
	private List<ErrorRow> carfRows(List<ch.section11.tr.error.Error> errors, Function<ReportItem, String> describer) {
		List<ErrorRow> rows = new ArrayList<>();
		List<String> lines = new ArrayList<>();
		if (errors != null) {
			for (ch.section11.tr.error.Error error : errors) {
				if (error == null) {
					continue;
				}
				ReportItem item = error.getReportItem().orElse(null);
				String entry = item != null && describer != null ? describer.apply(item) : "";
				// Severity is taken from the error object itself, not parsed from the display
				// text.
				ErrorRow row = new ErrorRow(error.toDisplayString(), entry, item, FindingSeverity.of(error));
				rows.add(row);
				lines.add(row.toExportString());
			}
		}
		errorList = lines;
		return rows;
	}

	/**
	 * Binds the dialog to a live error list: every change to the list
	 * refreshes the view.
	 */
	public void bindErrors(ObservableList<ch.section11.tr.error.Error> errors,
			Function<ReportItem, String> describer, Consumer<ReportItem> navigator) {
		// A snapshot is shown first through setErrors, which also unbinds any earlier list; only
		// then is the listener added. A null list shows an empty table and binds nothing.
		setErrors(errors == null ? null : new ArrayList<>(errors), describer, navigator);
		if (Objects.nonNull(errors)) {
			boundErrors = errors;
			boundDescriber = describer;
			errors.addListener(boundListener);
		}
	}

	/** Stops mirroring the bound error list; the last snapshot stays shown. */
	public void unbindErrors() {
		if (Objects.nonNull(boundErrors)) {
			boundErrors.removeListener(boundListener);
			boundErrors = null;
			boundDescriber = null;
		}
	}

	public boolean isBound() {
		return Objects.nonNull(boundErrors);
	}

	private void refreshBoundErrors() {
		// Off the FX thread the refresh is moved onto it; pending refreshes are
		// coalesced so many changes schedule a single refresh.
		if (!Platform.isFxApplicationThread()) {
			// Off the FX thread, at most one refresh is queued at a time; the flag is reset just
			// before the queued refresh runs, so changes made after that point queue a new one.
			if (!refreshPending) {
				refreshPending = true;
				Platform.runLater(() -> {
					refreshPending = false;
					refreshBoundErrors();
				});
			}
			return;
		}
		// The list may have been unbound between queueing and running, so a late refresh does
		// nothing.
		if (Objects.isNull(boundErrors)) {
			return;
		}
		ErrorRow selected = linesTextArea.getSelectionModel().getSelectedItem();
		// Rebuilds from a copy of the bound list, so the loop does not iterate the live list
		// itself.
		showRows(carfRows(new ArrayList<>(boundErrors), boundDescriber));
		if (Objects.nonNull(selected)) {
			for (ErrorRow row : linesTextArea.getItems()) {
				// The selection is restored to the first row with the same target object and an
				// equal message; if no row matches, nothing is selected.
				if (row.getTarget() == selected.getTarget()
						&& row.getMessage().equals(selected.getMessage())) {
					linesTextArea.getSelectionModel().select(row);
					break;
				}
			}
		}
	}

	/**
	 * Shows messages with a navigation link to the item that {@code locate}
	 * finds in each of them.
	 *
	 * @param messages the messages to show
	 * @param locate extracts the entry target from a message (null if none)
	 * @param describer resolves a target to a label
	 * @param navigator selects a target
	 */
	public <T> void setFindings(List<String> messages,
			Function<String, T> locate, Function<T, String> describer, Consumer<T> navigator) {
		setFindings(messages, locate, describer, navigator, null);
	}

	/**
	 * Variant where {@code jumpable} restricts "Go to entry" to the targets
	 * it accepts.
	 */
	public <T> void setFindings(List<String> messages,
			Function<String, T> locate, Function<T, String> describer,
			Consumer<T> navigator, Predicate<? super T> jumpable) {
		unbindErrors();
		// The unchecked casts hold because every target comes from locate and is therefore a T.
		Consumer<Object> jump = Objects.isNull(navigator) ? null : item -> navigator.accept((T) item);
		this.navigator = jump;
		Predicate<Object> reachable = Objects.isNull(jumpable) ? null : item -> jumpable.test((T) item);
		this.jumpable = reachable;
		clearAction = null;

		List<ErrorRow> rows = new ArrayList<>();
		List<String> lines = new ArrayList<>();
		if (Objects.nonNull(messages)) {
			for (String message : messages) {
				// A null message or a missing locate gives no target; the entry is empty whenever
				// there is no target or no describer.
				T target = (Objects.isNull(locate) || Objects.isNull(message)) ? null : locate.apply(message);
				String entry = (Objects.isNull(target) || Objects.isNull(describer)) ? "" : describer.apply(target);
				ErrorRow row = new ErrorRow(message, entry, target);
				rows.add(row);
				lines.add(row.toExportString());
			}
		}
		errorList = lines;
		// The entry column is shown even when every entry is empty.
		entryColumn.setVisible(true);
		showRows(rows);
	}

	/**
	 * Immutable row: a null message or entry becomes an empty string, and a null severity becomes
	 * ERROR.
	 */
	public static final class ErrorRow {
		private final String message;
		private final String entry;
		private final Object target;
		private final FindingSeverity severity;

		public ErrorRow(String message, String entry, Object target) {
			this(message, entry, target, FindingSeverity.of(message));
		}

		public ErrorRow(String message, String entry, Object target, FindingSeverity severity) {
			this.message = message == null ? "" : message;
			this.entry = entry == null ? "" : entry;
			this.target = target;
			this.severity = severity == null ? FindingSeverity.ERROR : severity;
		}

		public FindingSeverity getSeverity() {
			return severity;
		}

		public String getMessage() {
			return message;
		}

		public String getEntry() {
			return entry;
		}

		public Object getTarget() {
			return target;
		}

		/**
		 * Returns null for targets that are not ReportItems, such as those from setFindings.
		 */
		public ReportItem getReportItem() {
			return target instanceof ReportItem item ? item : null;
		}

		/** Single-line form used for export and the copy action. */
		public String toExportString() {
			// Example: message "X" with entry "Y" gives "X [Y]"; with an empty entry it gives just
			// "X".
			return entry.isEmpty() ? message : message + " [" + entry + "]";
		}
	}

	public List<ErrorRow> getRows() {
		// Copy of the rows the current filter shows.
		return new ArrayList<>(linesTextArea.getItems());
	}

	/** All rows, unfiltered. */
	public List<ErrorRow> getAllRows() {
		return new ArrayList<>(allRows);
	}

}
