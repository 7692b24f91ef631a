/*
 * Root element Crs_National, which wraps an Info_Daten block followed by the CRS_OECD payload,
 * always in that order as propOrder fixes it. Info_Daten takes this package's namespace, while
 * CRS_OECD gets its own namespace from its annotation, so one document carries both namespaces.
 * Both children are marked required, yet the setters store null without any check.
 */
package ch.section11.tr.crs2.at;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "infoDaten",
    "crsoecd"
})
@XmlRootElement(name = "Crs_National")
public class CrsNational
    implements Serializable
{

    @XmlElement(name = "Info_Daten", required = true)
    protected InfoDaten infoDaten;
    // Refers to the CRSOECD type of the parent package by its full package path. Its element
    // namespace differs from the one set for this package.
    @XmlElement(name = "CRS_OECD", namespace = "urn:oecd:ties:crs:v2", required = true)
    protected ch.section11.tr.crs2.CRSOECD crsoecd;

    /**
     * Gets the value of the infoDaten property.
     * 
     * @return
     *     possible object is
     *     {@link InfoDaten }
     *     
     */
    public InfoDaten getInfoDaten() {
        return infoDaten;
    }

    /**
     * Sets the value of the infoDaten property.
     * 
     * @param value
     *     allowed object is
     *     {@link InfoDaten }
     *     
     */
    public void setInfoDaten(InfoDaten value) {
        this.infoDaten = value;
    }

    /**
     * Gets the value of the crsoecd property.
     * 
     * @return
     *     possible object is
     *     {@link ch.section11.tr.crs2.CRSOECD }
     *     
     */
    public ch.section11.tr.crs2.CRSOECD getCRSOECD() {
        return crsoecd;
    }

    /**
     * Sets the value of the crsoecd property.
     * 
     * @param value
     *     allowed object is
     *     {@link ch.section11.tr.crs2.CRSOECD }
     *     
     */
    public void setCRSOECD(ch.section11.tr.crs2.CRSOECD value) {
        this.crsoecd = value;
    }

}
