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
 * Java class for T4RSPReturnType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="T4RSPReturnType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="T4RSPSlip" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}T4RSPSlipType" maxOccurs="999999"/>
 *         &lt;element name="T4RSPSummary" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}T4RSPSummaryType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4RSPReturnType", propOrder = {
    "t4RSPSlip",
    "t4RSPSummary"
})
public class T4RSPReturnType implements Serializable {

    // There is no setter, because JAXB fills this field directly on unmarshal. The maxOccurs limit
    // of 999999 is not checked. An empty list writes no T4RSPSlip elements, although the schema
    // needs at least one.
    @XmlElement(name = "T4RSPSlip", required = true)
    protected List<T4RSPSlipType> t4RSPSlip;
    // Required by the schema, but it stays null until it is set.
    @XmlElement(name = "T4RSPSummary", required = true)
    protected T4RSPSummaryType t4RSPSummary;

    /**
     * Gets the value of the t4RSPSlip property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the t4RSPSlip property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getT4RSPSlip().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link T4RSPSlipType }
     *
     *
     */
    public List<T4RSPSlipType> getT4RSPSlip() {
        // Creating the list on first access means this getter never returns null, even on a newly
        // built object.
        if (t4RSPSlip == null) {
            t4RSPSlip = new ArrayList<>();
        }
        // This is the live list, not a copy. Slips added to it become part of this return.
        return this.t4RSPSlip;
    }

    /**
     * Gets the value of the t4RSPSummary property.
     *
     * @return possible object is {@link T4RSPSummaryType }
     *
     */
    public T4RSPSummaryType getT4RSPSummary() {
        return t4RSPSummary;
    }

    /**
     * Sets the value of the t4RSPSummary property.
     *
     * @param value
     *              allowed object is {@link T4RSPSummaryType }
     *
     */
    public void setT4RSPSummary(T4RSPSummaryType value) {
        this.t4RSPSummary = value;
    }

}
