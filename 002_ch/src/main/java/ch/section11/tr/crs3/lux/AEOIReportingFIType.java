/*
 * Describes the reporting financial institution: its name, an identification number with an
 * optional extension, its address and a point of contact. It reuses AEOIADDRESS and AEOIPERSON,
 * the same types the depositor uses, so a change to either type alters both sections of the
 * output. The marshaller reads the fields directly and emits them in the propOrder sequence. The
 * accessors neither validate nor copy.
 */
package ch.section11.tr.crs3.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AEOI_ReportingFI_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AEOI_ReportingFI_Type", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", propOrder = {
    "nameReportingFI",
    "identificationNumber",
    "identificationNumberExtension",
    "addressReportingFI",
    "pointOfContactReportingFI"
})
public class AEOIReportingFIType implements Serializable {

    @XmlElement(name = "NameReportingFI", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String nameReportingFI;
    // Paired with the optional extension below. The two are separate elements, and no code here
    // combines them into one identifier.
    @XmlElement(name = "IdentificationNumber", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected String identificationNumber;
    // Optional. When it is null the element is omitted, and after reading a file without it the
    // getter returns null, so callers must test the value before use.
    @XmlElement(name = "IdentificationNumberExtension", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0")
    protected String identificationNumberExtension;
    @XmlElement(name = "AddressReportingFI", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
    protected AEOIADDRESS addressReportingFI;
    // Marked required, but null is accepted here, in which case no contact element is written.
    @XmlElement(name = "PointOfContactReportingFI", namespace = "urn:lu:etat:acd:aeoi_lux:v3.0", required = true)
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
        // Setting null drops the extension from the output, whereas an empty string would write an
        // empty element.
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
