/*
 * Holds an address split into province, city, district and post code, all optional strings, as the
 * AddressFixCN_Type XML element. JAXB binds the fields directly and writes them in propOrder,
 * leaving out each null one, so an empty object marshals to an element with no children.
 */
package ch.section11.tr.crs.cn;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddressFixCN_Type", propOrder = {
    "province",
    "cityCN",
    "districtName",
    "postCode"
})
public class AddressFixCNType
    implements Serializable
{

    // The four parts are independent; nothing requires a province before a city or a post code.
    @XmlElement(name = "Province")
    protected String province;
    @XmlElement(name = "CityCN")
    protected String cityCN;
    @XmlElement(name = "DistrictName")
    protected String districtName;
    // Kept as a String, so leading zeros survive; for example, 010020 stays six characters.
    @XmlElement(name = "PostCode")
    protected String postCode;

    /**
     * Gets the value of the province property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProvince() {
        return province;
    }

    /**
     * Sets the value of the province property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProvince(String value) {
        // Setters store input unchanged, including null, which drops the element on the next
        // marshal.
        this.province = value;
    }

    /**
     * Gets the value of the cityCN property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCityCN() {
        return cityCN;
    }

    /**
     * Sets the value of the cityCN property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCityCN(String value) {
        // Writes the CityCN element; this class has no separate English city field.
        this.cityCN = value;
    }

    /**
     * Gets the value of the districtName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDistrictName() {
        return districtName;
    }

    /**
     * Sets the value of the districtName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDistrictName(String value) {
        // Stores the district name as given; the same element name appears in AddressFixENType,
        // but the two classes share no code.
        this.districtName = value;
    }

    /**
     * Gets the value of the postCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostCode() {
        return postCode;
    }

    /**
     * Sets the value of the postCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostCode(String value) {
        this.postCode = value;
    }

}
