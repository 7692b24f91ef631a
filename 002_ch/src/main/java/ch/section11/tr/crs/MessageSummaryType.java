/*
 * Binds the MessageSummary_Type schema type for JAXB: a list of per-country entries, each pairing
 * a receiving country code with a record count. Field access means JAXB reads and writes the
 * fields directly, so the getters and setters are only the Java-side API. The list is created on
 * the first call to its getter, and callers add entries to the returned list because there is no
 * setter.
 */
package ch.section11.tr.crs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB binds the annotated fields and skips the accessor methods; propOrder
 * sets the order in which child elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageSummary_Type", propOrder = {
    "summaryByCountry"
})
public class MessageSummaryType
    implements Serializable
{

    // Can stay null after construction; the getter replaces null with an empty list, so callers
    // never see null through it.
    @XmlElement(name = "SummaryByCountry")
    protected List<MessageSummaryType.SummaryByCountryType> summaryByCountry;

    /**
     * Gets the value of the summaryByCountry property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the summaryByCountry property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSummaryByCountry().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MessageSummaryType.SummaryByCountryType }
     * 
     * 
     */
    public List<MessageSummaryType.SummaryByCountryType> getSummaryByCountry() {
        // Lazy creation: the first call stores a new empty list and every later call returns that
        // same instance. This is why items added to the returned list end up in the marshalled
        // XML.
        if (summaryByCountry == null) {
            summaryByCountry = new ArrayList<MessageSummaryType.SummaryByCountryType>();
        }
        return this.summaryByCountry;
    }

    // The empty type name makes this an anonymous schema type, so it exists only as the content of
    // SummaryByCountry elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "receivingCountry",
        "recordCount"
    })
    public static class SummaryByCountryType
        implements Serializable
    {

        // Marked required, but nothing in this class checks it, so a null value is kept.
        // XmlSchemaType string means the enum is written as its string form.
        @XmlElement(name = "ReceivingCountry", required = true)
        @XmlSchemaType(name = "string")
        protected CountryCodeType receivingCountry;
        // Stored as a String, so the count is written exactly as set, with no numeric parsing or
        // range check here.
        @XmlElement(name = "RecordCount", required = true)
        protected String recordCount;

        /**
         * Gets the value of the receivingCountry property.
         * 
         * @return
         *     possible object is
         *     {@link CountryCodeType }
         *     
         */
        public CountryCodeType getReceivingCountry() {
            return receivingCountry;
        }

        /**
         * Sets the value of the receivingCountry property.
         * 
         * @param value
         *     allowed object is
         *     {@link CountryCodeType }
         *     
         */
        public void setReceivingCountry(CountryCodeType value) {
            this.receivingCountry = value;
        }

        /**
         * Gets the value of the recordCount property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getRecordCount() {
            return recordCount;
        }

        /**
         * Sets the value of the recordCount property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setRecordCount(String value) {
            this.recordCount = value;
        }

    }

}
