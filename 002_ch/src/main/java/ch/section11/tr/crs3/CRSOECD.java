package ch.section11.tr.crs3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Zeigt Java Klasse fuer CRS_OECD komplexe Struktur.
 * <p>
 * <p>Folgendes Schema Fragment spezifiert die in dieser Klasse enthaltenen Inhalte.
 * <p>
 * <pre>
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element ref="{urn:oecd:ties:stf:v4}MessageSpec"/>
 *         <element name="CrsBody" maxOccurs="unbounded">
 *           <complexType>
 *             <complexContent>
 *               <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 <sequence>
 *                   <element name="ReportingFI" type="{urn:oecd:ties:crs:v3}ReportingFI_Type"/>
 *                   <choice maxOccurs="unbounded">
 *                     <element name="ReportingGroup" type="{urn:oecd:ties:crs:v3}ReportingGroup_Type"/>
 *                     <sequence maxOccurs="unbounded">
 *                       <element name="Sponsor" type="{urn:oecd:ties:crs:v3}Sponsor_Type" maxOccurs="unbounded" minOccurs="0"/>
 *                       <element name="Intermediary" type="{urn:oecd:ties:crs:v3}Intermediary_Type" maxOccurs="unbounded" minOccurs="0"/>
 *                       <element name="AccountReport" type="{urn:oecd:ties:crs:v3}AccountReport_Type" maxOccurs="unbounded"/>
 *                     </sequence>
 *                   </choice>
 *                 </sequence>
 *               </restriction>
 *             </complexContent>
 *           </complexType>
 *         </element>
 *       </sequence>
 *       <attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(
        name = "",
        propOrder = {"messageSpec", "crsBody"}
)
@XmlRootElement(name = "CRS_OECD")
public class CRSOECD
        implements Serializable
{
    // propOrder writes MessageSpec before any CrsBody. A null messageSpec is left out without an
    // error.
    @XmlElement(name = "MessageSpec", required = true)
    protected MessageSpecType messageSpec;

    // The schema expects at least one CrsBody, but the annotation is not required. An empty or
    // null list marshals with no CrsBody element at all.
    @XmlElement(name = "CrsBody")
    protected List<CrsBodyType> crsBody;

    // Optional attribute. It is omitted when null and is not checked against any fixed value.
    @XmlAttribute(name = "version")
    protected String version;

    /**
     * Holt den Wert von der messageSpec Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     *         {@link MessageSpecType }
     */
    public MessageSpecType getMessageSpec() {
        return messageSpec;
    }

    /**
     * Definiert den Wert der messageSpec Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              {@link MessageSpecType }
     */
    public void setMessageSpec(MessageSpecType value) {
        this.messageSpec = value;
    }

    /**
     * Holt den Wert von den crsBody Eigenschaft.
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
     *    get CrsBody() .add(The newItem);
     * </pre>
     * <p>
     * <p>
     * Objekte des folgenden Typs(en) sind zulaessig in der Liste
     * * {@link CrsBodyType }
     */
    public List<CrsBodyType> getCrsBody() {
        // Lazily created so that entries can be added through the returned live list.
        // Unmarshalling fills the same field.
        if (crsBody == null) {
            crsBody = new ArrayList<CrsBodyType>();
        }
        return this.crsBody;
    }

    /**
     * Holt den Wert von der version Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     *         * {@link String }
     */
    public String getVersion() {
        return version;
    }

    /**
     * Definiert den Wert der version Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              * {@link String }
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Class path of the schema that a file of this payload's version is validated against: CRS 2.0
     * and 3.0 have their own, any other version is validated as CRS 1.0.
     */
    public String getValidationSchemaName() {
        return "/ch/section11/tr/" + getResoureSchemaName().substring("resources/".length());
    }

    /**
     * The same schema as {@link #getValidationSchemaName()}, as a path relative to the program folder.
     */
    public String getResoureSchemaName() {
        if ("2.0".equals(version)) {
            return "resources/xsd/crs2/CrsXML_v2.0.xsd";
        } else if ("3.0".equals(version)) {
            return "resources/xsd/crs3/CrsXML_v3.0.xsd";
        }
        return "resources/xsd/crs/CrsXML_v1.0.xsd";
    }

} // end CRSOECD
