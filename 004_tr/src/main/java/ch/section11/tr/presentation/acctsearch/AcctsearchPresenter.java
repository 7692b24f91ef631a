/*
 * Runs a dialog that searches a list of account report records and returns the position of the
 * record the user picks. The caller passes the records with setAccList, which also clears the
 * form, and passes the stage with setDialogStage. Each search tests every record with
 * containsValue and lists the matches in a single-selection table whose columns show account
 * number, holder name and TIN. Select stays disabled until a row is selected; choosing it stores
 * the row's index in the original list, while cancel stores -1. Once the dialog closes, the caller
 * reads isOkClicked and getSearchIndex.
 */
package ch.section11.tr.presentation.acctsearch;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ListReplace;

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
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AcctsearchPresenter extends AbstractPresenter implements Initializable, Validateable {
    
    final static Logger logger = LoggerFactory.getLogger(AcctsearchPresenter.class);
    
    @FXML
    private TextField searchTF;
    
    @FXML
    private Button selectButton;
    
    @FXML
    private Button searchButton;
    
    @FXML
    private Button cancleButton;
    
/***********************************************************************************************************************/  
/* ACCOUNT TABLE */
    
    @FXML
    private TableView<CorrectableAccountReportType> accountTable;
    
    @FXML
    private TableColumn<CorrectableAccountReportType, String> accountNumberColumn;
    
    @FXML
    private TableColumn<CorrectableAccountReportType, String> nameColumn;
    
    @FXML
    private TableColumn<CorrectableAccountReportType, String> tinColumn;
    
/***********************************************************************************************************************/  
    
    @Inject 
    Manager manager;
    
    private Stage dialogStage;
    /**
     * True only after the dialog was closed through select. Cancel resets it to false.
     */
    private boolean okClicked = false;   
    /**
     * The records being searched, kept by reference. searchIndex is a position in this list, not
     * in the table.
     */
    private List<CorrectableAccountReportType> accList;
    /**
     * -1 means no record was chosen. It stays -1 until select is used and returns to -1 on cancel.
     */
    private int searchIndex = -1;
    

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        
        // Starts disabled because no row is selected yet, and handleCloseClick needs a selected
        // row.
        selectButton.setDisable(true);
        
/* INIT TABLE */        
        accountNumberColumn.setCellValueFactory(
        cellData -> new SimpleStringProperty(getAccountNumber(cellData.getValue())));
        
        nameColumn.setCellValueFactory(
        cellData -> new SimpleStringProperty(getAccountName(cellData.getValue())));
        
        tinColumn.setCellValueFactory(
        cellData -> new SimpleStringProperty(getTIN(cellData.getValue())));        
        
        // Enable the select button only while a row is selected.
        accountTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE); 
        // Every selection change, including the selection clearing when the table is emptied,
        // passes through showAccountHolder to toggle select.
        accountTable.getSelectionModel().selectedItemProperty().addListener(
            (observable, oldValue, newValue) -> showAccountHolder(newValue));
    }

    /**
     * Returns whether the user confirmed a selection
     * @return true if an account was selected
     */
    public boolean isOkClicked() {
        return okClicked;
    }
    
    /**
     * Sets the dialog stage
     * @param dialogStage 
     */
    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    public List<CorrectableAccountReportType> getAccList() {
        return accList;
    }

    /**
     * Clears the search text and the old results first, so rows from an earlier list are not left
     * in the table.
     */
    public void setAccList(List<CorrectableAccountReportType> accList) {
        clearForm();
        this.accList = accList;        
    }

    public int getSearchIndex() {
        return searchIndex;
    }

    
    @FXML
    private void handleSearchClick() {
        
        // Trimming makes a query of only spaces count as empty.
        String searchTerm = searchTF.getText().trim();
        
        // The table is emptied and select disabled before every search, so an empty query or a
        // null list leaves an empty table.
        accountTable.getItems().clear();
        selectButton.setDisable(true);
        
        if (!searchTerm.isEmpty() && Objects.nonNull(accList)) {
                     
            // Matches are added in accList order.
            for (CorrectableAccountReportType singleRecord : accList) {
                if (containsValue(singleRecord, searchTerm)) {                    
                    accountTable.getItems().add(singleRecord);
                }
            }
        }
    }

    /**
     * Splits the query into parts and tests them against the record's searchable fields. " OR " is
     * checked first and wins: "a AND b OR c" gives the parts "a and b" and "c", combined with OR.
     * The operators match only in upper case with single spaces, so "a or b" is one part. Each
     * part is lowercased and trimmed.
     */
    private boolean containsValue(CorrectableAccountReportType record, String searchTerm) {

        boolean retVal = false;
        boolean isAnd = true;
        
        ArrayList<String> terms = new ArrayList<>();
        ArrayList<String> searchTerms = new ArrayList<>();
        
        if (searchTerm.contains(" OR ")) {
            isAnd = false;
            String[] splitOrTerms = searchTerm.split(" OR ");
            for (String string : splitOrTerms) {
                searchTerms.add(string.toLowerCase().trim());
            }
        } else if (searchTerm.contains(" AND ")) {
            String[] splitAndTerms = searchTerm.split(" AND ");
            for (String string : splitAndTerms) {
                searchTerms.add(string.toLowerCase().trim());
            }
        } else {
            searchTerms.add(searchTerm.toLowerCase().trim());
        }
        
        // AND starts from true so that every part must match. OR starts from false so that any one
        // match is enough.
        retVal = isAnd;
        
        /* get all required values into an array */
        try {terms.add(record.getDocSpec().getDocRefId().toLowerCase());}
        catch (NullPointerException npe) {}
        
        try {terms.add(record.getAccountNumber().getValue().toLowerCase());}
        catch (NullPointerException npe) {}
        
        try {terms.add(record.getDocSpec().getDocRefId().toLowerCase());}
        catch (NullPointerException npe) {}
        
        // Both an individual holder and an organisation holder are read if present. Only the first
        // name entry and the first TIN are used, and an empty list is skipped through the caught
        // IndexOutOfBoundsException.
        if (Objects.nonNull(record.getAccountHolder())) {
            
            if (Objects.nonNull(record.getAccountHolder().getIndividual())) {

                try {terms.add(record.getAccountHolder().getIndividual().getName().get(0).getLastName().getValue().toLowerCase());}
                catch (NullPointerException | IndexOutOfBoundsException npe) {}

                try {terms.add(record.getAccountHolder().getIndividual().getName().get(0).getFirstName().getValue().toLowerCase());}
                catch (NullPointerException | IndexOutOfBoundsException npe) {}

                try {terms.add(record.getAccountHolder().getIndividual().getTIN().get(0).getValue().toLowerCase());}
                catch (NullPointerException | IndexOutOfBoundsException npe) {}
            }

            if (Objects.nonNull(record.getAccountHolder().getOrganisation())) {

                try {terms.add(record.getAccountHolder().getOrganisation().getTIN().get(0).getValue().toLowerCase());}
                catch (NullPointerException | IndexOutOfBoundsException npe) {}

                try {terms.add(record.getAccountHolder().getOrganisation().getName().get(0).getValue().toLowerCase());}
                catch (NullPointerException | IndexOutOfBoundsException npe) {}
            }
        }
        
        /* do the search */
        for (String searchFor : searchTerms) {
            
            // A part is found when it is a substring of any collected field, e.g. "12" finds
            // account number "ch1234". A record with no collected fields matches no part.
            boolean found = false;
            for (String singleTerm : terms) {            
                found = singleTerm.contains(searchFor);
                if (found) {
                    break;
                } 
            }
            
            // Every part is evaluated without stopping early. For a record with last name "x" and
            // account number "1234", "x AND 99" gives true && false = false, while "x OR 99" gives
            // true.
            if (isAnd) {
                retVal = retVal && found;
            } else {
                retVal = retVal || found;
            }
        }
        
        return retVal;
    }

    /**
     * Select is enabled exactly while a row is selected. handleCloseClick relies on this.
     */
    private void showAccountHolder(CorrectableAccountReportType newAccHolder) {
        if (newAccHolder != null) {
            selectButton.setDisable(false);
        } else {
            selectButton.setDisable(true);
        }
    }

    
    @FXML
    private void handleCloseClick() {
        
        // Relies on select being enabled only while a row is selected, so the selected record is
        // from the last search and is found in accList, whatever order the table is sorted in.
        searchIndex = ListReplace.indexOf(accList, accountTable.getSelectionModel().getSelectedItem());
        
        okClicked = true;
        dialogStage.close();
    }

    
    @FXML
    private void handleCancleClick() {
        
        okClicked = false;
        // Resets the index so that a selection made before the cancel is not reported to the
        // caller.
        searchIndex = -1;
        
        dialogStage.close();
    }

    /**
     * An individual holder takes precedence over an organisation. The individual's first name
     * entry is shown as "first, last" with "NA" for a missing part, e.g. a null first name and
     * last name "x" gives "NA, x". An organisation shows its first name entry, and anything else
     * gives "No name".
     */
    private String getAccountName(CorrectableAccountReportType accountRec) {

        String retVal = "No name";
        
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
        
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            List<NamePersonType> names;

            if (Objects.nonNull(indi)) {

                names = indi.getName();
                if (Objects.nonNull(names) && !names.isEmpty()) {
                    if (Objects.nonNull(names.get(0))) {
                        retVal = (Objects.nonNull(names.get(0).getFirstName())?names.get(0).getFirstName().getValue():"NA") 
                            + ", " + (Objects.nonNull(names.get(0).getLastName())? names.get(0).getLastName().getValue():"NA");
                    }
                }
            } else if (Objects.nonNull(orga)) {
                List<NameOrganisationType> names2 = orga.getName();
                if (Objects.nonNull(names2) && !names2.isEmpty()) {
                    if (Objects.nonNull(names2.get(0))) {
                        retVal = names2.get(0).getValue();
                    }
                }
            }
        }
        
        return retVal;        
    }
    
    /**
     * Returns "No account number" when the record or its account number is null.
     */
    private String getAccountNumber(CorrectableAccountReportType accountRec) {

        String retVal = "No account number";
        
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountNumber())) {
            retVal = accountRec.getAccountNumber().getValue();
        }
        
        return retVal;        
    }
    
    /**
     * Uses the individual's TIN list when an individual is present; otherwise it uses the
     * organisation's list. If the individual's list is empty, the organisation is not consulted.
     * The first entry's value is returned, or "No TIN".
     */
    private String getTIN(CorrectableAccountReportType accountRec) {

        String retVal = "No TIN";
        
        if (Objects.nonNull(accountRec) && Objects.nonNull(accountRec.getAccountHolder())) {
        
            PersonPartyType indi = accountRec.getAccountHolder().getIndividual();
            OrganisationPartyType orga = accountRec.getAccountHolder().getOrganisation();
            List<TINType> tinList = null;

            if (Objects.nonNull(indi)) {

                tinList = indi.getTIN();
            } else if (Objects.nonNull(orga)) {
                tinList = orga.getTIN();
            }
            if (Objects.nonNull(tinList) && !tinList.isEmpty()) {
                if (Objects.nonNull(tinList.get(0))) {
                    retVal = tinList.get(0).getValue();
                }
            }
        }
        
        return retVal;        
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
        // setOnAction replaces whatever onAction handler the buttons had, including one set from
        // FXML, so after this call both select and cancel run only eventHandler.
        selectButton.setOnAction(eventHandler);
        cancleButton.setOnAction(eventHandler);
    }

    @Override
    public void clearForm() {
        // Only the query and the result rows are cleared. accList, okClicked and searchIndex keep
        // their values.
        searchTF.clear();
        accountTable.getItems().clear();
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {     
    }
}
