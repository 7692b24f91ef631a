/*
 * Describes one field-level validation error inside a record error entry. It holds optional part
 * and line numbers that locate the field, the field name, an optional error code and the mandatory
 * error text. JAXB binds the fields directly and writes them in propOrder, and the instances live
 * in the field error list of FATCARecordErrorDetailGrpType. Every property here is a plain get and
 * set pair with no checks, so any rule on the content has to be applied by the code that builds or
 * reads these objects.
 */
package de.obleria.ideasy.notify.valid.v2_2;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FieldErrorGrpType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldErrorGrpType", propOrder = {
    "fieldPartNum",
    "fieldLineNum",
    "fieldNm",
    "fieldErrorCd",
    "fieldErrorTxt"
})
public class FieldErrorGrpType {

    // BigInteger holds an integer of any size, so no number read from XML overflows here. Nothing
    // checks sign or range, and null omits the element.
    @XmlElement(name = "FieldPartNum")
    protected BigInteger fieldPartNum;
    // Follows the same rules as fieldPartNum: any size, unchecked range, optional.
    @XmlElement(name = "FieldLineNum")
    protected BigInteger fieldLineNum;
    // Required in the binding but not enforced by the setter, so leaving it null produces XML that
    // lacks this mandatory element.
    @XmlElement(name = "FieldNm", required = true)
    protected String fieldNm;
    @XmlElement(name = "FieldErrorCd")
    protected String fieldErrorCd;
    // Also required, so each entry needs both this text and fieldNm set before it is marshalled.
    @XmlElement(name = "FieldErrorTxt", required = true)
    protected String fieldErrorTxt;

    /**
     * Gets the value of the fieldPartNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getFieldPartNum() {
        return fieldPartNum;
    }

    /**
     * Sets the value of the fieldPartNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setFieldPartNum(BigInteger value) {
        this.fieldPartNum = value;
    }

    /**
     * Gets the value of the fieldLineNum property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getFieldLineNum() {
        return fieldLineNum;
    }

    /**
     * Sets the value of the fieldLineNum property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setFieldLineNum(BigInteger value) {
        this.fieldLineNum = value;
    }

    /**
     * Gets the value of the fieldNm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFieldNm() {
        return fieldNm;
    }

    /**
     * Sets the value of the fieldNm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFieldNm(String value) {
        this.fieldNm = value;
    }

    /**
     * Gets the value of the fieldErrorCd property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFieldErrorCd() {
        return fieldErrorCd;
    }

    /**
     * Sets the value of the fieldErrorCd property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFieldErrorCd(String value) {
        this.fieldErrorCd = value;
    }

    /**
     * Gets the value of the fieldErrorTxt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFieldErrorTxt() {
        return fieldErrorTxt;
    }

    /**
     * Sets the value of the fieldErrorTxt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFieldErrorTxt(String value) {
        this.fieldErrorTxt = value;
    }

}
