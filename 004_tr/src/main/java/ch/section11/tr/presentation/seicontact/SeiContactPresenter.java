/*
 * Edits a list of SEI contact persons in a table, with a form of name, phone and email fields.
 * Selecting a row copies it into the form and relabels the add button UPDATE. That button then
 * replaces the selected row in place, or, with no selection, appends a new contact built from the
 * form. Either way the selection and form are cleared and the presenter is marked changed. Field
 * listeners check lengths and the email and then call handleChange, which enables the button only
 * for a complete entry. A Remove context menu deletes the selected row, and callers load and read
 * the list through setPersonList and getPersonList.
 */
package ch.section11.tr.presentation.seicontact;

import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.sei.ContactPersonType;
import ch.section11.tr.sei.ObjectFactory;

import com.google.common.collect.Lists;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeiContactPresenter
        extends
        AbstractPresenter
        implements Initializable,
                   Validateable {

    final static Logger logger = LoggerFactory.getLogger(SeiContactPresenter.class);

    @FXML
    private TableView<ContactPersonType> personList;
    @FXML
    private TableColumn<ContactPersonType, String> nameCol;
    @FXML
    private TableColumn<ContactPersonType, String> emailCol;

    @FXML
    private TextField name_TF;
    @FXML
    private TextField phone_TF;
    @FXML
    private TextField email_TF;

    @FXML
    private Button addButton;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        name_TF.textProperty().addListener((ov, oldValue, newValue) -> {
            // 64 is passed to the inherited length check; handleChange runs after every edit so
            // the add button tracks the field.
            validateLength(newValue, oldValue, name_TF, 64);
            handleChange();
        });

        phone_TF.textProperty().addListener((ov, oldValue, newValue) -> {
            validateLength(newValue, oldValue, phone_TF, 64);
            handleChange();
        });

        email_TF.textProperty().addListener((ov, oldValue, newValue) -> {
            // A value that equals the old one, ignoring case, keeps the current background, but
            // the add button is still re-checked below.
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (isValidEmail(email_TF, 64, false)) {
                    email_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    email_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleChange();
        });

        // A null row or a null name shows as empty text instead of failing.
        nameCol.setCellValueFactory(cellData -> new SimpleStringProperty(
                Objects.nonNull(cellData.getValue())
                && Objects.nonNull(cellData.getValue().getContactName())
                        ? cellData.getValue().getContactName() : ""));

        emailCol.setCellValueFactory(cellData -> new SimpleStringProperty(
                Objects.nonNull(cellData.getValue())
                && Objects.nonNull(cellData.getValue().getContactEmail())
                        ? cellData.getValue().getContactEmail() : ""));

        personList.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // A selected row fills the form; a cleared selection (newValue null) empties the form and
        // resets the label to ADD.
        personList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            showPerson(newValue);
        });

        // Every row gets its own Remove context menu, which acts on the table's currently selected
        // index.
        personList.setRowFactory(tableView -> {
            final TableRow<ContactPersonType> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();
            final MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(event -> {
                // remove person
                handleRemovePersonClick();
            });

            contextMenu.getItems().add(removeMenuItem);
            row.setContextMenu(contextMenu);
            return row;
        });

        // Starts disabled until handleChange finds a valid entry.
        addButton.setDisable(true);
    }

    public ArrayList<ContactPersonType> getPersonList() {
        // Copies the row references into a new list, so later table edits don't change the
        // caller's list; the contact objects themselves are shared.
        ArrayList<ContactPersonType> pList = new ArrayList<>();

        ObservableList<ContactPersonType> tableList = personList.getItems();
        for (ContactPersonType pType : tableList) {
            pList.add(pType);
        }

        return pList;
    }

    public void setPersonList(List<ContactPersonType> pList) {
        // Clears the form and all old rows first; a null list leaves the table empty.
        clearFormWithoutList();
        personList.getItems().clear();
        if (Objects.nonNull(pList)) {
            personList.getItems().addAll(pList);
        }
    }

    private void showPerson(ContactPersonType newValue) {
        if (newValue != null) {
            setTextInputControlSave(newValue.getContactName(), name_TF);
            // Phone numbers are shown comma-joined, e.g. ["123", "456"] becomes "123,456", the
            // reverse of the split in handleAddtoListClick.
            setTextInputControlSave(newValue.getContactPhone().stream().collect(Collectors.joining(",")), phone_TF);
            setTextInputControlSave(newValue.getContactEmail(), email_TF);
            addButton.setText("UPDATE");
        } else {
            clearFormWithoutList();
            addButton.setText("ADD");
        }
        // Re-checks the button after the fields change, because the form now holds the row's
        // values or is empty.
        handleChange();
    }

    /**
     * Sets the addButton to be disabled if the content of the name-, phone- and email-textfields is not valid.
     *
     * @see #isEntryValid()
     */
    private void handleChange() {
        // Called from every field listener and from showPerson, so the button state always
        // reflects the latest form contents.
        addButton.setDisable(!isEntryValid());
    }

    /**
     * Validates the user input in the name-, phone- and email-textfield.
     *
     * @return true if the input is valid
     */
    private boolean isEntryValid() {
        return (!isNullOrEmpty(name_TF) && !isNullOrEmpty(phone_TF) && isValidEmail(email_TF, 60, false));
    }

    /**
     * Event handler when the user clicks the Remove item in the context menu on a person row.
     */
    private void handleRemovePersonClick() {
        // A negative index means no row is selected, and then nothing is removed or marked
        // changed.
        int idx = personList.getSelectionModel().getSelectedIndex();
        if (idx >= 0) {
            personList.getItems().remove(idx);
            setChanged(true);
        }
    }

    /**
     * Event handler when user wants to add or modify a person. Updates or adds the person, depending if a person was
     * selected when the update was started.
     */
    @FXML
    private void handleAddtoListClick() {
        if (isEntryValid()) {
            // A fresh contact is built every time, so an update swaps the row's object instead of
            // mutating the old one.
            ObjectFactory oFac = new ObjectFactory();
            ContactPersonType cp = oFac.createContactPersonType();
            cp.setContactName(name_TF.getText());
            cp.setContactEmail(email_TF.getText());
            // split keeps surrounding spaces and drops trailing empty parts, e.g. "123, 456,"
            // gives "123" and " 456".
            String[] phoneList = phone_TF.getText().split(",");
            cp.getContactPhone().addAll(Lists.newArrayList(phoneList));

            int selectedIndex = personList.getSelectionModel().getSelectedIndex();
            // Removing and then adding at the same index keeps the row's position, e.g. editing
            // row 2 of 5 leaves the new contact at index 2.
            if (selectedIndex >= 0) {
                personList.getItems().remove(selectedIndex);
                personList.getItems().add(selectedIndex, cp);
            } else {
                personList.getItems().add(cp);
            }
            // Clearing the selection fires the selection listener, which resets the button label
            // to ADD.
            personList.getSelectionModel().clearSelection();
            clearFormWithoutList();
            setChanged(true);
        }
    }

    @FXML
    private void clearWithSelection() {
        // Clearing the selection lets the selection listener empty the form and reset the label;
        // with no selection this does nothing.
        int selectedIndex = personList.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            personList.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    @Override
    public boolean containsData() {
        // True as soon as the table holds at least one contact, even when the form fields are
        // empty.
        return !personList.getItems().isEmpty();
    }

    /**
     * Any list is accepted, including an empty one; per-entry checks happen before a row is added.
     */
    @Override
    public boolean isValid(List<String> errors) {
        // Nothing to check...
        return true;
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        // Nothing to do here for that special window!
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        // Not needed here ...
    }

    /**
     * Clears only the text fields and keeps the table rows, unlike clearForm.
     */
    public void clearFormWithoutList() {
        clearTextFields();
    }

    @Override
    public void clearForm() {
        // Empties the rows as well as the text fields.
        personList.getItems().clear();
        clearTextFields();
    }

}
