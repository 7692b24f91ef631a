/*
 * Edits the organisation identification numbers shown in inTable; each holds a value, an optional
 * issuing country and a free-text type. Selecting a row loads it into the three text fields and
 * turns the add button into UPDATE. Pressing the button then replaces that row in place; with no
 * selection it appends a new row. Every edit sets the inherited changed flag, which setInList and
 * setCloseButtonListener reset, and getCrsInList hands the current rows back to the caller.
 */
package ch.section11.tr.presentation.crsin;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;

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

public class CrsInPresenter extends AbstractCRSPresenter {
	static final Logger logger = LoggerFactory.getLogger(CrsInPresenter.class);

	@Inject
	CrsUtils crsUtils;
	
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

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// Suggestions come from the country enum constants, which handleAddtoListClick later
		// resolves with valueOf.
		TextFields.bindAutoCompletion(issuedUnitTF, CountryCodeType.values());
		
		TextFields.bindAutoCompletion(tinTypeTF, "US GIIN","TIN","EIN");
		
		
		
		// Calling setText inside the listener fires it again with the upper-cased text, and the
		// case-insensitive comparison stops that second round. Typing "ch" sets "CH"; the nested
		// call then sees "CH" equal to "ch" ignoring case and does nothing.
		issuedUnitTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue)) {
				if (!newValue.equalsIgnoreCase(oldValue)) {
					issuedUnitTF.setText(newValue.toUpperCase());
					if (isValidCountryCode(issuedUnitTF)){
						issuedUnitTF.setStyle("-fx-background-color: #FEFEFE");
					} else{
						issuedUnitTF.setStyle("-fx-background-color: #DB5427");
					}
				}
			}
		});
		
		inTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		inTable.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> showIN(newValue));
		
		// An empty value disables adding; a non-empty one also clears the warning background left
		// by a failed add.
		tinTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue)) {
				if (!newValue.equalsIgnoreCase(oldValue)) {
					if (newValue.isEmpty()) {
						addButton.setDisable(true);
					} else {
						tinTF.setStyle("-fx-background-color: #FEFEFE");
						addButton.setDisable(false);
					}
				}
			}
		});
		
		tinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getValue()));
		tinTypeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getINType()));
		// Rows without an issuing country show a blank cell.
		issuedByColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue().getIssuedBy()) ? cellData.getValue().getIssuedBy().value() : ""));
		
		inTable.setRowFactory(tableView -> {
			TableRow<OrganisationINType> row = new TableRow<>();
			ContextMenu contextMenu = new ContextMenu();
			MenuItem removeMenuItem = new MenuItem("Remove");
			// Removal uses the table's selected index, not the row this menu belongs to.
			removeMenuItem.setOnAction(event -> {
				handleRemoveTINClick();
			});
			contextMenu.getItems().add(removeMenuItem);
			row.setContextMenu(contextMenu);
			return row;
		});

		// With no selection the add button is disabled until the TIN field gets text again, and
		// showIN resets the form.
		inTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.isNull(newValue)) {
				addButton.setDisable(true);
			} else {
				addButton.setDisable(false);
			}
			showIN(newValue);
		});
	}

	/**
	 * Deselecting fires the selection listener, which clears the fields and resets the button to
	 * ADD.
	 */
	@FXML
	private void clearWithSelection() {
		int selectedIndex = inTable.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			inTable.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	/**
	 * Null clears the form for a new entry; a missing country or type is shown as an empty field.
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
				tinTypeTF.setText(newTin.getINType());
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
		// Attaching the close handler also resets the changed flag.
		closeBT.setOnAction(eventHandler);
		setChanged(false);
	}

	private void handleRemoveTINClick() {
		int idx = inTable.getSelectionModel().getSelectedIndex();
		// The changed flag is set only when a row was actually removed.
		if (idx >= 0) {
			inTable.getItems().remove(idx);
			setChanged(true);
		}
	}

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
		// Only a non-empty table counts as a change, so clearing an empty list leaves the flag
		// untouched.
		if (!inTable.getItems().isEmpty()) {
			setChanged(true);
		}
		clearForm();
	}

	@FXML
	private void handleAddtoListClick() {
		String tin = tinTF.getText();
		if (tin != null && tin.length() > 0) {
			CountryCodeType issuedByCountryCd = null;
			// valueOf throws for text that is not a constant name, including an empty field; the
			// error is logged and the entry is created with no issuing country.
			try {
				issuedByCountryCd = CountryCodeType.valueOf(issuedUnitTF.getText());
			} catch (Exception e) {
				logger.error("No valid country code: " + issuedUnitTF.getText());
			}
			OrganisationINType tinT =  crsUtils.createOrganisationINType(tin, issuedByCountryCd, tinTypeTF.getText()); 
			int selectedIndex = inTable.getSelectionModel().getSelectedIndex();
			// Removing and then inserting at the same index keeps the edited row in its position.
			if (selectedIndex >= 0) {
				inTable.getItems().remove(selectedIndex);
				inTable.getItems().add(selectedIndex, tinT);
			} else {
				inTable.getItems().add(tinT);
			}
			// Clearing the selection returns the form to ADD mode through the selection listener.
			inTable.getSelectionModel().clearSelection();
			tinTF.clear();
			issuedUnitTF.clear();
			tinTypeTF.clear();
		} else {
			tinTF.setStyle("-fx-background-color: #DB5427");
		}
		setChanged(true);
	}

	/**
	 * Loads the caller's rows and resets the changed flag, so loading alone never counts as an
	 * edit; a null list gives an empty table.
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
	public boolean isValid(List<String> errors) {
		boolean isValid = true;
		return isValid;
	}

	/**
	 * Returns a new list holding the same row objects, so changing the returned list does not
	 * alter the table.
	 */
	public List<OrganisationINType> getCrsInList() {
		ArrayList<OrganisationINType> inList = new ArrayList<OrganisationINType>();
		ObservableList<OrganisationINType> tableList = inTable.getItems();
		for (OrganisationINType inType : tableList) {
			inList.add(inType);
		}
		return inList;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		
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
