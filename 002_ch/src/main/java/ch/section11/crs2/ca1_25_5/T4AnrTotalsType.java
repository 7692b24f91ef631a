package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4anrTotalsType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="T4anrTotalsType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="tot_gro_incamt" type="{}AMT_11_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_itx_ddct_amt" type="{}AMT_11_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="tot_trvl_examt" type="{}AMT_11_2_Type" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4anrTotalsType", propOrder = {

})
public class T4AnrTotalsType implements Serializable
{

	// Schema type AMT_11_2_Type differs from the AMT_9_2_Type of the per-slip amounts in
	// T4AnrAmtType. Both are plain strings here, so neither class enforces a width or precision
	// rule.
	@XmlElement(name = "tot_gro_incamt")
	protected String totGroIncamt;
	@XmlElement(name = "tot_itx_ddct_amt")
	protected String totItxDdctAmt;
	// The field order differs from T4AnrAmtType; with an empty propOrder, that order has no effect
	// on binding.
	@XmlElement(name = "tot_trvl_examt")
	protected String totTrvlExamt;

	/**
	 * Gets the value of the totGroIncamt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotGroIncamt()
	{
		return totGroIncamt;
	}

	/**
	 * Sets the value of the totGroIncamt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotGroIncamt(String value)
	{
		// Nothing here computes this total from slip amounts. The value is whatever the caller
		// sets, and null means the element is absent.
		this.totGroIncamt = value;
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
	 * Gets the value of the totTrvlExamt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotTrvlExamt()
	{
		return totTrvlExamt;
	}

	/**
	 * Sets the value of the totTrvlExamt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotTrvlExamt(String value)
	{
		this.totTrvlExamt = value;
	}

}
