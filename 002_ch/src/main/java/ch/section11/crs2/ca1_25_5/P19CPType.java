package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for P19CPType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19CPType", propOrder = {
        "residenceAndTINInformation",
        "individualIdentificationNumber",
        "controllingPersonName",
        "controllingPersonAddress",
        "controllingPersonBirthInformation",
        "controllingPersonType"
})
public class P19CPType
        implements Serializable {

    // The schema requires this list, but the field starts null and may stay empty. Each entry
    // becomes one ResidenceAndTINInformation element, written in list order.
    @XmlElement(name = "ResidenceAndTINInformation", required = true)
    protected List<P19IndAHType> residenceAndTINInformation;

    // Runs of whitespace collapse to one space on read, so "12  34" arrives as "12 34".
    @XmlElement(name = "IndividualIdentificationNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String individualIdentificationNumber;

    // The name and address objects are stored and returned by reference. If the same instance is
    // set on two persons, an edit through one appears in both when marshalled.
    @XmlElement(name = "ControllingPersonName", required = true)
    protected P19IndividualNameType controllingPersonName;

    @XmlElement(name = "ControllingPersonAddress", required = true)
    protected P19IndOrgAddressType controllingPersonAddress;

    // Birth information is the only optional nested object here, and a null value leaves the
    // element out.
    @XmlElement(name = "ControllingPersonBirthInformation")
    protected BirthInformationType controllingPersonBirthInformation;

    // The person type is a free token string. This class checks the value against no list, so any
    // string set here is written.
    @XmlElement(name = "ControllingPersonType", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String controllingPersonType;

    /**
     * Gets the value of the residenceAndTINInformation property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the residenceAndTINInformation property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getResidenceAndTINInformation().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link P19IndAHType }
     */
    public List<P19IndAHType> getResidenceAndTINInformation() {
        // Reading this property lazily replaces null with an empty list, even on an object
        // unmarshalled without the element. There is no setter, so to replace the contents use
        // clear() and addAll() on the returned list.
        if (residenceAndTINInformation == null) {
            residenceAndTINInformation = new ArrayList<>();
        }
        return this.residenceAndTINInformation;
    }

    /**
     * Gets the value of the individualIdentificationNumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIndividualIdentificationNumber() {
        return individualIdentificationNumber;
    }

    /**
     * Sets the value of the individualIdentificationNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIndividualIdentificationNumber(String value) {
        this.individualIdentificationNumber = value;
    }

    /**
     * Gets the value of the controllingPersonName property.
     *
     * @return possible object is
     * {@link P19IndividualNameType }
     */
    public P19IndividualNameType getControllingPersonName() {
        return controllingPersonName;
    }

    /**
     * Sets the value of the controllingPersonName property.
     *
     * @param value allowed object is
     *              {@link P19IndividualNameType }
     */
    public void setControllingPersonName(P19IndividualNameType value) {
        this.controllingPersonName = value;
    }

    /**
     * Gets the value of the controllingPersonAddress property.
     *
     * @return possible object is
     * {@link P19IndOrgAddressType }
     */
    public P19IndOrgAddressType getControllingPersonAddress() {
        return controllingPersonAddress;
    }

    /**
     * Sets the value of the controllingPersonAddress property.
     *
     * @param value allowed object is
     *              {@link P19IndOrgAddressType }
     */
    public void setControllingPersonAddress(P19IndOrgAddressType value) {
        this.controllingPersonAddress = value;
    }

    /**
     * Gets the value of the controllingPersonBirthInformation property.
     *
     * @return possible object is
     * {@link BirthInformationType }
     */
    public BirthInformationType getControllingPersonBirthInformation() {
        return controllingPersonBirthInformation;
    }

    /**
     * Sets the value of the controllingPersonBirthInformation property.
     *
     * @param value allowed object is
     *              {@link BirthInformationType }
     */
    public void setControllingPersonBirthInformation(BirthInformationType value) {
        this.controllingPersonBirthInformation = value;
    }

    /**
     * Gets the value of the controllingPersonType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getControllingPersonType() {
        return controllingPersonType;
    }

    /**
     * Sets the value of the controllingPersonType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setControllingPersonType(String value) {
        this.controllingPersonType = value;
    }

}
