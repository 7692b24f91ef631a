package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for P19AccountHolderType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19AccountHolderType", propOrder = {
        "accountHolderTypeCode",
        "individual",
        "organization",
        "accountHolderAddress"
})
public class P19AccountHolderType
        implements Serializable {

    // The elements are written in propOrder sequence: type code, individual, organization, then
    // address.
    @XmlElement(name = "AccountHolderTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String accountHolderTypeCode;
    // Individual and organization are both optional and set independently. Nothing here ties
    // either one to the type code or stops both from being set, and each non-null one is written.
    @XmlElement(name = "Individual")
    protected IndResTinInformationType individual;
    @XmlElement(name = "Organization")
    protected OrgResTinInformationType organization;
    // The schema marks this as required, yet the setter accepts null, so callers have to supply
    // the address themselves.
    @XmlElement(name = "AccountHolderAddress", required = true)
    protected P19IndOrgAddressType accountHolderAddress;

    /**
     * Gets the value of the accountHolderTypeCode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAccountHolderTypeCode() {
        return accountHolderTypeCode;
    }

    /**
     * Sets the value of the accountHolderTypeCode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAccountHolderTypeCode(String value) {
        this.accountHolderTypeCode = value;
    }

    /**
     * Gets the value of the individual property.
     *
     * @return possible object is
     * {@link IndResTinInformationType }
     */
    public IndResTinInformationType getIndividual() {
        return individual;
    }

    /**
     * Sets the value of the individual property.
     *
     * @param value allowed object is
     *              {@link IndResTinInformationType }
     */
    public void setIndividual(IndResTinInformationType value) {
        this.individual = value;
    }

    /**
     * Gets the value of the organization property.
     *
     * @return possible object is
     * {@link OrgResTinInformationType }
     */
    public OrgResTinInformationType getOrganization() {
        return organization;
    }

    /**
     * Sets the value of the organization property.
     *
     * @param value allowed object is
     *              {@link OrgResTinInformationType }
     */
    public void setOrganization(OrgResTinInformationType value) {
        this.organization = value;
    }

    /**
     * Gets the value of the accountHolderAddress property.
     *
     * @return possible object is
     * {@link P19IndOrgAddressType }
     */
    public P19IndOrgAddressType getAccountHolderAddress() {
        return accountHolderAddress;
    }

    /**
     * Sets the value of the accountHolderAddress property.
     *
     * @param value allowed object is
     *              {@link P19IndOrgAddressType }
     */
    public void setAccountHolderAddress(P19IndOrgAddressType value) {
        this.accountHolderAddress = value;
    }

}
