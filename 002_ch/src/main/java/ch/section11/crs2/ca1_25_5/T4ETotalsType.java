/*
 * Holds eight optional totals as text for the T4E amounts, bound by JAXB field access to the XML
 * type T4ETotalsType. Each total is stored as supplied, and nothing here sums T4EAmountType
 * values, so the caller must keep the totals and the individual amounts in agreement.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4ETotalsType", propOrder = {

})
public class T4ETotalsType
    implements Serializable
{

    @XmlElement(name = "tot_ben_amt")
    protected String totBenAmt;
    @XmlElement(name = "tot_regu_oth_amt")
    protected String totReguOthAmt;
    @XmlElement(name = "tot_empt_supt_amt")
    protected String totEmptSuptAmt;
    // Element names here are not the amount names with a tot_ prefix. Compare tot_itx_amt with
    // itx_ddct_amt in T4EAmountType, and non_tx_tuit_tamt, which uses a tamt suffix instead, so
    // copy names literally when editing.
    @XmlElement(name = "tot_itx_amt")
    protected String totItxAmt;
    @XmlElement(name = "tot_qc_itx_amt")
    protected String totQcItxAmt;
    @XmlElement(name = "tot_tx_tuit_amt")
    protected String totTxTuitAmt;
    @XmlElement(name = "non_tx_tuit_tamt")
    protected String nonTxTuitTamt;
    // No field with the base name nr_tx_ddct_amt exists in T4EAmountType; that element appears
    // only among the T4EOtherInformationType elements.
    @XmlElement(name = "tot_nr_tx_ddct_amt")
    protected String totNrTxDdctAmt;

    public String getTotBenAmt() {
        return totBenAmt;
    }

    public void setTotBenAmt(String value) {
        this.totBenAmt = value;
    }

    public String getTotReguOthAmt() {
        return totReguOthAmt;
    }

    public void setTotReguOthAmt(String value) {
        this.totReguOthAmt = value;
    }

    public String getTotEmptSuptAmt() {
        return totEmptSuptAmt;
    }

    public void setTotEmptSuptAmt(String value) {
        this.totEmptSuptAmt = value;
    }

    public String getTotItxAmt() {
        return totItxAmt;
    }

    public void setTotItxAmt(String value) {
        this.totItxAmt = value;
    }

    public String getTotQcItxAmt() {
        return totQcItxAmt;
    }

    public void setTotQcItxAmt(String value) {
        this.totQcItxAmt = value;
    }

    public String getTotTxTuitAmt() {
        return totTxTuitAmt;
    }

    public void setTotTxTuitAmt(String value) {
        this.totTxTuitAmt = value;
    }

    public String getNonTxTuitTamt() {
        return nonTxTuitTamt;
    }

    public void setNonTxTuitTamt(String value) {
        this.nonTxTuitTamt = value;
    }

    public String getTotNrTxDdctAmt() {
        return totNrTxDdctAmt;
    }

    public void setTotNrTxDdctAmt(String value) {
        this.totNrTxDdctAmt = value;
    }

}
