/*
 * JAXB root element sent as the whole body of a login call; its four strings are written in
 * propOrder.
 */
package https.finanzonline_bmf_gv_at.fon.ws.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Login of a FinanzOnline web service user: participant ID (tid), user ID (benid), PIN and the ID
 * of the software maker (herstellerid).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tid",
    "benid",
    "pin",
    "herstellerid"
})
@XmlRootElement(name = "loginRequest")
public class LoginRequest {

    // tid and benid recur as fields of GetDataboxRequest, GetDataboxEntryRequest and
    // LogoutRequest.
    @XmlElement(required = true)
    protected String tid;
    @XmlElement(required = true)
    protected String benid;
    // The PIN is kept in a plain String field and marshalled into the request body as it is.
    @XmlElement(required = true)
    protected String pin;
    // Like the others, required only in the schema: a null herstellerid produces no element rather
    // than an error at marshalling.
    @XmlElement(required = true)
    protected String herstellerid;

    public String getTid() {
        return tid;
    }

    public void setTid(String value) {
        this.tid = value;
    }

    public String getBenid() {
        return benid;
    }

    public void setBenid(String value) {
        this.benid = value;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String value) {
        this.pin = value;
    }

    public String getHerstellerid() {
        return herstellerid;
    }

    public void setHerstellerid(String value) {
        this.herstellerid = value;
    }

}
