/*
 * Models a filing as a fixed-order sequence of filer details followed by a repeated specimen
 * element, and each specimen holds its own repeated contract element. Specimen and Contract are
 * nested static classes with empty type names, so they map to anonymous types inlined inside their
 * parent element. Both lists are created lazily by their getters and filled in place. Most leaf
 * values are typed as Object, so the compiler checks nothing about what is stored and readers must
 * cast.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike the unordered types nearby, these elements are written in the listed order. Renaming or
 * removing a field therefore means updating this list, or the JAXB context fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="T550Type",propOrder={ "filerName", "submissionDate", "contactPerson", "contactPhone", "filerAddress1", "filerAddress2", "filerCity", "filerProvince", "filerPostalCode", "specimen"})
public class T550Type implements Serializable {
	
	// With no annotations, each of these Object fields becomes an optional element named after the
	// field, so renaming the field renames the element.
	protected Object filerName;
	protected Object submissionDate;
	protected Object contactPerson;
	protected Object contactPhone;
	protected Object filerAddress1;
	protected Object filerAddress2;
	protected Object filerCity;
	protected Object filerProvince;
	protected Object filerPostalCode;

	// The only element marked required at this level. An empty list still writes no specimen
	// element at all.
	@XmlElement(required = true)
	protected List<Specimen> specimen;

	public Object getFilerName() {
		return this.filerName;
	}

	public void setFilerName(final Object value) {
		this.filerName = value;
	}

	public Object getSubmissionDate() {
		return this.submissionDate;
	}

	public void setSubmissionDate(final Object value) {
		this.submissionDate = value;
	}

	public Object getContactPerson() {
		return this.contactPerson;
	}

	public void setContactPerson(final Object value) {
		this.contactPerson = value;
	}

	public Object getContactPhone() {
		return this.contactPhone;
	}

	public void setContactPhone(final Object value) {
		this.contactPhone = value;
	}

	public Object getFilerAddress1() {
		return this.filerAddress1;
	}

	public void setFilerAddress1(final Object value) {
		this.filerAddress1 = value;
	}

	public Object getFilerAddress2() {
		return this.filerAddress2;
	}

	public void setFilerAddress2(final Object value) {
		this.filerAddress2 = value;
	}

	public Object getFilerCity() {
		return this.filerCity;
	}

	public void setFilerCity(final Object value) {
		this.filerCity = value;
	}

	public Object getFilerProvince() {
		return this.filerProvince;
	}

	public void setFilerProvince(final Object value) {
		this.filerProvince = value;
	}

	public Object getFilerPostalCode() {
		return this.filerPostalCode;
	}

	public void setFilerPostalCode(final Object value) {
		this.filerPostalCode = value;
	}

	// Returns the live list, creating it on first call. Callers add specimens to it, since no
	// setter exists.
	public List<Specimen> getSpecimen() {
		if ((this.specimen == null))
			this.specimen = new ArrayList<Specimen>();
		return this.specimen;
	}

	// An anonymous type whose elements are written in the listed order inside each specimen
	// element.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder={ "issuerName", "specimenName", "specimenNumber", "contractYear", "contractCount", "contract"})
	public static class Specimen implements Serializable {
		protected Object issuerName;
		protected Object specimenName;
		// The only String-typed field in a specimen and the only one marked required. It still
		// accepts null.
		@XmlElement(required = true)
		protected String specimenNumber;
		protected Object contractYear;
		protected Object contractCount;
		// Has no annotation and no required flag, so a specimen with no contracts is allowed. The
		// list is filled through the getter below.
		protected List<Contract> contract;

		public Object getIssuerName() {
			return this.issuerName;
		}

		public void setIssuerName(final Object value) {
			this.issuerName = value;
		}

		public Object getSpecimenName() {
			return this.specimenName;
		}

		public void setSpecimenName(final Object value) {
			this.specimenName = value;
		}

		public String getSpecimenNumber() {
			return this.specimenNumber;
		}

		public void setSpecimenNumber(final String value) {
			this.specimenNumber = value;
		}

		public Object getContractYear() {
			return this.contractYear;
		}

		public void setContractYear(final Object value) {
			this.contractYear = value;
		}

		public Object getContractCount() {
			return this.contractCount;
		}

		public void setContractCount(final Object value) {
			this.contractCount = value;
		}

		// Lazily created in the same way as the outer list. The returned list is the field itself,
		// so changes made through it persist.
		public List<Contract> getContract() {
			if ((this.contract == null))
				this.contract = new ArrayList<Contract>();
			return this.contract;
		}

		// Each contract is a flat ordered record whose ten values are all typed Object. Type
		// checks therefore fall to whoever builds or reads it.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "contractNumber", "annuitantSIN", "annuitantSalutation", "annuitantFirstName", "annuitantLastName", "annuitantAddress1", "annuitantAddress2", "annuitantCity", "annuitantProvince", "annuitantPostalCode" })
		public static class Contract implements Serializable {
			protected Object contractNumber;
			protected Object annuitantSIN;
			protected Object annuitantSalutation;
			protected Object annuitantFirstName;
			protected Object annuitantLastName;
			protected Object annuitantAddress1;
			protected Object annuitantAddress2;
			protected Object annuitantCity;
			protected Object annuitantProvince;
			protected Object annuitantPostalCode;

			public Object getContractNumber() {
				return this.contractNumber;
			}

			public void setContractNumber(final Object value) {
				this.contractNumber = value;
			}

			public Object getAnnuitantSIN() {
				return this.annuitantSIN;
			}

			public void setAnnuitantSIN(final Object value) {
				this.annuitantSIN = value;
			}

			public Object getAnnuitantSalutation() {
				return this.annuitantSalutation;
			}

			public void setAnnuitantSalutation(final Object value) {
				this.annuitantSalutation = value;
			}

			public Object getAnnuitantFirstName() {
				return this.annuitantFirstName;
			}

			public void setAnnuitantFirstName(final Object value) {
				this.annuitantFirstName = value;
			}

			public Object getAnnuitantLastName() {
				return this.annuitantLastName;
			}

			public void setAnnuitantLastName(final Object value) {
				this.annuitantLastName = value;
			}

			public Object getAnnuitantAddress1() {
				return this.annuitantAddress1;
			}

			public void setAnnuitantAddress1(final Object value) {
				this.annuitantAddress1 = value;
			}

			public Object getAnnuitantAddress2() {
				return this.annuitantAddress2;
			}

			public void setAnnuitantAddress2(final Object value) {
				this.annuitantAddress2 = value;
			}

			public Object getAnnuitantCity() {
				return this.annuitantCity;
			}

			public void setAnnuitantCity(final Object value) {
				this.annuitantCity = value;
			}

			public Object getAnnuitantProvince() {
				return this.annuitantProvince;
			}

			public void setAnnuitantProvince(final Object value) {
				this.annuitantProvince = value;
			}

			public Object getAnnuitantPostalCode() {
				return this.annuitantPostalCode;
			}

			public void setAnnuitantPostalCode(final Object value) {
				this.annuitantPostalCode = value;
			}
		}

	}

}
