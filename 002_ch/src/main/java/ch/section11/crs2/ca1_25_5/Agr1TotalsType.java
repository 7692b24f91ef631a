package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Each total is an independent string. This class does not sum or compare them against the
 * per-item amounts in Agr1AmtType, so keeping them consistent is left to whoever fills it. Element
 * order is open, and every total is optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Agr-1TotalsType", propOrder = {

})
public class Agr1TotalsType implements Serializable {

    // Each element name is the matching Agr1AmtType name with a tot_ prefix, for example
    // grnt_sbsdy_amt becomes tot_grnt_sbsdy_amt. Renaming the Java field leaves the XML name
    // unchanged.
    @XmlElement(name = "tot_grnt_sbsdy_amt")
    protected String totGrntSbsdyAmt;
    @XmlElement(name = "tot_sttl_debt_amt")
    protected String totSttlDebtAmt;
    @XmlElement(name = "tot_insu_prcd_amt")
    protected String totInsuPrcdAmt;
    @XmlElement(name = "tot_opay_rcap_amt")
    protected String totOpayRcapAmt;
    @XmlElement(name = "tot_invs_incamt")
    protected String totInvsIncamt;

    /**
     * Gets the value of the totGrntSbsdyAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotGrntSbsdyAmt() {
        return totGrntSbsdyAmt;
    }

    /**
     * Sets the value of the totGrntSbsdyAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotGrntSbsdyAmt(String value) {
        this.totGrntSbsdyAmt = value;
    }

    /**
     * Gets the value of the totSttlDebtAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotSttlDebtAmt() {
        return totSttlDebtAmt;
    }

    /**
     * Sets the value of the totSttlDebtAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotSttlDebtAmt(String value) {
        this.totSttlDebtAmt = value;
    }

    /**
     * Gets the value of the totInsuPrcdAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotInsuPrcdAmt() {
        return totInsuPrcdAmt;
    }

    /**
     * Sets the value of the totInsuPrcdAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotInsuPrcdAmt(String value) {
        this.totInsuPrcdAmt = value;
    }

    /**
     * Gets the value of the totOpayRcapAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotOpayRcapAmt() {
        return totOpayRcapAmt;
    }

    /**
     * Sets the value of the totOpayRcapAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotOpayRcapAmt(String value) {
        this.totOpayRcapAmt = value;
    }

    /**
     * Gets the value of the totInvsIncamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotInvsIncamt() {
        return totInvsIncamt;
    }

    /**
     * Sets the value of the totInvsIncamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotInvsIncamt(String value) {
        this.totInvsIncamt = value;
    }

}
