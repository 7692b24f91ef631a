/*
 * Holds one controlling person for XML binding: a required Individual element with the person's
 * details, followed by zero or more CtrlgPersonType codes. JAXB reads and writes the two fields
 * directly, always putting Individual before the codes as propOrder fixes, so the accessors serve
 * only Java callers.
 */
package ch.section11.tr.carf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB bypasses the getters and setters, so logic added to them will not run
 * during marshalling or unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ControllingPerson_Type", propOrder = {
    "individual",
    "ctrlgPersonType"
})
public class ControllingPersonType
    implements Serializable
{

    // Required only by annotation; nothing in this class rejects a null, so a caller must set it
    // before writing.
    @XmlElement(name = "Individual", required = true)
    protected PersonPartyType individual;
    // Each list entry becomes one repeated CtrlgPersonType element, written as the enum's XML
    // string and kept in list order.
    @XmlElement(name = "CtrlgPersonType")
    @XmlSchemaType(name = "string")
    protected List<CarfCtrlgPersonTypeEnumType> ctrlgPersonType;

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
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ctrlgPersonType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCtrlgPersonType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CarfCtrlgPersonTypeEnumType }
     * 
     * 
     */
    public List<CarfCtrlgPersonTypeEnumType> getCtrlgPersonType() {
        // The field stays null until the first call, which allocates an empty list; every later
        // call returns that same list.
        if (ctrlgPersonType == null) {
            ctrlgPersonType = new ArrayList<CarfCtrlgPersonTypeEnumType>();
        }
        return this.ctrlgPersonType;
    }

}
