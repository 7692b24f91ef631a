/*
 * Drives two workflows from one screen: building a delivery package from a payload XML, and
 * unpacking a response archive. At initialisation, key paths, password and working directory are
 * loaded from a user config file, and listeners write them back as they change. Building runs on
 * MoDeliveryPackageService: the click handler validates inputs and copies the control values and
 * injected step commands into a request. The service's callbacks then update the step icons,
 * release the text bindings and report the result. Extracting a response runs directly in its
 * click handler, step by step; each step is enabled by a checkbox and gated on the previous step's
 * success.
 */
package ch.section11.tr.presentation.mocrsdelivery;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.ides.CompressXMLCmd;
import ch.section11.tr.business.ides.CreateZIPCmd;
import ch.section11.tr.business.ides.DecryptAESCmd;
import ch.section11.tr.business.ides.EncryptAESCmd;
import ch.section11.tr.business.ides.EncryptXMLCmd;
import ch.section11.tr.business.ides.SignXMLCmd;
import ch.section11.tr.crs.mo.MacaoUtils;
import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.crypto.KeyMaterialFiles;
import ch.section11.tr.crypto.KryptoUtil;
import ch.section11.tr.crypto.XmlDigitalSignatureVerifier;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.model.crs.MoCrsConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ConfigFileLocator;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;
import ch.section11.tr.zip.FileZipper;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import javax.inject.Inject;

import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen that builds the MO CRS delivery package and extracts the FSB response. It persists key
 * paths, password and working directory, and runs the packaging steps on a background service.
 */
public class MoCrsDeliveryPresenter extends AbstractPresenter implements Initializable {

	final static Logger logger = LoggerFactory.getLogger(MoCrsDeliveryPresenter.class);


	@Inject
	MoCrsConfiguration crsConfig;

	@Inject
	MacaoUtils moUtils;

	@Inject
	AESKeyUtils aesUtils;

	@Inject
	XMLUtils xmlUtils;

	@Inject
	FatcaXlsmUtils xlsmUtils;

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
	CreateZIPCmd step8;

	@Inject
	DecryptAESCmd step3_repsonse;

	/**
	 * User-level file that fillAndBind loads the key paths, password and working directory from,
	 * and that saveConfig writes them to.
	 */
	private File configFile = ConfigFileLocator.userConfigFile("TR-moConfig.xml");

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
	private TextField pathToFSBPublicKeyTF;

	@FXML
	private TextField workingDirTF;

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
	private CheckBox step8_createZIP;

	@FXML
	private ComboBox<String> moVersionCB;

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
	private ImageView iP8;

	@FXML
	private TextField pathToPayloadXMLTF;

	@FXML
	private CheckBox overwriteFilesCB;

	@FXML
	private TextField transWorkingDirTF;

	@FXML
	private Button startButton;

	@FXML
	private CheckBox step1_unzip;

	@FXML
	private CheckBox step3_decryptAESKey;

	@FXML
	private CheckBox step4_senderPayload;

	@FXML
	private CheckBox step5_unzipPayload;

	@FXML
	private CheckBox step6_validateSignature;

	@FXML
	private ImageView iR1;

	@FXML
	private ImageView iR3;

	@FXML
	private ImageView iR4;

	@FXML
	private ImageView iR5;

	@FXML
	private ImageView iR6;

	@FXML
	private TextField pathToFSBResponseTF;

	@FXML
	private CheckBox overwriteResponseFilesCB;

	@FXML
	private TextField responseOutputDirTF;

	/**
	 * One service instance is reused for every run. startDelivery replaces its commands and
	 * request and restarts it, while bindDeliveryService wires its callbacks once.
	 */
	private final MoDeliveryPackageService deliveryService = new MoDeliveryPackageService();

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// fillAndBind fills the fields from the config before addListener attaches the save
		// listeners, so the initial setText calls do not write the config straight back.
		fillAndBind();
		addListener();
		bindDeliveryService();

	}

	private void bindDeliveryService() {
		// Indexed by step number minus one: step 1 maps to iP1 and step 8 to index 7, iP8. Steps 6
		// and 7 have no icon, so their null slots are skipped below.
		ImageView[] views = { iP1, iP2, iP3, iP4, iP5, null, null, iP8 };
		// Wrapped in Platform.runLater so the icon changes on the FX thread, whichever thread
		// reports the step.
		deliveryService.setStepListener((step, ok) -> Platform.runLater(() -> {
			ImageView view = views[step - 1];
			if (Objects.nonNull(view)) {
				setImage(view, ok.booleanValue());
			}
		}));
		deliveryService.setOnSucceeded(event -> {
			// Each outcome first calls releaseDelivery, which unbinds transDetailsArea. Setting
			// text on a still-bound property throws, so that call must come before any setText.
			releaseDelivery();
			showDeliveryResult(deliveryService.getValue().errors);
		});
		deliveryService.setOnFailed(event -> {
			releaseDelivery();
			showDeliveryFailure(deliveryService.getException());
		});
		deliveryService.setOnCancelled(event -> {
			releaseDelivery();
			transDetailsArea.setText("Processing cancelled. No delivery package was created.");
			manager.showNotification("Processing cancelled", "The creation of the delivery package was cancelled.",
					true);
		});
		// The binding disables the start button while the service runs, so a second click cannot
		// restart a run in progress. The null check tolerates a layout without the button.
		if (Objects.nonNull(startButton)) {
			startButton.disableProperty().bind(deliveryService.runningProperty());
		}
	}

	private void fillAndBind() {
		crsConfig.loadFromFile(configFile);
		setValuesFromConfig();
		// Versions are added in ascending order, so selectLast makes 1.4 the default.
		// buildDeliveryRequest maps these exact strings to schema paths.
		moVersionCB.getItems().add("1.1");
		moVersionCB.getItems().add("1.2");
		moVersionCB.getItems().add("1.3");
		moVersionCB.getItems().add("1.4");
		moVersionCB.getSelectionModel().selectLast();

		popover = createPopOver();
		// The progress view starts with the eventHandler field as its close listener.
		// startDelivery swaps in a cancel handler, and releaseDelivery restores this one.
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);
	}

	private void setValuesFromConfig() {
		pathToFSBPublicKeyTF.setText(crsConfig.getPathToFSBPublicKey());
		pathToPrivateKeyTF.setText(crsConfig.getPathToFIPrivateKey());
		pathToPublicKeyTF.setText(crsConfig.getPathToFIPublicKey());
		workingDirTF.setText(crsConfig.getDeliveryWorkingDirectory());
		// The transmission output and response output fields start from the same working
		// directory, but saveConfig does not read them, so edits to them are not persisted.
		transWorkingDirTF.setText(crsConfig.getDeliveryWorkingDirectory());
		responseOutputDirTF.setText(crsConfig.getDeliveryWorkingDirectory());
		privKeyPWF.setText(crsConfig.getPrivateKeyPassword());
	}

	private void addListener() {
		// Save configuration changes
		ChangeListener<Object> configChangeListener = new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				// Saves only for a non-null value that differs from the old one, so setting a
				// field to its current text writes nothing.
				if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
					saveConfig();
				}
			}
		};

		pathToPublicKeyTF.textProperty().addListener(configChangeListener);
		pathToPrivateKeyTF.textProperty().addListener(configChangeListener);
		// The password is saved on focus loss rather than on every keystroke, and only when it
		// differs from the stored password.
		privKeyPWF.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
			if (!isFocused && !Objects.equals(privKeyPWF.getText(), crsConfig.getPrivateKeyPassword())) {
				saveConfig();
			}
		});
		pathToFSBPublicKeyTF.textProperty().addListener(configChangeListener);
		// Only the key paths, the password and workingDirTF feed saveConfig.
		workingDirTF.textProperty().addListener(configChangeListener);
	}

	/**
	 * Copies every persisted field back into crsConfig before writing, so any single change
	 * rewrites the file with the current values of all five fields.
	 */
	protected void saveConfig() {
		crsConfig.setPathToFIPrivateKey(pathToPrivateKeyTF.getText());
		crsConfig.setPathToFIPublicKey(pathToPublicKeyTF.getText());
		crsConfig.setPathToFSBPublicKey(pathToFSBPublicKeyTF.getText());
		crsConfig.setDeliveryWorkingDirectory(workingDirTF.getText());
		crsConfig.setPrivateKeyPassword(privKeyPWF.getText());
		crsConfig.saveConfigurationDataToFile(configFile);
	}

	@FXML
	private void handlePublicKeyFileChooserClick() {
		// Opens in the last used folder and stores the chosen file's parent as the new last used
		// folder; the other two key choosers follow the same pattern.
		initFC("Select Public Key Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToPublicKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handleISRPublicKeyFileChooserClick() {
		initFC("Select FSB Public Key Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToFSBPublicKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handlePrivateKeyFileChooserClick() {
		initFC("Select Private Key Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToPrivateKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handleWorkingDirFileChooserClick() {
		// The directory dialog starts at the current field text. A cancelled dialog returns null
		// and leaves the field unchanged.
		initDC("Select Working Directory", new File(workingDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			workingDirTF.setText(workDir.getAbsolutePath());
		}
	}

	@FXML
	private void handleResponseOutputDir() {
		initDC("Select Output Directory", new File(responseOutputDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			responseOutputDirTF.setText(workDir.getAbsolutePath());
		}
	}

	@FXML
	private void handleResponseZIPFileChooserClick() {
		// Uses its own preference key, fireportFolder, so the response folder is remembered
		// separately from the key folders.
		initFC("Select FSB response file", Utils.getLastUsedFolderAsFile("fireportFolder"), null,
				new FileChooser.ExtensionFilter("ZIP or XML", "*.zip", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File zip = fC.showOpenDialog(manager.getStage());
		if (zip != null) {
			pathToFSBResponseTF.setText(zip.getAbsolutePath());
			Utils.setPreferences("fireportFolder", zip.getParent());
			logger.debug("file selected: " + zip.getAbsolutePath());
		} else {
			logger.debug("No file selected");
		}
	}

	@FXML
	private void handleTransOutputDirClick() {
		initDC("Select Working Directory", new File(transWorkingDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			transWorkingDirTF.setText(workDir.getAbsolutePath());
		}
	}

	@FXML
	private void handlePayloadFileChooserClick() {
		// Remembers the payload folder under payloadFolder, separate from the response and key
		// folders.
		initFC("Select FATCA XML File (Payload)", Utils.getLastUsedFolderAsFile("payloadFolder"), null,
				new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
		File xml = fC.showOpenDialog(manager.getStage());
		if (xml != null) {
			pathToPayloadXMLTF.setText(xml.getAbsolutePath());
			Utils.setPreferences("payloadFolder", xml.getParent());
		}
	}

	@FXML
	private void handleStartArchiveClick() {
		// Every problem found is collected into errors so that one dialog lists them all; cont
		// stays true only if all checks pass.
		ArrayList<String> errors = new ArrayList<>();
		boolean cont = true;
		String payloadPath = pathToPayloadXMLTF.getText();
		boolean overwriteFiles = overwriteFilesCB.isSelected();
		String outputDir = transWorkingDirTF.getText();

		// Check if file was selected
		if (payloadPath.isEmpty()) {
			// An empty payload path skips the output directory and configuration checks, so only
			// this message is reported.
			cont = false;
			errors.add("Please select a Payload XML File!");
		} else {
			// check if we have a output directory
			if (transWorkingDirTF.getText().isEmpty()) {
				// The output directory checked here is transWorkingDirTF, while
				// verifyConfiguration separately checks workingDirTF.
				errors.add("No output directory is set.");
				cont = false;
			}

			// verify crs configuration (e.g. password, keys)
			StringBuilder errorMessage = new StringBuilder();
			boolean configOK = verifyConfiguration(errorMessage);
			if (!configOK) {
				cont = false;
				errors.add(errorMessage.toString());
			}
		}

		// does the payload file exist?
		if (cont && !new File(payloadPath).exists()) {
			// The existence check runs only after the earlier checks passed, so a missing file is
			// never reported alongside configuration errors.
			errors.add("File: " + payloadPath + " is empty or does not exists.");
			cont = false;
		}

		// All checks are done ...
		if (cont) {
			startDelivery(buildDeliveryRequest(payloadPath, overwriteFiles, outputDir));
		} else {
			// Validation failures go straight to showDeliveryResult, the same path a finished run
			// with errors takes.
			showDeliveryResult(errors);
		}
	}

	/**
	 * Collects everything the background delivery task needs, so the worker
	 * thread does not have to read the FX controls.
	 */
	private MoDeliveryPackageService.Request buildDeliveryRequest(String payloadPath, boolean overwriteFiles,
			String outputDir) {
		MoDeliveryPackageService.Request r = new MoDeliveryPackageService.Request();
		r.payloadPath = payloadPath;
		r.outputDir = outputDir;
		r.overwriteFiles = overwriteFiles;
		r.config = crsConfig;

		// Maps the selected version to both a classpath resource and a relative resources path;
		// for example, 1.3 gives .../mo13/mo_aeoi_schema_v1.3.xsd. A selection matching none of
		// the four versions leaves both fields unassigned here.
		String xmlSchema = moVersionCB.getSelectionModel().getSelectedItem();
		if ("1.1".equalsIgnoreCase(xmlSchema)) {
			r.xsdClasspath = "/ch/section11/tr/xsd/crs/mo/mo_aeoi_schema_v1.1.xsd";
			r.xsdRessourcePath = "resources/xsd/crs/mo/mo_aeoi_schema_v1.1.xsd";
		} else if ("1.2".equalsIgnoreCase(xmlSchema)) {
			r.xsdClasspath = "/ch/section11/tr/xsd/crs/mo12/mo_aeoi_schema_v1.2.xsd";
			r.xsdRessourcePath = "resources/xsd/crs/mo12/mo_aeoi_schema_v1.2.xsd";
		} else if ("1.3".equalsIgnoreCase(xmlSchema)) {
			r.xsdClasspath = "/ch/section11/tr/xsd/crs/mo13/mo_aeoi_schema_v1.3.xsd";
			r.xsdRessourcePath = "resources/xsd/crs/mo13/mo_aeoi_schema_v1.3.xsd";
		} else if ("1.4".equalsIgnoreCase(xmlSchema)) {
			r.xsdClasspath = "/ch/section11/tr/xsd/crs/mo14/mo_aeoi_schema_v1.4.xsd";
			r.xsdRessourcePath = "resources/xsd/crs/mo14/mo_aeoi_schema_v1.4.xsd";
		}

		// The checkbox states decide which of steps 1 to 5 and step 8 the service runs; this
		// request has no steps 6 or 7.
		r.step1 = step1_validateXML.isSelected();
		r.step2 = step2_signXML.isSelected();
		r.step3 = step3_compressXML.isSelected();
		r.step4 = step4_encryptXML.isSelected();
		r.step5 = step5_encryptAES.isSelected();
		r.step8 = step8_createZIP.isSelected();
		return r;
	}

	private void startDelivery(MoDeliveryPackageService.Request request) {
		// The injected step commands and moUtils are handed to the service again on every start.
		MoDeliveryPackageService.Commands commands = new MoDeliveryPackageService.Commands();
		commands.moUtils = moUtils;
		commands.step1 = step1;
		commands.step2 = step2;
		commands.step3 = step3;
		commands.step4 = step4;
		commands.step5 = step5;
		commands.step8 = step8;
		deliveryService.setCommands(commands);
		deliveryService.setRequest(request);

		ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
		// While a run is active, both the progress text and transDetailsArea follow the service
		// message; releaseDelivery undoes these bindings.
		pgp.getTextProperty().bind(deliveryService.messageProperty());
		transDetailsArea.textProperty().bind(deliveryService.messageProperty());
		// While a run is active, the progress close button cancels it instead of running the
		// default listener.
		pgp.setCloseButtonListener(event -> handleCancelDelivery());
		// restart is used because JavaFX Service.restart cancels and resets the service before
		// starting it, so it also works after a previous run has finished, where start would not.
		deliveryService.restart();

		// The popover is shown only when transDetailsArea is in a window, since the popover is
		// anchored to that control. autoHide is off so that clicks elsewhere do not hide it
		// mid-run.
		if (Objects.nonNull(transDetailsArea.getScene()) && Objects.nonNull(transDetailsArea.getScene().getWindow())) {
			popover.setAutoHide(false);
			showPopOver(progressView, null, transDetailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
		}
	}

	/**
	 * Called from each of the succeeded, failed and cancelled handlers, so every finished run
	 * leaves the controls unbound, the default close listener restored and the popover hidden.
	 */
	private void releaseDelivery() {
		ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
		pgp.getTextProperty().unbind();
		transDetailsArea.textProperty().unbind();
		pgp.setCloseButtonListener(eventHandler);
		popover.hide();
	}

	/**
	 * Cancelling moves the service to its cancelled state, whose handler releases the bindings and
	 * reports. The popover is hidden here either way, even when no run is active.
	 */
	void handleCancelDelivery() {
		if (deliveryService.isRunning()) {
			deliveryService.cancel();
		}
		popover.hide();
	}

	private void showDeliveryResult(List<String> errors) {
		// An empty list means success. Otherwise the messages are joined with blank lines: errors
		// A and B become A, a blank line, then B, in both the text area and the error dialog.
		if (!errors.isEmpty()) {
			String errorMessage = errors.stream().collect(Collectors.joining("\n\n"));
			transDetailsArea.setText("The following errors occured during the processing:\n\n" + errorMessage);
			manager.showError("Processing failed!",
					"The following errors occured during the processing:\n\n" + errorMessage, "Processing failed!",
					"OK");
		} else {
			transDetailsArea.clear();
			manager.showNotification("Processing successful", "Transmission archive(s) are ready to upload.", true);
		}
	}

	private void showDeliveryFailure(Throwable error) {
		// A FileNotFoundException is reported like a normal error, using only its message. Any
		// other throwable is logged with its stack trace and shown with its toString, or as
		// unknown error when it is null.
		if (error instanceof FileNotFoundException) {
			showDeliveryResult(Collections.singletonList(error.getLocalizedMessage()));
			return;
		}
		logger.error("Creation of the MO delivery package failed", error);
		String text = "Processing stopped because of an unexpected error: "
				+ (Objects.isNull(error) ? "unknown error" : error.toString())
				+ "\n\nThe plain AES key file has been removed. Check the application log for details.";
		transDetailsArea.setText(text);
		manager.showError("Processing failed!", text, "Processing failed!", "OK");
	}

	@FXML
	private void handleStartExtractFSBResponseClick() {
		// Runs synchronously in this handler on the FX thread, unlike the delivery build, so the
		// screen waits until each enabled step completes.
		ArrayList<String> errors = new ArrayList<>();
		boolean cont = true;
		String responsePath = pathToFSBResponseTF.getText();
		String outputDir = responseOutputDirTF.getText();

		// All three checks run even after one fails, so every problem is listed together.
		if (responsePath.isEmpty() || !new File(responsePath).isFile()) {
			cont = false;
			errors.add("Please select a valid FSB response ZIP file!");
		}
		if (outputDir.isEmpty()) {
			cont = false;
			errors.add("No output directory is set.");
		}
		// verify crs configuration (e.g. password, keys)
		StringBuilder errorMessage = new StringBuilder();
		if (!verifyConfiguration(errorMessage)) {
			cont = false;
			errors.add(errorMessage.toString());
		}

		// The response is packed as the delivery steps pack: <ref>.zip holds the encrypted payload
		// <ref> and the encrypted AES key <ref>_Key; the payload is the zipped, signed <ref>.xml.
		String ref = Utils.removeExtension(new File(responsePath).getName());
		// For a response /in/ABC.zip, output /out and a ref of ABC: stepDir is /out/ABC,
		// payloadZIP is /out/ABC/ABC_temp.zip, signedXML is /out/ABC/ABC.xml, contentXML is
		// /out/ABC/ABC_UnsignedPayload.xml and target is /out/ABC.xml.
		String stepDir = outputDir + File.separator + ref;
		String payloadZIP = stepDir + File.separator + ref + "_temp.zip";
		String signedXML = stepDir + File.separator + ref + ".xml";
		String contentXML = stepDir + File.separator + ref + "_UnsignedPayload.xml";
		File target = new File(outputDir, ref + ".xml");
		File aesKeyFile = new File(Utils.genAbsoluteAESKeyFileName(ref, stepDir));

		// Each step runs only when its checkbox is set and all earlier steps succeeded. A skipped
		// step leaves cont unchanged, so later steps expect its output to already exist in
		// stepDir.
		if (cont && step1_unzip.isSelected()) {
			cont = new FileZipper().unzipFiles(new File(responsePath), new File(stepDir), errors);
			setImage(iR1, cont);
		}
		// decrypt the AES key with the FI private key
		if (cont && step3_decryptAESKey.isSelected()) {
			// ref is passed for both name arguments. The private key path and password are read
			// from the fields at click time, not from the saved config.
			cont = step3_repsonse.invoke(ref, ref, stepDir, pathToPrivateKeyTF.getText(), privKeyPWF.getText(), errors);
			setImage(iR3, cont);
		}
		if (cont && step4_senderPayload.isSelected()) {
			cont = aesUtils.decryptFileWithAES(new File(stepDir, ref), new File(payloadZIP), aesKeyFile, errors);
			setImage(iR4, cont);
		}
		// Runs whether or not the previous steps succeeded, so the AES key file is deleted before
		// the payload is unpacked or any failure is reported.
		KeyMaterialFiles.deleteQuietly(aesKeyFile);
		if (cont && step5_unzipPayload.isSelected()) {
			cont = new FileZipper().unzipFiles(new File(payloadZIP), new File(stepDir), errors);
			setImage(iR5, cont);
		}
		// check the signature with the FSB certificate
		if (cont && step6_validateSignature.isSelected()) {
			// Checks the signed XML against the FSB certificate path. On failure, this adds its
			// own message after anything the verifier put into errors.
			cont = new XmlDigitalSignatureVerifier().isXmlDigitalSignatureValid(signedXML, pathToFSBPublicKeyTF.getText(),
					errors);
			if (!cont) {
				errors.add("The signature of " + signedXML + " is NOT valid for the FSB certificate: "
						+ pathToFSBPublicKeyTF.getText());
			}
			setImage(iR6, cont);
		}
		// Extraction and copying run without a checkbox whenever the earlier steps succeeded. The
		// copy runs only if extraction returned true, and overwriteResponseFilesCB decides whether
		// an existing target is replaced.
		if (cont) {
			cont = xmlUtils.extractContentFromSignedXML(signedXML, contentXML, errors) && Utils.copyFile2(
					new File(contentXML).toPath(), target.toPath(), overwriteResponseFilesCB.isSelected(), errors);
		}

		if (cont) {
			transDetailsArea.setText("FSB response extracted to: " + target.getAbsolutePath());
			manager.showNotification("Processing successful", "FSB response extracted to: " + target.getAbsolutePath(),
					true);
		} else {
			showDeliveryResult(errors);
		}
	}

	/**
	 * Appends one line per problem and returns true only when nothing was appended.
	 * getPrivateKeyFromFile may also append its own message to the same builder.
	 */
	private boolean verifyConfiguration(StringBuilder errorMessage) {

		if (pathToPrivateKeyTF.getText().isEmpty()) {
			errorMessage.append("Please enter your private key PEM or key store (PFX/p12/p7c).\n");
		} else {
			// Set password if there is one defined
			String passwd = null;
			// An empty password field is passed on as null rather than as an empty string.
			if (!privKeyPWF.getText().isEmpty()) {
				passwd = privKeyPWF.getText();
			}
			// Verify if our private key is valid
			PrivateKey key = new KryptoUtil().getPrivateKeyFromFile(pathToPrivateKeyTF.getText(), passwd, errorMessage);
			if (key == null) {
				errorMessage.append("Private key read error, please verify your entry.\n");
			}
		}

		// The FSB certificate is checked only when a path is set, so an empty field passes. A
		// non-null result from authorityCertificateProblem is used as the problem text.
		if (!pathToFSBPublicKeyTF.getText().isEmpty()) {
			String certProblem = AESKeyUtils.authorityCertificateProblem(pathToFSBPublicKeyTF.getText(), "FSB (DSF)");
			if (certProblem != null) {
				errorMessage.append(certProblem);
			}
		}

		// Checks workingDirTF, not the transmission or response output directory fields.
		File workingDir = new File(workingDirTF.getText());
		if (workingDir == null || !workingDir.exists() || !workingDir.canWrite()) {
			errorMessage.append("Working Directory: " + workingDirTF.getText()
					+ " does not exists or is write protected\n");
		}
		return errorMessage.length() == 0;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable dataNode) {
		// TODO set button style
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// TODO set listener

	}

	@Override
	public void clearForm() {
		// TODO clear form

	}

}
