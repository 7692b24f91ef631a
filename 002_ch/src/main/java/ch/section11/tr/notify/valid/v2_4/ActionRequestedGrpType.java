/*
 * Carries a requested action and its due date as two text elements, which JAXB writes in that
 * order through direct field access. Both are marked required, yet the setters take any string or
 * null without checks.
 */
package ch.section11.tr.notify.valid.v2_4;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ActionRequestedGrpType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActionRequestedGrpType", propOrder = {
    "actionRequestedTxt",
    "actionRequestedDueDateTxt"
})
public class ActionRequestedGrpType {

    // The order of the field declarations does not set the XML order; propOrder does.
    @XmlElement(name = "ActionRequestedTxt", required = true)
    protected String actionRequestedTxt;
    // The due date is held as plain text, not as a date type, so nothing here parses or checks its
    // format.
    @XmlElement(name = "ActionRequestedDueDateTxt", required = true)
    protected String actionRequestedDueDateTxt;

    /**
     * Gets the value of the actionRequestedTxt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActionRequestedTxt() {
        return actionRequestedTxt;
    }

    /**
     * Sets the value of the actionRequestedTxt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActionRequestedTxt(String value) {
        this.actionRequestedTxt = value;
    }

    /**
     * Gets the value of the actionRequestedDueDateTxt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActionRequestedDueDateTxt() {
        return actionRequestedDueDateTxt;
    }

    /**
     * Sets the value of the actionRequestedDueDateTxt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActionRequestedDueDateTxt(String value) {
        this.actionRequestedDueDateTxt = value;
    }

}
