package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains detailed information from a Form T4FHSA slip.
 * 
 * <p>Java-Klasse für T4FHSASlipType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4FHSASlipType", propOrder = {
    "t4FHSASlipTransaction",
    "t4FHSASlipIdentification"
})
public class T4FHSASlipType
    implements Serializable
{

    // Zero or more transactions per slip. The propOrder writes all transactions before the
    // required identification element, so their relative order in the output is fixed.
    @XmlElement(name = "T4FHSASlipTransaction")
    protected List<T4FHSASlipTransactionType> t4FHSASlipTransaction;
    @XmlElement(name = "T4FHSASlipIdentification", required = true)
    protected T4FHSASlipIdentificationType t4FHSASlipIdentification;

    /**
     * Gets the value of the t4FHSASlipTransaction property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the t4FHSASlipTransaction property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getT4FHSASlipTransaction().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link T4FHSASlipTransactionType }
     * 
     * 
     */
    public List<T4FHSASlipTransactionType> getT4FHSASlipTransaction() {
        // The list is created on first access, so this getter never returns null. It hands back
        // the live list rather than a copy, which is why there is no setter: callers add, remove
        // or clear entries on the returned list itself.
        if (t4FHSASlipTransaction == null) {
            t4FHSASlipTransaction = new ArrayList<T4FHSASlipTransactionType>();
        }
        return this.t4FHSASlipTransaction;
    }

    /**
     * Ruft den Wert der t4FHSASlipIdentification-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link T4FHSASlipIdentificationType }
     *     
     */
    public T4FHSASlipIdentificationType getT4FHSASlipIdentification() {
        return t4FHSASlipIdentification;
    }

    /**
     * Legt den Wert der t4FHSASlipIdentification-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link T4FHSASlipIdentificationType }
     *     
     */
    public void setT4FHSASlipIdentification(T4FHSASlipIdentificationType value) {
        // Stores the reference as given. Null leaves the slip without its required identification
        // when marshalled.
        this.t4FHSASlipIdentification = value;
    }

}
