/*
 * JAXB binding of a contact record with six optional string elements in fixed order: cntc_nm,
 * cntc_area_cd, cntc_phn_nbr, cntc_extn_nbr, cntc_email_area, sec_cntc_email_area. Each field maps
 * one-to-one to its element, and any field left null is omitted on output.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransmitterContactType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransmitterContactType", propOrder = {
    "cntcNm",
    "cntcAreaCd",
    "cntcPhnNbr",
    "cntcExtnNbr",
    "cntcEmailArea",
    "secCntcEmailArea"
})
public class TransmitterContactType implements Serializable {

    // The XML name comes from each annotation, so renaming the Java field leaves the document
    // format unchanged.
    @XmlElement(name = "cntc_nm")
    protected String cntcNm;
    @XmlElement(name = "cntc_area_cd")
    protected String cntcAreaCd;
    // The phone parts are plain strings with no adapter or pattern, so whitespace and non-digits
    // pass through as set.
    @XmlElement(name = "cntc_phn_nbr")
    protected String cntcPhnNbr;
    @XmlElement(name = "cntc_extn_nbr")
    protected String cntcExtnNbr;
    @XmlElement(name = "cntc_email_area")
    protected String cntcEmailArea;
    // The second email is independent of the first; these bindings allow setting it alone.
    @XmlElement(name = "sec_cntc_email_area")
    protected String secCntcEmailArea;

    public String getCntcNm() {
        return cntcNm;
    }

    public void setCntcNm(String value) {
        this.cntcNm = value;
    }

    public String getCntcAreaCd() {
        return cntcAreaCd;
    }

    public void setCntcAreaCd(String value) {
        this.cntcAreaCd = value;
    }

    public String getCntcPhnNbr() {
        return cntcPhnNbr;
    }

    public void setCntcPhnNbr(String value) {
        this.cntcPhnNbr = value;
    }

    public String getCntcExtnNbr() {
        return cntcExtnNbr;
    }

    public void setCntcExtnNbr(String value) {
        this.cntcExtnNbr = value;
    }

    public String getCntcEmailArea() {
        return cntcEmailArea;
    }

    public void setCntcEmailArea(String value) {
        this.cntcEmailArea = value;
    }

    public String getSecCntcEmailArea() {
        return secCntcEmailArea;
    }

    public void setSecCntcEmailArea(String value) {
        this.secCntcEmailArea = value;
    }

}
