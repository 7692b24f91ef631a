/*
 * JavaFX controller for the substantial-owner part of the form: the user enters one owner at a
 * time, either an individual or an organisation, and keeps a table of finished owners. Field
 * listeners re-run isEntityValid after each change to enable or disable the add button, and
 * handleAddSubstantialOwnerClick turns the form into a SubstantialOwnerType that is appended to
 * the table or replaces the selected row. Selecting a row sends that owner back through
 * showSubstantialOwner into the same fields, and clearing the selection empties the form. Fixed
 * address and TIN list are edited in popover views whose presenters the form reads directly, so
 * their state counts toward validity and the built owner. initialize must run before any handler,
 * because it creates those views and wires every listener.
 */
package ch.section11.tr.presentation.substowner;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.birthinfo.BirthInfoView;
import ch.section11.tr.presentation.nationality.NationalityView;
import ch.section11.tr.presentation.tin.TinView;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.xml.XMLUtils;

import java.net.URL;
import java.time.LocalDate;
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
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.WindowEvent;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Class generates the SubstantialOwnerInfo section.
 *
 */
public class SubstOwnerPresenter extends AbstractForm8966Presenter {

    /**
     * Used only to log the joined error messages when an add attempt fails.
     */
    static final Logger logger = LoggerFactory.getLogger(SubstOwnerPresenter.class);

    @FXML
    private TextField nameTF;
    @FXML
    private TextField firstNameTF;
    @FXML
    private TextField middleNameTF;
    @FXML
    private TextField addressTF;
    @FXML
    private TextField resCountryCodeTF;
    @FXML
    private TextField addressCountryCodeTF;
    @FXML
    private TextField tinTF;
    
    /**
     * Hidden in initialize together with its label and popover button, so nationality is never
     * shown or collected.
     */
    @FXML
    private TextField nationalityTF;
    
    /**
     * Holds exactly the two entries "Individual" and "Organisation"; isEntityValid,
     * showSubstantialOwner and the add handler all branch on that exact text.
     */
    @FXML
    private ComboBox<String> substTypeInfoCombo;
    @FXML
    private DatePicker birthDatePK;
    @FXML
    private Label birthDateLabel;
    @FXML
    private Label substNameLabel;
    @FXML
    private Label firstNameLabel;
    @FXML
    private Label middleNameLabel;
    @FXML
    private Label nationalityLabel;
    /**
     * Each row is a built SubstantialOwnerType. The selected row decides whether add replaces an
     * entry ("UPDATE") or appends one ("ADD").
     */
    @FXML
    private TableView<SubstantialOwnerType> subOwnerList;
    @FXML
    private TableColumn<SubstantialOwnerType, String> typeCol;
    @FXML
    private TableColumn<SubstantialOwnerType, String> nameCol;
    @FXML
    private TableColumn<SubstantialOwnerType, String> subTINCol;
    @FXML
    private TableColumn<SubstantialOwnerType, String> subCCdCol;
    /**
     * Enabled only while isEntityValid holds; its text switches between "ADD" and "UPDATE"
     * depending on whether a row is loaded.
     */
    @FXML
    private Button addButton;
    @FXML
    private Button closeBT;

    /* Local Views */
    private AddressView subAddress;
    /**
     * Popover that holds a TIN list with issuers. When it has data, its list is used in place of
     * tinTF.
     */
    private TinView substTinView;
    private NationalityView nationalityView;
    private BirthInfoView birthInfiView;

    @FXML
    private Button showSubstAddressBT;
    @FXML
    private Button showSubstTinBT;
    @FXML
    private Button showNationalityBT;
    @FXML
    private Button showBirthinfoBT;



    /**
     * Creates the popover views before any listener is added, because every listener ends in
     * handleChange, and isEntityValid reads the address and TIN presenters.
     */
    @SuppressWarnings("unused")
	@Override
    public void initialize(URL location, ResourceBundle resources) {
        popover = createPopOver();
        subAddress = new AddressView();
        // Each popover's close button uses the inherited eventHandler, so closing one of them runs
        // the shared popover close logic.
        subAddress.getPresenter().setCloseButtonListener(eventHandler);
        substTinView = new TinView();
        substTinView.getPresenter().setCloseButtonListener(eventHandler);
        nationalityView = new NationalityView();
        nationalityView.getPresenter().setCloseButtonListener(eventHandler);
        birthInfiView = new BirthInfoView();
        birthInfiView.getPresenter().setCloseButtonListener(eventHandler);
        // Insertion order matters: clearFormWithoutList selects index 0, which makes "Individual"
        // the default type after each reset.
        substTypeInfoCombo.getItems().add("Individual");
        substTypeInfoCombo.getItems().add("Organisation");
        substTypeInfoCombo.setValue("Individual");
        substTypeInfoCombo.setOnAction(event -> setSubstOwnerType());
        // Any change of row selection reloads the form. A null selection clears it and switches
        // the button back to ADD.
        subOwnerList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> showSubstantialOwner(newValue));
        // Every row gets its own context menu with a single Remove entry.
        subOwnerList.setRowFactory(tableView -> {
            final TableRow<SubstantialOwnerType> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();
            final MenuItem removeMenuItem = new MenuItem("Remove");
            // Removal acts on the table's current selection index, not on the row object this menu
            // was built for.
            removeMenuItem.setOnAction(event -> handleRemoveSubstOwnerClick());
            contextMenu.getItems().add(removeMenuItem);
            row.setContextMenu(contextMenu);
            return row;
        });
        // Each cell wraps a freshly computed string, so a row shows new data only when its item is
        // replaced, which is how the add handler updates an entry.
        nameCol.setCellValueFactory((cellData) -> new SimpleStringProperty(fatca2Utils.getSubstantialOwnerName(cellData.getValue())));
        subCCdCol.setCellValueFactory((cellData) -> new SimpleStringProperty(fatca2Utils.getSubstantialCountryCode(cellData.getValue())));
        typeCol.setCellValueFactory((cellData) -> new SimpleStringProperty(fatca2Utils.getSubstantialOwnerType(cellData.getValue())));
        subTINCol.setCellValueFactory((cellData) -> new SimpleStringProperty(fatca2Utils.getSubstantialOwnerTIN(cellData.getValue())));

        // Set the TextField predefined with CountryCode.values() as AutoCompleting
        TextFields.bindAutoCompletion(resCountryCodeTF, CountryCodeType.values());
        TextFields.bindAutoCompletion(addressCountryCodeTF, CountryCodeType.values());
        // Birth info and nationality popovers and the TIN list button start hidden. The TIN list
        // can still be shown when a loaded owner has several TINs or an issued TIN.
        showBirthinfoBT.setVisible(false);
        nationalityLabel.setVisible(false);
        nationalityTF.setVisible(false);
        showNationalityBT.setVisible(false);
        showSubstTinBT.setVisible(false);
        // TIN highlighting uses the lenient US TIN or GIIN check for both owner types. The
        // stricter individual rule is applied only when adding.
        tinTF.textProperty().addListener((observable, oldValue, newValue) -> {
            // The equalsIgnoreCase guard skips re-styling when only letter case changed.
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (!isNullOrEmpty(tinTF) && !GIINValidator.isUsTinOrGiin(tinTF.getText())){
                    tinTF.setStyle("-fx-background-color: #DB5427");
                } else {
                    tinTF.setStyle("-fx-background-color: #FEFEFE");
                }
            }
            // Runs on every text change, including the placeholder text written when a TIN list is
            // present.
            handleChange();
        });

        // When the empty field gains focus, it is pre-filled with the master data default country.
        resCountryCodeTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) {
               if (Objects.isNull(resCountryCodeTF.getText()) || resCountryCodeTF.getText().isEmpty()) {
                    resCountryCodeTF.setText(masterdata.getDefaultCountry());
                }
            }
        });
        
        // Input is forced to upper case because CountryCodeType.valueOf in the add handler is case
        // sensitive.
        resCountryCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
            			// setText fires this listener again; the second call sees new and old
            			// values that differ only in case and skips, so there is no endless loop.
            			// handleChange still runs twice.
            			resCountryCodeTF.setText(newValue.toUpperCase()); 
            			if(isValidCountryCode(resCountryCodeTF))
            			{
            				resCountryCodeTF.setStyle("-fx-background-color: #FEFEFE");
            			}
            			else
            			{
            				resCountryCodeTF.setStyle("-fx-background-color: #DB5427");
            			}
            }
            handleChange();
        });
        addressCountryCodeTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) {
               if (Objects.isNull(addressCountryCodeTF.getText()) || addressCountryCodeTF.getText().isEmpty()) {
            	   addressCountryCodeTF.setText(masterdata.getDefaultCountry());
                }
            }
        });
      
        // Same upper-casing, re-entry guard and validity styling as the residence country field.
        addressCountryCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
            	addressCountryCodeTF.setText(newValue.toUpperCase());
            	if(isValidCountryCode(addressCountryCodeTF))
    			{
            		addressCountryCodeTF.setStyle("-fx-background-color: #FEFEFE");
    			}
    			else
    			{
    				addressCountryCodeTF.setStyle("-fx-background-color: #DB5427");
    			}
            }
            handleChange();
        });
      
        
        // The middle name and birth date have no listener, because neither affects isEntityValid.
        firstNameTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        nameTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        addressTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
    }

    /**
     * Central re-check that every listener, popover close and type switch calls, keeping the add
     * button in step with the form.
     */
    private void handleChange() {
        addButton.setDisable(!isEntityValid());
    }

    /**
     * Clearing the selection fires the selection listener with null, which empties the form and
     * resets the button to ADD.
     */
    @FXML
    private void clearWithSelection() {
        final int selectedIndex = subOwnerList.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            subOwnerList.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    /**
     * Mirrors the add rules so the add button is only enabled for an entry that can pass.
     * Individuals need last and first name; organisations instead need a TIN list or a TIN in US
     * TIN or GIIN form. Both need a valid residence country, a TIN, an address country, and either free text
     * or a fix address that has data and validates.
     */
    private boolean isEntityValid() {
        // Free address text is accepted without checks. A fixed address counts only if its
        // presenter has data and passes isValid, which is called with a null error list.
        boolean retVal = false;
        if ("Individual".equals(substTypeInfoCombo.getSelectionModel().getSelectedItem())) {
            // For individuals only the TIN's presence is checked here. Its US TIN format is
            // checked on add, so the button can be enabled for an entry that the add handler later
            // rejects.
            retVal = (isValidCountryCode(resCountryCodeTF)
                    && !isNullOrEmpty(tinTF)
                    && !isNullOrEmpty(nameTF)
                    && !isNullOrEmpty(firstNameTF)
                    && (!isNullOrEmpty(addressTF)
                    || (subAddress.getPresenter().containsData()
                    && subAddress.getPresenter().isValid(null)
                    ))
                    && !isNullOrEmpty(addressCountryCodeTF)
                    && isValidCountryCode(addressCountryCodeTF)
                    );

        } else {
            // Organisations need no first name, and the name field is not checked here at all; the
            // add handler still rejects an empty name.
            retVal = (isValidCountryCode(resCountryCodeTF)
                    && !isNullOrEmpty(tinTF)
                    && (substTinView.getPresenter().containsData()
                    || GIINValidator.isUsTinOrGiin(tinTF.getText()))
                    && (!isNullOrEmpty(addressTF)
                    || (subAddress.getPresenter().containsData()
                    && subAddress.getPresenter().isValid(null)
                    ))
                    && !isNullOrEmpty(addressCountryCodeTF)
                    && isValidCountryCode(addressCountryCodeTF)
                    );
        }
        return retVal;
    }

    /**
     * Loads one owner into the form. Every field is cleared first, so values from the previous
     * owner never leak into the next.
     */
    private void showSubstantialOwner(SubstantialOwnerType subOwner) {
        clearFormWithoutList();
        if (Objects.nonNull(subOwner)) {
            PersonPartyType individual = subOwner.getIndividual();
            OrganisationPartyType organisation = subOwner.getOrganisation();

            List<TINType> tinList = null;
            List<AddressType> addList = null;
            if (Objects.nonNull(individual)) {
                substTypeInfoCombo.setValue("Individual");

                if (Objects.nonNull(individual.getName())) {
                    // Only the first name entry and its first middle name are shown; further
                    // entries are ignored.
                    NamePersonType name = individual.getName().get(0);
                    if (name != null) {
                        if (name.getLastName() != null) {
                            nameTF.setText(name.getLastName().getValue());
                        }
                        if (name.getFirstName() != null) {
                            firstNameTF.setText(name.getFirstName().getValue());
                        }
                        if (Objects.nonNull(name.getMiddleName()) && name.getMiddleName().size() > 0) {
                            middleNameTF.setText(name.getMiddleName().get(0).getValue());
                        }
                    }
                }
                tinList = individual.getTIN();
                addList = individual.getAddress();

                if (individual.getBirthInfo() != null && individual.getBirthInfo().getBirthDate() != null) {
                    XMLGregorianCalendar cal = individual.getBirthInfo().getBirthDate();
                    // XMLGregorianCalendar months run from 1 to 12 like LocalDate's, so for
                    // example a stored 1980-07-15 becomes LocalDate.of(1980, 7, 15).
                    birthDatePK.setValue(LocalDate.of(cal.getYear(), cal.getMonth(), cal.getDay()));
                }

                // Only the first residence country is shown, using the enum's XML value.
                if (individual.getResCountryCode() != null
                        && individual.getResCountryCode().size() > 0
                        && individual.getResCountryCode().get(0) != null) {
                    resCountryCodeTF.setText(individual.getResCountryCode().get(0).value());
                }
            } else {
                substTypeInfoCombo.setValue("Organisation");


                if (organisation.getName() != null
                        && organisation.getName().size() > 0
                        && organisation.getName().get(0) != null) {
                    nameTF.setText(organisation.getName().get(0).getValue());
                }
                tinList = organisation.getTIN();
                addList = organisation.getAddress();


                if (organisation.getResCountryCode() != null
                        && organisation.getResCountryCode().size() > 0
                        && organisation.getResCountryCode().get(0) != null) {
                    resCountryCodeTF.setText(organisation.getResCountryCode().get(0).value());
                }
            }

            // a single TIN without issuer goes into the text field, otherwise into the TIN list
            if (tinList != null && tinList.size() > 0) {
                if (tinList.size() == 1 && tinList.get(0).getIssuedBy() == null) {
                    tinTF.setEditable(true);
                    showSubstTinBT.setText("Add TIN List");
                    tinTF.setText(tinList.get(0).getValue());
                } else {
                    // The list goes to the popover. The text field is locked and filled with
                    // placeholder text, which still satisfies the non-empty TIN checks in
                    // isEntityValid.
                    substTinView.getPresenter().setTinList(tinList);
                    tinTF.setEditable(false);
                    tinTF.setText("Edit TIN List");
                    showSubstTinBT.getStyleClass().add("validData");
                    showSubstTinBT.setText("Edit TIN List");
                }
            }

            // All addresses and all their elements are read in order, so with several addresses
            // the last CountryCode and AddressFree found win.
            if (addList != null && addList.size() > 0) {
                for (AddressType addr : addList) {
                    List<JAXBElement<?>> elements = addr.getContent();

                    for (JAXBElement<?> jaxbElement : elements) {
                        if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                            if (jaxbElement.getValue() != null) {
                                addressCountryCodeTF.setText(jaxbElement.getValue().toString());
                            }
                        } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                            if (jaxbElement.getValue() != null) {
                                addressTF.setText(jaxbElement.getValue().toString());
                            }
                        } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                            if (jaxbElement.getValue() != null) {
                                ((AddressPresenter) subAddress.getPresenter()).setAddress((AddressFixType) jaxbElement.getValue());
                                // Marks the address button as holding data, in the same way the
                                // TIN list button is marked above.
                                showSubstAddressBT.getStyleClass().add("validData");
                            }
                        }
                    }
                }
            }

            // Switches the add button to UPDATE, so an add then replaces the selected row at its
            // index.
            addButton.setText("UPDATE");
        } else {
            // Guards against a stale selection so that the next add appends a new row instead of
            // replacing one.
            if(!(subOwnerList.getSelectionModel().isEmpty()))
            subOwnerList.getSelectionModel().clearSelection();
            addButton.setText("ADD");
        }

        // Re-evaluates the add button for the freshly loaded or cleared form.
        handleChange();
    }

    /**
     * Validates all fields, collecting every error before stopping, and builds the owner in the
     * same pass. Only if everything passed is the owner written into the table.
     */
    @FXML
    private void handleAddSubstantialOwnerClick() {

        boolean valid = true;
        ObjectFactory oFac = new ObjectFactory();
        ArrayList<String> errorMessages = new ArrayList<>();

        SubstantialOwnerType substantialOwner = oFac.createSubstantialOwnerType();

        //address
        String freeAddress = addressTF.getText().trim();

        // Null means the fixed address popover produced no address; then the trimmed free text
        // must be non-empty.
        AddressFixType fixAddress = fatca2Helper.getFixAddressFromView(subAddress);

        if (fixAddress == null && freeAddress.length() == 0) {
        	errorMessages.add("Address is a required field, enter fix or free address.");
             valid = false;
        }

        //TINs
        List<TINType> tinList = fatca2Helper.getTinListFromView(substTinView);
        // The TIN list from the popover takes precedence. Only when it is empty is the text field
        // used, and only if it passes check_US_TIN (for organisations a GIIN is also accepted),
        // then as a single TIN with no issuing country.
        if (tinList == null || tinList.size() <= 0) { //US TIN should be set
            String subst_TIN = tinTF.getText();
            // Individuals need a valid US TIN. Organisations may also give a GIIN, and the typed
            // value becomes one TIN with no issuing country.
            if (GIINValidator.check_US_TIN(subst_TIN)
                    || (!"Individual".equals(substTypeInfoCombo.getSelectionModel().getSelectedItem())
                    && GIINValidator.isUsTinOrGiin(subst_TIN))) {
                //use the typed TIN in this case
                CountryCodeType issuedCountryCd = null;
                tinList = new ArrayList<>();
                tinList.add(fatca2Utils.createTINType(subst_TIN, issuedCountryCd));
            } else {
            		errorMessages.add("A valid TIN (9 digit character) must be provided, if not available 000000000 can be applied.");
                if (subst_TIN != null && subst_TIN.length() == 0) {
                    // An empty field is pre-filled with the nil TIN so that the user can resubmit.
                    // The current attempt still fails.
                    tinTF.setText("000000000"); //Apply nil TIN
                }
                valid = false;
            }
        }
        //add Residence Country Code
        CountryCodeType resCountryCd = null;
        // An empty residence country is not an error here and leaves the value null; isEntityValid
        // normally keeps the button disabled in that case.
        if (!resCountryCodeTF.getText().isEmpty()) {
            try {
                // valueOf needs the exact enum constant name, which the upper-casing listener
                // provides for typed input.
                resCountryCd = CountryCodeType.valueOf(resCountryCodeTF.getText());
            } catch (IllegalArgumentException e) {
            		errorMessages.add(resCountryCodeTF.getText() + " is not a valid country code.");
                valid = false;
            }
        }

        //Add address CountryCd
        CountryCodeType addressCountryCd = null;
        if (!addressCountryCodeTF.getText().isEmpty()) {
            try {
                addressCountryCd = CountryCodeType.valueOf(addressCountryCodeTF.getText());
            } catch (IllegalArgumentException e) {
            		errorMessages.add(addressCountryCodeTF.getText() + " is not a valid country code.");
                valid = false;
            }
        }
        // The name is trimmed, so a name made only of spaces counts as missing. The first name
        // below is not trimmed.
        String name = nameTF.getText().trim();
        if (name.isEmpty()) {
        		errorMessages.add("(Last) Name is a mandatory field, please enter a value");
           valid = false;
        }

        //set type of SubstantialOwner Type

        String substOwnerType = substTypeInfoCombo.getSelectionModel().getSelectedItem();
        if ("Individual".equals(substOwnerType)) {
            String firstName = firstNameTF.getText();
            if (firstName.isEmpty()) {
                //first name is a mandatory field
            		errorMessages.add("First Name is required, if not available NFN (No First Name) can be applied.");
                // Writes the nil first name into the field so that the next attempt can pass. This
                // attempt still fails.
                firstNameTF.setText("NFN"); //Apply nil First Name
                valid = false;
            }

            //Set middleName
            String middleName = middleNameTF.getText();

          //Set Birthdate from DatePicker
            LocalDate bDate = birthDatePK.getValue();
           
            PersonPartyType.BirthInfo birthInfo = fatca2Utils.createBirthInfo(XMLUtils.createFromLocaleDate(bDate));
             
            //If birthdate and TIN missing, there is a problem
            if ((tinList == null || tinList.isEmpty()) && birthInfo == null) {
            		// Reached only when no TIN list was built, which in practice means the TIN
            		// check above also failed, and no birth info was produced.
            		errorMessages.add("For Model 1 filers in TY2014/5/6 the date of birth may be provided if the TIN is not available.");
                valid = false;
                    }
            List<CountryCodeType> nationalityList = null;
            // Nationalities are always passed as null, matching the hidden nationality controls.
            PersonPartyType party = fatca2Utils.genertePersonPartyType(firstName, middleName, name, birthInfo, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCd, nationalityList, null);
            substantialOwner.setIndividual(party);
        } else {
            // Organisations take only name, addresses, TINs and residence country; middle name and
            // birth date are ignored.
            OrganisationPartyType party = fatca2Utils.generateOrganisationPartyType(name, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCd);
            substantialOwner.setOrganisation(party);
        }

        //check if sub objects are valid
        valid = ((Validateable<?>) substTinView.getPresenter()).isValid(errorMessages) && valid;
        // Both presenters are validated with valid on the right of the &&, so their errors are
        // still collected after an earlier failure.
        valid = ((Validateable<?>) subAddress.getPresenter()).isValid(errorMessages) && valid;

        if(!(valid)){
        		// Errors are only joined with newlines and logged; the form keeps its content so
        		// the user can correct it.
        		String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
        		logger.error(finalMessage);
        		return;
        }

        int selectedIndex = subOwnerList.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            // Removing and inserting at the same index keeps the replaced owner in its table
            // position.
            subOwnerList.getItems().remove(selectedIndex);
            subOwnerList.getItems().add(selectedIndex, substantialOwner);
        } else {
            subOwnerList.getItems().add(substantialOwner);

        }
        // The table is kept; only the form is reset for the next owner, and the section is marked
        // changed.
        clearFormWithoutList();
        setChanged(true);
    }

    /**
     * Switches the form between individual and organisation mode by relabelling the name field and
     * showing or hiding the person-only fields. Their contents are kept.
     */
    private void setSubstOwnerType() {
        String selecta = substTypeInfoCombo.getSelectionModel().getSelectedItem();
        boolean isIndividual = true;
        if ("Individual".equals(selecta)) {
            substNameLabel.setText("Last Name");
        } else {
            substNameLabel.setText("Name");
            isIndividual = false;
        }

        nameTF.setPromptText(isIndividual ? "The substanial owner's last name" : "Legal name of the entity that is reporting or being reported on.");
        firstNameLabel.setVisible(isIndividual);
        middleNameLabel.setVisible(isIndividual);
        firstNameTF.setVisible(isIndividual);
        middleNameTF.setVisible(isIndividual);

        birthDateLabel.setVisible(isIndividual);
        birthDatePK.setVisible(isIndividual);
        
        // The validity rules differ by type, so the add button is re-evaluated after each switch.
        handleChange();
    }

    /**
     * Full reset: form fields and every table row.
     */
    @Override
    public void clearForm() {
        clearFormWithoutList();
        subOwnerList.getItems().clear();
    }

    /**
     * Resets the input form and all four popover presenters and button styles, but not the table.
     * Both loading a row and finishing an add depend on this.
     */
    public void clearFormWithoutList() {
        addressTF.clear();
        firstNameTF.clear();
        nameTF.clear();
        middleNameTF.clear();
        tinTF.clear();
        tinTF.setEditable(true);
        nationalityTF.clear();
        resCountryCodeTF.clear();
        addressCountryCodeTF.clear();
        // Restores the default "Individual" type, because the item added first sits at index 0.
        substTypeInfoCombo.getSelectionModel().clearAndSelect(0);
        birthDatePK.setValue(null);
        // Popover presenters are cleared as well, otherwise an old TIN list or fixed address would
        // be read into the next owner.
        subAddress.getPresenter().clearForm();
        substTinView.getPresenter().clearForm();
        nationalityView.getPresenter().clearForm();
        birthInfiView.getPresenter().clearForm();
        resetButtonStyle(showBirthinfoBT);
        resetButtonStyle(showNationalityBT);
        resetButtonStyle(showSubstAddressBT);
        resetButtonStyle(showSubstTinBT);

    }

    /**
     * Superclass hook that runs for a popover button and its validator; only the TIN button gets
     * extra handling here.
     */
    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable<?> validator) {
        if (button == showSubstTinBT) {
            if (validator.containsData()) {
                tinTF.setEditable(false);
                // While a TIN list exists, the text field is locked and shows placeholder text
                // instead of a TIN.
                tinTF.setText("Edit TIN List -->");
                showSubstTinBT.setText("Edit TIN List");
            } else {
                tinTF.setEditable(true);
                showSubstTinBT.setText("Add TIN List");
                // Both placeholder texts, the one written above and the one written by
                // showSubstantialOwner, start with "Edit TIN List", so either one is removed when
                // the list is emptied.
                if (tinTF.getText().startsWith("Edit TIN List")) {
                    tinTF.clear();
                }
            }
        }
    }

    /**
     * The close handler restyles the address button and then calls handleChange, so edits in the
     * popover update the add button.
     */
    @FXML
    private void handleFixAddressPopOver() {
        // The handleChange method reference receives this presenter as its target when the
        // generated handler runs.
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showSubstAddressBT, subAddress.getPresenter(), this, SubstOwnerPresenter::handleChange);
        showPopOver(subAddress, "Substantial Owner FI Fix Address", showSubstAddressBT, PopOver.ArrowLocation.RIGHT_CENTER, eve);

    }

    @FXML
    private void handleTINPopOver() {
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showSubstTinBT, substTinView.getPresenter(), this, SubstOwnerPresenter::handleChange);
        showPopOver(substTinView, "Substantial Owner TIN List", showSubstTinBT, PopOver.ArrowLocation.RIGHT_CENTER, eve);

    }
    
    /**
     * Opened without a close handler, so closing this popover neither restyles the button nor
     * re-checks validity. The button is hidden anyway.
     */
    @FXML
    private void handleNationalityPopOver() {
        showPopOver(nationalityView, "Substantial Owner Nationalities List", showNationalityBT, PopOver.ArrowLocation.RIGHT_CENTER);
    }
    
    @FXML
    private void handleBirthinfoPopOver() {
        showPopOver(birthInfiView, "Substantial Owner Birthinfo", showBirthinfoBT, PopOver.ArrowLocation.RIGHT_CENTER);
    }
    
   

    /**
     * Wiring the close button also resets the changed flag, so the section starts out unmodified.
     */
    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        this.closeBT.setOnAction(eventHandler);
        setChanged(false);
    }

    /**
     * True as soon as the table holds at least one owner; the half-filled form does not count.
     */
    @Override
    public boolean containsData() {
        return !(subOwnerList.getItems().isEmpty());
    }

    /**
     * The section as a whole always reports valid; entries are checked one by one when they are
     * added.
     */
    @Override
    public boolean isValid(List<String> errors) {
        return true;
    }

    /**
     * Copies the rows into a new list, so changes to the returned list do not touch the table,
     * though the owner objects are shared.
     */
    public List<SubstantialOwnerType> getSubstantialOwnerList() {
        ArrayList<SubstantialOwnerType> sList = new ArrayList<>();
        ObservableList<SubstantialOwnerType> tableList = subOwnerList.getItems();
        for (SubstantialOwnerType subType:tableList){
            sList.add(subType);
        }
        return sList;
    }

    /**
     * Replaces the table with the given owners and resets the form; a null list leaves the table
     * empty.
     */
    public void setSubstanitalOwnerList(List<SubstantialOwnerType> substantialOwnerList) {
        clearForm();
        subOwnerList.getItems().clear();
        if (Objects.nonNull(substantialOwnerList)) {
            subOwnerList.getItems().addAll(substantialOwnerList);
        }

    }

    /**
     * Does nothing when no row is selected; otherwise removes that row and marks the section
     * changed.
     */
    @FXML
    private void handleRemoveSubstOwnerClick(){
        int idx = subOwnerList.getSelectionModel().getSelectedIndex();
        if (idx >= 0) {
            subOwnerList.getItems().remove(idx);
            setChanged(true);
        }
    }

    /**
     * Empties the table but leaves the form fields as they are, and marks the section changed.
     */
    @FXML
    private void handleSubstOwnerClearListClick(){
        subOwnerList.getItems().clear();
        setChanged(true);
    }

}
