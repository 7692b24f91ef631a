package ch.section11.tr.crs2.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java cl a s s f o r AEOI_ReportingFI_Type complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within th s class.
 * 
 * <pre>
 * <complexType name="AEOI_ReportingFI_Type">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="NameReportingFI" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="IdentificationNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="IdentificationNumberExtension" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         <element name="AddressReportingFI" type="{urn:lu:etat:acd:aeoi_lux:v3.0}AEOI_ADDRESS"/>
 *         <element name="PointOfContactReportingFI" type="{urn:lu:etat:acd:aeoi_crs:v2.0}AEOI_PERSON"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_ReportingFI_Type", propOrder = {"nameReportingFI",
                                                      "identificationNumber",
                                                      "identificationNumberExtension",
                                                      "addressReportingFI",
                                                      "pointOfContactReportingFI"})
public class AEOIReportingFIType
  implements Serializable
{

    // propOrder fixes the sequence: name, identification number, optional extension, address,
    // contact. Reordering the fields does not change the XML, but editing propOrder does.
    @XmlElement(name = "NameReportingFI", required = true)
    protected String nameReportingFI;
    @XmlElement(name = "IdentificationNumber", required = true)
    protected String identificationNumber;
    // The only optional field. A null value omits IdentificationNumberExtension; when present, it
    // is always written between IdentificationNumber and AddressReportingFI.
    @XmlElement(name = "IdentificationNumberExtension")
    protected String identificationNumberExtension;
    // Stored by reference with no copy. The same AEOIADDRESS may also serve as a depositor
    // address, so changes to it are visible in both places.
    @XmlElement(name = "AddressReportingFI", required = true)
    protected AEOIADDRESS addressReportingFI;
    // Required only in the schema. A null contact is silently left out on marshalling.
    @XmlElement(name = "PointOfContactReportingFI", required = true)
    protected AEOIPERSON pointOfContactReportingFI;

    /**
     * Gets the value of the nameReportingFI property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameReportingFI() {
        return nameReportingFI;
    }

    /**
     * Sets the value of the nameReportingFI property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameReportingFI(String value) {
        this.nameReportingFI = value;
    }

    /**
     * Gets the value of the identificationNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentificationNumber() {
        return identificationNumber;
    }

    /**
     * Sets the value of the identificationNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentificationNumber(String value) {
        this.identificationNumber = value;
    }

    /**
     * Gets the value of the identificationNumberExtension property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentificationNumberExtension() {
        return identificationNumberExtension;
    }

    /**
     * Sets the value of the identificationNumberExtension property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentificationNumberExtension(String value) {
        this.identificationNumberExtension = value;
    }

    /**
     * Gets the value of the addressReportingFI property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIADDRESS }
     *     
     */
    public AEOIADDRESS getAddressReportingFI() {
        return addressReportingFI;
    }

    /**
     * Sets the value of the addressReportingFI property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIADDRESS }
     *     
     */
    public void setAddressReportingFI(AEOIADDRESS value) {
        this.addressReportingFI = value;
    }

    /**
     * Gets the value of the pointOfContactReportingFI property.
     * 
     * @return
     *     possible object is
     *     {@link AEOIPERSON }
     *     
     */
    public AEOIPERSON getPointOfContactReportingFI() {
        return pointOfContactReportingFI;
    }

    /**
     * Sets the value of the pointOfContactReportingFI property.
     * 
     * @param value
     *     allowed object is
     *     {@link AEOIPERSON }
     *     
     */
    public void setPointOfContactReportingFI(AEOIPERSON value) {
        this.pointOfContactReportingFI = value;
    }

}
