package ch.section11.tr.presentation.tin;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.util.GIINValidator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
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

/**
 * Presenter for editing a list of TINs. The table always holds FATCA TINType rows, and CRS TINs
 * are converted on the way in and out.
 */
public class TinPresenter extends AbstractForm8966Presenter {

	static final Logger logger = LoggerFactory.getLogger(TinPresenter.class);

	@Inject Fatca2Utils utils;
	@Inject Crs3Utils crsUtils;
			
	@FXML private TextField issuedUnitTF;
	@FXML private TextField tinTF;
	@FXML private Button addButton;

	@FXML private TableView<TINType> tinTable;
	@FXML private TableColumn<TINType, String> tinColumn;
	@FXML private TableColumn<TINType, String> issuedByColumn;
		
	@FXML private Button closeBT;

	private boolean usTinMode = true;
	
	public boolean isUsTinMode() {
		return usTinMode;
	}

	/**
	 * Sets whether entered TINs must be US TINs or GIINs (FATCA mode)
	 * or may be any TIN (CRS mode).
	 * @param usTinMode true for FATCA mode
	 */
	public void setUsTinMode(boolean usTinMode) {
		this.usTinMode = usTinMode;
	}

	public void initialize(URL location, ResourceBundle resources) {

		// Suggestions come from all CountryCodeType constants.
		TextFields.bindAutoCompletion(issuedUnitTF, CountryCodeType.values());
		issuedUnitTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Calling setText inside this listener fires it again. The case-insensitive comparison
			// ends that second pass, because the upper-cased text equals the previous value
			// ignoring case.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				issuedUnitTF.setText(newValue.toUpperCase());
				if (isValidCountryCode(issuedUnitTF)) {	
					issuedUnitTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					issuedUnitTF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});
		tinTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tinTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			showTIN(newValue);
		});

		tinTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Changes that only alter letter case are ignored, so validation and the button state
			// are not recomputed for them.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (newValue.isEmpty()) {
					addButton.setDisable(true);
				} else if (!GIINValidator.isUsTinOrGiin(newValue) && usTinMode) {
					tinTF.setStyle("-fx-background-color: #DB5427");
					addButton.setDisable(true);
				} else {
					tinTF.setStyle("-fx-background-color: #FEFEFE");
					addButton.setDisable(false);
				}
			}
		});
		
		tinColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(cellData.getValue().getValue()));
		// A missing issuer is shown as an empty cell.
		issuedByColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(Objects.nonNull(cellData.getValue().getIssuedBy())?
							cellData.getValue().getIssuedBy().value(): ""));

		tinTable.setRowFactory(tableView -> {
			TableRow<TINType> row = new TableRow<>();
            ContextMenu contextMenu = new ContextMenu();

            MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(
                    ContextMenuRows.forRow(row, this::handleRemoveTINClick));

            contextMenu.getItems().add(removeMenuItem);
            ContextMenuRows.attach(row, contextMenu);
            
            return row;
        });

		// Clearing the selection calls showTIN(null), which empties tinTF. The tinTF listener then
		// sees an empty value and keeps the button disabled until text is typed.
		tinTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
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
		// Registering the close handler starts the form in the unchanged state.
		setChanged(false);
	}

    private void handleRemoveTINClick(TINType tin) {
        // The form is marked changed only when a row was actually removed.
        if (ContextMenuRows.removeItem(tinTable.getItems(), tin)) {
        	setChanged(true);
        }
	}

	@FXML
	private void clearWithSelection() {
		int selectedIndex = tinTable.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			// Deselecting clears both fields through the selection listener.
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
			addButton.setText("UPDATE");
		} else {
			tinTF.clear();
			issuedUnitTF.clear();
			addButton.setText("ADD");
		}
	}

	@FXML
	private void handleClearLocalListClick() {
		// Clearing an already empty table does not count as a change.
		if (!tinTable.getItems().isEmpty()) {
			setChanged(true);
		}
		clearForm();
	}

	@FXML
	private void handleAddtoListClick() {
        String tin = tinTF.getText();

        if (tin != null && tin.length() > 0) {        	
			TINType tinT = utils.createTINType(tin, issuedUnitTF.getText());
	        
			// With a row selected, the entry replaces that row at the same index, so the order is
			// kept. Otherwise it is appended.
			int selectedIndex = tinTable.getSelectionModel().getSelectedIndex();
	        if (selectedIndex >= 0) {
	            tinTable.getItems().remove(selectedIndex);
	            tinTable.getItems().add(selectedIndex, tinT);
	        } else {
	            tinTable.getItems().add(tinT);
	        }
	        // Deselecting resets the button label to "ADD" through showTIN(null).
	        tinTable.getSelectionModel().clearSelection();
	        tinTF.clear();
	        issuedUnitTF.clear();
        } else {
			tinTF.setStyle("-fx-background-color: #DB5427");        	
        }
        setChanged(true);
	}
	
	@Override
	public void clearForm() {
		tinTF.clear();
		issuedUnitTF.clear();
		tinTable.getItems().clear();
	}
	
	/**
	 * Retrieves a List of TIN based on the users input. Theoretically it can
	 * be empty but is not going to be null.
	 * @return List of TINType
	 */
	public ArrayList<TINType> getTinList() {
		// Each call returns a new list, but its elements are the same objects shown in the table.
		ArrayList<TINType> tinList = new ArrayList<TINType>();
		ObservableList<TINType> tableList = tinTable.getItems();

		for(TINType tinType : tableList) {
			tinList.add(tinType);
		}
		return tinList;
	}

	/**
	 * Retrieves a List of {@link ch.section11.tr.crs3.TINType} based on the users input. 
	 * Theoretically it can be empty but is not going to be null.
	 * @return List of TINType
	 */
	public ArrayList<ch.section11.tr.crs3.TINType> getCRSTinList() {
		ArrayList<ch.section11.tr.crs3.TINType> tinList = new ArrayList<>();
		ObservableList<TINType> tableList = tinTable.getItems();

		for(TINType tinType : tableList) {
			tinList.add(convertFATCATinTypeToCRS(tinType));
		}
		return tinList;
	}

	/**
	 * Converts a TINType of FATCA to TINType of CRS
	 * @param tinType the FATCA TIN
	 * @return a {@link ch.section11.tr.crs3.TINType} or null if tinType is also null.
	 */
	private ch.section11.tr.crs3.TINType convertFATCATinTypeToCRS(TINType tinType) {
		ch.section11.tr.crs3.TINType retVal = null;
		if (Objects.nonNull(tinType)) {
			
			// A TIN without an issuing country is passed on with a null issuer.
			String issuedBy = null;
			if (Objects.nonNull(tinType.getIssuedBy())) {
				issuedBy = tinType.getIssuedBy().value();
			}
			retVal = crsUtils.generateCrsTinType(tinType.getValue(), issuedBy);
		}
		return retVal;
	}

	/**
	 * Converts a TINType of CRS to TINType of FATCA
	 * @param tinType the CRS TIN
	 * @return a {@link TINType} or null if input tinType is null
	 */
	private TINType convertCrsTinToFatca(ch.section11.tr.crs3.TINType tinType) {
		TINType retVal = null;
		if (Objects.nonNull(tinType)) {
			
			String issuedBy = null;
			if (Objects.nonNull(tinType.getIssuedBy())) {
				issuedBy = tinType.getIssuedBy().value();
			}
			retVal = utils.createTINType(tinType.getValue(), issuedBy);
		}
		return retVal;
	}

	/**
	 * Fills the Table with the given TIN List
	 * @param tinList the TINs to show, may be null
	 */
	public void setTinList(List<TINType> tinList) {
		clearForm();
		
		tinTable.getItems().clear();

		if (Objects.nonNull(tinList)) {
			tinTable.getItems().addAll(tinList);
		}
		// Loading a list is not a user edit, so the changed flag is reset.
		setChanged(false);
	}

	/**
	 * Fills the Table with the given TIN List
	 * @param tinList the CRS TINs to show
	 */
	public void setCRSTinList(List<ch.section11.tr.crs3.TINType> tinList) {
		clearForm();
		tinTable.getItems().clear();
		
		// tinList must not be null here, since iterating a null list throws a
		// NullPointerException.
		for (ch.section11.tr.crs3.TINType tinType : tinList) {
			tinTable.getItems().add(convertCrsTinToFatca(tinType));			
		}

		setChanged(false);
	}

	/**
	 * @return true, if the table contains any TIN, false otherwise.
	 */
	@Override
	public boolean containsData() {
		return !(tinTable.getItems().isEmpty());
	}

	@Override
	public boolean isValid(List<String> errors) {
		return true;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}
}
