/*
 * Holds one pooled-account report as an XML complex type: its document reference data, the number
 * of accounts, a pool report code and the pool's monetary balance. With FIELD access, JAXB fills
 * and reads the four protected fields directly. propOrder fixes the child element order as
 * DocSpec, AccountCount, AccountPoolReportType, PoolBalance, whatever order the setters were
 * called in. The accessors are plain gets and sets with no checks, so a caller building a report
 * must set all four required values itself.
 */
package de.obleria.ideasy.fatca;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CorrectablePoolReport_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectablePoolReport_Type", propOrder = {
    "docSpec",
    "accountCount",
    "accountPoolReportType",
    "poolBalance"
})
public class CorrectablePoolReportType {

    // Document reference data for this report; DocSpecType holds the identifiers it carries. The
    // instance is stored by reference, not copied.
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    // BigInteger maps to an unbounded XML integer, so counts beyond long range still fit. No sign
    // or range check is made here, so a negative count is stored as given.
    @XmlElement(name = "AccountCount", required = true)
    protected BigInteger accountCount;
    // Stored as the enum constant, but written and read as its value string, so FATCA_201 appears
    // in the XML as FATCA201.
    @XmlElement(name = "AccountPoolReportType", required = true)
    protected FatcaAcctPoolReportTypeEnumType accountPoolReportType;
    // Amount plus currency attribute, held as a MonAmntType. It is stored by reference, so later
    // changes to that instance show up in this report.
    @XmlElement(name = "PoolBalance", required = true)
    protected MonAmntType poolBalance;

    /**
     * Gets the value of the docSpec property.
     * 
     * @return
     *     possible object is
     *     {@link DocSpecType }
     *     
     */
    public DocSpecType getDocSpec() {
        return docSpec;
    }

    /**
     * Sets the value of the docSpec property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocSpecType }
     *     
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

    /**
     * Gets the value of the accountCount property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getAccountCount() {
        return accountCount;
    }

    /**
     * Sets the value of the accountCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setAccountCount(BigInteger value) {
        this.accountCount = value;
    }

    /**
     * Gets the value of the accountPoolReportType property.
     * 
     * @return
     *     possible object is
     *     {@link FatcaAcctPoolReportTypeEnumType }
     *     
     */
    public FatcaAcctPoolReportTypeEnumType getAccountPoolReportType() {
        return accountPoolReportType;
    }

    /**
     * Sets the value of the accountPoolReportType property.
     * 
     * @param value
     *     allowed object is
     *     {@link FatcaAcctPoolReportTypeEnumType }
     *     
     */
    public void setAccountPoolReportType(FatcaAcctPoolReportTypeEnumType value) {
        this.accountPoolReportType = value;
    }

    /**
     * Gets the value of the poolBalance property.
     * 
     * @return
     *     possible object is
     *     {@link MonAmntType }
     *     
     */
    public MonAmntType getPoolBalance() {
        return poolBalance;
    }

    /**
     * Sets the value of the poolBalance property.
     * 
     * @param value
     *     allowed object is
     *     {@link MonAmntType }
     *     
     */
    public void setPoolBalance(MonAmntType value) {
        this.poolBalance = value;
    }

}
