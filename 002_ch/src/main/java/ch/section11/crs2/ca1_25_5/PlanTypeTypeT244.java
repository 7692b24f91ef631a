package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identifies the type of plan.
 * 
 * <p>
 * Java class for PlanTypeTypeT244 complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="PlanTypeTypeT244">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="DefinedBenefit" type="{http://www.w3.org/2001/XMLSchema}anyType" minOccurs="0"/>
 *         <element name="MoneyPurchase" type="{http://www.w3.org/2001/XMLSchema}anyType" minOccurs="0"/>
 *         <element name="Combination" type="{http://www.w3.org/2001/XMLSchema}anyType" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PlanTypeTypeT244", propOrder = { "definedBenefit", "moneyPurchase", "combination" })
public class PlanTypeTypeT244 implements Serializable {

	// All three children are optional and typed anyType, so they map to Object. The sequence does
	// not make them exclusive: none, one or all three may be set, and they are written in the
	// order DefinedBenefit, MoneyPurchase, Combination. A null field omits its element. Any value
	// stored here must be of a type the JAXB context knows, or marshalling fails.
	@XmlElement(name = "DefinedBenefit")
	protected Object definedBenefit;
	@XmlElement(name = "MoneyPurchase")
	protected Object moneyPurchase;
	@XmlElement(name = "Combination")
	protected Object combination;

	/**
	 * Gets the value of the definedBenefit property.
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getDefinedBenefit() {
		return definedBenefit;
	}

	/**
	 * Sets the value of the definedBenefit property.
	 * 
	 * @param value allowed object is {@link Object }
	 * 
	 */
	public void setDefinedBenefit(Object value) {
		this.definedBenefit = value;
	}

	/**
	 * Gets the value of the moneyPurchase property.
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getMoneyPurchase() {
		return moneyPurchase;
	}

	/**
	 * Sets the value of the moneyPurchase property.
	 * 
	 * @param value allowed object is {@link Object }
	 * 
	 */
	public void setMoneyPurchase(Object value) {
		this.moneyPurchase = value;
	}

	/**
	 * Gets the value of the combination property.
	 * 
	 * @return possible object is {@link Object }
	 * 
	 */
	public Object getCombination() {
		return combination;
	}

	/**
	 * Sets the value of the combination property.
	 * 
	 * @param value allowed object is {@link Object }
	 * 
	 */
	public void setCombination(Object value) {
		this.combination = value;
	}

}
