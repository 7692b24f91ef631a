package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This has the same four-field shape as the other program types, but the element names carry the
 * number 1. An instance cannot be marshalled in place of another program type. The empty propOrder
 * leaves the element order open.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Agr-1ProgramType", propOrder = {

})
public class Agr1ProgramType implements Serializable {

    // required = true marks the element as mandatory in a generated schema. The setters still
    // accept null, and nothing in this class checks for it.
    @XmlElement(name = "pgm_1_cd", required = true)
    protected String pgm1Cd;
    @XmlElement(name = "pgm_1_nm", required = true)
    protected String pgm1Nm;
    @XmlElement(name = "pgm_1_rlt_box_nbr", required = true)
    protected String pgm1RltBoxNbr;
    // The amount is stored as text with no numeric check.
    @XmlElement(name = "pgm_1_amt", required = true)
    protected String pgm1Amt;

    /**
     * Gets the value of the pgm1Cd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm1Cd() {
        return pgm1Cd;
    }

    /**
     * Sets the value of the pgm1Cd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm1Cd(String value) {
        this.pgm1Cd = value;
    }

    /**
     * Gets the value of the pgm1Nm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm1Nm() {
        return pgm1Nm;
    }

    /**
     * Sets the value of the pgm1Nm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm1Nm(String value) {
        this.pgm1Nm = value;
    }

    /**
     * Gets the value of the pgm1RltBoxNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm1RltBoxNbr() {
        return pgm1RltBoxNbr;
    }

    /**
     * Sets the value of the pgm1RltBoxNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm1RltBoxNbr(String value) {
        this.pgm1RltBoxNbr = value;
    }

    /**
     * Gets the value of the pgm1Amt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm1Amt() {
        return pgm1Amt;
    }

    /**
     * Sets the value of the pgm1Amt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm1Amt(String value) {
        this.pgm1Amt = value;
    }

}
