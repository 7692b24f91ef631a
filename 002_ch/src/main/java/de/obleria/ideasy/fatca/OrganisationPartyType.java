/*
 * Describes an organisation as four repeatable child elements, written in the order country codes,
 * TINs, names, addresses. None of the four lists has a setter: each is created on its first getter
 * call, and the caller fills it through the returned list. Because JAXB uses field access, a list
 * that is never requested stays null and contributes no elements.
 */
package de.obleria.ideasy.fatca;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OrganisationParty_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrganisationParty_Type", namespace = "urn:oecd:ties:stffatcatypes:v1", propOrder = {
    "resCountryCode",
    "tin",
    "name",
    "address"
})
public class OrganisationPartyType {

    // Optional and repeatable; one ResCountryCode element is written per entry.
    @XmlElement(name = "ResCountryCode", namespace = "urn:oecd:ties:stffatcatypes:v1")
    protected List<CountryCodeType> resCountryCode;
    // Zero or more TIN elements, each a TINType.
    @XmlElement(name = "TIN", namespace = "urn:oecd:ties:stffatcatypes:v1")
    protected List<TINType> tin;
    // Required in the schema sense, yet it starts as null like the optional lists; at least one
    // NameOrganisationType must be added for a Name element to appear.
    @XmlElement(name = "Name", namespace = "urn:oecd:ties:stffatcatypes:v1", required = true)
    protected List<NameOrganisationType> name;
    // The same required rule as Name applies: add at least one AddressType.
    @XmlElement(name = "Address", namespace = "urn:oecd:ties:stffatcatypes:v1", required = true)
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
     * Objects of the following type(s) are allowed in the list
     * {@link CountryCodeType }
     * 
     * 
     */
    public List<CountryCodeType> getResCountryCode() {
        // A list parsed from input is already non-null, so this branch runs only for objects built
        // in code.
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
     * Objects of the following type(s) are allowed in the list
     * {@link TINType }
     * 
     * 
     */
    public List<TINType> getTIN() {
        // The accessor is named getTIN after the TIN element, while the field is lower-case tin.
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
     * Objects of the following type(s) are allowed in the list
     * {@link NameOrganisationType }
     * 
     * 
     */
    public List<NameOrganisationType> getName() {
        // Entries are written in list order; a name given in two forms becomes two Name elements,
        // each carrying its own nameType.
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
     * Objects of the following type(s) are allowed in the list
     * {@link AddressType }
     * 
     * 
     */
    public List<AddressType> getAddress() {
        // An empty list after this call still writes no Address element.
        if (address == null) {
            address = new ArrayList<AddressType>();
        }
        return this.address;
    }

}
