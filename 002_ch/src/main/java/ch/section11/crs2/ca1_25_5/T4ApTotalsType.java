/*
 * Holds nine totals as text, bound by JAXB field access to the XML type T4apTotalsType, with
 * element names that parallel the nine amounts in T4ApAmtType. The accessors only copy references
 * in and out. Nothing here adds up slip values: each total is stored exactly as supplied, so the
 * code that fills it must keep it in agreement with the individual amounts.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4apTotalsType", propOrder = {

})
public class T4ApTotalsType
    implements Serializable
{

    @XmlElement(name = "tot_rtir_ben_amt")
    protected String totRtirBenAmt;
    @XmlElement(name = "tot_srvr_ben_amt")
    protected String totSrvrBenAmt;
    @XmlElement(name = "tot_dsblt_ben_amt")
    protected String totDsbltBenAmt;
    @XmlElement(name = "tot_chld_ben_amt")
    protected String totChldBenAmt;
    @XmlElement(name = "tot_dth_ben_amt")
    protected String totDthBenAmt;
    // This element name starts with rtot_ rather than tot_. Keep it exactly as written, because
    // JAXB matches elements by this literal name, and a renamed element would no longer fill this
    // field on read.
    @XmlElement(name = "rtot_cqpp_prtir_bnamt")
    protected String rtotCqppPrtirBnamt;
    // This name drops the ben_ part of the matching amount element tx_cpp_qpp_ben_amt, so total
    // names cannot be made by adding tot_ as a prefix.
    @XmlElement(name = "tot_tx_cpp_qpp_amt")
    protected String totTxCppQppAmt;
    @XmlElement(name = "tot_itx_ddct_amt")
    protected String totItxDdctAmt;
    @XmlElement(name = "tot_net_oasp_amt")
    protected String totNetOaspAmt;

    public String getTotRtirBenAmt() {
        return totRtirBenAmt;
    }

    public void setTotRtirBenAmt(String value) {
        this.totRtirBenAmt = value;
    }

    public String getTotSrvrBenAmt() {
        return totSrvrBenAmt;
    }

    public void setTotSrvrBenAmt(String value) {
        this.totSrvrBenAmt = value;
    }

    public String getTotDsbltBenAmt() {
        return totDsbltBenAmt;
    }

    public void setTotDsbltBenAmt(String value) {
        this.totDsbltBenAmt = value;
    }

    public String getTotChldBenAmt() {
        return totChldBenAmt;
    }

    public void setTotChldBenAmt(String value) {
        this.totChldBenAmt = value;
    }

    public String getTotDthBenAmt() {
        return totDthBenAmt;
    }

    public void setTotDthBenAmt(String value) {
        this.totDthBenAmt = value;
    }

    public String getRtotCqppPrtirBnamt() {
        return rtotCqppPrtirBnamt;
    }

    public void setRtotCqppPrtirBnamt(String value) {
        this.rtotCqppPrtirBnamt = value;
    }

    public String getTotTxCppQppAmt() {
        return totTxCppQppAmt;
    }

    public void setTotTxCppQppAmt(String value) {
        this.totTxCppQppAmt = value;
    }

    public String getTotItxDdctAmt() {
        return totItxDdctAmt;
    }

    public void setTotItxDdctAmt(String value) {
        this.totItxDdctAmt = value;
    }

    public String getTotNetOaspAmt() {
        return totNetOaspAmt;
    }

    public void setTotNetOaspAmt(String value) {
        this.totNetOaspAmt = value;
    }

}
