/*
 * Backs a JavaFX form where pool reports are entered, each with a pool type, an account count, a
 * balance with currency, DocRefIDs, a reporting FI and an optional sponsor or intermediary, and
 * kept in a table. Field listeners check input as it is typed and call handleChange, which keeps
 * the unsavedChanges flag and the add button in step with whether the form holds data.
 * insertOrUpdate turns the form into a report through generatePoolReport, links it to its parties
 * and places it in the table. generateFatcaTypeList reads the table and both combo lists and
 * groups the reports into one FatcaType per reporting FI, generating missing DocRefIDs from a
 * running number that getNextRunningNumber exposes afterwards. initialize must run first, and
 * setReportingFIsList has to fill the combos before reports can be linked or grouped.
 */
package ch.section11.tr.presentation.poolreport;

import static java.lang.String.join;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static java.util.stream.Collectors.joining;

import ch.section11.tr.Validateable;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.Link;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.ContextMenuRows;
import ch.section11.tr.presentation.FatcaIsoNumeric;
import ch.section11.tr.presentation.ListReplace;
import ch.section11.tr.presentation.TableRows;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.util.Callback;
import javafx.util.StringConverter;

import javax.inject.Inject;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter for pool reports.
 */
public class PoolReportPresenter extends AbstractForm8966Presenter {

    /** global logger. */
    static final Logger logger = LoggerFactory.getLogger(PoolReportPresenter.class);

    /**
     * Injected configuration; in this class it only supplies the transmitter GIIN that isValid
     * requires at the start of every pool report DocRefID.
     */
    @Inject
    Form8966Configuration config;

    /* DATA SECTION: */

    @FXML
    private TextArea poolDetailsArea;

    /**
     * Filled by fatca2Helper in fillAndBind; its selected value becomes the report type in
     * generatePoolReport without further checks.
     */
    @FXML
    private ComboBox<FatcaAcctPoolReportTypeEnumType> poolPartyTypeCombo;

    /**
     * setReportingFIsList puts organisations with internal type REPORTING_FI or with no internal
     * type here.
     */
    @FXML
    private ComboBox<CorrectableReportOrganisationType> repFICombo;
    /**
     * Holds sponsors and intermediaries together; the internal type of each organisation decides
     * in generateFatcaTypeList whether it is written as sponsor or intermediary of a reporting
     * group.
     */
    @FXML
    private ComboBox<CorrectableReportOrganisationType> sponsorCombo;

    /**
     * Parsed as a BigInteger in generatePoolReport, where it must be greater than zero.
     */
    @FXML
    private TextField poolNumberOfAccountsTF;
    /**
     * Parsed as a BigDecimal with '.' as separator and written back with two decimal places.
     */
    @FXML
    private TextField pooledBalanceTF;
    /**
     * Its text is upper-cased on every edit and set to the default currency when the empty field
     * gains focus.
     */
    @FXML
    private TextField poolCurrencyCodeTF;

    /**
     * DocRefID of the report; its text passes through convertZeroLengthToNull before it goes into
     * the DocSpec.
     */
    @FXML
    private TextField poolDocRefIDTF;
    @FXML
    private TextField poolCorDocRefIDTF;

    /**
     * Label switches between "ADD TO LIST" and "UPDATE" in showPoolReportDetail, and handleChange
     * disables it while the form is empty.
     */
    @FXML
    private Button poolAddButton;

    /**
     * The item list of this table is the store of all entered reports; generation, validation, the
     * containsData checks and the DocRefID reset all read it directly.
     */
    @FXML
    private TableView<CorrectablePoolReportType> poolReports;
    @FXML
    private TableColumn<CorrectablePoolReportType, String> poolTypeCol;
    @FXML
    private TableColumn<CorrectablePoolReportType, String> poolNoOfAccsCol;
    @FXML
    private TableColumn<CorrectablePoolReportType, String> poolDocRefCol;
    /**
     * Cell value factories for these four columns are set in addListener and turn null values into
     * empty text.
     */
    @FXML
    private TableColumn<CorrectablePoolReportType, String> poolBalanceCol;

    /**
     * Running number left by the last generateFatcaTypeList; it stays at the initial value when no
     * ids were generated and is 0 before any run.
     */
    private long nextRunningNumber = 0;

    /**
     * Replaced by a new list on each generatePoolReport call; empty after a successful one.
     */
    private List<String> lastValidationErrors = new ArrayList<>();

    /*
     * CONTROL SECTION:
     */

    public void initialize(final URL location, final ResourceBundle resources) {
        // Needs the injected controls, so it fills the combo and autocompletion first and then
        // wires converters, cell factories and listeners.
        popover = createPopOver();
        fillAndBind();
        addListener();
    }

    /**
     * Wires every reaction of the form: combo display, table columns, the row context menu, the
     * confirm-on-switch selection listener and the validating listeners of the text fields, all of
     * which end in handleChange.
     */
    private void addListener() {

        /* shows TIN, name and internal type of the organisation */
        StringConverter<CorrectableReportOrganisationType> convi = new StringConverter<CorrectableReportOrganisationType>() {
            @Override
            public String toString(final CorrectableReportOrganisationType object) {
                if (object != null) {
                    StringBuilder builder = new StringBuilder();
                    // Builds "TIN - name (internal type)", e.g. an FI with TIN T1, name N and type
                    // SPONSOR shows as "T1 - N (SPONSOR)".
                    builder.append(fatca2Utils.getReportingFiTIN(object)).append(" - ")
                            .append(fatca2Utils.getReportingFiName(object)).append(" (")
                            .append(object.getInternalType()).append(")");
                    return builder.toString();
                }
                return "";
            }

            @Override
            public CorrectableReportOrganisationType fromString(final String string) {
                // Typed text is not mapped back to an organisation; combo values come from their
                // item lists.
                return null;
            }
        };

        repFICombo.setConverter(convi);
        sponsorCombo.setConverter(convi);

        // A change in either combo re-evaluates whether the form holds data and so sets the
        // unsaved flag and button state.
        repFICombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());
        sponsorCombo.valueProperty().addListener((observable, oldValue, newValue) -> handleChange());

        /** Pooled Report list: */
        this.poolTypeCol.setCellValueFactory(cellData -> {
            // A missing report or type yields an empty cell instead of "null".
            return new SimpleStringProperty((nonNull(cellData.getValue())
                    && nonNull(cellData.getValue().getAccountPoolReportType()))
                            ? cellData.getValue().getAccountPoolReportType().value()
                            : "");
        });
        this.poolNoOfAccsCol.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(
                    (nonNull(cellData.getValue()) && nonNull(cellData.getValue().getAccountCount()))
                            ? cellData.getValue().getAccountCount().toString()
                            : "");
        });
        this.poolDocRefCol.setCellValueFactory(cellData -> {
            return new SimpleStringProperty((nonNull(cellData.getValue())
                    && nonNull(cellData.getValue().getDocSpec()))
                            ? cellData.getValue().getDocSpec().getDocRefId()
                            : "");
        });
        // Joins the value plus a trailing space with the currency code, e.g. value 1250.00 and
        // currency USD gives "1250.00 USD"; without currency it gives "1250.00 ", without value
        // just "USD".
        this.poolBalanceCol.setCellValueFactory(cellData -> {
            return new SimpleStringProperty(
                    ((nonNull(cellData.getValue()) && nonNull(cellData.getValue().getPoolBalance())
                            && nonNull(cellData.getValue().getPoolBalance().getValue())
                                    ? cellData.getValue().getPoolBalance().getValue().toString() + " "
                                    : ""))
                            + ((nonNull(cellData.getValue()) && nonNull(cellData.getValue().getPoolBalance())
                                    && nonNull(cellData.getValue().getPoolBalance().getCurrCode())
                                            ? cellData.getValue().getPoolBalance().getCurrCode().toString()
                                            : "")));
        });

        // add custom context menu to table
        this.poolReports.setRowFactory(new Callback<TableView<CorrectablePoolReportType>, TableRow<CorrectablePoolReportType>>() {
            @Override
            public TableRow<CorrectablePoolReportType> call(final TableView<CorrectablePoolReportType> tableView) {
                // Called once per row the table creates; each row gets its own menu whose Remove
                // item acts on that row's current item through ContextMenuRows.forRow.
                final TableRow<CorrectablePoolReportType> row = new TableRow<>();
                final ContextMenu contextMenu = new ContextMenu();
                final MenuItem removeMenuItem = new MenuItem("Remove");
                removeMenuItem
                        .setOnAction(ContextMenuRows.forRow(row, (e) -> handleRemovePoolreportClick(e)));
                contextMenu.getItems().add(removeMenuItem);
                // Set context menu on row, but use a binding to make it only
                // show for non-empty rows:
                ContextMenuRows.attach(row, contextMenu);
                return row;
            }
        });

        // On a selection change with unsaved edits the user may apply them to the previously
        // selected report, oldValue, before the newly selected one is loaded; declined edits are
        // lost because showPoolReportDetail clears the fields.
        this.poolReports.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (unsavedChanges) {
                Alert dialog = new Alert(AlertType.CONFIRMATION);
                dialog.setTitle("Please confirm");
                dialog.setHeaderText("Unsaved Changes");
                dialog.setContentText("Do you want to apply your changes?");
                final Optional<ButtonType> result = dialog.showAndWait();
                // Only the OK button applies the edits; closing the dialog or any other button
                // leaves the old report unchanged.
                if (result.filter(buttonType -> buttonType == ButtonType.OK).isPresent()) {
                    // With isAutoSave true the new report replaces oldValue in place, or is
                    // appended when oldValue is null, and invalid input raises a warning dialog
                    // instead of silently failing.
                    insertOrUpdate(true, oldValue);
                }
            }
            // Runs in every case, also for newValue null after clearSelection, which empties the
            // form.
            showPoolReportDetail(newValue);
        });

        // Validation runs only when the text really changed, compared case-insensitively;
        // handleChange runs on every event.
        poolNumberOfAccountsTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // Empty text passes here, so clearing the field is not marked as an error;
                // generatePoolReport still rejects it.
                if (validIntNumberOrEmpty(poolNumberOfAccountsTF)) {
                    poolNumberOfAccountsTF.setStyle("-fx-background-color: #FEFEFE");
                    // Clearing the details area also drops messages that other fields' validators
                    // wrote there.
                    poolDetailsArea.clear();
                } else {
                    poolNumberOfAccountsTF.setStyle("-fx-background-color: #DB5427");
                    poolDetailsArea.setText(newValue + " is not a valid number.");
                }
            }
            handleChange();
        });

        /** adds a validation listener on a monetary field as input: */
        pooledBalanceTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (validDecimalNumberOrEmpty(pooledBalanceTF)) {
                    pooledBalanceTF.setStyle("-fx-background-color: #FEFEFE");
                    poolDetailsArea.clear();
                } else {
                    pooledBalanceTF.setStyle("-fx-background-color: #DB5427");
                    poolDetailsArea.setText(newValue + " is not a valid balance.");
                }
            }
            handleChange();
        });

        // newVal is true when the field gains focus; only an empty field is pre-filled with the
        // default currency from masterdata.
        poolCurrencyCodeTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal && (isNull(poolCurrencyCodeTF.getText()) || poolCurrencyCodeTF.getText().isEmpty())) {
                poolCurrencyCodeTF.setText(masterdata.getDefaultCurrency());
            }
        });

        poolCurrencyCodeTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // This setText re-enters the listener with the upper-case text; that nested call
                // skips validation because old and new differ only in case, e.g. typing "u" leads
                // to a nested call with "u" and "U". The outer call then validates the upper-case
                // field text, while its message shows the text as typed.
                poolCurrencyCodeTF.setText(newValue.toUpperCase());
                if (isValidCurrencyCode(poolCurrencyCodeTF)) {
                    poolCurrencyCodeTF.setStyle("-fx-background-color: #FEFEFE");
                    poolDetailsArea.clear();
                } else {
                    poolCurrencyCodeTF.setStyle("-fx-background-color: #DB5427");
                    poolDetailsArea.setText(newValue + " is not a valid ISO currency code.");
                }
            }
            handleChange();
        });

        // DocRefID edits are not validated here, only counted as form data.
        poolDocRefIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleChange();
        });

        // The party type combo reacts through its action event, not a value listener.
        poolPartyTypeCombo.setOnAction((e) -> handleChange());
    }

    private void fillAndBind() {
        // Autocompletion offers every CurrCodeType constant; typed text is still checked by the
        // currency listener.
        fatca2Helper.fillPoolPartyTypeCombo(poolPartyTypeCombo);
        TextFields.bindAutoCompletion(poolCurrencyCodeTF, CurrCodeType.values());
    }

    /**
     * Responding to the click (request to remove one pool report from the list)
     * from the context menu of the pool report entry.
     *
     * @param reportToDelete the report that is to be removed
     */
    private void handleRemovePoolreportClick(final CorrectablePoolReportType reportToDelete) {
        // removeRow comes from the superclass and removes the given report from the table.
        removeRow(poolReports, reportToDelete);
    }

    /**
     * Insert or update the pool report entered in the form.
     * 
     * @param isAutoSave <code>true</code> if the insertion/update was triggered
     *            by selecting another pool report in the list while the form
     *            had unsaved changes. <code>false</code>, if the
     *            insertion/update was triggered by a dedicated click on the "add
     *            to list" button.
     * @param reportToUpdate the report to update if it is part of the list. If the
     *            given report is not part of the list, a new entry will be
     *            appended.
     */
    private void insertOrUpdate(final boolean isAutoSave, final CorrectablePoolReportType reportToUpdate) {
        // Returns null when the input is invalid, after storing the errors in lastValidationErrors
        // and writing them into the details area.
        CorrectablePoolReportType pool = generatePoolReport();
        if (isNull(pool)) {
            // A manual add already shows the errors in the details area; the autosave on selection
            // change adds a warning dialog because the form is about to be replaced with another
            // report.
            if (isAutoSave) {
                manager.showWarning(//
                        "Changes not applied", //
                        join("\n", lastValidationErrors), //
                        "The changed pool report is not valid and was not applied.", //
                        "OK");//
            }
        } else {

            CorrectableReportOrganisationType reportingFI = repFICombo.getSelectionModel().getSelectedItem();
            CorrectableReportOrganisationType sponsor = sponsorCombo.getSelectionModel().getSelectedItem();

            // An existing link for this FI and sponsor pair is reused so generateFatcaTypeList
            // later finds the other party's stored DocRefIDs there. A new link is registered with
            // linkManager only when a sponsor or intermediary is chosen; otherwise it is only
            // attached to this report.
            Link link = linkManager.getLinkFromList(reportingFI, sponsor);
            if (isNull(link)) {
                link = new Link();
                link.setReportingFI(reportingFI);
                if (nonNull(sponsor)) {
                    link.setOtherFI(sponsor);
                    linkManager.addLink(link);
                }
            }
            pool.setLink(link);

            if (isAutoSave) {
                // Reset before the list changes so that selection events caused by the change do
                // not ask for confirmation again.
                unsavedChanges = false;
                // The new report object takes the position of reportToUpdate or is appended when
                // that one is not in the list; the selection is left as is because the listener is
                // about to show the new selection.
                ListReplace.replaceOrAppend(poolReports.getItems(), reportToUpdate, pool);
            } else {
                // Reset first because the list edits and clearSelection below fire the selection
                // listener, which would otherwise prompt.
                unsavedChanges = false;
                // With a selected row the new report is inserted at that index before the old one
                // is removed, keeping its position, e.g. [a, b, c, d] with c selected at 2 becomes
                // [a, b, new, c, d] and then [a, b, new, d].
                int selectedIndex = poolReports.getSelectionModel().getSelectedIndex();
                if (selectedIndex >= 0) {
                    CorrectablePoolReportType tmpAcct = poolReports.getSelectionModel().getSelectedItem();
                    poolReports.getItems().add(selectedIndex, pool);
                    poolReports.getItems().remove(tmpAcct);
                } else {
                    poolReports.getItems().add(pool);
                }
                // Clearing the selection makes the listener call showPoolReportDetail(null), which
                // resets the button label to "ADD TO LIST".
                poolReports.getSelectionModel().clearSelection();
                clearPoolReportFormWithoutList();
            }
        }
    }

    /**
     * Gives the validation errors of the last attempt to create a pool report
     * from the form input. These are disjoint from the errors that are
     * triggered by calling {@link #isValid(List)}.
     * 
     * @return the last validation errors of the pool report form.
     */
    public List<String> getLastValidationErrors() {
        // Read-only view of the errors of the last generatePoolReport call; a later call replaces
        // the field, so an earlier view keeps the old errors.
        return Collections.unmodifiableList(lastValidationErrors);
    }

    /**
     * Checks currency, balance and account count, collecting every error rather than stopping at
     * the first; pool type and parties are not checked here.
     */
    private CorrectablePoolReportType generatePoolReport() {
        boolean valid = true;
        ArrayList<String> errorMessages = new ArrayList<>();

        ObjectFactory oFac = new ObjectFactory();
        FatcaAcctPoolReportTypeEnumType reportType;
        FatcaAcctPoolReportTypeEnumType temp = poolPartyTypeCombo.getValue();
        reportType = temp;

        MonAmntType poolBalance = oFac.createMonAmntType();
        try {
            // An unknown code makes fromValue throw IllegalArgumentException, which is turned into
            // an error message.
            poolBalance.setCurrCode((CurrCodeType.fromValue(poolCurrencyCodeTF.getText())));
        } catch (java.lang.IllegalArgumentException e) {
            errorMessages.add(poolCurrencyCodeTF.getText()
                    + " is not a valid currency code, please enter a valid currency code.");
            valid = false;
        }

        try {
            BigDecimal pB = new BigDecimal(pooledBalanceTF.getText());
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so "1250.005" becomes 1250.01 and "7"
            // becomes 7.00.
            pB = pB.setScale(2, 4);
            poolBalance.setValue(pB);
            // This setText fires the balance listener, whose handleChange sets unsavedChanges
            // again; insertOrUpdate resets the flag after this method returns a report.
            pooledBalanceTF.setText(pB.toString()); // write number in 2
                                                    // decimal places to the
                                                    // UI
        } catch (NumberFormatException nof) {
            // Empty text also ends here, since new BigDecimal("") throws NumberFormatException.
            errorMessages.add(invalidNumberMessage("Pooled balance", "a number with '.' as decimal separator, e.g. 1250.00"));
            valid = false;
        }

        BigInteger accountCount = null;
        try {
            // Empty text throws as well; "0" or "-3" parse but fail the check below.
            accountCount = new BigInteger(poolNumberOfAccountsTF.getText());
            if (accountCount.compareTo(BigInteger.ZERO) <= 0) {
                errorMessages.add("Number of accounts must be greater than 0.");
                valid = false;
            }
        } catch (NumberFormatException nof) {
            errorMessages.add(invalidNumberMessage("Number of accounts", "a whole number"));
            valid = false;
        }
        // Errors are listed one per line under the heading, e.g. a bad currency and an empty count
        // give two lines.
        if (!valid) {
            String finalMessage = errorMessages.stream().collect(joining("\n"));
            poolDetailsArea.setText("Adding pool report failed:\n\n" + finalMessage);
            // The local list itself becomes the stored errors.
            lastValidationErrors = errorMessages;
            return null;
        } else {
            poolDetailsArea.clear();
            lastValidationErrors = new ArrayList<>();
        }

        DocSpecType docSpec = oFac.createDocSpecType();
        docSpec.setDocRefId(fatca2Utils.convertZeroLengthToNull(poolDocRefIDTF.getText()));
        docSpec.setCorrDocRefId(fatca2Utils.convertZeroLengthToNull(poolCorDocRefIDTF.getText()));

        // Assembly of the report is left to fatca2Utils; insertOrUpdate sets its link afterwards.
        return fatca2Utils.generateCorrectablePoolReportType(
                reportType, //
                poolBalance, //
                docSpec, //
                accountCount, //
                errorMessages);
    }

    /**
     * Stricter than the field listeners: all four text fields must be non-empty, so the "OrEmpty"
     * checks only add the format rules.
     */
    private boolean isEntryValid() {
        return !(isNullOrEmpty(poolDocRefIDTF) || isNullOrEmpty(poolCurrencyCodeTF)
                || isNullOrEmpty(pooledBalanceTF) || isNullOrEmpty(poolNumberOfAccountsTF))
                && isValidCurrencyCode(poolCurrencyCodeTF) && validDecimalNumberOrEmpty(pooledBalanceTF)
                && validIntNumberOrEmpty(poolNumberOfAccountsTF);
    }

    /*
     * DATA HANDLING SECTION:
     */

    /**
     * Main method to create the core FatcaType objects of the pool reports,
     * grouped by reporting FI and by sponsor/intermediary (certain fields are
     * being updated).
     * 
     * @param docType the doc type indicator to set
     * @param corrMessageRefID the corrected message reference id, may be empty
     * @param generateDocRefIDs <code>true</code> to generate missing doc ref ids
     * @param isNil not used here
     * @param isFinlandId <code>true</code> to generate Finnish doc ref ids
     * @param msgRef the message reference id
     * @param initRunningNumber the running number to start with
     * @return the generated FatcaType list
     */
    public List<FatcaType> generateFatcaTypeList(
            final FatcaDocTypeIndicEnumType docType,
            final String corrMessageRefID,
            final boolean generateDocRefIDs,
            final boolean isNil,
            final boolean isFinlandId,
            final String msgRef,
            int initRunningNumber) {

        List<FatcaType> list = new ArrayList<>();
        ObjectFactory objF = new ObjectFactory();
        // Without generation this starts one past initRunningNumber but is never used, and
        // nextRunningNumber falls back to initRunningNumber.
        long runningNo = initRunningNumber + 1;

        if (generateDocRefIDs) {
            // Pool report ids are filled first, keeping existing ones, and the returned count
            // seeds the counter for FI, sponsor and intermediary ids. Example: init 10 and three
            // reports without ids whose FI has a TIN, with Finnish ids, use 10, 11 and 12 and
            // return 13, so the next Finnish FI id gets 13.
            runningNo = resetAllDocRefIDs(false, isFinlandId, msgRef, initRunningNumber);
        }

        // RepFi list
        ObservableList<CorrectableReportOrganisationType> repFIList = repFICombo.getItems();

        // Pool list
        ObservableList<CorrectablePoolReportType> poolList = poolReports.getItems();

        // Apply docType and corrMsgRefId to poolReports in the poolList
        poolList.forEach(element -> {
            setDocSpec(corrMessageRefID, docType, element.getSponsor());
            setDocSpec(corrMessageRefID, docType, element.getIntermediary());
            if (nonNull(element.getDocSpec())) {
                element.getDocSpec().setDocTypeIndic(docType);
                // if CorrMsgRefId is empty is not added into XML
                if (nonNull(corrMessageRefID) && !corrMessageRefID.trim().isEmpty()) {
                    element.getDocSpec().setCorrMessageRefId(corrMessageRefID);
                } else {
                    element.getDocSpec().setCorrMessageRefId(null);
                }
            }
        });

        // One FatcaType per organisation in the reporting FI combo, in list order; one with no
        // matching reports is dropped at the end.
        for (CorrectableReportOrganisationType reportingFI : repFIList) {
            setDocSpec(corrMessageRefID, docType, reportingFI);
            /** fill fatcaType with data */
            FatcaType fatca = objF.createFatcaType();
            fatca.setReportingFI(reportingFI);
            // The FI DocRefID is only generated when generation is requested and the FI has an
            // empty one; Finnish ids take the next running number.
            if (nonNull(fatca.getReportingFI()) && nonNull(fatca.getReportingFI().getDocSpec())
                    && isNullOrEmpty(fatca.getReportingFI().getDocSpec().getDocRefId()) && generateDocRefIDs) {
                String docRefID = null;
                if (isFinlandId) {
                    docRefID = fatca2Utils.generateFIDocRefId(
                            fatca2Utils.getReportingFiTIN(reportingFI), //
                            msgRef //
                            , Long.toString(runningNo++));
                } else {
                    docRefID = fatca2Utils.generateDocRefId(fatca2Utils.getReportingFiTIN(reportingFI));
                }
                fatca.getReportingFI().getDocSpec().setDocRefId(docRefID);
            }

            /**
             * Apply data on ReportingFI level, i.e. on the direct child:
             * PoolReport
             */

            /* Pool report with nothing but the ReportingFI */
            Collection<CorrectablePoolReportType> poolReports = new ArrayList<>(poolList);
            // Keeps reports of this FI with neither sponsor nor intermediary; reports whose
            // reporting FI does not equal a combo item are never grouped.
            poolReports.removeIf((f) -> {
                return isNull(f) || //
                        !Objects.equals(f.getReportingFI(), reportingFI) || //
                        (!isNull(f.getIntermediary()) || !isNull(f.getSponsor()));
            });
            // A group is only created when at least one report remains.
            if (!poolReports.isEmpty()) {
                /** WE HAVE POOL REPORTS WITH ONLY THE REPORTING FI: */
                FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
                repGrp.getPoolReport().addAll(poolReports);
                fatca.getReportingGroup().add(repGrp);
            }

            /** pool reports with one or two other parties: */
            ObservableList<CorrectableReportOrganisationType> sponInterList = sponsorCombo.getItems();
            // One group per sponsor or intermediary, in combo order; a report joins the group of
            // an organisation that is its sponsor or its intermediary, so one with sponsor A and
            // intermediary B lands in both groups.
            for (CorrectableReportOrganisationType corrOrga : sponInterList) {
                poolReports = new ArrayList<>(poolList);
                poolReports.removeIf((f) -> {
                    return isNull(f) || //
                            !Objects.equals(f.getReportingFI(), reportingFI) || //
                            (!corrOrga.equals(f.getSponsor()) && !corrOrga.equals(f.getIntermediary()));
                });
                if (!poolReports.isEmpty()) {
                    /** WE HAVE POOL REPORTS WITH THIS SPONSOR OR INTERMEDIARY: */
                    FatcaType.ReportingGroup repGrp = objF.createFatcaTypeReportingGroup();
                    repGrp.getPoolReport().addAll(poolReports);
                    /**
                     * fetch link to get doc ref ID of this one to use in the
                     * link table:
                     */
                    Link link = linkManager.getLinkFromList(reportingFI, corrOrga);

                    // Empty defaults when no link exists; the reuse branches below then set an
                    // empty DocRefID.
                    String corrOrgaDocRefID = "";
                    String corrOrgaCorrectedDocRefID = "";
                    if (nonNull(link)) {
                        corrOrgaDocRefID = link.getDocumentReferenceIDofOther();
                        corrOrgaCorrectedDocRefID = link.getCorrectedDocumentReferenceIDofOther();
                    }
                    String giin = "";
                    if (nonNull(reportingFI)) {
                        giin = fatca2Utils.getReportingFiTIN(reportingFI);
                    }

                    // A blank FI TIN falls back to the sponsor's TIN; for an intermediary the
                    // blank value is used as it is.
                    if (isNullOrEmptyOrSpacesOnly(giin)) {
                        if (CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
                            // fall back to the sponsor's TIN
                            giin = fatca2Utils.getReportingFiTIN(corrOrga);
                        }
                    }

                    if (CorrectOrgaTypeEnum.INTERMEDIARY.equals(corrOrga.getInternalType())) {
                        // The group receives what cloneReportingFI returns instead of the combo
                        // item, and the DocRefID changes below act on that object.
                        repGrp.setIntermediary(fatca2Utils.cloneReportingFI(corrOrga));
                        if (nonNull(repGrp.getIntermediary()) && nonNull(repGrp.getIntermediary().getDocSpec())) {
                            // A new id is made only when generation is requested and the link
                            // holds none; it is then written back to the link so later runs reuse
                            // it.
                            if (generateDocRefIDs && isNullOrEmpty(corrOrgaDocRefID)) {
                                String docRefID = null;
                                if (isFinlandId) {
                                    docRefID =
                                            fatca2Utils.generateFIDocRefId(
                                                    giin,
                                                    msgRef,
                                                    Long.toString(runningNo++));
                                } else {
                                    docRefID = fatca2Utils.generateDocRefId(giin);
                                }
                                repGrp.getIntermediary().getDocSpec().setDocRefId(docRefID);
                                /*
                                 * store the generated doc ref id in the link
                                 */
                                if (nonNull(link)) {
                                    link.setDocumentReferenceIDofOther(repGrp.getIntermediary().getDocSpec().getDocRefId());
                                }
                            } else {
                                /* use already generated docref id */
                                repGrp.getIntermediary().getDocSpec().setDocRefId(corrOrgaDocRefID);
                                // A corrected id is only set when the link holds one.
                                if (!isNullOrEmpty(corrOrgaCorrectedDocRefID)) {
                                    repGrp.getIntermediary().getDocSpec()
                                            .setCorrDocRefId(fatca2Utils.convertZeroLengthToNull(corrOrgaCorrectedDocRefID));
                                }
                            }
                        }
                    } else if (CorrectOrgaTypeEnum.SPONSOR.equals(corrOrga.getInternalType())) {
                        // Same handling as the intermediary branch, for the sponsor of the group.
                        repGrp.setSponsor(fatca2Utils.cloneReportingFI(corrOrga));
                        if (nonNull(repGrp.getSponsor()) && nonNull(repGrp.getSponsor().getDocSpec())) {
                            if (generateDocRefIDs && isNullOrEmpty(corrOrgaDocRefID)) {
                                String docRefID = null;
                                if (isFinlandId) {
                                    docRefID =
                                            fatca2Utils.generateFIDocRefId(
                                                    giin,
                                                    msgRef,
                                                    Long.toString(runningNo++));
                                } else {
                                    docRefID = fatca2Utils.generateDocRefId(giin);
                                }
                                repGrp.getSponsor().getDocSpec().setDocRefId(docRefID);
                                /*
                                 * store the generated doc ref id in the link
                                 */
                                if (nonNull(link)) {
                                    link.setDocumentReferenceIDofOther(repGrp.getSponsor().getDocSpec().getDocRefId());
                                }
                            } else {
                                /* use the docref id that was already inserted */
                                repGrp.getSponsor().getDocSpec().setDocRefId(corrOrgaDocRefID);
                                if (!isNullOrEmpty(corrOrgaCorrectedDocRefID)) {
                                    repGrp.getSponsor().getDocSpec().setCorrDocRefId(corrOrgaCorrectedDocRefID);
                                }
                            }
                        }
                    }
                    // The group is added after its sponsor or intermediary has been set.
                    fatca.getReportingGroup().add(repGrp);
                }
            }

            // A reporting FI with no groups yields no FatcaType.
            if (!fatca.getReportingGroup().isEmpty()) {
                list.add(fatca);
            }

        }

        // E.g. init 10 with generation off stays 10; with generation on it is the counter after
        // the last generated id.
        this.nextRunningNumber = generateDocRefIDs ? runningNo : initRunningNumber;

        return list;
    }

    /**
     * Meaningful after generateFatcaTypeList; it is 0 before the first run.
     */
    public long getNextRunningNumber() {
        return this.nextRunningNumber;
    }

    /*
     * HANDLER SECTION:
     */

    @FXML
    private void handleAddPoolClick() {
        // isAutoSave false makes the selected row, not this null argument, decide between replace
        // and append.
        insertOrUpdate(false, null);
    }

    @FXML
    private void handlePoolDocRefUpdateClick() {
        // setDocRefID is inherited and fills the DocRefID field from the currently chosen
        // reporting FI and sponsor.
        setDocRefID(repFICombo.getValue(), //
                sponsorCombo.getValue(), //
                poolDocRefIDTF);
    }

    @FXML
    private void handlePoolClearListClick() {
        // Only the table is emptied; the form fields keep their content.
        poolReports.getItems().clear();
    }

    /*
     * UI CONTROL SECTION:
     */

    // ---- Binding/Carrying out input ----
    /**
     * Showing details of the selected pool report. If <i>report</i> is
     * <code>null</code>, then the detail form will be cleared.
     * 
     * @param report the report to show <code>null</code> to clear.
     */
    private void showPoolReportDetail(final CorrectablePoolReportType report) {
        // Clearing fires the field listeners; unsavedChanges is reset at the end because filling
        // the fields below marks the form as changed.
        clearOnlyFields();
        if (nonNull(report)) {
            // Add Reporting FI
            repFICombo.getSelectionModel().select(report.getReportingFI());
            // Sponsor and intermediary share one combo; the intermediary is shown only when the
            // report has no sponsor.
            if (nonNull(report.getSponsor())) {
                sponsorCombo.getSelectionModel().select(report.getSponsor());
            }
            else if (nonNull(report.getIntermediary())) {
                sponsorCombo.getSelectionModel().select(report.getIntermediary());
            }

            // Add Pool report details:
            poolPartyTypeCombo.getSelectionModel().select(report.getAccountPoolReportType());

            // The account count is only restored when the report has a pool balance.
            if (nonNull(report.getPoolBalance())) {
                if (nonNull(report.getPoolBalance().getCurrCode())) {
                    poolCurrencyCodeTF.setText(report.getPoolBalance().getCurrCode().toString());
                }
                if (nonNull(report.getPoolBalance().getValue())) {
                    pooledBalanceTF.setText(report.getPoolBalance().getValue().toString());
                }
                if (nonNull(report.getAccountCount())) {
                    poolNumberOfAccountsTF.setText(report.getAccountCount().toString());
                }
            }

            if (report.getDocSpec() != null) {
                poolDocRefIDTF.setText(maskNull(report.getDocSpec().getDocRefId()));
                poolCorDocRefIDTF.setText(maskNull(report.getDocSpec().getCorrDocRefId()));
            }
            // activate update button
            poolAddButton.setText("UPDATE");
            // Enables the button for the loaded data; the call below and the final flag reset then
            // mark the loaded report as unchanged.
            handleChange();
            resetAddButton(poolAddButton, "add-button-med", true);
        } else {
            handleChange();
            poolAddButton.setText("ADD TO LIST");
        }
        // A freshly loaded or cleared form counts as unchanged, so selecting another row right
        // away does not prompt.
        unsavedChanges = false;
    }

    // ---- Button disable control ----

    /**
     * Check the pool report form content and adjust the add button and the
     * unsaved state depending on whether the form contains data.
     */
    private void handleChange() {
        // The button is enabled as soon as any single control holds data.
        poolAddButton.setDisable(!poolReportContainsData());
        // Delete poolDetailsArea content when the form is cleared.
        if (!poolReportContainsData()) {
            poolDetailsArea.clear();
            unsavedChanges = false;
            resetAddButton(poolAddButton, "add-button-med", true);
        } else {
            unsavedChanges = true;
            resetAddButton(poolAddButton, "add-button-med", false);
        }
    }

    /**
     * Checks if the form contains data (could be used to enable the other
     * buttons).
     * 
     * @return <code>true</code> if data is present in the form
     */
    private boolean poolReportContainsData() {
        // True when any one control has content, e.g. only a typed currency code already counts as
        // data.
        return !(isNullOrEmpty(poolNumberOfAccountsTF)
                && repFICombo.getSelectionModel().getSelectedIndex() < 0
                && sponsorCombo.getSelectionModel().getSelectedIndex() < 0
                && isNullOrEmpty(pooledBalanceTF)
                && isNullOrEmpty(poolCurrencyCodeTF)
                && isNullOrEmpty(poolDocRefIDTF)
                && isNullOrEmpty(poolCorDocRefIDTF)
                && poolPartyTypeCombo.getSelectionModel().getSelectedIndex() < 0);
    }

    /**
     * Each clear fires listeners ending in handleChange; the flag is reset at the end so the empty
     * form counts as unchanged.
     */
    private void clearOnlyFields() {
        poolPartyTypeCombo.getSelectionModel().clearSelection();
        pooledBalanceTF.clear();
        poolCurrencyCodeTF.clear();
        poolNumberOfAccountsTF.clear();
        poolCorDocRefIDTF.clear();
        poolDocRefIDTF.clear();
        poolDetailsArea.clear();
        // reporting FI and sponsor combo boxes:
        repFICombo.getSelectionModel().select(null);
        sponsorCombo.getSelectionModel().select(null);
        resetAddButton(poolAddButton, "add-button-med", true);
        unsavedChanges = false;
    }

    /* Clear Pool report form */
    @FXML
    private void clearPoolReportFormWithoutList() {
        clearOnlyFields();
        // Clearing the selection fires the selection listener with null; unsavedChanges is already
        // false, so no dialog appears.
        int selectedIndex = poolReports.getSelectionModel().getSelectedIndex();
        if (selectedIndex >= 0) {
            poolReports.getSelectionModel().clearSelection(selectedIndex);
        }
    }

    @Override
    public boolean containsData() {
        // Only table entries count, not a half-filled form.
        return !poolReports.getItems().isEmpty();
    }

    public boolean containsDataForReportingFI(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectablePoolReportType::getReportingFI);
    }

    public boolean containsDataForIntermediary(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectablePoolReportType::getIntermediary);
    }

    public boolean containsDataForSponsor(CorrectableReportOrganisationType party) {
        return containsData(party, CorrectablePoolReportType::getSponsor);
    }

    /**
     * Compares the party by equals with the organisation that f extracts from each report; a null
     * party gives false, and the first match ends the loop.
     */
    public boolean containsData(CorrectableReportOrganisationType party, Function<CorrectablePoolReportType, CorrectableReportOrganisationType> f) {
        if (nonNull(party)) {
            Collection<CorrectablePoolReportType> accs = poolReports.getItems();
            for (CorrectablePoolReportType correctableAccountReportType : accs) {
                if (party.equals(f.apply(correctableAccountReportType))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isValid(List<String> errors) {
        // A null list is replaced by a local one, so only the return value tells the caller the
        // result.
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        // The result depends on whether the list grew, so errors already in it do not count: e.g.
        // a list with 2 entries that ends with 3 gives false.
        final int noOfInititalErrors = errors.size();
        // Every DocRefID must start with this GIIN.
        String giin = config.getTransGIIN();
        try {
            for (CorrectablePoolReportType correctablePoolReportType : poolReports.getItems()) {
                // A report without a type gets one generic message and no further checks.
                FatcaAcctPoolReportTypeEnumType type = correctablePoolReportType.getAccountPoolReportType();
                if (Objects.nonNull(type)) {
                    BigInteger cnt = correctablePoolReportType.getAccountCount();
                    if (Objects.isNull(cnt)) {
                        errors.add("Number of accounts not set for pool report of type: " + type.value());
                    }
                    DocSpecType docSpec = correctablePoolReportType.getDocSpec();
                    if (Objects.isNull(docSpec)) {
                        errors.add("Missing DocSpec-element for pool report of type: " + type.value());
                    } else {
                        if (Objects.isNull(docSpec.getDocRefId()) || docSpec.getDocRefId().isEmpty()) {
                            errors.add("Missing Document Reference ID for pool report of type: " + type.value());
                        } else {
                            if (!docSpec.getDocRefId().startsWith(giin)) {
                                errors.add("DocRefID starts with invalid GIIN for report of type: " + type.value());
                            }
                        }
                    }
                    MonAmntType balance = correctablePoolReportType.getPoolBalance();
                    if (Objects.isNull(balance) || Objects.isNull(balance.getValue()) || Objects.isNull(balance.getCurrCode())) {
                        errors.add("Missing account balance (currency) for pool report of type: " + type.value());
                    }
                } else {
                    errors.add("PoolReportType element is missing for a pool report.");
                }
            }
        } catch (Exception e) {
            // Any exception during the loop becomes an error entry, so the method returns false
            // instead of throwing.
            logger.error("Unexpected error in pool report verification.", e);
            errors.add("Unexpected error in pool report verification: \n" + e);
        }
        boolean noError = noOfInititalErrors == errors.size();
        if (!noError) {
            // At the end, log all the collected errors
            logger.error(errors.stream().collect(joining("\n")));
        }
        return noError;
    }

    @Override
    public void setCloseButtonListener(final EventHandler<ActionEvent> eventHandler) {
    }

    /**
     * The form is cleared first, which resets unsavedChanges and the selection before the list is
     * emptied.
     */
    @Override
    public void clearForm() {
        // clear pool report detail form
        clearPoolReportFormWithoutList();
        // clear pool report list
        if (nonNull(poolReports.getItems())) {
            poolReports.getItems().clear();
        }
    }

    /**
     * No validity dependent button styling for this form.
     */
    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {}

    /**
     * TableRows.select does the selection in this table.
     */
    public boolean selectFindingRow(CorrectablePoolReportType item) {
        return TableRows.select(poolReports, item);
    }

    public List<CorrectablePoolReportType> getFindingRows() {
        // Read-only view of the live table list, so it follows later table changes.
        return Collections.unmodifiableList(this.poolReports.getItems());
    }

    /**
     * Cleares pool report form, including the list, and adds all given by
     * <i>poolList</i>.
     * 
     * @param poolList the list to set (copies the data of this list).
     */
    public void setPoolReports(List<CorrectablePoolReportType> poolList) {
        // The given elements themselves are added after the form and table are cleared, so later
        // changes to them show in the table.
        clearForm();
        this.poolReports.getItems().addAll(poolList);
    }

    /**
     * Adds the entries of <i>poolList</i> into the pool report table list.
     * 
     * @param poolList the entries to add (copies the data of this list).
     */
    public void addPoolReports(List<CorrectablePoolReportType> poolList) {
        // A null list is ignored, and existing entries are kept.
        if (nonNull(poolList)) {
            this.poolReports.getItems().addAll(poolList);
        }
    }

    /**
     * Replaces the pool reports in the table by the given <i>accList</i>.
     * 
     * @param accList the pool report list to add (given elements stay intact).
     */
    private void setPoolReports(Collection<CorrectablePoolReportType> accList) {
        // A call with a List argument resolves to the public List overload, so this one is only
        // reached with other Collection types.
        poolReports.getItems().clear();
        poolReports.getItems().addAll(accList);
    }

    /**
     * Generates the DocRefIDs of the pool reports in the list.
     *
     * @param overwriteExisting <code>true</code> to overwrite existing
     *            DocRefIDs. Normally, this should be <code>false</code>
     * @param finlandID <code>true</code> to use the Finland mechanism
     * @param msgRefId the message reference id
     * @param intiRunningNumber the running number to start with
     * @return the given running number increased by the count of handled pool
     *         reports.
     */
    public long
            resetAllDocRefIDs(boolean overwriteExisting, boolean finlandID, String msgRefId, long intiRunningNumber) {
        // Counts every report whose reporting FI has a TIN, whether or not its id changed, but
        // only sponsor-based reports whose id was actually set. Example: init 5, two FI reports of
        // which one already has an id, and one sponsor report that gets an id returns 5 + 3 = 8,
        // while Finnish numbering used only 5.
        long replacedIDs = 0;
        long runningNumber = intiRunningNumber;
        String giin;
        // loop over all pool reports
        Collection<CorrectablePoolReportType> accountReportList = poolReports.getItems();
        for (CorrectablePoolReportType correctableAccountReportType : accountReportList) {
            giin = "";
            // The reporting FI TIN is used first; blank text switches to the sponsor path.
            if (nonNull(correctableAccountReportType.getReportingFI())) {
                giin = fatca2Utils.getReportingFiTIN(correctableAccountReportType.getReportingFI());
            }
            if (giin.trim().isEmpty()) {
                CorrectableReportOrganisationType sponsor = correctableAccountReportType.getSponsor();
                if (nonNull(sponsor)) {
                    /* get sponsor's data for generation of doc ref ID */
                    giin = fatca2Utils.getReportingFiTIN(sponsor);
                    // The sponsor path uses generateDocRefId with the sponsor TIN, the fixed "SE"
                    // argument and the sponsor's numeric country code, never the Finnish format;
                    // reports here are expected to carry a DocSpec.
                    String iso = FatcaIsoNumeric.numeric3OrEmpty(sponsor);
                    if ((isNullOrEmpty(correctableAccountReportType.getDocSpec().getDocRefId()) || overwriteExisting)
                            && setGeneratedDocRefId(
                                    correctableAccountReportType.getDocSpec(),
                                    fatca2Utils.generateDocRefId(giin, "SE", iso))) {
                        replacedIDs++;
                    }
                }
            } else {
                /* treat doc ref ID the classical way */
                if (isNullOrEmpty(correctableAccountReportType.getDocSpec().getDocRefId())
                        || overwriteExisting) {
                    // Finnish ids consume one running number each; classic ids do not use it.
                    if (finlandID) {
                        correctableAccountReportType.getDocSpec().setDocRefId(fatca2Utils
                                .generateFIDocRefId(
                                        giin,
                                        msgRefId,
                                        Long.toString(runningNumber++)));
                    } else {
                        correctableAccountReportType.getDocSpec()
                                .setDocRefId(fatca2Utils.generateDocRefId(giin));
                    }
                }
                replacedIDs++;
            }
        }
        return replacedIDs + intiRunningNumber;
    }

    /**
     * Distributes the given organisations to the reporting FI and the
     * sponsor/intermediary combo boxes.
     * 
     * @param reportingFIsList the organisations to set.
     */
    public void setReportingFIsList(List<CorrectableReportOrganisationType> reportingFIsList) {
        // remember pending changes and the current selection
        boolean pending = this.unsavedChanges;
        // Remembered before the items are cleared, since clearing drops the combo selections and
        // fires their listeners.
        CorrectableReportOrganisationType selectedFI =
                repFICombo.getSelectionModel().getSelectedItem();
        CorrectableReportOrganisationType selectedOther =
                sponsorCombo.getSelectionModel().getSelectedItem();

        repFICombo.getItems().clear();
        sponsorCombo.getItems().clear();

        // Null entries are skipped, a null internal type goes to the reporting FI combo, and any
        // other internal type is dropped.
        reportingFIsList.stream().filter(r -> Objects.nonNull(r)).forEach(e -> {
            if (nonNull(e.getInternalType())) {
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

        // With pending edits the previous organisations are selected again and the flag restored,
        // since the combo listeners changed it; otherwise the form is reloaded from the selected
        // row, or cleared when none is selected.
        if (pending) {
            ListReplace.select(repFICombo, selectedFI);
            ListReplace.select(sponsorCombo, selectedOther);
            this.unsavedChanges = true;
        } else {
            this.showPoolReportDetail(poolReports.getSelectionModel().getSelectedItem());
        }
    }

    /**
     * Gives the number of reports entered.
     * 
     * @return the number of pool reports.
     */
    public int getNumberOfReports() {
        // Guards calls made before the table has been injected.
        if (nonNull(poolReports)) {
            return poolReports.getItems().size();
        }
        return 0;
    }

    public void updateSponsor(CorrectableReportOrganisationType oldValue,
            CorrectableReportOrganisationType newValue) {
        // make a copy of the old object as oldValue is modified further
        CorrectableReportOrganisationType cloneOfOldValue = fatca2Utils.cloneReportingFI(oldValue);
        ObservableList<CorrectablePoolReportType> accountReportList = poolReports.getItems();
        for (CorrectablePoolReportType correctableAccountReportType : accountReportList) {
            CorrectableReportOrganisationType sponsor = correctableAccountReportType.getSponsor();
            // Matches by equals against the snapshot, then overwrites the sponsor object inside
            // the report in place with the data of newValue.
            if (nonNull(sponsor) && sponsor.equals(cloneOfOldValue)) {
                fatca2Utils.overWriteCorrectableReportOrganisationType(sponsor, newValue);
            }
        }
    }

}
