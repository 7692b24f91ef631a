/*
 * Carries one controlling person's data: residence country codes, a tax identifier with its
 * issuing country, an optional identification number, a name, an address and optional birth
 * details. JAXB reads and writes the fields directly in the propOrder sequence. Callers use
 * setters for the single values and the live list from getResidenceCountryCode for the repeatable
 * country codes.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder fixes the marshalled element order. Every bound field must be named here, or JAXB
 * rejects the class when it builds the context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P18CPType", propOrder = {
    "residenceCountryCode",
    "individualTIN",
    "tinIssueCountryCode",
    "individualIdentificationNumber",
    "controllingPersonName",
    "controllingPersonAddress",
    "controllingPersonBirthInformation"
})
public class P18CPType implements Serializable {

    // Each occurrence of the repeated element becomes one list entry in document order, and the
    // adapter collapses whitespace in each entry separately. With zero occurrences the field stays
    // null until the getter creates an empty list.
    @XmlElement(name = "ResidenceCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> residenceCountryCode;
    // No whitespace adapter applies here, so the identifier keeps its text exactly, including
    // leading and trailing spaces, unlike the token fields beside it.
    @XmlElement(name = "IndividualTIN", required = true)
    protected String individualTIN;
    // Only one issuing country is held, while residence codes may repeat. A null value here is
    // left out when marshalling.
    @XmlElement(name = "TINIssueCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String tinIssueCountryCode;
    @XmlElement(name = "IndividualIdentificationNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String individualIdentificationNumber;
    @XmlElement(name = "ControllingPersonName", required = true)
    protected IndividualNameIIType controllingPersonName;
    @XmlElement(name = "ControllingPersonAddress", required = true)
    protected RequiredCityCountryAddressType controllingPersonAddress;
    @XmlElement(name = "ControllingPersonBirthInformation")
    protected BirthInformationType controllingPersonBirthInformation;

    // Returns the live list and there is no setter, so callers fill it with add, and changes
    // appear in the next marshal.
    public List<String> getResidenceCountryCode() {
        // Creates and keeps an empty ArrayList the first time the field is found null, so this
        // method never returns null.
        if (residenceCountryCode == null) {
            residenceCountryCode = new ArrayList<String>();
        }
        return this.residenceCountryCode;
    }

    public String getIndividualTIN() {
        return individualTIN;
    }

    public void setIndividualTIN(String value) {
        this.individualTIN = value;
    }

    public String getTINIssueCountryCode() {
        return tinIssueCountryCode;
    }

    public void setTINIssueCountryCode(String value) {
        this.tinIssueCountryCode = value;
    }

    public String getIndividualIdentificationNumber() {
        return individualIdentificationNumber;
    }

    public void setIndividualIdentificationNumber(String value) {
        this.individualIdentificationNumber = value;
    }

    public IndividualNameIIType getControllingPersonName() {
        return controllingPersonName;
    }

    public void setControllingPersonName(IndividualNameIIType value) {
        this.controllingPersonName = value;
    }

    public RequiredCityCountryAddressType getControllingPersonAddress() {
        return controllingPersonAddress;
    }

    public void setControllingPersonAddress(RequiredCityCountryAddressType value) {
        this.controllingPersonAddress = value;
    }

    public BirthInformationType getControllingPersonBirthInformation() {
        return controllingPersonBirthInformation;
    }

    public void setControllingPersonBirthInformation(BirthInformationType value) {
        this.controllingPersonBirthInformation = value;
    }

}
