/*
 * Holds the structured form of an address as a JAXB bean in the commontypesfatcacrs namespace.
 * Field access binds each annotated field directly to its element, so the getters and setters are
 * only for Java callers. AddressType places an instance of this class in its content under the
 * name AddressFix.
 */
package ch.section11.tr.crs;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order in which the elements are written. Every name in it must match a field
 * name here, or JAXB rejects the class when building its context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddressFix_Type", namespace = "urn:oecd:ties:commontypesfatcacrs:v1", propOrder = {"street",
        "buildingIdentifier", "suiteIdentifier", "floorIdentifier", "districtName", "pob", "postCode", "city",
        "countrySubentity"})
public class AddressFixType implements Serializable {
    @XmlElement(name = "Street")
    protected String street;
    @XmlElement(name = "BuildingIdentifier")
    protected String buildingIdentifier;
    @XmlElement(name = "SuiteIdentifier")
    protected String suiteIdentifier;
    @XmlElement(name = "FloorIdentifier")
    protected String floorIdentifier;
    @XmlElement(name = "DistrictName")
    protected String districtName;
    // The field is bound to the XML element POB. Its accessors are named getPOB and setPOB, not
    // after the field.
    @XmlElement(name = "POB")
    protected String pob;
    @XmlElement(name = "PostCode")
    protected String postCode;
    // City is the only element the schema marks as required. Leaving it null still marshals, but
    // without a City element.
    @XmlElement(name = "City", required = true)
    protected String city;
    @XmlElement(name = "CountrySubentity")
    protected String countrySubentity;

    // Quotes every field, so a missing value prints as 'null'. The city appears as the eighth
    // entry, in the same order as propOrder.
    @Override
    public String toString() {
        return "AddressFixType{" +
                "street='" + street + '\'' +
                ", buildingIdentifier='" + buildingIdentifier + '\'' +
                ", suiteIdentifier='" + suiteIdentifier + '\'' +
                ", floorIdentifier='" + floorIdentifier + '\'' +
                ", districtName='" + districtName + '\'' +
                ", pob='" + pob + '\'' +
                ", postCode='" + postCode + '\'' +
                ", city='" + city + '\'' +
                ", countrySubentity='" + countrySubentity + '\'' +
                '}';
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String value) {
        this.street = value;
    }

    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public void setBuildingIdentifier(String value) {
        this.buildingIdentifier = value;
    }

    public String getSuiteIdentifier() {
        return suiteIdentifier;
    }

    public void setSuiteIdentifier(String value) {
        this.suiteIdentifier = value;
    }

    public String getFloorIdentifier() {
        return floorIdentifier;
    }

    public void setFloorIdentifier(String value) {
        this.floorIdentifier = value;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String value) {
        this.districtName = value;
    }

    public String getPOB() {
        return pob;
    }

    public void setPOB(String value) {
        this.pob = value;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String value) {
        this.postCode = value;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public String getCountrySubentity() {
        return countrySubentity;
    }

    public void setCountrySubentity(String value) {
        this.countrySubentity = value;
    }
}
