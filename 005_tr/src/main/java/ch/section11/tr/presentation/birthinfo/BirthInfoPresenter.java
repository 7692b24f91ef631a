/*
 * Controls a JavaFX form for a person's birth details: date, city, city subentity, country code
 * and former country name. initialize registers listeners that mark the form as changed on any
 * edit, and it upper-cases the country code and colours that field by its validity.
 * setCRSBirthInfo fills the form from a birth info and clears the changed flag. getCRSBirthInfo
 * builds a new birth info from the field values through Crs3Utils. The legacy type is produced by
 * first converting with Crs3LegacyAdapter.toCrs1 and then with HKUtils.
 */
package ch.section11.tr.presentation.birthinfo;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs.hk.HKUtils;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.PersonPartyType;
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

public class BirthInfoPresenter extends AbstractCRSPresenter {
	static final Logger logger = LoggerFactory.getLogger(BirthInfoPresenter.class);

	@Inject
	Crs3Utils crsUtils;
	@Inject
	HKUtils hkUtils;

	@FXML
	private DatePicker date_DP;
	@FXML
	private TextField city_TF;
	@FXML
	private TextField citySub_TF;
	@FXML
	private TextField countryCd_TF;
	@FXML
	private TextField formerCountryName_TF;
	@FXML
	private Button closeBT;

	public void initialize(URL location, ResourceBundle resources) {
		// Offers the OECD country codes as autocompletion suggestions while typing.
		TextFields.bindAutoCompletion(countryCd_TF, CountryCodeType.valuesOECD());

		countryCd_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				// Setting the upper-cased text fires this listener a second time. For example,
				// typing "ch" makes it "CH", and the second event sees old "ch" and new "CH";
				// these match when case is ignored, so the text is not set again and there is no
				// loop.
				countryCd_TF.setText(newValue.toUpperCase());
				// The background switches between two colours depending on whether the code is
				// valid.
				if (isValidCountryCode(countryCd_TF)) {
					countryCd_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					countryCd_TF.setStyle("-fx-background-color: #DB5427");
				}
			}
			// This runs on every text event, including the re-set to upper case, so the form is
			// marked changed either way.
			handleChange();
		});

		city_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

		citySub_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

		formerCountryName_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

		date_DP.valueProperty().addListener((observable, oldValue, newValue) -> {
			handleChange();
		});

	}

	private void handleChange() {
		setChanged(true);
	}

	@Override
	public boolean containsData() {
		boolean containsData = false;
		// True as soon as any text field is non-empty or a date is chosen; the fields do not have
		// to be valid.
		containsData = containsData || !city_TF.getText().isEmpty();
		containsData = containsData || !citySub_TF.getText().isEmpty();
		containsData = containsData || !countryCd_TF.getText().isEmpty();
		containsData = containsData || !formerCountryName_TF.getText().isEmpty();
		containsData = containsData || Objects.nonNull(date_DP.getValue());
		return containsData;
	}

	@Override
	public boolean isValid(List<String> errors) {
		// Only a chosen date and a valid country code count; the city and the other text fields
		// are not checked.
		final boolean retVal = Objects.nonNull(date_DP.getValue()) && isValidCountryCode(countryCd_TF);
		return retVal;
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		closeBT.setOnAction(eventHandler);
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// intentionally empty
	}

	public LocalDate getBirthDateAsLocalDate() {
		return date_DP.getValue();
	}

	public void setBirthDate(LocalDate localDate) {
		date_DP.setValue(localDate);
	}

	public XMLGregorianCalendar getBirthDate() {
		return XMLUtils.createFromLocaleDate(getBirthDateAsLocalDate());
	}

	public void setBirthDate(XMLGregorianCalendar bDate) {
		setBirthDate(XMLUtils.createFromXMLGregorianCalendar(bDate));
	}

	/**
	 * Fills the form from the given birth info and resets the changed flag.
	 *
	 * @param bInfo birth info to show, may be null
	 */
	public void setCRSBirthInfo(PersonPartyType.BirthInfo bInfo) {
		// Clearing first ensures that fields missing from bInfo do not keep earlier values.
		clearForm();

		if (Objects.nonNull(bInfo)) {
			setBirthDate(bInfo.getBirthDate());
			setTextInputControlSave(bInfo.getCity(), city_TF);
			setTextInputControlSave(bInfo.getCitySubentity(), citySub_TF);
			// The former country name and the country code are filled only when country info is
			// present.
			if (Objects.nonNull(bInfo.getCountryInfo())) {
				setTextInputControlSave(bInfo.getCountryInfo().getFormerCountryName(), formerCountryName_TF);
				setCountryCode(countryCd_TF, bInfo.getCountryInfo().getCountryCode());
			}
		}
		// Clearing and filling fire the change listeners, so the flag is reset at the end;
		// otherwise a freshly loaded form would count as edited.
		setChanged(false);
	}

	public PersonPartyType.BirthInfo getCRSBirthInfo() {
		XMLGregorianCalendar birthDate = getBirthDate();
		String birthCity = city_TF.getText();
		String birthCitySubEntity = citySub_TF.getText();
		CountryCodeType countryCode = getCountryCode(countryCd_TF);
		String formerCountryName = formerCountryName_TF.getText();
		// The text values are passed exactly as typed, so empty fields arrive as empty strings.
		return crsUtils.generateBirthInfo(birthDate, birthCity, birthCitySubEntity, countryCode, formerCountryName);
	}

	public ch.section11.tr.crs2.hk.PersonPartyType.BirthInfo getHKCRSBirthInfo() {
		// The legacy birth info is always derived from the current form values, through the CRS1
		// form first.
		return hkUtils.convert(Crs3LegacyAdapter.toCrs1(getCRSBirthInfo()));
	}

	public void setCRSBirthInfo(ch.section11.tr.crs2.hk.PersonPartyType.BirthInfo bInfo) {
		// the legacy birth info is not taken over into the form
		setChanged(false);
	}

	@FXML
	private void handleClearClick() {
		// Clearing fires the change listeners for any field that had content, so a cleared form
		// counts as changed.
		clearForm();
	}

	@Override
	public void clearForm() {
		date_DP.setValue(null);
		city_TF.clear();
		citySub_TF.clear();
		countryCd_TF.clear();
		formerCountryName_TF.clear();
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
