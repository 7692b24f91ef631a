/*
 * Drives the account report editor of a CRS screen: a form for one report (holder in a stacked
 * individual or organisation form, payments and controlling persons in pop-over child views) and a
 * table of all reports. Each report is also kept in the data multimap under its reporting FI, and
 * add, update, remove and load keep both in step. Field edits go through handleChange, which marks
 * the form unsaved; leaving a row with pending edits offers an auto-save through insertOrUpdate.
 * generateCRSBodyList exports clones per FI, filtered by residence country, with ids numbered from
 * a running counter. initialize must run before the setters and listeners, which use the child
 * views it creates.
 */
package ch.section11.tr.presentation.crsaccountreport;

import ch.section11.pdf.CRS3CustomerInfoPDFWriter;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.AccountHolderType;
import ch.section11.tr.crs3.AcctNumberTypeEnumType;
import ch.section11.tr.crs3.ControllingPersonType;
import ch.section11.tr.crs3.CorrectableAccountReportType;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAccountTypeEnumType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.CrsBodyType;
import ch.section11.tr.crs3.CrsSelfCertEnumType;
import ch.section11.tr.crs3.CurrCodeType;
import ch.section11.tr.crs3.DocSpecType;
import ch.section11.tr.crs3.EquityInterestTypeEnumType;
import ch.section11.tr.crs3.FIAccountNumberType;
import ch.section11.tr.crs3.MessageSpecType;
import ch.section11.tr.crs3.MonAmntType;
import ch.section11.tr.crs3.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs3.ObjectFactory;
import ch.section11.tr.crs3.OpeningDateEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.crs3.PartyAccess;
import ch.section11.tr.crs3.PaymentType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.ListReplace;
import ch.section11.tr.presentation.TableRows;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.crs.CrsPresenter;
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
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.DocRefIdType;
import ch.section11.tr.util.Utils;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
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
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SeparatorMenuItem;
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
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.StringConverter;

import javax.inject.Inject;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses shared state and helpers from AbstractCRSPresenter (manager, crsHelper, crsUtils,
 * crsConfig, unsavedChanges, revertingSelection, currentRunningNumber and the validation, doc ref
 * and file chooser methods), and overrides clearForm, containsData, isValid,
 * setCloseButtonListener, setButtonStyleClassManaged, getMessageRefID and getReceivingCountryCode.
 */
public class CrsAccountReportPresenter extends AbstractCRSPresenter {

    final static Logger logger = LoggerFactory.getLogger(CrsAccountReportPresenter.class);

    /**
     * Content of the account holder search dialog; built once in initialize and reused for every
     * search click.
     */
    private CrsAcctsearchView searchView;

    /**
     * Injected writer that renders one account report to a PDF file for the row context menu's
     * Print action.
     */
    @Inject
    CRS3CustomerInfoPDFWriter pdfPrinter;

    @FXML
    private TextField accountNumber_TF;

    @FXML
    private ComboBox<AcctNumberTypeEnumType> acctNumberType_CB;

    @FXML
    private ComboBox<CorrectableOrganisationPartyType> reportingFI_CB;

    @FXML
    private ComboBox<EquityInterestTypeEnumType> equiteType_CB;

    @FXML
    private Label equiteType_LB;

    /**
     * Equity interest types after the first one of the shown report's account holder. The combo
     * box holds only one type, so the rest are kept here, re-added on save when a type is
     * selected, and emptied whenever the form is cleared.
     */
    private final List<EquityInterestTypeEnumType> furtherEquityInterestTypes = new ArrayList<>();

    @FXML
    private ComboBox<CrsSelfCertEnumType> selfCertType_CB;

    @FXML
    private Label selfCert_LB;

    @FXML
    private ComboBox<CrsAccountTypeEnumType> accountType_CB;

    @FXML
    private Label accountType_LB;

    @FXML
    private ComboBox<OpeningDateEnumType> ddProcedureType_CB;

    @FXML
    private Label ddProcedureType_LB;

    @FXML
    private TextField jointAccountCnt_TF;

    @FXML
    private Label jointAccont_LB;

    @FXML
    private ToggleButton accountClosed_TB;

    @FXML
    private ToggleButton undocumentedAccount_TB;

    @FXML
    private ToggleButton dormantAccount_TB;

    @FXML
    private ToggleButton preexistingAccount_TB;

    @FXML
    private ToggleButton topBalanceAccount_TB;

    @FXML
    private TextField accountAverage_TF;

    @FXML
    private TextField averageCurCode_TF;

    @FXML
    private Label accountAverage_LB;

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
    private TextArea detailsArea;

    @FXML
    private StackPane stacki;


    /**
     * Stage hosting searchView; its owner is the manager's stage, which therefore must exist when
     * initialize runs.
     */
    private Stage dialogStage;

    /**
     * Child views created in initialize: the organisation and individual forms are stacked and
     * shown by the radio buttons, while payments and controlling persons open in pop-overs.
     */
    private CrsOrganisationView orgaView;
    private CrsIndividualView indiView;
    private CrsPaymentView paymentView;
    private CrsControllingPersonView controllingPersonView;

    /*
     * all account reports mapped to their reporting FIs
     * not thread safe!
     */
    private SetMultimap<CorrectableOrganisationPartyType, CorrectableAccountReportType> data  = HashMultimap.create();

    /**
     * Optional map that receives clone → live pairs during generateCRSBodyList; while it is null
     * (recordCopies not called or given null) nothing is recorded.
     */
    private Map<Object, Object> copyRecorder;

    /** Notes collected while loading CRS bodies. */
    private final List<String> loadNotes = new ArrayList<>();

    @FXML
    private ImageView imageView;


    /*
     * Uruguay specific fields
     */
    private BooleanProperty isUrugay = new SimpleBooleanProperty(false);

    /**
     * CRS 3 mode flag, true by default; the CRS 3 only combos, labels and joint account field bind
     * their visibility to it.
     */
    private BooleanProperty isCRS3 = new SimpleBooleanProperty(true);


    // for CRS 2.0 deactivate several fields
    public void setIsCRS3(boolean isCRS3) {
        // Also forwards the mode to the controlling person child. controllingPersonView is created
        // in initialize, so this must not be called before initialize has run.
        this.isCRS3.setValue(isCRS3);
        ((CrsControllingPersonPresenter)controllingPersonView.getPresenter()).setIsCRS3(isCRS3);
    }


    /**
     * Shows the average balance fields and the preexisting and top balance toggles, enables the
     * average handling in insertOrUpdate, and forwards the flag to the individual and controlling
     * person children, which exist only after initialize.
     */
    public void setUrugay(boolean isUru) {
        isUrugay.set(isUru);
        ((CrsIndividualPresenter)indiView.getPresenter()).setUrugay(isUru);
        ((CrsControllingPersonPresenter)controllingPersonView.getPresenter()).setUrugay(isUru);
    }


    // Finland specific handling of controlling persons
    public void setFinland(boolean isFinland) {
        ((CrsControllingPersonPresenter)controllingPersonView.getPresenter()).setFinland(isFinland);
    }


    /**
     * Builds the four child views and the search dialog, wires the payment and controlling person
     * close listeners to eventHandler, fills the combos and binds visibility; addListener runs
     * last because its listeners reach into the child presenters created here.
     */
    public void initialize(URL location, ResourceBundle resources) {
        orgaView = new CrsOrganisationView();

        indiView = new CrsIndividualView();

        paymentView = new CrsPaymentView();
        ((CrsPaymentPresenter) paymentView.getPresenter()).setCloseButtonListener(eventHandler);

        controllingPersonView = new CrsControllingPersonView();
        ((CrsControllingPersonPresenter)controllingPersonView.getPresenter()).setCloseButtonListener(eventHandler);

        // Both holder forms share one StackPane and only the one whose radio button is selected is
        // visible; switching the radio does not clear the other form's entries.
        stacki.getChildren().addAll(orgaView.getView(), indiView.getView());
        orgaView.getView().visibleProperty().bind(orga_RB.selectedProperty());
        indiView.getView().visibleProperty().bind(indi_RB.selectedProperty());

        searchView = new CrsAcctsearchView();

        // One stage is built here and reused; WINDOW_MODAL blocks input to its owner window while
        // the search dialog is open.
        dialogStage = new Stage();
        dialogStage.setTitle("Account Holder Search");
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.initOwner(manager.getStage());

        CrsAcctsearchPresenter searchPresenter = (CrsAcctsearchPresenter) searchView.getPresenter();
        searchPresenter.setDialogStage(dialogStage);

        dialogStage.setScene(new Scene(searchView.getView()));

        // Currency fields suggest every CurrCodeType constant while typing; the text listeners in
        // addListener still upper-case and check the typed text.
        TextFields.bindAutoCompletion(curCode_TF, CurrCodeType.values());
        TextFields.bindAutoCompletion(averageCurCode_TF, CurrCodeType.values());

        crsHelper.fillAccountNumberTypeCombox(acctNumberType_CB);
        crsHelper.fillEquiteTypeCombox(equiteType_CB);
        crsHelper.fillSelfCertTypeCombox(selfCertType_CB);
        crsHelper.fillAccountTypeCombox(accountType_CB);
        crsHelper.fillDDProcedureCombox(ddProcedureType_CB);

        // Shows each reporting FI as its TIN, '- ' and its name, e.g. TIN 123 and name X give
        // '123- X'; a null item shows empty text. fromString always returns null, so typed text
        // never maps back to an FI.
        reportingFI_CB.setConverter(new StringConverter<CorrectableOrganisationPartyType>() {
            @Override
            public String toString(CorrectableOrganisationPartyType object) {
                if (object != null) {
                    return crsUtils.getReportingFiTIN(object) + "- " + crsUtils.getReportingFiName(object);
                } else {
                    return "";
                }
            }

            @Override
            public CorrectableOrganisationPartyType fromString(String string) {
                return null;
            }
        });

        // These Uruguay fields are hidden unless isUrugay is true; hiding them does not clear
        // their content.
        preexistingAccount_TB.visibleProperty().bind(isUrugay);
        topBalanceAccount_TB.visibleProperty().bind(isUrugay);
        accountAverage_TF.visibleProperty().bind(isUrugay);
        averageCurCode_TF.visibleProperty().bind(isUrugay);
        accountAverage_LB.visibleProperty().bind(isUrugay);

        /*
         * for CRS 2.0 deactivate:
         *   equiteType_CB, selfCertType_CB, accountType_CB, ddProcedureType_CB,
         *   equiteType_LB, selfCert_LB, accountType_LB, ddProcedureType_LB, jointAccont_LB, jointAccountCnt_TF
         */
        equiteType_CB.visibleProperty().bind(isCRS3);
        selfCertType_CB.visibleProperty().bind(isCRS3);
        accountType_CB.visibleProperty().bind(isCRS3);
        ddProcedureType_CB.visibleProperty().bind(isCRS3);
        equiteType_LB.visibleProperty().bind(isCRS3);
        selfCert_LB.visibleProperty().bind(isCRS3);
        accountType_LB.visibleProperty().bind(isCRS3);
        ddProcedureType_LB.visibleProperty().bind(isCRS3);
        jointAccont_LB.visibleProperty().bind(isCRS3);
        jointAccountCnt_TF.visibleProperty().bind(isCRS3);
        // Controlling persons are only edited for organisation holders, so their button is visible
        // only while the organisation radio is selected.
        showControllingPersonBut.visibleProperty().bind(orga_RB.selectedProperty());

        popover = createPopOver();

        addListener();
    }


    /*
     * 1. selection listener for the account report table
     * 2. row context menu
     * 3. change events of child views and fields
     * 4. cell value factories of the account report table
     */
    private void addListener() {

        // On a row change, pending edits of the row being left are offered for saving before the
        // new row is shown; declining or closing the dialog drops them, because
        // showAccountReportDetail then overwrites the form.
        accountReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                // While revertingSelection is set the listener does nothing, so selection changes
                // made in that time neither prompt nor reload the form.
                if (revertingSelection) {
                    return;
                }
                if (unsavedChanges) {
                    Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                    dialog.setTitle("Please confirm");
                    dialog.setHeaderText("Unsaved Changes");
                    dialog.setContentText("Do you want to apply your changes?");
                    if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent()) {
                        // Auto-save with oldValue as the report to replace; when it fails,
                        // keepRejectedSelection gets the old row and newValue is not loaded, so
                        // the rejected edits stay in the form.
                        if (!insertOrUpdate(true, oldValue)) {
                            keepRejectedSelection(accountReports, oldValue);
                            return;
                        }
                    }
                }
                // newValue is null when the selection is cleared, which resets the form to ADD TO
                // LIST mode.
                showAccountReportDetail(newValue);
            }
        );

        // Each row gets its own context menu; ContextMenuRows.forRow ties each handler, which
        // takes one account report, to this row.
        accountReports.setRowFactory(tableView -> {
            final TableRow<CorrectableAccountReportType> row = new TableRow<>();
            final ContextMenu contextMenu = new ContextMenu();

            final MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleRemoveAcctReportClick));
            contextMenu.getItems().add(removeMenuItem);

            final MenuItem dupliMenuItem = new MenuItem("Duplicate");
            dupliMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handleDuplicateAcctReportClick));
            contextMenu.getItems().add(dupliMenuItem);

            contextMenu.getItems().add(new SeparatorMenuItem());

            final MenuItem printMenuItem = new MenuItem("Print");
            printMenuItem.setOnAction(ContextMenuRows.forRow(row, this::handlePrintAcctReportClick));
            contextMenu.getItems().add(printMenuItem);

            ContextMenuRows.attach(row, contextMenu);
            return row;
        });

        ((CrsIndividualPresenter)indiView.getPresenter()).changedProperty().addListener((observable, oldValue, newValue) -> handleChange());
        ((CrsOrganisationPresenter)orgaView.getPresenter()).changedProperty().addListener((observable, oldValue, newValue) -> handleChange());

        // Every form edit, including the changed flags of the two holder forms, goes through
        // handleChange, which refreshes validation and sets unsavedChanges.
        accountNumber_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        docRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        corrDocRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());

        // Combo boxes and toggles report through onAction; for jointAccountCnt_TF onAction only
        // fires on Enter, so its text listener further down covers typing.
        reportingFI_CB.setOnAction(e->handleChange());
        acctNumberType_CB.setOnAction(e->handleChange());
        accountClosed_TB.setOnAction(e->handleChange());
        undocumentedAccount_TB.setOnAction(e->handleChange());
        dormantAccount_TB.setOnAction(e->handleChange());
        equiteType_CB.setOnAction(e -> handleChange());
        selfCertType_CB.setOnAction(e -> handleChange());
        accountType_CB.setOnAction(e -> handleChange());
        ddProcedureType_CB.setOnAction(e -> handleChange());
        jointAccountCnt_TF.setOnAction(e -> handleChange());
        topBalanceAccount_TB.setOnAction(e -> handleChange());
        preexistingAccount_TB.setOnAction(e -> handleChange());

        indi_RB.setOnAction(e-> handleChange());
        orga_RB.setOnAction(e-> handleChange());

        /*
         * mark the field when it is not a decimal number
         */
        accountBalance_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            // The equalsIgnoreCase guard re-checks only real changes, so a case-only change keeps
            // the current marking; handleChange runs on every text change either way.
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

        curCode_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue)) {
                if (!newValue.equalsIgnoreCase(oldValue)) {                    
                    // Upper-casing re-enters this listener, e.g. 'abc' becomes 'ABC'; in the
                    // nested call the guard sees a value equal ignoring case and skips, so it only
                    // runs handleChange, and the check below reads the upper-cased text.
                    curCode_TF.setText(newValue.toUpperCase());
                    if (isValidCurrencyCode(curCode_TF)) {
                        curCode_TF.setStyle("-fx-background-color: #FEFEFE");
                    } else {
                        curCode_TF.setStyle("-fx-background-color: #DB5427");
                    }
                }
            }
            handleChange();
        });

        /*
         * mark the field when it is not a decimal number
         */
        accountAverage_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue)) {
                if (!newValue.equalsIgnoreCase(oldValue)) {
                    if (validDecimalNumberOrEmpty(accountAverage_TF)) {
                        accountAverage_TF.setStyle("-fx-background-color: #FEFEFE");
                    } else {
                        accountAverage_TF.setStyle("-fx-background-color: #DB5427");
                    }
                }
            }
            handleChange();
        });

        // Same upper-casing and marking as curCode_TF, applied to the Uruguay average currency.
        averageCurCode_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue)) {
                if (!newValue.equalsIgnoreCase(oldValue)) {
                    averageCurCode_TF.setText(newValue.toUpperCase());
                    if (isValidCurrencyCode(averageCurCode_TF)) {
                        averageCurCode_TF.setStyle("-fx-background-color: #FEFEFE");
                    } else {
                        averageCurCode_TF.setStyle("-fx-background-color: #DB5427");
                    }
                }
            }
            handleChange();
        });

        /*
         * mark the field when it is not a whole number from 0 to 200
         */
        jointAccountCnt_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            // The bounds 0 and 200 are the same as in insertOrUpdate and isEntryValid, so a value
            // marked here is also rejected when the report is saved.
            if (Objects.nonNull(newValue)) {
                if (!newValue.equalsIgnoreCase(oldValue)) {
                    if (validIntNumberOrEmptyMinMax(jointAccountCnt_TF, 0, 200)) {
                        jointAccountCnt_TF.setStyle("-fx-background-color: #FEFEFE");
                    } else {
                        jointAccountCnt_TF.setStyle("-fx-background-color: #DB5427");
                    }
                }
            }
            handleChange();
        });


        // Each cell gets a new, unbound string property computed from the report by crsUtils.
        accNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getAcctHoldAccountNumber(cellData.getValue())));
        accNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getAcctHoldName(cellData.getValue())));
        accTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getAcctHoldTIN(cellData.getValue())));
        accTypeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getAcctHoldAccountType(cellData.getValue())));
        accBalanceColumn.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getAcctHoldBalance(cellData.getValue())));

        /*
         * provide the default currency when the empty field gets the focus
         */
        curCode_TF.focusedProperty().addListener((observable, oldValue, newValue) -> {
            // When the empty currency field gains focus it is pre-filled with the configured
            // default currency; losing focus changes nothing.
            if (newValue) {
                if (Objects.isNull(curCode_TF.getText()) || curCode_TF.getText().isEmpty()) {
                    setCurrencyCode(curCode_TF, crsConfig.getDefaultCurrency());
                }
            }
        });


    }


    /**
     * Saves one report as a PDF: the chooser starts in the last used folder, else the working
     * directory, and proposes '<account number>_<ISO date>.pdf'.
     */
    private void handlePrintAcctReportClick(CorrectableAccountReportType acctReport) {
        File iniDir = Utils.getLastUsedFolderAsFile();

        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        // A start folder that does not exist or is no directory is not set on the chooser here.
        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select Report", iniDir, crsUtils.extractAccountNumber(acctReport) + "_" + LocalDate.now() + ".pdf",
                new FileChooser.ExtensionFilter("PDF", "*.pdf"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        // A cancelled dialog returns null and nothing is printed.
        File report = fC.showSaveDialog(manager.getStage());
        if (Objects.nonNull(report)) {
            ArrayList<CorrectableAccountReportType> acctList = new ArrayList<>();
            acctList.add(acctReport);

            // reporting FI of the report, the selected one if none is found
            CorrectableOrganisationPartyType repFI = reportingFI_CB.getSelectionModel().getSelectedItem();
            // The FI that actually holds the report in data wins over the combo selection, which
            // may show another report's FI; the first match in key iteration is used.
            for (CorrectableOrganisationPartyType fi : data.keySet()) {
                if (data.containsEntry(fi, acctReport)) {
                    repFI = fi;
                    break;
                }
            }

            // Reporting period and message spec are read from the main CRS presenter at print
            // time.
            String repPeriod = manager.getCRSPresenter().getReportingPeriode();
            MessageSpecType msgSpec = manager.getCRSPresenter().getMessageSpec();
            // A false result shows an error pointing to the log file; success shows a notification
            // with the absolute file path.
            boolean printed = pdfPrinter.printSingleDocument(repFI, acctList, repPeriod, msgSpec, report);
            if (!printed) {
                manager.showError("Documentation", "Generation failed. Please check log file for further information.",
                        "FAILED!", "OK");
            }else{
                manager.showLinkNotification("Documentation Generated", report.getAbsolutePath(), true);
            }

        }
    }


    /*
     * Builds an account report from the form and adds it to the list or replaces the selected
     * report (or the given one when auto saving).
     */
    private boolean insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate) {
        // Every check runs before anything returns, so the user sees all errors at once; valid is
        // only read after the Uruguay block.
        boolean valid = true;
        ObjectFactory oFac = new ObjectFactory();

        ArrayList<String> errorMessages = new ArrayList<>();

        // Read before findFI further down can change the combo selection, so the report is stored
        // under the FI chosen in the form.
        CorrectableOrganisationPartyType reportingFI = reportingFI_CB.getSelectionModel().getSelectedItem();

        // Trimmed, so an account number made only of spaces counts as missing.
        String accountNumber = accountNumber_TF.getText().trim();
        if (accountNumber.isEmpty()) {
            errorMessages.add("Account number is a required field.");
            valid = false;
        }

        MonAmntType accountBalance = oFac.createMonAmntType();

        // CurrCodeType.fromValue throws IllegalArgumentException for text that matches no currency
        // constant; that text is reported instead of stored.
        try {
            accountBalance.setCurrCode(CurrCodeType.fromValue(curCode_TF.getText()));
        } catch (IllegalArgumentException e) {
            errorMessages.add(curCode_TF.getText() + " is not a valid currency code. Please enter a valid code.");
            valid = false;
        }

        try {
            BigDecimal pB = new BigDecimal(accountBalance_TF.getText());
            // The balance is rounded to two decimals half-up and written back, e.g. '1250.005'
            // becomes '1250.01' and '7' becomes '7.00'; the write-back fires the balance field
            // listener.
            pB = pB.setScale(2, RoundingMode.HALF_UP);
            accountBalance_TF.setText(pB.toString());
            accountBalance.setValue(pB);
        } catch (NumberFormatException nof) {
            errorMessages.add(invalidNumberMessage("Account balance", "a number with '.' as decimal separator, e.g. 1250.00"));
            valid = false;
        }

        // Payments are read for both holder types; controlling persons only for organisation
        // holders, so they stay null for individuals.
        List<PaymentType> paymentsList = crsHelper.getPaymentsListFromView(paymentView);
        List<ControllingPersonType> conPersList = null;
        DocSpecType docSpec = oFac.createDocSpecType();

        docSpec.setDocRefId(BaseUtils.convertZeroLengthToNull(docRefID_TF.getText()));
        docSpec.setCorrDocRefId(BaseUtils.convertZeroLengthToNull(corrDocRefID_TF.getText()));


        PersonPartyType indi = null;
        OrganisationPartyType orga = null;
        CrsAcctHolderTypeEnumType orgType = null;
        // Exactly one holder form is read: the individual when its radio is selected, otherwise
        // the organisation with its holder type, even when neither radio is selected.
        if (indi_RB.isSelected()) {
            indi = ((CrsIndividualPresenter) indiView.getPresenter()).getPersonPartyType();
        } else {
            conPersList = crsHelper.getControllingPersonListFromView(controllingPersonView);
            orga = ((CrsOrganisationPresenter) orgaView.getPresenter()).getOrganisationPartyType();
            orgType = ((CrsOrganisationPresenter) orgaView.getPresenter()).getAcctHolderType();
        }

        CorrectableAccountReportType.JointAccount jointAccountType = null;
        String jointText = jointAccountCnt_TF.getText();

        // An empty joint count is allowed and leaves JointAccount null; a filled value must pass
        // the 0 to 200 check, e.g. '12' is stored as 12 while '300' adds an error.
        if (Objects.nonNull(jointText) && !jointText.trim().isEmpty()) {
            Integer pB = null;
            try {
                // Integer.valueOf only runs after the range check passes; the catch covers text it
                // still cannot parse.
                pB = validIntNumberOrEmptyMinMax(jointAccountCnt_TF, 0, 200) ? Integer.valueOf(jointText.trim()) : null;
            } catch (NumberFormatException nof) {
                pB = null;
            }

            if (Objects.nonNull(pB)) {
                jointAccountCnt_TF.setText(pB.toString());
                jointAccountType = oFac.createCorrectableAccountReportTypeJointAccount();
                jointAccountType.setNumber(pB);
            } else {
                errorMessages.add(invalidNumberMessage("Joint account count", "a whole number from 0 to 200"));
                valid = false;
            }
        }

        MonAmntType avgAccount = null;

        // Average fields are read only in Uruguay mode; an empty currency or value there is no
        // error and just leaves that part of the average unset, while non-empty invalid text is an
        // error.
        if (isUrugay.get()) {
            avgAccount = oFac.createMonAmntType();
            String avgCur = averageCurCode_TF.getText();
            String avgValue = accountAverage_TF.getText();

            try {
                avgAccount.setCurrCode(CurrCodeType.fromValue(avgCur));
            } catch (IllegalArgumentException e) {
                if (Objects.nonNull(avgCur) && !avgCur.trim().isEmpty()) {
                    errorMessages.add(avgCur + " is not a valid currency code for the account average. Please enter a valid code.");
                    valid = false;
                }
            }

            try {
                BigDecimal pB = new BigDecimal(avgValue);
                pB = pB.setScale(2, RoundingMode.HALF_UP);
                accountAverage_TF.setText(pB.toString());
                avgAccount.setValue(pB);
            } catch (NumberFormatException nof) {
                if (Objects.nonNull(avgValue) && !avgValue.trim().isEmpty()) {
                    errorMessages.add(invalidNumberMessage("Account average", "a number with '.' as decimal separator, e.g. 1250.00"));
                    valid = false;
                }
            }
        }

        // On any error no report is built; entryRejected gets the collected messages and the
        // auto-save flag, and its result is returned.
        if (!valid) {
            return entryRejected("Account", errorMessages, isAutoSave);
        }

        // Combo values are null when nothing is selected and are passed on as null.
        AcctNumberTypeEnumType accountNumberType = acctNumberType_CB.getSelectionModel().getSelectedItem();
        Boolean isClosed = accountClosed_TB.isSelected();
        Boolean isDormant = dormantAccount_TB.isSelected();
        Boolean isUndocumented = undocumentedAccount_TB.isSelected();
        CrsAccountTypeEnumType crsAccountType = accountType_CB.getSelectionModel().getSelectedItem();
        OpeningDateEnumType ddpProcedureType = ddProcedureType_CB.getSelectionModel().getSelectedItem();
        CrsSelfCertEnumType selfCertType = selfCertType_CB.getSelectionModel().getSelectedItem();
        EquityInterestTypeEnumType equityInterestType = equiteType_CB.getSelectionModel().getSelectedItem();

        // A new report object is built even when updating; the old object is swapped out of the
        // table and data afterwards.
        CorrectableAccountReportType report =
                crsUtils.generateCorrectableAccountReportType(
                        accountBalance, accountNumber, docSpec, conPersList, paymentsList, indi, orga,
                        orgType, accountNumberType, isClosed, isDormant, isUndocumented, crsAccountType,
                        ddpProcedureType, selfCertType, equityInterestType, jointAccountType);

        // Re-attaches the further equity interest types kept from the loaded report, skipping
        // those already present, and only when a primary type is selected. E.g. a loaded holder
        // with [A, B, C] shows A and keeps [B, C]; saving with A selected appends B and C to the
        // generated holder's list.
        if (Objects.nonNull(report) && Objects.nonNull(equityInterestType) && Objects.nonNull(report.getAccountHolder())) {
            List<EquityInterestTypeEnumType> eits = report.getAccountHolder().getEquityInterestType();
            for (EquityInterestTypeEnumType further : furtherEquityInterestTypes) {
                if (!eits.contains(further)) {
                    eits.add(further);
                }
            }
        }

        // Uruguay extras: the average, possibly with unset parts, is set on every Uruguay report;
        // the preexisting and top balance flags only when the report has an account number object.
        if (isUrugay.get() && Objects.nonNull(report)) {
            report.setAccountAverage(avgAccount);

            if (Objects.nonNull(report.getAccountNumber())) {
                Boolean isPreexisting = preexistingAccount_TB.isSelected();
                Boolean isTopAccount = topBalanceAccount_TB.isSelected();
                report.getAccountNumber().setPreexistingAccount(isPreexisting);
                report.getAccountNumber().setTopBalanceAccount(isTopAccount);
            }
        }

        // Manual add or update: replaces the selected row in place, or appends when nothing is
        // selected, then empties the form for the next entry.
        if (!isAutoSave) {
            int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();

            CorrectableAccountReportType tmpAcct = accountReports.getSelectionModel().getSelectedItem();
            CorrectableOrganisationPartyType tmpRepFi = findFI(tmpAcct);
            // unsavedChanges is cleared after findFI (its FI selection marks the form as changed)
            // and before the table is touched. The add, remove and clearSelection below fire the
            // selection listener, which would otherwise ask again about unsaved changes.
            unsavedChanges = false;

            // Inserting at the old index before removing keeps the row's position, e.g. with index
            // 2 selected the new report goes to 2, the old one shifts to 3 and is then removed.
            if (selectedIndex >= 0) {
                accountReports.getItems().add(selectedIndex, report);
                accountReports.getItems().remove(tmpAcct);
                data.remove(tmpRepFi, tmpAcct);
            } else {
                accountReports.getItems().add(report);
            }
            // Stored under the FI read at the start, so choosing another FI in the form moves the
            // report to that FI, since the old entry was removed above.
            data.put(reportingFI, report);

            // Clearing the selection fires the selection listener with null; unsavedChanges is
            // already false, so it resets the form without a prompt.
            accountReports.getSelectionModel().clearSelection();
            clearAccountHolderFormWithoutList();

        } else {

            // Auto-save from the selection listener: reportToUpdate is the row being left, so the
            // current table selection is not used; findFI also selects that report's FI in the
            // combo.
            CorrectableOrganisationPartyType tmpRepFi = Objects.isNull(reportToUpdate)?null:findFI(reportToUpdate);
            unsavedChanges = false;
            // ListReplace.replaceOrAppend gets the table items, the old report and the new one;
            // the old data entry is removed only when there was an old report.
            ListReplace.replaceOrAppend(accountReports.getItems(), reportToUpdate, report);
            if (Objects.nonNull(reportToUpdate)) {
                data.remove(tmpRepFi, reportToUpdate);
            }
            data.put(reportingFI, report);
        }
        ((CrsPaymentPresenter) paymentView.getPresenter()).changedProperty().set(false);
        ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).changedProperty().set(false);

        // The report is stored at this point; the child views' changed flags were reset just
        // above, so their edits no longer count as pending.
        return true;
    }


    /**
     * Starts a new report from an existing one: holder, FI, currency, controlling persons and the
     * CRS 3 settings stay, while account number, its type, the three account flags, balance, both
     * doc ref ids and payments are cleared.
     */
    private void handleDuplicateAcctReportClick(CorrectableAccountReportType item) {
        // The source row is deselected first; otherwise a later ADD would replace it, because
        // insertOrUpdate replaces the selected row.
        accountReports.getSelectionModel().clearSelection();// item is selected!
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
        addAccountHoldButton.setText("ADD TO LIST");
    }


    /**
     * Turns every report in data into a correction: the current DocRefId becomes CorrDocRefId and
     * DocRefId is set to an empty string, then the table is refilled from data in multimap order.
     */
    public void correctAllDocRefIDs() {
        for (CorrectableAccountReportType correctableAccountReportType : data.values()) {
            correctableAccountReportType.getDocSpec().setCorrDocRefId(correctableAccountReportType.getDocSpec().getDocRefId());
            correctableAccountReportType.getDocSpec().setDocRefId("");
        }

        accountReports.getItems().clear();
        accountReports.getItems().addAll(data.values());
    }


    /**
     * Sets the DocRefId of every report in data to an empty string, keeps CorrDocRefId, and
     * refills the table from data.
     */
    public void clearAllDocRefIDs() {

        Set<Map.Entry<CorrectableOrganisationPartyType, CorrectableAccountReportType>> keys = data.entries();
        for (Map.Entry<CorrectableOrganisationPartyType, CorrectableAccountReportType> entry : keys) {
            CorrectableAccountReportType correctableAccountReportType = entry.getValue();
            correctableAccountReportType.getDocSpec().setDocRefId("");
        }

        // Cleared before the table is emptied, so the resulting selection change does not prompt
        // to save the form.
        if (unsavedChanges) {
            unsavedChanges = false;
        }

        accountReports.getItems().clear();
        accountReports.getItems().addAll(data.values());
    }


    /**
     * Regenerates all report DocRefIds after asking for a running number; if none is given, only a
     * note is written to the details area.
     */
    public void resetAllDocRefIDs() {
        if (!askResetRunningNumber()) {
            detailsArea.setText("No number given, cannot generate document reference ID!");
            return;
        }
        applyResetAllDocRefIDs();
    }


    /**
     * Rule lookup order: the account holder rule, then the general rule, then UUID when neither is
     * configured.
     */
    private DocRefIdRules accountDocRefRule() {
        DocRefIdRules rule = crsConfig.getAcctHolderDocRefRule();
        if (Objects.isNull(rule)) {
            rule = crsConfig.getDocRefRule();
        }
        return Objects.isNull(rule) ? DocRefIdRules.UUID : rule;
    }


    /**
     * Asks for the running number that the account rule uses for AR ids; setDocRefID asks with
     * false instead of true.
     */
    public boolean askResetRunningNumber() {
        return askRunningNumber(accountDocRefRule().runningNumber(DocRefIdType.AR), true);
    }


    /**
     * Gives each (FI, report) entry in data a new AR DocRefId built from the holder's residence
     * code and the FI's TIN; a report stored under two FIs gets two ids in turn and keeps the
     * last.
     */
    public void applyResetAllDocRefIDs() {
        Set<Map.Entry<CorrectableOrganisationPartyType, CorrectableAccountReportType>> keys = data.entries();

        for (Map.Entry<CorrectableOrganisationPartyType, CorrectableAccountReportType> entry : keys) {
            CorrectableAccountReportType correctableAccountReportType = entry.getValue();
            CorrectableOrganisationPartyType reportingFI = entry.getKey();

            String acctHolderRecCtrCd = crsUtils.getAcctHolderResidencCd(correctableAccountReportType);
            String reportingFI_IN = crsUtils.getReportingFiTIN(reportingFI);

            correctableAccountReportType.getDocSpec().setDocRefId(generateDocRefID(DocRefIdType.AR, acctHolderRecCtrCd, reportingFI_IN));
            // The counter grows by one per entry, e.g. three entries starting at 5 leave
            // currentRunningNumber at 8.
            setCurrentRunningNumber(currentRunningNumber + 1);
        }

        // Cleared before the table is emptied, for the same reason as in clearAllDocRefIDs.
        if (unsavedChanges) {
            unsavedChanges = false;
        }

        accountReports.getItems().clear();
        accountReports.getItems().addAll(data.values());
    }


    /**
     * Writes a newly generated id of the given type into one field, using the first residence
     * country of the visible holder type and the TIN of the FI selected in the combo.
     */
    protected void setDocRefID(TextField tf, DocRefIdType type) {
        DocRefIdRules rule = crsConfig.getAcctHolderDocRefRule();
        if (Objects.isNull(rule)) {
            rule = crsConfig.getDocRefRule();
        }
        if (Objects.isNull(rule)) {
            rule = DocRefIdRules.UUID;
        }

        // If the holder has no residence or reading it fails, the error is logged and the id is
        // generated with an empty country code.
        String acctHolderRecCtrCd = "";
        try {

            acctHolderRecCtrCd = indi_RB.isSelected()
                    ? PartyAccess.residenceCountryCode(((CrsIndividualPresenter) indiView.getPresenter()).getPersonPartyType(), 0)
                    : PartyAccess.residenceCountryCode(((CrsOrganisationPresenter) orgaView.getPresenter()).getOrganisationPartyType(), 0);

        } catch (Exception e) {
            logger.error("Problem generating accountHolder receiving country code", e);
        }

        // Asks for the rule's running number for this type; cancelling leaves the field unchanged
        // and writes a note to the details area.
        if (!askRunningNumber(rule.runningNumber(type), false)) {
            detailsArea.setText("No number given, cannot generate document reference ID!");
            return;
        }

        String docRef = generateDocRefID(type, acctHolderRecCtrCd, crsUtils.getReportingFiTIN(reportingFI_CB.getValue()));
        tf.setText(docRef);
    }


    /**
     * Returns the first FI in data holding the report, or null. As a side effect it selects that
     * FI in the combo, which fires the combo's onAction and thus handleChange.
     */
    private CorrectableOrganisationPartyType findFI(CorrectableAccountReportType report) {
        CorrectableOrganisationPartyType tmpRepFi = null;

        Set<CorrectableOrganisationPartyType> keys = data.keySet();
        for (CorrectableOrganisationPartyType repFI : keys) {
            if (data.containsEntry(repFI, report)) {
                reportingFI_CB.getSelectionModel().select(repFI);
                tmpRepFi = repFI;
                break;
            }
        }
        return tmpRepFi;
    }


    /*
     * Fills the form with the given account report; null resets the form.
     */
    private void showAccountReportDetail(CorrectableAccountReportType report) {

        // Clearing first ensures fields the report lacks do not keep values of the previously
        // shown report.
        clearAccountHolderFormWithoutList();

        if (Objects.nonNull(report)) {

            // Called only for its side effect of selecting the report's FI in the combo.
            findFI(report);

            if (report.getAccountType() != null) {
                accountType_CB.getSelectionModel().select(report.getAccountType());
            }

            if (report.getDDProcedure() != null) {
                ddProcedureType_CB.getSelectionModel().select(report.getDDProcedure());
            }

            if (report.getJointAccount() != null) {
                jointAccountCnt_TF.setText(Integer.toString(report.getJointAccount().getNumber()));
            }

            FIAccountNumberType acctNumber = report.getAccountNumber();

            // Account number text, number type and the five flags come from the
            // FIAccountNumberType; a report without one leaves them cleared.
            if (Objects.nonNull(acctNumber)) {
                setTextInputControlSave(acctNumber.getValue(), accountNumber_TF);

                if (Objects.nonNull(acctNumber.getAcctNumberType())) {
                    acctNumberType_CB.getSelectionModel().select(acctNumber.getAcctNumberType());
                }

                setCheckBoxSave(acctNumber.isClosedAccount(), accountClosed_TB);
                setCheckBoxSave(acctNumber.isDormantAccount(), dormantAccount_TB);
                setCheckBoxSave(acctNumber.isUndocumentedAccount(), undocumentedAccount_TB);
                setCheckBoxSave(acctNumber.isPreexistingAccount(), preexistingAccount_TB);
                setCheckBoxSave(acctNumber.isTopBalanceAccount(), topBalanceAccount_TB);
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


            MonAmntType avgBalance = report.getAccountAverage();
            if (Objects.nonNull(avgBalance)) {
                if (Objects.nonNull(avgBalance.getCurrCode())) {
                    setTextInputControlSave(avgBalance.getCurrCode().value(), averageCurCode_TF);
                }
                if (Objects.nonNull(avgBalance.getValue())) {
                    setTextInputControlSave(avgBalance.getValue().toString(), accountAverage_TF);
                }
            }

            AccountHolderType acctHolder = report.getAccountHolder();
            if (Objects.nonNull(acctHolder)) {

                List<EquityInterestTypeEnumType> equityInterestTypes = acctHolder.getEquityInterestType();
                // The first equity interest type goes to the combo and the rest to
                // furtherEquityInterestTypes; subList is a view of the holder's list, which
                // setFurtherEquityInterestTypes copies into its own list.
                if (!equityInterestTypes.isEmpty()) {
                    equiteType_CB.getSelectionModel().select(equityInterestTypes.get(0));
                    setFurtherEquityInterestTypes(equityInterestTypes.subList(1, equityInterestTypes.size()));
                }

                if (acctHolder.getSelfCert() != null) {
                    selfCertType_CB.getSelectionModel().select(acctHolder.getSelfCert());
                }

                // An individual holder selects the individual radio; otherwise the organisation
                // radio is selected when an organisation or a holder type is present, and with
                // neither the radio keeps its previous state.
                PersonPartyType indi = acctHolder.getIndividual();
                if (Objects.nonNull(indi)) {
                    ((CrsIndividualPresenter) indiView.getPresenter()).setPersonPartyType(indi);
                    indi_RB.setSelected(true);
                } else {
                    OrganisationPartyType orga = acctHolder.getOrganisation();
                    CrsAcctHolderTypeEnumType orgaType = acctHolder.getAcctHolderType();

                    if (Objects.nonNull(orga)) {
                        ((CrsOrganisationPresenter) orgaView.getPresenter()).setOrganisationPartyType(orga);
                        orga_RB.setSelected(true);
                    }
                    if (Objects.nonNull(orgaType)) {
                        ((CrsOrganisationPresenter) orgaView.getPresenter()).setCrsAcctHolderType(orgaType);
                        orga_RB.setSelected(true);
                    }
                }
            }

            ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setControllingPersonList(report.getControllingPerson());
            // The controlling person and payment lists are handed to the children, and each
            // pop-over button is styled from that child's validation result.
            setButtonStyleClass(showControllingPersonBut, (Validateable) controllingPersonView.getPresenter());

            ((CrsPaymentPresenter) paymentView.getPresenter()).setPaymentList(report.getPayment());
            setButtonStyleClass(showAccountPaymentsBut, (Validateable) paymentView.getPresenter());

            DocSpecType docSpec = report.getDocSpec();
            if (Objects.nonNull(docSpec)) {
                setTextInputControlSave(docSpec.getDocRefId(), docRefID_TF);
                setTextInputControlSave(docSpec.getCorrDocRefId(), corrDocRefID_TF);
            }

            // handleChange refreshes the image and button but also sets unsavedChanges, which is
            // reset at the end of this method.
            addAccountHoldButton.setText("UPDATE");
            handleChange(); // to set edit form image & button
            resetAddButton(addAccountHoldButton, "add-button-med", true);
        } else {
            addAccountHoldButton.setText("ADD TO LIST");
            handleChange();
            imageView.setImage(null);
        }

        // A freshly shown or reset form never counts as unsaved, although filling it fired the
        // change listeners.
        unsavedChanges = false;
    }


    @FXML
    private void handleAddAccountClick() {

        // Manual add or update; the row to replace comes from the table selection, and the boolean
        // result is not used here.
        insertOrUpdate(false, null);
    }


    /**
     * Empty override: a close listener given to this presenter is neither stored nor used.
     */
    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

    }

    @FXML
    private void handleClearFormClick() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Remove all Account Holder Reports");
        dialog.setContentText("All existing reports will be removed.");
        // Only an explicit OK clears; clearForm removes every report from the table and data, not
        // just the form fields.
        if (dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent()) {
            clearForm();
        }
    }



    /**
     * Resets the form and drops all reports from both the table and the FI multimap, so the two
     * stay consistent.
     */
    @Override
    public void clearForm() {
        clearAccountHolderFormWithoutList();
        if (Objects.nonNull(accountReports.getItems())) {
            accountReports.getItems().clear();
        }
        data.clear();
    }

    /**
     * Empty override; this presenter styles its buttons with setButtonStyleClass and
     * resetButtonStyle.
     */
    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {

    }


    /**
     * Counts table rows, not entries in data.
     */
    @Override
    public boolean containsData() {
        return !accountReports.getItems().isEmpty();
    }


    /**
     * Adds no checks of its own: it logs the given errors joined by line breaks at error level (an
     * empty message when there are none) and returns true, since nothing adds to the list in
     * between.
     */
    @Override
    public boolean isValid(List<String> errors) {
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        int noOfInititalErrors = errors.size();

        // no own checks, only the given errors are logged

        logger.error(errors.stream().collect(Collectors.joining("\n")));
        return errors.size() == noOfInititalErrors;
    }


    /**
     * The add button is enabled only while the form has data; the image shows ok when isEntryValid
     * passes, not-ok when it fails with data, and nothing for an empty form. isEntryValid also
     * writes its messages to detailsArea.
     */
    private void setImageAndButton() {
        addAccountHoldButton.setDisable(!acctHolderContainsData()); // decide whether button is grey or read
        if (isEntryValid()) {
            imageView.setImage(okImage);
        } else {
            if (acctHolderContainsData()) {
                imageView.setImage(nokImage);
            } else {
                imageView.setImage(null);
            }
        }
    }

    /**
     * Variant of handleChange used when a pop-over closes: an empty form is reset as in
     * handleChange, but a filled form is marked unsaved only if the payment or controlling person
     * child reports a change, so opening and closing a pop-over without edits leaves
     * unsavedChanges as it was.
     */
    public void handleChangeWithoutUpdate() {
        setImageAndButton();
        if (!acctHolderContainsData()) {
            detailsArea.clear();
            unsavedChanges = false;
            resetAddButton(addAccountHoldButton, "add-button-med", true);
        } else {
            if (((CrsPaymentPresenter) paymentView.getPresenter()).changedProperty().get() ||
                    ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).changedProperty().get()) {
                unsavedChanges = true;
                resetAddButton(addAccountHoldButton, "add-button-med", false);
            }
        }
    }



    /**
     * Central change hook: refreshes image and add button; an empty form clears the details and
     * unsavedChanges, any data marks the form unsaved.
     */
    public void handleChange() {
        setImageAndButton();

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
        boolean retVal;

        // True as soon as any combo has a selection, any listed text field is non-empty, any of
        // the three account flags is on, or any child presenter reports data.
        retVal = reportingFI_CB.getSelectionModel().getSelectedIndex() >= 0
                || acctNumberType_CB.getSelectionModel().getSelectedIndex() >= 0
                || equiteType_CB.getSelectionModel().getSelectedIndex() >= 0
                || selfCertType_CB.getSelectionModel().getSelectedIndex() >= 0
                || accountType_CB.getSelectionModel().getSelectedIndex() >= 0
                || ddProcedureType_CB.getSelectionModel().getSelectedIndex() >= 0
                || !isNullOrEmpty(jointAccountCnt_TF)
                || !isNullOrEmpty(accountNumber_TF)
                || !isNullOrEmpty(curCode_TF)
                || !isNullOrEmpty(accountBalance_TF)
                || !isNullOrEmpty(curCode_TF)
                || !isNullOrEmpty(docRefID_TF)
                || !isNullOrEmpty(corrDocRefID_TF)
                || accountClosed_TB.isSelected()
                || undocumentedAccount_TB.isSelected()
                || dormantAccount_TB.isSelected()
                || (((Validateable)indiView.getPresenter()).containsData())
                || (((Validateable) orgaView.getPresenter()).containsData())
                || ((Validateable) paymentView.getPresenter()).containsData()
                || ((Validateable) controllingPersonView.getPresenter()).containsData();

        return retVal;
    }


    /**
     * Runs every check and collects all messages instead of stopping at the first; the result
     * drives the ok/not-ok image but does not gate insertOrUpdate, which has its own checks.
     */
    private boolean isEntryValid() {
        boolean retVal = true;
        ArrayList<String> errors = new ArrayList<>();

        if (reportingFI_CB.getSelectionModel().getSelectedIndex() < 0) {
            errors.add("No reporting FI selected");
            retVal = false;
        }

        if (isNullOrEmpty(accountNumber_TF)) {
            errors.add("Mandatory field account number is missing");
            retVal = false;
        }

        if (isNullOrEmpty(curCode_TF)) {
            errors.add("Account Number Currency is missing");
            retVal = false;
        }

        if (!isValidCurrencyCode(curCode_TF)) {
            errors.add("Invalid currency code: " + curCode_TF.getText());
            retVal = false;
        }

        if (!validDecimalNumber(accountBalance_TF)) {
            errors.add("Account balance is not a number: " + accountBalance_TF.getText());
            retVal = false;
        }

        // Only the holder form matching the radio is validated; its own messages are appended
        // through isValid(errors).
        if (indi_RB.isSelected()) {
            if (!isValidatorValid(((CrsIndividualPresenter) indiView.getPresenter()))) {
                ((CrsIndividualPresenter) indiView.getPresenter()).isValid(errors);
                retVal = false;
            }
        } else if (!isValidatorValid((CrsOrganisationPresenter) orgaView.getPresenter())) {
            ((CrsOrganisationPresenter) orgaView.getPresenter()).isValid(errors);
            retVal = false;
        }

        // Payments and controlling persons are validated for both holder types.
        if (!isValidatorValid((CrsPaymentPresenter) paymentView.getPresenter())) {
            errors.add("Invalid payment data");
            retVal = false;
        }

        if (!isValidatorValid((CrsControllingPersonPresenter) controllingPersonView.getPresenter())) {
            errors.add("Invalid controlling person data");
            retVal = false;
        }

        if (!validIntNumberOrEmptyMinMax(jointAccountCnt_TF, 0, 200)) {
            errors.add("Value for joint account needs to be between 0 and 200, value: " + jointAccountCnt_TF.getText());
            retVal = false;
        }

        // The messages replace the details area text; a valid entry clears it.
        if (!retVal) {
            detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
        } else {
            detailsArea.clear();
        }

        return retVal;
    }


    /**
     * Opens the payment pop-over with a close handler built from the button, the payment
     * presenter, this presenter and handleChangeWithoutUpdate. The changed flag is reset before
     * showing, so only edits made while this pop-over is open count as pending.
     */
    @FXML
    private void handleAccHolderPaymentsPopOver() {
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountPaymentsBut,
                (Validateable) paymentView.getPresenter(), this, CrsAccountReportPresenter::handleChangeWithoutUpdate);

        ((CrsPaymentPresenter) paymentView.getPresenter()).changedProperty().set(false);
        showPopOver(paymentView, "Account Holder Payments", showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
    }


    /**
     * Same flow as the payment pop-over, for controlling persons, with the arrow on the right
     * side.
     */
    @FXML
    private void handleControllingPersonPopOver() {
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showControllingPersonBut,
                (Validateable) controllingPersonView.getPresenter(), this, CrsAccountReportPresenter::handleChangeWithoutUpdate);

        ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).changedProperty().set(false);
        showPopOver(controllingPersonView, "Controlling Persons", showControllingPersonBut, PopOver.ArrowLocation.RIGHT_CENTER, eve);
    }


    /**
     * Replaces the kept types with a copy of the given list, where null means none, and lists them
     * in the combo's tooltip, or removes the tooltip when there are none.
     */
    private void setFurtherEquityInterestTypes(List<EquityInterestTypeEnumType> further) {
        furtherEquityInterestTypes.clear();
        if (Objects.nonNull(further)) {
            furtherEquityInterestTypes.addAll(further);
        }
        if (furtherEquityInterestTypes.isEmpty()) {
            equiteType_CB.setTooltip(null);
        } else {
            equiteType_CB.setTooltip(new Tooltip(
                    "Further equity interest types of this account report (kept when the report is updated): "
                            + furtherEquityInterestTypes.stream().map(EquityInterestTypeEnumType::value)
                            .collect(Collectors.joining(", "))));
        }
    }

    /**
     * Clears the form and deselects the current row; the deselection fires the selection listener
     * with null.
     */
    @FXML
    private void clearWithSelection() {
        clearAccountHolderFormWithoutList();
        int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            accountReports.getSelectionModel().clearSelection(selectedIndex);
        }
    }


    /**
     * Resets every form field, child view and the further equity types but leaves the table and
     * data untouched; each clear fires its field listener and thus handleChange. The holder radio
     * buttons are not reset.
     */
    private void clearAccountHolderFormWithoutList() {
        accountNumber_TF.clear();
        acctNumberType_CB.getSelectionModel().clearSelection();
        accountClosed_TB.setSelected(false);
        dormantAccount_TB.setSelected(false);
        undocumentedAccount_TB.setSelected(false);
        topBalanceAccount_TB.setSelected(false);
        preexistingAccount_TB.setSelected(false);
        accountBalance_TF.clear();
        curCode_TF.clear();
        accountAverage_TF.clear(); // Uruguay field
        averageCurCode_TF.clear(); // Uruguay field
        docRefID_TF.clear();
        corrDocRefID_TF.clear();
        ((CrsPaymentPresenter) paymentView.getPresenter()).clearForm();
        ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).clearForm();
        ((CrsIndividualPresenter) indiView.getPresenter()).clearForm();
        ((CrsOrganisationPresenter) orgaView.getPresenter()).clearForm();
        detailsArea.clear();
        resetButtonStyle(showAccountPaymentsBut);
        resetButtonStyle(showControllingPersonBut);
        resetAddButton(addAccountHoldButton, "add-button-med", true);
        addAccountHoldButton.setDisable(true);
        addAccountHoldButton.setText("ADD TO LIST");
        reportingFI_CB.getSelectionModel().clearSelection();
        selfCertType_CB.getSelectionModel().clearSelection();
        accountType_CB.getSelectionModel().clearSelection();
        ddProcedureType_CB.getSelectionModel().clearSelection();
        jointAccountCnt_TF.clear();
        equiteType_CB.getSelectionModel().clearSelection();
        setFurtherEquityInterestTypes(null);
        imageView.setImage(null);

    }


    /*
     * remove account report from accountReports table
     */
    private void handleRemoveAcctReportClick(CorrectableAccountReportType report) {
        // Finds the first FI whose set holds the report, then removes the row and that one entry;
        // a report missing from data only loses its row.
        Set<CorrectableOrganisationPartyType> keys = data.keySet();
        CorrectableOrganisationPartyType tmpReFi = null;
        for (CorrectableOrganisationPartyType repFI : keys) {
            if (data.containsEntry(repFI, report)) {
                tmpReFi = repFI;
                break;
            }
        }
        removeRow(accountReports, report);
        data.remove(tmpReFi, report);
    }


    /**
     * Replaces all content with the given bodies: form, table and data are cleared first, the
     * notes restart, and each non-null body adds its reports under its own reporting FI object.
     */
    public void setCrsBodyList(List<CrsBodyType> body) {
        clearForm();
        loadNotes.clear();
        if (Objects.nonNull(body)) {
            for (CrsBodyType crsBodyType : body) {
                if (Objects.nonNull(crsBodyType)) {
                    // The body's FI object itself becomes the key, so FIs of different bodies
                    // share a key only when equal by their equals and hashCode.
                    data.putAll(crsBodyType.getReportingFI(), collectAccountReports(crsBodyType));
                }
            }
            // The table shows data.values() in multimap iteration order, which can differ from the
            // order in the bodies.
            setAccountReports(data.values());
        }
    }

    /**
     * Collects all account reports of a CRS body. The CRS body schema allows multiple
     * reporting groups while CRS provides one, therefore their account reports are merged
     * into one list. Sponsor/intermediary data and pool reports are not supported by the
     * presenter - such data is dropped and noted.
     */
    @SuppressWarnings("deprecation")
    private List<CorrectableAccountReportType> collectAccountReports(CrsBodyType body) {
        List<CorrectableAccountReportType> result = new ArrayList<>();
        List<CrsBodyType.ReportingGroup> groups = body.getReportingGroup();
        boolean dropped = false;
        for (CrsBodyType.ReportingGroup grp : groups) {
            if (Objects.isNull(grp)) {
                continue;
            }
            result.addAll(grp.getAccountReport());
            // One flag per body: set when any group has a sponsor, an intermediary or at least one
            // pool report; that data is not copied into the result.
            dropped |= Objects.nonNull(grp.getSponsor())
                    || Objects.nonNull(grp.getIntermediary())
                    || !grp.getPoolReport().isEmpty();
        }
        // fi is null when the body has no FI or getRepFITin fails, and then appears as 'null' in
        // the notes.
        String fi = Objects.nonNull(body.getReportingFI()) ? getRepFITin(body.getReportingFI()) : null;
        // Example: two groups with 3 and 4 reports give a note saying 2 reporting groups were
        // merged into one list of 7 account reports. Null groups are skipped but still counted in
        // groups.size().
        if (groups.size() > 1) {
            String note = "Reporting FI " + fi + ": " + groups.size() + " reporting groups were merged into one"
                    + " list (" + result.size() + " account reports). CRS provides one reporting group per"
                    + " reporting FI.";
            logger.warn(note);
            loadNotes.add(note);
        }
        if (dropped) {
            String note = "Reporting FI " + fi + ": Sponsor, Intermediary and Pool Reports are not supported"
                    + " for CRS and were not loaded.";
            logger.warn(note);
            loadNotes.add(note);
        }
        return result;
    }

    /**
     * Returns the notes collected while loading CRS bodies (cleared afterwards).
     */
    public List<String> takeLoadNotes() {
        // Returns a copy and empties the list, so each note is handed out once; setCrsBodyList and
        // addCrsBodyList also clear it when they start.
        List<String> notes = new ArrayList<>(loadNotes);
        loadNotes.clear();
        return notes;
    }

    /**
     * Sets the map which receives every generated copy together with the live object it was
     * made from (copy = original).
     */
    public void recordCopies(Map<Object, Object> recorder) {
        // Keys are the clones made during export and values the live objects they came from, for
        // account reports and reporting FIs alike.
        copyRecorder = recorder;
    }

    /**
     * Unmodifiable view of the rows shown in the account report overview.
     */
    public List<CorrectableAccountReportType> getFindingRows() {
        // A read-only view of the table's items, so it follows later changes to the table.
        return Collections.unmodifiableList(accountReports.getItems());
    }

    /**
     * Selects the row of the given account report.
     */
    public boolean selectFindingRow(CorrectableAccountReportType report) {
        return TableRows.select(accountReports, report);
    }

    /**
     * Opens the matching detail list ({@link #showControllingPersonBut} for controlling
     * persons, {@link #showAccountPaymentsBut} for account payments) and selects the entry
     * at the given index. Returns <code>false</code> for other kinds.
     */
    public boolean showFindingEntry(FindingKind kind, int index) {
        // Only CONTROLLING_PERSON and PAYMENT are handled; each passes TableRows.openList its
        // button, the handler that opens its pop-over, the child's selectFindingEntry and the
        // index.
        if (kind == FindingKind.CONTROLLING_PERSON) {
            return TableRows.openList(showControllingPersonBut, this::handleControllingPersonPopOver,
                    ((CrsControllingPersonPresenter) controllingPersonView.getPresenter())::selectFindingEntry, index);
        }
        if (kind == FindingKind.PAYMENT) {
            return TableRows.openList(showAccountPaymentsBut, this::handleAccHolderPaymentsPopOver,
                    ((CrsPaymentPresenter) paymentView.getPresenter())::selectFindingEntry, index);
        }
        return false;
    }

    /**
     * Replaces the table rows with the given collection; clearing the items can fire the selection
     * listener with null.
     */
    private void setAccountReports(Collection<CorrectableAccountReportType> accList) {
        accountReports.getItems().clear();
        accountReports.getItems().addAll(accList);
    }


    public Set<CountryCodeType> getResidenceCountrySet() {
        return getResidenceCountrySet(null);
    }

    /**
     * Collects the distinct residence countries of account holders (individual and organisation)
     * and of controlling persons that are individuals, for one FI or, with null, for all reports
     * in data; an FI absent from data gives an empty set.
     */
    public Set<CountryCodeType> getResidenceCountrySet(CorrectableOrganisationPartyType repFI) {
        Set<CountryCodeType> countrySet = new HashSet<>();

        Collection<CorrectableAccountReportType> accReports = repFI != null
                ? data.get(repFI)
                : data.values();

        for (CorrectableAccountReportType correctableAccountReportType : accReports) {
            if (Objects.isNull(correctableAccountReportType)) {
                continue;
            }

            if (Objects.nonNull(correctableAccountReportType.getAccountHolder())) {
                if (Objects.nonNull(correctableAccountReportType.getAccountHolder().getIndividual())) {
                    countrySet.addAll(correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode());
                }
                if (Objects.nonNull(correctableAccountReportType.getAccountHolder().getOrganisation())) {
                    countrySet.addAll(correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode());
                }
            }

            for (ControllingPersonType controllingPersonType : correctableAccountReportType.getControllingPerson()) {
                if (Objects.nonNull(controllingPersonType) && Objects.nonNull(controllingPersonType.getIndividual())) {
                    countrySet.addAll(controllingPersonType.getIndividual().getResCountryCode());
                }
            }
        }
        return countrySet;
    }

    /**
     * Returns the distinct controlling persons that addControllingPerson accepts for the country,
     * across one FI's reports or all with null. An exception while reading one report is caught
     * and the loop goes on with the next report, keeping persons already added.
     */
    public Set<ControllingPersonType> getControllingPersonForCountry(CorrectableOrganisationPartyType repFI,
                                                                     CountryCodeType countryCodeType) {
        Set<ControllingPersonType> controllingPersonTypeSet = new HashSet<>();

        Collection<CorrectableAccountReportType> accReports = repFI != null
                ? data.get(repFI)
                : data.values();

        for (CorrectableAccountReportType correctableAccountReportType : accReports) {
            try {
                List<ControllingPersonType> cpList = correctableAccountReportType.getControllingPerson();
                for (ControllingPersonType controllingPersonType : cpList) {
                    boolean addCP = addControllingPerson(controllingPersonType, countryCodeType);
                    if (addCP) {
                        controllingPersonTypeSet.add(controllingPersonType);
                    }
                }
            } catch (Exception e) {
            }
        }

        return controllingPersonTypeSet;
    }


    /**
     * True only when both arguments are non-null, the person has an individual and that
     * individual's residence codes include the country.
     */
    public boolean addControllingPerson(ControllingPersonType controllingPersonType,
                                        CountryCodeType countryCodeType) {
        boolean addCP = false;
        //Output only controlling persons who have a residence reported of the current residence country of account holder
        if (controllingPersonType != null && countryCodeType != null) {
            if (controllingPersonType.getIndividual() != null) {
                if (controllingPersonType.getIndividual().getResCountryCode() != null) {
                    addCP = controllingPersonType.getIndividual().getResCountryCode().contains(countryCodeType);
                }
            }
        }
        return addCP;
    }

    /**
     * Returns the multimap's own key set, not a copy, so it changes as data changes.
     */
    public Set<CorrectableOrganisationPartyType> getReportingFIs() {
        return data.keySet();
    }

    /**
     * The TIN is the value of the FI's first IN; no IN, a null FI or any other failure yields
     * null.
     */
    protected String getRepFITin(CorrectableOrganisationPartyType reportingFI) {
        try {
            return reportingFI.getIN().get(0).getValue();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Builds one CrsBody per reporting FI in data that still has reports after filtering, from
     * clones, so live reports change only where keepGeneratedDocRefId fills an empty id. A
     * non-null residenceCountry restricts output to that country; docRefIDStart seeds the running
     * number shared by FI and account ids.
     */
    public List<CrsBodyType> generateCRSBodyList(OECDDocTypeIndicEnumType docType, String corrMsgRefID,
                                                 CountryCodeType residenceCountry, CountryCodeType senderCountryCd,
                                                 String msgRefId, boolean islist, boolean generateDocRefIDs,
                                                 String crDocId,
                                                 int docRefIDStart, boolean forceDocRefGeneration) {
        List<CrsBodyType> list = new ArrayList<>();
        /*
         * data structure to JAXB CRS
         */
        ObjectFactory objF = new ObjectFactory();
        CrsPresenter crs = manager.getCRSPresenter();

        // Null or empty arguments fall back to the main CRS presenter's sender, receiver, message
        // reference id and CR doc id.
        String sender = Objects.nonNull(senderCountryCd) ? senderCountryCd.value() : crs.getSenderCountryCd();
        String receiver = Objects.nonNull(residenceCountry) ? residenceCountry.value() : crs.getReceiverCountryCd();
        String messageRefId = isNullOrEmpty(msgRefId) ? crs.getMessageReferenceID() : msgRefId;
        String costaRicaDocId = isNullOrEmpty(crDocId) ? crs.getCRDocId() : crDocId;

        // A blank corrMsgRefID counts as none, so correction message ref ids are cleared instead
        // of set.
        boolean hasCorrMsgRef = Objects.nonNull(corrMsgRefID) && !corrMsgRefID.trim().isEmpty();
        /*
         * Singapore FI rule: reporting FI ids are generated with running number 0
         */
        boolean sgFi = DocRefIdRules.CRS_SG_FI.equals(crsConfig.getDocRefRule());
        // next numbers ids across all FIs: each FI producing a body takes one number, then each
        // generated account id takes the next, e.g. start 10 and an FI with two reports needing
        // ids give FI 10, accounts 11 and 12, and the next FI 13.
        int next = docRefIDStart;

        // asMap groups the reports by FI object; a null FI key is skipped.
        Map<CorrectableOrganisationPartyType, Collection<CorrectableAccountReportType>> mappi = data.asMap();
        for (Map.Entry<CorrectableOrganisationPartyType, Collection<CorrectableAccountReportType>> entry : mappi.entrySet()) {
            CorrectableOrganisationPartyType liveFI = entry.getKey();
            if (Objects.isNull(liveFI)){
                continue;
            }
            String repFITIN = getRepFITin(liveFI);

            List<CorrectableAccountReportType> accountReports = new ArrayList<>();
            /*
             * maps each clone back to its live account report (by identity)
             */
            Map<CorrectableAccountReportType, CorrectableAccountReportType> liveOf = new IdentityHashMap<>();

            for (CorrectableAccountReportType live :  entry.getValue()) {
                if (Objects.isNull(live)){
                    continue;
                }
                // With a country filter, reports whose holder, or for organisations any
                // controlling person, is not resident there are left out.
                if (Objects.nonNull(residenceCountry) && !isSameResidenceCode(live, residenceCountry)) {
                    continue;
                }

                // All further changes go to the clone; the live report in data stays unchanged
                // apart from keepGeneratedDocRefId.
                CorrectableAccountReportType clone = crsUtils.cloneCorrectableAccountReportType(live);

                // Controlling persons without residence in the country are dropped from the clone,
                // and a CRS_101 holder left with none is skipped entirely.
                if (Objects.nonNull(residenceCountry)) {
                    removeCPsWithOtherResidenceCode(clone, residenceCountry);
                    if (clone.getControllingPerson().isEmpty() &&
                            requiresCPs(clone.getAccountHolder())) {
                        logger.info("account not added, because all CPs were removed");
                        continue;
                    }
                }

                accountReports.add(clone);
                liveOf.put(clone, live);

                if (Objects.nonNull(copyRecorder)) {
                    copyRecorder.put(clone, live);
                }
            }

            // An FI with no remaining reports produces no body and takes no running number.
            if (accountReports.isEmpty()) {
                continue;
            }

            // The FI is cloned too and recorded against its live object when a recorder is set.
            CorrectableOrganisationPartyType reportingFI = crsUtils.cloneReportingFI(liveFI);
            if (Objects.nonNull(copyRecorder)) {
                copyRecorder.put(reportingFI, liveFI);
            }

            DocSpecType repFIDocSpec = reportingFI.getDocSpec();
            // Taken even when no FI id is generated below, so account numbers always follow the
            // FI's number.
            int fiNumber = next++;

            if (Objects.nonNull(repFIDocSpec)) {
                // Example: an FI marked OECD0 keeps that and gets no CorrMessageRefId; any other
                // FI gets docType, and a CorrMessageRefId only when one is given and docType is
                // not OECD0.
                if (!OECDDocTypeIndicEnumType.OECD_0.equals(repFIDocSpec.getDocTypeIndic())) {
                    /*
                     * OECD0 keeps its doc type indicator, all others get the provided doc type
                     */
                    repFIDocSpec.setDocTypeIndic(docType);
                }

                repFIDocSpec.setCorrMessageRefId(hasCorrMsgRef && !OECDDocTypeIndicEnumType.OECD_0.equals(repFIDocSpec.getDocTypeIndic()) ? corrMsgRefID : null);

                // An FI id is generated when it has none, or for list output unless the CRS_SG_FI
                // rule is set; under that rule the running number passed is 0 instead of fiNumber.
                if (generateDocRefIDs) {
                    boolean wasEmpty = isNullOrEmpty(repFIDocSpec.getDocRefId());
                    /*
                     * generate when no id is available yet, or for lists unless the Singapore FI rule applies
                     */
                    if (wasEmpty || (islist && !sgFi)) {
                        repFIDocSpec.setDocRefId(generateDocRefID(DocRefIdType.FI, null, repFITIN, sender, receiver,
                                sgFi ? 0 : fiNumber, costaRicaDocId, messageRefId));
                        logger.debug("setting reporting FI doc ref: " + repFIDocSpec.getDocRefId());
                        // Only in single output does a newly generated id go back to a live FI
                        // that had none; list output leaves live FIs unchanged.
                        if (!islist && wasEmpty) {
                            /* keep the generated id on the live reporting FI too */
                            keepGeneratedDocRefId(liveFI.getDocSpec(), repFIDocSpec.getDocRefId());
                        }
                    }
                }
            }

            // Every account report gets the requested docType, with no OECD0 exception here, and
            // the CorrMessageRefId or null; a missing DocSpec is created first.
            for (CorrectableAccountReportType element : accountReports) {
                if (Objects.isNull(element.getDocSpec())) {
                    element.setDocSpec(objF.createDocSpecType());
                }

                DocSpecType spec = element.getDocSpec();
                spec.setDocTypeIndic(docType);
                spec.setCorrMessageRefId(hasCorrMsgRef ? corrMsgRefID : null);

                if (generateDocRefIDs) {
                    boolean wasEmpty = isNullOrEmpty(spec.getDocRefId());
                    /*
                     * Per_LI rule: ids are regenerated for each residence country file
                     */
                    boolean perFile = Objects.nonNull(residenceCountry) && DocRefIdRules.CRS_LI.equals(crsConfig.getDocRefRule());
                    // An account id is generated when missing, when forced, or under the CRS_LI
                    // rule whenever a country filter is set, so each country output then gets its
                    // own ids.
                    if (wasEmpty || forceDocRefGeneration || perFile) {
                        // The filter country is used when set, else the holder's residence code
                        // from crsUtils.
                        String acctHolderRecCtrCd = Objects.nonNull(residenceCountry)
                                ? residenceCountry.value()
                                : crsUtils.getAcctHolderResidencCd(element);
                        spec.setDocRefId(generateDocRefID(DocRefIdType.AR, acctHolderRecCtrCd, repFITIN, sender, receiver, next++,
                                costaRicaDocId, messageRefId));
                        // liveOf finds the live report by identity, so two clones with equal
                        // content still map back to their own source.
                        if (!islist && wasEmpty) {
                            /* keep the generated id on the live account report too */
                            keepGeneratedDocRefId(liveOf.get(element).getDocSpec(), spec.getDocRefId());
                        }
                    }
                }
            }

            CrsBodyType crsBody = objF.createCrsBodyType();
            crsBody.setReportingFI(reportingFI);

            /*
             * all account reports of the reporting FI go into one reporting group
             */
            CrsBodyType.ReportingGroup repGrp = objF.createCrsBodyTypeReportingGroup();
            // One reporting group holds all remaining reports of the FI, and each body has exactly
            // that one group.
            repGrp.getAccountReport().addAll(accountReports);

            crsBody.getReportingGroup().add(repGrp);

            list.add(crsBody);
        }

        return list;
    }


    /**
     * Keeps a generated document reference id also on the live entity - only when the entity
     * had no id yet.
     */
    private void keepGeneratedDocRefId(DocSpecType liveSpec, String docRefId) {
        // Never overwrites: a live id that is already set is kept.
        if (Objects.nonNull(liveSpec) && isNullOrEmpty(liveSpec.getDocRefId())) {
            liveSpec.setDocRefId(docRefId);
        }
    }

    /**
     * True only for holders of type CRS_101; such accounts are left out of a country output once
     * all their controlling persons are removed.
     */
    private boolean requiresCPs(AccountHolderType accountHolder) {
        return (accountHolder != null) && accountHolder.getAcctHolderType() != null && accountHolder.getAcctHolderType().equals(CrsAcctHolderTypeEnumType.CRS_101);
    }

    /**
     * Removes the controlling persons without a residence in the requested country.
     * @return whether any controlling person was removed
     */
    private boolean removeCPsWithOtherResidenceCode(CorrectableAccountReportType clone, CountryCodeType residenceCountry) {
        boolean retVal = false;
        if (Objects.nonNull(residenceCountry) && Objects.nonNull(clone)) {
            // Persons are collected during the loop and removed after it, so the list is not
            // changed while it is iterated. A person without an individual has no residence codes
            // and is removed.
            List<ControllingPersonType> cpList = clone.getControllingPerson();
            /*
             * collect first, then remove
             */
            List<ControllingPersonType> removeList = new ArrayList<>();

            for (ControllingPersonType controllingPersonType : cpList) {
                List<CountryCodeType> cpCList = Objects.nonNull(controllingPersonType.getIndividual())
                        ? controllingPersonType.getIndividual().getResCountryCode()
                        : new ArrayList<>();
                boolean countryFound = false;
                for (CountryCodeType countryCodeType : cpCList) {
                    if (residenceCountry.equals(countryCodeType)) {
                        countryFound = true;
                    }
                }
                if (!countryFound) {
                    retVal = true;
                    removeList.add(controllingPersonType);
                }
            }
            cpList.removeAll(removeList);
        }
        return retVal;
    }

    /**
     * True when the holder individual or organisation lists the country, or, for an organisation
     * with at least one residence code, any controlling person does; e.g. an organisation resident
     * only in X with a person resident in Y matches filter Y but not Z.
     */
    private boolean isSameResidenceCode(CorrectableAccountReportType acc, CountryCodeType residenceCountry) {
        /*
         * Output only account holders of the country to search for
         */
        boolean retVal = false;
        if (Objects.nonNull(residenceCountry) && Objects.nonNull(acc)) {

            AccountHolderType holder = acc.getAccountHolder();

            if (Objects.nonNull(holder)) {
                PersonPartyType indi = holder.getIndividual();

                if (Objects.nonNull(indi) && Objects.nonNull(indi.getResCountryCode()) && !indi.getResCountryCode().isEmpty()) {
                    List<CountryCodeType> cList = indi.getResCountryCode();
                    for (CountryCodeType countryCodeType : cList) {
                        if (residenceCountry.equals(countryCodeType)) {
                            retVal = true;
                        }
                    }
                }

                OrganisationPartyType orga = holder.getOrganisation();
                if (Objects.nonNull(orga) && Objects.nonNull(orga.getResCountryCode()) && !orga.getResCountryCode().isEmpty()) {
                    List<CountryCodeType> cList = orga.getResCountryCode();
                    for (CountryCodeType countryCodeType : cList) {
                        if (residenceCountry.equals(countryCodeType)) {
                            retVal = true;
                        }
                    }
                    // Controlling persons are checked only inside this branch, so an organisation
                    // without residence codes never matches through them.
                    List<ControllingPersonType> cpList = acc.getControllingPerson();
                    for (ControllingPersonType controllingPersonType : cpList) {
                        List<CountryCodeType> cpCList = Objects.nonNull(controllingPersonType.getIndividual())
                                ? controllingPersonType.getIndividual().getResCountryCode()
                                : new ArrayList<>();
                        for (CountryCodeType countryCodeType : cpCList) {
                            if (residenceCountry.equals(countryCodeType)) {
                                retVal = true;
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }


    /**
     * Generates an AR id into the form's DocRefId field.
     */
    @FXML
    private void handleDocRefUpdateClick() {
        setDocRefID(docRefID_TF, DocRefIdType.AR);
    }


    /**
     * Passes a snapshot of the table rows to the search dialog and blocks until it closes; a
     * confirmed index selects, focuses and scrolls to that row, which runs the selection listener
     * and its unsaved changes prompt.
     */
    @FXML
    private void handleAcctHoldSearchClick() {
        logger.debug("handleSearchClick");
        ((CrsAcctsearchPresenter) searchView.getPresenter()).setAccList(Arrays.asList(accountReports.getItems().toArray(new CorrectableAccountReportType[accountReports.getItems().size()])));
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
     * Replaces the combo content with the given FIs; null leaves the combo empty.
     */
    public void setReportingFIsList(List<CorrectableOrganisationPartyType> reportingFIsList) {
        // Captured before the combo is cleared, since clearing its items changes the selection and
        // can run handleChange, which sets unsavedChanges.
        boolean pending = unsavedChanges;
        /*
         * With pending unsaved changes only the combo box content is replaced and the equal
         * reporting FI is re-selected; otherwise the selected report is shown again.
         */
        CorrectableOrganisationPartyType selectedFI = reportingFI_CB.getSelectionModel().getSelectedItem();
        reportingFI_CB.getItems().clear();
        if (Objects.nonNull(reportingFIsList)) {
            reportingFI_CB.getItems().addAll(reportingFIsList);
        }

        if (pending) {
            if (Objects.nonNull(selectedFI)) {
                for (CorrectableOrganisationPartyType fi : reportingFI_CB.getItems()) {
                    // Matches the old selection by identity or crsUtils.equal, so an equal FI in
                    // the new list is re-selected even if it is another object.
                    if (fi == selectedFI || crsUtils.equal(fi, selectedFI)) {
                        reportingFI_CB.getSelectionModel().select(fi);
                        break;
                    }
                }
            }
            // Pending edits stay pending.
            unsavedChanges = true;
        } else {
            // Without pending edits the selected report, or an empty form when none is selected,
            // is shown again, which also re-selects its FI through findFI.
            showAccountReportDetail(accountReports.getSelectionModel().getSelectedItem());
        }
    }


    public double getNumberOfAccounts() {
        return getNumberOfAccounts(null);
    }


    /**
     * With an FI, counts that FI's distinct reports in data, 0 for an unknown FI; with null,
     * counts table rows.
     */
    public double getNumberOfAccounts(CorrectableOrganisationPartyType repFI) {
        if (repFI != null) {
            return data.get(repFI).size();
        } else {
            if (Objects.nonNull(accountReports)) {
                return accountReports.getItems().size();
            } else {
                return 0;
            }
        }
    }


    public BigDecimal getAmount() {
        return getAmount(null);
    }


    /**
     * Sums account balances of one FI's reports in data, or with null of all table rows; reports
     * without a balance are skipped and none at all gives zero, e.g. 100.00 and 25.50 give 125.50.
     */
    public BigDecimal getAmount(CorrectableOrganisationPartyType repFI) {
        BigDecimal retVal = BigDecimal.ZERO;
        if (repFI != null) {
            Set<CorrectableAccountReportType> subList = data.get(repFI);
            retVal = subList.stream().filter(acc -> acc != null && acc.getAccountBalance() != null)
                    .map(acc -> acc.getAccountBalance().getValue())
                    .reduce((x, y) -> x.add(y)).orElse(BigDecimal.ZERO);
        } else {
            ObservableList<CorrectableAccountReportType> list = accountReports.getItems();
            for (CorrectableAccountReportType correctableAccountReportType : list) {
                if (Objects.nonNull(correctableAccountReportType) && Objects.nonNull(correctableAccountReportType.getAccountBalance()) &&
                        Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue())) {
                    retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
                }
            }
        }
        return retVal;
    }


    /**
     * Number of distinct residence countries from getResidenceCountrySet, for one FI or all with
     * null.
     */
    public double getNumberOfCountries(CorrectableOrganisationPartyType repFI) {
        return getResidenceCountrySet(repFI).size();
    }


    public double getNumberOfCountries() {
        return getNumberOfCountries(null);
    }


    /**
     * Unlike setCrsBodyList, keeps the current form, table and data and merges the bodies in.
     */
    public void addCrsBodyList(List<CrsBodyType> body) {
        loadNotes.clear();
        if (Objects.nonNull(body)) {

            for (CrsBodyType crsBodyType : body) {

                if (Objects.isNull(crsBodyType))
                    continue;

                CorrectableOrganisationPartyType repFi = crsBodyType.getReportingFI();

                // An existing key equal by crsUtils.equal replaces the body's own FI object, so
                // the new reports join that key instead of creating a second entry for the same
                // FI.
                Set<CorrectableOrganisationPartyType> keys = data.keySet();
                for (CorrectableOrganisationPartyType cP : keys) {
                    if (crsUtils.equal(repFi, cP)) {
                        /*
                         * associate reporting FI
                         */
                        repFi = cP;
                        break;
                    }
                }
                // Set semantics: a report object already stored under that FI is not added twice.
                data.putAll(repFi, collectAccountReports(crsBodyType));
            }
            setAccountReports(data.values());
        }
    }

    /**
     * Looks up by the FI's equals and hashCode, unlike addCrsBodyList and setReportingFIsList,
     * which compare with crsUtils.equal.
     */
    public boolean containsDataForReportingFI(CorrectableOrganisationPartyType party) {
        return data.containsKey(party);
    }


    /**
     * This presenter supplies no message reference id of its own.
     */
    @Override
    protected String getMessageRefID() {
        return null;
    }

    @Override
    protected String getReceivingCountryCode() {
        return "";
    }
}
