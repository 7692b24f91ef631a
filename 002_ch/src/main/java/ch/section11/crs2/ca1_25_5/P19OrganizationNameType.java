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
 * {@code OrganizationNameType} <i>(Bezeichnung des Namenstyps der Organisation)</i>, {@code NameLine1Text} <i>(Namenszeile 1)</i> und {@code NameLine2Text} <i>(Namenszeile 2)</i>.
 * 
 * {@code P19OrganizationNameType} ist ein zusammengesetzter Typ, der mindestens den vollständigen Namen der Organisation enthält.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19OrganizationNameType", propOrder = {
    "organizationNameType",
    "nameLine1Text",
    "nameLine2Text"
})
public class P19OrganizationNameType
    implements Serializable
{

    // The elements are written in propOrder sequence, and the list must name the fields exactly.
    // The optional name type is collapsed on reading and omitted when null.
    @XmlElement(name = "OrganizationNameType")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String organizationNameType;
    // Only the first name line is required, and both lines use Length35NameType. Setting
    // nameLine2Text while nameLine1Text stays null writes the second line alone.
    @XmlElement(name = "NameLine1Text", required = true)
    protected Length35NameType nameLine1Text;
    @XmlElement(name = "NameLine2Text")
    protected Length35NameType nameLine2Text;

    /**
     * Ruft den Wert der {@code organizationNameType}-Eigenschaft ab.
     * 
     * Bezeichnung des Namenstyps der Organisation
     */
    public String getOrganizationNameType() {
        return organizationNameType;
    }

    /**
     * Legt den Wert der {@code organizationNameType}-Eigenschaft fest.
     * 
     * Bezeichnung des Namenstyps der Organisation
     * 
     * @see #getOrganizationNameType()
     */
    public void setOrganizationNameType(String value) {
        this.organizationNameType = value;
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
