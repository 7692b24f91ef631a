package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RRSPOrRRIFNQITransactionType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RRSPOrRRIFNQITransactionType", propOrder = {

})
public class RRSPOrRRIFNQITransactionType implements Serializable {

    // This type binds the same way as the summary. Fields map straight to elements, the empty
    // propOrder leaves their order open, and a required element left null in memory is just
    // missing from the output.
    @XmlElement(name = "TransactionDate", required = true)
    protected NonQualifiedInvestmentTransactionDateType transactionDate;
    // Both amount elements are marked required, so each must be set even when a transaction only
    // acquires or only disposes. No zero default is filled in here, and a null amount drops its
    // element.
    @XmlElement(name = "AcquiredNonQualifiedInvestmentFairMarketValueAmount", required = true)
    protected BigDecimal acquiredNonQualifiedInvestmentFairMarketValueAmount;
    @XmlElement(name = "DisposedNonQualifiedInvestmentFairMarketValueAmount", required = true)
    protected BigDecimal disposedNonQualifiedInvestmentFairMarketValueAmount;
    @XmlElement(name = "NonQualifiedInvestmentDescription", required = true)
    protected Length1To120TextType nonQualifiedInvestmentDescription;

    /**
     * Gets the value of the transactionDate property.
     * 
     * @return
     *     possible object is
     *     {@link NonQualifiedInvestmentTransactionDateType }
     *     
     */
    public NonQualifiedInvestmentTransactionDateType getTransactionDate() {
        return transactionDate;
    }

    /**
     * Sets the value of the transactionDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link NonQualifiedInvestmentTransactionDateType }
     *     
     */
    public void setTransactionDate(NonQualifiedInvestmentTransactionDateType value) {
        // The date object is kept by reference, not copied. Later changes to it by the caller show
        // up in this transaction.
        this.transactionDate = value;
    }

    /**
     * Gets the value of the acquiredNonQualifiedInvestmentFairMarketValueAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getAcquiredNonQualifiedInvestmentFairMarketValueAmount() {
        return acquiredNonQualifiedInvestmentFairMarketValueAmount;
    }

    /**
     * Sets the value of the acquiredNonQualifiedInvestmentFairMarketValueAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setAcquiredNonQualifiedInvestmentFairMarketValueAmount(BigDecimal value) {
        this.acquiredNonQualifiedInvestmentFairMarketValueAmount = value;
    }

    /**
     * Gets the value of the disposedNonQualifiedInvestmentFairMarketValueAmount property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getDisposedNonQualifiedInvestmentFairMarketValueAmount() {
        return disposedNonQualifiedInvestmentFairMarketValueAmount;
    }

    /**
     * Sets the value of the disposedNonQualifiedInvestmentFairMarketValueAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setDisposedNonQualifiedInvestmentFairMarketValueAmount(BigDecimal value) {
        this.disposedNonQualifiedInvestmentFairMarketValueAmount = value;
    }

    /**
     * Gets the value of the nonQualifiedInvestmentDescription property.
     * 
     * @return
     *     possible object is
     *     {@link Length1To120TextType }
     *     
     */
    public Length1To120TextType getNonQualifiedInvestmentDescription() {
        return nonQualifiedInvestmentDescription;
    }

    /**
     * Sets the value of the nonQualifiedInvestmentDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link Length1To120TextType }
     *     
     */
    public void setNonQualifiedInvestmentDescription(Length1To120TextType value) {
        this.nonQualifiedInvestmentDescription = value;
    }

}
