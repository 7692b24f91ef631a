/*
 * JAXB binding of a bulk message root element whose single required body holds arbitrary mixed
 * content. The body keeps text and child elements in document order in one untyped list, so any
 * payload can be carried without a bound class.
 */
package ch.section11.tr.au.bddm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "bulkBusinessDocumentBody"
})
@XmlRootElement(name = "BulkBusinessDocumentMessage")
public class BulkBusinessDocumentMessage
    implements Serializable
{

    // Required by the binding; JAXB fills it when it reads a message.
    @XmlElement(name = "BulkBusinessDocumentBody", required = true)
    protected BulkBusinessDocumentMessage.BulkBusinessDocumentBody bulkBusinessDocumentBody;

    /**
     * Gets the value of the bulkBusinessDocumentBody property.
     * 
     * @return
     *     possible object is
     *     {@link BulkBusinessDocumentMessage.BulkBusinessDocumentBody }
     *     
     */
    public BulkBusinessDocumentMessage.BulkBusinessDocumentBody getBulkBusinessDocumentBody() {
        return bulkBusinessDocumentBody;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class BulkBusinessDocumentBody
        implements Serializable
    {

        // @XmlMixed keeps the text between elements as String entries. @XmlAnyElement without lax
        // stores each child element as a DOM Element, interleaved in document order.
        @XmlMixed
        @XmlAnyElement
        protected List<Object> content;

        /**
         * Gets the value of the content property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the content property.
         * 
         */
        public List<Object> getContent() {
            // Created on first access, so the getter never returns null; an unread body yields an
            // empty list.
            if (content == null) {
                content = new ArrayList<Object>();
            }
            return this.content;
        }

    }

}
