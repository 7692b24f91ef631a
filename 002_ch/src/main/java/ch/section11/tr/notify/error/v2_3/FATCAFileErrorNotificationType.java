/*
 * Binds the content of a file error notification. It has three child elements, a header group, a
 * free-text description and an optional action-requested group, plus a version attribute. The
 * class has no @XmlRootElement, so to marshal it as a document it must be wrapped by
 * ObjectFactory.createFATCAFileErrorNotification, which supplies the element name and namespace.
 * Children are always written in propOrder sequence, whatever order the setters were called in.
 */
package ch.section11.tr.notify.error.v2_3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FATCAFileErrorNotificationType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FATCAFileErrorNotificationType", propOrder = {
    "fatcaNotificationHeaderGrp",
    "notificationContentTxt",
    "actionRequestedGrp"
})
public class FATCAFileErrorNotificationType {

    // Carries the header group with identifiers, timestamp and notification code. A null value
    // drops the whole header element from the output.
    @XmlElement(name = "FATCANotificationHeaderGrp", required = true)
    protected FATCANotificationHeaderGrpType fatcaNotificationHeaderGrp;
    @XmlElement(name = "NotificationContentTxt", required = true)
    protected String notificationContentTxt;
    // Optional. Left null when no action is requested, and then no ActionRequestedGrp element is
    // written.
    @XmlElement(name = "ActionRequestedGrp")
    protected ActionRequestedGrpType actionRequestedGrp;
    // Mapped to an attribute rather than an element, which is why it is absent from propOrder. It
    // is stored as a string with no format check.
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
        // Returns the very object that was set or unmarshalled, so later changes to it show up in
        // this notification.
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
        this.fatcaNotificationHeaderGrp = value;
    }

    /**
     * Gets the value of the notificationContentTxt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNotificationContentTxt() {
        return notificationContentTxt;
    }

    /**
     * Sets the value of the notificationContentTxt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNotificationContentTxt(String value) {
        this.notificationContentTxt = value;
    }

    /**
     * Gets the value of the actionRequestedGrp property.
     * 
     * @return
     *     possible object is
     *     {@link ActionRequestedGrpType }
     *     
     */
    public ActionRequestedGrpType getActionRequestedGrp() {
        return actionRequestedGrp;
    }

    /**
     * Sets the value of the actionRequestedGrp property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionRequestedGrpType }
     *     
     */
    public void setActionRequestedGrp(ActionRequestedGrpType value) {
        this.actionRequestedGrp = value;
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
