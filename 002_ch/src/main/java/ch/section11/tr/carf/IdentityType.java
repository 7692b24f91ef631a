package ch.section11.tr.carf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifying information of a party reporting under CA Regulatory Authority / RCASP.
 *
 * <p>Java class for Identity_Type complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Identity_Type"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice&gt;
 *         &lt;element name="Individual" type="{urn:oecd:ties:stf:v4}Person_Type"/&gt;
 *         &lt;element name="Entity" type="{urn:oecd:ties:stf:v4}Organisation_Type"/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "Identity_Type",
    propOrder = {"individual", "entity"})
public class IdentityType {

  // Schema choice: exactly one of individual or entity should be set. Nothing here enforces it.
  // With both null the element is written empty, and with both set both are written.
  @XmlElement(name = "Individual")
  protected PersonPartyType individual;

  @XmlElement(name = "Entity")
  protected OrganisationPartyType entity;

  /**
   * Gets the value of the individual property.
   *
   * @return possible object is {@link PersonPartyType }
   */
  public PersonPartyType getIndividual() {
    return individual;
  }

  /**
   * Sets the value of the individual property.
   *
   * @param value allowed object is {@link PersonPartyType }
   */
  public void setIndividual(PersonPartyType value) {
    // Does not clear entity. Switching from entity to individual requires setting entity to null.
    this.individual = value;
  }

  /**
   * Gets the value of the entity property.
   *
   * @return possible object is {@link OrganisationPartyType }
   */
  public OrganisationPartyType getEntity() {
    return entity;
  }

  /**
   * Sets the value of the entity property.
   *
   * @param value allowed object is {@link OrganisationPartyType }
   */
  public void setEntity(OrganisationPartyType value) {
    // Does not clear individual. The same applies in reverse.
    this.entity = value;
  }
}
