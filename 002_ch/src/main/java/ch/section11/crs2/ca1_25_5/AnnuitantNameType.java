package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The family and given names are marked required, and the initial is optional. The order of the
 * three elements is open.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnnuitantNameType", propOrder = {

})
public class AnnuitantNameType implements Serializable {

    @XmlElement(name = "FamilyName", required = true)
    protected String familyName;
    @XmlElement(name = "GivenName", required = true)
    protected String givenName;
    // When this field is null its element is omitted. No length or character check is applied to
    // any of the names.
    @XmlElement(name = "NameInitialText")
    protected String nameInitialText;

    /**
     * Gets the value of the familyName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFamilyName() {
        return familyName;
    }

    /**
     * Sets the value of the familyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFamilyName(String value) {
        this.familyName = value;
    }

    /**
     * Gets the value of the givenName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGivenName() {
        return givenName;
    }

    /**
     * Sets the value of the givenName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGivenName(String value) {
        this.givenName = value;
    }

    /**
     * Gets the value of the nameInitialText property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNameInitialText() {
        return nameInitialText;
    }

    /**
     * Sets the value of the nameInitialText property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNameInitialText(String value) {
        this.nameInitialText = value;
    }

}
