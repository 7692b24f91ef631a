package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Order is fixed: every disp_record element is written before the single ident_record.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5008SlipType", propOrder = {
    "dispRecord",
    "identRecord"
})
public class T5008SlipType
    implements Serializable
{

    // Not required, so a slip may carry no disposition records. An empty list is then written as
    // nothing.
    @XmlElement(name = "disp_record")
    protected List<T5008SlipDispositionType> dispRecord;
    @XmlElement(name = "ident_record", required = true)
    protected T5008SlipIdentificationRecordType identRecord;

    /**
     * Gets the value of the dispRecord property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dispRecord property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDispRecord().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link T5008SlipDispositionType }
     */
    public List<T5008SlipDispositionType> getDispRecord() {
        // The list is created on first access, so this getter never returns null. There is no
        // setter, so records are added through the returned list.
        if (dispRecord == null) {
            dispRecord = new ArrayList<T5008SlipDispositionType>();
        }
        return this.dispRecord;
    }

    /**
     * Identification Record One of these per slip.
     *
     * @return possible object is
     *         {@link T5008SlipIdentificationRecordType }
     *
     */
    public T5008SlipIdentificationRecordType getIdentRecord() {
        return identRecord;
    }

    /**
     * Sets the value of the identRecord property.
     *
     * @param value allowed object is
     *              {@link T5008SlipIdentificationRecordType }
     *
     */
    public void setIdentRecord(T5008SlipIdentificationRecordType value) {
        this.identRecord = value;
    }

}
