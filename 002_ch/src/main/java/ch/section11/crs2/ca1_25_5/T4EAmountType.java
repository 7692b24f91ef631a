/*
 * Holds seven optional amount values as text, bound by JAXB field access to the XML type
 * T4EAmountType. Values pass through unchanged in both directions, and a field left null is left
 * out of the marshalled output.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4EAmountType", propOrder = {

})
public class T4EAmountType
    implements Serializable
{

    @XmlElement(name = "ben_pay_amt")
    protected String benPayAmt;
    @XmlElement(name = "regu_oth_ben_amt")
    protected String reguOthBenAmt;
    @XmlElement(name = "empt_supt_amt")
    protected String emptSuptAmt;
    @XmlElement(name = "tx_tuit_amt")
    protected String txTuitAmt;
    @XmlElement(name = "non_tx_tuit_amt")
    protected String nonTxTuitAmt;
    @XmlElement(name = "itx_ddct_amt")
    protected String itxDdctAmt;
    @XmlElement(name = "qc_itx_ddct_amt")
    protected String qcItxDdctAmt;

    public String getBenPayAmt() {
        return benPayAmt;
    }

    // Setters store the reference as given, with no null or format check. An empty string still
    // produces an empty element, while null produces none.
    public void setBenPayAmt(String value) {
        this.benPayAmt = value;
    }

    public String getReguOthBenAmt() {
        return reguOthBenAmt;
    }

    public void setReguOthBenAmt(String value) {
        this.reguOthBenAmt = value;
    }

    public String getEmptSuptAmt() {
        return emptSuptAmt;
    }

    public void setEmptSuptAmt(String value) {
        this.emptSuptAmt = value;
    }

    public String getTxTuitAmt() {
        return txTuitAmt;
    }

    public void setTxTuitAmt(String value) {
        this.txTuitAmt = value;
    }

    public String getNonTxTuitAmt() {
        return nonTxTuitAmt;
    }

    public void setNonTxTuitAmt(String value) {
        this.nonTxTuitAmt = value;
    }

    public String getItxDdctAmt() {
        return itxDdctAmt;
    }

    public void setItxDdctAmt(String value) {
        this.itxDdctAmt = value;
    }

    public String getQcItxDdctAmt() {
        return qcItxDdctAmt;
    }

    public void setQcItxDdctAmt(String value) {
        this.qcItxDdctAmt = value;
    }

}
