package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type of enumerated values to indicate a positive answer by providing a date or a negative answer.
 * 
 * <p>Java class for YesDateOrNoType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "YesDateOrNoType", propOrder = { "yes", "no" })
public class YesDateOrNoType implements Serializable {

    // Yes and No are both optional, and nothing here makes them exclusive. If both are set, both
    // are written, with Yes first as propOrder requires.
    @XmlElement(name = "Yes")
    protected Yes yes;
    // This field is typed as Object, so any value is accepted. Java serialization of this class
    // fails if the field holds a non-Serializable object.
    @XmlElement(name = "No")
    protected Object no;

    /**
     * Gets the value of the yes property.
     * 
     * @return
     *     possible object is {@link Yes }
     *     
     */
    public Yes getYes() {
        return yes;
    }

    /**
     * Sets the value of the yes property.
     * 
     * @param value
     *     allowed object is {@link Yes }
     *     
     */
    public void setYes(Yes value) {
        this.yes = value;
    }

    /**
     * Gets the value of the no property.
     * 
     * @return
     *     possible object is {@link Object }
     *     
     */
    public Object getNo() {
        return no;
    }

    /**
     * Sets the value of the no property.
     * 
     * @param value
     *     allowed object is {@link Object }
     *     
     */
    public void setNo(Object value) {
        this.no = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "date" })
    public static class Yes implements Serializable {

        // Yes has an empty XmlType name, which makes it an anonymous type that exists only inside
        // YesDateOrNoType. Date is an optional Object, so a Yes with no date is allowed here.
        @XmlElement(name = "Date")
        protected Object date;

        /**
         * Gets the value of the date property.
         * 
         * @return
         *     possible object is {@link Object }
         *     
         */
        public Object getDate() {
            return date;
        }

        /**
         * Sets the value of the date property.
         * 
         * @param value
         *     allowed object is {@link Object }
         *     
         */
        public void setDate(Object value) {
            this.date = value;
        }

    }

}
