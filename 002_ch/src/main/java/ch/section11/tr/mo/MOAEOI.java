/*
 * Root of the message tree, bound to the MO_AEOI element. It holds a required MessageSpec, then a
 * required CrsBody, plus a required version attribute. Marshalling an instance walks down through
 * CrsBodyType, its ReportingGroup and each CorrectableAccountReportType, so all content is reached
 * from here. The accessors only get and set the three fields.
 */
package ch.section11.tr.mo;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "messageSpec",
    "crsBody"
})
@XmlRootElement(name = "MO_AEOI")
public class MOAEOI
    implements Serializable
{

    @XmlElement(name = "MessageSpec", required = true)
    protected MessageSpecType messageSpec;
    @XmlElement(name = "CrsBody", required = true)
    protected CrsBodyType crsBody;
    // Written as an attribute in BigDecimal form, so scale is kept: a value created from "2.0" is
    // written as 2.0, and one from "2" as 2. A null value leaves the attribute out despite the
    // required flag.
    @XmlAttribute(name = "version", required = true)
    protected BigDecimal version;

    /**
     * Gets the value of the messageSpec property.
     * 
     * @return
     *     possible object is
     *     {@link MessageSpecType }
     *     
     */
    public MessageSpecType getMessageSpec() {
        return messageSpec;
    }

    /**
     * Sets the value of the messageSpec property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageSpecType }
     *     
     */
    public void setMessageSpec(MessageSpecType value) {
        this.messageSpec = value;
    }

    /**
     * Gets the value of the crsBody property.
     * 
     * @return
     *     possible object is
     *     {@link CrsBodyType }
     *     
     */
    public CrsBodyType getCrsBody() {
        return crsBody;
    }

    /**
     * Sets the value of the crsBody property.
     * 
     * @param value
     *     allowed object is
     *     {@link CrsBodyType }
     *     
     */
    public void setCrsBody(CrsBodyType value) {
        this.crsBody = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setVersion(BigDecimal value) {
        this.version = value;
    }

}
