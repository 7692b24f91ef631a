package ch.section11.tr.crs3.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The DocSpec element contains elements related to the sending document.
 *
 * <p>Java class for DocSpec_Type complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * <complexType name="DocSpec_Type">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="DocTypeIndic" type="{urn:oecd:ties:crsstf:v5}OECDDocTypeIndic_EnumType"/>
 *         <element name="DocRefId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="CorrDocRefId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocSpec_Type", namespace = "urn:oecd:ties:crsstf:v5", propOrder = {
        "docTypeIndic",
        "docRefId",
        "corrDocRefId"
})
public class DocSpecType
        implements Serializable {

    // All three elements here are in the crsstf namespace, unlike the crs-namespace elements that
    // contain a DocSpec.
    @XmlElement(name = "DocTypeIndic", namespace = "urn:oecd:ties:crsstf:v5", required = true)
    @XmlSchemaType(name = "string")
    protected OECDDocTypeIndicEnumType docTypeIndic;
    // This value is required by the schema. It is stored and written as given, with no trimming or
    // format check in this class.
    @XmlElement(name = "DocRefId", namespace = "urn:oecd:ties:crsstf:v5", required = true)
    protected String docRefId;
    // CorrDocRefId is optional, and null omits it. This class does not tie its presence to
    // docTypeIndic.
    @XmlElement(name = "CorrDocRefId", namespace = "urn:oecd:ties:crsstf:v5")
    protected String corrDocRefId;

    /**
     * Gets the value of the docTypeIndic property.
     *
     * @return possible object is {@link OECDDocTypeIndicEnumType }
     */
    public OECDDocTypeIndicEnumType getDocTypeIndic() {
        return docTypeIndic;
    }

    /**
     * Sets the value of the docTypeIndic property.
     *
     * @param value allowed object is {@link OECDDocTypeIndicEnumType }
     */
    public void setDocTypeIndic(OECDDocTypeIndicEnumType value) {
        this.docTypeIndic = value;
    }

    /**
     * Gets the value of the docRefId property.
     *
     * @return possible object is {@link String }
     */
    public String getDocRefId() {
        return docRefId;
    }

    /**
     * Sets the value of the docRefId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setDocRefId(String value) {
        this.docRefId = value;
    }

    /**
     * Gets the value of the corrDocRefId property.
     *
     * @return possible object is {@link String }
     */
    public String getCorrDocRefId() {
        return corrDocRefId;
    }

    /**
     * Sets the value of the corrDocRefId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setCorrDocRefId(String value) {
        this.corrDocRefId = value;
    }

}
