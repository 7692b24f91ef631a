package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A set of elements in which the preparer or transmitter of the return may be contacted.
 * 
 * <p>Java class for TFSA_ContactType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSA_ContactType", propOrder = {

})
public class TFSAContactType
    implements Serializable
{

    // The schema type name is TFSA_ContactType, not the Java class name, and that name is what the
    // schema refers to. Surname, area code, phone number and email are required. Given name and
    // extension are optional.
    @XmlElement(name = "filr_cntc_snm", required = true)
    protected String filrCntcSnm;
    @XmlElement(name = "filr_cntc_gvn_nm")
    protected String filrCntcGvnNm;
    // The area code and phone number are separate strings with no digit or length check. Joining
    // them is left to the reader of the XML.
    @XmlElement(name = "cntc_area_cd", required = true)
    protected String cntcAreaCd;
    @XmlElement(name = "cntc_phn_nbr", required = true)
    protected String cntcPhnNbr;
    // This optional field is left out when null.
    @XmlElement(name = "cntc_extn_nbr")
    protected String cntcExtnNbr;
    // Required only in the generated schema. No email format is checked here.
    @XmlElement(name = "filr_cntc_ema", required = true)
    protected String filrCntcEma;

    /**
     * Gets the value of the filrCntcSnm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilrCntcSnm() {
        return filrCntcSnm;
    }

    /**
     * Sets the value of the filrCntcSnm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilrCntcSnm(String value) {
        this.filrCntcSnm = value;
    }

    /**
     * Gets the value of the filrCntcGvnNm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilrCntcGvnNm() {
        return filrCntcGvnNm;
    }

    /**
     * Sets the value of the filrCntcGvnNm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilrCntcGvnNm(String value) {
        this.filrCntcGvnNm = value;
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
     * Gets the value of the filrCntcEma property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFilrCntcEma() {
        return filrCntcEma;
    }

    /**
     * Sets the value of the filrCntcEma property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFilrCntcEma(String value) {
        this.filrCntcEma = value;
    }

}
