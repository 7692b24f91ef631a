/*
 * Edits a table of account reports in a JavaFX form and turns that table into grouped report
 * elements for export. getAccountReport reads the form fields, the popover sub-forms (address,
 * TIN, payments, substantial owners, CarRef) and the reporting-FI and sponsor combos, and
 * insertOrUpdate puts the built report into the table, either replacing a row or appending.
 * Selecting a row loads it back into the form through showAccountReportDetail. Every field
 * listener calls handleChange, which keeps the inherited unsavedChanges flag and the add button in
 * step with whether the form holds any data. generateFatcaTypeList splits the table by reporting
 * FI and sponsor, and the public counters and sums read the same table items; initialize must run
 * first because it creates the sub-views that most other methods use.
 */
package ch.section11.tr.presentation.cwaccountreport;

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
import ch.section11.tr.fatcaxml2.NameOrganisationType;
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
import java.math.RoundingMode;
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
import javafx.beans.value.ChangeListener;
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

public class CwAccountReportPresenter extends AbstractCWPresenter {

	/**
	 * Class logger; isValid writes its collected messages here as one newline-joined entry.
	 */
	final static Logger logger = LoggerFactory.getLogger(CwAccountReportPresenter.class);

	@Inject
	CustomerInfoPDFWriter pdfPrinter;

	@FXML
	private Label acctHoldTypeCodeLabel;
	@FXML
	private Label crsAcctHoldTypeCodeLabel;
	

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
	private Label acctHoldNameLabel;
	@FXML
	private Label acctHoldFirstNameLabel;
	@FXML
	private Label acctHoldMiddleNameLabel;

	@FXML
	private TextField acctHoldNameTF;
	@FXML
	private TextField acctHoldFirstNameTF;
	@FXML
	private TextField acctHoldMiddleNameTF;

	@FXML
	private TextField acctHoldAddressTF;
	@FXML
	private TextField acctHoldTinTF;

	@FXML
	private TextField acctHoldCountryCodeTF;
	@FXML
	private TextField acctHoldAccountBalanceTF;
	@FXML
	private TextField acctHoldAccountBalanceCurTF;
	@FXML
	private TextField acctHoldTinIssuedByTF;

	@FXML
	private ToggleButton accountClosed_TB;
	@FXML
	private ToggleButton undocumentedAccount_TB;
	@FXML
	private ToggleButton dormantAccount_TB;
	@FXML
	private ToggleButton recalcitrantAccount_TB;

	@FXML
	private DatePicker acctHoldBirthDatePicker;
	@FXML
	private Label acctHoldBirthDateLabel;

	@FXML
	private TextField acctHoldDcRefIDTF;
	@FXML
	private TextField acctHoldCorDocRefIDTF;
	@FXML
	private TextField acctHoldResCountryCode;

	@FXML
	private TableView<CorrectableAccountReportType> accountReports;
	@FXML
	private TableColumn<CorrectableAccountReportType, String> accNumberColumn;
	@FXML
	private TableColumn<CorrectableAccountReportType, String> accNameColumn;
	@FXML
	private TableColumn<CorrectableAccountReportType, String> accTinColumn;

	@FXML
	private TableColumn<CorrectableAccountReportType, String> accTypeColumn;
	@FXML
	private TableColumn<CorrectableAccountReportType, String> accBalanceColumn;

	@FXML
	private Button acctHoldSearchButton;

	@FXML
	private Button addAccountHoldButton;

	@FXML
	private Button showAcctHoldAdditionalDataButton;

	@FXML
	private Button showAccountAddressBut;

	@FXML
	private Button showAccountPaymentsBut;

	@FXML
	private Button showAccountSubstOwnerBut;

	@FXML
	private TextArea accountHolderDetailsArea;

	/**
	 * Sub-form views are created once in initialize and kept for the presenter's lifetime; their
	 * presenters are cast to Validateable or to their concrete class wherever their data is read,
	 * checked or cleared.
	 */
	private AddressView accountHolderAddressView;
	private TinView accountHolderTinView;
	private PaymentView accountHolderPaymentView;
	private SubstOwnerView accountHolderSubstOwnerView;
	private CarRefView acctHoldCarRefView;

	/**
	 * Search view and the stage that hosts it, both built once in initialize and reused.
	 */
	private AcctsearchView searchView;
	private Stage dialogStage;

	/**
	 * Builds every sub-view before the controls are filled, because accountReportContainsData and
	 * the form-reading code cast their presenters and would fail on null views. Each sub-presenter
	 * gets the inherited eventHandler as its close-button listener. Listeners are attached last,
	 * so the default holder kind set in fillAndBind fires neither handleChange nor the holder-kind
	 * action, which is why setAccountHolderType is called directly to match the visible fields to
	 * that default.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		accountHolderAddressView = new AddressView();
		((AddressPresenter) accountHolderAddressView.getPresenter()).setCloseButtonListener(eventHandler);

		accountHolderTinView = new TinView();
		((TinPresenter) accountHolderTinView.getPresenter()).setCloseButtonListener(eventHandler);

		accountHolderPaymentView = new PaymentView();
		((PaymentPresenter) accountHolderPaymentView.getPresenter()).setCloseButtonListener(eventHandler);

		accountHolderSubstOwnerView = new SubstOwnerView();
		((SubstOwnerPresenter) accountHolderSubstOwnerView.getPresenter()).setCloseButtonListener(eventHandler);

		acctHoldCarRefView = new CarRefView();
		((CarRefPresenter) acctHoldCarRefView.getPresenter()).setCloseButtonListener(eventHandler);

		searchView = new AcctsearchView();

		// The search dialog is window-modal and owned by the manager's stage, so while it is open
		// it blocks that window; the search presenter is handed the stage, and the view is wrapped
		// in its own Scene once.
		dialogStage = new Stage();
		dialogStage.setTitle("Account Holder Search");
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(manager.getStage());
		AcctsearchPresenter searchPresenter = (AcctsearchPresenter) searchView.getPresenter();
		searchPresenter.setDialogStage(dialogStage);
		Scene scene = new Scene(searchView.getView());
		dialogStage.setScene(scene);

		showAcctHoldAdditionalDataButton.setVisible(false);

		popover = createPopOver();

		fillAndBind();

		setAccountHolderType();

		addListener();

	}

	/**
	 * The holder-kind combo gets two literal choices and "Natural Person" is preselected; the same
	 * literal strings are compared or set elsewhere in this class, so a change of spelling must be
	 * made everywhere. The four code fields get autocompletion suggestions taken from the enum
	 * constants of the country and currency types.
	 */
	private void fillAndBind() {

		acctHoldInfoCombo.getItems().add("Natural Person");
		acctHoldInfoCombo.getItems().add("Not a Natural Person");
		acctHoldInfoCombo.setValue("Natural Person");

		fatca2Helper.fillCWAccountHolderCombox(acctHoldTypeCodeCombo);
		fatca2Helper.fillCWCRSAccountHolderCombox(crsAcctHoldTypeCodeCombo);
		fatca2Helper.fillCWAccountNumberTypeCombox(acctHoldAccountNumberTypeCombo);

		TextFields.bindAutoCompletion(acctHoldCountryCodeTF, CountryCodeType.values());
		TextFields.bindAutoCompletion(acctHoldTinIssuedByTF, CountryCodeType.values());
		TextFields.bindAutoCompletion(acctHoldAccountBalanceCurTF, CurrCodeType.values());
		TextFields.bindAutoCompletion(acctHoldResCountryCode, CountryCodeType.values());

	}

	private void addListener() {

		// Shows a party as "TIN - name (internal type)" and shows null as an empty string, so a
		// cleared combo displays nothing; fromString returns null, so text typed into the combo
		// cannot pick a party.
		StringConverter<CorrectableOrganisationPartyType> convi = new StringConverter<CorrectableOrganisationPartyType>() {
			@Override
			public String toString(CorrectableOrganisationPartyType object) {

				if (object != null)
					return cwUtils.getReportingFiTIN(object) + " - " + cwUtils.getReportingFiName(object) + " ("
							+ object.getInternalType() + ")";
				else
					return "";
			}

			@Override
			public CorrectableOrganisationPartyType fromString(String string) {
				return null;
			}
		};

		repFICombo.setConverter(convi);

		sponsorCombo.setConverter(convi);

		// Any change of FI, sponsor or holder-type code re-runs handleChange, so picking only a
		// reporting FI already counts as data in the form.
		repFICombo.valueProperty().addListener(
				(ChangeListener<CorrectableOrganisationPartyType>) (observable, oldValue, newValue) -> { handleChange(); });

		sponsorCombo.valueProperty().addListener(
				(ChangeListener<CorrectableOrganisationPartyType>) (observable, oldValue, newValue) -> { handleChange(); });

		acctHoldTypeCodeCombo.valueProperty().addListener(
				(ChangeListener<AcctHolderTypeFatcaEnumType>) (observable, oldValue, newValue) -> { handleChange(); });
		
		crsAcctHoldTypeCodeCombo.valueProperty().addListener(
				(ChangeListener<AcctHolderTypeCrsEnumType>) (observable, oldValue, newValue) -> { handleChange(); });

		// Toggle buttons report through onAction rather than a property listener, so only user
		// clicks run handleChange; setSelected calls made by this class do not fire it.
		accountClosed_TB.setOnAction(event -> { handleChange(); });
		undocumentedAccount_TB.setOnAction(event -> { handleChange(); });
		dormantAccount_TB.setOnAction(event -> { handleChange(); });
		recalcitrantAccount_TB.setOnAction(event -> { handleChange(); });

		// Switching the holder kind only changes which fields are visible; it does not call
		// handleChange.
		acctHoldInfoCombo.setOnAction(event -> setAccountHolderType());

		// Before the newly selected row is shown, pending edits to the previous row can be kept:
		// on OK, insertOrUpdate(true, oldValue) swaps oldValue for the report built from the form,
		// at the same index. The save has to come first because showAccountReportDetail clears the
		// form. If the form does not pass getAccountReport's checks, null comes back and the edits
		// are dropped.
		accountReports.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> {
					if (unsavedChanges) {

						Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
						dialog.setTitle("Please confirm");
						dialog.setHeaderText("Unsaved Changes");
						dialog.setContentText("Do you want to apply your changes?");

						Optional<ButtonType> result = dialog.showAndWait();
						if (result.get() == ButtonType.OK) {
							insertOrUpdate(true, oldValue);
						}
					}
					showAccountReportDetail(newValue);
				});

		// Each row gets its own context menu; Remove and Duplicate act on the table's selected
		// item, not on the row object that the menu belongs to.
		accountReports.setRowFactory(tableView -> {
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

		// Each column reads its text through a cwUtils helper into a new string property that is
		// not bound to the report, so a cell's text changes only when the row's item is replaced
		// or the cell is rebuilt.
		accNumberColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(cwUtils.getAcctHoldAccountNumber(cellData.getValue())));
		accNameColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(cwUtils.getAcctHoldName(cellData.getValue())));
		accTinColumn
				.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldTIN(cellData.getValue())));
		accTypeColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(cwUtils.getAcctHoldAccountType(cellData.getValue())));
		accBalanceColumn
				.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldBalance(cellData.getValue())));

		// Listen for TextField text changes

		acctHoldTinTF.textProperty()
				.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> { handleChange(); });

		acctHoldDcRefIDTF.textProperty()
				.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> { handleChange(); });

		acctHoldAccountNumberTF.textProperty()
				.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> { handleChange(); });

		acctHoldFirstNameTF.textProperty()
				.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> { handleChange(); });

		acctHoldNameTF.textProperty()
				.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> { handleChange(); });

		acctHoldAddressTF.textProperty()
				.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> { handleChange(); });

		acctHoldBirthDatePicker.valueProperty()
				.addListener((ChangeListener<LocalDate>) (observable, oldValue, newValue) -> { handleChange(); });

		// The balance field is coloured and the detail area gets a message when the text changes;
		// the case-insensitive comparison with the old text skips the check when only letter case
		// differs. handleChange runs after every change, whether or not the check ran.
		acctHoldAccountBalanceTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (validDecimalNumberOrEmpty(acctHoldAccountBalanceTF)) {
					acctHoldAccountBalanceTF.setStyle("-fx-background-color: #FEFEFE");
					accountHolderDetailsArea.clear();
				} else {
					acctHoldAccountBalanceTF.setStyle("-fx-background-color: #DB5427");
					accountHolderDetailsArea.setText(newValue + " is not a valid balance.");
				}
			}
			handleChange();
		});

		// When the field gains focus (newValue is true) and is empty, it is prefilled with the
		// master data's default currency; leaving the field, or focusing a filled one, changes
		// nothing.
		acctHoldAccountBalanceCurTF.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue && (Objects.isNull(acctHoldAccountBalanceCurTF.getText()) || acctHoldAccountBalanceCurTF.getText().isEmpty())) {
				acctHoldAccountBalanceCurTF.setText(masterdata.getDefaultCurrency());
			}
		});

		// Upper-casing inside the listener sets the text again and re-enters this listener. With
		// "CH" in the field, typing "f" gives "CHf"; the outer call sets "CHF", and the nested
		// call sees new "CHF" and old "CHf", equal when case is ignored, so it skips validation
		// and runs only handleChange. The outer call then validates the already upper-cased text.
		acctHoldAccountBalanceCurTF.textProperty()
				.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

					if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
						acctHoldAccountBalanceCurTF.setText(newValue.toUpperCase());

						if (isValidCurrencyCode(acctHoldAccountBalanceCurTF)) {
							acctHoldAccountBalanceCurTF.setStyle("-fx-background-color: #FEFEFE");
							accountHolderDetailsArea.clear();
						} else {
							acctHoldAccountBalanceCurTF.setStyle("-fx-background-color: #DB5427");
							accountHolderDetailsArea.setText(newValue + " is not a valid ISO currency code.");
						}
					}
					handleChange();
				});

		// Same focus prefill as the currency field, using the master data's default country.
		acctHoldCountryCodeTF.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue && (Objects.isNull(acctHoldCountryCodeTF.getText()) || acctHoldCountryCodeTF.getText().isEmpty())) {
				acctHoldCountryCodeTF.setText(masterdata.getDefaultCountry());
			}
		});

		// Same upper-case-and-validate pattern as the currency field, checked against the country
		// code enum; empty text passes, because isValidCountryCode accepts it.
		acctHoldCountryCodeTF.textProperty()
				.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

					if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
						acctHoldCountryCodeTF.setText(newValue.toUpperCase());

						if (isValidCountryCode(acctHoldCountryCodeTF)) {
							acctHoldCountryCodeTF.setStyle("-fx-background-color: #FEFEFE");
							accountHolderDetailsArea.clear();
						} else {
							acctHoldCountryCodeTF.setStyle("-fx-background-color: #DB5427");
							accountHolderDetailsArea.setText(newValue + " is not a valid ISO country code.");
						}
					}
					handleChange();
				});

		// TIN issuing country uses the same pattern; unlike the other code fields, it has no focus
		// prefill.
		acctHoldTinIssuedByTF.textProperty()
				.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

					if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
						acctHoldTinIssuedByTF.setText(newValue.toUpperCase());

						if (isValidCountryCode(acctHoldTinIssuedByTF)) {
							acctHoldTinIssuedByTF.setStyle("-fx-background-color: #FEFEFE");
							accountHolderDetailsArea.clear();
						} else {
							acctHoldTinIssuedByTF.setStyle("-fx-background-color: #DB5427");
							accountHolderDetailsArea.setText(newValue + " is not a valid ISO country code.");
						}
					}
					handleChange();
				});

		// Residence country gets the default-country prefill on focus, like the address country
		// field.
		acctHoldResCountryCode.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue && (Objects.isNull(acctHoldResCountryCode.getText()) || acctHoldResCountryCode.getText().isEmpty())) {
				acctHoldResCountryCode.setText(masterdata.getDefaultCountry());
			}
		});

		// Same upper-case-and-validate pattern for the residence country code.
		acctHoldResCountryCode.textProperty()
				.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

					if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
						acctHoldResCountryCode.setText(newValue.toUpperCase());

						if (isValidCountryCode(acctHoldResCountryCode)) {
							acctHoldResCountryCode.setStyle("-fx-background-color: #FEFEFE");
							accountHolderDetailsArea.clear();
						} else {
							acctHoldResCountryCode.setStyle("-fx-background-color: #DB5427");
							accountHolderDetailsArea.setText(newValue + " is not a valid ISO country code.");
						}
					}
					handleChange();
				});

	}

	/**
	 * A null from getAccountReport means the checks failed and the messages are already shown, so
	 * the table is left untouched. The link for the chosen FI/sponsor pair is looked up first; a
	 * new link is registered with linkManager only when a sponsor is chosen, so a link with only a
	 * reporting FI is attached to the report but not stored by this method. isAutoSave selects
	 * between replacing the selected row (the add button) and replacing reportToUpdate (the
	 * selection listener).
	 */
	private void insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate) {

		// get Account Report
		CorrectableAccountReportType report = getAccountReport();
		if (Objects.isNull(report))
			return;

		// find out corresponding link
		CorrectableOrganisationPartyType reportingFI = repFICombo.getSelectionModel().getSelectedItem();
		CorrectableOrganisationPartyType sponsor = sponsorCombo.getSelectionModel().getSelectedItem();
		Link link = linkManager.getLinkFromList(reportingFI, sponsor);

		if (Objects.isNull(link)) {

			link = new Link();
			link.setReportingFI(reportingFI);

			if (Objects.nonNull(sponsor)) {

				link.setOtherFI(sponsor);
				link.setDocumentSpec(sponsor.getDocSpec());
				linkManager.addLink(link);
			}
		}

		report.setLink(link);

		// unsavedChanges is cleared before the table is modified, because add, remove and
		// clearSelection can fire the selection listener, which would otherwise ask to save the
		// same edits again.
		if (!isAutoSave) {

			unsavedChanges = false;

			// Check if we have already some account reports in the list and if yes in
			// which row
			int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
			// In-place replacement: with row 2 selected, the new report is inserted at index 2,
			// which pushes the old one to 3, and the old one is then removed, leaving the new
			// report at index 2. With no selection the report is appended.
			if (selectedIndex >= 0) {
				CorrectableAccountReportType tmpAcct = accountReports.getSelectionModel().getSelectedItem();
				accountReports.getItems().add(selectedIndex, report);
				accountReports.getItems().remove(tmpAcct);
			}

			else {
				accountReports.getItems().add(report);
			}
			// Clearing the selection can fire the selection listener with null, which shows an
			// empty form; the explicit form clear that follows also covers the case where the
			// selection was already gone.
			accountReports.getSelectionModel().clearSelection();

			clearAccountHolderFormWithoutList();
		} else {
			// Auto-save path: List.indexOf finds the edited row by equals; if that row is no
			// longer in the table, the report is appended instead.
			int i = accountReports.getItems().indexOf(reportToUpdate);
			if (i < 0) {
				accountReports.getItems().add(report);
			} else {
				accountReports.getItems().add(i, report);
				accountReports.getItems().remove(reportToUpdate);
			}
		}
	}

	/**
	 * Reads every form field and sub-form into a new report. If any check added a message, the
	 * messages are joined one per line into the detail area and null is returned. All checks run
	 * before that return, so one click lists every problem at once.
	 */
	private CorrectableAccountReportType getAccountReport() {

		boolean valid = true;

		ArrayList<String> errorMessages = new ArrayList<>();

		// Check if the account number is filled
		String accountNumber = acctHoldAccountNumberTF.getText().trim();
		if (accountNumber.isEmpty()) {
			errorMessages.add("Account number is a required field. Add NANUM if no number is available.");
		}

		ObjectFactory oFac = new ObjectFactory();

		ch.section11.tr.fatcaxml2.ObjectFactory oFac_FATCA = new ch.section11.tr.fatcaxml2.ObjectFactory();

		// Check if the account balance is ok

		MonAmntType accountBalance = oFac_FATCA.createMonAmntType();

		// fromValue maps the code text to the enum and throws IllegalArgumentException for an
		// unknown or empty code, which is turned into a message.
		try {
			accountBalance.setCurrCode(CurrCodeType.fromValue(acctHoldAccountBalanceCurTF.getText()));
		} catch (IllegalArgumentException e) {
			errorMessages.add(
					acctHoldAccountBalanceCurTF.getText() + " is not a valid currency code. Please enter a valid code.");
			valid = false;
		}

		try {

			// Check if value is set correctly

			BigDecimal pB = new BigDecimal(acctHoldAccountBalanceTF.getText());

			// The balance is rounded to two decimals with HALF_UP and written back to the field:
			// "12.345" becomes "12.35" and "7" becomes "7.00". The write-back fires the balance
			// listener and so handleChange. Empty or non-numeric text throws
			// NumberFormatException, which is caught below.
			pB = pB.setScale(2, RoundingMode.HALF_UP);
			acctHoldAccountBalanceTF.setText(pB.toString());

			accountBalance.setValue(pB);

			// Zero passes; only a negative balance adds a message.
			if (pB.compareTo(BigDecimal.ZERO) < 0) {
				errorMessages.add("Account balance must be greater than zero.");
				valid = false;
			}

		} catch (NumberFormatException nof) {
			errorMessages.add(acctHoldAccountBalanceTF.getText() + " is not a valid number for account balance");
			valid = false;
		}

		CountryCodeType addressCountryCd = null;

		try {
			// valueOf matches an enum constant name exactly; empty text or an unknown code throws
			// and is turned into a message, so the address country is effectively required.
			addressCountryCd = CountryCodeType.valueOf(acctHoldCountryCodeTF.getText());
		} catch (IllegalArgumentException e) {
			errorMessages.add(acctHoldCountryCodeTF.getText() + " is not a valid address country code.");
			valid = false;
		}

		String freeAddress = acctHoldAddressTF.getText().trim();
		AddressFixType fixAddress = fatca2Helper.getFixAddressFromView(accountHolderAddressView);

		// Either a fix address from the address popover or non-blank free text is enough; only
		// both missing is an error.
		if (fixAddress == null && freeAddress.length() == 0) {
			errorMessages.add("Address is a required field, enter fix or free address.");
			valid = false;
		}

		// The list always holds exactly one entry, built by cwUtils from the TIN text and the
		// issuing country that the inherited getCountryCode reads from its field, even when both
		// are empty.
		List<TINType> tinList = new ArrayList<TINType>();
		String accountHolder_TIN = acctHoldTinTF.getText();

		CountryCodeType issuedCountryCd = getCountryCode(acctHoldTinIssuedByTF);

		TINType tinT = cwUtils.createTINType(accountHolder_TIN, issuedCountryCd);

		tinList.add(tinT);

		CountryCodeType resCountryCd = null;
		// The residence country is optional: empty text leaves it null, and only non-empty text
		// that valueOf rejects is an error.
		if (!acctHoldResCountryCode.getText().isEmpty()) {

			try {
				resCountryCd = CountryCodeType.valueOf(acctHoldResCountryCode.getText());
			} catch (IllegalArgumentException e) {
				errorMessages.add(acctHoldResCountryCode.getText() + " is not a valid country code.");
				valid = false;
			}
		}

		String name = acctHoldNameTF.getText().trim();
		if (name.isEmpty()) {
			errorMessages.add("(Last) Name is a mandatory field, please enter a value");
			valid = false;
		}

		AccountHolderType accountHolderT = oFac.createAccountHolderType();
		
		String acctType = acctHoldInfoCombo.getSelectionModel().getSelectedItem();
		boolean isReclai = recalcitrantAccount_TB.isSelected();

		// Natural person: the first name must be non-empty and the middle name may be empty. The
		// birth date picker value is passed on as it is, even when no date is picked. The
		// last-name field doubles as the organisation's whole name in the other branch.
		if ("Natural Person".equals(acctType)) {
			String firstName = acctHoldFirstNameTF.getText();
			if (firstName.isEmpty()) {
				errorMessages.add("First Name is required, if not available NFN (No First Name) can be applied.");
				valid = false;
			}
			String middleName = acctHoldMiddleNameTF.getText();

			
			LocalDate bDate = acctHoldBirthDatePicker.getValue();
			AccountPersonPartyType.BirthInfo birthInfo = cwUtils.createAccountPersonPartyTypeBirthInfo(XMLUtils.createFromLocaleDate(bDate), null, null, null, null);


			AccountPersonPartyType party =  cwUtils.generteAccountPersonPartyType(firstName, middleName, name, birthInfo, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCd, isReclai, null);
			accountHolderT.setIndividual(party);

		}

		// Acct Holder is an organization
		else {

			// The FATCA and CRS holder-type codes are set only for organisations, straight from
			// their combos, and are null when nothing is chosen; first name, middle name and birth
			// date are not read in this branch.
			accountHolderT.setAcctHolderTypeCRS(crsAcctHoldTypeCodeCombo.getValue());
			accountHolderT.setAcctHolderTypeFATCA(acctHoldTypeCodeCombo.getValue());

			AccountholderOrganisationPartyType party = cwUtils.generateAccountholderOrganisationPartyType(name, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCd, null, isReclai);
			accountHolderT.setOrganisation(party);

		}

		DocSpecType docSpec = oFac.createDocSpecType();
		// Empty DocRefId texts become null through convertZeroLengthToNull instead of empty
		// strings in the doc spec.
		docSpec.setDocRefId(FatcaXML2Helper.convertZeroLengthToNull(acctHoldDcRefIDTF.getText()));
		docSpec.setCorrDocRefId(FatcaXML2Helper.convertZeroLengthToNull(acctHoldCorDocRefIDTF.getText()));

		List<PaymentType> paymentsList = fatca2Helper.getCWPaymentsListFromView(accountHolderPaymentView);
		// Substantial owners come from the owner popover. Controlling persons are passed as null;
		// this form never supplies them.
		List<SubstantionalOwnerPartyType> substantialOwnerList = fatca2Helper.getCWSubstantialOwnerListFromView(accountHolderSubstOwnerView);
		List<ControllingPersonType> constrollingPersonList = null;

		// Closed, dormant and undocumented go on the account number element, while the
		// recalcitrant toggle was already passed into the holder party above.
		Boolean isClosed = accountClosed_TB.isSelected();
		Boolean isDormant = dormantAccount_TB.isSelected();
		Boolean isUndocumented = undocumentedAccount_TB.isSelected();

		AccountNumber_Type fiAccountNumber = oFac.createAccountNumber_Type();
		fiAccountNumber.setValue(accountNumber);
		fiAccountNumber.setAccNumberType(acctHoldAccountNumberTypeCombo.getValue());
		fiAccountNumber.setClosedAccount(isClosed);
		fiAccountNumber.setDormantAccount(isDormant);
		fiAccountNumber.setUndocumentedAccount(isUndocumented);
		
		// Returning only after every field was read is what lets all problems be listed together.
		if (!errorMessages.isEmpty()) {
			accountHolderDetailsArea.setText(String.join("\n", errorMessages));
			return null;
		}

		return cwUtils.generateCorrectableAccountReportType(fiAccountNumber, accountHolderT, accountBalance,
				paymentsList, substantialOwnerList, constrollingPersonList, docSpec);
		
	}

	private void handlePrintAcctReportClick() {

	}

	/**
	 * Copies the selected report into the form as a new entry. The selection is cleared first,
	 * because clearing it after showAccountReportDetail would fire the selection listener with
	 * null and wipe the form again. The holder data stays, the account-specific fields (number,
	 * number type, balance, flags, DocRefIds, payments) are emptied, and the button reads ADD TO
	 * LIST so the next click appends a row. With nothing selected, item is null and the form ends
	 * up empty.
	 */
	private void handleDuplicateAcctReportClick() {

		CorrectableAccountReportType item = (CorrectableAccountReportType) accountReports.getSelectionModel()
				.getSelectedItem();

		accountReports.getSelectionModel().clearSelection();
		showAccountReportDetail(item);

		acctHoldAccountNumberTF.clear();
		acctHoldAccountNumberTypeCombo.getSelectionModel().clearSelection();
		acctHoldAccountBalanceTF.clear();
		accountClosed_TB.setSelected(false);
		undocumentedAccount_TB.setSelected(false);
		dormantAccount_TB.setSelected(false);
		recalcitrantAccount_TB.setSelected(false);
		acctHoldDcRefIDTF.clear();
		acctHoldCorDocRefIDTF.clear();

		((PaymentPresenter) accountHolderPaymentView.getPresenter()).clearForm();
		resetButtonStyle(showAccountPaymentsBut);

		addAccountHoldButton.setText("ADD TO LIST");

	}

	/**
	 * Recomputes the add button and unsavedChanges from the whole form on each call, so the result
	 * does not depend on which field changed; once every field is empty, the flag is reset and
	 * there is nothing to save.
	 */
	private void handleChange() {


		addAccountHoldButton.setDisable(!accountReportContainsData());


		// If all fields are empty we clear the detail area and reset the add button
		if (!accountReportContainsData()) {
			accountHolderDetailsArea.clear();
			unsavedChanges = false;
			resetAddButton(addAccountHoldButton, "add-button-med", true);
		}

		// Some data is entered, mark it as unsaved
		else {
			unsavedChanges = true;
			resetAddButton(addAccountHoldButton, "add-button-med", false);
		}

	}

	/**
	 * True as soon as any form field, reporting-FI or sponsor selection, sub-form, birth date or
	 * toggle holds something. The holder-kind, holder-type and account-number-type combos are not
	 * consulted, so changing only those leaves the form counted as empty.
	 */
	private boolean accountReportContainsData() {
		return !isNullOrEmpty(acctHoldAccountNumberTF) || repFICombo.getSelectionModel().getSelectedIndex() >= 0
				|| sponsorCombo.getSelectionModel().getSelectedIndex() >= 0
				|| !isNullOrEmpty(acctHoldNameTF)
				|| !isNullOrEmpty(acctHoldMiddleNameTF) || !isNullOrEmpty(acctHoldAddressTF)
				|| !isNullOrEmpty(acctHoldCountryCodeTF) || !isNullOrEmpty(acctHoldTinIssuedByTF)
				|| !isNullOrEmpty(acctHoldTinTF) || !isNullOrEmpty(acctHoldResCountryCode)
				|| !isNullOrEmpty(acctHoldAccountBalanceTF) || !isNullOrEmpty(acctHoldAccountBalanceCurTF)
				|| !isNullOrEmpty(acctHoldDcRefIDTF) || !isNullOrEmpty(acctHoldCorDocRefIDTF)
				|| ((Validateable) accountHolderPaymentView.getPresenter()).containsData()
				|| ((Validateable) accountHolderAddressView.getPresenter()).containsData()
				|| ((Validateable) accountHolderSubstOwnerView.getPresenter()).containsData()
				|| ((Validateable) accountHolderTinView.getPresenter()).containsData()
				|| ((Validateable) acctHoldCarRefView.getPresenter()).containsData()
				|| Objects.nonNull(acctHoldBirthDatePicker.getValue()) || accountClosed_TB.isSelected()
				|| undocumentedAccount_TB.isSelected() || dormantAccount_TB.isSelected()
				|| recalcitrantAccount_TB.isSelected();
	}

	private boolean isEntryValid() {

		boolean retVal = true;

		if ("Natural Person".equals(acctHoldInfoCombo.getSelectionModel().getSelectedItem())) {
			retVal = retVal
					&& (!isNullOrEmpty(acctHoldFirstNameTF)
							&& (!isNullOrEmpty(acctHoldTinTF) || Objects.nonNull(acctHoldBirthDatePicker.getValue())));
		} else
			retVal = retVal && acctHoldTypeCodeCombo.getSelectionModel().getSelectedIndex() >= 0;

		if (repFICombo.getSelectionModel().getSelectedIndex() < 0)
			retVal = false;

		retVal = retVal && !isNullOrEmpty(acctHoldAccountNumberTF) && !isNullOrEmpty(acctHoldNameTF)
				&& !isNullOrEmpty(acctHoldAccountBalanceCurTF)
				&& (!isNullOrEmpty(acctHoldAddressTF) || (((Validateable) accountHolderAddressView.getPresenter()).containsData()
						&& ((Validateable) accountHolderAddressView.getPresenter()).isValid(null)))
				&& isValidCountryCode(acctHoldCountryCodeTF) && isValidCountryCode(acctHoldTinIssuedByTF)
				&& isValidCountryCode(acctHoldResCountryCode) && validDecimalNumberOrEmpty(acctHoldAccountBalanceTF)
				&& isValidCurrencyCode(acctHoldAccountBalanceCurTF) && !isNullOrEmpty(acctHoldDcRefIDTF)
				&& isValidatorValid(((Validateable) accountHolderPaymentView.getPresenter()))
				&& isValidatorValid(((Validateable) accountHolderSubstOwnerView.getPresenter()))
				&& isValidatorValid(((Validateable) accountHolderTinView.getPresenter()))
				&& isValidatorValid(((Validateable) acctHoldCarRefView.getPresenter()));
		return retVal;
	}

	/**
	 * Add/update button: saves with isAutoSave false, which replaces the selected row or appends,
	 * and then empties the form.
	 */
	@FXML
	private void handleAddAccountClick() {
		insertOrUpdate(false, null);

	}

	/**
	 * Fills the DocRefId field through the inherited setDocRefID from the currently chosen
	 * reporting FI and sponsor, either of which may be null.
	 */
	@FXML
	private void handleAcctHoldDocRefUpdateClick() {

		setDocRefID(repFICombo.getValue(), sponsorCombo.getValue(),
				acctHoldDcRefIDTF);

	}

	/**
	 * 
	 * Generates a List of FATCA elements from the reports currently in the list for
	 * all reporting FIs and sponsors.
	 * 
	 * The given doc type is set on all doc specs.
	 * 
	 * If the DocRefId is already set then the original ID is used.
	 * 
	 * @param docType
	 * @param generateDocRefIDs whether missing DocRefIDs should be generated. If
	 *                          false the current value will be used
	 * @return
	 */
	public List<FatcaCrsType> generateFatcaTypeList(DocTypeIndicEnumType docType, boolean generateDocRefIDs) {

		// Every report and sponsor gets the given doc type. For each reporting FI, one element
		// holds the reports of that FI without a sponsor. Each sponsor in the sponsor combo then
		// adds another element with a cloned FI and the reports of that FI with that sponsor.
		List<FatcaCrsType> list = new ArrayList<FatcaCrsType>();
		ObjectFactory objF = new ObjectFactory();

		// Missing report DocRefIds are filled before grouping; existing ones are kept because
		// overwriteExisting is false.
		if (generateDocRefIDs)
			resetAllDocRefIDs(false);

		// Only FIs listed in the reporting-FI combo produce elements, so a report whose reporting
		// FI is not in that combo lands in no element.
		ObservableList<CorrectableOrganisationPartyType> repFIList = repFICombo.getItems();

		// Update Doctype all
		ObservableList<CorrectableAccountReportType> acctList = accountReports.getItems();
		// The doc type goes onto every report's doc spec and, through setDocSpec, onto each
		// report's sponsor before any grouping; a report without a doc spec only skips the report
		// part.
		acctList.forEach(element -> {
			setDocSpec(docType, element.getSponsor());
			if (Objects.nonNull(element.getDocSpec()))
				element.getDocSpec().setDocTypeIndic(docType);
		});

		// Reporting FIs
		for (CorrectableOrganisationPartyType reportingFI : repFIList) {

			setDocSpec(docType, reportingFI);

			Collection<CorrectableAccountReportType> accountReports = new ArrayList<CorrectableAccountReportType>(
					acctList);
			// Keeps only the non-null reports whose reporting FI equals the current one and that
			// have no sponsor; the copy leaves the table's list untouched.
			accountReports.removeIf(a -> {
				return (Objects.isNull(a) || !reportingFI.equals(a.getReportingFI()) || Objects.nonNull(a.getSponsor()));
			});

			if (!accountReports.isEmpty()) {

				// This element holds the reportingFI object from the combo itself, not a copy, so
				// a DocRefId generated here is written into that FI and is still there on later
				// calls.
				FatcaCrsType fatca = objF.createFatcaCrsType();
				fatca.setReportingFI(reportingFI);

				if (Objects.nonNull(fatca.getReportingFI()) && Objects.nonNull(fatca.getReportingFI().getDocSpec())) {
					if (isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId()) && generateDocRefIDs) {
						fatca.getReportingFI().getDocSpec()
								.setDocRefId(DocRefIdRules.CRS.getStringInstance(new String[] { "CW", cwUtils.getReportingFiTIN(reportingFI) }));
					}

				}

				FatcaCrsType.ReportingGroup repGrp = objF.createFatcaCrsTypeReportingGroup();
				repGrp.getAccountReport().addAll(accountReports);
				fatca.setReportingGroup(repGrp);

				list.add(fatca);
			}

			// SponsorCombo
			ObservableList<CorrectableOrganisationPartyType> sponInterList = sponsorCombo.getItems();

			// Every sponsor in the combo is tried for every FI, linked or not; only pairs with at
			// least one matching report give an element. Example: FIs A and B, sponsor S, and
			// reports "A, no sponsor", "A with S" and "B with S" give three elements: A alone, A
			// with S, and B with S; B has no report without a sponsor, so it gets no element of
			// its own.
			for (CorrectableOrganisationPartyType corrOrga : sponInterList) {

				FatcaCrsType fatca = objF.createFatcaCrsType();
				// The FI is set through cwUtils.cloneReportingFI rather than directly; DocRefId
				// generation then works on what that call returns, and the element is dropped if
				// no report matches below.
				fatca.setReportingFI(cwUtils.cloneReportingFI(reportingFI));

				if (Objects.nonNull(fatca.getReportingFI()) && Objects.nonNull(fatca.getReportingFI().getDocSpec())) {
					if (isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId()) && generateDocRefIDs) {
						fatca.getReportingFI().getDocSpec()
								.setDocRefId(DocRefIdRules.CRS.getStringInstance(new String[] { "CW", cwUtils.getReportingFiTIN(reportingFI) }));
					}
				}

				accountReports = new ArrayList<CorrectableAccountReportType>(acctList);
				accountReports.removeIf(a -> {
					return (Objects.isNull(a) || !reportingFI.equals(a.getReportingFI()) || !corrOrga.equals(a.getSponsor()));
				});

				if (!accountReports.isEmpty()) {

					FatcaCrsType.ReportingGroup repGrp = objF.createFatcaCrsTypeReportingGroup();
					repGrp.getAccountReport().addAll(accountReports);

					// check if link exists and get documentRefReporter
					Link link = linkManager.getLinkFromList(reportingFI, corrOrga);

					// Without a link, both sponsor IDs stay empty strings, so with generation off
					// the sponsor's doc spec receives an empty DocRefId.
					String corrOrgaDocRefID = "";
					String corrOrgaCorrectedDocRefID = "";

					if (Objects.nonNull(link)) {
						corrOrgaDocRefID = link.getDocumentReferenceIDofOther();
						corrOrgaCorrectedDocRefID = link.getCorrectedDocumentReferenceIDofOther();
					}

					// The TIN used to generate the sponsor's DocRefId is the FI's, with a fallback
					// to the sponsor's own TIN only when the FI has none and the entry is typed
					// SPONSOR.
					String giin = "";
					if (Objects.nonNull(reportingFI)) {
						giin = cwUtils.getReportingFiTIN(reportingFI);
						
					}

					if (isNullOrEmpty(giin) && CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
						giin = cwUtils.getReportingFiTIN(corrOrga);
					}

					// A sponsor is attached to the group only for SPONSOR-typed entries;
					// setReportingFIsList puts only such entries into the sponsor combo.
					if (CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {

						repGrp.setSponsor(cwUtils.cloneReportingFI(corrOrga));

						if (Objects.nonNull(repGrp.getSponsor()) && Objects.nonNull(repGrp.getSponsor().getDocSpec())) {

							// Generate a DocRefID if requested and none is set
							if (generateDocRefIDs && isNullOrEmpty(corrOrgaDocRefID)) {
								// A newly generated sponsor ID is written back into the link, so a
								// later call reads it as corrOrgaDocRefID and reuses it instead of
								// generating another one.
								repGrp.getSponsor().getDocSpec().setDocRefId(cwUtils.generateDocRefId(giin));
								if (Objects.nonNull(link))
									link.setDocumentReferenceIDofOther(repGrp.getSponsor().getDocSpec().getDocRefId());
							} else {

								// Otherwise the link's stored IDs are reused; the corrected ID is
								// set only when the link holds a non-empty one.
								repGrp.getSponsor().getDocSpec().setDocRefId(corrOrgaDocRefID);
								if (!isNullOrEmpty(corrOrgaCorrectedDocRefID))
									repGrp.getSponsor().getDocSpec().setCorrDocRefId(corrOrgaCorrectedDocRefID);
							}

						}

					}

					fatca.setReportingGroup(repGrp);
					list.add(fatca);
				}

			}
		}

		return list;

	}

	/**
	 * The form is cleared before loading, so fields that the report lacks stay empty instead of
	 * keeping the previous row's values. A null report leaves the form empty with the button
	 * labelled ADD TO LIST. Setting the fields fires their listeners, which mark the form as
	 * unsaved, so unsavedChanges is cleared at the very end and merely viewing a row never prompts
	 * a save.
	 */
	private void showAccountReportDetail(CorrectableAccountReportType report) {

		clearAccountHolderFormWithoutList();

		if (Objects.nonNull(report)) {

			repFICombo.getSelectionModel().select(report.getReportingFI());

			if (Objects.nonNull(report.getSponsor()))
				sponsorCombo.getSelectionModel().select(report.getSponsor());

			AccountHolderType holder = report.getAccountHolder();
			List<TINType> tinList = null;
			List<AddressType> addList = null;

			if (holder != null) {

				AccountPersonPartyType individual = holder.getIndividual();
				AccountholderOrganisationPartyType organ = holder.getOrganisation();

				if (Objects.nonNull(individual)) {

					acctHoldInfoCombo.setValue("Natural Person");

					if (Objects.nonNull(individual.getName())) {

						// Only the first name entry and its first middle name are shown; further
						// entries in those lists do not appear in the form.
						NamePersonType name = individual.getName().get(0);

						if (name != null) {

							if (name.getLastName() != null)
								acctHoldNameTF.setText(name.getLastName().getValue());

							if (name.getFirstName() != null)
								acctHoldFirstNameTF.setText(name.getFirstName().getValue());

							if (Objects.nonNull(name.getMiddleName()) && name.getMiddleName().size() > 0)
								acctHoldMiddleNameTF.setText(name.getMiddleName().get(0).getValue());

						}

					}
					tinList = individual.getTIN();
					addList = individual.getAddress();

					setCheckBoxSave(individual.isRecalcitrant(), recalcitrantAccount_TB);

					if (individual.getBirthInfo() != null && individual.getBirthInfo().getBirthDate() != null) {
						XMLGregorianCalendar cal = individual.getBirthInfo().getBirthDate();
						
						// XMLGregorianCalendar months run from 1 to 12 like LocalDate's, so the
						// fields map directly: a birth date of 1980-03-15 becomes
						// LocalDate.of(1980, 3, 15).
						acctHoldBirthDatePicker.setValue(LocalDate.of(cal.getYear(), cal.getMonth(), cal.getDay()));
					}

					if (individual.getResCountryCode() != null && individual.getResCountryCode().size() > 0
							&& individual.getResCountryCode().get(0) != null)
						acctHoldResCountryCode.setText(individual.getResCountryCode().get(0).value());

				}

				// Account holder is an organization
				else if (organ != null) {

					acctHoldInfoCombo.setValue("Not a Natural Person");

					if (organ.getName() != null && organ.getName().size() > 0 && organ.getName().get(0) != null)
						acctHoldNameTF.setText(organ.getName().get(0).getValue());

					acctHoldTypeCodeCombo.setValue(holder.getAcctHolderTypeFATCA());
					crsAcctHoldTypeCodeCombo.setValue(holder.getAcctHolderTypeCRS());
					
					tinList = organ.getTIN();
					addList = organ.getAddress();

					setCheckBoxSave(organ.isRecalcitrant(), recalcitrantAccount_TB);

					if (organ.getResCountryCode() != null && organ.getResCountryCode().size() > 0
							&& organ.getResCountryCode().get(0) != null)
						acctHoldResCountryCode.setText(organ.getResCountryCode().get(0).value());
				}

			}

			AccountNumber_Type acctNumber = report.getAccountNumber();

			if (Objects.nonNull(acctNumber)) {

				acctHoldAccountNumberTF.setText(acctNumber.getValue());

				if (Objects.nonNull(acctNumber.getAccNumberType()))
					acctHoldAccountNumberTypeCombo.getSelectionModel().select(acctNumber.getAccNumberType());

			}

			if (Objects.nonNull(report.getAccountBalance())) {
				if (Objects.nonNull(report.getAccountBalance().getCurrCode()))
					acctHoldAccountBalanceCurTF.setText(report.getAccountBalance().getCurrCode().value());
				if (Objects.nonNull(report.getAccountBalance().getValue()))
					acctHoldAccountBalanceTF.setText(report.getAccountBalance().getValue().toString());
			}

			((PaymentPresenter) accountHolderPaymentView.getPresenter())
					.setPaymentList(cwUtils.convert(report.getPayment()));
			setButtonStyleClass(showAccountPaymentsBut, ((Validateable) accountHolderPaymentView.getPresenter()));

			setCheckBoxSave(acctNumber.isClosedAccount(), accountClosed_TB);
			setCheckBoxSave(acctNumber.isDormantAccount(), dormantAccount_TB);
			setCheckBoxSave(acctNumber.isUndocumentedAccount(), undocumentedAccount_TB);

			// Only the first TIN and its issuing country are loaded.
			if (tinList != null && tinList.size() > 0 && tinList.size() > 0 && Objects.nonNull(tinList.get(0))) {
				acctHoldTinTF.setText(tinList.get(0).getValue());
				setCountryCode(acctHoldTinIssuedByTF, tinList.get(0).getIssuedBy());
			}

			if (addList != null && addList.size() > 0) {

				// Every address is walked in order, and each of its elements is matched by its XML
				// local name; a later address overwrites fields set by an earlier one, so with
				// several addresses the form shows the last values found. A fix address goes to
				// the address sub-form and marks its button as holding valid data.
				Iterator<AddressType> iterator = addList.iterator();
				while (iterator.hasNext()) {
					AddressType addr = iterator.next();

					List<JAXBElement<?>> elements = addr.getContent();

					for (JAXBElement<?> jaxbElement : elements) {

						if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
							if (jaxbElement.getValue() != null)
								acctHoldCountryCodeTF.setText(jaxbElement.getValue().toString());
						}

						else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
							if (jaxbElement.getValue() != null)
								acctHoldAddressTF.setText(jaxbElement.getValue().toString());
						}

						else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
							if (jaxbElement.getValue() != null) {
								((AddressPresenter) accountHolderAddressView.getPresenter())
										.setAddress((AddressFixType) jaxbElement.getValue());
								showAccountAddressBut.getStyleClass().add("validData");
								showAccountAddressBut.setText("Edit Fix Address");
							}
						}

					}

				}
			}

			if (report.getDocSpec() != null) {
				acctHoldDcRefIDTF.setText(report.getDocSpec().getDocRefId());
				acctHoldCorDocRefIDTF.setText(report.getDocSpec().getCorrDocRefId());
			}

			// Called directly so that the visible fields match the holder kind that was just
			// loaded.
			setAccountHolderType();

			addAccountHoldButton.setText("UPDATE");

			// handleChange enables the button and sets unsavedChanges; resetAddButton with true
			// then gives the button the same style that handleChange uses for an empty form.
			handleChange();
			resetAddButton(addAccountHoldButton, "add-button-med", true);

		} else {
			handleChange();
			addAccountHoldButton.setText("ADD TO LIST");
		}


		unsavedChanges = false;
	}

	/**
	 * Clearing the form first also resets unsavedChanges, so clearing the selection afterwards
	 * fires the selection listener without a save prompt.
	 */
	@FXML
	private void clearWithSelection() {

		clearAccountHolderFormWithoutList();

		int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0)
			accountReports.getSelectionModel().clearSelection(selectedIndex);

	}

	/**
	 * Resets every form control and sub-form but leaves the table items alone. Each clear can fire
	 * the field listeners and so handleChange, so unsavedChanges is forced back to false at the
	 * end. The holder kind returns to the first combo item, "Natural Person", and the TIN field is
	 * made editable again.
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
		repFICombo.getSelectionModel().clearSelection();
		sponsorCombo.getSelectionModel().clearSelection();

		((CarRefPresenter) acctHoldCarRefView.getPresenter()).clearForm();
		((AddressPresenter) accountHolderAddressView.getPresenter()).clearForm();
		((PaymentPresenter) accountHolderPaymentView.getPresenter()).clearForm();
		((TinPresenter) accountHolderTinView.getPresenter()).clearForm();
		((SubstOwnerPresenter) accountHolderSubstOwnerView.getPresenter()).clearForm();

		resetButtonStyle(showAccountAddressBut);
		resetButtonStyle(showAccountPaymentsBut);
		resetButtonStyle(showAccountSubstOwnerBut);
		resetButtonStyle(showAcctHoldAdditionalDataButton);

		resetAddButton(addAccountHoldButton, "add-button-med", true);
		unsavedChanges = false;

	}

	/**
	 * Rebuilds both combo lists from one mixed list: REPORTING_FI entries and entries without a
	 * type go to the FI combo, SPONSOR entries go to the sponsor combo, and null entries or other
	 * types are dropped. Clearing the combos drops their selections, so the selected table row is
	 * shown again afterwards to select its FI and sponsor in the new lists.
	 */
	public void setReportingFIsList(List<CorrectableOrganisationPartyType> reportingFIsList) {

		//Reset list just in case
		repFICombo.getItems().clear();
		sponsorCombo.getItems().clear();
		
		reportingFIsList.stream().filter(r -> Objects.nonNull(r)).forEach(e -> {

			if (Objects.nonNull(e.getInternalType()))
				switch (e.getInternalType()) {
				case REPORTING_FI: {
					repFICombo.getItems().add(e);
					break;
				}
				case SPONSOR: {
					sponsorCombo.getItems().add(e);
					break;
				}
				default:
					break;
				}
			else
				// If not set we consider it as reportingFi
				repFICombo.getItems().add(e);
		});

		showAccountReportDetail(accountReports.getSelectionModel().getSelectedItem());

	}

	/**
	 * Removes the selected report, found by equals, without asking for confirmation; an empty
	 * selection does nothing.
	 */
	private void handleRemoveAcctReportClick() {

		CorrectableAccountReportType report = (CorrectableAccountReportType) accountReports.getSelectionModel()
				.getSelectedItem();

		if (Objects.nonNull(report))
			accountReports.getItems().remove(report);

	}

	/**
	 * Empties only the table; the form keeps its contents.
	 */
	@FXML
	private void handleAcctHoldClearListClick() {

		accountReports.getItems().clear();

	}

	/**
	 * Natural persons show the first name, middle name and birth date; other holders show both
	 * holder-type code combos instead. Only visibility changes, so hidden fields keep their
	 * values, but getAccountReport reads only the fields of the chosen kind.
	 */
	private void setAccountHolderType() {

		String selecta = acctHoldInfoCombo.getSelectionModel().getSelectedItem();

		boolean isNatural = true;

		if ("Natural Person".equals(selecta))
			acctHoldNameLabel.setText("Last Name");
		else {
			acctHoldNameLabel.setText("Name");
			isNatural = false;
		}

		acctHoldNameTF
				.setPromptText(isNatural ? "The Individual Account Holder's last name"
						: "Legal name of the entity that is reporting or being reported on.");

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

	/**
	 * The empty body overrides the inherited method, so it has no effect for this presenter.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		;
	}

	@FXML
	private void handleAccHolderFixAddressPopOver() {

		// handleChange is private, so it is passed as a method reference together with this
		// instance to build the popover's window event handler.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountAddressBut,
				(Validateable) accountHolderAddressView.getPresenter(), this,
				CwAccountReportPresenter::handleChange);

		showPopOver(accountHolderAddressView, "Account Holder Fix Address", showAccountAddressBut,
				PopOver.ArrowLocation.RIGHT_TOP, eve);

	}

	@FXML
	private void handleAccHolderPaymentsPopOver() {

		// Same handler construction as for the address popover, for the payments sub-form and its
		// button.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountPaymentsBut,
				(Validateable) accountHolderPaymentView.getPresenter(), this,
				CwAccountReportPresenter::handleChange);

		// Create the popOver
		showPopOver(accountHolderPaymentView, "Account Holder Payments",
				showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_BOTTOM, eve);

	}

	@FXML
	private void handleAccHolderSubstOwnerPopOver() {

		// Same handler construction, for the substantial-owner sub-form and its button.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountSubstOwnerBut,
				(Validateable) accountHolderSubstOwnerView.getPresenter(), this,
				CwAccountReportPresenter::handleChange);

		// Create the popOver
		showPopOver(accountHolderSubstOwnerView, "Account Holder Substantial Owner",
				showAccountSubstOwnerBut, PopOver.ArrowLocation.LEFT_CENTER, eve);

	}

	/**
	 * Looks only at the table: a filled-in form that was never added does not make this true.
	 */
	@Override
	public boolean containsData() {

		return !accountReports.getItems().isEmpty();
	}

	/**
	 * A null list is replaced by a local one so that the size checks work; the result compares the
	 * list size with the count taken on entry, and any difference is logged as one joined message.
	 */
	@Override
	public boolean isValid(List<String> errors) {

		if (Objects.isNull(errors))
			errors = new ArrayList<String>();

		int noOfInititalErrors = errors.size();

		boolean noError = errors.size() == noOfInititalErrors;

		if(!noError)
			logger.error(errors.stream().collect(Collectors.joining(("\n"))));

		return noError;

	}

	private void isPersonpartyTypeValid(PersonPartyType indi, List<String> errors, String acctNumber) {

		if(Objects.nonNull(indi))
		{
			// Check if name for substOwner
			if(Objects.isNull(indi.getName())  ||
					indi.getName().isEmpty() ||
					Objects.isNull(indi.getName().get(0)) || 
					Objects.isNull(indi.getName().get(0).getLastName()) ||
					Objects.isNull(indi.getName().get(0).getLastName().getValue()) ||
					indi.getName().get(0).getLastName().getValue().isEmpty() ||
					Objects.isNull(indi.getName().get(0).getFirstName())  ||
					Objects.isNull(indi.getName().get(0).getFirstName().getValue())   ||
					indi.getName().get(0).getFirstName().getValue().isEmpty()
					)
			{
				errors.add("Missing name element for an individual/substantial owner in account: " + acctNumber);
			}

			if(Objects.isNull(indi.getAddress())  ||
					indi.getAddress().isEmpty()) 
			{
				errors.add("Missing address element for an individual/substantial owner in account: " + acctNumber);
			}

		}
	}

	/**
	 * The empty body ignores the listener passed in.
	 */
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		;
	}

	/**
	 * Unlike clearWithSelection, this also removes every report from the table.
	 */
	@Override
	@FXML
	public void clearForm() {
		clearAccountHolderFormWithoutList();
		
		if(Objects.nonNull(accountReports.getItems()))
			accountReports.getItems().clear();
	}

	/**
	 * Replaces the table: clearForm empties both the form and the list, and then the given reports
	 * are appended; null leaves the table empty.
	 */
	public void setAccountReports(List<CorrectableAccountReportType> acctList) {
		
		clearForm();
		addAccountReports(acctList);	
	}

	/**
	 * Appends without checking for duplicates; a null list is ignored.
	 */
	public void addAccountReports(List<CorrectableAccountReportType> acctList) {
		
		if(Objects.nonNull(acctList)) accountReports.getItems().addAll(acctList);		
	}

	
	/**
	 * Gives each report a DocRefId from DocRefIdRules.CRS with the prefix "CW" and a TIN: the
	 * reporting FI's TIN or, when that is empty, the sponsor's. With overwriteExisting false, a
	 * report that already has a non-empty DocRefId is skipped. A report whose FI TIN is empty and
	 * that has no sponsor is left unchanged.
	 */
	public void resetAllDocRefIDs(boolean overwriteExisting) {

		Collection<CorrectableAccountReportType> accountReportList = accountReports.getItems();

		for (CorrectableAccountReportType accountReport : accountReportList) {

			String giin = "";

			if (Objects.nonNull(accountReport.getReportingFI()))
				giin = cwUtils.getReportingFiTIN(accountReport.getReportingFI());

			if (giin.isEmpty()) {
				

				CorrectableOrganisationPartyType sponsor = accountReport.getSponsor();

				if (Objects.nonNull(sponsor)) {					
					
					giin = cwUtils.getReportingFiTIN(sponsor);

					String iso = "";
					try {
						CountryCodeType cc = sponsor.getResCountryCode();
						CountryCode ccISO = CountryCode.getByCodeIgnoreCase(cc.value());

						iso = ccISO.getNumeric3();
					} catch (Exception e) {
						;
					}

					if (!isNullOrEmpty(accountReport.getDocSpec().getDocRefId()) && !overwriteExisting)
						continue;

					accountReport.getDocSpec().setDocRefId(DocRefIdRules.CRS.getStringInstance(new String[] { "CW", giin }));

				}
			}

			else {

				if (!isNullOrEmpty(accountReport.getDocSpec().getDocRefId()) && !overwriteExisting)
					continue;

				accountReport.getDocSpec().setDocRefId(DocRefIdRules.CRS.getStringInstance(new String[] { "CW", giin }));
			

			}
		}
	}
	
	
	public boolean containsDataForReportingFI(CorrectableOrganisationPartyType party) {
		
		return containsData(party, CorrectableAccountReportType::getReportingFI);
	}
	
	public boolean containsDataForSponsor(CorrectableOrganisationPartyType party) {
		
		return containsData(party, CorrectableAccountReportType::getSponsor);
	}
	
	
	/**
	 * Returns true at the first report whose party, as given by f, equals the given one; a null
	 * party or an empty table gives false. For example, containsDataForSponsor(S) is true when any
	 * report's getSponsor() equals S.
	 */
	public boolean containsData(CorrectableOrganisationPartyType party, Function<CorrectableAccountReportType, CorrectableOrganisationPartyType> f) {
		
		if(Objects.nonNull(party))
		{
			Collection<CorrectableAccountReportType> accs = accountReports.getItems();
			
			for(CorrectableAccountReportType accountReport : accs)
			{
				if(party.equals(f.apply(accountReport)))
					return true; 
			}
		}		
		
		return false;
	}

	/**
	 * Number of table rows, returned as a double; 0 when the table field is null.
	 */
	public double getNumberOfAccounts()
	{
		if(Objects.nonNull(accountReports))
			return accountReports.getItems().size();
		else
			return 0d;
	}
	
	/**
	 * Adds the balance values of all reports, skipping null reports, balances and values. Currency
	 * codes are not looked at, so 10.00 CHF and 5.50 EUR add up to 15.50; the sum keeps the
	 * largest scale among the values added.
	 */
	public BigDecimal getAmount()
	{
		BigDecimal retVal = new BigDecimal("0");
		ObservableList<CorrectableAccountReportType> list = accountReports.getItems();
		
		for(CorrectableAccountReportType correctableAccountReportType : list)
		{
				if(Objects.nonNull(correctableAccountReportType) && Objects.nonNull(correctableAccountReportType.getAccountBalance()) && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue()))					
					retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());				
		}
		
		return retVal;
	}
	
	
	/**
	 * Number of distinct residence countries over all holders, returned as a double.
	 */
	public double getNumberOfCountries()
	{
		
		return getResidenceCountrySet().size();
	}
	
	/**
	 * A holder without an individual or without an organisation makes that chain throw, and the
	 * empty catch skips that half. The set removes duplicates, so holders resident in CH, CH and
	 * DE give two entries.
	 */
	public Set<CountryCodeType> getResidenceCountrySet(){
		
		Set<CountryCodeType> countrySet = new HashSet<CountryCodeType>();
		
		for(CorrectableAccountReportType correctableAccountReportType : accountReports.getItems()) {
			
			try {
				countrySet.addAll(correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode());
			}
			catch(Exception e)
			{
				;
			}
			
			try {
				countrySet.addAll(correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode());
			}
			catch(Exception e)
			{
				;
			}
		}
		
		return countrySet;
	}
	
	
	/**
	 * Empty text counts as valid; otherwise the text must match a currency enum constant name
	 * exactly, and the exception valueOf throws for an unknown name becomes false. A null field or
	 * null text is invalid.
	 */
	@Override
	protected boolean isValidCurrencyCode(TextField field) {
		if(Objects.nonNull(field) && Objects.nonNull(field.getText()))
		{
			try {
				
				return field.getText().isEmpty() || Objects.nonNull(CurrCodeType.valueOf(field.getText()));		
			}
			catch(Exception e)
			{
				return false;
			}
		}
		else
			return false;
	}
	
	/**
	 * Same rules as the currency check, against the country code enum: empty is valid, an unknown
	 * name is not, and a null field or null text is invalid.
	 */
	@Override
	protected boolean isValidCountryCode(TextField field) {
		if(Objects.nonNull(field) && Objects.nonNull(field.getText()))
		{
			try {
				return field.getText().isEmpty() || Objects.nonNull(CountryCodeType.valueOf(field.getText()));		
			}
			catch(Exception e)
			{
				return false;
			}
		}
		else
			return false;
	}

}
