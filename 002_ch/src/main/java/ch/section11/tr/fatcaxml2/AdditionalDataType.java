package ch.section11.tr.fatcaxml2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds the AdditionalData_Type schema type. Fields map straight to elements, so the propOrder
 * entry and the field name must stay in step.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdditionalData_Type", propOrder = {
    "additionalItem"
})
public class AdditionalDataType
    implements Serializable
{

    // The schema requires at least one AdditionalItem. An empty list is still allowed here, and
    // then no element is written.
    @XmlElement(name = "AdditionalItem", required = true)
    protected List<AdditionalDataType.AdditionalItem> additionalItem;

    /**
     * Gets the value of the additionalItem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the additionalItem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAdditionalItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AdditionalDataType.AdditionalItem }
     * 
     * 
     */
    public List<AdditionalDataType.AdditionalItem> getAdditionalItem() {
        // The list is created lazily on first access, so this getter never returns null. Callers
        // add items through the list it returns.
        if (additionalItem == null) {
            additionalItem = new ArrayList<AdditionalDataType.AdditionalItem>();
        }
        return this.additionalItem;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "itemName",
        "itemContent"
    })
    public static class AdditionalItem
        implements Serializable
    {

        // Both elements are required, but the setters accept null. A null field is simply left out
        // when marshalled.
        @XmlElement(name = "ItemName", required = true)
        protected String itemName;
        @XmlElement(name = "ItemContent", required = true)
        protected String itemContent;

        /**
         * Gets the value of the itemName property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getItemName() {
            return itemName;
        }

        /**
         * Sets the value of the itemName property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setItemName(String value) {
            this.itemName = value;
        }

        /**
         * Gets the value of the itemContent property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getItemContent() {
            return itemContent;
        }

        /**
         * Sets the value of the itemContent property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setItemContent(String value) {
            this.itemContent = value;
        }

    }

}
