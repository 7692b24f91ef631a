package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike most types here, this one fixes the order: all T5008Slip elements come first, then the
 * single T5008Summary.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5008ReturnType", propOrder = {
    "t5008Slip",
    "t5008Summary"
})
public class T5008ReturnType
    implements Serializable
{

    // Marked required, yet an empty list marshals as no T5008Slip elements at all.
    @XmlElement(name = "T5008Slip", required = true)
    protected List<T5008SlipType> t5008Slip;
    @XmlElement(name = "T5008Summary", required = true)
    protected T5008SummaryType t5008Summary;

    /**
     * Gets the value of the t5008Slip property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the t5008Slip property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getT5008Slip().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link T5008SlipType }
     */
    public List<T5008SlipType> getT5008Slip() {
        // The list is created on first access, so this getter never returns null and a new return
        // yields an empty list. There is no setter, so slips are added through the returned list.
        if (t5008Slip == null) {
            t5008Slip = new ArrayList<T5008SlipType>();
        }
        return this.t5008Slip;
    }

    /**
     * Summary of Totals The totals of all the T5008 slips, reported in the T5008 Summary.
     *
     * @return possible object is
     *         {@link T5008SummaryType }
     *
     */
    public T5008SummaryType getT5008Summary() {
        return t5008Summary;
    }

    /**
     * Sets the value of the t5008Summary property.
     *
     * @param value allowed object is
     *              {@link T5008SummaryType }
     *
     */
    public void setT5008Summary(T5008SummaryType value) {
        this.t5008Summary = value;
    }

}
