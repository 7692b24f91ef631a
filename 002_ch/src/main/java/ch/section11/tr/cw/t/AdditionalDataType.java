package ch.section11.tr.cw.t;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of free-form name/content pairs attached to an account report.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdditionalData_Type", propOrder = {
    "additionalItem" })
public class AdditionalDataType implements Serializable {

    // required is checked only by schema validation. A null or empty list marshals no
    // AdditionalItem elements.
    @XmlElement(name = "AdditionalItem", required = true)
    protected List<AdditionalItem> additionalItem;

    /**
     * Gets the value of the additionalItem property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the additionalItem property.
     * <p>
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getAdditionalItem().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AdditionalItem }
     *
     *
     */
    public List<AdditionalItem> getAdditionalItem() {
        // The list is created lazily, so there is no setter. Add items through the returned live
        // list.
        if (additionalItem == null) {
            additionalItem = new ArrayList<AdditionalItem>();
        }
        return this.additionalItem;
    }

    // Anonymous nested type. ItemName is always written before ItemContent, and both are required
    // by the schema.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "itemName", "itemContent" })
    public static class AdditionalItem implements Serializable {

        @XmlElement(name = "ItemName", required = true)
        protected String itemName;
        @XmlElement(name = "ItemContent", required = true)
        protected String itemContent;

        /**
         * Gets the value of the itemName property.
         *
         */
        public String getItemName() {
            return itemName;
        }

        /**
         * Sets the value of the itemName property.
         *
         */
        public void setItemName(String value) {
            this.itemName = value;
        }

        /**
         * Gets the value of the itemContent property.
         *
         */
        public String getItemContent() {
            return itemContent;
        }

        /**
         * Sets the value of the itemContent property.
         *
         */
        public void setItemContent(String value) {
            this.itemContent = value;
        }
    }
}
