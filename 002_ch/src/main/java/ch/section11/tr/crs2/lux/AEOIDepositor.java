package ch.section11.tr.crs2.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java cl a s s f o r AEOI_Depositor complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within th s class.
 * 
 * <pre>
 * <complexType name="AEOI_Depositor">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="NameDepositor" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="PersonalIdentificationNumberDepositor" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="AddressDepositor" type="{urn:lu:etat:acd:aeoi_lux:v3.0}AEOI_ADDRESS"/>
 *         <element name="PersonDepositor" type="{urn:lu:etat:acd:aeoi_crs:v2.0}AEOI_PERSON"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_Depositor", propOrder = {"nameDepositor",
                                               "personalIdentificationNumberDepositor",
                                               "addressDepositor",
                                               "personDepositor"})
public class AEOIDepositor
  implements Serializable
{

    // The order is fixed by propOrder: name, identification number, address, person. Element names
    // follow this package's default namespace, urn:lu:etat:acd:aeoi_lux:v3.0, even when the
    // enclosing AEOI_Depositor element sits in aeoi_crs:v2.0.
    @XmlElement(name = "NameDepositor", required = true)
    protected String nameDepositor;
    @XmlElement(name = "PersonalIdentificationNumberDepositor", required = true)
    protected String personalIdentificationNumberDepositor;
    // The setter stores the reference as given. One AEOIADDRESS instance placed here and on a
    // reporting FI is shared, so a later change shows up in both.
    @XmlElement(name = "AddressDepositor", required = true)
    protected AEOIADDRESS addressDepositor;
    // Required by the schema only. A null person is left out on marshalling and is not reported as
    // an error here.
    @XmlElement(name = "PersonDepositor", required = true)
    protected AEOIPERSON personDepositor;

    /**
     * Gets the value of the nameDepositor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameDepositor() {
        return nameDepositor;
    }

    /**
     * Sets the value of the nameDepositor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameDepositor(String value) {
        this.nameDepositor = value;
    }

    /**
     * Gets the value of the personalIdentificationNumberDepositor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPersonalIdentificationNumberDepositor() {
        return personalIdentificationNumberDepositor;
    }

    /**
     * Sets the value of the personalIdentificationNumberDepositor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPersonalIdentificationNumberDepositor(String value) {
        this.personalIdentificationNumberDepositor = value;
    }

    /**
     * Gets the value of the addressDepositor property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIADDRESS }
     *     
     */
    public AEOIADDRESS getAddressDepositor() {
        return addressDepositor;
    }

    /**
     * Sets the value of the addressDepositor property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIADDRESS }
     *     
     */
    public void setAddressDepositor(AEOIADDRESS value) {
        this.addressDepositor = value;
    }

    /**
     * Gets the value of the personDepositor property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIPERSON }
     *     
     */
    public AEOIPERSON getPersonDepositor() {
        return personDepositor;
    }

    /**
     * Sets the value of the personDepositor property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIPERSON }
     *     
     */
    public void setPersonDepositor(AEOIPERSON value) {
        this.personDepositor = value;
    }

}
