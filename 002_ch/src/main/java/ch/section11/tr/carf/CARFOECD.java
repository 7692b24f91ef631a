package ch.section11.tr.carf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Common Reporting Standard - Crypto-Asset Reporting Framework - Root element definition
 *
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="MessageSpec" type="{urn:oecd:ties:carf:v1}MessageSpec_Type"/&gt;
 *         &lt;element name="CARFBody" type="{urn:oecd:ties:carf:v1}CARFBody_Type" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="version" type="{urn:oecd:ties:carf:v1}CARF_2.0" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "",
    propOrder = {"messageSpec", "carfBody"})
@XmlRootElement(name = "CARF_OECD")
public class CARFOECD {

  // Root element CARF_OECD. MessageSpec is written first, followed by every CARFBody, in
  // propOrder.
  @XmlElement(name = "MessageSpec", required = true)
  protected MessageSpecType messageSpec;

  // The schema asks for at least one CARFBody. This list is not checked, so callers must add a
  // body before marshalling.
  @XmlElement(name = "CARFBody")
  protected List<CARFBodyType> carfBody;

  // Kept as a plain string and not checked against the schema's version type here.
  @XmlAttribute(name = "version")
  protected String version;

  /**
   * Gets the value of the messageSpec property.
   *
   * @return possible object is {@link MessageSpecType }
   */
  public MessageSpecType getMessageSpec() {
    return messageSpec;
  }

  /**
   * Sets the value of the messageSpec property.
   *
   * @param value allowed object is {@link MessageSpecType }
   */
  public void setMessageSpec(MessageSpecType value) {
    this.messageSpec = value;
  }

  /**
   * Accesses the live list. Modifying this list directly will modify the jaxb objects
   *
   * @return possible object is {@link CARFBodyType }
   */
  public List<CARFBodyType> getCARFBody() {
    // The list is created lazily and returned live, so adding to it is the only way to attach
    // bodies.
    if (carfBody == null) {
      carfBody = new ArrayList<CARFBodyType>();
    }
    return this.carfBody;
  }

  /**
   * Gets the value of the version property.
   *
   * @return possible object is {@link String }
   */
  public String getVersion() {
    return version;
  }

  /**
   * Sets the value of the version property.
   *
   * @param value allowed object is {@link String }
   */
  public void setVersion(String value) {
    this.version = value;
  }
}
