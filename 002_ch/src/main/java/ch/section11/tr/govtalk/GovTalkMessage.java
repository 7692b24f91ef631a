/*
 * Maps the parts of a GovTalkMessage needed to read errors: the message, its details, an errors
 * block, its error entries and each entry's text lines, one nested type per level. The types offer
 * getters only, so they are filled by JAXB unmarshalling, which writes the fields directly. Code
 * walks getGovTalkDetails, getGovTalkErrors, getError and getText in that order. The first two
 * return null when their element is missing, while the two lists are created empty on first call.
 */
package ch.section11.tr.govtalk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Only the mapped elements are kept; when unmarshalling, JAXB by default skips elements it has no
 * mapping for, so the rest of the message is not held here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "govTalkDetails"
})
@XmlRootElement(name = "GovTalkMessage")
public class GovTalkMessage
    implements Serializable
{

    @XmlElement(name = "GovTalkDetails", required = true)
    protected GovTalkMessage.GovTalkDetails govTalkDetails;

    /**
     * Gets the value of the govTalkDetails property.
     * 
     * @return
     *     possible object is
     *     {@link GovTalkMessage.GovTalkDetails }
     *     
     */
    public GovTalkMessage.GovTalkDetails getGovTalkDetails() {
        return govTalkDetails;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "govTalkErrors"
    })
    public static class GovTalkDetails
        implements Serializable
    {

        @XmlElement(name = "GovTalkErrors")
        protected GovTalkMessage.GovTalkDetails.GovTalkErrors govTalkErrors;

        /**
         * Gets the value of the govTalkErrors property.
         * 
         * @return
         *     possible object is
         *     {@link GovTalkMessage.GovTalkDetails.GovTalkErrors }
         *     
         */
        public GovTalkMessage.GovTalkDetails.GovTalkErrors getGovTalkErrors() {
            // Null when the details hold no GovTalkErrors element; check for it before calling
            // getError.
            return govTalkErrors;
        }


        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "error"
        })
        public static class GovTalkErrors
            implements Serializable
        {

            // Marked required, yet nothing here enforces it: when no entries were read, getError
            // returns an empty list.
            @XmlElement(name = "Error", required = true)
            protected List<GovTalkMessage.GovTalkDetails.GovTalkErrors.Error> error;

            /**
             * Gets the value of the error property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the error property.
             * 
             */
            public List<GovTalkMessage.GovTalkDetails.GovTalkErrors.Error> getError() {
                if (error == null) {
                    error = new ArrayList<GovTalkMessage.GovTalkDetails.GovTalkErrors.Error>();
                }
                return this.error;
            }


            // Inside these nested types the simple name Error means this class and hides
            // java.lang.Error, so references use the full nested name to stay unambiguous.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "text"
            })
            public static class Error
                implements Serializable
            {

                // Each Text element of an error becomes one string, in order; an error may have
                // several lines or none.
                @XmlElement(name = "Text")
                protected List<String> text;

                /**
                 * Gets the value of the text property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the text property.
                 * 
                 */
                public List<String> getText() {
                    if (text == null) {
                        text = new ArrayList<String>();
                    }
                    return this.text;
                }

            }

        }

    }

}
