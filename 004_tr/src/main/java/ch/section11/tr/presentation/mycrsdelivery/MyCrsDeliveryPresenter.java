/*
 * Drives a JavaFX screen that turns one CRS payload XML into a transmission ZIP by running a chain
 * of injected commands: schema validation, signing, compression, payload encryption, AES key
 * encryption, sender metadata creation and zipping. Key paths, password, working directory and the
 * ID are loaded from a local config file into the form when the screen opens, and saveConfig
 * writes them back after a run that ends with no failed step. Each step reads what the earlier
 * step wrote inside a per-run folder under the working directory's temp subfolder. A step runs
 * only if its checkbox is ticked and no earlier step failed. verifyConfiguration checks keys and
 * directory both for the Check button and before every run, and all errors gather in one list
 * shown at the end.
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
import ch.section11.tr.crypto.KryptoUtil;
import ch.section11.tr.fatca2.LegacyXLSMUtils;
import ch.section11.tr.model.crs.MyCrsConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.FileExtension;
import ch.section11.tr.util.FileNamingRules;
import ch.section11.tr.util.FileType;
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
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyCrsDeliveryPresenter extends AbstractPresenter implements Initializable {

	final static Logger logger = LoggerFactory.getLogger(MyCrsDeliveryPresenter.class);

	/**
	 * Exactly four digits. This is used only to color the tax year field and never blocks a run.
	 */
	private static final String YEAR_PATTERN = "[0-9]{4}";
	/**
	 * Exactly eight digits. Like YEAR_PATTERN, it only drives the ID field's background.
	 */
	private static final String ID_PATTERN = "[0-9]{8}";
	
	@Inject
	MyCrsConfiguration crsConfig;

	@Inject
	AESKeyUtils aesUtils;
	@Inject
	XMLUtils xmlUtils;
	@Inject
	LegacyXLSMUtils legacyXmlUtils;

	/**
	 * The commands are numbered to match the checkboxes and status images; there is no step7 in
	 * fields, checkboxes or images.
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
	 * A relative path, so it resolves against the JVM's current directory, not against the working
	 * directory chosen in the form.
	 */
	private File configFile = new File("TR-MyDeliveryConfig.xml");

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

	/**
	 * One status image per step, passed to setImage together with that step's outcome.
	 */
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

	public void initialize(URL location, ResourceBundle resources) {

		fillAndBind();

		addListener();
	}

	@FXML
	private void handleCheckConfigClick() {
		StringBuilder errorMessage = new StringBuilder();
		boolean isValid = verifyConfiguration(errorMessage);
		if (isValid) {
			manager.showNotification("Configuration Check", "No issues found!", true);
		} else {
			manager.showWarning("Configuration Check", errorMessage.toString(), "Configuration Check Failed!", "OK");
		}
		// On success errorMessage is empty, so this also clears any earlier report.
		transDetailsArea.setText(errorMessage.toString());
	}

	private void fillAndBind() {
		// The config must be loaded before setValuesFromConfig copies it into the fields.
		crsConfig.loadFromFile(configFile);
		setValuesFromConfig();

		// The first item, 2.0, is selected by default. Both handlers treat anything other than
		// "OECD XML 1.0" as the 2.0 schema.
		xmlVersionCB.getItems().add("OECD XML 2.0");
		xmlVersionCB.getItems().add("OECD XML 1.0");
		xmlVersionCB.getSelectionModel().selectFirst();

		popover = createPopOver();
		// The progress view's close button is wired to the inherited eventHandler.
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);

		// highlight tax year and ID fields whose content does not match the expected pattern
	    taxYearTF.textProperty().addListener((ChangeListener)
	            (observable, oldValue, newValue) -> {
	                // Reacts only when the text really changes, ignoring case. Empty text counts
	                // as acceptable, so clearing the field resets its style. For example "12345"
	                // is marked and "1234" is not.
	                if (Objects.nonNull(newValue) && !((String)newValue).equalsIgnoreCase(((String)oldValue))) {
	                    if (!((String)newValue).matches(YEAR_PATTERN) && !((String)newValue).isEmpty()) {
	                    	taxYearTF.setStyle("-fx-background-color: #DB5427");
	                    } else {
	                    	taxYearTF.setStyle("-fx-background-color: #FEFEFE");
	                    }
	                }
	            });                
	    
	    myCrsIdTF.textProperty().addListener((ChangeListener)
	            (observable, oldValue, newValue) -> {
	                if (Objects.nonNull(newValue) && !((String)newValue).equalsIgnoreCase(((String)oldValue))) {
	                    // Same rule as for the year: "1234567" (seven digits) is marked,
	                    // "12345678" or an empty field resets the style.
	                    if (!((String)newValue).matches(ID_PATTERN)  && !((String)newValue).isEmpty()) {
	                    	myCrsIdTF.setStyle("-fx-background-color: #DB5427");		                    	
	                    } else {
	                    	myCrsIdTF.setStyle("-fx-background-color: #FEFEFE");
	                    }
	                }
	            });                
		
	}

	/**
	 * Copies only the six persisted values; the sender, receiver, year, file ID and metadata
	 * fields are not filled from config.
	 */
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

		// Mirrors setValuesFromConfig and writes the same six values, including the key password,
		// to configFile.
		crsConfig.setPathToFIPrivateKey(pathToPrivateKeyTF.getText());
		crsConfig.setPathToFIPublicKey(pathToPublicKeyTF.getText());
		crsConfig.setPathToHCTAPublicKey(pathToHCTAPublicKeyTF.getText());
		crsConfig.setWorkingDirectory(workingDirTF.getText());
		crsConfig.setPrivateKeyPassword(privKeyPWF.getText());
		crsConfig.setIN(myCrsIdTF.getText());
		crsConfig.saveConfigurationDataToFile(configFile);

	}

	@FXML
	private void handlePublicKeyFileChooserClick() {
		// A cancelled dialog gives null and leaves the field unchanged. A chosen file's parent
		// becomes the last used folder for the next key dialog.
		initFC("Select Public Key Certificate", Utils.getLastUsedFolderAsFile(), null, new FileChooser.ExtensionFilter("All File", new String[] {"*.*"}));
		File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToPublicKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}
	
	@FXML
	private void handleISRPublicKeyFileChooserClick() {
		initFC("Select Receiver Public Key Certificate", Utils.getLastUsedFolderAsFile(), null, new FileChooser.ExtensionFilter("All File", new String[] {"*.*"}));
		File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToHCTAPublicKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handlePrivateKeyFileChooserClick() {
		initFC("Select Private Key Certificate", Utils.getLastUsedFolderAsFile(), null, new FileChooser.ExtensionFilter("All File", new String[] {"*.*"}));
		File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToPrivateKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}



	@FXML
	private void handleWorkingDirFileChooserClick() {

		// The dialog starts at the current field text, and only a result that is a directory is
		// accepted.
		initDC("Select Working Directory", new File(workingDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null) {
			if (workDir.isDirectory()) {
				workingDirTF.setText(workDir.getAbsolutePath());
			}
		}
	}

	@FXML
	private void handlePayloadFileChooserClick() {

		// Uses its own "payloadFolder" preference, kept apart from the last used folder of the key
		// dialogs.
		initFC("Select FATCA XML File (Payload)", Utils.getLastUsedFolderAsFile("payloadFolder"), null,
				new FileChooser.ExtensionFilter("XML", new String[] {"*.xml"}),
				new FileChooser.ExtensionFilter("All File", new String[] {"*.*"}));

		File xml = fC.showOpenDialog(manager.getStage());
		if (xml != null) {
			ArrayList<String> errors = new ArrayList<String>();
			
			// The file is validated at once against the schema selected in the combo box. Because
			// changing the combo later does not revalidate the field, step1 checks the file again
			// when the run starts.
			String xmlSchema = xmlVersionCB.getSelectionModel().getSelectedItem();
			boolean valid = false;
			if ("OECD XML 1.0".equalsIgnoreCase(xmlSchema)) {
				valid = step1.invoke(xml.getAbsolutePath(), "/ch/section11/tr/xsd/crs/CrsXML_v1.0.xsd", "resources/xsd/crs/CrsXML_v1.0.xsd", errors).isValid();
			} else {
				valid = step1.invoke(xml.getAbsolutePath(), "/ch/section11/tr/xsd/crs2/CrsXML_v2.0.xsd", "resources/xsd/crs2/CrsXML_v2.0.xsd", errors).isValid();
			}
			// Only a valid file is kept. On failure the field is cleared, so
			// handleStartArchiveClick will refuse to run.
			if (valid) {
				pathToPayloadXMLTF.setText(xml.getAbsolutePath());
				Utils.setPreferences("payloadFolder", xml.getParent());
			} else {
				pathToPayloadXMLTF.clear();
				manager.showValidationError("Not a valid OECD XML file:", errors);
			}
		}
	}



	
	@FXML
	private void handleStartArchiveClick() {
		ArrayList<String> errors = new ArrayList<>();
		boolean cont = true;

		String payloadPath = pathToPayloadXMLTF.getText();
		boolean overwriteFiles = overwriteFilesCB.isSelected();

		// An empty payload path skips every other check, including verifyConfiguration, so only
		// this one message is reported.
		if (payloadPath.isEmpty()) {
			cont = false;
			errors.add("Please select a Payload XML File!");
		} else {
			if (workingDirTF.getText().isEmpty()) {
				errors.add("No output directory is set.");
				cont = false;
			}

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

			StringBuilder errorMessage = new StringBuilder();
			// The whole configuration report is added as one entry, and a failure stops the run
			// just like a missing field.
			boolean configValid = verifyConfiguration(errorMessage);
			if (!configValid) {
				errors.add(errorMessage.toString());
			}
			cont = configValid && cont;
		}

		String processedDirPath = workingDirTF.getText() + File.separator + "processed";
		String failedDirPath = workingDirTF.getText() + File.separator + "failed";
		String uploadDirPath = workingDirTF.getText() + File.separator + "upload";
		String tempDirPath = workingDirTF.getText() + File.separator + "temp";

		// generateDir is called for all four subfolders before cont is checked, so it is called
		// even when the run is refused.
		File processedDir = generateDir(processedDirPath);
		File failedDir = generateDir(failedDirPath);
		File uploadDir = generateDir(uploadDirPath);
		generateDir(tempDirPath);

		if (cont) {
			String[] fileList = null;

			if (new File(payloadPath).exists()) {
				// The list only ever holds the single payload path, so the loop runs once and cont
				// is reset for that file.
				fileList = new String[] {payloadPath};

				for ( String xmlFilePath : fileList ) {
					cont = true;

					String utc = Utils.getUTCDateString();
					// Each run gets its own folder under temp, named by Utils.getUTCDateString().
					String stepWorkingDirPath = tempDirPath + File.separator + utc;
					File stepDir = new File(stepWorkingDirPath);

					// Validation appends its messages to errors, and a failure stops every later
					// step.
					if (cont && step1_validateXML.isSelected()) {
						String xmlSchema = xmlVersionCB.getSelectionModel().getSelectedItem();
						if ("OECD XML 1.0".equalsIgnoreCase(xmlSchema)) {
							cont =step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs/CrsXML_v1.0.xsd", "resources/xsd/crs/CrsXML_v1.0.xsd", errors).isValid() && cont;
						} else {
							cont =step1.invoke(xmlFilePath, "/ch/section11/tr/xsd/crs2/CrsXML_v2.0.xsd", "resources/xsd/crs2/CrsXML_v2.0.xsd", errors).isValid() && cont;
						}
						setImage(iP1, cont);
					}

					// The step folder is created only after validation passes. The exists check
					// keeps Files.createDirectory from failing when the same timestamp folder is
					// already there.
					if (cont && (!stepDir.exists())) {
						try {
							Files.createDirectory(stepDir.toPath());
						} catch (IOException e) {
							logger.error("Cannot create temp folder: " + stepDir.toPath(), e);
							cont = false;
							errors.add("Creation of folder: " + stepDir.toPath() + " failed.\n" + e.getLocalizedMessage());
						}
					}

					// File names use the ID stored in crsConfig, which picks up edits to the ID
					// field only after saveConfig has run.
					String fileName = FileNamingRules.MY_PAYLOAD.getStringInstance(crsConfig.getIN(), FileType.Payload.name(), FileExtension.XML.extension());
					String outputXMLFileName = stepWorkingDirPath + File.separator + fileName;

					if (cont && step2_signXML.isSelected()) {
						// Signing reads the original payload and writes outputXMLFileName, which
						// compression then reads.
						cont = step2.invoke(xmlFilePath, outputXMLFileName, crsConfig, errors);
						setImage(iP2, cont);
					}

					String zipFileName = FileNamingRules.MY_PAYLOAD.getStringInstance(crsConfig.getIN(), FileType.Payload.name(), FileExtension.ZIP.extension());
					String outputZIPFileName = stepWorkingDirPath + File.separator + zipFileName;

					if (cont && step3_compressXML.isSelected()) {
						// Compression gets both the bare file name and the full path of the signed
						// XML.
						cont = step3.invoke(fileName, outputXMLFileName, outputZIPFileName, errors);
						setImage(iP3, cont);
					}

					String outFile = FileNamingRules.MY_PAYLOAD.getStringInstance(crsConfig.getIN(), FileType.Payload.name(), FileExtension.NONE.extension());
					String encryptedOutFile = stepWorkingDirPath + File.separator + outFile;
					// aesKeyFile links step4 and step5: it is step4's third argument and step5's
					// first.
					String aesKeyFile = encryptedOutFile + "_PlainKey";

					if (cont && step4_encryptXML.isSelected()) {
						cont = step4.invoke(outputZIPFileName, encryptedOutFile, aesKeyFile, errors);
						setImage(iP4, cont);
					}

					// Same naming rule as the payload, but with FileType.Key.
					String keyFileName = FileNamingRules.MY_PAYLOAD.getStringInstance(crsConfig.getIN(), FileType.Key.name(), FileExtension.NONE.extension());
					String encryptedAesKeyFile = stepWorkingDirPath + File.separator + keyFileName;
					if (cont && step5_encryptAES.isSelected()) {
						cont = step5.invoke(aesKeyFile, encryptedAesKeyFile, crsConfig, errors);
						setImage(iP5, cont);
					}

					String senderMetadataFileName = FileNamingRules.MY_PAYLOAD.getStringInstance(crsConfig.getIN(), FileType.Metadata.name(), FileExtension.XML.extension());
					String senderMetadataFile = stepWorkingDirPath + File.separator + senderMetadataFileName;

					if (cont && step6_createSenderMetadata.isSelected()) {
						String senderCountyCd = senderCountryCdTF.getText();
						String receiverCountyCd = receiverCountryCdTF.getText();
						// The ID for the metadata comes from crsConfig, not from the text field.
						String giin = crsConfig.getIN();
						String senderFileID = senderFileIdTF.getText();
						String taxYear = taxYearTF.getText();
						String email = eMailTF.getText();
						String originTransID = origTransIDTF.getText();
						boolean isRevisioned = revIndiRB.isSelected();
						// Note the argument order: the receiver country comes before the sender
						// country.
						cont = step6.invoke(giin, senderFileID, taxYear, receiverCountyCd, senderCountyCd, senderMetadataFile, email, originTransID, isRevisioned, errors);
						setImage(iP6, cont);
					}

					if (cont && step8_createZIP.isSelected()) {
						// files and filesPath line up index by index: each full path is paired
						// with its bare name.
						String[] files = {encryptedOutFile, encryptedAesKeyFile, senderMetadataFile};
						String[] filesPath = {outFile, keyFileName, senderMetadataFileName};
						// The transmission name is built from the stored ID and the tax year text.
						String targetZipName = FileNamingRules.MY_TRANSMISSION_FILE.getStringInstance(crsConfig.getIN(), taxYearTF.getText());
						String targetZip = stepWorkingDirPath + File.separator + targetZipName;
						cont = step8.invoke(files, filesPath, targetZip, errors);

						if (cont) {
							// On success the ZIP is moved to upload and the original payload is
							// copied to processed, both honoring the overwrite checkbox.
							Utils.moveFile(new File(targetZip).toPath(), uploadDir.toPath(), overwriteFiles);
							Utils.copyFile(new File(xmlFilePath).toPath(), processedDir.toPath(), overwriteFiles, new ArrayList<>());
						}

						setImage(iP8, cont);
					} else { // Archive was not processed successful
						Utils.copyFile(new File(xmlFilePath).toPath(), failedDir.toPath(), overwriteFiles, new ArrayList<>());
					}
				}
			} else {
				errors.add("File: " + payloadPath + " is empty or does not exists.");
				cont = false;
			}
			// The form values are saved only when the run ends with cont still true.
			if (cont) {
				saveConfig();
			}
		}
		if (!errors.isEmpty()) {
			// Errors are joined with a blank line between them and shown both in the details area
			// and in an error dialog.
			String errorMessage = errors
				.stream()
				.collect(Collectors.joining("\n\n"));
			transDetailsArea.setText("The following errors occured during the processing:\n\n" + errorMessage);
			manager.showError("Processing failed!", "The following errors occured during the processing:\n\n" + errorMessage, "Processing failed!", "OK");
		} else {
			// With no errors the details area is cleared and a notification links to the upload
			// folder.
			transDetailsArea.clear();
			manager.showLinkNotification("File created in folder: " + uploadDir.getName() + " successful.", uploadDir.getAbsolutePath(), 1);
		}
	}

	@FXML
	private void handleAddSenderFileID() {
		DateTimeFormatter dF = DateTimeFormatter.ofPattern("yyyyMMdd");
		String runningNumber = "";
		TextInputDialog dialog = null;
		Optional<String> result = null;

		// Offers "0001" as the default sequence number. The entry is not checked against the
		// four-digit rule in the header.
		dialog = new TextInputDialog("0001");
		dialog.setTitle("Sender File ID Sequence Number");
		dialog.setHeaderText("Malaysian Metadata Senderfile ID requires a 4 digits character (0000 \u2013 9999) sequence number");
		dialog.setContentText("Please enter:");

		// Cancelling gives an empty Optional, which leaves the sender file ID unchanged.
		result = dialog.showAndWait();

		if (result.isPresent()) {
			runningNumber = result.get();

			// Built as "CRS_MY", then the ID field, today's date as yyyyMMdd and the entered
			// number. For example ID 12345678 with 0001 gives "CRS_MY12345678" + yyyyMMdd +
			// "0001".
			String id = "CRS_MY" + myCrsIdTF.getText() + LocalDateTime.now().format(dF) + runningNumber;
			senderFileIdTF.setText(id);
		} else {
			return;
		}
	}

	
	/**
	 * @param errorMessage
	 * 
	 * @return <code>true</code>
	 * 		configuration is ok
	 */
	private boolean verifyConfiguration(StringBuilder errorMessage) {

		// verify user's private key
		if (pathToPrivateKeyTF.getText().isEmpty()) {
			
			// Each failed check appends its own line, and the method's result depends only on
			// whether anything was appended.
			errorMessage.append("Please enter your private key PEM or key store (PFX/p12/p7c).\n");
		} else {
			String passwd = null;
			// An empty password field is passed on as null.
			if (!privKeyPWF.getText().isEmpty()) {
				passwd = privKeyPWF.getText();
			}
			// errorMessage is handed to the loader as well, and a null key adds a generic line
			// after it.
			PrivateKey key = new KryptoUtil().getPrivateKeyFromFile(pathToPrivateKeyTF.getText(), passwd, errorMessage);
			if (key == null) {
				errorMessage.append("Private key read error, please verify your entry.\n");
			}
		}
		// verify user's public key
		if (pathToPublicKeyTF.getText().isEmpty()) {
			errorMessage.append("Please enter your X509 certificate (public key).\n");
		} else {
			// checkValidity throws when the certificate is expired or not yet valid. Any exception
			// is turned into a message.
			X509Certificate certi = new KryptoUtil().getStoredX509Cert(pathToPublicKeyTF.getText());
			if (certi == null) {
				errorMessage.append("Public Key X509 certificate read error, please verify your entry.\n");
			}
			try {
				certi.checkValidity();
			} catch (Exception e) {
				errorMessage.append("Public Key X509 certificate error:\n " + e.getLocalizedMessage());
			}
		}
		// verify receiver public key
		if (!pathToHCTAPublicKeyTF.getText().isEmpty()) {			
			// The receiver certificate gets the same read and validity checks as the user's
			// certificate.
			X509Certificate certi = new KryptoUtil().getStoredX509Cert(pathToHCTAPublicKeyTF.getText());
			if (certi == null) {
				errorMessage.append("IRBM X509 certificate read error, please verify your entry.\n");
			}
			try {
				certi.checkValidity();
			} catch (Exception e) {
				errorMessage.append("ISR X509 certificate error:\n " + e.getLocalizedMessage());
			}
		} else {
			errorMessage.append("Please enter the path to the receiver's public key/certificate.\n");
		}

		// check working directory
		File workingDir = new File(workingDirTF.getText());
		// The key round trip below writes files, so it runs only for an existing, writable
		// directory.
		if ((workingDir == null) || (!workingDir.exists()) || (!workingDir.canWrite())) {
			errorMessage.append("Working Directory: " + workingDirTF.getText() + " does not exists or is write protected\n");
		} else {
			boolean cont = false;
			try {
				// Round trip test: a two-line test key file is written, encrypted with the
				// certificate and decrypted with the private key. Success shows the pair matches.
				// All three file names come from Utils helpers, using one fixed identifier inside
				// the working directory.
				File outFile = new File(Utils.genAbsoluteEncryptedAESKeyFileName("000000.00000.LE.756", workingDirTF.getText()));
				File aesKeyFile = new File(Utils.genAbsoluteAESKeyFileName("000000.00000.LE.756", workingDirTF.getText()));				
				PrintWriter writer = new PrintWriter(aesKeyFile);
				writer.println("The first line");
				writer.println("The second line");
				writer.close();
				File outFile2 = new File(Utils.genAbsolutePayloadFileName("000000.00000.LE.756", workingDirTF.getText()));
				ArrayList<String> errors = new ArrayList<String>();
				// The user's own certificate is passed here, not the receiver's, so this tests the
				// user's key pair.
				cont = aesUtils.encryptAESKeyWithIRSPublicKey(aesKeyFile, outFile, new File(pathToPublicKeyTF.getText()), false, errors);
				if (cont) {
					// Decrypting runs only if encrypting worked. Here the password text goes in as
					// typed, even when empty, unlike the null conversion above.
					cont = aesUtils.decryptAESKeyWithPrivateKey(outFile, outFile2, new File(pathToPrivateKeyTF.getText()), privKeyPWF.getText(), false, false, errors);
				}
			} catch (FileNotFoundException e) {
				logger.error("Check public/private key failed", e);
				cont = false;
				errorMessage.append(e.getLocalizedMessage());
			}
			// Any failure in the round trip, including a missing file, adds the mismatch line.
			if (!cont) {
				errorMessage.append("public / private key does not match. Encrypting/Decrypting test AES key failed.\n");
			} else {
				logger.debug("public/private key ok");
			}
		}

		// The result is true only when no check appended any text.
		return errorMessage.length() == 0;
	}



	/**
	 * Overrides with empty bodies, so calls to them have no effect on this screen.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	@Override
	public void clearForm() {
	}


	
}
