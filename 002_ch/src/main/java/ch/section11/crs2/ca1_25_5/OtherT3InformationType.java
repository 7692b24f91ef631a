/*
 * Collects the optional amount elements of a second group into one ordered list of JAXBElement
 * entries, each keeping its element name together with a String value. JAXB binds the field
 * directly, while callers use the lazily creating getter and edit the returned list, since no
 * setter exists.
 */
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OtherT3InformationType", propOrder = {
    "otherT3InfoGroup"
})
public class OtherT3InformationType implements Serializable {

    // Each of the 24 names may appear, repeat or be absent, and entries keep document or insertion
    // order. The element name inside each JAXBElement is the only thing that tells which amount an
    // entry holds.
    @XmlElementRefs({
        @XmlElementRef(name = "XII_2_tx_cr_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "amt_rslt_acb_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "cg_disp_after_jun_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "cg_disp_bef_jun_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "cg_disp_qffp_after_jun_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "cg_disp_qffp_bef_jun_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "cg_disp_qsbcs_after_jun_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "cg_disp_qsbcs_bef_jun_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "chrty_dons_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "dth_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "elg_pens_incamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "fgn_bus_incamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "fgn_bus_tx_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "fgn_nbus_incamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "fgn_tx_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "ins_seg_after_jun_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "ins_seg_bef_jun_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "insu_fnd_clamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "invs_cost_examt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "itc_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "oth_cr_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "pens_lsp_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "pens_trnsf_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "rtir_alwnc_amt", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<String>> otherT3InfoGroup;

    // Unlike the group in OtherInformationType, which is bounded only by Serializable, every value
    // here is a String. An amount therefore arrives as text, and any numeric parsing is left to
    // the caller: an entry read as 12.50 has getValue() equal to the string "12.50".
    public List<JAXBElement<String>> getOtherT3InfoGroup() {
        // The field is null until the first call, or when no element was read. The new list is
        // stored so the same instance is returned each time, including the caller's additions.
        if (otherT3InfoGroup == null) {
            otherT3InfoGroup = new ArrayList<JAXBElement<String>>();
        }
        return this.otherT3InfoGroup;
    }

}
