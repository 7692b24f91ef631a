/*
 * Drives a JavaFX form that turns a CRS OECD XML report into a Canadian Part XIX return. The user
 * picks the XML file and enters the tax year, account number, report type, document reference
 * start numbers and filer contact details. The export goes through CAPartXIXStreamHelper together
 * with the transmitter supplied by a CaTransmitterPresenter. Listeners on the entry fields
 * recolour them while typing, and isValid reruns the same patterns, loads and checks the XML file
 * and gathers every problem into one error list. The filer contact and account number can be saved
 * to and restored from the user preference node of this package, converted to and from a
 * ContactType5.
 */
package ch.section11.tr.presentation.capartxix;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import ch.section11.crs2.ca1_25_5.ContactName;
import ch.section11.crs2.ca1_25_5.ContactType5;
import ch.section11.crs2.ca1_25_5.EmailLength1To60TextType;
import ch.section11.crs2.ca1_25_5.ObjectFactory;
import ch.section11.crs2.ca1_25_5.TransmitterType;
import ch.section11.stream.CAPartXIXStreamHelper;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CRS2toCRS1Converter;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.validators.CAValidator;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.catransmitter.CaTransmitterPresenter;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.UnaryOperator;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.scene.control.Tooltip;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaPartXIXPresenter extends AbstractPresenter implements Initializable, Validateable {

	/**
	 * Used only to log a failure to read the stored contact from preferences.
	 */
	static final Logger logger = LoggerFactory.getLogger(CaPartXIXPresenter.class);

	@FXML
	private TextArea detailsArea;
	@FXML
	private CheckBox generateIDs_CB;
	@FXML
	private TextField seqStart_TF;
	@FXML
	private TextField seqFIStart_TF;
	@FXML
	private Label slipCnt_LB;
	
	@FXML
	private TextField oecdFilePath_TF;
	@FXML
	private TextField taxYear_TF;
	@FXML
	private TextField acctNo_TF;
	@FXML
	private TextField cntcName_TF;
	@FXML
	private TextField cntcAreaCd_TF;
	@FXML
	private TextField cntcPhone_TF;
	@FXML
	private TextField cntcExtension_TF;
	@FXML
	private TextField cntcEmail_TF;
	@FXML
	private TextField cntcEmail2nd_TF;
	@FXML
	private TextField cntcEmail3rd_TF;
	@FXML
	private TextField cntcEmail4th_TF;
	@FXML
	private TextField cntcEmail5th_TF;
	@FXML
	private ComboBox<String> rptTcd_CB;


	/**
	 * Supplies the transmitter for export and takes part in isValid. It is set through
	 * setTransmitterFactory, and neither use checks it for null, so it must be injected before the
	 * user can export or validate.
	 */
	private CaTransmitterPresenter transmitterFactory;
	/**
	 * One loader instance is shared by export and validation to read the selected OECD XML file.
	 */
	private CrsUtils crsUtils = new CrsUtils();

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// These are the report type codes, explained by the tooltip below, and the value is preset
		// to O so a fresh form starts with a code selected.
		rptTcd_CB.getItems().addAll("O", "A", "C", "F");
		//@formatter:off
		rptTcd_CB.setTooltip(
				new Tooltip("O - Original\r\n" + 
						"A - Amended\r\n" + 
						"C - Cancel\r\n" + 
						"F - Fixed \r\n"));
		rptTcd_CB.setValue("O");
		taxYear_TF.setTooltip(new Tooltip(
				"Required, 4 numeric\r\n" + 
						"Enter the tax year (example: 2019)."));
		acctNo_TF.setTooltip(new Tooltip(
				"Required, 15 alphanumeric composed of: the 9 digits business number, the program identifier RZ, 4 digits program account reference number\r\n" + 
						"Eexample: 000000000RZ0000\r\n" + 
						"- Enter the reporting FI’s information returns program account number (BN RZ) for Part XIX information returns \r\n" + 
						"- Enter the BN RZ of the fund manager if you are filing for a mutual fund trust that has no BNRZ.\r\n" + 
						"- Notes:\r\n" + 
						"- If you do not have a BN RZ program account, or you are unsure of what it is, contact our business enquiries line at 1 800 959 5525 to get one."));
		cntcName_TF.setTooltip(new Tooltip(
				"Required, 22 characters\r\n" + 
						"Enter the contact’s name for this return: contact's first name followed by surname. Omit titles such as Mr., Mrs., etc."));
		cntcAreaCd_TF.setTooltip(new Tooltip(
				"Required, 3 numeric\r\n" + 
						"Enter the contact’s telephone area code.")); 
		cntcPhone_TF.setTooltip(new Tooltip(
				"Required, 3 numeric with a (-), followed by 4 numeric\r\n" + 
						"Enter the contact’s telephone number."));
		cntcExtension_TF.setTooltip(new Tooltip(
				"7 numeric\r\n" + 
						"Enter the contact’s telephone extension number."));
		cntcEmail_TF.setTooltip(new Tooltip(
				"Required, 60 characters\r\n" + 
						"Enter the contact’s email address. This tag is repeatable up to 5 times.\r\n" + 
						"Note: CRA will use this or these email addresses to alert you that the CRA has received a notification from the receiving jurisdiction\r\n" + 
						"for missing or invalid record information. You would then download the list of notification of errors from the CRA’s My Business Account\r\n" + 
						"(or Represent a Client) and correct as per instructions available at After you file."));
		
		seqStart_TF.setTooltip(new Tooltip(
				"Start Sequence number for Slip Document Reference IDs"));
		seqFIStart_TF.setTooltip(new Tooltip(
				"Start Sequence number for Reporting FI Document Reference ID"));

		//@formatter:on

		addListener();

	}

	public void setTransmitterFactory(CaTransmitterPresenter factory) {
		transmitterFactory = factory;
	}

	private void addListener() {
		// Every listener in this method follows one shape. When the new text differs from the old
		// by more than letter case, the field's pattern is rechecked and its background is set to
		// the first colour on a match and the second otherwise. handlePartXIXChange is then called
		// on every change, including case-only ones.
		acctNo_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			// A change only in letter case, such as retyping rz as RZ, skips the recheck and keeps
			// the colour from the earlier check; for this field that gives the same result,
			// because \p{L} accepts either case.
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Nine digits, two letters of any script or case, then four digits, e.g.
				// 123456789RZ0001, which is fifteen characters in all.
				if (isValidPattern(acctNo_TF, "\\d{9}\\p{L}{2}\\d{4}")) {
					acctNo_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					acctNo_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});
		taxYear_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Accepts only the years 2000 to 2099; 1999 or 19 gets the highlight colour.
				if (isValidPattern(taxYear_TF, "20\\d{2}")) {
					taxYear_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					taxYear_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});
		cntcName_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Any one to 22 characters, matching the length limit in the tooltip; an empty
				// field does not match.
				if (isValidPattern(cntcName_TF, "^.{1,22}$")) {
					cntcName_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcName_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});
		cntcAreaCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidPattern(cntcAreaCd_TF, "\\d{3}")) {
					cntcAreaCd_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcAreaCd_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});
		cntcPhone_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Exactly the form ddd-dddd, e.g. 555-1234, because the area code has its own
				// field.
				if (isValidPattern(cntcPhone_TF, "\\d{3}-\\d{4}")) {
					cntcPhone_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcPhone_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});
		cntcExtension_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// One to seven digits, e.g. 42 or 1234567.
				if (isValidPattern(cntcExtension_TF, "\\d{1,7}")) {
					cntcExtension_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcExtension_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});
		// Each of the five email fields is checked against the same 60-character limit that
		// generateEmail later uses to decide whether to include it.
		cntcEmail_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidEmail(cntcEmail_TF, 60)) {
					cntcEmail_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcEmail_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});
		cntcEmail2nd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidEmail(cntcEmail2nd_TF, 60)) {
					cntcEmail2nd_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcEmail2nd_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});
		cntcEmail3rd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidEmail(cntcEmail3rd_TF, 60)) {
					cntcEmail3rd_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcEmail3rd_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});

		cntcEmail4th_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidEmail(cntcEmail4th_TF, 60)) {
					cntcEmail4th_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcEmail4th_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});
		cntcEmail5th_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidEmail(cntcEmail5th_TF, 60)) {
					cntcEmail5th_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcEmail5th_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});

		// Judges each edit by its inserted text only. Typing or pasting anything but digits is
		// rejected by returning null. Deletions pass because their inserted text is empty, and
		// [0-9]* matches the empty string.
		UnaryOperator<Change> numericFilter = change -> {
			String text = change.getText();

			if (text.matches("[0-9]*")) {
				return change;
			}
			return null;
		};

		// Pads text on the left to nine characters. It is used for both converter directions, so
		// the text comes back padded whenever the formatter commits its value, for example on
		// Enter or focus loss.
		StringConverter<String> formatter9 = new StringConverter<String>() {
			private int length = 9;

			@Override
			public String toString(String text) {
				// Empty text and text longer than nine characters pass through unchanged, so a
				// ten-digit entry stays ten digits and then fails the \d{9} check.
				if (text.isEmpty() || (text.length() > length)) {
					return text;
				}
				// Prepending the filling and cutting off as many leading characters as the text is
				// long leaves a string as long as the filling that ends with the text. With a
				// nine-character filling, 42 becomes seven filling characters followed by 42.
				return (Utils.getFilling(length) + text).substring(text.length());
			}

			@Override
			public String fromString(String text) {
				if (text.isEmpty() || (text.length() > length)) {
					return text;
				}
				return (Utils.getFilling(length) + text).substring(text.length());
			}
		};

		// Both start-number fields need exactly nine digits. Shorter entries are padded to nine
		// characters by the formatter below when committed, and these listeners then see the
		// padded text.
		seqFIStart_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidPattern(seqFIStart_TF, "\\d{9}")) {
					seqFIStart_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					seqFIStart_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});
		seqStart_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidPattern(seqStart_TF, "\\d{9}")) {
					seqStart_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					seqStart_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			handlePartXIXChange();
		});

		// Both fields share the one numeric filter and padding converter, and both start with an
		// empty value.
		seqFIStart_TF.setTextFormatter(new TextFormatter<>(formatter9, "", numericFilter));
		seqStart_TF.setTextFormatter(new TextFormatter<String>(formatter9, "", numericFilter));

	}

	private void handlePartXIXChange() {

	}

	@FXML
	private void handleT619Export() {

		// Starts the save dialog in the last used folder, falling back to the working directory
		// from masterdata, and applies it only when it exists as a directory.
		File iniDir = Utils.getLastUsedFolderAsFile();
		if (isNull(iniDir)) {
			iniDir = new File(masterdata.getWorkingDirectory());
		}
		if (iniDir.exists() && iniDir.isDirectory()) {
			fC.setInitialDirectory(iniDir);
		}

		initFC("Select Report Filename", iniDir, "text.xml", new FileChooser.ExtensionFilter("XML", "*.xml"),
				new FileChooser.ExtensionFilter("All File", "*.*"));

		// A null result means the dialog was cancelled, and then nothing is loaded or written.
		File t619Payload = fC.showSaveDialog(manager.getStage());

		if (nonNull(t619Payload)) {

			TransmitterType trans = transmitterFactory.getTransmitter();
			CAPartXIXStreamHelper helper = new CAPartXIXStreamHelper();
			ArrayList<String> errors = new ArrayList<>();
			File oecdXmlFile = new File(oecdFilePath_TF.getText());
			CRSOECD payload = null;
			// The CRS version read from the file decides the load call. Version 2.0 passes 512 to
			// loadCrsOecdFile, and anything else, including no version found, passes 16. isValid
			// makes the same choice, so both places must change together.
			Optional<String> type = CRS2toCRS1Converter.determineCRSVersion(oecdXmlFile);
			if (type.isPresent() && type.get().equalsIgnoreCase("2.0")) {
				payload = crsUtils.loadCrsOecdFile(oecdXmlFile, 512, errors);
			} else {
				payload = crsUtils.loadCrsOecdFile(oecdXmlFile, 16, errors);
			}

			// The form is read as it stands at export time and isValid is not called here, so
			// handleValidate is where field problems are reported to the user.
			String filerAccountNo = acctNo_TF.getText();
			String summaryReportType = rptTcd_CB.getValue();
			boolean genIDs = generateIDs_CB.isSelected();
			String taxYear = taxYear_TF.getText();
			int slipDocRefStart = getIntSave(seqStart_TF);
			int fiDocRefStart = getIntSave(seqFIStart_TF);

		
				
				
				// Loading problems and writing problems go into the same errors list, so a message
				// from either stage makes the export report failure. The returned slip count is
				// shown on the label even then.
				int slipCnt = helper.writeReturnCA(t619Payload, payload, trans, filerAccountNo, summaryReportType,
						getFilerContact(), genIDs, taxYear, slipDocRefStart, fiDocRefStart, errors);
				slipCnt_LB.setText("Total Slip count: " + slipCnt);

				if (errors.size() > 0) {
					manager.showValidationError("Export failed with following error(s)", errors);
				} else {
					manager.showLinkNotification("CA export successfull!", t619Payload.getAbsolutePath(), 2);
					// On success the details area records which XML file was written to which
					// path.
					detailsArea.setText(oecdXmlFile + " saved to file: " + t619Payload.getAbsolutePath());
				}
			
		}

	}

	/**
	 * Copies a stored contact into the form fields; the name is read only when the contact holds
	 * one.
	 */
	private void setFilerContact(ContactType5 t) {

		// clearForm also resets the report type, CRS file path, tax year and slip count, so
		// loading stored details empties those as well.
		clearForm();
		if (isNull(t)) {
			return;
		}

		ContactName name = t.getContactName();
		if (Objects.nonNull(name)) {
			setTextInputControlSave(Utils.getOrEmpty(name.getValue()), cntcName_TF);
		}
		setTextInputControlSave(t.getContactPhoneAreaCode(), cntcAreaCd_TF);
		setTextInputControlSave(t.getContactPhoneExtensionNumber(), cntcExtension_TF);
		setTextInputControlSave(t.getContactPhoneNumber(), cntcPhone_TF);

		List<EmailLength1To60TextType> emailList = t.getContactEmailAddress();

		// Stored addresses fill the fields in list order, with the first entry going to the first
		// email field.
		TextField[] emails = { cntcEmail_TF, cntcEmail2nd_TF, cntcEmail3rd_TF, cntcEmail4th_TF, cntcEmail5th_TF };

		if (nonNull(emailList)) {
			for (int i = 0; i < emailList.size(); i++) {
				TextField textField = emails[i];
				EmailLength1To60TextType em = emailList.get(i);
				if (nonNull(em)) {
					setTextInputControlSave(em.getValue(), textField);
				}
			}
		}

	}

	/**
	 * Builds a new contact from the current field text on each call. The name is always set, even
	 * when its field is empty, while emails are added only for fields that pass generateEmail's
	 * check. Inside this method the local fC is the contact and hides the file chooser of the same
	 * name used by the handlers.
	 */
	private ContactType5 getFilerContact() {
		ObjectFactory oFac = new ObjectFactory();

		ContactType5 fC = oFac.createContactType5();
		ContactName name = oFac.createContactName();
		name.setValue(cntcName_TF.getText());
		fC.setContactName(name);

		fC.setContactPhoneAreaCode(cntcAreaCd_TF.getText());
		fC.setContactPhoneExtensionNumber(cntcExtension_TF.getText());
		fC.setContactPhoneNumber(cntcPhone_TF.getText());

		// The calls run in field order and skip unusable fields, so the list is compacted. With
		// only the first and third fields filled, it holds two entries, which setFilerContact
		// later puts back into the first and second fields.
		generateEmail(cntcEmail_TF, oFac, fC.getContactEmailAddress());
		generateEmail(cntcEmail2nd_TF, oFac, fC.getContactEmailAddress());
		generateEmail(cntcEmail3rd_TF, oFac, fC.getContactEmailAddress());
		generateEmail(cntcEmail4th_TF, oFac, fC.getContactEmailAddress());
		generateEmail(cntcEmail5th_TF, oFac, fC.getContactEmailAddress());
		return fC;
	}

	/**
	 * Appends one email element when notNullOrEmptyOrLengthExceeded accepts the field with a
	 * 60-character limit; otherwise the list is left as it was.
	 */
	private void generateEmail(TextField field, ObjectFactory oFac, List<EmailLength1To60TextType> list) {
		if (notNullOrEmptyOrLengthExceeded(field, 60)) {
			EmailLength1To60TextType email1 = oFac.createEmailLength1To60TextType();
			email1.setValue(field.getText());
			list.add(email1);
		}
	}

	@FXML
	private void handleSelectCRSFile() {

		// Opens in the folder remembered under the payloadFolder preference, and the parent folder
		// of the chosen file is stored back under that key for the next call.
		initFC("Select CRS XML Report", Utils.getLastUsedFolderAsFile("payloadFolder"), null,
				new FileChooser.ExtensionFilter("XML", "*.xml"), new FileChooser.ExtensionFilter("All File", "*.*"));
		File zip = fC.showOpenDialog(manager.getStage());
		if (zip != null) {
			oecdFilePath_TF.setText(zip.getAbsolutePath());
			Utils.setPreferences("payloadFolder", zip.getParent());
		}

	}

	@FXML
	private void handleValidate() {
		List<String> errors = new ArrayList<>();
		if (this.isValid(errors)) {
			manager.showNotification("CA CRS Validation", "No issues found!", true);
			detailsArea.clear();
		} else {
			// Joining puts the bullet only between entries, so a, b shows as a, then a new line
			// with " • b". The same list also goes to the error dialog.
			detailsArea.setText(errors.stream().collect(Collectors.joining("\n \u2022 ")));
			manager.showValidationError("CA CRS Validation failed.", errors);
		}

	}

	@FXML
	private void handleStore() {

		// Asks for confirmation before overwriting whenever readFromPrefs returns a contact.
		// readFromPrefs falls back to a newly created empty contact when reading throws, so a
		// failed read still leads to the question.
		ContactType5 t = readFromPrefs();
		boolean setData = true;
		if (nonNull(t)) {

			Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
			dialog.setTitle("Please confirm");
			dialog.setHeaderText("Replace existing data?");
			dialog.setContentText("Existing Filer Information will be replaced.");
			Optional<ButtonType> result = dialog.showAndWait();

			// Only an explicit OK stores the data; any other button keeps the existing entries.
			if (result.get() == ButtonType.OK) {
				setData = true;
			} else {
				setData = false;
			}
		}
		if (setData) {
			// The contact and the account number are kept under separate keys, filer and
			// filerAcctNo, in the user node for this class's package. handleLoad and readFromPrefs
			// read the same keys.
			Preferences prefs = Preferences.userNodeForPackage(this.getClass());
			Utils.putPrefs(prefs, "filer", getFilerContact());
			prefs.put("filerAcctNo", acctNo_TF.getText());
		}

	}

	@FXML
	private void handleLoad() {
		// The account number is restored even when no contact could be read, and it is null when
		// none was ever stored.
		ContactType5 t = readFromPrefs();
		if (nonNull(t)) {
			setFilerContact(t);
		}
		setTextInputControlSave(readAcctNoFromPrefs(), acctNo_TF);
	}

	private ContactType5 readFromPrefs() {
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		// This preset empty contact is returned if Utils.getPreferences throws; a successful call
		// replaces it with whatever that call returns.
		ContactType5 retVal = new ObjectFactory().createContactType5();
		try {
			retVal = Utils.getPreferences(prefs, "filer", ContactType5.class);

		} catch (Exception e) {
			logger.error("Cannot load Contact Details from registry", e);
		}
		return retVal;
	}

	private String readAcctNoFromPrefs() {
		String o = null;
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		// Returns null when nothing is stored under filerAcctNo.
		o = prefs.get("filerAcctNo", null);
		return o;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

	}

	@Override
	public void clearForm() {
		// Of the text fields, only the CRS file path and tax year are cleared here; the account
		// number, start numbers and contact fields keep their text.
		clearComboBoxEntries(rptTcd_CB);
		clearTextFields(oecdFilePath_TF, taxYear_TF );
		clearTextAreas();
		slipCnt_LB.setText("Total Slip count: 0");
	}

	@Override
	public boolean containsData() {
		// Only the combo box state and the CRS file path count as data; text in the other fields
		// alone does not.
		return atLeastOneComboBoxIsSelected() || atLeastOneTextFieldContainsData(oecdFilePath_TF);

	}

	@Override
	public boolean isValid(List<String> errors) {
		// With a null list, the errors are gathered in a local list and only the return value
		// reports the outcome.
		if (isNull(errors)) {
			errors = new ArrayList<>();
		}
		// The starting size is recorded so that entries already in the caller's list do not count.
		// A list passed in with 2 entries gives i = 2, and the result is true only if it still has
		// 2 entries at the end.
		int i = errors.size();

		File oecdXmlFile = new File(oecdFilePath_TF.getText());

		CRSOECD payload = null;
		// Uses the same version-based loading as handleT619Export, and any loading errors land in
		// the list before the field checks.
		Optional<String> type = CRS2toCRS1Converter.determineCRSVersion(oecdXmlFile);

		if (type.isPresent() && type.get().equalsIgnoreCase("2.0")) {
			payload = crsUtils.loadCrsOecdFile(oecdXmlFile, 512, errors);
		} else {
			payload = crsUtils.loadCrsOecdFile(oecdXmlFile, 16, errors);
		}

		if (nonNull(payload)) {
			CAValidator caVal = new CAValidator();
			// CAValidator adds its findings to the same list. Its return value is not used,
			// because the final size comparison decides the result.
			caVal.isValid(payload, false, true, errors);
		} else {
			errors.add("No valid OECD XML file selected: " + oecdFilePath_TF.getText());
		}

		// The transmitter presenter adds its own problems to this list, so a transmitter error
		// alone makes this form invalid.
		transmitterFactory.isValid(errors);

		if (isNull(rptTcd_CB.getValue())) {
			errors.add("No document type code selected.");
		}
		
		
		// The third argument is false for fields whose messages say missing or invalid. It is true
		// for the extension and the extra email fields, whose messages mention only the format.
		if (!isValidPattern(taxYear_TF, "20\\d{2}", false)) {
			errors.add("Taxation year missing or invalid format: 20yy");
		}
		if (!isValidPattern(seqFIStart_TF, "\\d{9}", false)) {
			errors.add("FI Doc-Ref ID start sequence number missing or invalid format.");
		}
		if (!isValidPattern(seqStart_TF, "\\d{9}", false)) {
			errors.add("Slip Doc-Ref ID start sequence number missing or invalid format.");
		}
		if (!isValidPattern(acctNo_TF, "\\d{9}\\p{L}{2}\\d{4}", false)) {
			errors.add("Account number missing or invalid format");
		}
		if (!notNullOrEmptyOrLengthExceeded(cntcName_TF, 22)) {
			errors.add("Contact Name missing or > 22 chars.");
		}
		if (!isValidPattern(cntcAreaCd_TF, "\\d{3}", false)) {
			errors.add("Filer area code missing or invalid format");
		}
		if (!isValidPattern(cntcPhone_TF, "\\d{3}-\\d{4}", false)) {
			errors.add("Filer phone number missing or invalid format");
		}
		if (!isValidPattern(cntcExtension_TF, "\\d{1,7}", true)) {
			errors.add("Filer phone number extension has an invalid format");
		}
		if (!isValidEmail(cntcEmail_TF, 60, false)) {
			errors.add("Contact email missing or as an invalid format");
		}
		if (!isValidEmail(cntcEmail2nd_TF, 60, true)) {
			errors.add("2nd Contact email has an invalid format");
		}
		if (!isValidEmail(cntcEmail3rd_TF, 60, true)) {
			errors.add("3rd Contact email has an invalid format");
		}
		if (!isValidEmail(cntcEmail4th_TF, 60, true)) {
			errors.add("4th Contact email has an invalid format");
		}
		if (!isValidEmail(cntcEmail5th_TF, 60, true)) {
			errors.add("5th Contact email has an invalid format");
		}

		// True only when no step above appended a message; one added entry from loading,
		// CAValidator, the transmitter or any field makes it false.
		return errors.size() <= i;
	}

}
