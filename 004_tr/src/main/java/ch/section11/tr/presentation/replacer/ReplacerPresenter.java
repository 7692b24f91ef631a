/*
 * Dialog for swapping out characters in a CRS document: setData stores the document and fills the
 * table with one row per character string the IrelandValidator puts into its list, each with an
 * empty replacement. The user types replacements into the second column, and each commit moves
 * editing to the next row. On replace, getData turns the rows into a map, the validator's
 * replaceChars applies it to the stored document, and the result goes to the manager's CRS
 * presenter. setData must run before a replace, or the stored document is still null.
 */
package ch.section11.tr.presentation.replacer;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.validators.IrelandValidator;
import ch.section11.tr.presentation.AbstractPresenter;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReplacerPresenter extends AbstractPresenter implements Initializable {

  private static final Logger logger = LoggerFactory.getLogger(ReplacerPresenter.class);
  @FXML
  private TableView<ReplacerPair> charTable;
  @FXML
  private TableColumn<ReplacerPair, String> col_key;
  @FXML
  private TableColumn<ReplacerPair, String> col_repl;
  @FXML
  private ProgressBar indicator;
  @FXML
  private Label fileInfo_LB;

  @Inject
  Manager manager;
  /**
   * Set only by setData and passed unchanged to replaceChars.
   */
  private CRSOECD oecdCRS;


  @Override
  public void initialize(URL url, ResourceBundle resourceBundle) {
    initTable();
  }

  @FXML
  void btnCancelClicked(ActionEvent event) {
    closeStage(event);
  }

  /**
   * The event source must be a Node inside a Stage, or the casts fail.
   */
  protected void closeStage(ActionEvent event) {
    Node source = (Node) event.getSource();
    Stage stage = (Stage) source.getScene().getWindow();
    stage.close();
  }

  @FXML
  void handleReplaceClick(ActionEvent event) {
    fileInfo_LB.setText("");
    // A negative progress makes the bar indeterminate; 1.0 below shows it full.
    indicator.setProgress(-1.0);

    IrelandValidator validator = new IrelandValidator();
    HashMap<String, String> replacementList = getData();

    manager.getCRSPresenter().setCrsOECD(validator.replaceChars(oecdCRS, replacementList));
    indicator.setProgress(1.0);
    fileInfo_LB.setText("Done");
  }

  private void initTable() {
    // Columns can only be edited while the table itself is editable.
    charTable.setEditable(true);
    initCols();
  }

  private void initCols() {
    // PropertyValueFactory finds "key" and "replace" on ReplacerPair by reflection, so a renamed
    // accessor leaves the cells empty.
    col_key.setCellValueFactory(new PropertyValueFactory<>("key"));
    col_key.setEditable(true);
    col_key.setCellFactory(TextFieldTableCell.forTableColumn());

    col_repl.setCellValueFactory(new PropertyValueFactory<>("replace"));
    col_repl.setEditable(true);
    col_repl.setCellFactory(TextFieldTableCell.forTableColumn());
    // store the replacement and move on to edit the next row
    col_repl.setOnEditCommit(e -> {
      ((ReplacerPair) e.getTableView().getItems().get(e.getTablePosition().getRow()))
          .setReplace(e.getNewValue());
      // Deferred so the row change happens after the current edit has fully ended.
      Platform.runLater(() -> {
        e.getTableView().requestFocus();
        e.getTableView().scrollTo(e.getTablePosition().getRow());
        int i = e.getTableView().getSelectionModel().getSelectedIndex();
        // Forces a layout pass so the newly scrolled-to row has cells before edit is called.
        e.getTableView().layout();
        // With 3 rows and row 0 selected, row 1 is selected and edited; on row 2 the selection
        // stays and no edit starts.
        if (i < e.getTableView().getItems().size() - 1) {
          e.getTableView().getSelectionModel().select(i + 1);
          e.getTableView().edit(e.getTableView().getSelectionModel().getSelectedIndex(), col_repl);
        } else {
          e.getTableView().getSelectionModel().select(i);
        }
      });
    });
  }

  /**
   * Replaces all rows, so earlier edits are lost.
   */
  public void setData(CRSOECD oecdCRS) {
    this.oecdCRS = oecdCRS;

    IrelandValidator validator = new IrelandValidator();
    List<String> invalidChars = new ArrayList<>();
    validator.validateCharSet(oecdCRS, invalidChars, false);

    charTable.setItems(FXCollections.observableArrayList(invalidChars
        .stream()
        .map(k -> new ReplacerPair(k, ""))
        .collect(Collectors.toList())));
  }

  public HashMap<String, String> getData() {
    // Duplicate keys keep the last row's replacement: rows ("x","") and ("x","y") give {x=y};
    // unedited rows map to "".
    HashMap<String, String> result = new HashMap<>();
    charTable.getItems().stream().forEach(i -> {
      String s = result.put(i.getKey(), i.getReplace());
    });
    return result;
  }

  /**
   * No-op, because this dialog styles no buttons by validation.
   */
  @Override
  protected void setButtonStyleClassManaged(Button button, Validateable validator) {

  }

  /**
   * Closing goes through btnCancelClicked and closeStage, not through this listener.
   */
  @Override
  public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

  }

  @Override
  public void clearForm() {

  }
}
