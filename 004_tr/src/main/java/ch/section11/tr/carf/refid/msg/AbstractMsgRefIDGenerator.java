/*
 * Provides the shared flow for message reference ID generators. apply runs the base precondition
 * check, then the subclass's own check, and only then asks the subclass for the ID. A failure at
 * either step is reported to errorBus and yields an empty string. The test side has the subclass's
 * preTest build a pattern into the shared testRegex field, then matches a candidate against it.
 */
package ch.section11.tr.carf.refid.msg;

import ch.section11.tr.carf.refid.BaseRefIDGenerator;
import ch.section11.tr.carf.refid.ReferenceIDContext;
import ch.section11.tr.error.ErrorLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractMsgRefIDGenerator extends BaseRefIDGenerator implements MsgRefIDGenerator {

    private final static Logger logger = LogManager.getLogger();
    /**
     * Written by preTest and read by getTestRegex; each preTest call overwrites it, so it reflects
     * the last context passed in.
     */
    protected String testRegex = null;

    @Override
    public String apply(ReferenceIDContext referenceIDContext) {
        if (checkPreconditions(referenceIDContext)) {
            String msgRefID = managedGetMsgRefID(referenceIDContext);
            logger.debug("Generated Message Reference ID: " + msgRefID + " by " + this.getClass().getSimpleName());
            return msgRefID;
        } else {
            // A failed base check is SEVERE and skips the subclass checks entirely; the caller
            // gets an empty string, never null.
            errorBus.adError(ErrorLevel.SEVERE, "Cannot generate MessageRefID, precondition check failed", getClass().getSimpleName());
            return "";
        }
    }

    protected String managedGetMsgRefID(ReferenceIDContext referenceIDContext) {
        if (checkMsgRefIDPreconditions(referenceIDContext)) {
            return getMsgRefID(referenceIDContext);
        } else {
            // A failed subclass check is only a WARNING, tied to the context's current item and
            // carrying the subclass's createError text.
            errorBus.adError(ErrorLevel.WARNING, referenceIDContext.getCurrentItem(), createError(referenceIDContext), getClass().getSimpleName());
            return "";
        }
    }

    protected abstract void preTest(ReferenceIDContext referenceIDContext);

    protected abstract boolean checkMsgRefIDPreconditions(ReferenceIDContext referenceIDContext);

    protected abstract String createError(ReferenceIDContext referenceIDContext);

    protected abstract String getMsgRefID(ReferenceIDContext referenceIDContext);

    public String getTestRegex() {
        // Filled lazily from an empty context, so the cached pattern is whatever preTest derives
        // when no context values are set.
        if (testRegex == null) {
            preTest(new ReferenceIDContext());
        }
        return testRegex;
    }

    public String getTestRegex(ReferenceIDContext referenceIDContext) {
        preTest(referenceIDContext);
        return getTestRegex();
    }

    public boolean test(String msgRefToTest, ReferenceIDContext referenceIDContext) {
        if (msgRefToTest != null) {
            preTest(referenceIDContext);
            logger.debug("Testing MSG: " + msgRefToTest + " against: " + getTestRegex() + " for " + getClass().getSimpleName());
            // String.matches needs the whole candidate to match the pattern, not just a part of
            // it.
            return msgRefToTest.matches(getTestRegex());
        } else {
            return false;
        }
    }
}
