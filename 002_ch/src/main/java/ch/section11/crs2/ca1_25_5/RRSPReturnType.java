package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RRSPReturnType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RRSPReturnType", propOrder = {
    "rrspcntrbslp",
    "rrspcntrbsumm"
})
public class RRSPReturnType implements Serializable {

    // Unlike the other types, this one has a fixed propOrder, so the slips are written before the
    // summary. propOrder lists these Java field names, so renaming a field needs the same change
    // there.
    @XmlElement(name = "RRSP_CNTRB_SLP", required = true)
    protected List<RRSPSlipType> rrspcntrbslp;
    @XmlElement(name = "RRSP_CNTRB_SUMM", required = true)
    protected RRSPSummaryType rrspcntrbsumm;

    /**
     * Gets the value of the rrspcntrbslp property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rrspcntrbslp property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getRRSPCNTRBSLP().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link RRSPSlipType }
     * 
     * 
     */
    public List<RRSPSlipType> getRRSPCNTRBSLP() {
        // The list is created on first use, so this getter never returns null and callers add
        // slips to it directly. An empty list writes no slip elements, even though they are marked
        // required.
        if (rrspcntrbslp == null) {
            rrspcntrbslp = new ArrayList<>();
        }
        return this.rrspcntrbslp;
    }

    /**
     * Gets the value of the rrspcntrbsumm property.
     * 
     * @return
     *     possible object is
     *     {@link RRSPSummaryType }
     *     
     */
    public RRSPSummaryType getRRSPCNTRBSUMM() {
        return rrspcntrbsumm;
    }

    /**
     * Sets the value of the rrspcntrbsumm property.
     * 
     * @param value
     *     allowed object is
     *     {@link RRSPSummaryType }
     *     
     */
    public void setRRSPCNTRBSUMM(RRSPSummaryType value) {
        this.rrspcntrbsumm = value;
    }

}
