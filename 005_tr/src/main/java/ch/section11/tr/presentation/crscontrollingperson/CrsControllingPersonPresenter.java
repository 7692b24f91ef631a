/*
 * Edits the list of controlling persons of an entity: a table lists the entries, and selecting one
 * loads it into an embedded individual form plus a type combo and a self-certification combo, and
 * relabels the add button UPDATE. Adding builds a new entry from the form, checks the individual's
 * data, and replaces the selected row or appends. The first type is shown in the combo, and the
 * remaining types are kept in furtherCtrlgPersonTypes so an update keeps them. handleChange
 * re-evaluates the add button and status icon after every change.
 */
package ch.section11.tr.presentation.crscontrollingperson;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CrsCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.CrsSelfCertforCtrlgPersonTypeEnumType;
import ch.section11.tr.crs3.ObjectFactory;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.TableRows;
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
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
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
	private ComboBox<CrsSelfCertforCtrlgPersonTypeEnumType> selfCertType_CB;
	@FXML
	private Label selfCert_LB;
	@FXML
	private Button addButton;
	@FXML
	private Button closeBT;
	@FXML
	private Pane indiPane;
	private CrsIndividualView indiView;
	@FXML
	private ImageView imageView;

	/**
	 * The combo shows only the first {@code CtrlgPersonType} code of an entry; the remaining
	 * codes are kept here so that updating an entry does not drop them.
	 */
	private final List<CrsCtrlgPersonTypeEnumType> furtherCtrlgPersonTypes = new ArrayList<>();
	/**
	 * Bound to the visibility of the self-certification combo and label, which are shown by
	 * default.
	 */
	private BooleanProperty isCRS3 = new SimpleBooleanProperty(true);
	private BooleanProperty isUrugay = new SimpleBooleanProperty(false);

	public void setIsCRS3(boolean isCRS) {
		isCRS3.setValue(isCRS);
	}
	
	/**
	 * indiView is created in initialize, so this must only be called after the FXML has been
	 * loaded.
	 */
	public void setUrugay(boolean isUru) {
		isUrugay.set(isUru);
		((CrsIndividualPresenter)indiView.getPresenter()).setUrugay(isUru);
	}
	
	public void setFinland(boolean isFinland) {
		crsHelper.setCtrlgPersonComboItems(typeInfoCombo, isFinland);
	}

	/**
	 * Initializes the controller class. This method is automatically called after
	 * the fxml file has been loaded.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// The individual form is embedded here, and every later use of indiView depends on this
		// step.
		indiView = new CrsIndividualView();
		indiPane.getChildren().add(indiView.getView());

		crsHelper.fillCtrlgPersonCombo(typeInfoCombo);
		crsHelper.fillCtrlPersonSelfCertTypeCombox(selfCertType_CB);

		subOwnerList.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> showControllingPerson(newValue));

		// Each row gets its own context menu, whose Remove acts on that row's item through
		// handleRemoveSubstOwnerClick.
		subOwnerList.setRowFactory(tableView -> {
			TableRow<ControllingPersonType> row = new TableRow<>();
			ContextMenu contextMenu = new ContextMenu();
			MenuItem remitem = new MenuItem("Remove");

			remitem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveSubstOwnerClick));

			contextMenu.getItems().add(remitem);
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});

		nameCol.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getCtrlPersonName(cellData.getValue())));
		subCCdCol.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getCtrlPersonCountryCode(cellData.getValue())));
		typeCol.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getCtrlPersonType(cellData.getValue())));
		subTINCol.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getCtrlPersonIN(cellData.getValue())));

		typeInfoCombo.setOnAction(event -> {
			handleChange();
		});

		selfCertType_CB.setOnAction(event -> {
			handleChange();
		});

		selfCertType_CB.visibleProperty().bind(isCRS3);
		selfCert_LB.visibleProperty().bind(isCRS3);

		((CrsIndividualPresenter) indiView.getPresenter()).changedProperty()
				.addListener((observable, oldValue, newValue) -> handleChange());

		// Sets the add button and status icon for the form's initial state.
		handleChange();

	}

	private void handleChange() {
		// Add is enabled only when the individual form has data and passes its own validation, and
		// the icon shows the same result.
		addButton.setDisable(!isEntityValid());
		if (isEntityValid()) {
			imageView.setImage(okImage);
		} else {
			imageView.setImage(nokImage);
		}
	}

	// Clears the current table selection.
	@FXML
	private void clearWithSelection() {
		int selectedIndex = subOwnerList.getSelectionModel().getSelectedIndex();
		// Clearing the selection fires the selection listener with null, which resets the form to
		// ADD mode.
		if (selectedIndex >= 0) {
			subOwnerList.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	/**
	 * Checks whether the individual form contains valid data.
	 * 
	 * @return true if the input is valid
	 */
	private boolean isEntityValid() {
		boolean retVal = true;
		// The messages collected here are discarded. Only the boolean result is used for the
		// button and icon.
		List<String> errors = new ArrayList<>();

		if (((CrsIndividualPresenter) indiView.getPresenter()).containsData()) {
			retVal = ((CrsIndividualPresenter) indiView.getPresenter()).isValid(errors);
		} else {
			retVal = false;
		}

		return retVal;
	}

	private void showControllingPerson(ControllingPersonType person) {
		// Cleared first so values from the previously shown entry do not remain, for example when
		// this entry has no self-certification.
		clearFormWithoutList();

		if (Objects.nonNull(person)) {
			((CrsIndividualPresenter) indiView.getPresenter()).setPersonPartyType(person.getIndividual());

			// Example: types [A, B, C] shows A in the combo and keeps [B, C]. A single type [A]
			// passes null, which empties the further types and removes the tooltip.
			List<CrsCtrlgPersonTypeEnumType> types = person.getCtrlgPersonType();
			typeInfoCombo.getSelectionModel().select(
					types != null && !types.isEmpty() ? types.get(0) : null);
			setFurtherCtrlgPersonTypes(
					types != null && types.size() >= 2 ? types.subList(1, types.size()) : null);

			if (person.getSelfCert() != null) {
				selfCertType_CB.getSelectionModel().select(person.getSelfCert());
			}

			addButton.setText("UPDATE");
		} else {
			// Removes any selection that is still left when no person is given.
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
		// Built before validation and discarded if the checks below fail.
		ControllingPersonType ctrlPerson = oFac.createControllingPersonType();

		// The combo carries the first (displayed) controlling-person type; any additional types
		// of the entry being edited are preserved (see furtherCtrlgPersonTypes).
		ctrlPerson.getCtrlgPersonType().addAll(
				mergeCtrlgPersonTypes(typeInfoCombo.getSelectionModel().getSelectedItem(),
						furtherCtrlgPersonTypes));

		PersonPartyType party = ((CrsIndividualPresenter) indiView.getPresenter()).getPersonPartyType();
		ctrlPerson.setIndividual(party);

		ctrlPerson.setSelfCert(selfCertType_CB.getSelectionModel().getSelectedItem());

		CrsIndividualPresenter individual = (CrsIndividualPresenter) indiView.getPresenter();

		if (!individual.containsData()) {
			errorMessages.add("Please enter the controlling person's details.");
			valid = false;
		} else if (!individual.isValid(errorMessages)) {
			// Fallback message for when the validator rejects the data without giving a reason.
			if (errorMessages.isEmpty()) {
				errorMessages.add("The controlling person's details are incomplete or invalid.");
			}
			valid = false;
		}

		if (!valid) {
			String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
			logger.warn("Controlling person not added: {}", finalMessage);
			manager.showWarning("Controlling person not added", finalMessage,
					"The controlling person was not added. Please correct the following entries:", "OK");
			return;
		}

		int selectedIndex = subOwnerList.getSelectionModel().getSelectedIndex();
		// With a row selected, this is an update and the new entry takes that row's place.
		// Otherwise it is appended.
		if (selectedIndex >= 0) {
			subOwnerList.getItems().remove(selectedIndex);
			subOwnerList.getItems().add(selectedIndex, ctrlPerson);
		} else {
			subOwnerList.getItems().add(ctrlPerson);
		}

		clearFormWithoutList();
		// Marks the list as modified only after a successful add or update.
		setChanged(true);

	}

	@Override
	public void clearForm() {
		clearFormWithoutList();
		subOwnerList.getItems().clear();

	}

	public void clearFormWithoutList() {
		// Hides the status icon until the next handleChange sets it again.
		imageView.setImage(null);
		((CrsIndividualPresenter) indiView.getPresenter()).clearForm();
		typeInfoCombo.getSelectionModel().clearSelection();
		selfCertType_CB.getSelectionModel().clearSelection();
		// Also removes the combo's tooltip.
		setFurtherCtrlgPersonTypes(null);
	}

	/** Stores the controlling-person types beyond the displayed combo value and lists them in
	 *  the combo's tooltip. */
	private void setFurtherCtrlgPersonTypes(List<CrsCtrlgPersonTypeEnumType> further) {
		furtherCtrlgPersonTypes.clear();
		if (Objects.nonNull(further)) {
			for (CrsCtrlgPersonTypeEnumType t : further) {
				// Nulls and duplicates are dropped: [B, null, B, C] is stored as [B, C].
				if (Objects.nonNull(t) && !furtherCtrlgPersonTypes.contains(t)) {
					furtherCtrlgPersonTypes.add(t);
				}
			}
		}
		if (furtherCtrlgPersonTypes.isEmpty()) {
			typeInfoCombo.setTooltip(null);
		} else {
			typeInfoCombo.setTooltip(new Tooltip(furtherCtrlgPersonTypesHint(furtherCtrlgPersonTypes)));
		}
	}

	static String furtherCtrlgPersonTypesHint(List<CrsCtrlgPersonTypeEnumType> further) {
		// Example: [B, C] gives a hint listing "B, C" by their value() texts, followed by the
		// advice to remove the entry and add it again.
		return "Further controlling person types of this person (kept when the entry is updated): "
				+ further.stream().map(CrsCtrlgPersonTypeEnumType::value)
						.collect(Collectors.joining(", "))
				+ ". To drop them, remove the entry and add the person again.";
	}

	/**
	 * Combines the combobox value with the further controlling-person types of an entry being
	 * updated (see {@link #furtherCtrlgPersonTypes}): first type from the combo, the rest in
	 * their original order, duplicates dropped.
	 */
	public static List<CrsCtrlgPersonTypeEnumType> mergeCtrlgPersonTypes(
			CrsCtrlgPersonTypeEnumType first, List<CrsCtrlgPersonTypeEnumType> further) {
		// Example: first A and further [B, A, C] give [A, B, C]. First null and further [B] give
		// [B]. Both null give an empty list.
		List<CrsCtrlgPersonTypeEnumType> retVal = new ArrayList<>();
		if (Objects.nonNull(first)) {
			retVal.add(first);
		}
		if (Objects.nonNull(further)) {
			for (CrsCtrlgPersonTypeEnumType t : further) {
				if (Objects.nonNull(t) && !retVal.contains(t)) {
					retVal.add(t);
				}
			}
		}
		return retVal;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable t) {
		// nothing to do here
	}

	@Override
	protected String getMessageRefID() {
		return null;
	}

	@Override
	protected String getReceivingCountryCode() {
		return "";
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		closeBT.setOnAction(eventHandler);
		// The changed flag is reset each time a close listener is attached.
		setChanged(false);
	}

	public List<ControllingPersonType> getControllingPersonList() {
		ObservableList<ControllingPersonType> tableList = subOwnerList.getItems();
		// A copy, so changing the returned list does not change the table.
		return new ArrayList<>(tableList);
	}

	public void setControllingPersonList(List<ControllingPersonType> substantialOwnerList) {
		clearForm();
		subOwnerList.getItems().clear();
		// A null list leaves the table empty.
		if (Objects.nonNull(substantialOwnerList)) {
			subOwnerList.getItems().addAll(substantialOwnerList);
		}
	}

	public boolean selectFindingEntry(int index) {
		// Selection is handled by TableRows.selectAt. A changed selection then loads the entry
		// into the form through the listener.
		return TableRows.selectAt(subOwnerList, index);
	}

	private void handleRemoveSubstOwnerClick(ControllingPersonType person) {
		// The changed flag is set only when removeItem reports that the entry was removed.
		if (ContextMenuRows.removeItem(subOwnerList.getItems(), person)) {
			setChanged(true);
		}
	}

	@Override
	public boolean containsData() {
		// Counts table entries only, not unsaved values in the form.
		return !subOwnerList.getItems().isEmpty();
	}

	@Override
	public boolean isValid(final List<String> errors) {
		// Entries are checked when they are added, so the list as a whole is always reported
		// valid.
		return true;
	}

}
