/*
 * Carries three strings, a pool report's reporting FI GIIN, its message reference ID and its
 * document reference ID, as one XML element of type CARRef_Type. JAXB reads and writes the fields
 * directly. Each getter and setter only returns or replaces one field, with no checks.
 */
package ch.section11.tr.fatcaxml2;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB bind the protected fields rather than the getter and setter pairs.
 * propOrder sets the output order of the three child elements, and every mapped field must stay
 * listed there, or JAXB rejects the class when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CARRef_Type", propOrder = {
    "poolReportReportingFIGIIN",
    "poolReportMessageRefId",
    "poolReportDocRefId"
})
public class CARRefType
    implements Serializable
{

    // Required only shapes a schema that JAXB derives from these classes: marshalling a null field
    // still just leaves its element out of the output.
    @XmlElement(name = "PoolReportReportingFIGIIN", required = true)
    protected String poolReportReportingFIGIIN;
    @XmlElement(name = "PoolReportMessageRefId", required = true)
    protected String poolReportMessageRefId;
    @XmlElement(name = "PoolReportDocRefId", required = true)
    protected String poolReportDocRefId;

    /**
     * Gets the value of the poolReportReportingFIGIIN property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPoolReportReportingFIGIIN() {
        return poolReportReportingFIGIIN;
    }

    /**
     * Sets the value of the poolReportReportingFIGIIN property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPoolReportReportingFIGIIN(String value) {
        // Stores null or any string as given, with no format check on the GIIN.
        this.poolReportReportingFIGIIN = value;
    }

    /**
     * Gets the value of the poolReportMessageRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPoolReportMessageRefId() {
        return poolReportMessageRefId;
    }

    /**
     * Sets the value of the poolReportMessageRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPoolReportMessageRefId(String value) {
        this.poolReportMessageRefId = value;
    }

    /**
     * Gets the value of the poolReportDocRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPoolReportDocRefId() {
        return poolReportDocRefId;
    }

    /**
     * Sets the value of the poolReportDocRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPoolReportDocRefId(String value) {
        this.poolReportDocRefId = value;
    }

}
