/*
 * Top of the error part of a notification: an optional text on the potential effect, plus a list
 * of per-FI error groups. FATCAValidFileNotificationType holds at most one of these, and it may be
 * absent entirely.
 */
package ch.section11.tr.notify.valid.v2_5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FATCARecordErrorGrpType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FATCARecordErrorGrpType", propOrder = {
    "potentialEffectTxt",
    "fatcaRecordErrorFIGrp"
})
public class FATCARecordErrorGrpType {

    // Written before the FI groups because propOrder puts it first; null leaves the element out.
    @XmlElement(name = "PotentialEffectTxt")
    protected String potentialEffectTxt;
    // An error group may list zero FI groups, and an empty or null list produces no
    // FATCARecordErrorFIGrp elements.
    @XmlElement(name = "FATCARecordErrorFIGrp")
    protected List<FATCARecordErrorFIGrpType> fatcaRecordErrorFIGrp;

    /**
     * Gets the value of the potentialEffectTxt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPotentialEffectTxt() {
        return potentialEffectTxt;
    }

    /**
     * Sets the value of the potentialEffectTxt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPotentialEffectTxt(String value) {
        this.potentialEffectTxt = value;
    }

    /**
     * Gets the value of the fatcaRecordErrorFIGrp property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fatcaRecordErrorFIGrp property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FATCARecordErrorFIGrpType }
     * 
     * 
     */
    public List<FATCARecordErrorFIGrpType> getFATCARecordErrorFIGrp() {
        // Lazy creation means callers always get a list, never null, and can add to it to build
        // the output.
        if (fatcaRecordErrorFIGrp == null) {
            fatcaRecordErrorFIGrp = new ArrayList<FATCARecordErrorFIGrpType>();
        }
        return this.fatcaRecordErrorFIGrp;
    }

}
