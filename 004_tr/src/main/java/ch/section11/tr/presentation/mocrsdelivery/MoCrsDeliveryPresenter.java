/*
 * Drives a JavaFX screen that turns one payload XML file into a transmission archive. Start-up
 * loads the key paths, key password and working directory from the configuration file into the
 * fields, and later edits to those fields are written back to that same file. The start action
 * checks the inputs and key files. It then passes the payload through the injected step commands
 * in a fixed order: schema validation, signing, compression, content encryption, key encryption
 * and ZIP packaging. Each step runs only if its check box is ticked and every earlier check
 * passed. Each step reads the previous step's output file, and all files are named after the
 * payload's message reference ID.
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
import ch.section11.tr.crypto.KryptoUtil;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.fatca2.LegacyXLSMUtils;
import ch.section11.tr.mo.MessageSpecType;
import ch.section11.tr.model.crs.MoCrsConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoCrsDeliveryPresenter extends AbstractPresenter implements Initializable {
	/**
	 * Shared by every instance and used for diagnostics in the chooser and start handlers.
	 */
	static final Logger logger = LoggerFactory.getLogger(MoCrsDeliveryPresenter.class);

	/**
	 * Holds the persisted key paths, password and delivery working directory; filled from
	 * configFile at start-up and written back by saveConfig.
	 */
	@Inject
	MoCrsConfiguration crsConfig;
	@Inject
	MacaoUtils moUtils;
	@Inject
	AESKeyUtils aesUtils;
	@Inject
	XMLUtils xmlUtils;
	@Inject
	LegacyXLSMUtils legacyXmlUtils;
	@Inject
	FatcaXlsmUtils xlsmUtils;

	// Business-Steps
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

	// Response
	@Inject DecryptAESCmd step3_repsonse;

	/**
	 * A relative path, so it resolves against the process's current directory rather than the
	 * user's home or the working directory field.
	 */
	private File configFile = new File("TR-moConfig.xml");

	@FXML
	private TextArea transDetailsArea;

	@FXML
	private VBox transRightBox;

	@FXML private TextField pathToPublicKeyTF;
	@FXML private TextField pathToPrivateKeyTF;
	/**
	 * Its text is stored in the configuration together with the key paths and is re-read into the
	 * field on every start.
	 */
	@FXML private PasswordField privKeyPWF;

	@FXML private TextField pathToFSBPublicKeyTF;
	@FXML private TextField workingDirTF;
	
	

	// CheckBoxes for Steps
	@FXML private CheckBox step1_validateXML;
	@FXML private CheckBox step2_signXML;
	@FXML private CheckBox step3_compressXML;
	@FXML private CheckBox step4_encryptXML;
	@FXML private CheckBox step5_encryptAES;

	@FXML private CheckBox step8_createZIP;

	// Version
	@FXML private ComboBox<String> moVersionCB;

	// ImageViews
	@FXML private ImageView iP1;
	@FXML private ImageView iP2;
	@FXML private ImageView iP3;
	@FXML private ImageView iP4;
	@FXML private ImageView iP5;
	@FXML private ImageView iP8;

	@FXML private TextField pathToPayloadXMLTF;
	@FXML private CheckBox overwriteFilesCB;

	// Manage transmission archves
	@FXML private TextField transWorkingDirTF;

	@FXML private Button startButton;

	/************************************************************************************************/
	// FSB Response handling
	// CheckBoxes for Steps
	@FXML private CheckBox step1_unzip;
	@FXML private CheckBox step3_decryptAESKey;
	@FXML private CheckBox step4_senderPayload;
	@FXML private CheckBox step5_unzipPayload;
	@FXML private CheckBox step6_validateSignature;

	@FXML private ImageView iR1;
	@FXML private ImageView iR3;
	@FXML private ImageView iR4;
	@FXML private ImageView iR5;
	@FXML private ImageView iR6;

	@FXML private TextField pathToFSBResponseTF;
	@FXML private CheckBox overwriteResponseFilesCB;

	@FXML private TextField responseOutputDirTF;

	/**
	 * Called to initialize a controller after its root element has been completely
	 * processed.
	 *
	 * @param location
	 *            The location used to resolve relative paths for the root object,
	 *            or <tt>null</tt> if the location is not known.
	 * @param resources
	 *            The resources used to localize the root object, or <tt>null</tt>
	 *            if the root object was not localized.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Order matters: fields are filled before the listeners are added, so loading the stored
		// values does not immediately trigger a save of the configuration.
		fillAndBind();
		addListener();
	}

	/**
	 * Fill simple combo boxes of the wizards and bind them to the related objects
	 */
	private void fillAndBind() {
		// load configuration
		crsConfig.loadFromFile(configFile);
		// Runs after loading so the fields show the stored values; the ComboBox and popover setup
		// below do not depend on it.
		setValuesFromConfig();

		moVersionCB.getItems().add("1.1");
		moVersionCB.getItems().add("1.2");
		moVersionCB.getItems().add("1.3");
		// Index 2 is the third item added, so version 1.3 is the default schema.
		moVersionCB.getSelectionModel().select(2);
		popover = createPopOver();
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);
	}

	/**
	 * The archive output and response output fields both start at the stored delivery working
	 * directory, but only workingDirTF is later saved back.
	 */
	private void setValuesFromConfig() {
		pathToFSBPublicKeyTF.setText(crsConfig.getPathToFSBPublicKey());
		pathToPrivateKeyTF.setText(crsConfig.getPathToFIPrivateKey());
		pathToPublicKeyTF.setText(crsConfig.getPathToFIPublicKey());
		workingDirTF.setText(crsConfig.getDeliveryWorkingDirectory());
		transWorkingDirTF.setText(crsConfig.getDeliveryWorkingDirectory());
		responseOutputDirTF.setText(crsConfig.getDeliveryWorkingDirectory());
		privKeyPWF.setText(crsConfig.getPrivateKeyPassword());
	}

	/** Installs Event Listeners for UI Controls */
	private void addListener() {

		// One listener serves all five persisted fields, so every change, even a single keystroke,
		// rewrites the whole configuration file.
		ChangeListener<? super Object> configChangeListener = new ChangeListener<Object>() {

			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				// Skips null values and changes that leave the text equal, so those cause no file
				// write.
				if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
					saveConfig();
				}
			}
		};

		// transWorkingDirTF and responseOutputDirTF are not watched, so choices made in them last
		// only for the current session.
		pathToPublicKeyTF.textProperty().addListener(configChangeListener);
		pathToPrivateKeyTF.textProperty().addListener(configChangeListener);
		privKeyPWF.textProperty().addListener(configChangeListener);
		pathToFSBPublicKeyTF.textProperty().addListener(configChangeListener);
		workingDirTF.textProperty().addListener(configChangeListener);
	}

	/**
	 * Copies all five persisted fields, not only the one that changed, into the configuration and
	 * writes it to configFile.
	 */
	protected void saveConfig() {
		crsConfig.setPathToFIPrivateKey(pathToPrivateKeyTF.getText());
		crsConfig.setPathToFIPublicKey(pathToPublicKeyTF.getText());
		crsConfig.setPathToFSBPublicKey(pathToFSBPublicKeyTF.getText());
		crsConfig.setDeliveryWorkingDirectory(workingDirTF.getText());
		crsConfig.setPrivateKeyPassword(privKeyPWF.getText());
		crsConfig.saveConfigurationDataToFile(this.configFile);
	}

	/**
	 * Opens the chooser in the last used folder. A chosen file sets the field, which fires the
	 * change listener and saves the configuration, and then becomes the new last used folder.
	 * Cancelling leaves everything unchanged.
	 */
	@FXML
	private void handlePublicKeyFileChooserClick() {
		initFC("Select Public Key Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToPublicKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	/**
	 * Same flow as the public key chooser, but fills the FSB public key path, which
	 * verifyConfiguration later reads as a PKCS7 certificate.
	 */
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

	/**
	 * Same flow as the public key chooser, filling the private key path that verifyConfiguration
	 * tries to open with the password field.
	 */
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

	/**
	 * The dialog starts at whatever the field currently holds. The isDirectory check means a
	 * cancelled or non-directory result leaves the field unchanged.
	 */
	@FXML
	private void handleWorkingDirFileChooserClick() {
		initDC("Select Working Directory", new File(workingDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			workingDirTF.setText(workDir.getAbsolutePath());
		}
	}
	
	
	/**
	 * Sets only the response output field, which has no listener, so the choice is not persisted.
	 */
	@FXML
	private void handleResponseOutputDir() {
		initDC("Select Output Directory", new File(responseOutputDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			responseOutputDirTF.setText(workDir.getAbsolutePath());
		}
	}


	/**
	 * Remembers its folder under its own preference key, so response files and payloads each
	 * reopen where they were last picked.
	 */
	@FXML
	private void handleResponseZIPFileChooserClick() {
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

	/**
	 * Sets the folder under which the start action creates its processed, failed, upload and temp
	 * subfolders; this choice is not persisted.
	 */
	@FXML
	private void handleTransOutputDirClick() {
		initDC("Select Working Directory", new File(transWorkingDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			transWorkingDirTF.setText(workDir.getAbsolutePath());
		}
	}

	/**
	 * Uses the separate payloadFolder preference key, so the payload chooser reopens in its own
	 * last folder.
	 */
	@FXML
	private void handlePayloadFileChooserClick() {
		initFC("Select FATCA XML File (Payload)", Utils.getLastUsedFolderAsFile("payloadFolder"), null,
				new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
		File xml = fC.showOpenDialog(manager.getStage());
		if (xml != null) {
			pathToPayloadXMLTF.setText(xml.getAbsolutePath());
			Utils.setPreferences("payloadFolder", xml.getParent());
		}
	}
	
	/**
	 * Collects every problem in errors instead of stopping at the first one, then reports all of
	 * them together. If step 8 is unchecked or any earlier step failed, the source file is copied
	 * to the failed folder instead of processed, so a run without the ZIP step always counts as
	 * failed.
	 */
	@FXML
	private void handleStartArchiveClick() {

		ArrayList<String> errors = new ArrayList<>();
		// Stays true only while every check and step so far has succeeded; each later step tests
		// it before running.
		boolean cont = true;

		String payloadPath = pathToPayloadXMLTF.getText();

		boolean overwriteFiles = overwriteFilesCB.isSelected();

		transWorkingDirTF.getText();

		// An empty payload path skips the directory and key checks entirely, so only this one
		// message is reported.
		if (payloadPath.isEmpty()) {
			cont = false;
			errors.add("Please select a Payload XML File!");
		} else {

			if (transWorkingDirTF.getText().isEmpty()) {
				errors.add("No output directory is set.");
				cont = false;
			}
			// verify configuration
			StringBuilder errorMessage = new StringBuilder();
			// verifyConfiguration is evaluated first so the key and working directory checks still
			// run and report even when the output directory is missing.
			cont = verifyConfiguration(errorMessage) && cont;
			// cont ist set true if no errors were found, i.e. errorMessage is empty
			if (!cont) {
				errors.add(errorMessage.toString());
			}
		}

		// Processing cycle for the payload file
		if (cont) {

			String[] fileList = null;
			// A path that does not exist skips all folder creation and processing and falls
			// through to the error at the end.
			if (new File(payloadPath).exists()) {
				// single file
				fileList = new String[] { payloadPath };
				// processed receives the source copy on success, failed receives it otherwise,
				// upload receives the finished ZIP, and temp holds one working folder per run.
				String processedDirPath = transWorkingDirTF.getText() + File.separator + "processed";
				String failedDirPath = transWorkingDirTF.getText() + File.separator + "failed";
				String uploadDirPath = transWorkingDirTF.getText() + File.separator + "upload";
				String tempDirPath = transWorkingDirTF.getText() + File.separator + "temp";
				// create directories
				File processedDir = generateDir(processedDirPath);
				File failedDir = generateDir(failedDirPath);
				File uploadDir = generateDir(uploadDirPath);
				generateDir(tempDirPath);
				// Iterate all added files
				for (String xmlFilePath : fileList) {
					// reset
					cont = true;

					// Processing steps
					if (cont) {
						// build temporary working directory name
						String utc = Utils.getUTCDateString();
						// Each run writes into its own folder under temp, named by the current UTC
						// date string.
						String stepWorkingDirPath = tempDirPath + File.separator + utc;
						File stepDir = new File(stepWorkingDirPath);
						// 1. Validate payload against the selected schema version
						if (cont && step1_validateXML.isSelected()) {
							// Each version passes a classpath location and a relative file
							// location of its schema to step1. If no version is selected, no
							// branch matches and validation is silently skipped with cont
							// unchanged.
							String xmlSchema = moVersionCB.getSelectionModel().getSelectedItem();
							if ("1.1".equalsIgnoreCase(xmlSchema)) {
								cont = step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs/mo/mo_aeoi_schema_v1.1.xsd",
										"resources/xsd/crs/mo/mo_aeoi_schema_v1.1.xsd", errors).isValid() && cont;
							} else if ("1.2".equalsIgnoreCase(xmlSchema)) {
								cont = step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs/mo12/mo_aeoi_schema_v1.2.xsd",
										"resources/xsd/crs/mo12/mo_aeoi_schema_v1.2.xsd", errors).isValid() && cont;
							} else if ("1.3".equalsIgnoreCase(xmlSchema)) {
								cont = step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs/mo13/mo_aeoi_schema_v1.3.xsd",
										"resources/xsd/crs/mo13/mo_aeoi_schema_v1.3.xsd", errors).isValid() && cont;
							}
							setImage(iP1, cont);
						}
						// create temporary working directory
						if (cont && !stepDir.exists()) {
							try {
								Files.createDirectory(stepDir.toPath());
							} catch (IOException e) {
								logger.error("Cannot create temp folder: " + stepDir.toPath(), e);
								cont = false;
								errors.add("Creation of folder: " + stepDir.toPath() + " failed.\n"
										+ e.getLocalizedMessage());
							}
						}
						// read message reference from xml file
						String fileName = "";
						// The message reference ID names every generated file. For an ID ABC, the
						// step outputs are ABC.xml, ABC_temp.zip, ABC, ABC_PlainKey, ABC_Key and
						// ABC.zip. This lookup runs even when validation failed.
						MessageSpecType spec = moUtils.extractMessageSpecFromXML(xmlFilePath);
						if (Objects.nonNull(spec)) {
							fileName = spec.getMessageRefId() + ".xml";
						} else {
							// An empty file name here only matters for the path strings below,
							// since cont now blocks every later step.
							cont = false;
							errors.add("Cannot read message specification information from XML file");
							fileName = "";
						}
						String outputXMLFileName = stepWorkingDirPath + File.separator + fileName;
						// 2. Sign Payload according XMLDSign
						if (cont && step2_signXML.isSelected()) {
							// Reads the original payload and writes the signed copy into the run
							// folder under the message-reference name, which step 3 then
							// compresses.
							cont = step2.invoke(xmlFilePath, outputXMLFileName, crsConfig, errors);
							setImage(iP2, cont);
						}
						// String.replace changes every ".xml" in the name, not only the suffix.
						String outputZIPFileName = stepWorkingDirPath + File.separator
								+ fileName.replace(".xml", "_temp.zip");
						// 3. Zip Payload
						if (cont && step3_compressXML.isSelected()) {
							// fileName is passed as the name the signed XML gets inside the
							// temporary ZIP.
							cont = step3.invoke(fileName, outputXMLFileName, outputZIPFileName, errors);
							setImage(iP3, cont);
						}
						String encryptedOutFile = stepWorkingDirPath + File.separator
								+ fileName.replace(".xml", "");
						// The unencrypted AES key written by step 4 and read back by step 5, which
						// encrypts it.
						String aesKeyFile = encryptedOutFile + "_PlainKey";
						// 4. Enrypt payload with AES key
						if (cont && step4_encryptXML.isSelected()) {
							cont = step4.invoke(outputZIPFileName, encryptedOutFile, aesKeyFile, errors);
							setImage(iP4, cont);
						}
						// Output of step 5; together with the encrypted payload it forms the two
						// entries of the final ZIP.
						String encryptedAesKeyFile = encryptedOutFile + "_Key";
						// 5. Encrypt key with X509Cert
						if (cont && step5_encryptAES.isSelected()) {
							cont = step5.invoke(aesKeyFile, encryptedAesKeyFile, crsConfig, errors);
							setImage(iP5, cont);
						}
						// 8. Zip Files according IDES
						if (cont && step8_createZIP.isSelected()) {
							// The encrypted payload and the encrypted key are packed under plain
							// entry names without folders: for ID ABC, the entries are ABC and
							// ABC_Key.
							String[] files = new String[2];
							files[0] = encryptedOutFile;
							files[1] = encryptedAesKeyFile;
							String[] filesPath = new String[2];
							filesPath[0] = fileName.replace(".xml", "");
							filesPath[1] = fileName.replace(".xml", "_Key");
							String targetZip = stepWorkingDirPath + File.separator
									+ fileName.replace(".xml", ".zip");
							cont = step8.invoke(files, filesPath, targetZip, errors);
							// move target zip to dest dir
							if (cont) {
								// The overwrite check box controls both the move of the ZIP into
								// upload and the copy of the original payload into processed.
								Utils.moveFile(new File(targetZip).toPath(), uploadDir.toPath(), overwriteFiles);
								// copy origin file to processed
								Utils.copyFile(new File(xmlFilePath).toPath(), processedDir.toPath(), overwriteFiles,
										new ArrayList<>());
							}
							setImage(iP8, cont);
						} else {
							// copy origin xml file to failed dir
							Utils.copyFile(new File(xmlFilePath).toPath(), failedDir.toPath(), overwriteFiles,
									new ArrayList<>());
						}
					}
				}
			} else {
				// Reached only when the configuration checks passed but the payload path points to
				// nothing.
				errors.add("File: " + payloadPath + " is empty or does not exists.");
				cont = false;
			}
		}

		if (!errors.isEmpty()) {
			// Messages are separated by blank lines and shown both in the details area and in an
			// error dialog. On success, the area is cleared instead.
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
	
	
	
	@FXML
	private void handleStartExtractFSBResponseClick() {
	}
	
	@Override
	public void clearForm() {
	}

	/**
	 * Verifies the key files and the working directory. Problems found are appended to errorMessage.
	 * @param errorMessage collects the error texts
	 * @return true if no errors were found
	 */
	private boolean verifyConfiguration(StringBuilder errorMessage) {

		// Test Private key
		if (pathToPrivateKeyTF.getText().isEmpty()) {
			errorMessage.append("Please enter your private key PEM or key store (PFX/p12/p7c).\n");
		} else {
			// Try to read the key
			String passwd = null;
			if (!privKeyPWF.getText().isEmpty()) {
				passwd = privKeyPWF.getText();
			}
			PrivateKey key = new KryptoUtil().getPrivateKeyFromFile(pathToPrivateKeyTF.getText(), passwd, errorMessage);
			if (key == null) {
				errorMessage.append("Private key read error, please verify your entry.\n");
			}
		}

		// FSB public key
		if (!pathToFSBPublicKeyTF.getText().isEmpty()) {
			// Try to read the key
			PublicKey certi = new KryptoUtil().getStoredPublicKeyPKCS7(pathToFSBPublicKeyTF.getText());
			// Only checked when a path is entered, so a blank FSB key path passes verification.
			if (certi == null) {
				errorMessage.append("ISR X509 certificate read error, please verify your entry.\n");
			}
		}

		// Test Working dir
		File workingDir = new File(workingDirTF.getText());
		// Checks the configured working directory, not the output directory the start action
		// writes into.
		if (workingDir == null || !workingDir.exists() || !workingDir.canWrite()) {
			errorMessage.append(
					"Working Directory: " + workingDirTF.getText() + " does not exists or is write protected\n");
		}
		// Any text appended by the key readers counts as a failure, since the result depends only
		// on whether errorMessage is still empty.
		return errorMessage.length() == 0;
	}
	
	/** 
	 * Not used here.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	/**
	 * This presenter ignores a close-button listener handed to it; in fillAndBind, the listener is
	 * given to the progress view's presenter instead.
	 */
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

}
