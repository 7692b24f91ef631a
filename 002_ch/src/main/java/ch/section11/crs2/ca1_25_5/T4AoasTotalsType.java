package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4aoasTotalsType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="T4aoasTotalsType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="tot_net_pens_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_gro_pens_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_opay_rvr_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_net_supp_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_itx_ddct_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_qc_tx_ddct_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4aoasTotalsType", propOrder = {

})
public class T4AoasTotalsType implements Serializable
{

	// Totals are stored, not computed: nothing here adds up slip amounts from T4AoasAmtType, so
	// keeping them consistent is the caller's job. All totals are optional strings, and null means
	// absent.
	@XmlElement(name = "tot_net_pens_amt")
	protected String totNetPensAmt;
	@XmlElement(name = "tot_gro_pens_amt")
	protected String totGroPensAmt;
	@XmlElement(name = "tot_opay_rvr_amt")
	protected String totOpayRvrAmt;
	@XmlElement(name = "tot_net_supp_amt")
	protected String totNetSuppAmt;
	// The per-slip counterpart is itx_ddct_amt in T4AoasAmtType. Both use AMT_9_2_Type, unlike the
	// AMT_11_2_Type used for the T4AnrTotalsType totals.
	@XmlElement(name = "tot_itx_ddct_amt")
	protected String totItxDdctAmt;
	// The element is tot_qc_tx_ddct_amt, with tx rather than the itx used by tot_itx_ddct_amt and
	// by qc_itx_ddct_amt on the slip side. The binding matches the literal name, so it must be
	// kept as written.
	@XmlElement(name = "tot_qc_tx_ddct_amt")
	protected String totQcTxDdctAmt;

	/**
	 * Gets the value of the totNetPensAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotNetPensAmt()
	{
		return totNetPensAmt;
	}

	/**
	 * Sets the value of the totNetPensAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotNetPensAmt(String value)
	{
		// Stored verbatim without trimming; null omits the element when marshalled.
		this.totNetPensAmt = value;
	}

	/**
	 * Gets the value of the totGroPensAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotGroPensAmt()
	{
		return totGroPensAmt;
	}

	/**
	 * Sets the value of the totGroPensAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotGroPensAmt(String value)
	{
		this.totGroPensAmt = value;
	}

	/**
	 * Gets the value of the totOpayRvrAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotOpayRvrAmt()
	{
		return totOpayRvrAmt;
	}

	/**
	 * Sets the value of the totOpayRvrAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotOpayRvrAmt(String value)
	{
		this.totOpayRvrAmt = value;
	}

	/**
	 * Gets the value of the totNetSuppAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotNetSuppAmt()
	{
		return totNetSuppAmt;
	}

	/**
	 * Sets the value of the totNetSuppAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotNetSuppAmt(String value)
	{
		this.totNetSuppAmt = value;
	}

	/**
	 * Gets the value of the totItxDdctAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotItxDdctAmt()
	{
		return totItxDdctAmt;
	}

	/**
	 * Sets the value of the totItxDdctAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotItxDdctAmt(String value)
	{
		this.totItxDdctAmt = value;
	}

	/**
	 * Gets the value of the totQcTxDdctAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotQcTxDdctAmt()
	{
		return totQcTxDdctAmt;
	}

	/**
	 * Sets the value of the totQcTxDdctAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotQcTxDdctAmt(String value)
	{
		this.totQcTxDdctAmt = value;
	}

}
