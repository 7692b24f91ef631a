package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for P18SlipDocSpecType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P18SlipDocSpecType", propOrder = {

})
public class P18SlipDocSpecType
        implements Serializable {

    // This class has the same three fields as the sponsor doc spec type, but it is a separate
    // class bound to its own XmlType name. The two cannot be swapped, and an edit to one does not
    // reach the other. The empty propOrder lets the elements arrive in any order.
    @XmlElement(name = "DocumentTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String documentTypeCode;
    @XmlElement(name = "DocumentReferenceIdentifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String documentReferenceIdentifier;
    // This element is optional, and a null value leaves it out of the output. All three codes are
    // whitespace-collapsed on read.
    @XmlElement(name = "CorrectedDocumentReferenceIdentifier")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String correctedDocumentReferenceIdentifier;

    /**
     * Gets the value of the documentTypeCode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDocumentTypeCode() {
        return documentTypeCode;
    }

    /**
     * Sets the value of the documentTypeCode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDocumentTypeCode(String value) {
        this.documentTypeCode = value;
    }

    /**
     * Gets the value of the documentReferenceIdentifier property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDocumentReferenceIdentifier() {
        return documentReferenceIdentifier;
    }

    /**
     * Sets the value of the documentReferenceIdentifier property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDocumentReferenceIdentifier(String value) {
        this.documentReferenceIdentifier = value;
    }

    /**
     * Gets the value of the correctedDocumentReferenceIdentifier property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCorrectedDocumentReferenceIdentifier() {
        return correctedDocumentReferenceIdentifier;
    }

    /**
     * Sets the value of the correctedDocumentReferenceIdentifier property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCorrectedDocumentReferenceIdentifier(String value) {
        this.correctedDocumentReferenceIdentifier = value;
    }

}
