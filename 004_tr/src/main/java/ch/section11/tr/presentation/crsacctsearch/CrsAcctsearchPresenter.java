/*
 * Runs a modal search dialog over a list of account records and reports which record the user
 * picked. The caller supplies the stage and the list through setDialogStage and setAccList;
 * setAccList also empties the form. Each search fills the table with the records that match the
 * term. Selecting a row enables the select button, and closing through it stores the record's
 * position in accList. After the stage closes, the caller reads isOkClicked and getSearchIndex.
 * Matching and all column text go through an AccountHolderSearcher, which defaults to
 * AcctHolderSearcherImpl and can be replaced with setSearcher.
 */
package ch.section11.tr.presentation.crsacctsearch;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.AccountHolderSearcher;
import ch.section11.tr.crs.AcctHolderSearcherImpl;
import ch.section11.tr.presentation.AbstractPresenter;

import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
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

public class CrsAcctsearchPresenter<T> extends AbstractPresenter implements Initializable, Validateable {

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

	private Stage dialogStage;
	private boolean okClicked = false;
	private List<T> accList;
	/**
	 * Filled by each search with the accList positions of the matched records, in match order;
	 * slots past the match count stay zero.
	 */
	private int[] index;
	/**
	 * Position in accList of the record chosen on select, or -1 after cancel or when nothing was
	 * chosen.
	 */
	private int searchIndex = -1;
	private AccountHolderSearcher<T> searcher;

	/**
	 * The constructor. The constructor is called before the initialize() method.
	 */
	public CrsAcctsearchPresenter() {
		// Unchecked cast: the default searcher is used for whatever record type T the dialog
		// holds.
		searcher = (AccountHolderSearcher<T>) new AcctHolderSearcherImpl();
	}

	/**
	 * Initializes the controller class. This method is automatically called after
	 * the fxml file has been loaded.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Initialize the account table with its three columns.
		selectButton.setDisable(true);
		// Each column asks the searcher for its text row by row, so the table shows any record
		// type the searcher handles.
		accountNumberColumn.setCellValueFactory((cellData) -> new SimpleStringProperty(getAccountNumber(cellData.getValue())));
		nameColumn.setCellValueFactory((cellData) -> new SimpleStringProperty(getAccountName(cellData.getValue())));
		tinColumn.setCellValueFactory((cellData) -> new SimpleStringProperty(getTIN(cellData.getValue())));

		accountTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		// Keeps the select button enabled only while a row is selected.
		accountTable.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> showAccountHolder(newValue));
	}

	public boolean isOkClicked() {
		return okClicked;
	}

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	/**
	 * @return the accList
	 */
	public List<T> getAccList() {
		return accList;
	}

	/**
	 * @param accList the accList to set
	 */
	public void setAccList(List<T> accList) {
		// Clears the search field and the table first, so results for an earlier list are not left
		// showing against the new one.
		clearForm();
		this.accList = accList;

	}

	/**
	 * @return the searchIndex
	 */
	public int getSearchIndex() {
		return searchIndex;
	}

	@FXML
	private void handleSearchClick() {
		// The table is rebuilt from scratch on every search; with a blank term or no list it stays
		// empty and select stays disabled.
		String searchTerm = searchTF.getText().trim();

		accountTable.getItems().clear();
		selectButton.setDisable(true);
		if (!searchTerm.isEmpty() && Objects.nonNull(accList)) {
			// Example: with three records where only the first and third match, the table shows
			// those two and index becomes {0, 2, 0}.
			index = new int[accList.size()];
			int i = 0;
			int outerIndex = 0;
			for (T singleRecord : accList) {
				if (containsValue(singleRecord, searchTerm)) {
					accountTable.getItems().add(singleRecord);
					index[i++] = outerIndex;
				}
				outerIndex++;
			}
		}
	}

	private boolean containsValue(T record, String searchTerm) {
		return this.getSearcher().containsValue(record, searchTerm);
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

		T selected = accountTable.getSelectionModel().getSelectedItem();
		// The select button is enabled only while a row is selected, so selected is a record of the
		// last search and its position in accList is looked up directly, as sorting reorders rows.
		searchIndex = indexInAccList(selected);
		okClicked = true;
		dialogStage.close();
	}

	/**
	 * Compares by identity, so only the very object shown in the table is found; an equal copy or
	 * a null selection gives -1.
	 */
	private int indexInAccList(T record) {
		for (int k = 0; k < accList.size(); k++) {
			if (accList.get(k) == record) {
				return k;
			}
		}
		return -1;
	}

	@FXML
	private void handleCancleClick() {
		// Resets the result so a caller reading getSearchIndex after cancel sees -1, even if an
		// earlier select had set it.
		okClicked = false;
		searchIndex = -1;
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

	/**
	 * The dialog holds no data of its own and never reports validation errors.
	 */
	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {
		return true;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		selectButton.setOnAction(eventHandler);
		cancleButton.setOnAction(eventHandler);

	}

	@Override
	public void clearForm() {
		// Only the field and the table are emptied; okClicked and searchIndex keep their values.
		searchTF.clear();
		accountTable.getItems().clear();
	}

	/**
	 * @return the searcher
	 */
	public AccountHolderSearcher<T> getSearcher() {
		return searcher;
	}

	/**
	 * @param searcher the searcher to set
	 */
	public void setSearcher(AccountHolderSearcher<T> searcher) {
		this.searcher = searcher;
	}

}
