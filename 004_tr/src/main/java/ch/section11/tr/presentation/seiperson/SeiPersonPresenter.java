/*
 * Shows a table of persons next to an edit form and keeps the two in step. Selecting a row loads
 * that person into the form, and each user edit re-runs handleChange. handleChange enables the add
 * button, flips the shared update property and sets the unsavedChanges flag. The add button either
 * appends a new PersonType built from the form or copies the form onto the selected row. If the
 * selection changes while edits are pending, a dialog offers to write them back first. The
 * showPerson flag stops the update property from flipping while the form is filled by code.
 */
package ch.section11.tr.presentation.seiperson;

import ch.section11.sei.SEIXML;
import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.sei.AddressType;
import ch.section11.tr.sei.GenderType;
import ch.section11.tr.sei.ObjectFactory;
import ch.section11.tr.sei.PersonCategoryType;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.PersonTypeType;
import ch.section11.tr.sei.RelationToAccountType;
import ch.section11.tr.sei.YesNoType;
import ch.section11.tr.util.BaseUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.util.Callback;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeiPersonPresenter extends AbstractForm8966Presenter{
	
	/**
	 * Used only by getPersonType, to build the person's address from the six address fields.
	 */
	@Inject
	private SEIXML seiXML;
	
	/**
	 * Created in the constructor, so it exists before initialize runs. fillAndBind hands this same
	 * list to the table, so personTable.getItems() edits here are the list that setPersonTypeData,
	 * clearForm and getPersonData work on.
	 */
	private ObservableList<PersonType> personData;

	@FXML
	private TableView<PersonType> personTable;

	@FXML
	private TableColumn<PersonType, String> idCol; 
	
	@FXML
	private TableColumn<PersonType, String> LastNameCol;

	@FXML
	private ListView<RelationToAccountType> releations_LV;
	
	@FXML
	private ComboBox<PersonTypeType> typeCombo;
	
	@FXML
	private ComboBox<PersonCategoryType> categoryCombo;	
	
	@FXML
	private ComboBox<GenderType> genderCombo;
	
	@FXML
	private ComboBox<YesNoType> isConfirmedUS_CB;

	@FXML
	private ComboBox<YesNoType> isDeceased_CB;

	@FXML
	private TextField id_TF;
	
	@FXML
	private TextField first_TF;
	
	@FXML
	private TextField last_TF;
	
	@FXML
	private TextField middle_TF;

	@FXML
	private TextField addrLine1_TF;
	
	@FXML
	private TextField addrLine2_TF;

	@FXML
	private TextField addrLine3_TF;

	@FXML
	private TextField addrLine4_TF;
	
	@FXML
	private TextField addrLine5_TF;

	@FXML
	private TextField addrLine6_TF;
	
	@FXML
	private Label name_LB;

	@FXML
	private Label first_LB;

	@FXML
	private Label middle_LB;
	
	@FXML
	private Label gender_LB;
	
	@FXML
	private Label date_LB;

	@FXML
	private Label deceased_LB;

	@FXML
	private TextField datePicker_TF;

	@FXML
	private Button addButton;
	
	@FXML
    private TextArea detailsArea;
	
	/**
	 * Flipped on each user edit rather than set to true, so every edit yields a change event even
	 * if the value was already true.
	 */
	private BooleanProperty updateProperty = new SimpleBooleanProperty(false);
	
	/**
	 * True only while showPersonDetails copies a stored person into the fields; handleChange reads
	 * it to tell code-driven edits from user edits.
	 */
	private boolean showPerson = false;
	
	private ObjectFactory objectFactory = new ObjectFactory();
	
    static final Logger logger = LoggerFactory.getLogger(SeiPersonPresenter.class);

	public SeiPersonPresenter(){
		
		personData = FXCollections.observableArrayList();
	}
	
	/**
	 * Outside code can listen here to learn that the form was edited by the user.
	 */
	public final BooleanProperty updateProperty() {
		return updateProperty;
	}

	/**
	 * Initializes the controller class. This method is automatically called
	 * after the fxml file has been loaded.
	 */
	public void initialize(URL location, ResourceBundle resources) {

		// Multiple selection lets one person carry several relations; getPersonType copies every
		// selected relation.
		releations_LV.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		// Add observable list data to the table
		fillAndBind();
		
		// The listeners act on the controls and items set up by fillAndBind, so that call comes
		// first.
		addListener();	
	}
	
	
	private void fillAndBind(){
		// Initialize the person table with the two columns.
		idCol.setCellValueFactory( 
				cellData -> new SimpleStringProperty(cellData.getValue().getFISpecificPersonID()));
	
		// The second column shows whatever getNameForTable returns.
		LastNameCol.setCellValueFactory(
		cellData -> new SimpleStringProperty(cellData.getValue().getNameForTable()));
		// The table displays personData itself, so adding to or removing from either one shows up
		// in the other.
		personTable.setItems(personData);

		releations_LV.setItems(FXCollections.observableArrayList(RelationToAccountType.values()));
		isConfirmedUS_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		isDeceased_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
		genderCombo.setItems(FXCollections.observableArrayList(GenderType.values()));

		categoryCombo.setItems(FXCollections.observableArrayList(PersonCategoryType.values()));
		// Only the drop-down cells get the "value: description" text; the combo's button cell
		// keeps the default rendering of the selected item.
		categoryCombo.setCellFactory(new Callback<ListView<PersonCategoryType>
				, ListCell<PersonCategoryType>>(){
			@Override
			public ListCell<PersonCategoryType> call(ListView<PersonCategoryType> listView) {
				ListCell<PersonCategoryType> cell = new ListCell<PersonCategoryType>(){
					@Override
					protected void updateItem(PersonCategoryType item, boolean empty) {
						super.updateItem(item, empty);
						// A null item marks an empty or reused cell, and clearing its text stops
						// it from showing an earlier entry.
						if (item != null) {
							setText(item.value() + ": " + item.description());
						} else {
							setText(null);
						}
					}
				};
				return cell;
			}
		});

		releations_LV.setCellFactory(new Callback<ListView<RelationToAccountType>
		, ListCell<RelationToAccountType>>(){
			@Override
			public ListCell<RelationToAccountType> call(ListView<RelationToAccountType> listView) {
				ListCell<RelationToAccountType> cell = new ListCell<RelationToAccountType>(){
					@Override
					protected void updateItem(RelationToAccountType item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.value() + ": " + item.description());
						} else {
							setText(null);
						}
					}
				};
				return cell;
			}
		});

		typeCombo.setItems(FXCollections.observableArrayList(PersonTypeType.values()));
		
	}
		
	private void addListener(){
		// Tabelle mit ContextMenu versehen
		personTable.setRowFactory((TableView<PersonType> tableView) -> {
			final TableRow<PersonType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction( event -> {
				handleDeletePerson();
			});

			contextMenu.getItems().add(removeMenuItem);
			row.setContextMenu(contextMenu);

			return row;
		});
		
        // Fügt einen Listener zur Person-Table hinzu.
        personTable.getSelectionModel().selectedItemProperty().addListener(
        		(observable, oldValue, newValue) -> {
        	   // oldValue is the person shown before the switch. Answering OK writes the form back
        	   // in that person's place through the autosave path; the new selection is then
        	   // loaded either way.
        	   if(unsavedChanges) {
        		   Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        		   dialog.setTitle("Please confirm");
        		   dialog.setHeaderText("Unsaved Changes");
        		   dialog.setContentText("Do you want to apply your changes?");
        		   Optional<ButtonType> result = dialog.showAndWait();
        		   if (result.get() == ButtonType.OK){
        			   // If oldValue is null or no longer in the list, insertOrUpdate appends the
        			   // form's person instead of replacing one.
        			   insertOrUpdate(true, oldValue);
        		   }
        	   }
        	   showPersonDetails(newValue);
        });
		
        // Changing the person type re-labels and shows or hides the person-only fields;
        // setAccountHolderType then calls handleChange itself.
        typeCombo.setOnAction((e) -> {
        	setAccountHolderType();
     	});

        // Every selection change in the combos and the relation list goes through handleChange, so
        // the add button and the unsaved flag follow it.
        categoryCombo.setOnAction((e) -> {
        	handleChange();
     	});
        genderCombo.setOnAction((e) -> {
        	handleChange();
     	});
        isConfirmedUS_CB.setOnAction((e) -> {
        	handleChange();
     	});
        isDeceased_CB.setOnAction((e) -> {
        	handleChange();
     	});

        releations_LV.getSelectionModel().selectedItemProperty().addListener(
        		(observable, oldValue, newValue) -> {
        			handleChange();
        });
        
		
        id_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			validateLength(newValue, oldValue, id_TF, 59);
        			handleChange();
        }); 
        first_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			validateLength(newValue, oldValue, first_TF, 64);
        			handleChange();
        }); 
        last_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			validateLength(newValue, oldValue, last_TF, 64);
        			handleChange();
        }); 
        middle_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			validateLength(newValue, oldValue, middle_TF, 64);
        			handleChange();
        });

        addrLine1_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			validateLength(newValue, oldValue, addrLine1_TF, 35);
        			handleChange();
        }); 
        addrLine2_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			validateLength(newValue, oldValue, addrLine2_TF, 35);
        			handleChange();
        }); 
        addrLine3_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			validateLength(newValue, oldValue, addrLine3_TF, 35);
        			handleChange();
        }); 
        addrLine4_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			validateLength(newValue, oldValue, addrLine4_TF, 35);
        			handleChange();
        }); 
        addrLine5_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			validateLength(newValue, oldValue, addrLine5_TF, 35);
        			handleChange();
        }); 
        addrLine6_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			validateLength(newValue, oldValue, addrLine6_TF, 35);
        			handleChange();
        }); 
        
        datePicker_TF.textProperty().addListener(
        		(ChangeListener<String>) (observable, oldValue, newValue) -> {
        			handleChange();
        }); 
	}

	/**
	 * A null type or INDIVIDUAL labels the shared last_TF field "Last Name". ORGANISATION relabels
	 * it "Organisation Name" and hides every field that only applies to a natural person. Any
	 * other value leaves the label as it was and keeps those fields visible.
	 */
	private void setAccountHolderType(){
		PersonTypeType selected = typeCombo.getSelectionModel().getSelectedItem();
		boolean isNatural = true;
		if (Objects.nonNull(selected)){
			switch (selected) {
			case INDIVIDUAL:
				name_LB.setText("Last Name");
				break;
			case ORGANISATION:
				name_LB.setText("Organisation Name");
				isNatural = false;
				break;
			default:
				break;
			}
		}
		else{
			name_LB.setText("Last Name");
		}

		// Hidden fields keep their text. getPersonType ignores them for organisations, so stale
		// values are not saved there.
		middle_LB.setVisible(isNatural);
		first_LB.setVisible(isNatural);
		first_TF.setVisible(isNatural);
		middle_TF.setVisible(isNatural);
		gender_LB.setVisible(isNatural);
		date_LB.setVisible(isNatural);
		deceased_LB.setVisible(isNatural);
		isDeceased_CB.setVisible(isNatural);
		datePicker_TF.setVisible(isNatural);
		genderCombo.setVisible(isNatural);
    	
        // Counts the type change as a user edit.
        handleChange();
	}
	
    private void handleChange(){
    	// The button is enabled as soon as any text, combo or relation holds a value, even if the
    	// entry is not yet valid.
    	addButton.setDisable(!personContainsData());
		if (!showPerson){
			// Skipped while showPersonDetails fills the form, so loading a stored person does not
			// look like a user edit.
			updateProperty.set(!updateProperty.get());		
		}

		if (isEntryValid() || personContainsData()) {
		}
		// An empty form has nothing to save, so the details area and the unsaved flag are cleared.
		if (!personContainsData()){
			detailsArea.clear();
			unsavedChanges = false;
			resetAddButton(addButton, "add-button-med", true);
		}
		else{
			unsavedChanges = true;
			resetAddButton(addButton, "add-button-med", false);
		}
    }
    
    /**
     * Collects one message per broken rule and returns true only when the list stays empty. The
     * list is new, so its start size is always zero. The messages are written one per line into
     * detailsArea, or the area is cleared when all rules pass.
     */
    private boolean isEntryValid() {
        ArrayList<String> errors = new ArrayList<String>();
        int noOfInititalErrors = errors.size();

        if (isNullOrEmptyOrLengthExceeded(id_TF, 59)) {
        	errors.add("Mandatory field Person ID is missing or to long (max 59 char)");   
        }
    	if (categoryCombo.getSelectionModel().getSelectedIndex() < 0){
            errors.add("No Person Category Selected");   
    	}
    	if (releations_LV.getSelectionModel().getSelectedIndex() < 0){
            errors.add("At least one relationship the person has to the account must be " +
            		"entered under the element RelationToAccount");   
    	}
    	if (typeCombo.getSelectionModel().getSelectedIndex() < 0){
            errors.add("No Person Type Selected");   
    	}
    	// Only checked when all three hold. For example, type ORGANISATION, category SEI401 and no
    	// confirmation chosen adds this message; an INDIVIDUAL with SEI401 does not.
    	if (isConfirmedUS_CB.getSelectionModel().getSelectedIndex() < 0 
    		&& PersonTypeType.ORGANISATION.equals(typeCombo.getValue())
    		&& PersonCategoryType.SEI401.equals(categoryCombo.getValue())){
            errors.add("It is mandatory to fill in the element ConfirmationSpecifiedUSPerson if the value " +
            		"\"Specified US person\" was entered in the element PersonCategory and the value " +
            		"\"Organisation\" was entered in the element PersonType");   
    	}
    	// Mandatory fields for natural person
    	if (PersonTypeType.INDIVIDUAL.equals(typeCombo.getValue())){
	    	// These rules run only for INDIVIDUAL: first and last name up to 64 characters, a
	    	// gender, and a birth date text of at most 10 characters.
	    	if (isNullOrEmptyOrLengthExceeded(first_TF, 64)) {
	        	errors.add("It is mandatory to fill in the element FirstName if the value " +
	            		"\"Individual\" was entered in the element PersonType");   
	    	}
	    	if (isNullOrEmptyOrLengthExceeded(last_TF, 64)) {
	        	errors.add("It is mandatory to fill in the element LastName if the value " +
	            		"\"Individual\" was entered in the element PersonType");   
	    	}
	    	if (genderCombo.getSelectionModel().getSelectedIndex() < 0){
	            errors.add("It is mandatory to fill in the element Gender if the value " +
	            		"\"Individual\" was entered in the element PersonType and the gender is known.");   
	    	}
	    	if (isNullOrEmptyOrLengthExceeded(datePicker_TF, 10)) {
	        	errors.add("It is mandatory to fill in the element Birthdate if the value " +
	            		"\"Individual\" was entered in the element PersonType and the date of birth is known.");   
	    	}
    	}
    	// Mandatory fields for legal person
    	if (PersonTypeType.ORGANISATION.equals(typeCombo.getValue())){
    		// For organisations, last_TF holds the organisation name, so it is the only name field
    		// checked.
    		if (isNullOrEmptyOrLengthExceeded(last_TF, 64)) {
	        	errors.add("It is mandatory to fill in the element OrganisationName if the value " +
	            		"\"Organisation\" was entered in the element PersonType.");   
	    	}
    	}

    	// Validate Address Line 1
        if (isNullOrEmptyOrLengthExceeded(addrLine1_TF, 35)) {
        	errors.add("Mandatory Address Line 1 is missing or to long (max 35 char)");   
        }
    	
    	// Validate Address Line 2
        if (isNullOrEmptyOrLengthExceeded(addrLine2_TF, 35)) {
        	errors.add("Mandatory Address Line 2 is missing or to long (max 35 char)");   
        }

    	// Validate Address Line 3
        if (isNullOrEmptyOrLengthExceeded(addrLine3_TF, 35)) {
        	errors.add("Mandatory Address Line 3 is missing or to long (max 35 char)");   
        }

        if (isLengthExceedIfSet(addrLine4_TF, 35)) {
        	errors.add("Address Line 4 to long (max 35 char)");   
        }
        
        if (isLengthExceedIfSet(addrLine5_TF, 35)) {
        	errors.add("Address Line 5 to long (max 35 char)");   
        }

        if (isLengthExceedIfSet(addrLine6_TF, 35)) {
        	errors.add("Address Line 6 to long (max 35 char)");   
        }
        
        boolean noError = errors.size() == noOfInititalErrors;
    	if (!noError){
    		detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
    	}
    	else{
    		detailsArea.clear();
    	}
        return noError;
    }
	    
    /**
     * Every setter below fires that field's listener, and so handleChange. showPerson keeps those
     * calls from flipping the update property, and unsavedChanges is reset at the end because
     * handleChange will have set it.
     */
    private void showPersonDetails(PersonType p) {
    	showPerson = true;
    	// Fields are cleared first, so values the stored person lacks do not carry over from the
    	// last person shown.
    	clearOnlyFields();
        if (Objects.nonNull(p)) {
        	AddressType address = p.getPersonAddress();
        	if (Objects.nonNull(address)){
	            setTextInputControlSave(address.getAddressLine1(), addrLine1_TF);
	            setTextInputControlSave(address.getAddressLine2(), addrLine2_TF);
	            setTextInputControlSave(address.getAddressLine3(), addrLine3_TF);
	            setTextInputControlSave(address.getAddressLine4(), addrLine4_TF);
	            setTextInputControlSave(address.getAddressLine5(), addrLine5_TF);
	            setTextInputControlSave(address.getAddressLine6(), addrLine6_TF);
        	}
        	
            setTextInputControlSave(p.getFirstName(), first_TF);
            setTextInputControlSave(p.getFISpecificPersonID(), id_TF);
            setTextInputControlSave(p.getLastName(), last_TF);
            setTextInputControlSave(p.getMiddleName(), middle_TF);
            
            if (PersonTypeType.ORGANISATION.equals(p.getPersonType())){
                // For organisations, the organisation name overwrites the last name just placed in
                // last_TF, since that field holds both.
                setTextInputControlSave(p.getOrganisationName(), last_TF);
            }
            
            categoryCombo.getSelectionModel().select(p.getPersonCategory());
          	genderCombo.getSelectionModel().select(p.getGender());
          	// Selecting a type changes the combo's value, which fires its action handler, so
          	// setAccountHolderType re-labels the form for this person.
          	typeCombo.getSelectionModel().select(p.getPersonType());
          	isDeceased_CB.getSelectionModel().select(p.getDeceased());
          	isConfirmedUS_CB.getSelectionModel().select(p.getConfirmationSpecifiedUSPerson());
          	setTextInputControlSave(p.getBirthDate(), datePicker_TF);
          	// In multiple-selection mode, each select call adds to the selection, so the old
          	// selection is cleared first and each stored relation is then selected.
          	releations_LV.getSelectionModel().clearSelection();
          	List<RelationToAccountType> relationToAccounts = p.getRelationToAccount();
          	if (Objects.nonNull(relationToAccounts)){
	          	for (RelationToAccountType relationToAccountType : relationToAccounts) {
					releations_LV.getSelectionModel().select(relationToAccountType);
				}
          	}
            
            // With a row shown, the button saves onto that row instead of adding a new one.
            addButton.setText("UPDATE");
            handleChange();
            resetAddButton(addButton, "add-button-med", true);
        } else {
        	// No person selected.
        	handleChange();
        	addButton.setText("ADD TO LIST");
        }
        unsavedChanges = false;
        showPerson = false;
    }
    
	@FXML
	private void handleDeletePerson() {
		// Removes from the table's items, which is personData, so the person leaves the list that
		// getPersonData returns.
		int selectedIndex = personTable.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			personTable.getItems().remove(selectedIndex);
		} 
	}
	
	@FXML
	private void handleAddPerson() {
		insertOrUpdate(false, null);
	}
	
	/**
	 * When the user clicks the button (isAutoSave false), the selected person is updated in place
	 * or a new one is appended, then the form and selection are cleared. For autosave, the person
	 * in personToUpdate's slot is replaced by a new object and the form is left alone, because the
	 * selection listener goes on to show the next person.
	 */
	private void insertOrUpdate(boolean isAutoSave, PersonType personToUpdate){

		PersonType p = getPersonType();
		if (!isAutoSave){
			unsavedChanges = false;
			int selectedIndex = personTable.getSelectionModel().getSelectedIndex();
			if (selectedIndex >= 0) {
				// The selected object is changed in place, so the table keeps the same instance.
				// Putting tableRecreateKey into the table's properties makes its skin rebuild the
				// rows, so the cells show the new values.
				overWritePerson(personTable.getSelectionModel().getSelectedItem(), p);
				// Update the TableView.
				personTable.getProperties().put("tableRecreateKey", Boolean.TRUE);
			} else {
				personTable.getItems().add(p);
			}
			// unsavedChanges was set to false above, so clearing the selection here runs the
			// selection listener with no dialog, and the form is then emptied.
			personTable.getSelectionModel().clearSelection();
			clearPersonReportWithoutList();
		}
		else{
			// The lookup uses PersonType's equals. A miss gives -1, and the form's person is then
			// added at the end.
			int i = personTable.getItems().indexOf(personToUpdate);
			if (i >= 0) {
				personTable.getItems().remove(i);
				personTable.getItems().add(i, p);
			} else {
				// The edited person is not in the list yet, so add it.
				personTable.getItems().add(p);
			}
		}
	}
	
	/**
	 * Nothing happens unless both persons are non-null. Zero-length strings go through
	 * convertZeroLengthToNull so they are not stored as empty text. Relations are replaced by
	 * clearing and refilling the list the getter returns.
	 */
	private void overWritePerson(PersonType oP, PersonType nP){
		if (Objects.nonNull(oP) && Objects.nonNull(nP)){
			oP.setPersonAddress(nP.getPersonAddress());
			oP.setConfirmationSpecifiedUSPerson(nP.getConfirmationSpecifiedUSPerson());
			oP.setDeceased(nP.getDeceased());
			oP.setFirstName(BaseUtils.convertZeroLengthToNull(nP.getFirstName()));
			oP.setFISpecificPersonID(nP.getFISpecificPersonID());
			oP.setGender(nP.getGender());
			oP.setLastName(BaseUtils.convertZeroLengthToNull(nP.getLastName()));
			oP.setMiddleName(BaseUtils.convertZeroLengthToNull(nP.getMiddleName()));
			oP.setOrganisationName(BaseUtils.convertZeroLengthToNull(nP.getOrganisationName()));
			oP.setBirthDate(BaseUtils.convertZeroLengthToNull(nP.getBirthDate()));
			oP.setPersonCategory(nP.getPersonCategory());
			oP.setPersonType(nP.getPersonType());
			oP.getRelationToAccount().clear();
			oP.getRelationToAccount().addAll(nP.getRelationToAccount());
		}
	}
	
	@FXML
	private void handleNewPerson() {
		// clearForm also empties the whole person list, not just the input fields.
		clearForm();
		personTable.getSelectionModel().clearSelection();
	}
	
    /**
     * Returns the data in the form as a {@link PersonType}.
     * 
     * @return {@link PersonType}
     */
    public PersonType getPersonType() {
    	// Builds a new object from the current form without changing the table. For ORGANISATION,
    	// last_TF becomes the organisation name and the personal fields stay unset. Any other
    	// type, or none, fills the natural-person fields instead.
    	PersonType p = objectFactory.createPersonType();
    	p.setFISpecificPersonID(id_TF.getText());
      	p.setConfirmationSpecifiedUSPerson(((YesNoType)isConfirmedUS_CB.getValue()));
      	p.setPersonCategory((PersonCategoryType)categoryCombo.getValue());
      	p.setPersonType((PersonTypeType)typeCombo.getValue());
      	  
      	if (PersonTypeType.ORGANISATION.equals(p.getPersonType())){
      		p.setOrganisationName(BaseUtils.convertZeroLengthToNull(last_TF.getText()));
      	}
      	else{
      		p.setFirstName(BaseUtils.convertZeroLengthToNull(first_TF.getText()));
        	p.setGender(((GenderType)genderCombo.getValue()));
        	p.setLastName(BaseUtils.convertZeroLengthToNull(last_TF.getText()));
        	p.setMiddleName(BaseUtils.convertZeroLengthToNull(middle_TF.getText()));
        	p.setDeceased(((YesNoType)isDeceased_CB.getValue()));
        	p.setBirthDate(BaseUtils.convertZeroLengthToNull(datePicker_TF.getText()));     		
      	}
      	// Copies every selected relation, in the selection model's order.
      	p.getRelationToAccount().addAll(releations_LV.getSelectionModel().getSelectedItems());
		AddressType addr = seiXML.generateAddressType(addrLine1_TF.getText(), addrLine2_TF.getText(), addrLine3_TF.getText(), 
				new String[]{fatca2Utils.convertZeroLengthToNull(addrLine4_TF.getText()),
				fatca2Utils.convertZeroLengthToNull(addrLine5_TF.getText()),
				fatca2Utils.convertZeroLengthToNull(addrLine6_TF.getText())});
      	p.setPersonAddress(addr);
      	return p;
    }
	
    /**
     * True if any text field, any combo or any relation holds a value. Decides whether the add
     * button is enabled and whether the form counts as having unsaved changes.
     */
    private boolean personContainsData() {
    	return atLeastOneTextFieldContainsData() || atLeastOneComboBoxIsSelected()
    			||releations_LV.getSelectionModel().getSelectedIndex() >= 0;
    }
    
    public ObservableList<PersonType> getPersonData() {
		return personData;
	}
    
    /**
     * Clears the form and the list first, so the given persons replace the table's contents rather
     * than being added to them. A null list leaves the table empty.
     */
    public void setPersonTypeData(List<PersonType> personList) {
    	clearForm();
    	if (Objects.nonNull(personList)){
    		personData.addAll(personList);
    	}
    }
    
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) { 
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	/**
	 * Resets every input but keeps the person list and the table selection. The unsaved flag is
	 * reset after the clearing, because clearing fires the field listeners.
	 */
	public void clearOnlyFields() {
		clearTextFields();
		clearComboBoxEntries();
		clearTextAreas();
		releations_LV.getSelectionModel().clearSelection();
		resetAddButton(addButton, "add-button-med", true);
    	unsavedChanges = false;
	}

	@Override
	public void clearForm() {
		clearPersonReportWithoutList();
		if (Objects.nonNull(personData)){
			personData.clear();
		}
	}

	/**
	 * Deselects only the row that is selected now; the person list is left as it is.
	 */
	public void clearPersonReportWithoutList() {
		clearOnlyFields();
		int selectedIndex = personTable.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			personTable.getSelectionModel().clearSelection(selectedIndex);
		} 
	}
	
	@Override
	public boolean containsData() {
		return !personData.isEmpty();
	}

	@Override
	public boolean isValid(List<String> errors) {
		// A null argument is replaced by an empty list, so the size checks below can still run.
		if (Objects.isNull(errors)){
			errors = new ArrayList<>();
		}
		int noOfInititalErrors = errors.size();
		boolean noError = errors.size() == noOfInititalErrors;
    	if (!noError){
            logger.error(errors.stream().collect(Collectors.joining("\n")));
    	}
    	return noError;
	}

}
