package ch.section11.tr.presentation.crs;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.model.main.CRS_WorkingItem;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportPresenter;
import ch.section11.tr.presentation.crsaccountreport.CrsAccountReportView;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiPresenter;
import ch.section11.tr.presentation.crsreportingfi.CrsReportingFiView;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.GIINValidator;
import ch.section11.tr.util.MessageRefIdRules;
import ch.section11.tr.util.Utils;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import org.controlsfx.dialog.CommandLinksDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter for the CRS message header. It embeds the reporting FI and account report views,
 * drives document and message reference ID generation, and saves the whole state as a
 * CRS_WorkingItem XML file.
 */
public class CrsPresenter extends AbstractCRSPresenter {
	static final Logger logger = LoggerFactory.getLogger(CrsPresenter.class);

	@FXML
	private TextField transmittingCountryCd_TF;
	@FXML
	private TextField receivingCountryCd_TF;
	@FXML
	private TextField messageReferenceIDTF;
	@FXML
	private TextField reportingPeriodTF;
	@FXML
	private ComboBox<CrsMessageTypeIndicEnumType> messageTypeCombo;
	@FXML
	private TextField corrMessageReferenceIDTF;
	@FXML
	private TextField sendingFI_INTF;
	@FXML
	private TextField warning_TF;
	@FXML
	private TextField contact_TF;
	@FXML
	private TextField fileCreationTS_TF;
	@FXML
	private ImageView generalImageView;
	@FXML
	private TextArea detailsArea;
	@FXML
	private ComboBox<OECDDocTypeIndicEnumType> documentTypeCombo;
	@FXML
	private ComboBox<CorrectableOrganisationPartyType> repFIStatsCB;

	//includes
	private CrsAccountReportView acctReportView;
	private CrsReportingFiView reportingFIView;

	//File handling
	@FXML
	private Labeled payloadFileLB;
	@FXML
	private Labeled payloadFilePathLB;
	@FXML
	private Labeled payloadFileSavedLB;

	/**
	 * The current work file. When null, saving asks for a file first.
	 */
	private File workFile = null;

	/**
	 * Running document number for the Costa Rica rules. It is set by setCRDocumentID or taken over
	 * from the Costa Rica message running number.
	 */
	private int crDocID = 0;

	@FXML
	private void handleResetAllDocRefIDs() {
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Reset all Document Reference IDs?");
		dialog.setContentText("All existing document reference IDs will be replaced.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			// A plain reset also regenerates the reporting FI IDs; the correction paths do not.
			resetAllDocRefIDs(true);
		}
	}

	@FXML
	private void handleClearAllDocRefIDs() {
		Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
		dialog.setTitle("Please confirm");
		dialog.setHeaderText("Delete all Document Reference IDs?");
		dialog.setContentText("All existing document reference IDs will be cleared.");
		Optional<ButtonType> result = dialog.showAndWait();
		if (result.get() == ButtonType.OK) {
			((CrsReportingFiPresenter) reportingFIView.getPresenter()).clearAllDocRefIDs();
			((CrsAccountReportPresenter) acctReportView.getPresenter()).clearAllDocRefIDs();
		}
	}

	@FXML
	private void handleCorrectAllDocRefIDs() {
		List<CommandLinksDialog.CommandLinksButtonType> links = Arrays.asList(
				new CommandLinksDialog.CommandLinksButtonType("Correct account holder reports only / set document type",
						"Move docRefIDs to correctedDocRef, Reporting FI set to OECD0.", true),
				new CommandLinksDialog.CommandLinksButtonType("Correct account holder reports/set document type/move messageRefID",
						"Move docRefIDs, move messageRefID, Reporting FI set to OECD0.", false),
				new CommandLinksDialog.CommandLinksButtonType("Cancel", "Nothing to do for now.", false)
				);

		CommandLinksDialog dlg = new CommandLinksDialog(links);
		dlg.setTitle("Correct Report");
		dlg.getDialogPane().setContentText("Please select the type of correction?");
		dlg.showAndWait().ifPresent(result -> handleCorrectResult(result));
	}

	/**
	 * Order matters in both correction branches: existing IDs are first moved to the corrected
	 * reference, then new ones are generated. Swapping the calls would move the freshly generated
	 * IDs instead. Reporting FIs are left out of both steps and only get their document type set
	 * to OECD0.
	 */
	private void handleCorrectResult(ButtonType result) {
		// The first link is created as the default button, and that is the one this branch
		// matches. The other two links are matched by their exact text, so their labels here and
		// in the dialog must stay identical.
		if (result.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
			correctAllDocRefIDs(false);
    		//move existing document reference IDs
    		resetAllDocRefIDs(false);
    		//Document Type update
    		((CrsReportingFiPresenter) reportingFIView.getPresenter()).updateDocTypeIndicEnumType(OECDDocTypeIndicEnumType.OECD_0);
    		detailsArea.setText("All existing document reference IDs moved to the according corrected document reference ID.\n\n"
    				+ "New Document Reference IDs for all account holders generated\n\n"
    				+ "Document and Message Type set to: OECD2 / CRS702\n\n"
    				+ "Document Type for Reporting FIs set to OECD0, no corrected DocRefID set.\n\n"
    				+ "Existing Message Reference ID will NOT be cleared. Generate a new one manually.\n"
    				+ "If required by your tax authority the old message reference ID must be moved to the corrected message reference ID.");
		} else if (result.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE || result.getText().equals("Cancel")) {
			//Nothing to do for now
		} else if (result.getText().equals("Correct account holder reports/set document type/move messageRefID")) {
			correctAllDocRefIDs(false);
    		//move existing document reference IDs
    		resetAllDocRefIDs(false);
    		//Document Type update
    		((CrsReportingFiPresenter) reportingFIView.getPresenter()).updateDocTypeIndicEnumType(OECDDocTypeIndicEnumType.OECD_0);
    		// The old ID is copied before a new one is generated, so the corrected field keeps the
    		// ID from before the correction.
    		corrMessageReferenceIDTF.setText(messageReferenceIDTF.getText());
    		//generate new messageRefID
    		this.handleMessageRefUpdateClick();

    		detailsArea.setText("All existing document reference IDs moved to the according corrected document reference ID.\n\n"
    				+ "New Document Reference IDs for all account holders generated\n\n"
    				+ "Document and Message Type set to: OECD2 / CRS702\n\n"
    				+ "Document Type for Reporting FIs set to OECD0, no corrected DocRefID set.\n\n"
    				+ "Existing Message Reference ID moved to corrected message reference UD. New one generated.\n");
		}
	}

	/**
	 * Asks for the Costa Rica document number, pre-filled with the current crDocID. Empty or
	 * non-numeric input keeps the previous value; non-numeric input is only logged.
	 */
	private void setCRDocumentID() {
		TextInputDialog dialog = null;
		Optional<String> result = null;

		//set the cr Document ID
		dialog = new TextInputDialog(getNumberAsString(crDocID,5));
		dialog.setTitle("Document Reference ID");
		dialog.setHeaderText("Costa Rica Document Reference ID require a running document number.");
		dialog.setContentText("Please enter the document id:");

		result = dialog.showAndWait();
		if(result.isPresent()) {
			String string = result.get();
			if(Objects.nonNull(string) && !string.isEmpty()) {
				try {
					crDocID = Integer.parseInt(string);
				} catch (NumberFormatException e) {
					logger.error("Not a valid number: "+string);
				}
			}
		} else {
			detailsArea.setText("No number given, cannot generate document reference ID!");
			return;
		}
	}

	public String getCRDocId() {
		return getNumberAsString(crDocID,5);
	}

	/**
	 * Regenerate the document reference IDs of the account reports
	 * and, if requested, of the reporting FIs
	 */
	private void resetAllDocRefIDs(boolean includeRepFIs) {
		  DocRefIdRules rule = crsConfig.getDocRefRule();
		  // The Costa Rica number is asked for before the presenters regenerate, so any number
		  // entered is already in crDocID when they run.
		  switch (rule) {
		  case CRS_CR_ACC:
		  case CRS_CR_FI:
			  setCRDocumentID();
			  break;
		  default:
			  break;
		  }
		  //generate document reference IDs
          if(includeRepFIs) ((CrsReportingFiPresenter)reportingFIView.getPresenter()).resetAllDocRefIDs();
          ((CrsAccountReportPresenter)acctReportView.getPresenter()).resetAllDocRefIDs();
	}

	//correct all document reference IDs
	private void correctAllDocRefIDs(boolean includeRepFIs) {
		if(includeRepFIs) ((CrsReportingFiPresenter)reportingFIView.getPresenter()).correctAllDocRefIDs();
		((CrsAccountReportPresenter)acctReportView.getPresenter()).correctAllDocRefIDs();
		// A correction switches the message to OECD2 / CRS702. The details text shown afterwards
		// relies on these values.
		documentTypeCombo.setValue(OECDDocTypeIndicEnumType.OECD_2);
		messageTypeCombo.setValue(CrsMessageTypeIndicEnumType.CRS_702);
	}

	public String generateMessageRefID(CountryCodeType senderC,
			CountryCodeType receiverC,
			String year,
			String yearInString,
			String senderIN,
			String runningNumber) {

		String msgRefID = "";

		MessageRefIdRules rule = crsConfig.getMsgRefRule();
		//setting to default within method call
		if(Objects.isNull(rule)) rule = MessageRefIdRules.UUID;
		switch (rule) {
		case CRS_AT:
			// For this rule, the identifier given by the caller is replaced by getIN().
			senderIN = getIN();
			break;
		default:
		}
		ArrayList<String> errors = new ArrayList<String>();
		msgRefID = crsUtils.generateMessageRefID(senderC, receiverC, year, yearInString, senderIN, runningNumber, rule, errors, crsConfig.getMsgRefIDRegex());
		//log all errors
		detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
		return msgRefID;
	}

	protected void setMessageRefID(TextField tf) {
		String msgRefID = "";
		//generate depending on the configured rule
		MessageRefIdRules rule = crsConfig.getMsgRefRule();
		//setting to default within method call
		if(Objects.isNull(rule)) rule = MessageRefIdRules.UUID;
		String year = null;
		try {
			// The year is the first four characters of the reporting period. If the field is
			// shorter or empty, the exception is logged and year stays null. The number-based
			// rules still generate with a null year.
			year = reportingPeriodTF.getText().substring(0, 4);
		} catch (Exception e) {
			logger.error("no valid reporting period: "+reportingPeriodTF.getText());
		}

		CountryCodeType senderC=getCountryCode(transmittingCountryCd_TF);
		CountryCodeType receiverC=getCountryCode(receivingCountryCd_TF);

		String curNum = "0";

		TextInputDialog dialog = null;
		Optional<String> result = null;
		switch (rule) {
		case CRS_CL:
			dialog = new TextInputDialog(getNextRunningNumberAsString(9));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Chile Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(9);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_IL:
			dialog = new TextInputDialog(getNextRunningNumberAsString(3));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Israel Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(3);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		//4-digit running number
		case CRS_LI:
			dialog = new TextInputDialog(getNextRunningNumberAsString(4));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Liechtenstein Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(4);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		//10-digit running number
		case CRS_IT:
			dialog = new TextInputDialog(getNextRunningNumberAsString(10));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Italian Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(10);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_CR:
			dialog = new TextInputDialog(getNextRunningNumberAsString(5));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Costa Rics Message Reference ID requires a running number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				// The running number entered here also becomes the document number, so document
				// reference IDs continue from the message number.
				crDocID = currentRunningNumber;
				curNum = getCurrentRunningNumberAsString(5);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_FI:
			dialog = new TextInputDialog(getNextRunningNumberAsString());
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Finland Message Reference ID requires a sequence number.");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString();
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_SG:
			//Singapore: proposes the current number, not the next one
			dialog = new TextInputDialog(getCurrentRunningNumberAsString(3));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Singapore Message Reference ID requires a 3-digit incremental number.\nStarts at 000 and increases to 999 when a file is produced on the same day");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(3);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_MY:
			dialog = new TextInputDialog(getNextRunningNumberAsString(4));
			dialog.setTitle("Message Reference ID");
			dialog.setHeaderText("Malaysia Message Reference ID requires a 4-digit incremental number.\nStarts at 0001 and increases to 9999 when a file is produced on the same day");
			dialog.setContentText("Please enter:");
			result = dialog.showAndWait();
			if(result.isPresent()) {
				setCurrentRunningNumber(result.get());
				curNum = getCurrentRunningNumberAsString(4);
			} else {
				detailsArea.setText("No number given, cannot generate messageRefID!");
				return;
			}
			break;
		case CRS_AL:
			if(Objects.isNull(year)) {
				detailsArea.setText("No valid reporting periode, cannot generate messageRefID!");
			} else {
				dialog = new TextInputDialog(getNextRunningNumberAsString(10));
				dialog.setTitle("Message Reference ID");
				dialog.setHeaderText("Albanian Message Reference ID requires a 10-digit incremental number.");
				dialog.setContentText("Please enter the start number:");
				result = dialog.showAndWait();
				if(result.isPresent()) {
					setCurrentRunningNumber(result.get());
					curNum = getCurrentRunningNumberAsString(10);
				} else {
					detailsArea.setText("No number given, cannot generate messageRefID!");
					return;
				}
			}
			break;
		case CRS_LU:
			if(Objects.isNull(year)) {
				detailsArea.setText("No valid reporting periode, cannot generate messageRefID!");
			} else {
				dialog = new TextInputDialog();
				dialog.setTitle("Message Reference ID");
				dialog.setHeaderText("Luxembourg Message Reference ID requires the RFI_Identifier.");
				dialog.setContentText("Please enter:");
				result = dialog.showAndWait();
				if(result.isPresent()) {
					// Luxembourg IDs are built from the year and the entered identifier alone and
					// written straight into the field. This skips generateMessageRefID, its error
					// list and the configured regex.
					String msgRefID2 = MessageRefIdRules.CRS_LU.getStringInstance(year,result.get());
					tf.setText(msgRefID2);
					return;
				} else {
					detailsArea.setText("No RFI_Identifier given, cannot generate messageRefID!");
					return;
				}
			}
			break;
		}
		// The year is passed both as the year and as its string form. Rules without a case above
		// keep curNum "0". Cancelling any number dialog returns earlier and leaves the field
		// unchanged.
		msgRefID = generateMessageRefID(senderC, receiverC, year, year, getSenderIN(), curNum);
		tf.setText(msgRefID);
	}

	private boolean generalInfoContainsData() {
		// Any filled field or combo selection counts as data. The status image is shown only then,
		// and cleared when everything is empty.
		return !isNullOrEmpty(transmittingCountryCd_TF) ||
				!isNullOrEmpty(receivingCountryCd_TF) ||
				!isNullOrEmpty(messageReferenceIDTF) ||
				!isNullOrEmpty(reportingPeriodTF) ||
				!isNullOrEmpty(sendingFI_INTF) ||
				!isNullOrEmpty(corrMessageReferenceIDTF) ||
				!isNullOrEmpty(warning_TF) ||
				!isNullOrEmpty(contact_TF) ||
				!isNullOrEmpty(fileCreationTS_TF) ||
				documentTypeCombo.getSelectionModel().getSelectedIndex() >= 0 ||
				messageTypeCombo.getSelectionModel().getSelectedIndex() >= 0;
	}

	private boolean isGeneralInfoValid() {
		// Sending FI identifier, country codes, message ID, reporting period, document type and
		// message type are all required. Only the transmitting country code, the period format and
		// the identifier against the configured TIN regex are checked beyond being non-empty. The
		// corrected message ID, warning, contact and timestamp are optional.
		boolean retVal = !isNullOrEmpty(transmittingCountryCd_TF) &&
				!isNullOrEmpty(receivingCountryCd_TF) &&
				!isNullOrEmpty(messageReferenceIDTF) &&
				!isNullOrEmpty(reportingPeriodTF) &&
				!isNullOrEmpty(sendingFI_INTF) &&
				isValidCountryCode(transmittingCountryCd_TF) &&
				isValidDateFormatOrEmpty(reportingPeriodTF) &&
				(GIINValidator.checkTIN(sendingFI_INTF.getText(), crsConfig.getTinRegex())) &&
				(documentTypeCombo.getSelectionModel().getSelectedIndex() >= 0 &&
				messageTypeCombo.getSelectionModel().getSelectedIndex() >= 0);

		return retVal;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
	}

	/**
	 * update the status image of the general information
	 */
	private void handleGeneralInfoChange() {
		if(generalInfoContainsData()) {
			if(isGeneralInfoValid()) {
				generalImageView.setImage(okImage);
			} else {
				generalImageView.setImage(nokImage);
			}
		} else {
			generalImageView.setImage(null);
		}
	}

	@FXML
	private void clearGeneralInfoForm() {
		transmittingCountryCd_TF.clear();
		receivingCountryCd_TF.clear();
		messageReferenceIDTF.clear();
		reportingPeriodTF.clear();
		corrMessageReferenceIDTF.clear();
		sendingFI_INTF.clear();
		warning_TF.clear();
		contact_TF.clear();
		fileCreationTS_TF.clear();
		documentTypeCombo.getSelectionModel().clearSelection();
		messageTypeCombo.getSelectionModel().clearSelection();
		generalImageView.setImage(null);
		// The reporting FI statistics items are removed entirely, not just deselected.
		repFIStatsCB.getItems().clear();
	}

	protected void setFileInfo(File f) {
		payloadFileLB.setText(f.getName());
		payloadFileLB.setTooltip(new Tooltip(f.getName()));
		payloadFilePathLB.setText(f.getAbsolutePath());
		payloadFilePathLB.setTooltip(new Tooltip(f.getAbsolutePath()));
		Date lastModified = new Date(f.lastModified());
		// Last-modified time in the default locale's short date and time format.
		payloadFileSavedLB.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastModified));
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
	private void handleSaveWork() {
		// Without a chosen file, saving goes through the Save As dialog first.
		if(Objects.nonNull(workFile)) {
			saveWork();
		} else {
			handleSaveAsWork();
		}
	}

	@FXML
	private void handleSaveAsWork() {

		File iniDir = Utils.getLastUsedFolderAsFile();

		initFC(
				"Save Current Work",
				iniDir,
				null, 
				new FileChooser.ExtensionFilter("TRSuite work item", "*.trwi"),
				new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*")
				);
		/*
		 * Show save file dialog
		 */
		workFile = fC.showSaveDialog(manager.getStage());
		saveWork();
		if(Objects.nonNull(workFile)) Utils.setLastUsedFolder(workFile.getParent());
	}
	
	private void saveWork() {
		if(Objects.nonNull(workFile)) {
			//if the file exists already, copy it to .bak, overwriting an existing backup
			if(Files.exists(workFile.toPath())) { //Note: Files.exists() & Files.notExists() may both return false!!!
				try {
					// The backup replaces the text after the last dot in the absolute path with
					// "bak", for example work.trwi becomes work.bak. An earlier backup is
					// overwritten. If the dot is at index 0, the whole path is kept and ".bak" is
					// appended.
					int index = workFile.getAbsolutePath().lastIndexOf(".");
					String name = index > 0 ? workFile.getAbsolutePath().substring(0,index) : workFile.getAbsolutePath();
					//create a backup file .bak
					Files.copy(workFile.toPath(), new File(name+".bak").toPath(), StandardCopyOption.REPLACE_EXISTING);
					logger.debug("backup file generated: "+name+".bak");
				} catch (IOException e) {
					// A failed backup is only logged; the save still goes ahead.
					logger.error("Cannot generate temporary file.", e);
				}
			}

			ArrayList<String> errorsList = new ArrayList<String>();
			/*
			 * Generate JAXB content
			 */
			//Generate CRSOECD object
			CRS_WorkingItem ro = new CRS_WorkingItem();
			ro.setCrsConfig(crsConfig);
			ro.setCrsoecd(generateCRSOECD(false, errorsList));
			ro.setDocTypeIndic(documentTypeCombo.getValue());
			// Reporting FIs are added only when there is at least one.
			if(((CrsReportingFiPresenter)reportingFIView.getPresenter()).getNumberOfReportingFIs()>0) ro.getReportingFIs().addAll(((CrsReportingFiPresenter)reportingFIView.getPresenter()).getReportingFIsList());

			logger.info("Saving work to file: "+workFile.getAbsolutePath());
			try {
				//Get Context
				JAXBContext context = JAXBContext.newInstance(CRS_WorkingItem.class);
				//Get Marshaller
				Marshaller m = context.createMarshaller();
				//setup Marshaller
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				//Marshall XML
				m.marshal(ro, workFile);

				// File info is updated only after a successful write, so the labels show the last
				// file actually saved.
				setFileInfo(workFile);
			} catch (Exception e) {
				// Write errors are only logged. The user sees no dialog, and the file labels keep
				// their previous values.
				logger.error("Could not write data to file:\n"+workFile.getAbsolutePath(), e);
			}
		}
	}

}
