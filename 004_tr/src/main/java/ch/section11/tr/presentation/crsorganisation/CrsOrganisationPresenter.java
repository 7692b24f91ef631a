/*
 * Shows and edits one organisation party of a CRS report as a JavaFX form: name and name type,
 * residence countries, account holder type, address country, legal address type and a free-text
 * address, plus one inline identification number. Two pop-over sub-views add a structured address
 * and a list of identification numbers. initialize fills the controls, creates both sub-views
 * wired to the inherited eventHandler, builds the popover and then registers listeners. Every edit
 * toggles the inherited changed property. setOrganisationPartyType loads a party into the fields
 * and sub-views, and getOrganisationPartyType builds one back through crsUtils. The inline number
 * and the pop-over list are kept apart: while the list holds data, the inline fields are locked
 * and show an "Edit" placeholder.
 */
package ch.section11.tr.presentation.crsorganisation;

import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.CrsAcctHolderTypeEnumType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.crs3.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs3.OECDNameTypeEnumType;
import ch.section11.tr.crs3.OrganisationINType;
import ch.section11.tr.crs3.OrganisationPartyType;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.crsin.CrsInPresenter;
import ch.section11.tr.presentation.crsin.CrsInView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.WindowEvent;

import javax.inject.Inject;
import javax.xml.bind.JAXBElement;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsOrganisationPresenter extends AbstractCRSPresenter {

	static final Logger logger = LoggerFactory.getLogger(CrsOrganisationPresenter.class);

	@Inject
	CRSConfiguration config;

	@FXML
	private TextField name_TF;
	@FXML
	private TextField residence_TF;
	@FXML
	private TextField in_TF;
	@FXML
	private TextField inIssued_TF;
	@FXML
	private TextField inType_TF;
	@FXML
	private TextField freeAddress_TF;
	@FXML
	private TextField country_TF;

	@FXML
	private ComboBox<OECDNameTypeEnumType> nameType_CB;
	@FXML
	private ComboBox<CrsAcctHolderTypeEnumType> holderType_CB;
	@FXML
	private ComboBox<OECDLegalAddressTypeEnumType> addressType_CB;

	@FXML
	private Button inList_BT;
	@FXML
	private Button fixAddress_BT;

	/**
	 * Sub-view for the list of identification numbers, created once in initialize and shown by
	 * handleINPopOver; its presenter supplies the list and takes part in containsData and
	 * clearForm.
	 */
	private CrsInView inView;
	/**
	 * Sub-view for the structured address, created once in initialize and shown by
	 * handleFixAddressPopOver; its presenter also supplies the tooltip text for fixAddress_BT.
	 */
	private AddressView addressView;

	public void initialize(URL location, ResourceBundle resources) {

		// Autocompletion suggests every CountryCodeType constant; the residence field is later
		// checked as a list of codes, the address country and issuer fields as a single code.
		TextFields.bindAutoCompletion(residence_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(country_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(inIssued_TF, CountryCodeType.values());
		// These are only suggestions, so any other type text is still accepted.
		TextFields.bindAutoCompletion(inType_TF, "US GIIN", "TIN", "EIN", "LEI");

		crsHelper.fillNameTypeCombo(nameType_CB);
		crsHelper.fillAccountHolderTypeCombo(holderType_CB);
		crsHelper.fillAdressTypeCombo(addressType_CB);	

		// Both sub-views must exist before addListener, containsData or clearForm run, since those
		// call into their presenters.
		inView = new CrsInView();
		((CrsInPresenter) inView.getPresenter()).setCloseButtonListener(eventHandler);

		addressView = new AddressView();		
		((AddressPresenter) addressView.getPresenter()).setCloseButtonListener(eventHandler);

		popover = createPopOver();

		addListener();
	}


	/*
	 * ---------------------------------------------------------------------------------------------------
	 * METHODS FOR LISTENERS
	 * ---------------------------------------------------------------------------------------------------
	 */

	private void addListener() {
		residence_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			// setText with the upper-cased text re-enters this listener, and the case-insensitive
			// comparison stops it there: typing "ch" sets "CH", and the nested call sees "CH"
			// against "ch" and does nothing. A change that only alters case is ignored as well.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				residence_TF.setText(newValue.toUpperCase());
				if (isValidCountryCodeList(residence_TF)) {
					// A light background marks a valid value and a red-orange one an invalid
					// value.
					residence_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					residence_TF.setStyle("-fx-background-color: #DB5427");
				}
				// changed is flipped rather than set to true, so every edit yields a new value and
				// its listeners fire each time.
				changed.setValue(!changed.get());
			}
		});

		country_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				country_TF.setText(newValue.toUpperCase());
				if (isValidCountryCode(country_TF)) {
					country_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					country_TF.setStyle("-fx-background-color: #DB5427");
				}
				changed.setValue(!changed.get());
			}
		});

		inIssued_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				inIssued_TF.setText(newValue.toUpperCase());
				if (isValidCountryCode(inIssued_TF)) {
					inIssued_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					inIssued_TF.setStyle("-fx-background-color: #DB5427");
				}
				// Any edit to an inline identification field re-evaluates whether the IN list
				// button may be used.
				handleInList();
				changed.setValue(!changed.get());
			}
		});

		in_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleInList();
				// The placeholder text written when the IN list holds data starts with "Edit", and
				// setting it is not reported as a user change.
				if (!in_TF.getText().startsWith("Edit")) {
					changed.setValue(!changed.get());
				}
			}
		});

		inType_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleInList();
				changed.setValue(!changed.get());
			}
		});

		freeAddress_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});

		name_TF.textProperty().addListener((observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});

		// Combo listeners fire on any value change, including the clearSelection calls in
		// clearForm.
		nameType_CB.valueProperty().addListener((observable, oldValue, newValue) -> {
			changed.setValue(!changed.get());
		});

		holderType_CB.valueProperty().addListener((observable, oldValue, newValue) -> {
			changed.setValue(!changed.get());
		});

		addressType_CB.valueProperty().addListener((observable, oldValue, newValue) -> {
			changed.setValue(!changed.get());
		});
	}

	/*
	 * ---------------------------------------------------------------------------------------------------
	 * METHODS FOR VALIDATION
	 * ---------------------------------------------------------------------------------------------------
	 */

	@Override
	public boolean containsData() {
		// Each step short-circuits once a field with data is found. The combos are not checked, so
		// a form with only a selection made counts as empty.
		boolean containsData = false;
		containsData = containsData || containsData(name_TF);
		containsData = containsData || containsData(residence_TF);
		containsData = containsData || containsData(freeAddress_TF);
		containsData = containsData || containsData(country_TF);
		containsData = containsData || containsData(in_TF);
		containsData = containsData || containsData(inIssued_TF);
		containsData = containsData || containsData(inType_TF);
		containsData = containsData || ((Validateable)addressView.getPresenter()).containsData();
		containsData = containsData || ((Validateable)inView.getPresenter()).containsData();

		return containsData;
	}

	/**
	 * Returns true if object is valid.
	 */
	@Override
	public boolean isValid(List<String> errors) {

		// A null list is replaced by a local one so the checks still run. The result compares
		// sizes before and after, so errors already in the caller's list do not count: a list
		// arriving with 2 entries that ends with 3 gives false.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		int noOfInititalErrors = errors.size();

		// An empty form is valid; the mandatory checks apply only once some field holds data.
		if (containsData()) {

			if (isNullOrEmpty(name_TF)) {
				errors.add("Last Name is mandatory");			
			} 
			if (Objects.isNull(country_TF) || country_TF.getText().isEmpty() || !isValidCountryCode(country_TF)) {
				errors.add("Address country code is not valid or missing");
			}
			// The free-text address may stay empty only if the structured address sub-form has
			// data and validates by itself; passing null discards that sub-form's messages.
			if (isNullOrEmpty(freeAddress_TF) &&
					!(((Validateable)addressView.getPresenter()).containsData() &&
							((Validateable)addressView.getPresenter()).isValid(null))) {
				errors.add("Address is missing for account holder");
			}
			if (Objects.isNull(holderType_CB.getSelectionModel().getSelectedItem())) {
				errors.add("Account holder type is missing.");
			}			
		}

		boolean isValid = errors.size() == noOfInititalErrors;
		return isValid;


	}

	private void handleInList() {
		// The button is enabled only when all three inline fields are empty or in_TF shows the
		// placeholder, so typing an inline number blocks the list.
		if ((isNullOrEmpty(in_TF) && isNullOrEmpty(inIssued_TF) && isNullOrEmpty(inType_TF)) || in_TF.getText().startsWith("Edit")) {
			inList_BT.setDisable(false);
		} else {
			inList_BT.setDisable(true);
		}
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

		// Only the IN list button is handled. When the list holds data the inline fields are
		// locked and cleared behind the placeholder; otherwise they are unlocked and only the
		// placeholder, not a typed number, is removed.
		if (button == inList_BT) {
			if (validator.containsData()) {
				in_TF.setEditable(false);
				inIssued_TF.setEditable(false);
				inType_TF.setEditable(false);
				// in_TF gets the placeholder before the other two are cleared, so the handleInList
				// calls fired by those clears keep the button enabled.
				in_TF.setText("Edit in IN List -->");
				inIssued_TF.clear();
				inType_TF.clear();
				inList_BT.setText("Edit IN List");

			} else {
				in_TF.setEditable(true);
				inIssued_TF.setEditable(true);
				inType_TF.setEditable(true);
				inList_BT.setText("IN List");
				if (in_TF.getText().startsWith("Edit")) {
					in_TF.clear();		
				}
			}

		}
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
	}


	/*
	 * ---------------------------------------------------------------------------------------------------
	 * HANDLE METHODS
	 * ---------------------------------------------------------------------------------------------------
	 */

	@Override
	public void clearForm() {
		// Each clear fires the field's listener, so changed toggles during the reset.
		name_TF.clear();
		residence_TF.clear();
		freeAddress_TF.clear();
		country_TF.clear();
		in_TF.clear();
		inIssued_TF.clear();
		inType_TF.clear();
		resetButtonStyle(inList_BT);
		resetButtonStyle(fixAddress_BT);

		nameType_CB.getSelectionModel().clearSelection();
		holderType_CB.getSelectionModel().clearSelection();
		addressType_CB.getSelectionModel().clearSelection();

		((AddressPresenter)addressView.getPresenter()).clearForm();
		((CrsInPresenter) inView.getPresenter()).clearForm();
		// The structured address has just been cleared, so its summary tooltip no longer applies.
		fixAddress_BT.setTooltip(null);
	}

	// to trigger change of View
	public void handleOrganisationChange() {
		changed.setValue(!changed.get());
	}

	public void handleAddressChange() {		

		// The change is passed on only when the address presenter reports its own changed flag as
		// true; the tooltip then shows its new summary.
		if (((AddressPresenter)addressView.getPresenter()).changedProperty().get()) {
			changed.setValue(!changed.get());
			fixAddress_BT.setTooltip(((AddressPresenter)addressView.getPresenter()).getNameForTooltip());

		}
	}

	// to trigger change of View when embedded IN view has changed
	public void handleINChange() {
		// Passes the change on only when the IN list presenter reports its own changed flag as
		// true.
		if (((CrsInPresenter) inView.getPresenter()).changedProperty().get()) {
			changed.setValue(!changed.get());
		}
	}


	@FXML
	private void handleFixAddressPopOver() {
		// The window handler is built from the button, the address presenter as validator and
		// handleAddressChange as callback, and showPopOver receives it with the sub-view.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(
				fixAddress_BT, (Validateable)addressView.getPresenter(), this, CrsOrganisationPresenter::handleAddressChange);
		showPopOver(addressView, "Fix Address", fixAddress_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleINPopOver() {
		// Same pattern as the address pop-over, with the IN list presenter as validator and
		// handleINChange as callback.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(
				inList_BT, (Validateable)inView.getPresenter(), this, CrsOrganisationPresenter::handleINChange);
		showPopOver(inView, "IN List", inList_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	public OrganisationPartyType getOrganisationPartyType() {
		Collection<? extends CountryCodeType> residenceCd = getCountryCodeList(residence_TF);
		String name = name_TF.getText();
		OECDNameTypeEnumType nameType = nameType_CB.getSelectionModel().getSelectedItem();
		
		List<OrganisationINType> inList = ((CrsInPresenter) inView.getPresenter()).getCrsInList();
		// The pop-over list takes priority; a single entry is made from the inline fields only
		// when that list is null or empty and in_TF has text.
		if ((inList == null || inList.size() <= 0) && !isNullOrEmpty(in_TF)) {
			if (inList == null) {
				inList = new ArrayList<OrganisationINType>();
			}
			inList.add(crsUtils.createOrganisationINType(in_TF.getText(), getCountryCode(inIssued_TF), inType_TF.getText()));
		}
		
		CountryCodeType addressCountryCd = getCountryCode(country_TF);
		AddressFixType fixAddress = ((AddressPresenter) addressView.getPresenter()).getCrsAddress();
		String freeAddress = freeAddress_TF.getText();
		
		// Both the structured and the free-text address are passed on together with the address
		// country.
		return crsUtils.generateOrganisationPartyType(residenceCd, name, nameType, inList, addressCountryCd, fixAddress, freeAddress, addressType_CB.getValue());			
	}

	public CrsAcctHolderTypeEnumType getAcctHolderType() {		
		return holderType_CB.getSelectionModel().getSelectedItem();
	}


	/*
	 * ---------------------------------------------------------------------------------------------------
	 * METHODS FOR POPULATING FROM BACKEND OBJECTS
	 * ---------------------------------------------------------------------------------------------------
	 */

	public void setCrsAcctHolderType(CrsAcctHolderTypeEnumType holderType) {
		holderType_CB.getSelectionModel().select(holderType);
	}

	public void setOrganisationPartyType(OrganisationPartyType party) {
		// A null party leaves the form unchanged.
		if (Objects.isNull(party)) {
			return;
		}

		// residence
		List<CountryCodeType> resCodeList = party.getResCountryCode();
		residence_TF.setText(getCountryListAsString(resCodeList));

		// address
		List<AddressType> addList = party.getAddress();
		if (addList != null && addList.size() > 0) {
			// Every address is visited, and each one overwrites what an earlier one set, so the
			// last address's country, free text and legal type remain.
			Iterator<AddressType> iterator = addList.iterator();
			while (iterator.hasNext()) {
				AddressType addr = iterator.next();

				if (Objects.nonNull(addr.getLegalAddressType())) {
					addressType_CB.getSelectionModel().select(addr.getLegalAddressType());
				}
				List<JAXBElement<?>> elements = addr.getContent();

				for (JAXBElement<?> jaxbElement : elements) {
					// Content elements are told apart by their XML local name.
					if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
						if (jaxbElement.getValue() != null) {
							country_TF.setText(jaxbElement.getValue().toString());
						}
					} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
						if (jaxbElement.getValue() != null) {
							freeAddress_TF.setText(jaxbElement.getValue().toString());
						}
					} else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
						if (jaxbElement.getValue() != null) {
							((AddressPresenter) addressView.getPresenter()).setCrsAddress((AddressFixType) jaxbElement.getValue());
							// Marks the button as holding valid data, since the sub-form was just
							// filled.
							fixAddress_BT.getStyleClass().add("validData");
						}
					} 
				}
			}
		}

		// in
		List<OrganisationINType> inList = party.getIN();
		if (inList != null && inList.size() > 0) {
			// Exactly one non-null number goes into the inline fields; several numbers, or a
			// single null entry, go to the pop-over list with the inline fields locked behind the
			// placeholder. With 2 numbers, for example, the list view is filled.
			if (inList.size() == 1 && Objects.nonNull(inList.get(0))) {
				setTextInputControlSave(inList.get(0).getValue(), in_TF);
				setCountryCode(inIssued_TF, inList.get(0).getIssuedBy());
				setTextInputControlSave(inList.get(0).getINType(), inType_TF);

				in_TF.setEditable(true);
				inIssued_TF.setEditable(true);
				inType_TF.setEditable(true);
			} else {
				((CrsInPresenter) inView.getPresenter()).setInList(inList);
				in_TF.setText("Edit in IN List -->");
				inList_BT.getStyleClass().add("validData");
				inList_BT.setText("Edit IN List");
				in_TF.setEditable(false);
				inIssued_TF.setEditable(false);
				inType_TF.setEditable(false);
			}
		}

		// name
		if (Objects.nonNull(party.getName()) && !party.getName().isEmpty() && Objects.nonNull(party.getName().get(0))) {
			setTextInputControlSave(party.getName().get(0).getValue(), name_TF);
			nameType_CB.getSelectionModel().select(party.getName().get(0).getNameType());
		}
		// The tooltip is refreshed even when the party had no structured address.
		fixAddress_BT.setTooltip(((AddressPresenter)addressView.getPresenter()).getNameForTooltip());
	}

	@Override
	protected String getReceivingCountryCode() {
		return "";
	}

	@Override
	protected String getMessageRefID() {
		return null;
	}
}
