package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * {@code OrganizationTIN} <i>(Steuer-Identifikationsnummer der Organisation)</i> und {@code NoTINReasonCode} <i>(Angabe des Grundes, sofern keine Steuer-Identifikationsnummer)</i>.
 * 
 * {@code P19OrganizationTINInformationType} ist ein zusammengesetzter Typ, der die Steuer-Identifikationsnummer und ggf. die Angabe des Grundes enthält, warum keine Steuer-Identifikationsnummer existiert.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19OrganizationTINInformationType", propOrder = {
    "organizationTIN",
    "noTINReasonCode"
})
public class P19OrganizationTINInformationType
    implements Serializable
{

    // Both elements are optional, and the class does not check that at least one is set. Setting
    // both writes both, organizationTIN first.
    @XmlElement(name = "OrganizationTIN")
    protected P19OrganizationTINType organizationTIN;
    // This field has no CollapsedStringAdapter, so surrounding whitespace in the document survives
    // reading, unlike the collapsed token fields in the nested TIN type.
    @XmlElement(name = "NoTINReasonCode")
    protected String noTINReasonCode;

    /**
     * Ruft den Wert der {@code organizationTIN}-Eigenschaft ab.
     * 
     * Steuer-Identifikationsnummer der Organisation
     */
    public P19OrganizationTINType getOrganizationTIN() {
        return organizationTIN;
    }

    /**
     * Legt den Wert der {@code organizationTIN}-Eigenschaft fest.
     * 
     * Steuer-Identifikationsnummer der Organisation
     * 
     * @see #getOrganizationTIN()
     */
    public void setOrganizationTIN(P19OrganizationTINType value) {
        this.organizationTIN = value;
    }

    /**
     * Ruft den Wert der {@code noTINReasonCode}-Eigenschaft ab.
     * 
     * Angabe des Grundes, warum keine Steuer-Identifikationsnummer vorhanden ist
     */
    public String getNoTINReasonCode() {
        return noTINReasonCode;
    }

    /**
     * Legt den Wert der {@code noTINReasonCode}-Eigenschaft fest.
     * 
     * Angabe des Grundes, warum keine Steuer-Identifikationsnummer vorhanden ist
     * 
     * @see #getNoTINReasonCode()
     */
    public void setNoTINReasonCode(String value) {
        this.noTINReasonCode = value;
    }

}
