package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Name, area code, phone number and primary email are required, while the extension and secondary
 * email are optional. Element order is open. ContactType2 has the same fields minus the two email
 * fields, and the two classes are not related by type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactType", propOrder = {

})
public class ContactType implements Serializable {

    @XmlElement(name = "cntc_nm", required = true)
    protected String cntcNm;
    // The area code and number are separate strings. Nothing joins them, validates them or strips
    // separators, so "(613)" is stored as given.
    @XmlElement(name = "cntc_area_cd", required = true)
    protected String cntcAreaCd;
    @XmlElement(name = "cntc_phn_nbr", required = true)
    protected String cntcPhnNbr;
    @XmlElement(name = "cntc_extn_nbr")
    protected String cntcExtnNbr;
    // Neither email field is checked for format.
    @XmlElement(name = "cntc_email_area", required = true)
    protected String cntcEmailArea;
    @XmlElement(name = "sec_cntc_email_area")
    protected String secCntcEmailArea;

    /**
     * Gets the value of the cntcNm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCntcNm() {
        return cntcNm;
    }

    /**
     * Sets the value of the cntcNm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCntcNm(String value) {
        this.cntcNm = value;
    }

    /**
     * Gets the value of the cntcAreaCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCntcAreaCd() {
        return cntcAreaCd;
    }

    /**
     * Sets the value of the cntcAreaCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCntcAreaCd(String value) {
        this.cntcAreaCd = value;
    }

    /**
     * Gets the value of the cntcPhnNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCntcPhnNbr() {
        return cntcPhnNbr;
    }

    /**
     * Sets the value of the cntcPhnNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCntcPhnNbr(String value) {
        this.cntcPhnNbr = value;
    }

    /**
     * Gets the value of the cntcExtnNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCntcExtnNbr() {
        return cntcExtnNbr;
    }

    /**
     * Sets the value of the cntcExtnNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCntcExtnNbr(String value) {
        this.cntcExtnNbr = value;
    }

    /**
     * Gets the value of the cntcEmailArea property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCntcEmailArea() {
        return cntcEmailArea;
    }

    /**
     * Sets the value of the cntcEmailArea property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCntcEmailArea(String value) {
        this.cntcEmailArea = value;
    }

    /**
     * Gets the value of the secCntcEmailArea property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSecCntcEmailArea() {
        return secCntcEmailArea;
    }

    /**
     * Sets the value of the secCntcEmailArea property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSecCntcEmailArea(String value) {
        this.secCntcEmailArea = value;
    }

}
