package ch.section11.tr.notify.error.v2_5;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for OriginalFileProcessingDataGrpType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="OriginalFileProcessingDataGrpType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="FileTypeCd" type="{urn:fatca:fatcanotificationbase}FileTypeCdType"/>
 *         &lt;element name="FinancialInstitutionCnt" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="RecordCnt" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="DupAccountReportRecordCnt" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="NonDupAccountReportRecordCnt" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="PooledReportRecordCnt" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="NilReportRecordCnt" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OriginalFileProcessingDataGrpType", propOrder = {
		"fileTypeCd", "financialInstitutionCnt", "recordCnt",
		"dupAccountReportRecordCnt", "nonDupAccountReportRecordCnt",
		"pooledReportRecordCnt", "nilReportRecordCnt" })
public class OriginalFileProcessingDataGrpType {

	// FileTypeCd is the only required element and is written as the constant name of
	// FileTypeCdType. A null is omitted on marshal, since required is not enforced at runtime.
	@XmlElement(name = "FileTypeCd", required = true)
	@XmlSchemaType(name = "string")
	protected FileTypeCdType fileTypeCd;
	// All counts are optional BigIntegers. A null omits the element, unlike a count of zero, which
	// is written. No sign or range check is made.
	@XmlElement(name = "FinancialInstitutionCnt")
	protected BigInteger financialInstitutionCnt;
	@XmlElement(name = "RecordCnt")
	protected BigInteger recordCnt;
	// Counts are written in propOrder order: total, duplicate, non-duplicate, pooled, nil.
	// Reordering propOrder changes the output sequence the schema expects.
	@XmlElement(name = "DupAccountReportRecordCnt")
	protected BigInteger dupAccountReportRecordCnt;
	@XmlElement(name = "NonDupAccountReportRecordCnt")
	protected BigInteger nonDupAccountReportRecordCnt;
	@XmlElement(name = "PooledReportRecordCnt")
	protected BigInteger pooledReportRecordCnt;
	@XmlElement(name = "NilReportRecordCnt")
	protected BigInteger nilReportRecordCnt;

	/**
	 * Gets the value of the fileTypeCd property.
	 * 
	 * @return possible object is {@link FileTypeCdType }
	 * 
	 */
	public FileTypeCdType getFileTypeCd() {
		return fileTypeCd;
	}

	/**
	 * Sets the value of the fileTypeCd property.
	 * 
	 * @param value
	 *            allowed object is {@link FileTypeCdType }
	 * 
	 */
	public void setFileTypeCd(FileTypeCdType value) {
		this.fileTypeCd = value;
	}

	/**
	 * Gets the value of the financialInstitutionCnt property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getFinancialInstitutionCnt() {
		return financialInstitutionCnt;
	}

	/**
	 * Sets the value of the financialInstitutionCnt property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setFinancialInstitutionCnt(BigInteger value) {
		this.financialInstitutionCnt = value;
	}

	/**
	 * Gets the value of the recordCnt property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getRecordCnt() {
		// May return null when RecordCnt was absent, so callers must check before arithmetic.
		return recordCnt;
	}

	/**
	 * Sets the value of the recordCnt property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setRecordCnt(BigInteger value) {
		this.recordCnt = value;
	}

	/**
	 * Gets the value of the dupAccountReportRecordCnt property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getDupAccountReportRecordCnt() {
		return dupAccountReportRecordCnt;
	}

	/**
	 * Sets the value of the dupAccountReportRecordCnt property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setDupAccountReportRecordCnt(BigInteger value) {
		this.dupAccountReportRecordCnt = value;
	}

	/**
	 * Gets the value of the nonDupAccountReportRecordCnt property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNonDupAccountReportRecordCnt() {
		return nonDupAccountReportRecordCnt;
	}

	/**
	 * Sets the value of the nonDupAccountReportRecordCnt property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setNonDupAccountReportRecordCnt(BigInteger value) {
		this.nonDupAccountReportRecordCnt = value;
	}

	/**
	 * Gets the value of the pooledReportRecordCnt property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getPooledReportRecordCnt() {
		return pooledReportRecordCnt;
	}

	/**
	 * Sets the value of the pooledReportRecordCnt property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setPooledReportRecordCnt(BigInteger value) {
		this.pooledReportRecordCnt = value;
	}

	/**
	 * Gets the value of the nilReportRecordCnt property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getNilReportRecordCnt() {
		return nilReportRecordCnt;
	}

	/**
	 * Sets the value of the nilReportRecordCnt property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setNilReportRecordCnt(BigInteger value) {
		this.nilReportRecordCnt = value;
	}

}
