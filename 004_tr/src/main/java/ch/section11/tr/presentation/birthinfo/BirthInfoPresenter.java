/*
 * Backs the birth-information form, keeping a date picker and text fields for city, city
 * subentity, country code and former country name in step with a CRS PersonPartyType.BirthInfo.
 * initialize wires listeners that mark the presenter changed on every edit, uppercase the country
 * code and colour it by validity. setCRSBirthInfo fills the form and then clears the changed flag.
 * getCRSBirthInfo builds a BirthInfo from the current field values through CrsUtils, and
 * getHKCRSBirthInfo converts that result through HKUtils.
 */
package ch.section11.tr.presentation.birthinfo;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.crs.hk.HKUtils;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.xml.XMLUtils;

import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

import javax.inject.Inject;
import javax.xml.datatype.XMLGregorianCalendar;

import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for all actions performed inside Birth Information View.
 *
 */
public class BirthInfoPresenter extends AbstractCRSPresenter {
    static final Logger logger = LoggerFactory.getLogger(BirthInfoPresenter.class);

    
    /**
     * Injected by the framework and used only to build and convert BirthInfo objects.
     */
    @Inject CrsUtils crsUtils;
    @Inject HKUtils hkUtils;

    // FXML Elements
    @FXML private DatePicker date_DP;
    @FXML private TextField city_TF;
    @FXML private TextField citySub_TF;
    @FXML private TextField countryCd_TF;
    @FXML private TextField formerCountryName_TF;
    @FXML private Button closeBT;

    public void initialize(URL location, ResourceBundle resources) {
        TextFields.bindAutoCompletion(countryCd_TF, CountryCodeType.values());

        // initialize listener to handle changes
        countryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            // setText below fires this listener again with the uppercased text, and the
            // case-insensitive comparison stops the loop. Typing "ch" yields "CH", whose second
            // call compares equal to "ch" and only marks the change.
            if(Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
                countryCd_TF.setText(newValue.toUpperCase());
                // Valid codes get a near-white background and invalid ones an orange-red one,
                // giving feedback without blocking input.
                if(isValidCountryCode(countryCd_TF)) {
                    countryCd_TF.setStyle("-fx-background-color: #FEFEFE");
                } else {
                    countryCd_TF.setStyle("-fx-background-color: #DB5427");
                }

            }
            // Runs for every change, including the uppercase re-fire, so any edit marks the form
            // changed.
            this.handleChange();
        });

        city_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            this.handleChange();
        });

        citySub_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            this.handleChange();
        });

        formerCountryName_TF.textProperty().addListener((observable, oldValue, newValue) -> {
            this.handleChange();
        });

        date_DP.valueProperty().addListener((observable, oldValue, newValue) -> {
            this.handleChange();
        });

    }

    private void handleChange() {
        this.setChanged(true);
    }

    @Override
    public boolean containsData() {
        // True as soon as any field has text or a date is picked; whitespace-only text counts as
        // data.
        boolean containsData = false;

        containsData = containsData || !city_TF.getText().isEmpty();
        containsData = containsData || !citySub_TF.getText().isEmpty();
        containsData = containsData || !countryCd_TF.getText().isEmpty();
        containsData = containsData || !formerCountryName_TF.getText().isEmpty();
        containsData = containsData || Objects.nonNull(date_DP.getValue());

        return containsData;
    }

    @Override
    public boolean isValid(List<String> errors) {
        boolean retVal = true;

        // Only the date and a valid country code are required; city, subentity and former country
        // name may be empty. The errors list is left untouched.
        retVal = Objects.nonNull(date_DP.getValue()) && isValidCountryCode(countryCd_TF);

        return retVal;
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        closeBT.setOnAction(eventHandler);
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
    }

    /* ---------------------------------------------
     * Member variables - Getters and Setters
     * ---------------------------------------------
     */


    @Override
    public void clearForm() {
        // Clearing fires the field listeners, so clearForm on its own leaves the form marked
        // changed.
        date_DP.setValue(null);
        city_TF.clear();
        citySub_TF.clear();
        countryCd_TF.clear();
        formerCountryName_TF.clear();
    }

    public LocalDate getBirthDateAsLocalDate() {
        return date_DP.getValue();
    }

    public void setBirthDate(LocalDate localDate) {
        date_DP.setValue(localDate);
    }

    public XMLGregorianCalendar getBirthDate() {
        // Converts the picker value into the XML date type used by the CRS model.
        return XMLUtils.createFromLocaleDate(this.getBirthDateAsLocalDate());
    }

    public void setBirthDate(XMLGregorianCalendar bDate) {
        this.setBirthDate(XMLUtils.createFromXMLGregorianCalendar(bDate));
    }

    public void setCRSBirthInfo(PersonPartyType.BirthInfo bInfo) {
        // Clearing first removes values that a null or partial bInfo would otherwise leave behind.
        this.clearForm();
        if(Objects.nonNull(bInfo)) {
            this.setBirthDate(bInfo.getBirthDate());
            this.setTextInputControlSave(bInfo.getCity(), city_TF);
            this.setTextInputControlSave(bInfo.getCitySubentity(), citySub_TF);
            // Former country name and country code are filled only when country info exists;
            // otherwise those fields stay empty.
            if(Objects.nonNull(bInfo.getCountryInfo())) {
                this.setTextInputControlSave(bInfo.getCountryInfo().getFormerCountryName(), formerCountryName_TF);
                this.setCountryCode(countryCd_TF, bInfo.getCountryInfo().getCountryCode());
            }
        }
        // Filling the fields fired the change listeners; resetting here makes a freshly loaded
        // record count as unchanged.
        this.setChanged(false);
    }

    public PersonPartyType.BirthInfo getCRSBirthInfo() {
        XMLGregorianCalendar birthDate = this.getBirthDate();
        String birthCity = city_TF.getText();
        String birthCitySubEntity = citySub_TF.getText();
        // The country code is resolved from the text field by the base class rather than read as
        // raw text.
        CountryCodeType countryCode = this.getCountryCode(countryCd_TF);
        String formerCountryName = formerCountryName_TF.getText();

        return crsUtils.generateBirthInfo(birthDate, birthCity, birthCitySubEntity, countryCode, formerCountryName);
    }

    public ch.section11.tr.crs2.hk.PersonPartyType.BirthInfo getHKCRSBirthInfo() {
        // Builds the regular CRS BirthInfo first and converts it, so both variants share one field
        // mapping.
        return hkUtils.convert(this.getCRSBirthInfo());
    }

    public void setCRSBirthInfo(ch.section11.tr.crs2.hk.PersonPartyType.BirthInfo bInfo) {
        this.setChanged(false);
    }

    /**
     * Reset all fields.
     */
    @FXML
    private void handleClearClick() {
        this.clearForm();
    }

    @Override
    protected String getMessageRefID() {
        return null;
    }

    @Override
    protected String getReceivingCountryCode() {
        return "";
    }
}
