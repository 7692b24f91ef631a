/*
 * Drives a JavaFX screen with three tabs: configuration (IDES keys, working directory and SFTP
 * access, loaded, checked and saved as a file), transmission (turns FATCA XML payloads into upload
 * packets and sends one over SFTP) and response (downloads, unpacks, decrypts, verifies and shows
 * a notification). initialize loads the default configuration into the injected IDESConfiguration
 * before it attaches the field listeners. That bean is shared by all tabs and keeps passwords as
 * plain text in memory; they are encrypted with a key derived from keyMe only on disk. Archive
 * creation runs the injected step commands in a fixed order, each gated by its checkbox and by the
 * boolean cont the previous step returns.
 */
package ch.section11.tr.presentation.ides;

import ch.section11.pdf.IdesPdfUtils;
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
import ch.section11.tr.crypto.KryptoUtil;
import ch.section11.tr.crypto.XmlDigitalSignatureVerifier;
import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.fatca2.LegacyXLSMUtils;
import ch.section11.tr.ides.TranmissionArchivInfo;
import ch.section11.tr.model.ides.IDESConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.progress.ProgressPresenter;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.sftp.FileDownloadService;
import ch.section11.tr.sftp.FileUploadService;
import ch.section11.tr.sftp.SFtpWrapper;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.Utils;
import ch.section11.tr.xml.XMLUtils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;
import ch.section11.tr.zip.FileZipper;

import com.neovisionaries.i18n.CountryCode;

import de.obleria.ideasy.sendermetadata.v1_1.FATCAEntCommunicationTypeCdType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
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

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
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

import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.AutoCompletionBinding;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends AbstractPresenter, which supplies the members used here but not declared, such as
 * manager, masterdata, okImage, nokImage, popover, progressView, eventHandler, the choosers fC and
 * dC with initFC and initDC, setImage, showPopOver, createFileList, generateDir, isNullOrEmpty,
 * isValidPattern and showPDF.
 */
public class IdesPresenter extends AbstractPresenter implements Initializable {

	/**
	 * Text from which generateAESKeyFromPassword derives the AES key for the three stored
	 * passwords; setValuesFromConfig, saveConfig and handleResetConfigClick all derive the key the
	 * same way, so a file saved with one value decrypts correctly only with that same value.
	 */
	private static String keyMe = "CONFIG_PASSWORD_KEY_PLACEHOLDER";

	/**
	 * Default remote SFTP directories; setValuesFromConfig puts OUTBOX into the upload field and
	 * INBOX into the download field when the loaded configuration leaves them empty.
	 */
	public static final String INBOX = "/Inbox/840";
	public static final String OUTBOX = "/Outbox/840";

	static final Logger logger = LoggerFactory.getLogger(IdesPresenter.class);

	/**
	 * Configuration bean shared by all tabs and handed to the signing and AES step commands.
	 * Between loads and saves it holds the three passwords as plain text; saveConfig encrypts them
	 * only for the moment the file is written, and setValuesFromConfig stores the decrypted values
	 * right after a load.
	 */
	@Inject
	IDESConfiguration config;

	/**
	 * Performs the AES key encryption round trip in verifyConfiguration and the payload decryption
	 * in response step 4.
	 */
	@Inject
	AESKeyUtils aesUtils;

	@Inject
	XMLUtils xmlUtils;

	@Inject
	LegacyXLSMUtils legacyXmlUtils;
	@Inject
	FatcaXlsmUtils xlsmUtils;

	/*
	 * TR - IDES Transmission Archive Creation step services
	 * */
	@Inject

	ValidateXMLCmd step1;
	/**
	 * The stepN commands are run in number order by handleStartArchiveClick, each only while the
	 * previous ones left cont true and its checkbox is ticked; step1 is also reused during
	 * response extraction to validate the sender metadata file against its schema.
	 */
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
	 * TR - IDES Response Extraction
	 * */
	@Inject

	DecryptAESCmd step3_repsonse;

	/**
	 * Heading shown when the response tab is cleared or when setIRSResponseContent gets a
	 * notification type it has no case for.
	 */
	private static final String DEFAULT_HEADING = "Response Content";

	/**
	 * Default configuration file, built from the user.home system property; fillAndBind loads it
	 * at start-up and handleSaveConfiguration writes to it until a different file has been loaded
	 * or saved as.
	 */
	private File configFile = new File(
			System.getProperty("user.home") + "/AppData/Local/TRSuite/app/TR-idesConfig.xml");
	/**
	 * Last file chosen in handleLoadConfigClick or handleSaveConfigAsClick; once non-null,
	 * handleSaveConfiguration writes to it instead of configFile for the rest of the session.
	 */
	private File tmpConfFile = null;

	@FXML
	private Hyperlink linkCreationProtocol;
	@FXML
	private Hyperlink linkUploadProtocol;

	/**
	 * Path of the upload protocol PDF, computed in handleSFTPUploadClick before the upload starts
	 * and opened by handleLinkUploadClick.
	 */
	private String uploadPdfDoc;

	/**
	 * Path of the creation protocol PDF set by generateCreationProtocol and opened by
	 * handleLinkArchiveClick.
	 */
	private String creationPdfDoc;

	@FXML
	private TextArea configDtailsArea;
	@FXML
	private VBox configRightBox;

	@FXML
	private TextArea extractDetailsArea;

	@FXML
	private VBox extractRightBox;

	/*
	 * Transmission detail txt-area
	 * */
	@FXML
	private TextArea transDetailsArea;
	@FXML
	private VBox transRightBox;

	/*
	 * Configuration Tab
	 * */

	@FXML
	private TextField giinTF;
	@FXML
	private TextField pathToPublicKeyTF;
	@FXML
	private TextField pathToPrivateKeyTF;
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
	 * Dirty flag for the configuration tab; handleConfigChanges adds the highlight style classes
	 * only on the false-to-true change, so repeated edits do not put duplicate entries into the
	 * style class lists, and handlePostSaveNLoadChanges removes them and clears the flag.
	 */
	private boolean unsavedConfigChanges = false;
	@FXML
	private Label configFileLB;
	@FXML
	private Label configFileSavedLB;
	@FXML
	private Label configFilePAthLB;
	/*
	 * SFTP Service data
	 * */
	@FXML
	private TextField sftpServerTF;
	@FXML
	private TextField sftpUserTF;
	@FXML
	private TextField sftpPortTF;
	@FXML
	private PasswordField sftpPasswordTF;
	@FXML
	private CheckBox proxyReqCB;

	@FXML
	private TextField sftpUploadDirTF;
	@FXML
	private TextField sftpDownloadDirTF;

	// ---------------------------------------------------------------------------------------

	/*
	 * TR Creation Tab
	 * */

	/*
	 * Sender Metadata
	 * */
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

	/*
	 * Transmission settings
	 * */
	@FXML
	private TextField transWorkingDirTF;
	@FXML
	private TextField pathToPayloadXMLTF;
	@FXML
	private TextField payloadPathTF;

	/*
	 * Creation Steps
	 * */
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

	@FXML
	private ComboBox<String> fatcaVersionCB;

	@FXML
	private CheckBox entirePayloadFolderCB;
	@FXML
	private CheckBox entireTranmissionFolderCB;
	@FXML
	private CheckBox overwriteFilesCB;
	/*
	 * Transmission image views
	 * */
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

	/*
	 * Transmission Response extraction Tab
	 * */

	/*
	 * Extraction Steps
	 * */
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
	 * Captions for the response start button; the pathToIRSResponseTF listener picks DISPLAY for a
	 * path ending in .xml and EXTRACT for anything else.
	 */
	private static final String EXTRACT = "Extract Response";
	private static final String DISPLAY = "Display Response";
	/**
	 * True while the selected response path ends in .xml; handleStartExtractIRSResponseClick then
	 * skips unpacking, decryption and signature checks and treats the path itself as the
	 * notification XML.
	 */
	private boolean isDisplayOnly = false;

	/*
	 * Response image views
	 * */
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

	/**
	 * Notification XML shown on the response tab; reset to null at the start of each extraction
	 * and set only when extraction reaches the unsigned payload or the display-only path is used.
	 * Both export handlers read it afterwards.
	 */
	private File responseXMLFile;

	/**
	 * Suggestion words for the entity sender field, seeded from the comma-separated learnedGIINS
	 * resource and extended by learnWord; being a Set, it ignores repeated words.
	 */
	private Set<String> possibleGIINs  = null;
	/**
	 * Current auto-completion binding on entitySenderTF, replaced each time learnWord adds a word.
	 */
	private AutoCompletionBinding<String> giinAutoCompletionBinding;

	/**
	 * Tax year suggestions split from the comma-separated taxyears resource entry.
	 */
	private String[] taxyears;
	@Override
	public void initialize(URL location, ResourceBundle resources) {

		taxyears = resources.getString("taxyears").split(",");
		fillAndBind();
		addListener();
		// Offers the gateway and test-gateway resource values as completions for the SFTP server
		// field.
		TextFields.bindAutoCompletion(sftpServerTF,resources.getString("gateway"), resources.getString("test-gateway"));
		TextFields.bindAutoCompletion(taxYearTF, taxyears);
		/*
		 * add possible words for the entity sender field
		 */
		String learnedGIINs = resources.getString("learnedGIINS");
		// Example: a resource value of "A,B,A" yields the set {A, B}, which becomes the initial
		// suggestion list for the sender field.
		possibleGIINs = new HashSet<>();
		Collections.addAll(possibleGIINs,learnedGIINs.split(","));
		giinAutoCompletionBinding = TextFields.bindAutoCompletion(entitySenderTF,possibleGIINs);


		// Sets the sender metadata indicator for the values fillAndBind already put in, because
		// the text listeners were attached only after those values were set.
		handleMetaDataChange();
		// Restores the HCTA encryption checkbox from the HCTAenabled preference;
		// Boolean.parseBoolean yields false for null or any text other than "true" ignoring case.
		// If this changes the checkbox, the listener from addListener writes the preference back.
		step6_encryptAESHCTA.setSelected(Boolean.parseBoolean(Utils.getPreferences("HCTAenabled")));
	}

	/**
	 * Three-state indicator: no image while all free-text sender metadata fields are empty, the ok
	 * image when isSenderMetadataValid passes and the not-ok image otherwise. Every metadata field
	 * listener calls it.
	 */
	private void handleMetaDataChange() {
		if (senderMetaDataContainsData()) {
			if (isSenderMetadataValid()) {
				senderMetadaImage.setImage(okImage);
			} else {
				senderMetadaImage.setImage(nokImage);
			}
		} else {
			senderMetadaImage.setImage(null);
		}
	}

	/**
	 * Requires sender, receiver, sender file ID and tax year to be non-empty, both GIINs to pass
	 * GIINValidator and a communication type to be selected; the original transmission ID is
	 * needed only while the revision indicator is selected. The e-mail is not checked, and the tax
	 * year only for being non-empty. Example: revision selected with an empty original ID fails
	 * even if everything else is valid.
	 */
	private boolean isSenderMetadataValid() {
		boolean retVal;
		retVal = (
				!isNullOrEmpty(entitySenderTF) &&
						!isNullOrEmpty(entityReceiverTF) &&
						!isNullOrEmpty(senderFileTF) &&
						(!revIndiRB.isSelected() || (revIndiRB.isSelected() && !isNullOrEmpty(origTransIDTF))) &&
						GIINValidator.checkGIIN(entitySenderTF.getText()) &&
						GIINValidator.checkGIIN(entityReceiverTF.getText()) &&
						!isNullOrEmpty(taxYearTF)   &&
						!commTypeBox.getSelectionModel().isEmpty()
		);

		return retVal;
	}

	/**
	 * True as soon as any of the five free-text metadata fields has text. Tax year and
	 * communication type are left out; fillAndBind gives both defaults, so including them would
	 * make this true from start-up.
	 */
	private boolean senderMetaDataContainsData() {
		boolean retVal;
		retVal = !isNullOrEmpty(entitySenderTF) ||
				!isNullOrEmpty(entityReceiverTF) ||
				!isNullOrEmpty(senderFileTF) ||
				!isNullOrEmpty(origTransIDTF) ||
				!isNullOrEmpty(eMailTF);

		return retVal;
	}

	/**
	 * Asks for a sender ID only when the sender field does not already hold a valid GIIN. The
	 * dialog is prefilled from the configured GIIN, then from the lastGIIN preference, then with
	 * the fixed default text if neither exists.
	 */
	public void showFiGiinDialog() {
		if (GIINValidator.checkGIIN(entitySenderTF.getText())) {
			return;
		}

		// An empty configured GIIN counts as missing, so the stored preference is tried next; the
		// preference may itself be null, which the constructor argument below handles.
		String lastGIIN = config.getGIIN();
		if(Objects.isNull(lastGIIN)||lastGIIN.isEmpty()) {
			lastGIIN = Utils.getPreferences("lastGIIN");
		}

		TextInputDialog dialog = new TextInputDialog(
				Objects.nonNull(lastGIIN)?lastGIIN:"000000.00000.TA.000"
		);
		dialog.setTitle("FATCA Entity Sender ID");
		dialog.setHeaderText("Best practice is to start with a GIIN");
		dialog.setContentText("Please enter your FATCA Entity Sender ID:");

		Optional<String> result = dialog.showAndWait();
		// On OK the entered text goes into the sender field, which triggers its validation
		// listener, and is saved as the lastGIIN preference for the next dialog; cancelling leaves
		// both untouched.
		result.ifPresent(name -> {
			entitySenderTF.setText(result.get());
			Utils.setPreferences("lastGIIN",result.get());
		});

	}
	/**
	 * Adds whatever is currently in the sender field to the suggestion set;
	 * handleStartArchiveClick calls it so each sender used for a run is offered later.
	 */
	@FXML
	private void learnWord() {
		giinAutoCompletionBinding = learnWord(entitySenderTF,entitySenderTF.getText(),possibleGIINs,giinAutoCompletionBinding);
	}
	/**
	 * Adds text to possibleWords and, when a binding exists, disposes it and binds a new one over
	 * the updated set, returning the new binding for the caller to store; with a null binding the
	 * word is stored, null is returned and no completion is attached.
	 */
	private AutoCompletionBinding<String> learnWord(TextField textField, String text, Set<String> possibleWords, AutoCompletionBinding<String> binding ) {
		possibleWords.add(text);
		// we have to recreate the binding
		if (Objects.nonNull(binding)) {
			// Disposing detaches the previous binding from the field before the replacement is
			// created over the enlarged set.
			binding.dispose();
			binding = TextFields.bindAutoCompletion(textField, possibleWords);
		}
		return binding;
	}
	/**
	 * Start-up filling of all three tabs. The configuration file is loaded first because
	 * setValuesFromConfig and handlePostSaveNLoadChanges copy its GIIN and working directory into
	 * the transmission and response tabs; afterwards the choice boxes are filled, defaults set,
	 * the start buttons disabled until a path is entered, and the progress popover built once for
	 * reuse by upload and download.
	 */
	private void fillAndBind() {
		config.loadFromFile(configFile);
		setValuesFromConfig();

		handlePostSaveNLoadChanges();

		setFileInfo(configFile);

		// Lists every FATCAEntCommunicationTypeCdType constant in declaration order and preselects
		// RPT.
		commTypeBox.getItems().addAll(FATCAEntCommunicationTypeCdType.values());
		// default to RPT
		commTypeBox.setValue(FATCAEntCommunicationTypeCdType.RPT);
		// handlePostSaveNLoadChanges already copied a non-empty configured GIIN; this covers a
		// sender field still empty, where the configured value may itself be empty.
		if(entitySenderTF.getText().isEmpty()){
			entitySenderTF.setText(config.getGIIN());
		}
		// Steps 9 and 10 are hidden; handleStartArchiveClick still reads step9_transmit but only
		// uses it to set its image.
		step9_transmit.setVisible(false);
		step10_generatePDF.setVisible(false);
		TextFields.bindAutoCompletion(entityReceiverTF, CountryCode.values());
		linkCreationProtocol.setText("Generated Documentation");
		linkCreationProtocol.setVisible(false);
		linkUploadProtocol.setText("Generated Documentation");
		linkUploadProtocol.setVisible(false);

		// Order matters: index 0, "2.0", is preselected, and handleStartArchiveClick compares the
		// selected entry with the version found in the payload, accepting any version when ALL is
		// selected.
		fatcaVersionCB.getItems().add("2.0");
		fatcaVersionCB.getItems().add("1.1");
		fatcaVersionCB.getItems().add("ALL");
		fatcaVersionCB.getItems().add("WRAPPER");
		fatcaVersionCB.getSelectionModel().select(0);
		// set default last tax year
		taxYearTF.setText(Year.now().minusYears(1).toString());
		// Each stays disabled until the matching path listener in addListener sees non-empty text.
		startExtractButton.setDisable(true);
		startButton.setDisable(true);
		startSFTPUploadButton.setDisable(true);


		// The progress view's presenter gets the close listener eventHandler; upload and download
		// both bind its text property to their service messages.
		popover = createPopOver();
		progressView = new ProgressView();
		((ProgressPresenter) progressView.getPresenter()).setCloseButtonListener(eventHandler);

	}

	/**
	 * add listener for saved mode settings
	 * add listener to detect changed values
	 *
	 */
	private void addListener() {

		// Generates a sender file ID via handleAddSenderFileID when the field gains focus while
		// empty, so entering it fills "<UTC date string>_<sender>".
		senderFileTF.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue && (Objects.isNull(senderFileTF.getText()) || senderFileTF.getText().isEmpty())) {
				handleAddSenderFileID();
			}
		});

		// Fills a fixed default receiver GIIN when the receiver field gains focus while empty.
		entityReceiverTF.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue && (Objects.isNull(entityReceiverTF.getText()) || entityReceiverTF.getText().isEmpty())) {
				entityReceiverTF.setText("000000.00000.TA.840");
			}
		});

		// Colours the tax year red when its text is non-empty and isValidPattern rejects it
		// against 20\d{2}, white otherwise, so an empty field stays white while the metadata
		// indicator still counts it as missing. equalsIgnoreCase with a null oldValue returns
		// false, so the first change is handled too.
		taxYearTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (!isValidPattern(taxYearTF, "20\\d{2}") && !newValue.isEmpty()) {
					taxYearTF.setStyle("-fx-background-color: #DB5427");
				} else {
					taxYearTF.setStyle("-fx-background-color: #FEFEFE");
				}
				handleMetaDataChange();

			}
		});

		// A receiver entry that CountryCode.getByCodeIgnoreCase recognises is replaced by a GIIN
		// ending in the country's ISO numeric code, e.g. "us" becomes "000000.00000.TA.840". That
		// setText re-enters this listener with the full GIIN, which is no country code, so the
		// expansion stops after one round.
		entityReceiverTF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// allow short-hand entry of an ISO 3166 country code
				CountryCode cc = CountryCode.getByCodeIgnoreCase(newValue);
				if (Objects.nonNull(cc)) {
					entityReceiverTF.setText("000000.00000.TA." + cc.getNumeric3());
				}
				// transmission tab
				if (!GIINValidator.checkGIIN(entityReceiverTF.getText()) && !entityReceiverTF.getText().isEmpty()) {
					entityReceiverTF.setStyle("-fx-background-color: #DB5427");
				} else {
					entityReceiverTF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
			handleMetaDataChange();
		});
		// config tab
		giinTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Config-tab GIIN: an invalid non-empty value is reported in configDtailsArea, and any
			// change that differs ignoring case marks the configuration unsaved.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (!GIINValidator.checkGIIN(newValue) && !newValue.isEmpty()) {
					giinTF.setStyle("-fx-background-color: #DB5427");
					configDtailsArea.setText(giinTF.getText() + " is not a valid GIIN");
				} else {
					giinTF.setStyle("-fx-background-color: #FEFEFE");
					configDtailsArea.clear();
				}
				handleConfigChanges();
			}
		});
		// transmission tab
		entitySenderTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Same red/white check for the sender field with the message in transDetailsArea; a
			// change only in letter case is not re-validated, since equalsIgnoreCase treats it as
			// unchanged.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (!GIINValidator.checkGIIN(newValue) && !newValue.isEmpty()) {
					entitySenderTF.setStyle("-fx-background-color: #DB5427");
					transDetailsArea.setText(entitySenderTF.getText() + " is not a valid GIIN");
				} else {
					entitySenderTF.setStyle("-fx-background-color: #FEFEFE");
					transDetailsArea.clear();
				}
			}
			handleMetaDataChange();
		});
		// These fields only refresh the indicator; their content is checked in
		// isSenderMetadataValid.
		senderFileTF.textProperty().addListener((observable, oldValue, newValue) -> {
					handleMetaDataChange();
				}
		);
		origTransIDTF.textProperty().addListener((observable, oldValue, newValue) -> {
					handleMetaDataChange();
				}
		);

		eMailTF.textProperty().addListener((observable, oldValue, newValue) ->
				handleMetaDataChange());
		revIndiRB.selectedProperty().addListener((observable, oldValue, newValue) ->
				handleMetaDataChange());

		/* detect form change... */

		ChangeListener cl = new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
				// Shared raw-typed listener for configuration fields that need no format check:
				// any change to a non-null value marks the configuration unsaved. For proxyReqCB
				// the values are Booleans compared with equals.
				if (Objects.nonNull(newValue) && !newValue.equals(oldValue)) {
					handleConfigChanges();
				}
			}
		};

		pathToHctaPrivateKeyTF.textProperty().addListener(cl);
		hctaPKPasswordTF.textProperty().addListener(cl);

		pathToPublicKeyTF.textProperty().addListener(cl);
		pathToPrivateKeyTF.textProperty().addListener(cl);
		privKeyPWF.textProperty().addListener(cl);
		pathToISRPublicKeyTF.textProperty().addListener(cl);
		pathToHTCAPublicKeyTF.textProperty().addListener(cl);
		HTCA_GIINTF.textProperty().addListener(cl);
		workingDirTF.textProperty().addListener(cl);
		sftpDownloadDirTF.textProperty().addListener(cl);
		sftpPasswordTF.textProperty().addListener(cl);
		sftpServerTF.textProperty().addListener(cl);
		sftpUploadDirTF.textProperty().addListener(cl);
		sftpUserTF.textProperty().addListener(cl);
		proxyReqCB.selectedProperty().addListener(cl);

		// check validity
		sftpPortTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// The port marks the configuration unsaved before its own check; empty or non-digit
			// text turns it red. Conversion to int happens only in the test, upload and download
			// handlers.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleConfigChanges();
				if (newValue.isEmpty()) {
					sftpPortTF.setStyle("-fx-background-color: #DB5427");
				} else if (validPort()) {
					sftpPortTF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					sftpPortTF.setStyle("-fx-background-color: #DB5427");
				}
			}
		});

		// response tab
		pathToIRSResponseTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Switches the response tab between modes: an empty path disables the start button, a
			// path ending in .xml in any case selects display mode, and any other path selects
			// extraction. Leaving display mode resets the checkboxes with setXMLWorkflow(false)
			// and then reticks notification validation, so all seven steps end up ticked.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if(newValue.isEmpty()){
					startExtractButton.setDisable(true);
				} else {
					startExtractButton.setDisable(false);
					if (newValue.toLowerCase().endsWith(".xml")) {
						startExtractButton.setText(DISPLAY);
						isDisplayOnly = true;
					} else {
						startExtractButton.setText(EXTRACT);
						if (isDisplayOnly) {
							setXMLWorkflow(false);
							step7_validateNotification.setSelected(true);
						}
						isDisplayOnly = false;
					}
				}
			}
		});
		// transmission tab / create tr
		pathToPayloadXMLTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Enables archive creation only while a payload file or folder path is present.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if(newValue.isEmpty()){
					startButton.setDisable(true);
				} else {
					startButton.setDisable(false);
				}
			}
		});
		// upload tr
		payloadPathTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Enables the SFTP upload button only while a packet or folder path is present;
			// handleStartArchiveClick fills this field after a successful packet.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {

				if(newValue.isEmpty()){
					startSFTPUploadButton.setDisable(true);
				} else {
					startSFTPUploadButton.setDisable(false);
				}
			}
		});

		// listener for the HTCA checkbox switch
		step6_encryptAESHCTA.selectedProperty().addListener((observable, oldValue, newValue) -> {
			// Persists the HCTA checkbox state so initialize can restore it; a failure to write
			// the preference is ignored and the checkbox keeps its new state.
			try {
				Utils.setPreferences("HCTAenabled", step6_encryptAESHCTA.isSelected()?"true":"false");
			} catch (Exception e) {
			}
		});
	}

	/**
	 * Digit-only check with a star quantifier, so empty text also matches; the port listener tests
	 * for empty text first to colour it red.
	 */
	private boolean validPort() {

		return Pattern.matches("[0-9]*", sftpPortTF.getText());

	}



	@FXML
	private void handleCheckSFTP() {

	}

	/**
	 * Tests SFTP access with the values currently on the form, which need not be saved. The test
	 * counts as passed when the SFtpWrapper constructor returns without throwing; the wrapper is
	 * closed in finally, and a failure while closing is only logged.
	 */
	@FXML
	void handleTestConnection() {
		SFtpWrapper wrap = null;
		// Fallback used when masterdata's connection timeout does not parse as an int.
		int timeout = 2000;
		try {
			timeout = Integer.parseInt(masterdata.getConnectionTimeout());
		}catch(NumberFormatException e) {
		}
		try {
			// With a proxy, host, port, authentication flag and proxy credentials come from
			// masterdata; without one those arguments are null, 0 and false.
			if (proxyReqCB.isSelected()) {
				wrap = new SFtpWrapper(sftpUserTF.getText(), sftpPasswordTF.getText(), sftpServerTF.getText(),
						Integer.parseInt(sftpPortTF.getText()),
						true,
						masterdata.getProxyHostname(),
						masterdata.getProxyPortAsint(),
						timeout,
						masterdata.getAuthenticationRequired(),
						masterdata.getProxyUser(),
						masterdata.getProxyPassword()
				);
			} else {
				wrap = new SFtpWrapper(sftpUserTF.getText(), sftpPasswordTF.getText(), sftpServerTF.getText(),
						Integer.parseInt(sftpPortTF.getText()), false,
						null,
						0,
						timeout,
						false,//auth
						null,//user
						null//pw
				);
			}
			configDtailsArea.setText("Test connection ok");

		} catch (NumberFormatException e) {
			// Reached when the port text does not parse; Integer.parseInt runs before the wrapper
			// is constructed, so no connection is tried. A timeout that did not parse was already
			// replaced above and does not reach this branch.
			configDtailsArea.setText("Port: " + sftpPortTF.getText() + " is not a valid number");
		} catch (Exception e) {
			configDtailsArea.setText("Test connection failed! \n\n" + e.getMessage() + "\n\nCause: "
					+ (Objects.nonNull(e.getCause()) ? e.getCause().getMessage() : "Unknown")
					+ "\n\n Check log-file for more information.");
			logger.error("Test connection failed.", e);
			System.err.println(e);
		} finally {

			try {
				if (Objects.nonNull(wrap)) {
					wrap.close();
				}
			} catch (Exception e1) {
				logger.error("Closing sftp connection failed.", e1);
			}

		}
	}

	/**
	 * Starts an upload through FileUploadService of the packet or folder in payloadPathTF with the
	 * form's SFTP values and masterdata's proxy settings, then shows the progress popover. The
	 * protocol PDF goes inside the folder when the path is a directory and next to the file
	 * otherwise, e.g. /out/upload/p.zip gives /out/upload/<UTC date string>_UploadProtocol.pdf.
	 */
	@FXML
	private void handleSFTPUploadClick() {
		payloadUploadImage.setImage(null);
		// Get name from textfield:
		String serverAddress = sftpServerTF.getText();
		String userId = sftpUserTF.getText();
		String password = sftpPasswordTF.getText();
		String uploadDirectory = sftpUploadDirTF.getText();
		String payloadFileOrDir = payloadPathTF.getText();
		// Parsed without a guard; text that is not a number throws here before the service is
		// created.
		int port = Integer.parseInt(sftpPortTF.getText());

		FileUploadService service = new FileUploadService();
		service.setProxyRequired(proxyReqCB.isSelected());
		service.setServerAddress(serverAddress);
		service.setServerPort(port);
		service.setRemoteDirectory(uploadDirectory);
		service.setUser(userId);
		service.setPassword(password);
		/*
		 * set proxy values
		 * */
		service.setProxyHost(masterdata.getProxyHostname());
		service.setProxyPort(masterdata.getProxyPortAsint());
		service.setLocalFileOrDirectory(payloadFileOrDir);
		service.setAuthRequired(masterdata.getAuthenticationRequired());
		service.setProxyUser(masterdata.getProxyUser());
		service.setProxyPassword(masterdata.getProxyPassword());
		// Falls back to 2000 when masterdata's timeout does not parse as an int, logging the
		// fallback.
		try {
			service.setTimeout(Integer.parseInt(masterdata.getConnectionTimeout()));
		}catch(NumberFormatException e) {
			service.setTimeout(2000);
			logger.error("set timeout to default");
		}
		File tempi = new File(payloadFileOrDir);
		String fileName = Utils.getUTCDateString() + "_UploadProtocol.pdf";
		if(tempi.isDirectory()){
			uploadPdfDoc = tempi.toPath().resolve(fileName).toString();
		} else {
			uploadPdfDoc = tempi.toPath().resolveSibling(fileName).toString();
		}

		linkUploadProtocol.setText(fileName);
		linkUploadProtocol.setTooltip(new Tooltip(uploadPdfDoc));
		service.setPathToProtocol(uploadPdfDoc);
		// Both the popover text and transDetailsArea follow the service message while it runs; a
		// bound JavaFX property cannot be set directly, so each callback unbinds them before
		// writing its own text.
		ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
		pgp.getTextProperty().bind(service.messageProperty());
		transDetailsArea.textProperty().bind(service.messageProperty());

		service.setOnSucceeded(event -> {
			pgp.getTextProperty().unbind();
			transDetailsArea.textProperty().unbind();
			Boolean uploaded = service.getValue();
			// getValue is unboxed here, so the service has to end with a non-null Boolean; true
			// shows the protocol link and the ok image, false only the not-ok image. The popover
			// is hidden in both cases.
			if (uploaded) {
				transDetailsArea.setText("Upload finished.");
				linkUploadProtocol.setVisible(true);
				payloadUploadImage.setImage(okImage);
			} else {
				payloadUploadImage.setImage(nokImage);
			}

			popover.hide();

		});
		// On failure the exception is logged and shown through manager.showValidationError2; the
		// upload image stays empty, as it was cleared at the start.
		service.setOnFailed(event -> {
			pgp.getTextProperty().unbind();
			transDetailsArea.textProperty().unbind();
			popover.hide();
			List<String> errors = new ArrayList<String>();
			errors.add("Unexpected error occured, check application log for further details: " + service.getException().toString());
			logger.error("Unexpected error occured", service.getException());
			if (errors.size() > 0) {
				manager.showValidationError2("Errors during import", errors);
			}

		});
		service.start();
		// The popover stays open until a callback hides it; it is anchored at sftpDownloadButton,
		// as in the download handler.
		popover.setAutoHide(false);
		showPopOver(progressView, null, sftpDownloadButton, PopOver.ArrowLocation.LEFT_TOP);
	}

	/**
	 * Downloads the remote download directory into localDownloadTempDirTF through
	 * FileDownloadService. When exactly one file arrives, its local path goes into
	 * pathToIRSResponseTF, whose listener then sets the response mode; with several files the user
	 * picks one from the list written to extractDetailsArea.
	 */
	@FXML
	private void handleSFTPDownloadClick() {
		String serverAddress = sftpServerTF.getText();
		String userId = sftpUserTF.getText();
		String password = sftpPasswordTF.getText();
		String remoteDirectory = sftpDownloadDirTF.getText();
		String localDirectory = localDownloadTempDirTF.getText();
		// Parsed without a guard, as in the upload handler.
		int port = Integer.parseInt(sftpPortTF.getText());

		FileDownloadService service = new FileDownloadService();
		service.setProxyRequired(proxyReqCB.isSelected());
		service.setServerAddress(serverAddress);
		service.setServerPort(port);
		service.setRemoteDirectory(remoteDirectory);
		service.setUser(userId);
		service.setPassword(password);
		// proxy values
		service.setProxyHost(masterdata.getProxyHostname());
		service.setProxyPort(masterdata.getProxyPortAsint());
		service.setLocalDir(localDirectory);
		service.setAuthRequired(masterdata.getAuthenticationRequired());
		service.setProxyUser(masterdata.getProxyUser());
		service.setProxyPassword(masterdata.getProxyPassword());
		try {
			service.setTimeout(Integer.parseInt(masterdata.getConnectionTimeout()));
		}catch(NumberFormatException e) {
			service.setTimeout(2000);
			logger.error("set timeout to default");
		}
		ProgressPresenter pgp = (ProgressPresenter) progressView.getPresenter();
		pgp.getTextProperty().bind(service.messageProperty());
		extractDetailsArea.textProperty().bind(service.messageProperty());

		service.setOnSucceeded(event -> {
			pgp.getTextProperty().unbind();
			extractDetailsArea.textProperty().unbind();
			List<SFtpWrapper.FileData> fList = service.getValue();

			if (Objects.nonNull(fList)) {
				// single file: preselect it for extraction
				if (fList.size() == 1 && Objects.nonNull(fList.get(0))) {
					pathToIRSResponseTF.setText(localDirectory + File.separator + fList.get(0).name);
				}
				// Example: local directory /tmp/dl with files a.zip and b.zip gives the lines
				// /tmp/dl/a.zip and /tmp/dl/b.zip, joined with the platform separator, under the
				// heading.
				StringBuilder message = new StringBuilder("Downloaded files: \n\n");
				for (SFtpWrapper.FileData fileData : fList) {
					message.append(localDirectory + File.separator + fileData.name + "\n");
				}
				extractDetailsArea.setText(message.toString());
				popover.hide();
			} else {
				// A null result clears the response path, which disables the extraction button
				// through that field's listener.
				pathToIRSResponseTF.clear();
				popover.hide();

			}

		});
		service.setOnFailed(event -> {
			pgp.getTextProperty().unbind();
			extractDetailsArea.textProperty().unbind();
			popover.hide();
			List<String> errors = new ArrayList<String>();
			errors.add("Unexpected error occured, check application log for further details: " + service.getException().toString());
			logger.error("Unexpected error occured", service.getException());
			if (errors.size() > 0) {
				manager.showValidationError2("Errors during import", errors);
			}

		});
		service.start();
		popover.setAutoHide(false);
		showPopOver(progressView, null, sftpDownloadButton, PopOver.ArrowLocation.LEFT_TOP);
	}

	/**
	 * Marks the configuration unsaved; style classes are added only on the first change after a
	 * load or save, matching the single remove in handlePostSaveNLoadChanges.
	 */
	private void handleConfigChanges() {
		if (!unsavedConfigChanges) {
			saveConfigButton.getStyleClass().add("add-button-med");
			saveAsConfigButton.getStyleClass().add("add-button-med");
			resetConfigButton.getStyleClass().add("remove-button-med");
		}
		unsavedConfigChanges = true;
	}

	/**
	 * Opens a chooser in the folder of the current configuration file, or in the configured
	 * working directory when that file does not exist, then loads the chosen file into the shared
	 * bean and fills the form from it.
	 */
	@FXML
	private void handleLoadConfigClick() {

		File iniDir = null;
		String iniName = null;
		if (configFile.exists()) {
			logger.debug(configFile.getName());
			iniDir = new File(configFile.getAbsolutePath()).getParentFile();
			iniName = configFile.getName();

		} else {
			iniDir = new File(config.getWorkingDirectory());
		}

		initFC("Select Configuration File", iniDir, iniName,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File selectedFile = fC.showOpenDialog(manager.getStage());
		if (selectedFile != null) {
			// Remembering the file makes later plain saves go to it rather than to configFile.
			tmpConfFile = selectedFile;

			// The bean is overwritten before setValuesFromConfig runs, so unsaved form edits are
			// replaced.
			config.loadFromFile(tmpConfFile);

			setValuesFromConfig();
			setFileInfo(tmpConfFile);

			handlePostSaveNLoadChanges();
		}

	}

	/**
	 * Discards form edits by refilling the fields from the bean, which holds the values of the
	 * last load or save, not a fresh read of the file. The three passwords are re-encrypted first
	 * because setValuesFromConfig decrypts them, and it then stores them as plain text again.
	 */
	@FXML
	private void handleResetConfigClick() {
		// The bean holds plain text, while setValuesFromConfig expects the stored, encrypted form.
		SecretKeySpec keySpec = KryptoUtil.generateAESKeyFromPassword(keyMe);
		config.setPrivateKeyPassword(KryptoUtil.encryptTextWithAESKey(config.getPrivateKeyPassword(), keySpec));
		config.setSftpPassword(KryptoUtil.encryptTextWithAESKey(config.getSftpPassword(), keySpec));
		config.setHtcaPrivateKeyPassword(KryptoUtil.encryptTextWithAESKey(config.getHtcaPrivateKeyPassword(), keySpec));
		setValuesFromConfig();
		handlePostSaveNLoadChanges();
	}

	/**
	 * Saves to a file chosen in a dialog that starts in the configured working directory; the
	 * chosen file becomes tmpConfFile, the target of later plain saves.
	 */
	@FXML
	private void handleSaveConfigAsClick() {
		File iniDir = new File(config.getWorkingDirectory());
		initFC("Save Configuration File", iniDir, null,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File selectedFile = fC.showSaveDialog(manager.getStage());
		if (Objects.nonNull(selectedFile)) {
			tmpConfFile = selectedFile;
			saveConfig(tmpConfFile);
			setFileInfo(tmpConfFile);
			handlePostSaveNLoadChanges();
		}

	}

	/**
	 * Runs verifyConfiguration on the current form values and reports the result as a notification
	 * or warning; the collected messages also go into configDtailsArea, which ends up empty when
	 * no issue was found.
	 */
	@FXML
	private void handleCheckConfigClick() {
		StringBuilder errorMessage = new StringBuilder();
		boolean isValid = verifyConfiguration(errorMessage);

		if (isValid) {
			manager.showNotification("Configuration Check", "No issues found!", true);
		} else {

			manager.showWarning("Configuration Check", errorMessage.toString(), "Configuration Check Failed!", "OK");
		}
		configDtailsArea.setText(errorMessage.toString());
	}

	/**
	 * Copies the bean into the configuration fields. The passwords are stored encrypted, so they
	 * are decrypted into the password fields and the bean then gets the plain text, the state the
	 * rest of the presenter expects. Empty SFTP directories and port get defaults; the field
	 * listeners fire and mark the configuration unsaved, which handlePostSaveNLoadChanges at the
	 * end clears again.
	 */
	private void setValuesFromConfig() {
		giinTF.setText(config.getGIIN());
		pathToISRPublicKeyTF.setText(config.getPathToISRPublicKey());
		pathToPrivateKeyTF.setText(config.getPathToFIPrivateKey());
		pathToPublicKeyTF.setText(config.getPathToFIPublicKey());
		workingDirTF.setText(config.getWorkingDirectory());
		pathToHTCAPublicKeyTF.setText(config.getPathToHTCAPublicKey());

		SecretKeySpec keySpec = KryptoUtil.generateAESKeyFromPassword(keyMe);
		privKeyPWF.setText(KryptoUtil.decryptTextWithAESKey(config.getPrivateKeyPassword(), keySpec));
		sftpPasswordTF.setText(KryptoUtil.decryptTextWithAESKey(config.getSftpPassword(), keySpec));
		hctaPKPasswordTF.setText(KryptoUtil.decryptTextWithAESKey(config.getHtcaPrivateKeyPassword(), keySpec));
		config.setPrivateKeyPassword(privKeyPWF.getText());
		config.setHtcaPrivateKeyPassword(hctaPKPasswordTF.getText());
		config.setSftpPassword(sftpPasswordTF.getText());

		HTCA_GIINTF.setText(config.getHctaGIIN());
		sftpDownloadDirTF.setText(config.getSftpRemoteDownladDirectory());
		sftpPortTF.setText(config.getSftpPort());
		sftpServerTF.setText(config.getSftpServer());
		sftpUploadDirTF.setText(config.getSftpRemoteUploadDirectory());
		sftpUserTF.setText(config.getSftpUser());
		// Boolean.parseBoolean is true only for "true" ignoring case, so a missing or other value
		// leaves the proxy unchecked.
		proxyReqCB.setSelected(Boolean.parseBoolean(config.getProxRequired()));
		/*
		 * Set defaults if missing...
		 */
		if (sftpUploadDirTF.getText().isEmpty()) {
			sftpUploadDirTF.setText(OUTBOX);
		}

		if (sftpDownloadDirTF.getText().isEmpty()) {
			sftpDownloadDirTF.setText(INBOX);
		}

		// Default SFTP port 22, the standard SSH port.
		if (sftpPortTF.getText().isEmpty()) {
			sftpPortTF.setText("22");
		}

		// set output directories
		responseOutputDirTF.setText(config.getWorkingDirectory());

		handlePostSaveNLoadChanges();
	}

	/**
	 * Checks the form values, not the bean: a local IDESConfiguration that shadows the injected
	 * field collects them, so checking never changes the shared configuration. Problems are
	 * appended to errorMessage, also by KryptoUtil.getPrivateKeyFromFile, and the result is true
	 * only when nothing was appended. A null builder is replaced by a local one, leaving the
	 * boolean as the caller's only result.
	 */
	private boolean verifyConfiguration(StringBuilder errorMessage) {
		if (errorMessage == null) {
			errorMessage = new StringBuilder();
		}

		IDESConfiguration config = new IDESConfiguration();
		config.setGIIN(giinTF.getText());
		// An empty GIIN is accepted; only non-empty values are checked for format, and the HTCA
		// GIIN below follows the same rule.
		if (!config.getGIIN().isEmpty() && !GIINValidator.checkGIIN(config.getGIIN())) {
			errorMessage.append("Invalid GIIN, please check format!" + "\n");
		}

		config.setHctaGIIN(HTCA_GIINTF.getText());
		if (!config.getHctaGIIN().isEmpty() && !GIINValidator.checkGIIN(config.getHctaGIIN())) {
			errorMessage.append("Invalid HTCA GIIN, please check format!" + "\n");
		}

		config.setPathToFIPrivateKey(pathToPrivateKeyTF.getText());
		config.setPrivateKeyPassword(privKeyPWF.getText());
		if (config.getPathToFIPrivateKey().isEmpty()) {
			errorMessage.append("Please enter your private key PEM or key store (PFX/p12).\n");
		} else {
			// An empty password is passed to the key loader as null.
			String passwd = null;
			if (!config.getPrivateKeyPassword().isEmpty()) {
				passwd = config.getPrivateKeyPassword();
			}
			PrivateKey key = new KryptoUtil().getPrivateKeyFromFile(config.getPathToFIPrivateKey(), passwd, errorMessage);
			if (key == null) {
				errorMessage.append("Private key read error, please verify your entry.\n");
			}
		}

		// The FI certificate is required; it must be readable and inside its validity period at
		// the current time, as X509Certificate.checkValidity checks.
		config.setPathToFIPublicKey(pathToPublicKeyTF.getText());
		if (config.getPathToFIPublicKey().isEmpty()) {
			errorMessage.append("Please enter your X509 certificate (public key).\n");
		} else {
			X509Certificate certi = new KryptoUtil().getStoredX509Cert(config.getPathToFIPublicKey());
			if (certi == null) {
				errorMessage.append("Public Key X509 certificate read error, please verify your entry.\n");
			}
			try {
				certi.checkValidity();

			} catch (Exception e) {
				errorMessage.append("Public Key X509 certificate error:\n " + e.getLocalizedMessage());
			}
		}

		// The IRS certificate is optional and checked the same way only when a path is given; the
		// HTCA certificate below follows the same rule.
		config.setPathToISRPublicKey(pathToISRPublicKeyTF.getText());
		if (!config.getPathToISRPublicKey().isEmpty()) {
			X509Certificate certi = new KryptoUtil().getStoredX509Cert(config.getPathToISRPublicKey());
			if (certi == null) {
				errorMessage.append("IRS X509 certificate read error, please verify your entry.\n");
			}
			try {
				certi.checkValidity();

			} catch (Exception e) {
				errorMessage.append("IRS X509 certificate error:\n " + e.getLocalizedMessage());
			}
		}

		config.setPathToHTCAPublicKey(pathToHTCAPublicKeyTF.getText());
		if (!config.getPathToHTCAPublicKey().isEmpty()) {
			X509Certificate certi = new KryptoUtil().getStoredX509Cert(config.getPathToHTCAPublicKey());
			if (certi == null) {
				errorMessage.append("HTCA X509 certificate read error, please verify your entry.\n");
			}
			try {
				certi.checkValidity();

			} catch (Exception e) {
				errorMessage.append("HTCA X509 certificate error:\n " + e.getLocalizedMessage());
			}
		}

		// private HTCA Certificate not used...

		config.setWorkingDirectory(workingDirTF.getText());
		// The key-pair test runs only when the working directory exists and is writable; otherwise
		// one message is appended instead.
		File workingDir = new File(config.getWorkingDirectory());
		if (workingDir != null && workingDir.exists() && workingDir.canWrite()) {
			/*
			 * check private and components public key credentials
			 */
			boolean cont = false;
			// Round-trip test of the FI key pair: a two-line text file is written as the AES key
			// file for the fixed GIIN 000000.00000.LE.756 in the working directory, encrypted with
			// the FI public certificate and decrypted with the FI private key and password. The
			// keys count as matching only if both calls succeed.
			try {
				/* encrypt an AES key with the public keys */
				File outFile = new File(
						Utils.genAbsoluteEncryptedAESKeyFileName("000000.00000.LE.756", workingDirTF.getText()));
				File aesKeyFile = new File(
						Utils.genAbsoluteAESKeyFileName("000000.00000.LE.756", workingDirTF.getText()));
				// Creating the PrintWriter throws FileNotFoundException when the file cannot be
				// created, which the catch below treats as a failed test.
				PrintWriter writer = new PrintWriter(aesKeyFile);
				writer.println("The first line");
				writer.println("The second line");
				writer.close();
				File outFile2 = new File(Utils.genAbsolutePayloadFileName(
						"000000.00000.LE.756", workingDirTF.getText()));
				ArrayList<String> errors = new ArrayList<String>();
				cont = aesUtils.encryptAESKeyWithIRSPublicKey(aesKeyFile, outFile, new File(config.getPathToFIPublicKey()),
						false, errors);
				/*
				 * if encrypt works we check decrypt as well
				 */
				if (cont) {
					// Decryption runs only after encryption succeeded; both calls append details
					// to errors, a local list that is not copied into errorMessage.
					cont = aesUtils.decryptAESKeyWithPrivateKey(outFile, outFile2, new File(config.getPathToFIPrivateKey()),
							config.getPrivateKeyPassword(), false, false, errors);
				}
			} catch (FileNotFoundException e) {
				logger.error("Check public/private key failed", e);
				cont = false;
				errorMessage.append(e.getLocalizedMessage());
			}
			// Any failure of the round trip, including the exception path, adds one generic
			// mismatch message.
			if (!cont) {
				errorMessage.append("public / private key does not match. Encrypting/Decrypting test AES key failed.\n");

			} else {
				logger.debug("public/private key ok");
			}

		} else {
			errorMessage.append("Working Directory: " + config.getWorkingDirectory() +
					" does not exists or is write protected" + "\n");
		}

		// Example: an empty GIIN, a readable and valid key and certificate pair, and a writable
		// working directory append nothing, so the result is true.
		return errorMessage.length() == 0;
	}

	/**
	 * The key and certificate choosers share the last-used folder preference, so each opens where
	 * the previous one left off.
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

	@FXML
	private void handleISRPublicKeyFileChooserClick() {
		initFC("Select ISR Public Key Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToISRPublicKeyTF.setText(cert.getAbsolutePath());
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
	private void handleHTCAPublikKeyFileChooserClick() {
		initFC("Select HTCA Certificate", Utils.getLastUsedFolderAsFile(), null,
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File cert = fC.showOpenDialog(manager.getStage());
		if (cert != null) {
			pathToHTCAPublicKeyTF.setText(cert.getAbsolutePath());
			Utils.setLastUsedFolder(cert.getParent());
		}
	}

	/**
	 * The directory choosers start at the path already in the field; a cancelled dialog leaves the
	 * field unchanged.
	 */
	@FXML
	private void handleWorkingDirFileChooserClick() {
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
	private void handleLocalDownloadDir() {
		initDC("Select Local Download Directory", new File(localDownloadTempDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			localDownloadTempDirTF.setText(workDir.getAbsolutePath());
		}
	}


	/**
	 * Saves to the last loaded or saved-as file when there is one, else to the default file, then
	 * clears the unsaved state.
	 */
	@FXML
	private void handleSaveConfiguration() {

		if (Objects.nonNull(tmpConfFile)) {
			saveConfig(tmpConfFile);
			setFileInfo(tmpConfFile);
		} else {
			saveConfig(configFile);
			setFileInfo(configFile);
		}
		handlePostSaveNLoadChanges();
	}

	/**
	 * Copies the form into the shared bean and writes it. The three passwords are encrypted only
	 * for the write and set back to plain text right after, because the bean is passed to the
	 * signing and AES steps and handleResetConfigClick expects plain text in memory.
	 */
	private void saveConfig(File cFile) {
		// first update the config bean

		config.setGIIN(giinTF.getText());
		config.setPathToFIPrivateKey(pathToPrivateKeyTF.getText());
		config.setPathToFIPublicKey(pathToPublicKeyTF.getText());
		config.setPathToISRPublicKey(pathToISRPublicKeyTF.getText());
		config.setWorkingDirectory(workingDirTF.getText());
		config.setPathToHTCAPublicKey(pathToHTCAPublicKeyTF.getText());
		config.setHctaGIIN(HTCA_GIINTF.getText());
		config.setPathToHTCAPrivateKey(pathToHctaPrivateKeyTF.getText());

		// Stored as the text "true" or "false", the form setValuesFromConfig parses back.
		config.setProxRequired(proxyReqCB.isSelected() ? "true" : "false");
		config.setSftpPort(sftpPortTF.getText());
		config.setSftpRemoteDownladDirectory(sftpDownloadDirTF.getText());
		config.setSftpRemoteUploadDirectory(sftpUploadDirTF.getText());
		config.setSftpServer(sftpServerTF.getText());
		config.setSftpUser(sftpUserTF.getText());

		SecretKeySpec keySpec = KryptoUtil.generateAESKeyFromPassword(keyMe);
		config.setPrivateKeyPassword(KryptoUtil.encryptTextWithAESKey(privKeyPWF.getText(), keySpec));
		config.setSftpPassword(KryptoUtil.encryptTextWithAESKey(sftpPasswordTF.getText(), keySpec));
		config.setHtcaPrivateKeyPassword(KryptoUtil.encryptTextWithAESKey(hctaPKPasswordTF.getText(), keySpec));

		config.saveConfigurationDataToFile(cFile);
		/*
		 * set memory values back
		 * */
		config.setPrivateKeyPassword(privKeyPWF.getText());
		config.setHtcaPrivateKeyPassword(hctaPKPasswordTF.getText());
		config.setSftpPassword(sftpPasswordTF.getText());
		// Runs after writing, so the shown save time is the file's new modification time.
		setFileInfo(cFile);
	}

	private boolean isPasswordSet() {
		return (!privKeyPWF.getText().isEmpty() || !sftpPasswordTF.getText().isEmpty()
				|| !hctaPKPasswordTF.getText().isEmpty());
	}

	/**
	 * Shows name, path and last modification time in short date and time format; File.lastModified
	 * returns 0 for a missing file, which is what gets formatted then.
	 */
	private void setFileInfo(File f) {
		configFileLB.setText(f.getName());
		configFilePAthLB.setText(f.getAbsolutePath());
		configFilePAthLB.setTooltip(new Tooltip(f.getAbsolutePath()));

		Date lastModified = new Date(f.lastModified());
		configFileSavedLB.setText(
				DateFormat.getDateTimeInstance(DateFormat.SHORT,
						DateFormat.SHORT).format(lastModified)
		);

	}

	/**
	 * Clears the unsaved flag and highlight, then copies configuration values into the other tabs:
	 * a non-empty GIIN replaces the sender field, and the working directory replaces the
	 * transmission, response output and download directories, overwriting anything entered there.
	 */
	private void handlePostSaveNLoadChanges() {
		unsavedConfigChanges = false;
		saveConfigButton.getStyleClass().remove("add-button-med");
		saveAsConfigButton.getStyleClass().remove("add-button-med");
		resetConfigButton.getStyleClass().remove("remove-button-med");
		if (!config.getGIIN().isEmpty()) {
			entitySenderTF.setText(config.getGIIN());
		}

		transWorkingDirTF.setText(config.getWorkingDirectory());
		responseOutputDirTF.setText(config.getWorkingDirectory());
		localDownloadTempDirTF.setText(config.getWorkingDirectory());
	}

	@FXML
	private void handleTransOutputDirClick() {
		initDC("Select Working Directory", new File(transWorkingDirTF.getText()));
		File workDir = dC.showDialog(manager.getStage());
		if (workDir != null && workDir.isDirectory()) {
			transWorkingDirTF.setText(workDir.getAbsolutePath());
		}
	}

	/**
	 * The folder checkbox chooses between picking a whole directory and a single ZIP; either way
	 * the folder is remembered under the archiveFolder preference.
	 */
	@FXML
	private void handleSelectTransArchive() {

		if (entireTranmissionFolderCB.isSelected()) {
			initDC("Select Transmission Archive", Utils.getLastUsedFolderAsFile("archiveFolder"));

			File folder = dC.showDialog(manager.getStage());
			if (Objects.nonNull(folder)) {
				payloadPathTF.setText(folder.getAbsolutePath());
				Utils.setPreferences("archiveFolder",folder.getAbsolutePath());
			}
		} else {
			initFC("Select Transmission Archive", Utils.getLastUsedFolderAsFile("archiveFolder"),
					null,
					new FileChooser.ExtensionFilter("ZIP", "*.zip"),
					new FileChooser.ExtensionFilter("All File", "*.*"));
			File zip = fC.showOpenDialog(manager.getStage());
			if (zip != null) {
				payloadPathTF.setText(zip.getAbsolutePath());
				Utils.setPreferences("archiveFolder",zip.getParent());

			}
		}
	}

	/**
	 * Same pattern for payloads: a folder when entirePayloadFolderCB is ticked, else a single XML
	 * file, remembered under payloadFolder.
	 */
	@FXML
	private void handlePayloadFileChooserClick() {

		if (entirePayloadFolderCB.isSelected()) {
			initDC("Select Payload Path", Utils.getLastUsedFolderAsFile("payloadFolder"));

			File folder = dC.showDialog(manager.getStage());
			if (Objects.nonNull(folder)) {
				pathToPayloadXMLTF.setText(folder.getAbsolutePath());
				Utils.setPreferences("payloadFolder",folder.getAbsolutePath());
			}
		} else {
			initFC("Select FATCA XML File (Payload)", Utils.getLastUsedFolderAsFile("payloadFolder"),
					null,
					new FileChooser.ExtensionFilter("XML", "*.xml"),
					new FileChooser.ExtensionFilter("All File", "*.*"));
			File xml = fC.showOpenDialog(manager.getStage());
			if (xml != null) {
				pathToPayloadXMLTF.setText(xml.getAbsolutePath());
				Utils.setPreferences("payloadFolder",xml.getParent());
			}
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

	/**
	 * Builds transmission packets. After the form checks, each payload XML from the selected file
	 * or folder goes through the ticked steps in order, with cont reset per file so one failed
	 * file does not stop the next. A successful packet is moved to <output>/upload and its payload
	 * copied to processed; otherwise the payload is copied to failed. One creation protocol covers
	 * all files, and all messages are shown together at the end.
	 */
	@FXML
	private void handleStartArchiveClick() {
		ArrayList<String> errors = new ArrayList<String>();
		// Records the sender ID in the suggestion list before any check, so even a failing run
		// remembers it.
		learnWord();
		boolean cont = true;
		// Cleared so the upload field only holds a packet produced by this run.
		payloadPathTF.clear();
		clearTransmissionImages();
		String payloadPath= pathToPayloadXMLTF.getText();
		// collect / handle user data.
		String giin = entitySenderTF.getText();
		String receiverGIIN = entityReceiverTF.getText();
		// The expected tax year is the year before the current one; any other entry needs
		// confirmation, and CANCEL stops the run.
		String expectedTax = Year.now().minusYears(1).toString();
		String taxYear = taxYearTF.getText();
		String originTransID = origTransIDTF.getText();
		boolean isRevisioned = revIndiRB.isSelected();
		String senderFileID = senderFileTF.getText();

		if (payloadPath.isEmpty()) {
			cont= false;
			errors.add("Please select a Payload XML File!");
		} else {
			if (!expectedTax.equalsIgnoreCase(taxYear)) {
				// issue a warning..
				boolean yOK = manager.showConfirmation("Tax Year",
						"Expected Year: " + expectedTax + "\nEntered Year: " + taxYear +
								"\nIf you want to change the year, press CANCEL,\nand correct the data.\nElse press OK."
						,
						"Unexpected TAX Year in sender metadata configuration.\nDo you want to keep the entered year?",
						"OK");
				if (!yOK) {
					cont = false;
					errors.add("Unexpected TAX Year in sender metadata configuration: " + taxYear);
				}
			}
			// The checks run one after another without stopping at the first error, so one run can
			// report several problems.
			if(Objects.isNull(giin) || giin.isEmpty() || !GIINValidator.checkGIIN(giin)) {
				errors.add("No or invalid FATCA Entity Sender ID (GIIN) set.");
				cont = false;
			}
			// An empty receiver is filled with the default GIIN but the run still stops; starting
			// again uses the filled value.
			if(Objects.isNull(receiverGIIN) || receiverGIIN.isEmpty()) {
				receiverGIIN = "000000.00000.TA.840";
				entityReceiverTF.setText(receiverGIIN);
				errors.add("No receiver GIIN found, set to default: 000000.00000.TA.840");
			cont = false;
			}
			if (isRevisioned && originTransID.isEmpty()) {
				errors.add("If the File Revision Indicator is selected, the original IDES tranmission ID is mandatory");
				cont= false;
			}

			// The output directory comes from transWorkingDirTF, which handlePostSaveNLoadChanges
			// fills from the configured working directory.
			if(transWorkingDirTF.getText().isEmpty()){
				errors.add("No output directory is set.");
				cont = false;
			} else {
				File outputDir = new File(transWorkingDirTF.getText());
				if (outputDir == null || !outputDir.exists() || !outputDir.canWrite()) {
					errors.add("Working Directory: " + transWorkingDirTF.getText() +
							" does not exists or is write protected" + "\n");
					cont = false;
				}
			}
		}

		if (cont) {
			boolean overwriteFiles = overwriteFilesCB.isSelected();
			String[] fileList = createFileList(errors,payloadPath,entirePayloadFolderCB.isSelected(),".xml");
			// An empty list adds an error; the loop below then runs zero times and
			// generateCreationProtocol still writes a protocol without entries.
			if(fileList.length == 0) {
				errors.add("Folder or File: " + payloadPath + " is empty or does not exists.");
				cont = false;
			}

			// The four subfolders are set up before the loop so the per-file code can move and
			// copy into them; temp is the parent of each file's own step folder.
			String processedDirPath = transWorkingDirTF.getText() + File.separator + "processed";
			String failedDirPath = transWorkingDirTF.getText()  + File.separator + "failed";
			String uploadDirPath = transWorkingDirTF.getText() + File.separator + "upload";
			String tempDirPath = transWorkingDirTF.getText() + File.separator + "temp";
			File processedDir = generateDir(processedDirPath);
			File failedDir = generateDir(failedDirPath);
			File uploadDir = generateDir(uploadDirPath);
			generateDir(tempDirPath);

			// The value() text of the selected communication type goes into the sender metadata
			// and the protocol.
			String fatcaCommunicationType = commTypeBox.getSelectionModel().getSelectedItem().value();
			List<TranmissionArchivInfo> infoList = new ArrayList<>();
			// Looked up once per run from the license.
			boolean isTest = manager.getLicense().isTestVersion();
			// process the list
			for (String xmlFilePath: fileList) {
				cont = true; //reset
				TranmissionArchivInfo trInfo = new TranmissionArchivInfo();
				// Error count before this file; messages added after it belong to this file and
				// are copied into its protocol entry.
				int errorCnt = errors.size();
				// In a test version the file is processed as a TEST_ copy made next to the
				// original by extractDocumentType, and a note is added to errors; since the note
				// counts as an error of this file, its entry is marked failed and the run ends
				// with the error dialog. If making the copy throws, the original path is kept and
				// only a log entry is written.
				if(isTest){
					// test version: continue with a generated TEST_ copy of the payload
					try {
						logger.debug("Running doc type check for: " + xmlFilePath);
						Path p = new File(xmlFilePath).toPath();
						Path fileName = p.getFileName();
						Path parent = p.getParent();
						String payload_out = parent.toString() + File.separatorChar + "TEST_" + fileName.toString();
						xmlUtils.extractDocumentType(xmlFilePath, payload_out);
						xmlFilePath = payload_out;
						errors.add("Testversion of TRSuite does not support productive document types. Testfile generated. ");
					} catch (Exception e) {
						logger.error("error during doc type check",e);
					}
				}

				// The detected version decides how the GIIN is read and which schema is used; an
				// unknown version adds an error but leaves cont true, and the comparison below
				// then sees a null file GIIN.
				String xmlVersion = xmlUtils.extractXMLVersionFromFile(xmlFilePath);
				String fileGIIN = null;
				if("2.0".equals(xmlVersion)) {
					fileGIIN = xmlUtils.extractGIINfromFatcaXml_v2_0(xmlFilePath);
				} else if("1.1".equals(xmlVersion)) {
					fileGIIN = legacyXmlUtils.extractGIINfromFatcaXml_v1_1(xmlFilePath);
				} else if("WRAPPER".equals(xmlVersion)) {
					// For WRAPPER files the sender field value is used, so the GIIN comparison
					// below always passes for them.
					fileGIIN = giin; // the GIIN of wrapper files is not checked
				} else {
					errors.add("Unknown FATCA XML version! Only version 1.1, 2.0 or WRAPPER are supported.");
				}

				// One UTC string per file names both the step folder under temp and the final
				// packet, tying them together.
				String utc = Utils.getUTCDateString();
				String stepWorkingDirPath = tempDirPath + File.separator + utc;
				File stepDir = new File(stepWorkingDirPath);
				String senderMetadataFile = Utils.getAbsoluteMetadataFileName(giin, stepWorkingDirPath);
				String email = eMailTF.getText();


				// A mismatch between the sender field and the payload GIIN, ignoring case, asks
				// for confirmation; OK continues with the sender field value, CANCEL stops this
				// file.
				if (!giin.equalsIgnoreCase(fileGIIN)) {
					logger.debug("FATCA Entity Sender ID: " + giin + " does not match GIIN in file: " + fileGIIN);
					// issue a warning..
					boolean yOK = manager.showConfirmation("FATCA Entity Sender ID",
							"Expected Sender ID: " + giin + "\nGIIN in file: " + fileGIIN +
									"\nIf you want to change the GIIN, press CANCEL,\nand correct the data.\nElse press OK."
							,
							"Unexpected GIIN in payload file.\nDo you want to process the file?",
							"OK");
					if (!yOK) {
						cont = false;
						errors.add("Unexpected GIIN in file: " + fileGIIN);
						errors.add("FATCA Entity Sender ID: " + giin + " does not match GIIN in file: " + fileGIIN);
					}
				}

				// step 1 validate xml
				if (cont && step1_validateXML.isSelected()) {
					// The version box must equal the detected version unless it is ALL. Example:
					// box 2.0 with a 1.1 file fails here, while box ALL with a 1.1 file is
					// validated against the 1.1 schema. Each schema is handed to step1 as a
					// classpath resource and as a file path.
					String xmlSchema = fatcaVersionCB.getSelectionModel().getSelectedItem();
					if(!"ALL".equals(xmlSchema) && ! xmlSchema.equals(xmlVersion)) {
						cont = false;
						errors.add("Required validation schema FATCA XML " + xmlSchema + " but file schema is " + xmlVersion);
						logger.error("Required validation schema FATCA XML " + xmlSchema + " but file schema is " + xmlVersion);
					} else if("2.0".equals(xmlVersion)) {
						cont = step1.invoke(xmlFilePath,
								"/ch/section11/tr/xsd/fatcaxml2/FatcaXML_v2.0.xsd",
								"resources/xsd/fatcaxml2/FatcaXML_v2.0.xsd",errors
								).isValid() && cont;
					}
					else if ("1.1".equals(xmlVersion)) {
						cont = step1.invoke(xmlFilePath,
								"/ch/section11/tr/xsd/fatcaxml1/FatcaXML_v1.1.xsd",
								"resources/xsd/fatcaxml1/FatcaXML_v1.1.xsd",errors
								).isValid() && cont;
					}
					else if ("WRAPPER".equals(xmlVersion)) {
						cont = step1.invoke(xmlFilePath,
								"/ch/section11/tr/xsd/fatcaxml1/FATCA-IDES-FileWrapper-1.1.xsd",
								"resources/xsd/fatcaxml1/FATCA-IDES-FileWrapper-1.1.xsd",errors
						).isValid() && cont;
					} else {
						cont = false;
						errors.add("No validation schema found");
						logger.info("No validation schema found");
					}
					setImage(iP1,cont);

				}
				// create temp dir..
				if (cont && !stepDir.exists()) {
					// The step folder is created here, after validation, so a file failing step 1
					// leaves no folder; Files.createDirectory needs its parent temp, which was set
					// up before the loop.
					try {
						Files.createDirectory(stepDir.toPath());
					} catch (IOException e) {
						logger.error("Cannot create temp folder: " + stepDir.toPath(), e);
						cont = false;
						errors.add("Creation of folder: " + stepDir.toPath() + " failed.\n" + e.getLocalizedMessage());
					}
				}

				// completion of the metadata
				if (step7_createSenderMetadata.isSelected() &&

						(
								(Objects.nonNull(senderFileID) && senderFileID.isEmpty())
										||
								entirePayloadFolderCB.isSelected()
						)
				) {
						// In folder mode every file gets a fresh ID "<UTC date string>_<GIIN>",
						// replacing any typed ID; in single-file mode only an empty field is
						// filled. This runs even when cont is already false, but only while step 7
						// is ticked.
						logger.debug("Sender File ID is empty / folder mode. Value generated!");
						senderFileID= Utils.getUTCDateString() + "_" + giin;
				}// step 2 sign xml
				// Signing receives the shared bean, which holds the values of the last load or
				// save, not unsaved edits on the configuration tab.
				if (cont && step2_signXML.isSelected()) {
					cont = step2.invoke(xmlFilePath, giin, stepWorkingDirPath, config, errors);
					setImage(iP2,cont);
				}
				// step 3 "compress" aka zip files
				if (cont && step3_compressXML.isSelected()) {
					cont = step3.invoke(giin, stepWorkingDirPath, errors);
					setImage(iP3,cont);
				}
				// step 4 encrypt payload
				if (cont && step4_encryptXML.isSelected()) {
					cont = step4.invoke(giin, stepWorkingDirPath, errors);
					setImage(iP4,cont);
				}
				// step 5 encrypt Sender -> IRS
				if (cont && step5_encryptAES.isSelected()) {
					// Steps 5 and 6 both get the receiver GIIN and the metadata file path; step 6
					// runs in addition to step 5 when the HCTA checkbox is ticked.
					cont = step5.invoke(giin, stepWorkingDirPath, receiverGIIN, senderMetadataFile, config, errors);
					setImage(iP5,cont);
				}
				// step 6 encrypt Sender -> HCTA
				if (cont && step6_encryptAESHCTA.isSelected()) {
					cont = step6.invoke(giin, stepWorkingDirPath, receiverGIIN, senderMetadataFile, config, errors);
					setImage(iP6,cont);
				}
				// step 7 create sender meta data
				if (cont && step7_createSenderMetadata.isSelected()) {
					// senderFileID may have been generated above; tax year and the other values
					// were read from the form before the loop, so all files of a folder share
					// them.
					cont = step7.invoke(giin, senderFileID, taxYear, receiverGIIN, senderMetadataFile, email, originTransID, isRevisioned, fatcaCommunicationType, errors);
					setImage(iP7,cont);
				}
				// Only a successful step 8 moves the packet from the step folder into upload,
				// copies the payload into processed and puts the packet path into payloadPathTF
				// for the upload button. With several files the field ends with the last file's
				// outcome, since a later failure clears it.
				if (cont && step8_createZIP.isSelected()) {
					cont = step8.invoke(giin, stepWorkingDirPath, receiverGIIN, config.getHctaGIIN(),
							step6_encryptAESHCTA.isSelected(), utc, errors);
					if(cont) {
						Utils.moveFile(new File(Utils.genFullDataFATCAPacketName(giin, utc, stepWorkingDirPath)).toPath(), uploadDir.toPath(), overwriteFiles);
						Utils.copyFile(new File(xmlFilePath).toPath(), processedDir.toPath(), overwriteFiles, new ArrayList<>());
						payloadPathTF.setText(Utils.genFullDataFATCAPacketName(giin, utc, uploadDirPath));

					}
					setImage(iP8,cont);
				} else {
					// Reached when any earlier step failed or step 8 is not ticked; the payload is
					// copied to failed and the upload field cleared.
					Utils.copyFile(new File(xmlFilePath).toPath(), failedDir.toPath(), overwriteFiles, new ArrayList<>());
					payloadPathTF.clear();
				}
				if (cont && step9_transmit.isSelected()) {
					setImage(iP9,cont);
				}
				// fill data for further processing
				trInfo.setCreationFailed(errorCnt < errors.size());

				// A file that stopped early is recorded with "No file generated" as both its
				// sender file ID and its packet path.
				trInfo.setSenderFileID((!cont?"No file generated" : senderFileID));
				// Joins this file's messages without separators into its protocol entry.
				if(errorCnt < errors.size()) {
					StringBuilder errormsg = new StringBuilder();
					for (int i = errorCnt; i < errors.size(); i++) {
						errormsg.append(errors.get(i));
					}
					trInfo.setErrorMessage(errormsg.toString());
				}
				trInfo.setPayloadFilePath(xmlFilePath);
				trInfo.setTransmissionFilePath((!cont ? "No file generated" : Utils.genFullDataFATCAPacketName(giin,utc,uploadDirPath)));
				infoList.add(trInfo);
			}
			// Written once per run after the loop, next to the payload file or inside the payload
			// folder.
			generateCreationProtocol(payloadPath,
					taxYear,
					giin,
					receiverGIIN,
					fatcaCommunicationType,
					infoList.toArray(new TranmissionArchivInfo[0])
			);

		}

		// Any message, including the test version note or the receiver default notice, makes the
		// run end with the error dialog, even if packets were created.
		if (!errors.isEmpty()) {
			String errorMessage = errors.stream().collect(Collectors.joining("\n\n"));
			transDetailsArea.setText("The following errors occured during the processing:\n\n" + errorMessage);
			manager.showError("Processing failed!", "The following errors occured during the processing:\n\n" + errorMessage,"Processing failed!","OK");
		} else {
			transDetailsArea.clear();
			manager.showNotification("Processing successful", "Transmission archive(s) are ready to upload.", true);
		}
	}

	/**
	 * Writes the creation protocol PDF and shows the link only when IdesPdfUtils reports success;
	 * an exception is logged and treated as not generated, which hides the link. Example: payload
	 * /in/p.xml gives /in/<UTC date string>_CreationProtocol.pdf, and a folder /in gives the same
	 * file name inside it.
	 */
	private void generateCreationProtocol(String payloadFileOrDir,String taxYear, String senderID, String receiverID , String commType,TranmissionArchivInfo ...archivInfos ) {
		File tempi = new File(payloadFileOrDir);
		String fileName = Utils.getUTCDateString() + "_CreationProtocol.pdf";

		if(tempi.isDirectory()){
			creationPdfDoc = tempi.toPath().resolve(fileName).toString();
		} else {
			creationPdfDoc = tempi.toPath().resolveSibling(fileName).toString();
		}
		boolean generated = false;
		try {
			generated = new IdesPdfUtils().generateTransmissionArchiveInformation(creationPdfDoc,
					taxYear,
					null,
					senderID,
					receiverID,
					commType,
					archivInfos
			);
		} catch (Exception e) {
			logger.error("Creation of PFD Doc failed:",e);
		}
		if (generated) {
			linkCreationProtocol.setText(fileName);
			linkCreationProtocol.setTooltip(new Tooltip(creationPdfDoc));
			linkCreationProtocol.setVisible(true);
		} else {

			linkCreationProtocol.setText("");
			linkCreationProtocol.setTooltip(null);
			linkCreationProtocol.setVisible(false);
		}
	}

	/* extract response section */
	@FXML
	private void handleResponseZIPFileChooserClick() {
		// Offers ZIP and XML files; the chosen path drives the mode switch in the
		// pathToIRSResponseTF listener, and its folder is remembered under fireportFolder.
		logger.debug("entering handleResponseZIPFileChooserClick");
		initFC("Select IRS response file", Utils.getLastUsedFolderAsFile("fireportFolder"), null,
				new FileChooser.ExtensionFilter("ZIP or XML", "*.zip", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File zip = fC.showOpenDialog(manager.getStage());
		if (zip != null) {
			pathToIRSResponseTF.setText(zip.getAbsolutePath());
			Utils.setPreferences("fireportFolder", zip.getParent());
			logger.debug("file selected: " + zip.getAbsolutePath());
		} else {
			logger.debug("No file selected");
		}
	}

	/**
	 * Copies the current notification XML to the chosen file, replacing an existing one; a copy
	 * failure is only logged. responseXMLFile has to be set by an extraction or display run first.
	 */
	@FXML
	private void handleExportClick() {
		logger.debug("entering handleXMLFileChooserClick");
		initFC("Select Filename for Notification payload", null, null,
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File xmlFileExport = fC.showSaveDialog(manager.getStage());
		if (xmlFileExport != null) {

			logger.debug("file selected: " + responseXMLFile.getAbsolutePath());
			try {
				Files.copy(responseXMLFile.toPath(), xmlFileExport.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				logger.error("Exporting / Copying of file failed! Source: " +
						responseXMLFile.getAbsolutePath() + " to target: " + xmlFileExport.getAbsolutePath(),
							e);
			}
		} else {
			logger.debug("No file selected");
			return;
		}
	}

	/**
	 * Exports the error group of the current notification to an XLSX file. getNotificationType
	 * selects the writer: 8, 10, 13 and 16 map to the v2_2, v2_3, v2_4 and v2_5 writers, the same
	 * types for which setIRSResponseContent shows the export button; any other type only reports
	 * an invalid file. Without a response file or a chosen target the method stops with a message.
	 */
	@FXML
	private void handleExcelExportClick() {
		initFC("Select Filename for Notification payload", null, null,
				new FileChooser.ExtensionFilter("XLSX", "*.xlsx"),
				new FileChooser.ExtensionFilter("All File", "*.*"));
		File xmlFileExport = fC.showSaveDialog(manager.getStage());
		StringBuilder errorMessage = new StringBuilder();
		int iType = -1;
		if (Objects.nonNull(responseXMLFile) && Objects.nonNull(xmlFileExport)) {
			// file has been selected
			// check xml file type,
			iType = xmlUtils.getNotificationType(responseXMLFile.getAbsolutePath(), errorMessage);
			logger.debug("file selected: " + responseXMLFile.getAbsolutePath());
			// only valid notifications carry an error group
			switch (iType) {
				case 8:
					xlsmUtils.writeFATCAErrorGroup_v2_2(responseXMLFile, xmlFileExport);
					extractDetailsArea.setText("Exported : " + responseXMLFile.getAbsolutePath() + "\n\n to: " + xmlFileExport);
					break;
				case 10:
					xlsmUtils.writeFATCAErrorGroup_v2_3(responseXMLFile, xmlFileExport);
					extractDetailsArea.setText("Exported : " + responseXMLFile.getAbsolutePath() + "\n\n to: " + xmlFileExport);
					break;

				case 13:
					xlsmUtils.writeFATCAErrorGroup_v2_4(responseXMLFile, xmlFileExport);
					extractDetailsArea.setText("Exported : " + responseXMLFile.getAbsolutePath() + "\n\n to: " + xmlFileExport);
					break;

				case 16:
					xlsmUtils.writeFATCAErrorGroup_v2_5(responseXMLFile, xmlFileExport);
					extractDetailsArea.setText("Exported : " + responseXMLFile.getAbsolutePath() + "\n\n to: " + xmlFileExport);
					break;

				default:
					extractDetailsArea.setText("Not a valid response file.");
					break;
			}
		} else {
			extractDetailsArea.setText("Select a valid file.");
			logger.debug("No file selected");
			return;
		}
	}

	/**
	 * Extracts the notification from a response. In extraction mode each ticked step runs only
	 * while cont is true: unzip into a folder named after the file, validate sender metadata,
	 * decrypt the AES key, decrypt and unzip the payload, verify its signature and strip it. In
	 * display mode the path is used directly. Step 7 then determines the notification type, and
	 * content is shown whenever a response file is set.
	 */
	@FXML
	private void handleStartExtractIRSResponseClick() {
		// Reset so a failed run cannot leave the previous notification in place for export.
		responseXMLFile = null;
		int iType = -1;
		extractDetailsArea.clear();
		clearResponseTab();
		clearResponseImages();
		logger.debug("handleStartExtractIRSResponseClick()");
		ArrayList<String> errors = new ArrayList<String>();
		boolean cont = true;
		// only extract if not in display mode
		if (!isDisplayOnly) {
			String zipFilePath = pathToIRSResponseTF.getText();
			File zipFile = new File(zipFilePath);
			// The path and the working directory are both checked before anything stops, so one
			// run can report both.
			if (zipFilePath.isEmpty() || !zipFile.isFile()) {
				cont = false;
				errors.add("Please select a valid response ZIP- or XML-File!");
			}

			if (transWorkingDirTF.getText().isEmpty()) {
				cont = false;
				errors.add("Please enter a valid working directory in the configuration tab.");
			}
			// Results go under the transmission working directory, not responseOutputDirTF, in a
			// folder named after the response file with its extension removed by
			// Utils.removeExtension.
			String outputDirName = transWorkingDirTF.getText() + File.separatorChar + Utils.removeExtension(zipFile.getName());
			File outputDir = new File(outputDirName);
			// Filled only by step 2; when step 2 is not ticked, step 3 receives null.
			String receiverGIIN = null;
			if (cont && step1_unzip.isSelected()) {
				logger.debug("STEP 1 starting");
				// step 1 unzip the files
				FileZipper zippi = new FileZipper();
				cont = zippi.unzipFiles(new File(zipFilePath), outputDir, errors);
				logger.debug("STEP 1 done " + cont);
				setImage(iR1, cont);
			}

			// The sender GIIN is read from the output folder even when step 1 did not run in this
			// call, and all later file names are built from it: <GIIN>_Metadata.xml,
			// <GIIN>_Payload, <GIIN>_Payload.zip, <GIIN>_Payload.xml and
			// <GIIN>_UnsignedPayload.xml.
			String senderGIIN = Utils.extractSenderGIINFromFolder(outputDirName);
			String senderMetadataFilePath = outputDirName + File.separatorChar + senderGIIN + "_Metadata.xml";
			// step 2 validate senderfile metadata
			if (cont && step2_validateSenderMetadata.isSelected()) {
				// Reuses the step1 XML validator with the sender metadata schema; on success the
				// receiver GIIN is read from that file for the key decryption.
				logger.debug("STEP 2 starting");
				logger.debug("trying to validate file: " + senderMetadataFilePath);
				// validate if the metadata is valid
				cont = step1.invoke(senderMetadataFilePath,
						"/ch/section11/tr/xsd/ides/FATCA-IDES-SenderFileMetadata-1.2.xsd",
						"resources/xsd/ides/FATCA-IDES-SenderFileMetadata-1.2.xsd", errors).isValid();

				if (cont) {
					logger.debug("Step 2: " + senderMetadataFilePath + " validated successfully!");
					// if valid extract GIIN
					logger.debug("reading receiverGIIN");
					receiverGIIN = xmlUtils.extractReceiverGIINFromSenderMetadata(new File(senderMetadataFilePath));
				} else {
					logger.error("Validation of " + senderMetadataFilePath + " failed!", "Validation failed!" + errors);
				}
				setImage(iR2, cont);
				logger.debug("STEP 2 done " + cont);
			}

			// The private key path and password come from the configuration tab fields, so their
			// current, possibly unsaved, values are used.
			if (cont && step3_decryptAESKey.isSelected()) {
				logger.debug("STEP 3 starting");

				// step 3 decrypt AES Key
				String pkFilePath = pathToPrivateKeyTF.getText();
				String pw = privKeyPWF.getText();
				cont = step3_repsonse.invoke(senderGIIN, receiverGIIN,outputDirName,pkFilePath,pw, errors);

				logger.debug("STEP 3 done " + cont);
				setImage(iR3, cont);
			}

			if (cont && step4_senderPayload.isSelected()) {
				// step 4 decrypt AES zip from cert based sender GIIN
				String payloadPath = outputDirName + File.separatorChar + senderGIIN + "_Payload";
				// Decrypts <GIIN>_Payload into <GIIN>_Payload.zip with the AES key file named for
				// the sender GIIN in the output folder.
				String payloadZIPPath = outputDirName + File.separatorChar + senderGIIN + "_Payload.zip";
				File inFile = new File(payloadPath);
				File outFile = new File(payloadZIPPath);
				File aesKeyFile = new File(Utils.genAbsoluteAESKeyFileName(senderGIIN, outputDirName));
				cont = aesUtils.decryptFileWithAES(inFile, outFile, aesKeyFile, errors, -1, false);
				logger.debug("STEP 4 done " + cont);
				setImage(iR4, cont);
			}

			// step 5 unzip the payload
			if (cont && step5_unzipPayload.isSelected()) {
				// Unpacks the payload ZIP into the same output folder, next to the files from step
				// 1.
				logger.debug("STEP 5 starting");
				// <GIIN>_Payload.zip to xml file
				FileZipper zippi = new FileZipper();
				String payloadZIPPath = outputDirName + File.separatorChar + senderGIIN + "_Payload.zip";

				cont = zippi.unzipFiles(new File(payloadZIPPath), outputDir, errors);
				logger.debug("STEP 5 done " + cont);
				setImage(iR5, cont);
			}

			// step 6 validate signature here we need the ISR public key
			if (cont && step6_validateSignature.isSelected()) {
				// An empty IRS certificate path is passed as null; the verifier gets the path of
				// <GIIN>_Payload.xml.
				logger.debug("STEP 6 starting");
				String irsPath = config.getPathToISRPublicKey();
				if (irsPath == null || irsPath.isEmpty()) {
					irsPath = null;
				}
				String signedXmlFilePath = outputDirName + File.separatorChar + senderGIIN + "_Payload.xml";
				cont = new XmlDigitalSignatureVerifier().isXmlDigitalSignatureValid(signedXmlFilePath, irsPath, errors);
				logger.debug("STEP 6 done " + cont);
				setImage(iR6, cont);
			}

			// and final step drop the signature _Payload.xml -> _UnsignedPayload.xml.
			String signedXMLFilePath = outputDirName + File.separatorChar + senderGIIN + "_Payload.xml";
			String xmlContentFilePath = outputDirName + File.separatorChar + senderGIIN + "_UnsignedPayload.xml";
			// Stripping runs whenever cont is still true, also when steps 1 to 6 were unticked,
			// and responseXMLFile is set only when it succeeds.
			if (cont) {
				cont = xmlUtils.extractContentFromSignedXML(signedXMLFilePath, xmlContentFilePath, errors);
			}
			if (cont) {
				// generate the IDES (FATCA) Response
				responseXMLFile = new File(xmlContentFilePath);
			}
		} else {
			// display file only
			responseXMLFile = new File(pathToIRSResponseTF.getText());
			// Display mode ticks only step 7, so the checkboxes match what was run.
			setXMLWorkflow(true);
		}

		// step 7 validate Notification
		if (cont && step7_validateNotification.isSelected()) {
			// The type is read only from an existing file; getNotificationType reports problems
			// through errorMessage, and any text there stops the run. A missing file adds an error
			// without clearing cont, and iType stays -1.
			logger.debug("STEP 7 starting");

			StringBuilder errorMessage = new StringBuilder();
			if (Objects.nonNull(responseXMLFile) && responseXMLFile.exists()) {
				iType = xmlUtils.getNotificationType(responseXMLFile.getAbsolutePath(), errorMessage);
			} else {
				errors.add("Selected response file is not valid.");
			}
			if (errorMessage.length() > 0) {
				cont = false;
				errors.add(errorMessage.toString());
			}
			logger.debug("STEP 7 done " + cont);
			setImage(iR7, cont);
		}

		// Content is shown even when step 7 failed or was skipped; type -1 then gives the default
		// heading with only the raw XML.
		if(Objects.nonNull(responseXMLFile)) {
			setIRSResponseContent(iType);
		}

		if (!errors.isEmpty()) {
			String errorMessage = errors.stream().collect(Collectors.joining("\n\n"));
			extractDetailsArea.setText("The following errors occured during the processing:\n\n" + errorMessage);
			manager.showWarning("Processing failed!",
					"The following errors occured during the processing:\n\n" + errorMessage, "Processing failed!",
					"OK");
		} else {
			transDetailsArea.clear();
		}
	}

	/**
	 * true ticks only notification validation, for a display run; false ticks steps 1 to 6 and
	 * unticks step 7.
	 */
	private void setXMLWorkflow(boolean b) {
		step7_validateNotification.setSelected(b);
		step1_unzip.setSelected(!b);
		step2_validateSenderMetadata.setSelected(!b);
		step3_decryptAESKey.setSelected(!b);
		step4_senderPayload.setSelected(!b);
		step5_unzipPayload.setSelected(!b);
		step6_validateSignature.setSelected(!b);
	}

	/**
	 * Fills the response tab from responseXMLFile by notification type. 8, 10, 13 and 16 use the
	 * valid-file extractors of versions 2.2 to 2.5 and show the error group with the export
	 * button; 9, 11, 14 and 17 use the error-file extractors and show the requested action without
	 * it. Any other type keeps the default heading. The raw XML is shown in every case.
	 */
	public void setIRSResponseContent(int type) {
		clearResponseTab();
		// retrieving part of the information from the xml
		if (Objects.isNull(responseXMLFile)) {
			return;
		}
		switch (type) {
			/* 2.2 */
			case 8:
				notificationContentTA.setText(xmlUtils.extractNotificationContentFromValidFile_v2_2(responseXMLFile));
				notificationActionRequestTA.setText(xmlUtils.extractErrorGroupFromValidFile_v2_2(responseXMLFile));
				heading.setText("Notification Code: " + xmlUtils.extractNotificationCodeFromValidFile_v2_2(responseXMLFile));
				exportErrorGrpBT.setVisible(true);
				break;
			case 9:
				notificationContentTA.setText(xmlUtils.extractNotificationContentFromErrorFile_v2_2(responseXMLFile));
				notificationActionRequestTA.setText(xmlUtils.extractNotificationActionFromErrorFile_v2_2(responseXMLFile));
				heading.setText("Notification Code: " + xmlUtils.extractNotificationCodeFromErrorFile_v2_2(responseXMLFile));
				exportErrorGrpBT.setVisible(false);
				break;
			/* 2.3 */
			case 10:
				notificationContentTA.setText(xmlUtils.extractNotificationContentFromValidFile_v2_3(responseXMLFile));
				notificationActionRequestTA.setText(xmlUtils.extractErrorGroupFromValidFile_v2_3(responseXMLFile));
				heading.setText("Notification Code: " + xmlUtils.extractNotificationCodeFromValidFile_v2_3(responseXMLFile));
				exportErrorGrpBT.setVisible(true);
				break;
			case 11:
				notificationContentTA.setText(xmlUtils.extractNotificationContentFromErrorFile_v2_3(responseXMLFile));
				notificationActionRequestTA.setText(xmlUtils.extractNotificationActionFromErrorFile_v2_3(responseXMLFile));
				heading.setText("Notification Code: " + xmlUtils.extractNotificationCodeFromErrorFile_v2_3(responseXMLFile));
				exportErrorGrpBT.setVisible(false);
				break;
			/* 2.4 */
			case 13:
				notificationContentTA.setText(xmlUtils.extractNotificationContentFromValidFile_v2_4(responseXMLFile));
				notificationActionRequestTA.setText(xmlUtils.extractErrorGroupFromValidFile_v2_4(responseXMLFile));
				heading.setText("Notification Code: " + xmlUtils.extractNotificationCodeFromValidFile_v2_4(responseXMLFile));
				exportErrorGrpBT.setVisible(true);
				break;
			case 14:
				notificationContentTA.setText(xmlUtils.extractNotificationContentFromErrorFile_v2_4(responseXMLFile));
				notificationActionRequestTA.setText(xmlUtils.extractNotificationActionFromErrorFile_v2_4(responseXMLFile));
				heading.setText("Notification Code: " + xmlUtils.extractNotificationCodeFromErrorFile_v2_4(responseXMLFile));
				exportErrorGrpBT.setVisible(false);
				break;
			/* 2.5 */
			case 16:
				notificationContentTA.setText(xmlUtils.extractNotificationContentFromValidFile_v2_5(responseXMLFile));
				notificationActionRequestTA.setText(xmlUtils.extractErrorGroupFromValidFile_v2_5(responseXMLFile));
				heading.setText("Notification Code: " + xmlUtils.extractNotificationCodeFromValidFile_v2_5(responseXMLFile));
				exportErrorGrpBT.setVisible(true);
				break;
			case 17:
				notificationContentTA.setText(xmlUtils.extractNotificationContentFromErrorFile_v2_5(responseXMLFile));
				notificationActionRequestTA.setText(xmlUtils.extractNotificationActionFromErrorFile_v2_5(responseXMLFile));
				heading.setText("Notification Code: " + xmlUtils.extractNotificationCodeFromErrorFile_v2_5(responseXMLFile));
				exportErrorGrpBT.setVisible(false);
				break;
			default:
				heading.setText(DEFAULT_HEADING);
				exportErrorGrpBT.setVisible(false);
				break;

		}
		// new String(bytes) decodes with the platform default charset; a read error puts its
		// message into the raw XML area instead.
		try {
			/*reading whole xml-file as String*/
			rawXMLTA.setText(new String(Files.readAllBytes(responseXMLFile.toPath())));
		} catch (IOException e) {
			logger.error("Error reading xml file: " + responseXMLFile, e);
			rawXMLTA.setText(e.getLocalizedMessage());
		}
	}

	private boolean checkSenderMetaDataLength() {
		boolean retVal = true;
		StringBuilder errorMessage = new StringBuilder();
		if(eMailTF.getText().length()>200) {
			errorMessage.append("Maximum length exceeded - Contact Email Address field must not have > 200 characters" +  System.lineSeparator());
			retVal = false;
		}
		if(senderFileTF.getText().length()>200) {
			errorMessage.append("Maximum length exceeded - Sender File ID field must not have > 200 characters" +  System.lineSeparator());
			retVal = false;
		}
		if(origTransIDTF.getText().length()>32) {
			errorMessage.append("Maximum length exceeded - Original IDES Transmission ID field must not have > 32 characters");
			retVal = false;
		}
		if(!retVal) {
			manager.showWarning("WARNING", errorMessage.toString(), "Error validating entered data!", "OK");
		}

		return retVal;
	}

	/**
	 * Example: sender "ABC" gives "<UTC date string>_ABC"; an empty sender gives "<UTC date
	 * string>_".
	 */
	@FXML
	private void handleAddSenderFileID() {
		senderFileTF.setText(Utils.getUTCDateString() + "_" + entitySenderTF.getText());
	}

	/**
	 * Both links open the path stored by the last creation or upload run.
	 */
	@FXML
	private void handleLinkArchiveClick() {
		showPDF(creationPdfDoc);
	}

	@FXML
	private void handleLinkUploadClick() {
		showPDF(uploadPdfDoc);
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// not used
	}

	/**
	 * Resets the transmission and response tabs and their step images; the configuration tab is
	 * left unchanged.
	 */
	@FXML
	@Override
	public void clearForm() {
		clearTransmissionTab();
		clearResponseTab();
		clearTransmissionImages();
		clearResponseImages();

	}

	/**
	 * Resets text only; the export button keeps its visibility until setIRSResponseContent sets
	 * it.
	 */
	private void clearResponseTab() {
		notificationContentTA.clear();
		notificationActionRequestTA.clear();
		rawXMLTA.clear();
		heading.setText(DEFAULT_HEADING);
	}

	private void clearResponseImages() {
		iR1.setImage(null);
		iR2.setImage(null);
		iR3.setImage(null);
		iR4.setImage(null);
		iR5.setImage(null);
		iR6.setImage(null);
		iR7.setImage(null);
	}

	private void clearTransmissionImages() {
		iP1.setImage(null);
		iP2.setImage(null);
		iP3.setImage(null);
		iP4.setImage(null);
		iP5.setImage(null);
		iP6.setImage(null);
		iP7.setImage(null);
		iP8.setImage(null);
		iP9.setImage(null);
		iP10.setImage(null);

	}

	/**
	 * Clearing sender and receiver fires their listeners; the receiver default comes back only
	 * when that field next gains focus. clearAndSelect(0) picks the first constant of values(),
	 * which need not be the RPT default set by fillAndBind.
	 */
	private void clearTransmissionTab() {
		entitySenderTF.clear();
		entityReceiverTF.clear();
		commTypeBox.getSelectionModel().clearAndSelect(0);
		senderFileTF.clear();
		// The tax year goes back to the previous year, matching fillAndBind.
		taxYearTF.setText(Year.now().minusYears(1).toString());
		revIndiRB.setSelected(false);
		origTransIDTF.clear();
		eMailTF.clear();
		pathToPayloadXMLTF.clear();
		payloadPathTF.clear();
		linkUploadProtocol.setVisible(false);
		linkCreationProtocol.setVisible(false);
		payloadUploadImage.setImage(null);
		payloadImage.setImage(null);
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

}
