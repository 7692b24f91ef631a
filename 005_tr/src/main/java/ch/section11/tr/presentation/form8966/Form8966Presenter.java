/*
 * Runs the FATCA editing screen. It builds the sub views for reporting organisations, account
 * reports, pool reports and NIL reports, and it checks the message-spec fields of the general-info
 * tab as they are typed. It turns the whole form into FATCAOECD payloads for export, validation,
 * documentation and work files. Every import runs the other way: it ends in setFatcaOECD, which
 * replaces the form, or addFATCAOECD, which merges into it, and both split a payload into
 * organisations, links and reports for the sub presenters. The inherited currentRunningNumber is
 * the shared counter for generated document reference IDs. Long imports and exports run as JavaFX
 * Services through runService, whose success callbacks show the result dialogs.
 */
package ch.section11.tr.presentation.form8966;

import ch.section11.pdf.CustomerInfoPDFWriter;
import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.fatca.FATCA2_0_Validator;
import ch.section11.tr.fatca.FATCAValidator;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.fatca2.FatcaXtndXlsmUtils;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.Link;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.model.form8966.Form8966Configuration;
import ch.section11.tr.model.main.FATCA_WorkingItem;
import ch.section11.tr.presentation.AbstractForm8966Presenter;
import ch.section11.tr.presentation.FatcaDocRefIdRun;
import ch.section11.tr.presentation.RunningNumberDialog;
import ch.section11.tr.presentation.ServiceBindings;
import ch.section11.tr.presentation.accountreport.AccountReportPresenter;
import ch.section11.tr.presentation.accountreport.AccountReportView;
import ch.section11.tr.presentation.crs.CrsPresenterHelper;
import ch.section11.tr.presentation.documentation.DocumentationPresenter;
import ch.section11.tr.presentation.documentation.DocumentationView;
import ch.section11.tr.presentation.fatcaconfig.FatcaConfigPresenter;
import ch.section11.tr.presentation.fatcaconfig.FatcaConfigView;
import ch.section11.tr.presentation.fatcanilexport.FatcaNilExportPresenter;
import ch.section11.tr.presentation.fatcanilexport.FatcaNilExportView;
import ch.section11.tr.presentation.fatcarepfi.FatcaRepFiPresenter;
import ch.section11.tr.presentation.fatcarepfi.FatcaRepFiView;
import ch.section11.tr.presentation.nilreport.NilReportPresenter;
import ch.section11.tr.presentation.nilreport.NilReportView;
import ch.section11.tr.presentation.poolreport.PoolReportPresenter;
import ch.section11.tr.presentation.poolreport.PoolReportView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.presentation.templateloader.TemplateLoaderPresenter;
import ch.section11.tr.presentation.templateloader.TemplateLoaderView;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xlsm.ExcelImportService;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import eu.hansolo.medusa.Gauge;
import eu.hansolo.medusa.GaugeBuilder;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.function.Consumer;

import javafx.concurrent.Service;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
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
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FXML controller. initialize must run before any other method, because it creates the sub views,
 * gauges, dialog stages and popover that the handlers and clearForm use. Each sub presenter is
 * reached only by casting its view's getPresenter() result, so the presenter types cast here and
 * the views' presenters must stay in step.
 */
public class Form8966Presenter extends AbstractForm8966Presenter {

    static final Logger logger = LoggerFactory.getLogger(Form8966Presenter.class);

    // ----------------------------------------------------------------------- variables
    @Inject
    ValidateXMLCmd validatedCmd;
    /**
     * Reports whether a workbook needs a password and reads its template version. It also serves
     * the import of the 1612 template in handleLoadXLSClick; every other Excel import goes through
     * xTenExcelUtils.
     */
    @Inject
    FatcaXlsmUtils xlsmUtils;
    /**
     * Injected configuration shared with the config view. saveWork hands it to the work item, and
     * loadWork copies a stored configuration into this same object before asking the config
     * presenter to refresh from it.
     */
    @Inject
    Form8966Configuration config;
    /**
     * Resolves the Excel configuration file for the template loader. It also runs the imports of
     * every template except 1612, including the Excel-to-NIL export.
     */
    @Inject
    FatcaXtndXlsmUtils xTenExcelUtils;
    /**
     * Used only as a collaborator of FatcaDocumentationWriter in handleCreateDocumentation.
     */
    @Inject
    CustomerInfoPDFWriter pdfPrinter;
    // ----------------------------------------------------------------------- fxml-elements
    @FXML
    private TabPane fatcaTabPane;
    /**
     * The selection listener in addListener compares tabs by identity. It uses that to decide
     * which sub presenter receives a fresh organisation list. handleCheckClick also passes the
     * tabs to the finding navigator.
     */
    @FXML
    private Tab genInfoTab, acctRepTab, poolRepTab, nilRepTab, configTab, corrOrgaTab;
    // Dashboard
    @FXML
    private TilePane dashboard;
    /**
     * The four gauges stay null until initialize builds them. updateStatistics and clearForm write
     * to them, so neither may be called before initialize has finished.
     */
    private Gauge accG = null;
    private Gauge fisG = null;
    private Gauge amtG = null;
    private Gauge poolG = null;
    // GeneralInfo - Message Spec part
    @FXML
    private TextField sendingFI_GIINTF, transmittingCountryCd_TF;
    @FXML
    private ComboBox<CountryCodeType> receivingCountryCombo;
    /**
     * Message-spec inputs. Each text change runs handleGeneralInfoChange, and generateMessageSpec
     * reads all of them every time a payload is built.
     */
    @FXML
    private TextField messageReferenceIDTF, corrMessageReferenceIDTF, contactIDTF, reportingPeriodTF;
    @FXML
    private ImageView generalImageView;
    @FXML
    private ComboBox<FatcaDocTypeIndicEnumType> docTypeCombo;
    @FXML
    private TextArea detailsArea;
    //
    private PoolReportView poolReportView;

    private AccountReportView acctReportView;
    private NilReportView nilReportView;
    private FatcaConfigView configView;
    private FatcaRepFiView corrOrgaView;
    /**
     * setFileInfo fills these with the file name, absolute path and last-modified time. clearForm
     * blanks them, tooltips included.
     */
    @FXML
    private Labeled payloadFileLB, payloadFilePathLB, payloadFileSavedLB;
    /**
     * Supplies the version string written into generated payloads. Entry 0 ("2.0.1") is the
     * default that fillAndBind and clearGeneralInfoForm select, and setFatcaOECD selects the
     * version found in a loaded payload.
     */
    @FXML
    private ComboBox<String> fatcaVersionCB;
    // ----------------------------------------------------------------------- Helper attributes
    private String[] reportingPeriods;
    /**
     * Modal dialogs are created once in initialize and reopened with showAndWait. Their presenters
     * report with isOkClicked whether the user confirmed.
     */
    private Stage nilStage;
    private FatcaNilExportView nilView;
    private Stage loaderStage;
    private TemplateLoaderView loaderView;
    private DocumentationView docuView = new DocumentationView();
    private Stage docuStage;
    /**
     * workFile is the current work-item file, and null makes handleSaveWork fall back to Save As.
     * xmlPayload holds the file last picked in an XML export or load dialog; handlers copy it into
     * a local before a lambda or a service uses it.
     */
    private File xmlPayload = null, workFile = null;
    /**
     * Read from the resource bundle in initialize. They are only passed to getExcelConfig when a
     * template's default configuration is resolved.
     */
    private String defClassPath = null, defRessourcePath = null;
    /**
     * Warnings from the latest load. setFatcaOECD and addFATCAOECD clear it first, fill it through
     * addSponsorDroppedWarning and show it in showLoadWarnings.
     */
    private final List<String> lastLoadWarnings = new ArrayList<>();

    /**
     * The last running number entered for an SG or FI message reference ID. It starts at 0 and is
     * passed back into the next RunningNumberDialog.ask call.
     */
    private int currentMSGRefIDRunningnumber = 0;

    // ----------------------------------------------------------------------- initialize
    public void initialize(URL location, ResourceBundle resources) {

        // Each key must exist in the bundle, since ResourceBundle.getString throws
        // MissingResourceException otherwise. reportingPeriods has to be split before fillAndBind
        // binds it as autocompletion source for the reporting-period field.
        reportingPeriods = resources.getString("reportingPeriods").split(",");
        vendor = resources.getString("vendor");
        product = resources.getString("product");
        // vendor, product, prod_ver and bbdm_crs are inherited fields. They are only read in
        // handleExportBBDMXmlClick, where they go into the BBDM request.
        prod_ver = Manager.VERSION;
        bbdm_crs = resources.getString("bbdm_crs");
        defClassPath = resources.getString("classPath");
        defRessourcePath = resources.getString("ressourcePath");

        // The progress view and its presenter must exist before the first runService call, because
        // runService binds the service message to the presenter's text property.
        progressView = new ProgressView();
        ((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);

        corrOrgaView = new FatcaRepFiView();
        ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).setCloseButtonListener(eventHandler);
        corrOrgaTab.setContent(corrOrgaView.getView());

        poolReportView = new PoolReportView();
        poolRepTab.setContent(poolReportView.getView());

        acctReportView = new AccountReportView();
        acctRepTab.setContent(acctReportView.getView());

        nilReportView = new NilReportView();
        nilRepTab.setContent(nilReportView.getView());

        configView = new FatcaConfigView();
        configTab.setContent(configView.getView());
        // The config view is built and its tab filled, but the tab is then removed from the pane.
        // The view stays reachable only through configView, which loadWork uses to refresh the
        // configuration values.
        fatcaTabPane.getTabs().remove(configTab);

        // fillAndBind runs before addListener. Its defaults, receiving country US and version
        // index 0, are therefore set without firing handleGeneralInfoChange.
        fillAndBind();
        addListener();

        // One builder yields all four gauges. Each build() takes the builder's settings at that
        // moment, which is why decimals, maxValue and prefSize are set again before every build.
        // The max values 50, 4000, 1000000 and 10 bound the dials for reporting FIs, accounts,
        // amount and pool reports.
        GaugeBuilder builder = GaugeBuilder.create()
                .skinType(Gauge.SkinType.SLIM);

        fisG = builder.decimals(0)
                .maxValue(50)
                .prefSize(100, 100)
                .build();
        VBox fisBox = getTopicBox("REPORT FIs", Color.rgb(255, 183, 77), fisG);
        accG = builder.decimals(0)
                .maxValue(4000)
                .prefSize(100, 100)
                .build();
        VBox accBox = getTopicBox("ACCOUNTS", Color.rgb(229, 115, 115), accG);
        amtG = builder.decimals(0)
                .maxValue(1000000)
                .prefSize(100, 100)
                .build();
        VBox amtBox = getTopicBox("AMOUNT", Color.rgb(129, 199, 132), amtG);
        poolG = builder.decimals(0)
                .maxValue(10)
                .prefSize(100, 100)
                .build();
        VBox pooBox = getTopicBox("POOL REPORTS", Color.rgb(29, 113, 179), poolG);
        // The order of these adds is the order of the tiles in the dashboard.
        dashboard.getChildren().add(fisBox);
        dashboard.getChildren().add(accBox);
        dashboard.getChildren().add(amtBox);
        dashboard.getChildren().add(pooBox);

        //init helper dialogs
        nilView = new FatcaNilExportView();
        // modalStage makes each stage window-modal and owned by manager.getStage(), so the
        // manager's stage must already exist when initialize runs. Each presenter gets its own
        // stage so that it can close it.
        nilStage = modalStage("NIL Report Exporter", nilView.getView());
        ((FatcaNilExportPresenter) nilView.getPresenter()).setDialogStage(nilStage);
        loaderView = new TemplateLoaderView();
        loaderStage = modalStage("Excel Import", loaderView.getView());
        ((TemplateLoaderPresenter) loaderView.getPresenter()).setDialogStage(loaderStage);
        docuStage = modalStage("Create Documentation", docuView.getView());
        ((DocumentationPresenter) docuView.getPresenter()).setDialogStage(docuStage);
        // runService reuses this one popover to show progress and hides it through ServiceBindings
        // when the service is released.
        popover = createPopOver();
    }

    /**
     * Fills the choice controls once. The country values serve both as combo items and as
     * autocompletion candidates for the transmitting-country text field.
     */
    private void fillAndBind() {
        fatca2Helper.fillMessageTypeCombox(docTypeCombo);
        receivingCountryCombo.getItems().addAll(CountryCodeType.values());
        receivingCountryCombo.setValue(CountryCodeType.US);
        TextFields.bindAutoCompletion(transmittingCountryCd_TF, CountryCodeType.values());
        TextFields.bindAutoCompletion(reportingPeriodTF, reportingPeriods);
        // Entry 0 is "2.0.1", the same version the three-argument generateFatcaOECD uses.
        fatcaVersionCB.getItems().add("2.0.1");
        fatcaVersionCB.getItems().add("2.0");
        fatcaVersionCB.getSelectionModel().select(0);
    }

    /**
     * Installs every listener of the general-info tab, plus the tab listener that copies
     * organisations across.
     */
    private void addListener() {
        // if you select an other page, edit means transfer report-fis to the other screens
        fatcaTabPane.getSelectionModel().selectedItemProperty().addListener(
                (ov, oldTab, newTab) -> {
                    // Selecting the account, pool or NIL tab pushes the current organisation list
                    // from the reporting-FI presenter into that tab's presenter. Organisations
                    // added or edited there then show up in the report tabs. Selecting the
                    // general-info tab refreshes the gauges; other tabs trigger nothing.
                    if (Objects.nonNull(newTab) && newTab.equals(acctRepTab)) {
                        ((AccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                    }
                    if (Objects.nonNull(newTab) && newTab.equals(poolRepTab)) {
                        ((PoolReportPresenter) poolReportView.getPresenter()).setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                    }
                    if (Objects.nonNull(newTab) && newTab.equals(nilRepTab)) {
                        ((NilReportPresenter) nilReportView.getPresenter()).setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                    }
                    if (Objects.nonNull(newTab) && newTab.equals(genInfoTab)) {
                        updateStatistics();
                    }
                }
        );
        // default for transmittingCountryCd_TF
        transmittingCountryCd_TF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            // Fills the field only when it gains focus while empty, so a value the user typed is
            // never replaced.
            if (newVal && (Objects.isNull(transmittingCountryCd_TF.getText()) || transmittingCountryCd_TF.getText().isEmpty())) {
                transmittingCountryCd_TF.setText(masterdata.getDefaultCountry());
            }
        });
        // default for messageReferenceIDTF
        messageReferenceIDTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (newVal && (Objects.isNull(messageReferenceIDTF.getText()) || messageReferenceIDTF.getText().isEmpty())) {
                // Gaining focus while empty gives a fresh random UUID in upper case as message
                // reference ID. handleMessageRefUpdateClick produces the SG and FI formats
                // instead.
                messageReferenceIDTF.setText(UUID.randomUUID().toString().toUpperCase());
            }
        });

        // Message Spec Fields
        sendingFI_GIINTF.textProperty().addListener((obs, oldValue, newValue) -> {
            // Case-only changes skip the check, so the upper-casing done by generateMessageSpec
            // does not restyle the field. An empty value, a valid GIIN or, with transmitting
            // country FI, a valid business ID gets the first style; anything else gets the second.
            // handleGeneralInfoChange runs on every change.
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (GIINValidator.checkGIIN(newValue) || newValue.isEmpty() || (isFI() && GIINValidator.checkFIBusinessID(newValue))) {
                    sendingFI_GIINTF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    sendingFI_GIINTF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleGeneralInfoChange();
        });
        messageReferenceIDTF.textProperty().addListener((obs, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        contactIDTF.textProperty().addListener((obs, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        transmittingCountryCd_TF.textProperty().addListener((obs, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // setText inside the listener fires it again. Typing "sg" calls setText("SG"), and
                // the nested call sees old "sg" and new "SG"; equalsIgnoreCase is then true, so it
                // skips this block and only updates the status icon. That guard is what stops
                // endless recursion, and the outer call goes on with the upper-cased text.
                transmittingCountryCd_TF.setText(newValue.toUpperCase());
                if (isValidCountryCode(transmittingCountryCd_TF)) {
                    transmittingCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
                    detailsArea.clear();
                    // A valid code of SG selects SG as receiving country. Every other valid code
                    // resets it to US.
                    if ("SG".equalsIgnoreCase(transmittingCountryCd_TF.getText())) {
                        receivingCountryCombo.getSelectionModel().select(CountryCodeType.SG);
                    } else {
                        receivingCountryCombo.getSelectionModel().select(CountryCodeType.US);
                    }
                } else {
                    transmittingCountryCd_TF.setStyle("-fx-background-color: #DB5427");
                    // An invalid code leaves the receiving country as it was and explains the
                    // problem in the details area.
                    detailsArea.setText(newValue + " is not a valid ISO country code.");
                }
            }
            handleGeneralInfoChange();
        });
        reportingPeriodTF.textProperty().addListener((obs, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // isValidDateFormatOrEmpty also accepts an empty field. Clearing the period
                // therefore restores the neutral style, while isGeneralInfoValid still demands a
                // value.
                if (isValidDateFormatOrEmpty(reportingPeriodTF)) {
                    reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
                    detailsArea.clear();
                } else {
                    reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
                    detailsArea.setText(newValue + " is not a valid date format (yyyy-mm-dd).");
                }
            }
            handleGeneralInfoChange();
        });
        // The combo listeners only refresh the status icon, because their values need no format
        // check.
        receivingCountryCombo.valueProperty().addListener((obs, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
        docTypeCombo.valueProperty().addListener((obs, oldValue, newValue) -> {
            handleGeneralInfoChange();
        });
    }

    // ----------------------------------------------------------------------- simple stuff
    private void updateStatistics() {
        accG.setValue(((AccountReportPresenter) acctReportView.getPresenter()).getNumberOfAccounts());
        fisG.setValue(((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getNumberOfReportingFIs());
        amtG.setValue(((AccountReportPresenter) acctReportView.getPresenter()).getAmount().doubleValue());
        poolG.setValue(((PoolReportPresenter) poolReportView.getPresenter()).getNumberOfReports());
    }
    // ----------------------------------------------------------------------- work file stuff

    @FXML
    private void handleSaveWork() {
        // With no work file yet, or after clearing the form or a partial load, Save behaves like
        // Save As.
        if (Objects.nonNull(workFile)) {
            saveWork();
        } else {
            handleSaveAsWork();
        }
    }

    @FXML
    private void handleSaveAsWork() {
        // workFile is replaced only when the user picks a file. A cancelled dialog keeps the
        // previous file and the last-used folder.
        File iniDir = Utils.getLastUsedFolderAsFile();
        initFC("Save Current Work", iniDir, null,
                new FileChooser.ExtensionFilter("TRSuite work item", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File chosen = fC.showSaveDialog(manager.getStage());
        if (Objects.nonNull(chosen)) {
            workFile = chosen;
            saveWork();
            Utils.setLastUsedFolder(workFile.getParent());
        }
    }

    /**
     * Returns false when there is no work file or writing fails. Callers here ignore the result,
     * because the failure is already reported in the details area and an error dialog.
     */
    private boolean saveWork() {
        if (Objects.isNull(workFile)) {
            return false;
        }
        FatcaRepFiPresenter repFis = (FatcaRepFiPresenter) corrOrgaView.getPresenter();
        // The payload is built with generateDocRefIDs false, so saving neither advances
        // currentRunningNumber nor rewrites organisation IDs. Organisations are stored in three
        // lists by kind, which loadWork needs to restore each object's internal type.
        FATCA_WorkingItem workItem = FatcaWorkFileStore.item(docTypeCombo.getValue(), config,
                generateFatcaOECD(false, manager.getLicense().isTestVersion(), false, fatcaVersionCB.getValue()),
                repFis.getReportingFIsList(CorrectOrgaTypeEnum.SPONSOR),
                repFis.getReportingFIsList(CorrectOrgaTypeEnum.REPORTING_FI),
                repFis.getReportingFIsList(CorrectOrgaTypeEnum.INTERMEDIARY));
        // On success the file labels show the written file. On failure the reason is the
        // exception's localized message, or its simple class name when that message is null, and
        // it appears both in the details area and in the error dialog.
        try {
            FatcaWorkFileStore.write(workFile, workItem);
            setFileInfo(workFile);
            return true;
        } catch (Exception e) {
            logger.error("Could not write data to file:\n" + workFile.getAbsolutePath(), e);
            String reason = Objects.isNull(e.getLocalizedMessage()) ? e.getClass().getSimpleName() : e.getLocalizedMessage();
            detailsArea.setText("Saving file: " + workFile.getName() + " failed!\n\n" + reason);
            manager.showError("Saving Failed!", reason, "Saving file: " + workFile.getName() + " failed", "OK");
            return false;
        }
    }

    @FXML
    private void handleOpenWork() {
        // A cancelled dialog passes null to loadWork(File), which returns false, so the labels and
        // workFile stay unchanged.
        File iniDir = Utils.getLastUsedFolderAsFile();
        initFC("Select FATCA Work-Item-File", iniDir, null,
                new FileChooser.ExtensionFilter("TRSuite Workitem", "*.trwi"),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        if (loadWork(fC.showOpenDialog(manager.getStage()))) {
            setFileInfo(workFile);
        }
    }

    /**
     * Loads workFile into the form in two stages. A read failure leaves the form untouched and
     * returns false. A failure after clearForm leaves a half-filled form and sets workFile to
     * null.
     */
    private boolean loadWork() {
        if (Objects.isNull(workFile) || !workFile.exists()) {
            logger.error("work file parameter was null or file does not exist");
            return false;
        }
        FATCA_WorkingItem workItem;
        try {
            // Reading comes before clearForm, so a file that cannot be parsed never wipes the data
            // already entered.
            workItem = FatcaWorkFileStore.read(workFile);
        } catch (Exception e) {
            logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
            manager.showError("Loading Failed!", "The file " + workFile.getName() + " could not be read. Check the application log for details.",
                    "Loading file: " + workFile.getName() + " failed", "OK");
            return false;
        }
        clearForm();
        try {
            if (Objects.nonNull(workItem)) {
                setFatcaOECD(workItem.getFatca());
                // setFatcaOECD selects a document type only when the stored payload has FATCA
                // blocks. The type kept in the work item fills the combo when nothing was
                // selected.
                if (docTypeCombo.getSelectionModel().isEmpty()) {
                    docTypeCombo.getSelectionModel().select(workItem.getDocumenType());
                }
                // is needed to identify the type of the Person
                List<CorrectableReportOrganisationType> repFIs = workItem.getReportingFIs();
                List<CorrectableReportOrganisationType> sponsors = workItem.getSponsors();
                List<CorrectableReportOrganisationType> intermeds = workItem.getIntermediaries();
                
                // The internal type is set from the list each organisation came from. The
                // reporting-FI presenter uses that type to separate the three kinds again, as
                // saveWork does with getReportingFIsList(type). Null entries skip this step but
                // are still handed on.
                repFIs.stream()
                        .filter(Objects::nonNull)
                        .forEach(s -> s.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI));
                sponsors.stream()
                        .filter(Objects::nonNull)
                        .forEach(s -> s.setInternalType(CorrectOrgaTypeEnum.SPONSOR));
                intermeds.stream()
                        .filter(Objects::nonNull)
                        .forEach(s -> s.setInternalType(CorrectOrgaTypeEnum.INTERMEDIARY));                
                ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(repFIs);
                ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(sponsors);
                ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(intermeds);
                ((AccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                ((PoolReportPresenter) poolReportView.getPresenter()).setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
                ((NilReportPresenter) nilReportView.getPresenter()).setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());

                // A work item without configuration keeps the current configuration. Otherwise its
                // values are copied into the shared config and the hidden config view is refreshed
                // from it.
                Form8966Configuration tmpConfig = workItem.getConfig();
                if (Objects.nonNull(tmpConfig)) {
                    config.setConfig(tmpConfig);
                    ((FatcaConfigPresenter) configView.getPresenter()).setValuesFromConfig();
                }
            }
            Utils.setLastUsedFolder(workFile.getParent());
            return true;
        } catch (Exception e) {
            logger.error("Could not load data from file:\n" + workFile.getAbsolutePath(), e);
            manager.showError("Loading Failed!", "The file " + workFile.getName() + " could only be loaded in part. Check the data; \"Save\" asks for a file name.",
                    "Loading file: " + workFile.getName() + " failed", "OK");
            workFile = null;
            return false;
        }
    }

    // ----------------------------------------------------------------------- generate report part
    @FXML
    private void handleSplitAndSaveClickByRepFI() {
        // The chooser opens in the last-used folder or, failing that, the working directory from
        // master data.
        initDC("Select Report Target Folder", startFolder());
        File folder = dC.showDialog(manager.getStage());
        if (Objects.nonNull(folder)) {
            Utils.setLastUsedFolder(folder.getAbsolutePath());
            ArrayList<String> errorsList = new ArrayList<>();

            // Both calls generate document reference IDs, so the running number advances twice:
            // first for the regular payloads, then for the NIL ones, which are appended after
            // them. errorsList gathers message-spec errors from both calls, but it is shown only
            // if the service fails.
            List<FATCAOECD> fatcaList = generateFatcaOECDperRepFI(false, manager.getLicense().isTestVersion(), true, errorsList);
            List<FATCAOECD> fatcaNilList = generateFatcaOECDperRepFI(true, manager.getLicense().isTestVersion(), true, errorsList);
            fatcaList.addAll(fatcaNilList);

            FatcaExportDispatcher.SplitExportService service = new FatcaExportDispatcher.SplitExportService(fatcaList, folder, fatcaVersionCB.getValue(), this::generateFileName, fatca2Utils);
            // Each result tells whether its file was written and whether it carries messages. Any
            // unwritten file gives an error dialog; otherwise any message gives a warning. The
            // link to the folder is shown in every case.
            runService(service, unexpected("Errors during export", errorsList), results -> {
                String summary = FatcaExportDispatcher.splitSummary(results);
                detailsArea.setText(summary);
                if (results.stream().anyMatch(r -> !r.written)) {
                    manager.showError("Saving Failed!", summary, "Saving files in folder: " + folder.getName() + " failed", "OK");
                } else if (results.stream().anyMatch(FatcaExportDispatcher.Result::hasMessages)) {
                    manager.showWarning("Saved with Warnings!", summary, "Saving files in folder: " + folder.getName() + " done with warnings.", "OK");
                }
                manager.showLinkNotification("Open folder: " + folder.getName(), folder.getAbsolutePath(), 1);
            });
        }
    }

    // ----------------------------------------------------------------------- general info part

    public String getReportingPeriod() {
        return reportingPeriodTF.getText();
    }

    public String getMessageRefID() {
        return messageReferenceIDTF.getText();
    }

    public String getContact() {
        return contactIDTF.getText();
    }

    // ----------------------------------------------------------------------- generate file name part
    /**
     * Builds the default file name: {@code <transmitting country>_<sending company GIIN>_<date>.xml}.
     */
    public String generateFileName() {
        // With transmitting country "CH" and GIIN "ABC" this gives "CH_ABC_" plus today's date in
        // ISO form (year-month-day) plus ".xml". Empty fields simply leave empty parts between the
        // underscores.
        return transmittingCountryCd_TF.getText() + "_" + sendingFI_GIINTF.getText() + "_" + LocalDate.now() + ".xml";
    }

    public final String generateFileName(FATCAOECD payload) {
        // A payload with FATCA blocks is named after the reporting FI of its first block. A
        // payload without blocks uses its message reference ID. A null payload, or one with no
        // message spec, gives "noMessageRef-" followed by a random upper-case UUID. ".xml" is
        // appended in the last two cases.
        String retVal = "noMessageRef";
        if (Objects.nonNull(payload) && !payload.getFATCA().isEmpty()) {
            return generateFileName(payload.getFATCA().get(0).getReportingFI());
        } else {
            MessageSpecType msgSpec = Objects.nonNull(payload) ? payload.getMessageSpec() : null;
            if (Objects.nonNull(msgSpec)) {
                retVal = msgSpec.getMessageRefId();
            } else {
                retVal += "-" + UUID.randomUUID().toString().toUpperCase();
            }
        }
        return retVal + ".xml";
    }

    public final String generateFileName(CorrectableReportOrganisationType repFI) {
        // A null reporting FI gives "RepFI_NO-TIN-" plus a random UUID, so two such files on the
        // same day still get different names. The TIN comes from Fatca2Utils.getReportingFiTIN.
        String retVal = "RepFI_NO-TIN";
        if (Objects.nonNull(repFI)) {
            retVal = Fatca2Utils.getReportingFiTIN(repFI);
        } else {
            retVal += "-" + UUID.randomUUID().toString().toUpperCase();
        }
        return retVal + "_" + LocalDate.now() + ".xml";
    }

    // ----------------------------------------------------------------------- button actions
    @FXML
    private void handleImportBBDMXmlClick() {
        // On success the form is cleared and replaced by the imported payload. On failure the form
        // stays as it was, and the collected errors appear in a dialog and in the details area.
        // The last-used folder is updated either way.
        initFC("Open BBDM FATCA XML", startFolder(), null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        File bbdmPayload = fC.showOpenDialog(manager.getStage());
        if (bbdmPayload != null) {
            ArrayList<String> errors = new ArrayList<>();
            FATCAOECD payload = FatcaImportDispatcher.importBBDM(bbdmPayload, validatedCmd, errors);
            if (Objects.nonNull(payload)) {
                clearForm();
                setFatcaOECD(payload);
            } else {
                manager.showError("Loading Failed!", "No valid BDDM FATCA XML file\n\n" + String.join("\n", errors),
                        "Loading file: " + bbdmPayload.getName() + " failed", "OK");
                detailsArea.setText("Loading file: " + bbdmPayload.getName() + " failed!\n\nNo valid FATCA BBDM XML file\n\n" + String.join("\n", errors));
            }
            Utils.setLastUsedFolder(bbdmPayload.getParent());
        }
    }

    @FXML
    private void handleExportBBDMXmlClick() {
        // The save dialog comes first. Nothing is generated unless a file was chosen and the
        // identifier dialog, prefilled with the sending GIIN, was confirmed. The export then runs
        // synchronously on the FX thread.
        initFC("Select FATCA Report Filename", startFolder(), generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        xmlPayload = fC.showSaveDialog(manager.getStage());
        if (Objects.isNull(xmlPayload)) {
            return;
        }
        // The field xmlPayload may be reassigned by other handlers before the dialog closes, so
        // the lambda captures this local instead.
        File target = xmlPayload;
        FatcaDialogs.askBbdmIdentifiers(sendingFI_GIINTF.getText()).ifPresent(identifier -> {
            FATCAOECD payload = generateFatcaOECD(false, manager.getLicense().isTestVersion(), true, fatcaVersionCB.getValue());
            // Generating with document reference IDs advances currentRunningNumber, even when the
            // export later fails. The identifier pair's value and key are passed in that order
            // after the product fields.
            FatcaExportDispatcher.Result result = FatcaExportDispatcher.export(payload, new FatcaExportDispatcher.Request(FatcaExportDispatcher.Format.BBDM, target)
                    .bbdm(bbdm_crs, messageReferenceIDTF.getText(), vendor, product, prod_ver, identifier.getValue(), identifier.getKey()), fatca2Utils);
            if (result.written) {
                manager.showLinkNotification("Creation of file: " + target.getName() + " successful.", target.getAbsolutePath(), 2);
            } else {
                manager.showError("XML ExportFailed!", "Check Log-File for further information.", "Export of File: "
                        + target.getName() + " failed", "OK");
            }
        });
    }

    @FXML
    private void handleExcelNILReportClick() {
        logger.debug("handleExcelNILReportClick");
        // showAndWait blocks until the dialog is closed. Only a confirmed dialog continues.
        nilStage.showAndWait();
        if (!((FatcaNilExportPresenter) nilView.getPresenter()).isOkClicked()) {
            return;
        }

        FatcaNilExportPresenter nilPresenter = (FatcaNilExportPresenter) nilView.getPresenter();
        String xlsmFileName = nilPresenter.getXlsmFileName();
        String excelConfigFileName = nilPresenter.getExcelConfigFileName();
        String excelConfigSheet = nilPresenter.getExcelConfigSheet();
        String xmlOutFile = nilPresenter.getXmlOutFile();
        File xlsmFile = new File(xlsmFileName);
        // A workbook path that does not exist ends the action without a message, and so does a
        // missing template in handleLoadExtendedXLSClick.
        if (!xlsmFile.exists()) {
            return;
        }
        // A cancelled password dialog passes null, so the import runs without a password and
        // reports the failure itself.
        String password = xlsmUtils.isPasswordRequired(xlsmFile) ? generatePasswordDialog().showAndWait().orElse(null) : null;

        File excelConfig = new File(excelConfigFileName);
        if (!excelConfig.exists()) {
            manager.showError("Import Excel failed", "Cannot read from file: " + excelConfigFileName, "Missing Configuration file!", "OK");
            return;
        }
        // This export always passes 32 as the third argument, where handleLoadExtendedXLSClick
        // passes 32 only for NIL templates and 1 otherwise. The import runs in the background
        // through runService.
        ExcelImportService<FATCAOECD> impService = FatcaImportDispatcher.excelService(xlsmFile, password, 32,
                excelConfig, excelConfigSheet, xTenExcelUtils);
        runService(impService, unexpected("Errors during import", Collections.emptyList()), r -> {
            FatcaImportDispatcher.Result result = FatcaImportDispatcher.Result.of(xlsmFile, r);
            String name = xlsmFile.getName();
            detailsArea.setText(result.hasMessages() ? "Import of file: " + name + " failed!\n\n" + result.errorMessage : "No Errors during import of file: " + name);
            // Three outcomes are possible. Without a report the result is an error. A report with
            // messages gets a warning and is not written. Only a clean import is stamped with the
            // current time and written synchronously to the chosen XML output file.
            if (!result.hasReport()) {
                manager.showError("Excel Import Failed!", result.errorMessage, "Import of File: " + name + " failed", "OK");
                detailsArea.setText(result.errorMessage);
            } else if (result.hasMessages()) {
                manager.showWarning("Excel Import with Warnings!", result.errorMessage, "Import of File: " + name + " done with warnings.", "OK");
                detailsArea.setText(result.errorMessage);
            } else {
                result.report.getMessageSpec().setTimestamp(fatca2Utils.now());
                FatcaExportDispatcher.Result written = FatcaExportDispatcher.export(result.report, new FatcaExportDispatcher.Request(FatcaExportDispatcher.Format.XML, new File(xmlOutFile)), fatca2Utils);
                // The notification is shown only when the write produced no messages. Otherwise
                // the dialog title says whether the file was written despite the errors or not
                // written at all.
                if (!written.hasMessages()) {
                    manager.showNotification("NIL Report generated!", "File " + name + " imported with no errors or warnings.", true);
                } else {
                    detailsArea.setText(written.errorMessage());
                    manager.showValidationError2("NIL Report " + new File(xmlOutFile).getName()
                            + (written.written ? " written with errors" : " not written"), written.messages);
                }
            }
        });
    }

    @FXML
    private void handleWrapNonXMLClick() {
        File iniDir = startFolder();
        // generateFileName seeds the open dialog too. The same start folder serves for the source
        // and the target dialog.
        initFC("Select Non-XML file to Wrap", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("TXT", "*.txt"), new FileChooser.ExtensionFilter("PDF", "*.pdf"),
                new FileChooser.ExtensionFilter("JPG", "*.jpg"), new FileChooser.ExtensionFilter("RTF", "*.rtf"));
        File toWrapFile = fC.showOpenDialog(manager.getStage());
        if (toWrapFile == null) {
            return;
        }
        initFC("Select wrapped XML file", iniDir, generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"));
        File saveFile = fC.showSaveDialog(manager.getStage());
        if (saveFile == null) {
            return;
        }
        List<String> wrapMessages = new ArrayList<>();
        // wrap fills wrapMessages in both cases. After success they become a warning, and after
        // failure they are the error text, with a fallback when the list is empty.
        if (FatcaExportDispatcher.wrap(saveFile, toWrapFile, wrapMessages)) {
            manager.showLinkNotification("Creation of file: " + saveFile.getName() + " successful.", saveFile.getAbsolutePath(), 2);
            if (!wrapMessages.isEmpty()) {
                manager.showWarning("Wrap Non-XML", String.join("\n", wrapMessages), "File " + saveFile.getName() + " created with warnings.", "OK");
            }
        } else {
            manager.showError("Creation Failed", wrapMessages.isEmpty() ? "No further info" : String.join("\n", wrapMessages),
                    "Creation of file: " + saveFile.getName() + " failed.", "OK");
        }
    }

    @FXML
    private void handleNILReportClick() {
        // The NIL payload is built with document reference IDs, so currentRunningNumber moves on
        // to the NIL presenter's next number. Export runs synchronously, and the last-used folder
        // is updated whether or not the file was written.
        initFC("Select NIL Report Filename", startFolder(), generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        xmlPayload = fC.showSaveDialog(manager.getStage());
        if (Objects.nonNull(xmlPayload)) {
            FATCAOECD payload = generateFatcaOECD(true, manager.getLicense().isTestVersion(), true, fatcaVersionCB.getValue());
            FatcaExportDispatcher.Result result = FatcaExportDispatcher.export(payload, new FatcaExportDispatcher.Request(FatcaExportDispatcher.Format.NIL, xmlPayload), fatca2Utils);
            if (!result.written) {
                String msg = String.join("\n", result.messages);
                detailsArea.setText("Creation failed! \n\n" + msg);
                logger.debug(msg);
                manager.showError("Creation Failed", msg, "Creation of file: " + xmlPayload.getName() + " failed.", "OK");
            } else {
                setFileInfo(xmlPayload);
                manager.showLinkNotification("Creation of file: " + xmlPayload.getName() + " successful.", xmlPayload.getAbsolutePath(), 2);
            }
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }
    }

    @FXML
    private void handleExportReportClick() {
        initFC("Select Report Filename", startFolder(), generateFileName(),
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        xmlPayload = fC.showSaveDialog(manager.getStage());
        if (Objects.isNull(xmlPayload)) {
            return;
        }
        FATCAOECD payload = generateFatcaOECD(false, manager.getLicense().isTestVersion(), true, fatcaVersionCB.getValue());
        File target = xmlPayload;
        // The payload is generated on the FX thread before the service starts, so the running
        // number has already advanced. Only writing the file runs in the background, and
        // showExportResult handles the outcome.
        runService(new FatcaExportDispatcher.ExportService(payload, new FatcaExportDispatcher.Request(FatcaExportDispatcher.Format.XML, target), fatca2Utils),
                unexpected("Errors during export", Collections.emptyList()), result -> showExportResult(result));
        // Runs right after the service starts, not after it finishes, so the folder is remembered
        // even if the export later fails.
        Utils.setLastUsedFolder(xmlPayload.getParent());
    }

    /**
     * An unwritten file ends with an error dialog and leaves the file labels alone. A written file
     * updates the labels, then shows a warning when the result carries messages or a link
     * notification when it does not.
     */
    void showExportResult(FatcaExportDispatcher.Result result) {
        String name = result.file.getName();
        String errorMessage = result.errorMessage();
        // This text is only the first state of the details area. The failure and warning branches
        // below replace it with the bare error message.
        detailsArea.setText(result.hasMessages() ? "Errors during file: " + name + " failed!\n\n" + errorMessage : "No Errors during import of file: " + name);
        if (!result.written) {
            manager.showError("Saving Failed!", errorMessage, "saving file: " + name + " failed", "OK");
            detailsArea.setText(errorMessage);
            return;
        }
        setFileInfo(result.file);
        if (result.hasMessages()) {
            manager.showWarning("Saved with Warnings!", errorMessage, "Saving file: " + name + " done with warnings.", "OK");
            detailsArea.setText(errorMessage);
        } else {
            manager.showLinkNotification("Creation of file: " + name + " successful.", result.file.getAbsolutePath(), 2);
        }
    }

    /**
     * Binds the task to the progress popover, shows the progress view, and hands the result to the caller only
     * on success.
     */
    private <T> void runService(Service<T> service, Consumer<Throwable> onFailed, Consumer<T> onSucceeded) {
        // Everything is bound before start, so no early message or state change is missed.
        // onFailed and onCancelled come from the caller's or the fixed handlers. The success
        // consumer receives service.getValue() only on success.
        ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
        ServiceBindings.of(service)
                .message(pgp.getTextProperty(), detailsArea.textProperty())
                .onRelease(popover::hide)
                .onFailed(onFailed)
                .onCancelled(() -> detailsArea.setText("Cancelled."))
                .bind();
        service.setOnSucceeded(event -> onSucceeded.accept(service.getValue()));
        service.start();
        // The progress popover opens only when the details area is already in a window. Auto-hide
        // is switched off so it stays visible until the service releases it.
        if (Objects.nonNull(detailsArea.getScene()) && Objects.nonNull(detailsArea.getScene().getWindow())) {
            popover.setAutoHide(false);
            showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
        }
    }

    /**
     * The context list is copied before the failure text is appended, so repeated failures never
     * grow the caller's list. Callers pass validation or message-spec errors as context, or an
     * empty list.
     */
    private Consumer<Throwable> unexpected(String title, List<String> context) {
        return error -> {
            List<String> errors = new ArrayList<>(context);
            errors.add(ServiceBindings.failureText(error));
            manager.showValidationError2("FATCA Validation", title, errors);
        };
    }

    /**
     * addData true merges the report into the form through addFATCAOECD. False clears the form and
     * replaces it through setFatcaOECD. A result without a report only shows the error, and kind
     * picks the texts and whether the loaded file goes into the file labels, which only XML does.
     */
    void showImportResult(ImportKind kind, FatcaImportDispatcher.Result result, boolean addData) {
        String name = result.source.getName();
        String errorMessage = result.errorMessage;
        detailsArea.setText(result.hasMessages() ? kind.detailsPrefix + name + " failed!\n\n" + errorMessage : "No Errors during import of file: " + name);
        if (!result.hasReport()) {
            manager.showError(kind.failTitle, errorMessage, kind.failHeader + name + " failed", "OK");
            detailsArea.setText(errorMessage);
            return;
        }
        if (addData) {
            addFATCAOECD(result.report);
        } else {
            clearForm();
            setFatcaOECD(result.report);
        }
        if (kind.showsFile) {
            setFileInfo(result.source);
        }
        if (result.hasMessages()) {
            manager.showWarning(kind.warnTitle, errorMessage, kind.warnHeader + name + " done with warnings.", "OK");
            detailsArea.setText(errorMessage);
        } else {
            manager.showNotification(kind.okTitle, "File " + name + kind.okText, true);
        }
    }

    @FXML
    private void handleMessageRefUpdateClick() {
        // Three formats, chosen by transmitting country. SG needs the GIIN and gives GIIN,
        // timestamp and running number. FI needs GIIN and reporting period and gives GIIN, year
        // and running number. Every other country gets a random upper-case UUID without further
        // checks.
        if (isSG()) {
            if (isNullOrEmpty(sendingFI_GIINTF)) {
                manager.showError("Generation failed", "SG message reference number requires the 'Sending Company GIIN' to be entered",
                        "Message Reference ID", "OK");
                detailsArea.setText("Reporting SGFIs are strongly encouraged to structure the MessageRefId" + "in the following format:\n" + "\t<GIIN><Date and time of file creation><2-digit incremental number>\n"
                        + "Please enter the 'Sending Company GIIN' ");
            } else {
                // A dialog closed without a number leaves both the ID field and the stored running
                // number unchanged.
                OptionalInt n = RunningNumberDialog.ask(DocRefIdRules.RunningNumber.FATCA_SG_MESSAGE, currentMSGRefIDRunningnumber, false);
                if (!n.isPresent()) {
                    detailsArea.setText("No number given, cannot generate messageRefID!");
                    return;
                }
                currentMSGRefIDRunningnumber = n.getAsInt();
                String curNum = DocRefIdRules.RunningNumber.FATCA_SG_MESSAGE.format(currentMSGRefIDRunningnumber);
                // The timestamp is the local date and time down to seconds, formatted by the
                // pattern shown. It is placed between the GIIN and the running number formatted by
                // DocRefIdRules, with no separators.
                messageReferenceIDTF.setText(sendingFI_GIINTF.getText() + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyMMddHHmmss")) + curNum);
            }
        } else if (isFI()) {
            if (isNullOrEmpty(sendingFI_GIINTF)) {
                manager.showError("Generation failed", "Finnish message reference number requires BusinessID to be entered as 'Sending Company GIIN'", "Message Reference ID",
                        "nOKia");
                detailsArea.setText("Finnish message reference number requires BusinessID to be entered as 'Sending Company GIIN'");
            } else if (isNullOrEmpty(reportingPeriodTF)) {
                manager.showError("Generation failed", "Finnish message reference number requires the reporting period to be entered", "Message Reference ID", "nOKia");
                detailsArea.setText("Finnish message reference number requires the reporting period to be entered");
            } else {
                OptionalInt n = RunningNumberDialog.ask(DocRefIdRules.RunningNumber.FATCA_FI_MESSAGE, currentMSGRefIDRunningnumber, false);
                if (!n.isPresent()) {
                    detailsArea.setText("No number given, cannot generate messageRefID!");
                    return;
                }
                currentMSGRefIDRunningnumber = n.getAsInt();
                String curNum = DocRefIdRules.RunningNumber.FATCA_FI_MESSAGE.format(currentMSGRefIDRunningnumber);
                // The first four characters of the reporting period are taken as the year. A
                // period written as yyyy-mm-dd yields GIIN, "-", its year, "-" and the formatted
                // running number.
                messageReferenceIDTF.setText(sendingFI_GIINTF.getText() + "-" + reportingPeriodTF.getText().substring(0, 4) + "-" + curNum);
            }
        } else {
            messageReferenceIDTF.setText(UUID.randomUUID().toString().toUpperCase());
        }
    }

    //////////////////////////////////////////////////////////////////// modell gen
    /**
     * Generates one Fatcaoecd payload per FATCA block of the form input, each with its own message spec and a new
     * message reference ID.
     */
    private List<FATCAOECD> generateFatcaOECDperRepFI(boolean isNILReport, boolean testOnly, boolean generateDocRefIDs, ArrayList<String> errors) {
        // generateFatcaOECD runs once, so the running number advances once for all blocks. Each
        // FATCA block then becomes its own payload with a freshly built message spec and a random
        // upper-case UUID as message reference ID. errors gathers the message-spec errors of every
        // block.
        List<FATCAOECD> fatcaList = new ArrayList<>();
        FATCAOECD singleFATCA = generateFatcaOECD(isNILReport, testOnly, generateDocRefIDs, fatcaVersionCB.getValue());
        ObjectFactory objF = new ObjectFactory();
        List<FatcaType> fatcaTypes = singleFATCA.getFATCA();
        for (FatcaType fatcaType : fatcaTypes) {
            FATCAOECD payload = objF.createFATCAOECD();
            payload.setMessageSpec(generateMessageSpec(errors));
            payload.getMessageSpec().setMessageRefId(UUID.randomUUID().toString().toUpperCase());
            payload.getFATCA().add(fatcaType);
            fatcaList.add(payload);
        }
        return fatcaList;
    }

    /**
     * Generates a Fatcaoecd payload from the input of all four sub scenes (Report FIs, Account Levels, Pool Reports
     * and Nil Reports)
     */
    public FATCAOECD generateFatcaOECD(boolean isNILReport, boolean testOnly, boolean generateDocRefIDs) {
        // Uses "2.0.1" as version, whatever the version combo shows.
        return generateFatcaOECD(isNILReport, testOnly, generateDocRefIDs, "2.0.1");
    }

    public FATCAOECD generateFatcaOECD(boolean isNILReport, boolean testOnly, boolean generateDocRefIDs, String fatcaVersion) {
        ObjectFactory objF = new ObjectFactory();
        FATCAOECD payload = objF.createFATCAOECD();
        ArrayList<String> errors = new ArrayList<>();
        payload.setMessageSpec(generateMessageSpec(errors));
        payload.setVersion(fatcaVersion);
        List<FatcaType> fatcaList = new ArrayList<>();

        // For test licences the document types FATCA_1 to FATCA_4 become FATCA_11 to FATCA_14, in
        // the same order. Any other type, or no selection, passes through unchanged.
        FatcaDocTypeIndicEnumType docType = docTypeCombo.getValue();
        if (testOnly) {
            if (FatcaDocTypeIndicEnumType.FATCA_1.equals(docType)) {
                docType = FatcaDocTypeIndicEnumType.FATCA_11;
            } else if (FatcaDocTypeIndicEnumType.FATCA_2.equals(docType)) {
                docType = FatcaDocTypeIndicEnumType.FATCA_12;
            } else if (FatcaDocTypeIndicEnumType.FATCA_3.equals(docType)) {
                docType = FatcaDocTypeIndicEnumType.FATCA_13;
            } else if (FatcaDocTypeIndicEnumType.FATCA_4.equals(docType)) {
                docType = FatcaDocTypeIndicEnumType.FATCA_14;
            }
        }

        String corrMessageRefId = corrMessageReferenceIDTF.getText();
        // In the report branch the counter moves through the account presenter to the pool
        // presenter. That is why the pool list starts at the account presenter's next number, and
        // why generating accounts after pools would hand out duplicate IDs. The field is updated
        // only when IDs are generated.
        int runningNumber = currentRunningNumber;
        if (!isNILReport) {
            AccountReportPresenter acctPresenter = (AccountReportPresenter) acctReportView.getPresenter();
            PoolReportPresenter poolPresenter = (PoolReportPresenter) poolReportView.getPresenter();

            List<FatcaType> accList = acctPresenter.generateFatcaTypeList(docType, corrMessageRefId, generateDocRefIDs, isNILReport, isFI(), getMessageRefID(), runningNumber);
            runningNumber = (int) acctPresenter.getNextRunningNumber();
            List<FatcaType> poolList = poolPresenter.generateFatcaTypeList(docType, corrMessageRefId, generateDocRefIDs, isNILReport, isFI(), getMessageRefID(), runningNumber);
            if (generateDocRefIDs) {
                currentRunningNumber = (int) poolPresenter.getNextRunningNumber();
            }
            // Pool reports are merged into the account blocks before both lists are added. The
            // order of account then pool blocks is the order in the payload.
            FatcaPayloadRules.mergePoolReports(accList, poolList);
            fatcaList.addAll(accList);
            fatcaList.addAll(poolList);
        } else {
            NilReportPresenter nilPresenter = (NilReportPresenter) nilReportView.getPresenter();
            // Unlike the report branch, the NIL branch always copies the NIL presenter's next
            // number into currentRunningNumber, even when generateDocRefIDs is false.
            List<FatcaType> nilList = nilPresenter.generateFatcaTypeList(docType, corrMessageRefId, generateDocRefIDs, isFI(), getMessageRefID(), currentRunningNumber);
            currentRunningNumber = (int) nilPresenter.getNextRunningNumber();
            fatcaList.addAll(nilList);
        }
        // Runs after all blocks exist so that sponsors and intermediaries shared by several blocks
        // can be given their IDs across the whole list.
        if (generateDocRefIDs) {
            enforceUniqueOrganisationDocRefIds(fatcaList);
        }
        payload.getFATCA().addAll(fatcaList);
        return payload;
    }

    /**
     * Organisation (SPON and Intermediary) sind global und sollten eine eindeutige DOCRefID haben.
     */
    private void enforceUniqueOrganisationDocRefIds(List<FatcaType> fatcaList) {
        // FatcaPayloadRules takes the current counter and returns the next free one, which is
        // stored back in the shared field.
        currentRunningNumber = FatcaPayloadRules.enforceUniqueOrganisationDocRefIds(fatcaList, isFI(), fatca2Utils, getMessageRefID(), currentRunningNumber);
    }

    // ----------------------------------------------------------------------- helper methods
    private void handleGeneralInfoChange() {
        // Three states: no image while every field is empty and no document type is chosen, the OK
        // image when all required input is valid, and the not-OK image otherwise.
        if (generalInfoContainsData()) {
            if (isGeneralInfoValid()) {
                generalImageView.setImage(okImage);
            } else {
                generalImageView.setImage(nokImage);
            }
        } else {
            generalImageView.setImage(null);
        }
    }

    /**
     * The receiving country does not count, because it carries the US default from fillAndBind. A
     * selected document type alone is enough to show a status.
     */
    private boolean generalInfoContainsData() {
        return !isNullOrEmpty(transmittingCountryCd_TF) || !isNullOrEmpty(messageReferenceIDTF) || !isNullOrEmpty(reportingPeriodTF)
                || !isNullOrEmpty(corrMessageReferenceIDTF) || !isNullOrEmpty(sendingFI_GIINTF) || !isNullOrEmpty(contactIDTF)
                || docTypeCombo.getSelectionModel().getSelectedIndex() >= 0;
    }

    /**
     * Country, message reference ID, period and GIIN are required, while contact and corrected
     * message reference ID are optional. With FI as transmitting country only the business-ID
     * check applies to the GIIN field, and otherwise only the GIIN check.
     */
    private boolean isGeneralInfoValid() {
        return !isNullOrEmpty(transmittingCountryCd_TF)
                && !isNullOrEmpty(messageReferenceIDTF)
                && !isNullOrEmpty(reportingPeriodTF)
                && !isNullOrEmpty(sendingFI_GIINTF)
                //
                && isValidCountryCode(transmittingCountryCd_TF)
                && isValidDateFormatOrEmpty(reportingPeriodTF)
                && (isFI() ? GIINValidator.checkFIBusinessID(sendingFI_GIINTF.getText()) : GIINValidator.checkGIIN(sendingFI_GIINTF.getText()))
                //
                && receivingCountryCombo.getSelectionModel().getSelectedIndex() >= 0
                && docTypeCombo.getSelectionModel().getSelectedIndex() >= 0;
    }

    private MessageSpecType generateMessageSpec(ArrayList<String> errors) {
        CountryCodeType transmissingcountryCd = null;
        try {
            // An unknown code leaves the transmitting country null in the spec and adds a message
            // to errors instead of throwing.
            transmissingcountryCd = CountryCodeType.fromValue(transmittingCountryCd_TF.getText());
        } catch (IllegalArgumentException aex) {
            errors.add("Transmitting country code not valid.\n");
        }
        CountryCodeType receivingCountryCd = receivingCountryCombo.getValue();
        String messageRefID = messageReferenceIDTF.getText();
        String reportingPeriod = reportingPeriodTF.getText();
        String corrMessageRefID = corrMessageReferenceIDTF.getText();
        String contact = contactIDTF.getText();
        String sendingCompanyIN = sendingFI_GIINTF.getText();
        // only uppper case GIIN
        sendingCompanyIN = sendingCompanyIN.toUpperCase();
        // Writing the upper-cased value back fires the GIIN listener, which ignores case-only
        // changes. After any payload generation the field therefore shows the GIIN in upper case.
        sendingFI_GIINTF.setText(sendingCompanyIN);
        return fatca2Utils.generateMessageSpecElement(sendingCompanyIN, receivingCountryCd, reportingPeriod, transmissingcountryCd, messageRefID, corrMessageRefID, contact, null, errors);
    }

    @Override
    public boolean containsData() {
        return false;
    }

    @Override
    public boolean isValid(List<String> errors) {
        return false;
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    }

    @FXML
    private void handleClearFormClick() {
        // Clearing also drops workFile, so the next Save asks for a new file name instead of
        // overwriting the previous one.
        if (FatcaDialogs.confirm("Clear all data in FORM 8966 module?", "All entered data will be removed.")) {
            clearForm();
            workFile = null;
        }
    }

    @Override
    public void clearForm() {
        // The general-info fields are cleared first, and their listeners fire and reset the status
        // icon. Then the four sub presenters, the file labels and the gauges are reset. workFile
        // is not touched here.
        manager.reportReplaced("FATCA Validation");
        clearGeneralInfoForm();
        ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).clearForm();
        ((AccountReportPresenter) acctReportView.getPresenter()).clearForm();
        ((PoolReportPresenter) poolReportView.getPresenter()).clearForm();
        ((NilReportPresenter) nilReportView.getPresenter()).clearForm();

        payloadFileLB.setText("");
        payloadFileLB.setTooltip(null);
        payloadFilePathLB.setText("");
        payloadFilePathLB.setTooltip(null);
        payloadFileSavedLB.setText("");

        accG.setValue(0.0);
        fisG.setValue(0.0);
        amtG.setValue(0.0);
        poolG.setValue(0.0);
    }

    /**
     * True if the transmitting country is Finland (FI).
     */
    public boolean isFI() {
        return ("FI".equalsIgnoreCase(transmittingCountryCd_TF.getText()));
    }

    public boolean isSG() {
        return ("SG".equalsIgnoreCase(transmittingCountryCd_TF.getText()));
    }

    /**
     * Replaces all document reference IDs; for Finland a message reference ID and a running number are required.
     */
    @FXML
    private void handleResetAllDocRefIDs() {
        // For Finland a message reference ID and a confirmed running number are needed, and no
        // further confirmation is asked. Other countries only need the user to confirm.
        if (isFI()) {
            if (isNullOrEmpty(messageReferenceIDTF)) {
                manager.showError("Error", "Document Reference IDs for Finland cannot be generated without a valid message reference ID.",
                        "Please generate a message reference ID", "OK");
            } else {
                if (!askRunningNumber(DocRefIdRules.RunningNumber.FATCA_FI_DOCUMENT, true)) {
                    detailsArea.setText("No number given, cannot generate document reference IDs!");
                    return;
                }
                resetAllDocRefIDs();
            }
        } else if (FatcaDialogs.confirm("Reset all Document Reference IDs?", "All existing document reference IDs will be replaced.")) {
            resetAllDocRefIDs();
        }
    }

    private void resetAllDocRefIDs() {
        boolean isFI = isFI();
        // Order matters: organisations, account reports, pool reports, NIL reports and finally the
        // links draw numbers one after another. Each step starts from the number the previous step
        // returns, and the last one becomes the new currentRunningNumber. FatcaDocRefIdRun.start
        // and finish bracket the run.
        FatcaDocRefIdRun.start();
        long newRunningNumber = ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).resetAllDocRefIDs(true, isFI, getMessageRefID(), currentRunningNumber);
        newRunningNumber = ((AccountReportPresenter) acctReportView.getPresenter()).resetAllDocRefIDs(true, isFI, getMessageRefID(), newRunningNumber);
        newRunningNumber = ((PoolReportPresenter) poolReportView.getPresenter()).resetAllDocRefIDs(true, isFI, getMessageRefID(), newRunningNumber);
        newRunningNumber = ((NilReportPresenter) nilReportView.getPresenter()).resetAllDocRefIDs(true, isFI, getMessageRefID(), newRunningNumber);
        newRunningNumber = linkManager.resetAllDocRefIDs(true, isFI, getMessageRefID(), newRunningNumber);
        setCurrentRunningNumber(Long.toString(newRunningNumber));
        FatcaDocRefIdRun.finish(manager);
    }

    @FXML
    private void clearGeneralInfoForm() {
        transmittingCountryCd_TF.clear();
        // The receiving country is cleared instead of being reset to US. Clearing the transmitting
        // country afterwards fires no selection, because the listener acts only on a valid code.
        receivingCountryCombo.getSelectionModel().clearSelection();
        docTypeCombo.getSelectionModel().clearSelection();
        messageReferenceIDTF.clear();
        reportingPeriodTF.clear();
        corrMessageReferenceIDTF.clear();
        sendingFI_GIINTF.clear();
        contactIDTF.clear();
        fatcaVersionCB.getSelectionModel().select(0);
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    }

    // ---------------------------------------------------------------------- Import
    @FXML
    private void handleAddDataClick() {
        FatcaDialogs.askAddSource().ifPresent(this::handleAddResult);
    }

    private void handleAddResult(ButtonType result) {
        // The XML choice is recognised by its OK_DONE button data. The Excel choice is recognised
        // only by exact button text, so a button with any other text does nothing.
        if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) { // XML
            handleLoadClick(true);
        } else if (result.getText().equals("Add data from Excel data source")) {
            handleLoadExtendedXLSClick(true);
        }
    }

    // ----------------------------------------------------------------------- Import from XML
    @FXML
    private void handleLoadXMLClick() {
        FatcaDialogs.askLoadSource().ifPresent(this::handleLoadResult);
    }
    // ----------------------------------------------------------------------- Import from Excel

    @FXML
    private void handleExcelImport() {
        handleLoadExtendedXLSClick(false);
    }

    @FXML
    private void handleExcelExport() {
        manager.showXLSExportExcelDialog(false);
    }

    private void handleLoadExtendedXLSClick(boolean addData) {
        // Set only when the detected template is a NIL template. It decides the third argument of
        // excelService below.
        boolean isNil = false;
        logger.debug("handleLoadExtendedXLSClick");
        loaderStage.showAndWait();
        if (!((TemplateLoaderPresenter) loaderView.getPresenter()).isOkClicked()) {
            return;
        }
        TemplateLoaderPresenter loaderPresenter = (TemplateLoaderPresenter) loaderView.getPresenter();
        String xlsmFileName = loaderPresenter.getXlsmFileName();
        String excelConfigFileName = loaderPresenter.getExcelConfigFileName();
        String excelConfigSheet = loaderPresenter.getExcelConfigSheet();
        boolean isCustomConfig = loaderPresenter.isCustomConfigUsed();
        File xlsmFile = new File(xlsmFileName);
        if (!xlsmFile.exists()) {
            return;
        }
        if (xlsmUtils.isPasswordRequired(xlsmFile)) {
            // The entered password is stored through setPassword and read back with getPassword. A
            // cancelled dialog stores nothing.
            generatePasswordDialog().showAndWait().ifPresent(this::setPassword);
        }
        // With the default configuration the sheet comes from the workbook's version. "1612" maps
        // to "1612", "FATCA_1902_S" to itself, "FATCA_1902_M" and "1802" to "FATCA_1902_M", and
        // "FATCA_1902_NIL" and "1706" to "FATCA_1902_NIL", which also sets isNil. Any other
        // version keeps the sheet from the dialog.
        if (!isCustomConfig) {
            ArrayList<String> errors = new ArrayList<>();
            String xlsmVersion = xlsmUtils.getVersion(xlsmFile, getPassword(), errors);
            if (!Objects.nonNull(xlsmVersion)) {
                logger.error("Cannot read version from file: " + xlsmFile.getName());
                logger.error(String.join("\n", errors));
                manager.showError("Import Excel failed", "Cannot read version from file: " + xlsmFile.getName(), "Please use custom configuration!", "OK");
                return;
            }
            if ("1612".equals(xlsmVersion)) {
                excelConfigSheet = "1612";
            }
            if ("FATCA_1902_S".equals(xlsmVersion)) {
                excelConfigSheet = "FATCA_1902_S";
            }
            if ("FATCA_1902_M".equals(xlsmVersion) || "1802".equals(xlsmVersion)) {
                excelConfigSheet = "FATCA_1902_M";
            }
            if ("FATCA_1902_NIL".equals(xlsmVersion) || "1706".equals(xlsmVersion)) {
                excelConfigSheet = "FATCA_1902_NIL";
                isNil = true;
            }
        }
        // The 1612 template, whether detected or named in a custom configuration, bypasses the
        // configuration file and uses the loader in handleLoadXLSClick.
        if ("1612".equalsIgnoreCase(excelConfigSheet)) {
            handleLoadXLSClick(addData, xlsmFile);
        } else {
            // getExcelConfig receives the bundle paths from initialize to find the default
            // configuration. A null or missing file stops the import.
            File excelConfig = xTenExcelUtils.getExcelConfig(excelConfigFileName, isCustomConfig, defClassPath, defRessourcePath);
            if (Objects.isNull(excelConfig) || !excelConfig.exists()) {
                manager.showError("Import Excel failed", "Cannot read from file: " + excelConfigFileName, "Missing Configuration file!", "OK");
                return;
            }

            // isNil gives 32, otherwise 1. The result is handled like every Excel import and is
            // merged or replaced according to addData.
            ExcelImportService<FATCAOECD> impService = FatcaImportDispatcher.excelService(xlsmFile, getPassword(), isNil ? 32 : 1, excelConfig,
                    excelConfigSheet, xTenExcelUtils);
            runService(impService, unexpected("Errors during import", Collections.emptyList()),
                    r -> showImportResult(ImportKind.EXCEL, FatcaImportDispatcher.Result.of(xlsmFile, r), addData));
            Utils.setLastUsedFolder(xlsmFile.getParent());
        }
    }

    private void handleLoadResult(ButtonType result) {
        // The XML choice is recognised by OK_DONE. Correct, void and 1.1 import are matched by
        // exact button text, and any other button does nothing.
        if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) { // XML
            handleLoadClick(false);
        } else if (result.getText().equals("Correct a FATCA XML 2.0.x payload file")) {
            handleCorrectClick();
        } else if (result.getText().equals("Void a FATCA XML 2.0.x payload file")) {
            handleVoidClick();
        } else if (result.getText().equals("Import FATCA XML 1.1 payload file")) {
            handleLoadLegacyClick();
        }
    }

    /**
     * Loads an Excel file of the 1612 template.
     */
    private void handleLoadXLSClick(boolean addData, File xlsmFile) {
        logger.debug("handleLoadXLSClick");
        // The password is passed only when the workbook needs one, and then it is the one stored
        // by handleLoadExtendedXLSClick. No configuration file or sheet is used, and xlsmUtils
        // performs the import.
        String password = xlsmUtils.isPasswordRequired(xlsmFile) ? getPassword() : null;
        ExcelImportService<FATCAOECD> impService = FatcaImportDispatcher.excelService(xlsmFile, password, 1, null, null, xlsmUtils);
        runService(impService, unexpected("Errors during import", Collections.emptyList()),
                r -> showImportResult(ImportKind.EXCEL, FatcaImportDispatcher.Result.of(xlsmFile, r), addData));
    }

    // ----------------------------------------------------------------------- Import from XML file
    public void loadXML(File fatcaXmlFile) {
        // Public entry point for loading a given file without a dialog. It validates against the
        // 2.0.1 schema and replaces the form, using type code 1 as plain loading does.
        loadXml(fatcaXmlFile, 1,
                "/ch/section11/tr/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd",
                "resources/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd", false);
    }

    // ------------------------------------------------------------------------ Bulk Void
    /**
     * Voids all XML files of a chosen folder.
     */
    @FXML
    private void handleBatchVoid() {
        initDC("Select Folder containing XML files to void.", startFolder());
        File folder = dC.showDialog(manager.getStage());
        if (Objects.nonNull(folder)) {
            // Voiding runs synchronously on the FX thread. The returned list holds all problems,
            // and an empty list means every file was processed without error.
            List<String> errors = FatcaExportDispatcher.voidFolder(folder, fatca2Utils, validatedCmd);
            if (errors.size() > 0) {
                manager.showValidationError("Errors during bulk void!", errors);
                detailsArea.setText(String.join("\n", errors));
            } else {
                manager.showNotification("Bulk Void done.", "No errors during processing", true);
            }
            Utils.setLastUsedFolder(folder.getPath());
        }
    }

    /**
     * Asks for a file, then loads it. The last-used folder is updated after the load has been
     * started, whatever its result.
     */
    private void handleLoad(String title, int type, String schemaJARPath, String schemaPath, boolean addData) {
        initFC(title, startFolder(), null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        xmlPayload = fC.showOpenDialog(manager.getStage());
        if (xmlPayload != null) {
            loadXml(xmlPayload, type, schemaJARPath, schemaPath, addData);
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }
    }

    private void loadXml(File xml, int type, String schemaJARPath, String schemaPath, boolean addData) {
        ArrayList<String> errors = new ArrayList<>();
        // Schema validation runs synchronously first, and only a valid file is parsed in the
        // background. Validation messages collected here become the context of the failure dialog.
        // An invalid file leaves the form unchanged.
        if (FatcaImportDispatcher.validateXml(xml, schemaJARPath, schemaPath, validatedCmd, errors)) {
            runService(FatcaImportDispatcher.xmlService(xml, type, fatca2Utils), unexpected("Errors during import", errors),
                    r -> showImportResult(ImportKind.XML, FatcaImportDispatcher.Result.of(xml, r), addData));
        } else {
            manager.showError("Loading Failed!", "No valid FATCA XML file\n\n" + String.join("\n", errors), "Loading file: " + xml.getName() + " failed", "OK");
            detailsArea.setText("Loading file: " + xml.getName() + " failed!\n\nNo valid FATCA 2.0 XML file\n\n" + String.join("\n", errors));
        }
    }

    @FXML
    private void handleCreateDocumentation() {
        logger.debug("handleCreateDocumentation");
        // The payload is generated without document reference IDs, so creating documentation
        // leaves the running number alone.
        docuStage.showAndWait();
        DocumentationPresenter docPresenter = (DocumentationPresenter) docuView.getPresenter();
        if (!docPresenter.isOkClicked()) {
            return;
        }
        String path = docPresenter.getPathInformation();
        boolean isFileCreated = false;
        boolean isPDF = false;
        List<String> errors = new ArrayList<>();
        FatcaDocumentationWriter writer = new FatcaDocumentationWriter(pdfPrinter, fatca2Utils);
        FATCAOECD payload = generateFatcaOECD(false, manager.getLicense().isTestVersion(), false, fatcaVersionCB.getValue());
        int fileType = docPresenter.getSelectedIndex();
        // Only the single-file mode sets isPDF, which is passed to the link notification. An index
        // that matches none of the three modes leaves isFileCreated false and ends in the error
        // dialog.
        if (fileType == DocumentationPresenter.SINGLE_FILE) {
            isFileCreated = writer.onePage(payload, path, errors, getContact());
            isPDF = true;
        } else if (fileType == DocumentationPresenter.MULTIPLE_FILES) {
            isFileCreated = writer.perAccount(payload, path, errors, docPresenter.anonymizeNames());
        } else if (fileType == DocumentationPresenter.PER_REPORTING_FI) {
            isFileCreated = writer.perReportingFI(payload, path, errors, getContact());
        }
        if (!isFileCreated) {
            errors.add("Please also check log files for further information.");
            manager.showValidationError2("FATCA Validation", "Documentation Creation Failed", errors);
        } else {
            manager.showLinkNotification("Documentation Generated", path, isPDF);
        }
    }

    /**
     * Loads a FATCA XML 2.0.x payload file; it is validated against the 2.0.1 schema.
     *
     * @param title
     * @param type
     */
    private void handle2_0_xLoad(String title, int type, boolean addData) {
        boolean isNew = false;
        if (isNew) {
            handleLoad(title, type, "/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v2.0.xsd", "resources/xsd/fatcaxml2/FatcaXML_v2.0.xsd", addData);
        } else {
            handleLoad(title, type, "/ch/section11/tr/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd", "resources/xsd/fatcaxml2_0_1/FatcaXML_v2.0.1.xsd", addData);
        }
    }

    /**
     * Correct, void, plain load and 1.1 import differ in title, in the type code passed on to
     * FatcaImportDispatcher.xmlService (4, 2, 1 and 8), and in the 1.1 schema used for legacy
     * files. Correct and void always replace the form.
     */
    @FXML
    private void handleCorrectClick() {
        logger.debug("handleCorrectClick");
        handle2_0_xLoad("Select FATCA XML 2.0.x Payload File to correct", 4, false);
    }

    @FXML
    private void handleVoidClick() {
        logger.debug("handleVoidClick");
        handle2_0_xLoad("Select FATCA XML 2.0.x Payload File to void", 2, false);
    }

    private void handleLoadClick(boolean addData) {
        logger.debug("handleLoadClick");
        handle2_0_xLoad("Select FATCA XML 2.0.x Payload File to load", 1, addData);
    }

    @FXML
    private void handleLoadLegacyClick() {
        logger.debug("handleLoadLegacyClick");
        handleLoad("Select FATCA XML 1.1 Payload File", 8, "/ch/section11/tr/xsd/fatcaxml1/FatcaXML_v1.1.xsd", "resources/xsd/fatcaxml1/FatcaXML_v1.1.xsd", false);
    }

    // ----------------------------------------------------------------------- validators

    @FXML
    private void handleCheckClick() {

        logger.debug("handleCheckClick");
        ArrayList<String> errors = new ArrayList<>();

        // The form counts as NIL only when neither account nor pool rows exist and NIL rows do.
        // The check payload is generated without document reference IDs, so the running number is
        // not touched.
        boolean nil = ((AccountReportPresenter) acctReportView.getPresenter()).getFindingRows().isEmpty()
                && ((PoolReportPresenter) poolReportView.getPresenter()).getFindingRows().isEmpty()
                && !((NilReportPresenter) nilReportView.getPresenter()).getFindingRows().isEmpty();
        FATCAOECD fatcaOECD = generateFatcaOECD(nil, false, false, fatcaVersionCB.getValue());
        FATCAValidator<FATCAOECD> vali = new FATCA2_0_Validator();
        // The document type given to the validator is the one selected in the combo. For test
        // licences this is not the mapped test type that generateFatcaOECD puts into the payload.
        vali.isValid(fatcaOECD, docTypeCombo.getSelectionModel().getSelectedItem(), errors);
        FatcaFindingNavigator findings = new FatcaFindingNavigator(manager, fatcaTabPane, genInfoTab, corrOrgaTab, acctRepTab, poolRepTab, nilRepTab,
                (FatcaRepFiPresenter) corrOrgaView.getPresenter(),
                (AccountReportPresenter) acctReportView.getPresenter(),
                (PoolReportPresenter) poolReportView.getPresenter(),
                (NilReportPresenter) nilReportView.getPresenter());

        // For SG, extra checks on the message reference ID, organisations and account reports
        // append to the same errors list. The locations they return let the navigator jump to the
        // offending rows.
        if (isSG()) {
            findings.withLocations(FatcaPayloadRules.sgChecks(messageReferenceIDTF.getText(),
                    ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList(),
                    ((AccountReportPresenter) acctReportView.getPresenter()).getCorrectableAccountReportTypeList(),
                    errors));
        }

        // Failure is decided by CrsPresenterHelper.hasErrors. A list with entries can still count
        // as passed, and those entries then go into the success notification text.
        boolean failed = CrsPresenterHelper.hasErrors(errors);
        detailsArea.setText(CrsPresenterHelper.validationDetails(errors, failed));
        logger.debug(detailsArea.getText());
        if (failed) {
            findings.show(errors, 0, vali);
        } else {
            findings.close();
            manager.showNotification("Validation successfull", CrsPresenterHelper.notificationText(errors), true);
        }
    }

    // ------------------------------------------------------------------------ modell parsing
    private void addFATCAOECD(FATCAOECD fatcaOECD) {
        // collect data
        lastLoadWarnings.clear();
        // Merges a payload into the current form. It starts from the organisation lists the
        // reporting-FI presenter already holds, does not reset the link manager and appends
        // reports rather than replacing them. The message spec of the form stays as it was, but
        // the document type is taken from the payload.
        if (Objects.nonNull(fatcaOECD)) {
            List<FatcaType> fatcaList = fatcaOECD.getFATCA();
            if (Objects.nonNull(fatcaList) && !fatcaList.isEmpty()) {
                docTypeCombo.getSelectionModel().select(fatca2Utils.getDocumentType(fatcaList));

                // filter all relevant data (organsisations, links)
                List<CorrectableReportOrganisationType> repFIs = ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList(CorrectOrgaTypeEnum.REPORTING_FI);
                List<CorrectableReportOrganisationType> sponsors = ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList(CorrectOrgaTypeEnum.SPONSOR);
                List<CorrectableReportOrganisationType> intermeds = ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList(CorrectOrgaTypeEnum.INTERMEDIARY);

                List<CorrectableAccountReportType> accountReports = new ArrayList<>();
                List<CorrectablePoolReportType> poolReports = new ArrayList<>();
                List<CorrectableNilReportType> nilReports = new ArrayList<>();

                for (FatcaType fatcaType : fatcaList) {
                    if (Objects.nonNull(fatcaType) && Objects.nonNull(fatcaType.getReportingFI())) {
                        CorrectableReportOrganisationType reportingFI = fatcaType.getReportingFI();
                        reportingFI.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);
                        final CorrectableReportOrganisationType tmpRepFI;
                        // Reporting FIs are matched with equals. A later block or an already
                        // loaded organisation equal to this one is reused, so its reports and
                        // links attach to the instance already in the list.
                        if (!repFIs.contains(reportingFI)) {
                            repFIs.add(reportingFI);
                            tmpRepFI = reportingFI;
                        } else {
                            int indexOf = repFIs.indexOf(reportingFI);
                            tmpRepFI = repFIs.get(indexOf);
                        }
                        // List of Link
                        List<FatcaType.ReportingGroup> repGrp = fatcaType.getReportingGroup();
                        // link is declared outside the group loop. Each group replaces it before
                        // collectReports runs, so the reports of a group are tied to that group's
                        // link.
                        Link link = new Link();
                        for (FatcaType.ReportingGroup reportingGroup : repGrp) {
                            CorrectableReportOrganisationType sponsor = reportingGroup.getSponsor();
                            CorrectableReportOrganisationType intermediary = reportingGroup.getIntermediary();
                            // A group naming both sponsor and intermediary keeps the sponsor as an
                            // organisation. Because the intermediary is not null, the group then
                            // follows the intermediary branch below, and the sponsor's loss of
                            // linked reports is recorded as a warning.
                            if (Objects.nonNull(sponsor) && Objects.nonNull(intermediary)) {
                                sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
                                if (!sponsors.contains(sponsor)) {
                                    sponsors.add(sponsor);
                                }
                                addSponsorDroppedWarning(tmpRepFI, sponsor, intermediary, reportingGroup);
                            }
                            if (allNull(sponsor, intermediary)) {
                                // vo RepFI zu RepFI
                                link = new Link();
                                link.setReportingFI(tmpRepFI);
                            } else {
                                // VO SPONSOR zu RepFI
                                if (Objects.nonNull(sponsor) && Objects.isNull(intermediary)) {
                                    sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
                                    if (!sponsors.contains(sponsor)) {
                                        sponsors.add(sponsor);
                                    }
                                    // check if sponsor link exists
                                    link = linkManager.getLinkFromList(reportingFI, sponsor);
                                    if (Objects.isNull(link)) {
                                        link = new Link();
                                        link.setReportingFI(tmpRepFI);
                                        link.setOtherFI(sponsor);
                                        link.setDocumentSpec(sponsor.getDocSpec());
                                        linkManager.addLink(link);
                                    }
                                } else { // Intermediary
                                    // check if intermediary link exists
                                    if (Objects.nonNull((intermediary))) {
                                        intermediary.setInternalType(CorrectOrgaTypeEnum.INTERMEDIARY);
                                        if (!intermeds.contains(intermediary)) {
                                            intermeds.add(intermediary);
                                        }

                                        link = linkManager.getLinkFromList(reportingFI, intermediary);
                                        if (Objects.isNull(link)) {
                                            link = new Link();
                                            link.setReportingFI(tmpRepFI);
                                            link.setOtherFI(intermediary);
                                            link.setDocumentSpec(intermediary.getDocSpec());
                                            linkManager.addLink(link);
                                        }
                                    } else {
                                        // This branch is reached only when both parties are null,
                                        // which the check above already handles, so it gives an
                                        // empty link.
                                        link = new Link();
                                    }
                                }
                            }
                            // reporting group

                            FatcaPayloadRules.collectReports(reportingGroup, tmpRepFI, link,
                                    nilReports, accountReports, poolReports);
                        }
                    }
                }
                // add the CORR/VOID Organisations
                ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(repFIs);
                ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(sponsors);
                ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(intermeds);
                // Runs after all organisations have been added, so the report presenters receive
                // the merged list before their reports arrive.
                updateCorrectableOrganisationist();

                // add the CORR/VOID accounts
                ((AccountReportPresenter) acctReportView.getPresenter()).addAccountReports(accountReports);
                ((PoolReportPresenter) poolReportView.getPresenter()).addPoolReports(poolReports);
                ((NilReportPresenter) nilReportView.getPresenter()).addNilReports(nilReports);
            }
            updateStatistics();
        }
        showLoadWarnings();
    }

    /**
     * FillMessageSpec.
     */
    private void setMessageSpec(MessageSpecType spec, boolean fromConfig) {

        // Null country fields leave the current values, while null text values become whatever
        // maskNull returns. Only the first corrected message reference ID is shown, because the
        // form has a single field for it.
        if (Objects.nonNull(spec.getTransmittingCountry())) {
            transmittingCountryCd_TF.setText(spec.getTransmittingCountry().value());
        }
        if (Objects.nonNull(spec.getReceivingCountry())) {
            receivingCountryCombo.setValue(spec.getReceivingCountry());
        }
        messageReferenceIDTF.setText(maskNull(spec.getMessageRefId()));
        if (Objects.nonNull(spec.getReportingPeriod())) {
            reportingPeriodTF.setText(spec.getReportingPeriod().toXMLFormat());
        }
        if (Objects.nonNull(spec.getCorrMessageRefId()) && spec.getCorrMessageRefId().size() > 0) {
            corrMessageReferenceIDTF.setText(spec.getCorrMessageRefId().get(0));
        }
        sendingFI_GIINTF.setText(maskNull(spec.getSendingCompanyIN()));
        contactIDTF.setText(maskNull(spec.getContact()));
    }

    /**
     * Fill the fatcaOECD data into the sub presenters
     */
    private void setFatcaOECD(FATCAOECD fatcaOECD) {

        List<CorrectableNilReportType> nilReports = new ArrayList<>();
        // Replaces the form's content with the payload. The link manager is emptied first so that
        // links from the previous content cannot survive, and fresh organisation lists are built
        // rather than reusing the presenter's lists.
        linkManager.resetList();

        lastLoadWarnings.clear();
        if (Objects.nonNull(fatcaOECD)) {
            // Selects the payload's version so that a later export writes the same version.
            fatcaVersionCB.getSelectionModel().select(fatcaOECD.getVersion());
            // fillMessageSpec
            MessageSpecType msgSpec = fatcaOECD.getMessageSpec();
            if (Objects.nonNull(msgSpec)) {
                setMessageSpec(msgSpec, false);
            }
            List<FatcaType> fatcaList = fatcaOECD.getFATCA();
            if (Objects.nonNull(fatcaList) && !fatcaList.isEmpty()) {
                docTypeCombo.getSelectionModel().select(fatca2Utils.getDocumentType(fatcaList));

                ArrayList<CorrectableReportOrganisationType> repFIs = new ArrayList<>();
                ArrayList<CorrectableReportOrganisationType> sponsors = new ArrayList<>();
                ArrayList<CorrectableReportOrganisationType> intermeds = new ArrayList<>();

                List<CorrectableAccountReportType> accountReports = new ArrayList<>();
                List<CorrectablePoolReportType> poolReports = new ArrayList<>();
                List<CorrectableNilReportType> nilReports2 = new ArrayList<>();

                for (FatcaType fatcaType : fatcaList) {
                    if (Objects.nonNull(fatcaType) && Objects.nonNull(fatcaType.getReportingFI())) {
                        CorrectableReportOrganisationType reportingFI = fatcaType.getReportingFI();
                        reportingFI.setInternalType(CorrectOrgaTypeEnum.REPORTING_FI);
                        final CorrectableReportOrganisationType tmpRepFI;
                        // Reporting FIs are deduplicated with equals across all FATCA blocks.
                        // Reports of the same FI in several blocks therefore attach to the first
                        // instance.
                        if (!repFIs.contains(reportingFI)) {
                            repFIs.add(reportingFI);
                            tmpRepFI = reportingFI;
                        } else {
                            int indexOf = repFIs.indexOf(reportingFI);
                            tmpRepFI = repFIs.get(indexOf);
                        }
                        // List of Link
                        List<FatcaType.ReportingGroup> repGrp = fatcaType.getReportingGroup();
                        for (FatcaType.ReportingGroup reportingGroup : repGrp) {
                            // Every group gets a new link to its reporting FI. The link is
                            // registered only when a sponsor or intermediary exists; a group with
                            // neither passes an unregistered link to collectReports.
                            Link link = new Link();
                            link.setReportingFI(tmpRepFI);
                            CorrectableReportOrganisationType sponsor = reportingGroup.getSponsor();
                            CorrectableReportOrganisationType intermediary = reportingGroup.getIntermediary();

                            // A sponsor alone becomes the link's other party. When an intermediary
                            // is present too, the sponsor is kept as an organisation only, a
                            // warning is recorded, and the intermediary takes its place in the
                            // link below.
                            if (Objects.nonNull(sponsor)) {
                                sponsor.setInternalType(CorrectOrgaTypeEnum.SPONSOR);
                                if (!sponsors.contains(sponsor)) {
                                    sponsors.add(sponsor);
                                }
                                if (Objects.isNull(intermediary)) {
                                    link.setOtherFI(sponsor);
                                    link.setDocumentSpec(sponsor.getDocSpec());
                                    linkManager.addLink(link);
                                } else {
                                    addSponsorDroppedWarning(tmpRepFI, sponsor, intermediary, reportingGroup);
                                }
                            }
                            // The intermediary overrides any sponsor as the link's other party,
                            // and its document spec becomes the link's document spec.
                            if (Objects.nonNull(intermediary)) {
                                intermediary.setInternalType(CorrectOrgaTypeEnum.INTERMEDIARY);
                                if (!intermeds.contains(intermediary)) {
                                    intermeds.add(intermediary);
                                }
                                link.setOtherFI(intermediary);
                                link.setDocumentSpec(intermediary.getDocSpec());
                                linkManager.addLink(link);
                            }

                            // reporting group
                            FatcaPayloadRules.collectReports(reportingGroup, tmpRepFI, link,
                                    nilReports2, accountReports, poolReports);
                        }
                    }
                }
                // add the CORR/VOID Organisations
                ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(repFIs);
                ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(sponsors);
                ((FatcaRepFiPresenter) corrOrgaView.getPresenter()).addOnlyMissingPeportingFIs(intermeds);
                // The sub presenters are given the organisation list first, then their reports are
                // replaced with setAccountReports, setPoolReports and setNilReports, not appended.
                updateCorrectableOrganisationist();
                // add the CORR/VOID accounts
                ((AccountReportPresenter) acctReportView.getPresenter()).setAccountReports(accountReports);
                ((PoolReportPresenter) poolReportView.getPresenter()).setPoolReports(poolReports);
                ((NilReportPresenter) nilReportView.getPresenter()).setNilReports(nilReports2);
            }
            updateStatistics();
        }
        showLoadWarnings();
    }

    public List<String> getLastLoadWarnings() {
        // Returns a read-only view of the live list, so a later load changes what an earlier
        // caller sees.
        return Collections.unmodifiableList(lastLoadWarnings);
    }

    private void addSponsorDroppedWarning(CorrectableReportOrganisationType repFI, CorrectableReportOrganisationType sponsor,
            CorrectableReportOrganisationType intermediary, FatcaType.ReportingGroup reportingGroup) {
        // A warning is added only when the group holds account or pool reports. For example, a
        // group with three account reports and no pool reports yields "3 account report(s) and 0
        // pool report(s)".
        boolean hasLinkedReports = !reportingGroup.getAccountReport().isEmpty() || !reportingGroup.getPoolReport().isEmpty();
        if (hasLinkedReports) {
            lastLoadWarnings.add("Reporting FI \"" + repFI.getName(0) + "\": a reporting group names the sponsor \""
                    + sponsor.getName(0) + "\" and the intermediary \"" + intermediary.getName(0)
                    + "\". TRSuite keeps one of them per reporting group: the intermediary was loaded, the sponsor was not linked to the "
                    + reportingGroup.getAccountReport().size() + " account report(s) and "
                    + reportingGroup.getPoolReport().size() + " pool report(s) of this group.");
        }
    }

    private void showLoadWarnings() {
        // Warnings are separated by blank lines, logged, appended to the details area without
        // replacing its text, and shown together in one dialog.
        if (!lastLoadWarnings.isEmpty()) {
            String text = String.join("\n\n", lastLoadWarnings);
            logger.warn(text);
            detailsArea.appendText("\n\n" + text);
            manager.showWarning("Sponsor and Intermediary", text, "Loaded data contains reporting groups with sponsor and intermediary", "OK");
        }
    }

    /**
     * Pushes the reporting-FI presenter's current list into the account, pool and NIL presenters,
     * just as the tab listener does when one of their tabs is selected.
     */
    public void updateCorrectableOrganisationist() {
        ((AccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
        ((PoolReportPresenter) poolReportView.getPresenter()).setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
        ((NilReportPresenter) nilReportView.getPresenter()).setReportingFIsList(((FatcaRepFiPresenter) corrOrgaView.getPresenter()).getReportingFIsList());
    }

    /**
     * The stage is window-modal and owned by the manager's stage. showAndWait therefore blocks
     * input to that window only until the dialog closes.
     */
    private Stage modalStage(String title, Parent view) {
        Stage stage = new Stage();
        stage.setTitle(title);
        stage.initModality(Modality.WINDOW_MODAL);
        stage.initOwner(manager.getStage());
        stage.setScene(new Scene(view));
        return stage;
    }

    /**
     * Used only by showImportResult. The constructor parameters fill, in order, the success title
     * and text, the warning title and header, the failure title and header, the details prefix and
     * the flag that shows the loaded file.
     */
    private enum ImportKind {
        // all importers finish with the same message dialogs; they differ in text and, for XML, in showing the loaded file
        XML("Loading successful", " loaded,", "Loaded with Warnings!", "Loading file: ",
                "Loading Failed!", "Loading file: ", "Errors during file: ", true),
        EXCEL("Import successful", " imported with no errors or warnings.",
                "Excel Import with Warnings!", "Import of File: ",
                "Excel Import Failed!", "Import of File: ", "Import of file: ", false);

        /**
         * The texts are joined with the file name, for example warnHeader + name + " done with
         * warnings.".
         */
        final String okTitle, okText, warnTitle, warnHeader, failTitle, failHeader, detailsPrefix;
        final boolean showsFile;

        ImportKind(String okTitle, String okText, String warnTitle, String warnHeader, String failTitle, String failHeader, String detailsPrefix, boolean showsFile) {
            this.okTitle = okTitle;
            this.okText = okText;
            this.warnTitle = warnTitle;
            this.warnHeader = warnHeader;
            this.failTitle = failTitle;
            this.failHeader = failHeader;
            this.detailsPrefix = detailsPrefix;
            this.showsFile = showsFile;
        }
    }

    /**
     * The last-modified time is formatted with the default locale's short date and time style. For
     * a file that does not exist, File.lastModified returns 0.
     */
    protected void setFileInfo(File f) {
        payloadFileLB.setText(f.getName());
        payloadFileLB.setTooltip(new Tooltip(f.getName()));
        payloadFilePathLB.setText(f.getAbsolutePath());
        payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
        Date lastModified = new Date(f.lastModified());
        payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
    }

    // ----------------------------------------------------------------------- crossclass
    @Override
    protected void setDocRefID(CorrectableReportOrganisationType repFI, CorrectableReportOrganisationType spon, TextField tf) {
        super.setDocRefID(repFI, spon, tf);
    }

    public boolean isAccountHolderListForReportingFIEmpty(CorrectableReportOrganisationType party) {
        // Looks only at the account report presenter. A reporting FI used only by pool or NIL
        // reports still counts as having an empty list.
        return !((AccountReportPresenter) acctReportView.getPresenter()).containsDataForReportingFI(party);
    }

    /**
     * Checks, for the given organisation, whether it appears as reporting FI, sponsor or
     * intermediary in any of the account, pool and NIL presenters. Evaluation stops at the first
     * match.
     */
    public boolean isCorrectableReportOrganisationTypeInUse(CorrectableReportOrganisationType party) {
        boolean b1 = ((AccountReportPresenter) acctReportView.getPresenter()).containsDataForReportingFI(party);
        return b1
                || ((AccountReportPresenter) acctReportView.getPresenter()).containsDataForIntermediary(party)
                || ((AccountReportPresenter) acctReportView.getPresenter()).containsDataForSponsor(party)
                || ((PoolReportPresenter) poolReportView.getPresenter()).containsDataForReportingFI(party)
                || ((PoolReportPresenter) poolReportView.getPresenter()).containsDataForIntermediary(party)
                || ((PoolReportPresenter) poolReportView.getPresenter()).containsDataForSponsor(party)
                || ((NilReportPresenter) nilReportView.getPresenter()).containsDataForSponsor(party)
                || ((NilReportPresenter) nilReportView.getPresenter()).containsDataForIntermediary(party)
                || ((NilReportPresenter) nilReportView.getPresenter()).containsDataForReportingFI(party);
    }

    private File startFolder() {
        File iniDir = Utils.getLastUsedFolderAsFile();
        // Falls back to the working directory from master data when no folder has been used yet.
        return Objects.nonNull(iniDir) ? iniDir : new File(masterdata.getWorkingDirectory());
    }

    // ---------------------------------------------------------------------- work file
    public boolean loadWork(File workItemFile) {
        // Sets workFile before calling loadWork() because that method reads the field. On failure
        // the previous file is restored only while workFile still holds the new file. After a
        // partial load loadWork() has set it to null, and it stays null so that Save asks for a
        // name.
        boolean retVal = false;
        if (Objects.nonNull(workItemFile)) {
            File previous = workFile;
            workFile = workItemFile;
            if (!(retVal = loadWork())) {
                if (workFile == workItemFile) {
                    workFile = previous;
                }
            }
        }
        return retVal;
    }

    /**
     * Passes the replacement of an organisation to the account, pool and NIL presenters, so that
     * rows referring to the old object refer to the new one.
     */
    public void updateSponsor(CorrectableReportOrganisationType oldValue, CorrectableReportOrganisationType newRepFI) {
        ((AccountReportPresenter) acctReportView.getPresenter()).updateSponsor(oldValue, newRepFI);
        ((PoolReportPresenter) poolReportView.getPresenter()).updateSponsor(oldValue, newRepFI);
        ((NilReportPresenter) nilReportView.getPresenter()).updateSponsor(oldValue, newRepFI);
    }
}
