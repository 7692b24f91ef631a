/*
 * Filters a caller-supplied list of information packages by a search term and lets the user pick
 * one record in a modal dialog. The caller hands over the list with setInfoPackList, which first
 * empties the form, and may preload a term with setSearchTerm, which runs the search at once.
 * setDialogStage must be called before either close handler runs. handleSearchClick rebuilds the
 * table from seiList using containsValue, a case-insensitive substring test over several fields,
 * and selecting a row enables the select button. After the dialog closes, isOkClicked and
 * getSearchIndex tell the caller whether a record was chosen and where it sits in the list.
 */
package ch.section11.tr.presentation.seisearch;

import ch.section11.sei.InformationPackage;
import ch.section11.sei.SEIXML;
import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ListReplace;
import ch.section11.tr.sei.PersonType;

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

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeiSearchPresenter extends AbstractPresenter implements Initializable, Validateable {

    private static final Logger logger = LoggerFactory.getLogger(SeiSearchPresenter.class);

    @Inject
    private SEIXML seiHelper;

    @FXML
    private TextField searchTF;

    @FXML
    private Button selectButton;

    @FXML
    private Button searchButton;

    @FXML
    private Button cancleButton;

    @FXML
    private TableView<InformationPackage> seiTable;

    @FXML
    private TableColumn<InformationPackage, String> dossierNameColumn;

    @FXML
    private TableColumn<InformationPackage, String> accountColumn;

    /**
     * Both close handlers call close on this stage, so it must be set before the dialog's buttons
     * are used.
     */
    private Stage dialogStage;
    private boolean okClicked = false;
    private List<InformationPackage> seiList;
    /**
     * Starts at -1 and goes back to -1 on cancel; otherwise it holds the index computed when
     * select is clicked.
     */
    private int searchIndex = -1;



    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // No row is selected at startup, so select stays disabled until the selection listener
        // below enables it.
        selectButton.setDisable(true);
        // Both columns get their text through seiHelper each time a cell is filled, not from
        // stored strings.
        dossierNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(getDossierNo(cellData.getValue())));
        accountColumn.setCellValueFactory(cellData -> new SimpleStringProperty(getAcct(cellData.getValue())));
        seiTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Every selection change, including a change to no selection (null), toggles the select
        // button through showInfoPackage.
        seiTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> showInfoPackage(newValue));

    }


    private void showInfoPackage(InformationPackage newValue) {
        selectButton.setDisable(newValue == null);

    }

    private String getAcct(InformationPackage iP) {
        return seiHelper.getAccountNumber(iP);
    }

    private String getDossierNo(InformationPackage iP) {
        return seiHelper.getDossierSerialNumber(iP);

    }


    /**
     * The term goes into the search field through the inherited helper and the search runs right
     * away. If seiList is still null, the table stays empty.
     */
    public void setSearchTerm(final String searchTerm) {
        this.setTextInputControlSave(searchTerm, searchTF);
        handleSearchClick();
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {

    }

    public boolean isOkClicked() {
        return okClicked;
    }

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    public List<InformationPackage> getInfoPackageList() {
        return seiList;
    }

    /**
     * Clears the field and the table before storing the new list, so old results never show
     * against new data; the reference is kept, not copied.
     */
    public void setInfoPackList(List<InformationPackage> seiList) {
        this.clearForm();
        this.seiList = seiList;

    }

    @Override
    public boolean containsData() {
        return false;
    }

    @Override
    public boolean isValid(List<String> errors) {
        return true;
    }

    /**
     * Installs one handler on both buttons; setOnAction replaces any action they already had.
     */
    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        selectButton.setOnAction(eventHandler);
        cancleButton.setOnAction(eventHandler);
    }

    @Override
    public void clearForm() {
       searchTF.clear();
       seiTable.getItems().clear();
    }

    @FXML
    private void handleSearchClick() {

        // A blank term or a missing list leaves the table empty.
        final String searchTerm = searchTF.getText().trim();
        // Each search starts from an empty table with select disabled, so a selection from an
        // earlier search cannot survive.
        seiTable.getItems().clear();
        selectButton.setDisable(true);
        if (!searchTerm.isEmpty() && Objects.nonNull(seiList)) {
            for (InformationPackage singleRecord : seiList) {
                // Example: the term "AB" becomes "ab" and matches a record whose account holder is
                // "Cabot".
                if (containsValue(singleRecord, searchTerm.toLowerCase())) {
                    seiTable.getItems().add(singleRecord);

                }
            }
        }
    }

    @FXML
    private void handleCloseClick() {
        // Finds the selected record's position in seiList, independent of the table's sort order.
        searchIndex = ListReplace.indexOf(seiList, seiTable.getSelectionModel().getSelectedItem());

        okClicked = true;
        dialogStage.close();
    }

    @FXML
    private void handleCancleClick() {
        okClicked = false;
        // Cancel drops any earlier choice, so getSearchIndex never reports a record from a
        // previous selection.
        searchIndex = -1;

        dialogStage.close();
    }

    public int getSearchIndex() {
        return searchIndex;
    }

    /**
     * Tests the account holder, account number and dossier serial number, then each person's
     * specific ID and table name, and stops at the first field that contains the term. Null fields
     * are skipped, and a null record or term gives false.
     */
    private boolean containsValue(InformationPackage singleRecord, String searchTerm) {

        boolean found = false;
        if (Objects.isNull(singleRecord) || searchTerm == null) return found;
        // convert to lower case
        searchTerm = searchTerm.toLowerCase();


        String acctHolder = singleRecord.getAccountHolder();
        if (acctHolder != null) {
            found = acctHolder.toLowerCase().contains(searchTerm);
        }
        if (!found) {
            acctHolder = seiHelper.getAccountNumber(singleRecord);
            if (acctHolder != null) {
                found = acctHolder.toLowerCase().contains(searchTerm);
            }
        }

        if (!found) {
            String dossier = seiHelper.getDossierSerialNumber(singleRecord);
            if (dossier != null) {
                found = dossier.toLowerCase().contains(searchTerm);
            }
        }
        if (!found) {
            // An empty person list leaves found false.
            List<PersonType> persList = seiHelper.getPersonList(singleRecord);
            for (PersonType personType : persList) {
                if (personType != null) {
                    String id = personType.getFISpecificPersonID();
                    if (id != null) {
                        found = id.toLowerCase().contains(searchTerm);
                    }
                    String name = personType.getNameForTable();
                    if (!found && name != null) {
                        found = name.toLowerCase().contains(searchTerm);
                    }
                    // Returns on the first matching person; without this, the next person's ID
                    // test would overwrite found.
                    if (found) {
                        return found;
                    }
                }
            }
        }

        return found;
    }
}
