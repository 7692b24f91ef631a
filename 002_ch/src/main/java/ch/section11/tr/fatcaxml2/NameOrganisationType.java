/*
 * Carries an organisation's name as the text of its element, with an optional nameType attribute
 * that classifies the name. Equality and hashing use both parts, so two instances built separately
 * with the same text and type count as the same name.
 */
package ch.section11.tr.fatcaxml2;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameOrganisation_Type", namespace = "urn:oecd:ties:stffatcatypes:v2", propOrder = {
    "value"
})
public class NameOrganisationType
    implements Serializable
{

    // With XmlValue the name is the element's text content, so this type can have attributes but
    // no child elements.
    @XmlValue
    protected String value;
    // The value is written as the constant's code text; for example, OECD_207 appears as OECD207.
    // A null nameType leaves the attribute out.
    @XmlAttribute(name = "nameType")
    protected OECDNameTypeEnumType nameType;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the nameType property.
     * 
     * @return
     *     possible object is
     *     {@link OECDNameTypeEnumType }
     *     
     */
    public OECDNameTypeEnumType getNameType() {
        return nameType;
    }

    /**
     * Sets the value of the nameType property.
     * 
     * @param value
     *     allowed object is
     *     {@link OECDNameTypeEnumType }
     *     
     */
    public void setNameType(OECDNameTypeEnumType value) {
        this.nameType = value;
    }

    // Compared by value, so a party cloned or read back from a file matches the one in the form.
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects share a hash. Both fields are
        // mutable, so changing one after the object is used as a hash set entry or map key moves
        // it to a different bucket.
        return Objects.hash(value, nameType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass instead of instanceof, so an instance of any subclass never equals a plain
        // NameOrganisationType, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NameOrganisationType other = (NameOrganisationType) obj;
        // Objects.equals treats two nulls as equal, so two fresh instances with both fields unset
        // compare equal.
        return Objects.equals(value, other.value) && Objects.equals(nameType, other.nameType);
    }

}
