/*
 * JAXB root element sent as the whole body of a logout call, naming the session to end by tid,
 * benid and id.
 */
package https.finanzonline_bmf_gv_at.fon.ws.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Ends the session with the given ID.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tid",
    "benid",
    "id"
})
@XmlRootElement(name = "logoutRequest")
public class LogoutRequest {

    @XmlElement(required = true)
    protected String tid;
    @XmlElement(required = true)
    protected String benid;
    // id takes the value that a LoginResponse's getId returned. All three fields are required in
    // the schema, though JAXB omits any left null.
    @XmlElement(required = true)
    protected String id;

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

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
