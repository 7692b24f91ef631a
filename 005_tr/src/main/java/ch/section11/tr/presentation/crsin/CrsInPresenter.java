/*
 * Edits a list of organisation identification numbers shown in a table. Three text fields hold one
 * entry's number, issuing country and type, and the add button either appends a new entry or
 * replaces the selected row. Selecting a row copies its values into the fields and relabels the
 * button UPDATE, while clearing the selection empties the fields and restores ADD. Adding,
 * removing through a row context menu, and clearing the list set the inherited changed flag.
 * Loading a list through setInList or installing the close handler resets that flag.
 */
package ch.section11.tr.presentation.crsin;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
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

public class CrsInPresenter extends AbstractCRSPresenter{

    static final Logger logger = LoggerFactory.getLogger(CrsInPresenter.class);

    /**
     * Builds each new entry from the field values in handleAddtoListClick.
     */
    @Inject
    Crs3Utils crsUtils;

    @FXML
    private TextField issuedUnitTF;
    @FXML
    private TextField tinTF;
    @FXML
    private TextField tinTypeTF;
    @FXML
    private Button addButton;
    @FXML
    private TableView<OrganisationINType> inTable;
    @FXML
    private TableColumn<OrganisationINType, String> tinColumn;
    @FXML
    private TableColumn<OrganisationINType, String> issuedByColumn;
    @FXML
    private TableColumn<OrganisationINType, String> tinTypeColumn;
    @FXML
    private Button closeBT;

    /**
     * Wires autocompletion, field listeners, cell factories and the row context menus. It has to
     * run before the table or fields are used.
     */
    public void initialize(URL location, ResourceBundle resources) {
        TextFields.bindAutoCompletion(issuedUnitTF, CountryCodeType.valuesOECD());
        TextFields.bindAutoCompletion(tinTypeTF, new String[]{"US GIIN", "TIN", "EIN"});

        // Calling setText here fires this listener again. Typing "c" over "" sets "C", and the
        // nested call sees "C" against "c", which equalsIgnoreCase treats as equal, so the
        // recursion stops after one step. isValidCountryCode is not declared here, so it comes
        // from the superclass; its result picks a light background or the error colour.
        issuedUnitTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                issuedUnitTF.setText(newValue.toUpperCase());
                if (isValidCountryCode(issuedUnitTF)) {
                    issuedUnitTF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    issuedUnitTF.setStyle("-fx-background-color: #DB5427");
                }
            }
        });

        inTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Runs before the listener added below, so showIN fills or clears the fields first.
        inTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> showIN(newValue));

        // Enables the add button only for non-empty text. It also removes the error colour that
        // handleAddtoListClick sets when the number is empty.
        tinTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (newValue.isEmpty()) {
                    addButton.setDisable(true);
                } else {
                    tinTF.setStyle("-fx-background-color: #FEFEFE");
                    addButton.setDisable(false);
                }
            }
        });
        tinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getValue()));
        tinTypeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getINType()));
        // A missing issuer shows as an empty cell instead of failing on getIssuedBy().value().
        issuedByColumn.setCellValueFactory(cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue().getIssuedBy()) ? cellData.getValue().getIssuedBy().value() : ""));

        // Each row gets its own menu, and its Remove action hands that row's current item to
        // handleRemoveTINClick.
        inTable.setRowFactory(tableView -> {
            final TableRow<OrganisationINType> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();
            final MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveTINClick));
            contextMenu.getItems().add(removeMenuItem);
            ContextMenuRows.attach(row, contextMenu);
            return row;
        });

        // With no selection the add button is disabled until the number field gets text again.
        inTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.isNull(newValue)) {
                addButton.setDisable(true);
            } else {
                addButton.setDisable(false);
            }
            showIN(newValue);
        });
    }

    @FXML
    private void clearWithSelection() {
        // getSelectedIndex is negative when nothing is selected, so the guard skips clearing in
        // that case.
        int selectedIndex = inTable.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            inTable.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    /**
     * A null entry, as on deselection, resets the fields and the ADD label. Missing issuer or type
     * values clear their fields rather than leaving the previous entry's text.
     */
    private void showIN(OrganisationINType newTin) {
        if (Objects.nonNull(newTin)) {
            tinTF.setText(newTin.getValue());
            if (Objects.nonNull(newTin.getIssuedBy())) {
                issuedUnitTF.setText(newTin.getIssuedBy().value());
            } else {
                issuedUnitTF.setText("");
            }
            if (Objects.nonNull(newTin.getINType())) {
                tinTypeTF.setText((newTin.getINType()));
            } else {
                tinTypeTF.clear();
            }
            addButton.setText("UPDATE");
        } else {
            tinTF.clear();
            issuedUnitTF.clear();
            tinTypeTF.clear();
            addButton.setText("ADD");
        }
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        closeBT.setOnAction(eventHandler);
        // A freshly installed close handler starts from an unchanged state.
        setChanged(false);
    }

    /**
     * Marks a change only when ContextMenuRows reports that the item was removed.
     */
    private void handleRemoveTINClick(OrganisationINType in) {
        if (ContextMenuRows.removeItem(inTable.getItems(), in)) {
            setChanged(true);
        }
    }

    /**
     * Leaves the changed flag alone; each caller decides whether the clear counts as an edit.
     */
    @Override
    public void clearForm() {
        tinTF.clear();
        issuedUnitTF.clear();
        tinTypeTF.clear();
        addButton.setText("ADD");
        inTable.getItems().clear();
    }

    @FXML
    private void handleClearLocalListClick() {
        // Clearing an already empty list does not mark the form as changed.
        if (!inTable.getItems().isEmpty()) {
            setChanged(true);
        }
        clearForm();
    }

    /**
     * An empty number adds nothing and only colours the field red.
     */
    @FXML
    private void handleAddtoListClick() {
        String tin = tinTF.getText();
        if (tin != null && tin.length() > 0) {
            CountryCodeType issuedByCountryCd = null;
            try {
                // Text that matches no constant, for example "XX" or an empty field, makes valueOf
                // throw. The exception is logged and the entry gets a null issuer.
                issuedByCountryCd = CountryCodeType.valueOf(issuedUnitTF.getText());
            } catch (Exception e) {
                logger.error("No valid country code: " + issuedUnitTF.getText());
            }

            OrganisationINType tinT = crsUtils.createOrganisationINType(tin, issuedByCountryCd, tinTypeTF.getText());
            int selectedIndex = inTable.getSelectionModel().getSelectedIndex();
            // Removing and re-adding at the same index replaces the selected entry while keeping
            // its position.
            if (selectedIndex >= 0) {
                inTable.getItems().remove(selectedIndex);
                inTable.getItems().add(selectedIndex, tinT);
            } else {
                inTable.getItems().add(tinT);
            }
            // Clearing the selection fires the selection listeners, which clear the fields and
            // disable the add button.
            inTable.getSelectionModel().clearSelection();
            tinTF.clear();
            issuedUnitTF.clear();
            tinTypeTF.clear();
        } else {
            tinTF.setStyle("-fx-background-color: #DB5427");
        }
        // Reached on both branches, so an empty-number attempt also marks the form changed.
        setChanged(true);
    }

    /**
     * A null list leaves the table empty. The flag is reset afterwards so that loaded data does
     * not count as an edit.
     */
    public void setInList(List<OrganisationINType> inList) {
        clearForm();
        inTable.getItems().clear();
        if (Objects.nonNull(inList)) {
            inTable.getItems().addAll(inList);
        }
        setChanged(false);
    }

    @Override
    public boolean containsData() {
        return !inTable.getItems().isEmpty();
    }


    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        // no button styling in this presenter
    }

    @Override
    public boolean isValid(List<String> errors) {
        // no own validation
        return true;
    }

    @Override
    protected String getMessageRefID() {
        return null;
    }

    @Override
    protected String getReceivingCountryCode() {
        return "";
    }

    public List<OrganisationINType> getCrsInList() {
        // Copies the rows into a new list, so later changes to the returned list do not reach the
        // table.
        ArrayList<OrganisationINType> inList = new ArrayList<>();
        ObservableList<OrganisationINType> tableList = inTable.getItems();
        for (OrganisationINType inType : tableList) {
            inList.add(inType);
        }
        return inList;
    }
}
