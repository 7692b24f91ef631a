package ch.section11.tr.presentation.crs;
import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsExtendedXlsmUtil;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MessageTypeEnumType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.validators.CRSValidator;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportPresenter;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportView;
import ch.section11.tr.presentation.crsconfiguration.CrsConfigurationPresenter;
import ch.section11.tr.presentation.crsconfiguration.CrsConfigurationView;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiPresenter;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xls.XLSEnumeration;
import ch.section11.tr.xlsm.ExcelImportService;
import ch.section11.tr.xml.XMLImportService;

import com.airhacks.afterburner.views.FXMLView;

import eu.hansolo.medusa.Gauge;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javafx.stage.WindowEvent;

import javax.inject.Inject;

import jfxtras.scene.layout.GridPane;
import org.controlsfx.control.PopOver;
import org.controlsfx.dialog.CommandLinksDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsPresenter extends AbstractCRSPresenter {

    static final Logger logger = LoggerFactory.getLogger(CrsPresenter.class);

    @Inject
    CrsXlsmUtils excelUtils;

    @Inject
    CrsExtendedXlsmUtil xTenExcelUtils;

    private File xmlPayload = null;

    @FXML
    private TextField transmittingCountryCd_TF;

    @FXML
    private TextField receivingCountryCd_TF;

    @FXML
    private TextField messageReferenceIDTF;

    @FXML
    private TextField reportingPeriodTF;

    @FXML
    private ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo;

    @FXML
    private TextField corrMessageReferenceIDTF;

    @FXML
    private TextField sendingFI_INTF;

    @FXML
    private TextField warning_TF;

    @FXML
    private TextField contact_TF;

    @FXML
    private TextField fileCreationTS_TF;

    @FXML
    private CheckBox validateDocRef_CB;

    @FXML
    private CheckBox validateTIN_CB;

    @FXML
    private TextArea detailsArea;

    @FXML
    private ComboBox<CorrectableOrganisationPartyType> repFIStatsCB;

    private CrsAccountReportView acctReportView;
    private CrsReportingFiView reportingFIView;
    private CrsConfigurationView configView;

    @FXML
    private Labeled payloadFileLB,payloadFilePathLB;

    @FXML
    private Labeled payloadFileSavedLB;

    private Gauge accG = null, fisG = null, amtG =  null, resCounG = null;

    private File workFile = null;

    private String defClassPath = null;
    private String defRessourcePath = null;

    /**
     * When fromConfig is true, the message reference, timestamp and correction reference fields
     * are left untouched. Only the values a configuration can supply are copied.
     */
    private void setMessageSpecType(MessageSpecType msgSpec, boolean fromConfig) {
        this.setCountryCode(transmittingCountryCd_TF, msgSpec.getTransmittingCountry());
        this.setCountryCode(receivingCountryCd_TF, msgSpec.getReceivingCountry());
        if (Objects.nonNull(msgSpec.getReportingPeriod())) {
            this.reportingPeriodTF.setText(msgSpec.getReportingPeriod().toXMLFormat());
        }
        this.messageTypeCombo.getSelectionModel().select(msgSpec.getMessageTypeIndic());
        setTextFieldSave(msgSpec.getSendingCompanyIN(), sendingFI_INTF);
        setTextFieldSave(msgSpec.getWarning(), warning_TF);
        setTextFieldSave(msgSpec.getContact(), contact_TF);
        if (!fromConfig) {
            setTextFieldSave(msgSpec.getMessageRefId(), messageReferenceIDTF);
            if (Objects.nonNull(msgSpec.getTimestamp())) {
                setTextFieldSave(msgSpec.getTimestamp().toXMLFormat(), fileCreationTS_TF);
            }
            // Correction references are joined with "/", so ["R1", "R2"] shows as "R1/R2". A null
            // or empty list clears the field, so no earlier value is left behind.
            if (Objects.nonNull(msgSpec.getCorrMessageRefId()) && !msgSpec.getCorrMessageRefId().isEmpty()) {
                String corrMsgRef = msgSpec.getCorrMessageRefId().stream().collect(Collectors.joining("/"));
                setTextFieldSave(corrMsgRef, corrMessageReferenceIDTF);
            } else {
                corrMessageReferenceIDTF.clear();
            }
            setTextFieldSave(msgSpec.getTimestamp(), fileCreationTS_TF);
        }
    }

    private List<CrsBodyType> getCrsBody(OECDDocTypeIndicEnumType docType, boolean isNilReport, ArrayList<String> errors, boolean generatedDocRefIDs, String docRefIDPrefix, int docRefIDStart, boolean forceDocRefGeneration) {
        // A nil report takes its bodies from the reporting FI presenter. In that case the doc
        // reference arguments are ignored.
        if (isNilReport) {
            return ((CrsReportingFiPresenter) reportingFIView.getPresenter()).generateNilReportCRSBodyList(docType, null, null, null, null);
        }
        return ((CrsAccountReportPresenter) acctReportView.getPresenter()).generateCRSBodyList(docType, corrMessageReferenceIDTF.getText(), null, null, null, false, generatedDocRefIDs, docRefIDPrefix, docRefIDStart, forceDocRefGeneration);
    }

    /**
     * The year is the first four characters of the reporting period, so "2023-12-31" gives "2023".
     * Text that is null or shorter than four characters throws inside the try block, and the year
     * stays null.
     */
    private List<CrsBodyType> getCrsBody(OECDDocTypeIndicEnumType docType, ArrayList<String> errors, CountryCodeType residenceCountry, CountryCodeType senderCountryCd, boolean generatedDocRefIDs, String docRefIDPrefix, int docRefIDStart, boolean forceDocRefGeneration) {
        String year = null;
        try {
            year = reportingPeriodTF.getText().substring(0,4);
        } catch (Exception ex) {
        }
        return ((CrsAccountReportPresenter) acctReportView.getPresenter()).generateCRSBodyList(docType, corrMessageReferenceIDTF.getText(), residenceCountry, senderCountryCd, year, true, generatedDocRefIDs, docRefIDPrefix, docRefIDStart, forceDocRefGeneration);
    }

    /**
     * A null errors list is replaced by a local one, so the caller does not see the messages. An
     * invalid country code adds an error and is passed on as null; generation still continues.
     */
    private MessageSpecType generateMessageSpec(ArrayList<String> errors) {
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }
        CountryCodeType transmittingCountryCd = null;
        try {
            transmittingCountryCd = CountryCodeType.fromValue(transmittingCountryCd_TF.getText());
        } catch (IllegalArgumentException aex) {
            errors.add("Transmitting country code not valid.");
        }
        CountryCodeType receivingCountryCd = null;
        try {
            receivingCountryCd = CountryCodeType.fromValue(receivingCountryCd_TF.getText());
        } catch (IllegalArgumentException aex) {
            errors.add("Receiving country code not valid.");
        }
        String messageRefID = messageReferenceIDTF.getText();
        String reportingPeriod = reportingPeriodTF.getText();
        MessageTypeEnumType messageType = MessageTypeEnumType.CRS;
        CrsMessageTypeIndicEnumType mTypeInd = messageTypeCombo.getSelectionModel().getSelectedItem();
        String corrMessageRefID = corrMessageReferenceIDTF.getText();
        // sending company IN
        String sendingCompanyIN = sendingFI_INTF.getText();
        if (Objects.nonNull(sendingCompanyIN)) {
            sendingFI_INTF.setText(sendingCompanyIN);
        }
        String warning = warning_TF.getText();
        String contact = contact_TF.getText();
        return crsUtils.generateMessageTypeSpec(sendingCompanyIN, transmittingCountryCd, receivingCountryCd, reportingPeriod, messageRefID, corrMessageRefID, messageType, mTypeInd, contact, warning, errors);
    }

    /**
     * The handler is ignored, so registering a close listener on this presenter has no effect.
     */
    @Override
    public void setCloseButtonListener( EventHandler<ActionEvent> eventHandler){
    }

    @Override
    public void clearForm() {
        this.clearGeneralInfoForm();
        ((CrsReportingFiPresenter) reportingFIView.getPresenter()).clearForm();
        ((CrsAccountReportPresenter) acctReportView.getPresenter()).clearForm();
        payloadFileLB.setText("");
        payloadFileLB.setTooltip(null);
        payloadFilePathLB.setText("");
        payloadFilePathLB.setTooltip(null);
        payloadFileSavedLB.setText("");
        accG.setValue(0.);
        fisG.setValue(0.);
        amtG.setValue(0.);
        resCounG.setValue(0.);
        // The residence country gauge gets an empty tooltip rather than null, matching the tooltip
        // that recalcFIStats installs.
        resCounG.setTooltip(new Tooltip());
        // The running number restarts at 0, so numbering after a clear begins again from the
        // start.
        currentRunningNumber = 0;
    }

    @FXML
    private void handleClearFormClick() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Clear all data?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            this.clearForm();
            // workFile is reset only on a confirmed clear. Loads that call clearForm keep it.
            workFile = null;
        }
    }

    public boolean checkTIN() {
        return this.validateTIN_CB.isSelected();
    }
    public boolean checkDocRefIDs() {
        return this.validateDocRef_CB.isSelected();
    }

    @FXML
    private void handleResetFIStatistics() {
        this.repFIStatsCB.getSelectionModel().clearSelection();
        recalcFIStats();
    }

    private void recalcFIStats() {
        // When no FI is selected, the statistics cover all data and the FI gauge shows the total
        // count. When one FI is selected, the FI gauge is fixed at 1.
        accG.setValue(((CrsAccountReportPresenter) acctReportView.getPresenter()).getNumberOfAccounts(repFIStatsCB.getSelectionModel().getSelectedItem()));
        if (this.repFIStatsCB.getSelectionModel().isEmpty()) {
            fisG.setValue(((CrsReportingFiPresenter) reportingFIView.getPresenter()).getNumberOfReportingFIs());
        } else {
            fisG.setValue(1.);
        }
        amtG.setValue(((CrsAccountReportPresenter) acctReportView.getPresenter()).getAmount(repFIStatsCB.getSelectionModel().getSelectedItem()).doubleValue());
        resCounG.setValue(((CrsAccountReportPresenter) acctReportView.getPresenter()).getNumberOfCountries(repFIStatsCB.getSelectionModel().getSelectedItem()));
        Set<CountryCodeType> list = ((CrsAccountReportPresenter) acctReportView.getPresenter()).getResidenceCountrySet(repFIStatsCB.getSelectionModel().getSelectedItem());
        // A null residence country becomes an empty line in the tooltip. This keeps the tooltip
        // line count equal to the size of the set.
        String tt = list.stream().map( e -> Objects.nonNull(e) ? e.value() : "").collect(Collectors.joining("\n"));
        resCounG.setTooltip(new Tooltip(tt));
    }

    @FXML
    private void handleValidateCRSClick() {
        logger.debug("handleValidateCRSClick");
        ArrayList<String> errors = new ArrayList<>();
        // The sender IN is checked against the configured TIN regex first. Errors from message
        // generation and from the validator are added to the same list afterwards.
        if (!GIINValidator.checkTIN(sendingFI_INTF.getText(), crsConfig.getTinRegex())) {
            errors.add("Missing or invalid sender IN");
        }
        boolean checkTIN = this.checkTIN();
        boolean checkDocRefIDs = this.checkDocRefIDs();
        CRSOECD oecdCRS = generateCRSOECD(false, errors);
        CRSValidator vali = getCurrentValidator();
        // The validator is skipped when the configuration provides none. Validity then depends
        // only on the sender IN check and the message generation errors.
        if (Objects.nonNull(vali)) {
            vali.isValid(oecdCRS, checkTIN, checkDocRefIDs, errors);
        }
        if (errors.size() > 0) {
            // Joining puts the separator only between entries, so line 293 adds the first bullet
            // itself. For example, ["A", "B"] becomes "A\n • B" here and " • A\n • B" in the
            // details area.
            String errorMsg = errors.stream().collect(Collectors.joining("\n \u2022 "));
            logger.debug("Following validation checks failed:\n" + errorMsg);
            detailsArea.setText("Following validation checks failed:\n\n \u2022 " + errorMsg);
            manager.showValidationError2("",errors);
        } else {
            detailsArea.setText("No errors found.");
            manager.clearAndCloseValidationError();
            manager.showNotification("Validation successfull", "No errors found.", true);
        }
    }
    @Override
    protected void showPopOver( FXMLView view, String title, Node owner, PopOver.ArrowLocation location, EventHandler<WindowEvent> windowEventHandler) {
        super.showPopOver(view, title, owner, location, windowEventHandler);
    }

    private CRSValidator getCurrentValidator() {
        return ((CrsConfigurationPresenter) configView.getPresenter()).getCurrentValidator();
    }

    @FXML
    private void handleAddDataClick() {
        List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
        /* 0 */    new CommandLinksDialog.CommandLinksButtonType("Add data from OECD CRS XML File", "Here you choose an existing OECD XML 1.0 file to be added.", true),
        /* 1 */ new CommandLinksDialog.CommandLinksButtonType("Add data from Excel File", "Here you add relevant data from a provided excel sheet", false),
        /* 2 */new CommandLinksDialog.CommandLinksButtonType("Cancel", "Nothing to do for now.",  false)
        );

        CommandLinksDialog dlg = new CommandLinksDialog(links);
        dlg.setTitle("Add data");
        dlg.getDialogPane().setContentText("Please select your source for the import?");

        dlg.showAndWait().ifPresent(result -> handleAddResult(result) );
    }

    /**
     * The XML link is recognised by its OK_DONE button data, because it is the only default link.
     * The Excel link is recognised only by its text, so the label on line 313 and the string on
     * line 330 must stay identical. Cancel and closing the dialog do nothing.
     */
    private void handleAddResult(ButtonType result) {
        if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
            handleLoadXMLClick(true);
        } else {
            if ((result.getButtonData() != ButtonBar.ButtonData.CANCEL_CLOSE) && !result.getText().equals("Cancel")) {
                if (result.getText().equals("Add data from Excel File")) {
                    handleLoadXLSClick(true);
                }
            }
        }
    }

    @FXML
    private void handleExportXLSClick() {
        manager.showXLSExportExcelDialog(true);
    }

    @FXML
    private void handleLoadXLSClick() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from File?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            this.handleLoadXLSClick(false);
        }
    }

    private void handleLoadXLSClick(boolean addData) {
        logger.debug("handleLoadXLSClick");
        // If no folder was used before, the chooser opens in the configured working directory.
        File iniDir = Utils.getLastUsedFolderAsFile();
        if (Objects.isNull(iniDir)) {
            iniDir = new File(masterdata.getWorkingDirectory());
        }
        initFC("Select Excel File", iniDir, null, new FileChooser.ExtensionFilter("Excel", "*.xlsm", "*.xlsx"), new FileChooser.ExtensionFilter("All File", "*.*"));
        File xlsmFile = fC.showOpenDialog(manager.getStage());
        if (xlsmFile != null) {
            // In replace mode the form is cleared as soon as a file is chosen. This happens before
            // the password prompt, so cancelling the prompt still leaves the form empty.
            if (!addData) {
                this.clearForm();
            }
            if (excelUtils.isPasswordRequired(xlsmFile)) {
                Dialog<String> dialog = new Dialog<>();
                dialog.setTitle("Password");
                dialog.setHeaderText("This file requires a password.");
                dialog.setContentText("Please enter password:");
                dialog.setGraphic(new ImageView(this.getClass().getResource("lock.png").toString()));
                // Set the button types.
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
                // The decrypt button starts disabled; the listener on the password field updates it.
                Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
                loginButton.setDisable(true);
                password.textProperty().addListener((observable, oldValue, newValue) -> _lambda$handleLoadXLSClick$21(loginButton, observable, oldValue, newValue));
                dialog.getDialogPane().setContent(grid);
                // Request focus on the password field by default.
                Platform.runLater(() -> password.requestFocus());
                // Convert the pressed button to the dialog result.
                dialog.setResultConverter(buttonType -> _lambda$handleLoadXLSClick$23(loginButtonType, password, buttonType));
                // If the dialog yields no value, the stored password is left unchanged. The
                // version read on line 398 then uses whatever password was set before.
                Optional<String> result = dialog.showAndWait();
                result.ifPresent(name -> {
                    this.setPassword(result.get());
                });
            }
            // The same errors list collects version lookup problems and is passed to the failure
            // handler.
            ArrayList<String> errors = new ArrayList<>();
            String xlsmVersion = xTenExcelUtils.getVersion(xlsmFile, getPassword(), errors);
            ExcelImportService<CRSOECD> impService = new ExcelImportService<>();
            impService.setImportFile(xlsmFile);
            impService.setType(4);
            // A version that isCRSSupported accepts makes the import internal. The external
            // configuration is then not requested, and the version string itself is used as the
            // configuration sheet name.
            boolean isInternal = XLSEnumeration.isCRSSupported(xlsmVersion);
            File excelConfig = xTenExcelUtils.getExcelConfig(crsConfig.getExcelConfigFile(), !isInternal, defClassPath, defRessourcePath);
            // When no configuration file is returned, or the returned file does not exist, the
            // extended importer is not used and the import falls back to excelUtils.
            if ( Objects.nonNull(excelConfig) && excelConfig.exists()) {
                impService.setExcelTemplateConfigFile(excelConfig);
                impService.setExcelTemplateConfigSheet(isInternal ? xlsmVersion : crsConfig.getExcelConfigSheet());
                impService.setExcelImporter(xTenExcelUtils);
            } else {
                impService.setExcelImporter(excelUtils);
            }
            ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
            pgp.getTextProperty().bind(impService.messageProperty());
            // While detailsArea's text is bound to the service message, a direct setText on it
            // throws. The binding has to be removed before any other code writes to the area.
            detailsArea.textProperty().bind(impService.messageProperty());
            impService.setOnSucceeded((WorkerStateEvent t) -> _lambda$handleLoadXLSClick$25(pgp, impService, xlsmFile, addData, t));
            impService.setOnFailed((WorkerStateEvent t) -> _lambda$handleLoadXLSClick$26(errors, impService, t));
            impService.start();
            // Auto-hide is turned off so the progress popover stays open while the import runs in
            // the background.
            popover.setAutoHide(false);
            this.showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
            // The last used folder is saved as soon as the import starts, whether or not it later
            // succeeds.
            Utils.setLastUsedFolder(xlsmFile.getParent());
        }
    }

    @FXML
    private void handleLoadXMLClick() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data and configuration from file?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        // Both load confirmations go through handleLoadXMLClick(false), so the loaded data
        // replaces the current form.
        if (result.get() == ButtonType.OK) {
            this.handleLoadXMLClick(false);
        }
    }

    @FXML
    private void handleLoadOECDXMLClick() {
        Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText("Load data from existing OECD XML File?");
        dialog.setContentText("All entered data will be removed.");
        Optional<ButtonType> result = dialog.showAndWait();
        if (result.get() == ButtonType.OK) {
            this.handleLoadXMLClick(false);
        }
    }


    /**
     * This method works on the xmlPayload field and does nothing when that field is null. In
     * replace mode the form is cleared before the import starts.
     */
    private void loadXML(File xmlFile, boolean addData) {
        if (Objects.nonNull(xmlPayload)) {
            if (!addData) {
                this.clearForm();
            }
            ArrayList<String> errors = new ArrayList<>();
            boolean cont = true;
            if (cont) {
                XMLImportService<CRSOECD> impService = new XMLImportService<>();
                impService.setImportFile(xmlPayload);
                Optional<String> crsVersionOpt = CRS2toCRS1Converter.determineCRSVersion(xmlPayload);
                // The version found in the file takes precedence over the configured one. Only
                // "2.0", in any letter case, selects the first import type; every other value
                // selects the second.
                String crsVersion = crsVersionOpt.orElse(crsConfig.getCrsVersion());
                if ("2.0".equalsIgnoreCase(crsVersion)) {
                    impService.setType(512);
                } else {
                    impService.setType(16);
                }
                impService.setImporter(crsUtils);
                ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
                pgp.getTextProperty().bind(impService.messageProperty());
                detailsArea.textProperty().bind(impService.messageProperty());
                impService.setOnSucceeded((WorkerStateEvent t) -> _lambda$loadXML$27(pgp, impService, addData, t));
                impService.setOnFailed((WorkerStateEvent t) -> _lambda$loadXML$28(errors, impService, t));
                impService.start();
                popover.setAutoHide(false);
                this.showPopOver(progressView, null, detailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
            } else {
                manager.showError("Loading Failed!", "No valid CRS OECD XML file file\n\n" + String.join("\n", errors),"Loading file: " + xmlPayload.getName() + " failed", "OK");
                detailsArea.setText("Loading file: " + xmlPayload.getName() + " failed!\n\nNo valid CRS OECD 1.0 XML file\n\n" + String.join("\n", errors));
            }
            // The folder is saved whenever a payload is present, regardless of how the import
            // ends.
            Utils.setLastUsedFolder(xmlPayload.getParent());
        }
    }

}
