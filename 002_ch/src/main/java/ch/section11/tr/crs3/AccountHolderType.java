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
 * <p>Java cl a s s f o r AccountHolder_Type complex type.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within th s class.
 * <p>
 * <pre>
 * <complexType name="AccountHolder_Type">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="EquityInterestType" type="{urn:oecd:ties:crs:v3}EquityInterestType_EnumType" maxOccurs="unbounded" minOccurs="0"/>
 *         <element name="SelfCert" type="{urn:oecd:ties:crs:v3}CrsSelfCert_EnumType"/>
 *         <element name="Individual"
 *         type="{urn:oecd:ties:stf:v4}PersonParty_Type" minOccurs="0"/>
 *         <element name="Organisation" type="{urn:oecd:ties:stf:v4}OrganisationParty_Type" minOccurs="0"/>
 *         <element name="AcctHolderType" type="{urn:oecd:ties:crs:v3}CrsAcctHolderType_EnumType" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 */

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(
        name = "AccountHolder_Type",
        propOrder = {"equityInterestType", "selfCert", "individual", "organisation", "acctHolderType"}
)

public class AccountHolderType implements Serializable {

    // Zero or more entries. The field stays null until getEquityInterestType is called, and null
    // and empty both marshal to no EquityInterestType elements.
    @XmlElement(name = "EquityInterestType")
    protected List<EquityInterestTypeEnumType> equityInterestType;
    @XmlElement(name = "SelfCert", required = true)
    @XmlSchemaType(name = "string")
    protected CrsSelfCertEnumType selfCert;
    // Individual and Organisation are both optional. Nothing here forces exactly one of them to be
    // set, and setting both writes both.
    @XmlElement(name = "Individual")
    protected PersonPartyType individual;
    @XmlElement(name = "Organisation")
    protected OrganisationPartyType organisation;
    @XmlElement(name = "AcctHolderType")
    @XmlSchemaType(name = "string")
    protected CrsAcctHolderTypeEnumType acctHolderType;

    // Nested values use their own toString. An untouched equityInterestType prints as null, and
    // prints as [] once its getter has been called.
    @Override
    public String toString() {
        return "AccountHolderType{" +
                "equityInterestType=" + equityInterestType +
                ", selfCert=" + selfCert +
                ", individual=" + individual +
                ", organisation=" + organisation +
                ", acctHolderType=" + acctHolderType +
                '}';
    }

    /**
     * Gets the value of the equityInterestType property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the equityInterestType property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEquityInterestType().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type( s) are allowed in the list
     * {@link EquityInterestTypeEnumType }
     */
    public List<EquityInterestTypeEnumType> getEquityInterestType() {
        // Creating the list on demand lets callers add to it directly, since there is no setter.
        // After the first call, the same list instance is always returned.
        if (equityInterestType == null) {
            equityInterestType = new ArrayList<EquityInterestTypeEnumType>();
        }
        return this.equityInterestType;
    }

    /**
     * Gets the value of the selfCert property.
     *
     * @return possible object is
     * {@link CrsSelfCertEnumType }
     */
    public CrsSelfCertEnumType getSelfCert() {
        return selfCert;
    }

    /**
     * Sets the value of the selfCert property.
     *
     * @param value allowed object is
     *              {@link CrsSelfCertEnumType }
     */
    public void setSelfCert(CrsSelfCertEnumType value) {
        this.selfCert = value;
    }

    /**
     * Gets the value of the individual property.
     *
     * @return possible object is
     * {@link PersonPartyType }
     */
    public PersonPartyType getIndividual() {
        return individual;
    }

    public void setIndividual(PersonPartyType value) {
        this.individual = value;
    }

    public OrganisationPartyType getOrganisation() {
        return organisation;
    }

    public void setOrganisation(OrganisationPartyType value) {
        this.organisation = value;
    }

    /**
     * Gets the value of the acctHolderType property.
     *
     * @return possible object is
     * {@link CrsAcctHolderTypeEnumType }
     */
    public CrsAcctHolderTypeEnumType getAcctHolderType() {
        return acctHolderType;
    }

    /**
     * Sets the value of the acctHolderType property.
     *
     * @param value allowed object is
     *              {@link CrsAcctHolderTypeEnumType }
     */
    public void setAcctHolderType(CrsAcctHolderTypeEnumType value) {
        this.acctHolderType = value;
    }

} // end AccountHolderType
