/*
 * Holds the three identifiers of a document specification, each a whitespace-collapsed token
 * string bound directly from its field. Two are required and one is optional, and the getters and
 * setters only store and return values.
 */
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
 * The empty propOrder puts the three elements under no fixed sequence, unlike the classes here
 * that list one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P18FIDocSpecType", propOrder = {

})
public class P18FIDocSpecType implements Serializable {

    // Required in the mapping, yet nothing here rejects null. When read, the adapter turns "  A  B
    // " into "A B".
    @XmlElement(name = "DocumentTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String documentTypeCode;
    @XmlElement(name = "DocumentReferenceIdentifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String documentReferenceIdentifier;
    // Optional; when left null, the element is omitted on output.
    @XmlElement(name = "CorrectedDocumentReferenceIdentifier")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String correctedDocumentReferenceIdentifier;

    public String getDocumentTypeCode() {
        return documentTypeCode;
    }

    public void setDocumentTypeCode(String value) {
        this.documentTypeCode = value;
    }

    public String getDocumentReferenceIdentifier() {
        return documentReferenceIdentifier;
    }

    public void setDocumentReferenceIdentifier(String value) {
        this.documentReferenceIdentifier = value;
    }

    public String getCorrectedDocumentReferenceIdentifier() {
        return correctedDocumentReferenceIdentifier;
    }

    public void setCorrectedDocumentReferenceIdentifier(String value) {
        this.correctedDocumentReferenceIdentifier = value;
    }

}
