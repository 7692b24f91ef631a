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
 * {@code IndividualNameType} <i>(Bezeichnung des Namenstyps der Person)</i>, {@code FirstName} <i>(Vorname der Person)</i>, {@code MiddleName} <i>(Mittlerer Name der Person)</i> und {@code LastName} <i>(Nachname der Person)</i>.
 * 
 * {@code P19IndividualNameType} ist ein zusammengesetzter Typ, der mindestens den vollständigen Namen der Person enthält.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "P19IndividualNameType", propOrder = {
    "individualNameType",
    "firstName",
    "middleName",
    "lastName"
})
public class P19IndividualNameType
    implements Serializable
{

    // The elements are written in propOrder sequence. The optional name type is a token string
    // that is collapsed on reading and left out when null.
    @XmlElement(name = "IndividualNameType")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String individualNameType;
    // First and last name are required, and the middle name is optional. All three share
    // Length30NameType, so any length rule that type carries applies equally to each.
    @XmlElement(name = "FirstName", required = true)
    protected Length30NameType firstName;
    @XmlElement(name = "MiddleName")
    protected Length30NameType middleName;
    // A null lastName is still marshalled, as a missing element, unless a schema validates the
    // output. The setter performs no check of its own.
    @XmlElement(name = "LastName", required = true)
    protected Length30NameType lastName;

    /**
     * Ruft den Wert der {@code individualNameType}-Eigenschaft ab.
     * 
     * Bezeichnung des Namenstyps der Person
     */
    public String getIndividualNameType() {
        return individualNameType;
    }

    /**
     * Legt den Wert der {@code individualNameType}-Eigenschaft fest.
     * 
     * Bezeichnung des Namenstyps der Person
     * 
     * @see #getIndividualNameType()
     */
    public void setIndividualNameType(String value) {
        this.individualNameType = value;
    }

    /**
     * Ruft den Wert der {@code firstName}-Eigenschaft ab.
     * 
     * Vorname der Person
     */
    public Length30NameType getFirstName() {
        return firstName;
    }

    /**
     * Legt den Wert der {@code firstName}-Eigenschaft fest.
     * 
     * Vorname der Person
     * 
     * @see #getFirstName()
     */
    public void setFirstName(Length30NameType value) {
        this.firstName = value;
    }

    /**
     * Ruft den Wert der {@code middleName}-Eigenschaft ab.
     * 
     * Mittlerer Name der Person
     */
    public Length30NameType getMiddleName() {
        return middleName;
    }

    /**
     * Legt den Wert der {@code middleName}-Eigenschaft fest.
     * 
     * Mittlerer Name der Person
     * 
     * @see #getMiddleName()
     */
    public void setMiddleName(Length30NameType value) {
        this.middleName = value;
    }

    /**
     * Ruft den Wert der {@code lastName}-Eigenschaft ab.
     * 
     * Nachname der Person
     */
    public Length30NameType getLastName() {
        return lastName;
    }

    /**
     * Legt den Wert der {@code lastName}-Eigenschaft fest.
     * 
     * Nachname der Person
     * 
     * @see #getLastName()
     */
    public void setLastName(Length30NameType value) {
        this.lastName = value;
    }

}
