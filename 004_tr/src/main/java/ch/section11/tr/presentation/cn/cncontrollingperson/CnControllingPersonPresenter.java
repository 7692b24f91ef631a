/*
 * Editor for a table of controlling persons, where each row holds a controlling-person type chosen
 * from a combo box. Selecting a row loads its type into the form and switches the add button to
 * update mode. The add handler either changes the selected row in place or appends a new one, then
 * marks the presenter as changed. Clearing the selection, or setting a new list, resets the form
 * to add mode.
 */
package ch.section11.tr.presentation.cn.cncontrollingperson;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.cn.ControllingPersonType;
import ch.section11.tr.crs.cn.CtrlgPersonTypeType;
import ch.section11.tr.crs.cn.ObjectFactory;
import ch.section11.tr.presentation.AbstractPresenter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CnControllingPersonPresenter extends AbstractPresenter implements Initializable, Validateable {

	static final Logger logger = LoggerFactory.getLogger(CnControllingPersonPresenter.class);

	@FXML
	private ComboBox<CtrlgPersonTypeType> typeInfoCombo;

	@FXML
	private TableView<ControllingPersonType> subOwnerList;

	@FXML
	private TableColumn<ControllingPersonType, String> typeCol;

	@FXML
	private TableColumn<ControllingPersonType, String> nameCol;

	@FXML
	private TableColumn<ControllingPersonType, String> subTINCol;

	@FXML
	private TableColumn<ControllingPersonType, String> subCCdCol;

	@FXML
	private Button addButton;

	@FXML
	private Button closeBT;

	@FXML
	private ImageView imageView;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// Selecting a row loads it into the form; clearing the selection passes null, which puts
		// the form back into add mode.
		subOwnerList.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> showControllingPerson(newValue));
		// Every row gets its own context menu whose Remove item deletes whichever row is currently
		// selected.
		subOwnerList.setRowFactory(tableView -> {
			TableRow<ControllingPersonType> row = new TableRow<>();
			ContextMenu contextMenu = new ContextMenu();

			MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction((event) -> handleRemoveSubstOwnerClick());
			contextMenu.getItems().add(removeMenuItem);
			row.setContextMenu(contextMenu);
			return row;
		});

		typeInfoCombo.setOnAction(event -> handleChange());
		// This call sets the add button and status icon before the user makes any choice.
		handleChange();
	}

	// ###################################################################
	// UI Methods (event based)
	// ###################################################################
	private void handleChange() {
		// isEntityValid decides both whether the add button is enabled and whether the icon shows
		// the ok or nok image.
		addButton.setDisable(!isEntityValid());
		if (isEntityValid()) {
			imageView.setImage(okImage);
		} else {
			imageView.setImage(nokImage);
		}
	}

	@FXML
	private void clearWithSelection() {
		int selectedIndex = subOwnerList.getSelectionModel().getSelectedIndex();

		// getSelectedIndex returns -1 when nothing is selected, so this guard skips the clear;
		// clearing fires the selection listener, which resets the form.
		if (selectedIndex >= 0) {
			subOwnerList.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	private boolean isEntityValid() {
		boolean retVal = true;
		List<String> tmpList = new ArrayList<>();
		return retVal;
	}

	private void showControllingPerson(ControllingPersonType person) {
		// The form is emptied first so that values from the previously shown row do not stay in
		// its fields.
		clearFormWithoutList();
		if (Objects.nonNull(person)) {
			typeInfoCombo.getSelectionModel().select(person.getCtrlgPersonType());

			addButton.setText("UPDATE");

		} else {
			// Clearing the selection only when one exists avoids firing another selection change
			// when nothing is selected.
			if (!subOwnerList.getSelectionModel().isEmpty()) {
				subOwnerList.getSelectionModel().clearSelection();
			}
			addButton.setText("ADD");
		}
		// handleChange runs last because clearFormWithoutList removed the status image.
		handleChange();
	}

	@FXML
	private void handleAddCtrlPersonClick() {
		boolean valid = true;
		ObjectFactory oFac = new ObjectFactory();
		ArrayList<String> errorMessages = new ArrayList<>();
		ControllingPersonType selectedPerson = subOwnerList.getSelectionModel().getSelectedItem();
		// With a selected row, that same object is changed in place; otherwise ObjectFactory
		// creates a new one.
		ControllingPersonType ctrlPerson = Objects.nonNull(selectedPerson) ? selectedPerson
				: oFac.createControllingPersonType();

		ctrlPerson.setCtrlgPersonType(typeInfoCombo.getSelectionModel().getSelectedItem());

		if (!valid) {
			String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
			logger.error(finalMessage);
			return;
		}

		// With a selection, the updated object replaces the row at the same index, keeping table
		// order. Otherwise it is appended at the end.
		int selectedIndex = subOwnerList.getSelectionModel().getSelectedIndex();

		if (selectedIndex >= 0) {
			subOwnerList.getItems().remove(selectedIndex);
			subOwnerList.getItems().add(selectedIndex, ctrlPerson);
		} else {
			subOwnerList.getItems().add(ctrlPerson);
		}
		// The table keeps its rows after a save, and setChanged(true) records the edit for the
		// code that owns this presenter.
		clearFormWithoutList();
		setChanged(true);
	}

	@Override
	public void clearForm() {
		clearFormWithoutList();
		// Unlike clearFormWithoutList, this also empties the table.
		subOwnerList.getItems().clear();
	}

	/**
	 * Clears the whole form and just keeps the list of added nodes, which are
	 * shown.
	 */
	public void clearFormWithoutList() {
		// The status image stays empty until the next handleChange call sets it again.
		imageView.setImage(null);
		typeInfoCombo.getSelectionModel().clearSelection();
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		closeBT.setOnAction((eventHandler));
		// Wiring the close button also resets the changed flag to false.
		setChanged(false);
	}

	/**
	 * Returns ArrayList of {@link ControllingPersonType}. All {@link ControllingPersonType} shown on
	 * the {@link TableView}.
	 */
	public List<ControllingPersonType> getControllingPersonList() {
		// The returned list is a new one, so adding to it or removing from it leaves the table
		// alone, but its elements are the table's own objects.
		ArrayList<ControllingPersonType> sList = new ArrayList<>();

		ObservableList<ControllingPersonType> tableList = subOwnerList.getItems();

		for (ControllingPersonType subType : tableList) {
			sList.add(subType);
		}
		return sList;
	}

	/**
	 * Shows ArrayList of {@link ControllingPersonType} on the {@link TableView}.
	 */
	public void setControllingPersonList(List<ControllingPersonType> substantialOwnerList) {
		// Rows are replaced without calling setChanged, so loading data does not count as a user
		// edit.
		clearForm();
		subOwnerList.getItems().clear();
		// A null list leaves the table empty.
		if (Objects.nonNull(substantialOwnerList)) {
			subOwnerList.getItems().addAll(substantialOwnerList);
		}
	}

	/**
	 * Removes the selected {@link ControllingPersonType} on the {@link TableView}.
	 */
	@FXML
	private void handleRemoveSubstOwnerClick() {
		int idx = subOwnerList.getSelectionModel().getSelectedIndex();
		// An index of -1 means no row is selected, and then nothing is removed or marked changed.
		if (idx >= 0) {
			subOwnerList.getItems().remove(idx);
			setChanged(true);
		}
	}

	/**
	 * Removes all {@link ControllingPersonType} on the {@link TableView}.
	 */
	@FXML
	private void handleSubstOwnerClearListClick() {
		subOwnerList.getItems().clear();
		setChanged(true);
	}

	@Override
	public boolean containsData() {
		// True as soon as the table holds at least one row, whatever the form shows.
		return !subOwnerList.getItems().isEmpty();
	}

	@Override
	public boolean isValid(List<String> errors) {
		boolean retVal = true;

		return retVal;

	}
}
