/*
 * Drives a JavaFX form that builds, loads and exports a FATCACRS message. Header fields sit on a
 * general tab, and the reporting FI, account report and nil report sub-views each have their own
 * tab, summed up by four dashboard gauges. Data comes in from JAXB work files, from FATCACRS XML
 * through XMLImportService or from Excel through ExcelImportService. Every replacing load ends in
 * setFatcaCrs, which splits the message body into FI, sponsor, account and nil lists for the
 * sub-presenters. Output is built by generateFATCACRSReport or generateFATCACRSNilReport from
 * generateMessageHeader plus a sub-presenter's body list, then written by an export service,
 * cwUtils or a marshaller. initialize must run first, because it creates the sub-views and gauges
 * the other methods use.
 */
package ch.section11.tr.presentation.cwcrs;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.crs.CRSHelper;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.crs.cw.CWFatcaCrsXLSMUtils;
import ch.section11.tr.cw.FATCACRS;
import ch.section11.tr.cw.ObjectFactory;
import ch.section11.tr.cw.t.CorrectableAccountReportType;
import ch.section11.tr.cw.t.CorrectableNilReportType;
import ch.section11.tr.cw.t.CorrectableOrganisationPartyType;
import ch.section11.tr.cw.t.DocTypeIndicEnumType;
import ch.section11.tr.cw.t.FatcaCrsType;
import ch.section11.tr.cw.t.Link;
import ch.section11.tr.cw.t.MessageSpecType;
import ch.section11.tr.cw.t.MessageTypeEnumType;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.model.crs.CWFatcaCrsConfiguration;
import ch.section11.tr.model.main.CW_FATCA_CRS_WorkingItem;
import ch.section11.tr.presentation.AbstractCWPresenter;
import ch.section11.tr.presentation.cwaccountreport.CwAccountReportPresenter;
import ch.section11.tr.presentation.cwaccountreport.CwAccountReportView;
import ch.section11.tr.presentation.cwconfig.CwConfigView;
import ch.section11.tr.presentation.cwnilreport.CwNilReportPresenter;
import ch.section11.tr.presentation.cwnilreport.CwNilReportView;
import ch.section11.tr.presentation.cwrepfi.CwRepFiPresenter;
import ch.section11.tr.presentation.cwrepfi.CwRepFiView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.FileNamingRules;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;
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
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.controlsfx.dialog.CommandLinksDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fields this class uses but does not declare, such as config, cwUtils, manager, fC, popover,
 * linkManager, masterdata, progressView, okImage and nokImage, come from AbstractCWPresenter or
 * its ancestors. Its own fields hold the injected helpers, the FXML controls, the four sub-views
 * and the gauges.
 */
public class CwCrsPresenter extends AbstractCWPresenter {

    final static Logger logger = LoggerFactory.getLogger(CwCrsPresenter.class);
    /**
     * Only used in fillAndBind to populate messageTypeCombo with its indicator values.
     */
    @Inject
    protected CRSHelper crsHelper;
    /**
     * Asked before an Excel import whether the chosen workbook needs a password. The import itself
     * runs through excelImporter.
     */
    @Inject
    CrsXlsmUtils excelUtils;
    /**
     * Handed to each ExcelImportService as its importer and not called directly in this class.
     */
    @Inject
    CWFatcaCrsXLSMUtils excelImporter;

    /**
     * Holds the file last picked for XML export, nil report export or XML import. The success
     * handlers of the background services read this field rather than a local copy, so the name
     * they show is whatever was chosen most recently when they run.
     */
    private File xmlPayload = null;

    @FXML
    private TextField sendingFI_GIINTF;
    @FXML
    private TextField transmittingCountryCd_TF;
    @FXML
    private TextField receivingCountryCd_TF;
    @FXML
    private TextField messageReferenceIDTF;
    @FXML
    private TextField corrMessageReferenceIDTF;
    /**
     * The selected value's value() string becomes the header's message type indicator.
     * isGeneralInfoValid requires a selection here.
     */
    @FXML
    private ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo;
    /**
     * Filled with every MessageTypeEnumType and preset to FATCA_CRS. generalInfoContainsData needs
     * an item selected here before the header is judged at all.
     */
    @FXML
    private ComboBox<MessageTypeEnumType> reportTypeCombo;
    /**
     * Passed to the sub-presenters when they generate body entries, and stored in saved work
     * files. setFatcaCrs selects it from a loaded message body.
     */
    @FXML
    private ComboBox<DocTypeIndicEnumType> docTypeCombo;
    /**
     * Accepts only a year-end date written as four digits followed by -12-31, as enforced by
     * isValidDateFormatOrEmpty.
     */
    @FXML
    private TextField reportingPeriodTF;
    @FXML
    private TextField warning_TF;
    @FXML
    private TextField contact_TF;
    /**
     * Overwritten with the generation time whenever a report payload is built, which also happens
     * when work is saved.
     */
    @FXML
    private TextField fileCreationTS_TF;
    /**
     * Shows okImage, nokImage or nothing, as chosen by handleGeneralInfoChange.
     */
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
    private Tab nilRepTab;
    @FXML
    private Tab corrOrgaTab;
    /**
     * These four sub-views are created in initialize. Their presenters are cast to the concrete
     * presenter classes wherever this class needs their data.
     */
    private CwNilReportView nilReportView;
    private CwRepFiView corrOrgaView;
    private CwAccountReportView acctReportView;
    private CwConfigView configView;
    /**
     * The three file labels are written by setFileInfo and blanked by clearForm.
     */
    @FXML
    private Labeled payloadFileLB;
    @FXML
    private Labeled payloadFilePathLB;
    @FXML
    private Labeled payloadFileSavedLB;
    /**
     * Shared message area. During imports and exports its text is bound to the service message,
     * and each success handler unbinds it before writing, since setting a bound JavaFX property
     * throws.
     */
    @FXML
    private TextArea detailsArea;
    @FXML
    private TilePane dashboard;
    
    /**
     * The gauges stay null until initialize builds them. They are refreshed from the
     * sub-presenters when the general tab is selected and at the end of setFatcaCrs.
     */
    private Gauge accG = null;
    private Gauge fisG = null;
    private Gauge amtG = null;
    private Gauge resCounG = null;
    
    /**
     * Target of Save; while null, Save falls through to Save As. handleOpenWork and
     * handleSaveAsWork set it, and handleClearFormClick resets it.
     */
    private File workFile = null;
    /**
     * Replaced in initialize from the bundle key "version" and copied into each generated payload.
     */
    private String version = "2.0";
    /**
     * Built from the bundle key "reportingPeriods" and offered as autocompletion in
     * reportingPeriodTF.
     */
    private String[] reportingPeriods;
    /**
     * Only used by isValidDateFormatOrEmpty, which switches it to strict parsing before each use.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Sets up the screen once FXML injection is done. The reporting periods are read before
     * fillAndBind binds them for autocompletion. The sub-views are created and placed into their
     * tabs before the listeners are added, because the tab listener reads their presenters when it
     * fires. getString throws MissingResourceException when a key is absent, so the bundle must
     * define both keys.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Entries are split on commas without trimming, so a value "x, y" gives "x" and " y", the
        // second with a leading space.
        reportingPeriods = resources.getString("reportingPeriods").split(",");
        TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);
        version = resources.getString("version");
        //Progress
        progressView = new ProgressView();
        ((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);

        //Popup Details
        popover = createPopOver();

        version = resources.getString("version");

        //Reporting Fis
        corrOrgaView = new CwRepFiView();
        ((CwRepFiPresenter) corrOrgaView.getPresenter()).setCloseButtonListener(eventHandler);
        // Tab contents are set only here. Later code changes the data inside the presenters, not
        // the views themselves.
        corrOrgaTab.setContent(corrOrgaView.getView());
        //Account Report
        acctReportView = new CwAccountReportView();
        acctRepTab.setContent(acctReportView.getView());

        //Nil Report
        nilReportView = new CwNilReportView();
        nilRepTab.setContent(nilReportView.getView());

        //Config
        configView = new CwConfigView();
        configTab.setContent(configView.getView());

        fillAndBind();
        addListener();

      
        // All four gauges come from one shared builder. Each chain sets decimals, maxValue and
        // prefSize again before build, so the gauges differ only in their maximum: 50 for FIs,
        // 4000 for accounts, 1000000 for amount and 50 for countries.
        GaugeBuilder builder = GaugeBuilder.create()
                .skinType(Gauge.SkinType.SLIM);
        fisG = builder
                .decimals(0)
                .maxValue(50)
                .prefSize(100, 100)
                .build();
        VBox fisBox = getTopicBox("REPORT FIs", Color.rgb(255, 183, 77), fisG);
        accG = builder
                .decimals(0)
                .maxValue(4000)
                .prefSize(100, 100)
                .build();
        VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);
        amtG = builder
                .decimals(0)
                .maxValue(1000000)
                .prefSize(100, 100)
                .build();
        VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);
        resCounG = builder
                .decimals(0)
                .maxValue(50)
                .prefSize(100, 100)
                .build();
        VBox resCounBox = getTopicBox("COUNTRIES", Color.rgb(29, 113, 179), resCounG);
        // The order of these adds fixes the tile order on the dashboard: FIs, accounts, amount,
        // countries.
        dashboard.getChildren().add(fisBox);
        dashboard.getChildren().add(accBox);
        dashboard.getChildren().add(amtBox);
        dashboard.getChildren().add(resCounBox);

    }

    /**
     * Populates the header combos and binds autocompletion. The doc type combo is filled by
     * fatca2Helper, and the message type combo by crsHelper.
     */
    private void fillAndBind() {
        reportTypeCombo.getItems().addAll(MessageTypeEnumType.values());
        // Preselecting FATCA_CRS means generalInfoContainsData only waits for text input when the
        // screen opens.
        reportTypeCombo.getSelectionModel().select(MessageTypeEnumType.FATCA_CRS);
        crsHelper.fillMessageTypeCombo(messageTypeCombo);
        fatca2Helper.fillCWMessageTypeCombox(docTypeCombo);

        // Suggestions cover every CountryCodeType constant. The typed text itself is only checked
        // when a header is generated.
        TextFields.bindAutoCompletion(transmittingCountryCd_TF, CountryCodeType.values());
        TextFields.bindAutoCompletion(receivingCountryCd_TF, CountryCodeType.values());
        TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);
    }

    /**
     * Wires every header input to handleGeneralInfoChange, so the status image is recomputed on
     * each keystroke or selection. Also adds the focus listener for the message reference ID and
     * the tab listener.
     */
    private void addListener() {

        messageTypeCombo.setOnAction((event) -> {
            handleGeneralInfoChange();
        });
        reportTypeCombo.setOnAction((event) -> {
            handleGeneralInfoChange();
        });
        messageReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        // When the message reference field gains focus while empty, an ID is generated from the
        // period and country fields. If one of them is missing, detailsArea names it and the field
        // stays empty.
        messageReferenceIDTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) {
                if (Objects.isNull(messageReferenceIDTF.getText()) || messageReferenceIDTF.getText().isEmpty()) {
                    setMessageRefID(messageReferenceIDTF);
                }
            }
        });
        // The styling only changes when the text differs from the previous value, ignoring case.
        // The final handleGeneralInfoChange runs on every change and may replace the message
        // written here with its own error list, or clear it.
        reportingPeriodTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue)) {
                if (!newValue.equalsIgnoreCase(oldValue)) {
                    // Empty text also counts as valid here. A year followed by -06-30, for
                    // example, turns the field red and puts the format message into detailsArea.
                    if (isValidDateFormatOrEmpty(reportingPeriodTF)) {
                        reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
                        detailsArea.clear();
                    } else {
                        reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
                        detailsArea.setText(newValue + " is not a valid date format (yyyy-mm-dd).");
                    }
                }

            }
            handleGeneralInfoChange();
        });
        corrMessageReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        warning_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        contact_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        transmittingCountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        receivingCountryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        sendingFI_GIINTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        docTypeCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });

        // Each time the account or nil tab opens, the current FI list is pushed into that
        // presenter, so FIs added on the rep-FI tab since the last visit become selectable there.
        // Opening the general tab recomputes all gauges and the header status.
        tabPane.getSelectionModel().selectedItemProperty().addListener((ov, oldTab, newTab) -> {
            if (Objects.nonNull(newTab)) {
                if (newTab.equals(acctRepTab)) {
                    ((CwAccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                }
                if (newTab.equals(nilRepTab)) {
                    ((CwNilReportPresenter) nilReportView.getPresenter()).setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                }
                if (newTab.equals(genInfoTab)) {
                    accG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
                    fisG.setValue(((CwRepFiPresenter) corrOrgaView.getPresenter()).getNumberOfReportingFIs());
                    amtG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getAmount().doubleValue());
                    resCounG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getNumberOfCountries());
                    Set<CountryCodeType> list = ((CwAccountReportPresenter) acctReportView.getPresenter()).getResidenceCountrySet();
                    // For a set holding CH and DE, this gives "CH\nDE" in the set's iteration
                    // order. A null entry becomes an empty line.
                    String tt = list.stream().map(e -> Objects.nonNull(e)?e.value():"").collect(Collectors.joining("\n"));
                    resCounG.setTooltip(new Tooltip(tt));
                    handleGeneralInfoChange();
                }
            }
        });
    }

    /**
     * Overrides the inherited method with an empty body, so no button style changes on this
     * presenter.
     */
    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    }

    /**
     * Overrides the inherited method with an empty body, so a handler passed here is not stored.
     */
    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    }

    /**
     * Empties the header, all three sub-presenters, the file labels and the gauges, and gives the
     * country gauge an empty tooltip. workFile is kept, which is why handleClearFormClick resets
     * it separately. loadWork and the replacing imports call this before filling the form.
     */
    @Override
    public void clearForm() {
        //General Info
        clearGeneralInfoForm();

        //CorrOrga Form
        ((CwRepFiPresenter) corrOrgaView.getPresenter()).clearForm();

        //Account Report View
        ((CwAccountReportPresenter) acctReportView.getPresenter()).clearForm();
        //Nil Report View
        ((CwNilReportPresenter) nilReportView.getPresenter()).clearForm();

        payloadFileLB.setText("");
        payloadFileLB.setTooltip(null);
        payloadFilePathLB.setText("");
        payloadFilePathLB.setTooltip(null);
        payloadFileSavedLB.setText("");
        
           // The gauges are reset to zero directly rather than read back, which matches the
           // presenters just cleared.
           fisG.setValue(0);
            accG.setValue(0);
            amtG.setValue(0);
            resCounG.setValue(0);
            resCounG.setTooltip(new Tooltip());

    }

    /**
     * Builds the suggested export file name from the sending FI field through
     * FileNamingRules.DEFAULT. handleExportFATCA_CRSClick passes it to the save dialog.
     */
    public String generateFileName() {
        return FileNamingRules.DEFAULT.getStringInstance(sendingFI_GIINTF.getText());
    }

    /**
     * Cancelling the dialog returns null and leaves workFile and the form unchanged. The boolean
     * from loadWork is not checked here, so load failures only reach the log.
     */
    @FXML
    private void handleOpenWork() {
        File iniDir = Utils.getLastUsedFolderAsFile();
        String iniName = null;
        initFC("Select FATCA_CRS Work-File", iniDir, iniName, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
        File tmpworkFile = fC.showOpenDialog(manager.getStage());
        if (tmpworkFile != null) {
            workFile = tmpworkFile;
            loadWork();
        }
    }

    /**
     * Reuses the current workFile when there is one; otherwise it behaves exactly like Save As.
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
     * showSaveDialog returns null when cancelled, which also sets workFile to null. saveWork then
     * does nothing, and the next Save asks for a file again. The last used folder is updated only
     * when a file was chosen.
     */
    @FXML
    private void handleSaveAsWork() {
        File iniDir = Utils.getLastUsedFolderAsFile();
        initFC("Save Current Work", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
        workFile = fC.showSaveDialog(manager.getStage());
        saveWork();
        if (Objects.nonNull(workFile)) {
            Utils.setLastUsedFolder(workFile.getParent());
        }
    }

    /**
     * Writes the whole form as a CW_FATCA_CRS_WorkingItem via JAXB. An existing file is first
     * copied to a .bak sibling; a failed copy is logged and the save goes on. The payload is built
     * through generateFATCACRSReport, which also stamps fileCreationTS_TF with the current time.
     */
    private void saveWork() {
        if (Objects.nonNull(workFile)) {
            if (Files.exists(workFile.toPath())) {
                try {
                    // The extension is cut at the last dot of the absolute path, so
                    // "/tmp/work.xml" gives "/tmp/work.bak". With no dot after position zero the
                    // full path is kept, so "/tmp/work" also gives "/tmp/work.bak".
                    int index = workFile.getAbsolutePath().lastIndexOf(".");
                    String name = index > 0 ? workFile.getAbsolutePath().substring(0, index) : workFile.getAbsolutePath();
                    // REPLACE_EXISTING keeps a single backup, overwritten on each save.
                    Files.copy(workFile.toPath(), new File(name + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
                    logger.debug("backup file generated: " + name + ".bak");
                } catch (IOException e) {
                    logger.error("Cannot generate temporary file.", e);
                }

            }
            ArrayList<String> errorsList = new ArrayList<>();
            CW_FATCA_CRS_WorkingItem workingItem = new CW_FATCA_CRS_WorkingItem();
            // The doc type and configuration are stored beside the message so that loadWork can
            // restore them.
            workingItem.setDocumenType(docTypeCombo.getValue());
            workingItem.setConfig(config);
            // Sponsors and reporting FIs are stored in separate lists by type, so loadWork can set
            // each entity's role again when reading them back.
            workingItem.getSponsors().addAll(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList(CorrectOrgaTypeEnum.SPONSOR));
            workingItem.getReportingFIs().addAll(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList(CorrectOrgaTypeEnum.REPORTING_FI));

            workingItem.setFatcacrs(generateFATCACRSReport(false, errorsList));

            logger.info("Saving work to file: " + workFile.getAbsolutePath());
            try {
                // A new JAXBContext is created on each save. The marshaller writes straight to
                // workFile, replacing its content with indented XML.
                JAXBContext context = JAXBContext.newInstance(CW_FATCA_CRS_WorkingItem.class);
                Marshaller marshaller = context.createMarshaller();
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                marshaller.marshal(workingItem, workFile);
                // On success the file labels show the work file. On any exception an error dialog
                // shows the message, with String.valueOf turning a null message into "null".
                setFileInfo(workFile);
            } catch (Exception e) {
                logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
                manager.showError("Saving Failed!",
                        String.valueOf(e.getMessage()),
                        "Saving file: " + workFile.getName() + " failed",
                        "OK");
            }
        }
    }

    /**
     * Restores a work file into the form. It returns true only when unmarshalling and filling
     * finished without exception. A null or missing workFile returns false before clearForm, so
     * the form survives. After clearForm, any failure leaves the form empty and is only logged.
     */
    private boolean loadWork() {
        boolean retVal = false;
        if (Objects.isNull(workFile) || !workFile.exists()) {
            logger.error("work file parameter was null or file does not exist");
            return retVal;
        }
        logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
        clearForm();
        try {
            JAXBContext context = JAXBContext.newInstance(CW_FATCA_CRS_WorkingItem.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // The root element must unmarshal to a CW_FATCA_CRS_WorkingItem. Anything else fails
            // the cast and lands in the catch below.
            CW_FATCA_CRS_WorkingItem workingItem = (CW_FATCA_CRS_WorkingItem) unmarshaller.unmarshal(workFile);
            if (Objects.nonNull(workingItem)) {
                // setFatcaCrs runs first and selects a doc type from the message body. The stored
                // doc type is applied only when that left the combo empty, for example for a work
                // file whose message has no body entries.
                setFatcaCrs(workingItem.getFatcacrs());
                if (docTypeCombo.getSelectionModel().isEmpty()) {
                    docTypeCombo.getSelectionModel().select(workingItem.getDocumenType());
                }
                List<CorrectableOrganisationPartyType> repFIs = workingItem.getReportingFIs();
                List<CorrectableOrganisationPartyType> sponsors = workingItem.getSponsors();
                // Each stored entity gets its role before being merged. Reporting FIs and sponsors
                // reach the rep-FI presenter through the same call, and setFatcaCrs may already
                // have added some of them.
                repFIs.stream().filter(s -> Objects.nonNull(s)).forEach(s -> s.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI));
                sponsors.stream().filter(s -> Objects.nonNull(s)).forEach(s -> s.setInternalType(CorrectOrgaTypeEnum.SPONSOR));
                ((CwRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(repFIs);
                ((CwRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(sponsors);
                ((CwAccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                ((CwNilReportPresenter) nilReportView.getPresenter()).setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                // A stored configuration replaces the current one only when present; otherwise the
                // configuration in use stays.
                CWFatcaCrsConfiguration tmpConfig = workingItem.getConfig();
                if (Objects.nonNull(tmpConfig)) {
                    config.setConfig(tmpConfig);
                }
            }
            // The folder is remembered only after a load that threw nothing.
            Utils.setLastUsedFolder(workFile.getParent());
            retVal = true;
        } catch (Exception e) {
            logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
        }
        return retVal;
    }

    /**
     * Spreads a FATCACRS message over the form. The header fills the general tab, and each body
     * entry with a reporting FI contributes that FI, its sponsor, nil report and account reports.
     * FIs and sponsors are kept once each, with equality by their equals. Afterwards the FIs and
     * sponsors go to the rep-FI presenter, then its list to the account and nil presenters, then
     * the reports, and finally the gauges are read back. With a null message nothing changes.
     */
    private void setFatcaCrs(FATCACRS aeoiReport) {

        if (Objects.nonNull(aeoiReport)) {
            MessageSpecType msgSpec = aeoiReport.getMessageHeader();
            setMessageSpecType(msgSpec, false);
            List<FatcaCrsType> list = aeoiReport.getMessageBody();
            if (Objects.nonNull(list) && !list.isEmpty()) {
                // cwUtils derives one doc type from the whole body list.
                docTypeCombo.getSelectionModel().select(cwUtils.getDocumentType(list));
                ArrayList<CorrectableOrganisationPartyType> repFIs = new ArrayList<>();
                ArrayList<CorrectableOrganisationPartyType> sponsors = new ArrayList<>();
                ArrayList<CorrectableAccountReportType> accountReports = new ArrayList<>();
                ArrayList<CorrectableNilReportType> nilReports = new ArrayList<>();
                for (FatcaCrsType fatcaType : list) {
                    // Body entries without a reporting FI are skipped entirely, including their
                    // reports.
                    if (Objects.nonNull(fatcaType) && Objects.nonNull(fatcaType.getReportingFI())) {
                        CorrectableOrganisationPartyType reportingFI = fatcaType.getReportingFI();
                        reportingFI.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);
                        CorrectableOrganisationPartyType tmpRepFI;
                        // With three entries where the first and third carry equal FIs, repFIs
                        // ends with two FIs, and the third entry's reports are linked to the
                        // instance taken from the first.
                        if (Objects.nonNull(reportingFI) && !repFIs.contains(reportingFI)) {
                            repFIs.add(reportingFI);
                            tmpRepFI = reportingFI;
                        } else {
                            int indexOf = repFIs.indexOf(reportingFI);
                            tmpRepFI = repFIs.get(indexOf);
                        }
                        ch.section11.tr.cw.t.FatcaCrsType.ReportingGroup reportingGroup = fatcaType.getReportingGroup();
                        // One Link per body entry ties its reporting FI to its sponsor. It is
                        // registered with linkManager only when a sponsor exists, but the entry's
                        // account reports receive it either way.
                        Link link = new Link();
                        link.setReportingFI(tmpRepFI);
                        CorrectableOrganisationPartyType sponsor = reportingGroup.getSponsor();
                        if (Objects.nonNull(sponsor)) {
                            if (!sponsors.contains(sponsor)) {
                                sponsors.add(sponsor);
                            }
                            sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
                            link.setOtherFI(sponsor);
                            // The link takes its document spec from the sponsor.
                            link.setDocumentSpec(sponsor.getDocSpec());
                            linkManager.addLink(link);
                        }

                        CorrectableNilReportType nilReport = reportingGroup.getNilReport();
                        List<CorrectableAccountReportType> tmpAccountReports = reportingGroup.getAccountReport();
                        if (Objects.nonNull(nilReport)) {
                            // The nil report records both parties directly; the sponsor may be
                            // null here.
                            nilReport.setSponsor(sponsor);
                            nilReport.setReportingFI(tmpRepFI);
                            nilReports.add(nilReport);
                        }
                        if (Objects.nonNull(tmpAccountReports) && !tmpAccountReports.isEmpty()) {
                            // Every non-null account report of the entry receives the same Link
                            // instance.
                            tmpAccountReports.stream()
                                    .filter(a -> Objects.nonNull(a))
                                    .forEach(a -> a.setLink(link));
                            accountReports.addAll(tmpAccountReports);
                        }
                    }
                }
                ((CwRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(repFIs);
                ((CwRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(sponsors);
                ((CwAccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                ((CwNilReportPresenter) nilReportView.getPresenter()).setReportingFIsList(((CwRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                ((CwAccountReportPresenter) acctReportView.getPresenter()).setAccountReports(accountReports);
                ((CwNilReportPresenter) nilReportView.getPresenter()).setNilReports(nilReports);
                // The gauges are read back only after the presenters hold the new data, so they
                // reflect the merged lists.
                fisG.setValue(((CwRepFiPresenter) corrOrgaView.getPresenter()).getNumberOfReportingFIs());
                accG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
                amtG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getAmount().doubleValue());
                resCounG.setValue(((CwAccountReportPresenter) acctReportView.getPresenter()).getNumberOfCountries());
                Set<CountryCodeType> clist = ((CwAccountReportPresenter) acctReportView.getPresenter()).getResidenceCountrySet();
                // Any exception while building the tooltip text is caught and ignored, leaving the
                // previous tooltip in place.
                try{
                    String tt = clist.stream().map(e1 -> e1.value()).collect(Collectors.joining("\n"));
                    resCounG.setTooltip(new Tooltip(tt));
                }catch(Exception e){}

            }
        }

    }

    private void addFatcaCrs(FATCACRS aeoiReport) {

    }

    /**
     * Copies the header values into the form controls. Each text write fires that field's
     * listener, so handleGeneralInfoChange runs once per field set.
     */
    private void setMessageSpecType(MessageSpecType msgSpec, boolean fromConfig) {
        if (Objects.nonNull(msgSpec)) {
            setTextInputControlSave(msgSpec.getContact(), contact_TF);
            setTextInputControlSave(msgSpec.getCorrMessageRefId(), corrMessageReferenceIDTF);
            setTextInputControlSave(msgSpec.getMessageRefId(), messageReferenceIDTF);
            reportTypeCombo.getSelectionModel().select(msgSpec.getMessageType());
            try {
                // Converting the stored indicator string may throw. The exception is swallowed and
                // the combo keeps its previous selection.
                messageTypeCombo.getSelectionModel().select(CrsMessageTypeIndicEnumType.fromValue(msgSpec.getMessageTypeIndic()));
            } catch (Exception e) {
            }
            setTextInputControlSave(msgSpec.getSendingCompanyIN(), sendingFI_GIINTF);
            setTextFieldSave(msgSpec.getTimestamp(), fileCreationTS_TF);
            setTextInputControlSave(msgSpec.getWarning(), warning_TF);
            setTextFieldSave(msgSpec.getReportingPeriod(), reportingPeriodTF);
            // The country codes go through setCountryCode with the enum values taken from the
            // header.
            setCountryCode(receivingCountryCd_TF, msgSpec.getReceivingCountry());
            setCountryCode(transmittingCountryCd_TF, msgSpec.getTransmittingCountry());
        }
    }

    /**
     * Asks for a target file, builds the payload on the FX thread and writes it in the background
     * with XMLExportService, using cwUtils as exporter. Cancelling the dialog does nothing. The
     * success handler chooses between three outcomes: created without message (notification),
     * created with message (warning, message kept in detailsArea), or not created (error dialog).
     */
    @FXML
    private void handleExportFATCA_CRSClick() {
        File iniDir = Utils.getLastUsedFolderAsFile();
        // Without a remembered folder, the master data working directory is used. It becomes the
        // chooser's initial directory only if it exists and is a directory.
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }

        initFC("Select Report Filename", iniDir, generateFileName(), new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
        xmlPayload = fC.showSaveDialog(manager.getStage());
        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errorsList = new ArrayList<>();
            FATCACRS payload = generateFATCACRSReport(true, errorsList);
            XMLExportService<FATCACRS> expService = new XMLExportService<>();
            expService.setExportFile(xmlPayload);
            expService.setPayload(payload);
            expService.setExporter(cwUtils);
            ProgressPresenter pgp = ((ProgressPresenter) progressView.getPresenter());
            pgp.getTextProperty().bind(expService.messageProperty());

            detailsArea.textProperty().bind(expService.messageProperty());
            // The handler runs on the FX thread after the background work ends, and must unbind
            // both texts before any setText.
            expService.setOnSucceeded((event) -> {
                // read ExportServiceResult dto from work thread
                pgp.getTextProperty().unbind();
                detailsArea.textProperty().unbind();
                // isSuccessfull decides between saved and failed, while the error message decides
                // between notification and warning.
                ExportServiceResult result = (ExportServiceResult) expService.getValue();
                boolean created = result.isSuccessfull();
                popover.hide();
                String errorMessage = result.getErrorMessage();
                if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
                    detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!" + "\n\n" + errorMessage);
                } else {
                    detailsArea.setText("No Errors during export of file: " + xmlPayload.getName());
                }
                if (created) {
                    // The timestamp field is set to the value written into the exported header.
                    if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageHeader())) {
                        setTextFieldSave(payload.getMessageHeader().getTimestamp(), fileCreationTS_TF);
                    }
                    if (errorMessage.isEmpty()) {
                        setFileInfo(xmlPayload);
                        manager.showNotification("Saving successfull", "File " + xmlPayload.getName() + " saved,", true);
                    } else {
                        setFileInfo(xmlPayload);
                        manager.showWarning("Saved with Warnings!",
                                errorMessage,
                                "Saving file: " + xmlPayload.getName() + " done with warnings.",
                                "OK");
                        detailsArea.setText(errorMessage);
                    }
                } else {
                    manager.showError("Saving Failed!",
                            errorMessage,
                            "saving file: " + xmlPayload.getName() + " failed",
                            "OK");

                    detailsArea.setText(errorMessage);
                }
            });

            // The progress popover is shown after start with auto hide off, so it stays open until
            // the success handler hides it.
            expService.start();
            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
            // The folder is remembered as soon as the export starts, whatever the outcome.
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }
    }

    /**
     * Assembles a full report. The header comes from the form, the timestamp is the current local
     * time, the version comes from the bundle, and the body list is generated by the account
     * report presenter for the selected doc type. Header errors go into the given list; a null
     * list is replaced by a local one, so those errors then stay out of the caller's reach.
     */
    private FATCACRS generateFATCACRSReport(boolean generateDocRefIDs, ArrayList<String> errors) {
        ObjectFactory objF = new ObjectFactory();
        FATCACRS payload = objF.createFATCACRS();

        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        payload.setMessageHeader(generateMessageHeader(errors));
        // set timestamp
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
            XMLGregorianCalendar now;
            // Calendar months start at 0, hence the +1. Timezone and fractional seconds are left
            // undefined, so the value prints as date and time to the second with no offset.
            now = datatypeFactory.newXMLGregorianCalendar(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND),
                    DatatypeConstants.FIELD_UNDEFINED,
                    DatatypeConstants.FIELD_UNDEFINED);
            payload.getMessageHeader().setTimestamp(now);
            fileCreationTS_TF.setText(now.toString());
        } catch (Exception e) {
            logger.error("Cannot set current time.", e);
        }

        // The bundle's version string is written unchanged into the payload.
        payload.setVersion(version);
        DocTypeIndicEnumType docType = docTypeCombo.getValue();

        // cw data
        List<FatcaCrsType> list = ((CwAccountReportPresenter) acctReportView.getPresenter()).generateFatcaTypeList(docType, true);
        payload.getMessageBody().addAll(list);
        return payload;
    }

    private FatcaCrsType getMessageBody(DocTypeIndicEnumType docType, ArrayList<String> errors) {
        ch.section11.tr.cw.t.ObjectFactory oFac = new ch.section11.tr.cw.t.ObjectFactory();
        FatcaCrsType body = oFac.createFatcaCrsType();
        FatcaCrsType.ReportingGroup repFiGrp = oFac.createFatcaCrsTypeReportingGroup();
        List<CorrectableAccountReportType> accReportList = null;
        repFiGrp.getAccountReport().addAll(accReportList);
        body.setReportingGroup(repFiGrp);

        return body;
    }

    /**
     * Reads every header control and passes the values, with the error list, to
     * cwUtils.generateMessageHeader. Text fields are passed as typed, without trimming. A null
     * error list is replaced by a local one.
     */
    private MessageSpecType generateMessageHeader(ArrayList<String> errors) {
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        String sendingCompany = sendingFI_GIINTF.getText();
        CountryCodeType transmittingCountryCd = null;
        try {
            // Text that CountryCodeType.fromValue rejects with IllegalArgumentException leaves the
            // country null and adds an error ending in a newline. The receiving code is handled
            // the same way below.
            transmittingCountryCd = CountryCodeType.fromValue(transmittingCountryCd_TF.getText());
        } catch (IllegalArgumentException aex) {
            errors.add("Transmitting country code not valid." + "\n");
        }
        CountryCodeType receivingCountryCd = null;
        try {
            receivingCountryCd = CountryCodeType.fromValue(receivingCountryCd_TF.getText());
        } catch (IllegalArgumentException aex) {
            errors.add("Receiving country code not valid." + "\n");
        }

        // Null when no indicator is selected, and passed on as null.
        String msgTypeInd = Objects.nonNull(messageTypeCombo.getValue()) ? messageTypeCombo.getValue().value() : null;
        MessageTypeEnumType msgType = reportTypeCombo.getValue();
        String messageRefID = messageReferenceIDTF.getText();
        String correctedMessageRefID = corrMessageReferenceIDTF.getText();
        String warning = warning_TF.getText();
        String contact = contact_TF.getText();
        String reportingPeriode = reportingPeriodTF.getText();
        return cwUtils.generateMessageHeader(msgType, msgTypeInd, receivingCountryCd, transmittingCountryCd, messageRefID, sendingCompany, reportingPeriode, correctedMessageRefID, warning, contact, errors);
    }

    /**
     * All document reference IDs are replaced only after the user confirms with OK; any other
     * button leaves them as they are.
     */
    @FXML
    private void handleResetAllDocRefIDs() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Reset all Document Reference IDs?");
        dialog.setContentText("All existing document reference IDs will be replaced.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            resetAllDocRefIDs();
        }
    }

    /**
     * Resets the IDs in all three sub-presenters, in this order: FIs, account reports, nil
     * reports.
     */
    private void resetAllDocRefIDs() {
        ((CwRepFiPresenter) corrOrgaView.getPresenter()).resetAllDocRefIDs(true);
        ((CwAccountReportPresenter) acctReportView.getPresenter()).resetAllDocRefIDs(true);
        ((CwNilReportPresenter) nilReportView.getPresenter()).resetAllDocRefIDs(true);
    }

    @FXML
    private void handleMessageRefUpdateClick() {
        setMessageRefID(messageReferenceIDTF);
    }

    /**
     * Builds a message reference ID with MessageRefIdRules.CRS from the transmitting country,
     * reporting period and receiving country, in that argument order, and writes it to the given
     * field. Writing the field fires its listener, so the header status is recomputed.
     */
    private void setMessageRefID(TextField messageReferenceIDTF2) {
        String repYear = reportingPeriodTF.getText();
        String sending = transmittingCountryCd_TF.getText();
        String receving = receivingCountryCd_TF.getText();
        // The fields are checked in the order period, transmitting, receiving. Only the first
        // missing one is reported, and the field is then left unchanged. Non-empty values are used
        // without further checks.
        if (isNullOrEmpty(repYear)) {
            detailsArea.setText("Missing Return Year value, cannot generate a valid Message Reference ID.");
        } else if (isNullOrEmpty(sending)) {
            detailsArea.setText("Missing transmitting country code, cannot generate a valid Message Reference ID.");
        } else if (isNullOrEmpty(receving)) {
            detailsArea.setText("Missing receving country code, cannot generate a valid Message Reference ID.");
        } else {
            setTextInputControlSave(MessageRefIdRules.CRS.getStringInstance(sending, repYear, receving), messageReferenceIDTF2);
        }

    }

    /**
     * After OK, clears the form and forgets workFile, so the next Save asks for a new file.
     */
    @FXML
    public void handleClearFormClick() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Clear all data?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            clearForm();
            workFile = null;
        }

    }

    /**
     * Clears the header controls with the inherited helpers and removes the status image.
     */
    @FXML
    private void clearGeneralInfoForm() {
        clearTextFields();
        clearComboBoxEntries();
        generalImageView.setImage(null);
    }

    @FXML
    private void handleValidateCRSClick() {
        logger.debug("handleValidateCRSClick");
        ArrayList<String> errors = new ArrayList<>();
        boolean checkTIN = true;
        boolean checkDocRefId = true;
        if (errors.size() > 0) {
            // Errors are joined with "\n • " and the first gets its bullet from the prefix below,
            // so ["A", "B"] shows "Following validation checks failed:\n\n • A\n • B".
            String errorMsg = errors.stream().collect(Collectors.joining("\n \u2022 "));
            logger.debug("Following validation checks failed:\n" + errorMsg);
            detailsArea.setText("Following validation checks failed:\n\n \u2022 " + errorMsg);
            manager.showValidationError("", errors);
        } else {
            detailsArea.setText("No errors found.");
            manager.clearAndCloseValidationError();
            manager.showNotification("Validation successfull", "No errors found.", true);
        }
    }

    /**
     * Exports a nil report synchronously on the FX thread through cwUtils.exportPayload, without
     * the progress popover. On failure the collected errors, including header errors, are joined
     * one per line into the error dialog and detailsArea.
     */
    @FXML
    private void handleNILReportClick() {
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }
        // The suggested name is the sending FI text, an underscore, today's date in LocalDate's
        // ISO form and ".xml".
        initFC("Select NIL Report Filename", iniDir, sendingFI_GIINTF.getText() + "_" + LocalDate.now() + ".xml", new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

        xmlPayload = fC.showSaveDialog(manager.getStage());
        if (Objects.nonNull(xmlPayload)) {
            ArrayList<String> errors = new ArrayList<>();
            FATCACRS payload = generateFATCACRSNilReport(true, errors);
            // The same errors list collects header errors first and then any errors the export
            // adds.
            boolean created = cwUtils.exportPayload(payload, xmlPayload, errors);
            if (!created) {
                String msg = errors.stream().collect(Collectors.joining("\n"));
                detailsArea.setText("Creation failed! " + "\n\n" + msg);
                logger.debug(msg);
                manager.showError("Creation Failed",
                        msg,
                        "Creation of file: " + xmlPayload.getName() + " failed.",
                        "OK");
            } else {
                setFileInfo(xmlPayload);
                manager.showNotification("File saved.", "Creation of file: " + xmlPayload.getName() + " successful.", true);
            }
            // The folder is remembered after the attempt, whether or not the file was created.
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }

    }

    /**
     * Same assembly as generateFATCACRSReport, with the same timestamp and version handling,
     * except that the body list comes from the nil report presenter.
     */
    private FATCACRS generateFATCACRSNilReport(boolean generateDocRefIDs, ArrayList<String> errors) {
        ObjectFactory objF = new ObjectFactory();
        FATCACRS payload = objF.createFATCACRS();

        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        payload.setMessageHeader(generateMessageHeader(errors));
        // set timestamp
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();
            XMLGregorianCalendar now;
            now = datatypeFactory.newXMLGregorianCalendar(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND),
                    DatatypeConstants.FIELD_UNDEFINED,
                    DatatypeConstants.FIELD_UNDEFINED);
            payload.getMessageHeader().setTimestamp(now);
            fileCreationTS_TF.setText(now.toString());
        } catch (Exception e) {
            logger.error("Cannot set current time.", e);
        }

        payload.setVersion(version);
        DocTypeIndicEnumType docType = docTypeCombo.getValue();

        // cw data
        List<FatcaCrsType> list = ((CwNilReportPresenter) nilReportView.getPresenter()).generateFatcaTypeList(docType, true);
        payload.getMessageBody().addAll(list);
        return payload;
    }

    /**
     * Three states. Without data, the image is removed and detailsArea cleared. With valid data,
     * okImage is shown. With invalid data, nokImage is shown and the error list written by
     * isGeneralInfoValid stays in detailsArea.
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
     * The header counts as filled only when some text field has content and a report type is
     * selected. Both checks are inherited.
     */
    private boolean generalInfoContainsData() {
        return atLeastOneTextFieldContainsData() && atLeastOneComboBoxIsSelected(reportTypeCombo);
    }

    /**
     * Runs every check rather than stopping at the first, so detailsArea lists all problems one
     * per line, or is cleared when there are none. Because it writes detailsArea, it may replace
     * messages that listeners set just before.
     */
    private boolean isGeneralInfoValid() {
        boolean retVal = true;
        ArrayList<String> errors = new ArrayList<>();
        if (isNullOrEmpty(messageReferenceIDTF)) {
            errors.add("Message Reference ID not set");
            retVal = false;
        }
        if (isNullOrEmpty(reportingPeriodTF)) {
            errors.add("Return Year is missing");
            retVal = false;
        } else if (!isValidDateFormatOrEmpty(reportingPeriodTF)) {
            errors.add("Return Year is not a valid date (YYYY-12-31): " + reportingPeriodTF.getText());
            retVal = false;
        }
        if (messageTypeCombo.getSelectionModel().getSelectedIndex() < 0) {
            errors.add("Message Type needs to be selected");
            retVal = false;
        }
        // The limits are 150 characters for the warning and 120 for the contact. A 151-character
        // warning adds "Attention note exceeds max length: 151 > 150".
        if (!isNullOrEmpty(warning_TF) && warning_TF.getText().length() > 150) {
            errors.add("Attention note exceeds max length: " + warning_TF.getText().length() + " > 150");
            retVal = false;
        }
        if (!isNullOrEmpty(contact_TF) && contact_TF.getText().length() > 120) {
            errors.add("Contacte exceeds max length: " + contact_TF.getText().length() + " > 120");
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
     * Accepts empty text and rejects a null field or null text. Non-empty text must match four
     * digits followed by "-12-31" exactly, so a year followed by -06-30 fails before any parsing.
     * The strict parse then decides the rest.
     */
    @Override
    protected boolean isValidDateFormatOrEmpty(TextField field) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            if (field.getText().isEmpty()) {
                return true;
            }
            if (!Pattern.matches("^\\d{4}-12-31$", field.getText())) {
                return false;
            }
            // Non-lenient parsing rejects out-of-range fields instead of rolling them over into
            // the next unit.
            df.setLenient(false);
            try {
                df.parse(field.getText());
                return true;
            } catch (ParseException ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sets the labels for name, path and last modification time of f,
     * with tooltips for name and path.
     *
     * @param f the file to show
     */
    protected void setFileInfo(File f) {
        payloadFileLB.setText(f.getName());
        payloadFileLB.setTooltip(new Tooltip(f.getName()));
        payloadFilePathLB.setText(f.getAbsolutePath());
        payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
        // File.lastModified returns 0 for a missing file, which then shows the epoch start in the
        // default locale's short format.
        Date lastModified = new Date(f.lastModified());
        payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
    }

    /**
     * Offers import from XML, import from Excel, or cancel. handleAddResult tells the choices
     * apart by button data and by the label texts "Cancel" and "Add data from Excel File", so
     * those labels must stay identical in both places.
     */
    @FXML
    private void handleAddDataClick() {
        List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
                new CommandLinksDialog.CommandLinksButtonType("Add data from OECD CRS XML File", "Here you choose an existing CW FATA_CRS XML file to be added.", true),
                new CommandLinksDialog.CommandLinksButtonType("Add data from Excel File", "Here you add relevant data from a provided excel sheet", false),
                new CommandLinksDialog.CommandLinksButtonType("Cancel", "Nothing to do for now.", false)
        );
        CommandLinksDialog dlg = new CommandLinksDialog(links);
        dlg.setTitle("Add data");
        dlg.getDialogPane().setContentText("Please select your source for the import?");
        dlg.showAndWait().ifPresent(result -> {
            handleAddResult(result);
        });
    }

    /**
     * Both import paths get addData true, so the form is not cleared before the import.
     */
    private void handleAddResult(ButtonType result) {
        if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
            handleLoadXMLClick(true);
        } else if (result.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE || result.getText().equals("Cancel")) {
        } else if (result.getText().equals("Add data from Excel File")) {
            handleLoadXLSClick(true);
        }
    }

    /**
     * After OK, loads an XML file that replaces the current data.
     */
    @FXML
    private void handleLoadFatcaCRSXMLClick() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from File?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            handleLoadXMLClick(false);
        }
    }

    /**
     * Imports a FATCACRS XML file in the background through XMLImportService with cwUtils as
     * importer. With addData false, the form is cleared as soon as a file is chosen, before the
     * import starts, so a failed import leaves it empty. The result goes to setFatcaCrs to replace
     * data, or to addFatcaCrs in the add path. The folder is remembered once the import starts.
     */
    private void handleLoadXMLClick(boolean addData) {
        logger.debug("handleLoadXMLClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select FATCA CRS File to load", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
        xmlPayload = fC.showOpenDialog(manager.getStage());
        if (Objects.nonNull(xmlPayload)) {
            if (!addData) {
                clearForm();
            }
            ArrayList<String> errors = new ArrayList<>();
            boolean cont = true;
            if (cont) {
                XMLImportService<FATCACRS> impService = new XMLImportService<>();
                impService.setImportFile(xmlPayload);
                impService.setType(128);
                impService.setImporter(cwUtils);
                ProgressPresenter pgp = ((ProgressPresenter) progressView.getPresenter());
                pgp.getTextProperty().bind(impService.messageProperty());

                detailsArea.textProperty().bind(impService.messageProperty());
                // The handler runs on the FX thread and unbinds both texts before writing
                // detailsArea.
                impService.setOnSucceeded((event) -> {
                    // read ImportServiceResult dto from work thread
                    pgp.getTextProperty().unbind();
                    detailsArea.textProperty().unbind();
                    // The result's XMLType holds the parsed message; a null value marks an import
                    // that produced nothing.
                    ImportServiceResult<FATCACRS> result = (ImportServiceResult<FATCACRS>) impService.getValue();
                    FATCACRS aeoiReport = (FATCACRS) result.getXMLType();
                    popover.hide();
                    String errorMessage = result.getErrorMessage();
                    if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
                        detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!" + "\n\n" + errorMessage);
                    } else {
                        detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
                    }
                    // Only a report with an empty error message counts as a clean load. A report
                    // with messages is still applied, but with a warning instead of a
                    // notification, and a null report ends in an error dialog.
                    if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {
                        if (addData) {
                            addFatcaCrs(aeoiReport);
                        } else {
                            setFatcaCrs(aeoiReport);
                        }
                        setFileInfo(xmlPayload);
                        manager.showNotification("Loading successfull",
                                "File " + xmlPayload.getName() + " loaded.",
                                true);

                    } else if (Objects.nonNull(aeoiReport) && !errorMessage.isEmpty()) {
                        if (addData) {
                            addFatcaCrs(aeoiReport);
                        } else {
                            setFatcaCrs(aeoiReport);
                        }
                        setFileInfo(xmlPayload);
                        manager.showWarning("Loaded with Warnings!",
                                errorMessage,
                                "Loading file: " + xmlPayload.getName() + " done with warnings.",
                                "OK");
                        detailsArea.setText(errorMessage);
                    } else {
                        manager.showError("Loading Failed!",
                                errorMessage,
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
                        "No valid FATCA_CRS XML file \n\n" + errors.stream().collect(Collectors.joining("\n")),
                        "Loading file: " + xmlPayload.getName() + " failed",
                        "OK");
                detailsArea.setText("Loading file: " + xmlPayload.getName() + " failed!" + "\n\n" + "No valid HK CRS XML file" + "\n\n" + errors.stream().collect(Collectors.joining("\n")));
            }
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }
    }

    /**
     * FXML entry without arguments: after OK, loads an Excel file that replaces the current data.
     */
    @FXML
    private void handleLoadXLSClick() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from File?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            handleLoadXLSClick(false);
        }

    }

    /**
     * Imports an Excel workbook in the background through ExcelImportService, using excelImporter
     * and the data dictionary file and sheet named by config. A password is requested first when
     * excelUtils reports that one is needed. The import starts only if the dictionary file exists;
     * otherwise an error is shown, though with addData false the form was already cleared.
     * Outcomes are handled as in the XML import, except that the file labels are not updated.
     */
    private void handleLoadXLSClick(boolean addData) {
        logger.debug("handleLoadXLSClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel File", iniDir, null, new FileChooser.ExtensionFilter("Excel", "*.xlsm", "*.xlsx"), new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            if (!addData) {
                clearForm();
            }
            // The service is created before the password dialog so that the entered password can
            // be set on it.
            ExcelImportService<FATCACRS> impService = new ExcelImportService<>();
            if (excelUtils.isPasswordRequired(xlsmFile)) {
                Dialog<String> dialog = new Dialog<>();
                dialog.setTitle("Password");
                dialog.setHeaderText("This file requires a password.");
                dialog.setContentText("Please enter password:");
                // The lock icon is resolved relative to the package of this object's class.
                dialog.setGraphic(new ImageView(this.getClass().getResource("lock.png").toString()));

// Set the button types.
                ButtonType loginButtonType = new ButtonType("Decrypt", ButtonBar.ButtonData.OK_DONE);
                dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

// Create the password label and field.
                GridPane grid = new GridPane();
                grid.setHgap(10);
                grid.setVgap(10);
                grid.setPadding(new Insets(20, 150, 10, 10));

                PasswordField password = new PasswordField();
                password.setPromptText("Password");

                grid.add(new Label("Password:"), 0, 0);
                grid.add(password, 1, 0);

                // Enable/Disable decrypt button depending on whether a password was entered.
                Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
                // Decrypt stays disabled until the field holds a non-blank value.
                loginButton.setDisable(true);

                password.textProperty().addListener((observable, oldValue, newValue) -> {
                    loginButton.setDisable(newValue.trim().isEmpty());
                });

                dialog.getDialogPane().setContent(grid);

                // Request focus on the password field by default.
                Platform.runLater(() -> password.requestFocus());

                // Return the password when the decrypt button is clicked.
                dialog.setResultConverter(dialogButton -> {
                    // Decrypt returns the typed text, and the cancel button returns an empty
                    // string.
                    if (dialogButton == loginButtonType) {
                        return password.getText();
                    }
                    return "";
                });

                Optional<String> result = dialog.showAndWait();

                // Cancel also yields a value, so in that case the service receives an empty
                // password and the import still goes ahead.
                result.ifPresent(name -> {
                    impService.setPassword(result.get());
                });
            }
            impService.setImportFile(xlsmFile);
            impService.setType(64);
            // The dictionary path comes from config; when that file is missing, the else branch
            // reports the path and no import starts.
            File excelConfig = new File(config.getExcelConfigFile());
            if (excelConfig.exists()) {
                impService.setExcelTemplateConfigFile(excelConfig);
                impService.setExcelTemplateConfigSheet(config.getExcelConfigSheet());
                impService.setExcelImporter(excelImporter);
                ProgressPresenter pgp = ((ProgressPresenter) progressView.getPresenter());
                pgp.getTextProperty().bind(impService.messageProperty());

                detailsArea.textProperty().bind(impService.messageProperty());
                impService.setOnSucceeded((event) -> {
                    // read ImportServiceResult dto from work thread
                    pgp.getTextProperty().unbind();
                    detailsArea.textProperty().unbind();
                    ImportServiceResult<FATCACRS> result = (ImportServiceResult<FATCACRS>) impService.getValue();
                    FATCACRS aeoiReport = (FATCACRS) result.getXMLType();
                    popover.hide();
                    String errorMessage = result.getErrorMessage();
                    if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
                        detailsArea.setText("Errors during file: " + xlsmFile.getName() + " failed!" + "\n\n" + errorMessage);
                    } else {
                        detailsArea.setText("No Errors during import of file: " + xlsmFile.getName());
                    }
                    if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {
                        if (addData) {
                            addFatcaCrs(aeoiReport);
                        } else {
                            setFatcaCrs(aeoiReport);
                        }
                        manager.showNotification("Import successfull",
                                "File " + xlsmFile.getName() + " imported with no errors or warnings.",
                                true);
                    } else if (Objects.nonNull(aeoiReport) && !errorMessage.isEmpty()) {
                        if (addData) {
                            addFatcaCrs(aeoiReport);
                        } else {
                            setFatcaCrs(aeoiReport);
                        }
                        manager.showWarning("Excel Import with Warnings!",
                                errorMessage,
                                "Import of File: " + xlsmFile.getName() + " done with warnings.",
                                "OK");
                        detailsArea.setText(errorMessage);
                    } else {
                        manager.showError("Excel Import Failed!",
                                errorMessage,
                                "Import of File: " + xlsmFile.getName() + " failed",
                                "OK");
                        detailsArea.setText(errorMessage);
                    }
                });

                impService.start();
                popover.setAutoHide(false);
                showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
                // The folder is remembered only on this path, where the import has started.
                Utils.setLastUsedFolder(xlsmFile.getParent());
            } else {
                manager.showError("Excel Import Failed!",
                        "No data dictionary set or file does not exist: " + config.getExcelConfigFile(),
                        "Import of File: " + xlsmFile.getName() + " failed",
                        "OK");
                detailsArea.setText("No data dictionary set or file does not exist: " + config.getExcelConfigFile());
            }
        }
    }

    /**
     * True when any account or nil report refers to the party as reporting FI or as sponsor. The
     * account presenter's FI check always runs. The other checks are evaluated left to right and
     * stop at the first true result.
     */
    public boolean isCorrectableOrganisationPartyTypeInUse(CorrectableOrganisationPartyType party) {
        boolean b1 = ((CwAccountReportPresenter) acctReportView.getPresenter()).containsDataForReportingFI(party);
        boolean retVal = b1
                || ((CwAccountReportPresenter) acctReportView.getPresenter()).containsDataForSponsor(party)
                || ((CwNilReportPresenter) nilReportView.getPresenter()).containsDataForSponsor(party)
                || ((CwNilReportPresenter) nilReportView.getPresenter()).containsDataForReportingFI(party);
        return retVal;
    }

    @Override
    public boolean containsData() {
        return false;
    }

    @Override
    public boolean isValid(List<String> errors) {
        return false;
    }

}
