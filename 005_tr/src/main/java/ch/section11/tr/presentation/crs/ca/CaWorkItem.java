/*
 * Holds the saved state of a Canada work item, which is read and written as XML through JAXB.
 * Field access means the private fields themselves are bound, so the getters and setters are not
 * part of the mapping. The transmitter and the filer contact are generated schema types, while the
 * other settings are kept as plain strings, plus one Boolean, exactly as they are stored in the
 * file.
 */
package ch.section11.tr.presentation.crs.ca;

import ch.section11.crs2.ca1_25_5.ContactType5;
import ch.section11.crs2.ca1_25_5.TransmitterType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder entries must match the field names exactly and fix the order of the child elements
 * when writing. A field that is renamed or added must be changed here too, or the JAXB context
 * cannot be built.
 */
@XmlRootElement(name = "CA_WorkingItem")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"transmitter",
                      "filerContact",
                      "filerAccountNumber",
                      "oecdFile",
                      "reportTypeCode",
                      "taxYear",
                      "generateIds",
                      "fiSequenceStart",
                      "slipSequenceStart",
                      "partXIXSchema",
                      "cancelReasonCode",
                      "undocumentedAccountTypeCode"})
public class CaWorkItem {

    // The transmitter is the only part set directly by CaPresenter, and the Part XIX presenter
    // fills and reads all the other fields.
    @XmlElement(name = "Transmitter")
    private TransmitterType transmitter;

    @XmlElement(name = "FilerContact")
    private ContactType5 filerContact;
    @XmlElement(name = "FilerAccountNumber")
    private String filerAccountNumber;
    @XmlElement(name = "OecdFile")
    private String oecdFile;
    @XmlElement(name = "ReportTypeCode")
    private String reportTypeCode;
    @XmlElement(name = "TaxYear")
    private String taxYear;
    // A boxed Boolean lets a missing element stay null, which is distinct from false.
    @XmlElement(name = "GenerateIds")
    private Boolean generateIds;
    // The sequence starts and the tax year are kept as text, so whatever was typed is saved and
    // reloaded without being parsed.
    @XmlElement(name = "FiSequenceStart")
    private String fiSequenceStart;
    @XmlElement(name = "SlipSequenceStart")
    private String slipSequenceStart;
    @XmlElement(name = "PartXIXSchema")
    private String partXIXSchema;
    @XmlElement(name = "CancelReasonCode")
    private String cancelReasonCode;
    @XmlElement(name = "UndocumentedAccountTypeCode")
    private String undocumentedAccountTypeCode;

    public TransmitterType getTransmitter() {
        return transmitter;
    }

    public void setTransmitter(TransmitterType transmitter) {
        this.transmitter = transmitter;
    }

    public ContactType5 getFilerContact() {
        return filerContact;
    }

    public void setFilerContact(ContactType5 filerContact) {
        this.filerContact = filerContact;
    }

    public String getFilerAccountNumber() {
        return filerAccountNumber;
    }

    public void setFilerAccountNumber(String filerAccountNumber) {
        this.filerAccountNumber = filerAccountNumber;
    }

    public String getOecdFile() {
        return oecdFile;
    }

    public void setOecdFile(String oecdFile) {
        this.oecdFile = oecdFile;
    }

    public String getReportTypeCode() {
        return reportTypeCode;
    }

    public void setReportTypeCode(String reportTypeCode) {
        this.reportTypeCode = reportTypeCode;
    }

    public String getTaxYear() {
        return taxYear;
    }

    public void setTaxYear(String taxYear) {
        this.taxYear = taxYear;
    }

    // Returns null when the file had no GenerateIds element, so callers must handle null as well
    // as true and false.
    public Boolean getGenerateIds() {
        return generateIds;
    }

    public void setGenerateIds(Boolean generateIds) {
        this.generateIds = generateIds;
    }

    public String getFiSequenceStart() {
        return fiSequenceStart;
    }

    public void setFiSequenceStart(String fiSequenceStart) {
        this.fiSequenceStart = fiSequenceStart;
    }

    public String getSlipSequenceStart() {
        return slipSequenceStart;
    }

    public void setSlipSequenceStart(String slipSequenceStart) {
        this.slipSequenceStart = slipSequenceStart;
    }

    public String getPartXIXSchema() {
        return partXIXSchema;
    }

    public void setPartXIXSchema(String partXIXSchema) {
        this.partXIXSchema = partXIXSchema;
    }

    public String getCancelReasonCode() {
        return cancelReasonCode;
    }

    public void setCancelReasonCode(String cancelReasonCode) {
        this.cancelReasonCode = cancelReasonCode;
    }

    public String getUndocumentedAccountTypeCode() {
        return undocumentedAccountTypeCode;
    }

    public void setUndocumentedAccountTypeCode(String undocumentedAccountTypeCode) {
        this.undocumentedAccountTypeCode = undocumentedAccountTypeCode;
    }

}
