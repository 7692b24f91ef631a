package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for InfoType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InfoType", propOrder = {})
public class InfoType
    implements Serializable
{

    // All five elements are required Strings in an unordered group, since propOrder is empty. Held
    // as text, each keeps exactly what the element carries, including leading zeros or padding;
    // nothing is parsed or range-checked here.
    @XmlElement(name = "t_rec_len", required = true)
    protected String tRecLen;
    @XmlElement(name = "t_mom_cd", required = true)
    protected String tMomCd;
    @XmlElement(name = "t_mode_tcd", required = true)
    protected String tModeTcd;
    @XmlElement(name = "t_blp_cd", required = true)
    protected String tBlpCd;
    @XmlElement(name = "t_vol_senbr", required = true)
    protected String tVolSenbr;

    /**
     * Gets the value of the tRecLen property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRecLen() {
        // These accessor names put a capital T after get; JAXB binds through the fields, so the
        // accessor names do not affect the XML.
        return tRecLen;
    }

    /**
     * Sets the value of the tRecLen property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRecLen(String value) {
        this.tRecLen = value;
    }

    /**
     * Gets the value of the tMomCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTMomCd() {
        return tMomCd;
    }

    /**
     * Sets the value of the tMomCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTMomCd(String value) {
        this.tMomCd = value;
    }

    /**
     * Gets the value of the tModeTcd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTModeTcd() {
        return tModeTcd;
    }

    /**
     * Sets the value of the tModeTcd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTModeTcd(String value) {
        this.tModeTcd = value;
    }

    /**
     * Gets the value of the tBlpCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTBlpCd() {
        return tBlpCd;
    }

    /**
     * Sets the value of the tBlpCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTBlpCd(String value) {
        this.tBlpCd = value;
    }

    /**
     * Gets the value of the tVolSenbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTVolSenbr() {
        return tVolSenbr;
    }

    /**
     * Sets the value of the tVolSenbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTVolSenbr(String value) {
        this.tVolSenbr = value;
    }

}
