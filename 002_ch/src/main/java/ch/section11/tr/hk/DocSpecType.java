/*
 * Header attached to each account record. It identifies the record and optionally points back to
 * an earlier record that it corrects. The type indicator and reference are marked required, and
 * the three correction references are optional. All are plain values with no cross-checks between
 * them. propOrder writes them in the sequence listed.
 */
package ch.section11.tr.hk;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocSpec_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocSpec_Type", propOrder = {
    "docTypeIndic",
    "docRefId",
    "corrFileSerialNumber",
    "corrDocRefId",
    "corrAccountNumber"
})
public class DocSpecType {

    // Required indicator, written first; how it relates to the correction fields is not checked
    // here.
    @XmlElement(name = "DocTypeIndic", required = true)
    protected OECDDocTypeIndicEnumType docTypeIndic;
    // Required reference for this record, kept as a free string; nothing here checks that it is
    // unique or well-formed.
    @XmlElement(name = "DocRefId", required = true)
    protected String docRefId;
    // Optional and kept as a String, so its exact text, leading zeros included, is written
    // unchanged.
    @XmlElement(name = "CorrFileSerialNumber")
    protected String corrFileSerialNumber;
    // Optional reference to the earlier record being corrected; when null, the element is omitted.
    @XmlElement(name = "CorrDocRefId")
    protected String corrDocRefId;
    // Optional and written last; like the other correction fields, it is not required to be set
    // together with them.
    @XmlElement(name = "CorrAccountNumber")
    protected String corrAccountNumber;

    /**
     * Gets the value of the docTypeIndic property.
     * 
     * @return
     *     possible object is
     *     {@link OECDDocTypeIndicEnumType }
     *     
     */
    public OECDDocTypeIndicEnumType getDocTypeIndic() {
        return docTypeIndic;
    }

    /**
     * Sets the value of the docTypeIndic property.
     * 
     * @param value
     *     allowed object is
     *     {@link OECDDocTypeIndicEnumType }
     *     
     */
    public void setDocTypeIndic(OECDDocTypeIndicEnumType value) {
        // Accepts any constant or null; a null drops the required DocTypeIndic element from the
        // output.
        this.docTypeIndic = value;
    }

    /**
     * Gets the value of the docRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocRefId() {
        return docRefId;
    }

    /**
     * Sets the value of the docRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocRefId(String value) {
        this.docRefId = value;
    }

    /**
     * Gets the value of the corrFileSerialNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCorrFileSerialNumber() {
        return corrFileSerialNumber;
    }

    /**
     * Sets the value of the corrFileSerialNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCorrFileSerialNumber(String value) {
        this.corrFileSerialNumber = value;
    }

    /**
     * Gets the value of the corrDocRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCorrDocRefId() {
        return corrDocRefId;
    }

    /**
     * Sets the value of the corrDocRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCorrDocRefId(String value) {
        this.corrDocRefId = value;
    }

    /**
     * Gets the value of the corrAccountNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCorrAccountNumber() {
        return corrAccountNumber;
    }

    /**
     * Sets the value of the corrAccountNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCorrAccountNumber(String value) {
        this.corrAccountNumber = value;
    }

}
