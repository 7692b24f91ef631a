package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NR4SlipForeignAddressType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NR4SlipForeignAddressType", propOrder = {

})
public class NR4SlipForeignAddressType implements Serializable {

    // With XmlAccessType.FIELD, JAXB binds these fields directly and ignores the getters and
    // setters. The XML names therefore come only from these annotations, so renaming a field
    // leaves the document unchanged. The empty propOrder leaves the order of the child elements
    // unspecified.
    @XmlElement(name = "addr_l1_txt")
    protected String addrL1Txt;
    // A second address line that is left null is omitted from the output, not written as an empty
    // element.
    @XmlElement(name = "addr_l2_txt")
    protected String addrL2Txt;
    @XmlElement(name = "cty_nm")
    protected String ctyNm;
    @XmlElement(name = "ste_cd")
    protected String steCd;
    @XmlElement(name = "cntry_cd")
    protected String cntryCd;
    // None of the six elements is marked required, so any field may be null after unmarshalling. A
    // field that is null when marshalling is simply left out of the output.
    @XmlElement(name = "fgn_pstl_cd")
    protected String fgnPstlCd;

    /**
     * Gets the value of the addrL1Txt property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getAddrL1Txt() {
        return addrL1Txt;
    }

    /**
     * Sets the value of the addrL1Txt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setAddrL1Txt(String value) {
        this.addrL1Txt = value;
    }

    /**
     * Gets the value of the addrL2Txt property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getAddrL2Txt() {
        return addrL2Txt;
    }

    /**
     * Sets the value of the addrL2Txt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setAddrL2Txt(String value) {
        this.addrL2Txt = value;
    }

    /**
     * Gets the value of the ctyNm property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getCtyNm() {
        return ctyNm;
    }

    /**
     * Sets the value of the ctyNm property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setCtyNm(String value) {
        this.ctyNm = value;
    }

    /**
     * Gets the value of the steCd property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getSteCd() {
        return steCd;
    }

    /**
     * Sets the value of the steCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSteCd(String value) {
        this.steCd = value;
    }

    /**
     * Gets the value of the cntryCd property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getCntryCd() {
        return cntryCd;
    }

    /**
     * Sets the value of the cntryCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setCntryCd(String value) {
        this.cntryCd = value;
    }

    /**
     * Gets the value of the fgnPstlCd property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getFgnPstlCd() {
        return fgnPstlCd;
    }

    /**
     * Sets the value of the fgnPstlCd property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setFgnPstlCd(String value) {
        this.fgnPstlCd = value;
    }

}
