/*
 * Generates the default OECD CARF DocRefIDs, formed as sending country code, four-digit reporting
 * year and an upper-case random UUID, with no separators. FI and AR references use the same
 * format, and no running number is needed. preTest builds the regex used for checking: a concrete
 * country and year when the context supplies them, a generic pattern otherwise.
 */
package ch.section11.tr.carf.refid.doc;

import ch.section11.tr.carf.refid.RefType;
import ch.section11.tr.carf.refid.ReferenceIDContext;

import java.util.UUID;
import java.util.function.Function;

import javafx.util.Pair;

/**
 * <p>Provide a generator for CARF doc ref-IDs.</p>
 * <ul>
 *     <li><code>[SENDING_COUNTRY_CD][YEAR][UUID]</code></li>
 * </ul>
 */
public class OECDDocRefGenerator extends AbstractSingleFormatDocRefIDGenerator implements Function<ReferenceIDContext,String> {

    /**
     * These hold human-readable format descriptions that are returned by the getters. The patterns
     * actually used for matching are fiTestRegex and arTestRegex, which preTest sets.
     */
    private static String fiRegex = null;
    private static String arRegex = null;

    static {
        fiRegex = "[SENDING_COUNTRY_CD][YEAR][UUID]";
        arRegex = "[SENDING_COUNTRY_CD][YEAR][UUID]";
    }

    @Override
    public String getFiRegex() {
        return fiRegex;
    }

    @Override
    public String getArRegex() {
        return arRegex;
    }

    @Override
    public boolean isRunningNoRequired(RefType refType) {
        return false;
    }

    @Override
    public boolean is2ndRunningNoRequired(RefType refType) {
        return false;
    }

    /**
     * @see DocRefIDGenerator#preTest(ReferenceIDContext)
     * @param referenceIDContext the reference IDs context
     */
    @Override
    protected void preTest(ReferenceIDContext referenceIDContext) {

        // Example: for sending code "CH" and a reporting period starting with four digits, the
        // pattern is "CH", then those four digits, then UUID_REGEX.
        if (checkARPreconditions(referenceIDContext)) {
            // regEx like [CountryCode][4 digit reporting year][UUID XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX]
            arTestRegex = fiTestRegex = referenceIDContext.getSendingCountryCode().get()+extractReportingYear(referenceIDContext)+UUID_REGEX;
        } else {
            // Falls back to any two upper-case letters, then "20" and two digits, then an
            // upper-case UUID.
            arTestRegex = fiTestRegex = COUNTRY_REGEX+YEAR_REGEX+UUID_REGEX;
        }

    }


    //////////////////////////////////////////////////////////
    // FI REF-ID
    //////////////////////////////////////////////////////////


    @Override
    protected boolean checkFIPreconditions(ReferenceIDContext referenceIDContext) {
        // The period must start with four digits because extractReportingYear takes substring(0,
        // 4). allArePresent also rejects empty strings.
        return allArePresent(referenceIDContext.getSendingCountryCode(),referenceIDContext.getReportingYear())
                && referenceIDContext.getReportingYear().get().matches("\\d{4}.*"); // only year required
    }


    @Override
    protected String createFIError(ReferenceIDContext referenceIDContext) {

        // Only absent or empty fields are listed: a missing period alone yields "Cannot generate
        // DocRefID due to missing fields: reporting period".
        return generateErrorMessage("DocRefID",
                new Pair<>(referenceIDContext.getSendingCountryCode(),"sending country code"),
                new Pair<>(referenceIDContext.getReportingYear(),"reporting period")
                );
    }

    /**
     * Build the FI UUID DocRefID
     * @param referenceIDContext Needed reference IDs generator values
     * @return UUID DocRefID
     */
    @Override
    protected String getFIDocRefID(ReferenceIDContext referenceIDContext) {
        // Calls get() without checking, so it relies on the preconditions having passed; an empty
        // Optional throws here. The UUID is upper-cased to match UUID_REGEX, which allows only
        // A-F.
        return referenceIDContext.getSendingCountryCode().get()
                +extractReportingYear(referenceIDContext)
                + UUID.randomUUID().toString().toUpperCase();
    }

}
