/*
 * Binds one controlling person entry: a required Individual party and an optional free-text
 * CtrlgPersonType element, both read and written through plain getters and setters.
 */
package ch.section11.tr.cw.t;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Individual is always written before CtrlgPersonType, per propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ControllingPerson_Type", propOrder = {
    "individual",
    "ctrlgPersonType"
})
public class ControllingPersonType
    implements Serializable
{

    // Required in the schema, yet the setter accepts null and nothing here checks it; a null value
    // is simply not written.
    @XmlElement(name = "Individual", required = true)
    protected PersonPartyType individual;
    // Held as a String, so no code list is enforced here and any text set is written as given.
    @XmlElement(name = "CtrlgPersonType")
    protected String ctrlgPersonType;

    /**
     * Gets the value of the individual property.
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
     * Sets the value of the individual property.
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
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCtrlgPersonType() {
        return ctrlgPersonType;
    }

    /**
     * Sets the value of the ctrlgPersonType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCtrlgPersonType(String value) {
        this.ctrlgPersonType = value;
    }

}
