package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The IndResTinInformationType is a complex type that has the elements ResidenceAndTINInformation of type P19IndAHType, the element IndividualIdentificationNumber held as a token string, the element AccountHolderName of type P19IndividualNameType, and element AccountHolderBirthInformation of type BirthInformationType. 
 * 
 * <p>Java class for IndResTinInformationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IndResTinInformationType", propOrder = {
    "residenceAndTINInformation",
    "individualIdentificationNumber",
    "accountHolderName",
    "accountHolderBirthInformation"
})
public class IndResTinInformationType
    implements Serializable
{

    // There is no setter for this list; callers fill it through the getter. The required flag does
    // not stop an empty list from being marshalled, which writes no ResidenceAndTINInformation
    // element at all.
    @XmlElement(name = "ResidenceAndTINInformation", required = true)
    protected List<P19IndAHType> residenceAndTINInformation;
    // CollapsedStringAdapter applies only when reading: leading and trailing whitespace is removed
    // and inner runs become one space, so " AB  12 " is read as "AB 12". A value given to the
    // setter is written unchanged.
    @XmlElement(name = "IndividualIdentificationNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String individualIdentificationNumber;
    @XmlElement(name = "AccountHolderName", required = true)
    protected P19IndividualNameType accountHolderName;
    @XmlElement(name = "AccountHolderBirthInformation")
    protected BirthInformationType accountHolderBirthInformation;

    /**
     * Gets the value of the residenceAndTINInformation property.
     * 
     * <p> This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the residenceAndTINInformation property.
     * 
     * <p> For example, to add a new item, do as follows:
     * <pre>
     *    getResidenceAndTINInformation().add(newItem);
     * </pre>
     * 
     * 
     * <p> Objects of the following type(s) are allowed in the list {@link P19IndAHType }
     * 
     * 
     */
    public List<P19IndAHType> getResidenceAndTINInformation() {
        // Created lazily so the getter never returns null; merely calling it turns an absent list
        // into an empty one.
        if (residenceAndTINInformation == null) {
            residenceAndTINInformation = new ArrayList<P19IndAHType>();
        }
        // Returns the live list, not a copy, so the caller's changes appear on the next marshal.
        return this.residenceAndTINInformation;
    }

    /**
     * Gets the value of the individualIdentificationNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIndividualIdentificationNumber() {
        return individualIdentificationNumber;
    }

    /**
     * Sets the value of the individualIdentificationNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIndividualIdentificationNumber(String value) {
        this.individualIdentificationNumber = value;
    }

    /**
     * Gets the value of the accountHolderName property.
     * 
     * @return
     *     possible object is
     *     {@link P19IndividualNameType }
     *     
     */
    public P19IndividualNameType getAccountHolderName() {
        return accountHolderName;
    }

    /**
     * Sets the value of the accountHolderName property.
     * 
     * @param value
     *     allowed object is
     *     {@link P19IndividualNameType }
     *     
     */
    public void setAccountHolderName(P19IndividualNameType value) {
        this.accountHolderName = value;
    }

    /**
     * Gets the value of the accountHolderBirthInformation property.
     * 
     * @return
     *     possible object is
     *     {@link BirthInformationType }
     *     
     */
    public BirthInformationType getAccountHolderBirthInformation() {
        return accountHolderBirthInformation;
    }

    /**
     * Sets the value of the accountHolderBirthInformation property.
     * 
     * @param value
     *     allowed object is
     *     {@link BirthInformationType }
     *     
     */
    public void setAccountHolderBirthInformation(BirthInformationType value) {
        this.accountHolderBirthInformation = value;
    }

}
