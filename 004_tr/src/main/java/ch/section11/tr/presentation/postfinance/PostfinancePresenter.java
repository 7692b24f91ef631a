/*
 * Drives a JavaFX form that takes an encrypted ZIP transmission archive, a target directory and
 * archive metadata, checks them, and runs an UploadTask on a background thread. Form fields are
 * bound two-way to a PostFinanceConfiguration, which is loaded from a file under the user's home
 * at startup and saved when the window or stage is closed, so edits persist between sessions.
 * While a check or upload runs, the inProgress flag disables most inputs. The process button
 * toggles between starting and cancelling the upload. The precondition check includes a trial
 * decryption of the archive's first entry with the entered password.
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

public class PostfinancePresenter extends AbstractPresenter implements Initializable {

	private final static Logger logger = LoggerFactory.getLogger(PostfinancePresenter.class);
	
	@FXML TextField transmissionArchivePath_TF;
	@FXML TextField targetDirPath_TF;
	@FXML TextField mandantID_TF;
	@FXML TextField receiver_TF;
	@FXML TextField producer_TF;
	@FXML TextField geschaeftsfall_TF;
	@FXML TextField caseType_TF;
	@FXML TextField userID_TF;
	@FXML PasswordField password_PF;
	@FXML CheckBox isNOK_CB;
	@FXML ProgressIndicator indicator;
	@FXML ComboBox<String> recentTargetDirs_CB;
	@FXML ComboBox<String> recentTransmissionArchives_CB;
	@FXML Label fileInfo_LB;
	@FXML Label infoLabel_LB;
	@FXML Button processBut;  
	@FXML Button selectTABut;
	@FXML Button selectFOBut;
	@FXML Button checkBut;
	@FXML Button closeFOBut;
	@FXML Accordion metaAccord;

	@Inject	Manager manager;
	@Inject MasterdataConfiguration masterdata;

	/**
	 * Holds every value the form edits; the upload task reads it directly, so the task sees
	 * whatever the bound fields hold at start.
	 */
	private final PostFinanceConfiguration config = new PostFinanceConfiguration();
	/**
	 * Fixed location under the user's home; both the load at startup and the saves on close use
	 * this same file.
	 */
	private final File configFile = new File(System.getProperty("user.home") + "/AppData/Local/TRSuite/app/TR-PostfinanceConfig.xml");

	/**
	 * True while a check or upload runs; the disable bindings in fillData follow it, but
	 * processBut is not bound, so it stays clickable for cancelling.
	 */
	private BooleanProperty inProgress = new SimpleBooleanProperty(false);
	/**
	 * Kept so that a second click on the process button can cancel the running upload.
	 */
	private UploadTask currentTask;
	
	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		// The bundle values are set first as defaults for these six fields; fillData then loads
		// the file's saved values over them and binds the form.
		config.setMandantID(resourceBundle.getString("mandantid"));
		config.setReceiver(resourceBundle.getString("receiver"));
		config.setProducer(resourceBundle.getString("producer"));
		config.setUserID(resourceBundle.getString("userid"));
		config.setGeschaeftsfall(resourceBundle.getString("geschaeftsfall"));
		config.setCaseType(resourceBundle.getString("casetype"));
		fillData();
		addListener();
	}

	private void addListener() {
		// Picking a recent entry copies it into the text field, and that field's binding then
		// writes it into config.
		recentTargetDirs_CB.valueProperty().addListener((c,oldValue,newValue) -> {
			targetDirPath_TF.setText((String) newValue);
		});
		recentTransmissionArchives_CB.valueProperty().addListener((c,oldValue,newValue) -> {
			transmissionArchivePath_TF.setText((String) newValue);
		});
	}

	/**
	 * Loading must come before binding, because bindBidirectional first copies the config
	 * property's value into the control, so the controls show the loaded values rather than
	 * overwriting them.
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

	@FXML private void handleRootSelectClick() {
		initFC("Select SEI Reporting Transmission Archive",null,null
				,new FileChooser.ExtensionFilter("ZIP","*.zip")
				,new FileChooser.ExtensionFilter("All File","*.*")
				);
		File xmlPayload = fC.showOpenDialog(manager.getStage());
		// A null result means the dialog was dismissed, so the field and history stay unchanged.
		if (xmlPayload!=null) {
			transmissionArchivePath_TF.setText(xmlPayload.getAbsolutePath());
			// New paths go to the top of the history only if not already listed, which avoids
			// duplicates; the list is bound to config, so it is saved with it.
			if (!recentTransmissionArchives_CB.getItems().contains(xmlPayload.getAbsolutePath()))
				recentTransmissionArchives_CB.getItems().add(0, xmlPayload.getAbsolutePath());
		}
	}
	
	@FXML private void handleTargetDirClick() {
		// The dialog opens at the directory currently typed in the field.
		initDC("Select Target Directory",new File(targetDirPath_TF.getText()));
		File xmlPayload = dC.showDialog(manager.getStage());
		if (xmlPayload!=null) {
			targetDirPath_TF.setText(xmlPayload.getAbsolutePath());
			if (!recentTargetDirs_CB.getItems().contains(xmlPayload.getAbsolutePath()))
				recentTargetDirs_CB.getItems().add(0, xmlPayload.getAbsolutePath());
		}
	}

	/**
	 * Returns true at the first blocking failure after showing its error, and false when all
	 * checks pass. The two write-access checks only show a warning and let checking continue.
	 */
	private boolean checkPreconditionsFailed() {
		if (transmissionArchivePath_TF.getText().isEmpty() || !Files.exists(Paths.get(transmissionArchivePath_TF.getText()))) {
			manager.showError("Transmission Archive", "Please select a valid transmission archive"
			, "No valid transmission archive set","OK");
			return true;
		}
		//check output data
		Path rootFolder = Paths.get(transmissionArchivePath_TF.getText());
		if (!Files.isWritable(rootFolder.getParent())) {
			manager.showError("Transmission Archive", "Please allow write access to the archive containing folder "+rootFolder.toString()
			, "No write access, decryption not possible.","OK");
		}
		if (targetDirPath_TF.getText().isEmpty() || !Files.exists(Paths.get(targetDirPath_TF.getText()))) {
			manager.showError("Target Path", "Please select a valid target directory"
			, "No valid target directory selected","OK");
			return true;
		}
		if (!Files.isWritable(Paths.get(targetDirPath_TF.getText()))) {
			manager.showError("Network Share", "Please allow write access to the network share: "+targetDirPath_TF.getText()
			, "No write access, archiving not possible.","OK");
		}
		//try to extract a file
		try {
			// A test decryption with the entered password catches a wrong password or a corrupt
			// archive before any upload starts.
			AesZipFileDecrypter aesZipFileDecrypter = new AesZipFileDecrypter(Paths.get(transmissionArchivePath_TF.getText()).toFile()
					, new AESDecrypterBC());
        List<ExtZipEntry> entryList = aesZipFileDecrypter.getEntryList();
        // For an empty archive nothing is extracted, so this check passes.
        if (entryList!=null && entryList.size()>0) {
            File tmpFile = File.createTempFile("dummy", "tmp");
            aesZipFileDecrypter.extractEntry(entryList.get(0), tmpFile, password_PF.getText());
            // The temp file only proves decryption works and is removed right away.
            Files.deleteIfExists(tmpFile.toPath());
        }
		} catch (Exception e) {
			logger.error("Error extracting transmission archive.",e);
			manager.showError("Transmission Archive", "Please verify your password.\n"+e.getLocalizedMessage()
			, "Test decryption failed.","OK");
			return true;						
		}

		if (!config.isValid()) {
			manager.showError("Archive Metadata", "Please complete the TRSuite Archive Metadata section"
			, "Missing meta data","OK");
			return true;						
		}
		
		return false;
	}

	@FXML private void handleCheckClick() {
		disableDialog(true);
		infoLabel_LB.setText("Checking data");
		// A progress of -1 puts the indicator into indeterminate mode while the check runs.
		indicator.setProgress(-1d);
		if (!checkPreconditionsFailed()) {
			indicator.setProgress(100);
			fileInfo_LB.setText("No issues found");
		} else {
			fileInfo_LB.setText("failed");
			indicator.setProgress(100);
		}
		disableDialog(false);
	}

	@FXML private void handleUploadArchiveClick() {
		// While an upload runs, the same button cancels it instead of starting another.
		if (inProgress.get()) {
			if (currentTask != null)
				currentTask.cancel();
			return;
		}
		if (!checkPreconditionsFailed()) {
			disableDialog(true);
			UploadTask task = new UploadTask();
			currentTask = task;
			// These bindings show the task's own title, message and progress until
			// handleTaskResult unbinds them.
			fileInfo_LB.textProperty().bind(task.messageProperty());
			infoLabel_LB.textProperty().bind(task.titleProperty());
			indicator.progressProperty().bind(task.progressProperty());
			task.setPostFinanceConfiguration(config);
			// Filters for succeeded, failed and cancelled all call handleTaskResult, so the form
			// is re-enabled however the task ends.
			task.addEventFilter(WorkerStateEvent.WORKER_STATE_SUCCEEDED, e -> {
				logger.debug("succeeded upload " + transmissionArchivePath_TF.getText() + " to:" + targetDirPath_TF.getText());
				handleTaskResult(task.getValue());
			});
			task.addEventFilter(WorkerStateEvent.WORKER_STATE_FAILED, e -> {
				logger.debug("upload failed " + transmissionArchivePath_TF.getText() + " to:" + targetDirPath_TF.getText());
				handleTaskResult(task.getValue());
			});
			task.addEventFilter(WorkerStateEvent.WORKER_STATE_CANCELLED, e -> {
				logger.debug("upload cancelled " + transmissionArchivePath_TF.getText() + " to:" + targetDirPath_TF.getText());
				handleTaskResult(task.getValue());
			});
			// The task runs on a plain new thread, which keeps the FX thread free to update the
			// bound labels.
			new Thread(task).start();
		}
	}
	 
    private void handleTaskResult(String value) {
		disableDialog(false);
		// The unbinding must come first: a bound JavaFX property cannot be set, so setProgress(1)
		// would throw while the binding is still in place.
		fileInfo_LB.textProperty().unbind();
		infoLabel_LB.textProperty().unbind();
		indicator.progressProperty().unbind();
		indicator.setProgress(1);
	}

	/**
	 * Setting inProgress drives every disable binding at once. The button text shows whether a
	 * click starts or cancels.
	 */
	private void disableDialog(boolean b) {
		inProgress.set(b);
		if (b)
			processBut.setText("CANCEL COPY");
		else
			processBut.setText("COPY TO ESBPF");
	}

	@FXML void btnCancelClicked(ActionEvent event) {
		closeStage(event);
	}

	protected void closeStage(ActionEvent event) {
		// The configuration is saved before the stage closes. The stage is found through the
		// window of the node that fired the event.
		config.saveConfigurationDataToFile(configFile);
		Node source = (Node) event.getSource();
		Stage stage = (Stage) source.getScene().getWindow();
		stage.close();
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

	public void handleCloseEvent(WindowEvent e)
	{
		// Consuming the close request keeps the window open while a task runs. Otherwise the
		// configuration is saved, as in closeStage.
		if (inProgress.get()) {
			e.consume();
		}
		else
			config.saveConfigurationDataToFile(configFile);
	}

}
