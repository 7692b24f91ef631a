package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Former_Spouse_NameType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Former_Spouse_NameType", propOrder = {})
public class FormerSpouseNameType
    implements Serializable
{

    // Both elements are optional and unordered, since propOrder is empty; either name may be null,
    // and an object with both null still marshals as an empty element inside its parent.
    @XmlElement(name = "frmr_sps_snm")
    protected String frmrSpsSnm;
    @XmlElement(name = "frmr_sps_gvn_nm")
    protected String frmrSpsGvnNm;

    /**
     * Gets the value of the frmrSpsSnm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFrmrSpsSnm() {
        // Null here means the element was absent, not that it held empty text.
        return frmrSpsSnm;
    }

    /**
     * Sets the value of the frmrSpsSnm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFrmrSpsSnm(String value) {
        this.frmrSpsSnm = value;
    }

    /**
     * Gets the value of the frmrSpsGvnNm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFrmrSpsGvnNm() {
        return frmrSpsGvnNm;
    }

    /**
     * Sets the value of the frmrSpsGvnNm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFrmrSpsGvnNm(String value) {
        this.frmrSpsGvnNm = value;
    }

}
