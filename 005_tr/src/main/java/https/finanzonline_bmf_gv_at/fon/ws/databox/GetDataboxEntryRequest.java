/*
 * JAXB root element sent as the whole body of a getDataboxEntry call, with its four fields written
 * in propOrder.
 */
package https.finanzonline_bmf_gv_at.fon.ws.databox;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fetches the content of the data box entry with the given applkey.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tid",
    "benid",
    "id",
    "applkey"
})
@XmlRootElement(name = "getDataboxEntryRequest")
public class GetDataboxEntryRequest {

    // tid, benid and id are the same three fields that GetDataboxRequest and LogoutRequest carry,
    // so one session's values can fill all of them.
    @XmlElement(required = true)
    protected String tid;
    @XmlElement(required = true)
    protected String benid;
    @XmlElement(required = true)
    protected String id;
    // applkey comes from a DataboxListEntry of an earlier listing. All four fields are required
    // only in the schema; JAXB writes no element for a field left null.
    @XmlElement(required = true)
    protected String applkey;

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

    public String getApplkey() {
        return applkey;
    }

    public void setApplkey(String value) {
        this.applkey = value;
    }

}
