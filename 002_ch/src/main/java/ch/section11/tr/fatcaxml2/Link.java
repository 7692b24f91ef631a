/*
 * Pairs a reporting FI with one other FI and keeps the link's own document spec. The other FI sits
 * in a single slot and is read back as sponsor or intermediary according to its internal type. The
 * report classes route their reporting FI, sponsor and intermediary accessors through a Link. The
 * document reference getters prefer the link's own ids and fall back to those of the other FI.
 */
package ch.section11.tr.fatcaxml2;

import java.util.Objects;

public class Link {

    private CorrectableReportOrganisationType reportingFI;
    // holds either the sponsor or the intermediary, told apart by its internal type
    private CorrectableReportOrganisationType otherFI;
    private DocSpecType documentSpec;

    /**
     * Starts with no organisations and a fresh, empty document spec.
     */
    public Link() {
        this(null, null, null);
    }

    public Link(CorrectableReportOrganisationType reporingFI,
                CorrectableReportOrganisationType otherFI,
                DocSpecType docSpec) {
        this.reportingFI = reporingFI;
        this.otherFI = otherFI;
        // documentSpec must exist before setDocumentSpec runs, because that method writes into it
        // field by field instead of storing the argument.
        ObjectFactory oFac = new ObjectFactory();
        this.documentSpec = oFac.createDocSpecType();
        this.setDocumentSpec(docSpec);
    }

    public CorrectableReportOrganisationType getReportingFI() {
        return reportingFI;
    }

    public void setReportingFI(CorrectableReportOrganisationType reportingFI) {
        this.reportingFI = reportingFI;
    }

    public CorrectableReportOrganisationType getOtherFI() {
        return otherFI;
    }

    public CorrectableReportOrganisationType getSponsor() {
        // Returns otherFI only when it is tagged SPONSOR, so an otherFI with no internal type is
        // returned by neither this getter nor getIntermediaray.
        if (Objects.nonNull(otherFI)
            && CorrectOrgaTypeEnum.SPONSOR.equals(otherFI.getInternalType())) {
            return otherFI;
        }
        return null;
    }

    public CorrectableReportOrganisationType getIntermediaray() {
        if (Objects.nonNull(otherFI)
            && CorrectOrgaTypeEnum.INTERMEDIARY.equals(otherFI.getInternalType())) {
            return otherFI;
        }
        return null;
    }

    public void setOtherFI(CorrectableReportOrganisationType otherFI) {
        this.otherFI = otherFI;
    }

    public String getDocumentReferenceIDofOther() {
        String ownDocRefId = Objects.nonNull(documentSpec)
                ? this.documentSpec.getDocRefId() : null;
        // The own DocRefId wins unless it is null or blank. For example, "  " trims to empty, so
        // the other FI's DocRefId is returned, and that may itself be null. The empty string comes
        // back only when the other FI or its spec is missing.
        if (Objects.nonNull(ownDocRefId) && !ownDocRefId.trim().isEmpty()) {
            return ownDocRefId;
        } else {
            if (Objects.nonNull(getOtherFI()) && Objects.nonNull(this.getOtherFI().getDocSpec())) {
                return this.getOtherFI().getDocSpec().getDocRefId();
            }
        }
        return "";
    }

    public String getCorrectedDocumentReferenceIDofOther() {
        // Same fallback rules as above, applied to CorrDocRefId.
        String ownCorrDocRefId = Objects.nonNull(documentSpec)
                ? this.documentSpec.getCorrDocRefId() : null;
        if (Objects.nonNull(ownCorrDocRefId) && !ownCorrDocRefId.trim().isEmpty()) {
            return ownCorrDocRefId;
        } else {
            if (Objects.nonNull(getOtherFI()) && Objects.nonNull(this.getOtherFI().getDocSpec())) {
                return this.getOtherFI().getDocSpec().getCorrDocRefId();
            }
        }
        return "";
    }

    public void setDocumentReferenceIDofOther(String documentReferenceIDofOther) {
        if (Objects.nonNull(this.documentSpec)) {
            this.documentSpec.setDocRefId(documentReferenceIDofOther);
        }
    }

    public void setCorrectedDocumentReferenceIDofOther(String corrDocumentReferenceIDofOther) {
        if (Objects.nonNull(this.documentSpec)) {
            this.documentSpec.setCorrDocRefId(corrDocumentReferenceIDofOther);
        }
    }

    public void setDocumentSpec(DocSpecType docSpec) {
        if (Objects.nonNull(docSpec)) {
            // Copies three fields, so later changes to the argument do not reach this link.
            this.documentSpec.setDocRefId(docSpec.getDocRefId());
            this.documentSpec.setCorrDocRefId(docSpec.getCorrDocRefId());
            this.documentSpec.setDocTypeIndic(docSpec.getDocTypeIndic());
        } else {
            // A null argument replaces the spec with a new one, which drops any ids set earlier.
            ObjectFactory oFac = new ObjectFactory();
            this.documentSpec = oFac.createDocSpecType();
        }
    }
}
