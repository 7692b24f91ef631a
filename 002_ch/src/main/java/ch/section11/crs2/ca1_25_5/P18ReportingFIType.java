package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for P18ReportingFIType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P18ReportingFIType", propOrder = {

})
public class P18ReportingFIType
        implements Serializable {

    // The empty propOrder maps this type to an unordered group, so these child elements may appear
    // in any order when read. "required" only marks the schema; every setter here stores null as
    // given.
    @XmlElement(name = "DocumentSpecification", required = true)
    protected P18FIDocSpecType documentSpecification;

    @XmlElement(name = "FilerCategory")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String filerCategory;
    // This ResidenceCountryCode holds a single value, unlike the list of the same name in the
    // organisation holder type.
    @XmlElement(name = "ResidenceCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String residenceCountryCode;
    // Whitespace is collapsed on read, so "AB12\n  CD" becomes "AB12 CD". That matters when the
    // value is compared or used as a key.
    @XmlElement(name = "GlobalIntermediaryIdentificationNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String globalIntermediaryIdentificationNumber;
    // The name and address are held by reference. The getters return the same instances, so edits
    // made through them appear in the next marshal.
    @XmlElement(name = "ReportingFinancialInstitutionName", required = true)
    protected TwoLinedLength35NameType reportingFinancialInstitutionName;
    @XmlElement(name = "ReportingFinancialInstitutionAddress", required = true)
    protected RequiredCityCountryAddressType reportingFinancialInstitutionAddress;

    /**
     * Gets the value of the documentSpecification property.
     *
     * @return possible object is
     * {@link P18FIDocSpecType }
     */
    public P18FIDocSpecType getDocumentSpecification() {
        return documentSpecification;
    }

    /**
     * Sets the value of the documentSpecification property.
     *
     * @param value allowed object is
     *              {@link P18FIDocSpecType }
     */
    public void setDocumentSpecification(P18FIDocSpecType value) {
        this.documentSpecification = value;
    }

    /**
     * Gets the value of the filerCategory property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFilerCategory() {
        return filerCategory;
    }

    /**
     * Sets the value of the filerCategory property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFilerCategory(String value) {
        this.filerCategory = value;
    }

    /**
     * Gets the value of the residenceCountryCode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getResidenceCountryCode() {
        return residenceCountryCode;
    }

    /**
     * Sets the value of the residenceCountryCode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setResidenceCountryCode(String value) {
        this.residenceCountryCode = value;
    }

    /**
     * Gets the value of the globalIntermediaryIdentificationNumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getGlobalIntermediaryIdentificationNumber() {
        return globalIntermediaryIdentificationNumber;
    }

    /**
     * Sets the value of the globalIntermediaryIdentificationNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setGlobalIntermediaryIdentificationNumber(String value) {
        this.globalIntermediaryIdentificationNumber = value;
    }

    /**
     * Gets the value of the reportingFinancialInstitutionName property.
     *
     * @return possible object is
     * {@link TwoLinedLength35NameType }
     */
    public TwoLinedLength35NameType getReportingFinancialInstitutionName() {
        return reportingFinancialInstitutionName;
    }

    /**
     * Sets the value of the reportingFinancialInstitutionName property.
     *
     * @param value allowed object is
     *              {@link TwoLinedLength35NameType }
     */
    public void setReportingFinancialInstitutionName(TwoLinedLength35NameType value) {
        this.reportingFinancialInstitutionName = value;
    }

    /**
     * Gets the value of the reportingFinancialInstitutionAddress property.
     *
     * @return possible object is
     * {@link RequiredCityCountryAddressType }
     */
    public RequiredCityCountryAddressType getReportingFinancialInstitutionAddress() {
        return reportingFinancialInstitutionAddress;
    }

    /**
     * Sets the value of the reportingFinancialInstitutionAddress property.
     *
     * @param value allowed object is
     *              {@link RequiredCityCountryAddressType }
     */
    public void setReportingFinancialInstitutionAddress(RequiredCityCountryAddressType value) {
        this.reportingFinancialInstitutionAddress = value;
    }

}
