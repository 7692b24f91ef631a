/*
 * Models a notification header: when it was made, its reference id, its code, the sender and
 * receiver, and two optional extras. FATCAValidFileNotificationType holds one of these as its
 * required first element. With FIELD access, JAXB reads and writes the fields directly, so the
 * upper-case accessor names play no part in binding. Element names come from each @XmlElement, and
 * output order comes from propOrder.
 */
package ch.section11.tr.notify.valid.v2_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FATCANotificationHeaderGrpType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FATCANotificationHeaderGrpType", propOrder = {
    "fatcaNotificationCreateTs",
    "fatcaNotificationRefId",
    "fatcaNotificationCd",
    "fatcaEntitySenderId",
    "fatcaEntityReceiverId",
    "copiedToFATCAEntityId",
    "contactInformationTxt"
})
public class FATCANotificationHeaderGrpType {

    // Kept as text, so no date parsing or time zone handling happens here, and a value is written
    // back exactly as it was read or set.
    @XmlElement(name = "FATCANotificationCreateTs", required = true)
    protected String fatcaNotificationCreateTs;
    // Stored as given; nothing here checks its form or that it is unique across notifications.
    @XmlElement(name = "FATCANotificationRefId", required = true)
    protected String fatcaNotificationRefId;
    // Typed as the code enum and declared as xs:string, so the XML carries the constant name (for
    // example NDW), and only the listed codes can be held.
    @XmlElement(name = "FATCANotificationCd", required = true)
    @XmlSchemaType(name = "string")
    protected FATCANotificationCdType fatcaNotificationCd;
    // Sender and receiver are required in the mapping, but a null value is simply left out when
    // marshalling, because no schema check runs unless one is set on the marshaller.
    @XmlElement(name = "FATCAEntitySenderId", required = true)
    protected String fatcaEntitySenderId;
    @XmlElement(name = "FATCAEntityReceiverId", required = true)
    protected String fatcaEntityReceiverId;
    // Optional, so null means the element is absent from the XML. An unmarshalled header without
    // it leaves this field null.
    @XmlElement(name = "CopiedToFATCAEntityId")
    protected String copiedToFATCAEntityId;
    @XmlElement(name = "ContactInformationTxt")
    protected String contactInformationTxt;

    /**
     * Gets the value of the fatcaNotificationCreateTs property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFATCANotificationCreateTs() {
        // Returns the stored text unchanged. Comparing two timestamps as strings orders them
        // correctly only if both share one fixed format.
        return fatcaNotificationCreateTs;
    }

    /**
     * Sets the value of the fatcaNotificationCreateTs property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFATCANotificationCreateTs(String value) {
        this.fatcaNotificationCreateTs = value;
    }

    /**
     * Gets the value of the fatcaNotificationRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFATCANotificationRefId() {
        return fatcaNotificationRefId;
    }

    /**
     * Sets the value of the fatcaNotificationRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFATCANotificationRefId(String value) {
        this.fatcaNotificationRefId = value;
    }

    /**
     * Gets the value of the fatcaNotificationCd property.
     * 
     * @return
     *     possible object is
     *     {@link FATCANotificationCdType }
     *     
     */
    public FATCANotificationCdType getFATCANotificationCd() {
        // Returns null until the code is set or read from XML. Callers that switch on the code
        // must check for null first, since a switch on a null enum throws NullPointerException.
        return fatcaNotificationCd;
    }

    /**
     * Sets the value of the fatcaNotificationCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link FATCANotificationCdType }
     *     
     */
    public void setFATCANotificationCd(FATCANotificationCdType value) {
        this.fatcaNotificationCd = value;
    }

    /**
     * Gets the value of the fatcaEntitySenderId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFATCAEntitySenderId() {
        return fatcaEntitySenderId;
    }

    /**
     * Sets the value of the fatcaEntitySenderId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFATCAEntitySenderId(String value) {
        this.fatcaEntitySenderId = value;
    }

    /**
     * Gets the value of the fatcaEntityReceiverId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFATCAEntityReceiverId() {
        return fatcaEntityReceiverId;
    }

    /**
     * Sets the value of the fatcaEntityReceiverId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFATCAEntityReceiverId(String value) {
        this.fatcaEntityReceiverId = value;
    }

    /**
     * Gets the value of the copiedToFATCAEntityId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCopiedToFATCAEntityId() {
        return copiedToFATCAEntityId;
    }

    /**
     * Sets the value of the copiedToFATCAEntityId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCopiedToFATCAEntityId(String value) {
        this.copiedToFATCAEntityId = value;
    }

    /**
     * Gets the value of the contactInformationTxt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContactInformationTxt() {
        return contactInformationTxt;
    }

    /**
     * Sets the value of the contactInformationTxt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContactInformationTxt(String value) {
        this.contactInformationTxt = value;
    }

}
