/*
 * Binds one step's action from the CLI workflow XML: an action type attribute and its additional
 * parameters.
 */
package ch.section11.tr.cli;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The action of a step and its additional parameters. The dispatcher streams over the parameter
 * list without a null check, so AdditionalParams must be present, if empty.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Action_Type", propOrder = {
    "additionalParams"
})
public class ActionType {

    // No setter exists, so JAXB fills this field through field access. A missing element leaves it
    // null despite required = true when no schema validation runs.
    @XmlElement(name = "AdditionalParams", required = true)
    protected AdditionalParamType additionalParams;
    // Bound as an XML attribute, not an element, so it sits on the Action tag itself.
    @XmlAttribute(name = "type", required = true)
    protected ActionTypeEnumType type;

    /**
     * Gets the value of the additionalParams property.
     *
     * @return possible object is {@link AdditionalParamType }
     */
    public AdditionalParamType getAdditionalParams() {
        return additionalParams;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link ActionTypeEnumType }
     */
    public ActionTypeEnumType getType() {
        return type;
    }

}
