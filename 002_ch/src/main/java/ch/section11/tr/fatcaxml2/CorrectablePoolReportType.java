package ch.section11.tr.fatcaxml2;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CorrectablePoolReport_Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CorrectablePoolReport_Type", propOrder = {
    "docSpec",
    "accountCount",
    "accountPoolReportType",
    "poolBalance"
})
public class CorrectablePoolReportType
        implements Serializable {

    // Elements are written in propOrder sequence, and all four are required by the schema.
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    // The schema type positiveInteger means a value of 1 or more. The setter accepts any
    // BigInteger, including zero, negatives and null.
    @XmlElement(name = "AccountCount", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger accountCount;
    // Written as the enum's string value.
    @XmlElement(name = "AccountPoolReportType", required = true)
    @XmlSchemaType(name = "string")
    protected FatcaAcctPoolReportTypeEnumType accountPoolReportType;
    @XmlElement(name = "PoolBalance", required = true)
    protected MonAmntType poolBalance;
    // This is never marshalled nor Java-serialized. getLink creates it when absent, so getLink
    // never returns null.
    private transient Link link = new Link();

    /**
     * Gets the value of the link property.
     * 
     * @return
     *     possible object is
     *     {@link Link }
     *     
     */
    public Link getLink() {
        if (link == null) {
            link = new Link();
        }
        return link;
    }

    /**
     * Copies the reporting FI, sponsor and intermediary of the given link
     * into this report's own link.
     * 
     * @param value
     *     allowed object is
     *     {@link Link }
     *     
     */
    public void setLink(Link value) {
        // A null argument throws a NullPointerException. The reporting FI is always overwritten.
        // Only a sponsor or an intermediary already typed as such in the given link is carried
        // over, and its DocSpec is not copied.
        this.setReportingFI(value.getReportingFI());
        this.setSponsor(value.getSponsor());
        this.setIntermediary(value.getIntermediaray());
    }

    public CorrectableReportOrganisationType getReportingFI() {
        return this.getLink().getReportingFI();
    }

    public void setReportingFI(CorrectableReportOrganisationType value) {
        this.getLink().setReportingFI(value);
    }

    public CorrectableReportOrganisationType getSponsor() {
        return this.getLink().getSponsor();
    }

    public void setSponsor(CorrectableReportOrganisationType value) {
        // No internal type is filled in here. Link.getSponsor finds this value only if its
        // internal type is already SPONSOR; otherwise it stays in otherFI and both getters return
        // null.
        if (Objects.nonNull(value)) {
            this.getLink().setOtherFI(value);
        }
    }

    public CorrectableReportOrganisationType getIntermediary() {
        return this.getLink().getIntermediaray();
    }

    public void setIntermediary(CorrectableReportOrganisationType value) {
        // This shares the single otherFI slot with setSponsor, so the later non-null call wins.
        if (Objects.nonNull(value)) {
            this.getLink().setOtherFI(value);
        }
    }

    /**
     * Gets the value of the docSpec property.
     * 
     * @return
     *     possible object is
     *     {@link DocSpecType }
     *     
     */
    public DocSpecType getDocSpec() {
        return docSpec;
    }

    /**
     * Sets the value of the docSpec property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocSpecType }
     *     
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

    /**
     * Gets the value of the accountCount property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getAccountCount() {
        return accountCount;
    }

    /**
     * Sets the value of the accountCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setAccountCount(BigInteger value) {
        this.accountCount = value;
    }

    /**
     * Gets the value of the accountPoolReportType property.
     * 
     * @return
     *     possible object is
     *     {@link FatcaAcctPoolReportTypeEnumType }
     *     
     */
    public FatcaAcctPoolReportTypeEnumType getAccountPoolReportType() {
        return accountPoolReportType;
    }

    /**
     * Sets the value of the accountPoolReportType property.
     * 
     * @param value
     *     allowed object is
     *     {@link FatcaAcctPoolReportTypeEnumType }
     *     
     */
    public void setAccountPoolReportType(FatcaAcctPoolReportTypeEnumType value) {
        this.accountPoolReportType = value;
    }

    /**
     * Gets the value of the poolBalance property.
     * 
     * @return
     *     possible object is
     *     {@link MonAmntType }
     *     
     */
    public MonAmntType getPoolBalance() {
        return poolBalance;
    }

    /**
     * Sets the value of the poolBalance property.
     * 
     * @param value
     *     allowed object is
     *     {@link MonAmntType }
     *     
     */
    public void setPoolBalance(MonAmntType value) {
        this.poolBalance = value;
    }

}
