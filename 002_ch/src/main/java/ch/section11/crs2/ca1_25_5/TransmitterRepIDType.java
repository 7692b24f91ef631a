/*
 * JAXB binding of one required RepID string element.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransmitterRepIDType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransmitterRepIDType", propOrder = {
    "repID"
})
public class TransmitterRepIDType implements Serializable {

    // Required in the bindings, yet null until setRepID is called; marshalling an unset instance
    // leaves RepID out. No adapter is applied, so whitespace is kept.
    @XmlElement(name = "RepID", required = true)
    protected String repID;

    public String getRepID() {
        return repID;
    }

    public void setRepID(String value) {
        this.repID = value;
    }

}
