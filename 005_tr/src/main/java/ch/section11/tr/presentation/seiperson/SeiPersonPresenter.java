/*
 * Drives a JavaFX form for editing the persons linked to an account. A table shows the persons
 * held in personData, and selecting a row copies that person into the text fields, the combo boxes
 * and the multi-select relation list. Every edit runs handleChange, which enables the add button,
 * marks unsaved changes and flips updateProperty so that observers see each change. The add button
 * builds a fresh PersonType from the controls and then either overwrites the selected row in place
 * or appends a new row. Switching rows with unsaved edits asks for confirmation and can save the
 * edits to the previous row first.
 */
package ch.section11.tr.presentation.seiperson;

import ch.section11.sei.SEIXML;
import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.ListReplace;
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
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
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

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeiPersonPresenter extends AbstractForm8966Presenter
{
    @Inject
    private SEIXML seiXML;

    /**
     * Backs the table directly through setItems, so adding to or clearing this list changes what
     * the table shows, and containsData reads it.
     */
    private ObservableList<PersonType> personData = FXCollections.observableArrayList();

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
    private ComboBox<YesNoType> isConfirmedUS_CB, isDeceased_CB;

    @FXML
    private TextField id_TF, first_TF, last_TF, middle_TF, addrLine1_TF, addrLine2_TF, addrLine3_TF, addrLine4_TF, addrLine5_TF, addrLine6_TF;

    @FXML
    private Label name_LB, first_LB, middle_LB, gender_LB, date_LB, deceased_LB;

    @FXML
    private TextField datePicker_TF;

    @FXML
    private Button addButton;

    @FXML
    private TextArea detailsArea;

    /**
     * Toggled rather than set, so each user edit fires a change event: false becomes true, the
     * next edit makes it false, and both transitions notify listeners.
     */
    private BooleanProperty updateProperty = new SimpleBooleanProperty(false);

    /**
     * True only while showPersonDetails fills the controls, so the handleChange calls fired by
     * those programmatic writes do not flip updateProperty.
     */
    private boolean showPerson = false;

    /**
     * Source of the empty PersonType instances that getPersonType fills from the controls.
     */
    private ObjectFactory objectFactory = new ObjectFactory();

    static final Logger logger = LoggerFactory.getLogger(SeiPersonPresenter.class);

    public final BooleanProperty updateProperty()
    {
        return updateProperty;
    }

    public void initialize(URL location, ResourceBundle resources)
    {
        // Multiple selection lets one person hold several relations; getPersonType copies every
        // selected item and showPersonDetails selects each stored one.
        releations_LV.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        fillAndBind();

        addListener();
    }

    private void fillAndBind()
    {
        // Cell values are computed from each PersonType whenever a cell is drawn, so refresh()
        // after an in-place overwrite is enough to show new values.
        idCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getFISpecificPersonID()));
        LastNameCol.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getNameForTable()));

        personTable.setItems(personData);
        releations_LV.setItems(FXCollections.observableArrayList(RelationToAccountType.values()));

        isConfirmedUS_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));
        isDeceased_CB.setItems(FXCollections.observableArrayList(YesNoType.values()));

        genderCombo.setItems(FXCollections.observableArrayList(GenderType.values()));

        categoryCombo.setItems(FXCollections.observableArrayList(PersonCategoryType.values()));
        categoryCombo.setCellFactory(listView -> new ListCell<PersonCategoryType>()
        {
            @Override
            protected void updateItem(PersonCategoryType item, boolean empty)
            {
                super.updateItem(item, empty);
                // Shows each constant as "value: description"; empty or reused cells get null text
                // so they don't keep a stale entry.
                setText(item != null ? item.value() + ": " + item.description() : null);
            }
        });

        releations_LV.setCellFactory(listView -> new ListCell<RelationToAccountType>()
        {
             @Override
            protected void updateItem(RelationToAccountType item, boolean empty)
            {
                super.updateItem(item, empty);
                setText(item != null ? item.value() + ": " + item.description() : null);
            }
        });

        typeCombo.setItems(FXCollections.observableArrayList(PersonTypeType.values()));
    }

    private void addListener()
    {
        // Each row gets its own context menu whose Remove item hands that row's person to
        // handleDeletePerson.
        personTable.setRowFactory(tableView ->
        {
            TableRow<PersonType> row = new TableRow<>();
            ContextMenu contextMenu = new ContextMenu();

            MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleDeletePerson));
            contextMenu.getItems().add(removeMenuItem);

            ContextMenuRows.attach(row, contextMenu);

            return row;
        });
        // Runs before the new person is shown: if the form holds unsaved edits and the user
        // presses OK, those edits are saved over oldValue. Loading newValue first would overwrite
        // the fields being saved. newValue is null when the selection is cleared, which leaves a
        // blank form.
        personTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
        {
            if (unsavedChanges)
            {
                Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                dialog.setTitle("Please confirm");
                dialog.setHeaderText("Unsaved Changes");
                dialog.setContentText("Do you want to apply your changes?");

                if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent())
                {
                    insertOrUpdate(true, oldValue);
                }
            }
            showPersonDetails(newValue);
        });

        // The type combo goes through setAccountHolderType so that the individual-only fields are
        // shown or hidden before handleChange runs.
        typeCombo.setOnAction(event -> setAccountHolderType());
        categoryCombo.setOnAction(event -> handleChange());
        genderCombo.setOnAction(event -> handleChange());
        isConfirmedUS_CB.setOnAction(event -> handleChange());
        isDeceased_CB.setOnAction(event -> handleChange());

        releations_LV.getSelectionModel().selectedItemProperty()
                .addListener((observable, oldValue, newValue) ->
                {
                    handleChange();
                });

        // The limits here match the maxima checked in isEntryValid: 59 characters for the ID, 64
        // for names, 35 for each address line.
        id_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            validateLength(newValue, oldValue, id_TF, 59);
            handleChange();
        });

        first_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            validateLength(newValue, oldValue, first_TF, 64);
            handleChange();
        });

        last_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            validateLength(newValue, oldValue, last_TF, 64);
            handleChange();
        });

        middle_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            validateLength(newValue, oldValue, middle_TF, 64);
            handleChange();
        });

        addrLine1_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            validateLength(newValue, oldValue, addrLine1_TF, 35);
            handleChange();
        });
        addrLine2_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            validateLength(newValue, oldValue, addrLine2_TF, 35);
            handleChange();
        });
        addrLine3_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            validateLength(newValue, oldValue, addrLine3_TF, 35);
            handleChange();
        });
        addrLine4_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            validateLength(newValue, oldValue, addrLine4_TF, 35);
            handleChange();
        });
        addrLine5_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            validateLength(newValue, oldValue, addrLine5_TF, 35);
            handleChange();
        });
        addrLine6_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            validateLength(newValue, oldValue, addrLine6_TF, 35);
            handleChange();
        });

        // The birth date field has no length limit while typing; isEntryValid still rejects it
        // above 10 characters for individuals.
        datePicker_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
    }

    /**
     * ORGANISATION relabels the last-name field and hides the first name, middle name, gender,
     * birth date and deceased controls. INDIVIDUAL or no selection shows them with the label "Last
     * Name". Any other constant keeps the current label but shows the fields.
     */
    private void setAccountHolderType()
    {
        PersonTypeType selectedType = typeCombo.getSelectionModel().getSelectedItem();

        boolean isNatural = true;

        if (Objects.nonNull(selectedType))
        {
            switch(selectedType)
            {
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
        else
        {
            name_LB.setText("Last Name");
        }

        // Hidden controls keep their contents; getPersonType simply skips them when the type is
        // ORGANISATION.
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

        handleChange();
    }

    private void handleChange()
    {
        // The button is enabled as soon as any text field, combo box or relation holds something.
        addButton.setDisable(!personContainsData());
        if (!showPerson)
        {
            // Skipped while showPerson is set, so loading a person into the form is not reported
            // as an edit.
            updateProperty.set(!updateProperty.get());
        }

        if (isEntryValid() || personContainsData())
        {

        }

        // An empty form counts as having no unsaved changes, so switching rows away from a blank
        // form shows no dialog.
        if (!personContainsData())
        {
            detailsArea.clear();

            unsavedChanges = false;

            resetAddButton(addButton, "add-button-med", true);
        }
        else
        {
            unsavedChanges = true;

            resetAddButton(addButton, "add-button-med", false);
        }
    }

    /**
     * Collects one message per failed rule and writes them, one per line, into detailsArea; when
     * every rule passes the area is cleared. Returns true only when no message was added.
     */
    private boolean isEntryValid()
    {
        ArrayList<String> errors = new ArrayList<>();

        int noOfInititalErrors = errors.size();

        if(isNullOrEmptyOrLengthExceeded(id_TF, 59))
        {
            errors.add("Mandatory field Person ID is missing or to long (max 59 char)");
        }

        if(categoryCombo.getSelectionModel().getSelectedIndex() < 0)
        {
            errors.add("No Person Category Selected");
        }

        if(releations_LV.getSelectionModel().getSelectedIndex() < 0)
        {
            errors.add("At least one relationship the person has to the account must be entered under the element RelationToAccount");
        }

        if(typeCombo.getSelectionModel().getSelectedIndex() < 0)
        {
            errors.add("No Person Type Selected");
        }

        // ConfirmationSpecifiedUSPerson is required only for the combination of an ORGANISATION
        // type and category SEI401; every other combination may leave it empty.
        if(isConfirmedUS_CB.getSelectionModel().getSelectedIndex() < 0 &&
                PersonTypeType.ORGANISATION.equals(typeCombo.getValue()) &&
                PersonCategoryType.SEI401.equals(categoryCombo.getValue()))
        {
            errors.add("It is mandatory to fill in the element ConfirmationSpecifiedUSPerson if the value \"Specified US person\" was entered in the element PersonCategory and the value \"Organisation\" was entered in the element PersonType");
        }

        // Individuals need a first name, a last name, a gender and a birth date of at most 10
        // characters; the middle name is optional.
        if(PersonTypeType.INDIVIDUAL.equals(typeCombo.getValue()))
        {
            if(isNullOrEmptyOrLengthExceeded(first_TF, 64))
            {
                errors.add("It is mandatory to fill in the element FirstName if the value \"Individual\" was entered in the element PersonType");
            }
            if(isNullOrEmptyOrLengthExceeded(last_TF, 64))
            {
                errors.add("It is mandatory to fill in the element LastName if the value \"Individual\" was entered in the element PersonType");
            }
            if(genderCombo.getSelectionModel().getSelectedIndex() < 0)
            {
                errors.add("It is mandatory to fill in the element Gender if the value \"Individual\" was entered in the element PersonType and the gender is known.");
            }
            if(isNullOrEmptyOrLengthExceeded(datePicker_TF, 10))
            {
                errors.add("It is mandatory to fill in the element Birthdate if the value \"Individual\" was entered in the element PersonType and the date of birth is known.");
            }
        }

        // The organisation name is read from last_TF, the same field that holds an individual's
        // last name.
        if(PersonTypeType.ORGANISATION.equals(typeCombo.getValue()) &&
                isNullOrEmptyOrLengthExceeded(last_TF, 64))
        {
            errors.add("It is mandatory to fill in the element OrganisationName if the value \"Organisation\" was entered in the element PersonType.");
        }

        if(isNullOrEmptyOrLengthExceeded(addrLine1_TF, 35))
        {
            errors.add("Mandatory Address Line 1 is missing or to long (max 35 char)");
        }

        if(isNullOrEmptyOrLengthExceeded(addrLine2_TF, 35))
        {
            errors.add("Mandatory Address Line 2 is missing or to long (max 35 char)");
        }

        if(isNullOrEmptyOrLengthExceeded(addrLine3_TF, 35))
        {
            errors.add("Mandatory Address Line 3 is missing or to long (max 35 char)");
        }

        if(isLengthExceedIfSet(addrLine4_TF, 35))
        {
            errors.add("Address Line 4 to long (max 35 char)");
        }

        if(isLengthExceedIfSet(addrLine5_TF, 35))
        {
            errors.add("Address Line 5 to long (max 35 char)");
        }

        if(isLengthExceedIfSet(addrLine6_TF, 35))
        {
            errors.add("Address Line 6 to long (max 35 char)");
        }

        boolean noError = ((errors.size() == noOfInititalErrors));

        if(!noError)
        {
            detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
        }
        else
        {
            detailsArea.clear();
        }

        return noError;
    }

    /**
     * Clears every control, then copies the person in. A null person leaves a blank form labelled
     * "ADD TO LIST". The flags are reset at the end because the field writes fire handleChange,
     * which sets unsavedChanges to true for any non-empty form.
     */
    private void showPersonDetails(PersonType p)
    {
        showPerson = true;

        clearOnlyFields();

        if (Objects.nonNull(p))
        {
            AddressType addressType = p.getPersonAddress();

            if (Objects.nonNull(addressType))
            {
                setTextInputControlSave(addressType.getAddressLine1(), addrLine1_TF);
                setTextInputControlSave(addressType.getAddressLine2(), addrLine2_TF);
                setTextInputControlSave(addressType.getAddressLine3(), addrLine3_TF);
                setTextInputControlSave(addressType.getAddressLine4(), addrLine4_TF);
                setTextInputControlSave(addressType.getAddressLine5(), addrLine5_TF);
                setTextInputControlSave(addressType.getAddressLine6(), addrLine6_TF);
            }

            setTextInputControlSave(p.getFirstName(), first_TF);
            setTextInputControlSave(p.getFISpecificPersonID(), id_TF);
            setTextInputControlSave(p.getLastName(), last_TF);
            setTextInputControlSave(p.getMiddleName(), middle_TF);

            // Overwrites the last name just written, because an organisation keeps its name in the
            // same last_TF field.
            if(PersonTypeType.ORGANISATION.equals(p.getPersonType()))
            {
                setTextInputControlSave(p.getOrganisationName(), last_TF);
            }

            categoryCombo.getSelectionModel().select(p.getPersonCategory());
            genderCombo.getSelectionModel().select(p.getGender());
            typeCombo.getSelectionModel().select(p.getPersonType());
            isDeceased_CB.getSelectionModel().select(p.getDeceased());
            isConfirmedUS_CB.getSelectionModel().select(p.getConfirmationSpecifiedUSPerson());

            setTextInputControlSave(p.getBirthDate(), datePicker_TF);

            // Cleared first so the following select calls add up to exactly the stored relations,
            // with nothing left over from earlier.
            releations_LV.getSelectionModel().clearSelection();

            List<RelationToAccountType> relations = p.getRelationToAccount();

            if(Objects.nonNull(relations))
            {
                for (RelationToAccountType relationToAccountType : relations)
                {
                    releations_LV.getSelectionModel().select(relationToAccountType);
                }
            }

            addButton.setText("UPDATE");

            handleChange();

            // Replaces the button state that handleChange just set for a non-empty form with the
            // state it uses for an empty one, so a freshly loaded person starts in that state
            // until the user edits.
            resetAddButton(addButton, "add-button-med", true);
        }
        else
        {
            handleChange();
            addButton.setText("ADD TO LIST");
        }

        unsavedChanges = false;
        showPerson = false;
    }

    /**
     * The context menu passes the row's own person object, which removeRow takes out of the table.
     */
    private void handleDeletePerson(PersonType person)
    {
        removeRow(personTable, person);
    }

    @FXML
    private void handleAddPerson()
    {
        insertOrUpdate(false, null);
    }

    /**
     * A manual save (isAutoSave false) targets the selected row. An auto-save comes from the
     * selection listener and targets personToUpdate, the row being left.
     */
    private void insertOrUpdate(boolean isAutoSave, PersonType personToUpdate)
    {
        PersonType p = getPersonType();

        if (!isAutoSave)
        {
            // Reset before the selection is cleared below, so the selection listener that fires
            // with a null value finds no unsaved changes and shows no dialog.
            unsavedChanges = false;

            int selectedIndex = personTable.getSelectionModel().getSelectedIndex();

            if(selectedIndex >= 0)
            {
                // Copies the values into the existing object instead of replacing it, so the table
                // keeps the same item; refresh() redraws the changed cells.
                overWritePerson(personTable.getSelectionModel().getSelectedItem(), p);
                personTable.refresh();
            }
            else
            {
                personTable.getItems().add(p);
            }

            personTable.getSelectionModel().clearSelection();

            clearPersonReportWithoutList();

        }
        else
        {
            unsavedChanges = false;

            // Here the freshly built object takes the old person's place in the list, and the
            // selection is left alone because the selection listener is still handling the change.
            ListReplace.replaceOrAppend(personTable.getItems(), personToUpdate, p);
        }
    }

    /**
     * Does nothing unless both persons are non-null. Empty strings become null before they are
     * stored. The relation list is cleared and refilled rather than replaced, so oP keeps its own
     * list instance.
     */
    private void overWritePerson(PersonType oP, PersonType nP)
    {
        if (Objects.nonNull(oP) && Objects.nonNull(nP))
        {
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

    /**
     * Clears the form and the selection, so the next add appends a new row instead of overwriting
     * one.
     */
    @FXML
    private void handleNewPerson()
    {
        clearPersonReportWithoutList();
        personTable.getSelectionModel().clearSelection();
    }

    public PersonType getPersonType()
    {
        PersonType p = objectFactory.createPersonType();

        p.setFISpecificPersonID(id_TF.getText());
        p.setConfirmationSpecifiedUSPerson(isConfirmedUS_CB.getValue());
        p.setPersonCategory(categoryCombo.getValue());
        p.setPersonType(typeCombo.getValue());

        if(PersonTypeType.ORGANISATION.equals(p.getPersonType()))
        {
            p.setOrganisationName(BaseUtils.convertZeroLengthToNull(last_TF.getText()));
        }
        else
        {
            p.setFirstName(BaseUtils.convertZeroLengthToNull(first_TF.getText()));
            p.setGender(genderCombo.getValue());
            p.setLastName(BaseUtils.convertZeroLengthToNull(last_TF.getText()));
            p.setMiddleName(BaseUtils.convertZeroLengthToNull(middle_TF.getText()));
            p.setDeceased(isDeceased_CB.getValue());
            p.setBirthDate(BaseUtils.convertZeroLengthToNull(datePicker_TF.getText()));
        }

        // Copies the selected relations into the person's own list, so later changes to the
        // selection don't alter the saved person.
        p.getRelationToAccount().addAll(releations_LV.getSelectionModel().getSelectedItems());

        AddressType addr = seiXML.generateAddressType(
                addrLine1_TF.getText(),
                addrLine2_TF.getText(),
                addrLine3_TF.getText(),
                new String[] {
                        Fatca2Utils.convertZeroLengthToNull(addrLine4_TF.getText()),
                        Fatca2Utils.convertZeroLengthToNull(addrLine5_TF.getText()),
                        Fatca2Utils.convertZeroLengthToNull(addrLine6_TF.getText())});

        p.setPersonAddress(addr);

        return p;
    }

    /**
     * True when any text field, combo box or relation carries a value; handleChange uses it to
     * decide whether the form counts as edited.
     */
    private boolean personContainsData()
    {
        return atLeastOneTextFieldContainsData() ||
               atLeastOneComboBoxIsSelected() ||
                releations_LV.getSelectionModel().getSelectedIndex() >= 0;
    }

    public ObservableList<PersonType> getPersonData()
    {
        return personData;
    }

    /**
     * Clears both the form and the list first, so each call replaces the table's contents; a null
     * list leaves the table empty.
     */
    public void setPersonTypeData(List<PersonType> personList)
    {
        clearForm();

        if(Objects.nonNull(personList))
        {
            personData.addAll(personList);
        }
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator)
    {
        // not used
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler)
    {
        // not used
    }

    /**
     * Clearing the controls fires their listeners and so handleChange; unsavedChanges is set to
     * false afterwards so those clears don't count as edits.
     */
    public void clearOnlyFields()
    {
        clearTextFields();
        clearComboBoxEntries();
        clearTextAreas();

        releations_LV.getSelectionModel().clearSelection();

        resetAddButton(addButton, "add-button-med", true);

        unsavedChanges = false;
    }

    /**
     * Clears the fields and the selection before emptying the list, so the selection listener
     * never has to handle rows that are being removed.
     */
    @Override
    public void clearForm()
    {
        clearPersonReportWithoutList();

        if (Objects.nonNull(personData))
        {
            personData.clear();
        }
    }

    public void clearPersonReportWithoutList()
    {
        clearOnlyFields();

        // Deselecting fires the selection listener with a null value; by then clearOnlyFields has
        // already reset unsavedChanges, so no confirmation dialog appears.
        int selectedIndex = personTable.getSelectionModel().getSelectedIndex();

        if(selectedIndex >= 0)
        {
            personTable.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    @Override
    public boolean containsData()
    {
        // Reports only whether the list holds at least one person, whatever the form fields
        // contain.
        return !personData.isEmpty();
    }

    @Override
    public boolean isValid(List<String> errors)
    {
        // A null list is replaced by a local one, so the caller receives none of the messages.
        if(Objects.isNull(errors))
        {
            errors = new ArrayList<>();
        }
        int noOfInititalErrors = errors.size();

        // Compares the list size before and after the checks; if it grew, the joined messages are
        // logged at error level.
        boolean noError = ((errors.size() == noOfInititalErrors));

        if(!noError)
        {
            logger.error(errors.stream().collect(Collectors.joining("\n")));
        }

        return noError;
    }

}
