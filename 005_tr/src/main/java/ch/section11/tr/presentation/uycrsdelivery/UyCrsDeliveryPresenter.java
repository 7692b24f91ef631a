/*
 * Drives a JavaFX form that builds delivery packages from CRS payload XML, either from one file or
 * from every .xml file in a folder. On initialize, the stored configuration fills the key,
 * password and working directory fields, schema choices are offered, and listeners upper-case and
 * colour-code the tax year, receiving country and sender file ID. Choosing a single payload file
 * reads its ReportingPeriod, ReceivingCountry and SendingCompanyIN to prefill fields and derive a
 * sender file ID. Starting saves the configuration and gathers every validation error; only if
 * there are none does it run a UYDeliveryPackageService in the background, with progress in a
 * popover and the outcome in the details area and a dialog.
 */
package ch.section11.tr.presentation.uycrsdelivery;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.crypto.KryptoUtil;
import ch.section11.tr.model.crs.UyCrsConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.ConfigFileLocator;
import ch.section11.tr.presentation.ServiceBindings;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.ExportServiceResult;
import ch.section11.tr.xml.UYDeliveryPackageService;
import ch.section11.tr.xml.XMLUtils;

import java.io.File;
import java.net.URL;
import java.security.PrivateKey;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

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

@SuppressWarnings("restriction")
public class  UyCrsDeliveryPresenter extends AbstractPresenter implements Initializable {
	
	static final Logger logger = LoggerFactory.getLogger(UyCrsDeliveryPresenter.class);

	/**
	 * Exactly four digits; the tax year listener still accepts an empty field.
	 */
	private static final String YEAR_PATTERN = "[0-9]{4}";
	
	@Inject
	UyCrsConfiguration crsConfig;
	
	@Inject
	AESKeyUtils aesUtils;
	
	@Inject
	XMLUtils xmlUtils;
	
	/**
	 * Read in fillAndBind and written by saveConfig, so entries made here are restored the next
	 * time the form opens.
	 */
	private File configFile = ConfigFileLocator.userConfigFile("TR-UyDeliveryConfig.xml");
	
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

	/**
	 * Switches between single-file mode and folder mode; folder mode disables the per-file fields
	 * and skips their checks at start.
	 */
	@FXML
	private CheckBox entirePayloadFolderCB;
	
	
	/**
	 * The fields must be filled and bound before the listeners are attached, so loading the
	 * configuration does not pass through listener logic.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		fillAndBind();
		addListener();
	}

	/**
	 * Fill UI with values from current configuration and read schema versions
	 * available. By default the version matching the current date is selected.
	 * 
	 */
	private void fillAndBind() {
		
		// Suggests CountryCodeType constants while typing; the listener below still checks that
		// the final text is a valid constant.
		TextFields.bindAutoCompletion(receivingCountry_TF, CountryCodeType.values());
		
		// Loads the configuration before setValuesFromConfig copies it into the fields; reversing
		// the order would show stale or empty values.
		crsConfig.loadFromFile(configFile);
		setValuesFromConfig();

		// Schema versions
		xsd_step2CB.getItems().add("CrsXML_v3.0_Domestico_v3.0.xsd");
		xsd_step2CB.getItems().add("CrsXML_v2.0_Domestico_2.2.xsd");
		// The preselected Domestico schema depends on today's date, so a start without touching
		// the combo box uses the version the service treats as default.
		xsd_step2CB.getSelectionModel().select(UYDeliveryPackageService.defaultDomesticoVersion(LocalDate.now()));
		
		xsd_step5CB.getItems().add("archivo.xsd");
		xsd_step5CB.getSelectionModel().selectFirst();
		
		xsd_step7CB.getItems().add("archivo_cifrado.xsd");
		xsd_step7CB.getSelectionModel().selectFirst();

		// The popover and progress view are created once here and reused for every start click.
		popover = createPopOver();
		progressView = new ProgressView();
		
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(	eventHandler);
		
		// In folder mode these four fields are disabled because each payload in the folder carries
		// its own values.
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

		// Runs only when the text really changes, ignoring case; e.g. while typing "202" the field
		// shows the invalid background, and "2023" or an empty field shows the normal one.
		taxYearTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue) ) {
				if (!newValue.matches(YEAR_PATTERN) && !newValue.isEmpty()) {
					taxYearTF.setStyle("-fx-background-color: #DB5427");
				} else {
					taxYearTF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
		});
	
		receivingCountry_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				// Setting the upper-cased text fires this listener again, but the nested call sees
				// a change that differs only in case and stops, so there is no endless recursion.
				receivingCountry_TF.setText(newValue.toUpperCase());

				// Validation reads the field after upper-casing, so "de" is checked as "DE".
				if (isValidCountryCode(receivingCountry_TF)) {
					receivingCountry_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					receivingCountry_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});

		senderFileIdTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {		

				// Upper-cases for the same reason and with the same re-entry guard as the country
				// listener.
				senderFileIdTF.setText(newValue.toUpperCase());

				if (isValidFileID(senderFileIdTF)) {
					senderFileIdTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					senderFileIdTF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});
		
		// Gaining focus while the ID is empty auto-generates it from RUC, country and tax year; a
		// non-empty ID is left as is.
		senderFileIdTF.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue == true &&  ( Objects.isNull(senderFileIdTF.getText()) || senderFileIdTF.getText().isEmpty() ) ) {
				handleAddSenderFileID();
			}
		});
	}

	/**
	 * An empty field counts as valid, and a null field or text counts as invalid; a matching ID
	 * looks like "UY2023DE.000000000001.00000001".
	 */
	private boolean isValidFileID(TextField field) {
		String regEx = "UY[0-9]{4}[A-Z]{2}\\.[0-9]{12}\\.[0-9]{8}";
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			try {
				return field.getText().isEmpty() || field.getText().matches(regEx);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	protected boolean isValidCountryCode(TextField field) {
		if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
			try {
				// valueOf throws for a name that is not a constant, which the catch turns into
				// false; an empty text is accepted.
				return field.getText().isEmpty() || Objects.nonNull(CountryCodeType.valueOf(field.getText()));
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Copies only the key paths, password and working directory; tax year, country, RUC and file
	 * ID are not persisted.
	 */
	protected void saveConfig() {
		crsConfig.setPathToFIPrivateKey(pathToPrivateKeyTF.getText());
		crsConfig.setPathToFIPublicKey(pathToPublicKeyTF.getText());
		crsConfig.setPathToFSBPublicKey(pathToHCTAPublicKeyTF.getText());
		crsConfig.setWorkingDirectory(workingDirTF.getText());
		crsConfig.setPrivateKeyPassword(privKeyPWF.getText());
		
		crsConfig.saveConfigurationDataToFile(configFile);
	}
	
	@FXML
	private void handlePublicKeyFileChooserClick() {

		// The dialog opens in the folder remembered from the last key selection, which every key
		// chooser updates.
		initFC("Select Public Key Certificate", Utils.getLastUsedFolderAsFile(), null, new FileChooser.ExtensionFilter("All File", "*.*"));

		final File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToPublicKeyTF.setText(cert.getAbsolutePath());
			// remember the folder for the next dialog
			Utils.setLastUsedFolder(cert.getParent());
		}
	}
	
	@FXML
	private void handleISRPublicKeyFileChooserClick() {

		// Same flow as the public key chooser, but fills the receiver certificate path.
		initFC("Select DGI Public Key Certificate", Utils.getLastUsedFolderAsFile(), null, new FileChooser.ExtensionFilter("All File", "*.*"));

		final File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToHCTAPublicKeyTF.setText(cert.getAbsolutePath());
			// remember the folder for the next dialog
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handlePrivateKeyFileChooserClick() {

		initFC("Select Private Key Certificate", Utils.getLastUsedFolderAsFile(), null, new FileChooser.ExtensionFilter("All File", "*.*"));

		final File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToPrivateKeyTF.setText(cert.getAbsolutePath());
			// remember the folder for the next dialog
			Utils.setLastUsedFolder(cert.getParent());
		}
	}


	@FXML
	private void handleWorkingDirFileChooserClick() {

		// Starts in the folder currently typed in the field; a cancelled dialog or a non-directory
		// leaves the field unchanged.
		initDC("Select Working Directory",  new File(workingDirTF.getText()));

		final File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			workingDirTF.setText(workDir.getAbsolutePath());
		}
	}
	
	@FXML
	private void handlePayloadFileChooserClick() {

		// Folder mode picks a directory; file mode picks a single XML. Both remember the parent
		// location under the "payloadFolder" preference.
		if (entirePayloadFolderCB.isSelected()) 
		{
			initDC("Select Payload Path", Utils.getLastUsedFolderAsFile("payloadFolder"));
			File folder = dC.showDialog(manager.getStage());
			if (Objects.nonNull(folder)) {
				pathToPayloadXMLTF.setText(folder.getAbsolutePath());
				Utils.setPreferences("payloadFolder", folder.getAbsolutePath());
			}
		} else {
			initFC("Select CRS XML File (Payload)", Utils.getLastUsedFolderAsFile("payloadFolder"), null,
					new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

			final File xml = fC.showOpenDialog(manager.getStage());
			if (xml != null) {
				pathToPayloadXMLTF.setText(xml.getAbsolutePath());
				Utils.setPreferences("payloadFolder", xml.getParent());
				
				// ReportingPeriod is cut to its first four characters, e.g. "2023-12-31" becomes
				// "2023"; a value of four characters or fewer is kept as is.
				String taxYear = xmlUtils.extractFirstElement(xml.getAbsolutePath(), "ReportingPeriod");
				if (Objects.nonNull(taxYear) && taxYear.length() > 4) {
					taxYear = taxYear.substring(0,4);
				}
				
				setTextInputControlSave(taxYear, taxYearTF);
				setTextInputControlSave(xmlUtils.extractFirstElement(xml.getAbsolutePath(), "ReceivingCountry"), receivingCountry_TF);
				setTextInputControlSave(xmlUtils.extractFirstElement(xml.getAbsolutePath(), "SendingCompanyIN"), ruc_TF);
				
				// Runs after the three fields are set, because the generated ID is built from RUC,
				// receiving country and tax year.
				handleAddSenderFileID();
			}
		}
	}

	@FXML
	private void handleStartArchiveClick() {

		// Collects every error instead of stopping at the first one, so a single dialog lists all
		// problems; cont records whether any check failed.
		ArrayList<String> errors = new ArrayList<>();
		boolean cont = true;

		String payloadPath = pathToPayloadXMLTF.getText();
		boolean overwriteFiles = overwriteFilesCB.isSelected();
		// Saving happens before validation, so key paths and password are stored even when the run
		// is then rejected.
		saveConfig();

		// An empty payload path skips all other checks, so the user sees only this message.
		if (payloadPath.isEmpty()) {
			cont = false;
			errors.add("Please select a Payload XML File!");
		} else {

			// a working directory must be set ...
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
				
				if (isNullOrEmpty(ruc_TF)) {
					errors.add("Please select a RUC!");
					cont = false;
				}
				
			}
			
			// check if we have the right settings
			StringBuilder errorMessage = new StringBuilder();

			if (!verifyConfiguration(errorMessage)) {
				cont = false;
				errors.add(errorMessage.toString());
			}
		}
		if (cont) {
			// Lists the payload file itself, or the .xml files of the folder in folder mode;
			// createFileList gets the error list and can add its own messages.
			String[] fileList = createFileList(errors, payloadPath, entirePayloadFolderCB.isSelected(),".xml");
			if (fileList.length == 0) {
				errors.add ("Folder or File: " + payloadPath + " is empty or does not exists.");
				cont = false;
			}
			
			if (cont) {

				UYDeliveryPackageService service = new UYDeliveryPackageService();
				service.setWorkingDir(workingDirTF.getText());
				service.setFileList(fileList);
				// The sender file ID is passed even in folder mode, where its field is disabled
				// and may still hold an older value.
				service.setFileId(senderFileIdTF.getText());
				service.setFolder(entirePayloadFolderCB.isSelected());
				service.setOverwriteFiles(overwriteFiles);

				service.setPathToFIPrivateKey(pathToPrivateKeyTF.getText());
				service.setPathToFIPublicKey(pathToPublicKeyTF.getText());
				service.setPathToHCTAPublicKey(pathToHCTAPublicKeyTF.getText());
				service.setPrivateKeyPassword(privKeyPWF.getText());
				service.setVersion(xsd_step2CB.getSelectionModel().getSelectedItem());
						
				ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
				
				// Binds the service message to both the progress text and the details area, and
				// hides the popover when the run is released, fails or is cancelled.
				ServiceBindings.of(service)
						.message(pgp.getTextProperty(), transDetailsArea.textProperty()).onRelease(popover::hide)
						.onFailed(error -> {
							String text = ServiceBindings.failureText(error);
							transDetailsArea.setText(text);
							manager.showError("Errors during Export!", text, "Creating the delivery package failed.",
									"OK");
						}).onCancelled(() -> transDetailsArea.setText("Creating the delivery package was cancelled."))
						.bind();

				service.setOnSucceeded((event) -> {
					// Both properties must be unbound first, because calling setText on a bound
					// text property throws.
					pgp.getTextProperty().unbind();
					transDetailsArea.textProperty().unbind();
					
					ExportServiceResult result = service.getValue();
					
					boolean created = result.isSuccessfull();
					popover.hide();
					   String errorMessage = result.getErrorMessage();
					  if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty() )
					  {
						  transDetailsArea.setText("Errors during export:\n\n" + errorMessage);
					  }
					  else
					  {
						  transDetailsArea.setText("No Errors during export");  
					  }
						
					// A created package with no error message gives a notification; a created
					// package with a message gives a warning; otherwise an error dialog is shown.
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
				service.start();
				// Auto-hide is turned off so a click elsewhere cannot close the progress popover
				// while the service runs.
				popover.setAutoHide(false);
				showPopOver(progressView, null, transDetailsArea, PopOver.ArrowLocation.RIGHT_CENTER);
			}
		}

		if (!cont) {
			// Errors are joined with blank lines between them and shown in both the details area
			// and an error dialog.
			if (!errors.isEmpty()) {
				String errorMessage = errors.stream().collect(Collectors.joining("\n\n"));
				transDetailsArea.setText("The following errors occured during the processing:\n\n" + errorMessage);
				manager.showError("Processing failed!",
						"The following errors occured during the processing:\n\n" + errorMessage, "Processing failed!",
						"OK");
			}
		}
	}

	@FXML
	private void handleAddSenderFileID() {
		String ruc = ruc_TF.getText();
		String recCountryCd = receivingCountry_TF.getText();
		String taxYear = taxYearTF.getText();
		ArrayList<String> idErrors = new ArrayList<>();
		
		// generateFileId returns null on failure and fills idErrors; those messages then go to the
		// details area and the current ID is left untouched.
		String id = UYDeliveryPackageService.generateFileId(ruc, recCountryCd, taxYear, idErrors);
		if (id == null)
			transDetailsArea.setText(String.join("\n", idErrors));
		else
			senderFileIdTF.setText(id);
	}

	
	/**
	 * Appends one message per problem to the caller's builder and returns true only when nothing
	 * was appended.
	 */
	private boolean verifyConfiguration(StringBuilder errorMessage) {

		if (pathToPrivateKeyTF.getText().isEmpty()) {
			errorMessage.append("Please enter your private key PEM or key store (PFX/p12/p7c).\n");
		} else {
			String passwd = null;
			// An empty password field is passed on as null rather than as an empty string.
			if (!privKeyPWF.getText().isEmpty()) {
				passwd = privKeyPWF.getText();
			}

			// The builder is passed along so the key loader can add its own detail before the
			// generic read-error message.
			PrivateKey key = new KryptoUtil().getPrivateKeyFromFile(pathToPrivateKeyTF.getText(), passwd, errorMessage);
			if (key == null) {
				errorMessage.append("Private key read error, please verify your entry.\n");
			}
		}
		
		if (!pathToHCTAPublicKeyTF.getText().isEmpty()) {

			// A non-null result describes what is wrong with the receiver certificate and is
			// appended unchanged.
			String certProblem = AESKeyUtils.authorityCertificateProblem(pathToHCTAPublicKeyTF.getText(), "DGI");
			if (certProblem != null)
				errorMessage.append(certProblem);
		}
		else {
			errorMessage.append("Please enter the path to the receiver's public key/certificate.\n");
		}

		// verify that the working directory exists, can be written to.
		File workingDir = new File(workingDirTF.getText());
		// The working directory has to exist and be writable for the service to place its output
		// there.
		if (workingDir == null || !workingDir.exists() || !workingDir.canWrite()) {
			errorMessage
					.append("Working Directory: " + workingDirTF.getText() + " does not exists or is write protected\n");
		}

		return errorMessage.length() == 0;
	}

	/**
	 * No-op; this presenter uses the inherited eventHandler set in fillAndBind instead.
	 */
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	/**
	 * No-op; the form keeps its values between runs.
	 */
	@Override
	public void clearForm() {
	}

	/**
	 * No-op; no button styling depends on a validator here.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

}
