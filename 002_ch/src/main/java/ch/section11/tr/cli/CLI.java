/*
 * Binds the root CLI element of the workflow file; unmarshalling it yields the WorkFlow entries
 * from which the steps are read.
 */
package ch.section11.tr.cli;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element CLI of a command line workflow file: a list of WorkFlow elements, run in document
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "workFlow"
})
@XmlRootElement(name = "CLI")
public class CLI {

    // Stays null when the CLI element has no WorkFlow children; getWorkFlow replaces null with an
    // empty list.
    @XmlElement(name = "WorkFlow", required = true)
    protected List<WorkFlowType> workFlow;

    /**
     * Gets the value of the workFlow property.
     *
     * <p>The live list is returned, never null.
     *
     * @return list of {@link WorkFlowType }
     */
    public List<WorkFlowType> getWorkFlow() {
        if (workFlow == null) {
            workFlow = new ArrayList<WorkFlowType>();
        }
        return this.workFlow;
    }

}
