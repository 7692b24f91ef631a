package ch.section11.tr.sei;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * SEIDossierUpdateType complex type
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SEIDossierUpdateType", propOrder = {"seiDossierUpdateSerialNumber",
    "seiXmlUpdate", "pdfUpdate", "pdfUpdateDetails", "fatcaXmlUpdate"})
public class SEIDossierUpdateType implements Serializable {

    // With FIELD access JAXB bypasses these accessors. Each mapped field must appear in propOrder,
    // which fixes the element order. The setters do not enforce the required flags and accept
    // null.
    @XmlElement(name = "SEIDossierUpdateSerialNumber", required = true)
    protected String seiDossierUpdateSerialNumber;
    // YesNoType values are written to the XML as plain schema strings.
    @XmlElement(name = "SEIXmlUpdate", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType seiXmlUpdate;
    @XmlElement(name = "PDFUpdate", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType pdfUpdate;
    // This is the only optional element here, and it is left out of the XML when null.
    @XmlElement(name = "PDFUpdateDetails")
    protected String pdfUpdateDetails;
    @XmlElement(name = "FatcaXmlUpdate", required = true)
    @XmlSchemaType(name = "string")
    protected YesNoType fatcaXmlUpdate;

    /**
     * Gets the value of the seiDossierUpdateSerialNumber property.
     */
    public String getSEIDossierUpdateSerialNumber() {
        return seiDossierUpdateSerialNumber;
    }

    /**
     * Sets the value of the seiDossierUpdateSerialNumber property.

     */
    public void setSEIDossierUpdateSerialNumber(String value) {
        this.seiDossierUpdateSerialNumber = value;
    }

    /**
     * Gets the value of the seiXmlUpdate property.

     */
    public YesNoType getSEIXmlUpdate() {
        return seiXmlUpdate;
    }

    /**
     * Sets the value of the seiXmlUpdate property.

     */
    public void setSEIXmlUpdate(YesNoType value) {
        this.seiXmlUpdate = value;
    }

    /**
     * Gets the value of the pdfUpdate property.

     */
    public YesNoType getPDFUpdate() {
        return pdfUpdate;
    }

    /**
     * Sets the value of the pdfUpdate property.

     */
    public void setPDFUpdate(YesNoType value) {
        this.pdfUpdate = value;
    }

    /**
     * Gets the value of the pdfUpdateDetails property.

     */
    public String getPDFUpdateDetails() {
        return pdfUpdateDetails;
    }

    /**
     * Sets the value of the pdfUpdateDetails property.

     */
    public void setPDFUpdateDetails(String value) {
        this.pdfUpdateDetails = value;
    }

    /**
     * Gets the value of the fatcaXmlUpdate property.

     */
    public YesNoType getFatcaXmlUpdate() {
        return fatcaXmlUpdate;
    }

    /**
     * Sets the value of the fatcaXmlUpdate property.

     */
    public void setFatcaXmlUpdate(YesNoType value) {
        this.fatcaXmlUpdate = value;
    }

}
