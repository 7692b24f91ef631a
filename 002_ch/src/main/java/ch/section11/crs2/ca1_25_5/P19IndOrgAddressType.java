package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * {@code Address} <i>(Adressen)</i>.
 * 
 * {@code P19IndOrgAddressType} ist ein zusammengesetzter Typ, der mindestens eine Adresse enthält.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19IndOrgAddressType", propOrder = {
    "address"
})
public class P19IndOrgAddressType
    implements Serializable
{

    // JAXB fills this field directly. Because there is no setter, callers add addresses through
    // the list that getAddress() returns.
    @XmlElement(name = "Address", required = true)
    protected List<P19AddressType> address;

    /**
     * Gets the value of the address property.
     * 
     * <p>
     * This accessor method returns a reference to the list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is no {@code set} method for the address property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAddress()
     *    .add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link P19AddressType}
     */
    public List<P19AddressType> getAddress() {
        // The list is created on first access, so this getter never returns null. An empty list
        // writes no Address element at all.
        if (address == null) {
            this.address = new ArrayList<>();
        }
        return this.address;
    }

}
