/*
 * Models an individual's name as an ordered sequence of parts: a preceding title, titles, a first
 * name, middle names, a name prefix, a last name, generation identifiers, suffixes and a general
 * suffix. A nameType attribute classifies the name as a whole. Parts that carry their own
 * xnlNameType attribute are wrapped in small nested classes holding the text and that attribute,
 * while the other parts are plain strings. Repeating parts are lists created lazily by their
 * getters, and single parts use setters. JAXB reads and writes the fields directly and emits the
 * child elements in propOrder, whatever order the setters were called in.
 */
package ch.section11.tr.fatcaxml2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * propOrder fixes the output sequence. For example, a name with a title, a first name and a last
 * name is always written as Title, then FirstName, then LastName. Every entry in propOrder must
 * match a field below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NamePerson_Type", namespace = "urn:oecd:ties:stffatcatypes:v2", propOrder = {
    "precedingTitle",
    "title",
    "firstName",
    "middleName",
    "namePrefix",
    "lastName",
    "generationIdentifier",
    "suffix",
    "generalSuffix"
})
public class NamePersonType
    implements Serializable
{

    // This is a single optional string, unlike title, which may repeat. A null value omits the
    // element.
    @XmlElement(name = "PrecedingTitle")
    protected String precedingTitle;
    // Each entry becomes its own Title element, written in list order.
    @XmlElement(name = "Title")
    protected List<String> title;
    // The element is required in the schema, yet nothing here enforces it. An object that never
    // had setFirstName called is written without a FirstName element.
    @XmlElement(name = "FirstName", required = true)
    protected NamePersonType.FirstName firstName;
    // Middle names repeat and are wrapped, so each one keeps its own xnlNameType attribute.
    @XmlElement(name = "MiddleName")
    protected List<NamePersonType.MiddleName> middleName;
    // At most one prefix is held, wrapped for the same attribute.
    @XmlElement(name = "NamePrefix")
    protected NamePersonType.NamePrefix namePrefix;
    // Like firstName, this element is required in the schema but is not checked here.
    @XmlElement(name = "LastName", required = true)
    protected NamePersonType.LastName lastName;
    // These are repeating plain strings with no attribute; each entry becomes one element.
    @XmlElement(name = "GenerationIdentifier")
    protected List<String> generationIdentifier;
    // Same shape as generationIdentifier: each entry becomes one Suffix element.
    @XmlElement(name = "Suffix")
    protected List<String> suffix;
    // A single string, unlike the repeating suffix list above.
    @XmlElement(name = "GeneralSuffix")
    protected String generalSuffix;
    // This attribute sits on the enclosing element and classifies the whole name. The nested parts
    // use their own String-typed xnlNameType instead, so the two are set independently.
    @XmlAttribute(name = "nameType")
    protected OECDNameTypeEnumType nameType;

    /**
     * Gets the value of the precedingTitle property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrecedingTitle() {
        return precedingTitle;
    }

    /**
     * Sets the value of the precedingTitle property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrecedingTitle(String value) {
        this.precedingTitle = value;
    }

    /**
     * Gets the value of the title property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the title property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTitle().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getTitle() {
        // After unmarshalling a name with no Title elements, this field is null. The getter turns
        // it into an empty list so callers can add to it, and the other list getters below follow
        // the same pattern.
        if (title == null) {
            title = new ArrayList<String>();
        }
        return this.title;
    }

    /**
     * Gets the value of the firstName property.
     * 
     * @return
     *     possible object is
     *     {@link NamePersonType.FirstName }
     *     
     */
    public NamePersonType.FirstName getFirstName() {
        return firstName;
    }

    /**
     * Sets the value of the firstName property.
     * 
     * @param value
     *     allowed object is
     *     {@link NamePersonType.FirstName }
     *     
     */
    public void setFirstName(NamePersonType.FirstName value) {
        this.firstName = value;
    }

    /**
     * Gets the value of the middleName property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the middleName property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMiddleName().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NamePersonType.MiddleName }
     * 
     * 
     */
    public List<NamePersonType.MiddleName> getMiddleName() {
        // The list holds MiddleName wrappers. To add a middle name, create one, set its value and
        // optional xnlNameType, then add it here.
        if (middleName == null) {
            middleName = new ArrayList<NamePersonType.MiddleName>();
        }
        return this.middleName;
    }

    /**
     * Gets the value of the namePrefix property.
     * 
     * @return
     *     possible object is
     *     {@link NamePersonType.NamePrefix }
     *     
     */
    public NamePersonType.NamePrefix getNamePrefix() {
        return namePrefix;
    }

    /**
     * Sets the value of the namePrefix property.
     * 
     * @param value
     *     allowed object is
     *     {@link NamePersonType.NamePrefix }
     *     
     */
    public void setNamePrefix(NamePersonType.NamePrefix value) {
        this.namePrefix = value;
    }

    /**
     * Gets the value of the lastName property.
     * 
     * @return
     *     possible object is
     *     {@link NamePersonType.LastName }
     *     
     */
    public NamePersonType.LastName getLastName() {
        return lastName;
    }

    /**
     * Sets the value of the lastName property.
     * 
     * @param value
     *     allowed object is
     *     {@link NamePersonType.LastName }
     *     
     */
    public void setLastName(NamePersonType.LastName value) {
        this.lastName = value;
    }

    /**
     * Gets the value of the generationIdentifier property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the generationIdentifier property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGenerationIdentifier().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getGenerationIdentifier() {
        // An empty list and a null field both produce no GenerationIdentifier element on output,
        // so either state means the part is absent.
        if (generationIdentifier == null) {
            generationIdentifier = new ArrayList<String>();
        }
        return this.generationIdentifier;
    }

    /**
     * Gets the value of the suffix property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the suffix property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSuffix().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getSuffix() {
        // Once created, the same list instance is returned on every call, so entries added through
        // one call are seen by the next and by the marshaller.
        if (suffix == null) {
            suffix = new ArrayList<String>();
        }
        return this.suffix;
    }

    /**
     * Gets the value of the generalSuffix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeneralSuffix() {
        return generalSuffix;
    }

    /**
     * Sets the value of the generalSuffix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeneralSuffix(String value) {
        this.generalSuffix = value;
    }

    /**
     * Gets the value of the nameType property.
     * 
     * @return
     *     possible object is
     *     {@link OECDNameTypeEnumType }
     *     
     */
    public OECDNameTypeEnumType getNameType() {
        return nameType;
    }

    /**
     * Sets the value of the nameType property.
     * 
     * @param value
     *     allowed object is
     *     {@link OECDNameTypeEnumType }
     *     
     */
    public void setNameType(OECDNameTypeEnumType value) {
        this.nameType = value;
    }

    // This type has an empty name, so it is anonymous and used only inside this name. It puts the
    // first name in the element text and an optional xnlNameType in an attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", namespace = "urn:oecd:ties:stffatcatypes:v2", propOrder = {
        "value"
    })
    public static class FirstName
        implements Serializable
    {

        // This is the element text; because of XmlValue, the wrapper cannot hold child elements.
        @XmlValue
        protected String value;
        // The attribute is a String rather than an enum, so any text is accepted and written as
        // given. A null value omits the attribute.
        @XmlAttribute(name = "xnlNameType")
        protected String xnlNameType;

        /**
         * Gets the value of the value property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Gets the value of the xnlNameType property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getXnlNameType() {
            return xnlNameType;
        }

        /**
         * Sets the value of the xnlNameType property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setXnlNameType(String value) {
            this.xnlNameType = value;
        }

    }

    // Same shape as FirstName, but a separate class because it maps to its own element. One
    // instance is added to the middleName list for each MiddleName element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", namespace = "urn:oecd:ties:stffatcatypes:v2", propOrder = {
        "value"
    })
    public static class MiddleName
        implements Serializable
    {

        // This is the text of one MiddleName element.
        @XmlValue
        protected String value;
        // This attribute is set per middle name, so two middle names in the list may carry
        // different values.
        @XmlAttribute(name = "xnlNameType")
        protected String xnlNameType;

        /**
         * Gets the value of the value property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Gets the value of the xnlNameType property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getXnlNameType() {
            return xnlNameType;
        }

        /**
         * Sets the value of the xnlNameType property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setXnlNameType(String value) {
            this.xnlNameType = value;
        }

    }

    // Same text-plus-attribute shape, used for the single optional NamePrefix element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", namespace = "urn:oecd:ties:stffatcatypes:v2", propOrder = {
        "value"
    })
    public static class NamePrefix
        implements Serializable
    {

        // This is the text of the NamePrefix element.
        @XmlValue
        protected String value;
        @XmlAttribute(name = "xnlNameType")
        protected String xnlNameType;

        /**
         * Gets the value of the value property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Gets the value of the xnlNameType property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getXnlNameType() {
            return xnlNameType;
        }

        /**
         * Sets the value of the xnlNameType property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setXnlNameType(String value) {
            this.xnlNameType = value;
        }

    }

    // Same shape again, used for the LastName element, which the enclosing type references through
    // its lastName field.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", namespace = "urn:oecd:ties:stffatcatypes:v2", propOrder = {
        "value"
    })
    public static class LastName
        implements Serializable
    {

        // This is the text of the LastName element.
        @XmlValue
        protected String value;
        // This attribute is optional and independent of the enclosing nameType attribute.
        @XmlAttribute(name = "xnlNameType")
        protected String xnlNameType;

        /**
         * Gets the value of the value property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * Gets the value of the xnlNameType property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getXnlNameType() {
            return xnlNameType;
        }

        /**
         * Sets the value of the xnlNameType property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setXnlNameType(String value) {
            this.xnlNameType = value;
        }

    }

}
