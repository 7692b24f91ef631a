/*
 * Runs a JavaFX form that gathers key and certificate paths, sender metadata and a choice of
 * processing steps, checks them, and hands a request to a background MyDeliveryPackageService that
 * builds the package. initialize copies the loaded configuration into the fields, adds input
 * highlighting and registers the service callbacks once. A start click collects every problem it
 * can find. Only when there are none does startDelivery bind the progress text to the service
 * message and restart the service. The success, failure and cancel callbacks all undo those
 * bindings through releaseDelivery before reporting. The injected crsConfig, the single service
 * instance and the base-class popover and progress view are shared by all of these methods.
 */
package ch.section11.tr.presentation.mycrsdelivery;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.ides.CompressXMLCmd;
import ch.section11.tr.business.ides.CreateMySenderMetadataCmd;
import ch.section11.tr.business.ides.CreateZIPCmd;
import ch.section11.tr.business.ides.EncryptAESCmd;
import ch.section11.tr.business.ides.EncryptXMLCmd;
import ch.section11.tr.business.ides.SignXMLCmd;
import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.crypto.KeyMaterialFiles;
import ch.section11.tr.crypto.KryptoUtil;
import ch.section11.tr.model.crs.MyCrsConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ConfigFileLocator;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import javax.inject.Inject;

import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyCrsDeliveryPresenter extends AbstractPresenter implements Initializable {

    static final Logger logger = LoggerFactory.getLogger(MyCrsDeliveryPresenter.class);

    /**
     * String.matches is used with this, so the whole text must be exactly four digits: "2023"
     * passes, while "23" and "20230" fail.
     */
    private static final String YEAR_PATTERN = "[0-9]{4}";

    /**
     * The whole text must be exactly eight digits. It is only used to highlight the field; the
     * start click does not check it.
     */
    private static final String ID_PATTERN = "[0-9]{8}";

    /**
     * The negative lookahead rejects "0000", and matcher().matches() requires exactly four digits:
     * "0001" and "9999" pass, while "0000", "12" and "12345" fail.
     */
    static final Pattern SEQUENCE_NUMBER = Pattern.compile("(?!0000)[0-9]{4}");

    static final String SEQUENCE_NUMBER_HEADER =
            "Malaysian Metadata Senderfile ID requires a 4 digits character (0001 – 9999) sequence number";

    @Inject
    MyCrsConfiguration crsConfig;

    @Inject
    AESKeyUtils aesUtils;

    @Inject
    XMLUtils xmlUtils;

    /**
     * The field names follow the step numbers used by the request, the Commands object and the
     * indicator array in bindDeliveryService; no command exists for step 7.
     */
    @Inject
    ValidateXMLCmd step1;

    @Inject
    SignXMLCmd step2;

    @Inject
    CompressXMLCmd step3;

    @Inject
    EncryptXMLCmd step4;

    @Inject
    EncryptAESCmd step5;

    @Inject
    CreateMySenderMetadataCmd step6;

    @Inject
    CreateZIPCmd step8;

    /**
     * Resolved once per presenter. fillAndBind loads from this file and saveConfig writes back to
     * it, so both use the same path.
     */
    private File configFile = ConfigFileLocator.userConfigFile("TR-MyDeliveryConfig.xml");

    @FXML
    private TextArea transDetailsArea;

    @FXML
    private VBox transRightBox;

    @FXML
    private TextField pathToPublicKeyTF;

    @FXML
    private TextField pathToPrivateKeyTF;

    @FXML
    private PasswordField privKeyPWF;

    @FXML
    private TextField pathToHCTAPublicKeyTF;

    @FXML
    private TextField myCrsIdTF;

    @FXML
    private TextField workingDirTF;

    @FXML
    private TextField senderCountryCdTF;

    @FXML
    private TextField receiverCountryCdTF;

    @FXML
    private TextField senderFileIdTF;

    @FXML
    private TextField origTransIDTF;

    @FXML
    private TextField eMailTF;

    @FXML
    private TextField taxYearTF;

    @FXML
    private RadioButton revIndiRB;

    @FXML
    private CheckBox step1_validateXML;

    @FXML
    private CheckBox step2_signXML;

    @FXML
    private CheckBox step3_compressXML;

    @FXML
    private CheckBox step4_encryptXML;

    @FXML
    private CheckBox step5_encryptAES;

    @FXML
    private CheckBox step6_createSenderMetadata;

    @FXML
    private CheckBox step8_createZIP;

    @FXML
    private ComboBox<String> xmlVersionCB;

    @FXML
    private ImageView iP1;

    @FXML
    private ImageView iP2;

    @FXML
    private ImageView iP3;

    @FXML
    private ImageView iP4;

    @FXML
    private ImageView iP5;

    @FXML
    private ImageView iP6;

    @FXML
    private ImageView iP8;

    @FXML
    private TextField pathToPayloadXMLTF;

    @FXML
    private CheckBox overwriteFilesCB;

    @FXML
    private Button startButton;

    /**
     * One service instance serves every run, so its callbacks are registered only once in
     * bindDeliveryService and each run begins with restart().
     */
    private final MyDeliveryPackageService deliveryService = new MyDeliveryPackageService();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Order matters: fillAndBind creates popover and progressView, and the service callbacks
        // and startDelivery use both of them later.
        fillAndBind();
        addListener();
        bindDeliveryService();
    }

    private void bindDeliveryService() {
        // step 7 has no indicator image
        final ImageView[] views = new ImageView[] { iP1, iP2, iP3, iP4, iP5, iP6, null, iP8 };
        // The listener may fire on the worker thread, so the image update is posted to the JavaFX
        // application thread.
        deliveryService.setStepListener((step, ok) -> Platform.runLater(() -> {
            final ImageView view = views[step - 1];
            if (Objects.nonNull(view)) {
                setImage(view, ok);
            }
        }));
        deliveryService.setOnSucceeded(event -> {
            // releaseDelivery runs first in each terminal callback because the text area is still
            // bound to the service message, and setText on a bound property would throw.
            releaseDelivery();
            showDeliveryResult(deliveryService.getValue());
        });
        deliveryService.setOnFailed(event -> {
            releaseDelivery();
            showDeliveryFailure(deliveryService.getException());
        });
        deliveryService.setOnCancelled(event -> {
            releaseDelivery();
            transDetailsArea.setText("Processing cancelled. No delivery package was created.");
            manager.showNotification("Processing cancelled",
                    "The creation of the delivery package was cancelled.", true);
        });
        if (Objects.nonNull(startButton)) {
            // The field may be absent from the FXML, hence the null check. While bound, the button
            // stays disabled during a run, so the UI cannot start a second run on top of the
            // first.
            startButton.disableProperty().bind(deliveryService.runningProperty());
        }
    }

    @FXML
    private void handleCheckConfigClick() {
        StringBuilder errorMessage = new StringBuilder();
        // verifyConfiguration appends every problem to the builder and returns true only if the
        // builder stays empty. The text area shows the builder either way, so after a clean check
        // it is emptied.
        boolean isValid = verifyConfiguration(errorMessage);

        // show the dialog
        if (isValid) {

            manager.showNotification("Configuration Check", "No issues found!", true);
        } else {
            manager.showWarning("Configuration Check", errorMessage.toString(),
                    "Configuration Check Failed!", "OK");
        }
        transDetailsArea.setText(errorMessage.toString());
    }

    private void fillAndBind() {
        // Must precede setValuesFromConfig, which copies the loaded values into the fields.
        crsConfig.loadFromFile(configFile);
        setValuesFromConfig();
        // With this add order, selectFirst makes 3.0 the default. The payload chooser treats any
        // selection other than the 2.0 entry as 3.0.
        xmlVersionCB.getItems().add("OECD XML 3.0");
        xmlVersionCB.getItems().add("OECD XML 2.0");
        xmlVersionCB.getSelectionModel().selectFirst();
        // eventHandler is the base-class close listener. startDelivery replaces it during a run,
        // and releaseDelivery restores it afterwards.
        popover = createPopOver();
        progressView = new ProgressView();
        ((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);
        taxYearTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            // Skips events where the text did not change, ignoring case. Empty text counts as
            // acceptable and gets the neutral background. This only styles the field and never
            // blocks input.
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (!newValue.matches(YEAR_PATTERN) && !newValue.isEmpty()) {
                    taxYearTF.setStyle("-fx-background-color: #DB5427");
                } else {
                    taxYearTF.setStyle("-fx-background-color: #FEFEFE");
                }
            }
        });
        myCrsIdTF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            // Same highlighting as for the tax year, but requiring eight digits.
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (!newValue.matches(ID_PATTERN) && !newValue.isEmpty()) {
                    myCrsIdTF.setStyle("-fx-background-color: #DB5427");
                } else {
                    myCrsIdTF.setStyle("-fx-background-color: #FEFEFE");
                }
            }
        });
    }

    private void setValuesFromConfig() {
        pathToHCTAPublicKeyTF.setText(crsConfig.getPathToHCTAPublicKey());
        pathToPrivateKeyTF.setText(crsConfig.getPathToFIPrivateKey());
        pathToPublicKeyTF.setText(crsConfig.getPathToFIPublicKey());
        workingDirTF.setText(crsConfig.getWorkingDirectory());
        privKeyPWF.setText(crsConfig.getPrivateKeyPassword());
        myCrsIdTF.setText(crsConfig.getIN());
    }

    private void addListener() {
    }

    @FXML
    private void saveConfig() {

        // Values currently in the fields overwrite whatever was loaded, and the whole
        // configuration is then written to configFile. This runs from the UI and again after a
        // successful run.
        crsConfig.setPathToFIPrivateKey(pathToPrivateKeyTF.getText());
        crsConfig.setPathToFIPublicKey(pathToPublicKeyTF.getText());
        crsConfig.setPathToHCTAPublicKey(pathToHCTAPublicKeyTF.getText());
        crsConfig.setWorkingDirectory(workingDirTF.getText());
        crsConfig.setPrivateKeyPassword(privKeyPWF.getText());
        crsConfig.setIN(myCrsIdTF.getText());

        // save the config to file.
        crsConfig.saveConfigurationDataToFile(configFile);
    }

    @FXML
    private void handlePublicKeyFileChooserClick() {
        // The choosers share the base-class fC, which is set up again on each click. A null result
        // means the dialog was cancelled, and the field and the last-used folder stay unchanged.
        initFC("Select Public Key Certificate", Utils.getLastUsedFolderAsFile(),
                null, new FileChooser.ExtensionFilter("All File", "*.*"));
        File cert = fC.showOpenDialog(manager.getStage());
        if (cert != null) {
            pathToPublicKeyTF.setText(cert.getAbsolutePath());
            Utils.setLastUsedFolder(cert.getParent());
        }
    }

    @FXML
    private void handleISRPublicKeyFileChooserClick() {
        initFC("Select Receiver Public Key Certificate", Utils.getLastUsedFolderAsFile(),
                null, new FileChooser.ExtensionFilter("All File", "*.*"));
        File cert = fC.showOpenDialog(manager.getStage());
        if (cert != null) {
            pathToHCTAPublicKeyTF.setText(cert.getAbsolutePath());
            Utils.setLastUsedFolder(cert.getParent());
        }
    }

    @FXML
    private void handlePrivateKeyFileChooserClick() {
        initFC("Select Private Key Certificate", Utils.getLastUsedFolderAsFile(),
                null, new FileChooser.ExtensionFilter("All File", "*.*"));
        File cert = fC.showOpenDialog(manager.getStage());
        if (cert != null) {
            pathToPrivateKeyTF.setText(cert.getAbsolutePath());
            Utils.setLastUsedFolder(cert.getParent());
        }
    }

    @FXML
    private void handleWorkingDirFileChooserClick() {
        // Opens at the folder currently typed in the field. A choice is accepted only if it is an
        // existing directory.
        initDC("Select Working Directory", new File(workingDirTF.getText()));
        File workDir = dC.showDialog(manager.getStage());
        if (workDir != null && workDir.isDirectory()) {
            workingDirTF.setText(workDir.getAbsolutePath());
        }
    }

    @FXML
    private void handlePayloadFileChooserClick() {
        // Uses its own "payloadFolder" preference, so the payload location is remembered
        // separately from the key folders.
        initFC("Select FATCA XML File (Payload)", Utils.getLastUsedFolderAsFile("payloadFolder"),
                null, new FileChooser.ExtensionFilter("XML", "*.xml"),
                new FileChooser.ExtensionFilter("All File", "*.*"));

        File xml = fC.showOpenDialog(manager.getStage());
        boolean valid = false;

        if (xml != null) {
            // validate the file against the selected schema version
            ArrayList<String> errors = new ArrayList<String>();
            String xmlSchema = xmlVersionCB.getSelectionModel().getSelectedItem();
            // Each invoke gets a classpath resource path and a file-system path for the schema of
            // the chosen version, and fills errors with any validation messages.
            if ("OECD XML 2.0".equalsIgnoreCase(xmlSchema)) {
                valid = step1.invoke(xml.getAbsolutePath(),
                        "/ch/section11/tr/xsd/crs2/CrsXML_v2.0.xsd", "resources/xsd/crs2/CrsXML_v2.0.xsd",
                        errors).isValid();
            } else {
                valid = step1.invoke(xml.getAbsolutePath(),
                        "/ch/section11/tr/xsd/crs3/CrsXML_v3.0.xsd", "resources/xsd/crs3/CrsXML_v3.0.xsd",
                        errors).isValid();
            }
            if (valid) {
                // valid OECD XML
                pathToPayloadXMLTF.setText(xml.getAbsolutePath());
                Utils.setPreferences("payloadFolder", xml.getParent());
            } else {
                // Clearing the field means a later start click reports a missing payload rather
                // than using a file that failed validation.
                pathToPayloadXMLTF.clear();
                manager.showValidationError("Not a valid OECD XML file:", errors);
            }
        }
    }

    @FXML
    private void handleStartArchiveClick() {
        ArrayList<String> errors = new ArrayList<String>();

        boolean cont = true;
        final String payloadPath = pathToPayloadXMLTF.getText();
        final boolean overwriteFiles = overwriteFilesCB.isSelected();

        // An empty payload path skips every other check, so that message is the only one shown.
        if (payloadPath.isEmpty()) {
            cont = false;
            errors.add("Please select a Payload XML File!");
        }
        else {
            // check output directory
            if (workingDirTF.getText().isEmpty()) {
                errors.add("No output directory is set.");
                cont = false;
            }

            // check Sender information fields
            if (isNullOrEmpty(myCrsIdTF)) {
                errors.add("MY CRS ID needs to be set!");
                cont = false;
            }

            if (isNullOrEmpty(senderFileIdTF)) {
                errors.add("Sender File ID needs to be set!");
                cont = false;
            }
            if (isNullOrEmpty(taxYearTF)) {
                errors.add("Please select a tax reporting year!");
                cont = false;
            }

            // checkMetadata validates a throwaway request built from the current fields. Problems
            // already reported above for an empty Sender File ID or tax year are skipped by
            // substring match, so rewording those service messages would bring the duplicates
            // back.
            for (String problem : MyDeliveryPackageService.checkMetadata(
                    buildDeliveryRequest(payloadPath, overwriteFiles))) {
                if ((isNullOrEmpty(senderFileIdTF) && problem.contains("Sender File ID"))
                        || (isNullOrEmpty(taxYearTF) && problem.contains("tax year"))) {
                    // Message was shown already above
                    continue;
                }
                errors.add(problem);
                cont = false;
            }

            // validate the config
            StringBuilder errorMessage = new StringBuilder();
            if (!verifyConfiguration(errorMessage)) {
                cont = false;
                // The whole configuration report goes into the list as one entry.
                errors.add(errorMessage.toString());
            }
        }
        // Existence is checked only after every other check passed, so the path is known to be
        // non-empty here.
        if (cont && !(new File(payloadPath)).exists()) {
            errors.add("File: " + payloadPath + " is empty or does not exists.");
            cont = false;
        }
        if (cont) {
            // The request is built again from the fields, so it reflects their state at the moment
            // of starting.
            startDelivery(buildDeliveryRequest(payloadPath, overwriteFiles));
        } else {
            showDeliveryErrors(errors);
        }
    }

    /**
     * Copies the field texts and checkbox states into a new request. config holds a reference to
     * the same crsConfig object the presenter uses.
     */
    private MyDeliveryPackageService.Request buildDeliveryRequest(final String payloadPath, final boolean overwriteFiles) {
        final MyDeliveryPackageService.Request r = new MyDeliveryPackageService.Request();
        r.payloadPath = payloadPath;
        r.workingDir = workingDirTF.getText();
        r.overwriteFiles = overwriteFiles;
        r.xmlSchema = xmlVersionCB.getSelectionModel().getSelectedItem();
        r.config = crsConfig;
        r.senderCountryCd = senderCountryCdTF.getText();
        r.receiverCountryCd = receiverCountryCdTF.getText();
        r.senderFileID = senderFileIdTF.getText();
        r.taxYear = taxYearTF.getText();
        r.email = eMailTF.getText();
        r.originTransID = origTransIDTF.getText();
        r.revisioned = revIndiRB.isSelected();
        r.step1 = step1_validateXML.isSelected();
        r.step2 = step2_signXML.isSelected();
        r.step3 = step3_compressXML.isSelected();
        r.step4 = step4_encryptXML.isSelected();
        r.step5 = step5_encryptAES.isSelected();
        r.step6 = step6_createSenderMetadata.isSelected();
        r.step8 = step8_createZIP.isSelected();
        return r;
    }

    private void startDelivery(final MyDeliveryPackageService.Request request) {
        // Gives the service the injected commands at each start, keyed by the same step numbers as
        // the request flags.
        final MyDeliveryPackageService.Commands commands = new MyDeliveryPackageService.Commands();
        commands.step1 = step1;
        commands.step2 = step2;
        commands.step3 = step3;
        commands.step4 = step4;
        commands.step5 = step5;
        commands.step6 = step6;
        commands.step8 = step8;
        deliveryService.setCommands(commands);

        deliveryService.setRequest(request);

        final ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
        // Both texts follow the service message until releaseDelivery unbinds them; neither can be
        // set directly in the meantime.
        pgp.getTextProperty().bind(deliveryService.messageProperty());
        transDetailsArea.textProperty().bind(deliveryService.messageProperty());
        // During a run, the progress close button cancels the service instead of running the
        // default handler.
        pgp.setCloseButtonListener(event -> handleCancelDelivery());

        // restart cancels any run still in progress, resets the service and starts it with the
        // request and commands just set.
        deliveryService.restart();

        // The popover is shown only once the text area belongs to a window.
        if (Objects.nonNull(transDetailsArea.getScene())
                && Objects.nonNull(transDetailsArea.getScene().getWindow())) {
            popover.setAutoHide(false);
            showPopOver(progressView, null, transDetailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
        }
    }

    private void releaseDelivery() {
        // Reverses every change made by startDelivery and hides the popover. It runs from each
        // terminal callback, so the bindings never outlive a run.
        final ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
        pgp.getTextProperty().unbind();
        transDetailsArea.textProperty().unbind();
        pgp.setCloseButtonListener(eventHandler);
        popover.hide();
    }

    void handleCancelDelivery() {
        // Cancels only a running service, which then fires onCancelled and its cleanup. The
        // popover is hidden right away in either case.
        if (deliveryService.isRunning()) {
            deliveryService.cancel();
        }
        popover.hide();
    }

    private void showDeliveryResult(final MyDeliveryPackageService.Result result) {
        // The configuration is saved only when the result is marked ok. Any errors the result
        // carries are still reported below.
        if (result.ok) {
            saveConfig();
        }
        if (!result.errors.isEmpty()) {
            showDeliveryErrors(result.errors);
        } else {
            transDetailsArea.clear();
            final File uploadDir = result.uploadDir;
            // When uploadDir is null, the notification shows an empty folder name and an empty
            // path.
            manager.showLinkNotification("File created in folder: "
                            + (Objects.isNull(uploadDir) ? "" : uploadDir.getName()) + " successful.",
                    Objects.isNull(uploadDir) ? "" : uploadDir.getAbsolutePath(), 1);
        }
    }

    private void showDeliveryErrors(final List<String> errors) {
        if (!errors.isEmpty()) {
            // Entries are separated by a blank line: ["A", "B"] becomes "A\n\nB". An empty list
            // shows nothing at all.
            final String errorMessage = errors.stream().collect(Collectors.joining("\n\n"));
            transDetailsArea.setText("The following errors occured during the processing:\n\n" + errorMessage);
            manager.showError("Processing failed!",
                    "The following errors occured during the processing:\n\n" + errorMessage,
                    "Processing failed!", "OK");
        } // else no message was shown at all
    }

    private void showDeliveryFailure(final Throwable error) {
        // A FileNotFoundException is reported as a plain error without logging. Any other
        // throwable is logged with its stack trace, and a null one prints as "unknown error".
        if (error instanceof FileNotFoundException) {
            showDeliveryErrors(Collections.singletonList(error.getLocalizedMessage()));
            return;
        }
        logger.error("Creation of the MY delivery package failed", error);
        final String text = "Processing stopped because of an unexpected error: "
                + (Objects.isNull(error) ? "unknown error" : error.toString())
                + "\n\nThe plain AES key file has been removed. Check the application log for details.";
        transDetailsArea.setText(text);
        manager.showError("Processing failed!", text, "Processing failed!", "OK");
    }

    @FXML
    private void handleAddSenderFileID() {
        // "yyyyMMdd" always yields eight digits, so with a four-digit sequence number the part
        // after the ID has a fixed length of twelve characters.
        DateTimeFormatter dF = DateTimeFormatter.ofPattern("yyyyMMdd");
        String runningNumber = "";
        TextInputDialog dialog = null;
        Optional<String> result = null;

        // first part is fixed and built via the formula
        // CRS_MY + MY CRS ID + 8 digits date + 4 digits running number (0001 – 9999)
        dialog = new TextInputDialog("0001");
        dialog.setTitle("Sender File ID Sequence Number");
        dialog.setHeaderText(SEQUENCE_NUMBER_HEADER);
        dialog.setContentText("Please enter:");

        result = dialog.showAndWait();
        if (result.isPresent()) {
            // The input is trimmed, so " 0042 " is accepted as "0042".
            runningNumber = result.get().trim();
            if (!SEQUENCE_NUMBER.matcher(runningNumber).matches()) {
                manager.showWarning("Sender File ID",
                        "The sequence number must have 4 digits between 0001 and 9999, found: "
                                + runningNumber, "Invalid sequence number", "OK");
                return;
            }
        } else {
            // the user cancelled, do not build a sender file ID
            return;
        }

        // With the ID field "12345678" and sequence "0001", the result is "CRS_MY12345678", then
        // eight digits for today's date, then "0001". The ID text is not checked here, so an empty
        // or malformed ID goes into the result as typed.
        final String id = "CRS_MY" + myCrsIdTF.getText() + LocalDateTime.now().format(dF)
                + runningNumber;
        senderFileIdTF.setText(id);
    }

    /**
     * Each failed check appends a line. The result is true only if the builder is still empty at
     * the end, so callers must pass an empty builder.
     */
    private boolean verifyConfiguration(StringBuilder errorMessage) {
        if (pathToPrivateKeyTF.getText().isEmpty()) {
            errorMessage.append("Please enter your private key PEM or key store (PFX/p12/p7c).\n");
        } else {
            // check if private key is valid
            String passwd = null;
            // An empty password field is passed as null when the private key is read.
            if (!privKeyPWF.getText().isEmpty()) {
                passwd = privKeyPWF.getText();
            }
            PrivateKey key = (new KryptoUtil()).getPrivateKeyFromFile(pathToPrivateKeyTF.getText(), passwd, errorMessage);
            if (key == null) {
                errorMessage.append("Private key read error, please verify your entry.\n");
            }
        }
        if (pathToPublicKeyTF.getText().isEmpty()) {
            errorMessage.append("Please enter your X509 certificate (public key).\n");
        } else {
            // check if public key is valid
            X509Certificate certi = new KryptoUtil().getStoredX509Cert(pathToPublicKeyTF.getText());
            if (certi == null) {
                errorMessage.append("Public Key X509 certificate read error, please verify your entry.\n");
            } else {
                try {
                    // checkValidity throws if the current time lies outside the certificate's
                    // validity period. The exception message is appended to the report.
                    certi.checkValidity();
                } catch (Exception e) {
                    errorMessage.append("Public Key X509 certificate error:\n " + e.getLocalizedMessage());
                }
            }
        }
        // The receiver certificate is mandatory: an empty path is itself reported as an error.
        if (!pathToHCTAPublicKeyTF.getText().isEmpty()) {
            // check if IRBM public key is valid
            X509Certificate certi = new KryptoUtil().getStoredX509Cert(pathToHCTAPublicKeyTF.getText());
            if (certi == null) {
                errorMessage.append("IRBM X509 certificate read error, please verify your entry.\n");
            } else {
                try {
                    certi.checkValidity();
                } catch (Exception e) {
                    errorMessage.append("ISR X509 certificate error:\n " + e.getLocalizedMessage());
                }
            }
        } else {
            errorMessage.append("Please enter the path to the receiver's public key/certificate.\n");
        }

        // now do some background checking between public, private keys
        File workingDir = new File(workingDirTF.getText());
        // The working directory must exist and be writable, but the key round-trip below writes
        // only into a separate temporary directory.
        if (workingDir != null && workingDir.exists() && workingDir.canWrite()) {
            File outFile;
            File outFile2;
            File aesKeyFile;
            File checkDir = null;
            boolean cont2 = false;

            try {
                // create a simple AES key file
                checkDir = Files.createTempDirectory("trsuite-keycheck").toFile();
                outFile = new File(Utils.genAbsoluteEncryptedAESKeyFileName("000000.00000.LE.756",
                        checkDir.getAbsolutePath()));
                aesKeyFile = new File(Utils.genAbsoluteAESKeyFileName("000000.00000.LE.756",
                        checkDir.getAbsolutePath()));
                // create a simple text file
                try (final PrintWriter writer = new PrintWriter(aesKeyFile)) {
                    writer.println("The first line");
                    writer.println("The second line");
                }
                outFile2 = new File(Utils.genAbsolutePayloadFileName("000000.00000.LE.756",
                        checkDir.getAbsolutePath()));
                ArrayList<String> errors = new ArrayList<String>();

                cont2 = aesUtils.encryptAESKeyWithIRSPublicKey(aesKeyFile, outFile,
                        new File(pathToPublicKeyTF.getText()), false, errors);
                // Decryption is attempted only if encryption succeeded. Messages collected in
                // errors are not copied into the report; only the generic mismatch line below
                // reaches it.
                if (cont2) {
                    cont2 = aesUtils.decryptAESKeyWithPrivateKey(outFile, outFile2,
                            new File(pathToPrivateKeyTF.getText()), privKeyPWF.getText(),
                            false, false, errors);
                }
            } catch (IOException | RuntimeException e) {
                // I/O and runtime failures end the test as a mismatch. If the exception has no
                // message, its simple class name is appended instead.
                logger.error("Check public/private key failed", e);
                cont2 = false;
                errorMessage.append(Objects.isNull(e.getLocalizedMessage())
                        ? e.getClass().getSimpleName() : e.getLocalizedMessage()).append("\n");
            } finally {
                // Runs on success and on failure, so the temporary key files are removed in both
                // cases.
                deleteKeyCheckDir(checkDir);
            }
            if (!cont2) {
                errorMessage.append("public / private key does not match. Encrypting/Decrypting test AES key failed.\n");
            } else {
                logger.debug("public/private key ok");
            }
        } else {
            errorMessage.append("Working Directory: " + workingDirTF.getText()
                    + " does not exists or is write protected\n");
        }
        return errorMessage.length() == 0;
    }

    private static void deleteKeyCheckDir(final File checkDir) {
        // checkDir is null when temporary directory creation failed before assignment.
        if (Objects.isNull(checkDir)) {
            return;
        }
        // Deletes only the direct children through KeyMaterialFiles.deleteQuietly, then the folder
        // itself. A folder that cannot be deleted is logged, not thrown.
        final File[] files = checkDir.listFiles();
        if (Objects.nonNull(files)) {
            for (final File f : files) {
                KeyMaterialFiles.deleteQuietly(f);
            }
        }
        if (!checkDir.delete()) {
            logger.warn("Cannot delete temporary key check folder: " + checkDir.getAbsolutePath());
        }
    }

    /**
     * Empty override of the base-class hook; this presenter does no validator-based button
     * styling.
     */
    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {

    }

    /**
     * Ignores its argument; the progress close listener is set directly on the ProgressPresenter
     * instead.
     */
    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

    }

    /**
     * Empty override: this presenter clears nothing through this hook.
     */
    @Override
    public void clearForm() {

    }

}
