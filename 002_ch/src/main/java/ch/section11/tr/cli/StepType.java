/*
 * Binds one workflow step: the action says what is done, and the source, target and optional
 * config file say which files it works on.
 */
package ch.section11.tr.cli;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One step of a workflow: the action, the source and target files, and for an Excel import the
 * CRS configuration file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Step_Type", propOrder = {
    "action",
    "source",
    "target",
    "configFile"
})
public class StepType {

    // No setters exist; JAXB fills all four fields through field access, and code reads them only
    // through the getters.
    @XmlElement(name = "Action", required = true)
    protected ActionType action;
    // Source and target share FileType, so each carries its own format type alongside its path.
    @XmlElement(name = "Source", required = true)
    protected FileType source;
    @XmlElement(name = "Target", required = true)
    protected FileType target;
    // Only read by the Excel to work item conversion.
    @XmlElement(name = "ConfigFile")
    protected FileType configFile;

    /**
     * Gets the value of the action property.
     *
     * @return possible object is {@link ActionType }
     */
    public ActionType getAction() {
        return action;
    }

    /**
     * Gets the value of the source property.
     *
     * @return possible object is {@link FileType }
     */
    public FileType getSource() {
        return source;
    }

    /**
     * Gets the value of the target property.
     *
     * @return possible object is {@link FileType }
     */
    public FileType getTarget() {
        return target;
    }

    /**
     * Gets the value of the configFile property.
     *
     * @return possible object is {@link FileType }
     */
    public FileType getConfigFile() {
        // Returns null whenever the step has no ConfigFile element, which is allowed because the
        // element is not marked required.
        return configFile;
    }

}
