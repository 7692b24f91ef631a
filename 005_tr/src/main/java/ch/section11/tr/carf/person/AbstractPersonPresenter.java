/*
 * A JavaFX FXML presenter base that ties a person form to the observable properties of an
 * Individual model. The form has text fields, two editable combo boxes, a date picker and two
 * editable tables. initialize wires everything in a fixed order: header binding, table setup,
 * combo and autocompletion lists, bidirectional bindings to the current person, header reset,
 * character-count labels and focus listeners, then input formatting. setPerson replaces the model
 * by unbinding from the old person before binding the new one, so the controls follow only the
 * current person. The TIN and IIN tables show the person's own lists, so rows added through the
 * add handlers or removed through the row context menus change the model directly.
 */
package ch.section11.tr.carf.person;

import ch.section11.annotations.FieldFormat;
import ch.section11.annotations.FocusText;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDLegalAddressTypeEnumType;
import ch.section11.tr.carf.OECDNameTypeEnumType;
import ch.section11.tr.carf.converter.AddressTypeConverter;
import ch.section11.tr.carf.converter.CountryCodeConverter;
import ch.section11.tr.carf.converter.CountryCodeListConverter;
import ch.section11.tr.carf.converter.NameTypeConverter;
import ch.section11.tr.carf.converter.StringListConverter;
import ch.section11.tr.carf.model.IIN;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.TIN;
import ch.section11.tr.controller.AbstractPresenter;
import ch.section11.tr.controller.FormattedTextFieldTableCell;
import ch.section11.tr.controller.GUIHelper;
import ch.section11.tr.presentation.ContextMenuRows;

import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.text.Text;

import org.controlsfx.control.textfield.TextFields;

/**
 * Generic over the concrete Individual subtype so that subclasses get their own model type back
 * from getPerson. headerTextProperty, resetHeaderText, addAllFocusListener and
 * addAllFieldFormatAnnotationTextFormatter are inherited from AbstractPresenter.
 */
public abstract class AbstractPersonPresenter<T extends Individual> extends AbstractPresenter implements Initializable {

	/**
	 * Header label
	 */
	@FXML
	protected Text headerText;

	/**
	 * Person attributes
	 */
	@FocusText("First Name of the person")
	@FieldFormat(length = 200)
	@FXML
	protected TextField firstName_TF;
	@FocusText("Middle Name(s) of the person")
	@FieldFormat(length = 200)
	@FXML
	protected TextField middleName_TF;
	@FocusText("Last Name of the person")
	@FieldFormat(length = 200)
	@FXML
	protected TextField lastName_TF;
	@FocusText("Preceding Title, Example: His Excellency,Estate of the Late")
	@FieldFormat(length = 200)
	@FXML
	protected TextField precedingTitle_TF;
	@FocusText("Greeting title(s). Example: Mr, Dr, Ms, Herr")
	@FieldFormat(length = 200)
	@FXML
	protected TextField title_TF;
	@FocusText("Name Prefix, Example: de, van, van de, von")
	@FieldFormat(length = 200)
	@FXML
	protected TextField namePrefix_TF;
	@FocusText("Generation Identifier, Example: Jnr, Thr Third, III")
	@FieldFormat(length = 200)
	@FXML
	protected TextField generationId_TF;
	@FocusText("Name Suffix, Example: compressed initials: PhD, VC, QC")
	@FieldFormat(length = 200)
	@FXML
	protected TextField suffix_TF;
	@FocusText("General Name Suffix, Example: Deceased, Retired")
	@FieldFormat(length = 200)
	@FXML
	protected TextField generalSuffix_TF;
	/**
	 * Its items are "value: description" strings filled in bindAutocompletion. The model is
	 * reached only through the editor text and NameTypeConverter, not through the selection.
	 */
	@FocusText("Name Type")
	@FXML
	protected ComboBox<String> nameType_CB;
	/**
	 * Read as a full match, the pattern accepts comma-separated groups of up to two letters, such
	 * as "CH, de". Each group may be empty, so a partial entry like "CH," still matches while the
	 * user is typing.
	 */
	@FocusText("Tax Residence Country 2-Letter ISO-Code (csv list)")
	@FieldFormat(regex ="^[a-zA-Z]{0,2}(,\\s*[a-zA-Z]{0,2})*")
	@FXML
	protected TextField residenceCountryCode_TF;

	/**
	 * Address attributes
	 */
	@FocusText("Address Residence Country 2-Letter ISO-Code")
	@FieldFormat(regex = "^[a-zA-Z]{0,2}")
	@FXML
	protected TextField addressCode_TF;
	/**
	 * Like nameType_CB, only its editor text is bound to the model, here through
	 * AddressTypeConverter.
	 */
	@FocusText("Legal Address Type")
	@FXML
	public ComboBox<String> addressType_CB;
	@FocusText("Additional Address Info")
	@FieldFormat(length = 4000)
	@FXML
	protected TextField additionalAddressInfo_TF;
	@FocusText("Street")
	@FieldFormat(length = 200)
	@FXML
	protected TextField street_TF;
	@FocusText("Building Identifier")
	@FieldFormat(length = 200)
	@FXML
	protected TextField building_TF;
	@FocusText("Suite Identifier")
	@FieldFormat(length = 200)
	@FXML
	protected TextField suite_TF;
	@FocusText("Floor Identifier")
	@FieldFormat(length = 200)
	@FXML
	protected TextField floor_TF;
	@FocusText("Post Office Box")
	@FieldFormat(length = 200)
	@FXML
	protected TextField pob_TF;
	@FocusText("Postal Code")
	@FieldFormat(length = 200)
	@FXML
	protected TextField postcode_TF;
	@FocusText("City")
	@FieldFormat(length = 200)
	@FXML
	protected TextField city_TF;
	@FocusText("Country Subentity")
	@FieldFormat(length = 200)
	@FXML
	protected TextField countrySubEntity_TF;
	@FocusText("District Name")
	@FieldFormat(length = 200)
	@FXML
	protected TextField district_TF;

	@FocusText("Date of Birth")
	@FXML
	protected DatePicker birthDate_DP;
	@FocusText("City of Birth")
	@FieldFormat(length = 200)
	@FXML
	protected TextField birthCity_TF;
	@FocusText("Subentity of City of Birth")
	@FieldFormat(length = 200)
	@FXML
	protected TextField birthCitySubentity_TF;
	/**
	 * Accepts zero to two letters only, so an empty field is allowed and "CHE" is not.
	 */
	@FocusText("ISO 2-Letter Country Code of Birth Country")
	@FieldFormat(regex = "^[a-zA-Z]{0,2}")
	@FXML
	protected TextField birthCountryCode_TF;
	@FocusText("Former Name of Birth Country")
	@FieldFormat(length = 200)
	@FXML
	protected TextField birthFormerCountryName_TF;

	/**
	 * List of Tax Identification Numbers
	 */
	@FXML
	protected TableView<TIN> tinTableView;
	/**
	 * Its header text is rebound in bind to show the current TIN count, for example "TIN (3)".
	 */
	@FXML
	protected TableColumn<TIN, String> columnValue;
	@FXML
	protected TableColumn<TIN, CountryCodeType> columnCountryCode;
	/**
	 * Rendered as a checkbox column for the TIN's unknown flag.
	 */
	@FXML
	protected TableColumn<TIN, Boolean> columnUnknownAttrib;

	/**
	 * List of Identification Numbers (IIN)
	 */
	@FXML
	protected TableView<IIN> iinTableView;
	/**
	 * Its header shows the IIN count, for example "IIN (0)" for a person with no IINs.
	 */
	@FXML
	protected TableColumn<IIN, String> iinColumnValue;
	@FXML
	protected TableColumn<IIN, CountryCodeType> iinColumnCountryCode;

	/**
	 * Labels showing the number of characters used
	 */
	@FXML
	protected Label freeAddress_LB;
	@FXML
	protected Label street_LB;
	@FXML
	protected Label buildingID_LB;
	@FXML
	protected Label suiteID_LB;
	@FXML
	protected Label floorID_LB;
	@FXML
	protected Label pob_LB;
	@FXML
	protected Label postCode_LB;
	@FXML
	protected Label city_LB;
	@FXML
	protected Label countrySub_LB;
	@FXML
	protected Label district_LB;
	@FXML
	protected Label firstName_LB;
	@FXML
	protected Label middleName_LB;
	@FXML
	protected Label lastName_LB;
	@FXML
	protected Label title_LB;
	@FXML
	protected Label precTitle_LB;
	@FXML
	protected Label namePrefix_LB;
	@FXML
	protected Label genID_LB;
	@FXML
	protected Label nameSuffix_LB;
	@FXML
	protected Label nameGenSuffix_LB;

	@FXML
	protected Label birthCity_LB;
	@FXML
	protected Label birthCitySub_LB;
	@FXML
	protected Label birthFormerCountry_LB;

	/**
	 * The model the controls are bound to. Replace it only through setPerson, otherwise the
	 * bindings keep pointing at the old object.
	 */
	private T person;

	/**
	 * The controls are injected by FXML only after construction, so the person is stored here and
	 * bound later from initialize.
	 */
	protected AbstractPersonPresenter(T initial) {
		this.person = initial;
	}

	protected T getPerson() {
		return person;
	}

	/**
	 * The order matters: unbind looks up the old properties through getPerson, so it must run
	 * before the field changes. The controls must already have been injected by initialize.
	 */
	protected void setPerson(T person) {
		unbind();
		this.person = person;
		bind();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// headerTextProperty is inherited and drives the header one way.
		headerText.textProperty().bind(headerTextProperty);
		// Fills the combo box items and autocompletion lists before the combo editors are bound to
		// the model in bind.
		initTableView();
		bindAutocompletion();
		// Bind persons values
		bind();
		// Runs after bind, once the person's values are in place.
		resetHeaderText();
		// Add listeners to elements
		addListener();
		// Buffer invalid input attempts
		addInputValidation();
	}

	private void addInputValidation() {
		// Setting the upper-cased text fires this listener again, but the second call sets an
		// equal string, so no further change is fired. For example, typing "ch" ends as "CH", and
		// the new text also flows through the binding into the model's country code list.
		residenceCountryCode_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Write inserted text in upper case
			residenceCountryCode_TF.setText(newValue.toUpperCase());
		});

		addAllFieldFormatAnnotationTextFormatter();
	}

	@Override
	public void bind() {
		firstName_TF.textProperty().bindBidirectional(getPerson().firstNameProperty());
		// List-valued properties go through StringListConverter, which converts between the field
		// text and the person's string list.
		Bindings.bindBidirectional(middleName_TF.textProperty(), getPerson().middleNameListProperty(), new StringListConverter());
		lastName_TF.textProperty().bindBidirectional(getPerson().lastNameProperty());
		precedingTitle_TF.textProperty().bindBidirectional(getPerson().precedingTitleProperty());
		Bindings.bindBidirectional(title_TF.textProperty(), getPerson().titleListProperty(), new StringListConverter());
		namePrefix_TF.textProperty().bindBidirectional(getPerson().namePrefixProperty());
		Bindings.bindBidirectional(generationId_TF.textProperty(), getPerson().generationIdentifierListProperty(), new StringListConverter());
		Bindings.bindBidirectional(suffix_TF.textProperty(), getPerson().suffixListProperty(), new StringListConverter());
		generalSuffix_TF.textProperty().bindBidirectional(getPerson().generalSuffixProperty());
		// The combo editor text, not its value, is bound, so free typing and autocompletion both
		// reach the model through the converter.
		Bindings.bindBidirectional(nameType_CB.getEditor().textProperty(), getPerson().nameTypeProperty(), new NameTypeConverter());
		additionalAddressInfo_TF.textProperty().bindBidirectional(getPerson().additionalAddressInfoProperty());
		building_TF.textProperty().bindBidirectional(getPerson().buildingIDProperty());
		suite_TF.textProperty().bindBidirectional(getPerson().suiteIDProperty());
		floor_TF.textProperty().bindBidirectional(getPerson().floorIDProperty());
		pob_TF.textProperty().bindBidirectional(getPerson().pobProperty());
		postcode_TF.textProperty().bindBidirectional(getPerson().postCodeProperty());
		city_TF.textProperty().bindBidirectional(getPerson().cityProperty());
		countrySubEntity_TF.textProperty().bindBidirectional(getPerson().countrySubentityProperty());
		district_TF.textProperty().bindBidirectional(getPerson().districtProperty());
		street_TF.textProperty().bindBidirectional(getPerson().streetProperty());
		// CountryCodeListConverter turns the comma list typed here into the person's tax residence
		// country list and back.
		Bindings.bindBidirectional(residenceCountryCode_TF.textProperty(), getPerson().taxResidenceCountryCodeListProperty(), new CountryCodeListConverter());
		Bindings.bindBidirectional(addressCode_TF.textProperty(), getPerson().addressCountryCodeProperty(), new CountryCodeConverter());
		Bindings.bindBidirectional(addressType_CB.getEditor().textProperty(), getPerson().addressTypeProperty(), new AddressTypeConverter());

		// The table items become the person's own lists, so adds and removes on either side are
		// shared.
		tinTableView.itemsProperty().bindBidirectional(getPerson().tinListProperty());
		iinTableView.itemsProperty().bindBidirectional(getPerson().iinListProperty());

		birthDate_DP.valueProperty().bindBidirectional(getPerson().birthDateProperty());
		birthCity_TF.textProperty().bindBidirectional(getPerson().birtCityProperty());
		birthCitySubentity_TF.textProperty().bindBidirectional(getPerson().birtCitySubentityProperty());
		birthFormerCountryName_TF.textProperty().bindBidirectional(getPerson().formerCountryNameProperty());
		Bindings.bindBidirectional(birthCountryCode_TF.textProperty(), getPerson().birthCountryCodeProperty(), new CountryCodeConverter());

		// One-way header bindings that count the list objects returned at bind time; setPerson
		// rebinds them for the new person. With two TINs, the header reads "TIN (2)".
		columnValue.textProperty().bind(Bindings.format("TIN (%d)", Bindings.size(getPerson().getTinList())));
		iinColumnValue.textProperty().bind(Bindings.format("IIN (%d)", Bindings.size(getPerson().getIinList())));
	}

	@Override
	public void unbind() {
		// Mirrors bind. Each call must receive the same property objects that bind used, which is
		// why setPerson calls it before replacing the person.
		firstName_TF.textProperty().unbindBidirectional(getPerson().firstNameProperty());
		Bindings.unbindBidirectional(middleName_TF.textProperty(), getPerson().middleNameListProperty());
		lastName_TF.textProperty().unbindBidirectional(getPerson().lastNameProperty());
		precedingTitle_TF.textProperty().unbindBidirectional(getPerson().precedingTitleProperty());
		Bindings.unbindBidirectional(title_TF.textProperty(), getPerson().titleListProperty());
		namePrefix_TF.textProperty().unbindBidirectional(getPerson().namePrefixProperty());
		Bindings.unbindBidirectional(generationId_TF.textProperty(), getPerson().generationIdentifierListProperty());
		Bindings.unbindBidirectional(suffix_TF.textProperty(), getPerson().suffixListProperty());
		generalSuffix_TF.textProperty().unbindBidirectional(getPerson().generalSuffixProperty());
		Bindings.unbindBidirectional(nameType_CB.getEditor().textProperty(), getPerson().nameTypeProperty());
		additionalAddressInfo_TF.textProperty().unbindBidirectional(getPerson().additionalAddressInfoProperty());
		street_TF.textProperty().unbindBidirectional(getPerson().streetProperty());
		building_TF.textProperty().unbindBidirectional(getPerson().buildingIDProperty());
		suite_TF.textProperty().unbindBidirectional(getPerson().suiteIDProperty());
		floor_TF.textProperty().unbindBidirectional(getPerson().floorIDProperty());
		pob_TF.textProperty().unbindBidirectional(getPerson().pobProperty());
		postcode_TF.textProperty().unbindBidirectional(getPerson().postCodeProperty());
		city_TF.textProperty().unbindBidirectional(getPerson().cityProperty());
		countrySubEntity_TF.textProperty().unbindBidirectional(getPerson().countrySubentityProperty());
		district_TF.textProperty().unbindBidirectional(getPerson().districtProperty());
		Bindings.unbindBidirectional(residenceCountryCode_TF.textProperty(), getPerson().taxResidenceCountryCodeListProperty());
		Bindings.unbindBidirectional(addressCode_TF.textProperty(), getPerson().addressCountryCodeProperty());
		Bindings.unbindBidirectional(addressType_CB.getEditor().textProperty(), getPerson().addressTypeProperty());
		tinTableView.itemsProperty().unbindBidirectional(getPerson().tinListProperty());
		iinTableView.itemsProperty().unbindBidirectional(getPerson().iinListProperty());
		birthDate_DP.valueProperty().unbindBidirectional(getPerson().birthDateProperty());
		birthCity_TF.textProperty().unbindBidirectional(getPerson().birtCityProperty());
		birthCitySubentity_TF.textProperty().unbindBidirectional(getPerson().birtCitySubentityProperty());
		birthFormerCountryName_TF.textProperty().unbindBidirectional(getPerson().formerCountryNameProperty());
		Bindings.unbindBidirectional(birthCountryCode_TF.textProperty(), getPerson().birthCountryCodeProperty());

		// The count headers were bound one way, so a plain unbind releases them.
		columnValue.textProperty().unbind();
		iinColumnValue.textProperty().unbind();
	}

	protected void bindAutocompletion() {
		// ControlsFX autocompletion suggests CountryCodeType values in each of the three country
		// fields.
		TextFields.bindAutoCompletion(residenceCountryCode_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(addressCode_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(birthCountryCode_TF, CountryCodeType.values());

		// Each option is the enum's value, a colon and its description, the text form that
		// AddressTypeConverter reads and writes through the editor.
		ObservableList<String> addressTypeOptions = FXCollections.observableArrayList(Arrays.stream(OECDLegalAddressTypeEnumType.values()).map(n -> n.value() + ": "
				+ n.description()).toArray(String[]::new));
		addressType_CB.setItems(addressTypeOptions);
		// Suggestions come from the same list that fills the drop-down, so typed and picked
		// entries have the same form.
		TextFields.bindAutoCompletion(addressType_CB.getEditor(), addressType_CB.getItems());

		ObservableList<String> nameTypeOptions = FXCollections.observableArrayList(Arrays.stream(OECDNameTypeEnumType.values()).map(n -> n.value() + ": " + n.description()).toArray(String[]::new));
		nameType_CB.setItems(nameTypeOptions);
		TextFields.bindAutoCompletion(nameType_CB.getEditor(), nameType_CB.getItems());

	}

	private void addListener() {
		addAllFocusListener();
		// Each label shows the live character count against the limit used in the field's
		// FieldFormat, for example "Street (12/200)" and 4000 for additional address info.
		freeAddress_LB.textProperty().bind(Bindings.concat("Additional Address Info (", additionalAddressInfo_TF.textProperty().length(), "/4000)"));
		street_LB.textProperty().bind(Bindings.concat("Street (", street_TF.textProperty().length(), "/200)"));
		buildingID_LB.textProperty().bind(Bindings.concat("Building Identifier (", building_TF.textProperty().length(), "/200)"));
		suiteID_LB.textProperty().bind(Bindings.concat("Suite Identifier (", suite_TF.textProperty().length(), "/200)"));
		floorID_LB.textProperty().bind(Bindings.concat("Floor Identifier (", floor_TF.textProperty().length(), "/200)"));
		pob_LB.textProperty().bind(Bindings.concat("POB (", pob_TF.textProperty().length(), "/200)"));
		postCode_LB.textProperty().bind(Bindings.concat("Post Code (", postcode_TF.textProperty().length(), "/200)"));
		city_LB.textProperty().bind(Bindings.concat("City (", city_TF.textProperty().length(), "/200)"));
		countrySub_LB.textProperty().bind(Bindings.concat("Country Subentity (", countrySubEntity_TF.textProperty().length(), "/200)"));
		district_LB.textProperty().bind(Bindings.concat("District (", district_TF.textProperty().length(), "/200)"));
		firstName_LB.textProperty().bind(Bindings.concat("First Name (", firstName_TF.textProperty().length(), "/200)"));
		middleName_LB.textProperty().bind(Bindings.concat("Middle Name(s) (", middleName_TF.textProperty().length(), "/200)"));
		lastName_LB.textProperty().bind(Bindings.concat("Last Name (", lastName_TF.textProperty().length(), "/200)"));
		title_LB.textProperty().bind(Bindings.concat("Title (", title_TF.textProperty().length(), "/200)"));
		precTitle_LB.textProperty().bind(Bindings.concat("Preceding Title (", precedingTitle_TF.textProperty().length(), "/200)"));
		namePrefix_LB.textProperty().bind(Bindings.concat("Name Prefix (", namePrefix_TF.textProperty().length(), "/200)"));
		genID_LB.textProperty().bind(Bindings.concat("Generation Id (", generationId_TF.textProperty().length(), "/200)"));
		nameSuffix_LB.textProperty().bind(Bindings.concat("Suffix (", suffix_TF.textProperty().length(), "/200)"));
		nameGenSuffix_LB.textProperty().bind(Bindings.concat("General Suffix (", generalSuffix_TF.textProperty().length(), "/200)"));
		// The birth labels carry only the count, for example " (5/200)", with no field name.
		birthCity_LB.textProperty().bind(Bindings.concat(" (", birthCity_TF.textProperty().length(), "/200)"));
		birthCitySub_LB.textProperty().bind(Bindings.concat(" (", birthCitySubentity_TF.textProperty().length(), "/200)"));
		birthFormerCountry_LB.textProperty().bind(Bindings.concat(" (", birthFormerCountryName_TF.textProperty().length(), "/200)"));
	}

	/**
	 * Appends a TIN with an empty value, no country and the unknown flag off. It then opens the
	 * new row for editing in the first column.
	 */
	@FXML
	protected void handleAddTINClick() {
		TIN newTIN = new TIN("", null, false);
		// Goes through the model's list; the table shows it because its items are bound to that
		// list.
		getPerson().getTinList().add(newTIN);
		// Ensure that new record is in view
		tinTableView.requestFocus();
		tinTableView.scrollTo(newTIN);
		// Forces layout after scrolling so the new row's cells exist before selection and edit are
		// requested.
		tinTableView.layout();
		tinTableView.getSelectionModel().select(newTIN);
		// Uses the selected index found after select, which is the position of the new row, and
		// starts editing in the first column.
		tinTableView.edit(tinTableView.getSelectionModel().getSelectedIndex(), tinTableView.getColumns().get(0));
	}

	/**
	 * Same flow as handleAddTINClick for the IIN table; an IIN has only a value and an issuing
	 * country.
	 */
	@FXML
	protected void handleAddIINClick() {
		IIN newIIN = new IIN("", null);
		getPerson().getIinList().add(newIIN);
		// Ensure that new record is in view
		iinTableView.requestFocus();
		iinTableView.scrollTo(newIIN);
		iinTableView.layout();
		iinTableView.getSelectionModel().select(newIIN);
		iinTableView.edit(iinTableView.getSelectionModel().getSelectedIndex(), iinTableView.getColumns().get(0));
	}

	/**
	 * Sets empty-table placeholders, cell value factories, cell editors and commit handlers, a
	 * per-row Remove context menu, then turns on editing for both tables.
	 */
	private void initTableView() {
		tinTableView.setPlaceholder(new Label("No Tax Identification Number captured"));
		iinTableView.setPlaceholder(new Label("No Entity Identification Number captured"));
		initCols();
		// Make cells 'editable'
		editableCells();
		// Each row gets its own context menu, and ContextMenuRows.forRow hands that row's item to
		// the remove handler.
		tinTableView.setRowFactory(tableView -> {
			final TableRow<TIN> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveTINClick));
			contextMenu.getItems().add(removeMenuItem);
			// Attach the context menu to the row
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});
		iinTableView.setRowFactory(tableView -> {
			final TableRow<IIN> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveIINClick));
			contextMenu.getItems().add(removeMenuItem);
			// Attach the context menu to the row
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});

		// Without this, the editable cell factories set in editableCells would never start
		// editing.
		tinTableView.setEditable(true);
		iinTableView.setEditable(true);
	}

	private void handleRemoveTINClick(TIN tin) {
		// The table items are the person's TIN list through the binding, so the removal also
		// changes the model.
		ContextMenuRows.removeItem(tinTableView.getItems(), tin);
	}

	private void handleRemoveIINClick(IIN iin) {
		ContextMenuRows.removeItem(iinTableView.getItems(), iin);
	}

	private void initCols() {
		// Fields of TIN
		columnValue.setCellValueFactory(new PropertyValueFactory<TIN, String>("value"));
		columnCountryCode.setCellValueFactory(new PropertyValueFactory<TIN, CountryCodeType>("issuedBy"));
		columnUnknownAttrib.setCellValueFactory(new PropertyValueFactory<TIN, Boolean>("unknown"));

		// Fields of IIN
		iinColumnValue.setCellValueFactory(new PropertyValueFactory<IIN, String>("value"));
		iinColumnCountryCode.setCellValueFactory(new PropertyValueFactory<IIN, CountryCodeType>("issuedBy"));
	}

	private void editableCells() {
		// Value cells are edited through a formatter that limits input to the 200-character
		// pattern from GUIHelper.
		columnValue.setCellFactory(FormattedTextFieldTableCell.forTableColumn(GUIHelper.getTextChangeFormatter(GUIHelper.charRegex(200))));
		// Country cells convert text to CountryCodeType with CountryCodeConverter, accept letters
		// only up to two characters, and offer CountryCodeType.valuesAsString as the choices.
		columnCountryCode.setCellFactory(FormattedTextFieldTableCell.forTableColumn(new CountryCodeConverter(), GUIHelper.getTextChangeFormatter(GUIHelper.charOnlyRegex(2)), CountryCodeType
				.valuesAsString()));
		// The checkbox cell edits the unknown flag through the property returned by the cell value
		// factory, so no commit handler is set for it.
		columnUnknownAttrib.setCellFactory(CheckBoxTableCell.forTableColumn(columnUnknownAttrib));

		// Stores the new value on the row, then chains the edit to the next column for the same
		// row.
		columnValue.setOnEditCommit(t -> {
			t.getRowValue().setValue(t.getNewValue());
			// Deferred with runLater so the current edit finishes committing before a new edit is
			// started.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					tinTableView.requestFocus();
					((TableView) tinTableView).scrollTo(t.getRowValue());
					tinTableView.layout();
					tinTableView.getSelectionModel().select(t.getRowValue());
					// The second column is the country code column, so the user moves straight
					// from value to issuing country.
					tinTableView.edit(tinTableView.getSelectionModel().getSelectedIndex(), tinTableView.getColumns().get(1));
				}
			});
		});

		// Stores the converted CountryCodeType. No chaining follows, so editing ends after the
		// country is committed.
		columnCountryCode.setOnEditCommit(t -> {
			t.getRowValue().setIssuedBy(t.getNewValue());
		});

		// IIN value and country cells use the same formatters, converter and choices as the TIN
		// columns.
		iinColumnValue.setCellFactory(FormattedTextFieldTableCell.forTableColumn(GUIHelper.getTextChangeFormatter(GUIHelper.charRegex(200))));
		iinColumnCountryCode.setCellFactory(FormattedTextFieldTableCell.forTableColumn(new CountryCodeConverter(), GUIHelper.getTextChangeFormatter(GUIHelper.charOnlyRegex(2)),
				CountryCodeType.valuesAsString()));

		// Same value-then-country chaining as the TIN value column, deferred for the same reason.
		iinColumnValue.setOnEditCommit(t -> {
			t.getRowValue().setValue(t.getNewValue());
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					iinTableView.requestFocus();
					((TableView) iinTableView).scrollTo(t.getRowValue());
					iinTableView.layout();
					iinTableView.getSelectionModel().select(t.getRowValue());
					iinTableView.edit(iinTableView.getSelectionModel().getSelectedIndex(), iinTableView.getColumns().get(1));
				}
			});
		});

		// As with TINs, committing the country ends the edit chain.
		iinColumnCountryCode.setOnEditCommit(t -> {
			t.getRowValue().setIssuedBy(t.getNewValue());
		});
	}
}
