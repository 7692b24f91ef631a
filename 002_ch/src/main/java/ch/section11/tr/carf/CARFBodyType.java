package ch.section11.tr.carf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Details of the RCASP and Crypto-Asset Users and Controlling Persons.   - The RCASPType element is mandatory and must only occur once. - The CryptoUsersType element is optional and can occur several times.
 *
 * <p>Java class for CARFBody_Type complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="CARFBody_Type"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="RCASP" type="{urn:oecd:ties:carf:v1}RCASP_Type"/&gt;
 *         &lt;element name="CryptoUsers" type="{urn:oecd:ties:carf:v1}CryptoUsers_Type" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "CARFBody_Type",
    propOrder = {"rcasp", "cryptoUsers"})
public class CARFBodyType {

  // The schema allows exactly one RCASP per body. It is required but not checked here, so a null
  // value is simply not written.
  @XmlElement(name = "RCASP", required = true)
  protected RCASPType rcasp;

  // Zero or more entries are allowed. A null list and an empty list both produce no CryptoUsers
  // elements.
  @XmlElement(name = "CryptoUsers")
  protected List<CryptoUsersType> cryptoUsers;

  /**
   * Gets the value of the rcasp property.
   *
   * @return possible object is {@link RCASPType }
   */
  public RCASPType getRCASP() {
    return rcasp;
  }

  /**
   * Sets the value of the rcasp property.
   *
   * @param value allowed object is {@link RCASPType }
   */
  public void setRCASP(RCASPType value) {
    this.rcasp = value;
  }

  /**
   * Gets the value of the cryptoUsers property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the cryptoUsers property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   *    getCryptoUsers().add(newItem);
   * </pre>
   * <p>Objects of the following type(s) are allowed in the list {@link CryptoUsersType }
   */
  public List<CryptoUsersType> getCryptoUsers() {
    // The list is created on first access so callers can add through the getter. The returned list
    // is the stored instance, so later changes are marshalled.
    if (cryptoUsers == null) {
      cryptoUsers = new ArrayList<CryptoUsersType>();
    }
    return this.cryptoUsers;
  }
}
