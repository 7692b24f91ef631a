/*
 * JavaFX controller that keeps a table of FATCA account reports and a form that shows, edits,
 * checks and writes back one entry at a time. Selecting a row fills the form through
 * showAccountReportDetail, and field listeners call handleChange, which enables the add button and
 * sets unsavedChanges. A later selection change offers to apply those edits through
 * insertOrUpdate. getAccountReport builds a report from the form plus the address, TIN, payment,
 * substantial-owner and CAR reference pop-over presenters, or on bad input records the reasons in
 * lastValidationErrors and returns null. generateFatcaTypeList groups the stored reports by
 * reporting FI and by sponsor or intermediary into FatcaType elements, filling DocRefIDs and
 * leaving a running number for getNextRunningNumber. initialize must run before the other methods,
 * because it creates the pop-over views they all read.
 */
package ch.section11.tr.presentation.accountreport;

import ch.section11.pdf.CustomerInfoPDFWriter;
import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.AcctNumberTypeEnumType;
import ch.section11.tr.fatcaxml2.AdditionalDataType;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CARRefType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FIAccountNumberType;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.Link;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.FatcaIsoNumeric;
import ch.section11.tr.presentation.ListReplace;
import ch.section11.tr.presentation.TableRows;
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
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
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
 * This class controls the input and display of account reports
 * TODO check AddAccountHolder button is again displaying the latest data clicking Add Account after error is corrected
 */
public class AccountReportPresenter extends AbstractForm8966Presenter {

    /**
     * Used for an info line when the form is rejected and for error output of the list validation
     * in isValid.
     */
    final static Logger logger = LoggerFactory.getLogger(AccountReportPresenter.class);
    
    /**
     * Supplies the transmitter GIIN that every stored DocRefID must start with in isValid.
     */
    @Inject
    Form8966Configuration config;
    
    /**
     * Writes the single-account PDF chosen from a row's Print menu item; its boolean result
     * decides between the error dialog and the success notification.
     */
    @Inject
    CustomerInfoPDFWriter pdfPrinter;

    // <editor-fold defaultstate="collapsed" desc="Class variables">
    @FXML
    private Label acctHoldTypeCodeLabel;
    /**
     * Combo Box for the Reporting FI Selection
     */
    @FXML
    private ComboBox<CorrectableReportOrganisationType> repFICombo;
    /**
     * Combo Box for the Sponsor Selection
     */
    @FXML
    private ComboBox<CorrectableReportOrganisationType> sponsorCombo;
    /**
     * Combo Box for the Account Holder Type selection
     */
    @FXML
    private ComboBox<FatcaAcctHolderTypeEnumType> acctHoldTypeCodeCombo;
    /**
     * Combo Box for Account Type Selection
     */
    @FXML
    private ComboBox<AcctNumberTypeEnumType> acctHoldAccountNumberTypeCombo;
    /**
     * Combo Box for Person or Entity Selection
     */
    @FXML
    private ComboBox<String> acctHoldInfoCombo;
    /**
     * Account Number of selected account holder
     */
    @FXML
    private TextField acctHoldAccountNumberTF;
    /**
     * Name or Last Name of the account holder
     */
    @FXML
    private Label acctHoldNameLabel;
    /**
     * Label for the first name, shown only for natural persons
     */
    @FXML
    private Label acctHoldFirstNameLabel;
    /**
     * Label for the middle name, shown only for natural persons
     */
    @FXML
    private Label acctHoldMiddleNameLabel;
    /**
     * Name or Last Name input field for the account holder
     */
    @FXML
    private TextField acctHoldNameTF;
    /**
     * First Name Input field for account holder natural person type
     */
    @FXML
    private TextField acctHoldFirstNameTF;
    /**
     * Middle Name Input field for account holder natural person type
     */
    @FXML
    private TextField acctHoldMiddleNameTF;
    /**
     * Address input field of the account holder
     */
    @FXML
    private TextField acctHoldAddressTF;
    /**
     * TIN input field for account holder
     */
    @FXML
    private TextField acctHoldTinTF;
    /**
     * Country code input field for account holder
     */
    @FXML
    private TextField acctHoldCountryCodeTF;
    /**
     * Account Balance input field
     */
    @FXML
    private TextField acctHoldAccountBalanceTF;
    /**
     * Account Balance currency input field
     */
    @FXML
    private TextField acctHoldAccountBalanceCurTF;
    /**
     * Checkbox if account is closed
     */
    @FXML
    private CheckBox acctHoldAccountClosedCB;
    /**
     * Select account holder birth date
     */
    @FXML
    private DatePicker acctHoldBirthDatePicker;
    /**
     * Label displayed only if account holder is person type
     */
    @FXML
    private Label acctHoldBirthDateLabel;
    /**
     * Input field for the document reference ID of the account holder
     */
    @FXML
    private TextField acctHoldDcRefIDTF;
    /**
     * Input field for corrected document reference ID
     */
    @FXML
    private TextField acctHoldCorDocRefIDTF;
    /**
     * Input field for resident country code
     */
    @FXML
    private TextField acctHoldResCountryCode;
    /**
     * The JavaFX table view representing the account reports list
     */
    @FXML
    private TableView<CorrectableAccountReportType> accountReports;
    /**
     * Account number column of the account report
     */
    @FXML
    private TableColumn<CorrectableAccountReportType, String> accNumberColumn;
    /**
     * Account Name column of the account report
     */
    @FXML
    private TableColumn<CorrectableAccountReportType, String> accNameColumn;
    /**
     * Account TIN column of the account report
     */
    @FXML
    private TableColumn<CorrectableAccountReportType, String> accTinColumn;
    /**
     * Account Type column of the account report
     */
    @FXML
    private TableColumn<CorrectableAccountReportType, String> accTypeColumn;
    /**
     * Account Balance column of the account report
     */
    @FXML
    private TableColumn<CorrectableAccountReportType, String> accBalanceColumn;
    /**
     * Execute Button for account search
     */
    @FXML
    private Button acctHoldSearchButton;
    /**
     * TODO: why don't we use a method to allow list based modifications?? add, duplicate etc.
     */
    @FXML
    private Button addAccountHoldButton; // Add/Update Button for the list of account reports
    /**
     * Button for the additional data pop over, hidden on initialization
     */
    @FXML
    private Button showAcctHoldAdditionalDataButton;
    /**
     * Button to open/close the CAR reference pop over
     */
    @FXML
    private Button showAcctHoldCARRefButton;
    /**
     * When a loaded report has an AddressFix element, this button gets the validData style class
     * and its label changes to "Edit Fix Address".
     */
    @FXML
    private Button showAccountAddressBut; // Opens the Address View
    /**
     * Its label switches among "TIN List", "Add TIN List" and "Edit TIN List". The TIN text
     * listener disables it while the text field holds a typed TIN.
     */
    @FXML
    private Button showAccountTinBut; // Opens TIN View
    /**
     * Its style is reset when a row is duplicated, because the copy starts without payments.
     */
    @FXML
    private Button showAccountPaymentsBut; // Opens Payments View
    /**
     * Shown only for holders that are not natural persons; setAccountHolderType toggles it.
     */
    @FXML
    private Button showAccountSubstOwnerBut; // Opens the substantial owner View
    /**
     * Receives the joined validation failures from getAccountReport and the per-field balance,
     * currency and country messages. A valid edit in one of those fields clears the whole area,
     * other fields' messages included.
     */
    @FXML
    private TextArea accountHolderDetailsArea; // TextArea for messages
    // </editor-fold>
    private AddressView accountHolderAddressView;
    /**
     * TIN list pop-over. When it holds entries, the single TIN text field is locked and shows a
     * placeholder text.
     */
    private TinView accountHolderTinView;
    /**
     * Payment list pop-over, cleared when a row is duplicated so the copy gets no payments.
     */
    private PaymentView accountHolderPaymentView;
    /**
     * Substantial owner pop-over, reachable only for entities because its button is hidden for
     * natural persons.
     */
    private SubstOwnerView accountHolderSubstOwnerView;
    /**
     * CAR reference pop-over. A stored reference is later checked in isValid for its three pool
     * report fields.
     */
    private CarRefView acctHoldCarRefView;
    /**
     * Search view created once in initialize and shown in dialogStage each time the search button
     * is pressed.
     */
    private AcctsearchView searchView;
    /**
     * Stage for the Search View
     */
    private Stage dialogStage;
    /**
     * Running number left by the last generateFatcaTypeList call; 0 before any call. It equals the
     * passed initial number when no DocRefIDs were generated.
     */
    private long nextRunningNumber = 0;
    /**
     * Messages from the last rejected getAccountReport call, replaced by a new empty list on
     * success. insertOrUpdate shows them in its auto-save warning.
     */
    private List<String> lastValidationErrors = new ArrayList<>();

    // <editor-fold defaultstate="collapsed" desc="init methods">
    public void initialize(URL location, ResourceBundle resources) {
        // Each pop-over view is built once here and reused for every report shown, and every later
        // method reads their presenters, so this must run first. All their close buttons report to
        // the same eventHandler.
        this.accountHolderAddressView = new AddressView();
        ((AddressPresenter) this.accountHolderAddressView.getPresenter()).setCloseButtonListener(this.eventHandler);

        // The TIN presenter is switched out of US-TIN mode for account holders. The single TIN
        // text field is still checked against the US TIN rule in its own listener.
        this.accountHolderTinView = new TinView();
        ((TinPresenter) this.accountHolderTinView.getPresenter()).setCloseButtonListener(this.eventHandler);
        ((TinPresenter) this.accountHolderTinView.getPresenter()).setUsTinMode(false);

        this.accountHolderPaymentView = new PaymentView();
        ((PaymentPresenter) this.accountHolderPaymentView.getPresenter()).setCloseButtonListener(this.eventHandler);

        this.accountHolderSubstOwnerView = new SubstOwnerView();
        ((SubstOwnerPresenter) this.accountHolderSubstOwnerView.getPresenter()).setCloseButtonListener(this.eventHandler);

        this.acctHoldCarRefView = new CarRefView();
        ((CarRefPresenter) this.acctHoldCarRefView.getPresenter()).setCloseButtonListener(this.eventHandler);

        // The search dialog is window-modal and owned by the main stage, so showAndWait in
        // handleAcctHoldSearchClick blocks the main window until the dialog closes.
        this.searchView = new AcctsearchView();
        this.dialogStage = new Stage();
        this.dialogStage.setTitle("Account Holder Search");
        this.dialogStage.initModality(Modality.WINDOW_MODAL);
        this.dialogStage.initOwner(this.manager.getStage());
        AcctsearchPresenter searchPresenter = (AcctsearchPresenter) this.searchView.getPresenter();
        searchPresenter.setDialogStage(this.dialogStage);

        this.dialogStage.setScene(new Scene(this.searchView.getView()));

        // The additional data button starts hidden and is only reset in style later.
        this.showAcctHoldAdditionalDataButton.setVisible(false);
        this.popover = createPopOver();

        // Order matters. fillAndBind sets the person/entity combo to "Natural Person" before
        // setAccountHolderType reads it. addListener runs last, so filling the combos neither
        // calls handleChange nor triggers the unsaved-changes prompt.
        this.fillAndBind();
        this.setAccountHolderType();
        this.addListener();

    }

    /**
     * fill Combos and other
     */
    private void fillAndBind() {
        // These two strings are compared literally in getAccountReport, isEntryValid,
        // setAccountHolderType and showAccountReportDetail, so changing one here changes which
        // branch those checks take.
        this.acctHoldInfoCombo.getItems().add("Natural Person");
        this.acctHoldInfoCombo.getItems().add("Not a Natural Person");
        this.acctHoldInfoCombo.setValue("Natural Person");
        // The holder type and account number type combos are filled by fatca2Helper.
        // clearAccountHolderFormWithoutList later selects index 0 of the holder type list as the
        // default.
        this.fatca2Helper.fillAccountHolderCombox(this.acctHoldTypeCodeCombo);
        this.fatca2Helper.fillAccountNumberTypeCombox(this.acctHoldAccountNumberTypeCombo);
        // Auto-completion offers the country and currency enum constants as suggestions only.
        // Typed text is still checked by the text listeners and parsed again in getAccountReport.
        TextFields.bindAutoCompletion(acctHoldCountryCodeTF, CountryCodeType.values());
        TextFields.bindAutoCompletion(acctHoldAccountBalanceCurTF, CurrCodeType.values());
        TextFields.bindAutoCompletion(acctHoldResCountryCode, CountryCodeType.values());
    }

    /**
     * Init methods that attach listeners to several Nodes
     */
    private void addListener() {
        // Both organisation combos share this converter. It shows an entry as its TIN, a dash, its
        // name and its internal type in brackets; a null entry shows as an empty string.
        StringConverter<CorrectableReportOrganisationType> convi = new StringConverter<CorrectableReportOrganisationType>() {
            @Override
            public String toString(CorrectableReportOrganisationType object) {
                if (object != null) {
                    StringBuilder builder = new StringBuilder();
                    return builder.append(Fatca2Utils.getReportingFiTIN(object))
                            .append(" - ")
                            .append(fatca2Utils.getReportingFiName(object))
                            .append(" (")
                            .append(object.getInternalType())
                            .append(")")
                            .toString();
                }

                return "";
            }

            @Override
            public CorrectableReportOrganisationType fromString(String string) {
                // Parsing text back into an organisation is not supported and yields null.
                return null;
            }
        };
        this.repFICombo.setConverter(convi);
        this.sponsorCombo.setConverter(convi);

        // Choosing another reporting FI or sponsor counts as an edit, so both combos feed
        // handleChange like the text fields.
        this.repFICombo.valueProperty().addListener((ChangeListener<CorrectableReportOrganisationType>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        this.sponsorCombo.valueProperty().addListener((ChangeListener<CorrectableReportOrganisationType>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        // Switching between person and entity only changes labels, prompt text and visibility.
        // Values typed into fields that become hidden stay in them.
        this.acctHoldInfoCombo.setOnAction(event -> {
            setAccountHolderType();
        });

        // Runs on every change of the selected row. While revertingSelection is set it returns at
        // once, so a selection put back after a rejected save does not prompt again. With unsaved
        // edits the user is asked: OK stores the form into the old row through
        // insertOrUpdate(true, oldValue). If that fails, the old row stays selected and the new
        // one is not shown. Any other answer discards the edits and shows the newly selected row.
        this.accountReports.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends CorrectableAccountReportType> observable, CorrectableAccountReportType oldValue, CorrectableAccountReportType newValue) -> {
            if (revertingSelection) {
                return;
            }
            if (unsavedChanges) {
                Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                dialog.setTitle("Please confirm");
                dialog.setHeaderText("Unsaved Changes");
                dialog.setContentText("Do you want to apply your changes?");
                Optional<ButtonType> showAndWait = dialog.showAndWait();
                if (showAndWait.filter(b -> b == ButtonType.OK).isPresent()) {
                    // Auto-save mode passes the previously selected report, so the stored entry
                    // replaces that row rather than whatever is selected now.
                    final boolean applyChanges = insertOrUpdate(true, oldValue);
                    if (!applyChanges) {
                        keepRejectedSelection(this.accountReports, oldValue);
                        return;
                    }
                }

            }

            // Also reached for a null newValue when the selection is cleared;
            // showAccountReportDetail then leaves an empty form in add mode.
            this.showAccountReportDetail(newValue);
        });

        // Every table row gets its own context menu with Remove, Duplicate, a separator and Print.
        // Each handler takes a report and is wrapped with its row by ContextMenuRows.forRow.
        // ContextMenuRows.attach connects the menu to that row.
        this.accountReports.setRowFactory((TableView<CorrectableAccountReportType> tableView) -> {
            final TableRow<CorrectableAccountReportType> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();
            MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveAcctReportClick));
            contextMenu.getItems().add(removeMenuItem);
            MenuItem dupliMenuItem = new MenuItem("Duplicate");
            dupliMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleDuplicateAcctReportClick));
            contextMenu.getItems().add(dupliMenuItem);
            contextMenu.getItems().add(new SeparatorMenuItem());
            MenuItem printMenuItem = new MenuItem("Print");
            printMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handlePrintAcctReportClick));
            contextMenu.getItems().add(printMenuItem);

            ContextMenuRows.attach(row, contextMenu);

            return row;
        });

        // Column texts are computed from the report by fatca2Utils when a cell asks for its value.
        // They are plain properties, not bound to fields of the report.
        this.accNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(fatca2Utils.getAcctHoldAccountNumber(cellData.getValue())));
        this.accNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(fatca2Utils.getAcctHoldName(cellData.getValue())));
        this.accTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(fatca2Utils.getAcctHoldTIN(cellData.getValue())));
        this.accTypeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(fatca2Utils.getAcctHoldAccountType(cellData.getValue())));
        this.accBalanceColumn.setCellValueFactory(cellData -> new SimpleStringProperty(fatca2Utils.getAcctHoldBalance(cellData.getValue())));

        // Empty text, or text starting with "Edit" (the placeholder set while a TIN list exists),
        // keeps the TIN list button usable. Any other text disables that button and is colored by
        // check_US_TIN: a failing value gets the warning background, a passing one the normal
        // background. The equalsIgnoreCase guard skips this when only letter case changed, but
        // handleChange always runs.
        this.acctHoldTinTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (newValue.isEmpty() || newValue.startsWith("Edit")) {
                    showAccountTinBut.setDisable(false);
                    acctHoldTinTF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    showAccountTinBut.setDisable(true);
                    if (GIINValidator.check_US_TIN(newValue)) {
                        acctHoldTinTF.setStyle("-fx-background-color: #FEFEFE");
                    } else {
                        acctHoldTinTF.setStyle("-fx-background-color: #DB5427");
                    }
                }
            }
            handleChange();
        });
        // Edits to the DocRefID and the corrected DocRefID count as changes like any other field.
        this.acctHoldDcRefIDTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        this.acctHoldCorDocRefIDTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        this.acctHoldAccountNumberTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        this.acctHoldFirstNameTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        this.acctHoldNameTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        this.acctHoldAddressTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        // Picking or clearing a birth date is treated as an edit as well.
        this.acctHoldBirthDatePicker.valueProperty().addListener((ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {
            handleChange();
        });
        // The balance is checked on every change. An invalid number gets the warning background
        // and a message naming the typed text. A valid or empty value restores the background and
        // clears the details area.
        this.acctHoldAccountBalanceTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (validDecimalNumberOrEmpty(this.acctHoldAccountBalanceTF)) {
                    acctHoldAccountBalanceTF.setStyle("-fx-background-color: #FEFEFE");
                    accountHolderDetailsArea.clear();
                } else {
                    acctHoldAccountBalanceTF.setStyle("-fx-background-color: #DB5427");
                    accountHolderDetailsArea.setText(newValue + " is not a valid balance.");
                }
            }
            handleChange();
        });

        // On gaining focus, an empty currency field is prefilled with the default currency from
        // masterdata; text already present is left as typed.
        this.acctHoldAccountBalanceCurTF.focusedProperty().addListener((ChangeListener<Boolean>) (obs, oldVal, newVal) -> {
            if (newVal && (Objects.isNull(acctHoldAccountBalanceCurTF.getText()) || acctHoldAccountBalanceCurTF.getText().isEmpty())) {
                acctHoldAccountBalanceCurTF.setText(this.masterdata.getDefaultCurrency());
            }
        });
        // Upper-cases the code in place. The setText call fires this listener again with the same
        // letters, and the equalsIgnoreCase guard makes that second call skip to handleChange, so
        // the code is validated once. For example, typing "chf" becomes "CHF" and is checked a
        // single time.
        this.acctHoldAccountBalanceCurTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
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
        // Same default-on-focus rule as the currency field, using the default country from
        // masterdata.
        this.acctHoldCountryCodeTF.focusedProperty().addListener((ChangeListener<Boolean>) (obs, oldVal, newVal) -> {
            if (newVal && (Objects.isNull(acctHoldCountryCodeTF.getText()) || acctHoldCountryCodeTF.getText().isEmpty())) {
                acctHoldCountryCodeTF.setText(this.masterdata.getDefaultCountry());
            }
        });
        // Same upper-casing and loop guard as the currency listener. Here the value must be one
        // valid country code, which getAccountReport later parses with the enum valueOf.
        this.acctHoldCountryCodeTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                this.acctHoldCountryCodeTF.setText(newValue.toUpperCase());
                if (this.isValidCountryCode(this.acctHoldCountryCodeTF)) {
                    this.acctHoldCountryCodeTF.setStyle("-fx-background-color: #FEFEFE");
                    this.accountHolderDetailsArea.clear();
                } else {
                    this.acctHoldCountryCodeTF.setStyle("-fx-background-color: #DB5427");
                    this.accountHolderDetailsArea.setText(newValue + " is not a valid ISO country code.");
                }
            }
            handleChange();
        });
        // The resident country field also receives the default country when it gains focus while
        // empty.
        this.acctHoldResCountryCode.focusedProperty().addListener((ChangeListener<Boolean>) (obs, oldVal, newVal) -> {
            if (newVal && (Objects.isNull(acctHoldResCountryCode.getText()) || acctHoldResCountryCode.getText().isEmpty())) {
                acctHoldResCountryCode.setText(this.masterdata.getDefaultCountry());
            }
        });
        // Unlike the address country, this field may hold a list of codes and is checked with
        // isValidCountryCodeList.
        this.acctHoldResCountryCode.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                acctHoldResCountryCode.setText(newValue.toUpperCase());
                if (this.isValidCountryCodeList(acctHoldResCountryCode)) {
                    acctHoldResCountryCode.setStyle("-fx-background-color: #FEFEFE");
                    this.accountHolderDetailsArea.clear();
                } else {
                    acctHoldResCountryCode.setStyle("-fx-background-color: #DB5427");
                    this.accountHolderDetailsArea.setText(newValue + " is not a valid ISO country code.");
                }
            }
            handleChange();
        });
    }

    /**
     * @param isAutoSave true if the account report has to be saved befor another account is selected
     * @param reportToUpdate If set on autosave, this list report will be replaced with the input
     * @return false if the account report was not valid
     */
    private boolean insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate) {
        // The form is turned into a report first. Null means validation failed, and the reasons
        // are already in lastValidationErrors and the details area.
        CorrectableAccountReportType report = getAccountReport();
        // control data
        if (Objects.isNull(report)) {
            // Only the auto-save path, started by a selection change, shows an extra warning,
            // because the user is leaving the form. The explicit add relies on the details area.
            if (isAutoSave) {
                this.manager.showWarning("Changes not applied",
                        String.join("\n", this.lastValidationErrors),
                        "The changed account report is not valid and was not applied.",
                        "OK");
            }
            return false;
        }
        CorrectableReportOrganisationType reportingFI = this.repFICombo.getSelectionModel().getSelectedItem();
        CorrectableReportOrganisationType sponsor = this.sponsorCombo.getSelectionModel().getSelectedItem();
        // The link is looked up by the selected reporting FI and sponsor pair. If none exists, a
        // new link is built for the FI; it is registered with linkManager only when a sponsor is
        // selected, otherwise it is just attached to this report.
        Link link = this.linkManager.getLinkFromList(reportingFI, sponsor);
        if (Objects.isNull(link)) {
            link = new Link();
            link.setReportingFI(reportingFI);
            if (Objects.nonNull(sponsor)) {
                link.setOtherFI(sponsor);
                this.linkManager.addLink(link);
            }
        }
        report.setLink(link);

        // Explicit add or update. With a row selected, the new report takes that row's place:
        // items [A, B, C] with B at index 1 become [A, R, B, C] after the insert and [A, R, C]
        // after B is removed. With nothing selected it is appended. The selection and the form are
        // then cleared, so the button returns to add mode.
        if (!isAutoSave) {
            // Reset before the list changes, so the selection listener fired by clearSelection
            // below finds no pending edits and does not prompt.
            this.unsavedChanges = false;
            // Account data are consistent. If this add is an update, place update on this place
            int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
            if (selectedIndex >= 0) {
                CorrectableAccountReportType tmpAcct = accountReports.getSelectionModel().getSelectedItem();
                accountReports.getItems().add(selectedIndex, report); //add new item at this place                
                accountReports.getItems().remove(tmpAcct); //remove selected item from the list
            } else { // Add new account report to Account report list if nothing is selected
                accountReports.getItems().add(report);
            }
            //finally clear form without list and set again to default add button state
            accountReports.getSelectionModel().clearSelection();
            clearAccountHolderFormWithoutList();
        } else {
            // Auto-save passes the old row object and the new report to
            // ListReplace.replaceOrAppend and does not clear the form, since the selection
            // listener goes on to show the newly chosen row.
            this.unsavedChanges = false;
            ListReplace.replaceOrAppend(this.accountReports.getItems(), reportToUpdate, report);
        }

        ((SubstOwnerPresenter) this.accountHolderSubstOwnerView.getPresenter()).changedProperty().set(false);
        ((PaymentPresenter) this.accountHolderPaymentView.getPresenter()).changedProperty().set(false);
        ((AddressPresenter) this.accountHolderAddressView.getPresenter()).changedProperty().set(false);
        ((TinPresenter) this.accountHolderTinView.getPresenter()).changedProperty().set(false);
        ((CarRefPresenter) this.acctHoldCarRefView.getPresenter()).changedProperty().set(false);

        // At this point the report is stored and the five pop-over change flags above are cleared,
        // so handleChangeWithoutUpdate will not count those earlier pop-over edits as pending.
        return true;
    }

    /**
     * A list of all reasons that caused the last validation to regect the account report.
     * @return last validation errors
     */
    public List<String> getLastValidationErrors() {
        // Read-only view of the current list. A later validation assigns a new list instead of
        // changing this one, so a view taken earlier keeps the earlier messages.
        return Collections.unmodifiableList(this.lastValidationErrors);
    }

    /**
     * Creates an account report with its sub elements
     *
     * @return the account report
     */
    private CorrectableAccountReportType getAccountReport() {
        // Each check appends to errorMessages and clears valid instead of returning early, so one
        // failed attempt reports every problem at once.
        boolean valid = true;
        ObjectFactory oFac = new ObjectFactory();
        ArrayList<String> errorMessages = new ArrayList<>();
        // account number
        String accountNumber = acctHoldAccountNumberTF.getText().trim();
        // Whitespace-only input counts as empty after trim; the message suggests NANUM for
        // accounts without a number.
        if (accountNumber.isEmpty()) {
            errorMessages.add("Account number is a required field. Add NANUM if no number is available.");
            valid = false;
        }

        //Start Account Balance;
        MonAmntType accountBalance = oFac.createMonAmntType();
        try {
            // CurrCodeType.fromValue throws IllegalArgumentException for an unknown code, and that
            // is turned into a message rather than an exception for the caller.
            accountBalance.setCurrCode(CurrCodeType.fromValue(acctHoldAccountBalanceCurTF.getText()));
        } catch (IllegalArgumentException e) {
            errorMessages.add(acctHoldAccountBalanceCurTF.getText() + " is not a valid currency code. Please enter a valid code.");
            valid = false;
        }

        try {
            // The text is parsed, rounded half-up to two decimals and written back to the field,
            // so "1250.005" becomes 1250.01 and "12" becomes 12.00. Empty or non-numeric text
            // throws NumberFormatException and yields the decimal separator hint. A negative value
            // is rejected, while zero passes.
            BigDecimal pB = new BigDecimal(acctHoldAccountBalanceTF.getText());
            pB = pB.setScale(2, BigDecimal.ROUND_HALF_UP);
            acctHoldAccountBalanceTF.setText(pB.toString());
            accountBalance.setValue(pB);
            if (pB.compareTo(BigDecimal.ZERO) < 0) {
                errorMessages.add("Account balance must be greater than zero.");
                valid = false;
            }
        } catch (NumberFormatException nof) {
            errorMessages.add(invalidNumberMessage("Account balance", "a number with '.' as decimal separator, e.g. 1250.00"));
            valid = false;
        }
        //End Account Balance;
        // Start Country Code;
        CountryCodeType addressCountryCd = null;
        try {
            // Enum valueOf needs the exact constant name, so the upper-casing listener on this
            // field matters. Unknown or empty text throws IllegalArgumentException and becomes a
            // message.
            addressCountryCd = CountryCodeType.valueOf(acctHoldCountryCodeTF.getText());
        } catch (IllegalArgumentException e) {
            errorMessages.add(acctHoldCountryCodeTF.getText() + " is not a valid address country code.");
            valid = false;
        }
        //End Country Code;
        //Start Address
        String freeAddress = acctHoldAddressTF.getText().trim();
        // Either an AddressFix element from the address pop-over or a free-text address is enough;
        // only when both are missing is the address reported as required.
        AddressFixType fixAddress = this.fatca2Helper.getFixAddressFromView(accountHolderAddressView);
        if (fixAddress == null) {
            if (freeAddress.length() == 0) {
                errorMessages.add("Address is a required field, enter fix or free address.");
                valid = false;
            }
        }
        //End Address
        //Start TIN
        List<TINType> tinList = this.fatca2Helper.getTinListFromView(accountHolderTinView);
        if (tinList == null || tinList.size() <= 0) {
            String accountHolder_TIN = this.acctHoldTinTF.getText();
            if (GIINValidator.check_US_TIN(accountHolder_TIN)) {
                CountryCodeType issuedCountryCd = null; // null if not set when US-TIN;
                tinList = new ArrayList<>();
                TINType tinT = fatca2Utils.createTINType(accountHolder_TIN, issuedCountryCd);
                tinList.add(tinT);
            } else {
                if (Objects.nonNull(accountHolder_TIN) && !accountHolder_TIN.isEmpty()) {
                    CountryCodeType issuedCountryCd = null;
                    tinList = new ArrayList<>();
                    TINType tinT = fatca2Utils.createTINType(accountHolder_TIN, issuedCountryCd);
                    tinList.add(tinT);
                }
            }
        }
        //End TIN
        //Start Resident Country Code
        List<CountryCodeType> resCountryCdList = new ArrayList<>();
        // The resident country field is optional. getCountryCodeList is only tried on non-empty
        // text, and an IllegalArgumentException from it becomes a message; otherwise the list
        // stays empty.
        if (!acctHoldResCountryCode.getText().isEmpty()) {
            try {
                resCountryCdList = getCountryCodeList(acctHoldResCountryCode);
            } catch (IllegalArgumentException e) {
                errorMessages.add(acctHoldResCountryCode.getText() + " is not a valid country code.");
                valid = false;
            }
        }
        // End Resident Country Code
        // Start Name
        String name = acctHoldNameTF.getText().trim();
        // Name is a mandatory field.
        if (name.isEmpty()) {
            errorMessages.add("(Last) Name is a mandatory field, please enter a value");
            valid = false;
        }
        // End Name
        // Start Account Holder
        AccountHolderType accountHolderT = oFac.createAccountHolderType();
        // The person/entity choice decides which party type is built. Only natural persons get
        // first name, middle name and birth information.
        String acctType = this.acctHoldInfoCombo.getSelectionModel().getSelectedItem();
        // A natural person needs a first name and, as checked below, either a TIN or a birth date.
        // The name field holds the last name here.
        if ("Natural Person".equals(acctType)) {
            String firstName = acctHoldFirstNameTF.getText();
            if (firstName.isEmpty()) {
                errorMessages.add("First Name is required, if not available NFN (No First Name) can be applied.");
                valid = false;
            }
            String middleName = acctHoldMiddleNameTF.getText();
            LocalDate bDate = this.acctHoldBirthDatePicker.getValue();
            PersonPartyType.BirthInfo birthInfo = fatca2Utils.createBirthInfo(XMLUtils.createFromLocaleDate(bDate));
            
            // Rejects a person with neither a TIN list nor birth info. For example, no TIN entered
            // and no date picked gives this message even when all other fields are filled.
            if ((Objects.isNull(tinList) || tinList.isEmpty()) && Objects.isNull(birthInfo)) {
                errorMessages.add("For Model 1 filers in TY2014/5/6 the date of birth may be provided if the TIN is not available.");
                valid = false;
            }
            
            // This form collects no nationality list or trailing party value, so both are passed
            // as null.
            List<CountryCodeType> nationalityList = null;
            PersonPartyType party = fatca2Utils.genertePersonPartyType(firstName,
                    middleName, name, birthInfo, addressCountryCd, freeAddress, fixAddress, tinList, resCountryCdList, nationalityList,
                    null);
            accountHolderT.setIndividual(party);
        } else {
            // For an entity, the holder type comes from the type code combo and may be null if
            // nothing is selected.
            accountHolderT.setAcctHolderType(this.acctHoldTypeCodeCombo.getValue());
            OrganisationPartyType party = fatca2Utils.generateOrganisationPartyType(name, addressCountryCd, freeAddress, fixAddress, tinList,
                    resCountryCdList);
            accountHolderT.setOrganisation(party);
        }
        //End Account Holder
        DocSpecType docSpec = oFac.createDocSpecType();
        // Empty DocRefID texts are stored as null through convertZeroLengthToNull, so the report
        // carries no empty reference strings.
        docSpec.setDocRefId(Fatca2Utils.convertZeroLengthToNull(this.acctHoldDcRefIDTF.getText()));
        docSpec.setCorrDocRefId(Fatca2Utils.convertZeroLengthToNull(this.acctHoldCorDocRefIDTF.getText()));
        //Start payments
        List<PaymentType> paymentsList = this.fatca2Helper.getPaymentsListFromView(accountHolderPaymentView);
        // End payment!
        List<SubstantialOwnerType> substantialOwnerList = this.fatca2Helper.getSubstantialOwnerListFromView(accountHolderSubstOwnerView);
        Boolean isAccountClosed = this.acctHoldAccountClosedCB.isSelected();
        // Additional data are not taken from the form and stay null in the generated report.
        AdditionalDataType additionalData = null;
        CARRefType carRefType = this.fatca2Helper.getCARRefFromView(acctHoldCarRefView);
        FIAccountNumberType fiAccountNumber = oFac.createFIAccountNumberType();
        fiAccountNumber.setValue(accountNumber);
        // The account number type may be null when the combo has no selection; it is not among the
        // required checks.
        fiAccountNumber.setAcctNumberType(this.acctHoldAccountNumberTypeCombo.getValue());

        // The sub-presenter call is placed before && valid so each isValid still runs and appends
        // its messages after an earlier failure. With valid first, short-circuiting would skip
        // them.
        valid = ((Validateable) this.accountHolderAddressView.getPresenter()).isValid(errorMessages) && valid;
        valid = ((Validateable) this.accountHolderPaymentView.getPresenter()).isValid(errorMessages) && valid;
        valid = ((Validateable) this.accountHolderSubstOwnerView.getPresenter()).isValid(errorMessages) && valid;
        valid = ((Validateable) this.acctHoldCarRefView.getPresenter()).isValid(errorMessages) && valid;
        valid = ((Validateable) this.accountHolderTinView.getPresenter()).isValid(errorMessages) && valid;

        // On failure the messages are joined one per line into the details area and kept in
        // lastValidationErrors. The null return tells insertOrUpdate there is nothing to store.
        if (!valid) {
            String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
            logger.info("Account report not applied: {} invalid field(s)", errorMessages.size());
            this.accountHolderDetailsArea.setText("Adding account failed: \n\n" + finalMessage);
            this.lastValidationErrors = errorMessages;
            return null;
        }

        // A successful build clears the previous errors before fatca2Utils assembles the report
        // from all collected parts.
        this.lastValidationErrors = new ArrayList<>();
        return this.fatca2Utils.generateCorrectableAccountReportType(fiAccountNumber, accountHolderT, accountBalance, paymentsList, substantialOwnerList, carRefType, isAccountClosed, additionalData, docSpec);
    }

    /**
     * Prints one account report to a PDF the user picks. The chooser starts in the last used
     * folder, or else masterdata's working directory, and proposes the account number, an
     * underscore and today's ISO date with a .pdf ending.
     */
    private void handlePrintAcctReportClick(CorrectableAccountReportType acctReport) {
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        // The chooser's initial directory is set only when that folder exists as a directory;
        // initFC below is given the same folder as well.
        if (iniDir.exists() && iniDir.isDirectory()) {
            this.fC.setInitialDirectory(iniDir);
        }
        initFC("Select Report",
                iniDir, fatca2Utils.extractAccountNumber(acctReport) + "_" + LocalDate.now() + ".pdf",
                new FileChooser.ExtensionFilter("PDF", "*.pdf"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        // A cancelled dialog returns null, and nothing is printed.
        File report = this.fC.showSaveDialog(this.manager.getStage());

        if (Objects.nonNull(report)) {

            // The PDF gets a one-element account list. Reporting period, message ref ID and
            // contact come from the main Form 8966 presenter, while the reporting FI, sponsor and
            // intermediary come from the report itself.
            ArrayList<CorrectableAccountReportType> acctList = new ArrayList<>();
            acctList.add(acctReport);
            CorrectableReportOrganisationType repFI = acctReport.getReportingFI();
            String repPeriod = this.manager.getForm8966Presenter().getReportingPeriod();
            String msgSpec = this.manager.getForm8966Presenter().getMessageRefID();
            CorrectableReportOrganisationType spon = acctReport.getSponsor();
            CorrectableReportOrganisationType inter = acctReport.getIntermediary();
            String contact = this.manager.getForm8966Presenter().getContact();

            // A false result shows an error that points to the log file; success shows a
            // notification linking to the written file's absolute path.
            boolean printed = pdfPrinter.printSingleDocument(repFI, acctList, spon, inter, repPeriod, msgSpec, contact, report);

            if (!printed) {
                this.manager.showError("Documentation",
                        "Generation failed. Please check log file for further information.",
                        "FAILED!",
                        "OK");
            } else {
                this.manager.showLinkNotification("Documentation Generated",
                        report.getAbsolutePath(),
                        true);
            }
        }

    }

    /**
     * Copies a row's holder data into the form as a new entry. Clearing the selection first means
     * the later insertOrUpdate appends a new row instead of replacing the source row.
     */
    private void handleDuplicateAcctReportClick(CorrectableAccountReportType item) {
        this.accountReports.getSelectionModel().clearSelection();
        this.showAccountReportDetail(item);

        // Fields tied to the account itself are emptied: number, number type, balance, closed
        // flag, both DocRefIDs and the payments. The copy must therefore get its own account
        // number and DocRefID.
        this.acctHoldAccountNumberTF.clear();
        this.acctHoldAccountNumberTypeCombo.getSelectionModel().clearSelection();
        this.acctHoldAccountBalanceTF.clear();
        this.acctHoldAccountClosedCB.setSelected(false);

        this.acctHoldDcRefIDTF.clear();
        this.acctHoldCorDocRefIDTF.clear();
        ((PaymentPresenter) this.accountHolderPaymentView.getPresenter()).clearForm();
        resetButtonStyle(showAccountPaymentsBut);
        // showAccountReportDetail labelled the button UPDATE; it is switched back because this
        // entry is new.
        this.addAccountHoldButton.setText("ADD TO LIST");

    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Helper methods">
    private void handleChange() {
        // The add button is enabled only while the form holds any data. With no data, the details
        // area is cleared and unsavedChanges reset; otherwise every listener call marks the form
        // as changed.
        this.addAccountHoldButton.setDisable(!accountReportContainsData());
        if (!accountReportContainsData()) {
            this.accountHolderDetailsArea.clear();
            this.unsavedChanges = false;
            resetAddButton(this.addAccountHoldButton, "add-button-med", true);
        } else {
            this.unsavedChanges = true;
            resetAddButton(this.addAccountHoldButton, "add-button-med", false);
        }

    }

    /**
     * Runs when a pop-over closes. Unlike handleChange, it marks unsaved edits only when one of
     * the five sub-presenters reports a change, so opening and closing a pop-over without editing
     * leaves a loaded report unchanged. With data present but no change reported, it leaves the
     * state as it was.
     */
    public void handleChangeWithoutUpdate() {
        if (!accountReportContainsData()) {
            this.accountHolderDetailsArea.clear();
            this.unsavedChanges = false;
            resetAddButton(this.addAccountHoldButton, "add-button-med", true);
        } else if (((PaymentPresenter) this.accountHolderPaymentView.getPresenter()).changedProperty().get()
                || ((SubstOwnerPresenter) this.accountHolderSubstOwnerView.getPresenter()).changedProperty().get()
                || ((AddressPresenter) this.accountHolderAddressView.getPresenter()).changedProperty().get()
                || ((CarRefPresenter) this.acctHoldCarRefView.getPresenter()).changedProperty().get()
                || ((TinPresenter) this.accountHolderTinView.getPresenter()).changedProperty().get()) {
            unsavedChanges = true;
            resetAddButton(this.addAccountHoldButton, "add-button-med", false);
        }
    }

    /**
     * True as soon as any text field, combo selection, pop-over presenter, birth date or the
     * closed check box holds something. For example, a currency code alone counts as data.
     */
    private boolean accountReportContainsData() {

        return !isNullOrEmpty(this.acctHoldAccountNumberTF)
                || this.repFICombo.getSelectionModel().getSelectedIndex() >= 0
                || this.sponsorCombo.getSelectionModel().getSelectedIndex() >= 0
                || !isNullOrEmpty(this.acctHoldNameTF)
                || !isNullOrEmpty(this.acctHoldMiddleNameTF)
                || !isNullOrEmpty(this.acctHoldAddressTF)
                || !isNullOrEmpty(this.acctHoldCountryCodeTF)
                || !isNullOrEmpty(this.acctHoldTinTF)
                || !isNullOrEmpty(this.acctHoldResCountryCode)
                || !isNullOrEmpty(this.acctHoldAccountBalanceTF)
                || !isNullOrEmpty(this.acctHoldAccountBalanceCurTF)
                || !isNullOrEmpty(this.acctHoldDcRefIDTF)
                || !isNullOrEmpty(this.acctHoldCorDocRefIDTF)
                || ((Validateable) this.accountHolderPaymentView.getPresenter()).containsData()
                || ((Validateable) this.accountHolderAddressView.getPresenter()).containsData()
                || ((Validateable) this.accountHolderSubstOwnerView.getPresenter()).containsData()
                || ((Validateable) this.accountHolderTinView.getPresenter()).containsData()
                || ((Validateable) this.acctHoldCarRefView.getPresenter()).containsData()
                || Objects.nonNull(this.acctHoldBirthDatePicker.getValue())
                || this.acctHoldAccountClosedCB.isSelected();
    }

    /**
     * Completeness check that builds no report. A person needs a first name plus a TIN or birth
     * date, and an entity needs a selected holder type. Then a reporting FI, account number, name,
     * currency, either free address or a valid AddressFix, valid codes and balance, a DocRefID and
     * valid pop-overs are all required. The address presenter's isValid is given null instead of
     * an error list.
     */
    private boolean isEntryValid() {
        boolean retVal = true; // is valid

        if ("Natural Person".equals(this.acctHoldInfoCombo.getSelectionModel().getSelectedItem())) {
            retVal = retVal && !isNullOrEmpty(acctHoldFirstNameTF)
                    && (!isNullOrEmpty(acctHoldTinTF) || Objects.nonNull(this.acctHoldBirthDatePicker.getValue()));
        } else {
            retVal = retVal && this.acctHoldTypeCodeCombo.getSelectionModel().getSelectedIndex() >= 0;
        }

        if (this.repFICombo.getSelectionModel().getSelectedIndex() < 0) {
            retVal = false;
        }

        retVal = retVal && !isNullOrEmpty(this.acctHoldAccountNumberTF)
                && !isNullOrEmpty(this.acctHoldNameTF)
                && !isNullOrEmpty(this.acctHoldAccountBalanceCurTF)
                && (!isNullOrEmpty(this.acctHoldAddressTF)
                || (((Validateable) this.accountHolderAddressView.getPresenter()).containsData()
                && ((Validateable) this.accountHolderAddressView.getPresenter()).isValid(null)))
                && isValidCountryCode(this.acctHoldCountryCodeTF)
                && isValidCountryCodeList(this.acctHoldResCountryCode)
                && validDecimalNumberOrEmpty(this.acctHoldAccountBalanceTF)
                && isValidCurrencyCode(this.acctHoldAccountBalanceCurTF)
                && !isNullOrEmpty(this.acctHoldDcRefIDTF)
                && isValidatorValid((Validateable) this.accountHolderPaymentView.getPresenter())
                && isValidatorValid((Validateable) this.accountHolderSubstOwnerView.getPresenter())
                && isValidatorValid((Validateable) this.accountHolderTinView.getPresenter())
                && isValidatorValid((Validateable) this.acctHoldCarRefView.getPresenter());

        return retVal;
    }

    /**
     * Handles click on "Add Account" Button in CTA-Part
     */
    @FXML
    private void handleAddAccountClick() {
        // Explicit add or update. A rejected form is reported only in the details area, without
        // the auto-save warning dialog.
        insertOrUpdate(false, null);
    }

    /**
     * Default DocRefID Generation
     */
    @FXML
    private void handleAcctHoldDocRefUpdateClick() {
        // Fills the DocRefID field through setDocRefID from the currently chosen reporting FI and
        // sponsor.
        setDocRefID(this.repFICombo.getValue(), this.sponsorCombo.getValue(),
                this.acctHoldDcRefIDTF);
    }

    // <editor-fold defaultstate="collapsed" desc="Search View">
    /**
     * Handles Search Button Click in CTA-Part. Launches the search view
     */
    @FXML
    private void handleAcctHoldSearchClick() {
        // The search presenter gets a copy of the table items as a fixed-size list over a new
        // array, so the dialog cannot change the table list. After the modal dialog closes, OK
        // with a non-negative index selects, focuses and scrolls to that row. That selection
        // passes through the selection listener and its unsaved-changes prompt.
        logger.debug("handleSearchClick");
        ((AcctsearchPresenter) this.searchView.getPresenter()).setAccList(Arrays.asList(
                this.accountReports.getItems().toArray(new CorrectableAccountReportType[this.accountReports.getItems().size()]))
        );
        this.dialogStage.showAndWait();
        if (((AcctsearchPresenter) this.searchView.getPresenter()).isOkClicked()) {
            int select = ((AcctsearchPresenter) this.searchView.getPresenter()).getSearchIndex();
            if (select >= 0) {
                this.accountReports.getSelectionModel().clearAndSelect(select);
                this.accountReports.getFocusModel().focus(select);
                this.accountReports.scrollTo(select);
            }
        }
    }

    /**
     * Selects the table row of the given account report
     */
    public boolean selectFindingRow(CorrectableAccountReportType item) {
        // Passes the table and the report to TableRows.select and returns its result.
        return TableRows.select(this.accountReports, item);
    }

    /**
     * Opens the substantial owner or payment list and selects the entry at the given index.
     */
    public boolean showFindingEntry(FindingKind kind, int index) {
        // Only substantial owner and payment findings can be opened. TableRows.openList gets the
        // pop-over button, the handler that opens it, the sub-presenter's selectFindingEntry and
        // the index. Any other kind returns false.
        if (kind == FindingKind.SUBSTANTIAL_OWNER) {
            return TableRows.openList(this.showAccountSubstOwnerBut, this::handleAccHolderSubstOwnerPopOver, ((SubstOwnerPresenter) this.accountHolderSubstOwnerView.getPresenter())::selectFindingEntry, index);
        } else if (kind == FindingKind.PAYMENT) {
            return TableRows.openList(this.showAccountPaymentsBut, this::handleAccHolderPaymentsPopOver, ((PaymentPresenter) this.accountHolderPaymentView.getPresenter())::selectFindingEntry, index);
        }
        return false;
    }

    /**
     * An unmodifiable list of all account report entries
     */
    public List<CorrectableAccountReportType> getFindingRows() {
        // Read-only view for finding lookups. getCorrectableAccountReportTypeList below returns
        // the live table list, which callers can change.
        return Collections.unmodifiableList(this.accountReports.getItems());
    }

    /**
     * Get the list of the correctable account report elements
     *
     * @return list of correctable account reports
     */
    public List<CorrectableAccountReportType> getCorrectableAccountReportTypeList() {
        return this.accountReports.getItems();
    }

    /**
     * Generates the list of fatca elements from the fatca presenter account
     * list
     *
     * @param docType Document Type Indicator
     * @param corrMessageRefID Corrected Message Reference ID
     * @param generateDocRefIDs flag to set if Document Reference ID's shall be
     * auto-generated
     * @param isFinlandId is generated Document Reference ID with modified GIIN
     * @param msgRef Reference Message ID
     * @param initRunningNumber a unique Running Number for the document
     *
     * @return a list of {@link FatcaType} elements
     */
    public List<FatcaType> generateFatcaTypeList(FatcaDocTypeIndicEnumType docType,
            String corrMessageRefID, boolean generateDocRefIDs, boolean isNil, boolean isFinlandId, String msgRef, int initRunningNumber) {
        List<FatcaType> list = new ArrayList<>();

        ObjectFactory objF = new ObjectFactory();
        ArrayList<String> tmpRepFIDocRefID = new ArrayList<>();
        // Without generation, runningNo starts one above initRunningNumber but is only read when
        // generating. With generation, resetAllDocRefIDs first fills empty account DocRefIDs and
        // returns the number to continue from. For example, initRunningNumber 5 with three empty
        // Finnish-style IDs uses 5, 6 and 7 and returns 8.
        long runningNo = initRunningNumber + 1;
        if (generateDocRefIDs) {
            runningNo = this.resetAllDocRefIDs(false, isFinlandId, msgRef, initRunningNumber);
        }

        ObservableList<CorrectableReportOrganisationType> repFIList = this.repFICombo.getItems();
        ObservableList<CorrectableAccountReportType> acctList = this.accountReports.getItems();
        // Every report's DocSpec gets the document type and the corrected message ref ID; blank
        // text such as "  " sets the latter to null. setDocSpec is applied to each report's
        // sponsor and intermediary too, and below to each reporting FI.
        acctList.forEach(element -> {
            setDocSpec(corrMessageRefID, docType, element.getSponsor());
            setDocSpec(corrMessageRefID, docType, element.getIntermediary());
            if (Objects.nonNull(element.getDocSpec())) {
                element.getDocSpec().setDocTypeIndic(docType);
                if (Objects.nonNull(corrMessageRefID) && !corrMessageRefID.trim().isEmpty()) {
                    element.getDocSpec().setCorrMessageRefId(corrMessageRefID);
                } else {
                    element.getDocSpec().setCorrMessageRefId(null);
                }
            }
        });
        // One FatcaType per reporting FI in the combo list. The FI is placed as the clone returned
        // by cloneReportingFI, and DocRefIDs are written into that clone.
        for (CorrectableReportOrganisationType reportingFI : repFIList) {
            setDocSpec(corrMessageRefID, docType, reportingFI);
            FatcaType fatca = objF.createFatcaType();
            fatca.setReportingFI(this.fatca2Utils.cloneReportingFI(reportingFI));
            if (Objects.nonNull(fatca.getReportingFI()) && Objects.nonNull(fatca.getReportingFI().getDocSpec())) {
                // When generation is on, an FI without a DocRefID gets one. Finnish-style IDs use
                // the FI TIN, the message ref and the next running number; others use only the
                // TIN.
                if (isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId()) && generateDocRefIDs) {
                    String docRefID = null;
                    if (isFinlandId) {
                        docRefID = this.fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(reportingFI), msgRef, Long.toString(runningNo++));
                    } else {
                        docRefID = this.fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(reportingFI));
                    }
                    fatca.getReportingFI().getDocSpec().setDocRefId(docRefID);
                }
            }
            Collection<CorrectableAccountReportType> accountReports = new ArrayList<>(acctList);
            // First group: this FI's reports with neither sponsor nor intermediary. Null entries
            // are dropped by the same filter, and an empty result adds no group.
            accountReports.removeIf(a -> Objects.isNull(a) || !Objects.equals(a.getReportingFI(), reportingFI) || !Objects.isNull(a.getIntermediary()) || !Objects.isNull(a.getSponsor()));
            if (!accountReports.isEmpty()) {
                FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
                repGrp.getAccountReport().addAll(accountReports);
                fatca.getReportingGroup().add(repGrp);
            }
            // Then one group per entry of the sponsor combo, holding this FI's reports whose
            // sponsor or intermediary equals that organisation.
            ObservableList<CorrectableReportOrganisationType> sponInterList = this.sponsorCombo.getItems();
            for (CorrectableReportOrganisationType corrOrga : sponInterList) {
                accountReports = new ArrayList<>(acctList);
                accountReports.removeIf(a -> Objects.isNull(a) || !Objects.equals(a.getReportingFI(), reportingFI) || (!corrOrga.equals(a.getSponsor()) && !corrOrga.equals(a.getIntermediary())));
                if (!accountReports.isEmpty()) {
                    FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
                    repGrp.getAccountReport().addAll(accountReports);
                    // The link for this FI and organisation supplies the other party's stored
                    // DocRefID and corrected DocRefID. Without a link, both stay empty strings.
                    Link link = this.linkManager.getLinkFromList(reportingFI, corrOrga);
                    String corrOrgaDocRefID = "";
                    String corrOrgaCorrectedDocRefID = "";
                    if (Objects.nonNull(link)) {
                        corrOrgaDocRefID = link.getDocumentReferenceIDofOther();
                        corrOrgaCorrectedDocRefID = link.getCorrectedDocumentReferenceIDofOther();
                    }
                    String giin = "";
                    if (Objects.nonNull(reportingFI)) {
                        giin = Fatca2Utils.getReportingFiTIN(reportingFI);
                    }
                    // With sponsored reporting the FI may have no TIN; then the sponsor's TIN
                    // serves as the GIIN for the IDs generated below. An intermediary never
                    // supplies it.
                    if (isNullOrEmptyOrSpacesOnly(giin) && CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
                        giin = Fatca2Utils.getReportingFiTIN(corrOrga);
                    }
                    // Intermediary case. When generating and the link has no stored ID, the clone
                    // gets a new DocRefID, which is also written back into the link so the link
                    // holds it from then on. Otherwise the link's IDs are copied, and an empty
                    // corrected ID is not set.
                    if (CorrectOrgaTypeEnum.INTERMEDIARY.equals(corrOrga.getInternalType())) {
                        repGrp.setIntermediary(this.fatca2Utils.cloneReportingFI(corrOrga));
                        if (Objects.nonNull(repGrp.getIntermediary()) && Objects.nonNull(repGrp.getIntermediary().getDocSpec())) {
                            if (generateDocRefIDs && isNullOrEmpty(corrOrgaDocRefID)) {
                                String docRefID = null;
                                if (isFinlandId) {
                                    docRefID = this.fatca2Utils.generateFIDocRefId(giin, msgRef, Long.toString(runningNo++));
                                } else {
                                    docRefID = this.fatca2Utils.generateDocRefId(giin);
                                }
                                repGrp.getIntermediary().getDocSpec().setDocRefId(docRefID);
                                if (Objects.nonNull(link)) {
                                    link.setDocumentReferenceIDofOther(repGrp.getIntermediary().getDocSpec().getDocRefId());
                                }
                            } else {
                                repGrp.getIntermediary().getDocSpec().setDocRefId(corrOrgaDocRefID);
                                if (!isNullOrEmpty(corrOrgaCorrectedDocRefID)) {
                                    DocSpecType docSpec = repGrp.getIntermediary().getDocSpec();
                                    docSpec.setCorrDocRefId(Fatca2Utils.convertZeroLengthToNull(corrOrgaCorrectedDocRefID));
                                }
                            }
                        }

                    } else if (CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
                        // Mirrors the intermediary branch, with the clone placed as the group's
                        // sponsor and the same write-back into the link.
                        repGrp.setSponsor(this.fatca2Utils.cloneReportingFI(corrOrga));
                        if (Objects.nonNull(repGrp.getSponsor()) && Objects.nonNull(repGrp.getSponsor().getDocSpec())) {
                            if (generateDocRefIDs && isNullOrEmpty(corrOrgaDocRefID)) {
                                String docRefID = null;
                                if (isFinlandId) {
                                    docRefID = this.fatca2Utils.generateFIDocRefId(giin, msgRef, Long.toString(runningNo++));
                                } else {
                                    docRefID = this.fatca2Utils.generateDocRefId(giin);
                                }
                                repGrp.getSponsor().getDocSpec().setDocRefId(docRefID);
                                if (Objects.nonNull(link)) {
                                    link.setDocumentReferenceIDofOther(repGrp.getSponsor().getDocSpec().getDocRefId());
                                }
                            } else {
                                repGrp.getSponsor().getDocSpec().setDocRefId(corrOrgaDocRefID);
                                if (!isNullOrEmpty(corrOrgaCorrectedDocRefID)) {
                                    repGrp.getSponsor().getDocSpec().setCorrDocRefId(corrOrgaCorrectedDocRefID);
                                }
                            }
                        }
                    }
                    // When generating, the FI's DocRefID is renewed if it is empty or is listed in
                    // tmpRepFIDocRefID, which holds the IDs this block created. Each new ID is
                    // added to that list.
                    if (Objects.nonNull(fatca.getReportingFI()) && Objects.nonNull(fatca.getReportingFI().getDocSpec())) {
                        if (generateDocRefIDs && (isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId()) || tmpRepFIDocRefID.contains(fatca.getReportingFI().getDocSpec().getDocRefId()))) {
                            String docRefID = null;
                            if (isFinlandId) {
                                docRefID = this.fatca2Utils.generateFIDocRefId(giin, msgRef, Long.toString(runningNo++));
                            } else {
                                docRefID = this.fatca2Utils.generateDocRefId(giin);
                            }
                            fatca.getReportingFI().getDocSpec().setDocRefId(docRefID);
                            tmpRepFIDocRefID.add(fatca.getReportingFI().getDocSpec().getDocRefId());
                        }
                    }
                    fatca.getReportingGroup().add(repGrp);
                }
            }
            // A reporting FI without any matching report produces no FatcaType in the result.
            if (!fatca.getReportingGroup().isEmpty()) {
                list.add(fatca);
            }
        }
        // The advanced number is kept only when IDs were generated; otherwise the initial value is
        // stored, so an initRunningNumber of 5 stays 5.
        this.nextRunningNumber = (generateDocRefIDs) ? runningNo : initRunningNumber;
        return list;
    }

    /**
     * Holds the value left by the last generateFatcaTypeList call, 0 before the first.
     */
    public long getNextRunningNumber() {
        return this.nextRunningNumber;
    }

    /**
     * Shows the selected account report detail
     *
     * @param report
     */
    private void showAccountReportDetail(CorrectableAccountReportType report) {
        // The form is cleared first, so no value of the previous row remains. A null report leaves
        // the form empty and in add mode.
        this.clearAccountHolderFormWithoutList();

        if (Objects.nonNull(report)) {
            this.repFICombo.getSelectionModel().select(report.getReportingFI());

            // The second combo shows the sponsor if present, else the intermediary; a report
            // carrying both shows only the sponsor.
            if (Objects.nonNull(report.getSponsor())) {
                this.sponsorCombo.getSelectionModel().select(report.getSponsor());
            } else if (Objects.nonNull(report.getIntermediary())) {
                this.sponsorCombo.getSelectionModel().select(report.getIntermediary());
            }

            AccountHolderType holder = report.getAccountHolder();
            List<TINType> tinList = null;
            List<AddressType> addList = null;
            if (holder != null) {
                PersonPartyType individual = holder.getIndividual();
                OrganisationPartyType organ = holder.getOrganisation();
                if (Objects.nonNull(individual)) { // Person Type
                    this.acctHoldInfoCombo.setValue("Natural Person");
                    if (Objects.nonNull(individual.getName())) {
                        // Only the first name entry of the person is shown, and only the first
                        // middle name of it.
                        NamePersonType name = individual.getName().get(0);
                        if (name != null) {
                            if (name.getLastName() != null) {
                                this.acctHoldNameTF.setText(name.getLastName().getValue());
                            }
                            if (name.getFirstName() != null) {
                                this.acctHoldFirstNameTF.setText(name.getFirstName().getValue());
                            }
                            if (Objects.nonNull(name.getMiddleName()) && name.getMiddleName().size() > 0) {
                                this.acctHoldMiddleNameTF.setText(name.getMiddleName().get(0).getValue());
                            }
                        }

                    }
                    tinList = individual.getTIN();
                    addList = individual.getAddress();
                    if (individual.getBirthInfo() != null && individual.getBirthInfo().getBirthDate() != null) {
                        XMLGregorianCalendar cal = individual.getBirthInfo().getBirthDate();
                        // The XML birth date becomes a LocalDate built from its year, month and
                        // day fields; time and time zone parts are ignored.
                        this.acctHoldBirthDatePicker.setValue(LocalDate.of(cal.getYear(), cal.getMonth(), cal.getDay()));
                    }
                    if (individual.getResCountryCode() != null) {
                        this.acctHoldResCountryCode.setText(getCountryListAsString(individual.getResCountryCode()));
                    }
                } else if (organ != null) {
                    // Entities fill only the first organisation name and the stored holder type,
                    // which may be null.
                    this.acctHoldInfoCombo.setValue("Not a Natural Person");
                    if (organ.getName() != null && organ.getName().size() > 0 && organ.getName().get(0) != null) {
                        this.acctHoldNameTF.setText(organ.getName().get(0).getValue());
                    }
                    this.acctHoldTypeCodeCombo.setValue(holder.getAcctHolderType());
                    tinList = organ.getTIN();
                    addList = organ.getAddress();
                    if (organ.getResCountryCode() != null) {
                        this.acctHoldResCountryCode.setText(getCountryListAsString(organ.getResCountryCode()));
                    }
                }
            }
            FIAccountNumberType acctNumber = report.getAccountNumber();
            if (Objects.nonNull(acctNumber)) {
                this.acctHoldAccountNumberTF.setText(acctNumber.getValue());
                if (Objects.nonNull(acctNumber.getAcctNumberType())) {
                    this.acctHoldAccountNumberTypeCombo.getSelectionModel().select(acctNumber.getAcctNumberType());
                }
            }
            if (Objects.nonNull(report.getAccountBalance())) {
                if (Objects.nonNull(report.getAccountBalance().getCurrCode())) {
                    this.acctHoldAccountBalanceCurTF.setText(report.getAccountBalance().getCurrCode().value());
                }
                if (Objects.nonNull(report.getAccountBalance().getValue())) {
                    this.acctHoldAccountBalanceTF.setText(report.getAccountBalance().getValue().toString());
                }
            }
            ((PaymentPresenter) this.accountHolderPaymentView.getPresenter()).setPaymentList(report.getPayment());
            setButtonStyleClass(showAccountPaymentsBut, (Validateable) this.accountHolderPaymentView.getPresenter());
            ((SubstOwnerPresenter) this.accountHolderSubstOwnerView.getPresenter()).setSubstanitalOwnerList(report.getSubstantialOwner());
            setButtonStyleClass(showAccountSubstOwnerBut, (Validateable) this.accountHolderSubstOwnerView.getPresenter());
            ((CarRefPresenter) this.acctHoldCarRefView.getPresenter()).setCarReference(report.getCARRef());
            setButtonStyleClass(showAcctHoldCARRefButton, (Validateable) this.acctHoldCarRefView.getPresenter());

            this.acctHoldAccountClosedCB.setSelected(Objects.nonNull(report.isAccountClosed())
                    ? report.isAccountClosed() : false);

            // A single TIN without an issuing country is edited directly in the text field.
            // Several TINs, or one with an issuer, go to the TIN pop-over, and the text field is
            // locked showing "Edit TIN List", which the TIN text listener treats as a placeholder.
            if (tinList != null && tinList.size() > 0) {
                if (tinList.size() == 1 && tinList.get(0).getIssuedBy() == null) {
                    this.acctHoldTinTF.setEditable(true);
                    this.showAccountTinBut.setText("Add TIN List");
                    this.acctHoldTinTF.setText(tinList.get(0).getValue());
                } else {
                    ((TinPresenter) this.accountHolderTinView.getPresenter()).setTinList(tinList);
                    this.acctHoldTinTF.setEditable(false);
                    this.acctHoldTinTF.setText("Edit TIN List");
                    this.showAccountTinBut.getStyleClass().add("validData");
                    this.showAccountTinBut.setText("Edit TIN List");
                }
            }
            // Address content is a mixed list of JAXB elements told apart by local name. The
            // country code and free address go to text fields, and an AddressFix goes to the
            // address pop-over. With several addresses, later values overwrite earlier ones.
            if (addList != null && addList.size() > 0) {
                for (AddressType addr : addList) {
                    List<JAXBElement<?>> elements = addr.getContent();
                    for (JAXBElement<?> jaxbElement : elements) {
                        if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                            if (jaxbElement.getValue() != null) {
                                this.acctHoldCountryCodeTF.setText(jaxbElement.getValue().toString());
                            }
                        } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                            if (jaxbElement.getValue() != null) {
                                this.acctHoldAddressTF.setText(jaxbElement.getValue().toString());
                            }
                        } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                            if (jaxbElement.getValue() != null) {
                                ((AddressPresenter) this.accountHolderAddressView.getPresenter()).setAddress((AddressFixType) jaxbElement.getValue());
                                this.showAccountAddressBut.getStyleClass().add("validData");
                                this.showAccountAddressBut.setText("Edit Fix Address");
                            }
                        }
                    }
                }
            }
            // Both DocRefID fields are set even when a value is null, which empties the field.
            if (report.getDocSpec() != null) {
                this.acctHoldDcRefIDTF.setText(report.getDocSpec().getDocRefId());
                this.acctHoldCorDocRefIDTF.setText(report.getDocSpec().getCorrDocRefId());
            }

            // Labels and visibility are adjusted to the holder kind just loaded.
            this.setAccountHolderType();
            // The loaded row is replaced in place on save, hence the UPDATE label. handleChange
            // refreshes the button state after filling, and resetAddButton then applies the
            // add-button style.
            this.addAccountHoldButton.setText("UPDATE");
            handleChange();
            resetAddButton(this.addAccountHoldButton, "add-button-med", true);
        } else {
            handleChange();
            this.addAccountHoldButton.setText("ADD TO LIST");
        }
        // Filling the fields fired listeners that set unsavedChanges. This final reset makes a
        // freshly shown row count as unchanged, so the next selection change does not prompt
        // without real edits.
        this.unsavedChanges = false;
    }

    @FXML
    private void clearWithSelection() {
        // Clearing the form first resets unsavedChanges, so the selection listener fired by
        // clearSelection shows an empty form without asking to apply changes.
        this.clearAccountHolderFormWithoutList();

        int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            this.accountReports.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    /**
     * Clears the account holder form but not the list of accounts.
     */
    private void clearAccountHolderFormWithoutList() {
        // Each clear fires the field listeners and handleChange. The unsavedChanges reset at the
        // end overrides whatever they set along the way.
        this.acctHoldAccountBalanceCurTF.clear();
        this.acctHoldAccountBalanceTF.clear();
        this.acctHoldAccountClosedCB.setSelected(false);
        this.acctHoldAccountNumberTF.clear();

        this.acctHoldAddressTF.clear();
        this.acctHoldBirthDatePicker.setValue(null);
        this.acctHoldCorDocRefIDTF.clear();
        this.acctHoldCountryCodeTF.clear();
        this.acctHoldDcRefIDTF.clear();
        this.acctHoldFirstNameTF.clear();
        // Index 0 is "Natural Person", the first item added in fillAndBind.
        this.acctHoldInfoCombo.getSelectionModel().clearAndSelect(0);
        this.acctHoldMiddleNameTF.clear();
        this.acctHoldNameTF.clear();
        this.acctHoldResCountryCode.clear();
        this.acctHoldTinTF.clear();
        // A loaded TIN list may have locked the TIN field, so it is made editable again.
        this.acctHoldTinTF.setEditable(true);
        this.acctHoldAccountNumberTypeCombo.getSelectionModel().clearSelection();
        this.acctHoldTypeCodeCombo.getSelectionModel().clearAndSelect(0);

        this.accountHolderDetailsArea.clear();
        // Combo selections are cleared too, so a new entry starts without reporting FI or sponsor.
        this.repFICombo.getSelectionModel().clearSelection();
        this.sponsorCombo.getSelectionModel().clearSelection();
        ((CarRefPresenter) this.acctHoldCarRefView.getPresenter()).clearForm();
        ((AddressPresenter) this.accountHolderAddressView.getPresenter()).clearForm();
        ((PaymentPresenter) this.accountHolderPaymentView.getPresenter()).clearForm();
        ((TinPresenter) this.accountHolderTinView.getPresenter()).clearForm();
        ((SubstOwnerPresenter) this.accountHolderSubstOwnerView.getPresenter()).clearForm();
        // Every pop-over button drops the style that showed it had data, matching the cleared
        // presenters.
        resetButtonStyle(showAccountAddressBut);
        resetButtonStyle(showAcctHoldCARRefButton);
        resetButtonStyle(showAccountPaymentsBut);
        resetButtonStyle(showAccountSubstOwnerBut);
        resetButtonStyle(showAccountTinBut);
        resetButtonStyle(showAcctHoldAdditionalDataButton);
        this.resetAddButton(this.addAccountHoldButton, "add-button-med", true);
        this.unsavedChanges = false;
    }

    /**
     * Set the list of Reporting Financial Institutions and Sponsors
     *
     * @param reportingFIsList
     */
    public void setReportingFIsList(List<CorrectableReportOrganisationType> reportingFIsList) {
        // The combos are rebuilt from the given list. The pending flag and current selections are
        // saved first, because clearing the items drops the selections and fires handleChange.
        boolean pending = this.unsavedChanges;
        CorrectableReportOrganisationType selectedFI = this.repFICombo.getSelectionModel().getSelectedItem();
        CorrectableReportOrganisationType selectedOther = this.sponsorCombo.getSelectionModel().getSelectedItem();
        this.repFICombo.getItems().clear();
        this.sponsorCombo.getItems().clear();
        // Null entries are skipped. Sponsors and intermediaries share the second combo; reporting
        // FIs and entries with no internal type go to the first. Any other internal type is not
        // listed.
        reportingFIsList.stream().filter((r) -> (Objects.nonNull(r))).forEach(e -> {
            if (Objects.nonNull(e.getInternalType())) {
                switch (e.getInternalType()) {
                    case REPORTING_FI:
                        this.repFICombo.getItems().add(e);
                        break;
                    case SPONSOR:
                        this.sponsorCombo.getItems().add(e);
                        break;
                    case INTERMEDIARY:
                        this.sponsorCombo.getItems().add(e);
                        break;
                    default:
                        break;
                }
            } else {
                this.repFICombo.getItems().add(e);
            }
        });
        // With unsaved edits, the previous organisations are selected again through
        // ListReplace.select and the flag is restored. Otherwise the selected row is shown anew so
        // the combos match it, or the form is cleared when no row is selected.
        if (pending) {
            ListReplace.select(this.repFICombo, selectedFI);
            ListReplace.select(this.sponsorCombo, selectedOther);
            this.unsavedChanges = true;
        } else {
            this.showAccountReportDetail(this.accountReports.getSelectionModel().getSelectedItem());
        }
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Event Handler Methods">
    /**
     * Handler method that removes an element from the {@code accountReports} (List of Correctable Account Reports)
     */
    private void handleRemoveAcctReportClick(CorrectableAccountReportType report) {
        // Removal is handed to removeRow with the table and the report from the context menu.
        this.removeRow(accountReports, report);
    }

    /**
     * Handler method for the Account Holder Info ComboBox and listener
     */
    private void setAccountHolderType() {
        // Compared with the literal "Natural Person"; any other value, null included, is treated
        // as an entity.
        String selecta = this.acctHoldInfoCombo.getSelectionModel().getSelectedItem();

        boolean isNatural = true; // TODO not the cleanest way, better use for example strings in ComboBox items
        if ("Natural Person".equals(selecta)) {
            this.acctHoldNameLabel.setText("Last Name");
        } else {
            this.acctHoldNameLabel.setText("Name");
            isNatural = false;
        }

        // The prompt text follows the same choice: last name for persons, legal name for entities.
        this.acctHoldNameTF.setPromptText(isNatural ? "The Individual Account Holder's last name"
                : "Legal name of the entity that is reporting or being reported on.");

        // Entities see the holder type combo and the substantial owner button. Persons see first
        // name, middle name and birth date instead.
        this.acctHoldTypeCodeLabel.setVisible(!isNatural);
        this.acctHoldTypeCodeCombo.setVisible(!isNatural);
        this.showAccountSubstOwnerBut.setVisible(!isNatural);

        this.acctHoldFirstNameLabel.setVisible(isNatural);
        this.acctHoldFirstNameTF.setVisible(isNatural);
        this.acctHoldMiddleNameLabel.setVisible(isNatural);
        this.acctHoldMiddleNameTF.setVisible(isNatural);
        this.acctHoldBirthDateLabel.setVisible(isNatural);
        this.acctHoldBirthDatePicker.setVisible(isNatural);
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        // Only the TIN button needs extra handling. With a TIN list, the text field is locked and
        // shows "Edit TIN List -->". Without one, it becomes editable and a leftover placeholder
        // is cleared, while a TIN typed by hand is kept.
        if (button == showAccountTinBut) {
            if (validator.containsData()) {
                this.acctHoldTinTF.setEditable(false);
                this.acctHoldTinTF.setText("Edit TIN List -->");
                this.showAccountTinBut.setText("Edit TIN List");
            } else {
                this.acctHoldTinTF.setEditable(true);
                this.showAccountTinBut.setText("TIN List");
                // reset TIN list
                if (this.acctHoldTinTF.getText().startsWith("Edit TIN List")) {
                    this.acctHoldTinTF.clear();
                }
            }
        }

    }

    @FXML
    private void handleAccHolderFixAddressPopOver() {
        // The changed flag is cleared just before showing, so the close handler's call to
        // handleChangeWithoutUpdate counts only edits made while this pop-over was open. The same
        // handler also restyles the address button.
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(this.showAccountAddressBut,
                ((Validateable) this.accountHolderAddressView.getPresenter()), this, AccountReportPresenter::handleChangeWithoutUpdate);
        ((AddressPresenter) this.accountHolderAddressView.getPresenter()).changedProperty().set(false);
        showPopOver(this.accountHolderAddressView, "Account Holder Fix Address", this.showAccountAddressBut, PopOver.ArrowLocation.RIGHT_TOP, eve);
    }

    @FXML
    private void handleAccHolderSubstOwnerPopOver() {
        // Same pattern as the address pop-over: flag cleared, then shown with a close handler that
        // restyles the button and re-checks pending changes.
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(this.showAccountSubstOwnerBut,
                ((Validateable) this.accountHolderSubstOwnerView.getPresenter()), this, AccountReportPresenter::handleChangeWithoutUpdate);
        ((SubstOwnerPresenter) this.accountHolderSubstOwnerView.getPresenter()).changedProperty().set(false);
        showPopOver(this.accountHolderSubstOwnerView, "Account Holder Substantial Owner", this.showAccountSubstOwnerBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
    }

    @FXML
    private void handleAccHolderPaymentsPopOver() {
        // Same pattern for payments. showFindingEntry also opens this pop-over through
        // TableRows.openList.
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(this.showAccountPaymentsBut,
                ((Validateable) this.accountHolderPaymentView.getPresenter()), this, AccountReportPresenter::handleChangeWithoutUpdate);
        ((PaymentPresenter) this.accountHolderPaymentView.getPresenter()).changedProperty().set(false);
        showPopOver(this.accountHolderPaymentView, "Account Holder Payments", this.showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_BOTTOM, eve);
    }

    @FXML
    private void handleAccHolderTINListPopOver() {
        // Same pattern for the TIN list. Closing it also passes through
        // setButtonStyleClassManaged, which locks or frees the TIN text field.
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(this.showAccountTinBut,
                ((Validateable) this.accountHolderTinView.getPresenter()), this, AccountReportPresenter::handleChangeWithoutUpdate);
        ((TinPresenter) this.accountHolderTinView.getPresenter()).changedProperty().set(false);
        showPopOver(this.accountHolderTinView, "Account Holder TIN List", this.showAccountTinBut, PopOver.ArrowLocation.RIGHT_TOP, eve);
    }

    @FXML
    private void handleAccHoldCarRefPopOver() {
        // Same pattern for the CAR reference pop-over.
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(this.showAcctHoldCARRefButton,
                ((Validateable) this.acctHoldCarRefView.getPresenter()), this, AccountReportPresenter::handleChangeWithoutUpdate);
        ((CarRefPresenter) this.acctHoldCarRefView.getPresenter()).changedProperty().set(false);
        showPopOver(this.acctHoldCarRefView, "Competent Authority Request Reference", this.showAcctHoldCARRefButton, PopOver.ArrowLocation.LEFT_CENTER, eve);
    }
    // </editor-fold>
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Validatable Interface Methods">
    @Override
    public boolean containsData() {
        // True when the table has at least one entry; what is typed in the form does not count
        // here.
        return !this.accountReports.getItems().isEmpty();
    }

    @Override
    public boolean isValid(List<String> errors) {
        // TODO error message for accounts
        if (Objects.isNull(errors)) {
            // A null error list is replaced by a local one, so the caller then gets only the
            // boolean.
            errors = new ArrayList<>();
        }
        // Success means the list did not grow, so callers may pass a list that already holds
        // errors. For example, 2 errors in plus one missing DocRefID gives 3 out and the result
        // false.
        int noOfInititalErrors = errors.size();
        // Every stored DocRefID must begin with this transmitter GIIN.
        String giin = config.getTransGIIN();
        try {
            for (CorrectableAccountReportType correctableAccountReportType : this.accountReports.getItems()) { // control account list

                FIAccountNumberType acttNo = correctableAccountReportType.getAccountNumber();
                // An entry without an account number gets one message and skips all other checks.
                if (!Objects.isNull(acttNo) && !Objects.isNull(acttNo.getValue()) && !acttNo.getValue().isEmpty()) {
                    String acctNumber = acttNo.getValue();
                    DocSpecType docSpec = correctableAccountReportType.getDocSpec();
                    if (Objects.isNull(docSpec)) {
                        errors.add("Missing DocSpec-element for account: " + acctNumber);
                    } else {
                        if (Objects.isNull(docSpec.getDocRefId()) || docSpec.getDocRefId().isEmpty()) {
                            errors.add("Missing Document Reference ID for account: " + acctNumber);
                        } else if (!docSpec.getDocRefId().startsWith(giin)) {
                            errors.add("DocRefID starts with invalid GIIN for account: " + acctNumber);
                        }
                    }
                    MonAmntType acctBlance = correctableAccountReportType.getAccountBalance();
                    // The balance needs both a value and a currency code.
                    if (Objects.isNull(acctBlance) || Objects.isNull(acctBlance.getValue()) || Objects.isNull(acctBlance.getCurrCode())) {
                        errors.add("Missing account balance (currency) for account: " + acctNumber);
                    }
                    AccountHolderType acctHolder = correctableAccountReportType.getAccountHolder();
                    // The holder needs a person or an organisation. Both party checks are called,
                    // and each adds nothing for a null party.
                    if (Objects.isNull(acctHolder) || (Objects.isNull(acctHolder.getIndividual()) && Objects.isNull(acctHolder.getOrganisation()))) {
                        errors.add("No account holder set for account: " + acctNumber);
                    } else {
                        PersonPartyType indi = acctHolder.getIndividual();
                        isPersonpartyTypeValid(indi, errors, acctNumber);
                        OrganisationPartyType orga = acctHolder.getOrganisation();
                        isOrganisationTypeValid(orga, errors, acctNumber);
                    }
                    // CAR-Ref
                    CARRefType carref = correctableAccountReportType.getCARRef();
                    // A CAR reference is optional, but when present all three pool report fields
                    // must be non-null and non-empty.
                    if (Objects.nonNull(carref)
                            && (Objects.isNull(carref.getPoolReportDocRefId())
                            || carref.getPoolReportDocRefId().isEmpty()
                            || Objects.isNull(carref.getPoolReportMessageRefId())
                            || carref.getPoolReportMessageRefId().isEmpty()
                            || Objects.isNull(carref.getPoolReportReportingFIGIIN())
                            || carref.getPoolReportReportingFIGIIN().isEmpty())) {
                        errors.add("Missing element in the Competent Authority Reequest element for account: " + acctNumber);
                    }

                    // Payments
                    List<PaymentType> paymentList = correctableAccountReportType.getPayment();
                    // Null payment entries are skipped; the others need a type and an amount with
                    // both value and currency.
                    if (Objects.nonNull(paymentList) && !paymentList.isEmpty()) {
                        for (PaymentType paymentType : paymentList) {
                            if (Objects.nonNull(paymentType)) {
                                if (Objects.isNull(paymentType.getType()) || Objects.isNull(paymentType.getPaymentAmnt()) 
                                        || Objects.isNull(paymentType.getPaymentAmnt().getValue()) 
                                        || Objects.isNull(paymentType.getPaymentAmnt().getCurrCode())) {
                                    errors.add("Invalid payment element for account: " + acctNumber);
                                }
                            }
                        }
                    }
                    // Substantial owner
                    List<SubstantialOwnerType> ownerList = correctableAccountReportType.getSubstantialOwner();
                    // Each substantial owner is checked with the same person and organisation
                    // rules as the account holder.
                    if (Objects.nonNull(ownerList) && !ownerList.isEmpty()) {
                        for (SubstantialOwnerType substantialOwnerType : ownerList) {
                            if (Objects.nonNull(substantialOwnerType)) {
                                isPersonpartyTypeValid(substantialOwnerType.getIndividual(), errors, acctNumber);
                                isOrganisationTypeValid(substantialOwnerType.getOrganisation(), errors, acctNumber);
                            }
                        }
                    }

                } else {
                    errors.add("Correctable account holder entry found without account number.");
                }
            }
        } catch (Exception e) {
            // Any exception in the loop is logged and added as one message, so the method returns
            // false instead of throwing, and the remaining entries go unchecked.
            logger.error("Unexpected error in account holder verification.", e);
            errors.add("Unexpected error in account holder verification: \n" + e);
        }
        
        boolean noError = errors.size() == noOfInititalErrors;
        if (!noError) {
            // All collected errors, including any passed in, are logged joined by line breaks.
            logger.error(errors.stream().collect(Collectors.joining("\n")));
        }
        return noError;
    }

    private void isOrganisationTypeValid(OrganisationPartyType orga, List<String> errors, String acctNumber) {
        // Only the first name entry is inspected. An organisation needs a non-null name value
        // there and at least one address; a null organisation adds nothing.
        if (Objects.nonNull(orga)) {
            if (Objects.isNull(orga.getName()) || orga.getName().isEmpty()
                    || Objects.isNull(orga.getName().get(0)) || Objects.isNull(orga.getName().get(0).getValue())) {
                errors.add("Missing name element for an organisation in account: " + acctNumber);
            }
            if (Objects.isNull(orga.getAddress()) || orga.getAddress().isEmpty()) {
                errors.add("Missing address element for an organisation in account: " + acctNumber);
            }
        }
    }

    private void isPersonpartyTypeValid(PersonPartyType indi, List<String> errors, String acctNumber) {
        // A person needs a first name entry with non-empty last and first names and at least one
        // address; a null person adds nothing.
        if (Objects.nonNull(indi)) {
            if (Objects.isNull(indi.getName()) || indi.getName().isEmpty()
                    || Objects.isNull(indi.getName().get(0))
                    || Objects.isNull(indi.getName().get(0).getLastName()) || Objects.isNull(indi.getName().get(0).getLastName().getValue()) || indi.getName().get(0).getLastName().getValue().isEmpty()
                    || Objects.isNull(indi.getName().get(0).getFirstName()) || Objects.isNull(indi.getName().get(0).getFirstName().getValue()) || indi.getName().get(0).getFirstName().getValue().isEmpty()) {
                errors.add("Missing name element for an individual/substantial owner in account: " + acctNumber);
            }
            if (Objects.isNull(indi.getAddress()) || indi.getAddress().isEmpty()) {
                errors.add("Missing address element for an individual/substantial owner in account: " + acctNumber);
            }
        }
    }
    // </editor-fold>

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> h) {
        // no function
    }

    @Override
    @FXML
    public void clearForm() {
        // Unlike clearWithSelection, this also empties the account list.
        this.clearAccountHolderFormWithoutList();
        if (Objects.nonNull(this.accountReports.getItems())) {
            this.accountReports.getItems().clear();
        }
    }

    public void setAccountReports(List<CorrectableAccountReportType> accList) {
        // Replaces the whole list. addAccountReports only appends and ignores a null list.
        this.clearForm();
        this.addAccountReports(accList);
    }

    public void addAccountReports(List<CorrectableAccountReportType> accList) {
        if (Objects.nonNull(accList)) {
            this.accountReports.getItems().addAll(accList);
        }
    }

    /**
     * Overwrites all DocRefID's in the account reports with auto generated codes
     *
     * @param overwriteExisting force to overwrite existing DocRefID's
     */
    public long resetAllDocRefIDs(boolean overwriteExisting, boolean finlandID, String msgRefId, long intiRunningNumber) {
        //TODO: check if account holder indiceat DocRefID and corrrect running number
        long replacedIDs = 0;
        // Reports whose DocRefID is empty, or every report when overwriteExisting is set, get a
        // generated ID. The result is the count of IDs set plus the starting number: start 10 with
        // three IDs set gives 13, which generateFatcaTypeList continues from.
        long runningNumber = intiRunningNumber;
        Collection<CorrectableAccountReportType> accountReportList = accountReports.getItems();
        for (CorrectableAccountReportType correctableAccountReportType : accountReportList) {
            String giin = "";
            //Reporting FI TIN (giin) - Find GIIN
            if (Objects.nonNull(correctableAccountReportType.getReportingFI())) {
                giin = Fatca2Utils.getReportingFiTIN(correctableAccountReportType.getReportingFI());
            }
            // check if giin exists - if giin exists everithing is ok an further action can be taken
            // if not it is a sponsored entethy and no giin is displayed - sponsor displays GIIN
            if (giin.trim().isEmpty()) {
                CorrectableReportOrganisationType sponsor = correctableAccountReportType.getSponsor();
                if (Objects.nonNull(sponsor)) {
                    giin = Fatca2Utils.getReportingFiTIN(sponsor);
                    String iso = FatcaIsoNumeric.numeric3OrEmpty(sponsor);
                    if ((isNullOrEmpty(correctableAccountReportType.getDocSpec().getDocRefId()) || overwriteExisting)) {
                        if (setGeneratedDocRefId(correctableAccountReportType.getDocSpec(), this.fatca2Utils.generateDocRefId(giin, "SE", iso))) {
                            replacedIDs++;
                        }

                    }
                }
            } else {
                // With an FI TIN, Finnish-style IDs use the message ref and the running number,
                // which advances once per ID. Otherwise "SL" and the FI's FatcaIsoNumeric value
                // are used. In this branch the count grows for every report handled.
                if ((isNullOrEmpty(correctableAccountReportType.getDocSpec().getDocRefId()) || overwriteExisting)) {
                    if (finlandID) {
                        correctableAccountReportType.getDocSpec().setDocRefId(this.fatca2Utils.generateFIDocRefId(giin, msgRefId, Long.toString(runningNumber++)));
                    } else {
                        String iso = FatcaIsoNumeric.numeric3OrEmpty(correctableAccountReportType.getReportingFI());
                        setGeneratedDocRefId(correctableAccountReportType.getDocSpec(), this.fatca2Utils.generateDocRefId(giin, "SL", iso));
                    }
                    replacedIDs++;
                }
            }

        }
        return replacedIDs + intiRunningNumber;
    }

    /**
     * Sets the updated data for a sponsor OR intermediary
     *
     * @param oldValue
     * @param newValue
     */
    public void updateSponsor(CorrectableReportOrganisationType oldValue, CorrectableReportOrganisationType newValue) {
        // Each report's sponsor is compared through equals with a clone of oldValue. On a match,
        // that sponsor object is overwritten in place with the data of newValue.
        CorrectableReportOrganisationType cloneOfOldValue = fatca2Utils.cloneReportingFI(oldValue);
        Collection<CorrectableAccountReportType> accountReportList = accountReports.getItems();
        for (CorrectableAccountReportType correctableAccountReportType : accountReportList) {
            CorrectableReportOrganisationType sponsor = correctableAccountReportType.getSponsor();
            if (Objects.nonNull(sponsor) && sponsor.equals(cloneOfOldValue)) {
                fatca2Utils.overWriteCorrectableReportOrganisationType(sponsor, newValue);
            }
        }
    }

    /**
     * A flag if any entry using the party as reporting FI.
     */
    public boolean containsDataForReportingFI(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectableAccountReportType::getReportingFI);
    }

    /**
     * A flag if any entry using the party as intermediary.
     */
    public boolean containsDataForIntermediary(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectableAccountReportType::getIntermediary);
    }

    /**
     * A flag if any entry using the party as sponsor.
     */
    public boolean containsDataForSponsor(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectableAccountReportType::getSponsor);
    }
    
    /**
     * Shared check behind the three flags above. f picks one organisation from each report, and
     * the first report whose organisation equals party returns true; a null party gives false.
     */
    public boolean containsData(CorrectableReportOrganisationType party, Function<CorrectableAccountReportType, CorrectableReportOrganisationType> f) {
        if (Objects.nonNull(party)) {
            Collection<CorrectableAccountReportType> accs = accountReports.getItems();
            for (CorrectableAccountReportType correctableAccountReportType : accs) {
                if (party.equals(f.apply(correctableAccountReportType))) {
                    return true;
                }
            }
        }
        return false;
        
    }

    /**
     * The total number of accounts.
     */
    public double getNumberOfAccounts() {
        // Returns the table size as a double, or 0 when the table field is null.
        if (Objects.nonNull(accountReports)) {
            return accountReports.getItems().size();
        }
        return 0;
    }

    /**
     * The accumulated amount of all account reports
     */
    public BigDecimal getAmount() {
        // Adds the balance values of all reports, skipping entries without a balance or value. The
        // currency codes are not considered: 100.00 and 25.50 give 125.50.
        BigDecimal retVal = BigDecimal.ZERO;

        ObservableList<CorrectableAccountReportType> list = this.accountReports.getItems();
        for (CorrectableAccountReportType correctableAccountReportType : list) {
            if (Objects.nonNull(correctableAccountReportType)
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance())
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
                retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
            }
        }
        return retVal;
    }

}
