package ch.section11.tr.crs.at;

import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingLocations;
import ch.section11.tr.finding.FindingRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

/**
 * Checks the Austrian-specific plausibility of the <b>Info_Daten</b> values of a FinanzOnline CRS DataPackage
 * against each other and against the surrounding payload.
 *
 * <p>
 * The rules applied are:
 * </p>
 * <ul>
 *   <li><b>ERR-F-001</b>: Fastnr_Fon_Tn must be a 9-digit tax number.</li>
 *   <li><b>ERR-F-002</b>: Fastnr_Fi must be a 9-digit tax number.</li>
 *   <li><b>ERR-DAC2-100006</b>: the Sending Company IN of the Message Spec must equal Fastnr_Fon_Tn.</li>
 *   <li><b>ERR-DAC2-100008</b>: the ReportingFI must carry Fastnr_Fi as IN; more than one IN element is reported
 *       as a note prefixed with {@value #NOTE_PREFIX}.</li>
 * </ul>
 *
 * <p>
 * The Info_Daten values are supplied by the caller; a {@code null} or empty value is treated as missing.
 * </p>
 */
public final class AtInfoDatenCheck {

    /**
     * A 9-digit Austrian tax number (<i>Fastnr</i>), as required by ERR-F-001 and ERR-F-002.
     */
    public static final Pattern FASTNR = Pattern.compile("[0-9]{9}");

    /**
     * Marks findings that are information only rather than errors.
     */
    public static final String NOTE_PREFIX = "Note: ";

    /**
     * Static-only holder; not instantiated.
     */
    private AtInfoDatenCheck() {
    }

    /**
     * Runs the rules against the supplied Info_Daten values and the surrounding payload values.
     *
     * @param fastnrFonTn the value of <b>Fastnr_Fon_Tn</b> (tax number of the FinanzOnline participant);
     *            {@code null} or empty if not available
     * @param fastnrFi the value of <b>Fastnr_Fi</b> (tax number of the financial institution); {@code null} or
     *            empty if not available
     * @param sendingCompanyIN the Message Spec's <b>SendingCompanyIN</b>; {@code null} or empty if not available
     * @param reportingFiINs all values of the <b>IN</b> elements of the <b>ReportingFI</b>; {@code null} or empty
     *            if not available
     * @return all findings in rule order; empty if everything is plausible. Findings prefixed with
     *         {@link #NOTE_PREFIX} are informational.
     */
    public static List<String> check(String fastnrFonTn, String fastnrFi, String sendingCompanyIN,
                                     List<String> reportingFiINs) {
        List<String> findings = new ArrayList<>();
        // The plain check drops the rule and keeps only the text, in the order run reports it.
        run(fastnrFonTn, fastnrFi, sendingCompanyIN, reportingFiINs, (rule, text) -> findings.add(text));
        return findings;
    }

    /**
     * The rules the findings can stem from, needed to attach each finding to the right element in
     * {@link #checkLocated}.
     */
    enum Rule {
        FASTNR_FON_TN, FASTNR_FI, SENDING_COMPANY_IN, REPORTING_FI_IN
    }

    /**
     * Located check: the same rules as {@link #check}, but every finding is reported through a
     * {@link FindingRecorder} into {@code errors}, each attached to the matching element - Fastnr_Fon_Tn /
     * Fastnr_Fi to their Info_Daten path, the Sending Company IN to the Message Spec's SendingCompanyIN, and the
     * IN rules to the <b>ReportingFI</b>'s IN.
     *
     * @param fastnrFonTn the value of <b>Fastnr_Fon_Tn</b>; {@code null} or empty if not available
     * @param fastnrFi the value of <b>Fastnr_Fi</b>; {@code null} or empty if not available
     * @param crs the parsed payload to read the Sending Company IN and the ReportingFI IN elements from;
     *            {@code null} is treated as missing values
     * @param errors the list the findings are added to; if {@code null}, a new list is used
     * @return the recorder's last findings
     */
    public static FindingLocations checkLocated(String fastnrFonTn, String fastnrFi, ch.section11.tr.crs3.CRSOECD crs,
                                                List<String> errors) {
        // With a null errors list the findings go to a local list and reach the caller only
        // through the returned value.
        final List<String> target = Objects.isNull(errors) ? new ArrayList<>() : errors;

        String sendingCompanyIN = null;
        List<String> ins = new ArrayList<>();
        ch.section11.tr.crs3.CorrectableOrganisationPartyType onlyFi = null;
        int fis = 0;
        if (Objects.nonNull(crs)) {
            if (Objects.nonNull(crs.getMessageSpec()))
                sendingCompanyIN = crs.getMessageSpec().getSendingCompanyIN();
            // INs are gathered from every body that has a ReportingFI, so the IN rules see their
            // union. fis counts only such bodies, and onlyFi ends as the last one, used only when
            // fis is 1.
            for (ch.section11.tr.crs3.CrsBodyType body : crs.getCrsBody()) {
                if (Objects.isNull(body) || Objects.isNull(body.getReportingFI()))
                    continue;
                fis++;
                onlyFi = body.getReportingFI();
                for (ch.section11.tr.crs3.OrganisationINType in : body.getReportingFI().getIN())
                    if (Objects.nonNull(in))
                        ins.add(in.getValue());
            }
        }

        // The document + ReportingFI context is attached only when exactly one ReportingFI provides it; with
        // several ReportingFI the document classification cannot be assigned unambiguously.
        FindingLocation fiLocation = FindingLocation.of(FindingKind.REPORTING_FI).withElement("IN");
        if (fis == 1) {
            // The same DocRefId serves as both the document and the ReportingFI reference; it
            // stays null when the FI has no DocSpec.
            String docRefId = Objects.nonNull(onlyFi.getDocSpec()) ? onlyFi.getDocSpec().getDocRefId() : null;
            fiLocation = fiLocation.withDocRefId(docRefId).withReportingFiDocRefId(docRefId).withSubject(onlyFi);
        }

        // Copied to a final variable so the lambda below can capture it.
        final FindingLocation fi = fiLocation;
        final FindingRecorder recorder = new FindingRecorder();
        // begin and end are paired through finally so the recorder is ended even if a rule throws;
        // last() is read only after end.
        recorder.begin(target);
        try {
            run(fastnrFonTn, fastnrFi, sendingCompanyIN, ins,
                    (rule, text) -> recorder.report(target, text, locationOf(rule, fi)));
        } finally {
            recorder.end();
        }
        return recorder.last();
    }

    /** Picks the element to attach a rule's finding to, resolving the ReportingFI rules to the given FI. */
    private static FindingLocation locationOf(Rule rule, FindingLocation reportingFi) {
        // Rules without their own case, including REPORTING_FI_IN, use the ReportingFI location
        // built by the caller.
        switch (rule) {
            case FASTNR_FON_TN:
                return FindingLocation.of(FindingKind.MESSAGE_SPEC).withElement("Fastnr_Fon_Tn")
                        .withPath("Info_Daten/Fastnr_Fon_Tn");
            case FASTNR_FI:
                return FindingLocation.of(FindingKind.MESSAGE_SPEC).withElement("Fastnr_Fi")
                        .withPath("Info_Daten/Fastnr_Fi");
            case SENDING_COMPANY_IN:
                return FindingLocation.of(FindingKind.MESSAGE_SPEC).withElement("SendingCompanyIN")
                        .withPath("MessageSpec/SendingCompanyIN");
            case REPORTING_FI_IN:
            default:
                return reportingFi;
        }
    }

    /**
     * The shared rule core: checks every rule against the supplied values and reports each finding to the sink
     * together with the rule it stems from, so that both entry points produce identical text.
     */
    private static void run(String fastnrFonTn, String fastnrFi, String sendingCompanyIN,
                            List<String> reportingFiINs, BiConsumer<Rule, String> sink) {
        // trim maps null to empty, so every rule below treats null and empty alike and tolerates
        // surrounding whitespace.
        String fonTn = trim(fastnrFonTn);
        String fi = trim(fastnrFi);

        // ---- ERR-F-001 / ERR-F-002: Fastnr_Fon_Tn (own tax number) and Fastnr_Fi (tax number of the FI) ----
        if (!FASTNR.matcher(fonTn).matches())
            sink.accept(Rule.FASTNR_FON_TN, "Info_Daten: Fastnr_Fon_Tn (tax number of the FinanzOnline participant) "
                    + "must be a 9-digit tax number" + (fonTn.isEmpty() ? ", it is missing" : "")
                    + " (BMF ERR-F-001).");
        // The two format rules fire independently. The comparison rules below skip an empty value,
        // so a missing Fastnr yields only its format finding, while a malformed one can yield both
        // a format finding and a comparison finding.
        if (!FASTNR.matcher(fi).matches())
            sink.accept(Rule.FASTNR_FI, "Info_Daten: Fastnr_Fi (tax number of the financial institution) must be a "
                    + "9-digit tax number" + (fi.isEmpty() ? ", it is missing" : "") + " (BMF ERR-F-002).");

        // ---- ERR-DAC2-100006: the Sending Company IN must be identical to Fastnr_Fon_Tn ----
        if (!fonTn.isEmpty() && !fonTn.equals(trim(sendingCompanyIN)))
            sink.accept(Rule.SENDING_COMPANY_IN, "The Sending Company IN of the Message Spec (" + trim(sendingCompanyIN)
                    + ") must be the same tax number as Fastnr_Fon_Tn in Info_Daten (" + fonTn + ") - BMF "
                    + "ERR-DAC2-100006.");

        // ---- ERR-DAC2-100008: the ReportingFI carries exactly one IN with the tax number Fastnr_Fi ----
        List<String> ins = new ArrayList<>();
        // Null and blank INs are dropped and the rest trimmed before both the lookup and the
        // count, e.g. [null, " ", " 123456789 "] becomes ["123456789"].
        if (Objects.nonNull(reportingFiINs))
            for (String in : reportingFiINs)
                if (!trim(in).isEmpty())
                    ins.add(trim(in));
        // Exactly one of error or note is emitted. The error fires when Fastnr_Fi is present but
        // matches no IN; otherwise the note fires when more than one IN remains. With Fastnr_Fi
        // empty the note can still fire, e.g. two INs give a note and no error.
        if (!fi.isEmpty() && !ins.contains(fi))
            sink.accept(Rule.REPORTING_FI_IN, "The Reporting FI must carry the tax number Fastnr_Fi of Info_Daten ("
                    + fi + ") as IN, found: " + (ins.isEmpty() ? "none" : String.join(", ", ins))
                    + " - BMF ERR-DAC2-100008.");
        else if (ins.size() > 1)
            // a note (NOTE_PREFIX), not an error
            sink.accept(Rule.REPORTING_FI_IN, NOTE_PREFIX + "the Reporting FI carries " + ins.size()
                    + " IN elements; FinanzOnline expects exactly one IN element with the tax number Fastnr_Fi"
                    + " (BMF ERR-DAC2-100008).");
    }

    private static String trim(String value) {
        return Objects.isNull(value) ? "" : value.trim();
    }
}
