/*
 * Holds one controlling-person entry for XML binding: a required Individual element, a repeatable
 * CtrlgPersonType code list and an optional SelfCert code, written in that order as propOrder
 * sets. With field access the binder reads and writes the three fields directly, so the accessors
 * below serve application code only. Instances are collected in the ControllingPerson list of
 * CorrectableAccountReportType.
 */
package ch.section11.tr.mo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ControllingPerson_Type", propOrder = {
    "individual",
    "ctrlgPersonType",
    "selfCert"
})
public class ControllingPersonType
    implements Serializable
{

    // Marked required only in the annotation; nothing here checks it, so a null value is simply
    // left out when marshalled.
    @XmlElement(name = "Individual", required = true)
    protected PersonPartyType individual;
    // Stays null until first read through getCtrlgPersonType or filled by unmarshalling; it may
    // hold several codes, and each is written as its own CtrlgPersonType element.
    @XmlElement(name = "CtrlgPersonType")
    protected List<CrsCtrlgPersonTypeEnumType> ctrlgPersonType;
    @XmlElement(name = "SelfCert")
    protected CrsSelfCertforCtrlgPersonTypeEnumType selfCert;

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
     */
    public List<CrsCtrlgPersonTypeEnumType> getCtrlgPersonType() {
        // Lazy creation means this getter never returns null. There is no setter, so callers add
        // codes to the returned list.
        if (ctrlgPersonType == null) {
            ctrlgPersonType = new ArrayList<CrsCtrlgPersonTypeEnumType>();
        }
        return this.ctrlgPersonType;
    }

    /**
     * Gets the value of the selfCert property.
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
     * Sets the value of the selfCert property.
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
