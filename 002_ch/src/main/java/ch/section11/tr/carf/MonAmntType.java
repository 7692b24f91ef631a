package ch.section11.tr.carf;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Is either Crypto-Asset Transaction amount or Account balance
 *
 * <p>Java class for MonAmnt_Type complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="MonAmnt_Type"&gt;
 *   &lt;simpleContent&gt;
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;decimal"&gt;
 *       &lt;attribute name="currCode" use="required" type="{urn:oecd:ties:stf:v4}CurrCode_Type" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/simpleContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "MonAmnt_Type",
    propOrder = {"value"})
public class MonAmntType {

  // The amount is written as element text. BigDecimal keeps the exact decimal digits and scale, so
  // no rounding occurs as it would with a double.
  @XmlValue protected BigDecimal value;

  // A required attribute. It must be set before marshalling, because an amount without a currency
  // code does not meet the schema.
  @XmlAttribute(name = "currCode", required = true)
  protected CurrCodeType currCode;

  /**
   * Gets the value of the value property.
   *
   * @return possible object is {@link BigDecimal }
   */
  public BigDecimal getValue() {
    return value;
  }

  /**
   * Sets the value of the value property.
   *
   * @param value allowed object is {@link BigDecimal }
   */
  public void setValue(BigDecimal value) {
    this.value = value;
  }

  /**
   * Gets the value of the currCode property.
   *
   * @return possible object is {@link CurrCodeType }
   */
  public CurrCodeType getCurrCode() {
    return currCode;
  }

  /**
   * Sets the value of the currCode property.
   *
   * @param value allowed object is {@link CurrCodeType }
   */
  public void setCurrCode(CurrCodeType value) {
    this.currCode = value;
  }
}
