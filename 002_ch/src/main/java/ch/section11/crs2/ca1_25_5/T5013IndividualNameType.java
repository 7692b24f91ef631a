package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fixed sequence: family name, then given name, then initial. Changing propOrder changes the XML
 * element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5013IndividualNameType", propOrder = {
    "familyName",
    "givenName",
    "nameInitialText"
})
public class T5013IndividualNameType
    implements Serializable
{

    // Only the family name is required. The given name and initial may be null and are then
    // omitted.
    @XmlElement(name = "FamilyName", required = true)
    protected String familyName;
    @XmlElement(name = "GivenName")
    protected String givenName;
    // The initial has its own type, NameInitialText, rather than being a plain string.
    @XmlElement(name = "NameInitialText")
    protected NameInitialText nameInitialText;

    /**
     * Family name
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getFamilyName() {
        return familyName;
    }

    /**
     * Sets the value of the familyName property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setFamilyName(String value) {
        this.familyName = value;
    }

    /**
     * Given name (optional)
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getGivenName() {
        return givenName;
    }

    /**
     * Sets the value of the givenName property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setGivenName(String value) {
        this.givenName = value;
    }

    /**
     * Name initial (optional)
     *
     * @return possible object is
     *         {@link NameInitialText }
     *
     */
    public NameInitialText getNameInitialText() {
        return nameInitialText;
    }

    /**
     * Sets the value of the nameInitialText property.
     *
     * @param value allowed object is
     *              {@link NameInitialText }
     *
     */
    public void setNameInitialText(NameInitialText value) {
        this.nameInitialText = value;
    }

}
