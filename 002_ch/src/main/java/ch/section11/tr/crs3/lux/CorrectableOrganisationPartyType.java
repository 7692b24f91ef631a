package ch.section11.tr.crs3.lux;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         AEOI: Organisation Party data type definition that extends the organisation party data type by including elements
 *         to be used when correcting or deleting data transmitted in a prior file.
 *       
 * 
 * <p>Java-Klasse für CorrectableOrganisationParty_Type complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="CorrectableOrganisationParty_Type"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="{urn:oecd:ties:crs:v3}OrganisationParty_Type"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="DocSpec" type="{urn:oecd:ties:crsstf:v5}DocSpec_Type"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectableOrganisationParty_Type", namespace = "urn:oecd:ties:crs:v3", propOrder = {
        "docSpec"
})
public class CorrectableOrganisationPartyType
        extends OrganisationPartyType
        implements Serializable {

    // Because this type extends OrganisationPartyType, JAXB writes the inherited elements first
    // and DocSpec after them, matching the schema's extension sequence. propOrder lists only this
    // class's own property.
    @XmlElement(name = "DocSpec", namespace = "urn:oecd:ties:crs:v3", required = true)
    protected DocSpecType docSpec;

    /**
     * Ruft den Wert der docSpec-Eigenschaft ab.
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
     * Legt den Wert der docSpec-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link DocSpecType }
     *     
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

}
