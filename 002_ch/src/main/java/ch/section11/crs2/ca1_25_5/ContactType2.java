package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This carries the four contact elements of ContactType without the email fields. It is a separate
 * class rather than a subtype, so values must be copied field by field. Element order is open.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContactType2", propOrder = {

})
public class ContactType2 implements Serializable {

    @XmlElement(name = "cntc_nm", required = true)
    protected String cntcNm;
    // required = true affects only schema generation and validation. The setters here accept null.
    @XmlElement(name = "cntc_area_cd", required = true)
    protected String cntcAreaCd;
    @XmlElement(name = "cntc_phn_nbr", required = true)
    protected String cntcPhnNbr;
    // The extension is the only optional element, and a null value leaves it out of the output.
    @XmlElement(name = "cntc_extn_nbr")
    protected String cntcExtnNbr;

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

}
