/*
 * Unpacks a received transmission archive. The user picks the archive, the HCTA private key and
 * its password, an optional sender public key, a GIIN, an output directory, a schema version, a
 * cipher mode and which of seven processing steps to run. Initialization fills fields from
 * IDESConfiguration, decrypting the stored key password, and adds listeners that check the GIIN
 * and tie the signature step to the public key field. Starting packs the step checkboxes into a
 * bitmask and runs an ExtractService in the background. On success it shows one result icon per
 * step and the extracted XML, and keeps the extracted file for a later export copy.
 */
package ch.section11.tr.presentation.hcta;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.crypto.KryptoUtil;
import ch.section11.tr.ides.ExtractResult;
import ch.section11.tr.ides.ExtractService;
import ch.section11.tr.model.ides.IDESConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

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
import javafx.stage.FileChooser;

import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HctaPresenter extends AbstractPresenter implements Initializable, Validateable {

	final static Logger logger = LoggerFactory.getLogger(HctaPresenter.class);

	@Inject
	Manager manager;
	@Inject
	IDESConfiguration config;

	@FXML
	private CheckBox step1_unzip, step2_validateSenderMetadata, step3_decryptAESKey, step4_senderPayload,
			step5_unzipPayload, step6_validateSignature, step7_validatePayload;
	@FXML
	private ComboBox<String> fatcaVersionCB, cipherVersionCB;
	@FXML
	private ImageView iR1, iR2, iR3, iR4, iR5, iR6, iR7;

	@FXML
	private TextArea detailsArea;

	@FXML
	private TextField pathToHctaPrivateKeyTF, pathToSenderPublicKeyTF, pathToTransmissionArchivTF, hctaGIINTF,
			outputDirTF;

	@FXML
	private PasswordField hctaPKPasswordTF;

	@FXML
	private Button startExtractButton, exportButton;
	@FXML
	private TextArea rawXMLTA;

	// password for the stored HCTA private key password
	private static String keyMe = "REPLACE_WITH_KEY";

	/**
	 * Set from the extraction result on success, reset to null at the start of every extraction,
	 * and required by handleExportClick.
	 */
	private File fatcaXMLFile;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		hctaGIINTF.setText(config.getHctaGIIN());
		outputDirTF.setText(config.getWorkingDirectory());
		pathToHctaPrivateKeyTF.setText(config.getPathToHTCAPrivateKey());

		// The stored key password is encrypted; an AES key derived from keyMe by KryptoUtil
		// decrypts it for the password field.
		final SecretKeySpec keySpec = KryptoUtil.generateAESKeyFromPassword(keyMe);
		hctaPKPasswordTF
				.setText(KryptoUtil.decryptTextWithAESKey(config.getHtcaPrivateKeyPassword(), keySpec));

		// FATCA Version
		fatcaVersionCB.getItems().add("2.0");
		fatcaVersionCB.getItems().add("1.1");
		fatcaVersionCB.getItems().add("ALL");
		// Index 0 makes 2.0 the default schema; the selected string is passed to the service
		// unchanged.
		fatcaVersionCB.getSelectionModel().select(0);

		// Cipher mode Ebc / CBC / autodetect
		cipherVersionCB.getItems().add("AUTO-Detect");
		cipherVersionCB.getItems().add("CBC");
		cipherVersionCB.getItems().add("EBC");
		// Index 1 makes CBC the default; only the exact strings CBC and EBC force a mode, and any
		// other selection lets the service detect it.
		cipherVersionCB.getSelectionModel().select(1);

		// One progress view is built here and reused by every extraction, which rebinds its text
		// each time.
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);

		popover = createPopOver();

		// listeners
		hctaGIINTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// equalsIgnoreCase skips changes in letter case only. An empty field counts as
			// acceptable and clears the warning, while non-empty text that fails GIINValidator
			// turns the field red and explains why in the details area.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (!GIINValidator.checkGIIN(newValue) && !newValue.isEmpty()) {
					hctaGIINTF.setStyle("-fx-background-color: #DB5427");
					detailsArea.setText(hctaGIINTF.getText() + " is not a valid GIIN");
				} else {
					hctaGIINTF.setStyle("-fx-background-color: #FEFEFE");
					detailsArea.clear();
				}
			}
		});

		pathToSenderPublicKeyTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Clearing the public key path unticks and disables the signature step, since
				// there is no key to check against; any non-empty path ticks and enables it again.
				if (newValue.isEmpty()) {
					step6_validateSignature.setSelected(false);
					step6_validateSignature.setDisable(true);
				} else {
					step6_validateSignature.setSelected(true);
					step6_validateSignature.setDisable(false);
				}
			}
		});
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}

	@Override
	public void clearForm() {
	}

	@Override
	public boolean containsData() {
		return false;
	}

	@Override
	public boolean isValid(List<String> errors) {

		return false;
	}

	@FXML
	private void handlePublicKeyFileChooserClick() {

		// Opens in the last used folder, and a chosen file's parent becomes the new last used
		// folder.
		initFC("Select Public Key Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File cert = fC.showOpenDialog(manager.getStage());

		if (cert != null) {
			pathToSenderPublicKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handleHCTAPrivateKeyFileChooserClick() {

		initFC("Select HCTA Private Key", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File cert = fC.showOpenDialog(manager.getStage());

		if (cert != null) {
			pathToHctaPrivateKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handleTransmissionFileChooserClick() {

		initFC("Select Transmission Archive", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("ZIP File", "*.zip"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File cert = fC.showOpenDialog(manager.getStage());

		if (cert != null) {
			pathToTransmissionArchivTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handleWorkingDirFileChooserClick() {

		// Starts from the configured working directory rather than from the text now in the field.
		initDC("Select Working Directory", new File(config.getWorkingDirectory()));

		File workDir = dC.showDialog(manager.getStage());

		// Only an existing directory is accepted; anything else leaves the field unchanged.
		if (workDir != null && workDir.isDirectory()) {
			outputDirTF.setText(workDir.getAbsolutePath());
		}
	}

	@FXML
	private void handleStartExtractArchiveClick() {
		// Clears the previous result, text and icons first, so a failed run cannot show or export
		// stale output.
		fatcaXMLFile = null;
		int iType = -1;
		detailsArea.clear();
		rawXMLTA.clear();
		clearResponseImages();

		logger.debug("handleStartExtractArchiveClick()");

		boolean isDisplayOnly = false;

		if (isDisplayOnly == false) {
			final String zipFilePath = pathToTransmissionArchivTF.getText();
			final File zipFile = new File(zipFilePath);
			// The path must name an existing regular file; an empty path or a directory shows an
			// error and nothing starts.
			if (zipFilePath.isEmpty() || !zipFile.isFile())
				manager.showError("Error", "", "Please select a valid response ZIP- or XML-File!", "OK");
			else {
				if (outputDirTF.getText().isEmpty())
					manager.showError("Error", "", "Please select a valid output directory!", "OK");
				else {

					// Each ticked step sets one bit, from step 1 at bit 0 to step 7 at bit 6; for
					// example steps 1, 3 and 5 give 1 + 4 + 16 = 21, and all seven give 127.
					int commandMap = 0;

					if (step1_unzip.isSelected())
						commandMap |= 1 << 0;
					if (step2_validateSenderMetadata.isSelected())
						commandMap |= 1 << 1;
					if (step3_decryptAESKey.isSelected())
						commandMap |= 1 << 2;
					if (step4_senderPayload.isSelected())
						commandMap |= 1 << 3;
					if (step5_unzipPayload.isSelected())
						commandMap |= 1 << 4;
					if (step6_validateSignature.isSelected())
						commandMap |= 1 << 5;
					if (step7_validatePayload.isSelected())
						commandMap |= 1 << 6;

					logger.debug("Command Map: " + commandMap);

					// Each archive gets its own subfolder of the output directory, named by
					// Utils.removeExtension applied to the archive's file name.
					File outputDir = new File(outputDirTF.getText() + File.separatorChar
							+ Utils.removeExtension(zipFile.getName()));

					final ExtractService service = new ExtractService();

					service.setArchiveFile(zipFile);
					service.setCommandMap(commandMap);
					service.setOutputDir(outputDir);
					service.setHctaKeyPassword(hctaPKPasswordTF.getText());
					service.setPathToHCTAPrivateKey(pathToHctaPrivateKeyTF.getText());
					service.setHctaGIIN(hctaGIINTF.getText());
					service.setSenderPublicKeyPath(pathToSenderPublicKeyTF.getText());
					service.setXmlSchema(fatcaVersionCB.getSelectionModel().getSelectedItem());

					// CBC forces mode 1 and EBC forces mode 0; with AUTO-Detect,
					// setForceCiper(false) leaves the choice to the service.
					if ("CBC".equals(cipherVersionCB.getSelectionModel().getSelectedItem())) {
						service.setCiperMode(1);
						service.setForceCiper(true);
					} else if ("EBC".equals(cipherVersionCB.getSelectionModel().getSelectedItem())) {
						service.setCiperMode(0);
						service.setForceCiper(true);
					} else
						service.setForceCiper(false);

					ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();

					// While the task runs, its message updates both the progress popover text and
					// the details area.
					pgp.getTextProperty().bind(service.messageProperty());
					detailsArea.textProperty().bind(service.messageProperty());

					service.setOnSucceeded((WorkerStateEvent event) -> {

						// Bound properties cannot be set directly, so both are unbound before the
						// details area receives its final text below.
						pgp.getTextProperty().unbind();
						detailsArea.textProperty().unbind();
						ExtractResult result = service.getValue();
						popover.hide();

						String errorMessage = result.getErrorMessage();

						// Element i of the step results drives icon iR(i+1), for example element 5
						// drives iR6, the signature step.
						Boolean[] cmdResults = service.getStepResults();
						setImage(iR1, cmdResults[0]);
						setImage(iR2, cmdResults[1]);
						setImage(iR3, cmdResults[2]);
						setImage(iR4, cmdResults[3]);
						setImage(iR5, cmdResults[4]);
						setImage(iR6, cmdResults[5]);
						setImage(iR7, cmdResults[6]);

						fatcaXMLFile = result.getExtractedFile();

						// A non-null extracted file means an output was produced, even if warnings
						// were reported.
						final boolean created = Objects.nonNull(fatcaXMLFile);

						if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty())
							detailsArea.setText("Errors during processing file: "
									+ zipFile.getName() + "\n\n" + errorMessage);
						else
							detailsArea.setText(
									"No Errors during processing file: " + zipFile.getName());

						if (created)
							setArchiveContent(iType);

						// With a file and no error text a notification appears; with a file and
						// error text a warning appears; with error text but no file an error
						// dialog appears; without either only the details text is shown.
						if (created && errorMessage.isEmpty())
							manager.showNotification("Extracing successfull",
									"File " + fatcaXMLFile.getName() + " saved", true);
						else if (created && !errorMessage.isEmpty())
							manager.showWarning("Extracted with Warnings!", errorMessage,
									"Extracting file: " + fatcaXMLFile.getName()
											+ " done with warnings.",
									"OK");
						else if (!created && !errorMessage.isEmpty())
							manager.showError("Extracing Failed!", errorMessage,
									"saving file: " + pathToTransmissionArchivTF.getText()
											+ " failed",
									"OK");
					});

					service.start();

					// Auto-hide is off, so the progress popover stays up until the success handler
					// hides it.
					popover.setAutoHide(false);
					showPopOver(progressView, null, startExtractButton,
							PopOver.ArrowLocation.LEFT_CENTER);
				}
			}
		}
	}

	private void setArchiveContent(int iType) {
		try {

			// Reads the whole extracted file into the text area, decoding it with the platform
			// default charset.
			rawXMLTA.setText(new String(Files.readAllBytes(fatcaXMLFile.toPath())));

		} catch (IOException e) {
			logger.error("Error reading xml file: " + fatcaXMLFile, e);
			// On a read failure the raw area shows the exception message instead of XML.
			rawXMLTA.setText(e.getLocalizedMessage());
		}
	}

	@FXML
	private void handleExportClick() {
		logger.debug("entering handleXMLFileChooserClick");

		// Export needs a file from the last successful extraction; before one, or after a run
		// without output, it only reports an error.
		if (fatcaXMLFile == null) {
			manager.showError("Error", "", "No extracted file available to export!", "OK");
			return;
		}

		// No initial folder is passed, so the chooser opens in its own default location.
		initFC("Select Filename for FATCA XML", null, null,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		File xmlFileExport = fC.showSaveDialog(manager.getStage());

		if (xmlFileExport != null) {
			logger.debug("file selected: " + xmlFileExport.getAbsolutePath());
			try {
				// REPLACE_EXISTING lets the copy overwrite a file the user confirmed in the save
				// dialog.
				Files.copy(fatcaXMLFile.toPath(), xmlFileExport.toPath(),
						StandardCopyOption.REPLACE_EXISTING);

			} catch (IOException e) {
				detailsArea
						.setText("Exporting / Copying of file failed! Source: "
								+ fatcaXMLFile.getAbsolutePath() + " to target: "
								+ xmlFileExport.getAbsolutePath() + "\n\n"
								+ e.getLocalizedMessage());
				manager.showError("Exporting / Copying of file failed!", e.getLocalizedMessage(),
						"Exporting / Copying of file failed! Source: "
								+ fatcaXMLFile.getAbsolutePath() + " to target: "
								+ xmlFileExport.getAbsolutePath(),
						"OK");
				logger.error("Exporting / Copying of file failed! Source: "
						+ fatcaXMLFile.getAbsolutePath() + " to target: "
						+ xmlFileExport.getAbsolutePath(), e);
				// Returning here skips the success notice below, so the user sees either the
				// failure or the success, never both.
				return;
			}

			manager.showNotification("Export successful",
					"File copied to: " + xmlFileExport.getAbsolutePath(), true);
			detailsArea.setText("Export successful\n\nFile copied to: "
					+ xmlFileExport.getAbsolutePath());
		} else
			logger.debug("No file selected");
	}

	/**
	 * Clearing all seven icons keeps the results of a previous run from showing during a new one.
	 */
	private void clearResponseImages() {
		iR1.setImage(null);
		iR2.setImage(null);
		iR3.setImage(null);
		iR4.setImage(null);
		iR5.setImage(null);
		iR6.setImage(null);
		iR7.setImage(null);
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable refField) {

	}

}
