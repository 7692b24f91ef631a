package ch.section11.tr.my;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element CTSSenderFileMetadata with an anonymous type. With field access, JAXB reads and
 * writes the fields directly. The getters and setters play no part in the XML. The entries in
 * propOrder must match the field names, not the accessor names, and the elements are written in
 * that order. If a field is renamed without updating propOrder, JAXBContext creation fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"ctsSenderCountryCd", "ctsReceiverCountryCd",
		"ctsCommunicationTypeCd", "senderFileId", "fileFormatCd",
		"binaryEncodingSchemeCd", "fileCreateTs", "taxYear",
		"fileRevisionInd", "originalCTSTransmissionId",
		"senderContactEmailAddressTxt" })
@XmlRootElement(name = "CTSSenderFileMetadata")
public class CTSSenderFileMetadata {

	// required = true only shapes the generated schema. JAXB does not check it at runtime, so a
	// null here leaves the element out of the output unless schema validation is turned on.
	@XmlElement(name = "CTSSenderCountryCd", required = true)
	protected String ctsSenderCountryCd;
	@XmlElement(name = "CTSReceiverCountryCd", required = true)
	protected String ctsReceiverCountryCd;
	@XmlElement(name = "CTSCommunicationTypeCd", required = true)
	protected String ctsCommunicationTypeCd;
	@XmlElement(name = "SenderFileId", required = true)
	protected String senderFileId;
	@XmlElement(name = "FileFormatCd", required = true)
	protected String fileFormatCd;
	@XmlElement(name = "BinaryEncodingSchemeCd", required = true)
	protected String binaryEncodingSchemeCd;
	// The dateTime schema type is declared but the field is a String, so the value is written
	// exactly as set. This class makes no format check.
	@XmlElement(name = "FileCreateTs", required = true)
	@XmlSchemaType(name = "dateTime")
	protected String fileCreateTs;
	// Optional: a null leaves TaxYear out. The value is held as a String, so nothing here keeps it
	// within the unsignedShort range of 0 to 65535.
	@XmlElement(name = "TaxYear")
	@XmlSchemaType(name = "unsignedShort")
	protected String taxYear;
	// A primitive can never be null, so FileRevisionInd is always written, as false when never
	// set.
	@XmlElement(name = "FileRevisionInd")
	protected boolean fileRevisionInd;
	@XmlElement(name = "OriginalCTSTransmissionId", required = true)
	protected String originalCTSTransmissionId;
	@XmlElement(name = "SenderContactEmailAddressTxt", required = true)
	protected String senderContactEmailAddressTxt;



	/**
	 * Gets the value of the ctsSenderCountryCd property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCTSSenderCountryCd() {
		return ctsSenderCountryCd;
	}

	/**
	 * Sets the value of the ctsSenderCountryCd property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCTSSenderCountryCd(String value) {
		this.ctsSenderCountryCd = value;
	}

	/**
	 * Gets the value of the ctsReceiverCountryCd property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCTSReceiverCountryCd() {
		return ctsReceiverCountryCd;
	}

	/**
	 * Sets the value of the ctsReceiverCountryCd property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCTSReceiverCountryCd(String value) {
		this.ctsReceiverCountryCd = value;
	}

	/**
	 * Gets the value of the ctsCommunicationTypeCd property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCTSCommunicationTypeCd() {
		return ctsCommunicationTypeCd;
	}

	/**
	 * Sets the value of the ctsCommunicationTypeCd property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCTSCommunicationTypeCd(String value) {
		this.ctsCommunicationTypeCd = value;
	}

	/**
	 * Gets the value of the senderFileId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSenderFileId() {
		return senderFileId;
	}

	/**
	 * Sets the value of the senderFileId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSenderFileId(String value) {
		this.senderFileId = value;
	}

	/**
	 * Gets the value of the fileFormatCd property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFileFormatCd() {
		return fileFormatCd;
	}

	/**
	 * Sets the value of the fileFormatCd property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFileFormatCd(String value) {
		this.fileFormatCd = value;
	}

	/**
	 * Gets the value of the binaryEncodingSchemeCd property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBinaryEncodingSchemeCd() {
		return binaryEncodingSchemeCd;
	}

	/**
	 * Sets the value of the binaryEncodingSchemeCd property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBinaryEncodingSchemeCd(String value) {
		this.binaryEncodingSchemeCd = value;
	}

	/**
	 * Gets the value of the fileCreateTs property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFileCreateTs() {
		return fileCreateTs;
	}

	/**
	 * Sets the value of the fileCreateTs property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFileCreateTs(String value) {
		this.fileCreateTs = value;
	}

	/**
	 * Gets the value of the taxYear property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTaxYear() {
		return taxYear;
	}

	/**
	 * Sets the value of the taxYear property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTaxYear(String value) {
		this.taxYear = value;
	}

	/**
	 * Gets the value of the fileRevisionInd property.
	 * 
	 */
	public boolean isFileRevisionInd() {
		return fileRevisionInd;
	}

	/**
	 * Sets the value of the fileRevisionInd property.
	 * 
	 */
	public void setFileRevisionInd(boolean value) {
		this.fileRevisionInd = value;
	}

	/**
	 * Gets the value of the originalCTSTransmissionId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOriginalCTSTransmissionId() {
		return originalCTSTransmissionId;
	}

	/**
	 * Sets the value of the originalCTSTransmissionId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOriginalCTSTransmissionId(String value) {
		this.originalCTSTransmissionId = value;
	}

	/**
	 * Gets the value of the senderContactEmailAddressTxt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSenderContactEmailAddressTxt() {
		return senderContactEmailAddressTxt;
	}

	/**
	 * Sets the value of the senderContactEmailAddressTxt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSenderContactEmailAddressTxt(String value) {
		this.senderContactEmailAddressTxt = value;
	}

}
