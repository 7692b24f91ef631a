package ch.section11.tr.carf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Specific Organisation name information that is used only by the OECD Model and Common Reporting Standards and not included in the IDES_Common Name element.   - The nameType attribute corresponds to the 'type' attribute of the 'Name' element of CRS.
 *
 * <p>Java class for NameOrganisation_Type complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="NameOrganisation_Type"&gt;
 *   &lt;simpleContent&gt;
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;string"&gt;
 *       &lt;attribute name="nameType" type="{urn:oecd:ties:stf:v4}OECDNameType_EnumType" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/simpleContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "NameOrganisation_Type",
    propOrder = {"value"})
public class NameOrganisationType {

  // The organisation name, written as the element's text content.
  @XmlValue protected String value;

  // Optional attribute. Null omits nameType from the output.
  @XmlAttribute(name = "nameType")
  protected OECDNameTypeEnumType nameType;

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
   * Gets the value of the nameType property.
   *
   * @return possible object is {@link OECDNameTypeEnumType }
   */
  public OECDNameTypeEnumType getNameType() {
    return nameType;
  }

  /**
   * Sets the value of the nameType property.
   *
   * @param value allowed object is {@link OECDNameTypeEnumType }
   */
  public void setNameType(OECDNameTypeEnumType value) {
    this.nameType = value;
  }
}
