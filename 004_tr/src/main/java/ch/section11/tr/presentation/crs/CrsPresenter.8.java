package ch.section11.tr.presentation.crs;

import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType2;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportPresenter;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportView;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiPresenter;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiView;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.xlsm.ExcelImportService;
import ch.section11.tr.xml.ExportServiceResult;
import ch.section11.tr.xml.ImportServiceResult;
import ch.section11.tr.xml.XMLExportService;
import ch.section11.tr.xml.XMLImportService;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Event handlers and background-task callbacks for the CRS screen: file load and save results,
// field validation on text and focus changes, and tab switching.
public class CrsPresenter extends AbstractCRSPresenter {

    static final Logger logger = LoggerFactory.getLogger(CrsPresenter.class);

    /**
     * Set before a load or nil save starts. The done handlers read its name, so it must not be
     * null when they run.
     */
    private File xmlPayload = null;

    @FXML
    private TextField transmittingCountryCd_TF;

    @FXML
    private TextField receivingCountryCd_TF;

    @FXML
    private TextField reportingPeriodTF;

    @FXML
    private TextField sendingFI_INTF;

    @FXML
    private TextField fileCreationTS_TF;

    @FXML
    private TextArea detailsArea;

    @FXML
    private ComboBox<OECDDocTypeIndicEnumType> documentTypeCombo;

    @FXML
    private Tab acctRepTab;

    @FXML
    private Tab genInfoTab;

    @FXML
    private ComboBox<CorrectableOrganisationPartyType> repFIStatsCB;

    private CrsAccountReportView acctReportView;

    private CrsReportingFiView reportingFIView;

    /**
     * Marks the field valid only for exactly ten digits or an empty value. For example,
     * "0123456789" passes and "12345" turns the field red. A null new value, or one that differs
     * from the old only in letter case, leaves the style as it was.
     */
    private static void validateAccountIdField(TextField accountIDTF, ObservableValue observable, final String oldValue, final String newValue) {
        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {
            if ((newValue.matches("[0-9]{10}")) || (newValue.isEmpty())) {
                // #FEFEFE is the valid colour and #DB5427 the invalid colour for every field in
                // this class.
                accountIDTF.setStyle("-fx-background-color: #FEFEFE");
            } else {
                //show invalid status
                accountIDTF.setStyle("-fx-background-color: #DB5427");
            }
        }
    }

    private static void validateBzstNummerField(TextField bzstNummerTF, ObservableValue observable, final String oldValue, final String newValue) {
        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {
            // Lowercasing first lets both "BZ123456789" and "bx123456789" pass: a two-letter
            // prefix plus nine digits, eleven characters in all.
            if ((newValue.toLowerCase().matches("(bz|bx)[0-9]{9}")) || (newValue.isEmpty())) {
                //show valid status
                bzstNummerTF.setStyle("-fx-background-color: #FEFEFE");
            } else {
                //show invalid status
                bzstNummerTF.setStyle("-fx-background-color: #DB5427");
            }
        }
    }

    private void handleNilSaveError(XMLExportService expService, WorkerStateEvent event) {

        //unbind detailsArea
        detailsArea.textProperty().unbind();

        List<String> errors = new ArrayList<>();
        //this shouldn't normaly happen
        errors.add("Unexpected error occured, check application log for further details: " + expService.getException().toString());

        logger.error("Unexpected error occured", expService.getException());
        if (errors.size() > 0) {
            manager.showValidationError2("Errors during import", errors);
        }

    }

    /**
     * Handles a finished nil save. created decides between success and failure, and the error
     * message decides between a plain notification and a warning. The details text written first
     * is overwritten on the warning and failure paths.
     */
    private void handleNilSaveDone(ProgressPresenter pgp, XMLExportService expService, CRSOECD payload, WorkerStateEvent t) {
        //unbind progress reporting
        pgp.getTextProperty().unbind();
        // This must run before the setText calls below, because JavaFX rejects setting a bound
        // property.
        detailsArea.textProperty().unbind();

        //this is the way, how to extract value from a task
        ExportServiceResult result = (ExportServiceResult) expService.getValue();

        boolean created = result.isSuccessfull();

        popover.hide();

        String errorMessage = result.getErrorMessage();

        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
        } else {
            detailsArea.setText("No Errors during export of file: " + xmlPayload.getName());
        }

        if (created) {

            // The creation timestamp is copied back only when the file was written and the payload
            // carries a MessageSpec.
            if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())) {
                setTextFieldSave(payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);

            }

            if (errorMessage.isEmpty()) {
                manager.showNotification("Saving successfull", "File " + xmlPayload.getName() + " saved,", true);
            } else {
                // Only this warning path refreshes the file info. The split save and list save
                // handlers do not.
                setFileInfo(xmlPayload);
                // refresh the file info 
                manager.showWarning("Saved with Warnings!", errorMessage, "Saving file: " + xmlPayload.getName() + " done with warnings.", "OK");
                detailsArea.setText(errorMessage);
            }
        } else {
            manager.showError("Saving Failed!", errorMessage, "saving file: " + xmlPayload.getName() + " failed", "OK");
            detailsArea.setText(errorMessage);
        }
    }

    /**
     * Appends to the list the caller passed in, so any entries already in it are shown together
     * with the exception.
     */
    private void handleLoadXmlError(ArrayList errors, XMLImportService impService, WorkerStateEvent event) {
        //unbind detailsArea
        detailsArea.textProperty().unbind();
        errors.add("Unexpected error occurred, check application log for further details: " + impService.getException().toString());
        logger.error("Unexpected error occurred", impService.getException());
        if (errors.size() > 0) {
            manager.showValidationError2("Errors during import", errors);
        }
    }

    /**
     * Handles a finished XML load, with three outcomes. With a result and no message, the data is
     * stored and a notification is shown. With a result and a message, the data is still stored,
     * the file info is refreshed and a warning is shown. With no result, only an error is shown.
     * addData chooses between merging into the current data and replacing it.
     */
    private void handleLoadXmlDone(ProgressPresenter pgp, XMLImportService impService, boolean addData, WorkerStateEvent event) {
        //unbind progress reporting
        pgp.getTextProperty().unbind();
        detailsArea.textProperty().unbind();

        //this is the way, how to extract value from a task
        ImportServiceResult<CRSOECD> result = (ImportServiceResult<CRSOECD>) impService.getValue();
        // May be null when the import produced nothing, which selects the error branch below.
        CRSOECD crsOECD = (CRSOECD) result.getXMLType();

        popover.hide();

        String errorMessage = result.getErrorMessage();

        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            detailsArea.setText("Errors during file: " + xmlPayload.getName() + " failed!\n\n" + errorMessage);
        } else {
            detailsArea.setText("No Errors during import of file: " + xmlPayload.getName());
        }

        if (Objects.nonNull(crsOECD) && errorMessage.isEmpty()) {
            //store it
            if (addData) {
                addCrsOECD(crsOECD);
            } else {
                setCrsOECD(crsOECD);  //this changes display in all internal views
            }

            manager.showNotification("Loading successful", "File " + xmlPayload.getName() + " loaded,", true);
        } else if (Objects.nonNull(crsOECD) && !errorMessage.isEmpty()) {
            //store it
            if (addData) {
                addCrsOECD(crsOECD);
            } else {
                setCrsOECD(crsOECD);  //this changes display in all internal views
            }

            setFileInfo(xmlPayload);
            manager.showWarning("Loaded with Warnings!", errorMessage, "Loading file: " + xmlPayload.getName() + " done with warnings.", "OK");
            detailsArea.setText(errorMessage);
        } else {
            manager.showError("Loading Failed!", errorMessage, "Loading file: " + xmlPayload.getName() + " failed", "OK");
            detailsArea.setText(errorMessage);
        }
    }

    private void handleLoadXlsError(ArrayList errors, ExcelImportService impService, WorkerStateEvent event) {
        //unbind textfield listener
        detailsArea.textProperty().unbind();

        errors.add("Unexpected error occured, check application log for further details: " + impService.getException().toString());

        logger.error("Unexpected error occured", impService.getException());
        if (errors.size() > 0) {
            manager.showValidationError2("Errors during import", errors);
        }
    }

    /**
     * Handles a finished Excel import. It follows the same three outcomes as the XML load, but
     * takes file names from xlsmFile and does not refresh the file info on warnings.
     */
    private void handleLoadXlsDone(ProgressPresenter pgp, ExcelImportService impService, File xlsmFile, final boolean addData, WorkerStateEvent event) {
        //unbind progress reporting
        pgp.getTextProperty().unbind();
        detailsArea.textProperty().unbind();

        //this is the way, how to extract value from a task
        ImportServiceResult<CRSOECD> result = (ImportServiceResult<CRSOECD>) impService.getValue();
        CRSOECD crsOECD = (CRSOECD) result.getXMLType();

        popover.hide();

        String errorMessage = result.getErrorMessage();

        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            detailsArea.setText("Errors during file: " + xlsmFile.getName() + " failed!\n\n" + errorMessage);
        } else {
            detailsArea.setText("No Errors during import of file: " + xlsmFile.getName());
        }

        if (Objects.nonNull(crsOECD) && errorMessage.isEmpty()) {
            //store it
            if (addData) {
                addCrsOECD(crsOECD);
            } else {
                setCrsOECD(crsOECD);  //this changes display in all internal views
            }

            manager.showNotification("Import successfull", "File " + xlsmFile.getName() + " imported with no errors or warnings.", true);
        } else if (Objects.nonNull(crsOECD) && !errorMessage.isEmpty()) {
            //store it
            if (addData) {
                addCrsOECD(crsOECD);
            } else {
                setCrsOECD(crsOECD);  //this changes display in all internal views
            }

            manager.showWarning("Excel Import with Warnings!", errorMessage, "Import of File: " + xlsmFile.getName() + " done with warnings.", "OK");
            detailsArea.setText(errorMessage);
        } else {
            manager.showError("Excel Import Failed!", errorMessage, "Import of File: " + xlsmFile.getName() + " failed", "OK");
            detailsArea.setText(errorMessage);
        }
    }

    /**
     * Returns the typed password only when the login button closed the dialog. Any other button
     * gives an empty string, never null.
     */
    private static String passwordOnDialogResult(ButtonType loginButtonType, PasswordField password, ButtonType dialogButton) {
        if (dialogButton == loginButtonType) {
            return password.getText();
        }
        return "";
    }

    /**
     * Login is enabled only when the password has at least one non-whitespace character, so "   "
     * keeps it disabled.
     */
    private static void enableLoginOnPasswordChange(Node loginButton, ObservableValue observable, final String oldValue, final String newValue) {
        loginButton.setDisable(newValue.trim().isEmpty());
    }

    private void handleSplitSaveError(XMLExportService expService, WorkerStateEvent event) {
        //unbind detailsArea
        detailsArea.textProperty().unbind();

        List<String> errors = new ArrayList<>();
        //this shouldn't normaly happen
        errors.add("Unexpected error occurred, check application log for further details: " + expService.getException().toString());

        logger.error("Unexpected error occurred", expService.getException());
        if (errors.size() > 0) {
            manager.showValidationError2("Errors during import", errors);
        }
    }

    /**
     * Handles a finished split save, with messages naming tmpXmlPayload rather than xmlPayload.
     */
    private void handleSplitSaveDone(ProgressPresenter pgp, XMLExportService expService, File tmpXmlPayload, CRSOECD payload, WorkerStateEvent event) {
        //unbind progress reporting
        pgp.getTextProperty().unbind();
        detailsArea.textProperty().unbind();

        //this is the way, how to extract value from a task
        ExportServiceResult result = (ExportServiceResult) expService.getValue();

        boolean created = result.isSuccessfull();

        popover.hide();

        String errorMessage = result.getErrorMessage();

        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            detailsArea.setText("Errors during file: " + tmpXmlPayload.getName() + " failed!\n\n" + errorMessage);
        } else {
            detailsArea.setText("No Errors during export of file: " + tmpXmlPayload.getName());
        }

        if (created) {

            if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())) {
                setTextFieldSave(payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);

            }

            if (errorMessage.isEmpty()) {
                manager.showNotification("Saving successful", "File " + tmpXmlPayload.getName() + " saved,", true);
            } else {
                manager.showWarning("Saved with Warnings!", errorMessage, "Saving file: " + tmpXmlPayload.getName() + " done with warnings.", "OK");
                detailsArea.setText(errorMessage);
            }
        } else {
            manager.showError("Saving Failed!", errorMessage, "saving file: " + tmpXmlPayload.getName() + " failed", "OK");
            detailsArea.setText(errorMessage);
        }
    }

    private void saveListError(XMLExportService expService, WorkerStateEvent event) {
        //unbind detailsArea
        detailsArea.textProperty().unbind();

        List<String> errors = new ArrayList<>();
        //this shouldn't normaly happen
        errors.add("Unexpected error occurred, check application log for further details: " + expService.getException().toString());

        logger.error("Unexpected error occurred", expService.getException());
        if (errors.size() > 0) {
            manager.showValidationError2("Errors during import", errors);
        }
    }

    /**
     * Handles a finished list save. Its outcomes match the split save: the timestamp is set on
     * creation, and warnings or failures are shown in detailsArea.
     */
    private void saveListDone(ProgressPresenter pgp, XMLExportService expService, File tmpXmlPayload, CRSOECD payload, WorkerStateEvent event) {
        //unbind progress reporting
        pgp.getTextProperty().unbind();
        detailsArea.textProperty().unbind();

        //this is the way, how to extract value from a task
        ExportServiceResult result = (ExportServiceResult) expService.getValue();

        boolean created = result.isSuccessfull();

        popover.hide();

        String errorMessage = result.getErrorMessage();

        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            detailsArea.setText("Errors during file: " + tmpXmlPayload.getName() + " failed!\n\n" + errorMessage);
        } else {
            detailsArea.setText("No Errors during export of file: " + tmpXmlPayload.getName());
        }

        if (created) {
            if (Objects.nonNull(payload) && Objects.nonNull(payload.getMessageSpec())) {
                setTextFieldSave(payload.getMessageSpec().getTimestamp(), fileCreationTS_TF);

            }

            if (errorMessage.isEmpty()) {
                manager.showNotification("Saving successful", "File " + tmpXmlPayload.getName() + " saved,", true);
            } else {
                manager.showWarning("Saved with Warnings!", errorMessage, "Saving file: " + tmpXmlPayload.getName() + " done with warnings.", "OK");
                detailsArea.setText(errorMessage);
            }
        } else {
            manager.showError("Saving Failed!", errorMessage, "saving file: " + tmpXmlPayload.getName() + " failed", "OK");
            detailsArea.setText(errorMessage);
        }
    }

    /**
     * On each switch to a tab, refreshes the data that was edited on the other tabs.
     */
    private void onTabChanged(ObservableValue ov, Tab oldTab, Tab newTab) {
        //if we are on the account report tab
        if (Objects.nonNull(newTab) && newTab.equals(acctRepTab)) {
            //set the reporting Fi's list
            ((CrsAccountReportPresenter) acctReportView.getPresenter()).setUrugay("ch.section11.tr.crs.validators.UruquyValidator".equals(crsConfig.getCrsValidatorClassName()));
            ((CrsAccountReportPresenter) acctReportView.getPresenter()).setReportingFIsList(((CrsReportingFiPresenter) reportingFIView.getPresenter()).getReportingFIsList());
        }
        if (Objects.nonNull(newTab) && newTab.equals(genInfoTab)) {
            //set the  ListView list
            repFIStatsCB.getItems().clear();
            // The combo is cleared first so that repeated visits do not duplicate entries.
            repFIStatsCB.getItems().addAll(((CrsReportingFiPresenter) reportingFIView.getPresenter()).getReportingFIsList());
            //set stats
            recalcFIStats();
            //now check if sendingFI_INTF has still the proper value

            if (!GIINValidator.checkTIN(sendingFI_INTF.getText(), crsConfig.getTinRegex()) && !sendingFI_INTF.getText().isEmpty()) {
                //show invalid status
                sendingFI_INTF.setStyle("-fx-background-color: #DB5427");
            } else {
                //show valid status
                sendingFI_INTF.setStyle("-fx-background-color: #FEFEFE");
            }

            handleGeneralInfoChange();
        }
    }

    /**
     * Fills in the configured default only on focus gain and only into an empty field, so typed
     * text is never overwritten.
     */
    private void onSendingFiFocusChanged(ObservableValue obs, Boolean oldVal, Boolean newVal) {
        if (newVal) {  //focus gained
            //check if the field is empty, set the default sender if so
            if (Objects.isNull(sendingFI_INTF.getText()) || sendingFI_INTF.getText().isEmpty()) {
                //set the IN from the configuration
                sendingFI_INTF.setText(crsConfig.getIN());
            }
        }
    }

    /**
     * Fills in the default country code only on focus gain and only when the field is empty.
     */
    private void onReceivingCountryFocusChanged(ObservableValue obs, Boolean oldVal, Boolean newVal) {
        if (newVal) { //focus gained 
            if (Objects.isNull(receivingCountryCd_TF.getText()) || receivingCountryCd_TF.getText().isEmpty()) {
                setCountryCode(receivingCountryCd_TF, crsConfig.getDefaultCountryCode());
            }
        }
    }

    /**
     * Same rule as the receiving country: the default is used only on focus gain into an empty
     * field.
     */
    private void onTransmittingCountryFocusChanged(ObservableValue obs, Boolean oldVal, Boolean newVal) {
        if (newVal) { //focus gained 
            if (Objects.isNull(transmittingCountryCd_TF.getText()) || transmittingCountryCd_TF.getText().isEmpty()) {
                setCountryCode(transmittingCountryCd_TF, crsConfig.getDefaultCountryCode());
            }
        }
    }

    private void onGeneralInfoTextChangedFirst(ObservableValue observable, final String oldValue, final String newValue) {
        handleGeneralInfoChange();
    }

    private void onGeneralInfoTextChangedSecond(ObservableValue observable, final String oldValue, final String newValue) {
        handleGeneralInfoChange();
    }

    /**
     * A change in letter case only is ignored entirely: no revalidation, no config update and no
     * recalculation. An empty value is styled valid and is still stored through setTransIN.
     */
    private void onSendingFiTextChanged(ObservableValue observable, final String oldValue, final String newValue) {
        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {
            if (!GIINValidator.checkTIN(newValue, crsConfig.getTinRegex()) && !newValue.isEmpty()) {
                //show invalid status
                sendingFI_INTF.setStyle("-fx-background-color: #DB5427");
            } else {
                //show valid status
                sendingFI_INTF.setStyle("-fx-background-color: #FEFEFE");
            }

            //set the global Payload sender tin
            crsConfig.setTransIN(newValue);
            handleGeneralInfoChange();
        }
    }

    private void onGeneralInfoTextChangedThird(ObservableValue observable, final String oldValue, final String newValue) {
        handleGeneralInfoChange();
    }

    private void onGeneralInfoTextChangedFourth(ObservableValue observable, final String oldValue, final String newValue) {
        handleGeneralInfoChange();
    }

    private void onReceivingCountryTextChanged(ObservableValue observable, final String oldValue, final String newValue) {

        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {

            //set to uppercase and check if valid
            receivingCountryCd_TF.setText(newValue.toUpperCase());
            if (isValidCountryCode(receivingCountryCd_TF)) {
                receivingCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
                detailsArea.clear();

                //set the global Payload transmitting 
                crsConfig.setTransCC(receivingCountryCd_TF.getText());
            } else {
                receivingCountryCd_TF.setStyle("-fx-background-color: #DB5427");
                detailsArea.setText(newValue + " is not a valid ISO country code.");
            }
        }
        // Runs on every change, including case-only changes and invalid codes.
        handleGeneralInfoChange();
    }

    /**
     * Accepts either an ISO code or a country description. A description is replaced by its code,
     * and nothing is written to crsConfig here.
     */
    private void onTransmittingCountryTextChanged(ObservableValue observable, final String oldValue, final String newValue) {

        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {

            //set to uppercase and check if valid
            transmittingCountryCd_TF.setText(newValue.toUpperCase());
            if (isValidCountryCode(transmittingCountryCd_TF)) {
                transmittingCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
                detailsArea.clear();
            } else {
                // This is the fallback for text that is not a valid code: it looks the text up as
                // a country description.
                CountryCodeType2 cc = CountryCodeType2.fromDescription(newValue.toUpperCase());
                if (Objects.nonNull(cc)) {
                    // Replacing the text fires the listener again with the code, which then passes
                    // the first check.
                    transmittingCountryCd_TF.setText(cc.value());
                    transmittingCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
                    detailsArea.clear();
                } else {
                    transmittingCountryCd_TF.setStyle("-fx-background-color: #DB5427");
                    detailsArea.setText(newValue + " is not a valid ISO country code nor country");
                }

            }
        }
        handleGeneralInfoChange();
    }

    private void onReportingPeriodTextChanged(ObservableValue observable, final String oldValue, final String newValue) {

        if ((Objects.nonNull(newValue)) && (!newValue.equalsIgnoreCase(oldValue))) {

            // Only a value accepted by isValidDateFormatOrEmpty, including empty, is copied to the
            // configuration.
            if (isValidDateFormatOrEmpty(reportingPeriodTF)) {
                reportingPeriodTF.setStyle("-fx-background-color: #FEFEFE");
                detailsArea.clear();
                //set the global configuration
                crsConfig.setTransYEAR(newValue);
            } else {
                reportingPeriodTF.setStyle("-fx-background-color: #DB5427");
                detailsArea.setText(newValue + " is not a valid date format (yyyy-mm-dd).");
            }
        }
        handleGeneralInfoChange();
    }

    /**
     * Pushes the selected document type to the reporting FI presenter before the general info is
     * recomputed.
     */
    private void onDocTypeActionPerformed(ActionEvent event) {
        ((CrsReportingFiPresenter) reportingFIView.getPresenter()).updateDocTypeIndicEnumType((OECDDocTypeIndicEnumType) documentTypeCombo.getValue());

        handleGeneralInfoChange();
    }

    private void onGeneralInfoActionPerformed(ActionEvent event) {
        handleGeneralInfoChange();
    }

    private void onFiStatsActionPerformed(ActionEvent event) {
        recalcFIStats();
    }

}
