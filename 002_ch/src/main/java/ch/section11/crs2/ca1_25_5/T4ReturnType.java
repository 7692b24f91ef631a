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
 * Java class for T4ReturnType complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * &lt;complexType name="T4ReturnType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="T4Slip" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}T4SlipType" maxOccurs="999999"/>
 *         &lt;element name="T4Summary" type="{http://www.cra-arc.gc.ca/xmlns/cb/2021/t4-CurrentTypes}T4SummaryType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4ReturnType", propOrder = {
    "t4Slip",
    "t4Summary"
})
public class T4ReturnType implements Serializable {

    // There is no setter, because JAXB fills the field directly on unmarshal. The maxOccurs limit
    // of 999999 is not enforced, and an empty list writes no T4Slip elements.
    @XmlElement(name = "T4Slip", required = true)
    protected List<T4SlipType> t4Slip;
    // Required by the schema, but it stays null until it is set.
    @XmlElement(name = "T4Summary", required = true)
    protected T4SummaryType t4Summary;

    /**
     * Gets the value of the t4Slip property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the t4Slip property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getT4Slip().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link T4SlipType }
     *
     *
     */
    public List<T4SlipType> getT4Slip() {
        // Creating the list on first access means the getter never returns null.
        if (t4Slip == null) {
            t4Slip = new ArrayList<>();
        }
        // This is the live list. Changes made through it show up in this return.
        return this.t4Slip;
    }

    /**
     * Gets the value of the t4Summary property.
     *
     * @return possible object is {@link T4SummaryType }
     *
     */
    public T4SummaryType getT4Summary() {
        return t4Summary;
    }

    /**
     * Sets the value of the t4Summary property.
     *
     * @param value
     *              allowed object is {@link T4SummaryType }
     *
     */
    public void setT4Summary(T4SummaryType value) {
        this.t4Summary = value;
    }

}
