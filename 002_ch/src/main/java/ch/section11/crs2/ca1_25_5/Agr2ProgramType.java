package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The element names embed the number 2 (pgm_2_cd and so on). Although its fields match the other
 * program types, this type is distinct from them in the XML. The empty propOrder leaves the four
 * elements free to appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Agr-2ProgramType", propOrder = {

})
public class Agr2ProgramType implements Serializable {

    // All four elements are mandatory in a generated schema, but the setters take null without
    // complaint. Presence is not enforced in this class.
    @XmlElement(name = "pgm_2_cd", required = true)
    protected String pgm2Cd;
    @XmlElement(name = "pgm_2_nm", required = true)
    protected String pgm2Nm;
    @XmlElement(name = "pgm_2_rlt_box_nbr", required = true)
    protected String pgm2RltBoxNbr;
    // The amount text is kept verbatim, with no numeric parsing or rounding.
    @XmlElement(name = "pgm_2_amt", required = true)
    protected String pgm2Amt;

    /**
     * Gets the value of the pgm2Cd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm2Cd() {
        return pgm2Cd;
    }

    /**
     * Sets the value of the pgm2Cd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm2Cd(String value) {
        this.pgm2Cd = value;
    }

    /**
     * Gets the value of the pgm2Nm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm2Nm() {
        return pgm2Nm;
    }

    /**
     * Sets the value of the pgm2Nm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm2Nm(String value) {
        this.pgm2Nm = value;
    }

    /**
     * Gets the value of the pgm2RltBoxNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm2RltBoxNbr() {
        return pgm2RltBoxNbr;
    }

    /**
     * Sets the value of the pgm2RltBoxNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm2RltBoxNbr(String value) {
        this.pgm2RltBoxNbr = value;
    }

    /**
     * Gets the value of the pgm2Amt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm2Amt() {
        return pgm2Amt;
    }

    /**
     * Sets the value of the pgm2Amt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm2Amt(String value) {
        this.pgm2Amt = value;
    }

}
