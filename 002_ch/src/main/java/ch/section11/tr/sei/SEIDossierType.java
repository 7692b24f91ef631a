package ch.section11.tr.sei;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SEIDossierType", 
        propOrder = {"seiDossierNumber", "seiDossierYear", "seiDossierCountry", "seiDossierRequestNumber", "seiDossierFINumber",
            "seiDossierSerialNumber", "seiDossierUpdate", "seiDossierComment"})
public class SEIDossierType implements Serializable {
    
    // These are the parts of the dossier number. The country segment is always US_ISOCODE and
    // never seiDossierCountry.
    public static final String FILE_PREFIX = "631.3";
    public static final String US_ISOCODE = "US";
    public static final String SEPERATION_CHAR = "-";
    
    @XmlElement(name = "SEIDossierNumber", required = true)
    protected String seiDossierNumber;
    // This is a primitive int, so a year that was never set is written and formatted as 0.
    @XmlElement(name = "SEIDossierYear")
    @XmlSchemaType(name = "integer")
    protected int seiDossierYear;
    @XmlElement(name = "SEIDossierCountry", required = true)
    @XmlSchemaType(name = "string")
    protected CountryCodeType seiDossierCountry;
    @XmlElement(name = "SEIDossierRequestNumber", required = true)
    protected String seiDossierRequestNumber;
    @XmlElement(name = "SEIDossierFINumber", required = true)
    protected String seiDossierFINumber;
    @XmlElement(name = "SEIDossierSerialNumber", required = true)
    protected String seiDossierSerialNumber;
    // This element is optional and is left out of the XML when null.
    @XmlElement(name = "SEIDossierUpdate")
    protected SEIDossierUpdateType seiDossierUpdate;
    @XmlElement(name = "SEIDossierComment")
    protected String seiDossierComment;

    /**
     * Gets the value of the seiDossierNumber property.
     * Built as 631.3-YYYY-US-DossierRequestNumber-DossierFINumber-SerialNumber
     */
    public String getSEIDossierNumber() {
        // The number is rebuilt on every call from the year, request, FI and serial numbers; the
        // stored seiDossierNumber is not read here. For example, year 2021, request "17", FI "4"
        // and serial "002" give "631.3-2021-US-17-4-002". A null string part is appended as
        // "null". Since JAXB uses field access, the XML carries the stored field, not this result.
        StringBuilder retVal = new StringBuilder(FILE_PREFIX);
        
        retVal.append(SEPERATION_CHAR).append(getSEIDossierYear()).append(SEPERATION_CHAR)
              .append(US_ISOCODE).append(SEPERATION_CHAR).append(getSEIDossierRequestNumber())
              .append(SEPERATION_CHAR).append(getSEIDossierFINumber()).append(SEPERATION_CHAR)
              .append(getSEIDossierSerialNumber());
        
        return retVal.toString();
    }

    /**
     * Sets the value of the seiDossierNumber property.
     *
     */
    public void setSEIDossierNumber(String value) {
        this.seiDossierNumber = value;
    }

    /**
     * Gets the value of the seiDossierYear property.
     */
    public int getSEIDossierYear() {
        return seiDossierYear;
    }

    /**
     * Sets the value of the seiDossierYear property.
     */
    public void setSEIDossierYear(int value) {
        this.seiDossierYear = value;
    }

    /**
     * Gets the value of the seiDossierCountry property.
     *
     */
    public CountryCodeType getSEIDossierCountry() {
        return seiDossierCountry;
    }

    /**
     * Sets the value of the seiDossierCountry property.
     *
     */
    public void setSEIDossierCountry(CountryCodeType value) {
        this.seiDossierCountry = value;
    }

    /**
     * Gets the value of the seiDossierRequestNumber property.

     */
    public String getSEIDossierRequestNumber() {
        return seiDossierRequestNumber;
    }

    /**
     * Sets the value of the seiDossierRequestNumber property.
     */
    public void setSEIDossierRequestNumber(String value) {
        this.seiDossierRequestNumber = value;
    }

    /**
     * Gets the value of the seiDossierFINumber property.
     */
    public String getSEIDossierFINumber() {
        return seiDossierFINumber;
    }

    /**
     * Sets the value of the seiDossierFINumber property.
     */
    public void setSEIDossierFINumber(String value) {
        this.seiDossierFINumber = value;
    }

    /**
     * Gets the value of the seiDossierSerialNumber property.
     */
    public String getSEIDossierSerialNumber() {
        return seiDossierSerialNumber;
    }

    /**
     * Sets the value of the seiDossierSerialNumber property.
     */
    public void setSEIDossierSerialNumber(String value) {
        this.seiDossierSerialNumber = value;
    }

    /**
     * Gets the value of the seiDossierUpdate property.
     *
     */
    public SEIDossierUpdateType getSEIDossierUpdate() {
        return seiDossierUpdate;
    }

    /**
     * Sets the value of the seiDossierUpdate property.
     *
     */
    public void setSEIDossierUpdate(SEIDossierUpdateType value) {
        this.seiDossierUpdate = value;
    }

    /**
     * Gets the value of the seiDossierComment property.
     *
     */
    public String getSEIDossierComment() {
        return seiDossierComment;
    }

    /**
     * Sets the value of the seiDossierComment property.
     *
     */
    public void setSEIDossierComment(String value) {
        this.seiDossierComment = value;
    }

}
