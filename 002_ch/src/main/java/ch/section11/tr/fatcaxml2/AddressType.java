/*
 * Binds one address as a mixed list of CountryCode, AddressFix and AddressFree elements, kept as
 * JAXBElement wrappers in document order, plus an optional legalAddressType attribute. The
 * instance getters pick the first structured part or the first free text by element local name.
 * The static helpers build display strings from an address list. fixField and freeAddress take the
 * first address that has the wanted part, the reporting helpers join parts with " / ", and
 * addressCountry reads only the first address. Every helper returns "" rather than null.
 */
package ch.section11.tr.fatcaxml2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Address_Type", namespace = "urn:oecd:ties:stffatcatypes:v2", propOrder = {
    "content"
})
public class AddressType
    implements Serializable
{

    // Element references keep the three child kinds in one list, in their XML order. Each entry's
    // name says which kind it is, so code must test the name before casting the value.
    @XmlElementRefs({
        @XmlElementRef(name = "CountryCode", namespace = "urn:oecd:ties:stffatcatypes:v2", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "AddressFix", namespace = "urn:oecd:ties:stffatcatypes:v2", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "AddressFree", namespace = "urn:oecd:ties:stffatcatypes:v2", type = JAXBElement.class, required = false)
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
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContent().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link ?}{@code >} }
     * 
     * 
     */
    public List<JAXBElement<?>> getContent() {
        // Lazy creation also runs when getFixAddress or getFreeAddress is called, so just reading
        // an address can leave an empty list where null was.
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

    // Read helpers over an address list for display, shared by persons and organisations. Only the
    // first AddressFix and the first AddressFree of the list are read; a missing part gives "".

    static String fixField(List<AddressType> addresses, Function<AddressFixType, String> getter) {
        // fix is overwritten on each pass and kept only when non-null. After the loop it is the
        // first AddressFix found, or null if there is none. For example, for [no fix, fix with
        // street "Main 1"], the getter reads "Main 1".
        AddressFixType fix = null;
        if (addresses != null) {
            for (AddressType address : addresses) {
                fix = (address == null) ? null : address.getFixAddress();
                if (fix != null) {
                    break;
                }
            }
        }
        // A null list, a missing AddressFix and a null field all end as "", which join then drops.
        String retVal = (fix == null) ? null : getter.apply(fix);
        return (retVal == null) ? "" : retVal;
    }

    // Returns the free text of the first address that has one; addresses without it, or with null
    // text, are skipped.
    static String freeAddress(List<AddressType> addresses) {
        if (addresses != null) {
            for (AddressType address : addresses) {
                String free = (address == null) ? null : address.getFreeAddress();
                if (free != null) {
                    return free;
                }
            }
        }
        return "";
    }

    /**
     * Street, PO box, building, suite, floor and the free text, the empty parts left out, joined
     * with " / ".
     */
    static String reportingStreet(List<AddressType> addresses) {
        // The free text may come from a different address than the structured parts, because each
        // is found separately. For example, street "Main 1", no POB, building "B", no suite or
        // floor, and free text "c/o X" give "Main 1 / B / c/o X".
        return join(fixField(addresses, AddressFixType::getStreet), fixField(addresses, AddressFixType::getPOB),
                fixField(addresses, AddressFixType::getBuildingIdentifier),
                fixField(addresses, AddressFixType::getSuiteIdentifier),
                fixField(addresses, AddressFixType::getFloorIdentifier), freeAddress(addresses));
    }

    /**
     * District name and country subentity, the empty parts left out, joined with " / ".
     */
    static String reportingDistrict(List<AddressType> addresses) {
        // For example, an empty district with subentity "ZH" gives "ZH", and two empty parts give
        // "".
        return join(fixField(addresses, AddressFixType::getDistrictName),
                fixField(addresses, AddressFixType::getCountrySubentity));
    }

    /**
     * The country code of the first address, or "".
     */
    static String addressCountry(List<AddressType> addresses) {
        // Unlike the other helpers, this reads only the first address. A CountryCode in a later
        // address is ignored, and a null first entry gives "".
        if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null) {
            for (JAXBElement<?> element : addresses.get(0).getContent()) {
                if ("CountryCode".equals(element.getName().getLocalPart()) && element.getValue() != null) {
                    return ((CountryCodeType) element.getValue()).value();
                }
            }
        }
        return "";
    }

    private static String join(String... parts) {
        // Parts must be non-null, which holds because fixField and freeAddress never return null.
        // Empty parts are removed before joining, so no doubled separators appear.
        return Arrays.stream(parts).filter(part -> !part.isEmpty()).collect(Collectors.joining(" / "));
    }

    /**
     * The first AddressFix of this address, or null.
     */
    public AddressFixType getFixAddress() {
        for (JAXBElement<?> element : getContent()) {
            // Matches on the local name alone, ignoring the namespace, and skips null entries. The
            // cast relies on AddressFix elements always carrying an AddressFixType.
            if (element != null && "AddressFix".equals(element.getName().getLocalPart())) {
                return (AddressFixType) element.getValue();
            }
        }
        return null;
    }

    /**
     * The first AddressFree text of this address, or null.
     */
    public String getFreeAddress() {
        for (JAXBElement<?> element : getContent()) {
            if (element != null && "AddressFree".equals(element.getName().getLocalPart())) {
                // The first AddressFree wins even if its text is null, so a later AddressFree in
                // the same address is never seen.
                return (String) element.getValue();
            }
        }
        return null;
    }

}
