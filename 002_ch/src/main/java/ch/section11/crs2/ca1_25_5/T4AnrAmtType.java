package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4anrAmtType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="T4anrAmtType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="itx_ddct_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="trvl_examt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="gro_incamt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4anrAmtType", propOrder = {

})
public class T4AnrAmtType implements Serializable
{

	// Three optional amounts, all held as text. An absent element reads as null, and no parsing or
	// rounding happens here. Field access means JAXB sets these fields without calling the
	// setters.
	@XmlElement(name = "itx_ddct_amt")
	protected String itxDdctAmt;
	// The element name trvl_examt has no underscore between ex and amt, and it must be kept
	// exactly as written.
	@XmlElement(name = "trvl_examt")
	protected String trvlExamt;
	@XmlElement(name = "gro_incamt")
	protected String groIncamt;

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
		// Stores the caller's string verbatim; null leaves the element out when marshalled.
		this.itxDdctAmt = value;
	}

	/**
	 * Gets the value of the trvlExamt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTrvlExamt()
	{
		return trvlExamt;
	}

	/**
	 * Sets the value of the trvlExamt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTrvlExamt(String value)
	{
		this.trvlExamt = value;
	}

	/**
	 * Gets the value of the groIncamt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGroIncamt()
	{
		return groIncamt;
	}

	/**
	 * Sets the value of the groIncamt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGroIncamt(String value)
	{
		this.groIncamt = value;
	}

}
