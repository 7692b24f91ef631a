package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for T4TotalsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="T4TotalsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="tot_empt_incamt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_empe_cpp_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_empe_cppe_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_empe_eip_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_rpp_cntrb_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_itx_ddct_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_padj_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_empr_cpp_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_empr_cppe_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tot_empr_eip_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4TotalsType", propOrder = {

})
public class T4TotalsType
    implements Serializable
{

    // Every total is plain text bound by field access, and may arrive in any order because of the
    // all group. Nothing here sums slip amounts into these fields.
    @XmlElement(name = "tot_empt_incamt")
    protected String totEmptIncamt;
    // Employee (empe) and employer (empr) contributions are separate elements. Putting a value in
    // the wrong one is not caught here.
    @XmlElement(name = "tot_empe_cpp_amt")
    protected String totEmpeCppAmt;
    // The cppe total is a separate element from the cpp total and is set independently.
    @XmlElement(name = "tot_empe_cppe_amt")
    protected String totEmpeCppeAmt;
    @XmlElement(name = "tot_empe_eip_amt")
    protected String totEmpeEipAmt;
    @XmlElement(name = "tot_rpp_cntrb_amt")
    protected String totRppCntrbAmt;
    // T4RspTotalsType uses the same element name, tot_itx_ddct_amt, but the two classes are
    // separate. A change to one does not carry over to the other.
    @XmlElement(name = "tot_itx_ddct_amt")
    protected String totItxDdctAmt;
    @XmlElement(name = "tot_padj_amt")
    protected String totPadjAmt;
    @XmlElement(name = "tot_empr_cpp_amt")
    protected String totEmprCppAmt;
    @XmlElement(name = "tot_empr_cppe_amt")
    protected String totEmprCppeAmt;
    @XmlElement(name = "tot_empr_eip_amt")
    protected String totEmprEipAmt;

    /**
     * Gets the value of the totEmptIncamt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotEmptIncamt() {
        // Null means absent, not "0".
        return totEmptIncamt;
    }

    /**
     * Sets the value of the totEmptIncamt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotEmptIncamt(String value) {
        // Stores the text unchanged. Null drops the element.
        this.totEmptIncamt = value;
    }

    /**
     * Gets the value of the totEmpeCppAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotEmpeCppAmt() {
        return totEmpeCppAmt;
    }

    /**
     * Sets the value of the totEmpeCppAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotEmpeCppAmt(String value) {
        this.totEmpeCppAmt = value;
    }

    /**
     * Gets the value of the totEmpeCppeAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotEmpeCppeAmt() {
        return totEmpeCppeAmt;
    }

    /**
     * Sets the value of the totEmpeCppeAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotEmpeCppeAmt(String value) {
        this.totEmpeCppeAmt = value;
    }

    /**
     * Gets the value of the totEmpeEipAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotEmpeEipAmt() {
        return totEmpeEipAmt;
    }

    /**
     * Sets the value of the totEmpeEipAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotEmpeEipAmt(String value) {
        this.totEmpeEipAmt = value;
    }

    /**
     * Gets the value of the totRppCntrbAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotRppCntrbAmt() {
        return totRppCntrbAmt;
    }

    /**
     * Sets the value of the totRppCntrbAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotRppCntrbAmt(String value) {
        this.totRppCntrbAmt = value;
    }

    /**
     * Gets the value of the totItxDdctAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotItxDdctAmt() {
        return totItxDdctAmt;
    }

    /**
     * Sets the value of the totItxDdctAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotItxDdctAmt(String value) {
        this.totItxDdctAmt = value;
    }

    /**
     * Gets the value of the totPadjAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotPadjAmt() {
        return totPadjAmt;
    }

    /**
     * Sets the value of the totPadjAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotPadjAmt(String value) {
        this.totPadjAmt = value;
    }

    /**
     * Gets the value of the totEmprCppAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotEmprCppAmt() {
        return totEmprCppAmt;
    }

    /**
     * Sets the value of the totEmprCppAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotEmprCppAmt(String value) {
        this.totEmprCppAmt = value;
    }

    /**
     * Gets the value of the totEmprCppeAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotEmprCppeAmt() {
        return totEmprCppeAmt;
    }

    /**
     * Sets the value of the totEmprCppeAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotEmprCppeAmt(String value) {
        this.totEmprCppeAmt = value;
    }

    /**
     * Gets the value of the totEmprEipAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotEmprEipAmt() {
        return totEmprEipAmt;
    }

    /**
     * Sets the value of the totEmprEipAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotEmprEipAmt(String value) {
        this.totEmprEipAmt = value;
    }

}
