/*
 * Runs a JavaFX screen that builds a CN CRS report. The general-info tab holds the message header
 * fields, and initialize places the account-report and configuration child views into their own
 * tabs. Users can save or reopen a work item, which is a JAXB-marshalled CN_CRS_WorkingItem
 * holding the config, the report and the document type. They can also import report data from XML
 * or Excel, either replacing or appending accounts, and then validate the report or export it as
 * XML. Saving, exporting and validating all build the report through generateCNCRSReport, which
 * reads the header controls, stamps a new timestamp and asks the account-report presenter for the
 * accounts. Import and export run as services whose message property stays bound to the progress
 * view and the details area until the success handler unbinds them, while three dashboard gauges
 * summarize the account data.
 */
package ch.section11.tr.presentation.cn;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.cn.AccountReportType;
import ch.section11.tr.crs.cn.CNCRS;
import ch.section11.tr.crs.cn.CountryCodeType;
import ch.section11.tr.crs.cn.DocTypeIndicEnumType;
import ch.section11.tr.crs.cn.MessageHeaderType;
import ch.section11.tr.crs.cn.MessageTypeEnumType;
import ch.section11.tr.crs.cn.ObjectFactory;
import ch.section11.tr.crs.validators.ChinaValidator;
import ch.section11.tr.model.main.CN_CRS_WorkingItem;
import ch.section11.tr.presentation.cn.cncrsacctrep.CnCrsAcctrepPresenter;
import ch.section11.tr.presentation.cn.cncrsacctrep.CnCrsAcctrepView;
import ch.section11.tr.presentation.cn.cncrsconfig.CnCrsConfigPresenter;
import ch.section11.tr.presentation.cn.cncrsconfig.CnCrsConfigView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xlsm.ExcelImportService;
import ch.section11.tr.xml.ExportServiceResult;
import ch.section11.tr.xml.ImportServiceResult;
import ch.section11.tr.xml.XMLExportService;
import ch.section11.tr.xml.XMLImportService;

import eu.hansolo.medusa.Gauge;
import eu.hansolo.medusa.GaugeBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;

import jfxtras.scene.layout.GridPane;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.controlsfx.dialog.CommandLinksDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the CN CRS screen. Its working state lives in the FXML-injected controls, the two
 * child presenters and the workFile and xmlPayload fields, while cnConfig, cnUtils, fC, manager
 * and popover are inherited members it relies on.
 */
public class CncrsPresenter extends AbstractCNPresenter {

    final static Logger logger = LoggerFactory.getLogger(CncrsPresenter.class);

    /**
     * Injected validator. handleValidateCRSClick builds and checks the report only when this field
     * is set.
     */
    @Inject ChinaValidator validator;

    /**
     * Holds the file most recently chosen for XML export or XML import. The service success
     * handlers read its name and path when they run, not when the service starts.
     */
    private File xmlPayload = null;

    @FXML
    private TextField reportingID_TF;
    @FXML
    private TextField fiID_INTF;
    @FXML
    private ComboBox<MessageTypeEnumType> messageTypeCombo;
    @FXML
    private ComboBox<DocTypeIndicEnumType> docTypeCombo;
    @FXML
    private TextField messageReferenceIDTF;
    @FXML
    private TextField reportingPeriodTF;
    @FXML
    private TextField fileCreationTS_TF;
    @FXML
    private ImageView generalImageView;

    @FXML
    private TabPane tabPane;
    @FXML
    private Tab genInfoTab;
    @FXML
    private Tab acctRepTab;
    @FXML
    private Tab configTab;

    @FXML
    private Labeled payloadFileLB;
    @FXML
    private Labeled payloadFilePathLB;
    @FXML
    private Labeled payloadFileSavedLB;

    @FXML
    private TextArea detailsArea;

    @FXML
    private TilePane dashboard;

    /**
     * Dashboard gauges for account count, total amount and number of residence countries. They are
     * created in initialize and stay null until then, so every method that sets their values needs
     * initialize to have run.
     */
    private Gauge accG = null;
    private Gauge amtG = null;
    private Gauge resCounG = null;

    /**
     * Target of Save and source of loadWork. While it is null, Save falls through to Save As.
     * Confirming the clear-form dialog sets it back to null.
     */
    private File workFile = null;

    /**
     * Version string written into every generated CNCRS payload. The default is overwritten by the
     * "version" bundle entry during initialize.
     */
    private String version = "1.0";

    /**
     * Autocomplete suggestions for the reporting period, read from a comma-separated bundle entry.
     */
    private String[] reportingPeriods;

    /**
     * Child views whose presenters own the account reports and the configuration. Most data flows
     * in this class are casts to these presenters.
     */
    private CnCrsAcctrepView acctReportView;
    private CnCrsConfigView configView;

    /**
     * Called after FXML injection. The order is: read the two bundle entries, build the progress,
     * account-report and config views, fill the combos, create the popover, register listeners and
     * build the dashboard. Both bundle keys must exist, because ResourceBundle.getString throws
     * MissingResourceException for a missing key.
     */
    public void initialize(URL location, ResourceBundle resources) {

        // The split is on bare commas, so an entry such as "A, B" yields "A" and " B", keeping the
        // leading space.
        reportingPeriods = resources.getString("reportingPeriods").split(",");

        TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);

        version = resources.getString("version");

        progressView = new ProgressView();
        ((ProgressPresenter)progressView.getPresenter()).setCloseButtonListener(eventHandler);

        acctReportView = new CnCrsAcctrepView();
        // The child views are created here, and their presenters are what the gauges, report
        // generation and doc-ref-ID actions query later.
        acctRepTab.setContent(acctReportView.getView());

        configView = new CnCrsConfigView();
        configTab.setContent(configView.getView());

        // add entries to the combo boxes
        cnUtils.fillMessageTypeCombo(messageTypeCombo);
        // The combos start without a selection. generalInfoContainsData treats a selected index of
        // at least zero as entered data.
        cnUtils.fillDocumentTypeCombo(docTypeCombo);

        popover = createPopOver();

        addListener();

        // setup the gauges
        final GaugeBuilder builder = GaugeBuilder.create().skinType(Gauge.SkinType.SLIM);

        // One builder is reused for all three gauges. Each chain sets decimals, maximum and size
        // before build, so each gauge gets its own range: 4000 accounts, 1,000,000 for the amount
        // and 50 countries.
        accG = builder.decimals(0).maxValue(4000).prefSize(100, 100).build();
        VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);

        amtG = builder.decimals(0).maxValue(1000000).prefSize(100, 100).build();
        VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);

        resCounG = builder.decimals(0).maxValue(50).prefSize(100, 100).build();
        VBox resCounBox = getTopicBox("COUNTRIES", Color.rgb(29, 113, 179), resCounG);

        // Boxes are added in display order: accounts, amount, countries.
        dashboard.getChildren().add(accBox);
        dashboard.getChildren().add(amtBox);
        dashboard.getChildren().add(resCounBox);

    }

    /**
     * Every header control re-runs handleGeneralInfoChange, so the status image and details area
     * always reflect the current header contents.
     */
    private void addListener() {

        messageTypeCombo.setOnAction(event -> {
            handleGeneralInfoChange();
        });

        docTypeCombo.setOnAction(event -> {
            handleGeneralInfoChange();
        });

        messageReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });

        // When the field gains focus while empty, the running-number dialog of setMessageRefID
        // opens. This repeats on every focus entry as long as the field stays empty.
        messageReferenceIDTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if ((newVal) && (Objects.isNull(messageReferenceIDTF.getText()) || messageReferenceIDTF.getText().isEmpty())) {
                setMessageRefID(messageReferenceIDTF);
            }
        });

        // The background turns red and a hint appears only when the text really changed, compared
        // case-insensitively. A null oldValue makes equalsIgnoreCase false, so the first value
        // entered is always checked. handleGeneralInfoChange runs afterwards in every case.
        reportingPeriodTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (isValidDateFormatOrEmpty(reportingPeriodTF)){
                    reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
                    detailsArea.clear();
                } else {
                    reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
                    detailsArea.setText(newValue + " is not a valid date format (yyyy-mm-dd).");
                }
            }
            handleGeneralInfoChange();

        });

        reportingID_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });

        fiID_INTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });

        // Switching back to the general-info tab refreshes the gauges from the account presenter.
        // Edits made on the account tab therefore show up on the dashboard without a reload.
        tabPane.getSelectionModel().selectedItemProperty().addListener(
                (ov, oldTab, newTab) -> {

                    if (Objects.nonNull(newTab) && newTab.equals(genInfoTab)) {

                        accG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfAccounts());

                        amtG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getAmount().doubleValue());

                        resCounG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfCountries());

                        Set<CountryCodeType> list = ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getResidenceCountrySet();

                        // The tooltip lists one country code per line. A null entry in the set
                        // becomes an empty line instead of throwing.
                        String tt = list.stream()
                                .map(e -> (Objects.nonNull(e) ? e.value() : ""))
                                .collect(Collectors.joining("\n"));
                        resCounG.setTooltip(new Tooltip(tt));

                        handleGeneralInfoChange();

                    }

                });

    }

    /**
     * Left empty because this screen sets its status images directly in handleGeneralInfoChange.
     */
    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        // not in use
    }

    /**
     * Left empty because the progress close listener is attached in initialize.
     */
    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        // not in use
    }

    /**
     * Resets the header fields, the account reports, the file labels and the gauges. It does not
     * touch the configuration or workFile; handleClearFormClick resets workFile separately.
     */
    @Override
    public void clearForm() {

        // Clearing the header fires the field listeners, which end with the status image removed
        // and the details area cleared.
        clearGeneralInfoForm();
        ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).clearForm();

        payloadFileLB.setText("");
        payloadFileLB.setTooltip(null);
        payloadFilePathLB.setText("");
        payloadFilePathLB.setTooltip(null);
        payloadFileSavedLB.setText("");

        accG.setValue(0);
        amtG.setValue(0);
        resCounG.setValue(0);
        resCounG.setTooltip(new Tooltip());

    }

    /**
     * Returns the message reference ID as the suggested export file name, without any extension.
     * If the field is empty it first runs the ID dialog. If that dialog is cancelled or a required
     * field is missing, the returned value is still empty.
     */
    public String generateFileName() {

        String messageRefID = messageReferenceIDTF.getText();

        // The test reads "null or empty". The empty case is what triggers ID generation in
        // practice.
        if (!Objects.nonNull(messageRefID) || messageRefID.isEmpty()) {

            handleMessageRefUpdateClick();
            messageRefID = messageReferenceIDTF.getText();

        }

        return messageRefID;

    }

    /**
     * Lets the user pick a work item and loads it. Cancelling the chooser keeps the current
     * workFile and the form unchanged.
     */
    @FXML
    private void handleOpenWork() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        String iniName = null;

        initFC("Select CNCRS Work-File", iniDir, iniName,
                new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        // A non-null result replaces workFile before loadWork runs, because loadWork reads the
        // field and not a parameter.
        final File tmpworkFile = fC.showOpenDialog(manager.getStage());
        if (tmpworkFile != null) {

            workFile = tmpworkFile;
            loadWork();

        }

    }

    /**
     * Reuses the known work file when there is one; otherwise it asks for a path first.
     */
    @FXML
    private void handleSaveWork() {
        if (Objects.nonNull(workFile)) {
            saveWork();
        } else {
            handleSaveAsWork();
        }
    }

    /**
     * Always asks for a path, then saves. The last-used folder is remembered only when a file was
     * chosen.
     */
    @FXML
    private void handleSaveAsWork() {

        File iniDir = Utils.getLastUsedFolderAsFile();
        String iniName = null;

        initFC("Save Current Work", iniDir, iniName,
                new FileChooser.ExtensionFilter("TRSuite work item", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        // Cancelling the dialog stores null here. saveWork then writes nothing, and the next Save
        // opens this dialog again.
        workFile = fC.showSaveDialog(manager.getStage());

        saveWork();

        if (Objects.nonNull(workFile)) {
            Utils.setLastUsedFolder(workFile.getParent());
        }

    }

    /**
     * Writes the current screen state to workFile as formatted XML. An existing file is first
     * copied to a sibling ".bak" file. Failures in either step are logged, not shown to the user.
     */
    private void saveWork() {

        if (Objects.nonNull(workFile)) {

            if (Files.exists(workFile.toPath())) {
                try {

                    // The backup name strips everything after the last dot of the full path. For
                    // example, "/data/report.trwi" gives "/data/report.bak". A path with no dot
                    // gives -1, so ".bak" is appended to the whole path.
                    int index = workFile.getAbsolutePath().lastIndexOf(".");
                    String name = index > 0 ? workFile.getAbsolutePath().substring(0, index) : workFile.getAbsolutePath();

                    // REPLACE_EXISTING lets each save overwrite the previous backup. If copying
                    // fails, the save still continues.
                    Files.copy(workFile.toPath(), new File(name + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
                    logger.debug("backup file generated: " + name + ".bak");

                } catch (IOException e) {
                    logger.error("Cannot generate temporary file.", e);
                }
            }

            // The work item bundles the shared cnConfig, a freshly generated report and the
            // selected document type, so loadWork can restore all three.
            ArrayList<String> errorsList = new ArrayList<>();
            CN_CRS_WorkingItem ro = new CN_CRS_WorkingItem();
            ro.setCrsConfig(cnConfig);
            // generateCNCRSReport also writes the current time into fileCreationTS_TF, so every
            // save updates the timestamp field. The collected errors are not checked, so
            // incomplete data is still saved.
            ro.setCNCRSReport(generateCNCRSReport(null, errorsList));
            ro.setDocTypeIndic(docTypeCombo.getValue());

            logger.info("Saving work to file: " + workFile.getAbsolutePath());
            try {
                JAXBContext context = JAXBContext.newInstance(CN_CRS_WorkingItem.class);
                Marshaller m = context.createMarshaller();
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                m.marshal(ro, workFile);

                // Updated only after marshalling succeeds, so the labels show the saved file and
                // its new modification time.
                setFileInfo(workFile);

            } catch (Exception e) {
                logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Restores a work item from workFile and returns true on success. It returns false when the
     * file is missing or unmarshalling throws; in both cases the form is left as it was. The
     * configuration is applied before the report, and the last-used folder is remembered only
     * after a successful read.
     */
    private boolean loadWork() {

        if (Objects.isNull(workFile) || !workFile.exists()) {
            logger.error("work file parameter was null or file does not exist");
            return false;
        }
        logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
        try {

            final JAXBContext context = JAXBContext.newInstance(CN_CRS_WorkingItem.class);
            Unmarshaller um = context.createUnmarshaller();
            CN_CRS_WorkingItem ro = (CN_CRS_WorkingItem) um.unmarshal(workFile);

            // An item without a config leaves the current configuration in place while the report
            // is still loaded.
            if (Objects.nonNull(ro)) {

                if (Objects.nonNull(ro.getCrsConfig())) {

                    // The loaded settings are copied into the shared cnConfig instance. The config
                    // presenter must then re-read that instance so its fields show the new values.
                    cnConfig.setConfig(ro.getCrsConfig());
                    ((CnCrsConfigPresenter)configView.getPresenter()).setValuesFromConfig();

                }

                // The stored document type is converted to its string value, or null when absent,
                // before being passed on.
                setCNCRSReport(ro.getCNCRSReport(),
                        Objects.nonNull(ro.getDocTypeIndic()) ? ro.getDocTypeIndic().value() : null);

            }

            // Reached only when unmarshalling did not throw, so a failed load keeps the previous
            // last-used folder.
            Utils.setLastUsedFolder(workFile.getParent());

            return true;

        } catch (Exception e) {
            logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
            return false;
        }

    }

    /**
     * Replaces the header fields and the account list with the content of the given report, then
     * refreshes the gauges. A null report changes nothing. A report without reporting groups
     * updates only the header and document type, leaving the previous accounts in place.
     */
    private void setCNCRSReport(CNCRS aeoiReport, String docType) {

        if (Objects.nonNull(aeoiReport)) {

            // Setting each header field fires its listener, so the status image is re-evaluated
            // during loading.
            setMessageHeader(aeoiReport.getMessageHeader(), false);

            // The combo selection is taken from cnUtils.getDocumentType applied to the report
            // itself.
            DocTypeIndicEnumType docTypeT = cnUtils.getDocumentType(aeoiReport);

            docTypeCombo.getSelectionModel().select(docTypeT);

            List<CNCRS.ReportingGroup> repGrp = aeoiReport.getReportingGroup();

            // Only the first reporting group is read. Account reports in any further groups are
            // not loaded.
            if (Objects.nonNull(repGrp) && repGrp.size() > 0) {

                ((CnCrsAcctrepPresenter) acctReportView.getPresenter())
                        .setAccountReports(repGrp.get(0).getAccountReport());

                accG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfAccounts());

                amtG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getAmount().doubleValue());

                resCounG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfCountries());

                Set<CountryCodeType> list = ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getResidenceCountrySet();

                // If building the text throws, for example on a null country in the set, the gauge
                // keeps its previous tooltip.
                try {
                    String tt = list.stream()
                            .map(country -> country.value())
                            .collect(Collectors.joining("\n"));
                    resCounG.setTooltip(new Tooltip(tt));
                } catch (Exception ex) {
                }

            }
        }

    }

    /**
     * Appends the accounts of the report's first reporting group to the existing ones and
     * recomputes the gauges from the combined list. The header fields and document type are left
     * unchanged.
     */
    private void addCNCRSReport(CNCRS aeoiReport) {

        if (Objects.nonNull(aeoiReport)) {

            List<CNCRS.ReportingGroup> repGrp = aeoiReport.getReportingGroup();

            // As with replace mode, a null or empty group list makes this call a no-op.
            if (Objects.nonNull(repGrp) && repGrp.size() > 0) {

                ((CnCrsAcctrepPresenter) acctReportView.getPresenter())
                        .addAccountReports(repGrp.get(0).getAccountReport());

                accG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfAccounts());

                amtG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getAmount().doubleValue());

                resCounG.setValue(((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getNumberOfCountries());

                Set<CountryCodeType> list = ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).getResidenceCountrySet();

                try {
                    String tt = list.stream()
                            .map(country -> country.value())
                            .collect(Collectors.joining("\n"));
                    resCounG.setTooltip(new Tooltip(tt));
                } catch (Exception ex) {
                }

            }
        }

    }

    /**
     * Copies the five header values and the message type into the controls. A null header leaves
     * every control unchanged.
     */
    private void setMessageHeader(MessageHeaderType msgSpec, boolean fromConfig) {
        if (Objects.nonNull(msgSpec)) {

            setTextInputControlSave(msgSpec.getReportingID(), reportingID_TF);
            setTextInputControlSave(msgSpec.getFIID(), fiID_INTF);
            setTextInputControlSave(msgSpec.getMessageRefId(), messageReferenceIDTF);
            setTextFieldSave(msgSpec.getTmstp(), fileCreationTS_TF);
            setTextFieldSave(msgSpec.getReportingPeriod(), reportingPeriodTF);

            messageTypeCombo.getSelectionModel().select(msgSpec.getMessageTypeIndic());

        }
    }

    /**
     * Exports the current report to an XML file chosen by the user. The file chooser is preset
     * with the last-used folder, or else the working directory, and with the message reference ID
     * as the file name. The report is built on the calling thread; the write and the result
     * handling happen in the export service.
     */
    @FXML
    private void handleExportCNCRSClick() {

        File iniDir = Utils.getLastUsedFolderAsFile();

        // Falls back to the configured working directory when no folder has been remembered yet.
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        // setInitialDirectory is given only a directory that exists.
        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        // generateFileName may open the running-number dialog before the file chooser appears.
        initFC("Select Report Filename", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        // Cancelling leaves xmlPayload null, and nothing is exported.
        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {

            ArrayList<String> errorsList = new ArrayList<>();

            // The payload is built once and used both for writing and, after success, to show the
            // timestamp it carries.
            CNCRS payload = generateCNCRSReport(null, errorsList);

            XMLExportService<CNCRS> expService = new XMLExportService<>();

            expService.setExportFile(xmlPayload);
            expService.setPayload(payload);
            expService.setExporter(cnUtils);

            // The progress text and the details area are bound to the service message so they show
            // progress while the export runs.
            ProgressPresenter pgp = ((ProgressPresenter)progressView.getPresenter());
            pgp.getTextProperty().bind(expService.messageProperty());
            detailsArea.textProperty().bind(expService.messageProperty());

            // The handler first unbinds both properties, because JavaFX rejects setText on a bound
            // text property. The handler then writes its own messages to the details area.
            expService.setOnSucceeded(event -> {

                pgp.getTextProperty().unbind();
                detailsArea.textProperty().unbind();

                @SuppressWarnings("unchecked")
                ExportServiceResult result = (ExportServiceResult)expService.getValue();
                // created and the error message together select one of three outcomes: saved
                // cleanly, saved with warnings, or failed.
                boolean created = result.isSuccessfull();

                popover.hide();

                String errorMessage = result.getErrorMessage();
                if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
                    detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
                } else {
                    detailsArea.setText("No Errors during export of file: " + xmlPayload.getName());
                }

                // On a clean save the user gets a notification linking the file path. On a save
                // with messages they get a warning dialog that repeats the messages.
                if (created) {

                    // Shows the timestamp that generateCNCRSReport put into the header, which is
                    // the value written to the file.
                    if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageHeader())) {
                        setTextFieldSave(payload.getMessageHeader().getTmstp(), fileCreationTS_TF);
                    }

                    if (errorMessage.isEmpty()) {
                        setFileInfo(xmlPayload);
                        manager
                            .showLinkNotification("Saving successfull: " + xmlPayload.getName(), xmlPayload.getAbsolutePath(), 2);
                    } else {
                        setFileInfo(xmlPayload);
                        manager
                            .showWarning("Saved with Warnings!", errorMessage,
                                    "Saving file: " + xmlPayload.getName() + " done with warnings.", "OK");
                        detailsArea.setText(errorMessage);
                    }

                } else {

                    manager.showError("Saving Failed!", errorMessage,
                            "saving file: " + xmlPayload.getName() + " failed", "OK");

                    detailsArea.setText(errorMessage);

                }
            });

            // The popover is shown after start and does not auto-hide. It stays up until the
            // success handler hides it.
            expService.start();

            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

            // The folder is remembered as soon as the export starts, without waiting for its
            // outcome.
            Utils.setLastUsedFolder(xmlPayload.getParent());

        }
    }

    /**
     * Builds a complete CNCRS payload from the screen: a message header from the controls, a fresh
     * timestamp, the configured version and exactly one reporting group. Build problems are
     * appended to errors. A null list is replaced locally, and the caller then cannot see those
     * problems.
     */
    private CNCRS generateCNCRSReport(String fileName, ArrayList<String> errors) {

        ObjectFactory objF = new ObjectFactory();
        CNCRS payload = objF.createCNCRS();

        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }

        payload.setMessageHeader(generateMessageHeader(errors));
        // Each call takes a new timestamp. Saving, exporting and validating therefore each produce
        // and display a different creation time.
        XMLGregorianCalendar now = cnUtils.now();
        payload.getMessageHeader().setTmstp(now);
        fileCreationTS_TF.setText(now.toString());

        payload.setVersion(version);

        DocTypeIndicEnumType docType = docTypeCombo.getValue();

        // The selected document type, possibly null, decides how the account presenter builds the
        // account reports.
        CNCRS.ReportingGroup repGrp = getReportingGrp(docType, errors);

        payload.getReportingGroup().add(repGrp);

        return payload;
    }

    /**
     * Wraps all account reports from the account presenter into one new reporting group. The
     * presenter receives the document type and appends its problems to the same errors list.
     */
    private CNCRS.ReportingGroup getReportingGrp(DocTypeIndicEnumType docType, ArrayList<String> errors) {

        ObjectFactory oFac = new ObjectFactory();
        CNCRS.ReportingGroup repFiGrp = oFac.createCNCRSReportingGroup();

        List<AccountReportType> accReportList = ((CnCrsAcctrepPresenter)acctReportView.getPresenter())
                .generateAccountHolderList(docType, errors);

        repFiGrp.getAccountReport().addAll(accReportList);

        return repFiGrp;

    }

    /**
     * Reads the current header controls and lets cnUtils build the header, collecting problems in
     * errors. The message type is null when nothing is selected.
     */
    private MessageHeaderType generateMessageHeader(ArrayList<String> errors) {
        if (Objects.isNull(errors)) errors = new ArrayList<>();

        String reportID = reportingID_TF.getText();
        String fiID = fiID_INTF.getText();

        MessageTypeEnumType mTypeInd = messageTypeCombo.getSelectionModel().getSelectedItem();
        String messageRefID = messageReferenceIDTF.getText();
        String reportingPeriod = reportingPeriodTF.getText();

        return cnUtils.generateMessageHeader(reportID, fiID, mTypeInd, messageRefID, reportingPeriod, errors);
    }

    /**
     * Asks for confirmation, then regenerates every document reference ID in the account
     * presenter. Only OK proceeds.
     */
    @FXML
    private void handleResetAllDocRefIDs() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Reset all Document Reference IDs?");
        dialog.setContentText("All existing document reference IDs will be replaced.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK){
            resetAllDocRefIDs();
        }

    }

    private void resetAllDocRefIDs(){
        ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).resetAllDocRefIDs();
    }

    @FXML
    private void handleMessageRefUpdateClick() {
        setMessageRefID(messageReferenceIDTF);
    }

    /**
     * Turns the current report into a deletion message after confirmation. Message type and
     * document type are set first, because setMessageRefID derives the ID prefix from the document
     * type; for R_3 that prefix is "RE". The account presenter then processes the existing
     * document reference IDs with correctAllDocRefIDs before resetAllDocRefIDs replaces them,
     * matching the move-then-regenerate order stated in the dialog.
     */
    @FXML
    private void handleDeleteReportClick() {

        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Move Document Reference IDs and generate new ones?");
        dialog.setContentText("Message Type will be set to CRS_702, Document Type to R_3.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK){

            messageTypeCombo.setValue(MessageTypeEnumType.CRS_702);
            docTypeCombo.setValue(DocTypeIndicEnumType.R_3);

            // If the user cancels the running-number dialog, the message reference ID stays
            // unchanged, but the document reference IDs are still processed below.
            setMessageRefID(messageReferenceIDTF);
            ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).correctAllDocRefIDs();
            resetAllDocRefIDs();

        }
    }

    /**
     * Same sequence as handleDeleteReportClick, except the document type becomes R_2. R_2 also
     * maps to the "RE" prefix in setMessageRefID.
     */
    @FXML
    private void handleCorrectReportClick() {

        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Move Document Reference IDs and generate new ones?");
        dialog.setContentText("Message Type will be set to CRS_702, Document Type to R2.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK){

            messageTypeCombo.setValue(MessageTypeEnumType.CRS_702);
            docTypeCombo.setValue(DocTypeIndicEnumType.R_2);

            setMessageRefID(messageReferenceIDTF);
            ((CnCrsAcctrepPresenter)acctReportView.getPresenter()).correctAllDocRefIDs();
            resetAllDocRefIDs();

        }
    }

    /**
     * Returns the raw reporting-period text, which is the full entered value and not only its
     * year.
     */
    public String getReportingYear() {
        return this.reportingPeriodTF.getText();
    }

    public String getFI_ID() {
        return this.fiID_INTF.getText();
    }

    /**
     * Builds a message reference ID from the prefix, FI ID, year and an 8-digit running number,
     * and writes it into the given field. The prerequisites are checked in order: period, FI ID,
     * document type. The first one missing is reported in the details area and nothing else
     * happens.
     */
    private void setMessageRefID(TextField messageRefField) {

        String repYear = reportingPeriodTF.getText();
        String fiID = fiID_INTF.getText();

        if (isNullOrEmpty(repYear)) {

            detailsArea.setText("Missing Return Year value, cannot generate a valid Message Reference ID.");

        } else if (isNullOrEmpty(fiID)) {

            detailsArea.setText("Missing FI ID, cannot generate a valid Message Reference ID.");

        } else if (Objects.isNull(docTypeCombo.getValue())) {

            detailsArea.setText("Missing Document Type, cannot generate a valid Message Reference ID.");

        } else {

            // The year is the first four characters of the period, so "YYYY-MM-DD" yields "YYYY".
            // The period text must have at least four characters, otherwise substring throws.
            String year = repYear.substring(0, 4);
            MessageRefIdRules rule = MessageRefIdRules.CRS_CN;
            String curNum = "0";

            TextInputDialog dialog = null;
            Optional<String> result = null;

            // The dialog is prefilled with the next running number at width 8. The user may accept
            // it or type another one.
            dialog = new TextInputDialog(getNextRunningNumberAsString(8));
            dialog.setTitle("Message Reference ID");
            dialog.setHeaderText("Chinese Message Reference ID requires a running number (8 digits, leading zeros).");
            dialog.setContentText("Please enter:");

            result = dialog.showAndWait();

            // Cancelling the dialog leaves the field unchanged and stores no running number.
            if (!result.isPresent()) {
                detailsArea.setText("No number given, cannot generate messageRefID!");
                return;
            }

            // The entered text becomes the current running number. It is then read back as an
            // 8-digit string, so the ID uses the stored form and not the raw input.
            setCurrentRunningNumber(result.get());

            curNum = getCurrentRunningNumberAsString(8);

            // Document types R_1, R_2 and R_3 get the prefix "RE". Every other type gets "TR".
            String prefix = "";

            // A document type must be selected. A missing one is reported above before any ID is
            // built.
            switch (docTypeCombo.getValue()) {
                case R_1:
                case R_2:
                case R_3:
                    prefix = "RE";
                    break;
                default:
                    prefix = "TR";
            }

            // MessageRefIdRules.CRS_CN decides how the four parts are joined. Setting the text
            // fires the field listener and re-validates the header.
            setTextInputControlSave(
                    rule.getStringInstance(new String[] { prefix, fiID, year, curNum }),
                    messageRefField);

        }

    }

    /**
     * Clears the whole form after confirmation and forgets workFile, so the next Save asks for a
     * new path.
     */
    @FXML
    public void handleClearFormClick() {

        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Clear all data?");
        dialog.setContentText("All entered data will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK){
            clearForm();
            workFile = null;
        }

    }

    /**
     * Empties the header text fields and combo selections through inherited helpers and removes
     * the status image.
     */
    @FXML
    private void clearGeneralInfoForm() {
        clearTextFields();
        clearComboBoxEntries();
        generalImageView.setImage(null);
    }

    /**
     * Validates the report that an export would produce and shows the outcome both in the details
     * area and through the manager. Both the TIN check and the doc-ref-ID check are switched on.
     */
    @FXML
    private void handleValidateCRSClick() {

        logger.debug("handleValidateCRSClick");

        ArrayList<String> errors = new ArrayList<>();
        // These flags are passed straight to the validator. Setting either to false skips that
        // kind of check.
        boolean checkTIN = true;
        boolean checkDocRefId = true;

        if (Objects.nonNull(validator)) {

            // Errors from building the report and from the validator end up in the same list, so a
            // single message covers both.
            validator.isValid(generateCNCRSReport(null, errors), checkTIN, checkDocRefId, errors);

        }

        if (errors.size() > 0) {

            // Joining with "\n • " and prefixing " • " gives one bullet per line. For example,
            // errors "a" and "b" appear as " • a\n • b".
            String errorMsg = errors.stream().collect(Collectors.joining("\n \u2022 "));

            logger.debug("Following validation checks failed:\n" + errorMsg);

            detailsArea.setText("Following validation checks failed:\n\n" + " \u2022 "+ errorMsg);

            manager.showValidationError("", errors);

        } else {

            detailsArea.setText("No errors found.");

            manager.clearAndCloseValidationError();

            manager.showNotification("Validation successfull", "No errors found.", true);
        }

    }

    /**
     * Sets the header status. An empty header gets no image and a cleared details area. A filled
     * header gets the ok image when valid, otherwise the nok image, in which case
     * isGeneralInfoValid has already listed the problems in the details area.
     */
    private void handleGeneralInfoChange() {
        if (generalInfoContainsData()) {
            if (isGeneralInfoValid()) {
                generalImageView.setImage(okImage);
            } else {
                generalImageView.setImage(nokImage);
            }
        } else {
            generalImageView.setImage(null);
            detailsArea.clear();
        }

    }

    /**
     * True as soon as any one header field has text or either combo has a selection. A creation
     * timestamp alone is enough to count as data.
     */
    private boolean generalInfoContainsData() {

        return !isNullOrEmpty(messageReferenceIDTF)
                || !isNullOrEmpty(reportingPeriodTF)
                || !isNullOrEmpty(fiID_INTF)
                || !isNullOrEmpty(reportingID_TF)
                || !isNullOrEmpty(fileCreationTS_TF)
                || docTypeCombo.getSelectionModel().getSelectedIndex() >= 0
                || messageTypeCombo.getSelectionModel().getSelectedIndex() >= 0;
    }

    /**
     * Checks every required header entry without stopping at the first failure. It writes all
     * messages, one per line, into the details area, or clears the area when everything passes.
     * The creation timestamp is not required.
     */
    private boolean isGeneralInfoValid() {
        boolean retVal = true;

        ArrayList<String> errors = new ArrayList<>();

        if (isNullOrEmpty(messageReferenceIDTF)) {
            errors.add("Message Reference ID not set");
            retVal = false;
        }

        // The format check runs only when the period is present, so an empty period yields only
        // the missing-value message.
        if (isNullOrEmpty(reportingPeriodTF)) {
            errors.add("Reporting periode Year is missing");
            retVal = false;
        } else if (!isValidDateFormatOrEmpty(reportingPeriodTF)) {
            errors.add("Return Year is not a number (YYYY): " + reportingPeriodTF.getText());
            retVal = false;
        }

        if (isNullOrEmpty(fiID_INTF)) {
            errors.add("FI ID as registered in the AEOI Portal needs to be set");
            retVal = false;
        }

        if (isNullOrEmpty(reportingID_TF)) {
            errors.add("Reporting ID of reporting FI needs to be set.");
            retVal = false;
        }

        if (docTypeCombo.getSelectionModel().getSelectedIndex() < 0) {
            errors.add("Document Type needs to be selected.");
            retVal = false;
        }

        if (messageTypeCombo.getSelectionModel().getSelectedIndex() < 0) {
            errors.add("Message Type needs to be selected");
            retVal = false;
        }

        // Writing to the details area is a side effect of every call, including calls made from
        // field listeners.
        if (!retVal) {
            detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
        } else {
            detailsArea.clear();
        }

        return retVal;
    }

    /**
     * Shows the name, full path and last-modified time of f. The caller must pass a non-null file.
     */
    protected void setFileInfo(File f) {

        payloadFileLB.setText(f.getName());
        payloadFileLB.setTooltip(new Tooltip(f.getName()));

        payloadFilePathLB.setText(f.getAbsolutePath());
        payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));

        // File.lastModified returns 0 for a file that does not exist, so such a file shows the
        // epoch start in the locale's short date-time format.
        Date lastModified = new Date(f.lastModified());
        payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));

    }

    /**
     * Offers three sources for appending data. The chosen button is passed to handleAddResult;
     * closing the dialog without a choice does nothing.
     */
    @FXML
    private void handleAddDataClick() {

        // Only the first link is created with the default flag, which is what handleAddResult
        // tests via OK_DONE button data.
        List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
                new CommandLinksDialog.CommandLinksButtonType("Add data from OECD CRS XML File",
                        "Here you choose an existing CNCRS XML file to be added.", true),
                new CommandLinksDialog.CommandLinksButtonType("Add data from Excel File",
                        "Here you add relevant data from a provided excel sheet", false),
                new CommandLinksDialog.CommandLinksButtonType("Cancel", "Nothing to do for now.", false));

        CommandLinksDialog dlg = new CommandLinksDialog(links);
        dlg.setTitle("Add data");
        dlg.getDialogPane().setContentText("Please select your source for the import?");

        dlg.showAndWait().ifPresent(result -> {
            handleAddResult(result);
        });

    }

    /**
     * Dispatches the chosen link. The XML link is recognised by OK_DONE button data, the Cancel
     * link by its button data or its label, and the Excel link only by its exact label text.
     * Renaming that label in handleAddDataClick would therefore make the Excel choice do nothing.
     */
    private void handleAddResult(ButtonType result) {

        if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {

            handleLoadXMLClick(true);

        } else if (result.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE || result.getText().equals("Cancel")) {

        } else if (result.getText().equals("Add data from Excel File")) {

            // true means append mode: the existing accounts are kept and the header is not
            // overwritten.
            handleLoadXLSClick(true);

        }

    }

    /**
     * Confirms, then loads an XML file in replace mode, so the form is cleared before the new data
     * goes in.
     */
    @FXML
    private void handleLoadHKCRSXMLClick() {

        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from File?");
        dialog.setContentText("All entered data will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK){
            handleLoadXMLClick(false);
        }

    }

    /**
     * Imports a CNCRS XML file, either replacing the form or appending accounts when addData is
     * true. The form is cleared only after a file is chosen, so cancelling the chooser keeps the
     * current data. Parsing runs in the import service; its success handler applies the report and
     * reports the outcome.
     */
    private void handleLoadXMLClick(boolean addData) {

        logger.debug("handleLoadXMLClick");
        File iniDir = Utils.getLastUsedFolderAsFile();

        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        initFC("Select CNCRS XML v1.0 File to load", iniDir, null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*")
        );

        // The chosen file is stored in the shared xmlPayload field, which the success handler
        // reads for its messages.
        xmlPayload = fC.showOpenDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {

            if (!addData) {
                clearForm();
            }

            ArrayList<String> errors = new ArrayList<>();
            boolean cont = true;

            if (cont) {

                XMLImportService<CNCRS> impService = new XMLImportService<>();

                impService.setImportFile(xmlPayload);
                impService.setType(256);
                impService.setImporter(cnUtils);

                ProgressPresenter pgp = ((ProgressPresenter)progressView.getPresenter());
                // Bound for the duration of the import; the handler unbinds both before writing
                // its own text.
                pgp.getTextProperty().bind(impService.messageProperty());
                detailsArea.textProperty().bind(impService.messageProperty());

                impService.setOnSucceeded(event -> {

                    pgp.getTextProperty().unbind();
                    detailsArea.textProperty().unbind();

                    @SuppressWarnings("unchecked")
                    ImportServiceResult<CNCRS> result = (ImportServiceResult<CNCRS>)impService.getValue();
                    CNCRS cncrsReport = (CNCRS)result.getXMLType();

                    popover.hide();

                    String errorMessage = result.getErrorMessage();
                    if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
                        detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
                    } else {
                        detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
                    }

                    // A report with no messages is applied and followed by a notification. A
                    // report with messages is still applied, but the user gets a warning. No
                    // report at all produces an error dialog. Only the first two cases update the
                    // file labels.
                    if (Objects.nonNull(cncrsReport) && errorMessage.isEmpty()) {

                        if (addData) {
                            addCNCRSReport(cncrsReport);
                        } else {
                            setCNCRSReport(cncrsReport, null);
                        }

                        setFileInfo(xmlPayload);

                        manager.showNotification("Loading successfull",
                                "File " + xmlPayload.getName() + " loaded.",
                                true);

                    } else if (Objects.nonNull(cncrsReport) && !errorMessage.isEmpty()) {

                        if (addData) {
                            addCNCRSReport(cncrsReport);
                        } else {
                            setCNCRSReport(cncrsReport, null);
                        }

                        setFileInfo(xmlPayload);

                        manager.showWarning("Loaded with Warnings!", errorMessage,
                                "Loading file: " + xmlPayload.getName() + " done with warnings.",
                                "OK");

                        detailsArea.setText(errorMessage);

                    } else {

                        // The error dialog is shown only when the import produced no report. The
                        // form was already cleared in replace mode, so it stays empty.
                        manager.showError("Loading Failed!", errorMessage,
                                "Loading file: " + xmlPayload.getName() + " failed",
                                "OK");

                        detailsArea.setText(errorMessage);

                    }
                });

                impService.start();

                popover.setAutoHide(false);
                showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

            } else {

                manager.showError("Loading Failed!",
                        "No valid CN CRS XML file \n\n" +
                                errors.stream().collect(Collectors.joining("\n")),
                        "Loading file: " + xmlPayload.getName() + " failed",
                        "OK");

                detailsArea.setText("Loading file: " + xmlPayload.getName() + " failed!\n\n" +
                        "No valid CN CRS XML file\n\n" +
                        errors.stream().collect(Collectors.joining("\n")));

            }

            // The folder is remembered right after the chooser, whatever the import outcome.
            Utils.setLastUsedFolder(xmlPayload.getParent());

        }

    }

    /**
     * Confirms, then imports an Excel file in replace mode.
     */
    @FXML
    private void handleLoadXLSClick() {

        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from File?");
        dialog.setContentText("All entered data will be removed.");

        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK){
            handleLoadXLSClick(false);
        }

    }

    /**
     * Imports an Excel workbook through the Excel config file named in cnConfig, replacing or
     * appending data like the XML import. A password is requested first when the workbook needs
     * one. The import does not start when the config file is missing.
     */
    private void handleLoadXLSClick(boolean addData) {

        logger.debug("handleLoadXLSClick");
        File iniDir = Utils.getLastUsedFolderAsFile();

        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        initFC("Select Excel File", iniDir, null,
                new FileChooser.ExtensionFilter("Excel", "*.xlsm", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File", "*.*")
        );

        File xlsmFile = fC.showOpenDialog(manager.getStage());

        if (xlsmFile != null) {

            if (!addData) {
                clearForm();
            }

            ExcelImportService<CNCRS> impService = new ExcelImportService<>();

            // The password is collected before the service is configured, so the service already
            // has it when it starts.
            if (excelUtils.isPasswordRequired(xlsmFile)) {

                Dialog<String> dialog = new Dialog<>();
                dialog.setTitle("Password");
                dialog.setHeaderText("This file requires a password.");
                dialog.setContentText("Please enter password:");
                dialog.setGraphic(new ImageView(this.getClass().getResource("lock.png").toString()));

                ButtonType loginButtonType = new ButtonType("Decrypt", ButtonBar.ButtonData.OK_DONE);
                dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

                GridPane grid = new GridPane();
                grid.setHgap(10);
                grid.setVgap(10);
                grid.setPadding(new Insets(20, 150, 10, 10));

                PasswordField password = new PasswordField();
                password.setPromptText("Password");

                grid.add(new Label("Password:"), 0, 0);
                grid.add(password, 1, 0);

                Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
                // Decrypt stays disabled until the field holds a non-blank password.
                loginButton.setDisable(true);

                password.textProperty().addListener((observable, oldValue, newValue) -> {
                    loginButton.setDisable(newValue.trim().isEmpty());
                });

                dialog.getDialogPane().setContent(grid);

                // runLater defers the focus request until after the dialog has been shown.
                Platform.runLater(() -> password.requestFocus());

                // Any button other than Decrypt yields an empty string instead of an empty
                // Optional. After a cancel, ifPresent still runs and sets an empty password.
                dialog.setResultConverter(dialogButton -> {
                    if (dialogButton == loginButtonType) {
                        return password.getText();
                    }
                    return "";
                });

                Optional<String> result = dialog.showAndWait();

                result.ifPresent(name -> {
                    impService.setPassword(result.get());
                });

            }

            impService.setImportFile(xlsmFile);
            impService.setType(128);

            // The config path comes from cnConfig. If no such file exists, the error branch below
            // runs and the service is never started.
            File excelConfig = new File(cnConfig.getExcelConfigFile());

            if (excelConfig.exists()) {

                impService.setExcelTemplateConfigFile(excelConfig);
                impService.setExcelTemplateConfigSheet(cnConfig.getExcelConfigSheet());
                impService.setExcelImporter(excelUtils);

                ProgressPresenter pgp = ((ProgressPresenter)progressView.getPresenter());
                pgp.getTextProperty().bind(impService.messageProperty());
                detailsArea.textProperty().bind(impService.messageProperty());

                impService.setOnSucceeded(event -> {

                    pgp.getTextProperty().unbind();
                    detailsArea.textProperty().unbind();

                    @SuppressWarnings("unchecked")
                    ImportServiceResult<CNCRS> result = (ImportServiceResult<CNCRS>)impService.getValue();
                    CNCRS cncrsReport = (CNCRS)result.getXMLType();
                    // The document type reported by the import is passed on to setCNCRSReport in
                    // replace mode.
                    String docType = result.getDocumentType();

                    popover.hide();

                    String errorMessage = result.getErrorMessage();
                    if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
                        detailsArea.setText("Errors during file: " + xlsmFile.getName() + " failed!\n\n" + errorMessage);
                    } else {
                        detailsArea.setText("No Errors during import of file: " + xlsmFile.getName());
                    }

                    // Same three outcomes as the XML import. Here the file labels are not updated
                    // in any branch.
                    if (Objects.nonNull(cncrsReport) && errorMessage.isEmpty()) {

                        if (addData) {
                            addCNCRSReport(cncrsReport);
                        } else {
                            setCNCRSReport(cncrsReport, docType);
                        }

                        manager.showNotification("Import successfull",
                                "File " + xlsmFile.getName() + " imported with no errors or warnings.",
                                true);

                    } else if (Objects.nonNull(cncrsReport) && !errorMessage.isEmpty()) {

                        if (addData) {
                            addCNCRSReport(cncrsReport);
                        } else {
                            setCNCRSReport(cncrsReport, docType);
                        }

                        manager.showWarning("Excel Import with Warnings!", errorMessage,
                                "Import of File: " + xlsmFile.getName() + " done with warnings.",
                                "OK");

                        detailsArea.setText(errorMessage);

                    } else {

                        manager.showError("Excel Import Failed!", errorMessage,
                                "Import of File: " + xlsmFile.getName() + " failed",
                                "OK");

                        detailsArea.setText(errorMessage);

                    }
                });

                impService.start();

                popover.setAutoHide(false);
                showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);

                // Unlike the XML path, the folder is remembered only when the import actually
                // starts.
                Utils.setLastUsedFolder(xlsmFile.getParent());

            } else {

                // Replace mode has already cleared the form at this point, so a missing config
                // leaves it empty.
                manager.showError("Excel Import Failed!",
                        "No data dictionary set or file does not exist: " + cnConfig.getExcelConfigFile(),
                        "Import of File: " + xlsmFile.getName() + " failed",
                        "OK");

                detailsArea.setText("No data dictionary set or file does not exist: " + cnConfig.getExcelConfigFile());

            }

        }

    }

    /**
     * Public entry for loading a given work item. A null file returns false and keeps the current
     * workFile. Any other file replaces workFile before loading, even if the load then fails.
     */
    public boolean loadWork(File workItemFile) {
        boolean retVal = false;

        if (Objects.nonNull(workItemFile)) {
            this.workFile = workItemFile;
            retVal = loadWork();
        }

        return retVal;

    }

    /**
     * Always answers false, whatever the form holds.
     */
    @Override
    public boolean containsData() {
        // not in use

        return false;
    }

    /**
     * Always answers false and adds nothing to errors. Real checks run in handleValidateCRSClick.
     */
    @Override
    public boolean isValid(List<String> errors) {
        // not in use

        return false;
    }

}
