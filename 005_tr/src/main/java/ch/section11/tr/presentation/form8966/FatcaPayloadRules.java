/*
 * Static helpers that reshape and check FATCA report structures before a message is built.
 * mergePoolReports moves pool reports from pool entities into account entities that have an equal
 * reporting FI and a matching sponsor and intermediary, then drops the pool entities it emptied;
 * it changes both lists in place. enforceUniqueOrganisationDocRefIds walks the entities in order,
 * collecting document reference IDs into one set and rewriting any sponsor or intermediary ID
 * already in it. It passes a running counter through and returns it for the next call.
 * collectReports flattens one reporting group into lists the caller owns, and sgChecks runs format
 * and code checks, recording each finding through a FindingRecorder opened by begin and closed by
 * end.
 */
package ch.section11.tr.presentation.form8966;

import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;
import ch.section11.tr.fatcaxml2.CorrectableAccountReportType;
import ch.section11.tr.fatcaxml2.CorrectableNilReportType;
import ch.section11.tr.fatcaxml2.CorrectablePoolReportType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaFilerCategoryEnumType;
import ch.section11.tr.fatcaxml2.FatcaType;
import ch.section11.tr.fatcaxml2.FatcaType.ReportingGroup;
import ch.section11.tr.fatcaxml2.Link;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingLocations;
import ch.section11.tr.finding.FindingRecorder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rule and lookup functions used for the FATCA payload: pool consolidation,
 * document reference ID de-duplication, report collection and the IRAS SG
 * pre-checks. The class is package-private.
 */
final class FatcaPayloadRules {
    static final Logger logger = LoggerFactory.getLogger(FatcaPayloadRules.class);

    private FatcaPayloadRules() {
    }

    /**
     * Merges pool reports of "entities" with the same reporting FI, sponsor and
     * intermediary into the matching entity of the account list, and removes
     * pool entities left without reporting groups.
     */
    static void mergePoolReports(List<FatcaType> accList, List<FatcaType> poolList) {
        // Each account entity is compared with every pool entity, so one pool entity can feed
        // groups of several account entities with the same reporting FI.
        for (FatcaType fatcaTypeOuter : accList) {
            CorrectableReportOrganisationType outerRepFI = fatcaTypeOuter.getReportingFI();
            List<ReportingGroup> outerRepGrpListTmp = new ArrayList<>(fatcaTypeOuter.getReportingGroup());

            for (FatcaType fatcaTypeInner : poolList) {
                // Reporting FIs are matched with equals, so the merge depends on that type's
                // equality and not on identity.
                if (!outerRepFI.equals(fatcaTypeInner.getReportingFI())) {
                    continue;
                }

                for (ReportingGroup outerRepGrp : outerRepGrpListTmp) {
                    CorrectableReportOrganisationType outSpon = outerRepGrp.getSponsor();
                    CorrectableReportOrganisationType outInter = outerRepGrp.getIntermediary();

                    // Fresh snapshot per account group, because matched groups are removed from
                    // the live list inside the loop below, so a pool group merged into one account
                    // group is not merged into the next. Iterating the live list would throw
                    // ConcurrentModificationException.
                    List<ReportingGroup> innerRepGrpListTmp = new ArrayList<>(fatcaTypeInner.getReportingGroup());

                    for (ReportingGroup inRepGrp : innerRepGrpListTmp) {
                        CorrectableReportOrganisationType inSpon = inRepGrp.getSponsor();
                        CorrectableReportOrganisationType inInter = inRepGrp.getIntermediary();

                        // A pool group matches when all four organisations are null, or when
                        // sponsor and intermediary both match by same(), which treats two nulls as
                        // equal. For example, account sponsor S with no intermediary matches pool
                        // sponsor S with no intermediary, but not pool sponsor S with intermediary
                        // I.
                        if (allNull(outSpon, outInter, inSpon, inInter)
                                || (same(outSpon, inSpon) && same(outInter, inInter))) {
                            // The pool report objects themselves are appended to the account
                            // group's list, so later changes to them show up in both places.
                            outerRepGrp.getPoolReport().addAll(inRepGrp.getPoolReport());

                            // Removing from the live list keeps this group from matching a later
                            // account group, and lets the removeIf below drop entities whose
                            // groups were all merged.
                            fatcaTypeInner.getReportingGroup().remove(inRepGrp);
                        }
                    }
                }
            }
        }

        // Remove entities with no reporting groups left
        poolList.removeIf(fatcaType -> fatcaType.getReportingGroup().isEmpty());
    }

    /**
     * Ensures sponsor and intermediary document reference IDs are unique within
     * the list. Reporting FI, account, pool and nil report document reference IDs
     * are recorded as used; duplicate sponsor or intermediary IDs are replaced
     * with new ones.
     *
     * @return the updated running number counter
     */
    static int enforceUniqueOrganisationDocRefIds(List<FatcaType> fatcaList, boolean isFI, Fatca2Utils fatca2Utils, String messageRefId, int runningNumber) {
        // A null list leaves the counter unchanged.
        if (Objects.isNull(fatcaList)) {
            return runningNumber;
        }

        // The set lives for this call only, so uniqueness is enforced within this list and not
        // across lists passed in separate calls.
        Set<String> usedDocRefIds = new HashSet<>();
        // A one-element array lets replaceDuplicate increment the counter; its final value is
        // returned so the caller can continue numbering.
        int[] number = new int[]{runningNumber};

        for (FatcaType fatcaType : fatcaList) {
            if (Objects.isNull(fatcaType)) {
                continue;
            }

            // Collect reporting FI document reference ID
            remember(usedDocRefIds, Objects.isNull(fatcaType.getReportingFI()) ? null : fatcaType.getReportingFI().getDocSpec());

            for (ReportingGroup repGrp : fatcaType.getReportingGroup()) {
                if (Objects.isNull(repGrp)) {
                    continue;
                }

                // The sponsor and intermediary document reference IDs
                replaceDuplicate(usedDocRefIds, repGrp.getSponsor(), fatcaType.getReportingFI(), isFI, fatca2Utils, messageRefId, number);
                replaceDuplicate(usedDocRefIds, repGrp.getIntermediary(), fatcaType.getReportingFI(), isFI, fatca2Utils, messageRefId, number);

                for (CorrectableAccountReportType acct : repGrp.getAccountReport()) {
                    remember(usedDocRefIds, Objects.isNull(acct) ? null : acct.getDocSpec());
                }

                for (CorrectablePoolReportType pool : repGrp.getPoolReport()) {
                    remember(usedDocRefIds, Objects.isNull(pool) ? null : pool.getDocSpec());
                }

                remember(usedDocRefIds, Objects.isNull(repGrp.getNilReport()) ? null : repGrp.getNilReport().getDocSpec());
            }
        }

        return number[0];
    }

    /**
     * Missing or blank IDs are not recorded, so they can never make another organisation count as
     * a duplicate.
     */
    private static void remember(Set<String> usedDocRefIds, DocSpecType docSpec) {
        if (Objects.nonNull(docSpec) && !blank(docSpec.getDocRefId())) {
            usedDocRefIds.add(docSpec.getDocRefId());
        }
    }

    /**
     * Keeps the first occurrence of an ID and rewrites later ones by changing the organisation's
     * DocSpec in place.
     */
    private static void replaceDuplicate(Set<String> usedDocRefIds, CorrectableReportOrganisationType corrOrga, CorrectableReportOrganisationType reportingFI, boolean isFI, Fatca2Utils fatca2Utils, String messageRefId, int[] number) {
        if (Objects.isNull(corrOrga) || Objects.isNull(corrOrga.getDocSpec())) {
            return;
        }

        String docRefId = corrOrga.getDocSpec().getDocRefId();

        if (blank(docRefId)) {
            return;
        }

        if (usedDocRefIds.add(docRefId)) {
            return; // first occurrence, keep it
        }

        // The GIIN comes from the entity's reporting FI, falling back to the organisation itself
        // when that is blank.
        String giin = Fatca2Utils.getReportingFiTIN(reportingFI);

        if (blank(giin)) {
            giin = Fatca2Utils.getReportingFiTIN(corrOrga);
        }

        String newDocRefId;

        // In FI mode the counter is incremented before use. With runningNumber 5, the first
        // replacement uses 6 and the method returns 6 if no other duplicate appears.
        if (isFI) {
            number[0]++;

            newDocRefId = fatca2Utils.generateFIDocRefId(giin, messageRefId, Integer.toString(number[0]));
        } else {
            // Outside FI mode the counter is left untouched.
            newDocRefId = fatca2Utils.generateDocRefId(giin);
        }

        // The new ID must be non-blank and not already used; otherwise the duplicate stays as it
        // is and only a warning is logged.
        if (!blank(newDocRefId) && usedDocRefIds.add(newDocRefId)) {
            logger.info("Document reference ID " + docRefId + " is used more than once in this message, the additional occurrence was given a new one: " + newDocRefId);

            corrOrga.getDocSpec().setDocRefId(newDocRefId);
        } else {
            logger.warn("Cannot replace duplicate document reference ID " + docRefId + ", no usable GIIN found.");
        }
    }

    /**
     * Adds a reporting group's nil, account and pool reports to the given lists.
     * The nil report gets the group's sponsor, intermediary and the reporting FI;
     * account and pool reports get the link.
     */
    static void collectReports(ReportingGroup group,
            CorrectableReportOrganisationType repFI, Link link,
            List<CorrectableNilReportType> nils,
            List<CorrectableAccountReportType> accounts,
            List<CorrectablePoolReportType> pools) {

        // The nil report receives the group's sponsor, intermediary and the reporting FI, so it
        // keeps that context once the group is flattened.
        CorrectableNilReportType nilReport = group.getNilReport();
        if (Objects.nonNull(nilReport)) {
            nilReport.setSponsor(group.getSponsor());
            nilReport.setIntermediary(group.getIntermediary());
            nilReport.setReportingFI(repFI);
            nils.add(nilReport);
        }

        List<CorrectableAccountReportType> accountReports = group.getAccountReport();
        if (Objects.nonNull(accountReports) && !accountReports.isEmpty()) {
            // Null entries get no link but are still added to the output list by addAll.
            accountReports.stream().filter(Objects::nonNull).forEach(a -> a.setLink(link));
            accounts.addAll(accountReports);
        }
        List<CorrectablePoolReportType> poolReports = group.getPoolReport();
        if (Objects.nonNull(poolReports) && !poolReports.isEmpty()) {
            poolReports.stream().filter(Objects::nonNull).forEach(a -> a.setLink(link));
            pools.addAll(poolReports);
        }
    }

    /**
     * Runs the IRAS SG-specific pre-checks: message ref id format, filer category and account holder type.
     * Messages are added to the errors list; returns the recorded findings.
     */
    static FindingLocations sgChecks(String messageRefId, List<CorrectableReportOrganisationType> orgas, List<CorrectableAccountReportType> accounts, List<String> errors) {
        // The recorder is opened on the errors list and closed in finally even if a check throws;
        // last() is read only after it is closed.
        FindingRecorder recorder = new FindingRecorder();
        recorder.begin(errors);

        try {
            // Requires six alphanumerics, a dot, five alphanumerics, a dot, two letters, a dot,
            // and exactly nineteen digits. For example, A1B2C3.D4E5F.XY.1234567890123456789
            // passes, and the same value with an eighteen-digit tail fails.
            if (!messageRefId.matches("[a-zA-Z0-9]{6}\\.[a-zA-Z0-9]{5}\\.[a-zA-Z]{2}\\.\\d{19}")) {
                recorder.report(errors, "Check / regenerate message reference ID format: <GIIN><YYYYMMDDHHMMSS><2-digit incremental number>", FindingLocation.of(FindingKind.MESSAGE_SPEC).withElement("MessageRefId"));
            }

            for (CorrectableReportOrganisationType orga : orgas) {
                FatcaFilerCategoryEnumType cat = (orga == null) ? null : orga.getFilerCategory();
                // An organisation with no filer category is skipped and produces no finding.
                if (cat == null) {
                    continue;
                }

                // Only categories 602, 607 and 609 are accepted; every other category adds one
                // finding for that organisation.
                if (!FatcaFilerCategoryEnumType.FATCA_602.equals(cat)
                        && !FatcaFilerCategoryEnumType.FATCA_607.equals(cat)
                        && !FatcaFilerCategoryEnumType.FATCA_609.equals(cat)) {
                    recorder.report(errors, "For reporting to IRAS, the following FilerCategory value is not applicable: " + cat.value() + " for FI-GIIN: " + Fatca2Utils.getReportingFiTIN(orga), organisationLocation(orga));
                }
            }

            for (CorrectableAccountReportType acct : accounts) {
                // Accounts without a holder, or without a holder type, are skipped and produce no
                // finding.
                if (acct == null || acct.getAccountHolder() == null) {
                    continue;
                }

                FatcaAcctHolderTypeEnumType acctType = acct.getAccountHolder().getAcctHolderType();
                if (acctType == null) {
                    continue;
                }

                // Only holder types 102 and 104 pass.
                if (!acctType.equals(FatcaAcctHolderTypeEnumType.FATCA_102) &&
                        !acctType.equals(FatcaAcctHolderTypeEnumType.FATCA_104)) {
                    // A missing account number appears as n/a in the message and as null in the
                    // finding location.
                    String number = acct.getAccountNumber() != null ? acct.getAccountNumber().getValue() : null;
                    recorder.report(errors, "For reporting to IRAS, the following AcctHolderType value is not applicable: " + acctType.value() + " account: " + (number != null ? number : "n/a"), FindingLocation.of(FindingKind.ACCOUNT_HOLDER).withDocRefId(docRefIdOf(acct.getDocSpec())).withAccountNumber(number).withElement("AcctHolderType").withSubject(acct));
                }
            }
        } finally {
            recorder.end();
        }

        return recorder.last();
    }

    private static FindingLocation organisationLocation(CorrectableReportOrganisationType orga) {
        // A sponsor or intermediary internal type selects that kind; anything else, including a
        // null internal type, is treated as the reporting FI.
        FindingKind kind = CorrectOrgaTypeEnum.SPONSOR.equals(orga.getInternalType()) ? FindingKind.SPONSOR : CorrectOrgaTypeEnum.INTERMEDIARY.equals(orga.getInternalType()) ? FindingKind.INTERMEDIARY : FindingKind.REPORTING_FI;
        String docRefId = docRefIdOf(orga.getDocSpec());
        FindingLocation location = FindingLocation.of(kind).withDocRefId(docRefId).withElement("FilerCategory").withSubject(orga);
        // Only reporting FI locations also carry the ID as the reporting FI reference.
        return (kind == FindingKind.REPORTING_FI) ? location.withReportingFiDocRefId(docRefId) : location;
    }

    private static String docRefIdOf(DocSpecType spec) {
        return Objects.isNull(spec) ? null : spec.getDocRefId();
    }

    private static boolean same(CorrectableReportOrganisationType a, CorrectableReportOrganisationType b) {
        // The identity check comes first, so two nulls match; a null a never matches a non-null b,
        // while a non-null a is compared with equals.
        return a == b || (Objects.nonNull(a) && a.equals(b));
    }

    private static boolean allNull(Object... values) {
        for (Object v : values) {
            if (Objects.nonNull(v)) {
                return false;
            }
        }
        return true;
    }

    private static boolean blank(String s) {
        // A whitespace-only ID counts as blank, so it is neither recorded nor replaced.
        return Objects.isNull(s) || s.trim().isEmpty();
    }

}
