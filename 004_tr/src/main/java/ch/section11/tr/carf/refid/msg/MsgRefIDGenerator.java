/*
 * Contract for a message reference ID rule: as a Function it builds an ID from a context, and as a
 * BiPredicate it checks a candidate ID against one.
 */
package ch.section11.tr.carf.refid.msg;

import ch.section11.tr.carf.refid.ReferenceIDContext;

import java.util.function.BiPredicate;
import java.util.function.Function;

public interface MsgRefIDGenerator extends Function<ReferenceIDContext, String>, BiPredicate<String, ReferenceIDContext> {

    public String getRegex();

    /**
     * Both running-number flags default to true; the OECD rule overrides them to false.
     */
    default boolean isRunningNoRequired() {
        return true;
    }

    default boolean is2ndRunningNoRequired() {
        return true;
    }

    public String getTestRegex();
}
