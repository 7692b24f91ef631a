/*
 * Lets the user create, edit, duplicate and remove account reports of one module in a JavaFX form
 * and table, and turns the table rows into FatcaCrsType export blocks. getAccountReport reads and
 * checks every form field, and insertOrUpdate puts the result into the accountReports table.
 * Selecting a row calls showAccountReportDetail, which fills the form. The parts of a report the
 * form cannot show (further TINs and residence countries, substantial owners, controlling persons,
 * additional data) are held in the kept lists between loading and saving, and added back to the
 * rebuilt report. initialize must run before any other method, and the unsavedChanges flag, set by
 * handleChange, decides whether changing the selection first asks to save.
 */
package ch.section11.tr.presentation.cw.cwaccountreport;

import ch.section11.pdf.CustomerInfoPDFWriter;
import ch.section11.tr.Validateable;
import ch.section11.tr.business.form8966.FatcaXML2Helper;
import ch.section11.tr.crs.validators.AbstractBaseValidator;
import ch.section11.tr.cw.t.AccountHolderType;
import ch.section11.tr.cw.t.AccountNumberType;
import ch.section11.tr.cw.t.AccountNumber_Type;
import ch.section11.tr.cw.t.AccountPersonPartyType;
import ch.section11.tr.cw.t.AccountholderOrganisationPartyType;
import ch.section11.tr.cw.t.AcctHolderTypeCrsEnumType;
import ch.section11.tr.cw.t.AcctHolderTypeFatcaEnumType;
import ch.section11.tr.cw.t.AdditionalDataType;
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
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.presentation.AbstractCWPresenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.FindingRows;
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
import ch.section11.tr.xml.XMLUtils;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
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
import javafx.scene.control.Tooltip;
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
 * Implementation of the MVP for the CW Accountreport Presenter
 */
public class CwAccountReportPresenter extends AbstractCWPresenter implements FindingRows<CorrectableAccountReportType> {

    static final Logger logger = LoggerFactory.getLogger(CwAccountReportPresenter.class);
    
    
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
     * Sub-views for the pop-overs. They are created in initialize, and accountReportContainsData,
     * getAccountReport and the clear methods read their presenters, so they must exist before any
     * listener fires.
     */
    private AddressView accountHolderAddressView;
    private TinView accountHolderTinView;
    private PaymentView accountHolderPaymentView;
    private SubstOwnerView accountHolderSubstOwnerView;
    private CarRefView acctHoldCarRefView;

    /**
     * Account holder search view and the window-modal dialog stage that shows it. The stage is
     * owned by the manager's stage.
     */
    private AcctsearchView searchView;
    private Stage dialogStage;
    
    /**
     * TINs after the first of the loaded report. The form shows only the first TIN, so these are
     * appended again by getAccountReport when they are not already in the new list.
     */
    private final List<TINType> furtherTins = new ArrayList<>();
    /**
     * Residence countries after the first of the loaded report. setResCountries appends them after
     * the one typed in the form.
     */
    private final List<CountryCodeType> furtherResCountries = new ArrayList<>();
    /**
     * Substantial owners of the loaded report. On save they come before the owners entered in the
     * owner pop-over.
     */
    private final List<SubstantionalOwnerPartyType> keptSubstantialOwners = new ArrayList<>();
    /**
     * Controlling persons of the loaded report. The form has no field for them, so they are
     * carried over unchanged unless the holder is a natural person.
     */
    private final List<ControllingPersonType> keptControllingPersons = new ArrayList<>();
    /**
     * Additional data of the loaded report, copied onto the rebuilt report. It is null when no
     * report was loaded.
     */
    private AdditionalDataType keptAdditionalData;

    /**
     * Builds the sub-views and the search dialog, then fills and wires the form. this.manager must
     * already be set, because its stage becomes the owner of the dialog.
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
        
        this.searchView = new AcctsearchView();

        this.dialogStage = new Stage();
        dialogStage.setTitle("Account Holder Search");
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.initOwner(this.manager.getStage());

        AcctsearchPresenter searchPresenter = (AcctsearchPresenter) searchView.getPresenter();
        searchPresenter.setDialogStage(dialogStage);
        dialogStage.setScene(new Scene(searchView.getView()));

        // The additional data button stays hidden; only its style is reset when the form is
        // cleared.
        showAcctHoldAdditionalDataButton.setVisible(false);
        popover = createPopOver();
        // fillAndBind runs first so the holder info combo already holds "Natural Person" when
        // setAccountHolderType reads it. addListener runs last, so filling the combos does not
        // fire handleChange.
        fillAndBind();
        setAccountHolderType();
        addListener();
    }

    /**
     * Fills the holder kind combo with the two fixed texts, fills the code combos through the
     * helper, and adds enum-based auto-completion to the code fields.
     */
    private void fillAndBind() {
        // Fill Combobox for account holder type
        acctHoldInfoCombo.getItems().add("Natural Person");
        acctHoldInfoCombo.getItems().add("Not a Natural Person");
        // The default kind; clearAccountHolderFormWithoutList later restores it by selecting index
        // 0, which is this first item.
        acctHoldInfoCombo.setValue("Natural Person");

        fatca2Helper.fillCWAccountHolderCombox(acctHoldTypeCodeCombo);
        fatca2Helper.fillCWCRSAccountHolderCombox(crsAcctHoldTypeCodeCombo);
        fatca2Helper.fillCWAccountNumberTypeCombox(acctHoldAccountNumberTypeCombo);

        // Suggestions come from the enum constants. The typed text is still checked later with
        // valueOf, which is case-sensitive.
        TextFields.bindAutoCompletion(acctHoldCountryCodeTF, CountryCodeType.values());
        TextFields.bindAutoCompletion(acctHoldTinIssuedByTF, CountryCodeType.values());
        TextFields.bindAutoCompletion(acctHoldAccountBalanceCurTF, CurrCodeType.values());
        TextFields.bindAutoCompletion(acctHoldResCountryCode, CountryCodeType.values());
    }

    private void addListener() {

        // Shared converter for the reporting FI and sponsor combos, showing "TIN - name (internal
        // type)" and an empty string for null. fromString always returns null, so a value can only
        // come from picking an item.
        final StringConverter<CorrectableOrganisationPartyType> convi = new StringConverter<CorrectableOrganisationPartyType>() {

            @Override
            public String toString(CorrectableOrganisationPartyType object) {
                if (object != null) {
                    return cwUtils.getReportingFiTIN(object) + " - " + cwUtils.getReportingFiName(object) + " ("
                            + object.getInternalType() + ")";
                }
                return "";
            }

            @Override
            public CorrectableOrganisationPartyType fromString(String string) {
                return null;
            }
        };

        repFICombo.setConverter(convi);
        sponsorCombo.setConverter(convi);

        // Each of these listeners only calls handleChange, which updates the add button and the
        // unsavedChanges flag.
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

        accountClosed_TB.setOnAction(event -> {
            handleChange();
        });

        undocumentedAccount_TB.setOnAction(event -> {
            handleChange();
        });

        dormantAccount_TB.setOnAction(event -> {
            handleChange();
        });

        // If the combo box is changed, switch the form between a natural
        // person and an entity
        acctHoldInfoCombo.setOnAction(event -> {
            // Switching between person and entity only changes labels and visibility; it does not
            // call handleChange.
            setAccountHolderType();
        });

        // On selection of an account report, show the account report
        // details in the form fields
        accountReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // revertingSelection is checked so that a selection change made while it is set
            // neither prompts nor reloads the form.
            if (revertingSelection) {
                return;
            }
            // With unsaved edits, OK saves them into the row that was selected before (oldValue).
            // If saving fails, the old row is selected again and the form keeps its edits. Cancel
            // discards the edits and the new row is shown.
            if (unsavedChanges) {
                Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                dialog.setTitle("Please confirm");
                dialog.setHeaderText("Unsaved Changes");
                dialog.setContentText("Do you want to apply your changes?");
                if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent()) {
                    if (!insertOrUpdate(true, oldValue)) {
                        keepRejectedSelection(accountReports, oldValue);
                        return;
                    }
                }
            }
            // A null newValue (selection cleared) only empties the form, because
            // showAccountReportDetail clears before filling.
            showAccountReportDetail(newValue);
        });

        // Sets up the context menu (right mouse click) for the table rows
        // within the "accountReports" table. The context menu allows a user
        // to remove the given row (bound to the handleRemoveAcctReportClick-
        // method) or to duplicate it
        accountReports.setRowFactory(tableView -> {

            // Each table row gets its own context menu with Remove and Duplicate.
            // ContextMenuRows.forRow wraps the handler for this row.
            final TableRow<CorrectableAccountReportType> row = new TableRow<>();

            final ContextMenu contextMenu = new ContextMenu();

            final MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveAcctReportClick));
            contextMenu.getItems().add(removeMenuItem);

            final MenuItem dupliMenuItem = new MenuItem("Duplicate");
            dupliMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleDuplicateAcctReportClick));
            contextMenu.getItems().add(dupliMenuItem);

            // Attach the context menu to the row
            ContextMenuRows.attach(row, contextMenu);
            return row;
        });

        // Bind the columns to the respective fields of the new object
        accNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldAccountNumber(cellData.getValue())));
        accNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldName(cellData.getValue())));
        accTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldTIN(cellData.getValue())));
        accTypeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldAccountType(cellData.getValue())));
        accBalanceColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cwUtils.getAcctHoldBalance(cellData.getValue())));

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

        acctHoldMiddleNameTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });

        acctHoldCorDocRefIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });

        acctHoldAccountNumberTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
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

        // The check runs only when the text really changed, ignoring case. An invalid number
        // colours the field and writes a message into the details area; a valid or empty one
        // restores the style and clears that area. handleChange runs in both cases.
        acctHoldAccountBalanceTF.textProperty().addListener((observable, oldValue, newValue) -> {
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

        // When the currency field gets focus while empty, it is filled with the default currency
        // from masterdata.
        acctHoldAccountBalanceCurTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal && (Objects.isNull(acctHoldAccountBalanceCurTF.getText()) || acctHoldAccountBalanceCurTF.getText().isEmpty())) {
                acctHoldAccountBalanceCurTF.setText(masterdata.getDefaultCurrency());
            }
        });

        // setText inside the listener fires the listener again. Typing "chf": the outer call sets
        // "CHF"; the nested call sees old "chf" and new "CHF", which are equal ignoring case, so
        // it skips the block. The outer call then validates the field text, now "CHF".
        acctHoldAccountBalanceCurTF.textProperty().addListener((observable, oldValue, newValue) -> {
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

        // When the address country field gets focus while empty, it is filled with the default
        // country from masterdata.
        acctHoldCountryCodeTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal && (Objects.isNull(acctHoldCountryCodeTF.getText()) || acctHoldCountryCodeTF.getText().isEmpty())) {
                acctHoldCountryCodeTF.setText(masterdata.getDefaultCountry());
            }
        });

        // Same upper-casing and re-entry pattern as the currency field, checked with
        // isValidCountryCode.
        acctHoldCountryCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {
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

        // The TIN issuer field is upper-cased and checked the same way; it gets no default on
        // focus.
        acctHoldTinIssuedByTF.textProperty().addListener((observable, oldValue, newValue) -> {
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

        // When the residence country field gets focus while empty, it is filled with the default
        // country.
        acctHoldResCountryCode.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal && (Objects.isNull(acctHoldResCountryCode.getText()) || acctHoldResCountryCode.getText().isEmpty())) {
                acctHoldResCountryCode.setText(masterdata.getDefaultCountry());
            }
        });

        acctHoldResCountryCode.textProperty().addListener((observable, oldValue, newValue) -> {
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
     * Saves the form into the table. isAutoSave true comes from the selection listener and
     * replaces reportToUpdate. false comes from the add button and replaces the selected row, or
     * appends when no row is selected. Returns false, and leaves the table unchanged, when
     * getAccountReport rejects the form.
     */
    private boolean insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate) {
        final List<String> errorMessages = new ArrayList<String>();

        final CorrectableAccountReportType report = getAccountReport(errorMessages);

        // A null report means at least one check failed. The messages are joined line by line for
        // the details area, and only their count is logged.
        if (Objects.isNull(report)) {
            final String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));

            logger.warn("Account not applied: {} invalid field(s)", errorMessages.size());
            reportRejectedEntry(isAutoSave, finalMessage);
            return false;
        }
        // The link is looked up by reporting FI and sponsor. A new link is registered with
        // linkManager only when a sponsor is selected, and it then takes the sponsor's doc spec.
        // Without a sponsor the report gets a fresh link holding only the reporting FI.
        final CorrectableOrganisationPartyType reportingFI = repFICombo.getSelectionModel().getSelectedItem();

        // If a sponsor is available, create a link and store it in the link
        // list.
        final CorrectableOrganisationPartyType sponsor = sponsorCombo.getSelectionModel().getSelectedItem();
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

        // The flag is cleared before clearSelection, so the selection listener that fires next
        // does not ask to save again.
        if (!isAutoSave) {
            this.unsavedChanges = false;
            // If in update mode, this row is the selected one
            final int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
            // The new report is inserted at the selected index before the old one is removed, so
            // it keeps the row position: with row 2 selected, the new report goes to 2, the old
            // one moves to 3 and is removed.
            if (selectedIndex >= 0) {
                // Replace selection with new acct report
                final CorrectableAccountReportType tmpAcct = accountReports.getSelectionModel().getSelectedItem();
                accountReports.getItems().add(selectedIndex, report);
                accountReports.getItems().remove(tmpAcct);
            } else {
                accountReports.getItems().add(report);
            }
            // Clearing the selection fires the selection listener with null, which shows an empty
            // form; the form is then cleared once more without the table.
            accountReports.getSelectionModel().clearSelection();
            clearAccountHolderFormWithoutList();
        }  else {
            this.unsavedChanges = false;
            // In the auto-save case the selection is not touched, because the user is already
            // moving to another row.
            ListReplace.replaceOrAppend(accountReports.getItems(), reportToUpdate, report);
        }
        return true;
    }

    /**
     * The reasons always go into the details area. An error dialog is added only for an auto-save,
     * where the user is leaving the row.
     */
    private void reportRejectedEntry(boolean isAutoSave, final String message) {
        accountHolderDetailsArea.setText("The entry was not applied:\n" + message);
        if (isAutoSave) {
            manager.showError("Changes not applied", message, "The account report was not updated", "OK");
        }
    }

    /**
     * Runs every check before returning, so all problems are reported together, and returns null
     * if any failed. As a side effect it rewrites the balance field in the two-decimal form it
     * parsed.
     */
    private CorrectableAccountReportType getAccountReport(List<String> errorMessages) {
        boolean valid = true;
        // trim() makes a blank account number count as empty; NANUM is the text suggested to the
        // user.
        final String accountNumber = acctHoldAccountNumberTF.getText().trim();
        if (accountNumber.isEmpty()) {
            errorMessages.add("Account number is a required field. Add NANUM if no number is available.");
            valid = false;
        }

        if (Objects.isNull(repFICombo.getSelectionModel().getSelectedItem())) {
            errorMessages.add("Please select the reporting FI of the account report.");
            valid = false;
        }

        final ObjectFactory oFac = new ObjectFactory();
        final ch.section11.tr.fatcaxml2.ObjectFactory fatcaObjectFactory = new ch.section11.tr.fatcaxml2.ObjectFactory();

        // The balance object is filled even while errors are collected; it is only used when every
        // check passed.
        final MonAmntType accountBalance = fatcaObjectFactory.createMonAmntType();

        try {
            // A text that fromValue rejects with IllegalArgumentException is reported as an
            // invalid currency code.
            accountBalance.setCurrCode(CurrCodeType.fromValue(acctHoldAccountBalanceCurTF.getText()));
        } catch (IllegalArgumentException e) {
            errorMessages.add(acctHoldAccountBalanceCurTF.getText() + " is not a valid currency code. Please enter a valid code.");
            valid = false;
        }

        try {
            // An empty or non-numeric text throws NumberFormatException. The value is rounded
            // half-up to two places and written back: "1250.005" becomes "1250.01", "12" becomes
            // "12.00". Writing back fires the balance listener.
            BigDecimal pB = new BigDecimal(acctHoldAccountBalanceTF.getText());
            pB = pB.setScale(2, BigDecimal.ROUND_HALF_UP);
            acctHoldAccountBalanceTF.setText(pB.toString());

            accountBalance.setValue(pB);
            // check if the month Amount Type is valid (>=0)
            if (pB.compareTo(BigDecimal.ZERO) < 0) {
                errorMessages.add("Account balance must be greater than zero.");
                valid = false;
            }

        } catch (NumberFormatException nof) {
            errorMessages.add(invalidNumberMessage("Account balance", "a number with '.' as decimal separator, e.g. 1250.00"));
            valid = false;
        }

        CountryCodeType addressCountryCd = null;

        try {
            // valueOf matches the constant name exactly, so an empty field throws and the address
            // country is in effect required.
            addressCountryCd = CountryCodeType.valueOf(acctHoldCountryCodeTF.getText());

        } catch (IllegalArgumentException e) {
            errorMessages.add(acctHoldCountryCodeTF.getText() + " is not a valid address country code.");
            valid = false;
        }
        // This may be empty when a fix address is included.
        final String freeAddress = acctHoldAddressTF.getText().trim();

        // Retrieve the fix address from the form
        final AddressFixType fixAddress = fatca2Helper.getFixAddressFromView(accountHolderAddressView);

        // A fix address or a free address must be given
        if (fixAddress == null && freeAddress.length() == 0) {
            errorMessages.add("Address is a required field, enter fix or free address.");
            valid = false;
        }

        // TIN should be issued with a country code. But if its unknown
        //for some reason, leave it empty
        final List<TINType> tinList = new ArrayList<TINType>();
        final String accountHolder_TIN = acctHoldTinTF.getText();
        // isValidCountryCode accepts an empty field, so a TIN without issuer passes this check.
        if (!isValidCountryCode(acctHoldTinIssuedByTF)) {
            errorMessages.add(acctHoldTinIssuedByTF.getText() + " is not a valid country code for 'TIN issued by'.");
            valid = false;
        }
        final CountryCodeType issuedCountryCd = getCountryCode(acctHoldTinIssuedByTF);

        // The form's TIN is always the first entry, even when its text is empty. Kept further TINs
        // follow, skipping any equal to one already in the list.
        final TINType tinT = cwUtils.createTINType(accountHolder_TIN, issuedCountryCd);

        tinList.add(tinT);
        for (TINType further : furtherTins) {
            if (!tinList.contains(further)) {
                tinList.add(further);
            }
        }

        CountryCodeType resCountryCd = null;
        // The residence country is optional: an empty field leaves it null, while a non-empty
        // unknown code is an error.
        if (!acctHoldResCountryCode.getText().isEmpty()) {
            try {
                resCountryCd = CountryCodeType.valueOf(acctHoldResCountryCode.getText());

            } catch (IllegalArgumentException e) {
                // The country code does not fit to the countrycode-Enum
                errorMessages.add(acctHoldResCountryCode.getText() + " is not a valid country code.");
                valid = false;

            }
        }
        final String name = acctHoldNameTF.getText().trim();
        // Must not be null or empty
        if (name.isEmpty()) {
            errorMessages.add("(Last) Name is a mandatory field, please enter a value");
            valid = false;
        }

        final AccountHolderType accountHolderT = oFac.createAccountHolderType();
        final String acctType = acctHoldInfoCombo.getSelectionModel().getSelectedItem();
        // For a natural person, the first name is required, the middle name is optional, and a
        // missing birth date is passed on as null. For an entity, both holder type codes come from
        // their combos and may be null.
        if ("Natural Person".equals(acctType)) {
            final String firstName = acctHoldFirstNameTF.getText();
            if (firstName.isEmpty()) {
                errorMessages.add("First Name is required, if not available NFN (No First Name) can be applied.");
                valid = false;
            }

            final String middleName = acctHoldMiddleNameTF.getText();

            // Get the birth date from the form
            final LocalDate bDate = acctHoldBirthDatePicker.getValue();
            final AccountPersonPartyType.BirthInfo birthInfo = cwUtils.createAccountPersonPartyTypeBirthInfo(XMLUtils.createFromLocaleDate(bDate), null, null, null, null);

            final AccountPersonPartyType party = cwUtils.generteAccountPersonPartyType(firstName, middleName, name, birthInfo, addressCountryCd,
                    freeAddress, fixAddress, tinList, resCountryCd, null);
            // The generated party's residence list is rebuilt as the form country followed by the
            // kept further countries.
            setResCountries(party.getResCountryCode(), resCountryCd);

            accountHolderT.setIndividual(party);
        } else {
            accountHolderT.setAcctHolderTypeCRS(crsAcctHoldTypeCodeCombo.getValue());
            accountHolderT.setAcctHolderTypeFATCA(acctHoldTypeCodeCombo.getValue());
            final AccountholderOrganisationPartyType party = cwUtils.generateAccountholderOrganisationPartyType(name, addressCountryCd, freeAddress,
                    fixAddress, tinList, resCountryCd, null);
            setResCountries(party.getResCountryCode(), resCountryCd);
            accountHolderT.setOrganisation(party);
        }

        // The address and payment pop-overs are checked through their own presenters' validators.
        if (!isValidatorValid((Validateable) accountHolderAddressView.getPresenter())) {
            errorMessages.add("The fix address is incomplete or invalid.");
            valid = false;
        }

        if (!isValidatorValid((Validateable) accountHolderPaymentView.getPresenter())) {
            errorMessages.add("The payment data is incomplete or invalid.");
            valid = false;
        }

        final DocSpecType docSpec = oFac.createDocSpecType();
        // Convert zero length strings to null
        docSpec.setDocRefId(FatcaXML2Helper.convertZeroLengthToNull(acctHoldDcRefIDTF.getText()));
        docSpec.setCorrDocRefId(FatcaXML2Helper.convertZeroLengthToNull(acctHoldCorDocRefIDTF.getText()));

        final List<PaymentType> paymentsList = fatca2Helper.getCWPaymentsListFromView(accountHolderPaymentView);

        final List<SubstantionalOwnerPartyType> substantialOwnerList = new ArrayList<>(keptSubstantialOwners);
        // The owners entered in the owner popover come after the kept ones.
        substantialOwnerList.addAll(fatca2Helper.getCWSubstantialOwnerListFromView(accountHolderSubstOwnerView));

        // Controlling persons come only from the kept list, because the form cannot enter them.
        final List<ControllingPersonType> constrollingPersonList = new ArrayList<>(keptControllingPersons);

        // The method returns before the owner check, so the notification below is shown only for
        // an otherwise valid report.
        if (!valid) {
            return null;
        }

        // Check for natural persons and substantial owners
        if ("Natural Person".equals(acctType) && (!substantialOwnerList.isEmpty() || !constrollingPersonList.isEmpty())) {
            manager.showNotification("Owners removed", "The account holder is an individual: "
                    + substantialOwnerList.size() + " substantial owner(s) and " + constrollingPersonList.size()
                    + " controlling person(s) of this account report were removed.", false);
            substantialOwnerList.clear();
            constrollingPersonList.clear();
        }

        // The three toggle states become the closed, dormant and undocumented flags of the account
        // number.
        final Boolean isClosed = accountClosed_TB.isSelected();
        final Boolean isDormant = dormantAccount_TB.isSelected();
        final Boolean isUndocumented = undocumentedAccount_TB.isSelected();

        final AccountNumber_Type fiAccountNumber = oFac.createAccountNumber_Type();
        fiAccountNumber.setValue(accountNumber);
        fiAccountNumber.setAccNumberType(acctHoldAccountNumberTypeCombo.getValue());
        fiAccountNumber.setClosedAccount(isClosed);
        fiAccountNumber.setDormantAccount(isDormant);
        fiAccountNumber.setUndocumentedAccount(isUndocumented);


        // The kept additional data is set after the report is built, so it stays the same as in
        // the loaded report.
        final CorrectableAccountReportType retVal = cwUtils.generateCorrectableAccountReportType(fiAccountNumber, accountHolderT, accountBalance,
                paymentsList, substantialOwnerList, constrollingPersonList, docSpec);
        retVal.setAdditionalData(keptAdditionalData);
        return retVal;
    }

    /**
     * Clears target, then adds the form country (if any) and the kept further countries that are
     * non-null and not yet present. Example: form CH and kept [DE, CH] give [CH, DE].
     */
    private void setResCountries(List<CountryCodeType> target, CountryCodeType fromForm) {
        target.clear();
        if (Objects.nonNull(fromForm)) {
            target.add(fromForm);
        }
        for (CountryCodeType further : furtherResCountries) {
            if (Objects.nonNull(further) && !target.contains(further)) {
                target.add(further);
            }
        }
    }

    /**
     * Remembers what the form cannot show for the loaded report. clearKeptParts runs first, so
     * nothing from a previous report remains; for a null report the lists stay empty. Index 0 of
     * the TIN and residence lists is in the form, so only the entries from index 1 on are kept.
     */
    private void keepUndisplayedParts(CorrectableAccountReportType report, List<TINType> tinList,
            List<CountryCodeType> resCountries) {
        clearKeptParts();
        if (Objects.isNull(report)) {
            return;
        }
        if (Objects.nonNull(tinList) && tinList.size() > 1) {
            // Keep the further TINs of the report
            tinList.subList(1, tinList.size()).stream().filter(Objects::nonNull).forEach(furtherTins::add);
        }
        if (Objects.nonNull(resCountries) && resCountries.size() > 1) {
            // Keep the further residence countries of the report
            resCountries.subList(1, resCountries.size()).stream().filter(Objects::nonNull)
                    .forEach(furtherResCountries::add);
        }
        // Owners and controlling persons are copied into this presenter's lists, so later changes
        // to those lists do not alter the report.
        report.getSubstantialOwner().stream().filter(Objects::nonNull).forEach(keptSubstantialOwners::add);
        report.getControllingPerson().stream().filter(Objects::nonNull).forEach(keptControllingPersons::add);
        this.keptAdditionalData = report.getAdditionalData();
        if (!furtherTins.isEmpty())  {
            // The tooltip lists each kept TIN as "value (issuer)", leaving out the issuer when it
            // is null.
            acctHoldTinTF.setTooltip(new Tooltip("Further TINs of this account report (kept when the report is updated): "
                    + furtherTins.stream().map(t -> t.getValue()
                            + (Objects.nonNull(t.getIssuedBy()) ? " (" + t.getIssuedBy().value() + ")" : ""))
                            .collect(Collectors.joining(", "))));
        }
        if (!furtherResCountries.isEmpty())  {
            acctHoldResCountryCode.setTooltip(new Tooltip("Further residence countries of this account report (kept when the report is updated): "
                    + furtherResCountries.stream().map(CountryCodeType::value).collect(Collectors.joining(", "))));
        }
        // The owner button shows the total kept: two owners and one controlling person give
        // "Substantial Owner (3)".
        int owners =  keptSubstantialOwners.size() + keptControllingPersons.size();
        if (owners > 0) {
            showAccountSubstOwnerBut.setText("Substantial Owner (" + owners + ")");
        }
    }

    /**
     * Empties all kept parts and resets the tooltips and the owner button text they set.
     */
    private void clearKeptParts() {
        furtherTins.clear();
        furtherResCountries.clear();
        keptSubstantialOwners.clear();
        keptControllingPersons.clear();
        keptAdditionalData = null;
        acctHoldTinTF.setTooltip(null);
        acctHoldResCountryCode.setTooltip(null);
        showAccountSubstOwnerBut.setText("Substantial Owner");
    }

    private void handlePrintAcctReportClick() {
    }

    /**
     * Loads the clicked report into the form without selecting any row, then clears the
     * account-specific fields (number, number type, balance, flags, DocRefIDs, payments). Holder
     * data, FI, sponsor and the kept parts of the original stay in the form. The next add
     * therefore appends a new report.
     */
    private void handleDuplicateAcctReportClick(CorrectableAccountReportType item) {
        accountReports.getSelectionModel().clearSelection();

        showAccountReportDetail(item);
        acctHoldAccountNumberTF.clear();
        acctHoldAccountNumberTypeCombo.getSelectionModel().clearSelection();
        acctHoldAccountBalanceTF.clear();
        accountClosed_TB.setSelected(false);
        undocumentedAccount_TB.setSelected(false);
        dormantAccount_TB.setSelected(false);
        acctHoldDcRefIDTF.clear();
        acctHoldCorDocRefIDTF.clear();

        ((PaymentPresenter) accountHolderPaymentView.getPresenter()).clearForm();
        resetButtonStyle(showAccountPaymentsBut);

        addAccountHoldButton.setText("ADD TO LIST");
    }

    /**
     * unsavedChanges means "the form holds some data", not a comparison with the saved report.
     * showAccountReportDetail and the clear methods set the flag to false after filling or
     * clearing, because their own field changes also land here.
     */
    private void handleChange() {
        addAccountHoldButton.setDisable(!accountReportContainsData());
        if (!accountReportContainsData()) {
            accountHolderDetailsArea.clear();
            unsavedChanges = false;
            resetAddButton(addAccountHoldButton, "add-button-med", true);
        } else {
            unsavedChanges = true;
            resetAddButton(addAccountHoldButton, "add-button-med", false);
        }
    }

    /**
     * True as soon as any field has text, any FI or sponsor is selected, a pop-over presenter
     * reports data, a birth date is set or a toggle is on.
     */
    private boolean accountReportContainsData() {
        return (!isNullOrEmpty(acctHoldAccountNumberTF) || repFICombo.getSelectionModel().getSelectedIndex() >= 0
                || sponsorCombo.getSelectionModel().getSelectedIndex() >= 0 || !isNullOrEmpty(acctHoldNameTF)
                || !isNullOrEmpty(acctHoldMiddleNameTF) || !isNullOrEmpty(acctHoldAddressTF)
                || !isNullOrEmpty(acctHoldCountryCodeTF) || !isNullOrEmpty(acctHoldTinIssuedByTF)
                || !isNullOrEmpty(acctHoldTinTF) || !isNullOrEmpty(acctHoldResCountryCode)
                || !isNullOrEmpty(acctHoldAccountBalanceTF)
                || !isNullOrEmpty(acctHoldAccountBalanceCurTF) || !isNullOrEmpty(acctHoldDcRefIDTF)
                || !isNullOrEmpty(acctHoldCorDocRefIDTF) || ((Validateable) accountHolderPaymentView.getPresenter()).containsData()
                || ((Validateable) accountHolderAddressView.getPresenter()).containsData()
                || ((Validateable) accountHolderSubstOwnerView.getPresenter()).containsData()
                || ((Validateable) accountHolderTinView.getPresenter()).containsData()
                || ((Validateable) acctHoldCarRefView.getPresenter()).containsData()
                || Objects.nonNull(acctHoldBirthDatePicker.getValue()) || accountClosed_TB.isSelected()
                || undocumentedAccount_TB.isSelected() || dormantAccount_TB.isSelected());
    }

    @FXML
    private void handleAddAccountClick() {
        // Button handler: no row to replace is passed, so insertOrUpdate decides between update
        // and insert from the table selection.
        insertOrUpdate(false, null);
    }

    @FXML
    private void handleAcctHoldDocRefUpdateClick() {
        // Asks the base class to create a DocRefID in the field from the selected reporting FI and
        // sponsor.
        setDocRefID(repFICombo.getValue(), sponsorCombo.getValue(), acctHoldDcRefIDTF);
    }

    /**
     * Uses the tax year supplied by the base class.
     */
    public List<FatcaCrsType> generateFatcaTypeList(DocTypeIndicEnumType docType, boolean generateDocRefIDs) {
        return generateFatcaTypeList(docType, generateDocRefIDs, taxYear());
    }
    
    /**
     * Generates and returns the FATCA Type of this Module. If generateDocRefIDs
     * is set to true, this method automatically generates Document Reference IDs
     * for all reporting FIs and the sponsors (if any are available).<br>
     * <br>
     * The method groups all account reports belonging to one reporting FI. If a
     * {@link CorrectableOrganisationPartyType} is defined as sponsor in a given account
     * report, the sponsor and the reporting FI are grouped as well.
     * 
     * @param docType The DocTypeIndic of the output
     * @param generateDocRefIDs If set to true, DocRefIDs are generated for all
     *            entries that contain {@code null} or an empty string for the
     *            DocRefID: reporting FIs, sponsors and account reports.
     * 
     * @param taxYear The year that a report relates to
     * @return list of filled FATCA Types
     */
    public List<FatcaCrsType> generateFatcaTypeList(DocTypeIndicEnumType docType, boolean generateDocRefIDs, String taxYear) {
        final List<FatcaCrsType> list = new ArrayList<>();
        final ObjectFactory objF = new ObjectFactory();

        // Before grouping, reports that have no DocRefID receive one; existing IDs are kept.
        if (generateDocRefIDs) {
            resetAllDocRefIDs(false, taxYear);
        }

        final ObservableList<CorrectableOrganisationPartyType> repFIList = repFICombo.getItems();
        final ObservableList<CorrectableAccountReportType> acctList = accountReports.getItems();

        // ensure account reports in all modes inherit the DocTypeIndic of the complete file 
        acctList.forEach(element -> {
            setDocSpec(docType, element.getSponsor());
            if(Objects.nonNull(element.getDocSpec())){
                element.getDocSpec().setDocTypeIndic(docType);
            }
        });

        // Groups are built per reporting FI in the combo, not per report, so a report whose FI is
        // not in the combo lands in no group. Example: FI A with sponsors S1 and S2, and reports
        // (A, none) and (A, S1), give two entries: A alone and A with S1. S2 gives none.
        for (final CorrectableOrganisationPartyType reportingFI : repFIList) {

            setDocSpec(docType, reportingFI);

            // Must not contain sponsor
            Collection<CorrectableAccountReportType> accountReports = new ArrayList<>(acctList);
            // The first group for an FI holds only its reports without a sponsor.
            accountReports.removeIf(a -> Objects.isNull(a) || !reportingFI.equals(a.getReportingFI())
                    || Objects.nonNull(a.getSponsor()));

            if (!accountReports.isEmpty()) {
                final FatcaCrsType fatca = objF.createFatcaCrsType();
                fatca.setReportingFI(reportingFI);
                // The first group uses the combo's FI object itself, so a DocRefID generated here,
                // from the tax year and the FI TIN, is written onto that item.
                if (Objects.nonNull(fatca.getReportingFI()) && Objects.nonNull(fatca.getReportingFI().getDocSpec())
                        && isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId()) && generateDocRefIDs) {
                    fatca.getReportingFI().getDocSpec()
                        .setDocRefId(cwUtils.generateDocRefId(taxYear, cwUtils.getReportingFiTIN(reportingFI)));
                }

                final FatcaCrsType.ReportingGroup repGrp = objF.createFatcaCrsTypeReportingGroup();
                repGrp.getAccountReport().addAll(accountReports);
                fatca.setReportingGroup(repGrp);
                list.add(fatca);
            }

            final ObservableList<CorrectableOrganisationPartyType> sponInterList = sponsorCombo.getItems();
            for (final CorrectableOrganisationPartyType corrOrga : sponInterList) {
                final FatcaCrsType fatca = objF.createFatcaCrsType();
                // Sponsor groups use a clone of the FI, so an ID generated here stays on the
                // clone. The clone is made before the report check and is dropped if the group
                // stays empty.
                fatca.setReportingFI(cwUtils.cloneReportingFI(reportingFI));
                if (Objects.nonNull(fatca.getReportingFI()) && Objects.nonNull(fatca.getReportingFI().getDocSpec())
                        && isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId()) && generateDocRefIDs) {
                    fatca.getReportingFI().getDocSpec()
                        .setDocRefId(cwUtils.generateDocRefId(taxYear, cwUtils.getReportingFiTIN(reportingFI)));
                }

                accountReports = new ArrayList<>(acctList);
                // This group takes only the reports of this FI whose sponsor equals this sponsor.
                accountReports.removeIf(a -> Objects.isNull(a) || !reportingFI.equals(a.getReportingFI())
                        || !corrOrga.equals(a.getSponsor()));

                if (!accountReports.isEmpty()) {
                    final FatcaCrsType.ReportingGroup repGrp = objF.createFatcaCrsTypeReportingGroup();
                    repGrp.getAccountReport().addAll(accountReports);

                    // Access the link list to get the DocRefID and the
                    // corrected DocRefID of the sponsor
                    final Link link = linkManager.getLinkFromList(reportingFI, corrOrga);
                    String corrOrgaDocRefID = "";
                    String corrOrgaCorrectedDocRefID = "";
                    if (Objects.nonNull(link)) {
                        corrOrgaDocRefID = link.getDocumentReferenceIDofOther();
                        corrOrgaCorrectedDocRefID = link.getCorrectedDocumentReferenceIDofOther();
                    }

                    // The ID prefix uses the FI TIN and falls back to the sponsor TIN when the FI
                    // TIN is empty and the organisation is a sponsor.
                    String giin = "";
                    if (Objects.nonNull(reportingFI)) {
                    	giin = cwUtils.getReportingFiTIN(reportingFI);
                    }
                    if (isNullOrEmpty(giin) && CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
                    	giin = cwUtils.getReportingFiTIN(corrOrga);
                    }
                    if (CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
                        repGrp.setSponsor(cwUtils.cloneReportingFI(corrOrga));
                        
                        if (Objects.nonNull(repGrp.getSponsor()) && Objects.nonNull(repGrp.getSponsor().getDocSpec())) {
                            // A new sponsor DocRefID is generated only when generation is on and
                            // the link has none; it is stored back into the link so later exports
                            // reuse it. Otherwise the link's value (possibly "") is used, and its
                            // corrected ID is set only when non-empty.
                            if (generateDocRefIDs && isNullOrEmpty(corrOrgaDocRefID)) {
                                repGrp.getSponsor().getDocSpec().setDocRefId(cwUtils.generateDocRefId(taxYear, giin));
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
                    
                    fatca.setReportingGroup(repGrp);
                    list.add(fatca);
                }
            }
        }
        return list;
    }

    /**
     * Clears the form, then fills it from report, or leaves it empty for null. The kept parts are
     * stored after the clear. Filling fires the field listeners, so unsavedChanges is reset at the
     * end and loading does not count as an edit.
     */
    private void showAccountReportDetail(CorrectableAccountReportType report) {
        clearAccountHolderFormWithoutList();

        if (Objects.nonNull(report)) {
            
            repFICombo.getSelectionModel().select(report.getReportingFI());

            if (Objects.nonNull(report.getSponsor())) {
                sponsorCombo.getSelectionModel().select(report.getSponsor());
            } 

            List<TINType> tinList = null;
            List<AddressType> addList = null;
            List<CountryCodeType> resList = null;

            final AccountHolderType holder = report.getAccountHolder();
            if (holder != null) {
                final AccountPersonPartyType individual = holder.getIndividual();
                final AccountholderOrganisationPartyType organ = holder.getOrganisation();
                if (Objects.nonNull(individual)) {
                    acctHoldInfoCombo.setValue("Natural Person");
                    if (Objects.nonNull(individual.getName()) && !individual.getName().isEmpty()) {
                        // Only the first name entry is shown, and within it only the first middle
                        // name.
                        final NamePersonType name = individual.getName().get(0);

                        if (name != null) {
                            if (name.getLastName() != null) {
                                acctHoldNameTF.setText(name.getLastName().getValue());
                            }
                            if (name.getFirstName() != null) {
                                acctHoldFirstNameTF.setText(name.getFirstName().getValue());
                            }
                            if (Objects.nonNull(name.getMiddleName()) && name.getMiddleName().size() > 0) {
                                acctHoldMiddleNameTF.setText(name.getMiddleName().get(0).getValue());
                            }
                        }
                    }
                    tinList = individual.getTIN();
                    addList = individual.getAddress();
                    if (individual.getBirthInfo() != null && individual.getBirthInfo().getBirthDate() != null) {
                        final XMLGregorianCalendar cal = individual.getBirthInfo().getBirthDate();
                        // The birth date is built from the calendar's year, month and day fields
                        // only.
                        acctHoldBirthDatePicker.setValue(LocalDate.of(cal.getYear(), cal.getMonth(), cal.getDay()));
                    }
                    resList = individual.getResCountryCode();
                    // Only the first residence country goes into the field; keepUndisplayedParts
                    // keeps the others.
                    if (individual.getResCountryCode() != null && individual.getResCountryCode().size() > 0 && individual.getResCountryCode().get(0) != null) {
                        acctHoldResCountryCode.setText(individual.getResCountryCode().get(0).value());
                    }
                } else if (organ != null) {
                    acctHoldInfoCombo.setValue("Not a Natural Person");
                    if (organ.getName() != null && organ.getName().size() > 0 && organ.getName().get(0) != null) {
                        acctHoldNameTF.setText(organ.getName().get(0).getValue());
                    }
                    // The FATCA and CRS holder type codes are shown only for organisations.
                    acctHoldTypeCodeCombo.setValue(holder.getAcctHolderTypeFATCA());
                    crsAcctHoldTypeCodeCombo.setValue(holder.getAcctHolderTypeCRS());
                    tinList = organ.getTIN();
                    addList = organ.getAddress();
                    resList = organ.getResCountryCode();
                    if (organ.getResCountryCode() != null && organ.getResCountryCode().size() > 0 && organ.getResCountryCode().get(0) != null) {
                        acctHoldResCountryCode.setText(organ.getResCountryCode().get(0).value());
                    }
                } 
            }

            final AccountNumber_Type acctNumber = report.getAccountNumber();
            if (Objects.nonNull(acctNumber)) {
                acctHoldAccountNumberTF.setText(acctNumber.getValue());
                if (Objects.nonNull(acctNumber.getAccNumberType())) { 
                    acctHoldAccountNumberTypeCombo.getSelectionModel().select(acctNumber.getAccNumberType());
                }
            }

            if (Objects.nonNull(report.getAccountBalance())) {
                if (Objects.nonNull(report.getAccountBalance().getCurrCode())) {
                    acctHoldAccountBalanceCurTF.setText(report.getAccountBalance().getCurrCode().value());
                }
                if (Objects.nonNull(report.getAccountBalance().getValue())) {
                    acctHoldAccountBalanceTF.setText(report.getAccountBalance().getValue().toString());
                }
            }
            
            ((PaymentPresenter) accountHolderPaymentView.getPresenter()).setPaymentList(cwUtils.convert(report.getPayment()));
            // The payments button style reflects the state of the payment presenter after its list
            // is replaced.
            setButtonStyleClass(showAccountPaymentsBut, (Validateable) accountHolderPaymentView.getPresenter());

            if (Objects.nonNull(acctNumber)) {
                setCheckBoxSave(acctNumber.isClosedAccount(), accountClosed_TB);
                setCheckBoxSave(acctNumber.isDormantAccount(), dormantAccount_TB);
                setCheckBoxSave(acctNumber.isUndocumentedAccount(), undocumentedAccount_TB);
            }
            // Set TIN and IssuedBy Country Code for this acctHolder TIN
            if (tinList != null && tinList.size() > 0 && tinList.size() > 0 && Objects.nonNull(tinList.get(0))) {
                acctHoldTinTF.setText(tinList.get(0).getValue());
                setCountryCode(acctHoldTinIssuedByTF, tinList.get(0).getIssuedBy());
            }

            // This must follow the clear at the start of this method, which also empties the kept
            // lists.
            keepUndisplayedParts(report, tinList, resList);

            // Show the address elements in the form.
            if (addList != null && addList.size() > 0) {

                // Every element of every address is written to the form, so when several addresses
                // exist the last one wins: CountryCode CH then DE shows DE.
                final Iterator<AddressType> iterator = addList.iterator();
                while (iterator.hasNext()) {

                    final AddressType addr = iterator.next();

                    final List<JAXBElement<?>> elements = addr.getContent();
                    for (final JAXBElement<?> jaxbElement : elements) {

                        if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                            if (jaxbElement.getValue() != null) {
                                acctHoldCountryCodeTF.setText(jaxbElement.getValue().toString());
                            }
                        } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                            if (jaxbElement.getValue() != null) {
                                acctHoldAddressTF.setText(jaxbElement.getValue().toString());
                            }
                        } else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                            if (jaxbElement.getValue() != null) {
                                ((AddressPresenter) accountHolderAddressView.getPresenter()).setAddress((AddressFixType) jaxbElement.getValue());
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

            // Called explicitly so the labels and visible fields match the holder kind just
            // loaded.
            setAccountHolderType();
            addAccountHoldButton.setText("UPDATE");
            handleChange();
            resetAddButton(addAccountHoldButton, "add-button-med", true);

        } else {
            handleChange();
            addAccountHoldButton.setText("ADD TO LIST");
        }
        this.unsavedChanges = false;
    }

    /**
     * Clears the account holder form and un-selects the selection in the
     * accountReport Table to allow to add a new entry.
     * 
     */
    @FXML
    private void clearWithSelection() {
        // The form is cleared first, which resets unsavedChanges, so clearing the selection
        // afterwards does not prompt.
        clearAccountHolderFormWithoutList();
        final int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            accountReports.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    /**
     * Clears all the form fields for the Account Report FX. Does not touch the
     * accountReport list in the CW-Module.
     * 
     */
    private void clearAccountHolderFormWithoutList() {

        // Each clear fires the field listeners and handleChange; unsavedChanges is set to false
        // again at the end.
        acctHoldAccountBalanceCurTF.clear();
        acctHoldAccountBalanceTF.clear();
        accountClosed_TB.setSelected(false);
        dormantAccount_TB.setSelected(false);
        undocumentedAccount_TB.setSelected(false);
        acctHoldAccountNumberTF.clear();
        acctHoldAddressTF.clear();
        acctHoldBirthDatePicker.setValue(null);
        acctHoldCorDocRefIDTF.clear();
        acctHoldCountryCodeTF.clear();
        acctHoldTinIssuedByTF.clear();
        acctHoldDcRefIDTF.clear();
        acctHoldFirstNameTF.clear();
        // Index 0 is "Natural Person", the first item added in fillAndBind.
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
        // Clear the reporting FI Selection
        repFICombo.getSelectionModel().clearSelection();
        // Clear the Sponsor Selection
        sponsorCombo.getSelectionModel().clearSelection();

        ((CarRefPresenter)acctHoldCarRefView.getPresenter()).clearForm();
        ((AddressPresenter) accountHolderAddressView.getPresenter()).clearForm();
        ((PaymentPresenter) accountHolderPaymentView.getPresenter()).clearForm();
        ((TinPresenter) accountHolderTinView.getPresenter()).clearForm();
        ((SubstOwnerPresenter)accountHolderSubstOwnerView.getPresenter()).clearForm();
        // Kept parts are dropped too, so the next new report starts without hidden TINs, countries
        // or owners.
        clearKeptParts();
        
        resetButtonStyle(showAccountAddressBut);
        resetButtonStyle(showAccountPaymentsBut);
        resetButtonStyle(showAccountSubstOwnerBut);
        resetButtonStyle(showAcctHoldAdditionalDataButton);
        
        resetAddButton(addAccountHoldButton, "add-button-med", true);
        this.unsavedChanges = false;
    }

    /**
     * Fills the Comboboxes that allow the selection of the reporting FI and
     * sponsor.
     * 
     * @param reportingFIsList - The reporting FIs and sponsors to offer
     */
    public void setReportingFIsList(List<CorrectableOrganisationPartyType> reportingFIsList) {

        // Reporting FI Combo
        repFICombo.getItems().clear();

        // Sponsor Combo
        sponsorCombo.getItems().clear();

        // Null entries are skipped. REPORTING_FI goes to the FI combo, SPONSOR to the sponsor
        // combo, and other types are dropped. Entries without a type count as reporting FIs.
        // Clearing the combos drops their selection, so the selected report is loaded into the
        // form again afterwards.
        reportingFIsList.stream().filter(r -> Objects.nonNull(r)).forEach(e -> {
            if (Objects.nonNull(e.getInternalType())) {
                switch (e.getInternalType()) {
                case REPORTING_FI:
                    repFICombo.getItems().add(e);
                    break;
                case SPONSOR:
                    sponsorCombo.getItems().add(e);
                    break;
                default:
                    break;
                }
            } else {
                repFICombo.getItems().add(e);
            }
        });

        // Show the selected account report in the form again
        showAccountReportDetail(accountReports.getSelectionModel().selectedItemProperty().get());
    }

    private void handleRemoveAcctReportClick(CorrectableAccountReportType report) {
        // The row is removed through the base class's removeRow.
        removeRow(accountReports, report);
    }

    /**
     * Reacts to the combo box selection and sets label- and field 
     * behavior depending on what account holder type is selected. 
     */
    private void setAccountHolderType() {
        // Only labels, prompt and visibility change. Hidden fields keep their text, but
        // getAccountReport reads the first name, middle name and birth date only for a natural
        // person and the holder type codes only for an entity.
        final String selecta = acctHoldInfoCombo.getSelectionModel().getSelectedItem();
        boolean isNatural = true;
        if ("Natural Person".equals(selecta)) {
            acctHoldNameLabel.setText("Last Name");
        } else {
            acctHoldNameLabel.setText("Name");
            isNatural = false;
        }
        acctHoldNameTF.setPromptText(isNatural ? 
                "The Individual Account Holder's last name" : "Legal name of the entity that is reporting or being reported on.");
        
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
     * The base hook is a no-op here; button styles are set directly by the pop-over close
     * handlers.
     */
    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {} // Not managed. Do nothing.

    @FXML
    private void handleAccHolderFixAddressPopOver() {
        // When a pop-over closes, the handler restyles its button from the presenter's validity
        // and calls handleChange, so pop-over edits count as form changes.
        final EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountAddressBut, (Validateable) accountHolderAddressView.getPresenter(), this, CwAccountReportPresenter::handleChange);
        showPopOver(accountHolderAddressView, "Account Holder Fix Address", showAccountAddressBut, PopOver.ArrowLocation.RIGHT_TOP, eve);
    }

    @FXML
    private void handleAccHolderPaymentsPopOver() {
        final EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountPaymentsBut, (Validateable) accountHolderPaymentView.getPresenter(), this, CwAccountReportPresenter::handleChange);
        showPopOver(accountHolderPaymentView, "Account Holder Payments", showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_BOTTOM, eve);
    }

    @FXML
    private void handleAccHolderSubstOwnerPopOver() {
        final EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountSubstOwnerBut, (Validateable) accountHolderSubstOwnerView.getPresenter(), this, CwAccountReportPresenter::handleChange);
        showPopOver(accountHolderSubstOwnerView, "Account Holder Substantial Owner", showAccountSubstOwnerBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
    }

    @Override
    public List<CorrectableAccountReportType> getFindingRows() {
        // The rows are handed out as a read-only view of the table items.
        return Collections.unmodifiableList(accountReports.getItems());
    }

    @Override
    public boolean selectFindingRow(CorrectableAccountReportType row) {
        return TableRows.select(accountReports, row);
    }

    @Override
    public boolean showFindingEntry(FindingKind kind, int index) {
        // Only PAYMENT findings are handled: the payment pop-over is opened and the entry at index
        // is selected there. Any other kind returns false.
        return kind == FindingKind.PAYMENT && TableRows.openList(showAccountPaymentsBut,
                this::handleAccHolderPaymentsPopOver,
                ((PaymentPresenter) accountHolderPaymentView.getPresenter())::selectFindingEntry, index);
    }

    /**
     * Checks if there are any account reports in the list
     * 
     * @return returns true if the accountReports table is not empty, otherwise returns false
     */
    @Override
    public boolean containsData() {
        return !accountReports.getItems().isEmpty();
    }

    @Override
    public boolean isValid(List<String> errors) {
        // With a null list, messages go into a local list and only the return value reports the
        // result.
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        // The starting size is kept so that only messages added by this call are counted, not ones
        // already in the list.
        final int noOfInititalErrors = errors.size();
        for (final CorrectableAccountReportType report : accountReports.getItems()) {
            cwValidator().validateAccountReport(report, errors);
        }
        final boolean noError = AbstractBaseValidator.countErrors(errors, noOfInititalErrors) == 0;
        if (!noError) {
            logger.debug("Account report validation: " + (errors.size() - noOfInititalErrors) + " message(s)");
        }
        return noError;
    }

    /**
     * Adds a name message when the first name entry lacks a non-empty last or first name, and an
     * address message when no address exists. Both messages name the account number.
     */
    private void isPersonpartyTypeValid(PersonPartyType indi, List<String> errors, String acctNumber) {
        if (Objects.nonNull(indi)) {
            if (Objects.isNull(indi.getName())
                    || indi.getName().isEmpty()
                    || Objects.isNull(indi.getName().get(0))
                    || Objects.isNull(indi.getName().get(0).getLastName())
                    || Objects.isNull(indi.getName().get(0).getLastName().getValue())
                    || indi.getName().get(0).getLastName().getValue().isEmpty()
                    || Objects.isNull(indi.getName().get(0).getFirstName())
                    || Objects.isNull(indi.getName().get(0).getFirstName().getValue())
                    || indi.getName().get(0).getFirstName().getValue().isEmpty()) {
                errors.add("Missing name element for an individual/substantial owner in account: " + acctNumber);
            }
            if (Objects.isNull(indi.getAddress())
                    || indi.getAddress().isEmpty()) {
                errors.add("Missing address element for an individual/substantial owner in account: " + acctNumber);
            }
        }
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    }

    @Override
    @FXML
    public void clearForm() {
        // Unlike clearAccountHolderFormWithoutList, this also removes every row from the table.
        clearAccountHolderFormWithoutList();
        if (Objects.nonNull(accountReports.getItems())) {
            accountReports.getItems().clear();
        }
    }

    /**
     * Removes all account reports from the table view and adds the new set.
     * 
     * @param accList New list of account reports that have be added.
     */
    public void setAccountReports(List<CorrectableAccountReportType> accList) {
        // Clears the form and the table, then adds the given reports.
        clearForm();
        addAccountReports(accList);
    }

    /**
     * Adds the account reports in the given list to the table view.
     * 
     * @param accList New list of account reports that have be added.
     */
    public void addAccountReports(List<CorrectableAccountReportType> accList) {
        // A null list adds nothing; equal reports already in the table are not checked for.
        if (Objects.nonNull(accList)) {
            accountReports.getItems().addAll(accList);
        }
    }

    public void resetAllDocRefIDs(boolean overwriteExisting) {
        resetAllDocRefIDs(overwriteExisting, taxYear());
    }

    /**
     * For the given tax year the method generates DocRef IDs for all account
     * reports for which there is no DocRef-ID yet or for all accounts, if
     * overwriteExisting is true
     * 
     * @param overwriteExisting boolean, set to true if already generated
     *            DocRef-IDs should be overwritten
     * @param taxYear The year that a report relates to
     */
    public void resetAllDocRefIDs(boolean overwriteExisting, String taxYear) {
        // The ID prefix is the reporting FI TIN, or the sponsor TIN when that is empty. A report
        // with neither gets no ID. Existing IDs are replaced only when overwriteExisting is true:
        // with false, a report holding "X" keeps it. The affected reports must have a non-null doc
        // spec.
        final Collection<CorrectableAccountReportType> accountReportList = accountReports.getItems();
        for (final CorrectableAccountReportType accountReport : accountReportList) {
        	String giin = "";
        	if (Objects.nonNull(accountReport.getReportingFI())) {
        		giin = cwUtils.getReportingFiTIN(accountReport.getReportingFI());
        	}
            if (giin.isEmpty()) {
                final CorrectableOrganisationPartyType sponsor = accountReport.getSponsor();
                if (Objects.nonNull(sponsor)) {
                    giin = cwUtils.getReportingFiTIN(sponsor);
                    if (isNullOrEmpty(accountReport.getDocSpec().getDocRefId()) || overwriteExisting) {
                        accountReport.getDocSpec().setDocRefId(cwUtils.generateDocRefId(taxYear, giin));
                    }
                }
            } else {
                if (isNullOrEmpty(accountReport.getDocSpec().getDocRefId()) || overwriteExisting) {
                    accountReport.getDocSpec().setDocRefId(cwUtils.generateDocRefId(taxYear, giin));
                }
            }
        }
    }

    /**
     * Checks whether the table contains entries for this reportingFI
     * 
     * @param party - The reporting FI
     * 
     * @return - boolean containedReportingFI
     */
    public boolean containsDataForReportingFI(CorrectableOrganisationPartyType party) {
        // True when some report's reporting FI equals party.
        return containsData(party, CorrectableAccountReportType::getReportingFI);
    }

    /**
     * Checks whether the table contains entries for this sponsor
     * 
     * @param party - The sponsor
     * @return true if for the given sponsor an account report is located in the
     *         table view
     */
    public boolean containsDataForSponsor(CorrectableOrganisationPartyType party) {
        // True when some report's sponsor equals party.
        return containsData(party, CorrectableAccountReportType::getSponsor);
    }

    /**
     * f picks the organisation to compare from each report; a null party always gives false.
     */
    public boolean containsData(CorrectableOrganisationPartyType party, Function<CorrectableAccountReportType, CorrectableOrganisationPartyType> f) {

        if (Objects.nonNull(party)) {
            final Collection<CorrectableAccountReportType> accs = accountReports.getItems();
            for (final CorrectableAccountReportType accountReport : accs) {
                if (party.equals(f.apply(accountReport))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when the table field is not injected.
     */
    public double getNumberOfAccounts() {
        if (Objects.nonNull(accountReports)) {
            return accountReports.getItems().size();
        }
        return 0;
    }
    
    /**
     * Sums up the value of all the accounts that currently exist in the list
     * 
     * @return Sum of all account values
     */

    public BigDecimal getAmount() {
        // Adds up the balance values and skips reports without a balance or value; the currency
        // code is not looked at. Balances 100.00 and 25.50 give 125.50.
        BigDecimal retVal = BigDecimal.ZERO;

        final ObservableList<CorrectableAccountReportType> list = accountReports.getItems();
        for (final CorrectableAccountReportType correctableAccountReportType : list) {
            if (Objects.nonNull(correctableAccountReportType) && Objects.nonNull(correctableAccountReportType.getAccountBalance())
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
                retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
            }
        }

        return retVal;
    }

    public double getNumberOfCountries() {
        
        // Number of distinct residence countries across all reports.
        return getResidenceCountrySet().size();
    }

    public Set<CountryCodeType> getResidenceCountrySet() {
        // The set removes duplicates across individuals and organisations; reports without a
        // holder are skipped.
        final Set<CountryCodeType> countrySet = new HashSet<>();

        for (final CorrectableAccountReportType correctableAccountReportType : accountReports.getItems()) {
            if (!Objects.isNull(correctableAccountReportType) && !Objects.isNull(correctableAccountReportType.getAccountHolder())) {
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
    
    @Override
    protected boolean isValidCurrencyCode(TextField field) {
        // A null field or text gives false, and an empty text gives true. Otherwise the text must
        // match a constant name exactly, so "chf" fails here, though the listener upper-cases it
        // first. Any exception from valueOf gives false.
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            try {
                return field.getText().isEmpty() || Objects.nonNull(CurrCodeType.valueOf(field.getText()));
            } catch (final Exception e) {
                // The currency code does not fit to the currency enum
            }
        }
        return false;
    }
    
    @Override
    protected boolean isValidCountryCode(TextField field) {
        // Same rules as the currency check, against the country code constants.
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            try {
                return field.getText().isEmpty() || Objects.nonNull(CountryCodeType.valueOf(field.getText()));
            } catch (final Exception e) {
                // The country code does not fit to the country code enum
            }
        }
        return false;
    }
}
