package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * {@code ResidenceCountryCode} <i>(Ansässigkeitsstaatencode)</i>, {@code IdentificationNumber} <i>(Identifikationsnummer)</i>, {@code INIssueCountryCode} <i>(Identifikationsnummer-Ausstellungsstaatencode)</i> und {@code INType} <i>(Bezeichnung des Typs der Identifikationsnummer)</i>.
 * 
 * {@code P19ReportingFIType} ist ein zusammengesetzter Typ, der die Identifikationsnummer und deren Ausstellungsstaat sowie den Typ der Identifikationsnummer enthält.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19ReportingFIType", propOrder = {

})
public class P19ReportingFIType
    implements Serializable
{

    // The empty propOrder makes these elements an unordered group, so they may appear in any
    // order. documentSpecification, the name and the address are required nested objects, but the
    // setters accept null, and a null one is simply omitted on output.
    @XmlElement(name = "DocumentSpecification", required = true)
    protected P19FIDocSpecType documentSpecification;
    // Unlike the other string codes in this class, this field has no CollapsedStringAdapter, so
    // whitespace around the value in the document is kept when reading.
    @XmlElement(name = "ResidenceCountryCode", required = true)
    protected String residenceCountryCode;
    // @XmlList puts every number into one IdentificationNumber element, separated by spaces:
    // ["A1","B2"] is written as A1 B2. On reading, the text is split at whitespace, so an entry
    // that itself contains a space comes back as two entries.
    @XmlList
    @XmlElement(name = "IdentificationNumber", required = true)
    protected List<String> identificationNumber;
    // This element is optional and collapsed on reading. It is omitted when null and is not
    // checked against residenceCountryCode.
    @XmlElement(name = "INIssueCountryCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String inIssueCountryCode;
    // This element is optional and collapsed on reading, and it is left out when null.
    @XmlElement(name = "INType")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String inType;
    @XmlElement(name = "ReportingFinancialInstitutionName", required = true)
    protected P19FINameType reportingFinancialInstitutionName;
    @XmlElement(name = "ReportingFinancialInstitutionAddress", required = true)
    protected P19IndOrgAddressType reportingFinancialInstitutionAddress;

    /**
     * Ruft den Wert der {@code documentSpecification}-Eigenschaft ab.
     * 
     * FI Dokumentenspezifikation
     */
    public P19FIDocSpecType getDocumentSpecification() {
        return documentSpecification;
    }

    /**
     * Legt den Wert der {@code documentSpecification}-Eigenschaft fest.
     * 
     * FI Dokumentenspezifikation
     * 
     * @see #getDocumentSpecification()
     */
    public void setDocumentSpecification(P19FIDocSpecType value) {
        this.documentSpecification = value;
    }

    /**
     * Ruft den Wert der {@code residenceCountryCode}-Eigenschaft ab.
     * 
     * Ansässigkeitsstaatencode
     */
    public String getResidenceCountryCode() {
        return residenceCountryCode;
    }

    /**
     * Legt den Wert der {@code residenceCountryCode}-Eigenschaft fest.
     * 
     * Ansässigkeitsstaatencode
     * 
     * @see #getResidenceCountryCode()
     */
    public void setResidenceCountryCode(String value) {
        this.residenceCountryCode = value;
    }

    /**
     * Gets the value of the identificationNumber property.
     * 
     * <p>
     * This accessor method returns a reference to the list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is no {@code set} method for the identificationNumber property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getIdentificationNumber()
     *    .add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     */
    public List<String> getIdentificationNumber() {
        // The list is created on first access, so this getter never returns null. There is no
        // setter, and JAXB fills the field directly.
        if (identificationNumber == null) {
            this.identificationNumber = new ArrayList<>();
        }
        return this.identificationNumber;
    }

    /**
     * Ruft den Wert der {@code inIssueCountryCode}-Eigenschaft ab.
     * 
     * Identifikationsnummer-Ausstellungsstaatencode
     */
    public String getINIssueCountryCode() {
        return inIssueCountryCode;
    }

    /**
     * Legt den Wert der {@code inIssueCountryCode}-Eigenschaft fest.
     * 
     * Identifikationsnummer-Ausstellungsstaatencode
     * 
     * @see #getINIssueCountryCode()
     */
    public void setINIssueCountryCode(String value) {
        this.inIssueCountryCode = value;
    }

    /**
     * Ruft den Wert der {@code inType}-Eigenschaft ab.
     * 
     * Bezeichnung des Typs der Identifikationsnummer
     */
    public String getINType() {
        return inType;
    }

    /**
     * Legt den Wert der {@code inType}-Eigenschaft fest.
     * 
     * Bezeichnung des Typs der Identifikationsnummer
     * 
     * @see #getINType()
     */
    public void setINType(String value) {
        this.inType = value;
    }

    /**
     * Ruft den Wert der {@code reportingFinancialInstitutionName}-Eigenschaft ab.
     * 
     * FI Namen
     */
    public P19FINameType getReportingFinancialInstitutionName() {
        return reportingFinancialInstitutionName;
    }

    /**
     * Legt den Wert der {@code reportingFinancialInstitutionName}-Eigenschaft fest.
     * 
     * FI Namen
     * 
     * @see #getReportingFinancialInstitutionName()
     */
    public void setReportingFinancialInstitutionName(P19FINameType value) {
        this.reportingFinancialInstitutionName = value;
    }

    /**
     * Ruft den Wert der {@code reportingFinancialInstitutionAddress}-Eigenschaft ab.
     * 
     * FI Adressen
     */
    public P19IndOrgAddressType getReportingFinancialInstitutionAddress() {
        return reportingFinancialInstitutionAddress;
    }

    /**
     * Legt den Wert der {@code reportingFinancialInstitutionAddress}-Eigenschaft fest.
     * 
     * FI Adressen
     * 
     * @see #getReportingFinancialInstitutionAddress()
     */
    public void setReportingFinancialInstitutionAddress(P19IndOrgAddressType value) {
        this.reportingFinancialInstitutionAddress = value;
    }

}
