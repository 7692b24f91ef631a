package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4aTotalsType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="T4aTotalsType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="tot_pens_spran_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_lsp_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_self_cmsn_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_ptrng_aloc_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_past_srvc_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_annty_incamt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="totr_incamt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_itx_dedn_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_padj_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_resp_aip_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_resp_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="rpt_tot_fee_srvc_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="rpt_tot_oth_info_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4aTotalsType", propOrder = {

})
public class T4ATotalsType implements Serializable
{

	// The Java class name differs from the XML type name T4aTotalsType only in case. The @XmlType
	// name, not the class name, binds to the schema, so it must keep its exact spelling. All
	// totals are optional and held as text: an absent element reads as null, and no numeric
	// parsing, rounding or summing happens in this class. No serialVersionUID is declared, so
	// changing the fields breaks older serialized instances.
	@XmlElement(name = "tot_pens_spran_amt")
	protected String totPensSpranAmt;
	@XmlElement(name = "tot_lsp_amt")
	protected String totLspAmt;
	@XmlElement(name = "tot_self_cmsn_amt")
	protected String totSelfCmsnAmt;
	@XmlElement(name = "tot_ptrng_aloc_amt")
	protected String totPtrngAlocAmt;
	@XmlElement(name = "tot_past_srvc_amt")
	protected String totPastSrvcAmt;
	@XmlElement(name = "tot_annty_incamt")
	protected String totAnntyIncamt;
	// The XML name is totr_incamt, without the underscore after tot that the other elements use.
	// The binding matches the literal name, so it must stay as written.
	@XmlElement(name = "totr_incamt")
	protected String totrIncamt;
	@XmlElement(name = "tot_itx_dedn_amt")
	protected String totItxDednAmt;
	@XmlElement(name = "tot_padj_amt")
	protected String totPadjAmt;
	@XmlElement(name = "tot_resp_aip_amt")
	protected String totRespAipAmt;
	@XmlElement(name = "tot_resp_amt")
	protected String totRespAmt;
	// The rpt_ prefix is part of this element name and the next; dropping it stops the binding
	// from matching.
	@XmlElement(name = "rpt_tot_fee_srvc_amt")
	protected String rptTotFeeSrvcAmt;
	@XmlElement(name = "rpt_tot_oth_info_amt")
	protected String rptTotOthInfoAmt;

	/**
	 * Gets the value of the totPensSpranAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotPensSpranAmt()
	{
		// Returns null when the element was absent. Callers adding up totals must handle that
		// case, since null is not zero.
		return totPensSpranAmt;
	}

	/**
	 * Sets the value of the totPensSpranAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotPensSpranAmt(String value)
	{
		// Stores the text as given. A value such as "1234.50" is kept character for character,
		// with no check on digits or decimal places.
		this.totPensSpranAmt = value;
	}

	/**
	 * Gets the value of the totLspAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotLspAmt()
	{
		return totLspAmt;
	}

	/**
	 * Sets the value of the totLspAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotLspAmt(String value)
	{
		this.totLspAmt = value;
	}

	/**
	 * Gets the value of the totSelfCmsnAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotSelfCmsnAmt()
	{
		return totSelfCmsnAmt;
	}

	/**
	 * Sets the value of the totSelfCmsnAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotSelfCmsnAmt(String value)
	{
		this.totSelfCmsnAmt = value;
	}

	/**
	 * Gets the value of the totPtrngAlocAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotPtrngAlocAmt()
	{
		return totPtrngAlocAmt;
	}

	/**
	 * Sets the value of the totPtrngAlocAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotPtrngAlocAmt(String value)
	{
		this.totPtrngAlocAmt = value;
	}

	/**
	 * Gets the value of the totPastSrvcAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotPastSrvcAmt()
	{
		return totPastSrvcAmt;
	}

	/**
	 * Sets the value of the totPastSrvcAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotPastSrvcAmt(String value)
	{
		this.totPastSrvcAmt = value;
	}

	/**
	 * Gets the value of the totAnntyIncamt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotAnntyIncamt()
	{
		return totAnntyIncamt;
	}

	/**
	 * Sets the value of the totAnntyIncamt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotAnntyIncamt(String value)
	{
		this.totAnntyIncamt = value;
	}

	/**
	 * Gets the value of the totrIncamt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotrIncamt()
	{
		return totrIncamt;
	}

	/**
	 * Sets the value of the totrIncamt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotrIncamt(String value)
	{
		this.totrIncamt = value;
	}

	/**
	 * Gets the value of the totItxDednAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotItxDednAmt()
	{
		return totItxDednAmt;
	}

	/**
	 * Sets the value of the totItxDednAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotItxDednAmt(String value)
	{
		this.totItxDednAmt = value;
	}

	/**
	 * Gets the value of the totPadjAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotPadjAmt()
	{
		return totPadjAmt;
	}

	/**
	 * Sets the value of the totPadjAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotPadjAmt(String value)
	{
		this.totPadjAmt = value;
	}

	/**
	 * Gets the value of the totRespAipAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotRespAipAmt()
	{
		return totRespAipAmt;
	}

	/**
	 * Sets the value of the totRespAipAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotRespAipAmt(String value)
	{
		this.totRespAipAmt = value;
	}

	/**
	 * Gets the value of the totRespAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotRespAmt()
	{
		return totRespAmt;
	}

	/**
	 * Sets the value of the totRespAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotRespAmt(String value)
	{
		this.totRespAmt = value;
	}

	/**
	 * Gets the value of the rptTotFeeSrvcAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRptTotFeeSrvcAmt()
	{
		return rptTotFeeSrvcAmt;
	}

	/**
	 * Sets the value of the rptTotFeeSrvcAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRptTotFeeSrvcAmt(String value)
	{
		this.rptTotFeeSrvcAmt = value;
	}

	/**
	 * Gets the value of the rptTotOthInfoAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRptTotOthInfoAmt()
	{
		return rptTotOthInfoAmt;
	}

	/**
	 * Sets the value of the rptTotOthInfoAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRptTotOthInfoAmt(String value)
	{
		this.rptTotOthInfoAmt = value;
	}

}
