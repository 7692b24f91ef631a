package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RRSPOrRRIFNQISlipIdentificationType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="RRSPOrRRIFNQISlipIdentificationType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <all>
 *         <element name="AnnuitantName" type="{urn:oecd:ties:ca:v1}AnnuitantNameType"/>
 *         <element name="AnnuitantSocialInsuranceNumber" type="{urn:oecd:ties:crsfatcacommontypes:v2}SIN_Type"/>
 *         <element name="AnnuitantAddress" type="{urn:oecd:ties:crsfatcacommontypes:v2}AddressType" minOccurs="0"/>
 *         <element name="ContractID" type="{urn:oecd:ties:ca:v1}ContractIDType"/>
 *         <element name="SlipReportTypeCode" type="{urn:oecd:ties:crscatypes:v1}SlipReportTypeCode_Type"/>
 *       </all>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RRSPOrRRIFNQISlipIdentificationType", propOrder = {})
public class RRSPOrRRIFNQISlipIdentificationType implements Serializable {

	// The children form an xs:all group, so they may appear in any order on input. Four are
	// required by the schema and only the address is optional. JAXB checks none of this on marshal
	// unless a schema is set, and a null field is simply not written.
	@XmlElement(name = "AnnuitantName", required = true)
	protected AnnuitantNameType annuitantName;
	// Kept as the raw string read, with no adapter, so surrounding whitespace is not trimmed. No
	// format check is done in this class.
	@XmlElement(name = "AnnuitantSocialInsuranceNumber", required = true)
	protected String annuitantSocialInsuranceNumber;
	// Optional. A null value omits the address.
	@XmlElement(name = "AnnuitantAddress")
	protected AddressType annuitantAddress;
	@XmlElement(name = "ContractID", required = true)
	protected ContractIDType contractID;
	// There is no whitespace collapsing here, unlike the report type codes in the summary classes,
	// so the value is kept exactly as written in the input.
	@XmlElement(name = "SlipReportTypeCode", required = true)
	protected String slipReportTypeCode;

	/**
	 * Gets the value of the annuitantName property.
	 * 
	 * @return possible object is {@link AnnuitantNameType }
	 * 
	 */
	public AnnuitantNameType getAnnuitantName() {
		return annuitantName;
	}

	/**
	 * Sets the value of the annuitantName property.
	 * 
	 * @param value allowed object is {@link AnnuitantNameType }
	 * 
	 */
	public void setAnnuitantName(AnnuitantNameType value) {
		this.annuitantName = value;
	}

	/**
	 * Gets the value of the annuitantSocialInsuranceNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAnnuitantSocialInsuranceNumber() {
		return annuitantSocialInsuranceNumber;
	}

	/**
	 * Sets the value of the annuitantSocialInsuranceNumber property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setAnnuitantSocialInsuranceNumber(String value) {
		this.annuitantSocialInsuranceNumber = value;
	}

	/**
	 * Gets the value of the annuitantAddress property.
	 * 
	 * @return possible object is {@link AddressType }
	 * 
	 */
	public AddressType getAnnuitantAddress() {
		return annuitantAddress;
	}

	/**
	 * Sets the value of the annuitantAddress property.
	 * 
	 * @param value allowed object is {@link AddressType }
	 * 
	 */
	public void setAnnuitantAddress(AddressType value) {
		this.annuitantAddress = value;
	}

	/**
	 * Gets the value of the contractID property.
	 * 
	 * @return possible object is {@link ContractIDType }
	 * 
	 */
	public ContractIDType getContractID() {
		return contractID;
	}

	/**
	 * Sets the value of the contractID property.
	 * 
	 * @param value allowed object is {@link ContractIDType }
	 * 
	 */
	public void setContractID(ContractIDType value) {
		this.contractID = value;
	}

	/**
	 * Gets the value of the slipReportTypeCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSlipReportTypeCode() {
		return slipReportTypeCode;
	}

	/**
	 * Sets the value of the slipReportTypeCode property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSlipReportTypeCode(String value) {
		this.slipReportTypeCode = value;
	}

}
