package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The element names embed the number 4 (pgm_4_cd and so on). Although its fields match the other
 * program types, this type is distinct from them in the XML. The empty propOrder leaves the four
 * elements free to appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Agr-4ProgramType", propOrder = {

})
public class Agr4ProgramType implements Serializable {

    // All four elements are mandatory in a generated schema, but the setters take null without
    // complaint. Presence is not enforced in this class.
    @XmlElement(name = "pgm_4_cd", required = true)
    protected String pgm4Cd;
    @XmlElement(name = "pgm_4_nm", required = true)
    protected String pgm4Nm;
    @XmlElement(name = "pgm_4_rlt_box_nbr", required = true)
    protected String pgm4RltBoxNbr;
    // The amount text is kept verbatim, with no numeric parsing or rounding.
    @XmlElement(name = "pgm_4_amt", required = true)
    protected String pgm4Amt;

    /**
     * Gets the value of the pgm4Cd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm4Cd() {
        return pgm4Cd;
    }

    /**
     * Sets the value of the pgm4Cd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm4Cd(String value) {
        this.pgm4Cd = value;
    }

    /**
     * Gets the value of the pgm4Nm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm4Nm() {
        return pgm4Nm;
    }

    /**
     * Sets the value of the pgm4Nm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm4Nm(String value) {
        this.pgm4Nm = value;
    }

    /**
     * Gets the value of the pgm4RltBoxNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm4RltBoxNbr() {
        return pgm4RltBoxNbr;
    }

    /**
     * Sets the value of the pgm4RltBoxNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm4RltBoxNbr(String value) {
        this.pgm4RltBoxNbr = value;
    }

    /**
     * Gets the value of the pgm4Amt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm4Amt() {
        return pgm4Amt;
    }

    /**
     * Sets the value of the pgm4Amt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm4Amt(String value) {
        this.pgm4Amt = value;
    }

}
