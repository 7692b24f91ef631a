/*
 * Edits the account reports of one CW submission in a JavaFX form and turns the resulting table
 * into FatcaCrsType messages grouped by reporting FI and sponsor. Field, combo and toggle handlers
 * call handleChange, which keeps the shared unsavedChanges flag and the add button in step with
 * whether the form holds any data. Selecting another row first offers to save pending edits.
 * getAccountReport reads and checks the form, insertOrUpdate puts the result into the table, and
 * showAccountReportDetail loads a row back into the form. Fix address, payments, substantial
 * owners, TIN and CarRef data sit in separate sub-views whose presenters are queried and cleared
 * together with the form.
 */
package ch.section11.tr.presentation.cw.cwaccountreport;

import ch.section11.pdf.CustomerInfoPDFWriter;
import ch.section11.tr.Validateable;
import ch.section11.tr.business.form8966.FatcaXML2Helper;
import ch.section11.tr.cw.t.AccountHolderType;
import ch.section11.tr.cw.t.AccountNumberType;
import ch.section11.tr.cw.t.AccountNumber_Type;
import ch.section11.tr.cw.t.AccountPersonPartyType;
import ch.section11.tr.cw.t.AccountholderOrganisationPartyType;
import ch.section11.tr.cw.t.AcctHolderTypeCrsEnumType;
import ch.section11.tr.cw.t.AcctHolderTypeFatcaEnumType;
import ch.section11.tr.cw.t.ControllingPersonType;
import ch.section11.tr.cw.t.CorrectableAccountReportType;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocSpecType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.cw.t.FatcaCrsType;
import ch.section11.tr.cw.t.Link;
import ch.section11.tr.cw.t.ObjectFactory;
import ch.section11.tr.cw.t.PaymentType;
import ch.section11.tr.cw.t.PersonPartyType;
import ch.section11.tr.cw.t.SubstantionalOwnerPartyType;
import ch.section11.tr.cw.t.TINType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.presentation.AbstractCWPresenter;
import ch.section11.tr.presentation.acctsearch.AcctsearchPresenter;
import ch.section11.tr.presentation.acctsearch.AcctsearchView;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.carref.CarRefPresenter;
import ch.section11.tr.presentation.carref.CarRefView;
import ch.section11.tr.presentation.payment.PaymentPresenter;
import ch.section11.tr.presentation.payment.PaymentView;
import ch.section11.tr.presentation.substowner.SubstOwnerPresenter;
import ch.section11.tr.presentation.substowner.SubstOwnerView;
import ch.section11.tr.presentation.tin.TinPresenter;
import ch.section11.tr.presentation.tin.TinView;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.xml.XMLUtils;

import com.neovisionaries.i18n.CountryCode;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.StringConverter;

import javax.inject.Inject;
import javax.xml.bind.JAXBElement;
import javax.xml.datatype.XMLGregorianCalendar;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no report state of its own beyond the table items; the inherited unsavedChanges flag is
 * set by handleChange and reset by every load, clear and manual save.
 */
public class CwAccountReportPresenter extends AbstractCWPresenter {

	static final Logger logger = LoggerFactory.getLogger(CwAccountReportPresenter.class);

	@Inject
	CustomerInfoPDFWriter pdfPrinter;

	@FXML
	private Label acctHoldTypeCodeLabel, crsAcctHoldTypeCodeLabel;

	@FXML
	private ComboBox<CorrectableOrganisationPartyType> repFICombo;

	@FXML
	private ComboBox<CorrectableOrganisationPartyType> sponsorCombo;

	@FXML
	private ComboBox<AcctHolderTypeFatcaEnumType> acctHoldTypeCodeCombo;

	@FXML
	private ComboBox<AcctHolderTypeCrsEnumType> crsAcctHoldTypeCodeCombo;

	@FXML
	private ComboBox<AccountNumberType> acctHoldAccountNumberTypeCombo;

	@FXML
	private ComboBox<String> acctHoldInfoCombo;

	@FXML
	private TextField acctHoldAccountNumberTF;
	@FXML
	private Label acctHoldNameLabel, acctHoldFirstNameLabel, acctHoldMiddleNameLabel;
	@FXML
	private TextField acctHoldNameTF, acctHoldFirstNameTF, acctHoldMiddleNameTF;
	@FXML
	private TextField acctHoldAddressTF;
	@FXML
	private TextField acctHoldTinTF,acctHoldCountryCodeTF, acctHoldAccountBalanceTF,acctHoldAccountBalanceCurTF, acctHoldTinIssuedByTF;
	@FXML
	private ToggleButton accountClosed_TB, undocumentedAccount_TB, dormantAccount_TB, recalcitrantAccount_TB;

	@FXML
	private DatePicker acctHoldBirthDatePicker;
	@FXML
	private Label acctHoldBirthDateLabel;
	@FXML
	private TextField acctHoldDcRefIDTF, acctHoldCorDocRefIDTF,acctHoldResCountryCode;

	@FXML
	private TableView<CorrectableAccountReportType> accountReports;

	@FXML
	private TableColumn<CorrectableAccountReportType, String> accNumberColumn, accNameColumn,accTinColumn, accTypeColumn, accBalanceColumn;


	@FXML
	private Button acctHoldSearchButton,addAccountHoldButton,showAcctHoldAdditionalDataButton,showAccountAddressBut, showAccountPaymentsBut, showAccountSubstOwnerBut;

	@FXML
	private TextArea accountHolderDetailsArea;

	/**
	 * Sub-views are created once in initialize and reused for every report, so their presenters
	 * must be cleared or refilled whenever the form switches to another report.
	 */
	private AddressView accountHolderAddressView;
	private TinView accountHolderTinView;
	private PaymentView accountHolderPaymentView;
	private SubstOwnerView accountHolderSubstOwnerView;
	private CarRefView acctHoldCarRefView;
	private AcctsearchView searchView;
	/**
	 * Modal window for the account-holder search view, built once in initialize and reused on
	 * every opening.
	 */
	private Stage dialogStage;


	/**
	 * Builds the sub-views and the search dialog, then fills the combos, lays out the form for the
	 * default holder type and only then wires the handlers.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		accountHolderAddressView = new AddressView();
		((AddressPresenter)accountHolderAddressView.getPresenter()).setCloseButtonListener(eventHandler);
		accountHolderTinView = new TinView();
		((TinPresenter)accountHolderTinView.getPresenter()).setCloseButtonListener(eventHandler);
		accountHolderPaymentView = new PaymentView();
		((PaymentPresenter)accountHolderPaymentView.getPresenter()).setCloseButtonListener(eventHandler);
		accountHolderSubstOwnerView = new SubstOwnerView();
		((SubstOwnerPresenter)accountHolderSubstOwnerView.getPresenter()).setCloseButtonListener(eventHandler);
		acctHoldCarRefView = new CarRefView();
		((CarRefPresenter)acctHoldCarRefView.getPresenter()).setCloseButtonListener(eventHandler);
		searchView = new AcctsearchView();
		dialogStage = new Stage();
		dialogStage.setTitle("Account Holder Search");
		// JavaFX only accepts modality and owner before a stage is first shown, so both are set
		// here while the dialog is still hidden.
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(manager.getStage());
		// The search presenter gets the dialog stage so it can work with the window it is shown
		// in.
		AcctsearchPresenter searchPresenter = (AcctsearchPresenter) searchView.getPresenter();
		searchPresenter.setDialogStage(dialogStage);
		dialogStage.setScene(new Scene(searchView.getView()));
		showAcctHoldAdditionalDataButton.setVisible(false);
		popover = createPopOver();
		// The holder-type combo must already hold "Natural Person" when setAccountHolderType runs,
		// and handlers are attached last so this initial filling does not call handleChange.
		fillAndBind();
		setAccountHolderType();
		addListener();

	}


	/**
	 * Fills the static choices of the form; it runs before any handlers are attached.
	 */
	private void fillAndBind() {

		// These two strings are the exact values compared in getAccountReport,
		// showAccountReportDetail, setAccountHolderType and isEntryValid, and
		// clearAccountHolderFormWithoutList selects index 0 expecting "Natural Person"; a change
		// here must be made in all of them.
		acctHoldInfoCombo.getItems().add("Natural Person");
		acctHoldInfoCombo.getItems().add("Not a Natural Person");
		acctHoldInfoCombo.setValue("Natural Person");
		fatca2Helper.fillCWAccountHolderCombox(acctHoldTypeCodeCombo);		
		fatca2Helper.fillCWCRSAccountHolderCombox(crsAcctHoldTypeCodeCombo);

		fatca2Helper.fillCWAccountNumberTypeCombox(acctHoldAccountNumberTypeCombo);

		// Auto-completion only suggests enum constants; the fields stay free text and are checked
		// by the text listeners in addListener.
		TextFields.bindAutoCompletion(acctHoldCountryCodeTF, CountryCodeType.values());
		TextFields.bindAutoCompletion(acctHoldTinIssuedByTF, CountryCodeType.values());
		TextFields.bindAutoCompletion(acctHoldAccountBalanceCurTF, CurrCodeType.values());
		TextFields.bindAutoCompletion(acctHoldResCountryCode, CountryCodeType.values());
	}

	/**
	 * Wires every control to handleChange or to a validator, sets the table's columns and context
	 * menu, and handles the row-change prompt.
	 */
	private void addListener() {

		// One converter shared by both FI combos; a party shows as TIN, a dash, its name and its
		// internal type in brackets, and a null value shows as an empty string.
		StringConverter<CorrectableOrganisationPartyType> convi = new StringConverter<CorrectableOrganisationPartyType>() {

			@Override
			public String toString(CorrectableOrganisationPartyType object) {
				if(object != null) {
					return cwUtils.getReportingFiTIN(object)+" - "+cwUtils.getReportingFiName(object)+" ("+object.getInternalType()+")";
				}
				else { 
					return "";
				}
			}

			@Override
			public CorrectableOrganisationPartyType fromString(String string) {
				// The combos only display values, so no text is ever parsed back into a party
				// here.
				return null;
			}
		};

		repFICombo.setConverter(convi);
		sponsorCombo.setConverter(convi);
		
		// Picking or clearing a reporting FI or sponsor counts as data in
		// accountReportContainsData, so the add button and unsavedChanges are recomputed.
		repFICombo.valueProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
			
		});


		sponsorCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();

		});
		acctHoldTypeCodeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {			
			handleChange();
		});
		crsAcctHoldTypeCodeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {			
			handleChange();
		});

		// onAction fires only on a user click, not on setSelected, so the programmatic resets in
		// clear, load and duplicate do not reach handleChange through these four buttons.
		accountClosed_TB.setOnAction(event -> {		
			handleChange();
		});
		undocumentedAccount_TB.setOnAction(event -> {			
			handleChange();
		});
		dormantAccount_TB.setOnAction(event -> {			
			handleChange();
		});
		recalcitrantAccount_TB.setOnAction(event -> {			
			handleChange();
		});


		// A ComboBox fires its action on every value change, including setValue during loading and
		// clearAndSelect during clearing, so labels and visible fields always follow the chosen
		// holder type.
		acctHoldInfoCombo.setOnAction(event -> {
			setAccountHolderType();

		});



		// Runs before the new row is shown. With pending edits, OK saves the form in autosave mode
		// over oldValue; any other answer drops them. In both cases newValue is then loaded, and a
		// null newValue just clears the form.
		accountReports.getSelectionModel()
		.selectedItemProperty()
		.addListener((observable, oldValue, newValue) -> {
			if(unsavedChanges) {

				Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
				dialog.setTitle("Please confirm");
				dialog.setHeaderText("Unsaved Changes");
				dialog.setContentText("Do you want to apply your changes?");

				Optional<ButtonType> result = dialog.showAndWait();
				if(result.get() == ButtonType.OK){
					insertOrUpdate(true, oldValue);
				} 
			}
			showAccountReportDetail(newValue);
		});

		// Each row gets its own context menu; Remove and Duplicate act on the table's current
		// selection, not on a row object captured here.
		accountReports.setRowFactory( tableView -> {
			final TableRow<CorrectableAccountReportType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");

			removeMenuItem.setOnAction(event -> {
				handleRemoveAcctReportClick();
			});
			contextMenu.getItems().add(removeMenuItem);

			final MenuItem dupliMenuItem = new MenuItem("Duplicate");

			dupliMenuItem.setOnAction(event -> {
				handleDuplicateAcctReportClick();
			});
			contextMenu.getItems().add(dupliMenuItem);

			row.setContextMenu(contextMenu);

			return row;
		});


		// Each cell holds a fresh string computed once from the report; edits appear because
		// insertOrUpdate swaps a new report object into the list instead of changing the old one.
		accNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldAccountNumber(cellData.getValue())));
		accNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldName(cellData.getValue())));
		accTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldTIN(cellData.getValue())));
		accTypeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldAccountType(cellData.getValue())));
		accBalanceColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldBalance(cellData.getValue())));

		// Plain text fields only recompute the data state; their content is checked when
		// getAccountReport builds the report.
		acctHoldTinTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});
		acctHoldDcRefIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});
		acctHoldAccountNumberTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});
		acctHoldFirstNameTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});
		acctHoldNameTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});
		acctHoldAddressTF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});
		acctHoldBirthDatePicker.valueProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});


		// Validation runs only when the text really changed apart from letter case; the field is
		// coloured and the details area shows or clears the message, and handleChange runs in
		// every case.
		acctHoldAccountBalanceTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if(Objects.nonNull(newValue)&& !newValue.equalsIgnoreCase(oldValue)) {
				if(validDecimalNumberOrEmpty(acctHoldAccountBalanceTF)) {
					acctHoldAccountBalanceTF.setStyle("-fx-background-color: #FEFEFE");
					accountHolderDetailsArea.clear();
				}
				else {
					acctHoldAccountBalanceTF.setStyle("-fx-background-color: #DB5427");
					accountHolderDetailsArea.setText(newValue+" is not a valid balance.");
				}
			}
			handleChange();
		});

		// Gaining focus on an empty currency field fills in the masterdata default currency, which
		// in turn runs the currency text listener below.
		acctHoldAccountBalanceCurTF.focusedProperty().addListener((obs, oldVal, newVal) -> 
		{
			if (newVal && (Objects.isNull(acctHoldAccountBalanceCurTF.getText()) ||acctHoldAccountBalanceCurTF.getText().isEmpty())) {
				acctHoldAccountBalanceCurTF.setText(masterdata.getDefaultCurrency());
			}
		});
		// setText to upper case fires this listener again, but the nested call sees only a case
		// change and goes straight to handleChange; for example typing "chf" sets "CHF", and only
		// the outer call validates.
		acctHoldAccountBalanceCurTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if(Objects.nonNull(newValue)&& !newValue.equalsIgnoreCase(oldValue)) {
				acctHoldAccountBalanceCurTF.setText(newValue.toUpperCase());
				if(isValidCurrencyCode(acctHoldAccountBalanceCurTF)) {
					acctHoldAccountBalanceCurTF.setStyle("-fx-background-color: #FEFEFE");
					accountHolderDetailsArea.clear();
				}
				else {
					acctHoldAccountBalanceCurTF.setStyle("-fx-background-color: #DB5427");
					accountHolderDetailsArea.setText(newValue+" is not a valid ISO currency code.");
				}
			}
			handleChange();
		});

		// Same default-on-focus rule as the currency field, using the masterdata default country
		// for the address country.
		acctHoldCountryCodeTF.focusedProperty().addListener((obs, oldVal, newVal) -> 
		{
			if (newVal && (Objects.isNull(acctHoldCountryCodeTF.getText()) ||acctHoldCountryCodeTF.getText().isEmpty())) {
				acctHoldCountryCodeTF.setText(masterdata.getDefaultCountry());
			}
		});
		
		// Same upper-casing and validation pattern as the currency field, checked against the
		// country code enum.
		acctHoldCountryCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if(Objects.nonNull(newValue)&& !newValue.equalsIgnoreCase(oldValue)) {
				acctHoldCountryCodeTF.setText(newValue.toUpperCase());
				if(isValidCountryCode(acctHoldCountryCodeTF)) {
					acctHoldCountryCodeTF.setStyle("-fx-background-color: #FEFEFE");
					accountHolderDetailsArea.clear();
				}
				else {
					acctHoldCountryCodeTF.setStyle("-fx-background-color: #DB5427");
					accountHolderDetailsArea.setText(newValue+" is not a valid ISO country code.");
				}
			}
			handleChange();
		});

		// The TIN issuer field is validated like the address country but gets no default on focus.
		acctHoldTinIssuedByTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if(Objects.nonNull(newValue)&& !newValue.equalsIgnoreCase(oldValue)) {
				acctHoldTinIssuedByTF.setText(newValue.toUpperCase());
				if(isValidCountryCode(acctHoldTinIssuedByTF)) {
					acctHoldTinIssuedByTF.setStyle("-fx-background-color: #FEFEFE");
					accountHolderDetailsArea.clear();
				}
				else {
					acctHoldTinIssuedByTF.setStyle("-fx-background-color: #DB5427");
					accountHolderDetailsArea.setText(newValue+" is not a valid ISO country code.");
				}
			}
			handleChange();
		});


		// The residence country also defaults to the masterdata country when focused while empty.
		acctHoldResCountryCode.focusedProperty().addListener((obs, oldVal, newVal) -> 
		{
			if (newVal && (Objects.isNull(acctHoldResCountryCode.getText()) ||acctHoldResCountryCode.getText().isEmpty())) {
				acctHoldResCountryCode.setText(masterdata.getDefaultCountry());
			}
		});

		acctHoldResCountryCode.textProperty().addListener((observable, oldValue, newValue) -> {
			if(Objects.nonNull(newValue)&& !newValue.equalsIgnoreCase(oldValue)) {
				acctHoldResCountryCode.setText(newValue.toUpperCase());
				if(isValidCountryCode(acctHoldResCountryCode)) {
					acctHoldResCountryCode.setStyle("-fx-background-color: #FEFEFE");
					accountHolderDetailsArea.clear();
				}
				else {
					acctHoldResCountryCode.setStyle("-fx-background-color: #DB5427");
					accountHolderDetailsArea.setText(newValue+" is not a valid ISO country code.");
				}
			}
			handleChange();
		});
		


	}

	/**
	 * Builds a report from the form and writes it into the table. Manual mode replaces the
	 * selected row in place, or appends when nothing is selected, then clears selection and form.
	 * Autosave mode replaces reportToUpdate, or appends when it is not in the list.
	 */
	private void insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate) {

		// Validation happens first, so nothing below runs for an invalid form.
		CorrectableAccountReportType report = getAccountReport();
		// An invalid form is not applied; getAccountReport has put the reasons in the details area.
		if(Objects.isNull(report)) {
			if(isAutoSave) {
				// Only the autosave path shows an error dialog; a manual add leaves the messages
				// in the details area alone.
				manager.showError("Changes not applied", accountHolderDetailsArea.getText(), "The account report was not updated", "OK");
			}
			return;
		}
		// The link between reporting FI and sponsor is looked up by the pair currently selected in
		// the two combos.
		CorrectableOrganisationPartyType reportingFI = repFICombo.getSelectionModel().getSelectedItem();
		CorrectableOrganisationPartyType sponsor = sponsorCombo.getSelectionModel().getSelectedItem();
		Link link = linkManager.getLinkFromList(reportingFI, sponsor);
		// A new link is registered with linkManager only when a sponsor is selected; without a
		// sponsor the report still carries a fresh link holding just the reporting FI.
		if(Objects.isNull(link)) {
			link = new Link();
			link.setReportingFI(reportingFI);
			if(Objects.nonNull(sponsor)) {
				link.setOtherFI(sponsor);
				link.setDocumentSpec(sponsor.getDocSpec());
				linkManager.addLink(link);
			}
		}
		report.setLink(link);

		if(!isAutoSave) {

			// The flag is cleared before the table changes, so the clearSelection below reaches
			// the selection listener with no pending edits and raises no prompt.
			unsavedChanges = false;

			int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
			if(selectedIndex >= 0) {
				CorrectableAccountReportType tmpAcct = accountReports.getSelectionModel().getSelectedItem();
				// Inserting before removing keeps the row position: with index 2 selected, the new
				// report goes to 2, the old one shifts to 3 and is then removed.
				accountReports.getItems().add(selectedIndex, report);
				accountReports.getItems().remove(tmpAcct);
			}
			else {
				accountReports.getItems().add(report);
			}

			// Clearing the selection makes the listener load null, which resets the form; the
			// explicit clear after it resets the sub-views and button styles as well.
			accountReports.getSelectionModel().clearSelection();
			clearAccountHolderFormWithoutList() ;
		} else {
			// In autosave mode the row is found by indexOf rather than by selection, because the
			// selection is already moving to another row; if oldValue is no longer listed the
			// report is appended.
			int i = accountReports.getItems().indexOf(reportToUpdate);
			if(i >= 0) {
				accountReports.getItems().add(i, report);			
				accountReports.getItems().remove(reportToUpdate);
			}
			else {
				accountReports.getItems().add(report);
			}
		}

	}

	/**
	 * Reads the whole form into a report. Every field is checked and each problem is collected;
	 * if there is any, the messages are shown in the details area and null is returned.
	 */
	private CorrectableAccountReportType getAccountReport() {
		boolean valid = true;
		ArrayList<String> errorMessages = new ArrayList<>();

		// An empty account number only adds a message; like every check here, any message at all
		// makes the method return null at the end.
		String accountNumber = acctHoldAccountNumberTF.getText().trim();
		if(accountNumber.isEmpty()) {
			errorMessages.add("Account number is a required field. Add NANUM if no number is available.");
		}

		ObjectFactory oFac = new ObjectFactory();
		ch.section11.tr.fatcaxml2.ObjectFactory oFac_FATCA = new ch.section11.tr.fatcaxml2.ObjectFactory();

		MonAmntType accountBalance = oFac_FATCA.createMonAmntType();

		try {
			// The currency text must be a value the generated enum accepts; a rejected value adds
			// a message and leaves the currency unset.
			accountBalance.setCurrCode(CurrCodeType.fromValue(acctHoldAccountBalanceCurTF.getText()));
		}
		catch(IllegalArgumentException e) {
			errorMessages.add(acctHoldAccountBalanceCurTF.getText()+" is not a valid currency code. Please enter a valid code.");
			valid = false;
		}

		try {
			// The balance is rounded half up to two places and written back to the field, so
			// "12.345" becomes 12.35 in both the report and the form; text that is not a number
			// adds a message instead.
			BigDecimal pB = new BigDecimal(acctHoldAccountBalanceTF.getText());
			pB = pB.setScale(2, BigDecimal.ROUND_HALF_UP);
			acctHoldAccountBalanceTF.setText(pB.toString());
			accountBalance.setValue(pB);
			// Only negative values are rejected: 0.00 passes, -0.01 adds a message.
			if(pB.compareTo(BigDecimal.ZERO) < 0) {
				errorMessages.add("Account balance must be greater than zero.");
				valid = false;
			}
		}
		catch(NumberFormatException nof) {
			errorMessages.add(acctHoldAccountBalanceTF.getText()+" is not a valid number for account balance");
			valid = false;
		}


		CountryCodeType addressCountryCd = null;
		try {
			// valueOf matches the enum constant name exactly, so empty text also throws and is
			// reported as an invalid address country.
			addressCountryCd = CountryCodeType.valueOf(acctHoldCountryCodeTF.getText());
		}
		catch(IllegalArgumentException e) {
			errorMessages.add(acctHoldCountryCodeTF.getText()+" is not a valid address country code.");
			valid = false;
		}

		String freeAddress = acctHoldAddressTF.getText().trim();
		// At least one form of address is needed: the free text field or a fix address built by
		// the helper from the address sub-view.
		AddressFixType fixAddress = fatca2Helper.getFixAddressFromView(accountHolderAddressView);

		if(fixAddress == null && freeAddress.length() == 0) {
			errorMessages.add("Address is a required field, enter fix or free address.");
			valid = false;
		}

		List<TINType> tinList = new ArrayList<>();
		String accountHolder_TIN = acctHoldTinTF.getText();

		CountryCodeType issuedCountryCd = getCountryCode(acctHoldTinIssuedByTF);

		// The TIN list always gets exactly the one entry that createTINType returns for the TIN
		// field and its issuing country.
		TINType tinT = cwUtils.createTINType(accountHolder_TIN, issuedCountryCd);
		tinList.add(tinT);

		CountryCodeType resCountryCd = null;
		// Residence country is optional: empty text leaves it null without a message, while
		// non-empty text must match an enum constant.
		if(!acctHoldResCountryCode.getText().isEmpty()) {
			try {
				resCountryCd = CountryCodeType.valueOf(acctHoldResCountryCode.getText());
			}
			catch(IllegalArgumentException e) {
				errorMessages.add(acctHoldResCountryCode.getText()+" is not a valid country code.");
				valid = false;
			}
		}




		String name = acctHoldNameTF.getText().trim();
		if(name.isEmpty()) {
			errorMessages.add("(Last) Name is a mandatory field, please enter a value");
			valid = false;
		}

		AccountHolderType accountHolderT = oFac.createAccountHolderType();
		String acctType = acctHoldInfoCombo.getSelectionModel().getSelectedItem();

		// The recalcitrant flag is handed to whichever holder builder runs below.
		boolean isReclai = recalcitrantAccount_TB.isSelected();

		// A natural person needs a first name; the middle name and birth date are passed on as
		// entered, the birth date converted through XMLUtils.
		if("Natural Person".equals(acctType)) {
			String firstName = acctHoldFirstNameTF.getText();
			if(firstName.isEmpty()) {
				errorMessages.add("First Name is required, if not available NFN (No First Name) can be applied.");
				valid = false;
			}

			String middleName= acctHoldMiddleNameTF.getText();
			LocalDate bDate = acctHoldBirthDatePicker.getValue();

			AccountPersonPartyType.BirthInfo birthInfo = cwUtils.createAccountPersonPartyTypeBirthInfo(XMLUtils.createFromLocaleDate(bDate),null,null,null,null);

			AccountPersonPartyType party = 
					cwUtils.generteAccountPersonPartyType(firstName, middleName, name, birthInfo,addressCountryCd,freeAddress,fixAddress,tinList,resCountryCd, isReclai,null);

			accountHolderT.setIndividual(party);

		}
		else {

			// For an organisation the FATCA and CRS holder types come straight from their combos
			// and may be null when nothing was picked.
			accountHolderT.setAcctHolderTypeCRS((AcctHolderTypeCrsEnumType) crsAcctHoldTypeCodeCombo.getValue());
			accountHolderT.setAcctHolderTypeFATCA((AcctHolderTypeFatcaEnumType) acctHoldTypeCodeCombo.getValue());
			AccountholderOrganisationPartyType party = cwUtils.generateAccountholderOrganisationPartyType(name, addressCountryCd, freeAddress,fixAddress, tinList, resCountryCd, null,isReclai);
			accountHolderT.setOrganisation(party);
		}

		DocSpecType docSpec = oFac.createDocSpecType();
		// Both document references are read from their fields through
		// FatcaXML2Helper.convertZeroLengthToNull.
		docSpec.setDocRefId(FatcaXML2Helper.convertZeroLengthToNull(acctHoldDcRefIDTF.getText()));
		docSpec.setCorrDocRefId(FatcaXML2Helper.convertZeroLengthToNull(acctHoldCorDocRefIDTF.getText()));

		// Payments and substantial owners come from their sub-views; the controlling person list
		// is passed as null.
		List<PaymentType> paymentsList = fatca2Helper.getCWPaymentsListFromView(accountHolderPaymentView);

		List<SubstantionalOwnerPartyType> substantialOwnerList = fatca2Helper.getCWSubstantialOwnerListFromView(accountHolderSubstOwnerView);
		List<ControllingPersonType> constrollingPersonList = null;
		
		Boolean isClosed = accountClosed_TB.isSelected();
		
		Boolean isDormant = dormantAccount_TB.isSelected();
		
		Boolean isUndocumented = undocumentedAccount_TB.isSelected();

		// The account number carries its type from the combo and the closed, dormant and
		// undocumented flags from the toggle buttons.
		AccountNumber_Type fiAccountNumber = oFac.createAccountNumber_Type();
		fiAccountNumber.setValue(accountNumber);
		fiAccountNumber.setAccNumberType(acctHoldAccountNumberTypeCombo.getValue());
		fiAccountNumber.setClosedAccount(isClosed);
		fiAccountNumber.setDormantAccount(isDormant);
		fiAccountNumber.setUndocumentedAccount(isUndocumented);

		// All checks have run by now, so the user sees every problem at once, one per line,
		// instead of only the first.
		if(!errorMessages.isEmpty()) {
			accountHolderDetailsArea.setText(String.join("\n", errorMessages));
			return null;
		}

		return cwUtils.generateCorrectableAccountReportType(fiAccountNumber, accountHolderT, accountBalance,paymentsList,substantialOwnerList,constrollingPersonList, docSpec);
	}

	private void handlePrintAcctReportClick() {
	}

	/**
	 * Copies the holder data of the selected report into a new, unselected form while blanking the
	 * per-account fields, so the next add appends a new row instead of replacing the original.
	 */
	private void handleDuplicateAcctReportClick() {

		CorrectableAccountReportType item = accountReports.getSelectionModel().getSelectedItem();
		// Selection is cleared before loading, so insertOrUpdate later finds no selected index and
		// appends.
		accountReports.getSelectionModel().clearSelection();
		showAccountReportDetail(item);

		acctHoldAccountNumberTF.clear();
		acctHoldAccountNumberTypeCombo.getSelectionModel().clearSelection();
		acctHoldAccountBalanceTF.clear();
		accountClosed_TB.setSelected(false);
		undocumentedAccount_TB.setSelected(false);
		dormantAccount_TB.setSelected(false);
		recalcitrantAccount_TB.setSelected(false);

		// Document references are cleared so the copy does not carry the ids of the original
		// report.
		acctHoldDcRefIDTF.clear();
		acctHoldCorDocRefIDTF.clear();

		((PaymentPresenter)accountHolderPaymentView.getPresenter()).clearForm();
		resetButtonStyle(showAccountPaymentsBut);

		addAccountHoldButton.setText("ADD TO LIST");
	}

	/**
	 * Central reaction to any edit: an empty form disables the add button and drops the
	 * pending-edit flag, any content marks the form as changed.
	 */
	private void handleChange() {
		addAccountHoldButton.setDisable(!accountReportContainsData());

		if(!accountReportContainsData()) {
			accountHolderDetailsArea.clear();
			unsavedChanges = false;
			resetAddButton(addAccountHoldButton, "add-button-med", true);
		} else {
			unsavedChanges = true;
			resetAddButton(addAccountHoldButton, "add-button-med", false);
		}
	}

	/**
	 * True when any single field, combo, toggle, birth date or sub-view holds something; the TIN
	 * and CarRef sub-views count here even though getAccountReport does not read them.
	 */
	private boolean accountReportContainsData() {

		return ( 

				!isNullOrEmpty(acctHoldAccountNumberTF) || 
				repFICombo.getSelectionModel().getSelectedIndex() >= 0 || 
				sponsorCombo.getSelectionModel().getSelectedIndex() >= 0 || 
				!isNullOrEmpty(acctHoldNameTF) ||
				!isNullOrEmpty(acctHoldMiddleNameTF) ||
				!isNullOrEmpty(acctHoldAddressTF) ||
				!isNullOrEmpty(acctHoldCountryCodeTF) ||
				!isNullOrEmpty(acctHoldTinIssuedByTF) ||
				!isNullOrEmpty(acctHoldTinTF) ||
				!isNullOrEmpty(acctHoldResCountryCode) ||
				!isNullOrEmpty(acctHoldAccountBalanceTF) ||  
				!isNullOrEmpty(acctHoldAccountBalanceCurTF) || 
				!isNullOrEmpty(acctHoldDcRefIDTF) || 
				!isNullOrEmpty(acctHoldCorDocRefIDTF) ||
				((Validateable)accountHolderPaymentView.getPresenter()).containsData() ||
				((Validateable)accountHolderAddressView.getPresenter()).containsData() ||
				((Validateable)accountHolderSubstOwnerView.getPresenter()).containsData() ||
				((Validateable)accountHolderTinView.getPresenter()).containsData() ||
				((Validateable)acctHoldCarRefView.getPresenter()).containsData() ||
				Objects.nonNull(acctHoldBirthDatePicker.getValue()) ||
				accountClosed_TB.isSelected() ||
				undocumentedAccount_TB.isSelected() ||
				dormantAccount_TB.isSelected() ||
				recalcitrantAccount_TB.isSelected()				
				);
	}

	private boolean isEntryValid() {

		boolean retVal = true;

		if("Natural Person".equals(acctHoldInfoCombo.getSelectionModel().getSelectedItem())) {
			retVal = retVal && ! isNullOrEmpty(acctHoldFirstNameTF) && (!isNullOrEmpty(acctHoldTinTF) || Objects.nonNull(acctHoldBirthDatePicker.getValue()));
		} else  {
			retVal = retVal && acctHoldTypeCodeCombo.getSelectionModel().getSelectedIndex() >= 0;
		}
		if(repFICombo.getSelectionModel().getSelectedIndex() < 0) {
			retVal = false;
		}

		retVal = retVal && !isNullOrEmpty(acctHoldAccountNumberTF) &&
				!isNullOrEmpty(acctHoldNameTF) &&
				!isNullOrEmpty(acctHoldAccountBalanceCurTF) &&				
				(
						!isNullOrEmpty(acctHoldAddressTF)|| 
						(
								((Validateable)accountHolderAddressView.getPresenter()).containsData() && 
								((Validateable)accountHolderAddressView.getPresenter()).isValid(null)
								)
						) &&
				isValidCountryCode(acctHoldCountryCodeTF) &&
				isValidCountryCode(acctHoldTinIssuedByTF) &&
				isValidCountryCode(acctHoldResCountryCode) &&
				validDecimalNumberOrEmpty(acctHoldAccountBalanceTF)&&
				isValidCurrencyCode(acctHoldAccountBalanceCurTF)&&
				!isNullOrEmpty(acctHoldDcRefIDTF)&&
				isValidatorValid((Validateable)accountHolderPaymentView.getPresenter()) &&
				isValidatorValid((Validateable)accountHolderSubstOwnerView.getPresenter())&&
				isValidatorValid((Validateable)accountHolderTinView.getPresenter())&&
				isValidatorValid((Validateable)acctHoldCarRefView.getPresenter()) 
				;
		return retVal;
	}

	/**
	 * Manual save: replaces the selected row or appends, then clears the form.
	 */
	@FXML
	private void handleAddAccountClick() {
		insertOrUpdate(false,null);
	}

	@FXML
	private void handleAcctHoldDocRefUpdateClick() {
		// Fills the DocRefId field through the inherited setDocRefID for the chosen reporting FI
		// and sponsor.
		setDocRefID( repFICombo.getValue(),sponsorCombo.getValue(),acctHoldDcRefIDTF);
	}


	/**
	 * Builds one FatcaCrsType per reporting FI that has reports without a sponsor, plus one more
	 * per entry in the sponsor combo that has reports of that FI, each holding just those reports.
	 * A reporting FI with no reports adds nothing.
	 */
	public List<FatcaCrsType> generateFatcaTypeList(	
			DocTypeIndicEnumType docType, boolean generateDocRefIDs) {

		List<FatcaCrsType> list = new ArrayList<>();


		ObjectFactory objF = new ObjectFactory();
		// With generation on, only empty DocRefIds of the reports are filled; existing ones are
		// kept.
		if(generateDocRefIDs)
			resetAllDocRefIDs(false);
		ObservableList<CorrectableOrganisationPartyType> repFIList = repFICombo.getItems();

		ObservableList<CorrectableAccountReportType> acctList = accountReports.getItems();
		
		// Every report's doc spec gets the requested DocTypeIndic before grouping, so all groups
		// built below share one type.
		acctList.forEach(element -> {
			setDocSpec(docType, element.getSponsor());
			if(Objects.nonNull(element.getDocSpec()))
				element.getDocSpec().setDocTypeIndic(docType);
		});

		// Example: FIs A and B, sponsor S, and reports A without sponsor, A with S and B with S
		// give three entries: A alone, A with S, and B with S.
		for (CorrectableOrganisationPartyType reportingFI : repFIList) {
			setDocSpec(docType, reportingFI);
			//Generate an Fatca element for every single reportingFI
			Collection<CorrectableAccountReportType> accountReports = new ArrayList<>(acctList); 
			// Null entries are dropped; a report stays only if its reporting FI equals the current
			// one and it has no sponsor.
			accountReports.removeIf(a -> {return Objects.isNull(a) || !Objects.equals(a.getReportingFI(), reportingFI) || Objects.nonNull(a.getSponsor()); });
			if(!accountReports.isEmpty()) {
				FatcaCrsType fatca = objF.createFatcaCrsType();
				fatca.setReportingFI(reportingFI);

				// The reporting FI's DocRefId is generated only when generation is on and it is
				// still empty; this branch writes into the combo's own FI object.
				if(Objects.nonNull(fatca.getReportingFI()) && 
					Objects.nonNull(fatca.getReportingFI().getDocSpec()) && 
						isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId()) && generateDocRefIDs) {
					fatca.getReportingFI().getDocSpec().setDocRefId(DocRefIdRules.CRS.getStringInstance("CW",
							cwUtils.getReportingFiTIN(reportingFI)));			
				}
				FatcaCrsType.ReportingGroup repGrp = objF.createFatcaCrsTypeReportingGroup();
				repGrp.getAccountReport().addAll(accountReports);

				fatca.setReportingGroup(repGrp);
				list.add(fatca);
			}

			//create fatcaCrsTypeList for every reportingFI and sponsor
			ObservableList<CorrectableOrganisationPartyType> sponInterList = sponsorCombo.getItems();
			// For each sponsor a new FatcaCrsType is prepared, but it is added only if some report
			// has both this reporting FI and this sponsor.
			for (CorrectableOrganisationPartyType corrOrga : sponInterList) {		

				FatcaCrsType fatca = objF.createFatcaCrsType();
				// The group holds the object returned by cloneReportingFI rather than the combo
				// item; its DocRefId follows the same fill rule as above.
				fatca.setReportingFI(cwUtils.cloneReportingFI(reportingFI));

				if(Objects.nonNull(fatca.getReportingFI()) && 
						Objects.nonNull(fatca.getReportingFI().getDocSpec()) && 
							isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId()) && generateDocRefIDs) {
						fatca.getReportingFI().getDocSpec().setDocRefId(DocRefIdRules.CRS.getStringInstance("CW",
								cwUtils.getReportingFiTIN(reportingFI)));			
					}
				accountReports = new ArrayList<>(acctList); 
				//add only account reports of this reporting fi and this sponsor
				accountReports.removeIf(a -> {return Objects.isNull(a) || !Objects.equals(a.getReportingFI(), reportingFI) || !corrOrga.equals(a.getSponsor()); });	

				if(!accountReports.isEmpty()) {

					FatcaCrsType.ReportingGroup repGrp = objF.createFatcaCrsTypeReportingGroup();
					repGrp.getAccountReport().addAll(accountReports);

					// Without a stored link both sponsor references stay empty strings.
					Link link = linkManager.getLinkFromList(reportingFI, corrOrga);
					String corrOrgaDocRefID = "";
					String corrOrgaCorrectedDocRefID = "";
					if(Objects.nonNull(link)) {
						corrOrgaDocRefID = link.getDocumentReferenceIDofOther();
						corrOrgaCorrectedDocRefID = link.getCorrectedDocumentReferenceIDofOther();
					}
					// The reporting FI's TIN is the base for a generated sponsor id; an empty TIN
					// falls back to the sponsor's own TIN when it is a sponsor.
					String giin = "";
					if(Objects.nonNull(reportingFI))
						giin = cwUtils.getReportingFiTIN(reportingFI);
					if(isNullOrEmpty(giin) && CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType()))
						giin = cwUtils.getReportingFiTIN(corrOrga);



					if(CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {

						repGrp.setSponsor(cwUtils.cloneReportingFI(corrOrga));

						if(Objects.nonNull(repGrp.getSponsor()) && Objects.nonNull(repGrp.getSponsor().getDocSpec())) {						

							// A generated sponsor id is written back into the link so later runs
							// reuse it; with no link it lives only in this message.
							if(generateDocRefIDs && isNullOrEmpty(corrOrgaDocRefID)) {						

								repGrp.getSponsor().getDocSpec().setDocRefId(cwUtils.generateDocRefId(giin));

								if(Objects.nonNull(link))
									link.setDocumentReferenceIDofOther(repGrp.getSponsor().getDocSpec().getDocRefId());
							}
							else {
								// Otherwise the stored id is used, which is an empty string when
								// no link exists, and the corrected id is set only when one is
								// stored.
								repGrp.getSponsor().getDocSpec().setDocRefId(corrOrgaDocRefID);
								if(!isNullOrEmpty(corrOrgaCorrectedDocRefID)) {
									repGrp.getSponsor().getDocSpec().setCorrDocRefId(corrOrgaCorrectedDocRefID);
								}
							}						
						}
					}
					fatca.setReportingGroup(repGrp);
					list.add(fatca);//all accountReports for the respective reportingFIs and sponsor
				}
			}
		}
		return list;
	}

	/**
	 * Loads a report into the form, or just clears it for null, and ends with no pending edits.
	 */
	private void showAccountReportDetail(CorrectableAccountReportType report) {

		// Clearing first makes fields absent from the report end up empty instead of keeping
		// values from the previous row.
		clearAccountHolderFormWithoutList() ;

		if(Objects.nonNull(report)) {

			repFICombo.getSelectionModel().select(report.getReportingFI());
			if(Objects.nonNull(report.getSponsor()))
				sponsorCombo.getSelectionModel().select(report.getSponsor());

			List<AddressType> addList = null;

			AccountHolderType holder = report.getAccountHolder();

			List<TINType> tinList = null;

			if(holder != null) {
				AccountPersonPartyType individual = holder.getIndividual();
				AccountholderOrganisationPartyType organ = holder.getOrganisation();

				if(Objects.nonNull(individual)) {
					acctHoldInfoCombo.setValue("Natural Person");
					if(Objects.nonNull(individual.getName())) {
						// Only the first name entry is shown, and of its middle names only the
						// first.
						NamePersonType name = individual.getName().get(0);
						if(name != null) {
							if(name.getLastName() != null) {
								acctHoldNameTF.setText(name.getLastName().getValue());
							}
							if(name.getFirstName() != null) {
								acctHoldFirstNameTF.setText(name.getFirstName().getValue());
							}
							if(Objects.nonNull(name.getMiddleName()) && name.getMiddleName().size() > 0) {
								acctHoldMiddleNameTF.setText(name.getMiddleName().get(0).getValue());
							}
						}
					}
					// TIN and address lists are kept for the shared handling below, which serves
					// individuals and organisations alike.
					tinList = individual.getTIN();

					addList = individual.getAddress();

					setCheckBoxSave(individual.isRecalcitrant(),recalcitrantAccount_TB);
					if( (individual.getBirthInfo() != null) && (individual.getBirthInfo().getBirthDate() != null) ) {
						XMLGregorianCalendar cal = individual.getBirthInfo().getBirthDate();
						// The birth date is rebuilt from year, month and day of the XML calendar;
						// time and zone are ignored.
						acctHoldBirthDatePicker.setValue(LocalDate.of(cal.getYear(), cal.getMonth(), cal.getDay()));
					}

					if(individual.getResCountryCode() != null && individual.getResCountryCode().size() > 0 && individual.getResCountryCode().get(0) != null) {
						// Only the first residence country is shown; setting it runs the
						// upper-casing listener.
						acctHoldResCountryCode.setText(individual.getResCountryCode().get(0).value());
					}
				}
				else if(organ != null) {
					acctHoldInfoCombo.setValue("Not a Natural Person");
					if(organ.getName() != null && organ.getName().size() > 0  && organ.getName().get(0) != null) {
						acctHoldNameTF.setText(organ.getName().get(0).getValue());
					}
					// For organisations the holder types live on the holder itself, not on the
					// party.
					acctHoldTypeCodeCombo.setValue(holder.getAcctHolderTypeFATCA());
					crsAcctHoldTypeCodeCombo.setValue(holder.getAcctHolderTypeCRS());


					tinList = organ.getTIN();
					addList = organ.getAddress();

					setCheckBoxSave(organ.isRecalcitrant(),recalcitrantAccount_TB);
					if(organ.getResCountryCode() != null && organ.getResCountryCode().size() > 0 && organ.getResCountryCode().get(0) != null) {
						acctHoldResCountryCode.setText(organ.getResCountryCode().get(0).value());
					}
				}

			}

			AccountNumber_Type acctNumber = report.getAccountNumber();

			if(Objects.nonNull(acctNumber)) {
				acctHoldAccountNumberTF.setText(acctNumber.getValue());
				if(Objects.nonNull(acctNumber.getAccNumberType()))
					acctHoldAccountNumberTypeCombo.getSelectionModel().select(acctNumber.getAccNumberType());
			}				
			if(Objects.nonNull(report.getAccountBalance())) {
				if(Objects.nonNull(report.getAccountBalance().getCurrCode())) {
					acctHoldAccountBalanceCurTF.setText(report.getAccountBalance().getCurrCode().value());
				}
				if(Objects.nonNull(report.getAccountBalance().getValue())) {
					acctHoldAccountBalanceTF.setText(report.getAccountBalance().getValue().toString());
				}
			}

			( (PaymentPresenter)accountHolderPaymentView.getPresenter()).setPaymentList(cwUtils.convert(report.getPayment()));
			setButtonStyleClass(showAccountPaymentsBut, (Validateable)accountHolderPaymentView.getPresenter());
			setCheckBoxSave(acctNumber.isClosedAccount(),accountClosed_TB);
			setCheckBoxSave(acctNumber.isDormantAccount(),dormantAccount_TB);
			setCheckBoxSave(acctNumber.isUndocumentedAccount(),undocumentedAccount_TB);


			// Only the first TIN and its issuer are shown.
			if(tinList != null && tinList.size() > 0) {					

				if(tinList.size() > 0) {
					if(Objects.nonNull(tinList.get(0))) {
						acctHoldTinTF.setText(tinList.get(0).getValue());
						setCountryCode(acctHoldTinIssuedByTF,tinList.get(0).getIssuedBy());					
					}
				}
			}


			// Addresses are read element by element; when several addresses carry the same
			// element, the last one read stays in the field.
			if(addList != null && addList.size() > 0) {


				// Get the List of md:Address_Type
				Iterator<AddressType> iterator = addList.iterator();

				// extract each md:Address_Type
				while(iterator.hasNext()) {
					AddressType addr = iterator.next();

					// The list of address elements within md:Address_Type
					List<JAXBElement<?>> elements = addr.getContent();

					// Iterate over each element
					for (JAXBElement<?> jaxbElement : elements) {
						// Fill the matching field by the element's local name
						if("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
							if(jaxbElement.getValue() != null) {
								acctHoldCountryCodeTF.setText(jaxbElement.getValue().toString());
							}
						}
						else if("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
							if(jaxbElement.getValue() != null) {
								acctHoldAddressTF.setText(jaxbElement.getValue().toString());
							}
						}
						else if("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
							// A fix address goes to the address sub-view, and its button is marked
							// and relabelled for editing.
							if(jaxbElement.getValue() != null) {
								((AddressPresenter)accountHolderAddressView.getPresenter()).setAddress((AddressFixType)jaxbElement.getValue());
								showAccountAddressBut.getStyleClass().add("validData");
								showAccountAddressBut.setText("Edit Fix Address");
							}
						}
					}
				}
			}


			if(report.getDocSpec() != null) {
				acctHoldDcRefIDTF.setText(report.getDocSpec().getDocRefId());
				acctHoldCorDocRefIDTF.setText(report.getDocSpec().getCorrDocRefId());
			}

			// Called again because the earlier setValue may have left the layout for the previous
			// holder type.
			setAccountHolderType();
			addAccountHoldButton.setText("UPDATE");
			// handleChange enables the button for the filled form; the following call then passes
			// true where handleChange passed false.
			handleChange();
			resetAddButton(addAccountHoldButton, "add-button-med", true);

		} else {
			handleChange();
			addAccountHoldButton.setText("ADD TO LIST");
		}
		// Filling the fields fired listeners that set unsavedChanges, so it is reset; a freshly
		// loaded row counts as unchanged.
		unsavedChanges = false;
	}

	@FXML
	private void clearWithSelection() {
		// The form is cleared before deselecting, so the selection listener sees no pending edits
		// and does not prompt.
		clearAccountHolderFormWithoutList();

		int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
		if(selectedIndex >= 0)
			accountReports.getSelectionModel().clearSelection(selectedIndex);


	}

	/**
	 * Resets every control and sub-view of the form but leaves the table items untouched.
	 */
	private void clearAccountHolderFormWithoutList() {
		acctHoldAccountBalanceCurTF.clear();
		acctHoldAccountBalanceTF.clear();

		accountClosed_TB.setSelected(false);
		dormantAccount_TB.setSelected(false);
		undocumentedAccount_TB.setSelected(false);
		recalcitrantAccount_TB.setSelected(false);

		acctHoldAccountNumberTF.clear();
		acctHoldAddressTF.clear();
		acctHoldBirthDatePicker.setValue(null);
		acctHoldCorDocRefIDTF.clear();
		acctHoldCountryCodeTF.clear();
		acctHoldTinIssuedByTF.clear();
		acctHoldDcRefIDTF.clear();
		acctHoldFirstNameTF.clear();
		// Index 0 is "Natural Person" as added in fillAndBind.
		acctHoldInfoCombo.getSelectionModel().clearAndSelect(0);
		acctHoldMiddleNameTF.clear();
		acctHoldNameTF.clear();
		acctHoldResCountryCode.clear();
		acctHoldTinTF.clear();
		acctHoldTinTF.setEditable(true);
		acctHoldAccountNumberTypeCombo.getSelectionModel().clearSelection();
		acctHoldTypeCodeCombo.getSelectionModel().clearSelection();
		crsAcctHoldTypeCodeCombo.getSelectionModel().clearSelection();
		accountHolderDetailsArea.clear();


		// Clearing the combo selections also makes accountReportContainsData false for the FI
		// part.
		repFICombo.getSelectionModel().clearSelection();
		sponsorCombo.getSelectionModel().clearSelection();

		((CarRefPresenter)acctHoldCarRefView.getPresenter()).clearForm();
		((AddressPresenter)accountHolderAddressView.getPresenter()).clearForm();
		((PaymentPresenter)accountHolderPaymentView.getPresenter()).clearForm();
		((TinPresenter)accountHolderTinView.getPresenter()).clearForm();
		((SubstOwnerPresenter)accountHolderSubstOwnerView.getPresenter()).clearForm();

		resetButtonStyle(showAccountAddressBut);
		resetButtonStyle(showAccountPaymentsBut);
		resetButtonStyle(showAccountSubstOwnerBut);
		resetButtonStyle(showAcctHoldAdditionalDataButton);

		resetAddButton(addAccountHoldButton, "add-button-med", true);

		// Clearing fires text listeners that set unsavedChanges, so it is reset last.
		unsavedChanges = false;
	}

	/**
	 * Replaces both combo lists from one party list: null parties are skipped, SPONSOR goes to the
	 * sponsor combo, REPORTING_FI or no type goes to the reporting FI combo, and other types are
	 * dropped.
	 */
	public void setReportingFIsList(List<CorrectableOrganisationPartyType> reportingFIsList) {
		repFICombo.getItems().clear();
		sponsorCombo.getItems().clear();
		reportingFIsList.stream().filter(r -> Objects.nonNull(r)).forEach(e -> {

			if(Objects.nonNull(e.getInternalType()))	{ 
				switch(e.getInternalType() ) {
				case REPORTING_FI:
					repFICombo.getItems().add(e); 
					break;
				case SPONSOR: sponsorCombo.getItems().add(e); 
				break;
				default:
					break;
				}
			}
			else {
				repFICombo.getItems().add(e);
			}

		});

		// The currently selected report is redisplayed so its FI and sponsor are selected again in
		// the refilled combos.
		showAccountReportDetail(accountReports.getSelectionModel().getSelectedItem());

	}

	/**
	 * Removes the selected report; with nothing selected nothing happens.
	 */
	private void handleRemoveAcctReportClick() {	

		CorrectableAccountReportType report = accountReports.getSelectionModel().getSelectedItem();

		if(Objects.nonNull(report))
			accountReports.getItems().remove(report);

	}


	/**
	 * Empties the table but leaves the form as it is.
	 */
	@FXML 
	private void handleAcctHoldClearListClick() {
		accountReports.getItems().clear();
	}

	/**
	 * Any selection other than "Natural Person", including none, is laid out as an organisation:
	 * holder-type combos shown, first name, middle name and birth date hidden.
	 */
	private void setAccountHolderType() {


		String selecta = acctHoldInfoCombo.getSelectionModel().getSelectedItem();
		boolean isNatural = true;

		if("Natural Person".equals(selecta)) {
			acctHoldNameLabel.setText("Last Name");

		}
		else {
			acctHoldNameLabel.setText("Name");
			isNatural = false;
		}

		acctHoldNameTF.setPromptText(
				isNatural?"The Individual Account Holder's last name"
						: "Legal name of the entity that is reporting or being reported on."
				);

		acctHoldTypeCodeLabel.setVisible(!isNatural);
		crsAcctHoldTypeCodeLabel.setVisible(!isNatural);
		acctHoldTypeCodeCombo.setVisible(!isNatural);
		crsAcctHoldTypeCodeCombo.setVisible(!isNatural);
		acctHoldFirstNameLabel.setVisible(isNatural);
		acctHoldFirstNameTF.setVisible(isNatural);
		acctHoldMiddleNameLabel.setVisible(isNatural);
		acctHoldMiddleNameTF.setVisible(isNatural);

		acctHoldBirthDateLabel.setVisible(isNatural);
		acctHoldBirthDatePicker.setVisible(isNatural);

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		//intentionally left blank
	}



	/**
	 * Clears both the form and every report in the table.
	 */
	@Override
	@FXML public void clearForm() {
		clearAccountHolderFormWithoutList();
		if(Objects.nonNull(accountReports.getItems()))
			accountReports.getItems().clear();
	}

	/**
	 * Replaces the whole table content, also clearing the form first.
	 */
	public void setAccountReports(List<CorrectableAccountReportType> accList) {
		clearForm();
		addAccountReports(accList);
	}
	
	/**
	 * Appends the given reports after the existing rows; a null list changes nothing.
	 */
	public void addAccountReports(List<CorrectableAccountReportType> accList) {

		if(Objects.nonNull(accList)) {
			accountReports.getItems().addAll(accList);
		}
	}

	/**
	 * Tells whether any report in the table uses the given party as its reporting FI.
	 */
	public boolean containsDataForReportingFI(CorrectableOrganisationPartyType party) {
		return containsData(party,CorrectableAccountReportType::getReportingFI);
	}

	/**
	 * Tells whether any report in the table uses the given party as its sponsor.
	 */
	public boolean containsDataForSponsor(CorrectableOrganisationPartyType party) {
		return containsData(party,CorrectableAccountReportType::getSponsor);
	}

	/**
	 * Compares the party with the value f picks from each report and stops at the first match; a
	 * null party gives false.
	 */
	public boolean containsData(CorrectableOrganisationPartyType party, Function<CorrectableAccountReportType,CorrectableOrganisationPartyType> f) {
		if(Objects.nonNull(party)) {

			Collection<CorrectableAccountReportType> accs = accountReports.getItems();

			for (CorrectableAccountReportType accountReport : accs) {
				if(party.equals(f.apply(accountReport)))
					return true;
			}
		}		
		return false;
	}

	/**
	 * Count of table rows, returned as a double.
	 */
	public double getNumberOfAccounts() {
		if(Objects.nonNull(accountReports))
			return accountReports.getItems().size();
		return 0;
	}

	/**
	 * Adds up every non-null balance value in the table as plain numbers, whatever their currency
	 * codes; for example 100.00 and 50.50 give 150.50.
	 */
	public BigDecimal getAmount() {
		BigDecimal retVal = new BigDecimal("0");
		ObservableList<CorrectableAccountReportType> list = accountReports.getItems();
		for (CorrectableAccountReportType correctableAccountReportType : list) {
			if(Objects.nonNull(correctableAccountReportType) && 
					Objects.nonNull(correctableAccountReportType.getAccountBalance()) &&
					  Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue()))
				retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
		}
		return retVal;
	}

	/**
	 * Number of distinct residence countries across all reports.
	 */
	public double getNumberOfCountries() {
		return getResidenceCountrySet().size();
	}

	/**
	 * Collects residence countries from both holder kinds; for each report the path to the kind it
	 * lacks throws and is skipped, and the set removes repeats, so CH, DE and CH give two entries.
	 */
	public Set<CountryCodeType> getResidenceCountrySet() {
		Set<CountryCodeType> countrySet = new HashSet<>();
		for (CorrectableAccountReportType correctableAccountReportType : accountReports.getItems()) {
			try {
				countrySet.addAll(correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode());
			} catch (Exception e) {}
			try {
				countrySet.addAll(correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode());
			} catch (Exception e) {}
		}		
		return countrySet;
	}

	/**
	 * Empty text counts as valid, so an empty field shows no error; a null field or text, or a
	 * name that is no enum constant, gives false.
	 */
	@Override
	protected boolean isValidCurrencyCode(TextField field) {
		if(Objects.nonNull(field) && Objects.nonNull(field.getText())) {		

			try {
				return field.getText().isEmpty() || Objects.nonNull(CurrCodeType.valueOf(field.getText()));
			}
			catch(Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Same rules as the currency check, applied to the country code enum.
	 */
	@Override
	protected boolean isValidCountryCode(TextField field) {
		if(Objects.nonNull(field) && Objects.nonNull(field.getText())) {		

			try {
				return field.getText().isEmpty() || Objects.nonNull(CountryCodeType.valueOf(field.getText()));
			}
			catch(Exception e) {
				return false;
			}
		}
		return false;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		//intentionally left blank
	}


	/**
	 * Builds a window-event handler from the button, the address presenter and handleChange, and
	 * hands it to showPopOver together with the address sub-view.
	 */
	@FXML
	private void handleAccHolderFixAddressPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(
				showAccountAddressBut,
				(Validateable)accountHolderAddressView.getPresenter(), 
				this, 
				CwAccountReportPresenter::handleChange);

		showPopOver(accountHolderAddressView, "Account Holder Fix Address", showAccountAddressBut, PopOver.ArrowLocation.RIGHT_TOP, eve);
	}

	/**
	 * Same pattern for the payments sub-view.
	 */
	@FXML
	private void handleAccHolderPaymentsPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(
				showAccountPaymentsBut,
				(Validateable)accountHolderPaymentView.getPresenter(), 
				this, 
				CwAccountReportPresenter::handleChange);

		showPopOver(accountHolderPaymentView, "Account Holder Payments", showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_BOTTOM, eve);
	}

	/**
	 * Same pattern for the substantial owner sub-view.
	 */
	@FXML
	private void handleAccHolderSubstOwnerPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(
				showAccountSubstOwnerBut,
				(Validateable)accountHolderSubstOwnerView.getPresenter(), 
				this, 
				CwAccountReportPresenter::handleChange);

		showPopOver(accountHolderSubstOwnerView, "Account Holder Substantial Owner", showAccountSubstOwnerBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
	}

	/**
	 * The tab counts as holding data as soon as the table has a row, whatever the form shows.
	 */
	@Override
	public boolean containsData() {

		return !accountReports.getItems().isEmpty() ;
	}

	@Override
	public boolean isValid(List<String> errors) {

		if(Objects.isNull(errors))
			errors = new ArrayList<>();

		int noOfInititalErrors = errors.size();

		boolean noError = errors.size() == noOfInititalErrors;

		if(!noError) {
			logger.error(errors.stream().collect(Collectors.joining("\n")));
		}
		return noError;

	}

	private void isPersonpartyTypeValid(PersonPartyType indi, List<String> errors, String acctNumber) {
		if(Objects.nonNull(indi)) {
			if(	Objects.isNull(indi.getName()) || indi.getName().isEmpty() || 
					Objects.isNull(indi.getName().get(0)) ||
					Objects.isNull(((NamePersonType)indi.getName().get(0)).getLastName())||
					Objects.isNull(((NamePersonType)indi.getName().get(0)).getLastName().getValue())||
					((NamePersonType)indi.getName().get(0)).getLastName().getValue().isEmpty() ||
					Objects.isNull(((NamePersonType)indi.getName().get(0)).getFirstName())||
					Objects.isNull(((NamePersonType)indi.getName().get(0)).getFirstName().getValue())||
					((NamePersonType)indi.getName().get(0)).getFirstName().getValue().isEmpty()) {
				errors.add("Missing name element for an individual/substantial owner in account: "+acctNumber);
			}
			if(Objects.isNull(indi.getAddress())|| indi.getAddress().isEmpty()) {
				errors.add("Missing address element for an individual/substantial owner in account: "+acctNumber);
			}
		}
	}

	/**
	 * With overwriteExisting false only empty DocRefIds are filled, with true every one is
	 * replaced. The id is built from the reporting FI's TIN; when that is empty the sponsor's TIN
	 * is used, and a report with neither keeps its id.
	 */
	public void resetAllDocRefIDs(boolean overwriteExisting) {

		Collection<CorrectableAccountReportType> accountReportList = accountReports.getItems();
		for (CorrectableAccountReportType accountReport : accountReportList) {
			String giin = "";
			if(Objects.nonNull(accountReport.getReportingFI())) {
				giin = cwUtils.getReportingFiTIN(accountReport.getReportingFI());
			}
			if(giin.isEmpty()) {
				CorrectableOrganisationPartyType sponsor = accountReport.getSponsor();
				if(Objects.nonNull(sponsor)) {
					
					giin = cwUtils.getReportingFiTIN(sponsor);
					// numeric ISO code of the sponsor's residence country; lookup failures are ignored
					String iso = "" ;
					try {
						CountryCodeType cc = sponsor.getResCountryCode();
						CountryCode ccISO = CountryCode.getByCodeIgnoreCase(cc.value());
						iso = ccISO.getNumeric3();
					}
					catch(Exception e)	{
					}
					
					if( isNullOrEmpty(accountReport.getDocSpec().getDocRefId()) || overwriteExisting) {												
						accountReport.getDocSpec().setDocRefId(DocRefIdRules.CRS.getStringInstance("CW",giin));
					}
				}
			}
			else {
				if( isNullOrEmpty(accountReport.getDocSpec().getDocRefId()) || overwriteExisting) {
					accountReport.getDocSpec().setDocRefId(DocRefIdRules.CRS.getStringInstance("CW",giin));
				}
			}
		}
	}	

}
