/*
 * Describes one record-level error: an optional report type, the DocRefId of the record, a
 * record-level error code, zero or more field errors and an optional requested action.
 * FATCARecordErrorFIGrpType keeps a list of these. Output follows propOrder, so FieldErrorGrp
 * elements always come after RecordLevelErrorCd and before ActionRequestedGrp. Every member is
 * optional in the binding, so an instance with nothing set marshals to an empty element.
 */
package ch.section11.tr.notify.valid.v2_3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FATCARecordErrorDetailGrpType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FATCARecordErrorDetailGrpType", propOrder = {
    "fatcaReportTypeCd",
    "docRefId",
    "recordLevelErrorCd",
    "fieldErrorGrp",
    "actionRequestedGrp"
})
public class FATCARecordErrorDetailGrpType {

    // The enum is bound as xs:string, and its XML text is the constant name, for example
    // ACCOUNT_REPORT.
    @XmlElement(name = "FATCAReportTypeCd")
    @XmlSchemaType(name = "string")
    protected FATCAReportTypeCdType fatcaReportTypeCd;
    // A text reference to the record concerned, checked for neither format nor uniqueness.
    @XmlElement(name = "DocRefId")
    protected String docRefId;
    // The code stays a plain string rather than an enum, so any value read from input is kept
    // unchanged.
    @XmlElement(name = "RecordLevelErrorCd")
    protected String recordLevelErrorCd;
    // Holds the repeated FieldErrorGrp elements, one per list entry, written in list order. The
    // field stays null until first accessed.
    @XmlElement(name = "FieldErrorGrp")
    protected List<FieldErrorGrpType> fieldErrorGrp;
    @XmlElement(name = "ActionRequestedGrp")
    protected ActionRequestedGrpType actionRequestedGrp;

    /**
     * Gets the value of the fatcaReportTypeCd property.
     * 
     * @return
     *     possible object is
     *     {@link FATCAReportTypeCdType }
     *     
     */
    public FATCAReportTypeCdType getFATCAReportTypeCd() {
        return fatcaReportTypeCd;
    }

    /**
     * Sets the value of the fatcaReportTypeCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link FATCAReportTypeCdType }
     *     
     */
    public void setFATCAReportTypeCd(FATCAReportTypeCdType value) {
        this.fatcaReportTypeCd = value;
    }

    /**
     * Gets the value of the docRefId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocRefId() {
        return docRefId;
    }

    /**
     * Sets the value of the docRefId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocRefId(String value) {
        this.docRefId = value;
    }

    /**
     * Gets the value of the recordLevelErrorCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRecordLevelErrorCd() {
        return recordLevelErrorCd;
    }

    /**
     * Sets the value of the recordLevelErrorCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRecordLevelErrorCd(String value) {
        this.recordLevelErrorCd = value;
    }

    /**
     * Gets the value of the fieldErrorGrp property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fieldErrorGrp property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FieldErrorGrpType }
     * 
     * 
     */
    public List<FieldErrorGrpType> getFieldErrorGrp() {
        // The first call replaces null with an empty ArrayList, and later calls return that same
        // list, so adding to the result is how entries get attached. Example: two adds give two
        // FieldErrorGrp elements in the order they were added. With none added, the output has no
        // FieldErrorGrp at all.
        if (fieldErrorGrp == null) {
            fieldErrorGrp = new ArrayList<FieldErrorGrpType>();
        }
        return this.fieldErrorGrp;
    }

    /**
     * Gets the value of the actionRequestedGrp property.
     * 
     * @return
     *     possible object is
     *     {@link ActionRequestedGrpType }
     *     
     */
    public ActionRequestedGrpType getActionRequestedGrp() {
        return actionRequestedGrp;
    }

    /**
     * Sets the value of the actionRequestedGrp property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionRequestedGrpType }
     *     
     */
    public void setActionRequestedGrp(ActionRequestedGrpType value) {
        this.actionRequestedGrp = value;
    }

}
