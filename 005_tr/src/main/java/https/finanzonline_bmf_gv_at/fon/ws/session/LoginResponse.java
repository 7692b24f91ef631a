/*
 * JAXB root element returned by login; rc and msg tell whether id holds a session.
 */
package https.finanzonline_bmf_gv_at.fon.ws.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Answer to a login: the session ID (empty when the login failed), the return code and its message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "id",
    "rc",
    "msg"
})
@XmlRootElement(name = "loginResponse")
public class LoginResponse {

    // Not required: if the element is absent, id stays null, so both null and empty can mean no
    // session.
    protected String id;
    // Primitive, so an absent rc reads as 0.
    protected int rc;
    @XmlElement(required = true)
    protected String msg;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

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
