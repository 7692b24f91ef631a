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
 * {@code P19FIDocSpecType} enthält Angaben zum einzelnen Dokument.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19FIDocSpecType", propOrder = {

})
public class P19FIDocSpecType
    implements Serializable
{

    // The empty propOrder makes the three elements an unordered group, so a document may list them
    // in any order. With field access, JAXB reads and writes the fields directly and never calls
    // the accessors below, so logic added to a setter does not run on unmarshalling.
    @XmlElement(name = "DocumentTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String documentTypeCode;
    // CollapsedStringAdapter normalizes only when reading: " AB  12 " is read as "AB 12". A value
    // passed to the setter is written unchanged, whitespace included.
    @XmlElement(name = "DocumentReferenceIdentifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String documentReferenceIdentifier;
    // This element is optional and is left out when null. The required flag on the other two
    // fields does not stop a null from being written as a missing element unless a schema is set
    // for validation.
    @XmlElement(name = "CorrectedDocumentReferenceIdentifier")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String correctedDocumentReferenceIdentifier;

    /**
     * Ruft den Wert der {@code documentTypeCode}-Eigenschaft ab.
     * 
     * <i>(Dokumententypencode)</i>
     */
    public String getDocumentTypeCode() {
        return documentTypeCode;
    }

    /**
     * Legt den Wert der {@code documentTypeCode}-Eigenschaft fest.
     * 
     * <i>(Dokumententypencode)</i>
     * 
     * @see #getDocumentTypeCode()
     */
    public void setDocumentTypeCode(String value) {
        this.documentTypeCode = value;
    }

    /**
     * Ruft den Wert der {@code documentReferenceIdentifier}-Eigenschaft ab.
     * 
     * <i>(Referenz-Identifikationsnummer des Dokumentes)</i>
     */
    public String getDocumentReferenceIdentifier() {
        return documentReferenceIdentifier;
    }

    /**
     * Legt den Wert der {@code documentReferenceIdentifier}-Eigenschaft fest.
     * 
     * <i>(Referenz-Identifikationsnummer des Dokumentes)</i>
     * 
     * @see #getDocumentReferenceIdentifier()
     */
    public void setDocumentReferenceIdentifier(String value) {
        this.documentReferenceIdentifier = value;
    }

    /**
     * Ruft den Wert der {@code correctedDocumentReferenceIdentifier}-Eigenschaft ab.
     * 
     * <i>(Referenz-Identifikationsnummer des berichtigten Dokumentes)</i>
     */
    public String getCorrectedDocumentReferenceIdentifier() {
        return correctedDocumentReferenceIdentifier;
    }

    /**
     * Legt den Wert der {@code correctedDocumentReferenceIdentifier}-Eigenschaft fest.
     * 
     * <i>(Referenz-Identifikationsnummer des berichtigten Dokumentes)</i>
     * 
     * @see #getCorrectedDocumentReferenceIdentifier()
     */
    public void setCorrectedDocumentReferenceIdentifier(String value) {
        this.correctedDocumentReferenceIdentifier = value;
    }

}
