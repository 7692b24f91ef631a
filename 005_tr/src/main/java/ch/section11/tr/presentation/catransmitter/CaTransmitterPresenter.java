/*
 * Backs a JavaFX form for the T619 transmitter record: it fills the form from a TransmitterType,
 * builds a new TransmitterType from what the user typed, and checks the entries. The FXML loader
 * injects the controls and calls initialize. That method sets defaults and tooltips, then adds one
 * text listener per field; each listener recolours its field as the user types. setTransmitter and
 * getTransmitter convert between the record and the controls, which hold all the state.
 * handleStore and handleLoad keep one record in user preferences. handleValidate runs isValid,
 * which collects error messages and records each checked control in a FieldFindings.
 */
package ch.section11.tr.presentation.catransmitter;

import ch.section11.crs2.ca1_25_5.Line1Type;
import ch.section11.crs2.ca1_25_5.ObjectFactory;
import ch.section11.crs2.ca1_25_5.TransmitterAccountNumberType;
import ch.section11.crs2.ca1_25_5.TransmitterContactType;
import ch.section11.crs2.ca1_25_5.TransmitterRepIDType;
import ch.section11.crs2.ca1_25_5.TransmitterType;
import ch.section11.tr.Validateable;
import ch.section11.tr.config.Configuration;
import ch.section11.tr.crs.validators.CAValidator;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.presentation.FieldFindings;
import ch.section11.tr.presentation.capartxix.CaFindingNavigator;
import ch.section11.tr.util.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaTransmitterPresenter extends AbstractPresenter
	implements Initializable, Validateable {

	static final Logger logger = LoggerFactory.getLogger(CaTransmitterPresenter.class);
	/**
	 * Key for the stored record, used by both handleStore and readFromPrefs within the node
	 * returned by prefsNode.
	 */
	static final String PREFS_KEY = "transmitter";
	@FXML private TextArea detailsArea;
	@FXML private TextField submtRefId_TF;
	@FXML private TextField trmtrAccountNumber_TF;
	@FXML private TextField trmtrRepID_TF;
	@FXML private TextField summCnt_TF;
	@FXML private ComboBox<String> langCd_CB;
	@FXML private TextField trnmtrName_TF;
	@FXML private TextField trnmtrCountryCd_TF;
	@FXML private TextField cntcName_TF;
	@FXML private TextField cntcAreaCd_TF;
	@FXML private TextField cntcPhone_TF;
	@FXML private TextField cntcExtension_TF;
	@FXML private TextField cntcEmail_TF;
	@FXML private TextField cntcEmail2nd_TF;
	/**
	 * Title for the findings navigator. clearForm also passes it to reportReplaced, so both refer
	 * to the same findings window.
	 */
	public static final String FINDINGS_TITLE = "CA T619 Validation";
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Only E and F can be picked. Starting at E means the language check in isValid passes
		// unless something later sets the value to null.
		langCd_CB.getItems().addAll("E", "F");
		langCd_CB.setTooltip(new Tooltip("E - English\r\n" + "F - French"));
		langCd_CB.setValue("E");
		
		trmtrAccountNumber_TF.setTooltip(new Tooltip("Transmitter CRA Account Number\r\n" + 
		"-up to 15 alphanumeric (required if signed in using My business account (MyBA) or Web access code (WAC))\r\n" + 
		"-Can be an BN9 account, BN15 account, Trust account or NR4 account, depending on the electronic filing portal used\r\n" + 
		"-Provide the account number, the RepID or both"));
		trmtrRepID_TF.setTooltip(new Tooltip("Transmitter RepID (Representative Identifier)\r\n required (if logged in using Represent a client (RAC) application) - up to 7 alphanumeric\r\n" + 
		"-Provide the account number, the RepID or both"));

		// Suggests CAN and USA only; any other text can still be typed and is checked by the
		// listener's three-letter pattern.
		TextFields.bindAutoCompletion(trnmtrCountryCd_TF, "CAN", "USA");
		submtRefId_TF.setTooltip(new Tooltip(
				"This is a unique number that is created by the transmitter to identify each submission filed."));
		summCnt_TF.setTooltip(new Tooltip("Total number of summary records filed on this electronic medium. Default: 1"));
		// This tooltip replaces the one set a few lines above, so it is the one shown.
		langCd_CB.setTooltip(new Tooltip("Language of communication indicator.\r\n" + 
				"E=English\r\n" + 
				"F=French\r\n"));
		trnmtrCountryCd_TF.setTooltip(new Tooltip("Country in which the transmitter is located.\r\n" + 
				"Use the alphabetic country codes as outlined in the International Standard (ISO) 3166-Codes for the Representation of Names of Countries."));
		cntcName_TF.setTooltip(new Tooltip("Contact's first name followed by surname. Do not include titles (for example, Mr. or Mrs.)"));
		// Listeners are added after the defaults are set, so the set-up above does not recolour
		// fields or call handleTransmitterInfoChange.
		addListener();
	}

	private void addListener() {
		// Every listener follows the same scheme. The field is rechecked only when the new text is
		// non-null and differs from the old text ignoring case, so changing "abc" to "ABC" keeps
		// the current colour. #DB5427 marks a failed check and #FEFEFE a passed one.
		// handleTransmitterInfoChange runs on every change either way.
		trmtrAccountNumber_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Four account forms are accepted: 15 word characters (BN15), 9 digits (BN9), one
				// letter and 8 digits, or three letters and 6 digits. For example, "123456789"
				// fits the nine-digit form and gets the light background.
				if ( ! (isValidPattern(trmtrAccountNumber_TF, "\\w{15}") ||
						isValidPattern(trmtrAccountNumber_TF, "\\d{9}") ||
						isValidPattern(trmtrAccountNumber_TF, "[a-zA-Z]\\d{8}") || 
						isValidPattern(trmtrAccountNumber_TF, "[a-zA-Z]{3}\\d{6}"))) {
					trmtrAccountNumber_TF.setStyle("-fx-background-color: #DB5427");	
				} else {
					trmtrAccountNumber_TF.setStyle("-fx-background-color: #FEFEFE");
				}
			}
			handleTransmitterInfoChange();
		});
		trmtrRepID_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if ( isValidPattern(trmtrRepID_TF, "[a-zA-Z0-9]{1,7}")) {
					trmtrRepID_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					trmtrRepID_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
		submtRefId_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if ( isValidPattern(submtRefId_TF, "^[a-zA-Z0-9]{1,8}$")) {
					submtRefId_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					submtRefId_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
		trnmtrName_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if ( isValidPattern(trnmtrName_TF, "^.{1,35}$")) {
					trnmtrName_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					trnmtrName_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
		trnmtrCountryCd_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// \p{L} accepts any Unicode letter, so non-Latin letters also pass. Case is not
				// checked.
				if ( isValidPattern(trnmtrCountryCd_TF, "\\p{L}{3}")) {
					trnmtrCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					trnmtrCountryCd_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
		cntcName_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if ( isValidPattern(cntcName_TF, "^.{1,35}$")) {
					cntcName_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcName_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
		cntcAreaCd_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if ( isValidPattern(cntcAreaCd_TF, "\\d{3}")) {
					cntcAreaCd_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcAreaCd_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
		cntcPhone_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Expects only the local part of the number as three digits, a hyphen and four
				// digits, for example "555-0123". The area code is kept in its own field.
				if ( isValidPattern(cntcPhone_TF, "\\d{3}-\\d{4}")) {
					cntcPhone_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcPhone_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
		cntcExtension_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if ( isValidPattern(cntcExtension_TF, "\\d{1,12}")) {
					cntcExtension_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcExtension_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
		summCnt_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if ( isValidPattern(summCnt_TF, "\\d{1,6}")) {
					summCnt_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					summCnt_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
		cntcEmail_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// isValidEmail is given a length limit of 60, the same limit isValid uses for both
				// addresses.
				if (isValidEmail(cntcEmail_TF, 60)) {
					cntcEmail_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcEmail_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
		cntcEmail2nd_TF.textProperty().addListener( (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				if (isValidEmail(cntcEmail2nd_TF, 60)) {
					cntcEmail2nd_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					cntcEmail2nd_TF.setStyle("-fx-background-color: #DB5427");	
				}
			}
			handleTransmitterInfoChange();
		});
	}

	/**
	 * Clearing first means any part missing from trans stays empty instead of keeping old text. A
	 * null trans just leaves the form cleared. The values set here fire the listeners, so loaded
	 * fields are coloured at once.
	 */
	public void setTransmitter(TransmitterType trans) {
		clearForm();
		if ( Objects.nonNull(trans)) {
			// This may be null, and isValid then reports that no language is selected.
			langCd_CB.setValue(trans.getLangCd());
			setTextInputControlSave(trans.getSbmtRefId(), submtRefId_TF);
			setTextInputControlSave(trans.getSummCnt(), summCnt_TF);
			Line1Type name = trans.getTransmitterName();
			if (Objects.nonNull(name)) {
				// The name is set only when the Line1Type exists. Its line is passed through
				// Utils.getOrEmpty before being shown.
				setTextInputControlSave(Utils.getOrEmpty(name.getL1Nm()), trnmtrName_TF);	
			}
			setTextInputControlSave(trans.getTransmitterCountryCode(), trnmtrCountryCd_TF);
			// Only one account number is shown, taken in the order BN15, BN9, Trust, NR4. The
			// first non-null, non-empty value wins. getTransmitter classifies in the same order.
			TransmitterAccountNumberType trAccNo = trans.getTransmitterAccountNumber();
			if ( trAccNo != null) {
				if (trAccNo.getBn15() != null && !trAccNo.getBn15().isEmpty()) {
					setTextInputControlSave(trAccNo.getBn15(), trmtrAccountNumber_TF);
				} else if (trAccNo.getBn9() != null && !trAccNo.getBn9().isEmpty()) {
					setTextInputControlSave(trAccNo.getBn9(), trmtrAccountNumber_TF);
				} else if (trAccNo.getTrust() != null && !trAccNo.getTrust().isEmpty()) {
					setTextInputControlSave(trAccNo.getTrust(), trmtrAccountNumber_TF);
				} else if (trAccNo.getNr4() != null && !trAccNo.getNr4().isEmpty()) {
					setTextInputControlSave(trAccNo.getNr4(), trmtrAccountNumber_TF);
				}
			}
			if (Objects.nonNull(trans.getTransmitterRepID())) {
				setTextInputControlSave(trans.getTransmitterRepID().getRepID(), trmtrRepID_TF);
			}
			TransmitterContactType contact = trans.getCNTC();
			if (Objects.nonNull(contact)) {
				setTextInputControlSave(contact.getCntcNm(), cntcName_TF);
				setTextInputControlSave(contact.getCntcAreaCd(), cntcAreaCd_TF);
				setTextInputControlSave(contact.getCntcPhnNbr(), cntcPhone_TF);
				setTextInputControlSave(contact.getCntcExtnNbr(), cntcExtension_TF);
				setTextInputControlSave(contact.getCntcEmailArea(), cntcEmail_TF);
				setTextInputControlSave(contact.getSecCntcEmailArea(), cntcEmail2nd_TF);
			}
		}
	}

	/**
	 * Builds a fresh record every time with the ObjectFactory. The text fields are copied as they
	 * are, apart from the name and the account number, which are handled below.
	 */
	public TransmitterType getTransmitter() {
		ObjectFactory oFac = new ObjectFactory();
		TransmitterType retVal = oFac.createTransmitterType();
		retVal.setLangCd(langCd_CB.getValue());
		retVal.setSbmtRefId(submtRefId_TF.getText());
		retVal.setSummCnt(summCnt_TF.getText());
		Line1Type trName = oFac.createLine1Type();
		String name = trnmtrName_TF.getText();
		// StringUtils.left cuts the name to 35 characters; a null name stays null. For example, a
		// 40-character name keeps its first 35.
		trName.setL1Nm(StringUtils.left(name, 35));
		retVal.setTransmitterName(trName);
		retVal.setTransmitterCountryCode(trnmtrCountryCd_TF.getText());
		// A RepID element is always attached, even when the field is empty.
		TransmitterRepIDType repID = oFac.createTransmitterRepIDType();
		repID.setRepID(trmtrRepID_TF.getText());
		retVal.setTransmitterRepID(repID);
		TransmitterAccountNumberType trmtrAccountNumber = oFac.createTransmitterAccountNumberType();
		String trmtAccNo = trmtrAccountNumber_TF.getText();
		Matcher matcherBN9 = CAValidator.patternBN9.matcher(trmtAccNo);
		Matcher matcherBN15 = CAValidator.patternBN15.matcher(trmtAccNo);
		Matcher matcherTrust = CAValidator.patternTrust.matcher(trmtAccNo);
		Matcher matcherNr4 = CAValidator.patternNr4.matcher(trmtAccNo);
		// The typed number goes into the first slot whose CAValidator pattern matches, tried BN15,
		// BN9, Trust, NR4. If none matches, the account element is still attached, but with no
		// slot set.
		if (matcherBN15.matches()) {
			trmtrAccountNumber.setBn15(trmtAccNo);
		} else if (matcherBN9.matches()) {
			trmtrAccountNumber.setBn9(trmtAccNo);
		} else if (matcherTrust.matches()) {
			trmtrAccountNumber.setTrust(trmtAccNo);
		} else if (matcherNr4.matches()) {
			trmtrAccountNumber.setNr4(trmtAccNo);
		}
		retVal.setTransmitterAccountNumber(trmtrAccountNumber);
		TransmitterContactType cType = oFac.createTransmitterContactType();
		cType.setCntcAreaCd(cntcAreaCd_TF.getText());
		cType.setCntcEmailArea(cntcEmail_TF.getText());
		cType.setSecCntcEmailArea(cntcEmail2nd_TF.getText());
		cType.setCntcExtnNbr(cntcExtension_TF.getText());
		cType.setCntcNm(cntcName_TF.getText());
		cType.setCntcPhnNbr(cntcPhone_TF.getText());
		retVal.setCNTC(cType);
		return retVal;
	}
	
	/**
	 * Stores the current form under PREFS_KEY. If a record already exists, the user must confirm
	 * first; any answer but OK leaves the stored record as it was.
	 */
	@FXML
	private void handleStore(){
		boolean setData = true;
		if (Objects.nonNull(
			prefsNode().getByteArray(PREFS_KEY, null))) {
			Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
			dialog.setTitle("Please confirm");
			dialog.setHeaderText("Replace existing data?");
			dialog.setContentText("Existing Transmitter Info will be replaced.");
			Optional<ButtonType> result = dialog.showAndWait();
			if (result.get() == ButtonType.OK) {
				setData = true;
			} else {
				setData = false;
			}
		}
		// putJaxbPreference is only called when writing is allowed, because && stops evaluating
		// once setData is false. A false result shows the error dialog.
		if (setData &&
				!Configuration.putJaxbPreference(prefsNode(), PREFS_KEY, TransmitterType.class, getTransmitter())) {
				manager.showError("Store Transmitter Info", 
					"The transmitter information could not be stored. Check the application log for details.", 
					"Transmitter information not stored.", "OK");
		}
	}

	@FXML
	private void handleLoad(){
		// Leaves the form as it is when no record could be read.
		TransmitterType t = readFromPrefs();
		if (Objects.nonNull(t)) {
			setTransmitter(t);
		}
	}

	private TransmitterType readFromPrefs() {
		// The supplier yields null, so a missing entry is reported as nothing read.
		return Configuration.getJaxbPreference(prefsNode(), PREFS_KEY, TransmitterType.class, 
				() -> null);
	}

	/**
	 * The node depends on the package of the runtime class, so store and load stay paired only
	 * while both use this method.
	 */
	private Preferences prefsNode() {
		return Preferences.userNodeForPackage(getClass());
	}

	private void handleTransmitterInfoChange() {
		// Stub method
	}

	@Override
	public boolean containsData() {
		// Delegates to the base class's check over the text fields; the combo box is not part of
		// this check.
		return atLeastOneTextFieldContainsData();
	}
		
	/**
	 * Uses fresh error and findings lists for each run. The navigator is created before validating
	 * so it can be closed on success or shown on failure.
	 */
	@FXML
	private void handleValidate() {
		List<String> errors = new ArrayList<>();
		FieldFindings fields = new FieldFindings();
		CaFindingNavigator findings = new CaFindingNavigator(manager, fields, FINDINGS_TITLE);
		if (isValid(errors, fields)) {
			findings.close();
			manager.showNotification("T619 Validation", "No issues found!", true);
			detailsArea.clear();
		}else {
			// Opens the navigator at the first error (index 0) with the locations recorded during
			// isValid. The details area also lists the same messages, one per line.
			findings.show(errors, 0, fields.locations());
			detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
		}
	}

	@Override
	public boolean isValid(List<String> errors) {
		// Passing null makes the other overload create and manage its own FieldFindings.
		return isValid(errors, null);
	}
	
	/**
	 * Appends messages to errors and returns true only if none were added. A null errors list is
	 * replaced by a local one, so the caller then gets the result but not the messages.
	 */
	public boolean isValid(List<String> errors, FieldFindings fields) {
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		// Remembers how many messages were already there, so earlier entries from a caller do not
		// count against this form.
		int i = errors.size();
		// If the caller gave no findings, or gave ones not yet active, this method calls begin and
		// end itself. If the caller's findings are already active, their session is reused and
		// left open.
		boolean own = Objects.isNull(fields) || !fields.isActive();
		FieldFindings at = (Objects.nonNull(fields)) ? fields : new FieldFindings();
		if (own) {
			at.begin(errors);
		}
		boolean noAccountNumber = StringUtils.isEmpty(trmtrAccountNumber_TF.getText());
		boolean noRepId = StringUtils.isEmpty(trmtrRepID_TF.getText());
		// At least one of account number and RepID is required. The account number's format is
		// checked only when it is present.
		if (noAccountNumber && noRepId) {
			errors.add("Transmitter CRA Account Number or RepID required (T619: account number, RepID or both)");
		} else if ( !noAccountNumber
				&& !(isValidPattern(trmtrAccountNumber_TF, "\\w{15}", false)
						|| isValidPattern(trmtrAccountNumber_TF, "\\d{9}", false) 
						|| isValidPattern(trmtrAccountNumber_TF, "[a-zA-Z]\\d{8}", false)
						|| isValidPattern(trmtrAccountNumber_TF, "[a-zA-Z]{3}\\d{6}", false))) {
				errors.add("Transmitter CRA Account Number invalid, allowed BN15, BN9, Trust, NR4");
		}
		// Each check here is followed directly by an at.field call with a label and the control.
		// Keep that pairing when adding or moving checks.
		at.field("Transmitter CRA account number", trmtrAccountNumber_TF);
		// Unlike the account check, this call passes true. Its message reports only a bad format,
		// not a missing value.
		if ( !isValidPattern(trmtrRepID_TF, "[a-zA-Z0-9]{1,7}", true)) {
			errors.add("Transmitter RepID (Representative Identifier) invalid, allowed up to 7 letters or digits");
		}
		at.field("Transmitter RepID", trmtrRepID_TF);
		if ( !notNullOrEmptyOrLengthExceeded(trnmtrName_TF, 35)) {
			errors.add("Transmitter Name missing or > 35 chars.");
		}
		at.field("Transmitter name", trnmtrName_TF);
		if ( !notNullOrEmptyOrLengthExceeded(cntcName_TF, 35)) {
			errors.add("Contact Name missing or > 35 chars.");
		}
		at.field("Contact name", cntcName_TF);
		// Up to 8 letters or digits, for example "ABC12345". Nine characters or an empty field
		// fail.
		if ( !isValidPattern(submtRefId_TF, "^[a-zA-Z0-9]{1,8}$", false)) {
			errors.add("Submission reference ID missing or invalid");
		}
		at.field("Submission reference ID", submtRefId_TF);
		if ( !isValidPattern(summCnt_TF, "\\d{1,6}", false)) {
			errors.add("Total number of summary records missing or invalid.");
		}
		at.field("Total number of summary records", summCnt_TF);
		if ( Objects.isNull(langCd_CB.getValue())) {
			errors.add("No language type code selected.");
		}
		at.field("Language", langCd_CB);
		// This repeats the transmitter-name check above. A failing name therefore adds its message
		// twice and records the field twice.
		if ( !notNullOrEmptyOrLengthExceeded(trnmtrName_TF, 35)) {
			errors.add("Transmitter Name missing or > 35 chars.");
		}
		at.field("Transmitter name", trnmtrName_TF);
		if ( ! isValidPattern(trnmtrCountryCd_TF, "\\p{L}{3}", false) ) {
			errors.add("Country Code missing or invalid");
		}
		at.field("Country code", trnmtrCountryCd_TF);
		if ( ! isValidPattern(cntcAreaCd_TF, "\\d{3}", false) ) {
			errors.add("Contact area code missing or invalid format");
		}
		at.field("Area code", cntcAreaCd_TF);
		if (!isValidPattern(cntcPhone_TF, "\\d{3}-\\d{4}", false) ) {
			errors.add("Contact phone number missing or invalid format");
		}
		at.field("Telephone", cntcPhone_TF);
		// The extension and the second address pass true, matching messages that speak only of
		// invalid format. The first address passes false and may be reported missing.
		if (!isValidPattern(cntcExtension_TF, "\\d{1,12}", true)) {
			errors.add("Contact phone number extension has an invalid format");
		}
		at.field("Extension", cntcExtension_TF);
		if (!isValidEmail(cntcEmail_TF, 60, false)) {
			errors.add("Contact email missing or invalid format");
		}
		at.field("e-mail address", cntcEmail_TF);
		if (!isValidEmail(cntcEmail2nd_TF, 60, true)) {
			errors.add("2nd Contact email has an invalid format");
		}
		at.field("2nd e-mail address", cntcEmail2nd_TF);
		if (own) {
			at.end();
		}
		// True when no message was added during this call. For example, a start size of 2 and an
		// end size of 2 gives true, but 3 gives false.
		return errors.size() <= i;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// Stub method
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		// Stub method
	}

	@Override
	public void clearForm() {
		// Reports the findings under this form's title as replaced before the controls are
		// emptied. setTransmitter relies on this method to reset the form before loading.
		manager.reportReplaced(FINDINGS_TITLE);
		clearComboBoxEntries();
		clearTextFields();
		clearTextAreas();
	}
}
