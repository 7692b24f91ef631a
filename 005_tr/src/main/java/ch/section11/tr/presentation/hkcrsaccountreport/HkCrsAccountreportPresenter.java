/*
 * Provides the JavaFX screen for building and editing the list of Hong Kong CRS account reports
 * held in the accountReports table. Holder, payment and controlling-person data are edited in
 * sub-views that work on CRS 3.0 types. insertOrUpdate converts them through Crs3LegacyAdapter to
 * CRS 1.0 and then through converter into the Hong Kong types, and writes the result into the
 * table. showAccountReportDetail does the reverse with converter2 and toCrs3. The unsavedChanges
 * flag is raised by handleChange and lowered by saving or loading a row. The selection listener
 * reads it to offer an automatic save before another row is shown.
 */
package ch.section11.tr.presentation.hkcrsaccountreport;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.hk.AcctHolderSearcherHKImpl;
import ch.section11.tr.crs.hk.HKUtils;
import ch.section11.tr.crs.hk.HKUtils2;
import ch.section11.tr.crs.validators.HongKongValidator;
import ch.section11.tr.crs2.hk.AccountHolderType;
import ch.section11.tr.crs2.hk.AcctNumberTypeEnumType;
import ch.section11.tr.crs2.hk.ControllingPersonType;
import ch.section11.tr.crs2.hk.CorrectableAccountReportType;
import ch.section11.tr.crs2.hk.CountryCodeType;
import ch.section11.tr.crs2.hk.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs2.hk.CurrCodeType;
import ch.section11.tr.crs2.hk.DocSpecType;
import ch.section11.tr.crs2.hk.FIAccountNumberType;
import ch.section11.tr.crs2.hk.HKCrs2Utils;
import ch.section11.tr.crs2.hk.MonAmntType;
import ch.section11.tr.crs2.hk.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs2.hk.ObjectFactory;
import ch.section11.tr.crs2.hk.OrganisationPartyType;
import ch.section11.tr.crs2.hk.PaymentType;
import ch.section11.tr.crs2.hk.PersonPartyType;
import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.model.EnumCodes;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.EnumComboBoxes;
import ch.section11.tr.presentation.FindingRows;
import ch.section11.tr.presentation.ListReplace;
import ch.section11.tr.presentation.TableRows;
import ch.section11.tr.presentation.crsacctsearch.CrsAcctsearchPresenter;
import ch.section11.tr.presentation.crsacctsearch.CrsAcctsearchView;
import ch.section11.tr.presentation.crscontrollingperson.CrsControllingPersonPresenter;
import ch.section11.tr.presentation.crscontrollingperson.CrsControllingPersonView;
import ch.section11.tr.presentation.crsindividual.CrsIndividualPresenter;
import ch.section11.tr.presentation.crsindividual.CrsIndividualView;
import ch.section11.tr.presentation.crsorganisation.CrsOrganisationPresenter;
import ch.section11.tr.presentation.crsorganisation.CrsOrganisationView;
import ch.section11.tr.presentation.crspayment.CrsPaymentPresenter;
import ch.section11.tr.presentation.crspayment.CrsPaymentView;
import ch.section11.tr.util.DocRefIdType;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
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

/**
 * Implementing FindingRows lets finding navigation read the table rows, select a report and open
 * its payment or controlling-person list at a given index.
 */
public class HkCrsAccountreportPresenter extends AbstractPresenter implements Initializable, Validateable, FindingRows<CorrectableAccountReportType> {

	static final Logger logger = LoggerFactory.getLogger(HkCrsAccountreportPresenter.class);

	/**
	 * Builds the finished report object and supplies the text of every table column.
	 */
	@Inject
	HKCrs2Utils hkCrs2Utils;
	/**
	 * Used in the saving direction: turns CRS 1.0 objects produced by Crs3LegacyAdapter into the
	 * Hong Kong schema types stored in the table.
	 */
	@Inject
	HKUtils converter;
	/**
	 * Used in the loading direction: turns stored Hong Kong types back into CRS 1.0 objects before
	 * Crs3LegacyAdapter lifts them to CRS 3.0 for the sub-views.
	 */
	@Inject
	HKUtils2 converter2;
	/**
	 * Only its DocRefID rule is used here, to generate new DocRefID strings.
	 */
	@Inject
	HongKongValidator validator;

	@FXML
	private TextField accountNumber_TF;
	@FXML
	private ComboBox<AcctNumberTypeEnumType> acctNumberType_CB;
	@FXML
	private ToggleButton accountClosed_TB;
	@FXML
	private ToggleButton undocumentedAccount_TB;
	@FXML
	private ToggleButton dormantAccount_TB;
	@FXML
	private TextField accountBalance_TF;
	@FXML
	private TextField curCode_TF;
	@FXML
	private TextField docRefID_TF;
	@FXML
	private TextField corrDocRefID_TF;
	@FXML
	private TextField corrAccountNum_TF;
	@FXML
	private Button showAccountPaymentsBut;
	@FXML
	private Button showControllingPersonBut;
	@FXML
	private Button addAccountHoldButton;
	@FXML
	private Button acctHoldSearchButton;

	/**
	 * Holds indi_RB and orga_RB. The selected button decides which holder sub-view is visible and
	 * which holder branch insertOrUpdate takes.
	 */
	@FXML
	private ToggleGroup typeToggle;
	@FXML
	private RadioButton indi_RB;
	@FXML
	private RadioButton orga_RB;

	@FXML
	private TextArea detailsArea;
	/**
	 * Both holder views are stacked here. Their visibility is bound to the radio buttons, so at
	 * most one shows at a time.
	 */
	@FXML
	private StackPane stacki;
	/**
	 * Modal search window, built once in initialize and shown again on every search.
	 */
	private Stage dialogStage;

	/**
	 * The five sub-views are created in initialize. Their presenters are cast back to the concrete
	 * presenter types wherever they are used.
	 */
	private CrsOrganisationView orgaView;
	private CrsIndividualView indiView;
	private CrsPaymentView paymentView;
	private CrsControllingPersonView controllingPersonView;
	private CrsAcctsearchView searchView;

	@FXML
	private ImageView imageView;

	/**
	 * The table's items are the only store of finished reports. Export, totals and finding
	 * navigation all read these items.
	 */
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

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The sub-views must exist before the bindings below and before addListener registers
		// listeners on their presenters.
		orgaView = new CrsOrganisationView();
		indiView = new CrsIndividualView();
		paymentView = new CrsPaymentView();
		((CrsPaymentPresenter) paymentView.getPresenter()).setCloseButtonListener(eventHandler);

		controllingPersonView = new CrsControllingPersonView();
		((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setCloseButtonListener(eventHandler);
		/* here CRS 3.0 is not yet handled */
		((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setIsCRS3(false);

		// Only the two holder views go into the stack; payments and controlling persons open as
		// popovers instead.
		stacki.getChildren().addAll(orgaView.getView(), indiView.getView());

		// bind the visibility to selection state of the toggle button group
		// a currently selected radio button becomes visible, all others are set invisible
		orgaView.getView().visibleProperty().bind(orga_RB.selectedProperty());
		// If neither radio button is selected, neither holder view is visible.
		indiView.getView().visibleProperty().bind(indi_RB.selectedProperty());

		searchView = new CrsAcctsearchView();
		/* setup for the search dialog */
		dialogStage = new Stage();
		dialogStage.setTitle("Account Holder Search");
		dialogStage.initModality(Modality.WINDOW_MODAL);
		// JavaFX only accepts modality and owner before a stage is first shown, so both are set
		// here during setup.
		dialogStage.initOwner(manager.getStage());
		CrsAcctsearchPresenter searchPresenter = ((CrsAcctsearchPresenter) searchView.getPresenter());
		// The search presenter gets its own Hong Kong searcher. Its account list is refreshed on
		// each search click.
		searchPresenter.setSearcher(new AcctHolderSearcherHKImpl());
		searchPresenter.setDialogStage(dialogStage);
		// The scene is created once, so the search view keeps its state between openings.
		dialogStage.setScene(new Scene(searchView.getView()));
		/* end of setup for the search dialog */

		TextFields.bindAutoCompletion(curCode_TF, CurrCodeType.values());
		// Entries are shown as "value: description" built from the enum constants.
		EnumComboBoxes.fill(acctNumberType_CB, AcctNumberTypeEnumType.values(),
				t -> t.value() + ": " + t.description());

		// The controlling-persons button is only visible while the organisation holder type is
		// chosen.
		showControllingPersonBut.visibleProperty().bind(orga_RB.selectedProperty());
		popover = createPopOver();
		// Called last because the listeners reach into the views and fields set up above.
		addListener();
	}

	/**
	 * Wires every input to handleChange, hooks the row context menu, and defines the five table
	 * columns through hkCrs2Utils.
	 */
	private void addListener() {
		accountReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue,
				newValue) -> {
			// Putting a rejected row back into the selection fires this listener again. The flag
			// stops that second event from prompting or reloading the form.
			if (revertingSelection) {
				// just a counter-selection, all was done already - just return
				return;
			}
			// Example: the user edits row 2 and then clicks row 5. If they answer OK and saving
			// row 2 fails, the selection returns to row 2 and the edits stay in the form. If they
			// answer Cancel, row 5 is shown and the edits are lost.
			if (unsavedChanges) {
				final Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
				dialog.setTitle("Please confirm");
				dialog.setHeaderText("Unsaved Changes");
				dialog.setContentText("Do you want to apply your changes?");
				// Because of short-circuiting, insertOrUpdate runs only when OK was chosen. It is
				// given oldValue so that row is the one replaced, not the newly selected one.
				if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent() && !insertOrUpdate(true,
						oldValue)) {
					keepRejectedSelection(accountReports, oldValue);
					return;
				}
			}
			// newValue is null when the selection is cleared. showAccountReportDetail then resets
			// the form to add mode.
			showAccountReportDetail(newValue);
		});

		// Each row gets its own context menu, so Remove and Duplicate act on that row's item
		// rather than on the current selection.
		accountReports.setRowFactory(tableView -> {
			final TableRow<CorrectableAccountReportType> row = new TableRow<>();
			final ContextMenu contextMenu = new ContextMenu();
			final MenuItem removeMenuItem = new MenuItem("Remove");
			removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveAcctReportClick));
			contextMenu.getItems().add(removeMenuItem);
			final MenuItem dupliMenuItem = new MenuItem("Duplicate");
			dupliMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleDuplicateAcctReportClick));
			contextMenu.getItems().add(dupliMenuItem);
			ContextMenuRows.attach(row, contextMenu);
			return row;
		});

		((CrsIndividualPresenter) indiView.getPresenter()).getChanged().addListener((observable, oldValue, newValue) -> handleChange());

		((CrsOrganisationPresenter) orgaView.getPresenter()).getChanged().addListener((observable, oldValue, newValue) -> handleChange());

		accountNumber_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());

		docRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		// Gaining focus with an empty DocRefID fills in a new one. A field that already has text
		// is left unchanged.
		docRefID_TF.focusedProperty().addListener((observable, oldVal, newVal) -> {
			if (newVal && (Objects.isNull(docRefID_TF.getText()) || docRefID_TF.getText().isEmpty())) {
				setDocRefID(docRefID_TF, DocRefIdType.AR);
			}
		});
		corrDocRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());

		acctNumberType_CB.setOnAction(event -> handleChange());
		accountClosed_TB.setOnAction(event -> handleChange());
		undocumentedAccount_TB.setOnAction(event -> handleChange());
		dormantAccount_TB.setOnAction(event -> handleChange());

		// The corrected account number only counts as a change when Enter is pressed, not on each
		// keystroke.
		corrAccountNum_TF.setOnAction(event -> handleChange());

		indi_RB.setOnAction(event -> handleChange());
		orga_RB.setOnAction(event -> handleChange());

		// The background turns red while the text is neither empty nor a decimal number. The
		// colour is only updated when the text really changes, ignoring case. handleChange runs on
		// every event.
		accountBalance_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue)) {
				if (!newValue.equalsIgnoreCase(oldValue)) {
					if (validDecimalNumberOrEmpty(accountBalance_TF)) {
						accountBalance_TF.setStyle("-fx-background-color: #FEFEFE");
					} else {
						accountBalance_TF.setStyle("-fx-background-color: #DB5427");
					}
				}
			}
			handleChange();
		});

		/* initialize datatable with entries */
		// account number column
		accNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(hkCrs2Utils.getAcctHoldAccountNumber(
				cellData.getValue())));

		// name column
		accNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(hkCrs2Utils.getAcctHoldName(
				cellData.getValue())));

		// TIN column
		accTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(hkCrs2Utils.getAcctHoldTIN(
				cellData.getValue())));

		// AccountType column
		accTypeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(hkCrs2Utils.getAcctHoldAccountType(
				cellData.getValue())));

		// balance column
		accBalanceColumn.setCellValueFactory(cellData -> new SimpleStringProperty(hkCrs2Utils.getAcctHoldBalance(
				cellData.getValue())));

	}

	/**
	 * Copies the Docref value of all line entries of a given account report into the CorrDocREF field of the entry.
	 * (Used to correct a previous submission.)
	 */
	public void correctAllDocRefIDs() {
		// Clearing the selection fires the selection listener first. The form is therefore reset,
		// or the unsaved-changes prompt shown, before the reports are changed. Every report must
		// carry a DocSpec.
		accountReports.getSelectionModel().clearSelection();
		for (final CorrectableAccountReportType correctableAccountReportType : accountReports.getItems()) {
			// Example: DocRefId "A" becomes CorrDocRefId "A" and DocRefId becomes "", ready for a
			// new ID to be assigned later.
			correctableAccountReportType.getDocSpec().setCorrDocRefId(correctableAccountReportType.getDocSpec().getDocRefId());
			correctableAccountReportType.getDocSpec().setDocRefId("");
			if (Objects.nonNull(correctableAccountReportType.getAccountNumber())) {
				correctableAccountReportType.getDocSpec().setCorrAccountNumber(
						correctableAccountReportType.getAccountNumber().getValue());
			}
		}
	}

	/**
	 * Reads the whole form, collects every error before deciding, and returns false without
	 * touching the table when any check fails. With isAutoSave false it replaces the selected row
	 * or appends, then clears the form. With isAutoSave true it replaces reportToUpdate in place
	 * and leaves the form alone.
	 */
	private boolean insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate) {
		boolean valid = true;
		final ObjectFactory oFac = new ObjectFactory();
		ArrayList<String> errorMessages = new ArrayList<>();
		/* check all fields and call all param types' constructor */

		String accountNumber = accountNumber_TF.getText().trim();
		if (accountNumber.isEmpty()) {
			errorMessages.add("Account number is a required field.");
			valid = false;
		}

		MonAmntType accountBalance = oFac.createMonAmntType();
		try {
			// fromValue throws for any text that is not a known code, including empty text, so a
			// missing currency ends up here too.
			accountBalance.setCurrCode(CurrCodeType.fromValue(curCode_TF.getText()));
		} catch (IllegalArgumentException e) {
			errorMessages.add(curCode_TF.getText() + " is not a valid currency code. Please enter a valid code.");
			valid = false;
		}
		try {
			// Empty text throws NumberFormatException, so a balance is mandatory. Rounding is
			// half-up to two places, for example "1250.005" becomes 1250.01 and "7" becomes 7.00.
			// The rounded value is written back so the field shows exactly what is stored.
			BigDecimal pB = new BigDecimal(accountBalance_TF.getText());
			pB = pB.setScale(2, BigDecimal.ROUND_HALF_UP);
			accountBalance_TF.setText(pB.toString());
			accountBalance.setValue(pB);
		} catch (NumberFormatException nof) {
			errorMessages.add(invalidNumberMessage("Account balance", "a number with '.' as decimal separator, e.g. 1250.00"));
			valid = false;
		}
		/* Payments may use the CRS 3.0 currency codes; the conversion runs through CRS XML 1.0. */
		/* Currencies CRS XML 1.0 does not know are rejected here. */
		for (String lost : unsupportedPaymentCurrencies(paymentView)) {
			errorMessages.add("The payment currency code " + lost +
					" cannot be carried into a Hong Kong report: the conversion runs through CRS XML 1.0, which does not know the currency codes added with CRS 3.0." +
					" Please change the payment currency.");
			valid = false;
		}
		// Converted even when earlier checks failed; the list is then discarded at the validity
		// check.
		List<PaymentType> paymentsList = getPaymentsListFromView(paymentView);
		// Stays null for individual holders, so an individual's report carries no controlling
		// persons.
		List<ControllingPersonType> conPersList = null;

		DocSpecType docSpec = oFac.createDocSpecType();
		// Empty fields are passed through convertZeroLengthToNull before being stored in the
		// DocSpec.
		docSpec.setDocRefId(HKCrs2Utils.convertZeroLengthToNull(docRefID_TF.getText()));
		docSpec.setCorrDocRefId(HKCrs2Utils.convertZeroLengthToNull(corrDocRefID_TF.getText()));
		docSpec.setCorrAccountNumber(HKCrs2Utils.convertZeroLengthToNull(corrAccountNum_TF.getText()));

		PersonPartyType indi = null;
		OrganisationPartyType orga = null;
		CrsAcctHolderTypeEnumType orgType = null;

		// Any state other than indi_RB selected, including no selection at all, takes the
		// organisation branch.
		if (indi_RB.isSelected()) {
			// Two-step conversion: the CRS 3.0 sub-view object is turned into CRS 1.0 by the
			// adapter, then into the Hong Kong type by converter.
			indi = converter.convert(Crs3LegacyAdapter.toCrs1(((CrsIndividualPresenter) indiView.getPresenter()).getPersonPartyType()));
		} else {
			// Controlling persons are only checked and converted for organisations.
			List<String> lostCp = unsupportedControllingPersonFields(((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).getControllingPersonList());
			if (!lostCp.isEmpty()) {
				/* a reporting organisation is present and the controlling person data cannot be represented   */
				errorMessages.addAll(lostCp);
				valid = false;
			}
			conPersList = getControllingPersonsListFromView(controllingPersonView);
			orga = converter.convert(Crs3LegacyAdapter.toCrs1(((CrsOrganisationPresenter) orgaView.getPresenter()).getOrganisationPartyType()));
			orgType = converter.convert(Crs3LegacyAdapter.toCrs1(((CrsOrganisationPresenter) orgaView.getPresenter()).getAcctHolderType()));
		}

		// Example: an empty account number plus an unknown currency gives two lines joined by
		// newlines and a log entry counting 2.
		if (!valid) {
			/* Don't bother to create objects if not valid */
			String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
			logger.warn("Account not applied: {} invalid field(s)", errorMessages.size());
			/* additionally pops up as a dialog when triggered by auto save */
			reportRejectedEntry(isAutoSave, finalMessage);
			return false;
		}
		// Null when no account number type is chosen; it is passed on as is.
		AcctNumberTypeEnumType accountNumberType = acctNumberType_CB.getSelectionModel().getSelectedItem();
		Boolean isClosed = accountClosed_TB.isSelected();
		Boolean isDormant = dormantAccount_TB.isSelected();
		Boolean isUndocumented = undocumentedAccount_TB.isSelected();

		CorrectableAccountReportType report = hkCrs2Utils.generateCorrectableAccountReportType(accountBalance,
				accountNumber, docSpec, conPersList, paymentsList, indi, orga, orgType, accountNumberType, isClosed,
				isDormant, isUndocumented);

		// unsavedChanges is cleared before the selection is cleared. Otherwise the listener would
		// ask about saving a form that was just saved.
		if (!isAutoSave) {
			unsavedChanges = false;
			// Writing back at the same index keeps the edited report at its table position. With
			// no selection the report is appended.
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
			/*	use input values
			 * but overwrite object of already selected report */
			unsavedChanges = false;
			// The selection has already moved to another row at this point. The old report object
			// is therefore replaced by identity, or the new one appended if it is no longer in the
			// list.
			ListReplace.replaceOrAppend(accountReports.getItems(), reportToUpdate, report);
		}
		return true;
	}

	@FXML
	private void handleAddAccountClick() {
		// Manual save; reportToUpdate is only read on the auto-save path, so null is fine here.
		insertOrUpdate(false, null);
	}

	/**
	 * Same two-step conversion as for the holder: CRS 3.0 list to CRS 1.0 through the adapter,
	 * then to Hong Kong types.
	 */
	private List<ControllingPersonType> getControllingPersonsListFromView(CrsControllingPersonView controllingPersonView) {
		CrsControllingPersonPresenter cpp = (CrsControllingPersonPresenter) controllingPersonView.getPresenter();
		List<ch.section11.tr.crs.ControllingPersonType> cppList = Crs3LegacyAdapter.toCrs1CtrlPersList(cpp.getControllingPersonList());
		return converter.convertCtrlPersList(cppList);
	}

	/**
	 * Finds controlling person data that IRD report schema v2.0 has no place for: the CRS 3.0 self-certification (the
	 * schema knows no such element) and more than one controlling person type. They are rejected on entry instead of
	 * being silently dropped when the report is converted.
	 */
	static List<String> unsupportedControllingPersonFields(List<ch.section11.tr.crs3.ControllingPersonType> persons) {
		List<String> retVal = new ArrayList<>();
		if (Objects.isNull(persons)) {
			return retVal;
		}
		// Numbering counts null entries as well, so the number matches the 1-based list position.
		// For example, in [p, null, q] the person q is reported as "Controlling person 3". One
		// person can produce two messages.
		int no = 0;
		for (ch.section11.tr.crs3.ControllingPersonType person : persons) {
			no++;
			if (Objects.isNull(person)) {
				continue;
			}
			if (Objects.nonNull(person.getSelfCert())) {
				retVal.add("Controlling person " + no + ": the self-certification (" + person.getSelfCert().value() +
						") cannot be carried into a Hong Kong report - the IRD schema v2.0 has no such element. Please remove it.");
			}
			if (person.getCtrlgPersonType().size() > 1) {
				retVal.add("Controlling person " + no + ": " + person.getCtrlgPersonType().size() +
						" controlling person types are given, the IRD schema v2.0 allows only one. Please keep a single type.");
			}
		}
		return retVal;
	}

	/**
	 * The message always goes into the details area. On auto-save it is also shown through
	 * manager.showError, because the selection listener is in the middle of changing rows.
	 */
	private void reportRejectedEntry(boolean isAutoSave, String message) {
		detailsArea.setText("The entry was not applied:\n" + message);
		if (isAutoSave) {
			manager.showError("Changes not applied", message, "The account report was not updated", "OK");
		}
	}

	/**
	 * Clears both the form and the whole table, but only after the user confirms.
	 */
	@FXML
	private void handleClearFormClick() {
		final Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Remove all Account Holder Reports");
		dialog.setContentText("All existing reports will be removed.");
		if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent()) {
			clearForm();
		}
	}

	@FXML
	private void handleAccHolderPaymentsPopOver() {
		// The window handler gets the button, the payment presenter as Validateable, this
		// presenter and handleChange. It is built anew each time the popover opens.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountPaymentsBut, (Validateable) paymentView.getPresenter(), this, HkCrsAccountreportPresenter::handleChange);
		showPopOver(paymentView, "Account Holder Payments", showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
	}

	@FXML
	private void handleControllingPersonPopOver() {
		// Same setup as the payments popover, for the controlling-person list.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showControllingPersonBut, (Validateable) controllingPersonView.getPresenter(), this, HkCrsAccountreportPresenter::handleChange);
		showPopOver(controllingPersonView, "Controlling Persons", showControllingPersonBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
	}

	@FXML
	private void clearWithSelection() {
		// Clearing the selected index fires the selection listener with null, which puts the form
		// back into add mode.
		int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
		if (selectedIndex >= 0) {
			accountReports.getSelectionModel().clearSelection(selectedIndex);
		}
	}

	@FXML
	private void handleDocRefUpdateClick() {
		setDocRefID(docRefID_TF, DocRefIdType.AR);
	}

	@FXML
	private void handleAcctHoldSearchClick() {
		logger.debug("handleSearchClick");
		( (CrsAcctsearchPresenter) searchView.getPresenter() ).setAccList(Arrays.asList(accountReports.getItems().toArray(new CorrectableAccountReportType[accountReports.getItems().size()])));
		// showAndWait blocks until the dialog closes. The result is read only if OK was pressed
		// there.
		dialogStage.showAndWait();
		if ( ( (CrsAcctsearchPresenter) searchView.getPresenter() ).isOkClicked() ){
			int select = ( (CrsAcctsearchPresenter) searchView.getPresenter() ).getSearchIndex();
			// A negative index means nothing was chosen, and the selection is left as it is.
			if (select >= 0){
				accountReports.getSelectionModel().clearAndSelect(select);
				accountReports.getFocusModel().focus(select);
				accountReports.scrollTo(select);
			}
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public List<CorrectableAccountReportType> getFindingRows() {
		// A read-only view of the live items; it reflects later table changes but cannot change
		// them.
		return Collections.unmodifiableList(accountReports.getItems());
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean selectFindingRow(CorrectableAccountReportType report) {
		return TableRows.select(accountReports, report);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public boolean showFindingEntry(FindingKind kind, int index) {
		// Controlling-person findings open the controlling-person popover and payment findings
		// open the payments popover, each at the given index. Any other kind returns false without
		// opening anything.
		if (kind == FindingKind.CONTROLLING_PERSON) {
			return TableRows.openList(showControllingPersonBut,
					this::handleControllingPersonPopOver,
					((CrsControllingPersonPresenter) controllingPersonView.getPresenter())::selectFindingEntry,
					index);
		}
		return kind == FindingKind.PAYMENT
				&& TableRows.openList(showAccountPaymentsBut,
						this::handleAccHolderPaymentsPopOver,
						((CrsPaymentPresenter) paymentView.getPresenter())::selectFindingEntry,
						index);
	}

	/**
	 * Sets a customers' accounts to this list.
	 *
	 * @param accList
	 */
	public void setAccountReports(List<CorrectableAccountReportType> accList) {
		// Replaces everything: the form and the table are cleared before the new list is added.
		clearForm();
		addAccountReports(accList);
	}

	public void setMOAccountReports(List<ch.section11.tr.mo.CorrectableAccountReportType> accList) {
		clearForm();
	}

	/**
	 * Appends a list of accounts to the existing list.
	 *
	 * @param accList
	 */
	public void addAccountReports(List<CorrectableAccountReportType> accList) {
		// A null list is ignored. Reports already in the table are kept and duplicates are not
		// filtered.
		if (Objects.nonNull(accList)) {
			accountReports.getItems().addAll(accList);
		}
	}

	/**
	 * Analyses all account holders and returns a set of all residence countries.
	 *
	 * @return a set of country codes
	 */
	public Set<CountryCodeType> getResidenceCountrySet() {
		// The HashSet drops repeated codes. For example, holders resident in A, A and B give a set
		// of two codes.
		Set<CountryCodeType> countrySet = new HashSet<>();
		Collection<CorrectableAccountReportType> accReports = accountReports.getItems();
		for (final CorrectableAccountReportType correctableAccountReportType : accReports) {
			// Null reports and reports without a holder are skipped. Individual and organisation
			// codes are both collected if both are present.
			if (!Objects.isNull(correctableAccountReportType) &&
					!Objects.isNull(correctableAccountReportType.getAccountHolder())) {
				if (Objects.nonNull(correctableAccountReportType.getAccountHolder().getIndividual())) {
					countrySet.addAll(correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode());
				}
				if (Objects.nonNull(correctableAccountReportType.getAccountHolder().getOrganisation())) {
					countrySet.addAll(correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode());
				}
			}
		}
		return countrySet;
	}

	/**
	 * Returns the number of countries where the account holders reside in.
	 *
	 * @return the number of residence countries
	 */
	public double getNumberOfCountries() {
		// The count is returned as a double.
		return getResidenceCountrySet().size();
	}

	/**
	 * Sets the document type and the corrected file serial number on all account reports and returns them as a list.
	 *
	 * @param docType
	 *
	 * @return a list containing all account holders
	 */
	public List<CorrectableAccountReportType> generateAccountHolderList(OECDDocTypeIndicEnumType docType,
			String corrFileSerialNumber) {

		// The DocSpec of each table item is changed in place, so the returned list shares the
		// objects with the table. A report that throws, for example one without a DocSpec, is
		// logged and left out. Three reports with the second failing give a list of two.
		List<CorrectableAccountReportType> list = new ArrayList<>();
		for (final CorrectableAccountReportType aRep : accountReports.getItems()) {
			try {
				aRep.getDocSpec().setDocTypeIndic(docType);
				aRep.getDocSpec().setCorrFileSerialNumber(corrFileSerialNumber);
				list.add(aRep);
			} catch (Exception e) {
				logger.error("Adding account report failed.", e);
			}
		}
		return list;
	}

	/**
	 * Reads the CRS 3.0 payments from the view and converts them through CRS 1.0 into Hong Kong
	 * payments.
	 */
	public List<PaymentType> getPaymentsListFromView(CrsPaymentView paymentView) {
		CrsPaymentPresenter presi = (CrsPaymentPresenter) paymentView.getPresenter();
		List<ch.section11.tr.crs.PaymentType> crsList = Crs3LegacyAdapter.toCrs1PaymentList(presi.getPaymentList());
		return converter.convertPaymentList(crsList);
	}

	/**
	 * Collects the currency codes of the payments in the payment view that cannot be represented in a Hong Kong report
	 * because the conversion of the CRS payment into the IRD report runs through the CRS XML 1.0 schema. CRS 3.0 knows
	 * more currency codes than the CRS XML 1.0 enumeration; entries with such a code are rejected on entry instead of
	 * being dropped silently when converting.
	 *
	 * @param paymentView the payment view with the payments of one account holder
	 * @return the CRS 3.0 currency codes that cannot be carried into a Hong Kong report (may be empty but never null)
	 */
	private List<String> unsupportedPaymentCurrencies(CrsPaymentView paymentView) {
		// Payments without an amount or currency are skipped. Each unsupported code is listed
		// once, in the order first seen.
		List<String> retVal = new ArrayList<>();
		CrsPaymentPresenter presi = (CrsPaymentPresenter) paymentView.getPresenter();
		List<ch.section11.tr.crs3.PaymentType> payments = presi.getPaymentList();
		if (Objects.isNull(payments)) {
			return retVal;
		}
		for (ch.section11.tr.crs3.PaymentType payment : payments) {
			if (Objects.isNull(payment) || Objects.isNull(payment.getPaymentAmnt()) ||
					Objects.isNull(payment.getPaymentAmnt().getCurrCode())) {
				continue;
			}
			String code = payment.getPaymentAmnt().getCurrCode().value();
			// A null from the CRS 1.0 lookup marks a code that the CRS 1.0 currency list does not
			// contain.
			if (Objects.isNull(EnumCodes.fromValueOrNull(ch.section11.tr.crs.CurrCodeType.class, code)) && !retVal.contains(code)) {
				retVal.add(code);
			}
		}
		return retVal;
	}

	/**
	 * Triggers the enabling of the add account button. This button is enabled when any of the contained fields contains
	 * data.
	 */
	public void handleChange() {
		// The icon has three states: ok when the entry is valid, not-ok when there is data but it
		// is invalid, and none when the form is empty.
		addAccountHoldButton.setDisable(!acctHolderContainsData());
		if (isEntryValid()) {
			imageView.setImage(okImage);
		} else if (acctHolderContainsData()) {
			imageView.setImage(nokImage);
		} else {
			imageView.setImage(null);
		}
		// An empty form never counts as unsaved, so changing rows from an empty form does not
		// prompt.
		if (!acctHolderContainsData()) {
			detailsArea.clear();
			unsavedChanges = false;
			resetAddButton(addAccountHoldButton, "add-button-med", true);
		} else {
			unsavedChanges = true;
			resetAddButton(addAccountHoldButton, "add-button-med", false);
		}
	}

	private boolean acctHolderContainsData() {
		// True if any field, toggle or sub-presenter holds data. The holder radio buttons are not
		// part of the check, so choosing a holder type alone leaves the form empty.
		final boolean retVal = (acctNumberType_CB.getSelectionModel().getSelectedIndex() >= 0) ||
				(Boolean) !isNullOrEmpty(accountNumber_TF) ||
				(Boolean) !isNullOrEmpty(curCode_TF) ||
				(Boolean) !isNullOrEmpty(accountBalance_TF) ||
				(Boolean) !isNullOrEmpty(curCode_TF) ||
				(Boolean) !isNullOrEmpty(docRefID_TF) ||
				(Boolean) !isNullOrEmpty(corrDocRefID_TF) ||
				(Boolean) accountClosed_TB.isSelected() ||
				(Boolean) undocumentedAccount_TB.isSelected() ||
				(Boolean) dormantAccount_TB.isSelected() ||
				(Boolean) ((Validateable) indiView.getPresenter()).containsData() ||
				(Boolean) ((Validateable) orgaView.getPresenter()).containsData() ||
				(Boolean) ( (Validateable) paymentView.getPresenter() ).containsData() ||
				(Boolean) ( (Validateable) controllingPersonView.getPresenter() ).containsData();

		return retVal;
	}

	/**
	 * Has a side effect: every call rewrites the details area. A rejection message from
	 * insertOrUpdate therefore lasts only until the next handleChange.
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
		// Unlike the colour check in the balance listener, an empty balance fails here.
		if (!validDecimalNumber(accountBalance_TF)) {
			errors.add("Account balance is not a number: " + accountBalance_TF.getText());
			retVal = false;
		}
		// Only the holder view matching the radio selection is checked. Its presenter's own
		// messages are appended to the list through isValid.
		if (indi_RB.isSelected() && !isValidatorValid((Validateable) indiView.getPresenter())) {
			((Validateable) indiView.getPresenter()).isValid(errors);
			retVal = false;
		}
		if (!indi_RB.isSelected() && !isValidatorValid((Validateable) orgaView.getPresenter())) {
			((Validateable) orgaView.getPresenter()).isValid(errors);
			retVal = false;
		}
		// Payments and controlling persons are checked whatever the holder type. Each adds a
		// single generic line.
		if (!isValidatorValid((Validateable) paymentView.getPresenter())) {
			errors.add("Invalid payment data");
			retVal = false;
		}
		if (!isValidatorValid((Validateable) controllingPersonView.getPresenter())) {
			errors.add("Invalid controlling person data");
			retVal = false;
		}
		if (!retVal) {
			detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
		} else {
			detailsArea.clear();
		}
		return retVal;
	}

	/**
	 * Clearing the selection first means that saving afterwards appends a new report. The
	 * duplicate keeps the holder, currency, controlling persons and corrected account number. It
	 * drops the account number, its type and flags, the balance, both DocRefIDs and the payments.
	 */
	private void handleDuplicateAcctReportClick(CorrectableAccountReportType item) {
		accountReports.getSelectionModel().clearSelection();
		showAccountReportDetail(item);
		accountNumber_TF.clear();
		acctNumberType_CB.getSelectionModel().clearSelection();
		accountClosed_TB.setSelected(false);
		undocumentedAccount_TB.setSelected(false);
		dormantAccount_TB.setSelected(false);
		accountBalance_TF.clear();
		docRefID_TF.clear();
		corrDocRefID_TF.clear();
		( (CrsPaymentPresenter) paymentView.getPresenter() ).clearForm();
		resetButtonStyle(showAccountPaymentsBut);
		addAccountHoldButton.setText("ADD TO LIST");
	}

	private void showAccountReportDetail(CorrectableAccountReportType report) {
		// Clearing first ensures that fields absent from the report do not keep values from the
		// previously shown row.
		clearAccountHolderFormWithoutList();
		if (Objects.nonNull(report)) {
			final FIAccountNumberType acctNumber = report.getAccountNumber();
			if (Objects.nonNull(acctNumber)) {
				setTextFieldSave(acctNumber.getValue(), accountNumber_TF);
				if (Objects.nonNull(acctNumber.getAcctNumberType())) {
					acctNumberType_CB.getSelectionModel().select(acctNumber.getAcctNumberType());
				}
				setCheckBoxSave(acctNumber.isClosedAccount(), accountClosed_TB);
				setCheckBoxSave(acctNumber.isDormantAccount(), dormantAccount_TB);
				setCheckBoxSave(acctNumber.isUndocumentedAccount(), undocumentedAccount_TB);
			}
			final MonAmntType acctBalance = report.getAccountBalance();
			if (Objects.nonNull(acctBalance)) {
				if (Objects.nonNull(acctBalance.getCurrCode())) {
					setTextFieldSave(acctBalance.getCurrCode().value(), curCode_TF);
				}
				if (Objects.nonNull(acctBalance.getValue())) {
					setTextFieldSave(acctBalance.getValue().toString(), accountBalance_TF);
				}
			}
			final AccountHolderType acctHolder = report.getAccountHolder();
			if (Objects.nonNull(acctHolder)) {
				// When a holder has an individual, the organisation data is ignored.
				final PersonPartyType indi = acctHolder.getIndividual();
				if (Objects.nonNull(indi)) {
					( (CrsIndividualPresenter) indiView.getPresenter() ).setPersonPartyType(Crs3LegacyAdapter.toCrs3(converter2.convert(indi)));
					indi_RB.setSelected(true);
				} else {
					final OrganisationPartyType orga = acctHolder.getOrganisation();
					final CrsAcctHolderTypeEnumType orgaType = acctHolder.getAcctHolderType();
					if (Objects.nonNull(orga)) {
						( (CrsOrganisationPresenter) orgaView.getPresenter() ).setOrganisationPartyType(Crs3LegacyAdapter.toCrs3(converter2.convert(orga)));
						orga_RB.setSelected(true);
					}
					// A holder type without organisation data also switches to the organisation
					// view.
					if (Objects.nonNull(orgaType)) {
						( (CrsOrganisationPresenter) orgaView.getPresenter() ).setCrsAcctHolderType(Crs3LegacyAdapter.toCrs3(converter2.convert(orgaType)));
						orga_RB.setSelected(true);
					}
				}
			}

			( (CrsControllingPersonPresenter) controllingPersonView.getPresenter() ).setControllingPersonList(Crs3LegacyAdapter.toCrs3CtrlPersList(converter2.convertCtrlPersList(report.getControllingPerson())));
			// The button style follows the validity of the controlling-person data just loaded;
			// the same is done for payments below.
			setButtonStyleClass(showControllingPersonBut, (Validateable) controllingPersonView.getPresenter());

			( (CrsPaymentPresenter) paymentView.getPresenter() ).setPaymentList(Crs3LegacyAdapter.toCrs3PaymentList(converter2.convertPaymentList(report.getPayment())));
			setButtonStyleClass(showAccountPaymentsBut, (Validateable) paymentView.getPresenter());

			final DocSpecType docSpec = report.getDocSpec();
			if (Objects.nonNull(docSpec)) {
				setTextFieldSave(docSpec.getDocRefId(), docRefID_TF);
				setTextFieldSave(docSpec.getCorrDocRefId(), corrDocRefID_TF);
				setTextFieldSave(docSpec.getCorrAccountNumber(), corrAccountNum_TF);
			}
			// handleChange sees a filled form and marks it unsaved. The add button is then reset,
			// and unsavedChanges is lowered at the end, so loading a row never counts as a change.
			addAccountHoldButton.setText("UPDATE");
			handleChange();
			resetAddButton(addAccountHoldButton, "add-button-med", true);

		} else {
			addAccountHoldButton.setText("ADD TO LIST");
			handleChange();
			imageView.setImage(null);
		}
		// Set last, because the field setters above fire listeners that raise the flag again.
		unsavedChanges = false;
	}

	protected void setDocRefID(TextField tf, DocRefIdType type) {
		// Each call asks the validator's rule for a new string. Setting the text fires the field
		// listener and so handleChange.
		tf.setText(validator.getDocRefIDRule().getStringInstance());
	}

	private void handleRemoveAcctReportClick(CorrectableAccountReportType report) {
		// Removal is handed to the shared removeRow helper with the row's own item.
		removeRow(accountReports, report);
	}

	/**
	 * Clears every field and sub-view but leaves the table untouched. Clearing fields fires
	 * listeners that call handleChange on the way. The last lines set the final button and icon
	 * state regardless of those calls.
	 */
	private void clearAccountHolderFormWithoutList() {
		accountNumber_TF.clear();
		acctNumberType_CB.getSelectionModel().clearSelection();
		accountClosed_TB.setSelected(false);
		dormantAccount_TB.setSelected(false);
		undocumentedAccount_TB.setSelected(false);
		accountBalance_TF.clear();
		curCode_TF.clear();
		docRefID_TF.clear();
		corrDocRefID_TF.clear();
		corrAccountNum_TF.clear();
		( (CrsPaymentPresenter) paymentView.getPresenter() ).clearForm();
		( (CrsControllingPersonPresenter) controllingPersonView.getPresenter() ).clearForm();
		( (CrsIndividualPresenter) indiView.getPresenter() ).clearForm();
		( (CrsOrganisationPresenter) orgaView.getPresenter() ).clearForm();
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

	}
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

	}

	@Override
	public void clearForm() {
		// The form is cleared first, then every report is removed from the table.
		clearAccountHolderFormWithoutList();
		if (Objects.nonNull(accountReports.getItems())) {
			accountReports.getItems().clear();
		}
	}

	@Override
	public boolean containsData() {
		// Reflects only the table; unsaved input in the form is not counted.
		return !accountReports.getItems().isEmpty();
	}

	/**
	 * @param errors a list of strings (collected error messages)
	 *
	 * @return true if no error message was added to the list. Error messages are collected when faulty data was entered.
	 */
	@Override
	public boolean isValid(List<String> errors) {
		// No message is ever added here, so the count stays the same and the result is always
		// true. A null argument is replaced by a local list.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		final int noOfInititalErrors = errors.size();
		logger.error(errors.stream().collect(Collectors.joining("\n")));
		return errors.size() == noOfInititalErrors;
	}

	public double getNumberOfAccounts() {
		// Guards against a table that has not been injected yet; the count is returned as a
		// double.
		if (Objects.nonNull(accountReports)) {
			return accountReports.getItems().size();
		} else {
			return 0;
		}
	}

	public BigDecimal getAmount() {
		// Balances are added regardless of currency, so 100.00 in one currency plus 50.00 in
		// another gives 150.00. Reports without a balance or value are skipped.
		BigDecimal retVal = BigDecimal.ZERO;
		final ObservableList<CorrectableAccountReportType> list = accountReports.getItems();
        for (final CorrectableAccountReportType correctableAccountReportType : list) {
            if (Objects.nonNull(correctableAccountReportType) &&
                    Objects.nonNull(correctableAccountReportType.getAccountBalance()) &&
                    Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
                retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
            }
        }
		return retVal;
	}

	/**
	 * Assigns a newly generated DocRefID to every account report in the list.
	 */
	public void resetAllDocRefIDs() {
		for (final CorrectableAccountReportType correctableAccountReportType : accountReports.getItems()) {
			// Overwrites the DocRefID of every report with a newly generated string; each report
			// must carry a DocSpec.
			correctableAccountReportType.getDocSpec().setDocRefId(validator.getDocRefIDRule().getStringInstance());
		}
	}
}
