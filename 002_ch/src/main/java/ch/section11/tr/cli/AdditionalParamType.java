/*
 * Binds the container of an action's parameters: a list of AdditionalParam entries, each carrying
 * a name and a value as XML attributes whose allowed words come from two enums. Callers read the
 * list through the lazy getter and each entry through its two getters. No setters exist, so
 * entries come only from unmarshalling or from adding to the returned list.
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
 * The additional parameters of an action, as name and value pairs. With a name given twice the
 * dispatcher uses the first.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdditionalParam_Type", propOrder = {
    "additionalParam"
})
public class AdditionalParamType {

    // Optional repeated element; when the XML container has no entries, the field stays null until
    // the getter runs.
    @XmlElement(name = "AdditionalParam")
    protected List<AdditionalParamType.AdditionalParam> additionalParam;

    /**
     * Gets the value of the additionalParam property.
     *
     * <p>The live list is returned, never null.
     *
     * @return list of {@link AdditionalParamType.AdditionalParam }
     */
    public List<AdditionalParamType.AdditionalParam> getAdditionalParam() {
        // Creating the list here means a container read without any AdditionalParam elements still
        // yields an empty list, so iterating needs no null check.
        if (additionalParam == null) {
            additionalParam = new ArrayList<AdditionalParamType.AdditionalParam>();
        }
        return this.additionalParam;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class AdditionalParam {

        /**
         * Marked required, but null if the attribute is absent and no validation runs.
         */
        @XmlAttribute(name = "paramName", required = true)
        protected AdditonalTypeParamNameEnumType paramName;
        @XmlAttribute(name = "paramValue", required = true)
        protected AdditonalTypeParamValueEnumType paramValue;

        /**
         * Gets the value of the paramName property.
         *
         * @return possible object is {@link AdditonalTypeParamNameEnumType }
         */
        public AdditonalTypeParamNameEnumType getParamName() {
            return paramName;
        }

        /**
         * Gets the value of the paramValue property.
         *
         * @return possible object is {@link AdditonalTypeParamValueEnumType }
         */
        public AdditonalTypeParamValueEnumType getParamValue() {
            return paramValue;
        }

    }

}
