/*
 * Edits one individual account holder (PersonPartyType) in a JavaFX form, with five pop-over
 * sub-forms for structured names, EN and CN fixed addresses, a TIN list and birth info. initialize
 * creates the sub-views and wires listeners, and most edits then flip the inherited changed flag
 * so that anything observing it sees a change. setPersonPartyType spreads a party over the fields
 * and sub-presenters, and getPersonPartyType reads them back and builds a new party through
 * cnUtils. When a pop-over closes, its handle…Change method copies the sub-form result back into
 * the main fields and tooltips. A TIN is entered either as a single value in three fields or as a
 * list in the TIN pop-over, and each mode locks the other out.
 */
package ch.section11.tr.presentation.cn.cnindividual;

import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs.cn.AddressFixCNType;
import ch.section11.tr.crs.cn.AddressFixENType;
import ch.section11.tr.crs.cn.AddressType;
import ch.section11.tr.crs.cn.BirthInfoType;
import ch.section11.tr.crs.cn.CNCRSUtils;
import ch.section11.tr.crs.cn.CountryCodeType;
import ch.section11.tr.crs.cn.GenderEnumType;
import ch.section11.tr.crs.cn.IDTypeEnumType;
import ch.section11.tr.crs.cn.INEnumType;
import ch.section11.tr.crs.cn.INType;
import ch.section11.tr.crs.cn.NamePersonType;
import ch.section11.tr.crs.cn.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs.cn.PersonPartyType;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.birthinfo.BirthInfoPresenter;
import ch.section11.tr.presentation.birthinfo.BirthInfoView;
import ch.section11.tr.presentation.cn.AbstractCNPresenter;
import ch.section11.tr.presentation.crsin.CrsInPresenter;
import ch.section11.tr.presentation.crsin.CrsInView;
import ch.section11.tr.presentation.crsname.CrsNamePresenter;
import ch.section11.tr.presentation.crsname.CrsNameView;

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
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.stage.WindowEvent;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CnIndividualPresenter extends AbstractCNPresenter {
	final static Logger logger = LoggerFactory.getLogger(CnIndividualPresenter.class);

	/**
	 * Residence holds a list of country codes and is checked as a list, while country and
	 * tinIssued each hold one code and are checked as single codes.
	 */
	@FXML
	private TextField lastName_TF, firstName_TF, cnName_TF, residence_TF, freeAddress_TF, cnfreeAddress_TF, country_TF, tin_TF, tinIssued_TF, tinType_TF,
			nationality_TF, idNo_TF, phoneNo_TF, explanation_TF;
	@FXML
	private DatePicker birthDate_DP;
	@FXML
	private Button names_BT, tinList_BT, fixAddress_BT, cnfixAddress_BT, birthInfo_BT;
	@FXML
	private ComboBox<OECDLegalAddressTypeEnumType> addressType_CB;
	@FXML
	private ComboBox<IDTypeEnumType> idType_CB;
	@FXML
	private ComboBox<GenderEnumType> genderType_CB;

	/**
	 * The sub-views live as long as this presenter, so their contents survive closing and
	 * reopening a pop-over until clearForm empties them.
	 */
	private AddressView addressView;
	private AddressView cnAddressView;
	private CrsInView inView;
	private BirthInfoView birthInfoView;
	private CrsNameView namesView;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Every sub-presenter gets the inherited eventHandler for its close button.
		inView = new CrsInView();
		((CrsInPresenter) inView.getPresenter()).setCloseButtonListener(eventHandler);
		addressView = new AddressView();
		((AddressPresenter) addressView.getPresenter()).setCloseButtonListener(eventHandler);
		cnAddressView = new AddressView();
		((AddressPresenter) cnAddressView.getPresenter()).setCloseButtonListener(eventHandler);
		birthInfoView = new BirthInfoView();
		((BirthInfoPresenter) birthInfoView.getPresenter()).setCloseButtonListener(eventHandler);
		namesView = new CrsNameView();
		((CrsNamePresenter) namesView.getPresenter()).setCloseButtonListener(eventHandler);

		TextFields.bindAutoCompletion(residence_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(country_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(tinIssued_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(tinType_TF, INEnumType.values());

		cnUtils.fillAdressTypeCombo(addressType_CB);
		cnUtils.fillGenderTypeCombo(genderType_CB);
		cnUtils.fillIDTypeCombo(idType_CB);

		popover = createPopOver();
		// Listeners are attached only after the fields and combos are set up, so the setup above
		// cannot fire them.
		addListener();
	}

	/**
	 * Each listener flips changed instead of setting it to true, so every edit is a real value
	 * change that observers are notified of, even when changed is already true.
	 */
	private void addListener() {

		// Uppercasing re-enters this listener. Typing "ch" calls setText("CH"), and the nested
		// call sees old "ch" and new "CH". equalsIgnoreCase stops that call, so changed flips
		// once. A pure case change is ignored in the same way.
		residence_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				residence_TF.setText(newValue.toUpperCase());
				// The background is set to one colour when the list is valid and to another when
				// it is not.
				if (isValidCountryCodeList(residence_TF)) {
					residence_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					residence_TF.setStyle("-fx-background-color: #DB5427");
				}
				changed.setValue(!changed.get());
			}
		});

		// The last name is mirrored into the names sub-form so that the Structured Names pop-over
		// opens with it. buttonChange runs even when only the case changed.
		lastName_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				((CrsNamePresenter) namesView.getPresenter()).setLastName(newValue);
				changed.setValue(!changed.get());
			}
			buttonChange();
		});

		// cnName, idNo, nationality, explanation and both free-address fields only mark the form
		// as changed. Nothing validates them while the user types.
		cnName_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});

		idNo_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});

		nationality_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				changed.setValue(!changed.get());
			}
		});

		explanation_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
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

		// Unlike last name, the changed flag and buttonChange fire on every text change here,
		// including case-only changes. Only the push into the names sub-form is guarded.
		firstName_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				((CrsNamePresenter) namesView.getPresenter()).setFirstName(newValue);
			}
			changed.setValue(!changed.get());
			buttonChange();
		});

		// The picked date is sent to the birth-info sub-form so that the pop-over shows the same
		// date.
		birthDate_DP.setOnAction(event -> {
			((BirthInfoPresenter) birthInfoView.getPresenter()).setBirthDate(birthDate_DP.getValue());
			changed.setValue(!changed.get());
			buttonChange();
		});

		// Same uppercase pattern as residence, but validated as a single country code.
		country_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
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

		// Text starting with "Edit" does not count as an edit. That keeps the list-mode
		// placeholder from marking the form changed. It also applies to a TIN the user types that
		// begins with "Edit".
		tin_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			handleTinList();
			if (!tin_TF.getText().startsWith("Edit")) {
				changed.setValue(!changed.get());
			}
		});

		// Unlike the other fields, this listener has no equality guard, so every text change flips
		// changed.
		tinType_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			handleTinList();
			changed.setValue(!changed.get());
		});

		// After uppercasing and colouring, the TIN list button state is re-evaluated, because the
		// issuing country is part of that decision.
		tinIssued_TF.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				tinIssued_TF.setText(newValue.toUpperCase());
				if (isValidCountryCode(tinIssued_TF)) {
					tinIssued_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					tinIssued_TF.setStyle("-fx-background-color: #DB5427");
				}
				handleTinList();
				changed.setValue(!changed.get());
			}
		});

		// The combo listeners fire on any value change, including programmatic selects in
		// setPersonPartyType.
		addressType_CB.valueProperty().addListener((ChangeListener<OECDLegalAddressTypeEnumType>) (observable, oldValue, newValue) -> {
			changed.setValue(!changed.get());
		});

		genderType_CB.valueProperty().addListener((ChangeListener<GenderEnumType>) (observable, oldValue, newValue) -> {
			changed.setValue(!changed.get());
		});

		idType_CB.valueProperty().addListener((ChangeListener<IDTypeEnumType>) (observable, oldValue, newValue) -> {
			changed.setValue(!changed.get());
		});
	}

	// The TIN list button is only usable while no single TIN is typed in directly,
	// or while the TIN field shows the list placeholder.
	private void handleTinList() {
		// tinType is not part of the test. Example: tin "123" with an empty issuer disables the
		// button, and clearing tin again with an empty issuer enables it. The placeholder "Edit in
		// TIN List -->" keeps the button enabled.
		if ((isNullOrEmpty(tin_TF) && isNullOrEmpty(tinIssued_TF)) || tin_TF.getText().startsWith("Edit")) {
			tinList_BT.setDisable(false);
		} else {
			// While a single TIN is being typed, the list sub-form's changed flag is reset so that
			// its content is not reported as a change.
			tinList_BT.setDisable(true);
			((CrsInPresenter) inView.getPresenter()).setChanged(false);
		}
	}

	/**
	 * The checks are short-circuiting ORs, so later sub-presenters are not asked once any data is
	 * found. tinType, the three combos and the phone field are not counted except as listed, so a
	 * form with only a combo choice counts as empty.
	 */
	@Override
	public boolean containsData() {
		boolean containsData = false;
		containsData = containsData || containsData(lastName_TF);
		containsData = containsData || containsData(firstName_TF);
		containsData = containsData || containsData(residence_TF);
		containsData = containsData || containsData(freeAddress_TF);
		containsData = containsData || containsData(idNo_TF);
		containsData = containsData || containsData(phoneNo_TF);
		containsData = containsData || containsData(nationality_TF);
		containsData = containsData || containsData(explanation_TF);
		containsData = containsData || containsData(cnfreeAddress_TF);
		containsData = containsData || containsData(cnName_TF);
		containsData = containsData || containsData(country_TF);
		containsData = containsData || containsData(tin_TF);
		containsData = containsData || containsData(tinIssued_TF);
		containsData = containsData || ((Validateable) addressView.getPresenter()).containsData();
		containsData = containsData || ((Validateable) cnAddressView.getPresenter()).containsData();
		containsData = containsData || ((Validateable) inView.getPresenter()).containsData();
		containsData = containsData || ((Validateable) namesView.getPresenter()).containsData();
		containsData = containsData || ((Validateable) birthInfoView.getPresenter()).containsData();
		containsData = containsData || Objects.nonNull(birthDate_DP.getValue());
		return containsData;
	}

	/**
	 * With a null list, errors go into a local list the caller never sees, but the result still
	 * reflects them. Validity means no error was appended. Example: a caller list holding 2
	 * entries that grows to 3 gives false, while pre-existing entries never fail this form.
	 */
	@Override
	public boolean isValid(List<String> errors) {
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		int noOfInititalErrors = errors.size();

		// An empty form is valid without any field checks.
		if (containsData()) {
			if (Objects.isNull(residence_TF) || residence_TF.getText().isEmpty() || !isValidCountryCodeList(residence_TF)) {
				errors.add("residence country code is not valid or missing");
			}
			if (Objects.isNull(country_TF) || country_TF.getText().isEmpty() || !isValidCountryCode(country_TF)) {
				errors.add("Address country code is not valid or missing");
			}
			// An address is present if free text is entered or if the EN fixed-address sub-form
			// has data and validates. isValid(null) discards that sub-form's messages.
			if (isNullOrEmpty(freeAddress_TF) && (!((Validateable) addressView.getPresenter()).containsData()
					|| !((Validateable) addressView.getPresenter()).isValid(null))) {
				errors.add("Address is missing for account holder");
			}
			if (isNullOrEmpty(lastName_TF)) {
				errors.add("Last Name is mandatory");
			}
			if (isNullOrEmpty(firstName_TF)) {
				errors.add("First Name is mandatory, NFN can be added");
			}
		}
		boolean isValid = errors.size() == noOfInititalErrors;
		return isValid;
	}

	/**
	 * Only the TIN list button gets extra handling. With list data, the three TIN fields are
	 * locked and tin gets the placeholder, which through its listener keeps the button enabled
	 * without flagging a change. The issuer is cleared, but tinType keeps its text.
	 */
	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		if (button == tinList_BT) {
			if (validator.containsData()) {
				tin_TF.setEditable(false);
				tinIssued_TF.setEditable(false);
				tinType_TF.setEditable(false);
				tin_TF.setText("Edit in TIN List -->");
				tinIssued_TF.clear();
				tinList_BT.setText("Edit TIN List");
			} else {
				tin_TF.setEditable(true);
				tinIssued_TF.setEditable(true);
				tinType_TF.setEditable(true);
				tinList_BT.setText("TIN List");
				// Only the placeholder is removed when the list is empty again, so a TIN typed by
				// the user is kept.
				if (tin_TF.getText().startsWith("Edit in")) {
					tin_TF.clear();
				}
			}
		}
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

	}

	/**
	 * Every sub-presenter is cleared too, so a later getPersonPartyType cannot pick up fixed
	 * addresses, names, TINs or birth info from the previous record.
	 */
	@Override
	public void clearForm() {
		clearTextFields();
		clearComboBoxEntries();

		birthDate_DP.setValue(null);
		resetButtonStyle(names_BT);
		resetButtonStyle(tinList_BT);
		resetButtonStyle(fixAddress_BT);
		resetButtonStyle(cnfixAddress_BT);
		resetButtonStyle(birthInfo_BT);
		((AddressPresenter) addressView.getPresenter()).clearForm();
		((AddressPresenter) cnAddressView.getPresenter()).clearForm();
		((CrsInPresenter) inView.getPresenter()).clearForm();
		((BirthInfoPresenter) birthInfoView.getPresenter()).clearForm();
		((CrsNamePresenter) namesView.getPresenter()).clearForm();
		names_BT.setTooltip(null);
		fixAddress_BT.setTooltip(null);
		cnfixAddress_BT.setTooltip(null);
	}

	/**
	 * Runs when the EN address pop-over closes. It acts only if that sub-form reports a change,
	 * then refreshes the button tooltip from the entered address.
	 */
	public void handleAddressChange() {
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

	/**
	 * The TIN list has no main-form field to copy back, so only the changed flag is flipped.
	 */
	public void handleTINChange() {
		if (((CrsInPresenter) inView.getPresenter()).changedProperty().get()) {
			changed.setValue(!changed.get());
		}
	}

	/**
	 * The birth date chosen in the pop-over replaces the DatePicker value, keeping both in step in
	 * this direction as well.
	 */
	public void handleBirthdateChange() {
		if (((BirthInfoPresenter) birthInfoView.getPresenter()).changedProperty().get()) {
			changed.setValue(!changed.get());
			birthDate_DP.setValue(((BirthInfoPresenter) birthInfoView.getPresenter()).getBirthDateAsLocalDate());
		}
	}

	/**
	 * Writing the names back fires the last and first name listeners, which push the same values
	 * into the names sub-form again.
	 */
	public void handleNameChange() {
		if (((CrsNamePresenter) namesView.getPresenter()).changedProperty().get()) {
			changed.setValue(!changed.get());
			lastName_TF.setText(((CrsNamePresenter) namesView.getPresenter()).getLastName());
			firstName_TF.setText(((CrsNamePresenter) namesView.getPresenter()).getFirstName());
			names_BT.setTooltip(((CrsNamePresenter) namesView.getPresenter()).getNameForTooltip());
		}
	}

	/**
	 * Restyles the names and birth-info buttons according to whether their sub-forms hold data.
	 */
	public void buttonChange() {
		setButtonStyleClass(names_BT, (Validateable) namesView.getPresenter());
		setButtonStyleClass(birthInfo_BT, (Validateable) birthInfoView.getPresenter());
	};

	/**
	 * Each pop-over handler builds a close handler from the base class that restyles its button
	 * from the sub-presenter and then calls the matching handle…Change method on this presenter.
	 */
	@FXML
	private void handleFixAddressPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(fixAddress_BT, (Validateable) addressView.getPresenter(), this,
				CnIndividualPresenter::handleAddressChange);
		showPopOver(addressView, "EN Fix Address", fixAddress_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleCNFixAddressPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(cnfixAddress_BT, (Validateable) cnAddressView.getPresenter(), this,
				CnIndividualPresenter::handleCNAddressChange);
		showPopOver(cnAddressView, "CN Fix Address", cnfixAddress_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleNamesPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(names_BT, (Validateable) namesView.getPresenter(), this,
				CnIndividualPresenter::handleNameChange);
		showPopOver(namesView, "Structured Names", names_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleTINPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(tinList_BT, (Validateable) inView.getPresenter(), this,
				CnIndividualPresenter::handleTINChange);
		showPopOver(inView, "TIN List", tinList_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleBirthInfoPopOver() {
		EventHandler<WindowEvent> eve = generateButtonStyleEventHandler(birthInfo_BT, (Validateable) birthInfoView.getPresenter(), this,
				CnIndividualPresenter::handleBirthdateChange);
		// Birth info is the only pop-over anchored below its button.
		showPopOver(birthInfoView, "Birth Info", birthInfo_BT, PopOver.ArrowLocation.BOTTOM_CENTER, eve);
	}

	/**
	 * A null party leaves the form unchanged. Only the first entry of the name list is used.
	 */
	public void setPersonPartyType(PersonPartyType party) {
		if (Objects.isNull(party)) {
			return;
		}

		if (Objects.nonNull(party.getName()) && party.getName().size() > 0 && Objects.nonNull(party.getName().get(0))) {
			NamePersonType enName = party.getName().get(0);
			if (Objects.nonNull(enName)) {
				setTextInputControlSave(enName.getLastName(), lastName_TF);
				setTextInputControlSave(enName.getFirstName(), firstName_TF);
				setTextInputControlSave(enName.getNameCN(), cnName_TF);
			}
		}
		// The tooltip is read from the names sub-form, which is filled through the last and first
		// name listeners rather than from party directly.
		names_BT.setTooltip(((CrsNamePresenter) namesView.getPresenter()).getNameForTooltip());
		genderType_CB.getSelectionModel().select(party.getGender());
		setTextInputControlSave(party.getPhoneNo(), phoneNo_TF);

		setTextInputControlSave(party.getIDNumber(), idNo_TF);
		idType_CB.getSelectionModel().select(party.getIDType());

		List<CountryCodeType> resCodeList = party.getResCountryCode();
		residence_TF.setText(getCountryListAsString(resCodeList));

		nationality_TF.setText(getCountryListAsString(party.getNationality()));

		List<AddressType> addList = party.getAddress();
		if (addList != null && addList.size() > 0) {
			// Every address is visited, and each overwrites the country and free-address fields,
			// so with several addresses the last one's values win there. A null legal address type
			// keeps the previous combo selection.
			for (Iterator<AddressType> iterator = addList.iterator(); iterator.hasNext();) {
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
		fixAddress_BT.setTooltip(((AddressPresenter) addressView.getPresenter()).getNameForTooltip());
		cnfixAddress_BT.setTooltip(((AddressPresenter) cnAddressView.getPresenter()).getNameForTooltip());

		List<INType> tinList = party.getTIN();
		if (tinList != null && tinList.size() > 0) {
			// Exactly one non-null TIN is shown in the three single-value fields and keeps them
			// editable. Any other non-empty list, such as two entries, goes to the TIN sub-form
			// and switches to list mode with the placeholder.
			if (tinList.size() == 1 && Objects.nonNull(tinList.get(0))) {
				setTextInputControlSave(tinList.get(0).getValue(), tin_TF);
				if (Objects.nonNull(tinList.get(0).getInType())) {
					setTextInputControlSave(tinList.get(0).getInType().name(), tinType_TF);
				}
				setCountryCode(tinIssued_TF, tinList.get(0).getIssuedBy());
				((CrsInPresenter) inView.getPresenter()).setChanged(false);
				tin_TF.setEditable(true);
				tinIssued_TF.setEditable(true);
				tinType_TF.setEditable(true);
			} else {
				((CrsInPresenter) inView.getPresenter()).setInList(Crs3LegacyAdapter.toCrs3INList(converter.convertINList(tinList)));
				tin_TF.setText("Edit in TIN List -->");
				tinList_BT.getStyleClass().add("validData");
				tinList_BT.setText("Edit TIN List");
				tin_TF.setEditable(false);
				tinIssued_TF.setEditable(false);
				tinType_TF.setEditable(false);
			}
		}

		((BirthInfoPresenter) birthInfoView.getPresenter()).setCRSBirthInfo(Crs3LegacyAdapter.toCrs3(converter.convert(party.getBirthInfo())));
		birthDate_DP.setValue(((BirthInfoPresenter) birthInfoView.getPresenter()).getBirthDateAsLocalDate());
		setTextInputControlSave(party.getExplanation(), explanation_TF);
	}

	public PersonPartyType getPersonPartyType() {
		// The TIN sub-form list takes precedence. In list mode tin_TF holds only the placeholder,
		// and it is ignored because the list is non-empty.
		List<INType> tinList = cnUtils.convertINList(Crs3LegacyAdapter.toCrs1INList(((CrsInPresenter) inView.getPresenter()).getCrsInList()));
		if (tinList == null || tinList.size() <= 0) {
			if (!isNullOrEmpty(tin_TF)) {
				// With an empty list and a typed TIN, one entry is built from the value, the
				// issuing country and the type text.
				tinList.add(cnUtils.generateINType(tin_TF.getText(), getCountryCode(tinIssued_TF), tinType_TF.getText()));

			}
		}

		String freeAddress = freeAddress_TF.getText();
		String cnFreeAddress = cnfreeAddress_TF.getText();
		// Names come from the structured names sub-form rather than the text fields. The CN name
		// is added from its own field, with empty text stored as null.
		NamePersonType name = cnUtils.convert(Crs3LegacyAdapter.toCrs1(((CrsNamePresenter) namesView.getPresenter()).getStructuredName()));
		name.setNameCN(CNCRSUtils.convertZeroLengthToNull(cnName_TF.getText()));

		// Both fixed addresses are converted back from the sub-forms' CRS3 form to CRS1 and then
		// to the CN types.
		AddressFixENType enFixAddress = cnUtils.convert(Crs3LegacyAdapter.toCrs1(((AddressPresenter) addressView.getPresenter()).getCrsAddress()));
		AddressFixCNType cnFixAddress = cnUtils.convertCNAddress(Crs3LegacyAdapter.toCrs1(((AddressPresenter) cnAddressView.getPresenter()).getCrsAddress()));
		CountryCodeType addressCountryCd = getCountryCode(country_TF);
		OECDLegalAddressTypeEnumType legalAddressType = addressType_CB.getValue();
		GenderEnumType gender = genderType_CB.getValue();
		String phoneNo = phoneNo_TF.getText();
		IDTypeEnumType idType = idType_CB.getValue();
		String idNumber = idNo_TF.getText();
		// Residence and nationality are parsed as lists of country codes.
		Collection<? extends CountryCodeType> residenceCd = getCountryCodeList(residence_TF);
		Collection<? extends CountryCodeType> nationalities = getCountryCodeList(nationality_TF);
		BirthInfoType birthInfo = cnUtils.convert(Crs3LegacyAdapter.toCrs1(((BirthInfoPresenter) birthInfoView.getPresenter()).getCRSBirthInfo()));

		String explanation = explanation_TF.getText();

		// All collected values are handed to cnUtils, which assembles the new party.
		PersonPartyType party = cnUtils.generatePersonPartyType(tinList, freeAddress, enFixAddress, cnFreeAddress, cnFixAddress, name, addressCountryCd,
				gender, phoneNo, idNumber, idType, residenceCd, nationalities, birthInfo, explanation, legalAddressType);
		return party;
	}

}
