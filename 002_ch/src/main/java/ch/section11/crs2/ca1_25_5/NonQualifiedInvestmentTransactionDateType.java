package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for NonQualifiedInvestmentTransactionDateType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NonQualifiedInvestmentTransactionDateType", propOrder = {
        "nqiTransactionDay",
        "nqiTransactionMonth",
        "nqiTransactionYear"
})
public class NonQualifiedInvestmentTransactionDateType implements Serializable {

    // Unlike the empty propOrder elsewhere, the propOrder here fixes the output order as day,
    // month, year. Reordering the fields has no effect, but editing propOrder does change the
    // order.
    @XmlElement(name = "NQITransactionDay", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String nqiTransactionDay;
    @XmlElement(name = "NQITransactionMonth", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String nqiTransactionMonth;
    // gYear maps to an XMLGregorianCalendar in which only the year is meaningful. Day and month
    // live in the two String fields above, not in this object.
    @XmlElement(name = "NQITransactionYear", required = true)
    @XmlSchemaType(name = "gYear")
    protected XMLGregorianCalendar nqiTransactionYear;

    /**
     * Gets the value of the nqiTransactionDay property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getNQITransactionDay() {
        return nqiTransactionDay;
    }

    /**
     * Sets the value of the nqiTransactionDay property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setNQITransactionDay(String value) {
        this.nqiTransactionDay = value;
    }

    /**
     * Gets the value of the nqiTransactionMonth property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getNQITransactionMonth() {
        return nqiTransactionMonth;
    }

    /**
     * Sets the value of the nqiTransactionMonth property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setNQITransactionMonth(String value) {
        this.nqiTransactionMonth = value;
    }

    /**
     * Gets the value of the nqiTransactionYear property.
     *
     * @return possible object is
     * {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getNQITransactionYear() {
        return nqiTransactionYear;
    }

    /**
     * Sets the value of the nqiTransactionYear property.
     *
     * @param value allowed object is
     *              {@link XMLGregorianCalendar }
     *
     */
    public void setNQITransactionYear(XMLGregorianCalendar value) {
        this.nqiTransactionYear = value;
    }

}
