/*
 * Drives a dialog that searches a list of reporting financial institution records supplied by the
 * caller and reports the position of the chosen one. The caller supplies the list through
 * setRepFiList and the stage through setDialogStage. A search fills the table with records whose
 * identification numbers or names contain the term, ignoring case. Selecting a row enables the
 * select button. Confirming looks the selected record up in the original list by reference, so
 * getSearchIndex gives its position there. isOkClicked and getSearchIndex are meant to be read
 * after the stage closes.
 */
package ch.section11.tr.presentation.crsrepfisearch;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.crsacctsearch.CrsAcctsearchPresenter;

import java.net.URL;
import java.util.Iterator;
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

public class CrsRepFiSearchPresenter extends AbstractPresenter implements Initializable, Validateable {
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
    private TableView<CorrectableOrganisationPartyType> repFiTable;
    @FXML
    private TableColumn<CorrectableOrganisationPartyType, String> repFiNameColumn;
    @FXML
    private TableColumn<CorrectableOrganisationPartyType, String> tinColumn;

    private Stage dialogStage;
    /**
     * Set to true only by handleCloseClick and to false by handleCancleClick, so it keeps its last
     * value if the stage closes without either handler running.
     */
    private boolean okClicked = false;
    /**
     * Source list that handleSearchClick searches and handleCloseClick scans; setRepFiList
     * replaces it as a whole after clearing the form.
     */
    private List<CorrectableOrganisationPartyType> repFiList;
    /**
     * After a search, index[k] is the position in repFiList of the k-th matching record, and
     * unused slots stay 0; with five records matching at positions 1 and 3 it holds {1, 3, 0, 0,
     * 0}.
     */
    private int[] index;
    /**
     * Position in repFiList of the confirmed record; it is -1 when the selection was not found or
     * the dialog was cancelled.
     */
    private int searchIndex = -1;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Initialize the reporting FI table with the two columns.
        selectButton.setDisable(true);
        // Each cell gets a new, unbound property holding derived text, so the text is computed
        // from the record when the cell is filled.
        repFiNameColumn.setCellValueFactory(
                cellData -> new SimpleStringProperty(getRepFIName(cellData.getValue())));
        tinColumn.setCellValueFactory(
                cellData -> new SimpleStringProperty(getIN(cellData.getValue())));
        // Single selection leaves handleCloseClick exactly one selected item to look up.
        repFiTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Listen for selection changes and enable the select button when a Reporting FI is selected.
        repFiTable.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> showReportingFi(newValue));

    }

    public boolean isOkClicked() {
        return okClicked;
    }

    /**
     * Sets the stage of this dialog.
     *
     * @param dialogStage
     */
    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    /**
     * @return the populated list
     */
    public List<CorrectableOrganisationPartyType> getAccList() {
        return repFiList;
    }

    /**
     * clear the form and store the repfi list to search in
     *
     * @param repFiList
     */
    public void setRepFiList(List<CorrectableOrganisationPartyType> repFiList) {
        // Clearing first removes rows and search text left from an earlier list, so no stale row
        // can be confirmed against the new list.
        clearForm();
        this.repFiList = repFiList;
    }

    /**
     * A non-null selection enables the select button; a cleared selection, for example after a new
     * search empties the table, disables it again.
     */
    private void showReportingFi(CorrectableOrganisationPartyType newValue) {
        if (newValue != null) {
            selectButton.setDisable(false);
        } else {
            selectButton.setDisable(true);
        }
    }

    /**
     * Joins the values of all non-null name entries, each followed by one space, so the names
     * "Alpha" and "Bank" give "Alpha Bank " with a trailing space. A null or empty name list gives
     * an empty string, and a null record gives a fixed placeholder.
     */
    protected String getRepFIName(CorrectableOrganisationPartyType singleRecord) {
        String retVal = "";
        if (Objects.isNull(singleRecord)) {
            return "No name found";
        }
        List<NameOrganisationType> names = singleRecord.getName();
        if (Objects.nonNull(names)) {
            for (Iterator<NameOrganisationType> iterator = names.iterator(); iterator.hasNext(); ) {
                NameOrganisationType nameOrganisationType = iterator.next();
                if (Objects.nonNull(nameOrganisationType)) {
                    try {
                        retVal += nameOrganisationType.getValue() + " ";
                    } catch (NullPointerException npEx) {
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Uses the same joining rule as getRepFIName, applied to the identification numbers, with its
     * own placeholder for a null record.
     */
    private String getIN(CorrectableOrganisationPartyType singleRecord) {
        String retVal = "";
        if (Objects.isNull(singleRecord)) {
            return "No IN";
        }
        List<OrganisationINType> ins = singleRecord.getIN();
        if (Objects.nonNull(ins)) {
            for (Iterator<OrganisationINType> iterator = ins.iterator(); iterator.hasNext(); ) {
                OrganisationINType in = iterator.next();
                if (Objects.nonNull(in)) {
                    try {
                        retVal += in.getValue() + " ";
                    } catch (NullPointerException npEx) {
                    }
                }
            }
        }
        return retVal;
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        // Both buttons get the caller's handler, so the caller is notified on select and on cancel
        // alike.
        selectButton.setOnAction(eventHandler);
        cancleButton.setOnAction(eventHandler);
    }

    @Override
    public void clearForm() {
        searchTF.clear();
        repFiTable.getItems().clear();
    }

    @FXML
    private void handleSearchClick() {
        // Leading and trailing spaces are dropped, so a term made only of spaces counts as empty.
        String searchTerm = searchTF.getText().trim();
        // The table and the select button are reset before matching, so an empty term or a null
        // list leaves an empty table and a disabled button.
        repFiTable.getItems().clear();
        selectButton.setDisable(true);
        if (!searchTerm.isEmpty()) {
            if (Objects.nonNull(repFiList)) {
                int i = 0;
                int outerIndex = 0;
                // Sized to the whole list so every possible match has a slot; i counts matches and
                // outerIndex counts every record.
                index = new int[repFiList.size()];
                for (CorrectableOrganisationPartyType singleRecord : repFiList) {
                    // The term is lowercased here and containsValue lowercases each field, so
                    // "bank" matches a name such as "Zurich Bank AG".
                    if (containsValue(singleRecord, searchTerm.toLowerCase())) {
                        repFiTable.getItems().add(singleRecord);
                        index[i++] = outerIndex;
                    }
                    outerIndex++;
                }
            }
        }
    }

    @FXML
    private void handleCloseClick() {
        CorrectableOrganisationPartyType selItem = repFiTable.getSelectionModel().getSelectedItem();
        // Reset first so the result stays -1 when the selected item is not found in repFiList.
        searchIndex = -1;
        // Compares by reference (==), not equals, so among records with equal data only the exact
        // instance shown in the table matches; the first hit ends the scan.
        for (int j = 0; j < repFiList.size(); j++) {
            if (repFiList.get(j) == selItem) {
                searchIndex = j;
                break;
            }
        }

        // Set before closing, so the result is already in place when the stage closes.
        okClicked = true;
        dialogStage.close();
    }

    @FXML
    private void handleCancleClick() {
        okClicked = false;
        searchIndex = -1;
        dialogStage.close();
    }

    /**
     * @return -1 if search failed else the correct index of the record
     */
    public int getSearchIndex() {
        return searchIndex;
    }

    /**
     * Returns true when any non-null identification number or name value, once lowercased,
     * contains searchTerm, which must already be lowercase. The |= keeps scanning after a hit. An
     * entry whose value throws a NullPointerException on toLowerCase is caught and counts as no
     * match.
     */
    private boolean containsValue(CorrectableOrganisationPartyType singleRecord, String searchTerm) {
        boolean retVal = false;
        // A null record never matches, so it is never added to the table.
        if (Objects.isNull(singleRecord)) {
            return retVal;
        }
        List<OrganisationINType> ins = singleRecord.getIN();
        if (Objects.nonNull(ins)) {
            for (Iterator<OrganisationINType> iterator = ins.iterator(); iterator.hasNext(); ) {
                OrganisationINType in = iterator.next();
                if (Objects.nonNull(in)) {
                    try {
                        retVal |= in.getValue().toLowerCase().contains(searchTerm);
                    } catch (NullPointerException npEx) {
                    }
                }
            }
        }
        List<NameOrganisationType> names = singleRecord.getName();
        if (Objects.nonNull(names)) {
            for (Iterator<NameOrganisationType> iterator = names.iterator(); iterator.hasNext(); ) {
                NameOrganisationType nameOrganisationType = iterator.next();
                if (Objects.nonNull(nameOrganisationType)) {
                    try {
                        retVal |= nameOrganisationType.getValue().toLowerCase().contains(searchTerm);
                    } catch (NullPointerException npEx) {
                    }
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
}
