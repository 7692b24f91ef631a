package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Information contained in each slip (recipient or payee).
 * 
 * <p>Java class for T5007AmountType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="T5007AmountType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="wrkr_cmpn_ben_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="scl_ast_amt" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5007AmountType", propOrder = {

})
public class T5007AmountType
    implements Serializable
{

    // Both amounts are optional plain text, bound by field access and accepted in any order. Null
    // leaves an element out, and no numeric check is made.
    @XmlElement(name = "wrkr_cmpn_ben_amt")
    protected String wrkrCmpnBenAmt;
    // This amount is independent of the other one and of the slip's mb_scl_ast_pct. Neither is
    // derived from the other.
    @XmlElement(name = "scl_ast_amt")
    protected String sclAstAmt;

    /**
     * Gets the value of the wrkrCmpnBenAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWrkrCmpnBenAmt() {
        return wrkrCmpnBenAmt;
    }

    /**
     * Sets the value of the wrkrCmpnBenAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWrkrCmpnBenAmt(String value) {
        this.wrkrCmpnBenAmt = value;
    }

    /**
     * Gets the value of the sclAstAmt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSclAstAmt() {
        return sclAstAmt;
    }

    /**
     * Sets the value of the sclAstAmt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSclAstAmt(String value) {
        this.sclAstAmt = value;
    }

}
