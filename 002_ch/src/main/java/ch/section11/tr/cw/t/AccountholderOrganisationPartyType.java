/*
 * Holds one organisation account holder for XML binding. It has four repeatable child elements
 * (residence country codes, TINs, names and addresses) and an optional Recalcitrant attribute.
 * JAXB reads and writes the fields directly. Each list getter creates its list on first use, so
 * callers fill the object by adding to the returned lists rather than replacing them. A list left
 * null or empty produces no elements of that kind on output.
 */
package ch.section11.tr.cw.t;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

import ch.section11.tr.fatcaxml2.AddressType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.NameOrganisationType;

/**
 * Field access means JAXB binds the protected fields, not the getters. propOrder fixes the output
 * order as country codes, then TINs, then names, then addresses, whatever order the lists were
 * filled in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccountholderOrganisationParty_Type", propOrder = {
    "resCountryCode",
    "tin",
    "name",
    "address"
})
public class AccountholderOrganisationPartyType
    implements Serializable
{

    // Each list entry becomes one ResCountryCode element, written as a plain schema string.
    @XmlElement(name = "ResCountryCode")
    @XmlSchemaType(name = "string")
    protected List<CountryCodeType> resCountryCode;
    @XmlElement(name = "TIN")
    protected List<TINType> tin;
    // Marked required, but nothing in this class checks that at least one name was added before
    // marshalling.
    @XmlElement(name = "Name", required = true)
    protected List<NameOrganisationType> name;
    @XmlElement(name = "Address")
    protected List<AddressType> address;
    // A Boolean object rather than a primitive, so null means the attribute is absent and it is
    // left out on output. No setter is declared, so the value comes from unmarshalling or from
    // direct field access.
    @XmlAttribute(name = "Recalcitrant")
    protected Boolean recalcitrant;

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
        // Lazy creation keeps an object unmarshalled without any ResCountryCode elements from
        // handing out a null list, and the same ArrayList is returned on every later call.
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
     * {@link TINType }
     * 
     * 
     */
    public List<TINType> getTIN() {
        // Same lazy pattern as the country list: the first call stores an empty list, so the field
        // is never null afterwards.
        if (tin == null) {
            tin = new ArrayList<TINType>();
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

    /**
     * Gets the value of the recalcitrant property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRecalcitrant() {
        // Returns null when the attribute was not present, and unboxing that into a boolean would
        // throw.
        return recalcitrant;
    }

}
