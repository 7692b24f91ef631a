package ch.section11.tr.carf.refid.doc;

import ch.section11.tr.carf.refid.RefType;
import ch.section11.tr.carf.refid.ReferenceIDContext;

import java.util.UUID;

import javafx.util.Pair;

/**
 * Provide a generator for Liechtenstein CARF Doc ref-IDs: "LI", the reporting year, the receiving country code,
 * a dot and an UUID, meaning a RegEx like
 * <ul>
 *     <li><code>[LI][YEAR][RECEIVING_COUNTRY_CD].[UUID]</code></li>
 * </ul>
 */
public class LIDocRefGenerator extends AbstractSingleFormatDocRefIDGenerator {

    /**
     * The same pattern text is used for both FI and AR.
     */
    private static final String regex = "[LI][YEAR][RECEIVING_COUNTRY_CD].[UUID]";

    @Override
    public String getFiRegex() {
        return regex;
    }

    @Override
    public String getArRegex() {
        return regex;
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
     * <ul>
     *     <li><code>[LI][YEAR][RECEIVING_COUNTRY_CD].[UUID]</code></li>
     * </ul>
     * @param referenceIDContext the reference IDs context
     */
    @Override
    protected void preTest(ReferenceIDContext referenceIDContext) {

        if (checkFIPreconditions(referenceIDContext)) {
            // With year and receiving country known, both are fixed in the pattern. Year "2025-12"
            // and country "DE" give "LI2025DE\\." followed by UUID_REGEX.
            arTestRegex = fiTestRegex = "LI"
                    +extractReportingYear(referenceIDContext)
                    +referenceIDContext.getReceivingCountryCode().get()
                    +"\\." // escaped dot
                    +UUID_REGEX;
        } else {
            // If either is missing, any 20xx year and any two upper-case letters are accepted.
            arTestRegex = fiTestRegex = "LI"+YEAR_REGEX+COUNTRY_REGEX+"\\."+UUID_REGEX;
        }

    }

    //////////////////////////////////////////////////////////
    // FI REF-ID
    //////////////////////////////////////////////////////////


    @Override
    protected boolean checkFIPreconditions(ReferenceIDContext referenceIDContext) {
        // The year must start with four digits so extractReportingYear can take substring(0, 4)
        // without failing.
        return allArePresent(referenceIDContext.getReportingYear(),referenceIDContext.getReceivingCountryCode())
                && referenceIDContext.getReportingYear().get().matches("\\d{4}.*"); // only year required
    }


    @Override
    protected String createFIError(ReferenceIDContext referenceIDContext) {
        return generateErrorMessage("DocRefID",
                new Pair<>(referenceIDContext.getReceivingCountryCode(),"receiving country code"),
                new Pair<>(referenceIDContext.getReportingYear(),"reporting period")
        );
    }

    /**
     * Build the DocRefID from "LI", the reporting year, the receiving country code, a dot and an upper-case UUID
     * @param referenceIDContext Needed reference IDs generator values
     * @return the LI DocRefID
     */
    @Override
    protected String getFIDocRefID(ReferenceIDContext referenceIDContext) {
        // Upper-casing lets the UUID match UUID_REGEX, which allows only A-F. The dot is literal
        // here but escaped in the test pattern.
        return "LI"
                +extractReportingYear(referenceIDContext)
                +referenceIDContext.getReceivingCountryCode().get()
                +"."
                + UUID.randomUUID().toString().toUpperCase();
    }
}
