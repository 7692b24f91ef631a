/*
 * Models an address as a mixed list of JAXB elements, which may hold a country code, a structured
 * address and a free-text address, plus a legal address type attribute. The typed getters scan
 * this list by element local name and cast the value found. Callers therefore add JAXBElements to
 * getContent() and read them back through these getters.
 */
package ch.section11.tr.crs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Address_Type", namespace = "urn:oecd:ties:commontypesfatcacrs:v1", propOrder = {"content"})
public class AddressType implements Serializable {

    // A single list keeps the elements in the order they appeared in the document. Each entry's
    // QName, not its Java type, tells which kind it is.
    @XmlElementRefs({
            @XmlElementRef(name = "CountryCode", namespace = "urn:oecd:ties:commontypesfatcacrs:v1", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "AddressFix", namespace = "urn:oecd:ties:commontypesfatcacrs:v1", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "AddressFree", namespace = "urn:oecd:ties:commontypesfatcacrs:v1", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> content;
    @XmlAttribute(name = "legalAddressType")
    protected OECDLegalAddressTypeEnumType legalAddressType;

    // Joins the entries with no separator. For example, two entries print as "…CountryCode:
    // CHAddressFree: Main St" run together. Reading through getContent() means an empty list is
    // created if there was none.
    @Override
    public String toString() {
        return "AddressType{" +
                "content=" + getContent().stream()
                .map(jaxbElement -> jaxbElement.getName() + ": " + jaxbElement.getValue())
                .collect(Collectors.joining()) +
                ", legalAddressType=" + legalAddressType +
                '}';
    }

    // Creates the list on first use and returns the live list, so adding to the result changes
    // this address. It never returns null.
    public List<JAXBElement<?>> getContent() {
        if (this.content == null) {
            this.content = new ArrayList<>();
        }

        return this.content;
    }

    public OECDLegalAddressTypeEnumType getLegalAddressType() {
        return legalAddressType;
    }

    public void setLegalAddressType(OECDLegalAddressTypeEnumType value) {
        this.legalAddressType = value;
    }

    // Returns the value of the first entry whose local name is "AddressFix". The namespace is not
    // checked, and any later AddressFix entries are ignored. The result is null when none is
    // present.
    public AddressFixType getFixAddress() {
        for (JAXBElement<?> jaxbElement : getContent()) {
            if (Objects.nonNull(jaxbElement.getName()) && "AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                return (AddressFixType) jaxbElement.getValue();
            }
        }
        return null;
    }

    // Same scan for "AddressFree", returning its text. The result is null if absent.
    public String getFreeAddress() {
        for (JAXBElement<?> jaxbElement : getContent()) {
            if (Objects.nonNull(jaxbElement.getName()) && "AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                return (String) jaxbElement.getValue();
            }
        }
        return null;
    }

    // Skips a CountryCode entry whose value is null and keeps looking. It returns the name() of
    // the first non-null code, or null if there is none.
    public String getCountryCode() {
        for (JAXBElement<?> jaxbElement : getContent()) {
            if (Objects.nonNull(jaxbElement.getName())
                    && "CountryCode".equals(jaxbElement.getName().getLocalPart())
                    && Objects.nonNull(jaxbElement.getValue())) {
                return ((CountryCodeType) jaxbElement.getValue()).name();
            }
        }
        return null;
    }
}
