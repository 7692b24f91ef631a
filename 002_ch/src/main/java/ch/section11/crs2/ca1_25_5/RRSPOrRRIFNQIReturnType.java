package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RRSPOrRRIFNQIReturnType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="RRSPOrRRIFNQIReturnType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="RRSPOrRRIFNQISlip" type="{urn:oecd:ties:ca:v1}RRSPOrRRIFNQISlipType" maxOccurs="unbounded"/>
 *         <element name="RRSPOrRRIFNQISummary" type="{urn:oecd:ties:ca:v1}RRSPOrRRIFNQISummaryType"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RRSPOrRRIFNQIReturnType", propOrder = { "rrspOrRRIFNQISlip", "rrspOrRRIFNQISummary" })
public class RRSPOrRRIFNQIReturnType implements Serializable {

	// The schema needs at least one slip (unbounded, with no minOccurs), but the list starts null
	// and JAXB does not enforce the minimum on marshal. An empty list produces a return with no
	// slip elements. Slips are always written before the summary.
	@XmlElement(name = "RRSPOrRRIFNQISlip", required = true)
	protected List<RRSPOrRRIFNQISlipType> rrspOrRRIFNQISlip;
	// Required by the schema. A null value is omitted without error unless a schema is set on the
	// marshaller.
	@XmlElement(name = "RRSPOrRRIFNQISummary", required = true)
	protected RRSPOrRRIFNQISummaryType rrspOrRRIFNQISummary;

	/**
	 * Gets the value of the rrspOrRRIFNQISlip property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the rrspOrRRIFNQISlip property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getRRSPOrRRIFNQISlip().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link RRSPOrRRIFNQISlipType }
	 * 
	 * 
	 */
	public List<RRSPOrRRIFNQISlipType> getRRSPOrRRIFNQISlip() {
		// The list is created lazily, so the getter never returns null. The returned list is the
		// stored one, so items added through it are marshalled.
		if (rrspOrRRIFNQISlip == null) {
			rrspOrRRIFNQISlip = new ArrayList<RRSPOrRRIFNQISlipType>();
		}
		return this.rrspOrRRIFNQISlip;
	}

	/**
	 * Gets the value of the rrspOrRRIFNQISummary property.
	 * 
	 * @return possible object is {@link RRSPOrRRIFNQISummaryType }
	 * 
	 */
	public RRSPOrRRIFNQISummaryType getRRSPOrRRIFNQISummary() {
		return rrspOrRRIFNQISummary;
	}

	/**
	 * Sets the value of the rrspOrRRIFNQISummary property.
	 * 
	 * @param value allowed object is {@link RRSPOrRRIFNQISummaryType }
	 * 
	 */
	public void setRRSPOrRRIFNQISummary(RRSPOrRRIFNQISummaryType value) {
		this.rrspOrRRIFNQISummary = value;
	}

}
