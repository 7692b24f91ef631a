/*
 * Binds a slip recipient's postal address to XML. JAXB reads and writes the six fields directly,
 * so the getters and setters serve only Java callers. Because propOrder is empty, the elements
 * form an unordered group and may arrive in any order. Four elements are marked required, but that
 * marking only shapes the schema; the setters do not check it.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Slip recipient address.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SlipRecipientAddressType", propOrder = {})
public class SlipRecipientAddressType implements Serializable {

	/**
	 * Address line 1, required.
	 */
	@XmlElement(name = "AddressLine1Text", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String addressLine1Text;

	/**
	 * Address line 2, optional.
	 */
	@XmlElement(name = "AddressLine2Text")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String addressLine2Text;

	/**
	 * City, required.
	 */
	@XmlElement(name = "CityName", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String cityName;

	/**
	 * Province, required.
	 */
	@XmlElement(name = "ProvinceStateCode", required = true)
	protected String provinceStateCode;

	/**
	 * Country code, optional.
	 */
	@XmlElement(name = "CountryCode")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String countryCode;

	/**
	 * Postal ZIP code, required.
	 */
	@XmlElement(name = "PostalZipCode", required = true)
	protected String postalZipCode;

	// Text read from XML comes back with its ends trimmed and inner whitespace runs collapsed to
	// single spaces. A value set through the setter is written out unchanged, because the
	// adapter's marshal step returns it as given.
	public String getAddressLine1Text() {
		return addressLine1Text;
	}

	// Accepts null. A null field is left out of the marshalled XML even though the element is
	// marked required.
	public void setAddressLine1Text(final String value) {
		this.addressLine1Text = value;
	}

	public String getAddressLine2Text() {
		return addressLine2Text;
	}

	public void setAddressLine2Text(final String value) {
		this.addressLine2Text = value;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(final String value) {
		this.cityName = value;
	}

	// Unlike the other text fields, this one and the postal code have no collapsing adapter, so
	// any whitespace read from XML is kept as it is.
	public String getProvinceStateCode() {
		return provinceStateCode;
	}

	public void setProvinceStateCode(final String value) {
		this.provinceStateCode = value;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(final String value) {
		this.countryCode = value;
	}

	public String getPostalZipCode() {
		return postalZipCode;
	}

	public void setPostalZipCode(final String value) {
		this.postalZipCode = value;
	}

}
