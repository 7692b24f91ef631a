package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PlanAdmnrPhoneType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="PlanAdmnrPhoneType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <all>
 *         <element name="cntc_area_cd" type="{urn:oecd:ties:crsfatcacommontypes:v2}String3_Type"/>
 *         <element name="cntc_phn_nbr" type="{urn:oecd:ties:crsfatcacommontypes:v2}String25_Type"/>
 *         <element name="cntc_extn_nbr" type="{urn:oecd:ties:crsfatcacommontypes:v2}String6_Type" minOccurs="0"/>
 *       </all>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PlanAdmnrPhoneType", propOrder = {})
public class PlanAdmnrPhoneType implements Serializable {

	// The children form an xs:all group (empty propOrder), so input order does not matter. The
	// area code and number are required by the schema, but JAXB does not check this on marshal
	// unless a schema is set, and a null is simply left out. The limits of the String types are
	// not checked in this class.
	@XmlElement(name = "cntc_area_cd", required = true)
	protected String cntcAreaCd;
	@XmlElement(name = "cntc_phn_nbr", required = true)
	protected String cntcPhnNbr;
	// Optional. A null value omits the element.
	@XmlElement(name = "cntc_extn_nbr")
	protected String cntcExtnNbr;

	/**
	 * Gets the value of the cntcAreaCd property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCntcAreaCd() {
		return cntcAreaCd;
	}

	/**
	 * Sets the value of the cntcAreaCd property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCntcAreaCd(String value) {
		this.cntcAreaCd = value;
	}

	/**
	 * Gets the value of the cntcPhnNbr property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCntcPhnNbr() {
		return cntcPhnNbr;
	}

	/**
	 * Sets the value of the cntcPhnNbr property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCntcPhnNbr(String value) {
		this.cntcPhnNbr = value;
	}

	/**
	 * Gets the value of the cntcExtnNbr property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCntcExtnNbr() {
		return cntcExtnNbr;
	}

	/**
	 * Sets the value of the cntcExtnNbr property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCntcExtnNbr(String value) {
		this.cntcExtnNbr = value;
	}

}
