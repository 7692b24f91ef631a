package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *         T244 (E) Registered Pension Plans, Deferred Profit Sharing Plans 
 *         and Registered Supplementary Unemployment Benefit Plans
 * 
 * 
 * <p>Java class for T244Type complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T244Type", propOrder = {
    "craRegistrationNumber",
    "planYearEnd",
    "planType",
    "numberOfMonthsReporting",
    "identification",
    "financialDataForPY",
    "inactivePlan",
    "activePlan",
    "employersParticipatedPYECount",
    "memberParticipation",
    "connectedPersonsJoinedInPlanYear",
    "sponsorCorporationAcquisition",
    "membersPost1989PSBenefitsPY",
    "connectedPersonsPre1992PSBenefitsPY",
    "certification"
})
public class T244Type
	implements Serializable
{

    // Because this field is typed as Object, JAXB writes the value's runtime type as an xsi:type
    // attribute, and that class must be known to the JAXB context or marshalling fails. On
    // unmarshal, an element without xsi:type comes back as a DOM Element rather than a String or a
    // number.
    @XmlElement(name = "CraRegistrationNumber", required = true)
    protected Object craRegistrationNumber;
    // Also typed as Object, so the same xsi:type and DOM Element rules apply. Readers must check
    // the runtime type before casting.
    @XmlElement(name = "PlanYearEnd", required = true)
    protected Object planYearEnd;
    @XmlElement(name = "PlanType", required = true)
    protected PlanTypeTypeT244 planType;
    // Object again. A month count read back from XML is not guaranteed to be a number type.
    @XmlElement(name = "NumberOfMonthsReporting", required = true)
    protected Object numberOfMonthsReporting;
    @XmlElement(name = "Identification")
    protected IdentificationType identification;
    @XmlElement(name = "FinancialDataForPY")
    protected FinancialDataForPYType financialDataForPY;
    // Each plan block is written only when non-null, in its propOrder position. The required flag
    // does not force a value, and this class does not stop both blocks from being set.
    @XmlElement(name = "InactivePlan", required = true)
    protected InactivePlanType inactivePlan;
    @XmlElement(name = "ActivePlan", required = true)
    protected ActivePlanType activePlan;
    // The count is held as Object under the same rules, so no numeric range is checked here.
    @XmlElement(name = "EmployersParticipatedPYECount")
    protected Object employersParticipatedPYECount;
    @XmlElement(name = "MemberParticipation")
    protected MemberParticipationType memberParticipation;
    // The yes-or-no fields are optional. A null omits the element, and that absence is distinct
    // from every value the type holds.
    @XmlElement(name = "ConnectedPersonsJoinedInPlanYear")
    protected YesOrNoTypeT244 connectedPersonsJoinedInPlanYear;
    @XmlElement(name = "SponsorCorporationAcquisition")
    protected YesOrNoTypeT244 sponsorCorporationAcquisition;
    @XmlElement(name = "MembersPost1989PSBenefitsPY")
    protected YesOrNoTypeT244 membersPost1989PSBenefitsPY;
    @XmlElement(name = "ConnectedPersonsPre1992PSBenefitsPY")
    protected YesOrNoTypeT244 connectedPersonsPre1992PSBenefitsPY;
    @XmlElement(name = "Certification")
    protected CertificationTypeT244 certification;

    /**
     * Gets the value of the craRegistrationNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getCraRegistrationNumber() {
        // Returns whatever object was set or unmarshalled, with no conversion.
        return craRegistrationNumber;
    }

    /**
     * Sets the value of the craRegistrationNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setCraRegistrationNumber(Object value) {
        // Any object is accepted here, and type errors surface only when marshalling. For Java
        // serialization of this object, the stored value must itself be Serializable.
        this.craRegistrationNumber = value;
    }

    /**
     * Gets the value of the planYearEnd property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getPlanYearEnd() {
        return planYearEnd;
    }

    /**
     * Sets the value of the planYearEnd property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setPlanYearEnd(Object value) {
        this.planYearEnd = value;
    }

    /**
     * Gets the value of the planType property.
     * 
     * @return
     *     possible object is
     *     {@link PlanTypeTypeT244 }
     *     
     */
    public PlanTypeTypeT244 getPlanType() {
        return planType;
    }

    /**
     * Sets the value of the planType property.
     * 
     * @param value
     *     allowed object is
     *     {@link PlanTypeTypeT244 }
     *     
     */
    public void setPlanType(PlanTypeTypeT244 value) {
        this.planType = value;
    }

    /**
     * Gets the value of the numberOfMonthsReporting property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getNumberOfMonthsReporting() {
        return numberOfMonthsReporting;
    }

    /**
     * Sets the value of the numberOfMonthsReporting property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setNumberOfMonthsReporting(Object value) {
        this.numberOfMonthsReporting = value;
    }

    /**
     * Gets the value of the identification property.
     * 
     * @return
     *     possible object is
     *     {@link IdentificationType }
     *     
     */
    public IdentificationType getIdentification() {
        return identification;
    }

    /**
     * Sets the value of the identification property.
     * 
     * @param value
     *     allowed object is
     *     {@link IdentificationType }
     *     
     */
    public void setIdentification(IdentificationType value) {
        this.identification = value;
    }

    /**
     * Gets the value of the financialDataForPY property.
     * 
     * @return
     *     possible object is
     *     {@link FinancialDataForPYType }
     *     
     */
    public FinancialDataForPYType getFinancialDataForPY() {
        return financialDataForPY;
    }

    /**
     * Sets the value of the financialDataForPY property.
     * 
     * @param value
     *     allowed object is
     *     {@link FinancialDataForPYType }
     *     
     */
    public void setFinancialDataForPY(FinancialDataForPYType value) {
        this.financialDataForPY = value;
    }

    /**
     * Gets the value of the inactivePlan property.
     * 
     * @return
     *     possible object is
     *     {@link InactivePlanType }
     *     
     */
    public InactivePlanType getInactivePlan() {
        return inactivePlan;
    }

    /**
     * Sets the value of the inactivePlan property.
     * 
     * @param value
     *     allowed object is
     *     {@link InactivePlanType }
     *     
     */
    public void setInactivePlan(InactivePlanType value) {
        this.inactivePlan = value;
    }

    /**
     * Gets the value of the activePlan property.
     * 
     * @return
     *     possible object is
     *     {@link ActivePlanType }
     *     
     */
    public ActivePlanType getActivePlan() {
        return activePlan;
    }

    /**
     * Sets the value of the activePlan property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActivePlanType }
     *     
     */
    public void setActivePlan(ActivePlanType value) {
        this.activePlan = value;
    }

    /**
     * Gets the value of the employersParticipatedPYECount property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getEmployersParticipatedPYECount() {
        return employersParticipatedPYECount;
    }

    /**
     * Sets the value of the employersParticipatedPYECount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setEmployersParticipatedPYECount(Object value) {
        this.employersParticipatedPYECount = value;
    }

    /**
     * Gets the value of the memberParticipation property.
     * 
     * @return
     *     possible object is
     *     {@link MemberParticipationType }
     *     
     */
    public MemberParticipationType getMemberParticipation() {
        return memberParticipation;
    }

    /**
     * Sets the value of the memberParticipation property.
     * 
     * @param value
     *     allowed object is
     *     {@link MemberParticipationType }
     *     
     */
    public void setMemberParticipation(MemberParticipationType value) {
        this.memberParticipation = value;
    }

    /**
     * Gets the value of the connectedPersonsJoinedInPlanYear property.
     * 
     * @return
     *     possible object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public YesOrNoTypeT244 getConnectedPersonsJoinedInPlanYear() {
        return connectedPersonsJoinedInPlanYear;
    }

    /**
     * Sets the value of the connectedPersonsJoinedInPlanYear property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public void setConnectedPersonsJoinedInPlanYear(YesOrNoTypeT244 value) {
        this.connectedPersonsJoinedInPlanYear = value;
    }

    /**
     * Gets the value of the sponsorCorporationAcquisition property.
     * 
     * @return
     *     possible object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public YesOrNoTypeT244 getSponsorCorporationAcquisition() {
        return sponsorCorporationAcquisition;
    }

    /**
     * Sets the value of the sponsorCorporationAcquisition property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public void setSponsorCorporationAcquisition(YesOrNoTypeT244 value) {
        this.sponsorCorporationAcquisition = value;
    }

    /**
     * Gets the value of the membersPost1989PSBenefitsPY property.
     * 
     * @return
     *     possible object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public YesOrNoTypeT244 getMembersPost1989PSBenefitsPY() {
        return membersPost1989PSBenefitsPY;
    }

    /**
     * Sets the value of the membersPost1989PSBenefitsPY property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public void setMembersPost1989PSBenefitsPY(YesOrNoTypeT244 value) {
        this.membersPost1989PSBenefitsPY = value;
    }

    /**
     * Gets the value of the connectedPersonsPre1992PSBenefitsPY property.
     * 
     * @return
     *     possible object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public YesOrNoTypeT244 getConnectedPersonsPre1992PSBenefitsPY() {
        return connectedPersonsPre1992PSBenefitsPY;
    }

    /**
     * Sets the value of the connectedPersonsPre1992PSBenefitsPY property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public void setConnectedPersonsPre1992PSBenefitsPY(YesOrNoTypeT244 value) {
        this.connectedPersonsPre1992PSBenefitsPY = value;
    }

    /**
     * Gets the value of the certification property.
     * 
     * @return
     *     possible object is
     *     {@link CertificationTypeT244 }
     *     
     */
    public CertificationTypeT244 getCertification() {
        return certification;
    }

    /**
     * Sets the value of the certification property.
     * 
     * @param value
     *     allowed object is
     *     {@link CertificationTypeT244 }
     *     
     */
    public void setCertification(CertificationTypeT244 value) {
        // A null omits the certification block entirely.
        this.certification = value;
    }

}
