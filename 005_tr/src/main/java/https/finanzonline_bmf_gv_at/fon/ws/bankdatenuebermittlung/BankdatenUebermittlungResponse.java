/*
 * JAXB class for the upload answer, which the port proxy unmarshals from the response body.
 */
package https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to a bank data upload: return code and message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "rc",
    "msg"
})
@XmlRootElement(name = "bankdatenUebermittlungResponse")
public class BankdatenUebermittlungResponse {

    // rc has no XmlElement annotation but is still bound through FIELD access; if the element is
    // absent, it stays 0.
    protected int rc;
    @XmlElement(required = true)
    protected String msg;

    public int getRc() {
        return rc;
    }

    public void setRc(int value) {
        this.rc = value;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String value) {
        this.msg = value;
    }

}
