/*
 * Address that keeps its children as a list of JAXB elements, so CountryCode, AddressFix and
 * AddressFree entries keep the order and mix they had in the XML. It also has an optional
 * legalAddressType attribute.
 */
package ch.section11.tr.crs2.fi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Address_Type", propOrder = {
    "content"
})
public class AddressType
    implements Serializable
{

    // Each list entry wraps its value in a JAXBElement whose name says which of the three elements
    // it is. Callers tell entries apart by getName().getLocalPart(). To add an entry, build a
    // JAXBElement with the matching element name and namespace.
    @XmlElementRefs({
        @XmlElementRef(name = "CountryCode", namespace = "http://www.vero.fi/schemas/keruuskeema", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "AddressFix", namespace = "http://www.vero.fi/schemas/keruuskeema", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "AddressFree", namespace = "http://www.vero.fi/schemas/keruuskeema", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> content;
    @XmlAttribute(name = "legalAddressType")
    protected OECDLegalAddressTypeEnumType legalAddressType;

    /**
     * Gets the value of the content property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the content property.
     * 
     */
    public List<JAXBElement<?>> getContent() {
        // Created lazily, so the getter never returns null; entries added to the returned list are
        // marshalled in list order.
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
