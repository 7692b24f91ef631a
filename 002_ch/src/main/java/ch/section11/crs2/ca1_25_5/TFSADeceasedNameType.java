package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A set of elements that relate to the name of the TFSA Holder who has deceased as of the end of
 *         the year.
 * 
 * <p>Java class for TFSA_Deceased_NameType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSA_Deceased_NameType", propOrder = {

})
public class TFSADeceasedNameType
    implements Serializable
{

    // All three name parts are optional. If this object is set but every field is null, JAXB still
    // writes the element with no children.
    @XmlElement(name = "dces_tfsa_snm")
    protected String dcesTfsaSnm;
    @XmlElement(name = "dces_tfsa_gvn_nm")
    protected String dcesTfsaGvnNm;
    // The initial is a plain string, and its length is not limited here.
    @XmlElement(name = "dces_tfsa_init")
    protected String dcesTfsaInit;

    /**
     * Gets the value of the dcesTfsaSnm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDcesTfsaSnm() {
        // Returns null when the surname was not set.
        return dcesTfsaSnm;
    }

    /**
     * Sets the value of the dcesTfsaSnm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDcesTfsaSnm(String value) {
        this.dcesTfsaSnm = value;
    }

    /**
     * Gets the value of the dcesTfsaGvnNm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDcesTfsaGvnNm() {
        return dcesTfsaGvnNm;
    }

    /**
     * Sets the value of the dcesTfsaGvnNm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDcesTfsaGvnNm(String value) {
        this.dcesTfsaGvnNm = value;
    }

    /**
     * Gets the value of the dcesTfsaInit property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDcesTfsaInit() {
        return dcesTfsaInit;
    }

    /**
     * Sets the value of the dcesTfsaInit property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDcesTfsaInit(String value) {
        this.dcesTfsaInit = value;
    }

}
