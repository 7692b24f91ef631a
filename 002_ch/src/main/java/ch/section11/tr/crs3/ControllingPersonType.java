package ch.section11.tr.crs3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Zeigt Java Klasse fuer ControllingPerson_Type komplexe Struktur.
 * <p>
 * <p>Folgendes Schema Fragment spezifiert die in der Klasse enthaltenen Inhalte.
 * <p>
 * <pre>
 * <complexType name="ControllingPerson_Type">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="{urn:oecd:ties:stf:v4}Individual"/>
 *         <element ref="{urn:oecd:ties:crs:v3}CtrlgPersonType" maxOccurs="unbounded"/>
 *         <element ref="{urn:oecd:ties:crs:v3}SelfCert"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(
        name = "ControllingPerson_Type",
        propOrder = {"individual", "ctrlgPersonType", "selfCert"}
)

public class ControllingPersonType implements Serializable {

    // Order is fixed as Individual, then one or more CtrlgPersonType, then SelfCert.
    @XmlElement(name = "Individual", required = true)
    protected PersonPartyType individual;
    // @XmlSchemaType applies to each list item, so every enum entry is written as its own string
    // element. The list may be empty despite required=true, and then no CtrlgPersonType element is
    // written.
    @XmlElement(name = "CtrlgPersonType", required = true)
    @XmlSchemaType(name = "string")
    protected List<CrsCtrlgPersonTypeEnumType> ctrlgPersonType;
    // This is a different enum type from the account holder's CrsSelfCertEnumType, so values of
    // one cannot be assigned to the other.
    @XmlElement(name = "SelfCert", required = true)
    @XmlSchemaType(name = "string")
    protected CrsSelfCertforCtrlgPersonTypeEnumType selfCert;

    /**
     * Holt den Wert der individual Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     *         {@link PersonPartyType }
     */
    public PersonPartyType getIndividual() {
        return individual;
    }

    /**
     * Definiert den Wert der individual Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              {@link PersonPartyType }
     */
    public void setIndividual(PersonPartyType value) {
        this.individual = value;
    }

    /**

     * Holt den Wert der ctrlgPersonType Eigenschaft.
     * <p>
     * <p>
     * Diese Beschaffungsmethode gibt einen tatsaechlichen Verweis auf die aktive Liste zurueck, nicht einen beweglichen Abzug.
     * Deshalb koennen Sie direkt auf die zurueckgegebene Liste unveraenderten/geaenderten Betrag einwirken. Auf diese weise modifiziert
     * irgendwelche Modifizierungen die Sie zur zurueckgegebenen Liste machen werden sein vorhanden im JAXB Objekt.
     * Dies ist weshalb es keine <CODE>setter</CODE> Methode fuer den echten bezaehlten Besitz ist.
     * <p>
     * <p>
     * Um zum Beispiel hinzuzufuegen, neuen Artikel, tut wie folgt:
     * <pre>
     *    getCtrlgPersonType() .add(The newItem);
     * </pre>
     * <p>
     * <p>
     * Objekte des folgenden Typs(en) sind zulaessig in der Liste
     * * {@link CrsCtrlgPersonTypeEnumType }
     */
    public List<CrsCtrlgPersonTypeEnumType> getCtrlgPersonType() {
        // Created on first access so callers can add to it without a setter. Later calls always
        // return this same instance.
        if (ctrlgPersonType == null) {
            ctrlgPersonType = new ArrayList<>();
        }
        return this.ctrlgPersonType;
    }

    /**
     * Holt den Wert der selfCert Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     *         {@link CrsSelfCertforCtrlgPersonTypeEnumType }
     */
    public CrsSelfCertforCtrlgPersonTypeEnumType getSelfCert() {
        return selfCert;
    }

    /**
     * Definiert den Wert der selfCert Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              {@link CrsSelfCertforCtrlgPersonTypeEnumType }
     */
    public void setSelfCert(CrsSelfCertforCtrlgPersonTypeEnumType value) {
        this.selfCert = value;
    }

} // end ControllingPersonType
