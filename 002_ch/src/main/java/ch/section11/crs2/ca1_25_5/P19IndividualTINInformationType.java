package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * {@code IndividualTIN} <i>(Steuer-Identifikationsnummer der Person)</i> und {@code NoTINReasonCode} <i>(Angabe des Grundes, sofern keine Steuer-Identifikationsnummer)</i>.
 * 
 * {@code P19IndividualTINInformationType} ist ein zusammengesetzter Typ, der die Steuer-Identifikationsnummer und ggf. die Angabe des Grundes enthält, warum keine Steuer-Identifikationsnummer existiert.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19IndividualTINInformationType", propOrder = {
    "individualTIN",
    "noTINReasonCode"
})
public class P19IndividualTINInformationType
    implements Serializable
{

    // Both elements are optional, and nothing here ties them together. The class accepts none,
    // one, or both being set, and writes whichever are non-null in the order individualTIN, then
    // noTINReasonCode.
    @XmlElement(name = "IndividualTIN")
    protected P19IndividualTINType individualTIN;
    // This field has no CollapsedStringAdapter, so whitespace around the code in the document is
    // kept when reading.
    @XmlElement(name = "NoTINReasonCode")
    protected String noTINReasonCode;

    /**
     * Ruft den Wert der {@code individualTIN}-Eigenschaft ab.
     * 
     * Steuer-Identifikationsnummer der Person
     */
    public P19IndividualTINType getIndividualTIN() {
        return individualTIN;
    }

    /**
     * Legt den Wert der {@code individualTIN}-Eigenschaft fest.
     * 
     * Steuer-Identifikationsnummer der Person
     * 
     * @see #getIndividualTIN()
     */
    public void setIndividualTIN(P19IndividualTINType value) {
        this.individualTIN = value;
    }

    /**
     * Ruft den Wert der {@code noTINReasonCode}-Eigenschaft ab.
     * 
     * Angabe des Grundes warum keine Steuer-Identifikationsnummer vorhanden ist
     */
    public String getNoTINReasonCode() {
        return noTINReasonCode;
    }

    /**
     * Legt den Wert der {@code noTINReasonCode}-Eigenschaft fest.
     * 
     * Angabe des Grundes warum keine Steuer-Identifikationsnummer vorhanden ist
     * 
     * @see #getNoTINReasonCode()
     */
    public void setNoTINReasonCode(String value) {
        this.noTINReasonCode = value;
    }

}
