package ch.section11.tr.carf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for TIN_Type complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TIN_Type", propOrder = { "value" })
@XmlSeeAlso({ OrganisationPartyType.TIN.class })
public class TINType {

	// Text content of the TIN element. The @XmlSeeAlso on the class pulls
	// OrganisationPartyType.TIN into any JAXB context built from this class.
	@XmlValue
	protected String value;
	@XmlAttribute(name = "issuedBy")
	protected CountryCodeType issuedBy;
	// A Boolean wrapper, so null omits the attribute, which differs from writing an explicit
	// false. isUnknown can therefore return null.
	@XmlAttribute(name = "unknown")
	protected Boolean unknown;

	/**
	 * Gets the value of the value property.
	 *
	 * @return
	 *         possible object is {@link String }
	 *
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 *
	 * @param value
	 *          allowed object is {@link String }
	 *
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the issuedBy property.
	 *
	 * @return
	 *         possible object is {@link CountryCodeType }
	 *
	 */
	public CountryCodeType getIssuedBy() {
		return issuedBy;
	}

	/**
	 * Sets the value of the issuedBy property.
	 *
	 * @param value
	 *          allowed object is {@link CountryCodeType }
	 *
	 */
	public void setIssuedBy(CountryCodeType value) {
		this.issuedBy = value;
	}

	/**
	 * Gets the value of the unknown property.
	 *
	 * @return
	 *         possible object is {@link Boolean }
	 *
	 */
	public Boolean isUnknown() {
		return unknown;
	}

	/**
	 * Sets the value of the unknown property.
	 *
	 * @param value
	 *          allowed object is {@link Boolean }
	 *
	 */
	public void setUnknown(Boolean value) {
		this.unknown = value;
	}

}
