package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PropSinType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="PropSinType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <all>
 *         <element name="pprtr_1_sin" type="{urn:oecd:ties:crsfatcacommontypes:v2}String9_Type"/>
 *         <element name="pprtr_2_sin" type="{urn:oecd:ties:crsfatcacommontypes:v2}String9_Type" minOccurs="0"/>
 *       </all>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropSinType", propOrder = {})
public class PropSinType implements Serializable {

	// These children form an xs:all group, so they may arrive in either order. The schema requires
	// the first and makes the second optional. Neither is checked for length or content here, and
	// JAXB omits a null value instead of rejecting it.
	@XmlElement(name = "pprtr_1_sin", required = true)
	protected String pprtr1Sin;
	// May be null after unmarshal when the input has no second entry.
	@XmlElement(name = "pprtr_2_sin")
	protected String pprtr2Sin;

	/**
	 * Gets the value of the pprtr1Sin property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPprtr1Sin() {
		return pprtr1Sin;
	}

	/**
	 * Sets the value of the pprtr1Sin property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setPprtr1Sin(String value) {
		this.pprtr1Sin = value;
	}

	/**
	 * Gets the value of the pprtr2Sin property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPprtr2Sin() {
		return pprtr2Sin;
	}

	/**
	 * Sets the value of the pprtr2Sin property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setPprtr2Sin(String value) {
		this.pprtr2Sin = value;
	}

}
