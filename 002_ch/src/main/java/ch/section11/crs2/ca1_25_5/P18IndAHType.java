/*
 * Holds an individual account holder's details: repeatable residence country codes, a tax
 * identifier with its issuing country, an optional identification number, a name and optional
 * birth details. It mirrors P18CPType field for field, except for the name and birth element names
 * and the absence of an address. Binding goes straight through the fields in propOrder sequence.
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
 * This sequence is the element order used when marshalling, and every bound field has to appear in
 * it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P18IndAHType", propOrder = {
    "residenceCountryCode",
    "individualTIN",
    "tinIssueCountryCode",
    "individualIdentificationNumber",
    "accountHolderName",
    "accountHolderBirthInformation"
})
public class P18IndAHType implements Serializable {

    // Holds one list entry per occurrence, in document order, each trimmed and
    // whitespace-collapsed by the adapter. Repeated codes are kept as duplicates, not merged.
    @XmlElement(name = "ResidenceCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected List<String> residenceCountryCode;
    // Kept verbatim, without whitespace collapsing, unlike the token fields around it.
    @XmlElement(name = "IndividualTIN", required = true)
    protected String individualTIN;
    @XmlElement(name = "TINIssueCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String tinIssueCountryCode;
    @XmlElement(name = "IndividualIdentificationNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String individualIdentificationNumber;
    // Required name, stored by reference, so changes made to the object after it is set are seen
    // at marshal time.
    @XmlElement(name = "AccountHolderName", required = true)
    protected IndividualNameIIType accountHolderName;
    // Optional; a null value means no birth element is written.
    @XmlElement(name = "AccountHolderBirthInformation")
    protected BirthInformationType accountHolderBirthInformation;

    // Creates and keeps an empty list when the field is null, then returns that same live list on
    // every call. Add to it to set the codes, since there is no setter.
    public List<String> getResidenceCountryCode() {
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

    public IndividualNameIIType getAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderName(IndividualNameIIType value) {
        this.accountHolderName = value;
    }

    public BirthInformationType getAccountHolderBirthInformation() {
        return accountHolderBirthInformation;
    }

    public void setAccountHolderBirthInformation(BirthInformationType value) {
        this.accountHolderBirthInformation = value;
    }

}
