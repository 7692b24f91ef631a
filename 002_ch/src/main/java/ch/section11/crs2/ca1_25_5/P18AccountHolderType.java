/*
 * Models one account holder record as a type code, optional individual and organization holder
 * parts, and a required address. These are bound to XML element by element in the fixed propOrder
 * sequence. The getters and setters only store and return references, and no method checks that
 * the holder parts agree with the code.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P18AccountHolderType", propOrder = {
    "accountHolderTypeCode",
    "individualAccountHolder",
    "organizationAccountHolder",
    "accountHolderAddress"
})
public class P18AccountHolderType implements Serializable {

    // On unmarshalling, CollapsedStringAdapter trims the code and squeezes inner whitespace runs
    // to one space, so " AB  1 " is read as "AB 1". Values passed to the setter are written out as
    // given.
    @XmlElement(name = "AccountHolderTypeCode", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String accountHolderTypeCode;
    // The individual and organization parts are independent optional fields, so one, both or
    // neither may be set. A missing element leaves its field null.
    @XmlElement(name = "IndividualAccountHolder")
    protected P18IndAHType individualAccountHolder;
    @XmlElement(name = "OrganizationAccountHolder")
    protected P18OrgAHType organizationAccountHolder;
    // required = true marks the element as mandatory in the mapping, but the setter still accepts
    // null.
    @XmlElement(name = "AccountHolderAddress", required = true)
    protected RequiredCityCountryAddressType accountHolderAddress;

    public String getAccountHolderTypeCode() {
        return accountHolderTypeCode;
    }

    public void setAccountHolderTypeCode(String value) {
        this.accountHolderTypeCode = value;
    }

    public P18IndAHType getIndividualAccountHolder() {
        return individualAccountHolder;
    }

    public void setIndividualAccountHolder(P18IndAHType value) {
        this.individualAccountHolder = value;
    }

    public P18OrgAHType getOrganizationAccountHolder() {
        return organizationAccountHolder;
    }

    public void setOrganizationAccountHolder(P18OrgAHType value) {
        this.organizationAccountHolder = value;
    }

    public RequiredCityCountryAddressType getAccountHolderAddress() {
        return accountHolderAddress;
    }

    public void setAccountHolderAddress(RequiredCityCountryAddressType value) {
        this.accountHolderAddress = value;
    }

}
