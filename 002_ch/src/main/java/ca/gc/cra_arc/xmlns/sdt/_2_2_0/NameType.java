/*
 * JAXB binding of the SDT NameType: the element's whole text content maps to one string, with no
 * child elements or attributes.
 */
package ca.gc.cra_arc.xmlns.sdt._2_2_0;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for NameType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameType", propOrder = {
    "value"
})
public class NameType implements Serializable {

    // The text is kept exactly as read, since no whitespace adapter is applied.
    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
