package ch.section11.tr.notify.error.v2_5;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FieldErrorGrpType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="FieldErrorGrpType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="FieldPartNum" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="FieldLineNum" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/>
 *         &lt;element name="FieldNm" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="FieldErrorCd" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="FieldErrorTxt" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldErrorGrpType", propOrder = {
		"fieldPartNum", "fieldLineNum", "fieldNm", "fieldErrorCd",
		"fieldErrorTxt" })
public class FieldErrorGrpType {

	// Elements are written in propOrder order: part, line, name, code, text. xs:integer maps to
	// BigInteger, so part and line numbers have no size limit and may be zero or negative. Nothing
	// here checks them. Both are optional, and a null leaves the element out.
	@XmlElement(name = "FieldPartNum")
	protected BigInteger fieldPartNum;
	@XmlElement(name = "FieldLineNum")
	protected BigInteger fieldLineNum;
	// FieldNm and FieldErrorTxt are required by the schema, while FieldErrorCd between them is
	// optional. JAXB does not enforce required at runtime, so nulls are just omitted.
	@XmlElement(name = "FieldNm", required = true)
	protected String fieldNm;
	@XmlElement(name = "FieldErrorCd")
	protected String fieldErrorCd;
	@XmlElement(name = "FieldErrorTxt", required = true)
	protected String fieldErrorTxt;

	/**
	 * Gets the value of the fieldPartNum property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getFieldPartNum() {
		return fieldPartNum;
	}

	/**
	 * Sets the value of the fieldPartNum property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setFieldPartNum(BigInteger value) {
		this.fieldPartNum = value;
	}

	/**
	 * Gets the value of the fieldLineNum property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getFieldLineNum() {
		return fieldLineNum;
	}

	/**
	 * Sets the value of the fieldLineNum property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setFieldLineNum(BigInteger value) {
		this.fieldLineNum = value;
	}

	/**
	 * Gets the value of the fieldNm property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFieldNm() {
		return fieldNm;
	}

	/**
	 * Sets the value of the fieldNm property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFieldNm(String value) {
		this.fieldNm = value;
	}

	/**
	 * Gets the value of the fieldErrorCd property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFieldErrorCd() {
		return fieldErrorCd;
	}

	/**
	 * Sets the value of the fieldErrorCd property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFieldErrorCd(String value) {
		this.fieldErrorCd = value;
	}

	/**
	 * Gets the value of the fieldErrorTxt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFieldErrorTxt() {
		return fieldErrorTxt;
	}

	/**
	 * Sets the value of the fieldErrorTxt property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFieldErrorTxt(String value) {
		this.fieldErrorTxt = value;
	}

}
