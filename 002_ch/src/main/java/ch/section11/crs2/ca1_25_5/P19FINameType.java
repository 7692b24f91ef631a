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
 * <p>
 * {@code ReportingFINameType} <i>(Bezeichnung des Namentyps der meldenden Gesellschaft)</i>, {@code NameLine1Text} <i>(Namenszeile 1)</i> und {@code NameLine2Text} <i>(Namenszeile 2)</i>.
 * 
 * {@code P19FINameType} enthält die Bezeichnung des meldenden Namenstyps sowie den vollständigen Namen des Instituts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19FINameType", propOrder = {
    "reportingFINameType",
    "nameLine1Text",
    "nameLine2Text"
})
public class P19FINameType
    implements Serializable
{

    // The elements are written in the order of propOrder. The names in that list must match the
    // field names, so renaming a field means updating the list as well, or the JAXB context cannot
    // be built.
    @XmlElement(name = "ReportingFINameType")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String reportingFINameType;
    // Only the first name line is required, and both lines share Length35NameType.
    // reportingFINameType is an optional token string that is collapsed on reading and omitted
    // from the output when null.
    @XmlElement(name = "NameLine1Text", required = true)
    protected Length35NameType nameLine1Text;
    @XmlElement(name = "NameLine2Text")
    protected Length35NameType nameLine2Text;

    /**
     * Ruft den Wert der {@code reportingFINameType}-Eigenschaft ab.
     * 
     * Bezeichnung des Namentyps der meldenden Gesellschaft
     */
    public String getReportingFINameType() {
        return reportingFINameType;
    }

    /**
     * Legt den Wert der {@code reportingFINameType}-Eigenschaft fest.
     * 
     * Bezeichnung des Namentyps der meldenden Gesellschaft
     * 
     * @see #getReportingFINameType()
     */
    public void setReportingFINameType(String value) {
        this.reportingFINameType = value;
    }

    /**
     * Ruft den Wert der {@code nameLine1Text}-Eigenschaft ab.
     * 
     * Namenszeile 1
     */
    public Length35NameType getNameLine1Text() {
        return nameLine1Text;
    }

    /**
     * Legt den Wert der {@code nameLine1Text}-Eigenschaft fest.
     * 
     * Namenszeile 1
     * 
     * @see #getNameLine1Text()
     */
    public void setNameLine1Text(Length35NameType value) {
        this.nameLine1Text = value;
    }

    /**
     * Ruft den Wert der {@code nameLine2Text}-Eigenschaft ab.
     * 
     * Namenszeile 2
     */
    public Length35NameType getNameLine2Text() {
        return nameLine2Text;
    }

    /**
     * Legt den Wert der {@code nameLine2Text}-Eigenschaft fest.
     * 
     * Namenszeile 2
     * 
     * @see #getNameLine2Text()
     */
    public void setNameLine2Text(Length35NameType value) {
        this.nameLine2Text = value;
    }

}
