/*
 * Drives a JavaFX form that turns a CRS OECD XML file into a signed GovTalk XML file and uploads
 * it. On initialization, settings are read from a per-user configuration file and bound both ways
 * to the form controls, so edits land in the shared ALConfiguration, which closeStage writes back.
 * Generation runs in a fixed order: a precondition check, wrapping the source in an OecdMessage
 * envelope, signing it, then embedding the signed text in a GovTalk message through
 * GovTalkStreamHelper, with every step adding to one error list. Upload runs an UploadTask on a
 * background thread, and its handlers save the response and update the status label.
 */
package ch.section11.tr.presentation.albania;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.crypto.XmlDigitalSignatureGenerator;
import ch.section11.tr.govtalk.GovTalkMessage;
import ch.section11.tr.model.crs.ALConfiguration;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.xml.JaxbCache;
import ch.section11.tr.xml.SecureXml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class AlbaniaPresenter extends AbstractPresenter implements Initializable {

    private static final Logger logger = LoggerFactory
            .getLogger(AlbaniaPresenter.class);

    @FXML
    TextField filePath_TF;
    @FXML
    TextField filePathWorkingDir_TF;
    @FXML
    TextField privateKeyPath_TF;
    @FXML
    TextField uploadFilePath_TF;
    @FXML
    PasswordField keyFilePW_PF;
    @FXML
    PasswordField govTalkPW_PF;
    @FXML
    TextField govSenderID_TF;
    @FXML
    TextField govFIName_TF;
    @FXML
    TextField govSpokenName_TF;
    @FXML
    TextField govClass_TF;
    @FXML
    TextField nuis_TF;
    @FXML
    TextField qualifier_TF;
    @FXML
    TextField function_TF;
    @FXML
    TextField transactionID_TF;
    @FXML
    TextField auditID_TF;
    @FXML
    TextField correlationID_TF;
    @FXML
    TextField method_TF;
    @FXML
    TextField govWebServiceURL_TF;
    @FXML
    ProgressIndicator indicator;
    @FXML
    ComboBox<String> recentFiles_CB;
    @FXML
    Label fileInfo_LB;

    @Inject
    Manager manager;
    @Inject
    MasterdataConfiguration masterdata;

    private GovTalkMessage response;
    /**
     * Holds every persisted setting; fillData binds the controls to its properties, and closeStage
     * saves it.
     */
    private final ALConfiguration config = new ALConfiguration();
    /**
     * Fixed location under the user's home directory; read once at initialization and rewritten
     * when the form closes.
     */
    private final File configFile = new File(
            System.getProperty("user.home")
                    + "/AppData/Local/TRSuite/app/TR-ALConfig.xml");

    @Override
    public void initialize(final URL url, final ResourceBundle resourceBundle) {

        fillData();
        addListener();
    }

    private void addListener() {

        recentFiles_CB
                .valueProperty()
                .addListener(
                        (ChangeListener<String>) (observable, oldValue, newValue) -> {
                            // Picking a recent entry copies it into the source path field, which
                            // is the field that generation reads.
                            filePath_TF.setText(newValue);
                        });
    }

    private void fillData() {

        // Loading comes before binding; each bindBidirectional call starts the control with the
        // value of the configuration property passed to it, so loaded values appear in the form.
        config.loadFromFile(configFile);

        // The combo box and the configuration share one item list through this binding, so entries
        // added in handleLoadClick are saved with the configuration.
        recentFiles_CB.itemsProperty().bindBidirectional(
                config.recentFilesProperty());

        privateKeyPath_TF.textProperty().bindBidirectional(
                config.privateKeyPathProperty());
        keyFilePW_PF.textProperty().bindBidirectional(
                config.privateKeyPasswordProperty());

        govClass_TF.textProperty().bindBidirectional(
                config.govTalkClassProperty());
        qualifier_TF.textProperty().bindBidirectional(
                config.govTalkQualifierProperty());
        function_TF.textProperty().bindBidirectional(
                config.govTalkFunctionProperty());
        transactionID_TF.textProperty().bindBidirectional(
                config.govTalkTransactionIDProperty());
        auditID_TF.textProperty().bindBidirectional(
                config.govTalkAuditIDProperty());
        correlationID_TF.textProperty().bindBidirectional(
                config.govTalkCorrelationIDProperty());

        govSenderID_TF.textProperty().bindBidirectional(
                config.govTalkSenderIDProperty());
        govTalkPW_PF.textProperty().bindBidirectional(
                config.govTalkPasswordProperty());

        method_TF.textProperty().bindBidirectional(
                config.govTalkMethodProperty());

        govFIName_TF.textProperty().bindBidirectional(
                config.govTalkFINameProperty());
        govSpokenName_TF.textProperty().bindBidirectional(
                config.govTalkSpokenNameProperty());
        nuis_TF.textProperty()
                .bindBidirectional(config.govTalkNUISProperty());

        govWebServiceURL_TF.textProperty().bindBidirectional(
                config.govTalkUploadURLProperty());

        filePathWorkingDir_TF.textProperty().bindBidirectional(
                config.workingDirectoryProperty());
    }

    @Override
    public void setCloseButtonListener(
            final EventHandler<ActionEvent> eventHandler) {

    }

    @Override
    public void clearForm() {

    }

    @Override
    protected void setButtonStyleClassManaged(final Button button,
                                              final Validateable validator) {

    }

    @FXML
    private void handleLoadClick() {

        // The dialog starts in the current working directory field, with the XML filter first and
        // any file as a fallback.
        initFC("Select CRS OECD XML to sign", new File(
                        filePathWorkingDir_TF.getText()), null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        final File xmlPayload = fC.showOpenDialog(manager
                .getStage());

        // A null result means no file was chosen, and the form is left unchanged.
        if (xmlPayload != null) {
            filePath_TF.setText(xmlPayload.getAbsolutePath());
            // The containment check keeps each absolute path at most once in the recent list.
            if (!recentFiles_CB.getItems().contains(
                    xmlPayload.getAbsolutePath()))
                recentFiles_CB.getItems().add(xmlPayload.getAbsolutePath());
        }
    }

    @FXML
    private void handleGovTalkSelectClick() {

        initFC("Select GovTalk XML to upload", new File(
                        filePathWorkingDir_TF.getText()), null,
                new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        final File xmlPayload = fC.showOpenDialog(manager
                .getStage());

        if (xmlPayload != null)
            uploadFilePath_TF.setText(xmlPayload.getAbsolutePath());
    }

    @FXML
    private void handleWorkDirClick() {

        // Unlike the file dialogs, this one starts from the process directory (user.dir), not from
        // the current field value.
        initDC("Select Working Directory", new File(
                System.getProperty("user.dir")));

        final File xmlPayload = dC.showDialog(manager.getStage());

        if (xmlPayload != null)
            filePathWorkingDir_TF.setText(xmlPayload.getAbsolutePath());
    }

    @FXML
    private void handleLoadPKClick() {

        // No initial directory is given here, and the filters accept p12 and pfx key stores.
        initFC("Select Certificate(p12/pfx) for signing", null, null,
                new FileChooser.ExtensionFilter("p12", "*.p12"),
                new FileChooser.ExtensionFilter("pfx", "*.pfx"),
                new FileChooser.ExtensionFilter("All File", "*.*"));
        final File xmlPayload = fC.showOpenDialog(manager
                .getStage());

        if (xmlPayload != null)
            privateKeyPath_TF.setText(xmlPayload.getAbsolutePath());
    }

    @FXML
    private void handleGenerateXMLClick() {

        // Stops before any file is created when the working directory or the source path is empty;
        // the dialog has already been shown by then.
        if (checkPreconditionsFailed())
            return;

        final ArrayList<String> errors = new ArrayList<>();
        XmlDigitalSignatureGenerator xmlSig = new XmlDigitalSignatureGenerator();
        // The output path comes from the source path: "/in/report.xml" becomes
        // "/in/report_signed.xml", and "/in/report" becomes "/in/report_signed.xml".
        final String signedXMLFilePath = filePath_TF.getText().contains(".xml")
                ? filePath_TF.getText().replace(".xml", "_signed.xml")
                : filePath_TF.getText() + "_signed.xml";

        /*
         * Wrap the CRS OECD file in an <OecdMessage> envelope written to a
         * separate file; that envelope is what gets signed and embedded in
         * the GovTalk file.
         */
        final String tmpXMLFilePath = filePath_TF.getText().contains(".xml")
                ? filePath_TF.getText().replace(".xml", "_OecdMessage.xml")
                : filePath_TF.getText() + "_OecdMessage.xml";
        try {
            // wrap returns the CRS namespace it found, which is only logged; an IOException stops
            // generation with its own dialog, so the shared error list is not used for this step.
            final String ns = OecdMessageEnvelope.wrap(new File(filePath_TF
                    .getText()), new File(tmpXMLFilePath));
            logger.info("OecdMessage envelope written with CRS namespace " + ns
                    + ": " + tmpXMLFilePath);
        } catch (final IOException e) {
            logger.error("Cannot build the OecdMessage envelope", e);
            manager
                    .showError(
                            "GovTalk XML Generation Failed",
                            e.getMessage(),
                            "The OECD XML file could not be prepared:",
                            "OK");
            return;
        }

        // The signer reads the envelope file, writes the signed result to signedXMLFilePath and
        // adds its problems to errors; a false result skips everything below and leads to the
        // error dialog.
        final boolean signed = xmlSig
                .generate_AL_EnvelopedXMLDigitalSignature(
                        tmpXMLFilePath, signedXMLFilePath, privateKeyPath_TF
                                .getText(), null, keyFilePW_PF.getText(),
                        errors);
        // Both flags must be true for the success notification; fileName stays empty unless a
        // GovTalk file was attempted.
        boolean written = false;
        String fileName = "";

        if (signed) {

            String base64Conent = null;
            try {
                // The whole signed file is read as UTF-8 text into base64Conent, which
                // GovTalkStreamHelper then places in the message body.
                base64Conent = FileUtils.readFileToString(new File(
                        signedXMLFilePath), StandardCharsets.UTF_8);
            } catch (final IOException e) {
                logger.error(
                        "Cannot read the signed file " + signedXMLFilePath, e);
                errors.add("Cannot read the signed file " + signedXMLFilePath
                        + ": " + e.getMessage());
            }

            // A read failure leaves base64Conent null, so no GovTalk file is written and written
            // stays false.
            if (base64Conent != null) {
                final GovTalkStreamHelper streamHelper = new GovTalkStreamHelper();
                // The GovTalk file goes into the working directory and is named by the current
                // time to the minute.
                fileName = filePathWorkingDir_TF.getText() + File.separator
                        + new SimpleDateFormat("'GovTalk_'yyyyMMddHHmm'.xml'").format(new Date());

                written = streamHelper.writeGovTalkMessage(govClass_TF
                                .getText(), qualifier_TF.getText(), function_TF
                                .getText(), transactionID_TF.getText(),
                        auditID_TF.getText(), correlationID_TF.getText(),
                        govSenderID_TF.getText(), govTalkPW_PF.getText(),
                        method_TF.getText(), govFIName_TF.getText(),
                        govSpokenName_TF.getText(), nuis_TF.getText(),
                        base64Conent, new File(fileName), errors);
            }

            // On success the new file becomes the upload candidate, so it can be sent without
            // choosing it again.
            if (written)
                uploadFilePath_TF.setText(fileName);
        }
        // Errors are joined with ";" after null entries are dropped, so one dialog shows every
        // message from the signer, the read step and the writer.
        if (signed && written) {
            manager.showLinkNotificationForAL("GovTalk XML file generated",
                    fileName, 2);
        } else
            manager
                    .showError("GovTalk XML Generation Failed",
                            errors.stream()
                                    .filter(Objects::nonNull)
                                    .collect(
                                            Collectors
                                                    .joining(
                                                            ";")),
                            "GovTalk XML failed with following errors:",
                            "OK");

    }

    /**
     * Returns true after showing a dialog for the first empty required field; the working
     * directory is checked before the source file.
     */
    private boolean checkPreconditionsFailed() {

        if (filePathWorkingDir_TF.getText().isEmpty()) {
            manager.showError("Working Directory",
                    "Please select a valid working directory",
                    "Working Directory not set", "OK");
            return true;
        }

        if (filePath_TF.getText().isEmpty()) {
            manager.showError("OECD XML file",
                    "Please select a valid OECD XML file",
                    "No OECD XML file selected", "OK");
            return true;
        }

        return false;
    }

    @FXML
    private void handleUploadXMLClick() {

        final String targetURL = govWebServiceURL_TF.getText();
        final File uploadFile = new File(uploadFilePath_TF.getText());

        // The upload file must exist, be a regular file and be readable; otherwise only a
        // notification is shown and no task starts.
        if (!uploadFile.exists() || !uploadFile.isFile()
                || !uploadFile.canRead()) {
            manager
                    .showALNotification("Upload file error",
                            "Cannot access upload file: "
                                    + uploadFilePath_TF.getText(), false);
        } else {

            final UploadTask task = new UploadTask();
            task.setNetworkConfig(masterdata);
            task.setTargerURL(targetURL);
            task.setXmlFile(uploadFile);

            // Worker state events are delivered on the JavaFX application thread, so both handlers
            // can update the label and the indicator directly.
            task.addEventFilter(WorkerStateEvent.WORKER_STATE_SUCCEEDED,
                    event -> {
                        logger.debug("succeeded upload task to: "
                                + task.getTargerURL());
                        handleTaskResult(task.getValue());
                    });

            task.addEventFilter(WorkerStateEvent.WORKER_STATE_FAILED, event -> {
                logger.debug("upload task failed to: " + task.getTargerURL());
                handleTaskFailure(task.getException());
            });
            // The indicator spins until a handler sets it to 1.0 on success or to 0.0 on failure.
            indicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
            // A separate thread runs the task so the form stays responsive during the upload.
            new Thread(task).start();

        }

    }

    /**
     * Shared failure path, used both when the task fails and when a finished task reports an
     * error.
     */
    void handleTaskFailure(final Throwable error) {

        // Picks the most specific text available: a null error gives "unknown error", and an
        // exception without a message gives its simple class name, e.g. "NullPointerException".
        final String reason = error == null ? "unknown error"
                : error.getMessage() != null ? error.getMessage() : error
                .getClass().getSimpleName();
        logger.error("GovTalk upload failed", error);
        fileInfo_LB.setText("Upload failed: " + reason);
        indicator.setProgress(0.0);
        manager.showError("Upload failed", reason,
                "The GovTalk file could not be uploaded:", "OK");
    }

    /**
     * Saves the response body to the working directory, then shows the status and any parsed error
     * text.
     */
    private void handleTaskResult(final SimpleHTTPResponse result) {

        // an error reported by the upload is handled as a failure
        if (result.getError().isPresent()) {
            // Wrapping the reported text in an IOException makes it the message that
            // handleTaskFailure shows.
            handleTaskFailure(new IOException(result.getError().get()));
            return;
        }

        // A missing body counts as empty text, so it is still saved and treated as free of errors.
        final String uploadResponse = result.getResponseBody().orElse("");
        // Errors are found by a plain text search for the <Error> tag; the response is parsed only
        // when the tag is present.
        final boolean isError = uploadResponse.contains("<Error>");
        final String fileName = filePathWorkingDir_TF.getText() + File.separator
                + new SimpleDateFormat("'GovTalkResponse_'yyyyMMddHHmm'.xml'").format(new Date());

        // The response is saved first because getErrorMessage parses it back from this file; a
        // write failure is only logged, and the error detail then comes out empty.
        try (BufferedWriter writer = Files.newBufferedWriter(
                new File(fileName).toPath(), StandardCharsets.UTF_8)) {
            writer.append(uploadResponse);
        } catch (final IOException e) {
            logger.error("cannot write response file " + fileName, e);
        }

        // Shows "Upload Status: " with the status, followed by " with errors: " and the parsed
        // text only when an <Error> tag was found.
        fileInfo_LB.setText("Upload Status: " + result.getStatus()
                + (isError ? " with errors: " + getErrorMessage(fileName)
                : ""));
        indicator.setProgress(1.0);
    }

    /**
     * Tries to parse the error message from given file.
     *
     * @param file incoming upload response
     * @return with error message if given
     */
    public String getErrorMessage(String file) {

        // An unreadable file gives null here and so an empty result.
        GovTalkMessage msg = loadGovTalkRepsonse(new File(file));
        if (msg != null) {
            try {
                // The texts of each error are joined with "; ", and the errors are joined the same
                // way; any exception while walking the structure falls through to the empty
                // result.
                String errorMsg = msg.getGovTalkDetails().getGovTalkErrors()
                        .getError().stream()
                        .map(error -> error.getText().stream()
                                .collect(Collectors.joining("; ")))
                        .collect(Collectors.joining("; "));
                // Messages longer than 120 characters are cut: a 200-character message becomes its
                // first 115 characters plus " ...", 119 in total.
                return errorMsg == null || errorMsg.length() <= 120 ? errorMsg
                        : errorMsg.substring(0, 115) + " ...";
            } catch (Exception e) {
            }
        }

        return "";
    }

    /**
     * Returns null for a null file or for any parse or unmarshal failure, which is logged.
     */
    public GovTalkMessage loadGovTalkRepsonse(File file) {

        if (file != null) {
            try {
                DocumentBuilderFactory dbf = SecureXml.newDocumentBuilderFactory();
                // Namespace awareness lets the unmarshaller match the namespaced elements to
                // GovTalkMessage.
                dbf.setNamespaceAware(true);

                // The file is parsed into a DOM with the SecureXml factory first, and JAXB
                // unmarshals that DOM rather than reading the file itself.
                Document doc = dbf.newDocumentBuilder().parse(file);

                JAXBContext context = JaxbCache.context(GovTalkMessage.class);

                Unmarshaller um = context.createUnmarshaller();
                GovTalkMessage respMessage = (GovTalkMessage) um.unmarshal(doc);

                return respMessage;
            } catch (Exception e) {
                logger.error("Could not read GovTalk response from file:\n" + file.getAbsolutePath(), e);
            }
        }

        return null;
    }

    @FXML
    void btnCancelClicked(final javafx.event.ActionEvent event) {

        closeStage(event);
    }

    protected void closeStage(final javafx.event.ActionEvent event) {

        // Saving before closing keeps every edit made through the bound controls, including new
        // recent files.
        config.saveConfigurationDataToFile(configFile);
        // The event source must be a Node shown in a Stage; otherwise these casts fail.
        final Node source = (Node) event.getSource();
        final Stage stage = (Stage) source.getScene().getWindow();
        stage.close();
    }


}
