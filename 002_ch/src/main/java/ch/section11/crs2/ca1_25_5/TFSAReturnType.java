package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TFSAReturnType complex type</p>.
 *
 * @noinspection CanBeFinal
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSAReturnType", propOrder = {
        "tfsaslp",
        "tfsasumm"
})
public class TFSAReturnType implements Serializable {

    // Field access means JAXB reads and writes this field directly, not through the getter.
    // propOrder names it, so renaming the field also means updating propOrder. All TFSA_SLP
    // elements are written before TFSA_SUMM.
    @XmlElement(name = "TFSA_SLP", required = true)
    protected List<TFSASlipType> tfsaslp;
    @XmlElement(name = "TFSA_SUMM", required = true)
    protected TFSASummaryType tfsasumm;

    /**
     * Gets the value of the tfsaslp property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tfsaslp property.</p>
     *
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     *    getTFSASLP().add(newItem);
     * </pre>
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link TFSASlipType }</p>
     *
     * @return list of {@link TFSASlipType }
     */
    public List<TFSASlipType> getTFSASLP() {
        // The field stays null until first access or until unmarshalling finds a TFSA_SLP element.
        // Creating the list here means callers never get null. An empty list writes no TFSA_SLP
        // elements even though the element is marked required.
        if (tfsaslp == null) {
            tfsaslp = new ArrayList<>();
        }
        return this.tfsaslp;
    }

    /**
     * <p>Gets the value of the tfsasumm property.</p>
     *
     * @return {@link possible object is TFSASummaryType }
     */
    public TFSASummaryType getTFSASUMM() {
        return tfsasumm;
    }

    /**
     * <p>Sets the value of the tfsasumm property.</p>
     *
     * @param value allowed object is {@link TFSASummaryType }
     */
    public void setTFSASUMM(TFSASummaryType value) {
        this.tfsasumm = value;
    }

}
