package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TFSASummaryType complex type</p>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSASummaryType", propOrder = {})
public class TFSASummaryType implements Serializable {

    // An empty propOrder lets these elements appear in any order on input. required=true is not
    // enforced on reading unless a schema is set, so required fields can still be null. With no
    // name given, the element name is bn.
    @XmlElement(required = true)
    protected String bn;
    @XmlElement(name = "summ_tcd", required = true)
    protected String summTcd;
    // There is no @XmlElement, so the element name is the field name and the element is optional.
    // Renaming the field changes the XML.
    protected String fileramendmentnote;
    // The year is held as text, and no range or format check happens here.
    @XmlElement(name = "rpt_yr", required = true)
    protected String rptYr;
    @XmlElement(name = "tfsa_pln_id", required = true)
    protected String tfsaPlnId;
    // The slip count is set by the caller. It is not computed from TFSAReturnType.getTFSASLP(), so
    // it must be kept equal to the list size by hand.
    @XmlElement(name = "slp_cnt", required = true)
    protected String slpCnt;
    // FLR_NM and CNTC are required, while FLR_ADDR and TFSA_TAMT are optional. A null optional
    // value omits its element.
    @XmlElement(name = "FLR_NM", required = true)
    protected Line3Len35Type flrnm;
    @XmlElement(name = "FLR_ADDR")
    protected CanadaAddressType flraddr;
    @XmlElement(name = "CNTC", required = true)
    protected TFSAContactType cntc;
    // Totals are stored as given. Nothing here sums the slip amounts into them.
    @XmlElement(name = "TFSA_TAMT")
    protected TFSATotalsType tfsatamt;

    /**
     * <p>Gets the value of the bn property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getBn() {
        return bn;
    }

    /**
     * <p>Sets the value of the bn property.</p>
     *
     * @param value allowed object is {@link String}
     */
    public void setBn(String value) {
        this.bn = value;
    }

    /**
     * <p>Gets the value of the summTcd property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getSummTcd() {
        return summTcd;
    }

    /**
     * <p>Sets the value of the summTcd property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setSummTcd(String value) {
        this.summTcd = value;
    }

    /**
     * <p>Gets the value of the fileramendmentnote property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getFileramendmentnote() {
        return fileramendmentnote;
    }

    /**
     * <p>Sets the value of the fileramendmentnote property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setFileramendmentnote(String value) {
        this.fileramendmentnote = value;
    }

    /**
     * <p>Gets the value of the rptYr property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getRptYr() {
        return rptYr;
    }

    /**
     * <p>Sets the value of the rptYr property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setRptYr(String value) {
        this.rptYr = value;
    }

    /**
     * <p>Gets the value of the tfsaPlnId property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getTfsaPlnId() {
        return tfsaPlnId;
    }

    /**
     * <p>Sets the value of the tfsaPlnId property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setTfsaPlnId(String value) {
        this.tfsaPlnId = value;
    }

    /**
     * <p>Gets the value of the slpCnt property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getSlpCnt() {
        return slpCnt;
    }

    /**
     * <p>Sets the value of the slpCnt property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setSlpCnt(String value) {
        this.slpCnt = value;
    }

    /**
     * <p>Gets the value of the flrnm property.</p>
     *
     * @return {@link possible object is Line3Len35Type }
     */
    public Line3Len35Type getFLRNM() {
        return flrnm;
    }

    /**
     * <p>Sets the value of the flrnm property.</p>
     *
     * @param value allowed object is {@link Line3Len35Type }
     */
    public void setFLRNM(Line3Len35Type value) {
        this.flrnm = value;
    }

    /**
     * <p>Gets the value of the flraddr property.</p>
     *
     * @return {@link possible object is CanadaAddressType }
     */
    public CanadaAddressType getFLRADDR() {
        return flraddr;
    }

    /**
     * <p>Sets the value of the flraddr property.</p>
     *
     * @param value allowed object is {@link CanadaAddressType }
     */
    public void setFLRADDR(CanadaAddressType value) {
        this.flraddr = value;
    }

    /**
     * <p>Gets the value of the cntc property.</p>
     *
     * @return {@link possible object is TFSAContactType }
     */
    public TFSAContactType getCNTC() {
        return cntc;
    }

    /**
     * <p>Sets the value of the cntc property.</p>
     *
     * @param value allowed object is {@link TFSAContactType }
     */
    public void setCNTC(TFSAContactType value) {
        this.cntc = value;
    }

    /**
     * <p>Gets the value of the tfsatamt property.</p>
     *
     * @return {@link possible object is TFSATotalsType }
     */
    public TFSATotalsType getTFSATAMT() {
        return tfsatamt;
    }

    /**
     * <p>Sets the value of the tfsatamt property.</p>
     *
     * @param value allowed object is {@link TFSATotalsType }
     */
    public void setTFSATAMT(TFSATotalsType value) {
        this.tfsatamt = value;
    }
}
