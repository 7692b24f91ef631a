package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The element names embed the number 3 (pgm_3_cd and so on). Although its fields match the other
 * program types, this type is distinct from them in the XML. The empty propOrder leaves the four
 * elements free to appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Agr-3ProgramType", propOrder = {

})
public class Agr3ProgramType implements Serializable {

    // All four elements are mandatory in a generated schema, but the setters take null without
    // complaint. Presence is not enforced in this class.
    @XmlElement(name = "pgm_3_cd", required = true)
    protected String pgm3Cd;
    @XmlElement(name = "pgm_3_nm", required = true)
    protected String pgm3Nm;
    @XmlElement(name = "pgm_3_rlt_box_nbr", required = true)
    protected String pgm3RltBoxNbr;
    // The amount text is kept verbatim, with no numeric parsing or rounding.
    @XmlElement(name = "pgm_3_amt", required = true)
    protected String pgm3Amt;

    /**
     * Gets the value of the pgm3Cd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm3Cd() {
        return pgm3Cd;
    }

    /**
     * Sets the value of the pgm3Cd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm3Cd(String value) {
        this.pgm3Cd = value;
    }

    /**
     * Gets the value of the pgm3Nm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm3Nm() {
        return pgm3Nm;
    }

    /**
     * Sets the value of the pgm3Nm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm3Nm(String value) {
        this.pgm3Nm = value;
    }

    /**
     * Gets the value of the pgm3RltBoxNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm3RltBoxNbr() {
        return pgm3RltBoxNbr;
    }

    /**
     * Sets the value of the pgm3RltBoxNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm3RltBoxNbr(String value) {
        this.pgm3RltBoxNbr = value;
    }

    /**
     * Gets the value of the pgm3Amt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm3Amt() {
        return pgm3Amt;
    }

    /**
     * Sets the value of the pgm3Amt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm3Amt(String value) {
        this.pgm3Amt = value;
    }

}
