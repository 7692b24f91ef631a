package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TapeType complex type</p>.
 *
 * @noinspection CanBeFinal
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TapeType", propOrder = {})
public class TapeType implements Serializable {

    // An empty propOrder allows any order on input. All five elements are marked required, but
    // JAXB checks that only when a schema is set.
    @XmlElement(name = "TAPE_INFO", required = true)
    protected InfoType tapeinfo;
    // Codes and identifiers are held as plain strings and written exactly as set.
    @XmlElement(name = "sbmt_gbl_1_ecd", required = true)
    protected String sbmtGbl1Ecd;
    @XmlElement(name = "oe_trnmtr_nbr", required = true)
    protected String oeTrnmtrNbr;
    @XmlElement(name = "oe_cler_uid", required = true)
    protected String oeClerUid;
    // Stored by reference. getOECLERTSTMP returns this same object, so changes made through it
    // alter this tape record.
    @XmlElement(name = "OE_CLER_TSTMP", required = true)
    protected DateTimeType oeclertstmp;

    /**
     * <p>Gets the value of the tapeinfo property.</p>
     *
     * @return {@link possible object is InfoType }
     */
    public InfoType getTAPEINFO() {
        return tapeinfo;
    }

    /**
     * <p>Sets the value of the tapeinfo property.</p>
     *
     * @param value allowed object is {@link InfoType }
     */
    public void setTAPEINFO(InfoType value) {
        this.tapeinfo = value;
    }

    /**
     * <p>Gets the value of the sbmtGbl1Ecd property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getSbmtGbl1Ecd() {
        return sbmtGbl1Ecd;
    }

    /**
     * <p>Sets the value of the sbmtGbl1Ecd property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setSbmtGbl1Ecd(String value) {
        this.sbmtGbl1Ecd = value;
    }

    /**
     * <p>Gets the value of the oeTrnmtrNbr property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getOeTrnmtrNbr() {
        return oeTrnmtrNbr;
    }

    /**
     * <p>Sets the value of the oeTrnmtrNbr property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setOeTrnmtrNbr(String value) {
        this.oeTrnmtrNbr = value;
    }

    /**
     * <p>Gets the value of the oeClerUid property.</p>
     *
     * @return {@link possible object is String }
     */
    public String getOeClerUid() {
        return oeClerUid;
    }

    /**
     * <p>Sets the value of the oeClerUid property.</p>
     *
     * @param value allowed object is {@link String }
     */
    public void setOeClerUid(String value) {
        this.oeClerUid = value;
    }

    /**
     * <p>Gets the value of the oeclertstmp property.</p>
     *
     * @return {@link possible object is DateTimeType }
     */
    public DateTimeType getOECLERTSTMP() {
        return oeclertstmp;
    }

    /**
     * <p>Sets the value of the oeclertstmp property.</p>
     *
     * @param value allowed object is {@link DateTimeType }
     */
    public void setOECLERTSTMP(DateTimeType value) {
        this.oeclertstmp = value;
    }

}
