/*
 * JAXB binding of up to four optional string elements, written in the order nr4, trust, bn15, bn9.
 * None is required, so any subset may be set, or none at all.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransmitterAccountNumberType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransmitterAccountNumberType", propOrder = {
    "nr4",
    "trust",
    "bn15",
    "bn9"
})
public class TransmitterAccountNumberType implements Serializable {

    // A null field is simply omitted when marshalling. The strings carry no adapter, so whitespace
    // is kept and their format is not checked here.
    @XmlElement(name = "nr4")
    protected String nr4;
    @XmlElement(name = "trust")
    protected String trust;
    @XmlElement(name = "bn15")
    protected String bn15;
    @XmlElement(name = "bn9")
    protected String bn9;

    public String getNr4() {
        return nr4;
    }

    public void setNr4(String value) {
        this.nr4 = value;
    }

    public String getTrust() {
        return trust;
    }

    public void setTrust(String value) {
        this.trust = value;
    }

    public String getBn15() {
        return bn15;
    }

    public void setBn15(String value) {
        this.bn15 = value;
    }

    public String getBn9() {
        return bn9;
    }

    public void setBn9(String value) {
        this.bn9 = value;
    }

}
