/*
 * Drives the IDES screen of a JavaFX application: it edits and saves an IDESConfiguration,
 * collects sender metadata and processing-step choices, and runs background services that build
 * transmission archives, unpack IRS responses and move files over SFTP. initialize loads the
 * stored configuration into the fields, wires listeners that validate input and flag unsaved
 * configuration changes, and binds the archive and extract services to one shared progress popover
 * through ServiceBindings. The start handlers check the inputs and ask for confirmations, copy GUI
 * values into a service Request and start the service. On success, the handlers write results back
 * into text areas, per-step status images and protocol links. Both pipeline services feed the
 * pipelineBusy binding, which disables both start buttons while either one runs.
 */
package ch.section11.tr.presentation.ides;

import ch.section11.tr.Validateable;
import ch.section11.tr.business.ides.CompressXMLCmd;
import ch.section11.tr.business.ides.CreateSenderMetadataCmd;
import ch.section11.tr.business.ides.CreateZIPCmd;
import ch.section11.tr.business.ides.DecryptAESCmd;
import ch.section11.tr.business.ides.EncryptAESCmd;
import ch.section11.tr.business.ides.EncryptHctaAESCmd;
import ch.section11.tr.business.ides.EncryptXMLCmd;
import ch.section11.tr.business.ides.SignXMLCmd;
import ch.section11.tr.crypto.AESKeyUtils;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.model.ides.IDESConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.FatcaIsoNumeric;
import ch.section11.tr.presentation.ServiceBindings;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.sftp.FileDownloadService;
import ch.section11.tr.sftp.FileUploadService;
import ch.section11.tr.sftp.SFtpWrapper;
import ch.section11.tr.util.CountryCodes;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;

import de.obleria.ideasy.sendermetadata.v1_2.FATCAEntCommunicationTypeCdType;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Service;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import javax.inject.Inject;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter / controller for the JavaFX IDES user interface.
 */
public class IdesPresenter extends AbstractPresenter implements Initializable {

	/**
	 * Static, so it is shared by every instance of this presenter. Once
	 * showIrsCertificateNoticeOnOpen sets it, the open-time notice is skipped for the rest of the
	 * JVM run, even if the view is built again. It is set only when a notice is actually shown, so
	 * a certificate that needs no attention leaves it false and the check repeats on the next
	 * open.
	 */
	private static boolean irsCertificateNoticeShown = false;
	/**
	 * Remote default directories. setValuesFromConfig writes them into the download and upload
	 * fields when the loaded configuration leaves those fields empty.
	 */
	public static final String INBOX = "/Inbox/840";
	public static final String OUTBOX = "/Outbox/840";

	static final Logger logger = LoggerFactory.getLogger(IdesPresenter.class);

	@Inject
	IDESConfiguration config;

	@Inject
	AESKeyUtils aesUtils;

	@Inject
	XMLUtils xmlUtils;

	@Inject
	FatcaXlsmUtils xlsmUtils;

	/**
	 * The eight injected archive commands are copied into IdesArchiveService.Commands by
	 * initPipelineServices. Their numbers match the step checkboxes step1_… to step8_… and the
	 * status images iP1 to iP8. step1 is also reused as the validate command of the extract
	 * service.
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
	EncryptHctaAESCmd step6;

	@Inject
	CreateSenderMetadataCmd step7;

	@Inject
	CreateZIPCmd step8;

	/**
	 * Handed to the extract service as its decryptAES command in initPipelineServices.
	 */
	@Inject
	DecryptAESCmd step3_repsonse;

	/**
	 * Heading shown when the response tab is cleared, or when the read notification is not a known
	 * one.
	 */
	private static final String DEFAULT_HEADING = "Response Content";

	/**
	 * The file read at start-up. handleSaveConfiguration writes to tmpConfFile instead whenever
	 * tmpConfFile is set.
	 */
	private File configFile = IdesConfigStore.defaultFile();
	/**
	 * Set by the load and save-as dialogs, and from then on the target of the plain Save button. A
	 * failed load sets it back to null, so Save falls back to configFile.
	 */
	private File tmpConfFile = null;
	@FXML
	private Hyperlink linkCreationProtocol;
	@FXML
	private Hyperlink linkUploadProtocol;
	/**
	 * Paths of the generated protocol documents, opened by the two hyperlinks through showPDF.
	 */
	private String uploadPdfDoc;
	private String creationPdfDoc;
	// -------------------------------
	// Card - Configuration
	@FXML
	private TextArea configDtailsArea;

	@FXML
	private VBox configRightBox;

	@FXML
	private TextArea extractDetailsArea;
	@FXML
	private VBox extractRightBox;

	@FXML
	private TextArea transDetailsArea;
	@FXML
	private VBox transRightBox;
	// Card FATCAInfo
	@FXML
	private TextField giinTF;
	@FXML
	private TextField pathToPublicKeyTF;
	@FXML
	private TextField pathToPrivateKeyTF;
	// Password FIELD
	@FXML
	private PasswordField privKeyPWF;
	@FXML
	private TextField pathToISRPublicKeyTF;
	@FXML
	private TextField pathToHTCAPublicKeyTF;
	@FXML
	private TextField HTCA_GIINTF;
	@FXML
	private TextField pathToHctaPrivateKeyTF;
	// Password FIELD
	@FXML
	private PasswordField hctaPKPasswordTF;
	@FXML
	private TextField workingDirTF;

	@FXML
	private Button saveConfigButton;
	@FXML
	private Button saveAsConfigButton;
	@FXML
	private Button resetConfigButton;
	/**
	 * Raised by handleConfigChanges and cleared by handlePostSaveNLoadChanges. It guards the
	 * adding of the button style classes, and when it is true, handleStartArchiveClick asks before
	 * building an archive.
	 */
	private boolean unsavedConfigChanges = false;

	@FXML
	private Label configFileLB;
	@FXML
	private Label configFileSavedLB;
	@FXML
	private Label configFilePAthLB;

	// Card SFTP
	@FXML
	private TextField sftpServerTF;

	@FXML
	private TextField sftpUserTF;

	@FXML
	private TextField sftpPortTF;

	// Password FIELD
	@FXML
	private PasswordField sftpPasswordTF;

	@FXML
	private CheckBox proxyReqCB;
	@FXML
	private TextField sftpUploadDirTF;
	@FXML
	private TextField sftpDownloadDirTF;

	// =====Card Sender Meta data
	@FXML
	private ImageView senderMetadaImage;

	@FXML
	private ImageView payloadUploadImage;

	@FXML
	private ImageView payloadImage;

	@FXML
	private TextField entitySenderTF;

	@FXML
	private TextField entityReceiverTF;

	@FXML
	private ComboBox<FATCAEntCommunicationTypeCdType> commTypeBox;

	@FXML
	private TextField senderFileTF;

	@FXML
	private TextField taxYearTF;

	@FXML
	private RadioButton revIndiRB;

	@FXML
	private TextField origTransIDTF;

	@FXML
	private TextField eMailTF;

	@FXML
	private TextField transWorkingDirTF;

	// Card Generate Payload
	@FXML
	private TextField pathToPayloadXMLTF;

	// Response
	@FXML
	private TextField payloadPathTF;

	// Processing Steps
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
	private CheckBox step6_encryptAESHCTA;
	
	@FXML
	private CheckBox step7_createSenderMetadata;

	@FXML
	private CheckBox step8_createZIP;

	@FXML
	private CheckBox step9_transmit;
	@FXML
	private CheckBox step10_generatePDF;

	@FXML
	private Button startButton;
	@FXML
	private Button startSFTPUploadButton;

	// XM Schema version box
	@FXML
	private ComboBox<String> fatcaVersionCB;

	@FXML
	private CheckBox entirePayloadFolderCB;

	@FXML
	private CheckBox entireTranmissionFolderCB;
	// Overwrite Files checkbox
	@FXML
	private CheckBox overwriteFilesCB;

	// Processing Progress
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
	private ImageView iP8;
	@FXML
	private ImageView iP9;
	@FXML
	private ImageView iP10;

	// Response extraction steps
	@FXML
	private CheckBox step1_unzip;

	@FXML
	private CheckBox step2_validateSenderMetadata;

	@FXML
	private CheckBox step3_decryptAESKey;

	@FXML
	private CheckBox step4_senderPayload;

	@FXML
	private CheckBox step5_unzipPayload;

	@FXML
	private CheckBox step6_validateSignature;
	@FXML
	private CheckBox step7_validateNotification;

	@FXML
	private TextField pathToIRSResponseTF;

	@FXML
	private TextField localDownloadTempDirTF;

	@FXML
	private TextField responseOutputDirTF;

	@FXML
	private TextArea notificationContentTA;

	@FXML
	private TextArea notificationActionRequestTA;

	@FXML
	private TextArea rawXMLTA;
	@FXML
	private Button startExtractButton;
	@FXML
	private Button sftpDownloadButton;

	@FXML
	private Label heading;
	@FXML
	private Button exportErrorGrpBT;

	/**
	 * Labels of startExtractButton, chosen by the response-path listener from the file extension.
	 */
	private static final String EXTRACT = "Extract Response";
	private static final String DISPLAY = "Display Response";

	/**
	 * True while the selected response path ends in ".xml". It goes into the extract request, and
	 * it makes the start handler reduce the extract steps to notification validation only.
	 */
	private boolean isDisplayOnly = false;
	@FXML
	private ImageView iR1;
	@FXML
	private ImageView iR2;
	@FXML
	private ImageView iR3;
	@FXML
	private ImageView iR4;
	@FXML
	private ImageView iR5;
	@FXML
	private ImageView iR6;
	@FXML
	private ImageView iR7;

	// Local variables
	private File responseXMLFile;
	// learns the typed words

	private Set<String> possibleGIINs = null;
	/**
	 * Autocompletion popup on the sender field, built in initialize over possibleGIINs and passed
	 * to learnWord for rebinding.
	 */
	private AutoCompletionBinding<String> giinAutoCompletionBinding;

	/**
	 * One instance of each service lives as long as the presenter and is reused for every run;
	 * startPipeline resets a service that is not in the READY state before starting it again.
	 */
	private final IdesArchiveService archiveService = new IdesArchiveService();
	private final IdesExtractService extractService = new IdesExtractService();
	/**
	 * Built in initPipelineServices, so it is null until fillAndBind has run; the start handlers
	 * check for null before reading it.
	 */
	private BooleanBinding pipelineBusy;
	private ServiceBindings<IdesArchiveService.Result> archiveBindings;
	private ServiceBindings<IdesExtractService.Result> extractBindings;
	/**
	 * Tax years offered by autocompletion, read from the comma-separated resource key "taxyears".
	 */
	private String[] taxyears;
	/**
	 * Server names read from the resource bundle. IdesEnvironmentCheck uses them to decide whether
	 * the entered SFTP server is production or test.
	 */
	private String productionGateway = "";
	private String testGateway = "";

	/**
	 * Order matters here. The resource values are read first. fillAndBind then loads the
	 * configuration into the fields before addListener attaches listeners, so filling the fields
	 * at start-up does not mark the configuration as changed. handleMetaDataChange runs once at
	 * the end to set the initial metadata badge, because the listeners react only to later edits.
	 * A missing resource key makes getString throw MissingResourceException.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// get tax years applicable for reporting from properties
		taxyears = resources.getString("taxyears").split(",");
		productionGateway = resources.getString("gateway");
		testGateway = resources.getString("test-gateway");
		// fill GUI with data and setup binding
		fillAndBind();
		// =====Listeners and Bindings
		addListener();
		// ====AutoCompletion
		TextFields.bindAutoCompletion(sftpServerTF, new String[]{resources.getString("gateway"), resources.getString("test-gateway")
		});
		TextFields.bindAutoCompletion(taxYearTF, taxyears);

		// The learned sender IDs are comma-separated and go into a HashSet, so duplicates
		// collapse; for example "A,B,A" yields two entries.
		String learnedGIINs = resources.getString("learnedGIINS");
		this.possibleGIINs = new HashSet<>();
		Collections.addAll(this.possibleGIINs, learnedGIINs.split(","));
		this.giinAutoCompletionBinding = TextFields.bindAutoCompletion(entitySenderTF, this.possibleGIINs);
		handleMetaDataChange();
		// parseBoolean gives false for a null preference and for anything other than "true" in any
		// case. Because addListener has already run, this setSelected fires the checkbox listener,
		// which writes the same value back to the preference.
		this.step6_encryptAESHCTA.setSelected(Boolean.parseBoolean(Utils.getPreferences("HCTAenabled")));
		this.step6_encryptAESHCTA.setTooltip(new Tooltip("relevant only for Option 2 Model 1"));
		// Check the IRS certificate expiry once the stage is usable, but only the
		// first time the view opens.
		Platform.runLater(this::showIrsCertificateNoticeOnOpen);
	}

	/**
	 * Shows the IRS certificate notice on opening the IDES view, at most once per
	 * application run, when the certificate needs attention.
	 */
	private void showIrsCertificateNoticeOnOpen() {
		if (irsCertificateNoticeShown) {
			return;
		}
		// The result is taken from the IRS public key path currently held in the configuration.
		// The flag is raised before the warning opens, and only when the certificate needs
		// attention.
		final AESKeyUtils.CertificateExpiry irsCert = IrsCertificateNotice.check(this.config.getPathToISRPublicKey());
		if (irsCert.needsAttention()) {
			irsCertificateNoticeShown = true;
			IdesPresenter.logger.warn("IRS encryption certificate: " + irsCert);
			this.manager.showWarning("IRS Certificate", IrsCertificateNotice.text(irsCert),
					IrsCertificateNotice.header(irsCert), "OK");
		}
	}

	/**
	 * Sets one of three badge states. With all five watched text fields empty, the image is
	 * removed. Otherwise it shows okImage when isSenderMetadataValid holds, and nokImage when it
	 * does not. The tax year field and the communication type box do not count as "containing
	 * data", so the pre-filled default tax year alone shows no badge.
	 */
	private void handleMetaDataChange() {

		if (senderMetaDataContainsData()) {

			if (isSenderMetadataValid()) {
				this.senderMetadaImage.setImage(okImage);
			} else {
				this.senderMetadaImage.setImage(nokImage);
			}

		} else {
			this.senderMetadaImage.setImage(null);
		}
	}

	/**
	 * All conditions must hold: sender, receiver and sender file ID are non-empty; sender and
	 * receiver pass GIINValidator; the tax year is non-empty; and a communication type is
	 * selected. When the revision indicator is selected, the original transmission ID must be
	 * non-empty as well. The tax year is checked only for presence here; its format is checked by
	 * the tax year listener.
	 */
	private boolean isSenderMetadataValid() {
		boolean retVal = false;
		// Check mandatory fields
		retVal = (!isNullOrEmpty(this.entitySenderTF)
				&& !isNullOrEmpty(this.entityReceiverTF)
				&& !isNullOrEmpty(this.senderFileTF)
				&& (!this.revIndiRB.isSelected()
				|| this.revIndiRB.isSelected() && !isNullOrEmpty(this.origTransIDTF))
				&& GIINValidator.checkGIIN(this.entitySenderTF.getText())
				&& GIINValidator.checkGIIN(this.entityReceiverTF.getText()) && !isNullOrEmpty(this.taxYearTF)
				&& !this.commTypeBox.getSelectionModel().isEmpty());

		return retVal;
	}

	/**
	 * True as soon as any one of the sender, receiver, sender file ID, original transmission ID or
	 * e-mail fields holds text.
	 */
	private boolean senderMetaDataContainsData() {
		boolean retVal = false;
		retVal = !isNullOrEmpty(this.entitySenderTF)
				|| !isNullOrEmpty(this.entityReceiverTF) || !isNullOrEmpty(this.senderFileTF)
				|| !isNullOrEmpty(this.origTransIDTF) || !isNullOrEmpty(this.eMailTF);
		return retVal;
	}
	
	/**
	 * Nothing happens when the sender field already holds a valid GIIN. Otherwise the dialog is
	 * pre-filled with the configured GIIN, or with the "lastGIIN" preference when the configured
	 * one is null or empty, or with the placeholder when the preference is null. A confirmed entry
	 * goes into the field and into the preference; a cancelled dialog returns an empty Optional
	 * and changes nothing.
	 */
	public void showFiGiinDialog() {
		if (GIINValidator.checkGIIN(this.entitySenderTF.getText())) {
			return;
		}
		String lastGIIN = this.config.getGIIN();
		if (Objects.isNull(lastGIIN) || lastGIIN.isEmpty()) {
			lastGIIN = Utils.getPreferences("lastGIIN");
			
		}
		final TextInputDialog dialog = new TextInputDialog(Objects.nonNull(lastGIIN) ? lastGIIN : "000000.00000.TA.000");
		dialog.setTitle("FATCA Entity Sender ID");
		dialog.setHeaderText("Best practice is to start with a GIIN");
		dialog.setContentText("Please enter your FATCA Entity Sender ID:");

		// Traditional way to get the response value.
		final Optional<String> result = dialog.showAndWait();
		if (result.isPresent()) {
			this.entitySenderTF.setText(result.get());
			Utils.setPreferences("lastGIIN",result.get());
		}

	}


	/**
	 * Called by handleStartArchiveClick before any validation, so every sender value typed at
	 * start time, valid or not, joins the autocompletion set.
	 */
	@FXML
	private void learnWord() {
		learnWord(this.entitySenderTF, this.entitySenderTF.getText(), this.possibleGIINs, giinAutoCompletionBinding);

	}

	/**
	 * The Set ignores a word it already holds. When a binding is given, it is disposed before a
	 * new autocompletion over the enlarged set is bound to the same text field. With a null
	 * binding, the set still grows but no rebinding takes place.
	 */
	private void learnWord(final TextField textField, final String text, final Set<String> possibleWords,
			AutoCompletionBinding<String> binding) {
		// add the new word to the list of possibleWords
		possibleWords.add(text);

		if (Objects.nonNull(binding)) {
			// dispose the existing binding
			binding.dispose();

			// create a new auto completion binding with the added partyID
			binding = TextFields.bindAutoCompletion(textField, possibleWords);
		}
	}

	/**
	 * The return value of IdesConfigStore.load is not checked at start-up, so the fields show
	 * whatever the configuration holds after the attempt.
	 */
	private void fillAndBind() {
		// Card Config
		// Load all values
		IdesConfigStore.load(this.config, this.configFile);

		// fill the text fields
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
		setFileInfo(this.configFile);
		// commTypeBox setup
		this.commTypeBox.getItems().addAll(FATCAEntCommunicationTypeCdType.values());
		// set the default value to RPT
		this.commTypeBox.setValue(FATCAEntCommunicationTypeCdType.RPT);
		// handlePostSaveNLoadChanges has already copied a non-empty configured GIIN into this
		// field, so this line only writes into a field that is still empty.
		if (this.entitySenderTF.getText().isEmpty()) {
			this.entitySenderTF.setText(this.config.getGIIN());
		}
		// hide the transmission and PDF steps
		this.step9_transmit.setVisible(false);
		this.step10_generatePDF.setVisible(false);

		// bind Country Codes to the receiver GIIN textfield
		TextFields.bindAutoCompletion(this.entityReceiverTF, CountryCodes.values());

		// hide the links
		this.linkCreationProtocol.setText("Generated Documentation");
		this.linkCreationProtocol.setVisible(false);

		this.linkUploadProtocol.setText("Generated Documentation");
		this.linkUploadProtocol.setVisible(false);

		// set possible FATCA versions
		this.fatcaVersionCB.getItems().add("2.0");
		this.fatcaVersionCB.getItems().add("2.0.1");
		this.fatcaVersionCB.getItems().add("1.1");
		this.fatcaVersionCB.getItems().add("ALL");
		this.fatcaVersionCB.getItems().add("WRAPPER");
		// set the first version as default
		this.fatcaVersionCB.getSelectionModel().select(0);

		// default tax year is the previous year
		this.taxYearTF.setText(Year.now().minusYears(1L).toString());
		// Stays disabled until the payloadPathTF listener sees a non-empty path.
		this.startSFTPUploadButton.setDisable(true);
		// The popover and progress view are created before initPipelineServices, because
		// pipelineBindings reads the progress presenter. The close button first gets the shared
		// eventHandler, which the bindings restore on release.
		this.popover = this.createPopOver();
		this.progressView = new ProgressView();
		((ProgressPresenter) this.progressView.getPresenter()).setCloseButtonListener(this.eventHandler);
		initPipelineServices();

	}

	/**
	 * Binds the archive and extract services to the GUI: progress popup, per-step
	 * image feedback, busy bindings, confirmation prompts and outcome handling.
	 */
	private void initPipelineServices() {
		// --- "create transmission archive" service ---
		final IdesArchiveService.Commands archiveCommands = new IdesArchiveService.Commands();
		archiveCommands.xmlUtils = this.xmlUtils;
		archiveCommands.step1 = this.step1;
		archiveCommands.step2 = this.step2;
		archiveCommands.step3 = this.step3;
		archiveCommands.step4 = this.step4;
		archiveCommands.step5 = this.step5;
		archiveCommands.step6 = this.step6;
		archiveCommands.step7 = this.step7;
		archiveCommands.step8 = this.step8;
		// The service gets the commands as a set of fields; it is given no reference back to this
		// presenter.
		this.archiveService.setCommands(archiveCommands);
		// confirmation prompts run synchronously on the FX application thread
		this.archiveService
				.setConfirmer((title, content, header) -> IdesPipeline
						.askOnFxThread(() -> this.manager.showConfirmation(title, content, header, "OK")));
		// green/red feedback badge per step
		this.archiveService.setStepListener((step, ok) -> Platform
				.runLater(() -> setImage(this.archiveStepImage(step), ok)));
		// Failures are reported with archive set to true, which selects the log message; a
		// cancellation explains that no further archives were created.
		this.archiveBindings = this.<IdesArchiveService.Result>pipelineBindings(this.archiveService, this.transDetailsArea)
				.onFailed(t -> this.showPipelineFailure(this.transDetailsArea, t, true))
				.onCancelled(() -> {
					this.transDetailsArea.setText("Processing cancelled. No further transmission archives were created.");
					this.manager.showNotification("Processing cancelled",
							"The creation of the transmission archive(s) was cancelled.", true);
				});
		// JavaFX calls Service event handlers on the FX application thread, so the result can be
		// shown directly.
		this.archiveService
				.setOnSucceeded(e -> this.showArchiveResult(this.archiveService.getValue()));

		// --- "extract response" service ---
		final IdesExtractService.Commands extractCommands = new IdesExtractService.Commands();
		extractCommands.xmlUtils = this.xmlUtils;
		extractCommands.aesUtils = this.aesUtils;
		// Response validation reuses the same ValidateXMLCmd instance as archive step 1.
		extractCommands.validate = this.step1;
		extractCommands.decryptAES = this.step3_repsonse;
		this.extractService.setCommands(extractCommands);
		this.extractService.setStepListener(
				(step, ok) -> Platform.runLater(() -> setImage(this.responseStepImage(step), ok)));
		this.extractBindings = this.<IdesExtractService.Result>pipelineBindings(this.extractService, this.extractDetailsArea)
				.onFailed(t -> this.showPipelineFailure(this.extractDetailsArea, t, false))
				.onCancelled(() -> this.extractDetailsArea
						.setText("Processing cancelled."));
		this.extractService.setOnSucceeded(e -> this.showExtractResult(this.extractService.getValue()));

		// --- start buttons are only active when the services are idle ---
		this.pipelineBusy = this.archiveService.runningProperty().or(this.extractService.runningProperty());
		this.startButton.disableProperty()
				.bind(this.pipelineBusy.or(this.pathToPayloadXMLTF.textProperty().isEmpty()));
		this.startExtractButton.disableProperty()
				.bind(this.pipelineBusy.or(this.pathToIRSResponseTF.textProperty().isEmpty()));
	}

	/**
	 * step is 1-based: step 1 maps to iP1 and step 10 to iP10. A step of 0 or above 10 throws
	 * ArrayIndexOutOfBoundsException. The array is rebuilt on each call from the current fields.
	 */
	private ImageView archiveStepImage(final int step) {
		final ImageView[] views = new ImageView[]{this.iP1, this.iP2, this.iP3, this.iP4, this.iP5, this.iP6,
				this.iP7, this.iP8, this.iP9, this.iP10
		};
		return views[step - 1];
	}

	/**
	 * Same mapping for the seven response images: step 1 gives iR1, and step 7 gives iR7.
	 */
	private ImageView responseStepImage(final int step) {
		final ImageView[] views = new ImageView[]{this.iR1, this.iR2, this.iR3, this.iR4, this.iR5, this.iR6, this.iR7
		};
		return views[step - 1];
	}

	/**
	 * Binds a pipeline service to the popup progress view and to the feedback area.
	 * The failure and cancellation handlers are configured by the caller.
	 */
	private <T> ServiceBindings<T> pipelineBindings(final Service<T> service, final TextArea details) {
		// The service message is pushed both to the popup label and to the given details area. On
		// release, the close button gets its default handler back and the popover is hidden, so a
		// later SFTP transfer does not inherit the cancel handler.
		final ProgressPresenter pgp = (ProgressPresenter) this.progressView.getPresenter();
		return ServiceBindings.<T>of(service)
				.message(pgp.getTextProperty(), details.textProperty())
				.onRelease(() -> {
					// restore the popup logic of the views other than IDES
					pgp.setCloseButtonListener(this.eventHandler);
					this.popover.hide();
				});
	}

	/**
	 * Shows the progress popup, binds the service and starts it.
	 */
	private void startPipeline(final Service<?> service, final ServiceBindings<?> bindings, final Node owner) {
		final ProgressPresenter pgp = (ProgressPresenter) this.progressView.getPresenter();
		bindings.bind();
		// during pipeline processing the cancel button aborts the service
		pgp.setCloseButtonListener(event -> this.handleCancelPipeline());
		if (service.getState() != Worker.State.READY) {
			service.reset();
		}
		service.start();
		// only show the popup if the view is part of a scene
		if (Objects.nonNull(owner.getScene()) && Objects.nonNull(owner.getScene().getWindow())) {
			this.popover.setAutoHide(false);
			this.showPopOver(this.progressView, null, owner, PopOver.ArrowLocation.LEFT_TOP);
		}
	}

	/**
	 * Cancels the running pipeline services.
	 */
	void handleCancelPipeline() {
		if (this.archiveService.isRunning()) {
			this.archiveService.cancel();
		}
		if (this.extractService.isRunning()) {
			this.extractService.cancel();
		}
		this.popover.hide();
	}

	/**
	 * Shows the failure feedback of a failed pipeline run.
	 */
	private void showPipelineFailure(final TextArea details, final Throwable throwable, final boolean archive) {
		// The full throwable, including any paths, goes only to the log. The user sees the
		// redacted text from describeFailure, both in the details area and in an error dialog.
		IdesPresenter.logger.error(
				archive ? "Creation of the transmission archive failed" : "Extraction of the IRS response failed",
				throwable);
		// never show absolute paths of key material (e.g. a private key "not
		// found" message) in the GUI
		final String text = "Processing stopped because of an unexpected error: " + this.describeFailure(throwable)
				+ "\n\nKey material in the working folder has been removed. Check the application log for details.";
		details.setText(text);
		this.manager.showError("Processing failed!", text, "Processing failed!", "OK");
	}

	/**
	 * Describes a failure in a user-facing way, redacting absolute paths of the
	 * configured and selected key material (e.g. "FileNotFoundException:
	 * /home/user/IDES/FICertificates/FI.pem").
	 */
	String describeFailure(final Throwable throwable) {
		if (Objects.isNull(throwable)) {
			return "unknown error";
		}
		String message = throwable.getLocalizedMessage();
		if (Objects.isNull(message) || message.trim().isEmpty()) {
			return throwable.getClass().getSimpleName();
		}
		final String[] keyPaths = new String[]{this.config.getPathToFIPrivateKey(), this.config.getPathToHTCAPrivateKey(),
				this.pathToPrivateKeyTF.getText(), this.pathToHctaPrivateKeyTF.getText()
		};
		for (String keyPath : keyPaths) {
			if (Objects.nonNull(keyPath) && !keyPath.trim().isEmpty()) {
				message = message.replace(keyPath, "<private key file>");
			}
		}
		return throwable.getClass().getSimpleName() + " - " + message;
	}

	/**
	 * Runs after fillAndBind, so values loaded at start-up do not trigger these listeners. Later
	 * reloads fire them, which is why setValuesFromConfig clears the changed flag at its end.
	 */
	private void addListener() {

		// Add a listener to the payload or notification field to autofill the current
		// date in UTC
		this.senderFileTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
			if (newVal && (Objects.isNull(this.senderFileTF.getText()) || this.senderFileTF.getText().isEmpty())) {

				handleAddSenderFileID();

			}
		});
		// fill receiver GIIN with TA fake GIIN
		this.entityReceiverTF.focusedProperty().addListener((obs, oldVal, newVal) -> {
			if (newVal && (Objects.isNull(this.entityReceiverTF.getText()) || this.entityReceiverTF.getText().isEmpty())) {

				this.entityReceiverTF.setText("000000.00000.TA.840");

			}
		});
		// taxyear addListener
		this.taxYearTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!isValidPattern(this.taxYearTF, "20\\d{2}") && !newValue.isEmpty()) {
					this.taxYearTF.setStyle("-fx-background-color: #DB5427");
				} else {
					this.taxYearTF.setStyle("-fx-background-color: #FEFEFE");
				}
				handleMetaDataChange();

			}

		});

		// A value for which FatcaIsoNumeric.hasNumericCode holds is replaced by the GIIN that
		// CountryCodes.taxAuthorityGiin returns. That setText re-enters this listener with the
		// converted value before the outer call finishes its own styling. handleMetaDataChange
		// sits outside the change test and runs on every notification.
		this.entityReceiverTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				// Try to convert to GIIN
				final String taGiin = FatcaIsoNumeric.hasNumericCode(newValue)
						? CountryCodes.taxAuthorityGiin(newValue)
						: null;

				if (Objects.nonNull(taGiin)) {

					this.entityReceiverTF.setText(taGiin);

				}
				// highlight if invalid
				if (!GIINValidator.checkGIIN(this.entityReceiverTF.getText()) && !this.entityReceiverTF.getText().isEmpty()) {
					this.entityReceiverTF.setStyle("-fx-background-color: #DB5427");
				} else {
					this.entityReceiverTF.setStyle("-fx-background-color: #FEFEFE");
				}

			}
			handleMetaDataChange();
		});

		// Any accepted edit of the configured GIIN marks the configuration unsaved. An invalid
		// non-empty value also writes a message into the configuration details area, which is
		// cleared again once the value is valid or empty.
		this.giinTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!GIINValidator.checkGIIN(newValue) && !newValue.isEmpty()) {

					this.giinTF.setStyle("-fx-background-color: #DB5427");
					this.configDtailsArea.setText(this.giinTF.getText() + " is not a valid GIIN");

				} else {
					this.giinTF.setStyle("-fx-background-color: #FEFEFE");
					this.configDtailsArea.clear();
				}
				handleConfigChanges();

			}

		});

		// Unlike the configured GIIN, the sender field writes its message into the transmission
		// details area and does not mark the configuration as changed.
		this.entitySenderTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if (!GIINValidator.checkGIIN(newValue) && !newValue.isEmpty()) {

					this.entitySenderTF.setStyle("-fx-background-color: #DB5427");
					this.transDetailsArea.setText(this.entitySenderTF.getText() + " is not a valid GIIN");

				} else {
					this.entitySenderTF.setStyle("-fx-background-color: #FEFEFE");

					this.transDetailsArea.clear();
				}

			}
			handleMetaDataChange();
		});

		this.senderFileTF.textProperty().addListener((observable, oldValue, newValue) -> handleMetaDataChange());

		this.origTransIDTF.textProperty().addListener((observable, oldValue, newValue) -> handleMetaDataChange());

		this.eMailTF.textProperty().addListener((observable, oldValue, newValue) -> handleMetaDataChange());

		this.revIndiRB.selectedProperty().addListener((observable, oldValue, newValue) -> handleMetaDataChange());

		// Shared by the key, password, directory, SFTP and proxy controls. It compares with
		// equals, so a case-only change counts here, unlike in the text listeners above. A null
		// new value is ignored. For the proxy checkbox, the values are Booleans.
		final ChangeListener<Object> configChangeListener = (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
				handleConfigChanges();
			}

		};

		this.pathToHctaPrivateKeyTF.textProperty().addListener(configChangeListener);

		this.hctaPKPasswordTF.textProperty().addListener(configChangeListener);

		this.pathToPublicKeyTF.textProperty().addListener(configChangeListener);

		this.pathToPrivateKeyTF.textProperty().addListener(configChangeListener);

		this.privKeyPWF.textProperty().addListener(configChangeListener);

		this.pathToISRPublicKeyTF.textProperty().addListener(configChangeListener);

		this.pathToHTCAPublicKeyTF.textProperty().addListener(configChangeListener);

		this.HTCA_GIINTF.textProperty().addListener(configChangeListener);

		this.workingDirTF.textProperty().addListener(configChangeListener);

		this.sftpDownloadDirTF.textProperty().addListener(configChangeListener);

		this.sftpPasswordTF.textProperty().addListener(configChangeListener);

		this.sftpServerTF.textProperty().addListener(configChangeListener);

		this.sftpUploadDirTF.textProperty().addListener(configChangeListener);

		this.sftpUserTF.textProperty().addListener(configChangeListener);

		this.proxyReqCB.selectedProperty().addListener(configChangeListener);

		// Any accepted change marks the configuration unsaved before the highlight is chosen.
		// Empty text and text that is not all digits are highlighted. validPort does not check the
		// range, so "99999" shows as valid here; the number is parsed only when a connection is
		// built.
		this.sftpPortTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleConfigChanges();

				if (newValue.isEmpty()) {
					this.sftpPortTF.setStyle("-fx-background-color: #DB5427");
				} else if (validPort()) {
					this.sftpPortTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					this.sftpPortTF.setStyle("-fx-background-color: #DB5427");
				}
			}

		});

		// DECIDE WHICH FUNCTION BUTTON IS SHOWN
		// DOWNLOAD / VIEW XML
		this.pathToIRSResponseTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (!newValue.isEmpty()) {
					if (newValue.toLowerCase().endsWith(".xml")) {
						this.startExtractButton.setText(DISPLAY);
						this.isDisplayOnly = true;
					} else {
						this.startExtractButton.setText(EXTRACT);
						if (this.isDisplayOnly) {
							setXMLWorkflow(false);
							this.step7_validateNotification.setSelected(true);
						}
						this.isDisplayOnly = false;
					}
				}

			}

		});

		// The upload button follows the archive path: it is enabled exactly when the path is
		// non-empty.
		this.payloadPathTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (newValue.isEmpty()) {
					this.startSFTPUploadButton.setDisable(true);
				} else {
					this.startSFTPUploadButton.setDisable(false);
				}

			}
		});

		// HCTA enabled preference
		this.step6_encryptAESHCTA.selectedProperty().addListener((observable, oldValue, newValue) -> {
			try {
				Utils.setPreferences("HCTAenabled", this.step6_encryptAESHCTA.isSelected() ? "true" : "false");
			} catch (final Exception e) {
				// do nothing;
			}
		});
	}

	/**
	 * The pattern also matches the empty string; the port listener handles that case before it
	 * calls this method.
	 */
	private boolean validPort() {
		return Pattern.matches("[0-9]*", this.sftpPortTF.getText());
	}

	@FXML
	private void handleCheckSFTP() {

	}
	
	
	/**
	 * The connection timeout comes from masterdata and falls back to IdesSftp.DEFAULT_TIMEOUT;
	 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text.
	 * Building the SFtpWrapper is the test itself: if the constructor returns, "ok" is reported.
	 * The finally block closes any wrapper that was created.
	 */
	@FXML
	void handleTestConnection() {
		SFtpWrapper wrap = null;
		int timeout = IdesSftp.DEFAULT_TIMEOUT;

		try {
			timeout = Integer.parseInt(this.masterdata.getConnectionTimeout());
		} catch (final NumberFormatException e) {
			// do nothing in order to use the fallback
		}
		try {
			// With a proxy, host, port, authentication flag and credentials come from masterdata;
			// without one, those arguments are null, 0 or false.
			if (this.proxyReqCB.isSelected()) {
				// connect via proxy
				wrap = new SFtpWrapper(this.sftpUserTF.getText(), this.sftpPasswordTF.getText(), this.sftpServerTF.getText(),
						Integer.parseInt(this.sftpPortTF.getText()), true, this.masterdata.getProxyHostname(),
						this.masterdata.getProxyPortAsint(), timeout, this.masterdata.getAuthenticationRequired(),
						this.masterdata.getProxyUser(), this.masterdata.getProxyPassword());

			} else {
				wrap = new SFtpWrapper(this.sftpUserTF.getText(), this.sftpPasswordTF.getText(), this.sftpServerTF.getText(),
						Integer.parseInt(this.sftpPortTF.getText()), false, null, 0, timeout, false, null, null);
			}
			this.configDtailsArea.setText("Test connection ok");
		} catch (final NumberFormatException e) {
			this.configDtailsArea.setText("Port: " + this.sftpPortTF.getText() + " is not a valid number");
		} catch (final Exception e) {
			this.configDtailsArea.setText("Test connection failed! \n\n" + e.getMessage() + "\n\nCause: "
					+ (Objects.nonNull(e.getCause()) ? e.getCause().getMessage() : "Unknown")
					+ "\n\n Check log-file for more information.");
			IdesPresenter.logger.error("Test connection failed.", e);
			System.err.println(e);
		} finally {
			try {
				if (Objects.nonNull(wrap)) {
					wrap.close();
				}
			} catch (final Exception e) {
				IdesPresenter.logger.error("Closing sftp connection failed.", e);
			}
		}

	}
	// Upload with progress bar

	@FXML
	private void handleSFTPUploadClick() {
		// The previous upload result is cleared before the new attempt. A null connection means
		// the port was invalid and the user has already been told.
		this.payloadUploadImage.setImage(null);
		final IdesSftp.Connection connection = sftpConnection(this.transDetailsArea);
		if (Objects.isNull(connection)) {
			return;
		}

		final String payloadFileOrDir = this.payloadPathTF.getText();
		// The protocol name and path are fixed before the upload starts, so the link text and
		// tooltip are already set when the document is produced.
		final String fileName = IdesSftp.uploadProtocolName();
		this.uploadPdfDoc = IdesSftp.uploadProtocolPath(payloadFileOrDir, fileName);
		this.linkUploadProtocol.setText(fileName);
		this.linkUploadProtocol.setTooltip(new Tooltip(this.uploadPdfDoc));
		final FileUploadService service = IdesSftp.upload(connection, this.sftpUploadDirTF.getText(), payloadFileOrDir,
				this.uploadPdfDoc);
		// The link and the ok image appear only when the service returns Boolean.TRUE; false or
		// null gives the error image without a message.
		service.setOnSucceeded(e -> {
			final Boolean uploaded = service.getValue();
			if (Boolean.TRUE.equals(uploaded)) {
				this.transDetailsArea.setText("Upload finished.");
				this.linkUploadProtocol.setVisible(true);
				this.payloadUploadImage.setImage(okImage);
			} else {
				this.payloadUploadImage.setImage(nokImage);
			}
		});
		startSftp(service, this.transDetailsArea, () -> this.payloadUploadImage.setImage(nokImage));
	}

	/**
	 * Builds the SFTP connection from the current GUI values.
	 *
	 * @return the connection or null, if the port is invalid the user was already
	 *         notified
	 */
	private IdesSftp.Connection sftpConnection(final TextArea details) {
		// IdesSftp.connection throws NumberFormatException for a port that does not parse; the
		// message goes both to the details area and to an error dialog.
		try {
			return IdesSftp.connection(this.masterdata, this.proxyReqCB.isSelected(), this.sftpServerTF.getText(),
					this.sftpPortTF.getText(), this.sftpUserTF.getText(), this.sftpPasswordTF.getText());
		} catch (final NumberFormatException e) {
			details.setText("Port: " + this.sftpPortTF.getText() + " is not a valid number");
			this.manager.showError("SFTP", "Port: " + this.sftpPortTF.getText() + " is not a valid number", "Invalid SFTP port",
					"OK");
			return null;
		}
	}

	/**
	 * Binds and starts an SFTP transfer service and shows the popup progress view.
	 */
	private <T> void startSftp(final Service<T> service, final TextArea details,
			final Runnable onError) {
		// Unlike startPipeline, the service is neither reset nor given a cancel handler on the
		// close button. The popover is anchored to the download button for uploads and downloads
		// alike. A failure runs the caller's onError first, then shows the failure text in the
		// details area and a validation dialog.
		final ProgressPresenter pgp = (ProgressPresenter) this.progressView.getPresenter();
		ServiceBindings.<T>of(service)
				.message(pgp.getTextProperty(), details.textProperty())
				.onRelease(this.popover::hide)
				.onFailed(t -> {
					onError.run();
					details.setText(ServiceBindings.failureText(t));
					this.manager.showValidationError2("Errors during SFTP transfer",
							Collections.singletonList(ServiceBindings.failureText(t)));
				})
				.onCancelled(() -> details.setText("Cancelled."))
				.bind();
		service.start();
		// only show the popup if the view is part of a scene
		if (Objects.nonNull(this.sftpDownloadButton.getScene())
				&& Objects.nonNull(this.sftpDownloadButton.getScene().getWindow())) {
			this.popover.setAutoHide(false);
			this.showPopOver(this.progressView, null, this.sftpDownloadButton, PopOver.ArrowLocation.LEFT_TOP);
		}
	}

	@FXML
	private void handleSFTPDownloadClick() {
		// The files land in the local download directory field. On success, a null list clears the
		// response path. A list with exactly one non-null entry becomes the response path, which
		// triggers the extract/display mode listener. Every downloaded file is listed; for example
		// two files leave the path unchanged and print two lines, and an empty list prints only
		// the header.
		final IdesSftp.Connection connection = sftpConnection(this.extractDetailsArea);
		if (Objects.isNull(connection)) {
			return;
		}

		final String localDirectory = this.localDownloadTempDirTF.getText();
		final FileDownloadService service =
				IdesSftp.download(connection, this.sftpDownloadDirTF.getText(), localDirectory);
		service.setOnSucceeded(e -> {
			final List<SFtpWrapper.FileData> fList = service.getValue();
			if (Objects.nonNull(fList)) {
				// preselect the response only if there is exactly one file
				if (fList.size() == 1) {

					if (Objects.nonNull(fList.get(0))) {
						this.pathToIRSResponseTF.setText(localDirectory + File.separator + fList.get(0).name);
					}
				}
				final StringBuilder message = new StringBuilder();
				message.append("Downloaded files: \n\n");
				for (final SFtpWrapper.FileData fileData : fList) {
					message.append(localDirectory + File.separator + fileData.name + "\n");
				}
				this.extractDetailsArea.setText(message.toString());
			} else {
				this.pathToIRSResponseTF.clear();
			}

		});
		startSftp(service, this.extractDetailsArea, () -> {
			// nothing to do
		});
	}
	
	/**
	 * Style classes are added only on the change from saved to unsaved. A JavaFX ObservableList
	 * accepts duplicates, and remove(Object) takes away one occurrence, so adding on every edit
	 * would leave classes behind after handlePostSaveNLoadChanges.
	 */
	private void handleConfigChanges() {
		if (!this.unsavedConfigChanges) {
			this.saveConfigButton.getStyleClass().add("add-button-med");
			this.saveAsConfigButton.getStyleClass().add("add-button-med");
			this.resetConfigButton.getStyleClass().add("remove-button-med");
		}
		this.unsavedConfigChanges = true;
	}

	@FXML
	private void handleLoadConfigClick() {
		File iniDir = null;
		String iniName = null;
		// The dialog opens beside the current configuration file when it exists, otherwise in the
		// configured working directory.
		if (this.configFile.exists()) {

			IdesPresenter.logger.debug(this.configFile.getName());
			iniDir = new File(this.configFile.getAbsolutePath()).getParentFile();
			iniName = this.configFile.getName();
		}
		// otherwise start in the working directory
		else {
			iniDir = new File(this.config.getWorkingDirectory());
		}
		initFC("Select Configuration File", iniDir, iniName, new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		final File chosen = this.fC.showOpenDialog(this.manager.getStage());
		if (chosen != null) {
			this.tmpConfFile = chosen;
			// read the new configuration file
			if (!IdesConfigStore.load(this.config, this.tmpConfFile)) {
				this.manager.showError("Loading Failed!", "The configuration file " + this.tmpConfFile.getName()
						+ " could not be read. Check the application log for details.",
						"Loading configuration failed", "OK");
				this.tmpConfFile = null;
				return;
			}
			setValuesFromConfig();
			setFileInfo(this.tmpConfFile);
			handlePostSaveNLoadChanges();
		}

	}

	/**
	 * Reloads the fields from the in-memory configuration, not from disk, which discards edits
	 * made since the last load or save.
	 */
	@FXML
	private void handleResetConfigClick() {
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
	}

	@FXML
	private void handleSaveConfigAsClick() {
		// The file is stored as tmpConfFile before saving. It stays the Save target even if this
		// save fails; the changed flag is cleared only when the save succeeds.
		final File iniDir = new File(this.config.getWorkingDirectory());
		initFC("Save Configuration File", iniDir, null, new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		final File chosen = this.fC.showSaveDialog(this.manager.getStage());
		if (Objects.nonNull(chosen)) {
			this.tmpConfFile = chosen;
			if (saveConfig(this.tmpConfFile)) {
				handlePostSaveNLoadChanges();
			}
		}
	}

	@FXML
	private void handleCheckConfigClick() {
		final StringBuilder errorMessage = new StringBuilder();
		// The length check is written first in the && expression, so it runs even when
		// verification has already failed, and the messages of both checks add up in errorMessage.
		// The details area always gets the text, which is empty when no check added a message.
		boolean isValid = verifyConfiguration(errorMessage);
		isValid = checkSenderMetaDataLength(errorMessage) && isValid;
		if (isValid) {
			this.manager.showNotification("Configuration Check", "No issues found!", true);
		} else {
			this.manager.showWarning("Configuration Check", errorMessage.toString(), "Configuration Check Failed!",
					"OK");
		}
		this.configDtailsArea.setText(errorMessage.toString());

	}

	/**
	 * Sets the config data in case of resetting the config.
	 */
	private void setValuesFromConfig() {
		this.giinTF.setText(this.config.getGIIN());
		this.pathToISRPublicKeyTF.setText(this.config.getPathToISRPublicKey());
		this.pathToPrivateKeyTF.setText(this.config.getPathToFIPrivateKey());
		this.pathToPublicKeyTF.setText(this.config.getPathToFIPublicKey());
		this.workingDirTF.setText(this.config.getWorkingDirectory());
		this.pathToHTCAPublicKeyTF.setText(this.config.getPathToHTCAPublicKey());
		this.pathToHctaPrivateKeyTF.setText(this.config.getPathToHTCAPrivateKey());

		// migrate possible legacy passwords
		this.privKeyPWF.setText(IdesLegacySecrets.migrate(this.config.getPrivateKeyPassword()));
		this.sftpPasswordTF.setText(IdesLegacySecrets.migrate(this.config.getSftpPassword()));
		this.hctaPKPasswordTF.setText(IdesLegacySecrets.migrate(this.config.getHtcaPrivateKeyPassword()));

		this.config.setPrivateKeyPassword(this.privKeyPWF.getText());
		this.config.setHtcaPrivateKeyPassword(this.hctaPKPasswordTF.getText());
		this.config.setSftpPassword(this.sftpPasswordTF.getText());

		this.HTCA_GIINTF.setText(this.config.getHctaGIIN());

		this.sftpDownloadDirTF.setText(this.config.getSftpRemoteDownladDirectory());
		this.sftpPortTF.setText(this.config.getSftpPort());
		this.sftpServerTF.setText(this.config.getSftpServer());
		this.sftpUploadDirTF.setText(this.config.getSftpRemoteUploadDirectory());
		this.sftpUserTF.setText(this.config.getSftpUser());
		// parseBoolean treats a null or unknown value as false, so no proxy is used.
		this.proxyReqCB.setSelected(Boolean.parseBoolean(this.config.getProxRequired()));
		if (this.sftpUploadDirTF.getText().isEmpty()) {
			// default upload directory
			this.sftpUploadDirTF.setText(OUTBOX);
		}
		if (this.sftpDownloadDirTF.getText().isEmpty()) {
			// default download directory
			this.sftpDownloadDirTF.setText(INBOX);
		}
		if (this.sftpPortTF.getText().isEmpty()) {
			// default SFTP port
			this.sftpPortTF.setText("22");
		}
		// Setting the fields fires the configuration listeners once they are attached, so the
		// changed flag is cleared here to show loaded values as saved.
		this.responseOutputDirTF.setText(this.config.getWorkingDirectory());

		handlePostSaveNLoadChanges();
	}

	/**
	 * The candidate is built from the GUI fields, not from the stored configuration, so unsaved
	 * edits are checked too. It holds the two GIINs, the FI key paths and password, the IRS and
	 * HTCA public key paths, and the working directory. SFTP settings and the HTCA private key are
	 * not part of this check. A null builder is replaced so that IdesConfigStore.verify always
	 * receives one.
	 */
	private boolean verifyConfiguration(final StringBuilder errorMessage) {
		// build a candidate configuration from the GUI fields for the core verification
		final IDESConfiguration candidate = new IDESConfiguration();
		candidate.setGIIN(this.giinTF.getText());
		candidate.setHctaGIIN(this.HTCA_GIINTF.getText());
		candidate.setPathToFIPrivateKey(this.pathToPrivateKeyTF.getText());
		candidate.setPrivateKeyPassword(this.privKeyPWF.getText());
		candidate.setPathToFIPublicKey(this.pathToPublicKeyTF.getText());
		candidate.setPathToISRPublicKey(this.pathToISRPublicKeyTF.getText());
		candidate.setPathToHTCAPublicKey(this.pathToHTCAPublicKeyTF.getText());
		candidate.setWorkingDirectory(this.workingDirTF.getText());
		return IdesConfigStore.verify(candidate, this.aesUtils, Objects.isNull(errorMessage) ? new StringBuilder() : errorMessage);
	}

	/**
	 * Key chooser handlers share one pattern: open in the last used folder, put the absolute path
	 * into the field, and remember the parent folder. A cancelled dialog returns null and changes
	 * nothing. Writing the field fires the configuration listener and marks the configuration
	 * unsaved.
	 */
	@FXML
	private void handlePublicKeyFileChooserClick() {
		initFC("Select Public Key Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));

		final File cert = this.fC.showOpenDialog(this.manager.getStage());
		if (cert != null) {
			this.pathToPublicKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handleISRPublicKeyFileChooserClick() {
		initFC("Select ISR Public Key Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));

		final File cert = this.fC.showOpenDialog(this.manager.getStage());

		if (cert != null) {
			this.pathToISRPublicKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handlePrivateKeyFileChooserClick() {
		initFC("Select Private Key Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));

		final File cert = this.fC.showOpenDialog(this.manager.getStage());

		if (cert != null) {
			this.pathToPrivateKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handleHTCAPublikKeyFileChooserClick() {
		initFC("Select HTCA Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));

		final File cert = this.fC.showOpenDialog(this.manager.getStage());

		if (cert != null) {
			this.pathToHTCAPublicKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	/**
	 * Directory handlers start from the folder in their field and accept only a chosen path that
	 * is a directory.
	 */
	@FXML
	private void handleWorkingDirFileChooserClick() {

		initDC("Select Working Directory", new File(this.workingDirTF.getText()));
		final File workDir = this.dC.showDialog(this.manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			this.workingDirTF.setText(workDir.getAbsolutePath());
		}
	}

	@FXML
	private void handleResponseOutputDir() {
		initDC("Select Output Directory", new File(this.responseOutputDirTF.getText()));

		final File workDir = this.dC.showDialog(this.manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			this.responseOutputDirTF.setText(workDir.getAbsolutePath());
		}
	}

	@FXML
	private void handleLocalDownloadDir() {

		initDC("Select Local Download Directory", new File(this.localDownloadTempDirTF.getText()));
		final File workDir = this.dC.showDialog(this.manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			this.localDownloadTempDirTF.setText(workDir.getAbsolutePath());
		}

	}

	@FXML
	private void handleSaveConfiguration() {
		// Saves to the file last picked by load or save-as, otherwise to the start-up file; the
		// changed flag is cleared only on success.
		if (saveConfig((Objects.nonNull(this.tmpConfFile) ? this.tmpConfFile : this.configFile))) {
			handlePostSaveNLoadChanges();
		}
	}

	/**
	 * All fields are copied into the shared configuration before saving, so the in-memory
	 * configuration holds the new values even when the store reports errors. IdesConfigStore.save
	 * fills the errors list, which is shown joined by newlines. The file info is updated only
	 * after a successful save.
	 */
	private boolean saveConfig(final File cFile) {
		// store the values from the GUI
		this.config.setGIIN(this.giinTF.getText());
		this.config.setPathToFIPrivateKey(this.pathToPrivateKeyTF.getText());
		this.config.setPathToFIPublicKey(this.pathToPublicKeyTF.getText());
		this.config.setPathToISRPublicKey(this.pathToISRPublicKeyTF.getText());
		this.config.setWorkingDirectory(this.workingDirTF.getText());
		this.config.setPathToHTCAPublicKey(this.pathToHTCAPublicKeyTF.getText());
		this.config.setHctaGIIN(this.HTCA_GIINTF.getText());
		this.config.setPathToHTCAPrivateKey(this.pathToHctaPrivateKeyTF.getText());
		this.config.setProxRequired(this.proxyReqCB.isSelected() ? "true" : "false");
		this.config.setSftpPort(this.sftpPortTF.getText());
		this.config.setSftpRemoteDownladDirectory(this.sftpDownloadDirTF.getText());
		this.config.setSftpRemoteUploadDirectory(this.sftpUploadDirTF.getText());
		this.config.setSftpServer(this.sftpServerTF.getText());
		this.config.setSftpUser(this.sftpUserTF.getText());

		// set the passwords
		this.config.setPrivateKeyPassword(this.privKeyPWF.getText());
		this.config.setSftpPassword(this.sftpPasswordTF.getText());
		this.config.setHtcaPrivateKeyPassword(this.hctaPKPasswordTF.getText());

		final List<String> errors = new ArrayList<>();
		if (!IdesConfigStore.save(this.config, cFile, errors)) {
			this.configDtailsArea.setText(String.join("\n", errors));
			this.manager.showError("Saving Failed!", String.join("\n", errors), "Saving configuration failed", "OK");
			return false;
		}
		setFileInfo(cFile);
		return true;

	}

	/**
	 * True when at least one of the three password fields holds text.
	 */
	private boolean isPasswordSet() {
		return !this.privKeyPWF.getText().isEmpty() || !this.sftpPasswordTF.getText().isEmpty()
				|| !this.hctaPKPasswordTF.getText().isEmpty();
	}

	/**
	 * Sets info about file name, directory and date of last save into the GUI
	 * fields.
	 *
	 * @param f the configuration file
	 */
	private void setFileInfo(final File f) {
		// File.lastModified returns 0 for a file that does not exist, so the saved label then
		// shows the epoch start. The date uses the default locale's short style.
		this.configFileLB.setText(f.getName());
		this.configFilePAthLB.setText(f.getAbsolutePath());
		this.configFilePAthLB.setTooltip(new Tooltip(f.getAbsolutePath()));

		final Date lastModified = new Date(f.lastModified());
		this.configFileSavedLB
				.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));

	}

	private void handlePostSaveNLoadChanges() {
		// Marks the configuration as saved and removes one occurrence of each style class. It then
		// copies a non-empty configured GIIN into the sender field, and the working directory into
		// the three output directory fields, overwriting directories chosen there by hand.
		this.unsavedConfigChanges = false;
		this.saveConfigButton.getStyleClass().remove("add-button-med");
		this.saveAsConfigButton.getStyleClass().remove("add-button-med");
		this.resetConfigButton.getStyleClass().remove("remove-button-med");

		// also set the sender GIIN from the configuration

		if (!this.config.getGIIN().isEmpty()) {
			this.entitySenderTF.setText(this.config.getGIIN());

		}
		this.transWorkingDirTF.setText(this.config.getWorkingDirectory());
		this.responseOutputDirTF.setText(this.config.getWorkingDirectory());
		this.localDownloadTempDirTF.setText(this.config.getWorkingDirectory());

	}

	@FXML
	private void handleTransOutputDirClick() {
		initDC("Select Working Directory", new File(this.transWorkingDirTF.getText()));
		final File workDir = this.dC.showDialog(this.manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			this.transWorkingDirTF.setText(workDir.getAbsolutePath());
		}

	}

	@FXML
	private void handleSelectTransArchive() {

		// Folder mode remembers the chosen folder itself, and file mode remembers the ZIP's
		// parent, so the next dialog opens there. Writing payloadPathTF enables the upload button.
		if (this.entireTranmissionFolderCB.isSelected()) {
			initDC("Select Transmission Archive", Utils.getLastUsedFolderAsFile("archiveFolder"));
			final File folder = this.dC.showDialog(this.manager.getStage());
			if (Objects.nonNull(folder)) {
				this.payloadPathTF.setText(folder.getAbsolutePath());
				Utils.setPreferences("archiveFolder", folder.getAbsolutePath());
			}
		} else {
			initFC("Select Transmission Archive", Utils.getLastUsedFolderAsFile("archiveFolder"), null,
					new FileChooser.ExtensionFilter("ZIP", "*.zip"), new FileChooser.ExtensionFilter("All File", "*.*"));

			final File zip = this.fC.showOpenDialog(this.manager.getStage());
			if (zip != null) {
				this.payloadPathTF.setText(zip.getAbsolutePath());
				Utils.setPreferences("archiveFolder", zip.getParent());
			}
		}
	}

	@FXML
	private void handlePayloadFileChooserClick() {

		// Same scheme for the payload, stored under the "payloadFolder" preference.
		if (this.entirePayloadFolderCB.isSelected()) {
			initDC("Select Payload Path", Utils.getLastUsedFolderAsFile("payloadFolder"));
			final File folder = this.dC.showDialog(this.manager.getStage());
			if (Objects.nonNull(folder)) {
				this.pathToPayloadXMLTF.setText(folder.getAbsolutePath());
				Utils.setPreferences("payloadFolder", folder.getAbsolutePath());
			}
		} else {
			initFC("Select FATCA XML File (Payload)", Utils.getLastUsedFolderAsFile("payloadFolder"), null,
					new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));

			final File xml = this.fC.showOpenDialog(this.manager.getStage());

			if (xml != null) {
				this.pathToPayloadXMLTF.setText(xml.getAbsolutePath());
				Utils.setPreferences("payloadFolder", xml.getParent());
			}
		}

	}

	@FXML
	private void handleHCTAPrivateKeyFileChooserClick() {
		initFC("Select HCTA Private Key", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));

		final File cert = this.fC.showOpenDialog(this.manager.getStage());

		if (cert != null) {
			this.pathToHctaPrivateKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	@FXML
	private void handleStartArchiveClick() {
		// The buttons are already disabled through pipelineBusy; this guard also covers calls made
		// while a run is in progress.
		if (Objects.nonNull(this.pipelineBusy) && this.pipelineBusy.get()) {
			// a pipeline is already running
			return;
		}
		// Problems are collected so they can be shown together. Declined confirmations set cont to
		// false, which skips the later confirmations, but the plain input checks below still run
		// and add their own messages.
		final ArrayList<String> errors = new ArrayList<>();
		// always add the GIIN to the list of learned words
		learnWord();
		// indicates if the processing should continue
		boolean cont = true;
		// clear the view
		// reset the defaults

		this.payloadPathTF.clear();
		clearTransmissionImages();
		// get from the GUI
		final String payloadPath = this.pathToPayloadXMLTF.getText();
		final String giin = this.entitySenderTF.getText();
		String receiverGIIN = this.entityReceiverTF.getText();
		final String expectedTax = Year.now().minusYears(1L).toString();
		final String taxYear = this.taxYearTF.getText();
		final String originTransID = this.origTransIDTF.getText();
		final boolean isRevisioned = this.revIndiRB.isSelected();
		final String senderFileID = this.senderFileTF.getText();

		if (payloadPath.isEmpty()) {
			cont = false;
			errors.add("Please select a Payload XML File!");
		} else {

			// Ask the user if the unsaved changes should be ignored
			if (this.unsavedConfigChanges) {
				final boolean yOK = this.manager.showConfirmation("Unsaved Changes",
						"Unsaved changes in your configuration, please verify.\nUnsaved changes are not active, the creation of the transmission archive can fail.\nDo you want to continue?",
						"Unsaved changes in configuration.", "OK");

				if (!yOK) {
					cont = false;
					errors.add("Unsaved config");
				}
			}
			// check HCTA encryption if with option2 for MY
			if (cont) {
				// Asks only when the sender ends with ".458" and the HCTA step is not selected;
				// declining stops the run.
				if (this.entitySenderTF.getText().endsWith(".458") && !this.step6_encryptAESHCTA.isSelected()) {
					final boolean yOK = this.manager.showConfirmation("Model 1 Option 2",
							"For MY reporting the AES key should be encrypted for IRS and HCTA.\nOnly IRS encryption is selected.\nDo you want to continue?",
							"Model 1 Option 2, HCTA step required.", "OK");

					if (!yOK) {
						cont = false;
						errors.add("HCTA key encryption step not selected!");
					}
				}
			}

			// Ask the user if a different year is intended
			if (cont) {

				// The comparison ignores case. The default tax year equals expectedTax, so only an
				// edited year prompts.
				if (!expectedTax.equalsIgnoreCase(taxYear)) {
					final boolean yOK = this.manager.showConfirmation("Tax Year",
							"Expected Year: " + expectedTax + "\nEntered Year: " + taxYear
									+ "\nIf you want to change the year, press CANCEL,\nand correct the data.\nElse press OK.",
							"Unexpected TAX Year in sender metadata configuration.\nDo you want to keep the entered year?",
							"OK");

					if (!yOK) {
						cont = false;
						errors.add("Unexpected TAX Year in sender metadata configuration: " + taxYear);
					}
				}
			}

			// check sender metadata before starting further operations
			if (Objects.isNull(giin) || giin.isEmpty() || !GIINValidator.checkGIIN(giin)) {
				errors.add("No or invalid FATCA Entity Sender ID (GIIN) set.");
				cont = false;
			}

			// An empty receiver is filled with the default and still counted as an error, so the
			// user must start again to accept it. setText also fires the receiver listeners.
			if (Objects.isNull(receiverGIIN) || receiverGIIN.isEmpty()) {
				// set default
				receiverGIIN = "000000.00000.TA.840";
				this.entityReceiverTF.setText(receiverGIIN);
				errors.add("No receiver GIIN found, set to default: 000000.00000.TA.840");
				cont = false;
			}

			if (isRevisioned) {
				if (originTransID.isEmpty()) {
					errors.add("If the File Revision Indicator is selected, the original IDES tranmission ID is mandatory");
					cont = false;
				}
			}
			if (this.transWorkingDirTF.getText().isEmpty()) {
				errors.add("No output directory is set.");
				cont = false;
			} else {

				// The directory must exist and be writable; for example a read-only folder stops
				// the run here.
				final File outputDir = new File(this.transWorkingDirTF.getText());

				if (outputDir == null || !outputDir.exists() || !outputDir.canWrite()) {
					errors.add("Working Directory: " + this.transWorkingDirTF.getText()
							+ " does not exists or is write protected\n");
					cont = false;
				}
			}

			// check for optional length constraints
			final StringBuilder lengthErrors = new StringBuilder();
			// All length messages become one trimmed entry in the error list.
			if (!checkSenderMetaDataLength(lengthErrors)) {
				errors.add(lengthErrors.toString().trim());
				cont = false;
			}
			
			// Runs only when every earlier check passed. The payload files are listed with a
			// throwaway error list. Based on the entered server and the two gateways, test codes
			// found in production payloads stop the run at once. Production document types sent to
			// the test environment only cause a question, which the user may accept.
			if (cont) {
				//IDES environment validation
				List<File> payloads = new ArrayList<>();
				for (String f : this.createFileList(new ArrayList<>(), payloadPath, this.entirePayloadFolderCB.isSelected(), ".xml")) {
					payloads.add(new File(f));
				}
				IdesEnvironmentCheck.Environment env = IdesEnvironmentCheck.environmentOf(this.sftpServerTF.getText(), this.productionGateway, this.testGateway);
				List<String> envErrors = IdesEnvironmentCheck.testCodesInProduction(env, payloads);
				if (!envErrors.isEmpty()) {
					errors.addAll(envErrors);
					cont = false;
				} else {
					List<String> envQuestions = IdesEnvironmentCheck.productionCodesInTest(env, payloads);
					if (!envQuestions.isEmpty()) {
						final boolean yOK = this.manager.showConfirmation("IDES Test Environment",
								String.join("\n\n", envQuestions) + "\n\nDo you want to create the transmission archive anyway?",
								"Production document types for the IDES test environment",
								"OK");
						if (!yOK) {
							cont = false;
							errors.add("Production document types (FATCA1-FATCA4) for the IDES test environment. Transmission archive not created.");
						}
					}
				}
			}
		}

		// Ask the user if an IRS certificate needing attention should keep the archive up
		if (cont && this.step5_encryptAES.isSelected()) {
			final AESKeyUtils.CertificateExpiry irsCert = IrsCertificateNotice.check(this.config.getPathToISRPublicKey());
			if (irsCert.needsAttention()) {
				IdesPresenter.logger.warn("IRS encryption certificate before transmission: " + irsCert);
				final boolean yOK = this.manager.showConfirmation("IRS Certificate",
						IrsCertificateNotice.text(irsCert) + "\n\nDo you want to create the transmission archive anyway?",
						IrsCertificateNotice.header(irsCert), "OK");
				if (!yOK) {
					cont = false;
					errors.add(IrsCertificateNotice.header(irsCert) + " Transmission archive not created.");
				}
			}
		}

		if (!cont) {
			// show all errors
			final String errorMessage = errors.stream().collect(Collectors.joining("\n\n"));
			this.transDetailsArea.setText("The following errors occured during the processing:\n\n" + errorMessage);
			this.manager.showError("Processing failed!",
					"The following errors occured during the processing:\n\n" + errorMessage, "Processing failed!", "OK");
			return;
		}

		// Each GUI value is copied into the request here, so the background task does not read
		// JavaFX controls. The payload list is built again, now with the real error list.
		final IdesArchiveService.Request request = new IdesArchiveService.Request();
		request.payloadPath = payloadPath;
		request.folderMode = this.entirePayloadFolderCB.isSelected();
		request.fileList = this.createFileList(errors, payloadPath, request.folderMode, ".xml");
		request.giin = giin;
		request.receiverGIIN = receiverGIIN;
		request.taxYear = taxYear;
		request.originTransID = originTransID;
		request.revisioned = isRevisioned;
		request.senderFileID = senderFileID;
		request.email = this.eMailTF.getText();
		request.workingDir = this.transWorkingDirTF.getText();
		request.overwriteFiles = this.overwriteFilesCB.isSelected();
		// Relies on a selected communication type; fillAndBind selects RPT, and
		// clearTransmissionTab selects index 0.
		request.fatcaCommunicationType = this.commTypeBox.getSelectionModel().getSelectedItem().value();
		request.testVersion = this.manager.getLicense().isTestVersion();
		request.xmlSchema = this.fatcaVersionCB.getSelectionModel().getSelectedItem();
		request.hctaGIIN = this.config.getHctaGIIN();
		// snapshot of the configuration for the background task
		request.config = IdesConfigStore.snapshot(this.config);
		request.step1 = this.step1_validateXML.isSelected();
		request.step2 = this.step2_signXML.isSelected();
		request.step3 = this.step3_compressXML.isSelected();
		request.step4 = this.step4_encryptXML.isSelected();
		request.step5 = this.step5_encryptAES.isSelected();
		request.step6 = this.step6_encryptAESHCTA.isSelected();
		request.step7 = this.step7_createSenderMetadata.isSelected();
		request.step8 = this.step8_createZIP.isSelected();
		request.step9 = this.step9_transmit.isSelected();

		// The request must be set before startPipeline starts the service.
		this.archiveService.setRequest(request);
		startPipeline(this.archiveService, this.archiveBindings, this.startButton);
	}

	/**
	 * Shows the result of an archive creation run.
	 */
	private void showArchiveResult(final IdesArchiveService.Result result) {
		// A null payloadPath leaves the field unchanged, an empty one clears it, and any other
		// value fills it, which enables the upload button.
		if (Objects.isNull(result)) {
			return;
		}
		if (Objects.nonNull(result.payloadPath)) {
			if (result.payloadPath.isEmpty()) {
				this.payloadPathTF.clear();
			} else {
				this.payloadPathTF.setText(result.payloadPath);
			}
		}
		showCreationProtocol(result);
		// Notices are appended to both messages. Example: no errors and notices "A" and "B" put
		// "Notes:\n\nA\nB" into the details area after trimming, and the success notification gets
		// the untrimmed block.
		final String notices = result.notices.isEmpty()
				? ""
				: "\n\nNotes:\n\n" + result.notices.stream().collect(Collectors.joining("\n"));
		if (!result.errors.isEmpty()) {
			final String errorMessage = result.errors.stream().collect(Collectors.joining("\n\n"));
			this.transDetailsArea
					.setText("The following errors occured during the processing:\n\n" + errorMessage + notices);
			this.manager.showError("Processing failed!",
					"The following errors occured during the processing:\n\n" + errorMessage, "Processing failed!",
					"OK");
		} else {
			if (result.notices.isEmpty()) {
				this.transDetailsArea.clear();
			} else {
				// warnings that do not break the processing
				this.transDetailsArea.setText(notices.trim());
			}
			this.manager.showNotification("Processing successful",
					"Transmission archive(s) are ready to upload." + notices, true);
		}
	}

	/**
	 * Shows or hides the creation protocol link.
	 */
	private void showCreationProtocol(final IdesArchiveService.Result result) {
		// The document path is stored even when no protocol was generated, so the link handler
		// opens whatever result.protocolPath holds.
		this.creationPdfDoc = result.protocolPath;
		if (result.protocolGenerated) {
			this.linkCreationProtocol.setText(result.protocolName);
			this.linkCreationProtocol.setTooltip(new Tooltip(this.creationPdfDoc));
			this.linkCreationProtocol.setVisible(true);
		} else {
			this.linkCreationProtocol.setText("");
			this.linkCreationProtocol.setTooltip(null);
			this.linkCreationProtocol.setVisible(false);
		}
	}

	@FXML
	private void handleResponseZIPFileChooserClick() {
		IdesPresenter.logger.debug("entering handleResponseZIPFileChooserClick");

		// Accepts ZIP and XML. Writing the path makes the path listener choose between extract and
		// display mode.
		initFC("Select IRS response file", Utils.getLastUsedFolderAsFile("fireportFolder"), null,
				new FileChooser.ExtensionFilter("ZIP or XML", "*.zip", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		final File zip = this.fC.showOpenDialog(this.manager.getStage());
		if (zip != null) {
			this.pathToIRSResponseTF.setText(zip.getAbsolutePath());
			Utils.setPreferences("fireportFolder", zip.getParent());
			IdesPresenter.logger.debug("file selected: " + zip.getAbsolutePath());
		} else {
			IdesPresenter.logger.debug("No file selected");
		}
	}

	@FXML
	private void handleExportClick() {
		IdesPresenter.logger.debug("entering handleXMLFileChooserClick");
		initFC("Select Filename for Notification payload", null, null, new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		final File xmlFileExport = this.fC.showSaveDialog(this.manager.getStage());
		// Both the chosen target and an extracted response must be present. An existing target is
		// replaced, and a copy failure is only logged, without a message to the user.
		if (xmlFileExport != null && this.responseXMLFile != null) {
			IdesPresenter.logger.debug("file selected: " + this.responseXMLFile.getAbsolutePath());
			try {
				Files.copy(this.responseXMLFile.toPath(), xmlFileExport.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (final IOException e) {
				IdesPresenter.logger.error("Exporting / Copying of file failed! Source: "
						+ this.responseXMLFile.getAbsolutePath() + " to target: " + xmlFileExport.getAbsolutePath(), e);
			}
		} else {
			IdesPresenter.logger.debug("No file selected");

		}

	}

	/**
	 * Asks user for Excel file and prints out notification, request required or
	 * error groups
	 */
	@FXML
	private void handleExcelExportClick() {

		// iType stays -1 when either file is missing. Otherwise the notification type is read from
		// the response, and IdesNotification writes the error groups to the chosen workbook,
		// returning the text for the details area.
		initFC("Select Filename for Notification payload", null, null, new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		final File xmlFileExport = this.fC.showSaveDialog(this.manager.getStage());
		final StringBuilder errorMessage = new StringBuilder();
		int iType = -1;
		if (Objects.nonNull(this.responseXMLFile) && Objects.nonNull(xmlFileExport)) {

			iType = this.xmlUtils.getNotificationType(this.responseXMLFile.getAbsolutePath(), errorMessage);
			IdesPresenter.logger.debug("file selected: " + this.responseXMLFile.getAbsolutePath());
			this.extractDetailsArea.setText(IdesNotification.exportErrorGroupText(
					this.xlsmUtils, iType, this.responseXMLFile, xmlFileExport));

		} else {
			this.extractDetailsArea.setText("Select a valid file.");
			IdesPresenter.logger.debug("No file selected");
		}
	}

	@FXML
	private void handleStartExtractIRSResponseClick() {
		// The previous response file is dropped first, so the export handlers do not work on an
		// old result if this run fails.
		if (Objects.nonNull(this.pipelineBusy) && this.pipelineBusy.get()) {
			// a pipeline is already running
			return;
		}
		// null on invalid reception of file
		this.responseXMLFile = null;
		//reset texts
		this.extractDetailsArea.clear();
		clearResponseTab();

		clearResponseImages();

		IdesPresenter.logger.debug("handleStartExtractIRSResponseClick()");
		final IdesExtractService.Request request = new IdesExtractService.Request();

		request.displayOnly = this.isDisplayOnly;
		// get from the GUI
		request.responsePath = this.pathToIRSResponseTF.getText();

		// The steps must be switched before the checkboxes are copied into the request below, or a
		// display-only run would carry the full extract steps.
		if (this.isDisplayOnly) {
			// manipulate selected extract steps
			setXMLWorkflow(true);

		}

		request.workingDir = this.responseOutputDirTF.getText();
		// Use the path to the private key from the configuration for asymmetric
		// decryption
		request.privateKeyPath = this.pathToPrivateKeyTF.getText();
		request.privateKeyPassword = this.privKeyPWF.getText();
		request.irsPublicKeyPath = this.config.getPathToISRPublicKey();

		request.step1 = this.step1_unzip.isSelected();
		request.step2 = this.step2_validateSenderMetadata.isSelected();
		request.step3 = this.step3_decryptAESKey.isSelected();
		request.step4 = this.step4_senderPayload.isSelected();
		request.step5 = this.step5_unzipPayload.isSelected();
		request.step6 = this.step6_validateSignature.isSelected();
		request.step7 = this.step7_validateNotification.isSelected();

		this.extractService.setRequest(request);
		startPipeline(this.extractService, this.extractBindings, this.startExtractButton);
	}

	/**
	 * Shows the result of an extraction run.
	 */
	private void showExtractResult(final IdesExtractService.Result result) {
		if (Objects.isNull(result)) {
			return;
		}
		// The response content is shown whenever a response file came back. Errors are shown as a
		// warning even when content is present, so a partly successful run shows both.
		this.responseXMLFile = result.responseXMLFile;
		if (Objects.nonNull(this.responseXMLFile)) {
			setIRSResponseContent(result.notificationType);
		}
		if (!result.errors.isEmpty()) {
			// show all errors
			final String errorMessage = result.errors.stream().collect(Collectors.joining("\n\n"));
			this.extractDetailsArea.setText("The following errors occured during the processing:\n\n" + errorMessage);
			this.manager.showWarning("Processing failed!",
					"The following errors occured during the processing:\n\n" + errorMessage, "Processing failed!",
					"OK");
		} else {
			this.extractDetailsArea.clear();
		}
	}

	/**
	 * With true, only notification validation is selected. With false, steps one to six are
	 * selected and notification validation is cleared; the path listener selects it again
	 * afterwards.
	 */
	private void setXMLWorkflow(final boolean b) {
		// all done by validate notification
		this.step7_validateNotification.setSelected(b);
		// do not unzip, demo folder may be not known
		this.step1_unzip.setSelected(!b);
		this.step2_validateSenderMetadata.setSelected(!b);
		this.step3_decryptAESKey.setSelected(!b);
		this.step4_senderPayload.setSelected(!b);
		this.step5_unzipPayload.setSelected(!b);
		this.step6_validateSignature.setSelected(!b);

	}

	/**
	 * Fills the IRS response tab fields with the content values of the response xml file
	 *
	 * @param type the notification type
	 */
	public void setIRSResponseContent(final int type) {

		// Clears the old content first, so a missing response file leaves an empty tab. The export
		// button is visible only when the notification is exportable. new String(byte[]) decodes
		// the raw XML with the platform default charset, and a read failure puts the exception
		// message into the raw view.
		clearResponseTab();
		if (Objects.isNull(this.responseXMLFile)) {
			return;
		}

		final IdesNotification.Content notification =
				IdesNotification.read(this.xmlUtils, type, this.responseXMLFile);
		if (notification.known) {
			// supply content:
			this.notificationContentTA.setText(notification.content);
			this.notificationActionRequestTA.setText(notification.action);
			this.heading.setText("Notification Code: " + notification.code);

		} else {
			this.heading.setText(DEFAULT_HEADING);
		}
		this.exportErrorGrpBT.setVisible(notification.exportable);
		try {
			this.rawXMLTA.setText(new String(Files.readAllBytes(this.responseXMLFile.toPath())));
		} catch (final IOException e) {
			IdesPresenter.logger.error("Error reading xml file: " + this.responseXMLFile, e);
			this.rawXMLTA.setText(e.getLocalizedMessage());
		}
	}

	/**
	 * Checks if length constraints for sender metadata fields are exceeded.
	 *
	 * @param errorMessage to return detailed information if the return is false
	 * @return false if a length constraint is exceeded
	 */
	private boolean checkSenderMetaDataLength(final StringBuilder errorMessage) {

		// assume ok
		boolean retVal = true;
		// Each violation adds one line and makes the result false. For example, a 201-character
		// e-mail with a 33-character original ID gives two lines and false. Values exactly at 200
		// or 32 characters pass.
		if (this.eMailTF.getText().length() > 200) {
			errorMessage.append("Maximum length exceeded - Contact Email Address field must not have > 200 characters"
					+ System.lineSeparator());
			retVal = false;
		}
		if (this.senderFileTF.getText().length() > 200) {
			errorMessage.append("Maximum length exceeded - Sender File ID field must not have > 200 characters"
					+ System.lineSeparator());
			retVal = false;
		}
		if (this.origTransIDTF.getText().length() > 32) {
			errorMessage.append(
					"Maximum length exceeded - Original IDES Transmission ID field must not have > 32 characters"
							+ System.lineSeparator());
			retVal = false;
		}

		return retVal;
	}

	@FXML
	private void handleAddSenderFileID() {
		// Joins Utils.getUTCDateString, an underscore and the sender text as it stands, so an
		// empty sender leaves the value ending in the underscore.
		this.senderFileTF.setText(Utils.getUTCDateString() + "_" + this.entitySenderTF.getText());
	}

	@FXML
	private void handleLinkArchiveClick() {
		// Opens whichever path showCreationProtocol stored last, which may be null before the
		// first run.
		showPDF(this.creationPdfDoc);
	}

	@FXML
	private void handleLinkUploadClick() {
		showPDF(this.uploadPdfDoc);
	}

	/**
	 * Does nothing; this presenter sets its progress close listener directly in fillAndBind,
	 * startPipeline and pipelineBindings.
	 */
	@Override
	public void setCloseButtonListener(final EventHandler<ActionEvent> eventHandler) {

	}

	@Override
	@FXML
	public void clearForm() {
		// Resets both tabs and all step images; the configuration fields are left untouched.
		clearTransmissionTab();
		clearResponseTab();
		clearTransmissionImages();
		clearResponseImages();

	}

	private void clearResponseTab() {
		this.notificationContentTA.clear();
		this.notificationActionRequestTA.clear();
		this.rawXMLTA.clear();
		this.heading.setText(IdesPresenter.DEFAULT_HEADING);
	}

	private void clearResponseImages() {
		this.iR1.setImage(null);
		this.iR2.setImage(null);
		this.iR3.setImage(null);
		this.iR4.setImage(null);
		this.iR5.setImage(null);
		this.iR6.setImage(null);
		this.iR7.setImage(null);
	}

	private void clearTransmissionImages() {
		this.iP1.setImage(null);
		this.iP2.setImage(null);
		this.iP3.setImage(null);
		this.iP4.setImage(null);
		this.iP5.setImage(null);
		this.iP6.setImage(null);
		this.iP7.setImage(null);
		this.iP8.setImage(null);
		this.iP9.setImage(null);
		this.iP10.setImage(null);

	}

	private void clearTransmissionTab() {

		this.entitySenderTF.clear();
		this.entityReceiverTF.clear();
		// Index 0 is the first enum constant, which may differ from the RPT default chosen in
		// fillAndBind.
		this.commTypeBox.getSelectionModel().clearAndSelect(0);
		this.senderFileTF.clear();
		// The tax year is reset to the same previous-year default that handleStartArchiveClick
		// expects, and clearing the path fields disables the upload button.
		this.taxYearTF.setText(Year.now().minusYears(1L).toString());
		this.revIndiRB.setSelected(false);
		this.origTransIDTF.clear();
		this.eMailTF.clear();
		this.pathToPayloadXMLTF.clear();
		this.payloadPathTF.clear();

		this.linkUploadProtocol.setVisible(false);
		this.linkCreationProtocol.setVisible(false);
		this.payloadUploadImage.setImage(null);
		this.payloadImage.setImage(null);

	}

	/**
	 * Intentionally empty override; no button style here depends on a Validateable.
	 */
	@Override
	protected void setButtonStyleClassManaged(final Button button, final Validateable validator) {

	}

}
