/*
 * Models an organisation party as four repeatable JAXB element lists, written in the order
 * residence country codes, identification numbers, names, addresses, as propOrder fixes it. Each
 * list is created lazily by its getter, so callers fill the object by adding to the returned live
 * list, since there are no setters. The single helper forwards to PartyAccess with this object, so
 * organisations and persons go through the same residence-country lookup entry point.
 */
package ch.section11.tr.crs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder alone sets the order of the child elements on output. Moving the fields in the class
 * has no effect, but reordering this list changes the sequence of the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrganisationParty_Type", propOrder = {
    "resCountryCode",
    "in",
    "name",
    "address"
})
public class OrganisationPartyType
    implements Serializable
{

    // @XmlSchemaType declares these values as the schema string type. The element is optional
    // here, so the list may stay empty.
    @XmlElement(name = "ResCountryCode")
    @XmlSchemaType(name = "string")
    protected List<CountryCodeType> resCountryCode;
    // These IN elements are optional and may repeat. Each entry carries its own issuedBy and
    // INType attributes.
    @XmlElement(name = "IN")
    protected List<OrganisationINType> in;
    // required = true shapes the schema and schema validation. JAXB does not refuse to marshal an
    // object whose name list is empty.
    @XmlElement(name = "Name", required = true)
    protected List<NameOrganisationType> name;
    @XmlElement(name = "Address", required = true)
    protected List<AddressType> address;

    /**
     * Gets the value of the resCountryCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the resCountryCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResCountryCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CountryCodeType }
     * 
     * 
     */
    public List<CountryCodeType> getResCountryCode() {
        // A null field means the element was absent on input or nothing has been added yet.
        // Creating the list here means callers never get null, and an empty list is written as no
        // ResCountryCode element at all.
        if (resCountryCode == null) {
            resCountryCode = new ArrayList<CountryCodeType>();
        }
        return this.resCountryCode;
    }

    /**
     * Gets the value of the in property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the in property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIN().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OrganisationINType }
     * 
     * 
     */
    public List<OrganisationINType> getIN() {
        // The same lazy creation applies: without any IN entries, the getter returns an empty live
        // list and no IN element is written.
        if (in == null) {
            in = new ArrayList<OrganisationINType>();
        }
        return this.in;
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
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getName().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NameOrganisationType }
     * 
     * 
     */
    public List<NameOrganisationType> getName() {
        // The list is created on first access, so getName().isEmpty() is the way to test for
        // missing names; testing the field for null does not work.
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
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAddress().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AddressType }
     * 
     * 
     */
    public List<AddressType> getAddress() {
        // This list is created lazily like the others. The entries added to it are written in list
        // order, after all Name elements.
        if (address == null) {
            address = new ArrayList<AddressType>();
        }
        return this.address;
    }

    /**
     * The residence country code at the given position as text, or "" when there is none.
     */
    public String mGetResidenceCountryCode(int index) {
        // Hands over the whole party and not the list, so organisations and persons reuse one
        // implementation of the lookup.
        return PartyAccess.residenceCountryCode(this, index);
    }

}
