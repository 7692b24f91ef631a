/*
 * Edits the list of Macao CRS account reports in a JavaFX form: a table holds the entries, and the
 * form below it edits one entry, with embedded individual and organisation holder views and
 * pop-overs for payments and controlling persons. Selecting a row loads the report into the form
 * through the converter2 mappings. Applying the form validates it, builds a new report through
 * hkUtils and the converter mappings, and replaces or appends it in the table. Field listeners run
 * handleChange, which sets unsavedChanges while the form holds data, so a later row change can
 * offer to auto-save the entry that was open. A CRS 3.0 (V14) switch shows extra fields, and the
 * table is also read out for message totals, residence countries and the final export list.
 */
package ch.section11.tr.presentation.mocrsaccountreport;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.mo.AcctHolderSearcherMOImpl;
import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.crs.mo.MoAccountReportV14Fields;
import ch.section11.tr.crs.mo.MoConverterUtils;
import ch.section11.tr.crs.mo.MoConverterUtils2;
import ch.section11.tr.crs.validators.MacaoValidator;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.mo.AccountHolderType;
import ch.section11.tr.mo.AcctNumberTypeEnumType;
import ch.section11.tr.mo.ControllingPersonType;
import ch.section11.tr.mo.CorrectableAccountReportType;
import ch.section11.tr.mo.CrsAccountTypeEnumType;
import ch.section11.tr.mo.CrsAcctHolderTypeEnumType;
import ch.section11.tr.mo.CrsSelfCertEnumType;
import ch.section11.tr.mo.DocSpecType;
import ch.section11.tr.mo.EquityInterestTypeEnumType;
import ch.section11.tr.mo.FIAccountNumberType;
import ch.section11.tr.mo.MonAmntType;
import ch.section11.tr.mo.OECDDocTypeIndicEnumType;
import ch.section11.tr.mo.ObjectFactory;
import ch.section11.tr.mo.OpeningDateEnumType;
import ch.section11.tr.mo.OrganisationPartyType;
import ch.section11.tr.mo.PaymentType;
import ch.section11.tr.mo.PersonPartyType;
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

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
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
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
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

public class MoCrsAccountreportPresenter extends AbstractPresenter implements Initializable, Validateable, FindingRows<CorrectableAccountReportType> {
	
	static final Logger logger = LoggerFactory.getLogger(MoCrsAccountreportPresenter.class);
	
	/**
	 * Supplies the table column texts for a report and builds the finished report from form values
	 * in insertOrUpdate.
	 */
	@Inject MacaoUtils hkUtils;

	/**
	 * Maps the form's CRS 3 holder, controlling person and payment types into the Macao report
	 * types when an entry is applied.
	 */
	@Inject MoConverterUtils converter;

	/**
	 * Maps a stored report's parts back into the form's CRS 3 types when a row is loaded into the
	 * form.
	 */
	@Inject MoConverterUtils2 converter2;
	
	/**
	 * Source of the DocRefID rule used by setDocRefID and resetAllDocRefIDs to generate new
	 * identifiers.
	 */
	@Inject MacaoValidator validator;
	
	@FXML private TextField accountNumber_TF;
	@FXML private ComboBox<AcctNumberTypeEnumType> acctNumberType_CB;
	@FXML private ToggleButton accountClosed_TB;
	@FXML private ToggleButton undocumentedAccount_TB;
	@FXML private ToggleButton dormantAccount_TB;
	
	@FXML private TextField accountBalance_TF;
	@FXML private TextField curCode_TF;
	
	@FXML private TextField docRefID_TF;
	@FXML private TextField corrDocRefID_TF;
	@FXML private TextField corrAccountNum_TF;

	@FXML private ComboBox<CrsSelfCertEnumType> selfCertType_CB;
	@FXML private Label selfCert_LB;
	@FXML private ComboBox<EquityInterestTypeEnumType> equiteType_CB;
	@FXML private Label equiteType_LB;
	@FXML private ComboBox<CrsAccountTypeEnumType> accountType_CB;
	@FXML private Label accountType_LB;
	@FXML private ComboBox<OpeningDateEnumType> ddProcedureType_CB;
	@FXML private Label ddProcedureType_LB;
	@FXML private TextField jointAccountCnt_TF;
	@FXML private Label jointAccount_LB;

	/** True in CRS 3.0 (V14) mode, revealing the V14 controls. */
	private BooleanProperty isV14 = new SimpleBooleanProperty(false);
	/** The entry carries further equity interest types beyond those the V14 combo shows. */
	private final List<EquityInterestTypeEnumType> furtherEquityInterestTypes = new ArrayList<>();
	
	@FXML private Button showAccountPaymentsBut;
	@FXML private Button showControllingPersonBut;
	@FXML private Button addAccountHoldButton;
	@FXML private Button acctHoldSearchButton;
	
	@FXML private ToggleGroup typeToggle;
	@FXML private RadioButton indi_RB;
    @FXML private RadioButton orga_RB;

	/**
	 * Shows either the current validation messages or the reason an entry was rejected; each
	 * handleChange call overwrites it through isEntryValid.
	 */
	@FXML private TextArea detailsArea;
	/**
	 * Holds both holder forms on top of each other; initialize binds each one's visibility to its
	 * radio button, so only the selected holder kind is shown.
	 */
	@FXML private StackPane stacki;
	/**
	 * Modal search window, built once in initialize and reused by every search click.
	 */
	private Stage dialogStage;
	
	/**
	 * The sub-views are created once in initialize and reused for every entry; between entries
	 * their presenters are cleared, not replaced.
	 */
	private CrsOrganisationView orgaView;
	private CrsIndividualView indiView;
	private CrsPaymentView paymentView;
	private CrsControllingPersonView controllingPersonView;
	private CrsAcctsearchView searchView;

	@FXML private ImageView imageView;

	/**
	 * The table's item list is the model of all reports; export, totals and finding navigation all
	 * read it directly.
	 */
	@FXML private TableView<CorrectableAccountReportType> accountReports;
	@FXML private TableColumn<CorrectableAccountReportType, String> accNumberColumn;
	@FXML private TableColumn<CorrectableAccountReportType, String> accNameColumn;
	@FXML private TableColumn<CorrectableAccountReportType, String> accTinColumn;
	@FXML private TableColumn<CorrectableAccountReportType, String> accTypeColumn;
	@FXML private TableColumn<CorrectableAccountReportType, String> accBalanceColumn;
	

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The sub-views must exist before they are stacked, bound and wired in addListener, which
		// is why addListener runs last.
		orgaView = new CrsOrganisationView();
		indiView = new CrsIndividualView();
		paymentView = new CrsPaymentView();
		((CrsPaymentPresenter) paymentView.getPresenter()).setCloseButtonListener(eventHandler);
		controllingPersonView = new CrsControllingPersonView();
		((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setCloseButtonListener(eventHandler);
		// Both holder views stay in the stack pane at all times; the bindings only switch
		// visibility, so the hidden form keeps its values.
		stacki.getChildren().addAll(orgaView.getView(),indiView.getView());
		orgaView.getView().visibleProperty().bind(orga_RB.selectedProperty());
		indiView.getView().visibleProperty().bind(indi_RB.selectedProperty());
		
		searchView = new CrsAcctsearchView();
		dialogStage = new Stage();
		dialogStage.setTitle("Account Holder Search");
		dialogStage.initModality(Modality.WINDOW_MODAL);
		// The manager's stage must already exist here, because the search dialog is modal to it.
		dialogStage.initOwner(manager.getStage());
		CrsAcctsearchPresenter searchPresenter = (CrsAcctsearchPresenter) searchView.getPresenter();
		searchPresenter.setSearcher(new AcctHolderSearcherMOImpl());
		searchPresenter.setDialogStage(dialogStage);
		dialogStage.setScene(new Scene(searchView.getView()));

		// Suggests CRS 3 currency codes while typing, but any text is still accepted until
		// insertOrUpdate checks it with fromValue.
		TextFields.bindAutoCompletion(curCode_TF, CurrCodeType.values());
		
		// Each combo entry is shown as "value: description" built from the enum's own methods.
		EnumComboBoxes.fill(acctNumberType_CB, AcctNumberTypeEnumType.values(),
				t -> t.value() + ": " + t.description());
		// Controlling persons belong to an entity account holder, so the button is hidden
		// while an individual is selected.
		showControllingPersonBut.visibleProperty().bind(orga_RB.selectedProperty());

		EnumComboBoxes.fill(selfCertType_CB, CrsSelfCertEnumType.values(),
				t -> t.value() + ": " + t.description());
		EnumComboBoxes.fill(equiteType_CB, EquityInterestTypeEnumType.values(),
				t -> t.value() + ": " + t.description());
		EnumComboBoxes.fill(accountType_CB, CrsAccountTypeEnumType.values(),
				t -> t.value() + ": " + t.description());
		EnumComboBoxes.fill(ddProcedureType_CB, OpeningDateEnumType.values(),
				t -> t.value() + ": " + t.description());
		bindV14Visibility();

		popover = createPopOver();

		addListener();
	}

	/** Binds the visibility of the CRS 3.0 (V14) controls to {@link #isV14}. */
	private void bindV14Visibility() {
		selfCertType_CB.visibleProperty().bind(isV14);
		selfCert_LB.visibleProperty().bind(isV14);
		equiteType_CB.visibleProperty().bind(isV14);
		equiteType_LB.visibleProperty().bind(isV14);
		accountType_CB.visibleProperty().bind(isV14);
		accountType_LB.visibleProperty().bind(isV14);
		ddProcedureType_CB.visibleProperty().bind(isV14);
		ddProcedureType_LB.visibleProperty().bind(isV14);
		jointAccountCnt_TF.visibleProperty().bind(isV14);
		jointAccount_LB.visibleProperty().bind(isV14);
	}

	/**
	 * Switches the CRS 3.0 version. Leaving CRS 3.0 clears the V14-only fields again so no
	 * stale values can travel into a CRS 1.0 message.
	 */
	public void setV14(boolean v14) {
		// The controlling person presenter is told as well, so its own CRS 3.0 handling follows
		// the same switch.
		isV14.setValue(v14);
		((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setIsCRS3(v14);
		// Only switching off clears the V14 fields; switching on leaves the form as it is.
		if (!v14) {
			clearV14Fields();
		}
	}

	/** Clears all CRS 3.0-related fields of the report form. */
	private void clearV14Fields() {
		selfCertType_CB.getSelectionModel().clearSelection();
		equiteType_CB.getSelectionModel().clearSelection();
		// Passing null empties the further types and removes the combo's tooltip.
		setFurtherEquityInterestTypes(null);
		accountType_CB.getSelectionModel().clearSelection();
		ddProcedureType_CB.getSelectionModel().clearSelection();
		jointAccountCnt_TF.clear();
	}

	/**
	 * Keeps the equity interest types beyond the one shown in the V14 combo box (multi-interest
	 * alignment). They stay in the entry while the form is edited and are simply re-added when
	 * the entry is rebuilt with the displayed combo value. The full list is visible as tooltip
	 * on the combo box.
	 */
	private void setFurtherEquityInterestTypes(List<EquityInterestTypeEnumType> further) {
		// Cleared first so the further types of one entry never carry over into the next one
		// loaded.
		furtherEquityInterestTypes.clear();
		if (Objects.nonNull(further)) {
			// addAll copies the elements, so later changes to the list passed in (a subList of the
			// report in showAccountReportDetail) do not change this field.
			furtherEquityInterestTypes.addAll(further);
		}
		// No tooltip when there is nothing beyond the combo value; otherwise it lists the further
		// codes joined by ", ".
		if (furtherEquityInterestTypes.isEmpty()) {
			equiteType_CB.setTooltip(null);
		} else {
			equiteType_CB.setTooltip(new Tooltip("Further equity interest types of this account report (kept when the report is updated): "
					+ furtherEquityInterestTypes.stream().map(EquityInterestTypeEnumType::value).collect(Collectors.joining(", "))));
		}
	}

	private void addListener() {		
		accountReports.getSelectionModel().selectedItemProperty().addListener(
	            (observable, oldValue, newValue) -> {
	            	// While revertingSelection is set the listener returns at once, so a selection
	            	// change made in that state neither prompts nor reloads the form.
	            	if (revertingSelection) {
						return;
					}
	            	if (unsavedChanges) {
                    	Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                    	dialog.setTitle("Please confirm");
                    	dialog.setHeaderText("Unsaved Changes");
                    	dialog.setContentText("Do you want to apply your changes?");
                    	// Only OK saves; cancelling or closing the dialog drops the edits and the
                    	// new row is loaded as normal.
                    	if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent()) {
							// oldValue is the entry that was open before the change; it is null
							// when nothing was selected, e.g. while a new entry was being typed.
							if (!insertOrUpdate(true, oldValue)) {
								// Incomplete or invalid – keep the entry that had been open.
								keepRejectedSelection(accountReports, oldValue);
								return;
							}
                    	}
                    }
	            	// Reached after a successful auto-save, after a declined save, or when there
	            	// were no unsaved changes.
	            	showAccountReportDetail(newValue);
	            }
	    );
		// Every row gets its own context menu; ContextMenuRows.forRow hands the row's report to
		// the remove and duplicate handlers.
		accountReports.setRowFactory(tableView -> {
		    TableRow<CorrectableAccountReportType> row = new TableRow<>();
		    ContextMenu contextMenu = new ContextMenu();
	    	MenuItem removeMenuItem = new MenuItem("Remove");
	    	removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveAcctReportClick));
	        contextMenu.getItems().add(removeMenuItem);
	        MenuItem dupliMenuItem = new MenuItem("Duplicate");
	        dupliMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleDuplicateAcctReportClick));
	        contextMenu.getItems().add(dupliMenuItem);
		    ContextMenuRows.attach(row, contextMenu);
		    return row;
		});

		((CrsIndividualPresenter) indiView.getPresenter()).getChanged().addListener((observable, oldValue, newValue) -> handleChange());
		((CrsOrganisationPresenter) orgaView.getPresenter()).getChanged().addListener((observable, oldValue, newValue) -> handleChange());
		// Text and action listeners all call handleChange, so the status image, add button and
		// unsavedChanges flag follow the form.
		accountNumber_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		docRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		// When the DocRefID field gains focus while null or empty, it is filled with a newly
		// generated ID; a filled field is left alone.
		docRefID_TF.focusedProperty().addListener((obs, oldVal, newVal) -> {
			if (newVal && (Objects.isNull(docRefID_TF.getText()) || docRefID_TF.getText().isEmpty())) {
				setDocRefID(docRefID_TF, DocRefIdType.AR);
			}
		});
		corrDocRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
		acctNumberType_CB.setOnAction(event -> handleChange());
		accountClosed_TB.setOnAction(event -> handleChange());
		undocumentedAccount_TB.setOnAction(event -> handleChange());
		dormantAccount_TB.setOnAction(event -> handleChange());
		// This TextField reports through its action event, which a TextField fires when Enter is
		// pressed in it.
		corrAccountNum_TF.setOnAction(event -> handleChange());
		indi_RB.setOnAction(event -> handleChange());
		orga_RB.setOnAction(event -> handleChange());
		selfCertType_CB.setOnAction(event -> handleChange());
		equiteType_CB.setOnAction(event -> handleChange());
		accountType_CB.setOnAction(event -> handleChange());
		ddProcedureType_CB.setOnAction(event -> handleChange());
		// Recolours only when the text really changes (case ignored): empty or a whole number in
		// 1–200 keeps the neutral background, e.g. 0 or 201 get the error colour; handleChange
		// runs either way.
		jointAccountCnt_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (newValue.isEmpty() || validIntNumberOrEmptyMinMax(jointAccountCnt_TF, 1, 200)) {
					jointAccountCnt_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					jointAccountCnt_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handleChange();
		});
	
		// The colour only marks the field; nothing is rejected here, the real parse happens in
		// insertOrUpdate.
		accountBalance_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (validDecimalNumberOrEmpty(accountBalance_TF)) {
					accountBalance_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					accountBalance_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handleChange();
		});
		
		// Column texts are derived on demand from the report through hkUtils; the table holds no
		// separate display values.
		accNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(hkUtils.getAcctHoldAccountNumber(cellData.getValue())));
		accNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(hkUtils.getAcctHoldName(cellData.getValue())));
		accTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(hkUtils.getAcctHoldTIN(cellData.getValue())));
		accTypeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(hkUtils.getAcctHoldAccountType(cellData.getValue())));
		accBalanceColumn.setCellValueFactory(cellData -> new SimpleStringProperty(hkUtils.getAcctHoldBalance(cellData.getValue())));
	}
	
	/** try to insert or update account report
	 * @param isAutoSave Flag that indicates, an automatic save (e.g. while switching the selected entry to another one) was requested
	 * @param reportToUpdate The entry to replace on an automatic save
	 * @return A value indicating, that the insert or update was succesful / not done because of invalid data
	 */
	private boolean insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate) {
		// The base checks all run before the first return, so the details area lists every problem
		// at once, e.g. an empty account number plus a bad currency code gives two lines.
		boolean valid = true;
		ObjectFactory oFac = new ObjectFactory();
		
		ArrayList<String> errorMessages = new ArrayList<>();
			
		// Trimmed, so "  123 " is stored as "123" and a field of blanks counts as missing.
		String accountNumber = accountNumber_TF.getText().trim();
		if (accountNumber.isEmpty()) {
			errorMessages.add("Account number is a required field.");			
			valid = false;
		}

		MonAmntType accountBalance = oFac.createMonAmntType();
		try {
			// A text that fromValue rejects with IllegalArgumentException becomes an error message
			// instead of stopping the save.
			accountBalance.setCurrCode(CurrCodeType.fromValue(curCode_TF.getText()));
		} catch (IllegalArgumentException e) {
			errorMessages.add(curCode_TF.getText() + " is not a valid currency code. Please enter a valid code.");
			valid = false;
		}

		try {
			// Empty text throws NumberFormatException here, so the balance is mandatory on apply.
			BigDecimal pB = new BigDecimal(accountBalance_TF.getText());
			// Rounds to two decimals half up, e.g. "1250.005" becomes 1250.01 and "7" becomes
			// 7.00.
			pB = pB.setScale(2, BigDecimal.ROUND_HALF_UP);
			// Writing the rounded text back fires the balance listener and thus handleChange,
			// before the result of the save is known.
			accountBalance_TF.setText(pB.toString());
			accountBalance.setValue(pB);
		} catch (NumberFormatException nof) {			
			errorMessages.add(invalidNumberMessage(
					"Account balance", "a number with '.' as decimal separator, e.g. 1250.00"));
			valid = false;
		}

		// The conversion runs through CRS 1.0, whose currency codes lack those added with CRS 3.0.
		for (String lost : unsupportedPaymentCurrencies(paymentView)) {
			errorMessages.add("The payment currency code " + lost
					+ " cannot be carried into a Macao report: the conversion runs through CRS XML 1.0, "
					+ "which does not know the currency codes added with CRS 3.0. Please change the payment currency.");
			valid = false;
		}

		List<PaymentType> paymentsList = getPaymentsListFromView(paymentView);
		List<ControllingPersonType> conPersList = null;
		
		DocSpecType docSpec = oFac.createDocSpecType();
		docSpec.setDocRefId(MacaoUtils.convertZeroLengthToNull(docRefID_TF.getText()));
		docSpec.setCorrDocRefId(MacaoUtils.convertZeroLengthToNull(corrDocRefID_TF.getText()));
		docSpec.setCorrAccountNumber(MacaoUtils.convertZeroLengthToNull(corrAccountNum_TF.getText()));

		PersonPartyType indi = null;
		OrganisationPartyType orga = null;
		CrsAcctHolderTypeEnumType orgType = null;
		// Only the visible holder kind is converted; controlling persons are read only for an
		// organisation holder, so for an individual conPersList stays null.
		if (indi_RB.isSelected()) {
			indi = converter.convert(((CrsIndividualPresenter) indiView.getPresenter()).getPersonPartyType());			
		}
		else {
			conPersList = getControllingPersonsListFromView(controllingPersonView);
			orga = converter.convert(((CrsOrganisationPresenter) orgaView.getPresenter()).getOrganisationPartyType());
			orgType = converter.convert(((CrsOrganisationPresenter) orgaView.getPresenter()).getAcctHolderType());
		}

		// On rejection nothing is built and the table is left untouched.
		if (!valid) {
			String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
			logger.warn("Account not applied: {} invalid field(s)", errorMessages.size());
			reportRejectedEntry(isAutoSave, finalMessage);
			return false;
		}
		
		AcctNumberTypeEnumType accountNumberType = acctNumberType_CB.getSelectionModel().getSelectedItem();
		Boolean isClosed = accountClosed_TB.isSelected();
		Boolean isDormant = dormantAccount_TB.isSelected();
		Boolean isUndocumented = undocumentedAccount_TB.isSelected();
		MoAccountReportV14Fields v14Fields = null;
		// V14 fields are checked only in V14 mode and only after the base checks passed, so a
		// joint-account error shows up once the other errors are fixed; outside V14 mode v14Fields
		// stays null.
		if (isV14.get()) {
			v14Fields = collectV14Fields(errorMessages);
			if (Objects.isNull(v14Fields)) {
				String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
				logger.warn("Account not applied: {} invalid field(s)", errorMessages.size());
				reportRejectedEntry(isAutoSave, finalMessage);
				return false;
			}
		}
		CorrectableAccountReportType report = hkUtils.generateCorrectableAccountReportType(accountBalance, accountNumber,
				docSpec, conPersList, paymentsList, indi, orga, orgType, accountNumberType, isClosed, isDormant,
				isUndocumented, v14Fields);
			if (!isAutoSave) {
				// Reset before the list changes so that the selection events raised by remove, add
				// and clearSelection do not prompt to save again.
				unsavedChanges=false;
				int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
				// With a selected row the new report takes its place at the same index; without
				// one it is appended at the end.
				if (selectedIndex >= 0) {
					// update
					accountReports.getItems().remove(selectedIndex);
					accountReports.getItems().add(selectedIndex, report);
				} else {
					// add
					accountReports.getItems().add(report);
				}
				// Clearing the selection fires the listener with null, which also clears the form;
				// the explicit clear below resets the buttons and image as well.
				accountReports.getSelectionModel().clearSelection();
				clearAccountHolderFormWithoutList();
			} else {
				// Locally switch selection, due to "unsaved changes"
				unsavedChanges=false;
				// The form is not cleared on auto-save because the selection listener loads the
				// newly selected row right after this returns.
				ListReplace.replaceOrAppend(accountReports.getItems(), reportToUpdate, report);
			}
			return true;
	}

	/**
	 * Collects the CRS 3.0 (V14) fields for the entry to build. The further equity interest
	 * types of the edited entry are added after the selected one.
	 *
	 * @return the collected fields, or null if the number of joint account holders is invalid
	 *         (an error message is added to <code>errorMessages</code>).
	 */
	private MoAccountReportV14Fields collectV14Fields(ArrayList<String> errorMessages) {
		// Unselected combos leave null values in the fields object.
		MoAccountReportV14Fields retVal = new MoAccountReportV14Fields()
				.setSelfCert(selfCertType_CB.getSelectionModel().getSelectedItem())
				.setDDProcedure(ddProcedureType_CB.getSelectionModel().getSelectedItem())
				.setAccountType(accountType_CB.getSelectionModel().getSelectedItem());

		EquityInterestTypeEnumType equityInterestType = equiteType_CB.getSelectionModel().getSelectedItem();
		// The further types are kept only while a type is selected in the combo; clearing the
		// combo drops them all. Example: combo A with further types [B, A] gives [A, B], as the
		// second A is skipped.
		if (Objects.nonNull(equityInterestType)) {
			retVal.getEquityInterestType().add(equityInterestType);
			// Keep the further equity interest types of the edited entry (multi-interest
			// alignment) – they are not visible in the V14 combo box.
			for (EquityInterestTypeEnumType further : furtherEquityInterestTypes) {
				if (!retVal.getEquityInterestType().contains(further)) {
					retVal.getEquityInterestType().add(further);
				}
			}
		}

		String jointAccount = jointAccountCnt_TF.getText();
		// A blank field means no joint account count; otherwise it must pass the 1–200 check.
		if (Objects.nonNull(jointAccount) && !jointAccount.trim().isEmpty()) {
			if (!validIntNumberOrEmptyMinMax(jointAccountCnt_TF, 1, 200)) {
				errorMessages.add(invalidNumberMessage("Joint account holders", "a whole number from 1 to 200"));
				return null;
			}
			// Parsed from the trimmed text, so " 12 " is stored as 12.
			retVal.setJointAccountNumber(Integer.valueOf(jointAccount.trim()));
		}
		return retVal;
	}
	
	@FXML
	private void handleAddAccountClick() {
		// A manual save: a rejection is shown only in the details area, with no dialog.
		insertOrUpdate(false, null);
	}

	private List<ControllingPersonType> getControllingPersonsListFromView(CrsControllingPersonView controllingPersonView) {
		CrsControllingPersonPresenter cpp = (CrsControllingPersonPresenter) controllingPersonView.getPresenter();
		// The pop-over works in CRS 3 types; the converter turns its list into the Macao types.
		return converter.convertCrs3CtrlPersList(cpp.getControllingPersonList());
	}

	/** Reports that an entry was not applied – always in the details area, and on an automatic save
	 * additionally as an error dialog.
	 * @param isAutoSave The entry was to be saved automatically.
	 * @param message The complete, final reason.
	 */
	private void reportRejectedEntry(boolean isAutoSave, String message) {
		detailsArea.setText("The entry was not applied:\n" + message);
		if (isAutoSave) {
			// The dialog is added only on auto-save, where the save was caused by a row change
			// rather than by the add button.
			manager.showError("Changes not applied", message, "The account report was not updated", "OK");
		}
	}

	@FXML
	private void handleClearFormClick() {
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
    	dialog.setTitle("Please confirm");
    	dialog.setHeaderText("Remove all Account Holder Reports");
    	dialog.setContentText("All existing reports will be removed.");
    	if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent()) {
    		// clearForm empties both the table and the form fields.
    		clearForm();
    	}
	}
	
	@FXML
	private void handleAccHolderPaymentsPopOver(){
		// The close handler is built from the button, the payment presenter as Validateable and
		// handleChange, so closing the pop-over can restyle the button and re-run handleChange.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountPaymentsBut, (Validateable) paymentView.getPresenter(), this, MoCrsAccountreportPresenter::handleChange);
		showPopOver(paymentView, "Account Holder Payments", showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
	}
	
	@FXML
	private void handleControllingPersonPopOver() {
		// Same wiring as the payment pop-over, for the controlling person list.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showControllingPersonBut, (Validateable) controllingPersonView.getPresenter(), this, MoCrsAccountreportPresenter::handleChange);
		showPopOver(controllingPersonView, "Controlling Persons", showControllingPersonBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
	}
	
	@FXML
	private void clearWithSelection() {
		int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
	    if (selectedIndex >= 0) {
	    	// Clearing the selection fires the selection listener with null, which may offer to
	    	// save and then empties the form.
	    	accountReports.getSelectionModel().clearSelection(selectedIndex);	    
	    }
	}

	@FXML 
	private void handleDocRefUpdateClick(){
		// Replaces any DocRefID in the field, unlike the focus listener, which only fills an empty
		// field.
		setDocRefID(docRefID_TF, DocRefIdType.AR);
	}

	@FXML
	private void handleAcctHoldSearchClick() {
		// called when the user clicks the button
		logger.debug("handleSearchClick");
		((CrsAcctsearchPresenter) searchView.getPresenter()).setAccList(Arrays.asList(accountReports.getItems().toArray(new CorrectableAccountReportType[(accountReports.getItems().size())])));
		// Blocks until the modal dialog is closed.
		dialogStage.showAndWait();
		if (((CrsAcctsearchPresenter) searchView.getPresenter()).isOkClicked()) {
			int select = ((CrsAcctsearchPresenter) searchView.getPresenter()).getSearchIndex();
			// A negative index means no entry was chosen, so the selection stays as it was.
			if (select >= 0) {
				// Selecting the found row goes through the selection listener, so unsaved edits
				// are offered for saving first.
				accountReports.getSelectionModel().clearAndSelect(select);
				accountReports.getFocusModel().focus(select);
				accountReports.scrollTo(select);
			}
		}
	}

	@Override
	public List<CorrectableAccountReportType> getFindingRows() {
		// A read-only view of the live item list, not a snapshot.
		return Collections.unmodifiableList(accountReports.getItems());
	}

	@Override
	public boolean selectFindingRow(CorrectableAccountReportType report) {
		return TableRows.select(accountReports, report);
	}

	/** Controlling person findings open the controlling person pop-over, payment findings the
	 * payment pop-over – other finding kinds are not shown by this report. */
	@Override
	public boolean showFindingEntry(FindingKind kind, int index) {
		// Opens the matching pop-over and selects the entry at index there; the result of
		// TableRows.openList is passed on.
		if (kind == FindingKind.CONTROLLING_PERSON) {
			return TableRows.openList(showControllingPersonBut, this::handleControllingPersonPopOver,
					((CrsControllingPersonPresenter) controllingPersonView.getPresenter())::selectFindingEntry, index);
		} else if (kind == FindingKind.PAYMENT) {
			return TableRows.openList(showAccountPaymentsBut, this::handleAccHolderPaymentsPopOver,
					((CrsPaymentPresenter) paymentView.getPresenter())::selectFindingEntry, index);
		}
		// Any other finding kind is not handled here.
		return false;
	}

	/**
	 * @param accList replaces all account reports currently in list
	 */
	public void setAccountReports(List<CorrectableAccountReportType> accList) {
		// No confirmation: the form and table are emptied, then the given reports are added.
		clearForm();
		addAccountReports(accList);			
	}

	public void setMOAccountReports(List<CorrectableAccountReportType> accList) {
		// Does the same as setAccountReports.
		clearForm();
		addAccountReports(accList);
	}

	
	/**
	 * @param accList adds the list to an existing list of account reports
	 */
	public void addAccountReports(List<CorrectableAccountReportType> accList) {
		// A null list leaves the table unchanged; reports already present are not checked for
		// duplicates.
		if (Objects.nonNull(accList)) {
			accountReports.getItems().addAll(accList);
		}
	}

	public Set<CountryCodeType> getResidenceCountrySet() {
		// Union of the residence country codes of all holders, each code counted once.
		Set<CountryCodeType> countrySet = new HashSet<CountryCodeType>();
		Collection<CorrectableAccountReportType> accReports = this.accountReports.getItems();
		for (CorrectableAccountReportType correctableAccountReportType : accReports) {
			// Null reports and reports without a holder add no countries.
			if (Objects.isNull(correctableAccountReportType) || Objects.isNull(correctableAccountReportType.getAccountHolder())) {
				continue;
			}
			if (Objects.nonNull(correctableAccountReportType.getAccountHolder().getIndividual())) {
				// Individual and organisation codes are both collected when a holder carries both.
				countrySet.addAll(correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode());
			}
			if (Objects.nonNull(correctableAccountReportType.getAccountHolder().getOrganisation())) {
				countrySet.addAll(correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode());
			}
		}
		return countrySet;
	}

	public double getNumberOfCountries() {
		// The set size, returned as a double.
		return getResidenceCountrySet().size();
	}

	/**
	 * @param docType
	 * @param corrMessageRefID
	 * @return list of account reports
	 */
	public List<CorrectableAccountReportType> generateAccountHolderList(OECDDocTypeIndicEnumType docType, String corrMessageRefID) {
		// The returned list holds the same report objects as the table, with their DocSpec changed
		// in place, so the table entries keep the new DocTypeIndic and CorrMessageRefId
		// afterwards.
		List<CorrectableAccountReportType> list = new ArrayList<>();
		for (CorrectableAccountReportType aRep : accountReports.getItems()) {
			try {
				aRep.getDocSpec().setDocTypeIndic(docType);
				aRep.getDocSpec().setCorrMessageRefId(corrMessageRefID);
				list.add(aRep);				
			} catch (Exception e) {
				// An entry whose DocSpec access throws, for example one without a DocSpec, is
				// logged and left out instead of stopping the whole list.
				logger.error("Adding account report failed.", e);
			}
		}
		return list;
	}

	public List<PaymentType> getPaymentsListFromView(CrsPaymentView paymentView) {
		CrsPaymentPresenter presi = (CrsPaymentPresenter) paymentView.getPresenter();
		// Payments go from the pop-over's CRS 3 types through the CRS 1 adapter and then the
		// converter into the Macao types.
		List<ch.section11.tr.crs.PaymentType> crsList =
				Crs3LegacyAdapter.toCrs1PaymentList(presi.getPaymentList());
		return converter.convertPaymentList(crsList);
	}

	/**
	 * @param paymentView
	 * @return the payment currency codes of the view that have no place in a Macao report – the
	 *         conversion runs through CRS 1.0, which does not know these currency codes.
	 */
	private List<String> unsupportedPaymentCurrencies(CrsPaymentView paymentView) {
		List<String> retVal = new ArrayList<>();
		CrsPaymentPresenter presi = (CrsPaymentPresenter) paymentView.getPresenter();
		List<ch.section11.tr.crs3.PaymentType> payments = presi.getPaymentList();
		// No payment list means nothing to report.
		if (Objects.isNull(payments)) {
			return retVal;
		}
		for (ch.section11.tr.crs3.PaymentType payment : payments) {
			// Payments without an amount or a currency code are skipped.
			if (Objects.isNull(payment) || Objects.isNull(payment.getPaymentAmnt())
					|| Objects.isNull(payment.getPaymentAmnt().getCurrCode())) {
				continue;
			}
			String code = payment.getPaymentAmnt().getCurrCode().value();
			// A code that the CRS 1 currency enum cannot resolve is collected once, e.g. two
			// payments in the same unknown code give one entry.
			if (Objects.isNull(EnumCodes.fromValueOrNull(ch.section11.tr.crs.CurrCodeType.class, code))
					&& !retVal.contains(code)) {
				retVal.add(code);
			}
		}
		return retVal;
	}
	
	// Refreshes the add button, status image and details after changes on input fields
	// in the Account Report panel - changes mark the form dirty
	public void handleChange() {
		// The add button is disabled while the form holds no data at all.
		addAccountHoldButton.setDisable(!acctHolderContainsData());

		// Three states: valid shows okImage, invalid with data shows nokImage, an empty form shows
		// no image.
		if (isEntryValid()) {
			imageView.setImage(okImage);
		} else if (acctHolderContainsData()) {
			imageView.setImage(nokImage);
		} else {
			imageView.setImage(null);
		}
		// An empty form counts as having no unsaved changes, so the selection listener does not
		// prompt for it.
		if (!acctHolderContainsData()) {
			detailsArea.clear();
			unsavedChanges=false;
			resetAddButton(addAccountHoldButton, "add-button-med", true);
		} else {
			unsavedChanges=true;
			resetAddButton(addAccountHoldButton, "add-button-med", false);
		}
	}

	private boolean acctHolderContainsData() {
		boolean retVal = false;

		// Any single filled field, set toggle or sub-form with data is enough to count the form as
		// holding data.
		retVal = 	acctNumberType_CB.getSelectionModel().getSelectedIndex() >= 0
		|| ! isNullOrEmpty(accountNumber_TF)
		|| ! isNullOrEmpty(curCode_TF)
		|| ! isNullOrEmpty(accountBalance_TF)
		|| ! isNullOrEmpty(curCode_TF)
		|| ! isNullOrEmpty(docRefID_TF)
		|| ! isNullOrEmpty(corrDocRefID_TF)
		|| accountClosed_TB.isSelected()
		|| undocumentedAccount_TB.isSelected()
		|| dormantAccount_TB.isSelected()
		
		|| ((Validateable) indiView.getPresenter()).containsData()
		|| ((Validateable) orgaView.getPresenter()).containsData()
		|| ((Validateable) paymentView.getPresenter()).containsData()
		|| ((Validateable) controllingPersonView.getPresenter()).containsData();
		
		return retVal;
	}

	private boolean isEntryValid() {
		boolean retVal = true;

		// Besides returning the result, this writes the messages to detailsArea or clears it.
		ArrayList<String> errors = new ArrayList<String>();

		if (isNullOrEmpty(accountNumber_TF)) {
			errors.add("Mandatory field account number is missing");
			retVal = false;
		}

		if (isNullOrEmpty(curCode_TF)) {
			errors.add("Account Number Currency is missing");
			retVal = false;
		}
		
		// Uses validDecimalNumber, a different check from the listener's
		// validDecimalNumberOrEmpty.
		if (!validDecimalNumber(accountBalance_TF)) {
			errors.add("Account balance is not a number: " + accountBalance_TF.getText());
			retVal = false;
		}
		// Only the visible holder form is checked; its isValid is called just to collect its own
		// messages into errors.
		if (indi_RB.isSelected()) {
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

		// Payment and controlling person problems give one generic line each, not their detailed
		// messages.
		if (!isValidatorValid(((Validateable) paymentView.getPresenter()))) {
			errors.add("Invalid payment data");
			retVal = false;
		}
		if (!isValidatorValid(((Validateable) controllingPersonView.getPresenter()))) {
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
	
	private void handleDuplicateAcctReportClick(CorrectableAccountReportType item) {
		// Clearing the selection first fires the listener, which may offer to save the open entry
		// and then clears the form.
		accountReports.getSelectionModel().clearSelection();		
		// The copy keeps the holder, currency, controlling persons, correction account number and
		// V14 fields of the source; the lines below blank the fields that identify an entry.
		showAccountReportDetail(item);		
		accountNumber_TF.clear();
		acctNumberType_CB.getSelectionModel().clearSelection();
		accountClosed_TB.setSelected(false);
		undocumentedAccount_TB.setSelected(false);
		dormantAccount_TB.setSelected(false);
		
		accountBalance_TF.clear();

		docRefID_TF.clear();
		corrDocRefID_TF.clear();

		((CrsPaymentPresenter) paymentView.getPresenter()).clearForm();		
		resetButtonStyle(showAccountPaymentsBut);
		// With no selection, applying the form adds a new entry instead of updating the source.
		addAccountHoldButton.setText("ADD TO LIST");
	}
	
	private void showAccountReportDetail(CorrectableAccountReportType report) {

		// The form is cleared first so no value from the previous entry survives in a field the
		// new report leaves empty.
		clearAccountHolderFormWithoutList();		
		if (Objects.nonNull(report)) {
			FIAccountNumberType acctNumber = report.getAccountNumber();
			
			if (Objects.nonNull(acctNumber)) {
				setTextInputControlSave(acctNumber.getValue(), accountNumber_TF);
				if (Objects.nonNull(acctNumber.getAcctNumberType())) {
					acctNumberType_CB.getSelectionModel().select(acctNumber.getAcctNumberType());
				}
				setCheckBoxSave(acctNumber.isClosedAccount(),accountClosed_TB);
				setCheckBoxSave(acctNumber.isDormantAccount(),dormantAccount_TB);
				setCheckBoxSave(acctNumber.isUndocumentedAccount(),undocumentedAccount_TB);
			}

			MonAmntType acctBalance = report.getAccountBalance();
			if (Objects.nonNull(acctBalance)) {
				if (Objects.nonNull(acctBalance.getCurrCode())) {
					setTextInputControlSave(acctBalance.getCurrCode().value(), curCode_TF);
				}
				if (Objects.nonNull(acctBalance.getValue())) {
					setTextInputControlSave(acctBalance.getValue().toString(), accountBalance_TF);
				}
			}
			AccountHolderType acctHolder = report.getAccountHolder();
			if (Objects.nonNull(acctHolder)) {
				PersonPartyType indi = acctHolder.getIndividual();
				if (Objects.nonNull(indi)) {
					((CrsIndividualPresenter) indiView.getPresenter()).setPersonPartyType(converter2.convertToCrs3(indi));
					indi_RB.setSelected(true);
				} else {
					OrganisationPartyType orga = acctHolder.getOrganisation();
					CrsAcctHolderTypeEnumType orgaType = acctHolder.getAcctHolderType();			
					if (Objects.nonNull(orga)) {
						((CrsOrganisationPresenter) orgaView.getPresenter()).setOrganisationPartyType(converter2.convertToCrs3(orga));
						orga_RB.setSelected(true);
					}
					// Setting either the organisation or the holder type selects the organisation
					// form.
					if (Objects.nonNull(orgaType)) {
						((CrsOrganisationPresenter) orgaView.getPresenter()).setCrsAcctHolderType(converter2.convertToCrs3(orgaType));
						orga_RB.setSelected(true);
					}				
				}
			}
			
			((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setControllingPersonList(converter2.convertCtrlPersListToCrs3(report.getControllingPerson()));
			setButtonStyleClass(showControllingPersonBut, (Validateable) controllingPersonView.getPresenter());
			((CrsPaymentPresenter) paymentView.getPresenter()).setPaymentList(Crs3LegacyAdapter.toCrs3PaymentList(converter2.convertPaymentList(report.getPayment())));
			setButtonStyleClass(showAccountPaymentsBut, (Validateable) paymentView.getPresenter());
			
			// CRS 3.0 (V14) fields
			AccountHolderType v14Holder = report.getAccountHolder();
			if (Objects.nonNull(v14Holder)) {
				selfCertType_CB.getSelectionModel().select(v14Holder.getSelfCert());
				List<EquityInterestTypeEnumType> equityInterestTypes = v14Holder.getEquityInterestType();
				// Example: types [A, B, C] show A in the combo and keep [B, C] as further types
				// for the export.
				if (!equityInterestTypes.isEmpty()) {
					equiteType_CB.getSelectionModel().select(equityInterestTypes.get(0));
					// Multi-interest entries keep the further types for the export round trip.
					setFurtherEquityInterestTypes(equityInterestTypes.subList(1, equityInterestTypes.size()));
				}
			}
			accountType_CB.getSelectionModel().select(report.getAccountType());
			ddProcedureType_CB.getSelectionModel().select(report.getDDProcedure());
			if (Objects.nonNull(report.getJointAccount()) && Objects.nonNull(report.getJointAccount().getNumber())) {
				setTextInputControlSave(String.valueOf(report.getJointAccount().getNumber()), jointAccountCnt_TF);
			}
			
			DocSpecType docSpec = report.getDocSpec();
			if (Objects.nonNull(docSpec)) {
				setTextInputControlSave(docSpec.getDocRefId(), docRefID_TF);
				setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocRefID_TF);
				setTextInputControlSave(docSpec.getCorrAccountNumber(), corrAccountNum_TF);
			}
			// A loaded entry is updated in place by the add button, which now reads UPDATE.
			addAccountHoldButton.setText("UPDATE");
			// handleChange refreshes the image and details for the loaded entry before the add
			// button style is reset.
			handleChange();
			resetAddButton(addAccountHoldButton, "add-button-med", true);
		} else {
			addAccountHoldButton.setText("ADD TO LIST");
			handleChange();
			imageView.setImage(null);
		}
		// Each setter above fired listeners that set unsavedChanges; resetting it last means
		// loading an entry does not count as an edit.
		unsavedChanges=false;
	}
	
	protected void setDocRefID(TextField tf, DocRefIdType type) {
		// The text comes from the validator's DocRefID rule.
		tf.setText(validator.getDocRefIDRule().getStringInstance());
	}

	private void handleRemoveAcctReportClick(CorrectableAccountReportType report) {
		// Removal goes through the inherited removeRow, with the row's report as given by the
		// context menu.
		removeRow(accountReports, report);
	}
	
	/**
	 * Resets every form field and sub-form but leaves the table entries untouched.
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

		clearV14Fields();

		((CrsPaymentPresenter) paymentView.getPresenter()).clearForm();

		((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).clearForm();
		((CrsIndividualPresenter) indiView.getPresenter()).clearForm();
		((CrsOrganisationPresenter) orgaView.getPresenter()).clearForm();

		detailsArea.clear();
		
		resetButtonStyle(showAccountPaymentsBut);
		resetButtonStyle(showControllingPersonBut);		
		addAccountHoldButton.setText("ADD TO LIST");
		resetAddButton(addAccountHoldButton, "add-button-med", true);
		// Disabled until handleChange finds data in the form again.
		addAccountHoldButton.setDisable(true);		
		imageView.setImage(null);
	}

	/**
	 * Left empty so the inherited button styling is not applied to this presenter's buttons.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		//Do not manage localy
	}
	
	/**
	 * Left empty: this presenter is embedded in the main model and is never closed on its own.
	 */
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		//Do not close (local to model)
	}
	
	@Override
	public void clearForm() {
		// Clears the form first, then every report in the table.
		clearAccountHolderFormWithoutList();		
		if (Objects.nonNull(accountReports.getItems())) {
			accountReports.getItems().clear();
		}		
		
	}

	@Override
	public boolean containsData() {
		// Depends only on the table entries; a filled but unsaved form does not count.
		return !accountReports.getItems().isEmpty();
	}

	/**
	 * @return true if no errors were added to the list
	 */
	@Override
	public boolean isValid(List<String> errors) {
		// A null list is replaced locally so the size comparison can run.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		int noOfInititalErrors = errors.size();
		
		// The collected messages are logged joined by newlines.
		logger.error(errors.stream().collect(Collectors.joining("\n")));
		return errors.size() == noOfInititalErrors;		
	}

	/**
	 * @return number of accounts reported
	 */
	public double getNumberOfAccounts() {
		// Returns 0 while the table has not been injected yet.
		if (Objects.nonNull(accountReports)) {
			return accountReports.getItems().size();
		}
		return 0d;
	}
	
	/**
	 * @return the sum of the account amount
	 */
	public BigDecimal getAmount() {
		// Plain sum of the balance values, without looking at currency codes, e.g. 1250.00 and
		// 10.50 give 1260.50; reports without a balance add nothing.
		BigDecimal retVal = BigDecimal.ZERO;
		ObservableList<CorrectableAccountReportType> list = accountReports.getItems();
		for (CorrectableAccountReportType correctableAccountReportType : list) {
			if (Objects.isNull(correctableAccountReportType) || Objects.isNull(correctableAccountReportType.getAccountBalance()) || Objects.isNull(correctableAccountReportType.getAccountBalance().getValue()) ) {
				continue;
			}
			retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
		}
    	return retVal;
    }

    /**
	 * Assigns a new DocRefID to every account report in the list.
	 */
	public void resetAllDocRefIDs() {
		// Each report gets its own newly generated DocRefID from the validator's rule, replacing
		// the old one.
		for (CorrectableAccountReportType correctableAccountReportType : accountReports.getItems()) {
			correctableAccountReportType.getDocSpec().setDocRefId(validator.getDocRefIDRule().getStringInstance());
		}
	}
}
