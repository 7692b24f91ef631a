package ch.section11.tr.carf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Details of single User / Controlling Persons, type of crypto-asset and exchanges that took place.
 *
 * <p>Java class for CryptoUsers_Type complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="CryptoUsers_Type"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="UserID"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;choice&gt;
 *                   &lt;element name="Individual" type="{urn:oecd:ties:stf:v4}Person_Type"/&gt;
 *                   &lt;element name="Entity" type="{urn:oecd:ties:stf:v4}Organisation_Type"/&gt;
 *                 &lt;/choice&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *         &lt;element name="ControllingPerson" type="{urn:oecd:ties:carf:v1}ControllingPerson_Type" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="RelevantTransactions" type="{urn:oecd:ties:carf:v1}RelevantTransactionsType" maxOccurs="unbounded"/&gt;
 *         &lt;element name="DocSpec" type="{urn:oecd:ties:carf:v1}DocSpec_Type"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "CryptoUsers_Type",
    propOrder = {"userID", "controllingPerson", "relevantTransactions", "docSpec"})
public class CryptoUsersType {

  // Wraps the Individual/Entity choice. It is required, so it must be set before marshalling or
  // UserID is omitted.
  @XmlElement(name = "UserID", required = true)
  protected CryptoUsersType.UserID userID;

  // Zero or more controlling persons. A null or empty list writes no ControllingPerson elements.
  @XmlElement(name = "ControllingPerson")
  protected List<ControllingPersonType> controllingPerson;

  // The schema requires at least one RelevantTransactions entry. An empty list is not rejected
  // here, so callers must add one.
  @XmlElement(name = "RelevantTransactions", required = true)
  protected List<RelevantTransactionsType> relevantTransactions;

  // Required and written last, after all transactions, as fixed by propOrder.
  @XmlElement(name = "DocSpec", required = true)
  protected DocSpecType docSpec;

  /**
   * Gets the value of the userID property.
   *
   * @return possible object is {@link CryptoUsersType.UserID }
   */
  public CryptoUsersType.UserID getUserID() {
    return userID;
  }

  /**
   * Sets the value of the userID property.
   *
   * @param value allowed object is {@link CryptoUsersType.UserID }
   */
  public void setUserID(CryptoUsersType.UserID value) {
    this.userID = value;
  }

  /**
   * Gets the value of the controllingPerson property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the controllingPerson property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   *    getControllingPerson().add(newItem);
   * </pre>
   * <p>Objects of the following type(s) are allowed in the list {@link ControllingPersonType }
   */
  public List<ControllingPersonType> getControllingPerson() {
    // Created lazily and returned live, so additions through the getter are marshalled.
    if (controllingPerson == null) {
      controllingPerson = new ArrayList<ControllingPersonType>();
    }
    return this.controllingPerson;
  }

  /**
   * Gets the value of the relevantTransactions property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the relevantTransactions property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   *    getRelevantTransactions().add(newItem);
   * </pre>
   * <p>Objects of the following type(s) are allowed in the list {@link RelevantTransactionsType }
   */
  public List<RelevantTransactionsType> getRelevantTransactions() {
    // Same lazy, live behaviour as the controlling person list. This list is the only place
    // transactions are attached.
    if (relevantTransactions == null) {
      relevantTransactions = new ArrayList<RelevantTransactionsType>();
    }
    return this.relevantTransactions;
  }

  /**
   * Gets the value of the docSpec property.
   *
   * @return possible object is {@link DocSpecType }
   */
  public DocSpecType getDocSpec() {
    return docSpec;
  }

  /**
   * Sets the value of the docSpec property.
   *
   * @param value allowed object is {@link DocSpecType }
   */
  public void setDocSpec(DocSpecType value) {
    this.docSpec = value;
  }

  /**
   *
   * <p>Java class for anonymous complex type.
   *
   * <p>The following schema fragment specifies the expected content contained within this class.
   *
   * <pre>
   * &lt;complexType&gt;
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
    name = "",
    propOrder = {"individual", "entity"})
  public static class UserID {

    // The schema is a choice, so exactly one of individual or entity is meant to be set. The two
    // fields are independent here: setting one does not clear the other, and if both are set both
    // elements are written in propOrder.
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
      // Returns null when the user is given as an entity.
      return individual;
    }

    /**
     * Sets the value of the individual property.
     *
     * @param value allowed object is {@link PersonPartyType }
     */
    public void setIndividual(PersonPartyType value) {
      // Does not clear entity. Callers switching from entity to individual must set entity to null
      // themselves.
      this.individual = value;
    }

    /**
     * Gets the value of the entity property.
     *
     * @return possible object is {@link OrganisationPartyType }
     */
    public OrganisationPartyType getEntity() {
      // Returns null when the user is given as an individual.
      return entity;
    }

    /**
     * Sets the value of the entity property.
     *
     * @param value allowed object is {@link OrganisationPartyType }
     */
    public void setEntity(OrganisationPartyType value) {
      this.entity = value;
    }
  }
}
