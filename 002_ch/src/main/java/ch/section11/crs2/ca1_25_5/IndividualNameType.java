package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IndividualNameType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IndividualNameType", propOrder = {
    "familyName",
    "givenName",
    "nameInitialText"
})
public class IndividualNameType
    implements Serializable
{

    // The field types are the root-element classes FamilyName, GivenName and NameInitialText
    // rather than their base types; the @XmlElement name decides the element written here, and
    // propOrder fixes the order family, given, initial.
    @XmlElement(name = "FamilyName", required = true)
    protected FamilyName familyName;
    // GivenName and NameInitialText are optional; FamilyName alone is marked required.
    @XmlElement(name = "GivenName")
    protected GivenName givenName;
    @XmlElement(name = "NameInitialText")
    protected NameInitialText nameInitialText;

    /**
     * Gets the value of the familyName property.
     * 
     * @return
     *     possible object is
     *     {@link FamilyName }
     *     
     */
    public FamilyName getFamilyName() {
        return familyName;
    }

    /**
     * Sets the value of the familyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link FamilyName }
     *     
     */
    public void setFamilyName(FamilyName value) {
        this.familyName = value;
    }

    /**
     * Gets the value of the givenName property.
     * 
     * @return
     *     possible object is
     *     {@link GivenName }
     *     
     */
    public GivenName getGivenName() {
        return givenName;
    }

    /**
     * Sets the value of the givenName property.
     * 
     * @param value
     *     allowed object is
     *     {@link GivenName }
     *     
     */
    public void setGivenName(GivenName value) {
        this.givenName = value;
    }

    /**
     * Gets the value of the nameInitialText property.
     * 
     * @return
     *     possible object is
     *     {@link NameInitialText }
     *     
     */
    public NameInitialText getNameInitialText() {
        return nameInitialText;
    }

    /**
     * Sets the value of the nameInitialText property.
     * 
     * @param value
     *     allowed object is
     *     {@link NameInitialText }
     *     
     */
    public void setNameInitialText(NameInitialText value) {
        this.nameInitialText = value;
    }

}
