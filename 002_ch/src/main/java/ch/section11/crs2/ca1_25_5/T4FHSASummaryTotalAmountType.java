package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Total amounts from all Form T4FHSA slips
 * 
 * <p>Java-Klasse für T4FHSASummaryTotalAmountType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4FHSASummaryTotalAmountType", propOrder = {

})
public class T4FHSASummaryTotalAmountType
    implements Serializable
{

    // Field access and an empty propOrder apply here as in the slip class: JAXB uses the fields
    // directly, and totals may appear in any order. This class only stores what the caller sets
    // and never sums slip amounts itself. For example, slips with ContributionAmount 1000.00 and
    // 2500.50 call for TotalContributionAmount 3500.50, but nothing here computes that or checks
    // it against the slips.
    @XmlElement(name = "TotalContributionAmount")
    protected BigDecimal totalContributionAmount;
    // Each total below is optional; null omits the element when marshalling. Only
    // TotalCalendarYearEndFairMarketValueAmount is declared required.
    @XmlElement(name = "TotalFHSADeemedTransferAmount")
    protected BigDecimal totalFHSADeemedTransferAmount;
    @XmlElement(name = "TotalQualifyingWithdrawalAmount")
    protected BigDecimal totalQualifyingWithdrawalAmount;
    @XmlElement(name = "TotalTaxableWithdrawalAmount")
    protected BigDecimal totalTaxableWithdrawalAmount;
    @XmlElement(name = "TotalIncomeTaxDeductedAmount")
    protected BigDecimal totalIncomeTaxDeductedAmount;
    @XmlElement(name = "TotalFHSATransferInAmount")
    protected BigDecimal totalFHSATransferInAmount;
    @XmlElement(name = "TotalFHSATransferOutAmount")
    protected BigDecimal totalFHSATransferOutAmount;
    @XmlElement(name = "TotalRRSPTransferInAmount")
    protected BigDecimal totalRRSPTransferInAmount;
    // No total exists for the slip's FairMarketValueImmediatelyPriorTransferOut, so that slip
    // value has nowhere to go in the summary.
    @XmlElement(name = "TotalSpousalRRSPTransferInAmount")
    protected BigDecimal totalSpousalRRSPTransferInAmount;
    @XmlElement(name = "TotalRRSPRRIFTransferOutAmount")
    protected BigDecimal totalRRSPRRIFTransferOutAmount;
    @XmlElement(name = "TotalDesignatedRRSPRRIFTransferOutAmount")
    protected BigDecimal totalDesignatedRRSPRRIFTransferOutAmount;
    @XmlElement(name = "TotalDesignatedWithdrawalAmount")
    protected BigDecimal totalDesignatedWithdrawalAmount;
    @XmlElement(name = "TotalFHSABeneficiaryDistributionOutAmount")
    protected BigDecimal totalFHSABeneficiaryDistributionOutAmount;
    @XmlElement(name = "TotalFHSABeneficiaryDistributionReceivedAmount")
    protected BigDecimal totalFHSABeneficiaryDistributionReceivedAmount;
    @XmlElement(name = "TotalFHSATransferOutToSurvivorAmount")
    protected BigDecimal totalFHSATransferOutToSurvivorAmount;
    @XmlElement(name = "TotalRRSPRRIFTransferOutToSurvivorAmount")
    protected BigDecimal totalRRSPRRIFTransferOutToSurvivorAmount;
    @XmlElement(name = "TotalSurvivorFHSATransferInAmount")
    protected BigDecimal totalSurvivorFHSATransferInAmount;
    @XmlElement(name = "TotalFHSACessationHolderDeemedReceivedAmount")
    protected BigDecimal totalFHSACessationHolderDeemedReceivedAmount;
    // No totals exist for the slip's non-qualified investment acquisition and disposition amounts;
    // the field list skips from the loan security total straight to the marriage breakdown totals.
    @XmlElement(name = "TotalSecurityForALoanAmount")
    protected BigDecimal totalSecurityForALoanAmount;
    @XmlElement(name = "TotalMarriageBreakdownFHSATransferInAmount")
    protected BigDecimal totalMarriageBreakdownFHSATransferInAmount;
    @XmlElement(name = "TotalMarriageBreakdownFHSATransferOutAmount")
    protected BigDecimal totalMarriageBreakdownFHSATransferOutAmount;
    @XmlElement(name = "TotalMarriageBreakdownRRSPRRIFTransferOutAmount")
    protected BigDecimal totalMarriageBreakdownRRSPRRIFTransferOutAmount;
    // This is the only mandatory total and the only one without a matching per-slip amount. The
    // schema requires it, but an unmarshalled summary can still hold null unless validation is
    // enabled.
    @XmlElement(name = "TotalCalendarYearEndFairMarketValueAmount", required = true)
    protected BigDecimal totalCalendarYearEndFairMarketValueAmount;

    /**
     * Ruft den Wert der totalContributionAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalContributionAmount() {
        // May return null when the element was absent from the input.
        return totalContributionAmount;
    }

    /**
     * Legt den Wert der totalContributionAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalContributionAmount(BigDecimal value) {
        // Slip amounts may be null, and BigDecimal.add throws NullPointerException on a null
        // argument, so a missing slip amount has to be skipped or treated as zero before
        // totalling. The sum keeps the larger operand scale: 1000.0 plus 2500.50 gives 3500.50.
        this.totalContributionAmount = value;
    }

    /**
     * Ruft den Wert der totalFHSADeemedTransferAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalFHSADeemedTransferAmount() {
        // Stores and returns references without copying, so a BigDecimal shared between a slip and
        // a total is the same object. That is harmless only because BigDecimal is immutable.
        return totalFHSADeemedTransferAmount;
    }

    /**
     * Legt den Wert der totalFHSADeemedTransferAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalFHSADeemedTransferAmount(BigDecimal value) {
        this.totalFHSADeemedTransferAmount = value;
    }

    /**
     * Ruft den Wert der totalQualifyingWithdrawalAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalQualifyingWithdrawalAmount() {
        return totalQualifyingWithdrawalAmount;
    }

    /**
     * Legt den Wert der totalQualifyingWithdrawalAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalQualifyingWithdrawalAmount(BigDecimal value) {
        this.totalQualifyingWithdrawalAmount = value;
    }

    /**
     * Ruft den Wert der totalTaxableWithdrawalAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalTaxableWithdrawalAmount() {
        return totalTaxableWithdrawalAmount;
    }

    /**
     * Legt den Wert der totalTaxableWithdrawalAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalTaxableWithdrawalAmount(BigDecimal value) {
        this.totalTaxableWithdrawalAmount = value;
    }

    /**
     * Ruft den Wert der totalIncomeTaxDeductedAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalIncomeTaxDeductedAmount() {
        return totalIncomeTaxDeductedAmount;
    }

    /**
     * Legt den Wert der totalIncomeTaxDeductedAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalIncomeTaxDeductedAmount(BigDecimal value) {
        this.totalIncomeTaxDeductedAmount = value;
    }

    /**
     * Ruft den Wert der totalFHSATransferInAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalFHSATransferInAmount() {
        return totalFHSATransferInAmount;
    }

    /**
     * Legt den Wert der totalFHSATransferInAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalFHSATransferInAmount(BigDecimal value) {
        this.totalFHSATransferInAmount = value;
    }

    /**
     * Ruft den Wert der totalFHSATransferOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalFHSATransferOutAmount() {
        return totalFHSATransferOutAmount;
    }

    /**
     * Legt den Wert der totalFHSATransferOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalFHSATransferOutAmount(BigDecimal value) {
        this.totalFHSATransferOutAmount = value;
    }

    /**
     * Ruft den Wert der totalRRSPTransferInAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalRRSPTransferInAmount() {
        return totalRRSPTransferInAmount;
    }

    /**
     * Legt den Wert der totalRRSPTransferInAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalRRSPTransferInAmount(BigDecimal value) {
        this.totalRRSPTransferInAmount = value;
    }

    /**
     * Ruft den Wert der totalSpousalRRSPTransferInAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalSpousalRRSPTransferInAmount() {
        return totalSpousalRRSPTransferInAmount;
    }

    /**
     * Legt den Wert der totalSpousalRRSPTransferInAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalSpousalRRSPTransferInAmount(BigDecimal value) {
        this.totalSpousalRRSPTransferInAmount = value;
    }

    /**
     * Ruft den Wert der totalRRSPRRIFTransferOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalRRSPRRIFTransferOutAmount() {
        return totalRRSPRRIFTransferOutAmount;
    }

    /**
     * Legt den Wert der totalRRSPRRIFTransferOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalRRSPRRIFTransferOutAmount(BigDecimal value) {
        this.totalRRSPRRIFTransferOutAmount = value;
    }

    /**
     * Ruft den Wert der totalDesignatedRRSPRRIFTransferOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalDesignatedRRSPRRIFTransferOutAmount() {
        return totalDesignatedRRSPRRIFTransferOutAmount;
    }

    /**
     * Legt den Wert der totalDesignatedRRSPRRIFTransferOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalDesignatedRRSPRRIFTransferOutAmount(BigDecimal value) {
        this.totalDesignatedRRSPRRIFTransferOutAmount = value;
    }

    /**
     * Ruft den Wert der totalDesignatedWithdrawalAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalDesignatedWithdrawalAmount() {
        return totalDesignatedWithdrawalAmount;
    }

    /**
     * Legt den Wert der totalDesignatedWithdrawalAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalDesignatedWithdrawalAmount(BigDecimal value) {
        this.totalDesignatedWithdrawalAmount = value;
    }

    /**
     * Ruft den Wert der totalFHSABeneficiaryDistributionOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalFHSABeneficiaryDistributionOutAmount() {
        return totalFHSABeneficiaryDistributionOutAmount;
    }

    /**
     * Legt den Wert der totalFHSABeneficiaryDistributionOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalFHSABeneficiaryDistributionOutAmount(BigDecimal value) {
        this.totalFHSABeneficiaryDistributionOutAmount = value;
    }

    /**
     * Ruft den Wert der totalFHSABeneficiaryDistributionReceivedAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalFHSABeneficiaryDistributionReceivedAmount() {
        return totalFHSABeneficiaryDistributionReceivedAmount;
    }

    /**
     * Legt den Wert der totalFHSABeneficiaryDistributionReceivedAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalFHSABeneficiaryDistributionReceivedAmount(BigDecimal value) {
        this.totalFHSABeneficiaryDistributionReceivedAmount = value;
    }

    /**
     * Ruft den Wert der totalFHSATransferOutToSurvivorAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalFHSATransferOutToSurvivorAmount() {
        return totalFHSATransferOutToSurvivorAmount;
    }

    /**
     * Legt den Wert der totalFHSATransferOutToSurvivorAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalFHSATransferOutToSurvivorAmount(BigDecimal value) {
        this.totalFHSATransferOutToSurvivorAmount = value;
    }

    /**
     * Ruft den Wert der totalRRSPRRIFTransferOutToSurvivorAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalRRSPRRIFTransferOutToSurvivorAmount() {
        return totalRRSPRRIFTransferOutToSurvivorAmount;
    }

    /**
     * Legt den Wert der totalRRSPRRIFTransferOutToSurvivorAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalRRSPRRIFTransferOutToSurvivorAmount(BigDecimal value) {
        this.totalRRSPRRIFTransferOutToSurvivorAmount = value;
    }

    /**
     * Ruft den Wert der totalSurvivorFHSATransferInAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalSurvivorFHSATransferInAmount() {
        return totalSurvivorFHSATransferInAmount;
    }

    /**
     * Legt den Wert der totalSurvivorFHSATransferInAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalSurvivorFHSATransferInAmount(BigDecimal value) {
        this.totalSurvivorFHSATransferInAmount = value;
    }

    /**
     * Ruft den Wert der totalFHSACessationHolderDeemedReceivedAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalFHSACessationHolderDeemedReceivedAmount() {
        return totalFHSACessationHolderDeemedReceivedAmount;
    }

    /**
     * Legt den Wert der totalFHSACessationHolderDeemedReceivedAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalFHSACessationHolderDeemedReceivedAmount(BigDecimal value) {
        this.totalFHSACessationHolderDeemedReceivedAmount = value;
    }

    /**
     * Ruft den Wert der totalSecurityForALoanAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalSecurityForALoanAmount() {
        return totalSecurityForALoanAmount;
    }

    /**
     * Legt den Wert der totalSecurityForALoanAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalSecurityForALoanAmount(BigDecimal value) {
        this.totalSecurityForALoanAmount = value;
    }

    /**
     * Ruft den Wert der totalMarriageBreakdownFHSATransferInAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalMarriageBreakdownFHSATransferInAmount() {
        return totalMarriageBreakdownFHSATransferInAmount;
    }

    /**
     * Legt den Wert der totalMarriageBreakdownFHSATransferInAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalMarriageBreakdownFHSATransferInAmount(BigDecimal value) {
        this.totalMarriageBreakdownFHSATransferInAmount = value;
    }

    /**
     * Ruft den Wert der totalMarriageBreakdownFHSATransferOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalMarriageBreakdownFHSATransferOutAmount() {
        return totalMarriageBreakdownFHSATransferOutAmount;
    }

    /**
     * Legt den Wert der totalMarriageBreakdownFHSATransferOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalMarriageBreakdownFHSATransferOutAmount(BigDecimal value) {
        this.totalMarriageBreakdownFHSATransferOutAmount = value;
    }

    /**
     * Ruft den Wert der totalMarriageBreakdownRRSPRRIFTransferOutAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalMarriageBreakdownRRSPRRIFTransferOutAmount() {
        return totalMarriageBreakdownRRSPRRIFTransferOutAmount;
    }

    /**
     * Legt den Wert der totalMarriageBreakdownRRSPRRIFTransferOutAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalMarriageBreakdownRRSPRRIFTransferOutAmount(BigDecimal value) {
        this.totalMarriageBreakdownRRSPRRIFTransferOutAmount = value;
    }

    /**
     * Ruft den Wert der totalCalendarYearEndFairMarketValueAmount-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getTotalCalendarYearEndFairMarketValueAmount() {
        // Can be null after unmarshalling unvalidated input, despite the required flag, so callers
        // should not assume a value.
        return totalCalendarYearEndFairMarketValueAmount;
    }

    /**
     * Legt den Wert der totalCalendarYearEndFairMarketValueAmount-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setTotalCalendarYearEndFairMarketValueAmount(BigDecimal value) {
        // Passing null drops the one required total from the marshalled output. Nothing in this
        // setter prevents that.
        this.totalCalendarYearEndFairMarketValueAmount = value;
    }

}
