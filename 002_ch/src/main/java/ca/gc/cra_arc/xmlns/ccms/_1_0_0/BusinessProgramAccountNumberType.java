package ca.gc.cra_arc.xmlns.ccms._1_0_0;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for BusinessProgramAccountNumberType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
            name = "BusinessProgramAccountNumberType",
            propOrder = {"bnRoot", "bnProgramID", "bnProgramAccountReferenceNumber"})
public class BusinessProgramAccountNumberType
        implements Serializable
{

    // Unmarshalling trims this value and collapses inner whitespace runs to one space, so " 12  34
    // " is read as "12 34". Marshalling writes the value unchanged. Field access means JAXB reads
    // and writes this field directly, not through the setter.
    @XmlElement(name = "BNRoot", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String bnRoot;
    // This element has no collapsing adapter, so whitespace in the XML is kept exactly as read.
    @XmlElement(name = "BNProgramID", required = true)
    protected String bnProgramID;
    // The names in propOrder must match these field names, so renaming a field also requires
    // updating propOrder.
    @XmlElement(name = "BNProgramAccountReferenceNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String bnProgramAccountReferenceNumber;

    /**
     * Gets the value of the bnRoot property.
     *
     * @return possible object is {@link String }
     */
    public String getBNRoot()
    {
        return bnRoot;
    }

    /**
     * Sets the value of the bnRoot property.
     *
     * @param value allowed object is {@link String }
     */
    public void setBNRoot(String value)
    {
        // Accepts null. Nothing here enforces the required flag.
        this.bnRoot = value;
    }

    /**
     * Gets the value of the bnProgramID property.
     *
     * @return possible object is {@link String }
     */
    public String getBNProgramID()
    {
        return bnProgramID;
    }

    /**
     * Sets the value of the bnProgramID property.
     *
     * @param value allowed object is {@link String }
     */
    public void setBNProgramID(String value)
    {
        this.bnProgramID = value;
    }

    /**
     * Gets the value of the bnProgramAccountReferenceNumber property.
     *
     * @return possible object is {@link String }
     */
    public String getBNProgramAccountReferenceNumber()
    {
        return bnProgramAccountReferenceNumber;
    }

    /**
     * Sets the value of the bnProgramAccountReferenceNumber property.
     *
     * @param value allowed object is {@link String }
     */
    public void setBNProgramAccountReferenceNumber(String value)
    {
        this.bnProgramAccountReferenceNumber = value;
    }

}
