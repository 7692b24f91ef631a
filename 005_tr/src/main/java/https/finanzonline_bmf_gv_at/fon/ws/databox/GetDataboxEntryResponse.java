/*
 * JAXB root element that getDataboxEntry returns, carrying a return code, its message and the
 * encoded entry content.
 */
package https.finanzonline_bmf_gv_at.fon.ws.databox;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The content of one data box entry, Base64 encoded (result), with return code and message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "rc",
    "msg",
    "result"
})
@XmlRootElement(name = "getDataboxEntryResponse")
public class GetDataboxEntryResponse {

    // A primitive int, so an absent rc element leaves 0 rather than null.
    protected int rc;
    @XmlElement(required = true)
    protected String msg;
    // Not required, so the element may be missing from an answer, and result then stays null.
    protected String result;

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

    public String getResult() {
        return result;
    }

    public void setResult(String value) {
        this.result = value;
    }

}
