/*
 * Edits the list of controlling persons held in a table. An embedded individual form and a type
 * combo together build one ControllingPersonType, which is either added to the table or replaces
 * the selected row. Selecting a row loads that person into the form and switches the button to
 * UPDATE; with no selection the button reads ADD. Any change in the combo or the individual form
 * re-runs validation, which toggles the add button and swaps the status image. Callers load rows
 * with setControllingPersonList and read them back with getControllingPersonList, and edits to the
 * table call setChanged(true).
 */
package ch.section11.tr.presentation.crscontrollingperson;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.crsindividual.CrsIndividualPresenter;
import ch.section11.tr.presentation.crsindividual.CrsIndividualView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsControllingPersonPresenter extends AbstractCRSPresenter {

	static final Logger logger = LoggerFactory.getLogger(CrsControllingPersonPresenter.class);

	@FXML
	private ComboBox<CrsCtrlgPersonTypeEnumType> typeInfoCombo;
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
	private Pane indiPane;

	private CrsIndividualView indiView;

	@FXML
	private ImageView imageView;

	private BooleanProperty isUrugay = new SimpleBooleanProperty(false);

	/**
	 * indiView is created in initialize, so this call needs the FXML to be loaded first; the flag
	 * is passed on to the embedded individual form.
	 */
	public void setUrugay(boolean isUru) {
		isUrugay.set(isUru);
		((CrsIndividualPresenter) indiView.getPresenter()).setUrugay(isUru);
	}

	public void initialize(URL location, ResourceBundle resources) {

		// The embedded individual form is created here and its view is placed in indiPane; every
		// later cast of indiView.getPresenter() depends on this.
		indiView = new CrsIndividualView();
		indiPane.getChildren().add(indiView.getView());

		crsHelper.fillCtrlgPersonCombo(typeInfoCombo);

		// Listen for selection changes and show the controlling person details when
		// changed.
		subOwnerList.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> showControllingPerson(newValue));

		// Every row gets a Remove menu entry, which acts on the table's selected index through
		// handleRemoveSubstOwnerClick.
		subOwnerList.setRowFactory(tableView -> {
			final TableRow<ControllingPersonType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(event -> handleRemoveSubstOwnerClick());
			contextMenu.getItems().add(removeMenuItem);
			row.setContextMenu(contextMenu);
			return row;
		});

		nameCol.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getCtrlPersonName(cellData.getValue())));
		subCCdCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(crsUtils.getCtrlPersonCountryCode(cellData.getValue())));
		typeCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(crsUtils.getCtrlPersonType(cellData.getValue())));
		subTINCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(crsUtils.getCtrlPersonIN(cellData.getValue())));

		// Both combo actions and edits in the individual form re-run validation, keeping the add
		// button and the status image current.
		typeInfoCombo.setOnAction((event) -> handleChange());
		((CrsIndividualPresenter) indiView.getPresenter()).getChanged()
				.addListener((observable, oldValue, newValue) -> handleChange());

		// Sets the starting button state and image before any input.
		handleChange();
	}

	private void handleChange() {
		// The add button is enabled, and the ok image shown, only when isEntityValid holds.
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
		if (selectedIndex >= 0) {
			subOwnerList.getSelectionModel().clearSelection(selectedIndex);
		}

	}

	/**
	 * Only the individual form decides the result: it must contain data and pass its own check.
	 * The type combo's selection plays no part, and the collected errors are discarded.
	 */
	private boolean isEntityValid() {
		boolean retVal = true;

		List<String> errors = new ArrayList<>();

		if (((CrsIndividualPresenter) indiView.getPresenter()).containsData()) {
			retVal = ((CrsIndividualPresenter) indiView.getPresenter()).isValid(errors);
		} else {
			retVal = false;
		}

		return retVal;
	}

	private void showControllingPerson(ControllingPersonType person) {
		// Clears the form first so that fields from the previously shown person do not remain when
		// the selection moves to another row.
		clearFormWithoutList();
		if (Objects.nonNull(person)) {
			((CrsIndividualPresenter) indiView.getPresenter()).setPersonPartyType(person.getIndividual());
			// A selected row puts the form in update mode; no selection puts it back in add mode.
			typeInfoCombo.getSelectionModel().select(person.getCtrlgPersonType());
			addButton.setText("UPDATE");
		} else {
			if (!subOwnerList.getSelectionModel().isEmpty()) {
				subOwnerList.getSelectionModel().clearSelection();
			}
			addButton.setText("ADD");
		}
		handleChange();
	}

	@FXML
	private void handleAddCtrlPersonClick() {
		boolean valid = true;
		ObjectFactory oFac = new ObjectFactory();
		ArrayList<String> errorMessages = new ArrayList<>();

		ControllingPersonType ctrlPerson = oFac.createControllingPersonType();
		ctrlPerson.setCtrlgPersonType(typeInfoCombo.getSelectionModel().getSelectedItem());

		PersonPartyType party = ((CrsIndividualPresenter) indiView.getPresenter()).getPersonPartyType();
		ctrlPerson.setIndividual(party);

		if (!valid) {
			String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
			logger.error(finalMessage);
			return;
		}

		// With a row selected, the new entry replaces it in place. For example, at selected index
		// 1 of three rows, row 1 is removed and the entry is inserted at 1, so the order is kept.
		int selectedIndex = subOwnerList.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			subOwnerList.getItems().remove(selectedIndex);
			subOwnerList.getItems().add(selectedIndex, ctrlPerson);
		} else {
			// Add new Person to the table.
			subOwnerList.getItems().add(ctrlPerson);
		}
		// After an add or update the form is emptied but the table is kept, and the presenter is
		// marked as changed.
		clearFormWithoutList();
		setChanged(true);
	}

	@Override
	public void clearForm() {
		clearFormWithoutList();
		subOwnerList.getItems().clear();
	}

	public void clearFormWithoutList() {
		imageView.setImage(null);
		((CrsIndividualPresenter) indiView.getPresenter()).clearForm();
		typeInfoCombo.getSelectionModel().clearSelection();
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		closeBT.setOnAction(eventHandler);
		// Installing the close handler also resets the changed flag, so edits are tracked from
		// this point on.
		setChanged(false);
	}

	public List<ControllingPersonType> getControllingPersonList() {
		// Returns a new list, so a caller changing it does not change the table rows.
		ArrayList<ControllingPersonType> sList = new ArrayList<>();
		ObservableList<ControllingPersonType> tableList = subOwnerList.getItems();
		for (ControllingPersonType subType : tableList) {
			sList.add(subType);
		}
		return sList;
	}

	public void setControllingPersonList(List<ControllingPersonType> substantialOwnerList) {
		clearForm();
		subOwnerList.getItems().clear();
		// A null list leaves the table empty.
		if (Objects.nonNull(substantialOwnerList))
			subOwnerList.getItems().addAll(substantialOwnerList);
	}

	@FXML
	private void handleRemoveSubstOwnerClick() {
		int idx = subOwnerList.getSelectionModel().getSelectedIndex();
		// With no selection nothing is removed and the changed flag stays as it was.
		if (idx < 0) {
			return;
		}
		subOwnerList.getItems().remove(idx);
		setChanged(true);
	}

	@FXML
	private void handleSubstOwnerClearListClick() {
		subOwnerList.getItems().clear();
		setChanged(true);
	}

	@Override
	public boolean containsData() {
		// Counts as holding data once the table has at least one row, whether or not the form is
		// filled.
		return !subOwnerList.getItems().isEmpty();
	}

	@Override
	public boolean isValid(List<String> errors) {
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

}
