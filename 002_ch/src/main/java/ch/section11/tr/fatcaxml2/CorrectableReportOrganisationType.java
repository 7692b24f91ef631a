/*
 * Describes an organisation party as written in a report, adding an optional filer category and a
 * required DocSpec to the fields inherited from OrganisationPartyType. It also carries two
 * in-memory values, id and internalType, that JAXB skips. The same type serves as the reporting FI
 * of a FatcaType and as the sponsor or intermediary of a reporting group, which is why equality
 * includes internalType.
 */
package ch.section11.tr.fatcaxml2;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists only this class's two elements. JAXB writes a superclass's elements before a
 * subclass's, so the inherited ones come first in the output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableReportOrganisation_Type", propOrder = {
    "filerCategory",
    "docSpec"
})
public class CorrectableReportOrganisationType
    extends OrganisationPartyType
    implements Serializable
{

    // Not required and with no default, so it is null when absent from the input and is then left
    // out when written.
    @XmlElement(name = "FilerCategory")
    @XmlSchemaType(name = "string")
    protected FatcaFilerCategoryEnumType filerCategory;
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    // id and internalType are never marshalled. internalType tells the account report link whether
    // this party is the sponsor or the intermediary.
    @XmlTransient
    protected String id;
    @XmlTransient
    protected CorrectOrgaTypeEnum internalType;

    /**
     * Gets the value of the filerCategory property.
     * 
     * @return
     *     possible object is
     *     {@link FatcaFilerCategoryEnumType }
     *     
     */
    public FatcaFilerCategoryEnumType getFilerCategory() {
        return filerCategory;
    }

    /**
     * Sets the value of the filerCategory property.
     * 
     * @param value
     *     allowed object is
     *     {@link FatcaFilerCategoryEnumType }
     *     
     */
    public void setFilerCategory(FatcaFilerCategoryEnumType value) {
        this.filerCategory = value;
    }

    /**
     * Gets the value of the docSpec property.
     * 
     * @return
     *     possible object is
     *     {@link DocSpecType }
     *     
     */
    public DocSpecType getDocSpec() {
        return docSpec;
    }

    /**
     * Sets the value of the docSpec property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocSpecType }
     *     
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    public CorrectOrgaTypeEnum getInternalType() {
        return internalType;
    }

    public void setInternalType(CorrectOrgaTypeEnum internalType) {
        this.internalType = internalType;
    }

    // Compared on name, TIN, filer category and internal type, as the CW party is. docSpec and id
    // are left out, so a clone whose DocRefID was generated still matches its party in the form.
    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so two equal parties always share a hash
        // code and behave consistently as set entries or map keys.
        return Objects.hash(getName(), getTIN(), filerCategory, internalType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass() rather than instanceof, so an instance of a subclass never equals an
        // instance of this class, even with the same values.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        CorrectableReportOrganisationType other = (CorrectableReportOrganisationType) obj;
        // Objects.equals lets filerCategory and internalType both be null and still match. Two
        // parties with the same name, TIN and category, one SPONSOR and one INTERMEDIARY, are
        // unequal.
        return getName().equals(other.getName()) && getTIN().equals(other.getTIN())
                && Objects.equals(filerCategory, other.filerCategory) && Objects.equals(internalType, other.internalType);
    }

}
