/*
 * JAXB binding of a birth date split into Year, Month and Day elements, written in that order.
 * Only Year is required; Month and Day may be absent, which leaves the date partial.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for BirthInformationType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BirthInformationType", propOrder = {
    "year",
    "month",
    "day"
})
public class BirthInformationType implements Serializable {

    // Each part is an xs:token string, not a number, so no range is checked here. When reading,
    // CollapsedStringAdapter trims the text and folds inner whitespace runs to one space, turning
    // ' 1985 ' into '1985'.
    @XmlElement(name = "Year", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String year;
    @XmlElement(name = "Month")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String month;
    @XmlElement(name = "Day")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String day;

    public String getYear() {
        return year;
    }

    public void setYear(String value) {
        this.year = value;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String value) {
        this.month = value;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String value) {
        this.day = value;
    }

}
