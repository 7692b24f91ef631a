/*
 * Binds the InfoDaten block that CRSOECD may place before MessageSpec, with three string elements
 * written as Fastnr_Fon_Tn, Fastnr_Fi and Vers in that order. The type is anonymous, used only
 * inside that block, and holds no logic beyond field access.
 */
package ch.section11.tr.crs.at;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes these fields directly; the accessors are for Java
 * callers only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fastnrFonTn",
    "fastnrFi",
    "vers"
})
public class InfoDaten
    implements Serializable
{

    // All three elements are required by the schema, yet the setters accept null, and a null field
    // is dropped from the output.
    @XmlElement(name = "Fastnr_Fon_Tn", required = true)
    protected String fastnrFonTn;
    @XmlElement(name = "Fastnr_Fi", required = true)
    protected String fastnrFi;
    // Kept as a string, with no parsing or format check.
    @XmlElement(name = "Vers", required = true)
    protected String vers;

    /**
     * Gets the value of the fastnrFonTn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFastnrFonTn() {
        return fastnrFonTn;
    }

    /**
     * Sets the value of the fastnrFonTn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFastnrFonTn(String value) {
        this.fastnrFonTn = value;
    }

    /**
     * Gets the value of the fastnrFi property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFastnrFi() {
        return fastnrFi;
    }

    /**
     * Sets the value of the fastnrFi property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFastnrFi(String value) {
        this.fastnrFi = value;
    }

    /**
     * Gets the value of the vers property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVers() {
        return vers;
    }

    /**
     * Sets the value of the vers property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVers(String value) {
        this.vers = value;
    }

}
