package ch.section11.tr.carf.refid.doc;

import ch.section11.tr.carf.refid.RefType;
import ch.section11.tr.carf.refid.ReferenceIDContext;

import java.util.function.BiPredicate;
import java.util.function.Function;

/**
 * apply generates a DocRefID and test validates one. Both take their inputs from the context.
 */
public interface DocRefIDGenerator extends Function<ReferenceIDContext, String>, BiPredicate<String, ReferenceIDContext> {


  /**
   * Returns the description for the regular expression for messages relating to Financial Instructions
   *
   * @return the regular expression in a human readable format
   */
  String getFiRegex();


  /**
   * Returns the description for the regular expression for messages relating to Accounts
   *
   * @return the regular expression in a human readable format
   */
  String getArRegex();


  /**
   * Returns the regex to test the FIDocRef
   */
  String getFiTestRegex();

  /**
   * Returns the regex to test the ARDocRef
   */
  String getArTestRegex();


  /**
   * Returns true, if a running number is required by this type of Doc Reference ID
   */
  default boolean isRunningNoRequired(RefType refType) {
    return true;
  }

  default boolean is2ndRunningNoRequired(RefType refType) {
    return true;
  }


}
