/*
 * Lets the user pick an AES-encrypted zip archive and a target directory, fill in archive
 * metadata, and start an UploadTask that copies the archive on a background thread. One
 * PostFinanceConfiguration instance holds all form state: initialize seeds it from the resource
 * bundle, fillData loads the saved file over it and binds it both ways to the controls, and it is
 * written back to disk when the window closes. Before any upload, checkPreconditionsFailed checks
 * the paths, write access, the password (by decrypting one entry) and the metadata. The inProgress
 * flag disables the inputs while work runs, and currentTask lets the same button cancel a running
 * copy.
 */
package ch.section11.tr.presentation.postfinance;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.idyl.winzipaes.impl.ExtZipEntry;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter/controller class for copying a transmission archive to the target directory.
 */
public class PostfinancePresenter extends AbstractPresenter implements Initializable {
    private static final Logger logger = LoggerFactory.getLogger(PostfinancePresenter.class);

    @FXML
    TextField transmissionArchivePath_TF;

    @FXML
    TextField targetDirPath_TF;

    @FXML
    TextField mandantID_TF;
    @FXML
    TextField receiver_TF;
    @FXML
    TextField producer_TF;
    @FXML
    TextField geschaeftsfall_TF;
    @FXML
    TextField caseType_TF;
    @FXML
    TextField userID_TF;
    @FXML
    PasswordField password_PF;
    @FXML
    CheckBox isNOK_CB;

    @FXML
    ProgressIndicator indicator;

    @FXML
    ComboBox<String> recentTargetDirs_CB;

    @FXML
    ComboBox<String> recentTransmissionArchives_CB;

    @FXML
    Label fileInfo_LB;
    @FXML
    Label infoLabel_LB;
    @FXML
    Button processBut;
    @FXML
    Button selectTABut;
    @FXML
    Button selectFOBut;
    @FXML
    Button checkBut;
    @FXML
    Button closeFOBut;
    @FXML
    Accordion metaAccord;

    @Inject
    Manager       manager;
    @Inject
    MasterdataConfiguration  masterdata;

    /**
     * Shared by the form and the upload: fillData binds the controls to its properties, and
     * handleUploadArchiveClick hands the same object, not a copy, to the task.
     */
    private final PostFinanceConfiguration config = new PostFinanceConfiguration();
    /**
     * Built from the user.home system property plus a fixed relative path. fillData reads it and
     * handleCloseEvent and closeStage write it.
     */
    private final File configFile = new File(System.getProperty("user.home") + "/AppData/Local/TRSuite/app/TR-PostfinanceConfig.xml");

    /**
     * True while a check or copy runs. fillData binds the disable state of the inputs to it, so
     * change it through disableDialog, which also relabels processBut.
     */
    private BooleanProperty inProgress = new SimpleBooleanProperty(false);
    /**
     * The last started task, kept so a second click on processBut can cancel it while it is still
     * running.
     */
    private UploadTask currentTask;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The bundle values are set first as defaults. fillData then loads the saved file over
        // them and binds the fields, so saved metadata is kept on every start. A missing bundle
        // key throws MissingResourceException.
        config.setMandantID(resourceBundle.getString("mandantid"));
        config.setReceiver(resourceBundle.getString("receiver"));
        config.setProducer(resourceBundle.getString("producer"));
        config.setUserID(resourceBundle.getString("userid"));
        config.setGeschaeftsfall(resourceBundle.getString("geschaeftsfall"));
        config.setCaseType(resourceBundle.getString("casetype"));
        fillData();
        addListener();
    }

    /**
     * Picking a recent entry copies it into the matching text field. Because that field is bound
     * to config, this also updates the configured archive or target path.
     */
    private void addListener() {
        recentTargetDirs_CB.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            targetDirPath_TF.setText(newValue);
        });
        recentTransmissionArchives_CB.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            transmissionArchivePath_TF.setText(newValue);
        });
    }

    /**
     * bindBidirectional gives each control the config's current value when bound and then syncs
     * changes both ways. For the recent lists, the combo boxes end up holding the config's own
     * list objects, so adding items in the select handlers also changes the config.
     */
    private void fillData() {
        config.loadFromFile(configFile);
        recentTransmissionArchives_CB.itemsProperty().bindBidirectional(config.recentRootDirectoriesProperty());
        recentTargetDirs_CB.itemsProperty().bindBidirectional(config.recentTargetDirectoriesProperty());
        transmissionArchivePath_TF.textProperty().bindBidirectional(config.transmissionArchiveProperty());
        targetDirPath_TF.textProperty().bindBidirectional(config.targetDirectoryProperty());
        mandantID_TF.textProperty().bindBidirectional(config.mandantIDProperty());
        receiver_TF.textProperty().bindBidirectional(config.receiverProperty());
        producer_TF.textProperty().bindBidirectional(config.producerProperty());
        geschaeftsfall_TF.textProperty().bindBidirectional(config.geschaeftsfallProperty());
        caseType_TF.textProperty().bindBidirectional(config.caseTypeProperty());
        userID_TF.textProperty().bindBidirectional(config.userIDProperty());
        isNOK_CB.selectedProperty().bindBidirectional(config.isNOKProperty());
        password_PF.textProperty().bindBidirectional(config.passwordProperty());
        // These are one-way bindings, so setDisable on these controls would throw while they are
        // bound. processBut is left out, so it stays clickable during a run to act as the cancel
        // button.
        transmissionArchivePath_TF.disableProperty().bind(inProgress);
        selectTABut.disableProperty().bind(inProgress);
        password_PF.disableProperty().bind(inProgress);
        recentTransmissionArchives_CB.disableProperty().bind(inProgress);
        targetDirPath_TF.disableProperty().bind(inProgress);
        selectFOBut.disableProperty().bind(inProgress);
        recentTargetDirs_CB.disableProperty().bind(inProgress);
        metaAccord.disableProperty().bind(inProgress);
        checkBut.disableProperty().bind(inProgress);
        closeFOBut.disableProperty().bind(inProgress);
    }

    @FXML
    private void handleRootSelectClick() {
        initFC("Select SEI Reporting Transmission Archive", null, null, new FileChooser.ExtensionFilter("ZIP", "*.zip"), new FileChooser.ExtensionFilter("All File", "*.*"));
        File xmlPayload = fC.showOpenDialog(manager.getStage());
        // The dialog returns null when dismissed, and then nothing changes. A new path goes to the
        // front of the recent list and is not added twice, so the newest choice is listed first.
        if (xmlPayload != null) {
            transmissionArchivePath_TF.setText(xmlPayload.getAbsolutePath());
            if (!recentTransmissionArchives_CB.getItems().contains(xmlPayload.getAbsolutePath())) {
                recentTransmissionArchives_CB.getItems().add(0, xmlPayload.getAbsolutePath());
            }
        }
    }

    @FXML
    private void handleTargetDirClick() {
        initDC("Select Target Directory", new File(targetDirPath_TF.getText()));
        File xmlPayload = dC.showDialog(manager.getStage());
        // A null result means the dialog was dismissed. A chosen directory becomes the target text
        // and is put at the head of the recent targets unless it is already listed.
        if (xmlPayload != null) {
            targetDirPath_TF.setText(xmlPayload.getAbsolutePath());
            if (!recentTargetDirs_CB.getItems().contains(xmlPayload.getAbsolutePath())) {
                recentTargetDirs_CB.getItems().add(0, xmlPayload.getAbsolutePath());
            }
        }
    }

    /**
     * Returns true on failure. The checks run in a fixed order: the archive exists, its parent
     * folder is writable, the target exists and is writable, the password decrypts, and the
     * metadata is valid. The first failing check shows one error dialog and ends the chain. It
     * runs on the calling thread, so the trial decryption blocks the UI thread while it works.
     */
    private boolean checkPreconditionsFailed() {
        boolean isFailed = true;
        if (!transmissionArchivePath_TF.getText().isEmpty() && (Files.exists(Paths.get(transmissionArchivePath_TF.getText())))) {
            Path rootFolder = Paths.get(transmissionArchivePath_TF.getText());
            // Write access is checked on the folder that holds the archive, but the message shows
            // the archive path itself.
            if (!Files.isWritable(rootFolder.getParent())) {
                manager.showError("Transmission Archive",
                        "Please allow write access to the archive containing folder " + rootFolder.toString(),
                        "No write access, decryption not possible.",
                        "OK");
            } else {
                if (!targetDirPath_TF.getText().isEmpty() && (Files.exists(Paths.get(targetDirPath_TF.getText())))) {
                    if (!Files.isWritable(Paths.get(targetDirPath_TF.getText()))) {
                        manager.showError("Network Share",
                                "Please allow write access to the network share: " + targetDirPath_TF.getText(),
                                "No write access, archiving not possible.",
                                "OK");
                    } else {
                        File tmpFile = null;
                        AesZipFileDecrypter aesZipFileDecrypter = null;
                        try {
                            // test decryption of the first entry to verify the password
                            aesZipFileDecrypter = new AesZipFileDecrypter(Paths.get(transmissionArchivePath_TF.getText()).toFile(), new AESDecrypterBC());
                            List<ExtZipEntry> entryList = aesZipFileDecrypter.getEntryList();
                            // An archive with no entries skips the trial decryption, so the
                            // password is not checked at all in that case.
                            if (entryList != null && entryList.size() > 0) {
                                // The first entry is written to a temp file only to prove the
                                // password works. The finally block deletes it.
                                tmpFile = File.createTempFile("dummy", "tmp");
                                aesZipFileDecrypter.extractEntry(entryList.get(0), tmpFile, password_PF.getText());
                            }
                        } catch (Exception e) {
                            logger.error("Error extracting transmission archive.", e);
                            manager.showError("Transmission Archive",
                                    "Please verify your password.\n" + e.getLocalizedMessage(),
                                    "Test decryption failed.",
                                    "OK");
                            return true;
                        } finally {
                            if (aesZipFileDecrypter != null) {
                                try {
                                    aesZipFileDecrypter.close();
                                } catch (Exception e) {
                                }
                            }
                            if (tmpFile != null) {
                                try {
                                    Files.deleteIfExists(tmpFile.toPath());
                                } catch (Exception e) {
                                    logger.error("Cannot remove the test decryption file " + tmpFile, e);
                                }
                            }
                        }
                        // The metadata is only checked after the archive and password checks pass,
                        // so at most one error dialog appears per call.
                        if (!config.isValid()) {
                            manager.showError("Archive Metadata",
                                    "Please complete the TRSuite Archive Metadata section",
                                    "Missing meta data",
                                    "OK");
                        } else {
                            isFailed = false;
                        }
                    }
                } else {
                    manager.showError("Target Path",
                            "Please select a valid target directory",
                            "No valid target directory selected",
                            "OK");
                }
            }
        } else {
            manager.showError("Transmission Archive",
                    "Please select a valid transmission archive",
                    "No valid transmission archive set",
                    "OK");
        }
        return isFailed;
    }

    /**
     * A progress of -1 shows the indicator as indeterminate. Values above 1 count as 100%, so 100
     * shows the indicator as complete.
     */
    @FXML
    private void handleCheckClick() {
        disableDialog(true);
        infoLabel_LB.setText("Checking data");
        indicator.setProgress(-1);
        if (!checkPreconditionsFailed()) {
            indicator.setProgress(100);
            fileInfo_LB.setText("No issues found");
        } else {
            fileInfo_LB.setText("failed");
            indicator.setProgress(100);
        }
        disableDialog(false);
    }

    /**
     * One button toggles: if the current task is running it is cancelled, otherwise the checks run
     * and a new task starts.
     */
    @FXML
    private void handleUploadArchiveClick() {
        if (currentTask != null && currentTask.isRunning()) {
            logger.debug("cancel requested for the running copy");
            currentTask.cancel();
        } else {
            if (!checkPreconditionsFailed()) {
                disableDialog(true);
                UploadTask task = new UploadTask();
                currentTask = task;
                // The labels and indicator follow the task's message, title and progress. They
                // must be unbound again (see handleTaskResult) before anything calls setText on
                // them directly.
                fileInfo_LB.textProperty().bind(task.messageProperty());
                infoLabel_LB.textProperty().bind(task.titleProperty());
                indicator.progressProperty().bind(task.progressProperty());
                task.setPostFinanceConfiguration(config);
                // Task state events are delivered on the JavaFX thread, so these filters can touch
                // the controls directly.
                task.addEventFilter(WorkerStateEvent.WORKER_STATE_SUCCEEDED, event -> {
                    logger.debug("succeeded upload " + transmissionArchivePath_TF.getText() + " to:" + targetDirPath_TF.getText());
                    handleTaskResult(task.getValue());
                    final List<String> problems = task.getErrors();
                    // An empty error list gives a plain notification. Otherwise a warning lists
                    // each problem on its own line under the task's result text.
                    if (problems.isEmpty()) {
                        manager.showNotification("Copy finished", task.getValue(), true);
                    } else {
                        manager.showWarning("Copy finished with problems",
                                String.join("\n", problems),
                                task.getValue(),
                                "OK");
                    }
                });
                task.addEventFilter(WorkerStateEvent.WORKER_STATE_FAILED, event -> {
                    logger.error("upload failed " + transmissionArchivePath_TF.getText() + " to:" + targetDirPath_TF.getText(), task.getException());
                    handleTaskResult(task.getValue());
                    Throwable ex = task.getException();
                    // The message is the exception's simple class name plus its message when one
                    // exists, for example "IOException: Access denied". A null exception gives a
                    // generic text.
                    manager.showError("Copy failed",
                            ex == null ? "Unknown error, see the application log." : ex.getClass().getSimpleName() + (ex.getLocalizedMessage() != null ? ": " + ex.getLocalizedMessage() : ""),
                            "Copying the transmission archive failed.",
                            "OK");
                });
                task.addEventFilter(WorkerStateEvent.WORKER_STATE_CANCELLED, event -> {
                    logger.debug("upload cancelled " + transmissionArchivePath_TF.getText() + " to:" + targetDirPath_TF.getText());
                    handleTaskResult(task.getValue());
                    // This setText only works because handleTaskResult has just unbound the label.
                    // On a still-bound label it would throw.
                    fileInfo_LB.setText("Cancelled");
                });
                // The task runs on its own plain thread so the UI stays responsive. currentTask
                // keeps the handle for cancelling.
                new Thread(task).start();
            }
        }
    }

    /**
     * Runs on success, failure or cancel. It re-enables the form, unbinds the controls from the
     * finished task so they can be set again, and shows the indicator as complete.
     */
    private void handleTaskResult(String value) {
        disableDialog(false);
        fileInfo_LB.textProperty().unbind();
        infoLabel_LB.textProperty().unbind();
        indicator.progressProperty().unbind();
        indicator.setProgress(1.0);
    }

    /**
     * Flipping inProgress drives every disable binding from fillData. The label switch tells the
     * user the same button now cancels the copy.
     */
    private void disableDialog(boolean b) {
        inProgress.set(b);
        if (b) {
            processBut.setText("CANCEL COPY");
        } else {
            processBut.setText("COPY TO ESBPF");
        }
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {

    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

    }

    @Override
    public void clearForm() {

    }

    /**
     * Consuming the event keeps the window open while a copy runs. Otherwise the form state is
     * saved before the window closes.
     */
    public void handleCloseEvent(WindowEvent e) {
        if (inProgress.get()) {
            e.consume();
        } else {
            config.saveConfigurationDataToFile(configFile);
        }
    }

    /**
     * Saves and closes through closeStage, which does not look at inProgress the way
     * handleCloseEvent does.
     */
    @FXML
    void btnCancelClicked(ActionEvent event) {
        closeStage(event);
    }

    /**
     * The event source must be a Node inside a scene whose window is a Stage. Otherwise the casts
     * or getScene fail.
     */
    protected void closeStage(ActionEvent event) {
        config.saveConfigurationDataToFile(configFile);
        Node source = (Node) event.getSource();
        Stage stage = (Stage) source.getScene().getWindow();
        stage.close();
    }

}
