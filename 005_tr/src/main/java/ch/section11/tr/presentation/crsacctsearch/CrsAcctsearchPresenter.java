/*
 * A dialog controller that filters a list of account records given by its caller by a search term,
 * shows the matches in a single-selection table, and reports the chosen record's position in that
 * list. The caller sets the stage and the list, shows the dialog, then reads isOkClicked and
 * getSearchIndex once it closes. The search fills the table from accList. Selecting a row enables
 * Select, which computes searchIndex; Cancel resets it. Matching and all three column texts are
 * handled by the AccountHolderSearcher.
 */
package ch.section11.tr.presentation.crsacctsearch;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.AccountHolderSearcher;
import ch.section11.tr.crs3.AcctHolderSearcherImpl;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ListReplace;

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

public class CrsAcctsearchPresenter<T> extends AbstractPresenter
		implements Initializable, Validateable {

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
	private TableView<T> accountTable;

	@FXML
	private TableColumn<T, String> accountNumberColumn;
	@FXML
	private TableColumn<T, String> nameColumn;
	@FXML
	private TableColumn<T, String> tinColumn;

	/**
	 * Must be set through setDialogStage before Select or Cancel is clicked, because both handlers
	 * close it.
	 */
	private Stage dialogStage;
	private boolean okClicked = false;

	private List<T> accList;
	/**
	 * -1 means no record was chosen. It changes only on Select and goes back to -1 on Cancel.
	 */
	private int searchIndex = -1;
	/**
	 * Default searcher. Replace it through setSearcher before searching so that matching and
	 * column texts follow the new record type.
	 */
	private AccountHolderSearcher<T> searcher = (AccountHolderSearcher<T>) new AcctHolderSearcherImpl();

	/**
	 * Initializes the controller class. This method is automatically called after
	 * the fxml file has been loaded.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Select stays disabled until the selection listener below sees a non-null row.
		selectButton.setDisable(true);

		accountNumberColumn
				.setCellValueFactory(cellData -> new SimpleStringProperty(getAccountNumber(cellData.getValue())));
		nameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(getAccountName(cellData.getValue())));
		tinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(getTIN(cellData.getValue())));

		// Single selection, so handleCloseClick works with exactly one selected item.
		accountTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		accountTable.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> showAccountHolder(newValue));
	}

	public boolean isOkClicked() {
		return this.okClicked;
	}

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	public List<T> getAccList() {
		return this.accList;
	}

	public void setAccList(List<T> accList) {
		clearForm(); // clear before setting new list in order to work with the new list entries
		this.accList = accList;
	}

	public int getSearchIndex() {
		return this.searchIndex;
	}

	@FXML
	private void handleSearchClick() {
		// Surrounding blanks are ignored, so "  4711 " searches for "4711".
		String searchTerm = searchTF.getText().trim();
		// Results of the previous search are removed first, and Select is disabled because the old
		// selection is gone.
		accountTable.getItems().clear();
		selectButton.setDisable(true);

		// A blank term leaves the table empty rather than listing every record.
		if (!searchTerm.isEmpty()) {
			// With no list set, a search leaves the table empty instead of failing.
			if (Objects.nonNull(this.accList)) {
				for (T singleRecord : this.accList) {
					// Matches are added in accList order.
					if (containsValue(singleRecord, searchTerm)) {
						accountTable.getItems().add(singleRecord);
					}
				}
			}
		}
	}

	private boolean containsValue(T record, String searchTerm) {
		return getSearcher().containsValue(record, searchTerm);
	}

	private void showAccountHolder(T newAccHolder) {
		if (newAccHolder != null) {
			selectButton.setDisable(false);
		} else {
			selectButton.setDisable(true);
		}
	}

	@FXML
	private void handleCloseClick() {
		// This needs a selected row and a previous search, which is why the select button is
		// enabled only while a row is selected. Example: with accList [a, b, c] and only b and c
		// matching, choosing c gives 2, whatever order the table is sorted in.
		this.searchIndex = ListReplace.indexOf(this.accList, accountTable.getSelectionModel().getSelectedItem());
		// Set before closing so the caller sees the result as soon as the dialog returns.
		okClicked = true;
		dialogStage.close();
	}

	@FXML
	private void handleCancleClick() {
		okClicked = false;
		this.searchIndex = -1;
		dialogStage.close();
	}

	private String getAccountName(T accountRec) {
		return getSearcher().getAccountName(accountRec);
	}

	private String getAccountNumber(T accountRec) {
		return getSearcher().getAccountNumber(accountRec);
	}

	private String getTIN(T accountRec) {
		return getSearcher().getTIN(accountRec);
	}

	@Override
	public boolean containsData() {
		// The dialog holds no data of its own and always reports itself valid, so it adds no
		// checks of its own.
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		return true;
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// Both buttons get the given handler, replacing any action handler they had before.
		selectButton.setOnAction(eventHandler);
		cancleButton.setOnAction(eventHandler);
	}

	@Override
	public void clearForm() {
		// Resets the search field and empties the result table.
		searchTF.clear();
		accountTable.getItems().clear();
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable t) {
		/* Nothing to do here. */ }

	public AccountHolderSearcher<T> getSearcher() {
		return searcher;
	}

	public void setSearcher(AccountHolderSearcher<T> searcher) {
		this.searcher = searcher;
	}
}
