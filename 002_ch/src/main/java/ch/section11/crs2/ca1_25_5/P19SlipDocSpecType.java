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
 * <p>
 * {@code DocumentTypeCode} <i>(Dokumententypencode)</i>, {@code DocumentReferenceIdentifier} <i>(Referenz-Identifikationsnummer des Dokumentes)</i> und {@code CorrectedDocumentReferenceIdentifier} <i>(Referenz-Identifikationsnummer des berichtigten Dokumentes)</i>.
 * 
 * {@code P19SlipDocSpecType} enthält Angaben zum einzelnen Dokument.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19SlipDocSpecType", propOrder = {

})
public class P19SlipDocSpecType
    implements Serializable
{

    // The empty propOrder lets the three elements appear in any order. Binding goes through the
    // fields, so the accessors below are bypassed during marshalling and unmarshalling, and logic
    // placed in them runs only for direct callers.
    @XmlElement(name = "DocumentTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String documentTypeCode;
    // This value is required and collapsed on reading: " AB  12 " is read as "AB 12". Values
    // passed to the setter are written unchanged, whitespace included.
    @XmlElement(name = "DocumentReferenceIdentifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String documentReferenceIdentifier;
    // This element is optional and omitted when null. The required flag on the other two fields
    // does not prevent a null from being written as a missing element unless a schema is set.
    @XmlElement(name = "CorrectedDocumentReferenceIdentifier")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String correctedDocumentReferenceIdentifier;

    /**
     * Ruft den Wert der {@code documentTypeCode}-Eigenschaft ab.
     * 
     * Dokumententypencode
     */
    public String getDocumentTypeCode() {
        return documentTypeCode;
    }

    /**
     * Legt den Wert der {@code documentTypeCode}-Eigenschaft fest.
     * 
     * Dokumententypencode
     * 
     * @see #getDocumentTypeCode()
     */
    public void setDocumentTypeCode(String value) {
        this.documentTypeCode = value;
    }

    /**
     * Ruft den Wert der {@code documentReferenceIdentifier}-Eigenschaft ab.
     * 
     * Referenz-Identifikationsnummer des Dokuments
     */
    public String getDocumentReferenceIdentifier() {
        return documentReferenceIdentifier;
    }

    /**
     * Legt den Wert der {@code documentReferenceIdentifier}-Eigenschaft fest.
     * 
     * Referenz-Identifikationsnummer des Dokuments
     * 
     * @see #getDocumentReferenceIdentifier()
     */
    public void setDocumentReferenceIdentifier(String value) {
        this.documentReferenceIdentifier = value;
    }

    /**
     * Ruft den Wert der {@code correctedDocumentReferenceIdentifier}-Eigenschaft ab.
     * 
     * Referenz-Identifikationsnummer des berichtigten Dokuments
     */
    public String getCorrectedDocumentReferenceIdentifier() {
        return correctedDocumentReferenceIdentifier;
    }

    /**
     * Legt den Wert der {@code correctedDocumentReferenceIdentifier}-Eigenschaft fest.
     * 
     * Referenz-Identifikationsnummer des berichtigten Dokuments
     * 
     * @see #getCorrectedDocumentReferenceIdentifier()
     */
    public void setCorrectedDocumentReferenceIdentifier(String value) {
        this.correctedDocumentReferenceIdentifier = value;
    }

}
