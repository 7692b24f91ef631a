/*
 * Holds extra per-person data beside the schema fields: the SEI person and account IDs, a fixed
 * and a free-text address, two country codes, a TIN list and an account-holder type. PersonType
 * keeps one instance in its transient addOns field and creates it on first access. The class has
 * its own XML binding with FIELD access, so the JAXB runtime reads and writes the fields directly
 * and ignores the accessors. propOrder sets the order of the child elements when marshalling.
 */
package ch.section11.tr.sei;

import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.fatcaxml2.CountryCodeType;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.TINType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Additional fields stored for a person.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PersonTypeAddOns", propOrder = {"seiPersonID", "seiAccountID", "address", "freeAddress", "addressCountry", "resCountryCode", "tin", "accountHolder"})
public class PersonTypeAddOns implements Serializable {

    // Fixed so that instances serialized earlier still deserialize after the class changes;
    // changing it makes those stored objects unreadable.
    private static final long serialVersionUID = -1924781085263800961L;

    @XmlElement(name = "SeiPersonID")
    protected String seiPersonID;

    @XmlElement(name = "SeiAccountID")
    protected String seiAccountID;

    @XmlElement(name = "Address")
    protected AddressFixType address;

    // Private, yet still bound to XML, because FIELD access binds every non-static, non-transient
    // field whatever its visibility.
    @XmlElement(name = "FreeAddress")
    private String freeAddress;

    @XmlElement(name = "AddressCountry")
    protected CountryCodeType addressCountry;

    @XmlElement(name = "ResCountryCode")
    private CountryCodeType resCountryCode;

    // There is no setter, so entries are only added through the list that getTin returns; the
    // field stays null until getTin is first called.
    @XmlElement(name = "TIN")
    protected List<TINType> tin;

    @XmlElement(name = "AccountHolder")
    protected FatcaAcctHolderTypeEnumType accountHolder;

    public CountryCodeType getAddressCountry() {
        return addressCountry;
    }

    public void setAddressCountry(CountryCodeType addressCountry) {
        this.addressCountry = addressCountry;
    }

    public String getSeiPersonID() {
        return seiPersonID;
    }

    public void setSeiPersonID(String seiPersonID) {
        this.seiPersonID = seiPersonID;
    }

    public String getSeiAccountID() {
        return seiAccountID;
    }

    public void setSeiAccountID(String seiAccountID) {
        this.seiAccountID = seiAccountID;
    }

    public AddressFixType getAddress() {
        return address;
    }

    public void setAddress(AddressFixType address) {
        this.address = address;
    }

    public FatcaAcctHolderTypeEnumType getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(FatcaAcctHolderTypeEnumType accountHolder) {
        this.accountHolder = accountHolder;
    }

    public CountryCodeType getResCountryCode() {
        return resCountryCode;
    }

    // Creates an empty ArrayList on the first call, so the result is never null. It returns the
    // live list, so callers' additions stay in this object and are marshalled.
    public List<TINType> getTin() {
        if (tin == null) {
            tin = new ArrayList<>();
        }
        return tin;
    }

    public void setResCountryCode(CountryCodeType resCountryCode) {
        this.resCountryCode = resCountryCode;
    }

    public String getFreeAddress() {
        return freeAddress;
    }

    public void setFreeAddress(String freeAddress) {
        this.freeAddress = freeAddress;
    }

    @Override
    public String toString() {
        // Prints tin as null if getTin was never called, and as [] once it has been called with
        // nothing added.
        return "PersonTypeAddOns ["
                + "seiPersonID=" + seiPersonID
                + ", seiAccountID=" + seiAccountID
                + ", address=" + address
                + ", freeAddress=" + freeAddress
                + ", addressCountry=" + addressCountry
                + ", resCountryCode=" +  resCountryCode
                + ", tin=" + tin
                + ", accountHolder=" + accountHolder + "]";
    }

}
