package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4aoasAmtType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="T4aoasAmtType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="net_pens_pay_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="gro_pens_pay_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="opay_rvr_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="net_supp_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="itx_ddct_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="qc_itx_ddct_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4aoasAmtType", propOrder = {

})
public class T4AoasAmtType implements Serializable
{

	// Six optional amounts held as text, so net, gross and reversal values are not checked against
	// each other here. Absent elements read as null. Field access means JAXB bypasses the
	// accessors.
	@XmlElement(name = "net_pens_pay_amt")
	protected String netPensPayAmt;
	@XmlElement(name = "gro_pens_pay_amt")
	protected String groPensPayAmt;
	// Stored as text, so any sign in the value is kept as given; no rule here requires the amount
	// to be positive or negative.
	@XmlElement(name = "opay_rvr_amt")
	protected String opayRvrAmt;
	@XmlElement(name = "net_supp_amt")
	protected String netSuppAmt;
	// itx_ddct_amt and qc_itx_ddct_amt below are separate elements. The qc_ prefix is part of the
	// XML name, and swapping the setters moves the amount without error.
	@XmlElement(name = "itx_ddct_amt")
	protected String itxDdctAmt;
	@XmlElement(name = "qc_itx_ddct_amt")
	protected String qcItxDdctAmt;

	/**
	 * Gets the value of the netPensPayAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNetPensPayAmt()
	{
		// Null when the element was absent, not zero.
		return netPensPayAmt;
	}

	/**
	 * Sets the value of the netPensPayAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNetPensPayAmt(String value)
	{
		// No copy or trim is done: the caller's string is written as is, and null omits the
		// element.
		this.netPensPayAmt = value;
	}

	/**
	 * Gets the value of the groPensPayAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGroPensPayAmt()
	{
		return groPensPayAmt;
	}

	/**
	 * Sets the value of the groPensPayAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGroPensPayAmt(String value)
	{
		this.groPensPayAmt = value;
	}

	/**
	 * Gets the value of the opayRvrAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOpayRvrAmt()
	{
		return opayRvrAmt;
	}

	/**
	 * Sets the value of the opayRvrAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOpayRvrAmt(String value)
	{
		this.opayRvrAmt = value;
	}

	/**
	 * Gets the value of the netSuppAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNetSuppAmt()
	{
		return netSuppAmt;
	}

	/**
	 * Sets the value of the netSuppAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNetSuppAmt(String value)
	{
		this.netSuppAmt = value;
	}

	/**
	 * Gets the value of the itxDdctAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getItxDdctAmt()
	{
		return itxDdctAmt;
	}

	/**
	 * Sets the value of the itxDdctAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setItxDdctAmt(String value)
	{
		this.itxDdctAmt = value;
	}

	/**
	 * Gets the value of the qcItxDdctAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getQcItxDdctAmt()
	{
		return qcItxDdctAmt;
	}

	/**
	 * Sets the value of the qcItxDdctAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setQcItxDdctAmt(String value)
	{
		this.qcItxDdctAmt = value;
	}

}
