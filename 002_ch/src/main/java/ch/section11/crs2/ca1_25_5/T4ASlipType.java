package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for T4ASlipType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="T4ASlipType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="RCPNT_NM" type="{}NAME_Type" minOccurs="0"/&gt;
 *         &lt;element name="sin" type="{}SINType"/&gt;
 *         &lt;element name="rcpnt_bn" type="{}BN_Type"/&gt;
 *         &lt;element name="RCPNT_CORP_NM" type="{}LINE2_Type" minOccurs="0"/&gt;
 *         &lt;element name="RCPNT_ADDR" type="{}CanadaAddress_Type" minOccurs="0"/&gt;
 *         &lt;element name="rcpnt_nbr" type="{}STRING_1_Type" minOccurs="0"/&gt;
 *         &lt;element name="bn" type="{}BN_Type"/&gt;
 *         &lt;element name="payr_dntl_ben_rpt_cd" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *         &lt;element name="ppln_dpsp_rgst_nbr" type="{}STRING4_Type" minOccurs="0"/&gt;
 *         &lt;element name="rpt_tcd" type="{}STRING_1_Type"/&gt;
 *         &lt;element name="T4A_AMT" type="{}T4ACodeAmounts_Type" minOccurs="0"/&gt;
 *         &lt;element name="OTH_INFO" type="{}T4AOtherInformation_Type" minOccurs="0"/&gt;
 *         &lt;element name="ADD_INFO" type="{}T4AAdditionalInformation_Type" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4ASlipType", propOrder = {

})
public class T4ASlipType implements Serializable
{

	// The class declares no serialVersionUID, so adding, removing or retyping a field changes the
	// computed one and instances serialized earlier no longer deserialize. With field access, JAXB
	// reads and writes these fields directly and never calls the accessors below, so logic put
	// into a getter or setter does not run while marshalling or unmarshalling. The empty propOrder
	// leaves element order unspecified rather than tied to the field order.
	@XmlElement(name = "RCPNT_NM")
	protected NameType rcpntnm;
	// This field has no explicit element name, so the XML name is taken from the field name;
	// renaming the field renames the element. The required flag is not checked by the setter,
	// which accepts null.
	@XmlElement(required = true)
	protected String sin;
	// Marked required, as is bn below; both are plain strings, and this class does no format check
	// on either.
	@XmlElement(name = "rcpnt_bn", required = true)
	protected String rcpntBn;
	@XmlElement(name = "RCPNT_CORP_NM")
	protected Line2Type rcpntcorpnm;
	@XmlElement(name = "RCPNT_ADDR")
	protected CanadaAddressType rcpntaddr;
	@XmlElement(name = "rcpnt_nbr")
	protected String rcpntNbr;
	// Like sin, the element name comes from the field name, so this field must keep the name bn.
	@XmlElement(required = true)
	protected String bn;
	// Boxed so that an absent element reads as null. Values are limited to the int range even
	// though the schema type is xs:integer.
	@XmlElement(name = "payr_dntl_ben_rpt_cd")
	@XmlSchemaType(name = "integer")
	protected Integer payrDntlBenRptCd;
	@XmlElement(name = "ppln_dpsp_rgst_nbr")
	protected String pplnDpspRgstNbr;
	// Kept as free text; nothing here limits which codes are accepted.
	@XmlElement(name = "rpt_tcd", required = true)
	protected String rptTcd;
	@XmlElement(name = "T4A_AMT")
	protected T4AAmtType t4AAMT;
	@XmlElement(name = "OTH_INFO")
	protected T4AOtherInformationType othinfo;
	@XmlElement(name = "ADD_INFO")
	protected T4AAdditionalInformationType addinfo;

	/**
	 * Gets the value of the rcpntnm property.
	 * 
	 * @return possible object is {@link NameType }
	 * 
	 */
	public NameType getRCPNTNM()
	{
		// Returns null when the optional element was absent from the input.
		return rcpntnm;
	}

	/**
	 * Sets the value of the rcpntnm property.
	 * 
	 * @param value
	 *            allowed object is {@link NameType }
	 * 
	 */
	public void setRCPNTNM(NameType value)
	{
		// No copy is made: the field holds the caller's reference, so later changes to that object
		// show up when this slip is marshalled.
		this.rcpntnm = value;
	}

	/**
	 * Gets the value of the sin property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSin()
	{
		return sin;
	}

	/**
	 * Sets the value of the sin property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSin(String value)
	{
		// Stored as given; no length or format check on the identifier happens here.
		this.sin = value;
	}

	/**
	 * Gets the value of the rcpntBn property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRcpntBn()
	{
		return rcpntBn;
	}

	/**
	 * Sets the value of the rcpntBn property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRcpntBn(String value)
	{
		this.rcpntBn = value;
	}

	/**
	 * Gets the value of the rcpntcorpnm property.
	 * 
	 * @return possible object is {@link Line2Type }
	 * 
	 */
	public Line2Type getRCPNTCORPNM()
	{
		return rcpntcorpnm;
	}

	/**
	 * Sets the value of the rcpntcorpnm property.
	 * 
	 * @param value
	 *            allowed object is {@link Line2Type }
	 * 
	 */
	public void setRCPNTCORPNM(Line2Type value)
	{
		this.rcpntcorpnm = value;
	}

	/**
	 * Gets the value of the rcpntaddr property.
	 * 
	 * @return possible object is {@link CanadaAddressType }
	 * 
	 */
	public CanadaAddressType getRCPNTADDR()
	{
		return rcpntaddr;
	}

	/**
	 * Sets the value of the rcpntaddr property.
	 * 
	 * @param value
	 *            allowed object is {@link CanadaAddressType }
	 * 
	 */
	public void setRCPNTADDR(CanadaAddressType value)
	{
		this.rcpntaddr = value;
	}

	/**
	 * Gets the value of the rcpntNbr property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRcpntNbr()
	{
		return rcpntNbr;
	}

	/**
	 * Sets the value of the rcpntNbr property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRcpntNbr(String value)
	{
		this.rcpntNbr = value;
	}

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
	 * Gets the value of the payrDntlBenRptCd property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getPayrDntlBenRptCd()
	{
		return payrDntlBenRptCd;
	}

	/**
	 * Sets the value of the payrDntlBenRptCd property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setPayrDntlBenRptCd(Integer value)
	{
		this.payrDntlBenRptCd = value;
	}

	/**
	 * Gets the value of the pplnDpspRgstNbr property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPplnDpspRgstNbr()
	{
		return pplnDpspRgstNbr;
	}

	/**
	 * Sets the value of the pplnDpspRgstNbr property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPplnDpspRgstNbr(String value)
	{
		this.pplnDpspRgstNbr = value;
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
	 * Gets the value of the t4AAMT property.
	 * 
	 * @return possible object is {@link T4AAmtType }
	 * 
	 */
	public T4AAmtType getT4AAMT()
	{
		return t4AAMT;
	}

	/**
	 * Sets the value of the t4AAMT property.
	 * 
	 * @param value
	 *            allowed object is {@link T4AAmtType }
	 * 
	 */
	public void setT4AAMT(T4AAmtType value)
	{
		this.t4AAMT = value;
	}

	/**
	 * Gets the value of the othinfo property.
	 * 
	 * @return possible object is {@link T4AOtherInformationType }
	 * 
	 */
	public T4AOtherInformationType getOTHINFO()
	{
		return othinfo;
	}

	/**
	 * Sets the value of the othinfo property.
	 * 
	 * @param value
	 *            allowed object is {@link T4AOtherInformationType }
	 * 
	 */
	public void setOTHINFO(T4AOtherInformationType value)
	{
		this.othinfo = value;
	}

	/**
	 * Gets the value of the addinfo property.
	 * 
	 * @return possible object is {@link T4AAdditionalInformationType }
	 * 
	 */
	public T4AAdditionalInformationType getADDINFO()
	{
		return addinfo;
	}

	/**
	 * Sets the value of the addinfo property.
	 * 
	 * @param value
	 *            allowed object is {@link T4AAdditionalInformationType }
	 * 
	 */
	public void setADDINFO(T4AAdditionalInformationType value)
	{
		this.addinfo = value;
	}

}
