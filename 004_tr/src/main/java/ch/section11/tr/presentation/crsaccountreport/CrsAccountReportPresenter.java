/*
 * Runs a JavaFX form for creating, editing and exporting CRS account reports, each filed under the
 * reporting FI chosen in a combo box. The multimap data is the store of reports; the
 * accountReports table mostly shows data.values(), though some row actions change the table alone.
 * Selecting a row loads the report into the form and the nested individual, organisation, payment
 * and controlling-person views through showAccountReportDetail; edits call handleChange, which
 * keeps unsavedChanges, the status image and the add button up to date. insertOrUpdate rebuilds a
 * report from the form and swaps it into both data and the table. setCrsBodyList and
 * addCrsBodyList load reports grouped by FI, generateCRSBodyList exports them with optional
 * country filtering and doc-ref numbering, and initialize must run before setUrugay or any
 * handler, since it creates the nested views.
 */
package ch.section11.tr.presentation.crsaccountreport;

import ch.section11.pdf.CRSCustomerInfoPDFWriter;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AcctNumberTypeEnumType;
import ch.section11.tr.crs.ControllingPersonType;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.crs.OrganisationPartyType;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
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
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.DocRefIdType;
import ch.section11.tr.util.Utils;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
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
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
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
 * Presenter for the account-report screen; it reads and writes state inherited from
 * AbstractCRSPresenter, such as unsavedChanges, crsUtils, crsConfig, manager and the
 * running-number helpers used for doc ref IDs.
 */
public class CrsAccountReportPresenter extends AbstractCRSPresenter
{
    static final Logger logger = LoggerFactory.getLogger(CrsAccountReportPresenter.class);
    /**
     * Built once in initialize and shown inside dialogStage; handleAcctHoldSearchClick hands it a
     * fresh copy of the table rows before each showing.
     */
    private CrsAcctsearchView searchView;

    /**
     * Injected writer used by handlePrintAcctReportClick to turn the selected report into a PDF
     * file.
     */
    @Inject
    CRSCustomerInfoPDFWriter pdfPrinter;

    @FXML
    private TextField accountNumber_TF;
    @FXML
    private ComboBox<AcctNumberTypeEnumType> acctNumberType_CB;
    @FXML
    private ComboBox<CorrectableOrganisationPartyType> reportingFI_CB;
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
    /**
     * Together with averageCurCode_TF and accountAverage_LB this field is visible only while
     * isUrugay is true, and insertOrUpdate reads it only in that case.
     */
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

    /**
     * Visible only while orga_RB is selected, because controlling persons are read into a report
     * only for organisation holders.
     */
    @FXML
    private Button showControllingPersonBut;
    @FXML
    private Button addAccountHoldButton;

    @FXML
    private Button acctHoldSearchButton;

    @FXML
    private ToggleGroup typeToggle;

    /**
     * indi_RB and orga_RB choose which holder view in stacki is visible; insertOrUpdate treats
     * every state other than indi_RB selected as an organisation holder.
     */
    @FXML
    private RadioButton indi_RB;
    @FXML
    private RadioButton orga_RB;

    /**
     * Rows are CorrectableAccountReportType objects stored in data; after bulk doc-ref changes or
     * loads the rows are cleared and refilled from data.values(), whose order HashMultimap leaves
     * unspecified.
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
     * Receives the joined error list written by isEntryValid, or the message from showDialog when
     * no running number was entered.
     */
    @FXML
    private TextArea detailsArea;

    @FXML
    private StackPane stacki;

    /**
     * Window-modal stage owned by the manager's stage; it hosts the account holder search view and
     * blocks in showAndWait until closed.
     */
    private Stage dialogStage;

    /**
     * The four nested views are created in initialize; their presenters are reached by casting
     * getPresenter() to the concrete presenter or to Validateable.
     */
    private CrsOrganisationView orgaView;
    private CrsIndividualView indiView;
    private CrsPaymentView paymentView;
    private CrsControllingPersonView controllingPersonView;

    /**
     * Store of all reports keyed by reporting FI. HashMultimap keeps a given (FI, report) pair
     * only once and no order, and its lookups rely on the equals and hashCode of the generated CRS
     * types.
     */
    private SetMultimap<CorrectableOrganisationPartyType, CorrectableAccountReportType> data = HashMultimap.create();

    @FXML
    private ImageView imageView;

    /**
     * Flag bound to the visibility of the preexisting and top-balance toggles and the average
     * fields; insertOrUpdate also checks it before reading the average amount and those two flags.
     */
    private BooleanProperty isUrugay = new SimpleBooleanProperty(false);

    /**
     * Passes the flag on to the individual and controlling-person presenters; it dereferences
     * indiView and controllingPersonView, so it needs initialize to have run.
     */
    public void setUrugay(boolean isUru)
    {
        isUrugay.set(isUru);
        ((CrsIndividualPresenter) indiView.getPresenter()).setUrugay(isUru);
        ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setUrugay(isUru);
    }

    /**
     * Order matters here: the nested views must exist before addListener attaches to their
     * changedProperty, and manager.getStage() must already be available because the search dialog
     * is owned by it.
     */
    public void initialize(URL location, ResourceBundle resources)
    {
        orgaView = new CrsOrganisationView();
        indiView = new CrsIndividualView();
        paymentView = new CrsPaymentView();
        ((CrsPaymentPresenter) paymentView.getPresenter()).setCloseButtonListener(eventHandler);

        controllingPersonView = new CrsControllingPersonView();
        ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setCloseButtonListener(eventHandler);

        // Only the organisation and individual views share stacki; payments and controlling
        // persons are shown in popovers instead.
        stacki.getChildren().addAll(orgaView.getView(), indiView.getView());

        // Each holder view is visible exactly while its radio button is selected, so with neither
        // button selected both views are hidden.
        orgaView.getView().visibleProperty().bind(orga_RB.selectedProperty());
        indiView.getView().visibleProperty().bind(indi_RB.selectedProperty());

        searchView = new CrsAcctsearchView();
        dialogStage = new Stage();
        dialogStage.setTitle("Account Holder Search");
        dialogStage.initModality(Modality.WINDOW_MODAL);
        // initOwner has to be set before the stage is first shown, which is why it happens here
        // rather than in the search handler.
        dialogStage.initOwner(manager.getStage());

        CrsAcctsearchPresenter searchPresenter = ((CrsAcctsearchPresenter) searchView.getPresenter());
        searchPresenter.setDialogStage(dialogStage);

        dialogStage.setScene(new Scene(searchView.getView()));

        // Both currency fields suggest CurrCodeType constants as the user types; the text is still
        // parsed by CurrCodeType.fromValue when a report is built.
        TextFields.bindAutoCompletion(curCode_TF, CurrCodeType.values());
        TextFields.bindAutoCompletion(averageCurCode_TF, CurrCodeType.values());

        crsHelper.fillAccountNumberTypeCombox(acctNumberType_CB);
        // Shows each FI as its TIN, then "- " and its name, so TIN 123 and name Bank render as
        // "123- Bank"; a null entry renders as an empty string.
        reportingFI_CB.setConverter(new StringConverter<CorrectableOrganisationPartyType>()
        {
            @Override
            public String toString(CorrectableOrganisationPartyType object)
            {
                if (object != null)
                {
                    return crsUtils.getReportingFiTIN(object) + "- " + crsUtils.getReportingFiName(object);
                }
                else
                {
                    return "";
                }
            }

            @Override
            public CorrectableOrganisationPartyType fromString(String string)
            {
                // Returning null means typed text can never be turned back into a party, so the FI
                // has to be picked from the items list.
                return null;
            }
        });

        // The preexisting and top-balance toggles only appear in isUrugay mode;
        // showAccountReportDetail still fills them from any report.
        preexistingAccount_TB.visibleProperty().bind(isUrugay);
        topBalanceAccount_TB.visibleProperty().bind(isUrugay);

        accountAverage_TF.visibleProperty().bind(isUrugay);
        averageCurCode_TF.visibleProperty().bind(isUrugay);
        accountAverage_LB.visibleProperty().bind(isUrugay);

        showControllingPersonBut.visibleProperty().bind(orga_RB.selectedProperty());
        // The popover is created after the nested views exist and before listeners are added,
        // since later popover handlers use it.
        popover = createPopOver();
        addListener();

    }

    /**
     * Wires row selection, the row context menu, change tracking for every input, live validation
     * colouring of amount and currency fields, the table cell values and the default currency on
     * focus.
     */
    private void addListener()
    {
        // When the selected row changes while the form holds unsaved edits, the user is asked
        // first; OK writes the form back over oldValue through insertOrUpdate(true, oldValue)
        // before newValue is loaded.
        accountReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) ->
        {
            if (unsavedChanges)
            {
                Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
                dialog.setTitle("Please confirm");
                dialog.setHeaderText("Unsaved Changes");
                dialog.setContentText("Do you want to apply your changes?");

                Optional<ButtonType> result = dialog.showAndWait();
                if (result.get() == ButtonType.OK)
                {
                    insertOrUpdate(true, oldValue);
                }
            }
            // Runs whether or not the user confirmed, so declined edits are replaced by the newly
            // selected report, or by an empty form when newValue is null.
            showAccountReportDetail(newValue);
        });

        // Each row gets its own context menu, but its actions read the table's current selection
        // rather than the row object.
        accountReports.setRowFactory(tableView ->
        {
            final TableRow<CorrectableAccountReportType> row = new TableRow<>();

            final ContextMenu contextMenu = new ContextMenu();

            final MenuItem removeMenuItem = new MenuItem("Remove");
            removeMenuItem.setOnAction(event -> handleRemoveAcctReportClick());

            contextMenu.getItems().add(removeMenuItem);

            final MenuItem dupliMenuItem = new MenuItem("Duplicate");
            dupliMenuItem.setOnAction(event -> handleDuplicateAcctReportClick());

            contextMenu.getItems().add(dupliMenuItem);
            contextMenu.getItems().add(new SeparatorMenuItem());

            final MenuItem printMenuItem = new MenuItem("Print");
            printMenuItem.setOnAction(event -> handlePrintAcctReportClick());

            contextMenu.getItems().add(printMenuItem);

            row.setContextMenu(contextMenu);

            return row;
        });

        ((CrsIndividualPresenter) indiView.getPresenter()).changedProperty()
                .addListener((observable, oldValue, newValue) -> handleChange());
        ((CrsOrganisationPresenter) orgaView.getPresenter()).changedProperty()
                .addListener((observable, oldValue, newValue) -> handleChange());

        // Text listeners fire on programmatic setText as well as typing, so loading a report also
        // calls handleChange; showAccountReportDetail resets unsavedChanges at its end for that
        // reason.
        accountNumber_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        docRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());
        corrDocRefID_TF.textProperty().addListener((observable, oldValue, newValue) -> handleChange());

        // The combo boxes fire their action when their value changes, including select() calls
        // made in code, while toggle and radio buttons fire it only when clicked.
        reportingFI_CB.setOnAction(event -> handleChange());
        acctNumberType_CB.setOnAction(event -> handleChange());

        accountClosed_TB.setOnAction(event -> handleChange());
        undocumentedAccount_TB.setOnAction(event -> handleChange());
        dormantAccount_TB.setOnAction(event -> handleChange());
        topBalanceAccount_TB.setOnAction(event -> handleChange());
        preexistingAccount_TB.setOnAction(event -> handleChange());
        indi_RB.setOnAction(event -> handleChange());
        orga_RB.setOnAction(event -> handleChange());

        // Colours the balance field light when it is empty or a valid decimal and red otherwise; a
        // change that differs only in letter case skips the recolouring, but handleChange always
        // runs.
        accountBalance_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
            {
                if (validDecimalNumberOrEmpty(accountBalance_TF))
                {
                    accountBalance_TF.setStyle("-fx-background-color: #FEFEFE");
                }
                else
                {
                    accountBalance_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleChange();
        });
        // Forces upper case by calling setText, which re-enters this listener; typing "c" gives
        // old "" and new "c", so the text becomes "C", and the second pass sees "c" and "C" equal
        // ignoring case and stops.
        curCode_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
            {
                curCode_TF.setText(newValue.toUpperCase());
                if (isValidCurrencyCode(curCode_TF))
                {
                    curCode_TF.setStyle("-fx-background-color: #FEFEFE");
                }
                else
                {
                    curCode_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleChange();
        });

        // Same check as the balance field, applied to the average amount shown in isUrugay mode.
        accountAverage_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
            {
                if (validDecimalNumberOrEmpty(accountAverage_TF))
                {
                    accountAverage_TF.setStyle("-fx-background-color: #FEFEFE");
                }
                else
                {
                    accountAverage_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleChange();
        });
        // Same upper-casing and colouring as curCode_TF, applied to the average amount's currency
        // field.
        averageCurCode_TF.textProperty().addListener((observable, oldValue, newValue) ->
        {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue))
            {
                averageCurCode_TF.setText(newValue.toUpperCase());
                if (isValidCurrencyCode(averageCurCode_TF))
                {
                    averageCurCode_TF.setStyle("-fx-background-color: #FEFEFE");
                }
                else
                {
                    averageCurCode_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleChange();
        });

        // Cell values are computed from the report each time a cell is built; they are plain
        // properties, not bound to the report, so later changes to a report show only when the
        // rows are set again.
        accNumberColumn.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getAcctHoldAccountNumber(cellData.getValue())));
        accNameColumn.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getAcctHoldName(cellData.getValue())));
        accTinColumn.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getAcctHoldTIN(cellData.getValue())));
        accTypeColumn.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getAcctHoldAccountType(cellData.getValue())));
        accBalanceColumn.setCellValueFactory(cellData -> new SimpleStringProperty(crsUtils.getAcctHoldBalance(cellData.getValue())));

        // When the currency field gains focus while empty, it is filled with the configured
        // default currency, which also runs the currency listener above.
        curCode_TF.focusedProperty().addListener((observable, oldValue, newValue) ->
        {
            if (newValue)
            {
                if (Objects.isNull(curCode_TF.getText()) || curCode_TF.getText().isEmpty())
                {
                    setCurrencyCode(curCode_TF, crsConfig.getDefaultCurrency());
                }

            }
        });
    }

    /**
     * Prints the selected report alone; the proposed file name is the extracted account number, an
     * underscore, today's date from LocalDate.now() in ISO form and ".pdf".
     */
    private void handlePrintAcctReportClick()
    {
        CorrectableAccountReportType acctReport = accountReports.getSelectionModel().getSelectedItem();

        File iniDir = Utils.getLastUsedFolderAsFile();

        // With no remembered folder, the master data working directory is the fallback start
        // folder.
        if (Objects.isNull(iniDir))
        {
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        // The start folder is applied only if it exists and is a directory; iniDir is passed on to
        // initFC either way.
        if (iniDir.exists()
            && iniDir.isDirectory())
        {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select Report", iniDir, crsUtils.extractAccountNumber(acctReport) + "_" + LocalDate.now() + ".pdf", new FileChooser.ExtensionFilter("PDF", "*.pdf"), new FileChooser.ExtensionFilter("All File", "*.*"));

        File report = fC.showSaveDialog(manager.getStage());

        // A null result means the save dialog was cancelled, so nothing is printed.
        if (Objects.nonNull(report))
        {
            ArrayList<CorrectableAccountReportType> acctList = new ArrayList<>();
            acctList.add(accountReports.getSelectionModel().getSelectedItem());
            CorrectableOrganisationPartyType repFI = reportingFI_CB.getSelectionModel().getSelectedItem();

            // Reporting period and message spec come from the main CRS presenter, so the PDF
            // carries the header of the message being edited.
            String repPeriod = manager.getCRSPresenter().getReportingPeriode();
            MessageSpecType msgSpec = manager.getCRSPresenter().getMessageSpec();

            boolean printed = pdfPrinter.printSingleDocument(repFI, acctList, repPeriod, msgSpec, report);

            // printSingleDocument reports success as a boolean; false leads to an error dialog,
            // true to a notification holding the file path.
            if (!printed)
            {
                manager.showError("Documentation", "Generation failed. Please check log file for further information.", "FAILED!", "OK");
            }
            else
            {
                manager.showLinkNotification("Documentation Generated", report.getAbsolutePath(), true);
            }
        }
    }

    /**
     * Builds a report from the form and stores it under the selected FI. With isAutoSave true it
     * replaces reportToUpdate where it stands in the table; with false it replaces the selected
     * row, or appends when no row is selected, and then clears the form.
     */
    private void insertOrUpdate(boolean isAutoSave, CorrectableAccountReportType reportToUpdate)
    {
        ObjectFactory oFac = new ObjectFactory();

        boolean valid = true;
        ArrayList<String> errorMessages = new ArrayList<>();

        CorrectableOrganisationPartyType reportingFI = reportingFI_CB.getSelectionModel().getSelectedItem();

        String accountNumber = accountNumber_TF.getText().trim();

        // All checks run before giving up, so every problem is collected into errorMessages rather
        // than only the first.
        if (accountNumber.isEmpty())
        {
            errorMessages.add("Account number is a required field.");
            valid = false;
        }

        MonAmntType accountBalance = oFac.createMonAmntType();

        // CurrCodeType.fromValue throws IllegalArgumentException for text that is not a known
        // code, including empty text, and that is turned into an error message here.
        try
        {
            accountBalance.setCurrCode(CurrCodeType.fromValue(curCode_TF.getText()));
        }
        catch (IllegalArgumentException e)
        {
            errorMessages.add(curCode_TF.getText() + " is not a valid currency code. Please enter a valid code.");
            valid = false;
        }

        try
        {
            // An empty or non-numeric balance throws NumberFormatException. setScale(2, 4) uses
            // BigDecimal's rounding mode 4, ROUND_HALF_UP, so "12.345" becomes 12.35 and "7"
            // becomes 7.00, and that text is written back into the field.
            BigDecimal pB = new BigDecimal(accountBalance_TF.getText());
            pB = pB.setScale(2, 004);
            accountBalance_TF.setText(pB.toString());
            accountBalance.setValue(pB);
        }
        catch (NumberFormatException nof)
        {
            errorMessages.add(accountBalance_TF.getText() + " is not a valid number for account balance");
            valid = false;
        }

        // Payments are read for both holder kinds; controlling persons, the organisation and its
        // holder type only when the individual button is not selected.
        List<PaymentType> paymentsList = crsHelper.getPaymentsListFromView(paymentView);

        List<ControllingPersonType> conPersList = null;

        DocSpecType docSpec = oFac.createDocSpecType();
        docSpec.setDocRefId(CrsUtils.convertZeroLengthToNull(docRefID_TF.getText()));
        docSpec.setCorrDocRefId(CrsUtils.convertZeroLengthToNull(corrDocRefID_TF.getText()));

        PersonPartyType indi = null;
        OrganisationPartyType orga = null;
        CrsAcctHolderTypeEnumType orgType = null;

        if (indi_RB.isSelected())
        {
            indi = ((CrsIndividualPresenter) indiView.getPresenter()).getPersonPartyType();
        }
        else
        {
            conPersList = crsHelper.getControllingPersonListFromView(controllingPersonView);
            orga = ((CrsOrganisationPresenter) orgaView.getPresenter()).getOrganisationPartyType();
            orgType = ((CrsOrganisationPresenter) orgaView.getPresenter()).getAcctHolderType();
        }

        // An invalid form is only logged: nothing is stored, the table is untouched and
        // unsavedChanges keeps its value.
        if (!valid)
        {
            String finalMessage = errorMessages.stream().collect(Collectors.joining("\n"));
            logger.error(finalMessage);
            return;
        }

        // These values are read only after validation passes and feed straight into
        // generateCorrectableAccountReportType.
        AcctNumberTypeEnumType accountNumberType = acctNumberType_CB.getSelectionModel().getSelectedItem();
        Boolean isClosed = accountClosed_TB.isSelected();
        Boolean isDormant = dormantAccount_TB.isSelected();
        Boolean isUndocumented = undocumentedAccount_TB.isSelected();

        CorrectableAccountReportType report = crsUtils.generateCorrectableAccountReportType(accountBalance, accountNumber, docSpec, conPersList, paymentsList, indi, orga, orgType, accountNumberType, isClosed, isDormant, isUndocumented);

        // The average amount and the preexisting and top-balance flags are added only in isUrugay
        // mode and only when a report was generated.
        if (isUrugay.get() && Objects.nonNull(report))
        {
            MonAmntType avgAccount = oFac.createMonAmntType();

            try
            {
                avgAccount.setCurrCode(CurrCodeType.fromValue(averageCurCode_TF.getText()));
            }
            catch (IllegalArgumentException e)
            {
                errorMessages.add(averageCurCode_TF.getText() + " is not a valid currency code. Please enter a valid code.");
                valid = false;
            }

            try
            {
                BigDecimal pB = new BigDecimal(accountAverage_TF.getText());
                pB = pB.setScale(2, 004);
                accountAverage_TF.setText(pB.toString());
                avgAccount.setValue(pB);
            }
            catch (NumberFormatException nof)
            {
                errorMessages.add(accountAverage_TF.getText() + " is not a valid number for account balance");
                valid = false;
            }

            report.setAccountAverage(avgAccount);

            // Both flags live on the account number object, so they are set only when the report
            // has one.
            if (Objects.nonNull(report.getAccountNumber()))
            {
                Boolean isPreexisting = preexistingAccount_TB.isSelected();
                Boolean isTopAccount = topBalanceAccount_TB.isSelected();

                report.getAccountNumber().setPreexistingAccount(isPreexisting);
                report.getAccountNumber().setTopBalanceAccount(isTopAccount);
            }
        }

        // The new report is filed under the FI selected when this method started; the old entry is
        // removed below under the FI that findFI finds for it.
        data.put(reportingFI, report);

        if (!isAutoSave)
        {
            int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();

            CorrectableAccountReportType tmpAcct = accountReports.getSelectionModel().getSelectedItem();
            // findFI also selects the found FI in reportingFI_CB as a side effect, which marks the
            // form as changed; unsavedChanges is therefore cleared after it.
            CorrectableOrganisationPartyType tmpRepFi = findFI(tmpAcct);
            unsavedChanges = false;
            // Keeping the row position: with row 2 selected the new report is inserted at 2, the
            // old one moves to 3 and is then removed by identity, leaving the new report at 2.
            if (selectedIndex >= 0)
            {
                data.remove(tmpRepFi, tmpAcct);
                accountReports.getItems().add(selectedIndex, report);
                accountReports.getItems().remove(tmpAcct);
            }
            else
            {
                accountReports.getItems().add(report);
            }
            // unsavedChanges was already set false above, so the selection listener fired by
            // clearSelection does not ask for confirmation again; it loads an empty form.
            accountReports.getSelectionModel().clearSelection();
            clearAccountHolderFormWithoutList();
        }
        else
        {
            // findFI also selects the old report's FI in reportingFI_CB, so after an autosave the
            // combo shows that FI until the new row is loaded.
            CorrectableOrganisationPartyType tmpRepFi = findFI(reportToUpdate);
            data.remove(tmpRepFi, reportToUpdate);
            int i = accountReports.getItems().indexOf(reportToUpdate);
            if (i >= 0)
            {
                // Inserting before removing keeps the replacement at the same index as
                // reportToUpdate; if it is no longer in the table the new report is appended.
                accountReports.getItems().add(i, report);
                accountReports.getItems().remove(reportToUpdate);
            }
            else
            {
                accountReports.getItems().add(report);
            }
        }
        ((CrsPaymentPresenter) paymentView.getPresenter()).changedProperty().set(false);
        ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).changedProperty().set(false);

    }

    /**
     * Clearing the selection first makes the later Add append a new report instead of replacing
     * the source row; the holder, controlling persons, currency and FI are kept while
     * account-specific fields and payments are emptied.
     */
    private void handleDuplicateAcctReportClick()
    {
        CorrectableAccountReportType item = accountReports.getSelectionModel().getSelectedItem();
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
        addAccountHoldButton.setText("ADD TO LIST");
    }

    /**
     * For every report in data, across all FIs, the current DocRefId moves into CorrDocRefId and
     * DocRefId becomes an empty string; the table is then rebuilt from data.
     */
    public void correctAllDocRefIDs()
    {
        for (CorrectableAccountReportType correctableAccountReportType : data.values())
        {
            correctableAccountReportType.getDocSpec().setCorrDocRefId(correctableAccountReportType.getDocSpec().getDocRefId());
            correctableAccountReportType.getDocSpec().setDocRefId("");
        }
        accountReports.getItems().clear();
        accountReports.getItems().addAll(data.values());
    }

    /**
     * Blanks DocRefId for every stored report but leaves CorrDocRefId, then rebuilds the table
     * from data.
     */
    public void clearAllDocRefIDs()
    {
        Set<Map.Entry<CorrectableOrganisationPartyType, CorrectableAccountReportType>> keys = data.entries();
        for (Map.Entry<CorrectableOrganisationPartyType, CorrectableAccountReportType> entry : keys)
        {
            CorrectableAccountReportType correctableAccountReportType = entry.getValue();
            correctableAccountReportType.getDocSpec().setDocRefId("");
        }

        if (unsavedChanges)
        {
            unsavedChanges = false;
        }
        accountReports.getItems().clear();
        accountReports.getItems().addAll(data.values());

    }

    /**
     * The rule comes from the account-holder rule, else the general rule, else UUID. The user may
     * be asked once for a starting running number, then each report gets an AR ID built from its
     * holder's residence code and its FI's TIN, and the counter advances after each.
     */
    public void resetAllDocRefIDs()
    {
        DocRefIdRules rule = crsConfig.getAcctHolderDocRefRule();

        if (Objects.isNull(rule))
        {
            rule = crsConfig.getDocRefRule();
        }

        if (Objects.isNull(rule))
        {
            rule = DocRefIdRules.UUID;
        }

        // The returned width is the character count used to format each following running number;
        // rules without a case in setRunningNumber return 0.
        int runNumLength = setRunningNumber(rule);

        Set<Map.Entry<CorrectableOrganisationPartyType, CorrectableAccountReportType>> keys = data.entries();
        for (Map.Entry<CorrectableOrganisationPartyType, CorrectableAccountReportType> entry : keys)
        {
            CorrectableAccountReportType correctableAccountReportType = entry.getValue();
            CorrectableOrganisationPartyType reportingFI = entry.getKey();

            String acctHolderRecCtrCd = crsUtils.getAcctHolderResidencCd(correctableAccountReportType);
            String reportingFI_IN = crsUtils.getReportingFiTIN(reportingFI);

            correctableAccountReportType.getDocSpec().setDocRefId(generateDocRefID(DocRefIdType.AR, acctHolderRecCtrCd, reportingFI_IN));

            setCurrentRunningNumber(getNextRunningNumberAsString(runNumLength));

        }

        if (unsavedChanges)
        {
            unsavedChanges = false;
        }
        accountReports.getItems().clear();
        accountReports.getItems().addAll(data.values());

    }

    /**
     * Maps a doc-ref rule to a running-number width and asks the user for a start value; for
     * example CRS_MY_AR gives width 6. Rules without a case, such as UUID, return 0 and show no
     * dialog, while CRS_FI returns 0 but still asks.
     */
    private int setRunningNumber(DocRefIdRules rule)
    {
        int retVal = 0;

        TextInputDialog dialog = null;
        Optional<String> result = null;

        switch (rule)
        {
            case CRS_CL_AR:
                retVal = 9;
                showDialog(9, "Chile Account Document Reference ID requires a running number (sequence).");
                break;
            case CRS_IL:
                retVal = 9;
                showDialog(9, "Account Holder Document Reference ID requires a running number.");
                break;
            case CRS_FI:
                retVal = 0;
                showDialog(retVal, "Finnish Account Holder Document Reference ID requires a running number.");
                break;
            case CRS_MY_AR:
                retVal = 6;
                showDialog(retVal, "Malaysian Account Holder Document Reference ID requires a running number.");
                break;
            case CRS_AL_AR:
                retVal = 10;
                showDialog(retVal, "Albanian Account Holder Document Reference ID requires a running number.");
                break;
            case CRS_CA_SL:
                retVal = 4;
                showDialog(retVal, "Canadia slip Document Reference ID requires a running number.");
                break;
            case CRS_CR_ACC:
                retVal = 8;
                showDialog(retVal, "Costa Rica Account Holder Document Reference ID require a running number.\nAt least +1 compared to the reporing FI running number.");
                break;
            case CRS_IT:
                retVal = 10;
                showDialog(retVal, "Italian Account Holder Document Reference ID require a running number.");
                break;
            case CRS_SM:
                retVal = 1;
                showDialog(retVal, "San Marino Account Holder Document Reference ID require a running number.");
                break;
            default:
                break;
        }

        return retVal;
    }

    /**
     * The dialog is prefilled with the next running number at the given width. OK stores whatever
     * text was entered, even empty text, as the current running number; Cancel only writes a note
     * to detailsArea, and callers go on generating IDs either way.
     */
    private void showDialog(int charCnt, String headerText)
    {
        TextInputDialog dialog;
        Optional<String> result;
        dialog = new TextInputDialog(getNextRunningNumberAsString(charCnt));
        dialog.setTitle("Account Holder Document Reference ID");
        dialog.setContentText("Please enter:");
        dialog.setHeaderText(headerText);

        result = dialog.showAndWait();
        if (result.isPresent())
        {
            setCurrentRunningNumber(result.get());
        }
        else
        {
            detailsArea.setText("No number given, cannot generate document reference ID!");
        }
    }

    /**
     * Generates one doc ref ID into tf using the same rule chain as resetAllDocRefIDs, the first
     * residence country of whichever holder type is selected, and the TIN of the FI in the combo
     * box.
     */
    protected void setDocRefID(TextField tf, DocRefIdType type)
    {
        DocRefIdRules rule = crsConfig.getAcctHolderDocRefRule();

        if (Objects.isNull(rule))
        {
            rule = crsConfig.getDocRefRule();
        }

        if (Objects.isNull(rule))
        {
            rule = DocRefIdRules.UUID;
        }

        String acctHolderRecCtrCd = "";

        try
        {
            // Any failure, such as a holder with no residence country, is logged and leaves the
            // country code as the empty string set above.
            acctHolderRecCtrCd = indi_RB.isSelected() ? ((CrsIndividualPresenter) indiView.getPresenter()).getPersonPartyType().mGetResidenceCountryCode(0) : ((CrsOrganisationPresenter) orgaView.getPresenter()).getOrganisationPartyType().mGetResidenceCountryCode(0);
        }
        catch (Exception e)
        {
            logger.error("Problem generating accountHolder receiving country code", e);
        }

        // The returned width is not used here; the call is made for its prompt, which sets the
        // running number used by generateDocRefID.
        setRunningNumber(rule);
        String docRef = generateDocRefID(type, acctHolderRecCtrCd, crsUtils.getReportingFiTIN(reportingFI_CB.getValue()));

        tf.setText(docRef);
    }

    /**
     * Linear search over the FI keys for the first one holding this report; as a side effect it
     * selects that FI in reportingFI_CB. Returns null when no FI holds the report, and with the
     * same report under two FIs the pick depends on HashMultimap's iteration order.
     */
    private CorrectableOrganisationPartyType findFI(CorrectableAccountReportType report)
    {
        CorrectableOrganisationPartyType tmpRepFi = null;
        // reportingFI search
        Set<CorrectableOrganisationPartyType> keys = data.keySet();
        for (CorrectableOrganisationPartyType correctableOrganisationPartyType : keys)
        {
            if (data.containsEntry(correctableOrganisationPartyType, report))
            {
                reportingFI_CB.getSelectionModel().select(correctableOrganisationPartyType);
                tmpRepFi = correctableOrganisationPartyType;
                break;
            }
        }
        return tmpRepFi;
    }

    /**
     * Empties the form and then fills it from the report, touching each section only when that
     * part of the report is non-null; a null report leaves an empty form in "ADD TO LIST" mode.
     * The field setters fire change listeners, which is why unsavedChanges is reset at the end.
     */
    private void showAccountReportDetail(CorrectableAccountReportType report)
    {
        clearAccountHolderFormWithoutList();
        if (Objects.nonNull(report))
        {
            findFI(report);

            FIAccountNumberType acctNumber = report.getAccountNumber();
            if (Objects.nonNull(acctNumber))
            {
                setTextFieldSave(acctNumber.getValue(), accountNumber_TF);
                if (Objects.nonNull(acctNumber.getAcctNumberType()))
                {
                    acctNumberType_CB.getSelectionModel().select(acctNumber.getAcctNumberType());
                }

                setCheckBoxSave(acctNumber.isClosedAccount(), accountClosed_TB);
                setCheckBoxSave(acctNumber.isDormantAccount(), dormantAccount_TB);
                setCheckBoxSave(acctNumber.isUndocumentedAccount(), undocumentedAccount_TB);
                setCheckBoxSave(acctNumber.isPreexistingAccount(), preexistingAccount_TB);
                setCheckBoxSave(acctNumber.isTopBalanceAccount(), topBalanceAccount_TB);
            }

            MonAmntType acctBalance = report.getAccountBalance();
            if (Objects.nonNull(acctBalance))
            {
                if (Objects.nonNull(acctBalance.getCurrCode()))
                {
                    setTextFieldSave(acctBalance.getCurrCode().value(), curCode_TF);
                }
                if (Objects.nonNull(acctBalance.getValue()))
                {
                    setTextFieldSave(acctBalance.getValue().toString(), accountBalance_TF);
                }
            }

            MonAmntType avgBalance = report.getAccountAverage();

            if (Objects.nonNull(avgBalance))
            {
                if (Objects.nonNull(avgBalance.getCurrCode()))
                {
                    setTextInputControlSave(avgBalance.getCurrCode().value(), averageCurCode_TF);
                }
                if (Objects.nonNull(avgBalance.getValue()))
                {
                    setTextInputControlSave(avgBalance.getValue().toString(), accountAverage_TF);
                }
            }

            AccountHolderType acctHolder = report.getAccountHolder();
            if (Objects.nonNull(acctHolder))
            {
                PersonPartyType indi = acctHolder.getIndividual();
                if (Objects.nonNull(indi))
                {
                    ((CrsIndividualPresenter) indiView.getPresenter()).setPersonPartyType(indi);
                    indi_RB.setSelected(true);
                }
                else
                {
                    OrganisationPartyType orga = acctHolder.getOrganisation();
                    CrsAcctHolderTypeEnumType orgaType = acctHolder.getAcctHolderType();

                    if (Objects.nonNull(orga))
                    {
                        ((CrsOrganisationPresenter) orgaView.getPresenter()).setOrganisationPartyType(orga);
                        orga_RB.setSelected(true);
                    }
                    if (Objects.nonNull(orgaType))
                    {
                        ((CrsOrganisationPresenter) orgaView.getPresenter()).setCrsAcctHolderType(orgaType);
                        orga_RB.setSelected(true);
                    }
                }
            }

            ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).setControllingPersonList(report.getControllingPerson());
            // The button's style shows whether the loaded controlling persons pass their
            // presenter's validation; the payments button below works the same way.
            setButtonStyleClass(showControllingPersonBut, ((Validateable) controllingPersonView.getPresenter()));

            ((CrsPaymentPresenter) paymentView.getPresenter()).setPaymentList(report.getPayment());
            setButtonStyleClass(showAccountPaymentsBut, ((Validateable) paymentView.getPresenter()));

            DocSpecType docSpec = report.getDocSpec();
            if (Objects.nonNull(docSpec))
            {
                setTextFieldSave(docSpec.getDocRefId(), docRefID_TF);
                setTextFieldSave(docSpec.getCorrDocRefId(), corrDocRefID_TF);
            }
            addAccountHoldButton.setText("UPDATE");
            // handleChange updates the status image and marks the form changed; resetAddButton
            // with true then puts back the unchanged look, since the form now matches the stored
            // report.
            handleChange();
            resetAddButton(addAccountHoldButton, "add-button-med", true);
        }
        else
        {
            addAccountHoldButton.setText("ADD TO LIST");
            handleChange();
            imageView.setImage(null);
        }
        unsavedChanges = false;
    }

    @FXML
    private void handleAddAccountClick()
    {
        // Called from the add/update button; passing false takes the path that replaces the
        // selected row or appends and then clears the form.
        insertOrUpdate(false, null);
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler)
    {
    }

    @FXML
    private void handleClearFormClick()
    {
        // Confirmation is needed because clearForm drops every report from both the table and
        // data, not just the current form.
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Remove all Account Holder Reports");
        dialog.setContentText("All existing reports will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK)
        {
            clearForm();
        }
    }

    @Override
    public void clearForm()
    {
        // The form is emptied first and then the table items and the multimap, so no stored report
        // remains.
        clearAccountHolderFormWithoutList();

        if (Objects.nonNull(accountReports.getItems()))
        {
            accountReports.getItems().clear();
        }
        data.clear();
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator)
    {
    }

    /**
     * Judged by table rows, not by data.
     */
    @Override
    public boolean containsData()
    {
        return !accountReports.getItems().isEmpty();
    }

    /**
     * Counts the entries present on entry, logs them and returns whether the count is unchanged;
     * the method adds no entries itself, so it returns true for any input, including null.
     */
    @Override
    public boolean isValid(List<String> errors)
    {
        if (Objects.isNull(errors))
        {
            errors = new ArrayList<>();
        }
        int noOfInititalErrors = errors.size();
        logger.error(errors.stream().collect(Collectors.joining("\n")));
        return (errors.size() == noOfInititalErrors);
    }

    /**
     * The add button is disabled while the form is empty; the image is okImage when isEntryValid
     * passes, nokImage when it fails on a non-empty form and nothing for an empty form.
     */
    private void setImageAndButton()
    {
        addAccountHoldButton.setDisable(!acctHolderContainsData());
        if (isEntryValid())
        {
            imageView.setImage(okImage);
        }
        else
        {
            if (acctHolderContainsData())
            {
                imageView.setImage(nokImage);
            }
            else
            {
                imageView.setImage(null);
            }
        }
    }

    /**
     * Closing-popover counterpart of handleChange: a non-empty form is marked unsaved only when
     * the payment or controlling-person presenter reports a change, and because both flags are
     * reset before a popover opens, just opening and closing one leaves the state as it was.
     */
    public void handleChangeWithoutUpdate()
    {
        setImageAndButton();

        if (!acctHolderContainsData())
        {
            detailsArea.clear();
            unsavedChanges = false;
            resetAddButton(addAccountHoldButton, "add-button-med", true);
        }
        else
        {
            if (((CrsPaymentPresenter) paymentView.getPresenter()).changedProperty().get()
                || ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).changedProperty().get())
            {
                unsavedChanges = true;
                resetAddButton(addAccountHoldButton, "add-button-med", false);
            }
        }
    }

    /**
     * Called for every field edit: an empty form clears the details and unsaved state, and any
     * form with data is marked as having unsaved changes.
     */
    public void handleChange()
    {
        setImageAndButton();

        if (!acctHolderContainsData())
        {
            detailsArea.clear();
            unsavedChanges = false;
            resetAddButton(addAccountHoldButton, "add-button-med", true);
        }
        else
        {

            unsavedChanges = true;
            resetAddButton(addAccountHoldButton, "add-button-med", false);
        }
    }

    /**
     * True as soon as any FI or number-type selection, any main text field, any of the three main
     * toggles or any nested view reports data.
     */
    private boolean acctHolderContainsData()
    {
        boolean retVal = reportingFI_CB.getSelectionModel().getSelectedIndex() >= 0
                || acctNumberType_CB.getSelectionModel().getSelectedIndex() >= 0 || !isNullOrEmpty(accountNumber_TF) || !isNullOrEmpty(curCode_TF)
                || !isNullOrEmpty(accountBalance_TF) || !isNullOrEmpty(curCode_TF) || !isNullOrEmpty(docRefID_TF)
                || !isNullOrEmpty(corrDocRefID_TF) || accountClosed_TB.isSelected() || undocumentedAccount_TB.isSelected()
                || dormantAccount_TB.isSelected()
                // Individual
                || ((Validateable) indiView.getPresenter()).containsData()
                // Organisation
                || ((Validateable) orgaView.getPresenter()).containsData()
                // Payment
                || ((Validateable) paymentView.getPresenter()).containsData()
                // Controlling Person
                || ((Validateable) controllingPersonView.getPresenter()).containsData()
                ;
        return retVal;
    }

    /**
     * Runs every check and gathers all messages instead of stopping at the first. The balance must
     * be a decimal here, while the field's listener also accepts an empty value, so an empty
     * balance looks normal but still fails this check. Only the selected holder type is validated,
     * and its presenter appends its own messages through isValid.
     */
    private boolean isEntryValid()
    {
        boolean retVal = true;

        ArrayList<String> errors = new ArrayList<>();
        if (reportingFI_CB.getSelectionModel().getSelectedIndex() < 0)
        {
            errors.add("No reporting FI selected");
            retVal = false;
        }
        if (isNullOrEmpty(accountNumber_TF))
        {
            errors.add("Mandatory field account number is missing");
            retVal = false;
        }
        if (isNullOrEmpty(curCode_TF))
        {
            errors.add("Account Number Currency is missing");
            retVal = false;
        }
        if (!isValidCurrencyCode(curCode_TF))
        {
            errors.add("Invalid currency code: " + curCode_TF.getText());
            retVal = false;
        }
        if (!validDecimalNumber(accountBalance_TF))
        {
            errors.add("Account balance is not a number: " + accountBalance_TF.getText());
            retVal = false;
        }

        if (indi_RB.isSelected())
        {
            if (!isValidatorValid(((Validateable) indiView.getPresenter())))
            {
                ((Validateable) indiView.getPresenter()).isValid(errors);
                retVal = false;
            }
        }
        else
        {
            if (!isValidatorValid(((Validateable) orgaView.getPresenter())))
            {
                ((Validateable) orgaView.getPresenter()).isValid(errors);
                retVal = false;
            }
        }

        if (!isValidatorValid(((Validateable) paymentView.getPresenter())))
        {
            errors.add("Invalid payment data");
            retVal = false;
        }

        if (!isValidatorValid(((Validateable) controllingPersonView.getPresenter())))
        {
            errors.add("Invalid controlling person data");
            retVal = false;
        }

        // Writing detailsArea here is a side effect of every setImageAndButton call, so the error
        // list follows each keystroke.
        if (!retVal)
        {
            detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
        }
        else
        {
            detailsArea.clear();
        }

        return retVal;
    }

    /**
     * The close handler restyles the payments button and runs handleChangeWithoutUpdate; the
     * changed flag is reset before showing, so only edits made in this popover session count as
     * unsaved.
     */
    @FXML
    private void handleAccHolderPaymentsPopOver()
    {
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showAccountPaymentsBut, ((Validateable) paymentView.getPresenter()), this, CrsAccountReportPresenter::handleChangeWithoutUpdate);
        ((CrsPaymentPresenter) paymentView.getPresenter()).changedProperty().set(false);
        showPopOver(paymentView, "Account Holder Payments", showAccountPaymentsBut, PopOver.ArrowLocation.LEFT_CENTER, eve);
    }

    /**
     * Same pattern as the payments popover, applied to the controlling-person view.
     */
    @FXML
    private void handleControllingPersonPopOver()
    {
        EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(showControllingPersonBut, ((Validateable) controllingPersonView.getPresenter()), this, CrsAccountReportPresenter::handleChangeWithoutUpdate);
        ((CrsControllingPersonPresenter) controllingPersonView.getPresenter()).changedProperty().set(false);
        showPopOver(controllingPersonView, "Account Holder Substantial Owner", showControllingPersonBut, PopOver.ArrowLocation.RIGHT_CENTER, eve);
    }

    /**
     * Empties the form first and only then removes the selection, so the selection listener that
     * fires next loads an empty form.
     */
    @FXML
    private void clearWithSelection()
    {
        clearAccountHolderFormWithoutList();

        int selectedIndex = accountReports.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0)
        {
            accountReports.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    /**
     * Resets every field, toggle, nested view, button style and the status image, but leaves the
     * table and data alone. setDisable(true) follows resetAddButton so the add button ends up
     * disabled whatever resetAddButton changed; the FI selection is cleared near the end.
     */
    private void clearAccountHolderFormWithoutList()
    {
        accountNumber_TF.clear();
        acctNumberType_CB.getSelectionModel().clearSelection();
        accountClosed_TB.setSelected(false);
        dormantAccount_TB.setSelected(false);
        undocumentedAccount_TB.setSelected(false);
        topBalanceAccount_TB.setSelected(false);
        preexistingAccount_TB.setSelected(false);
        accountBalance_TF.clear();
        curCode_TF.clear();
        accountAverage_TF.clear();
        averageCurCode_TF.clear();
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
        imageView.setImage(null);

    }

    /**
     * Finds the selected report's FI with the same search as findFI, including selecting it in the
     * combo, then removes the pair from data and the row from the table.
     */
    private void handleRemoveAcctReportClick()
    {
        CorrectableAccountReportType report = accountReports.getSelectionModel().getSelectedItem();
        Set<CorrectableOrganisationPartyType> keys = data.keySet();
        CorrectableOrganisationPartyType tmpReFi = null;
        for (CorrectableOrganisationPartyType correctableOrganisationPartyType : keys)
        {
            if (data.containsEntry(correctableOrganisationPartyType, report))
            {
                reportingFI_CB.getSelectionModel().select(correctableOrganisationPartyType);
                tmpReFi = correctableOrganisationPartyType;
                break;
            }
        }
        data.remove(tmpReFi, report);
        accountReports.getItems().remove(report);
    }

    /**
     * Only the table's items are cleared; data keeps its reports, and any later rebuild from
     * data.values() shows them again.
     */
    @FXML
    private void handleAcctHoldClearListClick()
    {
        accountReports.getItems().clear();
    }

    /**
     * Replaces everything: the form and store are cleared, then each body's reports from its first
     * reporting group only are filed under that body's FI; bodies with equal FIs merge under one
     * key. A null list leaves everything empty.
     */
    public void setCrsBodyList(List<CrsBodyType> body)
    {
        clearForm();
        if (Objects.nonNull(body))
        {
            for (CrsBodyType crsBodyType : body)
            {
                CorrectableOrganisationPartyType repFi = crsBodyType.getReportingFI();
                if (Objects.nonNull(crsBodyType.getReportingGroup())
                    && !crsBodyType.getReportingGroup().isEmpty()
                    && Objects.nonNull(crsBodyType.getReportingGroup().get(0))
                    && Objects.nonNull(crsBodyType.getReportingGroup().get(0).getAccountReport()))
                {
                    data.putAll(repFi, crsBodyType.getReportingGroup().get(0).getAccountReport());
                }
            }
            setAccountReports(data.values());
        }
    }

    /**
     * Replaces the table rows with the given reports, in the collection's iteration order.
     */
    private void setAccountReports(Collection<CorrectableAccountReportType> accList)
    {
        accountReports.getItems().clear();
        accountReports.getItems().addAll(accList);
    }

    /**
     * 
     * @return all residence country codes from all account holder and controlling persons
     */
    public Set<CountryCodeType> getResidenceCountrySet()
    {
        return getResidenceCountrySet(null);
    }

    /**
     * 
     * @param repFI
     *            returns only all residence country codes from an reporting FI with all account holder and controlling persons
     * @return
     */
    public Set<CountryCodeType> getResidenceCountrySet(CorrectableOrganisationPartyType repFI)
    {
        Set<CountryCodeType> countrySet = new HashSet<>();
        Collection<CorrectableAccountReportType> accReports = repFI != null ? data.get(repFI) : data.values();

        for (CorrectableAccountReportType correctableAccountReportType : accReports)
        {
            try
            {
                countrySet.addAll(correctableAccountReportType.getAccountHolder().getIndividual().getResCountryCode());
            }
            catch (Exception e)
            {
                // no indi
            }
            try
            {
                countrySet.addAll(correctableAccountReportType.getAccountHolder().getOrganisation().getResCountryCode());
            }
            catch (Exception e)
            {
                // no orga
            }
            try
            {
                List<ControllingPersonType> cpList = correctableAccountReportType.getControllingPerson();
                for (ControllingPersonType controllingPersonType : cpList)
                {
                    countrySet.addAll(controllingPersonType.getIndividual().getResCountryCode());
                }
            }
            catch (Exception e)
            {
                // no CP
            }
        }
        return countrySet;
    }

    /**
     * 
     * @param repFI
     * @param countryCodeType
     * @return all controllingPerson from the reporting FI and matching residence code
     */
    public Set<ControllingPersonType> getControllingPersonForCountry(CorrectableOrganisationPartyType repFI, CountryCodeType countryCodeType)
    {
        // A null repFI searches every report; a report without a controlling-person list is
        // skipped through the catch.
        Set<ControllingPersonType> controllingPersonTypeSet = new HashSet<>();
        Collection<CorrectableAccountReportType> accReports = repFI != null ? data.get(repFI) : data.values();
        
        for (CorrectableAccountReportType correctableAccountReportType : accReports)
        {
            try
            {
                List<ControllingPersonType> cpList = correctableAccountReportType.getControllingPerson();
                for (ControllingPersonType controllingPersonType : cpList)
                {
                    if (addControllingPerson(controllingPersonType, countryCodeType))
                    {
                        controllingPersonTypeSet.add(controllingPersonType);
                    }
                }
            }
            catch (Exception e)
            {
                // no CP
            }
        }
        return controllingPersonTypeSet;
    }

    /**
     * 
     * @param controllingPersonType
     * @param countryCodeType
     * @return true if CP has residence code equals with code from countryCodeType, false otherwise
     */
    public boolean addControllingPerson(ControllingPersonType controllingPersonType, CountryCodeType countryCodeType)
    {
        boolean addCP = false;

        if (controllingPersonType != null && countryCodeType != null && controllingPersonType.getIndividual() != null && controllingPersonType.getIndividual().getResCountryCode() != null)
        {
            addCP = controllingPersonType.getIndividual().getResCountryCode().contains(countryCodeType);
        }

        return addCP;
    }

    /**
     * 
     * @return all reporting FIs
     */
    public Set<CorrectableOrganisationPartyType> getReportingFIs()
    {
        // Returns data's live key set view, so later changes to data show through it, and removing
        // a key through it removes that FI's reports from data.
        Set<CorrectableOrganisationPartyType> list = data.keySet();
        return list;
    }

    /**
     * TIN is taken as the value of the FI's first IN entry; a null FI, null list or empty list all
     * end up returning null.
     */
    protected String getRepFITin(CorrectableOrganisationPartyType reportingFI)
    {
        try
        {
            return reportingFI.getIN().get(0).getValue();
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Builds one CrsBody per FI that ends up with at least one report. With a residence country,
     * matching reports are cloned and stripped of foreign controlling persons; without one, the
     * stored reports themselves are used, so the DocSpec edits below change them in place.
     * docRefIDStart is a local counter: with start 5 the FI ID uses 5 and its reports get 6, 7 and
     * so on.
     */
    public List<CrsBodyType> generateCRSBodyList(OECDDocTypeIndicEnumType docType, String corrMsgRefID, CountryCodeType residenceCountry, CountryCodeType senderCountryCd, String repYear, boolean islist, boolean generateDocRefIDs, String docRefIDPrefix,
            int docRefIDStart, boolean forceDocRefGeneration)
    {

        List<CrsBodyType> list = new ArrayList<>();
        ObjectFactory objF = new ObjectFactory();

        // asMap groups the multimap by FI, so every FI appears once with all its reports.
        Map<CorrectableOrganisationPartyType, Collection<CorrectableAccountReportType>> mappi = data.asMap();

        for (Map.Entry<CorrectableOrganisationPartyType, Collection<CorrectableAccountReportType>> entry : mappi.entrySet())
        {
            CorrectableOrganisationPartyType reportingFI = entry.getKey();
            String repFITIN = getRepFITin(reportingFI);
            Collection<CorrectableAccountReportType> accountReports = new ArrayList<>();
            if (Objects.nonNull(residenceCountry))
            {
                Collection<CorrectableAccountReportType> origList = entry.getValue();

                for (CorrectableAccountReportType correctableAccountReportType : origList)
                {
                    if (isSameResidenceCode(correctableAccountReportType, residenceCountry))
                    {
                        CorrectableAccountReportType clone = crsUtils.cloneCorrectableAccountReportType(correctableAccountReportType);
                        boolean hasCPs = !clone.getControllingPerson().isEmpty();
                        removeCPsWithOtherResidenceCode(clone, residenceCountry);
                        // A CRS_101 holder whose controlling persons were all removed by the
                        // country filter is left out of this body.
                        if (clone.getControllingPerson().isEmpty() && requiresCPs(clone.getAccountHolder()))
                        {
                            logger.info("account not added, because all CPs were removed");
                            continue;
                        }
                        accountReports.add(clone);
                    }
                }
            }
            else
            {
                accountReports = entry.getValue();
            }

            if (!accountReports.isEmpty())
            {

                if (Objects.nonNull(reportingFI))
                {
                    DocSpecType repFIDocSpec = reportingFI.getDocSpec();

                    if (Objects.nonNull(repFIDocSpec))
                    {
                        // An OECD_0 indicator on the FI is kept; any other value is replaced by
                        // the requested docType.
                        if (!OECDDocTypeIndicEnumType.OECD_0.equals(repFIDocSpec.getDocTypeIndic()))
                        {
                            repFIDocSpec.setDocTypeIndic(docType);
                        }

                        // A blank or null corrMsgRefID clears any CorrMessageRefId left from an
                        // earlier export.
                        if (Objects.nonNull(corrMsgRefID) && !corrMsgRefID.trim().isEmpty())
                        {
                            reportingFI.getDocSpec().setCorrMessageRefId(corrMsgRefID);
                        }
                        else
                        {
                            reportingFI.getDocSpec().setCorrMessageRefId(null);
                        }

                        if (generateDocRefIDs)
                        {
                            // if List of different aCountry, then run with country Receiver as a country for RepFI
                            if (Objects.nonNull(residenceCountry)
                                && DocRefIdRules.CRS_LI.equals(crsConfig.getDocRefRule())
                                || islist)
                            {
                                repFIDocSpec.setDocRefId(generateDocRefID(
                                        manager.getCRSPresenter().getSenderIN(),
                                        senderCountryCd,
                                        residenceCountry,
                                        repYear,
                                        repFITIN,
                                        DocRefIdType.FI,
                                        docRefIDPrefix,
                                        docRefIDStart,
                                        manager.getCRSPresenter().getMessageReferenceID()));

                                logger.debug("setting reporting FI doc ref (isList) : " + repFIDocSpec.getDocRefId());
                            }
                            else
                            {
                                // Otherwise an existing FI doc ref ID is kept and only a missing
                                // one is generated.
                                if (isNullOrEmpty(repFIDocSpec.getDocRefId()))
                                {
                                    repFIDocSpec.setDocRefId(generateDocRefID(
                                            manager.getCRSPresenter().getSenderIN(),
                                            senderCountryCd,
                                            residenceCountry,
                                            repYear,
                                            repFITIN,
                                            DocRefIdType.FI,
                                            docRefIDPrefix,
                                            docRefIDStart,
                                            manager.getCRSPresenter().getMessageReferenceID()));
                                }
                            }
                        }
                    }
                    reportingFI.setDocSpec(repFIDocSpec);

                    for (CorrectableAccountReportType element : accountReports)
                    {
                        // Every exported report takes the requested docType, unlike the FI, where
                        // OECD_0 is preserved.
                        element.getDocSpec().setDocTypeIndic(docType);
                        if (Objects.nonNull(corrMsgRefID) && !corrMsgRefID.trim().isEmpty())
                        {
                            element.getDocSpec().setCorrMessageRefId(corrMsgRefID);
                        }
                        else
                        {
                            element.getDocSpec().setCorrMessageRefId(null);
                        }

                        if (generateDocRefIDs)
                        {
                            // with a residence country and the LI rule every account report gets a new ID without the FI TIN
                            if (Objects.nonNull(residenceCountry) && DocRefIdRules.CRS_LI.equals(crsConfig.getDocRefRule()))
                            {
                                element.getDocSpec().setDocRefId(
                                        generateDocRefID(
                                                manager.getCRSPresenter().getSenderIN(),
                                                senderCountryCd,
                                                residenceCountry,
                                                repYear,
                                                null,
                                                DocRefIdType.AR,
                                                docRefIDPrefix,
                                                ++docRefIDStart, // suffix start
                                                manager.getCRSPresenter().getMessageReferenceID()));
                            }
                            else
                            {
                                // Elsewhere an existing report ID survives unless
                                // forceDocRefGeneration is set; an empty or missing one is always
                                // generated.
                                if (!isNullOrEmpty(element.getDocSpec().getDocRefId()) && !forceDocRefGeneration)
                                {
                                    // keep the existing doc ref ID
                                }
                                else
                                {
                                    element.getDocSpec().setDocRefId(
                                            generateDocRefID(
                                                    manager.getCRSPresenter().getSenderIN(),
                                                    senderCountryCd,
                                                    residenceCountry,
                                                    repYear,
                                                    repFITIN,
                                                    DocRefIdType.AR, // type
                                                    docRefIDPrefix,
                                                    ++docRefIDStart, // suffix start
                                                    manager.getCRSPresenter().getMessageReferenceID()));
                                }
                            }
                        }

                    }
                    CrsBodyType crsBody = objF.createCrsBodyType();
                    // The body gets a clone of the FI, so later changes to the stored FI do not
                    // reach the exported body, whereas the account reports are added as they are.
                    crsBody.setReportingFI(crsUtils.cloneReportingFI(reportingFI));
                    CrsBodyType.ReportingGroup repGrp = objF.createCrsBodyTypeReportingGroup();
                    repGrp.getAccountReport().addAll(accountReports);

                    crsBody.getReportingGroup().add(repGrp);

                    list.add(crsBody);
                }
            }
        }
        return list;
    }

    /**
     * Only the CRS_101 holder type counts as needing controlling persons; a null holder or holder
     * type gives false.
     */
    private boolean requiresCPs(AccountHolderType accountHolder)
    {
        return (accountHolder != null && accountHolder.getAcctHolderType() != null && accountHolder.getAcctHolderType().equals(CrsAcctHolderTypeEnumType.CRS_101));
    }

    /**
     * Removes, in place on the clone's list, every controlling person whose individual has no
     * residence matching the country; a person without an individual has an empty list and is
     * removed. Matches are gathered into removeList first so the list is not changed while
     * iterating, and the result says whether any were removed.
     */
    private boolean removeCPsWithOtherResidenceCode(CorrectableAccountReportType clone, CountryCodeType residenceCountry)
    {
        boolean retVal = false;
        if (Objects.nonNull(residenceCountry) && Objects.nonNull(clone))
        {
            List<ControllingPersonType> cpList = clone.getControllingPerson();

            List<ControllingPersonType> removeList = new ArrayList<>();

            for (ControllingPersonType controllingPersonType : cpList)
            {
                List<CountryCodeType> cpCList = Objects.nonNull(controllingPersonType.getIndividual()) ? controllingPersonType.getIndividual().getResCountryCode() : new ArrayList<>();
                boolean countryFound = false;
                for (CountryCodeType countryCodeType : cpCList)
                {
                    if (residenceCountry.equals(countryCodeType))
                    {
                        countryFound = true;
                    }
                }

                if (!countryFound)
                {
                    retVal = true;
                    removeList.add(controllingPersonType);
                }
            }
            cpList.removeAll(removeList);
        }
        return retVal;

    }

    /**
     * True when the individual holder's or the organisation's residence list contains the country,
     * or, only when the organisation's own list is non-empty, when any controlling person's does.
     * An organisation resident in A with a controlling person resident in B therefore matches a
     * filter on B.
     */
    private boolean isSameResidenceCode(CorrectableAccountReportType acc, CountryCodeType residenceCountry)
    {
        boolean retVal = false;

        if (Objects.nonNull(residenceCountry) && Objects.nonNull(acc))
        {
            AccountHolderType holder = acc.getAccountHolder();

            if (Objects.nonNull(holder))
            {
                PersonPartyType indi = holder.getIndividual();

                if (Objects.nonNull(indi) && Objects.nonNull(indi.getResCountryCode()) && !indi.getResCountryCode().isEmpty())
                {
                    List<CountryCodeType> cList = indi.getResCountryCode();
                    for (CountryCodeType countryCodeType : cList)
                    {
                        if (residenceCountry.equals(countryCodeType))
                        {
                            retVal = true;
                        }
                    }
                }

                OrganisationPartyType orga = holder.getOrganisation();

                if (Objects.nonNull(orga) && Objects.nonNull(orga.getResCountryCode()) && !orga.getResCountryCode().isEmpty())
                {
                    List<CountryCodeType> cList = orga.getResCountryCode();
                    for (CountryCodeType countryCodeType : cList)
                    {
                        if (residenceCountry.equals(countryCodeType))
                        {
                            retVal = true;
                        }
                    }

                    // Controlling Person Search when orga and resCountryCode
                    List<ControllingPersonType> cpList = acc.getControllingPerson();
                    for (ControllingPersonType controllingPersonType : cpList)
                    {
                        List<CountryCodeType> cpCList = Objects.nonNull(controllingPersonType.getIndividual()) ? controllingPersonType.getIndividual().getResCountryCode() : new ArrayList<>();
                        for (CountryCodeType countryCodeType : cpCList)
                        {
                            if (residenceCountry.equals(countryCodeType))
                            {
                                retVal = true;
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    @FXML
    private void handleDocRefUpdateClick()
    {
        // Generates a fresh AR doc ref ID into the DocRefId field of the form; it reaches the
        // stored report only when the form is saved.
        setDocRefID(docRefID_TF, DocRefIdType.AR);
    }

    @FXML
    private void handleAcctHoldSearchClick()
    {
        // The search presenter receives an array copy of the rows, so its list is fixed in size
        // and separate from the table's list.
        logger.debug("handleSearchClick");

        ((CrsAcctsearchPresenter) searchView.getPresenter()).setAccList(Arrays.asList(accountReports.getItems().toArray(new CorrectableAccountReportType[accountReports.getItems().size()])));

        dialogStage.showAndWait();

        // Only an OK with a non-negative index changes the selection, which in turn fires the
        // selection listener and may ask about unsaved changes.
        if (((CrsAcctsearchPresenter) searchView.getPresenter()).isOkClicked())
        {
            int select = ((CrsAcctsearchPresenter) searchView.getPresenter()).getSearchIndex();

            // Check if the selected row is allowed
            if (select >= 0)
            {
                accountReports.getSelectionModel().clearAndSelect(select);
                accountReports.getFocusModel().focus(select);
                accountReports.scrollTo(select);
            }
        }
    }

    /**
     * Clearing the items drops the combo's selection, so the selected report is reloaded to select
     * its FI again through findFI; with no row selected the form is emptied instead.
     */
    public void setReportingFIsList(List<CorrectableOrganisationPartyType> reportingFIsList)
    {
        reportingFI_CB.getItems().clear();
        if (Objects.nonNull(reportingFIsList))
        {
            reportingFI_CB.getItems().addAll(reportingFIsList);
        }
        showAccountReportDetail(accountReports.getSelectionModel().getSelectedItem());
    }

    public double getNumberOfAccounts()
    {
        return getNumberOfAccounts(null);
    }

    /**
     * With an FI the count comes from data, and an unknown FI gives 0 because the multimap returns
     * an empty set; without one it counts table rows.
     */
    public double getNumberOfAccounts(CorrectableOrganisationPartyType repFI)
    {
        if (repFI != null)
        {
            return data.get(repFI).size();
        }

        if (Objects.nonNull(accountReports))
        {
            return accountReports.getItems().size();
        }
        return 0;
    }

    public BigDecimal getAmount()
    {
        return getAmount(null);
    }

    /**
     * With an FI, balances from data are summed through a stream that skips reports without a
     * balance object; without one, table rows are summed, skipping null balances and values, so
     * rows of 10.00 and 2.50 give 12.50.
     */
    public BigDecimal getAmount(CorrectableOrganisationPartyType repFI)
    {
        BigDecimal retVal = new BigDecimal("0");

        if (repFI != null)
        {
            Set<CorrectableAccountReportType> subList = data.get(repFI);
            retVal = subList.stream().filter(acc -> acc != null && acc.getAccountBalance() != null).map(acc -> acc.getAccountBalance().getValue()).reduce((x, y) -> x.add(y)).orElse(BigDecimal.ZERO);
        }
        else
        {
            ObservableList<CorrectableAccountReportType> list = accountReports.getItems();

            for (CorrectableAccountReportType correctableAccountReportType : list)
            {
                if (Objects.nonNull(correctableAccountReportType)
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance())
                    && Objects.nonNull(correctableAccountReportType.getAccountBalance().getValue()))
                {
                    retVal = retVal.add(correctableAccountReportType.getAccountBalance().getValue());
                }
            }
        }
        return retVal;
    }

    /**
     * Number of distinct residence country codes for the FI's reports, or all reports when repFI
     * is null.
     */
    public double getNumberOfCountries(CorrectableOrganisationPartyType repFI)
    {
        return getResidenceCountrySet(repFI).size();
    }

    public double getNumberOfCountries()
    {
        return getNumberOfCountries(null);
    }

    /**
     * Merges without clearing: an incoming FI that crsUtils.equal matches with a stored key is
     * replaced by that key so its reports join the existing group, and unmatched FIs become new
     * keys. The table is then rebuilt from data.
     */
    public void addCrsBodyList(List<CrsBodyType> body)
    {
        if (Objects.nonNull(body))
        {
            for (CrsBodyType crsBodyType : body)
            {
                CorrectableOrganisationPartyType repFi = crsBodyType.getReportingFI();

                Set<CorrectableOrganisationPartyType> keys = data.keySet();

                for (CorrectableOrganisationPartyType cP : keys)
                {
                    if (crsUtils.equal(repFi, cP))
                    {
                        repFi = cP;
                        break;
                    }
                }

                if (Objects.nonNull(crsBodyType.getReportingGroup())
                    && !crsBodyType.getReportingGroup().isEmpty()
                    && Objects.nonNull(crsBodyType.getReportingGroup().get(0))
                    && Objects.nonNull(crsBodyType.getReportingGroup().get(0).getAccountReport()))
                {
                    data.putAll(repFi, crsBodyType.getReportingGroup().get(0).getAccountReport());
                }
            }
            setAccountReports(data.values());
        }
    }

    /**
     * Key lookup uses the party's equals and hashCode, not the crsUtils.equal comparison used by
     * addCrsBodyList.
     */
    public boolean containsDataForReportingFI(CorrectableOrganisationPartyType party)
    {
        return data.containsKey(party);
    }

    @Override
    protected String getMessageRefID()
    {
        return null;
    }

    @Override
    protected String getReceivingCountryCode()
    {
        return "";
    }

}
