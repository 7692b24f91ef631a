/*
 * Editing screen for the Chinese CRS account reports, built from CN schema types: a form above a
 * table builds one AccountReportType from text fields, combo boxes, toggles and four sub-views
 * (individual, organisation, payments, controlling persons). Selecting a row loads its report into
 * the form, every edit runs handleChange to update the add button, status image and unsavedChanges
 * flag, and switching rows with pending edits offers to write them back first. Adding or updating
 * validates the form, builds the report through cnUtils and inserts or replaces it in the table.
 * Public methods let other code load, read, count, sum and renumber the listed reports. initialize
 * must run first, with manager already available, because it creates every sub-view and the search
 * dialog.
 */
package ch.section11.tr.presentation.cn.cncrsacctrep;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.cn.AccountHolderType;
import ch.section11.tr.crs.cn.AccountHolderTypeEnumType;
import ch.section11.tr.crs.cn.AccountReportType;
import ch.section11.tr.crs.cn.AccountTreatmentType;
import ch.section11.tr.crs.cn.AcctHolderSearcherCNImpl;
import ch.section11.tr.crs.cn.CNCRSUtils;
import ch.section11.tr.crs.cn.CNConverter;
import ch.section11.tr.crs.cn.ControllingPersonType;
import ch.section11.tr.crs.cn.CountryCodeType;
import ch.section11.tr.crs.cn.CurrCodeType;
import ch.section11.tr.crs.cn.DocSpecType;
import ch.section11.tr.crs.cn.DocTypeIndicEnumType;
import ch.section11.tr.crs.cn.MonAmntType;
import ch.section11.tr.crs.cn.ObjectFactory;
import ch.section11.tr.crs.cn.OrganisationPartyType;
import ch.section11.tr.crs.cn.PaymentType;
import ch.section11.tr.crs.cn.PersonPartyType;
import ch.section11.tr.crs.validators.ChinaValidator;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.cn.cnindividual.CnIndividualPresenter;
import ch.section11.tr.presentation.cn.cnindividual.CnIndividualView;
import ch.section11.tr.presentation.cn.cnorganisation.CnOrganisationPresenter;
import ch.section11.tr.presentation.cn.cnorganisation.CnOrganisationView;
import ch.section11.tr.presentation.crsacctsearch.CrsAcctsearchPresenter;
import ch.section11.tr.presentation.crsacctsearch.CrsAcctsearchView;
import ch.section11.tr.presentation.crscontrollingperson.CrsControllingPersonPresenter;
import ch.section11.tr.presentation.crscontrollingperson.CrsControllingPersonView;
import ch.section11.tr.presentation.crspayment.CrsPaymentPresenter;
import ch.section11.tr.presentation.crspayment.CrsPaymentView;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.DocRefIdType;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.inject.Inject;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CnCrsAcctrepPresenter extends AbstractPresenter implements Initializable, Validateable {

	static final Logger logger = LoggerFactory.getLogger(CnCrsAcctrepPresenter.class);
	/**
	 * Shared helper: fills the two combo boxes, converts payment and controlling-person lists from
	 * the sub-presenters' CRS types into CN types, builds the finished report and supplies every
	 * table cell text.
	 */
	@Inject
	CNCRSUtils cnUtils;

	/**
	 * Converts a stored report's CN payment and controlling-person lists back into the form the
	 * sub-presenters are loaded with when a row is shown.
	 */
	@Inject
	CNConverter converter2;

	@Inject
	ChinaValidator validator;

	@FXML
	private TextField accountNumber_TF;
	@FXML
	private TextField openingFIName_TF;
	@FXML
	private ComboBox<AccountHolderTypeEnumType> acctHolderType_CB;
	@FXML
	private ComboBox<AccountTreatmentType> acctTreatment_CB;
	@FXML
	private ToggleButton accountClosed_TB;
	@FXML
	private ToggleButton selfCertified_TB;
	@FXML
	private TextField accountBalance_TF;
	@FXML
	private TextField curCode_TF;
	@FXML
	private TextField docRefID_TF;
	@FXML
	private TextField corrDocRefID_TF;
	@FXML
	private Button showAccountPaymentsBut;
	@FXML
	private Button showControllingPersonBut;
	@FXML
	private Button addAccountHoldButton;
	@FXML
	private Button acctHoldSearchButton;
	@FXML
	private ToggleGroup typeToggle;
	@FXML
	private RadioButton indi_RB;
	@FXML
	private RadioButton orga_RB;
	@FXML
	private TextArea detailsArea;
	/**
	 * Holds the organisation and individual views on top of each other; initialize binds their
	 * visibility to the two radio buttons.
	 */
	@FXML
	private StackPane stacki;
	/**
	 * Search dialog, created once in initialize and reused for every search click.
	 */
	private Stage dialogStage;
	private CnOrganisationView orgaView;
	private CnIndividualView indiView;
	private CrsPaymentView paymentView;
	private CrsControllingPersonView controllingPersonView;
	private CrsAcctsearchView searchView;
	@FXML
	private ImageView imageView;

	/**
	 * The table's items are this presenter's real result: add, update, remove, duplicate, search
	 * and every public getter work on this list.
	 */
	@FXML
	private TableView<AccountReportType> accountReports;

	@FXML
	private TableColumn<AccountReportType, String> accNumberColumn;
	@FXML
	private TableColumn<AccountReportType, String> accNameColumn;
	@FXML
	private TableColumn<AccountReportType, String> accTinColumn;
	@FXML
	private TableColumn<AccountReportType, String> accTypeColumn;
	@FXML
	private TableColumn<AccountReportType, String> accBalanceColumn;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		orgaView = new CnOrganisationView();
		indiView = new CnIndividualView();
		paymentView = new CrsPaymentView();
		((CrsPaymentPresenter) paymentView.getPresenter()).setCloseButtonListener(eventHandler);
		controllingPersonView = new CrsControllingPersonView();
		((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setCloseButtonListener(eventHandler);
		// With both views in one stack pane, binding visibility to the radio buttons shows only
		// the sub-form of the selected holder kind.
		stacki.getChildren().addAll(orgaView.getView(), indiView.getView());
		orgaView.getView().visibleProperty().bind(orga_RB.selectedProperty());
		indiView.getView().visibleProperty().bind(indi_RB.selectedProperty());
		searchView = new CrsAcctsearchView();

		dialogStage = new Stage();
		dialogStage.setTitle("Account Holder Search");
		dialogStage.initModality(Modality.WINDOW_MODAL);
		// The owner is the manager's stage, so manager must already be set when initialize runs;
		// WINDOW_MODAL blocks that window while the dialog is open.
		dialogStage.initOwner(manager.getStage());

		CrsAcctsearchPresenter searchPresenter = (CrsAcctsearchPresenter) searchView.getPresenter();
		// The search presenter gets a CN-specific searcher and the dialog stage it runs in.
		searchPresenter.setSearcher(new AcctHolderSearcherCNImpl());
		searchPresenter.setDialogStage(dialogStage);

		Scene scene = new Scene(searchView.getView());
		dialogStage.setScene(scene);

		// Autofill fields
		TextFields.bindAutoCompletion(curCode_TF, CurrCodeType.values());
		cnUtils.fillAccountHolderTypeCombox(acctHolderType_CB);
		cnUtils.fillAccountTreatmentTypeCombobox(acctTreatment_CB);
		// The controlling-person button only shows while the organisation option is chosen,
		// matching insertOrUpdate, which reads controlling persons only for organisations.
		showControllingPersonBut.visibleProperty().bind(orga_RB.selectedProperty());
		popover = createPopOver();
		addListener();
	}

	/**
	 * Wires all reactions: row selection, the per-row context menu, change tracking for every
	 * input, automatic DocRefId creation, balance styling and the table's cell texts.
	 */
	private void addListener() {
		accountReports.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> {
					// On a row change with pending edits, OK writes the form back into the
					// previously selected report through the autosave path before the new row is
					// loaded; any other answer drops the edits, since showAccountReportDetail
					// overwrites the form either way.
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
		// Each row gets its own context menu; Remove and Duplicate act on the table's current
		// selection rather than on the row object built here.
		accountReports.setRowFactory(tableView -> {
			final TableRow<AccountReportType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();

			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(event -> handleRemoveAcctReportClick());
			contextMenu.getItems().add(removeMenuItem);

			final MenuItem dupliMenuItem = new MenuItem("Duplicate");
			dupliMenuItem.setOnAction(event -> handleDuplicateAcctReportClick());
			contextMenu.getItems().add(dupliMenuItem);
			// Set context menu on row
			row.setContextMenu(contextMenu);
			return row;
		});
		((CnIndividualPresenter) indiView.getPresenter()).changedProperty()
				.addListener((observable, oldValue, newValue) -> handleChange());
		((CnOrganisationPresenter) orgaView.getPresenter()).changedProperty()
				.addListener((observable, oldValue, newValue) -> handleChange());
		// Every text field, combo box, toggle, radio button and both holder sub-presenters funnel
		// into handleChange, so the add button, status image and unsavedChanges flag follow each
		// edit.
		accountNumber_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		openingFIName_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());

		docRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		// Gaining focus on an empty DocRefId field opens the running-number dialog and fills the
		// field; losing focus or focusing a filled field does nothing.
		docRefID_TF.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				if (Objects.isNull(docRefID_TF.getText()) || docRefID_TF.getText().isEmpty())
					setDocRefID(docRefID_TF, DocRefIdType.AR);
			}
		});
		corrDocRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		acctHolderType_CB.setOnAction(event -> handleChange());
		acctTreatment_CB.setOnAction(event -> handleChange());
		accountClosed_TB.setOnAction(event -> handleChange());
		selfCertified_TB.setOnAction(event -> handleChange());
		indi_RB.setOnAction(event -> handleChange());
		orga_RB.setOnAction(event -> handleChange());
		// Styling runs only when the text actually changed (ignoring case), using the inherited
		// check that also accepts an empty field; handleChange runs on every notification
		// regardless.
		accountBalance_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (validDecimalNumberOrEmpty(accountBalance_TF))
					accountBalance_TF.setStyle("-fx-background-color: #FEFEFE");
				else
					accountBalance_TF.setStyle("-fx-background-color: #DB5427");
			}
			handleChange();
		});
		// Each column derives its text from the row's report through cnUtils; nothing is stored in
		// the row itself.
		accNumberColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(cnUtils.getAcctHoldAccountNumber(cellData.getValue())));
		accNameColumn
				.setCellValueFactory(cellData -> new SimpleStringProperty(cnUtils.getAcctHoldName(cellData.getValue())));
		accTinColumn
				.setCellValueFactory(cellData -> new SimpleStringProperty(cnUtils.getAcctHoldTIN(cellData.getValue())));
		accTypeColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(cnUtils.getAcctHoldAccountType(cellData.getValue())));

		accBalanceColumn.setCellValueFactory(
				cellData -> new SimpleStringProperty(cnUtils.getAcctHoldBalance(cellData.getValue())));
	}

	/**
	 * Turns every report into a correction: the current DocRefId becomes the CorrDocRefId and
	 * DocRefId is set to an empty string, e.g. DocRefId X with no CorrDocRefId becomes an empty
	 * DocRefId with CorrDocRefId X. Every report must have a DocSpec.
	 */
	public void correctAllDocRefIDs() {
		// Clearing the selection first fires the selection listener, so pending form edits get
		// their save prompt and the form is emptied before the reports change underneath it.
		accountReports.getSelectionModel().clearSelection();
		for (AccountReportType correctableAccountReportType : accountReports.getItems()) {
			correctableAccountReportType.getDocSpec()
					.setCorrDocRefId(correctableAccountReportType.getDocSpec().getDocRefId());
			correctableAccountReportType.getDocSpec().setDocRefId("");
		}

	}

	/**
	 * Builds one report from the form and places it in the table: with isAutoSave false it
	 * replaces the selected row or appends, with true it replaces reportToUpdate. Any validation
	 * error leaves the table unchanged.
	 */
	private void insertOrUpdate(boolean isAutoSave, AccountReportType reportToUpdate) {
		boolean valid = true;
		ObjectFactory oFac = new ObjectFactory();
		ArrayList<String> errorMessages = new ArrayList<>();
		MonAmntType accountBalance;
		List<PaymentType> paymentsList;
		List<ControllingPersonType> conPersList = null;
		AccountReportType report;
		DocSpecType docSpec;
		AccountHolderTypeEnumType orgType;
		PersonPartyType indi = null;
		OrganisationPartyType orga = null;
		// The text is trimmed before the required-field check, so whitespace-only input counts as
		// missing and the stored number carries no surrounding blanks.
		String accountNumber = accountNumber_TF.getText().trim();
		String openingFiName;

		if (accountNumber.isEmpty()) {
			errorMessages.add("Account number is a required field.");
			valid = false;
		}
		accountBalance = oFac.createMonAmntType();
		try {
			// CurrCodeType.fromValue rejects unknown codes with IllegalArgumentException, which is
			// recorded as an error instead of aborting the method.
			accountBalance.setCurrCode(CurrCodeType.fromValue(curCode_TF.getText()));
		} catch (IllegalArgumentException e) {
			errorMessages.add(curCode_TF.getText() + " is not a valid currency code. Please enter a valid code.");
			valid = false;
		}
		try {
			// The balance is rounded half-up to two decimals and written back to the field, e.g.
			// 12.345 becomes 12.35 and 7 becomes 7.00; an empty or non-numeric field throws
			// NumberFormatException and is recorded as an error.
			BigDecimal pB = new BigDecimal(accountBalance_TF.getText());
			pB = pB.setScale(2, BigDecimal.ROUND_HALF_UP);
			accountBalance_TF.setText(pB.toString());
			accountBalance.setValue(pB);
		} catch (NumberFormatException nof) {
			errorMessages.add(accountBalance_TF.getText() + " is not a valid number for account balance");
			valid = false;
		}
		paymentsList = getPaymentsListFromView(paymentView);
		docSpec = oFac.createDocSpecType();

		docSpec.setDocRefId(CNCRSUtils.convertZeroLengthToNull(docRefID_TF.getText()));
		docSpec.setCorrDocRefId(CNCRSUtils.convertZeroLengthToNull(corrDocRefID_TF.getText()));
		orgType = acctHolderType_CB.getValue();
		// Only one holder kind is read: the individual when its radio button is selected,
		// otherwise the organisation together with its controlling persons; the other side stays
		// null.
		if (indi_RB.isSelected()) {
			indi = ((CnIndividualPresenter) indiView.getPresenter()).getPersonPartyType();
		} else {
			conPersList = getControllingPersonsListFromView(controllingPersonView);
			orga = ((CnOrganisationPresenter) orgaView.getPresenter()).getOrganisationPartyType();
		}
		// On any error the messages are only logged; the table and form stay as they are and
		// unsavedChanges keeps its value.
		if (!valid) {
			String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
			logger.error(finalMessage);
			return;
		}
		Boolean isClosed = accountClosed_TB.isSelected();
		Boolean isSelfCert = selfCertified_TB.isSelected();
		AccountTreatmentType acctTreatT = acctTreatment_CB.getValue();
		openingFiName = openingFIName_TF.getText();
		report = cnUtils.generateAccountReportType(accountNumber, accountBalance, isClosed, isSelfCert, acctTreatT,
				paymentsList, indi, orga, conPersList, docSpec, orgType, openingFiName, errorMessages);
		// Manual add or update: the selected row is removed and the new report inserted at the
		// same index, e.g. row 2 stays row 2, or the report is appended when nothing is selected.
		if (!isAutoSave) {
			// The flag is cleared before the selection is cleared, so the selection listener fired
			// by clearSelection does not ask to save this same form again.
			unsavedChanges = false;

			int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
			if (selectedIndex >= 0) {
				accountReports.getItems().remove(selectedIndex);
				accountReports.getItems().add(selectedIndex, report);
			} else {
				accountReports.getItems().add(report);
			}

			accountReports.getSelectionModel().clearSelection();
			clearAccountHolderFormWithoutList();
		} else {
			// The autosave path finds the row by indexOf. Replacing it at the same index keeps its
			// row position. A report not in the list, or none, is appended as a new row.
			int i = accountReports.getItems().indexOf(reportToUpdate);
			if (i >= 0) {
				accountReports.getItems().remove(i);
				accountReports.getItems().add(i, report);
			} else {
				accountReports.getItems().add(report);
			}
		}
	}

	@FXML
	private void handleAddAccountClick() {
		// null is passed because the manual path finds its row through the table selection, not
		// through reportToUpdate.
		insertOrUpdate(false, null);
	}

	/**
	 * Reads the controlling persons in the pop-over's CRS type and converts them to the CN type
	 * through cnUtils.
	 */
	private List<ControllingPersonType> getControllingPersonsListFromView(
			CrsControllingPersonView controllingPersonView) {
		CrsControllingPersonPresenter cpp = (CrsControllingPersonPresenter) controllingPersonView.getPresenter();
		List<ch.section11.tr.crs.ControllingPersonType> cppList = cpp.getControllingPersonList();
		return cnUtils.convertCtrlPersList(cppList);
	}

	@FXML
	private void handleClearFormClick() {
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Remove all Account Holder Reports");
		dialog.setContentText("All existing reports will be removed.");
		Optional<ButtonType> result = dialog.showAndWait();
		// Only OK clears; clearForm empties both the form and the whole report list.
		if (result.get() == ButtonType.OK) {
			clearForm();
		}
	}

	@FXML
	private void handleAccHolderPaymentsPopOver() {
		// The window event handler is built from the button, the payment presenter as
		// Validateable, this presenter and a handleChange reference, and is handed to showPopOver
		// together with the view.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountPaymentsBut,
				(Validateable) paymentView.getPresenter(), this, CnCrsAcctrepPresenter::handleChange);
		showPopOver(paymentView, "Account Holder Payments", showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_CENTER,
				eve);
	}

	@FXML
	private void handleControllingPersonPopOver() {
		// Same pattern as the payments pop-over, with the controlling-person view and its button.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showControllingPersonBut,
				(Validateable) controllingPersonView.getPresenter(), this, CnCrsAcctrepPresenter::handleChange);
		showPopOver(controllingPersonView,
				"Account Holder Substantial Owner",
				showControllingPersonBut,
				PopOver.ArrowLocation.LEFT_CENTER,
				eve);
	}

	@FXML
	private void clearWithSelection() {
		// Deselecting fires the selection listener with a null new value, which offers to save
		// pending edits and then empties the form; with no selection nothing happens.
		int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			accountReports.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	@FXML
	private void handleAcctHoldClearListClick() {
		// Empties the table without confirmation and without touching the form fields.
		accountReports.getItems().clear();
	}

	@FXML
	private void handleDocRefUpdateClick() {
		// Explicit request for a new DocRefId, whether or not the field already holds one; see
		// setDocRefID.
		setDocRefID(docRefID_TF, DocRefIdType.AR);
	}

	@FXML
	private void handleAcctHoldSearchClick() {
		// The search presenter receives a snapshot of the current reports as a fixed-size
		// array-backed list, so the index it returns lines up with the table as it is now.
		logger.debug("handleSearchClick");
		((CrsAcctsearchPresenter) searchView.getPresenter())
				.setAccList(Arrays.asList(
						accountReports.getItems().toArray(new AccountReportType[accountReports.getItems().size()])));
		// showAndWait blocks until the dialog closes; its presenter then tells whether OK was
		// pressed and which index was found.
		dialogStage.showAndWait();
		if (((CrsAcctsearchPresenter) searchView.getPresenter()).isOkClicked()) {
			int select = ((CrsAcctsearchPresenter) searchView.getPresenter()).getSearchIndex();
			if (select >= 0) {
				// Selecting the row fires the selection listener, so the found report is loaded
				// into the form after any save prompt; a negative index means there is nothing to
				// select.
				accountReports.getSelectionModel().clearAndSelect(select);
				accountReports.getFocusModel().focus(select);
				accountReports.scrollTo(select);
			}
		}
	}

	/**
	 * Replaces everything: clearForm empties form and table before the given reports are appended.
	 */
	public void setAccountReports(List<AccountReportType> accList) {
		clearForm();
		addAccountReports(accList);
	}

	public void addAccountReports(List<AccountReportType> accList) {
		// A null list is ignored; otherwise the reports are appended after any existing rows,
		// duplicates included.
		if (Objects.nonNull(accList))
			accountReports.getItems().addAll(accList);
	}

	/**
	 * Collects the residence country codes of all holders into a set, so a code shared by several
	 * reports counts once; e.g. two reports with the same code and one with another give a set of
	 * size 2.
	 */
	public Set<CountryCodeType> getResidenceCountrySet() {
		Set<CountryCodeType> countrySet = new HashSet<>();
		Collection<AccountReportType> accReports = accountReports.getItems();
		for (AccountReportType correctableAccountReportType : accReports) {
			// Each lookup has its own try, so a report with no individual, no organisation or no
			// holder at all contributes nothing for that part instead of stopping the loop.
			try {
				countrySet.addAll(correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode());
			} catch (Exception e) {
			}
			try {
				countrySet.addAll(
						correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode());
			} catch (Exception e) {
			}

		}
		return countrySet;
	}

	/**
	 * Count of distinct residence countries, returned as a double.
	 */
	public double getNumberOfCountries() {
		return getResidenceCountrySet().size();
	}

	/**
	 * Stamps docType onto the DocSpec of every report in place and returns the same report objects
	 * in table order; a report whose DocSpec access throws is logged and left out of the result.
	 */
	public List<AccountReportType> generateAccountHolderList(DocTypeIndicEnumType docType, ArrayList<String> errors) {
		List<AccountReportType> list = new ArrayList<>();
		for (AccountReportType aRep : accountReports.getItems()) {
			try {
				aRep.getDocSpec().setDocTypeIndic(docType);
				list.add(aRep);
			} catch (Exception e) {
				logger.error("Adding account report failed.", e);
			}
		}
		return list;
	}

	/**
	 * Reads the payments in the pop-over's CRS type and converts them to CN payment types through
	 * cnUtils.
	 */
	public List<PaymentType> getPaymentsListFromView(CrsPaymentView paymentView) {
		final List<PaymentType> paymentsList;
		CrsPaymentPresenter presi = (CrsPaymentPresenter) paymentView.getPresenter();
		List<ch.section11.tr.crs.PaymentType> crsList = presi.getPaymentList();
		paymentsList = cnUtils.convertPaymentList(crsList);
		return paymentsList;
	}

	/**
	 * Recomputes UI state after any edit: the add button is enabled only when the form holds data,
	 * and the status image shows ok when valid, not-ok when filled but invalid, and nothing when
	 * empty.
	 */
	public void handleChange() {
		addAccountHoldButton.setDisable(!acctHolderContainsData());
		// isEntryValid also writes its error list into detailsArea, or clears it, as a side
		// effect.
		if (isEntryValid())
			imageView.setImage(okImage);
		else if (acctHolderContainsData())
			imageView.setImage(nokImage);
		else
			imageView.setImage(null);

		// Any data in the form counts as an unsaved change, even right after loading a row;
		// showAccountReportDetail therefore resets the flag itself at its end.
		if (!acctHolderContainsData()) {
			detailsArea.clear();
			unsavedChanges = false;
			resetAddButton(addAccountHoldButton, "add-button-med", true);
		} else {
			unsavedChanges = true;
			resetAddButton(addAccountHoldButton, "add-button-med", false);
		}
	}

	/**
	 * True as soon as any field, toggle, treatment choice or any of the four sub-presenters holds
	 * data; the holder-type combo box and the radio buttons are not part of this check.
	 */
	private boolean acctHolderContainsData() {
		boolean retVal = !isNullOrEmpty(accountNumber_TF) ||
				!isNullOrEmpty(curCode_TF) ||
				!isNullOrEmpty(openingFIName_TF) ||
				!isNullOrEmpty(accountBalance_TF) ||
				!isNullOrEmpty(curCode_TF) ||
				!isNullOrEmpty(docRefID_TF) ||
				!isNullOrEmpty(corrDocRefID_TF) ||
				accountClosed_TB.isSelected() ||
				selfCertified_TB.isSelected() ||
				acctTreatment_CB.getSelectionModel().getSelectedIndex() >= 0
				||
				((Validateable) indiView.getPresenter()).containsData()
				||
				((Validateable) orgaView.getPresenter()).containsData()
				||
				((Validateable) paymentView.getPresenter()).containsData()
				||
				((Validateable) controllingPersonView.getPresenter()).containsData()

		;
		return retVal;
	}

	/**
	 * Checks the required fields, the balance as a decimal, the holder sub-form of the selected
	 * kind and both pop-over forms, collecting messages; the list is shown in detailsArea or the
	 * area is cleared.
	 */
	private boolean isEntryValid() {
		boolean retVal = true;
		ArrayList<String> errors = new ArrayList<>();
		if (isNullOrEmpty(accountNumber_TF)) {
			errors.add("Mandatory field account number is missing");
			retVal = false;
		}
		if (isNullOrEmpty(curCode_TF)) {
			errors.add("Account Number Currency is missing");
			retVal = false;
		}
		if (!validDecimalNumber(accountBalance_TF)) {
			errors.add("Account balance is not a number: " + accountBalance_TF.getText());
			retVal = false;
		}
		if (indi_RB.isSelected()) {
			// When the inherited isValidatorValid check fails, the sub-presenter's isValid is
			// called with the list so its own messages are appended.
			if (!isValidatorValid(((Validateable) indiView.getPresenter()))) {
				((Validateable) indiView.getPresenter()).isValid(errors);
				retVal = false;
			}
		} else {
			if (!isValidatorValid(((Validateable) orgaView.getPresenter()))) {
				((Validateable) orgaView.getPresenter()).isValid(errors);
				retVal = false;
			}
		}

		// Payments and controlling persons are checked for both holder kinds, even though
		// controlling persons are only saved for organisations.
		if (!isValidatorValid(((Validateable) paymentView.getPresenter()))) {
			errors.add("Invalid payment data");
			retVal = false;
		}
		if (!isValidatorValid(((Validateable) controllingPersonView.getPresenter()))) {
			errors.add("Invalid controlling person data");
			retVal = false;
		}
		if (!retVal)
			detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
		else
			detailsArea.clear();
		return retVal;
	}

	private void handleDuplicateAcctReportClick() {
		AccountReportType item = accountReports.getSelectionModel().getSelectedItem();
		// The selection is cleared before loading, so the later add appends a new row instead of
		// replacing the original; with no row selected item is null and the form is simply
		// emptied.
		accountReports.getSelectionModel().clearSelection();
		showAccountReportDetail(item);
		// Account-specific values are wiped, while holder data, currency, opening FI name, holder
		// type and controlling persons are kept from the copied report.
		accountNumber_TF.clear();
		accountClosed_TB.setSelected(false);
		selfCertified_TB.setSelected(false);
		acctTreatment_CB.getSelectionModel().clearSelection();

		accountBalance_TF.clear();
		docRefID_TF.clear();
		corrDocRefID_TF.clear();
		((CrsPaymentPresenter) paymentView.getPresenter()).clearForm();
		resetButtonStyle(showAccountPaymentsBut);
		addAccountHoldButton.setText("ADD TO LIST");

	}

	/**
	 * Loads a report into the form, or leaves the form empty for null, and marks the form as
	 * unchanged.
	 */
	private void showAccountReportDetail(AccountReportType report) {
		clearAccountHolderFormWithoutList();
		if (Objects.nonNull(report)) {
			setTextInputControlSave(report.getAccountNumber(), accountNumber_TF);

			setTextInputControlSave(report.getOpeningFIName(), openingFIName_TF);
			setCheckBoxSave(report.getClosedAccount(), accountClosed_TB);
			setCheckBoxSave(report.getSelfCertification(), selfCertified_TB);
			MonAmntType acctBalance = report.getAccountBalance();
			if (Objects.nonNull(acctBalance)) {
				if (Objects.nonNull(acctBalance.getCurrCode())) {
					setTextInputControlSave(acctBalance.getCurrCode().value(), curCode_TF);
				}
				if (Objects.nonNull(acctBalance.getValue())) {
					setTextInputControlSave(acctBalance.getValue().toString(), accountBalance_TF);
				}
			}
			AccountHolderTypeEnumType acctHolderType = report.getAccountHolderType();
			if (Objects.nonNull(acctHolderType))
				acctHolderType_CB.getSelectionModel().select(acctHolderType);
			else
				acctHolderType_CB.getSelectionModel().clearSelection();

			AccountTreatmentType dueDilType = report.getDueDiligenceInd();
			if (Objects.nonNull(dueDilType))
				acctTreatment_CB.getSelectionModel().select(dueDilType);
			else
				acctTreatment_CB.getSelectionModel().clearSelection();

			AccountHolderType acctHolder = report.getAccountHolder();
			if (Objects.nonNull(acctHolder)) {
				// An individual holder wins over an organisation if both are set, and the radio
				// button then switches the visible sub-form through the binding from initialize;
				// with no holder the radio buttons keep their previous state.
				PersonPartyType indi = acctHolder.getIndividual();
				if (Objects.nonNull(indi)) {
					((CnIndividualPresenter) indiView.getPresenter()).setPersonPartyType(indi);
					indi_RB.setSelected(true);
				} else {
					OrganisationPartyType orga = acctHolder.getOrganisation();
					if (Objects.nonNull(orga)) {
						((CnOrganisationPresenter) orgaView.getPresenter()).setOrganisationPartyType(orga);
						orga_RB.setSelected(true);
					}
				}
			}
			((CrsControllingPersonPresenter) controllingPersonView.getPresenter())
					.setControllingPersonList(converter2.convertCtrlPersList(report.getControllingPerson()));
			// Button styles follow the validity of the freshly loaded pop-over data.
			setButtonStyleClass(showControllingPersonBut, (Validateable) controllingPersonView.getPresenter());
			((CrsPaymentPresenter) paymentView.getPresenter())
					.setPaymentList(converter2.convertPaymentList(report.getPayment()));
			setButtonStyleClass(showAccountPaymentsBut, (Validateable) paymentView.getPresenter());
			DocSpecType docSpec = report.getDocSpec();
			if (Objects.nonNull(docSpec)) {
				setTextInputControlSave(docSpec.getDocRefId(), docRefID_TF);
				setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocRefID_TF);
			}
			// The button reads UPDATE because the row stays selected, so the next add replaces it
			// at its index.
			addAccountHoldButton.setText("UPDATE");
			// handleChange sets unsavedChanges to true whenever the form has data, so the flag is
			// reset below once the button is restored.
			handleChange();
			resetAddButton(addAccountHoldButton, "add-button-med", true);
		} else {
			addAccountHoldButton.setText("ADD TO LIST");
			handleChange();
			imageView.setImage(null);
		}
		// Viewing a row is not an edit; without this reset the next row change would prompt to
		// save the untouched form.
		unsavedChanges = false;
	}

	/**
	 * Builds a DocRefId from the reporting year, the FI ID and a running number entered by the
	 * user, and writes it into tf; a missing year or FI ID, or a cancelled dialog, only puts a
	 * message into detailsArea.
	 */
	protected void setDocRefID(TextField tf, DocRefIdType type) {
		String repYear = manager.getCNPresenter().getReportingYear();
		String fiID = manager.getCNPresenter().getFI_ID();
		if (isNullOrEmpty(repYear)) {
			detailsArea.setText("Missing Return Year value, cannot generate a valid Document Reference ID.");
		} else if (isNullOrEmpty(fiID)) {
			detailsArea.setText("Missing FI ID, cannot generate a valid Document Reference ID.");
		} else {
			// Only the first four characters of the reporting year are used; a shorter value makes
			// substring throw StringIndexOutOfBoundsException.
			String year = repYear.substring(0, 4);
			DocRefIdRules docRule = DocRefIdRules.CRS_CN;
			String curNum = "0";
			TextInputDialog dialog = null;
			Optional<String> result = null;

			// The dialog is prefilled from the inherited running-number counter; the entered text
			// becomes the current number, which is then formatted for the id.
			dialog = new TextInputDialog(getNextRunningNumberAsString(8));
			dialog.setTitle("Document Reference ID");
			dialog.setHeaderText("Chinese Document Reference ID requires a running number (9 digits, leading zeros).");
			dialog.setContentText("Please enter:");

			result = dialog.showAndWait();

			// Cancelling leaves the field unchanged.
			if (result.isPresent()) {

			} else {
				detailsArea.setText("No number given, cannot generate documen reference ID!");
				return;
			}
			setCurrentRunningNumber(result.get());
			curNum = getCurrentRunningNumberAsString(9);

			setTextInputControlSave(docRule.getStringInstance(year, fiID, curNum), tf);
		}
	}

	/**
	 * No-op without a selection.
	 */
	private void handleRemoveAcctReportClick() {
		int idx = accountReports.getSelectionModel().getSelectedIndex();
		if (idx >= 0)
			accountReports.getItems().remove(idx);
	}

	/**
	 * Resets every input and the four sub-presenters but keeps the table and the radio button
	 * choice; the add button ends disabled with its ADD TO LIST text.
	 */
	private void clearAccountHolderFormWithoutList() {
		accountNumber_TF.clear();
		accountClosed_TB.setSelected(false);
		selfCertified_TB.setSelected(false);
		acctTreatment_CB.getSelectionModel().clearSelection();
		acctHolderType_CB.getSelectionModel().clearSelection();
		accountBalance_TF.clear();
		openingFIName_TF.clear();
		curCode_TF.clear();
		docRefID_TF.clear();
		corrDocRefID_TF.clear();
		((CrsPaymentPresenter) paymentView.getPresenter()).clearForm();
		((CrsControllingPersonPresenter) controllingPersonView.getPresenter())
				.clearForm();
		((CnIndividualPresenter) indiView.getPresenter()).clearForm();
		((CnOrganisationPresenter) orgaView.getPresenter()).clearForm();
		detailsArea.clear();
		resetButtonStyle(showAccountPaymentsBut);
		resetButtonStyle(showControllingPersonBut);
		addAccountHoldButton.setText("ADD TO LIST");
		resetAddButton(addAccountHoldButton, "add-button-med", true);
		addAccountHoldButton.setDisable(true);
		imageView.setImage(null);

	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// Nothing to do in this implementation
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// Nothing to do in this implementation
	}

	/**
	 * Clears the form first, then the whole report list.
	 */
	@Override
	public void clearForm() {
		clearAccountHolderFormWithoutList();
		if (Objects.nonNull(accountReports.getItems()))
			accountReports.getItems().clear();
	}

	/**
	 * Data means at least one report in the table; the form's own contents are not considered.
	 */
	@Override
	public boolean containsData() {
		return !accountReports.getItems().isEmpty();
	}

	@Override
	public boolean isValid(List<String> errors) {
		// A null list is replaced by a local one so the size comparison below can run.
		if (Objects.isNull(errors))
			errors = new ArrayList<>();
		int noOfInititalErrors = errors.size();
		logger.error(errors.stream().collect(Collectors.joining("\n")));
		return errors.size() == noOfInititalErrors;
	}

	/**
	 * Count of reports as a double; 0 when the table field has not been injected.
	 */
	public double getNumberOfAccounts() {
		if (Objects.nonNull(accountReports))
			return accountReports.getItems().size();
		return 0.0d;
	}

	/**
	 * Sums the balance values of all reports, skipping null reports, balances or values, e.g.
	 * 10.50 and 2.25 plus one missing balance give 12.75; currencies are not compared.
	 */
	public BigDecimal getAmount() {
		BigDecimal retVal = new BigDecimal("0");
		ObservableList<AccountReportType> list = accountReports.getItems();
		for (AccountReportType correctableAccountReportType : list) {
			if (Objects.nonNull(correctableAccountReportType) && Objects.nonNull(correctableAccountReportType.getAccountBalance()) && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
				retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
			}
		}
		return retVal;
	}

	/**
	 * Gives every report a new DocRefId from one dialog entry, under the same year and FI ID rules
	 * as setDocRefID; CorrDocRefIds are left as they are.
	 */
	public void resetAllDocRefIDs() {
		String repYear = manager.getCNPresenter().getReportingYear();
		String fiID = manager.getCNPresenter().getFI_ID();
		if (isNullOrEmpty(repYear)) {
			detailsArea.setText("Missing Return Year value, cannot generate a valid Document Reference ID.");
		} else if (isNullOrEmpty(fiID)) {
			detailsArea.setText("Missing FI ID, cannot generate a valid Document Reference ID.");
		} else {
			String year = repYear.substring(0, 4);
			DocRefIdRules docRule = DocRefIdRules.CRS_CN;
			String curNum = "0";
			TextInputDialog dialog = null;
			Optional<String> result = null;

			dialog = new TextInputDialog(getNextRunningNumberAsString(8));
			dialog.setTitle("Document Reference ID");
			dialog.setHeaderText("Chinese Document Reference ID requires a running number (9 digits, leading zeros).");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if (result.isPresent()) {
			} else {
				detailsArea.setText("No number given, cannot generate documen reference ID!");
				return;
			}
			setCurrentRunningNumber(result.get());
			curNum = getCurrentRunningNumberAsString(9);

			// The first report gets the entered number; after each report the counter advances, so
			// every following report gets the next running number and no two share one.
			for (AccountReportType correctableAccountReportType : accountReports.getItems()) {
				correctableAccountReportType.getDocSpec().setDocRefId(docRule.getStringInstance(year, fiID, curNum));
				setCurrentRunningNumber(getNextRunningNumberAsString(9));
				curNum = getCurrentRunningNumberAsString(9);
			}
		}

	}

}
