/*
 * Groups the record errors reported for one reporting FI, identified by its GIIN text and an
 * optional name. Each FATCARecordErrorGrpType holds a list of these, and each one holds its own
 * list of FATCARecordErrorDetailGrpType entries. Errors therefore nest from the notification's
 * error group, through FI groups, down to single records.
 */
package ch.section11.tr.notify.valid.v2_5;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FATCARecordErrorFIGrpType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FATCARecordErrorFIGrpType", propOrder = {
    "reportingFIGIIN",
    "reportingFINm",
    "fatcaRecordErrorDetailGrp"
})
public class FATCARecordErrorFIGrpType {

    // The only required element here. With no schema set, a null value is still omitted on output
    // rather than rejected.
    @XmlElement(name = "ReportingFIGIIN", required = true)
    protected String reportingFIGIIN;
    // Optional name text; null leaves the element out.
    @XmlElement(name = "ReportingFINm")
    protected String reportingFINm;
    // The unmarshaller fills this in document order, so index 0 is the first detail element read.
    @XmlElement(name = "FATCARecordErrorDetailGrp")
    protected List<FATCARecordErrorDetailGrpType> fatcaRecordErrorDetailGrp;

    /**
     * Gets the value of the reportingFIGIIN property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReportingFIGIIN() {
        return reportingFIGIIN;
    }

    /**
     * Sets the value of the reportingFIGIIN property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReportingFIGIIN(String value) {
        this.reportingFIGIIN = value;
    }

    /**
     * Gets the value of the reportingFINm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReportingFINm() {
        return reportingFINm;
    }

    /**
     * Sets the value of the reportingFINm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReportingFINm(String value) {
        this.reportingFINm = value;
    }

    /**
     * Gets the value of the fatcaRecordErrorDetailGrp property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fatcaRecordErrorDetailGrp property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FATCARecordErrorDetailGrpType }
     * 
     * 
     */
    public List<FATCARecordErrorDetailGrpType> getFATCARecordErrorDetailGrp() {
        // The null check makes the first call create the list. Later calls return that same
        // instance, so additions made through any earlier reference are kept.
        if (fatcaRecordErrorDetailGrp == null) {
            fatcaRecordErrorDetailGrp = new ArrayList<FATCARecordErrorDetailGrpType>();
        }
        return this.fatcaRecordErrorDetailGrp;
    }

}
