package ch.section11.tr.notify.error.v2_5;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for OriginalFileMetadataGrpType complex type.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="OriginalFileMetadataGrpType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="IDESTransmissionId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="IDESSendingTs" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SenderFileId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="UncompressedFileSizeKBQty" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OriginalFileMetadataGrpType", propOrder = {
		"idesTransmissionId", "idesSendingTs", "senderFileId",
		"uncompressedFileSizeKBQty" })
public class OriginalFileMetadataGrpType {

	// The first three elements are required and are free Strings. IDESSendingTs is never parsed as
	// a time, so it is written exactly as set. The getters spell IDES in upper case, but JAXB
	// binds the fields and propOrder names such as idesTransmissionId.
	@XmlElement(name = "IDESTransmissionId", required = true)
	protected String idesTransmissionId;
	@XmlElement(name = "IDESSendingTs", required = true)
	protected String idesSendingTs;
	@XmlElement(name = "SenderFileId", required = true)
	protected String senderFileId;
	// Optional: a null omits it. BigInteger holds any integer size and sign, and no range check is
	// made here.
	@XmlElement(name = "UncompressedFileSizeKBQty")
	protected BigInteger uncompressedFileSizeKBQty;

	/**
	 * Gets the value of the idesTransmissionId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIDESTransmissionId() {
		return idesTransmissionId;
	}

	/**
	 * Sets the value of the idesTransmissionId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIDESTransmissionId(String value) {
		this.idesTransmissionId = value;
	}

	/**
	 * Gets the value of the idesSendingTs property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIDESSendingTs() {
		return idesSendingTs;
	}

	/**
	 * Sets the value of the idesSendingTs property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIDESSendingTs(String value) {
		this.idesSendingTs = value;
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
	 * Gets the value of the uncompressedFileSizeKBQty property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getUncompressedFileSizeKBQty() {
		return uncompressedFileSizeKBQty;
	}

	/**
	 * Sets the value of the uncompressedFileSizeKBQty property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setUncompressedFileSizeKBQty(BigInteger value) {
		this.uncompressedFileSizeKBQty = value;
	}

}
