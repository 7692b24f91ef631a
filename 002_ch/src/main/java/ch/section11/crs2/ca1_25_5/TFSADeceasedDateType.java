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
 * <p>Java class for TFSA_Deceased_DateType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSA_Deceased_DateType", propOrder = {

})
public class TFSADeceasedDateType
    implements Serializable
{

    // All three parts are optional. The year is a string, while month and day are Integer, so any
    // part left null is left out on marshal.
    @XmlElement(name = "dces_tfsa_dth_dt_yr")
    protected String dcesTfsaDthDtYr;
    // The schema type unsignedShort allows 0 to 65535, but Integer also accepts negative or larger
    // values, and no month range of 1 to 12 is checked here.
    @XmlElement(name = "dces_tfsa_dth_dt_mo")
    @XmlSchemaType(name = "unsignedShort")
    protected Integer dcesTfsaDthDtMo;
    // The day is not checked against the month or year. A value such as 31 with month 2 is written
    // unchanged.
    @XmlElement(name = "dces_tfsa_dth_dt_dy")
    @XmlSchemaType(name = "unsignedShort")
    protected Integer dcesTfsaDthDtDy;

    /**
     * Gets the value of the dcesTfsaDthDtYr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDcesTfsaDthDtYr() {
        return dcesTfsaDthDtYr;
    }

    /**
     * Sets the value of the dcesTfsaDthDtYr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDcesTfsaDthDtYr(String value) {
        this.dcesTfsaDthDtYr = value;
    }

    /**
     * Gets the value of the dcesTfsaDthDtMo property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getDcesTfsaDthDtMo() {
        return dcesTfsaDthDtMo;
    }

    /**
     * Sets the value of the dcesTfsaDthDtMo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setDcesTfsaDthDtMo(Integer value) {
        this.dcesTfsaDthDtMo = value;
    }

    /**
     * Gets the value of the dcesTfsaDthDtDy property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getDcesTfsaDthDtDy() {
        return dcesTfsaDthDtDy;
    }

    /**
     * Sets the value of the dcesTfsaDthDtDy property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setDcesTfsaDthDtDy(Integer value) {
        this.dcesTfsaDthDtDy = value;
    }

}
