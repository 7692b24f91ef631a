/*
 * Runs a JavaFX form that edits one Hong Kong CRS account report at a time and keeps the finished
 * reports in a table. Every field and sub-presenter change goes through handleChange, which
 * re-runs the checks, sets the status image and the add button, and raises the shared
 * unsavedChanges flag. On save, insertOrUpdate converts the sub-presenters' data with converter
 * into report types and puts the report into the table. Selecting a row loads it back through
 * showAccountReportDetail with converter2, first offering to apply pending edits. initialize must
 * run before any other method, because it builds the sub-views that the listeners and handlers
 * cast and call.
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
import ch.section11.tr.presentation.AbstractPresenter;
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
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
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
 * FXML Controller class
 *
 */
public class HkCrsAccountreportPresenter extends AbstractPresenter implements Initializable, Validateable {

    /**
     * One logger for the class; insertOrUpdate and isValid write joined error lists to it at error
     * level.
     */
    static final Logger logger = LoggerFactory.getLogger(HkCrsAccountreportPresenter.class);

    @Inject
    HKCrs2Utils hkCrs2Utils;
    /**
     * Turns the sub-presenters' data (person, organisation, holder type, payments, controlling
     * persons) into the report types for saving, as insertOrUpdate and the two list helpers use
     * it.
     */
    @Inject
    HKUtils converter;

    /**
     * Converts the other way, from a stored report's parts back into what the sub-presenters
     * accept, as used in showAccountReportDetail.
     */
    @Inject
    HKUtils2 converter2;

    /**
     * Supplies the DocRefID rule whose getStringInstance produces the new IDs in setDocRefID and
     * resetAllDocRefIDs.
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
     * Groups indi_RB and orga_RB; the selected one decides which holder sub-view is visible and
     * which branch insertOrUpdate and isEntryValid take.
     */
    @FXML
    private ToggleGroup typeToggle;

    @FXML
    private RadioButton indi_RB;

    @FXML
    private RadioButton orga_RB;

    /**
     * Shows the newline-joined messages from isEntryValid; cleared again when the form holds no
     * data.
     */
    @FXML
    private TextArea detailsArea;

    /**
     * Holds both holder sub-views on top of each other; visibility bindings in initialize show
     * only the one whose radio button is selected.
     */
    @FXML
    private StackPane stacki;

    /**
     * One modal search window, built once in initialize and shown again on each search click.
     */
    private Stage dialogStage;

    /**
     * Sub-views created in initialize; their presenters are cast to concrete types throughout, so
     * each view must pair with the presenter class it is cast to.
     */
    private CrsOrganisationView orgaView;
    private CrsIndividualView indiView;

    private CrsPaymentView paymentView;

    private CrsControllingPersonView controllingPersonView;
    private CrsAcctsearchView searchView;

    @FXML
    private ImageView imageView;

    /**
     * The reports shown here are the data this presenter saves and exports; the getters, totals
     * and DocRefID methods all read from its item list.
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

    /**
     * Initializes the controller class.
     *
     * @param url
     * @param rb
     */
    @SuppressWarnings("unchecked")
    public void initialize(URL url, ResourceBundle rb) {

        // The sub-views are created first because the listeners added later in addListener attach
        // to their presenters.
        orgaView = new CrsOrganisationView();
        indiView = new CrsIndividualView();
        paymentView = new CrsPaymentView();

        ((CrsPaymentPresenter) paymentView.getPresenter()).setCloseButtonListener(eventHandler);

        controllingPersonView = new CrsControllingPersonView();

        ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setCloseButtonListener(eventHandler);

        // Only the two holder views go into the stack pane; payments and controlling persons open
        // in pop-overs instead.
        stacki.getChildren().addAll(orgaView.getView(), indiView.getView());

        // Binding means showing a holder view only through its radio button, since a bound visible
        // property can no longer be set by hand.
        orgaView.getView().visibleProperty().bind(orga_RB.selectedProperty());
        indiView.getView().visibleProperty().bind(indi_RB.selectedProperty());

        // The search dialog is window-modal and owned by the manager's stage, so it blocks that
        // window while open and showAndWait returns after it closes.
        searchView = new CrsAcctsearchView();

        dialogStage = new Stage();
        dialogStage.setTitle("Account Holder Search");

        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.initOwner(manager.getStage());

        // The search presenter gets a fresh searcher and the stage it should close; the report
        // list is handed over on every search click, not here.
        CrsAcctsearchPresenter searchPresenter = ((CrsAcctsearchPresenter) searchView.getPresenter());
        searchPresenter.setSearcher(new AcctHolderSearcherHKImpl());
        searchPresenter.setDialogStage(dialogStage);

        Scene dialogScene = new Scene(searchView.getView());
        dialogStage.setScene(dialogScene);

        // Offers every CurrCodeType constant as an auto-completion; typing free text is still
        // possible, so insertOrUpdate checks the code again.
        TextFields.bindAutoCompletion(curCode_TF, CurrCodeType.values());

        hkCrs2Utils.fillAccountNumberTypeCombox(acctNumberType_CB);

        // The controlling-person button is shown only for organisation holders.
        showControllingPersonBut.visibleProperty().bind(orga_RB.selectedProperty());
        popover = createPopOver();

        // Listeners come last, once the views, combo box items and pop-over exist.
        addListener();

    }

    /**
     * Wires the selection change, row context menus, change tracking for every input and the
     * table's column values.
     */
    private void addListener() {

        // Before a different row is shown, pending edits can be auto-saved into the row being left
        // (oldValue). If they fail validation an error dialog appears, and either way the form is
        // then overwritten with newValue, which is null when the selection is cleared.
        accountReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (unsavedChanges) {
                Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                dialog.setTitle("Please confirm");
                dialog.setHeaderText("Unsaved Changes");
                dialog.setContentText("Do you want to apply your changes?");

                Optional<ButtonType> result = dialog.showAndWait();
                // Only OK applies the edits; any other choice drops them when the next row is
                // loaded.
                if (result.get() == ButtonType.OK) {
                    insertOrUpdate(true, oldValue);
                }
            }
            showAccountReportDetail(newValue);
        });

        // Each row gets its own context menu, but Remove and Duplicate act on the table's current
        // selection, not on a row object held by the menu.
        accountReports.setRowFactory(tableView -> {
            final TableRow<CorrectableAccountReportType> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();
            final MenuItem removeMenuItem = new MenuItem("Remove");

            removeMenuItem.setOnAction(event -> handleRemoveAcctReportClick());

            contextMenu.getItems().add(removeMenuItem);

            MenuItem dupliMenuItem = new MenuItem("Duplicate");
            dupliMenuItem.setOnAction(event -> handleDuplicateAcctReportClick());
            contextMenu.getItems().add(dupliMenuItem);

            row.setContextMenu(contextMenu);

            return row;

        });


        ((CrsIndividualPresenter) indiView.getPresenter()).getChanged().addListener(((observable, oldValue, newValue) -> handleChange()));

        ((CrsOrganisationPresenter) orgaView.getPresenter()).getChanged().addListener(((observable, oldValue, newValue) -> handleChange()));

        // Text fields report every keystroke; the combo box, toggles and radio buttons report
        // through onAction, and corrAccountNum_TF only when its action fires, usually on Enter.
        accountNumber_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> handleChange());

        docRefID_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> handleChange());

        // When the DocRefID field gains focus while empty, a new ID is filled in at once, and that
        // text change counts as an edit through the listener above.
        docRefID_TF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) {
                if (Objects.isNull(docRefID_TF.getText()) || docRefID_TF.getText().isEmpty()) {
                    setDocRefID(docRefID_TF, DocRefIdType.AR);
                }
            }
        });

        corrDocRefID_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> handleChange());

        acctNumberType_CB.setOnAction(event -> handleChange());

        accountClosed_TB.setOnAction(event -> handleChange());

        undocumentedAccount_TB.setOnAction(event -> handleChange());

        dormantAccount_TB.setOnAction(event -> handleChange());

        corrAccountNum_TF.setOnAction(event -> handleChange());

        indi_RB.setOnAction(event -> handleChange());

        orga_RB.setOnAction(event -> handleChange());

        // Colours the balance field as the user types, pale for a number or an empty field and red
        // otherwise, but only when the text really changed; handleChange runs on every change,
        // including a null value.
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

        // Each column wraps a string computed by hkCrs2Utils in a new plain property, which does
        // not follow later edits made directly on the report object.
        accNumberColumn.setCellValueFactory(
                cellData -> new SimpleStringProperty(hkCrs2Utils.getAcctHoldAccountNumber(cellData.getValue())));
        accNameColumn.setCellValueFactory(
                cellData -> new SimpleStringProperty(hkCrs2Utils.getAcctHoldName(cellData.getValue())));
        accTinColumn.setCellValueFactory(
                cellData -> new SimpleStringProperty(hkCrs2Utils.getAcctHoldTIN(cellData.getValue())));
        accTypeColumn.setCellValueFactory(
                cellData -> new SimpleStringProperty(hkCrs2Utils.getAcctHoldAccountType(cellData.getValue())));
        accBalanceColumn.setCellValueFactory(
                cellData -> new SimpleStringProperty(hkCrs2Utils.getAcctHoldBalance(cellData.getValue())));

    }

    /**
     * Turns every report into a correction: the old DocRefId moves to CorrDocRefId, DocRefId
     * becomes "", and the account number, when present, becomes CorrAccountNumber. For example
     * DocRefId "A1" with account "123" ends as CorrDocRefId "A1", DocRefId "", CorrAccountNumber
     * "123". resetAllDocRefIDs can fill the emptied IDs afterwards.
     */
    public void correctAllDocRefIDs() {
        // Clearing the selection first fires the selection listener with null, so the user may be
        // asked to apply pending edits and the form is emptied before the stored reports change.
        accountReports.getSelectionModel().clearSelection();
        for (CorrectableAccountReportType correctableAccountReportType : accountReports.getItems()) {
            correctableAccountReportType.getDocSpec().setCorrDocRefId(correctableAccountReportType.getDocSpec().getDocRefId());
            correctableAccountReportType.getDocSpec().setDocRefId("");
            if (Objects.nonNull(correctableAccountReportType.getAccountNumber())) {
                correctableAccountReportType.getDocSpec()
                        .setCorrAccountNumber(correctableAccountReportType.getAccountNumber().getValue());
            }
        }
    }

    /**
     * Builds a report from the form and either stores it or, when any error was collected, returns
     * with the list untouched. The error messages go to the log and, for an auto-save, are also
     * shown in a dialog. A manual save replaces the selected row or appends one. An auto-save
     * replaces reportToUpdate wherever it sits in the list, or appends the report when
     * reportToUpdate is not in the list.
     */
    private void insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate) {
        // The checks do not return early: every error is collected, and the conversions below
        // still run, so one dialog can list all problems together.
        boolean valid = true;
        ObjectFactory oFac = new ObjectFactory();
        ArrayList<String> errorMessages = new ArrayList<>();

        // Surrounding blanks are trimmed, so an account number of only spaces counts as missing.
        String accountNumber = accountNumber_TF.getText().trim();

        if (accountNumber.isEmpty()) {
            errorMessages.add("Account number is a required field.");
            valid = false;
        }

        // fromValue throws IllegalArgumentException for text that matches no currency code; that
        // case becomes a message instead of a crash.
        MonAmntType accountBalance = oFac.createMonAmntType();
        try {
            accountBalance.setCurrCode(CurrCodeType.fromValue(curCode_TF.getText()));
        } catch (IllegalArgumentException e) {
            errorMessages.add(curCode_TF.getText() + " is not a valid currency code. Please enter a valid code.");
            valid = false;
        }

        // An empty balance is not a valid BigDecimal and also ends up as an error here.
        try {
            BigDecimal pB = new BigDecimal(accountBalance_TF.getText());
            // Rounds to two decimals half-up, so "12.345" becomes 12.35 and "7" becomes 7.00. The
            // rounded text is written back into the field, which fires the balance listener and
            // handleChange.
            pB = pB.setScale(2, BigDecimal.ROUND_HALF_UP);
            accountBalance_TF.setText(pB.toString());
            accountBalance.setValue(pB);
        } catch (NumberFormatException nof) {
            errorMessages.add(accountBalance_TF.getText() + " is not a valid number for account balance");
            valid = false;
        }

        // Payments and the DocSpec are built for both holder types; controlling persons, the
        // organisation and its holder type are filled only when the individual radio is not
        // selected, so they stay null for individuals.
        List<PaymentType> paymentsList = getPaymentsListFromView(paymentView);

        List<ControllingPersonType> conPersList = null;
        DocSpecType docSpec = oFac.createDocSpecType();

        // Empty text is passed through convertZeroLengthToNull, so blank DocSpec fields go into
        // the report through that helper rather than as raw text.
        docSpec.setDocRefId(HKCrs2Utils.convertZeroLengthToNull(docRefID_TF.getText()));
        docSpec.setCorrDocRefId(HKCrs2Utils.convertZeroLengthToNull(corrDocRefID_TF.getText()));
        docSpec.setCorrAccountNumber(HKCrs2Utils.convertZeroLengthToNull(corrAccountNum_TF.getText()));

        PersonPartyType indi = null;
        OrganisationPartyType orga = null;
        CrsAcctHolderTypeEnumType orgType = null;

        if (indi_RB.isSelected()) {
            indi = converter.convert(((CrsIndividualPresenter) indiView.getPresenter()).getPersonPartyType());
        } else {
            conPersList = getControllingPersonsListFromView(controllingPersonView);
            orga = converter.convert(((CrsOrganisationPresenter) orgaView.getPresenter()).getOrganisationPartyType());
            orgType = converter.convert(((CrsOrganisationPresenter) orgaView.getPresenter()).getAcctHolderType());
        }

        // All problems so far are reported together; a manual save logs them only, while an
        // auto-save also shows them, because the form is about to be replaced with another row.
        if (!valid) {
            String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
            logger.error(finalMessage);
            if (isAutoSave) {
                Alert errorDialog = new Alert(Alert.AlertType.ERROR);
                errorDialog.setTitle("Changes not applied");
                errorDialog.setHeaderText("The changes could not be applied");
                errorDialog.setContentText(finalMessage);
                errorDialog.showAndWait();
            }
            return;
        }

        // The flags are read only after validation passed; the account number type may be null
        // when nothing is selected in the combo box.
        AcctNumberTypeEnumType accountNumberType = acctNumberType_CB.getSelectionModel().getSelectedItem();
        Boolean isClosed = accountClosed_TB.isSelected();
        Boolean isDormant = dormantAccount_TB.isSelected();
        Boolean isUndocumented = undocumentedAccount_TB.isSelected();

        CorrectableAccountReportType report = hkCrs2Utils.generateCorrectableAccountReportType(accountBalance,
                accountNumber, docSpec, conPersList, paymentsList, indi, orga, orgType,
                accountNumberType, isClosed, isDormant, isUndocumented);

        // A manual save replaces the selected row in place, keeping its position (remove then add
        // at the same index), or appends when nothing is selected, and then clears the selection
        // and the form for the next entry.
        if (!isAutoSave) {
            // Reset before the list changes, so the selection listener fired by clearSelection
            // below does not offer to apply the edits again.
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
            // An auto-save runs from the selection listener while the selection already points
            // elsewhere, so the target is found by identity of the old report in the list rather
            // than by the selected index.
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
        // null is fine here because the manual path works from the selected index and never reads
        // reportToUpdate.
        insertOrUpdate(false, null);
    }

    /**
     * Reads the controlling persons from their presenter's own model and converts them into report
     * types.
     */
    private List<ControllingPersonType> getControllingPersonsListFromView(CrsControllingPersonView controllingPersonView) {
        CrsControllingPersonPresenter cpp = (CrsControllingPersonPresenter) controllingPersonView.getPresenter();
        List<ch.section11.tr.crs.ControllingPersonType> cppList = cpp.getControllingPersonList();
        return converter.convertCtrlPersList(cppList);
    }

    @FXML
    private void handleClearFormClick() {
        // Clears both the form and the whole report list after OK; any other answer leaves
        // everything in place.
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Remove all Account Holder Reports");
        dialog.setContentText("All existing reports will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            clearForm();
        }
    }

    @FXML
    private void handleAccHolderPaymentsPopOver() {
        // The handler built from the payment presenter, this presenter and handleChange is handed
        // to showPopOver together with the payments view and its button.
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountPaymentsBut,
                (Validateable) paymentView.getPresenter(), this, HkCrsAccountreportPresenter::handleChange);
        showPopOver(paymentView, "Account Holder Payments", showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
    }

    @FXML
    private void handleControllingPersonPopOver() {
        // Same pattern as the payments pop-over, for the controlling-person view and its button.
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showControllingPersonBut,
                (Validateable) controllingPersonView.getPresenter(), this, HkCrsAccountreportPresenter::handleChange);
        showPopOver(controllingPersonView, "Account Holder Substantial Owner", showControllingPersonBut,
                PopOver.ArrowLocation.LEFT_CENTER, eve);
    }

    @FXML
    private void clearWithSelection() {
        // Clears only the selected index; the selection listener then runs with null, which may
        // offer to apply pending edits and empties the form.
        int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            accountReports.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    @FXML
    private void handleAcctHoldClearListClick() {
        // Removes every report without a prompt and leaves the form fields as they are.
        accountReports.getItems().clear();
    }

    @FXML
    private void handleDocRefUpdateClick() {
        // Replaces whatever DocRefID the field holds with a new one.
        setDocRefID(docRefID_TF, DocRefIdType.AR);
    }

    @FXML
    private void handleAcctHoldSearchClick() {
        // The search works on a snapshot array copy of the list, so it sees a fixed list even if
        // the table changes later.
        logger.debug("handleSearchClick");
        ((CrsAcctsearchPresenter) searchView.getPresenter())
                .setAccList(Arrays.asList(accountReports.getItems().toArray(new CorrectableAccountReportType[accountReports.getItems().size()])));
        dialogStage.showAndWait();
        if (((CrsAcctsearchPresenter) searchView.getPresenter()).isOkClicked()) {
            // A non-negative index from the search is selected, focused and scrolled to; selecting
            // it fires the selection listener, which loads that report into the form.
            int select = ((CrsAcctsearchPresenter) searchView.getPresenter()).getSearchIndex();
            if (select >= 0) {// select and scroll to selection
                accountReports.getSelectionModel().clearAndSelect(select);
                accountReports.getFocusModel().focus(select);
                accountReports.scrollTo(select);
            }
        }
    }

    /**
     * Replaces the table contents: clearForm empties the form and the list, then the given reports
     * are added.
     */
    public void setAccountReports(List<CorrectableAccountReportType> accList) {
        clearForm();
        addAccountReports(accList);
    }

    public void setMOAccountReports(List<ch.section11.tr.mo.CorrectableAccountReportType> accList) {
        clearForm();
    }

    /**
     * Appends to the existing list; a null list adds nothing.
     */
    public void addAccountReports(List<CorrectableAccountReportType> accList) {

        if (Objects.nonNull(accList)) {
            accountReports.getItems().addAll(accList);
        }

    }

    /**
     * Collects residence countries from both individual and organisation holders into a set, so
     * duplicates count once. Any exception while reading one side, such as a missing holder or
     * party, is caught and that side adds no codes.
     */
    public Set<CountryCodeType> getResidenceCountrySet() {
        Set<CountryCodeType> countrySet = new HashSet<>();
        Collection<CorrectableAccountReportType> accReports = accountReports.getItems();
        for (CorrectableAccountReportType correctableAccountReportType : accReports) {
            try {
                countrySet.addAll(correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode());
            } catch (Exception e) {
                // no individual account holder
            }
            try {
                countrySet.addAll(correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode());
            } catch (Exception e) {
                // no organisation account holder
            }
        }
        return countrySet;
    }

    /**
     * Counts distinct residence countries over all reports: reports with DE and with DE and FR
     * give {DE, FR}, so 2.0.
     */
    public double getNumberOfCountries() {
        return getResidenceCountrySet().size();
    }

    /**
     * Sets the document type and the correction file serial number on all
     * account reports and returns them as a list.
     *
     * @param docType
     * @param corrFileSerialNumber
     * @return
     */
    public List<CorrectableAccountReportType> generateAccountHolderList(OECDDocTypeIndicEnumType docType,
                                                                        String corrFileSerialNumber) {
        // The returned list holds the same report objects as the table, so the DocTypeIndic and
        // serial number set here change the table's reports too. A report whose DocSpec access
        // throws is logged and left out of the list.
        List<CorrectableAccountReportType> list = new ArrayList<>();

        for (CorrectableAccountReportType aRep : accountReports.getItems()) {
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
     * Takes the payments from the payment presenter's model and converts them into report payment
     * types.
     */
    public List<PaymentType> getPaymentsListFromView(CrsPaymentView paymentView) {
        CrsPaymentPresenter presi = (CrsPaymentPresenter) paymentView.getPresenter();
        List<ch.section11.tr.crs.PaymentType> crsList = presi.getPaymentList();
        return converter.convertPaymentList(crsList);
    }

    /**
     * Runs after any edit. Each step re-evaluates acctHolderContainsData, and isEntryValid also
     * rewrites detailsArea.
     */
    public void handleChange() {
        addAccountHoldButton.setDisable(!acctHolderContainsData());

        // The status image is OK when the entry is valid, NOK when data exists but fails a check,
        // and empty for a blank form.
        if (isEntryValid()) {
            imageView.setImage(okImage);
        } else if (acctHolderContainsData()) {
            imageView.setImage(nokImage);
        } else {
            imageView.setImage(null);
        }

        // A blank form counts as nothing to save, so its detail text is cleared and no prompt is
        // raised on a selection change; any data marks the form as changed.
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
     * Does the account holder contain any data.
     *
     * @return true if it contains any data.
     */
    private boolean acctHolderContainsData() {
        // True as soon as any single input holds something: a selected account number type, any
        // non-empty text field in the list, any on toggle, or data in any of the four
        // sub-presenters. For example only the dormant toggle switched on already enables the add
        // button.
        boolean retVal
                = acctNumberType_CB.getSelectionModel().getSelectedIndex() >= 0
                || !isNullOrEmpty(accountNumber_TF)
                || !isNullOrEmpty(curCode_TF)
                || !isNullOrEmpty(accountBalance_TF)
                || !isNullOrEmpty(curCode_TF)
                || !isNullOrEmpty(docRefID_TF)
                || !isNullOrEmpty(corrDocRefID_TF)
                || accountClosed_TB.isSelected()
                || undocumentedAccount_TB.isSelected()
                || dormantAccount_TB.isSelected()
                || ((Validateable) indiView.getPresenter()).containsData()
                || ((Validateable) orgaView.getPresenter()).containsData()
                || ((Validateable) paymentView.getPresenter()).containsData()
                || ((Validateable) controllingPersonView.getPresenter()).containsData();

        return retVal;
    }

    /**
     * Collects every failed check into one list, shows it in detailsArea and returns false. With
     * nothing failing it clears the area and returns true.
     */
    private boolean isEntryValid() {

        boolean retVal = true;
        ArrayList<String> errors = new ArrayList();

        if (isNullOrEmpty(accountNumber_TF)) {
            errors.add("Mandatory field account number is missing");
            retVal = false;
        }

        if (isNullOrEmpty(curCode_TF)) {
            errors.add("Account Number Currency is missing");
            retVal = false;
        }

        // An empty balance fails this check even though the balance field's colour treats empty as
        // fine.
        if (!validDecimalNumber(accountBalance_TF)) {
            errors.add("Account balance is not a number: " + accountBalance_TF.getText());
            retVal = false;
        }

        // The organisation branch runs whenever the individual radio is not selected. Only the
        // chosen holder presenter is asked to add its own messages, and only after
        // isValidatorValid rejected it.
        if (indi_RB.isSelected()) {
            if (!isValidatorValid((Validateable) indiView.getPresenter())) {
                ((Validateable) indiView.getPresenter()).isValid(errors);
                retVal = false;
            }
        } else {
            if (!isValidatorValid((Validateable) orgaView.getPresenter())) {
                ((Validateable) orgaView.getPresenter()).isValid(errors);
                retVal = false;
            }
        }

        // Payments and controlling persons are checked for both holder types, each adding one
        // generic message.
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
     * Copies the selected report into a blank entry. The selection is cleared first, so saving
     * appends a new row instead of replacing the source. Holder, controlling persons, currency
     * code and corrAccountNum_TF are kept, while account-specific fields and payments are emptied.
     */
    private void handleDuplicateAcctReportClick() {
        CorrectableAccountReportType item = accountReports.getSelectionModel().getSelectedItem();
        // Clearing the selection fires the selection listener, which may offer to apply pending
        // edits before the copy is loaded.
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
        ((CrsPaymentPresenter) paymentView.getPresenter()).clearForm();
        resetButtonStyle(showAccountPaymentsBut);
        // Set last because showAccountReportDetail had switched the label to UPDATE.
        addAccountHoldButton.setText("ADD TO LIST");
    }

    /**
     * Empties the form, then fills every part of the report that is not null; missing parts stay
     * blank.
     */
    private void showAccountReportDetail(CorrectableAccountReportType report) {
        clearAccountHolderFormWithoutList();

        if (Objects.nonNull(report)) {

            FIAccountNumberType acctNumber = report.getAccountNumber();

            if (Objects.nonNull(acctNumber)) {
                setTextFieldSave(acctNumber.getValue(), accountNumber_TF);
                if (Objects.nonNull(acctNumber.getAcctNumberType())) {
                    acctNumberType_CB.getSelectionModel().select(acctNumber.getAcctNumberType());
                }
                setCheckBoxSave(acctNumber.isClosedAccount(), accountClosed_TB);
                setCheckBoxSave(acctNumber.isDormantAccount(), dormantAccount_TB);
                setCheckBoxSave(acctNumber.isUndocumentedAccount(), undocumentedAccount_TB);
            }

            MonAmntType acctBalance = report.getAccountBalance();

            if (Objects.nonNull(acctBalance)) {
                if (Objects.nonNull(acctBalance.getCurrCode())) {
                    setTextFieldSave(acctBalance.getCurrCode().value(), curCode_TF);
                }
                if (Objects.nonNull(acctBalance.getValue())) {
                    setTextFieldSave(acctBalance.getValue().toString(), accountBalance_TF);
                }
            }

            AccountHolderType acctHolder = report.getAccountHolder();

            // An individual holder wins. The organisation radio is selected when either an
            // organisation or a holder type is present, so a report with neither leaves the radio
            // buttons as they were.
            if (Objects.nonNull(acctHolder)) {
                PersonPartyType indi = acctHolder.getIndividual();
                if (Objects.nonNull(indi)) {
                    ((CrsIndividualPresenter) indiView.getPresenter()).setPersonPartyType(converter2.convert(indi));
                    indi_RB.setSelected(true);
                } else {
                    OrganisationPartyType orga = acctHolder.getOrganisation();
                    CrsAcctHolderTypeEnumType orgaType = acctHolder.getAcctHolderType();

                    if (Objects.nonNull(orga)) {
                        ((CrsOrganisationPresenter) orgaView.getPresenter()).setOrganisationPartyType(converter2.convert(orga));
                        orga_RB.setSelected(true);
                    }
                    if (Objects.nonNull(orgaType)) {
                        ((CrsOrganisationPresenter) orgaView.getPresenter()).setCrsAcctHolderType(converter2.convert(orgaType));
                        orga_RB.setSelected(true);
                    }

                }
            }

            ((CrsControllingPersonPresenter) controllingPersonView
                    .getPresenter())
                    .setControllingPersonList(converter2.convertCtrlPersList(report.getControllingPerson()));
            // Controlling persons and payments are loaded for every report, and their buttons are
            // restyled from the loaded data.
            setButtonStyleClass(showControllingPersonBut, (Validateable) controllingPersonView.getPresenter());

            ((CrsPaymentPresenter) paymentView.getPresenter()).setPaymentList(converter2.convertPaymentList(report.getPayment()));

            setButtonStyleClass(showAccountPaymentsBut, (Validateable) paymentView.getPresenter());

            DocSpecType docSpec = report.getDocSpec();

            if (Objects.nonNull(docSpec)) {
                setTextFieldSave(docSpec.getDocRefId(), docRefID_TF);
                setTextFieldSave(docSpec.getCorrDocRefId(), corrDocRefID_TF);
                setTextFieldSave(docSpec.getCorrAccountNumber(), corrAccountNum_TF);
            }

            // UPDATE shows that a save will replace the selected row.
            addAccountHoldButton.setText("UPDATE");

            // handleChange refreshes the status image and then marks the form as changed;
            // resetAddButton and the final reset of unsavedChanges undo that, so a freshly loaded
            // row does not count as an edit.
            handleChange();
            resetAddButton(addAccountHoldButton, "add-button-med", true);
        } else {
            // With no report, as when the selection is cleared, the form stays blank and the
            // status image is removed.
            addAccountHoldButton.setText("ADD TO LIST");
            handleChange();
            imageView.setImage(null);
        }
        unsavedChanges = false;
    }

    /**
     * Overwrites tf with a new ID from the validator's DocRefID rule.
     */
    protected void setDocRefID(TextField tf, DocRefIdType type) {
        tf.setText(validator.getDocRefIDRule().getStringInstance());
    }

    /**
     * Removes the selected report without a prompt; with nothing selected nothing happens. The
     * selection listener then runs with whatever row becomes selected.
     */
    private void handleRemoveAcctReportClick() {
        int idx = accountReports.getSelectionModel().getSelectedIndex();
        if (idx >= 0) {
            accountReports.getItems().remove(idx);
        }
    }

    /**
     * Resets every field, toggle and sub-presenter, then returns the add button to its disabled
     * ADD TO LIST state and removes the status image; the report list is left untouched.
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

        ((CrsPaymentPresenter) paymentView.getPresenter()).clearForm();
        ((CrsControllingPersonPresenter) controllingPersonView
                .getPresenter()).clearForm();
        ((CrsIndividualPresenter) indiView.getPresenter()).clearForm();
        ((CrsOrganisationPresenter) orgaView.getPresenter()).clearForm();
        // Each clear above fires change listeners, so the button and image settings come last to
        // win over what handleChange set along the way.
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
        //nothing
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        //nothing
    }

    /**
     * Also empties the report list; the null check guards the item list before clearing.
     */
    @Override
    public void clearForm() {
        clearAccountHolderFormWithoutList();
        if (Objects.nonNull(accountReports.getItems())) {
            accountReports.getItems().clear();
        }

    }

    /**
     * Looks only at the report list; a form filled but not yet saved does not count here, unlike
     * acctHolderContainsData.
     */
    @Override
    public boolean containsData() {
        return !accountReports.getItems().isEmpty();
    }

    /**
     * A null list is replaced by a new empty one, so the logging and size comparison below work
     * without a caller-supplied list.
     */
    @Override
    public boolean isValid(List<String> errors) {
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        int noOfInititalErrors = errors.size();
        logger.error(errors.stream().collect(Collectors.joining("\n")));
        return errors.size() == noOfInititalErrors;
    }

    /**
     * Returns the row count as a double, or 0 while the table is not injected.
     */
    public double getNumberOfAccounts() {
        if (Objects.nonNull(accountReports)) {
            return accountReports.getItems().size();
        }
        return 0d;
    }

    /**
     * Adds up the raw balance values of all reports as BigDecimal, skipping null reports, balances
     * or values; currency codes are not looked at. For example 10.00 and 5.5 give 15.50.
     */
    public BigDecimal getAmount() {
        BigDecimal retVal = new BigDecimal("0");
        ObservableList<CorrectableAccountReportType> list = accountReports.getItems();
        for (CorrectableAccountReportType correctableAccountReportType : list) {
            if (Objects.nonNull(correctableAccountReportType)
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance())
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
                retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
            }
        }
        return retVal;
    }

    /**
     * Gives every report a new DocRefId from the validator, for example filling the IDs that
     * correctAllDocRefIDs left empty.
     */
    public void resetAllDocRefIDs() {
        for (CorrectableAccountReportType correctableAccountReportType : accountReports.getItems()) {
            correctableAccountReportType.getDocSpec()
                    .setDocRefId(validator.getDocRefIDRule().getStringInstance());
        }
    }

}
