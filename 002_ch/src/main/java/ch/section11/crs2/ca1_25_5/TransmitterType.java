package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Block contains the Transmitter's identification and contact information.
 * 
 * <p>Java class for TransmitterType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransmitterType", propOrder = {

})
public class TransmitterType implements Serializable {

    // The empty propOrder leaves the element order unfixed, so readers must not rely on the
    // sequence in which these fields are written. Binding is by field, so the annotation names
    // below, not the getter names, are what appear in the XML.
    @XmlElement(name = "TransmitterAccountNumber", required = true)
    protected TransmitterAccountNumberType transmitterAccountNumber;
    @XmlElement(name = "TransmitterRepID")
    protected TransmitterRepIDType transmitterRepID;
    // The XML names sbmt_ref_id and summ_cnt differ from the Java field names, and only the
    // annotation name governs the element written.
    @XmlElement(name = "sbmt_ref_id")
    protected String sbmtRefId;
    // This value is held as a String, so no numeric check or conversion happens here.
    @XmlElement(name = "summ_cnt")
    protected String summCnt;
    // This element is required, as are TransmitterAccountNumber, TransmitterCountryCode and CNTC.
    // Every setter still accepts null, so nothing in this class checks that these are present.
    @XmlElement(name = "lang_cd", required = true)
    protected String langCd;
    @XmlElement(name = "TransmitterName")
    protected Line1Type transmitterName;
    // This is a free String, and this class does not check its form or length.
    @XmlElement(name = "TransmitterCountryCode", required = true)
    protected String transmitterCountryCode;
    // The field is named cntc while its accessors are getCNTC and setCNTC. With field access, only
    // the field and its annotation name CNTC affect binding.
    @XmlElement(name = "CNTC", required = true)
    protected TransmitterContactType cntc;

    /**
     * Gets the value of the transmitterAccountNumber property.
     * 
     * @return
     *     possible object is {@link TransmitterAccountNumberType }
     *     
     */
    public TransmitterAccountNumberType getTransmitterAccountNumber() {
        return transmitterAccountNumber;
    }

    /**
     * Sets the value of the transmitterAccountNumber property.
     * 
     * @param value
     *     allowed object is {@link TransmitterAccountNumberType }
     *     
     */
    public void setTransmitterAccountNumber(TransmitterAccountNumberType value) {
        this.transmitterAccountNumber = value;
    }

    /**
     * Gets the value of the transmitterRepID property.
     * 
     * @return
     *     possible object is {@link TransmitterRepIDType }
     *     
     */
    public TransmitterRepIDType getTransmitterRepID() {
        return transmitterRepID;
    }

    /**
     * Sets the value of the transmitterRepID property.
     * 
     * @param value
     *     allowed object is {@link TransmitterRepIDType }
     *     
     */
    public void setTransmitterRepID(TransmitterRepIDType value) {
        this.transmitterRepID = value;
    }

    /**
     * Gets the value of the sbmtRefId property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getSbmtRefId() {
        return sbmtRefId;
    }

    /**
     * Sets the value of the sbmtRefId property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setSbmtRefId(String value) {
        this.sbmtRefId = value;
    }

    /**
     * Gets the value of the summCnt property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getSummCnt() {
        return summCnt;
    }

    /**
     * Sets the value of the summCnt property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setSummCnt(String value) {
        this.summCnt = value;
    }

    /**
     * Gets the value of the langCd property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getLangCd() {
        return langCd;
    }

    /**
     * Sets the value of the langCd property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setLangCd(String value) {
        this.langCd = value;
    }

    /**
     * Gets the value of the transmitterName property.
     * 
     * @return
     *     possible object is {@link Line1Type }
     *     
     */
    public Line1Type getTransmitterName() {
        return transmitterName;
    }

    /**
     * Sets the value of the transmitterName property.
     * 
     * @param value
     *     allowed object is {@link Line1Type }
     *     
     */
    public void setTransmitterName(Line1Type value) {
        this.transmitterName = value;
    }

    /**
     * Gets the value of the transmitterCountryCode property.
     * 
     * @return
     *     possible object is {@link String }
     *     
     */
    public String getTransmitterCountryCode() {
        return transmitterCountryCode;
    }

    /**
     * Sets the value of the transmitterCountryCode property.
     * 
     * @param value
     *     allowed object is {@link String }
     *     
     */
    public void setTransmitterCountryCode(String value) {
        this.transmitterCountryCode = value;
    }

    /**
     * Gets the value of the cntc property.
     * 
     * @return
     *     possible object is {@link TransmitterContactType }
     *     
     */
    public TransmitterContactType getCNTC() {
        return cntc;
    }

    /**
     * Sets the value of the cntc property.
     * 
     * @param value
     *     allowed object is {@link TransmitterContactType }
     *     
     */
    public void setCNTC(TransmitterContactType value) {
        this.cntc = value;
    }

}
