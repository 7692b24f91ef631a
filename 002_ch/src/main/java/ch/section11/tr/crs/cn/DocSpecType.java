/*
 * Binds a document specification to JAXB: a required DocTypeIndic code, a required DocRefId string
 * and an optional CorrDocRefId string, written in that order. Values come in through the setters
 * or from unmarshalling and are kept as given, with no checks linking the three.
 */
package ch.section11.tr.crs.cn;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocSpec_Type", propOrder = {
    "docTypeIndic",
    "docRefId",
    "corrDocRefId"
})
public class DocSpecType
    implements Serializable
{

    // Holds the enum constant, while the XML carries its code; for example, R_2 is written as R2.
    @XmlElement(name = "DocTypeIndic", required = true)
    protected DocTypeIndicEnumType docTypeIndic;
    // Required in the schema sense only; the setter stores null or any string without checking
    // format or uniqueness.
    @XmlElement(name = "DocRefId", required = true)
    protected String docRefId;
    // Optional: null leaves CorrDocRefId out, and nothing here ties its presence to the
    // DocTypeIndic value.
    @XmlElement(name = "CorrDocRefId")
    protected String corrDocRefId;

    /**
     * Gets the value of the docTypeIndic property.
     * 
     * @return
     *     possible object is
     *     {@link DocTypeIndicEnumType }
     *     
     */
    public DocTypeIndicEnumType getDocTypeIndic() {
        return docTypeIndic;
    }

    /**
     * Sets the value of the docTypeIndic property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocTypeIndicEnumType }
     *     
     */
    public void setDocTypeIndic(DocTypeIndicEnumType value) {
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

}
