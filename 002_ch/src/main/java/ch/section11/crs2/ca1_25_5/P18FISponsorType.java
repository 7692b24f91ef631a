/*
 * Describes a sponsor record: a document specification, a filer category, an optional residence
 * country, an identification number, a name and an address. The fields bind directly to XML under
 * an empty propOrder, so no element order is imposed. The accessors store and return references
 * without any checks.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P18FISponsorType", propOrder = {

})
public class P18FISponsorType implements Serializable {

    // Nests a P18SponsorDocSpecType whose contents are bound by that class. The getter and setter
    // share the same reference, so edits to the returned object change what is marshalled.
    @XmlElement(name = "DocumentSpecification", required = true)
    protected P18SponsorDocSpecType documentSpecification;
    // Declared as schema type token but without CollapsedStringAdapter, so turning the text into a
    // FilerCategorySponsorType is left to that type's own mapping.
    @XmlElement(name = "FilerCategory", required = true)
    @XmlSchemaType(name = "token")
    protected FilerCategorySponsorType filerCategory;
    // A single optional code, unlike the repeatable residence list in the person types, and
    // collapsed like the other token strings.
    @XmlElement(name = "ResidenceCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String residenceCountryCode;
    // Required, and collapsed on read, so surrounding spaces in the document are dropped and inner
    // runs become one space.
    @XmlElement(name = "GlobalIntermediaryIdentificationNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String globalIntermediaryIdentificationNumber;
    // Required name and address are plain object references; a null left in either is not rejected
    // by this class.
    @XmlElement(name = "SponsorName", required = true)
    protected TwoLinedLength35NameType sponsorName;
    @XmlElement(name = "SponsorAddress", required = true)
    protected RequiredCityCountryAddressType sponsorAddress;

    public P18SponsorDocSpecType getDocumentSpecification() {
        return documentSpecification;
    }

    public void setDocumentSpecification(P18SponsorDocSpecType value) {
        this.documentSpecification = value;
    }

    public FilerCategorySponsorType getFilerCategory() {
        return filerCategory;
    }

    public void setFilerCategory(FilerCategorySponsorType value) {
        this.filerCategory = value;
    }

    public String getResidenceCountryCode() {
        return residenceCountryCode;
    }

    public void setResidenceCountryCode(String value) {
        this.residenceCountryCode = value;
    }

    public String getGlobalIntermediaryIdentificationNumber() {
        return globalIntermediaryIdentificationNumber;
    }

    public void setGlobalIntermediaryIdentificationNumber(String value) {
        this.globalIntermediaryIdentificationNumber = value;
    }

    public TwoLinedLength35NameType getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(TwoLinedLength35NameType value) {
        this.sponsorName = value;
    }

    public RequiredCityCountryAddressType getSponsorAddress() {
        return sponsorAddress;
    }

    public void setSponsorAddress(RequiredCityCountryAddressType value) {
        this.sponsorAddress = value;
    }

}
