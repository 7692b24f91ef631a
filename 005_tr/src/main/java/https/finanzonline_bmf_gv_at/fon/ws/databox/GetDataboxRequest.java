/*
 * JAXB root element sent as the whole body of a getDataboxRequest call. It names the session, the
 * entry type and an optional delivery-time window for the listing.
 */
package https.finanzonline_bmf_gv_at.fon.ws.databox;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Lists the data box of a session: optionally only entries of one type (erltyp, empty for all) and
 * delivered within [ts_zust_von, ts_zust_bis].
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tid",
    "benid",
    "id",
    "erltyp",
    "tsZustVon",
    "tsZustBis"
})
@XmlRootElement(name = "getDataboxRequest")
public class GetDataboxRequest {

    @XmlElement(required = true)
    protected String tid;
    @XmlElement(required = true)
    protected String benid;
    @XmlElement(required = true)
    protected String id;
    // Required: an empty string is still written as an empty element, unlike null, which JAXB
    // leaves out.
    @XmlElement(required = true)
    protected String erltyp;
    // Both bounds are optional, and a null bound is left out of the XML, so a listing can be asked
    // for with one bound, both or neither.
    @XmlElement(name = "ts_zust_von")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar tsZustVon;
    // propOrder lists the Java names tsZustVon and tsZustBis, which @XmlElement maps to
    // ts_zust_von and ts_zust_bis. The dateTime type writes the calendar in the xs:dateTime
    // lexical form.
    @XmlElement(name = "ts_zust_bis")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar tsZustBis;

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

    public String getErltyp() {
        return erltyp;
    }

    public void setErltyp(String value) {
        this.erltyp = value;
    }

    public XMLGregorianCalendar getTsZustVon() {
        return tsZustVon;
    }

    public void setTsZustVon(XMLGregorianCalendar value) {
        this.tsZustVon = value;
    }

    public XMLGregorianCalendar getTsZustBis() {
        return tsZustBis;
    }

    public void setTsZustBis(XMLGregorianCalendar value) {
        this.tsZustBis = value;
    }

}
