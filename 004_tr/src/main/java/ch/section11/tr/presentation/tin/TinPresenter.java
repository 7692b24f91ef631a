/*
 * Edits a table of taxpayer identification numbers, each made of a value and an optional issuing
 * country code. Selecting a row copies it into the two text fields and relabels the add button
 * UPDATE. handleAddtoListClick then replaces the selected row or appends a new one, and the row
 * context menu removes the selected row. Edits mark the form changed through setChanged, while
 * setTinList, setCRSTinList and setCloseButtonListener reset that flag. Rows are always held as
 * FATCA TINType objects, and CRS lists are converted on the way in and out through utils and
 * crsUtils.
 */
package ch.section11.tr.presentation.tin;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.util.GIINValidator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TinPresenter extends AbstractForm8966Presenter {
    static final Logger logger = LoggerFactory.getLogger(TinPresenter.class);

    @Inject
    Fatca2Utils utils;

    @Inject
    CrsUtils crsUtils;

    @FXML
    private TextField issuedUnitTF;
    @FXML
    private TextField tinTF;
    @FXML
    private Button addButton;

    @FXML
    private TableView<TINType> tinTable;
    @FXML
    private TableColumn<TINType, String> tinColumn;
    @FXML
    private TableColumn<TINType, String> issuedByColumn;

    @FXML
    private Button closeBT;


    /**
     * In US mode, the add button is enabled only for text that passes GIINValidator.isUsTinOrGiin.
     * Otherwise any non-empty text is accepted.
     */
    private boolean usTinMode = true;

    public boolean isUsTinMode() {
        return usTinMode;
    }

    public void setUsTinMode(boolean usTinMode) {
        this.usTinMode = usTinMode;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        TextFields.bindAutoCompletion(issuedUnitTF, CountryCodeType.values());
        // Upper-cases the input in place, which re-fires this listener. The equalsIgnoreCase check
        // stops the loop: typing "ch" sets "CH", and the nested call sees old "ch" and new "CH"
        // and returns.
        issuedUnitTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                issuedUnitTF.setText(newValue.toUpperCase());
                // Paints the field light or red depending on whether the code is a recognised
                // country code.
                if (isValidCountryCode(issuedUnitTF)) {
                    issuedUnitTF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    issuedUnitTF.setStyle("-fx-background-color: #DB5427");
                }
            }
        });

        tinTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // The listener added at the end of initialize also calls showTIN, so each selection change
        // fills the fields twice.
        tinTable.getSelectionModel().selectedItemProperty().addListener((ChangeListener<TINType>) (observable, oldValue, newValue) -> {
            showTIN(newValue);
        });

        tinTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // An empty TIN always disables adding, whatever the mode.
                if (newValue.isEmpty()) {
                    addButton.setDisable(true);
                } else {
                    if (!GIINValidator.isUsTinOrGiin(newValue) && usTinMode) {
                        tinTF.setStyle("-fx-background-color: #DB5427");
                        addButton.setDisable(true);
                    } else {
                        tinTF.setStyle("-fx-background-color: #FEFEFE");
                        addButton.setDisable(false);
                    }
                }
            }
        });

        tinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getValue()));
        // A TIN without an issuing country shows an empty cell instead of failing on null.
        issuedByColumn.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue().getIssuedBy()) ? cellData.getValue().getIssuedBy().value() : ""));

        // Row Listener for delete item
        tinTable.setRowFactory(tableView -> {
            // Each row gets its own context menu, but Remove acts on the table's current selection
            // through handleRemoveTINClick.
            TableRow<TINType> row = new TableRow<>();
            ContextMenu contextMenu = new ContextMenu();
            MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(event -> handleRemoveTINClick());
            contextMenu.getItems().add(removeMenuItem);
            row.setContextMenu(contextMenu);
            return row;
        });

        tinTable.getSelectionModel().selectedItemProperty().addListener((ChangeListener<TINType>) (observable, oldValue, newValue) -> {
            if (Objects.isNull(newValue)) {
                addButton.setDisable(true);
            } else {
                addButton.setDisable(false);
            }
            showTIN(newValue);
        });
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        closeBT.setOnAction(eventHandler);
        // Wiring the close button also resets the changed flag to false.
        setChanged(false);
    }

    private void handleRemoveTINClick(){
        int idx = tinTable.getSelectionModel().getSelectedIndex();
        // Index is -1 when nothing is selected, and then nothing is removed and the flag is left
        // alone.
        if (idx >= 0) {
            tinTable.getItems().remove(idx);
            setChanged(true);
        }
    }

    @FXML
    private void clearWithSelection() {
        int selectedIndex = tinTable.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            // Clearing the selection fires the selection listeners, which call showTIN(null) to
            // empty the fields and restore the ADD label.
            tinTable.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    private void showTIN(TINType newTin) {
        if (Objects.nonNull(newTin)) {
            tinTF.setText(newTin.getValue());

            if (Objects.nonNull(newTin.getIssuedBy())) {
                issuedUnitTF.setText(newTin.getIssuedBy().value());
            } else {
                issuedUnitTF.setText("");
            }
            // The UPDATE label signals that handleAddtoListClick will replace this row rather than
            // append.
            addButton.setText("UPDATE");
        } else {
            tinTF.clear();
            issuedUnitTF.clear();
            addButton.setText("ADD");
        }
    }

    @FXML
    private void handleClearLocalListClick() {
        // Clearing an already empty table leaves the changed flag untouched.
        if (!tinTable.getItems().isEmpty()) {
            setChanged(true);
        }
        clearForm();
    }

    @FXML
    private void handleAddtoListClick() {
        String tin = tinTF.getText();
        if (Objects.nonNull(tin) && tin.length() > 0) {
            // The issuing country text is passed as typed and may be empty.
            TINType tinT = utils.createTINType(tin, issuedUnitTF.getText());
            int selectedIndex = tinTable.getSelectionModel().getSelectedIndex();
            if (selectedIndex >= 0) {
                // Remove-then-insert keeps the row's position. Example: editing row 2 of 4 puts
                // the new entry back at index 2, and the size stays 4.
                tinTable.getItems().remove(selectedIndex);
                tinTable.getItems().add(selectedIndex, tinT);
            } else {
                tinTable.getItems().add(tinT);
            }
            // Deselecting runs showTIN(null) through the listeners, resetting the label to ADD
            // before the fields are cleared explicitly.
            tinTable.getSelectionModel().clearSelection();
            tinTF.clear();
            issuedUnitTF.clear();
        } else {
            tinTF.setStyle("-fx-background-color: #DB5427");
        }

        // Runs on both paths, so even a rejected empty TIN marks the form changed.
        setChanged(true);
    }

    /**
     * Empties both fields and all rows without touching the changed flag.
     */
    @Override
    public void clearForm() {
        tinTF.clear();
        issuedUnitTF.clear();
        tinTable.getItems().clear();
    }


    /**
     * Returns a new list, so adding to or removing from it leaves the table unchanged; the TINType
     * objects themselves are shared.
     */
    public ArrayList<TINType> getTinList() {
        ArrayList<TINType> tinList = new ArrayList<>();
        ObservableList<TINType> tableList = tinTable.getItems();
        for (TINType tinType : tableList) {
            tinList.add(tinType);
        }
        return tinList;
    }

    public ArrayList<ch.section11.tr.crs.TINType> getCRSTinList() {
        ArrayList<ch.section11.tr.crs.TINType> tinList = new ArrayList<>();
        ObservableList<TINType> tableList = tinTable.getItems();
        for (TINType tinType : tableList) {
            // A null row would become a null entry, since the converter returns null for null
            // input.
            tinList.add(convertFATCATinTypeToCRS(tinType));
        }
        return tinList;
    }

    /**
     * Carries over the value and the issuing country's code string, or null when there is no
     * country.
     */
    private ch.section11.tr.crs.TINType convertFATCATinTypeToCRS(TINType tinType){
        ch.section11.tr.crs.TINType retVal = null;
        if(Objects.nonNull(tinType)){
            String issuedBy = null;
            if(Objects.nonNull(tinType.getIssuedBy())){
                issuedBy = tinType.getIssuedBy().value();
            }
            retVal = crsUtils.generateCrsTinType(tinType.getValue(),issuedBy);
        }
        return retVal;
    }

    private TINType convertCrsTinToFatca(ch.section11.tr.crs.TINType tinType){
        TINType retVal = null;
        if(Objects.nonNull(tinType)){
            String issuedBy = null;
            if(Objects.nonNull(tinType.getIssuedBy())){
                issuedBy = tinType.getIssuedBy().value();
            }
            retVal = utils.createTINType(tinType.getValue(),issuedBy);
        }
        return retVal;
    }

    public void setTinList(List<TINType> tinList) {
        // clearForm already empties the rows. A null list leaves the table empty, and the changed
        // flag is reset because this is a load, not an edit.
        clearForm();
        tinTable.getItems().clear();
        if (Objects.nonNull(tinList)) {
            tinTable.getItems().addAll(tinList);
        }
        setChanged(false);
    }

    /**
     * Unlike setTinList, tinList must not be null, because it is iterated directly.
     */
    public void setCRSTinList(List<ch.section11.tr.crs.TINType> tinList){
        clearForm();
        tinTable.getItems().clear();
            for (ch.section11.tr.crs.TINType tinType : tinList) {
                tinTable.getItems().add(convertCrsTinToFatca(tinType));
            }
            setChanged(false);
    }

    @Override
    public boolean containsData() {
        return !tinTable.getItems().isEmpty();
    }

    @Override
    public boolean isValid(List<String> errors) {
        // Always reports valid and adds nothing to errors.
        return true;
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        //NTD
    }
}
