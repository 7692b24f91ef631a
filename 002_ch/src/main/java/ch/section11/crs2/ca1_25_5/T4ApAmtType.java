/*
 * Holds one set of amount values as text, bound by JAXB to the XML type T4apAmtType, with one
 * lower-case element per field. Because access is by field, JAXB reads and writes the fields
 * directly and skips the getter and setter pairs, so logic added to an accessor would not run
 * during marshalling or unmarshalling. No value is parsed, checked or formatted: what a setter
 * receives is what gets written out.
 */
package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4apAmtType", propOrder = {

})
public class T4ApAmtType
    implements Serializable
{

    @XmlElement(name = "rtir_ben_amt")
    protected String rtirBenAmt;
    @XmlElement(name = "srvr_ben_amt")
    protected String srvrBenAmt;
    @XmlElement(name = "dsblt_ben_amt")
    protected String dsbltBenAmt;
    @XmlElement(name = "chld_ben_amt")
    protected String chldBenAmt;
    @XmlElement(name = "dth_ben_amt")
    protected String dthBenAmt;
    @XmlElement(name = "cqpp_prtir_bnamt")
    protected String cqppPrtirBnamt;
    @XmlElement(name = "tx_cpp_qpp_ben_amt")
    protected String txCppQppBenAmt;
    @XmlElement(name = "itx_ddct_amt")
    protected String itxDdctAmt;
    @XmlElement(name = "net_oasp_amt")
    protected String netOaspAmt;

    public String getRtirBenAmt() {
        return rtirBenAmt;
    }

    // Setters take any string, including null or an empty string, and apply no format rule to it.
    public void setRtirBenAmt(String value) {
        this.rtirBenAmt = value;
    }

    public String getSrvrBenAmt() {
        return srvrBenAmt;
    }

    public void setSrvrBenAmt(String value) {
        this.srvrBenAmt = value;
    }

    public String getDsbltBenAmt() {
        return dsbltBenAmt;
    }

    public void setDsbltBenAmt(String value) {
        this.dsbltBenAmt = value;
    }

    public String getChldBenAmt() {
        return chldBenAmt;
    }

    public void setChldBenAmt(String value) {
        this.chldBenAmt = value;
    }

    public String getDthBenAmt() {
        return dthBenAmt;
    }

    public void setDthBenAmt(String value) {
        this.dthBenAmt = value;
    }

    public String getCqppPrtirBnamt() {
        return cqppPrtirBnamt;
    }

    public void setCqppPrtirBnamt(String value) {
        this.cqppPrtirBnamt = value;
    }

    public String getTxCppQppBenAmt() {
        return txCppQppBenAmt;
    }

    public void setTxCppQppBenAmt(String value) {
        this.txCppQppBenAmt = value;
    }

    public String getItxDdctAmt() {
        return itxDdctAmt;
    }

    public void setItxDdctAmt(String value) {
        this.itxDdctAmt = value;
    }

    public String getNetOaspAmt() {
        return netOaspAmt;
    }

    public void setNetOaspAmt(String value) {
        this.netOaspAmt = value;
    }

}
