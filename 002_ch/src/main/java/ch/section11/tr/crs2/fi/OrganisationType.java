/*
 * Describes an organisation as four repeatable child elements: residence country codes,
 * identifiers, names and addresses. Every property is a list with no setter. Each getter creates
 * an empty ArrayList on its first call and returns that same list afterwards, so a document is
 * built by adding to these lists. JAXB reads the fields directly and writes all ResCountryCode
 * elements, then all IN, then Name, then Address, following propOrder.
 */
package ch.section11.tr.crs2.fi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Organisation_Type", propOrder = {
    "resCountryCode",
    "_in",
    "name",
    "address"
})
public class OrganisationType
    implements Serializable
{

    @XmlElement(name = "ResCountryCode")
    protected List<CountryCodeType> resCountryCode;
    @XmlElement(name = "IN")
    protected List<OrganisationINType> _in;
    // Marked required, yet a null or empty list still marshals as no Name element, because the
    // annotation alone does not make marshalling fail. Callers must add at least one name
    // themselves.
    @XmlElement(name = "Name", required = true)
    protected List<NameOrganisationType> name;
    @XmlElement(name = "Address")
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
     */
    public List<CountryCodeType> getResCountryCode() {
        // Lazily created. Repeated calls return the same list, so separate callers that add to it
        // see each other's entries.
        if (resCountryCode == null) {
            resCountryCode = new ArrayList<CountryCodeType>();
        }
        return this.resCountryCode;
    }

    /**
     * Gets the value of the _in property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the _in property.
     * 
     */
    public List<OrganisationINType> getIN() {
        // Identifiers are written as IN elements in the order they were added to this list.
        if (_in == null) {
            _in = new ArrayList<OrganisationINType>();
        }
        return this._in;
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
        // Each NameOrganisationType added here becomes one Name element, in insertion order.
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
        // The address list follows the same lazy pattern. An empty list produces no Address
        // elements.
        if (address == null) {
            address = new ArrayList<AddressType>();
        }
        return this.address;
    }

}
