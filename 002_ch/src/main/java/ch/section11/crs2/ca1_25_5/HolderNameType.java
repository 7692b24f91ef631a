package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Holder_NameType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Holder_NameType", propOrder = {})
public class HolderNameType
    implements Serializable
{

    // Surname and given name are marked required and the initial is optional; the elements are
    // unordered since propOrder is empty. Nothing here enforces the required flags at runtime, so
    // filling them stays the caller's job.
    @XmlElement(name = "tfsa_hldr_snm", required = true)
    protected String tfsaHldrSnm;
    @XmlElement(name = "tfsa_hldr_gvn_nm", required = true)
    protected String tfsaHldrGvnNm;
    // Held as a free String; no length limit on the initial is applied in this class.
    @XmlElement(name = "tfsa_hldr_init")
    protected String tfsaHldrInit;

    /**
     * Gets the value of the tfsaHldrSnm property.
     * 
     * @return possible object is
     *         {@link String }
     *         
     */
    public String getTfsaHldrSnm() {
        return tfsaHldrSnm;
    }

    /**
     * Sets the value of the tfsaHldrSnm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTfsaHldrSnm(String value) {
        this.tfsaHldrSnm = value;
    }

    /**
     * Gets the value of the tfsaHldrGvnNm property.
     * 
     * @return possible object is
     *         {@link String }
     *         
     */
    public String getTfsaHldrGvnNm() {
        return tfsaHldrGvnNm;
    }

    /**
     * Sets the value of the tfsaHldrGvnNm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTfsaHldrGvnNm(String value) {
        this.tfsaHldrGvnNm = value;
    }

    /**
     * Gets the value of the tfsaHldrInit property.
     * 
     * @return possible object is
     *         {@link String }
     *         
     */
    public String getTfsaHldrInit() {
        return tfsaHldrInit;
    }

    /**
     * Sets the value of the tfsaHldrInit property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTfsaHldrInit(String value) {
        this.tfsaHldrInit = value;
    }

}
