/*
 * Edits one TransmitterType through JavaFX text fields and a language combo box. setTransmitter
 * copies a TransmitterType into the fields, and getTransmitter builds a new one from whatever the
 * fields hold. Listeners attached in initialize recolour each field while the user types. isValid
 * collects an error message for every field that fails its check. handleStore and handleLoad keep
 * one serialized copy under the key "transmitter" in this package's user Preferences node, and
 * readFromPrefs reads it back. The listeners need the FXML-injected fields, so initialize has to
 * run before any user input arrives.
 */
package ch.section11.tr.presentation.catransmitter;

import ch.section11.crs2.ca1_25_5.Line1Type;
import ch.section11.crs2.ca1_25_5.ObjectFactory;
import ch.section11.crs2.ca1_25_5.TransmitterAccountNumberType;
import ch.section11.crs2.ca1_25_5.TransmitterContactType;
import ch.section11.crs2.ca1_25_5.TransmitterRepIDType;
import ch.section11.crs2.ca1_25_5.TransmitterType;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs.validators.CAValidator;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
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

public class CaTransmitterPresenter extends AbstractPresenter implements Initializable, Validateable {
    final static Logger logger = LoggerFactory.getLogger(CaTransmitterPresenter.class);

    @FXML
    private TextArea detailsArea;
    @FXML
    private TextField submtRefId_TF;
    @FXML
    private TextField trmtrAccountNumber_TF;
    @FXML
    private TextField trmtrRepID_TF;
    @FXML
    private TextField summCnt_TF;
    @FXML
    private ComboBox<String> langCd_CB;
    @FXML
    private TextField trnmtrName_TF;
    @FXML
    private TextField trnmtrCountryCd_TF;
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

    public CaTransmitterPresenter() {
        super();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // "E" and "F" are the only choices. Defaulting to "E" means a fresh form already passes
        // the language check in isValid.
        langCd_CB.getItems().addAll("E", "F");
        langCd_CB.setTooltip(new Tooltip("E - English\r\n" + "F - French"));
        langCd_CB.setValue("E");

        trmtrAccountNumber_TF.setTooltip(new Tooltip(
                "Transmitter CRA Account Number (required)\r\n" + "-up to 15 alphanumeric (if signed in using My business account (MyBA) or Web access code (WAC))\r\n"
                        + "-Can be an "
                        + "BN9" + " account, " + "BN15" + " account, " + "Trust" + " account or " + "NR4" + " account, depending on the electronic filing portal used"));

        trmtrRepID_TF.setTooltip(new Tooltip("Transmitter RepID (Representative Identifier)\r\n"
                + " required (if logged in using Represent a client (RAC) application) - 7 alphanumeric"));

        // Autocompletion only suggests "CAN" and "USA". The country check accepts any three
        // letters.
        TextFields.bindAutoCompletion(trnmtrCountryCd_TF, "CAN", "USA");

        submtRefId_TF
                .setTooltip(new Tooltip("This is a unique number that is created by the transmitter to identify each submission filed."));
        summCnt_TF.setTooltip(new Tooltip("Total number of summary records filed on this electronic medium. " + "Default: 1"));
        langCd_CB.setTooltip(new Tooltip("Language of communication indicator.\r\n" + "E=English\r\n" + "F=French\r\n"));
        trnmtrCountryCd_TF.setTooltip(new Tooltip(
                "Country in which the transmitter is located.\r\n" + "Use the alphabetic country codes as outlined in the International Standard (ISO) " + "3166-Codes for the Representation of Names of Countries."));
        cntcName_TF.setTooltip(new Tooltip(
                "Contact's first name followed by surname. Do not include titles (for example, Mr. or Mrs.)"));

        // Listeners are attached here because the injected fields are only set once initialize
        // runs.
        addListener();
    }

    private void addListener() {
        // Every listener below has the same shape. A null value, or a change that differs from the
        // old text only in letter case, leaves the colour alone. Otherwise the field gets the
        // plain background if its pattern matches and the error background if not.
        // handleTransmitterInfoChange is called after every change either way.
        trmtrAccountNumber_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // Four account-number forms are accepted. Examples: "123456789" matches nine
                // digits, "A12345678" matches one letter plus eight digits, and "ABC123456"
                // matches three letters plus six digits. Any fifteen word characters also pass.
                if (isValidPattern(trmtrAccountNumber_TF, "\\w{15}")
                        || isValidPattern(trmtrAccountNumber_TF, "\\d{9}")
                        || isValidPattern(trmtrAccountNumber_TF, "[a-zA-Z]\\d{8}")
                        || isValidPattern(trmtrAccountNumber_TF, "[a-zA-Z]{3}\\d{6}"))
                {
                    trmtrAccountNumber_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    trmtrAccountNumber_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        trmtrRepID_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (isValidPattern(trmtrRepID_TF, "\\w{7}")) {
                    trmtrRepID_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    trmtrRepID_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        submtRefId_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // One to eight ASCII letters or digits. "AB12" turns the field plain and "AB-12"
                // turns it red.
                if (isValidPattern(submtRefId_TF, "^[a-zA-Z0-9]{1,8}$")) {
                    submtRefId_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    submtRefId_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        trnmtrName_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (isValidPattern(trnmtrName_TF, "^.{1,35}$")) {
                    trnmtrName_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    trnmtrName_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        trnmtrCountryCd_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // \p{L} matches any Unicode letter in either case, so "can" passes as well as
                // "CAN".
                if (isValidPattern(trnmtrCountryCd_TF, "\\p{L}{3}")) {
                    trnmtrCountryCd_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    trnmtrCountryCd_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        cntcName_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (isValidPattern(cntcName_TF, "^.{1,35}$")) {
                    cntcName_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    cntcName_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        cntcAreaCd_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (isValidPattern(cntcAreaCd_TF, "\\d{3}")) {
                    cntcAreaCd_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    cntcAreaCd_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        cntcPhone_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // Only the seven-digit local number with a hyphen is accepted here, for example
                // "555-1234". "5551234" fails, and the area code is entered in its own field.
                if (isValidPattern(cntcPhone_TF, "\\d{3}-\\d{4}")) {
                    cntcPhone_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    cntcPhone_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        cntcExtension_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                if (isValidPattern(cntcExtension_TF, "\\d{1,7}")) {
                    cntcExtension_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    cntcExtension_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        summCnt_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // One to six digits, so "1" through "999999" pass and "1000000" fails.
                if (isValidPattern(summCnt_TF, "\\d{1,6}")) {
                    summCnt_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    summCnt_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        cntcEmail_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                // 60 is the length limit handed to the email check, and the same limit is used in
                // isValid.
                if (isValidEmail(cntcEmail_TF, 60)) {
                    cntcEmail_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    cntcEmail_TF.setStyle("-fx-background-color: #DB5427");
                }
            }
            handleTransmitterInfoChange();
        });

        cntcEmail2nd_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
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

    public void setTransmitter(TransmitterType trans) {
        // The form is cleared first so that any part missing from trans shows up blank rather than
        // keeping the previous values.
        clearForm();

        if (Objects.nonNull(trans)) {
            // The value is copied as is, so a null language code leaves the combo box without a
            // selection.
            langCd_CB.setValue(trans.getLangCd());
            setTextInputControlSave(trans.getSbmtRefId(), submtRefId_TF);
            setTextInputControlSave(trans.getSummCnt(), summCnt_TF);

            Line1Type name = trans.getTransmitterName();
            if (Objects.nonNull(name)) {
                // getOrEmpty is applied only to the name line. The other values go straight to
                // setTextInputControlSave.
                setTextInputControlSave(Utils.getOrEmpty(name.getL1Nm()), trnmtrName_TF);
            }
            setTextInputControlSave(trans.getTransmitterCountryCode(), trnmtrCountryCd_TF);

            TransmitterAccountNumberType trAccNo = trans.getTransmitterAccountNumber();

            if (trAccNo != null) {
                // Only one account number can be shown. The first non-empty one wins, in the order
                // BN15, BN9, Trust, NR4, and empty strings are skipped.
                if ((trAccNo.getBn15() != null) && (!trAccNo.getBn15().isEmpty())) {
                    setTextInputControlSave(trAccNo.getBn15(), trmtrAccountNumber_TF);
                } else if ((trAccNo.getBn9() != null) && (!trAccNo.getBn9().isEmpty())) {
                    setTextInputControlSave(trAccNo.getBn9(), trmtrAccountNumber_TF);
                } else if ((trAccNo.getTrust() != null) && (!trAccNo.getTrust().isEmpty())) {
                    setTextInputControlSave(trAccNo.getTrust(), trmtrAccountNumber_TF);
                } else if ((trAccNo.getNr4() != null) && (!trAccNo.getNr4().isEmpty())) {
                    setTextInputControlSave(trAccNo.getNr4(), trmtrAccountNumber_TF);
                }
            }

            // The RepID wrapper is checked for null before its value is read.
            if (Objects.nonNull(trans.getTransmitterRepID())) {
                setTextInputControlSave(trans.getTransmitterRepID().getRepID(), trmtrRepID_TF);
            }

            TransmitterContactType contact = trans.getCNTC();

            // Without a contact block the six contact fields stay as clearForm left them.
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

    public TransmitterType getTransmitter() {
        // A new TransmitterType is built on every call, so changing the result never touches the
        // form.
        ch.section11.crs2.ca1_25_5.ObjectFactory oFac = new ch.section11.crs2.ca1_25_5.ObjectFactory();
        TransmitterType retVal = oFac.createTransmitterType();

        retVal.setLangCd(langCd_CB.getValue());

        retVal.setSbmtRefId(submtRefId_TF.getText());
        retVal.setSummCnt(summCnt_TF.getText());

        Line1Type trName = oFac.createLine1Type();
        String name = trnmtrName_TF.getText();
        // The name is cut to its first 35 characters. A 40-character entry loses its last 5, even
        // though the form shows the full text as invalid.
        trName.setL1Nm(StringUtils.left(name, 35));
        retVal.setTransmitterName(trName);

        retVal.setTransmitterCountryCode(trnmtrCountryCd_TF.getText());

        TransmitterRepIDType repID = oFac.createTransmitterRepIDType();
        repID.setRepID(trmtrRepID_TF.getText());
        retVal.setTransmitterRepID(repID);

        // The account-number object is attached even if no pattern matches. In that case it
        // carries no number at all.
        TransmitterAccountNumberType trmtrAccountNumber = oFac.createTransmitterAccountNumberType();

        String trmtAccNo = trmtrAccountNumber_TF.getText();

        // All four patterns come from CAValidator, so the classification here follows that class
        // rather than the patterns used by the listeners and isValid.
        Matcher matcherBN9 = CAValidator.patternBN9.matcher(trmtAccNo);
        Matcher matcherBN15 = CAValidator.patternBN15.matcher(trmtAccNo);
        Matcher matcherTrust = CAValidator.patternTrust.matcher(trmtAccNo);
        Matcher matcherNr4 = CAValidator.patternNr4.matcher(trmtAccNo);

        // The checks run in the same priority order setTransmitter uses when reading, BN15 first.
        // A value matching more than one pattern is stored only in the first one.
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

    @FXML
    private void handleStore() {
        // Checks for earlier saved data so the user can be asked before it is overwritten.
        TransmitterType t = readFromPrefs();
        boolean setData = true;

        if (Objects.nonNull(t)) {
            final Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
            dialog.setTitle("Please confirm");
            dialog.setHeaderText("Replace existing data?");
            dialog.setContentText("Existing Transmitter Info will be replaced.");
            Optional<ButtonType> result = dialog.showAndWait();
            // Any outcome other than OK, such as Cancel, keeps the stored data unchanged.
            if (result.get() == ButtonType.OK) {
                setData = true;
            } else {
                setData = false;
            }
        }

        if (setData) {
            Preferences prefs = Preferences.userNodeForPackage(getClass());

            // The key "transmitter" and the package-scoped node must match readFromPrefs, or a
            // later load will not find this data.
            Utils.putPrefs(prefs, "transmitter", getTransmitter());
        }
    }

    @FXML
    private void handleLoad() {
        // Nothing on the form changes unless readFromPrefs returns a non-null object.
        TransmitterType t = readFromPrefs();

        if (Objects.nonNull(t)) {
            setTransmitter(t);
        }
    }

    private TransmitterType readFromPrefs() {
        ObjectFactory oFac = new ObjectFactory();
        // This factory-made object is what the method returns when nothing is stored or the stored
        // bytes cannot be read.
        TransmitterType o = oFac.createTransmitterType();

        Preferences prefs = Preferences.userNodeForPackage(getClass());

        // The null default marks the case where the key has never been written.
        byte[] raw = prefs.getByteArray("transmitter", null);

        if (Objects.nonNull(raw)) {
            ByteArrayInputStream bais = new ByteArrayInputStream(raw);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);

                // The stored bytes are a Java-serialized TransmitterType, so the cast fails if
                // something else was stored under the key.
                o = (TransmitterType) ois.readObject();
            } catch (Exception e) {
                // Any failure is only logged, and the caller then receives the fallback object
                // created above.
                logger.error("Cannot read T619 data.", e);
            }
        }

        return o;
    }

    private void handleTransmitterInfoChange() {

    }

    @Override
    public boolean containsData() {
        // Decides from the text fields alone. The language combo box is not consulted.
        return atLeastOneTextFieldContainsData();
    }

    @FXML
    private void handleValidate() {
        // Starts with a fresh list, so the details area shows only this run's problems.
        List<String> errors = new ArrayList<>();

        if (isValid(errors)) {
            manager.showNotification("T619 Validation", "No issues found!", true);
            // On success, messages left over from an earlier failed run are removed.
            detailsArea.clear();
        } else {
            manager.showValidationError("Validation failed.", errors);
            // Each error goes on its own line in the details area, matching the list handed to the
            // manager.
            detailsArea.setText(errors.stream().collect(Collectors.joining("\n")));
        }
    }

    /*
     * Transmitter Name
     * Transmitter CRA Account Number
     * Transmitter RepID (Representative Identifier)
     * Contact Name
     */
    @Override
    public boolean isValid(List<String> errors) {
        // A null list is replaced by a local one so the checks still run. The caller then gets
        // only the boolean, not the messages.
        if (Objects.isNull(errors)) {
            errors = new ArrayList<>();
        }

        // The starting size is recorded so that errors the caller added earlier do not count
        // against this form.
        int i = errors.size();

        // An error is added only when none of the four account-number forms match. For example,
        // "12345678" with eight digits fails all four.
        if (!(isValidPattern(trmtrAccountNumber_TF, "\\w{15}", false))
                && !(isValidPattern(trmtrAccountNumber_TF, "\\d{9}", false))
                && !(isValidPattern(trmtrAccountNumber_TF, "[a-zA-Z]\\d{8}", false))
                && !(isValidPattern(trmtrAccountNumber_TF, "[a-zA-Z]{3}\\d{6}", false))) {
            errors.add("Transmitter CRA Account Number invalid or empty, allowed BN15, BN9, Trust, NR4");
        }

        // The third argument is true only for RepID, extension and second email. These are the
        // three checks whose messages say "invalid" rather than "missing".
        if (!(isValidPattern(trmtrRepID_TF, "\\w{7}", true))) {
            errors.add("Transmitter RepID (Representative Identifier) invalid");
        }

        // Both name checks report a single message for either an empty value or more than 35
        // characters.
        if (!notNullOrEmptyOrLengthExceeded(trnmtrName_TF, 35)) {
            errors.add("Transmitter Name missing or > 35 chars.");
        }

        if (!notNullOrEmptyOrLengthExceeded(cntcName_TF, 35)) {
            errors.add("Contact Name missing or > 35 chars.");
        }

        if (!isValidPattern(submtRefId_TF, "^[a-zA-Z0-9]{1,8}$", false)) {
            errors.add("Submission reference ID missing or invalid");
        }
        if (!isValidPattern(summCnt_TF, "\\d{1,6}", false)) {
            errors.add("Total number of summary records missing or invalid.");
        }

        // Only a missing selection is checked. Any non-null language value passes.
        if (Objects.isNull(langCd_CB.getValue())) {
            errors.add("No language type code selected.");
        }

        // Uses the same letter-only pattern as the listener, so lower-case or non-Latin
        // three-letter codes are accepted.
        if (!isValidPattern(trnmtrCountryCd_TF, "\\p{L}{3}", false)) {
            errors.add("Country Code missing or invalid");
        }

        if (!isValidPattern(cntcAreaCd_TF, "\\d{3}", false)) {
            errors.add("Contact area code missing or invalid format");
        }

        if (!isValidPattern(cntcPhone_TF, "\\d{3}-\\d{4}", false)) {
            errors.add("Contact phone number missing or invalid format");
        }

        if (!isValidPattern(cntcExtension_TF, "\\d{1,7}", true)) {
            errors.add("Contact phone number extension has an invalid format");
        }

        if (!isValidEmail(cntcEmail_TF, 60, false)) {
            errors.add("Contact email missing or invalid format");
        }

        if (!isValidEmail(cntcEmail2nd_TF, 60, true)) {
            errors.add("2nd Contact email has an invalid format");
        }

        // True when this call added no errors. For example, starting with 2 errors and ending with
        // 3 returns false.
        return errors.size() <= i;
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
    }

    @Override
    public void clearForm() {
        // Resets the combo boxes, text fields and text areas. setTransmitter calls this before it
        // fills the form.
        clearComboBoxEntries();
        clearTextFields();
        clearTextAreas();
    }
}
