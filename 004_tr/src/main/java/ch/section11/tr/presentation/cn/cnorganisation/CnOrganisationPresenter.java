/*
 * Backs a form that edits one organisation party: English and Chinese names, name type, phone,
 * explanation, residence countries, one identification number or a list of them, and English and
 * Chinese addresses. initialize must run first. It creates three nested views (IN list, EN
 * address, CN address), wires their close buttons and attaches listeners that upper-case country
 * fields, colour them by validity and flip the inherited changed flag. containsData, isValid,
 * getOrganisationPartyType and setOrganisationPartyType read or fill both the own fields and the
 * nested presenters. The nested presenters are reached through those views.
 */
package ch.section11.tr.presentation.cn.cnorganisation;

import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs.cn.AddressFixCNType;
import ch.section11.tr.crs.cn.AddressFixENType;
import ch.section11.tr.crs.cn.AddressType;
import ch.section11.tr.crs.cn.CountryCodeType;
import ch.section11.tr.crs.cn.INType;
import ch.section11.tr.crs.cn.NameOrganisationType;
import ch.section11.tr.crs.cn.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs.cn.OECDNameTypeEnumType;
import ch.section11.tr.crs.cn.OrganisationPartyType;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.cn.AbstractCNPresenter;
import ch.section11.tr.presentation.crsin.CrsInPresenter;
import ch.section11.tr.presentation.crsin.CrsInView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.WindowEvent;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CnOrganisationPresenter extends AbstractCNPresenter {

	static final Logger logger = LoggerFactory.getLogger(CnOrganisationPresenter.class);

	@FXML
	private TextField enName_TF;
	@FXML
	private TextField cnName_TF;
	@FXML
	private TextField phoneNo_TF;
	@FXML
	private TextField explanation_TF;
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
	private TextField cnfreeAddress_TF;
	@FXML
	private TextField country_TF;

	@FXML
	private ComboBox<OECDNameTypeEnumType> nameType_CB;
	@FXML
	private ComboBox<OECDLegalAddressTypeEnumType> addressType_CB;

	@FXML
	private Button inList_BT;
	@FXML
	private Button fixAddress_BT;
	@FXML
	private Button cnfixAddress_BT;
	
	private CrsInView inView;
	private AddressView addressView;
	private AddressView cnAddressView;

	public void initialize(URL location, ResourceBundle resources) {
		
		// Country fields suggest every CountryCodeType constant, while the IN type field offers a
		// fixed set of four strings.
		TextFields.bindAutoCompletion(residence_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(country_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(inIssued_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(inType_TF, "US GIIN","TIN","EIN","LEI");

		// Combo Box - load items
		cnUtils.fillNameTypeCombo(nameType_CB);
		cnUtils.fillAdressTypeCombo(addressType_CB);

		// Each nested view is built once here and reused for every pop-over, so its presenter
		// keeps its data between openings.
		inView = new CrsInView();
		((CrsInPresenter) inView.getPresenter()).setCloseButtonListener(eventHandler);
		addressView = new AddressView();
		((AddressPresenter) addressView.getPresenter()).setCloseButtonListener(eventHandler);
		cnAddressView = new AddressView();
		((AddressPresenter) cnAddressView.getPresenter()).setCloseButtonListener(eventHandler);
		
		popover = createPopOver();
		
		// Listeners are attached only after the combo boxes are filled and the nested views exist.
		addListener();

	}

	private void addListener() {

		// Listener for ROC manipulation
		residence_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			// The case-insensitive comparison ends the recursion that setText would cause. Typing
			// "ch" calls setText("CH"), which fires this listener again with old "ch" and new
			// "CH". Because equalsIgnoreCase is true, the second call does nothing.
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				residence_TF.setText(newValue.toUpperCase()); // update to upper case letter
				// Residence takes a list of codes, so it is checked with the list variant, while
				// the address country below takes a single code.
				if (isValidCountryCodeList(residence_TF)) {
					residence_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					residence_TF.setStyle("-fx-background-color: #DB5427");
				}
				// The flag is inverted rather than set to true, so every edit is a real value
				// change and observers are notified each time.
				changed.setValue(!changed.get());
			}
		});

		// Listener for Country code manipulation
		country_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				country_TF.setText(newValue.toUpperCase()); // update to upper case letter
				if (isValidCountryCode(country_TF)) {
					country_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					country_TF.setStyle("-fx-background-color: #DB5427");
				}
				changed.setValue(!changed.get());
			}
		});

		// Listener for IN list
		inIssued_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				inIssued_TF.setText(newValue.toUpperCase()); // update to upper case letter
				if (isValidCountryCode(inIssued_TF)) {
					inIssued_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					inIssued_TF.setStyle("-fx-background-color: #DB5427");
				}
				// Any change to one of the three inline IN fields re-evaluates whether the IN list
				// button may be used.
				handleInList();
				changed.setValue(!changed.get());
			}
		});

		in_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleInList();
				// The "Edit…" placeholder is written by code, not typed by the user, so it must
				// not mark the form as changed.
				if (!in_TF.getText().startsWith("Edit")) {
					changed.setValue(!changed.get());
				}
			}
		});

		inType_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				handleInList();
				changed.setValue(!changed.get());
			}
		});

		freeAddress_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});

		cnfreeAddress_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});

		explanation_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});

		phoneNo_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});

		enName_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});
		

		cnName_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});
		
		// Combo changes, including programmatic selections made while loading a party, flip the
		// flag without any comparison.
		nameType_CB.valueProperty().addListener((ChangeListener<OECDNameTypeEnumType>) (observable, oldValue, newValue) -> {
			changed.setValue(!changed.get());
		});
		

		addressType_CB.valueProperty().addListener((ChangeListener<OECDLegalAddressTypeEnumType>) (observable, oldValue, newValue) -> {
			changed.setValue(!changed.get());
		});
	}

	@Override
	public boolean containsData() {

		boolean containsData = false;
		// Because of the short-circuit OR, the checks stop at the first field or nested presenter
		// that has data. Combo selections are not part of this check.
		containsData = containsData || containsData(enName_TF);
		containsData = containsData || containsData(cnName_TF);
		containsData = containsData || containsData(phoneNo_TF);
		containsData = containsData || containsData(explanation_TF);
		containsData = containsData || containsData(residence_TF);
		containsData = containsData || containsData(freeAddress_TF);
		containsData = containsData || containsData(cnfreeAddress_TF);
		containsData = containsData || containsData(country_TF);
		containsData = containsData || containsData(in_TF);
		containsData = containsData || containsData(inIssued_TF);
		containsData = containsData || containsData(inType_TF);
		containsData = containsData || ((Validateable) addressView.getPresenter()).containsData();
		containsData = containsData || ((Validateable) cnAddressView.getPresenter()).containsData();
		containsData = containsData || ((Validateable) inView.getPresenter()).containsData();
		return containsData;
	}

	@Override
	public boolean isValid(List<String> errors) {

		// With a null list, messages go into a throwaway list and the caller gets only the
		// boolean.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		// Validity means no message was added by this call, so entries already in the list do not
		// count. With 2 entries on entry and one added here, the size is 3, which differs from 2,
		// so the result is false. An empty form adds nothing and is valid.
		int noOfInititalErrors = errors.size();

		if (containsData()) {

			if (isNullOrEmpty(enName_TF)) {
				errors.add("Last Name is mandatory");
			}
			// TODO Add validation for residence country
			if (Objects.isNull(country_TF) ||  country_TF.getText().isEmpty() || !isValidCountryCode(country_TF)) {
				errors.add("Address country code is not valid or missing");
			}

			// A free-text address makes the structured address optional. Without free text, the EN
			// structured address must hold data and pass its own check. It is checked with null,
			// so its own messages are dropped and only this summary is reported.
			if (isNullOrEmpty(freeAddress_TF)) {
				if (! ((Validateable) addressView.getPresenter()).containsData() ||
						! ((Validateable) addressView.getPresenter()).isValid(null) ) {
					errors.add("Address is missing for account holder");
				}
			}
		}

		boolean isValid =  errors.size() == noOfInititalErrors;
		return isValid;
	}

	/**
	 * The list button is enabled only when all three inline IN fields are empty or in_TF shows the
	 * placeholder. This keeps the user to one inline IN or the list, never both. For example,
	 * typing "123" into in_TF disables the button.
	 */
	private void handleInList() {
		if ( (isNullOrEmpty(in_TF) && isNullOrEmpty(inIssued_TF) && isNullOrEmpty(inType_TF)) || in_TF.getText().startsWith("Edit") ) {
			inList_BT.setDisable(false);
		} else {
			inList_BT.setDisable(true);
		}
	}
	
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

		// Only the IN list button gets special handling; calls for the other buttons do nothing
		// here.
		if (button == inList_BT) {
			// When the list holds data, the inline fields are locked and cleared, and in_TF shows
			// the placeholder. The placeholder keeps handleInList enabling the button and keeps
			// the in_TF listener from flagging a change.
			if (validator.containsData()) {
				in_TF.setEditable(false);
				inIssued_TF.setEditable(false);
				inType_TF.setEditable(false);
				in_TF.setText("Edit in IN List -->");
				inIssued_TF.clear();
				inType_TF.clear();
				inList_BT.setText("Edit IN List");
			} else {
				in_TF.setEditable(true);
				inIssued_TF.setEditable(true);
				inType_TF.setEditable(true);
				inList_BT.setText("IN List");
				// On unlock, in_TF is cleared only if it still holds the placeholder, so a real
				// inline IN is kept.
				if (in_TF.getText().startsWith("Edit")) {
					in_TF.clear();
				}
			}	
		}
	}

	/**
	 * The close handler is ignored because this presenter passes its own handler to the nested
	 * views in initialize.
	 */
	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
		//ignore
	}

	@Override
	public void clearForm() {

		clearTextFields();
		clearComboBoxEntries();
		// The three pop-over buttons are reset here; their tooltips are removed only after the
		// nested forms are cleared.
		resetButtonStyle(inList_BT);
		resetButtonStyle(fixAddress_BT);
		resetButtonStyle(cnfixAddress_BT);
		// Clear Inner Views
		((AddressPresenter) addressView.getPresenter()).clearForm();
		((AddressPresenter) cnAddressView.getPresenter()).clearForm();
		((CrsInPresenter) inView.getPresenter()).clearForm();

		fixAddress_BT.setTooltip(null);
		cnfixAddress_BT.setTooltip(null);
	}


	public void handleOrganisationChange() {
		changed.setValue(!changed.get());
	}

	public void handleAddressChange() {
		// The change is passed on only if the nested address presenter reports one, and the button
		// tooltip is refreshed from the new address.
		if (((AddressPresenter) addressView.getPresenter()).changedProperty().get()) {
			changed.setValue(!changed.get());
			fixAddress_BT.setTooltip(((AddressPresenter) addressView.getPresenter()).getNameForTooltip());
		}
	}

	public void handleCNAddressChange() {
		if (((AddressPresenter) cnAddressView.getPresenter()).changedProperty().get()) {
			changed.setValue(!changed.get());
			cnfixAddress_BT.setTooltip(((AddressPresenter) cnAddressView.getPresenter()).getNameForTooltip());
		}
	}

	public void handleINChange() {
		if (((CrsInPresenter) inView.getPresenter()).changedProperty().get()) {
			changed.setValue(!changed.get());
		}
	}

	@FXML
	private void handleFixAddressPopOver() {
		// The method reference lets the returned window handler call handleAddressChange on this
		// presenter. The handler is then passed to showPopOver together with the shared address
		// view.
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(fixAddress_BT, (Validateable) addressView.getPresenter(), this,
				CnOrganisationPresenter::handleAddressChange);
		showPopOver(addressView, "EN Fix Address", fixAddress_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleCNFixAddressPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(cnfixAddress_BT, (Validateable) cnAddressView.getPresenter(), this,
				CnOrganisationPresenter::handleCNAddressChange);
		showPopOver(cnAddressView, "CN Fix Address", cnfixAddress_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleINPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(inList_BT, (Validateable) inView.getPresenter(), this,
				CnOrganisationPresenter::handleINChange);
		showPopOver(inView, "IN List", inList_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}


	public OrganisationPartyType getOrganisationPartyType() {

		// The English and Chinese addresses and the IN list are read from the nested presenters.
		// They are converted through Crs3LegacyAdapter to the older types, then by cnUtils to the
		// CN types.
		Collection<? extends CountryCodeType> residenceCd = getCountryCodeList(residence_TF);

		String enName = enName_TF.getText();
		String cnName = cnName_TF.getText();
		OECDNameTypeEnumType nameType = nameType_CB.getSelectionModel().getSelectedItem();
		String phoneNo = phoneNo_TF.getText();
		String explanation = explanation_TF.getText();
		
		List<INType> tinList = cnUtils.convertINList(Crs3LegacyAdapter.toCrs1INList(((CrsInPresenter) inView.getPresenter()).getCrsInList()));

		// The list takes precedence: the inline IN fields are used only when the converted list is
		// empty and in_TF has text. In that case the one INType built from them is appended.
		if ((tinList == null || tinList.size() <= 0) && !isNullOrEmpty(in_TF)) {
			tinList.add(cnUtils.generateINType(in_TF.getText(), getCountryCode(inIssued_TF), inType_TF.getText()));
		}

		CountryCodeType addressCountryCd = getCountryCode(country_TF);

		AddressFixENType enFixAddress = cnUtils.convert(Crs3LegacyAdapter.toCrs1((((AddressPresenter) addressView.getPresenter())).getCrsAddress()));
		String enFreeAddress = freeAddress_TF.getText();

		AddressFixCNType cnFixAddress = cnUtils.convertCNAddress(Crs3LegacyAdapter.toCrs1(((AddressPresenter) cnAddressView.getPresenter()).getCrsAddress()));
		String cnFreeAddress = cnfreeAddress_TF.getText();

		OECDLegalAddressTypeEnumType legalAddressType = addressType_CB.getValue();

		return cnUtils.generateOrganisationPartyType(enName, cnName, nameType, phoneNo, residenceCd, tinList, enFixAddress, enFreeAddress, cnFixAddress, cnFreeAddress, 
				addressCountryCd, legalAddressType, explanation);
	}

	/**
	 * The form is not cleared first, so a field the party does not set may keep its previous
	 * content.
	 */
	public void setOrganisationPartyType(OrganisationPartyType party) {

		if (Objects.isNull(party))	return;

		List<CountryCodeType> resCodeList = party.getResCountryCode();
		residence_TF.setText(getCountryListAsString(resCodeList));

		//Address
		List<AddressType> addList = party.getAddress();
		if (addList != null && addList.size() > 0) {
			// Each address writes the same fields, so with several addresses a later one
			// overwrites what an earlier one set.
			for (Iterator<AddressType> iterator = addList.iterator(); iterator.hasNext(); ) {
				AddressType addr = iterator.next();
				if (Objects.nonNull(addr.getLegalAddressType())) {
					addressType_CB.getSelectionModel().select(addr.getLegalAddressType());
				}
				setTextInputControlSave(addr.getCountryCode(), country_TF);
				AddressType.AddressEN enAddress = addr.getAddressEN();
				if (Objects.nonNull(enAddress)) {
					AddressFixENType enFixAddress = enAddress.getAddressFixEN();
					if (Objects.nonNull(enFixAddress)) {
						((AddressPresenter) addressView.getPresenter()).setCrsAddress(Crs3LegacyAdapter.toCrs3(converter.convert(enFixAddress)));
						// The validData style class marks a pop-over button whose nested form was
						// filled from the party.
						fixAddress_BT.getStyleClass().add("validData");
					}
					setTextInputControlSave(enAddress.getAddressFreeEN(), freeAddress_TF);
				}
				AddressType.AddressCN cnAddress = addr.getAddressCN();
				if (Objects.nonNull(cnAddress)) {
					AddressFixCNType cnFixAddress = cnAddress.getAddressFixCN();
					if (Objects.nonNull(cnFixAddress)) {
						((AddressPresenter) cnAddressView.getPresenter()).setCrsAddress(Crs3LegacyAdapter.toCrs3(converter.convert(cnFixAddress)));
						cnfixAddress_BT.getStyleClass().add("validData");
					}
					setTextInputControlSave(cnAddress.getAddressFreeCN(), cnfreeAddress_TF);
				}
			}
		}
		// Tooltips are refreshed from the nested presenters even when the party has no address.
		fixAddress_BT.setTooltip(((AddressPresenter) addressView.getPresenter()).getNameForTooltip());
		cnfixAddress_BT.setTooltip(((AddressPresenter) cnAddressView.getPresenter()).getNameForTooltip());

		// Tin
		List<INType> tinList = party.getTIN();
		if (tinList != null && tinList.size() > 0) {
			// Exactly one non-null TIN goes into the inline fields, and the nested list is marked
			// unchanged. Two or more TINs, or a single null entry, go into the nested list
			// instead. With 3 TINs, the list is filled and in_TF shows a locked "Edit…"
			// placeholder.
			if (tinList.size() == 1  && Objects.nonNull(tinList.get(0))) {
				setTextInputControlSave(tinList.get(0).getValue(), in_TF);
				if (Objects.nonNull(tinList.get(0).getInType())) {
					setTextInputControlSave(tinList.get(0).getInType().name(), inType_TF);
				}
				setCountryCode(inIssued_TF, tinList.get(0).getIssuedBy());
				
				((CrsInPresenter) inView.getPresenter()).setChanged(false);
				in_TF.setEditable(true);
				inIssued_TF.setEditable(true);
				inType_TF.setEditable(true);
				
			} else {
				((CrsInPresenter) inView.getPresenter()).setInList(Crs3LegacyAdapter.toCrs3INList(converter.convertINList(tinList)));
				// This text starts with "Edit", so the in_TF listener neither flags a change nor
				// disables the list button.
				in_TF.setText("Edit in TIN List -->");
				inList_BT.getStyleClass().add("validData");
				inList_BT.setText("Edit TIN List");
				in_TF.setEditable(false);
				inIssued_TF.setEditable(false);
				inType_TF.setEditable(false);
			}
		}


		// Only the first name entry is shown; any further names are not loaded.
		if (Objects.nonNull(party.getName()) && ! party.getName().isEmpty() && Objects.nonNull(party.getName().get(0))) {
			NameOrganisationType name = party.getName().get(0);
			if (Objects.nonNull(name)) {
				setTextInputControlSave(name.getOrganisationNameEN(), enName_TF);
				setTextInputControlSave(name.getOrganisationNameCN(), cnName_TF);
				nameType_CB.getSelectionModel().select(name.getNameType());
			}
		}
		setTextInputControlSave(party.getPhoneNo(), phoneNo_TF);
		setTextInputControlSave(party.getExplanation(), explanation_TF);

	}
	
	
}
