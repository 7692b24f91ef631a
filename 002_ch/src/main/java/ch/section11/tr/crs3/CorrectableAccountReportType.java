package ch.section11.tr.crs3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Zeigt Java Klasse fuer CorrectableAccountReport_Type komplexe Struktur.
 * <p>
 * <p>Folgendes Schema Fragment spezifiert die in der Klasse enthaltenen Inhalte.
 * <p>
 * <pre>
 * <complexType name="CorrectableAccountReport_Type">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="DocSpec" type="{urn:oecd:ties:crs:v3}DocSpec_Type"/>
 *         <element name="AccountNumber" type="{urn:oecd:ties:crs:v3}FIAccountNumber_Type"/>
 *         <element name="AccountHolder" type="{urn:oecd:ties:crs:v3}AccountHolder_Type"/>
 *         <element name="ControllingPerson" type="{urn:oecd:ties:crs:v3}ControllingPerson_Type" maxOccurs="unbounded" minOccurs="0"/>
 *         <element name="AccountBalance" type="{urn:oecd:ties:stf:v4}MonAmnt_Type"/>
 *         <element name="Payment" type="{urn:oecd:ties:crs:v3}Payment_Type" maxOccurs="unbounded" minOccurs="0"/>
 *         <element name="DDProcedure" type="{urn:oecd:ties:crs:v3}OpeningDate_EnumType"/>
 *         <element ref="{urn:oecd:ties:crs:v3}AccountType"/>
 *         <element name="JointAccount" minOccurs="0">
 *           <complexType>
 *             <complexContent>
 *               <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 <sequence>
 *                   <element name="Number" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *                 </sequence>
 *               </restriction>
 *             </complexContent>
 *           </complexType>
 *         </element>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(
        name = "CorrectableAccountReport_Type",
        propOrder = {"docSpec", "accountNumber", "accountHolder", "controllingPerson", "accountBalance", "payment", "ddProcedure", "accountType", "jointAccount"}
)

public class CorrectableAccountReportType implements Serializable {
    // propOrder lists only the nine schema elements. The two @XmlTransient fields below must stay
    // out of it, or the JAXB context fails to build.
    @XmlElement(name = "DocSpec", required = true)
    protected DocSpecType docSpec;
    @XmlElement(name = "AccountNumber", required = true)
    protected FIAccountNumberType accountNumber;
    @XmlElement(name = "AccountHolder", required = true)
    protected AccountHolderType accountHolder;
    // Zero or more controlling persons. The field stays null until getControllingPerson is called,
    // and null and empty lists both write nothing.
    @XmlElement(name = "ControllingPerson")
    protected List<ControllingPersonType> controllingPerson;
    // Required only in the schema. A null balance is left out on marshalling without complaint.
    @XmlElement(name = "AccountBalance", required = true)
    protected MonAmntType accountBalance;
    // Zero or more payments, written after AccountBalance and before DDProcedure regardless of
    // where they appear in the list.
    @XmlElement(name = "Payment")
    protected List<PaymentType> payment;
    // Written as xs:string. The XML element name DDProcedure differs from the OpeningDateEnumType
    // type name.
    @XmlElement(name = "DDProcedure", required = true)
    @XmlSchemaType(name = "string")
    protected OpeningDateEnumType ddProcedure;
    // Written as the enum's XML value, for example CRS1101 for CRS_1101.
    @XmlElement(name = "AccountType", required = true)
    @XmlSchemaType(name = "string")
    protected CrsAccountTypeEnumType accountType;
    // Optional. A null value omits JointAccount, and a non-null value always writes its Number.
    @XmlElement(name = "JointAccount")
    protected JointAccount jointAccount;
    // Kept out of the XML, but still included in Java serialization and toString. It is set only
    // through setReceivingCountry.
    @XmlTransient
    protected CountryCodeType receivingCountry;    // not part of the XML schema
    // Kept out of the XML like receivingCountry. It holds its own MonAmntType instance, separate
    // from accountBalance.
    @XmlTransient
    protected MonAmntType accountAverage;          // not part of the XML schema

    // Lists the transient fields together with the XML fields. Lists that were never accessed
    // print as null, not [].
    @Override
    public String toString() {
        return "CorrectableAccountReportType{" +
                "docSpec=" + docSpec +
                ", accountNumber=" + accountNumber +
                ", accountHolder=" + accountHolder +
                ", controllingPerson=" + controllingPerson +
                ", accountBalance=" + accountBalance +
                ", payment=" + payment +
                ", ddProcedure=" + ddProcedure +
                ", accountType=" + accountType +
                ", jointAccount=" + jointAccount +
                ", receivingCountry=" + receivingCountry +
                ", accountAverage=" + accountAverage +
                '}';
    }

    /**
     * Holt (get) den Wert der receivingCountry Eigenschaft.
     *
     * @return Wert der receivingCountry Eigenschaft.
     */
    public CountryCodeType getReceivingCountry() {
        return receivingCountry;
    }

    /**
     * Definiert den Wert der receivingCountry Eigenschaft.
     *
     * @param receivingCountry receivingCountry Eigenschaft
     */
    public void setReceivingCountry(CountryCodeType receivingCountry) {
        this.receivingCountry = receivingCountry;
    }

    /**
     * Holt (get) den Wert der accountAverage Eigenschaft.
     *
     * @return Wert der accountAverage Eigenschaft.
     */
    public MonAmntType getAccountAverage() {
        return accountAverage;
    }

    /**
     * Definiert den Wert der accountAverage Eigenschaft.
     *
     * @param accountAverage accountAverage Eigenschaft
     */
    public void setAccountAverage(MonAmntType accountAverage) {
        this.accountAverage = accountAverage;
    }

    /**
     * Holt den Wert von der docSpec Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     *         {@link DocSpecType }
     */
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

    /**
     * Holt den Wert der accountNumber Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     *         {@link FIAccountNumberType }
     */
    public FIAccountNumberType getAccountNumber() {
        return accountNumber;
    }

    /**
     * Definiert den Wert der accountNumber Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              {@link FIAccountNumberType }
     */
    public void setAccountNumber(FIAccountNumberType value) {
        this.accountNumber = value;
    }

    /**
     * Holt den Wert der accountHolder Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     *         {@link AccountHolderType }
     */
    public AccountHolderType getAccountHolder() {
        return accountHolder;
    }

    /**
     * Definiert den Wert der accountHolder Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              {@link AccountHolderType }
     */
    public void setAccountHolder(AccountHolderType value) {
        this.accountHolder = value;
    }

    /**
     *
     * Holt den Wert der controllingPerson Eigenschaft.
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
     *    getControllingPerson() .add(The newItem);
     * </pre>
     * <p>
     * <p>
     * Objekte des folgenden Typs(en) sind zulaessig in der Liste
     * * {@link ControllingPersonType }
     */
    public List<ControllingPersonType> getControllingPerson() {
        // Lazily created so that additions through the returned list are stored in this object.
        if (controllingPerson == null) {
            controllingPerson = new ArrayList<>();
        }
        return this.controllingPerson;
    }

    /**
     * Holt den Wert der accountBalance Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     *         {@link MonAmntType }
     */
    public MonAmntType getAccountBalance() {
        return accountBalance;
    }

    /**
     * Definiert den Wert der accountBalance Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              {@link MonAmntType }
     */
    public void setAccountBalance(MonAmntType value) {
        this.accountBalance = value;
    }

    /**
     * Holt den Wert der payment Eigenschaft.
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
     *    getPayment() .add(The newItem);
     * </pre>
     * <p>
     * <p>
     * Objekte des folgenden Typs(en) sind zulaessig in der Liste
     * * {@link PaymentType }
     */
    public List<PaymentType> getPayment() {
        // Same lazy creation as the other lists. Entries keep the order in which they were added.
        if (payment == null) {
            payment = new ArrayList<>();
        }
        return this.payment;
    }

    /**
     * Holt den Wert der ddProcedure Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     * * {@link OpeningDateEnumType }
     */
    public OpeningDateEnumType getDDProcedure() {
        return ddProcedure;
    }

    /**
     * Definiert den Wert der ddProcedure Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              * {@link OpeningDateEnumType }
     */
    public void setDDProcedure(OpeningDateEnumType value) {
        this.ddProcedure = value;
    }

    /**
     * Holt den Wert der accountType Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     * {@link CrsAccountTypeEnumType }
     */
    public CrsAccountTypeEnumType getAccountType() {
        return accountType;
    }

    /**
     * Definiert den Wert der accountType Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              {@link CrsAccountTypeEnumType }
     */
    public void setAccountType(CrsAccountTypeEnumType value) {
        this.accountType = value;
    }

    /**
     * Holt den Wert der jointAccount Eigenschaft.
     *
     * @return moeglicherweise Objekt ist
     *         {@link JointAccount }
     */
    public JointAccount getJointAccount() {
        return jointAccount;
    }

    /**
     * Definiert den Wert der jointAccount Eigenschaft.
     *
     * @param value zulaessige Objekt ist
     *              {@link JointAccount }
     */
    public void setJointAccount(JointAccount value) {
        this.jointAccount = value;
    }

    /**
     * <p>Zeigt Java Klasse fuer anonyme komplexe Strukturen.
     * <p>
     * <p>Folgendes Schema Fragment spezifiert die Inhalte die in dieser Klasse enthalten.
     * <p>
     * <pre>
     * <complexType>
     *   <complexContent>
     *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       <sequence>
     *         <element name="Number" type="{http://www.w3.org/2001/XMLSchema}int"/>
     *       </sequence>
     *     </restriction>
     *   </complexContent>
     * </complexType>
     * </pre>
     */
    @XmlAccessorType(value = XmlAccessType.FIELD)
    @XmlType(
            name = "",
            propOrder = {"number"}
    )
    public static class JointAccount
            implements Serializable {

        // A primitive int, so Number is always written and cannot be absent. An unset or missing
        // value reads and writes as 0.
        @XmlElement(name = "Number")
        protected int number;

        /**
         * Holt den Wert der number Eigenschaft.
         */
        public int getNumber() {
            return number;
        }

        /**
         * Definiert den Wert der number Eigenschaft.
         */
        public void setNumber(int value) {
            this.number = value;
        }
    } // static class JointAccount

} // end CorrectableAccountReportType
