/*
 * Drives a JavaFX form that wraps a CRS OECD XML file into a signed GovTalk envelope and uploads
 * it. On initialization the form fields are bound both ways to an ALConfiguration read from a
 * per-user XML file, and closeStage writes that configuration back. Generation copies the chosen
 * file into a temporary OecdMessage wrapper, signs it with XmlDigitalSignatureGenerator and passes
 * the signed text to GovTalkStreamHelper, whose output path becomes the upload path. Upload runs
 * an UploadTask on its own thread. Its response is saved to a timestamped file and, if it contains
 * an error element, parsed back with JAXB to show a shortened message.
 */
package ch.section11.tr.presentation.albania;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.crypto.XmlDigitalSignatureGenerator;
import ch.section11.tr.govtalk.GovTalkMessage;
import ch.section11.tr.model.crs.ALConfiguration;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.presentation.AbstractPresenter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.inject.Inject;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlbaniaPresenter extends AbstractPresenter implements Initializable{
	private static final Logger logger = LoggerFactory.getLogger(AlbaniaPresenter.class);
	
	@FXML
	TextField filePath_TF;
	@FXML
	TextField filePathWorkingDir_TF;
	@FXML
	TextField privateKeyPath_TF;
	@FXML
	TextField uploadFilePath_TF;
	@FXML
	PasswordField keyFilePW_PF;

	@FXML
	PasswordField govTalkPW_PF;
	@FXML
	TextField govSenderID_TF;
	@FXML
	TextField govFIName_TF;
	@FXML
	TextField govSpokenName_TF;
	@FXML
	TextField govClass_TF;
	@FXML
	TextField nuis_TF;
	@FXML
	TextField qualifier_TF;
	@FXML
	TextField function_TF;
	@FXML
	TextField transactionID_TF;
	@FXML
	TextField auditID_TF;
	@FXML
	TextField correlationID_TF;
	@FXML
	TextField method_TF;
	@FXML
	TextField govWebServiceURL_TF;
	@FXML
	ProgressIndicator indicator;
	
	@FXML
	ComboBox<String> recentFiles_CB;
	@FXML
	Label fileInfo_LB;
	
	@Inject
	Manager manager;
	
	@Inject
	MasterdataConfiguration masterdata;

	private GovTalkMessage response; 


	/**
	 * Holds every persisted setting; fillData loads it before making the bindings, so each control
	 * starts with the stored value.
	 */
	private final ALConfiguration config = new ALConfiguration();
	/**
	 * Fixed per-user location under the home directory, read in fillData and written in
	 * closeStage.
	 */
	private final File configFile = new File(
			System.getProperty("user.home") + "/AppData/Local/TRSuite/app/TR-ALConfig.xml");


	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {

		this.fillData();
		this.addListener();
	}

	private void addListener() {
		// Picking a recent file only copies its path into filePath_TF; the input field itself is
		// not bound to the configuration, only the list is.
		recentFiles_CB.valueProperty().addListener((observable, oldValue, newValue) -> {
			filePath_TF.setText(newValue);
		});
	}

	private void fillData() {
		config.loadFromFile(configFile);

		// bindBidirectional first copies each configuration value into the control and then keeps
		// both in step, so edits made in the form reach config and are saved by closeStage.
		recentFiles_CB.itemsProperty().bindBidirectional(config.recentFilesProperty());
		privateKeyPath_TF.textProperty().bindBidirectional(config.privateKeyPathProperty());
		keyFilePW_PF.textProperty().bindBidirectional(config.privateKeyPasswordProperty());
		govClass_TF.textProperty().bindBidirectional(config.govTalkClassProperty());
		qualifier_TF.textProperty().bindBidirectional(config.govTalkQualifierProperty());
		function_TF.textProperty().bindBidirectional(config.govTalkFunctionProperty());
		transactionID_TF.textProperty().bindBidirectional(config.govTalkTransactionIDProperty());
		auditID_TF.textProperty().bindBidirectional(config.govTalkAuditIDProperty());
		correlationID_TF.textProperty().bindBidirectional(config.govTalkCorrelationIDProperty());
		govSenderID_TF.textProperty().bindBidirectional(config.govTalkSenderIDProperty());
		govTalkPW_PF.textProperty().bindBidirectional(config.govTalkPasswordProperty());
		method_TF.textProperty().bindBidirectional(config.govTalkMethodProperty());
		govFIName_TF.textProperty().bindBidirectional(config.govTalkFINameProperty());
		govSpokenName_TF.textProperty().bindBidirectional(config.govTalkSpokenNameProperty());
		nuis_TF.textProperty().bindBidirectional(config.govTalkNUISProperty());
		govWebServiceURL_TF.textProperty().bindBidirectional(config.govTalkUploadURLProperty());
		filePathWorkingDir_TF.textProperty().bindBidirectional(config.workingDirectoryProperty());
	}
	
	@FXML
	private void handleLoadClick() {
		// The chooser opens in the working directory currently typed in the form.
		initFC("Select CRS OECD XML to sign", new File(filePathWorkingDir_TF.getText()), null,
				new FileChooser.ExtensionFilter("XML", "*.xml"), 
				new FileChooser.ExtensionFilter("All File", "*.*")); 

		File xmlPayload = fC.showOpenDialog(manager.getStage());
		if (xmlPayload != null) {
			filePath_TF.setText(xmlPayload.getAbsolutePath());
			// A newly chosen path is added to the recent list only once; because the list is bound
			// to the configuration, it is saved with it.
			if (!recentFiles_CB.getItems().contains(xmlPayload.getAbsolutePath())) {
				recentFiles_CB.getItems().add(xmlPayload.getAbsolutePath());
			}
		}
	}
	
	@FXML
	private void handleGovTalkSelectClick() {
		initFC("Select GovTalk XML to upload", new File(filePathWorkingDir_TF.getText()), null,
				new FileChooser.ExtensionFilter("XML", "*.xml"), 
				new FileChooser.ExtensionFilter("All File", "*.*")); 

		File xmlPayload = fC.showOpenDialog(manager.getStage());
		if (xmlPayload != null) {
			uploadFilePath_TF.setText(xmlPayload.getAbsolutePath());
		}
	}
	
	@FXML
	private void handleWorkDirClick() {
		// This chooser starts in the process's current directory, not in the working directory
		// already set.
		initDC("Select Working Directory", new File(System.getProperty("user.dir")));	
		File xmlPayload = dC.showDialog(manager.getStage());

		if (xmlPayload != null) {
			filePathWorkingDir_TF.setText(xmlPayload.getAbsolutePath());
		}
	}
	
	@FXML
	private void handleLoadPKClick() {	
		initFC("Select Certificate(p12/pfx) for signing", null, null,
				new FileChooser.ExtensionFilter("p12", "*.p12"), 
				new FileChooser.ExtensionFilter("pfx", "*.pfx"), 
				new FileChooser.ExtensionFilter("All File", "*.*")); 

		File xmlPayload = fC.showOpenDialog(manager.getStage());

		if (xmlPayload != null) {
			privateKeyPath_TF.setText(xmlPayload.getAbsolutePath());
		}
	}

	/**
	 * Signing needs a temporary file and a signed file next to the input, followed by an envelope
	 * in the working directory; each stage runs only if the previous one succeeded, and the errors
	 * collected along the way are shown together at the end.
	 */
	@FXML
	private void handleGenerateXMLClick() {

		if (checkPreconditionsFailed()) {
			return;
		}
		
		ArrayList<String> errors = new ArrayList<>();
		
		XmlDigitalSignatureGenerator xmlSig = new XmlDigitalSignatureGenerator();
		// Example: "C:/in/crs.xml" gives "C:/in/crs_signed.xml" and "C:/in/crs_OecdMessage.xml". A
		// path without ".xml", such as "data/crs", gets the suffixes appended instead:
		// "data/crs_signed.xml".
		String signedXMLFilePath = filePath_TF.getText().replace(".xml", "_signed.xml");
		String tmpXMLFilePath = filePath_TF.getText().replace(".xml", "_OecdMessage.xml");
		if (!filePath_TF.getText().contains(".xml")) {
			signedXMLFilePath = filePath_TF.getText() + "_signed.xml";
			tmpXMLFilePath = filePath_TF.getText() + "_OecdMessage.xml";
		}


		// A read or write failure here is reported and stops the signing call below.
		try (Stream<String> stream = Files.lines(new File(filePath_TF.getText()).toPath(),
				Charset.forName("UTF-8"))){

			try (PrintWriter output = new PrintWriter(tmpXMLFilePath, "UTF-8")) {
				// Every line containing crs:CRS_OECD is dropped, which removes the root start and
				// end tags when each sits on its own line. The OecdMessage start tag is then
				// inserted after the first line and its end tag appended, so [declaration,
				// <crs:CRS_OECD>, body, </crs:CRS_OECD>] becomes [declaration, <OecdMessage>,
				// body, </OecdMessage>].
				List<String> filteredList = stream
						.filter(line -> !line.contains("crs:CRS_OECD"))
						.collect(Collectors.toList());
				filteredList.add(1, "<OecdMessage xmlns:crs=\"urn:oecd:ties:crs:v1\" xmlns:cfc=\"urn:oecd:ties:commontypesfatcacrs:v1\" xmlns:stf=\"urn:oecd:ties:stf:v4\" xmlns:ftc=\"urn:oecd:ties:fatca:v1\">");
				filteredList.add(filteredList.size(), "</OecdMessage>");
				filteredList.forEach(line -> output.println(line));
			}
			
		} catch (IOException | UncheckedIOException e) {
			e.printStackTrace();
			manager.showError("GovTalk XML Generation Failed", String.valueOf(e.getMessage()),
					"GovTalk XML failed with following errors:", "OK");
			return;
		}

		// The boolean result decides whether the envelope is built; any messages added to errors
		// are shown in the failure dialog.
		boolean signed = xmlSig.generate_AL_EnvelopedXMLDigitalSignature(tmpXMLFilePath, signedXMLFilePath,
				privateKeyPath_TF.getText(), null, keyFilePW_PF.getText(), errors);
		boolean written = false;
		String fileName = "";
		if (signed) {
			String base64Conent = null;

			// If reading the signed file fails, base64Conent stays null, and writeGovTalkMessage
			// then skips its content rewriting.
			try {
				base64Conent = FileUtils.readFileToString(
						new File(signedXMLFilePath), StandardCharsets.UTF_8);
			} catch (IOException e) {
				logger.error("shit ", e);
			}

			GovTalkStreamHelper streamHelper = new GovTalkStreamHelper();
			// The timestamp has minute precision, so two generations in the same minute produce
			// the same file name in the working directory.
			fileName = filePathWorkingDir_TF.getText()+File.separator
					+new SimpleDateFormat("'GovTalk_'yyyyMMddHHmm'.xml'").format(new Date());
			written = streamHelper.writeGovTalkMessage( 
					govClass_TF.getText(),
					qualifier_TF.getText(),
					function_TF.getText(),
					transactionID_TF.getText(),
					auditID_TF.getText(),
					correlationID_TF.getText(),
					govSenderID_TF.getText(),
					govTalkPW_PF.getText(),
					method_TF.getText(),
					govFIName_TF.getText(),
					govSpokenName_TF.getText(),
					nuis_TF.getText(),
					base64Conent, new File(fileName), errors);
			
			if (written) {
				// A successful write fills in the upload path, so the next Upload sends this
				// envelope.
				uploadFilePath_TF.setText(fileName);
			}
		}
		
		if (signed && written) {
			manager.showLinkNotificationForAL(
					"GovTalk XML file generated",
					fileName,
					2);
		} else {
			// Null entries are dropped before the messages are joined with semicolons.
			manager.showError("GovTalk XML Generation Failed",
					errors.stream()
					.filter(Objects::nonNull)
					.collect(Collectors.joining(";")), "GovTalk XML failed with following errors:", "OK");
		}
	}

	/**
	 * Shows an error for the first missing input and returns true, checking the working directory
	 * before the OECD file. Only emptiness is tested, not whether the paths exist.
	 */
	private boolean checkPreconditionsFailed() {
		if (filePathWorkingDir_TF.getText().isEmpty()) {
			manager.showError("Working Directory", "Please select a valid working directory",
					"Working Directory not set", "OK");
			return true;
		} else if (filePath_TF.getText().isEmpty()) {	
			manager.showError("OECD XML file", "Please select a valid OECD XML file",
					"No OECD XML file selected", "OK");
			return true;
		}

		return false;
	}

	@FXML
	private void handleUploadXMLClick() {

		String targetURL = govWebServiceURL_TF.getText();
		File uploadFile = new File(uploadFilePath_TF.getText());
		
		// Unless the file exists, is a regular file and is readable, only a notification is shown
		// and no task starts.
		if (uploadFile.exists() && uploadFile.isFile() && uploadFile.canRead()) {

			UploadTask task = new UploadTask();
			task.setNetworkConfig(masterdata);
			task.setTargerURL(targetURL);
			task.setXmlFile(uploadFile);
			// Worker state events of a JavaFX Task are delivered on the FX application thread, so
			// these handlers may update controls directly.
			task.addEventFilter(WorkerStateEvent.WORKER_STATE_SUCCEEDED, event -> {
				logger.debug("succeeded upload task to: " + task.getTargerURL());
				handleTaskResult((SimpleHTTPResponse) task.getValue());
			});
			
			task.addEventFilter(WorkerStateEvent.WORKER_STATE_FAILED, event -> {
				logger.error("upload task failed to: " + task.getTargerURL(), task.getException());
				fileInfo_LB.setText("Upload Status: failed");
				indicator.setProgress(1.0D);
			});
			
			// -1 makes the indicator indeterminate until the task finishes and it is set to 1.
			indicator.setProgress(-1.0D);
			// A plain background thread runs the task so the upload does not block the UI.
			new Thread(task).start();
		} else {
			manager.showALNotification("Upload file error","Cannot access upload file: "+uploadFilePath_TF.getText(), false);
		}

	}
	
	/**
	 * A missing body is treated as empty text, which gives an empty response file and no error
	 * flag. The error check is a plain substring match for <Error>. The response is saved first
	 * and getErrorMessage then parses the saved file; if saving failed, that parse yields an empty
	 * message.
	 */
	private void handleTaskResult(SimpleHTTPResponse result) {
		String uploadResponse = result.getResponseBody().orElse("");
		boolean isError = uploadResponse.contains("<Error>");
		
		String fileName = filePathWorkingDir_TF.getText()+File.separator
				+new SimpleDateFormat("'GovTalkResponse_'yyyyMMddHHmm'.xml'").format(new Date()); 
		
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(fileName))){
			writer.append(uploadResponse);
		} catch (IOException e) {
			logger.error("cannot write response file "+fileName, e);
		}
		
		fileInfo_LB.setText("Upload Status: "+result.getStatus()
		+(isError?" with errors: "+getErrorMessage(fileName):""));
		indicator.setProgress(1.0D);
	}

	
	/**
	 * Joins the texts of every GovTalk error with "; ". A message longer than 120 characters is
	 * cut to its first 115 plus " ...", so a 200-character message becomes 119 characters. Returns
	 * an empty string when parsing failed or the error structure is absent.
	 */
	public String getErrorMessage(String file) {
		String errorMsg = null;
		final GovTalkMessage msg = loadGovTalkRepsonse(new File(file));
		
		if (msg != null) {
			try {
				errorMsg = msg.getGovTalkDetails().getGovTalkErrors().getError().stream()
						.map(e -> e.getText().stream().collect(Collectors.joining("; ")))
								.collect(Collectors.joining("; "));
				
				if (errorMsg != null && errorMsg.length() > 120)
					errorMsg = errorMsg.substring(0, 115) + " ...";
			} catch (Exception e) {
				// response without the expected error structure yields an empty message
			}
		}

		return errorMsg != null ? errorMsg : "";
	}
	
	
	/**
	 * Unmarshals a GovTalkMessage through a StAX reader. Returns null for a null file, and logs
	 * and returns null for any I/O or parse failure.
	 */
	public GovTalkMessage loadGovTalkRepsonse(File file) {
		JAXBContext context;
		if (file != null) {
			try {
				context = JAXBContext.newInstance(GovTalkMessage.class);
				Unmarshaller um = context.createUnmarshaller();
				// the response comes from a remote service, so DTDs and external entities are not resolved
				XMLInputFactory inputFactory = XMLInputFactory.newFactory();
				inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				try (InputStream in = new FileInputStream(file)) {
					XMLStreamReader reader = inputFactory.createXMLStreamReader(in);
					GovTalkMessage respMessage = (GovTalkMessage)um.unmarshal(reader);
					return respMessage;
				}
			} catch (Exception e) {
				logger.error("Could not write data from file:\n" + file.getAbsolutePath(), e);
				return null;
			}
		}

		return null;
	}
	
	@FXML
	void btnCancelClicked(ActionEvent event) {
		this.closeStage(event);
	}

	/**
	 * The configuration is saved before the window closes, so the values of all bound fields
	 * persist to configFile. The stage is found through the scene of the node that fired the
	 * event.
	 */
	protected void closeStage(ActionEvent event) {
		config.saveConfigurationDataToFile(configFile);
		Node source = (Node) event.getSource();
		Stage stage = (Stage) source.getScene().getWindow();
		stage.close();
	}

	/**
	 * These three overrides are empty, so this form does no button validation styling, takes no
	 * close listener and clears nothing.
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
