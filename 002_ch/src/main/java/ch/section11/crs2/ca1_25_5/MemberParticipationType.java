package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The sequence is fixed: the plan-sponsor element must precede the other-sponsor element. Swapping
 * the propOrder entries changes the output order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MemberParticipationType", propOrder = {
    "rppDpspPlanSponsorParticipation",
    "rppDpspOtherSponsorParticipation"
})
public class MemberParticipationType
    implements Serializable
{

    // Both participation flags are optional. A null value leaves its element out of the marshalled
    // XML.
    @XmlElement(name = "RppDpspPlanSponsorParticipation")
    protected YesOrNoTypeT244 rppDpspPlanSponsorParticipation;
    @XmlElement(name = "RppDpspOtherSponsorParticipation")
    protected YesOrNoTypeT244 rppDpspOtherSponsorParticipation;

    /**
     * Gets the value of the rppDpspPlanSponsorParticipation property.
     * 
     * @return
     *     possible object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public YesOrNoTypeT244 getRppDpspPlanSponsorParticipation() {
        return rppDpspPlanSponsorParticipation;
    }

    /**
     * Sets the value of the rppDpspPlanSponsorParticipation property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public void setRppDpspPlanSponsorParticipation(YesOrNoTypeT244 value) {
        this.rppDpspPlanSponsorParticipation = value;
    }

    /**
     * Gets the value of the rppDpspOtherSponsorParticipation property.
     * 
     * @return
     *     possible object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public YesOrNoTypeT244 getRppDpspOtherSponsorParticipation() {
        return rppDpspOtherSponsorParticipation;
    }

    /**
     * Sets the value of the rppDpspOtherSponsorParticipation property.
     * 
     * @param value
     *     allowed object is
     *     {@link YesOrNoTypeT244 }
     *     
     */
    public void setRppDpspOtherSponsorParticipation(YesOrNoTypeT244 value) {
        this.rppDpspOtherSponsorParticipation = value;
    }

}
