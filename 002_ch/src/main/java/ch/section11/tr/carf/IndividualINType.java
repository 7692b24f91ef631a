package ch.section11.tr.carf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Unique identification number assigned by the country of residence to an TRD, or if unavailable, the country of birth to a TRD.  - The issuedBy attribute can be omitted if the issuing country is the country which sends this IN.
 *
 * <p>Java class for IndividualIN_Type complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="IndividualIN_Type"&gt;
 *   &lt;simpleContent&gt;
 *     &lt;extension base="&lt;urn:oecd:ties:stf:v4&gt;TIN_Type"&gt;
 *       &lt;attribute name="issuedBy" type="{urn:oecd:ties:stf:v4}CountryCode_Type" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/simpleContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "IndividualIN_Type",
    propOrder = {"value"})
public class IndividualINType {

  // The identification number itself, written as the element's text content. Because it is mapped
  // with XmlValue, this class can hold no child elements.
  @XmlValue protected String value;

  // Optional attribute. Null omits issuedBy, which per the schema note means the issuing country
  // is the sending country.
  @XmlAttribute(name = "issuedBy")
  protected CountryCodeType issuedBy;

  /**
   * Gets the value of the value property.
   *
   * @return possible object is {@link String }
   */
  public String getValue() {
    return value;
  }

  /**
   * Sets the value of the value property.
   *
   * @param value allowed object is {@link String }
   */
  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Gets the value of the issuedBy property.
   *
   * @return possible object is {@link CountryCodeType }
   */
  public CountryCodeType getIssuedBy() {
    return issuedBy;
  }

  /**
   * Sets the value of the issuedBy property.
   *
   * @param value allowed object is {@link CountryCodeType }
   */
  public void setIssuedBy(CountryCodeType value) {
    this.issuedBy = value;
  }
}
