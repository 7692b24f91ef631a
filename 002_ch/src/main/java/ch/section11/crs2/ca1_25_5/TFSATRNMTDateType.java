package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TFSA_TRNMT_DateType complex type</p>.
 *
 * @noinspection CanBeFinal
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSA_TRNMT_DateType", propOrder = {})
public class TFSATRNMTDateType implements Serializable {

    // All three date parts are optional. Each can be null, and a null value omits its element.
    @XmlElement(name = "tfsa_trmnt_dt_yr")
    protected String tfsaTrmntDtYr;
    // Integer rather than int keeps a missing element as null instead of 0. unsignedShort allows 0
    // to 65535 only in the schema. The setter accepts any Integer, including negatives, and the
    // range is checked only under schema validation.
    @XmlElement(name = "tfsa_trmnt_dt_mo")
    @XmlSchemaType(name = "unsignedShort")
    protected Integer tfsaTrmntDtMo;
    @XmlElement(name = "tfsa_trmnt_dt_dy")
    @XmlSchemaType(name = "unsignedShort")
    protected Integer tfsaTrmntDtDy;

    /**
     * <p>Gets the value of the tfsaTrmntDtYr property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getTfsaTrmntDtYr() {
        return tfsaTrmntDtYr;
    }

    /**
     * <p>Sets the value of the tfsaTrmntDtYr property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setTfsaTrmntDtYr(String value) {
        this.tfsaTrmntDtYr = value;
    }

    /**
     * <p>Gets the value of the tfsaTrmntDtMo property.</p>
     *
     * @return {@link Integer}
     */
    public Integer getTfsaTrmntDtMo() {
        return tfsaTrmntDtMo;
    }

    /**
     * <p>Sets the value of the tfsaTrmntDtMo property.</p>
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTfsaTrmntDtMo(Integer value) {
        this.tfsaTrmntDtMo = value;
    }

    /**
     * <p>Gets the value of the tfsaTrmntDtDy property.</p>
     *
     * @return {@link Integer}
     */
    public Integer getTfsaTrmntDtDy() {
        return tfsaTrmntDtDy;
    }

    /**
     * <p>Sets the value of the tfsaTrmntDtDy property.</p>
     *
     * @param value allowed object is {@link Integer}
     */
    public void setTfsaTrmntDtDy(Integer value) {
        this.tfsaTrmntDtDy = value;
    }

}
