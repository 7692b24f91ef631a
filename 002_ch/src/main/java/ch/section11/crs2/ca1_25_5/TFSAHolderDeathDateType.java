package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A group of elements that relate to the date of death of the TFSA holder.
 * 
 * <p>Java class for TFSA_Holder_Death_DateType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSA_Holder_Death_DateType", propOrder = {

})
public class TFSAHolderDeathDateType
    implements Serializable
{

    // The year is optional and held as a string, with no range check.
    @XmlElement(name = "tfsa_hldr_dth_dt_yr")
    protected String tfsaHldrDthDtYr;
    // Integer rather than int, so an unset month stays null and the element is left out. The
    // unsignedShort schema range is not enforced on the Java value.
    @XmlElement(name = "tfsa_hldr_dth_dt_mo")
    @XmlSchemaType(name = "unsignedShort")
    protected Integer tfsaHldrDthDtMo;
    // The day follows the same rules as the month. It is not checked against the month or year,
    // and null leaves it out.
    @XmlElement(name = "tfsa_hldr_dth_dt_dy")
    @XmlSchemaType(name = "unsignedShort")
    protected Integer tfsaHldrDthDtDy;

    /**
     * Gets the value of the tfsaHldrDthDtYr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTfsaHldrDthDtYr() {
        return tfsaHldrDthDtYr;
    }

    /**
     * Sets the value of the tfsaHldrDthDtYr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTfsaHldrDthDtYr(String value) {
        this.tfsaHldrDthDtYr = value;
    }

    /**
     * Gets the value of the tfsaHldrDthDtMo property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTfsaHldrDthDtMo() {
        return tfsaHldrDthDtMo;
    }

    /**
     * Sets the value of the tfsaHldrDthDtMo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTfsaHldrDthDtMo(Integer value) {
        this.tfsaHldrDthDtMo = value;
    }

    /**
     * Gets the value of the tfsaHldrDthDtDy property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTfsaHldrDthDtDy() {
        return tfsaHldrDthDtDy;
    }

    /**
     * Sets the value of the tfsaHldrDthDtDy property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTfsaHldrDthDtDy(Integer value) {
        this.tfsaHldrDthDtDy = value;
    }

}
