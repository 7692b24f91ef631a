package ch.section11.tr.sei;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * This element is used to specify informations about the owner (and sender) of the file.
 *
 * <p>Java class for InformationOwnerType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformationOwnerType",
        propOrder = {"reportingFIGIIN", "reportingFIName", "reportingFIAddress", "reportingSwissFI", "fiWithLocalClientBase", "contactPerson"})
public class InformationOwnerType implements Serializable  {

	// Java serialization rejects a stream whose serialVersionUID differs from this one, so change
	// it only when the field layout changes incompatibly.
	private static final long serialVersionUID = 6266798739069686531L;

// With FIELD access JAXB reads and writes these fields directly and bypasses the accessors. Every
// mapped field must also appear in propOrder, which fixes the element order in the XML. required
// only shapes the schema; the setters still accept null.
@XmlElement(name = "ReportingFIGIIN", required = true)
    protected String reportingFIGIIN;
    @XmlElement(name = "ReportingFIName", required = true)
    protected String reportingFIName;
    @XmlElement(name = "ReportingFIAddress", required = true)
    protected AddressType reportingFIAddress;
    @XmlElement(name = "ReportingSwissFI", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType reportingSwissFI;
    // YesNoType values are written to the XML as plain schema strings.
    @XmlElement(name = "FIWithLocalClientBase", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType fiWithLocalClientBase;
    // This list has no setter; callers fill it through getContactPerson.
    @XmlElement(name = "ContactPerson", required = true)
    protected List<ContactPersonType> contactPerson;

    /**
     * Gets the value of the reportingFIGIIN property.
     */
    public String getReportingFIGIIN() {
        return reportingFIGIIN;
    }

    /**
     * Sets the value of the reportingFIGIIN property.
     */
    public void setReportingFIGIIN(String value) {
        this.reportingFIGIIN = value;
    }

    /**
     * Gets the value of the reportingFIName property.
     */
    public String getReportingFIName() {
        return reportingFIName;
    }

    /**
     * Sets the value of the reportingFIName property.
     */
    public void setReportingFIName(String value) {
        this.reportingFIName = value;
    }

    /**
     * Gets the value of the reportingFIAddress property.
     *
     */
    public AddressType getReportingFIAddress() {
        return reportingFIAddress;
    }

    /**
     * Sets the value of the reportingFIAddress property.
     *
     */
    public void setReportingFIAddress(AddressType value) {
        this.reportingFIAddress = value;
    }

    /**
     * Gets the value of the reportingSwissFI property.
     *
     */
    public YesNoType getReportingSwissFI() {
        return reportingSwissFI;
    }

    /**
     * Sets the value of the reportingSwissFI property.
     */
    public void setReportingSwissFI(YesNoType value) {
        this.reportingSwissFI = value;
    }

    /**
     * Gets the value of the fiWithLocalClientBase property.
     */
    public YesNoType getFIWithLocalClientBase() {
        return fiWithLocalClientBase;
    }

    /**
     * Sets the value of the fiWithLocalClientBase property.
     */
    public void setFIWithLocalClientBase(YesNoType value) {
        this.fiWithLocalClientBase = value;
    }

    /**
     * Gets the value of the contactPerson property.
     * <p>This accessor method returns a reference to the live list.
     * The returned list is not a snapshot.
     */
    public List<ContactPersonType> getContactPerson() {
        // The list is created on first access so callers can add to it without a null check.
        // Because JAXB reads the field directly, no ContactPerson element is written while the
        // field is still null.
        if (contactPerson == null) {
            contactPerson = new ArrayList<>();
        }
        return this.contactPerson;
    }

}
