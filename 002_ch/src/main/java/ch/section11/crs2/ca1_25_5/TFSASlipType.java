package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TFSASlipType complex type</p>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TFSASlipType", propOrder = {
        "tfsatrans",
        "tfsaident"
})
public class TFSASlipType implements Serializable {

    // TFSA_TRANS elements are written before TFSA_IDENT, as propOrder lists them. The list is not
    // required, so a slip with no transactions is valid to write.
    @XmlElement(name = "TFSA_TRANS")
    protected List<TFSASlipTransactionType> tfsatrans;
    @XmlElement(name = "TFSA_IDENT", required = true)
    protected TFSASlipIdentificationRecordType tfsaident;

    /**
     * <p>Gets the value of the tfsatrans property.</p>
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tfsatrans property.</p>
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     *    getTFSATRANS().add(newItem);
     * </pre>
     * <p>Objects of the following type(s) are allowed in the list
     * {@link TFSASlipTransactionType }</p>
     * @return list of {@link TFSASlipTransactionType }
     */
    public List<TFSASlipTransactionType> getTFSATRANS() {
        // The list is created on first access, so callers never get null. Adding to the returned
        // list is the only way to add transactions.
        if (tfsatrans == null) {
            tfsatrans = new ArrayList<>();
        }
        return this.tfsatrans;
    }

    /**
     * <p>Gets the value of the tfsaident property.</p>
     * @return {@link possible object is TFSASlipIdentificationRecordType }
     */
    public TFSASlipIdentificationRecordType getTFSAIDENT() {
        return tfsaident;
    }

    /**
     * <p>Sets the value of the tfsaident property.</p>
     * @param value allowed object is {@link TFSASlipIdentificationRecordType }
     */
    public void setTFSAIDENT(TFSASlipIdentificationRecordType value) {
        this.tfsaident = value;
    }

}
