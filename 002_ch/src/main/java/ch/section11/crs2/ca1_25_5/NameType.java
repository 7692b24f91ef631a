package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NameType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameType", propOrder = {

})
public class NameType implements Serializable {

    // Without a name, the element is named after the field, snm. It is the only required child, so
    // gvnNm and init may be null.
    @XmlElement(required = true)
    protected String snm;
    @XmlElement(name = "gvn_nm")
    protected String gvnNm;
    // This field has no annotation, but FIELD access still binds it as an optional element called
    // init. Renaming the field renames the element.
    protected String init;

    /**
     * Gets the value of the snm property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getSnm() {
        return snm;
    }

    /**
     * Sets the value of the snm property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSnm(String value) {
        this.snm = value;
    }

    /**
     * Gets the value of the gvnNm property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getGvnNm() {
        return gvnNm;
    }

    /**
     * Sets the value of the gvnNm property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setGvnNm(String value) {
        this.gvnNm = value;
    }

    /**
     * Gets the value of the init property.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getInit() {
        return init;
    }

    /**
     * Sets the value of the init property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setInit(String value) {
        this.init = value;
    }

}
