/*
 * Holds one organisation name in two optional forms, CN and EN, each an XML child element, plus a
 * nameType attribute taken from OECDNameTypeEnumType. JAXB binds the fields directly and the
 * accessors just pass values through, so any combination of the three may be left null.
 */
package ch.section11.tr.crs.cn;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameOrganisation_Type", propOrder = {
    "organisationNameCN",
    "organisationNameEN"
})
public class NameOrganisationType
    implements Serializable
{

    // Neither name element is marked required, so an instance with both left null is accepted
    // here; propOrder writes the CN form before the EN form.
    @XmlElement(name = "OrganisationNameCN")
    protected String organisationNameCN;
    @XmlElement(name = "OrganisationNameEN")
    protected String organisationNameEN;
    // An attribute rather than an element, so it is outside propOrder. It is written as the
    // constant's code; for example, OECD_207 becomes OECD207.
    @XmlAttribute(name = "nameType")
    protected OECDNameTypeEnumType nameType;

    /**
     * Gets the value of the organisationNameCN property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrganisationNameCN() {
        return organisationNameCN;
    }

    /**
     * Sets the value of the organisationNameCN property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrganisationNameCN(String value) {
        this.organisationNameCN = value;
    }

    /**
     * Gets the value of the organisationNameEN property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrganisationNameEN() {
        return organisationNameEN;
    }

    /**
     * Sets the value of the organisationNameEN property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrganisationNameEN(String value) {
        this.organisationNameEN = value;
    }

    /**
     * Gets the value of the nameType property.
     * 
     * @return
     *     possible object is
     *     {@link OECDNameTypeEnumType }
     *     
     */
    public OECDNameTypeEnumType getNameType() {
        // Returns null when no type was set; nothing defaults it.
        return nameType;
    }

    /**
     * Sets the value of the nameType property.
     * 
     * @param value
     *     allowed object is
     *     {@link OECDNameTypeEnumType }
     *     
     */
    public void setNameType(OECDNameTypeEnumType value) {
        this.nameType = value;
    }

}
