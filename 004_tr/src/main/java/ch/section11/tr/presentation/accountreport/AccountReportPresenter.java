/*
 * Edits the list of FATCA correctable account reports shown in the accountReports table, one
 * report at a time, and turns that list into FatcaType messages. Selecting a row loads it into the
 * form via showAccountReportDetail; the add button and the unsaved-changes prompt rebuild a report
 * from the form via getAccountReport, and insertOrUpdate swaps it into the table. Five sub-views
 * for fix address, TIN list, payments, substantial owners and CAR reference hold the repeatable
 * parts, and a search dialog picks rows. Field listeners call handleChange, which keeps the shared
 * unsavedChanges flag and the add button in step with the form. generateFatcaTypeList,
 * resetAllDocRefIDs and isValid work on the table items.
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
import ch.section11.tr.fatcaxml2.NamePersonType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.PaymentType;
import ch.section11.tr.fatcaxml2.PersonPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.fatcaxml2.TINType;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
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

import com.neovisionaries.i18n.CountryCode;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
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
 * The table items are the only model this presenter keeps: the form is a scratch copy of one
 * report, and every public query, export and validation reads accountReports.getItems().
 */
public class AccountReportPresenter extends AbstractForm8966Presenter {
    
    final static Logger logger = LoggerFactory.getLogger(AccountReportPresenter.class);
    
    /**
     * Read only by isValid, which requires every account DocRefID to start with
     * config.getTransGIIN().
     */
    @Inject
    Form8966Configuration config;
    
    /**
     * Used by handlePrintAcctReportClick to write the selected report as a PDF.
     */
    @Inject
    CustomerInfoPDFWriter pdfPrinter;

    @FXML
    private Label acctHoldTypeCodeLabel;

    /**
     * Holds only organisations routed here by setReportingFIsList, that is REPORTING_FI entries
     * and entries with no internal type.
     */
    @FXML
    private ComboBox<CorrectableReportOrganisationType> repFICombo;

    /**
     * Holds both SPONSOR and INTERMEDIARY organisations, so one selection here stands for
     * whichever of the two a report carries.
     */
    @FXML
    private ComboBox<CorrectableReportOrganisationType>sponsorCombo;

    @FXML
    private ComboBox<FatcaAcctHolderTypeEnumType> acctHoldTypeCodeCombo;
    
    @FXML
    private ComboBox<AcctNumberTypeEnumType> acctHoldAccountNumberTypeCombo;

    /**
     * Filled with exactly two literal strings in fillAndBind; the string "Natural Person" is
     * compared literally in several methods to choose between person and organisation handling.
     */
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

    /**
     * Shows either a single TIN typed by the user or a placeholder starting with "Edit" once the
     * TIN list sub-view holds entries; the TIN listener and getAccountReport both tell the two
     * cases apart.
     */
    @FXML
    private TextField acctHoldTinTF;

    @FXML
    private TextField acctHoldCountryCodeTF;

    @FXML
    private TextField acctHoldAccountBalanceTF;

    @FXML
    private TextField acctHoldAccountBalanceCurTF;

    @FXML
    private CheckBox acctHoldAccountClosedCB;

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
    
    /**
     * The row objects are replaced rather than changed in place when a report is saved, so the
     * table's cell values are computed again for the new object.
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
    
    @FXML
    private Button acctHoldSearchButton;

    @FXML
    private Button addAccountHoldButton;
    
    /**
     * Hidden in initialize and not given a popover here; it is still reset with the other buttons
     * when the form is cleared.
     */
    @FXML
    private Button showAcctHoldAdditionalDataButton;

    @FXML
    private Button showAcctHoldCARRefButton;

    @FXML
    private Button showAccountAddressBut;

    @FXML
    private Button showAccountTinBut;

    @FXML
    private Button showAccountPaymentsBut;

    @FXML
    private Button showAccountSubstOwnerBut;
    
    /**
     * A single message area shared by the balance, currency and country listeners; whichever field
     * was validated last decides what it shows.
     */
    @FXML
    private TextArea accountHolderDetailsArea;

    /**
     * The sub-views are created once in initialize and reused for every report; their presenters
     * are cast back to concrete types whenever this class needs their changed flag, clearForm or
     * setters.
     */
    private AddressView accountHolderAddressView;
    private TinView accountHolderTinView;
    private PaymentView accountHolderPaymentView;
    private SubstOwnerView accountHolderSubstOwnerView;
    private CarRefView acctHoldCarRefView;
    
    /**
     * The search view and its stage are built once and shown modally again on each search click.
     */
    private AcctsearchView searchView;
    private Stage dialogStage;

    /**
     * Order matters here: the sub-views must exist before addListener, because its listeners call
     * handleChange, which asks every sub-view presenter for data; fillAndBind runs before the
     * listeners are attached, so its initial values do not mark the form as changed.
     */
    public void initialize(URL location, ResourceBundle resources) {

        // Each sub-view's close button gets the shared eventHandler field, so closing any of them
        // goes through the same handler.
        accountHolderAddressView = new AddressView();
        ((AddressPresenter)accountHolderAddressView.getPresenter())
                .setCloseButtonListener(eventHandler);

        accountHolderTinView = new TinView();
        ((TinPresenter)accountHolderTinView.getPresenter())
                .setCloseButtonListener(eventHandler);
        ((TinPresenter)accountHolderTinView.getPresenter())
                .setUsTinMode(false);

        accountHolderPaymentView = new PaymentView();
        ((PaymentPresenter)accountHolderPaymentView.getPresenter())
                .setCloseButtonListener(eventHandler);

        accountHolderSubstOwnerView = new SubstOwnerView(); 
        ((SubstOwnerPresenter)accountHolderSubstOwnerView.getPresenter())
                .setCloseButtonListener(eventHandler);
        
        acctHoldCarRefView = new CarRefView();
        ((CarRefPresenter)acctHoldCarRefView.getPresenter())
                .setCloseButtonListener(eventHandler);
     
        searchView = new AcctsearchView();
        // WINDOW_MODAL blocks input only to the owner window; manager.getStage() must already be
        // available when initialize runs.
        dialogStage = new Stage();
        dialogStage.setTitle("Account Holder Search");
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.initOwner(manager.getStage());
        AcctsearchPresenter searchPresenter = 
                ((AcctsearchPresenter)searchView.getPresenter());
        // The search presenter receives the stage so its own buttons can close the dialog that
        // showAndWait is blocked on.
        searchPresenter.setDialogStage(dialogStage);
        dialogStage.setScene(new Scene(searchView.getView()));
        
        showAcctHoldAdditionalDataButton.setVisible(false);

        // The popover is created once and reused by showPopOver for all five sub-views.
        popover = createPopOver();
        
        // setAccountHolderType reads the combo value that fillAndBind sets, so the labels start in
        // natural-person mode.
        fillAndBind();
        setAccountHolderType();
        addListener();
    }
    
    /**
     * Fills combos and autocompletion sources; the autocompletion only suggests values and does
     * not restrict what can be typed, so the text listeners still validate.
     */
    private void fillAndBind() {
        
        acctHoldInfoCombo.getItems().add("Natural Person");
        acctHoldInfoCombo.getItems().add("Not a Natural Person");
        // The default "Natural Person" matches index 0, which clearAccountHolderFormWithoutList
        // selects again on every clear.
        acctHoldInfoCombo.setValue("Natural Person");

        fatca2Helper.fillAccountHolderCombox(acctHoldTypeCodeCombo);
        fatca2Helper.fillAccountNumberTypeCombox(acctHoldAccountNumberTypeCombo);
        TextFields.bindAutoCompletion(acctHoldCountryCodeTF, CountryCodeType.values());
        TextFields.bindAutoCompletion(acctHoldAccountBalanceCurTF, CurrCodeType.values());
        TextFields.bindAutoCompletion(acctHoldResCountryCode, CountryCodeType.values());
    }

    private void addListener() {

        // Shared by both organisation combos; it renders an entry as "TIN - Name (internalType)"
        // and an empty string for null.
        StringConverter<CorrectableReportOrganisationType> convi = 
                new StringConverter<CorrectableReportOrganisationType>() {
            @Override
            public String toString(CorrectableReportOrganisationType object) {
                if (object != null) {
                    StringBuilder builder = new StringBuilder();
                    return builder.append(Fatca2Utils.getReportingFiTIN(object)).append(" - ")
                            .append(fatca2Utils.getReportingFiName(object)).append(" (")
                            .append(object.getInternalType()).append(")").toString();
                }
                return "";
            }

            @Override
            public CorrectableReportOrganisationType fromString(String string) {
                // Returning null makes the converter display-only; parsing typed text back into an
                // organisation is not supported.
                return null;
            }
        };

        repFICombo.setConverter(convi);
        sponsorCombo.setConverter(convi);
        // Picking a reporting FI or sponsor counts as form data, so both selections feed
        // handleChange like any text field.
        repFICombo.valueProperty().addListener(
                (ObservableValue<? extends CorrectableReportOrganisationType> observable, 
                CorrectableReportOrganisationType oldValue, 
                CorrectableReportOrganisationType newValue) -> {
            handleChange();
        });
        sponsorCombo.valueProperty().addListener(
                (ObservableValue<? extends CorrectableReportOrganisationType> observable, 
                CorrectableReportOrganisationType oldValue, 
                CorrectableReportOrganisationType newValue) -> {
            handleChange();
        });
        // Relabels the name field and toggles person-only versus entity-only controls whenever the
        // holder kind changes.
        acctHoldInfoCombo.setOnAction(event -> setAccountHolderType());
        // Runs while the selection moves from oldValue to newValue; the form still holds
        // oldValue's edits at this point, so insertOrUpdate must read it before
        // showAccountReportDetail clears and refills the form.
        accountReports.getSelectionModel().selectedItemProperty().addListener(
                (ObservableValue<? extends CorrectableAccountReportType> observable, 
                CorrectableAccountReportType oldValue, 
                CorrectableAccountReportType newValue) -> {

                    if (unsavedChanges) {
                        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                        dialog.setTitle("Please confirm");
                        dialog.setHeaderText("Unsaved Changes");
                        dialog.setContentText("Do you want to apply your changes?");

                        Optional<ButtonType> result = dialog.showAndWait();
                        // Any answer other than OK drops the edits, because
                        // showAccountReportDetail below clears the form in every case.
                        if (result.get() == ButtonType.OK) {
                            // The autosave path puts the rebuilt report at oldValue's position
                            // without touching the selection that is currently changing.
                            insertOrUpdate(true, oldValue);
                        }
                    }

                    // newValue is null when the selection is cleared, and showAccountReportDetail
                    // then only clears the form and resets the button text.
                    showAccountReportDetail(newValue);
        });

        // Every row gets its own context menu, but the Remove, Duplicate and Print actions read
        // the table's selected item rather than this row's item.
        accountReports.setRowFactory((TableView<CorrectableAccountReportType> tableView) -> {
            final TableRow<CorrectableAccountReportType> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();
            final MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction((ActionEvent event) ->  handleRemoveAcctReportClick());
            contextMenu.getItems().add(removeMenuItem);
            final MenuItem dupliMenuItem = new MenuItem("Duplicate");
            dupliMenuItem.setOnAction((ActionEvent event) -> handleDuplicateAcctReportClick());
            contextMenu.getItems().add(dupliMenuItem);
            contextMenu.getItems().add(new SeparatorMenuItem());
            final MenuItem printMenuItem = new MenuItem("Print");
            printMenuItem.setOnAction((ActionEvent event) -> handlePrintAcctReportClick());
            contextMenu.getItems().add(printMenuItem);
            row.setContextMenu(contextMenu);
            return row ; 
        });
        
        // Each cell value is a fresh SimpleStringProperty computed once from the report, so a cell
        // shows new data only when its row object is replaced or the table is refreshed.
        accNumberColumn.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(
                    fatca2Utils.getAcctHoldAccountNumber(cellData.getValue()));
        });
        accNameColumn.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(
                    fatca2Utils.getAcctHoldName(cellData.getValue()));
        });
        accTinColumn.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(
                    fatca2Utils.getAcctHoldTIN(cellData.getValue()));
        });
        accTypeColumn.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(
                    fatca2Utils.getAcctHoldAccountType(cellData.getValue()));
        });
        accBalanceColumn.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(
                    fatca2Utils.getAcctHoldBalance(cellData.getValue()));
        });
        
        // Keeps the single-TIN field and the TIN list button mutually exclusive: typing a real TIN
        // disables the list button, while an empty field or the "Edit..." placeholder enables it
        // again.
        acctHoldTinTF.textProperty().addListener((ObservableValue<? extends String> observable,
                String oldValue,
                String newValue) -> {
            
            // equalsIgnoreCase means a change in letter case alone leaves the style and button
            // state untouched; handleChange still runs below.
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (!newValue.isEmpty() && !newValue.startsWith("Edit")) {
                    showAccountTinBut.setDisable(true);
                    // check_US_TIN only picks the background; a TIN that fails it is still
                    // accepted by getAccountReport as long as it is not empty.
                    if (GIINValidator.check_US_TIN(newValue)) {
                        acctHoldTinTF.setStyle("-fx-background-color: #FEFEFE");
                    } else {
                        acctHoldTinTF.setStyle("-fx-background-color: #DB5427");
                    }
                } else { // empty or showing the TIN list placeholder
                    showAccountTinBut.setDisable(false);
                    acctHoldTinTF.setStyle("-fx-background-color: #FEFEFE");
                }
            }
            // Runs for every text change, including the programmatic ones from
            // showAccountReportDetail and setButtonStyleClassManaged.
            handleChange();
        });

        // The DocRefID fields, account number, names, free address and birth date only feed
        // handleChange; they have no format check here.
        acctHoldDcRefIDTF.textProperty().addListener((observable, 
                oldValue, newValue) -> handleChange());
        acctHoldCorDocRefIDTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        acctHoldAccountNumberTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });
        acctHoldFirstNameTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        acctHoldNameTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        acctHoldAddressTF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        acctHoldBirthDatePicker.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());
        
        // validDecimalNumberOrEmpty accepts an empty field, so clearing the balance shows no
        // error; on a valid value the shared message area is wiped.
        acctHoldAccountBalanceTF.textProperty().addListener((ObservableValue<? extends String> observable,
                String oldValue,
                String newValue) -> {
            
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (validDecimalNumberOrEmpty(acctHoldAccountBalanceTF)) {
                    acctHoldAccountBalanceTF.setStyle("-fx-background-color: #FEFEFE");
                    accountHolderDetailsArea.clear();
                } else {
                    acctHoldAccountBalanceTF.setStyle("-fx-background-color: #DB5427");
                    accountHolderDetailsArea.setText(newValue
                            + " is not a valid balance.");
                }
            }
            handleChange();
        });
        
        // On gaining focus with an empty field the default currency from masterdata is entered,
        // which in turn fires the text listener below.
        acctHoldAccountBalanceCurTF.focusedProperty().addListener(
                (ObservableValue<? extends Boolean> obs, Boolean oldVal, Boolean newVal) -> {
            if (newVal && (Objects.isNull(acctHoldAccountBalanceCurTF.getText()) || acctHoldAccountBalanceCurTF.getText().isEmpty())) {
                acctHoldAccountBalanceCurTF.setText(masterdata.getDefaultCurrency());
            }
        });
        
        // setText inside this listener fires the listener again: typing "usd" leads to
        // setText("USD"), the nested call sees "usd" versus "USD", equalsIgnoreCase is true, so it
        // only calls handleChange; the outer call then validates the field, which now holds "USD".
        acctHoldAccountBalanceCurTF.textProperty().addListener((ObservableValue<? extends String> observable,
                String oldValue,
                String newValue) -> {
            
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                acctHoldAccountBalanceCurTF.setText(newValue.toUpperCase());
                // isValidCurrencyCode reads the field, already upper-cased, while the error text
                // quotes newValue as typed.
                if (isValidCurrencyCode(acctHoldAccountBalanceCurTF)) {
                    acctHoldAccountBalanceCurTF.setStyle("-fx-background-color: #FEFEFE");
                    accountHolderDetailsArea.clear();
                } else {
                    acctHoldAccountBalanceCurTF.setStyle("-fx-background-color: #DB5427");
                    accountHolderDetailsArea.setText(newValue
                            + " is not a valid ISO currency code.");
                }
            }
            handleChange();
        });
        
        // Like the currency field, an empty address country field receives masterdata's default
        // country on focus.
        acctHoldCountryCodeTF.focusedProperty().addListener(
                (ObservableValue<? extends Boolean> obs, Boolean oldVal, Boolean newVal) -> {
            if (newVal && (Objects.isNull(acctHoldCountryCodeTF.getText()) || acctHoldCountryCodeTF.getText().isEmpty())) {
                acctHoldCountryCodeTF.setText(masterdata.getDefaultCountry());
            }
        });
        
        // Upper-casing matters because getAccountReport resolves the code with
        // CountryCodeType.valueOf, which needs the exact constant name.
        acctHoldCountryCodeTF.textProperty().addListener((ObservableValue<? extends String> observable,
                String oldValue,
                String newValue) -> {
            
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                acctHoldCountryCodeTF.setText(newValue.toUpperCase());
                if (isValidCountryCode(acctHoldCountryCodeTF)) {
                    acctHoldCountryCodeTF.setStyle("-fx-background-color: #FEFEFE");
                    accountHolderDetailsArea.clear();
                } else {
                    acctHoldCountryCodeTF.setStyle("-fx-background-color: #DB5427");
                    accountHolderDetailsArea.setText(newValue
                            + " is not a valid ISO country code.");
                }
            }
            handleChange();
        });
        
        // The residence country also defaults to masterdata's default country on focus, so merely
        // focusing it gives the report a residence country.
        acctHoldResCountryCode.focusedProperty().addListener(
                (ObservableValue<? extends Boolean> obs, Boolean oldVal, Boolean newVal) -> {
            if (newVal && (Objects.isNull(acctHoldResCountryCode.getText()) || acctHoldResCountryCode.getText().isEmpty())) {
                acctHoldResCountryCode.setText(masterdata.getDefaultCountry());
            }
        });
        
        // Same re-entrant upper-casing and validation as the address country field; both write to
        // the shared message area.
        acctHoldResCountryCode.textProperty().addListener((ObservableValue<? extends String> observable, 
                String oldValue, 
                String newValue) -> {
            
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                acctHoldResCountryCode.setText(newValue.toUpperCase());
                if (isValidCountryCode(acctHoldResCountryCode)) {
                    acctHoldResCountryCode.setStyle("-fx-background-color: #FEFEFE");
                    accountHolderDetailsArea.clear();
                } else {
                    acctHoldResCountryCode.setStyle("-fx-background-color: #DB5427");
                    accountHolderDetailsArea.setText(newValue
                            + " is not a valid ISO country code.");
                }
            }
            handleChange();
        });
    }
    
    /**
     * Builds a report from the form, attaches a Link for its reporting FI and sponsor pair, and
     * puts it into the table; afterwards every sub-view's changed flag is reset so
     * handleChangeWithoutUpdate starts fresh. isAutoSave selects between the button path and the
     * selection-listener path, and reportToUpdate is only used by the latter.
     */
    private void insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate) {
        
        // getAccountReport collects problems in its own list and still returns a report, so a
        // report with missing parts can enter the table here.
        CorrectableAccountReportType report = getAccountReport();

        CorrectableReportOrganisationType reportingFI
                = repFICombo.getSelectionModel().getSelectedItem();
        CorrectableReportOrganisationType sponsor
                = sponsorCombo.getSelectionModel().getSelectedItem();

        // An existing Link for the pair is reused; a new one is registered with linkManager only
        // when a sponsor is selected, otherwise it is attached to this report alone.
        Link link = linkManager.getLinkFromList(reportingFI, sponsor);
        if (Objects.isNull(link)) {
            link = new Link();
            link.setReportingFI(reportingFI);
            if(Objects.nonNull(sponsor)){
            link.setOtherFI(sponsor);
            linkManager.addLink(link);
            }
        }
        report.setLink(link);

        if (!isAutoSave) {
            // Cleared before the selection changes below, so the selection listener sees no
            // unsaved changes and does not prompt.
            unsavedChanges = false;

            int selectedIndex = accountReports
                    .getSelectionModel()
                    .getSelectedIndex();

            // With a row selected the new report replaces it at the same place: for index 2,
            // add(2, report) pushes the old row to index 3 and remove(tmpAcct) drops it, leaving
            // the new report at index 2.
            if (selectedIndex >= 0) {

                CorrectableAccountReportType tmpAcct
                        = accountReports
                        .getSelectionModel()
                        .getSelectedItem();

                accountReports.getItems().add(selectedIndex, report);
                accountReports.getItems().remove(tmpAcct);

            } else {
                // With no selection the form held a new report, so it is appended at the end.
                accountReports.getItems().add(report);
            }
            // Clearing the selection fires the selection listener with null, which clears the
            // form; the explicit clear below leaves the form empty either way.
            accountReports.getSelectionModel().clearSelection();

            clearAccountHolderFormWithoutList();
        } else {
            // Auto-save runs from the selection listener while the selection is moving. The
            // selection is therefore left alone, and the row is replaced at the old report's
            // position, or appended when the old report is not in the list.
            int i = accountReports.getItems().indexOf(reportToUpdate);
            // indexOf returns -1 when reportToUpdate is null or no longer in the list, in which
            // case the rebuilt report is appended.
            if (i >= 0) {
                accountReports.getItems().add(i, report);
                accountReports.getItems().remove(reportToUpdate);
            } else {
                accountReports.getItems().add(report);
            }
        }
        
        ((SubstOwnerPresenter)accountHolderSubstOwnerView.getPresenter()).changedProperty().set(false);
        ((PaymentPresenter)accountHolderPaymentView.getPresenter()).changedProperty().set(false);
        ((AddressPresenter)accountHolderAddressView.getPresenter()).changedProperty().set(false);
        ((TinPresenter)accountHolderTinView.getPresenter()).changedProperty().set(false);
        ((CarRefPresenter)acctHoldCarRefView.getPresenter()).changedProperty().set(false);
    }
    
    /**
     * Reads every form field and sub-view into a new CorrectableAccountReportType. Problems are
     * gathered in errorMessages and in valid, but parsing failures only leave the affected part
     * unset, so a report is always returned. The sub-view validators are called last so their
     * messages join the same list.
     */
    private CorrectableAccountReportType getAccountReport() {

        boolean valid = true;
        ObjectFactory oFac = new ObjectFactory();
        ArrayList<String> errorMessages = new ArrayList<>();

        //acctHolder section
        String accountNumber = acctHoldAccountNumberTF.getText().trim();
        // Only recorded as a message; an empty account number is still placed in the report.
        if (accountNumber.isEmpty()) {
            errorMessages.add("Account number is a required field. "
                    + "Add NANUM if no number is available.");
        }

        MonAmntType accountBalance = oFac.createMonAmntType();
        try {
            // CurrCodeType.fromValue throws IllegalArgumentException for an unknown code, leaving
            // the balance without a currency.
            accountBalance.setCurrCode(CurrCodeType.fromValue(acctHoldAccountBalanceCurTF.getText()));
        } catch (IllegalArgumentException e) {
            errorMessages.add(acctHoldAccountBalanceCurTF.getText()
                    + " is not a valid currency code. Please enter a valid code.");
            valid = false;
        }

        try {
            // An empty or non-numeric field throws NumberFormatException and the balance is left
            // without a value.
            BigDecimal pB = new BigDecimal(acctHoldAccountBalanceTF.getText());
            // Rounds to cents half-up, for example "12.345" becomes 12.35 and "7" becomes 7.00;
            // the formatted value is written back into the field, which fires the balance listener
            // and sets unsavedChanges again, so callers clear that flag only after this method
            // returns.
            pB = pB.setScale(2, BigDecimal.ROUND_HALF_UP);
            acctHoldAccountBalanceTF.setText(pB.toString());
            accountBalance.setValue(pB);
            // Zero passes this check; only values below zero are reported.
            if (pB.compareTo(BigDecimal.ZERO) < 0) {
                errorMessages.add("Account balance must be greater than zero.");
                valid = false;
            }
        } catch (NumberFormatException nof) {
            errorMessages.add(acctHoldAccountBalanceTF.getText() + " is not a valid number "
                    + "for account balance");
            valid = false;
        }

        CountryCodeType addressCountryCd = null;
        try {
            // Uses valueOf, so the text must equal an enum constant name; an empty field also
            // throws and is reported as invalid.
            addressCountryCd = CountryCodeType.valueOf(acctHoldCountryCodeTF.getText());
        } catch (IllegalArgumentException e) {
            errorMessages.add(acctHoldCountryCodeTF.getText()
                    + " is not a valid address country code.");
            valid = false;
        }

        String freeAddress = acctHoldAddressTF.getText().trim();
        AddressFixType fixAddress
                = fatca2Helper.getFixAddressFromView(accountHolderAddressView);

        // Either the fix address from the address sub-view or the free text satisfies the address
        // rule; both may be set and both are passed on.
        if ((fixAddress == null) && (freeAddress.length() == 0)) {
            errorMessages.add("Address is a required field, enter fix or free address.");
            valid = false;
        }

        // The TIN list sub-view takes precedence; the text field is only read when that list is
        // null or empty, which also keeps the "Edit TIN List" placeholder out of the report.
        List<TINType> tinList = fatca2Helper.getTinListFromView(accountHolderTinView);
        if (tinList == null || tinList.size() <= 0) {
            //single TIN from the text field, issuing country unknown
            String accountHolder_TIN = acctHoldTinTF.getText();
            // Both branches build the same single TIN without issuing country; the US TIN check
            // only affects the field's colour, and an empty field gives no TIN at all.
            if (GIINValidator.check_US_TIN(accountHolder_TIN)) {
                CountryCodeType issuedCountryCd = null;
                tinList = new ArrayList<>();
                TINType tinT = fatca2Utils.createTINType(accountHolder_TIN, issuedCountryCd);
                tinList.add(tinT);
            } else if (Objects.nonNull(accountHolder_TIN)
                    && !accountHolder_TIN.isEmpty()) {

                CountryCodeType issuedCountryCd = null;
                tinList = new ArrayList<>();
                TINType tinT = fatca2Utils.createTINType(accountHolder_TIN, issuedCountryCd);
                tinList.add(tinT);
            }
        }

        CountryCodeType resCountryCd = null;
        // The residence country is optional: an empty field leaves it null, and only a non-empty
        // unknown code is reported.
        if (!acctHoldResCountryCode.getText().isEmpty()) {
            try {
                resCountryCd = CountryCodeType.valueOf(acctHoldResCountryCode.getText());
            } catch (IllegalArgumentException e) {
                errorMessages.add(acctHoldResCountryCode.getText()
                        + " is not a valid country code.");
                valid = false;
            }
        }

        String name = acctHoldNameTF.getText().trim();
        if (name.isEmpty()) {
            errorMessages.add("(Last) Name is a mandatory field, "
                    + "please enter a value");
            valid = false;
        }

        AccountHolderType accountHolderT = oFac.createAccountHolderType();
        String acctType = acctHoldInfoCombo.getSelectionModel().getSelectedItem();
        // Any holder kind other than "Natural Person" builds an organisation party below.
        if ("Natural Person".equals(acctType)) {

            String firstName = acctHoldFirstNameTF.getText();

            if (firstName.isEmpty()) {
                errorMessages.add("First Name is required, "
                        + "if not available NFN (No First Name) can be applied.");
                valid = false;
            }

            String middleName = acctHoldMiddleNameTF.getText();

            //the date of birth may be provided instead of the TIN
            LocalDate bDate = acctHoldBirthDatePicker.getValue();
            PersonPartyType.BirthInfo birthInfo
                    = fatca2Utils.createBirthInfo(XMLUtils.createFromLocaleDate(bDate));

            // A person needs at least a TIN or a birth date; the check relies on createBirthInfo
            // giving null when no date was picked.
            if ((tinList == null || tinList.isEmpty()) && birthInfo == null) {
                errorMessages.add("For Model 1 filers in TY2014/5/6 "
                        + "the date of birth may be provided if the TIN is not available.");
                valid = false;
            }

            // Nationality is never taken from the form, so the party is built without one.
            List<CountryCodeType> nationalityList = null;

            PersonPartyType party = fatca2Utils.genertePersonPartyType(
                    firstName,
                    middleName,
                    name,
                    birthInfo,
                    addressCountryCd,
                    freeAddress,
                    fixAddress,
                    tinList,
                    resCountryCd,
                    nationalityList,
                    null);

            accountHolderT.setIndividual(party);

        } else {

            // The account holder type code is set only for organisations; persons carry no type
            // code.
            accountHolderT.setAcctHolderType(acctHoldTypeCodeCombo.getValue());
            OrganisationPartyType party = fatca2Utils.generateOrganisationPartyType(
                    name,
                    addressCountryCd,
                    freeAddress,
                    fixAddress,
                    tinList,
                    resCountryCd);

            accountHolderT.setOrganisation(party);
        }

        DocSpecType docSpec = oFac.createDocSpecType();
        // convertZeroLengthToNull turns an empty field into null, so an unfilled DocRefID is
        // absent from the DocSpec rather than an empty string.
        docSpec.setDocRefId(Fatca2Utils.convertZeroLengthToNull(acctHoldDcRefIDTF.getText()));
        docSpec.setCorrDocRefId(Fatca2Utils.convertZeroLengthToNull(acctHoldCorDocRefIDTF.getText()));

        List<PaymentType> paymentsList
                = fatca2Helper.getPaymentsListFromView(accountHolderPaymentView);
        List<SubstantialOwnerType> substantialOwnerList
                = fatca2Helper.getSubstantialOwnerListFromView(accountHolderSubstOwnerView);
        // Auto-unboxing is not involved here: isSelected gives a primitive that is boxed, so the
        // closed flag is never null.
        Boolean isAccountClosed = acctHoldAccountClosedCB.isSelected();
        AdditionalDataType additionalData = null; //TODO: add additional data para
        CARRefType carRefType = fatca2Helper.getCARRefFromView(acctHoldCarRefView);

        FIAccountNumberType fiAccountNumber = oFac.createFIAccountNumberType();
        fiAccountNumber.setValue(accountNumber);
        fiAccountNumber.setAcctNumberType(acctHoldAccountNumberTypeCombo.getValue());

        // Each validator call is placed before "&& valid" so it always runs and appends its
        // messages even when valid is already false; the reverse order would skip it by
        // short-circuit.
        valid = ((Validateable) accountHolderAddressView.getPresenter()).isValid(errorMessages) && valid;
        valid = ((Validateable) accountHolderPaymentView.getPresenter()).isValid(errorMessages) && valid;
        valid = ((Validateable) accountHolderSubstOwnerView.getPresenter()).isValid(errorMessages) && valid;
        valid = ((Validateable) acctHoldCarRefView.getPresenter()).isValid(errorMessages) && valid;
        valid = ((Validateable) accountHolderTinView.getPresenter()).isValid(errorMessages) && valid;

        // The assembled parts go into one CorrectableAccountReportType; the reporting FI, sponsor
        // and link are not set here but by insertOrUpdate.
        return fatca2Utils.generateCorrectableAccountReportType(
                fiAccountNumber,
                accountHolderT,
                accountBalance,
                paymentsList,
                substantialOwnerList,
                carRefType,
                isAccountClosed,
                additionalData,
                docSpec);
    }
        
    /**
     * Writes the selected report as a single-account PDF to a file the user picks. The initial
     * folder is the last used one or, failing that, the working directory from masterdata; it is
     * applied only when it exists and is a directory.
     */
    private void handlePrintAcctReportClick() {

        CorrectableAccountReportType acctReport
                = accountReports
                        .getSelectionModel()
                        .getSelectedItem();

        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        FileChooser.ExtensionFilter filterPDF
                = new FileChooser.ExtensionFilter("PDF", "*.pdf");

        FileChooser.ExtensionFilter filterAll
                = new FileChooser.ExtensionFilter("All File", "*.*");

        // The suggested file name is the report's account number, an underscore, today's ISO date
        // and ".pdf".
        initFC("Select Report", iniDir,
                fatca2Utils.extractAccountNumber(acctReport) + "_" + LocalDate.now()
                + ".pdf",
                filterPDF,
                filterAll);

        // showSaveDialog returns null when the user cancels, and nothing is printed then.
        File report = fC.showSaveDialog(manager.getStage());
        if (Objects.nonNull(report)) {

            // The printer takes a list, so the single selected report is wrapped in a one-element
            // list.
            ArrayList<CorrectableAccountReportType> acctList = new ArrayList<>();
            acctList.add(accountReports.getSelectionModel().getSelectedItem());

            CorrectableReportOrganisationType repFI
                        = acctReport.getReportingFI();

            // Reporting period, message reference and contact come from the main form presenter,
            // so the PDF reflects its current values, not the report.
            String repPeriod
                    = manager.getForm8966Presenter().getReportingPeriod();

            String msgSpec
                    = manager.getForm8966Presenter().getMessageRefID();

            CorrectableReportOrganisationType spon
                        = acctReport.getSponsor();

            CorrectableReportOrganisationType inter
                        = acctReport.getIntermediary();

            String contact = manager.getForm8966Presenter().getContact();

            // printSingleDocument reports failure by returning false; the details are left to the
            // log, as the error dialog says.
            boolean printed = pdfPrinter.printSingleDocument(
                    repFI, acctList, spon, inter, repPeriod, msgSpec, contact, report);

            if (!printed) {

                manager.showError(
                        "Documentation",
                        "Generation failed. Please check log file for further information.",
                        "FAILED!",
                        "OK");

            } else {

                manager.showLinkNotification(
                        "Documentation Generated",
                        report.getAbsolutePath(),
                        true);
            }

        }

    }
   
    /**
     * Starts a new report that copies the selected row's holder data. The selected item is
     * captured before clearSelection, because clearing fires the selection listener, which may
     * prompt about unsaved changes and clears the form. The form is then refilled from the copy
     * and the account-specific fields are blanked, so saving with "ADD TO LIST" appends a new row
     * instead of replacing the original.
     */
    private void handleDuplicateAcctReportClick() {
        
        CorrectableAccountReportType item
                = accountReports
                        .getSelectionModel()
                        .getSelectedItem();
        
        accountReports.getSelectionModel().clearSelection();
        showAccountReportDetail(item);
        
        // These clears fire the field listeners, so the duplicated form counts as unsaved changes.
        acctHoldAccountNumberTF.clear();
        acctHoldAccountNumberTypeCombo.getSelectionModel().clearSelection();
        acctHoldAccountBalanceTF.clear();
        acctHoldAccountClosedCB.setSelected(false);
        acctHoldDcRefIDTF.clear();
        acctHoldCorDocRefIDTF.clear();
        
        ((PaymentPresenter)accountHolderPaymentView.getPresenter()).clearForm();
        resetButtonStyle(showAccountPaymentsBut);
        addAccountHoldButton.setText("ADD TO LIST");
    }
   
    /**
     * Called from nearly every field listener: the add button is enabled exactly when the form
     * holds some data, and unsavedChanges follows the same test, so an emptied form never triggers
     * the save prompt.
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
     * Passed as the close callback of every popover. Unlike handleChange, it marks unsaved changes
     * only when a sub-view presenter reports its changed flag set, so opening and closing a
     * popover without edits leaves the flag as it was.
     */
    public void handleChangeWithoutUpdate() {

        if (!accountReportContainsData()) {

            accountHolderDetailsArea.clear();
            unsavedChanges = false;
            resetAddButton(addAccountHoldButton, "add-button-med", true);

        } else if (((PaymentPresenter)accountHolderPaymentView.getPresenter()).changedProperty().get()
                || ((SubstOwnerPresenter)accountHolderSubstOwnerView.getPresenter()).changedProperty().get()
                || ((AddressPresenter)accountHolderAddressView.getPresenter()).changedProperty().get()
                || ((CarRefPresenter)acctHoldCarRefView.getPresenter()).changedProperty().get()
                || ((TinPresenter)accountHolderTinView.getPresenter()).changedProperty().get()) {

            unsavedChanges = true;
            resetAddButton(addAccountHoldButton, "add-button-med", false);
        }
    }

    /**
     * True when any text field, FI or sponsor selection, sub-view, birth date or closed flag holds
     * something; the person/entity combo and the account-number-type combo are left out of the
     * test.
     */
    private boolean accountReportContainsData() {

        return !(isNullOrEmpty(acctHoldAccountNumberTF)
                && repFICombo.getSelectionModel().getSelectedIndex() < 0
                && sponsorCombo.getSelectionModel().getSelectedIndex() < 0
                && isNullOrEmpty(acctHoldNameTF)
                && isNullOrEmpty(acctHoldMiddleNameTF)
                && isNullOrEmpty(acctHoldAddressTF)
                && isNullOrEmpty(acctHoldCountryCodeTF)
                && isNullOrEmpty(acctHoldTinTF)
                && isNullOrEmpty(acctHoldResCountryCode)
                && isNullOrEmpty(acctHoldAccountBalanceTF)
                && isNullOrEmpty(acctHoldAccountBalanceCurTF)
                && isNullOrEmpty(acctHoldDcRefIDTF)
                && isNullOrEmpty(acctHoldCorDocRefIDTF)
                && !((Validateable) accountHolderPaymentView.getPresenter()).containsData()
                && !((Validateable) accountHolderAddressView.getPresenter()).containsData()
                && !((Validateable) accountHolderSubstOwnerView.getPresenter()).containsData()
                && !((Validateable) accountHolderTinView.getPresenter()).containsData()
                && !((Validateable) acctHoldCarRefView.getPresenter()).containsData()
                && Objects.isNull(acctHoldBirthDatePicker.getValue())
                && !acctHoldAccountClosedCB.isSelected());
    }

    /**
     * A message-free completeness check: persons need a first name plus either a TIN or a birth
     * date, entities a selected type code, and every report needs a reporting FI, number, name,
     * currency, valid country and balance formats, a DocRefID, and either a free address or a fix
     * address that is present and valid.
     */
    private boolean isEntryValid() {

        boolean retVal = true;

        if ("Natural Person".equals(acctHoldInfoCombo.getSelectionModel().getSelectedItem())) {
            retVal = retVal && !isNullOrEmpty(acctHoldFirstNameTF)
                    && (!isNullOrEmpty(acctHoldTinTF)
                    || Objects.nonNull(acctHoldBirthDatePicker.getValue()));
        } else {
            // The retVal && prefix keeps the result false once any earlier check has failed.
            retVal = retVal && acctHoldTypeCodeCombo.getSelectionModel().getSelectedIndex() >= 0;
        }
        
        // The reporting FI is required no matter which holder kind is selected.
        if (repFICombo.getSelectionModel().getSelectedIndex() < 0) {
            retVal = false;
        }

        retVal = retVal && !isNullOrEmpty(acctHoldAccountNumberTF)
                && !isNullOrEmpty(acctHoldNameTF)
                && !isNullOrEmpty(acctHoldAccountBalanceCurTF)
                && (!isNullOrEmpty(acctHoldAddressTF)
                || (((Validateable) accountHolderAddressView
                        .getPresenter())
                        .containsData()
                        && ((Validateable) accountHolderAddressView
                                .getPresenter())
                                .isValid(null)))
                && isValidCountryCode(acctHoldCountryCodeTF)
                && isValidCountryCode(acctHoldResCountryCode)
                && validDecimalNumberOrEmpty(acctHoldAccountBalanceTF)
                && isValidCurrencyCode(acctHoldAccountBalanceCurTF)
                && !isNullOrEmpty(acctHoldDcRefIDTF)
                && isValidatorValid((Validateable) accountHolderPaymentView.getPresenter())
                && isValidatorValid((Validateable) accountHolderSubstOwnerView.getPresenter())
                && isValidatorValid((Validateable) accountHolderTinView.getPresenter())
                && isValidatorValid((Validateable) acctHoldCarRefView.getPresenter());        

        return retVal;
    }
        
    @FXML
    private void handleAddAccountClick() {
        // The button path: no reportToUpdate is needed because the selected row, if any, is the
        // one replaced.
        insertOrUpdate(false, null);
    }
    
    @FXML
    private void handleAcctHoldDocRefUpdateClick() {

        // Fills acctHoldDcRefIDTF with a DocRefID for the selected reporting FI and sponsor via
        // setDocRefID.
        setDocRefID(repFICombo.getValue(),
                sponsorCombo.getValue(),
                acctHoldDcRefIDTF);
    }
    
    @FXML
    private void handleAcctHoldSearchClick() {
        
        // Opens the search dialog over the current rows and, on OK with a found index, selects,
        // focuses and scrolls to that row.
        logger.debug("handleSearchClick");

        ((AcctsearchPresenter) searchView.getPresenter()).setAccList(Arrays.asList(accountReports.getItems().toArray(
                new CorrectableAccountReportType[accountReports.getItems().size()])));

        // showAndWait blocks until the search presenter closes dialogStage.
        dialogStage.showAndWait();

        if (((AcctsearchPresenter) searchView.getPresenter()).isOkClicked()) {

            // Selecting the row fires the selection listener, so the usual unsaved-changes prompt
            // and form reload follow.
            int select = ((AcctsearchPresenter) searchView.getPresenter()).getSearchIndex();
            if (select >= 0) {
                accountReports
                        .getSelectionModel()
                        .clearAndSelect(select);

                accountReports
                        .getFocusModel()
                        .focus(select);

                accountReports
                        .scrollTo(select);
            }
        }
    
    }
    
    /**
     * Returns the table's own ObservableList, so changes made through it show up in the table and
     * its listeners.
     */
    public List<CorrectableAccountReportType> getCorrectableAccountReportTypeList() {
        return accountReports.getItems();
    }
    
    /**
     * Builds one FatcaType per reporting FI that has accounts. First it optionally assigns account
     * DocRefIDs, then stamps docType and the correction message reference onto every account,
     * sponsor, intermediary and reporting FI. For each reporting FI it puts accounts without
     * sponsor or intermediary into one group and accounts of each sponsor or intermediary into a
     * group of their own, assigning DocRefIDs from stored Links or freshly. runningNo is shared by
     * every Finland-style id created here.
     */
    public List<FatcaType> generateFatcaTypeList(final FatcaDocTypeIndicEnumType docType, 
            final String corrMessageRefID, 
            final boolean generateDocRefIDs, 
            final boolean isNil, 
            final boolean isFinlandId, 
            final String msgRef, 
            final int initRunningNumber) {

        List<FatcaType> list = new ArrayList<>();
        ObjectFactory objF = new ObjectFactory();

        //DocRefIDs already assigned to a reporting FI, used to avoid duplicates
        ArrayList<String> tmpRepFIDocRefID = new ArrayList<>();

        // Without regeneration, numbering starts one above initRunningNumber; with it,
        // resetAllDocRefIDs returns the next number. For example initRunningNumber 5 with three
        // empty Finland-style account ids gives numbers 5, 6 and 7 and returns 8.
        long runningNo = initRunningNumber + 1;
        
        if (generateDocRefIDs) {
            // overwriteExisting is false, so only accounts without a DocRefID receive one.
            runningNo = resetAllDocRefIDs(false, isFinlandId, msgRef, initRunningNumber);
        }

        ObservableList<CorrectableReportOrganisationType> repFIList 
                = repFICombo.getItems();

        ObservableList<CorrectableAccountReportType> acctList 
                = accountReports.getItems();
        // A blank or whitespace-only correction message reference is stored as null, so a value
        // left over from an earlier run does not remain.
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
        
        // Each FatcaType's reporting FI DocRefID is set on the object returned by
        // cloneReportingFI, not on the combo item.
        for (CorrectableReportOrganisationType reportingFI : repFIList) {
            
            setDocSpec(corrMessageRefID, docType, reportingFI);
            
            FatcaType fatca = objF.createFatcaType();
            fatca.setReportingFI(fatca2Utils.cloneReportingFI(reportingFI));
            if (Objects.nonNull(fatca.getReportingFI())
                    &&Objects.nonNull(fatca.getReportingFI().getDocSpec()) 
                    && isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId())
                    && generateDocRefIDs) {
                
                String docRefID = null;
                
                // Finland-style ids take the next running number, post-incremented, so each id
                // gets a distinct number in order.
                if (isFinlandId) {
                    docRefID = fatca2Utils.generateFIDocRefId(Fatca2Utils.getReportingFiTIN(reportingFI), msgRef, Long.toString(runningNo++));
                } else {
                    docRefID 
                        = fatca2Utils.generateDocRefId(Fatca2Utils.getReportingFiTIN(reportingFI));
                }
                fatca.getReportingFI().getDocSpec().setDocRefId(docRefID);
            }
            
            // This local collection shadows the accountReports table field for the rest of the
            // loop body; the filter keeps accounts of this reporting FI that have neither an
            // intermediary nor a sponsor.
            Collection<CorrectableAccountReportType> accountReports = new ArrayList<>(acctList);
            accountReports.removeIf(a -> Objects.isNull(a)
                    || !reportingFI.equals(a.getReportingFI())
                    || !Objects.isNull(a.getIntermediary())
                    || !Objects.isNull(a.getSponsor()));
            // Empty groups are not added, so a reporting FI with only sponsored accounts has just
            // the sponsor groups.
            if (!accountReports.isEmpty()) {
                FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
                repGrp.getAccountReport().addAll(accountReports);
                fatca.getReportingGroup().add(repGrp);
            }

            // The sponsor combo holds both sponsors and intermediaries, and each one becomes its
            // own group if any account of this reporting FI refers to it.
            ObservableList<CorrectableReportOrganisationType> sponInterList
                    = sponsorCombo.getItems();

            for (CorrectableReportOrganisationType corrOrga : sponInterList) {
                
                accountReports = new ArrayList<>(acctList);
                // Keeps accounts of this reporting FI whose sponsor or intermediary equals
                // corrOrga, using equals on the organisation objects.
                accountReports.removeIf(a -> Objects.isNull(a)
                        || !reportingFI.equals(a.getReportingFI())
                        || (!corrOrga.equals(a.getSponsor())
                        && !corrOrga.equals(a.getIntermediary())));

                if (!accountReports.isEmpty()) {
                  
                    FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
                    repGrp.getAccountReport().addAll(accountReports);
                    // The Link for this pair stores the DocRefID and corrected DocRefID last used
                    // for the other organisation; with no Link both stay empty.
                    Link link = linkManager.getLinkFromList(reportingFI, corrOrga);
                    String corrOrgaDocRefID = "";
                    String corrOrgaCorrectedDocRefID = "";
                    
                    if (Objects.nonNull(link)) {
                        corrOrgaDocRefID = link.getDocumentReferenceIDofOther();                        
                        corrOrgaCorrectedDocRefID = link.getCorrectedDocumentReferenceIDofOther();
                    }

                    /*get giin from the reporting FI*/
                    String giin = "";
                    if (Objects.nonNull(reportingFI)) {
                        giin = Fatca2Utils.getReportingFiTIN(reportingFI);
                    }

                    // Blank means the reporting FI has no TIN; only a sponsor's TIN may then stand
                    // in, while intermediaries keep the empty value.
                    if (isNullOrEmptyOrSpacesOnly(giin)) {
                        if (CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
                            /*use sponsor giin if available*/
                            giin = Fatca2Utils.getReportingFiTIN(corrOrga);
                        }
                    }
                    
                    // For an intermediary a stored DocRefID is reused, and a new one is made only
                    // when generating and none is stored; the new id is written back into the
                    // Link.
                    if (CorrectOrgaTypeEnum.INTERMEDIARY.equals(corrOrga.getInternalType())) {
                        repGrp.setIntermediary(fatca2Utils.cloneReportingFI(corrOrga));
                        if (Objects.nonNull(repGrp.getIntermediary())
                                && Objects.nonNull(repGrp.getIntermediary().getDocSpec())) {
                            if (generateDocRefIDs && isNullOrEmpty(corrOrgaDocRefID)) {
                                String docRefID = null;                                
                                if (isFinlandId) {
                                    docRefID = fatca2Utils.generateFIDocRefId(giin, msgRef, Long.toString(runningNo++));
                                } else {
                                    docRefID 
                                            = fatca2Utils.generateDocRefId(giin);
                                }
                                repGrp.getIntermediary().getDocSpec().setDocRefId(docRefID);
                                link.setDocumentReferenceIDofOther(repGrp.getIntermediary().getDocSpec().getDocRefId());                            
                            } else {
                                // When not generating, the stored id is used as-is, even when
                                // empty; the corrected id is set only when one is stored.
                                repGrp.getIntermediary().getDocSpec().setDocRefId(corrOrgaDocRefID);
                                if (!isNullOrEmpty(corrOrgaCorrectedDocRefID)) {
                                    repGrp.getIntermediary().getDocSpec()
                                            .setCorrDocRefId(Fatca2Utils.convertZeroLengthToNull(corrOrgaCorrectedDocRefID));
                                }
                            }
                        }
                    } else if (CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
                        // For a sponsor the rule differs from the intermediary: the stored
                        // DocRefID is reused only when not generating, so with generateDocRefIDs
                        // true every sponsor group gets a fresh id, which is written back into the
                        // Link.
                        repGrp.setSponsor(fatca2Utils.cloneReportingFI(corrOrga));
                        if (Objects.nonNull(repGrp.getSponsor())
                                && Objects.nonNull(repGrp.getSponsor().getDocSpec())) {
                            if (!generateDocRefIDs && !isNullOrEmpty(corrOrgaDocRefID)) {
                                repGrp.getSponsor().getDocSpec().setDocRefId(corrOrgaDocRefID);
                                if (!isNullOrEmpty(corrOrgaCorrectedDocRefID)) {
                                    repGrp.getSponsor().getDocSpec()
                                            .setCorrDocRefId(corrOrgaCorrectedDocRefID);
                                }

                            } else {   
                                String docRefID = null;
                                if (isFinlandId) {
                                    docRefID = fatca2Utils.generateFIDocRefId(giin, msgRef, Long.toString(runningNo++));
                                } else {
                                    docRefID 
                                            = fatca2Utils.generateDocRefId(giin);
                                }
                                repGrp.getSponsor().getDocSpec().setDocRefId(docRefID);
                                link.setDocumentReferenceIDofOther(repGrp.getSponsor().getDocSpec().getDocRefId());                                
                            }
                        }
                    }

                    // When generating, the reporting FI's DocRefID is made again if it is still
                    // empty or equals one already recorded in tmpRepFIDocRefID; each id made here
                    // is recorded there.
                    if (Objects.nonNull(fatca.getReportingFI()) 
                            && Objects.nonNull(fatca.getReportingFI().getDocSpec())
                            && generateDocRefIDs
                            && (isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId())
                            || tmpRepFIDocRefID.contains(fatca.getReportingFI().getDocSpec().getDocRefId()))) {
                        
                        String docRefID = null;                                
                        if (isFinlandId) {
                            docRefID 
                                = fatca2Utils.generateFIDocRefId(giin, msgRef, Long.toString(runningNo++));
                                                        
                        } else {
                            docRefID 
                                = fatca2Utils.generateDocRefId(giin);
                        }
                        fatca.getReportingFI().getDocSpec().setDocRefId(docRefID);
                        tmpRepFIDocRefID.add(fatca.getReportingFI().getDocSpec().getDocRefId());
                    }
                    
                    // The group is added even when its organisation had no DocSpec and so received
                    // no DocRefID.
                    fatca.getReportingGroup().add(repGrp);
                }
            }

            // only reporting FIs with at least one reporting group are included
            if (!fatca.getReportingGroup().isEmpty()) {
                // A FatcaType with no reporting group is dropped.
                list.add(fatca);
            }

        }

        return list;
    }
    
    /**
     * Loads one report into the form, or only clears it when report is null. Only the first name
     * entry, first middle name and first residence country are shown, a sponsor is shown in
     * preference to an intermediary, and a single TIN without issuing country goes into the text
     * field while any other TIN list goes into the TIN sub-view. The programmatic setText calls
     * fire the field listeners, so the flag and button are reset at the end.
     */
    private void showAccountReportDetail(CorrectableAccountReportType report) {

        // Clearing first means no value from the previously shown report survives in fields this
        // report leaves unset.
        clearAccountHolderFormWithoutList();

        if (Objects.nonNull(report)) {

            // Selecting the report's organisations in the combos makes the form show the same pair
            // that insertOrUpdate will look up as a Link.
            repFICombo.getSelectionModel().select(report.getReportingFI());
            if (Objects.nonNull(report.getSponsor())) {
                sponsorCombo.getSelectionModel().select(report.getSponsor());
            } else if (Objects.nonNull(report.getIntermediary())) {
                sponsorCombo.getSelectionModel().select(report.getIntermediary());
            }

            AccountHolderType holder = report.getAccountHolder();

            List<TINType> tinList = null;
            List<AddressType> addList = null;

            if (holder != null) {

                PersonPartyType individual = holder.getIndividual();
                OrganisationPartyType organ = holder.getOrganisation();

                if (Objects.nonNull(individual)) {

                    // setAccountHolderType is also called explicitly near the end, so labels and
                    // visibility match the loaded holder kind either way.
                    acctHoldInfoCombo.setValue("Natural Person");

                    if (Objects.nonNull(individual.getName())) {

                        NamePersonType name
                                = (NamePersonType) individual.getName().get(0);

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
                        XMLGregorianCalendar cal = individual.getBirthInfo().getBirthDate();
                        // XMLGregorianCalendar months run from 1 to 12 like LocalDate months, so
                        // the fields are passed over without an offset.
                        acctHoldBirthDatePicker.setValue(LocalDate.of(cal.getYear(), cal.getMonth(), cal.getDay()));
                    }
                    if (individual.getResCountryCode() != null
                            && individual.getResCountryCode().size() > 0
                            && individual.getResCountryCode().get(0) != null) {

                        acctHoldResCountryCode
                                .setText(individual.getResCountryCode().get(0).value());
                    }
                } else if (organ != null) {

                    acctHoldInfoCombo.setValue("Not a Natural Person");

                    if (organ.getName() != null
                            && organ.getName().size() > 0
                            && organ.getName().get(0) != null) {

                        acctHoldNameTF.setText(organ.getName().get(0).getValue());
                    }

                    // The type code combo is filled only for organisations, matching
                    // getAccountReport, which sets the code only on that path.
                    acctHoldTypeCodeCombo.setValue(holder.getAcctHolderType());

                    tinList = organ.getTIN();
                    addList = organ.getAddress();

                    if (organ.getResCountryCode() != null
                            && organ.getResCountryCode().size() > 0
                            && organ.getResCountryCode().get(0) != null) {

                        acctHoldResCountryCode
                                .setText(organ.getResCountryCode().get(0).value());
                    }
                }
            }

            FIAccountNumberType acctNumber = report.getAccountNumber();
            if (Objects.nonNull(acctNumber)) {
                acctHoldAccountNumberTF.setText(acctNumber.getValue());
                if (Objects.nonNull(acctNumber.getAcctNumberType())) {
                    acctHoldAccountNumberTypeCombo.getSelectionModel().select(acctNumber.getAcctNumberType());
                }
            }

            if (Objects.nonNull(report.getAccountBalance())) {

                if (Objects.nonNull(report.getAccountBalance().getCurrCode())) {
                    acctHoldAccountBalanceCurTF
                            .setText(report.getAccountBalance().getCurrCode().value());
                }

                if (Objects.nonNull(report.getAccountBalance().getValue())) {
                    acctHoldAccountBalanceTF.setText(report.getAccountBalance().getValue().toString());
                }
            }

            ((PaymentPresenter) accountHolderPaymentView.getPresenter())
                    .setPaymentList(report.getPayment());
            setButtonStyleClass(showAccountPaymentsBut, (Validateable) accountHolderPaymentView.getPresenter());

            ((SubstOwnerPresenter) accountHolderSubstOwnerView.getPresenter())
                    .setSubstanitalOwnerList(report.getSubstantialOwner());
            setButtonStyleClass(showAccountSubstOwnerBut, (Validateable) accountHolderSubstOwnerView.getPresenter());

            ((CarRefPresenter) acctHoldCarRefView.getPresenter())
                    .setCarReference(report.getCARRef());
            setButtonStyleClass(showAcctHoldCARRefButton, (Validateable) acctHoldCarRefView.getPresenter());

            // A report with no closed flag shows the box unticked.
            acctHoldAccountClosedCB.setSelected(Objects.nonNull(report.isAccountClosed())
                    ? report.isAccountClosed() : false);
            
            if (tinList != null && tinList.size() > 0) {
                //a single TIN without issuing country is shown in the text field
                if (tinList.size() == 1 && tinList.get(0).getIssuedBy() == null) {
                    acctHoldTinTF.setEditable(true);
                    showAccountTinBut.setText("Add TIN List");
                    acctHoldTinTF.setText(tinList.get(0).getValue());
                } else {
                    ((TinPresenter) accountHolderTinView.getPresenter()).setTinList(tinList);
                    // The placeholder begins with "Edit", which the TIN listener treats as not
                    // being a TIN, and the field is made read-only so it cannot be overtyped.
                    acctHoldTinTF.setEditable(false);
                    acctHoldTinTF.setText("Edit TIN List");
                    showAccountTinBut.getStyleClass().add("validData");
                    showAccountTinBut.setText("Edit TIN List");
                }
            }
            // Every address entry is walked in order, so when several carry a country or free text
            // the last one stays in the field.
            if (addList != null && addList.size() > 0) {
                Iterator<AddressType> iterator = addList.iterator();
                while (iterator.hasNext()) {
                    AddressType addr = iterator.next();
                    List<JAXBElement<?>> elements = addr.getContent();
                    for (JAXBElement<?> jaxbElement : elements) {
                        // Address content is a list of JAXB elements told apart by XML local name;
                        // only CountryCode, AddressFree and AddressFix are shown.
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
                                ((AddressPresenter) accountHolderAddressView.getPresenter())
                                        .setAddress((AddressFixType) jaxbElement.getValue());
                                showAccountAddressBut.getStyleClass().add("validData");
                                showAccountAddressBut.setText("Edit Fix Address");
                            }
                        }
                    }
                }
            }
            // Both DocRefID fields are set from the DocSpec as-is, and a null DocRefID leaves the
            // field empty.
            if (report.getDocSpec() != null) {
                acctHoldDcRefIDTF.setText(
                        (report.getDocSpec().getDocRefId()));
                acctHoldCorDocRefIDTF.setText(
                        (report.getDocSpec().getCorrDocRefId()));
            }
            setAccountHolderType();
            // "UPDATE" tells the user that saving will replace the selected row instead of
            // appending.
            addAccountHoldButton.setText("UPDATE");
            handleChange();
            // Called after handleChange to bring the add button back to its plain style, since the
            // load itself made handleChange see data.
            resetAddButton(addAccountHoldButton, "add-button-med", true);

        } else {
            handleChange();
            addAccountHoldButton.setText("ADD TO LIST");
        }

        // Loading is not editing, so whatever the listeners set during the load is undone here.
        unsavedChanges = false;
    }
    
    @FXML
    private void clearWithSelection() {
        // Clearing the form first sets unsavedChanges to false, so deselecting below does not
        // trigger the save prompt.
        clearAccountHolderFormWithoutList();
        int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            accountReports.getSelectionModel().clearSelection(selectedIndex);
        }
    }
    
    /**
     * Empties every field, combo selection and sub-view and resets all popover button styles while
     * leaving the table rows alone; each clear fires its listener, so unsavedChanges is forced to
     * false only at the end.
     */
    private void clearAccountHolderFormWithoutList() {
        
        acctHoldAccountBalanceCurTF.clear();
        acctHoldAccountBalanceTF.clear();
        acctHoldAccountClosedCB.setSelected(false);
        acctHoldAccountNumberTF.clear();
        acctHoldAddressTF.clear();
        acctHoldBirthDatePicker.setValue(null);
        acctHoldCorDocRefIDTF.clear();
        acctHoldCountryCodeTF.clear();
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
        // The type code combo is set back to its first entry rather than to no selection.
        acctHoldTypeCodeCombo.getSelectionModel().clearAndSelect(0);
        accountHolderDetailsArea.clear();

        // Clearing these selections also fires their listeners, which call handleChange.
        repFICombo.getSelectionModel().clearSelection();
        sponsorCombo.getSelectionModel().clearSelection();
        
        ((CarRefPresenter)acctHoldCarRefView.getPresenter()).clearForm();
        ((AddressPresenter)accountHolderAddressView.getPresenter()).clearForm();
        ((PaymentPresenter)accountHolderPaymentView.getPresenter()).clearForm();
        ((TinPresenter)accountHolderTinView.getPresenter()).clearForm();
        ((SubstOwnerPresenter)accountHolderSubstOwnerView.getPresenter()).clearForm();
        
        resetButtonStyle(showAccountAddressBut);
        resetButtonStyle(showAcctHoldCARRefButton);
        resetButtonStyle(showAccountPaymentsBut);
        resetButtonStyle(showAccountSubstOwnerBut);
        resetButtonStyle(showAccountTinBut);
        resetButtonStyle(showAcctHoldAdditionalDataButton);
        resetAddButton(addAccountHoldButton, "add-button-med", true);

        unsavedChanges = false;
    }

    /**
     * Rebuilds both organisation combos from the given list, skipping null entries. REPORTING_FI
     * entries and entries with no internal type go to the reporting FI combo; SPONSOR and
     * INTERMEDIARY go to the sponsor combo; any other type is dropped.
     */
    public void setReportingFIsList(List<CorrectableReportOrganisationType> reportingFIsList) {

        repFICombo.getItems().clear();
        sponsorCombo.getItems().clear();

        reportingFIsList.stream()
                .filter(r -> Objects.nonNull(r))
                .forEach(e -> {
                
                    if (Objects.nonNull(e.getInternalType())) {
                        switch (e.getInternalType()) {
                            case REPORTING_FI:
                                repFICombo.getItems().add(e);
                                break;
                            case SPONSOR:
                                sponsorCombo.getItems().add(e);
                                break;
                            case INTERMEDIARY:
                                sponsorCombo.getItems().add(e);
                                break;
                            default:
                                break;
                        }
                    } else {
                        repFICombo.getItems().add(e);
                    }
                });

        // Reloads the selected row so the freshly filled combos show its organisations; this also
        // replaces any unsaved form edits with the row's stored data.
        showAccountReportDetail(accountReports.getSelectionModel().getSelectedItem());
    }
    
    /**
     * Removes the selected row, or does nothing with no selection; removing it moves the
     * selection, which fires the selection listener.
     */
    private void handleRemoveAcctReportClick() {
        
        CorrectableAccountReportType report
                = accountReports
                        .getSelectionModel()
                        .getSelectedItem();

        if (Objects.nonNull(report)) {
            accountReports.getItems().remove(report);
        }
    }
    
    @FXML
    private void handleAcctHoldClearListClick() {
        // Empties the whole table in one step; the form keeps its current contents.
        accountReports.getItems().clear();
    }
    
    /**
     * Anything other than "Natural Person", including no selection, is handled as an entity: the
     * name becomes the legal name, the type code is shown, and first name, middle name and birth
     * date are hidden.
     */
    private void setAccountHolderType() {

        String selecta = acctHoldInfoCombo.getSelectionModel().getSelectedItem();

        boolean isNatural = true;
        if ("Natural Person".equals(selecta)) {
            acctHoldNameLabel.setText("Last Name");
        } else {
            acctHoldNameLabel.setText("Name");
            isNatural = false;
        }

        acctHoldNameTF.setPromptText(isNatural
                ? "The Individual Account Holder's last name"
                : "Legal name of the entity that is reporting or being reported on.");

        acctHoldTypeCodeLabel.setVisible(!isNatural);
        acctHoldTypeCodeCombo.setVisible(!isNatural);

        acctHoldFirstNameLabel.setVisible(isNatural);
        acctHoldFirstNameTF.setVisible(isNatural);
        acctHoldMiddleNameLabel.setVisible(isNatural);
        acctHoldMiddleNameTF.setVisible(isNatural);
        acctHoldBirthDateLabel.setVisible(isNatural);
        acctHoldBirthDatePicker.setVisible(isNatural);
    }         
   
    /**
     * Hook called when a popover button is restyled; only the TIN button gets special handling,
     * switching the TIN text field between the read-only list placeholder and an editable
     * single-TIN field.
     */
    @Override
        protected void setButtonStyleClassManaged(
                Button b, Validateable validator) {
        if (b == showAccountTinBut) {
            if (validator.containsData()) {
                acctHoldTinTF.setEditable(false);
                // This text starts with "Edit", so the TIN listener treats it as the placeholder
                // and enables the list button instead of checking it as a TIN.
                acctHoldTinTF.setText("Edit TIN List -->");
                showAccountTinBut.setText("Edit TIN List");
            } else {
                acctHoldTinTF.setEditable(true);
                showAccountTinBut.setText("TIN List");
                // Only the placeholder is removed when the list empties; a TIN the user typed
                // stays.
                if (acctHoldTinTF.getText().startsWith("Edit TIN List")) {
                    acctHoldTinTF.clear();
                }
            }

        }
    }
    
    @FXML
    private void handleAccHolderFixAddressPopOver() {

        // The close handler restyles the address button from the sub-view's state and then calls
        // handleChangeWithoutUpdate on this presenter.
        EventHandler<WindowEvent> eve = 
                generateButtonStyleEventHandler( 
                        showAccountAddressBut, 
                        (Validateable) accountHolderAddressView.getPresenter(),
                        this,
                        AccountReportPresenter::handleChangeWithoutUpdate);
        
        ((AddressPresenter)accountHolderAddressView.getPresenter()).changedProperty().set(false);
        
        showPopOver(
                accountHolderAddressView, 
                "Account Holder Fix Address", 
                showAccountAddressBut, 
                PopOver.ArrowLocation.RIGHT_TOP, 
                eve);
    }

    @FXML
    private void handleAccHolderSubstOwnerPopOver() {
        
        // Same open sequence for substantial owners: build the close handler, reset the changed
        // flag, then show the popover next to its button.
        EventHandler<WindowEvent> eve = 
                generateButtonStyleEventHandler( 
                        showAccountSubstOwnerBut, 
                        (Validateable) accountHolderSubstOwnerView.getPresenter(), 
                        this, 
                        AccountReportPresenter::handleChangeWithoutUpdate);
        
        ((SubstOwnerPresenter)accountHolderSubstOwnerView.getPresenter()).changedProperty().set(false);

        showPopOver(
                accountHolderSubstOwnerView,
                "Account Holder Substantial Owner",
                showAccountSubstOwnerBut,
                PopOver.ArrowLocation.LEFT_CENTER,
                eve);
    }

    @FXML
    private void handleAccHolderPaymentsPopOver() {

        // Payments use the same sequence; the duplicate action clears this sub-view, so a copied
        // report starts without payments.
        EventHandler<WindowEvent> eve = 
                generateButtonStyleEventHandler(
                        showAccountPaymentsBut,
                        (Validateable) accountHolderPaymentView.getPresenter(), 
                        this,
                        AccountReportPresenter::handleChangeWithoutUpdate);
        
        ((PaymentPresenter)accountHolderPaymentView.getPresenter()).changedProperty().set(false);

        showPopOver(
                accountHolderPaymentView,
                "Account Holder Payments",
                showAccountPaymentsBut,
                PopOver.ArrowLocation.LEFT_BOTTOM,
                eve);
    }
    
    @FXML
    private void handleAccHolderTINListPopOver() {

        // When this popover closes, setButtonStyleClassManaged also switches the TIN text field
        // between placeholder and editable.
        EventHandler<WindowEvent> eve = 
                generateButtonStyleEventHandler(
                        showAccountTinBut, 
                        (Validateable) accountHolderTinView.getPresenter(), 
                        this,
                        AccountReportPresenter::handleChangeWithoutUpdate);
        
        ((TinPresenter)accountHolderTinView.getPresenter()).changedProperty().set(false);

        showPopOver(
                accountHolderTinView,
                "Account Holder TIN List",
                showAccountTinBut,
                PopOver.ArrowLocation.RIGHT_TOP,
                eve);
    }
    
    @FXML
    private void handleAccHoldCarRefPopOver() {

        // The CAR reference popover follows the same sequence as the other sub-views.
        EventHandler<WindowEvent> eve = 
                generateButtonStyleEventHandler(
                        showAcctHoldCARRefButton,
                        (Validateable) acctHoldCarRefView.getPresenter(), 
                        this,
                        AccountReportPresenter::handleChangeWithoutUpdate);
        
        ((CarRefPresenter)acctHoldCarRefView.getPresenter()).changedProperty().set(false);

        showPopOver(
                acctHoldCarRefView,
                "Competent Authority Request Reference",
                showAcctHoldCARRefButton,
                PopOver.ArrowLocation.LEFT_CENTER,
                eve);
    }
    
    /**
     * Counts only table rows; a filled but unsaved form does not count as data.
     */
    @Override
    public boolean containsData() {
        return !accountReports.getItems().isEmpty();
    }

    /**
     * Checks every table row and appends one message per problem to errors; it returns true only
     * when no message was added. Rows without an account number get a single message and skip the
     * rest of the checks. Any exception is caught, logged and turned into a message, so the method
     * returns false instead of throwing.
     */
    @Override
    public boolean isValid(List<String> errors) {

        // A null list is replaced with a local one so the counting below still works; the caller
        // then sees only the boolean.
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }

        // Only new messages decide the result: if the caller passes a list with 2 entries and one
        // row fails one check, the size becomes 3, not equal to 2, so false is returned.
        int noOfInititalErrors = errors.size();

        String giin = config.getTransGIIN();

        /*validation is very simple right now.*/
        try {

            for (CorrectableAccountReportType correctableAccountReportType : accountReports.getItems()) {

                //account number
                FIAccountNumberType acttNo = correctableAccountReportType.getAccountNumber();
                if (Objects.isNull(acttNo)
                        || Objects.isNull(acttNo.getValue())
                        || acttNo.getValue().isEmpty()) {

                    errors.add("Correctable account holder entry found "
                            + "without account number.");
                    continue;
                }
                String acctNumber = acttNo.getValue();

                //validation of DocRefID
                DocSpecType docSpec = correctableAccountReportType.getDocSpec();
                if (Objects.isNull(docSpec)) {
                    errors.add("Missing DocSpec-element for account: " + acctNumber);
                } else {
                    if (Objects.isNull(docSpec.getDocRefId())
                            || docSpec.getDocRefId().isEmpty()) {
                        errors.add("Missing Document Reference ID for account: " + acctNumber);
                    } else {

                        // Every account DocRefID must begin with the transmitter GIIN from the
                        // configuration.
                        if (!(docSpec.getDocRefId()).startsWith(giin)) {
                            errors.add("DocRefID starts with invalid GIIN "
                                    + "for account: " + acctNumber);
                        }
                    }
                }

                /*validation of amount for account balance*/
                MonAmntType acctBlance = correctableAccountReportType.getAccountBalance();
                // A balance needs both a value and a currency code; either missing gives the same
                // message.
                if (Objects.isNull(acctBlance)
                        || Objects.isNull(acctBlance.getValue())
                        || Objects.isNull(acctBlance.getCurrCode())) {

                    errors.add("Missing account balance (currency) "
                            + "for account: " + acctNumber);
                }

                //person/organisation
                AccountHolderType acctHolder = correctableAccountReportType.getAccountHolder();
                // A holder needs an individual or an organisation; if both are set, both are
                // checked below.
                if (Objects.isNull(acctHolder)
                        || (Objects.isNull(acctHolder.getIndividual())
                        && Objects.isNull(acctHolder.getOrganisation()))) {
                    errors.add("No account holder set for account: " + acctNumber);
                } else {
                    PersonPartyType indi = acctHolder.getIndividual();
                    isPersonpartyTypeValid(indi, errors, acctNumber);
                    OrganisationPartyType orga = acctHolder.getOrganisation();
                    isOrganisationTypeValid(orga, errors, acctNumber);
                }

                //CAR reference
                CARRefType carref = correctableAccountReportType.getCARRef();
                // A CAR reference is optional, but when present its pool report DocRefID, message
                // reference and reporting FI GIIN must all be non-empty.
                if (Objects.nonNull(carref)
                        && (Objects.isNull(carref.getPoolReportDocRefId())
                        || carref.getPoolReportDocRefId().isEmpty()
                        || Objects.isNull(carref.getPoolReportMessageRefId())
                        || carref.getPoolReportMessageRefId().isEmpty()
                        || Objects.isNull(carref.getPoolReportReportingFIGIIN())
                        || carref.getPoolReportReportingFIGIIN().isEmpty())) {
                    errors.add("Missing element in the Competent Authority Reequest "
                            + "element for account: " + acctNumber);
                }

                //payments
                List<PaymentType> paymentList = correctableAccountReportType.getPayment();
                // Null payment entries are skipped; every other entry needs a type, an amount
                // value and a currency.
                if (Objects.nonNull(paymentList) && !paymentList.isEmpty()) {
                    for (PaymentType paymentType : paymentList) {
                        if (Objects.nonNull(paymentType)
                                && (Objects.isNull(paymentType.getType())
                                || Objects.isNull(paymentType.getPaymentAmnt())
                                || Objects.isNull(paymentType.getPaymentAmnt().getValue())
                                || Objects.isNull(paymentType.getPaymentAmnt().getCurrCode()))) {
                            errors.add("Invalid payment element "
                                    + "for account: " + acctNumber);
                        }
                    }
                }

                //substantial owners
                List<SubstantialOwnerType> ownerList = correctableAccountReportType.getSubstantialOwner();
                // Each non-null substantial owner is checked with the same person and organisation
                // rules as the account holder.
                if (Objects.nonNull(ownerList) && !ownerList.isEmpty()) {
                    for (SubstantialOwnerType substantialOwnerType : ownerList) {
                        if (Objects.nonNull(substantialOwnerType)) {
                            isPersonpartyTypeValid(
                                    substantialOwnerType.getIndividual(), errors, acctNumber);
                            isOrganisationTypeValid(
                                    substantialOwnerType.getOrganisation(), errors, acctNumber);
                        }
                    }
                }

            }

        } catch (Exception e) {
            this.logger.error("Unexpected error in account holder verification.", e);
            errors.add("Unexpected error in account holder verification: \n" + e);
        }

        boolean noError = errors.size() == noOfInititalErrors;

        if (!noError) {
            // Logs the whole list joined by newlines, including any messages the caller passed in.
            this.logger.error(errors.stream().collect(Collectors.joining("\n")));
        }

        return noError;
    }

    /**
     * Reports only by appending to errors; a null organisation adds nothing, and otherwise a
     * non-null first name value and at least one address are required.
     */
    private void isOrganisationTypeValid(OrganisationPartyType orga, List<String> errors, String acctNumber) {
        if (Objects.nonNull(orga)) {

            if (Objects.isNull(orga.getName())
                    || orga.getName().isEmpty()
                    || Objects.isNull(orga.getName().get(0))
                    || Objects.isNull(orga.getName().get(0).getValue())) {

                errors.add("Missing name element "
                        + "for an organisation in account: " + acctNumber);
            }

            if (Objects.isNull(orga.getAddress()) || orga.getAddress().isEmpty()) {
                errors.add("Missing address element "
                    + "for an organisation in account: " + acctNumber);
            }
        }
    }

    /**
     * A null person adds nothing; otherwise the first name entry needs non-empty last and first
     * names, and the person needs at least one address.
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

                errors.add("Missing name element "
                        + "for an individual/substantial owner in account: " + acctNumber);
            }

            if (Objects.isNull(indi.getAddress())
                    || indi.getAddress().isEmpty()) {
                errors.add("Missing address element "
                        + "for an individual/substantial owner in account: " + acctNumber);
            }
        }
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

    }
    
    /**
     * Clears the form and then removes every table row.
     */
    @Override
    @FXML
    public void clearForm() {
        clearAccountHolderFormWithoutList();
        if (Objects.nonNull(accountReports.getItems())) {
            accountReports.getItems().clear();
        }
    }
     
    /**
     * Replaces the table contents with accList; a null list leaves the table empty.
     */
    public void setAccountReports(List<CorrectableAccountReportType> accList) {
        clearForm();
        addAccountReports(accList);
    }

    /**
     * Appends to the current rows; a null list is ignored.
     */
    public void addAccountReports(List<CorrectableAccountReportType> accList) {
        if (Objects.nonNull(accList)) {
            accountReports.getItems().addAll(accList);
        }
    }
    
    /**
     * Assigns DocRefIDs to account reports that lack one, or to every report when
     * overwriteExisting is set. The GIIN comes from the reporting FI's TIN, falling back to the
     * sponsor's TIN when that is blank; accounts with neither get nothing. The ISO numeric country
     * code is looked up with CountryCode, for example "CH" gives "756", and any failure in that
     * lookup leaves it empty. Only Finland-style ids use the running number.
     */
    public long resetAllDocRefIDs(final boolean overwriteExisting, 
            final boolean finlandID, 
            final String msgRefId, 
            final long intiRunningNumber) {
        
        long replacedIDs = 0L;
        long runningNumber = intiRunningNumber;
        
        Collection<CorrectableAccountReportType> accountReportList 
                = accountReports.getItems();
        
        for (CorrectableAccountReportType correctableAccountReportType : accountReportList) {
            /* Check if we generate the header ref ID based on the reporting FI ID*/
            String giin = "";
            if (Objects.nonNull(correctableAccountReportType.getReportingFI())) {
                giin = Fatca2Utils.getReportingFiTIN(correctableAccountReportType.getReportingFI());
            }

            // The sponsor fallback always uses the "SE" form of generateDocRefId, even when
            // finlandID is set.
            if (giin.trim().isEmpty()) {
                
                /*check if we have a sponsor*/
                
                CorrectableReportOrganisationType sponsor = correctableAccountReportType.getSponsor();
                if (Objects.nonNull(sponsor)) {
                    giin = Fatca2Utils.getReportingFiTIN(sponsor);
                    String iso = "";
                    try {
                        CountryCodeType cc = sponsor.getResCountryCode().get(0);
                        CountryCode ccISO = CountryCode.getByCodeIgnoreCase(cc.value());
                        iso = ccISO.getNumeric3();
                    } catch (Exception f) {}
                    // With overwriteExisting false, an existing DocRefID is kept and not counted.
                    if (isNullOrEmpty(correctableAccountReportType.getDocSpec().getDocRefId()) || overwriteExisting) {
                        correctableAccountReportType.getDocSpec()
                                .setDocRefId(fatca2Utils.generateDocRefId(giin, "SE", iso));
                        replacedIDs++;
                    }
                }
                
            } else {
                if (isNullOrEmpty(correctableAccountReportType.getDocSpec().getDocRefId()) || overwriteExisting) {
                    // Finland-style ids combine the GIIN, the message reference and the next
                    // running number, post-incremented.
                    if (finlandID) {
                        correctableAccountReportType.getDocSpec()
                                .setDocRefId(fatca2Utils.generateFIDocRefId(giin, msgRefId, Long.toString(runningNumber++)));
                        
                    } else {
                        String iso = "";
                        try {
                            // The country comes from the reporting FI's first residence country;
                            // with none, the lookup fails and the id gets an empty country part.
                            CountryCode ccISO = CountryCode.getByCodeIgnoreCase(correctableAccountReportType.getReportingFI().getResCountryCode().get(0).value());
                            iso = ccISO.getNumeric3();
                        } catch (Exception f) {}
                        correctableAccountReportType.getDocSpec()
                                .setDocRefId(fatca2Utils.generateDocRefId(giin, "SL", iso));
                    }
                    replacedIDs++;
                }
            }
        }
        // Returns the number of replaced ids plus the start value, for example 3 replaced from a
        // start of 5 gives 8, whether or not those ids used running numbers.
        return replacedIDs + intiRunningNumber;
    }

    /**
     * Copies newValue's data into every account sponsor that equals oldValue; the match uses a
     * value from cloneReportingFI, and matching sponsors are changed in place, so the rows are not
     * replaced. Intermediaries are not touched.
     */
    public void updateSponsor(CorrectableReportOrganisationType oldValue,
            CorrectableReportOrganisationType newValue) {
        
        CorrectableReportOrganisationType cloneOfOldValue 
                = fatca2Utils.cloneReportingFI(oldValue);
        
        Collection<CorrectableAccountReportType> accountReportList 
                = accountReports.getItems();
        
        for (CorrectableAccountReportType correctableAccountReportType : accountReportList) {
            CorrectableReportOrganisationType sponsor 
                    = correctableAccountReportType.getSponsor();
            if (Objects.nonNull(sponsor) && sponsor.equals(cloneOfOldValue)) {
                fatca2Utils.overWriteCorrectableReportOrganisationType(sponsor, newValue);
            }
        }
    }

    /**
     * True when some row's reporting FI equals party.
     */
    public boolean containsDataForReportingFI(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectableAccountReportType::getReportingFI);
    }
    
    /**
     * True when some row's intermediary equals party.
     */
    public boolean containsDataForIntermediary(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectableAccountReportType::getIntermediary);
    }
    
    /**
     * True when some row's sponsor equals party.
     */
    public boolean containsDataForSponsor(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectableAccountReportType::getSponsor);
    }

    /**
     * Returns false for a null party; otherwise stops at the first row whose organisation, picked
     * by f, equals party.
     */
    public boolean containsData(CorrectableReportOrganisationType party,
            Function<CorrectableAccountReportType, CorrectableReportOrganisationType> f) {
        if (Objects.nonNull(party)) {
            Collection<CorrectableAccountReportType> accs 
                    = accountReports.getItems();
            for (CorrectableAccountReportType correctableAccountReportType : accs) {
                if (party.equals(f.apply(correctableAccountReportType))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the row count as a double; 0 when the table field is not set.
     */
    public double getNumberOfAccounts() {
        if (Objects.nonNull(accountReports)) {
            return accountReports.getItems().size();
        }
        return 0d;
    }

    /**
     * Adds up every non-null balance value regardless of currency, so 100.00 in one currency and
     * 50.50 in another give 150.50; rows without a balance are skipped.
     */
    public BigDecimal getAmount() {
        BigDecimal retVal = new BigDecimal("0");
        ObservableList<CorrectableAccountReportType> list 
                = accountReports.getItems();
        for (CorrectableAccountReportType correctableAccountReportType : list) {
            if (Objects.nonNull(correctableAccountReportType)
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance())
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
                retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
            }
        }
        return retVal;
    }

    public double getNumberOfCountries() {
        return 0d;
    }

    public Set<CountryCodeType> getResidenceCountrySet() {
        return null;
    }
    
}
