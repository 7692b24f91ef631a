package ch.section11.tr.crs3;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Zeigt Java Klasse fuer CorrectableOrganisationParty_Type komplexe Struktur.
 * <p>
 * <p>Folgendes Schema Fragment spezifiert die in der Klasse enthaltenen Inhalte.
 * <p>
 * <pre>
 * <complexType name="CorrectableOrganisationParty_Type">
 *   <complexContent>
 *     <extension base="{urn:oecd:ties:stf:v4}OrganisationParty_Type">
 *       <sequence>
 *         <element name="DocSpec" type="{urn:oecd:ties:crs:v3}DocSpec_Type"/>
 *       </sequence>
 *     </extension>
 *   </complexContent>
 * </complexType>
 * </pre>
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(
        name = "CorrectableOrganisationParty_Type",
        propOrder = {"docSpec"}
)
public class CorrectableOrganisationPartyType
        extends OrganisationPartyType
        implements Serializable {
    // Listed alone in propOrder. Inherited OrganisationPartyType elements are written first, so
    // DocSpec always comes last.
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;

    // May return null. A null docSpec is left out on marshalling even though the schema requires
    // it.
    public DocSpecType getDocSpec() {
        return docSpec;
    }

    /**
     * Definiert den Wert der docSpec Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              {@link DocSpecType }
     */
    public void setDocSpec(DocSpecType value) {
        this.docSpec = value;
    }

} // end CorrectableOrganisationPartyType
