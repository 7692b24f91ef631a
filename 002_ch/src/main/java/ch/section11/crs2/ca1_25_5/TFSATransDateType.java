package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TFSA_Trans_DateType complex type</p>.
 *
 * @noinspection CanBeFinal
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSA_Trans_DateType", propOrder = {})
public class TFSATransDateType implements Serializable {

    // The year is the only part marked required and is held as text.
    @XmlElement(name = "trans_dt_yr", required = true)
    protected String transDtYr;
    // A primitive int cannot be null, so a missing element reads as 0. A primitive field is always
    // marshalled, so the element is written even if it was never set, for example trans_dt_mo with
    // value 0.
    @XmlElement(name = "trans_dt_mo")
    @XmlSchemaType(name = "unsignedShort")
    protected int transDtMo;
    @XmlElement(name = "trans_dt_dy")
    @XmlSchemaType(name = "unsignedShort")
    protected int transDtDy;

    /**
     * <p>Gets the value of the transDtYr property.</p>
     *
     * @return {@link possible object is String }.
     */
    public String getTransDtYr() {
        return transDtYr;
    }

    /**
     * <p>Sets the value of the transDtYr property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setTransDtYr(String value) {
        this.transDtYr = value;
    }

    /**
     * <p>Gets the value of the transDtMo property.</p>
     *
     * @return {@link int}
     */
    public int getTransDtMo() {
        return transDtMo;
    }

    /**
     * <p>Sets the value of the transDtMo property.</p>
     *
     * @param value allowed object is {@link int}
     */
    public void setTransDtMo(int value) {
        this.transDtMo = value;
    }

    /**
     * <p>Gets the value of the transDtDy property.</p>
     *
     * @return {@link int}
     */
    public int getTransDtDy() {
        return transDtDy;
    }

    /**
     * <p>Sets the value of the transDtDy property.</p>
     *
     * @param value allowed object is {@link int}
     */
    public void setTransDtDy(int value) {
        this.transDtDy = value;
    }
}
