/*
 * Describes an organisation party as a JAXB bean. Residence countries, identification numbers,
 * names and addresses are repeating elements held in lazily created live lists, while phone number
 * and explanation are single optional strings. Callers add to the lists returned by the list
 * getters and use setters for the two strings; JAXB binds the fields directly. Names are
 * NameOrganisationType objects and addresses are AddressType objects, so a party is assembled from
 * objects such as those ObjectFactory creates.
 */
package ch.section11.tr.crs.cn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder writes ResCountryCode first and Explanation last, regardless of the order in which
 * lists are filled or setters are called.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrganisationParty_Type", propOrder = {
    "resCountryCode",
    "tin",
    "name",
    "address",
    "phoneNo",
    "explanation"
})
public class OrganisationPartyType
    implements Serializable
{

    @XmlElement(name = "ResCountryCode")
    protected List<CountryCodeType> resCountryCode;
    @XmlElement(name = "TIN")
    protected List<INType> tin;
    // Marked required, yet the list starts null and may stay empty; nothing here checks that at
    // least one name was added before marshalling.
    @XmlElement(name = "Name", required = true)
    protected List<NameOrganisationType> name;
    @XmlElement(name = "Address")
    protected List<AddressType> address;
    @XmlElement(name = "PhoneNo")
    protected String phoneNo;
    @XmlElement(name = "Explanation")
    protected String explanation;

    /**
     * Gets the value of the resCountryCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the resCountryCode property.
     * 
     */
    public List<CountryCodeType> getResCountryCode() {
        // Creating the list on first access means callers never see null from this getter, and
        // later calls return the same stored list.
        if (resCountryCode == null) {
            resCountryCode = new ArrayList<CountryCodeType>();
        }
        return this.resCountryCode;
    }

    /**
     * Gets the value of the tin property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tin property.
     * 
     */
    public List<INType> getTIN() {
        // The getter is named getTIN while the field is tin. JAXB uses field access, so it goes by
        // the field and its XmlElement name TIN.
        if (tin == null) {
            tin = new ArrayList<INType>();
        }
        return this.tin;
    }

    /**
     * Gets the value of the name property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the name property.
     * 
     */
    public List<NameOrganisationType> getName() {
        // Each NameOrganisationType added here becomes its own Name element, in list order.
        if (name == null) {
            name = new ArrayList<NameOrganisationType>();
        }
        return this.name;
    }

    /**
     * Gets the value of the address property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the address property.
     * 
     */
    public List<AddressType> getAddress() {
        // Changes to the returned list, including removals, alter this party directly, since the
        // same list is returned on every call.
        if (address == null) {
            address = new ArrayList<AddressType>();
        }
        return this.address;
    }

    /**
     * Gets the value of the phoneNo property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * Sets the value of the phoneNo property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPhoneNo(String value) {
        this.phoneNo = value;
    }

    /**
     * Gets the value of the explanation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExplanation() {
        return explanation;
    }

    /**
     * Sets the value of the explanation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExplanation(String value) {
        this.explanation = value;
    }

}
