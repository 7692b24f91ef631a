package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NameType_2 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameType_2", propOrder = {

})
public class NameType2 implements Serializable {

    // NameType2 mirrors NameType, but every element carries a sec_ prefix. Copying a NameType into
    // it must go field by field, because the XML names differ (sec_snm versus snm). Only sec_snm
    // is required.
    @XmlElement(name = "sec_snm", required = true)
    protected String secSnm;
    @XmlElement(name = "sec_gvn_nm")
    protected String secGvnNm;
    // A null secInit omits the element, the same as for the other optional name parts.
    @XmlElement(name = "sec_init")
    protected String secInit;

    /**
     * Gets the value of the secSnm property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getSecSnm() {
        return secSnm;
    }

    /**
     * Sets the value of the secSnm property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSecSnm(String value) {
        this.secSnm = value;
    }

    /**
     * Gets the value of the secGvnNm property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getSecGvnNm() {
        return secGvnNm;
    }

    /**
     * Sets the value of the secGvnNm property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSecGvnNm(String value) {
        this.secGvnNm = value;
    }

    /**
     * Gets the value of the secInit property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getSecInit() {
        return secInit;
    }

    /**
     * Sets the value of the secInit property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSecInit(String value) {
        this.secInit = value;
    }

}
