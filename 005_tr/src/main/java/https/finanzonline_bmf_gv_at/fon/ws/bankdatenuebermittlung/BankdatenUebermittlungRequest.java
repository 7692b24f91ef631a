/*
 * JAXB class for the upload request, bound field by field; the port proxy marshals it as the body
 * of an upload call.
 */
package https.finanzonline_bmf_gv_at.fon.ws.bankdatenuebermittlung;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One bank data upload within a session: the kind of data (art), test ("T") or production ("P")
 * delivery (uebermittlung) and the XML payload (data).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tid",
    "benid",
    "id",
    "art",
    "uebermittlung",
    "data"
})
@XmlRootElement(name = "bankdatenUebermittlungRequest")
public class BankdatenUebermittlungRequest {

    // propOrder fixes the element order as tid, benid, id, art, uebermittlung, data; required
    // marks each element as mandatory in the schema mapping.
    @XmlElement(required = true)
    protected String tid;
    @XmlElement(required = true)
    protected String benid;
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String art;
    @XmlElement(required = true)
    protected String uebermittlung;
    @XmlElement(required = true)
    protected String data;

    // Plain accessors; FIELD access means JAXB reads and writes the fields directly, not through
    // these methods.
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

    public String getArt() {
        return art;
    }

    public void setArt(String value) {
        this.art = value;
    }

    public String getUebermittlung() {
        return uebermittlung;
    }

    public void setUebermittlung(String value) {
        this.uebermittlung = value;
    }

    public String getData() {
        return data;
    }

    public void setData(String value) {
        this.data = value;
    }

}
