/*
 * Edits a table of substantial owners, each either an individual or an organisation, through text
 * fields plus pop-over sub-views for a fixed address, a TIN list and birth info. Selecting a row
 * loads that owner into the form through showSubstantialOwner. The add button is enabled only
 * while isEntityValid passes. handleAddSubstantialOwnerClick builds a new SubstantialOwnerType and
 * either replaces the selected row at its index or appends it. Field listeners recolour bad input
 * and call handleChange on each edit, so the button follows the form. The table items are the
 * shared state read by getSubstantialOwnerList, containsData and isValid, and replaced by
 * setSubstanitalOwnerList.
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
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.TableRows;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.birthinfo.BirthInfoView;
import ch.section11.tr.presentation.tin.TinPresenter;
import ch.section11.tr.presentation.tin.TinView;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.xml.XMLUtils;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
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

public class SubstOwnerPresenter extends AbstractForm8966Presenter {

	/**
	 * Used to log the joined error list when an add or update is rejected.
	 */
	static final Logger logger = LoggerFactory.getLogger(SubstOwnerPresenter.class);

	//////////////////////////////////
	// GUI Widgets and their helpers
	//////////////////////////////////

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
	// Table View of substantial owners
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

	@FXML
	private Button addButton;
	@FXML
	private Button closeBT;

	/**
	 * Sub-views are built once in initialize and reused for every pop-over opening, so their
	 * content stays until clearFormWithoutList clears their presenters.
	 */
	private AddressView subAddress;
	private TinView substTinView;
	private BirthInfoView birthInfiView;
	@FXML
	private Button showSubstAddressBT;
	@FXML
	private Button showSubstTinBT;
	@FXML
	private Button showBirthinfoBT;
	
	

	/**
	 * This method is automatically called after the XML file is loaded.
	 * 
	 * FXML Variables are accessible
	 */
	public void initialize(URL location, ResourceBundle resources) {
		popover = createPopOver();
		subAddress = new AddressView();
		((AbstractPresenter) subAddress.getPresenter()).setCloseButtonListener(eventHandler);
		substTinView = new TinView();
		((AbstractPresenter) substTinView.getPresenter()).setCloseButtonListener(eventHandler);
		birthInfiView = new BirthInfoView();
		((AbstractPresenter) birthInfiView.getPresenter()).setCloseButtonListener(eventHandler);
		
		// The literal "Individual" is compared throughout; any other selection, including none,
		// takes the organisation branch. It must stay first because clearFormWithoutList selects
		// index 0.
		substTypeInfoCombo.getItems().add("Individual");
		substTypeInfoCombo.getItems().add("Organisation");
		substTypeInfoCombo.setValue("Individual");
		// Switching type only toggles which person fields are visible; setSubstOwnerType then
		// re-evaluates the add button.
		substTypeInfoCombo.setOnAction(e -> setSubstOwnerType());
		
		// When the selection is cleared, newValue is null, and showSubstantialOwner resets the
		// form and relabels the button to ADD.
		subOwnerList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> showSubstantialOwner(newValue));
		
		// Delete from table row
		subOwnerList.setRowFactory(tableView -> {
			// Each row gets its own context menu, whose Remove item hands that row's owner to
			// handleRemoveSubstOwnerClick.
			final TableRow<SubstantialOwnerType> row = new TableRow<>();
			ContextMenu contextMenu = new ContextMenu();
			MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveSubstOwnerClick));
			contextMenu.getItems().add(removeMenuItem);
			// Set context menu on row
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});

		// Cell values are string snapshots computed from the owner, so a row only shows new data
		// when its item is replaced, as the update path does.
		nameCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(fatca2Utils.getSubstantialOwnerName(cellData.getValue())));
		subCCdCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(fatca2Utils.getSubstantialCountryCode(cellData.getValue())));
		typeCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(fatca2Utils.getSubstantialOwnerType(cellData.getValue())));
		subTINCol.setCellValueFactory(
				cellData -> new SimpleStringProperty(fatca2Utils.getSubstantialOwnerTIN(cellData.getValue())));

		// Auto completion of country codes
		TextFields.bindAutoCompletion(resCountryCodeTF, CountryCodeType.values());
		TextFields.bindAutoCompletion(addressCountryCodeTF, CountryCodeType.values());

		// Hidden from the start; the birth date used when adding comes from birthDatePK, not from
		// the birth-info sub-view.
		showBirthinfoBT.setVisible(false);
		
		////////////////////////////////////////
		//  Register listeners to enable and disable the add button.
		//  Alternatively an action could be invoked on change.
		////////////////////////////////////////

		tinTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Restyles only on a real change, ignoring case. An empty field is painted neutral;
			// non-empty text that fails the US TIN/GIIN check is painted red.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (!isNullOrEmpty(tinTF) && !GIINValidator.isUsTinOrGiin(tinTF.getText())) {
					tinTF.setStyle("-fx-background-color: #DB5427");
				} else {
					tinTF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
			// Runs even when the restyle was skipped, so the add button always follows the latest
			// text.
			handleChange();
		});

		resCountryCodeTF.focusedProperty().addListener((obs,oldVal,newVal) -> {
			if (newVal && (Objects.isNull(resCountryCodeTF.getText()) || resCountryCodeTF.getText().isEmpty())) {
				// Gaining focus on an empty field prefills the default country so the user can
				// accept it.
				resCountryCodeTF.setText(masterdata.getDefaultCountry());
			}
		});

		resCountryCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Calling setText inside the listener re-enters it. The guard stops the loop:
				// typing "ch" sets "CH", and the nested call sees "CH" versus "ch" as equal
				// ignoring case, so it skips straight to handleChange.
				resCountryCodeTF.setText(newValue.toUpperCase());
				// Residence accepts a list of codes, while the address country below is checked as
				// a single code.
				if (isValidCountryCodeList(resCountryCodeTF)) {
					resCountryCodeTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					resCountryCodeTF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handleChange();
			
		});

		addressCountryCodeTF.focusedProperty().addListener((obs,oldVal,newVal) -> {
			if (newVal && (Objects.isNull(addressCountryCodeTF.getText()) || addressCountryCodeTF.getText().isEmpty())) {
				addressCountryCodeTF.setText(masterdata.getDefaultCountry());
			}
		});

		addressCountryCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				addressCountryCodeTF.setText(newValue.toUpperCase());
				if (isValidCountryCode(addressCountryCodeTF)) {
					addressCountryCodeTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					addressCountryCodeTF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handleChange();
		});

		// Middle name has no listener because no validity rule reads it.
		firstNameTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		nameTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		addressTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		
		
	}

	
	private void handleChange() {
		// Single place where the add button state is derived from the form.
		addButton.setDisable(!isEntityValid());
	}
	
	@FXML
	private void clearWithSelection() {
		// Clearing the selection fires the selection listener with null, which empties the form
		// and turns the button back into ADD.
		int selectedIndex = subOwnerList.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0)
			subOwnerList.getSelectionModel().clearSelection(selectedIndex);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Adding Substantial Owner
	// //////////////////////////////////////////////////////////////////////////

	private boolean isEntityValid() {
		boolean retVal = false;
		// Individuals need a first and last name. Organisations need no name here, but a TIN list
		// or a TIN that passes the US TIN/GIIN check. Both need either a free-text address, or a fixed
		// address that has data and validates, plus a valid address country code.
		if ("Individual".equals(substTypeInfoCombo.getSelectionModel().getSelectedItem())) {
			// For individuals the TIN text is only checked for presence here; its format is
			// checked when the button is clicked.
			retVal = isValidCountryCodeList(resCountryCodeTF)
					&& !isNullOrEmpty(tinTF)
					&& !isNullOrEmpty(nameTF)
					&& !isNullOrEmpty(firstNameTF)
					&& (!isNullOrEmpty(addressTF) // Entweder Free oder Fix
												// darf verwendet werden
							|| (((Validateable) subAddress.getPresenter()).containsData()
									&& ((Validateable) subAddress.getPresenter()).isValid(null)))
					&& !isNullOrEmpty(addressCountryCodeTF) && isValidCountryCode(addressCountryCodeTF);
		} else {
			// When a TIN list is loaded, tinTF holds the "Edit TIN List" placeholder, which
			// satisfies the non-empty test, and the list's data satisfies the next term.
			retVal = isValidCountryCodeList(resCountryCodeTF)
					&& !isNullOrEmpty(tinTF) // man GIIN haben
					&& (((Validateable) substTinView.getPresenter()).containsData()
							|| GIINValidator.isUsTinOrGiin(tinTF.getText()))
					&& (!isNullOrEmpty(addressTF) // Entwerder Free ode Fix darf
												// verwendet werden
							|| (((Validateable) subAddress.getPresenter()).containsData()
									&& ((Validateable) subAddress.getPresenter()).isValid(null)))
					&& !isNullOrEmpty(addressCountryCodeTF) && isValidCountryCode(addressCountryCodeTF);
		}
		return retVal;

	}

	private void showSubstantialOwner(final SubstantialOwnerType subOwner) {
		// Clearing first prevents values from the previously shown owner from staying in fields
		// the new owner leaves empty; it also resets the type to Individual and empties the
		// sub-views.
		clearFormWithoutList();

		if (Objects.nonNull(subOwner)) {
			PersonPartyType individual;
			individual = subOwner.getIndividual();
			OrganisationPartyType organisation = subOwner.getOrganisation();

			List<TINType> tinList = null;
			List<AddressType> addList = null;
			// An owner with an individual part is shown as an individual; otherwise its
			// organisation part is read.
			if (Objects.nonNull(individual)) {
				substTypeInfoCombo.setValue("Individual");
				if (Objects.nonNull(individual.getName()) && !individual.getName().isEmpty()) {
					// Only the first name entry and its first middle name are shown; further
					// entries are not displayed.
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
					// Builds the date from year, month and day only; time and zone of the XML
					// calendar are dropped.
					birthDatePK.setValue(LocalDate.of(cal.getYear(), cal.getMonth(), cal.getDay()));
				}
				if (individual.getResCountryCode() != null) {
					resCountryCodeTF.setText(getCountryListAsString(individual.getResCountryCode()));
				}

			} else {
				substTypeInfoCombo.setValue("Organisation");
				if (organisation.getName() != null && (organisation.getName().size()>0) && organisation.getName().get(0) != null) {
					nameTF.setText(organisation.getName().get(0).getValue());
				}
				tinList = organisation.getTIN();
				addList = organisation.getAddress();
			
				if (organisation.getResCountryCode() != null) {
					resCountryCodeTF.setText(getCountryListAsString(organisation.getResCountryCode()));
				}
			}

			// A single TIN with no issuing country goes straight into the text field, matching how
			// the add path creates one. Two TINs, or one with an issuer, go to the TIN sub-view,
			// and the text field is locked showing a placeholder.
			if (tinList != null && tinList.size() > 0) {
				if (tinList.size() == 1 && tinList.get(0).getIssuedBy() == null) {
					tinTF.setEditable(true);
					showSubstTinBT.setText("Add TIN List");
					tinTF.setText(tinList.get(0).getValue());
				} else {
					((TinPresenter) substTinView.getPresenter()).setTinList(tinList);
					tinTF.setEditable(false);
					tinTF.setText("Edit TIN List");
					showSubstTinBT.getStyleClass().add("validData");
					showSubstTinBT.setText("Edit TIN List"); 
				}

			}
		

			// Walks the content of every address and dispatches on element name. With several
			// addresses, later CountryCode and AddressFree values overwrite earlier ones, so the
			// last one wins.
			if (addList != null && addList.size() > 0) {
				Iterator<AddressType> iterator = addList.iterator();
				while (iterator.hasNext()) {
					AddressType addr = iterator.next();
					List<JAXBElement<?>> elements = addr.getContent();
					for (JAXBElement<?> jaxbElement : elements) {
						if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
							if (jaxbElement.getValue() != null) {
								addressCountryCodeTF.setText(jaxbElement .getValue().toString());
							}
						} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
							if (jaxbElement.getValue() != null) {
								addressTF.setText(jaxbElement.getValue().toString());
							}
						} else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
							if (jaxbElement.getValue() != null) {
								((AddressPresenter) subAddress.getPresenter())
										.setAddress((AddressFixType) jaxbElement.getValue());
								// Marks the address button as holding data; clearFormWithoutList
								// resets this style.
								showSubstAddressBT.getStyleClass().add("validData");
							}
						}

					}
				}
			}
			// Signals that the next click replaces the selected row instead of appending.
			addButton.setText("UPDATE");
		} else {
			if (!subOwnerList.getSelectionModel().isEmpty()) {
				// Handles the null case: a selection that is still present is dropped so the form
				// and table agree.
				subOwnerList.getSelectionModel().clearSelection();
			}
			addButton.setText("ADD");
		}
		// Re-evaluated after loading, because the many clears and setText calls above leave the
		// button in an arbitrary state.
		handleChange();
	}
	
	@FXML
	private void handleAddSubstantialOwnerClick() {
		// All checks run and collect messages, so the user sees every problem in one warning
		// instead of one per click.
		boolean valid = true;
		ObjectFactory oFac = new ObjectFactory();
		ArrayList<String> errorMessages = new ArrayList<>();

		SubstantialOwnerType substantialOwner =  oFac.createSubstantialOwnerType();
		String freeAddress = addressTF.getText().trim();
		// A null result means the fixed-address sub-view holds nothing usable.
		AddressFixType fixAddress = fatca2Helper.getFixAddressFromView(subAddress);
		if (fixAddress == null && freeAddress.length() == 0) {
			errorMessages.add("Address is a required field, enter fix or free address.");
			valid = false;
		}
		List<TINType> tinList = fatca2Helper.getTinListFromView(substTinView);
		// Without a TIN list, the single text value is used. Any owner passes with a valid US TIN;
		// an organisation also passes with the broader TIN/GIIN check.
		if (tinList == null || tinList.size() <= 0) {
			String subst_TIN = tinTF.getText();
			if (GIINValidator.check_US_TIN(subst_TIN)
					|| (!"Individual".equals(substTypeInfoCombo.getSelectionModel().getSelectedItem())
							&& GIINValidator.isUsTinOrGiin(subst_TIN))) {
				// The TIN is created without an issuing country, which is what lets
				// showSubstantialOwner later put it back into the text field.
				CountryCodeType issuedCountryCd = null;
					tinList = new ArrayList<>();
					TINType tinT = fatca2Utils.createTINType(subst_TIN, issuedCountryCd);
					tinList.add(tinT);
			} else {

				errorMessages.add(
						"A valid TIN (9 digit character) must be provided, if not available 000000000 can be applied.");
				// An empty field is prefilled with the placeholder named in the message, but this
				// attempt still fails and must be repeated.
				if (subst_TIN != null && subst_TIN.length() == 0) {
					tinTF.setText("000000000");
				}
				valid = false;
			}
		}
		List<CountryCodeType> resCountryCdList = new ArrayList<CountryCodeType>();
		// Residence countries are optional; empty text leaves an empty list, and an unknown code
		// surfaces as IllegalArgumentException.
		if (!resCountryCodeTF.getText().isEmpty()) {
			try {
				resCountryCdList = getCountryCodeList(resCountryCodeTF);
			} catch (IllegalArgumentException e) {
				errorMessages.add(resCountryCodeTF.getText() + " is not a valid country code.");
				valid = false;
			}
		}
		CountryCodeType addressCountryCd = null;
		if (!addressCountryCodeTF.getText().isEmpty()) {
			try {
				// valueOf needs the exact enum constant name; the text listener has already
				// uppercased the input, so "ch" arrives as "CH".
				addressCountryCd = CountryCodeType.valueOf(addressCountryCodeTF.getText());
			} catch (IllegalArgumentException e) {
				errorMessages.add(addressCountryCodeTF.getText() + " is not a valid country code.");
				valid = false;
			}
		}

		// Required for both types: it is the last name of an individual or the legal name of an
		// organisation.
		String name = nameTF.getText().trim();
		if (name.isEmpty()) {
			errorMessages.add("(Last) Name is a mandatory field, please enter a value");
			valid = false;
		}

		String substOwnerType = substTypeInfoCombo.getSelectionModel().getSelectedItem();
		if ("Individual".equals(substOwnerType)) {

			// NamePersonType
			String firstName = firstNameTF.getText();
			if (firstName.isEmpty()) {
				errorMessages
						.add("First Name is required, if not available NFN (No First Name) can be applied.");
				// As with the TIN, NFN is prefilled for the next attempt while this one is
				// rejected.
				firstNameTF.setText("NFN");
				valid = false;
			}

			String middleName = middleNameTF.getText();

			LocalDate bDate = birthDatePK.getValue();
			PersonPartyType.BirthInfo birthInfo = fatca2Utils.createBirthInfo(XMLUtils.createFromLocaleDate(bDate));

			if (tinList == null || tinList.isEmpty()) {
				if (birthInfo == null) {
					errorMessages.add(
							"For Model 1 filers in TY2014/5/6 the date of birth may be provided if the TIN is not available.");
					valid = false;
				}
			}

			List<CountryCodeType> nationalityList = null;
			
			
			// Nationality is always passed as null here, and hidden person fields are read only in
			// this branch, so stale values in them never reach an organisation.
			PersonPartyType party = fatca2Utils.genertePersonPartyType(firstName, middleName, name,
					birthInfo, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCdList, nationalityList, null);
			substantialOwner.setIndividual(party);
		} else {
			OrganisationPartyType party = fatca2Utils.generateOrganisationPartyType(name, addressCountryCd, freeAddress,
					fixAddress, tinList, resCountryCdList);
			substantialOwner.setOrganisation(party);
		}
		// valid is placed after the call so both sub-view checks always run and append their
		// messages, even when earlier checks already failed.
		valid = ((Validateable) substTinView.getPresenter()).isValid(errorMessages) && valid;
		valid = ((Validateable) subAddress.getPresenter()).isValid(errorMessages) && valid;
		if (!valid) {
			String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
			logger.warn("Substantial owner not added: {}", finalMessage);
			manager.showWarning("Substantial owner not added", finalMessage,
					"The substantial owner was not added. Please correct the following entries:", "OK");
			return;
		} 
	
		
		// //////////////////////////////////////////////
		// Add or Change the entry
		// //////////////////////////////////////////////
		int selectedIndex = subOwnerList.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			subOwnerList.getItems().remove(selectedIndex);
			subOwnerList.getItems().add(selectedIndex, substantialOwner);
		} else {
			subOwnerList.getItems().add(substantialOwner);

		}
		// Only the form is reset; the table keeps its rows and the change flag is raised.
		clearFormWithoutList();
		setChanged(true);
	}

	/**
	 * Hidden person fields keep their text; handleAddSubstantialOwnerClick ignores them for
	 * organisations.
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
		
		nameTF.setPromptText(isIndividual? "The substanial owner's last name":"Legal name of the entity that is reporting or being reported on.");
		firstNameLabel.setVisible(isIndividual);
		middleNameLabel.setVisible(isIndividual);
		firstNameTF.setVisible(isIndividual);
		middleNameTF.setVisible(isIndividual);
		birthDateLabel.setVisible(isIndividual);
		birthDatePK.setVisible(isIndividual);

		handleChange();
	}


	@Override
	public void clearForm() {
		clearFormWithoutList();
		// Also drops every row, unlike clearFormWithoutList.
		subOwnerList.getItems().clear();
	}

	public void clearFormWithoutList() {
		addressTF.clear();
		firstNameTF.clear();
		nameTF.clear();
		middleNameTF.clear();
		tinTF.clear();
		// Restores editing, because loading a TIN list locks the field.
		tinTF.setEditable(true);
		resCountryCodeTF.clear();
		addressCountryCodeTF.clear();
		// Selecting index 0 returns the form to the Individual layout.
		substTypeInfoCombo.getSelectionModel().clearAndSelect(0);
		birthDatePK.setValue(null);

		((AbstractPresenter) subAddress.getPresenter()).clearForm();
		((AbstractPresenter) substTinView.getPresenter()).clearForm();
		((AbstractPresenter) birthInfiView.getPresenter()).clearForm();
		// Removes the data-present styling added when an owner was loaded.
		resetButtonStyle(showBirthinfoBT);
		resetButtonStyle(showSubstAddressBT);
		resetButtonStyle(showSubstTinBT);
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// Only the TIN button gets extra handling; other buttons are left unchanged here.
		if (button ==showSubstTinBT) {
			if (validator.containsData()) {
				tinTF.setEditable(false);
				tinTF.setText("Edit TIN List -->");
				showSubstTinBT.setText("Edit TIN List");
			} else {
				tinTF.setEditable(true);
				showSubstTinBT.setText("Add TIN List");
				// The prefix test matches both placeholder texts, "Edit TIN List -->" and "Edit
				// TIN List", so neither is left behind as a TIN.
				if (tinTF.getText().startsWith("Edit TIN List")) {
					tinTF.clear();
				}
			}
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////
	// PopOver
	// //////////////////////////////////////////////////////////////////////////

	@FXML
	private void handleFixAddressPopOver() {
		// Passes handleChange along with the address presenter so closing the pop-over can update
		// the button style and re-evaluate the add button.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showSubstAddressBT, (Validateable)subAddress.getPresenter(), this, SubstOwnerPresenter::handleChange);
		showPopOver(subAddress, "Substantial Owner FI Fix Address", showSubstAddressBT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleTINPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showSubstTinBT, (Validateable)substTinView.getPresenter(),this, SubstOwnerPresenter::handleChange);
		showPopOver(substTinView, "Substantial Owner TIN List", showSubstTinBT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}
	
	@FXML
	private void handleBirthinfoPopOver() {
		// Model 1 filers in TY2014/5/6 may report a date of birth of a natural person in lieu of a TIN if that natural person does not have a TIN and has not applied and been unable to obtain a U.S. TIN.
		
		showPopOver(birthInfiView, "Substantial Owner Birthinfo", showBirthinfoBT, PopOver.ArrowLocation.RIGHT_CENTER);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Listener
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// The close button runs the supplied handler; the changed flag is reset at the same time.
		closeBT.setOnAction(eventHandler);
		setChanged(false);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Public Functions
	// //////////////////////////////////////////////////////////////////////////

	public List<SubstantialOwnerType> getSubstantialOwnerList() {
		// Returns a copy of the rows, so callers do not hold the table's observable list.
		ArrayList<SubstantialOwnerType> sList = new ArrayList<SubstantialOwnerType>();
		ObservableList<SubstantialOwnerType> tableList = subOwnerList.getItems();
		for (SubstantialOwnerType subType : tableList) {
			sList.add(subType);
		}
		return sList;
	}

	public void setSubstanitalOwnerList(List<SubstantialOwnerType> substantialOwnerList) {
		// A null argument leaves an empty table rather than failing.
		clearForm();
		subOwnerList.getItems().clear();
		if (Objects.nonNull(substantialOwnerList)) {
			subOwnerList.getItems().addAll(substantialOwnerList);
		}
	}

	public boolean selectFindingEntry(final int index) {
		// Delegates index bounds and selection to TableRows.
		return TableRows.selectAt(subOwnerList, index);
	}
	
	// //////////////////////////////////////////////////////////////////////////
	// Table Menu
	// //////////////////////////////////////////////////////////////////////////
	private void handleRemoveSubstOwnerClick(final SubstantialOwnerType owner) {
		// The change flag is raised only when an owner was actually removed.
		if (ContextMenuRows.removeItem(subOwnerList.getItems(), owner)) {
			setChanged(true);
		}
	}

	@FXML
	private void handleSubstOwnerClearListClick() {
		subOwnerList.getItems().clear();
		setChanged(true);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Validation
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public boolean containsData() {
		// Reports data as soon as any row exists, even if it would fail isValid.
		return !subOwnerList.getItems().isEmpty();
	}

	@Override
	public boolean isValid(List<String> errors) {
		boolean valid = true;
		int row = 0;
		for (SubstantialOwnerType owner : subOwnerList.getItems()) {
			row++;
			if (!hasPartyName(owner)) {
				valid = false;
				if (Objects.nonNull(errors))
					errors.add("Substantial owner " + row + ": name of the individual or organisation is missing.");
			}
		}

		return valid;
	}

	/**
	 * An individual passes if any name entry has a non-blank last name, and its organisation part
	 * is then ignored. An organisation passes only if its first name entry is non-blank.
	 * Whitespace-only names fail because of the trim.
	 */
	private static boolean hasPartyName(final SubstantialOwnerType owner) {
		if (Objects.isNull(owner))
			return false;

		final PersonPartyType individual = owner.getIndividual();
		if (Objects.nonNull(individual)) {
			for (final NamePersonType name : individual.getName()) {
				if (Objects.nonNull(name) && Objects.nonNull(name.getLastName())
						&& Objects.nonNull(name.getLastName().getValue())
						&& !name.getLastName().getValue().trim().isEmpty()) {
					return true;
				}
			}
			return false;
		}

		final OrganisationPartyType organisation = owner.getOrganisation();
		return Objects.nonNull(organisation) && Objects.nonNull(organisation.getName()) && !organisation.getName().isEmpty()
				&& Objects.nonNull(organisation.getName().get(0)) && Objects.nonNull(organisation.getName().get(0).getValue())
				&& !organisation.getName().get(0).getValue().trim().isEmpty();
	}

}
