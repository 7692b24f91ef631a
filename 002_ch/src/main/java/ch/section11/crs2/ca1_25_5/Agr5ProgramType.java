package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The element names embed the number 5 (pgm_5_cd and so on). Although its fields match the other
 * program types, this type is distinct from them in the XML. The empty propOrder leaves the four
 * elements free to appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Agr-5ProgramType", propOrder = {

})
public class Agr5ProgramType implements Serializable {

    // All four elements are mandatory in a generated schema, but the setters take null without
    // complaint. Presence is not enforced in this class.
    @XmlElement(name = "pgm_5_cd", required = true)
    protected String pgm5Cd;
    @XmlElement(name = "pgm_5_nm", required = true)
    protected String pgm5Nm;
    @XmlElement(name = "pgm_5_rlt_box_nbr", required = true)
    protected String pgm5RltBoxNbr;
    // The amount text is kept verbatim, with no numeric parsing or rounding.
    @XmlElement(name = "pgm_5_amt", required = true)
    protected String pgm5Amt;

    /**
     * Gets the value of the pgm5Cd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm5Cd() {
        return pgm5Cd;
    }

    /**
     * Sets the value of the pgm5Cd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm5Cd(String value) {
        this.pgm5Cd = value;
    }

    /**
     * Gets the value of the pgm5Nm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm5Nm() {
        return pgm5Nm;
    }

    /**
     * Sets the value of the pgm5Nm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm5Nm(String value) {
        this.pgm5Nm = value;
    }

    /**
     * Gets the value of the pgm5RltBoxNbr property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm5RltBoxNbr() {
        return pgm5RltBoxNbr;
    }

    /**
     * Sets the value of the pgm5RltBoxNbr property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm5RltBoxNbr(String value) {
        this.pgm5RltBoxNbr = value;
    }

    /**
     * Gets the value of the pgm5Amt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPgm5Amt() {
        return pgm5Amt;
    }

    /**
     * Sets the value of the pgm5Amt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPgm5Amt(String value) {
        this.pgm5Amt = value;
    }

}
