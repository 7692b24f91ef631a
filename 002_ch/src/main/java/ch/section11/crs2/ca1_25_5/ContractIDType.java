package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ContractIDType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContractIDType", propOrder = {})
public class ContractIDType
    implements Serializable
{

    // Neither string has a whitespace adapter, so leading, trailing and inner whitespace is kept
    // as read. Both elements are required, and the empty propOrder lets them appear in either
    // order.
    @XmlElement(name = "RRSPOrRRIFNumber", required = true)
    protected String rrspOrRRIFNumber;
    @XmlElement(name = "RRSPOrRRIFContractNumber", required = true)
    protected String rrspOrRRIFContractNumber;

    /**
     * Gets the value of the rrspOrRRIFNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRRSPOrRRIFNumber() {
        return rrspOrRRIFNumber;
    }

    /**
     * Sets the value of the rrspOrRRIFNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRRSPOrRRIFNumber(String value) {
        // The value is stored unchanged; nothing here trims it or checks its format.
        this.rrspOrRRIFNumber = value;
    }

    /**
     * Gets the value of the rrspOrRRIFContractNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRRSPOrRRIFContractNumber() {
        return rrspOrRRIFContractNumber;
    }

    /**
     * Sets the value of the rrspOrRRIFContractNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRRSPOrRRIFContractNumber(String value) {
        this.rrspOrRRIFContractNumber = value;
    }

}
