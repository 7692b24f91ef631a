/*
 * Pairs an amount with its currency code, bound as element text plus a required currCode attribute
 * in the commontypesfatcacrs namespace.
 */
package ch.section11.tr.crs;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MonAmnt_Type", namespace = "urn:oecd:ties:commontypesfatcacrs:v1", propOrder = {"value"})
public class MonAmntType implements Serializable {
    // BigDecimal keeps the written scale exactly. For example, "100.50" stays 100.50 rather than
    // becoming a binary double.
    @XmlValue
    protected BigDecimal value;
    // Required in the schema, but nothing here enforces it. A null currency is simply left out
    // when the object is marshalled.
    @XmlAttribute(name = "currCode", required = true)
    protected CurrCodeType currCode;

    @Override
    public String toString() {
        return "MonAmntType{" +
                "value=" + value +
                ", currCode=" + currCode +
                '}';
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public CurrCodeType getCurrCode() {
        return currCode;
    }

    public void setCurrCode(CurrCodeType value) {
        this.currCode = value;
    }
}
