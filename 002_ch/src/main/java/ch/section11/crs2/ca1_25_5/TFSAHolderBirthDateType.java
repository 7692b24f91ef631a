package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A group of elements that relate to the date of birth of the TFSA holder.
 * 
 * <p>Java class for TFSA_Holder_Birth_DateType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSA_Holder_Birth_DateType", propOrder = {

})
public class TFSAHolderBirthDateType
    implements Serializable
{

    // Only the year is required, held as a string with no range check.
    @XmlElement(name = "tfsa_hldr_brth_dt_yr", required = true)
    protected String tfsaHldrBrthDtYr;
    // This is a primitive int, so it is never null and the element is always written. An unset
    // month marshals as 0, unlike the Integer fields in the death date types.
    @XmlElement(name = "tfsa_hldr_brth_dt_mo")
    @XmlSchemaType(name = "unsignedShort")
    protected int tfsaHldrBrthDtMo;
    // Also a primitive int, so an unset day is written as 0. No day range is checked.
    @XmlElement(name = "tfsa_hldr_brth_dt_dy")
    @XmlSchemaType(name = "unsignedShort")
    protected int tfsaHldrBrthDtDy;

    /**
     * Gets the value of the tfsaHldrBrthDtYr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTfsaHldrBrthDtYr() {
        return tfsaHldrBrthDtYr;
    }

    /**
     * Sets the value of the tfsaHldrBrthDtYr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTfsaHldrBrthDtYr(String value) {
        this.tfsaHldrBrthDtYr = value;
    }

    /**
     * Gets the value of the tfsaHldrBrthDtMo property.
     * 
     */
    public int getTfsaHldrBrthDtMo() {
        return tfsaHldrBrthDtMo;
    }

    /**
     * Sets the value of the tfsaHldrBrthDtMo property.
     * 
     */
    public void setTfsaHldrBrthDtMo(int value) {
        this.tfsaHldrBrthDtMo = value;
    }

    /**
     * Gets the value of the tfsaHldrBrthDtDy property.
     * 
     */
    public int getTfsaHldrBrthDtDy() {
        return tfsaHldrBrthDtDy;
    }

    /**
     * Sets the value of the tfsaHldrBrthDtDy property.
     * 
     */
    public void setTfsaHldrBrthDtDy(int value) {
        this.tfsaHldrBrthDtDy = value;
    }

}
