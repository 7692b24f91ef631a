package ch.section11.tr.carf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Address information using only free text, including information required by the OECD Model and Common Reporting Standards.   - The legalAddressType attribute of AddressType corresponds to the 'type' attribute of the 'Address' element of CRS Currently the following types are supported: residentialOrBusiness The AddressFix and AdditionalAddressInfo elements are equivalent to the corresponding elements of the Address element of CRS
 *
 * <p>Java class for Address_Type complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Address_Type"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="CountryCode" type="{urn:oecd:ties:stf:v4}CountryCode_Type"/&gt;
 *         &lt;element name="AddressFix" type="{urn:oecd:ties:stf:v4}AddressFix_Type"/&gt;
 *         &lt;element name="AdditionalAddressInfo" type="{urn:oecd:ties:stf:v4}AdditionalAddressInfo_Type" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="legalAddressType" type="{urn:oecd:ties:stf:v4}OECDLegalAddressType_EnumType" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "Address_Type",
    propOrder = {"countryCode", "addressFix", "additionalAddressInfo"})
public class AddressType {

  // Elements are written in propOrder: CountryCode, then AddressFix, then AdditionalAddressInfo,
  // matching the schema sequence. CountryCode is required by the schema, but nothing here enforces
  // it. A null field is left out when marshalled, so callers must set it before writing.
  @XmlElement(name = "CountryCode", required = true)
  @XmlSchemaType(name = "string")
  protected CountryCodeType countryCode;

  // Also required by the schema and not checked here. It must be set before marshalling, or the
  // AddressFix element is missing.
  @XmlElement(name = "AddressFix", required = true)
  protected AddressFixType addressFix;

  // Optional free text. A null value means the AdditionalAddressInfo element is omitted.
  @XmlElement(name = "AdditionalAddressInfo")
  protected String additionalAddressInfo;

  // Written as an attribute, so it is not listed in propOrder. A null value omits the attribute.
  @XmlAttribute(name = "legalAddressType")
  protected OECDLegalAddressTypeEnumType legalAddressType;

  /**
   * Gets the value of the countryCode property.
   *
   * @return possible object is {@link CountryCodeType }
   */
  public CountryCodeType getCountryCode() {
    return countryCode;
  }

  /**
   * Sets the value of the countryCode property.
   *
   * @param value allowed object is {@link CountryCodeType }
   */
  public void setCountryCode(CountryCodeType value) {
    this.countryCode = value;
  }

  /**
   * Gets the value of the addressFix property.
   *
   * @return possible object is {@link AddressFixType }
   */
  public AddressFixType getAddressFix() {
    return addressFix;
  }

  /**
   * Sets the value of the addressFix property.
   *
   * @param value allowed object is {@link AddressFixType }
   */
  public void setAddressFix(AddressFixType value) {
    this.addressFix = value;
  }

  /**
   * Gets the value of the additionalAddressInfo property.
   *
   * @return possible object is {@link String }
   */
  public String getAdditionalAddressInfo() {
    return additionalAddressInfo;
  }

  /**
   * Sets the value of the additionalAddressInfo property.
   *
   * @param value allowed object is {@link String }
   */
  public void setAdditionalAddressInfo(String value) {
    this.additionalAddressInfo = value;
  }

  /**
   * Gets the value of the legalAddressType property.
   *
   * @return possible object is {@link OECDLegalAddressTypeEnumType }
   */
  public OECDLegalAddressTypeEnumType getLegalAddressType() {
    return legalAddressType;
  }

  /**
   * Sets the value of the legalAddressType property.
   *
   * @param value allowed object is {@link OECDLegalAddressTypeEnumType }
   */
  public void setLegalAddressType(OECDLegalAddressTypeEnumType value) {
    this.legalAddressType = value;
  }
}
