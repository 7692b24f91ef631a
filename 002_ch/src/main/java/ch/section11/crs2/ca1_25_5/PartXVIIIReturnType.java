package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Reports Part XVIII reporting information.
 * 
 * <p>
 * Java class for PartXVIIIReturnType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="PartXVIIIReturnType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="PartXVIIISlip" type="{urn:oecd:ties:ca:v1}PartXVIIISlipType" maxOccurs="unbounded" minOccurs="0"/>
 *         <element name="PartXVIIISummary" type="{urn:oecd:ties:ca:v1}PartXVIIISummaryType"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PartXVIIIReturnType", propOrder = { "partXVIIISlip", "partXVIIISummary" })
public class PartXVIIIReturnType implements Serializable {

	// Zero or more slips are allowed. A null or empty list writes none, yet the summary below is
	// still required. Because of propOrder, every slip is written before the summary.
	@XmlElement(name = "PartXVIIISlip")
	protected List<PartXVIIISlipType> partXVIIISlip;
	// This class keeps no link between the summary and the slip list, so nothing here keeps the
	// summary's counts and totals in step with the slips.
	@XmlElement(name = "PartXVIIISummary", required = true)
	protected PartXVIIISummaryType partXVIIISummary;

	/**
	 * Gets the value of the partXVIIISlip property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the partXVIIISlip property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPartXVIIISlip().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link PartXVIIISlipType }
	 * 
	 * 
	 */
	public List<PartXVIIISlipType> getPartXVIIISlip() {
		// The list is created on the first call, so adding slips needs no setter. The returned
		// list is the stored one, so changes made through it are marshalled.
		if (partXVIIISlip == null) {
			partXVIIISlip = new ArrayList<PartXVIIISlipType>();
		}
		return this.partXVIIISlip;
	}

	/**
	 * Gets the value of the partXVIIISummary property.
	 * 
	 * @return possible object is {@link PartXVIIISummaryType }
	 * 
	 */
	public PartXVIIISummaryType getPartXVIIISummary() {
		return partXVIIISummary;
	}

	/**
	 * Sets the value of the partXVIIISummary property.
	 * 
	 * @param value allowed object is {@link PartXVIIISummaryType }
	 * 
	 */
	public void setPartXVIIISummary(PartXVIIISummaryType value) {
		this.partXVIIISummary = value;
	}

}
