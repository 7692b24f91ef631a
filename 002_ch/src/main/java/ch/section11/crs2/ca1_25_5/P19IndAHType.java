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
 * {@code ResidenceCountryCode} <i>(Ansässigkeitsstaatencode)</i> und {@code IndividualTINInformation} <i>(Steuer-Identifikationsnummer der Person)</i>.
 * 
 * {@code P19IndAHType} ist ein zusammengesetzter Typ, der den Ansässigkeitsstaat und die Steuer-Identifikationsnummer enthält.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19IndAHType", propOrder = {
    "residenceCountryCode",
    "individualTINInformation"
})
public class P19IndAHType
    implements Serializable
{

    // The elements must appear in propOrder sequence. The country code is collapsed on reading, so
    // " AB " arrives as "AB". A value set in code is written as given.
    @XmlElement(name = "ResidenceCountryCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String residenceCountryCode;
    // The element is required, but the setter accepts null. A null nested object is simply omitted
    // on output unless schema validation is switched on.
    @XmlElement(name = "IndividualTINInformation", required = true)
    protected P19IndividualTINInformationType individualTINInformation;

    /**
     * Ruft den Wert der {@code residenceCountryCode}-Eigenschaft ab.
     * 
     * Ansässigkeitsstaatencode
     */
    public String getResidenceCountryCode() {
        return residenceCountryCode;
    }

    /**
     * Legt den Wert der {@code residenceCountryCode}-Eigenschaft fest.
     * 
     * Ansässigkeitsstaatencode
     * 
     * @see #getResidenceCountryCode()
     */
    public void setResidenceCountryCode(String value) {
        this.residenceCountryCode = value;
    }

    /**
     * Ruft den Wert der {@code individualTINInformation}-Eigenschaft ab.
     * 
     * Steuer-Identifikationsnummer der Person
     */
    public P19IndividualTINInformationType getIndividualTINInformation() {
        return individualTINInformation;
    }

    /**
     * Legt den Wert der {@code individualTINInformation}-Eigenschaft fest.
     * 
     * Steuer-Identifikationsnummer der Person
     * 
     * @see #getIndividualTINInformation()
     */
    public void setIndividualTINInformation(P19IndividualTINInformationType value) {
        this.individualTINInformation = value;
    }

}
