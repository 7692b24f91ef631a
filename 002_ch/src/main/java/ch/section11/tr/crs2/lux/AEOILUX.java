package ch.section11.tr.crs2.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java cl a s s f o r anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within th s class.
 * 
 * <pre>
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="{urn:lu:etat:acd:aeoi_crs:v2.0}AEOI_CRS"/>
 *       </sequence>
 *       <attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
                                 "aeoicrs"
})
@XmlRootElement(name = "AEOI_LUX", namespace = "urn:lu:etat:acd:aeoi_crs:v2.0")
public class AEOILUX 
  implements Serializable
{

    // Document root. Both AEOI_LUX and its single AEOI_CRS child carry the aeoi_crs:v2.0 namespace
    // explicitly, overriding the package default of aeoi_lux:v3.0.
    @XmlElement(name = "AEOI_CRS", namespace = "urn:lu:etat:acd:aeoi_crs:v2.0", required = true)
    protected AEOICRS aeoicrs;
    // Optional, unqualified attribute. A null value omits version from the root element
    // completely.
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
