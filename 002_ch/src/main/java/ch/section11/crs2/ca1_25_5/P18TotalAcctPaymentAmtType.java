package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for P18TotalAcctPaymentAmtType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P18TotalAcctPaymentAmtType", propOrder = {
        "totalDividendsAmount",
        "totalInterestAmount",
        "totalGrossProceedsRedemptionsAmount",
        "totalOtherAmount"
})
public class P18TotalAcctPaymentAmtType
        implements Serializable {

    // The elements are written in propOrder sequence, dividends first and other last, whatever
    // order the setters were called in. All four totals are optional, and a null total is omitted
    // rather than written as zero.
    @XmlElement(name = "TotalDividendsAmount")
    protected BigDecimal totalDividendsAmount;

    // BigDecimal keeps the scale it was given, so "12.50" unmarshals and marshals back as 12.50.
    // Compare totals with compareTo, because 12.5 and 12.50 are not equal under equals.
    @XmlElement(name = "TotalInterestAmount")
    protected BigDecimal totalInterestAmount;

    @XmlElement(name = "TotalGrossProceedsRedemptionsAmount")
    protected BigDecimal totalGrossProceedsRedemptionsAmount;

    @XmlElement(name = "TotalOtherAmount")
    protected BigDecimal totalOtherAmount;

    /**
     * Gets the value of the totalDividendsAmount property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getTotalDividendsAmount() {
        return totalDividendsAmount;
    }

    /**
     * Sets the value of the totalDividendsAmount property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setTotalDividendsAmount(BigDecimal value) {
        this.totalDividendsAmount = value;
    }

    /**
     * Gets the value of the totalInterestAmount property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getTotalInterestAmount() {
        return totalInterestAmount;
    }

    /**
     * Sets the value of the totalInterestAmount property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setTotalInterestAmount(BigDecimal value) {
        this.totalInterestAmount = value;
    }

    /**
     * Gets the value of the totalGrossProceedsRedemptionsAmount property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getTotalGrossProceedsRedemptionsAmount() {
        return totalGrossProceedsRedemptionsAmount;
    }

    /**
     * Sets the value of the totalGrossProceedsRedemptionsAmount property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setTotalGrossProceedsRedemptionsAmount(BigDecimal value) {
        this.totalGrossProceedsRedemptionsAmount = value;
    }

    /**
     * Gets the value of the totalOtherAmount property.
     *
     * @return possible object is
     * {@link BigDecimal }
     */
    public BigDecimal getTotalOtherAmount() {
        return totalOtherAmount;
    }

    /**
     * Sets the value of the totalOtherAmount property.
     *
     * @param value allowed object is
     *              {@link BigDecimal }
     */
    public void setTotalOtherAmount(BigDecimal value) {
        this.totalOtherAmount = value;
    }

}
