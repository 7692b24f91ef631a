/*
 * Address variant in which only AddressLine1Text is required and the propOrder fixes a strict
 * sequence of six elements. SlipRecipientAddressType, by contrast, accepts any order and requires
 * four elements. Only CountryCode collapses whitespace on unmarshal; the other lines keep their
 * spacing as read.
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
 * T2202 address in which the AddressLine1Text field is required.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T2202RequiredLine1AddressType", propOrder = { "addressLine1Text", "addressLine2Text", "cityName",
		"provinceStateCode", "countryCode", "postalZipCode" })
public class T2202RequiredLine1AddressType implements Serializable {

	// Required in the schema; a null value is still simply omitted when marshalling.
	@XmlElement(name = "AddressLine1Text", required = true)
	protected String addressLine1Text;

	@XmlElement(name = "AddressLine2Text")
	protected String addressLine2Text;

	// City, province and postal code are all optional here, so an address may carry only its first
	// line.
	@XmlElement(name = "CityName")
	protected String cityName;

	@XmlElement(name = "ProvinceStateCode")
	protected String provinceStateCode;

	// The only field with the collapsing adapter: leading and trailing spaces are trimmed and
	// inner runs shrink to one space when read.
	@XmlElement(name = "CountryCode")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String countryCode;

	@XmlElement(name = "PostalZipCode")
	protected String postalZipCode;

	public String getAddressLine1Text() {
		return addressLine1Text;
	}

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
