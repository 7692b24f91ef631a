/*
 * Extends the organisation party with a filer category and a DocSpec that go to XML, plus two
 * transient fields, an id and an internal role, that stay in memory only. Equality and the hash
 * code both use name, TIN, filer category and internal role. Two parties that differ only in
 * DocSpec or id therefore compare equal, which matters when they are used as map keys or in sets.
 */
package ch.section11.tr.cw.t;

import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.EqualsBuilder;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableOrganisationParty_Type", propOrder = {
    "filerCategory",
    "docSpec"})
public class CorrectableOrganisationPartyType extends OrganisationPartyType implements Serializable {
	
	// Optional, so it may be null, and it still takes part in equality.
	@XmlElement(name = "FilerCategory")
    @XmlSchemaType(name = "string")
    protected FatcaFilerCategoryEnumType filerCategory;
	@XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
	
	// Transient id. It is not marshalled and is not used by equals or hashCode.
	@XmlTransient
    private String id;
	// Role marker such as SPONSOR. CorrectableAccountReportType.setSponsor fills it when it is
	// null, and Link reads it to tell sponsor from intermediary. Being transient, it is null on
	// freshly unmarshalled objects.
	@XmlTransient
    private CorrectOrgaTypeEnum internalType;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CorrectOrgaTypeEnum getInternalType() {
		return internalType;
	}

	public void setInternalType(CorrectOrgaTypeEnum internalType) {
		this.internalType = internalType;
	}
	
	// Must stay in step with equals: it uses the same four fields, each null adding 0, combined
	// with the usual 31 multiplier. Changing one method without the other breaks hash-based
	// collections.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((filerCategory == null) ? 0 : filerCategory.hashCode());
		result = prime * result + ((internalType == null) ? 0 : internalType.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((tin == null) ? 0 : tin.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a plain instance,
		// even with identical fields.
		if (getClass() != obj.getClass())
			return false;
		CorrectableOrganisationPartyType other = (CorrectableOrganisationPartyType) obj;
		EqualsBuilder eb = new EqualsBuilder();
		// Compares this object's fields against the other object's getters. EqualsBuilder counts
		// two nulls as equal.
		eb.append(name, other.getName()).append(tin, other.getTIN()).append(filerCategory, other.getFilerCategory()).append(internalType, other.getInternalType());
		        
		return eb.isEquals();
	}

	/**
     * Gets the value of the filerCategory property.
     *
     */
    public FatcaFilerCategoryEnumType getFilerCategory() {
        return filerCategory;
    }

    /**
     * Sets the value of the filerCategory property.
     *
     */
    public void setFilerCategory(FatcaFilerCategoryEnumType value) {
        this.filerCategory = value;
    }

    /**
     * Gets the value of the docSpec property.
     *
     */
    public DocSpecType getDocSpec() {
        return docSpec;
    }

    /**
     * Sets the value of the docSpec property.
     *
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }
}
