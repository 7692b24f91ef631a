/*
 * JAXB binding of a single required l1_nm element that holds a plain string.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Line1Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Line1Type", propOrder = {
    "l1Nm"
})
public class Line1Type implements Serializable {

    // No adapter is applied, so spaces in l1_nm are kept exactly as read or set.
    @XmlElement(name = "l1_nm", required = true)
    protected String l1Nm;

    public String getL1Nm() {
        return l1Nm;
    }

    public void setL1Nm(String value) {
        this.l1Nm = value;
    }

}
