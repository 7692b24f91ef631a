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
 * Java class for RRSPOrRRIFNQISlipType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * <complexType name="RRSPOrRRIFNQISlipType">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Transaction" type="{urn:oecd:ties:ca:v1}RRSPOrRRIFNQITransactionType" maxOccurs="unbounded"/>
 *         <element name="SlipIdentification" type="{urn:oecd:ties:ca:v1}RRSPOrRRIFNQISlipIdentificationType"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RRSPOrRRIFNQISlipType", propOrder = { "transaction", "slipIdentification" })
public class RRSPOrRRIFNQISlipType implements Serializable {

	// The schema needs at least one transaction, and propOrder puts all transactions before the
	// slip identification in the output. JAXB writes an empty list as no Transaction elements and
	// raises no error.
	@XmlElement(name = "Transaction", required = true)
	protected List<RRSPOrRRIFNQITransactionType> transaction;
	// Required. There is exactly one per slip, however many transactions the slip holds.
	@XmlElement(name = "SlipIdentification", required = true)
	protected RRSPOrRRIFNQISlipIdentificationType slipIdentification;

	/**
	 * Gets the value of the transaction property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the transaction property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTransaction().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link RRSPOrRRIFNQITransactionType }
	 * 
	 * 
	 */
	public List<RRSPOrRRIFNQITransactionType> getTransaction() {
		// Lazy creation means the getter never returns null. FIELD access skips this getter, so a
		// slip whose list was never read keeps a null list.
		if (transaction == null) {
			transaction = new ArrayList<RRSPOrRRIFNQITransactionType>();
		}
		return this.transaction;
	}

	/**
	 * Gets the value of the slipIdentification property.
	 * 
	 * @return possible object is {@link RRSPOrRRIFNQISlipIdentificationType }
	 * 
	 */
	public RRSPOrRRIFNQISlipIdentificationType getSlipIdentification() {
		return slipIdentification;
	}

	/**
	 * Sets the value of the slipIdentification property.
	 * 
	 * @param value allowed object is {@link RRSPOrRRIFNQISlipIdentificationType }
	 * 
	 */
	public void setSlipIdentification(RRSPOrRRIFNQISlipIdentificationType value) {
		this.slipIdentification = value;
	}

}
