/*
 * Edits the list of account reports for one submission in a JavaFX screen. The top form holds
 * account fields, an individual or organisation holder view chosen by radio buttons, and pop-overs
 * for payments and controlling persons; the table below holds the saved reports. Every input
 * change goes through handleChange, which updates the add button, the status icon and the
 * inherited unsavedChanges flag. Selecting a row loads it into the form through
 * showAccountReportDetail. insertOrUpdate validates the form, builds a report through cnUtils and
 * replaces or appends it in the table. Payment and controlling-person lists pass through
 * Crs3LegacyAdapter and the CN converters in both directions, and public methods give the owning
 * screen the table contents, totals, residence countries and bulk DocRefId changes.
 */
package ch.section11.tr.presentation.cn.cncrsacctrep;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.AccountHolderSearcher;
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
import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.FindingRows;
import ch.section11.tr.presentation.ListReplace;
import ch.section11.tr.presentation.TableRows;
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
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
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
 * Also implements FindingRows, so finding navigation can select a report row and open its payment
 * or controlling-person list at a given entry.
 */
public class CnCrsAcctrepPresenter
        extends AbstractPresenter
        implements Initializable, Validateable, FindingRows<AccountReportType> {

    static final Logger logger = LoggerFactory.getLogger(CnCrsAcctrepPresenter.class);

    /**
     * Fills the two combo boxes, builds the report object in insertOrUpdate, supplies the table
     * column texts and converts payment and controlling-person lists into CN types.
     */
    @Inject
    CNCRSUtils cnUtils;

    /**
     * Converts a stored report's controlling persons and payments back, in
     * showAccountReportDetail, before Crs3LegacyAdapter hands them to the sub-presenters.
     */
    @Inject
    CNConverter converter2;

    @FXML
    private TextField accountNumber_TF;

    @FXML
    private TextField openingFIName_TF;

    /**
     * Filled by cnUtils in initialize; its value becomes the report's holder type and is not part
     * of the data check in acctHolderContainsData.
     */
    @FXML
    private ComboBox<AccountHolderTypeEnumType> acctHolderType_CB;

    /**
     * Filled by cnUtils in initialize; saved as the account treatment and loaded back from the
     * report's due-diligence indicator.
     */
    @FXML
    private ComboBox<AccountTreatmentType> acctTreatment_CB;

    /**
     * Saved as the report's closed-account flag.
     */
    @FXML
    private ToggleButton accountClosed_TB;

    /**
     * Saved as the report's self-certification flag.
     */
    @FXML
    private ToggleButton selfCertified_TB;

    @FXML
    private TextField accountBalance_TF;

    @FXML
    private TextField curCode_TF;

    /**
     * Gets a generated value from setDocRefID on focus when it is empty; empty text is stored as
     * null in the DocSpec.
     */
    @FXML
    private TextField docRefID_TF;

    /**
     * Stored as the DocSpec's CorrDocRefId, with empty text turned into null.
     */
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

    /**
     * Groups indi_RB and orga_RB, which decide both which holder view is visible and which party
     * insertOrUpdate reads.
     */
    @FXML
    private ToggleGroup typeToggle;

    @FXML
    private RadioButton indi_RB;

    @FXML
    private RadioButton orga_RB;

    /**
     * Shows validation errors from isEntryValid and messages from DocRefId generation.
     */
    @FXML
    private TextArea detailsArea;

    /**
     * Holds the organisation and individual views on top of each other; visibility bindings to the
     * radio buttons show the selected one.
     */
    @FXML
    private StackPane stacki;

    /**
     * Modal search window, built once in initialize and reused by every search click.
     */
    private Stage dialogStage;

    /**
     * Sub-views are created in initialize, and their presenters are cast to concrete types
     * wherever they are used.
     */
    private CnOrganisationView orgaView;

    private CnIndividualView indiView;

    private CrsPaymentView paymentView;

    private CrsControllingPersonView controllingPersonView;

    private CrsAcctsearchView searchView;

    /**
     * Status icon: the inherited okImage for a valid entry, nokImage for data that fails
     * validation, no image for an empty form.
     */
    @FXML
    private ImageView imageView;

    /**
     * The table's item list is the model that getAccountReports, getAmount, getResidenceCountrySet
     * and the DocRefId bulk methods read.
     */
    @FXML
    private TableView<AccountReportType> accountReports;
    @FXML
    private TableColumn<AccountReportType,String> accNumberColumn;
    @FXML
    private TableColumn<AccountReportType,String> accNameColumn;
    @FXML
    private TableColumn<AccountReportType,String> accTinColumn;
    @FXML
    private TableColumn<AccountReportType,String> accTypeColumn;
    @FXML
    private TableColumn<AccountReportType,String> accBalanceColumn;


    public CnCrsAcctrepPresenter() {
        super();
    }

    /**
     * addListener is called last because it registers on the presenters of the sub-views created
     * above. dialogStage.initOwner reads manager.getStage(), so the inherited manager must be
     * available when FXML calls this method.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        orgaView = new CnOrganisationView();
        indiView = new CnIndividualView();
        paymentView = new CrsPaymentView();
        ((CrsPaymentPresenter) paymentView.getPresenter()).setCloseButtonListener(eventHandler);
        controllingPersonView = new CrsControllingPersonView();
        ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setCloseButtonListener(eventHandler);
        // Both holder views stay in the stack; the bindings below show only the one whose radio
        // button is selected.
        stacki.getChildren().addAll(orgaView.getView(), indiView.getView());
        orgaView.getView().visibleProperty().bind(orga_RB.selectedProperty());
        indiView.getView().visibleProperty().bind(indi_RB.selectedProperty());
        searchView = new CrsAcctsearchView();
        dialogStage = new Stage();
        dialogStage.setTitle("Account Holder Search");
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.initOwner(manager.getStage());
        CrsAcctsearchPresenter searchPresenter = ((CrsAcctsearchPresenter) searchView.getPresenter());
        // Searches with the CN implementation of AccountHolderSearcher.
        searchPresenter.setSearcher((AccountHolderSearcher) new AcctHolderSearcherCNImpl());
        searchPresenter.setDialogStage(dialogStage);
        dialogStage.setScene(new Scene(searchView.getView()));
        // Currency code field suggests every CurrCodeType value; insertOrUpdate later rejects text
        // that CurrCodeType.fromValue does not accept.
        TextFields.bindAutoCompletion(curCode_TF, CurrCodeType.values());
        cnUtils.fillAccountHolderTypeCombox(acctHolderType_CB);
        cnUtils.fillAccountTreatmentTypeCombobox(acctTreatment_CB);
        // Controlling persons are shown only for organisation holders, matching insertOrUpdate,
        // which reads them only in the organisation branch.
        showControllingPersonBut.visibleProperty().bind(orga_RB.selectedProperty());
        popover = createPopOver();
        addListener();
    }

    private void addListener() {
        // revertingSelection is set while keepRejectedSelection restores the old row, so that
        // restore does not prompt again or reload the form.
        accountReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if(revertingSelection) {
                return;
            }
            // With unsaved edits the user may apply them to the previously selected row. If that
            // autosave is rejected, the selection reverts and the new row is not shown. If the
            // user declines, the edits are dropped and the new row loads.
            if(unsavedChanges) {
                Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                dialog.setTitle("Please confirm");
                dialog.setHeaderText("Unsaved Changes");
                dialog.setContentText("Do you want to apply your changes?");
                Optional<ButtonType> answer = dialog.showAndWait().filter(b -> b==ButtonType.OK);
                if(answer.isPresent()) {
                    if(!insertOrUpdate(true, oldValue)) {
                        keepRejectedSelection(accountReports, oldValue);
                        return; //prevent selection change
                    }
                }
            }
            // newValue is null when the selection is cleared, which resets the form to add mode.
            showAccountReportDetail(newValue);
        });
        // Each row gets its own context menu; ContextMenuRows.forRow hands the row's current item
        // to the remove or duplicate handler.
        accountReports.setRowFactory(tableView -> {
            final TableRow<AccountReportType> row = new TableRow<>();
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
        ((CnIndividualPresenter) indiView.getPresenter()).changedProperty().addListener(
                (observable, oldValue, newValue) -> { handleChange(); });
        ((CnOrganisationPresenter)orgaView.getPresenter()).changedProperty().addListener(
                (observable, oldValue, newValue) -> { handleChange(); });
        // Text edits, like changes in the two holder sub-views registered above, all call
        // handleChange so the button, icon and unsaved flag stay current.
        accountNumber_TF.textProperty().addListener( (observable, oldValue, newValue) -> { handleChange(); });
        openingFIName_TF.textProperty().addListener( (observable, oldValue, newValue) -> { handleChange(); });
        docRefID_TF.textProperty().addListener( (observable, oldValue, newValue) -> { handleChange(); });
        // Gaining focus on an empty DocRefId field generates an ID at once; a filled field is left
        // as it is.
        docRefID_TF.focusedProperty().addListener( (observable, oldVal, newVal) -> {
            if(newVal) {
                if(Objects.isNull(docRefID_TF.getText()) || docRefID_TF.getText().isEmpty()) {
                    setDocRefID(docRefID_TF, DocRefIdType.AR);
                }
            }
        });
        corrDocRefID_TF.textProperty().addListener( (observable, oldValue, newValue) -> { handleChange(); });
        // Combo boxes, toggle buttons and radio buttons report changes through their action events
        // rather than value listeners.
        acctHolderType_CB.setOnAction((ActionEvent event) -> {
            handleChange();
        });
        acctTreatment_CB.setOnAction((ActionEvent event) -> {
            handleChange();
        });
        accountClosed_TB.setOnAction((ActionEvent event) -> {
            handleChange();
        });
        selfCertified_TB.setOnAction((ActionEvent event) -> {
            handleChange();
        });
        indi_RB.setOnAction((ActionEvent event) -> {
            handleChange();
        });
        orga_RB.setOnAction((ActionEvent event) -> {
            handleChange();
        });
        // The colour check runs only when the text really changed, ignoring case; handleChange
        // runs on every event.
        accountBalance_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // Empty text passes this check, so an empty balance is not coloured; isEntryValid
                // still marks it invalid.
                if (validDecimalNumberOrEmpty(accountBalance_TF)) {
                    accountBalance_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    // highlight an invalid balance
                    accountBalance_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleChange();
        });

        // Each cell wraps a string that cnUtils computes from the report; edits show up because
        // insertOrUpdate puts a new report object into the list.
        accNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cnUtils.getAcctHoldAccountNumber(cellData.getValue())));
        accNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cnUtils.getAcctHoldName(cellData.getValue())));
        accTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cnUtils.getAcctHoldTIN(cellData.getValue())));
        accTypeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cnUtils.getAcctHoldAccountType(cellData.getValue())));
        accBalanceColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cnUtils.getAcctHoldBalance(cellData.getValue())));
    }

    /**
     * Turns every report into a correction: the current DocRefId moves to CorrDocRefId and
     * DocRefId becomes empty. Clearing the selection first fires the selection listener, which may
     * offer to save pending edits and then resets the form. Every row needs a non-null DocSpec.
     */
    public void correctAllDocRefIDs() {
        accountReports.getSelectionModel().clearSelection();
        for(AccountReportType correctableAccountReportType : accountReports.getItems()) {
            correctableAccountReportType.getDocSpec().setCorrDocRefId(correctableAccountReportType.getDocSpec().getDocRefId());
            correctableAccountReportType.getDocSpec().setDocRefId("");
        }
    }

    /**
     * Called with isAutoSave false and no report from the add button, and with isAutoSave true and
     * the previously selected report from the selection listener. All field errors are gathered
     * before entryRejected reports them, and the result is false when the entry is rejected.
     */
    private boolean insertOrUpdate(final boolean isAutoSave, final AccountReportType reportToUpdate) {
        boolean valid = true;
        ObjectFactory oFac = new ObjectFactory();
        ArrayList<String> errorMessages = new ArrayList<>();
        // Surrounding spaces are removed, so an account number of only spaces counts as missing.
        String accountNumber = accountNumber_TF.getText().trim();
        if (accountNumber.isEmpty()) {
            errorMessages.add("Account number is a required field.");
            valid = false;
        }
        MonAmntType accountBalance = oFac.createMonAmntType();
        // CurrCodeType.fromValue throws IllegalArgumentException for text that is not a known
        // code, including empty text.
        try {
            accountBalance.setCurrCode(CurrCodeType.fromValue(curCode_TF.getText()));
        } catch (IllegalArgumentException e) {
            errorMessages.add(curCode_TF.getText() + " is not a valid currency code. Please enter a valid code.");
            valid = false;
        }
        try {
            // The balance is rounded to two places, half up, and written back to the field:
            // "12.345" becomes 12.35 and "1250" becomes 1250.00. Empty or non-numeric text throws
            // NumberFormatException. Writing the text fires the balance listener and handleChange.
            BigDecimal pB = new BigDecimal(accountBalance_TF.getText());
            pB = pB.setScale(2, RoundingMode.HALF_UP);
            accountBalance_TF.setText(pB.toString());
            accountBalance.setValue(pB);
        } catch (NumberFormatException nof) {
            errorMessages.add(invalidNumberMessage("Account balance", "a number with '.' as decimal separator, e.g. 1250.00"));
            valid = false;
        }
        // Payments are read for both holder kinds.
        List<PaymentType> paymentsList = getPaymentsListFromView(paymentView);
        // Stays null for an individual holder, because controlling persons are read only in the
        // organisation branch.
        List<ControllingPersonType> conPersList = null;
        DocSpecType docSpec = oFac.createDocSpecType();
        // Empty ID text is stored as null rather than as an empty string.
        docSpec.setDocRefId(CNCRSUtils.convertZeroLengthToNull(docRefID_TF.getText()));
        docSpec.setCorrDocRefId(CNCRSUtils.convertZeroLengthToNull(corrDocRefID_TF.getText()));
        PersonPartyType indi = null;
        OrganisationPartyType orga = null;
        AccountHolderTypeEnumType orgType = acctHolderType_CB.getValue();
        // Only the selected party is read and the other stays null; with neither radio button
        // selected, the organisation branch runs.
        if (indi_RB.isSelected()) {
            indi = ((CnIndividualPresenter) indiView.getPresenter()).getPersonPartyType();
        } else {
            conPersList = getControllingPersonsListFromView(controllingPersonView);
            orga = ((CnOrganisationPresenter) orgaView.getPresenter()).getOrganisationPartyType();
        }
        if (!valid) {
            return entryRejected("Account", errorMessages, isAutoSave);
        }
        Boolean isClosed = accountClosed_TB.isSelected();
        Boolean isSelfCert = selfCertified_TB.isSelected();
        AccountTreatmentType acctTreatT = acctTreatment_CB.getValue();
        String openingFiName = CNCRSUtils.convertZeroLengthToNull(openingFIName_TF.getText());
        AccountReportType report = cnUtils.generateAccountReportType(accountNumber, accountBalance, isClosed,
                isSelfCert, acctTreatT, paymentsList, indi, orga, conPersList, docSpec, orgType, openingFiName, errorMessages);
        // unsavedChanges is cleared before the list changes, because the selection changes below
        // fire the selection listener, which would otherwise ask again to save the same edits.
        if (!isAutoSave) {                                         // add or update from 'add' or 'update' button
            unsavedChanges = false;
            int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
            // With a selected row the new report takes its place at the same index; without one it
            // is appended.
            if (selectedIndex >= 0) {
                accountReports.getItems().remove(selectedIndex);
                accountReports.getItems().add(selectedIndex, report);
            } else {
                accountReports.getItems().add(report);
            }
            accountReports.getSelectionModel().clearSelection();
            clearAccountHolderFormWithoutList();
        } else {
            // The autosave path replaces reportToUpdate in the list, or appends if it is no longer
            // there, and leaves the form and selection to the listener.
            unsavedChanges = false;
            ListReplace.replaceOrAppend(accountReports.getItems(), reportToUpdate, report);
        }
        return true;
    }

    @FXML
    private void handleAddAccountClick() {
        insertOrUpdate(false, null);
    }

    /**
     * The presenter's list goes through the adapter into the older controlling-person type, then
     * through cnUtils into the CN type stored on the report.
     */
    private List<ControllingPersonType> getControllingPersonsListFromView(CrsControllingPersonView controllingPersonView) {
        final CrsControllingPersonPresenter cpp = (CrsControllingPersonPresenter) controllingPersonView.getPresenter();
        final List<ch.section11.tr.crs.ControllingPersonType> cppList = Crs3LegacyAdapter.toCrs1CtrlPersList(cpp.getControllingPersonList());
        return cnUtils.convertCtrlPersList(cppList);
    }

    /**
     * Removes every report from the table as well as the form contents, but only after the user
     * confirms with OK.
     */
    @FXML
    private void handleClearFormClick() {
        final Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Remove all Account Holder Reports");
        dialog.setContentText("All existing reports will be removed.");
        Optional<ButtonType> answer = dialog.showAndWait().filter(b -> b==ButtonType.OK);
        if(answer.isPresent()) {
            clearForm();
        }
    }

    /**
     * When the pop-over window closes, the generated handler restyles the button from the payment
     * presenter's validity and calls handleChange on this presenter.
     */
    @FXML
    private void handleAccHolderPaymentsPopOver() {
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountPaymentsBut, (Validateable) paymentView.getPresenter(), this, CnCrsAcctrepPresenter::handleChange);
        showPopOver(paymentView, "Account Holder Payments", showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
    }

    /**
     * Same pattern as the payments pop-over, for the controlling-person list.
     */
    @FXML
    private void handleControllingPersonPopOver() {
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showControllingPersonBut, (Validateable) controllingPersonView.getPresenter(), this, CnCrsAcctrepPresenter::handleChange);
        showPopOver(controllingPersonView, "Controlling Persons", showControllingPersonBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
    }

    /**
     * Deselecting fires the selection listener, which may offer to save and then loads an empty
     * form in add mode.
     */
    @FXML
    private void clearWithSelection() {
        int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            accountReports.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    /**
     * Generates a new DocRefId even when the field already has one.
     */
    @FXML
    private void handleDocRefUpdateClick() {
        setDocRefID(docRefID_TF, DocRefIdType.AR);
    }

    /**
     * The search gets a copy of the current rows in table order, so the returned index points at
     * the same row in the table. showAndWait blocks until the modal dialog closes; a negative
     * index means nothing was chosen.
     */
    @FXML
    private void handleAcctHoldSearchClick() {
        logger.debug("handleSearchClick");
        ((CrsAcctsearchPresenter) searchView.getPresenter()).setAccList(Arrays.asList(accountReports.getItems().toArray(new AccountReportType[accountReports.getItems().size()])));
        dialogStage.showAndWait();
        if (((CrsAcctsearchPresenter) searchView.getPresenter()).isOkClicked()) {
            int select = ((CrsAcctsearchPresenter) searchView.getPresenter()).getSearchIndex();
            if (select >= 0) {
                accountReports.getSelectionModel().clearAndSelect(select);
                accountReports.getFocusModel().focus(select);
                accountReports.scrollTo(select);
            }
        }
    }

    /**
     * A read-only view of the live items, so later table changes show through it.
     */
    @Override
    public List<AccountReportType> getFindingRows() {
        return Collections.unmodifiableList(accountReports.getItems());
    }

    @Override
    public boolean selectFindingRow(final AccountReportType report) {
        return TableRows.select(accountReports, report);
    }

    /**
     * Controlling-person findings open that pop-over and select the entry at index; payment
     * findings do the same for payments; any other kind returns false without opening anything.
     */
    @Override
    public boolean showFindingEntry(final FindingKind kind, final int index) {
        if (kind == FindingKind.CONTROLLING_PERSON) {
            return TableRows.openList(showControllingPersonBut, this::handleControllingPersonPopOver, ((CrsControllingPersonPresenter) (controllingPersonView.getPresenter()))::selectFindingEntry, index);
        } else {
            return kind == FindingKind.PAYMENT
                    && TableRows.openList(showAccountPaymentsBut, this::handleAccHolderPaymentsPopOver, ((CrsPaymentPresenter) (paymentView.getPresenter()))::selectFindingEntry, index);
        }
    }

    /**
     * Replaces the table contents and clears the form first.
     */
    public void setAccountReports(List<AccountReportType> accList) {
        clearForm();
        addAccountReports(accList);
    }

    /**
     * A null list is ignored; reports are appended after the existing rows.
     */
    public void addAccountReports(List<AccountReportType> accList) {
        if (Objects.nonNull(accList))
            accountReports.getItems().addAll(accList);
    }

    /**
     * Returns a copy, so callers can change it without touching the table; before FXML injection
     * the table is null and an empty list is returned.
     */
    public List<AccountReportType> getAccountReports() {
        return Objects.nonNull(accountReports) ? new ArrayList<>(accountReports.getItems()) : new ArrayList<>();
    }

    /**
     * Collects the residence countries of individual and organisation holders across all reports;
     * reports without a holder are skipped, and the set keeps each country once, so two holders in
     * the same country add one entry.
     */
    public Set<CountryCodeType> getResidenceCountrySet() {
        Set<CountryCodeType> countrySet = new HashSet<>();
        Collection<AccountReportType> accReports = accountReports.getItems();
        for (AccountReportType correctableAccountReportType : accReports) {
            if(!Objects.isNull(correctableAccountReportType) && !Objects.isNull(correctableAccountReportType.getAccountHolder())) {
                if(Objects.nonNull(correctableAccountReportType.getAccountHolder().getIndividual())) {
                    countrySet.addAll(correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode());
                }
                if(Objects.nonNull(correctableAccountReportType.getAccountHolder().getOrganisation())) {
                    countrySet.addAll(correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode());
                }
            }
        }
        return countrySet;
    }

    /**
     * The count of distinct residence countries from getResidenceCountrySet, returned as a double.
     */
    public double getNumberOfCountries() {
        return getResidenceCountrySet().size();
    }

    /**
     * Sets the document type on each report in place, so the table's objects change too, and
     * returns them in table order. A report whose update throws, for example one without a
     * DocSpec, is logged and left out of the result.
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
     * The payment presenter's list goes through the adapter into the older payment type, then
     * through cnUtils into CN payments.
     */
    public List<PaymentType> getPaymentsListFromView(CrsPaymentView paymentView) {
        final CrsPaymentPresenter presi = (CrsPaymentPresenter) paymentView.getPresenter();
        final List<ch.section11.tr.crs.PaymentType> crsList = Crs3LegacyAdapter.toCrs1PaymentList(presi.getPaymentList());
        return cnUtils.convertPaymentList(crsList);
    }

    /**
     * The add button is enabled only when the form holds data. An empty form also clears the
     * details text and unsavedChanges; any data marks the form as unsaved.
     */
    public void handleChange() {
        addAccountHoldButton.setDisable(!acctHolderContainsData());
        if (isEntryValid()) {
            imageView.setImage(okImage);
        } else if (acctHolderContainsData()) {
            imageView.setImage(nokImage);
        } else {
            imageView.setImage(null);
        }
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
     * Any filled text field, set toggle, chosen treatment or data in a sub-presenter counts as
     * data.
     */
    private boolean acctHolderContainsData() {
        boolean retVal = !isNullOrEmpty(accountNumber_TF) || !isNullOrEmpty(curCode_TF) || !isNullOrEmpty(openingFIName_TF) || !isNullOrEmpty(accountBalance_TF) || !isNullOrEmpty(curCode_TF) || !isNullOrEmpty(docRefID_TF) || !isNullOrEmpty(corrDocRefID_TF) || accountClosed_TB.isSelected() || selfCertified_TB.isSelected() || acctTreatment_CB.getSelectionModel().getSelectedIndex() >= 0 || ((Validateable) (indiView.getPresenter())).containsData() || ((Validateable) (orgaView.getPresenter())).containsData() || ((Validateable) (paymentView.getPresenter())).containsData() || ((Validateable) (controllingPersonView.getPresenter())).containsData();
        return retVal;
    }

    /**
     * Collects every error into detailsArea instead of stopping at the first one, and clears the
     * area when the entry is valid.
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
        // Unlike the balance listener's check, this one treats an empty balance as invalid.
        if (!validDecimalNumber(accountBalance_TF)) {
            errors.add("Account balance is not a number: " + accountBalance_TF.getText());
            retVal = false;
        }
        // Only the holder view matching the radio selection is validated; its own isValid appends
        // its messages to the list.
        if (indi_RB.isSelected() && !isValidatorValid((Validateable) (indiView.getPresenter()))) {
            ((Validateable) (indiView.getPresenter())).isValid(errors);
            retVal = false;
        }
        if(!indi_RB.isSelected() && !isValidatorValid((Validateable) (orgaView.getPresenter()))) {
            ((Validateable) (orgaView.getPresenter())).isValid(errors);
            retVal = false;
        }
        if (!isValidatorValid((Validateable) (paymentView.getPresenter()))) {
            errors.add("Invalid payment data");
            retVal = false;
        }
        if (!isValidatorValid((Validateable) (controllingPersonView.getPresenter()))) {
            errors.add("Invalid controlling person data");
            retVal = false;
        }
        if (!retVal)
            detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
        else detailsArea.clear();
        return retVal;
    }

    /**
     * Copies a report into the form as a new entry: account-specific fields, flags, treatment,
     * balance, DocRefIds and payments are cleared, while the holder party, controlling persons,
     * currency, holder type and opening FI name stay. With no selection, the add button then
     * appends a new report.
     */
    private void handleDuplicateAcctReportClick(AccountReportType item) {
        accountReports.getSelectionModel().clearSelection();
        showAccountReportDetail(item);
        accountNumber_TF.clear();
        accountClosed_TB.setSelected(false);
        selfCertified_TB.setSelected(false);
        acctTreatment_CB.getSelectionModel().clearSelection();
        accountBalance_TF.clear();
        docRefID_TF.clear();
        corrDocRefID_TF.clear();
        ((CrsPaymentPresenter) (paymentView.getPresenter())).clearForm();
        resetButtonStyle(showAccountPaymentsBut);
        addAccountHoldButton.setText("ADD TO LIST");
    }

    /**
     * The form is cleared first, so fields missing from the report stay empty instead of keeping
     * earlier values.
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
            // A missing holder type or treatment clears the combo selection rather than keeping
            // the previous one.
            AccountHolderTypeEnumType acctHolderType = report.getAccountHolderType();
            if (Objects.nonNull(acctHolderType)) {
                acctHolderType_CB.getSelectionModel().select(acctHolderType);
            } else {
                acctHolderType_CB.getSelectionModel().clearSelection();
            }
            AccountTreatmentType dueDilType = report.getDueDiligenceInd();
            if (Objects.nonNull(dueDilType)) {
                acctTreatment_CB.getSelectionModel().select(dueDilType);
            } else {
                acctTreatment_CB.getSelectionModel().clearSelection();
            }
            // An individual holder takes precedence; selecting the radio button also switches
            // which holder view is visible.
            AccountHolderType acctHolder = report.getAccountHolder();
            if (Objects.nonNull(acctHolder)) {
                PersonPartyType indi = acctHolder.getIndividual();
                if (Objects.nonNull(indi)) {
                    ((CnIndividualPresenter) (indiView.getPresenter())).setPersonPartyType(indi);
                    indi_RB.setSelected(true);
                } else {
                    OrganisationPartyType orga = acctHolder.getOrganisation();
                    if (Objects.nonNull(orga)) {
                        ((CnOrganisationPresenter) (orgaView.getPresenter())).setOrganisationPartyType(orga);
                        orga_RB.setSelected(true);
                    }
                }
            }
            ((CrsControllingPersonPresenter) controllingPersonView.getPresenter())
                    .setControllingPersonList(Crs3LegacyAdapter.toCrs3CtrlPersList(converter2.convertCtrlPersList(report.getControllingPerson())));
            // Button styles show whether the loaded controlling-person and payment lists are
            // valid.
            setButtonStyleClass(showControllingPersonBut, (Validateable) (controllingPersonView.getPresenter()));
            ((CrsPaymentPresenter) (paymentView.getPresenter()))
                    .setPaymentList(Crs3LegacyAdapter.toCrs3PaymentList(converter2.convertPaymentList(report.getPayment())));
            setButtonStyleClass(showAccountPaymentsBut, (Validateable) (paymentView.getPresenter()));
            DocSpecType docSpec = report.getDocSpec();
            if (Objects.nonNull(docSpec)) {
                setTextInputControlSave(docSpec.getDocRefId(), docRefID_TF);
                setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocRefID_TF);
            }
            // Loading a report puts the form in update mode; handleChange refreshes the icon and
            // button, and resetAddButton then sets the button's style.
            addAccountHoldButton.setText("UPDATE");
            handleChange();
            resetAddButton(addAccountHoldButton, "add-button-med", true);
        } else {                                                // can be reset from remove button
            addAccountHoldButton.setText("ADD TO LIST");
            handleChange();
            imageView.setImage(null);
        }
        // The field setters above fired handleChange, which marks the form unsaved; a freshly
        // loaded report counts as unchanged.
        unsavedChanges = false;
    }

    /**
     * Needs the reporting year and FI ID from the CN presenter and a running number from the user;
     * any of these missing leaves the field unchanged and puts a message in detailsArea.
     */
    protected void setDocRefID(TextField tf, DocRefIdType type) {
        String repYear = manager.getCNPresenter().getReportingYear();
        String fiID = manager.getCNPresenter().getFI_ID();
        if(isNullOrEmpty(repYear)) {
            detailsArea.setText("Missing Return Year value, cannot generate a valid Document Reference ID.");
        } else if (isNullOrEmpty(fiID)) {
            detailsArea.setText("Missing FI ID, cannot generate a valid Document Reference ID.");
        } else {
            // The year part is the first four characters of the reporting year.
            String year = repYear.substring(0, 4);
            DocRefIdRules docRule = DocRefIdRules.CRS_CN;
            String curNum = "0";
            DocRefIdRules.RunningNumber rn = docRule.runningNumber(DocRefIdType.AR);
            if(!askRunningNumber(rn, false)) {
                detailsArea.setText("No number given, cannot generate document reference ID!");
                return;
            } else {
                // askRunningNumber sets the inherited currentRunningNumber, which the AR rule
                // formats before the full ID is built from year, FI ID and number.
                curNum = rn.format(currentRunningNumber);
                setTextInputControlSave(docRule.getStringInstance(year, fiID, curNum), tf);
            }
        }
    }

    /**
     * Row removal goes through the inherited removeRow.
     */
    private void handleRemoveAcctReportClick(AccountReportType report) {
        removeRow(accountReports, report);
    }

    /**
     * Resets every input and sub-form but keeps the table rows, leaving the add button disabled in
     * add mode and the status icon empty.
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
        ((CrsPaymentPresenter) (paymentView.getPresenter())).clearForm();
        ((CrsControllingPersonPresenter) (controllingPersonView.getPresenter())).clearForm();
        ((CnIndividualPresenter) (indiView.getPresenter())).clearForm();
        ((CnOrganisationPresenter) (orgaView.getPresenter())).clearForm();
        detailsArea.clear();
        resetButtonStyle(showAccountPaymentsBut);
        resetButtonStyle(showControllingPersonBut);
        addAccountHoldButton.setText("ADD TO LIST");
        resetAddButton(addAccountHoldButton, "add-button-med", true);
        addAccountHoldButton.setDisable(true);
        imageView.setImage(null);
    }

    /**
     * No-op override.
     */
    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {

    }

    /**
     * No-op override; this presenter needs no close-button listener.
     */
    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

    }

    /**
     * Clears the form and removes every report from the table.
     */
    @Override
    public void clearForm() {
        clearAccountHolderFormWithoutList();
        if(Objects.nonNull(accountReports.getItems()))
            accountReports.getItems().clear();
    }

    /**
     * Only table rows count here; text in the form alone does not.
     */
    @Override
    public boolean containsData() {
        return !(accountReports.getItems().isEmpty());
    }

    /**
     * A null list is replaced by a new one; the result compares the error count before and after,
     * and the current entries are logged.
     */
    @Override
    public boolean isValid(List<String> errors) {
        if(Objects.isNull(errors)) errors = new ArrayList<String>();
        int noOfInititalErrors = errors.size();
        logger.error(errors.stream().collect(Collectors.joining("\n")));
        return (errors.size() == noOfInititalErrors);
    }

    /**
     * Row count as a double, or 0 when the table has not been injected.
     */
    public double getNumberOfAccounts() {
        if(Objects.nonNull(accountReports))
            return accountReports.getItems().size();
        else
            return 0;
    }

    /**
     * Adds up every report balance without regard to currency; reports without a balance or value
     * are skipped. Balances 100.00 and 25.50 give 125.50.
     */
    public BigDecimal getAmount() {
        BigDecimal retVal = BigDecimal.ZERO;
        ObservableList<AccountReportType> list = accountReports.getItems();
        for(AccountReportType correctableAccountReportType : list) {
            if(Objects.nonNull(correctableAccountReportType)
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance())
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
                retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
            }
        }
        return retVal;
    }


    /**
     * Gives every report a new DocRefId from consecutive running numbers. If the user enters 5 for
     * three reports, they get IDs built from 5, 6 and 7, and currentRunningNumber ends at 8.
     * Missing year, FI ID or number leaves all IDs unchanged.
     */
    public void resetAllDocRefIDs() {
        String repYear = manager.getCNPresenter().getReportingYear();
        String fiID = manager.getCNPresenter().getFI_ID();
        if(isNullOrEmpty(repYear)) {
            detailsArea.setText("Missing Return Year value, cannot generate a valid Document Reference ID.");
        } else if (isNullOrEmpty(fiID)) {
            detailsArea.setText("Missing FI ID, cannot generate a valid Document Reference ID.");
        } else {
            String year = repYear.substring(0, 4);
            DocRefIdRules docRule = DocRefIdRules.CRS_CN;
            String curNum = "0";
            DocRefIdRules.RunningNumber rn = docRule.runningNumber(DocRefIdType.AR);
            if(!askRunningNumber(rn, true)) {
                detailsArea.setText("No number given, cannot generate document reference ID!");
                return;
            } else {
                curNum = rn.format(currentRunningNumber);
                // Each row needs a non-null DocSpec; the counter is advanced after each
                // assignment, so the next report gets the next number.
                for(AccountReportType correctableAccountReportType : accountReports.getItems()) {
                    correctableAccountReportType.getDocSpec().setDocRefId(docRule.getStringInstance(year, fiID, curNum));
                    setCurrentRunningNumber(currentRunningNumber + 1);
                    curNum = rn.format(currentRunningNumber);
                }
            }
        }
    }
}
