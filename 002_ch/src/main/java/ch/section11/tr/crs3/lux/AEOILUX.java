/*
 * Root element AEOI_LUX of the Luxembourg CRS file, the object passed to a JAXB marshaller or
 * returned by an unmarshaller. It wraps exactly one AEOI_CRS block and a version attribute, so
 * navigation into the report always starts with getAEOICRS.
 */
package ch.section11.tr.crs3.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", namespace = "urn:lu:etat:acd:aeoi_crs:v3.0", propOrder = {
    "aeoicrs"
})
@XmlRootElement(name = "AEOI_LUX", namespace = "urn:lu:etat:acd:aeoi_crs:v3.0")
public class AEOILUX implements Serializable {

    // A single element, not a list, so one file carries exactly one AEOI_CRS block.
    @XmlElement(name = "AEOI_CRS", namespace = "urn:lu:etat:acd:aeoi_crs:v3.0", required = true)
    protected AEOICRS aeoicrs;
    // No namespace is given, so the attribute is unqualified; when the field is null the attribute
    // is left off the root element.
    @XmlAttribute(name = "version")
    protected String version;

    /**
     * Gets the value of the aeoicrs property.
     * 
     * @return
     *     possible object is
     *     {@link AEOICRS }
     *     
     */
    public AEOICRS getAEOICRS() {
        return aeoicrs;
    }

    /**
     * Sets the value of the aeoicrs property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOICRS }
     *     
     */
    public void setAEOICRS(AEOICRS value) {
        this.aeoicrs = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
