/*
 * An address whose body is a single ordered list of named JAXB elements rather than separate
 * fields, plus an optional legal-address-type attribute. Each list entry carries its own element
 * name, which tells JAXB whether it is a CountryCode, an AddressFree or an AddressFix. The list
 * keeps document order on both read and write, and this class does not check how many of each kind
 * appear or in what order.
 */
package ch.section11.tr.crs2.hk;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Address_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Address_Type", propOrder = {
    "content"
})
public class AddressType {

    // JAXB matches each entry by element name and namespace, so a new entry must be a JAXBElement
    // carrying one of these three names in this namespace, with a value of the matching type.
    @XmlElementRefs({
        @XmlElementRef(name = "CountryCode", namespace = "http://www.ird.gov.hk/AEOI/crs/v2", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "AddressFree", namespace = "http://www.ird.gov.hk/AEOI/crs/v2", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "AddressFix", namespace = "http://www.ird.gov.hk/AEOI/crs/v2", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> content;
    // Written as an attribute on the address element. When null, the attribute is omitted.
    @XmlAttribute(name = "legalAddressType")
    protected OECDLegalAddressTypeEnumType legalAddressType;

    /**
     * Gets the rest of the content model. 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link CountryCodeType }{@code >}, {@link JAXBElement }{@code <}{@link AddressFreeType }{@code >}, {@link JAXBElement }{@code <}{@link AddressFixType }{@code >}
     * 
     * 
     */
    public List<JAXBElement<?>> getContent() {
        // Creates the list lazily, so the getter never returns null and changes to the returned
        // list change this object directly.
        if (content == null) {
            content = new ArrayList<JAXBElement<?>>();
        }
        return this.content;
    }

    /**
     * Gets the value of the legalAddressType property.
     * 
     * @return
     *     possible object is
     *     {@link OECDLegalAddressTypeEnumType }
     *     
     */
    public OECDLegalAddressTypeEnumType getLegalAddressType() {
        return legalAddressType;
    }

    /**
     * Sets the value of the legalAddressType property.
     * 
     * @param value
     *     allowed object is
     *     {@link OECDLegalAddressTypeEnumType }
     *     
     */
    public void setLegalAddressType(OECDLegalAddressTypeEnumType value) {
        this.legalAddressType = value;
    }

}
