package ch.section11.tr.notify.error.v2_5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for OriginalFileMessageSpecGrpType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="OriginalFileMessageSpecGrpType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="MessageRefId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="CorrMessageRefId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="SendingCompanyGIIN" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TransmittingCountryCd" type="{urn:fatca:iso:3166alpha2}ISO3166-Alpha2CountryCode_Type"/>
 *         &lt;element name="ReceivingCountryCd" type="{urn:fatca:iso:3166alpha2}ISO3166-Alpha2CountryCode_Type"/>
 *         &lt;element name="MessageTypeCd" type="{urn:fatca:fatcaentitybase}MessageType_Type"/>
 *         &lt;element name="ReportingPeriodDt" type="{http://www.w3.org/2001/XMLSchema}date"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OriginalFileMessageSpecGrpType", propOrder = {
		"messageRefId", "corrMessageRefId", "sendingCompanyGIIN",
		"transmittingCountryCd", "receivingCountryCd", "messageTypeCd",
		"reportingPeriodDt" })
public class OriginalFileMessageSpecGrpType {

	// Fields are bound directly and written in propOrder order. MessageRefId is required. The two
	// ids that follow are optional, and a null omits them. All three are free Strings.
	@XmlElement(name = "MessageRefId", required = true)
	protected String messageRefId;
	@XmlElement(name = "CorrMessageRefId")
	protected String corrMessageRefId;
	@XmlElement(name = "SendingCompanyGIIN")
	protected String sendingCompanyGIIN;
	// The country codes and the message type use ISO3166Alpha2CountryCodeType and MessageTypeType
	// and are written as strings. A null omits the required element, since required is not
	// enforced at runtime.
	@XmlElement(name = "TransmittingCountryCd", required = true)
	@XmlSchemaType(name = "string")
	protected ISO3166Alpha2CountryCodeType transmittingCountryCd;
	@XmlElement(name = "ReceivingCountryCd", required = true)
	@XmlSchemaType(name = "string")
	protected ISO3166Alpha2CountryCodeType receivingCountryCd;
	@XmlElement(name = "MessageTypeCd", required = true)
	@XmlSchemaType(name = "string")
	protected MessageTypeType messageTypeCd;
	// The date schema type makes JAXB write the calendar in year-month-day form, plus any
	// timezone. Time fields set on it do not appear in the output.
	@XmlElement(name = "ReportingPeriodDt", required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar reportingPeriodDt;

	/**
	 * Gets the value of the messageRefId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMessageRefId() {
		return messageRefId;
	}

	/**
	 * Sets the value of the messageRefId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMessageRefId(String value) {
		this.messageRefId = value;
	}

	/**
	 * Gets the value of the corrMessageRefId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCorrMessageRefId() {
		return corrMessageRefId;
	}

	/**
	 * Sets the value of the corrMessageRefId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCorrMessageRefId(String value) {
		this.corrMessageRefId = value;
	}

	/**
	 * Gets the value of the sendingCompanyGIIN property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSendingCompanyGIIN() {
		return sendingCompanyGIIN;
	}

	/**
	 * Sets the value of the sendingCompanyGIIN property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSendingCompanyGIIN(String value) {
		this.sendingCompanyGIIN = value;
	}

	/**
	 * Gets the value of the transmittingCountryCd property.
	 * 
	 * @return possible object is {@link ISO3166Alpha2CountryCodeType }
	 * 
	 */
	public ISO3166Alpha2CountryCodeType getTransmittingCountryCd() {
		return transmittingCountryCd;
	}

	/**
	 * Sets the value of the transmittingCountryCd property.
	 * 
	 * @param value
	 *            allowed object is {@link ISO3166Alpha2CountryCodeType }
	 * 
	 */
	public void setTransmittingCountryCd(ISO3166Alpha2CountryCodeType value) {
		this.transmittingCountryCd = value;
	}

	/**
	 * Gets the value of the receivingCountryCd property.
	 * 
	 * @return possible object is {@link ISO3166Alpha2CountryCodeType }
	 * 
	 */
	public ISO3166Alpha2CountryCodeType getReceivingCountryCd() {
		return receivingCountryCd;
	}

	/**
	 * Sets the value of the receivingCountryCd property.
	 * 
	 * @param value
	 *            allowed object is {@link ISO3166Alpha2CountryCodeType }
	 * 
	 */
	public void setReceivingCountryCd(ISO3166Alpha2CountryCodeType value) {
		this.receivingCountryCd = value;
	}

	/**
	 * Gets the value of the messageTypeCd property.
	 * 
	 * @return possible object is {@link MessageTypeType }
	 * 
	 */
	public MessageTypeType getMessageTypeCd() {
		return messageTypeCd;
	}

	/**
	 * Sets the value of the messageTypeCd property.
	 * 
	 * @param value
	 *            allowed object is {@link MessageTypeType }
	 * 
	 */
	public void setMessageTypeCd(MessageTypeType value) {
		this.messageTypeCd = value;
	}

	/**
	 * Gets the value of the reportingPeriodDt property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getReportingPeriodDt() {
		// Returns the stored calendar object itself, so a caller changing it changes this record.
		return reportingPeriodDt;
	}

	/**
	 * Sets the value of the reportingPeriodDt property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setReportingPeriodDt(XMLGregorianCalendar value) {
		// Keeps the caller's calendar object, not a copy, so later changes to it show up here.
		this.reportingPeriodDt = value;
	}

}
