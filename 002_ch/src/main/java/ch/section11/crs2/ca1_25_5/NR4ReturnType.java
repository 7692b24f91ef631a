package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The sequence is fixed: all NR4Slip elements come first, then the single NR4Summary.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NR4ReturnType", propOrder = {
    "nr4Slip",
    "nr4Summary"
})
public class NR4ReturnType
    implements Serializable
{

    // There is no setter for this list. Callers add to the list the getter returns, and
    // unmarshalling fills the field directly.
    @XmlElement(name = "NR4Slip")
    protected List<NR4SlipType> nr4Slip;
    // The summary is required by the annotation only. A null value is omitted on output rather
    // than rejected.
    @XmlElement(name = "NR4Summary", required = true)
    protected NR4SummaryType nr4Summary;

    /**
     * Gets the value of the nr4Slip property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nr4Slip property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNR4Slip().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NR4SlipType }
     * 
     * 
     */
    public List<NR4SlipType> getNR4Slip() {
        // The list is created lazily, so this getter never returns null. With no slips it returns
        // an empty, modifiable list.
        if (nr4Slip == null) {
            nr4Slip = new ArrayList<NR4SlipType>();
        }
        return this.nr4Slip;
    }

    /**
     * Gets the value of the nr4Summary property.
     * 
     * @return
     *     possible object is
     *     {@link NR4SummaryType }
     *     
     */
    public NR4SummaryType getNR4Summary() {
        return nr4Summary;
    }

    /**
     * Sets the value of the nr4Summary property.
     * 
     * @param value
     *     allowed object is
     *     {@link NR4SummaryType }
     *     
     */
    public void setNR4Summary(NR4SummaryType value) {
        this.nr4Summary = value;
    }

}
