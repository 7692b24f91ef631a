/*
 * Binds one workflow of the CLI file: an ordered list of steps and an optional ID attribute.
 */
package ch.section11.tr.cli;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One workflow: its steps, run in document order, and an optional ID that the -id option selects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkFlow_Type", propOrder = {
    "step"
})
public class WorkFlowType {

    // Repeated Step element; JAXB fills the list in document order.
    @XmlElement(name = "Step", required = true)
    protected List<StepType> step;
    // Optional: a workflow without an ID only runs when no -id is given.
    @XmlAttribute(name = "workflowID")
    protected String workflowID;

    /**
     * Gets the value of the step property.
     *
     * <p>The live list is returned, never null.
     *
     * @return list of {@link StepType }
     */
    public List<StepType> getStep() {
        // A workflow read without Step elements yields an empty list here, not null.
        if (step == null) {
            step = new ArrayList<StepType>();
        }
        return this.step;
    }

    /**
     * Gets the value of the workflowID property.
     *
     * @return possible object is {@link String }
     */
    public String getWorkflowID() {
        // Null when the workflowID attribute is absent; otherwise the string is returned exactly
        // as read, with no trimming.
        return workflowID;
    }

}
