package ch.section11.tr.carf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RCASP_Type complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RCASP_Type", propOrder = { "rcaspid", "nexus", "otherNexus", "docSpec" })
public class RCASPType {

	// Field access binds these fields directly, so the getters and setters are not used when
	// marshalling. The required flag only shapes the schema: a null ID is left out unless the
	// marshaller validates against a schema.
	@XmlElement(name = "RCASP_ID", required = true)
	protected RCASPID rcaspid;
	// Bound as a plain string holding the enum's XML value, so only a NexusEnumType constant can
	// be written.
	@XmlElement(name = "Nexus")
	@XmlSchemaType(name = "string")
	protected NexusEnumType nexus;
	// Optional alongside Nexus. When both are set, both are written, Nexus first, because
	// propOrder fixes the element order.
	@XmlElement(name = "OtherNexus")
	protected OtherNexus otherNexus;
	// Last in propOrder, so DocSpec always follows the ID and nexus elements.
	@XmlElement(name = "DocSpec", required = true)
	protected DocSpecType docSpec;

	/**
	 * Gets the value of the rcaspid property.
	 *
	 * @return
	 *         possible object is {@link RCASPID }
	 *
	 */
	public RCASPID getRCASPID() {
		return rcaspid;
	}

	/**
	 * Sets the value of the rcaspid property.
	 *
	 * @param value
	 *          allowed object is {@link RCASPID }
	 *
	 */
	public void setRCASPID(RCASPID value) {
		this.rcaspid = value;
	}

	/**
	 * Gets the value of the nexus property.
	 *
	 * @return
	 *         possible object is {@link NexusEnumType }
	 *
	 */
	public NexusEnumType getNexus() {
		return nexus;
	}

	/**
	 * Sets the value of the nexus property.
	 *
	 * @param value
	 *          allowed object is {@link NexusEnumType }
	 *
	 */
	public void setNexus(NexusEnumType value) {
		this.nexus = value;
	}

	/**
	 * Gets the value of the otherNexus property.
	 *
	 * @return
	 *         possible object is {@link RCASPType.OtherNexus }
	 *
	 */
	public OtherNexus getOtherNexus() {
		return otherNexus;
	}

	/**
	 * Sets the value of the otherNexus property.
	 *
	 * @param value
	 *          allowed object is {@link RCASPType.OtherNexus }
	 *
	 */
	public void setOtherNexus(OtherNexus value) {
		this.otherNexus = value;
	}

	/**
	 * Gets the value of the docSpec property.
	 *
	 * @return
	 *         possible object is {@link DocSpecType }
	 *
	 */
	public DocSpecType getDocSpec() {
		return docSpec;
	}

	/**
	 * Sets the value of the docSpec property.
	 *
	 * @param value
	 *          allowed object is {@link DocSpecType }
	 *
	 */
	public void setDocSpec(DocSpecType value) {
		this.docSpec = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class OtherNexus {

		/**
		 * OtherNexus has no element content; both values are attributes of the empty OtherNexus
		 * element. A null one is simply omitted on output.
		 */
		@XmlAttribute(name = "Nexus", required = true)
		protected NexusEnumType nexus;
		@XmlAttribute(name = "ResCountryCode", required = true)
		protected CountryCodeType resCountryCode;

		/**
		 * Gets the value of the nexus property.
		 *
		 * @return
		 *         possible object is {@link NexusEnumType }
		 *
		 */
		public NexusEnumType getNexus() {
			return nexus;
		}

		/**
		 * Sets the value of the nexus property.
		 *
		 * @param value
		 *          allowed object is {@link NexusEnumType }
		 *
		 */
		public void setNexus(NexusEnumType value) {
			this.nexus = value;
		}

		/**
		 * Gets the value of the resCountryCode property.
		 *
		 * @return
		 *         possible object is {@link CountryCodeType }
		 *
		 */
		public CountryCodeType getResCountryCode() {
			return resCountryCode;
		}

		/**
		 * Sets the value of the resCountryCode property.
		 *
		 * @param value
		 *          allowed object is {@link CountryCodeType }
		 *
		 */
		public void setResCountryCode(CountryCodeType value) {
			this.resCountryCode = value;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "individual", "entity" })
	public static class RCASPID {

		// Both children are optional. The class accepts either, both or neither, and each non-null
		// one is written, Individual before Entity.
		@XmlElement(name = "Individual")
		protected PersonPartyType individual;
		@XmlElement(name = "Entity")
		protected OrganisationPartyType entity;

		/**
		 * Gets the value of the individual property.
		 *
		 * @return
		 *         possible object is {@link PersonPartyType }
		 *
		 */
		public PersonPartyType getIndividual() {
			return individual;
		}

		/**
		 * Sets the value of the individual property.
		 *
		 * @param value
		 *          allowed object is {@link PersonPartyType }
		 *
		 */
		public void setIndividual(PersonPartyType value) {
			this.individual = value;
		}

		/**
		 * Gets the value of the entity property.
		 *
		 * @return
		 *         possible object is {@link OrganisationPartyType }
		 *
		 */
		public OrganisationPartyType getEntity() {
			return entity;
		}

		/**
		 * Sets the value of the entity property.
		 *
		 * @param value
		 *          allowed object is {@link OrganisationPartyType }
		 *
		 */
		public void setEntity(OrganisationPartyType value) {
			this.entity = value;
		}

	}

}
