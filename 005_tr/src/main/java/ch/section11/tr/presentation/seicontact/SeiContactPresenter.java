/*
 * Maintains an editable table of contact persons through name, phone and email fields, a
 * single-selection table and an ADD/UPDATE button. Every field edit re-runs the entry check, which
 * enables the button only when name and phone are non-empty and the email passes the check.
 * Selecting a row copies that contact into the fields and relabels the button UPDATE. Pressing it
 * builds a new contact from the fields, then either replaces the selected row in place or appends
 * one, and marks the data as changed. Callers read or replace the whole list through getPersonList
 * and setPersonList.
 */
package ch.section11.tr.presentation.seicontact;

import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ContextMenuRows;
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

public class SeiContactPresenter extends AbstractPresenter implements Initializable, Validateable {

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
	public void initialize(URL location, ResourceBundle resources) {

		name_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			validateLength(newValue, oldValue, name_TF, 64);
			handleChange();
		});
		phone_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			validateLength(newValue, oldValue, phone_TF, 64);
			handleChange();
		});

		email_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			// The background is restyled only when the text changed by more than letter case, so a
			// case-only edit keeps the previous colour.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidEmail(email_TF, 64, false)) {
					email_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					email_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			// This runs even when the colour is left as it was, so the button state follows every
			// edit.
			handleChange();
		});

		// Initialize the person table with the two columns.
		nameCol.setCellValueFactory(cellData -> new SimpleStringProperty(
				Objects.nonNull(cellData.getValue()) && Objects.nonNull(cellData.getValue().getContactName()) ? cellData
						.getValue().getContactName() : ""));
		// A missing row item or email is shown as an empty cell instead of null.
		emailCol.setCellValueFactory(cellData -> new SimpleStringProperty(
				Objects.nonNull(cellData.getValue()) && Objects.nonNull(cellData.getValue().getContactEmail()) ? cellData
						.getValue().getContactEmail() : ""));

		// Single selection matches handleAddtoListClick, which replaces only the one selected
		// index.
		personList.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		// Listen for selection changes and show the person details when changed.
		personList.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> showPerson(newValue));

		// Each row gets its own context menu, and its Remove item is wired to
		// handleRemovePersonClick through ContextMenuRows.
		personList.setRowFactory(tableview -> {
			TableRow<ContactPersonType> row = new TableRow<>();
			ContextMenu contextMenu = new ContextMenu();

			MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(
					ContextMenuRows.forRow(row, this::handleRemovePersonClick));
			contextMenu.getItems().add(removeMenuItem);

			ContextMenuRows.attach(row, contextMenu);
			return row;
		});
		// The button starts disabled until an edit or a selection runs handleChange.
		addButton.setDisable(true);
	}

	/**
	 * Returns a new list filled from the table, so adding to or removing from it leaves the table
	 * unchanged.
	 */
	public ArrayList<ContactPersonType> getPersonList() {
		ArrayList<ContactPersonType> pList = new ArrayList<ContactPersonType>();
		ObservableList<ContactPersonType> tableList = personList.getItems();
		for (ContactPersonType pType : tableList) {
			pList.add(pType);
		}
		return pList;
	}

	/**
	 * The fields are cleared before the table is refilled, and a null argument leaves the table
	 * empty.
	 */
	public void setPersonList(List<ContactPersonType> pList) {
		clearFormWithoutList();
		personList.getItems().clear();
		if (Objects.nonNull(pList)) {
			personList.getItems().addAll(pList);
		}
	}

	private void showPerson(ContactPersonType newValue) {
		if (newValue != null) {
			setTextInputControlSave(newValue.getContactName(), name_TF);
			// Phone numbers are joined with commas, for example ["123","456"] becomes "123,456",
			// which handleAddtoListClick splits apart again.
			setTextInputControlSave(newValue.getContactPhone().stream().collect(Collectors.joining(",")), phone_TF);
			setTextInputControlSave(newValue.getContactEmail(), email_TF);

			addButton.setText("UPDATE");
		} else {
			clearFormWithoutList();
			addButton.setText("ADD");
		}
		handleChange();
	}

	private void handleChange() {
		addButton.setDisable(!isEntryValid());
	}

	private boolean isEntryValid() {
		// The email check here passes 60 as its limit, while the field listener passes 64.
		if (!isNullOrEmpty(name_TF) && !isNullOrEmpty(phone_TF) && isValidEmail(email_TF, 60, false)) {
			return true;
		} else {
			return false;
		}
	}

	private void handleRemovePersonClick(ContactPersonType person) {
		// The list is flagged as changed only when the removal actually took place.
		if (ContextMenuRows.removeItem(personList.getItems(), person)) {
			setChanged(true);
		}
	}

	@FXML
	private void handleAddtoListClick() {
		if (isEntryValid()) {
			ObjectFactory oFac = new ObjectFactory();
			ContactPersonType cp = oFac.createContactPersonType();

			cp.setContactName(name_TF.getText());
			cp.setContactEmail(email_TF.getText());

			// String.split keeps spaces and drops trailing empty parts, so "123, 456," yields
			// ["123", " 456"].
			String[] phoneList = phone_TF.getText().split(",");
			cp.getContactPhone().addAll(Lists.newArrayList(phoneList));

			// Removing and re-inserting at the same index keeps the updated contact in its
			// original position.
			int selectedIndex = personList.getSelectionModel().getSelectedIndex();
			if (selectedIndex >= 0) {
				personList.getItems().remove(selectedIndex);
				personList.getItems().add(selectedIndex, cp);
			} else {
				// Add the new entry to the table list.
				personList.getItems().add(cp);
			}
			// Clear the selection and the form.
			personList.getSelectionModel().clearSelection();
			// Clearing the selection has already fired showPerson(null) when a row was selected,
			// which resets the button to ADD; this call also clears the fields when nothing was
			// selected.
			clearFormWithoutList();
			setChanged(true);
		}
	}

	@FXML
	private void clearWithSelection() {
		// Deselecting fires the selection listener, so showPerson(null) empties the fields and
		// relabels the button ADD.
		int selectedIndex = personList.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			personList.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	public void clearFormWithoutList() {
		clearTextFields();
	}


	@Override
	public void clearForm() {
		// Unlike clearFormWithoutList, this also empties the table, so containsData then returns
		// false.
		personList.getItems().clear();
		clearTextFields();
	}

	@Override
	public boolean isValid(List<String> errors) {
		return true;
	}

	@Override
	public boolean containsData() {
		// Only table rows count as data, and text left in the fields is ignored.
		return !personList.getItems().isEmpty();
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// Opt: no button status class handling
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// Optional: no close button handling
	}

}
