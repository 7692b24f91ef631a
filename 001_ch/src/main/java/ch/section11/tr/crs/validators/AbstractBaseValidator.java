package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingLocations;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.xml.JaxbTextWalker;

import eu.europa.ec.taxud.tin.algorithm.DKAlgorithm;
import eu.europa.ec.taxud.tin.algorithm.TINValid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Common foundation for the validators: shared location tracking, TIN, forbidden sequence,
 * corresponding document reference id and text walking helpers.
 */
public abstract class AbstractBaseValidator<T, CUR, COUNTRY> extends BaseUtils implements
        CRSBaseValidator<T, CUR, COUNTRY> {
    /**
     * Empty by default and a new array on every call, so callers cannot change a shared value.
     * Subclasses override this to name the characters they reject.
     */
    @Override
    public char[] getForbiddenCharacter() {
        return new char[]{};
    }

    /** Per-tree finding recorder. */
    protected final FindingRecorder findings = new FindingRecorder();
    /**
     * isNote matches these prefixes case-sensitively at the start of a message. The DK TIN note in
     * validateTIN must keep this exact "Note: " text so that it is not counted as an error.
     */
    public static final String NOTE_PREFIX = "Note: ";
    public static final String WARNING_PREFIX = "WARNING: ";


    /** Locations of the last recorded run. */
    public FindingLocations findingLocations() {
        return findings.last();
    }

    /** Records an error message together with the location it belongs to. */
    protected void reportAt(List<String> errors, String message, FindingLocation location) {
        findings.report(errors, message, location);
    }

    /** Location for an element reached through a tree walk: resolved from the element path and
     * enclosing document reference id, inheriting account/reporting FI context from the record
     * registered for that reference. */
    protected FindingLocation treeLocation(String element, String path, String reference) {
        // A path that cannot be resolved gives null, and that null is returned unchanged.
        FindingLocation location = FindingLocation.fromPath(path, reference);
        if (Objects.isNull(location)) return null;
        // Context comes from the record registered under the same reference. The account number is
        // copied only for kinds that belong to an account.
        FindingLocation carrier = findings.forDocRefId(reference);
        if (Objects.nonNull(carrier)) {
            location = location
                    .withAccountNumber(location.getKind().belongsToAccount() ? carrier.getAccountNumber() : null)
                    .withReportingFiDocRefId(carrier.getReportingFiDocRefId())
                    .withSubject(carrier.getSubject());
        }
        return location.withElement(element);
    }


    /** Location anchor for message-level findings. */
    protected static FindingLocation messageSpecLocation() {
        return FindingLocation.of(FindingKind.MESSAGE_SPEC);
    }

    /** Element location that belongs under the current reporting FI. */
    protected FindingLocation locationOf(FindingKind kind, String docRefId) {
        // With no reporting FI in scope, the reporting FI reference is left null instead of
        // failing.
        FindingLocation fi = findings.nearest(FindingKind.REPORTING_FI);
        return FindingLocation.of(kind)
                .withDocRefId(docRefId)
                .withReportingFiDocRefId(Objects.nonNull(fi) ? fi.getReportingFiDocRefId() : null);
    }

    protected FindingLocation reportingGroupLocation(int index) {
        // The subject is taken from the nearest reporting FI, not from the group itself.
        FindingLocation fi = findings.nearest(FindingKind.REPORTING_FI);
        return locationOf(FindingKind.REPORTING_GROUP, null)
                .withIndex(index)
                .withSubject(Objects.nonNull(fi) ? fi.getSubject() : null);
    }

    /** Location of an account: reporting FI + account number; null accounts have no location. */
    protected FindingLocation accountLocationOf(Object acctRep, String docRefId, String accountNumber) {
        if (Objects.isNull(acctRep)) return null;
        return locationOf(FindingKind.ACCOUNT_REPORT, docRefId)
                .withAccountNumber(accountNumber)
                .withSubject(acctRep);
    }

    /** Derived location of an account part, null-safe. */
    protected static FindingLocation accountPartLocationOf(FindingLocation account, FindingKind kind, int index) {
        return Objects.nonNull(account) ? account.within(kind).withIndex(index) : null;
    }

    /** Element location with the given subject. */
    protected FindingLocation elementLocationOf(FindingKind kind, Object subject, String docRefId) {
        FindingLocation location = locationOf(kind, docRefId).withSubject(subject);
        // A reporting FI is its own reporting FI, so its docRefId replaces the one inherited from
        // the nearest enclosing FI.
        return kind == FindingKind.REPORTING_FI ? location.withReportingFiDocRefId(docRefId) : location;
    }

    /** Index of an element in its list by reference identity, -1 when not found. */
    protected static int indexOfIdentity(List<?> list, Object item) {
        // Compares with ==, so an equal but distinct object is not found. The first identical
        // occurrence wins.
        if (Objects.isNull(list)) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) return i;
        }
        return -1;
    }

    /**
     * Runs the given checks while the finding recorder is active for {@code errors} and
     * returns the locations recorded during the run.
     */
    public FindingLocations recordFindings(List<String> errors, Runnable checks) {
        // end() runs in finally so that a throwing check does not leave the recorder active. A
        // null checks still opens and closes a run, which then records nothing.
        findings.begin(errors);
        try {
            if (Objects.nonNull(checks)) checks.run();
        } finally {
            findings.end();
        }
        return findings.last();
    }

    @Override
    public List<String> getJurisdictionList() {
        // Returns a fresh mutable empty list on each call.
        return new ArrayList<>();
    }

    /**
     * Whether a validator-emitted entry is a note or warning rather than an error.
     */
    public static boolean isNote(String message) {
        return Objects.nonNull(message) && (message.startsWith(NOTE_PREFIX) || message.startsWith(WARNING_PREFIX));
    }

    /**
     * Number of entries among {@code messages} starting at {@code from} that are not
     * notes (see {@link #isNote(String)}). A null list counts as zero.
     */
    public static int countErrors(List<String> messages, int from) {
        // Example: ["Note: x", "bad", "WARNING: y"] from 1 gives 1. A negative from is treated as
        // 0, and a from past the end gives 0.
        int count = 0;
        if (Objects.isNull(messages)) return count;
        for (int i = Math.max(0, from); i < messages.size(); i++) {
            // A null entry is not a note, so it counts as an error.
            if (!isNote(messages.get(i))) {
                count++;
            }
        }
        return count;
    }

    /** Forbidden character sequences. */
    protected static final String[] FORBIDDEN_SEQUENCES = ch.section11.tr.xml.ForbiddenSequences.sequences();

    public void checkForbiddenCharacters(String value, String fieldName, List<String> errors) {
        ch.section11.tr.xml.ForbiddenSequences.checkValue(value, fieldName, errors);
    }

    /**
     * Toggle for the forbidden sequence checks. Default {@code true}; also read by
     * {@link #validateForbiddenSequences}.
     */
    protected boolean checkForbiddenSequences() {
        return true;
    }

    /**
     * Scans the message tree for the forbidden sequences, locating the owning element
     * of every text value through the walker. Gated by {@link #checkForbiddenSequences()}.
     */
    protected void validateForbiddenSequences(Object root, List<String> errors) {
        if (!checkForbiddenSequences()) return;
        // Each forbidden-sequence message gets the location of the element that owns the offending
        // text.
        ch.section11.tr.xml.ForbiddenSequences.checkTree(root, errors,
                (message, element, path, reference) ->
                        findings.locate(message, treeLocation(element, path, reference)));
    }

    /** One [correspondingDocRefId, element] entry per collected correction; null outside a
     *  collection. Parallel list: the finding location current at collection time. */
    private List<String[]> seenCorrDocRefIds;
    /**
     * Entry i here belongs to entry i of seenCorrDocRefIds. The two lists are only ever appended
     * together.
     */
    private List<FindingLocation> seenCorrDocRefLocations;

    /**
     * Begins collecting corresponding document reference ids.
     */
    protected void startCorrDocRefIdCheck() {
        // Starting again discards anything left over from an earlier collection that was never
        // ended.
        this.seenCorrDocRefIds = new ArrayList<>();
        this.seenCorrDocRefLocations = new ArrayList<>();
    }

    /** Ends collection. */
    protected void endCorrDocRefIdCheck() {
        // After this, collectCorrDocRefId does nothing and checkCorrDocRefIds returns without
        // reporting.
        this.seenCorrDocRefIds = null;
        this.seenCorrDocRefLocations = null;
    }

    /** Records one corresponding document reference id; a no-op outside an active collection. */
    protected void collectCorrDocRefId(String correspondingDocRefId, String element) {
        // Null or empty ids are skipped. The location is captured now, while the recorder is at
        // the correcting element, because the check runs later.
        if (Objects.nonNull(this.seenCorrDocRefIds) && !isNullOrEmpty(correspondingDocRefId)) {
            this.seenCorrDocRefIds.add(new String[]{correspondingDocRefId, element});
            this.seenCorrDocRefLocations.add(this.findings.current());
        }
    }

    /**
     * Decides the collected corrections in one pass: a corresponding document reference
     * id must not be used as a Document Reference ID in this message nor by two
     * corrections.
     */
    protected void checkCorrDocRefIds(Set<String> thisMessageDocRefIds, List<String> errors) {
        // Nothing is reported without an active collection, the message's own id set, or an error
        // list.
        if (Objects.isNull(this.seenCorrDocRefIds) || Objects.isNull(thisMessageDocRefIds) || Objects.isNull(errors)) return;
        // Each id is reported at most once per rule. For example, an id used by three corrections
        // and also as a docRefId gives one collision error at its first use and one repeat error
        // at its second use.
        Set<String> collisionReported = new HashSet<>();
        Set<String> repeatedReported = new HashSet<>();
        Map<String, String> firstUse = new HashMap<>();
        for (int i = 0; i < this.seenCorrDocRefIds.size(); i++) {
            String[] entry = this.seenCorrDocRefIds.get(i);
            String corrDocRefId = entry[0];
            String element = entry[1];
            FindingLocation location = this.seenCorrDocRefLocations.get(i);
            if (thisMessageDocRefIds.contains(corrDocRefId) && collisionReported.add(corrDocRefId)) {
                reportAt(errors, "Corresponding Document Reference ID " + corrDocRefId
                        + " of element " + element
                        + " is also used as Document Reference ID in this message."
                        + " It must refer to a previously submitted element.", location);
            }
            // putIfAbsent keeps the first element, so repeat messages always name the earliest
            // use.
            String first = firstUse.putIfAbsent(corrDocRefId, element);
            if (Objects.nonNull(first) && repeatedReported.add(corrDocRefId)) {
                reportAt(errors, "Corresponding Document Reference ID " + corrDocRefId
                        + " is used by element " + first + " and by element " + element
                        + ". The same element must not be corrected or deleted twice in the same message.", location);
            }
        }
    }

    protected boolean isNullOrEmpty(NamePersonType.FirstName v) {
        // True for a null name. Otherwise the result is the string check applied to its value.
        return !Objects.isNull(v) && !isNullOrEmpty(v.getValue()) ? false : true;
    }

    protected boolean isNullOrEmpty(NamePersonType.LastName v) {
        return !Objects.isNull(v) && !isNullOrEmpty(v.getValue()) ? false : true;
    }

    protected static boolean isTrue(Boolean b) {
        return Boolean.TRUE.equals(b);
    }

    /**
     * Issuing countries whose organisation identifiers are treated as TINs. The membership
     * check is case-insensitive over the trimmed value.
     */
    protected static final Set<String> ORGANISATION_TIN_COUNTRIES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("CH", "PL", "PT", "SI", "NL")));

    public static boolean isOrganisationTinCountry(String issuedBy) {
        // Case-insensitive on the trimmed value: " nl " matches, while a blank string does not.
        return Objects.nonNull(issuedBy) && !issuedBy.trim().isEmpty()
                && ORGANISATION_TIN_COUNTRIES.contains(issuedBy.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * Unlike isOrganisationTinCountry, the issue type must also be absent or "TIN" in any case.
     * For example, (null, "CH") gives true and ("GIIN", "CH") gives false.
     */
    protected boolean checkOrganisationIn(String issueTypeCode, String issuedBy) {
        if (isNullOrEmpty(issuedBy)) return false;
        if (!isNullOrEmpty((issueTypeCode)) && !"TIN".equalsIgnoreCase(issueTypeCode.trim())) return false;
        return ORGANISATION_TIN_COUNTRIES.contains(issuedBy.trim().toUpperCase(Locale.ROOT));
    }

    protected void validateTIN(String tin, String issuedBy, List<String> errors) {
        // Runs only with a non-blank TIN, an issuer and an error list. Otherwise nothing is added.
        if (!isNullOrEmpty(tin) && !tin.trim().isEmpty() && !isNullOrEmpty(issuedBy) && !Objects.isNull(errors)) {
            // Return codes not listed below add no entry.
            switch (TINValid.checkTIN(issuedBy, tin)) {
                case 1:
                    // The issuer is compared trimmed and ignoring case. This entry starts with the
                    // note prefix, so countErrors does not count it.
                    if ("DK".equalsIgnoreCase(issuedBy.trim()) && DKAlgorithm.failsOnlyCheckDigit(tin)) {
                        errors.add("Note: the TIN " + tin + " issued by DK does not pass the modulus 11 check."
                                + " Danish CPR numbers issued since 2007 may legitimately fail it - please verify the number.");
                    } else {
                        errors.add("Invalid TIN syntax for: " + tin + " issued by " + issuedBy);
                    }
                    break;
                case 3:
                    errors.add("Invalid TIN pattern for: " + tin + " issued by " + issuedBy);
                    break;
                case 4:
                    errors.add("Invalid TIN length for: " + tin + " issued by " + issuedBy);
                    break;
                case -1:
                    errors.add("Invalid TIN for: " + tin + " issued by " + issuedBy + " no further information available.");
                    break;
            }
        }
    }

    protected boolean isNullOrEmpty(COUNTRY cc) {
        // For the country code type, only null counts as empty.
        return Objects.isNull(cc);
    }

    /**
     * Visitor for the text walks; same shape as {@link JaxbTextWalker.TextVisitor}.
     */
    protected interface TextVisitor extends JaxbTextWalker.TextVisitor {}

    /**
     * Walks every text value of the tree.
     */
    protected static void walkTextValues(Object node, TextVisitor visitor) {
        JaxbTextWalker.walk(node, visitor);
    }

    /**
     * Source-locating {@link #walkTextValues}: each visited value is located in the finding
     * recorder. Outside an active recorder it degrades to the plain walk.
     */
    protected void walkTextValuesLocated(Object tree, TextVisitor visitor) {
        walkLocated(tree, visitor, false);
    }

    /**
     * Like {@link #walkTextValues}, but also visits attribute values.
     */
    protected static void walkCharacterValues(Object node, TextVisitor visitor) {
        JaxbTextWalker.walkWithAttributes(node, visitor);
    }

    /**
     * Source-locating {@link #walkCharacterValues}, the attribute-aware analog of
     * {@link #walkTextValuesLocated}.
     */
    protected void walkCharacterValuesLocated(Object tree, TextVisitor visitor) {
        walkLocated(tree, visitor, true);
    }

    private void walkLocated(Object tree, TextVisitor visitor, boolean attributes) {
        // Without an active recorder nothing can be located, so the plain walk runs.
        if (!findings.isActive()) {
            if (attributes) walkCharacterValues(tree, visitor);
            else walkTextValues(tree, visitor);
            return;
        }
        findings.sync();
        TextVisitor located = (value, element, path, reference) -> {
            // The wrapped visitor runs before locateNew, and the location is passed as a supplier
            // rather than computed up front.
            String replacement = visitor.visit(value, element, path, reference);
            findings.locateNew(() -> treeLocation(element, path, reference));
            // The visitor's replacement value is passed through unchanged.
            return replacement;
        };
        if (attributes) JaxbTextWalker.walkWithAttributes(tree, located);
        else JaxbTextWalker.walk(tree, located);
    }

    /**
     * Joins a de-duplicated character set for a forbidden-characters message: printable
     * characters are quoted, control characters are shown as U+XXXX.
     */
    protected static String describeCharacters(char[] chars) {
        if (Objects.isNull(chars) || chars.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        // LinkedHashSet drops duplicates but keeps first-seen order. For example, {'a', '\t', 'a'}
        // gives "'a', U+0009".
        Set<Character> seen = new java.util.LinkedHashSet<>();
        for (char c : chars) seen.add(c);
        for (Character c : seen) {
            if (sb.length() > 0) sb.append(", ");
            if (Character.isISOControl(c)) {
                // Four uppercase hex digits, so '\n' becomes U+000A.
                sb.append(String.format("U+%04X", (int) c));
            } else {
                sb.append('\'').append(c.charValue()).append('\'');
            }
        }
        return sb.toString();
    }
}
