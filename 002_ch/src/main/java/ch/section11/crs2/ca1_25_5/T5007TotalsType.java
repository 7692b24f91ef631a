package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Both totals are optional text elements in any order, and neither is computed here. For slip
 * amounts of 100.00 and 250.50, the caller must set "350.50" itself.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T5007TotalsType", propOrder = {

})
public class T5007TotalsType
    implements Serializable
{

    // A null total is left out of the output.
    @XmlElement(name = "tot_cmpn_ben_amt")
    protected String totCmpnBenAmt;
    @XmlElement(name = "tot_scl_ast_amt")
    protected String totSclAstAmt;

    /**
     * Total Amount of Compensation Benefits The sum of these amounts from all the T5007 slips.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getTotCmpnBenAmt() {
        return totCmpnBenAmt;
    }

    /**
     * Sets the value of the totCmpnBenAmt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotCmpnBenAmt(String value) {
        this.totCmpnBenAmt = value;
    }

    /**
     * Total Amount of Social Assistance Benefits The sum of these amounts from all the T5007 slips.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getTotSclAstAmt() {
        return totSclAstAmt;
    }

    /**
     * Sets the value of the totSclAstAmt property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setTotSclAstAmt(String value) {
        this.totSclAstAmt = value;
    }

}
