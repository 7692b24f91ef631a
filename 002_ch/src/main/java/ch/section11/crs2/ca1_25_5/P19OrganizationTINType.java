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
 * {@code TIN} <i>(Steuer-Identifikationsnummer der Organisation)</i>, {@code TINIssueCountryCode} <i>(Steueridentifikationsnummer-Ausstellungsstaatencode)</i> und {@code TINType} <i>(Bezeichnung des Typs der Steuer-Identifikationsnummer)</i>.
 * 
 * {@code P19OrganizationTINType} ist ein zusammengesetzter Typ, der die Steuer-Identifikationsnummer und ggf. den Steueridentifikationsnummer-Ausstellungsstaatencode sowie den Typ der Steuer-Identifikationsnummer enthält.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19OrganizationTINType", propOrder = {
    "tin",
    "tinIssueCountryCode",
    "tinType"
})
public class P19OrganizationTINType
    implements Serializable
{

    // Only the TIN is required. All three values are token strings collapsed on reading, so " 123
    // 456 " is read as "123 456", while setter values are written unchanged.
    @XmlElement(name = "TIN", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String tin;
    // The element is optional and left out when null. propOrder refers to the field names tin,
    // tinIssueCountryCode and tinType, not the getTIN-style accessor names.
    @XmlElement(name = "TINIssueCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String tinIssueCountryCode;
    // The TIN type is optional and has no relation to tinIssueCountryCode. Either can be set
    // without the other.
    @XmlElement(name = "TINType")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String tinType;

    /**
     * Ruft den Wert der {@code tin}-Eigenschaft ab.
     * 
     * Steuer-Identifikationsnummer der Organisation
     */
    public String getTIN() {
        return tin;
    }

    /**
     * Legt den Wert der {@code tin}-Eigenschaft fest.
     * 
     * Steuer-Identifikationsnummer der Organisation
     * 
     * @see #getTIN()
     */
    public void setTIN(String value) {
        this.tin = value;
    }

    /**
     * Ruft den Wert der {@code tinIssueCountryCode}-Eigenschaft ab.
     * 
     * Steueridentifikationsnummer-Ausstellungsstaatencode
     */
    public String getTINIssueCountryCode() {
        return tinIssueCountryCode;
    }

    /**
     * Legt den Wert der {@code tinIssueCountryCode}-Eigenschaft fest.
     * 
     * Steueridentifikationsnummer-Ausstellungsstaatencode
     * 
     * @see #getTINIssueCountryCode()
     */
    public void setTINIssueCountryCode(String value) {
        this.tinIssueCountryCode = value;
    }

    /**
     * Ruft den Wert der {@code tinType}-Eigenschaft ab.
     * 
     * Bezeichnung des Typs der Steuer-Identifikationsnummer
     */
    public String getTINType() {
        return tinType;
    }

    /**
     * Legt den Wert der {@code tinType}-Eigenschaft fest.
     * 
     * Bezeichnung des Typs der Steuer-Identifikationsnummer
     * 
     * @see #getTINType()
     */
    public void setTINType(String value) {
        this.tinType = value;
    }

}
