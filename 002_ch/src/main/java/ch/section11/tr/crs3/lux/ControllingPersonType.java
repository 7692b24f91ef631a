package ch.section11.tr.crs3.lux;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * An individual or entity exercising control over an entity.
 * 
 * <p>Java-Klasse für ControllingPerson_Type complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="ControllingPerson_Type"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Individual" type="{urn:oecd:ties:crs:v3}Person_Type"/&gt;
 *         &lt;element name="CtrlgPersonType" type="{urn:oecd:ties:crs:v3}CrsCtrlgPersonType_EnumType" maxOccurs="unbounded"/&gt;
 *         &lt;element name="SelfCert" type="{urn:oecd:ties:crs:v3}CrsSelfCertforCtrlgPersonType_EnumType"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ControllingPerson_Type", namespace = "urn:oecd:ties:crs:v3", propOrder = {
        "individual",
        "ctrlgPersonType",
        "selfCert"
})
public class ControllingPersonType implements Serializable {

    // JAXB reads and writes these fields directly because of FIELD access, so the getters below
    // are not called during marshalling. The required flag only describes the schema. A null
    // individual is simply left out of the output unless the marshaller validates against a
    // schema.
    @XmlElement(name = "Individual", namespace = "urn:oecd:ties:crs:v3", required = true)
    protected PersonPartyType individual;
    // The schema asks for one or more entries. A null or empty list writes no CtrlgPersonType
    // element, which schema validation would reject.
    @XmlElement(name = "CtrlgPersonType", namespace = "urn:oecd:ties:crs:v3", required = true)
    @XmlSchemaType(name = "string")
    protected List<CrsCtrlgPersonTypeEnumType> ctrlgPersonType;
    // Output order follows propOrder, so SelfCert always comes after the last CtrlgPersonType
    // entry.
    @XmlElement(name = "SelfCert", namespace = "urn:oecd:ties:crs:v3", required = true)
    @XmlSchemaType(name = "string")
    protected CrsSelfCertforCtrlgPersonTypeEnumType selfCert;

    /**
     * Ruft den Wert der individual-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link PersonPartyType }
     *     
     */
    public PersonPartyType getIndividual() {
        return individual;
    }

    /**
     * Legt den Wert der individual-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link PersonPartyType }
     *     
     */
    public void setIndividual(PersonPartyType value) {
        this.individual = value;
    }

    /**
     * Gets the value of the ctrlgPersonType property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ctrlgPersonType property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCtrlgPersonType().add(newItem);
     * </pre>
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link CrsCtrlgPersonTypeEnumType }
     * </p>
     */
    public List<CrsCtrlgPersonTypeEnumType> getCtrlgPersonType() {
        // The list is created on first access so callers can add to it without a null check. Every
        // later call returns this same instance, and it is the one JAXB marshals.
        if (ctrlgPersonType == null) {
            ctrlgPersonType = new ArrayList<CrsCtrlgPersonTypeEnumType>();
        }
        return this.ctrlgPersonType;
    }

    /**
     * Ruft den Wert der selfCert-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link CrsSelfCertforCtrlgPersonTypeEnumType }
     *     
     */
    public CrsSelfCertforCtrlgPersonTypeEnumType getSelfCert() {
        return selfCert;
    }

    /**
     * Legt den Wert der selfCert-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link CrsSelfCertforCtrlgPersonTypeEnumType }
     *     
     */
    public void setSelfCert(CrsSelfCertforCtrlgPersonTypeEnumType value) {
        this.selfCert = value;
    }

}
