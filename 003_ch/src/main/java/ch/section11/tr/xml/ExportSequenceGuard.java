package ch.section11.tr.xml;

import ch.section11.stream.CRSEscapingWriterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guards exports against character sequences ({@link ForbiddenSequences}) that
 * tax authorities reject (threat detection). A forbidden sequence in an
 * identifier of the report ({@link #IDENTIFIER_ELEMENTS}) aborts the export;
 * removals in other values are counted and reported as one {@code WARNING} per
 * session.
 *
 * <p>The guard is thread-local, so that parallel exports of different reports do
 * not mix their counts.
 */
public final class ExportSequenceGuard {

    private static final Logger logger = LoggerFactory.getLogger( ExportSequenceGuard.class );

    public static final String WARNING_PREFIX = "WARNING: ";

    public static final String ABORT_PREFIX = "Export stopped: ";

    /**
     * JAXB element names of the identifiers of a report.
     */
    public static final Set<String> IDENTIFIER_ELEMENTS = Collections.unmodifiableSet(new HashSet<>( Arrays
        .asList( "DocRefId", "CorrDocRefId", "DocRefID", "MessageRefId", "CorrMessageRefId", "PoolReportDocRefId", "PoolReportMessageRefId",
            "DocumentReferenceIdentifier", "CorrectedDocumentReferenceIdentifier", "AccountNumber", "CorrAccountNumber", "ClientAccountNumber",
            "SendingCompanyIN", "SendingEntityIN", "TransmitterAccountNumber", "FilerAccountNumber", "FATCAEntitySenderId", "SenderFileId",
            "FATCANotificationRefId", "PaperRecordRefId" ) ) );

    /**
     * Removal of CRS-invalid characters. Together with the forbidden sequences it decides whether
     * a value changes on export, so a value with only invalid control characters also counts as
     * changed.
     */
    private static final UnaryOperator<String> CRS_REMOVAL = CRSEscapingWriterFactory.REMOVE_CRS_INVALID::translate;

    /** session of the export running on the current thread. */
    private static final ThreadLocal<ExportSequenceGuard> CURRENT = new ThreadLocal<>();

    /**
     * May be null; report then only logs the warning.
     */
    private final List<String> errors;

    /** root of the session; nested calls do not check its identifiers again (see {@link #call}). */
    private final Object root;

    private final ExportSequenceGuard previous;

    /**
     * Indexed in the same order as ForbiddenSequences.sequences(); record and warning both rely on
     * that order.
     */
    private final int[] counts = new int[ForbiddenSequences.sequences().length];

    private int removedCharacters;

    private int textValues;

    private int attributeValues;

    private ExportSequenceGuard(final Object root, final List<String> errors, final ExportSequenceGuard previous) {
        this.root = root;
        this.errors = errors;
        this.previous = previous;
    }

    /**
     * Runs {@code step} as export session over the {@code roots} subtrees. The
     * identifiers of the subtrees are checked before {@code step} ({@link #checkIdentifiers}):
     * on a forbidden character sequence {@code step} is not run and {@code onAbort}
     * is returned. Removals during {@code step} are summarised in one {@code WARNING}.
     *
     * <p>A root that is the root of the active session is not checked again. A
     * nested call only checks the identifiers of its roots and runs {@code step}
     * within the enclosing session.
     *
     * @param roots   root(s) of the subtrees to be checked
     * @param skip    identifier elements to be exempt from the check (may be null)
     * @param errors  messages are added here (may be null)
     * @param onAbort value to be returned when an identifier aborts the export
     * @param step    the export itself - its value is returned only if no
     *                identifier aborted
     */
    public static <T> T call( final Object[] roots, final Set<String> skip, final List<String> errors, final T onAbort,
        final Supplier<T> step ) {
        final ExportSequenceGuard outer = CURRENT.get();
        boolean identifiersOk = true;
        for (final Object r: roots) {
            // Null roots are skipped. A root that is the same instance as the outer session's root
            // is not checked again.
            if (Objects.isNull( r ) || Objects.nonNull( outer ) && outer.root == r) {
                continue;
            }
            // &= evaluates checkIdentifiers for every root even after a failure, so the offending
            // identifiers of all roots are reported in one pass.
            identifiersOk &= checkIdentifiers( r, skip, errors );
        }
        if (!identifiersOk) {
            return onAbort;
        }
        // Nested call: no new guard. Removals in step are counted by the outer session, and its
        // warning goes to the outer session's errors list, not to this call's.
        if (Objects.nonNull( outer )) {
            return step.get();
        }
        // Only the first root becomes the session root that nested calls skip; empty roots give a
        // null session root.
        final ExportSequenceGuard guard = new ExportSequenceGuard( roots.length > 0 ? roots[0] : null, errors, null );
        CURRENT.set( guard );
        try {
            return step.get();
        } finally {
            // The thread-local is cleared before reporting, so the thread is left without a
            // session even if report throws. report also runs when step throws, so removals made
            // before the exception still produce the warning.
            CURRENT.remove();
            guard.report();
        }
    }

    /**
     * {@link #call(Object[], Set, List, Object, Supplier)} for a single root without exemptions.
     */
    public static <T> T call( final Object root, final List<String> errors, final T onAbort, final Supplier<T> step ) {
        return call( new Object[] { root }, Collections.emptySet(), errors, onAbort, step );
    }

    /**
     * {@link #call(Object, List, Object, Supplier)} for steps with a boolean
     * result - an abort returns {@code false}.
     */
    public static boolean run( final Object root, final List<String> errors, final Supplier<Boolean> step ) {
        // step must not return null: unboxing a null Boolean throws NullPointerException.
        return call( root, errors, Boolean.FALSE, step ).booleanValue();
    }

    /**
     * {@link #run(Object, List, Supplier)} for steps without a return value.
     */
    public static boolean runVoid( final Object root, final List<String> errors, final Runnable step ) {
        return call( root, errors, Boolean.FALSE, () -> {
            step.run();
            return Boolean.TRUE;
        } ).booleanValue();
    }

    /**
     * Checks the identifier elements below {@code root}. A forbidden sequence in
     * an identifier cannot be removed without changing the identifier, so the
     * offending values are reported (logger + {@code errors}).
     *
     * @param skip identifier elements to be exempt from the check (may be null)
     *
     * @return {@code true} if no identifier contains a forbidden sequence
     */
    public static boolean checkIdentifiers( final Object root, final Set<String> skip, final List<String> errors ) {
        if (Objects.isNull( root )) {
            return true;
        }
        final List<String> found = new ArrayList<>();
        final List<String> notes = new ArrayList<>();
        // Singapore (IRAS) identifiers may contain a '-' run from padding the tax reference number
        final boolean singapore = "SG".equals( transmittingCountry( root ) );
        JaxbTextWalker.walk( root, ( value, element, path, reference ) -> {
            if (IDENTIFIER_ELEMENTS.contains( element ) && ( Objects.isNull( skip ) || !skip.contains( element ) )) {
                final ForbiddenSequences.Stripped s = changeOnExport( value );
                if (Objects.nonNull( s )) {
                    if (singapore && isIrasPaddedDocRefId( element, value )) {
                        // only a warning: the export removes the padding
                        notes.add( irasPaddingWarning( element, path ) );
                    } else {
                        found.add( abortMessage( element, path, s, element.equals( "DocRefId" ) ? null : reference ) );
                    }
                }
            }
            return null;
        } );
        for (final String message: found) {
            logger.error( message );
            if (Objects.nonNull( errors )) {
                errors.add( message );
            }
        }
        // Padding notes are only emitted when nothing aborts, so an aborted export reports just
        // the failures.
        if (found.isEmpty()) {
            for (final String note: notes) {
                logger.warn( note );
                if (Objects.nonNull( errors )) {
                    errors.add( note );
                }
            }
        }
        return found.isEmpty();
    }

    /**
     * Whether {@code value} is a DocRefId/CorrDocRefId starting with a year,
     * followed by a tax reference number of 1 to 8 characters padded with at
     * least two '-' to 10 characters.
     */
    static boolean isIrasPaddedDocRefId( final String element, final String value ) {
        // && binds tighter than ||: false for any other element, a null value or fewer than 14
        // characters.
        if (!"DocRefId".equals( element ) && !"CorrDocRefId".equals( element ) || Objects.isNull( value ) || value.length() < 14) {
            return false;
        }
        // Only characters 4 to 13 are examined, and the rest is free. "2023ABC1234---0001" matches
        // (7 characters plus 3 dashes); "2023ABCDE12345X" does not (no dashes).
        return value.substring( 0, 4 ).matches( "(19|20)[0-9]{2}" ) && value.substring( 4, 14 ).matches( "[A-Za-z0-9]{1,8}-{2,9}" );
    }

    private static String irasPaddingWarning( final String element, final String path ) {
        return WARNING_PREFIX + "The identifier " + element + " (path: " + path + ") pads the tax reference number with '-' to 10 characters as prescribed by IRAS; "
            + "with a tax reference number of 8 or fewer characters this creates '--', which tax authorities reject (threat detection). The export removes it - the file contains the identifier without the padding. "
            + "Check the tax reference number (UEN/ASGD/ITR have 9 or 10 characters) or clarify the format with IRAS.";
    }

    /**
     * Code of the transmitting country from the MessageSpec of the root, or
     * {@code null}. Reflective, as the XML types have no common interface.
     */
    static String transmittingCountry( final Object root ) {
        try {
            final Object spec = root.getClass().getMethod( "getMessageSpec" ).invoke( root );
            if (Objects.isNull( spec )) {
                return null;
            }

            final Object country = spec.getClass().getMethod( "getTransmittingCountry" ).invoke( spec );
            // An enum gives its constant name, so an enum constant SG yields "SG"; any other type
            // uses toString.
            return Objects.isNull( country ) ? null : country instanceof Enum ? ( (Enum<?>) country ).name() : country.toString();
        } catch (final ReflectiveOperationException
                       | RuntimeException       e) {
            // Any reflective or runtime failure is treated as an unknown country, i.e. not
            // Singapore.
            return null;
        }
    }

    /**
     * Check at entry time for a single value: yields at most one error message
     * naming the element and the offending character sequences.
     *
     * @param value   value to be checked
     * @param element name of the element, only for the message
     * @param errors  collection errors are added to (may be null)
     *
     * @return whether the value stays unchanged in an exported file
     */
    public static boolean checkValue( final String value, final String element, final List<String> errors ) {
        final ForbiddenSequences.Stripped stripped = changeOnExport( value );
        if (Objects.isNull( stripped )) {
            return true;
        }
        final String message = abortMessage( element, element, stripped, null );
        logger.error( message );
        if (Objects.nonNull( errors )) {
            errors.add( message );
        }
        return false;
    }

    /**
     * Stripped value when {@code value} would change on export (a forbidden
     * sequence or an invalid control character), {@code null} when it stays intact.
     * Values without any of the affected characters skip the removal.
     *
     * @param value value to be checked (may be null)
     */
    static ForbiddenSequences.Stripped changeOnExport( final String value ) {
        // Fast path: isPlain must cover every character a forbidden sequence or CRS_REMOVAL can
        // act on. A new sequence without one of its characters would otherwise pass unchecked.
        if (Objects.isNull( value ) || value.isEmpty() || isPlain( value )) {
            return null;
        }

        final ForbiddenSequences.Stripped s = ForbiddenSequences.strip( value, CRS_REMOVAL );
        return s.changed() ? s : null;
    }

    /**
     * Whether {@code value} contains none of '-', '/', '*', '&', '#', control
     * characters, surrogates and the characters U+FFFE/U+FFFF.
     */
    private static boolean isPlain( final String value ) {
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt( i );
            // C0 controls (including tab and newline), DEL and C1 controls U+007F–U+009F, and
            // surrogates all count as non-plain and go through the full strip.
            if (c == '-' || c == '/' || c == '*' || c == '&' || c == '#' || c < ' ' || c >= '\u007f' && c <= '\u009f' || Character
                .isSurrogate( c ) || c >= '\ufffe') {
                return false;
            }
        }
        return true;
    }

    static String abortMessage( final String element, final String path, final ForbiddenSequences.Stripped stripped, final String reference ) {
        final StringBuilder text = new StringBuilder( ABORT_PREFIX ).append( "the identifier " ).append( element );
        // checkValue passes the element as path, so the path is not repeated in that case.
        if (Objects.nonNull( path ) && !path.equals( element )) {
            text.append( " (path: " ).append( path ).append( ')' );
        }

        // a reference that itself stays unchanged on export is named to identify the affected report
        if (Objects.nonNull( reference ) && !reference.trim().isEmpty() && Objects.isNull( changeOnExport( reference ) )) {
            text.append( ", Document Reference ID: " ).append( reference );
        }
        return text.append( " contains " ).append( stripped.summary() ).append( ". Tax authorities reject these character sequences " )
            .append( "(threat detection); removing them would write an identifier to the file that differs from the report and from later corrections. " ).append( "Correct the identifier and export again." ).toString();
    }

    /**
     * Adds a removal to the session of the current thread; no-op outside a session.
     *
     * @param where writer slot - a slot ending with "attribute" counts as
     *              attribute value
     */
    static void record( final ForbiddenSequences.Stripped stripped, final String where ) {
        final ExportSequenceGuard guard = CURRENT.get();
        // Outside a session removals are neither counted nor warned about.
        if (Objects.isNull( guard )) {
            return;
        }

        final String[] sequences = ForbiddenSequences.sequences();
        for (int i = 0; i < sequences.length; i++) {
            guard.counts[i] += stripped.count( sequences[i] );
        }
        guard.removedCharacters += stripped.removedCharacters();
        // A null slot counts as a text value.
        if (Objects.nonNull( where ) && where.endsWith( "attribute" )) {
            guard.attributeValues++;
        } else {
            guard.textValues++;
        }
    }

    /**
     * Collects removals without identifier check. The warning reaches
     * {@code errors} via {@link Session#close()}. Nested collection is a no-op:
     * the enclosing session already collects on that thread.
     */
    public static Session collect( final List<String> errors ) {
        if (Objects.nonNull( CURRENT.get() )) {
            // A nested collect returns a Session without a guard; its close does nothing, so the
            // inner close cannot end the enclosing session.
            return new Session( null );
        }
        final ExportSequenceGuard guard = new ExportSequenceGuard( null, errors, null );
        CURRENT.set( guard );
        return new Session( guard );
    }

    /**
     * Collection scope of {@link #collect(List)}.
     */
    public static final class Session implements AutoCloseable {

        private final ExportSequenceGuard guard;

        private Session( final ExportSequenceGuard guard ) {
            this.guard = guard;
        }

        @Override
        public void close() {
            if (Objects.isNull( guard )) {
                return;
            }
            // The thread-local is cleared only if this guard is still current, so a session that
            // replaced it is left intact; the warning is reported either way.
            if (CURRENT.get() == guard) {
                CURRENT.remove();
            }
            guard.report();
        }
    }

    /**
     * Suspends the session of the current thread until the returned
     * {@link Pause} is closed.
     */
    public static Pause pause() {
        final ExportSequenceGuard guard = CURRENT.get();
        // Removals while paused are not counted, because record finds no session. With no active
        // session the Pause holds null and close does nothing.
        CURRENT.remove();
        return new Pause( guard );
    }

    /**
     * Pause scope of {@link #pause()}.
     */
    public static final class Pause implements AutoCloseable {

        private final ExportSequenceGuard guard;

        private Pause( final ExportSequenceGuard guard ) {
            this.guard = guard;
        }

        @Override
        public void close() {
            if (Objects.nonNull( guard )) {
                // Restores unconditionally, replacing any session started during the pause.
                CURRENT.set( guard );
            }
        }
    }

    /**
     * @return whether {@code messages} contain a message that is not a warning
     *         ({@link #WARNING_PREFIX})
     */
    public static boolean hasFailures( final Collection<String> messages ) {
        if (Objects.isNull( messages )) {
            return false;
        }

        for (final String m: messages) {
            // Null entries are ignored. Anything without the exact "WARNING: " prefix, including
            // ABORT_PREFIX messages, counts as a failure.
            if (Objects.nonNull( m ) && !m.startsWith( WARNING_PREFIX )) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a session is active on the current thread.
     */
    public static boolean isActive() {
        return Objects.nonNull( CURRENT.get() );
    }

    private void report() {
        // No warning when no value was recorded; a recorded value with zero counts still produces
        // one.
        if (textValues + attributeValues == 0) {
            return;
        }

        final String warning = warning( counts, removedCharacters, textValues, attributeValues );
        logger.warn( warning );
        if (Objects.nonNull( errors )) {
            errors.add( warning );
        }
    }

    /**
     * counts needs at least sequences().length entries. Example: counts {2,0,1} for sequences
     * s0,s1,s2, removed 3, texts 4 and attributes 1 give "removed 's0' x2, 's2' x1, invalid
     * control character(s) x3 from 4 text value(s) and 1 attribute value(s)".
     */
    static String warning( final int[] counts, final int removed, final int texts, final int attributes ) {
        final String[] sequences = ForbiddenSequences.sequences();
        final StringBuilder what = new StringBuilder();
        for (int i = 0; i < sequences.length; i++) {
            if (counts[i] != 0) {
                if (what.length() > 0) {
                    what.append( ", " );
                }

                what.append( '\'' ).append( sequences[i] ).append( "' x" ).append( counts[i] );
            }
        }
        if (removed > 0) {
            if (what.length() > 0) {
                what.append( ", " );
            }

            what.append( "invalid control character(s) x" ).append( removed );
        }
        final StringBuilder where = new StringBuilder();
        if (texts > 0) {
            where.append( texts ).append( " text value(s)" );
        }
        if (attributes > 0) {
            if (where.length() > 0) {
                where.append( " and " );
            }

            where.append( attributes ).append( " attribute value(s)" );
        }
        return WARNING_PREFIX + "The export removed " + what + " from " + where + " - " + "tax authorities reject these character sequences " //
            + "(threat detection). The file contains the shortened values, the report itself is unchanged; " //
            + "validate the report to see the affected elements.";
    }
}
