/*
 * Represents a monetary amount as one XML element: the element's text is the number, and its
 * currCode attribute holds a CurrCodeType. CorrectablePoolReportType uses it for the pool balance.
 * JAXB reads and writes both fields directly.
 */
package de.obleria.ideasy.fatca;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for MonAmnt_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MonAmnt_Type", namespace = "urn:oecd:ties:stffatcatypes:v1", propOrder = {
    "value"
})
public class MonAmntType {

    // @XmlValue makes this the element's text content. BigDecimal keeps the scale it was built
    // with, so 100.50 stays distinct from 100.5. No rounding or sign check happens here.
    @XmlValue
    protected BigDecimal value;
    // Required attribute on the amount element. The setter accepts null and does not check it.
    @XmlAttribute(name = "currCode", required = true)
    protected CurrCodeType currCode;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setValue(BigDecimal value) {
        this.value = value;
    }

    /**
     * Gets the value of the currCode property.
     * 
     * @return
     *     possible object is
     *     {@link CurrCodeType }
     *     
     */
    public CurrCodeType getCurrCode() {
        return currCode;
    }

    /**
     * Sets the value of the currCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link CurrCodeType }
     *     
     */
    public void setCurrCode(CurrCodeType value) {
        this.currCode = value;
    }

}
