package ch.section11.crs2.ca1_25_5;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike its sibling types, this class keeps its optional values in a single list of named
 * elements rather than in one field per element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4EOtherInformationType", propOrder = {
    "t4EOtherInfoGroup"
})
public class T4EOtherInformationType
    implements Serializable
{

    // All nine elements carry a string, so each element's name travels inside its JAXBElement
    // rather than in a separate field. The list keeps document order, and nothing here stops the
    // same name from appearing twice. Each name has to be declared as an element in the package's
    // registry for the reference to resolve.
    @XmlElementRefs({
        @XmlElementRef(name = "qmpb_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "opay_rpay_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "rpay_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "tx_xmpt_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "ei_mtrnt_prntl_trnng_rfndbl_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "ppip_ben_pay_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "pay_con_rev_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "rev_itx_ddct_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "nr_tx_ddct_amt", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<String>> t4EOtherInfoGroup;

    /**
     * Gets the value of the t4EOtherInfoGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the t4EOtherInfoGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getT4EOtherInfoGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     * 
     */
    public List<JAXBElement<String>> getT4EOtherInfoGroup() {
        // Created on first access so callers can add to it without a null check. An empty list
        // marshals to no elements at all.
        if (t4EOtherInfoGroup == null) {
            t4EOtherInfoGroup = new ArrayList<JAXBElement<String>>();
        }
        return this.t4EOtherInfoGroup;
    }

}
