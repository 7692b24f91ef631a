/*
 * Extends Individual with the kinds of control person. One main kind lives in a property and
 * further kinds live in an observable list. getAllCtrPersonTypes and setAllCtrPersonTypes convert
 * between this split form and a single ordered list with nulls and repeats removed. isValid checks
 * the required name, city and tax residence data, and matchesFilter widens the parent's text
 * search to the kind codes.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CarfCtrlgPersonTypeEnumType;
import ch.section11.tr.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ControlPerson extends Individual {

	private final ObjectProperty<CarfCtrlgPersonTypeEnumType> ctrPersonType = new SimpleObjectProperty<>();

	/**
	 * Observable so the UI can bind to it. Because callers edit it directly, it may hold the main
	 * kind, nulls or repeats; getAllCtrPersonTypes filters those out.
	 */
	private final ObservableList<CarfCtrlgPersonTypeEnumType> additionalCtrPersonTypes = FXCollections.observableArrayList();

	public CarfCtrlgPersonTypeEnumType getCtrPersonType() {
		return ctrPersonType.get();
	}

	public ObjectProperty<CarfCtrlgPersonTypeEnumType> ctrPersonTypeProperty() {
		return ctrPersonType;
	}

	public void setCtrPersonType(CarfCtrlgPersonTypeEnumType ctrPersonType) {

		this.ctrPersonType.set(ctrPersonType);
	}

	/**
	 * Zusaetzliche Kontrollpersonen-Arten. Die Hauptart bleibt in
	 * {@link #ctrPersonType}.
	 */
	public ObservableList<CarfCtrlgPersonTypeEnumType> getAdditionalCtrPersonTypes() {

		return additionalCtrPersonTypes;
	}

	/** Alle Arten der Kontrollperson (Hauptart voran, ohne Duplikate). */
	public List<CarfCtrlgPersonTypeEnumType> getAllCtrPersonTypes() {
		// Main kind first, then extras, skipping nulls and anything already present. For example,
		// main A with extras [A, null, B, B] gives [A, B].
		List<CarfCtrlgPersonTypeEnumType> all = new ArrayList<>();
		if (Objects.nonNull(getCtrPersonType())) {
			all.add(getCtrPersonType());
		}
		for (CarfCtrlgPersonTypeEnumType type : additionalCtrPersonTypes) {
			if (Objects.nonNull(type) && !all.contains(type)) {
				all.add(type);
			}
		}
		return all;
	}

	/** Setzt alle Arten: die erste wird Hauptart, weitere ohne Duplikate zusaetzlich. */
	public void setAllCtrPersonTypes(List<CarfCtrlgPersonTypeEnumType> types) {
		// Clearing both parts first means a null or empty input leaves no kind at all, not the old
		// values.
		additionalCtrPersonTypes.clear();
		setCtrPersonType(null);
		if (Objects.isNull(types)) {
			return;
		}
		for (CarfCtrlgPersonTypeEnumType type : types) {
			if (Objects.isNull(type)) {
				continue;
			}
			if (Objects.isNull(getCtrPersonType())) {
				setCtrPersonType(type);
			} else if (type != getCtrPersonType() && !additionalCtrPersonTypes.contains(type)) {
				additionalCtrPersonTypes.add(type);
			}
		}
	}

	/**
	 * Gueltig, wenn Nachname, Vorname und Ort ausgefuellt sind und mindestens ein
	 * Land der Steueransaessigkeit angegeben ist.
	 */
	public boolean isValid() {
		// Also requires the tax residence country list to be non-null and to hold at least one
		// entry.
		return BaseUtils.noneIsEmpty(new String[] { getLastName(), getFirstName(), getCity() })
				&& getTaxResidenceCountryCodeList() != null && !getTaxResidenceCountryCodeList().isEmpty();
	}

	/**
	 * Suche auf alle Felder der Kontrollperson inklusive der Arten.
	 */
	@Override
	public boolean matchesFilter(String content) {
		if (super.matchesFilter(content)) {
			return true;
		}
		List<String> values = new ArrayList<>();
		for (CarfCtrlgPersonTypeEnumType type : getAllCtrPersonTypes()) {
			// Matches on the XML code from value(), not on the Java constant name.
			values.add(type.value());
		}
		return matches(content, values);
	}

}
