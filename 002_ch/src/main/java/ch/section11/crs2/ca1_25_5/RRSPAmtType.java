package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RRSPAmtType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="RRSPAmtType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <all>
 *         <element name="rrsp_pyr_amt" type="{urn:oecd:ties:crsfatcacommontypes:v2}String13_Type" minOccurs="0"/>
 *         <element name="rrsp_cyr_amt" type="{urn:oecd:ties:crsfatcacommontypes:v2}String13_Type" minOccurs="0"/>
 *       </all>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RRSPAmtType", propOrder = {})
public class RRSPAmtType implements Serializable {

	// Both children are optional, so an instance with both fields null still marshals as an empty
	// element. The amounts are held as text, not numbers, and nothing here parses or checks them,
	// so they must be converted before any arithmetic.
	@XmlElement(name = "rrsp_pyr_amt")
	protected String rrspPyrAmt;
	// The same rules apply as for the field above; the two fields are independent of each other.
	@XmlElement(name = "rrsp_cyr_amt")
	protected String rrspCyrAmt;

	/**
	 * Gets the value of the rrspPyrAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRrspPyrAmt() {
		return rrspPyrAmt;
	}

	/**
	 * Sets the value of the rrspPyrAmt property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRrspPyrAmt(String value) {
		this.rrspPyrAmt = value;
	}

	/**
	 * Gets the value of the rrspCyrAmt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRrspCyrAmt() {
		return rrspCyrAmt;
	}

	/**
	 * Sets the value of the rrspCyrAmt property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setRrspCyrAmt(String value) {
		this.rrspCyrAmt = value;
	}

}
