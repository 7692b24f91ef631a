/*
 * Backs the form for one individual account holder. It has inline fields for the names, residence
 * countries, address country, free-text address, a single TIN and the birth date, plus four
 * popovers for structured names, fixed address, TIN list and birth info, each run by its own
 * sub-presenter. Inline edits are copied into the matching sub-presenter, and the popover
 * callbacks copy data back into the inline fields. setPersonPartyType fills both layers from a
 * PersonPartyType, and getPersonPartyType builds one from them. Edits toggle the inherited changed
 * flag so that observers see a change event.
 */
package ch.section11.tr.presentation.crsindividual;

import ch.section11.tr.crs3.Crs3LegacyAdapter;
import ch.section11.tr.Validateable;
import ch.section11.tr.business.crs.CRSHelper;
import ch.section11.tr.crs3.AddressFixType;
import ch.section11.tr.crs3.AddressType;
import ch.section11.tr.crs3.CountryCodeType;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.crs3.OECDLegalAddressTypeEnumType;
import ch.section11.tr.crs3.PersonPartyType;
import ch.section11.tr.crs3.TINType;
import ch.section11.tr.crs.hk.HKUtils;
import ch.section11.tr.model.crs.CRSConfiguration;
import ch.section11.tr.presentation.address.AddressPresenter;
import ch.section11.tr.presentation.address.AddressView;
import ch.section11.tr.presentation.birthinfo.BirthInfoPresenter;
import ch.section11.tr.presentation.birthinfo.BirthInfoView;
import ch.section11.tr.presentation.crs.AbstractCRSPresenter;
import ch.section11.tr.presentation.crsname.CrsNamePresenter;
import ch.section11.tr.presentation.crsname.CrsNameView;
import ch.section11.tr.presentation.tin.TinPresenter;
import ch.section11.tr.presentation.tin.TinView;

import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.stage.WindowEvent;

import javax.inject.Inject;
import javax.xml.bind.JAXBElement;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsIndividualPresenter extends AbstractCRSPresenter {

	static final Logger logger = LoggerFactory.getLogger(CrsIndividualPresenter.class);

	@Inject
	CRSConfiguration config;

	@Inject
	CRSHelper crsHelper;

	@Inject
	Crs3Utils crsUtils;

	@Inject
	HKUtils hkUtils;

	@FXML
	private TextField			lastName_TF;

	@FXML
	private TextField			firstName_TF;

	@FXML
	private TextField			residence_TF;

	@FXML
	private TextField			freeAddress_TF;

	@FXML
	private TextField			country_TF;

	@FXML
	private TextField			tin_TF;

	@FXML
	private TextField			tinIssued_TF;

	@FXML
	private TextField			tinType_TF;

	@FXML
	private DatePicker			birthDate_DP;

	@FXML
	private Button				names_BT;

	@FXML
	private Button				tinList_BT;

	@FXML
	private Button				fixAddress_BT;

	@FXML
	private Button				birthInfo_BT;

	@FXML
	private ComboBox<OECDLegalAddressTypeEnumType> addressType_CB;

	private AddressView			addressView;

	private TinView				tinView;

	private BirthInfoView		birthInfoView;

	private CrsNameView			namesView;

	/**
	 * When true, the TIN type field is shown, counted by containsData and passed into the
	 * generated TIN. It starts false, so callers enable it through setUrugay.
	 */
	private BooleanProperty		isUrugay	= new SimpleBooleanProperty(false);

	public void setUrugay(boolean isUru) {
		this.isUrugay.set(isUru);
	}

	/**
	 * The sub-views must be built here before addListener runs, because the name and birth-date
	 * listeners push values into their presenters. Each sub-presenter gets the inherited
	 * eventHandler as its close-button listener, and the TIN popover is put in non-US mode.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		this.tinView = new TinView();
		((TinPresenter) this.tinView.getPresenter()).setCloseButtonListener(this.eventHandler);
		((TinPresenter) this.tinView.getPresenter()).setUsTinMode(false);

		this.addressView = new AddressView();
		((AddressPresenter) this.addressView.getPresenter()).setCloseButtonListener(this.eventHandler);

		this.birthInfoView = new BirthInfoView();
		((BirthInfoPresenter) this.birthInfoView.getPresenter()).setCloseButtonListener(this.eventHandler);

		this.namesView = new CrsNameView();
		((CrsNamePresenter) this.namesView.getPresenter()).setCloseButtonListener(this.eventHandler);

		TextFields.bindAutoCompletion(this.residence_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(this.country_TF, CountryCodeType.values());
		TextFields.bindAutoCompletion(this.tinIssued_TF, CountryCodeType.values());
		// The TIN type field offers a fixed list of three suggestions instead of country codes.
		TextFields.bindAutoCompletion(this.tinType_TF, "US GIIN", "TIN", "EIN");
		this.crsHelper.fillAdressTypeCombo(this.addressType_CB);

		this.popover = this.createPopOver();

		// The binding keeps the TIN type field hidden unless the flag is set, and it follows later
		// changes to the flag.
		this.tinType_TF.visibleProperty().bind(this.isUrugay);

		this.addListener();

	}

	private void addListener() {
		// Uppercasing inside the listener fires it again, and the case-insensitive comparison
		// stops the loop. Typing 'ch' sets 'CH'; the second call sees old 'ch' and new 'CH' as
		// equal and does nothing. Residence may hold several codes, so it is checked with the list
		// validator.
		this.residence_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				this.residence_TF.setText(newValue.toUpperCase());
				if (this.isValidCountryCodeList(this.residence_TF)) {
					this.residence_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					this.residence_TF.setStyle("-fx-background-color: #DB5427");
				}
				// The changed flag is toggled rather than set to true, because a JavaFX property
				// only notifies change listeners when its value actually differs.
				this.changed.setValue(!this.changed.get());
			}
		});

		this.lastName_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				((CrsNamePresenter) this.namesView.getPresenter()).setLastName(newValue);
				this.changed.setValue(!this.changed.get());
			}
			// This runs on every text event, even a case-only change, so the names and birth-info
			// button styles stay current.
			this.buttonChange();
		});

		this.freeAddress_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				this.changed.setValue(!this.changed.get());
			}
		});

		this.firstName_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				((CrsNamePresenter) this.namesView.getPresenter()).setFirstName(newValue);
			}
			// Here the toggle and the button update happen on every text event, including null or
			// case-only changes.
			this.changed.setValue(!this.changed.get());
			this.buttonChange();
		});

		// The date picker reports through its action event rather than a text property, and the
		// chosen date is mirrored into the birth-info popover.
		this.birthDate_DP.setOnAction((handler) -> {
			((BirthInfoPresenter) this.birthInfoView.getPresenter()).setBirthDate(this.birthDate_DP.getValue());
			this.changed.setValue(!this.changed.get());
			this.buttonChange();
		});

		// This follows the same uppercase-and-highlight pattern as residence, but the address
		// country must be a single valid code.
		this.country_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				this.country_TF.setText(newValue.toUpperCase());
				if (this.isValidCountryCode(this.country_TF)) {
					this.country_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					this.country_TF.setStyle("-fx-background-color: #DB5427");
				}
				this.changed.setValue(!this.changed.get());
			}
		});

		this.tin_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			this.handleTinList();
			// Text that starts with "Edit" is the TIN-list placeholder set by the code, so it does
			// not count as a change.
			if (!this.tin_TF.getText().startsWith("Edit")) {
				this.changed.setValue(!this.changed.get());
			}
		});

		this.tinType_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			this.handleTinList();
			this.changed.setValue(!this.changed.get());
		});

		this.tinIssued_TF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
				this.tinIssued_TF.setText(newValue.toUpperCase());
				if (this.isValidCountryCode(this.tinIssued_TF)) {
					this.tinIssued_TF.setStyle("-fx-background-color: #FEFEFE");
				} else {
					this.tinIssued_TF.setStyle("-fx-background-color: #DB5427");
				}
				// A change of issuer affects whether the TIN List button is enabled, so that is
				// re-evaluated before the changed flag is toggled.
				this.handleTinList();
				this.changed.setValue(!this.changed.get());
			}
		});

		this.addressType_CB.valueProperty().addListener((ObservableValue<? extends OECDLegalAddressTypeEnumType> observable, OECDLegalAddressTypeEnumType oldValue, OECDLegalAddressTypeEnumType newValue) -> {
			this.changed.setValue(!this.changed.get());
		});
	}

	/**
	 * The TIN List button is usable only when both inline TIN fields are empty or the TIN field
	 * shows the placeholder. Once an inline TIN or issuer is typed, the list is locked and its
	 * presenter's changed flag is cleared. For example, TIN '123' with an empty issuer disables
	 * the button, and clearing '123' enables it again.
	 */
	private void handleTinList() {
		if ((isNullOrEmpty(this.tin_TF) && isNullOrEmpty(this.tinIssued_TF)) || this.tin_TF.getText().startsWith("Edit")) {
			this.tinList_BT.setDisable(false);
		} else {
			this.tinList_BT.setDisable(true);
			((TinPresenter) this.tinView.getPresenter()).setChanged(false);
		}
	}

	@Override
	public boolean containsData() {
		// The checks combine with short-circuit OR, so they stop at the first source that holds
		// data. Inline fields, the four sub-presenters and the birth date all count.
		boolean containsData = false;
		containsData = containsData || this.containsData(this.lastName_TF);
		containsData = containsData || this.containsData(this.firstName_TF);
		containsData = containsData || this.containsData(this.residence_TF);
		containsData = containsData || this.containsData(this.freeAddress_TF);
		containsData = containsData || this.containsData(this.country_TF);
		containsData = containsData || this.containsData(this.tin_TF);
		containsData = containsData || this.containsData(this.tinIssued_TF);

		// The TIN type field only counts while it is shown.
		if (this.isUrugay.get()) {
			containsData = containsData || this.containsData(this.tinType_TF);
		}

		containsData = containsData || ((Validateable) this.addressView.getPresenter()).containsData();
		containsData = containsData || ((Validateable) this.tinView.getPresenter()).containsData();
		containsData = containsData || ((Validateable) this.namesView.getPresenter()).containsData();
		containsData = containsData || ((Validateable) this.birthInfoView.getPresenter()).containsData();
		containsData = containsData || Objects.nonNull(this.birthDate_DP.getValue());
		return containsData;
	}

	@Override
	public boolean isValid(List<String> errors) {
		// A null list is replaced by a local one so that errors can still be counted, but the
		// caller then cannot read them.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<>();
		}
		// Validity is judged by how many messages this call adds, so a caller may pass a list that
		// already holds errors from other forms.
		final int noOfInititalErrors = errors.size();
		// An entirely empty form adds no errors and is therefore valid.
		if (this.containsData()) {

			if (Objects.isNull(this.residence_TF) || this.residence_TF.getText().isEmpty() || !this.isValidCountryCodeList(this.residence_TF)) {
				errors.add("residence country code is not valid or missing");
			}
			if (Objects.isNull(this.country_TF) || this.country_TF.getText().isEmpty() || !this.isValidCountryCode(this.country_TF)) {
				errors.add("Address country code is not valid or missing");
			}
			// An address is satisfied either by free text or by a structured address that has data
			// and validates. The nested isValid(null) call keeps its messages out of this list.
			if (this.isNullOrEmpty(this.freeAddress_TF) && (!((Validateable) this.addressView.getPresenter()).containsData() || !((Validateable) this.addressView.getPresenter()).isValid(null))) {
				errors.add("Address is missing for account holder");
			}
			if (this.isNullOrEmpty(this.lastName_TF)) {
				errors.add("Last Name is mandatory");
			}
			if (this.isNullOrEmpty(this.firstName_TF)) {
				errors.add("First Name is mandatory, NFN can be added");
			}
		}
		final boolean isValid = errors.size() == noOfInititalErrors;
		return isValid;
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {
		// Only the TIN List button gets extra handling. When the list holds entries, the inline
		// TIN fields are locked, the TIN field shows the placeholder and the issuer is cleared.
		if (button == this.tinList_BT) {
			if (validator.containsData()) {
				this.tin_TF.setEditable(false);
				this.tinIssued_TF.setEditable(false);
				this.tinType_TF.setEditable(false);
				this.tin_TF.setText("Edit in TIN List -->");
				this.tinIssued_TF.clear();
				this.tinList_BT.setText("Edit TIN List");
			} else {
				this.tin_TF.setEditable(true);
				this.tinIssued_TF.setEditable(true);
				this.tinType_TF.setEditable(true);
				this.tinList_BT.setText("TIN List");
				// Only the placeholder is cleared, so a TIN typed inline survives when the list is
				// empty.
				if (this.tin_TF.getText().startsWith("Edit in")) {
					this.tin_TF.clear();
				}
			}
		}
	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

	}

	@Override
	public void clearForm() {
		// This resets the inline fields, button styles, address type selection, all four
		// sub-presenters and the two tooltips. The field listeners fire as each text is cleared.
		this.lastName_TF.clear();
		this.firstName_TF.clear();
		this.residence_TF.clear();
		this.freeAddress_TF.clear();
		this.country_TF.clear();
		this.tin_TF.clear();
		this.tinIssued_TF.clear();
		this.tinType_TF.clear();
		this.birthDate_DP.setValue(null);

		this.resetButtonStyle(this.names_BT);
		this.resetButtonStyle(this.tinList_BT);
		this.resetButtonStyle(this.fixAddress_BT);
		this.resetButtonStyle(this.birthInfo_BT);
		this.addressType_CB.getSelectionModel().clearSelection();
		((AddressPresenter) this.addressView.getPresenter()).clearForm();
		((TinPresenter) this.tinView.getPresenter()).clearForm();
		((BirthInfoPresenter) this.birthInfoView.getPresenter()).clearForm();
		((CrsNamePresenter) this.namesView.getPresenter()).clearForm();
		this.names_BT.setTooltip(null);
		this.fixAddress_BT.setTooltip(null);
	}

	public void handleAddressChange() {
		// This is the callback handed to generateButtonStyleEventHandler in
		// handleFixAddressPopOver. It acts only if the address presenter reports a change, and
		// then it refreshes the button tooltip.
		if (((AddressPresenter) this.addressView.getPresenter()).changedProperty().get()) {
			this.changed.setValue(!this.changed.get());
			this.fixAddress_BT.setTooltip(((AddressPresenter) this.addressView.getPresenter()).getNameForTooltip());
		}
	}

	public void handleTINChange() {
		if (((TinPresenter) this.tinView.getPresenter()).changedProperty().get()) {
			this.changed.setValue(!this.changed.get());
		}
	}

	public void handleBirthdateChange() {
		if (((BirthInfoPresenter) this.birthInfoView.getPresenter()).changedProperty().get()) {
			this.changed.setValue(!this.changed.get());
			// The birth date held by the popover is copied back into the inline date picker.
			this.birthDate_DP.setValue(((BirthInfoPresenter) this.birthInfoView.getPresenter()).getBirthDateAsLocalDate());
		}
	}

	public void handleNameChange() {
		if (((CrsNamePresenter) this.namesView.getPresenter()).changedProperty().get()) {
			this.changed.setValue(!this.changed.get());
			// Setting the inline name fields fires their listeners, which push the same values
			// back into the names presenter.
			this.lastName_TF.setText(((CrsNamePresenter) this.namesView.getPresenter()).getLastName());
			this.firstName_TF.setText(((CrsNamePresenter) this.namesView.getPresenter()).getFirstName());
			this.names_BT.setTooltip(((CrsNamePresenter) this.namesView.getPresenter()).getNameForTooltip());
		}
	}

	/**
	 * This restyles the names and birth-info buttons through the inherited setButtonStyleClass,
	 * passing each popover's presenter as the validator.
	 */
	public void buttonChange() {
		this.setButtonStyleClass(this.names_BT, (Validateable) this.namesView.getPresenter());
		this.setButtonStyleClass(this.birthInfo_BT, (Validateable) this.birthInfoView.getPresenter());
	}

	@FXML
	private void handleFixAddressPopOver() {
		// The generated handler is given the button, the address presenter and handleAddressChange
		// as its callback. It is then passed to showPopOver along with the view, title and arrow
		// position.
		EventHandler<WindowEvent> eve = this.generateButtonStyleEventHandler(this.fixAddress_BT, (Validateable) this.addressView.getPresenter(), this, CrsIndividualPresenter::handleAddressChange);
		this.showPopOver(this.addressView, "Fix Address", this.fixAddress_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleNamesPopOver() {
		EventHandler<WindowEvent> eve = this.generateButtonStyleEventHandler(this.names_BT, (Validateable) this.namesView.getPresenter(), this, CrsIndividualPresenter::handleNameChange);
		this.showPopOver(this.namesView, "Structured Names", this.names_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleTINPopOver() {
		EventHandler<WindowEvent> eve = this.generateButtonStyleEventHandler(this.tinList_BT, (Validateable) this.tinView.getPresenter(), this, CrsIndividualPresenter::handleTINChange);
		this.showPopOver(this.tinView, "TIN List", this.tinList_BT, PopOver.ArrowLocation.RIGHT_CENTER, eve);
	}

	@FXML
	private void handleBirthInfoPopOver() {
		EventHandler<WindowEvent> eve = this.generateButtonStyleEventHandler(this.birthInfo_BT, (Validateable) this.birthInfoView.getPresenter(), this, CrsIndividualPresenter::handleBirthdateChange);
		// Birth info opens below its button, while the other three popovers open to the right.
		this.showPopOver(this.birthInfoView, "Birth Info", this.birthInfo_BT, PopOver.ArrowLocation.BOTTOM_CENTER, eve);
	}

	public void setPersonPartyType(PersonPartyType party) {

		// A null party leaves the form unchanged.
		if (Objects.isNull(party)) {
			return;
		}

		List<CountryCodeType> resCodeList = party.getResCountryCode();
		this.residence_TF.setText(this.getCountryListAsString(resCodeList));

		List<AddressType> addList = party.getAddress();
		if ((addList != null) && (addList.size() > 0)) {
			// With several addresses, each one in turn overwrites the address type, country and
			// free address it holds, so the last one wins.
			for (final Iterator<AddressType> iterator = addList.iterator(); iterator.hasNext();) {
				AddressType addr = iterator.next();
				if (Objects.nonNull(addr.getLegalAddressType())) {
					this.addressType_CB.getSelectionModel().select(addr.getLegalAddressType());
				}
				List<JAXBElement<?>> elements = addr.getContent();
				for (final JAXBElement<?> jaxbElement : elements) {
					// Address content is a list of JAXB elements told apart by XML local name.
					// Country and free text go to the inline fields, and a fixed address goes to
					// the popover and marks its button valid.
					if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
						if (jaxbElement.getValue() != null) {
							this.country_TF.setText(jaxbElement.getValue().toString());
						}
					} else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
						if (jaxbElement.getValue() != null) {
							this.freeAddress_TF.setText(jaxbElement.getValue().toString());
						}
					} else if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
						if (jaxbElement.getValue() != null) {
							((AddressPresenter) this.addressView.getPresenter()).setCrsAddress((AddressFixType) jaxbElement.getValue());
							this.fixAddress_BT.getStyleClass().add("validData");
						}
					}
				}
			}
		}

		// Only the first name entry is loaded, and the inline name fields are then filled from the
		// names presenter.
		if (Objects.nonNull(party.getName()) && party.getName().size() > 0 && Objects.nonNull(party.getName().get(0))) {
			((CrsNamePresenter) this.namesView.getPresenter()).setStucturedName(party.getName().get(0));
			this.lastName_TF.setText(((CrsNamePresenter) this.namesView.getPresenter()).getLastName());
			this.firstName_TF.setText(((CrsNamePresenter) this.namesView.getPresenter()).getFirstName());
		}

		List<TINType> tinList = party.getTIN();

		if ((tinList != null) && (tinList.size() > 0)) {
			// A single non-null TIN is shown inline and its fields stay editable. Two or more
			// TINs, or a single entry that is null, go to the TIN list, with the inline fields
			// locked behind the placeholder.
			if (tinList.size() == 1 && Objects.nonNull(tinList.get(0))) {
				this.setTextInputControlSave(tinList.get(0).getValue(), this.tin_TF);
				this.setTextInputControlSave(tinList.get(0).getINType(), this.tinType_TF);
				this.setCountryCode(this.tinIssued_TF, tinList.get(0).getIssuedBy());
				((TinPresenter) this.tinView.getPresenter()).setChanged(false);
				this.tin_TF.setEditable(true);
				this.tinIssued_TF.setEditable(true);
				this.tinType_TF.setEditable(true);
			} else {
				((TinPresenter) this.tinView.getPresenter()).setCRSTinList(tinList);
				this.tin_TF.setText("Edit in TIN List -->");
				this.tinList_BT.getStyleClass().add("validData");
				this.tinList_BT.setText("Edit TIN List");
				this.tin_TF.setEditable(false);
				this.tinIssued_TF.setEditable(false);
				this.tinType_TF.setEditable(false);
			}
		}

		((BirthInfoPresenter) this.birthInfoView.getPresenter()).setCRSBirthInfo(party.getBirthInfo());
		// The picker reads the date back from the presenter rather than from the party directly.
		this.birthDate_DP.setValue(((BirthInfoPresenter) this.birthInfoView.getPresenter()).getBirthDateAsLocalDate());

		this.names_BT.setTooltip(((CrsNamePresenter) this.namesView.getPresenter()).getNameForTooltip());
		this.fixAddress_BT.setTooltip(((AddressPresenter) this.addressView.getPresenter()).getNameForTooltip());

	}

	public PersonPartyType getPersonPartyType() {

		PersonPartyType.BirthInfo birthInfo = ((BirthInfoPresenter) this.birthInfoView.getPresenter()).getCRSBirthInfo();

		List<TINType> tinList = ((TinPresenter) this.tinView.getPresenter()).getCRSTinList();
		// The inline TIN is used only when the TIN list is empty and a TIN was typed, and its type
		// is included only when the flag is set.
		if (tinList == null || tinList.size() <= 0) {
			if (!this.isNullOrEmpty(this.tin_TF)) {
				if (this.isUrugay.get())
					tinList.add(this.crsUtils.generateCrsTinType(this.tin_TF.getText(), this.getCountryCode(this.tinIssued_TF), this.tinType_TF.getText()));
				else
					tinList.add(this.crsUtils.generateCrsTinType(this.tin_TF.getText(), this.getCountryCode(this.tinIssued_TF)));
			}
		}

		String freeAddress = this.freeAddress_TF.getText();
		AddressFixType fixAddress = ((AddressPresenter) this.addressView.getPresenter()).getCrsAddress();
		CountryCodeType addressCountryCd = this.getCountryCode(this.country_TF);

		NamePersonType name = ((CrsNamePresenter) this.namesView.getPresenter()).getStructuredName();

		Collection<? extends CountryCodeType> residenceCd = this.getCountryCodeList(this.residence_TF);

		// This form never collects nationalities, so null is passed.
		Collection<? extends CountryCodeType> nationalities = null;

		// The address type is null if none is selected in the combo box.
		return this.crsUtils.generatePersonPartyType(birthInfo, tinList, freeAddress, fixAddress, addressCountryCd, name, residenceCd, nationalities,
			this.addressType_CB.getValue());

	}

	public ch.section11.tr.crs2.hk.PersonPartyType getHKPersonPartyType() {
		// This builds the current CRS party, converts it with Crs3LegacyAdapter.toCrs1, and then
		// converts that result with hkUtils.
		return this.hkUtils.convert(Crs3LegacyAdapter.toCrs1(this.getPersonPartyType()));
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
