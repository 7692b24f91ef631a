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
 * {@code TIN} <i>(Steuer-Identifikationsnummer der Person)</i> und {@code TINIssueCountryCode} <i>(Steueridentifikationsnummer-Ausstellungsstaatencode)</i>.
 * 
 * {@code P19IndividualTINType} ist ein zusammengesetzter Typ, der die Steuer-Identifikationsnummer und ggf. den Steueridentifikationsnummer-Ausstellungsstaatencode enthält.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19IndividualTINType", propOrder = {
    "tin",
    "tinIssueCountryCode"
})
public class P19IndividualTINType
    implements Serializable
{

    // The TIN is required and is collapsed on reading, so " 123  456 " is read as "123 456".
    // Single spaces inside the value are kept.
    @XmlElement(name = "TIN", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String tin;
    // The element is optional and omitted when null. propOrder lists the field names tin and
    // tinIssueCountryCode, not the getTIN-style accessor names, because binding goes through the
    // fields.
    @XmlElement(name = "TINIssueCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String tinIssueCountryCode;

    /**
     * Ruft den Wert der {@code tin}-Eigenschaft ab.
     * 
     * Steuer-Identifikationsnummer der Person
     */
    public String getTIN() {
        return tin;
    }

    /**
     * Legt den Wert der {@code tin}-Eigenschaft fest.
     * 
     * Steuer-Identifikationsnummer der Person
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

}
