/*
 * Holds the header fields of one message as a JAXB-bound bean. Each field maps to one XML child
 * element, and JAXB reads and writes the fields directly when marshalling or unmarshalling. The
 * getters and setters only copy references in and out, with no checks, so a header is built by
 * calling the setters in any order before it is marshalled. Element order in the XML comes from
 * propOrder, not from the order of the fields or of the setter calls. Two fields are enum types
 * whose XML codes come from their XmlEnumValue constants.
 */
package ch.section11.tr.crs.cn;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field access makes JAXB bypass the accessors below, so logic added to a getter or setter will
 * not run during marshalling or unmarshalling. propOrder fixes the element sequence, with
 * ReportingID first and Tmstp last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageHeader_Type", propOrder = {
    "reportingID",
    "fiid",
    "reportingType",
    "messageRefId",
    "reportingPeriod",
    "messageTypeIndic",
    "tmstp"
})
public class MessageHeaderType
    implements Serializable
{

    // Every field in this class is flagged required in its mapping, yet the setters accept null
    // and nothing here verifies that all seven are set before the header is written.
    @XmlElement(name = "ReportingID", required = true)
    protected String reportingID;
    @XmlElement(name = "FIID", required = true)
    protected String fiid;
    @XmlElement(name = "ReportingType", required = true)
    protected ReportingTypeEnumType reportingType;
    @XmlElement(name = "MessageRefId", required = true)
    protected String messageRefId;
    // Mapped to the schema type date, while tmstp below uses dateTime. Both are
    // XMLGregorianCalendar in Java, so only this annotation tells them apart.
    @XmlElement(name = "ReportingPeriod", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar reportingPeriod;
    // Written as the enum's XmlEnumValue code; for example, CRS_702 becomes CRS702 in the XML.
    @XmlElement(name = "MessageTypeIndic", required = true)
    protected MessageTypeEnumType messageTypeIndic;
    @XmlElement(name = "Tmstp", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar tmstp;

    /**
     * Gets the value of the reportingID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReportingID() {
        return reportingID;
    }

    /**
     * Sets the value of the reportingID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReportingID(String value) {
        this.reportingID = value;
    }

    /**
     * Gets the value of the fiid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFIID() {
        return fiid;
    }

    /**
     * Sets the value of the fiid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFIID(String value) {
        this.fiid = value;
    }

    /**
     * Gets the value of the reportingType property.
     * 
     * @return
     *     possible object is
     *     {@link ReportingTypeEnumType }
     *     
     */
    public ReportingTypeEnumType getReportingType() {
        return reportingType;
    }

    /**
     * Sets the value of the reportingType property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReportingTypeEnumType }
     *     
     */
    public void setReportingType(ReportingTypeEnumType value) {
        this.reportingType = value;
    }

    /**
     * Gets the value of the messageRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessageRefId() {
        return messageRefId;
    }

    /**
     * Sets the value of the messageRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessageRefId(String value) {
        this.messageRefId = value;
    }

    /**
     * Gets the value of the reportingPeriod property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getReportingPeriod() {
        // Returns the stored calendar itself. XMLGregorianCalendar is mutable, so changing the
        // returned object changes this header.
        return reportingPeriod;
    }

    /**
     * Sets the value of the reportingPeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setReportingPeriod(XMLGregorianCalendar value) {
        this.reportingPeriod = value;
    }

    /**
     * Gets the value of the messageTypeIndic property.
     * 
     * @return
     *     possible object is
     *     {@link MessageTypeEnumType }
     *     
     */
    public MessageTypeEnumType getMessageTypeIndic() {
        return messageTypeIndic;
    }

    /**
     * Sets the value of the messageTypeIndic property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageTypeEnumType }
     *     
     */
    public void setMessageTypeIndic(MessageTypeEnumType value) {
        this.messageTypeIndic = value;
    }

    /**
     * Gets the value of the tmstp property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTmstp() {
        return tmstp;
    }

    /**
     * Sets the value of the tmstp property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTmstp(XMLGregorianCalendar value) {
        // Keeps the caller's calendar reference, so later changes the caller makes to it show up
        // in this header too.
        this.tmstp = value;
    }

}
