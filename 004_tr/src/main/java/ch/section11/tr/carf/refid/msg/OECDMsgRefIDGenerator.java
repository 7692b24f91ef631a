/*
 * Builds OECD-style message reference IDs from the sending country code, the reporting year, the
 * receiving country code and an upper-case random UUID, in that order. preTest builds the matching
 * pattern from the same three context values. When any of them is missing, it falls back to a
 * generic pattern.
 */
package ch.section11.tr.carf.refid.msg;

import ch.section11.tr.carf.refid.ReferenceIDContext;

import java.util.UUID;

import javafx.util.Pair;

public class OECDMsgRefIDGenerator extends AbstractMsgRefIDGenerator implements MsgRefIDGenerator {

    /**
     * Returned only by getRegex; test matches against testRegex, not this template.
     */
    private static String regex = "[SENDING_COUNTRY_CD][YEAR][RECEIVING_COUNTRY_CD][UUID]";

    @Override
    public String getRegex() {
        return regex;
    }

    @Override
    public boolean isRunningNoRequired() {
        return false;
    }

    @Override
    public boolean is2ndRunningNoRequired() {
        return false;
    }

    @Override
    protected void preTest(ReferenceIDContext referenceIDContext) {
        if (checkMsgRefIDPreconditions(referenceIDContext)) {
            testRegex = referenceIDContext.getSendingCountryCode().get() + extractReportingYear(referenceIDContext) + referenceIDContext.getReceivingCountryCode().get() + UUID_REGEX;
        } else {
            // Fallback: two upper-case letters, a year from 2000 to 2099, two more upper-case
            // letters, then UUID_REGEX.
            testRegex = "[A-Z]{2}20[0-9]{2}[A-Z]{2}" + UUID_REGEX;
        }
    }

    @Override
    protected boolean checkMsgRefIDPreconditions(ReferenceIDContext referenceIDContext) {
        return checkPreconditions(referenceIDContext) &&
                allArePresent(
                        referenceIDContext.getSendingCountryCode(),
                        referenceIDContext.getReportingYear(),
                        referenceIDContext.getReceivingCountryCode());
    }

    @Override
    protected String createError(ReferenceIDContext referenceIDContext) {
        // Lists the same three values as the precondition check, each paired with the label used
        // when it is missing.
        return generateErrorMessage(
                new Pair(referenceIDContext.getSendingCountryCode(), "sending country code"),
                new Pair(referenceIDContext.getReceivingCountryCode(), "receiving country code"),
                new Pair(referenceIDContext.getReportingYear(), "reporting year")
        );
    }

    @Override
    protected String getMsgRefID(ReferenceIDContext referenceIDContext) {
        // E.g. sending CH, a year that extractReportingYear renders as 2024, and receiving DE give
        // CH2024DE followed by a 36-character upper-case UUID with hyphens.
        return referenceIDContext.getSendingCountryCode().get() + extractReportingYear(referenceIDContext) + referenceIDContext.getReceivingCountryCode().get() + UUID.randomUUID().toString().toUpperCase();
    }
}
