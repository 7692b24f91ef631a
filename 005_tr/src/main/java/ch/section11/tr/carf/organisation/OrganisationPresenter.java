/*
 * Edits one organisation party in a JavaFX form. Text fields, combo box editors and three
 * identification-number tables (TIN, IN, IIN) are bound bidirectionally to the current
 * OrganisationParty, so every edit lands directly in that model. initialize() runs the setup in
 * order: header, tables, autocompletion, model bindings, counters and focus listeners, then input
 * formatting. setOrganisation() swaps the model by unbinding the old one before binding the new
 * one. Table rows are added through click handlers that open the first column for editing, and
 * removed through a per-row context menu; commit handlers chain editing on to the next column.
 */
package ch.section11.tr.carf.organisation;

import ch.section11.annotations.FieldFormat;
import ch.section11.annotations.FocusText;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDLegalAddressTypeEnumType;
import ch.section11.tr.carf.OECDNameTypeEnumType;
import ch.section11.tr.carf.converter.AddressTypeConverter;
import ch.section11.tr.carf.converter.CountryCodeConverter;
import ch.section11.tr.carf.converter.CountryCodeListConverter;
import ch.section11.tr.carf.converter.NameTypeConverter;
import ch.section11.tr.carf.model.IIN;
import ch.section11.tr.carf.model.IN;
import ch.section11.tr.carf.model.OrganisationParty;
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
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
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

@SuppressWarnings("javadoc")
public class OrganisationPresenter extends AbstractPresenter implements Initializable {

	@FXML
	private Text headerText;

	/**
	 * The 200 here is repeated literally in the legalName_LB counter text built in addListener(),
	 * so both must change together.
	 */
	@FocusText("Legal Name")
	@FieldFormat(length = 200)
	@FXML
	private TextField name_TF;

	@FocusText("Name Type")
	@FXML
	private ComboBox<String> nameType_CB;

	/**
	 * Accepts comma-separated entries of zero to two letters each, so partial input such as "C,"
	 * still fits while typing, but "CHE" does not.
	 */
	@FocusText("Tax Residence Country 2-Letter ISO-Code (csv list)")
	@FieldFormat(regex = "^[a-zA-Z]{0,2}(,\\s*[a-zA-Z]{0,2})*")
	@FXML
	private TextField residenceCountryCode_TF;

	@FocusText("Address Residence Country 2-Letter ISO-Code")
	@FieldFormat(regex = "^[a-zA-Z]{0,2}")
	@FXML
	private TextField addressCode_TF;

	@FocusText("Legal Address Type")
	@FXML
	private ComboBox<String> addressType_CB;

	/**
	 * The 4000 limit is repeated in the freeAddress_LB counter text.
	 */
	@FocusText("Additional Address Info")
	@FieldFormat(length = 4000)
	@FXML
	private TextField freeAddress_TF;

	@FocusText("Street")
	@FieldFormat(length = 200)
	@FXML
	private TextField street_TF;

	@FocusText("Building Identifier")
	@FieldFormat(length = 200)
	@FXML
	private TextField building_TF;

	@FocusText("Suite Identifier")
	@FieldFormat(length = 200)
	@FXML
	private TextField suite_TF;

	@FocusText("Floor Identifier")
	@FieldFormat(length = 200)
	@FXML
	private TextField floor_TF;

	@FocusText("Post Office Box")
	@FieldFormat(length = 200)
	@FXML
	private TextField pob_TF;

	@FocusText("Postal Code")
	@FieldFormat(length = 200)
	@FXML
	private TextField postcode_TF;

	@FocusText("City")
	@FieldFormat(length = 200)
	@FXML
	private TextField city_TF;

	@FocusText("Country Subentity")
	@FieldFormat(length = 200)
	@FXML
	private TextField countrySubEntity_TF;

	@FocusText("District Name")
	@FieldFormat(length = 200)
	@FXML
	private TextField district_TF;

	@FXML
	private TableView<TIN> tinTableView;

	@FXML
	private TableColumn<TIN, String> columnValue;

	@FXML
	private TableColumn<TIN, CountryCodeType> columnCountryCode;

	@FXML
	private TableColumn<TIN, Boolean> columnUnknown;

	@FXML
	private TableView<IN> inTableView;

	@FXML
	private TableColumn<IN, String> columnINValue;

	@FXML
	private TableColumn<IN, CountryCodeType> columnINCountryCode;

	@FXML
	private TableColumn<IN, String> columnINType;

	@FXML
	private TableView<IIN> iinTableView;

	@FXML
	private TableColumn<IIN, String> iinColumnValue;

	@FXML
	private TableColumn<IIN, CountryCodeType> iinColumnCountryCode;

	// Character counter for all text fields
	@FXML
	private Label legalName_LB;
	@FXML
	private Label freeAddress_LB;
	@FXML
	private Label street_LB;
	@FXML
	private Label buildingID_LB;
	@FXML
	private Label suiteID_LB;
	@FXML
	private Label floorID_LB;
	@FXML
	private Label pob_LB;
	@FXML
	private Label postCode_LB;
	@FXML
	private Label city_LB;
	@FXML
	private Label countrySub_LB;
	@FXML
	private Label district_LB;

	/**
	 * Starts with an empty party so that bind() in initialize() has a model before any caller uses
	 * setOrganisation().
	 */
	private OrganisationParty organisation = new OrganisationParty();

	public OrganisationParty getOrganisation() {
		return organisation;
	}

	/**
	 * unbind() resolves the model through getOrganisation(), so it must run before the field is
	 * replaced; otherwise the controls would stay linked to the old party while also being bound
	 * to the new one.
	 */
	public void setOrganisation(final OrganisationParty organisation) {
		unbind();
		this.organisation = organisation;
		bind();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
	 */
	@Override
	public void initialize(final URL location, final ResourceBundle resources) {
		headerText.textProperty().bind(this.headerTextProperty);
		initTableView();
		bindAutocompletion();
		// A bidirectional binding first copies the model's value into the control, so the form
		// shows the current party's data as soon as this runs.
		bind();
		resetHeaderText();
		addListener();
		addInputValidation();
	}

	private void addInputValidation() {
		// Writing the uppercased text fires this listener once more, but then the value no longer
		// changes and the recursion stops; e.g. "ch" becomes "CH" and the model sees "CH" through
		// the binding.
		residenceCountryCode_TF.textProperty().addListener((final ObservableValue<? extends String> ov, final String oldValue, final String newValue) -> {
			residenceCountryCode_TF.setText(newValue.toUpperCase());
		});
		addAllFieldFormatAnnotationTextFormatter();
	}

	@Override
	public void resetHeaderText() {
		this.headerTextProperty.setValue("Edit Organization");
	}

	@Override
	public void bind() {
		// Each control property is the first argument, so on binding it takes the model's value
		// and afterwards both stay in sync in either direction.
		name_TF.textProperty().bindBidirectional(getOrganisation().legalNameProperty());
		freeAddress_TF.textProperty().bindBidirectional(getOrganisation().additionalAddressInfoProperty());
		street_TF.textProperty().bindBidirectional(getOrganisation().streetProperty());
		building_TF.textProperty().bindBidirectional(getOrganisation().buildingIDProperty());
		suite_TF.textProperty().bindBidirectional(getOrganisation().suiteIDProperty());
		floor_TF.textProperty().bindBidirectional(getOrganisation().floorIDProperty());
		pob_TF.textProperty().bindBidirectional(getOrganisation().pobProperty());
		postcode_TF.textProperty().bindBidirectional(getOrganisation().postCodeProperty());
		city_TF.textProperty().bindBidirectional(getOrganisation().cityProperty());
		countrySubEntity_TF.textProperty().bindBidirectional(getOrganisation().countrySubentityProperty());
		district_TF.textProperty().bindBidirectional(getOrganisation().districtProperty());
		// The converters translate between field text and typed model values: a list of country
		// codes, a single code, and the address and name type values.
		Bindings.bindBidirectional(residenceCountryCode_TF.textProperty(), getOrganisation().taxResidenceCountryCodeListProperty(), new CountryCodeListConverter());
		Bindings.bindBidirectional(addressCode_TF.textProperty(), getOrganisation().addressCountryCodeProperty(), new CountryCodeConverter());
		// The combo box editor's text is bound rather than its selected value, so both typed text
		// and a picked "value: description" item reach the model through AddressTypeConverter.
		Bindings.bindBidirectional(addressType_CB.getEditor().textProperty(), getOrganisation().addressTypeProperty(), new AddressTypeConverter());
		Bindings.bindBidirectional(nameType_CB.getEditor().textProperty(), getOrganisation().nameTypeProperty(), new NameTypeConverter());
		// Binding the items property makes the table show the model's own list, so rows added or
		// removed through the table change the party directly.
		tinTableView.itemsProperty().bindBidirectional(getOrganisation().tinListProperty());
		// The column header shows the live entry count; with three TINs it reads "TIN (3)".
		columnValue.textProperty().bind(Bindings.format("TIN (%s)", Bindings.size(this.getOrganisation().getTinList())));
		inTableView.itemsProperty().bindBidirectional(getOrganisation().inListProperty());
		columnINValue.textProperty().bind(Bindings.format("IN (%s)", Bindings.size(this.getOrganisation().getInList())));
		iinTableView.itemsProperty().bindBidirectional(getOrganisation().iinListProperty());
		iinColumnValue.textProperty().bind(Bindings.format("IIN (%s)", Bindings.size(this.getOrganisation().getIinList())));
	}

	@Override
	public void unbind() {
		// unbind inputs
		name_TF.textProperty().unbindBidirectional(getOrganisation().legalNameProperty());
		freeAddress_TF.textProperty().unbindBidirectional(getOrganisation().additionalAddressInfoProperty());
		street_TF.textProperty().unbindBidirectional(getOrganisation().streetProperty());
		building_TF.textProperty().unbindBidirectional(getOrganisation().buildingIDProperty());
		suite_TF.textProperty().unbindBidirectional(getOrganisation().suiteIDProperty());
		floor_TF.textProperty().unbindBidirectional(getOrganisation().floorIDProperty());
		pob_TF.textProperty().unbindBidirectional(getOrganisation().pobProperty());
		postcode_TF.textProperty().unbindBidirectional(getOrganisation().postCodeProperty());
		city_TF.textProperty().unbindBidirectional(getOrganisation().cityProperty());
		countrySubEntity_TF.textProperty().unbindBidirectional(getOrganisation().countrySubentityProperty());
		district_TF.textProperty().unbindBidirectional(getOrganisation().districtProperty());
		Bindings.unbindBidirectional(this.residenceCountryCode_TF.textProperty(), getOrganisation().taxResidenceCountryCodeListProperty());
		Bindings.unbindBidirectional(this.addressCode_TF.textProperty(), getOrganisation().addressCountryCodeProperty());
		Bindings.unbindBidirectional(this.addressType_CB.getEditor().textProperty(), getOrganisation().addressTypeProperty());
		Bindings.unbindBidirectional(this.nameType_CB.getEditor().textProperty(), getOrganisation().nameTypeProperty());
		tinTableView.itemsProperty().unbindBidirectional(getOrganisation().tinListProperty());
		inTableView.itemsProperty().unbindBidirectional(getOrganisation().inListProperty());
		iinTableView.itemsProperty().unbindBidirectional(getOrganisation().iinListProperty());
		columnValue.textProperty().unbind();
		columnINValue.textProperty().unbind();
		iinColumnValue.textProperty().unbind();
	}

	private void bindAutocompletion() {
		// bind options to autocompletion
		TextFields.bindAutoCompletion(this.residenceCountryCode_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(this.addressCode_TF, CountryCodeType.values());
		// create combobox text as list of legal address enum
		final ObservableList<String> addressTypeOptions = FXCollections
				.observableArrayList(Arrays.stream(OECDLegalAddressTypeEnumType.values()).map(n -> n.value() + ": " + n.description()).toArray(String[]::new));
		this.addressType_CB.setItems(addressTypeOptions);
		// Suggestions come from the same items list the combo box shows, so typing and picking
		// offer the same texts.
		TextFields.bindAutoCompletion(this.addressType_CB.getEditor(), addressType_CB.getItems());
		// create combobox text as list of name type enum
		final ObservableList<String> nameTypeOptions = FXCollections
				.observableArrayList(Arrays.stream(OECDNameTypeEnumType.values()).map(n -> n.value() + ": " + n.description()).toArray(String[]::new));
		this.nameType_CB.setItems(nameTypeOptions);
		TextFields.bindAutoCompletion(this.nameType_CB.getEditor(), nameType_CB.getItems());
	}

	private void addListener() {
		addAllFocusListener();
		// Character counter
		legalName_LB.textProperty().bind(Bindings.concat("Legal Name (", name_TF.textProperty().length(), "/200)"));
		freeAddress_LB.textProperty()
				.bind(Bindings.concat("Additional Address Info (", freeAddress_TF.textProperty().length(), "/4000)"));
		street_LB.textProperty().bind(Bindings.concat("Street (", street_TF.textProperty().length(), "/200)"));
		buildingID_LB.textProperty().bind(Bindings.concat("Building Identifier (", building_TF.textProperty().length(), "/200)"));
		suiteID_LB.textProperty().bind(Bindings.concat("Suite Identifier (", suite_TF.textProperty().length(), "/200)"));
		floorID_LB.textProperty().bind(Bindings.concat("Floor Identifier (", floor_TF.textProperty().length(), "/200)"));
		pob_LB.textProperty().bind(Bindings.concat("POB (", pob_TF.textProperty().length(), "/200)"));
		postCode_LB.textProperty().bind(Bindings.concat("Post Code (", postcode_TF.textProperty().length(), "/200)"));
		city_LB.textProperty().bind(Bindings.concat("City (", city_TF.textProperty().length(), "/200)"));
		countrySub_LB.textProperty()
				.bind(Bindings.concat("Country Subentity (", countrySubEntity_TF.textProperty().length(), "/200)"));
		district_LB.textProperty().bind(Bindings.concat("District (", district_TF.textProperty().length(), "/200)"));
	}

	@FXML
	private void handleAddINClick() {

		// The new entry has an empty value and type and no country yet. Because the table's items
		// are the model list, adding it here also shows it as a row.
		final IN newTIN = new IN("", null, "");

		getOrganisation().getInList().add(newTIN);

		inTableView.requestFocus();
		inTableView.scrollTo(newTIN);
		// Forces the table to lay out the scrolled-to row so that its cells exist before edit() is
		// called; without this the new cell may not enter edit mode.
		inTableView.layout();
		inTableView.getSelectionModel().select(newTIN);
		// Column index 0 is the first column in the FXML order, not a specific field, so
		// reordering columns in the FXML changes which cell opens.
		inTableView.edit(inTableView.getSelectionModel().getSelectedIndex(), inTableView.getColumns().get(0));
	}

	@FXML
	private void handleAddTINClick() {

		// New TINs start with an empty value, no issuing country and the unknown flag cleared.
		final TIN newTIN = new TIN("", null, false);

		getOrganisation().getTinList().add(newTIN);

		tinTableView.requestFocus();
		tinTableView.scrollTo(newTIN);
		tinTableView.layout();
		tinTableView.getSelectionModel().select(newTIN);
		tinTableView.edit(tinTableView.getSelectionModel().getSelectedIndex(), tinTableView.getColumns().get(0));
	}

	@FXML
	private void handleAddIINClick() {
		// New IINs carry only an empty value and no issuing country.
		final IIN newTIN = new IIN("", null);

		getOrganisation().getIinList().add(newTIN);

		iinTableView.requestFocus();
		iinTableView.scrollTo(newTIN);
		iinTableView.layout();
		iinTableView.getSelectionModel().select(newTIN);
		iinTableView.edit(iinTableView.getSelectionModel().getSelectedIndex(), iinTableView.getColumns().get(0));
	}

	/**
	 * Initialize the TableViews with placeholders, columns and a remove context menu per row.
	 */
	private void initTableView() {
		this.inTableView.setPlaceholder(new Label("No Identification Number captured"));
		this.tinTableView.setPlaceholder(new Label("No Tax Identification Number captured"));
		this.iinTableView.setPlaceholder(new Label("No Individual Identification Number captured"));
		initCols();
		editableCells();
		this.inTableView.setRowFactory((final TableView<IN> tableView) -> {
			final TableRow<IN> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveINClick));
			contextMenu.getItems().add(removeMenuItem);
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});

		this.tinTableView.setRowFactory((final TableView<TIN> tableView) -> {
			final TableRow<TIN> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveTINClick));
			contextMenu.getItems().add(removeMenuItem);
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});

		this.iinTableView.setRowFactory((final TableView<IIN> tableView) -> {
			final TableRow<IIN> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveIINClick));
			contextMenu.getItems().add(removeMenuItem);
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});

		// Cell editing, including the edit() calls in the add and commit handlers, only starts
		// when the table itself is editable, not just its columns.
		inTableView.setEditable(true);
		tinTableView.setEditable(true);
		iinTableView.setEditable(true);
	}

	private void handleRemoveTINClick(final TIN tin) {
		// The table's items are the model's list through the binding, so removing here also
		// removes the TIN from the party.
		ContextMenuRows.removeItem(tinTableView.getItems(), tin);
	}

	private void handleRemoveINClick(final IN in) {
		ContextMenuRows.removeItem(inTableView.getItems(), in);
	}

	private void handleRemoveIINClick(final IIN iin) {
		ContextMenuRows.removeItem(iinTableView.getItems(), iin);
	}

	/**
	 * PropertyValueFactory looks up the named property on each row object by reflection, e.g.
	 * "issuedBy" through issuedByProperty() or its getter; a misspelt name leaves the column's
	 * cells empty.
	 */
	private void initCols() {
		// initialize table: TIN
		this.columnValue.setCellValueFactory(new PropertyValueFactory<>("value"));
		this.columnCountryCode.setCellValueFactory(new PropertyValueFactory<>("issuedBy"));
		this.columnUnknown.setCellValueFactory(new PropertyValueFactory<>("unknown"));
		// initialize table: IN
		this.columnINType.setCellValueFactory(new PropertyValueFactory<>("inType"));
		this.columnINCountryCode.setCellValueFactory(new PropertyValueFactory<>("issuedBy"));
		this.columnINValue.setCellValueFactory(new PropertyValueFactory<>("value"));
		// initialize table: IIN
		this.iinColumnValue.setCellValueFactory(new PropertyValueFactory<>("value"));
		this.iinColumnCountryCode.setCellValueFactory(new PropertyValueFactory<>("issuedBy"));
	}

	private void editableCells() {
		columnValue.setCellFactory(FormattedTextFieldTableCell.<TIN>forTableColumn(GUIHelper.getTextChangeFormatter(GUIHelper.charRegex(200))));
		// Country code cells edit text but commit a CountryCodeType, converted with the same
		// CountryCodeConverter used for the address code field.
		columnCountryCode.setCellFactory(FormattedTextFieldTableCell.forTableColumn(new CountryCodeConverter(), GUIHelper.getTextChangeFormatter(GUIHelper.charOnlyRegex(2)), CountryCodeType.valuesAsString()));
		// The checkbox cell writes straight into the row's observable unknown value, so this
		// column needs no commit handler.
		columnUnknown.setCellFactory(CheckBoxTableCell.forTableColumn(columnUnknown));
		columnValue.setOnEditCommit((final TableColumn.CellEditEvent<TIN, String> t) -> {
			// Setting a custom commit handler replaces the column's default one, which would
			// otherwise write the value, so the row is updated by hand here.
			t.getRowValue().setValue((t.getNewValue()));
			// The next edit is deferred with Platform.runLater so it starts only after the current
			// commit has finished ending its own edit; starting it inline would collide with that
			// cleanup.
			Platform.runLater(() -> {
				tinTableView.requestFocus();
				tinTableView.scrollTo(t.getRowValue());
				tinTableView.layout();
				tinTableView.getSelectionModel().select(t.getRowValue());
				// Moves editing on to column 1, so TIN entry goes from value to country code to
				// the column at index 2 in turn.
				tinTableView.edit(tinTableView.getSelectionModel().getSelectedIndex(), tinTableView.getColumns().get(1));
			});
		});
		columnCountryCode.setOnEditCommit((final TableColumn.CellEditEvent<TIN, CountryCodeType> t) -> {
			t.getRowValue().setIssuedBy(t.getNewValue());
			Platform.runLater(() -> {
				tinTableView.requestFocus();
				tinTableView.scrollTo(t.getRowValue());
				tinTableView.layout();
				tinTableView.getSelectionModel().select(t.getRowValue());
				tinTableView.edit(tinTableView.getSelectionModel().getSelectedIndex(), tinTableView.getColumns().get(2));
			});
		});

		columnINType.setCellFactory(FormattedTextFieldTableCell.<IN>forTableColumn(GUIHelper.getTextChangeFormatter(GUIHelper.charRegex(200))));
		// The IN type commit only stores the value and does not move editing on to another column.
		columnINType.setOnEditCommit((final TableColumn.CellEditEvent<IN, String> t) -> t.getRowValue().setInType((t.getNewValue())));
		columnINValue.setCellFactory(FormattedTextFieldTableCell.<IN>forTableColumn(GUIHelper.getTextChangeFormatter(GUIHelper.charRegex(200))));
		columnINCountryCode.setCellFactory(FormattedTextFieldTableCell.forTableColumn(new CountryCodeConverter(), GUIHelper.getTextChangeFormatter(GUIHelper.charOnlyRegex(2)), CountryCodeType.valuesAsString()));
		// As with TINs, committing the IN value opens column 1 and committing the country opens
		// column 2, both by FXML column order.
		columnINValue.setOnEditCommit((final TableColumn.CellEditEvent<IN, String> t) -> {
			t.getRowValue().setValue((t.getNewValue()));
			Platform.runLater(() -> {
				inTableView.requestFocus();
				inTableView.scrollTo(t.getRowValue());
				inTableView.layout();
				inTableView.getSelectionModel().select(t.getRowValue());
				inTableView.edit(inTableView.getSelectionModel().getSelectedIndex(), inTableView.getColumns().get(1));
			});
		});
		columnINCountryCode.setOnEditCommit((final TableColumn.CellEditEvent<IN, CountryCodeType> t) -> {
			t.getRowValue().setIssuedBy((t.getNewValue()));
			Platform.runLater(() -> {
				inTableView.requestFocus();
				inTableView.scrollTo(t.getRowValue());
				inTableView.layout();
				inTableView.getSelectionModel().select(t.getRowValue());
				inTableView.edit(inTableView.getSelectionModel().getSelectedIndex(), inTableView.getColumns().get(2));
			});
		});

		iinColumnValue.setCellFactory(FormattedTextFieldTableCell.<IIN>forTableColumn(GUIHelper.getTextChangeFormatter(GUIHelper.charRegex(200))));
		iinColumnCountryCode.setCellFactory(FormattedTextFieldTableCell.forTableColumn(new CountryCodeConverter(), GUIHelper.getTextChangeFormatter(GUIHelper.charOnlyRegex(2)), CountryCodeType.valuesAsString()));
		iinColumnValue.setOnEditCommit((final TableColumn.CellEditEvent<IIN, String> t) -> {
			t.getRowValue().setValue((t.getNewValue()));
			Platform.runLater(() -> {
				iinTableView.requestFocus();
				iinTableView.scrollTo(t.getRowValue());
				iinTableView.layout();
				iinTableView.getSelectionModel().select(t.getRowValue());
				iinTableView.edit(iinTableView.getSelectionModel().getSelectedIndex(), iinTableView.getColumns().get(1));
			});
		});
		// The IIN country commit only stores the value, which ends the value-to-country editing
		// chain for that table.
		iinColumnCountryCode.setOnEditCommit((final TableColumn.CellEditEvent<IIN, CountryCodeType> t) -> t.getRowValue().setIssuedBy((t.getNewValue())));
	}

}
