package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Information from a Form T4FHSA slip
 * 
 * <p>Java-Klasse für T4FHSASlipTransactionType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4FHSASlipTransactionType", propOrder = {

})
public class T4FHSASlipTransactionType
    implements Serializable
{

    // Field access is set for this class, so JAXB reads and writes these fields directly and never
    // calls the getters or setters below; logic added to an accessor is skipped during marshalling
    // and unmarshalling. The empty propOrder leaves element order open, so child elements may come
    // in any order. Renaming a field leaves the XML unchanged because each element name is fixed
    // in its annotation, but it does change the Java serialized form. TransactionDate is marked
    // required for the schema only: without schema validation an unmarshalled slip can still hold
    // null here.
    @XmlElement(name = "TransactionDate", required = true)
    protected YYYYMMDDDateType transactionDate;
    // Every amount on the slip is optional; null means the element is absent, and JAXB leaves a
    // null element out when marshalling. BigDecimal keeps its scale, so 100.5 and 100.50 are not
    // equal under equals; compare amounts with compareTo.
    @XmlElement(name = "ContributionAmount")
    protected BigDecimal contributionAmount;
    @XmlElement(name = "FHSADeemedTransferAmount")
    protected BigDecimal fhsaDeemedTransferAmount;
    @XmlElement(name = "QualifyingWithdrawalAmount")
    protected BigDecimal qualifyingWithdrawalAmount;
    @XmlElement(name = "TaxableWithdrawalAmount")
    protected BigDecimal taxableWithdrawalAmount;
    @XmlElement(name = "IncomeTaxDeductedAmount")
    protected BigDecimal incomeTaxDeductedAmount;
    @XmlElement(name = "FHSATransferInAmount")
    protected BigDecimal fhsaTransferInAmount;
    @XmlElement(name = "FHSATransferOutAmount")
    protected BigDecimal fhsaTransferOutAmount;
    @XmlElement(name = "RRSPTransferInAmount")
    protected BigDecimal rrspTransferInAmount;
    @XmlElement(name = "SpousalRRSPTransferInAmount")
    protected BigDecimal spousalRRSPTransferInAmount;
    // This value has no matching total in T4FHSASummaryTotalAmountType. The same holds for
    // transactionDate, the two non-qualified investment amounts and the former spouse name and
    // number fields, so those never appear in summary totals.
    @XmlElement(name = "FairMarketValueImmediatelyPriorTransferOut")
    protected BigDecimal fairMarketValueImmediatelyPriorTransferOut;
    @XmlElement(name = "RRSPRRIFTransferOutAmount")
    protected BigDecimal rrsprrifTransferOutAmount;
    @XmlElement(name = "DesignatedRRSPRRIFTransferOutAmount")
    protected BigDecimal designatedRRSPRRIFTransferOutAmount;
    @XmlElement(name = "DesignatedWithdrawalAmount")
    protected BigDecimal designatedWithdrawalAmount;
    @XmlElement(name = "FHSABeneficiaryDistributionOutAmount")
    protected BigDecimal fhsaBeneficiaryDistributionOutAmount;
    @XmlElement(name = "FHSABeneficiaryDistributionReceivedAmount")
    protected BigDecimal fhsaBeneficiaryDistributionReceivedAmount;
    @XmlElement(name = "FHSATransferOutToSurvivorAmount")
    protected BigDecimal fhsaTransferOutToSurvivorAmount;
    @XmlElement(name = "RRSPRRIFTransferOutToSurvivorAmount")
    protected BigDecimal rrsprrifTransferOutToSurvivorAmount;
    @XmlElement(name = "SurvivorFHSATransferInAmount")
    protected BigDecimal survivorFHSATransferInAmount;
    @XmlElement(name = "FHSACessationHolderDeemedReceivedAmount")
    protected BigDecimal fhsaCessationHolderDeemedReceivedAmount;
    @XmlElement(name = "SecurityForALoanAmount")
    protected BigDecimal securityForALoanAmount;
    // Acquisition and disposition are independent optional amounts; nothing in this class relates
    // one to the other or requires both to be present.
    @XmlElement(name = "NonQualifiedInvestmentAcquisitionAmount")
    protected BigDecimal nonQualifiedInvestmentAcquisitionAmount;
    @XmlElement(name = "NonQualifiedInvestmentDispositionAmount")
    protected BigDecimal nonQualifiedInvestmentDispositionAmount;
    // The former spouse fields and the three marriage breakdown amounts below are each optional on
    // their own; this class does not require them to be set together.
    @XmlElement(name = "AccountHolderFormerSpouseName")
    protected FamilyGivenNameType accountHolderFormerSpouseName;
    // CollapsedStringAdapter trims leading and trailing whitespace and folds inner runs of
    // whitespace to a single space when reading, which matches the schema token type. For example,
    // " AB   CD " is read as "AB CD". On writing, the adapter returns the string unchanged, so a
    // value set from Java keeps whatever spaces it was given.
    @XmlElement(name = "AccountHolderFormerSpouseSIN")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String accountHolderFormerSpouseSIN;
    @XmlElement(name = "MarriageBreakdownFHSATransferInAmount")
    protected BigDecimal marriageBreakdownFHSATransferInAmount;
    @XmlElement(name = "MarriageBreakdownFHSATransferOutAmount")
    protected BigDecimal marriageBreakdownFHSATransferOutAmount;
    @XmlElement(name = "MarriageBreakdownRRSPRRIFTransferOutAmount")
    protected BigDecimal marriageBreakdownRRSPRRIFTransferOutAmount;

    /**
     * Ruft den Wert der transactionDate-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link YYYYMMDDDateType }
     *     
     */
    public YYYYMMDDDateType getTransactionDate() {
        // May return null when TransactionDate was missing from the input, even though the element
        // is declared required.
        return transactionDate;
    }

    /**
     * Legt den Wert der transactionDate-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link YYYYMMDDDateType }
     *     
     */
    public void setTransactionDate(YYYYMMDDDateType value) {
        // Stores the reference as given, with no check. Passing null produces a marshalled slip
        // that lacks its required TransactionDate.
        this.transactionDate = value;
    }

    /**
     * Ruft den Wert der contributionAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getContributionAmount() {
        return contributionAmount;
    }

    /**
     * Legt den Wert der contributionAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setContributionAmount(BigDecimal value) {
        // Like every amount setter here, this stores the given object without rounding or
        // rescaling. new BigDecimal("250.00") is written with two decimals, while
        // BigDecimal.valueOf(250) is written with none.
        this.contributionAmount = value;
    }

    /**
     * Ruft den Wert der fhsaDeemedTransferAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getFHSADeemedTransferAmount() {
        // Accessor names spell FHSA in capitals while the field spells it fhsa. Since JAXB binds
        // the field, these method names matter only to Java callers.
        return fhsaDeemedTransferAmount;
    }

    /**
     * Legt den Wert der fhsaDeemedTransferAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setFHSADeemedTransferAmount(BigDecimal value) {
        this.fhsaDeemedTransferAmount = value;
    }

    /**
     * Ruft den Wert der qualifyingWithdrawalAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getQualifyingWithdrawalAmount() {
        return qualifyingWithdrawalAmount;
    }

    /**
     * Legt den Wert der qualifyingWithdrawalAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setQualifyingWithdrawalAmount(BigDecimal value) {
        this.qualifyingWithdrawalAmount = value;
    }

    /**
     * Ruft den Wert der taxableWithdrawalAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTaxableWithdrawalAmount() {
        return taxableWithdrawalAmount;
    }

    /**
     * Legt den Wert der taxableWithdrawalAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTaxableWithdrawalAmount(BigDecimal value) {
        this.taxableWithdrawalAmount = value;
    }

    /**
     * Ruft den Wert der incomeTaxDeductedAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getIncomeTaxDeductedAmount() {
        return incomeTaxDeductedAmount;
    }

    /**
     * Legt den Wert der incomeTaxDeductedAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setIncomeTaxDeductedAmount(BigDecimal value) {
        this.incomeTaxDeductedAmount = value;
    }

    /**
     * Ruft den Wert der fhsaTransferInAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getFHSATransferInAmount() {
        return fhsaTransferInAmount;
    }

    /**
     * Legt den Wert der fhsaTransferInAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setFHSATransferInAmount(BigDecimal value) {
        this.fhsaTransferInAmount = value;
    }

    /**
     * Ruft den Wert der fhsaTransferOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getFHSATransferOutAmount() {
        return fhsaTransferOutAmount;
    }

    /**
     * Legt den Wert der fhsaTransferOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setFHSATransferOutAmount(BigDecimal value) {
        this.fhsaTransferOutAmount = value;
    }

    /**
     * Ruft den Wert der rrspTransferInAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getRRSPTransferInAmount() {
        return rrspTransferInAmount;
    }

    /**
     * Legt den Wert der rrspTransferInAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setRRSPTransferInAmount(BigDecimal value) {
        this.rrspTransferInAmount = value;
    }

    /**
     * Ruft den Wert der spousalRRSPTransferInAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getSpousalRRSPTransferInAmount() {
        return spousalRRSPTransferInAmount;
    }

    /**
     * Legt den Wert der spousalRRSPTransferInAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setSpousalRRSPTransferInAmount(BigDecimal value) {
        this.spousalRRSPTransferInAmount = value;
    }

    /**
     * Ruft den Wert der fairMarketValueImmediatelyPriorTransferOut-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getFairMarketValueImmediatelyPriorTransferOut() {
        return fairMarketValueImmediatelyPriorTransferOut;
    }

    /**
     * Legt den Wert der fairMarketValueImmediatelyPriorTransferOut-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setFairMarketValueImmediatelyPriorTransferOut(BigDecimal value) {
        this.fairMarketValueImmediatelyPriorTransferOut = value;
    }

    /**
     * Ruft den Wert der rrsprrifTransferOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getRRSPRRIFTransferOutAmount() {
        return rrsprrifTransferOutAmount;
    }

    /**
     * Legt den Wert der rrsprrifTransferOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setRRSPRRIFTransferOutAmount(BigDecimal value) {
        this.rrsprrifTransferOutAmount = value;
    }

    /**
     * Ruft den Wert der designatedRRSPRRIFTransferOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getDesignatedRRSPRRIFTransferOutAmount() {
        return designatedRRSPRRIFTransferOutAmount;
    }

    /**
     * Legt den Wert der designatedRRSPRRIFTransferOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setDesignatedRRSPRRIFTransferOutAmount(BigDecimal value) {
        this.designatedRRSPRRIFTransferOutAmount = value;
    }

    /**
     * Ruft den Wert der designatedWithdrawalAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getDesignatedWithdrawalAmount() {
        return designatedWithdrawalAmount;
    }

    /**
     * Legt den Wert der designatedWithdrawalAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setDesignatedWithdrawalAmount(BigDecimal value) {
        this.designatedWithdrawalAmount = value;
    }

    /**
     * Ruft den Wert der fhsaBeneficiaryDistributionOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getFHSABeneficiaryDistributionOutAmount() {
        return fhsaBeneficiaryDistributionOutAmount;
    }

    /**
     * Legt den Wert der fhsaBeneficiaryDistributionOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setFHSABeneficiaryDistributionOutAmount(BigDecimal value) {
        this.fhsaBeneficiaryDistributionOutAmount = value;
    }

    /**
     * Ruft den Wert der fhsaBeneficiaryDistributionReceivedAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getFHSABeneficiaryDistributionReceivedAmount() {
        return fhsaBeneficiaryDistributionReceivedAmount;
    }

    /**
     * Legt den Wert der fhsaBeneficiaryDistributionReceivedAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setFHSABeneficiaryDistributionReceivedAmount(BigDecimal value) {
        this.fhsaBeneficiaryDistributionReceivedAmount = value;
    }

    /**
     * Ruft den Wert der fhsaTransferOutToSurvivorAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getFHSATransferOutToSurvivorAmount() {
        return fhsaTransferOutToSurvivorAmount;
    }

    /**
     * Legt den Wert der fhsaTransferOutToSurvivorAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setFHSATransferOutToSurvivorAmount(BigDecimal value) {
        this.fhsaTransferOutToSurvivorAmount = value;
    }

    /**
     * Ruft den Wert der rrsprrifTransferOutToSurvivorAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getRRSPRRIFTransferOutToSurvivorAmount() {
        return rrsprrifTransferOutToSurvivorAmount;
    }

    /**
     * Legt den Wert der rrsprrifTransferOutToSurvivorAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setRRSPRRIFTransferOutToSurvivorAmount(BigDecimal value) {
        this.rrsprrifTransferOutToSurvivorAmount = value;
    }

    /**
     * Ruft den Wert der survivorFHSATransferInAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getSurvivorFHSATransferInAmount() {
        return survivorFHSATransferInAmount;
    }

    /**
     * Legt den Wert der survivorFHSATransferInAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setSurvivorFHSATransferInAmount(BigDecimal value) {
        this.survivorFHSATransferInAmount = value;
    }

    /**
     * Ruft den Wert der fhsaCessationHolderDeemedReceivedAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getFHSACessationHolderDeemedReceivedAmount() {
        return fhsaCessationHolderDeemedReceivedAmount;
    }

    /**
     * Legt den Wert der fhsaCessationHolderDeemedReceivedAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setFHSACessationHolderDeemedReceivedAmount(BigDecimal value) {
        this.fhsaCessationHolderDeemedReceivedAmount = value;
    }

    /**
     * Ruft den Wert der securityForALoanAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getSecurityForALoanAmount() {
        return securityForALoanAmount;
    }

    /**
     * Legt den Wert der securityForALoanAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setSecurityForALoanAmount(BigDecimal value) {
        this.securityForALoanAmount = value;
    }

    /**
     * Ruft den Wert der nonQualifiedInvestmentAcquisitionAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getNonQualifiedInvestmentAcquisitionAmount() {
        return nonQualifiedInvestmentAcquisitionAmount;
    }

    /**
     * Legt den Wert der nonQualifiedInvestmentAcquisitionAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setNonQualifiedInvestmentAcquisitionAmount(BigDecimal value) {
        this.nonQualifiedInvestmentAcquisitionAmount = value;
    }

    /**
     * Ruft den Wert der nonQualifiedInvestmentDispositionAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getNonQualifiedInvestmentDispositionAmount() {
        return nonQualifiedInvestmentDispositionAmount;
    }

    /**
     * Legt den Wert der nonQualifiedInvestmentDispositionAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setNonQualifiedInvestmentDispositionAmount(BigDecimal value) {
        this.nonQualifiedInvestmentDispositionAmount = value;
    }

    /**
     * Ruft den Wert der accountHolderFormerSpouseName-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link FamilyGivenNameType }
     *     
     */
    public FamilyGivenNameType getAccountHolderFormerSpouseName() {
        return accountHolderFormerSpouseName;
    }

    /**
     * Legt den Wert der accountHolderFormerSpouseName-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link FamilyGivenNameType }
     *     
     */
    public void setAccountHolderFormerSpouseName(FamilyGivenNameType value) {
        this.accountHolderFormerSpouseName = value;
    }

    /**
     * Ruft den Wert der accountHolderFormerSpouseSIN-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccountHolderFormerSpouseSIN() {
        return accountHolderFormerSpouseSIN;
    }

    /**
     * Legt den Wert der accountHolderFormerSpouseSIN-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccountHolderFormerSpouseSIN(String value) {
        // Collapsing happens only when reading XML, so a string passed here is stored and written
        // exactly as given.
        this.accountHolderFormerSpouseSIN = value;
    }

    /**
     * Ruft den Wert der marriageBreakdownFHSATransferInAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getMarriageBreakdownFHSATransferInAmount() {
        return marriageBreakdownFHSATransferInAmount;
    }

    /**
     * Legt den Wert der marriageBreakdownFHSATransferInAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setMarriageBreakdownFHSATransferInAmount(BigDecimal value) {
        this.marriageBreakdownFHSATransferInAmount = value;
    }

    /**
     * Ruft den Wert der marriageBreakdownFHSATransferOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getMarriageBreakdownFHSATransferOutAmount() {
        return marriageBreakdownFHSATransferOutAmount;
    }

    /**
     * Legt den Wert der marriageBreakdownFHSATransferOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setMarriageBreakdownFHSATransferOutAmount(BigDecimal value) {
        this.marriageBreakdownFHSATransferOutAmount = value;
    }

    /**
     * Ruft den Wert der marriageBreakdownRRSPRRIFTransferOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getMarriageBreakdownRRSPRRIFTransferOutAmount() {
        return marriageBreakdownRRSPRRIFTransferOutAmount;
    }

    /**
     * Legt den Wert der marriageBreakdownRRSPRRIFTransferOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setMarriageBreakdownRRSPRRIFTransferOutAmount(BigDecimal value) {
        this.marriageBreakdownRRSPRRIFTransferOutAmount = value;
    }

}
