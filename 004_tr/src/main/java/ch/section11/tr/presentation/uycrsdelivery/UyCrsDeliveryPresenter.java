/*
 * Drives a JavaFX form that packages CRS XML payloads into delivery archives. At start it loads
 * key paths, working directory and key password from a config file into the fields. Text listeners
 * recolour the tax year, receiving country and sender file ID fields as the user types. Choosing a
 * single payload file reads ReportingPeriod, ReceivingCountry and SendingCompanyIN from it to
 * prefill fields, then builds a sender file ID. The start button saves the config, checks inputs
 * and keys, runs UYDeliveryPackageService in the background and shows its progress and result in a
 * popover and the details area.
 */
package ch.section11.tr.presentation.uycrsdelivery;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.crypto.KryptoUtil;
import ch.section11.tr.model.crs.UyCrsConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ExportServiceResult;
import ch.section11.tr.xml.UYDeliveryPackageService;
import ch.section11.tr.xml.XMLUtils;

import com.mifmif.common.regex.Generex;

import java.io.File;
import java.net.URL;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.ThreadLocalRandom;

import javafx.concurrent.WorkerStateEvent;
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
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UyCrsDeliveryPresenter extends AbstractPresenter implements Initializable {

	static final Logger logger = LoggerFactory.getLogger(UyCrsDeliveryPresenter.class);

	/**
	 * Used with String.matches, so the whole text must be exactly four digits: "2023" passes,
	 * while "23" and "20234" fail.
	 */
	private static final String YEAR_PATTERN = "[0-9]{4}";

	@Inject
	UyCrsConfiguration crsConfig;
	@Inject
	AESKeyUtils aesUtils;
	@Inject
	XMLUtils xmlUtils;

	/**
	 * A relative path, so Java resolves it against the process working directory and not against
	 * the application folder.
	 */
	private File configFile = new File("TR-UyDeliveryConfig.xml");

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
	private TextField workingDirTF;

	@FXML
	private TextField taxYearTF;
	@FXML
	private TextField senderFileIdTF;
	@FXML
	private TextField receivingCountry_TF;

	@FXML
	private TextField ruc_TF;

	@FXML
	private CheckBox step1_signXML;

	@FXML
	private CheckBox step2_validateXML;
	@FXML
	private CheckBox step3_compressXML;
	@FXML
	private CheckBox step4_generateArchivoXML;
	@FXML
	private CheckBox step5_validateArchivoXML;
	@FXML
	private CheckBox step6_encryptXML;
	@FXML
	private CheckBox step7_validateEncryptedXML;

	
	@FXML
	private ComboBox<String> xsd_step5CB;
	@FXML
	private ComboBox<String> xsd_step2CB;
	@FXML
	private ComboBox<String> xsd_step7CB;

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
	private ImageView iP7;

	@FXML
	private TextField pathToPayloadXMLTF;
	@FXML
	private CheckBox overwriteFilesCB;

	@FXML
	private Button startButton;
	@FXML
	private CheckBox entirePayloadFolderCB;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		fillAndBind();
		addListener();
	}

	private void fillAndBind() {
		TextFields.bindAutoCompletion(receivingCountry_TF, CountryCodeType.values());
		// The config must be loaded before setValuesFromConfig reads its getters into the fields.
		crsConfig.loadFromFile(configFile);
		setValuesFromConfig();
		
		xsd_step2CB.getItems().add("CrsXML_v2.0 - Domestico.xsd");
		xsd_step2CB.getSelectionModel().selectFirst();
		
		xsd_step5CB.getItems().add("archivo.xsd");
		xsd_step5CB.getSelectionModel().selectFirst();

		xsd_step7CB.getItems().add("archivo_cifrado.xsd");
		xsd_step7CB.getSelectionModel().selectFirst();
		

		// popover and progressView are inherited fields that handleStartArchiveClick later shows
		// and binds to the running service.
		popover = createPopOver();
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);

		// In folder mode the per-file fields are disabled, because handleStartArchiveClick only
		// requires them when a single file is chosen.
		receivingCountry_TF.disableProperty().bind(entirePayloadFolderCB.selectedProperty());
		senderFileIdTF.disableProperty().bind(entirePayloadFolderCB.selectedProperty());
		taxYearTF.disableProperty().bind(entirePayloadFolderCB.selectedProperty());
		ruc_TF.disableProperty().bind(entirePayloadFolderCB.selectedProperty());

	}

	private void setValuesFromConfig() {
		pathToHCTAPublicKeyTF.setText(crsConfig.getPathToFSBPublicKey());
		pathToPrivateKeyTF.setText(crsConfig.getPathToFIPrivateKey());
		pathToPublicKeyTF.setText(crsConfig.getPathToFIPublicKey());
		workingDirTF.setText(crsConfig.getWorkingDirectory());
		privKeyPWF.setText(crsConfig.getPrivateKeyPassword());
	}

	private void addListener() {
		taxYearTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// The case-insensitive check stops the listeners that upper-case their own text from
			// looping: typing "ar" sets "AR", which fires again with old "ar" and new "AR" and is
			// skipped. A change in case alone is therefore never re-validated.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// An empty field counts as valid, so a cleared field is shown white and not red.
				if (newValue.matches(YEAR_PATTERN) || newValue.isEmpty()) {
					taxYearTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					taxYearTF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});

		receivingCountry_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				receivingCountry_TF.setText(newValue.toUpperCase());
				// This reads the field again after setText, so it checks the upper-cased text and
				// not the raw newValue.
				if (isValidCountryCode(receivingCountry_TF)) {
					receivingCountry_TF.setStyle("-fx-background-color: #FEFEFE");
				} else
					receivingCountry_TF.setStyle("-fx-background-color: #DB5427");
			}
		});

		senderFileIdTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				senderFileIdTF.setText(newValue.toUpperCase());
				if (isValidFileID(senderFileIdTF)) {
					senderFileIdTF.setStyle("-fx-background-color: #FEFEFE");
				} else
					senderFileIdTF.setStyle("-fx-background-color: #DB5427");
			}
		});

		// When the field gains focus while still empty, it tries to build an ID from the RUC,
		// country and year.
		senderFileIdTF.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				if (Objects.isNull(senderFileIdTF.getText())||senderFileIdTF.getText().isEmpty()) 
				handleAddSenderFileID();
			}
		});
		
	}

	private boolean isValidFileID(TextField field) {
		// Same shape that generateID produces: "UY", 4-digit year, 2 capital letters, a dot, 12
		// digits, a dot, 8 digits.
		String regEx = "UY[0-9]{4}[A-Z]{2}\\.[0-9]{12}\\.[0-9]{8}";
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			try {
				return (field.getText().isEmpty() || field.getText().matches(regEx));
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	protected boolean isValidCountryCode(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			try {
				// valueOf throws IllegalArgumentException for a name that is not an enum constant,
				// and the catch turns that into false. So the nonNull test is true whenever it is
				// reached.
				return (field.getText().isEmpty() || Objects.nonNull(CountryCodeType.valueOf(field.getText())));
			} catch (Exception e) {
				return false;

			}
		}
		return false;
	}

	/**
	 * Runs at the start of every archive attempt, so the five key and directory settings are
	 * written to configFile even if later validation fails.
	 */
	protected void saveConfig() {
		crsConfig.setPathToFIPrivateKey(pathToPrivateKeyTF.getText());
		crsConfig.setPathToFIPublicKey(pathToPublicKeyTF.getText());
		crsConfig.setPathToFSBPublicKey(pathToHCTAPublicKeyTF.getText());
		crsConfig.setWorkingDirectory(workingDirTF.getText());
		crsConfig.setPrivateKeyPassword(privKeyPWF.getText());

		crsConfig.saveConfigurationDataToFile(configFile);
	}

	/* ********************************** Filechooser Handlers ****************************************** */
	@FXML
	private void handlePublicKeyFileChooserClick() {

		// fC is the inherited file chooser that initFC sets up. The dialog opens in the last used
		// folder, which is updated after a successful pick.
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

		initFC("Select DGI Public Key Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToHCTAPublicKeyTF.setText(cert.getAbsolutePath());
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
		// The chooser opens at the directory already typed in, and only a directory result
		// replaces the field.
		initDC("Select Working Directory", new File(workingDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());

		if (workDir != null && workDir.isDirectory()) {
			workingDirTF.setText(workDir.getAbsolutePath());
		}
	}

	@FXML
	private void handlePayloadFileChooserClick() {
		// In folder mode the whole directory is stored as the payloadFolder preference, while file
		// mode stores the parent of the chosen file.
		if (entirePayloadFolderCB.isSelected()) {
			initDC("Select Payload Path", Utils.getLastUsedFolderAsFile("payloadFolder"));
			File folder = dC.showDialog(manager.getStage());
			if (Objects.nonNull(folder)) {
				pathToPayloadXMLTF.setText(folder.getAbsolutePath());
				Utils.setPreferences("payloadFolder", folder.getAbsolutePath());
			}
		} else {
			initFC("Select CRS XML File (Payload)", Utils.getLastUsedFolderAsFile("payloadFolder"), null,
					new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

			File xml = fC.showOpenDialog(manager.getStage());
			if (xml != null) {
				pathToPayloadXMLTF.setText(xml.getAbsolutePath());
				Utils.setPreferences("payloadFolder", xml.getParent());

				// Only the first four characters of ReportingPeriod are kept, so "2023-12-31"
				// becomes "2023".
				String taxYear = xmlUtils.extractFirstElement(xml.getAbsolutePath(), "ReportingPeriod");
				if (Objects.nonNull(taxYear) && taxYear.length() > 4) {
					taxYear = taxYear.substring(0, 4);
				}
				setTextInputControlSave(taxYear, taxYearTF);
				setTextInputControlSave(xmlUtils.extractFirstElement(xml.getAbsolutePath(), "ReceivingCountry"), receivingCountry_TF);
				setTextInputControlSave(xmlUtils.extractFirstElement(xml.getAbsolutePath(), "SendingCompanyIN"), ruc_TF);
				// Runs after the three fields are filled, because the ID is built from the RUC,
				// receiving country and tax year.
				handleAddSenderFileID();
			}
		}
	}

	@FXML
	private void handleStartArchiveClick() {

		ArrayList<String> errors = new ArrayList<String>();
		boolean cont = true;

		String payloadPath = pathToPayloadXMLTF.getText();
		overwriteFilesCB.isSelected();
		saveConfig();

		// With no payload path, all the other checks are skipped and only this error is reported.
		if (payloadPath.isEmpty()) {
			cont = false;
			errors.add("Please select a Payload XML File!");
		} else {
			if (workingDirTF.getText().isEmpty()) {
				errors.add("No output directory is set.");
				cont = false;
			}

			if (!entirePayloadFolderCB.isSelected()) {

				if (isNullOrEmpty(senderFileIdTF)) {
					errors.add("Sender File ID needs to be set!");
					cont = false;
				}
				if (isNullOrEmpty(taxYearTF)) {
					errors.add("Please select a tax reporting year!");
					cont = false;
				}
				if (isNullOrEmpty(receivingCountry_TF)) {
					errors.add("Please select a receiving country!");
					cont = false;
				}
				if(isNullOrEmpty(ruc_TF)) {
					errors.add("Please select a RUC!");
					cont = false;
				}
			}

			StringBuilder errorMessage = new StringBuilder();
			// verifyConfiguration is called first, so its key and directory messages are collected
			// even if an earlier check already failed.
			cont = verifyConfiguration(errorMessage) && cont;

			if (errorMessage.length() > 0)
				errors.add(errorMessage.toString());
		}
		if (cont) {
			// Lists the ".xml" files for the given path, in folder or single-file mode, and may
			// add its own messages to errors.
			String[] fileList = createFileList(errors, payloadPath, entirePayloadFolderCB.isSelected(), ".xml");
			if (fileList.length == 0) {
				errors.add("Folder or File: " + payloadPath + " is empty or does not exists.");
				cont = false;
			}

			if (cont) {

				UYDeliveryPackageService service = new UYDeliveryPackageService();
				service.setWorkingDir(workingDirTF.getText());
				service.setFileList(fileList);
				service.setFileId(senderFileIdTF.getText());
				service.setFolder(entirePayloadFolderCB.isSelected());
				service.setPathToFIPrivateKey(pathToPrivateKeyTF.getText());
				service.setPathToFIPublicKey(pathToPublicKeyTF.getText());
				service.setPathToHCTAPublicKey(pathToHCTAPublicKeyTF.getText());
				service.setPrivateKeyPassword(privKeyPWF.getText());
				// The version passed on is the name of the XSD selected in the step-2 combo box.
				service.setVersion(xsd_step2CB.getSelectionModel().getSelectedItem());

				ProgressPresenter pgp = ((ProgressPresenter) progressView.getPresenter());
				// Both targets follow the service message while it runs, so each completion
				// handler unbinds them before calling setText. JavaFX throws if a bound property
				// is set.
				pgp.getTextProperty().bind(service.messageProperty());
				transDetailsArea.textProperty().bind(service.messageProperty());

				service.setOnSucceeded((WorkerStateEvent event) -> {
					pgp.getTextProperty().unbind();
					transDetailsArea.textProperty().unbind();

					// The service result is expected to be an ExportServiceResult, which carries a
					// success flag and an optional error text.
					ExportServiceResult result = (ExportServiceResult) service.getValue();
					boolean created = result.isSuccessfull();
					popover.hide();
					String errorMessage = result.getErrorMessage();

					if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
						transDetailsArea.setText("Errors during export:\n\n" + errorMessage);
					} else {
						transDetailsArea.setText("No Errors during export");
					}

					// Three outcomes: created with no message shows a notification, created with a
					// message shows a warning, and not created shows an error dialog.
					if (created) {
						if (Objects.isNull(errorMessage) || errorMessage.isEmpty()) {
							manager.showNotification("Processing successful", "Transmission archive(s) are ready to upload.", true);
						} else {
							manager.showWarning("Exported with Warnings!", errorMessage, "Exporting done with warnings.", "OK");
							transDetailsArea.setText(errorMessage);
						}
					} else {
						manager.showError("Errors during Export!", errorMessage, "Export of file done with errors.", "OK");
						transDetailsArea.setText(errorMessage);
					}
				});
				// An exception thrown by the task is logged and its string form is shown in the
				// details area. No dialog is opened in this case.
				service.setOnFailed((WorkerStateEvent event) -> {
					pgp.getTextProperty().unbind();
					transDetailsArea.textProperty().unbind();
					popover.hide();
					Throwable ex = service.getException();
					logger.error("Export failed", ex);
					transDetailsArea.setText("Errors during export:\n\n" + String.valueOf(ex));
				});
				service.start();
				// Auto-hide is off so the progress popover stays open until the success or failure
				// handler hides it.
				popover.setAutoHide(false);
				showPopOver(progressView, null, transDetailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
			}

		}
	}

	@FXML
	private void handleAddSenderFileID() {
		String ruc = ruc_TF.getText();
		String recCountryCd = receivingCountry_TF.getText();
		String taxYear = taxYearTF.getText();
		// All three inputs must be non-empty. Otherwise the field keeps its old value and a hint
		// is written to the details area.
		if (!ruc.isEmpty() && !recCountryCd.isEmpty() && !taxYear.isEmpty()) {
			senderFileIdTF.setText(generateID(ruc, recCountryCd, taxYear));
		} else {
			transDetailsArea.setText("Cannot generate file id, missing required data: RUC, tax year or receiving country code");
			return;
		}
	}

	private String generateID(String ruc, String recCountryCd, String taxYear) {
		// The upper bound is exclusive, so the number lies between 1 and 99999999 and has at most
		// 8 digits.
		int random = ThreadLocalRandom.current().nextInt(1, 100000000);
		if (!ruc.isEmpty() && !recCountryCd.isEmpty() && !taxYear.isEmpty()) {
			// Both numbers are padded on the left with zeros and the rightmost 12 or 8 characters
			// are kept. For RUC "12345", country "AR", year "2023" and random 4711 this gives
			// "UY2023AR.000000012345.00004711". A RUC longer than 12 characters keeps only its
			// last 12.
			return "UY" + taxYear + recCountryCd + "." + (getFilling(12) + ruc).substring(ruc.length()) + "." + (getFilling(8) + Integer.toString(random)).substring(Integer.toString(random).length());
		} else {
			transDetailsArea.setText("Cannot generate file id, missing required data: RUC, tax year or receiving country code");
			return null;
		}
	}

	@Override
	protected String getFilling(int charCnt) {
		// The regex allows only the digit 0 repeated charCnt times, so the result is always a
		// string of that many zeros.
		Generex generex = new Generex("[0]{" + charCnt + "}");
		return generex.random();
	}

	/**
	 * Appends one line for each problem found, and KryptoUtil may add its own text to the same
	 * buffer. It returns true only when nothing was appended.
	 */
	private boolean verifyConfiguration(StringBuilder errorMessage) {

		if (this.pathToPrivateKeyTF.getText().isEmpty()) {
			errorMessage.append("Please enter your private key PEM or key store (PFX/p12/p7c).\n");
		} else {

			String passwd = null;

			// An empty password field is passed as null and not as an empty string.
			if (!privKeyPWF.getText().isEmpty())
				passwd = privKeyPWF.getText();

			PrivateKey key = new KryptoUtil().getPrivateKeyFromFile(this.pathToPrivateKeyTF.getText(), passwd, errorMessage);
			if (key == null) {
				errorMessage.append("Private key read error, please verify your entry.\n");
			}
		}

		if (!this.pathToHCTAPublicKeyTF.getText().isEmpty()) {
			PublicKey certi = new KryptoUtil().getStoredPublicKey(pathToHCTAPublicKeyTF.getText());
			if (certi == null) {
				errorMessage.append("ISR X509 certificate read error, please verify your entry.\n");
			}
		} else {
			errorMessage.append("Please enter the path to the receiver's public key/certificate.\n");
		}

		// An empty path gives a File that does not exist, so a blank working directory is reported
		// here too.
		File workingDir = new File(this.workingDirTF.getText());
		if (workingDir == null || !workingDir.exists() || !workingDir.canWrite()) {
			errorMessage.append("Working Directory: " + this.workingDirTF.getText() + " does not exists or is write protected\n");
		}

		return (errorMessage.length() == 0);
	}

	@Override
	public void clearForm() {
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

}
