package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4AmtType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="T4AmtType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="empt_incamt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="cpp_cntrb_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="cppe_cntrb_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="qpp_cntrb_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="qppe_cntrb_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="empe_eip_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="rpp_cntrb_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="itx_ddct_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="ei_insu_ern_amt" type="{}AMT_9_2_Type"/&gt;
 *         &lt;element name="cpp_qpp_ern_amt" type="{}AMT_9_2_Type"/&gt;
 *         &lt;element name="unn_dues_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="chrty_dons_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="padj_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="prov_pip_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *         &lt;element name="prov_insu_ern_amt" type="{}AMT_9_2_Type" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4AmtType", propOrder = {

})
public class T4AmtType implements Serializable
{

	// All amounts are strings, and an absent optional element reads as null. Field access means
	// JAXB sets these fields without calling the setters. The empty propOrder leaves the element
	// order unspecified. No serialVersionUID is declared, so changing the fields breaks older
	// serialized instances.
	@XmlElement(name = "empt_incamt")
	protected String emptIncamt;
	@XmlElement(name = "cpp_cntrb_amt")
	protected String cppCntrbAmt;
	// cppe_cntrb_amt and cpp_cntrb_amt above are separate elements whose names differ by one
	// letter. Mixing up the two setters moves the amount into the other element without any error.
	@XmlElement(name = "cppe_cntrb_amt")
	protected String cppeCntrbAmt;
	@XmlElement(name = "qpp_cntrb_amt")
	protected String qppCntrbAmt;
	// Likewise qppe_cntrb_amt is distinct from qpp_cntrb_amt; only the one extra letter tells them
	// apart.
	@XmlElement(name = "qppe_cntrb_amt")
	protected String qppeCntrbAmt;
	@XmlElement(name = "empe_eip_amt")
	protected String empeEipAmt;
	@XmlElement(name = "rpp_cntrb_amt")
	protected String rppCntrbAmt;
	@XmlElement(name = "itx_ddct_amt")
	protected String itxDdctAmt;
	// One of only two amounts marked required. The setter still accepts null, and nothing in this
	// class rejects a missing value before marshalling.
	@XmlElement(name = "ei_insu_ern_amt", required = true)
	protected String eiInsuErnAmt;
	// Required like eiInsuErnAmt, with the same lack of any null check here.
	@XmlElement(name = "cpp_qpp_ern_amt", required = true)
	protected String cppQppErnAmt;
	@XmlElement(name = "unn_dues_amt")
	protected String unnDuesAmt;
	@XmlElement(name = "chrty_dons_amt")
	protected String chrtyDonsAmt;
	@XmlElement(name = "padj_amt")
	protected String padjAmt;
	@XmlElement(name = "prov_pip_amt")
	protected String provPipAmt;
	@XmlElement(name = "prov_insu_ern_amt")
	protected String provInsuErnAmt;

	/**
	 * Gets the value of the emptIncamt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEmptIncamt()
	{
		// Null when the element was absent; that is not the same as a zero amount.
		return emptIncamt;
	}

	/**
	 * Sets the value of the emptIncamt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEmptIncamt(String value)
	{
		// Stored verbatim, so "0" and "0.00" stay distinct strings. A null leaves the element out
		// when marshalled.
		this.emptIncamt = value;
	}

	/**
	 * Gets the value of the cppCntrbAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCppCntrbAmt()
	{
		return cppCntrbAmt;
	}

	/**
	 * Sets the value of the cppCntrbAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCppCntrbAmt(String value)
	{
		this.cppCntrbAmt = value;
	}

	/**
	 * Gets the value of the cppeCntrbAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCppeCntrbAmt()
	{
		return cppeCntrbAmt;
	}

	/**
	 * Sets the value of the cppeCntrbAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCppeCntrbAmt(String value)
	{
		this.cppeCntrbAmt = value;
	}

	/**
	 * Gets the value of the qppCntrbAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getQppCntrbAmt()
	{
		return qppCntrbAmt;
	}

	/**
	 * Sets the value of the qppCntrbAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setQppCntrbAmt(String value)
	{
		this.qppCntrbAmt = value;
	}

	/**
	 * Gets the value of the qppeCntrbAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getQppeCntrbAmt()
	{
		return qppeCntrbAmt;
	}

	/**
	 * Sets the value of the qppeCntrbAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setQppeCntrbAmt(String value)
	{
		this.qppeCntrbAmt = value;
	}

	/**
	 * Gets the value of the empeEipAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEmpeEipAmt()
	{
		return empeEipAmt;
	}

	/**
	 * Sets the value of the empeEipAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEmpeEipAmt(String value)
	{
		this.empeEipAmt = value;
	}

	/**
	 * Gets the value of the rppCntrbAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRppCntrbAmt()
	{
		return rppCntrbAmt;
	}

	/**
	 * Sets the value of the rppCntrbAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRppCntrbAmt(String value)
	{
		this.rppCntrbAmt = value;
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
	 * Gets the value of the eiInsuErnAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEiInsuErnAmt()
	{
		return eiInsuErnAmt;
	}

	/**
	 * Sets the value of the eiInsuErnAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEiInsuErnAmt(String value)
	{
		this.eiInsuErnAmt = value;
	}

	/**
	 * Gets the value of the cppQppErnAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCppQppErnAmt()
	{
		return cppQppErnAmt;
	}

	/**
	 * Sets the value of the cppQppErnAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCppQppErnAmt(String value)
	{
		this.cppQppErnAmt = value;
	}

	/**
	 * Gets the value of the unnDuesAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUnnDuesAmt()
	{
		return unnDuesAmt;
	}

	/**
	 * Sets the value of the unnDuesAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUnnDuesAmt(String value)
	{
		this.unnDuesAmt = value;
	}

	/**
	 * Gets the value of the chrtyDonsAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getChrtyDonsAmt()
	{
		return chrtyDonsAmt;
	}

	/**
	 * Sets the value of the chrtyDonsAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setChrtyDonsAmt(String value)
	{
		this.chrtyDonsAmt = value;
	}

	/**
	 * Gets the value of the padjAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPadjAmt()
	{
		return padjAmt;
	}

	/**
	 * Sets the value of the padjAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPadjAmt(String value)
	{
		this.padjAmt = value;
	}

	/**
	 * Gets the value of the provPipAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProvPipAmt()
	{
		return provPipAmt;
	}

	/**
	 * Sets the value of the provPipAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProvPipAmt(String value)
	{
		this.provPipAmt = value;
	}

	/**
	 * Gets the value of the provInsuErnAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProvInsuErnAmt()
	{
		return provInsuErnAmt;
	}

	/**
	 * Sets the value of the provInsuErnAmt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProvInsuErnAmt(String value)
	{
		this.provInsuErnAmt = value;
	}

}
