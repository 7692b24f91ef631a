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
 * <p>Java class for P18OrgAHType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P18OrgAHType", propOrder = {
        "residenceCountryCode",
        "organizationTIN",
        "tinIssueCountryCode",
        "businessNumber",
        "accountHolderName",
        "organizationAccountHolderTypeCode",
        "controllingPerson"
})
public class P18OrgAHType
        implements Serializable {

    // Field access makes JAXB read and write these fields directly, so unmarshalling never calls
    // the accessors below. Each ResidenceCountryCode element becomes one list entry, kept in
    // document order. When the element is absent, the field stays null until the getter runs.
    @XmlElement(name = "ResidenceCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> residenceCountryCode;

    // CollapsedStringAdapter trims the value and collapses inner whitespace when reading, so "
    // AB\n 12 " arrives as "AB 12". A value set in code is written as given.
    @XmlElement(name = "OrganizationTIN", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String organizationTIN;

    @XmlElement(name = "TINIssueCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String tinIssueCountryCode;

    // BusinessNumber has no adapter, so spaces and line breaks in it survive a round trip
    // unchanged.
    @XmlElement(name = "BusinessNumber")
    protected String businessNumber;

    @XmlElement(name = "AccountHolderName", required = true)
    protected TwoLinedLength35NameType accountHolderName;

    @XmlElement(name = "OrganizationAccountHolderTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String organizationAccountHolderTypeCode;

    @XmlElement(name = "ControllingPerson")
    protected List<P18CPType> controllingPerson;

    /**
     * Gets the value of the residenceCountryCode property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the residenceCountryCode property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getResidenceCountryCode().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getResidenceCountryCode() {
        // The list is created on first access, so callers always get a non-null list. An empty
        // list marshals to no elements, the same as null.
        if (residenceCountryCode == null) {
            residenceCountryCode = new ArrayList<>();
        }
        return this.residenceCountryCode;
    }

    public String getOrganizationTIN() {
        return organizationTIN;
    }

    public void setOrganizationTIN(String value) {
        this.organizationTIN = value;
    }

    public String getTINIssueCountryCode() {
        return tinIssueCountryCode;
    }

    public void setTINIssueCountryCode(String value) {
        this.tinIssueCountryCode = value;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public void setBusinessNumber(String value) {
        this.businessNumber = value;
    }

    public TwoLinedLength35NameType getAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderName(TwoLinedLength35NameType value) {
        this.accountHolderName = value;
    }

    public String getOrganizationAccountHolderTypeCode() {
        return organizationAccountHolderTypeCode;
    }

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
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link P18CPType }
     */
    public List<P18CPType> getControllingPerson() {
        // This list is also created lazily. Entries added to the returned list are marshalled in
        // the order they were added.
        if (controllingPerson == null) {
            controllingPerson = new ArrayList<>();
        }
        return this.controllingPerson;
    }

}
