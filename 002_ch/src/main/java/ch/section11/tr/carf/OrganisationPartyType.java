/*
 * Holds one organisation party of a CARF report as a JAXB-bound object: residence countries, tax
 * and other identification numbers, names and addresses, each kept as a list. On unmarshalling,
 * JAXB fills the protected fields directly, and on marshalling it writes them in propOrder
 * sequence. Application code reaches each list through a getter that creates it on first use.
 * There are no setters for the lists, so content changes only by mutating the returned list. TIN
 * entries use the nested TIN subclass of TINType rather than TINType itself.
 */
package ch.section11.tr.carf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, the annotations on the fields drive the binding, not the getters. propOrder
 * names fields, so renaming a field without updating propOrder makes JAXBContext creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrganisationParty_Type", propOrder = {
    "resCountryCode",
    "tin",
    "in",
    "iin",
    "name",
    "address"
})
public class OrganisationPartyType
    implements Serializable
{

    // Stays null until getResCountryCode is called or JAXB reads a ResCountryCode element; a null
    // list and an empty list both marshal to no element.
    @XmlElement(name = "ResCountryCode")
    @XmlSchemaType(name = "string")
    protected List<CountryCodeType> resCountryCode;
    @XmlElement(name = "TIN")
    protected List<OrganisationPartyType.TIN> tin;
    @XmlElement(name = "IN")
    protected List<OrganisationINType> in;
    @XmlElement(name = "IIN")
    protected List<IndividualINType> iin;
    // required = true marks Name as mandatory only in the schema sense. Without schema validation
    // on the unmarshaller, a party with no Name still loads.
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
        // Lazy creation means the getter never returns null and callers can add without a check;
        // every later call returns the same list instance.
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
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTIN().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OrganisationPartyType.TIN }
     * 
     * 
     */
    public List<OrganisationPartyType.TIN> getTIN() {
        // The generic type is the nested TIN, so a plain TINType instance cannot be added to this
        // list.
        if (tin == null) {
            tin = new ArrayList<OrganisationPartyType.TIN>();
        }
        return this.tin;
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
        // IN and IIN are separate lists of different types, OrganisationINType and
        // IndividualINType, each created on demand.
        if (in == null) {
            in = new ArrayList<OrganisationINType>();
        }
        return this.in;
    }

    /**
     * Gets the value of the iin property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the iin property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIIN().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link IndividualINType }
     * 
     * 
     */
    public List<IndividualINType> getIIN() {
        if (iin == null) {
            iin = new ArrayList<IndividualINType>();
        }
        return this.iin;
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
        // Returns an empty list rather than null even though Name is marked required, so a missing
        // name shows up as isEmpty().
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
        if (address == null) {
            address = new ArrayList<AddressType>();
        }
        return this.address;
    }

    // Empty subclass: every field and behaviour comes from TINType. name = "" makes it an
    // anonymous type, so no separately named type appears for it.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class TIN
        extends TINType
        implements Serializable
    {



    }

}
