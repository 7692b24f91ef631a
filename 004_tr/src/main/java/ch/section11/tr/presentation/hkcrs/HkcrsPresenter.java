/*
 * Drives the Hong Kong CRS reporting screen. It gathers the message header fields, hands the
 * account rows to the account report tab, and combines both into an AEOIReport that is validated,
 * exported as XML or saved as a work item. Work items (.trwi) are written with JAXB together with
 * the shared HkCrsConfiguration and read back the same way. Older work items and older CRS XML
 * files are first converted to 2.0 temporary files. XML export and XML or Excel imports run as
 * background services whose messages stay bound to the progress popover and details area until
 * their handlers unbind them. Every header edit re-runs a check that sets the status icon, and the
 * dashboard gauges are refreshed from the account report presenter.
 */
package ch.section11.tr.presentation.hkcrs;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.hk.HKCrsXlsmUtils;
import ch.section11.tr.crs.validators.HongKongValidator;
import ch.section11.tr.crs2.hk.AEOIReport;
import ch.section11.tr.crs2.hk.CorrectableAccountReportType;
import ch.section11.tr.crs2.hk.CountryCodeType;
import ch.section11.tr.crs2.hk.CrsBodyType;
import ch.section11.tr.crs2.hk.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs2.hk.HKCrs2Utils;
import ch.section11.tr.crs2.hk.MessageSpecType;
import ch.section11.tr.crs2.hk.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs2.hk.ObjectFactory;
import ch.section11.tr.model.crs.HkCrsConfiguration;
import ch.section11.tr.model.main.HK_CRS_WorkingItem;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.hkcrsaccountreport.HkCrsAccountreportPresenter;
import ch.section11.tr.presentation.hkcrsaccountreport.HkCrsAccountreportView;
import ch.section11.tr.presentation.hkcrsconfig.HkCrsConfigPresenter;
import ch.section11.tr.presentation.hkcrsconfig.HkCrsConfigView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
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
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import jfxtras.scene.layout.GridPane;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.controlsfx.dialog.CommandLinksDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses inherited members (manager, fC, popover, progressView, masterdata, okImage, nokImage and
 * helpers such as initFC, showPopOver, isNullOrEmpty and setTextInputControlSave) as soon as
 * initialize and the handlers run.
 */
public class HkcrsPresenter extends AbstractPresenter implements Initializable {

    static final Logger logger = LoggerFactory.getLogger(HkcrsPresenter.class);

    @Inject
    HKCrs2Utils hkCrs2Utils;
    @Inject
    HKCrsXlsmUtils excelUtils;
    @Inject
    HkCrsConfiguration hkConfig;
    @Inject
    HongKongValidator validator;

    /**
     * The XML file chosen most recently for export or import. The background service handlers read
     * it later to build their messages and file labels, so it must still name the user's file when
     * those handlers run.
     */
    private File xmlPayload = null;

    @FXML
    private TextField aeoiID_TF;
    @FXML
    private TextField fiName_INTF;
    @FXML
    private ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo;
    @FXML
    private ComboBox<OECDDocTypeIndicEnumType> docTypeCombo;
    @FXML
    private TextField messageReferenceIDTF;
    @FXML
    private TextField corrFileSerialNo_TF;
    @FXML
    private TextField reportingPeriodTF;
    @FXML
    private TextField warning_TF;
    @FXML
    private TextField contact_TF;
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
     * The three gauges stay null until initialize builds them. clearForm, the tab listener and the
     * load paths all dereference them, so none of these may run before initialize.
     */
    private Gauge accG = null;
    private Gauge amtG = null;
    private Gauge resCounG = null;

    //File handling for save work item
    private File workFile = null;

    /**
     * The fallback of "1.1" is replaced in initialize by the resource bundle's "version" entry.
     * generateAEOIReport copies this value into every report it builds.
     */
    private String version = "1.1";
    /**
     * Holds the comma-separated "reportingPeriods" bundle entry. It only feeds autocompletion and
     * does not restrict what the return year field accepts.
     */
    private String[] reportingPeriods;

    /**
     * The account report tab owns all account rows. This class reaches them by casting the view's
     * presenter to HkCrsAccountreportPresenter whenever it needs counts, amounts, countries or
     * generated reports.
     */
    private HkCrsAccountreportView acctReportView;
    private HkCrsConfigView configView;

    public HkcrsPresenter() {

    }

    /**
     * Wires the screen once FXML injection is done. It reads bundle values, builds the progress
     * dialog and the two sub-tabs, fills the combos, registers the change listeners and builds the
     * dashboard gauges. The handlers rely on all of these being in place.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // String.split does not trim, so an entry such as "A, B" offers "A" and " B" (with a
        // leading space) as completions.
        reportingPeriods = resources.getString("reportingPeriods").split(",");
        TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);
        version = resources.getString("version");

        //Dialog View
        progressView = new ProgressView();
        ((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);

        //Tab view
        acctReportView = new HkCrsAccountreportView();
        // The account report and configuration views are created here and placed into their tabs.
        // Their presenters are fetched from these views later, so both views must exist before any
        // load, save or export.
        acctRepTab.setContent(acctReportView.getView());
        configView = new HkCrsConfigView();
        configTab.setContent(configView.getView());

        // The combo items come from HKCrs2Utils. Selections restored from files or set by the
        // correction buttons must be values that appear in these lists.
        hkCrs2Utils.fillMessageTypeCombo(messageTypeCombo);
        hkCrs2Utils.fillDocumentTypeCombo(docTypeCombo);

        // The popover is created once here and reused by every import and export to show the
        // progress view.
        popover = createPopOver();
        //Get version from resourece bundle
        version = resources.getString("version");

        //add listener
        addListener();

        //	Build Gauge
        Gauge.SkinType skinType = Gauge.SkinType.SLIM;
        // A single builder produces all three gauges. Each build uses whatever settings the
        // builder holds at that moment, so every gauge sets its own decimals, maxValue and size
        // just before its build call.
        GaugeBuilder builder = GaugeBuilder.create().skinType(skinType);
        // The account count gauge shows whole numbers from 0 to 4000. The amount gauge below goes
        // up to 1,000,000 and the country gauge up to 50.
        accG = builder.decimals(0).maxValue(4000).prefSize(100, 100).build();

        VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);

        amtG = builder.decimals(0).maxValue(1000000).prefSize(100, 100).build();
        VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);

        resCounG = builder.decimals(0).maxValue(50).prefSize(100, 100).build();
        VBox resCounBox = getTopicBox("COUNTRIES", Color.rgb(29, 113, 179), resCounG);

        // The tiles are added in the order accounts, amount, countries, which is the order they
        // appear in the dashboard.
        dashboard.getChildren().add(accBox);
        dashboard.getChildren().add(amtBox);
        dashboard.getChildren().add(resCounBox);

    }

    /**
     * Every header input funnels into handleGeneralInfoChange, so the status icon and details area
     * follow each edit. Two fields do more: the message reference field also generates a value
     * when it gains focus, and the return year field also colours itself by format.
     */
    private void addListener() {
        //A more generic listener
        messageTypeCombo.setOnAction((event) -> {
            handleGeneralInfoChange();
        });
        docTypeCombo.setOnAction((event) -> {
            handleGeneralInfoChange();
        });
        // Fires on every change, including text written by code (setMessageRefID,
        // setMessageSpecType, clear), so the status is recomputed after those writes as well.
        messageReferenceIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        // Focus listener. newVal is true when the field gains focus and false when it loses it.
        messageReferenceIDTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal) {
                //when getting focus add messagerefid if not set
                if (Objects.isNull(messageReferenceIDTF.getText()) || messageReferenceIDTF.getText().isEmpty()) {
                    // An empty field is filled automatically when focused, but only if the return
                    // year and AEOI ID are present. Otherwise setMessageRefID just writes a hint
                    // to detailsArea.
                    setMessageRefID(messageReferenceIDTF);
                }
            }
        });
        // Colours the return year field by format before the general check. Clearing the field
        // counts as valid here because isValidDateFormatOrEmpty accepts empty text.
        reportingPeriodTF.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue)) {
                // The styling is skipped when the text changes only in letter case, but the
                // general check below still runs.
                if (!newValue.equalsIgnoreCase(oldValue)) {
                    if (isValidDateFormatOrEmpty(reportingPeriodTF)) {
                        // Light background for acceptable input, orange-red for rejected input.
                        // The detailsArea text is cleared or set to match.
                        reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
                        detailsArea.clear();
                    } else {
                        reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
                        // handleGeneralInfoChange runs right after this and may replace the
                        // message with its own full error list.
                        detailsArea.setText(newValue + " is not a valid date format (yyyy-mm-dd).");
                    }
                }
            }
            handleGeneralInfoChange();
        });
        corrFileSerialNo_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        warning_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        contact_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        aeoiID_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });

        // When the user comes back to the general info tab, the gauges and the country tooltip are
        // refreshed from the account report presenter, so edits made on the account tab show up.
        tabPane.getSelectionModel().selectedItemProperty().addListener(
                (ov, oldTab, newTab) -> {
                    if (Objects.nonNull(newTab)) {
                        if (newTab.equals(genInfoTab)) {
                            accG.setValue(((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
                            amtG.setValue(((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getAmount().doubleValue());
                            resCounG.setValue(((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfCountries());
                            Set<CountryCodeType> list = ((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getResidenceCountrySet();
                            String tt = list
                                    .stream()
                                    .map(e -> Objects.nonNull(e) ? e.value() : "")
                                    .collect(Collectors.joining("\n"));
                            resCounG.setTooltip(new Tooltip(tt));
                            // Re-checks the header, since the tab switch can be the first time the
                            // general info fields are shown after a load.
                            handleGeneralInfoChange();
                        }
                    }
                });
    }

    /**
     * Does nothing for this presenter.
     */
    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {

    }

    /**
     * Does nothing for this presenter. The progress dialog's close button is wired in initialize
     * through the inherited eventHandler.
     */
    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

    }

    /**
     * Clears the header fields, the account rows, the file labels and the gauges. workFile is left
     * untouched; only handleClearFormClick resets it.
     */
    @Override
    public void clearForm() {
        clearGeneralInfoForm();
        ((HkCrsAccountreportPresenter) acctReportView.getPresenter()).clearForm();
        payloadFileLB.setText("");
        payloadFileLB.setTooltip(null);
        payloadFilePathLB.setText("");
        payloadFilePathLB.setTooltip(null);
        payloadFileSavedLB.setText("");

        accG.setValue(0);
        amtG.setValue(0);
        resCounG.setValue(0);
        // An empty Tooltip is used instead of null, so the country gauge still has a tooltip
        // object after the clear.
        resCounG.setTooltip(new Tooltip());
    }

    /**
     * Returns the message reference ID, which the export dialog offers as the default file name.
     * If the field is empty it first tries to generate an ID. When the return year or AEOI ID is
     * missing, the result can still be empty.
     */
    public String generateFileName() {

        String messageRefID = messageReferenceIDTF.getText();
        if (!Objects.nonNull(messageRefID) || messageRefID.isEmpty()) {
            // Generates the ID into the field through setMessageRefID. The field is then read
            // again because that call writes to the field and returns nothing.
            handleMessageRefUpdateClick();
            messageRefID = messageReferenceIDTF.getText();
        }
        return messageRefID;
    }

    @FXML
    private void handleOpenWork() {
        //Select file
        File iniDir = Utils.getLastUsedFolderAsFile();

        String iniName = null;

        // No initial file name is suggested. The filters offer the .trwi work item format first,
        // then XML and all files.
        initFC("Select CRS Work-File",
                iniDir,
                iniName,
                new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        File tmpworkFile = fC.showOpenDialog(manager.getStage());

        // A cancelled dialog returns null, and the currently open work file stays as it was.
        if (tmpworkFile != null) {
            workFile = tmpworkFile;
            loadWork();
        }
    }

    @FXML
    private void handleSaveWork() {

        // Saves to the open work file without asking. Before a file has been opened or saved, it
        // falls through to the Save As dialog.
        if (Objects.nonNull(workFile)) {
            saveWork();
        } else {
            handleSaveAsWork();
        }
    }

    @FXML
    private void handleSaveAsWork() {
        //Select file
        File iniDir = Utils.getLastUsedFolderAsFile();

        initFC("Save Current Work",
                iniDir,
                null,
                new FileChooser.ExtensionFilter("TRSuite work item", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        // Cancelling the dialog sets workFile to null. saveWork then writes nothing, and the next
        // Save asks for a file again.
        workFile = fC.showSaveDialog(manager.getStage());

        saveWork();
        if (Objects.nonNull(workFile)) {
            Utils.setLastUsedFolder(workFile.getParent());
        }
    }

    /**
     * Writes the current work item. If the target file already exists, it is first copied to a
     * .bak file beside it. The item holds the shared configuration, a freshly generated report and
     * the selected document type, and JAXB writes it as formatted XML.
     */
    private void saveWork() {

        if (Objects.nonNull(workFile)) {

            if (Files.exists(workFile.toPath())) {
                try {
                    // The backup name replaces everything after the last dot of the absolute path.
                    // For example, /work/report.trwi becomes /work/report.bak. A path with no dot
                    // gets ".bak" appended.
                    int index = workFile.getAbsolutePath().lastIndexOf(".");
                    String name = index > 0 ? workFile.getAbsolutePath().substring(0, index) : workFile.getAbsolutePath();
                    Files.copy(workFile.toPath(), new File(name + ".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
                    logger.debug("backup file generated: " + name + ".bak");
                }
                catch (IOException e) {
                    // A failed backup is only logged, and the save goes ahead.
                    logger.error("Cannot generate temporary file.", e);
                }
            }
            // generateAEOIReport fills this list with errors, but the save does not check it, so
            // incomplete data is still written.
            ArrayList<String> errorsList = new ArrayList<>();
            HK_CRS_WorkingItem workingItem = new HK_CRS_WorkingItem();
            workingItem.setCrsConfig(hkConfig);
            // Building the report also stamps the current time into the file creation field, as a
            // side effect of generateAEOIReport.
            workingItem.setAEOIReport(generateAEOIReport(null, errorsList));
            // The document type is stored separately from the report as well. loadTRWI uses it as
            // a fallback when the report body does not yield one.
            workingItem.setDocTypeIndic(docTypeCombo.getValue());

            logger.info("Saving work to file: " + workFile.getAbsolutePath());
            try {
                JAXBContext context = JAXBContext.newInstance(HK_CRS_WorkingItem.class);
                Marshaller marshaller = context.createMarshaller();
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

                // The file labels are updated only after marshalling succeeds. Any failure is
                // logged and the labels keep their old values.
                marshaller.marshal(workingItem, workFile);
                setFileInfo(workFile);
            }
            catch (Exception e) {
                logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Loads workFile into the form and returns true on success. A file of version 2.0 is read
     * directly. Any other detected version is converted to a temporary 2.0 file, which is then
     * read in its place.
     */
    private boolean loadWork() {
        if (Objects.isNull(workFile) || !workFile.exists()) {
            logger.error("work file parameter was null or file does not exist");
            return false;
        }
        logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
        try {
            Optional<String> trwiVer = HKCrs2Utils.determineTRWIVersion(workFile);

            // A version that cannot be determined counts as "2.0", so such a file is read directly
            // without conversion.
            if ("2.0".equalsIgnoreCase(trwiVer.orElse("2.0"))) {
                loadTRWI();
            }
            else {
                File intermediaryTRWI = workFile;
                File tmpTRWI = HKCrs2Utils.convertTRWI1to2(workFile);
                // loadTRWI always reads from workFile, so workFile briefly points at the converted
                // temporary file.
                workFile = tmpTRWI;
                try {
                    loadTRWI();
                }
                finally {
                    // Restores the user's file even if unmarshalling throws, so later saves and
                    // the last-used folder refer to the real file and not the temporary one.
                    workFile = intermediaryTRWI;
                }
            }
            Utils.setLastUsedFolder(workFile.getParent());
            return true;
        }
        catch (Exception e) {
            logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
        }
        return false;
    }

    /**
     * Reads a work item. If it has a configuration, that configuration replaces the shared
     * HkCrsConfiguration and the config tab is refreshed from it. The contained report is then
     * loaded into the form. Replacing the form's report goes through setAEOIReport, which does not
     * call clearForm itself.
     */
    private void loadTRWI() throws JAXBException {
        JAXBContext context = JAXBContext.newInstance(HK_CRS_WorkingItem.class);
        Unmarshaller unmarshaller = context.createUnmarshaller();

        HK_CRS_WorkingItem workingItem = (HK_CRS_WorkingItem) unmarshaller.unmarshal(workFile);

        if (Objects.nonNull(workingItem)) {
            if (Objects.nonNull(workingItem.getCrsConfig())) {
                hkConfig.setConfig(workingItem.getCrsConfig());
                ((HkCrsConfigPresenter) configView.getPresenter()).setValuesFromConfig();
            }
            // The stored document type is passed as a string, so setAEOIReport can use it when the
            // report body does not carry one.
            setAEOIReport(workingItem.getAEOIReport(), Objects.nonNull(workingItem.getDocTypeIndic()) ? workingItem.getDocTypeIndic().value() : null);
        }

    }

    /**
     * Replaces the form contents with a report. It fills the header fields from the message spec,
     * then selects the document type and correction serial number, then replaces the account rows
     * and refreshes the gauges. docType is used only when the body yields no document type.
     */
    private void setAEOIReport(AEOIReport aeoiReport, String docType) {

        if (Objects.nonNull(aeoiReport)) {

            // The false argument marks the message spec as coming from a file rather than from the
            // configuration.
            setMessageSpecType(aeoiReport.getMessageSpec(), false);

            CrsBodyType crsBody = aeoiReport.getCrsBody();
            if (Objects.nonNull(crsBody)) {

                OECDDocTypeIndicEnumType docTypeT = hkCrs2Utils.getDocumentType(crsBody);
                // The fallback string goes through OECDDocTypeIndicEnumType.fromValue. Text that
                // matches no value is ignored, and docTypeT stays null.
                if (Objects.isNull(docTypeT) && Objects.nonNull(docType)) {
                    try {
                        docTypeT = OECDDocTypeIndicEnumType.fromValue(docType);
                    }
                    catch (Exception ex) {
                    }
                }
                docTypeCombo.getSelectionModel().select(docTypeT);

                // Whatever HKCrs2Utils finds in the body overwrites the correction serial number
                // field.
                String corFileID = hkCrs2Utils.getCorFileID(crsBody);
                corrFileSerialNo_TF.setText(corFileID);

                CrsBodyType.ReportingGroup repGrp = crsBody.getReportingGroup();
                if (Objects.nonNull(repGrp)) {
                    ((HkCrsAccountreportPresenter) acctReportView.getPresenter()).setAccountReports(repGrp.getAccountReport());
                    // The gauges are updated after the rows are replaced, because they read their
                    // counts from the account report presenter.
                    accG.setValue(((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
                    amtG.setValue(((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getAmount().doubleValue());
                    resCounG.setValue(((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfCountries());
                    Set<CountryCodeType> list = ((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getResidenceCountrySet();
                    // Any exception while building the country tooltip is swallowed, for example
                    // from a null entry in the set. The previous tooltip then stays in place.
                    try {
                        String tt = list
                                .stream()
                                .map(countryCode -> countryCode.value())
                                .collect(Collectors.joining("\n"));
                        resCounG.setTooltip(new Tooltip(tt));
                    }
                    catch (Exception ex) {
                    }

                }
            }
        }
    }

    /**
     * Appends the account rows of a report to those already shown and refreshes the gauges. Unlike
     * setAEOIReport, it keeps the current header fields, document type and correction serial
     * number.
     */
    private void addAEOIReport(AEOIReport aeoiReport) {

        if (Objects.nonNull(aeoiReport)) {
            CrsBodyType crsBody = aeoiReport.getCrsBody();
            if (Objects.nonNull(crsBody)) {

                CrsBodyType.ReportingGroup repGrp = crsBody.getReportingGroup();
                if (Objects.nonNull(repGrp)) {
                    ((HkCrsAccountreportPresenter) acctReportView.getPresenter()).addAccountReports(repGrp.getAccountReport());
                    accG.setValue(((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
                    amtG.setValue(((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getAmount().doubleValue());
                    resCounG.setValue(((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getNumberOfCountries());
                    Set<CountryCodeType> list = ((HkCrsAccountreportPresenter) acctReportView.getPresenter()).getResidenceCountrySet();
                    try {
                        String tt = list
                                .stream()
                                .map(countryCode -> countryCode.value())
                                .collect(Collectors.joining("\n"));
                        resCounG.setTooltip(new Tooltip(tt));
                    }
                    catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Copies each message spec value into its header field. The text and date helpers are
     * inherited and handle the value conversion. The fromConfig flag is not read in this method.
     */
    private void setMessageSpecType(MessageSpecType msgSpec, boolean fromConfig) {

        if (Objects.nonNull(msgSpec)) {
            setTextInputControlSave(msgSpec.getAeoiId(), aeoiID_TF);
            setTextInputControlSave(msgSpec.getAttentionNote(), warning_TF);
            setTextInputControlSave(msgSpec.getContact(), contact_TF);
            setTextInputControlSave(msgSpec.getFIName(), fiName_INTF);
            setTextInputControlSave(msgSpec.getMessageRefId(), messageReferenceIDTF);

            setTextFieldSave(msgSpec.getTimestamp(), fileCreationTS_TF);

            // The return year is written into the reporting period field, which triggers that
            // field's format check and styling.
            setTextFieldSave(msgSpec.getReturnYear(), reportingPeriodTF);
            messageTypeCombo.getSelectionModel().select(msgSpec.getMessageTypeIndic());

        }
    }

    /**
     * Asks for a target file, builds a report from the form and starts an XMLExportService with
     * HKCrs2Utils as exporter. Progress shows in the popover next to detailsArea. The outcome is
     * reported in the success or failure handler once the background work ends.
     */
    @FXML
    private void handleExportHKCRSClick() {

        //get file name
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            // With no remembered folder, the master data working directory is the starting point.
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        if (iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }
        // The suggested file name is the message reference ID. generateFileName may generate that
        // ID at this point.
        initFC("Select Report Filename",
                iniDir,
                generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        xmlPayload = fC.showSaveDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {

            ArrayList<String> errorsList = new ArrayList<>();
            // The report is built before the dialog result is used, so the timestamp field shows
            // the time of this export attempt.
            AEOIReport payload = generateAEOIReport(null, errorsList);

            XMLExportService<AEOIReport> expService = new XMLExportService<>();
            expService.setExportFile(xmlPayload);
            expService.setPayload(payload);
            expService.setExporter(hkCrs2Utils);

            ProgressPresenter pgp = ((ProgressPresenter) progressView.getPresenter());
            // Both the progress text and detailsArea mirror the service's message while it runs. A
            // bound JavaFX property cannot be set directly, so the handlers must unbind before
            // calling setText.
            pgp.getTextProperty().bind(expService.messageProperty());
            detailsArea.textProperty().bind(expService.messageProperty());
            expService.setOnSucceeded((WorkerStateEvent event) -> {
                pgp.getTextProperty().unbind();
                detailsArea.textProperty().unbind();
                // The result says whether a file was written (isSuccessfull) and carries any error
                // text. The two together select one of three outcomes.
                ExportServiceResult result = (ExportServiceResult) expService.getValue();
                boolean created = result.isSuccessfull();
                popover.hide();
                String errorMessage = result.getErrorMessage();
                if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
                    detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
                }
                else {
                    detailsArea.setText("No Errors during export of file: " + xmlPayload.getName());
                }

                // File written: the timestamp is shown again from the payload. An empty error text
                // gives a link notification; otherwise a warning dialog shows the text.
                if (created) {
                    if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())) {
                        setTextFieldSave(payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);
                    }
                    // This compares the error text without the null guard used a few lines above.
                    if (errorMessage.isEmpty()) {
                        setFileInfo(xmlPayload);
                        manager.showLinkNotification("Saving successfull: " + xmlPayload.getName(),
                                xmlPayload.getAbsolutePath(), 2);
                    }
                    else {
                        setFileInfo(xmlPayload);
                        manager.showWarning("Saved with Warnings!",
                                errorMessage,
                                "Saving file: " + xmlPayload.getName() + " done with warnings.",
                                "OK");
                        detailsArea.setText(errorMessage);
                    }
                }
                else {
                    // No file was written: an error dialog opens and detailsArea shows the error
                    // text.
                    manager.showError("Saving Failed!",
                            errorMessage,
                            "saving file: " + xmlPayload.getName() + " failed",
                            "OK");
                    detailsArea.setText(errorMessage);
                }
            });
            // Handles exceptions thrown inside the service. Only detailsArea is unbound here, and
            // the exception is both logged and shown.
            expService.setOnFailed((WorkerStateEvent event) -> {
                detailsArea.textProperty().unbind();
                List<String> errors = new ArrayList<>();
                errors.add("Unexpected error occured, check application log for further details: " + expService.getException().toString());
                logger.error("Unexpected error occured", expService.getException());
                if (errors.size() > 0) {
                    manager.showValidationError2("Errors during import", errors);
                }
            });
            expService.start();
            // Auto-hide is turned off so the progress popover stays open until a handler calls
            // popover.hide().
            popover.setAutoHide(false);
            showPopOver(progressView,
                    null,
                    detailsArea,
                    PopOver.ArrowLocation.RIGHT_CENTER);
            // Remembers the folder as soon as the export starts, without waiting for the outcome.
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }
    }

    /**
     * Assembles a complete report from the form: the message spec, a current timestamp, the
     * version string and a body of account reports. A null errors list is replaced by a local one,
     * so callers may pass null and ignore the messages.
     */
    private AEOIReport generateAEOIReport(String fileName, ArrayList<String> errors) {
        ObjectFactory factory = new ObjectFactory();
        AEOIReport payload = factory.createAEOIReport();
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        payload.setMessageSpec(generateMessageSpec(fileName, errors));

        //Add current timestamp
        try {
            // Calendar.MONTH counts from zero, so January gives 0, and the +1 turns that into the
            // 1 that XML dates expect. Seconds are kept, while milliseconds and the zone are left
            // undefined.
            GregorianCalendar calendar = new GregorianCalendar();
            DatatypeFactory datatypeFactory = DatatypeFactory.newInstance();

            // month is zero based in Calendar; no milliseconds and no timezone
            XMLGregorianCalendar now = datatypeFactory.newXMLGregorianCalendar(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND),
                    DatatypeConstants.FIELD_UNDEFINED,
                    DatatypeConstants.FIELD_UNDEFINED);
            // The timestamp overwrites the one from generateMessageSpec and is also shown in the
            // file creation field. That is why validating, saving and exporting all refresh that
            // field.
            payload.getMessageSpec().setTimestamp(now);
            //update date field
            fileCreationTS_TF.setText(now.toString());

        }
        catch (Exception e) {
            logger.error("Cannot set current time.", e);
        }
        // If the timestamp step fails, the error is only logged and the report is still built with
        // whatever timestamp the message spec already had.
        payload.setVersion(version);

        // May be null when no document type is selected. The null is passed on to the account
        // report presenter unchanged.
        OECDDocTypeIndicEnumType docType = (OECDDocTypeIndicEnumType) docTypeCombo.getValue();

        CrsBodyType crsbody = getCrsBody(docType, errors);
        payload.setCrsBody(crsbody);
        return payload;
    }

    /**
     * Builds a body with exactly one reporting group. The group holds every account report that
     * the account report presenter generates for the given document type and correction serial
     * number.
     */
    private CrsBodyType getCrsBody(OECDDocTypeIndicEnumType docType, ArrayList<String> errors) {
        ObjectFactory oFac = new ObjectFactory();
        CrsBodyType body = oFac.createCrsBodyType();
        CrsBodyType.ReportingGroup repFiGrp = oFac.createCrsBodyTypeReportingGroup();

        // The correction serial number is passed through HKCrs2Utils.convertZeroLengthToNull
        // before it reaches the account reports.
        String corrFileSerialNumber = HKCrs2Utils.convertZeroLengthToNull(corrFileSerialNo_TF.getText());
        List<CorrectableAccountReportType> accReportList = ((HkCrsAccountreportPresenter) acctReportView.getPresenter()).generateAccountHolderList(
                docType, corrFileSerialNumber);
        repFiGrp.getAccountReport().addAll(accReportList);
        body.setReportingGroup(repFiGrp);
        return body;

    }

    /**
     * Reads the header fields and lets HKCrs2Utils build the message spec. A non-empty fileName
     * replaces the message reference ID and is also written back into its field. Every call in
     * this class passes null, so the field's own text is used.
     */
    private MessageSpecType generateMessageSpec(String fileName, ArrayList<String> errors) {
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        String aeoID = aeoiID_TF.getText();

        String fiName = fiName_INTF.getText();
        CrsMessageTypeIndicEnumType mTypeInd = (CrsMessageTypeIndicEnumType) messageTypeCombo.getSelectionModel()
                .getSelectedItem();
        String messageRefID = null;
        //is filename set?
        if (HKCrs2Utils.nonNullNonEmpty(fileName)) {
            messageRefID = fileName;
            setTextInputControlSave(fileName, messageReferenceIDTF);
        }
        else {
            messageRefID = messageReferenceIDTF.getText();
        }
        String returnYear = reportingPeriodTF.getText();

        String corrFileID = corrFileSerialNo_TF.getText();
        String attNote = warning_TF.getText();
        String contact = contact_TF.getText();
        // The correction serial number is part of the message spec as well as the account reports
        // built in getCrsBody.
        return hkCrs2Utils.generateMessageTypeSpec(aeoID, fiName, mTypeInd, messageRefID, returnYear, corrFileID, attNote, contact, errors);
    }

    /**
     * Asks for confirmation and then regenerates the document reference IDs of all account rows.
     * The confirmation text warns that existing IDs are replaced.
     */
    @FXML
    private void handleResetAllDocRefIDs() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Reset all Document Reference IDs?");
        dialog.setContentText("All existing document reference IDs will be replaced.");
        Optional<ButtonType> result = dialog.showAndWait();
        // Only an OK answer continues.
        if (result.get() == ButtonType.OK) {
            resetAllDocRefIDs();
        }
    }

    private void resetAllDocRefIDs() {
        ((HkCrsAccountreportPresenter) acctReportView.getPresenter()).resetAllDocRefIDs();
    }

    @FXML
    private void handleMessageRefUpdateClick() {
        setMessageRefID(messageReferenceIDTF);
    }

    /**
     * Turns the loaded report into a deletion. It needs the correction serial number from the
     * earlier acknowledgement. After confirmation it sets message type CRS_702 and document type
     * OECD_3, generates a new message reference ID, moves the existing document reference IDs and
     * then generates new ones.
     */
    @FXML
    private void handleDeleteReportClick() {
        // Without the serial number an error dialog opens and nothing is changed.
        if (isNullOrEmpty(corrFileSerialNo_TF.getText())) {
            Alert dialog = new Alert(Alert.AlertType.ERROR);
            dialog.setTitle("Missing Corrected File Serial No");
            dialog.setHeaderText("Please enter the File Serial Number");
            dialog.setContentText("Given by IRD when acknowledging receipt of the data file previously submitted to the AEOI Portal containing the record to be corrected/deleted.");
            dialog.showAndWait();
        }
        else {
            Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
            dialog.setTitle("Please confirm");
            dialog.setHeaderText("Move Document Reference IDs and generate new ones?");
            dialog.setContentText("Message Type will be set to CRS_702, Document Type to OECD_3.");
            Optional<ButtonType> result = dialog.showAndWait();
            if (result.get() == ButtonType.OK) {
                // Setting the combo values fires their action handlers, so the status icon is
                // recomputed right away.
                messageTypeCombo.setValue(CrsMessageTypeIndicEnumType.CRS_702);
                docTypeCombo.setValue(OECDDocTypeIndicEnumType.OECD_3);
                setMessageRefID(messageReferenceIDTF);
                ((HkCrsAccountreportPresenter) acctReportView.getPresenter()).correctAllDocRefIDs();
                // This runs after correctAllDocRefIDs, in the order the confirmation text
                // announces: the existing IDs are moved first, then new ones are generated.
                resetAllDocRefIDs();
            }
        }

    }

    /**
     * Same flow as the deletion handler, but it sets document type OECD_2 for corrections instead
     * of OECD_3.
     */
    @FXML
    private void handleCorrectReportClick() {
        if (isNullOrEmpty(corrFileSerialNo_TF.getText())) {
            Alert dialog = new Alert(Alert.AlertType.ERROR);
            dialog.setTitle("Missing Corrected File Serial No");
            dialog.setHeaderText("Please enter the File Serial Number");
            dialog.setContentText("Given by IRD when acknowledging receipt of the data file previously submitted to the AEOI Portal containing the record to be corrected/deleted.");
            dialog.showAndWait();
        }
        else {
            Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
            dialog.setTitle("Please confirm");
            dialog.setHeaderText("Move Document Reference IDs and generate new ones?");
            dialog.setContentText("Message Type will be set to CRS_702, Document Type to OECD_2.");
            Optional<ButtonType> result = dialog.showAndWait();
            if (result.get() == ButtonType.OK) {
                messageTypeCombo.setValue(CrsMessageTypeIndicEnumType.CRS_702);
                docTypeCombo.setValue(OECDDocTypeIndicEnumType.OECD_2);
                setMessageRefID(messageReferenceIDTF);
                ((HkCrsAccountreportPresenter) acctReportView.getPresenter()).correctAllDocRefIDs();
                resetAllDocRefIDs();
            }
        }

    }

    /**
     * Writes a message reference ID, built by MessageRefIdRules.CRS_HK from the return year and
     * the AEOI ID, into the given field. It checks the return year first. If either value is
     * missing, it explains why in detailsArea and leaves the field unchanged.
     */
    private void setMessageRefID(TextField messageReferenceIDTF2) {
        String repYear = reportingPeriodTF.getText();
        String aeoid = aeoiID_TF.getText();

        if (isNullOrEmpty(repYear)) {
            detailsArea.setText("Missing Return Year value, cannot generate a valid Message Reference ID.");
        }
        else if (isNullOrEmpty(aeoid)) {
            detailsArea.setText("Missing AEOI ID, cannot generate a valid Message Reference ID.");
        }
        else {
            // Writing through the inherited helper fires the field's text listener, which
            // re-checks the header.
            setTextInputControlSave(MessageRefIdRules.CRS_HK.getStringInstance(repYear, aeoid), messageReferenceIDTF2);
        }
    }

    /**
     * After confirmation, clears everything and forgets the work file.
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
            // Without this reset, the next Save would overwrite the previously opened work item
            // with the cleared form.
            workFile = null;
        }
    }

    /**
     * Each clear fires that control's listener, so the header check runs repeatedly. Once every
     * field is empty, the icon and detailsArea are cleared.
     */
    @FXML
    private void clearGeneralInfoForm() {

        messageReferenceIDTF.clear();
        reportingPeriodTF.clear();
        aeoiID_TF.clear();
        fiName_INTF.clear();
        warning_TF.clear();
        contact_TF.clear();
        fileCreationTS_TF.clear();
        corrFileSerialNo_TF.clear();
        messageTypeCombo.getSelectionModel().clearSelection();
        docTypeCombo.getSelectionModel().clearSelection();
        // Removes the status icon directly, so it is gone even if the last listener run had set
        // one.
        generalImageView.setImage(null);

    }

    /**
     * Runs the full HongKongValidator on a freshly generated report, with TIN and document
     * reference ID checks on. It then shows either the bulleted failures or a success notice.
     */
    @FXML
    private void handleValidateCRSClick() {

        logger.debug("handleValidateCRSClick");

        ArrayList<String> errors = new ArrayList<>();
        boolean checkTIN = true;
        boolean checkDocRefId = true;
        if (Objects.nonNull(validator)) {
            // If no validator is injected, the errors list stays empty and the screen reports that
            // no errors were found.
            validator.isValid(generateAEOIReport(null, errors), checkTIN, checkDocRefId, errors);
        }

        if (errors.size() > 0) {
            // Joining with "\n • " puts bullets between entries. The prefix below adds the first
            // one. For ["A","B"] the text ends in "\n\n • A\n • B".
            String errorMsg = errors.stream().collect(Collectors.joining("\n \u2022 "));
            logger.debug("Following validation checks failed:\n" + errorMsg);
            detailsArea.setText("Following validation checks failed:\n\n \u2022 " + errorMsg);

            manager.showValidationError("", errors);

        }
        else {
            detailsArea.setText("No errors found.");
            manager.clearAndCloseValidationError();
            manager.showNotification("Validation successfull", "No errors found.", true);
        }
    }

    /**
     * Has three outcomes. With no header data at all, the icon and details are cleared. With valid
     * data, the ok image is shown. Otherwise the nok image is shown, and isGeneralInfoValid has
     * already listed the problems in detailsArea.
     */
    private void handleGeneralInfoChange() {

        if (generalInfoContainsData()) {
            if (isGeneralInfoValid()) {
                generalImageView.setImage(okImage);
            }
            else {
                generalImageView.setImage(nokImage);
            }
        }
        else {
            generalImageView.setImage(null);
            detailsArea.clear();
        }
    }

    /**
     * Returns false only when all eight text fields are empty and neither combo has a selection.
     * Any single entry counts as data.
     */
    private boolean generalInfoContainsData() {
        return !(isNullOrEmpty(messageReferenceIDTF)
                && isNullOrEmpty(reportingPeriodTF)
                && isNullOrEmpty(fiName_INTF)
                && isNullOrEmpty(aeoiID_TF)
                && isNullOrEmpty(corrFileSerialNo_TF)
                && isNullOrEmpty(warning_TF)
                && isNullOrEmpty(contact_TF)
                && isNullOrEmpty(fileCreationTS_TF)
                && docTypeCombo.getSelectionModel().getSelectedIndex() < 0
                && messageTypeCombo.getSelectionModel().getSelectedIndex() < 0);

    }

    /**
     * Checks every header rule without stopping at the first failure. It collects one message per
     * failed rule, writes them to detailsArea or clears it when all pass, and returns the overall
     * result.
     */
    private boolean isGeneralInfoValid() {
        boolean retVal = true;
        ArrayList<String> errors = new ArrayList<>();
        if (isNullOrEmpty(messageReferenceIDTF)) {
            errors.add("Message Reference ID not set");
            retVal = false;
        }
        //Check return year
        if (isNullOrEmpty(reportingPeriodTF)) {
            errors.add("Return Year is missing");
            retVal = false;
        }
        else if (!isValidDateFormatOrEmpty(reportingPeriodTF)) {
            errors.add("Return Year is not a number (YYYY): " + reportingPeriodTF.getText());
            retVal = false;
        }
        if (isNullOrEmpty(fiName_INTF)) {
            errors.add("Name of the FI as registered in the AEOI Portal needs to be set");
            retVal = false;
        }
        if (isNullOrEmpty(aeoiID_TF)) {
            errors.add("AEOI ID of reporting FI needs to be set.");
            retVal = false;
        }
        else if (!validator.tinRule().isValid(aeoiID_TF.getText())) {
            errors.add("AEOI ID has a wrong format. Expected format: [A-Z]{2}[0-9]{5}");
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
        // Both length limits are checked only when the fields hold text. An attention note of 151
        // characters fails, and one of 150 passes. The contact limit is 120.
        if (!isNullOrEmpty(warning_TF)) {
            if (warning_TF.getText().length() > 150) {
                errors.add("Attention note exceeds max length: " + warning_TF.getText().length() + " > 150");
                retVal = false;
            }
        }
        if (!isNullOrEmpty(contact_TF)) {
            if (contact_TF.getText().length() > 120) {
                errors.add("Contacte exceeds max length: " + contact_TF.getText().length() + " > 120");
                retVal = false;
            }
        }
        if (!retVal) {
            detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
        }
        else {
            detailsArea.clear();
        }
        return retVal;
    }

    /**
     * Empty text counts as valid, while a null field or null text counts as invalid. Any other
     * text must be exactly four digits and also parse as a year.
     */
    @Override
    protected boolean isValidDateFormatOrEmpty(TextField field) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            //Is the field empty, then we return true, no date to validate against.
            //Empty fields are handled by the isNullOrEmpty(Node) method which
            // returns true if the field is empty.
            if (field.getText().isEmpty()) {
                return true;
            }
            else {

                // Pattern.matches must match the whole text, so "2024" passes while "24" or
                // "2024-01" fail here, before any parsing.
                if (!Pattern.matches("^\\d{4}", field.getText())) {
                    return false;
                }
                // Non-lenient parsing rejects values that the four-digit pattern let through but
                // that are not a real year in this format.
                SimpleDateFormat df = new SimpleDateFormat("yyyy");
                df.setLenient(false);
                try {
                    df.parse(field.getText());
                    return true;
                }
                catch (ParseException ex) {
                    return false;
                }
            }
        }
        else {
            return false;
        }

    }

    /**
     * Shows the file's name and full path, each with a tooltip, and its last modified time as a
     * short date and time in the default locale. It expects a non-null file.
     */
    protected void setFileInfo(File f) {

        payloadFileLB.setText(f.getName());
        payloadFileLB.setTooltip(new Tooltip(f.getName()));
        payloadFilePathLB.setText(f.getAbsolutePath());
        payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));

        Date lastModified = new Date(f.lastModified());
        payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
    }

    /**
     * Offers three sources for adding data to the existing rows: an XML file, an Excel file, or
     * cancel. The chosen button goes to handleAddResult.
     */
    @FXML
    private void handleAddDataClick() {

        // The XML link is the only one built as the default. handleAddResult recognises it through
        // that default status, and the other two links through their exact labels.
        List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
                new CommandLinksDialog.CommandLinksButtonType("Add data from OECD CRS XML File",
                        "Here you choose an existing HK CRS XML file to be added.",
                        true),
                new CommandLinksDialog.CommandLinksButtonType("Add data from Excel File",
                        "Here you add relevant data from a provided excel sheet",
                        false),
                new CommandLinksDialog.CommandLinksButtonType("Cancel",
                        "Nothing to do for now.",
                        false)
        );

        CommandLinksDialog dlg = new CommandLinksDialog(links);
        dlg.setTitle("Add data");
        dlg.getDialogPane().setContentText("Please select your source for the import?");

        // Closing the dialog without a choice gives an empty Optional, and nothing happens.
        dlg.showAndWait().ifPresent((ButtonType result) -> {
            handleAddResult(result);
        });
    }

    private void handleAddResult(ButtonType result) {

        // The default link comes back with ButtonData OK_DONE and is treated as the XML choice.
        // Both imports then run in add mode, keeping the current form.
        if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
            handleLoadXMLClick(true);
        }
        else if (result.getButtonData() != ButtonBar.ButtonData.CANCEL_CLOSE && !result.getText().equals("Cancel")) {
            // The Excel choice is matched by its label text, so changing that label in
            // handleAddDataClick requires the same change here.
            if (result.getText().equals("Add data from Excel File")) {
                handleLoadXLSClick(true);
            }
        }
    }

    /**
     * Replaces all current data with the contents of an XML file, after confirmation.
     */
    @FXML
    private void handleLoadHKCRSXMLClick() {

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
     * Lets the user pick an XML file and sends it to the loader that matches its detected CRS
     * version. With addData false the form is cleared first. With addData true the imported rows
     * are appended.
     */
    private void handleLoadXMLClick(boolean addData) {

        logger.debug("handleLoadXMLClick");
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        initFC("Select HK CRS XML File to load",
                iniDir,
                null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        xmlPayload = fC.showOpenDialog(manager.getStage());

        if (Objects.nonNull(xmlPayload)) {

            // The form is cleared right after a file is chosen, before the version is known. A
            // file that is then rejected still leaves the form empty.
            if (!addData) {
                clearForm();
            }
            Optional<String> v = HKCrs2Utils.determineCRSVersion(xmlPayload);

            if (v.isPresent()) {
                //we now check which version of the xml NS we received
                if ("2.0".equalsIgnoreCase(v.get())) {
                    extractedCRS2(addData);
                }
                else {
                    extractedCRS1(addData);
                }
            }
            else {
                // When no version can be detected, the file is rejected without starting any
                // service.
                manager.showError("Loading Failed!",
                        "No valid HK CRS XML file \n\n",
                        "Loading file: " + xmlPayload.getName() + " failed",
                        "OK");
                detailsArea.setText("Loading file: " + xmlPayload.getName() + " failed!\n\nNo valid HK CRS XML file\n\n");
            }
            // The folder is remembered for every chosen file, even one that was rejected.
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }

    }

    /**
     * Converts an older CRS file to a temporary 2.0 file and loads that instead. xmlPayload is
     * restored right after the service starts. The service already holds the temporary file, while
     * its handlers later read xmlPayload and so name the user's file.
     */
    private void extractedCRS1(boolean addData) {
        File intermediaryPayload = xmlPayload;
        File tmpPayload = HKCrs2Utils.convertCRS1to2(xmlPayload);
        xmlPayload = tmpPayload;
        extractedCRS2(addData);
        xmlPayload = intermediaryPayload;
    }

    /**
     * Starts an XMLImportService with HKCrs2Utils as importer. On success, the imported report
     * either replaces the form or is appended, depending on addData. Exceptions are reported
     * through showValidationError2.
     */
    private void extractedCRS2(boolean addData) {
        ArrayList<String> errors = new ArrayList<>();

        XMLImportService<AEOIReport> impService = new XMLImportService<>();
        impService.setImportFile(xmlPayload);
        impService.setType(32);
        impService.setImporter(hkCrs2Utils);

        ProgressPresenter pgp = ((ProgressPresenter) progressView.getPresenter());
        pgp.getTextProperty().bind(impService.messageProperty());
        // The same binding rule as for export applies: both handlers unbind detailsArea before
        // writing to it.
        detailsArea.textProperty().bind(impService.messageProperty());
        impService.setOnSucceeded((WorkerStateEvent event) -> {

            pgp.getTextProperty().unbind();
            detailsArea.textProperty().unbind();
            // The handler checks two things: whether a report was produced and whether there was
            // error text. A report with an empty error text loads quietly, a report with error
            // text loads and shows a warning, and no report shows an error.
            ImportServiceResult<AEOIReport> result = (ImportServiceResult<AEOIReport>) impService.getValue();
            AEOIReport aeoiReport = (AEOIReport) result.getXMLType();
            popover.hide();
            String errorMessage = result.getErrorMessage();
            if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
                detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
            }
            else {
                detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
            }
            // errorMessage.isEmpty() is called here without a null check.
            if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {
                if (addData) {
                    addAEOIReport(aeoiReport);
                }
                else {
                    // No fallback document type is passed, so the type comes only from the report
                    // body.
                    setAEOIReport(aeoiReport, null);
                }
                setFileInfo(xmlPayload);

                manager.showNotification("Loading successfull", "File " + xmlPayload.getName() + " loaded.", true);

            }
            else if (Objects.nonNull(aeoiReport) && !errorMessage.isEmpty()) {
                if (addData) {
                    addAEOIReport(aeoiReport);
                }
                else {
                    setAEOIReport(aeoiReport, null);
                }
                setFileInfo(xmlPayload);
                manager.showWarning("Loaded with Warnings!",
                        errorMessage,
                        "Loading file: " + xmlPayload.getName() + " done with warnings.",
                        "OK");
                detailsArea.setText(errorMessage);

            }
            else {
                manager.showError("Loading Failed!",
                        errorMessage,
                        "Loading file: " + xmlPayload.getName() + " failed",
                        "OK");
                detailsArea.setText(errorMessage);

            }
        });
        // The errors list was created before the service started and is filled only here, so the
        // size check always sees at least this one entry.
        impService.setOnFailed((WorkerStateEvent event) -> {
            detailsArea.textProperty().unbind();
            errors.add("Unexpected error occured, check application log for further details: " + impService.getException().toString());
            logger.error("Unexpected error occured", impService.getException());
            if (errors.size() > 0) {
                manager.showValidationError2("Errors during import", errors);
            }
        });
        impService.start();
        popover.setAutoHide(false);
        showPopOver(progressView,
                null,
                detailsArea,
                PopOver.ArrowLocation.RIGHT_CENTER);
    }

    /**
     * Replaces all current data with an Excel import, after confirmation.
     */
    @FXML
    private void handleLoadXLSClick() {

        //get confirmation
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
     * Imports an Excel workbook through ExcelImportService. It asks for a password when the
     * workbook needs one. The import runs only when the configured Excel data dictionary file
     * exists. The result replaces or extends the form, depending on addData.
     */
    private void handleLoadXLSClick(boolean addData) {
        logger.debug("handleLoadXLSClick");
        //get file name
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }

        initFC("Select Excel File",
                iniDir,
                null,
                new FileChooser.ExtensionFilter("Excel", "*.xlsm", "*.xlsx"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());

        if (xlsmFile != null) {
            // The form is cleared before the password prompt and before the dictionary check, so a
            // failed check still leaves an empty form.
            if (!addData) {
                clearForm();
            }
            ExcelImportService<AEOIReport> impService = new ExcelImportService<>();
            //Does the file require a password to open it
            if (excelUtils.isPasswordRequired(xlsmFile)) {
                //ask for password
                Dialog<String> dialog = new Dialog<>();
                // A dialog with a password field and a Decrypt button. The button stays disabled
                // until the field contains non-blank text.
                dialog.setTitle("Password");
                dialog.setHeaderText("This file requires a password.");
                dialog.setContentText("Please enter password:");
                // The lock icon is looked up as a resource next to this class.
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
                loginButton.setDisable(true);

                password.textProperty().addListener((observable, oldValue, newValue) -> {
                    // Whitespace-only input keeps Decrypt disabled, but a password that has
                    // surrounding spaces is returned unchanged.
                    loginButton.setDisable(newValue.trim().isEmpty());
                });
                dialog.getDialogPane().setContent(grid);

                //Request focus on the password field by default.
                Platform.runLater(() -> password.requestFocus());

                // Return the entered password when the decrypt button is clicked.
                dialog.setResultConverter(dialogButton -> {
                    if (dialogButton == loginButtonType) {
                        return password.getText();
                    }
                    // Cancel returns an empty string instead of null, so the Optional below is
                    // present and "" is passed to the service as the password.
                    return "";
                });

                Optional<String> result = dialog.showAndWait();

                result.ifPresent((password1) -> {
                    impService.setPassword(result.get());
                });
            }

            impService.setImportFile(xlsmFile);
            // The type code and the Excel importer must be set before start(). The XML path uses
            // its own code.
            impService.setType(8);

            // The data dictionary path comes from the shared configuration, which loadTRWI may
            // have replaced.
            File excelConfig = new File(hkConfig.getExcelConfigFile());
            if (excelConfig.exists()) {
                impService.setExcelTemplateConfigFile(excelConfig);
                impService.setExcelTemplateConfigSheet(hkConfig.getExcelConfigSheet());
                impService.setExcelImporter(excelUtils);

                ProgressPresenter pgp = ((ProgressPresenter) progressView.getPresenter());
                pgp.getTextProperty().bind(impService.messageProperty());
                detailsArea.textProperty().bind(impService.messageProperty());
                impService.setOnSucceeded((WorkerStateEvent event) -> {

                    pgp.getTextProperty().unbind();
                    detailsArea.textProperty().unbind();
                    ImportServiceResult<AEOIReport> result = (ImportServiceResult<AEOIReport>) impService.getValue();
                    AEOIReport aeoiReport = (AEOIReport) result.getXMLType();
                    // The document type reported by the import is passed to setAEOIReport as the
                    // fallback when the report body carries none.
                    String docType = result.getDocumentType();
                    popover.hide();
                    String errorMessage = result.getErrorMessage();
                    if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
                        detailsArea.setText("Errors during file: " + xlsmFile.getName() + " failed!\n\n" + errorMessage);
                    }
                    else {
                        detailsArea.setText("No Errors during import of file: " + xlsmFile.getName());
                    }
                    // Same three outcomes as the XML import. Unlike the XML import, this path does
                    // not update the file labels, because the form was not loaded from a work or
                    // XML file.
                    if (Objects.nonNull(aeoiReport) && errorMessage.isEmpty()) {

                        if (addData) {
                            addAEOIReport(aeoiReport);
                        }
                        else {
                            setAEOIReport(aeoiReport, docType);
                        }
                        manager.showNotification("Import successfull", "File " + xlsmFile.getName() + " imported with no errors or warnings.", true);

                    }
                    else if (Objects.nonNull(aeoiReport) && !errorMessage.isEmpty()) {
                        if (addData) {
                            addAEOIReport(aeoiReport);
                        }
                        else {
                            setAEOIReport(aeoiReport, docType);
                        }
                        manager.showWarning("Excel Import with Warnings!",
                                errorMessage,
                                "Import of File: " + xlsmFile.getName() + " done with warnings.",
                                "OK");
                        detailsArea.setText(errorMessage);
                    }
                    else {
                        manager.showError("Excel Import Failed!",
                                errorMessage,
                                "Import of File: " + xlsmFile.getName() + " failed",
                                "OK");
                        detailsArea.setText(errorMessage);
                    }
                });
                impService.setOnFailed((WorkerStateEvent event) -> {
                    detailsArea.textProperty().unbind();
                    List<String> errors = new ArrayList<>();
                    errors.add("Unexpected error occured, check application log for further details: " + impService.getException().toString());
                    logger.error("Unexpected error occured", impService.getException());
                    if (errors.size() > 0) {
                        manager.showValidationError2("Errors during import", errors);
                    }
                });
                impService.start();
                popover.setAutoHide(false);
                showPopOver(progressView,
                        null,
                        detailsArea,
                        PopOver.ArrowLocation.RIGHT_CENTER);
                Utils.setLastUsedFolder(xlsmFile.getParent());
            }
            else {
                // Without an existing dictionary file, no service starts and the last-used folder
                // is not updated.
                manager.showError("Excel Import Failed!",
                        "No data dictionary set or file does not exist: " + hkConfig.getExcelConfigFile(),
                        "Import of File: " + xlsmFile.getName() + " failed",
                        "OK");
                detailsArea.setText("No data dictionary set or file does not exist: " + hkConfig.getExcelConfigFile());
            }

        }

    }

    /**
     * Public entry point for loading a given work item file. It sets workFile and delegates to
     * loadWork(), so the file becomes the Save target. A null argument returns false and changes
     * nothing.
     */
    public boolean loadWork(File workItemFile) {
        boolean retVal = false;
        if (Objects.nonNull(workItemFile)) {
            workFile = workItemFile;
            retVal = loadWork();
        }
        return retVal;

    }

}
