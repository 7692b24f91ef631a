/*
 * Holds a repeatable group of optional amount elements as one ordered list, so the XML mapping can
 * read and write them without a separate field per element. Each child element is kept as a
 * JAXBElement, which carries the element's qualified name next to its value, and that name is what
 * tells one entry from another. JAXB binds the field directly. Callers reach the list only through
 * the getter, which creates the list on first use, and there is no setter.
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

/**
 * FIELD access makes JAXB read and write otherInfoGroup directly rather than through
 * getOtherInfoGroup. The lazy creation in the getter therefore does not run during unmarshalling.
 * An object read from a document with none of these elements can hold null here until the getter
 * is first called.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OtherInformationType", propOrder = {
    "otherInfoGroup"
})
public class OtherInformationType implements Serializable {

    // Every listed name is optional, and the list may hold any mix of them, each any number of
    // times, in the order they were read or added. JAXB tells entries apart only by element name,
    // so each name needs a matching element declaration known to the JAXBContext.
    @XmlElementRefs({
        // The names are listed alphabetically. That listing only enumerates the allowed choices
        // and does not fix the order of entries in otherInfoGroup.
        @XmlElementRef(name = "brbr_hrdrssr_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "cfppa_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "cmpn_rpay_empr_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "dfr_sob_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "drvr_taxis_oth_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "elg_rtir_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "empe_hm_loan_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "empt_cmsn_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "empt_inc_amt_covid_prd1", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "empt_inc_amt_covid_prd2", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "empt_inc_amt_covid_prd3", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "empt_inc_amt_covid_prd4", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "epaid_hlth_pln_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "fish_gro_ern_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "fish_net_ptnr_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "fish_shr_prsn_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "hm_brd_lodg_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_elg_rtir_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_empe_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_nelg_rtir_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_txmpt_sei_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_xmpt_rpp_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_xmpt_unn_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "low_int_loan_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "lv_supp_top_up_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "med_trvl_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "mun_ofcr_examt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "nelg_rtir_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "oc_dy_cnt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "oc_incamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "oth_tx_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "plcmt_emp_agcy_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "pr_90_cntrbr_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "pr_90_ncntrbr_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "prscb_zn_trvl_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "prsnl_vhcl_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "pub_trnst_pass_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "rsn_per_km_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "shr_opt_d1_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "shr_opt_d_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "sob_a00_feb_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "sob_after_jun2024_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "sod_d1_a00_feb_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "sod_d1_after_jun2024_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "sod_d_a00_feb_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "sod_d_after_jun2024_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "spcl_wrk_site_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "stok_opt_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "stok_opt_csh_out_eamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "vlntr_emergencyworker_xmpt_amt", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<? extends Serializable>> otherInfoGroup;

    // Returns the live backing list, not a copy, so adding, removing or reordering through it
    // changes what is marshalled. This is the only way to fill the group, since there is no
    // setter. Values of different types can sit side by side because the element type is only
    // bounded by Serializable, so check getName() or the value's runtime type before casting
    // getValue().
    public List<JAXBElement<? extends Serializable>> getOtherInfoGroup() {
        // On the first call after construction, or after unmarshalling a document with none of
        // these elements, the field is null. An empty ArrayList is then created and stored, so
        // later calls return that same list and never null.
        if (otherInfoGroup == null) {
            otherInfoGroup = new ArrayList<JAXBElement<? extends Serializable>>();
        }
        return this.otherInfoGroup;
    }

}
