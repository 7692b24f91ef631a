package ch.section11.tr.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sequences that must not appear anywhere in the data of an XML message
 * (threat detection):
 *
 * <ul>
 *   <li>{@code &#} - numeric character references</li>
 *   <li>{@code --} - XML comment</li>
 *   <li>{@code /*} - script comment</li>
 * </ul>
 *
 * A single occurrence makes the receiving tax authority reject the whole file.
 *
 * <p>The class offers the detection of the sequences in single values
 * ({@link #find}, {@link #checkValue}) and in JAXB trees ({@link #checkTree}),
 * and their removal from values to be exported ({@link #strip},
 * {@link #stripAndLog}).</p>
 */
public final class ForbiddenSequences {

    private static final Logger logger = LoggerFactory.getLogger(ForbiddenSequences.class);

    private ForbiddenSequences() {
    }

    /**
     * The order here sets the order of results in find(), of names in message() and of entries in
     * summary(). Every counts array is indexed in parallel to it.
     */
    private static final String[] SEQUENCES={ "&#", "--", "/*" };

    /**
     * The rule text the error messages are built with.
     */
    public static final String MESSAGE_CORE="must not be used in the data of the XML message";

    /**
     * The set of the forbidden sequences. A fresh copy is returned.
     *
     * @return the forbidden sequences ({@code &#}, {@code --} and {@code /*})
     */
    public static String[] sequences() {
        // A copy, so callers cannot change the shared array that find() and stripInto() read.
        return SEQUENCES.clone();
    }

    /**
     * Finds the forbidden sequences contained in {@code value}.
     *
     * <p>A {@code null} / empty value yields an empty list.</p>
     *
     * @param value the value to be checked
     * @return the forbidden sequences found (each at most once), may be empty
     */
    public static List<String> find(String value) {
        // Returns an immutable empty list here and at the end. Only a non-empty result is a new
        // ArrayList.
        if (Objects.isNull(value) || value.isEmpty()==true) {
            return Collections.emptyList();
        }

        // Created only on the first hit, so a value without any sequence allocates nothing.
        List<String> found=null;

        for (String sequence : SEQUENCES) {
            if (value.contains(sequence)==true) {
                if (Objects.isNull(found)==true) {
                    found=new ArrayList<String>(SEQUENCES.length);
                }

                found.add(sequence);
            }
        }

        return Objects.isNull(found)==true ? Collections.emptyList() : found;
    }

    /**
     * Checks one value: every found forbidden sequence gets an error message
     * appended to {@code errors}.
     *
     * @param value the value to be checked
     * @param identifier the identifier of the value, e.g. the XML element
     * @param errors the list the error messages are added to, may be {@code null}
     *               (then the value is NOT inspected at all)
     */
    public static void checkValue(String value, String identifier, List<String> errors) {
        // A null list skips the inspection entirely; it is not treated as "no findings".
        if (Objects.isNull(errors)==true) {
            return;
        }

        for (String foundSequence : find(value)) {
            // One message per found sequence, so a value with "&#" and "--" adds two entries.
            errors.add("The sequence '"+foundSequence+"' "+MESSAGE_CORE+". Check: "+identifier);
        }
    }

    /**
     * Walks a JAXB tree (see {@link JaxbTextWalker}) and reports each value
     * containing a forbidden sequence. Message format: see {@link #message}.
     *
     * @param root the JAXB tree to be checked
     * @param errors the list the error messages are added to, may be {@code null}
     *               (then NOTHING is traversed at all)
     * @return the number of reported findings
     */
    public static int checkTree(Object root, List<String> errors) {
        return checkTree(root, errors, null);
    }

    /**
     * Callback invoked once per finding of {@link #checkTree} - receiving the
     * formatted message together with the structured parts of the diagnostics.
     */
    public interface TreeFindingListener {

        /**
         * A forbidden sequence has been found.
         *
         * @param message the formatted error message (see {@link #message})
         * @param element the owning XML element
         * @param path the path from the root to the owning element
         * @param referenceId the Document Reference ID context, may be empty
         */
        void found(String message, String element, String path, String referenceId);
    }

    /**
     * Like {@link #checkTree(Object, List)} but also forwards each finding to
     * {@code listener} (the formatted message is still added to {@code errors}).
     *
     * @param root the JAXB tree to be checked
     * @param errors the list the error messages are added to, may be {@code null} (then NOTHING is traversed)
     * @param listener receives the findings, may be {@code null}
     * @return the number of reported findings
     */
    public static int checkTree(Object root, List<String> errors, TreeFindingListener listener) {
        // Nothing is walked and 0 is returned when either argument is null.
        if (Objects.isNull(root)==true || Objects.isNull(errors)==true) {
            return 0;
        }

        // The count is taken as the growth of errors, so entries already in the list are not
        // counted.
        final int before_int=errors.size();

        JaxbTextWalker.walkWithAttributes(root,(text,element,path,referenceId)->{
            List<String> found=find(text);

            // Unlike checkValue, one message per text value, however many sequences it contains.
            if (found.isEmpty()==false) {
                String foundMessage=message(found,element,path,referenceId);
                errors.add(foundMessage);

                if (Objects.nonNull(listener)==true) {
                    listener.found(foundMessage,element,path,referenceId);
                }
            }

            return null;
        }
        );

        return errors.size()-before_int;
    }

    /**
     * The message of a found occurrence: names the first forbidden sequence,
     * lists any further ones in parentheses, followed by the location and, if
     * present, the Document Reference ID.
     */
    static String message(List<String> found, String element, String path, String referenceId) {
        StringBuilder sb_obj=new StringBuilder("The sequence '");
        sb_obj.append(found.get(0)).append('\'');

        if (found.size()>1) {
            sb_obj.append(" (and");
            for (int i=1 ; i<found.size() ; i++) {
                // The first extra name gets " '", every later one gets ", '".
                sb_obj.append(i>1 ? ", '" : " '").append(found.get(i)).append('\'');
            }
            sb_obj.append(')');
        }

        sb_obj.append(' ').append(MESSAGE_CORE)
              .append(" - the receiving tax authority rejects the whole file (threat detection)")
              .append(". Element: ").append(element)
              .append(", path: ").append(path);

        // A null or blank reference ID leaves this part out.
        if (Objects.isNull(referenceId)==false && referenceId.trim().isEmpty()==false) {
            sb_obj.append(", Document Reference ID: ").append(referenceId);
        }

        return sb_obj.append('.').toString();
    }

    /**
     * The result of an automatic removal of the forbidden sequences - counts
     * the removals per sequence so the application can log WHAT was changed.
     */
    public static final class Stripped {

        private final String text_str;
        private final int[] counts_int;
        private final int removed_int;

        /**
         * The counts array is stored as given and must have one slot per entry of SEQUENCES.
         */
        Stripped(String text, int[] counts) {
            this(text,counts,0);
        }

        Stripped(String text, int[] counts, int removed) {
            this.text_str=text;
            this.counts_int=counts;
            this.removed_int=removed;
        }

        /**
         * @return the value with the forbidden sequences removed
         */
        public String text() {
            return text_str;
        }

        /**
         * The number of removals of ONE sequence (0 for an unknown one).
         *
         * @param sequence one of {@link #sequences()}
         * @return the removal count of that sequence
         */
        public int count(String sequence) {
            for (int i=0 ; i<SEQUENCES.length ; i++) {
                if (SEQUENCES[i].equals(sequence)==true) {
                    // Index i of counts_int belongs to SEQUENCES[i].
                    return counts_int[i];
                }
            }

            return 0;
        }

        /**
         * @return the total number of removed sequence occurrences, 0 = no sequence was removed
         */
        public int total() {
            int sum_int=0;
            for (int count_int : counts_int) {
                sum_int=sum_int+count_int;
            }
            return sum_int;
        }

        /**
         * The number of characters removed by the cleanup step of
         * {@link ForbiddenSequences#strip(String, UnaryOperator)}.
         *
         * @return the number of removed characters, 0 = none
         */
        public int removedCharacters() {
            return removed_int;
        }

        /**
         * Loggable overview of what was changed: the removed sequences with
         * their counts (e.g. "'&amp;#' x2, '--' x1"). Empty, if
         * {@linkplain #changed() nothing changed}.
         *
         * @return the overview of the removals
         */
        public String summary() {
            StringBuilder sb_obj=new StringBuilder();

            for (int i=0 ; i<SEQUENCES.length ; i++) {
                if (counts_int[i]==0) {
                    continue;
                }

                if (sb_obj.length()>0) {
                    sb_obj.append(", ");
                }
                sb_obj.append('\'').append(SEQUENCES[i]).append("' x").append(counts_int[i]);
            }

            // Characters removed by the cleaner are reported after the sequences, e.g. "'&#' x2,
            // '--' x1, invalid control character(s) x3".
            if (removed_int>0) {
                if (sb_obj.length()>0) {
                    sb_obj.append(", ");
                }
                sb_obj.append("invalid control character(s) x").append(removed_int);
            }

            return sb_obj.toString();
        }

        /**
         * @return {@code true}, if a sequence or a character was removed
         */
        public boolean changed() {
            // Also true when only the cleaner removed characters and no sequence was found.
            return total()>0 || removed_int>0;
        }
    }

    /**
     * Logs a {@linkplain Stripped removal} with WARN and records it at the
     * {@link ExportSequenceGuard}. Only the length of the original value is
     * logged, never the value itself.
     *
     * @param stripped the result of the removal
     * @param context the where-information
     * @param inputLength the length of the ORIGINAL value
     */
    public static void logStripped(Stripped stripped, String context, int inputLength) {
        // Unchanged results are neither logged nor recorded at the guard.
        if (Objects.isNull(stripped)==true || stripped.changed()==false) {
            return;
        }

        // Only the context, the summary and the length go to the log, so the exported content
        // stays out of it.
        logger.warn("Export ({}): removed {} from a value of {} characters (threat detection, XML 1.0)",
                     context,stripped.summary(),inputLength);

        ExportSequenceGuard.record(stripped,context);
    }

    /**
     * Helper for the export paths: masks the forbidden sequences out of
     * {@code value} and logs the removal.
     *
     * @param value the value to be exported
     * @param context the where-information
     * @return the masked value
     */
    public static String stripAndLog(String value, String context) {
        Stripped stripped=strip(value);
        // A null value is logged with length 0.
        logStripped(stripped,context,Objects.isNull(value)==true ? 0 : value.length());
        return stripped.text();
    }

    /**
     * Like {@link #stripAndLog(String, String)}, but the masked value passes
     * the {@code cleaner} as well (see {@link #strip(String, UnaryOperator)}).
     *
     * @param value the value to be exported
     * @param cleaner the final cleanup, may be {@code null}
     * @param context the where-information
     * @return the masked and cleaned value
     */
    public static String stripAndLog(String value, UnaryOperator<String> cleaner, String context) {
        Stripped stripped=strip(value,cleaner);
        logStripped(stripped,context,Objects.isNull(value)==true ? 0 : value.length());
        return stripped.text();
    }

    /**
     * Replaces tab and line break characters of a value by spaces; a
     * {@code "\r\n"} pair becomes a single space.
     *
     * @param value the value to be exported, may be {@code null}
     * @return the value without tab and line break characters ({@code null} for {@code null})
     */
    public static String normalizeAttributeWhitespace(String value) {
        // The same instance is returned when there is nothing to replace.
        if (Objects.isNull(value)==true
         || (value.indexOf('\t')<0 && value.indexOf('\n')<0 && value.indexOf('\r')<0)) {
            return value;
        }

        // "\r\n" must be replaced before the single characters. Otherwise "a\r\nb" would become "a
        // b" with two spaces instead of "a b".
        return value.replace("\r\n"," ").replace('\r',' ').replace('\n',' ').replace('\t',' ');
    }

    /**
     * Masks the forbidden sequences out of {@code value} - each occurrence of
     * a sequence is removed, repeated until none is left.
     *
     * @param value the value to be exported
     * @return the value text including the count of the removals (NOT {@code null})
     */
    public static Stripped strip(String value) {
        int[] counts_int=new int[SEQUENCES.length];
        // A null value comes back as a Stripped whose text is null.
        return new Stripped(stripInto(value,counts_int),counts_int,0);
    }

    /**
     * Like {@link #strip(String)}, but the masked value additionally passes
     * the {@code cleaner} - repeated until the cleaner leaves the masked value
     * unchanged, so a sequence created by the cleanup is masked as well. The
     * characters removed by the cleaner are counted.
     *
     * @param value the value to be exported
     * @param cleaner the final cleanup, may be {@code null} (= no cleanup)
     * @return the masked and cleaned value including the count of the removals (NOT {@code null})
     */
    public static Stripped strip(String value, UnaryOperator<String> cleaner) {
        int[] counts_int=new int[SEQUENCES.length];

        if (Objects.isNull(value)==true) {
            // a null value is not passed to the cleaner
            return new Stripped(null,counts_int,0);
        }

        String stripped_str=value;
        int removed_int=0;

        // The cleaner must reach a fixed point, or this loop never ends. Masking runs again after
        // each cleanup because the cleanup can join characters into a new sequence.
        while (true) {
            String masked_str=stripInto(stripped_str,counts_int);
            String cleaned_str=Objects.isNull(cleaner)==true ? masked_str : cleaner.apply(masked_str);

            // The cleaner must not return null, since equals() is called on its result.
            if (cleaned_str.equals(masked_str)==true) {
                return new Stripped(masked_str,counts_int,removed_int);
            }

            // Counts length lost per round, e.g. masked 10 characters, cleaned 8, adds 2. A
            // cleaner that lengthens the value lowers the count.
            removed_int=removed_int+masked_str.length()-cleaned_str.length();
            stripped_str=cleaned_str;
        }
    }

    private static String stripInto(String value, int[] counts_int) {
        // Values of 0 or 1 characters, and null, are returned unchanged.
        if (Objects.isNull(value)==true || value.length()<2) {
            // a forbidden sequence needs at least 2 characters
            return value;
        }

        String stripped_str=value;

        boolean changed_obj=true;
        // Removing one occurrence can create another. "&&##" becomes "&#" and "-&#-" becomes "--".
        // So all sequences are scanned again until a pass removes nothing. Each removal shortens
        // the value by 2, so the loop ends.
        while (changed_obj==true) {
            changed_obj=false;

            for (int i=0 ; i<SEQUENCES.length ; i++) {
                int index_int=stripped_str.indexOf(SEQUENCES[i]);

                if (index_int<0) {
                    continue;
                }

                StringBuilder sb_obj=new StringBuilder(stripped_str.length());
                int from_int=0;

                // Non-overlapping occurrences are removed left to right, each counted once: "---"
                // removes one "--" and leaves "-".
                while (index_int>=0) {
                    sb_obj.append(stripped_str,from_int,index_int);
                    counts_int[i]=counts_int[i]+1;
                    from_int=index_int+SEQUENCES[i].length();
                    index_int=stripped_str.indexOf(SEQUENCES[i],from_int);
                }

                sb_obj.append(stripped_str,from_int,stripped_str.length());
                stripped_str=sb_obj.toString();
                changed_obj=true;
            }
        }

        return stripped_str;
    }
}
