/*
 * JAXB mapping of one item in a getDataboxResponse list. It is read from and written to the
 * service's XML through its fields, and the getters and setters only pass the field values
 * through.
 */
package https.finanzonline_bmf_gv_at.fon.ws.databox;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One entry of the data box: its key (applkey, used to fetch it), type (erltyp), file name
 * (filebez), file kind (fileart) and delivery time (ts_zust).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databoxListEntry", propOrder = {
    "applkey",
    "erltyp",
    "filebez",
    "fileart",
    "tsZust"
})
public class DataboxListEntry {

    // With FIELD access JAXB reads and writes these fields directly, in the propOrder sequence.
    // That list names the Java fields, so tsZust stands there for the ts_zust element.
    @XmlElement(required = true)
    protected String applkey;
    @XmlElement(required = true)
    protected String erltyp;
    @XmlElement(required = true)
    protected String filebez;
    @XmlElement(required = true)
    protected String fileart;
    // Holds an xs:dateTime with whatever timezone the XML carried; an XMLGregorianCalendar may
    // leave fields such as the timezone undefined.
    @XmlElement(name = "ts_zust", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar tsZust;

    public String getApplkey() {
        return applkey;
    }

    public void setApplkey(String value) {
        this.applkey = value;
    }

    public String getErltyp() {
        return erltyp;
    }

    public void setErltyp(String value) {
        this.erltyp = value;
    }

    public String getFilebez() {
        return filebez;
    }

    public void setFilebez(String value) {
        this.filebez = value;
    }

    public String getFileart() {
        return fileart;
    }

    public void setFileart(String value) {
        this.fileart = value;
    }

    public XMLGregorianCalendar getTsZust() {
        return tsZust;
    }

    public void setTsZust(XMLGregorianCalendar value) {
        this.tsZust = value;
    }

}
