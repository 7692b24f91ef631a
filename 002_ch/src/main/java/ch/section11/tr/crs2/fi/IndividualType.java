/*
 * Describes one natural person for JAXB binding. Residence countries, TINs, names, addresses and
 * nationalities are repeatable child elements, and birth information is a single optional element
 * at the end. The five lists are created lazily by their getters, and callers build the person by
 * adding to the lists those getters return; only birthInfo has a setter. propOrder fixes the
 * element order ResCountryCode, TIN, Name, Address, Nationality, BirthInfo, whatever order the
 * lists are filled in.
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
@XmlType(name = "Individual_Type", propOrder = {
    "resCountryCode",
    "tin",
    "name",
    "address",
    "nationality",
    "birthInfo"
})
public class IndividualType
    implements Serializable
{

    // Entries are CountryCodeType values, unlike the plain strings used for an organisation
    // party's residence codes, so the two cannot share one list.
    @XmlElement(name = "ResCountryCode")
    protected List<CountryCodeType> resCountryCode;
    // The field tin maps to the element TIN and the getter getTIN. propOrder uses the field name.
    @XmlElement(name = "TIN")
    protected List<TinType> tin;
    // Required in the mapping, yet the list starts null and may be left empty. Nothing in this
    // class rejects a person without a name.
    @XmlElement(name = "Name", required = true)
    protected List<NamePersonType> name;
    @XmlElement(name = "Address")
    protected List<AddressType> address;
    // Uses the same CountryCodeType as resCountryCode but is a separate list, so a code added to
    // one does not appear in the other.
    @XmlElement(name = "Nationality")
    protected List<CountryCodeType> nationality;
    // A single optional element. Null means no BirthInfo is written.
    @XmlElement(name = "BirthInfo")
    protected BirthInfoType birthInfo;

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
        // Null is replaced by an empty ArrayList on the first call. A list that is never requested
        // stays null, and JAXB writes no ResCountryCode element for either an empty or a null
        // list.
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
    public List<TinType> getTIN() {
        if (tin == null) {
            tin = new ArrayList<TinType>();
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
    public List<NamePersonType> getName() {
        if (name == null) {
            name = new ArrayList<NamePersonType>();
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
        if (address == null) {
            address = new ArrayList<AddressType>();
        }
        return this.address;
    }

    /**
     * Gets the value of the nationality property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nationality property.
     * 
     */
    public List<CountryCodeType> getNationality() {
        if (nationality == null) {
            nationality = new ArrayList<CountryCodeType>();
        }
        return this.nationality;
    }

    /**
     * Gets the value of the birthInfo property.
     * 
     * @return
     *     possible object is
     *     {@link BirthInfoType }
     *     
     */
    public BirthInfoType getBirthInfo() {
        return birthInfo;
    }

    /**
     * Sets the value of the birthInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link BirthInfoType }
     *     
     */
    public void setBirthInfo(BirthInfoType value) {
        this.birthInfo = value;
    }

}
