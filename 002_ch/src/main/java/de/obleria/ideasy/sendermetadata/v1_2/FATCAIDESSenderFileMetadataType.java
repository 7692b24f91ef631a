/*
 * Holds the metadata of one sender file as a JAXB-bound bean. Field access is chosen, so every
 * field maps straight to an XML element, and JAXB neither needs nor calls the getters and setters.
 * The propOrder list fixes the order in which the elements are written. It must name every bound
 * field exactly, or JAXB rejects the class when a context is built. ObjectFactory creates
 * instances and wraps one as the root element, and package-info puts all elements into one
 * qualified namespace. The accessors copy values in and out with no checks, so any value is
 * accepted until schema validation runs.
 */
package de.obleria.ideasy.sendermetadata.v1_2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for FATCAIDESSenderFileMetadataType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FATCAIDESSenderFileMetadataType", propOrder = {
    "fatcaEntitySenderId",
    "fatcaEntityReceiverId",
    "fatcaEntCommunicationTypeCd",
    "senderFileId",
    "fileFormatCd",
    "binaryEncodingSchemeCd",
    "fileCreateTs",
    "taxYear",
    "fileRevisionInd",
    "originalIDESTransmissionId",
    "senderContactEmailAddressTxt"
})
public class FATCAIDESSenderFileMetadataType {

    // Marked required, but that only shapes the schema view of the element. Nothing in this class
    // refuses a null, and JAXB leaves a null element out when writing.
    @XmlElement(name = "FATCAEntitySenderId", required = true)
    protected String fatcaEntitySenderId;
    // A plain string with no format check here; per propOrder it is written second, right after
    // the sender id.
    @XmlElement(name = "FATCAEntityReceiverId", required = true)
    protected String fatcaEntityReceiverId;
    // Enum-typed, so from Java only the constants of that enum can be set.
    @XmlElement(name = "FATCAEntCommunicationTypeCd", required = true)
    protected FATCAEntCommunicationTypeCdType fatcaEntCommunicationTypeCd;
    // Required string stored as given, so no trimming, format or uniqueness check happens here.
    @XmlElement(name = "SenderFileId", required = true)
    protected String senderFileId;
    // Optional: left null, the FileFormatCd element is not written at all. When set, it holds one
    // of the FileFormatCdType constants, written by its name, such as XML.
    @XmlElement(name = "FileFormatCd")
    protected FileFormatCdType fileFormatCd;
    // Optional enum like the file format; a null value omits the element rather than writing an
    // empty one.
    @XmlElement(name = "BinaryEncodingSchemeCd")
    protected BinaryEncodingSchemeCdType binaryEncodingSchemeCd;
    // Kept as a String although the schema type is dateTime, so the text is written exactly as set
    // and never parsed. A malformed timestamp is only caught by schema validation.
    @XmlElement(name = "FileCreateTs", required = true)
    @XmlSchemaType(name = "dateTime")
    protected String fileCreateTs;
    // Bound to gYear, whose lexical form is a year alone, optionally with a time zone, so the
    // calendar given should carry just the year.
    @XmlElement(name = "TaxYear", required = true)
    @XmlSchemaType(name = "gYear")
    protected XMLGregorianCalendar taxYear;
    // A primitive boolean, so it starts as false, can never be absent and is always written; a
    // caller that never sets it sends false.
    @XmlElement(name = "FileRevisionInd", required = true)
    protected boolean fileRevisionInd;
    // Optional string; null leaves the element out. The setters accept any combination of this id
    // and the revision flag.
    @XmlElement(name = "OriginalIDESTransmissionId")
    protected String originalIDESTransmissionId;
    // Optional and unchecked; the text is written as set, with no test that it has the form of an
    // e-mail address.
    @XmlElement(name = "SenderContactEmailAddressTxt")
    protected String senderContactEmailAddressTxt;

    /**
     * Gets the value of the fatcaEntitySenderId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFATCAEntitySenderId() {
        return fatcaEntitySenderId;
    }

    /**
     * Sets the value of the fatcaEntitySenderId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFATCAEntitySenderId(String value) {
        this.fatcaEntitySenderId = value;
    }

    /**
     * Gets the value of the fatcaEntityReceiverId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFATCAEntityReceiverId() {
        return fatcaEntityReceiverId;
    }

    /**
     * Sets the value of the fatcaEntityReceiverId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFATCAEntityReceiverId(String value) {
        this.fatcaEntityReceiverId = value;
    }

    /**
     * Gets the value of the fatcaEntCommunicationTypeCd property.
     * 
     * @return
     *     possible object is
     *     {@link FATCAEntCommunicationTypeCdType }
     *     
     */
    public FATCAEntCommunicationTypeCdType getFATCAEntCommunicationTypeCd() {
        return fatcaEntCommunicationTypeCd;
    }

    /**
     * Sets the value of the fatcaEntCommunicationTypeCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link FATCAEntCommunicationTypeCdType }
     *     
     */
    public void setFATCAEntCommunicationTypeCd(FATCAEntCommunicationTypeCdType value) {
        this.fatcaEntCommunicationTypeCd = value;
    }

    /**
     * Gets the value of the senderFileId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSenderFileId() {
        return senderFileId;
    }

    /**
     * Sets the value of the senderFileId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSenderFileId(String value) {
        this.senderFileId = value;
    }

    /**
     * Gets the value of the fileFormatCd property.
     * 
     * @return
     *     possible object is
     *     {@link FileFormatCdType }
     *     
     */
    public FileFormatCdType getFileFormatCd() {
        return fileFormatCd;
    }

    /**
     * Sets the value of the fileFormatCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link FileFormatCdType }
     *     
     */
    public void setFileFormatCd(FileFormatCdType value) {
        this.fileFormatCd = value;
    }

    /**
     * Gets the value of the binaryEncodingSchemeCd property.
     * 
     * @return
     *     possible object is
     *     {@link BinaryEncodingSchemeCdType }
     *     
     */
    public BinaryEncodingSchemeCdType getBinaryEncodingSchemeCd() {
        return binaryEncodingSchemeCd;
    }

    /**
     * Sets the value of the binaryEncodingSchemeCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link BinaryEncodingSchemeCdType }
     *     
     */
    public void setBinaryEncodingSchemeCd(BinaryEncodingSchemeCdType value) {
        this.binaryEncodingSchemeCd = value;
    }

    /**
     * Gets the value of the fileCreateTs property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileCreateTs() {
        return fileCreateTs;
    }

    /**
     * Sets the value of the fileCreateTs property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileCreateTs(String value) {
        this.fileCreateTs = value;
    }

    /**
     * Gets the value of the taxYear property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTaxYear() {
        // Returns the stored calendar itself, so changes the caller makes to it also change this
        // object's tax year.
        return taxYear;
    }

    /**
     * Sets the value of the taxYear property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTaxYear(XMLGregorianCalendar value) {
        // Keeps the caller's calendar instance, not a copy, so later changes to it show up here.
        this.taxYear = value;
    }

    /**
     * Gets the value of the fileRevisionInd property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isFileRevisionInd() {
        // Returns the primitive value, which is never null.
        return fileRevisionInd;
    }

    /**
     * Sets the value of the fileRevisionInd property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setFileRevisionInd(boolean value) {
        // Stores the primitive directly; once set, the flag cannot be made absent again, only true
        // or false.
        this.fileRevisionInd = value;
    }

    /**
     * Gets the value of the originalIDESTransmissionId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOriginalIDESTransmissionId() {
        return originalIDESTransmissionId;
    }

    /**
     * Sets the value of the originalIDESTransmissionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOriginalIDESTransmissionId(String value) {
        this.originalIDESTransmissionId = value;
    }

    /**
     * Gets the value of the senderContactEmailAddressTxt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSenderContactEmailAddressTxt() {
        return senderContactEmailAddressTxt;
    }

    /**
     * Sets the value of the senderContactEmailAddressTxt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSenderContactEmailAddressTxt(String value) {
        this.senderContactEmailAddressTxt = value;
    }

}
