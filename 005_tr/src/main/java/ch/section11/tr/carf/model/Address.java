/*
 * Holds one postal address as JavaFX properties so UI controls can bind to each field directly,
 * while the plain getters and setters read and write the same properties. Every string field
 * starts as an empty string, but the country code and the address type start as null until set.
 * addAddressFields flattens the fields into a caller's list in a fixed order. Further addresses
 * hang off the additionalAddresses list, which is a plain list rather than a property.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDLegalAddressTypeEnumType;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Address extends ReportItem {

	/**
	 * Free-form address text; its setter takes the parameter name freeAddress, and
	 * addAddressFields puts it last.
	 */
	protected final StringProperty additionalAddressInfo = new SimpleStringProperty("");

	protected final StringProperty street = new SimpleStringProperty("");

	protected final StringProperty buildingID = new SimpleStringProperty("");

	protected final StringProperty suiteID = new SimpleStringProperty("");

	protected final StringProperty floorID = new SimpleStringProperty("");

	protected final StringProperty district = new SimpleStringProperty("");

	protected final StringProperty pob = new SimpleStringProperty("");

	protected final StringProperty postCode = new SimpleStringProperty("");

	protected final StringProperty city = new SimpleStringProperty("");

	protected final StringProperty countrySubentity = new SimpleStringProperty("");

	/**
	 * Stays null until a country is chosen, so readers must check for null before calling value(),
	 * as addAddressFields does.
	 */
	protected final ObjectProperty<CountryCodeType> addressCountryCode = new SimpleObjectProperty<>();

	protected final ObjectProperty<OECDLegalAddressTypeEnumType> addressType = new SimpleObjectProperty<>();

	/**
	 * A plain ArrayList, not an observable list, so adding or removing entries notifies no
	 * listeners. Its getter hands out the live list, which callers change in place.
	 * addAddressFields does not descend into these addresses.
	 */
	private final List<Address> additionalAddresses = new ArrayList<>();

	public List<Address> getAdditionalAddresses() {
		return additionalAddresses;
	}

	public String getAdditionalAddressInfo() {
		return additionalAddressInfo.get();
	}

	public StringProperty additionalAddressInfoProperty() {
		return additionalAddressInfo;
	}

	/**
	 * Passing null stores null in the property, so the getter can then return null even though the
	 * field starts as an empty string.
	 */
	public void setAdditionalAddressInfo(String freeAddress) {
		this.additionalAddressInfo.set(freeAddress);
	}

	public String getStreet() {
		return street.get();
	}

	public StringProperty streetProperty() {
		return street;
	}

	public void setStreet(String street) {
		this.street.set(street);
	}

	public String getBuildingID() {
		return buildingID.get();
	}

	public StringProperty buildingIDProperty() {
		return buildingID;
	}

	public void setBuildingID(String buildingID) {
		this.buildingID.set(buildingID);
	}

	public String getSuiteID() {
		return suiteID.get();
	}

	public StringProperty suiteIDProperty() {
		return suiteID;
	}

	public void setSuiteID(String suiteID) {
		this.suiteID.set(suiteID);
	}

	public String getFloorID() {
		return floorID.get();
	}

	public StringProperty floorIDProperty() {
		return floorID;
	}

	public void setFloorID(String floorID) {
		this.floorID.set(floorID);
	}

	public String getDistrict() {
		return district.get();
	}

	public StringProperty districtProperty() {
		return district;
	}

	public void setDistrict(String district) {
		this.district.set(district);
	}

	public String getPob() {
		return pob.get();
	}

	public StringProperty pobProperty() {
		return pob;
	}

	public void setPob(String pob) {
		this.pob.set(pob);
	}

	public String getPostCode() {
		return postCode.get();
	}

	public StringProperty postCodeProperty() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode.set(postCode);
	}

	public String getCity() {
		return city.get();
	}

	public StringProperty cityProperty() {
		return city;
	}

	public void setCity(String city) {
		this.city.set(city);
	}

	public String getCountrySubentity() {
		return countrySubentity.get();
	}

	public StringProperty countrySubentityProperty() {
		return countrySubentity;
	}

	public void setCountrySubentity(String countrySubentity) {
		this.countrySubentity.set(countrySubentity);
	}

	public CountryCodeType getAddressCountryCode() {
		return addressCountryCode.get();
	}

	public ObjectProperty<CountryCodeType> addressCountryCodeProperty() {
		return addressCountryCode;
	}

	public void setAddressCountryCode(CountryCodeType addressCountryCode) {
		this.addressCountryCode.set(addressCountryCode);
	}

	public OECDLegalAddressTypeEnumType getAddressType() {
		return addressType.get();
	}

	public ObjectProperty<OECDLegalAddressTypeEnumType> addressTypeProperty() {
		return addressType;
	}

	public void setAddressType(OECDLegalAddressTypeEnumType addressType) {
		this.addressType.set(addressType);
	}

	/**
	 * Appends exactly eleven entries in this order: street, building, suite, floor, district, post
	 * office box, post code, city, country subentity, country code value, then additional info.
	 * Empty fields are added as they are, not skipped, so each position keeps its meaning. For
	 * example, an address with only city "Bern" set yields eight empty strings, "Bern" at index 7,
	 * and a null at index 9 for the missing country.
	 */
	protected void addAddressFields(List<String> parts) {
		parts.add(getStreet());
		parts.add(getBuildingID());
		parts.add(getSuiteID());
		parts.add(getFloorID());
		parts.add(getDistrict());
		parts.add(getPob());
		parts.add(getPostCode());
		parts.add(getCity());
		parts.add(getCountrySubentity());
		// The null check avoids calling value() on a missing country, but a null entry is still
		// added so that the additional info stays at index 10.
		parts.add(getAddressCountryCode() != null ? getAddressCountryCode().value() : null);
		parts.add(getAdditionalAddressInfo());
	}

}
