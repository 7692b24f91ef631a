/*
 * Maps one XML complex type whose content is an open set of optional, separately named elements,
 * each carrying a single text value, onto one Java list. The list field keeps the elements in
 * document order: JAXB fills it while reading XML and writes it out in that order when
 * marshalling. Entries are JAXBElement wrappers, so each one carries its own element name as well
 * as its String value, and the name decides which XML element it becomes. Callers reach the list
 * only through the getter, which creates it on first use, and then add, remove or reorder entries
 * in place. The class is Serializable, so the list and its wrappers travel with the object when it
 * is serialized.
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
 * <p>Java class for T4AOtherInformationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "T4AOtherInformationType", propOrder = {
    "t4AOtherInfoGroup"
})
public class T4AOtherInformationType
    implements Serializable
{

    // The element references list every name that may appear in this group; every one is marked
    // not required, so an empty list is valid content. A name missing from this list has no
    // binding here, so adding a new kind of entry means adding its reference before entries with
    // that name can be read or written through this field.
    @XmlElementRefs({
        // Each reference uses JAXBElement as its type, so the entry's QName, not its Java class,
        // selects the element. For example, a JAXBElement named "rdsp_amt" holding "150.00" is
        // written as an rdsp_amt element with text 150.00. Nothing in this class stops two entries
        // sharing one name; both would be written, in list order.
        @XmlElementRef(name = "abe_tuit_ast_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "alda_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "atp_inctv_grnt_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "bkcy_sttl_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "brd_wrk_site_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "brsy_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "chrty_dons_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "cntrbr_prr_pspp_cnamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "csh_awrd_pze_payr_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "dpsp_ins_pay_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "dsblt_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "dth_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "elg_rtir_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "grp_trm_life_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "inc_avg_annty_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_elg_rtir_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_nelg_rtir_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_oth_incamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_xmpt_lsp_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "indn_xmpt_pens_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "ins_rvk_dpsp_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "lbr_adj_ben_aprpt_act_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "loan_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "lsp_dpsp_nelg_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "lsp_nelg_trnsf_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "lsp_nrgst_pens_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "lsp_rpp_nelg_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "med_prem_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "med_trvl_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "ncntrbr_prr_pspp_cnamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "nelg_rtir_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "nr_lsp_trnsf_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "nrgst_ppln_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "oas_lump_sum_pamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "oth_incamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "padj_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "pmmc_isg_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "pr_71_acr_lsp_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "prov_trty_emrg_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "prpp_tx_inc_pamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "prpp_txmpt_inc_pamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "pst_dctrl_fshp_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "ptrng_aloc_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "rcpnt_pay_prem_phsp_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "rdsp_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "repmt_covid_fncl_asstnc", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "resp_aip_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "resp_aip_oth_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "resp_educt_ast_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "rpp_past_srvc_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "rsch_grnt_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "subp_qlf_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "tfsa_tax_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "tx_dfr_ptrng_dvamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "var_pens_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "vtrn_ben_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "vtrn_ben_pens_splt_elg_amt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "wag_ls_incamt", type = JAXBElement.class, required = false),
        @XmlElementRef(name = "wag_ptct_pgm_amt", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<String>> t4AOtherInfoGroup;

    /**
     * Gets the value of the t4AOtherInfoGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the t4AOtherInfoGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getT4AOtherInfoGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     * 
     */
    public List<JAXBElement<String>> getT4AOtherInfoGroup() {
        // Creating the list lazily means a freshly built object, or one read from XML with no
        // matching elements, still yields a usable list here instead of null; the field itself
        // stays null until this getter or JAXB fills it.
        if (t4AOtherInfoGroup == null) {
            // An ArrayList keeps insertion order, which JAXB uses as the output order when
            // marshalling this group.
            t4AOtherInfoGroup = new ArrayList<JAXBElement<String>>();
        }
        // The same list object is returned on every call, so changes made through one reference
        // show up in later calls and in marshalled output; copy it first if the object must not
        // change.
        return this.t4AOtherInfoGroup;
    }

}
