package ch.section11.tr.crs3.validators;

import ch.section11.tr.crs3.NamePersonType;
import ch.section11.tr.finding.FindingKind;
import ch.section11.tr.finding.FindingLocation;
import ch.section11.tr.finding.FindingLocations;
import ch.section11.tr.finding.FindingRecorder;
import ch.section11.tr.util.BaseUtils;
import ch.section11.tr.xml.ForbiddenSequences;
import ch.section11.tr.xml.JaxbTextWalker;

import eu.europa.ec.taxud.tin.algorithm.DKAlgorithm;
import eu.europa.ec.taxud.tin.algorithm.TINValid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings({"unused", "unchecked"})
public abstract class AbstractBaseValidator<T, CUR, COUNTRY> extends BaseUtils implements CRSBaseValidator<T, CUR, COUNTRY> {

    @Override
    public char[] getForbiddenCharacter() {
        // By default no single characters are forbidden, and a subclass returns its own set.
        return new char[0];
    }

    /** Anchors findings to the XML element they come from. See {@link FindingRecorder}. */
    protected final FindingRecorder findings = new FindingRecorder();

    public static final String NOTE_PREFIX = "Note: ";

    /** Prefix of a warning message; like a note it does not count as an error (see {@link #isNote}). */
    public static final String WARNING_PREFIX = "WARNING: ";

    /** the {@link FindingLocations} of the last recorded run of this validator. */
    public FindingLocations findingLocations() {
        return this.findings.last();
    }

    /** registers a finding at an explicit source location; see {@link FindingRecorder#report} */
    protected void reportAt(List<String> errors, String message, FindingLocation location) {
        this.findings.report(errors, message, location);
    }

    /**
     * a {@link FindingLocation} for a value found during a model-tree walk, derived from its path
     * and document reference id. When a location is known for that document reference id, its
     * account number (only for account kinds), reporting FI and subject are carried over.
     * {@code null} for untraceable paths.
     */
    protected FindingLocation treeLocation(String element, String path, String reference) {
        // A path that cannot be traced gives no location at all, rather than a location without a
        // path.
        FindingLocation location = FindingLocation.fromPath(path, reference);
        if (location == null) {
            return null;
        }
        // A location already recorded for the same DocRefId supplies the context the path alone
        // lacks.
        FindingLocation carrier = this.findings.forDocRefId(reference);
        if (carrier != null) {
            location = location
                    .withAccountNumber(location.getKind().belongsToAccount() ? carrier.getAccountNumber() : null)
                    .withReportingFiDocRefId(carrier.getReportingFiDocRefId())
                    .withSubject(carrier.getSubject());
        }
        // The element is set last so it always names the visited element, never the carrier's
        // element.
        return location.withElement(element);
    }

    /** a {@link FindingLocation} for a finding about the message as a whole. */
    protected static FindingLocation messageSpecLocation() {
        return FindingLocation.of(FindingKind.MESSAGE_SPEC);
    }

    /**
     * the finding location of an element of the given {@link FindingKind} and document reference
     * id, stamped with the document reference id of the nearest reporting FI, if any.
     */
    protected FindingLocation locationOf(FindingKind kind, String docRefId) {
        // Without a reporting FI recorded so far, the reporting FI reference stays null.
        FindingLocation fi = this.findings.nearest(FindingKind.REPORTING_FI);
        return FindingLocation.of(kind)
                .withDocRefId(docRefId)
                .withReportingFiDocRefId(fi != null ? fi.getReportingFiDocRefId() : null);
    }

    /**
     * the finding location of the reporting group at {@code index}, with the subject of the
     * nearest reporting FI.
     */
    protected FindingLocation reportingGroupLocation(int index) {
        FindingLocation fi = this.findings.nearest(FindingKind.REPORTING_FI);
        return locationOf(FindingKind.REPORTING_GROUP, null)
                .withIndex(index)
                .withSubject(fi != null ? fi.getSubject() : null);
    }

    /**
     * the finding location of an account report, with its account number and the report as
     * subject; {@code null} when there is no account report.
     */
    protected FindingLocation accountLocationOf(Object acctRep, String docRefId, String accountNumber) {
        if (acctRep == null) {
            return null;
        }
        return locationOf(FindingKind.ACCOUNT_REPORT, docRefId)
                .withAccountNumber(accountNumber)
                .withSubject(acctRep);
    }

    /**
     * the location of an account part, derived from the finding location of its account;
     * {@code null} when the account is unlocated.
     */
    protected static FindingLocation accountPartLocationOf(FindingLocation account, FindingKind kind, int index) {
        return account != null ? account.within(kind).withIndex(index) : null;
    }

    /**
     * the finding location of one element by kind, document reference id and subject; a
     * reporting FI also stamps its own document reference id as reporting FI reference.
     */
    protected FindingLocation elementLocationOf(FindingKind kind, Object subject, String docRefId) {
        FindingLocation location = locationOf(kind, docRefId).withSubject(subject);
        // A reporting FI is its own reporting FI reference, which overrides the nearest one
        // stamped by locationOf.
        return kind == FindingKind.REPORTING_FI ? location.withReportingFiDocRefId(docRefId) : location;
    }

    /**
     * the position of {@code item} inside {@code list} by identity, or {@code -1} when it is not
     * found or the list is {@code null}.
     */
    protected static int indexOfIdentity(List<?> list, Object item) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            // Compares by identity, so two equal items at different positions are told apart.
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs {@code checks} while the {@link FindingRecorder} records the locations of the findings
     * they add to {@code errors}.
     *
     * @param errors   the shared error collection
     * @param checks   the checks adding their messages to {@code errors}
     * @return the {@link FindingLocations} of the run
     */
    public FindingLocations recordFindings(List<String> errors, Runnable checks) {
        // begin and end bracket the run, and end sits in finally so the recorder is not left
        // active when a check throws. A null checks argument still records an empty run.
        this.findings.begin(errors);
        try {
            if (checks != null) {
                checks.run();
            }
        } finally {
            this.findings.end();
        }
        return this.findings.last();
    }

    @Override
    public List<String> getJurisdictionList() {
        return new ArrayList<>();
    }

    /**
     * whether a validation message is purely informational - a note or a warning
     * ({@link #NOTE_PREFIX}, {@link #WARNING_PREFIX}).
     */
    public static boolean isNote(String message) {
        // A null message is not a note, so countErrors counts it as an error.
        return message != null && (message.startsWith(NOTE_PREFIX) || message.startsWith(WARNING_PREFIX));
    }

    /**
     * the number of actual errors among {@code messages}, counted from index {@code from}:
     * the notes (see {@link #isNote}) do not count.
     */
    public static int countErrors(List<String> messages, int from) {
        int count = 0;
        if (messages == null) {
            return 0;
        }
        // A negative start is treated as 0, and a start beyond the end counts nothing. For ["Note:
        // a", "x", "WARNING: b", "y"] from 1, the result is 2.
        for (int i = Math.max(0, from); i < messages.size(); i++) {
            if (!isNote(messages.get(i))) {
                count++;
            }
        }
        return count;
    }

    /** The forbidden character sequences, see {@link ForbiddenSequences}. */
    protected static final String[] FORBIDDEN_SEQUENCES = ForbiddenSequences.sequences();

    /** Checks one text value for forbidden sequences or characters; see {@link ForbiddenSequences#checkValue}. */
    public void checkForbiddenCharacters(String value, String elementID, List<String> errors) {
        ForbiddenSequences.checkValue(value, elementID, errors);
    }

    /** whether {@link #validateForbiddenSequences} applies; subclasses may switch it off. */
    protected boolean checkForbiddenSequences() {
        return true;
    }

    /**
     * Scans the whole message tree for forbidden characters; each finding is located at the
     * element of its value.
     */
    protected void validateForbiddenSequences(Object root, List<String> errors) {
        if (!checkForbiddenSequences()) {
            return;
        }
        // Each finding is placed at the tree location of the value that caused it.
        ForbiddenSequences.checkTree(root, errors,
                (message, element, path, reference) -> this.findings.locate(message,
                        this.treeLocation(element, path, reference)));
    }

    /** Corresponding Document Reference IDs collected with the ID of their element. */
    private List<String[]> seenCorrDocRefIds;

    /** The source location of each collected Corresponding Document Reference ID. */
    private List<FindingLocation> seenCorrDocRefLocations;

    /** Starts the collection of Corresponding Document Reference IDs of a new message. */
    protected void startCorrDocRefIdCheck() {
        // The two lists are parallel, so entry i of one belongs to entry i of the other. They are
        // null outside a start/end bracket, which switches collection off.
        this.seenCorrDocRefIds = new ArrayList<>();
        this.seenCorrDocRefLocations = new ArrayList<>();
    }

    protected void endCorrDocRefIdCheck() {
        this.seenCorrDocRefIds = null;
        this.seenCorrDocRefLocations = null;
    }

    /** Collects a Corresponding Document Reference ID for the cross-element checks. */
    protected void collectCorrDocRefId(String corrDocRefId, String elementID) {
        // Empty IDs are ignored. The location is the recorder's current one at the time of
        // collection, so call this while the owning element is being checked.
        if (this.seenCorrDocRefIds != null && !isNullOrEmpty(corrDocRefId)) {
            this.seenCorrDocRefIds.add(new String[]{corrDocRefId, elementID});
            this.seenCorrDocRefLocations.add(this.findings.current());
        }
    }

    /**
     * the cross-element Document Reference ID rules of a message:
     * a Corresponding Document Reference ID must not refer to an element created in the same
     * message and the same element must not be corrected or deleted twice.
     */
    protected void checkCorrDocRefIds(Set<String> docRefIds, List<String> errors) {
        // Does nothing outside a start/end bracket or without a DocRefId set or an error list.
        if (this.seenCorrDocRefIds == null || docRefIds == null || errors == null) {
            return;
        }
        Set<String> collisionReported = new HashSet<>();
        Set<String> repeatedReported = new HashSet<>();
        Map<String, String> firstUse = new HashMap<>();
        for (int i = 0; i < this.seenCorrDocRefIds.size(); i++) {
            String[] entry = this.seenCorrDocRefIds.get(i);
            String corrDocRefId = entry[0];
            String elementID = entry[1];
            FindingLocation location = this.seenCorrDocRefLocations.get(i);
            // Each colliding ID is reported once, however often it was collected.
            if (docRefIds.contains(corrDocRefId) && collisionReported.add(corrDocRefId)) {
                this.reportAt(errors, "Corresponding Document Reference ID " + corrDocRefId
                        + " of element " + elementID
                        + " is also used as Document Reference ID in this message."
                        + " It must refer to a previously submitted element.", location);
            }
            // The first element keeps its entry. A repeated ID is reported once, at its second
            // use: with X used by A, B and C, one message names A and B.
            String first = firstUse.putIfAbsent(corrDocRefId, elementID);
            if (first != null && repeatedReported.add(corrDocRefId)) {
                this.reportAt(errors, "Corresponding Document Reference ID " + corrDocRefId
                        + " is used by element " + first
                        + " and by element " + elementID
                        + ". The same element must not be corrected or deleted twice in the same message.", location);
            }
        }
    }

    protected boolean isNullOrEmpty(NamePersonType.FirstName v) {
        return Objects.isNull(v) || this.isNullOrEmpty(v.getValue());
    }

    protected boolean isNullOrEmpty(NamePersonType.LastName v) {
        return Objects.isNull(v) || this.isNullOrEmpty(v.getValue());
    }

    /** treats a {@code null} {@link Boolean} as false */
    protected static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }

    /**
     * ISO 3166-1 alpha-2 codes of the countries whose organisation identification number is
     * checked as a TIN (see {@link #isOrganisationTinCountry} and {@link #checkOrganisationIn}).
     */
    protected static final Set<String> ORGANISATION_TIN_COUNTRIES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("CH", "PL", "PT", "SI", "NL")));

    /**
     * whether the organisation identification number of the given country is an organisation TIN.
     */
    public static boolean isOrganisationTinCountry(String issuedBy) {
        // The code is trimmed and matched case-insensitively, so " ch" counts as CH.
        return !Objects.isNull(issuedBy) && !issuedBy.trim().isEmpty()
                && ORGANISATION_TIN_COUNTRIES.contains(issuedBy.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * whether an organisation identification number is a TIN whose syntax the caller should check:
     * the issuing country must be given, the type must be absent or {@code TIN} and the country
     * must be one of {@link #ORGANISATION_TIN_COUNTRIES}.
     *
     * @param inType    the identification type, may be absent
     * @param issuedBy  the issuing country
     */
    protected boolean checkOrganisationIn(String inType, String issuedBy) {
        if (isNullOrEmpty(issuedBy)) {
            return false;
        }
        // an absent type is treated as TIN
        if (!isNullOrEmpty(inType) && !"TIN".equalsIgnoreCase(inType.trim())) {
            return false;
        }
        // The code is trimmed and upper-cased before the lookup, so " nl " matches NL.
        return ORGANISATION_TIN_COUNTRIES.contains(issuedBy.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * validates a TIN of the given issuing country with {@link TINValid}. An empty TIN or an
     * absent country code is skipped. A Danish TIN that fails only the check digit is reported
     * as a note.
     *
     * @param tin      the TIN
     * @param issuedBy the issuing country code
     * @param errors   the error collection to extend
     */
    protected void validateTIN(String tin, String issuedBy, List<String> errors) {
        // A whitespace-only TIN is skipped as empty. A null error list skips the check completely
        // rather than failing.
        if (isNullOrEmpty(tin) || tin.trim().isEmpty()
                || isNullOrEmpty(issuedBy) || Objects.isNull(errors)) {
            return;
        }
        // Only the result codes listed below add a message; any other result adds nothing.
        switch (TINValid.checkTIN(issuedBy, tin)) {
            case -1:
                errors.add("Invalid TIN for: " + tin + " issued by " + issuedBy + " no further information available.");
                break;
            case 1:
                // Only a DK TIN that fails nothing but the check digit is downgraded, and
                // NOTE_PREFIX makes countErrors skip it. Every other syntax failure stays an
                // error.
                if ("DK".equalsIgnoreCase(issuedBy.trim()) && DKAlgorithm.failsOnlyCheckDigit(tin)) {
                    // Danish CPR numbers issued since 2007 may legitimately fail the modulus 11
                    // check, so a failure alone is no proof of a typing error
                    errors.add(NOTE_PREFIX + "the TIN " + tin + " issued by DK does not pass the modulus 11"
                            + " check. Danish CPR numbers issued since 2007 may legitimately fail it"
                            + " - please verify the number.");
                    break;
                }
                errors.add("Invalid TIN syntax for: " + tin + " issued by " + issuedBy);
                break;
            case 3:
                errors.add("Invalid TIN pattern for: " + tin + " issued by " + issuedBy);
                break;
            case 4:
                errors.add("Invalid TIN length for: " + tin + " issued by " + issuedBy);
                break;
            default:
                break;
        }
    }

    protected boolean isNullOrEmpty(COUNTRY cc) {
        // A country value is only tested for null and has no empty form.
        return Objects.isNull(cc);
    }

    /** Visits every text value of the tree; see {@link JaxbTextWalker#walk}. */
    protected static void walkTextValues(Object root, TextVisitor visitor) {
        JaxbTextWalker.walk(root, visitor);
    }

    /** {@link #walkTextValues} plus the tree location of findings added by the visitor via {@link #treeLocation}. */
    protected void walkTextValuesLocated(Object root, TextVisitor visitor) {
        this.walkLocated(root, visitor, false);
    }

    /** Like {@link #walkTextValues}, but also visits attribute values. */
    protected static void walkCharacterValues(Object root, TextVisitor visitor) {
        JaxbTextWalker.walkWithAttributes(root, visitor);
    }

    /** {@link #walkCharacterValues} plus the tree location of findings added by the visitor via {@link #treeLocation}. */
    protected void walkCharacterValuesLocated(Object root, TextVisitor visitor) {
        this.walkLocated(root, visitor, true);
    }

    private void walkLocated(Object root, TextVisitor visitor, boolean attributes) {
        // Without an active recording run, the walk is plain and no finding is located.
        if (!this.findings.isActive()) {
            if (attributes) {
                walkCharacterValues(root, visitor);
            } else {
                walkTextValues(root, visitor);
            }
            return;
        }
        // Runs once before the walk; each visit is followed by locateNew.
        this.findings.sync();
        TextVisitor located = (value, element, path, reference) -> {
            // The visitor's replacement is passed back to the walker unchanged.
            String replacement = visitor.visit(value, element, path, reference);
            // findings the visitor just added are located at the visited element
            this.findings.locateNew(() -> this.treeLocation(element, path, reference));
            return replacement;
        };
        if (attributes) {
            JaxbTextWalker.walkWithAttributes(root, located);
        } else {
            JaxbTextWalker.walk(root, located);
        }
    }

    /**
     * Renders forbidden characters for an error message, each distinct character once. Control
     * characters are printed as {@code U+XXXX} labels, visible characters quoted.
     */
    protected static String describeCharacters(char[] characters) {
        // Null and empty input give an empty string, not a null.
        if (Objects.isNull(characters) || characters.length == 0) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // Drops repeats while keeping first-occurrence order, so {'a', '\t', 'a'} renders as "'a',
        // U+0009".
        Set<Character> seen = new LinkedHashSet<>();
        for (char c : characters) {
            seen.add(c);
        }
        for (Character c : seen) {
            if (text.length() > 0) {
                text.append(", ");
            }
            if (Character.isISOControl(c)) {
                // Pads to four hex digits, so a line feed renders as U+000A.
                text.append(String.format("U+%04X", (int) c));
            } else {
                text.append('\'').append(c).append('\'');
            }
        }
        return text.toString();
    }

    // Lets subclasses name the visitor type without importing the walker's.
    protected interface TextVisitor extends JaxbTextWalker.TextVisitor {
    }
}
