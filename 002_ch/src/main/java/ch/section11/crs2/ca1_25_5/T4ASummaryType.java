package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4ASummaryType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="T4ASummaryType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="bn" type="{}BN_Type"/&gt;
 *         &lt;element name="PAYR_NM" type="{}LINE3_Type"/&gt;
 *         &lt;element name="PAYR_ADDR" type="{}CanadaAddress_Type" minOccurs="0"/&gt;
 *         &lt;element name="CNTC" type="{}CNTC_Type"/&gt;
 *         &lt;element name="tx_yr" type="{}TX_YR_Type"/&gt;
 *         &lt;element name="slp_cnt" type="{}positiveNumber_7"/&gt;
 *         &lt;element name="RPP_NBR" type="{}RPPNBR_Type" minOccurs="0"/&gt;
 *         &lt;element name="PPRTR_SIN" type="{}PPRTRSIN_Type" minOccurs="0"/&gt;
 *         &lt;element name="rpt_tcd" type="{}STRING_1_Type"/&gt;
 *         &lt;element name="fileramendmentnote" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="T4A_TAMT" type="{}T4aTotalsType" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4ASummaryType", propOrder = {

})
public class T4ASummaryType implements Serializable
{

	// Fields are bound directly through field access, so JAXB bypasses the accessors. bn has no
	// explicit name, so its element name follows the field name and cannot change without changing
	// the XML. No serialVersionUID is declared, so changing the fields breaks older serialized
	// instances.
	@XmlElement(required = true)
	protected String bn;
	@XmlElement(name = "PAYR_NM", required = true)
	protected Line3Type payrnm;
	@XmlElement(name = "PAYR_ADDR")
	protected CanadaAddressType payraddr;
	// Marked required, yet the setter accepts null; this class does not enforce the flag.
	@XmlElement(name = "CNTC", required = true)
	protected ContactType2 cntc;
	// The tax year is kept as text, with no parsing or range check here.
	@XmlElement(name = "tx_yr", required = true)
	protected String txYr;
	// The slip count is stored as a string and is never compared with any actual number of slips
	// by this class. Keeping it consistent is up to the caller.
	@XmlElement(name = "slp_cnt", required = true)
	protected String slpCnt;
	@XmlElement(name = "RPP_NBR")
	protected RppNumberType rppnbr;
	@XmlElement(name = "PPRTR_SIN")
	protected PropSinType pprtrsin;
	// Same element name as in T4ASlipType; nothing here checks that a summary and its slips carry
	// the same code.
	@XmlElement(name = "rpt_tcd", required = true)
	protected String rptTcd;
	// This field has no @XmlElement but is still mapped because of field access. Its element name
	// is the field name in all lowercase, so the field name must match the XML name exactly.
	protected String fileramendmentnote;
	// Optional; when null, no totals element is written.
	@XmlElement(name = "T4A_TAMT")
	protected T4ATotalsType t4ATAMT;

	/**
	 * Gets the value of the bn property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBn()
	{
		return bn;
	}

	/**
	 * Sets the value of the bn property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBn(String value)
	{
		this.bn = value;
	}

	/**
	 * Gets the value of the payrnm property.
	 * 
	 * @return possible object is {@link Line3Type }
	 * 
	 */
	public Line3Type getPAYRNM()
	{
		return payrnm;
	}

	/**
	 * Sets the value of the payrnm property.
	 * 
	 * @param value
	 *            allowed object is {@link Line3Type }
	 * 
	 */
	public void setPAYRNM(Line3Type value)
	{
		this.payrnm = value;
	}

	/**
	 * Gets the value of the payraddr property.
	 * 
	 * @return possible object is {@link CanadaAddressType }
	 * 
	 */
	public CanadaAddressType getPAYRADDR()
	{
		return payraddr;
	}

	/**
	 * Sets the value of the payraddr property.
	 * 
	 * @param value
	 *            allowed object is {@link CanadaAddressType }
	 * 
	 */
	public void setPAYRADDR(CanadaAddressType value)
	{
		this.payraddr = value;
	}

	/**
	 * Gets the value of the cntc property.
	 * 
	 * @return possible object is {@link ContactType2 }
	 * 
	 */
	public ContactType2 getCNTC()
	{
		return cntc;
	}

	/**
	 * Sets the value of the cntc property.
	 * 
	 * @param value
	 *            allowed object is {@link ContactType2 }
	 * 
	 */
	public void setCNTC(ContactType2 value)
	{
		// The caller's ContactType2 object is stored by reference, not copied.
		this.cntc = value;
	}

	/**
	 * Gets the value of the txYr property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTxYr()
	{
		return txYr;
	}

	/**
	 * Sets the value of the txYr property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTxYr(String value)
	{
		this.txYr = value;
	}

	/**
	 * Gets the value of the slpCnt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSlpCnt()
	{
		return slpCnt;
	}

	/**
	 * Sets the value of the slpCnt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSlpCnt(String value)
	{
		this.slpCnt = value;
	}

	/**
	 * Gets the value of the rppnbr property.
	 * 
	 * @return possible object is {@link RppNumberType }
	 * 
	 */
	public RppNumberType getRPPNBR()
	{
		return rppnbr;
	}

	/**
	 * Sets the value of the rppnbr property.
	 * 
	 * @param value
	 *            allowed object is {@link RppNumberType }
	 * 
	 */
	public void setRPPNBR(RppNumberType value)
	{
		this.rppnbr = value;
	}

	/**
	 * Gets the value of the pprtrsin property.
	 * 
	 * @return possible object is {@link PropSinType }
	 * 
	 */
	public PropSinType getPPRTRSIN()
	{
		return pprtrsin;
	}

	/**
	 * Sets the value of the pprtrsin property.
	 * 
	 * @param value
	 *            allowed object is {@link PropSinType }
	 * 
	 */
	public void setPPRTRSIN(PropSinType value)
	{
		this.pprtrsin = value;
	}

	/**
	 * Gets the value of the rptTcd property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRptTcd()
	{
		return rptTcd;
	}

	/**
	 * Sets the value of the rptTcd property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRptTcd(String value)
	{
		this.rptTcd = value;
	}

	/**
	 * Gets the value of the fileramendmentnote property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFileramendmentnote()
	{
		return fileramendmentnote;
	}

	/**
	 * Sets the value of the fileramendmentnote property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFileramendmentnote(String value)
	{
		this.fileramendmentnote = value;
	}

	/**
	 * Gets the value of the t4ATAMT property.
	 * 
	 * @return possible object is {@link T4ATotalsType }
	 * 
	 */
	public T4ATotalsType getT4ATAMT()
	{
		return t4ATAMT;
	}

	/**
	 * Sets the value of the t4ATAMT property.
	 * 
	 * @param value
	 *            allowed object is {@link T4ATotalsType }
	 * 
	 */
	public void setT4ATAMT(T4ATotalsType value)
	{
		this.t4ATAMT = value;
	}

}
