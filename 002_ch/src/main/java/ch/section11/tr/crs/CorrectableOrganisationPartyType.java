package ch.section11.tr.crs;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB writes the inherited OrganisationParty elements first, then DocSpec. That is why propOrder
 * here lists only docSpec.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableOrganisationParty_Type", propOrder = {"docSpec"})
public class CorrectableOrganisationPartyType extends OrganisationPartyType implements Serializable {
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;

    @Override
    public String toString() {
        // The fields after docSpec are protected fields inherited from OrganisationPartyType.
        return "CorrectableOrganisationPartyType{" +
                "docSpec=" + docSpec +
                ", resCountryCode=" + resCountryCode +
                ", in=" + in +
                ", name=" + name +
                ", address=" + address +
                '}';
    }

    public DocSpecType getDocSpec() {
        return docSpec;
    }

    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }
}
