package ch.section11.tr.crs;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB writes the inherited OrganisationParty elements first, then DocSpec. That is why propOrder
 * here lists only docSpec.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableOrganisationParty_Type", propOrder = {"docSpec"})
public class CorrectableOrganisationPartyType extends OrganisationPartyType implements Serializable {
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;

    @Override
    public String toString() {
        // The fields after docSpec are protected fields inherited from OrganisationPartyType.
        return "CorrectableOrganisationPartyType{" +
                "docSpec=" + docSpec +
                ", resCountryCode=" + resCountryCode +
                ", in=" + in +
                ", name=" + name +
                ", address=" + address +
                '}';
    }

    public DocSpecType getDocSpec() {
        return docSpec;
    }

    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

    // The m-prefixed accessors read single values of the reporting FI for display and checks. They
    // never throw on missing parts: text falls back to "" and the IN object to null.

    public String mGetName(int index) {
        return PartyAccess.name(this, index);
    }

    /**
     * The IN with its issuer in brackets, e.g. "CHE-123 (CH)".
     */
    public String mGetIN(int index) {
        return PartyAccess.in(this, index);
    }

    public String mGetINValue(int index) {
        return PartyAccess.inValue(this, index);
    }

    public OrganisationINType mGetINType(int index) {
        return PartyAccess.inType(this, index);
    }

    public String mGetReportingStreet() {
        return PartyAccess.reportingStreet(this);
    }

    public String mGetCity() {
        return PartyAccess.city(this);
    }

    public String mGetReportingDistrict() {
        return PartyAccess.reportingDistrict(this);
    }

    public String mGetAddressCountry() {
        return PartyAccess.addressCountry(this);
    }

    public String mGetPostCode() {
        return PartyAccess.postCode(this);
    }
}
