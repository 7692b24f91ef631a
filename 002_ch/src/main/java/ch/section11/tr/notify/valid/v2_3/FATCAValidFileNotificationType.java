/*
 * Holds the content of a valid-file notification: a required header, an optional record error
 * group and a version attribute. The header gives the sender, the receiver and the notification
 * code. When the record error group is present, it carries the institution and record error tree
 * below it. JAXB binds the three fields directly and writes the header before the error group.
 */
package ch.section11.tr.notify.valid.v2_3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FATCAValidFileNotificationType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FATCAValidFileNotificationType", propOrder = {
    "fatcaNotificationHeaderGrp",
    "fatcaRecordErrorGrp"
})
public class FATCAValidFileNotificationType {

    @XmlElement(name = "FATCANotificationHeaderGrp", required = true)
    protected FATCANotificationHeaderGrpType fatcaNotificationHeaderGrp;
    // Left null, no FATCARecordErrorGrp element is written.
    @XmlElement(name = "FATCARecordErrorGrp")
    protected FATCARecordErrorGrpType fatcaRecordErrorGrp;
    // Written as an attribute, not a child element. Null leaves it out, and any string is accepted
    // without a format check.
    @XmlAttribute(name = "version")
    protected String version;

    /**
     * Gets the value of the fatcaNotificationHeaderGrp property.
     * 
     * @return
     *     possible object is
     *     {@link FATCANotificationHeaderGrpType }
     *     
     */
    public FATCANotificationHeaderGrpType getFATCANotificationHeaderGrp() {
        return fatcaNotificationHeaderGrp;
    }

    /**
     * Sets the value of the fatcaNotificationHeaderGrp property.
     * 
     * @param value
     *     allowed object is
     *     {@link FATCANotificationHeaderGrpType }
     *     
     */
    public void setFATCANotificationHeaderGrp(FATCANotificationHeaderGrpType value) {
        // The header is marked required, yet this setter accepts null.
        this.fatcaNotificationHeaderGrp = value;
    }

    /**
     * Gets the value of the fatcaRecordErrorGrp property.
     * 
     * @return
     *     possible object is
     *     {@link FATCARecordErrorGrpType }
     *     
     */
    public FATCARecordErrorGrpType getFATCARecordErrorGrp() {
        return fatcaRecordErrorGrp;
    }

    /**
     * Sets the value of the fatcaRecordErrorGrp property.
     * 
     * @param value
     *     allowed object is
     *     {@link FATCARecordErrorGrpType }
     *     
     */
    public void setFATCARecordErrorGrp(FATCARecordErrorGrpType value) {
        // Stores the reference, so later edits made to the group object through its own methods
        // show up here too.
        this.fatcaRecordErrorGrp = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
