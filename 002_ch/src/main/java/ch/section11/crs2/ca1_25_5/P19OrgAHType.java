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
 * {@code ResidenceCountryCode} <i>(Ansässigkeitsstaatencode)</i> und {@code OrganizationTINInformation} <i>(Steuer-Identifikationsnummer der Institution)</i>.
 * 
 * {@code P19OrgAHType} ist ein zusammengesetzter Typ, der den Ansässigkeitsstaatencode und die Steuer-Identifikationsnummer der Institution enthält.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19OrgAHType", propOrder = {
    "residenceCountryCode",
    "organizationTINInformation"
})
public class P19OrgAHType
    implements Serializable
{

    // The elements must appear in propOrder sequence. The country code is collapsed on reading, so
    // " AB " arrives as "AB". A value passed to the setter is written without change.
    @XmlElement(name = "ResidenceCountryCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String residenceCountryCode;
    // The element is required, but nothing here rejects null. A null nested object is left out of
    // the output unless the marshaller validates against a schema.
    @XmlElement(name = "OrganizationTINInformation", required = true)
    protected P19OrganizationTINInformationType organizationTINInformation;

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
     * Ruft den Wert der {@code organizationTINInformation}-Eigenschaft ab.
     * 
     * Steuer-Identifikationsnummer der Organisation
     */
    public P19OrganizationTINInformationType getOrganizationTINInformation() {
        return organizationTINInformation;
    }

    /**
     * Legt den Wert der {@code organizationTINInformation}-Eigenschaft fest.
     * 
     * Steuer-Identifikationsnummer der Organisation
     * 
     * @see #getOrganizationTINInformation()
     */
    public void setOrganizationTINInformation(P19OrganizationTINInformationType value) {
        this.organizationTINInformation = value;
    }

}
