/*
 * Holds one file error notification that is read from or written to XML through JAXB field
 * binding. A mandatory header group and notification text sit next to optional groups for the
 * original file's metadata, processing data, message spec or paper record, an optional requested
 * action, and any number of field errors. JAXB reads and writes the fields directly, so the
 * accessors serve only application code. Output order comes from the propOrder list, not from the
 * order of the fields. Nothing here checks required values or how the groups combine, and the
 * setters store whatever they are given, null included.
 */
package ch.section11.tr.notify.error.v2_5;

import java.util.ArrayList;
import java.util.List;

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
    "originalFileMetadataGrp",
    "originalFileProcessingDataGrp",
    "originalFileMessageSpecGrp",
    "originalPaperRecordMetadataGrp",
    "notificationContentTxt",
    "actionRequestedGrp",
    "fieldErrorGrp"
})
public class FATCAFileErrorNotificationType {

    // required = true is not enforced by the setter, which takes null unchecked. Callers must set
    // the header before marshalling, because a null field writes no element.
    @XmlElement(name = "FATCANotificationHeaderGrp", required = true)
    protected FATCANotificationHeaderGrpType fatcaNotificationHeaderGrp;
    // Optional, like the three groups that follow it. A null field writes no element, and the
    // field stays null when the element is absent from the input.
    @XmlElement(name = "OriginalFileMetadataGrp")
    protected OriginalFileMetadataGrpType originalFileMetadataGrp;
    @XmlElement(name = "OriginalFileProcessingDataGrp")
    protected OriginalFileProcessingDataGrpType originalFileProcessingDataGrp;
    @XmlElement(name = "OriginalFileMessageSpecGrp")
    protected OriginalFileMessageSpecGrpType originalFileMessageSpecGrp;
    @XmlElement(name = "OriginalPaperRecordMetadataGrp")
    protected OriginalPaperRecordMetadataGrpType originalPaperRecordMetadataGrp;
    // The notification text is kept exactly as given. It is mandatory in the binding, but nothing
    // here rejects null.
    @XmlElement(name = "NotificationContentTxt", required = true)
    protected String notificationContentTxt;
    @XmlElement(name = "ActionRequestedGrp")
    protected ActionRequestedGrpType actionRequestedGrp;
    // This is a repeated element: each list entry becomes one FieldErrorGrp element, in list
    // order. The field stays null until the getter or the unmarshaller creates the list.
    @XmlElement(name = "FieldErrorGrp")
    protected List<FieldErrorGrpType> fieldErrorGrp;
    // Written as a version attribute on this element rather than as a child element, and left out
    // when null. No format is enforced.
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
        // Stores the reference passed in, not a copy, so later edits to that header object show up
        // here.
        this.fatcaNotificationHeaderGrp = value;
    }

    /**
     * Gets the value of the originalFileMetadataGrp property.
     * 
     * @return
     *     possible object is
     *     {@link OriginalFileMetadataGrpType }
     *     
     */
    public OriginalFileMetadataGrpType getOriginalFileMetadataGrp() {
        return originalFileMetadataGrp;
    }

    /**
     * Sets the value of the originalFileMetadataGrp property.
     * 
     * @param value
     *     allowed object is
     *     {@link OriginalFileMetadataGrpType }
     *     
     */
    public void setOriginalFileMetadataGrp(OriginalFileMetadataGrpType value) {
        this.originalFileMetadataGrp = value;
    }

    /**
     * Gets the value of the originalFileProcessingDataGrp property.
     * 
     * @return
     *     possible object is
     *     {@link OriginalFileProcessingDataGrpType }
     *     
     */
    public OriginalFileProcessingDataGrpType getOriginalFileProcessingDataGrp() {
        return originalFileProcessingDataGrp;
    }

    /**
     * Sets the value of the originalFileProcessingDataGrp property.
     * 
     * @param value
     *     allowed object is
     *     {@link OriginalFileProcessingDataGrpType }
     *     
     */
    public void setOriginalFileProcessingDataGrp(OriginalFileProcessingDataGrpType value) {
        this.originalFileProcessingDataGrp = value;
    }

    /**
     * Gets the value of the originalFileMessageSpecGrp property.
     * 
     * @return
     *     possible object is
     *     {@link OriginalFileMessageSpecGrpType }
     *     
     */
    public OriginalFileMessageSpecGrpType getOriginalFileMessageSpecGrp() {
        return originalFileMessageSpecGrp;
    }

    /**
     * Sets the value of the originalFileMessageSpecGrp property.
     * 
     * @param value
     *     allowed object is
     *     {@link OriginalFileMessageSpecGrpType }
     *     
     */
    public void setOriginalFileMessageSpecGrp(OriginalFileMessageSpecGrpType value) {
        this.originalFileMessageSpecGrp = value;
    }

    /**
     * Gets the value of the originalPaperRecordMetadataGrp property.
     * 
     * @return
     *     possible object is
     *     {@link OriginalPaperRecordMetadataGrpType }
     *     
     */
    public OriginalPaperRecordMetadataGrpType getOriginalPaperRecordMetadataGrp() {
        return originalPaperRecordMetadataGrp;
    }

    /**
     * Sets the value of the originalPaperRecordMetadataGrp property.
     * 
     * @param value
     *     allowed object is
     *     {@link OriginalPaperRecordMetadataGrpType }
     *     
     */
    public void setOriginalPaperRecordMetadataGrp(OriginalPaperRecordMetadataGrpType value) {
        this.originalPaperRecordMetadataGrp = value;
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
        // Stored by reference, like the other group setters. Passing null removes
        // ActionRequestedGrp from the next output.
        this.actionRequestedGrp = value;
    }

    /**
     * Gets the value of the fieldErrorGrp property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fieldErrorGrp property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FieldErrorGrpType }
     * 
     * 
     */
    public List<FieldErrorGrpType> getFieldErrorGrp() {
        // Creates the list on the first call so callers can add entries straight away. There is no
        // setter, so replacing the entries means clearing and refilling this same list. Example:
        // on a new object the first call turns null into an empty ArrayList. One add then yields
        // one FieldErrorGrp element on output, while an empty list writes nothing, the same as
        // null.
        if (fieldErrorGrp == null) {
            fieldErrorGrp = new ArrayList<FieldErrorGrpType>();
        }
        // Returns the live list, not a copy, so the caller's later changes appear in the next
        // marshalled output.
        return this.fieldErrorGrp;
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
