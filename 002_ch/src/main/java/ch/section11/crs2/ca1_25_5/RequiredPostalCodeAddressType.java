/*
 * Holds a postal address for XML binding through JAXB, where only the postal code element is
 * marked required and the other five are optional strings. Because access is by field, JAXB reads
 * and writes the six fields directly, and the getters and setters serve only Java callers. The
 * propOrder list fixes the element order on output and must name every bound field by its field
 * name; renaming a field without updating that list makes JAXB context creation fail.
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
 * 
 * +--AddressLine1Text+----+--(0:1)+--AN35
 * +--AddressLine2Text+----+--(0:1)+--AN5
 * +--CityName+------------+--(0:1)+--AN28
 * +--ProvinceStateCode+---+--(0:1)+--AN2
 * +--CountryCode+---------+--(0:1)+--A2
 * +--PostalZipCode+-------+--(1:1)+--AN10
 * 
 *
 */
@XmlType(name = "RequiredPostalCodeAddressType", propOrder = {
    "addressLine1Text",                       // 0:1
    "addressLine2Text",                       // 0:1
    "cityName",                               // 0:1
    "provinceStateCode",                      // 0:1
    "countryCode",                            // 0:1
    "postalZipCode"                           // 1:1
})
@XmlAccessorType(XmlAccessType.FIELD)
public class RequiredPostalCodeAddressType 
		implements Serializable {
	
	@XmlElement(
			name = "AddressLine1Text",
			required = false) 
	protected String addressLine1Text;
	
	@XmlElement(
			name = "AddressLine2Text",
			required = false) 
	protected String addressLine2Text;
	
	@XmlElement(
			name = "CityName",
			required = false) 
	protected String cityName;
	
	@XmlElement(
			name = "ProvinceStateCode",
			required = false) 
	protected String provinceStateCode;
	
	// The country code is read as a token through CollapsedStringAdapter, so outer whitespace is
	// trimmed and inner runs fold to one space on unmarshal, which the plain string fields above
	// do not get.
	@XmlElement(
			name = "CountryCode",
			required = false) 
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name="token")
	protected String countryCode;
	
	// required = true shapes the schema only; the setter takes null and nothing in this class
	// rejects it. On unmarshal the adapter turns "  K1A   0B1 " into "K1A 0B1".
	@XmlElement(
			name = "PostalZipCode",
			required = true) 
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name="token")
	protected String postalZipCode;

	public String getAddressLine1Text() {
		return addressLine1Text;
	}

	public void setAddressLine1Text(String value) {
		this.addressLine1Text = value;
	}

	public String getAddressLine2Text() {
		return addressLine2Text;
	}

	public void setAddressLine2Text(String value) {
		this.addressLine2Text = value;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String value) {
		this.cityName = value;
	}

	public String getProvinceStateCode() {
		return provinceStateCode;
	}
	
	public void setProvinceStateCode(String value) {
		this.provinceStateCode = value;
	}

	public String getCountryCode() {
		return countryCode;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPostalZipCode() {
		return postalZipCode;
	}

	public void setPostalZipCode(String value) {
		this.postalZipCode = value;
	} 

	
	
}
