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
 * <p>Java class for OrgResTinInformationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgResTinInformationType", propOrder = {
        "residenceAndTINInformation",
        "businessNumber",
        "accountHolderName",
        "organizationAccountHolderTypeCode",
        "controllingPerson"
})
public class OrgResTinInformationType implements Serializable {

    // The list is required by the annotation, but an empty list marshals to no
    // ResidenceAndTINInformation element at all. At least one entry must be added for the element
    // to appear.
    @XmlElement(name = "ResidenceAndTINInformation", required = true)
    protected List<P19OrgAHType> residenceAndTINInformation;
    @XmlElement(name = "BusinessNumber")
    protected String businessNumber;
    @XmlElement(name = "AccountHolderName", required = true)
    protected P19OrganizationNameType accountHolderName;
    // The type code is collapsed as a token when unmarshalling, so " A  B " is read as "A B".
    @XmlElement(name = "OrganizationAccountHolderTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String organizationAccountHolderTypeCode;
    // ControllingPerson is optional and may repeat. Each list entry becomes one ControllingPerson
    // element.
    @XmlElement(name = "ControllingPerson")
    protected List<P19CPType> controllingPerson;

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
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link P19OrgAHType }
     *
     *
     */
    public List<P19OrgAHType> getResidenceAndTINInformation() {
        // The list is created on first access, so this getter never returns null. There is no
        // setter: callers change the returned live list, and JAXB fills the field directly.
        if (residenceAndTINInformation == null) {
            residenceAndTINInformation = new ArrayList<>();
        }
        // The same list instance is returned on every call, so changes made through one reference
        // are visible through any other.
        return this.residenceAndTINInformation;
    }

    /**
     * Gets the value of the businessNumber property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getBusinessNumber() {
        return businessNumber;
    }

    /**
     * Sets the value of the businessNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setBusinessNumber(String value) {
        this.businessNumber = value;
    }

    /**
     * Gets the value of the accountHolderName property.
     *
     * @return possible object is
     * {@link P19OrganizationNameType }
     *
     */
    public P19OrganizationNameType getAccountHolderName() {
        return accountHolderName;
    }

    /**
     * Sets the value of the accountHolderName property.
     *
     * @param value allowed object is
     *              {@link P19OrganizationNameType }
     *
     */
    public void setAccountHolderName(P19OrganizationNameType value) {
        this.accountHolderName = value;
    }

    /**
     * Gets the value of the organizationAccountHolderTypeCode property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getOrganizationAccountHolderTypeCode() {
        return organizationAccountHolderTypeCode;
    }

    /**
     * Sets the value of the organizationAccountHolderTypeCode property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setOrganizationAccountHolderTypeCode(String value) {
        this.organizationAccountHolderTypeCode = value;
    }

    /**
     * Gets the value of the controllingPerson property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the controllingPerson property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getControllingPerson().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link P19CPType }
     *
     *
     */
    public List<P19CPType> getControllingPerson() {
        // As above, the list is created lazily, so the getter never returns null. An empty list
        // produces no ControllingPerson elements.
        if (controllingPerson == null) {
            controllingPerson = new ArrayList<>();
        }
        return this.controllingPerson;
    }

}
