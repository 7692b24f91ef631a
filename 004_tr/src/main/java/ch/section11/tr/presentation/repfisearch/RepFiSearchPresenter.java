package ch.section11.tr.presentation.repfisearch;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ListReplace;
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

/**
 * Dialog that filters a reporting FI list by a search term. It reports the chosen entry's position
 * in the full list, not its row in the filtered table.
 */
public class RepFiSearchPresenter extends AbstractPresenter implements Initializable, Validateable {

  final static Logger logger = LoggerFactory.getLogger(CrsAcctsearchPresenter.class);

  @FXML
  private TextField searchTF;

  @FXML
  private Button selectButton;

  @FXML
  private Button searchButton;

  @FXML
  private Button cancleButton;

  @FXML
  private TableView<CorrectableReportOrganisationType> repFiTable;
  @FXML
  private TableColumn<CorrectableReportOrganisationType, String> repFiNameColumn;
  @FXML
  private TableColumn<CorrectableReportOrganisationType, String> tinColumn;

  private Stage dialogStage;
  private boolean okClicked = false;
  private List<CorrectableReportOrganisationType> repFiList;
  /**
   * -1 means no entry was chosen; cancel resets it to -1.
   */
  private int searchIndex = -1;

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    // Nothing is selected when the dialog opens, so select starts disabled.
    selectButton.setDisable(true);
    // Initialize Table Columns with data
    // repFi name
    repFiNameColumn
        .setCellValueFactory(
            cellData -> new SimpleStringProperty(getRepFIName(cellData.getValue())));
    // tinColumn
    tinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(getIN(cellData.getValue())));

    // Single selection, so one selected row maps to exactly one list position.
    repFiTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

    // Listen for selection changes and enable the select button
    // only while an entry is selected.
    repFiTable
        .getSelectionModel()
        .selectedItemProperty()
        .addListener((observable, oldValue, newValue) -> showReportingFi(newValue));

  }

  /**
   * Returns true if the user clicked OK, false otherwise.
   */
  public boolean isOkClicked() {
    return okClicked;
  }

  /**
   * Sets the stage of this dialog.
   */
  public void setDialogStage(Stage dialogStage) {
    this.dialogStage = dialogStage;
  }

  /**
   * Gets the reporting FI list of the dialog.
   */
  public List<CorrectableReportOrganisationType> getAccList() {
    return repFiList;
  }

  public void setRepFiList(List<CorrectableReportOrganisationType> repFiList) {
    // The table is cleared before the new list is stored, so rows from a previous list don't stay
    // visible.
    clearForm();
    this.repFiList = repFiList;
  }

  /**
   * Enables the select button if a reporting FI is selected, disables it
   * otherwise.
   *
   * @param newValue the selected reporting FI or null
   */
  private void showReportingFi(CorrectableReportOrganisationType newValue) {
    if (newValue != null) {
      selectButton.setDisable(false);
    } else {
      selectButton.setDisable(true);
    }
  }

  /**
   * Joins all non-null names, each followed by a space, e.g. names "A" and "B" give "A B ". A null
   * or empty name list gives "".
   */
  protected String getRepFIName(CorrectableReportOrganisationType singleRecord) {

    String retVal = "";

    if (Objects.isNull(singleRecord)) {
      return "No name found";
    }

    // get name;
    List<NameOrganisationType> names = singleRecord.getName();
    if (Objects.nonNull(names)) {
      Iterator<NameOrganisationType> iterator = names.iterator();
      while (iterator.hasNext()) {
        NameOrganisationType nameOrganisationType = iterator.next();
        if (Objects.nonNull(nameOrganisationType)) {
          try {
            retVal += nameOrganisationType.getValue() + " ";
          } catch (NullPointerException e) {
            // ignore incomplete entries
          }
        }
      }
    }
    return retVal;
  }


  /**
   * Joins TINs the same way as names; a null record shows "No IN".
   */
  private String getIN(CorrectableReportOrganisationType singleRecord) {

    String retVal = "";

    if (Objects.isNull(singleRecord)) {
      return "No IN";
    }

    // get IN;
    List<TINType> ins = singleRecord.getTIN();
    if (Objects.nonNull(ins)) {
      Iterator<TINType> iterator = ins.iterator();
      while (iterator.hasNext()) {
        TINType in = iterator.next();
        if (Objects.nonNull(in)) {
          try {
            retVal += in.getValue() + " ";
          } catch (NullPointerException e) {
            // ignore incomplete entries
          }
        }
      }
    }
    return retVal;
  }

  @Override
  protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    // NOP

  }

  @Override
  public boolean containsData() {
    return false;
  }

  @Override
  public boolean isValid(List<String> errors) {
    // always true
    return true;
  }

  @Override
  public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    // Select and cancel share the handler passed in, so it must tell the two apart if it needs to.
    selectButton.setOnAction(eventHandler);
    cancleButton.setOnAction(eventHandler);
  }

  @Override
  public void clearForm() {
    searchTF.clear();
    repFiTable.getItems().clear();
  }

  /**
   * Called when the user clicks search.
   */
  @FXML
  private void handleSearchClick() {
    // create a search action
    String searchTerm = searchTF.getText().trim();
    // reset the table
    repFiTable.getItems().clear();
    selectButton.setDisable(true);
    // An empty or whitespace-only term, or no list set yet, leaves the table empty.
    if (!searchTerm.isEmpty() && Objects.nonNull(repFiList)) {
      // search in list
      for (CorrectableReportOrganisationType singleRecord : repFiList) {
        // The term is lowercased here and containsValue lowercases each value, so matching ignores
        // case.
        if (containsValue(singleRecord, searchTerm.toLowerCase())) {
          repFiTable.getItems().add(singleRecord);
        }
      }
    }
  }

  /**
   * Called when the user clicks ok.
   */
  @FXML
  private void handleCloseClick() {

    // Turns the selected entry back into its position in repFiList.
    searchIndex = ListReplace.indexOf(repFiList, repFiTable.getSelectionModel().getSelectedItem());
    okClicked = true;
    dialogStage.close();
  }

  /**
   * Called when the user clicks cancle.
   */
  @FXML
  private void handleCancleClick() {
    okClicked = false;
    searchIndex = -1;
    dialogStage.close();
  }

  public int getSearchIndex() {
    return searchIndex;
  }

  /**
   * Searches for the term in the TINs and names of the reporting FI.
   *
   * @param singleRecord the reporting FI
   * @param searchTerm the lower case search term
   * @return true if a TIN or name contains the search term
   */
  private boolean containsValue(CorrectableReportOrganisationType singleRecord,
      String searchTerm) {

    boolean retVal = false;

    if (Objects.isNull(singleRecord)) {
      return retVal;
    }

    // get IN;
    List<TINType> ins = singleRecord.getTIN();
    if (Objects.nonNull(ins)) {
      Iterator<TINType> iterator = ins.iterator();
      while (iterator.hasNext()) {
        TINType in = iterator.next();
        if (Objects.nonNull(in)) {
          try {
            retVal |= in.getValue().toLowerCase().contains(searchTerm);
          } catch (NullPointerException e) {
            // ignore incomplete entries
          }
        }
      }
    }

    // get name;
    List<NameOrganisationType> names = singleRecord.getName();
    if (Objects.nonNull(names)) {
      Iterator<NameOrganisationType> iterator = names.iterator();
      while (iterator.hasNext()) {
        NameOrganisationType nameOrganisationType = iterator.next();
        if (Objects.nonNull(nameOrganisationType)) {
          try {
            retVal |= nameOrganisationType.getValue().toLowerCase().contains(searchTerm);
          } catch (NullPointerException e) {
            // ignore incomplete entries
          }
        }
      }
    }

    return retVal;
  }

}
