/*
 * JAXB root element that getDatabox returns: a return code, a message and the listed entries, each
 * unmarshalled into a DataboxListEntry.
 */
package https.finanzonline_bmf_gv_at.fon.ws.databox;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The listed data box entries, with return code and message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "rc",
    "msg",
    "result"
})
@XmlRootElement(name = "getDataboxResponse")
public class GetDataboxResponse {

    // Primitive, so a missing rc reads as 0.
    protected int rc;
    @XmlElement(required = true)
    protected String msg;
    // Each repeated result element becomes one list item, filled through the field since there is
    // no setter. With no entries the field may stay null until getResult creates the list.
    protected List<DataboxListEntry> result;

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

    /**
     * The live list, never null: add entries to it to fill the answer.
     */
    public List<DataboxListEntry> getResult() {
        if (result == null) {
            result = new ArrayList<DataboxListEntry>();
        }
        return this.result;
    }

}
