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
 * Java class for T4RIFReturnType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="T4RIFReturnType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="T4RIFSlip" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}T4RIFSlipType" maxOccurs="999999"/>
 *         &lt;element name="T4RIFSummary" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}T4RIFSummaryType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4RIFReturnType", propOrder = {
    "t4RIFSlip",
    "t4RIFSummary"
})
public class T4RIFReturnType implements Serializable {

    // There is no setter for this list. On unmarshal, JAXB fills the field directly. The maxOccurs
    // limit of 999999 is not enforced by the list. An empty list writes no T4RIFSlip elements,
    // even though the schema needs at least one.
    @XmlElement(name = "T4RIFSlip", required = true)
    protected List<T4RIFSlipType> t4RIFSlip;
    // This element is required by the schema, but it stays null until it is set.
    @XmlElement(name = "T4RIFSummary", required = true)
    protected T4RIFSummaryType t4RIFSummary;

    /**
     * Gets the value of the t4RIFSlip property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the t4RIFSlip property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getT4RIFSlip().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link T4RIFSlipType }
     *
     *
     */
    public List<T4RIFSlipType> getT4RIFSlip() {
        // Creating the list on first access means this getter never returns null. The first call
        // on a fresh object replaces null with an empty ArrayList.
        if (t4RIFSlip == null) {
            t4RIFSlip = new ArrayList<>();
        }
        // This is the live list, not a copy. Callers add slips by calling add on the returned
        // list.
        return this.t4RIFSlip;
    }

    /**
     * Gets the value of the t4RIFSummary property.
     *
     * @return possible object is {@link T4RIFSummaryType }
     *
     */
    public T4RIFSummaryType getT4RIFSummary() {
        return t4RIFSummary;
    }

    /**
     * Sets the value of the t4RIFSummary property.
     *
     * @param value
     *              allowed object is {@link T4RIFSummaryType }
     *
     */
    public void setT4RIFSummary(T4RIFSummaryType value) {
        this.t4RIFSummary = value;
    }

}
