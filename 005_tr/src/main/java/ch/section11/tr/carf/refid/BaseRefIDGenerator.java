package ch.section11.tr.carf.refid;

import ch.section11.tr.error.ErrorBus;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.util.Pair;

public class BaseRefIDGenerator {

    protected static final ErrorBus errorBus = ErrorBus.getErrorBus();


    /**
     * Only upper-case hex UUIDs match, and years only from 2000 to 2099.
     */
    public static String UUID_REGEX = "[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}";
    public static String YEAR_REGEX = "20[0-9]{2}";
    public static String COUNTRY_REGEX = "[A-Z]{2}";

    public static final String MSG_REF_ID="MessageRefID";
    public static final String DOC_REF_ID="DocRefID";




    /**
     * Basic internal test of passed data
     * @param referenceIDContext Context data
     * @return False in case of internal data error
     */
    protected boolean checkPreconditions(ReferenceIDContext referenceIDContext) {
        // Fails on a null context or when no ref type is set.
        return referenceIDContext != null && referenceIDContext.getRefType().isPresent();
    }

    /**
     * Method extracting only the year portion from passed reporting period (YYYY-xx)
     * @param referenceIDContext Passed data context
     * @return YYYY String containing the reporting year or "" if the reporting period is missing
     */
    protected String extractReportingYear(ReferenceIDContext referenceIDContext) {
        if (referenceIDContext.getReportingYear().isPresent()) {
            // Takes the first four characters, e.g. "2025-12" gives "2025". A value shorter than
            // four characters throws, so callers first check "\\d{4}.*".
            return referenceIDContext.getReportingYear().get().substring(0, 4);
        } else return "";
    }


    /**
     * Helper method checking if all passed values are present
     * @param requiredStrings Values which should not be empty
     * @return true if all values are present and not empty
     */
    @SafeVarargs
    protected final boolean allArePresent(Optional<String> ... requiredStrings) {
        if (requiredStrings != null) {
            // An empty string counts as missing. Calling with no arguments gives true, because
            // allMatch on an empty stream is true.
            return Arrays.stream(requiredStrings).allMatch(s -> s.isPresent() && !s.get().isEmpty());
        } else return false;
    }

    /**
     * Helper method creating an error message for missing data in passed fields
     * @param mandatoryFields field which has to be filled in
     * @return Error message indicating which fields are empty
     */
    @SafeVarargs
    protected final String generateErrorMessage(Pair<Optional<String>,String> ... mandatoryFields) {
        return generateErrorMessage(MSG_REF_ID,mandatoryFields);
    }
    @SafeVarargs
    protected final String generateErrorMessage(String refIdName, Pair<Optional<String>,String> ... mandatoryFields) {
        if (mandatoryFields != null) {
            // Null pairs are skipped. Example: "Cannot generate DocRefID due to missing fields:
            // sending country code, reporting period". If nothing is missing, the list after the
            // colon is empty.
            String retVal = Arrays.stream(mandatoryFields)
                    .filter(Objects::nonNull)
                    .filter(f -> !f.getKey().isPresent() || f.getKey().get().isEmpty()) // empty values count as missing
                    .map(Pair::getValue)
                    .collect(Collectors.joining(", "));
            return "Cannot generate "+refIdName+" due to missing fields: " + retVal;
        } else return "";
    }


}
